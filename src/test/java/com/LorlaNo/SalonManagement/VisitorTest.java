/*
 * Three Robolectric tests drive the app's screens through a Screen helper and check the dialogs,
 * the field texts and the mail recorded for each address. The first registers a visitor after
 * checking the required-field messages, reads the login from the mail, sees a second registration
 * with the same email refused, and then logs in with the mailed name and password. The second
 * books two services and checks the mail sent to the salon. The third books on a short screen,
 * where checked rows may lie out of sight.
 */
package com.LorlaNo.SalonManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class VisitorTest {

	@Test
	public void registersMailsTheLoginAndRefusesTheSameEmail() throws Exception {
		Screen screen = Screen.launch();
		screen.menu("registeration");
		assertTrue(screen.activity instanceof Registration);
		screen.menu("Done");
		assertEquals("Enter Name!", screen.message());
		screen.click("OK");
		screen.type("editName", "Carla Mendes");
		screen.menu("Done");
		assertEquals("Enter Email ID!", screen.message());
		screen.click("OK");
		screen.type("editEmail", "carla@example.com");
		screen.type("editContact", "9800000003");
		screen.type("editAddress", "7 Rose Lane");
		screen.click("btnDate");
		screen.date("03/07/1992");
		// The field is expected to hold 03/7/1992 rather than the typed 03/07/1992, so this pins
		// the exact text the date path writes.
		assertEquals("03/7/1992", screen.text("editAppointmentDate"));
		screen.menu("Done");
		assertTrue(screen.message().contains("carla@example.com"));

		String mail = Screen.mail("carla@example.com");
		assertTrue(mail.contains("Dear Carla Mendes,"));
		// Group 1 takes the user name up to ", password:" and group 2 the word characters before
		// the period; both are reused at login below.
		Matcher login = Pattern.compile("User name: (.+), password: (\\w+)\\.").matcher(mail);
		assertTrue(mail, login.find());
		assertEquals("Carla Mendes", login.group(1));
		screen.click("Yes");
		// Answering Yes must leave an empty form, since the next registration types into the same
		// fields.
		assertEquals("", screen.text("editName"));

		// The name differs but the email repeats, so the refusal shows that the duplicate check
		// matches on email too.
		screen.type("editName", "Carla M");
		screen.type("editEmail", "carla@example.com");
		screen.menu("Done");
		assertTrue(screen.message().contains("already registered"));
		screen.click("Yes");

		screen.home();
		screen.type("editUserName", login.group(1));
		screen.type("editPassword", login.group(2));
		screen.click("btnLogin");
		assertTrue(screen.activity instanceof AdminHome);
		// The header shows the type of the user who logged in, here the customer type.
		assertEquals("Customer", screen.text("lblheader2"));
	}

	@Test
	public void visitorBooksTwoServicesAndTheSalonIsMailed() throws Exception {
		Screen screen = Screen.launch();
		screen.menu("appointment");
		screen.type("editName1", "Dev Patel");
		screen.type("editContact1", "9800000004");
		screen.type("editEmail1", "dev@example.com");
		screen.type("editAddress1", "After 5 pm");
		screen.click("btnDate");
		screen.date("01/20/2027");
		screen.menu("Next");
		assertTrue(screen.activity instanceof Services);
		// Each row reads "[x]" or "[ ]" and then the service name, so this checks both the order
		// and that nothing starts checked.
		assertEquals(Arrays.asList("[ ] Haircut", "[ ] Hair Colouring", "[ ] Manicure", "[ ] Pedicure", "[ ] Facial"),
				screen.rows("ListView1"));
		screen.click("Hair Colouring");
		screen.click("Pedicure");
		screen.menu("Done");
		// The booking code is the letters FI followed by a four-digit number.
		assertEquals("Your appointment FI0001 is booked.", screen.message());

		String mail = Screen.mail("bookings@salon.example");
		assertTrue(mail, mail.contains("Name: Dev Patel<br/>Contact: 9800000004<br/>Email: dev@example.com"));
		assertTrue(mail, mail.contains("Hair Colouring<br/>Pedicure<br/>"));
		// The text typed into editAddress1 reaches the salon as the mail's Message line.
		assertTrue(mail, mail.contains("Message: After 5 pm"));
		screen.click("Yes");
		// Yes returns to the appointment form.
		assertTrue(screen.activity instanceof Appointment);
	}

	/** On a short screen the list scrolls: rows checked out of sight still count, by their own names. */
	@Test
	@Config(qualifiers = "w360dp-h180dp")
	public void servicesCheckedOutOfSightAreBooked() throws Exception {
		Screen screen = Screen.launch();
		screen.menu("appointment");
		screen.type("editName1", "Dev Patel");
		screen.menu("Next");
		screen.click("Haircut");
		screen.click("Facial");
		// Both checks hold, even for a row the short screen scrolled past.
		assertEquals(Arrays.asList("[x] Haircut", "[ ] Hair Colouring", "[ ] Manicure", "[ ] Pedicure", "[x] Facial"),
				screen.rows("ListView1"));
		screen.menu("Done");
		assertTrue(Screen.mail("bookings@salon.example").contains("Services:<br/>Haircut<br/>Facial<br/>"));
	}
}
