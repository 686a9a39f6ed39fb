/*
 * Checks, under Robolectric, that the app's push handling talks to the backend: the token it
 * stores reaches the server's account, and a push broadcast leads to a message fetch and a chat
 * notification. Before each test, setUp gets a fresh BackendStub from TestBackend, and the tests
 * read that stub's account and message state afterwards. Each test starts NewMessageService,
 * either through an intent or through the push broadcast. TestServices.runStarted then reports
 * (and the later checks show it has run) the services started so far. The results are compared in
 * three places: the app's preferences, the notification manager's shadow, and the local
 * CheapCallsDatabase, which texts reads.
 */
package com.raldenix.android.cheapCalls.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.raldenix.android.cheapCalls.TestBackend;
import com.raldenix.android.cheapCalls.TestServices;
import com.raldenix.android.cheapCalls.background.NewMessageService;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.CheapCallsDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backendstub.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: the token reaches the backend, and a push message leads to a fetch and the chat notification. */
@RunWith(RobolectricTestRunner.class)
public class ChatPushTest {

	private BackendStub stub;

	@Before
	public void setUp() {
		// A new server state for every test; both tests read it to see what arrived at the server
		// side.
		stub = TestBackend.setUp();
	}

	@Test
	public void registrationUploadsThePushToken() {
		TestBackend.registerVerifiedUser("anna", "pw", "+4917022222");
		// as InitService asks for it
		TestBackend.app().startService(new Intent(TestBackend.app(), NewMessageService.class).putExtra("extra_handle_gcm", "extra_handle_gcm_reg"));
		// Exactly one service must have been started by the intent, and the token comparison below
		// holds only once that service has done its work.
		assertEquals(List.of("NewMessageService"), TestServices.runStarted());
		assertTrue(AppPrefs.getGcmToken(TestBackend.app()).equals(stub.account("anna").pushToken));
	}

	@Test
	public void pushMessageLeadsToAFetchAndTheChatNotification() {
		TestBackend.registerVerifiedUser("bob", "pw", "+4917011111");
		TestBackend.registerVerifiedUser("anna", "pw", "+4917022222");
		// The message waits at the server for anna, from bob's verified number, before any push
		// arrives.
		stub.deliverMessage("+4917011111", "anna", "Lunch?");

		// what the push service broadcasts to the app
		shadowOf(TestBackend.app()).grantPermissions("com.google.android.c2dm.permission.SEND");
		// The SEND permission granted above and the app package as category address the broadcast
		// as the push service would; "title" is what the notification must show.
		TestBackend.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(TestBackend.app().getPackageName())
				.putExtra("message", "update_user_messages")
				.putExtra("count", "1")
				.putExtra("title", "bob")
				.putExtra("sender", "+4917011111"));
		// Right after the broadcast nothing is stored yet; the text appears only once the started
		// service has run at the next assertion.
		assertTrue(texts("+4917011111").isEmpty());
		assertEquals(List.of("NewMessageService"), TestServices.runStarted());

		NotificationManager notifications = (NotificationManager) TestBackend.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("bob", shadowOf(notification).getContentTitle().toString());
		assertEquals(ChatDetailActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("Lunch?", texts("+4917011111").get(0));
	}

	/**
	 * Reads the text column of every row for the partner in cursor order, with its own database
	 * object opened and closed per call.
	 */
	private static List<String> texts(String partner) {
		List<String> texts = new java.util.ArrayList<>();
		CheapCallsDatabase database = new CheapCallsDatabase(TestBackend.app());
		Cursor cursor = database.getChatMessagesBySender(partner);
		while (cursor.moveToNext()) {
			texts.add(cursor.getString(cursor.getColumnIndex("text")));
		}
		cursor.close();
		database.close();
		return texts;
	}
}
