/*
 * Builds a form on a parent composite for choosing who an envelope goes to and whether it carries
 * a return address, then generates the envelope. The choices are the project's owner, agent or
 * designer, or another person. updateRecipientButton labels and enables the three project-role
 * radio buttons from the project. The other-person radio enables a read-only text box and a picker
 * button, and the chosen Person arrives through setOtherPerson. The generate button runs a license
 * check that sets a static watermark flag, validates the addressee and the project number and
 * name, creates the project folder and hands everything to EnvelopeGenerator.
 */
package panels;

import baseClasses.Person;
import baseClasses.Project;

import dialogs.ContactDialog;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import reportGeneration.EnvelopeGenerator;

import topLevel.Configuration;
import topLevel.RAScalTop;
import topLevel.Security;

public class EnvelopePanel {
	private Button	ownerButton;
	private Button	agentButton;
	private Button	designerButton;
	private Button	otherPersonButton;
	private Button	selectOtherPersonButton;
	private Button	returnAddressButton;
	private Button	generateButton;
	
	private Label	envelopeLabel;
	
	/**
	 * Read-only display of the other person's name or company, enabled only while the other-person
	 * radio is selected.
	 */
	private Text	otherPersonText;	
	
	private Shell	shell;
	
	/**
	 * Set by the generate handler from whichever radio is selected, just before generation; it
	 * keeps its last value between clicks.
	 */
	private Person		addressee;
	/**
	 * Person chosen for the other-person option; null until setOtherPerson runs and again after
	 * DEL is pressed in the text box.
	 */
	private Person		otherPerson;
	
	private Project		project;
	
