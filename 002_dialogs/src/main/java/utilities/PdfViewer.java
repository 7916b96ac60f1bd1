/*
 * Opens a file by path with the platform's program for it, and warns over the main window when the
 * file is missing or won't launch.
 */
package utilities;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.MessageBox;

import topLevel.RAScalTop;

/**
 * Opens a PDF in the system's viewer.
 */
public class PdfViewer {

	public static void launchPdfViewer(String path) {
		File file = new File(path);
		// launch is tried only for an existing file.
		if (!file.exists() || !Program.launch(file.getAbsolutePath())) {
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setText("Warning");
			mb.setMessage("Could not open the file:\n" + file.getAbsolutePath());
			mb.open();
		}
	}
}
