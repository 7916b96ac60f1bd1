/*
 * Holds the program's user-adjustable settings as static fields, with one shared instance whose
 * private constructor writes the defaults into those fields. The constructor runs when the class
 * loads, through the initializer of config. It derives every folder path from the canonical
 * working directory, sets the flags, and sizes the dialogs by the screen's DPI, so an SWT Display
 * must already exist on the loading thread. makeFont and makeHilightColor turn the stored values
 * into SWT resources, makeArchiveDir creates the archive folder under projDir, and toXML writes
 * the settings out as lines of one XML element.
 */
package topLevel;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import baseClasses.Person;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

/**
 * True singleton: long-term data associated with program operation that the
 * user can modify.
 * <p>
 * The instance variables of this class are static. For this reason the serialVersionUID is explicitly
 * encoded. It should only need updating when an instance variable's type changes
 */
public class Configuration implements Serializable {
	private static final long serialVersionUID = 7112992314533778696L;
	/**
	 * Class loading calls the constructor here, so the class must first be touched on the UI
	 * thread after the Display exists; otherwise Display.getCurrent() in the constructor returns
	 * null and throws.
	 */
	public static Configuration config = new Configuration();

	public static String userHomeDir, baseInstallDir, resourcesDir, demoDir, imagesDir, oldImagesDir, dataDir, formsDir, helpDir, 
		exportDir, bulletinsDir, standardsDir, rasDir, backupDir, projDir, photoDir, licenseFile, signOffText;
	private static String archiveDir;

	public static String fontName;
	public static Font font, bigFont, boldFont;
	public static int fontSize, fontStyle, topMargin, leftMargin, rightMargin, bottomMargin, logoScaleFactor, alertIndex, tabIndex, projectSortColumn, projectSortDirection;
	public static Color fontHilightColor;
	public static Point mainDialogSize, mainDialogMinSize, mainDialogLocation, reportDialogSize;
	public static Rectangle displayBounds; 
	
	public static String[] fileNames = {
			"EAB229N (filled)", "EAB241N (filled)", "EAB242N (filled)", "EAB243N (filled)",
			"EAB244N (filled)", "EAB246N (filled)", "EAB247N (filled)"
	};
	/**
	 * Fixed once at class load, so it stays 7 even if fileNames is later replaced; toXML loops up
	 * to this count, so the two must match.
	 */
	public static int numForms = fileNames.length;
	public static boolean  watermark, showHidden, shadeAdvisories, shadeComments, autoBackup, updatedLetters, 
		updatedLetterTitles, letterManagerOpen, letterEditorOpen, letterheadManagerOpen, letterheadEditorOpen, quickCommentOpen, 
		quickTransactionOpen, quickAlertOpen, autoAlert, reportTemplateOpen, printOnAccept, printLogo, printViolationsFirst, 
		fillFormsWithBlack, excludeProjectDateCost, commentFirst, boldComment, useColor, useTrackingNumber, useFileLocks, projectMonitor, 
		monitorAlert, printParentChapterTitle, autoStatus, signatureDialogOpen, displayContactName;
	public static final boolean customVersion = false;
	public static final boolean tas2022 = false;
	public static final String version = (customVersion ? "Custom " : "") + "4.2.5" + " (64-bit)";
	public static final String buildNumber = "476 02Oct2025";
	public static final String programName = "RAScal 4.2.5";
	/**
	 * Display scale factor: horizontal DPI divided by the 96-DPI baseline, set in the constructor
	 * and used to scale the default dialog sizes.
	 */
	public static float dsf;
	
