/*
 * Shows a modal window listing archived projects, where the user can restore one into the active
 * lists, delete its archive folder from disk, or scroll to a name by typing a hint. The
 * constructor stores the given list and the widgets in static fields, builds the components and
 * fills the table. Every static method therefore works on the most recently built dialog, and the
 * constructor must have run first. The table rows mirror projectList in its sorted order because
 * drawTable sorts the list itself before adding rows, so a selection index is also a list index.
 * Restoring or deleting removes the entry from the list, and once the list is empty the window is
 * disposed.
 */
package dialogs;

import baseClasses.BriefProject;
import baseClasses.Project;

import database.AlertList;
import database.BriefProjectList;
import database.DatabaseUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import panels.AlertPanel;
import panels.ProjectPanel;

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.Help;

/**
 * <p>Title: RestoreDialog</p>
 *
 * <p>Description: This dialog presents archived projects
 *
 */
public class RestoreDialog  {

	// Column Numbers
	static int NUMBER = 0;
	/**
	 * NUMBER and NAME index the column array, match the literal text slots 0 and 1 that drawTable
	 * writes, and are passed to the comparator to choose the sort key.
	 */
	static int NAME   = 1;

	// Sort direction constants
	final static int ASCENDING  = 0;
	/**
	 * findProject passes ASCENDING when it forces a sort by name.
	 */
	final static int DESCENDING = 1;

	/**
	 * All widgets are static, so building a second dialog replaces what the static methods reach.
	 */
	private static Shell shell;

	private static Table table;
	
	private static Button helpButton;
	private static Button restoreButton;
	private static Button closeButton;
	private static Button deleteButton;
	
	private static Text   hintText;
	private static Label  hintLabel;
        private static Label  titleLabel;

	/**
	 * This holds the caller's list object, not a copy, so removals made here also shrink the
	 * caller's list, and hasMoreProjects reports on that list.
	 */
	private static ArrayList<BriefProject> projectList;

	/**
	 * This holds the sort column and direction; drawTable sorts with it on every redraw, so a
	 * header click affects all later draws.
	 */
	private static FinderListComparator comparator;

	/**
	 * Constructor for this dialog
	 * @param parent Shell
	 * @param pList List of archived projects
	 */
	public RestoreDialog(Shell parent, ArrayList<BriefProject> pList) {

		projectList = pList;
		// Setup the sorting comparator
		comparator = new FinderListComparator();

		// Create the shell
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
		// Sizes are scaled by RAScalTop.dsf and truncated to int; with dsf 1.5 the window is 840
		// by 540 pixels.
		shell.setSize((int)(560*RAScalTop.dsf),(int)(360*RAScalTop.dsf));
		shell.setText("Restore Archived Projects");
		shell.setBackground(RAScalTop.bgColor);
		shell.setImage(RAScalTop.iconImage);

		// Position the dialog relative to the parent GUI
		Rectangle parentBounds = parent.getBounds();
		// The dialog sits a fifth of the way across and a third of the way down the parent; a
		// parent at x 100 with width 1000 puts it at x 300.
		int x = parentBounds.x + parentBounds.width/5;
		int y = parentBounds.y + parentBounds.height/3;
		shell.setLocation(x, y);

		// Fill in components
		initComponents();
		// initComponents must run before drawTable, because drawTable fills the table widget that
		// initComponents creates.
		drawTable();

		// Open the window
		shell.open();

	}

	/**
	 * Simple method for closing this window
	 */
	public static void closeWindow() {
		// This calls dispose rather than close, so no close event reaches listeners.
		shell.dispose();
	}

	/**
	 * Simple method used by callers to determine if there are
	 * projects left in this dialog
	 * @return boolean True=yes, False=no more
	 */
	public static boolean hasMoreProjects() {
		if (projectList.size() > 0)   return true;
	    return false;
	}

