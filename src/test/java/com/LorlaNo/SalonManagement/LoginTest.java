package com.LorlaNo.SalonManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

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
	public void memberScreenOpenedLoggedOutLeadsToLogin() throws Exception {
		Screen screen = Screen.launch();
		screen.open(new Intent(RuntimeEnvironment.getApplication(), ViewQuery.class));
		assertTrue(screen.activity instanceof MainActivity);
	}
}
