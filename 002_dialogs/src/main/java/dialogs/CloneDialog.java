/*
 * Asks the user whether cloning a project should also copy its photos and its transactions, and
 * reports the choice as a ReturnCode. The constructor creates the modal shell and resets rc to
 * NONE. open then builds the checkboxes and buttons and places the shell relative to the top-level
 * window. It runs the SWT event loop until a button listener or the window trim disposes the
 * shell, then returns rc. The shell is disposed when open returns, so each use needs a new
 * instance.
 */
package dialogs;

import baseClasses.Project;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import topLevel.RAScalTop;

import utilities.Help;

public class CloneDialog {
	/**
	 * shell, parent, rc and every widget are static, so they are shared by all instances;
	 * constructing a second dialog replaces shell and resets rc.
	 */
	private static Shell shell;
	private static Shell parent;    
	private Project parentProject;
	/**
	 * NONE is both the starting value and the OK result with nothing checked; ABORT comes only
	 * from Cancel.
	 */
	public enum ReturnCode { ABORT, NONE, COPY_PHOTOS, COPY_TRANSACTIONS, COPY_BOTH };
	private static ReturnCode rc;

	private static Label   cloneLabel;
	private static Button  helpButton;
	private static Button  photosButton;
	private static Button  transactionsButton;
	private static Button  okButton;
	private static Button  cancelButton;

	/**
	 * Only creates the shell and stores the project; no widgets exist until open is called.
	 */
	public  CloneDialog(Project parent) {
		shell = new Shell(RAScalTop.display, SWT.DIALOG_TRIM|SWT.APPLICATION_MODAL);
		CloneDialog.parent = RAScalTop.topShell;    	
		this.parentProject = parent;
		// Closing the window from its title bar disposes the shell without touching rc, so open
		// then returns this NONE rather than ABORT.
		rc = ReturnCode.NONE;
	}

	public ReturnCode open () {    
		// Sizes and margins are scaled by RAScalTop.dsf; with a factor of 2 the shell is 700 by
		// 440.
		shell.setSize((int)(350*RAScalTop.dsf), (int)(220*RAScalTop.dsf));
		shell.setImage(RAScalTop.iconImage);
		FormLayout layout = new FormLayout ();          
		layout.marginHeight = (int)(10*RAScalTop.dsf);
		layout.marginWidth  = (int)(10*RAScalTop.dsf);
		shell.setLayout (layout);
		shell.setText("Cloning a Project");
		shell.setBackground(RAScalTop.bgColor);
		FormData formData;
		/////////////////////////////////////////////////////
		/////////// create all buttons and text ////////////
		///////////////////////////////////////////////////
		helpButton = new Button(shell, SWT.PUSH);        
		formData = new FormData();
		formData.width = (int)(32*RAScalTop.dsf);
		formData.height = (int)(32*RAScalTop.dsf);
		formData.top = new FormAttachment(0,0);
		formData.right = new FormAttachment(100,0);
		helpButton.setLayoutData(formData);
		helpButton.setImage(RAScalTop.helpImage);
		helpButton.setToolTipText("Opens the Help System");
		helpButton.setVisible(true);
		helpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				Help.launchHelp("Cloning");
			}
		}
				);

		cloneLabel = new Label(shell, SWT.CENTER);
		cloneLabel.setText("Cloning Project: "+parentProject.getProjectNum());		
		cloneLabel.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(5);
		formData.left = new FormAttachment(10);
		formData.right = new FormAttachment(90);
		cloneLabel.setLayoutData(formData);

		photosButton = new Button(shell, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(30);
		formData.left = new FormAttachment(20);
		photosButton.setLayoutData(formData);
		photosButton.setToolTipText("Check to copy photos to new project");
		photosButton.setBackground(RAScalTop.bgColor);
		// A project without photos gets a disabled, unchecked box, so getSelection stays false and
		// photos can never be part of the result; otherwise the box starts checked.
		if (!parentProject.hasPhotos()) {
			photosButton.setEnabled(false);
			photosButton.setText("No photos to copy");
		} else {
			photosButton.setSelection(true);
			photosButton.setText("Copy photos to new project?");
		}

		transactionsButton = new Button(shell, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(50);
		// Lines this box's left edge up with the photos box.
		formData.left = new FormAttachment(photosButton, 0, SWT.LEFT);
		transactionsButton.setLayoutData(formData);
		transactionsButton.setToolTipText("Check to copy transactions to new project");
		transactionsButton.setBackground(RAScalTop.bgColor);
		if (!parentProject.hasTransactions()) {
			transactionsButton.setEnabled(false);
			transactionsButton.setText("No transactions to copy");
		} else {
			transactionsButton.setSelection(true);
			transactionsButton.setText("Copy transactions to new project?");
		}

		okButton = new Button(shell,SWT.PUSH|SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(80);
		formData.left = new FormAttachment(20);
		formData.right = new FormAttachment(45);
		okButton.setLayoutData(formData);
		okButton.setText(" OK ");
		okButton.setToolTipText("creates clone of project");
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// Maps the two checkbox states to one code: photos only gives COPY_PHOTOS, both
				// give COPY_BOTH, transactions only gives COPY_TRANSACTIONS, neither gives NONE.
				// With the defaults left alone on a project that has photos but no transactions,
				// OK yields COPY_PHOTOS.
				if (photosButton.getSelection()) {
					if (transactionsButton.getSelection()) {
						rc = ReturnCode.COPY_BOTH;
					} else {
						rc = ReturnCode.COPY_PHOTOS;						
					}
				} else {
					if (transactionsButton.getSelection()) {
						rc = ReturnCode.COPY_TRANSACTIONS;
					} else {
						rc = ReturnCode.NONE;						
					}
				}
				// Disposing ends the event loop in open, which then returns the rc just set.
				shell.dispose();
			}
		});

		cancelButton = new Button(shell,SWT.PUSH|SWT.BORDER);
		formData = new FormData();
		// Keeps Cancel on the same row as OK.
		formData.top = new FormAttachment(okButton, 0, SWT.TOP);
		formData.left = new FormAttachment(55);
		formData.right = new FormAttachment(80);
		cancelButton.setLayoutData(formData);
		cancelButton.setText("Cancel");
		cancelButton.setToolTipText("cancels clone of project");		
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				rc = ReturnCode.ABORT;
				shell.dispose();
			}
		});


		/////////////////////////////////////////////////////
		///////////////// place at top of parent ////////////
		///////////////////////////////////////////////////
		Rectangle parentBounds = parent.getBounds();
		// Offsets the dialog by a fifth of the parent's size; a parent at x 100 that is 1000 wide
		// puts the dialog at x 300.
		int x = parentBounds.x + parentBounds.width / 5;
		int y = parentBounds.y + parentBounds.height / 5;
		shell.setLocation(x,y);

		//////////////////////////////////////////////////////////
		//////////////////// these lines make it modal  //////////
		////////////////////////////////////////////////////////
		shell.open();    
		// Dispatches events until a listener or the window trim disposes the shell, sleeping while
		// the queue is empty; open blocks here, which is what makes the call behave as a modal
		// prompt.
		while (!shell.isDisposed ())
			if (!shell.getDisplay ().readAndDispatch ()) shell.getDisplay().sleep();
		/////////////////////////////////////////////////////////////
		return rc;
	}
}
