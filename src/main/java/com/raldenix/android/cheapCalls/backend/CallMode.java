/*
 * Pairs a CallModeType with a display label. The static helpers read the labels from the app's
 * string resources and build one CallMode per enum constant, in declaration order.
 */
package com.raldenix.android.cheapCalls.backend;

import android.content.Context;

import com.raldenix.android.cheapCalls.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallMode implements Serializable {

    private CallModeType mode;
    private String displayValue;

    public CallMode(CallModeType mode, String displayValue) {
        this.mode = mode;
        this.displayValue = displayValue;
    }

    /**
     * Returns null for any mode the switch does not match, so adding a CallModeType without a case
     * here gives a null label. A null mode throws NullPointerException at the switch.
     */
    public static String getDisplayValueFor(Context context, CallModeType mode) {
        String displayValue = null;
        switch (mode) {
            case CALLTHRU:
                displayValue = context.getString(R.string.prefs_choose_mode_callthru);
                break;
            case CALLBACK:
                displayValue = context.getString(R.string.prefs_choose_mode_callback);
                break;
        }
        return displayValue;
    }

    public static List getAllModes(Context context) {
        List allModes = new ArrayList();
        for (CallModeType type : CallModeType.values()) {
            allModes.add(new CallMode(type, getDisplayValueFor(context, type)));
        }
        return allModes;
    }

    public CallModeType getMode() {
        return mode;
    }

    /**
     * Returns false if either mode is null, so two CallModes that both have null modes are not the
     * same. Otherwise it compares the enum values.
     */
    public boolean isSameMode(final CallMode callMode) {
        return callMode != null
                && callMode.getMode() != null
                && mode != null
                && callMode.getMode().equals(mode);
    }

    public String getDisplayValue() {
        return displayValue;
    }

    @Override
    public String toString() {
        return "CallMode [mode=" + mode
                + ", displayValue=" + displayValue + "]";
    }

}
