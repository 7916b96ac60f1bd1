/*
 * Builds and runs an SWT window for entering or editing one contact (a Person), laid out with a
 * FormLayout whose sizes and offsets are mostly multiplied by RAScalTop.dsf. Each constructor
 * stores the person and how the dialog was opened, creates the shell and calls shellSetup, which
 * builds the widgets in initComponents, sizes and places the shell and opens it; setData can then
 * fill the fields from a Person. Save checks the names, copies the field values back into the same
 * person object, adds or replaces it in ContactList and refreshes the opener and the contact and
 * project tables before closing. A signature image whose file exists is painted into a canvas
 * through the shared gc field, which drawImage and clearImage replace.
 */
package dialogs;

import baseClasses.Person;
import baseClasses.Signature;

import database.ContactList;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import panels.ContactPanel;
import panels.ProjectPanel;

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.Help;

/**
 * Keeps every widget in a field so that the listeners and setData, which all run after
 * initComponents has built the widgets, can read and write them.
 */
public class ContactDialog {
	
	// dialog components
	private Label      titleLabel, firstNameLabel, lastNameLabel, representativeLabel, representative2Label;
	private Label      businessTitleLabel, businessTypeLabel, companyNameLabel, addressLabel, address2Label, cityLabel, stateLabel, zipLabel;
	private Label      phoneLabel, phone2Label, faxLabel, emailLabel, licenseLabel, middleNameLabel;
	/**
	 * Text fields read by the save listener and filled by setData; initComponents itself gives
	 * text only to businessTitleText and to stateText, which starts with a fixed default.
	 */
	private Text       firstNameText, middleNameText, lastNameText, businessTitleText, companyNameText, addressText, address2Text, cityText, stateText, zipText;
	/**
	 * callerTextBox is assigned only by the second constructor and is written only when caller is
	 * TEXTBOX.
	 */
	private Text       phoneText, phone2Text, faxText, emailText, titleText,licenseNumText, callerTextBox;
	private Button     saveButton, cancelButton, signatureButton, hideButton, businessEntityButton, helpButton;
	private Combo      businessTypeCombo;
	private Canvas     imageCanvas;
	/**
	 * Shared by drawImage, clearImage and the save and cancel listeners; it stays null until the
	 * first signature paint, which is why save and cancel test it before disposing.
	 */
	private GC         gc;
	private Shell      shell, parent;
	private Person     person;
	/**
	 * Set only by the first constructor, so anonymous listeners can hand this outer object to
	 * SignatureDialog.
	 */
	private ContactDialog dialog;
	/**
	 * True for Function.NEW and false for EDIT; on save it chooses between ContactList.addPerson
	 * and replacePerson.
	 */
	private boolean    addPerson;
	/**
	 * Decides which opener is refreshed after a save: PICKER refreshes the picker's table, TEXTBOX
	 * writes the name into callerTextBox, MAIN does neither.
	 */
	private Caller     caller;
	
	/**
	 * MAIN is set by the first constructor; TEXTBOX and PICKER arrive through the second one.
	 */
	public enum Caller {
		MAIN, TEXTBOX, PICKER
	}
	
	/**
	 * Only consulted in shellSetup, where it sets addPerson.
	 */
	public enum Function {
		NEW, EDIT
	}

	/**
	 * Row gap and column gap, truncated by the int cast: with dsf 1.5, vSpace is 12 * 1.5 = 18 and
	 * hSpace is 15 * 1.5 = 22.5, stored as 22.
	 */
	private static final int vSpace = (int) (12 * RAScalTop.dsf);
	private static final int hSpace = (int) (15 * RAScalTop.dsf);
	/**
	 * Set true only by the second constructor; initComponents then hides the signature button.
	 */
	private boolean disableSignatureButton = false;
	
	/**
	 * Opens the dialog for creating or editing a contact.
	 * 
	 * @param parent
	 * @param person
	 * @param function
	 */
	public ContactDialog(Shell parent, Person person, Function function) {
		this.parent = parent;
		this.person = person;
		caller      = Caller.MAIN;
		dialog      = this;
		// DIALOG_TRIM with no modal style, so the parent window stays usable while this dialog is
		// open.
		shell       = new Shell(parent, SWT.DIALOG_TRIM);
		shellSetup(function);
	}

