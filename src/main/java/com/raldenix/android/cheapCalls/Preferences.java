/*
 * Builds the settings screen from the preferences XML and attaches change listeners, some of which
 * act at once. The internal category is removed unless hidden settings are enabled, and only then
 * are the backend, custom callback number and allow-custom preferences found and wired.
 * updateCallModeSummary writes the call-mode summary at the end of onCreate and again from the
 * call-mode and both custom-number listeners. onResume re-syncs the background switch and clears
 * the status notification when the screen was opened from the status bar.
 */
package com.raldenix.android.cheapCalls;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.raldenix.android.cheapCalls.backend.CallMode;
import com.raldenix.android.cheapCalls.backend.CallModeType;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.background.ToggleBackgroundService;
import com.raldenix.android.cheapCalls.framework.BasePreferenceActivity;
import com.raldenix.android.cheapCalls.layout.CallModePreference;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.NotificationHelper;

public class Preferences extends BasePreferenceActivity
{

	private PreferenceCategory internalCategory;
	private EditTextPreference customCallbackNumberPref;
	private CheckBoxPreference allowCustomCallbackNumberPref;
	EditTextPreference backendPref; /* a preference to change backend, hidden by default */
	CheckBoxPreference enableBackgroundPref;
	CheckBoxPreference showNotifPref;
	CheckBoxPreference chatSoundPref;
	private CheckBoxPreference nationalCallsPref;
	private CallModePreference callModePref;

	private void handleStatusBarIntent(Intent intent)
	{
		if (intent.getBooleanExtra("EXTRA_STATUS_BAR_INTENT", false))
		{
			NotificationHelper.cancelStatusNotification(this);
		}
	}

	/**
	 * A null argument means the stored value is read from AppPrefs instead; listeners pass their
	 * new value because an OnPreferenceChangeListener runs before the value is persisted. The
	 * number is appended only in CALLBACK mode, with custom numbers allowed and a non-empty
	 * number: display value D and number N give "D N", any other case gives D alone.
	 */
	final void updateCallModeSummary(Boolean allowCustomNumber, String customNumber,
		CallMode callMode)
	{
		if (callMode == null) callMode = AppPrefs.getChooseMode(this);

		boolean _allowCustomNumber = allowCustomNumber != null ? allowCustomNumber
			.booleanValue() : AppPrefs.isAllowCustomCallbackNumber(this);
		if (customNumber == null) customNumber = AppPrefs.getCustomCallbackNumber(this);

		String dialMode = callMode.getDisplayValue();
		if (callMode.getMode().equals(CallModeType.CALLBACK) && _allowCustomNumber
			&& !TextUtils.isEmpty(customNumber)) dialMode += " " + customNumber;

		callModePref.setSummary(String.format(getString(R.string.prefs_choose_mode_summary),
			dialMode));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		setContentView(R.layout.preferences);

		PreferenceScreen rootScreen = getPreferenceScreen();
		internalCategory = (PreferenceCategory) getPreferenceScreen().findPreference(
			getString(R.string.prefs_category_internal_key));

		/* display or hide internal category, based on hidden preference */
		if (!AppPrefs.isHiddenSettingsEnabled(this))
			getPreferenceScreen().removePreference(internalCategory);
		else
		{
			backendPref = (EditTextPreference) rootScreen.findPreference(getString(R.string.prefs_change_backend_key));
			backendPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					// The client reads the backend only when it is created; the next request uses the new one.
					BackendClient.getInstance(Preferences.this).setServerConfig(AppPrefs.parseBackend(Preferences.this, (String) newValue));
					// Returning true lets the new value be saved; every listener on this screen
					// returns true, so none rejects a change.
					return true;
				}
			});

			customCallbackNumberPref = (EditTextPreference) rootScreen.findPreference(getString(R.string.prefs_custom_callback_number_key));
			customCallbackNumberPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					updateCallModeSummary(null, (String) newValue, null);
					return true;
				}
			});

			allowCustomCallbackNumberPref = (CheckBoxPreference) rootScreen.findPreference(getString(R.string.prefs_allow_custom_callback_number_key));
			allowCustomCallbackNumberPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					updateCallModeSummary((Boolean) newValue, null, null);
					return true;
				}
			});

		}
		showNotifPref = (CheckBoxPreference) rootScreen.findPreference(getString(R.string.prefs_show_notif_key));
		showNotifPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// Only switching notifications off acts here, by cancelling the current status
				// notification; switching them on posts nothing from this screen.
				if (!((Boolean) newValue).booleanValue())
				{
					NotificationHelper.cancelStatusNotification(Preferences.this);
				}
				return true;
			}
		});

		chatSoundPref = (CheckBoxPreference) rootScreen.findPreference(getString(R.string.prefs_chat_message_sound_enabled_key));
		chatSoundPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return true;
			}
		});

		enableBackgroundPref = (CheckBoxPreference) rootScreen
			.findPreference(getString(R.string.prefs_enable_background_key));

		enableBackgroundPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// The service stores the setting and shows or removes the status notification.
				if (((Boolean) newValue).booleanValue())
					ToggleBackgroundService.enable(Preferences.this);
				else
					ToggleBackgroundService.disable(Preferences.this);
				return true;
			}
		});

		nationalCallsPref = (CheckBoxPreference) rootScreen.findPreference(getString(R.string.prefs_background_national_calls_key));
		nationalCallsPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return true;
			}
		});

		/* update preference call mode summary */
		callModePref = (CallModePreference) rootScreen.findPreference(getString(R.string.prefs_choose_mode_key));
		callModePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				updateCallModeSummary(null, null, (CallMode) newValue);
				return true;
			}
		});
		// Fills the summary from stored values before any change happens.
		updateCallModeSummary(null, null, null);
	}

	protected void onDestroy()
	{
		super.onDestroy();
	}

	protected void onResume()
	{
		super.onResume();
		// Clears the status notification only when the launching intent carries
		// EXTRA_STATUS_BAR_INTENT set to true.
		handleStatusBarIntent(getIntent());
		// Re-reads the stored background setting each time the screen resumes; setChecked does not
		// invoke the change listener, so this neither enables nor disables the service.
		enableBackgroundPref.setChecked(AppPrefs.isBackgroundEnabled(this));

	}
}
