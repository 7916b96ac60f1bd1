/*
 * Builds and runs the editing window for one Project and writes the edits back to that same
 * Project object and to the project folder. The constructor sets the dialog state, builds every
 * widget through createContents and the per-tab builders, and opens the shell. setData fills the
 * widgets from a Project, saveData copies them back and can update the brief project list, and
 * saveProject adds project-number checks, file-lock handling, the XML write, clone photo copying
 * and an alert refresh around saveData. The close listener uses okToClose, projectSaved, the lock
 * and the open-report map to decide whether closing is refused, prompted, rolled back from the
 * .bak file or simply finished. The Forms and Letters tab contents are built only on first
 * selection, and tabs from index 3 onward stay blocked until the project has been saved.
 */
package dialogs;

import baseClasses.BriefProject;
import baseClasses.Person;
import baseClasses.Project;
import baseClasses.RAScalTime;

import database.AlertList;
import database.BriefProjectList;
import database.ContactList;
import database.FileLocker;
import database.LetterList;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import panels.AlertPanel;
import panels.EnvelopePanel;
import panels.FormsPanel;
import panels.LettersPanel;
import panels.ProjectPanel;
import panels.ReportPanel;
import panels.TransactionPanel;

import topLevel.Configuration;
import topLevel.ProjectMonitor;
import topLevel.RAScalTop;
import topLevel.Security;

import utilities.FileUtils;
import utilities.Help;
import utilities.TestFileCharacters;

/**
 * One instance edits one Project for the life of its shell; the panels it creates receive this
 * dialog and the same Project object, so their edits and the dialog's edits meet in that shared
 * object.
 */
public class ProjectDialog {
    private Shell 				shell;
    /**
     * Public because the close listener and saveData are not its only users; it is registered as a
     * project listener by its own panel, and each close path removes it from the project before
     * RAScalTop.closeProject is called.
     */
    public TransactionPanel transactionPanel;
    /**
     * The Project being edited in place; saveData writes widget values straight into it, so its
     * in-memory state changes before any disk write succeeds or is declined.
     */
    private Project				project;

    private Label              	projectNumLabel;
    private Label              	cadAccountLabel;
    private Label              	trackingNumLabel;
    private Label              	projectNameLabel;
    private Label              	statusLabel;
    private Label              	facilityLabel;
    private Label				facilityAddressLabel;
    private Label				facilityAddress2Label;
    private Label              	facilityCityLabel;
    private Label				countyLabel;
    private Label              	stateLabel;
    private Label              	zipLabel;
    private Label              	ownerLabel;
    private Label              	projectContactLabel;
    private Label              	agentLabel;
    private Label              	tenantLabel;
    private Label              	designerLabel;
    private Label              	rasLabel;
    private Label              	workTypeLabel;
    private Label              	startDateLabel;
    private Label              	endDateLabel;
    private Label				projectCostLabel;
    private Label				gpsCoordLabel;
    private Label               descriptionLabel;
    private Label               rasFeeLabel;

    private Text				rasFeeText;
    private Text				projectNumText;
    private Text				cadAccountText;
    private Text				projectNameText;
    private Text				trackingNumText;
    private Text				facilityNameText;
    private Text 				facilityAddressText;
    private Text				facilityAddress2Text;
    private Text				cityText;
    private Text				countyText;
    private Text				stateText;
    private Text				zipText;
    private Text				ownerText;
    private Text				agentText;
    private Text				tenantText;
    private Text				designerText;
    private Text				rasText;
    private Text				projectCostText;
    private Text				gpsCoordText;
    private Text 				startDateText;
    private Text 				endDateText;
    private Text 				description;

    /**
     * Start and end dates are held as RAScalTime objects rather than read from the text fields;
     * the read-only date texts only display them, and saveData stores these objects back into the
     * project.
     */
    private RAScalTime			startDate;
    private RAScalTime			endDate;

    private Button				saveButton;
    private Button				saveAndCloseButton;
    private Button				cancelButton;
    private Button				hideButton;
    private Button				mapButton;
    private Button              publicFunds;
    private Button              privateFunds;
    private Button				viewButton;
    private Button				pdfButton;
    private Button				helpButton;

    private Button				ownerButton;
    private Button				ownerContactButton;
    private Button				agentButton;
    private Button				agentContactButton;
    private Button				tenantButton;
    private Button				tenantContactButton;
    private Button				designerButton;
    private Button				designerContactButton;
    private Button				rasButton;

    /**
     * workTypeCombo is read-only, so only its five fixed entries can be chosen, while statusCombo
     * is editable and accepts free text as well as its listed statuses.
     */
    private Combo 				workTypeCombo;
    private Combo 				statusCombo;

    /**
     * The three tab items are kept as fields because the Forms and Letters items are created empty
     * and get their content later from the no-argument builders, which need these references.
     */
    private CTabFolder 			tabFolder;
    private CTabItem            formsTab;
    private CTabItem            lettersTab;
    private CTabItem            envelopeTab;

    /**
     * All three panels stay null until their tab content is built, so every use outside the
     * builders checks for null; formsPanel and lettersPanel appear together on the first visit to
     * tab 5 or 6.
     */
    private FormsPanel			formsPanel;
    private LettersPanel		lettersPanel;
    private EnvelopePanel		envelopePanel;
    /**
     * Shared letter list; the letters panel is removed from it as a listener when the dialog
     * closes.
     */
    private LetterList			letterList;

    /**
     * NEW until the Save button first succeeds, then EDIT; saveData and saveProject branch on it
     * to decide between creating a project folder and brief entry or replacing an existing one,
     * and whether lock checks run.
     */
    private Function			function;
    /**
     * Index of the last tab the selection listener accepted, used to snap the folder back when a
     * blocked tab is clicked.
     */
    private int					tabIndex;
    private Point 				location;

    /**
     * Set true only after Save & Close succeeds or a clone is deleted; the close listener then
     * skips the unsaved-changes prompt and deletes the backup file instead of restoring it.
     */
    private boolean 			okToClose;
    private boolean             projectSaved;      //true if project has been saved
    private boolean 			readOnly;
    /**
     * Guards the lazy build in the tab selection listener so the Forms and Letters panels are
     * built once, on the first visit to either tab.
     */
    private boolean				formsAndLettersTabsInitialized;
    /**
     * Starts true so the first visit to Forms or Letters sets the signature buttons; reset to
     * false after each update and set true again whenever the RAS picker is opened.
     */
    private boolean				signatureChanged;
    /**
     * May be null on entry and is created on the first successful Save when file locks are on;
     * every use outside that path checks for null or runs behind such a check.
     */
    private FileLocker			locker;
    
    private ReportPanel			reportPanel;
    /**
     * Report dialogs currently open for this project, keyed by report id; while any entry remains
     * the shell refuses to close.
     */
    private Hashtable<Long, ReportDialog> openReports;
    
    /**
     * Unscaled pixel gaps used only by createContents and the description tab; the facility,
     * description and contacts builders declare their own scaled vSpace locals that hide this
     * field.
     */
    private int vSpace = 5;
    private int hSpace = 10;
    /**
     * Clone options: saveProject reads copyPhotos to copy the parent project's photos, while
     * copyTransactions is only stored here and returned by its getter.
     */
    private boolean				copyPhotos;
    private boolean				copyTransactions;

    public enum Function {NEW, EDIT};

