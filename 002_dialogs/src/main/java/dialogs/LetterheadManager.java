/*
 * Runs a modal dialog for managing letterhead PDFs kept in LetterheadList: it lists them, adds or
 * deletes entries, adjusts each entry's four margins in steps of one tenth, and previews a sample
 * letter with them. The constructor builds the widgets in createContents, shows the margins of the
 * current entry with fillMargins, opens the shell and then fills the table rows with drawTable.
 * The widgets and the static index are shared by all the listeners, and index names the
 * LetterheadList entry that the arrow buttons edit. Margins are stored as whole tenths and shown
 * as decimals, and saveMargins writes the shown values back before adding, previewing and closing.
 */
package dialogs;

import baseClasses.LetterHead;
import baseClasses.Location;
import baseClasses.Person;
import baseClasses.Project;
import baseClasses.RAScalTime;

import com.itextpdf.text.DocumentException;

import database.LetterheadList;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import panels.LettersPanel;

import reportGeneration.LetterGenerator;

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.FileUtils;
import utilities.Help;
import utilities.PdfViewer;

public class LetterheadManager {

	private static Button add;
	private static Button delete;
	private static Button preview;
	private static Button done;
	private static Button help;
	private static Text top;
	private static Text left;
	private static Text right;
	private static Text bottom;
	private static Label fileLabel;
	private static Point location;
	/**
	 * Position in LetterheadList of the entry whose margins are on screen; every arrow handler
	 * reads and writes the entry at this position.
	 */
	private static int index;
	/**
	 * Table of letterhead names; row i is meant to match LetterheadList entry i, and the handlers
	 * use the row index directly as a list index.
	 */
	private static Table t;
	private static Label tabLabel;
	
	/**
	 * PRIMARY_MODAL blocks input to the parent top shell while this dialog is open.
	 */
	private Shell shell = new Shell(RAScalTop.topShell, SWT.PRIMARY_MODAL | SWT.DIALOG_TRIM);
	
	public LetterheadManager() {
		// dialog size
		shell.setSize((int)(550 * RAScalTop.dsf), (int)(370 * RAScalTop.dsf));
		shell.setLayout(new FormLayout());
		shell.setImage(RAScalTop.iconImage);
		shell.setText("Letterhead Manager");
		
		// open the window offset from the current shell
	    index = 0;
	    location = new Point(0, 0);
        // Places the dialog 200 right of and 150 below the top shell's corner; a top shell at
        // (100, 50) puts the dialog at (300, 200).
        Rectangle r = RAScalTop.topShell.getBounds();
        location.x = r.x + 200;
        location.y = r.y + 150;
        shell.setLocation(location.x, location.y);
        
        createContents();			// populate the dialog
		// This runs before drawTable adds any rows, so the selection is made on a table that has
		// no items yet.
		t.setSelection(index);		// select top item in list
		t.showSelection();			// make sure it's visible
        
		// Loads entry 0 into the margin fields so they are not empty; the arrow handlers do
		// nothing while a field is empty.
		fillMargins(index);			// show margins of the first item in list
		
		shell.open();				// open it!

        // Rows are added only here, after the shell is open.
        drawTable();
        
        
	}
	
