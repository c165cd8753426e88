/*
 * Checks that Current Balance counts only entries dated up to now. Starting from 10.00, the 5.25
 * credit and the 2.75 debit from an hour ago give 12.50. The credit and the debit dated a day
 * ahead are left out.
 */
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class CurrentBalanceTest {
	@Test
	public void countsEntriesUpToToday() throws Exception {
		open();
		startingBalance("10.00");
		Date earlier = new Date(System.currentTimeMillis() - 3600000L);
		Date later = new Date(System.currentTimeMillis() + 86400000L);
		newCredit("Other Income", earlier, "5.25", "Gift", null);
		newCredit("Other Income", later, "100", "Bonus", null);
		newDebit("Cash", earlier, "Shop", "2.75", null, null);
		newDebit("Other", later, "Rent", "50", null, null);
		select("Current Balance");
		waitFor("Current Balance");
		assertEquals("Your current balance is\n\n£12.50", text());
	}
}
