/*
 * Lets the user pick, create, rename and delete named cheque book accounts, and maps the chosen
 * one to the record store names that hold its data. Accounts sit in one Vector as id/name pairs,
 * which saveAccounts writes and loadAccounts reads back, with the next id kept in its own store.
 * commandAction moves between the select form, the manager list, the account picker list, the name
 * form and a delete confirmation. Every edit saves the pairs and then calls rebuildForms so the
 * screens match the Vector. The key getters read the selectedIndex and accountId left by the last
 * selection.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * This is a class to manage the different cheque books the user can have.
 * 
 *
 */
public final class AccountManager implements CommandListener {
	public Display display;
	
	private MyChequeBook chequeBook;
	
	/**
	 * Base names of the per-account record stores; the default account uses them bare and other
	 * accounts append their id, so "debits" with id 3 gives "debits3".
	 */
	private String debitsKey = "debits";
	private String creditsKey = "credits";
	private String startingBalanceKey = "starting_balance";
	private String startingBalanceMinKey = "starting_balance_min";
	
	/**
	 * Row chosen in managerList (0 new, 1 rename, 2 delete), read later by the selectList and
	 * nameForm handlers.
	 */
	private int action = 0;
	private int selectedIndex = 0;
	private int accountId = 0;
	
	public String accountName = "";
	
	/**
	 * Last id handed out; it is incremented before use, so starting from 1 the first new account
	 * gets id 2, and id 0 stays with the default account.
	 */
	private int nextId = 1;
	
	// Alternating account ids (Integer) and names (String)
	private Vector accounts;
	
	// Screens
	Form chequeBookForm;
	private Form nameForm;
	private Form confirmDeleteForm;
	private List selectList;
	private List managerList;
	
	// Inputs
	private ChoiceGroup choiceGroup;
	private TextField nameField;
	
	// Commands
	private Command backCommand;
	private Command saveCommand;
	private Command exitCommand;
	private Command continueCommand;
	private Command manageCommand;
	private Command noCommand;
	private Command yesCommand;
	
	// Images
	private Image newImage;
	private Image renameImage;
	private Image deleteImage;

	public AccountManager(Display display, MyChequeBook chequeBook){
		this.display = display;
		this.chequeBook = chequeBook;
		
		try {
			this.newImage = Image.createImage("/cb_new.png");
			this.renameImage = Image.createImage("/cb_rename.png");
			this.deleteImage = Image.createImage("/cb_delete.png");
		} catch (Exception e) { }
		
		// Starts with only the default account (id 0); loadAccounts replaces this Vector only when
		// a saved table exists.
		accounts = new Vector();
		accounts.addElement(new Integer(0));
		accounts.addElement("Default");
		
		loadAccounts();
		
		backCommand = new Command("Back", Command.BACK, 0);
		exitCommand = new Command("Exit", Command.EXIT, 0);
		continueCommand = new Command("Continue", Command.OK, 0);
		manageCommand = new Command("Manage", Command.SCREEN, 1);
		saveCommand = new Command("Save", Command.SCREEN, 0);
		noCommand = new Command("No", Command.SCREEN, 0);
		yesCommand = new Command("Yes", Command.SCREEN, 1);
		nameField = new TextField("Name: ", "", 20, TextField.ANY);
		nameForm = new Form("Cheque Book Name");
		nameForm.append("Enter the name of your cheque book account below and select 'Save'\n");
		nameForm.append(nameField);
		nameForm.addCommand(backCommand);
		nameForm.addCommand(saveCommand);
		nameForm.setCommandListener(this);
		
		managerList = new List("Account Manager", List.IMPLICIT);
		managerList.append("New", newImage);
		managerList.append("Rename", renameImage);
		managerList.append("Delete", deleteImage);
		managerList.addCommand(backCommand);
		managerList.setCommandListener(this);
		
		// Builds chequeBookForm, choiceGroup and selectList from the loaded pairs; the commands
		// are created first because rebuildForms attaches them.
		rebuildForms();
	}
	
