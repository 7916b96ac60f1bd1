/*
 * Writes the generated resources as files under the two module resource folders, using paths
 * relative to the working directory. The outputs are fillable form PDFs and their instruction
 * pages, serialized standards data, figure images, and placeholder PDFs that hold only a title.
 * main runs the forms step, then the standards step, then the placeholder pages. Each writer opens
 * and closes its own Document and PdfWriter, so the steps share only the path and font constants.
 * Forms are laid out top-down from fixed coordinates, one labelled widget per field name. Each
 * standards table becomes a tree list and a TASRequirements set, saved side by side under one
 * code.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfFormField;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.RadioCheckField;
import com.itextpdf.text.pdf.TextField;

import dataGeneration.TASRequirement;
import dataGeneration.TASRequirements;

/**
 * Makes the generated resources in their plainest working form: the TDLR form templates and
 * their instruction pages, the standards data that reports are built on (with the program's
 * own TASRequirement classes), and the placeholder documents that the installer lays out.
 * Run from the checkout after a build; the README gives the command.
 */
public class MakeResources {
	/**
	 * The paths are relative, so the tool only finds its targets when run with the checkout root
	 * as the working directory.
	 */
	static final String MAIN = "002_dialogs/src/main/resources/";
	static final String INSTALLER = "001_installer/src/main/resources/";
	/**
	 * TITLE is used for the heading of each page and LABEL for the 8-point field labels.
	 */
	static final Font TITLE = new Font(Font.FontFamily.HELVETICA, 16, Font.BOLD);
	static final Font LABEL = new Font(Font.FontFamily.HELVETICA, 8);

	public static void main(String[] args) throws Exception {
		forms();
		standards();
		// The page helper creates missing parent folders, so the standards, ras and bulletins
		// subfolders need not exist beforehand.
		for (String name : new String[] {"TAS 1994", "TAS 2012", "2010ADA"})
			page(INSTALLER + "standards/" + name + ".pdf", name);
		for (String name : new String[] {"RAS Procedures 2007", "RAS Procedures 2018", "AB Rules",
				"Government Code Chapter 469"})
			page(INSTALLER + "ras/" + name + ".pdf", name);
		for (String name : new String[] {"RAS Bulletin 2024-01", "TM 2024-01"})
			page(INSTALLER + "bulletins/" + name + ".pdf", name);
	}

	// ---------------------------------------------------------------- forms

	static void forms() throws Exception {
		List<String> ownerAgent = Arrays.asList("Owner", "Agent");
		// The arguments are, in order: file stem, heading, optional choice list, then field names
		// in the order they stack down the page. Each name also becomes the PDF field name exactly
		// as written.
		form("EAB229N", "EAB229 Owner or Agent Registration Form", null,
				"Project Number", "Project name", "Physical Address", "RAS Name", "RAS #",
				"RAS Company", "RAS Address", "RAS Phone #", "RAS Email", "Owner or Agent",
				"Buildingfacility Owner or Designee", "Representative", "Building/Facility Address",
				"Owner/Rep Phone", "Owner/Rep Email", "Printed Name of Owner or Agent");
		form("EAB241N", "EAB241 Owner or Agent Designation Form", null,
				"TDLR Project", "Project Name", "Building or Facility Name", "Physical Address",
				"Owner or Agent", "Representative", "BuildingFacility Owner or Designee", "Address",
				"Email", "Phone Number", "Address_2", "Email_2", "Phone Number_2",
				"RAS Company if applicable", "RAS Name", "RAS");
		// The first entry of the choice list names the field that becomes a combo box; the
		// remaining four entries are its options.
		form("EAB242N", "EAB242 Design Professional Form",
				Arrays.asList("License Type", "Architect", "Landscape Architect", "Reg Interior Designer", "Engineer"),
				"Name", "Address", "Phone Number", "Email", "License", "License Type", "Project Name",
				"TDLR Project", "Physical Address", "RAS name", "RAS #");
		form("EAB243n", "EAB243 Owner Information Form",
				Arrays.asList("Type of Business", "Individual", "Sole Proprietorship", "Corporation", "Trust or Estate",
						"Other - Write in"),
				"TDLR Project Number", "Project Name", "Building or Facility Name", "CAD Account Number",
				"Physical Address", "Type of Business", "Other type of business",
				"Building or Facility Owner", "Name of Owner's Representative", "Complete Address",
				"Owner Email Address", "Owner Phone Number", "Printed Name of Owner", "Owners Title",
				"Name of Designated Agent", "Name of Agen't Representative",
				"Designated Agent's Address", "Designated Agent's Email",
				"Designated Agent's Phone Number");
		form("EAB244N", "EAB244 RAS Inspection Request Form", null,
				"TDLR Project", "Project Name", "Building or Facility Name", "Physical Address", "Name",
				"RAS", "CompanyAgency", "Physical Address_2", "RAS Phone Number", "RAS Email",
				"RAS Signature");
		form("EAB247N", "EAB247 Business Owner Information Form",
				Arrays.asList("Business Type", "Limited Partnership", "LLP", "LLC", "Other"),
				"TDLR Project Number", "Project Name", "Building or Facility Name", "CAD Account Number",
				"Complete Physical Address", "Business Type", "Other Business Type",
				"Business or Facility Owner", "Owner's Complete Address");
		eab246();
		// Instruction pages take the first six characters as their title, so EAB243i gives EAB243
		// Instructions.
		for (String name : new String[] {"EAB229I", "EAB241I", "EAB242I", "EAB243i", "EAB244I", "EAB247I"})
			page(MAIN + "forms/" + name + ".pdf", name.substring(0, 6) + " Instructions");
		System.out.println("forms done");
	}

