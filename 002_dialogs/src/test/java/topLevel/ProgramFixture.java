package topLevel;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;

import database.AlertList;
import database.BriefProjectList;
import database.ContactList;
import database.LetterList;
import database.LetterheadList;
import database.LogoList;
import database.QuickCommentList;
import database.QuickTransactionList;
import database.TemplateList;

/**
 * Test helper: the display, main shell and settings that RAScalTop makes at start, with the
 * install folder in a temporary folder.
 */
public abstract class ProgramFixture {
	protected File base;

	@Before
	public void startProgram() throws Exception {
		if (RAScalTop.display == null) {
			// the file types that pictures are read by, without the applications of the system
			File mime = new File("../no-applications/mime");
			if (!mime.exists()) {
				mime.getParentFile().mkdirs();
				Files.createSymbolicLink(mime.toPath(), Paths.get("/usr/share/mime"));
			}
			RAScalTop.display = new Display();
			RAScalTop.dsf = 1f;
			RAScalTop.bgColor = new Color(RAScalTop.display, 220, 220, 220);
			RAScalTop.blackColor = new Color(RAScalTop.display, 0, 0, 0);
			RAScalTop.whiteColor = new Color(RAScalTop.display, 255, 255, 255);
		}
		RAScalTop.topShell = new Shell(RAScalTop.display);
		base = new File(".").getCanonicalFile();   // target/install, emptied for each test
		for (File f : base.listFiles()) {
			deleteAll(f);
		}
		Configuration.getConfiguration();
		for (String name : new String[] {"openProjects", "openContacts"}) {
			Field open = RAScalTop.class.getDeclaredField(name);
			open.setAccessible(true);
			open.set(null, new Hashtable<Long, Object>());
		}
		new File(Configuration.projDir).mkdirs();
		new File(Configuration.dataDir).mkdirs();
		Configuration.makeArchiveDir();
		// the lists that RAScalTop makes at start
		new ContactList();
		BriefProjectList.getBriefProjectList();
		BriefProjectList.clear();
		new AlertList();
		TemplateList.getTemplateList();
		QuickCommentList.getQuickCommentList();
		QuickTransactionList.getQuickTransactionList();
		LetterList.getLetterList();
		new LetterheadList();
		new LogoList();
	}

	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		f.delete();
	}

	/**
	 * Closes the next native message box, which blocks its caller, as a user would dismiss it:
	 * the GTK window that is shown and is none of the program's shells.
	 */
	protected static void closeNextBox() {
		final Display display = RAScalTop.display;
		display.timerExec(500, new Runnable() {
			int tries = 30;

			public void run() {
				try {
					Field handle = Shell.class.getDeclaredField("shellHandle");
					handle.setAccessible(true);
					Set<Long> shells = new HashSet<Long>();
					for (Shell shell : display.getShells()) {
						shells.add((Long) handle.get(shell));
					}
					for (long l = GTK.gtk_window_list_toplevels(); l != 0; l = OS.g_list_next(l)) {
						long window = OS.g_list_data(l);
						if (!shells.contains(window) && GTK.gtk_widget_get_mapped(window)) {
							GTK3.gtk_widget_destroy(window);
							return;
						}
					}
					if (--tries > 0) display.timerExec(300, this);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** Presses, once it is open, the button of a program dialog whose title and label are given. */
	protected static void pressLater(final String title, final String label) {
		RAScalTop.display.timerExec(300, new Runnable() {
			public void run() {
				for (Shell shell : RAScalTop.display.getShells()) {
					if (shell.getText().equals(title)) {
						Button button = find(shell, label);
						button.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				RAScalTop.display.timerExec(300, this);
			}
		});
	}

	/** The first button under a composite whose label, trimmed, is the one given. */
	protected static Button find(Composite parent, String label) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && ((Button) child).getText().trim().equals(label)) {
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button found = find((Composite) child, label);
				if (found != null) return found;
			}
		}
		return null;
	}

	@After
	public void closeShells() {
		for (Shell shell : RAScalTop.display.getShells()) {
			shell.dispose();
		}
	}
}
