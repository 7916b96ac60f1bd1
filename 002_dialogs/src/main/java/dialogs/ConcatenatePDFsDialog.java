/*
 * Lets the user build an ordered list of PDF files and merge all their pages into one new PDF.
 * fileList is the single source of order: each list button edits it and then calls drawTable,
 * which rebuilds the table so row i shows fileList entry i. The double-click, move and delete
 * handlers rely on that to map a selected row back to a file. The constructors build the widgets,
 * attach PdfDrop to the table and open the shell without running an event loop, so they return at
 * once. Combine asks for an output name, copies the pages in list order and opens the result in
 * the PDF viewer.
 */
package dialogs;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.FileUtils;
import utilities.Help;
import utilities.PdfDrop;
import utilities.PdfViewer;

/**
 * <p>Concatenate multiple pdf files into one file.</p>
 */
public class ConcatenatePDFsDialog {
    private Shell     shell;

    private Table     table;

    private Button    helpButton;
    private Button    addButton;
    private Button    moveUpButton;
    private Button    moveDnButton;
    private Button    deleteButton;
    private Button    clearButton;
    private Button    combineButton;
    private Button    closeButton;


    private Label     tableLabel;
    /**
     * Both cursors are static, are system cursors taken from the display, and are reassigned by
     * every createComponents call.
     */
    private static Cursor CURSOR_ARROW;
    private static Cursor CURSOR_WAIT;
    /**
     * Folder each file dialog starts in; it begins at the project directory and then follows the
     * folder of the last Add.
     */
    private String    filePath;

    /**
     * Holds the files in merge order and is public; code that changes it must call drawTable
     * afterwards to keep rows and indexes aligned. Duplicates are allowed, and a file listed twice
     * is merged twice.
     */
    public ArrayList<File> fileList;

    public ConcatenatePDFsDialog() {
	// PRIMARY_MODAL blocks input to the top-level shell while this one is open, but this
	// constructor runs no event loop of its own.
	shell = new Shell(RAScalTop.topShell, SWT.DIALOG_TRIM|SWT.PRIMARY_MODAL);
	shell.setText("Combine PDFs");
	shell.setSize((int)(570*RAScalTop.dsf),(int)(350*RAScalTop.dsf));
	filePath = Configuration.projDir;
	fileList = new ArrayList<File>();
	shell.setImage(RAScalTop.iconImage);

	createComponents();

	// PdfDrop receives both this dialog and the table, so it can reach the public fileList and
	// drawTable.
	new PdfDrop(this, table);

	Rectangle parentBounds = shell.getParent().getBounds();
	// Offsets the dialog by a tenth of the parent's size; a parent at x 0 that is 1000 wide puts
	// it at x 100.
	int x = parentBounds.x + parentBounds.width / 10;
	int y = parentBounds.y + parentBounds.height / 10;
	shell.setLocation(x,y);

	shell.open();
    }

    /**
     * Same as the no-argument constructor except that file dialogs start in dir under the project
     * directory, joined with a slash.
     */
    public ConcatenatePDFsDialog(String dir) {
	shell = new Shell(RAScalTop.topShell, SWT.DIALOG_TRIM|SWT.PRIMARY_MODAL);
	shell.setText("Combine PDFs");
	shell.setSize((int)(570*RAScalTop.dsf),(int)(350*RAScalTop.dsf));
	filePath = Configuration.projDir + "/" + dir;
	fileList = new ArrayList<File>();
	shell.setImage(RAScalTop.iconImage);

	createComponents();

	new PdfDrop(this, table);

	Rectangle parentBounds = shell.getParent().getBounds();
	int x = parentBounds.x + parentBounds.width / 10;
	int y = parentBounds.y + parentBounds.height / 10;
	shell.setLocation(x,y);

	shell.open();
    }

