/*
 * Runs the app's activities under Robolectric and acts on them by id name or by shown text.
 * launch() starts one SalonService per test JVM on a free local port, publishes its URL in the
 * salon.service.url property, reseeds it and opens the launcher activity. Each action then calls
 * settle(), which runs the main looper and swaps activity for each activity the app starts, so
 * later lookups act on the current screen. Views are found by resource id name first, then by
 * exact shown text, scrolling lists if needed. Dialogs are found through ShadowDialog, and
 * toString() renders the whole screen for failure messages and for AppStart's output.
 */
package com.LorlaNo.SalonManagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import salon.SalonService;

/**
 * Drives the app under Robolectric as its user would: it starts the stand-in service on 127.0.0.1,
 * opens MainActivity through the manifest's launcher intent and follows every activity the app
 * starts. Targets are view id names or the text a view or dialog shows.
 */
public class Screen {
	/**
	 * Shared by every Screen in the JVM and started once; each launch only resets its data.
	 */
	static SalonService service;
	/**
	 * The screen the user is on; open and settle replace it whenever another activity starts.
	 */
	Activity activity;

	/** Reseeds the stand-in service, then opens the launcher. */
	static Screen launch() throws Exception {
		// The first launch starts the service on port 0 so that the system picks a free port, and
		// sets the URL property before any activity is created.
		if (service == null) {
			service = new SalonService(new File(System.getProperty("salon.data")),
					new File(System.getProperty("salon.outbox")));
			int port = service.start(0);
			System.setProperty("salon.service.url", "http://127.0.0.1:" + port + "/app/AndroidWebService.asmx");
		}
		// Reset on each launch, so each test sees the same seeded data and numbering starts over.
		service.reset();
		Screen screen = new Screen();
		screen.home();
		return screen;
	}

	/** Launches and logs in from the login screen. */
	static Screen login(String user, String password) throws Exception {
		Screen screen = launch();
		screen.type("editUserName", user);
		screen.type("editPassword", password);
		screen.click("btnLogin");
		return screen;
	}

	void home() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Resolves the launcher from the manifest instead of naming MainActivity, so whichever
		// activity the manifest marks is the one opened.
		launcher.setClassName(app, app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
		open(launcher);
	}

	void open(Intent intent) throws Exception {
		// setup() takes the activity through create, start and resume; settle then lets its calls
		// finish.
		activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		settle();
	}

