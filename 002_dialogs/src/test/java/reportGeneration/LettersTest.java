/*
 * Checks, by reading the written PDFs back with iText's text extraction, that a generated letter
 * and envelope carry the names and addresses of a project's owner and RAS. Before each test, the
 * fixture empties the install folder. This class then saves project E1 with an owner and a RAS,
 * adds both people to the contact list, and gives the RAS a signature that is a blank picture in
 * the data folder. The letter test registers a one-line letterhead and a one-paragraph letter
 * template and points the generator at the last entry of each list. It then checks both the page's
 * text and where that text starts.
 */
package reportGeneration;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.eclipse.swt.graphics.Rectangle;
import org.junit.Before;
import org.junit.Test;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.parser.Vector;

import baseClasses.LetterHead;
import baseClasses.Letter;
import baseClasses.Location;
import baseClasses.Person;
import baseClasses.Project;
import baseClasses.RAScalTime;
import baseClasses.Signature;
import database.ContactList;
import database.LetterList;
import database.LetterheadList;
import panels.LettersPanel;
import topLevel.Configuration;
import topLevel.ProgramFixture;

public class LettersTest extends ProgramFixture {
	private Project project;

	/**
	 * Gives every person the same Austin, Texas city, state and zip, with only the street varying,
	 * and registers each one with ContactList before returning it.
	 */
	private static Person person(String first, String last, String address) {
		Person p = new Person();
		p.setNameFirst(first);
		p.setNameLast(last);
		Location l = new Location();
		l.setAddress(address);
		l.setCity("Austin");
		l.setState("Texas");
		l.setZip("78701");
		p.setLocation(l);
		ContactList.addPerson(p, true);
		return p;
	}

	@Before
	public void projectWithOwnerAndRas() throws Exception {
		project = new Project();
		project.setProjectNum("E1");
		project.setProjectName("Library");
		project.setOwner(person("Olga", "Stone", "5 Oak Ave"));
		Person ras = person("Rita", "Ames", "1 Main St");
		// The Signature refers to the picture only by file name, so the file is written first
		// under the data folder; a blank 300 by 100 image is enough because only the letter's text
		// is checked.
		ImageIO.write(new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB), "png",
				new File(Configuration.dataDir, "RitaAmesSig.png"));
		Signature signature = new Signature();
		signature.setFileName("RitaAmesSig.png");
		signature.setSignatureMetrics(new Rectangle(10, 20, 100, 100));
		ras.setSignature(signature);
		project.setRas(ras);
		project.saveProjectXML();
	}

	@Test
	public void letterOnALetterheadNamesTheRecipientAndCc() throws Exception {
		Document head = new Document();
		PdfWriter.getInstance(head, new FileOutputStream(Configuration.dataDir + "/Head.pdf"));
		head.open();
		head.add(new Paragraph("AMES ACCESS LETTERHEAD"));
		head.close();
		LetterheadList.add(new LetterHead("Head.pdf", 20, 10, 10, 10));
		Letter letter = new Letter("Review");
		// The test expects the two angle-bracket placeholders to come back as E1 and as the
		// reference date set on the generator.
		letter.addParagraph("Project <PROJ_NUM> was reviewed on <DATE>.");
		LetterList.getLetterList().addLetter(letter);

		LetterGenerator lg = new LetterGenerator(project, LettersPanel.Recipient.OWNER, true, new RAScalTime(), false);
		// Each index is size minus one because the template and the letterhead were just appended,
		// and a list may already hold other entries.
		lg.setLetterIndex(LetterList.size() - 1);
		lg.setReferenceDate("December 1, 2026");
		lg.setUseLetterHead(true);
		lg.setLetterHeadIndex(LetterheadList.getSize() - 1);
		String out = Configuration.projDir + "/E1/Review.pdf";
		// The second argument is expected on page 1, along with the RAS name Rita Ames that comes
		// from the project.
		lg.createLetter(out, "Tom Reed");

		PdfReader reader = new PdfReader(out);
		String text = PdfTextExtractor.getTextFromPage(reader, 1);
		for (String s : new String[] {"Olga Stone", "5 Oak Ave", "Project E1 was reviewed on December 1, 2026.",
				"Tom Reed", "Rita Ames", "AMES ACCESS LETTERHEAD"}) {
			assertTrue(s + " in " + text, text.contains(s));
		}
		// the letter keeps to the letterhead's margins: 2 inches at the top, 1 at the left
		final float[] highestAndLeftmost = {0, 612};
		new PdfReaderContentParser(reader).processContent(1, new RenderListener() {
			public void renderText(TextRenderInfo info) {
				// The letterhead's own line lies outside the margins by design, so it is left out
				// of the measurement.
				if (info.getText().contains("LETTERHEAD")) return;
				Vector start = info.getBaseline().getStartPoint();
				// I2 is the vertical and I1 the horizontal coordinate of each chunk's baseline
				// start, in points from the page's lower left.
				highestAndLeftmost[0] = Math.max(highestAndLeftmost[0], start.get(Vector.I2));
				highestAndLeftmost[1] = Math.min(highestAndLeftmost[1], start.get(Vector.I1));
			}
			public void renderImage(ImageRenderInfo info) {}
			public void beginTextBlock() {}
			public void endTextBlock() {}
		});
		// 792 is the Letter height in points, so 792 - 144 is 2 inches below the top; a highest
		// baseline at 640 passes, while one at 700 fails.
		assertTrue(highestAndLeftmost[0] + " below the top margin", highestAndLeftmost[0] < 792 - 144);
		assertTrue(highestAndLeftmost[1] + " right of the left margin", highestAndLeftmost[1] >= 72);
	}

	@Test
	public void envelopeCarriesBothAddresses() throws Exception {
		// The timer is armed before the constructor runs, because the constructor blocks while its
		// box is open.
		closeNextBox(); // the viewer, where none is installed
		new EnvelopeGenerator(project, project.getOwner(), true);
		// The file name is built from the owner's last name, Stone, and includes the space after
		// the hyphen.
		String text = PdfTextExtractor.getTextFromPage(new PdfReader(Configuration.projDir + "/E1/envelope- Stone.pdf"), 1);
		assertTrue(text, text.contains("5 Oak Ave") && text.contains("1 Main St"));
	}
}
