/*
 * Fills each EAB form for one saved project and reads the filled PDFs back with iText to check
 * their values. It also checks that EAB247 writes nothing for an owner who is a person. The person
 * helper gives every contact the last name Doe, a license of "L-" plus the first name and the same
 * Austin address. Expected values such as "Rita Doe", "L-Rita" and "1 Main St, Austin, TX 78701"
 * follow from that. closeNextBox is called before each fill so that a box opened during the fill
 * does not stop the test.
 */
package forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import baseClasses.Location;
import baseClasses.Person;
import baseClasses.Project;
import topLevel.Configuration;
import topLevel.ProgramFixture;

public class FormsTest extends ProgramFixture {

	private static Person person(String first, String company) {
		Person p = new Person();
		p.setNameFirst(first);
		p.setNameLast("Doe");
		p.setCompany(company);
		p.setLicenseNum("L-" + first);
		p.setPhoneNum("512-555-0100");
		Location l = new Location();
		l.setAddress("1 Main St");
		l.setCity("Austin");
		l.setState("TX");
		l.setZip("78701");
		p.setLocation(l);
		return p;
	}

	/**
	 * Reads projDir/F1/<form> (filled).pdf, the file each fill is expected to write.
	 */
	private static PdfReader filled(String name) throws Exception {
		return new PdfReader(Configuration.projDir + "/F1/" + name + " (filled).pdf");
	}

	@Test
	public void formsAreFilledWithTheProjectsValues() throws Exception {
		Project p = new Project();
		p.setProjectNum("F1");
		p.setProjectName("Library");
		p.setFacilityName("Main Library");
		Person owner = person("Olga", "Stone LLC");
		// A business entity of type LLC: EAB243 shows it as "Other - Write in" with LLC written
		// in, while EAB247 puts LLC in its own field and leaves the other-type field empty.
		owner.setBusinessEntity(true);
		owner.setBusinessType("LLC");
		p.setOwner(owner);
		p.setAgent(person("Abe", "Agents Inc"));
		p.setRas(person("Rita", "Ames Access"));
		p.setDesigner(person("Dan", "Design Co"));
		p.saveProjectXML();

		closeNextBox();
		new FormEAB229(p).fillForm(FormEAB229.FUNCTION.OWNER, true, false);
		AcroFields f = filled("EAB229N").getAcroFields();
		assertEquals("F1", f.getField("Project Number"));
		assertEquals("Owner", f.getField("Owner or Agent"));
		assertEquals("Stone LLC", f.getField("Buildingfacility Owner or Designee"));
		// The RAS name is built from first and last name, here Rita and Doe.
		assertEquals("Rita Doe", f.getField("RAS Name"));

		closeNextBox();
		new FormEAB241(p, FormEAB241.FUNCTION.AGENT, true, true).fillForm();
		PdfReader r241 = filled("EAB241N");
		// With these arguments, EAB241 comes out with two pages, and its first page holds the
		// instructions.
		assertEquals(2, r241.getNumberOfPages());
		assertTrue(PdfTextExtractor.getTextFromPage(r241, 1).contains("EAB241 Instructions"));
		assertEquals("Agent", r241.getAcroFields().getField("Owner or Agent"));
		assertEquals("L-Rita", r241.getAcroFields().getField("RAS"));

		closeNextBox();
		new FormEAB242(p, Project.designerType.ARCHITECT).fillForm(false);
		assertEquals("Architect", filled("EAB242N").getAcroFields().getField("License Type"));

		closeNextBox();
		new FormEAB243(p).fillForm(false, true, true);
		f = filled("EAB243N").getAcroFields();
		assertEquals("Other - Write in", f.getField("Type of Business"));
		assertEquals("LLC", f.getField("Other type of business"));
		assertEquals("Abe Doe", f.getField("Name of Designated Agent"));

		closeNextBox();
		new FormEAB244(p, false).fillForm(false);
		assertEquals("Ames Access", filled("EAB244N").getAcroFields().getField("CompanyAgency"));

		closeNextBox();
		new FormEAB246(p, true).fillForm();
		// EAB246 is checked through its page text rather than its form fields.
		String text = PdfTextExtractor.getTextFromPage(filled("EAB246N"), 1);
		assertTrue(text, text.contains("Library") && text.contains("Stone LLC"));

		closeNextBox();
		new FormEAB247(p).fillForm(false);
		f = filled("EAB247N").getAcroFields();
		assertEquals("LLC", f.getField("Business Type"));
		assertEquals("", f.getField("Other Business Type"));
		// The owner's address is joined as "address, city, state zip".
		assertEquals("1 Main St, Austin, TX 78701", f.getField("Owner's Complete Address"));
	}

	@Test
	public void eab247RefusedForAPersonLeavesNoFile() throws Exception {
		Project p = new Project();
		p.setProjectNum("F2");
		p.setOwner(person("Pat", ""));
		p.saveProjectXML();
		File folder = new File(Configuration.projDir + "/F2");
		// The folder's entries are counted before the fill, so the refused EAB247 fill must leave
		// the count unchanged; the owner here has an empty company.
		int files = folder.list().length;
		closeNextBox();
		new FormEAB247(p).fillForm(false);
		assertEquals(files, folder.list().length);
	}
}
