/*
 * Appends the code of the clicked picker cell to the input field, working from the position and
 * the grid map's key order. The key's pattern text, for example \Q:-)\E, loses its \Q and \E
 * markers to leave :-).
 */
package com.raldenix.android.cheapCalls.im;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

final class EmoticonItemClickListener implements AdapterView.OnItemClickListener {
    final EditText text;

    EmoticonItemClickListener(EditText text) {
        this.text = text;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        String emoticon = EmoticonHelper.gridEmoticons.keySet().toArray()[position].toString().replaceAll("\\\\Q", "").replaceAll("\\\\E", "");
        CharSequence enteredMessage = text.getText();
        text.setText(enteredMessage + emoticon);
    }
}
