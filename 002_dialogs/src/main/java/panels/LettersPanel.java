/*
 * Builds an SWT form, inside a project dialog, where the user picks a letter template, the letter
 * and reference dates, the addressee, cc text, signature, enclosure and title options, a sign-off
 * and a letterhead, then generates the letter as a PDF. The constructor creates every widget and
 * wires listeners that keep the controls consistent with each other. Pressing Generate checks the
 * license state and the required project data, may update the project status, and then calls
 * generateLetter. generateLetter turns the widget states into a LetterGenerator, writes the file
 * into the project folder, may record a transaction, saves the dialog and opens the PDF. The panel
 * registers with LetterList so that changes to the letter list refresh the letter combo through
 * update.
 */
package panels;

import static topLevel.RAScalTop.CURSOR_ARROW;
import static topLevel.RAScalTop.CURSOR_WAIT;
import static topLevel.RAScalTop.bgColor;
import static topLevel.RAScalTop.bigDnArrowImage;
import static topLevel.RAScalTop.dsf;
import static topLevel.RAScalTop.topShell;

import baseClasses.Person;
import baseClasses.Project;
import baseClasses.RAScalTime;
import baseClasses.Transaction;
import baseClasses.UpdateListener;

import com.itextpdf.text.DocumentException;

import database.ContactList;
import database.LetterList;
import database.LetterheadList;

import dialogs.CalendarDialog;
import dialogs.ContactDialog;
import dialogs.ContactDialog.Caller;
import dialogs.ContactDialog.Function;
import dialogs.PeoplePickerDialog;
import dialogs.ProjectDialog;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import reportGeneration.LetterGenerator;

import topLevel.Configuration;
import topLevel.Security;

import utilities.FileUtils;
import utilities.PdfViewer;

/**
 * Implements UpdateListener so LetterList can call update when its letters change.
 */
public class LettersPanel implements UpdateListener
{
	private Project project;
	/**
	 * The generator built by the most recent generateLetter call; it is replaced on every
	 * generation.
	 */
	private LetterGenerator lg;
	private ProjectDialog dialog;
	private Button ownerButton, agentButton, designerButton, otherPersonButton,
		signatureButton, informalButton, titleButton, selectOtherPersonButton, enclosureButton,
		generateButton;
	private Combo lettersCombo, letterheadCombo, signOffCombo;
	/**
	 * Snapshot of the cc text taken when a letter is generated, passed to createLetter.
	 */
	private String ccAttachment;
	private Label letterLabel, referenceDateLabel, dateLabel, toLabel, ccLabel, signOffLabel;
	private Text otherPersonText, referenceDateText, dateText, ccText;
	private Composite parent;
	/**
	 * date starts at the current time; referenceDate starts unset. Each is handed to a
	 * CalendarDialog together with the text field that shows it.
	 */
	private RAScalTime referenceDate, date;
	private Shell shell;
	/**
	 * Created fresh for each generation and added to the project only when Configuration.autoAlert
	 * is set.
	 */
	private Transaction transaction;
	/**
	 * Addressee for the OTHER recipient; null until a person is set through setOtherPerson, and
	 * reset to null by the DEL key.
	 */
	private Person otherPerson;
	/**
	 * Tracks the letter combo selection for the auto-status switch in the Generate handler;
	 * generateLetter reads the combo directly instead.
	 */
	private int letterIndex = 0; 

	
	/**
	 * Which party the letter is addressed to; OWNER, AGENT and DESIGNER come from the project,
	 * OTHER uses otherPerson.
	 */
	public enum Recipient{
		OWNER,
		AGENT,
		DESIGNER,
		OTHER
	}
	
