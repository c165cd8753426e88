/*
 * Walks the Credits screens end to end: alerts for an empty list, checks on the amount, then three
 * credits, one of which repeats monthly. It checks the order and format of the listing, edits the
 * latest credit, and deletes the earliest only after one refused confirmation.
 */
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class CreditsTest {
	/**
	 * Calendar months count from 0, hence month - 1; the time is fixed at noon.
	 */
	static Date day(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, day, 12, 0, 0);
		return c.getTime();
	}

	@Test
	public void newEditAndDeleteCredits() throws Exception {
		open();
		select("Credits");
		waitFor("Credits");
		// Edit and Delete on an empty list each show the same alert and return to Credits.
		String[] actions = { "Edit", "Delete" };
		for (int i = 0; i < actions.length; i++) {
			select(actions[i]);
			waitFor("No Credit Records");
			assertEquals("Sorry, You don't have any credit records.", text());
			command("OK");
			waitFor("Credits");
		}
		select("New");
		waitFor("Credit Type");
		select("Other Income");
		waitFor("New Credit");
		command("Save");
		waitFor("Error");
		assertEquals("You must enter a credit amount.", text());
		command("OK");
		waitFor("New Credit");
		set("Amount (£)", "-5");
		command("Save");
		waitFor("Error");
		assertEquals("You must enter a positive credit amount.", text());
		command("OK");
		waitFor("New Credit");
		command("Cancel");
		waitFor("Credit Type");
		command("Back");
		waitFor("Credits");
		command("Back");
		waitFor("Main Menu - Default");

		// Yes on 31 October adds monthly copies through September of the next year, twelve Pay
		// rows in all, each on the month's last day when it has fewer days, such as 28.02.2027.
		newCredit("Salary", day(2026, 10, 31), "1000", "Pay", "Yes");
		newCredit("Salary", day(2026, 1, 15), "200", "Bonus", "No");
		// Null means no repeat question is expected, as for this Other Income credit.
		newCredit("Other Income", day(2027, 12, 20), "5", "Gift", null);
		select("Credits");
		waitFor("Credits");
		select("Edit");
		waitFor("Credits");
		// Rows are sorted by date, so the January bonus comes first and the December gift comes
		// last.
		assertEquals("15.01.2026 £200.00 (Bonus)\n31.10.2026 £1000.00 (Pay)\n30.11.2026 £1000.00 (Pay)\n"
				+ "31.12.2026 £1000.00 (Pay)\n31.01.2027 £1000.00 (Pay)\n28.02.2027 £1000.00 (Pay)\n"
				+ "31.03.2027 £1000.00 (Pay)\n30.04.2027 £1000.00 (Pay)\n31.05.2027 £1000.00 (Pay)\n"
				+ "30.06.2027 £1000.00 (Pay)\n31.07.2027 £1000.00 (Pay)\n31.08.2027 £1000.00 (Pay)\n"
				+ "30.09.2027 £1000.00 (Pay)\n20.12.2027 £5.00 (Gift)\n", text());

		// select matches a row by its start, so the date alone picks the row.
		select("20.12.2027");
		waitFor("Edit Credit");
		assertEquals("Amount (£)=5.00\nDescription=Gift\n", text());
		set("Date", day(2027, 12, 21));
		set("Amount (£)", "6.5");
		set("Description", "Gift card");
		command("Save");
		waitFor("Credits");
		assertEquals("21.12.2027 £6.50 (Gift card)\n", text().substring(text().indexOf("21.12.2027")));
		command("Back");
		waitFor("Credits");

		select("Delete");
		waitFor("Credits");
		select("15.01.2026");
		waitFor("Delete Record");
		command("No");
		waitFor("Credits");
		select("15.01.2026");
		waitFor("Delete Record");
		command("Yes");
		waitFor("Credits");
		select("Edit");
		waitFor("Credits");
		// The 14 rows less the deleted bonus leave 13, with the first Pay row now at the top.
		assertEquals(13, text().split("\n").length);
		assertEquals("31.10.2026 £1000.00 (Pay)", text().split("\n")[0]);
	}
}
