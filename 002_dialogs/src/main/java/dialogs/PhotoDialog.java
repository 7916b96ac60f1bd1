/*
 * Edits the list of photos attached to a report item in a modal dialog. The caller's list of {file
 * name, caption} pairs is copied, shown in a two-column table beside a preview, and handed back to
 * the ReportDialog only when Done is pressed. Photos are added through a file chooser, or through
 * PhotoDrop, which is given this dialog and the table; processImages copies each one into the
 * project's photos folder under a .jpg name. Rows can be deleted, captioned in place, or rotated
 * by 90 degrees, and a rotation rewrites the stored file at once. Files are looked up in the
 * project's own photos folder first and then in the clone parent's folder. Widgets, paths and the
 * current image are static fields, so every PhotoDialog shares them and each constructor
 * overwrites them.
 */
package dialogs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import net.coobird.thumbnailator.Thumbnails;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.Help;
import utilities.PhotoDrop;

public class PhotoDialog {

	private Shell shell;

	private ReportDialog parent;

	/**
	 * Working copy of the photo entries, each a String[2] indexed by FILE_NAME and CAPTION. Table
	 * row i always shows entry i, because drawPhotoTable rebuilds every row from this list.
	 */
	private ArrayList<String[]> photoList;

	/**
	 * Each drawPhoto call adds one GC here and, when it paints, one Image to imageList. Both lists
	 * are disposed on Done, on Cancel and when the shell is disposed.
	 */
	private ArrayList<GC> gcList;

	private ArrayList<Image> imageList;

	/**
	 * Image shown in the preview. rotate and savePhotoFile both work on this data, not on the
	 * file.
	 */
	private static ImageData currentImageData;

	private static Composite photoComposite;

	private static Button addButton, deleteButton, cancelButton, doneButton,
			helpButton, rotLeftButton, rotRightButton;

	private static Label tableLabel, photoNotFoundLabel, rotateLabel;

	private static Table photoTable;

	private static TableEditor editor;

	private static Text text;

	/**
	 * photoPath ends with "/". parentPhotoPath is empty when the project has no clone parent.
	 */
	private static String photoPath, parentPhotoPath;

	/**
	 * Preview box size: 150 by 150 scaled by RAScalTop.dsf, so a dsf of 2 gives 300 by 300.
	 */
	private static Point location, canvasSize;

	/**
	 * Index into each String[] entry and also the table column index, so entry[i] fills column i.
	 */
	private static final int FILE_NAME = 0, CAPTION = 1;

