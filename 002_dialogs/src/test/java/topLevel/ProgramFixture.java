package topLevel;

import java.io.File;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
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
			RAScalTop.display = new Display();
			RAScalTop.dsf = 1f;
			RAScalTop.bgColor = new Color(RAScalTop.display, 220, 220, 220);
			RAScalTop.blackColor = new Color(RAScalTop.display, 0, 0, 0);
		}
		RAScalTop.topShell = new Shell(RAScalTop.display);
		base = new File(".").getCanonicalFile();   // target/install, emptied for each test
		for (File f : base.listFiles()) {
			deleteAll(f);
		}
		Configuration.getConfiguration();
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

	@After
	public void closeShells() {
		for (Shell shell : RAScalTop.display.getShells()) {
			shell.dispose();
		}
	}
}
