/*
 * Shows one window that lists the quick transactions held by QuickTransactionList and lets the
 * user add, edit or delete them, then either save the changes back or drop them. With no
 * TransactionPanel parent, the window edits entries. With a parent, a double-click instead clones
 * the chosen entry into the project through TransactionDialog, which is handed this dialog.
 * Configuration.quickTransactionOpen blocks a second window and is cleared when the shell closes.
 * drawTable sorts the working list qtList in place, so a table row index matches the qtList index
 * used by the edit, delete and accessor methods.
 */
package dialogs;

import baseClasses.Project;
import baseClasses.Transaction;
import baseClasses.UpdateListener;

import database.QuickTransactionList;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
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

import panels.TransactionPanel;

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.Help;

/**
 * Registers itself with the QuickTransactionList store as an UpdateListener, so update() can
 * reload its rows from the store.
 */
public class QTManagerDialog implements UpdateListener  {
	private  Shell shell;
	/**
	 * Null selects edit mode, a primary-modal shell over the top-level window. Non-null selects
	 * insert mode, where a double-click clones an entry into the project.
	 */
	private TransactionPanel parent;
	/**
	 * Set to this in the constructor so the anonymous listeners can pass the outer dialog to
	 * TransactionDialog.
	 */
	private QTManagerDialog dialog;
	private Project project;

	private  static Button newButton;
	private  static Button editButton;
	private  static Button deleteButton;	
	private  static Button saveButton;
	private  static Button cancelButton;
	private  static Button helpButton;

	private static Label instructionLabel;

	/**
	 * Working list shown in the table; it only reaches the store when the Close listener runs with
	 * saveAndClose true.
	 */
	private ArrayList <Transaction> qtList;
	private QuickTransactionList quickTransactionList;
	private static Table table;

	/**
	 * Read only by the Close listener. Save and closeDialog set it true, Cancel sets it false, and
	 * closing by the window frame leaves the false set in the constructor, so those edits are
	 * dropped.
	 */
	private boolean saveAndClose;

	private static Point location;
	private static Rectangle parentBounds;

