/*
 * Static wrappers that forward activity lifecycle, screen views and categorized events to the
 * EasyTracker singleton. startSession, trackScreen and trackEvent give the tracker a Context
 * before using it. Every wrapper swallows NullPointerException, so a null anywhere along the call
 * is ignored and the caller carries on. The typed event helpers only fix the category and action
 * strings and pass everything else to trackEvent.
 */
package com.raldenix.android.cheapCalls.support;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

public class AnalyticsTracker {

    public static String firstStartupPrefix = "first_app_startup_";

    /**
     * EasyTracker tracks activity sessions through matching activityStart and activityStop calls,
     * so callers pair this with trackActivityStop for the same activity.
     */
    public static void trackActivityStart(Activity activity) {
        try {
            EasyTracker.getInstance().activityStart(activity);
        } catch (NullPointerException e) { }
    }
    public static void startSession(Context context)
    {
        try {
            EasyTracker.getInstance().setContext(context);
            // The Context is set first; dispatch then asks the tracker to send whatever hits it
            // has queued.
            EasyTracker.getInstance().dispatch();
        } catch (NullPointerException e) {
        }
    }
    public static void trackScreen(Context context, String screen)
    {
        try {
            EasyTracker.getInstance().setContext(context);
            EasyTracker.getTracker().sendView(screen);
        } catch (NullPointerException e) {
        }
    }

    /**
     * The three authentication helpers share the category authentication_phase and differ only in
     * action (login, registration, other); the in_app_phase helpers below follow the same pattern
     * with telephony, top_up and other.
     */
    public static void trackLoginEvent(Context context, String label, int value) {
        trackEvent(context, "authentication_phase", "login", label, value);
    }

    public static void trackEvent(Context context, String category, String action, String label, long value) {

        try {
            EasyTracker.getInstance().setContext(context);
            // The value is boxed to Long for sendEvent; the int values from the helpers widen to
            // long on the way in.
            EasyTracker.getTracker().sendEvent(category, action, label, Long.valueOf(value));
        } catch (NullPointerException e) {
        }
    }
    public static void trackActivityStop(Activity activity) {
        try {
            EasyTracker.getInstance().activityStop(activity);
        } catch (NullPointerException e) { }
    }

    public static void trackRegistrationEvent(Context context,String label, int value) {
        trackEvent(context, "authentication_phase", "registration", label, value);
    }
    public static void trackOtherAuthenticationEvent(Context context,String label, int value) {
        trackEvent(context, "authentication_phase", "other", label, value);
    }
    public static void trackTelephonyEvent(Context context,String label, int value) {
        trackEvent(context, "in_app_phase", "telephony", label, value);
    }
    public static void trackTopUpEvent(Context context,String label, int value) {
        trackEvent(context, "in_app_phase", "top_up", label, value);
    }

    public static void trackOtherInAppEvent(Context context, String label, int value) {
        trackEvent(context, "in_app_phase", "other", label, value);
    }

}