	/** Lets the app's calls finish and opens what it started, until nothing more happens. */
	void settle() throws Exception {
		// Loops in 50 ms steps until three quiet steps come in a row, failing after 20 seconds. A
		// newly started activity or a showing ProgressDialog resets the count, so work behind a
		// progress dialog is waited for.
		long end = System.currentTimeMillis() + 20000;
		for (int quiet = 0; quiet < 3;) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the screen did not settle");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// getNextStartedActivity removes the Intent it returns, so each started activity is
			// opened once; Intents without a component are passed over.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				quiet = 0;
			} else if (dialog() instanceof ProgressDialog) {
				quiet = 0;
				// A real sleep gives work on other threads time to finish, which idling the looper
				// alone does not.
				Thread.sleep(20);
			} else {
				quiet++;
			}
		}
	}

	/** The dialog on top, or null. */
	static Dialog dialog() {
		// The last showing dialog in the shown list is taken as the top one; dismissed dialogs
		// stay in that list but are skipped.
		Dialog top = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				top = dialog;
			}
		}
		return top;
	}

	View view(String target) {
		// getIdentifier returns 0 for an unknown name, which sends the search to shown text; only
		// if that also fails are lists scrolled down and searched again.
		int id = activity.getResources().getIdentifier(target, "id", activity.getPackageName());
		View view = id == 0 ? null : activity.findViewById(id);
		if (view == null) {
			view = byText(activity.getWindow().getDecorView(), target);
		}
		if (view == null && scrollDown(activity.getWindow().getDecorView())) {
			// Idling lets the lists lay out the rows brought into view before the second search.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			view = byText(activity.getWindow().getDecorView(), target);
		}
		if (view == null) {
			throw new AssertionError("no view " + target + " on\n" + this);
		}
		return view;
	}

	/** Scrolls the screen's lists to their ends, as a user looking for something below would. */
	private static boolean scrollDown(View view) {
		// Selecting the last position scrolls a ListView to its end; other groups are searched for
		// lists inside them, and the result tells whether any list was found.
		if (view instanceof ListView) {
			((ListView) view).setSelection(((ListView) view).getCount() - 1);
			return true;
		}
		boolean scrolled = false;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			scrolled |= scrollDown(((ViewGroup) view).getChildAt(i));
		}
		return scrolled;
	}

	private static View byText(View view, String text) {
		// Matches only a shown TextView whose whole text equals the target, so buttons and labels
		// count too; the search is depth first and the first match wins.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = byText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	String text(String target) {
		return ((TextView) view(target)).getText().toString();
	}

	void type(String target, String text) {
		((TextView) view(target)).setText(text);
	}

	/** Clicks a dialog's button or item, else a view; a plain list row is clicked as an item. */
	void click(String target) throws Exception {
		// A showing AlertDialog takes every click: first a shown positive, negative or neutral
		// button with that text, then a list item with that text. Anything else fails instead of
		// clicking behind the dialog.
		Dialog dialog = dialog();
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
					DialogInterface.BUTTON_NEUTRAL }) {
				Button button = alert.getButton(which);
				if (button != null && button.isShown() && button.getText().toString().equals(target)) {
					button.performClick();
					settle();
					return;
				}
			}
			ListView items = alert.getListView();
			for (int i = 0; items != null && i < items.getAdapter().getCount(); i++) {
				if (String.valueOf(items.getAdapter().getItem(i)).equals(target)) {
					// A null view with the index as both position and id is enough to choose an
					// entry of a list dialog, such as a context-menu item.
					items.performItemClick(null, i, i);
					settle();
					return;
				}
			}
			throw new AssertionError("no " + target + " on\n" + this);
		}
		View view = view(target);
		// A non-clickable view inside an adapter row goes to the list's item click, as a tap on
		// that row would. Clickable views such as check boxes get their own click.
		View row = row(view);
		if (row != null && !view.isClickable()) {
			ListView list = (ListView) row.getParent();
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		settle();
	}

	/** Long-presses the list row that shows the text, opening its context menu. */
	void hold(String text) throws Exception {
		// If the text is not inside an adapter row, row returns null and this call throws.
		row(view(text)).showContextMenu();
		settle();
	}

	private static View row(View view) {
		// Climbs parents until reaching the view whose parent is an AdapterView, which is the row;
		// returns null at the top of the tree.
		while (view.getParent() instanceof View) {
			if (view.getParent() instanceof AdapterView) {
				return view;
			}
			view = (View) view.getParent();
		}
		return null;
	}

	RoboMenu menu() {
		// Builds a fresh RoboMenu from onCreateOptionsMenu on each call, so item visibility
		// reflects the current activity.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Chooses a visible item of the action bar's menu. */
	void menu(String target) throws Exception {
		// Menu targets are resource id names only, and hidden items count as missing, as they
		// would on the action bar.
		MenuItem item = menu().findItem(activity.getResources().getIdentifier(target, "id", activity.getPackageName()));
		if (item == null || !item.isVisible()) {
			throw new AssertionError("no menu item " + target + " on\n" + this);
		}
		// Going through onMenuItemSelected with the options-panel feature reaches
		// onOptionsItemSelected as a real tap would.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		settle();
	}

	void pick(String spinner, String text) throws Exception {
		Spinner view = (Spinner) view(spinner);
		for (int i = 0; i < view.getCount(); i++) {
			if (view.getItemAtPosition(i).toString().equals(text)) {
				// settle after setSelection lets the spinner's selection listener run on the
				// looper.
				view.setSelection(i);
				settle();
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + spinner);
	}

	/** Sets the open date picker to MM/DD/YYYY and confirms it. */
	void date(String date) throws Exception {
		String[] parts = date.split("/");
		DatePickerDialog picker = (DatePickerDialog) dialog();
		// DatePickerDialog months are 0-based: 02/14/2027 becomes year 2027, month 1, day 14. The
		// positive button then calls the app's date listener.
		picker.updateDate(Integer.parseInt(parts[2]), Integer.parseInt(parts[0]) - 1, Integer.parseInt(parts[1]));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Runs one step of the start command: type ID TEXT, click T, hold T, menu ID, pick ID TEXT, date D. */
	void run(String step) throws Exception {
		// Splitting into at most three words lets the text of type and pick contain spaces; click
		// and hold take everything after "click " or "hold ", so their targets may contain spaces
		// too.
		String[] words = step.trim().split(" ", 3);
		switch (words[0]) {
		case "type": type(words[1], words.length > 2 ? words[2] : ""); break;
		case "click": click(step.trim().substring(6)); break;
		case "hold": hold(step.trim().substring(5)); break;
		case "menu": menu(words[1]); break;
		case "pick": pick(words[1], words[2]); break;
		case "date": date(words[1]); break;
		default: throw new IllegalArgumentException("unknown step " + step);
		}
	}

	/** The dialog's message, or null. */
	String message() {
		Dialog dialog = dialog();
		// Only an AlertDialog has a message; any other top dialog, or none, gives null.
		return dialog instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null;
	}

	/** The items of the dialog on top, such as a context menu's. */
	List<String> items() {
		List<String> items = new ArrayList<>();
		// A top dialog without a list, or no AlertDialog at all, gives an empty list.
		ListView list = dialog() instanceof AlertDialog ? ((AlertDialog) dialog()).getListView() : null;
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			items.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return items;
	}

	/** Rows of the list: each the texts its views show, joined with " | ". */
	List<String> rows(String list) {
		return rows((ListView) view(list));
	}

	/** Every row the list holds: the shown ones as they are, those scrolled off as the adapter makes them. */
	static List<String> rows(ListView view) {
		List<String> rows = new ArrayList<>();
		// Header and footer rows are left out. Positions on screen are read from their child
		// views, offset by the first visible position; the others are built fresh by the adapter
		// with no view to reuse.
		for (int position = view.getHeaderViewsCount(); position < view.getCount() - view.getFooterViewsCount(); position++) {
			View child = view.getChildAt(position - view.getFirstVisiblePosition());
			StringBuilder row = new StringBuilder();
			texts(child != null ? child : view.getAdapter().getView(position, null, view), row);
			rows.add(row.toString());
		}
		return rows;
	}

	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView) {
			// Texts are joined with " | " in tree order; check boxes and radio buttons get [x] or
			// [ ] before their text.
			out.append(out.length() > 0 ? " | " : "").append(view instanceof CompoundButton
					? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Waits for a mail to the address in the stand-in's outbox and returns it. */
	static String mail(String to) throws Exception {
		// Polls the outbox file up to 200 times, 50 ms apart (about 10 seconds), since mail may be
		// written after the screen settles. Mails are split at blank lines and matched by their
		// opening To: line.
		for (int i = 0; i < 200; i++) {
			String outbox = new String(Files.readAllBytes(new File(System.getProperty("salon.outbox")).toPath()),
					StandardCharsets.UTF_8);
			for (String mail : outbox.split("\n\n")) {
				if (mail.startsWith("To: " + to + "\n")) {
					return mail;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no mail to " + to);
	}

	/** What the screen shows: its title, its views, its menu and any dialog. */
	@Override
	public String toString() {
		// The action bar title, which a screen may set to a record id, is preferred over the
		// activity title.
		StringBuilder out = new StringBuilder("== ").append(activity.getClass().getSimpleName()).append(": ")
				.append(activity.getActionBar() == null ? activity.getTitle() : activity.getActionBar().getTitle())
				.append('\n');
		describe(activity.findViewById(android.R.id.content), out, "");
		StringBuilder items = new StringBuilder();
		RoboMenu menu = menu();
		for (int i = 0; i < menu.size(); i++) {
			// Only visible items are listed, under their id names, which are what menu(String)
			// takes.
			if (menu.getItem(i).isVisible()) {
				items.append(" [").append(activity.getResources().getResourceEntryName(menu.getItem(i).getItemId()))
						.append(": ").append(menu.getItem(i).getTitle()).append(']');
			}
		}
		out.append("menu:").append(items).append('\n');
		Dialog dialog = dialog();
		if (dialog instanceof DatePickerDialog) {
			out.append("dialog: date picker\n");
		} else if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			out.append("dialog: ").append(shadowOf(alert).getTitle()).append(" - ").append(message());
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
				if (alert.getButton(which) != null && alert.getButton(which).isShown()) {
					out.append(" [").append(alert.getButton(which).getText()).append(']');
				}
			}
			for (String item : items()) {
				out.append(" [").append(item).append(']');
			}
			out.append('\n');
		}
		return out.toString();
	}

	private void describe(View view, StringBuilder out, String indent) {
		// Hidden views and everything under them are left out.
		if (!view.isShown()) {
			return;
		}
		// Only ids from the app's own resources (package byte 0x7f) get a name, so framework and
		// generated ids print without one.
		String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? activity.getResources().getResourceEntryName(view.getId()) + ": " : "";
		// Lists other than spinners print their rows and then their footers, such as Load More,
		// marked as buttons; the cast treats any such AdapterView as a ListView.
		if (view instanceof AdapterView && !(view instanceof Spinner)) {
			out.append(indent).append(name).append("list\n");
			ListView list = (ListView) view;
			for (String row : rows(list)) {
				out.append(indent).append("  - ").append(row).append('\n');
			}
			for (int position = list.getCount() - list.getFooterViewsCount(); position < list.getCount(); position++) {
				StringBuilder footer = new StringBuilder();
				texts(list.getAdapter().getView(position, null, list), footer);
				out.append(indent).append("  (button) ").append(footer).append('\n');
			}
		} else if (view instanceof ViewGroup && !(view instanceof Spinner)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out, indent);
			}
		} else if (view instanceof Spinner) {
			out.append(indent).append(name).append('<').append(((Spinner) view).getSelectedItem()).append('>')
					.append(view.isEnabled() ? "" : " (locked)").append('\n');
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			String mark = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ")
					: view instanceof Button ? "(button) " : "";
			// An empty EditText shows its hint in brackets, so empty fields can still be told
			// apart.
			String shown = text.getText().length() == 0 && text.getHint() != null && view instanceof EditText
					? "(" + text.getHint() + ")" : text.getText().toString();
			out.append(indent).append(name).append(mark).append(shown).append('\n');
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			// Images are named by the drawable resource they were created from, or left blank when
			// that is unknown.
			int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			out.append(indent).append(name).append("image ")
					.append(id > 0 ? activity.getResources().getResourceEntryName(id) : "").append('\n');
		}
	}
}
