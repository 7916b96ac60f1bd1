/*
 * Builds PDF documents with iText from a project's data: either a report that lists each report
 * item with its status, requirement text, comment, figures and photos, or a record of the
 * project's transactions. For a report, the first constructor loads the requirement database that
 * matches the report's code. createReport then names the file, opens a letter-size Document with a
 * PdfWriter and the PageNumber footer handler, and writes the metadata, header block and title.
 * Unless preview is set, it also writes the general notes and every item, then closes the document
 * and opens it in the viewer. The transaction constructor runs that whole sequence itself. The
 * font fields are static and shared, and failures are reported in SWT message boxes instead of
 * being thrown to the caller.
 */
package reportGeneration;

import baseClasses.Project;
import baseClasses.RAScalTime;
import baseClasses.Report;
import baseClasses.ReportItem;
import baseClasses.Transaction;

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
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.itextpdf.text.pdf.draw.VerticalPositionMark;

import dataGeneration.TASRequirement;
import dataGeneration.TASRequirements;

import database.LogoList;

import dialogs.ProjectDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import net.coobird.thumbnailator.Thumbnails;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import panels.TransactionComparator;

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.FileUtils;
import utilities.PdfViewer;

import parsers.LineParser;

/**
 * One instance produces one PDF. For the report path, setLogoIndex and setPreview must be called
 * before createReport, because addHeader reads the logo index and nameFile and createReport read
 * the preview flag.
 */
public class ReportGenerator {

	public Properties		prop; 
	/**
	 * Replaced by a new Document on each generation run. All the add and build methods write into
	 * it, so they only work between document.open() and document.close().
	 */
	public Document			document = null;

	/**
	 * These fonts are static, so every instance shares them, and registerFonts rebuilds them each
	 * time an instance is constructed. commentFont is picked again for each item in
	 * buildReportItem, from heading or one of the coloured bold fonts.
	 */
	private static Font 	heading, heading2, titleFont, norm, normMinus, normPlus, redBold, greenBold, blueBold, blue, 
							blueHeading, italic, bold, boldItalic, small, commentFont;
	/**
	 * Light grey background used to shade comments, and advisories when shading is configured.
	 */
	private static BaseColor baseColor;
	private static int fontSize; 
	/**
	 * Line spacing for notes, comments and processed requirement text. It is 1.3 times the
	 * configured font size, so a 10 pt font gives 13 pt leading.
	 */
	private static float leading;

	private File			file;
	private Report			report;
	private Project			project;
	private Shell			parent;

 	/**
 	 * Holds the last requirement looked up. buildReportItem reuses it first for each ancestor and
 	 * then for the item itself.
 	 */
 	private TASRequirement	tasRequirement;
	private TASRequirements	tasRequirements;
	/**
	 * Set to true only by the transaction constructor. addHeader checks it so that it never
	 * touches report, which is null on that path.
	 */
	private boolean 		rot;
	/**
	 * Status label of the item being built, such as "Acceptable:". It is compared by exact text to
	 * choose fonts and what gets printed.
	 */
	private String			status;
	/**
	 * A value of 0 means no logo. Any positive value is an index into LogoList, read by addHeader.
	 */
	private int				logoIndex;
	/**
	 * When true, the PDF goes to a temporary file and holds only the header and the title.
	 */
	private boolean			preview;
	/**
	 * Tab stop as wide as the label "Not Applicable:  " in the heading font. It makes the
	 * requirement text start in the same column whatever the status label.
	 */
	private Chunk			t90;
	
	/**
	 * Size in points of the square box that limits photos and PROW figures. It is also the default
	 * target size when compressing photos.
	 */
	private final int printSize = 350;

