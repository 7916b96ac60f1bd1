/*
 * Builds a to-do PDF from a list of transactions and opens it in a viewer, all from the
 * constructor. The constructor picks an unused file name in the export directory and creates that
 * directory if needed. It then opens a letter-size document, adds metadata, a title and one
 * paragraph per transaction, and closes it. Any failure is shown in an SWT warning box. The fonts
 * are static fields set by registerFonts and read by the inner PageNumber event. That event writes
 * "N of" in each footer and fills in the total page count at close.
 */
package reportGeneration;

import baseClasses.BriefProject;
import baseClasses.RAScalTime;
import baseClasses.RAScalTime.Time;
import baseClasses.Transaction;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Font.FontFamily;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.itextpdf.text.pdf.draw.VerticalPositionMark;

import database.BriefProjectList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.PdfViewer;

public class TODOGenerator {

	public Properties prop;
	public Document document = null;
	/**
	 * These are static, so every construction resets them, and the inner PageNumber class reads
	 * norm and normPlus from here.
	 */
	private static Font heading, heading2, titleFont, norm, normPlus, redBold, greenBold, 
	blueBold, blue, red, blueHeading, italic, bold, boldItalic, small;	
	private static int fontSize;
	private File file;
	/**
	 * The date is taken once, so the file name and the title always show the same date.
	 */
	private String date = new RAScalTime(Time.TIME_NOW).getDate();
	private ArrayList<Transaction> alertList;
	/**
	 * This tab chunk is created in buildReportItems and reused for every label, so every value
	 * lines up at the same position.
	 */
	private Chunk t150;


