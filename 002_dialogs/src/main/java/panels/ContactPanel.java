/*
 * Builds an SWT contacts panel: a sortable five-column table, New/Clone/Edit/Delete buttons and a
 * search-hint field, all sharing static state. Table rows are rebuilt by drawTable from briefList,
 * which updateContactTable reloads from ContactList, and drawTable sorts with the shared
 * comparator first, so a row's table index equals its briefList index. Handlers use that to map
 * the selected row to a unique ID and fetch the Person from ContactList. Edit, open and delete all
 * consult RAScalTop's open-contact registry, so an open dialog is brought forward rather than
 * duplicated or deleted under it. Only the constructor assigns table, so drawTable and
 * updateContactTable need a constructed panel, and a new instance replaces the previous one's
 * widgets.
 */
package panels;

import baseClasses.Person;

import database.ContactList;

import dialogs.ContactDialog;
import dialogs.ContactDialog.Function;

import java.util.ArrayList;
import java.util.Collections;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import topLevel.Configuration;
import topLevel.RAScalTop;

/**
 * Top-level panel for Contacts
 * 
 */

public class ContactPanel
{
	/**
	 * Column values for Contact Table
	 */
	private final static int NAME = 0;
	/**
	 * These indexes must match the order of the setText calls in drawTable, because both the
	 * column array and the comparator address columns by these numbers.
	 */
	private final static int COMPANY = 1;
	private final static int CITY = 2;
	private final static int PHONE = 3;
	private final static int EMAIL = 4;
	
	/**
	 * First visible row, restored by drawTable after every rebuild; saved before a dialog opens
	 * and reset to 0 when a header is clicked.
	 */
	private static int topIndex;
	
	/**
	 * Source of the table rows; drawTable sorts it in place, so table row i shows element i.
	 */
	private static ArrayList<Person> briefList;
	/**
	 * Holds the current sort column and direction, which persist across every redraw.
	 */
	private static ContactListComparator comparator;
	private static Table table;
	private static Composite tableWrapper;
	/**
	 * Owner of the information and confirmation message boxes.
	 */
	private static Shell   parentShell;
	private static Button newButton;
	private static Button cloneButton;
	private static Button editButton;
	private static Button deleteButton;
	private static Text hintText;
	private static Label hintLabel;

	/**
	 * Constructor
	 * 
	 * @param parent
	 */
	public ContactPanel (Composite parent)
	{
		parentShell = parent.getShell();
		tableWrapper = parent;
		
		// Layout
		FormLayout layout = new FormLayout();
		// Margins scale with RAScalTop.dsf and the cast truncates, e.g. dsf 1.5 gives 15 pixels.
		layout.marginHeight = (int) (10*RAScalTop.dsf);
		layout.marginWidth  = (int) (10*RAScalTop.dsf);
		parent.setLayout(layout);
		parent.setVisible(true);
		
		// Starts empty, so the table has no rows until updateContactTable is called.
		briefList = new ArrayList<>();
		topIndex = 0;
		
		comparator = new ContactListComparator();
		// Initial sort is Name with direction 0, the same state findPerson resets to for short
		// hints.
		comparator.setColumn(NAME);
		comparator.setDirection(0);

		/* Create a table in the top of the Panel */
		table = new Table(parent, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
		
		// Table fills the full width and the top 85% of the panel, leaving room for the button row
		// placed at 92%.
		FormData formData = new FormData();
		formData.top 	= new FormAttachment(0);
		formData.left 	= new FormAttachment(0);
		formData.right 	= new FormAttachment(100); 
		formData.bottom = new FormAttachment(85);
		
		table.setLayoutData(formData);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setToolTipText("double-click to view or edit a Contact");
		table.addListener(SWT.MouseDoubleClick, new Listener () {
			public void handleEvent (Event event)
			{
				// Do nothing if nothing is selected in the table
				if (table.getSelectionIndex() < 0) return;
				// Saved so the next drawTable returns to the same scroll position.
				topIndex = table.getTopIndex();
				
				// The selected row index is used on briefList, then the Person is fetched from
				// ContactList by its unique ID.
				Person p = ContactList.getPerson(briefList.get(table.getSelectionIndex()).getUniqueID());
				
				// A dialog already registered for this ID is raised instead of opening a second
				// one.
				if (RAScalTop.isContactOpen(p.getUniqueID())) {
					RAScalTop.getOpenContact(p.getUniqueID()).getShell().forceActive();
					return;
				}
				else {
					// Owner here is the shell of the panel's parent, whereas the Edit button uses
					// RAScalTop.topShell; the dialog is registered before its title and data are
					// set.
					ContactDialog dialog = new ContactDialog(parent.getParent().getShell(), p, Function.EDIT);
  					RAScalTop.openContact(p.getUniqueID(), dialog);
					dialog.setTitle("Information for " + p.getName());
					dialog.setData(p);
	   			}
			}
		});
		
		// Only the DEL key acts; every other key falls through with no effect.
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed (KeyEvent evt)
			{
				int index = table.getSelectionIndex();
				if (index == -1) return;		// Do nothing if nothing is selected in the table

				// Check for Contact rows deleted from Table 
				
				if (evt.keyCode == SWT.DEL) {
					// Deletion is refused while this contact's dialog is open, and that dialog is
					// raised with an explanation.
					Person p = ContactList.getPerson(briefList.get(table.getSelectionIndex()).getUniqueID());
					if (RAScalTop.isContactOpen(p.getUniqueID())) {
						RAScalTop.getOpenContact(p.getUniqueID()).getShell().forceActive();
						MessageBox mb = new MessageBox(parentShell, SWT.OK|SWT.ICON_INFORMATION |
								                                    SWT.APPLICATION_MODAL);
						mb.setMessage(p.getName() + " is open." +
								"\nClose the window first.");
						mb.setText("Information");
						mb.open();
						return;
					}
					// Confirm delete using message box if not CNTL-DEL
					if ((evt.stateMask & SWT.CTRL) == 0) {
						// Answering No cancels the delete.
						if (fireMessageBox(p)==SWT.NO) return; 
					}
					
					// Deletes by the still-selected row's ID, then reloads and redraws, which
					// clears the selection.
					ContactList.deletePerson(briefList.get(table.getSelectionIndex()).getUniqueID());
					updateContactTable();
					// Moves the selection up one row, e.g. deleting row 3 selects row 2; deleting
					// row 0 leaves nothing selected.
					if (index > 0) table.setSelection(index-1);
				}	
			}
		});
		
