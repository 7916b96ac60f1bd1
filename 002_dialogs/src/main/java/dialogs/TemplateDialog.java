/*
 * Shows a modal dialog that lists report templates in a one-column table and works in one of two
 * modes chosen by Caller. In MENU mode the user edits or deletes templates, and Save writes the
 * edited list back to TemplateList. In PROJECT mode a double-click or a new-report button starts a
 * fresh report for the stored project and closes the dialog. The constructor builds the shell,
 * then calls initComponents to create widgets and listeners, then drawTable to fill the table. It
 * also registers with TemplateList so that update reloads the list and redraws. All widgets and
 * data sit in static fields, so each new dialog replaces the state of any earlier one.
 */
package dialogs;

import baseClasses.Project;
import baseClasses.RAScalTime;
import baseClasses.Report;
import baseClasses.UpdateListener;

import database.TemplateList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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

import panels.ReportPanel;

import topLevel.RAScalTop;

import utilities.Help;

/**
 * The listeners and the static drawTable share the static fields below, so they always act on the
 * most recently constructed dialog.
 */
public class TemplateDialog implements UpdateListener {

	/**
	 * Selects the dialog mode: MENU edits the stored templates, while PROJECT turns a template or
	 * blank standard into a new report for a project.
	 */
	public static enum Caller {
		MENU,
		PROJECT
	}
	
	/**
	 * A class for comparing Report Titles
	 */
	private class TemplateComparator implements Comparator<Report> {

		/**
		 * Holds only 1 (ascending by title) or 0 (descending); reverseDirection toggles between
		 * the two.
		 */
		private int direction = 1;
		/**
		 * Constructor
		 */
		public TemplateComparator() {}
		
		/**
		 * Compares two report titles
		 * @param t1
		 * @param t2
		 * @returns the difference between two strings
		 */
	    public int compare(Report t1, Report t2) {
	    	// Titles are compared with String.compareTo, so the order is case-sensitive and
	    	// uppercase sorts before lowercase; a descending sort just negates the result.
	    	int rc = 0;
	    	rc = t1.getTitle().compareTo(t2.getTitle());
	        if (direction == 0) rc = -rc;
	        return rc;
	    }
	    
	    /**
	     * Reverses the sort direction
	     */
	    public void reverseDirection() {
	    	// 1 - direction maps 1 to 0 and 0 to 1, so each header click flips the order.
	    	direction = 1 - direction;
	    	return;
	    }
	}

	/**
	 * Static Instance Variables
	 */
	private static Shell shell;						// This window
	/**
	 * Parent for the ReportDialogs opened from this dialog, and the reference for where this
	 * dialog is placed.
	 */
	private static Shell parent;					// The Parent shell (window)
	/**
	 * Kept in the same order as the table rows after drawTable sorts it, so a table selection
	 * index is also an index into this list.
	 */
	private static ArrayList<Report> list;			// List of Templates
	/**
	 * Read by every listener to choose between MENU and PROJECT behaviour.
	 */
	private static Caller caller;					// Caller Id
	
	/**
	 * Class Instance Variables
	 */
	private static Table table;
	private static Button helpButton;
	private static Button prowButton;
	private static Button tas2022Button;
	private static Button tas2012Button;
	private static Button adaButton;
	private static Button deleteButton;
	private static Button saveButton;
	private static Button cancelButton;
	private static Label titleLabel;
	/**
	 * Source of the template reports and the target of Save; this dialog is registered on it as an
	 * UpdateListener.
	 */
	private static TemplateList templateList;
	/**
	 * Shared by drawTable and the column-header listener, so the sort direction persists across
	 * redraws while the dialog is open.
	 */
	private static TemplateComparator comparator;
	
	/* Variables for a template reference */
	private static Project project = null;
	/**
	 * Set only by the project constructor and cleared for MENU; the project field is not cleared,
	 * so in MENU mode it keeps the last project passed in.
	 */
	private static ReportPanel panel = null;
	
