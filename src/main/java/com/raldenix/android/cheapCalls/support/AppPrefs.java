/*
 * Static helpers keep app state in two SharedPreferences stores. One is a private named file
 * reached through getPrefs, holding session, poll, push-token, news and user data. The other is
 * the default preferences, whose keys come from string resources. Every setter writes through
 * commit, so each value reaches storage synchronously and on its own. Composite objects (polls,
 * users, account menus, backend addresses) are flattened into delimited strings and parsed back by
 * position, and shorter older records are tolerated. Readers return fixed defaults or null when a
 * key is missing, and the poll and user readers turn any parse failure into null.
 */
package com.raldenix.android.cheapCalls.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.background.CallType;
import com.raldenix.android.cheapCalls.backend.AccountMenuItem;
import com.raldenix.android.cheapCalls.backend.Backend;
import com.raldenix.android.cheapCalls.backend.CallMode;
import com.raldenix.android.cheapCalls.backend.CallModeType;
import com.raldenix.android.cheapCalls.backend.Poll;
import com.raldenix.android.cheapCalls.backend.User;

import java.util.ArrayList;

/**
 * All members are static and there is no instance state, so every call re-reads storage instead of
 * caching values.
 */
public class AppPrefs {
	
	/**
	 * These key strings are the identifiers actually stored on disk, so renaming one leaves values
	 * saved under the old name unreachable.
	 */
	private static final String KEY_CALLBACK_SRC_NUMBER = "KEY_CALLBACK_SRC_NUMBER";
	private static final String KEY_CALL_POLL_TITLE = "KEY_CALL_POLL_TITLE";
	private static final String KEY_CALL_POLL_KEY = "KEY_CALL_POLL_KEY";
	private static final String KEY_CALL_POLL_OPTION = "KEY_CALL_POLL_OPTION";
	private static final String KEY_LAST_LOGGED_IN_USER = "KEY_LAST_LOGGED_IN_USER";
	private static final String KEY_GCM_TOKEN = "KEY_GCM_TOKEN";
	private static final String KEY_FIRST_CALL_DIALOG = "KEY_FIRST_CALL_DIALOG";
	private static final String KEY_GCM_TOKEN_EXPIRY_TIME = "KEY_GCM_TOKEN_EXPIRY_TIME";
	private static final String KEY_GMC_APP_VERSION = "KEY_GMC_APP_VERSION";
	
	/**
	 * Records the number of the last upgrade step that ran. Callers compare against it with
	 * isUpgradeDone or read it with getUpgradeDone.
	 */
	public static void setUpgradeDone(Context context, int upgradeNumber) {
		getPrefs(context).edit().putInt("PREFS_UPGRADE_DONE", upgradeNumber).commit();
	}
	
	public static int getUpgradeDone(Context context) {
		return getPrefs(context).getInt("PREFS_UPGRADE_DONE", 0);
	}	

	/**
	 * This is exact equality, not at-least: with 3 stored, isUpgradeDone(ctx, 2) is false, and
	 * with nothing stored only 0 matches.
	 */
	public static boolean isUpgradeDone(Context context, int upgradeNumber) {
		return getPrefs(context).getInt("PREFS_UPGRADE_DONE", 0) == upgradeNumber;
	}

	/**
	 * This is a one-way flag, because no method here ever writes false to it.
	 */
	public static void setFirstCallDialogShown(Context context) {
		getPrefs(context).edit().putBoolean(KEY_FIRST_CALL_DIALOG, true).commit();		
	}
	public static boolean isFirstCallDialogShown(Context context) {
		return getPrefs(context).getBoolean(KEY_FIRST_CALL_DIALOG, false);
	}

	/**
	 * Writes empty strings rather than removing the keys, and getCallPoll treats an empty key as
	 * no poll. Each of the three lines commits to storage separately.
	 */
	public static void clearCallPoll(Context context) {
		getPrefs(context).edit().putString(KEY_CALL_POLL_TITLE, "").commit();
		getPrefs(context).edit().putString(KEY_CALL_POLL_KEY, "").commit();
		getPrefs(context).edit().putString(KEY_CALL_POLL_OPTION, "").commit();
	}
	