	//****************************************************
	// Constructor
	//****************************************************
	public ReportGenerator(Report report, ProjectDialog parentDialog, Project project) {
	
		this.report = report;
		// The dialog may be null. launchViewer and the photo and logo warnings check for that
		// before using parent.
		if (parentDialog != null)
			this.parent = parentDialog.getShell();
		
		this.project = project; 
		rot = false;
		logoIndex = 0;
		preview = false;

		// Builds the fonts before the leading is set. leading reads Configuration.fontSize
		// directly, even when the Helvetica fallback in registerFonts uses 10 pt.
		registerFonts();                                                                                        
		baseColor = new BaseColor(230,230,230);
		leading = Configuration.fontSize * 1.3f;
		
		String fileName = null;
		String codeName = report.getCode();
		// The order of these tests decides the data file. A code that contains "1994" wins even if
		// it also contains "ADA". The two exact titles are checked before the broad "ADA" test,
		// and any other code falls through to the 2022 file.
		if (codeName.contains("1994"))
			fileName = "TAS1994DB.dat"; 
		else if (codeName.equals("Texas Accessibility Standard (2012)"))
			fileName = "TAS2012DB.dat"; 
		else if (codeName.equals("Public Right-of-Way"))
			fileName = "prowagDB.dat";
		else if (codeName.equals("Public Right-of-Way (2023)"))
			fileName = "prowag2023DB.dat";
		else if (codeName.contains("ADA"))
			fileName = "adaDB.dat";
		else
			fileName = "TAS2022DB.dat";                                                                                                               

		// If the file can't be read, the stack trace is printed and tasRequirements stays null,
		// and construction still completes.
		try {
			tasRequirements = new TASRequirements(fileName);	
		} 
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	//****************************************************
	// Generate Report
	//****************************************************
	public void createReport()  {
		// Declared outside the try so the generic catch can close the stream after a partial
		// write.
		FileOutputStream fos = null;
		
		try  {			
			
			// nameFile reads preview, so setPreview has to be called before this method for a
			// temporary preview file to be used.
			file = nameFile(report.getTitle());
			document = new Document(PageSize.LETTER);
			// Margins are in points: 54 is three quarters of an inch. The larger 64 pt bottom
			// margin keeps body text clear of the footer, which PageNumber draws between y = 36
			// and y = 50.
			document.setMargins(54, 54, 54, 64);
			
			fos = new FileOutputStream(file.getAbsolutePath());
			PdfWriter writer = PdfWriter.getInstance(document, fos);
			// Keeps images in the order they were added. An image that doesn't fit on the page
			// moves to the next page together with the text that follows it, instead of text
			// flowing ahead of it.
			writer.setStrictImageSequence(true);
			// The handler must be registered before open(), because its onOpenDocument creates the
			// page-total template that every footer refers to.
			writer.setPageEvent(new PageNumber());
		    
			document.open();

			addMetaData(report.getTitle());
			addHeader();
			addTitle(report.getTitle());
			
			// In preview mode the output stops after the title, so no item is ever built.
			if (!preview) {
				addGeneralComments();
				buildReportItems();
			}		
	        document.close();
			
		} 
		catch (FileNotFoundException e) { 
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
	        mb.setMessage("The file cannot be created"
	        		+ "\nbecause it is in use by"
	        		+ "\nanother program.");
	        mb.setText("Warning");
	        mb.open();	
	        return;
		}
		catch (Exception e) { 
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
			FileUtils.closeQuietly(fos);
	        mb.setMessage("Could not produce " + file.getName() + "\nCode: 1");
	        mb.setText("Warning");
	        mb.open();	
	        return;
		}
		// Reached only when the document was written and closed without an exception.
		launchViewer();
	}
	
	//****************************************************
	// Constructor, Record of Transactions
	//****************************************************
	public ReportGenerator(ProjectDialog parentDialog, Project project) {

		// There is no report on this path, so rot is set to true below to keep addHeader away from
		// report.
		this.report = null;
		this.project = project; 
		this.parent = parentDialog.getShell();
		this.tasRequirement = null;
		// A record of transactions prints no requirement text, so no requirement database is
		// loaded.
		this.tasRequirements = null;
		
		leading = Configuration.fontSize * 1.3f;
		rot = true;
		registerFonts();
		
		// The name is chosen before the try so both catch blocks can show it. preview is still
		// false here, so the file goes into the project's directory.
		file = nameFile("Transactions");
		FileOutputStream fos = null;
		
		try  {
			document = new Document(PageSize.LETTER);
			// This path uses equal 54 pt margins on all four sides, unlike the 64 pt bottom margin
			// used for reports.
			document.setMargins(54, 54, 54, 54);                                                 
			 
			fos = new FileOutputStream(file.getAbsolutePath());
			PdfWriter writer = PdfWriter.getInstance(document, fos);
			writer.setStrictImageSequence(true);
			writer.setPageEvent(new PageNumber());
			document.open();
			
			addMetaData("Record of Transactions");
			addHeader();
			addTitle("Record of Transactions");				
			// The whole PDF is generated, and the viewer launched, from inside the constructor.
			buildROTItems();			
	        document.close();
	        
		} 
		catch (FileNotFoundException e) {
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
	        mb.setMessage("The file cannot be created"
	        		+ "\nbecause it is in use by"
	        		+ "\nanother program.");
	        mb.setText("Warning");
	        mb.open();
	        return;
		}
		catch (Exception e) {
			FileUtils.closeQuietly(fos);
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
	        mb.setMessage("reportGenerator() Could not produce " + file.getName() + "\nCode: 1a");
	        mb.setText("Warning");
	        mb.open();
	        return;
		}
		launchViewer();
		
	}	

	//****************************************************
	// Launch Viewer
	//****************************************************
	private void launchViewer() {

		// Restores the arrow cursor on the dialog's shell when there is one.
		if (parent != null) 
			parent.setCursor(RAScalTop.CURSOR_ARROW);
		
		PdfViewer.launchPdfViewer(file.getAbsolutePath());
		
	}
	
	//****************************************************
	//Register Project Fonts and Create Predefined Fonts
	//****************************************************
	private void registerFonts() {
		// Registers the system font directories so that FontFactory.getFont can find
		// Configuration.fontName by name.
		FontFactory.registerDirectories();
		
		// Each font comes from its own getFont call and is then resized and restyled. For example,
		// a 12 pt base gives normPlus 15 pt, normMinus 9.6 pt bold and titleFont 12 * 18 / 10.
		if (Configuration.fontName != null ) {
			fontSize = Configuration.fontSize;
			norm = FontFactory.getFont(Configuration.fontName);                                    
			norm.setSize(Configuration.fontSize);
			norm.setStyle(Font.NORMAL);
			
			normPlus = FontFactory.getFont(Configuration.fontName);  
			normPlus.setSize(Configuration.fontSize*1.25f);
			normPlus.setStyle(Font.NORMAL);
			
			normMinus = FontFactory.getFont(Configuration.fontName);  
			normMinus.setSize(Configuration.fontSize * .8f);
			normMinus.setStyle(Font.BOLD);
	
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
			small.setSize(Configuration.fontSize *2 /3);
			small.setStyle(Font.NORMAL);

			blue = FontFactory.getFont(Configuration.fontName);                                    
			blue.setSize(Configuration.fontSize);
			blue.setStyle(Font.NORMAL);
			// In this branch blue and blueHeading use the configured highlight colour. The
			// Helvetica fallback uses a fixed dark blue.
			blue.setColor(new BaseColor(	Configuration.fontHilightColor.getRed(), Configuration.fontHilightColor.getGreen(), 
											Configuration.fontHilightColor.getBlue()));
			
			redBold = FontFactory.getFont(Configuration.fontName);                                    
			redBold.setSize(Configuration.fontSize * 11/ 10);
			redBold.setStyle(Font.BOLD);
			redBold.setColor(new BaseColor(180,0,0));
			
			greenBold = FontFactory.getFont(Configuration.fontName);                                    
			greenBold.setSize(Configuration.fontSize * 11 / 10);
			greenBold.setStyle(Font.BOLD);
			greenBold.setColor(new BaseColor(0,160,0));
			
			blueBold = FontFactory.getFont(Configuration.fontName);                                    
			blueBold.setSize(Configuration.fontSize * 11 / 10);
			blueBold.setStyle(Font.BOLD);
			blueBold.setColor(new BaseColor(0,0,180));
					
			heading = FontFactory.getFont(Configuration.fontName);                                    
			heading.setSize(Configuration.fontSize * 11 / 10);
			heading.setStyle(Font.BOLD);

			heading2 = FontFactory.getFont(Configuration.fontName);
			heading2.setSize(Configuration.fontSize * 14/ 10);
			heading2.setStyle(Font.BOLD);
			
			titleFont = FontFactory.getFont(Configuration.fontName);                                    
			titleFont.setSize(Configuration.fontSize * 18 / 10);
			titleFont.setStyle(Font.BOLD);
			
			blueHeading = FontFactory.getFont(Configuration.fontName); 
			blueHeading.setSize(Configuration.fontSize * 11 / 10);
			blueHeading.setStyle(Font.BOLD);
			blueHeading.setColor(new BaseColor(Configuration.fontHilightColor.getRed(), Configuration.fontHilightColor.getGreen(), 
																					Configuration.fontHilightColor.getBlue()));		
		}

		else   {
			// Helvetica fallback at 10 pt. The int arithmetic gives title 18, heading 11, heading2
			// 14, normPlus 12.5, normMinus 8 bold, and small 10 * 2 / 3 = 6. blue here is bold
			// italic at 11 pt.
			fontSize = 10;
			titleFont = new Font(Font.FontFamily.HELVETICA, fontSize * 18 /10, Font.BOLD);
			heading = new Font(Font.FontFamily.HELVETICA, fontSize * 11 /10, Font.BOLD);
			heading2 = new Font(Font.FontFamily.HELVETICA, fontSize * 14 /10, Font.BOLD);
			norm = new Font(Font.FontFamily.HELVETICA, fontSize, Font.NORMAL);
			normPlus = new Font(Font.FontFamily.HELVETICA, fontSize * 1.25f, Font.NORMAL);
			normMinus = new Font(Font.FontFamily.HELVETICA, fontSize * .8f, Font.BOLD);
			blue = new Font(Font.FontFamily.HELVETICA, fontSize * 11 / 10, Font.BOLDITALIC, new BaseColor(30, 40, 150));
			redBold = new Font(Font.FontFamily.HELVETICA, fontSize * 11 / 10, Font.BOLD, new BaseColor(180, 0, 0));
			greenBold = new Font(Font.FontFamily.HELVETICA, fontSize * 11 / 10, Font.BOLD, new BaseColor(0, 160, 0));
			blueBold = new Font(Font.FontFamily.HELVETICA, fontSize * 11 / 10, Font.BOLD, new BaseColor(0, 0, 180));
			blueHeading = new Font(Font.FontFamily.HELVETICA, fontSize * 11 / 10, Font.BOLD, new BaseColor(30, 40, 150));
			italic = new Font(Font.FontFamily.HELVETICA, fontSize, Font.ITALIC);
			bold = new Font(Font.FontFamily.HELVETICA, fontSize, Font.BOLD);
			boldItalic = new Font(Font.FontFamily.HELVETICA, fontSize, Font.BOLDITALIC);
			small = new Font(Font.FontFamily.HELVETICA, fontSize * 2 / 3, Font.NORMAL);
		}
	}
	
	//****************************************************
	//Name the File
	//****************************************************
	private File nameFile(String name) {
	 	File f = null;
		// The preview file is deleted when the JVM exits. If the temporary file can't be created,
		// null is returned.
		if (preview) {
			try {
				f = File.createTempFile("preview_", ".pdf");
				f.deleteOnExit();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return f;
		}
		
		// Final files are placed under projDir/<project number>/. The base name and the ".pdf"
		// extension go separately to FileUtils.checkExistingFile, and the File it returns is used
		// as is.
		String path = Configuration.projDir + "/" + project.getProjectNum() + "/";

    	String fileName = path + name;
	    return FileUtils.checkExistingFile(fileName,".pdf");
	}	

	//****************************************************
	// Add the meta data
	//****************************************************
	public void addMetaData(String reportName) {
		
		document.addTitle(reportName);
		// Builds the subject from the project number and report name, for example "Project 123
		// Record of Transactions".
		document.addSubject("Project " + project.getProjectNum() + " " + reportName );
		document.addAuthor(project.getRas().getName() + " RAS #: " + project.getRas().getLicenseNum());
		document.addCreator("RAScal version 4.2.5 (64-bit)");
	}

	//****************************************************
	// Add the contact and project information
	//****************************************************
	public void addHeader() throws DocumentException {
		
		Paragraph preface = new Paragraph();
		// Tab stops scale with the norm size, to 45 pt and 80 pt at 10 pt. The true flag moves
		// text to a new line when the label already runs past the stop.
		Chunk tab45 = new Chunk(new VerticalPositionMark(),  45f * norm.getSize()/10, true);
		Chunk tab80 = new Chunk(new VerticalPositionMark(),  80f * norm.getSize()/10, true);
		preface.add(new Chunk("Project Number: ", bold));
		preface.add(new Chunk(project.getProjectNum() + "\n", norm));
		preface.add(new Chunk("Project Name: ", bold));
		Chunk projName =  new Chunk(project.getProjectName() + "\n", norm);
		// The name is measured in the norm font. If it is wider than 275 pt it switches to the
		// smaller normMinus so it is more likely to fit on one line.
		if (projName.getWidthPoint() > 275)
			projName.setFont(normMinus);
		preface.add(projName); 
		preface.add(new Chunk("Facility: ", bold));
		preface.add(new Chunk(project.getFacilityName() + "\n", norm));
		preface.add(new Chunk("Address: ", bold));
		preface.add(tab45);
	    preface.add(new Chunk( project.getAddressInfo().getAddress(), norm));
	    // The second address line is appended after a comma only when it is non-empty. getAddress2
	    // must not return null.
	    if (!project.getAddressInfo().getAddress2().equals(""))
	    	preface.add(new Chunk( ", " + project.getAddressInfo().getAddress2(), norm));
	    preface.add(new Chunk("\n", norm));
		preface.add(tab45);
        preface.add(new Chunk(project.getAddressInfo().getCity() + ", " + project.getAddressInfo().getState() 
        																						+ " " + project.getAddressInfo().getZip() + "\n", norm));
        
        addEmptyLine(preface, 1);
        
		// With no company, the owner's personal name is shown. With a company, the company is
		// shown, and the contact name is added only when the owner is not a business entity.
		if (project.getOwner().getCompany().equals("")) {
			preface.add(new Chunk("Owner: ", bold));
			preface.add(new Chunk(project.getOwner().getName() + "\n", norm));
		}
		else {
			preface.add(new Chunk("Owner: ",  bold));
			preface.add(new Chunk(project.getOwner().getCompany() + "\n", norm));
			if (!project.getOwner().isBusinessEntity()) {
				preface.add(new Chunk("Owner Contact: ", bold));
				preface.add(new Chunk(project.getOwner().getName() + "\n", norm));
			}
		}
		preface.add(new Chunk("Owner Address: ", bold));
		preface.add(tab80);
		preface.add(new Chunk( project.getOwner().addressInfo.getAddress(), norm));
	    if (!project.getOwner().addressInfo.getAddress2().equals(""))
	    	preface.add(new Chunk( ", " + project.getOwner().addressInfo.getAddress2(), norm));
	    preface.add(new Chunk("\n", norm));
		preface.add(tab80);
        preface.add(new Chunk(		project.getOwner().addressInfo.getCity() 
        							+ ", " 
        							+ project.getOwner().addressInfo.getState() 
        							+ " " 
        							+ project.getOwner().addressInfo.getZip() + "\n", norm));
        addEmptyLine(preface, 1);
 		
        preface.add(new Chunk( "Project Description: ", bold));
        preface.add(new Chunk( project.getDescription() + "\n", norm));

 		// Dates and cost can be left out of every header through configuration.
 		if (!Configuration.excludeProjectDateCost) {			
 	        preface.add(new Chunk( "Start Date: ", bold));
	        preface.add(new Chunk(project.getStartDate().getDate() + "\n", norm));
   			preface.add(new Chunk( "Estimated Completion Date: ", bold));
   			preface.add(new Chunk(project.getEndDate().getDate() + "\n", norm));
   			preface.add(new Chunk( "Estimated Cost: ", bold));
   			preface.add(new Chunk(project.getCost() + "\n", norm));
 		}
 		addEmptyLine(preface, 1);
 		 	
 		if (!project.getGpsCoord().trim().equals("")) {
 			// Expects "lat, lon". For example, "30.2672, -97.7431" prints as "30.267200,
 			// -97.743100", because parseDouble ignores the surrounding spaces. A missing or
 			// non-numeric part is caught, and the header goes on without the GPS line.
 			String [] coords = project.getGpsCoord().split(",");
 			try {
 	 			Double lat = Double.parseDouble(coords[0]);
 	 			String latitude = String.format("%3.6f", lat);
 	 			Double lon = Double.parseDouble(coords[1]);
 	 			String longitude = String.format("%3.6f", lon);
 	 			preface.add(new Chunk( "GPS Coordinates: ", bold));
 	        	preface.add(new Chunk(latitude + ", " + longitude, norm));
 	 	        addEmptyLine(preface, 1);
 			} catch (Exception e) {
 				MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_INFORMATION | SWT.OK);
 		        mb.setMessage("Bad GPS Coordinates format" +
 		        				"\nformat: xx.xxxxx, yy.yyyyy");  
 		        mb.setText("Information");
 		        mb.open();
 			}
 		}
 	
        preface.add(new Chunk("RAS: ", bold));
        preface.add(new Chunk(project.getRas().getName() + ";  ", norm));
        preface.add(new Chunk("RAS #: ", bold));
        preface.add(new Chunk(project.getRas().getLicenseNum() + "\n", norm));
        
        // Reports show the inspection date only for inspections, followed by the stored report
        // date. The record of transactions prints today's date instead.
        if (!rot) {
        	if (report.isInspection()) {
		        preface.add(new Chunk("Inspection date: ", bold));
		        preface.add(new Chunk(report.getInspectionDate().getDate() + "\n", norm));
        	}          
	        preface.add(new Chunk("Report date: ", bold));
	        preface.add(new Chunk( report.getDate().getDate()+ "\n", norm));
        }
        else {
    		preface.add(new Chunk("Report date: " + new RAScalTime(RAScalTime.Time.TIME_NOW).getDate() + "\n", norm));
        }

        addEmptyLine(preface, 1);
        // The logo is positioned absolutely, so it is added before the preface and doesn't move
        // the text.
        if (logoIndex > 0)
			addLogo(logoIndex);
	        
        document.add(preface);
	}
	
	//****************************************************
	// Print the Title
	//****************************************************
	private void addTitle(String title) throws DocumentException {
		Paragraph titleParagraph = new Paragraph();
		titleParagraph.setAlignment(Element.ALIGN_CENTER);
		titleParagraph.setSpacingAfter(15);
		titleParagraph.add(new Chunk(title, titleFont));
		// A 2 pt rule across the full width, drawn 8 pt below the title's baseline.
		LineSeparator line = new LineSeparator(2, 100, null, Element.ALIGN_CENTER, -8f);
		titleParagraph.add(line);
		addEmptyLine(titleParagraph, 1);
		document.add(titleParagraph);
	}
	//****************************************************
	// Print general comments
	//****************************************************
	private void addGeneralComments() {
		// When the notes are empty nothing is written, not even the heading. getGeneralNotes must
		// not return null.
		if (report.getGeneralNotes().equals(""))
			return;
		Paragraph p = new Paragraph();
		p.setAlignment(Element.ALIGN_LEFT);
		p.setSpacingAfter(15);
		p.setLeading(leading);
		p.add(new Chunk("General Notes:\n", heading));
		
		String s = report.getGeneralNotes();
		// Turns each tab into four spaces, so indentation typed with tabs shows up in the PDF.
		s = s.replaceAll("\\t", "    ");		//replace tabs with spaces
		
		p.add(new Chunk(s, norm));
		LineSeparator line = new LineSeparator(2, 100, null, Element.ALIGN_CENTER, -8f);
		p.add(line);
		// A failure here only shows a warning, so the items are still written after it.
		try {
			document.add(p);
		} catch (DocumentException e) {
				MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
		        mb.setMessage("Could not produce " + file.getName() + "\nCode: general comment");
		        mb.setText("Warning");
		        mb.open();	
		}
	}
	
	//****************************************************
	// Multiple Items
	//****************************************************
	public void  buildReportItems() throws DocumentException {
		boolean hasViolation = false;
		
		ArrayList<String> keys =  report.getReportItemKeys();
		
		ArrayList<String> violationKeys = new ArrayList<String>();
		ArrayList<String> otherKeys = new ArrayList<String>();

		// Splits the keys into violations and all other items, keeping the original key order
		// inside each group.
		for (String key : keys) {
			if (report.getReportItem(key).isViolation()) {
				violationKeys.add(key);
				hasViolation = true;
			}
			else
				otherKeys.add(key);
		}
		
		// Shown only when no item is a violation. A title containing "PLAN" in any case gets the
		// "No Unacceptable Items" wording.
		if (!hasViolation)
			try {Paragraph p = new Paragraph();
			p.setSpacingAfter(8);
			p.setAlignment(Element.ALIGN_CENTER);
			if (report.getTitle().toUpperCase().contains("PLAN"))
				p.add(new Chunk("No Unacceptable Items", heading2));
			else
				p.add(new Chunk("No Violations", heading2));
			document.add(p);
		} 
		catch (DocumentException e) {
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
	        mb.setMessage("Could not produce " + file.getName() + "\nCode: 2");
	        mb.setText("Warning");
	        mb.open();	
		}

		// With violations first, only the very first item printed has no separator. For example,
		// with 2 violations and 3 others, the flags are false, true, then true for all three
		// others. With no violations, the first of the others gets false.
		if (Configuration.printViolationsFirst) {
			if (hasViolation)
				for (int i = 0; i < violationKeys.size(); i++)  {
					ArrayList<Paragraph> reportItem = buildReportItem(violationKeys.get(i), (i == 0 ? false: true));
					try {
						for (Paragraph p : reportItem)
							document.add(p);
					} catch (DocumentException e) {
						MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
				        mb.setMessage("Could not produce " + file.getName() + "\nCode: 3");
				        mb.setText("Warning");
				        mb.open();	
					}
				}
			for (int i = 0; i < otherKeys.size(); i++)  {
				ArrayList<Paragraph> reportItem = buildReportItem(otherKeys.get(i), (hasViolation ? true : (i == 0 ? false: true)));
				try {
					for (Paragraph p : reportItem)
						document.add(p);
				} catch (DocumentException e) {
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
			        mb.setMessage("Could not produce " + file.getName() + "\nCode: 3a");
			        mb.setText("Warning");
			        mb.open();	
				}
			}
		}
		else {
		
			// In key order, only the first item is printed without a separator line.
			for (int i = 0; i < keys.size(); i++)  {
				ArrayList<Paragraph> reportItem = buildReportItem(keys.get(i), (i == 0 ? false: true));
				try {
					for (Paragraph p : reportItem)
						document.add(p);
				} catch (DocumentException e) {
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
			        mb.setMessage("Could not produce " + file.getName() + "\nCode: 4");
			        mb.setText("Warning");
			        mb.open();	
				}
			}	
		}
		// The end marker follows all items, including those whose paragraphs failed to add.
		addEndOfReport();

	}
	
	public void buildROTItems() throws DocumentException {
		ArrayList<Transaction> transactionList = project.getTransactionArray();
		TransactionComparator comparator = new TransactionComparator();
		final float indentation = 150;

		// Sorts the list that getTransactionArray returns, using TransactionComparator.
		Collections.sort(transactionList, comparator);
		// A 150 pt tab stop. Each row also uses a 150 pt left indent with a -150 pt first-line
		// indent, so wrapped comment lines line up under the Transaction column.
		Chunk tab = new Chunk(new VerticalPositionMark(),  indentation, true);
		Paragraph p = new Paragraph();
		p.add(new Chunk("Date", bold));
		p.add(tab);
		p.add(new Chunk("Transaction\n", bold));
		addEmptyLine(p, 1);
		document.add(p);
		
		for (Transaction transaction  : transactionList) {
			try {
				p = new Paragraph();
				p.setIndentationLeft(indentation);
				p.setFirstLineIndent(-indentation);
				p.setSpacingAfter(10);
			
				// Only transactions that are not alerts and for which isForTDLR is true are
				// listed. Other transactions are skipped without a message.
				if (!transaction.isAlert() && transaction.isForTDLR()) {
					p.add(new Chunk(transaction.getDate().getDate(), norm));
					p.add(tab);
					p.add(new Chunk(transaction.getComment(), norm));
					document.add(p);
				}	
			} catch (DocumentException e) {
				MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
		        mb.setMessage("Could not produce " + file.getName() + "\nCode: 4");
		        mb.setText("Warning");
		        mb.open();
			}
	    }
	}
//****************************************************
//Add Report Item
//****************************************************
	private ArrayList<Paragraph> buildReportItem(String key, boolean printSeparator) {			
		// Returns, in order: a blank line, an optional separator, the main paragraph, an optional
		// comment paragraph, one paragraph per figure, and one per photo. The caller adds them to
		// the document in that order.
		String imageFileName = "";
		ArrayList<Paragraph> paragraphList = new ArrayList<Paragraph>();
		paragraphList.add(new Paragraph(new Chunk("\n", norm)));

		ReportItem reportItem = report.getReportItem(key);
		Paragraph reportItemParagraph = new Paragraph();
		reportItemParagraph.setAlignment(Element.ALIGN_JUSTIFIED);
		// Measured but never added to the page. Its width sets both the tab stop and the hanging
		// indent, so every status label lines up with the longest label, by character count.
		Chunk junk = new Chunk("Not Applicable:  ", heading);
		float width = junk.getWidthPoint();
		t90 = new Chunk(new VerticalPositionMark(), width, true);
		
		ArrayList<String> parentKeys = getItemParentList(key);
		// Hanging indent: the status label starts at the margin, and wrapped lines start at the
		// tab column.
		reportItemParagraph.setIndentationLeft(width);
		reportItemParagraph.setFirstLineIndent(-width);
		
		status = getReportItemStatus(key);
		
		if (printSeparator) {
			Paragraph separator = new Paragraph();
			// A 1 pt rule raised 15 pt, followed by a blank line.
			LineSeparator line = new LineSeparator(1, 100, null, Element.ALIGN_CENTER, 15f);
			separator.add(line);
			addEmptyLine(separator, 1);
			
			paragraphList.add(separator);
		}
		
		// Without colour, or for Not Noted, Not Applicable or an empty status, the label uses the
		// plain heading font.
		commentFont = heading;
		if (Configuration.useColor) {
			if (status.equals("Acceptable:"))
				commentFont = greenBold;
			else if (status.equals("Unacceptable:") || status.equals("Violation:"))
				commentFont = redBold;
			else if (status.equals("Information:"))
				commentFont = blueBold;
		}
		
		// When the comment doesn't come first, only the label and tab go here, and the comment
		// becomes its own paragraph further down. Otherwise addComment puts the label and comment
		// together in a nested paragraph ahead of the requirement title.
		if (!Configuration.commentFirst) {
			reportItemParagraph.add(new Chunk(status, commentFont));
			reportItemParagraph.add(t90);
		}
		else {
			if (!Configuration.boldComment)
				reportItemParagraph.add(addComment(report.getReportItem(key).getComment(), blue, new Chunk(status, commentFont), width));
			else
				reportItemParagraph.add(addComment(report.getReportItem(key).getComment(), commentFont, new Chunk(status, commentFont), width));
		}

		if (Configuration.printParentChapterTitle && parentKeys.size() > 1) {
			for (int i = parentKeys.size() - 2; i >= 0; i--) {
				String text = "";
				String k = parentKeys.get(i);
				tasRequirement = tasRequirements.getRequirement(k);
				text += tasRequirement.getNumber();
				text += " " + tasRequirement.getTitle();
				
				reportItemParagraph.add(new Chunk(text + "\n", heading));
			}	
		}
		tasRequirement = tasRequirements.getRequirement(key);	
		
		String tasParagraph = tasRequirement.getNumber();				
		String text = tasParagraph + " " + tasRequirement.getTitle();
		reportItemParagraph.add(new Chunk(text, heading));			
		
		// Requirement text is printed only for violations, information items, and acceptable items
		// when printOnAccept is set. Not Noted and Not Applicable items show just the number and
		// title.
		if ((status.equals("Acceptable:") && Configuration.printOnAccept) || status.equals("Unacceptable:") 
			|| status.equals("Violation:") || status.equals("Information:")) {
			
			for (int i = 0; i < tasRequirement.getDescription().size(); i++) {
				reportItemParagraph.add(processText(tasRequirement.getDescription().get(i), false));
				addEmptyLine(reportItemParagraph, 1);
			}
			if (tasRequirement.hasExceptions()) {
				// An empty print list prints every exception. Otherwise entry i of the list
				// decides whether exception i is printed, so a list that is all false prints none.
				if (reportItem.getExceptionPrintList().size() == 0) {
					for (String s: tasRequirement.getException())
						reportItemParagraph.add(processText(s, false));
				}
				else if (reportItem.getExceptionPrintList().contains(true)) {   
					for (int i = 0; i < reportItem.getExceptionPrintList().size(); i++) {
						if (reportItem.getExceptionPrintList().get(i).equals(true)) {
							reportItemParagraph.add(processText(tasRequirement.getException().get(i), false));
						}
					}	
				}
			}			
			// Advisories need both requirement data and the item's flag. Shading follows
			// Configuration.shadeAdvisories.
			if (tasRequirement.hasAdvisory() && reportItem.getPrintAdvisory()) {
				for (int i = 0; i < tasRequirement.getAdvisory().size(); i++) {
					reportItemParagraph.add(processText(tasRequirement.getAdvisory().get(i), Configuration.shadeAdvisories));
					addEmptyLine(reportItemParagraph, 1);
				}
			}	
		}
		paragraphList.add(reportItemParagraph);

		// Written only when the comment is non-empty. A comment with no newline is kept on one
		// page, while a multi-line comment may split across pages.
		if (!Configuration.commentFirst && !report.getReportItem(key).getComment().equals("")) {
			reportItemParagraph = new Paragraph();
			reportItemParagraph.setLeading(leading);
			reportItemParagraph.setIndentationLeft(width);
			reportItemParagraph.setFirstLineIndent(-width);
			if (report.getReportItem(key).getComment().contains("\n"))
				reportItemParagraph.setKeepTogether(false);
			else
				reportItemParagraph.setKeepTogether(true);
			addEmptyLine(reportItemParagraph, 1);
			Phrase comment = new Phrase();
			
			Chunk title = new Chunk("Comment: ", heading);
			if (Configuration.shadeComments)
				title.setBackground(baseColor, 0, 4, 0, 4);
			comment.add(title);
			
			Chunk commentBody;
			if (Configuration.boldComment)
				commentBody = new Chunk(report.getReportItem(key).getComment(), blueBold);
			else
				commentBody = new Chunk(report.getReportItem(key).getComment(), blue);
			if (Configuration.shadeComments)
				commentBody.setBackground(baseColor, 0, 4, 0, 4);
			comment.add(commentBody);
			reportItemParagraph.add(comment);
			paragraphList.add(reportItemParagraph);
		}
		ArrayList<String> figureList = report.getReportItem(key).getFigures();

		for (String s: figureList) {  //Figure
			reportItemParagraph = new Paragraph();
			try {		
				// Figures are loaded as classpath resources under /images/, with the name
				// lowercased.
				Image img = Image.getInstance(RAScalTop.class.getResource("/images/" + s.toLowerCase()));	                  
				// Figures whose names contain "table" are shrunk only if they reach 415 by 450 pt,
				// and are right-aligned. For PROW reports other figures are limited to the 350 pt
				// box. For all other reports they are scaled to 127/175, so a figure 350 wide
				// prints 254 wide.
				if (s.toLowerCase().contains("table")) {	
					if (img.getWidth() >= 415f || img.getHeight() >= 450f ) 						//Table 
						img.scaleToFit(415f, 450f);
					img.setAlignment(Image.ALIGN_RIGHT);
				} else {	
					if (report.isPROW()) {
						if (img.getWidth()> printSize || img.getHeight() > printSize )
							img.scaleToFit(printSize, printSize);
					}				
					else 
						img.scaleToFit(img.getWidth() * 127/175, img.getHeight() * 127/175);	// Figure 
					img.setAlignment(Image.ALIGN_CENTER);
				}
              		reportItemParagraph.add(img);
            } 
	        catch (IOException e) {
            	// A figure that can't be read becomes a placeholder line, and the item is still
            	// built.
            	reportItemParagraph.add(new Chunk("Could not open: " + s, norm));
            } 
	        catch (BadElementException e) {
            	reportItemParagraph.add(new Chunk("Could not open: " + s, norm));
          
            }
            paragraphList.add(reportItemParagraph);
		}   
		ArrayList<String[]> photoList = report.getReportItem(key).getPhotos();
		String photoDir = Configuration.projDir + "/" + project.getProjectNum() + "/photos/";

		for (String[] s: photoList) {	
			//Entry 0 is file name, entry 1 is caption
			System.out.println("Photo fileName: " + s[0]);
			// Photo file names are relative to the project's photos folder.
			imageFileName = photoDir + s[0];					
			String caption = s[1];
			
			reportItemParagraph = new Paragraph();
			addEmptyLine(reportItemParagraph, 1);

			File imageFile = new File(imageFileName);
			File tempFile = null;
			try {
				// The temporary JPEG is deleted on JVM exit. A 350 pt thumbnail is written to it,
				// and compressPhoto then writes the sized copy to the same file, which is the one
				// embedded.
				tempFile =  File.createTempFile("temp", ".jpg");
				tempFile.deleteOnExit();	
			Thumbnails.of(imageFile).size(printSize, printSize).toFile(tempFile);

			compressPhoto(imageFile, tempFile);

			Image img = Image.getInstance(tempFile.getAbsolutePath());		

			// A photo smaller than 350 on both sides prints at its natural size. Otherwise it is
			// fitted into the 350 pt box with its aspect ratio kept, so 800x600 prints as
			// 350x262.5.
			if (((int) img.getWidth())  < printSize && ((int) img.getHeight() ) < printSize )
				img.scalePercent(100);
			else
				img.scaleToFit(printSize,printSize);
			img.setAlignment(Image.ALIGN_CENTER);
			reportItemParagraph.add(img);
			// The caption goes under the photo, and the paragraph is centred only when a caption
			// is present.
			if (!caption.trim().equals("")) {
				reportItemParagraph.setAlignment(Element.ALIGN_CENTER);
				reportItemParagraph.add(new Chunk(caption, norm));
			}
			} 
			catch (IOException e) {
				// A missing or unreadable photo leaves a placeholder and shows a modal warning
				// naming the file and the requirement number.
				reportItemParagraph.add(new Chunk("Could not open: " + imageFile + "\n", norm));
				MessageBox mb = new MessageBox((parent != null ? parent : RAScalTop.topShell), SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
				mb.setMessage("Photo file: " + s[0]  + " cannot be found!" + "\nParagraph: " + tasParagraph);
				mb.setText("Warning");
				mb.open();
			} 
		    catch (BadElementException e) {
			    reportItemParagraph.add(new Chunk("Could not open: " + imageFile  + "\n", norm));
			}
			paragraphList.add(reportItemParagraph);
		}
		return paragraphList;
    }

	//****************************************************
	// Process the Control Codes
	//****************************************************
	private Paragraph processText(String s, boolean highlight) {
		  Paragraph p = new Paragraph();
		  p.setLeading(leading);
		  // LineParser splits the text into segments with a parallel list of style codes. Each
		  // segment becomes a norm chunk that is then restyled according to its code.
		  LineParser lp = new LineParser();
		  lp.parseLine(s);
		  Chunk chunk = null;
	
		  for (int idx = 0; idx < lp.getOutput().size(); idx++)	{
			  String s1 = lp.getOutput().get(idx);
			  s1 = s1.replaceAll("\\t", "    ");		//replace tabs with spaces

			  chunk = new Chunk(s1, norm);  
			  // The properties list must have at least as many entries as the output list. The
			  // parameter s is reused to hold the code.
			  s = lp.getProperties().get(idx);
			  if (highlight)
				  chunk.setBackground(baseColor, 0, 4, 0, 4);
			  // Codes: b bold, i italic, u underline, s a small subscript lowered 3 pt, S a small
			  // superscript raised 5 pt. Two-letter pairs are accepted in either order,
			  // three-letter codes only as "biu" or "ibu", and an unknown code keeps norm.
			  if (s.equals("b")) 
				  chunk.setFont(bold);
			  else if (s.equals("bi") || s.equals("ib")) 
				  chunk.setFont(boldItalic);
			  else if (s.equals("bu") || s.equals("ub"))  {
				  chunk.setFont(bold);
				  // Underline 1 pt thick, drawn 2 pt below the baseline.
				  chunk.setUnderline(1f, -2f);
			  }
			  else if (s.equals("biu") || s.equals("ibu")) {
				  chunk.setFont(boldItalic);
				  chunk.setUnderline(1f, -2f);
			  }
			  else if (s.equals("u")){
				  chunk.setUnderline(1f, -2f);
			  }
			  else if (s.equals("i"))
				  chunk.setFont(italic);
			  else if (s.equals("iu")) {
				  chunk.setFont(italic);
				  chunk.setUnderline(1f, -2f);
			  }
			  else if (s.equals("s")) {
				  chunk.setFont(small);
				  chunk.setTextRise(- 3);
			  }
			  else if (s.equals("S")) {
				  chunk.setFont(small);
				  chunk.setTextRise( 5);
			  }
			  p.add(chunk);
		  }
		  return p;
	}
	
	//****************************************************
	// Get Item Status
	//****************************************************
	private String getReportItemStatus(String key) {
		if (report.getReportItem(key).getStatus() == ReportItem.Status.ACCEPTABLE)
			return "Acceptable:";
		else if (report.getReportItem(key).getStatus() == ReportItem.Status.VIOLATION) {
			// The same status prints as "Violation:" on inspections and "Unacceptable:" otherwise.
			// buildReportItem compares these exact strings, so any change to a label must be made
			// in both places.
			return (report.isInspection() ? "Violation:" : "Unacceptable:");
		}
		else if (report.getReportItem(key).getStatus() == ReportItem.Status.INFO)
			return "Information:";
		else if (report.getReportItem(key).getStatus() == ReportItem.Status.NOT_NOTED)
			return "Not Noted:";
		else if (report.getReportItem(key).getStatus() == ReportItem.Status.NOT_APPLICABLE)
			return "Not Applicable:";
		else
			return "";
	}
	//****************************************************
	// Add a Paragraph
	//****************************************************
	public void addParagraph(String text) throws DocumentException {
		
		// Public helper that writes plain text in the norm font into the open document.
		Paragraph p = new Paragraph(text, norm);
		document.add(p);
	}

	//****************************************************
	// End of Report Message Paragraph
	//****************************************************
	private void addEndOfReport() throws DocumentException{

		Paragraph eor = new Paragraph();
		eor.setAlignment(Element.ALIGN_CENTER);
		// Two blank lines, then a centred bold end marker.
		addEmptyLine(eor, 2);
		eor.add(new Chunk("End of Report", bold));
		document.add(eor);
	}
	//****************************************************
	// Add an empty line to the paragraph
	//****************************************************
	private static void addEmptyLine(Paragraph paragraph, int number) {
		for (int i = 0; i < number; i++) {
			// Adds the shared Chunk.NEWLINE constant the requested number of times. Zero or a
			// negative count adds nothing.
			paragraph.add(Chunk.NEWLINE);
		}
	}

	//****************************************************
	// Create List of Item ancestors
	//****************************************************
	public ArrayList<String> getItemParentList(String key) { 
		ArrayList<String> list = new ArrayList<String>();
		// Splits on literal dots. The do-while drops one trailing segment per pass, so "1.2.3"
		// gives ["1.2", "1"]. A key without a dot returns an empty list.
		String[] s = key.split("\\.");
		if (s.length > 1) {

			int len = s.length;
			String s0;
			do {
				s0 = s[0];
				for (int i = 1; i < len - 1; i++) {
					s0 += "." + s[i];
				}
				list.add(s0);
			} while (--len > 1);
			return list;
		}
		else
			return list;
	}
	
	//****************************************************
	// Inner Class for Footer
	//****************************************************
	class PageNumber extends PdfPageEventHelper {
		/**
		 * 52 pt bold font for the diagonal watermark text.
		 */
		Font FONT = new Font(Font.FontFamily.HELVETICA, 52, Font.BOLD, new BaseColor(32, 17, 233));
		/**
		 * Placeholder for the total page count. Each footer shows it as an image, and it is filled
		 * in only when the document closes.
		 */
		PdfTemplate totalPages;

        @Override
       public void onOpenDocument(PdfWriter writer, Document document) {
            // Sized to the norm font, which is 50 by 20 pt at 10 pt.
            totalPages = writer.getDirectContent().createTemplate(50f * norm.getSize()/10, 20f * norm.getSize()/10);
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {										//<Page> of <Total Pages>
            // Two cells of 40 pt each at 10 pt, 80 pt in total. The left cell holds "n of " and
            // the right cell the total-pages template.
            PdfPTable table = new PdfPTable(2);
            try {
                table.setWidths(new int[]{(int) (40f * norm.getSize()/10), (int) (40f * norm.getSize()/10)});
                table.setTotalWidth(80f * norm.getSize()/10);
                table.setLockedWidth(true);
                float height = norm.getSize();
                table.getDefaultCell().setFixedHeight(height);
                table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                table.addCell(new Phrase(String.format("%d of ", writer.getPageNumber()), norm));
               
                PdfPCell cell=new PdfPCell(Image.getInstance(totalPages));
                cell.setBorder(Rectangle.NO_BORDER);
                table.addCell(cell);
                // Draws the rows with the top-left at x = 266, y = 50. On a 612 pt wide letter
                // page, 266 + 80 = 346, so an 80 pt table is centred on 306.
                table.writeSelectedRows(0, -1, 266f, 50f, writer.getDirectContent());
                if (Configuration.watermark) {
                	// Drawn centred on the point (297.5, 421) and rotated 45 degrees on every page
                	// while the watermark option is on.
                	ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase("RAScal Sample", FONT), 
        				297.5f, 421f, 45f);                
                } 
                // The tracking number is left-aligned at x = 55 and the project number
                // right-aligned to x = 540, both on the 36 pt baseline.
                if (project.trackingNumberExists())
            	    ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase(String.format("%s", project.getTrackingNumber()), norm), 
                	 55, 36f, 0f);
                ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, new Phrase(String.format("%s", project.getProjectNum()), bold), 
                	540f, 36f, 0f);
            }
            catch(DocumentException de) {
            	MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
    	        mb.setMessage("Error at End Of Page");
    	        mb.setText("Warning");
    	        mb.open();	
            }
        }
        
        
        @Override
        public void onCloseDocument(PdfWriter writer, Document document) {									// fill in the total page count
            // The template is filled only here, after the last page, and every footer already
            // points at it, so all pages show the same total. By close time the writer's page
            // number is that of the last page. The baseline is raised
            // by a third of the font size plus one point; at 10 pt normPlus is 12.5 pt, giving
            // about 5.2 pt.
            float vOffset = 1  + normPlus.getSize() /3;
            ColumnText.showTextAligned(totalPages, Element.ALIGN_LEFT, new Phrase(String.valueOf(writer.getPageNumber()), normPlus),
            						4f , vOffset, 0);
        }
	}

