/*
 * Builds and runs a modal settings window over RAScalTop.topShell with six tabs whose widgets are
 * filled from Configuration and Security values. The constructor sizes and places the shell, then
 * createContents builds the tab folder, a help button and a Close button, and each create*Tab
 * method fills one tab and keeps its widgets in static fields. While the user edits, only the font
 * picker writes back at once, replacing Configuration's font and color. The Close handler reads
 * the static widgets and checks the password, the project folder and the form file names, in that
 * order. It then copies every option into Configuration and redraws the project and alert panels.
 */
package dialogs;

import database.AlertList;
import database.BriefProjectList;
import database.DatabaseUtilities;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import panels.AlertPanel;
import panels.ProjectPanel;

import topLevel.Configuration;
import topLevel.RAScalTop;
import topLevel.Security;

import utilities.Help;

/**
 * Every widget reference is static, so it points at whichever dialog was built last; the listeners
 * and the Close handler reach the widgets through these fields, not through an instance.
 */
public class SetUpDialog {

	/**
	 * Parent of the directory, font and file-name warning dialogs opened from inside the window;
	 * it is primary modal to RAScalTop.topShell.
	 */
	private static Shell shell;
	private static Text fontsText;
	/**
	 * passwordText0 to passwordText3 show the code as four read-only groups of four hex digits;
	 * the A fields below hold the editable password in the same grouping.
	 */
	private static Text passwordText0;
	private static Text passwordText1;
	private static Text passwordText2;
	private static Text passwordText3;
	private static Text passwordTextA0;
	private static Text passwordTextA1;
	private static Text passwordTextA2;
	private static Text passwordTextA3;
	private static Text projDirText;
	private static Text backupDirText;
	private static Text exportDirText;
	private static Label passwordLabel;
	private static Label passwordLabelA;
	private static Label fontsLabel;
	private static Label projDirLabel;
	private static Label backupDirLabel;
	private static Label exportDirLabel;
	private static Label logoFileLabel;
	private static Button saveButton;
	private static Button fontsButton;
	private static Button projDirButton;
	private static Button fileLockButton;
	private static Button projectMonitorButton;
	private static Button monitorAlertButton;
	private static Button backupDirButton;
	private static Button autoBackupButton;
	private static Button exportDirButton;
	private static Button helpButton;
	private static Button useColorButton;
	private static Button shadeAdvisoriesButton;
	private static Button shadeCommentsButton;
	private static Button printOnAcceptButton;
	private static Button autoAlertButton;
	private static Button disableAutoStatusButton;
	private static Button parentTitleButton;
	private static Button printViolationsFirstButton;
	private static Button fillFormsWithBlackButton;
	private static Button dateCostButton;
	private static Button enhancedCommentsButton;
	private static Button boldCommentButton;
	/**
	 * One editable file-name field per form, matched by index to formNames and
	 * Configuration.fileNames; the Close handler styles the first illegal character of a bad name
	 * in bold red.
	 */
	private static StyledText[] formTitleTextArray;
	private static Label[] formNameLabelArray;
	private static Label formNameLabel;
	private static Label formFileNameLabel;
	/**
	 * Row labels for the form file-name fields, read by index; createProjectsTab and the Close
	 * handler index it up to numForms and fileNames.length, so it must hold at least that many
	 * entries.
	 */
	private static String[] formNames = {
			"EAB229N Inspection Response",
			"EAB241N Request for Inspection",
			"EAB242N Proof of Submission",
			"EAB243N Agent Designation",
			"EAB244N Proof of Inspection",
			"EAB246N Notice of Compliance",
			"EAB247N Limited Liability Ownership"
	};
	private static CTabFolder tabFolder;
	/**
	 * Images and graphics contexts that the Close handler disposes together, after a save gets
	 * past every check.
	 */
	private static ArrayList<GC> gcList;
	private static ArrayList<Image> imageList;
	private static Point location;
	/**
	 * Fixed point handed out by getTarget; nothing in this class changes it after it is set here.
	 */
	private static Point target = new Point(80, 80);
	/**
	 * Trimmed project folder as it stood when the Folders tab was built; the Close handler
	 * compares the edited path with it to decide whether the project and alert lists must be
	 * reloaded.
	 */
	private static String projFolderString;