	/**
	 * Options are joined with ';', so an option that contains ';' reads back as two options. An
	 * empty option list is stored as an empty string, which getCallPoll reads back as a single
	 * empty option.
	 */
	public static void setCallPoll(Context context, Poll callPoll) {	
		String pollOptions = TextUtils.join(";", callPoll.getOptions());		
		getPrefs(context).edit().putString(KEY_CALL_POLL_TITLE, callPoll.getTitle()).commit();
		getPrefs(context).edit().putString(KEY_CALL_POLL_KEY, callPoll.getKey()).commit();
		getPrefs(context).edit().putString(KEY_CALL_POLL_OPTION, pollOptions).commit();
	}

	public static Poll getCallPoll(Context context) {
		// Null comes back when no key is stored, the key is empty, the option string is missing
		// (the split then throws and the catch swallows it) or the option string splits into
		// nothing.
		Poll callPoll = null;
		try	{
			final String key = getPrefs(context).getString(KEY_CALL_POLL_KEY, null);
			// The title is not checked, so a poll with a stored key but no stored title is still
			// returned with a null title.
			final String title = getPrefs(context).getString(KEY_CALL_POLL_TITLE, null);
			
			if (key != null && !key.equals("")) {
				callPoll = new Poll();			
				callPoll.setTitle(title);
				callPoll.setKey(key);
				String options = getPrefs(context).getString(KEY_CALL_POLL_OPTION, null);
				// String.split drops trailing empty pieces. A string of only separators such as
				// ";;" therefore yields zero options and the poll is discarded below, while "a;;b"
				// keeps an empty middle option.
				String[] pollOptions = options.split(";");
					
				if (pollOptions.length > 0) {
					for (int j=0;j<pollOptions.length;j++) {
						callPoll.addOption(pollOptions[j]);
					}
				}			
				else {
					callPoll = null;
				}					
			}		
		}
		catch (Exception ex)
		{
			callPoll = null;
		}
		return callPoll;
	}
	
	public static void setLastLoggedInUser(Context context, String lastUser) {
		getPrefs(context).edit().putString(KEY_LAST_LOGGED_IN_USER, lastUser).commit();
	}
	
	public static String getLastLoggedInUser(Context context) {
		return getPrefs(context).getString(KEY_LAST_LOGGED_IN_USER, null);
	}

	/**
	 * Session.performLogout passes null here, and putString with null removes the key, so
	 * getGcmToken then returns its null default.
	 */
	public static void setGcmToken(Context context, String gcmToken) {
		getPrefs(context).edit().putString(KEY_GCM_TOKEN, gcmToken).commit();
	}
	
	public static String getGcmToken(Context context) {
		return getPrefs(context).getString(KEY_GCM_TOKEN, null);
	}

	/**
	 * The value is stored exactly as given. 0 is both the default on read and the value written at
	 * logout.
	 */
	public static void setGcmTokenExpiryTime(Context context, long gcmTokenExpiryTime) {
		getPrefs(context).edit().putLong(KEY_GCM_TOKEN_EXPIRY_TIME, gcmTokenExpiryTime).commit();
	}
	
	public static long getGcmTokenExpiryTime(Context context) {
		return getPrefs(context).getLong(KEY_GCM_TOKEN_EXPIRY_TIME, 0);
	}
	
	/**
	 * Auto-unboxing means a null appVersion throws NullPointerException before anything is
	 * written.
	 */
	public static void setGcmAppVersion(Context context, Integer appVersion) {
		getPrefs(context).edit().putInt(KEY_GMC_APP_VERSION, appVersion).commit();
	}
	
	public static Integer getGcmAppVersion(Context context) {
		// Integer.MIN_VALUE signals that no version has been stored yet.
		return getPrefs(context).getInt(KEY_GMC_APP_VERSION, Integer.MIN_VALUE);
	}

	private static final String KEY_ACTIVITY_ACTIVE_ICON = "KEY_ACTIVITY_ACTIVE_ICON";
	public static void setActivityActiveIcon(Context context, String icon) {
		getPrefs(context).edit().putString(KEY_ACTIVITY_ACTIVE_ICON, icon).commit();
	}
	
