/*
 * Wraps a raw ArrayList of items. getItems creates an empty list on first access, so it never
 * returns null.
 */
package com.raldenix.android.cheapCalls.backend;

import java.util.ArrayList;

public class BackendResultItems extends BackendResult {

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
