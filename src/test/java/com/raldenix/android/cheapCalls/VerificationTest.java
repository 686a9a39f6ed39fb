/*
 * Robolectric tests for the verification screens and the reminder after launch. Each test
 * registers and logs in a user at the stub backend and sets the SIM and network country to
 * Germany. The tests type into the screens with LoginTest's helpers and read the codes the backend
 * issued. They check the outcome in the backend's account record, in dialogs and toasts, in
 * notifications and in the next started activity. Background calls are waited for through
 * TestBackend.waitFor and waitForProgress.
 */
package com.raldenix.android.cheapCalls;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.raldenix.android.cheapCalls.backend.Country;
import com.raldenix.android.cheapCalls.support.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import backendstub.BackendStub;

import static com.raldenix.android.cheapCalls.LoginTest.build;
import static com.raldenix.android.cheapCalls.LoginTest.clickAndWait;
import static com.raldenix.android.cheapCalls.LoginTest.type;
import static com.raldenix.android.cheapCalls.LoginTest.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Number verification by text message and by call, code entry, e-mail verification, skip and the reminder. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

	/**
	 * Matches what the tests type, "+49" plus "1701234567".
	 */
	private static final String NUMBER = "+491701234567";

	private BackendStub backend;
	private Context app;

	@Before
	public void setUp() {
		backend = TestBackend.setUp();
		app = TestBackend.app();
		TestBackend.registerAndLogin("anna", "secret");
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Both country codes are set, so the country list preselects DE, whichever of them the
		// screen reads.
		shadowOf(telephony).setSimCountryIso("de");
		shadowOf(telephony).setNetworkCountryIso("de");
	}

	@Test
	public void smsCodeIsAcceptedAndTheNumberVerified() {
		NumberVerification screen = build(NumberVerification.class, new Intent(app, NumberVerification.class));
		// the country list comes preselected from the SIM, with its flag
		Spinner countries = (Spinner) screen.findViewById(R.id.number_verification_country_selection);
		assertEquals("DE", ((Country) countries.getSelectedItem()).getCode());
		View row = countries.getAdapter().getView(countries.getSelectedItemPosition(), null, countries);
		assertEquals(R.drawable.flag_de, shadowOf(((ImageView) row.findViewById(R.id.row_icon)).getDrawable()).getCreatedFromResId());

		type(screen, R.id.number_verification_input_cc, "+49");
		type(screen, R.id.number_verification_input_number, "1701234567");
		Intent next = clickAndWait(screen, R.id.number_verification_start_verification);
		assertEquals(CheapCalls.class.getName(), next.getComponent().getClassName());

		// the send result reaches VerificationTask (its toast shows the server's message), then the text message comes in
		String sent = "A text message with your code was sent to " + NUMBER + ".";
		// Waiting for the toast makes sure the backend has issued the code before smsText reads it
		// for the incoming message.
		TestBackend.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BROADCAST_SMS);
		// Delivered as the platform's SMS broadcast with a one-part PDU array in 3GPP format,
		// built by smsPdu.
		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { smsPdu(backend.smsText(NUMBER)) }).putExtra("format", "3gpp"), null);

		// The backend stores the number without its plus sign, so one is added before comparing.
		TestBackend.waitFor(() -> NUMBER.equals("+" + backend.account("anna").number));
		String verified = app.getString(R.string.number_verification_success_title);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification titles are read from the "android.title" extra.
		TestBackend.waitFor(() -> shadowOf(notifications).getAllNotifications().stream()
				.anyMatch(n -> verified.equals(n.extras.getString("android.title"))));
		assertFalse(AppPrefs.isSmsVerificationFailed(app));
	}

	@Test
	public void wrongCodeShowsTheServersMessage() {
		VerificationCodeEntry screen = build(VerificationCodeEntry.class, new Intent(app, VerificationCodeEntry.class));
		waitForProgress();
		// A code the backend did not issue; the number must stay unset afterwards.
		type(screen, R.id.number_verification_code_input_text, "000000");
		screen.findViewById(R.id.number_verification_code_submit_text).performClick();
		waitForAlert("The code is not correct.");
		assertEquals("", backend.account("anna").number);
	}

	@Test
	public void callVerificationInCallThroughMode() {
		// the toggle hands on the checked number with its country code
		NumberVerification numberScreen = build(NumberVerification.class, new Intent(app, NumberVerification.class));
		type(numberScreen, R.id.number_verification_input_cc, "+49");
		type(numberScreen, R.id.number_verification_input_number, "1701234567");
		Intent callVerification = clickAndWait(numberScreen, R.id.number_verification_toggle_mode);
		assertEquals(NUMBER, callVerification.getStringExtra("extra_number"));
		NumberCallVerification screen = build(NumberCallVerification.class, callVerification);
		Button start = (Button) screen.findViewById(R.id.number_call_verification_start_verification);
		TestBackend.waitFor(() -> start.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.number_verification_start_verification_call_ct), start.getText().toString());

		// code entry opens, then the call to the access number goes out (the latest start comes first)
		start.performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+4930555100#2118000", call.getData().toString());
		Intent codeEntry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VerificationCodeEntry.class.getName(), codeEntry.getComponent().getClassName());

		VerificationCodeEntry entry = build(VerificationCodeEntry.class, codeEntry);
		waitForProgress();
		// The code the backend expects for this number's call.
		type(entry, R.id.number_verification_code_input_call, backend.callCode(NUMBER));
		entry.findViewById(R.id.number_verification_code_submit_call).performClick();
		AlertDialog done = waitForAlert(app.getString(R.string.number_verification_success));
		assertEquals(NUMBER, "+" + backend.account("anna").number);
		Intent next = clickAndWait(done, DialogInterface.BUTTON_POSITIVE);
		assertEquals(CheapCalls.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void emailAddressThenTheMailedCodeVerifyTheEmail() {
		EmailVerification screen = build(EmailVerification.class, new Intent(app, EmailVerification.class));
		waitForProgress();
		type(screen, R.id.email_verification_input, "anna@example.org");
		screen.findViewById(R.id.email_verification_submit).performClick();
		AlertDialog sent = waitForAlert("We sent a confirmation code to anna@example.org.");
		assertEquals(CheapCalls.class.getName(), clickAndWait(sent, DialogInterface.BUTTON_POSITIVE).getComponent().getClassName());

		// Opening the screen again after the address was sent switches it to code entry; the same
		// input field then takes the mailed code.
		screen = build(EmailVerification.class, new Intent(app, EmailVerification.class));
		waitForProgress();
		type(screen, R.id.email_verification_input, backend.emailCode("anna@example.org"));
		screen.findViewById(R.id.email_verification_submit).performClick();
		waitForAlert("Your e-mail address is confirmed.");
		assertTrue(backend.account("anna").emailVerified);
	}

	@Test
	public void skipAsksFirstThenContinuesToTheMainScreen() {
		NumberVerification screen = build(NumberVerification.class, new Intent(app, NumberVerification.class));
		waitForProgress();
		screen.findViewById(R.id.verification_skip).performClick();
		AlertDialog confirm = waitForAlert(app.getString(R.string.verification_skip_info));
		// Nothing starts before the confirmation is accepted.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Intent next = clickAndWait(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals(CheapCalls.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("id", 0));
	}

	/** Launched as a user with an unverified number, the main screen gets InitService's reminder, whose dialog leads to the missing step. */
	@Test
	public void launchWithAnUnverifiedNumberRemindsAndLeadsToNumberVerification() {
		build(CheapCalls.class, new Intent(Intent.ACTION_MAIN));
		// Runs InitService and any services it starts; the reminder activity is expected only
		// after they finish.
		TestServices.runStarted();
		Intent[] reminder = new Intent[1];
		// The holder array keeps the intent taken from the queue, since getNextStartedActivity
		// removes it.
		TestBackend.waitFor(() -> (reminder[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(VerificationInformationDialog.class.getName(), reminder[0].getComponent().getClassName());

		build(VerificationInformationDialog.class, reminder[0]);
		// The expected message joins the number, e-mail and question texts with blank lines.
		AlertDialog question = waitForAlert(app.getString(R.string.verification_info_dialog_msg_number) + "\n\n"
				+ app.getString(R.string.verification_info_dialog_msg_email) + "\n\n"
				+ app.getString(R.string.verification_info_dialog_msg_question));
		Intent next = clickAndWait(question, DialogInterface.BUTTON_POSITIVE);
		assertEquals(NumberVerification.class.getName(), next.getComponent().getClassName());
	}

	/** waits until the progress dialog in front (e.g. the status check every verification screen runs) is gone */
	private static void waitForProgress() {
		TestBackend.waitFor(() -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			// Also true when no dialog exists yet or the latest dialog is not a progress dialog.
			return !(latest instanceof ProgressDialog) || !latest.isShowing();
		});
	}

	/** a GSM SMS-DELIVER PDU from +4930555000 carrying the text in UCS-2 */
	private static byte[] smsPdu(String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		String sender = "4930555000";
		// The address length counts digits, not octets: 10 here.
		pdu.write(sender.length());
		pdu.write(0x91); // international number, semi-octets swapped
		// Each pair of digits forms one octet with the second digit in the high nibble, so "49"
		// becomes 0x94. The sender must have an even number of digits, or charAt(i + 1) goes past
		// the end.
		for (int i = 0; i < sender.length(); i += 2) {
			pdu.write((sender.charAt(i + 1) - '0') << 4 | (sender.charAt(i) - '0'));
		}
		pdu.write(0x00); // protocol identifier
		pdu.write(0x08); // UCS-2
		pdu.write(new byte[] { 0x52, 0x10, 0x21, 0x31, 0x00, 0x00, 0x00 }, 0, 7); // time stamp
		// Big-endian UTF-16 gives two octets per character, matching the UCS-2 scheme set above.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The user data length is written as a single octet, so the body must stay under 256 bytes
		// (127 characters).
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}
}