	public static String getActivityActiveIcon(Context context) {
		return getPrefs(context).getString(KEY_ACTIVITY_ACTIVE_ICON, "");
	}
	
	public static void setShowRate(Context context, boolean showRate) {
		// This flag and the other resource-keyed settings live in the default preferences, not in
		// the private file from getPrefs, so removeKey and clearUser never touch them.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.prefs_show_rate_key), showRate).commit();
	}
	public static boolean isShowRate(Context context) {
		// Reads true until some value has been stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.prefs_show_rate_key), true);
	}
	
	private static final String KEY_POST_REG_MSG = "KEY_POST_REG_MSG";
	public static void setPostRegMsg(Context context, String postRegMsg) {
		getPrefs(context).edit().putString(KEY_POST_REG_MSG, postRegMsg).commit();
	}
	public static String getPostRegMsg(Context context) {
		return getPrefs(context).getString(KEY_POST_REG_MSG, null);
	}

	private static final String KEY_SHOW_POST_REG_MSG = "KEY_SHOW_POST_REG_MSG";
	public static void setShowPostRegMsg(Context context, boolean showMsg) {	
		AppPrefs.getPrefs(context).edit().putBoolean(KEY_SHOW_POST_REG_MSG, showMsg).commit();
	}	
	public static boolean isShowPostRegMsg(Context context) {
		return AppPrefs.getPrefs(context).getBoolean(KEY_SHOW_POST_REG_MSG, false);
	}

	public static void resetLastReadNewsId(Context context) {
		// Resetting writes "-1", the same value getLastReadNewsId returns when nothing is stored,
		// so a reset id and a never-set id read alike.
		setLastReadNewsId(context, "-1");
	}
	
	private static final String KEY_LAST_READ_NEWS_ID  = "LAST_READ_NEWS_ID";
	public static void setLastReadNewsId(Context context, String id) {		
		getPrefs(context).edit().putString(KEY_LAST_READ_NEWS_ID, id).commit();
	}
	public static String getLastReadNewsId(Context context) {
		return getPrefs(context).getString(KEY_LAST_READ_NEWS_ID, "-1");
	}

	private static final String KEY_ALREADY_STARTED = "APP_PREFS_ALREADY_STARTED";
	public static void setAppStarted(Context context) {		
		// This is a one-way flag, because no method here clears it.
		getPrefs(context).edit().putBoolean(KEY_ALREADY_STARTED, true).commit();
	}	
	public static boolean isAppStarted(Context context) {
		return getPrefs(context).getBoolean(KEY_ALREADY_STARTED, false);
	}
	
