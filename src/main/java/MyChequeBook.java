/*
 * Keeps a personal cheque book on a MIDP phone: a starting balance plus dated credits and debits,
 * stored in record stores under keys supplied by an AccountManager, edited through lists and
 * forms, and summarised as dated reports with running subtotals that are shown on screen or handed
 * to an email sender thread. Startup runs in stages on background threads: stage 0 builds commands
 * and the splash, stage 1 builds every screen and hands over to the account form, and stage 3
 * loads the chosen account's data. After that, commandAction handles every command. It routes by
 * command, then by the current Displayable or the screenMode code, and uses navigationStack to
 * know where Back and Save return to. The credits and debits vectors are the shared state: each
 * add, edit or delete re-sorts them by date and rewrites them completely before any report reads
 * them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * A single object acts as the MIDlet, as the Runnable for staged loading, and as the
 * CommandListener for every screen. commandAction tells commands apart by reference, so each
 * Command field must keep the same instance from creation onwards.
 */
public class MyChequeBook extends MIDlet implements Runnable, CommandListener {
	
    /**
     * These sizes are passed only to the exit SplashCanvas in showExitScreen.
     */
    private static int canvasWidth = 176;
    private static int canvasHeight = 208;
    
    /**
     * This array is not final because stage 1 may blank an entry. helpMenu skips empty titles, and
     * a help selection indexes this array and helpTexts by the same position, so the two arrays
     * must stay aligned.
     */
    private static String[] helpTitles = new String[] {
        "Starting Balance",
        "Credits",
        "Debits",
        "Viewing Balance",
        "Email Data"
    };

    /**
     * Each entry is the body text for the title at the same index in helpTitles. The pieces are
     * joined with +, so each topic is one string.
     */
    private static final String[] helpTexts = new String[] {
    	// Starting Balance
        
        "To begin you need to enter a starting balance for your account. Enter the amount using the keypad, you can enter a negative amount using the standard insert symbol command for your phone to insert a '-' in front of the figure.\n\n",
    	
        // Credits
        
        "You can set up and edit as many credits as you like into your account. A credit is either your 'Salary' or 'Other Income'. When setting up a credit you enter the date for the first payment of the credit, the amount and a description of the credit for tracking purposes. Once a credit is set up you then have the option of repeating it for the next 12 months, if you choose to do this the payment will be credited to your account on the same day you specified it to start each month. If you select 'No' for repeating the payment it will be credited only once.\n\n" +
        "You can also edit any credits you have set up by selecting the 'Edit' option and then clicking on the credit you'd like to edit, you can change the amount, date and description of the credit.\n\n" +
        "To delete a credit click on the 'Delete' option, select the credit you wish to delete and then select the 'Yes' command to delete it on the confirmation screen.\n\n",
        
    	// Debits
        
        "You can set up and edit as many debits as you like into your account. A debit is either:\n\n" +
        "Cheque\n" +
        "You need to enter the date, Payee details, amount, Cheque No and Description\n\n" +
        "Cash\n" +
        "You need to enter the date, Payee, Amount and Description\n\n" +
        "Direct Debit\n" +
        "You need to enter the date, Payee, Amount and Description. Once a direct debit is set up you then have the option of repeating it for the next 12 months, if you choose to do this the payment will be debited from your account on the same day you specified it to start each month. If you select 'No' for repeating the payment it will be credited only once." +
        "Standing Order\n" +
        "You need to enter the date, Payee, Amount and Description. Once a standing order is set up you then have the option of repeating it for the next 12 months, if you choose to do this the payment will be debited from your account on the same day you specified it to start each month. If you select 'No' for repeating the payment it will be credited only once.\n\n" +
        "Other\n" +
        "You need to enter the date, Payee, Amount and Description\n\n" +
        "You can also edit any debits you have set up by selecting the 'Edit' option and then clicking on the debit you'd like to edit, you can change the amount, date and description of the debit.\n\n" +
        "To delete a debit click on the 'Delete' option, select the debit you wish to delete and then select the 'Yes' command to delete it on the confirmation screen.\n\n",
		
        // Viewing Balance
        
        "The View option lets you view your balance this month, last month and over a specified date range.\n\n",

        // Email Data

        "You can email your cheque book data straight to your inbox using the Email Data option. First enter your email address and select 'Continue'. Next select the data you want to email and select 'Continue'. The application will then try to connect to the Internet and send your data.\n\n" +
        "Your handset must be correctly setup in order to use this function, please contact your network provider for support on setting up your phone.\n\n" +
        "For the email export you will only be charged for the cost of the data transfer.\n\n",
    };

    /**
     * Codes for the current flow, as set in commandAction: 0x0A is starting balance, 0x10 to 0x13
     * are the credits menu and new, edit and delete, 0x14 to 0x17 are the same for debits, 0x40 to
     * 0x43 are on-screen views, and 0x80 to 0x83 are the email flow. The 0x80 bit is what makes
     * the view menu choose the email codes over the 0x4x codes.
     */
    private int screenMode = 0;
    
    /**
     * The master lists, ordered by date after every save, because sortCredits and sortDebits run
     * inside saveCredits and saveDebits. The report merge depends on that order.
     */
    private Vector debits;
    private Vector credits;
    /**
     * Snapshots rebuilt by showCreditList and showDebitList in the same order as the master lists,
     * so a list position is also an index into these vectors.
     */
    private Vector visibleDebits;
    private Vector visibleCredits;
    /**
     * These counters give each new record its id and are incremented once per record created, so
     * twelve repeats use twelve ids. They are saved after every save of their list.
     */
    private int nextCreditUid;
    private int nextDebitUid;
    /**
     * The balance is kept as separate major and minor integers, as AmountUtil.parseAmount returns
     * them, and is saved under two account-specific keys.
     */
    private int startBalance;
    private int startBalanceMinor;
    /**
     * This Calendar is created once in stage 0 and never reset, so the default dates it gives the
     * forms are the time the app loaded, not the moment a form opens.
     */
    private Calendar calendar;
    private String emailAddress;
    
    /**
     * Indexed by Calendar.MONTH, which counts from 0, to title month reports.
     */
    private String[] monthNames = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * Month lengths indexed by Calendar.MONTH and used to clamp repeat dates. February is fixed at
     * 28, so a repeat falling in February is clamped to the 28th at most.
     */
    private int[] daysInMonth = new int[]{31,28,31,30,31,30,31,31,30,31,30,31};

    private Display display;
    
    /**
     * exitCommand is made in the constructor so the loading screen can offer it. The rest are made
     * in stage 0, before any screen that uses them exists.
     */
    private Command exitCommand;
    private Command backCommand;
    private Command continueCommand;
    private Command cancelCommand;
    private Command saveCommand;
    private Command yesCommand;
    private Command noCommand;
    private Command selectCommand;
    private Command viewCommand;
    
    /**
     * loadingCanvas lasts for the whole run and is shown again while email is being sent.
     * splashCanvas is released in stage 1 to free its image.
     */
    private AnimationCanvas loadingCanvas;
    private AnimationCanvas splashCanvas;

    /**
     * These are built once in stage 1, except creditList and debitList, which are rebuilt on each
     * visit so they show the current records.
     */
    private List mainMenu;
    private List viewMenu;
    private List creditMenu;
    private List debitMenu;
    private List creditList;
    private List debitList;
    private List creditTypeMenu;
    private List debitTypeMenu;
    private List helpMenu;
    
    /**
     * All three alerts use Alert.FOREVER, so the user must dismiss them before the previous screen
     * comes back.
     */
    private Alert aboutAlert;
    private Alert noCreditAlert;
    private Alert noDebitAlert;
    
    /**
     * Icons are loaded in one try block in stage 1, so a failed load leaves that icon and every
     * later one null. Lists then show those entries without an image.
     */
    private Image exitIcon;
    private Image aboutIcon;
    private Image helpIcon;
    private Image editIcon;
    private Image viewIcon;
    private Image sendIcon;
    private Image moneyIcon;
    private Image creditIcon;
    private Image debitIcon;
    private Image newIcon;
    private Image deleteIcon;
    private Image balanceIcon;
    
    /**
     * Most forms are created once and reused for both new and edit. Their fields are cleared or
     * refilled in commandAction before each showing.
     */
    private Form chequeForm;
    private Form otherDebitForm;
    private Form deleteConfirmForm;
    private Form creditForm;
    private Form emailForm;
    private Form helpTextForm;
    private Form startBalanceForm;
    private Form dateRangeForm;
    private Form repeatForm;
     
    /**
     * There is one set of amount, payee and description fields per form. The cheque set is used
     * when debitType is 0 and the other set for every other type.
     */
    private TextField creditAmountField;
    private TextField creditDescriptionField;
    private TextField chequeAmountField;
    private TextField otherAmountField;
    private TextField chequePayeeField;
    private TextField otherPayeeField;
    private TextField chequeNumberField;
    private TextField chequeDescriptionField;
    private TextField otherDescriptionField;
    private TextField startBalanceField;
    private TextField emailField;
    
    /**
     * rangeStartField and rangeEndField serve both the on-screen date range view and the emailed
     * date range report.
     */
    private DateField creditDateField;
    private DateField chequeDateField;
    private DateField otherDateField;
    private DateField rangeStartField;
    private DateField rangeEndField;
    
    /**
     * There is one table canvas for every on-screen report. Each report clears it and sets new
     * rows and a new title.
     */
    private TextTableCanvas reportForm;
    
    /**
     * Holds the screens to return to. Each forward step pushes the screen it leaves, and Back pops
     * one. A successful save pops twice, once for the type menu or list and once for the menu that
     * then becomes current.
     */
    private Stack navigationStack;

    /**
     * Created fresh on each exit request.
     */
    private SplashCanvas exitScreen;
    
    /**
     * Read only while stage 1 builds the menus, so changing them later has no effect on screens
     * that already exist.
     */
    private boolean selectEnabled = true;
    private boolean emailEnabled = true;
    
    /**
     * This prefix goes in front of list labels. commandAction trims labels before matching them,
     * so only a whitespace prefix leaves the menu routing working.
     */
    private String menuPrefix = "";
    
    /**
     * Prepended to every amount in forms, reports and the balance alert.
     */
    private String currencySymbol = "£";
    
    /**
     * A new sender is made per emailed report. Cancel on the loading canvas calls its cancel and
     * drops the reference.
     */
    private EmailDataSender emailThread; 
    
    /**
     * This is the index the user picked in debitTypeMenu, which matches Debit.typeNames. Index 0
     * is the cheque form. When editing, it is reset from the record so validateDebit checks the
     * right form.
     */
    private int debitType;
    /**
     * This is the index picked in creditTypeMenu, which matches Credit.types. Only index 0 leads
     * to the repeat question.
     */
    private int creditType;
    /**
     * Positions picked in creditList or debitList. Save and delete use them to index
     * visibleCredits and visibleDebits.
     */
    private int selectedDebitIndex;
	private int selectedCreditIndex;
    
