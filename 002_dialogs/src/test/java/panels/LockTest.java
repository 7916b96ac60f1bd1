/*
 * Tests the choices offered when opening a project that another user has locked. Before each test,
 * file locks are turned on, project L1 is saved and registered, and a FileLock owned by alice is
 * serialized into its L1.LCK file. The project panel table is then drawn. The open helper selects
 * the first row, registers the answer for the Project Locked box and presses Edit. The locker
 * helper reads the lock file back for the asserts.
 */
package panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.junit.Before;
import org.junit.Test;

import baseClasses.BriefProject;
import baseClasses.Project;
import database.BriefProjectList;
import database.FileLock;
import database.FileLocker;
import topLevel.Configuration;
import topLevel.ProgramFixture;
import topLevel.RAScalTop;

public class LockTest extends ProgramFixture {
	/**
	 * Set fresh before each test and shared with the test methods.
	 */
	private Project project;

	@Before
	public void lockedProject() throws Exception {
		Configuration.useFileLocks = true;
		project = new Project();
		project.setProjectNum("L1");
		project.setProjectName("Locked");
		project.saveProjectXML();
		BriefProjectList.addProject(new BriefProject(project));
		lockByAlice();
		new ProjectPanel(RAScalTop.topShell);
		ProjectPanel.drawTable();
	}

	/**
	 * Writes the lock as a serialized object to projDir/L1/L1.LCK, the file that FileLocker("L1")
	 * reads in the asserts.
	 */
	private static void lockByAlice() throws Exception {
		FileLock lock = new FileLock();
		lock.setOwner("alice");
		lock.setLocked(true);
		try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(
				Configuration.projDir + "/L1/L1.LCK"))) {
			os.writeObject(lock);
		}
	}

	private void open(String answer) {
		for (Control c : RAScalTop.topShell.getChildren()) {
			if (c instanceof Table) ((Table) c).setSelection(0);
		}
		// The answer is registered before Edit is pressed, because the Project Locked box comes up
		// as a result of that press.
		pressLater("Project Locked", answer);
		find(RAScalTop.topShell, "Edit").notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void readOnlyOpensWithoutTakingTheLock() {
		open("Read Only");
		// Read-only mode shows in the window title, and alice must still own the lock.
		assertTrue(RAScalTop.getOpenProject(project.getUniqueID()).getShell().getText().contains("READ ONLY"));
		assertEquals("alice", locker().getOwner());
	}

	@Test
	public void takingTheLockOpensForEditing() {
		open("Take Over Lock");
		assertFalse(RAScalTop.getOpenProject(project.getUniqueID()).getShell().getText().contains("READ ONLY"));
		assertTrue(locker().isLockedByMe());
	}

	@Test
	public void dontSaveLeavesTheOtherUsersLock() throws Exception {
		open("Take Over Lock");
		// Alice takes the lock back while the project is open; saving then raises Project Locked
		// again, and Don't Save must leave her lock in place.
		lockByAlice();
		pressLater("Project Locked", "Don't Save");
		find(RAScalTop.getOpenProject(project.getUniqueID()).getShell(), "Save")
				.notifyListeners(SWT.Selection, new Event());
		assertEquals("alice", locker().getOwner());
	}

	@Test
	public void cancelLeavesTheProjectClosed() {
		open("Cancel");
		assertFalse(RAScalTop.isProjectOpen(project.getUniqueID()));
	}

	private static FileLocker locker() {
		// isLocked is called first so the lock file is read before the owner is asked for; its
		// result is not used.
		FileLocker locker = new FileLocker("L1");
		locker.isLocked();
		return locker;
	}
}