	/**
	 * Constructor
	 */
	private Configuration() {
		userHomeDir = System.getProperty("user.home");
		File baseInstall = new File(".");
		// On IOException the trace is printed and baseInstallDir keeps its earlier value, which is
		// null on the first construction, and the paths below are still built from it.
		try {
			baseInstallDir = baseInstall.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		projDir     = baseInstallDir + "/projects";
		backupDir   = baseInstallDir + "/backup";
		resourcesDir= baseInstallDir + "/resources";
		demoDir     = baseInstallDir + "/demo files";
		dataDir     = resourcesDir + "/data";
		formsDir    = resourcesDir + "/forms";
		helpDir     = resourcesDir + "/Help/html";
		oldImagesDir= resourcesDir + "/images";
		// The images used now sit under the help tree; oldImagesDir keeps the resources/images
		// location.
		imagesDir   = helpDir + "/images";
		exportDir   = baseInstallDir + "/export";
		bulletinsDir= resourcesDir + "/bulletins";
		standardsDir= resourcesDir + "/standards";
		rasDir      = resourcesDir + "/ras";
	
		// Photos default to the user's home folder rather than a folder under the install
		// directory.
		photoDir = userHomeDir;
		licenseFile = dataDir + "/RAScal.lic";

		watermark = false;
		showHidden = false;
		shadeAdvisories= true;
		shadeComments = false;
		autoBackup = true;
		updatedLetters = false;
		updatedLetterTitles = false;
		letterManagerOpen = false;
		letterEditorOpen = false;
		useColor = false;  // default for reports

		fontName = "Arial";
		fontSize = 10;
		fontStyle = SWT.NONE;
		// Default highlight is black; makeHilightColor replaces it and toXML reads its RGB parts.
		fontHilightColor = new Color(RAScalTop.display, 0, 0, 0);
		topMargin = 10;
		leftMargin = 10;
		rightMargin = 10;
		bottomMargin = 10;
		logoScaleFactor = 100;
		quickCommentOpen = false;
		quickTransactionOpen = false;
		quickAlertOpen = false;
		useTrackingNumber = false;
		useFileLocks = false;
		projectMonitor = false;
		monitorAlert = false;
		printParentChapterTitle = false;
		printViolationsFirst = true;
		fillFormsWithBlack = false;
		excludeProjectDateCost = true;
		commentFirst = true;
		boldComment = false;
		
		signatureDialogOpen = false;
		projectSortColumn = 0;
		projectSortDirection = 0;

		// For example, a 144-DPI screen gives 144/96 = 1.5.
		dsf = Display.getCurrent().getDPI().x/96.0f;
		displayBounds = Display.getCurrent().getBounds();
		// At dsf 1.5 the report dialog is 1500 by 975 pixels and the main dialog 1395 by 900; the
		// fractional part is truncated by the int cast.
		reportDialogSize = new Point((int)(1000.0f*dsf), (int)(650.0f*dsf));
		mainDialogSize = new Point((int)(930.0f*dsf), (int)(600.0f*dsf));
		mainDialogMinSize = new Point((int)(930.0f*dsf), (int)(600.0f*dsf));
		// The window position is in screen pixels and is not scaled by dsf.
		mainDialogLocation = new Point(100, 100);
		reportTemplateOpen = false;
		alertIndex = 3;
		tabIndex = 0;
		autoAlert = true;
		printOnAccept = true;
		printLogo = false;
		autoStatus = true;
		displayContactName = false; // use prefix and suffix
		signOffText = "Sincerely,";
	}

	public static void makeArchiveDir() {
		// Built from projDir at call time, so call this only after projDir holds its final value.
		// mkdir creates just the last folder, so projDir itself must already exist. If creation
		// fails, the user is warned and archiveDir becomes the empty string.
		archiveDir  = projDir + "/archive";
		File archDir = new File(archiveDir);
		if (!archDir.exists()) {
			boolean rc = archDir.mkdir();
			if (!rc) {
				MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
				mb.setMessage("Could not produce the Archive Folder!");
				mb.setText("Warning");
				mb.open();
				archiveDir = "";
			}
		}
	}
	
	/**
	 * Returns null until makeArchiveDir has run, and the empty string if that call could not
	 * create the folder.
	 */
	public static String getArchiveDir() {
		return archiveDir;
	}
	/**
	 * Method to obtain the configuration
	 * @return a reference to the Configuration object
	 */
	public static Configuration getConfiguration() {
		// The static initializer has already set config, so a new instance is built here only if
		// something has set config to null.
		if (config == null) {
			config = new Configuration();
		}
		return config;
	}
	
	/**
	 * Method to reset the configuration
	 * @return a reference to the Configuration object
	 */
	public static Configuration resetConfiguration() {
		// Building a new instance reassigns every field the constructor sets, including the folder
		// paths, so any values loaded or changed by the user are replaced by defaults.
		config = new Configuration();
		return config;
	}

	/**
	 * Make the fonts to be used by the program. 
	 */
	public static void makeFont() {
		// The old fonts are disposed first because SWT fonts hold OS resources that are freed only
		// by dispose. Only font follows fontName, fontSize and fontStyle; bigFont and boldFont are
		// always bold, at sizes 12 and 10.
		if (font != null) font.dispose();
		if (bigFont != null) bigFont.dispose();
		if (boldFont != null) boldFont.dispose();
		font = new Font(RAScalTop.display, fontName, fontSize, fontStyle);
		bigFont = new Font(RAScalTop.display, fontName, 12, SWT.BOLD);
		boldFont = new Font(RAScalTop.display, fontName, 10, SWT.BOLD);
	}
	
	/**
	 * This is an instance method although it writes a static field, so call it through config.
	 */
	public void makeHilightColor (int red, int green, int blue) {
		fontHilightColor = new Color(RAScalTop.display, red, green, blue);
	}

	/**
	 * Produce a representation of the persistent data that can be written to a file.
	 * 
	 * Note:  Keep directory and file names inside a CDATA section to support folder names that have 
	 * "special" XML characters in them (e.g., '<' and '&').
	 * 
	 * @return a list of strings
	 */
	public static ArrayList<String> toXML() {
		// Each string is one line. The attributes of the Config start tag come first, and the ">"
		// that closes that tag is on the DisplayName line. The child elements with folder paths
		// follow, then the end tag. Of the attribute values, only signOffText passes through
		// Person.substituteChars.
		ArrayList<String> out = new ArrayList<String>();

		out.add("<Config");
		out.add("  RAScalVersion=\"" + Configuration.version + "\"");
		out.add("  BuildNumber=\"" + Configuration.buildNumber + "\"");
		out.add("  ShowArchive=\"" + showHidden + "\"");
		out.add("  AlertIndex=\"" + alertIndex + "\"");
		out.add("  TabIndex=\"" + tabIndex + "\"");
		out.add("  FontName=\"" + fontName + "\"");
		out.add("  FontSize=\"" + fontSize + "\"");
		out.add("  FontStyle=\"" + fontStyle + "\"");
		// fontHilightColor is set by the constructor, so it is non-null here unless a caller has
		// cleared it.
		out.add("  fontRed=\""   + fontHilightColor.getRed() + "\"");
		out.add("  fontGreen=\"" + fontHilightColor.getGreen() + "\"");
		out.add("  fontBlue=\""  + fontHilightColor.getBlue() + "\"");
		out.add("  TopMargin=\""    + topMargin + "\"");
		out.add("  LeftMargin=\""   + leftMargin + "\"");
		out.add("  RightMargin=\""  + rightMargin + "\"");
		out.add("  BottomMargin=\"" + bottomMargin + "\"");
		out.add("  MainDialogWidth=\""  + mainDialogSize.x + "\"");
		out.add("  MainDialogHeight=\"" + mainDialogSize.y + "\"");
		out.add("  MainDialogXLoc=\""  + mainDialogLocation.x + "\"");
		out.add("  MainDialogYLoc=\"" + mainDialogLocation.y + "\"");
		out.add("  ReportDialogWidth=\""  + reportDialogSize.x + "\"");
		out.add("  ReportDialogHeight=\"" + reportDialogSize.y + "\"");
		out.add("  UseTrackNumber=\"" + useTrackingNumber + "\"");
		out.add("  UseFileLocks=\""   + useFileLocks + "\"");
		out.add("  ProjectMonitor=\"" + projectMonitor + "\"");
		out.add("  MonitorAlert=\""   + monitorAlert + "\"");
		out.add("  PrintParentChapterTitle=\"" + printParentChapterTitle + "\"");
		out.add("  SignOffText=\"" + Person.substituteChars(signOffText) + "\"");
		out.add("  PrintViolationsFirst=\"" + printViolationsFirst + "\"");
		out.add("  FillFormsWithBlack=\"" + fillFormsWithBlack + "\"");
		out.add("  ExcludeReportDateCost=\"" + excludeProjectDateCost + "\"");
		out.add("  CommentFirst=\"" + commentFirst + "\"");
		out.add("  BoldComment=\"" + boldComment + "\"");
		
		// With the seven default names this writes FileName0 through FileName6.
		for (int i = 0; i < Configuration.numForms; i++) {
			String name = "  FileName" + i + "=\"" + Configuration.fileNames[i] + "\"";
			out.add(name);
		}
		out.add("  AutoAlert=\"" + autoAlert + "\"");
		out.add("  UseReportColor=\"" + useColor + "\"");
		out.add("  ShadeAdvisories=\"" + shadeAdvisories + "\"");
		out.add("  ShadeComments=\"" + shadeComments + "\"");
		out.add("  UpdatedLetters=\"" + updatedLetters + "\"");
		out.add("  UpdatedLetterTitles=\"" + updatedLetterTitles + "\"");
		out.add("  PrintOnAccept=\"" + printOnAccept + "\"");
		out.add("  PrintLogo=\"" + printLogo + "\"");
		out.add("  LogoScaleFactor=\"" + logoScaleFactor + "\"");
		out.add("  SortColumn=\"" + projectSortColumn + "\"");
		out.add("  SortDirection=\"" + projectSortDirection + "\"");
		out.add("  AutoStatus=\"" +  autoStatus + "\"");
		out.add("  AutoBackup=\"" +  autoBackup + "\"");
		// This line must stay last among the attributes, because its trailing ">" ends the start
		// tag before the child elements.
		out.add("  DisplayName=\"" +  displayContactName + "\">");
		
		out.add("  <BackupDir><![CDATA["  + backupDir + "]]></BackupDir>");
		out.add("  <ProjDir><![CDATA["   + projDir + "]]></ProjDir>");
		out.add("  <ExportDir><![CDATA["  + exportDir + "]]></ExportDir>");
		out.add("  <PhotoDir><![CDATA["  + photoDir + "]]></PhotoDir>");
		
		out.add("</Config>");
	
		return out;
	}
	
}
