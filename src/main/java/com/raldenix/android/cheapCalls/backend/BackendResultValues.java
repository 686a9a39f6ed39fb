package com.raldenix.android.cheapCalls.backend;

import java.util.ArrayList;

/**
 * Backend result that returns a list of values
 */
public class BackendResultValues extends BackendResult {

    ArrayList values;

    /**
     * Never returns null. If none was set, an empty list is created on first access and kept.
     */
    public ArrayList getValues() {
        if (values == null) {
            values = new ArrayList();
        }
        return values;
    }

    public void setValues(ArrayList values) {
        this.values = values;
    }

}
