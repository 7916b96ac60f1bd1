/*
 * Builds a panel inside a project dialog where the user picks one of seven forms from a combo,
 * sets that form's options, and presses Fill Form to generate it. Choosing a combo item hides all
 * seven option composites and shows the one at the same index. The Fill Form handler first
 * requires a RAS name, runs license checks that may set the watermark flag, and saves the dialog's
 * data. It then validates the owner, agent or designer the chosen form needs and calls one fill
 * method. Each fill method shows a wait cursor, builds the form object from the project and the
 * option widgets, and may update the dialog status and log a Transaction. The public update
 * methods let other code refresh button labels and enabled states after project data changes.
 */
package panels;

import baseClasses.Project;
import baseClasses.Signature;
import baseClasses.Transaction;

import dialogs.ProjectDialog;

import forms.FormEAB229;
import forms.FormEAB241;
import forms.FormEAB242;
import forms.FormEAB243;
import forms.FormEAB244;
import forms.FormEAB246;
import forms.FormEAB247;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import topLevel.Configuration;
import topLevel.RAScalTop;
import topLevel.Security;

/**
 * Keeps every widget in a field because the Fill Form handler, the fill methods and the public
 * update methods read their selection state long after the constructor has returned.
 */
public class FormsPanel {

	/**
	 * Project that every validation check and generated form reads; the fill methods append
	 * transactions to it when auto alerts are on.
	 */
	private Project project;
	private Button fillButton;
	/**
	 * Read-only combo whose selection index, 0 to 6, picks both the visible option composite and
	 * the branch the Fill Form handler takes.
	 */
	private Combo formCombo;
	
	/**
	 * One option composite per combo entry, all on the same parent and laid over the same area;
	 * the selection listener keeps at most one of them visible.
	 */
	private Composite ab029;
	private Composite ab041;
	private Composite ab042;
	private Composite ab043;
	private Composite ab044;
	private Composite ab046;
	private Composite ab247;
	
	private Text ab044SigDateText;
	
	/**
	 * Owner, Agent and None radios share a parent composite for each form, so SWT keeps them
	 * mutually exclusive within that form; updateButtons relabels and enables the Owner and Agent
	 * ones.
	 */
	private Button ab029OwnerButton;
	private Button ab029AgentButton;
	private Button ab029NoneButton;
	private Button ab029InstructionsButton;
	private Button ab029IncludeRASButton;
	private Button ab041OwnerButton;
	private Button ab041AgentButton;
	private Button ab041NoneButton;
	private Button ab041InstructionsButton;
	private Button ab041IncludeRASButton;
	private Button ab042InstructionsButton;
	private Button ab043InstructionsButton;
	private Button ab043FillOwnerButton;
	private Button ab043FillAgentButton;
	private Button ab044InstructionsButton;
	private Button ab046OwnerButton;
	private Button ab046AgentButton;
	/**
	 * Design professional radios on the AB042 composite; none starts selected, so Fill Form will
	 * not proceed for AB042 until one is chosen.
	 */
	private Button landArchButton;
	private Button archButton;
	private Button intDesButton;
	private Button engButton;
	private Button ab044SigDateButton;
	private Button ab044SignatureButton;
	private Button ab044SignatureDateButton;
	private Button ab247InstructionButton;
	
	private Label ab029WarningLabel;
	private Label formLabel;
	private Label noteLabel;
	private Label ab042NoteLabel;
	private Label ab044NoteLabel;
	private Label ab044SigDateLabel;
	private Label ab043NoteLabel;
	
	/**
	 * Set by the Fill Form handler from the AB042 radios just before fillAB042 reads it, so it
	 * holds the most recent choice between fills.
	 */
	private Project.designerType designer;
	/**
	 * Owning dialog, used to save its data before a fill, to set its status combo and to switch
	 * its shell cursor.
	 */
	private ProjectDialog dialog;
	
