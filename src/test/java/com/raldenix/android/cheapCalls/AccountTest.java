/*
 * Robolectric tests that drive the account page of CheapCalls and the screens it opens (Billing,
 * Packets, UserEditActivity, RecommendActivity, UserMessages, Info, News) against BackendStub.
 * Each test seeds the backend through its helper calls, builds the activity, and then polls with
 * TestBackend.waitFor until the asynchronous loads have filled the views. The private helpers at
 * the end render and click list rows and read the intents the shadows recorded. click drains older
 * intents first, so each assertion sees only the screen its own row started.
 */
package com.raldenix.android.cheapCalls;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.backend.User;
import com.raldenix.android.cheapCalls.background.NewsCheckService;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import backendstub.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account page of the main screen and the screens its rows open, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The action checkNews looks for among the broadcasts the news service sends.
	 */
	private static final String NEWS = "com.raldenix.android.cheapCalls.action.NEWS_AVAILABLE";

	private BackendStub backend;

	@Before
	public void setUp() {
		// Runs before each test, so every test starts from its own backend and contacts.
		backend = TestBackend.setUp();
		TestContacts.install();
	}

	@Test
	public void accountPageShowsUinfoAndEachRowOpensItsScreen() {
		// The seeded credit, pack and menu item are exactly what rows 2, 3 and 6 must show below.
		TestBackend.registerVerifiedUser("anna", "pw", "+4917012345");
		// Amounts are in cents: 500 shows as "5.00 EUR" in the credit row.
		backend.credit("anna", 500, "Prepaid card");
		backend.addPack("anna", "Europe 100", "TEL", 100, "2099-12-31");
		backend.addMenuItem("Offers", "[host]/offers?[param]", "");
		// setup() takes the main screen through create, start and resume, which starts the account
		// page's load.
		CheapCalls main = Robolectric.buildActivity(CheapCalls.class, new Intent().putExtra("id", 4)).setup().get();
		ListView list = TopUpTest.accountList(main);
		// header, user, credit, packs, verification (e-mail open), top-up, menu item, invite, rates, feedback,
		// then the referral header, view code, share code, info
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 14 && value(list, 2).equals("5.00 EUR >"));
		assertEquals("+4917012345 >", value(list, 1));
		// The TEL pack of 100 shows as minutes in the packs row.
		assertEquals("100 min  >", value(list, 3));
		assertEquals("Offers", key(list, 6));
		// Row 11, the view-code row, shows the referral id the backend made for the account.
		assertEquals(backend.account("anna").refId, value(list, 11));
		assertEquals(View.VISIBLE, main.findViewById(R.id.account_verified).getVisibility());

		// Each click returns the intent its row started, so its class name or extras identify the
		// target screen.
		assertEquals(UserEditActivity.class.getName(), click(list, 1).getComponent().getClassName());
		assertEquals(Billing.class.getName(), click(list, 2).getComponent().getClassName());
		assertEquals(Packets.class.getName(), click(list, 3).getComponent().getClassName());
		assertEquals(EmailVerification.class.getName(), click(list, 4).getComponent().getClassName());
		assertEquals(TopUpActivity.class.getName(), click(list, 5).getComponent().getClassName());
		// The menu item's URL reaches the started screen unexpanded, under redirect_url_dyn.
		assertEquals("[host]/offers?[param]", click(list, 6).getStringExtra("redirect_url_dyn"));
		assertEquals(RecommendActivity.class.getName(), click(list, 7).getComponent().getClassName());
		// Rates and feedback open the same page type and differ only in their redirect_url path.
		assertEquals("/rates", click(list, 8).getStringExtra("redirect_url"));
		assertEquals("/feedback", click(list, 9).getStringExtra("redirect_url"));
		// The view-code row opens RecommendActivity, like the invite row.
		assertEquals(RecommendActivity.class.getName(), click(list, 11).getComponent().getClassName());

		// The share-code row starts nothing directly; it opens a language dialog instead.
		assertNull(click(list, 12));
		// Item 2 chooses the French text, as the expected string below shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The share goes through a chooser, so the ACTION_SEND intent sits in its EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(main.getString(R.string.uinfo_share_code_text_fr, backend.account("anna").refId),
			share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void accountPageOpensForAUserStoredWithoutPackValues() {
		TestBackend.registerVerifiedUser("anna", "pw", "+4917012345");
		// uinfo's pack lines are optional; a user stored without them keeps "null" there
		User user = AppPrefs.getUser(TestBackend.app());
		user.setPackTel(null);
		user.setPackSms(null);
		user.setPackUnits(null);
		// Stored back so the page reads the null pack values from preferences.
		AppPrefs.setUser(TestBackend.app(), user);
		CheapCalls main = Robolectric.buildActivity(CheapCalls.class, new Intent().putExtra("id", 4)).setup().get();
		ListView list = TopUpTest.accountList(main);
		// A few rows are enough: the point is that the page builds at all with the pack values
		// missing.
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// Row 2 still carries the credits label.
		assertEquals(main.getString(R.string.uinfo_account_credits), key(list, 2));
	}

	@Test
	public void packsScreenRestoredAfterItsProcessEndedOpens() {
		TestBackend.registerVerifiedUser("anna", "pw", "+4917012345");
		Bundle state = new Bundle();
		Packets restored;
		// the backend is held up, so the progress dialog is still shown when the state is saved
		synchronized (backend) {
			// The first instance goes through pause, stop, save and destroy, as when its process
			// ends; the second is built from the saved bundle while the lock is still held.
			Robolectric.buildActivity(Packets.class).setup().pause().stop().saveInstanceState(state).destroy();
			restored = Robolectric.buildActivity(Packets.class).setup(state).get();
		}
		ListView packs = (ListView) restored.findViewById(R.id.minutes_pack_list);
		// the packs are listed and neither progress dialog is left
		TestBackend.waitFor(() -> packs.getAdapter() != null
			&& restored.getSupportFragmentManager().getFragments().stream().allMatch(dialog -> dialog == null));
	}

	@Test
	public void expiredSessionOnTheAccountPageLogsOut() {
		TestBackend.registerVerifiedUser("anna", "pw", "+4917012345");
		// After this, the page's next backend request must lead to a logout.
		backend.expireSessions("anna");
		CheapCalls main = Robolectric.buildActivity(CheapCalls.class, new Intent().putExtra("id", 4)).setup().get();
		TopUpTest.accountList(main);
		// Waits for the session token to be cleared, then expects the stored user gone and Start
		// as the last screen started.
		TestBackend.waitFor(() -> Session.isTokenEmpty(TestBackend.app()));
		assertNull(AppPrefs.getUser(TestBackend.app()));
		assertEquals(Start.class.getName(), lastStarted(main).getComponent().getClassName());
	}

	@Test
	public void billsAndPacksAreListed() {
		TestBackend.registerVerifiedUser("anna", "pw", "+4917012345");
		// Cents again: 1000 shows as "+10.00 EUR", and -59 is a call cost listed as a second line.
		backend.credit("anna", 1000, "Prepaid card");
		backend.credit("anna", -59, "Call to +4930123456");
		backend.addPack("anna", "Europe 100", "TEL", 100, "2099-12-31");

		Billing billing = Robolectric.buildActivity(Billing.class).setup().get();
		ListView bills = (ListView) billing.findViewById(R.id.billing_list);
		TestBackend.waitFor(() -> bills.getAdapter() != null);
		// One line per credit entry, two in all.
		assertEquals(2, bills.getAdapter().getCount());
		TextView topUp = bills.getAdapter().getView(0, null, bills).findViewById(R.id.bill_amount);
		TextView call = bills.getAdapter().getView(1, null, bills).findViewById(R.id.bill_amount);
		assertEquals("+10.00 EUR", topUp.getText().toString());
		// a credit of 10.00 is no zero line
		assertEquals(Color.rgb(25, 150, 25), topUp.getCurrentTextColor());
		// The negative call amount is drawn red.
		assertEquals(Color.RED, call.getCurrentTextColor());

		Packets packets = Robolectric.buildActivity(Packets.class).setup().get();
		ListView packs = (ListView) packets.findViewById(R.id.minutes_pack_list);
		TestBackend.waitFor(() -> packs.getAdapter() != null);
		assertEquals(1, packs.getAdapter().getCount());
		View pack = packs.getAdapter().getView(0, null, packs);
		assertEquals("Europe 100", ((TextView) pack.findViewById(R.id.pack_name)).getText().toString());
		// minutes_left shows the pack's 100 units as given.
		assertEquals("100", ((TextView) pack.findViewById(R.id.minutes_left)).getText().toString());
	}

	@Test
	public void userEditOpensTheChangeScreensAndTogglesTheNewsletter() {
		TestBackend.registerVerifiedUser("anna", "pw", "+4917012345");
		// A verified e-mail stored with the user enables the newsletter button, unlike in
		// newsletterNeedsVerifiedEmail.
		backend.setEmail("anna", "anna@example.org", true);
		TestBackend.storeUser();
		UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();

		edit.findViewById(R.id.phone_change_button).performClick();
		Intent numberChange = shadowOf(edit).getNextStartedActivity();
		assertEquals(NumberVerification.class.getName(), numberChange.getComponent().getClassName());
		// Both change screens are the verification screens, opened with a change flag set to true.
		assertTrue(numberChange.getBooleanExtra("changeNumber", false));
		edit.findViewById(R.id.email_change_button).performClick();
		Intent emailChange = shadowOf(edit).getNextStartedActivity();
		assertEquals(EmailVerification.class.getName(), emailChange.getComponent().getClassName());
		assertTrue(emailChange.getBooleanExtra("changeEmail", false));

		Button newsletter = (Button) edit.findViewById(R.id.email_newsletter_button);
		TextView bonus = (TextView) edit.findViewById(R.id.newsletter_bonus_text);
		// The bonus text shows before registering and is cleared once the user is registered.
		assertEquals("1.00 EUR", bonus.getText().toString());
		newsletter.performClick();
		// The button stays disabled while the request runs and is re-enabled when it ends, which
		// is what waitFor watches.
		assertFalse(newsletter.isEnabled());
		TestBackend.waitFor(newsletter::isEnabled);
		assertTrue(backend.account("anna").newsletter);
		assertEquals(edit.getString(R.string.user_edit_newsletter_button_unregister), newsletter.getText().toString());
		assertEquals("", bonus.getText().toString());

		// A second click unregisters and restores the register label.
		newsletter.performClick();
		TestBackend.waitFor(newsletter::isEnabled);
		assertFalse(backend.account("anna").newsletter);
		assertEquals(edit.getString(R.string.user_edit_newsletter_button_register), newsletter.getText().toString());
	}

	@Test
	public void newsletterNeedsVerifiedEmail() {
		TestBackend.registerVerifiedUser("anna", "pw", "+4917012345");
		UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
		// Without a verified e-mail the button starts disabled, so no wait is needed.
		assertFalse(edit.findViewById(R.id.email_newsletter_button).isEnabled());
	}

	@Test
	public void newsIsShownUntilItIsRead() {
		backend.addNews("Calls to France are cheaper now.");

		// checkNews runs the service once and turns its broadcast into an intent for News.
		Intent found = checkNews();
		assertNotNull(found);
		ActivityController<News> shown = Robolectric.buildActivity(News.class, found).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Calls to France are cheaper now.", shadowOf(dialog).getMessage().toString());
		// Cancelling finishes News but must not store the news id as read.
		dialog.cancel();
		// Idling the main looper runs the callbacks the dialog posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown.get().isFinishing());
		shown.pause().stop().destroy();

		// cancelled, not read: the next check finds it again
		found = checkNews();
		assertNotNull(found);
		shown = Robolectric.buildActivity(News.class, found).setup();
		// The positive button marks the news read, storing its news_id as the last read id.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown.get().isFinishing());
		shown.pause().stop().destroy();
		assertEquals(found.getStringExtra("news_id"), AppPrefs.getLastReadNewsId(TestBackend.app()));

		// Once the news is read, the service sends no broadcast and checkNews returns null.
		assertNull(checkNews());
	}

	@Test
	public void recommendationSharesTheCodeInTheChosenLanguage() {
		TestBackend.registerVerifiedUser("anna", "pw", "+4917012345");
		String refId = backend.account("anna").refId;
		RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		TextView code = (TextView) recommend.findViewById(R.id.referral_code);
		// The code view fills asynchronously with the account's referral id.
		TestBackend.waitFor(() -> refId.equals(code.getText().toString()));

		recommend.findViewById(R.id.recommend_button_email).performClick();
		// the languages are listed as the array has them: English, Deutsch, ...
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent share = shadowOf(recommend).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Item 1 gives the German mail text.
		assertEquals(recommend.getString(R.string.uinfo_referral_mail_message_de, refId), share.getStringExtra(Intent.EXTRA_TEXT));

		recommend.findViewById(R.id.recommend_button_email).performClick();
		// Item 2 gives the French share text, the same text the account page's share row uses.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		share = shadowOf(recommend).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(recommend.getString(R.string.uinfo_share_code_text_fr, refId), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void userMessagesAreListed() {
		TestBackend.registerVerifiedUser("anna", "pw", "+4917012345");
		// The Java literal holds a backslash followed by n; the list must show it as a real line
		// break.
		backend.addUserMessage("anna", "+4930111222", "Your bonus is here.\\nEnjoy!");
		TestBackend.storeUser();
		UserMessages messages = Robolectric.buildActivity(UserMessages.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.messages_list);
		TestBackend.waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		TextView text = list.getAdapter().getView(0, null, list).findViewById(R.id.message_text);
		assertEquals("Your bonus is here.\nEnjoy!", text.getText().toString());
	}

	@Test
	public void infoLoadsTheBackendPageWithItsRedirect() {
		String token = TestBackend.registerVerifiedUser("anna", "pw", "+4917012345");
		Intent intent = new Intent(TestBackend.app(), Info.class).putExtra("redirect_url", "/rates");
		Info info = Robolectric.buildActivity(Info.class, intent).setup().get();
		// Info keeps its WebView in the browser field, and the shadow records the last URL it
		// loaded.
		String url = shadowOf(info.browser).getLastLoadedUrl();
		assertTrue(url, url.startsWith(backend.baseUrl() + "/mobile-access?pf=android&"));
		// The token returned by registration goes in as auth, and the redirect path is
		// URL-encoded, "/" becoming "%2F".
		assertTrue(url, url.contains("&auth=" + token + "&redirectUrl=%2Frates"));

		// the backend's basic credentials answer its own host only
		String[] answer = new String[1];
		// Records which of its two calls the WebViewClient made.
		HttpAuthHandler handler = new HttpAuthHandler() {
			@Override
			public void proceed(String username, String password) {
				answer[0] = "proceed";
			}

			@Override
			public void cancel() {
				answer[0] = "cancel";
			}
		};
		WebViewClient client = shadowOf(info.browser).getWebViewClient();
		client.onReceivedHttpAuthRequest(info.browser, handler, "elsewhere.example.org", "cheapCalls");
		assertEquals("cancel", answer[0]);
		client.onReceivedHttpAuthRequest(info.browser, handler, AppPrefs.getBackend(info).getHost(), "cheapCalls");
		assertEquals("proceed", answer[0]);

		// The options menu also opens the license screen.
		shadowOf(info).clickMenuItem(R.id.open_source_license);
		assertEquals(Licensing.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	// ------------------------------------------------------------------------------------------

	private static View row(ListView list, int position) {
		// Builds a fresh view on each call, with no recycled view.
		return list.getAdapter().getView(position, null, list);
	}

	private static String key(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.account_row_key)).getText().toString();
	}

	private static String value(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.account_row_value)).getText().toString();
	}

	/** clicks the row and returns the screen it started, or null */
	private static Intent click(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		CheapCalls main = (CheapCalls) list.getContext();
		// getNextStartedActivity removes the intent it returns, so this empty loop drains the
		// queue.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drop what was started before
		}
		// Goes through the list's item-click listener with the row's view, position and adapter
		// id, as a tap would.
		list.performItemClick(row(list, position), position, adapter.getItemId(position));
		return shadowOf(main).getNextStartedActivity();
	}

	private static Intent lastStarted(CheapCalls main) {
		// Drains the queue and keeps only the last intent, for when one action starts several
		// screens.
		Intent last = null;
		for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
			last = next;
		}
		return last;
	}

	/** runs the app's news check once and returns the NEWS_AVAILABLE broadcast it sent, or null */
	private static Intent checkNews() {
		// Broadcasts sent before this check are skipped by index, so news from an earlier check is
		// not found again.
		List<Intent> before = shadowOf(TestBackend.app()).getBroadcastIntents();
		int count = before.size();
		// create followed by startCommand with flags 0 and start id 1 runs the service's work
		// once.
		NewsCheckService service = Robolectric.buildService(NewsCheckService.class, new Intent()).create().startCommand(0, 1).get();
		// the service stops itself when its work is done
		TestBackend.waitFor(() -> shadowOf(service).isStoppedBySelf());
		List<Intent> after = shadowOf(TestBackend.app()).getBroadcastIntents();
		for (int i = count; i < after.size(); i++) {
			if (NEWS.equals(after.get(i).getAction())) {
				// The broadcast's extras, news_id among them, are copied onto an intent for News,
				// as the tests use it.
				return new Intent(TestBackend.app(), News.class).putExtras(after.get(i));
			}
		}
		return null;
	}
}
