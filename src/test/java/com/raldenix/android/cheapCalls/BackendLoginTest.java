package com.raldenix.android.cheapCalls;

import com.raldenix.android.cheapCalls.backend.BackendResultLogin;
import com.raldenix.android.cheapCalls.backend.BackendResultRegister;
import com.raldenix.android.cheapCalls.background.BackendClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Register and login through the app's own BackendClient against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendLoginTest {

	@Before
	public void setUp() {
		TestBackend.setUp();
	}

	@Test
	public void loginChecksThePasswordRegisterStored() {
		BackendClient client = BackendClient.getInstance(TestBackend.app());
		BackendResultRegister registered = client.register("anna", "secret");
		assertTrue(registered.getMessage2(), registered.isSuccess2());

		BackendResultLogin login = client.login("anna", "secret");
		assertTrue(login.getMessage2(), login.isSuccess2());
		assertFalse(login.getAuthToken().isEmpty());
		assertFalse(login.isConfirmed());

		BackendResultLogin refused = client.login("anna", "wrong");
		assertFalse(refused.isSuccess2());
		assertEquals("Wrong user name or password.", refused.getMessage2());
	}
}
