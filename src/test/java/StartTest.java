/*
 * Starts the app and checks that Default is the selected, and last, cheque book choice. It then
 * checks that Continue opens the main menu with these nine entries in order.
 */
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	@Test
	public void startOpensTheDefaultChequeBook() throws Exception {
		start();
		assertEquals("(*) Default\n", text().substring(text().indexOf("(*)")));
		command("Continue");
		waitFor("Main Menu - Default");
		assertEquals("Current Balance\nStarting Balance\nCredits\nDebits\nView\nEmail Data\nHelp\nAbout\nExit\n", text());
	}
}