	/**
	 * Constructor - Used by "Report->Template Manager" call
	 * @param parent
	 */
	public TemplateDialog(Shell parent, Caller caller) {
		TemplateDialog.parent = parent;
		
		/* Create a new shell. */
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
		TemplateDialog.caller = caller;
		// Only panel is reset here; project keeps any earlier value, but the MENU paths create
		// their own new Project instead of using it.
		if (caller == Caller.MENU) panel = null; // a template from the menu belongs to no project

		/* Gets the list of Templates */
		templateList = TemplateList.getTemplateList();
		// The registration lets a change in TemplateList call update, which refreshes the table
		// while the dialog is open.
		templateList.addListener(this);
		TemplateDialog.list = TemplateList.getTemplateReports();
		
        /* Instantiate the Template Comparator */
        comparator = new TemplateComparator();

		/* Sets the size and title of the window */
		shell.setSize((int)(560*RAScalTop.dsf), (int)(430*RAScalTop.dsf));
		if ( caller == Caller.MENU ) {
			shell.setText("Report Template Manager"); }
		else {
			shell.setText("Report Templates"); }
		shell.setBackground(RAScalTop.bgColor);
		shell.setImage(RAScalTop.iconImage);
		
		/* Gets the top level shell (parent) location */
 		Rectangle parentBounds = parent.getBounds();
 		
		/* Sets the location of this window relative to the parent */
		int x = parentBounds.x + parentBounds.width / 5;
		// Offsets the dialog by a fifth of the parent's size; a parent at x=100 with width 1000
		// puts the dialog at x=300.
		int y = parentBounds.y + parentBounds.height / 5;
		shell.setLocation(x, y);

		/* Initialize the GUI */
		initComponents();
		// initComponents must run first, because drawTable uses the table and comparator that it
		// creates.
		drawTable();
		
		/* Opens the GUI window */
		shell.open();

		return;
	}
	
	/**
	 * Constructor - Used by "Create Report" call
	 * @param parent
	 */
	public TemplateDialog( Shell parent, Project project, ReportPanel panel ) {
		// The static project and panel are set before delegating, because the inner constructor
		// and its listeners read them from the static fields.
		TemplateDialog.project = project;
		TemplateDialog.panel = panel;
		// The delegated instance builds and opens the dialog in PROJECT mode; this outer object
		// creates no widgets of its own.
		new TemplateDialog( parent, Caller.PROJECT );
	}
	