    /**
     * Widgets are built in createContents before the shell is placed and opened, so setData can
     * only be called after construction returns; projectSaved starts true for EDIT because an
     * existing project already has its files on disk.
     */
    public ProjectDialog(final Project p, FileLocker locker, final Function function, final boolean readOnly) {
        project = p;
        this.locker = locker;
        this.function = function;
        this.readOnly = readOnly;
        letterList = LetterList.getLetterList();
        okToClose = false;
        formsAndLettersTabsInitialized = false;
        signatureChanged = true;

        if(this.function == Function.NEW) {
            projectSaved = false;
        } else {
            projectSaved = true;
        }
        copyPhotos = false;
        copyTransactions = false;
        startDate = new RAScalTime();
        endDate = new RAScalTime();

        // DIALOG_TRIM gives a title bar, close box and border; the shell is a child of the top
        // shell so it stays with the main window.
        shell = new Shell(RAScalTop.topShell, SWT.DIALOG_TRIM);
        // Every close, from the close box or from shell.close() in the buttons, passes through
        // here; three outcomes are possible: refuse, prompt the user, or finish closing with
        // cleanup.
        shell.addListener(SWT.Close, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Report dialogs are tracked through openReport and closeReport; any entry left in
                // the map vetoes the close before the saved or unsaved state is looked at.
                if(areReportsOpen()) {                          //cannot close the Project Dialog if reports are open
                    MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
                    mb.setMessage("You still have open report windows");
                    mb.setText("Information");
                    mb.open();
                    event.doit = false;
                    return;
                }
                
                if(!okToClose) {
                    // A read-only dialog never wrote anything, so it closes without a prompt and
                    // without touching the lock or the backup file.
                    if(readOnly) {
                        event.doit = true;
                        if(lettersPanel != null) {
                            letterList.removeListener(lettersPanel);
                        }
                        project.removeListener(transactionPanel);
                        RAScalTop.closeProject(project.getUniqueID());
                        return;
                    }
                    MessageBox mb = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.APPLICATION_MODAL);
                    mb.setText("Close Question");
                    mb.setMessage("Project " + project.getProjectNum() + " is not saved.\n" +
                            "Are you sure you want to close it without saving?");
                    // On YES the lock is released, and the last saved file is restored from the
                    // backup only when this dialog held the lock and the project had been saved; a
                    // never-saved NEW project has no backup to restore.
                    if(mb.open() == SWT.YES) {
                        event.doit = true;
                        //restore the last saved version of the project
                        if(Configuration.useFileLocks && locker != null && locker.isLockedByMe()) {
                            releaseLock();
                            if(projectSaved) {
                                restoreBackup();
                            }
                        }
                        if(lettersPanel != null) {
                            letterList.removeListener(lettersPanel);
                        }
                        project.removeListener(transactionPanel);
                        RAScalTop.closeProject(project.getUniqueID());
                    } else {
                        // NO vetoes the close, leaving the window and all edits in place.
                        event.doit = false;
                    }
                } else {
                    // Save & Close or clone deletion set okToClose, so the saved XML is final and
                    // the .bak copy in the project folder is no longer needed; a failed delete is
                    // ignored.
                    String backupFileName = Configuration.projDir + "/" + project.getProjectNum()+
                            "/" + project.getProjectNum() + ".bak";
                    new File(backupFileName).delete();
                    if(lettersPanel != null) {
                        letterList.removeListener(lettersPanel);
                    }
                    project.removeListener(transactionPanel);
                    RAScalTop.closeProject(project.getUniqueID());
                }
            }
        });
        
        openReports = new Hashtable<Long, ReportDialog>();

        // Size scales with the display factor; with dsf 1.5 the shell is 1050 by 915 pixels, as
        // the int cast truncates each product.
        shell.setSize((int)(700 * RAScalTop.dsf), (int)(610 * RAScalTop.dsf));
        // Replaced by a FormLayout in createContents; it only matters for the time before that
        // call.
        shell.setLayout(new FillLayout());
        shell.setImage(RAScalTop.iconImage);
        if(readOnly) {
            shell.setText(project.getProjectName() + " READ ONLY");
        } else {
            shell.setText(project.getProjectName() + " Information");
        }
        createContents();
        location = new Point(0, 0);
        //Calculate the position of the window from the bounds of the top shell
        Rectangle parentBounds = RAScalTop.topShell.getBounds();
        // Offsets the window by a twentieth of the parent's size; a parent at x 100 and 1200 wide
        // puts the dialog at x 160.
        location.x = parentBounds.x + parentBounds.width/20;
        location.y = parentBounds.y + parentBounds.height/20;
        shell.setLocation(location.x, location.y);
        shell.open();
    }

    //for cloning an existing project
    public void setCopyPhotos(boolean val) { copyPhotos = val; }

    /**
     * Stored only; nothing in this class copies transactions based on it, so callers read it back
     * through getCopyTransactions.
     */
    public void setCopyTransactions(boolean val) { copyTransactions = val; }

    public boolean getCopyPhotos() { return copyPhotos; }

    public boolean getCopyTransactions() { return copyTransactions; }

    /**
     * Must be called after construction because saveButton is created in createContents.
     */
    public void setSaveButtonText(String s) {
        saveButton.setText(s);
    }

    public FormsPanel getFormsPanel() { return formsPanel; }

    public boolean isReadOnly() { return readOnly; }

    /**
     * Callers check that locker is non-null before calling this, either directly or through the
     * lock branch of saveProject.
     */
    private void releaseLock() {
        locker.releaseLock();
    }

    public Point getLocation() { return location; }

    public Shell getShell() { return shell; }

    public Text getProjectNumText() { return projectNumText; }

    public Project getProject() { return project; }

    public Text getProjectNameText() { return projectNameText; }

    public LettersPanel getLettersPanel() { return lettersPanel; }

    public EnvelopePanel getEnvelopePanel() { return envelopePanel; }

    /**
     * Fills every widget from p, but whether the number field is locked is decided by the dialog's
     * own project, so calling it with a different Project does not change that rule.
     */
    public void setData(Project p) {
        if(project.isProjectSaved()) {
            projectNumText.setEditable(false);
            projectNumText.setToolTipText("A saved project number cannot be edited");
            projectNumText.setCursor(RAScalTop.CURSOR_ARROW);
        }
        // An empty project number leaves the default text set in createContents in place, since
        // appending an empty string adds nothing.
        if(p.getProjectNum().equals("")) {
            projectNumText.append("");
        } else {
            projectNumText.setText(p.getProjectNum());
        }
        projectNameText.setText(p.getProjectName());
        cadAccountText.setText(p.getCadAccountNumber());
        trackingNumText.setText(p.getTrackingNumber());
        rasFeeText.setText(p.getFee());
        hideButton.setSelection(p.isHidden());
        facilityNameText.setText(p.getFacilityName());
        facilityAddressText.setText(p.getAddressInfo().getAddress());
        facilityAddress2Text.setText(p.getAddressInfo().getAddress2());
        cityText.setText(p.getAddressInfo().getCity());
        countyText.setText(p.getAddressInfo().getCounty());
        stateText.setText(p.getAddressInfo().getState());
        zipText.setText(p.getAddressInfo().getZip());
        // Owner, agent, tenant and designer show the person's name, or the company when the
        // trimmed name is empty; a name of only spaces counts as empty.
        Person person = p.getOwner();
        String n = person.getName();           //fall back to the company when there is no name
        if(n.trim().equals("")) {
            n = person.getCompany();
        }
        ownerText.setText(n);
        person = p.getAgent();
        n = person.getName();
        if(n.trim().equals("")) {
            n = person.getCompany();
        }
        agentText.setText(n);
        person = p.getTenant();
        n = person.getName();
        if(n.trim().equals("")) {
            n = person.getCompany();
        }
        tenantText.setText(n);
        person = p.getDesigner();
        n = person.getName();
        if(n.trim().equals("")) {
            n = person.getCompany();
        }
        designerText.setText(n);
        // The RAS field always shows the name, with no company fallback.
        person = p.getRas();
        rasText.setText(person.getName());

        // Contact index 0 to 3 checks the owner, agent, tenant or designer box; any other value
        // leaves all four unchecked.
        switch(project.getContactIndex()) {
            case 0:
                ownerContactButton.setSelection(true);
                break;
            case 1:
                agentContactButton.setSelection(true);
                break;
            case 2:
                tenantContactButton.setSelection(true);
                break;
            case 3:
                designerContactButton.setSelection(true);
                break;
            default:
                break;
        }
        description.setText(p.getDescription());
        // The dialog's date fields are replaced by the project's own objects, so the calendar
        // dialogs later receive and edit those objects and saveData stores them back.
        startDate = p.getStartDate();
        startDateText.setText(startDate.getDate());
        endDate = p.getEndDate();
        endDateText.setText(endDate.getDate());
        projectCostText.setText(p.getCost());
        // SWT ignores an out-of-range index here, so an unknown work-type index leaves the combo
        // without a selection.
        workTypeCombo.select(p.getWorkTypeIndex());
        statusCombo.setText(p.getStatus());
        gpsCoordText.setText(p.getGpsCoord());
        publicFunds.setSelection(p.isPublicFunds());
        privateFunds.setSelection(p.isPrivateFunds());

    }

    /**
     * Copies every widget into the project, then only when writeBack is true touches the project
     * folder and brief list; it never writes the project XML itself, which saveProject does after
     * a true result.
     */
    public boolean saveData(boolean writeBack) {  //writeBack means save changes to disk
        project.setProjectNum(projectNumText.getText().trim());
        project.setProjectName(projectNameText.getText().trim());
        project.setTrackingNumber(trackingNumText.getText().trim());
        project.setCadAccountNumber(cadAccountText.getText().trim());
        // The fee is stored untrimmed, unlike the other text fields.
        project.setFee(rasFeeText.getText());
        project.setFacilityName(facilityNameText.getText().trim());
        project.getAddressInfo().setAddress(facilityAddressText.getText().trim());
        project.getAddressInfo().setAddress2(facilityAddress2Text.getText().trim());
        project.getAddressInfo().setCity(cityText.getText().trim());
        project.getAddressInfo().setCounty(countyText.getText().trim());
        project.getAddressInfo().setState(stateText.getText().trim());
        project.getAddressInfo().setZip(zipText.getText().trim());
        project.setDescription(description.getText().trim());
        project.setStartDate(startDate);
        project.setEndDate(endDate);
        project.setCost(projectCostText.getText().trim());
        // Returns -1 when no work type is selected, and that value is stored as is.
        project.setWorkTypeIndex(workTypeCombo.getSelectionIndex());
        project.setStatus(statusCombo.getText().trim());
        project.setGpsCoord(gpsCoordText.getText().trim());
        project.setPrivateFunds(privateFunds.getSelection());
        project.setHidden(hideButton.getSelection());
        project.setPublicFunds(publicFunds.getSelection());
        // The table is synced into the panel's data before the array is read, so the project gets
        // the rows currently shown.
        transactionPanel.syncTable();
        project.setTransactions(transactionPanel.getTransactionArray());
        project.setReports(reportPanel.getReportArray());

        if(writeBack) {
            // NEW projects check for an existing XML file of the same number; EDIT projects only
            // replace their brief list entry.
            if(function == Function.NEW) {
                String file = Configuration.projDir + "/" + project.getProjectNum() + "/" +
                        project.getProjectNum() + ".xml";
                File f = new File(file);
                if(f.exists()) {
                    MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.YES | SWT.NO | SWT.APPLICATION_MODAL);
                    mb.setText("Warning");
                    mb.setMessage("Project " + project.getProjectNum() + " already exists." +
                            "\nDo you want to overwrite it?");
                    // Declining the overwrite returns false after the in-memory project was
                    // already updated above, and the caller then skips the XML write.
                    if(mb.open() == SWT.NO) {
                        return false;
                    } else {
                    	BriefProjectList.replaceProject(project.getProjectNum(), new BriefProject(project));
                    }
                } else {
                    //Create the main project directory
                    String dir = Configuration.projDir + "/" + project.getProjectNum();
                    File d = new File(dir);
                    if(!d.exists()) {
                    	// The project monitor is cancelled around folder creation and
                    	// getProjectMonitor is called again on both the failure and success paths,
                    	// so a cancel is never left unpaired.
                    	if(Configuration.projectMonitor) {
                    		ProjectMonitor.cancel();
                    	}
                        if(!d.mkdirs()) {
                            MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
                            mb.setText("Warning");
                            mb.setMessage("Could not create the Project Folder:\n" + d.getAbsolutePath());
                            mb.open();
                            if(Configuration.projectMonitor) {
                                ProjectMonitor.getProjectMonitor();
                            }
                            return false;
                        }
                    	if(Configuration.projectMonitor) {
                    		ProjectMonitor.getProjectMonitor();
                    	}
                    }
                	// Reached whenever no XML existed, including when the folder was already
                	// present, so a NEW project always gets a brief entry added here.
                	BriefProjectList.addProject(new BriefProject(project));
                }
            }else {
            	BriefProjectList.replaceProject(project.getProjectNum(), new BriefProject(project));
            }
        	// The main project table is redrawn from the brief list just changed, then the number
        	// field is locked because a saved project number cannot change.
        	ProjectPanel.drawTable();
            project.setProjectSaved(true);
            projectNumText.setEditable(false);
        }
        return true;
    }

    public void setTitle(String title) {
        shell.setText(title);
    }

    public void selectTab(int index) {
        tabFolder.setSelection(index);
    }

    public Text getOwner() { return ownerText; }

    /**
     * These setters swap the field reference only; the replacement Text gets none of the layout,
     * listeners or read-only style the original had.
     */
    public void setOwner(Text owner) { this.ownerText = owner; }

    public Text getAgent() { return agentText; }

    public void setAgent(Text agent) { this.agentText = agent; }

    public Text getTenant() { return tenantText; }

    public void setTenant(Text tenant) { this.tenantText = tenant; }

    public Text getDesigner() { return designerText; }

    public void setDesigner(Text designer) { this.designerText = designer; }

    public Text getRas() { return rasText; }

    public void setRas(Text ras) { this.rasText = ras; }

    /**
     * Builds the shell content top to bottom: header fields, the tab folder, then the button row;
     * positions are FormLayout percentages and offsets scaled by RAScalTop.dsf.
     */
    private void createContents() {
        FormLayout 	layout;
        //Setup the shell layout and size
        layout = new FormLayout();
        layout.marginHeight = (int) (10 * RAScalTop.dsf);
        layout.marginWidth = (int) (20 * RAScalTop.dsf);
        shell.setLayout(layout);
        shell.setBackground(RAScalTop.bgColor);
        //
        //Create text field for Project Number
        projectNumText = new Text(shell, SWT.BORDER | SWT.LEFT);
        FormData formData = new FormData();
        formData.width = (int) (150 * RAScalTop.dsf);
        formData.top = new FormAttachment(3);
        formData.left = new FormAttachment(18);
        // Default prefix for a new project; saveProject refuses exactly this text as a project
        // number.
        projectNumText.append("TABS");	//default text for a TABS project
        projectNumText.setLayoutData(formData);
        // Each modification runs the character test on the whole field; the pattern is a negated
        // class, so it matches any character other than letters, digits, space and underscore.
        projectNumText.addListener(SWT.Modify, new Listener() {

            @Override
            public void handleEvent(Event event) {
                TestFileCharacters tester = new TestFileCharacters();
                tester.setAllowedCharacters("[^a-zA-Z_ 0-9]");      //Alpha-numeric, space and underscore
                tester.setDocumentTitle("Project Number");
                tester.testChars(projectNumText);
            }

        });
        //
        //Create label for Project Number text field
        projectNumLabel = new Label(shell, SWT.RIGHT);
        formData = new FormData();
        // Labels sit left of their field, right edge 10 scaled pixels from the field's left edge,
        // and top 2 pixels lower to line up the text.
        formData.top = new FormAttachment(projectNumText, 2, SWT.TOP);
        formData.right = new FormAttachment(projectNumText, -(int)(10 * RAScalTop.dsf), SWT.LEFT);
        projectNumLabel.setText("TDLR Project Number");
        projectNumLabel.setBackground(RAScalTop.bgColor);
        projectNumLabel.setLayoutData(formData);

        //Create CAD Account Number text field
        cadAccountText = new Text(shell, SWT.BORDER | SWT.LEFT);
        formData = new FormData();
        formData.width = (int) (150 * RAScalTop.dsf);
        formData.top = new FormAttachment(projectNumText, 0, SWT.TOP);
        // Anchored to 88% of the shell width with a fixed width, so it grows leftward from that
        // edge.
        formData.right = new FormAttachment(88);
        cadAccountText.setToolTipText("Property ID or\nAccount Number from the County Appraisal District");
        cadAccountText.setLayoutData(formData);
        //
        //Create label for CAD Account Number text field
        cadAccountLabel = new Label(shell, SWT.RIGHT);
        formData = new FormData();
        formData.top = new FormAttachment(cadAccountText, 2, SWT.TOP);
        formData.right = new FormAttachment(cadAccountText, -(int)(10 * RAScalTop.dsf), SWT.LEFT);
        cadAccountLabel.setText("CAD Account #");
        cadAccountLabel.setBackground(RAScalTop.bgColor);
        cadAccountLabel.setLayoutData(formData);
        //
        //Create text field for the Tracking Number
        trackingNumText = new Text(shell, SWT.BORDER | SWT.LEFT);
        formData = new FormData();
        formData.top = new FormAttachment(projectNumText, vSpace, SWT.BOTTOM);
        formData.left = new FormAttachment(projectNumText, 0, SWT.LEFT);
        formData.right = new FormAttachment(projectNumText, 0, SWT.RIGHT);
        trackingNumText.setLayoutData(formData);
        //
        //Create label for Tracking Number text field
        trackingNumLabel = new Label(shell, SWT.RIGHT);
        formData = new FormData();
        formData.top = new FormAttachment(trackingNumText, 2, SWT.TOP);
        formData.right = new FormAttachment(trackingNumText, -5, SWT.LEFT);
        trackingNumLabel.setText("Tracking Number");
        trackingNumLabel.setBackground(RAScalTop.bgColor);
        trackingNumLabel.setLayoutData(formData);
        //
        //Hide Button
        hideButton = new Button(shell, SWT.CHECK);
        formData = new FormData();
        formData.top = new FormAttachment(trackingNumText, 2, SWT.TOP);
        // Placed 40 scaled pixels right of the tracking field on the same row.
        formData.left = new FormAttachment(trackingNumText, (int)(40 * RAScalTop.dsf), SWT.RIGHT);
        hideButton.setLayoutData(formData);
        hideButton.setText("Hide");
        hideButton.setToolTipText("Hides this project on the Projects List");
        hideButton.setBackground(RAScalTop.bgColor);
        //
        //Create text field for Project Name
        projectNameText = new Text(shell, SWT.BORDER | SWT.LEFT);
        formData = new FormData();
        formData.width = (int) (250 * RAScalTop.dsf);
        formData.top = new FormAttachment(trackingNumText, vSpace, SWT.BOTTOM);
        formData.left = new FormAttachment(projectNumText, 0, SWT.LEFT);
        projectNameText.setLayoutData(formData);
        //
        //Create label for Project Name text field
        projectNameLabel = new Label(shell, SWT.RIGHT);
        formData = new FormData();
        formData.top = new FormAttachment(projectNameText, 2, SWT.TOP);
        formData.right = new FormAttachment(projectNameText, -5, SWT.LEFT);
        projectNameLabel.setBackground(RAScalTop.bgColor);
        projectNameLabel.setText("Project Name");
        projectNameLabel.setLayoutData(formData);
        //
        //Create combo for Project Status
        statusCombo = new Combo(shell, SWT.BORDER | SWT.LEFT);
        // Editable combo, so a status not in this list can be typed or set from the project and
        // saveData stores the trimmed text.
        statusCombo.setItems(new String[]{"Plan Review Pending",
                "Plan Review Complete",
                "Plan Revision Pending",
                "Revision Complete (violations)",
                "Revision Complete (no violations)",
                "Inspection Pending",
                "Inspection Complete (violations)",
                "Inspection Complete (no violations)",
                "Transfer",
                "Locked Out",
                "Closed"
        });
        statusCombo.setText(project.getStatus());
        formData = new FormData();
        formData.width = (int) (220 * RAScalTop.dsf);
        formData.top = new FormAttachment(projectNameText, 0, SWT.TOP);
        // Right edge pinned to the shell's right margin with a fixed width, level with the project
        // name.
        formData.right = new FormAttachment(100);
        statusCombo.setLayoutData(formData);
        //
        //Create label for Project Status combo
        statusLabel = new Label(shell, SWT.LEFT);
        formData = new FormData();
        // This label sits above the combo rather than beside it, its bottom 2 pixels above the
        // combo's top.
        formData.bottom = new FormAttachment(statusCombo, -2, SWT.TOP);
        formData.left = new FormAttachment(statusCombo, 0, SWT.LEFT);
        statusLabel.setBackground(RAScalTop.bgColor);
        statusLabel.setText("Project Status");
        statusLabel.setLayoutData(formData);
        //
        //Create Tab folder
        tabFolder = new CTabFolder(shell, SWT.NONE);
        tabFolder.setBackground(RAScalTop.bgColor);
        tabFolder.setBorderVisible(true);
        tabFolder.setSimple(false);
        tabFolder.setSelectionBackground(RAScalTop.tabGradient, RAScalTop.tabGradientLevel);
        formData = new FormData();
        // The folder spans the full width from 10 scaled pixels below the project name down to 88%
        // of the height, leaving the lower band for the buttons at 92%.
        formData.top = new FormAttachment(projectNameText, (int)(10 * RAScalTop.dsf), SWT.BOTTOM);
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        formData.bottom = new FormAttachment(88);
        tabFolder.setLayoutData(formData);
        //
        createFacilityTab(tabFolder);
        createDescriptionTab(tabFolder);
        createContactsTab(tabFolder);
        createTransactionTab(tabFolder);
        createReportsTab(tabFolder);
        // Without a valid password or trial the folder has only tabs 0 to 4; Forms and Letters get
        // empty items here, while Envelopes is built complete.
        if(Security.isPasswordOK() || Security.isTrialPeriod()) {    //don't even show the tabs if the program is not licensed
            createFormsTab(tabFolder);
            createLettersTab(tabFolder);
            createEnvelopeTab(tabFolder);
        }
        tabFolder.setSelection(0);                  //set to the facility tab
        tabIndex = 0;
        // Runs after SWT has already switched tabs, so a refused switch is undone by selecting
        // tabIndex again.
        tabFolder.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                int currentTabIndex = tabIndex;
                // Facility, Description and Contacts are always reachable; from Transaction Log
                // onward the project must have been saved once, which the Save button records in
                // projectSaved.
                if(tabFolder.getSelectionIndex() < 3) {			//no restrictions on the first three tabs
                    tabIndex = tabFolder.getSelectionIndex();
                } else {
                    if(!projectSaved) {			//a project must be saved before accessing the remaining tabs
                        tabFolder.setSelection(currentTabIndex);
                        MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
                        mb.setText("Warning!");
                        mb.setMessage("You must Save the project before\naccessing this tab.");
                        mb.open();
                        return;
                    }
                }
                //need this if statement here (before saving data to the project object), because the Forms and Letters tabs 
                //don't exist until they are selected
                Person p = ContactList.getPerson(project.getRas().getUniqueID());
                // Visiting either tab 5 or 6 builds both panels at once, so the signature update
                // that follows can reach both.
                if(tabFolder.getSelectionIndex() == 5 || tabFolder.getSelectionIndex() == 6) {
                    if(!formsAndLettersTabsInitialized) {
                        createFormsTab();			//now need to create the content
                        createLettersTab();
                        formsAndLettersTabsInitialized = true;
                    }
                    if(signatureChanged) {		//change in RAS
                        if(p != null) {
                            formsPanel.updateSignatureButtons(p.hasSignature());
                            lettersPanel.updateSignatureButton(p.hasSignature());
                        } else {
                            formsPanel.updateSignatureButtons(false);
                            lettersPanel.updateSignatureButton(false);
                        }
                        signatureChanged = false;
                    }
                } 
                // Every accepted tab change pushes the current widget values into the project
                // without writing to disk, so the panel being shown reads up-to-date project data.
                saveData(false);
            }

        });
        //
        //Save Button
        saveButton = new Button(shell, SWT.BORDER | SWT.PUSH);
        formData = new FormData();
        formData.top = new FormAttachment(92);
        formData.left = new FormAttachment(30);
        saveButton.setLayoutData(formData);
        saveButton.setText(" Save ");
        if(readOnly) {
            saveButton.setEnabled(false);
        }
        saveButton.setToolTipText("Saves changes but does not\nclose the window");
        saveButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent evt) {
                // saveProject(true) keeps the window open; on success the dialog switches to EDIT
                // so the next Save goes through the existing-project lock checks, and it takes the
                // lock, creating the locker the first time.
                if(saveProject(true)) {
                    projectSaved = true;
                    function = Function.EDIT;

                    if(Configuration.useFileLocks) {
                        if(locker == null) {
                            locker = new FileLocker(project.getProjectNum());
                        }
                        locker.setLock();
                    }
                }
            }

        });
        //
        //Save And Close Button
        saveAndCloseButton = new Button(shell, SWT.BORDER | SWT.PUSH);
        formData = new FormData();
        formData.top = new FormAttachment(saveButton, 0, SWT.TOP);
        formData.left = new FormAttachment(saveButton, (int)(20 * RAScalTop.dsf), SWT.RIGHT);
        saveAndCloseButton.setLayoutData(formData);
        saveAndCloseButton.setText(" Save && Close ");
        if(readOnly) {
            saveAndCloseButton.setEnabled(false);
        }
        saveAndCloseButton.setToolTipText("Saves all changes\nand closes the window");
        saveAndCloseButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent evt) {
                // saveProject(false) releases or resolves the lock as a closing save; okToClose
                // then lets the close listener delete the backup without prompting.
                if(saveProject(false)) {
                    okToClose = true;
                    shell.close();
                }
            }

        });
        //
        //Cancel Button
        cancelButton = new Button(shell, SWT.BORDER | SWT.PUSH);
        formData = new FormData();
        formData.top = new FormAttachment(saveButton, 0, SWT.TOP);
        formData.left = new FormAttachment(saveAndCloseButton, (int)(20 * RAScalTop.dsf), SWT.RIGHT);
        cancelButton.setLayoutData(formData);
        if(readOnly) {
            cancelButton.setText(" Close ");
            cancelButton.setToolTipText("Closes the window\nwithout saving");
        } else {
            cancelButton.setText(" Cancel ");
            cancelButton.setToolTipText("Discards all changes\nand closes the window");
        }
        cancelButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent evt) {
                // A project with no clone parent closes through the close listener's
                // unsaved-changes prompt; a clone is offered deletion instead.
                if(project.getCloneParent().equals("")) {                   //normal close
                    okToClose = false;
                    shell.close();
                    return;
                }
                MessageBox mb = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.APPLICATION_MODAL);
                mb.setText("Close Question");
                mb.setMessage("Project: " + project.getProjectNum() +
                        " is cloned from\n" +
                        "Project: " + project.getCloneParent() + "\n" +
                        "Are you sure you want to delete it?");
                if(mb.open() == SWT.YES) {
                    //delete the cloned project's files
                    if(Configuration.useFileLocks && locker != null && locker.isLockedByMe()) {
                        releaseLock();
                    }
                    letterList.removeListener(lettersPanel);
                    // The project is closed in the top window before its files are removed; the
                    // later shell.close() runs the close listener with okToClose set.
                    RAScalTop.closeProject(project.getUniqueID());
                    File photoDir = new File(Configuration.projDir + "/" + project.getProjectNum() + "/photos");
                    File prjDir = new File(Configuration.projDir + "/" + project.getProjectNum());
                    if(photoDir.exists()) {
                        for(File f : photoDir.listFiles()) {
                            f.delete();
                        }
                    }
                    photoDir.delete();
                    if(prjDir.exists()) {
                        for(File f : prjDir.listFiles()) {		//delete the project files
                            f.delete();
                        }
                        prjDir.delete();
                    }
                    okToClose = true;
                    shell.close();
                }
            }

        });
        //
        //Browse Project Directory Button
        viewButton = new Button(shell, SWT.BORDER | SWT.PUSH);
        formData = new FormData();
        formData.top = new FormAttachment(saveButton, 0, SWT.TOP);
        formData.right = new FormAttachment(tabFolder, -(int)(20 * RAScalTop.dsf), SWT.RIGHT);
        viewButton.setLayoutData(formData);
        viewButton.setText(" Open Project Folder ");
        viewButton.setToolTipText("Opens a window to access Project " + project.getProjectNum() + "'s documents");
        viewButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent evt) {
                // A project with no folder yet cannot be browsed; the check uses the project's
                // saved flag, not this dialog's projectSaved.
                if(!project.isProjectSaved()) {
                    MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
                    mb.setMessage("The project has not been saved yet.");
                    mb.setText("Information");
                    mb.open();
                    return;
                }
                // The path is wrapped in quotes so a project directory containing spaces reaches
                // explorer.exe as one argument; a launch failure is only printed.
                String arg = "\"" + Configuration.projDir + "/" + project.getProjectNum() + "\"";
                ProcessBuilder pb = new ProcessBuilder("explorer.exe", arg);
                try {
                    pb.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        });
        //
        //Create the Combine pdfs Button
        pdfButton = new Button(shell, SWT.BORDER | SWT.PUSH);
        formData = new FormData();
        formData.top = new FormAttachment(viewButton, 0, SWT.TOP);
        formData.left = new FormAttachment(tabFolder, (int)(20 * RAScalTop.dsf), SWT.LEFT);
        pdfButton.setLayoutData(formData);
        pdfButton.setText(" Combine PDFs ");
        pdfButton.setToolTipText("Opens Combine PDFs Dialog");
        // Same license rule as the Forms, Letters and Envelopes tabs.
        if(Security.isPasswordOK() || Security.isTrialPeriod()) {
            pdfButton.setEnabled(true);
        } else {
            pdfButton.setEnabled(false);
        }
        pdfButton.addSelectionListener(new SelectionAdapter(){

            @Override
            public void widgetSelected(SelectionEvent evt) {
                new ConcatenatePDFsDialog(project.getProjectNum());
            }

        });
        //
        //Help button
        helpButton = new Button(shell, SWT.PUSH);
        formData = new FormData();
        formData.width = (int) (32 * RAScalTop.dsf);
        formData.height = (int) (32 * RAScalTop.dsf);
        formData.top = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        helpButton.setLayoutData(formData);
        helpButton.setImage(RAScalTop.helpImage);
        helpButton.setToolTipText("Opens the Help System");
        helpButton.setVisible(true);
        helpButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent evt) {
                // Maps the selected tab index to a help topic; an index outside 0 to 7, including
                // -1 with no selection, leaves the topic empty.
                String link = "";
                switch(tabFolder.getSelectionIndex()){
                    case 0:
                        link = "FacilityTab";
                        break;
                    case 1:
                        link = "DescriptionTab";
                        break;
                    case 2:
                        link = "ProjectContactsTab";
                        break;
                    case 3:
                        link = "TransactionsTab";
                        break;
                    case 4:
                        link = "ReportsTab";
                        break;
                    case 5:
                        link = "FormsTab";
                        break;
                    case 6:
                        link = "LettersTab";
                        break;
                    case 7:
                        link = "EnvelopesTab";
                        break;
                }
                Help.launchHelp(link);
            }

        });
        //
    }

    /**
     * Facility fields stack vertically 25 scaled pixels apart, each label placed above its field;
     * the first field starts at 15% from the top and 18% from the left.
     */
    private void createFacilityTab(CTabFolder tabFolder) {
        int vSpace = (int)(25 * RAScalTop.dsf);
        CTabItem facilityTab = new CTabItem(tabFolder, SWT.NONE);
        facilityTab.setText("Facility");
        facilityTab.setToolTipText("Information about the facility");

        Composite wrapper = new Composite(tabFolder, SWT.NONE);
        FormLayout layout = new FormLayout();
        wrapper.setLayout(layout);
        //Set layout and size
        layout.marginHeight = (int) (10 * RAScalTop.dsf);
        layout.marginWidth = (int) (10 * RAScalTop.dsf);
        wrapper.setLayout(layout);
        wrapper.setBackground(RAScalTop.bgColor);
        //
        //Create text field for Facility Name
        facilityNameText = new Text(wrapper, SWT.BORDER | SWT.LEFT);
        FormData formData = new FormData();
        formData.width = (int) (360 * RAScalTop.dsf);
        formData.top = new FormAttachment(20 - 5);
        formData.left = new FormAttachment(20 - 2);
        facilityNameText.setLayoutData(formData);
        //
        //Create label for Facility text field
        facilityLabel = new Label(wrapper, SWT.RIGHT);
        formData = new FormData();
        formData.bottom = new FormAttachment(facilityNameText, -2, SWT.TOP);
        formData.left = new FormAttachment(facilityNameText, 5, SWT.LEFT);
        facilityLabel.setText("Facility Name");
        facilityLabel.setBackground(RAScalTop.bgColor);
        facilityLabel.setLayoutData(formData);
        //
        //Create text field for Facility Address
        facilityAddressText = new Text(wrapper, SWT.BORDER | SWT.LEFT);
        formData = new FormData();
        formData.top = new FormAttachment(facilityNameText, vSpace, SWT.BOTTOM);
        formData.left = new FormAttachment(facilityNameText, 0, SWT.LEFT);
        formData.right = new FormAttachment(facilityNameText, 0, SWT.RIGHT);
        facilityAddressText.setLayoutData(formData);
        //
        //Create label for Facility Address text field
        facilityAddressLabel = new Label(wrapper, SWT.RIGHT);
        formData = new FormData();
        formData.bottom = new FormAttachment(facilityAddressText, -2, SWT.TOP);
        formData.left = new FormAttachment(facilityAddressText, 5, SWT.LEFT);
        facilityAddressLabel.setText("Address");
        facilityAddressLabel.setBackground(RAScalTop.bgColor);
        facilityAddressLabel.setLayoutData(formData);
        //
        //Create text field for Facility Address 2
        facilityAddress2Text = new Text(wrapper, SWT.BORDER | SWT.LEFT);
        formData = new FormData();
        formData.width = (int) (150 * RAScalTop.dsf);
        formData.top = new FormAttachment(facilityAddressText, vSpace, SWT.BOTTOM);
        formData.left = new FormAttachment(facilityAddressText, 0, SWT.LEFT);
        facilityAddress2Text.setLayoutData(formData);
        //
        //Create label for Facility Address Text 2
        facilityAddress2Label = new Label(wrapper, SWT.RIGHT);
        formData = new FormData();
        formData.bottom = new FormAttachment(facilityAddress2Text, -2, SWT.TOP);
        formData.left = new FormAttachment(facilityAddress2Text, 5, SWT.LEFT);
        facilityAddress2Label.setText("Address 2");
        facilityAddress2Label.setBackground(RAScalTop.bgColor);
        facilityAddress2Label.setLayoutData(formData);
        //
        //Create text field for the Facility City
        cityText = new Text(wrapper, SWT.BORDER | SWT.LEFT);
        formData = new FormData();
        formData.width = (int) (150 * RAScalTop.dsf);
        formData.top = new FormAttachment(facilityAddress2Text, vSpace, SWT.BOTTOM);
        formData.left = new FormAttachment(facilityAddress2Text, 0, SWT.LEFT);
        cityText.setLayoutData(formData);
        //
        //Create label for the Facility City text field
        facilityCityLabel = new Label(wrapper, SWT.RIGHT);
        formData = new FormData();
        formData.bottom = new FormAttachment(cityText, -2, SWT.TOP);
        formData.left = new FormAttachment(cityText, 5, SWT.LEFT);
        facilityCityLabel.setText("City");
        facilityCityLabel.setBackground(RAScalTop.bgColor);
        facilityCityLabel.setLayoutData(formData);
        //
        //Create text field for the Facility County
        countyText = new Text(wrapper, SWT.BORDER | SWT.LEFT);
        formData = new FormData();
        formData.width = (int) (125 * RAScalTop.dsf);
        formData.top = new FormAttachment(cityText, 0, SWT.TOP);
        formData.right = new FormAttachment(facilityAddressText, 0, SWT.RIGHT);
        countyText.setLayoutData(formData);
        //
        //Create label for the Facility County text field
        countyLabel = new Label(wrapper, SWT.RIGHT);
        formData = new FormData();
        formData.bottom = new FormAttachment(countyText, -2, SWT.TOP);
        formData.left = new FormAttachment(countyText, 5, SWT.LEFT);
        countyLabel.setText("County");
        countyLabel.setBackground(RAScalTop.bgColor);
        countyLabel.setLayoutData(formData);
        //
        //Create text field for Facility State
        stateText = new Text(wrapper, SWT.BORDER | SWT.LEFT);
        formData = new FormData();
        formData.width = (int) (130 * RAScalTop.dsf);
        formData.top = new FormAttachment(cityText, vSpace, SWT.BOTTOM);
        formData.left = new FormAttachment(cityText, 0, SWT.LEFT);
        // Default for a new project; setData overwrites it with the stored state.
        stateText.setText("Texas");
        stateText.setLayoutData(formData);
        //
        //Create label for Facility State text field
        stateLabel = new Label(wrapper, SWT.RIGHT);
        formData = new FormData();
        formData.bottom = new FormAttachment(stateText, -2, SWT.TOP);
        formData.left = new FormAttachment(stateText, 5, SWT.LEFT);
        stateLabel.setText("State");
        stateLabel.setBackground(RAScalTop.bgColor);
        stateLabel.setLayoutData(formData);
        //
        //Create text field for Facility ZIP code
        zipText = new Text(wrapper, SWT.BORDER | SWT.LEFT);
        formData = new FormData();
        formData.width = (int) (130 * RAScalTop.dsf);
        formData.top = new FormAttachment(stateText, 0, SWT.TOP);
        formData.left = new FormAttachment(stateText, (int)(50 * RAScalTop.dsf), SWT.RIGHT);
        zipText.setLayoutData(formData);
        //
        //Create label for Facility ZIP code text field
        zipLabel = new Label(wrapper, SWT.RIGHT);
        formData = new FormData();
        formData.bottom = new FormAttachment(zipText, -2, SWT.TOP);
        formData.left = new FormAttachment(zipText, 5, SWT.LEFT);
        zipLabel.setText("ZIP Code");
        zipLabel.setBackground(RAScalTop.bgColor);
        zipLabel.setLayoutData(formData);
        //
        //Map Button
        mapButton = new Button(wrapper, SWT.BORDER);
        mapButton.setText("Get Map");
        formData = new FormData();
        formData.top = new FormAttachment(85);
        formData.left = new FormAttachment(45);
        mapButton.setBackground(RAScalTop.bgColor);
        mapButton.setLayoutData(formData);
        mapButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent evt) {
                // Address, city and state must all be non-blank before a map is opened; otherwise
                // the click does nothing.
                if(facilityAddressText.getText().trim().equals("")) {
                    return;
                }
                if(cityText.getText().trim().equals("")) {
                    return;
                }
                if(stateText.getText().trim().equals("")) {
                    return;
                }
                // Spaces become plus signs in the query; "12 Main St", "Austin" and "Texas" give
                // q=12+Main+St+Austin+Texas.
                String url = "https://maps.google.com/?q=";
                String addr = facilityAddressText.getText().replace(" ", "+").trim();
                String city = cityText.getText().replace(" ", "+").trim();
                String state = stateText.getText().replace(" ", "+").trim();
                url += addr + "+" + city + "+" + state;
                // When the desktop cannot browse, the click silently does nothing; characters a
                // URI cannot hold raise URISyntaxException and show a message.
                if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    try {
                        Desktop.getDesktop().browse(new URI(url));
                    } catch (IOException e) {
                        MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
                        mb.setMessage("Could not open Browser window");
                        mb.setText("Information");
                        mb.open();
                        return;
                    } catch (URISyntaxException e) {
                        MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
                        mb.setMessage("Could not access Browser Map");
                        mb.setText("Information");
                        mb.open();
                        return;
                    }
                }
            }

        });
        facilityTab.setControl(wrapper);
    }

    private void createDescriptionTab(CTabFolder tabFolder) {
        int vSpace = (int)(22 * RAScalTop.dsf);
        CTabItem descriptionTab = new CTabItem(tabFolder, SWT.NONE);
        descriptionTab.setText("Description");
        descriptionTab.setToolTipText("Description of the project");

        Composite wrapper = new Composite(tabFolder, SWT.NONE);
        FormLayout layout = new FormLayout();
        //Set layout and size
        layout.marginHeight = (int) (10 * RAScalTop.dsf);
        layout.marginWidth = (int) (10 * RAScalTop.dsf);
        wrapper.setLayout(layout);
        wrapper.setBackground(RAScalTop.bgColor);
        //
        //Create combo for Work Type
        workTypeCombo = new Combo(wrapper, SWT.READ_ONLY);
        workTypeCombo.setItems(new String[] {"New Construction",
                "Addition",
                "Renovation/Alteration",
                "Historic Preservation",
                "Public Right of Way"
        });
        FormData formData = new FormData();
        formData.width = (int) (150 * RAScalTop.dsf);
        formData.top = new FormAttachment(7);
        formData.left = new FormAttachment(20 - 2);
        workTypeCombo.setLayoutData(formData);
        //
        //Create label for Work Type text field
        workTypeLabel = new Label(wrapper, SWT.RIGHT);
        formData = new FormData();
        formData.bottom = new FormAttachment(workTypeCombo, -2, SWT.TOP);
        formData.left = new FormAttachment(workTypeCombo, 5, SWT.LEFT);
        workTypeLabel.setText("Type of Work");
        workTypeLabel.setBackground(RAScalTop.bgColor);
        workTypeLabel.setLayoutData(formData);
        //
        //Create text field for the Project Start Date
        startDateText = new Text(wrapper, SWT.BORDER | SWT.READ_ONLY);
        formData = new FormData();
        formData.width = (int) (150 * RAScalTop.dsf);
        formData.top = new FormAttachment(workTypeCombo, vSpace, SWT.BOTTOM);
        formData.left = new FormAttachment(workTypeCombo, 0, SWT.LEFT);
        startDateText.setCursor(RAScalTop.CURSOR_ARROW);
        startDateText.setToolTipText("Double-click to select Start Date");
        startDateText.setLayoutData(formData);
        startDateText.addListener(SWT.MouseDoubleClick, new Listener() {

            @Override
            public void handleEvent(Event event) {
                Point location = startDateText.getLocation();
                // The calendar dialog receives the date object and the text field so it can update
                // both.
                new CalendarDialog(shell, location, "Start Date Selection", startDate, startDateText);
                // Clears any text highlight left in the field after the calendar dialog.
                startDateText.setSelection(0, 0);
            }

        });
        //
        //Create label for the Project Start Date text field
        startDateLabel = new Label(wrapper, SWT.RIGHT);
        formData = new FormData();
        formData.bottom = new FormAttachment(startDateText, -2, SWT.TOP);
        formData.left = new FormAttachment(startDateText, 5, SWT.LEFT);
        startDateLabel.setText("Start Date");
        startDateLabel.setBackground(RAScalTop.bgColor);
        startDateLabel.setLayoutData(formData);
        //
        //Create text field for the Est. Project Completion Date
        endDateText = new Text(wrapper, SWT.BORDER | SWT.READ_ONLY);
        formData = new FormData();
        formData.top = new FormAttachment(startDateText, vSpace, SWT.BOTTOM);
        formData.left = new FormAttachment(startDateText, 0, SWT.LEFT);
        formData.right = new FormAttachment(startDateText, 0, SWT.RIGHT);
        endDateText.setCursor(RAScalTop.CURSOR_ARROW);
        endDateText.setToolTipText("Double-click to select End Date");
        endDateText.setLayoutData(formData);
        endDateText.addListener(SWT.MouseDoubleClick, new Listener() {

            @Override
            public void handleEvent(Event event) {
                Point location = startDateText.getLocation();
                new CalendarDialog(shell, location, "End Date Selection", endDate, endDateText);
                endDateText.setSelection(0, 0);
            }

        });
        //
        //Create label for the Est. Project Completion Date text field
        endDateLabel = new Label(wrapper, SWT.RIGHT);
        formData = new FormData();
        formData.bottom = new FormAttachment(endDateText, -2, SWT.TOP);
        formData.left = new FormAttachment(endDateText, 5, SWT.LEFT);
        endDateLabel.setText("Est. Completion Date");
        endDateLabel.setBackground(RAScalTop.bgColor);
        endDateLabel.setLayoutData(formData);
        //
        //Create text field for the Est. Project Cost
        projectCostText = new Text(wrapper, SWT.BORDER | SWT.LEFT);
        formData = new FormData();
        formData.width = (int) (150 * RAScalTop.dsf);
        formData.top = new FormAttachment(endDateText, vSpace, SWT.BOTTOM);
        formData.left = new FormAttachment(endDateText, 0, SWT.LEFT);
        // The cost and fee fields start with a dollar sign; setData replaces it with the stored
        // text.
        projectCostText.setText("$");
        projectCostText.setLayoutData(formData);
        //
        //Create label for the Est. Project Cost text field
        projectCostLabel = new Label(wrapper, SWT.RIGHT);
        formData = new FormData();
        formData.bottom = new FormAttachment(projectCostText, -2, SWT.TOP);
        formData.left = new FormAttachment(projectCostText, 5, SWT.LEFT);
        projectCostLabel.setText("Est. Project Cost");
        projectCostLabel.setBackground(RAScalTop.bgColor);
        projectCostLabel.setLayoutData(formData);
        //
        //Create text field for the GPS Coordinates
        gpsCoordText = new Text(wrapper, SWT.BORDER | SWT.LEFT);
        formData = new FormData();
        formData.width = (int) (240 * RAScalTop.dsf);
        formData.top = new FormAttachment(workTypeCombo, 0, SWT.TOP);
        formData.left = new FormAttachment(55);
        // The expected coordinate format is given only in the tooltip; saveData stores the trimmed
        // text without checking it.
        gpsCoordText.setToolTipText("Enter GPS Coordinates\ndecimal format: xx.xxxxxx, yy.yyyyy");
        gpsCoordText.setLayoutData(formData);
        //
        //Create label for the GPS Coordinates text field
        gpsCoordLabel = new Label(wrapper, SWT.RIGHT);
        formData = new FormData();
        formData.bottom = new FormAttachment(gpsCoordText, -2, SWT.TOP);
        formData.left = new FormAttachment(gpsCoordText, (int)(75 * RAScalTop.dsf), SWT.LEFT);
        gpsCoordLabel.setText("GPS Coordinates");
        gpsCoordLabel.setBackground(RAScalTop.bgColor);
        gpsCoordLabel.setLayoutData(formData);
        //
        //Create public funds checkbox
        publicFunds = new Button(wrapper, SWT.CHECK);
        publicFunds.setText("Public Funds?");
        formData = new FormData();
        formData.top = new FormAttachment(gpsCoordText, vSpace, SWT.BOTTOM);
        formData.left = new FormAttachment(gpsCoordText, hSpace, SWT.LEFT);
        publicFunds.setBackground(RAScalTop.bgColor);
        publicFunds.setLayoutData(formData);
        //
        //Create private funds checkbox
        privateFunds = new Button(wrapper, SWT.CHECK);
        privateFunds.setText("Tenant Funded?");
        formData = new FormData();
        formData.top = new FormAttachment(publicFunds, vSpace, SWT.BOTTOM);
        formData.left = new FormAttachment(publicFunds, 0, SWT.LEFT);
        privateFunds.setBackground(RAScalTop.bgColor);
        privateFunds.setLayoutData(formData);
        //
        //Create RAS Fee text field
        rasFeeText = new Text(wrapper, SWT.BORDER | SWT.LEFT);
        formData = new FormData();
        formData.width = (int) (100 * RAScalTop.dsf);
        formData.top = new FormAttachment(projectCostText, 0, SWT.TOP);
        formData.left = new FormAttachment(privateFunds, 0, SWT.LEFT);
        rasFeeText.setText("$");
        rasFeeText.setLayoutData(formData);
        //
        //Create label for RAS Fee text field
        rasFeeLabel = new Label(wrapper, SWT.RIGHT);
        formData = new FormData();
        formData.bottom = new FormAttachment(rasFeeText, -2, SWT.TOP);
        formData.left = new FormAttachment(rasFeeText, 5, SWT.LEFT);
        rasFeeLabel.setText("RAS Fee");
        rasFeeLabel.setBackground(RAScalTop.bgColor);
        rasFeeLabel.setLayoutData(formData);
        //
        //    This wrapper will serve two purposes.
        //    1. The actual multi-line text is not in the
        //       same wrapper anymore and therefore not
        //       restricted to the tab datasheet constraints.
        //    2. Now the text in the multi-line text widget
        //       will not be cut off at the bottom of the
        //       tab datasheet when the dialog window
        //       is resized.
        Composite tWrap = new Composite(wrapper, SWT.BORDER);
        tWrap.setLayout(new FillLayout());
        description = new Text(tWrap, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        formData = new FormData();
        formData.top = new FormAttachment(60);
        formData.bottom = new FormAttachment(95);
        formData.left = new FormAttachment(15);
        formData.right = new FormAttachment(85);
        tWrap.setBackground(RAScalTop.bgColor);
        tWrap.setLayoutData(formData);
        description.setToolTipText("Enter the project description.\nYou may copy from other documents.");
        //
        //Create label for the Project Description text field
        descriptionLabel = new Label(wrapper, SWT.RIGHT);
        formData = new FormData();
        formData.bottom = new FormAttachment(tWrap, -2, SWT.TOP);
        formData.left = new FormAttachment(tWrap, 5, SWT.LEFT);
        descriptionLabel.setText("Project Description");
        descriptionLabel.setBackground(RAScalTop.bgColor);
        descriptionLabel.setLayoutData(formData);
        descriptionTab.setControl(wrapper);
        //
    }

    /**
     * Contact names are read-only; they change only through the picker buttons, the contact
     * dialogs opened by double-click, or DEL, which clears both the project entry and the text.
     */
    private void createContactsTab(CTabFolder tabFolder) {
        int vSpace = (int)(28 * RAScalTop.dsf);
        int textHeight = (int) (20 * RAScalTop.dsf);
        int buttonWidth = textHeight;
        ModifyListener listener = new ModifyListener() {
            @Override
            //Every time a contact changes, the letters, envelope and forms
            //panels update their buttons
            public void modifyText(ModifyEvent arg0) {
                // Shared by the owner, agent, tenant and designer fields; the RAS field is not
                // wired to it, and RAS changes reach the panels through signatureChanged and its
                // DEL handler instead.
                if(lettersPanel != null) {
                    lettersPanel.updateButtons();
                }
                if(envelopePanel != null) {
                    envelopePanel.updateButtons();
                }
                if(formsPanel != null) {
                    formsPanel.updateButtons();
                }
            }
        };

        CTabItem contactTab = new CTabItem(tabFolder, SWT.NONE);
        contactTab.setText("Contacts");
        contactTab.setToolTipText("People and Organizations\nassociated with the project");

        Composite wrapper = new Composite(tabFolder, SWT.NONE);
        FormLayout layout = new FormLayout();
        wrapper.setLayout(layout);
        //Set layout and size
        layout.marginHeight = (int) (50 * RAScalTop.dsf);
        layout.marginWidth = (int) (50 * RAScalTop.dsf);
        wrapper.setLayout(layout);
        wrapper.setBackground(RAScalTop.bgColor);
        //
        //Create text field for the owner name
        ownerText = new Text(wrapper, SWT.BORDER | SWT.READ_ONLY | SWT.LEFT);
        ownerText.setToolTipText("Double-click to view Owner information\nDEL key to delete Owner");
        FormData formData = new FormData();
        formData.width = (int) (250 * RAScalTop.dsf);
        formData.height = textHeight;
        formData.top = new FormAttachment(7);
        formData.left = new FormAttachment(33);
        ownerText.setCursor(RAScalTop.CURSOR_ARROW);
        ownerText.setLayoutData(formData);
        ownerText.addListener(SWT.MouseDoubleClick, new Listener() {

            @Override
            public void handleEvent(Event event) {
                // An empty field means nothing to show, so double-click does nothing.
                if(ownerText.getText().equals("")) {
                    return;
                }
                Person p = project.getOwner();

                // A person with neither name nor company counts as absent even if the field holds
                // text.
                if(p.getName().equals("") && p.getCompany().equals("")) {
                    MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
                    mb.setMessage("There is no Owner entered.");
                    mb.setText("Information");
                    mb.open();
                    return;
                }
                String title = "Information for " + p.getName();
                ContactDialog dialog = new ContactDialog(shell, p, ownerText, ContactDialog.Function.EDIT, ContactDialog.Caller.TEXTBOX);
                dialog.setData(p);
                dialog.setTitle(title);
            }

        });
        ownerText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                // DEL clears the owner from the project and the field, and unchecks the owner as
                // project contact.
                if(evt.keyCode == SWT.DEL) {
                    project.clearOwner();
                    ownerText.setText("");
                    ownerContactButton.setSelection(false);
                }
            }
        });
        ownerText.addModifyListener(listener);
        //
        //Create label for the owner name text field
        ownerLabel = new Label(wrapper, SWT.LEFT);
        formData = new FormData();
        formData.bottom = new FormAttachment(ownerText, -2, SWT.TOP);
        formData.left = new FormAttachment(ownerText, 5, SWT.LEFT);
        ownerLabel.setText("Owner Name");
        ownerLabel.setBackground(RAScalTop.bgColor);
        ownerLabel.setLayoutData(formData);
        //
        //Owner arrow button pressed
        ownerButton = new Button(wrapper, SWT.BORDER);
        formData = new FormData();
        formData.width = buttonWidth;
        formData.top = new FormAttachment(ownerText, 0, SWT.TOP);
        formData.left = new FormAttachment(ownerText, 0, SWT.RIGHT);
        formData.bottom = new FormAttachment(ownerText, 0, SWT.BOTTOM);
        ownerButton.setToolTipText("Select a new Owner");
        ownerButton.setBackground(RAScalTop.bgColor);
        ownerButton.setImage(RAScalTop.bigDnArrowImage);
        ownerButton.setLayoutData(formData);
        ownerButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The role string tells the picker which project contact to set; the picker also
                // receives this dialog.
                PeoplePickerDialog dialog = new PeoplePickerDialog(shell, ProjectDialog.this, project, "OWNER");
                dialog.setTitle("Select the Owner");
            }

        });
        //
        //Create Project Contact checkbox for Owner
        ownerContactButton = new Button(wrapper, SWT.CHECK);
        formData = new FormData();
        formData.top = new FormAttachment(ownerText, (int) (5 * RAScalTop.dsf), SWT.TOP);
        formData.right = new FormAttachment(ownerText,-(int)(40 * RAScalTop.dsf), SWT.LEFT);
        ownerContactButton.setToolTipText("Select Owner to be Project Contact");
        ownerContactButton.setBackground(RAScalTop.bgColor);
        ownerContactButton.setLayoutData(formData);
        ownerContactButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The four contact checkboxes act like radio buttons: an empty name refuses the
                // check, otherwise the project contact index is set and the other three are
                // unchecked.
                if(ownerText.getText().equals("")) {
                    ownerContactButton.setSelection(false);
                    return;
                }

                project.setContactIndex(0);
                agentContactButton.setSelection(false);
                tenantContactButton.setSelection(false);
                designerContactButton.setSelection(false);
            }

        });
        //
        //Create Project Contact label for the Owner checkbox
        projectContactLabel = new Label(wrapper, SWT.CENTER);
        formData = new FormData();
        formData.bottom = new FormAttachment(ownerContactButton, -(int) (5 * RAScalTop.dsf), SWT.TOP);
        formData.left = new FormAttachment(ownerContactButton, -(int) (15 * RAScalTop.dsf), SWT.LEFT);
        // One label serves the whole column of contact checkboxes, placed above the owner's box.
        projectContactLabel.setText("Project\nContact");
        projectContactLabel.setBackground(RAScalTop.bgColor);
        projectContactLabel.setLayoutData(formData);
        //
        //Create text field for the owner's agent name
        agentText = new Text(wrapper, SWT.BORDER | SWT.READ_ONLY | SWT.LEFT);
        agentText.setToolTipText("Double-click to view Agent information\nDEL key to delete Agent");
        formData = new FormData();
        formData.height = textHeight;
        formData.top = new FormAttachment(ownerText, vSpace, SWT.BOTTOM);
        formData.left = new FormAttachment(ownerText, 0, SWT.LEFT);
        formData.right = new FormAttachment(ownerText, 0, SWT.RIGHT);
        agentText.setCursor(RAScalTop.CURSOR_ARROW);
        agentText.setLayoutData(formData);
        agentText.addListener(SWT.MouseDoubleClick, new Listener() {

            @Override
            public void handleEvent(Event event) {
                if(agentText.getText().equals("")) {
                    return;
                }
                Person p = project.getAgent();
                if(p.getName().equals("") && p.getCompany().equals("")) {
                    MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
                    mb.setMessage("There is no Agent entered.");
                    mb.setText("Information");
                    mb.open();
                    return;
                }
                ContactDialog dialog = new ContactDialog(shell, p, agentText, ContactDialog.Function.EDIT, ContactDialog.Caller.TEXTBOX);
                String title = "Information for " + p.getName();
                dialog.setTitle(title);
                dialog.setData(p);
            }

        });
        agentText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                if(evt.keyCode == SWT.DEL) {
                    project.clearAgent();
                    agentText.setText("");
                    agentContactButton.setSelection(false);
                    // Clearing the agent also turns off the forms panel's agent fill button, when
                    // that panel exists.
                    if(formsPanel != null) {
                        formsPanel.setAb043FillAgentButton(false);
                    }
                }
            }
        });
        agentText.addModifyListener(listener);
        //
        //Create label for the owner's agent name text field
        agentLabel = new Label(wrapper, SWT.LEFT);
        formData = new FormData();
        formData.bottom = new FormAttachment(agentText, -2, SWT.TOP);
        formData.left = new FormAttachment(agentText, 5, SWT.LEFT);
        agentLabel.setText("Owner's Agent Name");
        agentLabel.setBackground(RAScalTop.bgColor);
        agentLabel.setLayoutData(formData);
        //
        //Owner's agent arrow button pressed
        agentButton = new Button(wrapper, SWT.BORDER);
        formData = new FormData();
        formData.width = buttonWidth;
        formData.top = new FormAttachment(agentText, 0, SWT.TOP);
        formData.left = new FormAttachment(agentText, 0, SWT.RIGHT);
        formData.bottom = new FormAttachment(agentText, 0, SWT.BOTTOM);
        agentButton.setToolTipText("Select a new Agent");
        agentButton.setBackground(RAScalTop.bgColor);
        agentButton.setImage(RAScalTop.bigDnArrowImage);
        agentButton.setLayoutData(formData);
        agentButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Picker for the agent; the role string passed is OWNER_CONTACT.
                PeoplePickerDialog dialog = new PeoplePickerDialog(shell, ProjectDialog.this, project, "OWNER_CONTACT");
                dialog.setTitle("Select the Agent");
            }

        });
        //
        //Create Project Contact checkbox for Agent
        agentContactButton = new Button(wrapper, SWT.CHECK);
        formData = new FormData();
        formData.top = new FormAttachment(agentText, (int) (5 * RAScalTop.dsf), SWT.TOP);
        formData.right = new FormAttachment(agentText, -(int)(40 * RAScalTop.dsf), SWT.LEFT);
        agentContactButton.setToolTipText("Select Agent to be Project Contact");
        agentContactButton.setBackground(RAScalTop.bgColor);
        agentContactButton.setLayoutData(formData);
        agentContactButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if(agentText.getText().equals("")) {
                    agentContactButton.setSelection(false);
                    return;
                }

                // Index 1 marks the agent, matching the switch in setData.
                project.setContactIndex(1);
                ownerContactButton.setSelection(false);
                tenantContactButton.setSelection(false);
                designerContactButton.setSelection(false);
            }

        });
        //
        //Create text field for the tenant name
        tenantText = new Text(wrapper, SWT.BORDER | SWT.READ_ONLY | SWT.LEFT);
        tenantText.setToolTipText("Double-click to view Tenant information\nDEL key to delete Tenant");
        formData = new FormData();
        formData.height = textHeight;
        formData.top = new FormAttachment(agentText, vSpace, SWT.BOTTOM);
        formData.left = new FormAttachment(agentText, 0, SWT.LEFT);
        formData.right = new FormAttachment(agentText, 0, SWT.RIGHT);
        tenantText.setCursor(RAScalTop.CURSOR_ARROW);
        tenantText.setLayoutData(formData);
        tenantText.addListener(SWT.MouseDoubleClick, new Listener() {

            @Override
            public void handleEvent(Event event) {
                if(tenantText.getText().equals("")) {
                    return;
                }
                Person p = project.getTenant();
                if(p.getName().equals("") && p.getCompany().equals("")) {
                    MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
                    mb.setMessage("There is no Tenant entered.");
                    mb.setText("Information");
                    mb.open();
                    return;
                }
                String title = "Information for " + p.getName();
                ContactDialog dialog = new ContactDialog(shell, p, tenantText, ContactDialog.Function.EDIT, ContactDialog.Caller.TEXTBOX);
                dialog.setTitle(title);
                dialog.setData(p);
            }

        });
        tenantText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                if(evt.keyCode == SWT.DEL) {
                    project.clearTenant();
                    tenantText.setText("");
                    tenantContactButton.setSelection(false);
                }
            }
        });
        tenantText.addModifyListener(listener);
        //
        //Create label for the tenant name text field
        tenantLabel = new Label(wrapper, SWT.LEFT);
        formData = new FormData();
        formData.bottom = new FormAttachment(tenantText, -2, SWT.TOP);
        formData.left = new FormAttachment(tenantText, 5, SWT.LEFT);
        tenantLabel.setText("Tenant Name");
        tenantLabel.setBackground(RAScalTop.bgColor);
        tenantLabel.setLayoutData(formData);
        //
        //Tenant arrow button pressed
        tenantButton = new Button(wrapper, SWT.BORDER);
        formData = new FormData();
        formData.width = buttonWidth;
        formData.top = new FormAttachment(tenantText, 0, SWT.TOP);
        formData.left = new FormAttachment(tenantText, 0, SWT.RIGHT);
        formData.bottom = new FormAttachment(tenantText, 0, SWT.BOTTOM);
        tenantButton.setToolTipText("Select a new Tenant");
        tenantButton.setBackground(RAScalTop.bgColor);
        tenantButton.setImage(RAScalTop.bigDnArrowImage);
        tenantButton.setLayoutData(formData);
        tenantButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Picker for the tenant; the role string passed is TENANT_CONTACT.
                PeoplePickerDialog dialog = new PeoplePickerDialog(shell, ProjectDialog.this, project, "TENANT_CONTACT");
                dialog.setTitle("Select the Tenant Contact");
            }

        });
        //
        //Create Project Contact checkbox for Tenant
        tenantContactButton = new Button(wrapper, SWT.CHECK);
        formData = new FormData();
        formData.top = new FormAttachment(tenantText, (int) (5 * RAScalTop.dsf), SWT.TOP);
        formData.right = new FormAttachment(tenantText, -(int)(40 * RAScalTop.dsf), SWT.LEFT);
        tenantContactButton.setToolTipText("Select Tenant to be Project Contact");
        tenantContactButton.setBackground(RAScalTop.bgColor);
        tenantContactButton.setLayoutData(formData);
        tenantContactButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if(tenantText.getText().equals("")) {
                    tenantContactButton.setSelection(false);
                    return;
                }

                // Index 2 marks the tenant.
                project.setContactIndex(2);
                ownerContactButton.setSelection(false);
                agentContactButton.setSelection(false);
                designerContactButton.setSelection(false);
            }

        });
        //
        //Create text field for the designer name
        designerText = new Text(wrapper, SWT.BORDER | SWT.READ_ONLY | SWT.LEFT);
        designerText.setToolTipText("Double-click to view Designer information\nDEL key to delete Designer");
        formData = new FormData();
        formData.height = textHeight;
        formData.top = new FormAttachment(tenantText, vSpace, SWT.BOTTOM);
        formData.left = new FormAttachment(tenantText, 0, SWT.LEFT);
        formData.right = new FormAttachment(tenantText, 0, SWT.RIGHT);
        designerText.setCursor(RAScalTop.CURSOR_ARROW);
        designerText.setLayoutData(formData);
        designerText.addListener(SWT.MouseDoubleClick, new Listener() {

            @Override
            public void handleEvent(Event event) {
                if(designerText.getText().equals("")) {
                    return;
                }
                Person p = project.getDesigner();
                if(p.getName().equals("") && p.getCompany().equals("")) {
                    MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
                    mb.setMessage("There is no Designer entered.");
                    mb.setText("Information");
                    mb.open();
                    return;
                }
                String title = "Information for " + p.getName();
                ContactDialog dialog = new ContactDialog(shell, p, designerText, ContactDialog.Function.EDIT, ContactDialog.Caller.TEXTBOX);
                dialog.setData(p);
                dialog.setTitle(title);
            }

        });
        designerText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                if(evt.keyCode == SWT.DEL) {
                    project.clearDesigner();
                    designerText.setText("");
                    designerContactButton.setSelection(false);
                }
            }
        });
        designerText.addModifyListener(listener);
        //
        //Create label for the designer name text field
        designerLabel = new Label(wrapper, SWT.LEFT);
        formData = new FormData();
        formData.bottom = new FormAttachment(designerText, -2, SWT.TOP);
        formData.left = new FormAttachment(designerText, 5, SWT.LEFT);
        designerLabel.setText("Designer Name");
        designerLabel.setBackground(RAScalTop.bgColor);
        designerLabel.setLayoutData(formData);
        //
        //Designer arrow button pressed
        designerButton = new Button(wrapper, SWT.BORDER);
        formData = new FormData();
        formData.width = buttonWidth;
        formData.top = new FormAttachment(designerText, 0, SWT.TOP);
        formData.left = new FormAttachment(designerText, 0, SWT.RIGHT);
        formData.bottom = new FormAttachment(designerText, 0, SWT.BOTTOM);
        designerButton.setToolTipText("Select a new Designer");
        designerButton.setBackground(RAScalTop.bgColor);
        designerButton.setImage(RAScalTop.bigDnArrowImage);
        designerButton.setLayoutData(formData);
        designerButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Picker for the designer; the role string passed is DESIGNER_CONTACT.
                PeoplePickerDialog dialog = new PeoplePickerDialog(shell, ProjectDialog.this, project, "DESIGNER_CONTACT");
                dialog.setTitle("Select the Designer");
            }

        });
        //
        //Create Project Contact checkbox for Designer
        designerContactButton = new Button(wrapper, SWT.CHECK);
        formData = new FormData();
        formData.top = new FormAttachment(designerText, (int) (5 * RAScalTop.dsf), SWT.TOP);
        formData.right = new FormAttachment(designerText, -(int)(40 * RAScalTop.dsf), SWT.LEFT);
        designerContactButton.setToolTipText("Select Designer to be Project Contact");
        designerContactButton.setBackground(RAScalTop.bgColor);
        designerContactButton.setLayoutData(formData);
        designerContactButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if(designerText.getText().equals("")) {
                    designerContactButton.setSelection(false);
                    return;
                }

                // Index 3 marks the designer.
                project.setContactIndex(3);
                ownerContactButton.setSelection(false);
                agentContactButton.setSelection(false);
                tenantContactButton.setSelection(false);
            }

        });
        //
        //Create text field for the RAS name
        rasText = new Text(wrapper, SWT.BORDER | SWT.READ_ONLY | SWT.LEFT);
        rasText.setToolTipText("Double-click to view RAS information\nDEL key to delete RAS");
        formData = new FormData();
        formData.height = textHeight;
        formData.top = new FormAttachment(designerText, vSpace, SWT.BOTTOM);
        formData.left = new FormAttachment(designerText, 0, SWT.LEFT);
        formData.right = new FormAttachment(designerText, 0, SWT.RIGHT);
        rasText.setCursor(RAScalTop.CURSOR_ARROW);
        rasText.setLayoutData(formData);
        rasText.addListener(SWT.MouseDoubleClick, new Listener() {

            @Override
            public void handleEvent(Event event) {
                if(rasText.getText().equals("")) {
                    return;
                }
                // The RAS is looked up in ContactList by unique ID, so the dialog shows the
                // ContactList entry; the project's RAS is used when ContactList has none.
                Person p = ContactList.getPerson(project.getRas().getUniqueID());
                if(p == null) {
                    p = project.getRas();
                }
                String title = "Information for " + p.getName();
                ContactDialog dialog = new ContactDialog(shell, p, rasText, ContactDialog.Function.EDIT, ContactDialog.Caller.TEXTBOX);
                dialog.setData(p);
                dialog.setTitle(title);
            }

        });
        rasText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                // Clearing the RAS updates the signature buttons and the envelope return address
                // right away, since the signatureChanged path only runs on a tab change.
                if(evt.keyCode == SWT.DEL) {
                    project.clearRas();
                    rasText.setText("");
                    //any changes to the RAS must update the signature buttons
                    if(formsPanel != null) {
                        formsPanel.updateSignatureButtons(false);
                    }
                    if(lettersPanel != null) {
                        lettersPanel.updateSignatureButton(false);
                    }
                    if(envelopePanel != null) {
                        envelopePanel.setReturnAddress(false);
                    }
                }
            }
        });
        //
        //Create label for the RAS name text field
        rasLabel = new Label(wrapper, SWT.LEFT);
        formData = new FormData();
        formData.bottom = new FormAttachment(rasText, -2, SWT.TOP);
        formData.left = new FormAttachment(rasText, 5, SWT.LEFT);
        rasLabel.setText("RAS Name");
        rasLabel.setBackground(RAScalTop.bgColor);
        rasLabel.setLayoutData(formData);
        //
        //RAS arrow button pressed
        rasButton = new Button(wrapper, SWT.BORDER);
        formData = new FormData();
        formData.width = buttonWidth;
        formData.top = new FormAttachment(rasText, 0, SWT.TOP);
        formData.left = new FormAttachment(rasText, 0, SWT.RIGHT);
        formData.bottom = new FormAttachment(rasText, 0, SWT.BOTTOM);
        rasButton.setToolTipText("Select a new RAS");
        rasButton.setBackground(RAScalTop.bgColor);
        rasButton.setImage(RAScalTop.bigDnArrowImage);
        rasButton.setLayoutData(formData);
        rasButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                PeoplePickerDialog dialog = new PeoplePickerDialog(shell, ProjectDialog.this, project, "RAS_CONTACT");
                dialog.setTitle("Select the RAS");
                // Set as soon as the picker is opened, whether or not a new RAS is chosen, so the
                // next visit to Forms or Letters refreshes the signature buttons.
                signatureChanged = true;
            }

        });
        //
        contactTab.setControl(wrapper);
    }

    /**
     * The combo is editable, so any status text is accepted here.
     */
    public void setStatusCombo(String status) {
        statusCombo.setText(status);
    }

    private void createReportsTab(CTabFolder tabFolder) {
        CTabItem reportsTab = new CTabItem(tabFolder, SWT.NONE);
        reportsTab.setText("Reports");
        reportsTab.setToolTipText("Project reports");

        Composite wrapper = new Composite(tabFolder, SWT.NONE);
        FormLayout layout = new FormLayout();
        wrapper.setLayout(layout);
        wrapper.setLayout(layout);
        wrapper.setBackground(RAScalTop.bgColor);
        // Built at once with this dialog and the project; saveData reads its report array on every
        // call.
        reportPanel = new ReportPanel(wrapper, this, project);
        reportsTab.setControl(wrapper);
    }
        
    /**
     * Creates only the tab item; its content comes from the no-argument builder on the first visit
     * to tab 5 or 6.
     */
    private void createFormsTab(CTabFolder tabFolder) {
    	formsTab = new CTabItem(tabFolder, SWT.NONE);
        formsTab.setText("Forms");
        formsTab.setToolTipText("TDLR Forms");
    }
    /**
     * Needs formsTab from the item builder above; it is only reached from the selection listener
     * for tabs that exist only when licensed.
     */
    private void createFormsTab() {
        Composite wrapper = new Composite(tabFolder, SWT.NONE);
        FormLayout layout = new FormLayout();
        wrapper.setLayout(layout);
        wrapper.setBackground(RAScalTop.bgColor);
        formsPanel = new FormsPanel(shell, wrapper, this, project);
        formsTab.setControl(wrapper);
    }

    private void createLettersTab(CTabFolder tabFolder) {
    	lettersTab = new CTabItem(tabFolder, SWT.NONE);
        lettersTab.setText("Letters");
        lettersTab.setToolTipText("Project letters");
    }
    /**
     * Same lazy pattern as Forms; the letters panel is what the close paths remove from the letter
     * list.
     */
    private void createLettersTab() {
        Composite wrapper = new Composite(tabFolder, SWT.NONE);
        FormLayout layout = new FormLayout();
        layout.marginHeight = (int) (20 * RAScalTop.dsf);
        layout.marginWidth = (int) (20 * RAScalTop.dsf);
        wrapper.setLayout(layout);
        wrapper.setBackground(RAScalTop.bgColor);
        lettersPanel = new LettersPanel(shell, wrapper, this, project);
        lettersTab.setControl(wrapper);
    }

    /**
     * Unlike Forms and Letters, the envelope tab gets its content right away when licensed.
     */
    private void createEnvelopeTab(CTabFolder tabFolder) {
        envelopeTab = new CTabItem(tabFolder, SWT.NONE);
        envelopeTab.setText("Envelopes");
        envelopeTab.setToolTipText("Create Envelopes");
        Composite wrapper = new Composite(tabFolder, SWT.NONE);
        FormLayout layout = new FormLayout();
        wrapper.setLayout(layout);
        wrapper.setBackground(RAScalTop.bgColor);
        envelopePanel = new EnvelopePanel(shell, wrapper, this, project);
        envelopeTab.setControl(wrapper);
    }

    private void createTransactionTab(CTabFolder tabFolder) {
        CTabItem statusTab = new CTabItem(tabFolder, SWT.NONE);
        statusTab.setText("Transaction Log");
        statusTab.setToolTipText("Log of Project Transactions and Alerts");
        Composite wrapper = new Composite(tabFolder, SWT.NONE);
        FormLayout layout = new FormLayout();
        wrapper.setLayout(layout);
        wrapper.setBackground(RAScalTop.bgColor);
        // Built at once; saveData syncs its table and reads its transaction array, and the close
        // paths remove it as a project listener.
        transactionPanel = new TransactionPanel(wrapper, this, project);
        statusTab.setControl(wrapper);
    }

    /**
     * Validates the number, settles the file lock, then writes through saveData(true) and
     * saveProjectXML; true means the project was saved, and dontClose tells the lock step whether
     * the window stays open.
     */
    private boolean saveProject(boolean dontClose) {
    	// True for a NEW project or one whose folder is missing, which skips the lock checks
    	// below.
    	boolean skip = false;
    	
    	if(function == Function.NEW){
    		// The number is compared trimmed and exactly: "TABS" and "" are refused, while
    		// "TABS-12" or "tabs" pass.
    		String pNum = projectNumText.getText().trim();
            if (pNum.equals("TABS") || pNum.equals("")) {
            	MessageBox mb = new MessageBox(  shell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL );
                mb.setText("Warning!");
                mb.setMessage("You must provide a project number.");
                mb.open();
                return false;
            }
    		skip = true;
    	}else {
            // An existing project whose folder is gone is warned about and saved without lock
            // checks.
            File dir = new File(Configuration.projDir + "/" + project.getProjectNum());
            if(!dir.exists()) {
            	skip = true;
                MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
                mb.setMessage("The Project's folder was moved.\n" +
                                "It will be re-created.");
                mb.setText("Warning");
                mb.open();
            }
    	}
        
        //if another reviewer has locked this project, the following will nullify
        //the lock and claim ownership
        if(!skip && Configuration.useFileLocks && locker != null) {     //this is an existing project, if it's been saved before
            FileLocker.Status status = locker.isLocked();
            if(status == FileLocker.Status.LOCKED) {
                if(locker.isLockedByMe()) {
                    locker.releaseLock();
                } else {
                    // Lock held by someone else: the dialog offers to reset the lock, keep the
                    // project read-only, or cancel.
                    LockDialog dialog = new LockDialog(shell, locker.getOwner(), "This project's lock was" +
                            " overridden by:", true);
                    dialog.setOwner(locker.getOwner());
                    LockDialog.ReturnCode rc = dialog.open(dontClose);
                    switch(rc) {
                        case RESET:
                            // Reset keeps the lock for this user when the window stays open, or
                            // releases it when closing.
                            if(dontClose) {
                                locker.resetLock();
                            } else {
                                locker.releaseLock();
                            }
                            break;
                        case READ_ONLY:
                            // Don't Save returns false without calling saveData or writing the
                            // XML, so nothing reaches disk and the caller neither locks nor closes.
                            return false;
                        case CANCEL:
                            return false;
                    }
                }
            } else if(status == FileLocker.Status.UNLOCKED) {
                LockDialog dialog = new LockDialog(shell, "", "Project " +
                        		project.getProjectNum() + "'s lock was\n" +
                        		"overridden by another user.", true);
                LockDialog.ReturnCode rc = dialog.open(dontClose);
                switch(rc) {
                    case RESET:
                        if(dontClose) {
                            locker.setLock();
                        } else {
                            locker.releaseLock();
                        }
                        break;
                    case READ_ONLY:
                        return false;
                    case CANCEL:
                        return false;
                }
            } else if(!dontClose){     //closing
                releaseLock();
            }
        }

        // A declined overwrite or a failed folder creation stops here, before the XML is written.
        if(!saveData(true)) {
            return false;
        }

        project.saveProjectXML();

        //Copy photos from the original project to this new clone
        String parentDir = Configuration.projDir + "/" + project.getCloneParent();
        File parentPhotoDir = new File(parentDir + "/photos");
        ArrayList<String> photoList = project.getPhotos();
        if(copyPhotos && parentPhotoDir.exists() && photoList.size() > 0) {
            File photoDir = new File(Configuration.projDir + "/" + project.getProjectNum() + "/photos");
            if(!photoDir.exists()) {
                boolean rc = photoDir.mkdirs();
                if(!rc) {
                    MessageBox mb0 = new MessageBox(  shell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL );
                    mb0.setMessage("The photo directory could not be created.");
                    mb0.setText("Warning");
                    mb0.open();
                    // Returns true because the project itself was already saved; only the photo
                    // copy is skipped.
                    return true;
                }
            }
            String photoPath = photoDir.getAbsolutePath() + "/";
            for(String photoName : photoList) {
                File photoFile = new File(photoPath + photoName);
                if(!photoFile.exists()) {
                    FileUtils.copyFile(new File(parentPhotoDir + "/" + photoName), photoFile);
                }
            }
        }
        // Alerts are recomputed from the saved project and the alert table redrawn, on every
        // successful save.
        AlertList.updateProjectAlerts(project);
        AlertPanel.drawTable();
        return true;
    }
    
    public boolean isReportOpen(Long key) {
    	return openReports.containsKey(key);
    }
    
    /**
     * True while any report dialog is registered; the close listener refuses to close in that
     * case.
     */
    public boolean areReportsOpen() {
    	if(openReports.size() > 0) {
    		return  true;
    	}else {
    		return false;
    	}
    }
    
    /**
     * A second dialog with the same key replaces the first entry, and one closeReport then removes
     * it.
     */
    public void openReport(Long key, ReportDialog dialog) {
    	openReports.put(key, dialog);
    }
    
    /**
     * The primitive key is boxed for the lookup; an unknown key returns null.
     */
    public ReportDialog getOpenReport(long key) {
    	return openReports.get(key);
    }
    
    public void closeReport(Long key) {
    	openReports.remove(key);
    }

    /**
     * Returns the raw field text, which may differ from project.getProjectNum() until saveData
     * trims and stores it.
     */
    public String getProjectNumber() {
        return projectNumText.getText();
    }

    //Check to see if this is a TABS related project
    public boolean isTABS()  {
        // Case-insensitive substring test, so "tabs-12" and "X-TABS" both count.
        return projectNumText.getText().toUpperCase().contains("TABS");
    }

    /**
     * Rolls the project file back to the backup copy: the current XML is deleted and the .bak
     * renamed over it, so the backup is consumed.
     */
    private void restoreBackup() {
        String projectPath = Configuration.projDir + "/" + project.getProjectNum();
        File projDir = new File(projectPath);
        String backupFileName = projectPath + "/" + project.getProjectNum() + ".bak";
        File backupFile = new File(backupFileName);
        // With no backup the current file is kept; if the whole folder is gone, the in-memory
        // project is written out again.
        if(!backupFile.exists()) {
            MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
            mb.setText("Warning!");
            mb.setMessage("Could not restore project backup.\nRetaining current project file.");
            mb.open();
            if(!projDir.exists()) {
                mb = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
                mb.setText("Warning");
                mb.setMessage("The Project's folder was moved.\n" +
                        "It will be re-created.");
                mb.open();
                project.saveProjectXML();
            }
            return;
        }
        String projectFileName = projectPath + "/" + project.getProjectNum() + ".xml";
        File projectFile = new File(projectFileName);
        // Deleting first lets the rename succeed; the results of the delete and rename are not
        // checked.
        projectFile.delete();
        backupFile.renameTo(projectFile.getAbsoluteFile());
    }

}
