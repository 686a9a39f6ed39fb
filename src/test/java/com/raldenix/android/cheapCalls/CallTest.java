/*
 * Drives the Call activity and the outgoing-call receivers in Robolectric against BackendStub,
 * which records each call it sets up as a short text line. Each test creates a user, sets the
 * network country and roaming flag through the shadow TelephonyManager, opens Call with a number,
 * then waits for the dialog the flow shows and clicks through it. Results are read from the next
 * started activity, the stub's call list, the call log database and AppPrefs. The dialog helper
 * polls through TestBackend.waitFor, so dialogs shown after background work are still found.
 */
package com.raldenix.android.cheapCalls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.background.CallType;
import com.raldenix.android.cheapCalls.fragments.CallFlowCommitConnectionDialog;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.CheapCallsDatabase;
import com.raldenix.android.cheapCalls.support.Session;
import com.raldenix.android.commons.fragments.SimplePositiveNegativeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Collections;

import backendstub.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Call screen against the backend stand-in: call-through, callback, the dialogs of refused calls, and
 * CallReceiver taking over outgoing calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

	private BackendStub stub;
	private Context app;

	@Before
	public void setUp() {
		// setUp returns the stub that the app's backend requests reach, so tests can seed it and
		// read back what it recorded.
		stub = TestBackend.setUp();
		app = TestBackend.app();
	}

	@Test
	public void callThroughDialsTheBackendNumberAndLogsTheCall() {
		user("carl", "+4917012345");
		stub.addPoll("p1", "How was the call?", "good", "bad");
		network("de", false);
		Call call = start("+44 20 7946 0000", "lookup-1");

		CallFlowCommitConnectionDialog commit = dialog(call, CallFlowCommitConnectionDialog.class);
		assertTrue(text(commit, R.id.rate_dialog).contains("0.012 EUR"));
		click(commit, DialogInterface.BUTTON_POSITIVE);

		// The dial intent's exact tel: URI is compared, so any change in how the backend's reply
		// becomes a dial string fails here.
		Intent dial = next();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:+4930555100#1118000", dial.getData().toString());
		// The recorded line holds the user, the mode ct and the number with its spaces removed, as
		// in +442079460000.
		assertEquals(Collections.singletonList("carl ct +442079460000"), stub.calls());
		Cursor log = new CheapCallsDatabase(app).getCallLog();
		assertTrue(log.moveToFirst());
		assertEquals("+442079460000", log.getString(log.getColumnIndex("number")));
		assertEquals("lookup-1", log.getString(log.getColumnIndex("contact_lookup_key")));
		// The poll added to the stub is stored after the call, ready for the main screen to ask it
		// later.
		assertEquals("p1", AppPrefs.getCallPoll(app).getKey());
		assertTrue(call.isFinishing());
	}

	@Test
	public void callbackQuotesThePriceThenConfirms() {
		user("dora", "+4917055555");
		AppPrefs.setCallbackMode(app);
		network("de", false);
		Call call = start("+41 44 123 4567", null);

		// destination 2.0 ct/min plus the callback leg to the own mobile number 5.9 ct/min
		CallFlowCommitConnectionDialog commit = dialog(call, CallFlowCommitConnectionDialog.class);
		assertTrue(text(commit, R.id.rate_dialog).contains("0.079 EUR"));
		assertTrue(text(commit, R.id.callback_number).contains("+4917055555"));
		// In callback mode nothing is booked before the user confirms. Call-through differs: it
		// records the call as soon as its commit dialog appears (see the roaming test).
		assertTrue(stub.calls().isEmpty());
		click(commit, DialogInterface.BUTTON_POSITIVE);

		// The confirmed callback request completes off the main thread, so the test waits for the
		// activity to finish before reading the stub.
		TestBackend.waitFor(call::isFinishing);
		assertEquals(Collections.singletonList("dora cb +41441234567 via +4917055555"), stub.calls());
		// The source number the backend reports for the callback is kept in AppPrefs.
		assertEquals(BackendStub.CALLBACK_SOURCE, AppPrefs.getCallbackSrcNumber(app));
	}

	@Test
	public void notVerifiedNumberAsksForVerification() {
		// Registered and logged in but without a verified number, unlike user(), so the call is
		// refused.
		TestBackend.registerAndLogin("erik", "pw");
		network("de", false);
		Call call = start("+442079460000", null);

		SimplePositiveNegativeDialog refused = dialog(call, SimplePositiveNegativeDialog.class);
		assertEquals("Please verify your number before calling.", refused.getArguments().getString("MESSAGE"));
		click(refused, DialogInterface.BUTTON_POSITIVE);

		// The positive button opens NumberVerification, and no call reaches the stub.
		assertEquals(NumberVerification.class.getName(), next().getComponent().getClassName());
		assertTrue(stub.calls().isEmpty());
	}

	@Test
	public void roamingIsRefusedUnlessAccepted() {
		user("fred", "+4917012346");
		// Same country for network and SIM, but with the roaming flag set.
		network("de", true);
		Call call = start("+442079460000", null);

		SimplePositiveNegativeDialog roaming = dialog(call, SimplePositiveNegativeDialog.class);
		assertEquals(app.getString(R.string.network_error_roaming), roaming.getArguments().getString("MESSAGE"));
		assertTrue(stub.calls().isEmpty());
		click(roaming, DialogInterface.BUTTON_POSITIVE);

		// Once roaming is accepted the call-through flow continues, and its call is already
		// recorded when the commit dialog shows.
		dialog(call, CallFlowCommitConnectionDialog.class);
		assertEquals(Collections.singletonList("fred ct +442079460000"), stub.calls());
	}

	@Test
	public void callbackOnlySwitchesToCallbackMode() {
		user("gina", "+4917012347");
		// Network and SIM in fr. The flow offers callback instead, and accepting stores callback
		// mode and builds the commit dialog for callback.
		network("fr", false);
		Call call = start("+442079460000", null);

		click(dialog(call, SimplePositiveNegativeDialog.class), DialogInterface.BUTTON_POSITIVE);

		CallFlowCommitConnectionDialog commit = dialog(call, CallFlowCommitConnectionDialog.class);
		assertTrue(commit.getArguments().getBoolean("ARGS_IS_CALLBACK"));
		assertTrue(AppPrefs.isCallbackMode(app));
	}

	@Test
	public void expiredSessionLogsOut() {
		user("hans", "+4917012348");
		// The stub rejects this user's token. The flow then clears the session, finishes Call and
		// opens Start.
		stub.expireSessions("hans");
		network("de", false);
		Call call = start("+442079460000", null);

		TestBackend.waitFor(call::isFinishing);
		assertTrue(Session.isTokenEmpty(app));
		assertEquals(Start.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void interceptedOutgoingCallOpensCall() {
		user("ines", "+4917012349");
		// With background mode on, a number the app did not dial itself is taken over and reopens
		// Call marked as a background call.
		backgroundMode();
		outgoingCall("+442079460000", null);

		Intent started = next();
		assertEquals(Call.class.getName(), started.getComponent().getClassName());
		assertEquals("+442079460000", started.getStringExtra("EXTRA_NUMBER_TO_CALL"));
		assertTrue(started.getBooleanExtra("CALL_BACKGROUND", false));
	}

	@Test
	public void ownCallPassesAndIdleAfterItOpensTheMainScreen() {
		user("jana", "+4917012350");
		backgroundMode();
		// A call that carries the dial URI the app itself builds keeps its number as the result
		// data, starts nothing, and is marked as the app's own call.
		assertEquals("+4930555100", outgoingCall("+4930555100", "tel:+4930555100#1118000"));
		assertNull(next());
		assertEquals(CallType.CHEAP_CALLS_CALL.name(), AppPrefs.getLastCallOrigin(app));

		// The idle phone state after that call opens the main screen with after_call set and
		// resets the origin to OTHER_CALL.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
			.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		// Delivers the broadcast and whatever its receiver posts before the started activity is
		// read.
		ShadowLooper.idleMainLooper();
		Intent main = next();
		assertEquals(CheapCalls.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("after_call", false));
		assertEquals(CallType.OTHER_CALL.name(), AppPrefs.getLastCallOrigin(app));
	}

	private static Intent next() {
		// Takes the next activity started anywhere in the application off the shadow's queue, or
		// gives null if there is none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** a logged-in user with a verified number and credit */
	private void user(String name, String number) {
		TestBackend.registerVerifiedUser(name, "pw", number);
		stub.credit(name, 500, "Top up");
	}

	private void network(String iso, boolean roaming) {
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// Network and SIM country are set to the same value, so only the roaming flag decides
		// whether the device counts as roaming.
		tm.setNetworkCountryIso(iso);
		tm.setSimCountryIso(iso);
		tm.setIsNetworkRoaming(roaming);
	}

	/** background mode on, home country de, the stand-in's prefix table */
	private void backgroundMode() {
		AppPrefs.setEnableBackground(app, true);
		AppPrefs.setPrefix(app, "aAa+cAf+aAaBdAe");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefs_custom_country_key), "de").commit();
	}

	/** sends NEW_OUTGOING_CALL as the system does (ordered, the number as result data); returns the result data at its end */
	private String outgoingCall(String number, String originalUri) {
		Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		if (originalUri != null) {
			intent.putExtra("android.phone.extra.ORIGINAL_URI", originalUri);
		}
		// A one-element array lets the anonymous receiver hand the result data back to this
		// method.
		String[] resultData = {null};
		// The final receiver runs after the app's receivers, so it sees the result data as they
		// left it. The initial data is the dialed number, as the system sends it.
		app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				resultData[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// Ordered broadcasts are delivered on the main looper, so it is drained before the result
		// is read.
		ShadowLooper.idleMainLooper();
		return resultData[0];
	}

	private Call start(String number, String lookupKey) {
		// A null lookup key is still put as an extra, so Call gets the key as absent.
		Intent intent = new Intent(app, Call.class).putExtra("EXTRA_NUMBER_TO_CALL", number).putExtra("CONTACT_LOOKUP_KEY", lookupKey);
		return Robolectric.buildActivity(Call.class, intent).setup().get();
	}

	/** waits for a shown dialog of exactly this class */
	private static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
		Object[] found = {null};
		TestBackend.waitFor(() -> {
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				// The class must match exactly, so a subclass dialog is not taken. Null slots in
				// the fragment list are skipped.
				if (f != null && f.getClass() == type && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
					found[0] = f;
					return true;
				}
			}
			return false;
		});
		return type.cast(found[0]);
	}

	private static String text(DialogFragment dialog, int id) {
		// The view with this id must be a TextView inside the dialog's own layout.
		return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
	}

	private static void click(DialogFragment dialog, int button) {
		((AlertDialog) dialog.getDialog()).getButton(button).performClick();
		// Runs what the click posted to the main looper before the test goes on.
		ShadowLooper.idleMainLooper();
	}
}
