/*
 * Exercises the query flow: adding a query, the list and its long-press actions, answering, rating
 * and feedback. query() writes queries straight into the local SalonService and can add an update
 * with an answer, so list tests start from known rows. choose() opens the list and long-presses
 * TS0001. Each test starts from a fresh login, which reseeds the service, so the first query saved
 * in a test is TS0001. Mails are read back from the outbox file through Screen.mail.
 */
package com.LorlaNo.SalonManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {

	/** Saves a query of the client user through the stand-in; answered ones get an answer. */
	static void query(String clientUserId, String subject, String submittedBy, boolean answered) throws Exception {
		// The insert returns tables; the new query's id is in the first row of the first table,
		// under Column2, and the update needs it to find the row.
		String id = Screen.service.run("JAVAcallWithTable", "UT_TroubleShootingMaster_Insert{{{null{{{0{{{0{{{"
				+ clientUserId + "{{{" + subject + "{{{Hair feels dry{{{" + submittedBy
				+ "{{{null{{{null{{{1{{{ip{{{dev{{{Test{{{#AttachmentName#AttachmentFile#AttachmentType#$")
				.get(0).get(0).get("Column2");
		// An answered query is made by a second, update call that adds the answer text and the
		// answering name, repeating the insert's other fields.
		if (answered) {
			Screen.service.run("JAVAcall", "UT_TroubleShootingMaster_Update{{{" + id + "{{{null{{{" + subject
					+ "{{{Hair feels dry{{{" + submittedBy + "{{{Use a mild shampoo{{{Salon Admin{{{1{{{null"
					+ "{{{null{{{1{{{ip{{{dev{{{Test");
		}
	}

	/** From the query list, long-presses the first query and chooses the action. */
	static void choose(Screen screen, String action) throws Exception {
		// Long-presses TS0001, so callers must first make sure a query with that id exists.
		screen.menu("ViewList");
		screen.hold("TS0001");
		screen.click(action);
	}

	@Test
	public void clientAddsAQueryAndTheSalonIsMailed() throws Exception {
		Screen screen = Screen.login("ben", "ben123");
		screen.menu("AddQuery");
		// For a client, its own entry is preselected and locked.
		Spinner clients = (Spinner) screen.view("spinner1");
		assertEquals("Ben Das", clients.getSelectedItem().toString());
		assertFalse(clients.isEnabled());
		// Done checks the subject first and then the query, each with its own message that OK has
		// to close before typing goes on.
		screen.menu("Done");
		assertEquals("Please Enter Subject", screen.message());
		screen.click("OK");
		screen.type("editSubject", "Dry hair");
		screen.menu("Done");
		assertEquals("Please Enter Query", screen.message());
		screen.click("OK");
		screen.type("editQuery", "Which treatment?");
		screen.type("editSBy", "Ben");
		screen.menu("Done");
		// The save succeeds with editSBy filled; the staff test below saves without typing it.
		assertEquals("Your query TS0001 is saved.", screen.message());

		String mail = Screen.mail("bookings@salon.example");
		assertTrue(mail, mail.contains("Client: Ben Das<br/>Subject: Dry hair<br/>Query: Which treatment?"));
		// Yes on the confirmation empties the form for the next query.
		screen.click("Yes");
		assertEquals("", screen.text("editSubject"));
	}

	@Test
	public void staffAddsAQueryForTheChosenClientAndListsIt() throws Exception {
		Screen screen = Screen.login("admin", "salon123");
		screen.menu("AddQuery");
		screen.pick("spinner1", "Asha Rao");
		screen.type("editSubject", "Colour fading");
		screen.type("editQuery", "After two weeks");
		screen.menu("Done");
		assertEquals("Your query TS0001 is saved.", screen.message());
		screen.click("Yes");
		screen.menu("ViewList");
		assertEquals(Arrays.asList("TS0001 | Pending | Colour fading | Asha Rao"), screen.rows("ListView1"));
	}

	@Test
	public void listOffersActionsByStatusAndRole() throws Exception {
		Screen screen = Screen.login("admin", "salon123");
		// Two queries for client user 3: TS0001 stays pending and TS0002 is answered.
		query("3", "Pending one", "Ben", false);
		query("3", "Answered one", "Ben", true);
		screen.menu("ViewList");
		screen.hold("TS0001");
		// Staff holding a pending query get View and Replay.
		assertEquals(Arrays.asList("View", "Replay"), screen.items());
		screen.click("View");
		assertTrue(screen.activity instanceof ViewQuery);
		assertEquals("TS0001", screen.activity.getActionBar().getTitle());

		// A new login reseeds the service, so the answered query added next becomes TS0001 again;
		// a client holding it gets View, Rating and FeedBack.
		screen = Screen.login("ben", "ben123");
		query("3", "Answered one", "Ben", true);
		screen.menu("ViewList");
		screen.hold("TS0001");
		assertEquals(Arrays.asList("View", "Rating", "FeedBack"), screen.items());
	}

	@Test
	public void loadMoreAddsTheNextQueriesAndTheirActions() throws Exception {
		Screen screen = Screen.login("admin", "salon123");
		for (int i = 1; i <= 5; i++) {
			query("3", "Pending " + i, "Ben", false);
		}
		// Five pending queries and one answered one make six rows, one more than the first page
		// holds.
		query("3", "Answered", "Ben", true);
		screen.menu("ViewList");
		assertEquals(5, screen.rows("ListView1").size());
		screen.click("Load More");
		assertEquals(6, screen.rows("ListView1").size());
		assertEquals("TS0001 | Pending | Pending 1 | Ben Das", screen.rows("ListView1").get(0));
		// The sixth row arrives only through Load More; it is answered and held by staff, so it
		// offers all four actions.
		screen.hold("TS0006");
		assertEquals(Arrays.asList("View", "Rating", "FeedBack", "Replay"), screen.items());
	}

	@Test
	public void viewShowsTheAnswerAndBlankSubmittedBy() throws Exception {
		Screen screen = Screen.login("ben", "ben123");
		// Submitted-by is stored as the text null, and View must show it as an empty field.
		query("3", "Split ends", "null", true);
		choose(screen, "View");
		assertEquals("Split ends", screen.text("editViewSubject"));
		assertEquals("Hair feels dry", screen.text("editViewQuery"));
		assertEquals("", screen.text("editSubmittedBy"));
		assertEquals("Use a mild shampoo", screen.text("editViewAnswer"));
		// The answer is shown, but with no rating yet the rating face stays hidden.
		assertTrue(screen.view("editViewAnswer").isShown());
		assertFalse(screen.view("imageRating").isShown());
	}

	@Test
	public void replyIsSavedAndMailedToTheClient() throws Exception {
		Screen screen = Screen.login("admin", "salon123");
		query("2", "Colour fading", "Asha", false);
		// Replay opens the reply form for the held query, with pending selected at first.
		choose(screen, "Replay");
		assertEquals("Colour fading", screen.text("editViewSubject"));
		assertTrue(((RadioButton) screen.view("pending1")).isChecked());
		screen.type("editViewAnswer", "Use a colour-safe shampoo");
		screen.type("editAnsBy", "Salon Admin");
		screen.type("editNote", "Called her");
		// Confirm sets the status that the list later shows as Confirm.
		screen.click("Confirm");
		screen.menu("Done");
		assertEquals("Query TS0001 is saved.", screen.message());

		String mail = Screen.mail("asha@example.com");
		assertTrue(mail, mail.contains("Dear Asha Rao,"));
		assertTrue(mail, mail.contains("Answer: Use a colour-safe shampoo"));
		// The rating link's uid is computed with ERPSetting.EncryptString, so the expected text is
		// built the same way instead of being written out.
		assertTrue(mail, mail.contains("http://erp-server.example/saloonerp/Rating.aspx?uid="
				+ ERPSetting.EncryptString("1")));
		screen.click("Yes");
		// After Yes, the list shows the query's new status.
		assertEquals(Arrays.asList("TS0001 | Confirm | Colour fading | Asha Rao"), screen.rows("ListView1"));
	}

	@Test
	public void ratingIsStoredAndViewShowsItsFace() throws Exception {
		Screen screen = Screen.login("ben", "ben123");
		query("3", "Split ends", "Ben", true);
		choose(screen, "Rating");
		// Choosing a rating saves it at once, with no Done step.
		screen.click("Not Bad");
		assertEquals("Thank you for rating the answer.", screen.message());
		screen.click("Yes");
		screen.hold("TS0001");
		screen.click("View");
		ImageView face = (ImageView) screen.view("imageRating");
		assertTrue(face.isShown());
		// The face is checked by the drawable resource it was created from, which must match the
		// Not Bad choice.
		assertEquals(R.drawable.emotion_notbad, shadowOf(face.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void feedbackIsStoredAndViewShowsIt() throws Exception {
		Screen screen = Screen.login("ben", "ben123");
		query("3", "Split ends", "Ben", true);
		choose(screen, "FeedBack");
		// Done with an empty description is refused first.
		screen.menu("Done");
		assertEquals("Please Enter Description", screen.message());
		screen.click("OK");
		screen.type("editText3", "Very helpful");
		screen.menu("Done");
		assertEquals("Thank you for your feedback.", screen.message());
		screen.click("Yes");
		screen.hold("TS0001");
		screen.click("View");
		// The review field becomes visible only once feedback exists.
		assertEquals(View.VISIBLE, screen.view("editReview").getVisibility());
		assertEquals("Very helpful", screen.text("editReview"));
	}
}
