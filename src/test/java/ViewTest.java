/*
 * Checks the View reports built from a starting balance of 100.00, a cheque last month and three
 * entries this month. Each report is read back as nested rows of cells, and the expected strings
 * mark header and total cells with * and credit rows with ^. It covers Last Month, This Month from
 * the balance brought forward, and a date range, including the error for reversed dates.
 */
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

public class ViewTest {
	static final String HEADER = "[*Date, *Type, *Amount, *Sub Total, *Payee, *Cheque No.]";

	/**
	 * Formats a day of a month counted from now, taken at noon, in the form the report rows use.
	 */
	static String day(int months, int day) {
		return new SimpleDateFormat("dd.MM.yyyy").format(date(months, day, 12));
	}

	/**
	 * The month title as a report shows it, in UK English month names.
	 */
	static String month(int months) {
		return new SimpleDateFormat("MMMM yyyy", Locale.UK).format(date(months, 1, 12));
	}

	@Test
	public void monthAndRangeReports() throws Exception {
		open();
		startingBalance("100.00");
		newDebit("Cheque", date(-1, 15, 12), "Gas", "30", "7", null);
		// Hour 0 puts this credit at the very start of the month, and it still falls within This
		// Month.
		newCredit("Other Income", date(0, 1, 0), "50", "Gift", null);
		newDebit("Cash", date(0, 2, 12), "Shop", "20", null, null);
		newCredit("Other Income", date(0, 3, 12), "5.50", "Refund", null);
		select("View");
		waitFor("Views");

		select("Last Month");
		waitFor(month(-1));
		// nothing lies before the month: it starts from the starting balance
		assertEquals("[" + HEADER + ", [^-, ^Start Balance, ^£100.00, ^£100.00, ^-, ^-], "
				+ "[" + day(-1, 15) + ", Cheque, £-30.00, £70.00, Gas, 7], [, *Total, *£70.00, *£70.00, , ]]", text());
		command("Back");
		waitFor("Views");

		// The month opens on the 70.00 carried forward: +50 gives 120.00, -20 gives 100.00 and
		// +5.50 gives 105.50, while the Total amount of 35.50 sums only this month's entries.
		select("This Month");
		waitFor(month(0));
		// credits and debits merged by date, from the balance brought forward
		assertEquals("[" + HEADER + ", [^" + day(0, 1) + ", ^Other Income, ^£50.00, ^£120.00, ^-, ^-], "
				+ "[" + day(0, 2) + ", Cash, £-20.00, £100.00, Shop, -], "
				+ "[^" + day(0, 3) + ", ^Other Income, ^£5.50, ^£105.50, ^-, ^-], [, *Total, *£35.50, *£105.50, , ]]", text());
		command("Back");
		waitFor("Views");

		select("Date Range");
		waitFor("Select Date Range");
		set("Start Date", date(0, 2, 0));
		set("End Date", date(-1, 15, 0));
		command("View");
		waitFor("Error");
		assertEquals("Your start date must be before your end date.", text());
		command("OK");
		waitFor("Select Date Range");
		set("Start Date", date(-1, 15, 0));
		set("End Date", date(0, 2, 23));
		command("View");
		waitFor(new SimpleDateFormat("d MMMM yyyy", Locale.UK).format(date(-1, 15, 0)) + " - "
				+ new SimpleDateFormat("d MMMM yyyy", Locale.UK).format(date(0, 2, 0)));
		assertEquals("[" + HEADER + ", [^-, ^Start Balance, ^£100.00, ^£100.00, ^-, ^-], "
				+ "[" + day(-1, 15) + ", Cheque, £-30.00, £70.00, Gas, 7], "
				+ "[^" + day(0, 1) + ", ^Other Income, ^£50.00, ^£120.00, ^-, ^-], "
				+ "[" + day(0, 2) + ", Cash, £-20.00, £100.00, Shop, -], [, *Total, *£100.00, *£100.00, , ]]", text());
		command("Back");
		waitFor("Views");
	}
}
