/*
 * Checks both ends of the news path: with no screen shown, the alarm from CallUtils.scheduleAlarm
 * starts CronjobService, which leads through NewsCheckService and SetNewsNotificationService to a
 * notification whose id is the news id; with an activity set up, the check starts News at once
 * instead. TestServices.runStarted runs the services started so far and returns their names in
 * order, which is how each chain is asserted.
 */
package com.raldenix.android.cheapCalls;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.raldenix.android.cheapCalls.background.CronjobService;
import com.raldenix.android.cheapCalls.support.CallUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import backendstub.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** News from the backend: found by the alarm's check and shown as a notification, or at once over a screen in front. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private BackendStub backend;
	private Context app;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		backend = TestBackend.setUp();
		app = TestBackend.app();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void alarmBringsTheNewsToANotificationThatOpensNews() throws Exception {
		int id = backend.addNews("Calls to France are cheaper now.");
		CallUtils.scheduleAlarm(app);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// 48 × 3600 × 1000 = 172,800,000 ms, a two-day repeat.
		assertEquals(48 * 3600 * 1000L, alarm.getIntervalMs());

		// Firing the alarm's PendingIntent starts CronjobService.
		alarm.operation.send();
		assertEquals(Arrays.asList("CronjobService", "NewsCheckService", "SetNewsNotificationService"), TestServices.runStarted());

		Notification news = shadowOf(notifications).getNotification(id);
		assertEquals("Calls to France are cheaper now.", shadowOf(news).getContentText().toString());
		Intent open = shadowOf(news.contentIntent).getSavedIntent();
		assertEquals(News.class.getName(), open.getComponent().getClassName());
		// Opening News from the notification's intent shows the message in a dialog.
		Robolectric.buildActivity(News.class, open).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Calls to France are cheaper now.", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void newsWhileAScreenIsShownOpensNewsInsteadOfANotification() {
		TestBackend.registerAndLogin("anna", "pw");
		int id = backend.addNews("New rates for Austria.");
		// An activity in front changes the path below.
		Robolectric.buildActivity(Licensing.class).setup();

		// Enqueued directly, without the alarm; the chain ends after NewsCheckService.
		CronjobService.enqueue(app);
		assertEquals(Arrays.asList("CronjobService", "NewsCheckService"), TestServices.runStarted());

		Intent open = shadowOf(TestBackend.app()).getNextStartedActivity();
		assertEquals(News.class.getName(), open.getComponent().getClassName());
		assertEquals("New rates for Austria.", open.getStringExtra("news_message"));
		// No notification is made in this case.
		assertNull(shadowOf(notifications).getNotification(id));
	}
}
