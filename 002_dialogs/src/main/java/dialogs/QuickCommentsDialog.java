package dialogs;

import baseClasses.QuickComment;
import baseClasses.UpdateListener;

import database.QuickCommentList;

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

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.Help;

/**
 * This handles the quick comment selection and editing for the ReportDialog
 * and the GeneralNotesDialog, and the stand-alone Quick Comment Manager.
 */
public class QuickCommentsDialog implements UpdateListener{
	private Shell shell;
	
	/** Calling Dialog */
	private ReportDialog parent;

	/** Called from GeneralNotesDialog **/
	private GeneralNotesDialog genNoteParent;
	
	/** Reference to use in inner classes */
	private QuickCommentsDialog dialog;
	
	private Button newButton;
	private Button editButton;
	private Button deleteButton;
	private Button saveButton;
	private Button cancelButton;
	private Button helpButton;
	private Label instructionLabel;
	
	/** The list of quick comment objects */
	private ArrayList<QuickComment> qcList;
	
	/** Contains the link to the actual quick comments list */
	private QuickCommentList quickCommentList;
	private Table table;
	
	/** Save changes made? */
	private boolean saveAndClose;
	
	/** Used to position the dialog near the parent */
	private Point location;
	private Rectangle parentBounds;
	
	/** Paragraph of the opening Report Comment for this selection */
	private String currentParagraph;
	
	/**
	 * Constructor for the stand-alone Quick Comment Manager
	 */
	public QuickCommentsDialog(){
		parent = null;
		genNoteParent = null;
		initialize();

	}
	
	/**
	 * Constructor from ReportDialog
	 * 
	 * @param parent
	 */
	public QuickCommentsDialog(ReportDialog parent){
		this.parent = parent;
		genNoteParent = null;
		initialize();
	}
			
	/**
	 * Constructor from GeneralNotesDialog
	 * 
	 * @param parent
	 */
	public QuickCommentsDialog(GeneralNotesDialog parent){
		this.parent = null;
		genNoteParent = parent;
		initialize();
	}
			
