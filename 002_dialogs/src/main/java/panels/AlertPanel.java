/*
 * Shows the project alerts (to-do items) in a sortable table and lets the user open the project
 * behind a selected alert. The constructor builds the table, the threshold pull-down and the two
 * buttons, and stores the widgets, the sort comparator and the alert list in static fields. The
 * static drawTable uses those fields, so it works only after a panel has been built. drawTable
 * rebuilds alertList in the same order as the table rows, which lets openDialog turn the selected
 * row index straight into an alert. It also lets the report button pass exactly the listed alerts.
 */
package panels;

import baseClasses.Project;
import baseClasses.RAScalTime;
import baseClasses.Transaction;

import database.AlertList;
import database.BriefProjectList;
import database.DatabaseUtilities;
import database.FileLocker;

import dialogs.LockDialog;
import dialogs.ProjectDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import reportGeneration.TODOGenerator;

import topLevel.Configuration;
import topLevel.RAScalTop;

/** This class controls the appearance and operation of the panel that displays To-Do(ALERT) items.
 * <p>To-Do items that are overdue are drawn in a different color from the default.
 * <p>The threshold for showing To-Do items can be set in a pull-down by the user. Items past the threshold
 *    are hidden. The pull-down allows setting the threshold to: 1 day, 3 days, 7 days, 14 days, 30 days,
 *    or All.
 */
public class AlertPanel {

	/**
	 * Filtered, sorted alerts in the same order as the table rows; a row index from the table is
	 * used directly as an index into this list.
	 */
	private static  ArrayList<Transaction>	alertList;
	/**
	 * Shared by the three column headers; each header click changes its column and direction
	 * before the table is redrawn.
	 */
	private static  AlertListComparator		comparator;
	
	/**
	 * Static so that drawTable and setAlertThreshold can be called without a panel instance;
	 * building a second panel would replace these references.
	 */
	private static  Table		table;
	private static  Combo		alertCombo;
	private          Label		thresholdLabel;
	private          Button		editButton;
	private          Button		generateButton;
	
	/**
	 * The DATE, PROJECT and ACTION constants index both this array and the text cells of each
	 * TableItem, so they must stay 0, 1 and 2.
	 */
	private static TableColumn column[];
	private static final int	DATE = 0;
	private static final int	PROJECT = 1; 
	private static final int	ACTION = 2;
			
	// Number of days for the selected alert threshold; -1 means all alerts.
	private static int			alertThreshold;
		
