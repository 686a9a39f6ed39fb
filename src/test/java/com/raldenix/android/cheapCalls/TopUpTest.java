/*
 * Robolectric tests that drive TopUpActivity's choice dialogs by item position and take turns with
 * the app's background work through TestBackend.waitFor and settle. Position 0 is the in-app
 * catalogue, 1 is the web top-up and 2 is the prepaid code, as used by choose. Results are checked
 * against the stub backend's balance in cents, where 500 is shown as "5.00 EUR". The store's
 * billing stub reports which purchases are still owned. The purchase screen's result is handed to
 * onActivityResult by hand, with the request code the activity used.
 */
package com.raldenix.android.cheapCalls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.fragments.AccountFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import backendstub.BackendStub;
import billingstub.StoreBillingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three ways to top up from TopUpActivity (as the account page's top-up row starts it): prepaid code, in-app
 * purchase through the store's billing service (its stand-in: unpaid unless the test sets a purchase), web top-up.
 */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

	private BackendStub backend;
	private StoreBillingService store;

	@Before
	public void setUp() {
		// Resets the stub backend and the client before the billing stub is bound and the user is
		// created, so every test starts with a fresh verified user.
		backend = TestBackend.setUp();
		store = StoreBillingService.bind(TestBackend.app());
		TestBackend.registerVerifiedUser("tina", "pw", "+4917012345678");
	}

	@Test
	public void prepaidCodeTopsUpTheBalanceTheAccountPageShows() {
		TestContacts.install();
		// The id extra 4 is the same value VerificationTest expects the main screen to be started
		// with after skipping.
		ActivityController<CheapCalls> main = Robolectric.buildActivity(CheapCalls.class, new Intent().putExtra("id", 4)).setup();
		ListView account = accountList(main.get());
		// Row 5 is clicked below, so the wait also requires more than five rows; row 2 is the
		// credit row read by balanceRow.
		TestBackend.waitFor(() -> account.getAdapter().getCount() > 5 && balanceRow(account).equals("0.00 EUR >"));
		account.performItemClick(row(account, 5), 5, account.getAdapter().getItemId(5));
		Intent topUpIntent = shadowOf(main.get()).getNextStartedActivity();
		// The main screen is paused while the top-up screen runs; after resume the test expects
		// the account page to show the new balance.
		main.pause();

		// The card is worth 500 cents, which the result title shows as 5.00 EUR.
		enterPrepaidCode(open(topUpIntent), backend.addPrepaidCard(500));
		assertEquals("5.00 EUR credited. Your balance is 5.00 EUR.", latestTitle());
		assertEquals(latestTitle(), ShadowToast.getTextOfLatestToast());
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		main.resume();
		TestBackend.waitFor(() -> balanceRow(account).equals("5.00 EUR >"));
	}

	@Test
	public void wrongPrepaidCodeShowsTheServersMessage() {
		long before = backend.balanceCents("tina");
		enterPrepaidCode(open(), "999");

		assertEquals("The code 999 is not valid.", latestTitle());
		assertEquals(before, backend.balanceCents("tina"));
	}

	@Test
	public void unpaidInAppPurchaseEndsWithoutCredit() {
		long before = backend.balanceCents("tina");
		TopUpActivity topUp = openCatalogue(open());
		ShadowActivity.IntentSenderRequest request = buy(topUp, 0);

		Instrumentation.ActivityResult result = store.closePurchaseScreen();
		// Robolectric does not deliver the store screen's result, so it is passed to the activity
		// by hand with the request code the activity used.
		shadowOf(topUp).callOnActivityResult(request.requestCode, result.getResultCode(), result.getResultData());

		assertTrue(topUp.isFinishing());
		// Gives any background verification 200 ms to run, so that an unchanged balance means
		// nothing was credited.
		TestBackend.settle(200);
		assertEquals(before, backend.balanceCents("tina"));
	}

	@Test
	public void paidInAppPurchaseIsVerifiedByTheBackendAndConsumed() {
		long before = backend.balanceCents("tina");
		TopUpActivity topUp = openCatalogue(open());
		// Catalogue position 1 is credit_10; the backend signs the purchase, and verification adds
		// 1000 cents.
		store.setPurchase("credit_10", backend::signPurchase);
		ShadowActivity.IntentSenderRequest request = buy(topUp, 1);

		Instrumentation.ActivityResult result = store.closePurchaseScreen();
		shadowOf(topUp).callOnActivityResult(request.requestCode, result.getResultCode(), result.getResultData());

		TestBackend.waitFor(topUp::isFinishing);
		assertEquals(before + 1000, backend.balanceCents("tina"));
		// An empty owned list shows the purchase was consumed after the backend accepted it.
		assertTrue(ownedPurchases().isEmpty());
	}

	/** A paid purchase whose result never came back (the screen was closed) is found by its product id next time. */
	@Test
	public void ownedPurchaseIsVerifiedAndConsumedOnTheNextVisit() {
		long before = backend.balanceCents("tina");
		ActivityController<TopUpActivity> first = Robolectric.buildActivity(TopUpActivity.class).setup();
		store.setPurchase("credit_5", backend::signPurchase);
		// credit_5 is catalogue position 0, worth 500 cents.
		buy(openCatalogue(first.get()), 0);
		// The result of closing the purchase screen is thrown away, so the purchase stays owned
		// and unverified when the activity is destroyed.
		store.closePurchaseScreen();
		first.pause().stop().destroy();
		assertEquals(1, ownedPurchases().size());

		TopUpActivity second = open();
		// Same in-app path as openCatalogue; here the test expects the owned purchase to be found
		// and verified before the catalogue is used.
		choose(0);
		clickPositive();
		TestBackend.waitFor(() -> latest().isShowing() && String.valueOf(shadowOf(latest()).getMessage()).startsWith("Purchase completed"));
		assertEquals(before + 500, backend.balanceCents("tina"));
		assertTrue(ownedPurchases().isEmpty());
	}

	@Test
	public void webTopUpPageLoads() throws Exception {
		TopUpActivity topUp = open();
		choose(1);
		assertTrue(topUp.isFinishing());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ExternalTopUp.class.getName(), next.getComponent().getClassName());

		ExternalTopUp web = Robolectric.buildActivity(ExternalTopUp.class, next).setup().get();
		String url = shadowOf(web.webView).getLastLoadedUrl();
		// The app loads a page from the backend's base URL, so the real HTTP fetch below reaches
		// the stub backend.
		assertTrue(url, url.startsWith(backend.baseUrl() + "/mobile-access?"));
		String page;
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page, page.contains("<h1>Top up</h1>") && page.contains("Prepaid code"));
		// Robolectric's WebView loads nothing, so the page-finished callback is called by hand;
		// the test expects it to make the WebView visible.
		shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, url);
		assertEquals(View.VISIBLE, web.webView.getVisibility());
	}

	private static TopUpActivity open() {
		return open(new Intent(TestBackend.app(), TopUpActivity.class));
	}

	private static TopUpActivity open(Intent intent) {
		TopUpActivity topUp = Robolectric.buildActivity(TopUpActivity.class, intent).setup().get();
		// Waits for the choice list; a progress dialog shown earlier does not count, because
		// listShowing needs list items.
		TestBackend.waitFor(TopUpTest::listShowing);
		return topUp;
	}

	/** in-app, terms accepted: waits for the catalogue selection and checks that it lists the labels */
	private static TopUpActivity openCatalogue(TopUpActivity topUp) {
		choose(0);
		clickPositive();
		// The item count is checked too, because the terms dialog and the progress dialog in front
		// of the catalogue also pass listShowing or carry no items.
		TestBackend.waitFor(() -> listShowing() && shadowOf(latest()).getItems().length == 3);
		assertEquals("[5.00 EUR, 10.00 EUR, 20.00 EUR]", Arrays.toString(shadowOf(latest()).getItems()));
		return topUp;
	}

	/** picks a catalogue entry and waits for the store's purchase screen to be opened */
	private static ShadowActivity.IntentSenderRequest buy(TopUpActivity topUp, int position) {
		choose(position);
		// A non-null last IntentSender request means the activity has opened the store's purchase
		// screen for a result.
		TestBackend.waitFor(() -> shadowOf(topUp).getLastIntentSenderRequest() != null);
		return shadowOf(topUp).getLastIntentSenderRequest();
	}

	/** prepaid code, terms accepted, code entered and OK: waits for the result dialog */
	private static void enterPrepaidCode(TopUpActivity topUp, String code) {
		choose(2);
		clickPositive();
		// Waits for the dialog that holds a text field, which is the code entry dialog and not the
		// terms dialog before it.
		TestBackend.waitFor(() -> latest().isShowing() && find(latest().getWindow().getDecorView()) != null);
		AlertDialog codeDialog = latest();
		find(codeDialog.getWindow().getDecorView()).setText(code);
		codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Compares by identity with the code dialog and skips the progress dialog, so it returns
		// only once a new result dialog is showing.
		TestBackend.waitFor(() -> latest() != codeDialog && !(latest() instanceof android.app.ProgressDialog) && latest().isShowing());
	}

	static ListView accountList(CheapCalls main) {
		// A one-element holder because the lambda cannot assign a local; if several
		// AccountFragments have views, the last one listed wins.
		ListView[] list = new ListView[1];
		TestBackend.waitFor(() -> {
			for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
				if (fragment instanceof AccountFragment && fragment.getView() != null) {
					list[0] = ((AccountFragment) fragment).getListView();
				}
			}
			return list[0] != null;
		});
		return list[0];
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view from the adapter instead of reading the on-screen child, so it
		// works even when the list has not been laid out.
		return list.getAdapter().getView(position, null, list);
	}

	/** the value of the account page's credit row */
	private static String balanceRow(ListView list) {
		return ((TextView) row(list, 2).findViewById(R.id.account_row_value)).getText().toString();
	}

	private java.util.List<String> ownedPurchases() {
		// Asks the billing stub for the app's owned purchases and reads the purchase data list
		// from the returned bundle.
		return store.getPurchases(TestBackend.app().getPackageName()).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	}

	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** whether the latest dialog shows a list (a progress dialog shown before it has none) */
	private static boolean listShowing() {
		return latest() != null && latest().isShowing() && latest().getListView() != null
			&& shadowOf(latest()).getItems() != null;
	}

	private static String latestTitle() {
		return String.valueOf(shadowOf(latest()).getTitle());
	}

	private static void choose(int position) {
		shadowOf(latest()).clickOnItem(position);
		// The 40 ms settle lets the click's posted work run before the next dialog is read.
		TestBackend.settle(40);
	}

	private static void clickPositive() {
		// The dialog is captured before the click, because latest() may already return a new
		// dialog opened by the click.
		Dialog terms = latest();
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(() -> !terms.isShowing());
	}

	private static EditText find(View view) {
		// Depth-first search; the first EditText found in child order wins, and null means the
		// view holds none.
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
