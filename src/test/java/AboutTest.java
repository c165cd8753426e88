/*
 * Opens the app on the Default cheque book, shows the About screen and checks its full text.
 */
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AboutTest {
	@Test
	public void showsTheAboutText() throws Exception {
		open();
		select("About");
		waitFor("About");
		assertEquals("This application is brought to you by Acme Apps Ltd.\n\n"
				+ "For more information visit www.acmeapps.example or contact us on info@acmeapps.example", text());
		// OK must lead straight back to the Default book's main menu.
		command("OK");
		waitFor("Main Menu - Default");
	}
}
