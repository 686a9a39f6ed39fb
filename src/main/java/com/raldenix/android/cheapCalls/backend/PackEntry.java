/*
 * Immutable holder of one minutes pack; only the valid flag is a boolean, and the minute counts
 * and the validity date stay text as received.
 */
package com.raldenix.android.cheapCalls.backend;

/**
 * One minutes pack of the statement (pack{n}.name, .time, .valid, .minTotal, .minLeft). The time
 * is the text of the date the pack is valid to.
 */
public class PackEntry {
    private String name;
    private String validTo;
    private boolean valid;
    private String minutesTotal;
    private String minutesLeft;

    /**
     * Nothing is checked here: minutesLeft may exceed minutesTotal or be null, and valid is stored
     * apart from validTo.
     */
    public PackEntry(final String name, final String validTo, final boolean valid, final String minutesTotal, final String minutesLeft) {
        this.name = name;
        this.validTo = validTo;
        this.valid = valid;
        this.minutesTotal = minutesTotal;
        this.minutesLeft = minutesLeft;
    }

    public String getName() {
        return name;
    }

    public String getValidTo() {
        return validTo;
    }

    public boolean isValid() {
        return valid;
    }

    public String getMinutesTotal() {
        return minutesTotal;
    }

    public String getMinutesLeft() {
        return minutesLeft;
    }
}
