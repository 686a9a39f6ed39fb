/*
 * Handles a network change intent carrying WifiManager's network-info extra. When that network is
 * roaming and NetworkUtils also reports a foreign network, it shows the stop notification with the
 * roaming message. Missing network info, or any other combination, does nothing.
 */
package com.raldenix.android.cheapCalls.background;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.support.CallUtils;
import com.raldenix.android.cheapCalls.support.NetworkStatus;
import com.raldenix.android.cheapCalls.support.NetworkUtils;

public class ConnectivityChangeService extends WakefulIntentService {

    public ConnectivityChangeService() {
        super("ConnectivityChangeService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if(info != null && info.isRoaming() && NetworkUtils.getNetworkStatus(this).equals(NetworkStatus.FOREIGN_NETWORK)){
            CallUtils.showStopNotification(this, getString(R.string.notif_backg_stop_roaming));
        }
    }

}
