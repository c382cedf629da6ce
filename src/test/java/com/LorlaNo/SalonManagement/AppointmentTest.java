/*
 * Checks booking through the app's screens and through direct calls to the local SalonService.
 * Each test logs in through Screen, which reseeds the service, so bookings from one test do not
 * reach the next and numbering restarts at FI0001. book() inserts rows straight into the service,
 * so list tests need not go through the form. The tests cover staff booking for a chosen client,
 * the missing-date message, the mail to the salon, paging in the appointment list and a client's
 * locked client choice.
 */
package com.LorlaNo.SalonManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

	/** Books through the stand-in as a visitor or, with a registration id, for that client. */
	static void book(String name, String date, String client) throws Exception {
		// The argument is a command name followed by fields joined by "{{{"; name, date and client
		// are spliced in, and a null name is written as the text null.
		Screen.service.run("JAVAcallWithTable", "MK_FrontEndInquiryMaster_Insert{{{" + name
				+ "{{{9800000009{{{v@example.com{{{0{{{Note{{{null{{{null{{{ip{{{ip{{{Test"
				+ "{{{#MasterTableFlag#MasterRowID#Others#$0^1^null${{{" + date + "{{{" + client);
	}

	@Test
	public void staffBookForAClient() throws Exception {
		Screen screen = Screen.login("admin", "salon123");
		screen.menu("Appointment");
		assertTrue(screen.activity instanceof AppointmentBackEnd);
		assertTrue(screen.view("spinner1").isEnabled());
		screen.pick("spinner1", "Ben Das");
		screen.menu("Done");
		// Done with no date stops at this message before anything is saved, and OK must close it
		// before the next step.
		assertEquals("Enter Appointment Date!", screen.message());
		screen.click("OK");
		screen.click("btnDate");
		screen.date("02/14/2027");
		screen.type("editAddress1", "Beard trim too");
		screen.click("Facial");
		screen.menu("Done");
		// This is the first booking after the reseed, so it is numbered FI0001.
		assertEquals("Your appointment FI0001 is booked.", screen.message());

		String mail = Screen.mail("bookings@salon.example");
		assertTrue(mail, mail.contains("Name: Ben Das<br/>"));
		assertTrue(mail, mail.contains("Services:<br/>Facial<br/>"));
		screen.click("Yes");
		assertTrue(screen.activity instanceof AdminHome);

		screen.menu("AppointmentList");
		assertEquals(Arrays.asList("FI0001 | Pending | Ben Das | 02/14/2027 | Beard trim too"),
				screen.rows("ListView1"));
	}

	/** On a shorter screen the services scroll under the form: each checked one is booked. */
	@Test
	@Config(qualifiers = "w360dp-h400dp")
	public void staffBookServicesCheckedOutOfSight() throws Exception {
		Screen screen = Screen.login("admin", "salon123");
		screen.menu("Appointment");
		screen.click("btnDate");
		screen.date("02/15/2027");
		// Screen.view scrolls the lists down when a text is not found, so a service below the
		// visible area can still be clicked; the mail then lists both services in order.
		screen.click("Haircut");
		screen.click("Facial");
		screen.menu("Done");
		assertTrue(Screen.mail("bookings@salon.example").contains("Services:<br/>Haircut<br/>Facial<br/>"));
	}

	@Test
	public void listShowsFiveAtATimeAndLoadMoreAddsTheNext() throws Exception {
		Screen screen = Screen.login("admin", "salon123");
		// Seven bookings dated 03/01 to 03/07 give more rows than one page holds.
		for (int i = 1; i <= 7; i++) {
			book("Visitor " + i, "03/0" + i + "/2027", "0");
		}
		screen.menu("AppointmentList");
		// Only five rows show before Load More; the next page adds the remaining two after the
		// first five and keeps their order.
		assertEquals(5, screen.rows("ListView1").size());
		assertEquals("FI0001 | Pending | Visitor 1 | 03/01/2027 | Note", screen.rows("ListView1").get(0));
		screen.click("Load More");
		assertEquals(7, screen.rows("ListView1").size());
		assertEquals("FI0001 | Pending | Visitor 1 | 03/01/2027 | Note", screen.rows("ListView1").get(0));
		assertEquals(Arrays.asList("FI0006 | Pending | Visitor 6 | 03/06/2027 | Note",
				"FI0007 | Pending | Visitor 7 | 03/07/2027 | Note"), screen.rows("ListView1").subList(5, 7));
	}

	@Test
	public void clientBooksOnlyForItselfAndListsOnlyItsOwn() throws Exception {
		Screen screen = Screen.login("ben", "ben123");
		// One booking for a visitor and one for each of clients 1 and 2; the list below shows only
		// the last one, the one belonging to this user.
		book("Visitor", "04/01/2027", "0");
		book(null, "04/02/2027", "1");
		book(null, "04/03/2027", "2");
		screen.menu("Appointment");
		Spinner clients = (Spinner) screen.view("spinner1");
		assertEquals("Ben Das", clients.getSelectedItem().toString());
		// A client cannot book for anyone else, so the spinner is preset to its own name and
		// disabled.
		assertFalse(clients.isEnabled());

		screen.menu("AppointmentList");
		assertEquals(Arrays.asList("FI0003 | Pending | Ben Das | 04/03/2027 | Note"), screen.rows("ListView1"));
	}
}
