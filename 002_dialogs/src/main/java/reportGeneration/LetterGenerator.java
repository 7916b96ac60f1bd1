package reportGeneration;

import baseClasses.LetterHead;
import baseClasses.Person;
import baseClasses.Project;
import baseClasses.RAScalTime;
import baseClasses.Signature;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.VerticalPositionMark;

import database.ContactList;
import database.LetterList;
import database.LetterheadList;

import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.MessageBox;

import panels.LettersPanel;

import topLevel.Configuration;
import topLevel.RAScalTop;
import utilities.FileUtils;

/**
 * This class generates project letters from the stored letter templates. The
 * association between specific letters, messages, and tasks is made elsewhere.
 */
public class LetterGenerator {
	private Project project;
	private Document document;
	private PdfWriter writer;
	private RAScalTime date;
	private LettersPanel.Recipient recipient;

	/**
	 * These tabs and the fonts below are static, so each new generator replaces them for every
	 * instance. The tabs are rebuilt in addHeader.
	 */
	private static Chunk tab36;
	private static Chunk tab350;
	private String referenceDate;
	private Person otherPerson;

	private int pageNumber;
	private boolean useLetterHead;
	private boolean attachSignature;
	private boolean enclosure;
	private boolean informal;
	private boolean printTitle; // Should the letter have a header title?

	private int letterIndex;
	private int letterHeadIndex;

	// Fonts
	private static int fontSize;
	private static Font heading;
	private static Font norm;
	private static Font bold;

	/**
	 * Runs at the end of every page, so the text is drawn over the page content, centred at 297.5,
	 * 421 and turned 45 degrees.
	 */
	class Watermark extends PdfPageEventHelper {
		Font FONT = new Font(Font.FontFamily.HELVETICA, 52, Font.BOLD, new BaseColor(32, 17, 233));

