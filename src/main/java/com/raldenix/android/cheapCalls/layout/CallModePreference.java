/*
 * Preference whose dialog lists every CallMode and saves the chosen one as a string.
 * onBindDialogView fills the list and preselects the mode stored in AppPrefs, and taps only move
 * the check mark. showDialog puts ModeConfirmClickListener on the positive button, which sets
 * selectedMode, dismisses the dialog and calls onDialogClosed to persist. selectedMode is the only
 * state kept across recreation.
 */
package com.raldenix.android.cheapCalls.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.backend.CallMode;
import com.raldenix.android.cheapCalls.support.AppPrefs;

import java.util.List;

public class CallModePreference extends DialogPreference {

    /**
     * Package-private so ModeConfirmClickListener can set it; null until a mode is confirmed or
     * restored.
     */
    CallMode selectedMode;

    public CallModePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        ListView modeList = (ListView) view.findViewById(R.id.call_mode_pref_list);
        List<CallMode> modes = CallMode.getAllModes(getContext());

        CallMode mode = AppPrefs.getChooseMode(getContext());

        CallModeAdapter adapter = new CallModeAdapter(getContext(), android.R.layout.simple_list_item_single_choice, modes, mode);

        modeList.setAdapter(adapter);
        modeList.setOnItemClickListener(new ModeItemClickListener(this, adapter));
    }

    @Override
    protected View onCreateDialogView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.call_mode_preference, null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // Persists whenever selectedMode is set, and only if callChangeListener accepts the mode.
        if (selectedMode != null) {
            String value = selectedMode.getMode().toString();
            if (callChangeListener(selectedMode)) {
                persistString(value);
            }
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Preference requires the super call; it gets null because the Bundle is not the
        // superclass's state class and would be rejected.
        super.onRestoreInstanceState(null);

        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            selectedMode = (CallMode) bundle.getSerializable("STATE_SEL_MODE");
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Called because Preference requires it; its result is replaced by a Bundle with just
        // selectedMode under the key that onRestoreInstanceState reads.
        super.onSaveInstanceState();
        final Bundle bundle = new Bundle();

        if (selectedMode != null) {
            bundle.putSerializable("STATE_SEL_MODE", selectedMode);
        }
        return bundle;
    }

    @Override
    protected void showDialog(Bundle state) {
        // The buttons exist only once the dialog is shown; replacing the positive listener here
        // keeps that button from closing the dialog by itself.
        super.showDialog(state);

        Dialog dialog = getDialog();
        dialog.setTitle(getContext().getString(R.string.prefs_choose_mode_dialog_title));

        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ModeConfirmClickListener(this));
        }
    }
}