	public PhotoDialog(ReportDialog parent, ArrayList<String[]> photoList) {

		this.parent = parent;

		// PRIMARY_MODAL blocks input to the parent shell while this dialog is open.
		shell = new Shell(parent.getShell(), SWT.DIALOG_TRIM
				| SWT.PRIMARY_MODAL);

		// Base size 680 by 340 scaled by RAScalTop.dsf; a dsf of 1.5 gives 1020 by 510.
		shell.setSize((int) (680 * RAScalTop.dsf), (int) (340 * RAScalTop.dsf));

		shell.setLayout(new FormLayout());

		shell.setImage(RAScalTop.iconImage);

		// Copy of the list and of each String[] entry: adding, deleting rows and caption edits stay
		// local until Done.
		this.photoList = new ArrayList<String[]>();
		for (String[] s : photoList)
			this.photoList.add(s.clone());

		if (this.photoList == null)
			this.photoList = new ArrayList<String[]>();

		gcList = new ArrayList<GC>();

		imageList = new ArrayList<Image>();

		// Also runs when the window is closed from its title bar, where neither Done nor Cancel
		// runs, so the preview's GCs and Images are still released.
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				for (GC gc : gcList)
					gc.dispose();
				for (Image img : imageList)
					img.dispose();
			}
		});

		canvasSize = new Point((int) (150 * RAScalTop.dsf),
				(int) (150 * RAScalTop.dsf));

		// Project-local photo folder. Newly added photos and every rotated photo are written here.
		photoPath = Configuration.projDir + "/"
				+ parent.getProject().getProjectNum() + "/photos/";

		// A project with a clone parent can show photos stored only in the parent's folder; the
		// local folder is still searched first.
		if (parent.getProject().getCloneParent().equals(""))
			parentPhotoPath = "";
		else
			parentPhotoPath = Configuration.projDir + "/"
					+ parent.getProject().getCloneParent() + "/photos/";

		// Must run before PhotoDrop and drawPhotoTable, since both use the photoTable it creates.
		createContents();

		new PhotoDrop(this, photoTable);

		location = new Point(0, 0);

		final Rectangle parentBounds = parent.getShell().getBounds();

		// The dialog opens 200 by 150 pixels down and right of the parent's top-left corner.
		location.x = parentBounds.x + 200;

		location.y = parentBounds.y + 150;

		shell.setLocation(location.x, location.y);

		shell.open();

		// Rows are filled only after the shell is open, and the first photo is previewed after
		// that.
		drawPhotoTable();

		// The argument list holds the same entries as the copy at this point, so index 0 matches
		// row 0.
		if (photoList.size() > 0) {
			photoTable.setSelection(0);
			
			String photo;
			
			// Fallback folder for the second lookup. With no clone parent it equals photoPath, and
			// the second lookup repeats the first.
			if (parentPhotoPath.equals("")) 
				photo = photoPath;
			else 
				photo = parentPhotoPath;						
			
			File pf = new File(photoPath + photoList.get(0)[FILE_NAME]);

			if (!pf.exists())
				pf = new File(photo + photoList.get(0)[FILE_NAME]);
			
			// If neither folder has the file, the preview stays blank and the "Photo not found"
			// label is shown.
			if (pf.exists()) {
				currentImageData = new ImageData(pf.getAbsolutePath());
				drawPhoto("DRAW");
			} else
				photoNotFoundLabel.setVisible(true);
		}

	}

	/**
	 * Builds every widget and listener. Sizes and offsets are scaled by RAScalTop.dsf. In
	 * read-only mode Add, Delete, Done and both rotate buttons are disabled, and Cancel is
	 * relabelled Close.
	 */
	private void createContents() {

		final int hSpace = (int) (20 * RAScalTop.dsf);

		FormLayout layout = new FormLayout();

		layout.marginHeight = (int) (10 * RAScalTop.dsf);

		layout.marginWidth = (int) (20 * RAScalTop.dsf);

		shell.setLayout(layout);

		if (parent.isReadOnly())
			shell.setText("Photos attached to:  " + parent.getReportItemTitle()
					+ " READ ONLY");

		else
			shell.setText("Photos attached to:  " + parent.getReportItemTitle());

		shell.setBackground(RAScalTop.bgColor);

		helpButton = new Button(shell, SWT.PUSH);

		FormData formData = new FormData();

		formData.width = (int) (32 * RAScalTop.dsf);

		formData.height = (int) (32 * RAScalTop.dsf);

		formData.top = new FormAttachment(0, 0);

		formData.right = new FormAttachment(100, 0);

		helpButton.setLayoutData(formData);
		helpButton.setImage(RAScalTop.helpImage);

		helpButton.setToolTipText("Opens the Help System");
		helpButton.setVisible(true);

		helpButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {
				Help.launchHelp("PhotosDialog");
			}

		});

		// FULL_SELECTION lets a click anywhere on a row select it, which also opens the caption
		// editor.
		photoTable = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);

		photoTable.setHeaderVisible(true);

		photoTable.setLinesVisible(true);

		photoTable.select(0);

		formData = new FormData();

		// The table spans 18% to 73% of the height and the left two thirds of the width. The
		// preview and rotate controls sit to its right.
		formData.top = new FormAttachment(18);

		formData.bottom = new FormAttachment(73);

		formData.left = new FormAttachment(0);

		formData.right = new FormAttachment(67);

		photoTable.setLayoutData(formData);

		// grabHorizontal makes the caption Text fill the whole cell.
		editor = new TableEditor(photoTable);

		editor.horizontalAlignment = SWT.LEFT;

		editor.grabHorizontal = true;

		// Loads the selected photo from the local folder, else from the parent folder, else clears
		// the preview. In every case it then opens the caption editor for the row.
		photoTable.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {

				if (photoTable.getSelectionIndex() < 0)
					return;

				File pf = new File(photoPath
						+ photoList.get(photoTable.getSelectionIndex())[FILE_NAME]);

				File pfParent = new File(
						parentPhotoPath
								+ photoList
										.get(photoTable.getSelectionIndex())[FILE_NAME]);

				if (pf.exists()) {
					currentImageData = new ImageData(pf.getAbsolutePath());
					drawPhoto("DRAW");
				} else if (pfParent.exists()) {
					currentImageData = new ImageData(pfParent.getAbsolutePath());
					drawPhoto("DRAW");
				} else {
					photoNotFoundLabel.setVisible(true);
					drawPhoto("CLEAR");
				}
				editPhotoTable(event);
			}
		});

		TableColumn[] columns = new TableColumn[2];

		columns[FILE_NAME] = new TableColumn(photoTable, SWT.CENTER);

		columns[FILE_NAME].setText("File Name");

		columns[FILE_NAME].setWidth((int) (125 * RAScalTop.dsf));

		columns[CAPTION] = new TableColumn(photoTable, SWT.LEFT);

		columns[CAPTION].setText("Caption");

		columns[CAPTION].setWidth((int) (300 * RAScalTop.dsf));

		tableLabel = new Label(shell, SWT.CENTER);

		formData = new FormData();

		// Sits 5 pixels above the table and spans the same width.
		formData.bottom = new FormAttachment(photoTable, -5, SWT.TOP);

		formData.left = new FormAttachment(photoTable, 0, SWT.LEFT);

		formData.right = new FormAttachment(photoTable, 0, SWT.RIGHT);

		tableLabel.setFont(Configuration.bigFont);

		tableLabel.setText("Drag and Drop photo files on table");

		tableLabel.setBackground(RAScalTop.bgColor);

		tableLabel.setLayoutData(formData);

		photoComposite = new Composite(shell, SWT.NONE);

		formData = new FormData();

		formData.height = canvasSize.y;

		formData.width = canvasSize.x;

		formData.top = new FormAttachment(photoTable, 0, SWT.TOP);

		// The preview sits two hSpace gaps to the right of the table, top-aligned with it.
		formData.left = new FormAttachment(photoTable, hSpace * 2, SWT.RIGHT);

		photoComposite.setBackground(RAScalTop.bgColor);

		photoComposite.setLayoutData(formData);

		photoNotFoundLabel = new Label(shell, SWT.LEFT);

		photoNotFoundLabel.setText("Photo not found");

		formData = new FormData();

		// Placed 20 pixels above and 25 pixels in from the preview's top-left corner, so it stays
		// visible while the preview is blank.
		formData.top = new FormAttachment(photoComposite, -20, SWT.TOP);

		formData.left = new FormAttachment(photoComposite, 25, SWT.LEFT);

		photoNotFoundLabel.setBackground(RAScalTop.bgColor);

		photoNotFoundLabel.setForeground(RAScalTop.redColor);

		photoNotFoundLabel.setVisible(false);

		photoNotFoundLabel.setLayoutData(formData);

		addButton = new Button(shell, SWT.BORDER | SWT.PUSH);

		formData = new FormData();

		formData.width = (int) (60 * RAScalTop.dsf);

		// Add sits at 85% of the height. Delete, Done and Cancel are each chained one hSpace gap
		// to the right of the previous button.
		formData.top = new FormAttachment(85);

		formData.left = new FormAttachment(10);

		addButton.setLayoutData(formData);

		if (parent.isReadOnly())
			addButton.setEnabled(false);

		addButton.setText("Add");

		addButton.setToolTipText("Adds photos to this report item");

		addButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {

				final FileDialog dialog = new FileDialog(shell, SWT.MULTI);

				dialog.setText("Add Photographs");

				final File dir = new File(Configuration.photoDir);

				// Starts in the remembered photo folder, or in C:\ if that folder no longer
				// exists.
				if (!dir.exists())
					dialog.setFilterPath("C:\\");

				else
					dialog.setFilterPath(Configuration.photoDir);

				dialog
						.setFilterExtensions(new String[] { "*.jpg", "*.gif",
								"*.png" });

				final String f = dialog.open();

				// open returns null when the user cancels the chooser, and nothing changes.
				if (f != null) {

					final File photoDir = new File(Configuration.projDir + "/"
							+ parent.getProject().getProjectNum() + "/photos");

					// If the project's photos folder is missing and cannot be created, a warning
					// is shown and no file is added.
					if (!photoDir.exists() && !photoDir.mkdirs()) {
						final MessageBox mb = new MessageBox(
								RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK
										| SWT.APPLICATION_MODAL);
						mb.setText("Warning");
						mb.setMessage("Could not create the Photo Folder:\n"
								+ photoDir.getAbsolutePath());
						mb.open();
						return;
					}

					// getFileNames gives bare names only, so each is joined to the chooser's
					// folder to form a full path.
					final String fileList[] = dialog.getFileNames();
					final String pathList[] = new String[fileList.length];
					for (int i = 0; i < fileList.length; i++)
						pathList[i] = dialog.getFilterPath() + "/"
								+ fileList[i];

					processImages(pathList);

					File filterDir = new File(dialog.getFilterPath());

					// Remembers the folder so the next chooser opens in it.
					Configuration.photoDir = filterDir.getAbsolutePath();

					// The caption editor belongs to a row that drawPhotoTable is about to remove.
					if (editor.getEditor() != null)
						editor.getEditor().dispose();

					drawPhotoTable();

					// Happens when every chosen file was rejected and the list was already empty.
					if (photoList.size() == 0)
						return;

					// Selects the last row, which is the last photo added, or the previous last
					// row if every file was rejected.
					photoTable.select(photoList.size() - 1);

					photoTable.showSelection();

					File localPhoto = new File(photoPath
							+ photoList.get(photoTable.getSelectionIndex())[FILE_NAME]);

					File parentPhoto = new File(
							parentPhotoPath
									+ photoList
											.get(photoTable
													.getSelectionIndex())[FILE_NAME]);

					// If neither file exists, currentImageData keeps its earlier value, and that
					// image is drawn.
					if (localPhoto.exists())

						currentImageData = new ImageData(
								photoPath
										+ photoList
												.get(photoTable
														.getSelectionIndex())[FILE_NAME]);

					else if (parentPhoto.exists())

						currentImageData = new ImageData(parentPhoto
								.getAbsolutePath());

					drawPhoto("DRAW");
				}

			}

		});

		deleteButton = new Button(shell, SWT.BORDER | SWT.PUSH);

		formData = new FormData();

		formData.width = (int) (60 * RAScalTop.dsf);

		formData.top = new FormAttachment(addButton, 0, SWT.TOP);

		formData.left = new FormAttachment(addButton, hSpace, SWT.RIGHT);

		deleteButton.setLayoutData(formData);

		if (parent.isReadOnly())
			deleteButton.setEnabled(false);

		deleteButton.setText("Delete");

		deleteButton.setToolTipText("Delete the selected photo from the report");

		deleteButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {

				// Nothing happens when no row is selected.
				int currentIndex = photoTable.getSelectionIndex();

				if (currentIndex == -1)
					return;

				photoList.remove(photoTable.getSelectionIndex());

				drawPhotoTable();

				if (photoList.size() > 0) {

					// Keeps the selection near the removed row: deleting row 3 selects row 2, and
					// deleting row 0 selects the new row 0.
					if (currentIndex > 0)

						currentIndex--;
					else

						currentIndex = 0;

					photoTable.select(currentIndex);

					File pFile = new File(photoPath
							+ photoList
									.get(currentIndex)[FILE_NAME]);

					File parentPFile = new File(
							parentPhotoPath
									+ photoList
											.get(currentIndex)[FILE_NAME]);

					if (pFile.exists()) {
						currentImageData = new ImageData(pFile.getAbsolutePath());
						drawPhoto("DRAW");
					} 

					else if (parentPFile.exists()) {
						currentImageData = new ImageData(parentPFile
								.getAbsolutePath());
						drawPhoto("DRAW");
					} 

					else {
						drawPhoto("CLEAR");
						photoNotFoundLabel.setVisible(true);
					}
				} 

				else {

					drawPhoto("CLEAR");

					photoNotFoundLabel.setVisible(false);
				}

				// The caption editor may belong to the deleted row, so it is removed.
				if (text != null)
					text.dispose();

			}

		});

		doneButton = new Button(shell, SWT.BORDER | SWT.PUSH);

		formData = new FormData();

		formData.width = (int) (60 * RAScalTop.dsf);

		formData.top = new FormAttachment(deleteButton, 0, SWT.TOP);

		formData.left = new FormAttachment(deleteButton, hSpace, SWT.RIGHT);

		doneButton.setLayoutData(formData);

		doneButton.setText("Done");

		if (parent.isReadOnly())
			doneButton.setEnabled(false);

		doneButton.setToolTipText("Attaches photos\nand closes the window");

		doneButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {

				// The report item's photos are cleared first, so pressing Done with an emptied
				// list removes all its photos. A non-empty list then replaces them and sets the
				// asterisk.
				parent.clearPhotos();

				parent.setAsterisk(false);

				if (photoList.size() > 0) {
					parent.clearPhotos();
					parent.addPhotos(photoList);
					parent.setAsterisk(true);
				}

				for (GC gc : gcList)
					gc.dispose();

				for (Image img : imageList)
					img.dispose();

				parent.setOkToClose(false);

				parent.getTree().deselectAll();

				shell.close();
			}

		});

		cancelButton = new Button(shell, SWT.BORDER | SWT.PUSH);

		formData = new FormData();

		formData.width = (int) (60 * RAScalTop.dsf);

		formData.top = new FormAttachment(doneButton, 0, SWT.TOP);

		formData.left = new FormAttachment(doneButton, hSpace, SWT.RIGHT);

		cancelButton.setLayoutData(formData);

		if (parent.isReadOnly()) {
			cancelButton.setText("Close");
			cancelButton.setToolTipText("Closes the window");
		} else {
			cancelButton.setText("Cancel");
			cancelButton
					.setToolTipText("Closes the window without saving");
		}

		// Leaves the report item's photo list unchanged. Rotations were already saved to disk when
		// they were made, so they remain.
		cancelButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {

				parent.getTree().deselectAll();

				for (GC gc : gcList)
					gc.dispose();

				for (Image img : imageList)
					img.dispose();

				shell.close();

			}

		});

		String leftFileName = null, rightFileName = null;

		final int buttonSize = (int) (30 * RAScalTop.dsf);

		// Picks the icon set by RAScalTop.dsf. For example, 1.5 is above 1.2 but not above 1.6, so
		// RotLeft1.png and RotRight1.png are used.
		if (RAScalTop.dsf > 1.6) {
			leftFileName = "RotLeft2.png";
			rightFileName = "RotRight2.png";
		} 
		else if (RAScalTop.dsf > 1.2) {
			leftFileName = "RotLeft1.png";
			rightFileName = "RotRight1.png";
		} 
		else {
			leftFileName = "RotLeft.png";
			rightFileName = "RotRight.png";
		}

		rotLeftButton = new Button(shell, SWT.PUSH);

		formData = new FormData();

		formData.width = buttonSize;

		formData.height = buttonSize;

		formData.top = new FormAttachment(photoComposite,
				(int) (10 * RAScalTop.dsf), SWT.BOTTOM);

		formData.left = new FormAttachment(photoComposite,
				(int) (20 * RAScalTop.dsf), SWT.LEFT);

		rotLeftButton.setLayoutData(formData);

		rotLeftButton.setBackground(RAScalTop.bgColor);

		if (parent.isReadOnly())
			rotLeftButton.setEnabled(false);

		// Loaded from the classpath rather than the project folder. The Image is not in imageList,
		// so the button's dispose listener frees it.
		URL imageFile = RAScalTop.class.getResource("/images/" + leftFileName);

		InputStream is = null;

		try {
			is = imageFile.openStream();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		final Image leftImage = new Image(RAScalTop.display, is);

		rotLeftButton.setImage(leftImage);

		rotLeftButton.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				leftImage.dispose();
			}
		});

		// The Image constructor has already read the stream, so it can be closed here.
		try {
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		rotLeftButton.setToolTipText("Rotate the image 90\u00B0 left");

		rotLeftButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {

				// Rotation needs a selected row whose file was found and loaded.
				if (photoTable.getSelectionIndex() < 0)
					return;

				if (photoNotFoundLabel.getVisible())
					return;

				// If the rotated data cannot be built, rotate returns the unrotated data, which is
				// then redrawn and saved unchanged.
				currentImageData = rotate(currentImageData, SWT.LEFT);

				if (currentImageData != null) {
					drawPhoto("DRAW");
					// Writes the rotated image to disk at once, so neither Cancel nor Done decides
					// whether it is kept.
					savePhotoFile();
				}

			}

		});

		rotRightButton = new Button(shell, SWT.PUSH);

		formData = new FormData();

		formData.width = buttonSize;

		formData.height = buttonSize;

		formData.top = new FormAttachment(rotLeftButton, 0, SWT.TOP);

		// Right edge is inset 20 pixels from the preview's right edge, mirroring the left button's
		// inset from the left edge.
		formData.right = new FormAttachment(photoComposite,
				-(int) (20 * RAScalTop.dsf), SWT.RIGHT);

		rotRightButton.setLayoutData(formData);

		rotRightButton.setBackground(RAScalTop.bgColor);

		if (parent.isReadOnly())
			rotRightButton.setEnabled(false);

		imageFile = RAScalTop.class.getResource("/images/" + rightFileName);

		is = null;

		try {
			is = imageFile.openStream();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		final Image rightImage = new Image(RAScalTop.display, is);

		rotRightButton.setImage(rightImage);

		rotRightButton.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				rightImage.dispose();
			}
		});

		try {
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		rotRightButton.setToolTipText("Rotate the image 90\u00B0 right");

		rotRightButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {

				if (photoTable.getSelectionIndex() < 0)
					return;

				if (photoNotFoundLabel.getVisible())
					return;

				currentImageData = rotate(currentImageData, SWT.RIGHT);

				if (currentImageData != null) {
					drawPhoto("DRAW");
					savePhotoFile();
				}

			}

		});

		rotateLabel = new Label(shell, SWT.CENTER);

		formData = new FormData();

		formData.top = new FormAttachment(rotLeftButton,
				(int) (10 * RAScalTop.dsf), SWT.BOTTOM);

		formData.left = new FormAttachment(photoComposite, 0, SWT.LEFT);

		formData.right = new FormAttachment(photoComposite, 0, SWT.RIGHT);

		rotateLabel.setText("Rotate Photo");

		rotateLabel.setBackground(RAScalTop.bgColor);

		rotateLabel.setLayoutData(formData);

	}

	// Opens an inline text editor on the caption of the selected row,
	// disposing any previous editor first
	private void editPhotoTable(SelectionEvent event) {

		Text old = (Text) editor.getEditor();

		if (old != null)
			old.dispose();

		// event.item is the row that was clicked. No editor is opened when it is null.
		final TableItem item = (TableItem) event.item;
		if (item != null) {
			text = new Text(photoTable, SWT.NONE);
			text.setText(item.getText(CAPTION));
			text.selectAll();
			text.setFocus();
			editor.setEditor(text, item, CAPTION);
			// Each keystroke copies the caption both into the table cell and into the entry at the
			// current selection. Done hands that entry back to the parent.
			text.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent event) {
					item.setText(CAPTION, text.getText());
					photoList.get(photoTable.getSelectionIndex())[CAPTION] = text.getText();
				}
			});
		}

	}

	public void drawPhotoTable() {

		if (photoList != null) {

			photoTable.removeAll();

			for (String[] s : photoList) {

				TableItem item = new TableItem(photoTable, SWT.NONE);

				// Shows only the part after the last backslash. For example, "C:\pics\a.jpg" is
				// shown as "a.jpg".
				String[] str = s[FILE_NAME].split("\\\\");

				item.setText(FILE_NAME, str[str.length - 1].trim());

				item.setText(CAPTION, s[CAPTION]);

			}

		}

		photoTable.redraw();

	}

	/**
	 * "CLEAR" blanks the preview and disables rotation. Any other value draws currentImageData
	 * scaled to fit the preview box, keeping its aspect ratio and centring it.
	 */
	public void drawPhoto(String function) {

		// Each call creates a new GC and, further down, a new Image; both are kept in lists and
		// disposed when Done or Cancel is pressed or the dialog is disposed.
		final GC gc = new GC(photoComposite);

		gcList.add(gc);

		final int selectionIndex = photoTable.getSelectionIndex();

		boolean canRotate = false;

		// Rotation is offered only for names ending in "jpg", compared in lower case. For example,
		// "x.JPG" qualifies but "x.jpeg" does not.
		if (selectionIndex >= 0) {

			final String fileName = photoList.get(selectionIndex)[0].toLowerCase();

			canRotate = fileName.endsWith("jpg");
		}

		gc.setBackground(RAScalTop.bgColor);

		// Painting the full box erases the previous preview before anything is drawn.
		gc.fillRectangle(0, 0, canvasSize.x, canvasSize.y);

		if (function.equals("CLEAR")) {

			rotLeftButton.setEnabled(false);

			rotRightButton.setEnabled(false);

			rotateLabel.setEnabled(false);

			return;

		}

		try {

			if (currentImageData == null) {
				photoNotFoundLabel.setVisible(true);
				rotLeftButton.setEnabled(false);
				rotRightButton.setEnabled(false);
				rotateLabel.setEnabled(false);
				return;
			}
			photoNotFoundLabel.setVisible(false);

			int width, height, hOffset, vOffset;

			// The longer side fills the box. A 2000x3000 photo in a 150 box scales by 0.05 to
			// 100x150 with hOffset 75-50=25. A 3000x2000 photo gives 150x100 with vOffset 25. A
			// square photo takes the else branch.
			if (currentImageData.height > currentImageData.width) {

				float scaleFactor = (float) canvasSize.y
						/ currentImageData.height;

				width = (int) (currentImageData.width * scaleFactor);
				height = canvasSize.y;
				hOffset = (canvasSize.x / 2) - (width / 2);
				vOffset = 0;
			} 

			else {

				float scaleFactor = (float) canvasSize.x
						/ currentImageData.width;

				width = canvasSize.x;
				height = (int) (currentImageData.height * scaleFactor);
				vOffset = (canvasSize.y / 2) - (height / 2);
				hOffset = 0;

			}

			if (canRotate && !parent.isReadOnly()) {

				rotLeftButton.setEnabled(true);

				rotRightButton.setEnabled(true);

				rotateLabel.setEnabled(true);

			} 

			else {

				rotLeftButton.setEnabled(false);

				rotRightButton.setEnabled(false);

				rotateLabel.setEnabled(false);

			}

			// A new Image is built from the data on each draw and kept for later disposal.
			final Image image = new Image(RAScalTop.display, currentImageData);

			imageList.add(image);

			gc.drawImage(image, 0, 0, currentImageData.width,
					currentImageData.height, hOffset, vOffset, width, height);

		} catch (SWTException e) {
			photoNotFoundLabel.setVisible(true);
			return;
		}

	}

	/**
	 * Returns a copy turned 90 degrees. It moves whole pixels byte by byte, so bytesPerLine must
	 * hold width times a whole number of bytes. The width and height swap, and the palette and
	 * depth carry over.
	 */
	private ImageData rotate(ImageData srcData, int direction) {

		// A 24-bit image 4 wide and 2 high with 12 bytes per line gives 3 bytes per pixel. Each
		// output line then holds 2*3=6 bytes, and the buffer holds 4*6=24 bytes.
		int bytesPerPixel = srcData.bytesPerLine / srcData.width;
		int destBytesPerLine = srcData.height * bytesPerPixel;
		byte[] newData = new byte[srcData.width * destBytesPerLine];
		for (int srcY = 0; srcY < srcData.height; srcY++) {
			for (int srcX = 0; srcX < srcData.width; srcX++) {
				int destX = 0, destY = 0, destIndex = 0, srcIndex = 0;
				// LEFT sends source pixel (x,y) to (y, width-1-x), so the top-left corner ends at
				// the bottom-left. RIGHT sends it to (height-1-y, x), so the top-left ends at the
				// top-right.
				switch (direction) {
				case SWT.LEFT: // left 90 degrees
					destX = srcY;
					destY = srcData.width - srcX - 1;
					break;
				case SWT.RIGHT: // right 90 degrees
					destX = srcData.height - srcY - 1;
					destY = srcX;
					break;
				}
				destIndex = (destY * destBytesPerLine) + (destX * bytesPerPixel);
				srcIndex = (srcY * srcData.bytesPerLine) + (srcX * bytesPerPixel);
				System.arraycopy(srcData.data, srcIndex, newData, destIndex,
						bytesPerPixel);
			}
		}
		// destBytesPerLine is used as scanlinePad to ensure that no padding is
		// required
		try {
			final ImageData imgDta = new ImageData(srcData.height,
					srcData.width, srcData.depth, srcData.palette,
					destBytesPerLine, newData);
			return imgDta;
		} catch (IllegalArgumentException e) {
			final MessageBox mb = new MessageBox(RAScalTop.topShell,
					SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setText("Warning");
			mb.setMessage("Could not rotate the photo");
			mb.open();
			return srcData;
		}
	}

	/**
	 * Saves currentImageData as a JPEG under the selected entry's file name. For a cloned project
	 * it always writes to the project's own folder, creating it if needed; a rotated parent photo
	 * thus becomes a local copy, which lookups find first.
	 */
	private void savePhotoFile() {

		final ImageLoader imageLoader = new ImageLoader();

		imageLoader.data = new ImageData[] { currentImageData };

		String path;

		if (parent.getProject().getCloneParent().equals(""))
			path = photoPath;
		else {
			path = Configuration.projDir + "/"
					+ parent.getProject().getProjectNum() + "/photos";
			File f = new File(path);
			if (!f.exists())
				f.mkdirs();
			path += "/";
		}

		// The selected row must still be the photo held in currentImageData, because the file name
		// comes from the selection.
		imageLoader.save(path + photoList.get(photoTable.getSelectionIndex())[0],
				SWT.IMAGE_JPEG);

	}

	/**
	 * Used for GIF sources. The longer side is capped at 1000 pixels, so 2000x1500 scales by 0.5
	 * to 1000x750, while 800x600 keeps scale 1. The result is written as a JPEG.
	 */
	public void scaleAndSavePhoto(File photoFile, ImageData photo) {

		float scaleFactor = 1f;

		if ((photo.width > 1000f) || (photo.height > 1000f))
			if (photo.width >= photo.height)
				scaleFactor = 1000f / photo.width;
			else
				scaleFactor = 1000f / photo.height;

		final ImageData scaledPhoto = photo.scaledTo(
				(int) (photo.width * scaleFactor),
				(int) (photo.height * scaleFactor));

		final ImageLoader loader = new ImageLoader();

		loader.data = new ImageData[] { scaledPhoto };

		// Only the target file's name is used; the folder is always photoPath.
		loader.save(photoPath + photoFile.getName(), SWT.IMAGE_JPEG);

	}

	/**
	 * Used for non-GIF sources. The source is decoded once to read its size, and Thumbnailator
	 * then writes the target at that same width and height.
	 */
	public void scaleAndSavePhoto(File sourceFile, File targetFile) {

		final ImageData photo = new ImageData(sourceFile.getAbsolutePath());

		try {
			Thumbnails.of(sourceFile).size(photo.width, photo.height).toFile(
					targetFile);
		} catch (IOException e) {
			// A write failure is only printed; processImages lists the photo only if the target
			// file exists.
			e.printStackTrace();
		}

	}

	/**
	 * Only sets the data; the caller must call drawPhoto to show it.
	 */
	public void setCurrentImageData(File file) {

		currentImageData = new ImageData(file.getAbsolutePath());

	}

	public String getPhotoPath() {
		return photoPath;
	}

	/**
	 * Adds without redrawing; the caller must call drawPhotoTable so the table row matches the new
	 * entry.
	 */
	public void photoListAdd(String[] s) {
		photoList.add(s);
	}

	/**
	 * Returns the image data of the file if it has a supported image suffix
	 * and can be read, otherwise warns the user and returns null.
	 */
	public ImageData isPhoto(String fileName) {

		String[] list = { "jpg", "gif", "png" };

		// Only the part after the last dot is tested, in lower case. For example, "Trip.Photo.JPG"
		// gives "jpg" and passes.
		String[] f = fileName.toLowerCase().split("\\.");

		boolean passesSuffixTest = false;

		final String shortFileName = new File(fileName).getName();

		// check the suffix of the last token in the '.' separated file name
		for (String s : list)
			if (f[f.length - 1].equals(s))
				passesSuffixTest = true;

		if (!passesSuffixTest) {
			final MessageBox mb = new MessageBox(RAScalTop.topShell,
					SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setText("Warning");
			mb.setMessage("File:\n" + shortFileName + "\nIs not an Image file!");
			mb.open();
			return null;
		}

		ImageData imageData;

		try {
			// Decoding the whole file also catches files whose suffix does not match their
			// content.
			imageData = new ImageData(fileName);
		} catch (SWTException e) {
			imageData = null;
			final MessageBox mb = new MessageBox(RAScalTop.topShell,
					SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setText("Warning");
			mb.setMessage("Photo file:\n" + shortFileName
					+ "\nIs an unrecognized format!");
			mb.open();
		}

		return imageData;
	}

	public boolean isGif(String fileName) {

		// For example, "Logo.GIF" gives true, while a name with no dot is compared as a whole.
		String[] s = fileName.toLowerCase().split("\\.");

		if (s[s.length - 1].equals("gif"))
			return true;

		return false;

	}

	/**
	 * Replaces the part after the last dot with "jpg". For example, "beach.trip.png" becomes
	 * "beach.trip.jpg", and a name with no dot becomes just "jpg".
	 */
	public String changeSuffix(String fileName) {

		String suffix = "jpg";

		String out = "";

		String[] s = fileName.split("\\.");

		for (int i = 0; i < s.length - 1; i++)
			out += s[i] + ".";

		return (out + suffix);

	}

	/**
	 * For each path: check that it is a readable image, write a .jpg copy to the project's photos
	 * folder, and only if that file now exists, add a row captioned "Add Caption" and preview it.
	 * Rejected files show a warning and are skipped.
	 */
	public void processImages(String files[]) {

		for (int i = 0; i < files.length; i++) {

			final File sourceFile = new File(files[i]);

			final String sourceFileName = sourceFile.getAbsolutePath();

			final String targetPath = getPhotoPath();

			final File f = new File(targetPath);

			if (!f.exists())
				f.mkdirs();

			final String targetFileName = targetPath + "/"
					+ changeSuffix(sourceFile.getName());

			final File targetFile = new File(targetFileName);

			final ImageData sourceImageData = isPhoto(sourceFileName);

			if (sourceImageData != null) {

				// GIFs are decoded by SWT and re-encoded as JPEG. Other formats are written by
				// Thumbnailator.
				if (isGif(sourceFileName))

					scaleAndSavePhoto(targetFile, sourceImageData);

				else

					scaleAndSavePhoto(sourceFile, targetFile);

				// A failed write leaves no file, and then no row is added for it.
				if (!targetFile.exists())
					continue;

				final String[] s = new String[2];

				s[FILE_NAME] = targetFile.getName();

				s[CAPTION] = "Add Caption";

				photoListAdd(s);

				// The preview shows the file just written, loaded from its copy.
				setCurrentImageData(targetFile);

				drawPhotoTable();

				drawPhoto("DRAW");
			}
		}

	}

}
