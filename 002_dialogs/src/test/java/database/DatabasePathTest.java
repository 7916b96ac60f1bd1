/*
 * Checks that saveDBXML writes the database to resources/data/RAScal4Data.xml under the fixture's
 * base directory. It also checks that a RESTORE parse of that file brings back a saved contact and
 * a brief project after the in-memory lists have been emptied.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import baseClasses.BriefProject;
import baseClasses.Person;
import baseClasses.Project;
import parsers.ProjectParser;
import topLevel.ProgramFixture;

public class DatabasePathTest extends ProgramFixture {

	@Test
	public void databaseSavedUnderBaseIsReadBack() {
		Person p = new Person();
		p.setNameFirst("Ann");
		p.setNameLast("Lee");
		ContactList.addPerson(p, true);
		Project project = new Project();
		project.setProjectNum("P100");
		project.setProjectName("Library");
		BriefProjectList.addProject(new BriefProject(project));

		DatabaseUtilities.saveDBXML();
		File db = new File(base, "resources/data/RAScal4Data.xml");
		assertTrue(db.exists());

		// The lists are emptied here so that the lookups below can only succeed from data parsed
		// out of the file.
		new ContactList();
		BriefProjectList.clear();
		ProjectParser parser = new ProjectParser(db.getPath(), ProjectParser.ParseFunction.RESTORE);
		assertEquals(ProjectParser.ParseStatus.OK, parser.parseDocument());
		assertTrue(BriefProjectList.contains("P100"));
		assertEquals("Library", BriefProjectList.getBriefProject("P100").getProjectName());
		// Looks the contact up by its unique ID, so the restored contact must keep the ID it was
		// saved with.
		assertEquals("Lee", ContactList.getPerson(p.getUniqueID()).getNameLast());
	}
}