	/**
	 * Builds and opens the window at once, so the caller does not call open.
	 */
	public QTManagerDialog(TransactionPanel parent, Project project) {
		if (parent == null) {
			shell = new Shell(RAScalTop.topShell, SWT.PRIMARY_MODAL | SWT.DIALOG_TRIM);
		}
		else {
			shell = new Shell(parent.getParentShell(), SWT.DIALOG_TRIM);
		}
		// If a manager is already open, only the message is shown; the shell made above is
		// disposed unopened, and no fields or listener are set.
		if (Configuration.quickTransactionOpen) {
			MessageBox mb = new MessageBox (shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_INFORMATION);
			mb.setText ("Information");
			mb.setMessage("The Quick Transaction Manager is already open");
			mb.open ();
			shell.dispose();
			return;
		}
		// Set before any widget exists, so later attempts are refused until the Close listener
		// clears it.
		Configuration.quickTransactionOpen = true;
		this.parent = parent;
		this.project = project;
		dialog = this;
		saveAndClose = false;
		quickTransactionList = QuickTransactionList.getQuickTransactionList();
		quickTransactionList.addListener(this);
		shell.setText("Quick Transactions Manager"); 
		shell.setSize((int) (660*RAScalTop.dsf), (int)(400*RAScalTop.dsf));

		shell.setLayout(new FormLayout());
		shell.setImage(RAScalTop.iconImage);
		// Runs for Save, Cancel, closeDialog and the window frame alike; only saveAndClose decides
		// whether qtList is written back.
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				Configuration.quickTransactionOpen = false;
				if (saveAndClose) {
					quickTransactionList.setQuickTransactionList(qtList);
				}
				shell.dispose();			
			}
		});
		// Must come before createContents, because its final drawTable sorts qtList and would fail
		// on a null list.
		qtList = quickTransactionList.getQtList();
		createContents();
		location = new Point(0, 0);

		if (parent == null) {
			parentBounds = RAScalTop.topShell.getBounds();
		}
		else {
			parentBounds = parent.getParentShell().getBounds();
		}		
		// Offsets the window from the parent's corner: a parent at (100, 50) places it at (300,
		// 200).
		location.x = parentBounds.x + 200;
		location.y = parentBounds.y + 150;
		shell.setLocation(location.x, location.y);
		shell.open();
		// Selects the first row; on an empty table the index is out of range and SWT selects
		// nothing.
		table.setSelection(0);
	}

	public Shell getShell() {
		return shell;
	}

	/**
	 * Same effect as the Save button, for callers outside this window.
	 */
	public void closeDialog() {
		saveAndClose = true;
		shell.close();
	}


	private void createContents() {
		FormData	formData;
		int hSpace = (int)(15*RAScalTop.dsf);
		
		// Replaces the plain FormLayout set in the constructor with one that has margins.
		FormLayout layout = new FormLayout();
		layout.marginHeight = (int) (10*RAScalTop.dsf);
		layout.marginWidth = (int) (25*RAScalTop.dsf);
		shell.setLayout(layout);	
		shell.setBackground(RAScalTop.bgColor);

		helpButton = new Button(shell, SWT.PUSH);
		formData = new FormData();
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
				Help.launchHelp("TransactionsManager");
			}
		});

		table = new Table (shell, SWT.FULL_SELECTION | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.select(0);

		formData = new FormData();  
		formData.top = new FormAttachment(12);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(80);
		if (parent == null) {
			table.setToolTipText("Double-click Quick Transaction to Edit");
		}
		else {
			table.setToolTipText("Double-click to insert into Transaction Box");
		}
		table.setLayoutData(formData);
		table.addListener(SWT.MouseDoubleClick, new Listener() {
			public void handleEvent(Event event) {
				int index = table.getSelectionIndex();
				// With no row selected, a double-click does nothing.
				if (index < 0) return;
				if (parent == null) {
					// Passes the qtList entry itself, not a copy.
					TransactionDialog d = new TransactionDialog(getShell(), null, dialog, qtList.get(index), false, false);
					d.open();
				}
				else {
					// The clone gets a new unique ID taken from the clock, so it no longer shares
					// the stored entry's ID.
					Transaction t = qtList.get(index).clone(project);
					t.setUniqueID(System.currentTimeMillis());
					TransactionDialog d = new TransactionDialog(getShell(), project, dialog, parent, t, true, true);
					d.open();
					try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }
				}
			}
		});


		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				int index = table.getSelectionIndex();
				if (index < 0) return;
				// DEL key deletes without asking
				if (evt.keyCode == SWT.DEL) {					
					deleteTransaction(index);
					drawTable();	
					table.setSelection(index > 0 ? index-1 : 0);
				}
			}
		});

		TableColumn[] columns = new TableColumn[2];
		columns[0] = new TableColumn(table, SWT.LEFT);
		columns[0].setText("Seq Num");
		columns[0].setWidth((int)(70*RAScalTop.dsf));
		// Every header click flips the shared sort direction before setting the column, so
		// switching to the other column also reverses the order.
		columns[0].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				QuickTransactionList.reverseDirection();
				QuickTransactionList.setColumn(0);
				drawTable();
			}
		});

		columns[1] = new TableColumn(table, SWT.LEFT);
		columns[1].setText("Quick Transaction");
		columns[1].setWidth((int)(520*RAScalTop.dsf));
		columns[1].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				QuickTransactionList.reverseDirection();
				QuickTransactionList.setColumn(1);
				drawTable();
			}
		});

		instructionLabel = new Label(shell, SWT.NONE);
		formData = new FormData();
		// Sits 5 pixels above the table, whose top is at 12% of the shell height.
		formData.bottom = new FormAttachment(table, -5, SWT.TOP);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		instructionLabel.setBackground(RAScalTop.bgColor);
		if (parent != null) {
			instructionLabel.setText("Double-click a Quick Transaction to insert it into the Project");
		}
		else {
			instructionLabel.setText("Double-click a Quick Transaction to edit it");
		}
		instructionLabel.setLayoutData(formData);

		newButton = new Button(shell, SWT.PUSH|SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(60*RAScalTop.dsf);  
		// New is anchored at 85% of the height and 20% from the left; each later button is placed
		// relative to the one before it with an hSpace gap.
		formData.top = new FormAttachment(85);
		formData.left = new FormAttachment(20);
		newButton.setLayoutData(formData);
		newButton.setText("New");
		newButton.setToolTipText("Creates a new Quick Transaction");		
		newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {	
				// Opens TransactionDialog on a new, empty Transaction; qtList is not changed here.
				Transaction t = new Transaction();
				TransactionDialog d = new TransactionDialog(getShell(), null, dialog, t, true, false);
				d.open();
			}
		});

		editButton = new Button(shell, SWT.PUSH|SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(60*RAScalTop.dsf);  
		formData.top = new FormAttachment(newButton, 0, 128);
		formData.left = new FormAttachment(newButton, hSpace, 131072);
		editButton.setLayoutData(formData);
		editButton.setText("Edit");
		editButton.setToolTipText("Edit the selected Quick Transaction");		
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {	
				int index = table.getSelectionIndex();
				if (index < 0) return;
				Transaction t = qtList.get(index);
				TransactionDialog d = new TransactionDialog(getShell(), null, dialog, t, false, false);
				d.open();
			}
		});

		deleteButton = new Button(shell, SWT.PUSH|SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(60*RAScalTop.dsf);  
		formData.top = new FormAttachment(editButton, 0, 128);
		formData.left = new FormAttachment(editButton, hSpace, 131072);
		deleteButton.setLayoutData(formData);
		deleteButton.setText("Delete");
		deleteButton.setToolTipText("Deletes the selected Quick Transaction\nor DEL key OR\nCNTL-DEL to skip warning");		
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				int index = QTManagerDialog.table.getSelectionIndex();
				if (index < 0) return;				
				MessageBox mb = new MessageBox (shell, SWT.APPLICATION_MODAL | SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				mb.setText ("Question");
				mb.setMessage("Are you sure you want to delete\nthis Quick Transaction?");
				int returnCode = mb.open ();					
				// Only an explicit NO stops the delete; the row is then removed and the selection
				// moved up as for the DEL key.
				if (returnCode == SWT.NO){				
					return;		
				}
				deleteTransaction(index);
				drawTable();	
				table.setSelection(index > 0 ? index-1 : 0);
			}
		});

		saveButton = new Button(shell, SWT.PUSH|SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(60*RAScalTop.dsf);
		saveButton.setText("Save");
		saveButton.setToolTipText("Saves and Closes the window");
		formData.top = new FormAttachment(deleteButton, 0, 128);
		formData.left = new FormAttachment(deleteButton, hSpace, 131072);
		saveButton.setLayoutData(formData);
		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// shell.close fires the Close listener, which writes qtList back because the flag
				// is now true.
				saveAndClose = true;
				shell.close();
			}
		});

		cancelButton = new Button(shell, SWT.PUSH|SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(60*RAScalTop.dsf);
		formData.top = new FormAttachment(saveButton, 0, 128);
		formData.left = new FormAttachment(saveButton, hSpace, 131072);
		cancelButton.setLayoutData(formData);
		cancelButton.setText("Cancel");
		cancelButton.setToolTipText("Discards changes and Closes the window");
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// The Close listener sees false and leaves the store untouched.
				saveAndClose = false;
				shell.close();
			}
		});

		drawTable();

	}

	@SuppressWarnings("unchecked")
	public void drawTable() {
		// Does nothing once the table has been disposed.
		if (table.isDisposed()) return; 
		// Hides the rebuild until all rows are recreated.
		table.setRedraw(false);
		table.removeAll();
		// Sorting qtList itself, rather than a copy, keeps row i equal to qtList.get(i), which the
		// selection handlers rely on when they index the list.
		Collections.sort(qtList,QuickTransactionList.comparator);
		ArrayList<String> s = new ArrayList<String>();
		for (Transaction t: qtList) {
			s.add(t.getComment());
			TableItem item = new TableItem (table, SWT.NONE);
			item.setText(0, t.getSequenceNum());
			item.setText(1, t.getComment());	
		}
		table.setRedraw(true);
	}

	/**
	 * Redraws, then scrolls so the first row whose unique ID equals the given one is at the top;
	 * if no row matches, the scroll position is left as is.
	 */
	public void drawTable(Transaction transaction) {
		drawTable();
		for (int i=0; i<qtList.size(); i++) {
			if (qtList.get(i).getUniqueID() == transaction.getUniqueID()) {
				table.setTopIndex(i);
				break;
			}
		}
	}

	/**
	 * Appends without redrawing; the row appears only at the next drawTable, which also sorts it
	 * into place.
	 */
	public void addTransaction(Transaction transaction) {
		qtList.add(transaction);
	}

	/**
	 * index is a table row index; an out-of-range value makes ArrayList throw
	 * IndexOutOfBoundsException.
	 */
	public void deleteTransaction(int index) {
		qtList.remove(index);
	}

	public Transaction getTransaction(int index) {
		return qtList.get(index);
	}

	/**
	 * Overwrites the entry at a table row index in place; the list is not re-sorted until the next
	 * drawTable.
	 */
	public void replaceTransaction(int index, Transaction transaction) {
		qtList.set(index, transaction);
	}

	/**
	 * Swaps the working list for whatever the store now returns and redraws, so any unsaved local
	 * changes are no longer shown.
	 */
	public void update() {
		qtList = quickTransactionList.getQtList();
		drawTable();
	}

}
