/*
 * Runs the utilities package against the fixture's emptied install folder and its main shell. The
 * tests cover dotted-key ordering, numbered names for clashing files, and the dropping of
 * forbidden title characters. They also cover PDF concatenation and vCard parsing into a Person.
 * PDFs are built and read back with iText so that page order and text can be compared exactly. The
 * vCard importer is created without running its constructor, so its parser can be driven straight
 * from a file.
 */
package utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import baseClasses.Person;
import topLevel.ProgramFixture;
import topLevel.RAScalTop;

public class UtilitiesTest extends ProgramFixture {

	@Test
	public void dottedKeysSortSegmentBySegment() {
		// Segments compare as numbers, one by one, so 9.1 precedes 10 and 11.4.2 precedes 11.10,
		// which plain string order would reverse; F202 before F1001 carries the numeric comparison
		// past a shared letter.
		List<String> expected = Arrays.asList("4", "4.2", "4.2.1", "9.1", "10", "11.4.2", "11.10", "F202", "F1001", "ZZZZZZZ");
		List<String> keys = new ArrayList<String>(expected);
		// A fixed seed gives the same shuffled start on every run, so a failure can be repeated.
		Collections.shuffle(keys, new java.util.Random(7));
		Collections.sort(keys, (a, b) -> SortByDot.sort(a, b));
		assertEquals(expected, keys);
	}

	@Test
	public void existingFileNamesAreNumbered() throws Exception {
		String name = base + "/Report";
		// With no file present, the name plus extension comes back as is; once Report.pdf and
		// Report(1).pdf exist, the next free number, 2, is expected.
		assertEquals(new File(name + ".pdf"), FileUtils.checkExistingFile(name, ".pdf"));
		new File(name + ".pdf").createNewFile();
		new File(name + "(1).pdf").createNewFile();
		assertEquals(new File(name + "(2).pdf"), FileUtils.checkExistingFile(name, ".pdf"));
	}

	@Test
	public void forbiddenCharacterInATitleIsRefused() {
		Text text = new Text(RAScalTop.topShell, SWT.BORDER);
		TestFileCharacters tester = new TestFileCharacters();
		// The pattern lists what is refused: any character other than letters, digits, underscore
		// and space, so the # in 20#24 is dropped, leaving 2024.
		tester.setAllowedCharacters("[^a-zA-Z_ 0-9]");
		tester.setDocumentTitle("Project Number");
		text.setText("20#24");
		// testChars shows a message box that blocks until it is dismissed, so the closing timer
		// must be armed before the call.
		closeNextBox();
		tester.testChars(text);
		assertEquals("2024", text.getText());
	}

	/**
	 * Puts each argument on its own page; iText ignores newPage on a still-empty page, so the
	 * first call adds no blank page, and b.pdf has exactly two pages.
	 */
	private File pdf(String name, String... pages) throws Exception {
		File f = new File(base, name);
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(f));
		document.open();
		for (String page : pages) {
			document.newPage();
			document.add(new Paragraph(page));
		}
		document.close();
		return f;
	}

	@Test
	public void combinedPdfHoldsEveryPageInOrder() throws Exception {
		File out = new File(base, "out.pdf");
		// The inputs are given b then a, so the expected order B1, B2, A1 shows that list order is
		// kept rather than name order.
		new PdfCombiner(new ArrayList<File>(Arrays.asList(pdf("b.pdf", "B1", "B2"), pdf("a.pdf", "A1"))), out);
		PdfReader reader = new PdfReader(out.getPath());
		assertEquals(3, reader.getNumberOfPages());
		assertEquals("B1", PdfTextExtractor.getTextFromPage(reader, 1).trim());
		assertEquals("B2", PdfTextExtractor.getTextFromPage(reader, 2).trim());
		assertEquals("A1", PdfTextExtractor.getTextFromPage(reader, 3).trim());
	}

	/** The importer as its file dialog leaves it once the card is chosen. */
	private static VcardImporter importer(File card, Person p) throws Exception {
		// allocateInstance creates the object without running any constructor, so the file dialog
		// step never happens; the two fields set below supply what that dialog would have left.
		Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		VcardImporter importer = (VcardImporter) ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(VcardImporter.class);
		for (String[] field : new String[][] {{"person"}, {"inFile"}}) {
			Field f = VcardImporter.class.getDeclaredField(field[0]);
			f.setAccessible(true);
			// The field name picks the value: person receives the Person to fill, and inFile
			// receives the card file.
			f.set(importer, field[0].equals("person") ? p : card);
		}
		return importer;
	}

	@Test
	public void vCardFillsAPerson() throws Exception {
		File card = new File(base, "ann.vcf");
		// N is family;given;middle;prefix;suffix, so Lee is the last name and Dr. the title; ADR
		// is box;extended;street;city;region;code;country, so only 1 Main St is expected as the
		// address, not Suite 2.
		Files.write(card.toPath(), Arrays.asList("BEGIN:VCARD", "VERSION:3.0", "N:Lee;Ann;M;Dr.;",
				"ORG:Lee Access", "TITLE:Owner", "ADR;TYPE=WORK:;Suite 2;1 Main St;Austin;TX;78701;USA",
				"TEL;TYPE=WORK,VOICE:512-555-0100", "TEL;TYPE=CELL:512-555-0101", "TEL;TYPE=FAX:512-555-0102",
				"EMAIL;TYPE=INTERNET:ann@example.com", "END:VCARD"));
		Person p = new Person();
		assertTrue(importer(card, p).parseCard());
		assertEquals("Ann", p.getNameFirst());
		assertEquals("Lee", p.getNameLast());
		assertEquals("Dr.", p.getTitle());
		assertEquals("Lee Access", p.getCompany());
		assertEquals("Owner", p.getBusinessTitle());
		assertEquals("1 Main St", p.getLocation().getAddress());
		assertEquals("Austin", p.getLocation().getCity());
		assertEquals("78701", p.getLocation().getZip());
		// According to these assertions, the TEL types map WORK to the first number, CELL to the
		// second number, and FAX to the fax number.
		assertEquals("512-555-0100", p.getPhoneNum());
		assertEquals("512-555-0101", p.getPhoneNum2());
		assertEquals("512-555-0102", p.getFaxNum());
		assertEquals("ann@example.com", p.getEmail());

		Files.write(card.toPath(), Arrays.asList("not a card"));
		// A file with no card in it must make parseCard return false rather than throw.
		assertFalse(importer(card, new Person()).parseCard());
	}
}
