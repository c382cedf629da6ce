/*
 * Checks the login screen and session handling through Screen. A staff login lands on AdminHome
 * and stores a type in the Login preferences. Logout returns to MainActivity with the session
 * ended, including from ViewQuery and ReplayToQuery opened without any query extras. A wrong
 * password keeps the login screen, shows a warning and empties both fields. A member screen opened
 * with no session leads back to MainActivity.
 */
package com.LorlaNo.SalonManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void launcherShowsTheLoginForm() throws Exception {
		Screen screen = Screen.launch();
		assertTrue(screen.activity instanceof MainActivity);
		assertTrue(screen.view("editUserName").isShown());
		assertTrue(screen.view("editPassword").isShown());
		assertEquals("Login", screen.text("btnLogin"));
	}

	@Test
	public void staffLogsInThenOut() throws Exception {
		Screen screen = Screen.login("admin", "salon123");
		assertTrue(screen.activity instanceof AdminHome);
		assertEquals("Salon Admin", screen.text("lblheader1"));
		assertEquals("Admin", screen.text("lblheader2"));
		// Reads the stored user type straight from the Login preferences and expects the value a
		// staff login leaves there.
		assertEquals("0", screen.activity.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("type", null));

		screen.menu("logout");
		assertTrue(screen.activity instanceof MainActivity);
		assertFalse(new SessionManager(screen.activity).isLoggedIn());
	}

	@Test
	public void wrongPasswordWarnsAndClearsTheFields() throws Exception {
		Screen screen = Screen.login("admin", "wrong");
		assertTrue(screen.activity instanceof MainActivity);
		assertTrue(screen.message().startsWith("The data held on these systems is private property."));
		assertEquals("", screen.text("editUserName"));
		assertEquals("", screen.text("editPassword"));
	}

	@Test
	public void logoutFromQueryScreensOpenedWithoutAQuery() throws Exception {
		// Each class gets a fresh login, since the previous round's logout ended the session this
		// round needs.
		for (Class<?> opened : new Class<?>[] { ViewQuery.class, ReplayToQuery.class }) {
			Screen screen = Screen.login("admin", "salon123");
			// The Intent carries no extras, so the screen opens with no query to show; logout must
			// still reach MainActivity.
			screen.open(new Intent(RuntimeEnvironment.getApplication(), opened));
			screen.menu("logout");
			assertTrue(screen.activity instanceof MainActivity);
			assertFalse(new SessionManager(screen.activity).isLoggedIn());
		}
	}

	/** The login sends the device's IP: it must be one of this machine's own addresses. */
	@Test
	public void deviceAddressIsOneOfTheMachines() throws Exception {
		// A null address passes; otherwise the address must equal one bound to some interface of
		// this machine.
		String ip = DeviceInfo.getLocalIPAddress();
		List<InetAddress> own = new ArrayList<>();
		for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			own.addAll(Collections.list(face.getInetAddresses()));
		}
		assertTrue(ip, ip == null || own.contains(InetAddress.getByName(ip)));
	}

	@Test
	public void memberScreenOpenedLoggedOutLeadsToLogin() throws Exception {
		Screen screen = Screen.launch();
		// No one is logged in here, so opening the member screen has to bring the launcher back.
		screen.open(new Intent(RuntimeEnvironment.getApplication(), ViewQuery.class));
		assertTrue(screen.activity instanceof MainActivity);
	}
}
