/*
 * Serializable poll with a key, a title and an ordered list of option labels. addOption appends to
 * the end, so options keep the order in which they were added.
 */
package com.raldenix.android.cheapCalls.backend;

import java.io.Serializable;
import java.util.ArrayList;

public class Poll implements Serializable {

    private String key;
    private String title;
    private ArrayList options = new ArrayList();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the live list, so callers can add or remove options directly.
     */
    public ArrayList getOptions() {
        return options;
    }

    public void addOption(String optionLabel) {
        options.add(optionLabel);
    }

    @Override
    public String toString() {
        return "Poll [title=" + title + ", key=" + key +
                ", options=" + options.toString();
    }

}
