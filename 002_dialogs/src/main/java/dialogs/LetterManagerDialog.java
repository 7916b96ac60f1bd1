/*
 * Opens a modal window over the main window that lists letter titles in a one-column table. Row i
 * always names the letter at position i of LetterList, so a selected row index goes straight to
 * LetterList for edit and delete. drawTable rebuilds every row from LetterList's titles, so it
 * must run after any change for the rows and positions to match again.
 */
package dialogs;

import baseClasses.Letter;

import database.LetterList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import topLevel.RAScalTop;

import utilities.Help;

/**
 * Tools > Manage Letters: the letters of LetterList in their order, which is the order of the
 * Letters tab's combo. New and Edit open LetterEditorDialog, which calls back addLetter,
 * replaceLetter and drawTable; every change goes to LetterList at once.
 */
public class LetterManagerDialog {
	private Shell shell;
	private Table table;
	/**
	 * Changes go through this instance, while reads use LetterList's static methods.
	 */
	private LetterList letterList;

	public LetterManagerDialog() {
		letterList = LetterList.getLetterList();
		shell = new Shell(RAScalTop.topShell, SWT.PRIMARY_MODAL | SWT.DIALOG_TRIM);
		shell.setText("Letter Manager");
		shell.setSize((int)(500*RAScalTop.dsf), (int)(400*RAScalTop.dsf));
		shell.setImage(RAScalTop.iconImage);
		// createContents must run before drawTable, which fills the table it creates.
		createContents();
		drawTable();
		Rectangle parentBounds = RAScalTop.topShell.getBounds();
		// Placed at a fixed offset from the main window's top-left corner.
		shell.setLocation(parentBounds.x + 200, parentBounds.y + 150);
		shell.open();
	}

	public Shell getShell() {
		return shell;
	}

	/**
	 * Reads by position, the same index that the table's rows carry.
	 */
	public Letter getLetter(int index) {
		return LetterList.getLetter(index);
	}

	/**
	 * Nothing is redrawn here, so the new title appears only after drawTable.
	 */
	public void addLetter(Letter letter) {
		letterList.addLetter(letter);
	}

	/**
	 * The letter keeps its position, so after drawTable the row the user edited still names it.
	 */
	public void replaceLetter(int index, Letter letter) {
		letterList.replaceLetter(index, letter);
		letterList.update();
	}

	public void drawTable() {
		// Clearing and refilling the table also drops the current selection.
		table.removeAll();
		for (String title : LetterList.getLetterTitles()) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(title);
		}
	}

	private void createContents() {
		FormLayout layout = new FormLayout();
		layout.marginHeight = (int)(10*RAScalTop.dsf);
		layout.marginWidth = (int)(25*RAScalTop.dsf);
		shell.setLayout(layout);
		shell.setBackground(RAScalTop.bgColor);
		FormData formData;

		// A 32 by 32 help button, scaled by dsf, sits in the top right corner.
		Button helpButton = new Button(shell, SWT.PUSH);
		formData = new FormData();
		formData.width = (int)(32*RAScalTop.dsf);
		formData.height = (int)(32*RAScalTop.dsf);
		formData.top = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		helpButton.setLayoutData(formData);
		helpButton.setImage(RAScalTop.helpImage);
		helpButton.setToolTipText("Opens the Help System");
		helpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				Help.launchHelp("LetterManager");
			}
		});

		// There is no SWT.MULTI, so at most one row is selected and getSelectionIndex names it or
		// returns -1.
		table = new Table(shell, SWT.FULL_SELECTION | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setToolTipText("Double-click a Letter to edit it");
		formData = new FormData();
		formData.top = new FormAttachment(12);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(80);
		table.setLayoutData(formData);
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setText("Letter");
		column.setWidth((int)(420*RAScalTop.dsf));
		// A double click behaves like the Edit button.
		table.addListener(SWT.MouseDoubleClick, new Listener() {
			public void handleEvent(Event event) {
				edit();
			}
		});

		// The offsets 0, 26, 52 and 78, each 22 wide, give four buttons with 4% gaps; the last one
		// ends at 100%.
		Button newButton = addButton("New", "Writes a new Letter", 0);
		newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// Index -1, which no row has, opens the editor on a new letter.
				new LetterEditorDialog(LetterManagerDialog.this, -1);
			}
		});
		Button editButton = addButton("Edit", "Edits the selected Letter", 26);
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				edit();
			}
		});
		Button deleteButton = addButton("Delete", "Deletes the selected Letter", 52);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				int index = table.getSelectionIndex();
				// -1 means no row is selected.
				if (index < 0) return;
				MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				mb.setText("Delete Letter");
				mb.setMessage("Delete the Letter \"" + LetterList.getLetter(index).getTitle() + "\"?");
				// Any answer but YES, including closing the box, leaves the letter in place.
				if (mb.open() != SWT.YES) return;
				// The table is redrawn after the delete so that the rows after the deleted one
				// match their new positions.
				letterList.deleteLetter(index);
				drawTable();
			}
		});
		Button doneButton = addButton("Done", "Closes the Letter Manager", 78);
		doneButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// Nothing needs saving on close, since every change has already gone to
				// LetterList.
				shell.close();
			}
		});
	}

	private void edit() {
		int index = table.getSelectionIndex();
		// With no selection, nothing opens.
		if (index >= 0) new LetterEditorDialog(this, index);
	}

	/**
	 * The arguments are FormAttachment percentages, so left 26 spans 26% to 48% of the width, and
	 * the top sits at 85% of the height.
	 */
	private Button addButton(String text, String toolTip, int left) {
		Button button = new Button(shell, SWT.PUSH | SWT.BORDER);
		FormData formData = new FormData();
		formData.top = new FormAttachment(85);
		formData.left = new FormAttachment(left);
		formData.right = new FormAttachment(left + 22);
		button.setLayoutData(formData);
		button.setText(text);
		button.setToolTipText(toolTip);
		return button;
	}
}