	public EnvelopePanel(Shell parentShell, Composite parent, ProjectDialog dialog, Project project)
	{
		// Kept so event handlers can parent the dialogs they open after the constructor has
		// returned.
		shell = parentShell;
		this.project = project;
		
		FormData formData;
		
		envelopeLabel = new Label(parent, SWT.CENTER);
		formData = new FormData();
		// Plain numeric attachments are percentages of the parent's size, so the label sits 10%
		// down and spans the middle 40% of the width.
		formData.top = new FormAttachment(10);
		formData.left = new FormAttachment(30);
		formData.right = new FormAttachment(70);
		envelopeLabel.setText("Address Envelope to:");
		envelopeLabel.setBackground(RAScalTop.bgColor);
		envelopeLabel.setLayoutData(formData);
		
		// Gap between stacked controls, scaled by RAScalTop.dsf; with dsf 1.5 it is 15 pixels.
		int vSpace = (int)(10*RAScalTop.dsf);
		
		ownerButton = new Button(parent, SWT.RADIO);
		ownerButton.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(25);
		formData.left = new FormAttachment(37);
		formData.right = new FormAttachment(100);
		ownerButton.setLayoutData(formData);
		// Owner is the default choice; SWT radio buttons sharing one parent deselect each other,
		// so at most one of the four stays on.
		ownerButton.setSelection(true);
		// Each updateRecipientButton call comes right after its own button is created because it
		// sets that button's text and enabled state; calling it earlier would reach a null field.
		updateRecipientButton(Recipient.OWNER);
		ownerButton.setToolTipText("Addresses Letter to the Owner");
		ownerButton.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent evt) {
				// These listeners use otherPersonText and selectOtherPersonButton, which are
				// assigned further down; that works because events only fire after the constructor
				// finishes.
				if (ownerButton.getSelection()) {
					otherPersonText.setEnabled(false);
					selectOtherPersonButton.setEnabled(false);
				}
			}
		});
		
		agentButton = new Button(parent, SWT.RADIO);
		agentButton.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(ownerButton, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(ownerButton, 0, SWT.LEFT);
		formData.right = new FormAttachment(100);
		agentButton.setLayoutData(formData);
		updateRecipientButton(Recipient.AGENT);
		agentButton.setToolTipText("Addresses Letter to the Owner's Agent");
		agentButton.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent evt) {
				if (agentButton.getSelection()) {
					otherPersonText.setEnabled(false);
					selectOtherPersonButton.setEnabled(false);
				}
			}
		});
		
		designerButton = new Button(parent, SWT.RADIO);
		designerButton.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(agentButton, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(agentButton, 0, SWT.LEFT);
		formData.right = new FormAttachment(100);
		designerButton.setLayoutData(formData);
		updateRecipientButton(Recipient.DESIGNER);
		designerButton.setToolTipText("Addresses Letter to the Design Professional");
		designerButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				if (designerButton.getSelection()) {
					otherPersonText.setEnabled(false);
					selectOtherPersonButton.setEnabled(false);
				}
			}
		});
		
		otherPersonButton = new Button(parent, SWT.RADIO);
		otherPersonButton.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(designerButton, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(designerButton, 0, SWT.LEFT);
		formData.right = new FormAttachment(100);
		otherPersonButton.setLayoutData(formData);
		otherPersonButton.setText("Other Person");
		otherPersonButton.setToolTipText("Addresses Letter to another Person");
		otherPersonButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// Selecting this radio enables the text box and picker button and opens the person
				// picker at once; SWT also reports deselection here, which disables them again.
				if (otherPersonButton.getSelection()) {
					otherPersonText.setEnabled(true);
					selectOtherPersonButton.setEnabled(true);
					PeoplePickerDialog d = new PeoplePickerDialog(shell, dialog, null,"ENVELOPE");
					d.setTitle("Select a Person");
				}
				else {
					otherPersonText.setEnabled(false);
					selectOtherPersonButton.setEnabled(false);
				}
			}
		});
		
		// READ_ONLY means the shown name changes only through setOtherPerson or the DEL handler
		// below.
		otherPersonText = new Text(parent, SWT.BORDER | SWT.LEFT | SWT.READ_ONLY);
		formData = new FormData();
		formData.width = (int)(220*RAScalTop.dsf);
		formData.top = new FormAttachment(otherPersonButton, vSpace, SWT.BOTTOM);
		// The negative offset starts the box 30 scaled pixels left of the radio button's left
		// edge.
		formData.left = new FormAttachment(otherPersonButton, -(int)(30*RAScalTop.dsf), SWT.LEFT);
		otherPersonText.setToolTipText("Double-click to view Owner information\nDEL key to delete Owner");
		otherPersonText.setCursor(RAScalTop.CURSOR_ARROW);
		otherPersonText.setEnabled(false);
		otherPersonText.setLayoutData(formData);
		otherPersonText.addListener (SWT.MouseDoubleClick, new Listener () {
			@Override
			public void handleEvent (Event event) {
				// An empty box means no person is set; after DEL both the text and otherPerson are
				// cleared, so this return also keeps otherPerson.getName() from running on null.
				if (otherPersonText.getText().equals("")) 
					return;
				ContactDialog d = new ContactDialog((shell),otherPerson, otherPersonText, ContactDialog.Function.EDIT, ContactDialog.Caller.TEXTBOX); 
				d.setTitle("Information for "+otherPerson.getName());
				d.setData(otherPerson);
			}
		});
		otherPersonText.addKeyListener(new KeyAdapter() {
		      @Override public void keyPressed(KeyEvent evt) {
		        if(evt.keyCode==SWT.DEL) {
		          // Clears the person and the box together so the empty-text check above stays in
		          // step with otherPerson being null.
		          otherPerson = null;
		          otherPersonText.setText("");
		        }
		      }
		});
		
		returnAddressButton = new Button(parent, SWT.CHECK);
		returnAddressButton.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		// Doubled gap separates the check box from the addressee controls above it.
		formData.top = new FormAttachment(otherPersonText, (vSpace*2), SWT.BOTTOM);
		formData.left = new FormAttachment(ownerButton, 0, SWT.LEFT);
		returnAddressButton.setLayoutData(formData);
		returnAddressButton.setText("Include Return Address");
		returnAddressButton.setToolTipText("includes your return address");
		returnAddressButton.setSelection(false);
		returnAddressButton.setEnabled(true);
		
		selectOtherPersonButton = new Button(parent, SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(20*RAScalTop.dsf);
		// Attaching top and bottom to the text box makes the button exactly as tall as the box,
		// flush against its right edge.
		formData.top = new FormAttachment(otherPersonText, 0, SWT.TOP);
		formData.left = new FormAttachment(otherPersonText, 0, SWT.RIGHT);
		formData.bottom = new FormAttachment(otherPersonText, 0, SWT.BOTTOM);
		selectOtherPersonButton.setToolTipText("Select a person\nfrom the database");
		selectOtherPersonButton.setEnabled(false);
		selectOtherPersonButton.setLayoutData(formData);
		selectOtherPersonButton.setImage(RAScalTop.bigDnArrowImage);
		selectOtherPersonButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PeoplePickerDialog d = new PeoplePickerDialog(shell, dialog, null,"ENVELOPE");
				d.setTitle("Select a Person");
			}
		});
			
		generateButton = new Button(parent, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(87);
		generateButton.setLayoutData(formData);
		generateButton.setText("Generate Envelope");
		// pack() gives the button its natural size; the left edge then goes at the centre minus
		// half that width, so a 120-pixel button starts 60 pixels left of 50%.
		generateButton.pack();
		Point size = generateButton.getSize();
		formData.left = new FormAttachment(50,-size.x/2);
		generateButton.setToolTipText("Generates an envelope for the selected person");
		generateButton.setVisible(true);
		generateButton.addSelectionListener(new SelectionAdapter() {
		    @Override
			public void widgetSelected(SelectionEvent evt) {
		        // The license check runs on every click and writes the static
		        // Configuration.watermark flag. The flag starts true and becomes false only when
		        // the password passes, or during a trial with at least one day left. An invalid
		        // license only warns, and a trial with no days left shows nothing; in both cases
		        // generation continues with the watermark on.
		        Security.setLicenseFile(Configuration.dataDir+"/RAScal.lic");
		        Security.getSecurityFile();
		        Configuration.watermark = true;
		        if(!Security.isPasswordOK()) {
		          if(!Security.isTrialPeriod()) { 
		            MessageBox mb = new MessageBox(RAScalTop.topShell,SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
		            mb.setMessage("Your RAScal license file is invalid!");
		            mb.setText("License Information");
		            mb.open();
		          }
		          else {
		            int days = Security.daysRemaining();
		            String message = "Your RAScal trial period expires in ";
		            if(days>0) {
		              // Wording follows the count: 1 gives "1 day!", 5 gives "5 days!".
		              if(days>1) message += days + " days!";
		              else message += days + " day!";
		              MessageBox mb = new MessageBox(RAScalTop.topShell,SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
		              mb.setMessage(message);
		              mb.setText("License Information");
		              mb.open();
		              Configuration.watermark = false;
		            }
		          }
		        }
		        else {
		          Configuration.watermark = false;
		        }
		        
		        // A return address needs the project's RAS; a RAS name of a single space produces
		        // the message that none is associated, and nothing is generated.
		        if (returnAddressButton.getSelection() && project.getRas().getName().equals(" ")) {
		        MessageBox mb = new MessageBox(RAScalTop.topShell,SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
				mb.setMessage("There is no RAS associated with this project");
				mb.setText("Information");
				mb.open();
				return;
		      }
		      // Only one radio can be on, so at most one of the four blocks below sets addressee.
		      // Each block rejects a name that is empty after trimming, which also catches names
		      // of only spaces that updateRecipientButton enables.
		      if (designerButton.getSelection()) {
			    if (project.getDesigner().getNameOrCompany().trim().equals("")) {
			      MessageBox mb = new MessageBox(RAScalTop.topShell,SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			      mb.setMessage("There is no Design Professional\nassociated with this project");
			      mb.setText("Information");
			      mb.open();
			      return;
			    }
			    addressee = project.getDesigner();
		      }
		      if (agentButton.getSelection()) {
			    if (project.getAgent().getNameOrCompany().trim().equals("")) {
			      MessageBox mb = new MessageBox(RAScalTop.topShell,SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			      mb.setMessage("There is no Agent associated with this project");
			      mb.setText("Information");
			      mb.open();
			      return;
			    }
			    addressee = project.getAgent();
		      }
		      // Owner starts selected even when updateRecipientButton has disabled it for an empty
		      // name, so this check is what stops generation in that case.
		      if (ownerButton.getSelection()) {
			    if (project.getOwner().getNameOrCompany().trim().equals("")) {
			        MessageBox mb = new MessageBox(RAScalTop.topShell,SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
				    mb.setMessage("There is no Owner assigned to this project");
				    mb.setText("Information");
				    mb.open();
				    return;
			    }
			    addressee = project.getOwner();
		      }
		      if (otherPersonButton.getSelection()) {
		        // otherPerson stays null until setOtherPerson runs, and DEL resets it.
		        if (otherPerson == null) {
		          MessageBox mb = new MessageBox(RAScalTop.topShell,SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
		          mb.setMessage("You must select an addressee");
		          mb.setText("Information");
		          mb.open();
		          return;
		        }
		        addressee = otherPerson;
		      }
			  // The project number is read from the dialog's text field; the values TABS and
			  // EABPRJ are refused in the same way as an empty project name.
			  if (dialog.getProjectNumText().getText().trim().equals("TABS") || dialog.getProjectNumText().getText().trim().equals("EABPRJ") || dialog.getProjectNameText().getText().trim().equals("")) {
				    MessageBox mb = new MessageBox(RAScalTop.topShell,SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
				    mb.setText("Information");
				    mb.setMessage("A project number and name must be provided.");
				    mb.open();
				    return;
			  }
			  // Project fields are filled from the dialog only while they are still empty, so
			  // values already on the project take precedence over the text boxes.
			  if(project.getProjectNum().equals("")) project.setProjectNum(dialog.getProjectNumText().getText().trim());
		      if(project.getProjectName().equals("")) project.setProjectName(dialog.getProjectNameText().getText().trim());
		      // The folder is named after the project number under Configuration.projDir; mkdir
		      // creates only the last level, so projDir itself must already exist.
		      File projectFolder = new File(Configuration.projDir+"/"+project.getProjectNum());
		      if(!projectFolder.exists()) projectFolder.mkdir();
			  // GENERATE THE ENVELOPE
			  new EnvelopeGenerator(project, addressee, returnAddressButton.getSelection());
			} 
		});
	}

	/**
	 * Stores the chosen person and shows its name or company; person must not be null because its
	 * name is read at once.
	 */
	public void setOtherPerson(Person person) {
		otherPerson = person;
		otherPersonText.setText(person.getNameOrCompany());
	}
	
	/**
	 * Changes only whether the check box can be clicked, not whether it is ticked; a ticked but
	 * disabled box still reports its selection to the generate handler.
	 */
	public void setReturnAddress(boolean value) {
		returnAddressButton.setEnabled(value);
	}
	
	/**
	 * Re-reads the owner, agent and designer names from the project into their buttons' labels and
	 * enabled states.
	 */
	public void updateButtons() {
		updateRecipientButton(Recipient.OWNER);
		updateRecipientButton(Recipient.AGENT);
		updateRecipientButton(Recipient.DESIGNER);
	}
	
	/**
	 * Labels a role button with the person's name and enables it when there is a name, otherwise
	 * shows the bare role and disables it: an owner named X gives "Owner: X", and an empty owner
	 * gives "Owner". OTHER returns at once because its button has fixed text.
	 */
	public void updateRecipientButton(Recipient recipient) {
		String person = "";
		Button button = null;
		String text = "";

		switch (recipient) {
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
		case DESIGNER :
			person = project.getDesigner().getNameOrCompany();
			button = designerButton;
			text = "Designer";
			break;
		case OTHER :
			return;
		}
		if (!person.equals("")) {
			button.setText(text+": "+person);
			button.setEnabled(true);
		}
		else {
			button.setText(text);
			button.setEnabled(false);
		}
	}
	
	public Person getOtherPerson() {
		return otherPerson;
	}

	public static enum Recipient {
		OWNER,
		AGENT,
		DESIGNER,
		OTHER
	};

}