	/**
	 * Command listener for the AccountManager.
	 */
	public final void commandAction(Command cmd, Displayable disp){
		if(disp == chequeBookForm){
			if(cmd == continueCommand){
				// The selection is stored before chequeBook is started, since the key getters read
				// selectedIndex and accountId.
				selectedIndex = choiceGroup.getSelectedIndex();
				// List index i maps to Vector elements 2i (id) and 2i+1 (name), so index 2 reads
				// elements 4 and 5.
				accountId = ((Integer)accounts.elementAt(selectedIndex << 1)).intValue();
				accountName = (String)accounts.elementAt((selectedIndex << 1) + 1);
				(new Thread(chequeBook)).start();
			}else if(cmd == exitCommand){
				chequeBook.showExitScreen();
			}else if(cmd == manageCommand){
				display.setCurrent(managerList);
			}
		}else if(disp == managerList){
			if(cmd == List.SELECT_COMMAND){
				action = managerList.getSelectedIndex();
				// Rename and delete both first pick an account in selectList; action tells that
				// list's handler which of the two follows.
				if(action == 0){
					nameField.setString("");
					nameForm.setTitle("New");
					display.setCurrent(nameForm);
				}else if(action == 1){
					nameForm.setTitle("Rename");
					display.setCurrent(selectList);
				}else{
					display.setCurrent(selectList);
				}
			}else if(cmd == backCommand){
				display.setCurrent(chequeBookForm);
			}
		}else if(disp == selectList){
			selectedIndex = selectList.getSelectedIndex();
			accountId = ((Integer)accounts.elementAt(selectedIndex << 1)).intValue();
			accountName = (String)accounts.elementAt((selectedIndex << 1) + 1);
			System.out.println("Selected: "+selectedIndex+" ID: "+accountId+" Name: "+accountName);
			if(cmd == backCommand){
				display.setCurrent(managerList);
			}else if(action == 1){
				nameField.setString(accountName);
				display.setCurrent(nameForm);
			}else if(action == 2){
				// Row 0 holds the default account, which cannot be deleted.
				if(selectedIndex == 0){
					display.setCurrent(new Alert("Warning", "Sorry, you cannot delete the default cheque book", null, AlertType.INFO));
					return;
				}
				// A fresh confirmation form is built each time so that its text names the chosen
				// account.
				confirmDeleteForm = new Form("Confirm Delete");
				confirmDeleteForm.append("Are you sure you want to delete the cheque book '"+accountName+"'? (Note. this will delete all data you have entered for this cheque book account)");
				confirmDeleteForm.addCommand(noCommand);
				confirmDeleteForm.addCommand(yesCommand);
				confirmDeleteForm.setCommandListener(this);
				display.setCurrent(confirmDeleteForm);
			}
		}else if(disp == nameForm){
			if(cmd == saveCommand){
				// Blank or whitespace-only names are rejected; stored names are trimmed.
				if(nameField.getString().trim().length() <= 0){
					display.setCurrent(new Alert("Error", "Sorry, you must enter a name for your cheque book", null, AlertType.ERROR));
					return;
				}
				if(action == 1){
					// Only the name changes; the id, and with it the account's store names, stays
					// the same.
					accounts.setElementAt(nameField.getString().trim(), (selectedIndex << 1) + 1);
					saveAccounts();
					rebuildForms();
					display.setCurrent(managerList);
				}else{
					nextId++;
					accounts.addElement(new Integer(nextId));
					accounts.addElement(nameField.getString().trim());
					saveAccounts();
					rebuildForms();
					// The new account is appended last, so selecting the last choice preselects it
					// on chequeBookForm.
					choiceGroup.setSelectedIndex(choiceGroup.size() - 1, true);
					display.setCurrent(managerList);
				}
			}else if(cmd == backCommand){
				display.setCurrent(managerList);
			}
		}else if(disp == confirmDeleteForm) {
			if(cmd == yesCommand){
				// The name at 2i+1 is removed before the id at 2i, so the id's position has not
				// shifted when it is removed.
				accounts.removeElementAt((selectedIndex << 1) + 1);
				accounts.removeElementAt(selectedIndex << 1);
				
				try {
					// Drops the four stores of the deleted account; accountId was set when the
					// account was picked in selectList.
					RecordStoreUtil.deleteStore(startingBalanceKey+accountId);
					RecordStoreUtil.deleteStore(startingBalanceMinKey+accountId);
					RecordStoreUtil.deleteStore(debitsKey+accountId);
					RecordStoreUtil.deleteStore(creditsKey+accountId);
				} catch (Exception e){
					e.printStackTrace();
				}
				
				saveAccounts();
				rebuildForms();
			}
			// Both Yes and No lead back to the manager list.
			display.setCurrent(managerList);
		}
	}
	