    /**
     * Set by the Yes or No answer on repeatForm just before addCredit or addDebit reads it. It is
     * cleared whenever the credit or debit menu is used.
     */
    private boolean repeatMonthly = false;
    
    /**
     * This is the highest cheque number seen when debits were last loaded or saved. The new-cheque
     * form suggests this number plus one.
     */
    private int maxChequeNumber = 0;
    
    /** Supplies the record store keys and the name of the current account */
    private AccountManager accountManager;
    
    /**
     * Builds a new SplashCanvas with two images and makes it current. If an image fails to load,
     * the exception is swallowed and the canvas is still shown, without the images that failed.
     */
    public final void showExitScreen() {
        exitScreen = new SplashCanvas( this, canvasWidth, canvasHeight );

        try {
            exitScreen.topImage = Image.createImage( "/handyx.png" );
            exitScreen.bottomImage = Image.createImage( "/handyx_msg.png" );
        } catch (Exception e) {
        }

        // Shown through the shared display. This method itself does not end the MIDlet;
        // exitApplication does.
        display.setCurrent(exitScreen);
    }

    /**
     * destroyApp has an empty body in this class, so the only effect is notifyDestroyed telling
     * the platform the MIDlet has ended.
     */
    public final void exitApplication() {
        destroyApp(false);
        notifyDestroyed();
    }
    
    /**
     * Shows the loading animation at once, then does the stage 0 work on a new thread so the UI is
     * not held up while screens are built.
     */
    public MyChequeBook() {

        display = Display.getDisplay(this);

        exitCommand = new Command("Exit", Command.EXIT, 0);
        
        // The loading canvas is made and started before anything else, so something is on screen
        // during startup.
        loadingCanvas = new AnimationCanvas("/loading.png", 15, 8);
        loadingCanvas.setFullScreenMode(true);
        loadingCanvas.start();
        display.setCurrent(loadingCanvas);

        // run reads this stage value on the new thread, so it has to be set before start.
        loadStage = 0; 
        new Thread(this).start();
                
    }

    /**
     * Selects which part of run does its work. It is 0 from the constructor, 1 after the splash
     * Continue or startLoading, and 3 at the end of stage 1. Each stage needs a new Thread(this)
     * to run.
     */
    private int loadStage = 0;
    
    /**
     * Each call does only the work of the current loadStage. Any exception ends that stage with no
     * message and leaves the current screen showing.
     */
    public void run() {
    	try {
	        // Stage 0 prepares state, commands and the splash screen. Later stages rely on
	        // everything created here.
	        if (loadStage == 0){
	        
		        // Initialise
	
		        navigationStack = new Stack();
		        // The current time is taken here and used as the default date for the forms and
		        // the date range.
		        calendar = Calendar.getInstance();
		        nextCreditUid = 0;
		        nextDebitUid = 0;
		        // The saved email address, if any, prefills emailField when stage 1 builds it.
		        emailAddress = RecordStoreUtil.bytesToString( RecordStoreUtil.loadRecord("email_address") );
		        
		        debits = new Vector();
		        credits = new Vector();
		        
				// Initialise Commands
				
				backCommand = new Command("Back", Command.BACK, 0);
				// The priorities decide menu order when several commands share a screen. Back and
				// Cancel both lead to the same Back handling in commandAction.
				continueCommand = new Command("Continue", Command.SCREEN, 0);
				cancelCommand = new Command("Cancel", Command.BACK, 1);
				saveCommand = new Command("Save", Command.SCREEN, 1);
				yesCommand = new Command("Yes", Command.SCREEN, 0);
				noCommand = new Command("No", Command.BACK, 0);
				selectCommand = new Command("Select", Command.SCREEN, 0);
				viewCommand = new Command("View", Command.SCREEN, 0);
				
                // The splash shows one image and times out after 4000 ms. It gets a reference back
                // to this MIDlet.
                splashCanvas = new AnimationCanvas("/splash.png");
				
		        splashCanvas.setFullScreenMode(true);
                // The splash is made current only after it is set up, so it never shows half
                // configured.
                splashCanvas.timeoutMillis = 4000;
		        splashCanvas.timeoutEnabled = true;
		        splashCanvas.start();
		        splashCanvas.chequeBook = this;
		        display.setCurrent(splashCanvas);
	        } else if (loadStage == 1) {
	
		        // The splash frame is freed, and garbage collection is requested, before stage 1
		        // loads icons and builds screens, so the image memory can be reclaimed first.
		        if ( splashCanvas != null ) {
	    	        if ( splashCanvas.frameImage != null ) {
	        	        splashCanvas.frameImage = null;
	            	    System.gc();
	            	}
	            	// Drops the splash so its canvas can also be collected. The null check lets
	            	// stage 1 run even without a splash.
	            	splashCanvas = null;
		            System.gc();
		        }
	        	
		        // The report canvas only has Back. Reports built later replace its rows and title.
		        reportForm = new TextTableCanvas();
		        reportForm.addCommand(backCommand);
		        reportForm.setCommandListener(this);
		        
		        // Load in the icons
		        
		        try {
		            // Each icon is loaded from the JAR by path. The first failure skips every icon
		            // after it.
		            exitIcon = Image.createImage("/icons/exit.png");
		            aboutIcon = Image.createImage("/icons/about.png");
		            helpIcon = Image.createImage("/icons/help.png");
		            moneyIcon = Image.createImage("/icons/money.png");
		            viewIcon = Image.createImage("/icons/view.png");
		            sendIcon = Image.createImage("/icons/send.png");
		            creditIcon = Image.createImage("/icons/credit.png");
		            debitIcon = Image.createImage("/icons/debit.png");
		            newIcon = Image.createImage("/icons/new.png");
		            editIcon = Image.createImage("/icons/edit.png");
		            deleteIcon = Image.createImage("/icons/delete.png");
		            balanceIcon = Image.createImage("/icons/balance.png");
		        } catch (Exception e) {
		            System.out.println("Unable to load icons:" + e.toString());
		            e.printStackTrace();
		        }
		        
		        
		        /// Initialise the MainMenu
		        
		        mainMenu = new List("Main Menu", Choice.IMPLICIT);
		        
		        // Implicit lists also deliver List.SELECT_COMMAND, which commandAction handles the
		        // same way as selectCommand, so lists work even without the explicit Select
		        // command.
		        if (selectEnabled) mainMenu.addCommand(selectCommand);
		        mainMenu.addCommand(exitCommand);
		          
		        mainMenu.setCommandListener(this);

		        // commandAction routes main menu choices by matching these labels, trimmed and
		        // lowercased, so a label change needs the matching string in commandAction changed
		        // too.
		        mainMenu.append(menuPrefix+"Current Balance", balanceIcon);
		        mainMenu.append(menuPrefix+"Starting Balance", moneyIcon);
		        mainMenu.append(menuPrefix+"Credits", creditIcon);
		        mainMenu.append(menuPrefix+"Debits", debitIcon);
		        mainMenu.append(menuPrefix+"View", viewIcon);
		        if (emailEnabled) mainMenu.append(menuPrefix+"Email Data", sendIcon);
		        mainMenu.append(menuPrefix+"Help", helpIcon);
		        mainMenu.append(menuPrefix+"About", aboutIcon);
		        mainMenu.append(menuPrefix+"Exit", exitIcon);

		        /// Initialise all the dialog boxes
		        
		        aboutAlert = new Alert("About", "This application is brought to you by Acme Apps Ltd.\n\nFor more information visit www.acmeapps.example or contact us on info@acmeapps.example", null, AlertType.INFO);
		        // The alert stays until dismissed, then the main menu returns because nothing new
		        // was pushed for it.
		        aboutAlert.setTimeout(Alert.FOREVER);
		        
		        noCreditAlert = new Alert("No Credit Records", "Sorry, You don't have any credit records.", null, AlertType.INFO);
		        noCreditAlert.setTimeout(Alert.FOREVER);
		        
		        noDebitAlert = new Alert("No Debit Records", "Sorry, You don't have any debit records.", null, AlertType.INFO);
		        noDebitAlert.setTimeout(Alert.FOREVER);
		
		        // One confirmation form serves both credit and debit deletes. screenMode 0x13 or
		        // 0x17 decides which list Yes removes from.
		        deleteConfirmForm = new Form("Delete Record");
		        deleteConfirmForm.addCommand(yesCommand);
		        deleteConfirmForm.addCommand(noCommand);
		        deleteConfirmForm.setCommandListener(this);
		        deleteConfirmForm.append("Are you sure you want to delete this record?");
		               
	
		        /// Initialise 'view' submenu
		
		        viewMenu = new List("Views", Choice.IMPLICIT);
		        if (selectEnabled) viewMenu.addCommand(selectCommand);
		        viewMenu.addCommand(backCommand);
		        viewMenu.setCommandListener(this);
		        viewMenu.append(menuPrefix+"This Month", viewIcon);
		        viewMenu.append(menuPrefix+"Last Month", viewIcon);
		        viewMenu.append(menuPrefix+"Date Range", viewIcon);
		        
		        /// Initialise 'debit' submenu
		        
		        debitMenu = new List("Debits", Choice.IMPLICIT);
		        if (selectEnabled) debitMenu.addCommand(selectCommand);
		        debitMenu.addCommand(backCommand);
		        debitMenu.setCommandListener(this);
		        debitMenu.append(menuPrefix+"New", newIcon);
		        debitMenu.append(menuPrefix+"Edit", editIcon);
		        debitMenu.append(menuPrefix+"Delete", deleteIcon);
		          
		        /// Initialise 'credit' submenu
		        
		        creditMenu = new List("Credits", Choice.IMPLICIT);
		        if (selectEnabled) creditMenu.addCommand(selectCommand);
		        creditMenu.addCommand(backCommand);
		        creditMenu.setCommandListener(this);
		        creditMenu.append(menuPrefix+"New", newIcon);
		        creditMenu.append(menuPrefix+"Edit", editIcon);
		        creditMenu.append(menuPrefix+"Delete", deleteIcon);	        
		          
		        // Initialise Credit Forms
		        
		        creditForm = new Form("New Credit");
		        creditForm.addCommand(cancelCommand);
		        creditForm.addCommand(saveCommand);
		        creditForm.setCommandListener(this);
		        
		        // The amount is a decimal string of up to 7 characters. AmountUtil splits it into
		        // major and minor parts when saving.
		        creditAmountField = new TextField("Amount ("+currencySymbol+")", "", 7, TextField.DECIMAL);
		        creditDateField = new DateField("Date", DateField.DATE);
		        creditDescriptionField = new TextField("Description", "", 40, TextField.ANY);
		        
		        creditForm.append(creditDateField);
		        creditForm.append(creditAmountField);
		        creditForm.append(creditDescriptionField);
		
		        // This date default is replaced whenever a credit type is chosen or a credit is
		        // opened for editing.
		        creditDateField.setDate(calendar.getTime());
		        
		        /// Initialise 'credit type' submenu
		        
		        creditTypeMenu = new List("Credit Type", Choice.IMPLICIT);
		        if (selectEnabled) creditTypeMenu.addCommand(selectCommand);
		        creditTypeMenu.addCommand(backCommand);
		        creditTypeMenu.setCommandListener(this);
		
		        // The list position equals the index in Credit.types, and commandAction stores
		        // that index directly as creditType.
		        for (int i = 0; i < Credit.types.length; i++)
		        {
		            creditTypeMenu.append(Credit.types[i], creditIcon);
		        }
		        
		        // Initialise Debit Forms
		        
		        chequeAmountField = new TextField("Amount ("+currencySymbol+")", "", 7, TextField.DECIMAL);
		        chequeDateField = new DateField("Date", DateField.DATE);
		        chequePayeeField = new TextField("Payee", "", 40, TextField.ANY);
		        // Only digits can be typed, up to 10 of them. A 10-digit value such as 9999999999
		        // is above the int range, so validateDebit's parseInt check rejects it.
		        chequeNumberField = new TextField("Cheque No.", "", 10, TextField.NUMERIC);
		        chequeDescriptionField = new TextField("Description", "", 40, TextField.ANY);
		              
		        // The cheque date default is set here and reset each time a new cheque is started.
		        chequeDateField.setDate(calendar.getTime());
		        
		        chequeForm = new Form("New Debit");
		        chequeForm.addCommand(cancelCommand);
		        chequeForm.addCommand(saveCommand);
		        chequeForm.setCommandListener(this);
		        chequeForm.append(chequeDateField);
		        chequeForm.append(chequePayeeField);
		        chequeForm.append(chequeAmountField);
		        chequeForm.append(chequeNumberField);
		        chequeForm.append(chequeDescriptionField);
		        
		        otherAmountField = new TextField("Amount ("+currencySymbol+")", "", 7, TextField.DECIMAL);
		        otherDateField = new DateField("Date", DateField.DATE);
		        otherPayeeField = new TextField("Payee", "", 40, TextField.ANY);
		        otherDescriptionField = new TextField("Description", "", 40, TextField.ANY);
		              
		        otherDateField.setDate(calendar.getTime());
		        
		        // Every debit type except index 0 uses this form, with no cheque number field.
		        otherDebitForm = new Form("New Debit");
		        otherDebitForm.addCommand(cancelCommand);
		        otherDebitForm.addCommand(saveCommand);
		        otherDebitForm.setCommandListener(this);
		        otherDebitForm.append(otherDateField);
		        otherDebitForm.append(otherPayeeField);
		        otherDebitForm.append(otherAmountField);
		        otherDebitForm.append(otherDescriptionField);
		        
		        /// Initialise 'debit type' submenu
		        
		        debitTypeMenu = new List("Debit Type", Choice.IMPLICIT);
		        if (selectEnabled) debitTypeMenu.addCommand(selectCommand);
		        debitTypeMenu.addCommand(backCommand);
		        debitTypeMenu.setCommandListener(this);
		
		        // The list position equals the index in Debit.typeNames. Index 0 opens the cheque
		        // form and every other index opens otherDebitForm.
		        for (int i = 0; i < Debit.typeNames.length; i++)
		        {
		            debitTypeMenu.append(Debit.typeNames[i], debitIcon);
		        }
		
		        // Save on this form is handled under screenMode 0x0A, which the main menu sets
		        // before showing it.
		        startBalanceForm = new Form("Starting Balance");
		        startBalanceForm.addCommand(cancelCommand);
		        startBalanceForm.addCommand(saveCommand);
		        startBalanceForm.setCommandListener(this);
		        
		        // This field allows up to 10 characters, which is wider than the credit and debit
		        // amount fields. Negative values are accepted, because only isValidAmount is
		        // checked on save.
		        startBalanceField = new TextField("Amount ("+currencySymbol+")", "", 10, TextField.DECIMAL);
		        
		        startBalanceForm.append(startBalanceField);
		        // The balance has not been loaded yet at this point, so the field shows the zero
		        // defaults until stage 3 sets it again.
		        startBalanceField.setString( ""+ AmountUtil.formatAmount(startBalance, startBalanceMinor));
		        
		        // The View command on this form runs the date check and then either the screen
		        // report or the email report, depending on screenMode.
		        dateRangeForm = new Form("Select Date Range");
		        dateRangeForm.addCommand(backCommand);
		        dateRangeForm.addCommand(viewCommand);
		        dateRangeForm.setCommandListener(this);
		        rangeStartField = new DateField("Start Date", DateField.DATE);
		        rangeEndField = new DateField("End Date", DateField.DATE);
		        rangeStartField.setDate(calendar.getTime());
		        // One day is 1000*60*60*24 = 86,400,000 ms, which fits in an int, so the default
		        // range ends one day after the load time.
		        long nextDay = calendar.getTime().getTime() + 1000 * 60 * 60 * 24;
		        rangeEndField.setDate(new Date(nextDay));
		        dateRangeForm.append(rangeStartField);
		        dateRangeForm.append(rangeEndField);
		
		        // Shown only for credit type 0 and debit types 2 and 3. No navigation entry is
		        // pushed for it, so its Yes and No handlers pop the same two entries a normal save
		        // would.
		        repeatForm = new Form("Repeat Payments");
		        repeatForm.addCommand(yesCommand);
		        repeatForm.addCommand(noCommand);
		        repeatForm.setCommandListener(this);
		        repeatForm.append("If this a regular payment would you like it repeated for the next 12 months?");
		        
		        // emailForm and emailField exist only when email is enabled. The email paths in
		        // commandAction are reached only from this form or its main menu entry.
		        if (emailEnabled) {
			        emailForm = new Form("Email Data");
			        emailForm.addCommand(backCommand);
			        emailForm.addCommand(continueCommand);
			        emailForm.setCommandListener(this);
			        emailForm.append("Enter your email address below and select 'Continue' to send your cheque book data to your email address.\n");
			        emailField = new TextField("Email Address", emailAddress, 40, TextField.EMAILADDR);
			        
			        emailForm.append(emailField);
		        } else {
		            helpTitles[3] = "";		            
		        }
		        
		
		
		        // Initialise help menu
		        
		        helpMenu = new List("Help", Choice.IMPLICIT);
		        helpMenu.addCommand(backCommand);
		        if (selectEnabled) helpMenu.addCommand(selectCommand);
		        helpMenu.setCommandListener(this);
		        // Empty titles are left out of the help list.
		        for (int i = 0; i < helpTitles.length; i++) {
		            if (helpTitles[i].length() > 0) {
		            	helpMenu.append(helpTitles[i], helpIcon);
		            }
		        }        
				
		        // The AccountManager gets the display and this MIDlet. Its key getters and
		        // accountName are read in stage 3, so it must exist before stage 3 runs.
		        accountManager = new AccountManager(display, this);
		        
		        // Inform the AccountManager to display its initial form.
		        accountManager.display.setCurrent(accountManager.chequeBookForm);
		        
		        // Stage 3 runs on the next run call, once the account has been chosen.
		        loadStage = 3;
	        } else if (loadStage == 3) {
				// The starting balance is read from account-specific keys, so each account keeps
				// its own balance.
				System.out.println ("Loading StartBalance from "+accountManager.getStartingBalanceKey() );
				// The major and minor parts are read as two separate int records.
				startBalance = RecordStoreUtil.bytesToInt(RecordStoreUtil.loadRecord(accountManager.getStartingBalanceKey()));
				System.out.println ("Loading StartBalanceMin from "+accountManager.getStartingBalanceMinKey() );
				startBalanceMinor = RecordStoreUtil.bytesToInt(RecordStoreUtil.loadRecord(accountManager.getStartingBalanceMinKey()));
	            
				System.out.println( "Starting balance: " + currencySymbol+ "" + AmountUtil.formatAmount(startBalance, startBalanceMinor) + "("+startBalance+":"+startBalanceMinor+")" );
	            
				// This refreshes the field that stage 1 filled with zeros, so the Starting Balance
				// form shows the loaded value.
				startBalanceField.setString( ""+ AmountUtil.formatAmount(startBalance, startBalanceMinor));
	            
	            // Both loaders replace the in-memory list only when the account's store exists.
	            // Otherwise the list from stage 0 stays, which is empty on first load.
	            loadCredits();
	            loadDebits();
	            
			   	// The account name appears in the main menu title so the user can see which
			   	// account is open.
			   	mainMenu.setTitle("Main Menu - "+accountManager.accountName);
			   	     
			   	display.setCurrent(mainMenu);
	            
	        }	            
    	} catch (Exception e) {
    		
    	}
    }
        