	/**
	 * Creates every widget on parent in one pass, and the order matters: formLabel must exist
	 * before the composites that attach below it, and all owner and agent radios must exist before
	 * updateButtons runs at the end.
	 */
	public FormsPanel(Shell shell, Composite parent, ProjectDialog dialog, Project project){
		this.project = project;
		this.dialog = dialog;
		
		// The item order must match the case indices in both selection listeners and the order of
		// the composites they show or fill.
		formCombo = new Combo(parent, SWT.READ_ONLY);
		formCombo.setItems(new String[] {
				"EAB229N Inspection Response",
				"EAB241N Request for Inspection",
				"EAB242N Proof of Submission",
				"EAB243N Agent Designation",
				"EAB244N Proof of Inspection",
				"EAB246N Notice of Substantial Compliance",
				"EAB247N Limited Liability Ownership"
				});
		// A percentage attachment: FormAttachment(8) puts the combo's top and left edges at 8% of
		// the parent's height and width.
		FormData formData = new FormData();
		formData.top = new FormAttachment(8);
		formData.left = new FormAttachment(8);
		formCombo.setLayoutData(formData);
		formCombo.setText("AB037 Project Status Update");
		// Hides all seven composites first so switching forms never leaves two visible, then shows
		// the one whose position matches the selected item; selecting the fourth item, index 3,
		// shows ab043.
		formCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				ab029.setVisible(false);
				ab041.setVisible(false);
				ab042.setVisible(false);
				ab043.setVisible(false);
				ab044.setVisible(false);
				ab046.setVisible(false);
				ab247.setVisible(false);
				switch (formCombo.getSelectionIndex()){
					case 0: ab029.setVisible(true); break;
					case 1: ab041.setVisible(true); break;
					case 2: ab042.setVisible(true); break;
					case 3: ab043.setVisible(true); break;
					case 4: ab044.setVisible(true); break;
					case 5: ab046.setVisible(true); break;
					case 6: ab247.setVisible(true); break;
				}
			}
		});
		
		formLabel = new Label(parent, SWT.NONE);
		formData = new FormData();
		// Places the label's bottom 2 pixels above the combo's top and indents it 5 pixels from
		// the combo's left edge, so it sits just over the combo.
		formData.bottom = new FormAttachment(formCombo, -2, SWT.TOP);
		formData.left = new FormAttachment(formCombo, 5, SWT.LEFT);
		formLabel.setBackground(RAScalTop.bgColor);
		formLabel.setText("Select Form");
		formLabel.setLayoutData(formData);

		// The button sits at 85% of the parent's height and 45% of its width, below the option
		// composites, which end at 80%.
		fillButton = new Button(parent, SWT.PUSH|SWT.BORDER|SWT.CENTER);
		formData = new FormData();
		formData.top = new FormAttachment(85);
		formData.left = new FormAttachment(45);
		fillButton.setLayoutData(formData);
		fillButton.setText(" Fill Form ");	
		fillButton.setToolTipText("Generates and fills the selected form");
		fillButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				// This test runs whatever form is selected, so an empty RAS last name stops every
				// fill before the license check or the save.
				if (project.getRas().getNameLast().equals("")) {
					MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_INFORMATION|SWT.OK|SWT.APPLICATION_MODAL);
					mb.setMessage("There is no RAS assigned to the project");
					mb.setText("Information");
					mb.open();
					return;
				}
			    // Points the license check at the license file in the data directory and loads it
			    // on each click, before the password test.
			    Security.setLicenseFile(Configuration.dataDir + "/RAScal.lic");
				Security.getSecurityFile();
			    // Neither branch returns, so the form is still generated; these checks only change
			    // Configuration.watermark and show warnings. An invalid license outside the trial
			    // turns the watermark on, while a trial with a positive day count turns it off.
			    if (!Security.isPasswordOK()){
			    	if (!Security.isTrialPeriod()){
			    		Configuration.watermark = true;
			    		MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING|SWT.OK|SWT.APPLICATION_MODAL);
			    		mb.setMessage("Your RAScal license file is invalid!");
			    		mb.setText("License Information");
			    		mb.open();
			    	} else {
			        	// In a trial with zero or negative days remaining, no message is shown and
			        	// the watermark flag keeps its current value.
			        	int days = Security.daysRemaining();
			        	String message = "Your RAScal trial period expires in ";
			        	// Chooses singular or plural wording: 5 gives "expires in 5 days!" and 1
			        	// gives "expires in 1 day!".
			        	if (days > 0){
			    			if (days > 1) message += days + " days!";
			    			else message += days + " day!";
			    			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING|SWT.OK|SWT.APPLICATION_MODAL);
			            	mb.setMessage(message);
			            	mb.setText("License Information");
			            	mb.open();
			            	Configuration.watermark = false;
			        	}			    		
			    	}
			    }
			    
				int selection = formCombo.getSelectionIndex();
				//Save any current data associated with project
				dialog.saveData(false);
				// The save runs after the RAS and license checks but before the per-form checks
				// below, so a fill that then stops for a missing Owner or Agent has already saved
				// the dialog's data.
				switch (selection){
					// Only a selected Owner or Agent radio needs a name; None, the default, skips
					// both checks. Names are trimmed, so a name made only of spaces counts as
					// missing.
					case 0:	//AB029
							if (ab029OwnerButton.getSelection() && project.getOwner().getNameOrCompany().trim().equals("")){
								MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION|SWT.OK|SWT.APPLICATION_MODAL);
					        	mb.setMessage("There is no Owner associated with the project.");
					        	mb.setText("Information");
					        	mb.open();
					        	return;
							}
							if (ab029AgentButton.getSelection() && project.getAgent().getName().trim().equals("")){
								MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION|SWT.OK|SWT.APPLICATION_MODAL);
					        	mb.setMessage("There is no Agent associated with the project.");
					        	mb.setText("Information");
					        	mb.open();
					        	return;
							}
							fillAB029();
							break;
				
					// Same owner and agent checks as AB029, written as an else-if because the
					// radios are exclusive; with None selected, fillAB041 runs straight away.
					case 1: //AB041
							if (ab041OwnerButton.getSelection()){
								if (project.getOwner().getNameOrCompany().trim().equals("")){
									MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION|SWT.OK|SWT.APPLICATION_MODAL);
									mb.setMessage("There is no Owner associated with this project.");
									mb.setText("Information");
									mb.open();
									return;
								}
							} else if (ab041AgentButton.getSelection()){
								if (project.getAgent().getName().trim().equals("")){
									MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION|SWT.OK|SWT.APPLICATION_MODAL);
									mb.setMessage("There is no Agent associated with this project.");
									mb.setText("Information");
									mb.open();
									return;
								}	
							}
							fillAB041();
							break;
				
					// Maps the selected radio to a designerType stored in the designer field for
					// fillAB042; with no radio selected it stops and asks for one.
					case 2: //AB042
							if (archButton.getSelection()){
								designer = Project.designerType.ARCHITECT;
							} else if (landArchButton.getSelection()){
								designer = Project.designerType.LANDSCAPE;
							} else if (intDesButton.getSelection()){
								designer = Project.designerType.INTERIOR;
							} else if (engButton.getSelection()){
								designer = Project.designerType.ENGINEER;
							} else {
								MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION|SWT.OK|SWT.APPLICATION_MODAL);
								mb.setMessage("You must select a design professional.");
								mb.setText("Information");
								mb.open();
								return;
							}
				        	// Even with a radio chosen, the project's designer name must be
				        	// non-blank after trimming.
				        	if (project.getDesigner().getName().trim().equals("")){
				        		MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION|SWT.OK|SWT.APPLICATION_MODAL);
				        		mb.setMessage("There is no Design Professional associated\nwith this project.");
				        		mb.setText("Information");
				        		mb.open();
				        		return;
				        	}
							fillAB042();
							break;
							
					case 3: //AB043
							// This case compares the untrimmed owner name with a single space, the
							// same test updateButtons uses to disable the Owner radios.
							if (project.getOwner().getNameOrCompany().equals(" ")){
								MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION|SWT.OK|SWT.APPLICATION_MODAL);
								mb.setMessage("There is no Owner associated with this project.");
								mb.setText("Information");
								mb.open();							
								return;
							}
							fillAB043();
							break;
							
					// AB044 has no condition here beyond the RAS and license checks above.
					case 4: //AB044
							fillAB044();
							break;
							
					// With Owner selected it fills with true and leaves through its own break.
					// With Agent selected it falls out of the if chain to fillAB046(false) after
					// the name check. With neither selected it stops, since no AB046 radio starts
					// selected.
					case 5: //AB046
							if (ab046OwnerButton.getSelection()){
								if (project.getOwner().getNameOrCompany().trim().equals("")){
									MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION|SWT.OK|SWT.APPLICATION_MODAL);
									mb.setMessage("There is no Owner associated with this project.");
									mb.setText("Information");
									mb.open();
									return;
								}						
								fillAB046(true);
								break;
							} else if (ab046AgentButton.getSelection()){
								if (project.getAgent().getName().trim().equals("")){
									MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION|SWT.OK|SWT.APPLICATION_MODAL);
									mb.setMessage("There is no Agent associated with this project.");
									mb.setText("Information");
									mb.open();
									return;
								}
							} else {
								MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION|SWT.OK|SWT.APPLICATION_MODAL);
								mb.setMessage("You must select the Owner or Agent.");
								mb.setText("Information");
								mb.open();
								return;
							}
							fillAB046(false);
							break;
							
					// Passes the checkbox state as an argument instead of having fillAB247 read
					// the field.
					case 6: //AB247
							fillAB247(ab247InstructionButton.getSelection());
							break;
					}
				}
		});
		
		//*************** AB029 Form ******************
		ab029 = new Composite(parent, SWT.NONE);
		// Each option composite gets its own FormLayout, so its children's percentage attachments
		// are measured against the composite, not against parent.
		FormLayout layout = new FormLayout();
		ab029.setLayout(layout);
		formData = new FormData();
		// ab029 spans 20% to 80% of parent's height, which overlaps the area the other option
		// composites use; visibility decides which one shows.
		formData.top = new FormAttachment(20);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(80);
		ab029.setBackground(RAScalTop.bgColor);
		ab029.setVisible(false);
		ab029.setLayoutData(formData);

		ab029WarningLabel = new Label(ab029, SWT.CENTER);
		formData = new FormData();
		formData.top = new FormAttachment(10);
		formData.left = new FormAttachment(20);
		formData.right = new FormAttachment(80);
		ab029WarningLabel.setFont(Configuration.bigFont);
		ab029WarningLabel.setBackground(RAScalTop.bgColor);
		ab029WarningLabel.setText("If you don't have COMPLETE information for\nthe Owner or Agent select None");
		ab029WarningLabel.setLayoutData(formData);
		
		ab029OwnerButton = new Button(ab029, SWT.RADIO);
		formData = new FormData();
		// Offsets multiply a base pixel count by RAScalTop.dsf and truncate to int: with dsf 1.5,
		// a base of 20 becomes 30 pixels and 15 becomes 22.
		formData.top = new FormAttachment(ab029WarningLabel, (int) (20*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(40);
		formData.right = new FormAttachment(100);
		ab029OwnerButton.setText("Owner");
		ab029OwnerButton.setBackground(RAScalTop.bgColor);
		ab029OwnerButton.setLayoutData(formData);
		
		ab029AgentButton = new Button(ab029, SWT.RADIO);
		formData = new FormData();
		formData.top = new FormAttachment(ab029OwnerButton, (int) (15*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(ab029OwnerButton, 0, SWT.LEFT);
		formData.right = new FormAttachment(100);
		ab029AgentButton.setText("Agent");
		ab029AgentButton.setBackground(RAScalTop.bgColor);
		ab029AgentButton.setLayoutData(formData);
		
		ab029NoneButton = new Button(ab029, SWT.RADIO);
		formData = new FormData();
		formData.top = new FormAttachment(ab029AgentButton, (int) (15*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(ab029AgentButton, 0, SWT.LEFT);
		ab029NoneButton.setText("None");
		ab029NoneButton.setBackground(RAScalTop.bgColor);
		ab029NoneButton.setLayoutData(formData);
		// None starts selected, so a fill without complete owner or agent details needs no name
		// check.
		ab029NoneButton.setSelection(true);
		
		ab029InstructionsButton = new Button(ab029, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(ab029NoneButton, (int) (20*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(ab029AgentButton, 0, SWT.LEFT);
		ab029InstructionsButton.setText("Include Instructions");
		ab029InstructionsButton.setBackground(RAScalTop.bgColor);
		ab029InstructionsButton.setLayoutData(formData);
		
		// Hidden but selected, and nothing in this class changes its selection, so fillAB029
		// passes true for the RAS flag.
		ab029IncludeRASButton = new Button(ab029, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(ab029InstructionsButton, 0, SWT.TOP);
		formData.left = new FormAttachment(ab029InstructionsButton, (int) (30*RAScalTop.dsf), SWT.RIGHT);
		ab029IncludeRASButton.setText("Include RAS Name and Number");
		ab029IncludeRASButton.setBackground(RAScalTop.bgColor);
		ab029IncludeRASButton.setLayoutData(formData);
		ab029IncludeRASButton.setSelection(true);
		ab029IncludeRASButton.setVisible(false);
		
		//*************** AB041 Form ******************
		ab041 = new Composite(parent, SWT.NONE);
		layout = new FormLayout();
		ab041.setLayout(layout);
		ab041.setVisible(false);
		formData = new FormData();
		// From here on, each option composite starts 10 scaled pixels below formLabel and ends at
		// 80% of parent's height.
		formData.top = new FormAttachment(formLabel, (int) (10*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(80);
		ab041.setBackground(RAScalTop.bgColor);
		ab041.setVisible(false);
		ab041.setLayoutData(formData);
		
		noteLabel = new Label(ab041, SWT.CENTER);
		formData = new FormData();
		formData.top = new FormAttachment(15);
		formData.left = new FormAttachment(15);
		formData.right = new FormAttachment(85);
		noteLabel.setBackground(RAScalTop.bgColor);
		noteLabel.setFont(Configuration.bigFont);
		noteLabel.setText("If you don't have COMPLETE information for\nthe Owner or Agent select None");
		noteLabel.setLayoutData(formData);
		
		Label note1Label = new Label(ab041, SWT.CENTER);
		formData = new FormData();
		formData.top = new FormAttachment(noteLabel, (int) (10*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(15);
		formData.right = new FormAttachment(85);
		note1Label.setBackground(RAScalTop.bgColor);
		note1Label.setText("If the Agent is requesting, an Owner Agent Designation Form (EAB243N)\nmust also be completed.");
		note1Label.setLayoutData(formData);
		
		ab041OwnerButton = new Button(ab041, SWT.RADIO);
		formData = new FormData();
		formData.top = new FormAttachment(note1Label, (int) (15*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(40);
		ab041OwnerButton.setText("Owner");
		ab041OwnerButton.setBackground(RAScalTop.bgColor);
		ab041OwnerButton.setLayoutData(formData);
		
		ab041AgentButton = new Button(ab041, SWT.RADIO);
		formData = new FormData();
		formData.top = new FormAttachment(ab041OwnerButton, (int) (15*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(ab041OwnerButton, 0, SWT.LEFT);
		ab041AgentButton.setText("Agent");
		ab041AgentButton.setBackground(RAScalTop.bgColor);
		ab041AgentButton.setLayoutData(formData);
		
		ab041NoneButton = new Button(ab041, SWT.RADIO);
		formData = new FormData();
		formData.top = new FormAttachment(ab041AgentButton, (int) (15*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(ab041OwnerButton, 0, SWT.LEFT);
		ab041NoneButton.setSelection(true);
		ab041NoneButton.setText("None");
		ab041NoneButton.setBackground(RAScalTop.bgColor);
		ab041NoneButton.setLayoutData(formData);
		
		ab041InstructionsButton = new Button(ab041, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(ab041NoneButton, (int) (20*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(ab041OwnerButton, 0, SWT.LEFT);
		ab041InstructionsButton.setText("Include Instructions");
		ab041InstructionsButton.setBackground(RAScalTop.bgColor);
		ab041InstructionsButton.setLayoutData(formData);

		// Like the AB029 checkbox it is hidden and selected, so fillAB041 passes true for the RAS
		// flag.
		ab041IncludeRASButton = new Button(ab041, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(ab041NoneButton, 0, SWT.TOP);
		formData.left = new FormAttachment(ab041NoneButton, (int) (60*RAScalTop.dsf), SWT.RIGHT);
		ab041IncludeRASButton.setText("Include RAS Name and Number");
		ab041IncludeRASButton.setBackground(RAScalTop.bgColor);
		ab041IncludeRASButton.setLayoutData(formData);
		ab041IncludeRASButton.setSelection(true);		
		ab041IncludeRASButton.setVisible(false);
		
		//*************** AB042 Form ******************
		ab042 = new Composite(parent, SWT.NONE);
		layout = new FormLayout();
		ab042.setLayout(layout);
		ab042.setVisible(false);
		formData = new FormData();
		formData.top = new FormAttachment(formLabel, (int) (10*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(80);
		ab042.setBackground(RAScalTop.bgColor);
		ab042.setVisible(false);
		ab042.setLayoutData(formData);
		
		ab042NoteLabel = new Label(ab042, SWT.NONE);
		formData = new FormData();
		formData.top = new FormAttachment(20);
		formData.left = new FormAttachment(25);
		ab042NoteLabel.setBackground(RAScalTop.bgColor);
		ab042NoteLabel.setText("This form must be submitted along with the plans or specifications to\nthe TDLR.  A design professional must be designated on the form.");
		ab042NoteLabel.setLayoutData(formData);
		
		Label designerLabel = new Label(ab042, SWT.NONE);
		formData = new FormData();
		formData.top = new FormAttachment(45);
		formData.left = new FormAttachment(20);
		designerLabel.setBackground(RAScalTop.bgColor);
		designerLabel.setText("Design Professional");
		designerLabel.setLayoutData(formData);
		
		// The four radios share one row, each attached 20 scaled pixels right of the one before,
		// so resizing or removing one shifts all those after it.
		archButton = new Button(ab042, SWT.RADIO);
		formData = new FormData();
		formData.top = new FormAttachment(55);
		formData.left = new FormAttachment(designerLabel, 0, SWT.LEFT);
		archButton.setText("Architect");
		archButton.setBackground(RAScalTop.bgColor);
		archButton.setLayoutData(formData);
		
		landArchButton = new Button(ab042, SWT.RADIO);
		formData = new FormData();
		formData.top = new FormAttachment(archButton, 0, SWT.TOP);
		formData.left = new FormAttachment(archButton, (int) (20*RAScalTop.dsf), SWT.RIGHT);
		landArchButton.setText("Landscape Architect");
		landArchButton.setBackground(RAScalTop.bgColor);
		landArchButton.setLayoutData(formData);
		
		intDesButton = new Button(ab042, SWT.RADIO);
		formData = new FormData();
		formData.top = new FormAttachment(landArchButton, 0, SWT.TOP);
		formData.left = new FormAttachment(landArchButton, (int) (20*RAScalTop.dsf), SWT.RIGHT);
		intDesButton.setText("Interior Designer");
		intDesButton.setBackground(RAScalTop.bgColor);
		intDesButton.setLayoutData(formData);

		engButton = new Button(ab042, SWT.RADIO);
		formData = new FormData();
		formData.top = new FormAttachment(intDesButton, 0, SWT.TOP);
		formData.left = new FormAttachment(intDesButton, (int) (20*RAScalTop.dsf), SWT.RIGHT);
		engButton.setText("Engineer");
		engButton.setBackground(RAScalTop.bgColor);
		engButton.setLayoutData(formData);
		
		ab042InstructionsButton = new Button(ab042, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(75);
		formData.left = new FormAttachment(40);
		ab042InstructionsButton.setText("Include Instructions");
		ab042InstructionsButton.setBackground(RAScalTop.bgColor);
		ab042InstructionsButton.setLayoutData(formData);
		
		//*************** AB043 Form ******************
		ab043 = new Composite(parent, SWT.NONE);
		layout = new FormLayout();
		ab043.setLayout(layout);
		formData = new FormData();
		formData.top = new FormAttachment(formLabel, (int) (10*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(80);
		ab043.setBackground(RAScalTop.bgColor);
		ab043.setVisible(false);
		ab043.setLayoutData(formData);

		ab043NoteLabel = new Label(ab043, SWT.CENTER);
		formData = new FormData();
		formData.top = new FormAttachment(30);
		formData.left = new FormAttachment(20);
		formData.right = new FormAttachment(80);
		ab043NoteLabel.setBackground(RAScalTop.bgColor);
		ab043NoteLabel.setLayoutData(formData);
		// The note text is chosen once, from the owner's limited-liability flag at construction
		// time; nothing in this class updates it if the owner changes later.
		if (project.getOwner().isLimitedLiability()){
			ab043NoteLabel.setFont(Configuration.bigFont);
			ab043NoteLabel.setText("Form (EAB247N) must also be completed.");
		} else {
			ab043NoteLabel.setText("No other information is needed.");
		}

		ab043FillOwnerButton = new Button(ab043, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(ab043NoteLabel, (int) (30*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(38);
		ab043FillOwnerButton.setText("Fill Owner Section");
		// Fill Owner Section starts checked. Fill Agent Section is checked only when the project
		// has an agent; otherwise it is cleared and disabled until setAb043FillAgentButton changes
		// it.
		ab043FillOwnerButton.setSelection(true);
		ab043FillOwnerButton.setBackground(RAScalTop.bgColor);
		ab043FillOwnerButton.setLayoutData(formData);
		
		ab043FillAgentButton = new Button(ab043, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(ab043FillOwnerButton, (int) (20*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(38);
		ab043FillAgentButton.setText("Fill Agent Section");
		if (project.hasAgent()){
			ab043FillAgentButton.setSelection(true);
		} else {
			ab043FillAgentButton.setSelection(false);
			ab043FillAgentButton.setEnabled(false);
		}
		ab043FillAgentButton.setBackground(RAScalTop.bgColor);
		ab043FillAgentButton.setLayoutData(formData);
		
		ab043InstructionsButton = new Button(ab043, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(ab043FillAgentButton, (int) (30*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(38);
		ab043InstructionsButton.setText("Include Instructions");
		ab043InstructionsButton.setBackground(RAScalTop.bgColor);
		ab043InstructionsButton.setLayoutData(formData);
		
		//*************** AB044 Form ******************
		ab044 = new Composite(parent, SWT.NONE);
		layout = new FormLayout();
		ab044.setLayout(layout);
		formData = new FormData();
		formData.top = new FormAttachment(formLabel, (int) (10*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(80);
		ab044.setBackground(RAScalTop.bgColor);
		ab044.setVisible(false);
		ab044.setLayoutData(formData);
		
		ab044NoteLabel = new Label(ab044, SWT.CENTER);
		formData = new FormData();
		formData.top = new FormAttachment(25);
		formData.left = new FormAttachment(20);
		formData.right = new FormAttachment(80);
		ab044NoteLabel.setBackground(RAScalTop.bgColor);
		ab044NoteLabel.setText("No other information is needed for this form.");
		ab044NoteLabel.setLayoutData(formData);

		//Signature information
		ab044SignatureButton = new Button(ab044, SWT.CHECK);
		ab044SignatureButton.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(ab044NoteLabel, (int) (40*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(40);
		ab044SignatureButton.setLayoutData(formData);
		ab044SignatureButton.setText("Attach Signature");
		ab044SignatureButton.setToolTipText("Attaches signature to form");
		// A null signature file path disables and clears Attach Signature, so fillAB044 gets false
		// for the signature flag; updateSignatureButtons can turn it back on.
		Signature signature = project.getRas().getSignature();
		String sig = signature.getSignatureFilePath();
		if (sig == null) {
			ab044SignatureButton.setEnabled(false);
			ab044SignatureButton.setSelection(false);
		} else {
			ab044SignatureButton.setSelection(true);
		}
		// Toggling Attach Signature enables or disables the Include Date checkbox to match. For
		// non-TABS projects it also toggles the signature date text, button and label, but only
		// when the text field is non-null.
		ab044SignatureButton.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent evt) { 
				if (ab044SignatureButton.getSelection()){
					if (!project.isTABS() && ab044SigDateText != null){
						ab044SigDateText.setEnabled(true);
						ab044SigDateButton.setEnabled(true);
						ab044SigDateLabel.setVisible(true);
					}
					ab044SignatureDateButton.setEnabled(true);
				} else {
					if (!project.isTABS() && ab044SigDateText != null){
						ab044SigDateText.setEnabled(false);
						ab044SigDateButton.setEnabled(false);
						ab044SigDateLabel.setVisible(false);
					}
					ab044SignatureDateButton.setEnabled(false);
				}
			} 
		});
		
		ab044InstructionsButton = new Button(ab044, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(75);
		formData.left = new FormAttachment(40);
		ab044InstructionsButton.setText("Include Instructions");
		ab044InstructionsButton.setBackground(RAScalTop.bgColor);
		ab044InstructionsButton.setLayoutData(formData);
		
		ab044SignatureDateButton = new Button(ab044, SWT.CHECK);
		ab044SignatureDateButton.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		// TABS projects put the date checkbox beside Attach Signature; other projects attach it
		// below ab044SigDateText.
		if (project.isTABS()){
			formData.top = new FormAttachment(ab044SignatureButton, 0, SWT.TOP);
			formData.left = new FormAttachment(ab044SignatureButton, (int) (20*RAScalTop.dsf), SWT.RIGHT);
		} else {
			formData.top = new FormAttachment(ab044SigDateText, (int) (10*RAScalTop.dsf), SWT.BOTTOM);
			formData.left = new FormAttachment(ab044SigDateText, 0, SWT.LEFT);
		}
		ab044SignatureDateButton.setLayoutData(formData);
		ab044SignatureDateButton.setText("Include Date with Signature");
		ab044SignatureDateButton.setToolTipText("Attaches Date to Signature Line");
		// The date checkbox starts unchecked and hidden; its enabled state still follows whether a
		// signature file exists and Attach Signature is checked.
		ab044SignatureDateButton.setSelection(false);
		ab044SignatureDateButton.setVisible(false);
		// Disable if no signature 
		signature = project.getRas().getSignature();
		if (signature.getSignatureFilePath() == null  || !ab044SignatureButton.getSelection()){
			ab044SignatureDateButton.setEnabled(false);
		}
		
		//*************** AB046 Form ******************
		ab046 = new Composite(parent, SWT.NONE);
		layout = new FormLayout();
		ab046.setLayout(layout);
		ab046.setVisible(false);
		formData = new FormData();
		formData.top = new FormAttachment(formLabel, (int) (10*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(80);
		ab046.setBackground(RAScalTop.bgColor);
		ab046.setVisible(false);
		ab046.setLayoutData(formData);
		
		// noteLabel is reused for the AB046 and AB247 notes, so after construction the field
		// refers to the AB247 label.
		noteLabel = new Label(ab046, SWT.CENTER);
		formData = new FormData();
		formData.top = new FormAttachment(30,0);
		formData.left = new FormAttachment(20);
		formData.right = new FormAttachment(80);
		noteLabel.setBackground(RAScalTop.bgColor);
		noteLabel.setText("Select whether the Owner or Agent is making the request.");
		noteLabel.setLayoutData(formData);
		
		// AB046 offers no None choice and neither radio starts selected, so Fill Form requires
		// Owner or Agent.
		ab046OwnerButton = new Button(ab046, SWT.RADIO);
		formData = new FormData();
		formData.top = new FormAttachment(noteLabel, (int) (30*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(40);
		formData.right = new FormAttachment(100);
		ab046OwnerButton.setText("Owner");
		ab046OwnerButton.setBackground(RAScalTop.bgColor);
		ab046OwnerButton.setLayoutData(formData);
		
		ab046AgentButton = new Button(ab046, SWT.RADIO);
		formData = new FormData();
		formData.top = new FormAttachment(ab046OwnerButton, (int) (20*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(ab046OwnerButton, 0, SWT.LEFT);
		formData.right = new FormAttachment(100);
		ab046AgentButton.setText("Agent");
		ab046AgentButton.setBackground(RAScalTop.bgColor);
		ab046AgentButton.setLayoutData(formData);
		
		//*************** AB247 Form ******************
		ab247 = new Composite(parent, SWT.NONE);
		layout = new FormLayout();
		ab247.setLayout(layout);
		ab247.setVisible(true);
		formData = new FormData();
		formData.top = new FormAttachment(formLabel, (int) (10*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(80);
		ab247.setBackground(RAScalTop.bgColor);
		ab247.setVisible(false);
		ab247.setLayoutData(formData);
		
		noteLabel = new Label(ab247, SWT.CENTER);
		formData = new FormData();
		formData.top = new FormAttachment(30,0);
		formData.left = new FormAttachment(20);
		formData.right = new FormAttachment(80);
		noteLabel.setBackground(RAScalTop.bgColor);
		noteLabel.setText("No other information is needed for this form.");
		noteLabel.setLayoutData(formData);
		
		ab247InstructionButton = new Button(ab247, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(noteLabel, (int) (30*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(40);
		formData.right = new FormAttachment(100);
		ab247InstructionButton.setText("Include Instructions");
		ab247InstructionButton.setBackground(RAScalTop.bgColor);
		ab247InstructionButton.setSelection(true);
		ab247InstructionButton.setLayoutData(formData);
		
		// A programmatic select does not fire an SWT selection event, so the AB044 composite is
		// made visible by hand to match the starting item.
		formCombo.select(4);
		ab044.setVisible(true);
		
		// Relabels the Owner and Agent radios from the current project data; this needs all six of
		// them, created above.
		updateButtons();
	}
	
	/**
	 * Chooses FUNCTION.OWNER, AGENT or NONE from the radios, checked in that order, and passes
	 * both checkbox flags to fillForm. It never changes the dialog status.
	 */
	private void fillAB029(){
		FormEAB229 eab229 = new FormEAB229(project);
		// The wait cursor goes on the dialog's shell and is reset to the arrow after fillForm and
		// the optional transaction.
		dialog.getShell().setCursor(RAScalTop.CURSOR_WAIT);
		if (ab029OwnerButton.getSelection()){
			eab229.fillForm(FormEAB229.FUNCTION.OWNER, ab029IncludeRASButton.getSelection(), ab029InstructionsButton.getSelection());
		} else if (ab029AgentButton.getSelection()) {
			eab229.fillForm(FormEAB229.FUNCTION.AGENT, ab029IncludeRASButton.getSelection(), ab029InstructionsButton.getSelection());
		} else {
			eab229.fillForm(FormEAB229.FUNCTION.NONE, ab029IncludeRASButton.getSelection(), ab029InstructionsButton.getSelection());
		}
		// Logs the generation as a project Transaction only when Configuration.autoAlert is set.
		if (Configuration.autoAlert) {
			Transaction transaction = new Transaction(project);
			transaction.setComment("Inspection Response Form generated");
			project.addTransaction(transaction);
		}
		dialog.getShell().setCursor(RAScalTop.CURSOR_ARROW);
	}
	
	/**
	 * Turns the requester radios into a FormEAB241.FUNCTION and passes it, with both checkbox
	 * flags, to the constructor rather than to fillForm. After filling, it sets the status when
	 * autoStatus is on and logs a transaction when autoAlert is on.
	 */
	private void fillAB041(){
		dialog.getShell().setCursor(RAScalTop.CURSOR_WAIT);
		FormEAB241.FUNCTION function;
		if (ab041OwnerButton.getSelection()){
			function = FormEAB241.FUNCTION.OWNER;
		} else if (ab041AgentButton.getSelection()) {
			function = FormEAB241.FUNCTION.AGENT;
		} else {
			function = FormEAB241.FUNCTION.NONE;
		}
		FormEAB241 eab241 = new FormEAB241(project, function, ab041IncludeRASButton.getSelection(), ab041InstructionsButton.getSelection());
		eab241.fillForm();
		if (Configuration.autoStatus) dialog.setStatusCombo("Request for Inspection");
		if (Configuration.autoAlert){
			Transaction transaction = new Transaction(project);
			transaction.setComment("Request for Inspection form generated");
			project.addTransaction(transaction);
		}
		dialog.getShell().setCursor(RAScalTop.CURSOR_ARROW);
	}
	
	/**
	 * Relies on the designer field set by the Fill Form handler just before this call; unlike
	 * fillAB041, it sets the status before fillForm runs.
	 */
	private void fillAB042(){
		dialog.getShell().setCursor(RAScalTop.CURSOR_WAIT);
		FormEAB242 eab242 = new FormEAB242(project, designer);
		if (Configuration.autoStatus) dialog.setStatusCombo("Proof of Submission");
		eab242.fillForm(ab042InstructionsButton.getSelection());
		if (Configuration.autoAlert){
			Transaction transaction = new Transaction(project);
			transaction.setComment("Proof of Submission form generated");
			project.addTransaction(transaction);
		}
		dialog.getShell().setCursor(RAScalTop.CURSOR_ARROW);
	}
	
	/**
	 * Only this fill catches an exception. On IOException it shows a warning naming the output
	 * file, restores the arrow cursor itself because it returns early, and adds no transaction.
	 */
	private void fillAB043(){
		dialog.getShell().setCursor(RAScalTop.CURSOR_WAIT);
		FormEAB243 eab243 = new FormEAB243(project);
		try {
			eab243.fillForm(ab043InstructionsButton.getSelection(), 
							ab043FillOwnerButton.getSelection(), ab043FillAgentButton.getSelection());
		} catch (IOException e) {
        	MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING|SWT.OK|SWT.APPLICATION_MODAL);
        	mb.setMessage("Could not produce " + eab243.getOutFile() + "\nIO Exception.");
        	mb.setText("Information");
        	mb.open();
        	dialog.getShell().setCursor(RAScalTop.CURSOR_ARROW);
        	return;
		}
		if (Configuration.autoAlert){
			Transaction transaction = new Transaction(project);
			transaction.setComment("Agent Designation form generated");
			project.addTransaction(transaction);
		}
		dialog.getShell().setCursor(RAScalTop.CURSOR_ARROW);
	}
	
	/**
	 * Passes the Attach Signature state to the form constructor and the instructions state to
	 * fillForm; the status becomes Proof of Inspection first when autoStatus is on.
	 */
	private void fillAB044(){
		dialog.getShell().setCursor(RAScalTop.CURSOR_WAIT);
		if (Configuration.autoStatus) dialog.setStatusCombo("Proof of Inspection");
		FormEAB244 eab244 = new FormEAB244(project, ab044SignatureButton.getSelection());
		eab244.fillForm(ab044InstructionsButton.getSelection());
		if (Configuration.autoAlert){
			Transaction transaction = new Transaction(project);
			transaction.setComment("Proof of Inspection form generated");
			project.addTransaction(transaction);
		}
		dialog.getShell().setCursor(RAScalTop.CURSOR_ARROW);
	}
	
	/**
	 * owner is true when the Owner radio was chosen and false for Agent, as decided in the Fill
	 * Form handler.
	 */
	private void fillAB046(boolean owner){
		dialog.getShell().setCursor(RAScalTop.CURSOR_WAIT);
		FormEAB246 eab246 = new FormEAB246(project, owner);
		if (Configuration.autoStatus) dialog.setStatusCombo("Substantial Compliance");
		eab246.fillForm();
		if (Configuration.autoAlert){
			Transaction transaction = new Transaction(project);
			transaction.setComment("Notice of Substantial Compliance Request form generated");
			project.addTransaction(transaction);
		}
		dialog.getShell().setCursor(RAScalTop.CURSOR_ARROW);
	}
	
	/**
	 * Unlike the other fills, this one changes neither the dialog status nor the project's
	 * transaction log.
	 */
	private void fillAB247(boolean instructions){
		dialog.getShell().setCursor(RAScalTop.CURSOR_WAIT);
		FormEAB247 eab247 = new FormEAB247(project);
		eab247.fillForm(instructions);
		dialog.getShell().setCursor(RAScalTop.CURSOR_ARROW);
	}
	
	/**
	 * Sets enabled and selected together, so enabling also checks Attach Signature; the null check
	 * allows a call before the button exists. A programmatic selection fires no selection event,
	 * so the listener does not update the date checkbox here.
	 */
	public void updateSignatureButtons(boolean value){
		if (ab044SignatureButton != null){
			ab044SignatureButton.setEnabled(value);
			ab044SignatureButton.setSelection(value);
		}
	}
	
	/**
	 * An owner or agent name equal to exactly one space disables that role's three radios and
	 * shows the bare role word; any other name, even an empty string, enables them with labels
	 * such as "Owner: " followed by the name.
	 */
	public void updateButtons(){
		String name = project.getOwner().getNameOrCompany();
		String s = "Owner";
		if (!name.equals(" ")) {
			ab029OwnerButton.setText(s + ": " + name);
			ab041OwnerButton.setText(s + ": " + name);
			ab046OwnerButton.setText(s + ": " + name);
			ab029OwnerButton.setEnabled(true);
			ab041OwnerButton.setEnabled(true);
			ab046OwnerButton.setEnabled(true);
		} else {	
			ab029OwnerButton.setText(s);
			ab041OwnerButton.setText(s);
			ab046OwnerButton.setText(s);
			ab029OwnerButton.setEnabled(false);
			ab041OwnerButton.setEnabled(false);
			ab046OwnerButton.setEnabled(false);
		}

		name = project.getAgent().getName();
		s = "Agent";
		if (!name.equals(" ")) {
			ab029AgentButton.setText(s + ": " + name);
			ab041AgentButton.setText(s + ": " + name);
			ab046AgentButton.setText(s + ": " + name);
			ab029AgentButton.setEnabled(true);
			ab041AgentButton.setEnabled(true);
			ab046AgentButton.setEnabled(true);
		} else {
			ab029AgentButton.setText(s);
			ab041AgentButton.setText(s);
			ab046AgentButton.setText(s);
			ab029AgentButton.setEnabled(false);
			ab041AgentButton.setEnabled(false);
			ab046AgentButton.setEnabled(false);
		}
	}

	/**
	 * Sets selection and enabled together: true checks and enables Fill Agent Section, false
	 * clears and disables it, like the hasAgent test at construction.
	 */
	public void setAb043FillAgentButton(boolean fill){
		ab043FillAgentButton.setSelection(fill);
		ab043FillAgentButton.setEnabled(fill);
	}
}
