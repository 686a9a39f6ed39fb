/*
 * Closes the picker dialog stored by the most recent EmoticonHelper.showEmoticonPicker call.
 */
package com.raldenix.android.cheapCalls.im;

import android.view.View;

final class EmoticonDismissListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        EmoticonHelper.dialog.dismiss();
    }
}
