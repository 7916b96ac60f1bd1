/*
 * Covers generating reports and working in the report dialog. The tests cover a saved report
 * rendered to PDF with its item, the logo drawn at its scale, tree colors that follow the
 * children's statuses, a comment declined on save, newest-first ordering, and a requirements write
 * that fails. The project helper builds the shared unsaved project R1 with a RAS contact. The
 * dialog tests drive SWT by hand: collect maps each tree item's data key to its TreeItem, select
 * and mark fire Selection events the way clicks would, and the assertions then read colors and
 * enabled states.
 */
package dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.Matrix;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import baseClasses.Logo;
import baseClasses.Person;
import baseClasses.Project;
import baseClasses.RAScalTime;
import baseClasses.Report;
import baseClasses.ReportItem;
import dataGeneration.TASRequirements;
import database.LogoList;
import panels.ReportComparator;
import reportGeneration.ReportGenerator;
import topLevel.Configuration;
import topLevel.ProgramFixture;
import topLevel.RAScalTop;
import utilities.TreeUtilities;

public class ReportTest extends ProgramFixture {

	/**
	 * Builds project R1 in memory only; the tests that need a file call saveProjectXML themselves.
	 */
	private static Project project() {
		Project project = new Project();
		project.setProjectNum("R1");
		project.setProjectName("Clinic");
		Person ras = new Person();
		ras.setNameFirst("Rita");
		ras.setNameLast("Ames");
		project.setRas(ras);
		return project;
	}

	@Test
	public void savedReportIsGeneratedWithItsItems() throws Exception {
		Project project = project();
		Report report = new Report();
		report.setCode("Texas Accessibility Standard (2012)");
		report.setTitle("Inspection Report");
		report.setInspectionDate(new RAScalTime());
		ReportItem item = new ReportItem("4.3.3");
		item.setStatus(ReportItem.Status.VIOLATION);
		item.setComment("Running slope is 1:16.");
		report.addReportItem(item);
		project.addReport(report);
		project.saveProjectXML();

		// Reloaded by project number, so the generator works from what was saved rather than from
		// the objects built above.
		Project saved = new Project("R1");
		closeNextBox(); // the viewer, where none is installed
		new ReportGenerator(saved.getReports().get(report.getUniqueID()), null, saved).createReport();
		PdfReader reader = new PdfReader(Configuration.projDir + "/R1/Inspection Report.pdf");
		String text = PdfTextExtractor.getTextFromPage(reader, 1);
		assertTrue(text, text.contains("Violation:"));
		assertTrue(text, text.contains("Running slope is 1:16."));
		assertTrue(text, text.contains("403.3 Slope"));
		// Whitespace is collapsed so that line breaks between the footer parts do not affect the
		// match.
		assertTrue(text, text.replaceAll("\\s+", " ").contains("1 of R1 1")); // page 1 of 1
	}

	@Test
	public void reportCarriesTheLogoAtItsScale() throws Exception {
		// A 200 by 100 pixel image is written into dataDir and registered as a logo at 50.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", new File(Configuration.dataDir, "logo.png"));
		LogoList.add(new Logo("logo.png", 50));
		Project project = project();
		Report report = new Report();
		report.setCode("Texas Accessibility Standard (2012)");
		report.setTitle("Inspection Report");
		project.addReport(report);
		// The index of the logo just added, since it is the last one in the list.
		project.setLogoIndex(LogoList.getSize() - 1);
		project.saveProjectXML();

		closeNextBox(); // the viewer, where none is installed
		ReportGenerator generator = new ReportGenerator(report, null, project);
		generator.setLogoIndex(project.getLogoIndex());
		generator.createReport();
		// Collects the horizontal scale of every image drawn on page 1; exactly one image at width
		// 100 is expected.
		final List<Float> widths = new ArrayList<Float>();
		new PdfReaderContentParser(new PdfReader(Configuration.projDir + "/R1/Inspection Report.pdf")).processContent(1,
				new RenderListener() {
					public void renderImage(ImageRenderInfo image) {
						// An image is drawn into a unit square, so the I11 entry of its transform
						// is its drawn width in points when it is not rotated.
						widths.add(image.getImageCTM().get(Matrix.I11));
					}
					public void renderText(TextRenderInfo text) {}
					public void beginTextBlock() {}
					public void endTextBlock() {}
				});
		assertEquals(Arrays.asList(100f), widths); // 200 pt wide at 50 %
	}

	/**
	 * In SWT, setSelection does not notify listeners, so a Selection event carrying the item is
	 * sent by hand.
	 */
	private static void select(Tree tree, TreeItem item) {
		tree.setSelection(item);
		Event e = new Event();
		e.item = item;
		tree.notifyListeners(SWT.Selection, e);
	}