		// Array slots are the column constants, so each header listener and drawTable agree on
		// positions.
		TableColumn[] columns = new TableColumn[5];

		columns[NAME] = new TableColumn(table, SWT.LEFT);
		columns[NAME].setText("Name");
		columns[NAME].setToolTipText("click to sort by Name");
		columns[NAME].setWidth((int)(180*RAScalTop.dsf));

		// Each header click sets the column and reverses direction, so clicking the same header
		// twice alternates the order; topIndex 0 scrolls the redrawn table to the top.
		columns[NAME].addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event)
			{
				comparator.setColumn(NAME);
				comparator.reverseDirection();
				topIndex = 0;
				drawTable();
			}
		});

		columns[COMPANY] = new TableColumn(table, SWT.LEFT);
		columns[COMPANY].setText("Company");
		columns[COMPANY].setToolTipText("click to sort by Company");
		columns[COMPANY].setWidth((int)(200*RAScalTop.dsf));

		columns[COMPANY].addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event)
			{
				comparator.setColumn(COMPANY);
				comparator.reverseDirection();
				topIndex = 0;
				drawTable();
			}
		});

		columns[CITY] = new TableColumn(table, SWT.LEFT);
		columns[CITY].setText("City");
		columns[CITY].setToolTipText("click to sort by City");
		columns[CITY].setWidth((int)(120*RAScalTop.dsf));

		columns[CITY].addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event)
			{
				comparator.setColumn(CITY);
				comparator.reverseDirection();
				topIndex = 0;
				drawTable();
			}
		});

		columns[PHONE] = new TableColumn(table, SWT.LEFT);
		columns[PHONE].setText("Phone");
		columns[PHONE].setToolTipText("click to sort by Phone");
		columns[PHONE].setWidth((int)(120*RAScalTop.dsf));

		columns[PHONE].addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event)
			{
				comparator.setColumn(PHONE);
				comparator.reverseDirection();
				topIndex = 0;
				drawTable();
			}
		});
		
		columns[EMAIL] = new TableColumn(table, SWT.LEFT);
		columns[EMAIL].setText("Email");
		columns[EMAIL].setToolTipText("click to sort by Email");
		columns[EMAIL].setWidth((int)(260*RAScalTop.dsf));

		columns[EMAIL].addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event)
			{
				comparator.setColumn(EMAIL);
				comparator.reverseDirection();
				topIndex = 0;
				drawTable();
			}
		});

		// Horizontal gap between adjacent buttons, scaled like the margins.
		int hSpace = (int) (15*RAScalTop.dsf);
		/*
		 * Contact buttons
		 */
		newButton = new Button(parent, SWT.BORDER | SWT.PUSH);
		formData = new FormData();
		formData.width = (int) (60*RAScalTop.dsf);
		// New sits at 92% height and 30% width; the other buttons align to its top and chain
		// rightward hSpace apart.
		formData.top = new FormAttachment(92);
		formData.left = new FormAttachment(30);
		newButton.setLayoutData(formData);
		newButton.setText("New");
		newButton.setToolTipText("Creates a new contact");
		newButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent evt)
			{
				// A fresh Person is registered under its new ID; the table is not touched here.
				Person p = new Person();
				ContactDialog dialog = new ContactDialog(RAScalTop.topShell, p, Function.NEW);
 				RAScalTop.openContact(p.getUniqueID(), dialog);
				dialog.setTitle("New Contact Information");
  			}
		});
		
		cloneButton = new Button(parent, SWT.BORDER | SWT.PUSH);
		formData = new FormData();
		formData.width = (int) (60*RAScalTop.dsf);
		formData.top = new FormAttachment(newButton, 0, SWT.TOP);
		formData.left = new FormAttachment(newButton, hSpace, SWT.RIGHT);
		cloneButton.setLayoutData(formData);
		cloneButton.setText("Clone");
		cloneButton.setToolTipText("Creates a new contact\nbased on the selected contact");
		cloneButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent evt)
			{
				// Do nothing if nothing is selected in the table
				if (table.getSelectionIndex() < 0) return;
				topIndex = table.getTopIndex();

				// New Contact
				Person p = new Person();
				// Clone opens a NEW dialog for a fresh Person registered under that new ID, so the
				// source contact is not marked open.
				ContactDialog dialog = new ContactDialog(RAScalTop.topShell, p, Function.NEW);
				RAScalTop.openContact(p.getUniqueID(), dialog);
			
				// Copy from existing Contact
				p = ContactList.getPerson(briefList.get(table.getSelectionIndex()).getUniqueID());
				dialog.setTitle("New Contact Information based on " + p.getName());
				dialog.setData(p);
			}
		});
		
		editButton = new Button(parent, SWT.BORDER | SWT.PUSH);
		formData = new FormData();
		formData.width = (int) (60*RAScalTop.dsf);
		formData.top = new FormAttachment(newButton, 0, SWT.TOP);
		formData.left = new FormAttachment(cloneButton, hSpace, SWT.RIGHT);
		editButton.setLayoutData(formData);
		editButton.setText("Edit");
		editButton.setToolTipText("Edit or View an existing contact\nor double-click an item");
		editButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent evt)
			{
				// Do nothing if nothing is selected in the table
				if (table.getSelectionIndex() == -1) return;
				topIndex = table.getTopIndex();
				
				Person p = ContactList.getPerson(briefList.get(table.getSelectionIndex()).getUniqueID());
				
				if (RAScalTop.isContactOpen(p.getUniqueID())) {
					RAScalTop.getOpenContact(p.getUniqueID()).getShell().forceActive();
					return;
				}
				else {
					// Same flow as double-click, except the dialog is owned by RAScalTop.topShell.
					ContactDialog dialog = new ContactDialog(RAScalTop.topShell, p, Function.EDIT);
					RAScalTop.openContact(p.getUniqueID(), dialog);
					dialog.setTitle("Information for " + p.getName());
					dialog.setData(p);
				}
			}
		});
		
		deleteButton = new Button(parent, SWT.BORDER | SWT.PUSH);
		formData = new FormData();
		formData.width = (int) (60*RAScalTop.dsf);
		formData.top = new FormAttachment(newButton, 0, SWT.TOP);
		formData.left = new FormAttachment(editButton, hSpace, SWT.RIGHT);
		deleteButton.setLayoutData(formData);
		deleteButton.setText("Delete");
		deleteButton.setToolTipText("Deletes the selected contact\nor DEL key OR\nCNTL-DEL to skip warning");
		deleteButton.setVisible(true);
		deleteButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent evt)
			{
				// Do nothing if nothing is selected in the table
				if (table.getSelectionIndex() == -1) return;
				// Determine if Person is open
				Person p = ContactList.getPerson(briefList.get(table.getSelectionIndex()).getUniqueID());
				// Same open-contact guard as the DEL key path.
				if (RAScalTop.isContactOpen(p.getUniqueID())) { 
					RAScalTop.getOpenContact(p.getUniqueID()).getShell().forceActive();
					MessageBox mb = new MessageBox(parentShell, SWT.OK|SWT.ICON_INFORMATION |
							                                    SWT.APPLICATION_MODAL);
					mb.setMessage(p.getName() + " is open." +
										"\nClose the window first.");
					mb.setText("Information");
					mb.open();
					return;
				}
				// Confirm delete using message box
				if (fireMessageBox(p) == SWT.NO) return; 
					
				// Unlike the DEL key, the button always confirms and does not reselect a
				// neighbouring row.
				ContactList.deletePerson(briefList.get(table.getSelectionIndex()).getUniqueID());
				updateContactTable();
			}
		});
		
		/* Search hints */
		hintText = new Text(parent, SWT.BORDER | SWT.LEFT);
		hintText.setToolTipText("Enter search hint");
		formData = new FormData();
		formData.width = (int) (75*RAScalTop.dsf);
		// Bottom aligned 2 pixels above New's bottom edge, at 7% of the panel width.
		formData.bottom = new FormAttachment(newButton, -2, SWT.BOTTOM);
		formData.left = new FormAttachment(7);
		hintText.setCursor(RAScalTop.CURSOR_ARROW);
		hintText.setLayoutData(formData);
		hintText.addListener(SWT.Modify, new Listener()
		{
			public void handleEvent (Event event)
			{
				// Every edit scrolls the matching row to the top of the table; the selection is
				// not changed.
				table.setTopIndex(findPerson(hintText.getText()));
			}
		});
		
		/*
		 * Search hint label
		 */
		hintLabel = new Label(parent, SWT.LEFT);
		formData = new FormData();
		// Label sits 3 pixels above the hint field, indented 5 pixels from its left edge.
		formData.bottom = new FormAttachment(hintText, -3, SWT.TOP);
		formData.left = new FormAttachment(hintText, 5, SWT.LEFT);
		hintLabel.setText("Search Hint");
		hintLabel.setBackground(RAScalTop.bgColor);
		hintLabel.setLayoutData(formData);
	}
	
	/**
	 * Hints shorter than 2 characters, including empty, reset the sort to Name direction 0 and
	 * redraw; the scan then returns the index of the first row whose last name starts with the
	 * hint, ignoring case, e.g. "sm" matches "Smith". No match returns 0. Longer hints scan in
	 * whatever order the current sort left.
	 */
	private int findPerson (String hint)
	{
		int index = 0;
		if (hint.length() < 2) { 
			comparator.setDirection(0);
			comparator.setColumn(NAME);
			Collections.sort(briefList, comparator);
			drawTable();
		}
		for (int i=0; i<briefList.size(); i++) {
			String name = briefList.get(i).getNameLast().toLowerCase();
			// Length check keeps substring from throwing on last names shorter than the hint.
			if (name.length() >= hint.length() &&
				name.substring(0, hint.length()).equals(hint.toLowerCase()))  {
				index = i;
				break;
			}

		}
		return index;
	}
	/**
	 * Returns SWT.YES or SWT.NO from the modal box; callers abort only on SWT.NO.
	 */
	private int fireMessageBox(Person p)
	{
		int returnCode;

		// Confirm delete using message box
		MessageBox mb = new MessageBox(parentShell, SWT.ICON_QUESTION
							| SWT.YES | SWT.NO | SWT.APPLICATION_MODAL);
		mb.setText("Question");
		String m = "Are you sure you want to delete\n";
		// The title is left out for business entities, leaving just the leading space before the
		// name.
		m += "\n    " + (p.isBusinessEntity() ? "" : p.getTitle()) + 
				" " + p.getName() + "\n";
		m += "\n  from the Database?";

		mb.setMessage(m);
		returnCode = mb.open();
		return returnCode;
	}
	
	/**
	 * Used to programmatically force an update of the Contact Table
	 */
	public static void updateContactTable ()
	{
		// drawTable sorts the list object returned here in place.
		briefList = ContactList.getContacts();
		drawTable();
	}
	
	/**
	 * Out-of-band Contact Table refresh
	 */
	public static void drawTable()
	{
		// Redraw is suspended so rows are not repainted one by one while the table is emptied and
		// refilled.
		table.setRedraw(false);
		table.removeAll();
		// Sorting before creating items keeps table row order equal to briefList order, which
		// selection lookups rely on.
		Collections.sort(briefList, comparator);
		
		for (int i=0; i<briefList.size(); i++) {
			Person p = briefList.get(i);	
			final TableItem item = new TableItem(table, SWT.NONE);
			// Archived contacts get fgColor only when hidden contacts are shown.
			if (Configuration.showHidden && p.isArchive())
				item.setForeground(RAScalTop.fgColor);
			// c steps through columns 0 to 4 in the order of the column constants.
			int c = 0;
			item.setText(c++, p.getNameLastFirst());
			item.setText(c++, p.getCompany());
			item.setText(c++, p.getCity());
			item.setText(c++, p.getPhoneNum());	
			item.setText(c++, p.getEmail());
		}
		table.setRedraw(true);
		// Restored only after the rows exist, since the top index must refer to an existing item.
		table.setTopIndex(topIndex);
	}
	
	public Rectangle getContactPanelBounds ()
	{
		// Bounds of the composite passed to the constructor, not of the table.
		return tableWrapper.getBounds();
	}
}
