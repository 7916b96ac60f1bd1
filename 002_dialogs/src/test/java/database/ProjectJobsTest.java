/*
 * Exercises project-folder jobs and related lists: finding saved projects on start, archiving and
 * restoring, cloning, alerts of hidden projects, and the setup options and backup written with the
 * database. The saved helper writes a project's XML and registers its BriefProject, and most tests
 * build on it. Configuration flags are set directly, and the tests read back what the code under
 * test does with them.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import baseClasses.BriefProject;
import baseClasses.Project;
import baseClasses.RAScalTime;
import baseClasses.Transaction;
import parsers.ProjectParser;
import topLevel.Configuration;
import topLevel.ProgramFixture;

public class ProjectJobsTest extends ProgramFixture {

	/**
	 * Saves the project file first and then adds the brief entry, so both the folder and the
	 * in-memory list know the project.
	 */
	private static Project saved(String number) {
		Project p = new Project();
		p.setProjectNum(number);
		p.setProjectName("Name " + number);
		p.saveProjectXML();
		BriefProjectList.addProject(new BriefProject(p));
		return p;
	}

	@Test
	public void savedProjectsAreFoundOnStart() {
		saved("A1");
		saved("A2");
		// The list is cleared, so the count of 2 must come from scanning the saved project
		// folders.
		BriefProjectList.clear();
		assertTrue(DatabaseUtilities.findProjects());
		assertEquals(2, BriefProjectList.getBriefProjects().size());
	}

	@Test
	public void archiveMovesTheFolderAndRestoreBringsItBack() {
		Configuration.projectMonitor = false;
		BriefProject bp = new BriefProject(saved("A3"));
		assertTrue(DatabaseUtilities.archiveProject(bp));
		// Archiving moves projDir/A3 to projDir/archive/A3 with its XML inside, and the old folder
		// must be gone; restoring brings the XML back to its first place.
		assertTrue(new File(Configuration.projDir + "/archive/A3/A3.xml").exists());
		assertFalse(new File(Configuration.projDir + "/A3").exists());
		assertTrue(DatabaseUtilities.restoreProject(bp));
		assertTrue(new File(Configuration.projDir + "/A3/A3.xml").exists());
	}

	@Test
	public void cloneGivesTransactionsNewIds() {
		Project p = saved("A4");
		// Gives the originals IDs 1 and 2 so the check below can tell whether the clone reused
		// them.
		for (long id = 1; id <= 2; id++) {
			Transaction t = new Transaction(p, new RAScalTime(), "transaction " + id);
			t.setUniqueID(id);
			p.addTransaction(t);
		}
		Project clone = p.clone("A4");
		assertEquals(2, clone.getTransactions().size());
		// Each cloned transaction must have an ID not used in the original and a parent ID
		// pointing at the clone.
		for (Long id : clone.getTransactions().keySet()) {
			assertFalse(p.getTransactions().containsKey(id));
			assertEquals(clone.getUniqueID(), (long) clone.getTransactions().get(id).getParentID());
		}
	}

	@Test
	public void alertsOfHiddenProjectsShowOnlyWithHiddenItems() {
		Project p = saved("A5");
		Transaction t = new Transaction(p, new RAScalTime(), "review due");
		t.setAlert(true);
		p.addTransaction(t);
		AlertList.updateProjectAlerts(p);
		assertEquals(1, AlertList.getAlerts(14).size());
		// With the project hidden and showHidden off, both its alert and its brief entry drop out
		// of the lists; turning showHidden on brings the alert back.
		BriefProjectList.getBriefProject("A5").setHidden(true);
		Configuration.showHidden = false;
		assertEquals(0, AlertList.getAlerts(14).size());
		assertEquals(0, BriefProjectList.getBriefProjects().size());
		Configuration.showHidden = true;
		assertEquals(1, AlertList.getAlerts(14).size());
	}

	@Test
	public void setupOptionsAndBackupSurviveAnExit() {
		// Non-default values are stored, so reading them back later proves they were written to
		// the file.
		Configuration.useFileLocks = true;
		Configuration.projectMonitor = true;
		Configuration.signOffText = "Thanks & regards,";
		DatabaseUtilities.saveDBXML();
		// The backup folder is created first; the backup must then add exactly one entry that
		// holds RAScal4Data.xml.
		new File(Configuration.backupDir).mkdirs();
		DatabaseUtilities.backup();
		File[] backups = new File(Configuration.backupDir).listFiles();
		assertEquals(1, backups.length);
		assertTrue(new File(backups[0], "RAScal4Data.xml").exists());

		// Reset in memory, so the asserts after the RESTORE parse can only pass on values read
		// from the file.
		Configuration.useFileLocks = false;
		Configuration.projectMonitor = false;
		Configuration.signOffText = "";
		closeNextBox(); // a file that cannot be read is reported
		new ProjectParser(Configuration.dataDir + "/RAScal4Data.xml", ProjectParser.ParseFunction.RESTORE).parseDocument();
		assertTrue(Configuration.useFileLocks);
		assertTrue(Configuration.projectMonitor);
		assertEquals("Thanks & regards,", Configuration.signOffText);
	}
}