	/**
	 * Widgets are created in a fixed order, and some listeners and helper calls refer to widgets
	 * that are created later. The listeners only run after construction, but updateRecipientButton
	 * runs during it, which is why it checks ccText for null.
	 */
	@SuppressWarnings("all")
	public LettersPanel(Shell parentShell, Composite parent, final ProjectDialog dialog, final Project project)
	{
		shell = parentShell;
		this.project = project;
		this.dialog = dialog;
		this.parent = parent;
		int vSpace;
		
		// The letter date defaults to now; referenceDate stays empty until the user picks one.
		date =	new RAScalTime(RAScalTime.Time.TIME_NOW);
		referenceDate = new RAScalTime();
		
		// Registers for letter-list changes; update guards against disposed widgets because the
		// list can call back after this panel is gone.
		LetterList.getLetterList().addListener(this);
		
		//row 1
		lettersCombo = new Combo(parent, SWT.READ_ONLY);
		lettersCombo.setItems(LetterList.getLetterTitles());
		FormData formData = new FormData();
		// Widths are design sizes multiplied by dsf and truncated, e.g. 250 * 1.5 gives 375
		// pixels.
		formData.width = (int)(250 * dsf);
		formData.top = new FormAttachment (7);          // 7% from top
		formData.left = new FormAttachment (0);
		lettersCombo.setLayoutData(formData);
		// Selecting index 0 sets the starting letter; the other controls below are initialized
		// from that letter's properties.
		lettersCombo.select(0);
		letterIndex = lettersCombo.getSelectionIndex();
		lettersCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				// The first six letters (indexes 0 to 5) always print their title, so the title
				// box is forced on and locked; later letters let the user choose. Leaving one of
				// those later letters does not clear a choice the user made.
				if(lettersCombo.getSelectionIndex() < 6){
					titleButton.setSelection(true);
					titleButton.setEnabled(false);
				}else{
					titleButton.setEnabled(true);
				}
				letterIndex = lettersCombo.getSelectionIndex();	// index of selected letter
				// The reference date field and its label appear only for letters that need one;
				// the Generate handler refuses to proceed while a visible, required reference date
				// is empty.
				if(LetterList.getLetter(letterIndex).hasReferenceDate()){
					referenceDateText.setVisible(true);
					referenceDateLabel.setVisible(true);
				}else{
					referenceDateText.setVisible(false);
					referenceDateLabel.setVisible(false);
				}
			}
		});
		
		letterLabel = new Label(parent, SWT.NONE);
		formData = new FormData();
		formData.bottom = new FormAttachment(lettersCombo, -3, SWT.TOP);
		formData.left = new FormAttachment(lettersCombo, 5, SWT.LEFT);
		letterLabel.setBackground(bgColor);
		letterLabel.setText("Select Letter");
		letterLabel.setLayoutData(formData);
		
		dateText = new Text (parent, SWT.BORDER | SWT.READ_ONLY);
		formData = new FormData ();
		formData.width = (int)(130 * dsf);
		formData.top = new FormAttachment (7);
		formData.right = new FormAttachment (90);
		// The field shows today's date to match the initial value of the date field.
		dateText.setText(new RAScalTime(RAScalTime.Time.TIME_NOW).getDate());
		dateText.setToolTipText("Double-click to change date");
		dateText.setCursor(CURSOR_ARROW);
		dateText.setLayoutData(formData);
		// Double-click opens a calendar at the field's location; clearing the selection afterwards
		// stops the new text from showing as highlighted.
		dateText.addListener(SWT.MouseDoubleClick, new Listener(){
			public void handleEvent(Event event){
				Point location = dateText.getLocation();
				new CalendarDialog(shell, location, "Letter Date", date, dateText);
				dateText.setSelection(0, 0);	//deselect text
			}
		});
	
		dateLabel = new Label(parent, SWT.LEFT);
		formData = new FormData();
		formData.bottom = new FormAttachment(dateText, -2, SWT.TOP);
		formData.left = new FormAttachment(dateText, 5, SWT.LEFT);
		dateLabel.setText("Letter Date");
		dateLabel.setBackground(bgColor);
		dateLabel.setLayoutData(formData);
		
		referenceDateText = new Text (parent, SWT.BORDER | SWT.READ_ONLY);
		formData = new FormData ();
		formData.width = (int)(130 * dsf);
		formData.top = new FormAttachment (22);
		formData.left = new FormAttachment (dateText, 0, SWT.LEFT);
		referenceDateText.setText("");
		referenceDateText.setCursor(CURSOR_ARROW);
		referenceDateText.setToolTipText("Double-click to select the Reference Date");
		// Initial visibility follows the letter selected at index 0; later changes come from the
		// letter combo listener.
		referenceDateText.setVisible(LetterList.getLetter(letterIndex).hasReferenceDate());
		referenceDateText.setLayoutData(formData);
		referenceDateText.addListener(SWT.MouseDoubleClick, new Listener(){
			public void handleEvent(Event event){
				Point location = referenceDateText.getLocation();
				new CalendarDialog(shell, location, "Reference Date", referenceDate, referenceDateText);
				referenceDateText.setSelection(0, 0);	//deselect text
			}
		});
	
		referenceDateLabel = new Label(parent, SWT.NONE);
		formData = new FormData();
		formData.bottom = new FormAttachment (referenceDateText, -2, SWT.TOP);
		formData.left = new FormAttachment (referenceDateText, 5, SWT.LEFT);
		referenceDateLabel.setBackground(bgColor);
		referenceDateLabel.setText("Reference Date");
		referenceDateLabel.setLayoutData(formData);
		referenceDateLabel.setVisible(LetterList.getLetter(letterIndex).hasReferenceDate());
		
		toLabel = new Label(parent, SWT.LEFT);
		formData = new FormData();
		formData.top = new FormAttachment (33);
		formData.left = new FormAttachment (57);          
		toLabel.setText("Address Letter to:   ");
		toLabel.setBackground(bgColor);
		toLabel.setLayoutData(formData); 
		
		// Informal salutation is passed straight to the LetterGenerator constructor.
		informalButton = new Button (parent, SWT.CHECK);
		informalButton.setBackground(bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(toLabel, 1, SWT.TOP);
		formData.left = new FormAttachment(toLabel, 0, SWT.RIGHT);
		informalButton.setLayoutData(formData);
		informalButton.setText("Informal Salutation");
		informalButton.setSelection(false);
		informalButton.setToolTipText("Salutation is \"Dear John:\"");
		
		// Vertical gaps between stacked controls, scaled the same way as widths.
		vSpace = (int)(8 * dsf);
		int vSpace1 = (int)(10 * dsf);
		
		ownerButton = new Button(parent, SWT.RADIO);
		ownerButton.setBackground(bgColor);
		formData = new FormData();
		formData.top = new FormAttachment (40);
		formData.left = new FormAttachment (55);
		formData.right = new FormAttachment (100);
		ownerButton.setLayoutData(formData);
		// Sets the button text and enabled state from the project owner; ccText does not exist
		// yet, so the designer branch of this helper skips the cc update here.
		updateRecipientButton(Recipient.OWNER);
		ownerButton.setSelection(true);
		ownerButton.setToolTipText("Addresses Letter to the Owner");
		// Selecting the owner or agent makes the designer the cc recipient, overwriting whatever
		// is in the cc box.
		ownerButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				if(ownerButton.getSelection()){
					otherPersonText.setEnabled(false);
					selectOtherPersonButton.setEnabled(false);
					ccText.setText(project.getDesigner().getFullName());
				}
			}
		});
		
		agentButton = new Button(parent, SWT.RADIO);
		agentButton.setBackground(bgColor);
		formData = new FormData();
		formData.top = new FormAttachment (ownerButton, vSpace, SWT.DOWN);
		formData.left = new FormAttachment (ownerButton, 0, SWT.LEFT);
		formData.right = new FormAttachment (100);
		agentButton.setLayoutData(formData);
		updateRecipientButton(Recipient.AGENT);
		agentButton.setToolTipText("Addresses Letter to the Owner's Agent");
		agentButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				if(agentButton.getSelection()){
					otherPersonText.setEnabled(false);
					selectOtherPersonButton.setEnabled(false);
					ccText.setText(project.getDesigner().getFullName());
				}
			}
		});
	
		designerButton = new Button(parent, SWT.RADIO);
		designerButton.setBackground(bgColor);
		formData = new FormData();
		formData.top = new FormAttachment (agentButton, vSpace, SWT.DOWN);
		formData.left = new FormAttachment (agentButton, 0, SWT.LEFT);
		formData.right = new FormAttachment (100);
		designerButton.setLayoutData(formData);
		updateRecipientButton(Recipient.DESIGNER);
		designerButton.setToolTipText("Addresses Letter to the Design Professional");
		// Selecting the designer as addressee empties cc, because the designer would otherwise
		// receive a copy of their own letter.
		designerButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				if(designerButton.getSelection()){	// must use "if..." as selection handler is broadcast to "deselect" radio buttons!
					otherPersonText.setEnabled(false);
					selectOtherPersonButton.setEnabled(false);
					ccText.setText("");
				}
			}
		});
		
		otherPersonButton = new Button(parent, SWT.RADIO);
		otherPersonButton.setBackground(bgColor);
		formData = new FormData();
		formData.top = new FormAttachment (designerButton, vSpace, SWT.DOWN);
		formData.left = new FormAttachment (designerButton, 0, SWT.LEFT);
		formData.right = new FormAttachment (100);
		otherPersonButton.setLayoutData(formData);
		otherPersonButton.setText("Other Person");
		otherPersonButton.setToolTipText("Addresses Letter to another Person");
		// Selecting Other Person enables its text field and arrow button and immediately opens the
		// people picker. The else branch runs when another radio button takes the selection, and
		// it locks those controls again.
		otherPersonButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				if(otherPersonButton.getSelection()){
					otherPersonText.setEnabled(true);
					selectOtherPersonButton.setEnabled(true);
					//put dialog up to pick name
					PeoplePickerDialog d =
						new PeoplePickerDialog(shell, dialog, null, "OTHER_PERSON");
					d.setTitle("Select a Person");
				}else{
					otherPersonText.setEnabled(false);
					selectOtherPersonButton.setEnabled(false);					
				}
			}
		});
		
		// Read-only display of the chosen other person; it can only be filled by setOtherPerson
		// and emptied with DEL.
		otherPersonText = new Text (parent, SWT.LEFT | SWT.BORDER | SWT.READ_ONLY);
		formData = new FormData ();
		formData.width = (int)(220 * dsf);
		formData.top = new FormAttachment (70);
		formData.left = new FormAttachment (55);          
		otherPersonText.setToolTipText("Double-click to view Owner information\nDEL key to delete Owner");
		otherPersonText.setCursor(CURSOR_ARROW);
		otherPersonText.setEnabled(false);
		otherPersonText.setLayoutData(formData);
		// An empty field means no person is set, so the early return avoids opening a contact
		// dialog for a null otherPerson.
		otherPersonText.addListener(SWT.MouseDoubleClick, new Listener(){
			public void handleEvent(Event event){
				if(otherPersonText.getText().equals("")) return;
				ContactDialog d =
					new ContactDialog(shell, otherPerson, otherPersonText, Function.EDIT, Caller.TEXTBOX);
				d.setTitle("Information for " + otherPerson.getName());
				d.setData(otherPerson);
			}
		});
		// DEL clears both the stored person and the displayed name; Generate then stops with a
		// "select an addressee" message while Other Person is chosen.
		otherPersonText.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent evt){
				if(evt.keyCode == SWT.DEL){
					otherPerson = null;
					otherPersonText.setText("");
				}
			}
		});
		
		// The arrow button reopens the same people picker that selecting the Other Person radio
		// button opens.
		selectOtherPersonButton = new Button(parent, SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(20 * dsf);
		formData.top = new FormAttachment (otherPersonText, 0, SWT.TOP);
		formData.left = new FormAttachment (otherPersonText, 0, SWT.RIGHT);
		formData.bottom = new FormAttachment (otherPersonText, 0, SWT.BOTTOM);      
		selectOtherPersonButton.setToolTipText("Select a person\nfrom the database");
		selectOtherPersonButton.setEnabled(false);
		selectOtherPersonButton.setLayoutData(formData);
		selectOtherPersonButton.setImage(bigDnArrowImage);
		selectOtherPersonButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				PeoplePickerDialog d =
					new PeoplePickerDialog(shell, dialog, null, "OTHER_PERSON");
				d.setTitle("Select a Person");
			}
		});
		
		generateButton = new Button (parent, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment (87);
		formData.left = new FormAttachment (45);
		generateButton.setLayoutData(formData);
		generateButton.setText ("Generate Letter");
		generateButton.setToolTipText("Generates a Letter for the selected items");
		generateButton.setVisible(true);
		// Runs a fixed chain of checks before generating, and each failed check shows a message
		// and returns without writing anything. The license check is the exception: it only shows
		// messages and decides whether the output is watermarked.
		generateButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				
				//check if trial period expired and set watermark:
				Security.setLicenseFile(Configuration.dataDir + "/" + "RAScal.lic");
				Security.getSecurityFile();	// trigger re-read file to setPasswordOK
				// The watermark defaults to on and is turned off only for a valid license or a
				// trial with days left.
				Configuration.watermark = true;
				int days;

				// Three outcomes: valid license, watermark off; trial with days remaining, warning
				// and watermark off; anything else, watermark stays on. An invalid non-trial
				// license also shows a message. An expired trial (days of 0 or less) keeps the
				// watermark without any message, and generation continues in every case.
				if(!Security.isPasswordOK()){	// bad license file ?
					if(Security.isTrialPeriod()){
						days = Security.daysRemaining();
						String message = "";
						if(days > 0 ){
							// Chooses singular or plural, e.g. 1 gives "expires in 1 day!" and 5
							// gives "expires in 5 days!".
							if(days > 1){
								message += "Your RAScal trial period expires in " + days + " days!";
							}else{
								message += "Your RAScal trial period expires in " + days + " day!";
							}
							MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
							mb.setMessage(message);
							mb.setText("License Information");
							mb.open();	// triggers a remaining days message
							Configuration.watermark = false;
						}
					}else{
						MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setMessage("Your RAScal license file is invalid!");
						mb.setText("License Information");
						mb.open();	// triggers invalid file message
					}
				}else{
					Configuration.watermark = false;	// got a good password !
				}

				// A name of a single space is what these checks treat as "no person assigned".
				if(project.getRas().getName().equals(" ")){
					MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage("There is no RAS associated with this project");
					mb.setText("Information");
					mb.open();
					return;
				}

				// A recipient counts as missing only when its name is the single-space placeholder
				// and its company is empty, so a company-only contact is accepted.
				if(designerButton.getSelection() && project.getDesigner().getName().equals(" ")
						&& project.getDesigner().getCompany().equals("")){
					MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage("There is no Design Professional\nassociated with this project");
					mb.setText("Information");
					mb.open();
					return;
				}
				
				if(agentButton.getSelection() && project.getAgent().getName().equals(" ")
						&& project.getAgent().getCompany().equals("")){
					MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage("There is no Agent associated with this project");
					mb.setText("Information");
					mb.open();
					return;
				}
				
				if(ownerButton.getSelection() && project.getOwner().getName().equals(" ")
						&& project.getOwner().getCompany().equals("")){
					MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage("There is no Owner assigned to this project");
					mb.setText("Information");
					mb.open();
					return;
				}
				
				// The other-person radio needs an actual Person object, not just text in the
				// field.
				if(otherPersonButton.getSelection() && otherPerson == null){
					MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage("You must select an addressee");
					mb.setText("Information");
					mb.open();
					return;
				}
				
				// Reads the combo rather than the letterIndex field, so this check uses the letter
				// currently shown.
				int index = lettersCombo.getSelectionIndex();
				if(LetterList.getLetter(index).hasReferenceDate() &&
					referenceDateText.getText().equals("")){
					MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage("You must supply a date in the\nReference Date Box.");
					mb.setText("Warning");
					mb.open();
					return;
				}
				
				// Validates the dialog's project number and name text fields; the listed literal
				// project numbers are rejected in the same way as an empty one.
				if(dialog.getProjectNumText().getText().trim().equals("TABS")
						|| dialog.getProjectNumText().getText().trim().equals("")
						|| dialog.getProjectNumText().getText().trim().equals("EABPRJ")
						|| dialog.getProjectNameText().getText().trim().equals("")){
					MessageBox mb = new MessageBox (topShell, SWT.OK);
					mb.setText("Information");
					mb.setMessage("A project number and name must be provided.");
					mb.open();
					return;
				}
				
				// Copies number and name from the dialog into the project only when the project
				// has none, so existing values are never overwritten here.
				if(project.getProjectNum().equals(""))
					project.setProjectNum(dialog.getProjectNumText().getText().trim());
				if(project.getProjectName().equals(""))
					project.setProjectName(dialog.getProjectNameText().getText().trim());
				// The project number names the output folder under Configuration.projDir; mkdir
				// creates only that last folder level.
				File projectFolder = new File(Configuration.projDir + "/"  + project.getProjectNum());
				if(!projectFolder.exists())
					projectFolder.mkdir();
				
				// With auto-status on, each of the first six letters maps to a fixed project
				// status, e.g. letterIndex 3 sets "Inspection Complete (no violations)". Letters
				// from index 6 on leave the status alone.
				if(Configuration.autoStatus && (letterIndex < 6 )){
					String status = "";
					switch(letterIndex){
					case 0:
						status = "Plan Review Complete";
						break;
					case 1:
						status = "Plan Revision Complete";
						break;
					case 2:
						status = "Inspection Complete (violations)";
						break;
					case 3:
						status = "Inspection Complete (no violations)";
						break;
					case 4:
						status = "Corrective Mods (violations)";
						break;
					case 5:
						status = "Corrective Mods (no violations)";
						break;
					default:
						break;
					}
					dialog.setStatusCombo(status);
				}
				// The sign-off combo is editable, so it may hold typed text. Storing it in
				// Configuration makes the next panel start with it, because the combo is
				// initialized from that value.
				Configuration.signOffText = signOffCombo.getText();
				generateLetter();
				return;
			}
		});

		//"cc"
		ccText = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		// The cc box sits below the letter combo and extends down to 50% of the panel height.
		formData = new FormData();
		formData.width = (int)(250 * dsf);
		formData.top = new FormAttachment(lettersCombo, vSpace * 4, SWT.DOWN);
		formData.left = new FormAttachment(0);
		formData.bottom = new FormAttachment (50);
		ccText.setToolTipText("Enter cc recipients");
		ccText.setLayoutData(formData);
		// The initial cc is the designer's full name, matching the default owner addressee; the
		// radio listeners and updateRecipientButton change it later.
		ccText.setText(project.getDesigner().getFullName());

		//label
		ccLabel = new Label(parent, SWT.RIGHT);
		formData = new FormData();
		formData.bottom = new FormAttachment (ccText, -2, SWT.TOP);
		formData.left = new FormAttachment (ccText, 5, SWT.LEFT);
		ccLabel.setText("cc: (carbon copy)");
		ccLabel.setBackground(bgColor);
		ccLabel.setLayoutData(formData);
		
		// The signature option depends on the contact record for the project's RAS found through
		// its unique ID: it is enabled and checked only when that contact has a signature, and
		// disabled when no contact is found.
		signatureButton = new Button(parent, SWT.CHECK);
		signatureButton.setBackground(bgColor);
		formData = new FormData();
		formData.top = new FormAttachment (ccText, vSpace1*2, SWT.DOWN);
		formData.left = new FormAttachment (ccText, 0, SWT.LEFT);
		signatureButton.setLayoutData(formData);
		signatureButton.setText("Attach Signature");
		signatureButton.setToolTipText("Attaches signature to letter");
		//if letter has signature, enable button & toggle it ("selected")
		Person rasTemp = ContactList.getPerson(project.getRas().getUniqueID());
		if(rasTemp != null){
			signatureButton.setEnabled(rasTemp.hasSignature());
			signatureButton.setSelection(rasTemp.hasSignature());
		}else{
			signatureButton.setEnabled(false);
			signatureButton.setSelection(false);
		}
		
		enclosureButton = new Button(parent, SWT.CHECK);
		enclosureButton.setBackground(bgColor);
		formData = new FormData();
		formData.top = new FormAttachment (signatureButton, 0, SWT.TOP);
		formData.left = new FormAttachment(25);
		enclosureButton.setLayoutData(formData);
		enclosureButton.setText("Include \"Enclosures\"");
		enclosureButton.setToolTipText("Attaches \"Enclosures\" to letter");
		// Letters before index 9 default to including enclosures. This runs only once, here, so
		// changing letters later does not change the box.
		if(lettersCombo.getSelectionIndex() < 9)
			enclosureButton.setSelection(true);
		else
			enclosureButton.setSelection(false);
		
		signOffCombo = new Combo(parent, SWT.BORDER | SWT.LEFT);
		signOffCombo.setItems(new String[]{"Sincerely,", "Respectfully,", "Best regards,"});
		// Starts from the last sign-off stored in Configuration, which may be a custom entry.
		signOffCombo.setText(Configuration.signOffText);
		formData = new FormData();
		formData.width = (int)(100 * dsf);
		formData.top = new FormAttachment (signatureButton, vSpace * 4, SWT.DOWN);
		formData.left = new FormAttachment (signatureButton, 0, SWT.LEFT);
		signOffCombo.setLayoutData(formData);

		signOffLabel = new Label(parent, SWT.LEFT);
		formData = new FormData();
		formData.bottom = new FormAttachment (signOffCombo, -2, SWT.TOP);
		formData.left = new FormAttachment (signOffCombo, 0, SWT.LEFT);
		signOffLabel.setBackground(bgColor);
		signOffLabel.setText("SignOff Text");
		signOffLabel.setLayoutData(formData);
		
		titleButton = new Button(parent, SWT.CHECK);
		titleButton.setBackground(bgColor);
		formData = new FormData();
		formData.top = new FormAttachment (signOffCombo, 2, SWT.TOP);
		formData.left = new FormAttachment (enclosureButton, 0, SWT.LEFT);
		titleButton.setLayoutData(formData);
		titleButton.setText("Include Letter Title");
		titleButton.setToolTipText("Attaches Title to letter");
		// Starts checked and locked because the initial letter is index 0, one of the first six
		// letters that always print a title.
		titleButton.setSelection(true);
		titleButton.setEnabled(false);
		
		// Item 0 of the letterhead list means "no letterhead" in generateLetter; the initial
		// selection comes from the project.
		letterheadCombo = new Combo(parent, SWT.READ_ONLY);
		letterheadCombo.setItems(LetterheadList.getLetterHeadNames());
		formData = new FormData();
		formData.top = new FormAttachment (signOffCombo, vSpace1 * 3, SWT.DOWN);
		formData.left = new FormAttachment (ccText, 0, SWT.LEFT);
		formData.width = (int)(200 * dsf);
		letterheadCombo.setLayoutData(formData);
		letterheadCombo.select(project.getLetterheadIndex());	// the active project
		letterheadCombo.setText(LetterheadList.get(project.getLetterheadIndex()).getFileName());
		// Writes the choice back into the project at once, so it is kept even if no letter is
		// generated.
		letterheadCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				// save the letterhead selection in the project
				project.setLetterheadIndex(letterheadCombo.getSelectionIndex());
			}
		});

		Label letterheadLabel = new Label(parent, SWT.LEFT);
		formData = new FormData();
		formData.bottom = new FormAttachment (letterheadCombo, -2, SWT.TOP);
		formData.left = new FormAttachment (letterheadCombo, 5, SWT.LEFT);
		letterheadLabel.setText("Letterhead Selection");
		letterheadLabel.setBackground(bgColor);
		letterheadLabel.setLayoutData(formData);
	}

	/**
	 * Runs only after the Generate checks pass. It builds a LetterGenerator for the selected
	 * recipient, applies the remaining options, writes the PDF into the project folder, optionally
	 * logs a transaction, saves the dialog and opens the file. Only DocumentException is caught;
	 * it restores the cursor and reports the file that failed.
	 */
	private void generateLetter(){
		// Shows the wait cursor on the window two levels above the panel's parent while the letter
		// is produced.
		parent.getParent().getParent().setCursor(CURSOR_WAIT);
		
		transaction = new Transaction(project);
		
		// cc text is passed as typed, including any line breaks.
		ccAttachment = ccText.getText();
		String fileName = null;
		
		int letterIndex = lettersCombo.getSelectionIndex();

		//write file in project folder
		String path = Configuration.projDir + "/" + project.getProjectNum();
		
		//variants on constructor: OWNER, AGENT, DESIGNER (enums), or OTHER (otherPerson)
		if(ownerButton.getSelection()){
			// Recipient, signature, date and informal salutation are constructor arguments, so
			// each branch passes the same options with a different Recipient.
			lg = new LetterGenerator(project, LettersPanel.Recipient.OWNER,
				signatureButton.getSelection(), date, informalButton.getSelection());
		}else if(agentButton.getSelection()){
			lg = new LetterGenerator(project, LettersPanel.Recipient.AGENT,
					signatureButton.getSelection(), date, informalButton.getSelection());					
		}else if(designerButton.getSelection()){
			lg = new LetterGenerator(project, LettersPanel.Recipient.DESIGNER,
					signatureButton.getSelection(), date, informalButton.getSelection());					
		}else{
			// Only use of the "OTHER" recipient variant
			lg = new LetterGenerator(project, LettersPanel.Recipient.OTHER,
					signatureButton.getSelection(), date, informalButton.getSelection());
			// Only the OTHER branch supplies a person; the Generate checks guarantee otherPerson
			// is non-null here.
			lg.setOtherPerson(otherPerson);	
		}
		// The remaining options are set after construction and before createLetter reads them.
		lg.setLetterIndex(letterIndex);
		lg.setPrintTitle(titleButton.getSelection());
		// Passes the displayed reference date text, which is empty for letters without a reference
		// date.
		lg.setReferenceDate(referenceDateText.getText());
		lg.setEnclosure(enclosureButton.getSelection());
		
		//0 = no use of letterhead - any other value uses selected letterhead
		int lhIndex = letterheadCombo.getSelectionIndex();
		// An index below 1 turns the letterhead off: 0 is the no-letterhead entry and -1 means
		// nothing is selected. For example, index 2 enables the letterhead and passes 2.
		if(lhIndex < 1){
			lg.setUseLetterHead(false);
			lhIndex = 0;
		}else{
			lg.setUseLetterHead(true);
			lg.setLetterHeadIndex(lhIndex);
		}

		try{
			String name = LetterList.getLetter(letterIndex).getTitle();
			// The letter title becomes the file name inside the project folder, for example
			// projDir/1234/<title> with ".pdf" handled by checkExistingFile.
			fileName = path + "/" + name;
			// checkExistingFile resolves the base name plus ".pdf" into the File that is written.
			File outFile = FileUtils.checkExistingFile(fileName, ".pdf");

			lg.createLetter(outFile.getAbsolutePath(), ccAttachment);
			
			//update Transaction with change to "Letter generated"
			if(Configuration.autoAlert){
				// The transaction comment is the letter title followed by " Letter generated",
				// dated with the letter date rather than the current time.
				transaction.setComment(LetterList.getLetter(letterIndex).getTitle() + " Letter generated");
				transaction.setDate(date.clone());
				project.addTransaction(transaction);
			}

			// Saves the project (including any number, name, status or transaction changes made
			// above) before the viewer opens.
			dialog.saveData(false);
			dialog.getShell().setCursor(CURSOR_ARROW);

			//open the generated letter in the PDF viewer
			PdfViewer.launchPdfViewer(outFile.getAbsolutePath());
	        
		}catch(DocumentException e){
			// On failure the message names the attempted path without the ".pdf" extension, and
			// nothing is added to the project.
			MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			dialog.getShell().setCursor(CURSOR_ARROW);
			mb.setMessage("Could not produce " + fileName);
			mb.setText("Information");
			mb.open();
		}
	}
	
	/**Sets the checked status of the signatureButton*/
	public void setSignatureButton(boolean value){
		// Checks and enables together, so passing false both unchecks and locks the box.
		signatureButton.setSelection(value);
		signatureButton.setEnabled(value);
	}

	/**Sets the other person used in "To:" of a letter*/
	public void setOtherPerson(Person p){
		// Stores the addressee and shows its name or company; p must not be null because
		// getNameOrCompany is called on it.
		otherPerson = p;
		otherPersonText.setText(p.getNameOrCompany());
	}

	/**Returns the other person used in "To:" of a letter*/
	public Person getOtherPerson(){
		return otherPerson;
	}

	/**
	 * Called by LetterList when its letters change: the titles are reloaded and the first letter
	 * is selected.
	 */
	@Override
	public void update(){
		if(lettersCombo != null && !lettersCombo.isDisposed()){
			lettersCombo.setItems(LetterList.getLetterTitles());
			lettersCombo.select(0);
			// Firing Selection by hand runs the letter combo listener, so the title lock,
			// letterIndex and reference date visibility follow the newly selected letter.
			lettersCombo.notifyListeners(SWT.Selection, new Event());
		}
	}
	
	/**
	 * Same effect as setSignatureButton, with the enable and select calls in the opposite order.
	 */
	public void updateSignatureButton(boolean value)
	{
		signatureButton.setEnabled(value);
		signatureButton.setSelection(value);
	}

	/**Call this method after changing owner, designer or agent so button can be updated*/
	public void updateButtons(){
		// OTHER is not refreshed because its button text is fixed.
		updateRecipientButton(Recipient.OWNER);
		updateRecipientButton(Recipient.AGENT);
		updateRecipientButton(Recipient.DESIGNER);
	}

	/**Updates the <code>text</code> of the recipient's radio button with the name of the recipient*/
	public void updateRecipientButton(Recipient recipient){
		// Sets the button label to the role plus the name, e.g. an owner named Acme gives "Owner:
		// Acme" and the button is enabled. A blank name leaves just "Owner" and disables the
		// button, so a role with no contact cannot be chosen.
		String person = "", text = "";   //text is "Owner", "Agent" or "Designer"
		Button button = null;
		switch(recipient){
		case OWNER:
			person = project.getOwner().getNameOrCompany();
			button = ownerButton;
			text = "Owner";
			break;
		case AGENT:
			person = project.getAgent().getNameOrCompany();
			button = agentButton;
			text = "Agent";
			break;
		case DESIGNER:
			person = project.getDesigner().getNameOrCompany();
			button = designerButton;
			text = "Designer";
			// Refreshing the designer also resets cc to the designer's full name plus a newline,
			// replacing any other cc lines. It is skipped while ccText is still null during
			// construction.
			if(ccText != null){
				String name = project.getDesigner().getFullName();
				if(!name.trim().equals("")){name += "\n";}
				ccText.setText(name);
			}
			break;
		// The Other Person button keeps its fixed label, so there is nothing to update.
		case OTHER:
			return;
		default:
			break;
		}
		if(!person.trim().equals("")){
			button.setText(text + ": " + person);
			button.setEnabled(true);
		}else{
			button.setText(text);
			button.setEnabled(false);
		}
	}

	/**
	 * Returns the sign-off as currently shown, including text typed into the editable combo.
	 */
	public String getSignOffText(){
		return signOffCombo.getText();
	}
}
