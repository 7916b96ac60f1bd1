package dialogs;

import baseClasses.ReportItem;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import topLevel.RAScalTop;

import utilities.Help;

/**
 * This class creates the Exceptions Dialog window.
 * It displays exception list items with checkboxes for selecting which items are sent to the printer.
 */
public class ExceptionDialog {

	private Shell shell;				// main shell for ExceptionsDialog
	private ReportDialog parent;		// parent that called the dialog
	private ReportItem reportItem;		// the item that called the dialog
	private ArrayList<String> exceptionTextList;	// the master list of exception texts
	private ArrayList<Boolean> exceptionPrintList;	// the list of exception flags

	/**
	 * These widget fields are static, so they refer to the widgets of the most recently created
	 * ExceptionDialog.
	 */
	private static Button doneButton;		// Save button
	private static Button cancelButton;		// Cancel button
	private static Button helpButton;		// button that opens the Help System
	private static Table exceptionTable;	// table shows each text and its 'print' flag
	
	private Point location;		// location of the open window

	private static final int FILE_NAME = 0;	// column index for the table
	
	/**
	 * This class invokes the Exception Dialog window
	 * @param parent ReportDialog that called this window
	 * @param reportItem The section (abstract, assessment, etc.) that initiated the call
	 */
	public ExceptionDialog(ReportDialog parent, ReportItem reportItem) {
		
		// set up the top-level parent, report item and establish the window defaults
		this.parent = parent;
		this.reportItem = reportItem;
		shell = new Shell(parent.getShell(), SWT.CLOSE | SWT.TITLE | SWT.BORDER);
		// Sizes are scaled by RAScalTop.dsf, so with dsf 1.5 the window is 810 x 480.
		shell.setSize((int)(540*RAScalTop.dsf), (int)(320*RAScalTop.dsf));
		shell.setLayout(new FormLayout());
		shell.setImage(RAScalTop.iconImage);
		
		// post the exceptions list and the corresponding print requested list
		exceptionTextList = parent.getExceptions();
		exceptionPrintList = parent.getExceptionPrintList();
		
		// when the window is closed, tell the parent that this dialog is no longer open
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				// Setting doit lets the close go ahead. Save and Cancel both close through
				// shell.close(), which raises this event too, so the parent's open flag is cleared
				// on every way out.
				event.doit = true;
				parent.setExceptionDialogOpen(false);
	        }
	    });

		createContents();
		
		// determine where to place this window
		location = new Point(0,0);
		Rectangle parentBounds = parent.getShell().getBounds();
		// The offsets from the parent's corner are fixed pixels and are not scaled by dsf.
		location.x = parentBounds.x + 410;		
		location.y = parentBounds.y + 300;
		shell.setLocation(location.x, location.y);
		shell.open();
		
		// The table is filled only after the shell is open. If reportItem is null, the table stays
		// empty.
		drawExceptionTable();		// fill out the table of exceptions

	}

	
	// creates and lays out all the elements of the ExceptionDialog window

	private void createContents() {
		FormLayout layout = new FormLayout();
		layout.marginHeight = (int)(10*RAScalTop.dsf);
		layout.marginWidth = (int)(10*RAScalTop.dsf);
		shell.setLayout(layout);
		if (parent.isReadOnly()) shell.setText("Select Exceptions to Print for:  " + parent.getReportItemTitle() + " READ ONLY");
		else shell.setText("Select Exceptions to Print for:  " + parent.getReportItemTitle());
		shell.setBackground(RAScalTop.bgColor);
		
		// create the help button
		helpButton = new Button(shell, SWT.PUSH);
		FormData formData = new FormData();
		formData.width = (int)(32*RAScalTop.dsf);
		formData.height = (int)(32*RAScalTop.dsf);
		formData.top = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		helpButton.setLayoutData(formData);
		helpButton.setImage(RAScalTop.helpImage);
		helpButton.setToolTipText("Opens the Help System");
		
		// if clicked, opens the online Help System
		helpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				Help.launchHelp("ExceptionsDialog");
			}
		});		
		
		// create the Table widget and its columns
		exceptionTable = new Table(shell, SWT.CHECK|SWT.FULL_SELECTION|SWT.BORDER);
		exceptionTable.setHeaderVisible(true);
		exceptionTable.setLinesVisible(true);
		exceptionTable.select(0);
		formData = new FormData();
		formData.top = new FormAttachment(5);
		formData.left = new FormAttachment(10);
		formData.right = new FormAttachment(90);
		formData.bottom = new FormAttachment(80);
		exceptionTable.setLayoutData(formData);

		TableColumn[] tc = new TableColumn[1];
		int x = 0;
		
		tc[x] = new TableColumn(exceptionTable, SWT.CENTER);
		tc[x].setText("Print checked Exception items");
		tc[x++].setWidth(450);

		// create the Save button
		doneButton = new Button(shell, SWT.PUSH|SWT.BORDER); 
		formData = new FormData();
		formData.width = (int)(60*RAScalTop.dsf);
		formData.top = new FormAttachment(85);
		formData.left = new FormAttachment(35);
		doneButton.setLayoutData(formData);
		doneButton.setText("Save");
		// In read-only mode Save is disabled, so the flags can only be viewed, and Cancel becomes
		// Close.
		if (parent.isReadOnly()) doneButton.setEnabled(false);
		doneButton.setToolTipText("Attaches selected Exceptions\nand closes the window");

		// records which exceptions are checked for printing and passes the flags to the parent
		doneButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// The list is emptied and refilled in place before it is handed back to the
				// parent.
				exceptionPrintList.clear();
				for (int i = 0; i < exceptionTextList.size(); i++) {
					// Row i of the table is exception i, because drawExceptionTable adds one row
					// per text in list order. The rebuilt flag list therefore has exactly one
					// entry per exception text.
					if (exceptionTable.getItem(i).getChecked()) exceptionPrintList.add(true);
					else exceptionPrintList.add(false);
				}
				parent.setExceptionPrintList(exceptionPrintList);
				// The star is shown when at least one exception is left unchecked, so flags [true,
				// false] show it. All checked, or no exceptions at all, clears it.
				if (exceptionPrintList.contains(false)) parent.setExceptionsStarLabel(true);
				else parent.setExceptionsStarLabel(false);
				parent.setOkToClose(false);
				
				shell.close();
			}
		});

		// create the Cancel button
		cancelButton = new Button(shell, SWT.PUSH|SWT.BORDER); 
		formData = new FormData();
		formData.width = (int)(60*RAScalTop.dsf);
		formData.top = new FormAttachment(doneButton, 0, SWT.TOP);
		formData.right = new FormAttachment(65);
		cancelButton.setLayoutData(formData);
		if (parent.isReadOnly()) {
			cancelButton.setText("Close");
			cancelButton.setToolTipText("Closes the window");
		} else {
			cancelButton.setText("Cancel");
			cancelButton.setToolTipText("Discards changes and closes the window");
		}

		// if clicked, aborts any changes and closes this window
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				shell.close();
			}
		});
	}
	
	 // Fills out the table with the exception texts, markup removed and shortened to 80 characters
	
	public void drawExceptionTable() {
		if (reportItem != null) {
			exceptionTable.removeAll();		// reset the widget
			String s;
			for (int i = 0; i < exceptionTextList.size(); i++) {
				s = exceptionTextList.get(i);
				// Strips anything shaped like a markup tag, so "<b>Late</b> entry" is shown as
				// "Late entry".
				s = s.replaceAll("</*[a-zA-Z]+?\\w*?.*?>", "");			
				TableItem item = new TableItem(exceptionTable, 0);
				int endPoint = s.length() > 80 ? 80 : s.length();
				// A text longer than 80 characters is cut to its first 80 and "..." is appended. A
				// 30-character text is shown whole.
				item.setText(s.substring(0, endPoint) + (s.length() > 80 ? "..." : ""));
				if (exceptionPrintList.get(i)) item.setChecked(true);
				else item.setChecked(false);
			}
		}
		exceptionTable.redraw();
	}
}
