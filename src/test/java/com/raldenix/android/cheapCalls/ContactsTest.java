/*
 * Drives the main screen's contacts, favourites and call log pages, the contact detail, the
 * contact search and the shortcut picker under Robolectric, checking list rows and the intents
 * each tap starts. Each test first seeds contacts through TestContacts and, where needed,
 * favourites and call log rows through CheapCallsDatabase, and only then opens a screen, so the
 * pages find that data when they are built. openMainScreen keeps its controller in main, so a test
 * can pause and stop the main screen while another activity runs and resume it afterwards; that
 * resume is how changes made elsewhere reach the pages. The helpers page, rowText and contextItem
 * find a page fragment, read a row's text by view id and pass a context-menu choice through the
 * activity.
 */
package com.raldenix.android.cheapCalls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.fragments.CallLogFragment;
import com.raldenix.android.cheapCalls.fragments.ContactsFragment;
import com.raldenix.android.cheapCalls.fragments.FavoritesFragment;
import com.raldenix.android.cheapCalls.support.CheapCallsDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import static com.raldenix.android.cheapCalls.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contacts, favourites and call log pages of the main screen, the contact detail, the contact search and the
 * call shortcut picker, with the phone's contacts in the provider stand-in (TestContacts). The home region is "US".
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Installed fresh in setUp; the string addContact returns is what the tests expect back as the
	 * contact's lookup-key extra.
	 */
	private TestContacts contacts;
	/**
	 * Set by openMainScreen; tests that open a second activity pause and stop it first and restart
	 * it afterwards, as a real screen switch would.
	 */
	private ActivityController<CheapCalls> main;

	@Before
	public void setUp() {
		// Runs before any activity exists: the backend and a verified user come first, then the
		// home region, then the contacts every test adds to.
		TestBackend.setUp();
		TestBackend.registerVerifiedUser("carla", "pw", "+4917012345");
		Context app = TestBackend.app();
		// With "US" as home region a +1 number counts as domestic, which decides what the filtered
		// view of the contacts page keeps.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
			.putString(app.getString(R.string.prefs_custom_country_key), "US").commit();
		contacts = TestContacts.install();
	}

	@Test
	public void contactsPageListsContactsWithPhotoAndFiltersThoseAbroad() throws IOException {
		String anna = contacts.addContact("Anna Berg", "+4930123456");
		contacts.addContact("Bob Stone", "+12125550100");
		// Cleo has no number, so the count of 2 below shows that contacts without a number are not
		// listed.
		contacts.addContact("Cleo Dahl");
		// A 5×5 PNG, so a bitmap of width 5 on the badge can only have come from this photo.
		contacts.setPhoto(anna, png(5));
		ContactsFragment page = page(openMainScreen(2), ContactsFragment.class);
		ListView list = page.getListView();

		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Anna Berg", rowText(list, 0, R.id.name));
		assertEquals("Bob Stone", rowText(list, 1, R.id.name));
		ImageView badge = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.badge);
		// Polled, since the badge may only get its picture after getView has returned.
		waitFor(() -> badge.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) badge.getDrawable()).getBitmap().getWidth() == 5);

		// Filtered view: Bob's +1 number is domestic under "US", so only Anna with her +49 number
		// stays; the count may change later, hence waitFor.
		page.getView().findViewById(R.id.contacts_filtered).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Anna Berg", rowText(list, 0, R.id.name));
		page.getView().findViewById(R.id.contacts_all).performClick();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void contactDetailListsNumbersCallsAndItsStarKeepsAFavourite() {
		String anna = contacts.addContact("Anna Berg", "+4930123456", "+491701234567");
		CheapCalls calls = openMainScreen(2);
		ListView list = page(calls, ContactsFragment.class).getListView();
		// Tapping row 0 should start the Contact activity with the key under "CONTACT_LOOKUPKEY";
		// the call intent below uses the different extra name "CONTACT_LOOKUP_KEY", and both are
		// asserted as they stand.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(calls).getNextStartedActivity();
		assertEquals(anna, open.getStringExtra("CONTACT_LOOKUPKEY"));

		// The main screen is stopped while the detail runs and restarted later, so its pages
		// reload what the detail changed.
		main.pause().stop();
		ActivityController<Contact> detail = Robolectric.buildActivity(Contact.class, open).setup();
		ListView numbers = (ListView) detail.get().findViewById(android.R.id.list);
		// One row per number, in the order given to addContact, so row 1 is the second number.
		assertEquals(2, numbers.getAdapter().getCount());
		assertEquals("+491701234567", rowText(numbers, 1, R.id.contact_number));
		assertEquals("Mobile", rowText(numbers, 1, R.id.contact_number_type));
		// Tapping a number starts Call with that number and the contact's key.
		numbers.performItemClick(numbers.getAdapter().getView(1, null, numbers), 1, 1);
		Intent call = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(Call.class.getName(), call.getComponent().getClassName());
		assertEquals("+491701234567", call.getStringExtra("EXTRA_NUMBER_TO_CALL"));
		assertEquals(anna, call.getStringExtra("CONTACT_LOOKUP_KEY"));

		CheckBox star = (CheckBox) detail.get().findViewById(R.id.contact_favorite);
		assertFalse(star.isChecked());
		// Checking the star stores a favourite; the detail is destroyed before the main screen
		// resumes.
		star.performClick();
		detail.pause().stop().destroy();
		main.restart().start().resume();
		// Tab 3 holds the favourites page, as in the other tests (1 call log, 2 contacts).
		selectTab(calls, 3);
		ListView favourites = page(calls, FavoritesFragment.class).getListView();
		assertEquals(1, favourites.getAdapter().getCount());
		assertEquals("Anna Berg", rowText(favourites, 0, R.id.name));

		main.pause().stop();
		// Rebuilt from the same intent, the detail shows the stored favourite as checked;
		// unchecking it removes it.
		detail = Robolectric.buildActivity(Contact.class, open).setup();
		star = (CheckBox) detail.get().findViewById(R.id.contact_favorite);
		assertTrue(star.isChecked());
		star.performClick();
		detail.pause().stop().destroy();
		main.restart().start().resume();
		// The list read before the detail opened drops to 0, so the page refreshes the same
		// ListView on resume.
		assertEquals(0, favourites.getAdapter().getCount());
	}

	@Test
	public void deletedFavouritesLeaveTheFavouritesPage() {
		String anna = contacts.addContact("Anna Berg", "+4930123456");
		String bob = contacts.addContact("Bob Stone", "+12125550100");
		// Favourites are written straight to the database and it is closed before the main screen
		// reads them.
		CheapCallsDatabase store = new CheapCallsDatabase(TestBackend.app());
		store.addFavorite(anna, "+4930123456");
		store.addFavorite(bob, "+12125550100");
		store.close();
		CheapCalls calls = openMainScreen(3);
		FavoritesFragment page = page(calls, FavoritesFragment.class);
		ListView list = page.getListView();
		assertEquals(2, list.getAdapter().getCount());

		// Deleting row 0 by context menu removes Anna, so Bob moves to row 0.
		assertTrue(contextItem(calls, R.id.favorites_context_menu_delete, 0));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bob Stone", rowText(list, 0, R.id.name));

		assertTrue(shadowOf(calls).clickMenuItem(R.id.favorites_delete_all));
		assertEquals(0, list.getAdapter().getCount());
		// With no favourites left, the page shows its default_favorites view.
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.default_favorites).getVisibility());
	}

	@Test
	public void callLogListsCallsCallsAgainAndDeletes() {
		String anna = contacts.addContact("Anna Berg", "+4930123456");
		CheapCallsDatabase store = new CheapCallsDatabase(TestBackend.app());
		long now = System.currentTimeMillis();
		// Anna's entry is one minute older; the second has a null key and only a number.
		store.addCallLogEntry(anna, "+4930123456", now - 60000);
		store.addCallLogEntry(null, "+12125550100", now);
		store.close();
		CheapCalls calls = openMainScreen(1);
		CallLogFragment page = page(calls, CallLogFragment.class);
		ListView list = page.getListView();
		// Newest first: row 0 is the number-only entry, shown by its number because no contact
		// matches; row 1 shows Anna's name.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("+12125550100", rowText(list, 0, R.id.contact_name));
		assertEquals("Anna Berg", rowText(list, 1, R.id.contact_name));

		// Context item 1 on row 0 removes that row, as the count of 1 and the remaining Anna row
		// show.
		assertTrue(contextItem(calls, 1, 0));
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent call = shadowOf(calls).getNextStartedActivity();
		assertEquals(Call.class.getName(), call.getComponent().getClassName());
		assertEquals("+4930123456", call.getStringExtra("EXTRA_NUMBER_TO_CALL"));
		assertEquals(anna, call.getStringExtra("CONTACT_LOOKUP_KEY"));

		assertTrue(shadowOf(calls).clickMenuItem(R.id.call_log_menu_delete_all));
		assertEquals(0, list.getAdapter().getCount());
		// An empty call log shows its default_call_log view.
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.default_call_log).getVisibility());
	}

	@Test
	public void searchOnTheContactsPageFindsAContact() {
		String anna = contacts.addContact("Anna Berg", "+4930123456");
		contacts.addContact("Bob Stone", "+12125550100");
		CheapCalls calls = openMainScreen(2);
		EditText search = (EditText) page(calls, ContactsFragment.class).getView().findViewById(R.id.contacts_search);
		// Lower-case "ann" is typed and the IME search action fired; the intent it starts is used
		// to build the results activity.
		search.setText("ann");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

		ContactSearchActivity results = Robolectric.buildActivity(ContactSearchActivity.class,
			shadowOf(calls).getNextStartedActivity()).setup().get();
		ListView list = (ListView) results.findViewById(android.R.id.list);
		// Only Anna matches, Bob does not.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Anna Berg", rowText(list, 0, R.id.name));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(results).getNextStartedActivity();
		assertEquals(Contact.class.getName(), open.getComponent().getClassName());
		assertEquals(anna, open.getStringExtra("CONTACT_LOOKUPKEY"));
	}

	@Test
	public void pickedNumberBecomesACallShortcutNamedAfterItsContact() {
		contacts.addContact("Anna Berg", "+4930123456");
		// ACTION_CREATE_SHORTCUT makes PhoneNumbers answer with a shortcut result instead of
		// calling.
		PhoneNumbers picker = Robolectric.buildActivity(PhoneNumbers.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent shortcut = shadowOf(picker).getResultIntent();
		// The shortcut carries the contact's name and a nested call intent holding the picked
		// number.
		assertEquals("Anna Berg", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent call = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("+4930123456", call.getStringExtra("EXTRA_NUMBER_TO_CALL"));
	}

	@Test
	public void contactDeletedMeanwhileGetsNoChatByKeyAndADefaultShortcutPicture() {
		String anna = contacts.addContact("Anna Berg", "+4930123456");
		CheapCallsDatabase store = new CheapCallsDatabase(TestBackend.app());
		store.addCallLogEntry(anna, "+4930123456", System.currentTimeMillis());
		store.addFavorite(anna, "+4930123456");
		store.close();
		// The picker and the main screen are built while Anna still exists, so her rows stay
		// listed after removeContact.
		PhoneNumbers picker = Robolectric.buildActivity(PhoneNumbers.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		CheapCalls calls = openMainScreen(3);
		contacts.removeContact(anna);

		// the favourite has no contact left to chat with; the call log entry chats by its number
		assertTrue(contextItem(calls, R.id.favorites_context_menu_chat, 0));
		// No activity starts for the favourite's chat.
		assertNull(shadowOf(calls).getNextStartedActivity());
		selectTab(calls, 1);
		// Context item 0 on the call log row starts a chat by the stored number.
		assertTrue(contextItem(calls, 0, 0));
		assertEquals("+4930123456", shadowOf(calls).getNextStartedActivity().getStringExtra("chatpartner_number"));

		ListView list = (ListView) picker.findViewById(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Picking the row of the deleted contact still returns RESULT_OK and an icon extra.
		assertNotNull(shadowOf(picker).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
	}

	/** starts the main screen and taps the tab of the page */
	private CheapCalls openMainScreen(int tab) {
		// setup runs create, start and resume.
		main = Robolectric.buildActivity(CheapCalls.class).setup();
		selectTab(main.get(), tab);
		return main.get();
	}

	private static void selectTab(CheapCalls calls, int tab) {
		ActionBar bar = calls.getSupportActionBar();
		bar.selectTab(bar.getTabAt(tab));
		// Idles the main looper so fragment work from the tab change is done before callers look
		// for the page.
		ShadowLooper.idleMainLooper();
	}

	private static <T extends Fragment> T page(CheapCalls calls, Class<T> type) {
		// Returns the first fragment of that type; throws an AssertionError when none is attached.
		for (Fragment fragment : calls.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " on the main screen");
	}

	private static String rowText(ListView list, int position, int id) {
		// A new row view (convertView null) each call, so the text reflects the adapter's current
		// data, never a recycled view.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** picks the item of a row's context menu, as the activity hands it to its pages */
	private static boolean contextItem(Activity activity, int itemId, final int position) {
		// Overrides getMenuInfo to carry the row position, since a context choice finds its row
		// through AdapterContextMenuInfo; its target view is null and its id 0.
		RoboMenuItem item = new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
		// Goes through the activity with FEATURE_CONTEXT_MENU, as a real context choice would;
		// returns true when some handler took the item.
		return activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
	}

	private static byte[] png(int size) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank size×size RGB image encoded as PNG bytes.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
