/*
 * Checks the amount rules of AmountUtil directly, without the emulator. Amounts are validated as
 * text and then split into a pounds part and a pence part, each carrying the sign of the whole
 * amount. formatAmount recombines two such parts, carrying whole pounds out of the pence and
 * keeping the sign.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AmountUtilTest {
	@Test
	public void validAmounts() {
		// A pound sign and a comma are accepted, and so is a bare leading or trailing point.
		String[] valid = { "12", "12.5", "12.05", ".5", "7.", "-3.25", "-.5", "£1,50.20" };
		for (int i = 0; i < valid.length; i++) {
			assertTrue(valid[i], AmountUtil.isValidAmount(valid[i]));
		}
		// Three decimal places, repeated points or signs, a minus not at the start and the
		// eleven-digit 99999999999 are all refused.
		String[] invalid = { "", "abc", "1.234", "1.2.3", "--1", "1-2", "99999999999" };
		for (int i = 0; i < invalid.length; i++) {
			assertFalse(invalid[i], AmountUtil.isValidAmount(invalid[i]));
		}
	}

	@Test
	public void parseSplitsPoundsAndPence() {
		assertEquals(12, AmountUtil.parseAmount("12.5", false));
		assertEquals(50, AmountUtil.parseAmount("12.5", true));
		assertEquals(5, AmountUtil.parseAmount("12.05", true));
		// With no whole pounds the minus survives only in the pence, so -.05 gives 0 pounds and -5
		// pence.
		assertEquals(0, AmountUtil.parseAmount("-.05", false));
		assertEquals(-5, AmountUtil.parseAmount("-.05", true));
		assertEquals(-3, AmountUtil.parseAmount("-3.25", false));
		assertEquals(-25, AmountUtil.parseAmount("-3.25", true));
	}

	@Test
	public void negativeForms() {
		assertTrue(AmountUtil.isNonNegative("0.00"));
		assertFalse(AmountUtil.isNonNegative("-4"));
		assertFalse(AmountUtil.isNonNegative("-0.05"));
	}

	@Test
	public void formatCarriesPenceAndSign() {
		// Each row combines as pounds * 100 + pence: 5 and -250 give 500 - 250 = 250 pence, shown
		// as 2.50; 1 and -150 give -50, shown as -0.50; -1 and 150 give 50, shown as 0.50.
		String[][] cases = {
			// pounds, pence, shown
			{ "2", "150", "3.50" }, { "5", "-250", "2.50" }, { "1", "-50", "0.50" },
			{ "0", "-5", "-0.05" }, { "-1", "50", "-0.50" }, { "-3", "150", "-1.50" }, { "-3", "-150", "-4.50" },
			{ "1", "-150", "-0.50" }, { "0", "-150", "-1.50" }, { "1", "-250", "-1.50" }, { "-1", "150", "0.50" },
		};
		for (int i = 0; i < cases.length; i++) {
			assertEquals(cases[i][0] + " " + cases[i][1], cases[i][2],
					AmountUtil.formatAmount(Integer.parseInt(cases[i][0]), Integer.parseInt(cases[i][1])));
		}
	}
}
