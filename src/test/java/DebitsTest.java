/*
 * Walks the Debits screens: an alert for an empty list, the field checks for a cheque debit, then
 * debits of each type, with a direct debit that repeats monthly. It checks that entries list by
 * date and that a cheque number follows on from the last one used. It also checks that editing
 * updates the row and that deleting removes it.
 */
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DebitsTest {
	@Test
	public void newEditAndDeleteDebits() throws Exception {
		open();
		select("Debits");
		waitFor("Debits");
		select("Edit");
		waitFor("No Debit Records");
		assertEquals("Sorry, You don't have any debit records.", text());
		command("OK");
		waitFor("Debits");

		select("New");
		waitFor("Debit Type");
		select("Cheque");
		waitFor("New Debit - Cheque");
		// The first cheque in an empty book offers number 1.
		assertTrue(text(), text().contains("Cheque No.=1\n"));
		// Fields are set one after another, so each row clears the previous error and reveals the
		// next check, in the order Save applies them: payee, amount, cheque number, then the sign
		// of the amount.
		String[][] errors = {
			// field, value, then the error on Save
			{ "Payee", "", "You must enter a payee for the debit." },
			{ "Payee", "Gas", "You must enter a debit amount." },
			{ "Amount (£)", "-3", "You must enter a cheque number." },
			{ "Cheque No.", "100", "You must enter a positive debit amount." },
		};
		set("Cheque No.", "");
		for (int i = 0; i < errors.length; i++) {
			set(errors[i][0], errors[i][1]);
			command("Save");
			waitFor("Error");
			assertEquals(errors[i][2], text());
			command("OK");
			waitFor("New Debit - Cheque");
		}
		set("Date", CreditsTest.day(2026, 1, 1));
		set("Description", "Gas");
		set("Amount (£)", "30");
		command("Save");
		waitFor("Debits");
		command("Back");
		waitFor("Main Menu - Default");

		// With no cheque number given, Water takes the one after 100, and the edit screen later
		// shows it as 101.
		newDebit("Cheque", CreditsTest.day(2026, 1, 2), "Water", "12.34", null, null);
		newDebit("Cash", CreditsTest.day(2026, 3, 5), "Shop", "2.50", null, null);
		// Yes repeats the phone debit monthly from 10 January to 10 December, twelve rows; No
		// keeps the club debit single.
		newDebit("Direct Debit", CreditsTest.day(2026, 1, 10), "Phone", "15", null, "Yes");
		newDebit("Standing Order", CreditsTest.day(2026, 2, 20), "Club", "8", null, "No");
		newDebit("Other", CreditsTest.day(2026, 2, 25), "Rent", "500", null, null);
		select("Debits");
		waitFor("Debits");
		select("Edit");
		waitFor("Debits");
		assertEquals("01.01.2026 £30.00 (Gas)\n02.01.2026 £12.34 (Water)\n10.01.2026 £15.00 (Phone)\n"
				+ "10.02.2026 £15.00 (Phone)\n20.02.2026 £8.00 (Club)\n25.02.2026 £500.00 (Rent)\n"
				+ "05.03.2026 £2.50 (Shop)\n10.03.2026 £15.00 (Phone)\n10.04.2026 £15.00 (Phone)\n"
				+ "10.05.2026 £15.00 (Phone)\n10.06.2026 £15.00 (Phone)\n10.07.2026 £15.00 (Phone)\n"
				+ "10.08.2026 £15.00 (Phone)\n10.09.2026 £15.00 (Phone)\n10.10.2026 £15.00 (Phone)\n"
				+ "10.11.2026 £15.00 (Phone)\n10.12.2026 £15.00 (Phone)\n", text());

		select("02.01.2026");
		waitFor("Edit Debit - Cheque");
		// newDebit uses the payee as the description, so Water appears twice.
		assertEquals("Payee=Water\nAmount (£)=12.34\nCheque No.=101\nDescription=Water\n", text());
		set("Amount (£)", "13");
		command("Save");
		waitFor("Debits");
		assertTrue(text(), text().contains("02.01.2026 £13.00 (Water)\n"));
		command("Back");
		waitFor("Debits");

		select("Delete");
		waitFor("Debits");
		select("25.02.2026");
		waitFor("Delete Record");
		command("Yes");
		waitFor("Debits");
		select("Edit");
		waitFor("Debits");
		// The 17 rows less the deleted rent leave 16.
		assertEquals(16, text().split("\n").length);
		assertTrue(text(), !text().contains("Rent"));
	}
}
