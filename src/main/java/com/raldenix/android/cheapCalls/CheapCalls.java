/*
 * Builds the logged-in main screen and shows the one-off messages that other screens leave behind.
 * onCreate wires the pager to the action bar tabs and the drawer and picks the start page from the
 * intent. It then shows the call poll and the registration message when the intent asks for them.
 * Both messages are read from AppPrefs and cleared before showing, so each appears once. Finally
 * it fetches the account and enqueues InitService on every creation.
 */
package com.raldenix.android.cheapCalls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.raldenix.android.cheapCalls.backend.BackendResult;
import com.raldenix.android.cheapCalls.backend.Poll;
import com.raldenix.android.cheapCalls.background.InitService;
import com.raldenix.android.cheapCalls.fragments.NavigationDrawerCallbacks;
import com.raldenix.android.cheapCalls.fragments.NavigationDrawerFragment;
import com.raldenix.android.cheapCalls.framework.BaseActivity;
import com.raldenix.android.cheapCalls.layout.MainPagerAdapter;
import com.raldenix.android.cheapCalls.support.AppPrefs;

/**
 * main screen of a logged-in user: the five pages of the pager behind the action bar tabs, the
 * navigation drawer, and the dialogs shown after a call and after login / registration
 */
public class CheapCalls extends BaseActivity implements NavigationDrawerCallbacks {

	/**
	 * boolean extra, set when the screen opens at the end of login / registration
	 */
	public static final String afterAuthPhaseKey = "afterAuthPhase";

	/**
	 * the pages of MainPagerAdapter, switched by the action bar tabs
	 */
	ViewPager pager;

	/**
	 * sends the answer of the post-call poll
	 */
	PollTask pollTask;

	/**
	 * fragment type of the tabs; the pages themselves come from the pager
	 */
	public static class TabFragment extends Fragment {
	}

	/**
	 * shows the result of the poll answer
	 * @param result backend result of answerPoll
	 */
	void showToast(BackendResult result) {

		// Nothing is shown when the backend sends no message.
		if (!TextUtils.isEmpty(result.getMessage())) {
			Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * shows the poll stored with the last call once, as a single-choice dialog
	 */
	private void showCallPoll() {

		Poll poll = AppPrefs.getCallPoll(this);
		if (poll != null) {
			// Cleared before the dialog opens, so recreating the screen or a second after_call
			// intent does not show the same poll again.
			AppPrefs.clearCallPoll(this);
			// The dialog lists this array and both listeners receive the same array.
			CharSequence[] options = (CharSequence[]) poll.getOptions().toArray(new CharSequence[0]);
			new AlertDialog.Builder(this)
				.setTitle(poll.getTitle())
				.setSingleChoiceItems(options, -1, new PollOptionLogListener(this, options))
				.setPositiveButton(R.string.main_poll_send, new PollOptionConfirmListener(this, options, poll))
				.setNegativeButton(R.string.main_poll_cancel, new CancelDialogListener(this))
				.show();
		}
	}

	/**
	 * shows the message stored by the registration once
	 */
	private void showPostRegistrationMessage() {

		if (AppPrefs.isShowPostRegMsg(this)) {
			AppPrefs.setShowPostRegMsg(this, false);
			new AlertDialog.Builder(this)
				.setMessage(AppPrefs.getPostRegMsg(this))
				.setPositiveButton(R.string.main_dialog_ok, new CancelDialogListener(this))
				.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The session check has sent a user without token to the start screen.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.main_screen);

		// The adapter gets this activity as well as the fragment manager, and its count sets the
		// number of tabs below.
		MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
		pager = (ViewPager) findViewById(R.id.main_pager);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new MainPageChangeListener(this));

		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// One tab per pager page, in the same order and with the same title as the adapter's page
		// i.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			String title = pagerAdapter.getPageTitle(i).toString();
			bar.addTab(bar.newTab().setText(title).setTabListener(new TabListener(this, this, title, TabFragment.class)));
		}

		NavigationDrawerFragment drawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		drawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.main_drawer_layout));

		// "id" is the page to show: 1 (call log) after a call, 4 (account) after verification.
		Intent intent = getIntent();
		// Without the extra, the first page, 0, is shown.
		pager.setCurrentItem(intent.getIntExtra("id", 0));
		if (intent.getBooleanExtra("after_call", false)) {
			showCallPoll();
		}
		// Either flag leads to showPostRegistrationMessage, which still shows nothing unless
		// AppPrefs has the message pending.
		if (intent.getBooleanExtra(afterAuthPhaseKey, false) || intent.getBooleanExtra("isInRegistrationProcess", false)) {
			showPostRegistrationMessage();
		}

		// Runs on every creation, a rotation included, with the session from the base class.
		new AccountFetchTask(this).execute(getSession());
		InitService.enqueue(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		// Only id 0 is built here; all other ids go to the base class.
		switch (id) {

		// first call dialog, asked for by the call log
		case 0:
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.main_first_call_title)
				.setMessage(R.string.main_first_call_message)
				.setPositiveButton(R.string.main_dialog_ok, new CancelDialogListener(this))
				.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The drawer lists the five pages, then the screens the main screen reaches no other way.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {

		// For example, position 2 selects page 2 and position 6 opens UserMessages; any position
		// other than 5, 6 or 7 goes to the pager.
		switch (position) {
		case 5:
			startActivity(new Intent(this, Preferences.class));
			break;
		case 6:
			startActivity(new Intent(this, UserMessages.class));
			break;
		case 7:
			Info.launch(this);
			break;
		default:
			// The drawer reports item 0 while the layout is set, before the pager is there.
			if (pager != null) {
				pager.setCurrentItem(position);
			}
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home button opens the drawer (its toggle handles it) instead of closing the screen.
		if (item.getItemId() == android.R.id.home) {
			return false;
		}
		return super.onOptionsItemSelected(item);
	}
}
