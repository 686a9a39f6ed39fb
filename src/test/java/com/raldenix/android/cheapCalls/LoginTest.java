/*
 * Walks the start screen's login, registration, referral and lost-password flows against
 * BackendStub, which TestBackend.setUp returns and each test seeds with accounts. Flows chain
 * open, build and clickAndWait: build sets up an activity and then drains the intents already
 * recorded on the application, so the next wait sees only what the following click starts. A
 * click's result may arrive later, so intents and dialogs are polled with TestBackend.waitFor
 * instead of read right after the click. The helpers are static and package-visible.
 */
package com.raldenix.android.cheapCalls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.raldenix.android.cheapCalls.support.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backendstub.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, registration, referral code and lost password, from the start screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Seeds accounts and reports what the app sent to it.
	 */
	private BackendStub backend;

	@Before
	public void setUp() {
		backend = TestBackend.setUp();
	}

	@Test
	public void registerThenLogInWithTheSameName() {
		Registration registration = open(Start.class, R.id.start_register, Registration.class);
		type(registration, R.id.register_field_user, "anna");
		type(registration, R.id.register_field_password, "secret");
		type(registration, R.id.register_field_repeat_password, "secret");
		// A successful registration leads to NumberVerification inside the registration flow and
		// stores a session token.
		Intent next = clickAndWait(registration, R.id.register_submit);
		assertEquals(NumberVerification.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isInRegistrationProcess", false));
		assertFalse(Session.isTokenEmpty(TestBackend.app()));

		Login login = open(Start.class, R.id.start_login, Login.class);
		// The login form is prefilled with the name just registered.
		assertEquals("anna", ((EditText) login.findViewById(R.id.login_field_user)).getText().toString());
		type(login, R.id.login_field_password, "secret");
		next = clickAndWait(login, R.id.login_submit);
		// no referral code entered yet: Referral, told that the number is not verified
		assertEquals(Referral.class.getName(), next.getComponent().getClassName());
		assertFalse(next.getBooleanExtra("isNumberVerified", true));
	}

	/** The server's "number verified" reaches Referral's routing (no user is stored on the login path). */
	@Test
	public void referralCodeSendsAVerifiedUserToTheMainScreen() {
		// Ben has a verified number; Carl exists only so his refId can serve as the referral code.
		backend.registerUser("ben", "secret");
		backend.setVerifiedNumber("ben", "+4917012345678");
		backend.registerUser("carl", "pw");
		Login login = open(Start.class, R.id.start_login, Login.class);
		type(login, R.id.login_field_user, "ben");
		type(login, R.id.login_field_password, "secret");
		Referral referral = build(Referral.class, clickAndWait(login, R.id.login_submit));

		type(referral, R.id.referral_code, backend.account("carl").refId);
		// Ben, verified, goes on to CheapCalls, and the backend marks him invited.
		Intent next = clickAndWait(referral, R.id.referral_submit);
		assertEquals(CheapCalls.class.getName(), next.getComponent().getClassName());
		assertTrue(backend.account("ben").invited);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		backend.registerUser("anna", "secret");
		Login login = open(Start.class, R.id.start_login, Login.class);
		type(login, R.id.login_field_user, "anna");
		type(login, R.id.login_field_password, "wrong");
		// No activity is expected, so the test waits for the server's message dialog instead of a
		// started intent.
		login.findViewById(R.id.login_submit).performClick();
		waitForAlert("Wrong user name or password.");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A failed login leaves no token.
		assertTrue(Session.isTokenEmpty(TestBackend.app()));
	}

	@Test
	public void emptyPasswordShowsItsErrorAndSendsNothing() {
		Login login = open(Start.class, R.id.start_login, Login.class);
		type(login, R.id.login_field_user, "anna");
		login.findViewById(R.id.login_submit).performClick();
		// Waits 200 ms so a request, if one were sent, could show its dialog; the error is set
		// only on the password field.
		TestBackend.settle(200);
		EditText password = (EditText) login.findViewById(R.id.login_field_password);
		assertEquals(login.getString(R.string.login_field_password_empty), String.valueOf(password.getError()));
		assertNull(((EditText) login.findViewById(R.id.login_field_user)).getError());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void lostPasswordIsRequestedAndLeadsBackToTheStart() {
		backend.registerUser("anna", "secret");
		Login login = open(Start.class, R.id.start_login, Login.class);
		LostPassword lostPassword = build(LostPassword.class, clickAndWait(login, R.id.login_lost_pass));
		type(lostPassword, R.id.lost_pass_email, "anna");
		// The user name is typed into the email field; the backend records exactly one request,
		// for "anna", and the app returns to Start with a success toast.
		Intent next = clickAndWait(lostPassword, R.id.lost_pass_submit);
		assertEquals(Start.class.getName(), next.getComponent().getClassName());
		assertEquals(lostPassword.getString(R.string.lostpass_success), ShadowToast.getTextOfLatestToast());
		assertEquals(java.util.List.of("anna"), backend.lostPasswordRequests());
	}

	/** Opens the screen {@code from}, clicks the button and opens the screen it starts, which must be {@code to}. */
	static <T extends Activity> T open(Class<? extends Activity> from, int buttonId, Class<T> to) {
		// The first screen gets a null intent, as when started without extras.
		Intent next = clickAndWait(build(from, null), buttonId);
		assertEquals(to.getName(), next.getComponent().getClassName());
		return build(to, next);
	}

	static <T extends Activity> T build(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// getNextStartedActivity removes what it returns, so this empty loop empties the queue.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// forget what was started before the click
		}
		return activity;
	}

	/** Clicks the view and waits until the app starts an activity; returns its intent. */
	static Intent clickAndWait(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		return waitForNextActivity();
	}

	/** Clicks the dialog's button (DialogInterface.BUTTON_...) and waits until the app starts an activity. */
	static Intent clickAndWait(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		return waitForNextActivity();
	}

	private static Intent waitForNextActivity() {
		// A one-element array lets the lambda keep the intent it took; a second
		// getNextStartedActivity call would return the next one or null.
		Intent[] next = new Intent[1];
		TestBackend.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits until the dialog in front shows the message; returns it. */
	static AlertDialog waitForAlert(String message) {
		TestBackend.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null message into "null" instead of throwing, so the wait
			// just goes on.
			return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Sets the text only; nothing is sent until a click.
	 */
	static void type(Activity activity, int fieldId, String text) {
		((EditText) activity.findViewById(fieldId)).setText(text);
	}
}
