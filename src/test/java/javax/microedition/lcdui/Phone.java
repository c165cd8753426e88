package javax.microedition.lcdui;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts MyChequeBook in MicroEmulator's headless host and acts on its
 * screens as a user does. It lives in this package to reach a screen's commands and listener.
 */
public final class Phone {

	/** The screen last acted on: waitFor looks for the one that follows it */
	private static Displayable last;

	static {
		// Run in the afternoon, local time, where the 12-hour and 24-hour clocks differ
		int offset = 14 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		// At 09:00 GMT the offset is 5, giving GMT+5 and a local hour of 14; it ranges from GMT-9
		// to GMT+14. It is set before any test builds a date.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset < 0 ? "-" : "+") + Math.abs(offset)));
	}

	/** Starts the MIDlet, skips the splash screen with a key and waits for the cheque book choice. */
	public static void start(String... options) throws Exception {
		// args[0] names the MIDlet class; the options follow, such as --rms file.
		String[] args = new String[options.length + 1];
		args[0] = "MyChequeBook";
		System.arraycopy(options, 0, args, 1, options.length);
		Headless.main(args);
		// Gives up quietly after 20 seconds; waitFor then reports the screen that shows.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			Displayable d = current();
			// Only a canvas whose chequeBook field is set counts as the splash; a canvas class
			// without that field makes getDeclaredField throw.
			if (d instanceof Canvas && isSplash(d)) {
				d.keyReleased(Canvas.KEY_NUM5);
				break;
			}
		}
		waitFor("Select Cheque Book");
	}

	/** Starts the MIDlet and opens the Default cheque book's main menu. */
	public static void open(String... options) throws Exception {
		start(options);
		command("Continue");
		waitFor("Main Menu - Default");
	}

	private static boolean isSplash(Displayable d) throws Exception {
		java.lang.reflect.Field chequeBook = d.getClass().getDeclaredField("chequeBook");
		chequeBook.setAccessible(true);
		return chequeBook.get(d) != null;
	}

	/** Picks Exit on the main menu: the exit screen shows, then the MIDlet ends. Returns the milliseconds it took. */
	public static long exit() throws Exception {
		select("Exit");
		long start = System.currentTimeMillis();
		// Allows 2 seconds for the exit screen, then up to 10 seconds from selecting Exit for
		// another MIDlet to become current; the time returned counts from the selection.
		while (!current().getClass().getName().equals("SplashCanvas")) {
			if (System.currentTimeMillis() - start > 2000) {
				throw new AssertionError("no exit screen; it shows " + current());
			}
			Thread.sleep(20);
		}
		for (; System.currentTimeMillis() - start < 10000; Thread.sleep(50)) {
			if (!MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MyChequeBook")) {
				return System.currentTimeMillis() - start;
			}
		}
		throw new AssertionError("the MIDlet did not end");
	}

	/** Deletes the record stores that the host keeps on file (--rms file). */
	public static void deleteStores() {
		// Only files one folder below .microemulator are removed, and the folders stay; a missing
		// folder leaves nothing to do.
		File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles();
		for (int i = 0; suites != null && i < suites.length; i++) {
			File[] stores = suites[i].listFiles();
			for (int n = 0; stores != null && n < stores.length; n++) {
				stores[n].delete();
			}
		}
	}

	/** A date in this month, months later (or earlier), at this day and hour on the hour. */
	public static Date date(int months, int day, int hour) {
		Calendar c = Calendar.getInstance();
		// date(0, 1, 0) is midnight starting this month; a day past the month's end rolls into the
		// next month under the lenient Calendar.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, months);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** Sets the starting balance from the main menu of the Default cheque book. */
	public static void startingBalance(String amount) throws Exception {
		select("Starting Balance");
		waitFor("Starting Balance");
		set("Amount (£)", amount);
		command("Save");
		waitFor("Main Menu - Default");
	}

	/** Main menu, Credits, New: enters a credit and answers the repeat question where one is given. */
	public static void newCredit(String type, Date date, String amount, String description, String repeat) throws Exception {
		select("Credits");
		waitFor("Credits");
		select("New");
		waitFor("Credit Type");
		select(type);
		waitFor("New Credit");
		set("Date", date);
		set("Amount (£)", amount);
		set("Description", description);
		command("Save");
		if (repeat != null) {
			waitFor("Repeat Payments");
			command(repeat);
		}
		waitFor("Credits");
		command("Back");
		waitFor("Main Menu - Default");
	}

	/** Main menu, Debits, New: enters a debit, described by its payee, with this cheque number where given, and answers the repeat question where one is given. */
	public static void newDebit(String type, Date date, String payee, String amount, String chequeNo, String repeat) throws Exception {
		// The description is always the payee, so the lists show the payee in brackets.
		select("Debits");
		waitFor("Debits");
		select("New");
		waitFor("Debit Type");
		select(type);
		// The type must match the form title's wording, as in New Debit - Cheque.
		waitFor("New Debit - " + type);
		set("Date", date);
		set("Payee", payee);
		set("Description", payee);
		set("Amount (£)", amount);
		if (chequeNo != null) {
			set("Cheque No.", chequeNo);
		}
		command("Save");
		if (repeat != null) {
			waitFor("Repeat Payments");
			command(repeat);
		}
		waitFor("Debits");
		command("Back");
		waitFor("Main Menu - Default");
	}

	public static Displayable current() {
		// Null while no MIDlet is current.
		return MIDletBridge.getCurrentMIDlet() == null ? null : Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** Waits for the screen with this title to be shown. */
	public static Displayable waitFor(String title) throws InterruptedException {
		Displayable d = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			d = current();
			// Skipping the screen last acted on keeps a list from matching itself when its next
			// screen has the same title, as when the Credits list's Edit opens another list titled
			// Credits. An action that shows the same object again times out after 10 seconds.
			if (d != null && d != last && title.equals(d.getTitle())) {
				return d;
			}
		}
		throw new AssertionError("expected screen '" + title + "' but shows '" + (d == null ? null : d.getTitle()) + "': " + text(d));
	}

	/** Fires the current screen's command with this label. */
	public static void command(String label) {
		Displayable d = current();
		Vector commands = d.getCommands();
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) {
				// Recorded before the listener runs, since the listener may switch screens before
				// it returns.
				last = d;
				d.getCommandListener().commandAction(c, d);
				return;
			}
		}
		throw new AssertionError("no command '" + label + "' on '" + d.getTitle() + "'");
	}

	/** Selects the current list's line that starts with this text. */
	public static void select(String line) {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			// The first line that starts with the text after trimming wins; a date such as
			// 15.01.2026 picks its whole record line.
			if (list.getString(i).trim().startsWith(line)) {
				// Selected before the command fires so that the listener reads this index.
				list.setSelectedIndex(i, true);
				last = list;
				list.getCommandListener().commandAction(List.SELECT_COMMAND, list);
				return;
			}
		}
		throw new AssertionError("no line '" + line + "' in " + text(list));
	}

	/** Sets the current form's field with this label: text, a Date or a choice index. */
	public static void set(String label, Object value) {
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			// a DateField keeps its own label
			if (label.equals(item instanceof DateField ? ((DateField) item).label : item.getLabel())) {
				// Any other item is taken for a ChoiceGroup and needs an Integer index; a value of
				// the wrong type throws ClassCastException.
				if (item instanceof TextField) {
					((TextField) item).setString((String) value);
				} else if (item instanceof DateField) {
					((DateField) item).setDate((Date) value);
				} else {
					((ChoiceGroup) item).setSelectedIndex(((Integer) value).intValue(), true);
				}
				return;
			}
		}
		throw new AssertionError("no field '" + label + "' on '" + form.getTitle() + "'");
	}

	/** What the screen shows: an alert's text, a form's items, a list's lines or the report's rows. */
	public static String text(Displayable d) {
		StringBuffer sb = new StringBuffer();
		if (d instanceof Alert) {
			sb.append(((Alert) d).getString());
		} else if (d instanceof Form) {
			Form form = (Form) d;
			for (int i = 0; i < form.size(); i++) {
				Item item = form.get(i);
				// A StringItem adds no newline, and DateFields and other items add nothing, so
				// dates never show in the text.
				if (item instanceof StringItem) {
					sb.append(((StringItem) item).getText());
				} else if (item instanceof TextField) {
					sb.append(item.getLabel()).append('=').append(((TextField) item).getString()).append('\n');
				} else if (item instanceof ChoiceGroup) {
					ChoiceGroup group = (ChoiceGroup) item;
					for (int n = 0; n < group.size(); n++) {
						sb.append(group.isSelected(n) ? "(*) " : "( ) ").append(group.getString(n)).append('\n');
					}
				}
			}
		} else if (d instanceof List) {
			List list = (List) d;
			for (int i = 0; i < list.size(); i++) {
				sb.append(list.getString(i)).append('\n');
			}
		} else if (d != null) {
			// Any other screen, such as the report, shows as its toString.
			sb.append(d.toString());
		}
		return sb.toString();
	}

	public static String text() {
		return text(current());
	}
}
