/*
 * Backend result carrying a raw list of items; the getter creates an empty list on demand, so it
 * never returns null, even after setItems(null).
 */
package com.raldenix.android.cheapCalls.im;

import com.raldenix.android.cheapCalls.backend.BackendResult;

import java.util.ArrayList;

public class ChatItemsResult extends BackendResult {
    ArrayList items;

    public ArrayList getItems() {
        if (items == null) {
            items = new ArrayList();
        }
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}
