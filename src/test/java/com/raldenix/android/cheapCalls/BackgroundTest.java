/*
 * Runs work the system starts, inside Robolectric against the test backend: a connectivity
 * broadcast for a roaming mobile network, and the start-up service that applies upgrade steps.
 * Each test first sets preferences and telephony state, then sends the broadcast or enqueues the
 * service. TestServices.runStarted reports which services were started, and the test then checks
 * preferences, notifications and the receiver's enabled state.
 */
package com.raldenix.android.cheapCalls;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.raldenix.android.cheapCalls.background.InitService;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.PackageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Work started by the system: connectivity changes and the one-time upgrade steps at start-up. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	private Context app;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		TestBackend.setUp();
		app = TestBackend.app();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void roamingAbroadStopsBackgroundModeWithANotificationOpeningTheSettings() {
		// A logged-in user with background mode on, so the test can see the mode being switched
		// off.
		TestBackend.registerAndLogin("anna", "pw");
		AppPrefs.setEnableBackground(app, true);
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// SIM country and network country differ and the network reports roaming, so the device
		// counts as being abroad rather than roaming at home.
		telephony.setSimCountryIso("de");
		telephony.setNetworkCountryIso("fr");
		telephony.setIsNetworkRoaming(true);
		// A connected mobile network whose own roaming flag matches the telephony state. It
		// travels in the broadcast as EXTRA_NETWORK_INFO.
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
			NetworkInfo.State.CONNECTED);
		network.setRoaming(true);

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
		// The list holds exactly one name, so the broadcast starts ConnectivityChangeService and
		// no other service.
		assertEquals(Arrays.asList("ConnectivityChangeService"), TestServices.runStarted());

		assertFalse(AppPrefs.isBackgroundEnabled(app));
		// The stop notification is looked up by the id it is posted under, and its text and
		// content intent are checked next.
		Notification stopped = shadowOf(notifications).getNotification(-200);
		assertEquals(app.getString(R.string.notif_backg_stop_roaming), shadowOf(stopped).getContentText().toString());
		Intent open = shadowOf(stopped.contentIntent).getSavedIntent();
		assertEquals(Preferences.class.getName(), open.getComponent().getClassName());
		// Opening the settings screen with the notification's own intent removes the notification,
		// so the same id then finds nothing.
		Robolectric.buildActivity(Preferences.class, open).setup();
		assertNull(shadowOf(notifications).getNotification(-200));
	}

	@Test
	public void upgradeStepsRunOncePerVersionCode() {
		// On a fresh install the start-up chain runs UpgradeService. That turns background mode
		// and notifications on, records the current version code as done, and enables the
		// connectivity receiver.
		InitService.enqueue(app);
		assertTrue(TestServices.runStarted().contains("UpgradeService"));
		assertTrue(AppPrefs.isBackgroundEnabled(app));
		assertTrue(AppPrefs.isShowNotif(app));
		assertEquals(PackageUtils.getVersionCode(app), AppPrefs.getUpgradeDone(app));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(
			new ComponentName(app, "com.raldenix.android.cheapCalls.background.ConnectivityChangeReceiver")));

		// the user turns background mode off; the next start keeps it off
		AppPrefs.setEnableBackground(app, false);
		// The stored version code now equals the current one, so the second run skips the upgrade
		// steps and the user's choice stays off.
		InitService.enqueue(app);
		assertTrue(TestServices.runStarted().contains("UpgradeService"));
		assertFalse(AppPrefs.isBackgroundEnabled(app));
	}
}
