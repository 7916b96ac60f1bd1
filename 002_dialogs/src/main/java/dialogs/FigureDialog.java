package dialogs;

import baseClasses.ReportItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import topLevel.RAScalTop;

import utilities.Help;

/**
 * This class creates the Figures Dialog window.
 * It lists the attached figures, shows a preview of the selected one and allows the user to choose
 * which ones become 'attached' and can then be sent to the printer.
 *
 */
public class FigureDialog {
	
	private Shell shell;				// the window shell for FigureDialog
	private ReportDialog parent;		// reference to the main ReportDialog window
	private ReportItem reportItem;		// the item that called the dialog
	private ArrayList<String> figureList;		// a list of the figures that are attached to this ReportItem
	private ArrayList<GC> gcList;				// a list of graphic contexts so they can be disposed
	private ArrayList<Image> imageList;			// a list of images so they can be disposed
	/**
	 * These widget fields are static, so they refer to the widgets of the most recently created
	 * FigureDialog.
	 */
	private static Composite figureComposite;	// the composite containing the figure
	private static Button saveButton;			// button that commits the changes and prepares for printing
	private static Button cancelButton;			// button that aborts any changes and closes this window
	private static Button helpButton;			// opens the online Help
	private static Label figureLabel;			// a label holding the 'Attached Figures' text
	private static Label figureNotFoundLabel;	// a label that put in place of the figure when selected file is not available
	private static Table figureTable;			// table of all attachments
	
	private Point location;		// Point containing the current X-Y position of the window

	private static final int FILE_NAME = 0;	// column index for figure table