    private void createComponents() {
	FormData  formData;
	// Gap between the stacked buttons on the left, scaled like every other size.
	final int vSpace                  = (int)(12*RAScalTop.dsf);

	FormLayout layout = new FormLayout();
	layout.marginWidth  = (int)(10*RAScalTop.dsf);
	layout.marginHeight = (int)(10*RAScalTop.dsf);

	shell.setBackground(RAScalTop.bgColor);    	
	shell.setLayout(layout);
	CURSOR_ARROW = shell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW);
	CURSOR_WAIT = shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);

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
		Help.launchHelp("CombinePDFs");
	    }
	}
		);

	table = new Table(shell, SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL|SWT.FULL_SELECTION);
	table.setHeaderVisible(true);
	table.setLinesVisible(true);
	formData = new FormData();
	formData.top = new FormAttachment(12);
	formData.left = new FormAttachment(30);
	formData.right = new FormAttachment(95);
	formData.bottom = new FormAttachment(78);
	table.setLayoutData(formData);
	table.addListener(SWT.MouseDoubleClick,  new Listener() {
	    public void handleEvent(Event event){
		// A double-click with no row selected gives index -1 and is ignored; otherwise the row
		// index is used directly as the fileList index.
		if (table.getSelectionIndex() < 0 ) return;
		PdfViewer.launchPdfViewer(fileList.get(table.getSelectionIndex()).getAbsolutePath());                
	    }
	});      

	TableColumn[] column = new TableColumn[1];
	column[0] = new TableColumn(table, SWT.LEFT);
	column[0].setText("File Name");
	column[0].setWidth ((int)(350*RAScalTop.dsf));

	tableLabel = new Label(shell, SWT.CENTER);
	formData = new FormData();
	formData.bottom = new FormAttachment(table, -5, SWT.TOP);
	formData.left = new FormAttachment(table, 0, SWT.LEFT);
	formData.right = new FormAttachment(table, 0, SWT.RIGHT);
	tableLabel.setFont(Configuration.bigFont);
	tableLabel.setText("Drag and Drop pdf files on table");
	tableLabel.setBackground(RAScalTop.bgColor);
	tableLabel.setLayoutData(formData);

	addButton = new Button(shell,SWT.PUSH|SWT.BORDER);
	formData = new FormData();
	formData.width = (int)(80*RAScalTop.dsf);
	formData.top = new FormAttachment(table, 0, SWT.TOP);
	formData.left = new FormAttachment(5);
	// This button, and through its left and right edges every button stacked below it, spans from
	// 5 percent of the width to 15 scaled pixels left of the table.
	formData.right = new FormAttachment(table, -(int)(15*RAScalTop.dsf), SWT.LEFT);
	addButton.setLayoutData(formData);
	addButton.setText("Add PDF");
	addButton.setToolTipText("Adds one or more PDF documents to the list");
	addButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent evt) {
		FileDialog dialog;
		dialog = new FileDialog(shell,SWT.MULTI);
		dialog.setText("Select one or more PDF documents");
		dialog.setFilterPath(filePath);
		dialog.setFilterExtensions(new String [] {"*.pdf", "*.PDF"});
		// open returns null on cancel, leaving the list unchanged. Each chosen name is joined to
		// the folder the dialog ended in and appended in the order getFileNames returns.
		if (dialog.open() != null) {
		    String path = dialog.getFilterPath();
		    String[] names = dialog.getFileNames();
		    for (String name : names) {
			fileList.add(new File(path + "/"+ name));
		    }
		    drawTable();
		    filePath = path;
		}
	    }
	});

	moveUpButton = new Button(shell,SWT.PUSH|SWT.BORDER);
	formData = new FormData();
	formData.top = new FormAttachment(addButton, vSpace, SWT.BOTTOM);
	formData.left = new FormAttachment(addButton, 0, SWT.LEFT);
	formData.right = new FormAttachment(addButton, 0, SWT.RIGHT);
	moveUpButton.setLayoutData(formData);
	moveUpButton.setText("Move Up");
	moveUpButton.setToolTipText("Moves the selected item higher on the list");		
	moveUpButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent evt) {
		if (table.getSelectionIndex() < 0 ) return;
		int index = table.getSelectionIndex();
		// Row 0 cannot move up. For a selection at index 2, the file is removed and reinserted at
		// 1, the table is rebuilt, and the selection is set to row 1 because drawTable clears it.
		if (index > 0) {
		    File item = fileList.get(index);
		    fileList.remove(index);
		    fileList.add(index-1, item);
		    drawTable();
		    table.setSelection(index-1);
		}
	    }
	});      

	moveDnButton = new Button(shell,SWT.PUSH|SWT.BORDER);
	formData = new FormData();
	formData.top = new FormAttachment(moveUpButton, vSpace, SWT.BOTTOM);
	formData.left = new FormAttachment(addButton, 0, SWT.LEFT);
	formData.right = new FormAttachment(addButton, 0, SWT.RIGHT);
	moveDnButton.setLayoutData(formData);
	moveDnButton.setText("Move Down");
	moveDnButton.setToolTipText("Moves the selected item lower on the list");		
	moveDnButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent evt) {
		if (table.getSelectionIndex() < 0 ) return;
		int index = table.getSelectionIndex();
		// The last row cannot move down; otherwise the same remove-and-insert is done one place
		// lower and the selection follows it.
		if (index < (fileList.size()-1) ) {
		    File item = fileList.get(index);
		    fileList.remove(index);
		    fileList.add(index+1, item);
		    drawTable();
		    table.setSelection(index+1);
		}
	    }
	});      

	deleteButton = new Button(shell,SWT.PUSH|SWT.BORDER);
	formData = new FormData();
	formData.top = new FormAttachment(moveDnButton, vSpace, SWT.BOTTOM);
	formData.left = new FormAttachment(addButton, 0, SWT.LEFT);
	formData.right = new FormAttachment(addButton, 0, SWT.RIGHT);
	deleteButton.setLayoutData(formData);
	deleteButton.setText("Delete PDF");
	deleteButton.setToolTipText("Deletes the selected item");		
	deleteButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent evt) {
		if (table.getSelectionIndex() < 0 ) return;
		// After the rebuild no row is selected, so each further delete needs a new selection.
		fileList.remove(table.getSelectionIndex());
		drawTable();
	    }
	});      

	clearButton = new Button(shell,SWT.PUSH|SWT.BORDER);
	formData = new FormData();
	formData.top = new FormAttachment(deleteButton, vSpace, SWT.BOTTOM);
	formData.left = new FormAttachment(addButton, 0, SWT.LEFT);
	formData.right = new FormAttachment(addButton, 0, SWT.RIGHT);
	clearButton.setLayoutData(formData);
	clearButton.setText("Clear List");
	clearButton.setToolTipText("Clears the list of PDFs");		
	clearButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent evt) {
		fileList.clear();
		drawTable();
	    }
	});      

	combineButton = new Button(shell,SWT.PUSH|SWT.BORDER);
	formData = new FormData();
	formData.width = (int)(100*RAScalTop.dsf);
	formData.top = new FormAttachment(85);
	formData.left = new FormAttachment(42);
	combineButton.setLayoutData(formData);
	combineButton.setText("Combine PDFs");
	combineButton.setToolTipText("Combines the listed PDFs");		
	combineButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent evt) {
		MessageBox mb;
		FileDialog dialog;

		// An empty list stops here with a warning, before any file dialog is shown.
		if (fileList.size() < 1) {
		    mb = new MessageBox(shell, SWT.ICON_WARNING|SWT.OK|SWT.APPLICATION_MODAL);
		    mb.setMessage("There are no files to combine");
		    mb.setText("Information");
		    mb.open();
		    return;
		} 

		boolean done = false;
		String pdfFile = null;

		// Repeats the save dialog until the user picks a name that does not exist, agrees to
		// replace an existing one, or cancels; answering No to the replace question shows the
		// dialog again. A cancel leaves pdfFile null, so nothing is combined.
		while(!done) {
		    dialog = new FileDialog(shell,SWT.SAVE);
		    dialog.setText("Combined PDF filename");
		    dialog.setFilterPath(filePath);
		    dialog.setFilterExtensions(new String [] {"*.pdf", "*.PDF"});
		    pdfFile = dialog.open();
		    if(pdfFile == null) {
			done = true;
			continue;
		    }	
		    File outFile = new File(pdfFile);
		    done = false;
		    if (outFile.exists()){
			mb = new MessageBox(shell, SWT.ICON_WARNING|SWT.YES|SWT.NO|SWT.APPLICATION_MODAL);
			mb.setMessage("File "+outFile.getName()+" already exists"+"\nDo you want to replace it?");
			mb.setText("Information");
			done = (mb.open() == SWT.YES);
		    } else {
			done = true;
		    }
		}
		if (pdfFile != null) combine(pdfFile);
	    }
	});      

	closeButton = new Button(shell,SWT.PUSH|SWT.BORDER);
	formData = new FormData();
	formData.top = new FormAttachment(combineButton, 0, SWT.TOP);
	// Close sits on the Combine row, its right edge 20 scaled pixels inside the table's right
	// edge.
	formData.right = new FormAttachment(table,(int)(-20*RAScalTop.dsf), SWT.RIGHT);
	closeButton.setLayoutData(formData);
	closeButton.setText(" Close ");
	closeButton.setToolTipText("Closes this window");		
	closeButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent evt) {
		// Disposing discards the list; nothing from it is kept.
		shell.dispose();
	    }
	});      
    }

    /**
     * Rebuilds every row from fileList, showing only the file name, so row order equals list
     * order; rebuilding also clears any selection.
     */
    public void drawTable() {
	table.removeAll();
	for (File file : fileList) {
	    TableItem item = new TableItem(table, SWT.NONE);
	    item.setText(0, file.getName());
	}
	table.redraw();
    }

    private void combine(String fileName) {
	// Shows the wait cursor during the merge; each error path sets it back to the arrow before
	// returning.
	shell.setCursor(CURSOR_WAIT);

	Document document = null;
	FileOutputStream out = null;
	try {
	    document = new Document();
	    out = new FileOutputStream(fileName);
	    // PdfCopy writes pages into document through out; document.open must follow it before any
	    // page is added.
	    PdfCopy copy = new PdfCopy(document, out);
	    document.open();
	    PdfReader reader;
	    for (File file : fileList) {
		reader = new PdfReader(file.getAbsolutePath());
		int n = reader.getNumberOfPages();
		// iText numbers pages from 1, so the pre-increment passes 1 through n; a 3-page file adds
		// pages 1, 2 and 3.
		for (int page = 0; page < n; ) {
		    copy.addPage(copy.getImportedPage(reader, ++page));
		}
		// Releases this reader once its pages are copied, before the next file is read.
		copy.freeReader(reader);
	    }
	    // Closing the document finishes writing the output file.
	    document.close();
	} catch (DocumentException e) {
	    MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING|SWT.OK|SWT.APPLICATION_MODAL);
	    mb.setMessage("Could not produce "+fileName);
	    mb.setText("Information");
	    mb.open();
	    document.close();
	    shell.setCursor(CURSOR_ARROW);
	    return;
	} catch  (FileNotFoundException e) {
	    MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING|SWT.OK|SWT.APPLICATION_MODAL);
	    mb.setMessage(fileName+" is in use." +
		    "Please close the PDF viewer");
	    mb.setText("Information");
	    mb.open();
	    document.close();
	    shell.setCursor(CURSOR_ARROW);
	    return;
	} catch	(IOException e) {
	    MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING|SWT.OK|SWT.APPLICATION_MODAL);
	    mb.setMessage("Could not produce "+fileName);
	    mb.setText("Information");
	    mb.open();
	    shell.setCursor(CURSOR_ARROW);
	    try {
		document.close();
	    } catch (RuntimeException ex) {
		// A document with no pages cannot be closed, so the empty output is discarded.
		FileUtils.closeQuietly(out);
		new File(fileName).delete();
	    }
	    return;
	}
	// Reached only when the merge completed without an exception; opens the new file for the user.
	PdfViewer.launchPdfViewer(fileName);
    }
}
