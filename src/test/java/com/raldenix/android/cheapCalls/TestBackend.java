/*
 * Test helpers that give every test a freshly reset stub backend, point the app's backend
 * preference at it, and clear BackendClient's cached singleton. They also record logins the way
 * the app stores them and drive the main looper until background work has posted its results. The
 * static stub field is shared by all tests in the JVM. setUp() must run before any other helper or
 * app code, because it resets the stub, rewrites the preference and drops the cached client.
 */
package com.raldenix.android.cheapCalls;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.raldenix.android.cheapCalls.backend.BackendResultUserInfo;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.Session;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backendstub.BackendStub;

/**
 * Test support: one backend stand-in shared by all tests of the JVM, pointing the app at it, logging in the way the
 * app stores a login, and letting the app's background work (loaders, AsyncTasks, threads calling the server) finish.
 * Call {@link #setUp()} first in every test (e.g. in @Before), before the app's code runs.
 */
public final class TestBackend {

	/**
	 * Length of one looper idle and one sleep in waitFor; settle counts time in these steps as
	 * well.
	 */
	private static final long STEP_MS = 20;
	/**
	 * Lives for the whole JVM; every test reuses it and clears its state through reset() in setUp.
	 */
	private static BackendStub stub;

	private TestBackend() {
	}

	/** the shared stand-in, started on first use */
	public static synchronized BackendStub stub() {
		// Synchronized lazy start, so tests on several threads still share one instance.
		if (stub == null) {
			stub = BackendStub.start();
		}
		return stub;
	}

	/**
	 * Starts the stand-in if needed and forgets its state, writes its setting into the backend preference
	 * (R.string.prefs_change_backend_key in the default SharedPreferences) and drops BackendClient's singleton: that
	 * one reads the setting once when created and keeps the Context of its first caller, which is an earlier test's
	 * application once Robolectric has moved on.
	 */
	public static BackendStub setUp() {
		// After stub() returns, the static field is non-null, so the later lines can read stub
		// directly.
		stub().reset();
		Context app = app();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
			.putString(app.getString(R.string.prefs_change_backend_key), stub.backendSetting()).commit();
		try {
			// The field name must match BackendClient's static singleton field; if it is renamed,
			// this throws and setUp fails with IllegalStateException.
			Field instance = BackendClient.class.getDeclaredField("instance");
			instance.setAccessible(true);
			// Sets the static field to null, so the next BackendClient.getInstance builds a new
			// client that reads the setting just written.
			instance.set(null, null);
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
		return stub;
	}

	/** the Robolectric application (an Application, so shadowOf(app()) works) */
	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers the user at the stand-in and logs in ({@link #login}). Returns the auth token. */
	public static String registerAndLogin(String user, String pass) {
		stub().registerUser(user, pass);
		return login(user, pass);
	}

	/**
	 * Logs in at the stand-in and stores the login as Login.handleLoginResult does on success: the last logged-in
	 * user and the auth token. Returns the token.
	 */
	public static String login(String user, String pass) {
		// The stub issues the token; storing it through Session is what lets later BackendClient
		// calls (storeUser, app screens) authenticate.
		String token = stub().login(user, pass);
		AppPrefs.setLastLoggedInUser(app(), user);
		Session.saveAuthToken(app(), token);
		return token;
	}

	/**
	 * As {@link #registerAndLogin}, for a user past the registration steps: the number is verified and a referral
	 * code was entered, and the user is stored as the main screen's AccountFetchTask stores it ({@link #storeUser()}).
	 */
	public static String registerVerifiedUser(String user, String pass, String number) {
		// The verified number and the invite flag are set before login and storeUser, so the
		// /api/uinfo answer stored afterwards already reflects them.
		stub().registerUser(user, pass);
		stub.setVerifiedNumber(user, number);
		stub.setInvited(user, true);
		String token = login(user, pass);
		storeUser();
		return token;
	}

	/** Fetches /api/uinfo with the stored token through BackendClient and stores the user as AccountFetchTask does. */
	public static void storeUser() {
		// Requires a stored token, so login must have run first; a failed answer throws with the
		// server's message rather than storing an empty user.
		BackendResultUserInfo info = BackendClient.getInstance(app()).getUserInfo(Session.getToken(app()));
		if (!info.isSuccess()) {
			throw new IllegalStateException("uinfo failed: " + info.getMessage());
		}
		AppPrefs.setUser(app(), info.getUser());
	}

	/**
	 * Runs the main looper (advancing its clock with real time) and sleeps in short steps until the condition holds;
	 * fails after timeoutMs. Loaders and AsyncTasks call the server on background threads and post their results to
	 * the main looper, so a test waits for their effect with this.
	 */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) {
		// waited counts only STEP_MS per round and ignores the time the condition takes, so the
		// real duration can exceed timeoutMs; with the 10000 ms default the condition is checked
		// 501 times before failing.
		for (long waited = 0; ; waited += STEP_MS) {
			// Idling first lets results already posted to the main looper land before the
			// condition is checked; the condition is therefore checked at least once, even with a
			// timeout of 0.
			ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			if (waited >= timeoutMs) {
				throw new AssertionError("condition not met within " + timeoutMs + " ms");
			}
			try {
				// The real sleep gives the background threads time to talk to the server between
				// looper runs.
				Thread.sleep(STEP_MS);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
	}

	/** {@link #waitFor(BooleanSupplier, long)} with a 10 s timeout */
	public static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 10000);
	}

	/** Lets background work and the main looper run for the given time (for checking that something does NOT happen). */
	public static void settle(long ms) {
		// A one-element array because the lambda cannot change a local; for settle(60) the
		// condition turns true on the fourth round (40, 20, 0, then -20), which gives four looper
		// idles and three sleeps.
		long[] left = {ms};
		// The extra 1000 ms keeps the timeout out of reach, since the countdown always ends first.
		waitFor(() -> (left[0] -= STEP_MS) < 0, ms + 1000);
	}
}