    /**
     * Adds either one credit dated from the form or twelve monthly credits starting at that date,
     * each with a new id, then saves the whole list. The saved list is re-sorted, so the new
     * entries end up in date order.
     */
    private void addCredit() {
    	if (repeatMonthly) {
            // The form date is copied into start so that every loop pass can rebuild cal from the
            // same base date.
            Calendar start = Calendar.getInstance();
            start.setTime(creditDateField.getDate());
            
            Calendar cal = Calendar.getInstance();
            
            for (int i = 0; i < 12; i++) {
            	// cal is reset to the start date on every pass. Each month offset is therefore
            	// computed from the base date and does not build up from the previous pass.
            	cal.setTime(start.getTime());
            	// This branch handles offsets that pass December. For a start of 31 October, i = 3
            	// gives index 10+3-12 = 1, February with 28 days, so the day becomes 28, the month
            	// becomes 1, and the year goes up by one.
            	if (start.get(Calendar.MONTH)+i > 11) {
            		// The day is clamped before the month is changed. Otherwise, setting month 1
            		// on the 31st would let Calendar roll the date into March.
            		if (daysInMonth[start.get(Calendar.MONTH)+i-12] < (cal.get(Calendar.DAY_OF_MONTH)))
	            		cal.set(Calendar.DAY_OF_MONTH, (daysInMonth[start.get(Calendar.MONTH)+i-12]));
            		cal.set(Calendar.MONTH, start.get(Calendar.MONTH)+i-12);
            		cal.set(Calendar.YEAR, cal.get(Calendar.YEAR)+1);
            	} else {
            		// For offsets within the same year, cal still holds the start month here, so
            		// cal's month plus i is the target month. For example, 31 January with i = 1
            		// is clamped to day 28 and month 1.
            		if (daysInMonth[cal.get(Calendar.MONTH)+i] < (cal.get(Calendar.DAY_OF_MONTH)))
	            		cal.set(Calendar.DAY_OF_MONTH, (daysInMonth[cal.get(Calendar.MONTH)+i]));
            		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH)+i);
            	}
            	
            	// The same parsed amount and description go into every repeat, and each repeat
            	// gets the next id.
            	Credit credit =
                    new Credit(creditType, AmountUtil.parseAmount(creditAmountField.getString(), false),
                               AmountUtil.parseAmount(creditAmountField.getString(), true), creditDescriptionField.getString(), cal.getTime(), nextCreditUid++);
	            credits.addElement(credit);
            }
        } else {
	        // Without a repeat, the credit takes the form's date unchanged.
	        Credit credit =
	            new Credit(creditType, AmountUtil.parseAmount(creditAmountField.getString(), false),
	                       AmountUtil.parseAmount(creditAmountField.getString(), true), creditDescriptionField.getString(), creditDateField.getDate(), nextCreditUid++);
	        credits.addElement(credit);        	
        }        
        // Saving sorts and rewrites all credits and also stores the id counter.
        saveCredits();
    }

    /**
     * Adds a debit built from whichever form matches debitType, then saves and re-sorts all
     * debits.
     */
    private void addDebit() {
    	Debit debit;

    	// Types above 0 use otherDebitForm's fields and can repeat. Type 0 is a cheque, which is
    	// never repeated and carries the number typed in.
    	if (debitType > 0) {
    		
    		if (repeatMonthly) {
                Calendar start = Calendar.getInstance();
                start.setTime(otherDateField.getDate());
                
                Calendar cal = Calendar.getInstance();
                cal.setTime(start.getTime());

                for (int i = 0; i < 12; i++) {
                	// The month stepping works the same way as in addCredit: cal is rebuilt from
                	// the start date on each pass, and the day is clamped to the target month's
                	// length before the month is set.
                	cal.setTime(start.getTime());
                	if (start.get(Calendar.MONTH)+i > 11) {
                		if (daysInMonth[start.get(Calendar.MONTH)+i-12] < (cal.get(Calendar.DAY_OF_MONTH)))
    	            		cal.set(Calendar.DAY_OF_MONTH, (daysInMonth[start.get(Calendar.MONTH)+i-12]));
                		cal.set(Calendar.MONTH, start.get(Calendar.MONTH)+i-12);
                		cal.set(Calendar.YEAR, cal.get(Calendar.YEAR)+1);
                	} else {
                		if (daysInMonth[cal.get(Calendar.MONTH)+i] < (cal.get(Calendar.DAY_OF_MONTH)))
    	            		cal.set(Calendar.DAY_OF_MONTH, (daysInMonth[cal.get(Calendar.MONTH)+i]));
                		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH)+i);
                	}
	            	
                	// Non-cheque debits are stored with cheque number 0, so they do not affect
                	// maxChequeNumber.
                	debit =
        	            new Debit(debitType, otherPayeeField.getString(),
        	                       AmountUtil.parseAmount(otherAmountField.getString(), false),
        	                       AmountUtil.parseAmount(otherAmountField.getString(), true),
        	                       otherDescriptionField.getString(), cal.getTime(), 
        	            		   nextDebitUid++, 0);
        	        debits.addElement(debit);
                }
            } else {
		        debit =
		            new Debit(debitType, otherPayeeField.getString(),
		                       AmountUtil.parseAmount(otherAmountField.getString(), false),
		                       AmountUtil.parseAmount(otherAmountField.getString(), true),
		                       otherDescriptionField.getString(), otherDateField.getDate(), 
		            		   nextDebitUid++, 0);
		        debits.addElement(debit);
            }
    	} else {    		
	        // parseInt here relies on validateDebit having already rejected a blank or
	        // out-of-range cheque number.
	        debit =
		            new Debit(debitType, chequePayeeField.getString(),
		                       AmountUtil.parseAmount(chequeAmountField.getString(), false),
		                       AmountUtil.parseAmount(chequeAmountField.getString(), true),
		                       chequeDescriptionField.getString(), chequeDateField.getDate(), 
		                    		   nextDebitUid++, 
		                    		   Integer.parseInt(chequeNumberField.getString()));
	        debits.addElement(debit);	                                  
    	}    

    	// Saving also recomputes maxChequeNumber across all debits.
    	saveDebits();
    }

    /**
     * Writes every credit as one record. Each credit's bytes are preceded by a 4-byte length from
     * writeInt, and loadCredits reads that same framing back. Credits are sorted first, so both
     * the store and the in-memory list are in date order.
     */
    private void saveCredits() {
		System.out.println ("Saving credits to "+accountManager.getCreditsKey() );
    	ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytesOut);
        byte[] bytes;

        sortCredits();

        for (Enumeration e = credits.elements(); e.hasMoreElements(); ) {
            Credit credit = (Credit) e.nextElement();

            bytes = credit.serialize();
            
            // A write error is printed and the loop goes on to the next credit.
            // ByteArrayOutputStream grows in memory, so these writes fail only in unusual cases.
            try {
                dataOut.writeInt(bytes.length);
                dataOut.write(bytes, 0, bytes.length);
            } catch (IOException ioException) {
                System.out.println(ioException.toString());
                ioException.printStackTrace();
            }
        }
        // An empty list deletes the store instead of saving a zero-length record. loadCredits then
        // finds no store and keeps an empty list.
        if (credits.size() > 0) {
			System.out.println ("Saving..." );
            RecordStoreUtil.saveRecord(bytesOut.toByteArray(), accountManager.getCreditsKey());
        } else {
            RecordStoreUtil.deleteStore(accountManager.getCreditsKey());
        }
        // The id counter goes under a fixed key that does not come from accountManager, so one
        // counter is shared across accounts.
        RecordStoreUtil.saveInt(nextCreditUid, "credit_last_uid");
    }
    
    /**
     * Returns true when the account's credits store exists and false otherwise. The credits vector
     * is replaced only in the true case. Records that parsed before an IOException are kept, and
     * the method still returns true.
     */
    private boolean loadCredits() {
		System.out.println ("Loading credits from "+accountManager.getCreditsKey() );
        // The id counter is restored first, so credits added later continue from the saved value.
        if (RecordStoreUtil.storeExists("credit_last_uid")) { nextCreditUid = RecordStoreUtil.bytesToInt(RecordStoreUtil.loadRecord("credit_last_uid")); }
        
        if (RecordStoreUtil.storeExists(accountManager.getCreditsKey())) {
			System.out.println ("Loading..." );
            credits = new Vector();
            int recordLength;

            Credit credit;
            
            byte[] data = RecordStoreUtil.loadRecord(accountManager.getCreditsKey());
            
            try {
                int length = data.length;
                int pos = 0;

                DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(data));
                byte[] record;
                // pos counts the 4-byte header plus the bytes actually read for each record. For
                // two records of 20 and 30 bytes, data is 58 bytes long and pos goes 0, 4, 24, 28,
                // 58, then the loop stops.
                while (pos < length)
                {
                    recordLength = dataIn.readInt();
                    pos += 4;
                    record = new byte[recordLength];
                    // ByteArrayInputStream returns all the requested bytes when they are
                    // available, so pos moves past the whole record.
                    pos += dataIn.read(record, 0, recordLength);
                    credit = new Credit();
                    credit.deserialize(record);
                    credits.addElement(credit);
                }
            } catch (IOException ioException) {
                System.out.println(ioException.toString());
                ioException.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    
    /**
     * Writes the debits with the same length-prefixed framing as saveCredits. While walking the
     * sorted list, it also recomputes the highest cheque number.
     */
    private void saveDebits() {
		System.out.println ("Saving debits to "+accountManager.getDebitsKey() );
    	ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytesOut);
        byte[] bytes;
        
        // The maximum is reset before the scan, so deleting the highest cheque lowers the next
        // suggested number.
        maxChequeNumber = 0;
        
        sortDebits();

        for (Enumeration e = debits.elements(); e.hasMoreElements(); ) {
            Debit debit = (Debit) e.nextElement();

            if (debit.getChequeNumber() > maxChequeNumber) maxChequeNumber = debit.getChequeNumber(); 
            
            bytes = debit.toBytes();
            try {
                dataOut.writeInt(bytes.length);
                dataOut.write(bytes, 0, bytes.length);
            } catch (IOException ioException) {
                System.out.println(ioException.toString());
                ioException.printStackTrace();
            }            
        }
        if (debits.size() > 0) {        
			System.out.println ("Saving..." );
            RecordStoreUtil.saveRecord(bytesOut.toByteArray(), accountManager.getDebitsKey());
        } else {
            // An empty list removes the store rather than writing an empty record.
            RecordStoreUtil.deleteStore(accountManager.getDebitsKey());
        }        
        RecordStoreUtil.saveInt(nextDebitUid, "debit_last_uid");
    }
    
    /**
     * Mirrors loadCredits, using loadFromBytes for each record. It also rebuilds maxChequeNumber,
     * so the first new cheque form can suggest the next number.
     */
    private boolean loadDebits() {
		System.out.println ("Loading debits from "+accountManager.getDebitsKey() );
        if (RecordStoreUtil.storeExists("debit_last_uid")) { nextDebitUid = RecordStoreUtil.bytesToInt(RecordStoreUtil.loadRecord("debit_last_uid")); }
        
        if (RecordStoreUtil.storeExists(accountManager.getDebitsKey())) {
			System.out.println ("Loading ..." );
            // This is reset only when a store exists. Without one, the previous value stays.
            maxChequeNumber = 0;
        	
        	debits = new Vector();
            int recordLength;

            Debit debit;
            
            byte[] data = RecordStoreUtil.loadRecord(accountManager.getDebitsKey());
        
            try {
                int length = data.length;
                int pos = 0;

                DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(data));
                byte[] record;
                while (pos < length) {                   
                    recordLength = dataIn.readInt();
                    pos += 4;
                    record = new byte[recordLength];
                    pos += dataIn.read(record, 0, recordLength);
                    debit = new Debit();
                    debit.loadFromBytes(record);
                    
                    if (debit.getChequeNumber() > maxChequeNumber) maxChequeNumber = debit.getChequeNumber();
                    
                    debits.addElement(debit); 
                }
            } catch (IOException ioException) {
                System.out.println(ioException.toString());
                ioException.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Shows a modal alert with no next screen set. When it is dismissed, MIDP returns to the
     * screen that was current, so the form the user was filling stays open.
     */
    private void showError(String title, String msg) {
        Alert dialog = new Alert(title);
        dialog.setType(AlertType.INFO);
        dialog.setTimeout(Alert.FOREVER);
        dialog.setString(msg);
        display.setCurrent(dialog);
    }      
    
    /**
     * Writes the trimmed amount back into the field, then checks that it parses and is not
     * negative. Each failure shows its own alert and returns false, and the caller then does not
     * save.
     */
    private boolean validateCredit() {
        creditAmountField.setString(creditAmountField.getString().trim());
        
        if (!AmountUtil.isValidAmount(creditAmountField.getString())) {
            showError("Error", "You must enter a credit amount.");
            return false;
        } else if (!AmountUtil.isNonNegative(creditAmountField.getString())) {
            showError("Error", "You must enter a positive credit amount.");
            return false;
        }
        return true;
    }
    /**
     * Trims and writes back the fields of the form that matches debitType, then checks them in
     * order and stops at the first failure. For cheques the order is payee, amount format, number
     * present, amount sign, then the number parsing as an int.
     */
    private boolean validateDebit() {
    	if (debitType > 0) {
            otherPayeeField.setString(otherPayeeField.getString().trim());
            otherAmountField.setString(otherAmountField.getString().trim());
                                        
            if (otherPayeeField.getString().length() <= 0) {
                showError("Error", "You must enter a payee for the debit.");
                return false;
            } else if (!AmountUtil.isValidAmount(otherAmountField.getString())) {
                showError("Error", "You must enter a debit amount.");
                return false;
            } else if (!AmountUtil.isNonNegative(otherAmountField.getString())) {
                showError("Error", "You must enter a positive debit amount.");
                return false;
            }
        } else {
            chequePayeeField.setString(chequePayeeField.getString().trim());
            chequeAmountField.setString(chequeAmountField.getString().trim());
            chequeNumberField.setString(chequeNumberField.getString().trim());
            
            if (chequePayeeField.getString().length() <= 0) {
                showError("Error", "You must enter a payee for the debit.");
                return false;
            } else if (!AmountUtil.isValidAmount(chequeAmountField.getString())) {
                showError("Error", "You must enter a debit amount.");
                return false;
            } else if (chequeNumberField.getString().length() <= 0) {
                showError("Error", "You must enter a cheque number.");
                return false;
            } else if (!AmountUtil.isNonNegative(chequeAmountField.getString())) {
                showError("Error", "You must enter a positive debit amount.");
                return false;
            } else {
	        	// A non-empty number can still fail parseInt, for example a 10-digit value above
	        	// 2147483647, so this catch turns that into the same message as an empty field.
	        	try {
	        		Integer.parseInt(chequeNumberField.getString());
	        	} catch (NumberFormatException nfe) {
	                showError("Error", "You must enter a cheque number.");
	                return false;
	        	}
            }
        }
    	return true;
    }
    
    /**
     * Rebuilds the credit list from the current credits, in their sorted order. visibleCredits
     * keeps the records in the same positions as the list rows.
     */
    private void showCreditList() {
        creditList = new List("Credits", Choice.IMPLICIT);
        if (selectEnabled) creditList.addCommand(selectCommand);
        creditList.addCommand(backCommand);
        creditList.setCommandListener(this);
        
        visibleCredits = new Vector();
        for (Enumeration e = credits.elements(); e.hasMoreElements(); ) {
            Credit credit = (Credit) e.nextElement();
        	visibleCredits.addElement(credit);
            creditList.append(menuPrefix+credit.formatLine(this.currencySymbol, false), editIcon);
        }
        
        // When there is nothing to show, the menu entry the caller just pushed is popped, because
        // the list never appears. The alert then returns to the still-current credit menu.
        if (visibleCredits.size() > 0) {
			display.setCurrent(creditList);
		} else {
			navigationStack.pop();
			display.setCurrent(noCreditAlert);	
		}        		       
	}

	/**
	 * This is the debit counterpart of showCreditList, with the same snapshot and empty-list
	 * handling.
	 */
	private void showDebitList() {
        debitList = new List("Debits", Choice.IMPLICIT);
        if (selectEnabled) debitList.addCommand(selectCommand);
        debitList.addCommand(backCommand);
        debitList.setCommandListener(this);
        
        visibleDebits = new Vector();
        for (Enumeration e = debits.elements(); e.hasMoreElements(); ) {
            Debit debit = (Debit) e.nextElement();
            visibleDebits.addElement(debit);
            
            debitList.append(menuPrefix+debit.formatLine(this.currencySymbol, false), editIcon);
        }
        
        if (visibleDebits.size() > 0) {
			display.setCurrent(debitList);
		} else {
			navigationStack.pop();
			display.setCurrent(noDebitAlert);	
		}        		       
	}
	
	

    /**
     * Works out the range for "this month" (0x41) or "last month" (0x42) and passes it to
     * generateReport. For any other mode, start and end both stay at the current time.
     */
    private void showMonthReport() {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        // The start is set to day 1 at 00:00:00.000. The end moves one month forward, with
        // December wrapping to January of the next year, and then steps back 60,000 ms. The range
        // therefore ends at 23:59 on the month's last day.
        if (screenMode == 0x41) {
            // Set start date to the beginning of this month
            start.setTime(new Date());
            start.set(Calendar.DAY_OF_MONTH, 1);
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            // Set end date to the end of this month
            end.setTime(start.getTime());
            if (end.get(Calendar.MONTH) == 11) {
            	end.set(Calendar.YEAR, end.get(Calendar.YEAR) + 1);
            	end.set(Calendar.MONTH, 0);
            } else {        	
            	end.set(Calendar.MONTH, end.get(Calendar.MONTH) + 1);
            }
            // Subtracting one minute keeps entries on the first of the next month out of this
            // month's report, because the range test includes the end time.
            end.setTime(new Date(end.getTime().getTime() - (60000)));
        } else if (screenMode == 0x42) {
            // Set start date to the beginning of last month
            start.setTime(new Date());
            start.set(Calendar.DAY_OF_MONTH, 1);
            // January steps back to December of the previous year. Every other month steps back by
            // one within the same year.
            if (start.get(Calendar.MONTH) == 0) {
            	start.set(Calendar.MONTH, 11);
            	start.set(Calendar.YEAR, start.get(Calendar.YEAR) - 1);
            } else {        	
            	start.set(Calendar.MONTH, start.get(Calendar.MONTH) - 1);
            }
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            // Set end date to the end of last month
            end.setTime(start.getTime());
            if (end.get(Calendar.MONTH) == 11) {
            	end.set(Calendar.YEAR, end.get(Calendar.YEAR) + 1);
            	end.set(Calendar.MONTH, 0);
            } else {        	
            	end.set(Calendar.MONTH, end.get(Calendar.MONTH) + 1);
            }            
            end.setTime(new Date(end.getTime().getTime() - (60000)));
        }
        
        System.out.println(start.toString());
        System.out.println(end.toString());

        generateReport(true, start.getTime(), end.getTime());
    }
    
    /**
     * Resets the shared report canvas, titles it with the month and year of fromDate, fills it
     * with rows marked for screen, and shows it. The header argument does not change what is
     * built.
     */
    private void generateReport(boolean header, Date fromDate, Date endDate) {
    	this.reportForm.clearRows();
    	
        Calendar fromCal = Calendar.getInstance();
        
        fromCal.setTime(fromDate);
        
        reportForm.setTitle(monthNames[fromCal.get(Calendar.MONTH)]+" "+fromCal.get(Calendar.YEAR));
        reportForm.setRows(buildReportRows(true, fromDate, endDate));
        display.setCurrent(reportForm);
    }
        
    /**
     * Builds the report as a list of six-column rows: Date, Type, Amount, Sub Total, Payee, Cheque
     * No. There is a header row, an optional start balance row, one row per entry in range merged
     * by date, and a totals row. When forScreen is true, cells get * or ^ prefixes; otherwise the
     * same text has no prefix.
     */
    private Vector buildReportRows(boolean forScreen, Date fromDate, Date endDate) {
        String line = null;
        Calendar cal = null;
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(fromDate);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);
        
        Vector rows = new Vector();        
        
        Vector row;
        
        row = new Vector();
        if (forScreen) {
        	row.addElement("*Date");
        	row.addElement("*Type");
        	row.addElement("*Amount");
        	row.addElement("*Sub Total");
        	row.addElement("*Payee");
        	row.addElement("*Cheque No.");
        } else {
        	row.addElement("Date");
        	row.addElement("Type");
        	row.addElement("Amount");
        	row.addElement("Sub Total");
        	row.addElement("Payee");
        	row.addElement("Cheque No.");
        }
    	rows.addElement(row);

        // The running subtotal starts from the starting balance. Major and minor parts are summed
        // separately and passed to AmountUtil.formatAmount only for display.
        int subTotal = startBalance;
        int subTotalMin = startBalanceMinor;
        
        int totalAmount = 0;
        int totalAmountMin = 0;
        
        boolean firstEntry = true;
        
        Vector repCredits = new Vector();
        Credit credit;
        for (Enumeration e = credits.elements(); e.hasMoreElements(); ) {
            credit = (Credit) e.nextElement();
            
            cal = Calendar.getInstance();
            cal.setTime(credit.getDate());
            // The range includes both ends. Entries inside it are collected for the merge, and
            // their net amount goes into totalAmount.
            if ((cal.after(startCal) || cal.equals(startCal)) && (cal.before(endCal) || cal.equals(endCal))) {
                     repCredits.addElement(credit);
                totalAmount += credit.getDollars();
                totalAmountMin += credit.getCents();
            }
            // An entry dated before the range is folded into the opening subtotal, so the first
            // row in range shows the balance carried forward. Having such an entry also turns off
            // the start balance row.
            if (cal.before(startCal)) {
            	firstEntry = false;
            	subTotal += credit.getDollars();
            	subTotalMin += credit.getCents();
            }
        }
        
        Vector repDebits = new Vector();	        	
        Debit debit;
        for (Enumeration e = debits.elements(); e.hasMoreElements(); ) {
            debit = (Debit) e.nextElement();
            
            cal = Calendar.getInstance();
            cal.setTime(debit.getDate());
            if ((cal.after(startCal) || cal.equals(startCal)) && (cal.before(endCal) || cal.equals(endCal))) {
            	repDebits.addElement(debit);
            	totalAmount -= debit.getDollars();
            	totalAmountMin -= debit.getCents();
            }
            if (cal.before(startCal)) {
            	firstEntry = false;
            	subTotal -= debit.getDollars();
            	subTotalMin -= debit.getCents();
            }
        }
        
        // Merge the credits and debits in the range by date

        Credit eCredit;
        Debit eDebit;
        Enumeration creditEnumeration = repCredits.elements();
        Enumeration debitEnumeration = repDebits.elements();
        
        boolean creditsDone = false;
        boolean debitsDone = false;
        
        Calendar creditCal;
        Calendar debitCal;
        
        eCredit = null;
        eDebit = null;
        
        creditCal = Calendar.getInstance();
        debitCal = Calendar.getInstance();
        
        // The start balance gets its own row, and is added to the total, only when no entry is
        // dated before the range.
        if (forScreen && firstEntry) {

            totalAmount += startBalance;
            totalAmountMin += startBalanceMinor;
                    
            row = new Vector();
            row.addElement("^-");
            row.addElement("^Start Balance");
            row.addElement("^"+currencySymbol+""+ AmountUtil.formatAmount(startBalance, startBalanceMinor));
            row.addElement("^"+currencySymbol+""+ AmountUtil.formatAmount(startBalance, startBalanceMinor));
            row.addElement("^-");
            row.addElement("^-");
            rows.addElement(row);
        } else if (firstEntry) {
            totalAmount += startBalance;
            totalAmountMin += startBalanceMinor;
                    
            row = new Vector();
            row.addElement("-");
            row.addElement("Start Balance");
            row.addElement(""+currencySymbol+""+ AmountUtil.formatAmount(startBalance, startBalanceMinor));
            row.addElement(""+currencySymbol+""+ AmountUtil.formatAmount(startBalance, startBalanceMinor));
            row.addElement("-");
            row.addElement("-");
            rows.addElement(row);        	
        }
        

        // This merges two date-ordered lists, which are sorted on every save. Each pass pulls the
        // next credit and the next debit if none is held, writes the earlier one, and clears it so
        // it is replaced on the next pass.
        while (!creditsDone || !debitsDone) {
            if (eCredit == null) {
                if (creditEnumeration.hasMoreElements()) {
                	eCredit = (Credit)creditEnumeration.nextElement();
                    creditCal = Calendar.getInstance();
                    creditCal.setTime(eCredit.getDate());
                } else {
                    creditsDone = true;
                    eCredit = null;
                }
            }
            
            if (eDebit == null) {
                if (debitEnumeration.hasMoreElements()) {
                	eDebit = (Debit)debitEnumeration.nextElement();
                    debitCal = Calendar.getInstance();
                    debitCal.setTime(eDebit.getDate());
                } else {
                    debitsDone = true;
                    eDebit = null;
                }
            }

            if (!creditsDone && !debitsDone) {
                // A debit goes first only if it is strictly earlier, so a credit and a debit on
                // the same instant list the credit first. With a subtotal of 100.00, a credit of
                // 50.00 and a debit of 20.00 at the same time show subtotals of 150.00 and then
                // 130.00.
                if (debitCal.before(creditCal)) {
                    subTotal -= eDebit.getDollars();
                    subTotalMin -= eDebit.getCents();
                    row = new Vector();
                    line = formatDate(debitCal);
                    row.addElement(line);
                    line = eDebit.getTypeName();
                    row.addElement(line);
                    line = ""+currencySymbol+"-"+eDebit.getAmountText();
                    row.addElement(line);
                    line = ""+currencySymbol+""+ AmountUtil.formatAmount(subTotal, subTotalMin);
                    row.addElement(line);
                    line = eDebit.getPayee();
                    row.addElement(line);
                    // The cheque number column is filled only for the type named "Cheque". Other
                    // debits show "-".
                    if (eDebit.getTypeName().equals("Cheque")) {
                    	line = Integer.toString(eDebit.getChequeNumber());
                    } else {
                    	line = "-";                    	
                    }
                    row.addElement(line);
                    rows.addElement(row);                    
                    eDebit = null;
                } else {
                    subTotal += eCredit.getDollars();
                    subTotalMin += eCredit.getCents();
                    row = new Vector();
                    if (forScreen) {
                    	line = "^"+formatDate(creditCal);
                        row.addElement(line);
                        line = "^"+eCredit.getType();
                        row.addElement(line);
                        line = "^"+currencySymbol+""+ eCredit.formatAmount();
                        row.addElement(line);
                        line = "^"+currencySymbol+""+ AmountUtil.formatAmount(subTotal, subTotalMin);
                        row.addElement(line);
                        line = "^-";
                        row.addElement(line);
                        row.addElement(line);
                    } else {
                    	line = formatDate(creditCal);
                        row.addElement(line);
                        line = eCredit.getType();
                        row.addElement(line);
                        line = ""+currencySymbol+""+ eCredit.formatAmount();
                        row.addElement(line);
                        line = ""+currencySymbol+""+ AmountUtil.formatAmount(subTotal, subTotalMin);
                        row.addElement(line);
                        line = "-";
                        row.addElement(line);
                        row.addElement(line);
                    }
                    rows.addElement(row);                    
                    eCredit = null;                	
                }
            } else {
                if (!creditsDone) {
                    subTotal += eCredit.getDollars();
                    subTotalMin += eCredit.getCents();
                    row = new Vector();
                    if (forScreen) {
                    	line = "^"+formatDate(creditCal);
                        row.addElement(line);
                        line = "^"+eCredit.getType();
                        row.addElement(line);
                        line = "^"+currencySymbol+""+ eCredit.formatAmount();
                        row.addElement(line);
                        line = "^"+currencySymbol+""+ AmountUtil.formatAmount(subTotal, subTotalMin);
                        row.addElement(line);
                        line = "^-";
                        row.addElement(line);
                        row.addElement(line);
                    } else {
                    	line = formatDate(creditCal);
                        row.addElement(line);
                        line = eCredit.getType();
                        row.addElement(line);
                        line = ""+currencySymbol+""+ eCredit.formatAmount();
                        row.addElement(line);
                        line = ""+currencySymbol+""+ AmountUtil.formatAmount(subTotal, subTotalMin);
                        row.addElement(line);
                        line = "-";
                        row.addElement(line);
                        row.addElement(line);
                    }
                    rows.addElement(row);                    
                    eCredit = null;
                } else if (!debitsDone) {
                	subTotal -= eDebit.getDollars();
                	subTotalMin -= eDebit.getCents();
                    row = new Vector();
                    line = formatDate(debitCal);
                    row.addElement(line);
                    line = eDebit.getTypeName();
                    row.addElement(line);
                    line = ""+currencySymbol+"-"+eDebit.getAmountText();
                    row.addElement(line);
                    line = ""+currencySymbol+""+ AmountUtil.formatAmount(subTotal, subTotalMin);
                    row.addElement(line);
                    line = eDebit.getPayee();
                    row.addElement(line);
                    if (eDebit.getTypeName().equals("Cheque")) {
                    	line = Integer.toString(eDebit.getChequeNumber());
                    } else {
                    	line = "-";                    	
                    }
                    row.addElement(line);
                    rows.addElement(row);                    
                    eDebit = null;
                }
            }
        }
        
        // The totals row shows the net amount of entries in the range (plus the start balance when
        // its row was added) and the final running subtotal.
        row = new Vector();
        row.addElement("");
        if (forScreen) {
        	row.addElement("*Total");
        	row.addElement("*"+currencySymbol+""+ AmountUtil.formatAmount(totalAmount, totalAmountMin));
        	row.addElement("*"+currencySymbol+""+ AmountUtil.formatAmount(subTotal, subTotalMin));
        } else {
        	row.addElement("Total");
        	row.addElement(""+currencySymbol+""+ AmountUtil.formatAmount(totalAmount, totalAmountMin));
        	row.addElement(""+currencySymbol+""+ AmountUtil.formatAmount(subTotal, subTotalMin));
        }
    	row.addElement("");
    	row.addElement("");
        rows.addElement(row);                            
        
        return rows;
    }
    
    /**
     * Builds plain-text rows for the email flow and starts an EmailDataSender thread with them and
     * the address typed in. Codes 0x81 and 0x82 use this month and last month, and 0x83 uses the
     * date range fields. For any other code, an empty row list is sent.
     */
    private void emailReport() {
        Vector rows = new Vector();
        
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        // The month boundaries are worked out as in showMonthReport, except that the one-minute
        // step back is applied afterwards, in the shared branch below.
        if (screenMode == 0x81) {
        	start.setTime(new Date());
        	start.set(Calendar.DAY_OF_MONTH, 1);
        	start.set(Calendar.HOUR_OF_DAY, 0);
        	start.set(Calendar.MINUTE, 00);
        	start.set(Calendar.SECOND, 00);
        	start.set(Calendar.MILLISECOND, 00);
            end.setTime(start.getTime());
            if (end.get(Calendar.MONTH) == 11) {
            	end.set(Calendar.YEAR, end.get(Calendar.YEAR) + 1);
            	end.set(Calendar.MONTH, 0);
            } else {        	
            	end.set(Calendar.MONTH, end.get(Calendar.MONTH) + 1);
            }        	
        } else if (screenMode == 0x82) {
            // Set start date to the beginning of last month
            start.setTime(new Date());
            start.set(Calendar.DAY_OF_MONTH, 1);
            if (start.get(Calendar.MONTH) == 0) {
            	start.set(Calendar.MONTH, 11);
            	start.set(Calendar.YEAR, start.get(Calendar.YEAR) - 1);
            } else {        	
            	start.set(Calendar.MONTH, start.get(Calendar.MONTH) - 1);
            }
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            // Set end date to the start of the following month
            end.setTime(start.getTime());
            if (end.get(Calendar.MONTH) == 11) {
            	end.set(Calendar.YEAR, end.get(Calendar.YEAR) + 1);
            	end.set(Calendar.MONTH, 0);
            } else {        	
            	end.set(Calendar.MONTH, end.get(Calendar.MONTH) + 1);
            }            
        }
        
        if (screenMode == 0x81 || screenMode == 0x82) {
            // End a minute before the following month, as the month report does
            end.setTime(new Date(end.getTime().getTime() - (60000)));
            rows = buildReportRows(false, start.getTime(), end.getTime());                        
		} else if (screenMode == 0x83) {
			// The date range is taken from the form's fields, which the View command has already
			// checked so that start is not after end.
			start.setTime( rangeStartField.getDate());
			end.setTime( rangeEndField.getDate());
            rows = buildReportRows(false, start.getTime(), end.getTime());            
		}        
        
        // The sender gets this MIDlet as well. The loading canvas with Cancel stays current while
        // it runs.
        emailThread = new EmailDataSender(rows, emailField.getString(), this);
        emailThread.start();
    }
    
    /**
     * Shows a form whose only command is Continue. Continue from any screen other than the email
     * form and the splash clears the navigation stack and returns to the main menu.
     */
    public final void showInfoForm(String title, String body) {
        Form info = new Form(title);
        info.append(body);
        info.addCommand(continueCommand);
        info.setCommandListener(this);
        display.setCurrent(info);
    }
            
    /**
     * Adds every credit and subtracts every debit dated at or before the present moment, starting
     * from the starting balance. Future entries, such as later monthly repeats, are left out. For
     * example, a start of 100.00 with a 50.00 credit yesterday and a 20.00 debit next week shows
     * 150.00.
     */
    private void showCurrentBalance() {
        Calendar today = Calendar.getInstance();
        int total = startBalance;
        int totalMin = startBalanceMinor;
        
        int size = credits.size();
        
        Calendar entryCalendar;
        
        for (int i = 0; i < size; i++) {
        	Credit credit = (Credit)credits.elementAt(i);
        	
        	entryCalendar = credit.getCalendar();
        	
        	// Calendar.equals also compares the exact millisecond, so in practice this test means
        	// "not after now".
        	if (entryCalendar.equals(today) || (entryCalendar.before( today ))) {
        		
                total += credit.getDollars();
                totalMin += credit.getCents();
        	}
        }
        
        size = debits.size();
        for (int i = 0; i < size; i++) {
        	Debit debit = (Debit)debits.elementAt(i);
        	
        	entryCalendar = debit.getCalendar();
        	if (entryCalendar.equals(today) || (entryCalendar.before( today ))) {
        		total -= debit.getDollars();
        		totalMin -= debit.getCents();
        	}        	
        }
        
        String balance = AmountUtil.formatAmount(total, totalMin);
        
        Alert dialog = new Alert("Current Balance");
        dialog.setType(AlertType.INFO);
        dialog.setTimeout(Alert.FOREVER);
        dialog.setString("Your current balance is\n\n" + currencySymbol + "" + balance);

        display.setCurrent(dialog);
    }
    
    /**
     * Dispatches first on which Command fired. Within each command, it then tests the source
     * Displayable or screenMode, and each branch sets screenMode and pushes a return point before
     * moving on.
     */
    public void commandAction(Command c, Displayable d) {
        int selected;
        String label;

        if (c == exitCommand)
        {
            showExitScreen();
        }
        else if (c == continueCommand)
        {
        	// Saves the lowercased address under the fixed email key, sets the email flag 0x80,
        	// and shows the view menu as "Send Data". The view choice made there then becomes
        	// 0x81, 0x82 or 0x83.
        	if (d == emailForm) {
        		screenMode = 0x80;
                navigationStack.push(d);
	            String value = emailField.getString().toLowerCase();
	        	String fileName = "email_address";
	            
	            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
	            DataOutputStream dataOut = new DataOutputStream(byteOut);
	            try {
	            	dataOut.writeUTF(value);
	            } catch (Exception e) {
	                System.out.println(e.toString());
	            }
	            
	            RecordStoreUtil.saveRecord(byteOut.toByteArray(), fileName);
                viewMenu.setTitle("Send Data");
                display.setCurrent(viewMenu);       		        		
        	} else if (d == splashCanvas) {
        		display.setCurrent(loadingCanvas);
				loadStage = 1; 
				new Thread(this).start();	        		
        	} else {

	            // Every other Continue, such as on an info form, empties the stack and goes back
	            // to the main menu.
	            while (!navigationStack.empty()) {
	                 navigationStack.pop();
	            }
		        display.setCurrent(mainMenu);	        		
        	}

        } else if (c == backCommand || c == cancelCommand) {
        	// Cancel during sending stops the sender. Any exception from that, including the one
        	// raised when no sender exists, is ignored. The stack is then cleared and the main
        	// menu shown.
        	if (d == loadingCanvas) {
        		try {
        			emailThread.cancel();
        		} catch (Exception e) { }
        		emailThread = null;
        		System.gc();

	            while (!navigationStack.empty()) {
	                navigationStack.pop();
	            }

	            display.setCurrent(mainMenu);
        	} else {
	            // Every other Back or Cancel returns to the screen most recently pushed.
	            display.setCurrent((Displayable)navigationStack.pop());
        	}
        } else if (c == saveCommand) {
            // New credit: type 0 goes to the repeat question, and the add then happens on Yes or
            // No. Any other type is added straight away. Then the type menu is popped and the
            // credit menu shown.
            if (screenMode == 0x11) {
                // We are adding a credit
            	if (validateCredit()) {
            		if (creditType == 0) {
                        display.setCurrent(repeatForm);            			
            		} else {
                        addCredit();
                        navigationStack.pop();
                        display.setCurrent((Displayable)navigationStack.pop());
            		}
                }
            } else if (screenMode == 0x12) {
                // We are editing a credit
            	if (validateCredit()) {
            	    // The record is removed, updated in place, and added back, then saveCredits
            	    // re-sorts it by its new date. Its type and id are unchanged. After one pop,
            	    // the list is rebuilt, so the user sees the edited entry.
            	    Credit credit = (Credit) visibleCredits.elementAt(selectedCreditIndex);
                    credits.removeElement(credit);
                    credit.setDollars( AmountUtil.parseAmount(creditAmountField.getString(), false) );
                    credit.setCents( AmountUtil.parseAmount(creditAmountField.getString(), true) );
	                credit.setDate(creditDateField.getDate());
	                credit.setDescription(creditDescriptionField.getString());
	                credits.addElement(credit);
	                saveCredits();
                    navigationStack.pop();
                    showCreditList();
            	}
            } else if (screenMode == 0x15) {
                // We are adding a debit
            	if (validateDebit())
                {
                    if (this.debitType == 0x02 || debitType == 0x03) { // Ask for repeat if the type is a direct debit or standing order
                        display.setCurrent(repeatForm);
                    } else {	                    
	                    addDebit();
	                    navigationStack.pop();
	                    display.setCurrent((Displayable)navigationStack.pop());	                    
                    }
                }
            } else if (screenMode == 0x16) {
                // We are editing a debit
                if (validateDebit())
                {
                    // The form used for editing follows the record's own type. A non-cheque debit
                    // has its cheque number set to 0, and a cheque takes the number typed in.
                    Debit debit = (Debit) visibleDebits.elementAt(selectedDebitIndex);

	            	debits.removeElement(debit);
                    if (debit.getTypeIndex() > 0) {
                        debit.setDollars(AmountUtil.parseAmount(otherAmountField.getString(), false));
                        debit.setCents(AmountUtil.parseAmount(otherAmountField.getString(), true));
                        debit.setDate(otherDateField.getDate());
                        debit.setPayee(otherPayeeField.getString());
                        debit.setChequeNumber(0);
                        debit.setDescription(otherDescriptionField.getString());
                    } else {
                        debit.setDollars(AmountUtil.parseAmount(chequeAmountField.getString(), false));
                        debit.setCents(AmountUtil.parseAmount(chequeAmountField.getString(), true));
                        debit.setDate(chequeDateField.getDate());
                        debit.setPayee(chequePayeeField.getString());
                        debit.setChequeNumber(Integer.parseInt(chequeNumberField.getString()));
                        debit.setDescription(chequeDescriptionField.getString());
                    }                                       
	                debits.addElement(debit);
	                saveDebits();
                    navigationStack.pop();
                    // Pops the list entry pushed on selection and rebuilds the list, leaving the
                    // debit menu on top of the stack for Back.
                    showDebitList();
                }
            } else if (screenMode == 0x0A) {
            	// The value is trimmed and validated. Negative amounts are allowed. The field is
            	// then rewritten in normalised form before both parts are saved under the
            	// account's keys.
            	startBalanceField.setString(startBalanceField.getString().trim());
            	if (!AmountUtil.isValidAmount(startBalanceField.getString())) {
	                showError("Error", "You must enter a starting balance amount.");
	            } else {
	            	String value = startBalanceField.getString();
                    startBalance = AmountUtil.parseAmount(value, false);
                    startBalanceMinor = AmountUtil.parseAmount(startBalanceField.getString(), true);
	                startBalanceField.setString( ""+ AmountUtil.formatAmount(startBalance, startBalanceMinor));
	                
	                System.out.println( "Starting balance: " + currencySymbol+ "" + AmountUtil.formatAmount(startBalance, startBalanceMinor) );	                

	                System.out.println ("Saving StartBalance to "+accountManager.getStartingBalanceKey() );
	                RecordStoreUtil.saveInt(AmountUtil.parseAmount(startBalanceField.getString(), false), accountManager.getStartingBalanceKey());
	                System.out.println ("Saving StartBalanceMin to "+accountManager.getStartingBalanceMinKey() );
					RecordStoreUtil.saveInt(AmountUtil.parseAmount(startBalanceField.getString(), true), accountManager.getStartingBalanceMinKey());
	                
	
	                // Returns to the main menu, which was pushed when the form was opened.
	                display.setCurrent((Displayable)navigationStack.pop());
	            }
            }
        } else if (c == yesCommand) {
        	// Deletes the record at the chosen list position for credits (0x13) or debits (0x17),
        	// rewrites the store, pops the list and shows the menu under it.
        	if (d == deleteConfirmForm) {
                if (screenMode == 0x13) {
                    Credit credit = (Credit) visibleCredits.elementAt(selectedCreditIndex);
                    credits.removeElement(credit);
                    saveCredits();
                	navigationStack.pop();
                    display.setCurrent((Displayable)navigationStack.pop());
                } else if (screenMode == 0x17) {
                    Debit debit = (Debit) visibleDebits.elementAt(selectedDebitIndex);
                    debits.removeElement(debit);
                    saveDebits();
                	navigationStack.pop();
                    display.setCurrent((Displayable)navigationStack.pop());
                }
            } else if (d == repeatForm) {
            	repeatMonthly = true;        
            	if (screenMode == 0x11) addCredit();
            	else addDebit();
                navigationStack.pop();
                display.setCurrent((Displayable)navigationStack.pop());
            }
        } else if (c == noCommand) {
        	// No on delete just returns to the list that was pushed when the record was chosen.
        	if (d == deleteConfirmForm) {
        		display.setCurrent((Displayable)navigationStack.pop());
            } else if (d == repeatForm) {
            	repeatMonthly = false;
            	if (screenMode == 0x11) addCredit();
            	else addDebit();
            	navigationStack.pop();
                display.setCurrent((Displayable)navigationStack.pop());
            } 
        } else if (c == selectCommand || c == List.SELECT_COMMAND) {
        	// The selected label is trimmed and lowercased before each comparison, so the routing
        	// depends on the exact menu text.
        	selected = ((List)d).getSelectedIndex();
            label = ((List)d).getString(selected).trim();

            if (d == mainMenu) {
            	// Current balance pushes nothing, because its alert returns by itself to the main
            	// menu.
            	if (label.toLowerCase().equals("current balance")) {
            		showCurrentBalance();
            	} else {            
	            	if (label.toLowerCase().equals("starting balance")) {
	                    screenMode = 0x0A;
	                    navigationStack.push(d);
	                    display.setCurrent(startBalanceForm);
	                } else if (label.toLowerCase().equals("credits")) {
	                    screenMode = 0x10;
	                    navigationStack.push(d);
	                    display.setCurrent(creditMenu);
	                } else if (label.toLowerCase().equals("debits")) {
	                    screenMode = 0x14;
	                    navigationStack.push(d);
	                    display.setCurrent(debitMenu);
	                } else if (label.toLowerCase().equals("view")) {
	                    screenMode = 0x40;
	                    navigationStack.push(d);
	                    viewMenu.setTitle("Views");
	                    display.setCurrent(viewMenu);
	                } else if (label.toLowerCase().equals("email data") && emailEnabled) {
	                    screenMode = 0x80;
	                    navigationStack.push(d);
	                    display.setCurrent(emailForm);
	                } else if (label.toLowerCase().equals("help")) {
	                    navigationStack.push(d);
	                    display.setCurrent(helpMenu);
	                } else if (label.toLowerCase().equals("about")) {
	                    // The about alert pushes nothing, as it returns to the main menu when
	                    // dismissed.
	                    display.setCurrent(aboutAlert);
	                } else if (label.toLowerCase().equals("exit")) {
	                    showExitScreen();
	                }	            	
            	}
            } else if (d == creditMenu) {
            	// Any new, edit or delete choice starts with the repeat flag cleared, so an
            	// earlier Yes cannot carry over.
            	repeatMonthly = false;
                if (label.toLowerCase().equals("new")) {
                    screenMode = 0x11;
                    navigationStack.push(d);
	                creditForm.setTitle("New Credit");                	
                    display.setCurrent(creditTypeMenu);
                } else if (label.toLowerCase().equals("edit")) {
                    screenMode = 0x12;
                    navigationStack.push(d);
	            	creditForm.setTitle("Edit Credit");
                    showCreditList();
                } else if (label.toLowerCase().equals("delete")) {
                    screenMode = 0x13;
                    navigationStack.push(d);
                    showCreditList();
                }
            } else if (d == debitMenu) {
            	repeatMonthly = false;
                if (label.toLowerCase().equals("new")) {
                    screenMode = 0x15;
                    navigationStack.push(d);
                    display.setCurrent(debitTypeMenu);
                } else if (label.toLowerCase().equals("edit")) {
                    screenMode = 0x16;
                    navigationStack.push(d);
	            	chequeForm.setTitle("Edit Debit");
                    showDebitList();
                } else if (label.toLowerCase().equals("delete")) {
                    screenMode = 0x17;
                    navigationStack.push(d);
                    showDebitList();
                }
            } else if (d == debitTypeMenu) {
                navigationStack.push(d);
                // The chosen list index becomes the debit type, and index 0 is the cheque form.
                debitType = selected;
                
                if (debitType > 0) {
	                otherDebitForm.setTitle("New Debit - " + Debit.typeNames[debitType]);
	                otherDescriptionField.setString("");
	                otherAmountField.setString("");
                    otherPayeeField.setString("");
                    otherDateField.setDate(calendar.getTime());                    
                    display.setCurrent(otherDebitForm);
                } else {
                    chequeForm.setTitle("New Debit - Cheque");
                    chequeDescriptionField.setString("");
	                chequeAmountField.setString("");
                    chequePayeeField.setString("");
                    // The suggested cheque number is one above the highest known. With cheques up
                    // to 105 it shows 106; with no cheques it shows 1.
                    chequeNumberField.setString( Integer.toString(maxChequeNumber+1));                    
                    chequeDateField.setDate(calendar.getTime());
                    display.setCurrent(chequeForm);                	
                }
            } else if (d == creditTypeMenu) {
            	// The credit type is recorded before the form opens, because Save needs it to
            	// decide whether to ask about repeating.
            	creditType = selected;
                navigationStack.push(d);
                creditAmountField.setString("");
                creditDateField.setDate(calendar.getTime());
                creditDescriptionField.setString("");
                display.setCurrent(creditForm);
            } else if (d == creditList) {
            	// visibleCredits was built from credits in the same order, so this index finds the
            	// same record in both vectors while the list is showing.
            	selectedCreditIndex = selected;
                navigationStack.push(d);
                if (screenMode == 0x12) {
                    Credit credit = (Credit) credits.elementAt(selected);
                    creditAmountField.setString(credit.formatAmount());
                    creditDescriptionField.setString(credit.getDescription());
                	creditDateField.setDate(credit.getDate());
                    display.setCurrent(creditForm);
                } else if (screenMode == 0x13) {
                    display.setCurrent(deleteConfirmForm);
                }
            } else if (d == debitList) {
            	selectedDebitIndex = selected;
                navigationStack.push(d);
                // debitType is set from the record before the form opens, so validateDebit and the
                // edit save both use the form that matches the record.
                if (screenMode == 0x16) {
                    Debit debit = (Debit) debits.elementAt(selected);
                    debitType = debit.getTypeIndex();
                    if (debit.getTypeIndex() > 0) {
                        otherDebitForm.setTitle("Edit Debit - " + debit.getTypeName());
                        otherPayeeField.setString(debit.getPayee());
                        otherAmountField.setString(debit.getAmountText());
                        otherDescriptionField.setString(debit.getDescription());
                        otherDateField.setDate(debit.getDate());
                        display.setCurrent(otherDebitForm);	                    	
                    } else {
                        chequeForm.setTitle("Edit Debit - Cheque");
                        chequePayeeField.setString(debit.getPayee());
                        chequeAmountField.setString(debit.getAmountText());
                        chequeDescriptionField.setString(debit.getDescription());
                        chequeDateField.setDate(debit.getDate());                        
                        chequeNumberField.setString(Integer.toString(debit.getChequeNumber()));                    
                        display.setCurrent(chequeForm);	                    	
                    }
                } else if (screenMode == 0x17) {
                    display.setCurrent(deleteConfirmForm);
                }
            } else if (d == viewMenu) {
            	// Modes 0x80 to 0x83 have the 0x80 bit set and on-screen modes 0x40 to 0x43 do
            	// not, so for example 0x80 becomes 0x81 for "this month" and 0x40 becomes 0x41.
            	navigationStack.push(d);
                if (label.toLowerCase().equals("this month")) {
                    // Reports for the email flow go to the email sender instead of the screen
                    screenMode = (screenMode & 0x80) == 0x80 ? 0x81 : 0x41;
                    if (screenMode == 0x81) {
            			// Cancel on the loading canvas reaches the Back handling above, which
            			// stops the sender and goes back to the main menu.
            			loadingCanvas.addCommand( cancelCommand );
            			loadingCanvas.setCommandListener(this);        			
            	        display.setCurrent(loadingCanvas);                    	
                    	emailReport();
                    } else {
                        showMonthReport();	                    	
                    }
                } else if (label.toLowerCase().equals("last month")) {
                    screenMode = (screenMode & 0x80) == 0x80 ? 0x82 : 0x42;
                    if (screenMode == 0x82) {
            			loadingCanvas.addCommand( cancelCommand );
            			loadingCanvas.setCommandListener(this);        			
            	        display.setCurrent(loadingCanvas);                    	
                    	emailReport();
                    } else {
                        showMonthReport();	                    	
                    }
                } else if (label.toLowerCase().equals("date range")) {
                	// Both dates are reset to the load time on each visit, so the default range is
                	// a single instant.
                	rangeStartField.setDate(calendar.getTime());
                	rangeEndField.setDate(calendar.getTime());
                    screenMode = (screenMode & 0x80) == 0x80 ? 0x83 : 0x43;
                    display.setCurrent(dateRangeForm);
                }
            } else if (d == helpMenu) {
                navigationStack.push(d);
                // A new form is built for each help topic, using the list index into both help
                // arrays.
                helpTextForm = new Form(helpTitles[selected]);
                helpTextForm.addCommand(backCommand);
                helpTextForm.setCommandListener(this);
                helpTextForm.append(helpTexts[selected]);
                display.setCurrent(helpTextForm);
            }
        } else if (c == viewCommand) {
        		// Checks that the start date is not after the end date, then sends 0x83 to the
        		// email flow, or otherwise builds an on-screen report titled with both dates. On
        		// an invalid range, only the error alert is shown.
        		Calendar start = Calendar.getInstance();
        		Calendar end = Calendar.getInstance();
        		start.setTime(rangeStartField.getDate());
        		end.setTime(rangeEndField.getDate());
                boolean valid = true;
                
                if (!(start.before(end) || (start.equals(end)))) {
	                showError("Error", "Your start date must be before your end date.");
	                valid = false;
	            }
                
                if (valid) {
                    if (screenMode == 0x83) {
            			loadingCanvas.addCommand( cancelCommand );
            			loadingCanvas.setCommandListener(this);        			
            	        display.setCurrent(loadingCanvas);                    	
                    	emailReport();
                    } else {
	                	reportForm.clearRows();
	    		        
	    		        reportForm.setTitle(start.get(Calendar.DAY_OF_MONTH)+" "+monthNames[start.get(Calendar.MONTH)]+" "+start.get(Calendar.YEAR)
	    		        			+" - "+end.get(Calendar.DAY_OF_MONTH)+" "+monthNames[end.get(Calendar.MONTH)]+" "+end.get(Calendar.YEAR));
	    		        reportForm.setRows(buildReportRows(true, rangeStartField.getDate(), rangeEndField.getDate()));
	    		        display.setCurrent(reportForm);
                    }
                }
        }                 
    }
    
    /**
     * Starts stage 1 loading the same way Continue on the splash does. It is public so another
     * class can trigger it.
     */
    public final void startLoading() {
        display.setCurrent(loadingCanvas);
        loadStage = 1;
        new Thread(this).start();
    }

    /**
     * Formats dates as dd.mm.yyyy. One is added to the month because Calendar.MONTH counts from 0,
     * so day 5 of month index 2 becomes "05.03." followed by the year.
     */
    private static String formatDate(Calendar calendar)
    {
        String formatted = new String();
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;

        if (dayOfMonth < 10) formatted += "0";
        formatted += dayOfMonth + ".";
        if (month < 10) formatted += "0";
        formatted += month + ".";
        formatted += calendar.get(Calendar.YEAR);

        return formatted;
    }

    /**
     * Does an insertion sort by date. Each credit goes before the first sorted credit that is
     * strictly later, so credits with equal dates keep their existing order. The sorted entries
     * are then copied into a new credits vector.
     */
    private void sortCredits() {
        Vector sorted = new Vector();
        Credit credit, sortedCredit;
        Calendar calc1 = Calendar.getInstance();
        Calendar calc2 = Calendar.getInstance();
  
        for (Enumeration e1 = credits.elements(); e1.hasMoreElements(); )
        {
            credit = (Credit) e1.nextElement();
            calc1.setTime(credit.getDate());
            int pos = 0;
            boolean inserted = false;
            
            for ( Enumeration e2 = sorted.elements(); e2.hasMoreElements() && !inserted; )
            {
                sortedCredit = (Credit) e2.nextElement();
                calc2.setTime(sortedCredit.getDate());
                
                if (calc2.after(calc1))
                {
                    sorted.insertElementAt(credit, pos);
                    inserted = true;
                }
                pos++;
            }
            if (!inserted) sorted.addElement(credit);
        }
        credits = new Vector();
        for ( Enumeration e3 = sorted.elements(); e3.hasMoreElements(); )
        {
        	credits.addElement(e3.nextElement());
        }
    }

    /**
     * Sorts debits in the same way as sortCredits, keeping equal dates in their existing order.
     * The report merge relies on this date order.
     */
    private void sortDebits() {
        Vector sorted = new Vector();
        Debit debit, sortedDebit;
        Calendar calc1 = Calendar.getInstance();
        Calendar calc2 = Calendar.getInstance();
  
        for (Enumeration e1 = debits.elements(); e1.hasMoreElements(); ) {
            debit = (Debit) e1.nextElement();
            calc1.setTime(debit.getDate());
            int pos = 0;
            boolean inserted = false;
            
            for ( Enumeration e2 = sorted.elements(); e2.hasMoreElements() && !inserted; ) {
                sortedDebit = (Debit) e2.nextElement();
                calc2.setTime(sortedDebit.getDate());
                
                if (calc2.after(calc1)) {
                    sorted.insertElementAt(debit, pos);
                    inserted = true;
                }
                pos++;
            }
            if (!inserted) sorted.addElement(debit);
        }
        debits = new Vector();
        for ( Enumeration e3 = sorted.elements(); e3.hasMoreElements(); ) {
        	debits.addElement(e3.nextElement());
        }
    }

/**
 * Startup is driven by the constructor's thread and the load stages, so the lifecycle methods have
 * no work to do. destroyApp does nothing, so exitApplication only calls notifyDestroyed.
 */
public void startApp() {}
public void pauseApp() {}
public void destroyApp(boolean unconditional) {}
    
}
