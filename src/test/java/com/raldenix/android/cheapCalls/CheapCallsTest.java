/*
 * Opens the main screen CheapCalls in Robolectric through open, which builds the activity with a
 * given intent and drains the main looper, then checks its tabs, pages, drawer, dial pad and
 * dialogs. Several intents come from app helpers (CallUtils.startCallActivity,
 * Session.startCheapCallsActivity, Session.openMainScreen). They are taken as the application's
 * next started activity and passed to open, so each test covers both the intent a helper builds
 * and how the screen reacts to it. Test contacts are installed before each test.
 */
package com.raldenix.android.cheapCalls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

import com.raldenix.android.cheapCalls.backend.Poll;
import com.raldenix.android.cheapCalls.fragments.AccountFragment;
import com.raldenix.android.cheapCalls.fragments.CallLogFragment;
import com.raldenix.android.cheapCalls.fragments.ContactsFragment;
import com.raldenix.android.cheapCalls.fragments.DialerFragment;
import com.raldenix.android.cheapCalls.fragments.FavoritesFragment;
import com.raldenix.android.cheapCalls.fragments.NavigationDrawerFragment;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.CallUtils;
import com.raldenix.android.cheapCalls.support.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.raldenix.android.cheapCalls.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen (CheapCalls): its tabs, pages and drawer, the dial pad, what it does with the intents the app
 * opens it with (after a call, after login / verification), and the session check that sends a user without
 * token to Start.
 */
@RunWith(RobolectricTestRunner.class)
public class CheapCallsTest {

	private Context app;

	@Before
	public void setUp() {
		TestBackend.setUp();
		TestContacts.install();
		app = TestBackend.app();
	}

	@Test
	public void loggedInLaunchShowsTabsAndDrawerAndEachTabOpensItsPage() {
		TestBackend.registerVerifiedUser("mia", "pw", "+4917012345");
		CheapCalls calls = open(new Intent(Intent.ACTION_MAIN));

		DrawerLayout drawer = (DrawerLayout) calls.findViewById(R.id.main_drawer_layout);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		assertTrue(calls.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer) instanceof NavigationDrawerFragment);
		// the home button goes to the drawer's toggle and does not close the main screen
		assertTrue(shadowOf(calls).clickMenuItem(android.R.id.home));
		assertFalse(calls.isFinishing());

		ActionBar bar = calls.getSupportActionBar();
		assertEquals(5, bar.getTabCount());
		assertEquals(0, calls.pager.getCurrentItem());
		Class<?>[] pages = {DialerFragment.class, CallLogFragment.class, ContactsFragment.class, FavoritesFragment.class, AccountFragment.class};
		// Tabs are walked from last to first, so every selection moves the pager away from its
		// current page, which starts at 0, including the final move back to 0.
		for (int tab = pages.length - 1; tab >= 0; tab--) {
			bar.selectTab(bar.getTabAt(tab));
			// Lets the pager settle and resume the page before shownPage looks for it.
			ShadowLooper.idleMainLooper();
			assertEquals(tab, calls.pager.getCurrentItem());
			assertTrue(pages[tab].getSimpleName(), shownPage(calls) != null && pages[tab].isInstance(shownPage(calls)));
		}