		@Override
		public void onEndPage(PdfWriter writer, Document document) {
			ColumnText
					.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, 
							new Phrase("RAScal Sample", FONT),
							297.5f, 421, 45);
		}
	}

	/**
	 * @param project
	 *            The project
	 * @param recipient
	 *            The recipient
	 * @param signature
	 *            If true, apply signature
	 * @param date
	 *            The date for the document
	 * @param informal
	 *            If true, address person informally
	 */
	public LetterGenerator(Project project, LettersPanel.Recipient recipient, boolean signature, RAScalTime date, boolean informal) {
		this.project = project;
		this.recipient = recipient;
		this.attachSignature = signature;
		this.date = date;
		this.useLetterHead = false;
		this.enclosure = true;
		this.informal = informal;

		this.pageNumber = 0;
		this.letterIndex = 0;
		this.letterHeadIndex = 0;
		this.referenceDate = "";

		// Set up the fonts
		FontFactory.registerDirectories();
		if (Configuration.fontName != null) {
			this.fontSize = Configuration.fontSize;

			norm = FontFactory.getFont(Configuration.fontName);
			norm.setSize(Configuration.fontSize);
			norm.setStyle(Font.NORMAL);
			bold = FontFactory.getFont(Configuration.fontName);
			bold.setSize(Configuration.fontSize);
			bold.setStyle(Font.BOLD);
			heading = FontFactory.getFont(Configuration.fontName);
			heading.setSize(Configuration.fontSize + 1);
			heading.setStyle(Font.BOLD);
		} else {
			// Without a configured font, 10 pt Helvetica is used, with the heading one point
			// larger.
			this.fontSize = 10;
			heading = new Font(Font.FontFamily.HELVETICA, fontSize + 1, Font.BOLD);
			norm = new Font(Font.FontFamily.HELVETICA, fontSize, Font.NORMAL);
			bold = new Font(Font.FontFamily.HELVETICA, fontSize, Font.BOLD);
		}
	}

	/**
	 * If true, attach an enclosure line to the document
	 * 
	 * @param val
	 *            The boolean value
	 */
	public void setEnclosure(boolean val) {
		this.enclosure = val;
	}

	/**
	 * Set the letterhead to be used
	 * 
	 * @param index
	 *            The letter's index
	 */
	public void setLetterHeadIndex(int index) {
		this.letterHeadIndex = index;
	}

	/**
	 * Assign the letter to be printed
	 * 
	 * @param index
	 *            The letter's index
	 */
	public void setLetterIndex(int index) {
		this.letterIndex = index;
	}


	public void setReferenceDate(String date) {
		this.referenceDate = date;
	}

	/**
	 * The other person is used when the recipient is not the owner, agent or
	 * designer.
	 * 
	 * @param p
	 *            The person the letter is being sent to
	 */
	public void setOtherPerson(Person p) {
		this.otherPerson = p;
	}

	/**
	 * Indicate whether the title of the letter should be printed
	 * 
	 * @param value
	 *            The boolean value
	 */
	public void setPrintTitle(boolean value) {
		this.printTitle = value;
	}

	/**
	 * Adds metadata to the PDF.
	 */
	private void addMetaData() {
		// The title is the project number as text.
		this.document.addTitle(this.project.getProjectNum() + "");
		this.document.addSubject("Project " + this.project.getProjectNum()
				+ " correspondence");
		this.document.addAuthor(this.project.getRas().getName() + " RAS #: "
				+ this.project.getRas().getLicenseNum());
		this.document
				.addCreator("RAScal ver 4.2.5 (64-bit)");
	}

	/**
	 * @param b
	 *            A boolean value
	 */
	public void setUseLetterHead(boolean b) {
		this.useLetterHead = b;
	}

	/**
	 * @return The number of pages in the document. This does not include the
	 *         "enclosures"" line or the list of names at the end.
	 */
	public int getPageNumber() {
		return this.pageNumber;
	}

	private void addHeader() throws DocumentException {		
		// Continuation lines under "RE:" and "cc:" start 36 pt in, while tab350 right-hand items
		// sit 110 pt short of the active width.
		this.tab36 = new Chunk(new VerticalPositionMark(), 36f, true);
		// Margins are in tenths of an inch, and * 72 / 10 turns them into points. With 10 and 10
		// the active width is 612 - 72 - 72 = 468, so t350 is 468 - 110 = 358.
		int activeWidth = 612 - ((Configuration.leftMargin * 72 / 10) + (Configuration.rightMargin * 72 / 10));
		int t350 = activeWidth - (35 + 75);
		this.tab350 = new Chunk(new VerticalPositionMark(), t350, true);
		
		// Write the date.
		Paragraph date = new Paragraph();
		date.add(this.tab350);
		date.add(new Chunk(this.date.getDate(), norm));
		addEmptyLine(date, 2);
		this.document.add(date);
		
		// Write the addressee information.
		Paragraph addressee = new Paragraph();
		addressee.setLeading(this.fontSize * 1.1f);
		// Any recipient other than owner, agent or designer uses otherPerson, so setOtherPerson
		// must be called first.
		Person person = null;
		if (this.recipient == LettersPanel.Recipient.OWNER) {
			person = this.project.getOwner();
		} else if (this.recipient == LettersPanel.Recipient.AGENT) {
			person = this.project.getAgent();
		} else if (this.recipient == LettersPanel.Recipient.DESIGNER) {
			person = this.project.getDesigner();
		} else {
			person = this.otherPerson;
		}
		addressee.add(new Chunk(person.getFullName() + "\n", this.norm));
		if (!person.getCompany().trim().equals("")) {
			addressee.add(new Chunk(person.getCompany() + "\n", this.norm));
		}
		addressee.add(new Chunk(person.addressInfo.getAddress() + "\n", this.norm));
		if (!person.addressInfo.getAddress2().equals("")) {
			addressee.add(new Chunk(person.addressInfo.getAddress2() + "\n", this.norm));
		}
		addressee
				.add(new Chunk(person.addressInfo.getCity() + ", " + person.addressInfo.getState() + " "
								+ person.addressInfo.getZip() + "\n", this.norm));
		addEmptyLine(addressee, 1);
		this.document.add(addressee);
		
		// Write the project information.
		Paragraph projInfo = new Paragraph();
		projInfo.setLeading(this.fontSize * 1.2f);
		projInfo.add(new Chunk("RE: ", this.norm));
		projInfo.add(this.tab36);
		projInfo.add(new Chunk(this.project.getProjectName(), this.norm));
		projInfo.add(this.tab350);
		projInfo.add(new Chunk("Project Number:\n", this.norm));
		projInfo.add(this.tab36);
		projInfo.add(new Chunk(this.project.getFacilityName(), this.norm));
		projInfo.add(this.tab350);
		projInfo.add(new Chunk(this.project.getProjectNum() + "\n", this.bold));
		projInfo.add(this.tab36);
		projInfo.add(new Chunk(this.project.getAddressInfo().getAddress(),
				this.norm));
		if (!this.project.getAddressInfo().getAddress2().equals("")) {
			projInfo.add(this.tab36);
			projInfo.add(new Chunk(this.project.getAddressInfo().getAddress2(),
					this.norm));
		}
		projInfo.add(this.tab36);
		projInfo
				.add(new Chunk(this.project.getAddressInfo().getCity() + ", "
						+ this.project.getAddressInfo().getState() + " "
						+ this.project.getAddressInfo().getZip(), this.norm));
		this.document.add(projInfo);
	}

	/**
	 * This adds the trailer block at the end of the document - sign-off,
	 * enclosure, etc. This should only be called if a letter has been created.
	 * 
	 * @param cc The carbon copy list, one name per line.
	 */
	private void addTrailer(String cc) {
		Paragraph trailer = new Paragraph();
		addEmptyLine(trailer, 1);
		trailer.setLeading(this.fontSize * 1.1f);
		// The sign-off block moves to the next page whole rather than splitting across pages.
		trailer.setKeepTogether(true);
		trailer.add(new Chunk(Configuration.signOffText, this.norm));
		addEmptyLine(trailer, 3);
		if (this.attachSignature) {
			addSignature(trailer);
		}
		addEmptyLine(trailer, 1);
		trailer.add(new Chunk(this.project.getRas().getName() + "   RAS # "
				+ this.project.getRas().getLicenseNum(), this.norm));

		// The tracking number shares the line with the RAS name, at the right-hand tab.
		if (this.project.trackingNumberExists()) {
			trailer.add(this.tab350);
			trailer.add(new Chunk(this.project.getTrackingNumber(), this.norm));
		}
		addEmptyLine(trailer, 2);
		if (this.enclosure) {
			trailer.add(new Chunk("Enclosures", this.norm));
			addEmptyLine(trailer, 1);
		}
		addEmptyLine(trailer, 1);
		if (!cc.trim().equals("")) {
			trailer.add(new Chunk("cc: ", this.norm));
			trailer.add(this.tab36);
			// The cc text is split on newlines. Each name ends with a newline followed by a tab,
			// so later names line up under the first one.
			String[] ccList = cc.split("\\n");
			for (int i = 0; i < ccList.length; i++) {
				trailer.add(new Chunk(ccList[i] + "\n", this.norm));
				trailer.add(this.tab36);
			}
		}
		try {
			this.document.add(trailer);
		} catch (DocumentException e) {
			e.printStackTrace();
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setMessage("Could not produce the letter");
			mb.setText("Warning");
			mb.open();
		}
	}

	private void addBody() {
		String letterTitle = LetterList.getLetter(this.letterIndex).getTitle();

		Paragraph title = new Paragraph();
		title.setLeading(this.fontSize * 1.2f);
		addEmptyLine(title, 2);
		if (this.printTitle) {
			title.add(new Chunk(letterTitle.toUpperCase(), this.heading));
		}
		addEmptyLine(title, 2);
		try {
			this.document.add(title);
		} catch (DocumentException e) {
			e.printStackTrace();
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setMessage("Could not add the title to the letter");
			mb.setText("Warning");
			mb.open();
		}

		String name = "";
		Person p;
		if (this.recipient == LettersPanel.Recipient.OWNER) {
			p = this.project.getOwner();
		} else if (this.recipient == LettersPanel.Recipient.AGENT) {
			p = this.project.getAgent();
		} else if (this.recipient == LettersPanel.Recipient.DESIGNER) {
			p = this.project.getDesigner();
		} else {
			p = this.otherPerson;
		}
		if (this.informal) {
			// When the displayed name is just the company, there is no personal name to use.
			if (p.getNameOrCompany().trim().equals(p.getCompany())) {
				name = "Sir or Madam";
			} else {
				name = p.getNameFirst();
			}
		} else {
			name = p.getRecipient();
		}

		Paragraph salutation = new Paragraph();
		salutation.setLeading(this.fontSize * 1.1f);
		salutation.add(new Chunk("Dear " + name + ":" + "\n", this.norm));
		addEmptyLine(salutation, 1);
		try {
			this.document.add(salutation);
		} catch (DocumentException e) {
			e.printStackTrace();
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setMessage("Could not add the salutation to the letter");
			mb.setText("Warning");
			mb.open();
		}

		Paragraph body = new Paragraph();
		body.setLeading(this.fontSize * 1.2f);
		body.setAlignment(Element.ALIGN_JUSTIFIED);

		// Each template line becomes its own line in the letter. A placeholder with no match in
		// this list is printed as it stands.
		for (String line : LetterList.getLetter(this.letterIndex).getBody()) {
			// Replace the template placeholders with project data
			if (line.contains("<PHONE>")) {
				line = line.replace("<PHONE>", this.project.getRas().getPhoneNum());
			}
			if (line.contains("<EMAIL>")) {
				line = line.replace("<EMAIL>", this.project.getRas().getEmail());
			}
			if (line.contains("<DATE>")) {
				line = line.replace("<DATE>", this.referenceDate);
			}
			if (line.contains("<RAS>")) {
				line = line.replace("<RAS>", this.project.getRas().getName());
			}
			if (line.contains("<PROJ_NUM>")) {
				line = line.replace("<PROJ_NUM>", this.project.getProjectNum());
			}
			if (line.contains("<FEE>")) {
				line = line.replace("<FEE>", this.project.getFee());
			}
			if (line.contains("<END_DATE>")) {
				line = line.replace("<END_DATE>", this.project.getEndDate().getDate());
			}
			if (line.contains("\t")) { // This can cause problems with tabs
										// within paragraphs - like in an item
				line = line.replace("\t", "    ");
			}
			body.add(new Chunk(line + "\n", this.norm));
		}
		try {
			this.document.add(body);
		} catch (DocumentException e) {
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setMessage("Could not add the body to the letter");
			mb.setText("Warning");
			mb.open();
		}

	}

	/**
	 * This is the driver for creating the letter and placing all the various
	 * parts of it on the appropriate "page".
	 * 
	 * @param outFile
	 *            The file name for the document
	 */
	public void createLetter(String outFile, String cc) throws DocumentException {
		Stationery stationery = null;
		FileOutputStream out = null;

		try {
			this.document = new Document(PageSize.LETTER);
			this.document.setMargins(Configuration.leftMargin * 72 / 10,
					Configuration.rightMargin * 72 / 10,
					Configuration.topMargin * 72 / 10,
					Configuration.bottomMargin * 72 / 10);

			// Set up the first (perhaps only) page for the document
			out = new FileOutputStream(outFile);
			this.writer = PdfWriter.getInstance(this.document, out);

			if (this.useLetterHead) {
				boolean skip = false;
				// A letterhead is used only when the list holds more than one entry, and an index
				// below 1 is forced to 0.
				if (LetterheadList.getSize() > 1) {
					if (this.letterHeadIndex < 1) {
						this.letterHeadIndex = 0;
					}
					LetterHead letterHead = LetterheadList.get(this.letterHeadIndex);
					if (letterHead.exists()) {
						// Letterhead margins replace the configured ones. This has to happen
						// before the document is opened for the first page to use them.
						document.setMargins(letterHead.getMarginLeft() * 72 / 10,
								letterHead.getMarginRight() * 72 / 10,
								letterHead.getMarginTop() * 72 / 10,
								letterHead.getMarginBottom() * 72 / 10);
		
						stationery = new Stationery(this, letterHead.getFileName());
					} else {
						MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setMessage("Cannot find Letterhead");
						mb.setText("Warning");
						mb.open();
						// A missing letterhead file resets the project's letterhead choice to 0,
						// and the letter is written without stationery.
						this.project.setLetterheadIndex(0);
						skip = true;
					}
				} else {
					skip = true;
				}
				if (!skip) { // No stationery when the letterhead is missing or none is available
					stationery.useStationary(writer);
				}
			}

			if (Configuration.watermark) {
				// Registered before open so that every page end, the first included, draws the
				// watermark.
				writer.setPageEvent(new Watermark());
			}
			// The parts are written in page order, so metadata, header, body and trailer must stay
			// in this sequence.
			this.document.open();
			this.addMetaData();
			this.addHeader();
			this.addBody();
			
			this.addTrailer(cc);
			this.document.close();
			this.writer.close();
		} catch (Exception e) {
			// Every exception ends in this warning box, so the caller never sees it, even though
			// the method declares DocumentException.
			e.printStackTrace();
			if (this.document != null && this.document.isOpen()) {
				try {
					this.document.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
			}
			FileUtils.closeQuietly(out);
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setMessage("Could not produce " + outFile);
			mb.setText("Warning");
			mb.open();
		}
	}

	/**
	 * @param paragraph
	 * @param number
	 */
	private void addEmptyLine(Paragraph paragraph, int number) {
		// A count of zero or less adds nothing.
		for (int i = 0; i < number; i++) {
			paragraph.add(Chunk.NEWLINE);
		}
	}

	/**
	 * Add a signature to the letter
	 * @param p The paragraph the signature is attached to 
	 */	
	
	private void addSignature(Paragraph p) {
		Signature signature = ContactList.getPerson(this.project.getRas().getUniqueID()).getSignature();
		Rectangle r = signature.getSignatureMetrics(); /* This describes the rectangle for the signature inside
		the image. Measurements are in percent of width and height.
		*/
		
		try {
			String signaturePath = signature.getSignatureFilePath();
			// With no signature file, the trailer keeps only the blank lines reserved for the
			// signature.
			if (signaturePath != null) {
				float scaleFactor = 0.24f; /* This is how much larger the scanned signature is compared to the actual
				 * (prior to rasterization). 24% is the default.
				*/
				
				Image img = Image.getInstance(signaturePath);
				// 0.24 becomes scalePercent(24), so the scan is drawn at 24% of its size.
				img.scalePercent(scaleFactor * 100f);
				
				// The signature rectangle is in percent of the image. With x 10, y 20, width 100
				// and height 100, the factors are 0.8 and 0.1. A 1000 x 400 scan then gives
				// hOffset 1000 * 0.24 * 0.1 = 24 and vOffset 400 * 0.24 * 0.8 = 76.8.
				float vTargetFactor = (float) (r.height - r.y) / r.height; // This calculates how to reduce the size of the image by the rectangle describing the signature.
				float hTargetFactor = (float) r.x / r.width;		
				float vOffset = img.getHeight() * scaleFactor * vTargetFactor;		
				float hOffset = img.getWidth() * scaleFactor * hTargetFactor;
				// Shifting left by the blank strip inside the scan makes the inked part start at
				// the page's left margin.
				float hPosition = this.document.left() - hOffset;
				// This runs while the trailer paragraph is being built and before it is added, so
				// the current position is where the trailer will begin. The image is dropped a
				// further 50 pt below that.
				float vPosition = this.writer.getVerticalPosition(true) - vOffset - 50;	// Offset for an approximately 50 pt gap.
				img.setAbsolutePosition(hPosition,  vPosition);
				try {
					// The image is added to the document at its absolute position, not into the
					// trailer paragraph passed in.
					this.document.add(img);				
				} catch (DocumentException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (BadElementException e) {
			e.printStackTrace();
		}
	}
}
