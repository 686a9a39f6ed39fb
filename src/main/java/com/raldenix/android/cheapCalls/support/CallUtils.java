/*
 * Static helpers for intent flags by platform level, screen and keyboard control, a repeating
 * background alarm, a stop notification, relaunching the main activity after a call, and
 * preference lookups with fallbacks. The methods are independent except scheduleAlarm and
 * createAlarmIntent. Because every alarm intent is equal, each reschedule replaces the earlier
 * alarm instead of adding a second one.
 */
package com.raldenix.android.cheapCalls.support;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.raldenix.android.cheapCalls.CheapCalls;
import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.background.AlarmReceiver;

import java.util.Calendar;

public class CallUtils {

	public static int pendingIntentFlags() {
		// From Honeycomb on, CLEAR_TASK empties the whole target task; older platforms lack that
		// flag, so they fall back to CLEAR_TOP.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      return Intent.FLAG_ACTIVITY_NEW_TASK |
      		Intent.FLAG_ACTIVITY_CLEAR_TASK;
    } else {
      return Intent.FLAG_ACTIVITY_NEW_TASK |
      		Intent.FLAG_ACTIVITY_CLEAR_TOP;
    }
  }

  public static void clearKeepScreenOn(Activity activity) {
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

	public static void scheduleAlarm(Context context) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    // The first alarm fires 30 seconds from now.
    calendar.add(Calendar.SECOND, 30);

    long time = calendar.getTimeInMillis();
    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    PendingIntent pendingIntent = createAlarmIntent(context);
    // Cancelling first removes any alarm registered with an equal PendingIntent, so repeated calls
    // keep a single schedule.
    alarmManager.cancel(pendingIntent);
    // Repeats every 172800000 ms, which is 48 hours, and wakes the device if it is asleep.
    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, 172800000L, pendingIntent);
  }

  public static void hideKeyboard(Context context, EditText editText) {
    InputMethodManager inputMethodManager =
    		(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

  public static void showStopNotification(Context context, String message) {
    // Turns the background preference off and cancels the primary notification before the alert is
    // posted; the same string is used as ticker and title.
    AppPrefs.setEnableBackground(context, false);
    NotificationHelper.cancelPrimaryNotification(context);
    NotificationHelper.showIconNotification(context, context.getString(R.string.notif_backg_stop_ticker), context.getString(R.string.notif_backg_stop_ticker), message, R.drawable.icon_status_alert);
  }

  public static void startCallActivity(Context context) {
    Intent intent = new Intent(context, CheapCalls.class);
    // NEW_TASK allows starting from a non-Activity context; CLEAR_TOP removes activities above an
    // existing CheapCalls instance.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("id", 1);
    intent.putExtra("after_call", true);
    context.startActivity(intent);
  }

  public static String getCountry(Context context) {
    String country = AppPrefs.getCustomCountry(context);
    // A custom country from preferences wins; a null or empty one falls back to the SIM's country
    // code.
    if (TextUtils.isEmpty(country)) {
      country = NetworkUtils.getSimCountryIso(context);
    }
    
    return country;
}
  
  public static String getCustomCallbackNumber(Context context) {
    String number = "";
    // Yields an empty string when custom callback numbers are not allowed.
    if (AppPrefs.isAllowCustomCallbackNumber(context)) {
      number = AppPrefs.getCustomCallbackNumber(context);
    }
    
    return number;
}
  
  public static String getProtocolVersion(Context context) {
    String version = AppPrefs.getProtocolVersion(context);
    // Falls back to protocol version "4" when none is stored.
    if (TextUtils.isEmpty(version)) {
      version = "4";
    }
    return version;
  }

  private static PendingIntent createAlarmIntent(Context context) {
    Intent intent = new Intent(context, AlarmReceiver.class);
    intent.putExtra("cheap_calls_alarm_key", "cheap_calls_alarm_cronjob");
    // The fixed request code keeps this PendingIntent equal across calls, so cancel() matches it.
    return PendingIntent.getBroadcast(context, R.id.badge, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

}
