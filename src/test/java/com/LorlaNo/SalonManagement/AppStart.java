package com.LorlaNo.SalonManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host: starts the stand-in service on 127.0.0.1, opens
 * MainActivity through the manifest's launcher intent and prints what the screen shows, then runs
 * the steps of the "steps" property (separated by ";"), printing the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Screen screen = Screen.launch();
		System.out.println(screen);
		for (String step : System.getProperty("steps", "").split(";")) {
			if (!step.trim().isEmpty()) {
				System.out.println("> " + step.trim());
				screen.run(step);
				System.out.println(screen);
			}
		}
		System.out.println("Mails sent: " + System.getProperty("salon.outbox"));
	}
}
