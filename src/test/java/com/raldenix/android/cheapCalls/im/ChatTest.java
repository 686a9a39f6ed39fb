/*
 * Drives the chat screens (ChatListActivity, ChatDetailActivity with its ChatDetailFragment,
 * ChatMessageAdapter) under Robolectric against a BackendStub that TestBackend.setUp gives each
 * test. Every activity is started through start, which keeps its controller in screens, so that
 * tearDown, or closeScreens in the middle of a test, can pause, stop and destroy it. Background
 * work is awaited with TestBackend.waitFor rather than assumed finished. Results are checked on
 * both sides: on the server through stub.messages, whose strings read "msgid +from -> +to: text",
 * and in the local database through column, which reads one column of the conversation with a
 * partner.
 */
package com.raldenix.android.cheapCalls.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.Info;
import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.TestBackend;
import com.raldenix.android.cheapCalls.TestContacts;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.CheapCallsDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backendstub.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chatting between two accounts of the backend stand-in through the chat screens. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private static final String ANNA = "+4917022222";
	private static final String BOB = "+4917011111";
	/**
	 * CARL is never registered, so a message delivered from this number has no sender account at
	 * the server.
	 */
	private static final String CARL = "+4917033333";

	private BackendStub stub;
	/**
	 * The controllers of every activity started by start, in start order; closeScreens empties the
	 * list so that no controller is destroyed twice.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void setUp() {
		stub = TestBackend.setUp();
	}

	@After
	public void tearDown() {
		// pausing ends the conversation's poller thread
		for (ActivityController<?> screen : screens) {
			// Each controller went through setup in start, so the pause, stop, destroy order
			// matches a resumed activity.
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void messagesSentFromOneAccountArriveInTheOthersListAndConversation() {
		TestBackend.registerVerifiedUser("bob", "pw", BOB);
		TestBackend.registerVerifiedUser("anna", "pw", ANNA);

		ChatDetailFragment annasChat = openChat(BOB);
		type(annasChat, "Hello Bob :-)");
		annasChat.getView().findViewById(R.id.chat_send_button).performClick();
		type(annasChat, "Are you there?");
		annasChat.getView().findViewById(R.id.chat_send_button).performClick();
		// Both sends show in the list at once, before any server answer.
		assertEquals(2, annasChat.getListAdapter().getCount());

		// the poller posts one waiting message per fetch; each row then carries the server's msgid
		TestBackend.waitFor(() -> stub.messages("anna").size() == 2);
		Set<String> serverIds = new HashSet<>();
		for (String message : stub.messages("anna")) {
			// The stub's strings begin with the msgid and a space, so "1000 +4917022222 ->
			// +4917011111: Hello Bob :-)" gives "1000".
			serverIds.add(message.substring(0, message.indexOf(' ')));
		}
		// Compared as sets, so the row order of the local database is not assumed; this waits
		// until both rows carry the ids the server gave them.
		TestBackend.waitFor(() -> serverIds.equals(new HashSet<>(column(BOB, "msgid"))));
		assertEquals(List.of("SEND", "SEND"), statuses(BOB));

		// Bob, on his own phone
		closeScreens();
		// Empties Anna's local rows, so what Bob's screens show next must come from his own fetch.
		TestBackend.app().deleteDatabase("CHEAPCALLS_DB");
		TestBackend.login("bob", "pw");
		TestBackend.storeUser();

		ChatListActivity list = start(Robolectric.buildActivity(ChatListActivity.class));
		ListView conversations = (ListView) list.findViewById(android.R.id.list);
		// All of Anna's messages are one conversation, so the list waits for exactly one row.
		TestBackend.waitFor(() -> conversations.getAdapter() != null && conversations.getAdapter().getCount() == 1);
		View row = conversations.getAdapter().getView(0, null, conversations);
		assertEquals(ANNA, ((TextView) row.findViewById(R.id.message_title)).getText().toString());
		// The click only records the start of ChatDetailActivity; getNextStartedActivity reads
		// that intent back, and it is built into a new controller below.
		conversations.performItemClick(row, 0, conversations.getAdapter().getItemId(0));

		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatDetailActivity.class.getName(), opened.getComponent().getClassName());
		ChatDetailActivity detail = start(Robolectric.buildActivity(ChatDetailActivity.class, opened));
		ChatDetailFragment bobsChat = (ChatDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.chat_detail_container);
		ListAdapter messages = bobsChat.getListAdapter();
		assertEquals(2, messages.getCount());
		// A set, because the order in which Bob's two messages are listed is not asserted.
		assertEquals(Set.of("Hello Bob :-)", "Are you there?"), Set.of(text(bobsChat, 0), text(bobsChat, 1)));

		// Bob's own reply shows no title, also in a row the list reuses from a received message that shows one
		type(bobsChat, "Yes");
		bobsChat.getView().findViewById(R.id.chat_send_button).performClick();
		// Position of Bob's own reply, assuming the adapter lists rows in the order
		// getChatMessagesBySender returns them; e.g. own = 2 picks row 0, own = 0 picks row 1,
		// both received messages.
		int own = column(ANNA, "text").indexOf("Yes");
		// A null convertView makes a fresh row; its visible title is then handed back as
		// convertView for the own message, which must hide it again.
		View received = messages.getView(own == 0 ? 1 : 0, null, bobsChat.getListView());
		assertEquals(View.VISIBLE, received.findViewById(R.id.message_title).getVisibility());
		assertEquals(View.GONE, messages.getView(own, received, bobsChat.getListView()).findViewById(R.id.message_title).getVisibility());
	}

	@Test
	public void infoScreensChatItemOpensTheConversationList() {
		TestBackend.registerVerifiedUser("anna", "pw", ANNA);
		Info info = start(Robolectric.buildActivity(Info.class));
		shadowOf(info).clickMenuItem(R.id.action_chat);
		assertEquals(ChatListActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void acknowledgementMarksTheAcknowledgedMessageRead() {
		TestBackend.registerVerifiedUser("bob", "pw", BOB);
		// The returned token lets the test call getChatMessages directly, with no screen open, so
		// the two delivered messages are stored before the adapter reads them.
		String token = TestBackend.registerVerifiedUser("anna", "pw", ANNA);
		stub.deliverMessage(BOB, "anna", "first");
		stub.deliverMessage(BOB, "anna", "second");
		BackendClient.getInstance(TestBackend.app()).getChatMessages(token);

		// rows are bound one after the other; the first one's acknowledgement is under way while the second binds
		CheapCallsDatabase database = new CheapCallsDatabase(TestBackend.app());
		ChatMessageAdapter adapter = new ChatMessageAdapter(TestBackend.app(), database.getChatMessagesBySender(BOB), true);
		ListView list = new ListView(TestBackend.app());
		// A bound row's tag is the message's msgid as a String.
		String firstBound = (String) adapter.getView(0, null, list).getTag();
		adapter.getView(1, null, list);

		// Waits for the first READ, then requires that only the first bound row has it, locally
		// and as " [read]" at the server, which ackmessages sets.
		TestBackend.waitFor(() -> statuses(BOB).contains("READ"));
		assertEquals(List.of(firstBound), readIds(BOB));
		assertTrue(stub.messages("anna").stream().anyMatch(m -> m.startsWith(firstBound + " ") && m.endsWith(" [read]")));
	}

	@Test
	public void reusedRowsShowTheirOwnNewMarkAndTime() {
		String token = TestBackend.registerVerifiedUser("anna", "pw", ANNA);
		stub.deliverMessage(BOB, "anna", "unread");
		stub.deliverMessage(CARL, "anna", "read");
		BackendClient.getInstance(TestBackend.app()).getChatMessages(token);
		CheapCallsDatabase database = new CheapCallsDatabase(TestBackend.app());
		// Carl sent one message, so index 0 is its msgid; marking it read locally leaves Bob's
		// unread.
		database.markChatMessageRead(column(CARL, "msgid").get(0));

		// Carl's read conversation shows no new mark, also in the row of Bob's unread one
		ChatListActivity list = start(Robolectric.buildActivity(ChatListActivity.class));
		ListView conversations = (ListView) list.findViewById(android.R.id.list);
		TestBackend.waitFor(() -> conversations.getAdapter() != null && conversations.getAdapter().getCount() == 2);
		View row = conversations.getAdapter().getView(0, null, conversations);
		// The conversation order is not assumed: carl is the index of Carl's row, e.g. 0 if row 0
		// shows CARL, so Bob's row is at 1 - carl.
		int carl = ((TextView) row.findViewById(R.id.message_title)).getText().toString().equals(CARL) ? 0 : 1;
		// Bob's unread row is bound into the view of Carl's row, and then Carl's into Bob's, so
		// the new mark is checked in both directions of reuse.
		row = conversations.getAdapter().getView(1 - carl, row, conversations);
		assertEquals(View.VISIBLE, row.findViewById(R.id.message_is_new).getVisibility());
		assertEquals(View.GONE, conversations.getAdapter().getView(carl, row, conversations).findViewById(R.id.message_is_new).getVisibility());

		// a message kept without time, then Bob's timed one in its row
		ChatMessage untimed = new ChatMessage("RECEIVED", null, BOB, null, "untimed", null, false, "int");
		untimed.setAppContext(TestBackend.app());
		untimed.setType("IN");
		untimed.setUser(stub.account("anna").refId);
		// Stored under Anna's refId as partner BOB, so the adapter below lists it with Bob's
		// fetched message.
		untimed.saveToDb();
		ChatMessageAdapter adapter = new ChatMessageAdapter(TestBackend.app(), database.getChatMessagesBySender(BOB), true);
		// Row 0 (the untimed one) hides the time; its view, reused for row 1, must show the time
		// again.
		View message = adapter.getView(0, null, conversations);
		assertEquals(View.GONE, message.findViewById(R.id.message_time).getVisibility());
		assertEquals(View.VISIBLE, adapter.getView(1, message, conversations).findViewById(R.id.message_time).getVisibility());
	}

	@Test
	public void refusedMessageStaysInTheConversationWithAResendButton() {
		// the sender's number is not verified, so the backend refuses to send
		TestBackend.registerAndLogin("anna", "pw");
		ChatDetailFragment chat = openChat(BOB);
		type(chat, "Hello");
		chat.getView().findViewById(R.id.chat_send_button).performClick();

		// The conversation holds this one message, so the resend button checked is row 0's.
		TestBackend.waitFor(() -> statuses(BOB).equals(List.of("SENDERR"))
				&& resendButton(chat).getVisibility() == View.VISIBLE);
		resendButton(chat).performClick();
		// Only that the status leaves SENDERR is awaited, not which status follows.
		TestBackend.waitFor(() -> !statuses(BOB).equals(List.of("SENDERR")));
	}

	@Test
	public void deletesOneMessageThenAllOfTheConversation() {
		TestBackend.registerVerifiedUser("bob", "pw", BOB);
		TestBackend.registerVerifiedUser("anna", "pw", ANNA);
		stub.deliverMessage(BOB, "anna", "first");
		stub.deliverMessage(BOB, "anna", "second");

		ChatDetailFragment chat = openChat(BOB);
		TestBackend.waitFor(() -> chat.getListAdapter().getCount() == 2);

		// the long press menu of the first row: "delete message", confirmed
		ListView list = chat.getListView();
		String msgid = (String) chat.getListAdapter().getView(0, null, list).getTag();
		// The context menu item id is the msgid itself; the stub's ids start at 1000, so e.g.
		// "1000" parses into an int. Menu.NONE below selects "delete all".
		chat.onContextItemSelected(new RoboMenuItem(Integer.parseInt(msgid)));
		confirm();
		TestBackend.waitFor(() -> chat.getListAdapter().getCount() == 1);
		assertEquals(1, stub.messages("anna").size());
		// deletemessage at the stub marks the message deleted for its recipient, so Anna's server
		// list keeps only the other one.
		assertFalse(stub.messages("anna").get(0).startsWith(msgid + " "));
		// Row 0 now holds a different message from the one deleted.
		assertFalse(msgid.equals(chat.getListAdapter().getView(0, null, list).getTag()));

		// "delete all", confirmed
		chat.onContextItemSelected(new RoboMenuItem(Menu.NONE));
		confirm();
		TestBackend.waitFor(() -> chat.getListAdapter().getCount() == 0);
		assertTrue(stub.messages("anna").isEmpty());
	}

	@Test
	public void contactWithSeveralNumbersGetsTheMessageAtTheNumberPicked() {
		TestBackend.registerVerifiedUser("bob", "pw", BOB);
		TestBackend.registerVerifiedUser("anna", "pw", ANNA);
		// The contact has two numbers, a landline and Bob's mobile number written in another
		// format.
		String key = TestContacts.install().addContact("Bob", "+49 30 123456", "+49 170 11111");
		Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, key);

		// A lookup URI instead of a number, so sending has to ask which of the contact's numbers
		// to use.
		Intent intent = new Intent(TestBackend.app(), ChatDetailActivity.class).putExtra("chatpartner_lookup_uri", contact.toString());
		ChatDetailActivity activity = start(Robolectric.buildActivity(ChatDetailActivity.class, intent));
		ChatDetailFragment chat = (ChatDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chat_detail_container);
		type(chat, "Hi");
		chat.getView().findViewById(R.id.chat_send_button).performClick();

		// Item 1 is the second number, "+49 170 11111", which the partner field must show as
		// +4917011111.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(BOB, ((TextView) chat.getView().findViewById(R.id.chat_partner_number)).getText().toString());
		TestBackend.waitFor(() -> stub.messages("anna").size() == 1);
		// BOB without its "+", as the format adds it: the message ends with "-> +4917011111: Hi".
		assertTrue(stub.messages("anna").get(0).endsWith("-> +" + BOB.substring(1) + ": Hi"));
	}

	@Test
	public void smsCounterCountsPartsAndDisablesSendWhenTooLong() {
		TestBackend.registerVerifiedUser("anna", "pw", ANNA);
		// a landline, not an account: texts to it are SMS at 9 cents each
		ChatDetailFragment chat = openChat("+4930123456");
		TextView counter = chat.getView().findViewById(R.id.chat_sms_count);
		View send = chat.getView().findViewById(R.id.chat_send_button);
		// With empty input, no part count is shown and sending stays disabled.
		TestBackend.waitFor(() -> counter.getText().toString().equals("SMS: 0.090 EUR"));
		assertFalse(send.isEnabled());

		type(chat, repeat("a", 160));
		// 160 characters fill one part exactly: 0 left of 1 part.
		assertEquals("SMS: 0.090 EUR (0/1)", counter.getText().toString());
		assertTrue(send.isEnabled());
		type(chat, repeat("a", 161));
		// 161 characters take two parts of 153: 2 × 153 − 161 = 145 left.
		assertEquals("SMS: 0.180 EUR (145/2)", counter.getText().toString());
		// characters of the GSM extension table take two places
		type(chat, repeat("€", 80));
		// 80 euro signs count 2 × 80 = 160, one full part, like 160 plain letters.
		assertEquals("SMS: 0.090 EUR (0/1)", counter.getText().toString());
		type(chat, repeat("€", 80) + "a");
		// 160 + 1 = 161 places, so the same two-part count as 161 letters.
		assertEquals("SMS: 0.180 EUR (145/2)", counter.getText().toString());
		// a character outside the GSM alphabet switches to 70 characters per part
		type(chat, repeat("ж", 71));
		// 71 characters exceed the 70 of one part, so two parts are counted.
		assertEquals("SMS: 0.180 EUR (61/2)", counter.getText().toString());
		type(chat, repeat("a", 460));
		// 460 is one more than three parts of 153 (459), and sending is disabled.
		assertEquals("SMS: Message too long", counter.getText().toString());
		assertFalse(send.isEnabled());
	}

	@Test
	public void surrogatesBecomeQuestionMarksWhereverTheyStartInTheInput() {
		TestBackend.registerVerifiedUser("anna", "pw", ANNA);
		ChatDetailFragment chat = openChat("+4930123456");
		EditText input = chat.getView().findViewById(R.id.chat_message_input);
		input.setText("ok ");
		// only the part from index 2 of the source is inserted: the two chars of one emoticon
		input.getText().append("xy\uD83D\uDE00", 2, 4);
		assertEquals("ok ??", input.getText().toString());
	}

	@Test
	@Config(qualifiers = "w1000dp")
	public void newChatOpensNextToTheListWhereThereIsRoom() {
		TestBackend.registerVerifiedUser("anna", "pw", ANNA);
		ChatListActivity list = start(Robolectric.buildActivity(ChatListActivity.class));
		assertTrue(list.twoPane);

		shadowOf(list).clickMenuItem(R.id.action_new_chat);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText number = (EditText) shadowOf(dialog).getView();
		// A number with "00", spaces and no "+", which the partner field must show as +4917011111.
		number.setText("0049 170 11111");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the main looper run queued work so the detail fragment is in place before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();

		ChatDetailFragment chat = (ChatDetailFragment) list.getSupportFragmentManager().findFragmentById(R.id.chat_detail_container);
		assertNotNull(chat);
		assertEquals("+4917011111", ((TextView) chat.getView().findViewById(R.id.chat_partner_number)).getText().toString());
		// In two panes the chat opens as a fragment beside the list, so no activity is started.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	private ChatDetailFragment openChat(String number) {
		Intent intent = new Intent(TestBackend.app(), ChatDetailActivity.class).putExtra("chatpartner_number", number);
		ChatDetailActivity activity = start(Robolectric.buildActivity(ChatDetailActivity.class, intent));
		return (ChatDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chat_detail_container);
	}

	private <T extends android.app.Activity> T start(ActivityController<T> controller) {
		screens.add(controller);
		// setup runs the activity up to resumed and visible; the controller is kept so it can be
		// torn down later.
		return controller.setup().get();
	}

	private void closeScreens() {
		tearDown();
		screens.clear();
		// lets a fetch already under way finish
		TestBackend.settle(500);
	}

	/**
	 * setText replaces the whole input, so each call starts the text over.
	 */
	private static void type(ChatDetailFragment chat, String text) {
		((EditText) chat.getView().findViewById(R.id.chat_message_input)).setText(text);
	}

	private static String text(ChatDetailFragment chat, int position) {
		View row = chat.getListAdapter().getView(position, null, chat.getListView());
		return ((TextView) row.findViewById(R.id.message_text)).getText().toString();
	}

	private static View resendButton(ChatDetailFragment chat) {
		// Always row 0, the only message in the test that uses it.
		return chat.getListAdapter().getView(0, null, chat.getListView()).findViewById(R.id.send_error);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Pairs two separate column reads by index, so both queries must return the rows in the same
	 * order.
	 */
	private static List<String> readIds(String partner) {
		List<String> ids = column(partner, "msgid");
		List<String> statuses = column(partner, "status");
		List<String> read = new ArrayList<>();
		for (int i = 0; i < ids.size(); i++) {
			if (statuses.get(i).equals("READ")) {
				read.add(ids.get(i));
			}
		}
		return read;
	}

	/**
	 * Status column per row, e.g. "SEND" once posted and "SENDERR" after the server refused it.
	 */
	private static List<String> statuses(String partner) {
		return column(partner, "status");
	}

	/** one column of the conversation with the partner as the current user's database holds it */
	private static List<String> column(String partner, String name) {
		List<String> values = new ArrayList<>();
		CheapCallsDatabase database = new CheapCallsDatabase(TestBackend.app());
		Cursor cursor = database.getChatMessagesBySender(partner);
		while (cursor.moveToNext()) {
			values.add(cursor.getString(cursor.getColumnIndex(name)));
		}
		cursor.close();
		database.close();
		return values;
	}

	private static String repeat(String s, int times) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < times; i++) {
			sb.append(s);
		}
		return sb.toString();
	}
}
