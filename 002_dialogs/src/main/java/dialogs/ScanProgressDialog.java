package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

import topLevel.RAScalTop;

/**
 * <p>Title: ScanProgressDialog</p>
 * <p>Description: This class displays the progress bar during a file scan</p>
 */
public class ScanProgressDialog {

	private Shell shell;
	private ProgressBar progressBar;
	private Label fileLabel;
	private Label label;
	
	private Font largeFont;

	/**
	 * Constructor for the ScanProgressDialog class
	 * @param parent Shell parent shell
	 * @param numFiles int - # of files to be scanned
	 */
	public ScanProgressDialog (Shell parent, int numFiles) {

		// Build the gui
		FormLayout layout = new FormLayout();
		layout.marginHeight = (int)(30*RAScalTop.dsf);
		layout.marginWidth  = (int)(30*RAScalTop.dsf);

		// The shell belongs to RAScalTop.topShell. The parent argument only places it. With BORDER
		// and TITLE but no CLOSE style, the user has no close box, so close() is the way to
		// dismiss it.
		shell = new Shell(RAScalTop.topShell, SWT.BORDER | SWT.TITLE);
		shell.setSize((int)(300*RAScalTop.dsf),(int)(200*RAScalTop.dsf));
		shell.setText("Scanning Progress");
		shell.setBackground(RAScalTop.bgColor);


		// Position the scan progress dialog relative to the parent GUI
		Rectangle parentBounds = parent.getBounds();
		int x = parentBounds.x + parentBounds.width/4;
		int y = parentBounds.y + parentBounds.height/4;
		shell.setLocation(x, y);

		shell.setLayout(layout);
		// This font belongs to the dialog, and close() is the only place it is released.
		largeFont = new Font (RAScalTop.display,"Arial", 12, SWT.NORMAL);

		// Fill in the contents
		createContents(numFiles);

		// Open the window
		shell.open();

	}
	/**
	 * Method for filling in the window's contents
	 */
	private void createContents(int numFiles) {
		progressBar = new ProgressBar (shell, SWT.SMOOTH | SWT.HORIZONTAL );
		FormData formData = new FormData();
		formData.top  = new FormAttachment(60);
		formData.left = new FormAttachment(10);
		formData.right= new FormAttachment(90);
		progressBar.setLayoutData(formData);
		// The range is 0 to numFiles, with one step per updateProgressLevel call. With 40 files,
		// 10 calls show a quarter full.
		progressBar.setMaximum (numFiles);
		progressBar.setMinimum (0);
		progressBar.setSelection (0);

		fileLabel = new Label(shell, SWT.LEFT);
		fileLabel.setBackground(RAScalTop.bgColor);
		formData  = new FormData();
		formData.bottom  = new FormAttachment(progressBar,-5, SWT.TOP);
		formData.left    = new FormAttachment(progressBar, 0, SWT.LEFT);
		fileLabel.setText("Scanning: ");
		fileLabel.setLayoutData(formData);

		label = new Label(shell, SWT.CENTER);
		label.setBackground(RAScalTop.bgColor);
		label.setFont(largeFont);
		formData = new FormData();
		formData.bottom = new FormAttachment(25);
		formData.left   = new FormAttachment(0);
		formData.right  = new FormAttachment(100);
		label.setText("Scanning Project Folder");
		label.setLayoutData(formData);

    }

	/**
	 * Method which closes the window
	 */
	public void close() {
		// The font is released first, then the shell is closed. After this, the dialog cannot be
		// reused.
		largeFont.dispose();
		shell.close();
	}

	/**
	 * Method for updating the progress bar selection level
	 */
	public void updateProgressLevel(String fileName) {
		// Each call adds one, so callers should call this once per scanned file.
		progressBar.setSelection(progressBar.getSelection() + 1);
		fileLabel.setText("Scanning: "+fileName);
		shell.layout(true);
	}
}
