/*
 * Wraps a raw ArrayList of entries. getEntries creates an empty list on its first call when none
 * is set, so callers never receive null.
 */
package com.raldenix.android.cheapCalls.backend;

import java.util.ArrayList;

public class BackendResultEntries extends BackendResult {

    ArrayList entries;

    public ArrayList getEntries() {
        if (entries == null) {
            entries = new ArrayList();
        }
        return entries;
    }

    public void setEntries(ArrayList entries) {
        this.entries = entries;
    }
}