	/** Constructor used by RAScal.
	 * @param parent reference to the Composite widget in which to draw the grid
	 */
	public AlertPanel(Composite parent) {
		
		// Each pixel size in this panel is multiplied by RAScalTop.dsf, so margins and widths
		// scale together.
		FormLayout layout = new FormLayout();
		layout.marginHeight = (int) (10 * RAScalTop.dsf);
		layout.marginWidth = (int) (10 * RAScalTop.dsf);
		parent.setLayout(layout);
		parent.setVisible(true);
		
		// Initial order is by date, with direction 0 as set below.
		comparator = new AlertListComparator();
		comparator.setColumn(DATE);
		comparator.setDirection(0);	// ascending
					
		// The table fills the full width and the top 85% of the parent, leaving the band from 92%
		// down for the pull-down and buttons.
		table = new Table(parent, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		FormData formData = new FormData();
		formData.top    = new FormAttachment(0);
		formData.left   = new FormAttachment(0);
		formData.right  = new FormAttachment(100);
		formData.bottom = new FormAttachment(85);
		table.setLayoutData(formData);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setToolTipText("Double-click to open an Alert");
		// A double-click does the same as the Edit/View button.
		table.addListener(SWT.MouseDoubleClick, new Listener() {
			@Override
			public void handleEvent(Event event) {
				openDialog();
			}	
		});
		
		column = new TableColumn[3];
		
		column[DATE] = new TableColumn(table, SWT.LEFT);
		column[DATE].setText("Date");
		column[DATE].setToolTipText("click to sort by Date");
		column[DATE].setWidth((int) (120 * RAScalTop.dsf));
		// Each header click keeps the shared comparator and calls reverseDirection before
		// redrawing, so clicking a different column also flips the current direction instead of
		// resetting it.
		column[DATE].addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				comparator.setColumn(DATE);
				comparator.reverseDirection();
				drawTable();
			}
		});
		
		column[PROJECT] = new TableColumn(table, SWT.LEFT);
		column[PROJECT].setText("Project");
		column[PROJECT].setToolTipText("click to sort by Project Number");
		column[PROJECT].setWidth((int) (150 * RAScalTop.dsf));
		column[PROJECT].addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				comparator.setColumn(PROJECT);
				comparator.reverseDirection();
				drawTable();
			}
		});
		
		column[ACTION] = new TableColumn(table, SWT.LEFT);
		column[ACTION].setText("Action Item");
		column[ACTION].setToolTipText("click to sort by Action Item");
		column[ACTION].setWidth((int) (600 * RAScalTop.dsf));
		column[ACTION].addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				comparator.setColumn(ACTION);
				comparator.reverseDirection();
				drawTable();
			}
		});
		// ----------------------------------------------------------------------
		// Set up for the list of available alert thresholds for the user to filter.
		alertCombo = new Combo(parent, SWT.READ_ONLY | SWT.BORDER);
		// The order of these entries must match the index-to-days switch in drawTable; for
		// example, entry 2 ("7 days") becomes a threshold of 7.
		alertCombo.setItems(new String[] {"1 day", "3 days", "7 days", "14 days", "30 days", "All alerts"});
		alertCombo.select(Configuration.alertIndex);
		alertCombo.setToolTipText("Select Alert filtering threshold");
		formData = new FormData();
		formData.width = (int) (60 * RAScalTop.dsf);
		formData.top   = new FormAttachment(92);
		formData.left  = new FormAttachment(7);
		alertCombo.setLayoutData(formData);
		// reset the alertThreshold
		alertCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The chosen index is stored in Configuration rather than in this panel, because
				// drawTable reads the threshold from there.
				Configuration.alertIndex = alertCombo.getSelectionIndex();
				drawTable();
			}
		});
		// ---------------------------------------------------------------------------------------------
		thresholdLabel = new Label(parent, SWT.LEFT);
		thresholdLabel.setText("Alert Threshold");
		formData = new FormData();
		// Places the label 3 pixels above the pull-down and left-aligned with it.
		formData.bottom = new FormAttachment(alertCombo, -3, SWT.TOP);
		formData.left   = new FormAttachment(alertCombo, 0, SWT.LEFT);
		thresholdLabel.setBackground(RAScalTop.bgColor);
		thresholdLabel.setLayoutData(formData);
		
		// ---------------------------------------------------------------------------------------------
		editButton = new Button(parent, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.top  = new FormAttachment(92);
		formData.left = new FormAttachment(45);
		editButton.setLayoutData(formData);
		editButton.setText(" Edit/View ");
		editButton.setToolTipText("Edit or View the selected Alert");
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				openDialog();
			}
		});
		// ---------------------------------------------------------------------------------------------
		// The generate button creates a To-Do report from the alerts currently listed.
		generateButton = new Button(parent, SWT.PUSH | SWT.BORDER);
		generateButton.setText("Generate To-Do Report");
		generateButton.setToolTipText("Generate a To-Do List\nin the \"Export\" folder");
		formData = new FormData();
		// Lines the report button up with the top of the Edit/View button and pins its right edge
		// at 95% of the width.
		formData.top   = new FormAttachment(editButton, 0, SWT.TOP);
		formData.right  = new FormAttachment(95);
		generateButton.setLayoutData(formData);
		
		generateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// Passes the list built by the last drawTable, so the report holds only the alerts
				// within the current threshold, in the current sort order.
				new TODOGenerator(alertList);
			}
		});		
	}
		
	/**
	 * Opens the project that owns the selected alert in a ProjectDialog on tab 3, after any
	 * file-lock check and project status checks; returns early on no selection, lookup failure,
	 * cancel, load error or a bad project status.
	 */
	private void openDialog() {
		FileLocker locker = null;
		boolean readOnly = false;

		// Nothing selected, so there is nothing to open.
		if(table.getSelectionIndex() < 0) {
			return;
		} 

		String projNum = "";
		try {
			// If the alert's parent is not in BriefProjectList, getProjectNum is called on null
			// and the resulting NullPointerException ends the method below.
			projNum = BriefProjectList.getBriefProject((alertList.get(table.getSelectionIndex()).getParentID())).getProjectNum();
		}
		catch (NullPointerException e) {
			System.out.println("AlertPanel line 186: alert does not exist");
			return;
		} 
		
		// When file locks are enabled, readOnly ends up true if the lock cannot be taken or the
		// user picks read-only; a lock already held by this user leaves editing allowed.
		if(Configuration.useFileLocks) {	
			// check for access privileges
			locker = new FileLocker(projNum);
			// An unlocked project is locked for this user; if setLock fails, the project opens
			// read-only.
			if (locker.isLocked() == FileLocker.Status.UNLOCKED) {
				readOnly = !locker.setLock();
			} else if (!locker.isLockedByMe()) {
				// Another user holds the lock, so the user chooses between taking it over, viewing
				// read-only or giving up.
				LockDialog dialog = new LockDialog(RAScalTop.topShell, locker.getOwner(), 
						"Project " + projNum + " is locked by", false); 
				LockDialog.ReturnCode rc = dialog.open(false);
				switch (rc) {
				// Takes the lock for this user and continues with editing allowed.
				case RESET:
					locker.setLock();
					break;
				case READ_ONLY:
					readOnly = true;
					break;
				case CANCEL:
					return;
				default:
					break;
				}
			}
		}
		// Now open the selected project
		Project p = null;
			
		try {
			// Loads the project by its number; on an I/O error nothing is opened.
			p = new Project(projNum);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		String message = "";
		// Any status other than OK warns the user, then rebuilds the project and alert caches from
		// disk and redraws this table and the project table. Statuses without a message case give
		// a warning with no reason text.
		if (p.getProjectStatus() != Project.ProjectStatus.OK) {
			switch (p.getProjectStatus())
			{
			case MISSING: message = " was moved.";
			break;
			case DAMAGED: message = " was damaged.";
			break;
			case ARCHIVE: message = " was archived.";
			break;
			default: break;
			}
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setMessage("Project " + projNum + message + "\nIt will be removed from the Project List");
			mb.setText("Warning");
			mb.open();
			// Both lists are cleared before findProjects, so the rebuild starts empty and the bad
			// project no longer appears.
			BriefProjectList.clear();		//it will rebuild
			AlertList.clear();				//it will rebuild
			DatabaseUtilities.findProjects();
			drawTable();
			ProjectPanel.drawTable();
			return;
		}
		
		// If the project already has an open dialog, that window is brought to the front on the
		// same tab 3, and no second dialog is created.
		if (RAScalTop.isProjectOpen(p.getUniqueID())) {
			RAScalTop.getOpenProject(p.getUniqueID()).getShell().forceActive();
			RAScalTop.getOpenProject(p.getUniqueID()).selectTab(3);
			return;
		}
		
		if (p.getProjectStatus() == Project.ProjectStatus.MISSING) {
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setMessage("The Project File is missing");
			mb.setText("Warning");
			mb.open();
			return;
		}
		
		if (p.getProjectStatus() == Project.ProjectStatus.DAMAGED) {
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setMessage("The Project File is damaged");
			mb.setText("Warning");
			mb.open();
			return;
		} 
		
		// Now open the ProjectDialog
		p.updateContacts();
		// make a backup file when opening the project for editing
		if(!readOnly) {
			// A backup is made only when the project is opened for editing; a failed backup is
			// printed and the dialog still opens.
			try {
				p.makeBackupXML();
			}
			catch (IOException e) { e.printStackTrace(); }
		}

		// The dialog is registered with RAScalTop before its data is set, so later isProjectOpen
		// checks for this ID find it.
		ProjectDialog dialog = new ProjectDialog(p, locker, ProjectDialog.Function.EDIT, readOnly);
		RAScalTop.openProject(p.getUniqueID(), dialog);
		dialog.setData(p);
		dialog.selectTab(3);
	}
		
	/** Updates the comboBox to reflect an outside change in the threshold index.
	 *  @param index the index of the alert threshold in the pull-down list
	 */
	public static void setAlertThreshold(int index) {
		// Only moves the pull-down selection; it does not change Configuration.alertIndex or
		// redraw the table.
		alertCombo.select(index);
	}
	
	/**
	 * Rebuilds the table: picks the threshold in days from Configuration.alertIndex, fetches and
	 * sorts the alerts, then adds one row per alert whose project is still known. Alerts due
	 * before now are drawn in red.
	 */
	public static void drawTable() {
		RAScalTime today = new RAScalTime(RAScalTime.Time.TIME_NOW);
		
		// Redrawing is paused while rows are rebuilt, and the finally block turns it back on even
		// if an exception is thrown.
		table.setRedraw(false);
		try {
		table.removeAll();
		// label the project column according to the configured number type
		if (Configuration.useTrackingNumber) {
			column[PROJECT].setText("Tracking Number");
			column[PROJECT].setToolTipText("click to sort by Tracking Number");
		}
		else {
			column[PROJECT].setText("Project Number");
			column[PROJECT].setToolTipText("click to sort by Project Number");
		}

		// Maps the pull-down index to days, for example index 3 to 14 days; index 5 gives -1,
		// which stands for all alerts.
		int index = Configuration.alertIndex;
		switch(index)
		{
		case 0: alertThreshold = 1;
			break;
		case 1: alertThreshold = 3;
			break;
		case 2: alertThreshold = 7;
			break;
		case 3: alertThreshold = 14;
			break;
		case 4: alertThreshold = 30;
			break;
		case 5: alertThreshold = -1;
			break;
		}
		alertList = AlertList.getAlerts(alertThreshold);
		Collections.sort(alertList, comparator);
		// Loops over a copy because alerts are removed from alertList inside the loop, and
		// removing from the list being iterated would throw ConcurrentModificationException.
		for(Transaction t: new ArrayList<Transaction>(alertList)) {
			// check to see that the parent exists
			try {
				long id = t.getParentID();
				// Alerts whose project is not in the list are skipped and removed from alertList,
				// so its rows match the table's. If the lookup throws, every alert for that parent
				// is deleted.
				if (BriefProjectList.getBriefProject(Long.valueOf(id)) == null)	{
					alertList.remove(t);
					continue;}
			} catch (NullPointerException e) {
				AlertList.deleteProjectAlerts(t.getParentID());
				alertList.remove(t);
				continue;
			}
			TableItem item = new TableItem(table, SWT.NULL);
			// A positive compareTo means the current time is later than the alert time, so the
			// alert is overdue.
			if (today.getTime().compareTo(t.getDate().getTime()) > 0) {
				item.setForeground(RAScalTop.redColor);
			}	
			item.setText(DATE, t.getDate().getDate());
			// The project column shows the tracking number or the project number, matching the
			// header text set above.
			if (Configuration.useTrackingNumber) {
				item.setText(PROJECT, BriefProjectList.getBriefProject(t.getParentID()).getTrackingNumber());
			}
			else {
				item.setText(PROJECT, BriefProjectList.getBriefProject(t.getParentID()).getProjectNum());
			}
		item.setText(ACTION, t.getComment());
		}
		} finally {
		table.setRedraw(true); 
		}
 	}
}
