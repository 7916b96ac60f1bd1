/*
 * Saves data to XML and reads it back to check that text with XML special characters and nested
 * objects survive. The first test covers a contact with an address and a signature, plus a
 * letterhead, in the database file. The second covers a project file's own address and its owner's
 * address. location and assertLocation share fixed values, so only the street differs between
 * uses.
 */
package parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.swt.graphics.Rectangle;
import org.junit.Test;

import baseClasses.LetterHead;
import baseClasses.Location;
import baseClasses.Person;
import baseClasses.Project;
import baseClasses.Signature;
import database.ContactList;
import database.DatabaseUtilities;
import database.LetterheadList;
import topLevel.Configuration;
import topLevel.ProgramFixture;

public class XmlRoundTripTest extends ProgramFixture {

	/**
	 * The second line holds double quotes, and the street passed in may hold other characters that
	 * XML must escape.
	 */
	private static Location location(String address) {
		Location l = new Location();
		l.setAddress(address);
		l.setAddress2("Suite \"B\"");
		l.setCity("Austin");
		l.setCounty("Travis");
		l.setState("Texas");
		l.setZip("78701");
		return l;
	}

	private static void assertLocation(String address, Location l) {
		assertEquals(address, l.getAddress());
		assertEquals("Suite \"B\"", l.getAddress2());
		assertEquals("Austin", l.getCity());
		assertEquals("Travis", l.getCounty());
		assertEquals("Texas", l.getState());
		assertEquals("78701", l.getZip());
	}

	@Test
	public void contactWithAddressAndSignatureAndALetterheadComeBack() throws Exception {
		// An empty file is created under the signature's file name in dataDir before saving.
		new File(Configuration.dataDir, "AnnLeeSig.png").createNewFile();
		Person p = new Person();
		p.setNameFirst("Ann");
		p.setNameLast("Lee");
		// The apostrophe, ampersand and angle brackets must be escaped on write and restored on
		// read.
		p.setLocation(location("1 O'Brien & <Sons> Way"));
		Signature s = new Signature();
		s.setSignatureMetrics(new Rectangle(10, 20, 300, 90));
		s.setFileName("AnnLeeSig.png");
		p.setSignature(s);
		ContactList.addPerson(p, true);
		// All four margins differ, so a swapped field shows up in the asserts; the order is top,
		// right, bottom, left, as checked below.
		LetterheadList.add(new LetterHead("Head.pdf", 15, 12, 11, 13));
		DatabaseUtilities.saveDBXML();

		// The lists are emptied so that the contact and letterhead found afterwards can only have
		// come from the restored file.
		new ContactList();
		LetterheadList.clear();
		new ProjectParser(Configuration.dataDir + "/RAScal4Data.xml", ProjectParser.ParseFunction.RESTORE).parseDocument();
		Person q = ContactList.getPerson(p.getUniqueID());
		assertEquals("Lee", q.getNameLast());
		assertLocation("1 O'Brien & <Sons> Way", q.getLocation());
		assertTrue(q.hasSignature());
		assertEquals(new Rectangle(10, 20, 300, 90), q.getSignature().getSignatureMetrics());
		assertEquals("AnnLeeSig.png", q.getSignature().getFileName());
		// The letterhead just added is the last one in the list.
		LetterHead h = LetterheadList.get(LetterheadList.getSize() - 1);
		assertEquals("Head.pdf", h.getFileName());
		assertEquals(15, h.getMarginTop());
		assertEquals(12, h.getMarginRight());
		assertEquals(11, h.getMarginBottom());
		assertEquals(13, h.getMarginLeft());
	}

	@Test
	public void projectFileKeepsItsAddressAndOwner() throws Exception {
		Project project = new Project();
		project.setProjectNum("P7");
		project.setProjectName("Clinic");
		project.setAddressInfo(location("9 Elm St"));
		Person owner = new Person();
		owner.setCompany("Acme");
		owner.setLocation(location("5 Oak Ave"));
		project.setOwner(owner);
		project.saveProjectXML();

		// Reads project P7 back from its saved file by number.
		Project read = new Project("P7");
		assertEquals("Clinic", read.getProjectName());
		assertLocation("9 Elm St", read.getAddressInfo());
		assertEquals("Acme", read.getOwner().getCompany());
		assertLocation("5 Oak Ave", read.getOwner().getLocation());
	}
}
