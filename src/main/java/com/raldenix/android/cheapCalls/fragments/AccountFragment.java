/*
 * Shows the account screen as a sectioned list: an account header with the main action rows, then
 * a referral header with three referral rows, plus either a verify button or a verified label. The
 * rows are rebuilt from the user and the dynamic menu cached in AppPrefs. onStart builds the rows
 * and re-attaches a load task retained across a configuration change, and onResume starts a task
 * only when none is pending. onAccountResult receives the task's result: it saves the new user and
 * menu to AppPrefs and rebuilds the rows, or logs out if the backend no longer accepts the
 * session. Clicks dispatch on each row's integer type code, and codes from 100 up map to dynamic
 * menu entries in their stored order.
 */
package com.raldenix.android.cheapCalls.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.raldenix.android.cheapCalls.Billing;
import com.raldenix.android.cheapCalls.EmailVerification;
import com.raldenix.android.cheapCalls.Info;
import com.raldenix.android.cheapCalls.NumberVerification;
import com.raldenix.android.cheapCalls.Packets;
import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.RecommendActivity;
import com.raldenix.android.cheapCalls.TopUpActivity;
import com.raldenix.android.cheapCalls.UserEditActivity;
import com.raldenix.android.cheapCalls.backend.AccountMenuItem;
import com.raldenix.android.cheapCalls.backend.BackendResultUserInfo;
import com.raldenix.android.cheapCalls.backend.User;
import com.raldenix.android.cheapCalls.background.NewMessageService;
import com.raldenix.android.cheapCalls.framework.BaseListFragment;
import com.raldenix.android.cheapCalls.framework.SessionCallback;
import com.raldenix.android.cheapCalls.support.AnalyticsTracker;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.Session;

import java.util.ArrayList;

/** A fragment listing the actions available for the user's account. */
public class AccountFragment extends BaseListFragment implements SessionCallback {

	/**
	 * Current user-info task. restoreLoadTask may set it to one the activity retained across a
	 * configuration change, and loadAccountInfo replaces it once it has finished.
	 */
	AccountLoadTask loadTask;
	private LayoutInflater inflater;

	/**
	 * Found once in setupList and cached there. Its text and visibility are recomputed on every
	 * setupList call from the stored user's verification state.
	 */
	private TextView verifyButton;

	private TextView verifiedLabel;

	/**
	 * AccountItem objects for the main section, in display order. buildRows refills the list in
	 * place, and onListItemClick reads an item from it by the clicked id.
	 */
	private ArrayList rows;

