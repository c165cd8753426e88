/*
 * Runs the cheque book manager with record stores kept on file, so the Default book and its
 * starting balance survive the restart. It checks that a new book needs a name, that renaming
 * works and that the Default book cannot be deleted. It then checks that a newly chosen book opens
 * with its own zero balance.
 */
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChequeBooksTest {
	@Test
	public void manageNewRenameDeleteAndOpenABook() throws Exception {
		// Starts from empty stores so that only the Default book exists at first.
		deleteStores();
		open("--rms", "file");
		startingBalance("7.25");
		exit();

		start("--rms", "file");
		command("Manage");
		waitFor("Account Manager");
		select("New");
		waitFor("New");
		command("Save");
		waitFor("Error");
		assertEquals("Sorry, you must enter a name for your cheque book", text());
		command("OK");
		waitFor("New");
		set("Name: ", "Joint");
		command("Save");
		waitFor("Account Manager");
		select("New");
		waitFor("New");
		set("Name: ", "Savings");
		command("Save");
		waitFor("Account Manager");

		select("Rename");
		waitFor("Select Account");
		select("Savings");
		waitFor("Rename");
		set("Name: ", "Holiday");
		command("Save");
		waitFor("Account Manager");

		select("Delete");
		waitFor("Select Account");
		select("Default");
		waitFor("Warning");
		assertEquals("Sorry, you cannot delete the default cheque book", text());
		command("OK");
		waitFor("Select Account");
		select("Joint");
		waitFor("Confirm Delete");
		command("Yes");
		waitFor("Account Manager");

		command("Back");
		waitFor("Select Cheque Book");
		set("Cheque Book", Integer.valueOf(1));
		assertEquals("( ) Default\n(*) Holiday\n", text().substring(text().indexOf("( )")));
		command("Continue");
		waitFor("Main Menu - Holiday");
		select("Starting Balance");
		waitFor("Starting Balance");
		// The 7.25 balance was set on Default, so Holiday shows 0.00.
		assertEquals("Amount (£)=0.00\n", text());
	}
}
