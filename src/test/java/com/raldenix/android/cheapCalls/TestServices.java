/*
 * Runs the services the app has asked to start, one after another, because Robolectric only queues
 * them. Each round first lets background work and the main looper run, so services started by the
 * previous one are queued too. It then takes the next queued start, creates the service, sends it
 * one start command and waits until it stops itself. The loop ends once a round finds nothing
 * queued.
 */
package com.raldenix.android.cheapCalls;

import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: Robolectric only records the services the app starts. This runs them as the system would, each
 * until it stops itself, together with what their work starts in turn (broadcasts are delivered on the main looper).
 */
public final class TestServices {

	private TestServices() {
	}

	/** Runs every started service, and the ones started by them, and returns their simple class names in order. */
	public static List<String> runStarted() {
		List<String> ran = new ArrayList<>();
		// Ends when no start is queued after the settle in nextStarted; a service that keeps
		// starting others keeps the loop going.
		for (Intent next; (next = nextStarted()) != null; ) {
			Class<? extends Service> type;
			try {
				// The start intent must name its component explicitly; getComponent() supplies the
				// class name that is loaded here.
				type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
			} catch (ClassNotFoundException ex) {
				throw new AssertionError(ex);
			}
			// Start command with flags 0 and start id 1, as for a first start.
			Service service = Robolectric.buildService(type, next).create().startCommand(0, 1).get();
			// Uses the 10 s default timeout, so a service that never stops itself fails the test.
			TestBackend.waitFor(() -> shadowOf(service).isStoppedBySelf());
			ran.add(type.getSimpleName());
		}
		return ran;
	}

	private static Intent nextStarted() {
		// The 60 ms settle runs the looper for four steps, so broadcasts and posts from the
		// service just finished can queue further starts before the queue is polled.
		TestBackend.settle(60);
		return shadowOf(TestBackend.app()).getNextStartedService();
	}
}