	/** 
	 * Creates all the elements of the dialog; the associated methods are
	 * called from listeners in the elements.
	 */
	private void initialize(){

		dialog = this;
		saveAndClose = false;
		quickCommentList = QuickCommentList.getQuickCommentList();
		
		currentParagraph = "";
		
		if (parent == null && genNoteParent == null){
			// PRIMARY_MODAL blocks input to the owning shell only. The stand-alone manager is
			// owned by the top shell.
			shell = new Shell(RAScalTop.topShell, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);	
			shell.setText("Quick Comment Manager");
		}else if (genNoteParent != null){
			shell = new Shell(genNoteParent.getShell(), SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);	
			shell.setText("Quick Comments");
		}else{
			shell = new Shell(parent.getShell(), SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
			shell.setText("Quick Comments");
		}
		
		// Sizes scale by dsf and are truncated to int. With dsf 1.5 the shell is 1050 x 675.
		shell.setSize((int)(700f * RAScalTop.dsf), (int)(450f * RAScalTop.dsf));
		shell.setLayout(new FormLayout());
		shell.setImage(RAScalTop.iconImage);
	
		/*
		 * Don't allow more than one quick comment dialog to be open
		 */
		if (Configuration.quickCommentOpen){
			MessageBox mb = new MessageBox(shell, SWT.ICON_INFORMATION |
			           SWT.OK | SWT.APPLICATION_MODAL);
			mb.setText("Information");
			mb.setMessage("A Quick Comment Dialog is already open");
			mb.open();
			shell.dispose();
			return;
		}
		Configuration.quickCommentOpen = true;
		quickCommentList.addListener(this);
		
		shell.addListener(SWT.Close, new Listener(){

			@Override
			public void handleEvent(Event event) {
				// Every close path (Save, Cancel, double-click insert, window close button)
				// reaches this listener, so the flag is always cleared. qcList is written back to
				// the shared list only when saveAndClose is true.
				Configuration.quickCommentOpen = false;
				if (saveAndClose){
					quickCommentList.clear();
					quickCommentList.setQuickCommentList(qcList);
				}
				shell.dispose();
			}
			
		});
		
		qcList = quickCommentList.getQcList();
		
		createContents();
		drawTable();
		
		// Make the new dialog appear near the parent dialog 
		location = new Point(0,0);
		// Only a ReportDialog parent is used for placement. The stand-alone and GeneralNotesDialog
		// modes place the dialog relative to the top shell.
		if (parent == null){
			parentBounds = RAScalTop.topShell.getBounds();
		}else{
			parentBounds = parent.getShell().getBounds();
		}
		// The offset is from the parent's top-left corner. A parent at (100, 50) puts this dialog
		// at (300, 200).
		location.x = parentBounds.x + 200; location.y = parentBounds.y + 150;
		shell.setLocation(location.x, location.y);

		Configuration.quickCommentOpen = true;
		shell.open();
		// The first row is selected so Edit and Delete have a target without a click.
		table.setSelection(0);

	}
	
	public Shell getShell() {
		return shell;
	}

	/**
	 * Create all the elements inside the quick comments dialog
	 */
	private void createContents() {

		FormLayout layout = new FormLayout();
		layout.marginHeight = (int)(20f * RAScalTop.dsf);
		layout.marginWidth = (int)(20f * RAScalTop.dsf);
		shell.setLayout(layout);	
		shell.setBackground(RAScalTop.bgColor);
		FormData formData;
		
		// Help Button
		helpButton = new Button(shell, SWT.PUSH);
		formData = new FormData();
		formData.width = (int)(32f * RAScalTop.dsf);
		formData.height = (int)(32f * RAScalTop.dsf);
		formData.top = new FormAttachment(0);
		formData.right = new FormAttachment(100);       
		helpButton.setLayoutData(formData);
		helpButton.setImage(RAScalTop.helpImage);
		helpButton.setToolTipText("Opens the Help System");
		helpButton.setVisible(true);
		
		helpButton.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				Help.launchHelp("QCManager");
				return;
				
			}
		});
		
		
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.select(0);

		formData = new FormData();
		// The table spans 12% to 88% of the height. The label sits just above it and the buttons
		// start at 92%.
		formData.top = new FormAttachment(12);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(88);
		if (parent == null && genNoteParent == null){
			table.setToolTipText("Double-click Quick Comment to Edit");
		}else if (genNoteParent == null){
			table.setToolTipText("Double-click to insert into Report Comment\nDEL to delete");	
		}else{
			table.setToolTipText("Double-click to insert into General Notes");	
		}
		table.setLayoutData(formData);
		
		table.addListener(SWT.MouseDoubleClick, new Listener(){

			@Override
			public void handleEvent(Event event) {
				int index = table.getSelectionIndex();
				if (index < 0) return;
				if (parent == null && genNoteParent == null){
					// In stand-alone mode a double-click edits the row instead of inserting it;
					// New passes -1 instead of a row index.
					new QCDialog(dialog, index);
				}else if (genNoteParent == null){
					// Inserting sets saveAndClose, so closing also writes qcList back to the
					// shared list.
					parent.appendCommentText(qcList.get(index).getComment());
				    saveAndClose = true;
				    shell.close();
				}else{
					genNoteParent.appendCommentText(qcList.get(index).getComment());
				    saveAndClose = true;
				    shell.close();
				}
			}
			
		});
		
		/*
		 * The DEL key deletes the selected quick comment without a warning.
		 */
		table.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent evt){
				int index = table.getSelectionIndex();
				// With no row selected the key is ignored.
				if (index < 0) return;
				if (evt.keyCode == SWT.DEL){
					deleteQuickComment(index);
					drawTable();
					// After a delete, the row above is selected. Deleting row 4 selects row 3, and
					// deleting row 0 selects the new row 0.
					table.setSelection(index > 0 ? (index - 1) : 0);
				}
			}
		});
		
		String[] columnTitles = new String[2];
		columnTitles[0] = "Seq. Num";
		columnTitles[1] = "Quick Comment";
		TableColumn[] columns = new TableColumn[columnTitles.length];
		columns[0] = new TableColumn(table, SWT.LEFT);
		columns[0].setText(columnTitles[0]);
		columns[0].setWidth((int)(90f * RAScalTop.dsf));
		columns[0].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The sort column and direction are static on QuickCommentList. Any header click
				// flips the direction, even when switching to the other column, and drawTable
				// re-sorts.
				QuickCommentList.reverseDirection();
				QuickCommentList.setColumn(0);
				drawTable();  // Redraw table
			}
		});

		columns[1] = new TableColumn(table, SWT.LEFT);
		columns[1].setText(columnTitles[1]);
		columns[1].setWidth((int)(560f * RAScalTop.dsf));
		columns[1].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				QuickCommentList.reverseDirection();
				QuickCommentList.setColumn(1);
				drawTable();  // Redraw table
			}
		});

	    instructionLabel = new Label(shell, SWT.CENTER);
	    formData = new FormData();
	    // The label is anchored 5 pixels above the table's top edge.
	    formData.bottom = new FormAttachment(table, -5, SWT.TOP);
	    instructionLabel.setBackground(RAScalTop.bgColor);
	    instructionLabel.setVisible(false);
	    if (parent == null && genNoteParent == null){
	    	instructionLabel.setText("Double-click a Quick Comment to edit");
	    }else if (genNoteParent == null){
	    	instructionLabel.setText("Double-click a Quick Comment to insert"
		    		+ " it into the Report");
	    }else{
	    	instructionLabel.setText("Double-click a Quick Comment to insert"
		    		+ " it into the General Notes");	
	    }
	    formData.left = new FormAttachment(0);
	    formData.right = new FormAttachment(100);
	    instructionLabel.setLayoutData(formData);
	    instructionLabel.setVisible(true);

	    // The buttons
	    int hSpace = (int)(20f * RAScalTop.dsf);
		
		newButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(60f * RAScalTop.dsf);
		formData.top = new FormAttachment(92);
		// New starts at 20% of the width. Each later button is chained hSpace to the right of the
		// previous one.
		formData.left = new FormAttachment(20);
		newButton.setLayoutData(formData);
		newButton.setText("New");
		newButton.setToolTipText("Creates a new Quick Comment");
		newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {

				new QCDialog(dialog, -1);
		
			}
		});

		editButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(60f * RAScalTop.dsf);
		formData.top = new FormAttachment(newButton,0, SWT.TOP);
		formData.left = new FormAttachment(newButton,hSpace,SWT.RIGHT);
		editButton.setLayoutData(formData);
		editButton.setText("Edit");
		editButton.setToolTipText("Edit the selected Quick Comment");
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {

				int index = table.getSelectionIndex();
				if (index < 0) return;
				new QCDialog(dialog, index);

			}
		});

		deleteButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(60f * RAScalTop.dsf);
		formData.top = new FormAttachment(editButton,0, SWT.TOP);
		formData.left = new FormAttachment(editButton,hSpace,SWT.RIGHT);
		deleteButton.setLayoutData(formData);
		deleteButton.setText("Delete");
		deleteButton.setToolTipText("Deletes the selected Quick Comment\nor DEL key OR" +
				"\nCNTL-DEL to skip warning");
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {

				int index = table.getSelectionIndex();
				if (index < 0) return;
				MessageBox mb = new MessageBox(shell, SWT.ICON_QUESTION |
				           SWT.YES | SWT.NO | SWT.APPLICATION_MODAL);
				mb.setText("Question");
				mb.setMessage("Are you sure you want to delete\n" +
				       "this Quick Comment?");
				int returnCode = mb.open();
				// The box offers only YES and NO, so anything but NO goes on to delete.
				if (returnCode == SWT.NO) return;
				deleteQuickComment(index);
				drawTable();
				table.setSelection(index > 0 ? (index - 1) : 0);
			}
		});
		
		saveButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(60f * RAScalTop.dsf);
	    saveButton.setText("Save");
		saveButton.setToolTipText("Saves and Closes the window");
		formData.top = new FormAttachment(deleteButton,0, SWT.TOP);
		formData.left = new FormAttachment(deleteButton,hSpace,SWT.RIGHT);
		saveButton.setLayoutData(formData);
		saveButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt) {
				// The flag must be set before close(), because the close listener reads it to
				// decide whether to write back.
				saveAndClose = true;
				shell.close();
			}
		});
		
		
		cancelButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(60f * RAScalTop.dsf);
		formData.top = new FormAttachment(saveButton,0, SWT.TOP);
		formData.left = new FormAttachment(saveButton,hSpace,SWT.RIGHT);
		cancelButton.setLayoutData(formData);
		cancelButton.setText("Cancel");
		cancelButton.setToolTipText("Discards changes and Closes the window");
		cancelButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt) {
				// Closing with the flag false skips the write-back in the close listener.
				saveAndClose = false;
				shell.close();
			}
		});
	}
	
	/**
	 * Redraw the list table
	 */
	public void drawTable(){
		// update() can call this after the dialog has closed, so a disposed table is left alone.
		if (table.isDisposed()) return;
		
		// Drawing is suspended while every row is removed and rebuilt, then turned back on.
		table.setRedraw(false);
		table.removeAll();
		/*
		 * Sort and draw in current order.
		 */
		Collections.sort(qcList,QuickCommentList.comparator);
		ArrayList<String> s = new ArrayList<String>();;
		for (QuickComment qc : qcList){
			s.add(qc.getComment());
			final TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, qc.getSeqNum());
		    item.setText(1, qc.getComment());
		}
		table.setRedraw(true);
		// Scrolling first looks for an exact sequence number, then falls back to the first one
		// whose top-level number is the text before the first dot, for example "3.2.1" falls
		// back to "3". An empty paragraph skips scrolling altogether.
		if (currentParagraph.length() == 0) return;
		for (int i=0;i<qcList.size();i++){
			if (qcList.get(i).getSeqNum().equals(currentParagraph)){
				table.setTopIndex(i);
				return;
			}
		}
		
		// Couldn't find paragraph number, search for level 1 number only
		String[] pArray = currentParagraph.split("\\.");
		if (pArray.length > 0){
			for (int i=0;i<qcList.size();i++){
				String seq = qcList.get(i).getSeqNum();
				if (seq.equals(pArray[0]) || seq.startsWith(pArray[0] + ".")){
					table.setTopIndex(i);
					return;
				}
			}
		}	
		
	}
	
	/**
	 * Set the current paragraph so we can position the cursor automatically
	 * to the current paragraph when we reopen the quick comment list.
	 * The currentParagraph is the paragraph number of the current report comment
	 * 
	 * @param s - The paragraph used as a starting point
	 */
	public void setCurrentParagraph(String s){
		// This only records the paragraph; it takes effect at the next drawTable.
		currentParagraph = s;
	}
	
	public String getCurrentParagraph(){
		return currentParagraph;
	}
	
	/**
	 * Add a quick comment to the list of quick comments
	 * 
	 * @param comment - QuickComment object
	 */
	public void addQuickComment(QuickComment comment){
		// The new comment is appended to the end. The next drawTable sorts it into place.
		qcList.add(comment);
	}
	
	/**
	 * Delete a quick comment in the quick comment list
	 * 
	 * @param index - index of the quick comment to delete
	 */
	public void deleteQuickComment(int index){
		qcList.remove(index);
	}
	
	/**
	 * Return a specific quick comment
	 * 
	 * @param index - the index into the array list
	 * @return - the quick comment
	 */
	public QuickComment getQuickComment(int index){
		return qcList.get(index);
	}
	
	/**
	 * Replace a quick comment object
	 * 
	 * @param index - the index
	 * @param qc - the replacement quick comment
	 */
	public void replaceQuickComment(int index, QuickComment qc){
		qcList.set(index, qc);
	}
	
	/**
	 * The quick comment list has changed so update the qcList
	 * and draw the table.
	 */
	@Override
	public void update() {
		// The reference is fetched again because the shared list reported a change. The table is
		// then rebuilt from it.
		qcList = quickCommentList.getQcList();
		drawTable();
	}
}