	/**
	 * Opens the dialog for a contact whose name is shown
	 * in the given text box. The signature button is hidden.
	 * 
	 * @param parent
	 * @param person
	 * @param textBox   parent text box for contact
	 * @param function
	 * @param caller
	 */
	public ContactDialog(Shell parent, Person person, Text textBox, Function function, Caller caller) {
		this.parent = parent;
		this.person = person;
		this.caller = caller;
		callerTextBox = textBox;
		disableSignatureButton = true;
		// PRIMARY_MODAL blocks input to the parent shell until this dialog closes, so the text box
		// it will update cannot change meanwhile.
		shell  = new Shell(parent, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
		shellSetup(function);
	}
	
	private void shellSetup(Function function) {
		if (function == Function.EDIT) {
			addPerson = false;
		}		
		else {
			addPerson = true;
		}
		// The first setSize is a starting height; after the widgets exist the height is only ever
		// raised, never reduced, below.
		shell.setImage(RAScalTop.iconImage);
		shell.setSize((int) (630 * RAScalTop.dsf), (int) (420 * RAScalTop.dsf));
		// Shell.close() sends SWT.Close, so this runs on save and cancel as well as on the
		// window's close box, always reporting the person's unique ID to RAScalTop.closeContact.
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				RAScalTop.closeContact(person.getUniqueID());
			}
		});
		// Must come before the size fit, since computeSize measures the widgets built here.
		initComponents();
		// GTK's text fields are taller than the 420 was made for: the shell grows to hold the
		// button row.
		shell.setSize(shell.getSize().x, Math.max(shell.getSize().y,
			shell.computeSize(shell.getClientArea().width, SWT.DEFAULT).y));
		// Offsets the dialog by a tenth of the parent's size: a parent at x 100 and 1000 wide puts
		// the dialog at x 100 + 100 = 200.
		Rectangle parentBounds = parent.getBounds();
		int x = parentBounds.x + parentBounds.width  / 10;
	    int y = parentBounds.y + parentBounds.height / 10;
		shell.setLocation(x, y);
		// The shell opens here inside the constructor, so setData and setTitle, called afterwards,
		// change a window that is already visible.
		shell.open();
	}
	
	/**
	 * shellSetup sets no title, so the text stays empty until a caller supplies one.
	 */
	public void setTitle(String title) {
		shell.setText(title);
	}
	
	public Shell getShell() {
		return shell;
	}
	
	public Person getPerson() {
		return person;
	}

	/**
	 * Widgets are chained by FormAttachment: most rows hang below the one above by vSpace and
	 * start at titleText's left edge, so moving titleText moves the whole form.
	 */
	private void initComponents() {
		
		FormLayout layout = new FormLayout();
		layout.marginHeight = (int) (10 * RAScalTop.dsf);
		layout.marginWidth  = (int) (10 * RAScalTop.dsf);
		shell.setLayout(layout);
		shell.setBackground(RAScalTop.bgColor);
		
        /* Help button */
        helpButton = new Button(shell, SWT.PUSH);
        // Pinned to the top right corner with a fixed 32 by 32 size multiplied by dsf.
        FormData formData = new FormData();
        formData.width                = (int) (32 * RAScalTop.dsf);
        formData.height               = (int) (32 * RAScalTop.dsf);
        formData.top         	      = new FormAttachment(0, 0);
        formData.right       		  = new FormAttachment(100, 0);
        helpButton.setLayoutData(formData);
        helpButton.setImage(RAScalTop.helpImage);
        helpButton.setToolTipText("Opens the Help System");
        helpButton.setVisible(true);
        helpButton.addSelectionListener( new SelectionAdapter() {		
    		public void widgetSelected(SelectionEvent evt) {
    			Help.launchHelp("ContactDialog");
    		}
        });

		titleText = new Text(shell, SWT.LEFT | SWT.BORDER);
		formData = new FormData(); 
		formData.width  = (int) (40 * RAScalTop.dsf);
		// A single-number FormAttachment is a percentage of the shell's client area: the title
		// field starts 13% down and 17% across.
		formData.top    = new FormAttachment(13);
		formData.left    = new FormAttachment(17); 
		titleText.setLayoutData(formData);

		titleLabel = new Label(shell, SWT.LEFT); 
		titleLabel.setText("Title"); 
		formData = new FormData(); 
		// The title, first, middle and last name labels sit just above their fields, while the
		// later labels sit to the left of theirs.
		formData.bottom  = new FormAttachment(titleText, -3, SWT.TOP);
		formData.left    = new FormAttachment(titleText, 5, SWT.LEFT); 
		titleLabel.setBackground(RAScalTop.bgColor);
		titleLabel.setLayoutData(formData);
		
		representativeLabel = new Label(shell, SWT.RIGHT); 
		representativeLabel.setText("Business"); 
		formData = new FormData();
		// This two-line caption sits left of the title field, its first line's bottom 9 * dsf
		// below the field's top and the second line stacked under it.
		formData.bottom  = new FormAttachment(titleText, (int) (9 * RAScalTop.dsf), SWT.TOP);
		formData.right   = new FormAttachment(titleText, -5, SWT.LEFT); 
		representativeLabel.setBackground(RAScalTop.bgColor);
		representativeLabel.setLayoutData(formData);
		
		representative2Label = new Label(shell, SWT.RIGHT); 
		representative2Label.setText("Representative"); 
		formData = new FormData();
		formData.top     = new FormAttachment(representativeLabel, 0, SWT.BOTTOM);
		formData.right   = new FormAttachment(titleText, -5, SWT.LEFT); 
		representative2Label.setBackground(RAScalTop.bgColor);
		representative2Label.setLayoutData(formData);
		
		// Initial visibility follows the stored person; the business-entity checkbox listener
		// changes it later without touching person.
		if (person.isBusinessEntity()) {
			representativeLabel.setVisible(true);
		    representative2Label.setVisible(true);
		}
		else {
			representativeLabel.setVisible(false);
			representative2Label.setVisible(false);
		}
		
		firstNameText = new Text(shell, SWT.LEFT | SWT.BORDER); 
		formData = new FormData();
		formData.width  = (int) (110 * RAScalTop.dsf);
		formData.top    = new FormAttachment(titleText, 0, SWT.TOP); 
		formData.left    = new FormAttachment(titleText, hSpace, SWT.RIGHT); 
		firstNameText.setLayoutData(formData);

		firstNameLabel = new Label(shell, SWT.RIGHT); 
		firstNameLabel.setText("First Name"); 
		formData = new FormData(); 
		formData.bottom = new FormAttachment(firstNameText, -3, SWT.TOP);
		formData.left    = new FormAttachment(firstNameText, 5, SWT.LEFT); 
		firstNameLabel.setBackground(RAScalTop.bgColor);
		firstNameLabel.setLayoutData(formData);
		
		middleNameText = new Text(shell, SWT.LEFT | SWT.BORDER); 
		formData = new FormData();
		formData.width  = 20;
		formData.top     = new FormAttachment(titleText, 0, SWT.TOP); 
		formData.left    = new FormAttachment(firstNameText, hSpace, SWT.RIGHT); 
		middleNameText.setLayoutData(formData);

		middleNameLabel = new Label(shell, SWT.RIGHT); 
		middleNameLabel.setText("M.I."); 
		formData = new FormData(); 
		formData.bottom = new FormAttachment(middleNameText, -3, SWT.TOP);
		formData.left    = new FormAttachment(middleNameText, 5, SWT.LEFT); 
		middleNameLabel.setBackground(RAScalTop.bgColor);
		middleNameLabel.setLayoutData(formData);

		lastNameText = new Text(shell, SWT.LEFT | SWT.BORDER);
		formData = new FormData(); 
		formData.width  = (int) (150 * RAScalTop.dsf);
		formData.top    = new FormAttachment(titleText, 0,SWT.TOP);
		formData.left    = new FormAttachment(middleNameText, hSpace, SWT.RIGHT); 
		lastNameText.setLayoutData(formData);

		lastNameLabel = new Label(shell, SWT.RIGHT); 
		lastNameLabel.setText("Last Name"); 
		formData = new FormData(); 
		formData.bottom = new FormAttachment(lastNameText, -5, SWT.TOP);
		formData.left    = new FormAttachment(lastNameText, 5, SWT.LEFT); 
		lastNameLabel.setBackground(RAScalTop.bgColor);
		lastNameLabel.setLayoutData(formData);

		businessTitleText = new Text(shell, SWT.LEFT | SWT.BORDER);
		formData = new FormData(); 
		formData.width  = (int) (150 * RAScalTop.dsf);
		// Each later row hangs vSpace below the previous row's bottom, so a taller font pushes
		// every row down and the shell fit in shellSetup makes room.
		formData.top     = new FormAttachment(titleText, vSpace, SWT.BOTTOM);
		formData.left    = new FormAttachment(titleText, 0, SWT.LEFT); 
		businessTitleText.setToolTipText("Enter the person's business title.\n" +
				                         "examples: Owner, President, CEO");
		businessTitleText.setLayoutData(formData);
		// Filled here rather than in setData only for the business title; setData sets it again.
		businessTitleText.setText(person.getBusinessTitle());

		businessTitleLabel = new Label(shell, SWT.RIGHT); 
		formData = new FormData();
		formData.top    = new FormAttachment(businessTitleText, 2, SWT.TOP); 
		formData.right  = new FormAttachment(businessTitleText, -3, SWT.LEFT);
		businessTitleLabel.setBackground(RAScalTop.bgColor);
		businessTitleLabel.setText("Business Title");
		businessTitleLabel.setLayoutData(formData);
		
		licenseNumText = new Text(shell, SWT.LEFT | SWT.BORDER);
		formData = new FormData(); 
		formData.width  = (int) (100 * RAScalTop.dsf);
		formData.top    = new FormAttachment(businessTitleText, 0, SWT.TOP);
		// Right-aligned with lastNameText so the license field ends where the name row ends.
		formData.right  = new FormAttachment(lastNameText, 0, SWT.RIGHT);
		licenseNumText.setLayoutData(formData);

		licenseLabel = new Label(shell, SWT.RIGHT); 
		formData = new FormData(); 
		formData.top    = new FormAttachment(licenseNumText, 2, SWT.TOP);
		formData.right  = new FormAttachment(licenseNumText, -5, SWT.LEFT);
		licenseLabel.setBackground(RAScalTop.bgColor);
		licenseLabel.setText("License #");
		licenseLabel.setLayoutData(formData);

		companyNameText = new Text(shell, SWT.LEFT | SWT.BORDER);
		formData = new FormData(); 
		formData.width  = (int) (265 * RAScalTop.dsf);
		formData.top    = new FormAttachment(businessTitleText, vSpace, SWT.BOTTOM);
		formData.left    = new FormAttachment(titleText, 0, SWT.LEFT); 
		companyNameText.setLayoutData(formData);

		companyNameLabel = new Label(shell, SWT.RIGHT);
		formData = new FormData(); 
		formData.top    = new FormAttachment(companyNameText, 2, SWT.TOP);
		formData.right  = new FormAttachment(companyNameText, -5, SWT.LEFT);
		companyNameLabel.setBackground(RAScalTop.bgColor);
		companyNameLabel.setText("Organization");
		companyNameLabel.setLayoutData(formData);

		addressText = new Text(shell, SWT.LEFT | SWT.BORDER); 
		formData = new FormData(); 
		formData.width  = (int) (265 * RAScalTop.dsf);
		formData.top    = new FormAttachment(companyNameText, vSpace, SWT.BOTTOM); 
		formData.left    = new FormAttachment(companyNameText, 0, SWT.LEFT); 
		addressText.setLayoutData(formData);

		addressLabel = new Label(shell, SWT.RIGHT); 
		formData = new FormData(); 
		formData.top    = new FormAttachment(addressText, 2, SWT.TOP);
		formData.right  = new FormAttachment(addressText, -5, SWT.LEFT); 
		addressLabel.setBackground(RAScalTop.bgColor);
		addressLabel.setText("Address");
		addressLabel.setLayoutData(formData);

		address2Text = new Text(shell, SWT.LEFT | SWT.BORDER);
		formData = new FormData(); 
		formData.width  = (int) (265 * RAScalTop.dsf);
		formData.top    = new FormAttachment(addressText, vSpace, SWT.BOTTOM);
		formData.left    = new FormAttachment(titleText, 0, SWT.LEFT); 
		address2Text.setLayoutData(formData);

		address2Label = new Label(shell, SWT.RIGHT); 
		formData = new FormData(); 
		formData.top    = new FormAttachment(address2Text, 2, SWT.TOP); 
		formData.right  = new FormAttachment(address2Text, -5, SWT.LEFT); 
		address2Label.setBackground(RAScalTop.bgColor);
		address2Label.setText("Address 2");
		address2Label.setLayoutData(formData);
		
		businessTypeCombo = new Combo(shell, SWT.LEFT | SWT.BORDER);
		// The item list and the current value both come from person; the combo is not READ_ONLY,
		// so typed text that is not in the list is kept as-is.
		businessTypeCombo.setItems(person.getBusinessTypeList());
		businessTypeCombo.setText(person.getBusinessType());
		businessTypeCombo.setToolTipText("Select the business type.\n" +
				                         "You may enter any business type.");
		formData = new FormData(); 
		formData.width  = (int) (135 * RAScalTop.dsf);
		formData.top    = new FormAttachment(address2Text, 0, SWT.TOP);
		// Shares the Address 2 row, 25 * dsf right of that field.
		formData.left    = new FormAttachment(address2Text, (int) (25 * RAScalTop.dsf), SWT.RIGHT);
		businessTypeCombo.setLayoutData(formData);
		

		businessTypeLabel = new Label(shell, SWT.LEFT); 
		formData = new FormData(); 
		formData.bottom = new FormAttachment(businessTypeCombo, -2, SWT.TOP);
		formData.left    = new FormAttachment(businessTypeCombo, 5, SWT.LEFT); 
		businessTypeLabel.setBackground(RAScalTop.bgColor);
		businessTypeLabel.setText("Business Type");
		businessTypeLabel.setLayoutData(formData);
		
		// Same rule as the representative labels: shown only when the stored person is a business
		// entity.
		if (person.isBusinessEntity()) {
			businessTypeLabel.setVisible(true);
			businessTypeCombo.setVisible(true);
		}
		else {
			businessTypeLabel.setVisible(false);
			businessTypeCombo.setVisible(false);
		}
		
		cityText = new Text(shell, SWT.LEFT | SWT.BORDER);
		formData = new FormData(); 
		formData.width  = (int) (137 * RAScalTop.dsf);
		formData.top    = new FormAttachment(address2Text, vSpace, SWT.BOTTOM); 
		formData.left    = new FormAttachment(titleText, 0, SWT.LEFT); 
		cityText.setLayoutData(formData);

		cityLabel = new Label(shell, SWT.RIGHT); 
		cityLabel.setText("City"); 
		formData = new FormData(); 
		formData.top    = new FormAttachment(cityText, 2, SWT.TOP);
		formData.right  = new FormAttachment(cityText, -5, SWT.LEFT); 
		cityLabel.setBackground(RAScalTop.bgColor);
		cityLabel.setLayoutData(formData);

		stateText = new Text(shell, SWT.LEFT | SWT.BORDER);
		// A default for new contacts; setData replaces it with the person's stored state.
		stateText.setText("Texas");
		formData = new FormData(); 
		formData.width  = (int) (80 * RAScalTop.dsf);
		formData.top    = new FormAttachment(cityText, 0,SWT.TOP);
		formData.left    = new FormAttachment(cityText, (int) (40 * RAScalTop.dsf), SWT.RIGHT); 
		stateText.setLayoutData(formData);

		stateLabel = new Label(shell, SWT.RIGHT); 
		stateLabel.setText("State"); 
		formData = new FormData(); 
		formData.top    = new FormAttachment(stateText, 2, SWT.TOP);
		formData.right  = new FormAttachment(stateText, -5, SWT.LEFT); 
		stateLabel.setBackground(RAScalTop.bgColor);
		stateLabel.setLayoutData(formData);

		zipText = new Text(shell, SWT.LEFT | SWT.BORDER);
		formData = new FormData(); 
		formData.width  = (int) (70 * RAScalTop.dsf);
		formData.top    = new FormAttachment(stateText, 0, SWT.TOP);
		formData.left    = new FormAttachment(stateText, (int) (40 * RAScalTop.dsf), SWT.RIGHT); 
		zipText.setLayoutData(formData);
		
		zipLabel = new Label(shell, SWT.RIGHT); 
		zipLabel.setText("ZIP"); 
		formData = new FormData(); 
		// Aligned to cityLabel's top instead of the zip field so every label on the city row lines
		// up.
		formData.top    = new FormAttachment(cityLabel, 0, SWT.TOP);
		formData.right  = new FormAttachment(zipText, -5, SWT.LEFT); 
		zipLabel.setBackground(RAScalTop.bgColor);
		zipLabel.setLayoutData(formData);

		phoneText = new Text(shell, SWT.LEFT | SWT.BORDER);
		formData = new FormData(); 
		formData.width  = (int) (90 * RAScalTop.dsf);
		formData.top    = new FormAttachment(cityText, vSpace, SWT.BOTTOM);
		formData.left    = new FormAttachment(titleText, 0, SWT.LEFT);
		phoneText.setLayoutData(formData);

		phoneLabel = new Label(shell, SWT.RIGHT);
		phoneLabel.setText("Phone"); 
		formData = new FormData(); 
		formData.top    = new FormAttachment(phoneText, 2,SWT.TOP); 
		formData.right  = new FormAttachment(phoneText, -5,SWT.LEFT);
		phoneLabel.setBackground(RAScalTop.bgColor);
		phoneLabel.setLayoutData(formData);

		phone2Text = new Text(shell, SWT.LEFT | SWT.BORDER);
		formData = new FormData(); 
		formData.width  = (int) (90 * RAScalTop.dsf);
		formData.top    = new FormAttachment(phoneText, 0,SWT.TOP);
		formData.left    = new FormAttachment(phoneText, (int) (65 * RAScalTop.dsf), SWT.RIGHT);
		phone2Text.setLayoutData(formData);

		phone2Label = new Label(shell, SWT.RIGHT);
		phone2Label.setText("Phone 2"); 
		formData = new FormData(); 
		formData.top     = new FormAttachment(phoneText, 2,SWT.TOP); 
		formData.right   = new FormAttachment(phone2Text, -5,SWT.LEFT);
		phone2Label.setBackground(RAScalTop.bgColor);
		phone2Label.setLayoutData(formData);

		faxText = new Text(shell, SWT.LEFT | SWT.BORDER);
		formData = new FormData();
		formData.width  = (int) (90 * RAScalTop.dsf);
		formData.top    = new FormAttachment(phoneText, 0, SWT.TOP);
		formData.left    = new FormAttachment(phone2Text, (int) (50 * RAScalTop.dsf), SWT.RIGHT);
		faxText.setLayoutData(formData);

		faxLabel = new Label(shell, SWT.RIGHT); 
		faxLabel.setText("Fax"); 
		formData = new FormData(); 
		formData.top    = new FormAttachment(phoneText, 0, SWT.TOP);
		formData.right  = new FormAttachment(faxText, -5, SWT.LEFT);
		faxLabel.setBackground(RAScalTop.bgColor);
		faxLabel.setLayoutData(formData);

		emailText = new Text(shell, SWT.LEFT | SWT.BORDER);
		formData = new FormData();
		formData.top    = new FormAttachment(phoneText, vSpace, SWT.BOTTOM);
		formData.left    = new FormAttachment(phoneText, 0, SWT.LEFT);
		// Spans from the phone field's left edge to the fax field's right edge, the full width of
		// the phone row.
		formData.right   = new FormAttachment(faxText, 0, SWT.RIGHT);
		emailText.setLayoutData(formData);

		emailLabel = new Label(shell, SWT.RIGHT); 
		formData = new FormData();
		formData.top    = new FormAttachment(emailText, 2, SWT.TOP);
		formData.right  = new FormAttachment(emailText, -5, SWT.LEFT);
		emailLabel.setBackground(RAScalTop.bgColor);
		emailLabel.setText("Email");
		emailLabel.setLayoutData(formData);

		businessEntityButton = new Button(shell, SWT.CHECK); 
		// Only set when true; a new Button starts unchecked.
		if (person.isBusinessEntity()) {
			businessEntityButton.setSelection(true);
		}
		formData = new FormData();
		// Attached to the organization field's top plus 15 * dsf, which places it beside and
		// slightly below that field rather than on a row of its own.
		formData.top    = new FormAttachment(companyNameText, (int) (15 * RAScalTop.dsf), SWT.TOP);
		formData.left    = new FormAttachment(companyNameText, (int) (15 * RAScalTop.dsf), SWT.RIGHT); 
		businessEntityButton.setLayoutData(formData);
		businessEntityButton.setText("Business Entity");
		businessEntityButton.setToolTipText("Check when this contact\nis a business entity");
		businessEntityButton.setBackground(RAScalTop.bgColor);
	    businessEntityButton.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent evt) {
	    		// Shows or hides the four business widgets to match the checkbox; person is
	    		// updated only when Save is pressed.
	    		if (businessEntityButton.getSelection()) {
	    			representativeLabel.setVisible(true);
	    		    representative2Label.setVisible(true);
	    		    businessTypeLabel.setVisible(true);
	    		    businessTypeCombo.setVisible(true);
	    		}
	    		else {
	    			representativeLabel.setVisible(false);
	    			representative2Label.setVisible(false);
	    			businessTypeLabel.setVisible(false);
	    		    businessTypeCombo.setVisible(false);
	    		}
	    	}
	    });

		// Its state is saved as the person's archive flag, and setData restores it from isArchive.
		hideButton = new Button(shell, SWT.CHECK);
		formData = new FormData();
		formData.top    = new FormAttachment(businessEntityButton, 0, SWT.TOP);
		formData.left    = new FormAttachment(businessEntityButton, (int) (10 * RAScalTop.dsf), SWT.RIGHT); 
		hideButton.setLayoutData(formData);
		hideButton.setText("Hide");
		hideButton.setToolTipText("Hides this contact");
		hideButton.setBackground(RAScalTop.bgColor);

		// Anchored to the bottom left corner at 180 by 50 times dsf; it holds only the painted
		// signature.
		imageCanvas = new Canvas(shell, SWT.PUSH);
		formData = new FormData();
		formData.height = (int) (50 * RAScalTop.dsf);
		formData.width  = (int) (180 * RAScalTop.dsf);
		formData.bottom =  new FormAttachment(100);
		formData.left    = new FormAttachment(0);
		imageCanvas.setBackground(RAScalTop.bgColor);
		imageCanvas.setLayoutData(formData);
		imageCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// Repaints the signature on every paint event; a path whose file is missing gives
				// the person a new empty Signature, so later paints draw nothing.
				Signature signature = person.getSignature();
				String signatureImagePath =  signature.getSignatureFilePath(); 
				if (signatureImagePath != null) {
					File sigFile = new File(signatureImagePath);
					if (sigFile.exists()) {
						drawImage(sigFile);
					}
					else {
						person.setSignature(new Signature());
					}
				}
			}
		});

		// Its top follows the email field, so it is the widget that fixes the form's total height.
		saveButton = new Button(shell, SWT.PUSH | SWT.BORDER); 
		formData = new FormData();
		formData.top    = new FormAttachment(emailText, (int) (15 * RAScalTop.dsf), SWT.BOTTOM); 
		formData.left    = new FormAttachment(40);
		saveButton.setLayoutData(formData);
		saveButton.setText(" Save ");
		saveButton.setToolTipText("Saves edits\nand closes the window");
		saveButton.addSelectionListener(new SelectionAdapter() {		
			public void widgetSelected(SelectionEvent evt) {
				// Names are required only for non-business contacts and are tested after trimming,
				// so "  " counts as empty; a business entity with both names blank still saves.
				if (!businessEntityButton.getSelection() && (lastNameText.getText().trim().equals("") 
						|| firstNameText.getText().trim().equals(""))) {
					MessageBox mb = new MessageBox(shell,SWT.OK | SWT.ICON_WARNING | SWT.APPLICATION_MODAL);
					mb.setMessage("Contacts must have a first and last name.");
					mb.open();
					return;
				}
				// Values are written into the same person object the dialog was built with, so the
				// caller's reference sees the edits.
				person.setTitle(titleText.getText().trim());
				person.setNameFirst(firstNameText.getText().trim());
				person.setNameMiddle(middleNameText.getText().trim());
				person.setNameLast(lastNameText.getText().trim());
				person.setCompany(companyNameText.getText().trim());
				// Business title, business type and license number are stored as typed; the other
				// text values are trimmed.
				person.setBusinessTitle(businessTitleText.getText());
				person.setBusinessEntity(businessEntityButton.getSelection());
				person.setBusinessType(businessTypeCombo.getText());
				person.setLicenseNum(licenseNumText.getText());
				person.addressInfo.setAddress(addressText.getText().trim());
				person.addressInfo.setAddress2(address2Text.getText().trim());
				person.addressInfo.setCity(cityText.getText().trim());
				person.addressInfo.setState(stateText.getText().trim());
				person.addressInfo.setZip(zipText.getText().trim());
				person.setPhoneNum(phoneText.getText().trim());
				person.setPhoneNum2(phone2Text.getText().trim());
				person.setFaxNum(faxText.getText().trim());
				person.setEmail(emailText.getText().trim());
				person.setArchive(hideButton.getSelection());
				
				// Persistence happens only after every field has been copied, so ContactList
				// receives the finished person.
				if (addPerson) {
					ContactList.addPerson(person);   
				}
				else {
					ContactList.replacePerson(person.getUniqueID(), person);
				}
				// Caller-specific refresh comes first; the contact panel and project table are
				// then refreshed for every caller.
				if (caller == Caller.PICKER) {
					PeoplePickerDialog.updateContactTable();    
				}
				if (caller == Caller.TEXTBOX) {
					callerTextBox.setText(person.getNameOrCompany());
				}
				ContactPanel.updateContactTable();
				ProjectPanel.drawTable();
				// The canvas gc is released before the shell closes; gc is null when no signature
				// was ever painted.
				if (gc != null) {
					gc.dispose();
				}
		        shell.close();
			}
		});

		// Copies nothing back, though the signature button and the canvas paint listener may
		// already have changed person directly.
		cancelButton = new Button(shell, SWT.PUSH | SWT.BORDER); 
		formData = new FormData();
		formData.top    = new FormAttachment(saveButton, 0, SWT.TOP); 
		formData.left    = new FormAttachment(saveButton, (int) (20 * RAScalTop.dsf), SWT.RIGHT); 
		cancelButton.setText("Cancel");
		cancelButton.setToolTipText("Discards edits\nand closes the window");
		cancelButton.setLayoutData(formData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (gc != null) {
					gc.dispose();
				}
				shell.close();
			}
		});

		signatureButton = new Button(shell, SWT.PUSH | SWT.BORDER); 
		formData = new FormData();
		formData.top    = new FormAttachment(cancelButton, 0, SWT.TOP); 
		// Right edge at 95% of the width, on the same row as Save and Cancel.
		formData.right  = new FormAttachment(95); 
		signatureButton.setText("Signature");
		signatureButton.setToolTipText("Configures a signature for this person");
		signatureButton.setLayoutData(formData);
		if (disableSignatureButton) {
			signatureButton.setVisible(false);
		}
		signatureButton.addSelectionListener(new SelectionAdapter() {		
			public void widgetSelected(SelectionEvent evt) {
				// Compares the raw text with "", unlike the trimmed test in the save listener.
				if (!firstNameText.getText().equals("") && !lastNameText.getText().equals("")) {
					// Configuration.signatureDialogOpen is a global flag: it is set here before
					// opening SignatureDialog and no code in this class clears it.
					if (Configuration.signatureDialogOpen) {
						MessageBox mb = new MessageBox(shell,SWT.OK | SWT.ICON_WARNING | SWT.APPLICATION_MODAL);
						mb.setMessage("You already have a Signature Dialog open.");
						mb.open();
					}
					else {
						Configuration.signatureDialogOpen = true;
						// The names are pushed into person before Save, so SignatureDialog sees
						// the names as currently typed.
						person.setNameFirst(firstNameText.getText());
						person.setNameLast(lastNameText.getText());
						new SignatureDialog(dialog, person);
					}
				}
				else {
					MessageBox mb = new MessageBox(shell,SWT.OK | SWT.ICON_WARNING | SWT.APPLICATION_MODAL);
					mb.setMessage("You must provide a first and last name.");
					mb.open();
				}
			}
		});
	}

	/**
	 * Fills the fields from the given person, which need not be the person the save listener
	 * writes to; it changes neither the business-entity checkbox nor the visibility of the
	 * business widgets.
	 */
	public void setData(Person person) {
		titleText.setText(person.getTitle());
		businessTitleText.setText(person.getBusinessTitle());
		businessTypeCombo.setText(person.getBusinessType());
		firstNameText.setText(person.getNameFirst());
		middleNameText.setText(person.getNameMiddle());
		lastNameText.setText(person.getNameLast());
		companyNameText.setText(person.getCompany());
		licenseNumText.setText(person.getLicenseNum());
		hideButton.setSelection(person.isArchive());
		addressText.setText(person.addressInfo.getAddress());
		address2Text.setText(person.addressInfo.getAddress2());
		cityText.setText(person.addressInfo.getCity());
		stateText.setText(person.addressInfo.getState());
		zipText.setText(person.addressInfo.getZip());
		phoneText.setText(person.getPhoneNum());
		phone2Text.setText(person.getPhoneNum2());
		faxText.setText(person.getFaxNum());
		emailText.setText(person.getEmail());
	}

	/**
	 * Loads the file each time, clears the canvas and stretches the image to the canvas size; the
	 * Image is freed at once while the GC stays in the gc field.
	 */
	public void drawImage(File sigFile) {
		gc = new GC(imageCanvas);
		Point imageSize = imageCanvas.getSize();
		// ImageData reads the file named by the absolute path; this method does not check first
		// that the file exists, which the paint listener does.
		ImageData signatureImageData = new ImageData(sigFile.getAbsolutePath());
		Image signImage = new Image(RAScalTop.display, signatureImageData);
		// clearImage disposes the GC made just above and puts a new one in gc, and that new GC
		// does the drawing.
		clearImage();
		// Scales the whole source image into the whole canvas without keeping its aspect ratio: a
		// 600 by 200 image in a 180 by 50 canvas is shrunk by 3.33 across and 4 down.
		gc.drawImage(signImage, 0, 0, signatureImageData.width, signatureImageData.height, 0, 0, imageSize.x, imageSize.y);
		signImage.dispose();
	}

	public void clearImage() {
		// Each call disposes the previous GC, creates a new GC and overwrites gc.
		if (gc != null) {
			gc.dispose();
		}
		gc = new GC(imageCanvas);
		Point imageSize = imageCanvas.getSize();
		// Fills the canvas's full current size, so any earlier signature is covered before a new
		// one is drawn.
		gc.setForeground(RAScalTop.bgColor);
		gc.fillRectangle(0, 0, imageSize.x, imageSize.y);
	}
}