	private void addLogo(int index) {
		// The logo file is looked up in the data directory by the LogoList entry's file name.
		File logoPath = new File(Configuration.dataDir + "/"  + LogoList.get(index).getFileName());
		if (logoPath.exists()) {
			try {
				Image img = Image.getInstance(logoPath.getAbsolutePath()); 
				img.scalePercent(LogoList.get(logoIndex).getScaleFactor());
				// Pins the logo's top-right corner at (560, 740). For example, a logo scaled to
				// 100 x 50 is placed at (460, 690).
				img.setAbsolutePosition(560f - img.getScaledWidth(), 740f - img.getScaledHeight());
				document.add(img);
			} catch (DocumentException | IOException e) {
				MessageBox mb = new MessageBox((parent != null ? parent : RAScalTop.topShell), SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
				mb.setMessage("Cannot add Report Logo" );
				mb.setText("Warning");
				mb.open();
			}
		} else {
			// When the file is missing, a warning is shown and the project's logo index is reset
			// to 0. This generator's own logoIndex is not changed.
			MessageBox mb = new MessageBox((parent != null ? parent : RAScalTop.topShell), SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
			mb.setMessage("Cannot find Logo File" );
			mb.setText("Warning");
			mb.open();
			
			project.setLogoIndex(0);
		}
	}
	
	private void compressPhoto( File sourceFile, File targetFile) {
		// SWT ImageData decodes the full photo to read its width and height.
		ImageData photo = new ImageData(sourceFile.getAbsolutePath());  
		int maxSize=printSize;

		// Factor 0 keeps the longer side, so the photo is not reduced. 1 caps it at 800, 2 at 500,
		// and 3 at printSize. Any other value keeps the printSize default.
		int cFactor = report.getCompressionFactor();
        switch (cFactor) {
        case 0:
        	if (photo.width >= photo.height)
        		maxSize = photo.width;
        	else 
        		maxSize =  photo.height;
        	break;
        case 1:
        	maxSize= 800;
        	break;
        case 2:
        	maxSize= 500;
        	break;
		case 3:
			maxSize=printSize;
			break;
		default:
			break;
        }
 
		// If either side is under 350, the longer side becomes the limit whatever the factor. A
		// 300x1200 photo is therefore not reduced, while 1600x1200 with factor 2 becomes 500x375.
		if (photo.width < printSize || photo.height < printSize )
		    if (photo.width >= photo.height)  									// if smaller than printSize
		    	maxSize = photo.width;
		    else 
		    	maxSize =  photo.height;
		try {
			// Fits the photo within the square limit, keeping its aspect ratio. On IOException the
			// stack trace is printed and the caller goes on with whatever the target file holds.
			Thumbnails.of(sourceFile).size(maxSize, maxSize).toFile(targetFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Builds the comment-first layout: the status label, a tab as wide as t90, then the comment,
	 * which is shaded when configured. The t90 parameter hides the field of the same name.
	 * Keep-together is off, so long comments can split across pages.
	 */
	private Paragraph addComment(String commentText, Font f, Chunk status, float t90) {	
		Paragraph commentParagraph = new Paragraph();
		commentParagraph.setLeading(leading);
		commentParagraph.setFirstLineIndent(-t90);
		commentParagraph.setKeepTogether(false);
		commentParagraph.add(status);
		commentParagraph.add(new Chunk(new VerticalPositionMark(),  t90));
		Chunk commentBody = new Chunk(commentText, f);
		if (Configuration.shadeComments)
			commentBody.setBackground(baseColor, 0, 4, 0, 4);
		commentParagraph.add(commentBody);
		// Two blank lines follow the comment only when there is comment text. An empty comment
		// puts the requirement title straight after the label.
		if (!commentText.equals(""))
			addEmptyLine(commentParagraph, 2);
		return commentParagraph;
	}
	
	/**
	 * Read by addHeader during createReport, so it must be set first. A value of 0 means no logo.
	 */
	public void setLogoIndex(int index) {
		logoIndex = index;
	}

	/**
	 * Must be set before createReport, because both nameFile and createReport read this flag.
	 */
	public void setPreview(boolean preview) {
		this.preview = preview;
	}
}
