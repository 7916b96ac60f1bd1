/*
 * Shows a modal window listing contacts in a sortable four-column table and, when the user picks
 * one by double click or OK, writes that person into the calling ProjectDialog and its project
 * according to the callerItem key. The constructor builds the widgets, loads and sorts the
 * contacts, then opens the shell. The contact list, comparator and table are static, so the public
 * static updateContactTable and drawTable work on whichever picker was built last and assume one
 * has been built. Every sort reorders briefList and redraws, keeping table row i equal to
 * briefList entry i, which saveAndClose relies on. Typing in the search hint scrolls the table to
 * the first matching last name.
 */
package dialogs;

import baseClasses.Person;
import baseClasses.Project;

import database.ContactList;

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

import panels.ContactListComparator;
import panels.ContactPanel;

import topLevel.RAScalTop;

import utilities.Help;

/**
 * This class provides the dialog for choosing a person from the contact list
 * and entering it into the calling project dialog.
 */
public class PeoplePickerDialog {
	
	// GUI components
	private Shell shell;
	/**
	 * Contacts in display order; row i of the table shows briefList.get(i), so any reordering must
	 * be followed by drawTable.
	 */
	private static ArrayList<Person> briefList;
	/**
	 * Shared sort settings; header clicks and short search hints change its column and direction.
	 */
	private static ContactListComparator comparator;
	private static Table table;
	private static Button helpButton;
	private static Button okButton;
	private static Button newButton;
	private static Button cancelButton;
	private static Label  hintLabel;
	private static Text   hintText;
	
	/**
	 * Column indexes, used for the columns array, the comparator's column and the order of setText
	 * calls in drawTable.
	 */
	private final static int NAME=0;
	private final static int COMPANY=1;
	private final static int CITY=2;
	private final static int PHONE=3;
	
	private ProjectDialog caller;
	private Project project;
	/**
	 * Key choosing which project field, or which panel, receives the chosen person; see
	 * saveAndClose.
	 */
	private String callerItem;
	
