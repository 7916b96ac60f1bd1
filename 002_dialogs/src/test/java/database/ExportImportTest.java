/*
 * Round-trips the program's lists through the File > Export XML format and checks the CSV exports
 * and the letter manager. The XML test puts one item into each of five lists and writes each list
 * into Configuration.exportDir. It then empties the lists, re-imports every file with an IMPORT
 * parse and reads each item back. The CSV test checks the quoting of a project name and the column
 * count of a row. The last test checks that LetterManagerDialog edits reach LetterList in order.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import baseClasses.BriefProject;
import baseClasses.Letter;
import baseClasses.Person;
import baseClasses.Project;
import baseClasses.QuickComment;
import baseClasses.Report;
import baseClasses.Transaction;
import parsers.ProjectParser;
import dialogs.LetterManagerDialog;
import topLevel.Configuration;
import topLevel.ProgramFixture;

public class ExportImportTest extends ProgramFixture {

	/** Writes a list as File > Export does, into export/. */
	private static File export(String name, List<String> lines) throws Exception {
		File file = new File(Configuration.exportDir, name);
		file.getParentFile().mkdirs();
		List<String> out = new ArrayList<String>();
		out.add("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		out.addAll(lines);
		Files.write(file.toPath(), out, StandardCharsets.UTF_8);
		return file;
	}

	/**
	 * Fails the test at once on any parse status other than OK.
	 */
	private static void importXml(File file) {
		assertEquals(ProjectParser.ParseStatus.OK,
				new ProjectParser(file.getPath(), ProjectParser.ParseFunction.IMPORT).parseDocument());
	}

	@Test
	public void xmlExportsComeBackOnImport() throws Exception {
		Person p = new Person();
		p.setNameFirst("Ann");
		p.setNameLast("Lee");
		ContactList.addPerson(p, true);
		Report template = new Report();
		template.setCode("ADA (2010)");
		template.setTitle("ADA Inspection Report");
		template.setTemplate(true);
		TemplateList.getTemplateList().addTemplate(template);
		QuickComment qc = new QuickComment("Grab bar missing");
		qc.setSeqNum("604.5");
		QuickCommentList.getQuickCommentList().addQC(qc);
		Transaction qt = new Transaction();
		qt.setComment("Plans received");
		QuickTransactionList.getQuickTransactionList().addQT(qt);
		Letter letter = new Letter("Thanks");
		letter.addParagraph("Thank you.");
		LetterList.getLetterList().addLetter(letter);

		File contacts = export("Contacts.xml", ContactList.exportXML());
		File templates = export("Templates.xml", TemplateList.getTemplatesXML());
		File comments = export("QuickComments.xml", QuickCommentList.toXML());
		File transactions = export("QuickTransactions.xml", QuickTransactionList.toXML());
		File letters = export("Letters.xml", LetterList.toXML());

		// Every list is emptied first, so each item found afterwards must have come from an
		// imported file.
		new ContactList();
		TemplateList.clear();
		QuickCommentList.getQuickCommentList().clear();
		QuickTransactionList.getQuickTransactionList().clear();
		LetterList.clear();
		for (File f : new File[] {contacts, templates, comments, transactions, letters}) {
			importXml(f);
		}
		assertEquals("Lee", ContactList.getPerson(p.getUniqueID()).getNameLast());
		// Index 0 is used because the lists were empty before the import, so the imported item is
		// the first one.
		assertEquals("ADA Inspection Report", TemplateList.getTemplateReports().get(0).getTitle());
		assertEquals("Grab bar missing", QuickCommentList.getQuickCommentList().getQcList().get(0).getComment());
		assertEquals("Plans received", QuickTransactionList.getQuickTransactionList().getQtList().get(0).getComment());
		assertEquals("Thanks", LetterList.getLetter(0).getTitle());
	}

	@Test
	public void csvExportsHoldTheProjectsAndContacts() throws Exception {
		Project project = new Project();
		project.setProjectNum("C1");
		project.setProjectName("Clinic \"North\"");
		project.setWorkTypeIndex(0);
		project.saveProjectXML();
		BriefProjectList.addProject(new BriefProject(project));
		Person p = new Person();
		p.setNameLast("Lee");
		p.setCompany("Lee Access");
		ContactList.addPerson(p, true);
		List<String> projects = BriefProjectList.exportCSV();
		// Inner double quotes must be doubled and the whole field wrapped in quotes: Clinic
		// "North" becomes "Clinic ""North""".
		assertTrue(projects.get(1), projects.get(1).contains(",\"Clinic \"\"North\"\"\","));
		// A limit of -1 keeps trailing empty fields, so the header and the data row must have the
		// same number of columns; the quoted name holds no comma, so splitting it stays exact.
		assertEquals(projects.get(0).split(",", -1).length, projects.get(1).split(",", -1).length);
		assertTrue(String.join("\n", ContactList.exportCSV()).contains("Lee Access"));
	}

	@Test
	public void lettersManagerKeepsTheLettersTabsOrder() {
		// The starting size is taken first, so the indices below are relative to letters already
		// in the list.
		int size = LetterList.size();
		LetterManagerDialog manager = new LetterManagerDialog();
		manager.addLetter(new Letter("First"));
		manager.addLetter(new Letter("Second"));
		// Replaces "First" at its own index; "Second" must stay right after it both in LetterList
		// and in the manager.
		manager.replaceLetter(size, new Letter("First, revised"));
		assertEquals("First, revised", LetterList.getLetterTitles()[size]);
		assertEquals("Second", LetterList.getLetterTitles()[size + 1]);
		assertEquals("Second", manager.getLetter(size + 1).getTitle());
	}
}
