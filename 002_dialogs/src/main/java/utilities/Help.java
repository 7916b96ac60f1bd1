/*
 * Maps a help link to a page file in helpDir, asks the platform to open it, and warns over the
 * main window when it can't.
 */
package utilities;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.MessageBox;

import topLevel.Configuration;
import topLevel.RAScalTop;

/**
 * Opens a page of the help system, <helpDir>/<link>.html, in the system's browser.
 */
public class Help {

	public static void launchHelp(String link) {
		// An empty link means the Welcome page.
		if (link.equals("")) link = "Welcome";
		File page = new File(Configuration.helpDir + "/" + link + ".html");
		// Program.launch is tried only when the file exists, and a false result from it gives the
		// same warning.
		if (!page.exists() || !Program.launch(page.getAbsolutePath())) {
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setText("Warning");
			mb.setMessage("Could not open the help page:\n" + page.getAbsolutePath());
			mb.open();
		}
	}
}
