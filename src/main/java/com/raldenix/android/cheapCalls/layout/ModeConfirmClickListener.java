/*
 * Positive-button handler for CallModePreference. It takes the list's checked item as
 * selectedMode, dismisses the dialog and persists through onDialogClosed(true); when nothing is
 * checked it shows a toast and the dialog stays open.
 */
package com.raldenix.android.cheapCalls.layout;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.backend.CallMode;

class ModeConfirmClickListener implements View.OnClickListener {

    final CallModePreference preference;

    ModeConfirmClickListener(CallModePreference callSettingsActivity) {
        this.preference = callSettingsActivity;
    }

    public void onClick(View view) {
        ListView listView = (ListView) preference.getDialog().findViewById(R.id.call_mode_pref_list);
        ListAdapter adapter = listView.getAdapter();
        // INVALID_POSITION comes back when no row is checked.
        int checkedItemPosition = listView.getCheckedItemPosition();

        if (checkedItemPosition != ListView.INVALID_POSITION) {
            CallMode mode = (CallMode) adapter.getItem(checkedItemPosition);

            // Must be set before onDialogClosed, which persists only a non-null selectedMode.
            preference.selectedMode = mode;

            // Dismiss the dialog
            preference.getDialog().dismiss();

            // Persist the selected mode
            preference.onDialogClosed(true);

        } else {

            Toast.makeText(preference.getContext(), R.string.prefs_choose_mode_no_mode_selected, Toast.LENGTH_LONG).show();
        }

    }
}