    /**
     * The three referral items. buildRows also refills this list, and it is shown as the second
     * section under its own header.
     */
    private ArrayList referralRows;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_account, container, false);
		return v;
	}

    @Override
    public void onStart() {
        super.onStart();
        // Building the rows here, before onResume calls setupList, keeps setupList from reading a
        // null list. Re-attaching a still-running task here also lets loadAccountInfo see it and
        // not start a second one.
        if (isResumed() || isAdded()) {
        	refreshRows();
        	restoreLoadTask();
		}
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadAccountInfo runs on every resume but starts network work only when no task is
        // pending. setupList then redraws from whatever AppPrefs holds now.
        loadAccountInfo();
        setupList();
    }

    private void refreshRows() {
        buildRows();
        setupList();
    }

    /** Starts user info loading task if needed. */
	private void loadAccountInfo() {
		// A null or finished task is replaced with a fresh one. A task that is still loading, such
		// as one re-attached by restoreLoadTask, is kept.
		if (loadTask == null || loadTask.isFinished()) {
			loadTask = new AccountLoadTask(this);
		}
		// Only a task that is neither loading nor finished is executed. Example: if the screen
		// rotates mid-load, the running task is re-attached and is not executed twice.
		if (!(loadTask.isLoading() || loadTask.isFinished())) {
			loadTask.execute(new String[] { Session.getToken(getActivity()) });
		}
	}
	
	@Override
	public void onListItemClick(ListView lv, View v, final int position, long id) {
		super.onListItemClick(lv, v, position, id);
        // The account header sits at position 0, so positions 1 to rows.size() belong to the main
        // section, whose item is fetched from rows by id. Later positions are handled as referral
        // rows.
        if (position<=rows.size()) {

            AccountItem item = (AccountItem) rows.get((int) id);
            switch (item.getType()) {
                case 0: // user
                    User user = AppPrefs.getUser(getActivity());
                    // Editing opens only for a stored user whose can-edit flag is set, the same
                    // flag buildRows gives the user row.
                    if (user != null && user.isCanEditUser()) {
                        UserEditActivity.start(getActivity());
                    }
                    break;
                case 2: // top up
                    TopUpActivity.start(getActivity());
                    break;
                case 3: // rates
                    AnalyticsTracker.trackOtherInAppEvent(getActivity(), "show_rates", 0);
                    Info.launchWithRedirect(getActivity(), "/rates");
                    break;
                case 4: // feedback
                     Info.launchWithRedirect(getActivity(), "/feedback");
                     break;
                case 6: // verification
                    startVerification();
                    break;
                case 1: // credits
                    Billing.launch(getActivity());
                    break;
                case 8: // packets
                	Packets.launch(getActivity());
                	break;

                case 9: // referrals
                    RecommendActivity.launch(getActivity());
                	break;

                case 7: // register GCM
                    // Redirects the activity's own intent to NewMessageService with the
                    // token-registration extra. WakefulIntentService keeps the device awake until
                    // that work is handled.
                    Intent intent = getActivity().getIntent();
                    intent.setClass(getActivity(), NewMessageService.class);
                    intent.putExtra("extra_handle_gcm", "extra_handle_reg_new_token");
                    WakefulIntentService.sendWakefulWork(getActivity(), intent);
                	break;
                default:
            		// handle dynamically provided menu items
            		int idx = item.getType()-100;
            		final ArrayList<AccountMenuItem> cmi = AppPrefs.getAccountMenu(getActivity());
            		if (idx < cmi.size()) {
	            		AccountMenuItem mi = cmi.get(idx);
	            		Info.launchWithDynamicRedirect(getActivity(), mi.getUrl());
            		}
                	break;
            }
        } else {
            // Referral code 0 opens the code view and code 1 asks for a share language. Code 2 has
            // no case here, and buildRows adds it with its flag set to false.
            AccountItem item = (AccountItem) referralRows.get((int) id);
            switch (item.getType()) {
                case 1: // share code
                    AnalyticsTracker.trackOtherInAppEvent(getActivity(), "share_code", 0);
                    showShareLanguageDialog();
                    break;
                case 0: // view code
                    RecommendActivity.launch(getActivity());
                    break;
            }
        }
	}

	final void startVerification() {
		final User u = AppPrefs.getUser(getActivity());
        // A verified number leads on to email verification. With no stored user, or an unverified
        // number, number verification comes first.
        if (u != null && u.isNumberVerified()) {
            EmailVerification.startEmailVerification(getActivity());
        } else {
            NumberVerification.launch(getActivity());
        }
    }

    private void showShareLanguageDialog() {
        String[] languages = getResources().getStringArray(R.array.share_languages);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.uinfo_account_share_choose_lang_title));
        builder.setItems(languages, new ShareCodeDialogListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

	private void restoreLoadTask() {
		// Only an unfinished AccountLoadTask retained by the activity is reused and attached to
		// this fragment. A finished task or any other retained object is ignored.
		Object retained = getActivity()
				.getLastNonConfigurationInstance();
		if (retained instanceof AccountLoadTask) {
			if (!((AccountLoadTask) retained).isFinished()) {
                // re-attach still running task
				loadTask = (AccountLoadTask) retained;
				loadTask.attachFragment(this);
			}
		}
	}

	private void setupList() {
		final User user = AppPrefs.getUser(getActivity());

        if (verifyButton == null) {
		    verifyButton = (TextView) getView().findViewById(R.id.account_start_verification);
            verifyButton.setOnClickListener(new AccountClickListener(this));
        }

        if (verifiedLabel == null) {
		    verifiedLabel = (TextView) getView().findViewById(R.id.account_verified);
        }

		// The button text changes only while some verification is missing. With exactly one
		// verified it names the missing one, email or number; with neither verified it uses the
		// general text.
		if (user != null && !user.isFullyVerified()) {
			if (user.isExactlyOneVerified()) {
                if (!user.isEmailVerified()) {
                    verifyButton.setText(getString(R.string.uinfo_verification_unverified_email));
                } else {
                    verifyButton.setText(getString(R.string.uinfo_verification_unverified_number));
                }
			} else {
				verifyButton.setText(getString(R.string.uinfo_verification_unverified));
			}
		}

		// Visibility depends only on the number: a verified number shows the label and hides the
		// button, even if the email is still unverified.
		if (user != null && user.isNumberVerified()) {
			verifiedLabel.setVisibility(View.VISIBLE);
			verifyButton.setVisibility(View.GONE);
		} else {
			verifiedLabel.setVisibility(View.GONE);
			verifyButton.setVisibility(View.VISIBLE);
		}
		
		// This must be set before createHeaderRow, which inflates through this field.
		inflater = LayoutInflater.from(getActivity());
		
		ListView listView = getListView();
		listView.setDivider(null);
		listView.setDividerHeight(0);
		// A new merged adapter is built on every call, in this order: account header, main rows,
		// referral header, referral rows. The position split in onListItemClick relies on this
		// order.
		com.commonsware.cwac.merge.MergeAdapter sectionedAdapter = new com.commonsware.cwac.merge.MergeAdapter();
		
		View rowHeader = createHeaderRow(getString(R.string.uinfo_account_header));
		sectionedAdapter.addView(rowHeader);

		AccountAdapter accountAdapter = new AccountAdapter(this, getActivity(), rows,
				0);
		sectionedAdapter.addAdapter(accountAdapter);

		// The referral section follows the main rows, in simple-row mode.
		sectionedAdapter.addView(createHeaderRow(getString(R.string.uinfo_referral_header)));
		sectionedAdapter.addAdapter(new AccountAdapter(this, getActivity(), referralRows, 1));
		
		setListAdapter(sectionedAdapter);

	}

	/** true when the value is a whole number above 0 */
	private static boolean isPositive(String value) {
		// Examples: "3" gives true; "0" and "-2" give false; "abc" is caught as a
		// NumberFormatException and null fails the null check, so both give false.
		try {
			return value != null && Integer.parseInt(value) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** creates the content from all menu items */
	private void buildRows() {
        // The lists are cleared rather than replaced, so an adapter built on them earlier still
        // holds the same list objects.
        if (rows != null) {
            rows.clear();
        } else {
            rows = new ArrayList();
        }

        if (referralRows != null) {
            referralRows.clear();
        } else {
            referralRows = new ArrayList();
        }

        User user = AppPrefs.getUser(getActivity());
        // With no stored user, the user row's flag is false.
        boolean isUserCanEdit = user==null ? false : user.isCanEditUser();
        rows.add(new AccountItem(this, 0, getString(R.string.uinfo_account_user), isUserCanEdit));
        rows.add(new AccountItem(this, 1, getString(R.string.uinfo_account_credits), true));

        // Adds Packets when country code, last login or locale parses to a positive integer.
        // Country code "49" adds it, while "0" with the others null or non-numeric does not.
        if (user != null && ( isPositive(user.getPackTel()) || isPositive(user.getPackSms()) || isPositive(user.getPackUnits()) ) ) rows.add(new AccountItem(this, 8, getString(R.string.uinfo_account_packets), true));

        // if no verification yet, add option
        if (user != null && !user.isFullyVerified()) {
			rows.add(new AccountItem(this, 6, getString(R.string.uinfo_start_verification), true));
		}

        if (user != null && user.isNumberVerified())
            rows.add(new AccountItem(this, 2, getString(R.string.uinfo_account_topUp), true));

        // Dynamic items take codes from 100 upward in stored order, and onListItemClick subtracts
        // 100 to recover the index.
        int type = 100;
		// add custom menu items
		final ArrayList<AccountMenuItem> cmi = AppPrefs.getAccountMenu(getActivity());
		if (cmi==null || cmi.size()==0) {

		} else {
			for(AccountMenuItem mi : cmi) {
				rows.add(new AccountItem(this, type++, mi.getTitle(), true));
			}
		}

        // Referral
        rows.add(new AccountItem(this, 9, getString(R.string.uinfo_referral_invite), true));

		// Example: a user with a verified number, an unverified email, a positive SMS pack and two
		// custom menu entries gets the rows user, credits, packets, verification, top up, 100,
		// 101, referrals, rates, feedback.
		rows.add(new AccountItem(this, 3, getString(R.string.uinfo_account_rates), true));
		rows.add(new AccountItem(this, 4, getString(R.string.uinfo_account_feedback), true));

        // These three referral rows are added on every rebuild, whatever the user's state; the
        // info row is flagged false.
        referralRows.add(new AccountItem(this, 0, getString(R.string.uinfo_referral_code), true));
        referralRows.add(new AccountItem(this, 1, getString(R.string.uinfo_referral_invite), true));
        referralRows.add(new AccountItem(this, 2, getString(R.string.uinfo_referral_info), false));
	}

	private View createHeaderRow(String headerContent) {
		View v = inflater.inflate(R.layout.account_header_row, null);
		TextView header = (TextView) v.findViewById(R.id.account_row_header_content);
		header.setText(headerContent);
		return v;
	}
	
	void onAccountResult(BackendResultUserInfo res) {
		// A null activity means the fragment is detached, so the result is dropped.
		Activity caller = getActivity();
		if (caller != null) {
			if (res.isSuccess()) {
				Context ctx = caller.getApplicationContext();
				if (ctx != null) {
					// The user and the dynamic menu are stored together, so the next buildRows
					// reads both from the same response.
					AppPrefs.setUser(ctx, res.getUser());
					AppPrefs.setAccountMenu(ctx, res.getAccountMenuItems());
				}
			} else {
				// An authenticated failure only shows the backend message. An unauthenticated one
				// logs out and returns before any refresh.
				if (res.isAuthenticated()) {
					Toast.makeText(getActivity(), res.getMessage(), Toast.LENGTH_LONG).show();
				} else {
					Session.logoutWithRedirect(getActivity());
					return;
				}
			}
			// Rows are rebuilt from whatever is stored, also after an error toast, as long as the
			// fragment is still attached.
			if (isResumed() || isAdded()) {
				refreshRows();
			}
		}
	}

    void shareCode(String language, String message) {
        User user = AppPrefs.getUser(getActivity());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT,language);
        // message is a format string whose first placeholder receives the user's referral id; for
        // example, 'Code: %s' becomes 'Code: ' followed by the id. The language string goes into
        // the subject.
        intent.putExtra(Intent.EXTRA_TEXT, String.format(message, user.getRefId()));
        startActivity(Intent.createChooser(intent, getString(R.string.uinfo_shared_code)));

    }


    /**
     * These SessionCallback page hooks do nothing on this screen.
     */
    @Override
    public void onPageHidden() {
    }

    @Override
    public void onPageShown() {
    }
}