	public SetUpDialog() {
		// The whole window is built before it is shown; createContents replaces the FillLayout set
		// below with a FormLayout, and the gc and image lists must exist before the Close handler
		// can run.
		shell = new Shell(RAScalTop.topShell, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
		shell.setSize((int)(600*RAScalTop.dsf), (int)(480*RAScalTop.dsf));
		shell.setLayout(new FillLayout());
		Security.getSecurity();
		shell.setImage(RAScalTop.iconImage);
		gcList = new ArrayList<GC>();
		imageList = new ArrayList<Image>();
		createContents();
		// Offsets the dialog from the main window's corner by a tenth of its width and a twentieth
		// of its height, e.g. a parent at (100, 50) sized 1000 by 800 puts the dialog at (200,
		// 90).
		location = new Point(0,0);
		Rectangle parentBounds = RAScalTop.topShell.getBounds();
		location.x = parentBounds.x+parentBounds.width/10;
		location.y = parentBounds.y+parentBounds.height/20;
		shell.setLocation(location.x, location.y);
		shell.open();
	}

	public static Point getTarget() {
		return target;
	}

	/**
	 * The order of the create calls fixes the tab indices that the help switch and the file-name
	 * check rely on: 0 password, 1 folders, 2 fonts, 3 letters, 4 reports, 5 projects.
	 */
	private void createContents(){
		FormLayout layout = new FormLayout();
		layout.marginHeight = (int)(10*RAScalTop.dsf);
		layout.marginWidth = (int)(10*RAScalTop.dsf);
		shell.setLayout(layout);
		shell.setText("RAScal Setup");
		shell.setBackground(RAScalTop.bgColor);

		tabFolder = new CTabFolder(shell, SWT.NONE);
		tabFolder.setBackground(RAScalTop.bgColor);
		tabFolder.setBorderVisible(true);
		tabFolder.setSimple(false);
		tabFolder.setSelectionBackground(RAScalTop.tabGradient, RAScalTop.tabGradientLevel);
		FormData formData = new FormData();
		// Percent attachments give the tab folder the band from 10% to 90% of the client height,
		// leaving the top strip for the help button and the bottom strip for Close.
		formData.top = new FormAttachment(10);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(90);
		tabFolder.setLayoutData(formData);

		createPasswordTab(tabFolder);
		createFoldersTab(tabFolder);
		createFontsTab(tabFolder);
		createLettersTab(tabFolder);
		createReportsTab(tabFolder);
		createProjectsTab(tabFolder);

		helpButton = new Button(shell, SWT.PUSH);
		formData = new FormData();
		formData.width = (int)(32*RAScalTop.dsf);
		formData.height = (int)(32*RAScalTop.dsf);
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		helpButton.setLayoutData(formData);
		helpButton.setImage(RAScalTop.helpImage);
		helpButton.setToolTipText("Opens the Help System");
		helpButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected (SelectionEvent evt) {
				// An index outside 0 to 5 leaves link as the empty string, and that is what
				// Help.launchHelp receives.
				String link = "";
				//Gets the Topic of the Current Tab
				switch(tabFolder.getSelectionIndex()){
				case 0:	
					link = "PasswordTab"; break;
				case 1:	
					link = "FoldersTab"; break;
				case 2:	
					link = "FontsTab"; break;
				case 3:	
					link = "LetterheadManager"; break;
				case 4:	
					link = "ReportOptionsTab"; break;
				case 5:	
					link = "ProjectOptionsTab"; break;
				default: break;
				}
				Help.launchHelp(link);
			}
		});