	// Custom preferences
	public static Backend getBackend(Context context) {
		String temp = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.prefs_change_backend_key), "https:www.backend.example:443" + ":"
		+ ":");
		return parseBackend(context, temp);
	}
	// Format: scheme:host:port[:basicAuthUser:basicAuthPassword]
	public static Backend parseBackend(Context context, String backendInfo) {
		// Null or empty input falls back to the same default string that getBackend uses.
		String backend = backendInfo == null || backendInfo.equals("") ? "https:www.backend.example:443" + ":"
			+ ":" : backendInfo;
		// Fields are separated by ':' with no '//' after the scheme. For example,
		// "https:host:8443:u:p" gives five fields and a basic-auth backend.
		String[] backendFields = backend.split(":");
		// Fewer than three fields, such as "host:443", cannot supply scheme, host and port, so the
		// error is logged and the default is parsed instead.
		if (backendFields.length < 3) {			
			Log.e("CHEAP_CALLS", "Parsing the set backend failed. Using the default backend. " + "https:www.backend.example:443" + ":"
					+ ":");
			backend = "https:www.backend.example:443" + ":"
			+ ":";
			backendFields = backend.split(":");
		}
		final String scheme = backendFields[0];
		final String host = backendFields[1];
		// 80 is kept whenever the third field is not an integer, so "https:host:abc" gets port 80
		// even with the https scheme.
		int port = 80;
		try {
			port = Integer.valueOf(backendFields[2]);
		}
		catch (NumberFormatException ex) {
			Log.e("CHEAP_CALLS", "Parsing the backend port from shared preferences failed. Falling back to port 80." + ex.getMessage());
		}
		// Basic auth needs exactly five fields, so four or six fields lose the credentials. An
		// empty password ("https:h:443:u:") also loses them, because split drops the trailing
		// empty field and leaves four.
		if (backendFields.length == 5) {
			final String basicAuthUser = backendFields[3];
			final String basicAuthPassword = backendFields[4];
			return new Backend(scheme, host, port, basicAuthUser, basicAuthPassword);
		}
		else {
			return new Backend(scheme, host, port);
		}
	}
	public static String getProtocolVersion(Context context) {
		// The version comes back as a string, and "4" applies only when nothing is stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.prefs_custom_protocol_version_key), "4");
	}
	public static boolean isCallbackMode(Context context) {
		// Depends on getChooseMode returning a mode, and any exception from parsing the stored
		// value propagates here.
		return getChooseMode(context).getMode().equals(CallModeType.CALLBACK);
	}
	public static CallMode getChooseMode(Context context) {
		CallMode res = null;
		// Only the text before the first '_' names the mode, so a stored "CALLBACK_X" is read as
		// CALLBACK.
		final String[] modeParts = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.prefs_choose_mode_key), CallModeType.CALLTHRU.toString()).split("_");
		if (modeParts.length > 0)
		{	
			// valueOf throws IllegalArgumentException for any text that is not a CallModeType
			// constant name, and nothing here catches it.
			CallModeType modeType = CallModeType.valueOf(modeParts[0]);
			// The display text is rebuilt from resources on every read; it is never stored.
			res = new CallMode(modeType, CallMode.getDisplayValueFor(context, modeType));
		}
		return res;
	}
	public static boolean isBackgroundEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.prefs_enable_background_key), false);
	}
	public static String getCustomCallbackNumber(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.prefs_custom_callback_number_key), null);
	}
	public static boolean isAllowCustomCallbackNumber(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.prefs_allow_custom_callback_number_key), false);
	}
	public static String getCustomCountry(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.prefs_custom_country_key), null);
	}
	public static boolean isChatSoundEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.prefs_chat_message_sound_enabled_key), false);
	}
	public static boolean isShowNotif(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.prefs_show_notif_key), false);
	}
	public static String getPrefix(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.prefs_prefix_key), "");
	}	
	public static void setCallbackMode(Context context) {
		// setChooseMode persists only the mode, so the "unused" display text never reaches
		// storage.
		setChooseMode(context, new CallMode(CallModeType.CALLBACK, "unused"));
	}
	public static void setChooseMode(Context context, CallMode callMode) {
		// Stores the mode's string form, which getChooseMode later splits on '_' and passes to
		// valueOf, so the two formats must stay compatible.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.prefs_choose_mode_key), callMode.getMode().toString()).commit();
	}	
	public static void setPrefix(Context context, String prefix) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.prefs_prefix_key), prefix).commit();
	}	
	public static void setShowNotif(Context context, boolean showNotif) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.prefs_show_notif_key), showNotif).commit();		
	}	
	public static boolean isBackgroundNationalCalls(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.prefs_background_national_calls_key), false);
	}
	public static void setEnableBackground(Context context, boolean backgroundEnabled) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.prefs_enable_background_key), backgroundEnabled).commit();	
	}

	// Usability/UI related preferences
	public static void setHiddenSettingsEnabled(Context context, boolean enable) {
		getPrefs(context).edit().putBoolean("PREFS_ENABLE_HIDDEN_SETTINGS", enable).commit();		
	}	
	public static void toggleHiddenSettings(Context context) {
		// A missing flag reads as false, so the first toggle enables the hidden settings.
		setHiddenSettingsEnabled(context, !isHiddenSettingsEnabled(context));				
	}		
	public static boolean isHiddenSettingsEnabled(Context context) {
		return getPrefs(context).getBoolean("PREFS_ENABLE_HIDDEN_SETTINGS", false);
	}

	// Preferences related to rest requests and user metadata
	private static String authTokenKey = "auth_token";
	public static void setAuthToken(Context context, String authToken) {
		getPrefs(context).edit().putString(authTokenKey, authToken).commit();
	}
	public static String getAuthToken(Context context) {
		// An unset token reads as "", not null; Session.isTokenEmpty checks for both.
		return getPrefs(context).getString(authTokenKey, "");
	}
	public static void clearAuthToken(Context context) {
		// The key is removed outright, so the next read falls back to "".
		getPrefs(context).edit().remove(authTokenKey).commit();
	}	
	/**
	 * The raw list is cast to AccountMenuItem element by element, so an element of any other type
	 * throws ClassCastException. Each item becomes title, URL and params joined by tabs, and items
	 * are joined by ';'. A value containing either separator shifts fields when getAccountMenu
	 * parses it back.
	 */
	public static void setAccountMenu(Context context, ArrayList items) {
		ArrayList<String> menuItems = new ArrayList<String>();
		for (AccountMenuItem item : (ArrayList<AccountMenuItem>)items) {
			ArrayList<String> paramList = new ArrayList<String>();			
			paramList.add(item.getTitle());
			paramList.add(item.getUrl());
			paramList.add(item.getParams());
			String menuItem = TextUtils.join("\t", paramList);
			menuItems.add(menuItem);
		}
		String allItems = TextUtils.join(";", menuItems);
		getPrefs(context).edit().putString("ACCOUNT_MENU", allItems).commit();		
	}
	/**
	 * Writes 14 fields in a fixed order joined by ';', and getUser reads them back by position.
	 * New fields must therefore be appended at the end, and a value containing ';' shifts every
	 * field after it.
	 */
	public static void setUser(Context context, User user) {
		ArrayList<String> paramList = new ArrayList<String>();
		
		paramList.add(user.getAmount());
		paramList.add(user.getEmail());
		paramList.add(user.getRefId());
		paramList.add(user.getVerifiedNumber());
		String emailVerified = Boolean.toString(user.isEmailVerified());
		paramList.add(emailVerified);
		String numberVerified = Boolean.toString(user.isNumberVerified());
		paramList.add(numberVerified);
		String migrated = Boolean.toString(user.isMigratedTeleson());
		paramList.add(migrated);	
		paramList.add(user.getNumberNote());
		paramList.add(user.getPackTel());
		paramList.add(Boolean.toString(user.isCanEditUser()));
		paramList.add(user.getPackSms());
		paramList.add(user.getPackUnits());
		paramList.add(Boolean.toString(user.isNewsletter()));
		paramList.add(user.getNewsLetterBonus());
		
		String userValues = TextUtils.join(";", paramList);
		getPrefs(context).edit().putString("PREFS_USER", userValues).commit();
	}	
	/**
	 * Returns null when nothing is stored, when fewer than seven fields survive the split, or when
	 * anything throws while parsing.
	 */
	public static User getUser(final Context context) {
		try	{
			String userValues = getPrefs(context).getString("PREFS_USER", null);
			if (userValues != null) {
				// split drops trailing empty values, so a record that ends in an empty newsletter
				// bonus arrives with 13 fields and the bonus keeps its "" default.
				String[] userFields = userValues.split(";");
				if (userFields.length >= 7) {
					User user = new User();
					user.setAmount(userFields[0]);
					user.setEmail(userFields[1]);
					user.setRefId(userFields[2]);
					user.setVerifiedNumber(userFields[3]);
					user.setEmailVerified(Boolean.parseBoolean(userFields[4]));
					user.setNumberVerified(Boolean.parseBoolean(userFields[5]));
					user.setMigratedTeleson(Boolean.parseBoolean(userFields[6]));
	
					// Defaults for fields 7 to 13 are set first, so a shorter record still yields
					// a fully populated User.
					user.setNumberNote("0");
					user.setPackTel("0");
					user.setCanEditUser(false);
					user.setPackSms("0");
					user.setPackUnits("0");					
					user.setNewsletter(false);
					user.setNewsLetterBonus("");
				
					// Older stored entries may lack the trailing fields
					if (userFields.length > 7)
					{
						// Each deeper field is read only if the record reaches it. For example, a
						// 10-field record sets the number note, package tel and edit flag, and
						// keeps the defaults for fields 10 to 13.
						user.setNumberNote(userFields[7]);
						if (userFields.length > 8) {						
							user.setPackTel(userFields[8] != null ? userFields[8] : "0");
							if (userFields.length > 9) {
								user.setCanEditUser(Boolean.parseBoolean(userFields[9]));
								if (userFields.length > 10) {
									user.setPackSms(userFields[10] != null ? userFields[10] : "0");
									if (userFields.length > 11) {
										user.setPackUnits(userFields[11] != null ? userFields[11] : "0");
										if (userFields.length > 12) {
											user.setNewsletter(Boolean.parseBoolean(userFields[12]));
											if (userFields.length > 13) {
												user.setNewsLetterBonus(userFields[13] != null ? userFields[13] : "");
											}
										}
									}
								}
							}
						}
					}
					return user;
				}
			}
		}
		catch (Exception ex)
		{
		}
		return null;
	}	
	public static ArrayList getAccountMenu(Context context) {
		ArrayList<AccountMenuItem> items = null;
		// With "" as the default, a missing menu yields null rather than an empty list.
		String menuData = getPrefs(context).getString("ACCOUNT_MENU", "");
		
		if (menuData != null) {
			String[] menuEntries = menuData.split(";");
			// An empty string splits into one empty entry, so it is the explicit equals check that
			// turns a missing menu into null.
			if (menuEntries.length > 0 && !menuData.equals("")) {
				items = new ArrayList<AccountMenuItem>();			
				for (int i=0;i<menuEntries.length;i++) {
					// Only the title is required within an entry, so an entry holding just a title
					// and URL leaves params unset. A middle entry such as the gap in "A;;B"
					// becomes an item with an empty title.
					String[] menuItems = menuEntries[i].split("\t");
					if (menuItems.length > 0) {
						AccountMenuItem entry = new AccountMenuItem();
						entry.setTitle(menuItems[0]);
						if (menuItems.length > 1) {
							entry.setUrl(menuItems[1]);
						}
						if (menuItems.length > 2) {
							entry.setParams(menuItems[2]);
						}
						items.add(entry);
					}
				}
			}			
		}
		
		return items;
	}
	public static void setSmsVerificationFailed(Context context, boolean verificationFailed) {
		// Session.performLogout resets this flag to false.
		AppPrefs.getPrefs(context).edit().putBoolean("KEY_SMS_VERIFICATION_FAILED", verificationFailed).commit();		
	}	
	public static boolean isSmsVerificationFailed(Context context) {
		return AppPrefs.getPrefs(context).getBoolean("KEY_SMS_VERIFICATION_FAILED", false);
	}
	
	public static void setCallbackSrcNumber(Context context, String srcNumber) {
		AppPrefs.getPrefs(context).edit().putString(KEY_CALLBACK_SRC_NUMBER, srcNumber).commit();		
	}
	public static String getCallbackSrcNumber(Context context) {
		return AppPrefs.getPrefs(context).getString(KEY_CALLBACK_SRC_NUMBER, null);
	}
		
	public static void setLastCallOrigin(Context context, CallType origin) {
		// Stores the enum name, and getLastCallOrigin returns that string, not a CallType, with
		// OTHER_CALL's name as the default.
		getPrefs(context).edit().putString("LAST_CALL_ORIGIN", origin.name()).commit();
	}	
	public static String getLastCallOrigin(Context context) {
		return getPrefs(context).getString("LAST_CALL_ORIGIN", CallType.OTHER_CALL.name());
	}
	
	public static void clearUser(Context context) {
		// The contains check skips the commit when there is nothing to remove.
		if (getPrefs(context).contains("PREFS_USER")) {
			getPrefs(context).edit().remove("PREFS_USER").commit();
		}
	}
	public static void removeKey(Context context, String key) {
		// Works only on the private file from getPrefs, never on the default preferences.
		if (getPrefs(context).contains(key)) {
			getPrefs(context).edit().remove(key).commit();
		}
	}

	private static SharedPreferences getPrefs(Context context) {
		// Opens the private named file on each call. Android returns the same instance for the
		// same name, so all helpers here share one object.
		return context.getSharedPreferences("CHEAP_CALLS_PREFERENCES", Context.MODE_PRIVATE);
	}
}
