/*
 * Starts a local HTTP server on a free loopback port that answers every request with one status
 * code and body, points the app's backend preference at it, and drives BackendClient against it.
 * Each test sets the code and body first, then calls the client. The checks show that replies the
 * client cannot read, and refused replies, come back as empty or unsuccessful results without
 * throwing.
 */
package com.raldenix.android.cheapCalls;

import android.content.Context;
import android.preference.PreferenceManager;

import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.im.ChatMessage;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * BackendClient against a server that answers unlike the backend: 200 replies without their status line, and
 * refused requests.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendClientTest {

	private HttpServer server;
	/**
	 * Status code and body of every reply. The server's own thread reads them on each request, so
	 * they are volatile and a change made by the test thread is seen there.
	 */
	private volatile int code = 200;
	private volatile String body = "";
	private BackendClient client;

	@Before
	public void setUp() throws IOException {
		TestBackend.setUp();
		// Port 0 lets the system choose a free port, which is read back below for the preference.
		// Backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] reply = body.getBytes(StandardCharsets.UTF_8);
			// For an empty body the length is 0, which HttpServer treats as a chunked reply of any
			// length rather than as no body.
			exchange.sendResponseHeaders(code, reply.length);
			exchange.getResponseBody().write(reply);
			// Closing the exchange ends the reply so the client's read of it can finish.
			exchange.close();
		});
		server.start();
		Context app = TestBackend.app();
		// commit stores the address synchronously, so it is in place before the client is obtained
		// below.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
			.putString(app.getString(R.string.prefs_change_backend_key), "http:127.0.0.1:" + server.getAddress().getPort()).commit();
		client = BackendClient.getInstance(app);
	}

	@After
	public void tearDown() {
		// stop(0) returns without waiting for open exchanges, so the port is released at the end
		// of each test.
		server.stop(0);
	}

	@Test
	public void repliesWithoutTheirStatusLineAreFailures() throws Exception {
		body = "time=1700000000\n";
		assertEquals("", client.getPrefix());
		assertNull(client.getTextCosts("token", "+4930123456").getPriceSms());
		assertFalse(client.ackMessages("token", "7").isSuccess());
		assertFalse(client.topUpCard("token", "1234").isSuccess());

		// Saved with state TOSEND, this message is the one the first sendPendingMessage tries.
		// That send fails on the statusless reply, and the second call then succeeds.
		ChatMessage pending = new ChatMessage("TOSEND", null, "+4930123456", null, "Hi", "1700000000", false, "int");
		pending.setAppContext(TestBackend.app());
		pending.saveToDb();
		assertFalse(client.sendPendingMessage("token").isSuccess());
		// the message is no longer waiting to be sent
		assertTrue(client.sendPendingMessage("token").isSuccess());
	}

	@Test
	public void refusedRequestsGiveTheirConnectionBack() throws Exception {
		code = 503;
		body = "busy";
		// the pool holds two connections per server; a third request waits for one of them
		Executors.newSingleThreadExecutor().submit(() -> {
			for (int i = 0; i < 3; i++) {
				// Each pass makes two refused requests, six in all, which is more than the pool
				// holds. The loop can only end within the 30-second limit if every refused reply
				// hands its connection back.
				assertEquals("", client.getPrefix());
				assertFalse(client.topUpCard("token", "1234").isSuccess());
			}
			// Returning null makes the lambda a Callable, so an assertion error inside it comes
			// back from get as an ExecutionException and fails the test.
			return null;
		}).get(30, TimeUnit.SECONDS);
	}
}