	/**
	 * Initializes all of the Components of the GUI and adds the listeners
	 */
	private void initComponents() {
		
		// Spacing and sizes are scaled by RAScalTop.dsf; with dsf 1.5, hSpace becomes 45 pixels.
		int hSpace = (int)(30*RAScalTop.dsf);
		int vSpace = (int)(20*RAScalTop.dsf);
		
		/* Creates the window layout */
		FormLayout layout = new FormLayout();
		layout.marginHeight = (int)(10*RAScalTop.dsf);
		layout.marginWidth = (int)(10*RAScalTop.dsf);
		shell.setLayout(layout);
		
		/* Help Button */
		helpButton = new Button(shell, SWT.PUSH);
		FormData formData = new FormData();
		formData.width = (int)(32*RAScalTop.dsf);
		formData.height = (int)(32*RAScalTop.dsf);
		formData.top = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		helpButton.setLayoutData(formData);
		helpButton.setImage(RAScalTop.helpImage);
		helpButton.setToolTipText("Opens the Help System");
		helpButton.setVisible(true);
		helpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				if (caller == Caller.MENU) {
					Help.launchHelp("Template1");
				} else {
					Help.launchHelp("Template2");
				}
				return;
			}
		});
		
		/* Templates Table */
		table = new Table(shell, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
		formData = new FormData();
		// Attachments are percentages of the shell: the table spans 10% to 67% of its height, and
		// the new-report buttons start at 74%.
		formData.top = new FormAttachment(10);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(67);
		table.setLayoutData(formData);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		/* Handle when user double-clicks on a table row */
		table.addListener(SWT.MouseDoubleClick, new Listener() {
			public void handleEvent(Event event) {
				int index = table.getSelectionIndex();
				if (index < 0) {
					MessageBox mb = new MessageBox(shell, SWT.OK);
					mb.setMessage("You must select a Report Template.");
					mb.open();
					return;
				}
				// The template is cloned so that edits or the PROJECT-mode resets below never
				// change the entry held in the list.
				Report report = list.get(index).clone();
				report.setSaved(true);
				if ( caller == Caller.MENU ) {
					@SuppressWarnings("unused")
					ReportDialog reportDialog = new ReportDialog( parent, new Project(), panel, report, report.getUniqueID(), ReportDialog.Type.EDIT, true );
				} else {
					// In PROJECT mode the copy becomes an ordinary report: it gets a new
					// time-based ID, a blank title and the current date, and it is marked as not a
					// template and unsaved.
					report.setUniqueId(System.currentTimeMillis());
					report.setTitle("");
					report.setDate(new RAScalTime(RAScalTime.Time.TIME_NOW));
					report.setTemplate(false);
					report.setSaved(false);
					@SuppressWarnings("unused")
					ReportDialog reportDialog = new ReportDialog( parent, project, panel, report, report.getUniqueID(), ReportDialog.Type.NEW, false );
					shell.close();
				}
				return;
			}
		});
		
		/* Handle when user presses the 'delete' key */
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				// Deleting with the key is allowed only in MENU mode; in PROJECT mode the list
				// cannot be changed.
				if ( caller == Caller.PROJECT ) return;
				int index = table.getSelectionIndex();
				if ( index == -1 ) return;
				if (evt.keyCode == SWT.DEL) {
					// The removal affects only the in-memory list until Save stores it; Cancel
					// closes without calling setTemplateList.
					list.remove(index);
					drawTable();
					// Selection moves to the row above the deleted one; deleting row 0 leaves
					// nothing selected.
					if ( index > 0 )
						table.setSelection(index - 1);
				}
				return;
			}
		});
		
		/* Create the columns for the template table */
		TableColumn[] columns = new TableColumn[1];
		columns[0] = new TableColumn(table, SWT.LEFT);
		columns[0].setText("Template Title");
		columns[0].setWidth((int)(530*RAScalTop.dsf));

		/* Listener which sorts when the column header (any column) is selected */
    	columns[0].addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent event) {
                // The direction is flipped before the redraw, because drawTable re-sorts the list
                // on every call.
                comparator.reverseDirection();
                drawTable();
                return;
            }
        });
		
		/* Label above Templates list */
		titleLabel = new Label(shell, SWT.CENTER);
		formData = new FormData();
		formData.bottom = new FormAttachment(table, - (int)(10*RAScalTop.dsf), SWT.TOP);
		if (caller == Caller.MENU) {
			// The label is placed a fixed scaled distance left of the centre line, and the offset
			// grows with the longer PROJECT-mode text.
			formData.left = new FormAttachment(50, - (int)(110*RAScalTop.dsf));
			titleLabel.setText("Double-click to edit a Report Template");
		} else {
			formData.left = new FormAttachment(50, - (int)(130*RAScalTop.dsf));
			titleLabel.setText("Double-click to open a Template as a new Report");
		}
		titleLabel.setBackground(RAScalTop.bgColor);
		titleLabel.setLayoutData(formData);
		
		tas2022Button = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(74);
		formData.left = new FormAttachment(10);
		tas2022Button.setLayoutData(formData);
		tas2022Button.setText("New 2022 TAS");
		// This button is created disabled and nothing in this dialog enables it, so its listener
		// cannot fire from a click.
		tas2022Button.setEnabled(false);
		if ( caller == Caller.MENU )
			tas2022Button.setToolTipText("Creates a new TAS (2022) Report Template");
		else
			tas2022Button.setToolTipText("Creates a blank TAS (2022) Report");
		tas2022Button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				Project p = new Project();
				Report r = new Report();
				r.setCode("Texas Accessibility Standard (2022)");
				// MENU opens a NEW report on a fresh Project with the last argument true, the same
				// value used for template edits; PROJECT uses the stored project and panel and
				// then closes this dialog.
				if ( caller == Caller.MENU ) {
					@SuppressWarnings("unused")
					ReportDialog reportDialog = new ReportDialog( parent, p, panel, r, r.getUniqueID(), ReportDialog.Type.NEW, true );
				} else {
					@SuppressWarnings("unused")
					ReportDialog reportDialog = new ReportDialog( parent, project, panel, r, r.getUniqueID(), ReportDialog.Type.NEW, false );
					shell.close();
				}
				return;
			}
		});

	
		tas2012Button = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(tas2022Button, 0, SWT.TOP);
		formData.left = new FormAttachment(tas2022Button, hSpace, SWT.RIGHT);
		tas2012Button.setLayoutData(formData);
		tas2012Button.setText("New 2012 TAS");
		if ( caller == Caller.MENU )
			tas2012Button.setToolTipText("Creates a new TAS (2012) Report Template");
		else
			tas2012Button.setToolTipText("Creates a blank TAS (2012) Report");
		tas2012Button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				Project p = new Project();
				Report r = new Report();
				// The report's code string selects the standard; the four new-report buttons
				// differ only in this string and in their labels.
				r.setCode("Texas Accessibility Standard (2012)");
				if ( caller == Caller.MENU ) {
					@SuppressWarnings("unused")
					ReportDialog reportDialog = new ReportDialog( parent, p, panel, r, r.getUniqueID(), ReportDialog.Type.NEW, true );
				} else {
					@SuppressWarnings("unused")
					ReportDialog reportDialog = new ReportDialog( parent, project, panel, r, r.getUniqueID(), ReportDialog.Type.NEW, false );
					shell.close();
				}
				return;
			}
		});

		
		prowButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(tas2022Button, 0, SWT.TOP);
		formData.left = new FormAttachment(tas2012Button, hSpace, SWT.RIGHT);
		prowButton.setLayoutData(formData);
		prowButton.setText(" New PROWAG ");		
		if ( caller == Caller.MENU )
			prowButton.setToolTipText("Creates a new PROWAG (2023) Report Template");
		else
			prowButton.setToolTipText("Creates a blank PROWAG (2023) Report");
		prowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				Project p = new Project();
				Report r = new Report();
				r.setCode("Public Right-of-Way (2023)");
				if ( caller == Caller.MENU ) {
					@SuppressWarnings("unused")
					ReportDialog reportDialog = new ReportDialog( parent, p, panel, r, r.getUniqueID(), ReportDialog.Type.NEW, true );
				} else {
					@SuppressWarnings("unused")
					ReportDialog reportDialog = new ReportDialog( parent, project, panel, r, r.getUniqueID(), ReportDialog.Type.NEW, false );
					shell.close();
				}
				return;
			}
		});
		
		adaButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(tas2022Button, 0, SWT.TOP);
		formData.left = new FormAttachment(prowButton, hSpace, SWT.RIGHT);
		adaButton.setLayoutData(formData);
		adaButton.setText(" New ADA ");
		if ( caller == Caller.MENU )
			adaButton.setToolTipText("Creates a new ADA Report Template");
		else
			adaButton.setToolTipText("Creates a blank ADA Report");
		adaButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				Project p = new Project();
				Report r = new Report();
				r.setCode("ADA (2010)");
				if ( caller == Caller.MENU ) {
					@SuppressWarnings("unused")
					ReportDialog reportDialog = new ReportDialog( parent, p, panel, r, r.getUniqueID(), ReportDialog.Type.NEW, true );
				} else {
					@SuppressWarnings("unused")
					ReportDialog reportDialog = new ReportDialog( parent, project, panel, r, r.getUniqueID(), ReportDialog.Type.NEW, false );
					shell.close();
				}
				return;
			}
		});
		
		saveButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(60*RAScalTop.dsf);
		formData.top = new FormAttachment(tas2022Button, vSpace, SWT.BOTTOM);
		// The same button is Save in MENU mode and Cancel in PROJECT mode; it is placed further
		// right when it stands alone.
		if (caller == Caller.MENU) {
			formData.left = new FormAttachment(30);
		} else {
			formData.left = new FormAttachment(45);
		}
		saveButton.setLayoutData(formData);
		if ( caller == Caller.MENU ) {
			saveButton.setText("Save");
			saveButton.setToolTipText("Saves changes and Closes the Window");
		} else {
			saveButton.setText("Cancel");
			saveButton.setToolTipText("Closes the Window");
		}
		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				/* Stores the edited Template list */
				if ( caller == Caller.MENU )
					templateList.setTemplateList(list);
				shell.close();
				return;
			}
		});
		
		if ( caller == Caller.MENU ) {
			cancelButton = new Button(shell, SWT.PUSH | SWT.BORDER);
			formData = new FormData();
			formData.width = (int)(60*RAScalTop.dsf);
			formData.top = new FormAttachment(saveButton, 0, SWT.TOP);
			formData.left = new FormAttachment(saveButton, hSpace, SWT.RIGHT);
			cancelButton.setLayoutData(formData);
			cancelButton.setText("Cancel");
			cancelButton.setToolTipText("Discards changes and Closes the Window");
			cancelButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					shell.close();
					return;
				}
			});

			deleteButton = new Button(shell, SWT.PUSH | SWT.BORDER);
			formData = new FormData();
			formData.width = (int)(60*RAScalTop.dsf);
			formData.top = new FormAttachment(tas2022Button, vSpace, SWT.BOTTOM);
			formData.left = new FormAttachment(cancelButton, hSpace, SWT.RIGHT);
			deleteButton.setLayoutData(formData);
			deleteButton.setText("Delete");
			deleteButton.setToolTipText("Deletes the selected Report Template");
			deleteButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					int index = table.getSelectionIndex();
					if ( index < 0 ) return;
					// The confirmation box uses the top-level shell as its parent rather than this
					// dialog's shell.
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.YES | SWT.NO | SWT.ICON_QUESTION);
					mb.setText("Question");
					mb.setMessage("Are you sure you want to delete this Template?");
					int returnCode = mb.open();
					if (returnCode == SWT.NO)
						return;
					// Like the DEL key, this changes only the in-memory list and the table until
					// Save is pressed.
					list.remove(index);
					drawTable();
					return;
				}
			});
		}
		
		return;
	}

	/**
	 * The method is static and depends on table, list and comparator, all set up by the
	 * constructor before the first call.
	 */
	public static void drawTable() {
		
		/* Disable updating of the Table */
		table.setRedraw(false);
		
		/* Clear the Table */
		table.removeAll();

		// Sorting list in place keeps list index i aligned with table row i, which the
		// double-click, DEL key and Delete button all rely on.
		Collections.sort(list, comparator);
		
		for (int i=0; i<list.size(); i++) {
			TableItem item = new TableItem(table, SWT.NULL);
			item.setText(0, list.get(i).getTitle());
		}
		
		/* Enable updating of the Table */
		table.setRedraw(true);
		return;
	}

	@Override
	public void update() {
		// The list reference is replaced with the one TemplateList now provides and then redrawn
		// with the current sort direction.
		list = TemplateList.getTemplateReports();
		drawTable();
	}
}