		// swiping the pager selects the tab
		calls.pager.setCurrentItem(2);
		// Moving the pager directly selects the matching tab in the action bar.
		assertEquals(2, bar.getSelectedNavigationIndex());
	}

	@Test
	public void dialPadBuildsTheNumberAndStartsCall() {
		TestBackend.registerVerifiedUser("mia", "pw", "+4917012345");
		CheapCalls calls = open(new Intent(Intent.ACTION_MAIN));

		// The delete removes the last digit, so 00493012 becomes 0049301, and adding 3456 gives
		// 00493013456.
		press(calls, "00493012");
		calls.findViewById(R.id.dialer_delete).performClick();
		press(calls, "3456");
		calls.findViewById(R.id.dialer_call).performClick();

		// The number is passed to Call exactly as typed, without reformatting.
		Intent call = shadowOf(calls).getNextStartedActivity();
		assertEquals(Call.class.getName(), call.getComponent().getClassName());
		assertEquals("00493013456", call.getStringExtra("EXTRA_NUMBER_TO_CALL"));
	}

	@Test
	public void afterACallThePollIsAnsweredAtTheStandInAndShownOnce() {
		TestBackend.registerVerifiedUser("mia", "pw", "+4917012345");
		TestBackend.stub().addPoll("q1", "How was the line?", "Clear", "Noisy");
		// The same poll is stored in AppPrefs, as Call does after a call.
		Poll poll = new Poll();
		poll.setKey("q1");
		poll.setTitle("How was the line?");
		poll.addOption("Clear");
		poll.addOption("Noisy");
		AppPrefs.setCallPoll(app, poll);

		CallUtils.startCallActivity(app);
		Intent afterCall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The intent from startCallActivity opens the main screen on page 1, the call log.
		CheapCalls calls = open(afterCall);
		assertEquals(1, calls.pager.getCurrentItem());

		AlertDialog dialog = pollDialog();
		// clickOnItem(1) picks the second option, which the stub records as answer 2, so answers
		// are numbered from 1.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> Integer.valueOf(2).equals(TestBackend.stub().pollAnswer("mia", "q1")));
		waitFor(() -> "Thank you for your answer.".equals(ShadowToast.getTextOfLatestToast()));

		// reset clears the shadow's latest dialog, so a null below means the second open showed no
		// poll.
		ShadowAlertDialog.reset();
		open(afterCall);
		assertNull(pollDialog());
	}

	@Test
	public void afterLoginTheIdExtraSelectsThePageAndTheRegistrationMessageShowsOnce() {
		TestBackend.registerAndLogin("mia", "pw");
		AppPrefs.setShowPostRegMsg(app, true);
		AppPrefs.setPostRegMsg(app, "Welcome, mia!");

		// Id 4 selects the account page, and the post-registration message appears as a dialog.
		Session.startCheapCallsActivity(app, 4);
		CheapCalls calls = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(4, calls.pager.getCurrentItem());
		assertEquals("Welcome, mia!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ShadowAlertDialog.reset();
		// openMainScreen opens page 2, and the registration message is not shown a second time.
		Session.openMainScreen(app);
		calls = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(2, calls.pager.getCurrentItem());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void afterTheFirstCallTheCallLogAsksForTheFirstCallDialog() {
		TestBackend.registerVerifiedUser("mia", "pw", "+4917012345");
		// A static flag that CallLogFragment reads. It is cleared right after the screen opens so
		// later tests don't inherit it.
		CallLogFragment.showFirstCallDialog = true;
		CallUtils.startCallActivity(app);
		open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		CallLogFragment.showFirstCallDialog = false;

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.main_first_call_title), String.valueOf(shadowOf(dialog).getTitle()));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void withoutTokenTheLaunchEndsOnStartWhoseLoginButtonOpensLogin() {
		// No user is logged in, so the session check finishes CheapCalls and starts Start.
		ActivityController<CheapCalls> launch = Robolectric.buildActivity(CheapCalls.class, new Intent(Intent.ACTION_MAIN)).setup();
		assertTrue(launch.get().isFinishing());
		Intent next = shadowOf(launch.get()).getNextStartedActivity();
		assertEquals(Start.class.getName(), next.getComponent().getClassName());
		Start start = Robolectric.buildActivity(Start.class, next).setup().get();
		assertTrue(start.findViewById(R.id.start_register).isShown());
		start.findViewById(R.id.start_login).performClick();
		assertEquals(Login.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	private static CheapCalls open(Intent intent) {
		CheapCalls calls = Robolectric.buildActivity(CheapCalls.class, intent).setup().get();
		// Runs what the activity posted during creation, such as dialogs and page changes, before
		// the test looks at it.
		ShadowLooper.idleMainLooper();
		return calls;
	}

	/** the fragment of the page the pager shows */
	private static Fragment shownPage(CheapCalls calls) {
		for (Fragment fragment : calls.getSupportFragmentManager().getFragments()) {
			// A page counts as shown when its user-visible hint is set, it is resumed and it has a
			// view. The drawer fragment is excluded since it is not a page.
			if (fragment != null && fragment.getUserVisibleHint() && fragment.isResumed() && fragment.getView() != null
					&& !(fragment instanceof NavigationDrawerFragment)) {
				return fragment;
			}
		}
		return null;
	}

	/** presses the keys of the dial pad */
	private static void press(CheapCalls calls, String keys) {
		ViewGroup keypad = (ViewGroup) calls.findViewById(R.id.dialer_keypad);
		for (char key : keys.toCharArray()) {
			for (int i = 0; i < keypad.getChildCount(); i++) {
				Button button = (Button) keypad.getChildAt(i);
				// Each character clicks every key labelled with it. A character with no key is
				// skipped without failing.
				if (button.getText().toString().equals(String.valueOf(key))) {
					button.performClick();
				}
			}
		}
	}

	/** the latest dialog if it is the post-call poll */
	private static AlertDialog pollDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is matched by its title, so any other latest dialog counts as no poll.
		return dialog != null && "How was the line?".equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
	}
}
