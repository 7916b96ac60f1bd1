/*
 * Drives the installer's wizard from start to finish inside a temporary folder, then checks what
 * it leaves behind. A second thread waits for InstallerTop to publish its shell and presses the
 * wizard's buttons one at a time through display.syncExec, so each click runs on the UI thread.
 * Meanwhile the InstallerTop constructor keeps handling events on the test thread, and disposing
 * the shell lets it return. The test then checks the installed files and reads the licence state
 * through Security.
 */
package installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import topLevel.Security;

public class InstallTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Clicks the visible button with the label given, as a user would. */
	private static void click(Composite parent, String label) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && child.isVisible() && ((Button) child).getText().trim().equals(label)) {
				Button button = (Button) child;
				// A listener may read a check or radio button's state, so the state is set before
				// the Selection event, as a real click would.
				if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) button.setSelection(true);
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
			if (child instanceof Composite && child.isVisible()) click((Composite) child, label);
		}
	}

	@Test
	public void newInstallLaysOutTheFoldersAndStartsTheTrial() throws Exception {
		final File dir = new File(tmp.getRoot(), "RAScal 4.0");
		// Set before the installer is built so that it installs under the temporary root.
		InstallerTop.baseInstallDir = dir.getPath();
		Thread user = new Thread(() -> {
			while (InstallerTop.shell == null) Thread.onSpinWait();
			for (String label : new String[] {"Next", "I accept.", "Next", "New Installation", "Next", "Next", "Install", "Finish"}) {
				// syncExec waits for each click to finish, so the next label is searched on the
				// page that click produced.
				InstallerTop.display.syncExec(() -> click(InstallerTop.shell, label));
			}
			InstallerTop.display.syncExec(() -> InstallerTop.shell.dispose());
		});
		user.start();
		// The user thread's syncExec calls could not run unless this call handled events, so it
		// blocks until the shell is disposed.
		new InstallerTop();
		user.join();

		for (String path : new String[] {"bin/RAScal4.2.5.jar", "RAScal 4.2.5.exe", "resources/forms/EAB229N.pdf",
				"resources/Help/html/Welcome.html", "resources/Help/images/RAScal.ico", "resources/standards/TAS 2012.pdf",
				"resources/ras/AB Rules.pdf", "resources/bulletins/TM 2024-01.pdf", "projects"}) {
			assertTrue(path, new File(dir, path).exists());
		}
		// The install folder is the only thing the installer creates under the temporary root.
		assertEquals(1, tmp.getRoot().list().length);
		Thread.sleep(5); // the program starts after its install
		Security.setLicenseFile(new File(dir, "resources/data/RAScal.lic").getPath());
		Security.getSecurityFile();
		assertTrue(Security.isFreshInstall());
		assertTrue(Security.isTrialPeriod());
		// A fresh trial starts with 30 days left.
		assertEquals(30, Security.daysRemaining());
	}
}
