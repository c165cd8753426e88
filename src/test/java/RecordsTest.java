/*
 * Round-trips a Credit and a Debit through their byte forms and compares the rebuilt objects by
 * string form and date; for the debit, it also compares the cheque number.
 */
import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class RecordsTest {
	@Test
	public void creditSurvivesItsBytes() {
		// Fixed millisecond dates keep the round trip independent of the clock.
		Credit credit = new Credit(0, 1200, 5, "Pay", new Date(1790000000000L), 7);
		Credit loaded = new Credit();
		loaded.deserialize(credit.serialize());
		assertEquals(credit.toString(), loaded.toString());
		assertEquals(credit.getDate(), loaded.getDate());
	}

	@Test
	public void debitSurvivesItsBytes() {
		Debit debit = new Debit(2, "Phone", 15, 99, "Line rental", new Date(1790000000000L), 9, 104);
		Debit loaded = new Debit();
		loaded.loadFromBytes(debit.toBytes());
		assertEquals(debit.toString(), loaded.toString());
		assertEquals(104, loaded.getChequeNumber());
		assertEquals(debit.getDate(), loaded.getDate());
	}
}