	public TODOGenerator(ArrayList<Transaction> alertList){
		this.alertList = alertList;
		registerFonts();

		// The base name gets ".pdf" added by nameFile, and a counter is inserted if a file of that
		// name already exists.
		file = nameFile("TODO Report " + date);
		File fileDir = new File(file.getParent());
		if(!fileDir.exists()){
			File d = new File(fileDir.getPath());
			if(!d.mkdirs()){
				MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
				mb.setText("Warning");
				mb.setMessage("Could not create the export Folder:\n" + d.getAbsolutePath());
				mb.open();
				// Returning here leaves document null and skips the try block, so no PDF is
				// written.
				return;
			}
		}

		try {
			document = new Document(PageSize.LETTER);
			// Margins are left, right, top, bottom; the 64-point bottom margin keeps the body
			// clear of the footer, which PageNumber writes at height 50.
			document.setMargins(54, 54, 54, 64);
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file.getAbsolutePath()));
			// The event is set before open so that its onOpenDocument runs and creates the
			// total-pages template before the first page ends.
			writer.setPageEvent(new PageNumber());
			document.open();
			addMetaData("TODO Report");
			addTitle();
			buildReportItems();
			document.close();
			PdfViewer.launchPdfViewer(file.getAbsolutePath());	
		} catch (FileNotFoundException f) {
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setMessage("The file cannot be created\nbecause it is in use by\nanother program.");
			mb.setText("Warning");
			mb.open();				
		}catch (Exception e) {
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setMessage("Could not produce " +  file.getName() + "\nCode: 1");
			mb.setText("Warning");
			mb.open();				
		} finally {
			// A document that failed before its first page throws on close; that is only printed.
			if(document.isOpen())
				try { document.close(); } catch (RuntimeException e) { e.printStackTrace(); }
		}
	}

	/**
	 * registerDirectories makes the system font directories known to FontFactory so that
	 * Configuration.fontName can be found by name. Each font comes from its own getFont call and
	 * is then changed in size, style and color. When no font name is configured, Helvetica is used
	 * with a base size of 10.
	 */
	private void registerFonts(){
		FontFactory.registerDirectories();
		if(Configuration.fontName != null){
			fontSize = Configuration.fontSize;

			norm = FontFactory.getFont(Configuration.fontName);
			norm.setSize(Configuration.fontSize);
			norm.setStyle(Font.NORMAL);			

			normPlus = FontFactory.getFont(Configuration.fontName);
			normPlus.setSize(Configuration.fontSize * 1.25f);
			normPlus.setStyle(Font.NORMAL);			

			italic = FontFactory.getFont(Configuration.fontName);
			italic.setSize(Configuration.fontSize);
			italic.setStyle(Font.ITALIC);

			bold = FontFactory.getFont(Configuration.fontName);
			bold.setSize(Configuration.fontSize);
			bold.setStyle(Font.BOLD);

			boldItalic = FontFactory.getFont(Configuration.fontName);
			boldItalic.setSize(Configuration.fontSize);
			boldItalic.setStyle(Font.BOLDITALIC);			

			small = FontFactory.getFont(Configuration.fontName);
			small.setSize(Configuration.fontSize * 2 / 3);
			small.setStyle(Font.NORMAL);

			blue = FontFactory.getFont(Configuration.fontName);
			blue.setSize(Configuration.fontSize);
			blue.setStyle(Font.NORMAL);
			// In the configured branch, blue and blueHeading take the user's highlight color. The
			// Helvetica fallback uses a fixed color instead, and its blue is bold italic.
			blue.setColor(new BaseColor(	
					Configuration.fontHilightColor.getRed(),Configuration.fontHilightColor.getGreen(),
					Configuration.fontHilightColor.getBlue()));

			redBold = FontFactory.getFont(Configuration.fontName);
			redBold.setSize(Configuration.fontSize * 11 / 10);
			redBold.setStyle(Font.BOLD);
			redBold.setColor(new BaseColor(180, 0, 0));

			red = FontFactory.getFont(Configuration.fontName);
			red.setSize(Configuration.fontSize * 11 / 10);
			red.setStyle(Font.NORMAL);
			red.setColor(new BaseColor(180, 0, 0));

			greenBold = FontFactory.getFont(Configuration.fontName);
			greenBold.setSize(Configuration.fontSize * 11 / 10);
			greenBold.setStyle(Font.BOLD);
			greenBold.setColor(new BaseColor(0, 160, 0));

			blueBold = FontFactory.getFont(Configuration.fontName);
			blueBold.setSize(Configuration.fontSize * 11 / 10);
			blueBold.setStyle(Font.BOLD);
			blueBold.setColor(new BaseColor(0, 0, 180));

			heading = FontFactory.getFont(Configuration.fontName);
			heading.setSize(Configuration.fontSize * 11 / 10);
			heading.setStyle(Font.BOLD);

			heading2 = FontFactory.getFont(Configuration.fontName);
			heading2.setSize(Configuration.fontSize * 14 / 10);
			heading2.setStyle(Font.BOLD);

			titleFont = FontFactory.getFont(Configuration.fontName);
			titleFont.setSize(Configuration.fontSize * 18 / 10);
			titleFont.setStyle(Font.BOLD);

			blueHeading = FontFactory.getFont(Configuration.fontName);
			blueHeading.setSize(Configuration.fontSize * 11 / 10);
			blueHeading.setStyle(Font.BOLD);
			blueHeading.setColor(new BaseColor(	
					Configuration.fontHilightColor.getRed(),Configuration.fontHilightColor.getGreen(),
					Configuration.fontHilightColor.getBlue()));
		}
		else{
			// With int fontSize 10, the integer scaling gives title 18, heading2 14, heading 11
			// and small 10*2/3 = 6. normPlus uses a float factor, so it is 12.5.
			fontSize = 10;
			titleFont = new Font(FontFamily.HELVETICA, fontSize * 18 / 10, Font.BOLD);
			heading = new Font(FontFamily.HELVETICA, fontSize * 11 / 10, Font.BOLD);
			heading2 = new Font(FontFamily.HELVETICA, fontSize * 14 / 10, Font.BOLD);
			norm = new Font(FontFamily.HELVETICA, fontSize, Font.NORMAL);
			normPlus = new Font(FontFamily.HELVETICA, fontSize * 1.25f, Font.NORMAL);
			blue = new Font(FontFamily.HELVETICA, fontSize * 11 / 10, Font.BOLDITALIC, new BaseColor(30, 40, 150));
			redBold = new Font(FontFamily.HELVETICA, fontSize * 11 / 10, Font.BOLD, new BaseColor(180, 0, 0));
			red = new Font(FontFamily.HELVETICA, fontSize * 11 / 10, Font.NORMAL, new BaseColor(180, 0, 0));
			greenBold = new Font(FontFamily.HELVETICA, fontSize * 11 / 10, Font.BOLD, new BaseColor(0, 160, 0));
			blueBold = new Font(FontFamily.HELVETICA, fontSize * 11 / 10, Font.BOLD, new BaseColor(0, 0, 180));
			blueHeading = new Font(FontFamily.HELVETICA, fontSize * 11 / 10, Font.BOLD, new BaseColor(30, 40, 150));
			italic = new Font(FontFamily.HELVETICA, fontSize, Font.ITALIC);
			bold = new Font(FontFamily.HELVETICA, fontSize, Font.BOLD);
			boldItalic = new Font(FontFamily.HELVETICA, fontSize, Font.BOLDITALIC);
			small = new Font(FontFamily.HELVETICA, fontSize * 2 / 3, Font.NORMAL);
		}
	}

	/**
	 * Tries "name.pdf", then "name(1).pdf", "name(2).pdf" and so on until an unused name is found.
	 */
	private File nameFile(String name){
		String path = Configuration.exportDir;
		String fileName = path + "/" + name + ".pdf";
		File f = new File(fileName);
		if(f.exists()){
			int i = 1;
			while(f.exists()){
				// i++ uses the old value and then increments it, so the first name tried is
				// "name(1).pdf", then "name(2).pdf", and so on.
				String n = path + "/" + name + "(" + i++ + ")" + ".pdf";
				f = new File(n);
			}
			return f;
		}
		else
			return f;
	}

	public void addMetaData(String documentName) {
		document.addTitle(documentName);
		document.addSubject("To-Do Report");
		document.addCreator("RAScal version 4.2.5 (64-bit)");
	}

	private void addTitle() throws DocumentException {
		Paragraph titleParagraph = new Paragraph();
		titleParagraph.setAlignment(Element.ALIGN_CENTER);
		titleParagraph.setSpacingAfter(15);
		titleParagraph.add(new Chunk("To-Do Report for " + date, titleFont));
		// The arguments are a line width of 2, 100 percent of the width, centered, and a -8 offset
		// that draws the rule below the title text.
		LineSeparator line = new LineSeparator(2f, 100, null, Element.ALIGN_CENTER, -8);
		titleParagraph.add(line);
		addEmptyLine(titleParagraph, 1);
		document.add(titleParagraph);
	}

	public void buildReportItems() throws DocumentException {
		// The mark moves text to 150 points from the left. The true flag starts a new line if the
		// label already runs past that point.
		t150 = new Chunk(new VerticalPositionMark(), 150, true); 
		for(Transaction t: alertList){
			document.add(buildReportItem(t));
		}
	}

	private Paragraph buildReportItem(Transaction t){
		// The transaction's parent ID selects the project whose numbers and name are printed.
		BriefProject project = BriefProjectList.getBriefProject(t.getParentID()); 
		boolean pastDue = false;
		// An item is past due only when the current time is strictly later than its date; for
		// those items every row is printed in red.
		if(new RAScalTime(Time.TIME_NOW).getTime().compareTo(t.getDate().getTime()) > 0)
			pastDue = true;
		
		Paragraph p = new Paragraph();
		// Keeping the paragraph together stops one item from splitting across pages. The two
		// leading newlines separate it from the item before.
		p.setKeepTogether(true);
		addEmptyLine(p, 2);
		
		// The tracking-number row appears only when the project has one, so items can differ in
		// row count.
		if(project.trackingNumberExists()){
			p.add(new Chunk("Tracking Number: ", pastDue?redBold:bold));
			p.add(t150);
			p.add(new Chunk(project.getTrackingNumber() + "\n", pastDue?red:norm));
		}
		
		p.add(new Chunk("Project Number: ", pastDue?redBold:bold));
		p.add(t150);
		p.add(new Chunk(project.getProjectNum() + "\n", pastDue?red:norm));
		
		p.add(new Chunk("Project Name: ", pastDue?redBold:bold));
		p.add(t150);
		p.add(new Chunk(project.getProjectName() + "\n", pastDue?red:norm));
		
		p.add(new Chunk("TODO Item: ", pastDue?redBold:bold));
		p.add(t150);
		// The to-do text is always bold: red bold when past due, black bold otherwise.
		p.add(new Chunk(t.getComment() + "\n", pastDue?redBold:bold));
		
		p.add(new Chunk("Date: ", pastDue?redBold:bold));
		p.add(t150);
		p.add(new Chunk(t.getDate().getDate() + "\n", pastDue?red:norm));

		return p;
	}

	/**
	 * The text is added as its own paragraph in the normal body font.
	 */
	public void addParagraph(String text) throws DocumentException{
		Paragraph p= new Paragraph(text, norm);
		document.add(p);
	}

	/**
	 * Appends the given number of newline chunks; zero or a negative number adds nothing.
	 */
	private static void addEmptyLine(Paragraph paragraph, int number) {
		for (int i = 0; i < number; i++) {
			paragraph.add(Chunk.NEWLINE);
		}
	}

	class PageNumber extends PdfPageEventHelper {
		/**
		 * Used only for the diagonal watermark text.
		 */
		Font FONT = new Font(Font.FontFamily.HELVETICA, 52, Font.BOLD, new BaseColor(32, 17, 233));
		PdfTemplate total;

		public void onOpenDocument(PdfWriter writer, Document document) {
			// The template's size scales with the body font: at 10 points it is 50 by 20. It stays
			// blank until onCloseDocument writes into it.
			total = writer.getDirectContent().createTemplate(50*norm.getSize()/10, 20*norm.getSize()/10);	
		}

		@Override
		public void onEndPage(PdfWriter writer, Document document) {

			PdfPTable table = new PdfPTable(2);
			try {                
				// There are two equal columns, 40 points each at a 10-point font, within a locked
				// total width of 80.
				table.setWidths(new int[]{(int)(40*norm.getSize()/10), (int)(40*norm.getSize()/10)});
				table.setTotalWidth(80*norm.getSize()/10);
				table.setLockedWidth(true);
				float height = norm.getSize();
				table.getDefaultCell().setFixedHeight(height);
				table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
				table.getDefaultCell().setBorder(0);
				// The left cell holds "N of ", right-aligned. The right cell holds the shared
				// template, which later shows the total page count.
				table.addCell(new Phrase(String.format("%d of ", writer.getPageNumber()), norm));

				PdfPCell cell = new PdfPCell(Image.getInstance(total));
				cell.setBorder(0);
				table.addCell(cell);			
				// Rows 0 through -1 means all rows; the table's top-left corner sits at x 266, y
				// 50 in page coordinates.
				table.writeSelectedRows(0, -1, (float) (266), 50, writer.getDirectContent());
				if(Configuration.watermark){
					// The watermark is rotated 45 degrees and centered on the point (297.5, 421).
					ColumnText.showTextAligned(
							writer.getDirectContent(), Element.ALIGN_CENTER,
							new Phrase("RAScal Sample", FONT), 297.5f, 421, 45
							);
				}
			} catch (DocumentException de) {
				MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
				mb.setMessage("Error at End Of Page");
				mb.setText("Warning");
				mb.open();
			}
		}

		public void onCloseDocument(PdfWriter writer, Document document) {
			// The writer's page number is that of the last page when the document closes. With 10
			// points normPlus is 12.5, giving vOffset of about 5.17.
			float vOffset = 1 + normPlus.getSize() / 3.0f;
			// Because the same template object is placed in every footer, writing the count once
			// at x 4 makes it appear on all pages.
			ColumnText.showTextAligned(total, Element.ALIGN_LEFT, new Phrase(String.valueOf(writer
					.getPageNumber()), normPlus), 4, vOffset, 0);
		}
	}
}
