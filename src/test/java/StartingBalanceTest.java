/*
 * Checks on file-backed stores that an empty starting balance is refused, and that 100.5 is saved
 * and reads back as 100.50 after a restart.
 */
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartingBalanceTest {
	@Test
	public void savedAndShownAfterARestart() throws Exception {
		deleteStores();
		open("--rms", "file");
		select("Starting Balance");
		waitFor("Starting Balance");
		set("Amount (£)", "");
		command("Save");
		waitFor("Error");
		assertEquals("You must enter a starting balance amount.", text());
		command("OK");
		waitFor("Starting Balance");
		set("Amount (£)", "100.5");
		command("Save");
		waitFor("Main Menu - Default");
		exit();

		open("--rms", "file");
		select("Starting Balance");
		waitFor("Starting Balance");
		assertEquals("Amount (£)=100.50\n", text());
	}
}
