/*
 * Builds a one-page PDF envelope for a person and opens it in the PDF viewer, doing all of the
 * work in the constructor. The constructor derives a file name from the addressee and resolves it
 * under the project's folder. It sizes the page and margins from the fields below, then writes
 * metadata, an optional return address at the top left of the normal text flow, and the addressee
 * block in a fixed column drawn directly on the page. The bold and small fonts set up in the
 * constructor are shared by addReturn and addAddress. Any failure shows a modal message and
 * returns before the viewer is launched.
 */
package reportGeneration;

import baseClasses.Person;
import baseClasses.Project;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.RectangleReadOnly;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.VerticalPositionMark;

import database.LogoList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.FileUtils;
import utilities.PdfViewer;

/**
 * This class generates envelopes for a mailing address.
 */
public class EnvelopeGenerator {
	public Properties prop; // Properties for the documents

	public Document document = null;
	private Project project;
	private Font bold;
	private Font small;
	private String documentName; // A name for the file
	private Person addressee; // The addressee
	private File file;

	// Envelope dimensions and margins, in points
	private int documentHeight = 297; // Height of the envelope
	/**
	 * Together with the height, 684 by 297 points gives a 9.5 by 4.125 inch page at 72 points per
	 * inch.
	 */
	private int documentWidth = 684;
	/**
	 * These margins bound only the normal text flow, which holds the return address; addAddress
	 * places the addressee block by absolute coordinates instead.
	 */
	private int topMargin = 14; // Top margin to keep the items off the edge
	private int leftMargin = 18;
	private int rightMargin = 54;
	private int bottomMargin = 36;
	private float aspectRatio; // Used for the logo
	private boolean printLogo;

	public EnvelopeGenerator(Project project, Person addressee,
			boolean printReturnAddress) {
		this.project = project;
		this.addressee = addressee;
		this.printLogo = false;
		// The name starts as "envelope" and gets the addressee's last name, or failing that the
		// company, so "Smith" gives "envelope- Smith"; if both are blank it stays "envelope".
		this.documentName = "envelope";
		// Create a name for the document from the addressee's last name or company
		if (!addressee.getNameLast().trim().equals("")) {
			this.documentName += "- " + addressee.getNameLast();
		} else if (!addressee.getCompany().trim().equals("")) {
			this.documentName += "- " + addressee.getCompany();
		}
		// Must follow the project assignment, because nameFile reads the project number for the
		// folder.
		this.file = nameFile(this.documentName);

		// Fonts for the addressee's address and the return address respectively

		bold = FontFactory.getFont(Configuration.fontName);
		// The addressee font is a quarter larger than the configured size, so a size of 10 gives
		// 12.5 points, while the return address uses the configured size unchanged.
		bold.setSize(Configuration.fontSize * 5.0f / 4f);
		bold.setStyle(Font.BOLD);
		small = FontFactory.getFont(Configuration.fontName);
		small.setSize(Configuration.fontSize);
		small.setStyle(Font.NORMAL);

		FileOutputStream out = null;
		try {
			this.document = new Document(new RectangleReadOnly(this.documentWidth, this.documentHeight));
			document.setMargins(this.leftMargin, this.rightMargin,
					this.topMargin, this.bottomMargin);

			// Write the document
			out = new FileOutputStream(this.file.getAbsolutePath());
			PdfWriter writer = PdfWriter.getInstance(document, out);

			// The document must be open before metadata and content are added, and closing it
			// after both address blocks finishes writing the file.
			this.document.open();
			this.addMetaData(addressee.getName());

			// The return address is optional; the addressee block is written every time the try
			// block gets this far.
			if (printReturnAddress)
				this.addReturn();
			this.addAddress(writer);
			this.document.close();
		} catch (FileNotFoundException e) {
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setMessage("The file cannot be created\nbecause it is in use by\nanother program.");
			mb.setText("Information");
			mb.open();
			return;
		} catch (Exception e) {
			// The stream may already be open when a later step fails, so it is closed before the
			// failure is reported.
			FileUtils.closeQuietly(out);
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setMessage("Could not produce " + this.file.getName() + "\nCode: 1");
			mb.setText("Information");
			mb.open();
			return;
		}
		// Reached only when neither catch ran, so the viewer is not launched after a failed write.
		PdfViewer.launchPdfViewer(this.file.getAbsolutePath());
	}

	private File nameFile(String name) {
		// Build the path inside the project's directory
		String path = Configuration.projDir + "/"
				+ this.project.getProjectNum() + "/";
		// The file goes in a folder named after the project number under the project directory.
		name = path + name;
		// The path is the configured project directory, then the project number as a folder, then
		// the name; the ".pdf" extension is passed to FileUtils.checkExistingFile, whose result
		// becomes the file used.
		return FileUtils.checkExistingFile(name, ".pdf");
	}

	/**
	 * Adds metadata to the PDF.
	 * 
	 * @param name
	 *            The person's name
	 */
	public void addMetaData(String name) {
		this.document.addTitle(name);
		this.document.addSubject(name);
		this.document.addAuthor(this.project.getRas().getName()
				+ " RAS #: " + this.project.getRas().getLicenseNum());
		// The author entry combines the project's RAS name with its license number.
		this.document.addCreator("RAScal version 4.2.5 (64-bit)");
	}