	public PeoplePickerDialog(Shell parent, ProjectDialog caller, Project project, String callerItem) {
		this.caller=caller;
		this.project=project;
		this.callerItem=callerItem;
		briefList=new ArrayList<Person>();
		
		// Create the top-level window for this dialog
		shell=new Shell(parent, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
		shell.setSize((int)(560 * RAScalTop.dsf), (int)(380 * RAScalTop.dsf));
		shell.setText("Select a person");
		shell.setBackground(RAScalTop.bgColor);
		shell.setImage(RAScalTop.iconImage);
		// Places the dialog a tenth of the parent's size in from its top-left corner, e.g. a
		// 1000x800 parent at (100,50) puts it at (200,130).
		Rectangle parentBounds=parent.getBounds();
		int x=parentBounds.x + parentBounds.width/10;
		int y=parentBounds.y + parentBounds.height/10;
		shell.setLocation(x,y);
		// initComponents must run first because updateContactTable sorts with the comparator and
		// draws into the table it creates.
		initComponents();
		updateContactTable();
		
		shell.open();
	}

	public void setTitle(String title) {
		shell.setText(title);
		return;
	}
	
	/**
	 * Creates the components on the form
	 **/
	private void initComponents() {
		final int hSpace = (int) (20 * RAScalTop.dsf);

		FormLayout layout=new FormLayout();
		layout.marginHeight=(int) (10 * RAScalTop.dsf);
		layout.marginWidth=(int) (20 * RAScalTop.dsf);
		shell.setLayout(layout);

		helpButton=new Button(shell, SWT.PUSH);
		FormData formData=new FormData();
		formData.width=(int) (32 * RAScalTop.dsf);
		formData.height=(int) (32 * RAScalTop.dsf);
		formData.top=new FormAttachment(0);
		formData.right=new FormAttachment(100);
		helpButton.setLayoutData(formData);
		helpButton.setImage(RAScalTop.helpImage);
		helpButton.setToolTipText("Opens the Help System");
		helpButton.setVisible(true);
		helpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				Help.launchHelp("ContactChooser");
			}
		});

		
		// Starts in name order with direction SWT.NONE, the same setting findPerson restores for
		// short hints.
		comparator=new ContactListComparator();
		comparator.setColumn(NAME);
		comparator.setDirection(SWT.NONE);

		table=new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL );
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		formData=new FormData();
		// The table spans 13% to 80% of the height, leaving room for the help button above and the
		// buttons and hint below.
		formData.top=new FormAttachment(13);
		formData.left=new FormAttachment(0);
		formData.right=new FormAttachment(100);
		formData.bottom=new FormAttachment(80);
		table.setLayoutData(formData);
		table.addListener(SWT.MouseDoubleClick, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// getSelectionIndex returns -1 when no row is selected.
				if (table.getSelectionIndex()<0) {
					// Invalid selection - the user double clicked on an empty row
					return;
				}
				saveAndClose();		
			}
		});
		
		// NOTE: percentages would be better than hard-coded widths
		
		TableColumn[] columns=new TableColumn[4];
		columns[NAME]=new TableColumn(table,SWT.LEFT);
		columns[NAME].setText("Name");
		columns[NAME].setWidth((int) (125 * RAScalTop.dsf));
		columns[NAME].addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Sets the column, calls reverseDirection on the comparator, then re-sorts and
				// redraws with the new settings; each of the four headers does the same.
				comparator.setColumn(NAME);
				comparator.reverseDirection();
				sortTable();
			}
		});

		columns[COMPANY]=new TableColumn(table,SWT.LEFT);
		columns[COMPANY].setText("Company");
		columns[COMPANY].setWidth((int) (125 * RAScalTop.dsf));
		columns[COMPANY].addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				comparator.setColumn(COMPANY);
				comparator.reverseDirection();
				sortTable();
			}
		});

		columns[CITY]=new TableColumn(table,SWT.LEFT);
		columns[CITY].setText("City");
		columns[CITY].setWidth((int) (125 * RAScalTop.dsf));
		columns[CITY].addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				comparator.setColumn(CITY);
				comparator.reverseDirection();
				sortTable();
			}
		});

		columns[PHONE]=new TableColumn(table,SWT.LEFT);
		columns[PHONE].setText("Phone");
		columns[PHONE].setWidth((int) (125 * RAScalTop.dsf));
		columns[PHONE].addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				comparator.setColumn(PHONE);
				comparator.reverseDirection();
				sortTable();
			}
		});

		okButton=new Button(shell,SWT.PUSH | SWT.BORDER);
		formData=new FormData();
		formData.width=(int) (60 * RAScalTop.dsf);
		formData.top=new FormAttachment(86);
		formData.left=new FormAttachment(35);
		okButton.setLayoutData(formData);
		okButton.setText("OK");
		okButton.setToolTipText("Enters the selected person");
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// Warns instead of calling saveAndClose, which would fail indexing briefList with
				// -1.
				if (table.getSelectionIndex()<0) {
					MessageBox mb=new MessageBox(shell, SWT.OK | SWT.APPLICATION_MODAL | SWT.ICON_WARNING);
					mb.setMessage("You must select a person.");
					mb.open();
					return;
				}
				saveAndClose();		
			}
		});

		newButton=new Button(shell,SWT.PUSH | SWT.BORDER);
		formData=new FormData();
		formData.width=(int) (60 * RAScalTop.dsf);
		formData.top=new FormAttachment(okButton,0,SWT.TOP);
		formData.left=new FormAttachment(okButton,hSpace,SWT.RIGHT);
		newButton.setLayoutData(formData);
		newButton.setText("New");
		newButton.setToolTipText("Creates a new contact");
		newButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt){
				// Create an empty Person
				Person p=new Person();
				// Opens a ContactDialog on an empty Person and registers it with RAScalTop under
				// that person's unique ID; this handler does not redraw the picker table itself.
				ContactDialog dialog=new ContactDialog(shell,p,null,ContactDialog.Function.NEW, ContactDialog.Caller.PICKER);
				RAScalTop.openContact(p.getUniqueID(),dialog);
				dialog.setTitle("New Contact Information");
			}
		});

		cancelButton=new Button(shell,SWT.PUSH | SWT.BORDER);
		formData=new FormData();
		formData.width=(int) (60 * RAScalTop.dsf);
		formData.top=new FormAttachment(newButton,0,SWT.TOP);
		formData.left=new FormAttachment(newButton,hSpace,SWT.RIGHT);
		cancelButton.setLayoutData(formData);
		cancelButton.setText("Cancel");
		cancelButton.setToolTipText("Discards edits\nand closes the window");
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				shell.close();
			}
		});

		hintText=new Text(shell,SWT.LEFT | SWT.BORDER);
		hintText.setToolTipText("Enter search hint");
		formData=new FormData();
		formData.width=75;
		// Aligns the hint box 5 pixels below the top of the OK button so its label fits above it.
		formData.top=new FormAttachment(okButton,5,SWT.TOP);
		formData.left=new FormAttachment(10);
		hintText.setCursor(RAScalTop.CURSOR_ARROW);
		hintText.setLayoutData(formData);
		hintText.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Every edit scrolls the first match to the top of the view; the selection is left
				// as it was.
				table.setTopIndex(findPerson(hintText.getText()));
			}
		});

		hintLabel=new Label(shell,SWT.LEFT);
		formData=new FormData();
		formData.width=150;
		formData.bottom=new FormAttachment(hintText,-2,SWT.TOP);
		formData.left=new FormAttachment(hintText,5,SWT.LEFT);
		hintLabel.setText("Search Hint");
		hintLabel.setBackground(RAScalTop.bgColor);
		hintLabel.setLayoutData(formData);
	}

	
	/**
	 * Enters the selected person into the caller's field for callerItem and closes the dialog
	 **/
	private void saveAndClose() {
		// Maps the selected row through briefList, which matches the table order, then looks the
		// person up again in ContactList by unique ID.
		Person p=ContactList.getPerson(briefList.get(table.getSelectionIndex()).getUniqueID());
		
		String name=p.getNameOrCompany();
		
		// The first five keys set the project field and the caller's text box, then fall through
		// to refresh ContactPanel and close; OTHER_PERSON and ENVELOPE hand the person to a panel
		// and close at once; REP and RAS close without using it; an unmatched key sets nothing but
		// still refreshes and closes.
		if (callerItem.equals("OWNER")) {
			this.project.setOwner(p);
			caller.getOwner().setText(name);
			// The caller's panels may not exist yet, so each one is checked for null before it is
			// updated.
			if (caller.getLettersPanel()!=null)
				caller.getLettersPanel().updateButtons();
			if (caller.getEnvelopePanel()!=null)
				caller.getEnvelopePanel().updateButtons();
		} else if (callerItem.equals("OWNER_CONTACT")) {
			project.setAgent(p);
			caller.getAgent().setText(name);
			if (caller.getLettersPanel()!=null)
				caller.getLettersPanel().updateButtons();
			if (caller.getFormsPanel()!=null)
				caller.getFormsPanel().setAb043FillAgentButton(true);
			if (caller.getEnvelopePanel()!=null)
				caller.getEnvelopePanel().updateButtons();
		} else if (callerItem.equals("TENANT_CONTACT")) {
			project.setTenant(p);
			caller.getTenant().setText(name);
		} else if (callerItem.equals("DESIGNER_CONTACT")) {
			project.setDesigner(p);
			caller.getDesigner().setText(name);
			if (caller.getLettersPanel()!=null)
				caller.getLettersPanel().updateButtons();
			if (caller.getEnvelopePanel()!=null)
				caller.getEnvelopePanel().updateButtons();
		} else if (callerItem.equals("RAS_CONTACT")) {
			project.setRas(p);
			caller.getRas().setText(name);
			if (caller.getEnvelopePanel()!=null)
				caller.getEnvelopePanel().setReturnAddress(true);
		} else if (callerItem.equals("OTHER_PERSON")) {
			if (caller.getLettersPanel()!=null)
				caller.getLettersPanel().setOtherPerson(p);
			shell.close();
			return;
		} else if (callerItem.equals("REP")) {
			shell.close();
			return;
		} else if (callerItem.equals("ENVELOPE")) {
			if (caller.getEnvelopePanel()!=null)
				caller.getEnvelopePanel().setOtherPerson(p);
			shell.close();
			return;
		} else if (callerItem.equals("RAS")) {
			shell.close();
			return;
		}
		
		// Refreshes the main contact panel's table after a project field has changed.
		ContactPanel.updateContactTable();
		shell.close();
	}
	
	/**
	 * Returns the index of the first person whose last name starts with the hint,
	 *   or 0 if none does.
	 */
	private int findPerson(String hint) {
		int index=0;
		
		// Hints shorter than two characters, including a cleared box, reset the sort to name order
		// and redraw; longer hints scan the current order, so "s" re-sorts but "sm" does not.
		if (hint.length()<2) {
			comparator.setDirection(SWT.NONE);
			comparator.setColumn(NAME);
			Collections.sort(briefList,comparator);
			drawTable();
		}
		
		for (int i=0; i<briefList.size(); i++) {
			String name=briefList.get(i).getNameLast().toLowerCase();
			// Skips last names shorter than the hint, which would otherwise make substring throw.
			if (name.length()<hint.length())
				continue;
			// Case-insensitive prefix match, e.g. hint "Sm" matches "Smith"; with no match index
			// stays 0 and the table scrolls to the top.
			if (name.substring(0,hint.length()).equals(hint.toLowerCase())) {
				index=i;
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * Updates the contact table either from modifications or from being opened after an edit.
	 */
	public static void updateContactTable() {
		// Reloads from ContactList and applies the current sort before redrawing.
		briefList=ContactList.getContacts();
		Collections.sort(briefList,comparator);
		drawTable();
	}
	
	
	/**
	 * Sorts the contact table
	 **/
	private void sortTable() {
		Collections.sort(briefList,comparator);
		drawTable();
	}
	
	/**
	 * Loads all the contacts into the table and draws it.
	 **/
	public static void drawTable() {
		// Suppresses repainting while every row is removed and rebuilt, then repaints once.
		table.setRedraw(false);
		table.removeAll();
		for (int i=0; i<briefList.size(); i++) {
			Person p=briefList.get(i);
			TableItem item=new TableItem(table,SWT.NONE);
			
			// Archived contacts are drawn in RAScalTop.fgColor so they stand out from active ones.
			if (p.isArchive())
				item.setForeground(RAScalTop.fgColor);
			
			// c steps through the columns in NAME, COMPANY, CITY, PHONE order, matching the column
			// constants.
			int c=0;
			item.setText(c++,p.getNameLastFirst());
			item.setText(c++,p.getCompany());
			item.setText(c++,p.getCity());
			item.setText(c++,p.getPhoneNum());
		}
		table.setRedraw(true);
	}

}
