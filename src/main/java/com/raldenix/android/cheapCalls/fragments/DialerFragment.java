/*
 * Builds the number in a NoImeEditText from key presses routed through one shared
 * DialerClickListener, and passes it to the Call activity.
 */
package com.raldenix.android.cheapCalls.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldenix.android.cheapCalls.Call;
import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.framework.BaseFragment;
import com.raldenix.android.cheapCalls.layout.ButtonGridLayout;
import com.raldenix.android.cheapCalls.layout.NoImeEditText;

/**
 * The dial pad (first tab): the keys build the number, the call button calls it.
 */
public class DialerFragment extends BaseFragment {

	/**
	 * the number dialled so far; the keys fill it, no keyboard opens
	 */
	private NoImeEditText numberField;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialer_pad, container, false);
		numberField = (NoImeEditText) rootView.findViewById(R.id.dialer_number);

		// Every key of the pad adds its own text to the number.
		DialerClickListener listener = new DialerClickListener(this);
		ButtonGridLayout keypad = (ButtonGridLayout) rootView.findViewById(R.id.dialer_keypad);
		// Every child of the keypad grid gets the listener, and its default case casts each one to
		// Button.
		for (int i = 0; i < keypad.getChildCount(); i++) {
			keypad.getChildAt(i).setOnClickListener(listener);
		}
		rootView.findViewById(R.id.dialer_delete).setOnClickListener(listener);
		rootView.findViewById(R.id.dialer_call).setOnClickListener(listener);
		return rootView;
	}

	void addDigit(CharSequence digit) {
		// The digit is appended at the end of the text, wherever the cursor is.
		numberField.append(digit);
	}

	/**
	 * removes the last character of the number
	 */
	void deleteDigit() {
		Editable number = numberField.getText();
		// An empty number is left alone, since delete(-1, 0) would be out of range.
		if (number.length() > 0) {
			// For "123" this deletes from 2 to 3, leaving "12".
			number.delete(number.length() - 1, number.length());
		}
	}

	/**
	 * starts the call screen with the number dialled
	 */
	void callNumber() {
		String number = numberField.getText().toString();
		// An empty field starts no call; any other text is passed as typed in
		// EXTRA_NUMBER_TO_CALL.
		if (number.length() > 0) {
			Intent call = new Intent(getActivity(), Call.class);
			call.putExtra("EXTRA_NUMBER_TO_CALL", number);
			startActivity(call);
		}
	}
}