	/**
	 * Adds the return address to the envelope
	 * 
	 * @throws DocumentException
	 */
	private void addReturn() throws DocumentException {
		Paragraph returnAddress = new Paragraph();
		returnAddress.setLeading(this.small.getCalculatedSize());
		Chunk tab = null;
		// Height equals the return address's line count times the font size: three lines (name or
		// company, street, city line) plus one for a second address line, so at 10 points it is 30
		// or 40.
		float returnAddressHeight = this.small.getCalculatedSize() * 3.0f;	
		if (!this.project.getRas().getLocation().getAddress2().equals("")) {
			returnAddressHeight += this.small.getCalculatedSize();
		}	
		
		// Place the logo along with the address
		String logoPath = Configuration.dataDir + "/"
				+ LogoList.get(this.project.getLogoIndex()).getFileName();
		// When no logo is drawn, the tab is a zero-width position mark, so every return-address
		// line starts at the left margin.
		if (!this.printLogo || logoPath == null) {
			tab = new Chunk(new VerticalPositionMark(), 0, true);
		} else {
			if (new File(logoPath).exists()) {
				try {
					
					Image img = Image.getInstance(logoPath);
					this.aspectRatio = img.getWidth() / img.getHeight();
					img.scaleAbsolute(returnAddressHeight * aspectRatio, returnAddressHeight);
					img.setAbsolutePosition(this.leftMargin, this.documentHeight - this.topMargin - returnAddressHeight - 2.0f);
					returnAddress.add(img);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// With a logo, the tab is set 10 points past the scaled logo width so the text
				// clears the image.
				tab = new Chunk(new VerticalPositionMark(),
						returnAddressHeight * aspectRatio + 10, true);
			}
		}

		// The same tab chunk precedes each line so all lines start at one horizontal position.
		returnAddress.add(tab);
		// The company name is used instead of the RAS's own name whenever it is not empty.
		if (!this.project.getRas().getCompany().equals("")) {
			returnAddress.add(new Chunk(this.project.getRas().getCompany()
					+ "\n", this.small));
		} else {
			returnAddress.add(new Chunk(this.project.getRas().getName() + "\n",
					this.small));
		}
		returnAddress.add(tab);
		returnAddress.add(new Chunk(this.project.getRas().getLocation()
				.getAddress() + "\n", this.small));
		if (!this.project.getRas().getLocation().getAddress2().equals("")) {
			returnAddress.add(tab);
			returnAddress.add(new Chunk(this.project.getRas().getLocation()
					.getAddress2() + "\n", this.small));
		}
		returnAddress.add(tab);
		// City, state and zip share the last line as "City, ST 12345", with no trailing newline.
		returnAddress.add(new Chunk(this.project.getRas().getLocation()
				.getCity() + ", ", this.small));
		returnAddress.add(new Chunk(this.project.getRas().getLocation()
				.getState() + " ", this.small));
		returnAddress.add(new Chunk(this.project.getRas().getLocation()
				.getZip(), this.small));

		this.document.add(returnAddress);
	}

	/**
	 * Adds the addressee's address
	 * 
	 * @param writer
	 *            A link to the created PDfWriter
	 * @throws DocumentException
	 */
	private void addAddress(PdfWriter writer) throws DocumentException {
		// Writing through the writer's direct content places the block at fixed coordinates,
		// regardless of where the return address ended.
		ColumnText ct = new ColumnText(writer.getDirectContent());
		// The column spans x from 300 to 648 and y between 36 and 160 points, the lower right area
		// of the page.
		ct.setSimpleColumn(300, 160, 648, 36);
		ct.setAlignment(Element.ALIGN_LEFT);

		// Create a paragraph
		Paragraph p = new Paragraph();
		// Blank full name and company lines are skipped after trimming; the street line is always
		// written, and the second address line only when it is not blank.
		if (!this.addressee.getFullName().trim().equals("")) {
			p.add(new Chunk(this.addressee.getFullName().trim(), this.bold));
			p.add(Chunk.NEWLINE);
		}
		if (!addressee.getCompany().trim().equals("")) {
			p.add(new Chunk(this.addressee.getCompany(), this.bold));
			p.add(Chunk.NEWLINE);
		}
		p.add(new Chunk(this.addressee.getLocation().getAddress(), this.bold));
		p.add(Chunk.NEWLINE);
		if (!this.addressee.getLocation().getAddress2().trim().equals("")) {
			p.add(new Chunk(this.addressee.getLocation().getAddress2(), this.bold));
			p.add(Chunk.NEWLINE);
		}

		// Make a phrase
		Phrase cityStateZip = new Phrase();
		// Unlike the return address, there is no comma here: one space follows the city and two
		// follow the state.
		cityStateZip.add(new Chunk(this.addressee.getLocation().getCity() + " ", this.bold));
		cityStateZip.add(new Chunk(this.addressee.getLocation().getState() 	+ "  ", this.bold));
		cityStateZip.add(new Chunk(this.addressee.getLocation().getZip(), this.bold));
		p.add(cityStateZip);

		ct.addElement(p);
		// Lays the paragraph into the column; text that does not fit there is not carried anywhere
		// else.
		ct.go();
	}
}