	/**
	 * Builds every widget with FormLayout attachments and registers the listeners that share the
	 * static fields and index.
	 */
	private void createContents() {

		// defaults
		int buttonHeight = (int) (18 * RAScalTop.dsf);
		int buttonWidth  = (int) (30 * RAScalTop.dsf);
		// Arrow buttons are as wide as a field is high, and each is half that height, so an up and
		// a down arrow stack beside one field; with a factor of 1 a field is 30 by 18 and each
		// arrow 18 by 9.
		int arrowWidth = buttonHeight;
		int arrowHeight = buttonHeight / 2;

		int vSpace = (int)(10 * RAScalTop.dsf);			// vertical spaces
		int hSpace = (int)(10 * RAScalTop.dsf);			// horizontal spaces

		// dialog layout margins
		FormLayout fl = new FormLayout();
		fl.marginHeight = (int)(10 * RAScalTop.dsf);
		fl.marginWidth = (int)(20 * RAScalTop.dsf);
		// Replaces the plain FormLayout set in the constructor with one that has margins.
		shell.setLayout(fl);
		shell.setBackground(RAScalTop.bgColor);
		
		help = new Button(shell, SWT.PUSH);
		FormData fd = new FormData();	
		fd.width = (int)(32 * RAScalTop.dsf);
		fd.height = (int)(32 * RAScalTop.dsf);
		fd.top = new FormAttachment(0,0);
		fd.right = new FormAttachment(100,0);
		help.setLayoutData(fd);
		help.setImage(RAScalTop.helpImage);
		help.setToolTipText("Opens the Help System");
		help.setVisible(true);
		help.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				Help.launchHelp("LetterheadManager");
			}  
	    });  
		
		// letterhead table creation
		t = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		t.setHeaderVisible(false);
		t.setLinesVisible(true);
		t.select(0);  // select first item
		fd = new FormData();
		// The numbers are percentages of the shell, so the table fills 18% to 73% of the height
		// and 5% to 50% of the width.
		fd.top = new FormAttachment(18);
		fd.bottom = new FormAttachment(73);
		fd.left = new FormAttachment(5);
		fd.right = new FormAttachment(50);
		t.setLayoutData(fd);
		t.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// A click that leaves nothing selected gives -1, and returning here keeps
				// LetterheadList.get from being called with it.
				if (t.getSelectionIndex() < 0)
					return;
				index = t.getSelectionIndex();
				fileLabel.setText(LetterheadList.get(index).getFileName());
				fillMargins(index);
			}
		});
		
		// table column definition
		TableColumn[] columns = new TableColumn[1];
		columns[0] = new TableColumn(t, SWT.LEFT);
		columns[0].setText("Letterhead File Name");
		columns[0].setWidth((int)(450 * RAScalTop.dsf));
		
		// table title
		tabLabel = new Label(shell, SWT.CENTER);
		fd = new FormData();
		// Anchored to the table's top edge 5 pixels above it, and as wide as the table.
		fd.bottom = new FormAttachment(t, -5, SWT.TOP);
		fd.left = new FormAttachment(t, 0, SWT.LEFT);
		fd.right = new FormAttachment(t, 0, SWT.RIGHT);
		tabLabel.setText("Letterhead Files");
		tabLabel.setBackground(RAScalTop.bgColor);
		tabLabel.setLayoutData(fd);

		
		// column 1 of buttons
		
		// add button
		add = new Button(shell, SWT.PUSH | SWT.BORDER);
		fd = new FormData();
		fd.width = (int)(60 * RAScalTop.dsf);
		fd.top = new FormAttachment(85);
		fd.left = new FormAttachment(8);
		add.setLayoutData(fd);
		add.setText("Add");
		add.setToolTipText("Adds Letterhead File");
		add.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {				
				FileDialog dialog = new FileDialog(shell);
				dialog.setText("Add Letterhead File");	
				// The file chooser starts in the install directory and shows only files ending in
				// pdf or PDF.
				dialog.setFilterPath(Configuration.baseInstallDir);
				
				dialog.setFilterExtensions(new String[] {"*.pdf", "*.PDF"});
				String fileName = dialog.open();
				
				// guard against an invalid index
				if ((index >= LetterheadList.getSize()) || (index < 0))
					index = 0;
					
				// make sure we save the current margins	
				saveMargins(index);
				// FileDialog.open returns null on cancel, and then nothing is added.
				if (fileName != null) {
					File file = new File(fileName);
					// The PDF is copied into the data directory, so the list entry needs only the
					// bare file name.
					saveFile(file);
					
					// keep only the file name
					String tmp = file.getName();
					LetterheadList.add(new LetterHead(tmp));
					drawTable();
					
				    // select the newly created letterhead for editing
					t.select( LetterheadList.getSize() - 1 );  // select last item
					t.showSelection();
				    index = LetterheadList.getSize() - 1;
					fillMargins(index);			// load the values of the new letterhead
				}
			}
		});
		
		delete = new Button(shell, SWT.PUSH | SWT.BORDER);
		fd = new FormData();
		fd.width = (int)(60 * RAScalTop.dsf);
		fd.top = new FormAttachment(add, 0, SWT.TOP);
		fd.left = new FormAttachment(add, hSpace * 2, SWT.RIGHT);			
		delete.setLayoutData(fd);
		delete.setText("Delete");
		delete.setToolTipText("Delete the selected letterhead");
		delete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {				
				// Uses the table selection, not index, to pick the entry to delete; -1 means
				// nothing is selected.
				int idx = t.getSelectionIndex();
				if (idx == -1)
					return;
				
				// Row 0 is the entry the message calls None, and it is kept.
				if (idx == 0) {
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
		         		mb.setMessage("The None letterhead cannot be deleted");
		         		mb.setText("Information");
		         		mb.open(); 
					return;
				}
				
		         // The table is rebuilt after the delete so row positions match the shortened list
		         // again.
		         LetterheadList.delete(t.getSelectionIndex());
		        drawTable();
		        if (LetterheadList.getSize() > 0) {
			        // select the item before the deleted one	        
			        if (idx > 0)
			        		--idx;
			        else
			        		idx = 0;
					index = idx;
					fillMargins(index);
			        t.setSelection(idx);
		        }
			}
		});
		
		done = new Button(shell, SWT.PUSH | SWT.BORDER);
		fd = new FormData();	
		fd.width = (int)(60 * RAScalTop.dsf);
		fd.top = new FormAttachment(delete, 0, SWT.TOP);
		fd.left = new FormAttachment(delete, hSpace * 2, SWT.RIGHT);
		done.setLayoutData(fd);
		done.setText("Done");
		done.setToolTipText("Saves Letterhead Files and closes the window");
		done.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {        
				// guard against an invalid selection
				int index = t.getSelectionIndex();
				if ((index >= LetterheadList.getSize()) || (index < 0))
					index = 0;
				saveMargins(index);
				// Closes only this dialog; the margins were written to the list entry just before.
				shell.close(); // just the top window
			}  
	    });  
		
		// Sits on the same row as the other buttons but is attached to 92% of the width on the
		// right side.
		preview = new Button(shell, SWT.PUSH | SWT.BORDER);
		fd = new FormData();	
		fd.width = (int)(60 * RAScalTop.dsf);
		fd.top = new FormAttachment(done, 0, SWT.TOP);
		fd.right = new FormAttachment(92);
		preview.setLayoutData(fd);
		preview.setText("Preview");
		preview.setToolTipText("previews the margins with a test letter");
		preview.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {        
				createPreview();
			}
		});
		
		
		
		// file name label, letterhead from list
		fileLabel = new Label(shell, SWT.CENTER);
		// Holds the chosen entry's file name; fillMargins and the table listener replace this
		// placeholder.
		fileLabel.setText("None");
		fileLabel.setBackground(RAScalTop.bgColor);
		fileLabel.setFont(Configuration.boldFont);
		fd = new FormData();
		fd.top = new FormAttachment(15);
		fd.left = new FormAttachment(t,0, SWT.RIGHT);
		fd.right = new FormAttachment(100);
		fileLabel.setLayoutData(fd);
		
		// very generic Margins label
		final Label marLabel = new Label(shell, SWT.CENTER);
		marLabel.setText("Margins");
		marLabel.setBackground(RAScalTop.bgColor);
		fd = new FormData();
		fd.top = new FormAttachment(fileLabel,2, SWT.BOTTOM);
		fd.left = new FormAttachment(t, 0, SWT.RIGHT);
		fd.right = new FormAttachment(100);
		marLabel.setLayoutData(fd);
		
		// top
		top = new Text(shell, SWT.CENTER | SWT.READ_ONLY);
		fd = new FormData();			
		fd.width = buttonWidth;
		fd.height = buttonHeight;
		fd.top = new FormAttachment(marLabel, vSpace * 2, SWT.BOTTOM);
		// Shifts the field left by half its width so it is centred under the Margins label; the
		// half width is also multiplied by the scale factor, so with a factor of 1 the shift is
		// 15.
		fd.left = new FormAttachment(marLabel, -(int)((buttonWidth / 2) * RAScalTop.dsf), SWT.CENTER);
		top.setCursor(RAScalTop.CURSOR_ARROW);
		top.setBackground(RAScalTop.whiteColor);
		top.setLayoutData(fd);
		
		// label for top
		final Label topLabel = new Label(shell, SWT.CENTER);	
		topLabel.setText("Top");
		topLabel.setBackground(RAScalTop.bgColor);
		fd = new FormData();
		fd.top = new FormAttachment(top,3, SWT.TOP);
		fd.right = new FormAttachment(top, -hSpace, SWT.LEFT);
		topLabel.setLayoutData(fd);
		
		final Button topUp = new Button(shell, SWT.NONE);
		fd = new FormData();
		fd.width = arrowWidth;
		fd.height = arrowHeight;
		fd.top = new FormAttachment(top,0, SWT.TOP);
		fd.left = new FormAttachment(top,0, SWT.RIGHT);
		topUp.setLayoutData(fd);
		topUp.setImage(RAScalTop.upArrowImage);
		
		topUp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {	
				// An empty field means no entry has been loaded yet, so the click is ignored.
				if (!top.getText().equals("")) {
					LetterHead h = LetterheadList.get(index);
					// Converts the shown decimal to whole tenths, steps it up by one, stores it
					// and shows it again; "1.0" becomes 10, then 11, which is stored and shown as
					// "1.1".
					int value = (int) (10.0f * Float.parseFloat(top.getText()));
					value++;
					h.setMarginTop(value);
					top.setText(String.valueOf(value / 10.0f));
				}
			}
		});
				
		final Button topDn = new Button(shell, SWT.NONE);
		fd = new FormData();
		fd.width = arrowWidth;
		fd.height = arrowHeight;
		fd.top = new FormAttachment(topUp,0, SWT.BOTTOM);
		fd.left = new FormAttachment(top,0, SWT.RIGHT);
		topDn.setLayoutData(fd);
		topDn.setImage(RAScalTop.dnArrowImage);
		
		topDn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {	
				if (top.getText().equals(""))
					return;
				
				LetterHead h = LetterheadList.get(index);
				int value = (int) (10.0f * Float.parseFloat(top.getText()));			
				// Steps down only from above zero, so a margin never goes negative; "0.0" gives 0
				// and stays unchanged.
				if (value > 0) { 
					value--;
					h.setMarginTop(value);
					top.setText(String.valueOf(value / 10.0f));
				}
			}
		});
		
		// bottom
		bottom = new Text(shell, SWT.CENTER | SWT.READ_ONLY);
		fd = new FormData();			
		fd.width = buttonWidth;
		fd.height = buttonHeight;
		fd.top = new FormAttachment(top, vSpace, SWT.BOTTOM);
		fd.left = new FormAttachment(top, 0, SWT.LEFT);
		bottom.setCursor(RAScalTop.CURSOR_ARROW);
		bottom.setBackground(RAScalTop.whiteColor);
		bottom.setLayoutData(fd);
		
		// label for bottom
		final Label bottomLabel = new Label(shell, SWT.CENTER);	
		bottomLabel.setText("Bottom");
		bottomLabel.setBackground(RAScalTop.bgColor);
		fd = new FormData();
		fd.top = new FormAttachment(bottom,3, SWT.TOP);
		fd.right = new FormAttachment(bottom, -hSpace, SWT.LEFT);
		bottomLabel.setLayoutData(fd);
		
		final Button bottomUp = new Button(shell, SWT.NONE);
		fd = new FormData();
		fd.width = arrowWidth;
		fd.height = arrowHeight;
		fd.top = new FormAttachment(bottom,0, SWT.TOP);
		fd.left = new FormAttachment(bottom,0, SWT.RIGHT);
		bottomUp.setLayoutData(fd);
		bottomUp.setImage(RAScalTop.upArrowImage);
		
		bottomUp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {      
				// Same tenths stepping as the top margin, applied to the bottom margin of the
				// entry at index.
				if (!bottom.getText().equals("")) {
					LetterHead h = LetterheadList.get(index);
					int value = (int) (10.0f * Float.parseFloat(bottom.getText()));
					value++;
					h.setMarginBottom(value);
					bottom.setText(String.valueOf(value / 10.0f));
				}
			}
		});
		
		final Button bottomDn = new Button(shell, SWT.NONE);
		fd = new FormData();
		fd.width = arrowWidth;
		fd.height = arrowHeight;
		fd.top = new FormAttachment(bottomUp,0, SWT.BOTTOM);
		fd.left = new FormAttachment(bottom,0, SWT.RIGHT);
		bottomDn.setLayoutData(fd);
		bottomDn.setImage(RAScalTop.dnArrowImage);
		
		bottomDn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {      
				if (bottom.getText().equals(""))
					return;
				
				LetterHead h = LetterheadList.get(index);
				int value = (int) (10.0f * Float.parseFloat(bottom.getText()));
				// Keeps the bottom margin at zero or above, as for the top margin.
				if (value > 0) {
					value--;
					h.setMarginBottom(value);
					bottom.setText(String.valueOf(value / 10.0f));
				}
			}
		});
		
		// left
		left = new Text(shell, SWT.CENTER | SWT.READ_ONLY);
		fd = new FormData();			
		fd.width = buttonWidth;
		fd.height = buttonHeight;
		fd.top = new FormAttachment(bottom, vSpace, SWT.BOTTOM);
		fd.left = new FormAttachment(top, 0, SWT.LEFT);
		left.setCursor(RAScalTop.CURSOR_ARROW);
		left.setBackground(RAScalTop.whiteColor);
		left.setLayoutData(fd);
		
		// label for left
		final Label leftLabel = new Label(shell, SWT.RIGHT);	
		leftLabel.setText("Left");
		leftLabel.setBackground(RAScalTop.bgColor);
		fd = new FormData();
		fd.top = new FormAttachment(left,3, SWT.TOP);
		fd.right = new FormAttachment(left, -hSpace, SWT.LEFT);
		leftLabel.setLayoutData(fd);
		
		final Button leftUp = new Button(shell, SWT.NONE);
		fd = new FormData();
		fd.width = arrowWidth;
		fd.height = arrowHeight;
		fd.top = new FormAttachment(left,0, SWT.TOP);
		fd.left = new FormAttachment(left,0, SWT.RIGHT);
		leftUp.setLayoutData(fd);
		leftUp.setImage(RAScalTop.upArrowImage);
		
		leftUp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {      				
				// Same tenths stepping, applied to the left margin of the entry at index.
				if (!left.getText().equals("")) {
					LetterHead h = LetterheadList.get(index);
					int value = (int) (10.0f * Float.parseFloat(left.getText()));
					value++;
					h.setMarginLeft(value);
					left.setText(String.valueOf(value / 10.0f));
				}
			}
		});
		
		final Button leftDn = new Button(shell, SWT.NONE);
		fd = new FormData();
		fd.width = arrowWidth;
		fd.height = arrowHeight;
		fd.top = new FormAttachment(leftUp,0, SWT.BOTTOM);
		fd.left = new FormAttachment(left,0, SWT.RIGHT);
		leftDn.setLayoutData(fd);
		leftDn.setImage(RAScalTop.dnArrowImage);
		
		leftDn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {    		
				if (!left.getText().equals("")) {
		    		LetterHead h = LetterheadList.get(index);
					int value = (int) (10.0f * Float.parseFloat(left.getText()));
					// Decrements only when above zero, so the left margin stays at zero or above.
					if (value > 0) {
						value--;
						h.setMarginLeft(value);
						left.setText(String.valueOf(value / 10.0f));
					}
				}
					    	
			}
		});
		
		// right
		right = new Text(shell, SWT.CENTER | SWT.READ_ONLY);
		fd = new FormData();			
		fd.width = buttonWidth;
		fd.height = buttonHeight;
		fd.top = new FormAttachment(left, vSpace, SWT.BOTTOM);
		fd.left = new FormAttachment(top, 0, SWT.LEFT);
		right.setCursor(RAScalTop.CURSOR_ARROW);
		right.setBackground(RAScalTop.whiteColor);
		right.setLayoutData(fd);
		
		// label for right
		final Label rightLabel = new Label(shell, SWT.LEAD);	
		rightLabel.setText("Right");
		rightLabel.setBackground(RAScalTop.bgColor);
		fd = new FormData();
		fd.top = new FormAttachment(right,3, SWT.TOP);
		fd.right = new FormAttachment(right, -hSpace, SWT.LEFT);
		rightLabel.setLayoutData(fd);
		
		final Button rightUp = new Button(shell, SWT.NONE);
		fd = new FormData();
		fd.width = arrowWidth;
		fd.height = arrowHeight;
		fd.top = new FormAttachment(right,0, SWT.TOP);
		fd.left = new FormAttachment(right,0, SWT.RIGHT);
		rightUp.setLayoutData(fd);
		rightUp.setImage(RAScalTop.upArrowImage);
		
		rightUp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {      				
				// Same tenths stepping, applied to the right margin of the entry at index.
				if (!right.getText().equals("")) {
					LetterHead h = LetterheadList.get(index);
					int value = (int) (10.0f * Float.parseFloat(right.getText()));
					value++;
					h.setMarginRight(value);
					right.setText(String.valueOf(value / 10.0f));
				}
			}
		});
		
		final Button rightDn = new Button(shell, SWT.NONE);
		fd = new FormData();
		fd.width = arrowWidth;
		fd.height = arrowHeight;
		fd.top = new FormAttachment(rightUp,0, SWT.BOTTOM);
		fd.left = new FormAttachment(right,0, SWT.RIGHT);
		rightDn.setLayoutData(fd);
		rightDn.setImage(RAScalTop.dnArrowImage);
		
		rightDn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {      				
				if (!right.getText().equals("")) {
					LetterHead h = LetterheadList.get(index);
					int value = (int) (10.0f * Float.parseFloat(right.getText()));
					// Decrements only when above zero, so the right margin stays at zero or above.
					if (value > 0) {
						value--;
						h.setMarginRight(value);
						right.setText(String.valueOf(value / 10.0f));
					}
				}
			}
		});
		
	}
	
    /**
     * Rebuilds the table from scratch, one row per name in the order getLetterHeadNames returns,
     * so row positions line up with list positions.
     */
    private void drawTable() {
        t.removeAll();
        
        String list[] = LetterheadList.getLetterHeadNames();
        
        // draw all letterheads in table
        for( String s : list ) {
	        TableItem item = new TableItem(t, SWT.NONE);
	        item.setText(0, s);
        }		
        t.redraw();
        // Scrolls the table so the selected row, if any, is visible after the rebuild.
        t.showSelection();		
    }
    
    /**
     * Shows the margins of entry index as decimals by dividing the stored tenths by 10, so 15 is
     * shown as "1.5", and shows that entry's file name.
     */
    private void fillMargins(int index) {
    	
    	LetterHead h = LetterheadList.get(index);
    	top.setText(String.valueOf(h.getMarginTop() / 10.0f));
    	bottom.setText(String.valueOf(h.getMarginBottom() / 10.0f));
    	left.setText(String.valueOf(h.getMarginLeft() / 10.0f));
    	right.setText(String.valueOf(h.getMarginRight() / 10.0f));
    	fileLabel.setText(LetterheadList.get(index).getFileName());
    }
    
    /**
     * Reverses fillMargins: each field's text is multiplied by 10 and cast to int, so "1.5" is
     * stored as 15. The fields must hold numbers, because Float.parseFloat throws on empty text.
     */
    private void saveMargins(int index) {
	    	LetterheadList.get(index).setMarginTop((int)(10.0f * Float.parseFloat(top.getText())));
	    	LetterheadList.get(index).setMarginRight((int)(10.0f * Float.parseFloat(right.getText())));
	    	LetterheadList.get(index).setMarginBottom((int)(10.0f * Float.parseFloat(bottom.getText())));
	    	LetterheadList.get(index).setMarginLeft((int)(10.0f * Float.parseFloat(left.getText())));  
    }
    
    /**
     * Builds a fixed sample project with an owner, a second person with a license number, and a
     * site location, so a test letter can be produced without real data.
     */
    private Project makeDummyProject() {
    	
    		Project p = new Project();
    		
    		// owner
		Person owner = new Person();
		owner.setNameLast("Bunny");
		owner.setNameFirst("Bugs");
		owner.setTitle("Mr.");

		owner.addressInfo.setAddress("100 Main St.");
		owner.addressInfo.setCity("Toontown");
		owner.addressInfo.setState("Texas");
		owner.addressInfo.setZip("00000");
		
		// RAS
		Person ras = new Person();
		ras.setNameLast("Quickdraw");
		ras.setNameFirst("McGraw");
		ras.setTitle("Mr.");
		ras.setLicenseNum("12345");

		ras.addressInfo.setAddress("100 First St.");
		ras.addressInfo.setCity("Cartoon City");
		ras.addressInfo.setState("Texas");
		ras.addressInfo.setZip("00000");
		
		// Location
		Location loc = new Location();
		loc.setAddress("1000 Center St.");
		loc.setCity("Center City");
		loc.setState("Texas");
		loc.setZip("11111");
		
		p.setAddressInfo(loc);
		p.setFacilityName("Recreation Center");
		p.setProjectName("Preview Project");
		p.setProjectNum("TABS000000");
		
		p.setOwner(owner);
		p.setRas(ras);
		
		return p;
    }
    
	/**
	 * Writes the current margins back, builds a letter for the sample project into a temporary PDF
	 * and opens it in the PDF viewer.
	 */
	private void createPreview() {
    	
		Project p = makeDummyProject();
    	
		// Clamps the selection to 0 so saveMargins gets a valid list position when nothing is
		// selected.
		int index = t.getSelectionIndex();
		// guard against an invalid selection
		if ((index >= LetterheadList.getSize()) || (index < 0))
			index = 0;
		
		saveMargins(index);
	    		
		LetterGenerator lg = new LetterGenerator(p, LettersPanel.Recipient.OWNER, false, 
				new RAScalTime(RAScalTime.Time.TIME_NOW), false);
		// A selection below 1, meaning row 0 or nothing, turns the letterhead off so the letter is
		// produced without one.
		if (t.getSelectionIndex() < 1)
			lg.setUseLetterHead(false);
		else
			lg.setUseLetterHead(true);
		lg.setLetterIndex(0);
		lg.setPrintTitle(true);
		// Passes the raw table selection, which matches the LetterheadList position because
		// drawTable keeps rows in list order.
		lg.setLetterHeadIndex(t.getSelectionIndex());

		File previewFile = null;
		try {
			previewFile = File.createTempFile("preview_", ".pdf");
			// The temporary file is removed when the JVM exits, so each preview leaves no file
			// behind.
			previewFile.deleteOnExit();
		} catch (IOException e) {
			e.printStackTrace();
			// Without a temporary file there is nothing to write or show, so the user is told and
			// the preview stops.
			MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.ICON_ERROR | SWT.OK);
			mb.setMessage("The preview file could not be created");
			mb.setText("Error");
			mb.open();
			return;
		}
		try {
			// The second argument is the recipient line printed on the test letter.
			lg.createLetter(previewFile.getAbsolutePath(), "Mr. Huckleberry Hound");
		} catch (DocumentException e) {
			// ignored
		}
 		
		// Runs even when createLetter threw DocumentException, because that exception is caught
		// and not rethrown.
		PdfViewer.launchPdfViewer(previewFile.getAbsolutePath());
	}
	
    /**
     * Copies the chosen PDF into the data directory, keeping its file name.
     */
    private void saveFile(File src) {
    		// copy the file to the data directory

    		String name = src.getName();
    		// The copy keeps the source file's name, which is the name stored in the LetterHead
    		// entry for it.
    		File dest = new File(Configuration.dataDir + "/" + name);
    		FileUtils.copyFile(src, dest);
    }
}