	/**
	 * Selects the paragraph, then sets and fires the status radio found by its label, as a user
	 * click would.
	 */
	private static void mark(ReportDialog dialog, Hashtable<String, TreeItem> items, String key, String status) {
		select(dialog.getTree(), items.get(key));
		Button radio = find(dialog.getShell(), status);
		radio.setSelection(true);
		radio.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Walks the tree depth first and keys each item by the String stored as its data, such as
	 * "4.3.3".
	 */
	private static void collect(TreeItem[] items, Hashtable<String, TreeItem> into) {
		for (TreeItem item : items) {
			into.put((String) item.getData(), item);
			collect(item.getItems(), into);
		}
	}

	@Test
	public void parentsShowTheirChildrensStatus() {
		Report report = new Report();
		report.setCode("Texas Accessibility Standard (2012)");
		ReportDialog dialog = new ReportDialog(RAScalTop.topShell, project(), null, report, report.getUniqueID(),
				ReportDialog.Type.NEW, false);
		Hashtable<String, TreeItem> items = new Hashtable<String, TreeItem>();
		collect(dialog.getTree().getItems(), items);
		select(dialog.getTree(), items.get("4")); // the first selection only leaves paragraph 1

		mark(dialog, items, "4.4.2", "Acceptable");
		mark(dialog, items, "4.3.3", "Unacceptable");
		// The colors are read after selecting paragraph 6, away from the two marked items.
		select(dialog.getTree(), items.get("6"));
		// An acceptable child leaves 4.4 green and an unacceptable one leaves 4.3 red; 4 has one
		// child of each and shows red.
		assertEquals(dialog.GREEN, items.get("4.4").getForeground());
		assertEquals(dialog.RED, items.get("4.3").getForeground());
		assertEquals(dialog.RED, items.get("4").getForeground());

		TreeUtilities tree = new TreeUtilities(items, report, dialog);
		// The parent list runs from the nearest parent upward; the children list is depth first in
		// tree order.
		assertEquals(Arrays.asList("4.3", "4"), tree.getItemParentList("4.3.3"));
		assertEquals(Arrays.asList("4.2", "4.2.1", "4.3", "4.3.3", "4.4", "4.4.2"), tree.getItemChildrenList("4"));
		assertTrue(tree.childrenHaveAnyColor("4"));
		// Gray set on the children of 4 reaches the grandchild 4.3.3, and afterwards
		// getChildrenColor for 4 reports BLACK.
		tree.setChildrenColor("4", dialog.GRAY);
		assertEquals(dialog.GRAY, items.get("4.3.3").getForeground());
		assertEquals(dialog.BLACK, tree.getChildrenColor("4"));
		select(dialog.getTree(), items.get("4.2")); // gray, with no status of its own
		// The status radios are disabled on the gray item 4.2 and enabled again on 4.4.2.
		assertFalse(find(dialog.getShell(), "Acceptable").isEnabled());
		select(dialog.getTree(), items.get("4.4.2"));
		assertTrue(find(dialog.getShell(), "Acceptable").isEnabled());
	}

	@Test
	public void aCommentWithoutStatusIsNotSavedWhenTheUserSaysNo() {
		Project project = project();
		Report report = new Report();
		report.setCode("Texas Accessibility Standard (2012)");
		ReportDialog dialog = new ReportDialog(RAScalTop.topShell, project, null, report, report.getUniqueID(),
				ReportDialog.Type.NEW, false);
		Hashtable<String, TreeItem> items = new Hashtable<String, TreeItem>();
		collect(dialog.getTree().getItems(), items);
		select(dialog.getTree(), items.get("4"));
		// Only the shell's direct children are searched; the empty combo gets a value and the
		// multi-line text gets the comment.
		for (Control c : dialog.getShell().getChildren()) {
			if (c instanceof Combo && ((Combo) c).getText().isEmpty()) ((Combo) c).setText("Walkthrough");
			if (c instanceof Text && (c.getStyle() & SWT.MULTI) != 0) ((Text) c).setText("Ramp too steep");
		}
		closeNextBox(); // "Do you want to save this paragraph?" answered without Yes
		find(dialog.getShell(), "Save").notifyListeners(SWT.Selection, new Event());
		// After the save is declined, the report must not have been added to the project.
		assertFalse(project.getReports().containsKey(report.getUniqueID()));
	}

	@Test
	public void reportsAreListedNewestFirst() {
		Report older = new Report(), newer = new Report();
		// With IDs 9 and 10, the comparator must put 10 first.
		older.setUniqueId(9);
		newer.setUniqueId(10);
		List<Report> reports = new ArrayList<Report>(Arrays.asList(older, newer));
		reports.sort(new ReportComparator());
		assertEquals(Arrays.asList(newer, older), reports);
	}

	@Test(expected = IOException.class)
	public void requirementsThatCannotBeWrittenAreReported() throws IOException {
		// The folder "missing" is never created, so the write must throw IOException.
		new TASRequirements().saveRequirements(base + "/missing/2012DB.dat");
	}
}
