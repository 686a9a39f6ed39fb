/*
 * Item click handler that records the tapped position in the CallModeAdapter, so rows bound
 * afterwards check that position instead of the stored mode.
 */
package com.raldenix.android.cheapCalls.layout;

import android.view.View;
import android.widget.AdapterView;

class ModeItemClickListener implements AdapterView.OnItemClickListener {

    final CallModePreference preference;
    final CallModeAdapter adapter;

    ModeItemClickListener(CallModePreference callSettingsActivity, CallModeAdapter adapterInfos) {
        this.preference = callSettingsActivity;
        this.adapter = adapterInfos;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        adapter.setCheckedPosition(position);
    }
}