	/**
	 * This invokes the Attached Figures window from the main navigation window.
	 * @param parent Main navigation window
	 * @param reportItem ReportItem associated with the attached figures
	 */
	public FigureDialog(ReportDialog parent, ReportItem reportItem) {
		
		// set up the parent and report item as well as the window defaults
		this.parent = parent;
		this.reportItem = reportItem;
		// PRIMARY_MODAL blocks input to the parent shell while this dialog is open.
		shell = new Shell(parent.getShell(), SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.PRIMARY_MODAL);
		shell.setSize((int)(540*RAScalTop.dsf), (int)(400*RAScalTop.dsf));
		shell.setLayout(new FormLayout());
		shell.setImage(RAScalTop.iconImage);
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// free all allocated resources for GCs and Images however the window closes
				for (GC gc : gcList) {
					gc.dispose();
				}
				for (Image img : imageList) {
					img.dispose();
				}
			}
		});
		
		// create arrayLists to hold information about the attached figures
		figureList = new ArrayList<String>();
		gcList = new ArrayList<GC>();
		imageList = new ArrayList<Image>();
		
		// copy the parent's list of figures to start
		for (String figure : parent.getFigures()) {
			// Copied element by element into a new list, so changes to figureList leave the
			// parent's list as it is.
			figureList.add(figure);
		}
		
		createContents();		// draw the window
		
		// determine where to place the window
		location = new Point(0,0);
		Rectangle parentBounds = parent.getShell().getBounds();
		location.x = parentBounds.x + 200;		
		location.y = parentBounds.y + 150;
		shell.setLocation(location.x, location.y);
		shell.open();

		drawFigureTable();		// fill the Table with attachment strings

		// the figure and composite is drawn with the first attachment in the table
		if (parent.getFigures().size() > 0) {
			// drawFigure reads the composite's size to scale the image, so it runs after the shell
			// is open and laid out. With no figures, nothing is drawn or selected.
			drawFigure(parent.getFigures().get(0));
			figureTable.select(0);
		}
	}

	
	/**
	 * Creates and lays out all the elements of the FigureDialog window
	 */
	private void createContents() {
		FormLayout layout = new FormLayout();
		layout.marginHeight = (int)(10*RAScalTop.dsf);
		layout.marginWidth = (int)(20*RAScalTop.dsf);
		shell.setLayout(layout);
		
		// show 'read only' on the title bar if appropriate
		if (parent.isReadOnly()) shell.setText("Figures attached to:  " + parent.getReportItemTitle() + " READ ONLY");
		else shell.setText("Figures attached to:  " + parent.getReportItemTitle());
		shell.setBackground(RAScalTop.bgColor);
		
		// create the Help button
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
		
		// if clicked, opens the online Help System
		helpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				Help.launchHelp("FiguresDialog");
			}
		});
		
		// add label for the 'Attached Figures' table
		figureLabel = new Label(shell, SWT.LEFT);
		formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(0);
		figureLabel.setText("Attached Figures");
		figureLabel.setBackground(RAScalTop.bgColor);
		figureLabel.setLayoutData(formData);

		// create the Table widget and its columns
		figureTable = new Table(shell, SWT.CHECK|SWT.FULL_SELECTION|SWT.BORDER);
		figureTable.setHeaderVisible(true);
		figureTable.setLinesVisible(true);
		figureTable.select(0);
		formData = new FormData();
		formData.width = (int)(150*RAScalTop.dsf);
		formData.top = new FormAttachment(9);
		formData.left = new FormAttachment(0);
		formData.bottom = new FormAttachment(83);
		figureTable.setLayoutData(formData);
		
		// on click, redraw the graphic context composite with the selected figure
		figureTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (figureTable.getSelectionIndex() < 0) return;
				// The table index is used against the parent's figure list. This works because
				// figureList was copied from that list in the same order, and the table has one
				// row per entry.
				drawFigure(parent.getFigures().get(figureTable.getSelectionIndex()));
			}
		});

		TableColumn[] tc = new TableColumn[1];
		int x = 0;
		
		tc[x] = new TableColumn(figureTable, SWT.CENTER);
		tc[x].setText("File Name");
		tc[x++].setWidth((int)(170*RAScalTop.dsf));
	
		// the figure is drawn in its own composite which occupies the right of the dialog
		figureComposite = new Composite(shell, SWT.NONE);
		formData = new FormData();
		formData.top = new FormAttachment(figureTable, 0, SWT.TOP);
		// The preview sits 20 scaled pixels to the right of the table and shares its top and
		// bottom edges.
		formData.left = new FormAttachment(figureTable, (int)(20*RAScalTop.dsf), SWT.RIGHT);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(figureTable, 0, SWT.BOTTOM);
		figureComposite.setBackground(RAScalTop.bgColor);
		figureComposite.setLayoutData(formData);
		
		// if the selected figure is not found, this label is shown
		figureNotFoundLabel = new Label(shell, SWT.LEFT);
		figureNotFoundLabel.setText("Figure not found");
		formData = new FormData();
		formData.bottom = new FormAttachment(50);
		formData.left = new FormAttachment(60);
		figureNotFoundLabel.setLayoutData(formData);
		figureNotFoundLabel.setBackground(RAScalTop.bgColor);
		figureNotFoundLabel.setForeground(RAScalTop.redColor);
		figureNotFoundLabel.setVisible(false);

		// create the Save button
		saveButton = new Button(shell, SWT.PUSH|SWT.BORDER); 
		formData = new FormData();
		formData.width = (int)(60*RAScalTop.dsf);
		formData.top = new FormAttachment(88);
		formData.left = new FormAttachment(35);
		saveButton.setLayoutData(formData);
		// In read-only mode Save is disabled and Cancel becomes Close.
		if (parent.isReadOnly()) saveButton.setEnabled(false);
		saveButton.setText("Save");
		saveButton.setToolTipText("Prepares selected figures for printing\nand closes the window");

		// checks the figures selected and adds them to the list to be sent to the printer
		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				if (figureList.size() > 0) {
					// The report figures are rebuilt from the checked rows. The star is cleared
					// first and set again as soon as one row is unchecked. With no figures this
					// block is skipped and the report figures are left as they were.
					parent.clearReportFigures();
					parent.setFigureStarLabel(false);
					for (int i = 0; i < figureList.size(); i++) {
						if (figureTable.getItem(i).getChecked()) {
							parent.addReportFigure(figureList.get(i));
						} else parent.setFigureStarLabel(true); 
					}
				}
				parent.setOkToClose(false);
				
				// close up and free all allocated resources for GCs and Images
				for (GC gc : gcList) {
					gc.dispose();
				}
				for (Image img : imageList) {
					img.dispose();
				}
				shell.close();
			}
		});

		// create the Cancel button
		cancelButton = new Button(shell, SWT.PUSH|SWT.BORDER); 
		formData = new FormData();
		formData.width = (int)(60*RAScalTop.dsf);
		formData.top = new FormAttachment(saveButton, 0, SWT.TOP);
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
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// close up and free all allocated resources for GCs and Images
				for (GC gc : gcList) {
					gc.dispose();
				}
				for (Image img : imageList) {
					img.dispose();
				}
				shell.close();
			}
		});
	}
	
	 /**
	  * Fills out the table with file names from the ReportItem list.
	  * Only the bare file name is shown, not the directory path in which it exists
	  */
	public void drawFigureTable() {
		if (reportItem != null) {
			figureTable.removeAll();		// reset the widget
			for (String s : figureList) {
				TableItem item = new TableItem(figureTable, 0);
				// The regex "\\\\" matches one backslash, so "C:\figs\plan.png" shows as
				// "plan.png". A name without a backslash is shown whole.
				String[] sSplit = s.split("\\\\");
				item.setText(FILE_NAME, sSplit[sSplit.length-1].trim());
						
				// any selected figures are checked in the table
				if (parent.getReportFigures().contains(s))
					item.setChecked(true);
			}
		}
		figureTable.redraw();
	}
	
	/**
	 * Draws the figure indicated by the file name.  The image is loaded from the application's
	 * /images/ resources and drawn, scaled and centred, into the composite's graphic context.
	 * If the figure cannot be loaded, the 'Figure not found' label is shown instead.
	 * @param fileName file name of the figure to draw; "CLEAR" only blanks the drawing area
	 */
	public void drawFigure(String fileName) {
		GC gc;
		gc = new GC(figureComposite);
		gcList.add(gc);
		figureNotFoundLabel.setVisible(false);
		figureComposite.setVisible(true);
		gc.setBackground(RAScalTop.bgColor);
		// Blanks the whole composite area before drawing, which is all that "CLEAR" does.
		gc.fillRectangle(0, 0, figureComposite.getSize().x, figureComposite.getSize().y);
		if (fileName.equals("CLEAR"))
			return;
		Image image = null;
		ImageData imageData = null;
		int scaledW, scaledH;				// scaled figure size
		int scaledX, scaledY;				// scaled figure top and left
		float scaleFactor = (float)1.0;		// scale of the source image
		try {
			// The name is lower-cased before lookup. A missing resource gives a null URL, so
			// openStream throws NullPointerException and the catch shows the not-found label.
			URL imageFile = RAScalTop.class.getResource("/images/" + fileName.toLowerCase());
			try (InputStream imageStream = imageFile.openStream()) {
				imageData = new ImageData(imageStream);
			}
			image = new Image(RAScalTop.display, imageData);
			figureNotFoundLabel.setVisible(false);
			imageList.add(image);

			// figure is scaled to the width or height of the composite for display
			// the image is first scaled to fit the width, then further scaled if its height
			// still exceeds the composite, with X and Y kept at the same scale factor
			if (imageData.width > figureComposite.getSize().x)
				scaleFactor = (float)figureComposite.getSize().x / (float)imageData.width;
			if ((float)imageData.height * scaleFactor > figureComposite.getSize().y)
				scaleFactor = (float)figureComposite.getSize().y / (float)imageData.height;

			// Images are only ever shrunk. With a 300 x 250 composite, a 600 x 400 image gets
			// factor 0.5 and is drawn 300 x 200 at (0, 25). A 200 x 500 image gets 0.5 and is
			// drawn 100 x 250 at (100, 0). A 100 x 80 image keeps factor 1 and is drawn at its own
			// size, centred.
			scaledW = (int)((float)imageData.width * scaleFactor);
			scaledH = (int)((float)imageData.height * scaleFactor);
			scaledX = (int)((float)(figureComposite.getSize().x - scaledW)/(float)2.0);
			scaledY = (int)((float)(figureComposite.getSize().y - scaledH)/(float)2.0);
			gc.drawImage(image, 0, 0, imageData.width, imageData.height,
					scaledX, scaledY, scaledW, scaledH);
		} catch (NullPointerException | IOException | SWTException e1) {
			// Also reached when SWT cannot read the image data. The composite is hidden so that
			// only the red label shows.
			figureNotFoundLabel.setVisible(true);
			figureComposite.setVisible(false);
		}
	}
}