		saveButton = new Button(shell, SWT.BORDER | SWT.PUSH);
		formData = new FormData();
		// Top at 93% and left edge at 45% place the button just below the tab folder, starting
		// slightly left of centre.
		formData.top = new FormAttachment(93);
		formData.left = new FormAttachment(45);
		saveButton.setLayoutData(formData);
		saveButton.setText(" Close ");
		saveButton.setToolTipText("Saves configuration\nand closes the window");
		// The Close handler either saves and closes, or shows a warning and returns with the
		// dialog still open; each early return keeps whatever was already written before it.
		saveButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected (SelectionEvent evt) {
				try{
					// The four password groups are joined in order and uppercased; if the
					// conversion throws a NumberFormatException the warning appears and the
					// handler returns before anything at all is saved.
					Security.setPassword(Security.hex2Long(getPasswordText()));
				} catch(NumberFormatException e){
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL|SWT.ICON_WARNING|SWT.OK);
					mb.setMessage("The Password is incorrect!");
					mb.setText("Warning");
					mb.open();
					return;
				}
				// Security state is stored before the folder and file-name checks, so a later
				// early return leaves the new password and install state saved.
				Security.setLicenseFile(Configuration.licenseFile);
				Security.setInstalled();
				Security.saveSecurityFile();
				String newFolder = projDirText.getText().trim();
				// Only a changed path triggers the existence check and the reload; an unchanged
				// path skips both, even if that folder has since gone.
				if(!projFolderString.equals(newFolder)){
					File prjDir = new File(newFolder);
					if(!prjDir.exists()){
						MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL|SWT.ICON_WARNING|SWT.OK);
						mb.setMessage("The Project Folder doesn't exist!\n   Resetting Project Folder");
						mb.setText("Warning");
						mb.open();
						// The field is reset to the stored Configuration.projDir and the handler
						// returns, so none of the options below are copied on this attempt.
						projDirText.setText(Configuration.projDir);
						return;
					}
					Configuration.projDir = projDirText.getText().trim();
					// Both lists are emptied before findProjects runs on the new folder, so
					// entries from the old folder are not mixed in; each panel then redraws from
					// the rebuilt data.
					BriefProjectList.clear();
					AlertList.clear();
					DatabaseUtilities.findProjects();
					AlertPanel.drawTable();
					ProjectPanel.drawTable();
				}
				Configuration.backupDir = backupDirText.getText().trim();
				// Runs after backupDir takes the edited text, and again below when projDir has to
				// be filled with its default.
				Configuration.makeArchiveDir();
				Configuration.exportDir = exportDirText.getText().trim();
				Configuration.useColor = useColorButton.getSelection();
				Configuration.shadeAdvisories = shadeAdvisoriesButton.getSelection();
				Configuration.shadeComments = shadeCommentsButton.getSelection();
				Configuration.autoAlert = autoAlertButton.getSelection();
				Configuration.printOnAccept = printOnAcceptButton.getSelection();
				Configuration.printParentChapterTitle = parentTitleButton.getSelection();
				Configuration.printViolationsFirst = printViolationsFirstButton.getSelection();
				Configuration.fillFormsWithBlack = fillFormsWithBlackButton.getSelection();
				Configuration.useFileLocks = fileLockButton.getSelection();
				Configuration.excludeProjectDateCost = dateCostButton.getSelection();
				Configuration.commentFirst = enhancedCommentsButton.getSelection();
				Configuration.boldComment = boldCommentButton.getSelection();
				Configuration.autoBackup = autoBackupButton.getSelection();
				Configuration.projectMonitor = projectMonitorButton.getSelection();
				// The monitor is launched on each successful pass through here while the box is
				// checked, not only when the setting changes.
				if(Configuration.projectMonitor)RAScalTop.launchProjectMonitor();
				Configuration.monitorAlert = monitorAlertButton.getSelection();
				// Inverted because the checkbox is worded as a disable switch; checked means
				// autoStatus is false.
				Configuration.autoStatus = !disableAutoStatusButton.getSelection();
				
				// Copies numForms names; the check below walks fileNames.length entries and
				// indexes formTitleTextArray with them, so that array needs at least as many
				// entries.
				for(int i = 0; i < Configuration.numForms; i++){
					Configuration.fileNames[i] = formTitleTextArray[i].getText().trim();
				}
				
				if(Configuration.projDir.equals("")) {
					// Defaults sit under baseInstallDir.
					Configuration.projDir = Configuration.baseInstallDir + "/projects";
					Configuration.makeArchiveDir();
				}
				if(Configuration.backupDir.equals("")) {
					Configuration.backupDir = Configuration.baseInstallDir + "/backup";
				}
				if(Configuration.exportDir.equals("")) {
					Configuration.exportDir = Configuration.baseInstallDir + "/export";
				}
				// isFileNameOK returns the index of the first illegal character in the trimmed
				// name, and indexOf finds where that trimmed name starts inside the field's raw
				// text; e.g. raw text "  A#B" trims to "A#B", indexOf gives 2, the bad character
				// is at 1, so the red bold range starts at 3 and covers the '#'.
				for(int i = 0; i < Configuration.fileNames.length; i++){
					int i1 = isFileNameOK(Configuration.fileNames[i]);
					if(i1 >= 0) {
						StyleRange styleRange = new StyleRange();
						styleRange.start = i1 + formTitleTextArray[i].getText().indexOf(Configuration.fileNames[i]);
						styleRange.length = 1;
						styleRange.foreground = RAScalTop.display.getSystemColor(SWT.COLOR_RED);
						styleRange.fontStyle = SWT.BOLD;
						formTitleTextArray[i].setStyleRange(styleRange);
						MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL|SWT.ICON_WARNING|SWT.OK);
						mb.setMessage("Illegal character in the Form filename\n\n"
								+ formNames[i] +"\n\n"
								+ "Acceptable characters:\n"
								+ "a-z A-Z 0-9 _ , . ( ) -");
						mb.open();
						// Index 5 is the Project Options tab holding the form name fields; by this
						// return the names, folders and options are already in Configuration, and
						// the dialog stays open for the name to be corrected.
						tabFolder.setSelection(5);
						return;
					}
				}
				
				// Both panels redraw on every successful save, whether or not the project folder
				// changed above.
				ProjectPanel.drawTable();
				AlertPanel.drawTable();

				//Dispose of the images, gcs and shell
				for(Image im : imageList) im.dispose();
				for(GC gc : gcList) gc.dispose();
				// Closing a shell disposes it and its widgets, so the static fields then refer to
				// disposed widgets until the constructor runs again.
				shell.close();
			}
		});
		shell.open();
	}

	/**
	 * Builds the Set Password tab: a read-only row showing the code and, vSpace below, an editable
	 * row for the password, each row made of four fixed-width boxes with a centred caption above.
	 */
	private void createPasswordTab(CTabFolder tabFolder){
		CTabItem viewerTab = new CTabItem(tabFolder, SWT.NONE);
		viewerTab.setText("Set Password");
		viewerTab.setToolTipText("Setup the Password");
		Composite wrapper = new Composite(tabFolder, SWT.NONE);
		FormLayout layout = new FormLayout();
		wrapper.setLayout(layout);
		layout.marginHeight = (int)(30*RAScalTop.dsf);
		layout.marginWidth = (int)(10*RAScalTop.dsf);
		wrapper.setLayout(layout);
		wrapper.setBackground(RAScalTop.bgColor);
		// Box width, gap and row spacing are all scaled by RAScalTop.dsf, as the other sizes in
		// this dialog are.
		int textWidth = (int)(40*RAScalTop.dsf);
		int hSpace = (int)(10*RAScalTop.dsf);
		int vSpace = (int)(60*RAScalTop.dsf);

		passwordText0 = new Text(wrapper, SWT.CENTER | SWT.BORDER);
		FormData formData = new FormData();
		formData.width = textWidth;
		formData.top = new FormAttachment(30);
		formData.left = new FormAttachment(27);
		// The code row is display only; only the password row below is left editable.
		passwordText0.setEditable(false);
		passwordText0.setLayoutData(formData);

		passwordText1 = new Text(wrapper, SWT.CENTER | SWT.BORDER);
		formData = new FormData();
		formData.width = textWidth;
		// Each later box shares the first box's top and sits hSpace to the right of the box before
		// it, so the four boxes form one evenly spaced row.
		formData.top = new FormAttachment(passwordText0, 0, SWT.TOP);
		formData.left = new FormAttachment(passwordText0, hSpace, SWT.RIGHT);
		passwordText1.setEditable(false);
		passwordText1.setLayoutData(formData);

		passwordText2 = new Text(wrapper, SWT.CENTER | SWT.BORDER);
		formData = new FormData();
		formData.width = textWidth;
		formData.top = new FormAttachment(passwordText0, 0, SWT.TOP);
		formData.left = new FormAttachment(passwordText1, hSpace, SWT.RIGHT);
		passwordText2.setEditable(false);
		passwordText2.setLayoutData(formData);

		passwordText3 = new Text(wrapper, SWT.CENTER | SWT.BORDER);
		formData = new FormData();
		formData.width = textWidth;
		formData.top = new FormAttachment(passwordText0, 0, SWT.TOP);
		formData.left = new FormAttachment(passwordText2, hSpace, SWT.RIGHT);
		passwordText3.setEditable(false);
		passwordText3.setLayoutData(formData);

		passwordLabel = new Label(wrapper, SWT.CENTER);
		passwordLabel.setText("RAScal Code");
		passwordLabel.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		// A negative offset from the top edge puts the caption's bottom 5 pixels above the box
		// row.
		formData.bottom = new FormAttachment(passwordText0, -5, SWT.TOP);
		formData.left = new FormAttachment(10);
		formData.right = new FormAttachment(90);
		passwordLabel.setLayoutData(formData);
		
		passwordTextA0 = new Text(wrapper, SWT.CENTER | SWT.BORDER);
		formData = new FormData();
		formData.width = textWidth;
		formData.top = new FormAttachment(passwordText0, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(passwordText0, 0, SWT.LEFT);
		passwordTextA0.setLayoutData(formData);

		passwordTextA1 = new Text(wrapper, SWT.CENTER | SWT.BORDER);
		formData = new FormData();
		formData.width = textWidth;
		formData.top = new FormAttachment(passwordTextA0, 0, SWT.TOP);
		formData.left = new FormAttachment(passwordTextA0, hSpace, SWT.RIGHT);
		passwordTextA1.setLayoutData(formData);

		passwordTextA2 = new Text(wrapper, SWT.CENTER | SWT.BORDER);
		formData = new FormData();
		formData.width = textWidth;
		formData.top = new FormAttachment(passwordTextA0, 0, SWT.TOP);
		formData.left = new FormAttachment(passwordTextA1, hSpace, SWT.RIGHT);
		passwordTextA2.setLayoutData(formData);

		passwordTextA3 = new Text(wrapper, SWT.CENTER | SWT.BORDER);
		formData = new FormData();
		formData.width = textWidth;
		formData.top = new FormAttachment(passwordTextA0, 0, SWT.TOP);
		formData.left = new FormAttachment(passwordTextA2, hSpace, SWT.RIGHT);
		passwordTextA3.setLayoutData(formData);

		passwordLabelA = new Label(wrapper, SWT.CENTER);
		passwordLabelA.setText("Password");
		passwordLabelA.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		formData.bottom = new FormAttachment(passwordTextA0, -5, SWT.TOP);
		formData.left = new FormAttachment(10);
		formData.right = new FormAttachment(90);
		passwordLabelA.setLayoutData(formData);

		// Both rows are filled after every box exists, since the setters write into all four
		// fields of a row.
		setCodeText(Security.getSN());
		setPasswordText(Security.getPassword());
		viewerTab.setControl(wrapper);

	}
	
	/**
	 * Joins the four password groups in order, uppercased, with no separators or padding; e.g.
	 * "00ab", "cd", "" and "1" give "00ABCD1", and four empty boxes give an empty string.
	 */
	private String getPasswordText() {
		String s = "";
		s += passwordTextA0.getText().toUpperCase();
		s += passwordTextA1.getText().toUpperCase();
		s += passwordTextA2.getText().toUpperCase();
		s += passwordTextA3.getText().toUpperCase();
		return s;
	}
	
	/**
	 * Splits a long into four 4-digit uppercase hex groups; e.g. 0x1A2B becomes "0000000000001a2b"
	 * after padding, shown as 0000, 0000, 0000, 1A2B. A negative value already yields 16 hex
	 * digits from Long.toHexString, so the padding loop does not run.
	 */
	private void setPasswordText(long val) {
		String pw = Long.toHexString(val);
		while(pw.length() < 16) {
			pw = "0" + pw;
		}
		// A zero password shows four empty boxes rather than sixteen zeros.
		if(val == 0) {
			passwordTextA0.setText("");
			passwordTextA1.setText("");
			passwordTextA2.setText("");
			passwordTextA3.setText("");
		} else {
			passwordTextA0.setText(pw.substring(0, 4).toUpperCase());
			passwordTextA1.setText(pw.substring(4, 8).toUpperCase());
			passwordTextA2.setText(pw.substring(8, 12).toUpperCase());
			passwordTextA3.setText(pw.substring(12, 16).toUpperCase());
		}
	}

	/**
	 * Same 16-digit grouping as setPasswordText but with no zero case, so a zero code displays as
	 * four groups of 0000.
	 */
	private void setCodeText(long val) {
		String pw = Long.toHexString(val);
		while(pw.length() < 16) {
			pw = "0" + pw;
		}
		passwordText0.setText(pw.substring(0, 4).toUpperCase());
		passwordText1.setText(pw.substring(4, 8).toUpperCase());
		passwordText2.setText(pw.substring(8, 12).toUpperCase());
		passwordText3.setText(pw.substring(12, 16).toUpperCase());
	}

	/**
	 * Builds the Folders tab: project, backup and export path fields, each with a centred caption
	 * above and a picker button below, plus the file-lock and backup-on-exit checkboxes.
	 */
	private void createFoldersTab(CTabFolder tabFolder){
		int buttonWidth = (int)(100*RAScalTop.dsf);
		int vSpace = (int)(8*RAScalTop.dsf);
		CTabItem viewerTab = new CTabItem(tabFolder, SWT.NONE);
		viewerTab.setText("Folders");
		viewerTab.setToolTipText("Configure RAScal's folders");
		Composite wrapper = new Composite(tabFolder, SWT.BORDER);
		FormLayout layout = new FormLayout();
		wrapper.setLayout(layout);
		wrapper.setBackground(RAScalTop.bgColor);

		projDirText = new Text(wrapper, SWT.CENTER | SWT.BORDER);
		FormData formData = new FormData();
		// The project field spans 10% to 90% of the tab's width, 12% down from the top.
		formData.top = new FormAttachment(12);
		formData.left = new FormAttachment(10);
		formData.right = new FormAttachment(90);
		projDirText.setText(Configuration.projDir);
		projDirText.setLayoutData(formData);
		
		projDirLabel = new Label(wrapper, SWT.CENTER);
		projDirLabel.setText("Project folder path");
		projDirLabel.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		formData.bottom = new FormAttachment(projDirText, -5, SWT.TOP);
		formData.left = new FormAttachment(30);
		formData.right = new FormAttachment(70);
		projDirLabel.setLayoutData(formData);
		//Store the projects directory path
		projFolderString = new String(Configuration.projDir.trim());

		projDirButton = new Button(wrapper, SWT.BORDER | SWT.PUSH);
		formData = new FormData();
		formData.width = buttonWidth;
		formData.top = new FormAttachment(projDirText, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(40);
		projDirButton.setLayoutData(formData);
		projDirButton.setText(" Project Folder ");
		projDirButton.setToolTipText("Select the folder that holds your projects");
		projDirButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected (SelectionEvent event) {
				// The chooser opens at the stored Configuration.projDir, not at the text currently
				// in the field.
				DirectoryDialog dlg = new DirectoryDialog(shell);
				dlg.setFilterPath(Configuration.projDir);
				dlg.setText("Project directory selector");
				dlg.setMessage("Select the base directory for your projects");
				String dir = dlg.open();
				// A cancelled chooser returns null, which leaves the field unchanged; the chosen
				// path is only written to Configuration when Close succeeds.
				if (dir != null) {
					projDirText.setText(dir);
				}	
			}
		});
		
		fileLockButton = new Button(wrapper, SWT.CHECK);
		formData = new FormData();
		// The checkbox sits 12 scaled pixels below the path field, left-aligned with it, beside
		// the picker button.
		formData.top = new FormAttachment(projDirText, (int)(12*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(projDirText, 0, SWT.LEFT);
		fileLockButton.setLayoutData(formData);
		fileLockButton.setBackground(RAScalTop.bgColor);
		fileLockButton.setText("Enable File Locks");
		fileLockButton.setToolTipText("Enables file locking");
		fileLockButton.setSelection(Configuration.useFileLocks);


		backupDirText = new Text(wrapper, SWT.CENTER | SWT.BORDER);
		formData = new FormData();
		// The 72-pixel gap below each path field leaves room for its picker button and checkbox
		// before the next caption.
		formData.top = new FormAttachment(projDirText, (int)(72*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(10);
		formData.right = new FormAttachment(90);
		backupDirText.setText(Configuration.backupDir);
		backupDirText.setLayoutData(formData);
		
		backupDirLabel = new Label(wrapper, SWT.CENTER);
		backupDirLabel.setText("Backup folder path");
		backupDirLabel.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		formData.bottom = new FormAttachment(backupDirText, -5, SWT.TOP);
		formData.left = new FormAttachment(30);
		formData.right = new FormAttachment(70);
		backupDirLabel.setLayoutData(formData);

		backupDirButton = new Button(wrapper, SWT.BORDER | SWT.PUSH);
		formData = new FormData();
		formData.top = new FormAttachment(backupDirText, vSpace, SWT.BOTTOM);
		// Attaching both edges to projDirButton gives every picker button the same width and left
		// edge.
		formData.left = new FormAttachment(projDirButton, 0, SWT.LEFT);
		formData.right = new FormAttachment(projDirButton, 0, SWT.RIGHT);
		backupDirButton.setLayoutData(formData);
		backupDirButton.setText(" Backup Folder ");
		backupDirButton.setToolTipText("Selects the folder for backups");
		backupDirButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected (SelectionEvent event) {
				DirectoryDialog dlg = new DirectoryDialog(shell);
				// Opens at the stored Configuration.backupDir; the picked path only reaches
				// Configuration through the Close handler.
				dlg.setFilterPath(Configuration.backupDir);
				dlg.setText("Backup directory selector");
				dlg.setMessage("Select the directory for your backups");
				String dir = dlg.open();
				if (dir != null) {
					backupDirText.setText(dir);
				}	
			}
		});
		
		autoBackupButton = new Button(wrapper, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(backupDirText, (int)(12*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(backupDirText, 0, SWT.LEFT);
		autoBackupButton.setLayoutData(formData);
		autoBackupButton.setBackground(RAScalTop.bgColor);
		autoBackupButton.setText("Backup on Exit");
		autoBackupButton.setToolTipText("Enables auto backup on exit");
		autoBackupButton.setSelection(Configuration.autoBackup);

		exportDirText = new Text(wrapper, SWT.CENTER | SWT.BORDER);
		formData = new FormData();
		formData.width = 400;
		formData.top = new FormAttachment(backupDirText, (int)(72*RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(10);
		formData.right = new FormAttachment(90);
		exportDirText.setText(Configuration.exportDir);
		exportDirText.setLayoutData(formData);
		
		exportDirLabel = new Label(wrapper, SWT.CENTER);
		exportDirLabel.setText("Export folder path");
		exportDirLabel.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		formData.bottom = new FormAttachment(exportDirText, -5, SWT.TOP);
		formData.left = new FormAttachment(20);
		formData.right = new FormAttachment(80);
		exportDirLabel.setLayoutData(formData);

		exportDirButton = new Button(wrapper, SWT.BORDER | SWT.PUSH);
		formData = new FormData();
		formData.top = new FormAttachment(exportDirText, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(projDirButton, 0, SWT.LEFT);
		formData.right = new FormAttachment(projDirButton, 0, SWT.RIGHT);
		exportDirButton.setLayoutData(formData);
		exportDirButton.setText(" Export Folder ");
		exportDirButton.setToolTipText("Selects the folder that Exports are placed in");
		exportDirButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected (SelectionEvent event) {
				DirectoryDialog dlg = new DirectoryDialog(shell);
				// Opens at the stored Configuration.exportDir; cancelling leaves the field as it
				// was.
				dlg.setFilterPath(Configuration.exportDir);
				dlg.setText("Export directory selector");
				dlg.setMessage("Select the Export directory");
				String dir = dlg.open();
				if (dir != null) {
					exportDirText.setText(dir);
				}	
			}
		});

		viewerTab.setControl(wrapper);
	}

	/**
	 * The Letter Options tab holds only two centred labels, one below the other, and no settings.
	 */
	private void createLettersTab(CTabFolder tabFolder){
		int vHeight = (int)(10*RAScalTop.dsf);
		CTabItem lettersTab = new CTabItem(tabFolder, SWT.NONE);
		lettersTab.setText("Letter Options");
		Composite wrapper = new Composite(tabFolder, SWT.NONE);
		FormLayout layout = new FormLayout();
		wrapper.setLayout(layout);
		wrapper.setBackground(RAScalTop.bgColor);

		//Management of Letterheads have been moved out of the Settings 
		Label logoFileLabel = new Label(wrapper, SWT.CENTER);
		logoFileLabel.setText("Functions moved to Letterhead Manager");
		logoFileLabel.setBackground(RAScalTop.bgColor);
		FormData formData = new FormData();
		formData.top = new FormAttachment(15);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		logoFileLabel.setLayoutData(formData);
		
		Label logoFileLabel1 = new Label(wrapper, SWT.CENTER);
		logoFileLabel1.setText("Tools/Manage Letterheads");
		logoFileLabel1.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(logoFileLabel, vHeight, SWT.BOTTOM);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		logoFileLabel1.setLayoutData(formData);
		
		lettersTab.setControl(wrapper);
	}
	
	/**
	 * Builds the Fonts tab: a sample field shown in the configured font and color, and a button
	 * that opens a font dialog.
	 */
	private void createFontsTab(CTabFolder tabFolder){
		CTabItem fontsTab = new CTabItem(tabFolder, SWT.NONE);
		fontsTab.setText("Fonts");
		fontsTab.setToolTipText("Configure fonts for generated documents");
		Composite wrapper = new Composite(tabFolder, SWT.NONE);
		FormLayout layout = new FormLayout();
		wrapper.setLayout(layout);
		wrapper.setLayout(layout);
		wrapper.setBackground(RAScalTop.bgColor);

		fontsLabel = new Label(wrapper, SWT.CENTER);
		fontsLabel.setText("Selected font sample");
		fontsLabel.setBackground(RAScalTop.bgColor);
		FormData formData = new FormData();
		formData.top = new FormAttachment(35);
		formData.left = new FormAttachment(30);
		formData.right = new FormAttachment(70);
		fontsLabel.setLayoutData(formData);

		fontsText = new Text(wrapper, SWT.CENTER | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(fontsLabel, 20, SWT.BOTTOM);
		formData.left = new FormAttachment(35);
		formData.right = new FormAttachment(65);
		// With no font name configured, the sample keeps the default widget font and shows
		// placeholder text instead.
		if(Configuration.fontName != null){
			fontsText.setFont(Configuration.font);
			fontsText.setText(Configuration.fontName);
			fontsText.setForeground(Configuration.fontHilightColor);
		}else{
			fontsText.setText("Helvetica <default>");
		}
		fontsText.setLayoutData(formData);

		fontsButton = new Button(wrapper, SWT.CENTER | SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(fontsText, 20, SWT.BOTTOM);
		formData.left = new FormAttachment(42);
		formData.right = new FormAttachment(58);
		fontsButton.setLayoutData(formData);
		fontsButton.setText(" Select Font ");
		fontsButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected (SelectionEvent event) {
				FontDialog dlg = new FontDialog(shell);
				// The dialog opens on the current font and color when they are set, so cancelling
				// or reopening starts from the saved choice.
				if(Configuration.font != null)dlg.setFontList(Configuration.font.getFontData());
				if(Configuration.fontHilightColor != null)dlg.setRGB(Configuration.fontHilightColor.getRGB());
				FontData fontResult = dlg.open();
				// A cancelled font dialog returns null and changes nothing; unlike the other tabs,
				// an accepted choice goes straight into Configuration without waiting for Close.
				if(fontResult != null && dlg.getFontList() != null){
					Font oldFont = Configuration.font;
					Color oldColor = Configuration.fontHilightColor;
					Configuration.font = new Font(shell.getDisplay(), dlg.getFontList());
					FontData[] fd = Configuration.font.getFontData();
					// Name, size and style are taken from the first FontData of the new font.
					Configuration.fontName = fd[0].getName();
					fontsText.setFont(Configuration.font);
					Configuration.fontSize = fd[0].getHeight();
					Configuration.fontStyle = fd[0].getStyle();
					Configuration.fontHilightColor = new Color(shell.getDisplay(), dlg.getRGB());
					fontsText.setText(Configuration.fontName);
					fontsText.setForeground(Configuration.fontHilightColor);
					// The old font and color are disposed only after the sample field has switched
					// to the new ones, so the widget never holds a disposed resource.
					if(oldFont != null) oldFont.dispose();
					if(oldColor != null) oldColor.dispose();
				}	
			}
		});

		fontsTab.setControl(wrapper);
	}
	
	/**
	 * Builds the Report Options tab as two columns of checkboxes, each box vSpace below the one
	 * above, with every box set from its Configuration flag.
	 */
	private void createReportsTab(CTabFolder tabFolder){
		CTabItem reportsTab = new CTabItem(tabFolder, SWT.NONE);
		reportsTab.setText("Report Options");
		reportsTab.setToolTipText("Configure report options");
		Composite wrapper = new Composite(tabFolder, SWT.BORDER);
		FormLayout layout = new FormLayout();
		wrapper.setLayout(layout);
		layout.marginHeight = (int)(10*RAScalTop.dsf);
		layout.marginWidth = (int)(50*RAScalTop.dsf);
		wrapper.setLayout(layout);
		wrapper.setBackground(RAScalTop.bgColor);

		int vSpace = (int)(8*RAScalTop.dsf);
		useColorButton = new Button(wrapper, SWT.CHECK);
		FormData formData = new FormData();
		formData.top = new FormAttachment(12);
		formData.left = new FormAttachment(0);
		useColorButton.setBackground(RAScalTop.bgColor);
		useColorButton.setLayoutData(formData);
		useColorButton.setText("Comments with Colors");
		useColorButton.setSelection(Configuration.useColor);

		parentTitleButton = new Button(wrapper, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(useColorButton, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(useColorButton, 0, SWT.LEFT);
		parentTitleButton.setBackground(RAScalTop.bgColor);
		parentTitleButton.setLayoutData(formData);
		parentTitleButton.setText("Print Parent Chapter Titles");
		parentTitleButton.setSelection(Configuration.printParentChapterTitle);

		printViolationsFirstButton = new Button(wrapper, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(parentTitleButton, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(parentTitleButton, 0, SWT.LEFT);
		printViolationsFirstButton.setBackground(RAScalTop.bgColor);
		printViolationsFirstButton.setLayoutData(formData);
		printViolationsFirstButton.setText("Print Violations First");
		printViolationsFirstButton.setSelection(Configuration.printViolationsFirst);

		enhancedCommentsButton = new Button(wrapper, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(printViolationsFirstButton, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(printViolationsFirstButton, 0, SWT.LEFT);
		enhancedCommentsButton.setBackground(RAScalTop.bgColor);
		enhancedCommentsButton.setLayoutData(formData);
		enhancedCommentsButton.setText("Print comments before TAS \u00b6");
		enhancedCommentsButton.setSelection(Configuration.commentFirst);

		boldCommentButton = new Button(wrapper, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(enhancedCommentsButton, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(enhancedCommentsButton, 0, SWT.LEFT);
		boldCommentButton.setBackground(RAScalTop.bgColor);
		boldCommentButton.setLayoutData(formData);
		boldCommentButton.setText("BOLD comment font");
		boldCommentButton.setSelection(Configuration.boldComment);

		dateCostButton = new Button(wrapper, SWT.CHECK);
		formData = new FormData();
		// The right column starts at the top of the first left box and at 50% of the tab's width.
		formData.top = new FormAttachment(useColorButton, 0, SWT.TOP);
		formData.left = new FormAttachment(50);
		dateCostButton.setBackground(RAScalTop.bgColor);
		dateCostButton.setLayoutData(formData);
		dateCostButton.setText("Exclude Project Date/Cost");
		dateCostButton.setSelection(Configuration.excludeProjectDateCost);

		shadeCommentsButton = new Button(wrapper, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(dateCostButton, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(dateCostButton, 0, SWT.LEFT);
		shadeCommentsButton.setBackground(RAScalTop.bgColor);
		shadeCommentsButton.setLayoutData(formData);
		shadeCommentsButton.setText("Print Comments with Highlighting");
		shadeCommentsButton.setSelection(Configuration.shadeComments);

		shadeAdvisoriesButton = new Button(wrapper, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(shadeCommentsButton, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(shadeCommentsButton, 0, SWT.LEFT);
		shadeAdvisoriesButton.setBackground(RAScalTop.bgColor);
		shadeAdvisoriesButton.setLayoutData(formData);
		shadeAdvisoriesButton.setText("Print Advisories with Highlighting");
		shadeAdvisoriesButton.setSelection(Configuration.shadeAdvisories);

		printOnAcceptButton = new Button(wrapper, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(shadeAdvisoriesButton, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(shadeAdvisoriesButton, 0, SWT.LEFT);
		printOnAcceptButton.setBackground(RAScalTop.bgColor);
		printOnAcceptButton.setLayoutData(formData);
		printOnAcceptButton.setText("Print TAS code on Acceptable Items");
		printOnAcceptButton.setSelection(Configuration.printOnAccept);

		autoAlertButton = new Button(wrapper, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(printOnAcceptButton, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(printOnAcceptButton, 0, SWT.LEFT);
		autoAlertButton.setBackground(RAScalTop.bgColor);
		autoAlertButton.setLayoutData(formData);
		autoAlertButton.setText("Enable Automatic Transactions and Alerts");
		autoAlertButton.setSelection(Configuration.autoAlert);

		logoFileLabel = new Label(wrapper, SWT.CENTER);
		logoFileLabel.setText("Logo Setup moved to Tools/Manage Logos");
		logoFileLabel.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		// The note's bottom edge sits seven vSpace below the last right-column checkbox.
		formData.bottom = new FormAttachment(autoAlertButton, vSpace*7, SWT.BOTTOM);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		logoFileLabel.setLayoutData(formData);

		reportsTab.setControl(wrapper);
	}

	/**
	 * Builds the Project Options tab: status, ink and monitor checkboxes, then a table of form
	 * labels and editable generated file names.
	 */
	private void createProjectsTab(CTabFolder tabFolder){
		CTabItem projectsTab = new CTabItem(tabFolder, SWT.NONE);
		projectsTab.setText("Project Options");
		projectsTab.setToolTipText("Configure project options");
		Composite wrapper = new Composite(tabFolder, SWT.BORDER);
		FormLayout layout = new FormLayout();
		wrapper.setLayout(layout);
		layout.marginHeight = (int)(10*RAScalTop.dsf);
		layout.marginWidth = (int)(50*RAScalTop.dsf);
		wrapper.setLayout(layout);
		wrapper.setBackground(RAScalTop.bgColor);

		int vSpace = (int)(10*RAScalTop.dsf);
		
		disableAutoStatusButton = new Button(wrapper, SWT.CHECK);
		FormData formData = new FormData();
		formData.top = new FormAttachment(5);
		formData.left = new FormAttachment(30);
		disableAutoStatusButton.setBackground(RAScalTop.bgColor);
		disableAutoStatusButton.setLayoutData(formData);
		disableAutoStatusButton.setText("Disable Automatic Status Updates");
		// Shown inverted because the box is worded as a disable switch.
		disableAutoStatusButton.setSelection(!Configuration.autoStatus);

	    fillFormsWithBlackButton = new Button(wrapper, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(disableAutoStatusButton, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(disableAutoStatusButton, 0, SWT.LEFT);
	    fillFormsWithBlackButton.setBackground(RAScalTop.bgColor);
	    fillFormsWithBlackButton.setLayoutData(formData);
	    fillFormsWithBlackButton.setText("fill Forms with Black Ink");
	    fillFormsWithBlackButton.setSelection(Configuration.fillFormsWithBlack);

		projectMonitorButton = new Button(wrapper, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(fillFormsWithBlackButton, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(disableAutoStatusButton, 0, SWT.LEFT);
		projectMonitorButton.setLayoutData(formData);
		projectMonitorButton.setBackground(RAScalTop.bgColor);
		projectMonitorButton.setText("Enable Project Monitor");
		projectMonitorButton.setToolTipText("Enables automatic monitoring\nof new projects");
		projectMonitorButton.setSelection(Configuration.projectMonitor);
		projectMonitorButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected (SelectionEvent event) {
				// Unchecking the monitor disables and clears the alert box, so monitor alerts can
				// only be saved on while the monitor is enabled.
				boolean selected = projectMonitorButton.getSelection();
				monitorAlertButton.setEnabled(selected);
				if(!selected)monitorAlertButton.setSelection(false);
			}
		});
		
		monitorAlertButton = new Button(wrapper, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(projectMonitorButton, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(30);
		monitorAlertButton.setLayoutData(formData);
		monitorAlertButton.setBackground(RAScalTop.bgColor);
		// The alert box's starting enabled state follows the monitor box, while its checked state
		// still comes from Configuration.monitorAlert.
		monitorAlertButton.setEnabled(projectMonitorButton.getSelection());
		monitorAlertButton.setText("Enable Project Monitor Alerts");
		monitorAlertButton.setToolTipText("Enables alerts when project monitor\ndetects project folder changes");
		monitorAlertButton.setSelection(Configuration.monitorAlert);
		
		// Both arrays are sized numForms, and the loop below reads Configuration.fileNames[i] and
		// formNames[i] for each i below numForms, so both must hold at least numForms entries.
		formTitleTextArray = new StyledText[Configuration.numForms];
		formNameLabelArray = new Label[Configuration.numForms];

		formNameLabel = new Label(wrapper, SWT.CENTER);
		formNameLabel.setText("Form Name");
		formNameLabel.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(monitorAlertButton, vSpace, SWT.BOTTOM);
		formData.right = new FormAttachment(30);
		formNameLabel.setLayoutData(formData);

		formFileNameLabel = new Label(wrapper, SWT.CENTER);
		formFileNameLabel.setText("Generated File Name + (.pdf)");
		formFileNameLabel.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(formNameLabel, 0, SWT.TOP);
		formData.right = new FormAttachment(82);
		formFileNameLabel.setLayoutData(formData);

		for(int i = 0; i < Configuration.numForms; i++){
			formTitleTextArray[i] =  new StyledText(wrapper, SWT.BORDER);
			formData = new FormData();
			if(i == 0){
				// The first field sits half a vSpace below the header labels, and each later field
				// 2 pixels below the one before.
				formData.top = new FormAttachment(formNameLabel, vSpace/2, SWT.BOTTOM);
			}else{
				formData.top = new FormAttachment(formTitleTextArray[i-1], 2, SWT.BOTTOM);
			}
			formTitleTextArray[i].setToolTipText("Change text to the name you prefer\nfor the generated PDF document");
			formData.left = new FormAttachment(40);
			formData.right = new FormAttachment(90);
			formTitleTextArray[i].setText(Configuration.fileNames[i]);
			formTitleTextArray[i].setLayoutData(formData);

			formNameLabelArray[i] = new Label(wrapper, SWT.RIGHT);
			formNameLabelArray[i].setText(formNames[i]);
			formNameLabelArray[i].setBackground(RAScalTop.bgColor);
			formData = new FormData();
			formData.top = new FormAttachment(formTitleTextArray[i], 0, SWT.TOP);
			// Each form label is right-aligned, with its right edge 5 pixels left of its field and
			// its top level with the field's top.
			formData.right = new FormAttachment(formTitleTextArray[i], -5, SWT.LEFT);
			formNameLabelArray[i].setLayoutData(formData);
		}

		projectsTab.setControl(wrapper);
	}

	/**
	 * Returns the index of the first character outside letters, digits, underscore, space, hyphen,
	 * comma, period and parentheses, or -1 when there is none; e.g. "Report#1" gives 6, and an
	 * empty string gives -1.
	 */
	private int isFileNameOK(String s){
		int legalCharacters = -1;
			for(int i = 0; i < s.length(); i++){
				// Each character is tested alone against a negated character class, so any single
				// match marks it as illegal and the loop stops at the first one.
				if(s.substring(i, i + 1).matches("[^a-zA-Z_ \\- ,\\.\\(\\)0-9]")){
					legalCharacters = i;
					break;
				}
			}
		return legalCharacters;
	}
	
}