	/**
	 * Recreates the accounts list forms.
	 */
	private void rebuildForms(){
		// All three screens are recreated rather than edited, so their row order matches the pair
		// order in accounts.
		selectList = new List("Select Account", List.IMPLICIT);
		selectList.addCommand(backCommand);
		selectList.setCommandListener(this);
		choiceGroup = new ChoiceGroup("Cheque Book", Choice.EXCLUSIVE);
		for(int n=0; n<accounts.size(); n+=2){
			String name = (String)accounts.elementAt(n + 1);
			choiceGroup.append(name, null);
			selectList.append(name, null);
		}
		chequeBookForm = new Form("Select Cheque Book");
		chequeBookForm.append("Choose the cheque book to open below and press 'Continue'. " +
				"To open the cheque book manager select 'Manage'. " +
				"The manager allows you to rename, delete or create new cheque book accounts.\n\n");
		chequeBookForm.addCommand(exitCommand);
		chequeBookForm.addCommand(continueCommand);
		chequeBookForm.addCommand(manageCommand);
		chequeBookForm.setCommandListener(this);
		chequeBookForm.append(choiceGroup);
	}
	
	/**
	 * Saves the accounts to permanent storage.
	 */
	private void saveAccounts(){
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		try {
			// Layout of "cbtoc": an int holding accounts.size() (two per account), then an int id
			// and a UTF name for each account.
			RecordStoreUtil.saveInt(nextId, "cbuid");
			dataStream.writeInt(accounts.size());
			for(int n=0; n<accounts.size(); n+=2){
				// Save the cheque book account data.
				dataStream.writeInt(((Integer)accounts.elementAt(n)).intValue());
				dataStream.writeUTF((String)accounts.elementAt(n + 1));
			}
			RecordStoreUtil.saveRecord(byteStream.toByteArray(), "cbtoc");
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the accounts from permanent storage.
	 */
	private void loadAccounts(){
		ByteArrayInputStream byteStream = null;
		DataInputStream dataStream = null;
		int listSize = 0;
		try {
			// nextId stays 1 when "cbuid" is missing; bytesToInt gives 0 for a null or short
			// record.
			if(RecordStoreUtil.storeExists("cbuid")){
				nextId = RecordStoreUtil.bytesToInt(RecordStoreUtil.loadRecord("cbuid"));
			}
			// Checked first because loadRecord creates an empty store for a missing name.
			if(RecordStoreUtil.storeExists("cbtoc")){
				byteStream = new ByteArrayInputStream(RecordStoreUtil.loadRecord("cbtoc"));
				dataStream = new DataInputStream(byteStream);
				accounts = new Vector();
				listSize = dataStream.readInt();
				// listSize counts Vector elements, so stepping by 2 reads one id/name pair per
				// pass; a stored 6 reads three accounts.
				for(int n=0; n<listSize; n+=2){
					accounts.addElement(new Integer(dataStream.readInt()));
					accounts.addElement(dataStream.readUTF());
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the current account's or the default starting balance key.
	 */
	public final String getStartingBalanceKey(){
		// Row 0 or id 0 means the default account, whose data uses the bare key; otherwise the id
		// is appended, as in "starting_balance4".
		if(selectedIndex != 0 && accountId != 0)
			return startingBalanceKey + accountId;
		return startingBalanceKey;
	}
	
	/**
	 * Returns the current account's or the default minimum starting balance key.
	 *
	 */
	public final String getStartingBalanceMinKey(){
		if(selectedIndex != 0 && accountId != 0)
			return startingBalanceMinKey + accountId;
		return startingBalanceMinKey;
	}
	
	/**
	 * Returns the current account's or the default debits key.
	 */
	public final String getDebitsKey(){
		if(selectedIndex != 0 && accountId != 0)
			return debitsKey + accountId;
		return debitsKey;
	}
	
	/**
	 * Returns the current account's or the default credits key.
	 */
	public final String getCreditsKey(){
		if(selectedIndex != 0 && accountId != 0)
			return creditsKey + accountId;
		return creditsKey;
	}
}
