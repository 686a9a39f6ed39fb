/*
 * Immutable holder of one bill line of the statement; all four values are kept as the text
 * received, with no parsing.
 */
package com.raldenix.android.cheapCalls.backend;

/**
 * One bill line of the statement (bill{n}.name, .time, .min, .amount). Fields not in the reply
 * stay null.
 */
public class BillEntry {
    private String name;
    private String time;
    private String minutes;
    private String amount;

    /**
     * Any argument may be null; the getters return exactly what was passed in.
     */
    public BillEntry(final String name, final String time, final String minutes, final String amount) {
        this.name = name;
        this.time = time;
        this.minutes = minutes;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getAmount() {
        return amount;
    }
}
