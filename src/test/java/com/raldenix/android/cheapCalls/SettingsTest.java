/*
 * Drives the Preferences screen as a user would: click finds a preference's row in the root
 * adapter and taps it through the list view, and the tests then work the dialog it opens and check
 * where the value lands, in AppPrefs, shared preferences, BackendClient, NotificationManager or
 * PackageManager. setUp logs "anna" in first, so Session holds a token the backend requests can
 * use. The looper is idled after each tap and dialog button, since their effects are posted to the
 * main thread.
 */
package com.raldenix.android.cheapCalls;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.raldenix.android.cheapCalls.backend.CallModeType;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.LauncherAliasSwitcher;
import com.raldenix.android.cheapCalls.support.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backendstub.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen: each setting changed there and what it reaches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private BackendStub backend;
	private Context app;

	@Before
	public void setUp() {
		backend = TestBackend.setUp();
		app = TestBackend.app();
		TestBackend.registerAndLogin("anna", "pw");
	}

	@Test
	public void chosenCallModeIsStoredAndShownInTheSummary() {
		Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
		Preference callMode = click(screen, R.string.prefs_choose_mode_key);
		AlertDialog dialog = (AlertDialog) ((DialogPreference) callMode).getDialog();
		ListView modes = dialog.findViewById(R.id.call_mode_pref_list);
		// The row position is the enum ordinal, so the test relies on the list showing the modes
		// in CallModeType order; the clicked view is null.
		modes.performItemClick(null, CallModeType.CALLBACK.ordinal(), 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertFalse(dialog.isShowing());
		assertEquals(CallModeType.CALLBACK, AppPrefs.getChooseMode(app).getMode());
		assertTrue(AppPrefs.isCallbackMode(app));
		// The summary is prefs_choose_mode_summary formatted with the callback label.
		assertEquals(String.format(app.getString(R.string.prefs_choose_mode_summary), app.getString(R.string.prefs_choose_mode_callback)),
			callMode.getSummary().toString());
	}

	@Test
	public void backendSettingChangesTheHostOfTheNextRequest() {
		// Turned on before the screen is built; click throws an AssertionError when the backend
		// preference is not in the list.
		AppPrefs.setHiddenSettingsEnabled(app, true);
		// a client made while the setting names a host where nothing listens
		PreferenceManager.getDefaultSharedPreferences(app).edit()
			.putString(app.getString(R.string.prefs_change_backend_key), "http:127.0.0.1:1").commit();
		BackendClient client = BackendClient.getInstance(app);
		// A client made under that setting fails its request.
		assertFalse(client.getUserInfo(Session.getToken(app)).isSuccess());

		Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
		EditTextPreference setting = (EditTextPreference) click(screen, R.string.prefs_change_backend_key);
		// The stub's own setting string is typed into the dialog.
		setting.getEditText().setText(backend.backendSetting());
		((AlertDialog) setting.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(backend.backendSetting(), PreferenceManager.getDefaultSharedPreferences(app)
			.getString(app.getString(R.string.prefs_change_backend_key), null));
		// The client fetched after the change succeeds, so it follows the stored setting.
		assertTrue(BackendClient.getInstance(app).getUserInfo(Session.getToken(app)).isSuccess());
	}

	@Test
	public void backgroundModeShowsAndRemovesTheStatusNotification() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();

		click(screen, R.string.prefs_enable_background_key);
		// The first tap turns background mode on and starts only ToggleBackgroundService.
		assertEquals(Arrays.asList("ToggleBackgroundService"), TestServices.runStarted());
		assertTrue(AppPrefs.isBackgroundEnabled(app));
		Notification status = shadowOf(notifications).getNotification(-100);
		// The notification with id -100 is ongoing and opens CheapCalls.
		assertTrue((status.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(CheapCalls.class.getName(), shadowOf(status.contentIntent).getSavedIntent().getComponent().getClassName());

		click(screen, R.string.prefs_enable_background_key);
		// Runs the service the second tap started; its list is not checked.
		TestServices.runStarted();
		assertFalse(AppPrefs.isBackgroundEnabled(app));
		assertNull(shadowOf(notifications).getNotification(-100));
	}

	@Test
	public void aliasSwitchEnablesTheOtherLauncherAlias() {
		PackageManager packages = app.getPackageManager();
		ComponentName original = new ComponentName(app, CheapCalls.class.getName());
		ComponentName other = new ComponentName(app, "com.raldenix.android.cheapCalls.aPlus");

		// At first only the original activity is a launcher entry.
		assertEquals(Arrays.asList(original.getClassName()), launchers());

		LauncherAliasSwitcher.switchLauncherAlias(app, 1);
		assertEquals(Arrays.asList(other.getClassName()), launchers());
		// Alias 1 enables the "aPlus" component and disables the original; alias 0 switches back.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(original));

		LauncherAliasSwitcher.switchLauncherAlias(app, 0);
		assertEquals(Arrays.asList(original.getClassName()), launchers());
	}

	/** the enabled launcher entries of the app, as the home screen finds them */
	private List<String> launchers() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<String> names = new ArrayList<>();
		// queryIntentActivities returns enabled components only, so the list shows which alias is
		// active.
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
			names.add(entry.activityInfo.name);
		}
		return names;
	}

	/** taps the preference with that key in the settings list, as the user does */
	private static Preference click(Preferences screen, int key) {
		Preference preference = screen.findPreference(screen.getString(key));
		ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == preference) {
				// The row view is null and the position doubles as id; idling lets the dialog the
				// click opens appear.
				screen.getListView().performItemClick(null, i, i);
				idle();
				return preference;
			}
		}
		throw new AssertionError("not on the screen: " + preference);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
