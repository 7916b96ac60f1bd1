/*
 * Builds an SWT tab panel that lists brief project records in a sortable table, with buttons to
 * create, clone, edit, refresh and archive projects, a search-hint box and two display check
 * boxes. Every widget, the current projectList, the comparator and the saved scroll position are
 * static, so the constructor must run before drawTable, insertProject or the check-box setters are
 * called. drawTable reloads projectList from BriefProjectList, sorts it with the shared comparator
 * and rebuilds every row, so row i always shows projectList element i and the handlers use
 * selection indexes directly as list indexes. Editing goes through openDialog, which checks for an
 * already open window, handles file locks, reads the full Project and hands a ProjectDialog to
 * RAScalTop.openProject.
 */
package panels;

import baseClasses.BriefProject;
import baseClasses.Person;
import baseClasses.Project;
import baseClasses.Transaction;

import database.AlertList;
import database.BriefProjectList;
import database.ContactList;
import database.DatabaseUtilities;
import database.FileLocker;

import dialogs.CloneDialog;
import dialogs.LockDialog;
import dialogs.ProjectDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import topLevel.Configuration;
import topLevel.RAScalTop;

/**
 * Project Panel Section. 
 *
 */
public class ProjectPanel {
	
	/**
	 * Column positions in the table and in the column array; the same values are passed to
	 * ProjectListComparator.setColumn to pick the sort key.
	 */
	static final int PROJECT_NUM = 0;
	static final int PROJECT_NAME = 1;
	static final int PROJECT_CONTACT = 2;
	static final int STATUS = 3;
	static final int END_DATE = 4;

	static final int ASCENDING = 0;
	static final int DESCENDING = 1;

	/**
	 * Sorted snapshot taken by drawTable; it stays null until drawTable first runs, so findProject
	 * and the button handlers depend on a prior drawTable call.
	 */
	private static ArrayList<BriefProject> projectList;
	/**
	 * Shared by drawTable and findProject; each header click changes its column and reverses its
	 * direction before redrawing.
	 */
	private static ProjectListComparator comparator;
	private static Table table;

	private static Button useTrackingNumberButton;
	private static Button displayContactNameButton;
	private static Button newButton;
	private static Button cloneButton;
	private static Button editButton;
	private static Button refreshButton;
	private static Button archiveButton;
	
	/**
	 * Indexed by the column constants; drawTable relabels the PROJECT_NUM and PROJECT_CONTACT
	 * headers from the Configuration flags on every redraw.
	 */
	private static TableColumn [] column = new TableColumn [5];

	private static Label hintLabel;
	private static Text hintText;
	
	/**
	 * Scroll position that drawTable restores after rebuilding the rows; it is saved before
	 * cloning or opening a project so the view returns to the same place, and reset to 0 on every
	 * sort.
	 */
	private static int topIndex = 0;

	/**
	 * Constructs the content of the Project Tab Panel.
	 * 
	 * @param parent
	 *            Composite of the desktop.
	 */
	public ProjectPanel(Composite parent) {
		
		new Hashtable<Long, Long>();
		// Reset so the first drawTable starts scrolled to the first row.
		topIndex = 0;

		FormLayout layout = new FormLayout();
		layout.marginHeight = (int) (10 * RAScalTop.dsf);
		layout.marginWidth = (int) (10 * RAScalTop.dsf);
		parent.setLayout(layout);
		parent.setVisible(true);
		
		comparator = new ProjectListComparator();

		table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);

		FormData formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		// The table fills the top 85 percent of the panel height; the button row attaches at 92
		// percent, and the check boxes and hint box sit in the gap.
		formData.bottom = new FormAttachment(85);
		table.setLayoutData(formData);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setToolTipText("double-click to open a Project");
		// A double-click with no row selected does nothing, because openDialog returns when the
		// selection index is negative.
		table.addListener(SWT.MouseDoubleClick, new Listener() {
			public void handleEvent(Event event) {
				openDialog();
		   }});

