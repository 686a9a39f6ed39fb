/*
 * Keeps the SMS counter label and the send button in step with the message input on every text
 * change. A getGsmLength result of -1 switches to counting raw chars against limits of 70, 132 and
 * 198; otherwise the returned length is checked against 160, 306 and 459. The label shows the SMS
 * word, the tier's label and "(remaining/parts)", and a message past every usable tier disables
 * sending.
 */
package com.raldenix.android.cheapCalls.im;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.raldenix.android.cheapCalls.R;

class SmsCounterWatcher implements TextWatcher {

    final ChatDetailFragment fragment;

    SmsCounterWatcher(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Reads the fragment's input field rather than s, so the result always reflects the whole
     * current text.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (!TextUtils.isEmpty(fragment.messageInput.getText().toString())) {
            int length = fragment.getGsmLength(fragment.messageInput.getText().toString());
            if (length == -1) {
                fragment.sendButton.setEnabled(true);

                // Example: 100 chars miss 70 but fit 132, so remaining is 32 and the label ends
                // "(32/2)".
                int remaining = 0;
                int charCount = fragment.messageInput.getText().toString().length();

                // A multi-part tier is tried only when its label is non-null; a null label falls
                // through to the next test.
                if (charCount <= 70) {
                    remaining = 70 - charCount;
                    fragment.smsCountText.setText(fragment.getString(R.string.chat_messages_sms) + " " + fragment.oneSmsLabel +
                            " " + "(" + remaining + "/1" + ")");
                } else if (charCount <= 132 && fragment.twoSmsLabel != null) {
                    remaining = 132 - charCount;
                    fragment.smsCountText.setText(fragment.getString(R.string.chat_messages_sms) + " " + fragment.twoSmsLabel +
                            " " + "(" + remaining + "/2" + ")");

                } else if (charCount <= 198 && fragment.threeSmsLabel != null) {
                    remaining = 198 - charCount;
                    fragment.smsCountText.setText(fragment.getString(R.string.chat_messages_sms) + " " + fragment.threeSmsLabel +
                            " " + "(" + remaining + "/3" + ")");
                } else {
                    // Reached past 198 chars, or when the remaining tiers have null labels;
                    // sending stays disabled until the text shrinks.
                    fragment.smsCountText.setText(fragment.getString(R.string.chat_messages_sms) + " " + fragment.getString(R.string.chat_message_too_long));
                    fragment.sendButton.setEnabled(false);
                }
            } else {

                fragment.sendButton.setEnabled(true);

                int remaining = 0;
                // Example: a length of 200 misses 160 but fits 306, so remaining is 106 and the
                // label ends "(106/2)".
                if (length <= 160) {
                    remaining = 160 - length;
                    fragment.smsCountText.setText(fragment.getString(R.string.chat_messages_sms) + " " + fragment.oneSmsLabel +
                            " " + "(" + remaining + "/1" + ")");
                } else if (length <= 306 && fragment.twoSmsLabel != null) {
                    remaining = 306 - length;
                    fragment.smsCountText.setText(fragment.getString(R.string.chat_messages_sms) + " " + fragment.twoSmsLabel +
                            " " + "(" + remaining + "/2" + ")");

                } else if (length <= 459 && fragment.threeSmsLabel != null) {
                    remaining = 459 - length;
                    fragment.smsCountText.setText(fragment.getString(R.string.chat_messages_sms) + " " + fragment.threeSmsLabel +
                            " " + "(" + remaining + "/3" + ")");
                } else {
                    fragment.smsCountText.setText(fragment.getString(R.string.chat_messages_sms) + " " + fragment.getString(R.string.chat_message_too_long));
                    fragment.sendButton.setEnabled(false);
                }
            }
        } else {
            // With empty input there is nothing to send, so the label shows the one-SMS label
            // without any count.
            fragment.sendButton.setEnabled(false);
            fragment.smsCountText.setText(fragment.getString(R.string.chat_messages_sms) + " " + fragment.oneSmsLabel);
        }
    }

    public void afterTextChanged(Editable s) {
    }
}