	/**
	 * Method used to initialize this window's UI components
	 */
	private void initComponents() {
		
		FormData formData;

		FormLayout layout = new FormLayout();
		layout.marginHeight = (int)(10*RAScalTop.dsf);
		layout.marginWidth  = (int)(20*RAScalTop.dsf);
		shell.setLayout(layout);

		helpButton = new Button(shell, SWT.PUSH);		
		formData = new FormData();
		formData.width  = (int)(32*RAScalTop.dsf);
		formData.height = (int)(32*RAScalTop.dsf);
		formData.top  = new FormAttachment( 0);
		formData.right = new FormAttachment(100);
		helpButton.setLayoutData(formData);
		helpButton.setImage(RAScalTop.helpImage);
		helpButton.setToolTipText("Opens the Help System");
		helpButton.setVisible(true);
		helpButton.addSelectionListener (new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				Help.launchHelp("Restore");
			}
		});
		
		// The table spans 12% to 82% of the height, leaving the top for the help button and title
		// and a band near 90% for the buttons and hint box.
		table = new Table(shell, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		formData = new FormData();
		formData.top    = new FormAttachment(12);
		formData.left   = new FormAttachment( 0);
		formData.right  = new FormAttachment(100);
		formData.bottom = new FormAttachment(82);
		table.setLayoutData(formData);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setToolTipText("Double-click to Restore an Archived Project");
		// A double-click follows the same path as the Restore button, using whichever row is
		// selected.
		table.addListener(SWT.MouseDoubleClick, new Listener() {
			public void handleEvent(Event event){
				insertProject(); 
			}		
		});

		TableColumn[] column = new TableColumn[2];
		column[NUMBER] = new TableColumn(table, SWT.LEFT);
		// The header text follows the same flag that drawTable checks when filling column 0, so
		// the header and cells agree.
		if (Configuration.useTrackingNumber) {
		    column[NUMBER].setText("Tracking Number");
		} else {
			 column[NUMBER].setText("Project Number");			
		}
		
		column[NUMBER].setWidth((int)(120*RAScalTop.dsf));
		// Clicking a header makes that column the sort key, calls reverseDirection on the
		// comparator, and redraws, which re-sorts projectList and changes which entry each row
		// index maps to.
		column[NUMBER].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				comparator.setColumn(NUMBER);
				comparator.reverseDirection();
				drawTable();
			}
		});

		column[NAME] = new TableColumn(table, SWT.LEFT);
		column[NAME].setText("Project Name");
		column[NAME].setWidth((int)(400*RAScalTop.dsf));
		column[NAME].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				comparator.setColumn(NAME);
				comparator.reverseDirection();
				drawTable();
			}
		});
		
		titleLabel = new Label(shell, SWT.CENTER);
		formData = new FormData();
		formData.bottom = new FormAttachment(table, -2, SWT.TOP);
		formData.left   = new FormAttachment(30);
		formData.right  = new FormAttachment(70);
		titleLabel.setText("Archived Projects");
		titleLabel.setBackground(RAScalTop.bgColor);
		titleLabel.setLayoutData(formData);

		// This is the horizontal gap that places Close to the right of Restore; Delete is instead
		// right-aligned at 95%.
		int hSpace = (int)(20*RAScalTop.dsf);
		
		restoreButton = new Button(shell, SWT.PUSH);
		formData = new FormData();
		formData.width  = (int)(60*RAScalTop.dsf);
		formData.top    = new FormAttachment(90);
		formData.left   = new FormAttachment(37);
		restoreButton.setLayoutData(formData);
		restoreButton.setText(" Restore ");
		restoreButton.setToolTipText("Restores the Archived Project\nto the active Project List");
		restoreButton.addSelectionListener (new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				insertProject();
			}
		});

		closeButton = new Button(shell, SWT.PUSH);
		formData = new FormData();
		formData.width  = (int)(60*RAScalTop.dsf);
		formData.top   = new FormAttachment(restoreButton, 0, SWT.TOP);
		formData.left  = new FormAttachment(restoreButton, hSpace, SWT.RIGHT);
		closeButton.setLayoutData(formData);
		closeButton.setText("Close");
		closeButton.setToolTipText("Closes this Window");
		closeButton.addSelectionListener (new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				shell.close();
			}
		});
		
		deleteButton = new Button(shell, SWT.PUSH);
		formData = new FormData();
		formData.width  = (int)(60*RAScalTop.dsf);
		formData.top   = new FormAttachment(restoreButton, 0, SWT.TOP);
		formData.right   = new FormAttachment(95);
		deleteButton.setLayoutData(formData);
		deleteButton.setText("Delete");
		deleteButton.setToolTipText("Deletes selected project folder\nand all of its contents from disk\nTHIS CANNOT BE UNDONE!");
		deleteButton.addSelectionListener (new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				// getSelectionIndex returns -1 when no row is selected.
				int index = table.getSelectionIndex();
				if (index < 0 ) {
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_INFORMATION | SWT.OK);
					mb.setMessage("You must select a project");
					mb.setText("Information");
					mb.open();
					return;					
				};
				MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.YES | SWT.NO);
				mb.setText("WARNING");
				mb.setMessage("This will DELETE the project folder from the disk!\n"+
		                      "             Are you sure you want to proceed?");
				int returnCode = mb.open();
				if (returnCode == SWT.NO) return;
				// The folder path always uses the project number, even when the table shows
				// tracking numbers.
				String fileName = projectList.get(index).getProjectNum(); // Just a number
				// The archive folder is named by the project number.
				File killFile = new File(Configuration.getArchiveDir()+"/"+fileName);
				boolean rc = deleteFolder(killFile);
				// On failure the entry stays in the list and the message shows the absolute path,
				// so the folder can be removed by hand.
				if (!rc) {
					MessageBox mb1 = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
					mb1.setMessage("RAScal could not delete this project!"+
					         "\nYou can manually delete folder:"+
							 "\n"+killFile.getAbsolutePath());
					mb1.setText("Warning");
					mb1.open();
					return;					
				}
				// Removing by the selection index is valid because the rows follow projectList
				// order; the last removal disposes the window instead of redrawing an empty table.
				projectList.remove(index);
				if (projectList.size() == 0) {
					shell.dispose();
					return;
				}
				drawTable();
			}
		});

		hintText = new Text(shell, SWT.LEFT | SWT.BORDER);
		hintText.setToolTipText("Enter search hint");
		formData = new FormData();
		formData.width = (int)(75*RAScalTop.dsf);
		formData.top    = new FormAttachment(restoreButton, 2, SWT.TOP);
		formData.left   = new FormAttachment(5);
		hintText.setCursor(RAScalTop.CURSOR_ARROW);
		hintText.setLayoutData(formData);
		hintText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				table.setTopIndex(findProject(hintText.getText()));
			}
		});

		hintLabel = new Label(shell, SWT.LEFT);
		formData = new FormData();
		formData.width = (int)(150*RAScalTop.dsf);
		formData.bottom = new FormAttachment(hintText, -2, SWT.TOP);
		formData.left   = new FormAttachment(hintText, 5, SWT.LEFT);
		hintLabel.setText("Search Hint");
		hintLabel.setBackground(RAScalTop.bgColor);
		hintLabel.setLayoutData(formData);

	}

	/**
	 * Method used to insert a project into the Active Project List
	 */
	private void insertProject() {
		int index = table.getSelectionIndex();
		if (index < 0 ) {
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
			mb.setMessage("You must select a project");
			mb.setText("Information");
			mb.open();
			return;
		}
		// The database restore runs first, and only if it succeeds is the project reloaded from
		// its number and its status checked.
		boolean ok = DatabaseUtilities.restoreProject(projectList.get(index));
		if (!ok) {
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_INFORMATION | SWT.OK);
			mb.setMessage("The project could not be restored");
			mb.setText("Information");
			mb.open();
			return;
		}
		Project p = null;
		try {
			p = new Project(projectList.get(index).getProjectNum());
		} catch (IOException e) {
			// If loading fails, the method stops after printing the trace and leaves the entry in
			// the table.
			e.printStackTrace();
			return;
		}
		String projectNum = p.getProjectNum();
		String message = "";
		// Any status other than OK drops the entry from this list without adding it to the active
		// lists. A status outside the three named cases gives an empty suffix, so the text reads
		// only "Project 123" followed by the removal note.
		if (p.getProjectStatus() != Project.ProjectStatus.OK) {
			switch (p.getProjectStatus()) {
			case MISSING:
				message = " was moved.";
				break;
			case DAMAGED:
				message = " was damaged.";
				break;
			case ARCHIVE:
				message = " was archived.";
				break;
			default:
				break;
			}
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
			mb.setMessage("Project "+projectNum+message+"\n"+"It will be removed from the Archive List");
			mb.setText("Warning");
			mb.open();
			projectList.remove(index);
			drawTable();
			return;
		}
		// All good so add project to list
		BriefProjectList.addProject(projectList.get(index));
		// Check if this project has any alerts, and add them
		try {
			AlertList.addProjectAlerts(new Project(projectList.get(index).getProjectNum()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		AlertPanel.drawTable();
		if (!Configuration.projectMonitor) {
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_INFORMATION | SWT.OK);
			// This reads projectList.get(index) before removeProject removes that entry, so the
			// message must come first.
			mb.setMessage("Project "+projectList.get(index).getProjectNum()+" was restored");
			mb.setText("Information");
			mb.open();
		}
		// removeProject puts the name into ProjectPanel, loads alerts, redraws, removes the entry,
		// and disposes the window once the list is empty.
		removeProject(index);
	}
	/**
	 * Method used to scroll to a project matching the input hint
	 * @param hint String
	 * @return int index of target project
	 */
	private int findProject(String hint) {
		// Starting at 0 means a hint with no match scrolls the table to the top. Hints shorter
		// than two characters first re-sort the list by name ascending, and longer hints search in
		// the current order. An empty hint matches the first name, at index 0.
		int index = 0;
		if (hint.length()<2) {
			// Sort by name
			comparator.setDirection(ASCENDING);
			comparator.setColumn(NAME);
			Collections.sort(projectList, comparator);
			drawTable();
		}
		for (int i=0; i<projectList.size(); i++) {
			String name = projectList.get(i).getProjectName().toLowerCase();
			// Names shorter than the hint are skipped, because substring would throw on them.
			if (name.length()<hint.length())  continue;
			// This is a case-insensitive prefix match where the first hit in list order wins; for
			// example, "Br" matches "bridge repair".
			if (name.substring(0,hint.length()).equals(hint.toLowerCase())) {
				index = i;
				break;
			}
		}
        return index;
	}

	/**
	 * Method used to remove a project from the table
	 * @param index index of project to remove
	 */
	public static void removeProject (int index) {
		// index must be a valid position in projectList, or get throws before anything changes.
		ProjectPanel.insertProject(projectList.get(index).getProjectName());
		// Check if this project has any alerts, and add them
		try {
			AlertList.addProjectAlerts(new Project(projectList.get(index).getProjectNum()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		AlertPanel.drawTable();
		// The removal happens only after both uses of get(index) above, which still need the
		// entry.
		projectList.remove(index);
		if (projectList.size() == 0) {
			shell.dispose();
			return;
		}
		drawTable();
	}
	/**
	 * Method which deletes a folder and its contents recursively
	 * @param target directory to be deleted
	 * @return boolean true if the folder was deleted
	 */
	private boolean deleteFolder(File target) {
		String parent   = target.getParent();
		String fileName = target.getName();
		boolean rc = false;
		// list returns null when target is not a directory or cannot be read, and in that case
		// target is deleted directly.
		String [] fileList = target.list();
		// Not a readable directory: try removing it directly
		if (fileList == null) return target.delete();
		for (int i=0; i<fileList.length; i++) {
			// The child path is rebuilt from parent and name, not from target's own path.
			File file = new File(parent +"/"+fileName+"/"+fileList[i]);
			if (file.isDirectory()) {
				rc = deleteFolder(file);
				// A failed subfolder stops the walk at once. A failed file deletion does not stop
				// it, but the final delete of the still non-empty folder then fails, so false is
				// returned.
				if (!rc) return false;
			} else {
				rc = file.delete();
			}
		}
		// Directory should now be emptied: remove it
		rc = target.delete();
		return rc;
	}
	/**
	 * Simple method for setting window title
	 */
	public static void setTitle(String s) {
		// This updates both the window caption and the label above the table.
		shell.setText(s);
		titleLabel.setText(s);
	}

	/**
	 * Fill-in the table with data
	 */
	public static void drawTable() {
		// Redraw is turned off while rows are rebuilt and turned back on after the last row is
		// added.
		table.setRedraw(false);
		table.removeAll();
		// This sorts projectList in place, so index-based code elsewhere stays aligned with the
		// rows shown.
		java.util.Collections.sort(projectList, comparator);
		for (int i=0; i<projectList.size(); i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			// Column 0 shows the tracking number or the project number, according to the same
			// configuration flag as the header.
			if (Configuration.useTrackingNumber) {
			    item.setText(0,   projectList.get(i).getTrackingNumber());				
			} else {
			    item.setText(0,   projectList.get(i).getProjectNum());
			}
			item.setText(1,   projectList.get(i).getProjectName());
		}
		table.setRedraw(true);
	}
}