		// This header gets no text here; drawTable sets it to tracking or project number from
		// Configuration.useTrackingNumber.
		column[PROJECT_NUM] = new TableColumn(table, SWT.LEFT);
		column[PROJECT_NUM].setWidth((int) (120 * Configuration.dsf));
		column[PROJECT_NUM].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Each header uses the same steps: set the sort column, reverse the comparator's
				// direction, scroll back to the top, then redraw, which re-sorts.
				ProjectListComparator.setColumn(PROJECT_NUM);
				comparator.reverseDirection();
				topIndex = 0;
				drawTable();
			}
		});
		
		column[PROJECT_NAME] = new TableColumn(table, SWT.LEFT);
		column[PROJECT_NAME].setText("Project Name");
		column[PROJECT_NAME].setToolTipText("click to sort by Project Name");
		column[PROJECT_NAME].setWidth((int) (250 * Configuration.dsf));
		column[PROJECT_NAME].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				ProjectListComparator.setColumn(PROJECT_NAME);
				comparator.reverseDirection();
				topIndex = 0;
				drawTable();
			}
		});
		
		column[PROJECT_CONTACT] = new TableColumn(table, SWT.LEFT);
		column[PROJECT_CONTACT].setText("Project Contact");
		column[PROJECT_CONTACT].setToolTipText("click to sort by Project Contact");
		column[PROJECT_CONTACT].setWidth((int) (160 * Configuration.dsf));
		column[PROJECT_CONTACT].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				ProjectListComparator.setColumn(PROJECT_CONTACT);
				comparator.reverseDirection();
				topIndex = 0;
				drawTable();
			}
		});
		
		column[STATUS] = new TableColumn(table, SWT.LEFT);
		column[STATUS].setText("Status");
		column[STATUS].setToolTipText("click to sort by Project Status");
		column[STATUS].setWidth((int) (200 * Configuration.dsf));
		column[STATUS].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				ProjectListComparator.setColumn(STATUS);
				comparator.reverseDirection();
				topIndex = 0;
				drawTable();
			}
		});

		column[END_DATE] = new TableColumn(table, SWT.LEFT);
		column[END_DATE].setText("End Date");
		column[END_DATE].setToolTipText("click to sort by End Date");
		column[END_DATE].setWidth((int) (130 * Configuration.dsf));
		column[END_DATE].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				ProjectListComparator.setColumn(END_DATE);
				comparator.reverseDirection();
				topIndex = 0;
				drawTable();
			}
		});

		// Button spacing is scaled by RAScalTop.dsf, while the column widths above use
		// Configuration.dsf.
		int hSpace = (int) (15 * RAScalTop.dsf); 	// horizontal space between buttons
		
		newButton = new Button(parent, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int) (60 * RAScalTop.dsf);
		formData.top = new FormAttachment(92);
		formData.left = new FormAttachment(35);
		newButton.setLayoutData(formData);
		newButton.setText("New");
		newButton.setToolTipText("Creates a new project");
		newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// A blank Project is registered with RAScalTop under its own unique ID; the title
				// is set after openProject.
				Project p = new Project();
				ProjectDialog dialog = new ProjectDialog(
						p,
						null, 
						ProjectDialog.Function.NEW, 
						false);
				RAScalTop.openProject(p.getUniqueID(), dialog);
				dialog.setTitle("New Project Information");
			}
		});
		
		cloneButton = new Button(parent, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int) (60 * RAScalTop.dsf);
		formData.top = new FormAttachment(newButton, 0, SWT.TOP);
		formData.left = new FormAttachment(newButton, hSpace, SWT.RIGHT);
		cloneButton.setLayoutData(formData);
		cloneButton.setText("Clone");
		cloneButton.setToolTipText("Creates a new project\nbased on the selected project");
		cloneButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// SWT returns -1 when no row is selected.
				int index = table.getSelectionIndex();
				if(index == -1) {
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage("You must select a project");
					mb.setText("Information");
					mb.open();
					return;
				}
				
				// Saved so the next drawTable returns the view to this scroll position.
				topIndex = table.getTopIndex();
				
				// Maps the selected row to its unique ID through BriefProjectList, then reads the
				// full project file by project number; a read failure shows a warning and stops.
				Long id = BriefProjectList.getBriefProject(projectList.get(table.getSelectionIndex()).getUniqueID()).getUniqueID();
				Project pBase = null;
				try {
					pBase = new Project(BriefProjectList.getBriefProject(id).getProjectNum());
				} catch (IOException e) {
					e.printStackTrace();
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage("The Project file cannot be read!");
					mb.setText("Warning");
					mb.open();
					return;
				}
				// A MISSING or DAMAGED base project cannot be cloned; each status gets its own
				// warning.
				if(pBase.getProjectStatus() == Project.ProjectStatus.MISSING) {
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage("The Project file is missing!");
					mb.setText("Warning");
					mb.open();
					return;
				}
				if(pBase.getProjectStatus() == Project.ProjectStatus.DAMAGED) {
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage("The Project file is damaged!");
					mb.setText("Warning");
					mb.open();
					return;
				}
				CloneDialog cloneDialog = new CloneDialog(pBase);
				CloneDialog.ReturnCode rc = cloneDialog.open();
				// The copy keeps the base project number and is stripped by the return code: NONE
				// removes photos and transactions, COPY_PHOTOS keeps only photos,
				// COPY_TRANSACTIONS keeps only transactions, and ABORT returns without opening a
				// dialog.
				Project pNew = pBase.clone(pBase.getProjectNum());
				switch(rc) {
				case ABORT:
					return;
				case NONE:
					pNew.deletePhotos();
					pNew.deleteTransactions();
					break;
				case COPY_PHOTOS:
					pNew.deleteTransactions();
					break;
				case COPY_TRANSACTIONS:
					pNew.deletePhotos();
					break;
				}
				ProjectDialog dialog = new ProjectDialog(
						pNew,
						null, 
						ProjectDialog.Function.NEW, 
						false);
				// COPY_PHOTOS and COPY_BOTH also call setCopyPhotos(true) on the new dialog.
				if(rc == CloneDialog.ReturnCode.COPY_PHOTOS ||
				   rc == CloneDialog.ReturnCode.COPY_BOTH)
					dialog.setCopyPhotos(true);
				// Registered under the clone's unique ID and opened as a NEW project, like the New
				// button.
				RAScalTop.openProject(pNew.getUniqueID(), dialog);
				dialog.setTitle("New Project Information");
				dialog.setData(pNew);
			}
			
		});
		
		editButton = new Button(parent, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int) (60 * RAScalTop.dsf);
		formData.top = new FormAttachment(newButton, 0, SWT.TOP);
		formData.left = new FormAttachment(cloneButton, hSpace, SWT.RIGHT);
		editButton.setLayoutData(formData);
		editButton.setText("  Edit  ");
		editButton.setToolTipText("Edit or View an existing project\nor double-click an item");
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// openDialog also ignores an empty selection, but only this path tells the user.
				int index = table.getSelectionIndex();
				if(index == -1) {
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage("You must select a project");
					mb.setText("Information");
					mb.open();
					return;
				}
				openDialog();
			}
		});

		refreshButton = new Button(parent, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int) (60 * RAScalTop.dsf);
		formData.top = new FormAttachment(newButton, 0, SWT.TOP);
		formData.left = new FormAttachment(editButton, hSpace * 5, SWT.RIGHT);
		refreshButton.setLayoutData(formData);
		refreshButton.setText("Refresh");
		refreshButton.setToolTipText("Refreshes the Project Table");
		refreshButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// Both caches are cleared and rebuilt by DatabaseUtilities.findProjects before
				// either panel redraws, so the redraws read the new lists.
				BriefProjectList.clear();
				AlertList.clear();
				DatabaseUtilities.findProjects();
				AlertPanel.drawTable();
				drawTable();
			}
		});

		archiveButton = new Button(parent, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int) (60 * RAScalTop.dsf);
		formData.top = new FormAttachment(newButton, 0, SWT.TOP);
		formData.left = new FormAttachment(refreshButton, hSpace, SWT.RIGHT);
		archiveButton.setLayoutData(formData);
		archiveButton.setText("Archive");
		archiveButton.setToolTipText("Archives the selected project");
		archiveButton.setVisible(true);
		archiveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				int index = table.getSelectionIndex();
				if(index == -1) {
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage("You must select a project");
					mb.setText("Information");
					mb.open();
					return;
				}
				// Valid as an index into projectList because its order matches the rows.
				BriefProject bp = projectList.get(index);
					
				// A project with an open window cannot be archived; that window is brought to the
				// front before the message appears.
				if(RAScalTop.isProjectOpen(bp.getUniqueID())) {
					RAScalTop.getOpenProject(bp.getUniqueID()).getShell().forceActive();
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage(bp.getProjectNum() + " is open." + 
							"\nClose it's window first.");
					mb.setText("Information");
					mb.open();
					return;
				}
				// With file locks on, a LOCKED status shows the lock owner and an ERROR status
				// shows a general problem; either one stops archiving, and isLocked is called once
				// for each check.
				if(Configuration.useFileLocks) {
					FileLocker locker = new FileLocker(bp.getProjectNum());
					if(locker.isLocked() == FileLocker.Status.LOCKED) {
						String owner = locker.getOwner();
						MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setMessage("Project " + bp.getProjectNum() + " is Locked by:" + 
								"\n       " + owner + 
								"\nIt cannot be Archived while locked.");
						mb.setText("Warning");
						mb.open();
						return;
					}
					if(locker.isLocked() == FileLocker.Status.ERROR) {
						MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setMessage("There is an problem with\nProject " + bp.getProjectNum() + ".\n" + 
								"It cannot be Archived.");
						mb.setText("Warning");
						mb.open();
						return;
					}
				}
				MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.APPLICATION_MODAL);
				mb.setText("Question");
				mb.setMessage("Are you sure you want to archive this project?");
				int returnCode = mb.open();
				// Only the No answer cancels; Yes goes on to the archive checks.
				if(returnCode == SWT.NO) {
					return;
				}
				
				// Archiving stops if an archive folder for this project number already exists; the
				// message gives the folder path under Configuration.getArchiveDir so the user can
				// delete it.
				if(DatabaseUtilities.isProjectArchived(bp)) {
					MessageBox warningBox = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING|SWT.OK|SWT.APPLICATION_MODAL);
					warningBox.setMessage(
							"RAScal cannot archive this project" +
							"\nArchive folder " + projectList.get(index).getProjectNum() + 
							" already exists\n\n" +
							"Delete the Archive folder:\n" +
							Configuration.getArchiveDir() + "/" + bp.getProjectNum());
					warningBox.setText("Warning");
					warningBox.open();
					return;
				}
				// The project must read back with OK status; a read failure leaves p null, which
				// falls through to the same warning as a non-OK status.
				Project p = null;
				try {
					p = new Project(bp.getProjectNum());
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(p != null && p.getProjectStatus() == Project.ProjectStatus.OK) {
					// The project's alerts are read before archiveProject runs so they can be
					// removed from AlertList afterwards.
					ArrayList<Transaction> alertList = p.getAlertArray();
					boolean rc = DatabaseUtilities.archiveProject(bp);
					if(!rc) {
						MessageBox warningBox = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING|SWT.OK|SWT.APPLICATION_MODAL);
						warningBox.setMessage("RAScal cannot archive this project");
						warningBox.setText("Warning");
						warningBox.open();
						return;
					}
					AlertList.deleteAlerts(alertList);
					AlertPanel.drawTable();
					// After the brief record is removed and the table redrawn, the row above the
					// archived one is selected; for example archiving row 3 selects row 2, and
					// archiving row 0 leaves no selection.
					BriefProjectList.deleteBriefProject(projectList.get(index).getUniqueID());
					drawTable();
					if(index > 0) {
						table.setSelection(index - 1);
					}
				}
				else {
					MessageBox warningBox = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING|SWT.OK|SWT.APPLICATION_MODAL);
					warningBox.setMessage("RAScal cannot archive this project");
					warningBox.setText("Warning");
					warningBox.open();
					return;
				}
			}
		});

		int vSpace = (int) (10 * RAScalTop.dsf); 	// vertical space between buttons
		useTrackingNumberButton = new Button(parent, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(table, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(2);
		useTrackingNumberButton.setLayoutData(formData);
		useTrackingNumberButton.setText("Use Tracking Number");
		useTrackingNumberButton.setToolTipText("Allows use of Tracking Number");
		useTrackingNumberButton.setBackground(RAScalTop.bgColor);
		// Starts from the stored setting; a toggle writes it back to Configuration and redraws
		// both this table and AlertPanel.
		useTrackingNumberButton.setSelection(Configuration.useTrackingNumber);
		useTrackingNumberButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				Configuration.useTrackingNumber = useTrackingNumberButton.getSelection();
				drawTable();
				AlertPanel.drawTable();
			}
		});
		
		displayContactNameButton = new Button(parent, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(useTrackingNumberButton, vSpace, SWT.BOTTOM);
		formData.left = new FormAttachment(2);
		displayContactNameButton.setBackground(RAScalTop.bgColor);
		displayContactNameButton.setLayoutData(formData);
		displayContactNameButton.setText("Display Contact Name");
		displayContactNameButton.setSelection(Configuration.displayContactName);
		displayContactNameButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// A toggle changes only this table's contact header label; the cell text always
				// comes from getProjectContactString.
				Configuration.displayContactName = displayContactNameButton.getSelection();
				drawTable();
			}
		});
		
		hintText = new Text(parent, SWT.BORDER | SWT.LEFT);
		hintText.setToolTipText("Enter search hint");
		formData = new FormData();
		formData.width = (int) (60 * RAScalTop.dsf);
		formData.bottom = new FormAttachment(newButton, -2, SWT.TOP);
		formData.left = new FormAttachment(20);
		hintText.setCursor(RAScalTop.CURSOR_ARROW);
		hintText.setLayoutData(formData);
		// Every edit re-sorts and redraws the table through findProject, then scrolls the first
		// match to the top; with no match the table scrolls to row 0.
		hintText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				table.setTopIndex(findProject(hintText.getText()));
		   }});

		hintLabel = new Label(parent, SWT.LEFT);
		formData = new FormData();
		// use negative integers to move out of alignment
		formData.bottom = new FormAttachment(hintText, -3, SWT.TOP);
		formData.left = new FormAttachment(hintText, 5, SWT.LEFT);
		hintLabel.setText("Search Hint");
		hintLabel.setBackground(RAScalTop.bgColor);
		hintLabel.setLayoutData(formData);
}

	/**
	 * Scrolls the table to the first project whose name starts with the given text, the same
	 * lookup the search-hint box uses.
	 */
	public static void insertProject(String name) {
		table.setTopIndex(findProject(name));
	}

	/**
	 * Returns the row of the first project whose name begins with the hint, ignoring case, or 0
	 * when nothing matches; an empty hint matches row 0. For example, with sorted names "alpha"
	 * and "bridge", the hint "Br" returns 1.
	 */
	private static int findProject(String hint) {

		int index = 0;

		Collections.sort(projectList, comparator);
		// drawTable replaces projectList with a freshly sorted list, so the indexes found below
		// match the table rows.
		drawTable();

		// find the first project whose name starts with the hint
		for (int i = 0; i < projectList.size(); i++) {
			String name = projectList.get(i).getProjectName().toLowerCase();
			// Names shorter than the hint are skipped, which keeps substring from going past the
			// end of the name.
			if (name.length() >= hint.length()) {
				if (name.substring(0, hint.length()).equals(hint.toLowerCase())) {
					index = i;
					break;
				}
			}
		}
		return index;
	}
	
	/**
	 * Opens a dialog for the selected project.
	 */
	private void openDialog() {
		
		// Saved so the view keeps its scroll position when the table is redrawn later.
		topIndex = table.getTopIndex();
				
		FileLocker locker = null;
		boolean readOnly = false;
		
		if(table.getSelectionIndex() < 0) {
			return;
		}

		Long id = BriefProjectList.getBriefProject(projectList.get(table.getSelectionIndex()).getUniqueID()).getUniqueID();
		String projectNumber = BriefProjectList.getBriefProject(id).getProjectNum();
		// An already open project is brought to the front instead of opening a second dialog.
		if(RAScalTop.isProjectOpen(id)) {
			RAScalTop.getOpenProject(id).getShell().forceActive();
			return;
		}
		
		// Check if Project file is Locked
		if(Configuration.useFileLocks) {
			// a) get a FileLocker object for this Project
			locker = new FileLocker(projectNumber);
			// b) If the Project is not locked, take the lock
			if(locker.isLocked() == FileLocker.Status.UNLOCKED) {
				// An unlocked project is locked by this instance and opened for editing.
				locker.setLock();
				readOnly = false;
			}
			// c) If another RAScal owns the Lock
			else {
				// Any other status not owned by this instance, ERROR included, goes to the
				// LockDialog: RESET takes the lock for editing, READ_ONLY opens without editing,
				// and CANCEL stops. A lock this instance already owns leaves readOnly false.
				if(!locker.isLockedByMe()) {
					LockDialog dialog = new LockDialog(
							RAScalTop.topShell,
							locker.getOwner(),
							"Project " + projectNumber + " is locked by", false);
					LockDialog.ReturnCode rc = dialog.open(false);
					switch(rc) {
					case RESET: // set lock and edit
						locker.setLock();
						readOnly = false;
						break;
					case READ_ONLY: // open without editing
						readOnly = true;
						break;
					case CANCEL: // do not open the Project
						return;
					}
				}
				// d) else, user can edit the Project file.
			}
		}
							 
		// a) check on Project Status: MISSING, DAMAGED or ARCHIVE
		Project p = null;
		try {
			// A read failure shows a warning and stops before any dialog opens.
			p = new Project(projectNumber);
		} catch (IOException e) {
			e.printStackTrace();
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setMessage("Project " + projectNumber + " cannot be read.");
			mb.setText("Warning");
			mb.open();
			return;
		}
		if(p.getProjectStatus() == Project.ProjectStatus.OK) {
			// Per the comment below, updateContacts returns the project's contacts that are not
			// yet in the contacts database; the message uses singular or plural wording by list
			// size.
			ArrayList<Person> cList = p.updateContacts();
						
			/* if the contacts are not in the contact list
			 * 		a) user will be notified about the additions
			 * 		b) add to contact database
			 * 		c) redraw the Contact panel
			 */
			String contactNames = "";
			if (cList.size() > 0) {
				String contactMessage = "Project " + projectNumber + " Contact" +
						(cList.size() == 1 ? "" : "s") + "\n";
				for(Person person : cList) {
					String n = person.getName();
					// A contact with a blank name is listed by company instead.
					if(person.getName().trim().equals(""))
						n = person.getCompany();
					contactNames += "\n\t" + n;
				}
				contactMessage += contactNames + "\n\n" + 
						(cList.size() == 1 ? "is" : "are") + " not in the Contacts Database." + 
						"\n\nRAScal will enter " +
						(cList.size() == 1 ? "it " : "them ") + "into the database";
				MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
				mb.setMessage(contactMessage);
				mb.setText("Information");
				mb.open();
				// b) add to contact database
				for(Person person : cList) {
					ContactList.addPerson(person);
				}
				ContactPanel.updateContactTable();
			}
			
			// A backup is written only when the project can be edited; a backup failure is printed
			// and the dialog still opens.
			if(!readOnly) {
				try {
					p.makeBackupXML();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The locker is passed along, and is null when file locks are off.
			ProjectDialog dialog = new ProjectDialog(p, locker, ProjectDialog.Function.EDIT, readOnly);
			RAScalTop.openProject(p.getUniqueID(), dialog);
			dialog.setData(p);
		}
		else {
			// Any status other than OK removes the project from the list and redraws; a status
			// outside MISSING, DAMAGED and ARCHIVE leaves the reason text empty.
			String message = "";
			switch(p.getProjectStatus()) {
			case MISSING:
				message = " was moved or deleted.";
				break;
			case DAMAGED:
				message =  " was damaged.";
				break;
			case ARCHIVE:
				message = " was archived.";
				break;
			}
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setMessage("Project " + projectNumber + message +
					"\nIt will be removed from the Project List");
			mb.setText("Warning");
			mb.open();
			BriefProjectList.deleteBriefProject(id);
			drawTable();
			return;
		}
	}

	/**
	 * Only sets the check box state; Configuration is not written and nothing is redrawn.
	 */
	public static void setUseTrackingNumberButton(boolean value) {
		useTrackingNumberButton.setSelection(value);
	}

	public static void setDisplayContactNameButton(boolean value) {
		displayContactNameButton.setSelection(value);
	}
	
	/**
	 * Load the projects into the table.
	 */
	public static void drawTable() {

		// Painting is suspended while all rows are removed and rebuilt, and turned back on before
		// the saved scroll position is restored.
		table.setRedraw(false);
		table.removeAll();
		
		// Reloaded on every call so the rows reflect the current BriefProjectList; sorting here
		// keeps list order and row order the same.
		projectList = BriefProjectList.getBriefProjects();

		Collections.sort(projectList, comparator);

		if (Configuration.useTrackingNumber) {
			column[PROJECT_NUM].setText("Tracking Number");
			column[PROJECT_NUM].setToolTipText("click to sort by Tracking Number");
		}
		else {
			column[PROJECT_NUM].setText("Project Number");
			column[PROJECT_NUM].setToolTipText("click to sort by Project Number");
		} 

		if (Configuration.displayContactName) {
			column[PROJECT_CONTACT].setText("Contact (Name)");
			column[PROJECT_CONTACT].setToolTipText("click to sort by Contact Name");
		}
		else {
			column[PROJECT_CONTACT].setText("Contact (Organization)");
			column[PROJECT_CONTACT].setToolTipText("click to sort by Organization");
		}
		
		for(int i = 0;i < projectList.size(); i++) {
			BriefProject bp = projectList.get(i);
			TableItem item = new TableItem(table, SWT.NONE);
			// Hidden projects are drawn in RAScalTop.fgColor.
			if(bp.isHidden()) {
				item.setForeground(RAScalTop.fgColor);
			}
			
			if (Configuration.useTrackingNumber) {
				item.setText(PROJECT_NUM, bp.getTrackingNumber());
			}
			else {
				item.setText(PROJECT_NUM, bp.getProjectNum());
			}
			item.setText(PROJECT_NAME, bp.getProjectName());
			item.setText(PROJECT_CONTACT, bp.getProjectContactString());
			// A null status or end date leaves that cell blank.
			if(bp.getStatus() != null) {
		    	item.setText(STATUS, bp.getStatus());
			}
			if(bp.getEndDate() != null) {
				item.setText(END_DATE, bp.getEndDate().getDate());
			}
		}
		table.setRedraw(true);
		table.setTopIndex(topIndex);
	}

	/**
	 * Redraws, then selects and scrolls to the row whose unique ID matches; if none matches, no
	 * row is selected.
	 */
	public static void drawTable(long id) {

		drawTable();
		for(int i = 0; i < projectList.size(); i++) {
			BriefProject bp = projectList.get(i);
			if(bp.getUniqueID() == id) {
				table.select(i);
				table.showSelection();
				return;
			}
		}
	}
}
