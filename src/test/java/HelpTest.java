/*
 * Opens each Help topic in turn and checks that its text starts with the expected opening words.
 * Each topic's screen title is the same as its line in the list, and Back must return to the Help
 * list.
 */
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {
	@Test
	public void eachTopicOpensItsText() throws Exception {
		open();
		select("Help");
		waitFor("Help");
		String[][] topics = {
			{ "Starting Balance", "To begin you need to enter a starting balance" },
			{ "Credits", "You can set up and edit as many credits" },
			{ "Debits", "You can set up and edit as many debits" },
			{ "Viewing Balance", "The View option lets you view your balance" },
			{ "Email Data", "You can email your cheque book data" },
		};
		for (int i = 0; i < topics.length; i++) {
			select(topics[i][0]);
			waitFor(topics[i][0]);
			assertTrue(text(), text().startsWith(topics[i][1]));
			command("Back");
			waitFor("Help");
		}
	}
}