	/** One page with the form's name and a labelled field under each name; choices go to the first name given with them. */
	static void form(String file, String title, List<String> choices, String... names) throws Exception {
		// The head of the list is taken as the field name before the list is cut down to the
		// options; with null choices both stay null, and no name becomes a combo box.
		String choiceName = choices == null ? null : choices.get(0);
		if (choices != null) choices = choices.subList(1, choices.size());
		Document document = new Document(PageSize.LETTER);
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(MAIN + "forms/" + file + ".pdf"));
		document.open();
		PdfContentByte cb = writer.getDirectContent();
		// Coordinates are points from the lower left of the 612 by 792 Letter page, so 740 places
		// the heading near the top, above the first row at 700.
		ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, new Phrase(title, TITLE), 40, 740, 0);
		float y = 700;
		for (String name : names) {
			boolean signature = name.equals("RAS Signature"); // FormEAB244 draws the picture at (120, 290)
			// The signature row jumps to y 290 regardless of the rows before it, and its box
			// starts at x 120 instead of 230, so it spans 120 to 570.
			if (signature) y = 290;
			// The label baseline is raised 4 points so that it sits inside the row's 16-point-high
			// box.
			ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, new Phrase(name, LABEL), 40, y + 4, 0);
			Rectangle box = new Rectangle(signature ? 120 : 230, y, 570, y + 16);
			// This name always becomes a two-button radio group in any form that lists it, and it
			// is checked before the choice field, so it wins even if named as the choice.
			if (name.equals("Owner or Agent")) {
				RadioCheckField radio = new RadioCheckField(writer, null, name, null);
				// The group is the parent field that carries the name; true means a chosen button
				// cannot be clicked off, and false keeps buttons with equal values from switching
				// on together.
				PdfFormField group = radio.getRadioGroup(true, false);
				float x = 230;
				for (String value : Arrays.asList("Owner", "Agent")) {
					ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, new Phrase(value, LABEL), x + 18, y + 4, 0);
					// Each button is a 14-point square whose on-state is its value; the buttons
					// sit 80 points apart, at x 230 and 310, with their labels 18 points to the
					// right.
					RadioCheckField button = new RadioCheckField(writer, new Rectangle(x, y, x + 14, y + 14), null, value);
					button.setCheckType(RadioCheckField.TYPE_CIRCLE);
					button.setBorderWidth(1);
					group.addKid(button.getRadioField());
					x += 80;
				}
				// Only the group is added as an annotation; the buttons reach the page as its
				// kids.
				writer.addAnnotation(group);
			} else if (name.equals(choiceName)) {
				TextField combo = new TextField(writer, box, name);
				// choices cannot be null here, because choiceName is only set when a list was
				// passed.
				combo.setChoices(choices.toArray(new String[0]));
				combo.setBorderWidth(1);
				writer.addAnnotation(combo.getComboField());
			} else {
				TextField text = new TextField(writer, box, name);
				text.setBorderWidth(1);
				writer.addAnnotation(text.getTextField());
			}
			// Rows are 28 points apart, so starting at 700 the sixteenth name of EAB229N lands at
			// 700 - 15 * 28 = 280.
			y -= 28;
		}
		document.close();
	}

	/** EAB246 is not fillable: the program stamps its values where these labels stand. */
	static void eab246() throws Exception {
		Document document = new Document(PageSize.LETTER);
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(MAIN + "forms/EAB246.pdf"));
		document.open();
		PdfContentByte cb = writer.getDirectContent();
		ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, new Phrase("EAB246 Owner Contact Form", TITLE), 40, 740, 0);
		// at[i] holds the x and y in points for labels[i], so the two arrays must keep the same
		// length and order.
		float[][] at = {{100, 576}, {400, 576}, {90, 283}, {330, 283}, {90, 254}, {330, 254}};
		String[] labels = {"Project Name", "Project Number", "Owner or Agent", "Representative", "Phone", "Email"};
		for (int i = 0; i < labels.length; i++)
			ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, new Phrase(labels[i], LABEL), at[i][0], at[i][1], 0);
		document.close();
	}

	/** A plain page holding a title. */
	static void page(String file, String title) throws Exception {
		// Creates any missing parent folder, so callers may name subfolders that do not exist yet.
		new File(file).getParentFile().mkdirs();
		Document document = new Document(PageSize.LETTER);
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		// 306 is half the 612-point page width, so centre alignment puts the title in the middle;
		// y 600 sits in the upper part of the 792-point page.
		ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase(title, TITLE), 306, 600, 0);
		document.close();
	}

	// ---------------------------------------------------------------- standards

	/** {key, number, title, description, exception, advisory, figure}; parents before children. */
	static final String[][] TAS = {
		{"1", "Chapter 1.", "Application and Administration", "Sites, buildings, facilities, and elements shall comply with these standards.", null, null, null},
		{"1.1", "101", "Purpose", "These standards contain scoping and technical requirements for accessibility to buildings and facilities.", null, null, null},
		{"4", "Chapter 4.", "Accessible Routes", "Accessible routes shall comply with this chapter.", null, null, null},
		{"4.2", "402", "Accessible Routes", "Accessible routes shall comply with 402.", null, null, null},
		{"4.2.1", "402.1", "General", "Accessible routes shall comply with 402.", null, null, null},
		{"4.3", "403", "Walking Surfaces", "Walking surfaces that are a part of an accessible route shall comply with 403.", null, null, null},
		{"4.3.3", "403.3", "Slope", "The running slope of walking surfaces shall not be steeper than 1:20. The cross slope of walking surfaces shall not be steeper than 1:48.", null,
			"Advisory 403.3 Slope. A running slope of 1:20 or less is not a ramp.", null},
		{"4.4", "404", "Doors, Doorways, and Gates", "Doors, doorways, and gates that are part of an accessible route shall comply with 404.", null, null, null},
		{"4.4.2", "404.2.3", "Clear Width", "Door openings shall provide a clear width of 32 inches minimum.",
			"EXCEPTION: In alterations, a projection of 5/8 inch maximum into the required clear width shall be permitted for the latch side stop.", null, null},
		{"6", "Chapter 6.", "Plumbing Elements and Facilities", "Plumbing elements and facilities shall comply with this chapter.", null, null, null},
		{"6.4", "604", "Water Closets and Toilet Compartments", "Water closets and toilet compartments shall comply with 604.", null, null, null},
		{"6.4.2", "604.2", "Location", "The water closet shall be positioned with a wall or partition to the rear and to one side. The centerline of the water closet shall be 16 inches minimum to 18 inches maximum from the side wall or partition.", null, null, "Fig604_2.png"},
	};
	/**
	 * Uses the same seven-column rows as TAS, but here every key equals its section number,
	 * whereas TAS stores number 404.2.3 under key 4.4.2.
	 */
	static final String[][] TAS1994 = {
		{"1", "1", "Purpose", "These standards set out requirements for accessibility to public buildings and facilities.", null, null, null},
		{"4", "4", "Accessible Elements and Spaces", "Accessible elements and spaces shall comply with section 4.", null, null, null},
		{"4.3", "4.3", "Accessible Route", "Accessible routes shall comply with 4.3.", null, null, null},
		{"4.3.3", "4.3.3", "Width", "The minimum clear width of an accessible route shall be 36 in except at doors.", null, null, null},
		{"4.3.7", "4.3.7", "Slope", "An accessible route with a running slope greater than 1:20 is a ramp and shall comply with 4.8. Cross slope shall not exceed 1:50.", null,
			"Advisory 4.3.7 Slope. Gentler slopes help people who use walking aids.", null},
		{"4.13", "4.13", "Doors", "Doors required to be accessible shall comply with 4.13.", null, null, null},
		{"4.13.5", "4.13.5", "Clear Width", "Doorways shall have a minimum clear opening of 32 in with the door open 90 degrees.",
			"EXCEPTION: Doors not requiring full user passage, such as shallow closets, may have a clear opening of 20 in minimum.", null, "Fig4_13_5.png"},
	};
	/**
	 * Rows keep plain dotted keys while the displayed numbers carry the R prefix, so key 3.2.6 is
	 * shown as R302.6.
	 */
	static final String[][] PROWAG = {
		{"1", "Chapter R1.", "Application and Administration", "Newly constructed and altered pedestrian facilities in the public right-of-way shall comply with these guidelines.", null, null, null},
		{"1.1", "R101", "General", "These guidelines contain requirements for pedestrian facilities in the public right-of-way.", null, null, null},
		{"3", "Chapter R3.", "Technical Requirements", "Pedestrian facilities shall comply with this chapter.", null, null, null},
		{"3.2", "R302", "Pedestrian Access Routes", "Pedestrian access routes shall comply with R302.", null, null, null},
		{"3.2.3", "R302.3", "Continuous Width", "The continuous clear width of pedestrian access routes shall be 4.0 feet minimum, exclusive of the width of the curb.",
			"EXCEPTION: Where the pedestrian access route is less than 5.0 feet wide, passing spaces shall be provided.", null, null},
		{"3.2.6", "R302.6", "Cross Slope", "The cross slope of pedestrian access routes shall be 2 percent maximum.", null,
			"Advisory R302.6 Cross Slope. Steeper cross slopes make wheelchairs veer toward the gutter.", null},
		{"3.4", "R304", "Curb Ramps and Blended Transitions", "Curb ramps and blended transitions shall comply with R304.", null, null, "FigR304.png"},
	};

	/**
	 * The TAS table is written under three codes and the PROWAG table under two, each code getting
	 * its own pair of files.
	 */
	static void standards() throws Exception {
		write("TAS2012", TAS);
		write("TAS2022", TAS);
		write("ada", TAS);
		write("TAS1994", TAS1994);
		write("prowag", PROWAG);
		write("prowag2023", PROWAG);
		for (String figure : new String[] {"fig604_2.png", "fig4_13_5.png", "figr304.png"}) {
			// Each figure is a blank 200 by 120 picture; it is filled white because a new
			// TYPE_INT_RGB image starts out black.
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(200, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, 200, 120);
			javax.imageio.ImageIO.write(img, "png", new File(MAIN + "images/" + figure));
		}
		System.out.println("standards done");
	}

	static void write(String code, String[][] items) throws Exception {
		// The tree keeps only key, number and title for each row, in table order, so parents stay
		// ahead of their children as the tables require.
		ArrayList<String[]> tree = new ArrayList<String[]>();
		TASRequirements requirements = new TASRequirements();
		for (String[] item : items) {
			tree.add(new String[] {item[0], item[1], item[2]});
			TASRequirement r = new TASRequirement();
			r.setNumber(item[1]);
			r.setTitle(item[2]);
			// The full title is reused as the short title.
			r.setShortTitle(item[2]);
			r.addDescription(item[3]);
			// The exception, advisory and figure columns are optional; null leaves the requirement
			// without that part.
			if (item[4] != null) r.addException(item[4]);
			if (item[5] != null) r.addAdvisory(item[5]);
			if (item[6] != null) r.addFigure(item[6]);
			// Requirements are stored under the dotted key, not the displayed number, matching the
			// first column of the tree.
			requirements.addRequirement(item[0], r);
		}
		new File(MAIN + "standards").mkdirs();
		// The tree is serialized as one ArrayList of String arrays to the code plus Tree.dat, for
		// example TAS2012Tree.dat; the try block closes the stream even if writing fails.
		try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(MAIN + "standards/" + code + "Tree.dat"))) {
			os.writeObject(tree);
		}
		// The requirements go beside the tree, in the code plus DB.dat, for example TAS2012DB.dat.
		requirements.saveRequirements(MAIN + "standards/" + code + "DB.dat");
	}
}
