/*
 * Implements the window for filling in one inspection or plan-review report against a standards
 * tree. The window loads a serialized requirement list and requirement database chosen by the
 * report's code, builds a tree of paragraphs from them, and shows the selected paragraph's text,
 * tables and figures as styled text with embedded images. Status radio buttons, comment, photos,
 * chosen figures, exception flags and the advisory checkbox describe one ReportItem at a time.
 * Each tree selection first commits that item into the Report and then loads the next paragraph
 * through displayRequirement and setStatus, in that order. Tree colours mirror the stored
 * statuses, and parent/child rules block contradictory marks. Saving writes the report into the
 * project, panel or template list, then saves the project XML; okToClose tracks unsaved edits for
 * the close prompt.
 */
package dialogs;

import baseClasses.Project;
import baseClasses.RAScalTime;
import baseClasses.Report;
import baseClasses.ReportItem;

import dataGeneration.TASRequirement;
import dataGeneration.TASRequirements;

import database.TemplateList;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import panels.ReportPanel;

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.Help;
import utilities.TestFileCharacters;
import utilities.TreeUtilities;

import parsers.LineParser;

/**
 * The constructor builds and opens the shell itself, so creating an instance is all a caller does.
 * The child dialogs opened from here receive this object and use its public getters and setters to
 * read and change the current paragraph's photos, figures, exceptions and star labels.
 */
public class ReportDialog {

	/**
	 * Only TAS94 is ever assigned, in restoreRequirements. Every other report code leaves the code
	 * field null, and configureStyles then takes its Helvetica branch.
	 */
	public enum Code {TAS94, TAS12}		//Code used
	/**
	 * Each value drives distinct behaviour. NEW and CLONE add the report to the project on save,
	 * and EDIT replaces it. READ_ONLY disables Save, Close and date editing, and renames Cancel to
	 * Close. setData also fills dates and title differently for CLONE, for EDIT/READ_ONLY, and for
	 * everything else.
	 */
	public enum Type {NEW, CLONE, EDIT, READ_ONLY}

	// Button Sizes & Spacing
	private final static int OFFSET         = (int)(25 * RAScalTop.dsf);	// Space between groups (Status, Compression)
	/**
	 * Vertical gap between consecutive status radio buttons. Clear Item uses it plus 2 pixels.
	 */
	private final static int SPACING        = (int)(12 * RAScalTop.dsf);	// Space between radio buttons

	/**
	 * The four star labels show an asterisk beside Attached Photos, General Notes, Attached
	 * Figures and Print Exceptions. Each appears when the current paragraph or report has
	 * something set for that button.
	 */
	private Label codeLabel, commentLabel, titleLabel, dateLabel, inspectionDateLabel, statusLabel,
				compressionLabel, photoStarLabel, notesStarLabel, figureStarLabel, exceptionStarLabel;
	private Text dateText, inspectionDateText;
	/**
	 * A read-only, wrapping view of the current requirement. Tables and figures are embedded as
	 * one-space placeholders that the paint-object listener draws as images.
	 */
	private StyledText descriptionText;
	/**
	 * This caret is created for descriptionText and is disposed explicitly in releaseResources.
	 */
	private Caret caret;
	private Text commentText;
	private Button acceptButton, violationButton, infoButton, notNotedButton, notApplicableButton,
				clearButton, saveButton, closeButton, cancelButton, attachedPhotoButton, includeFiguresButton,
				helpButton, generalNotesButton, printAdvisoryButton, exceptionsButton;
	private Combo compressionCombo, titleCombo;
	private Shell shell;
	/**
	 * Holds this instance so that anonymous listeners can pass the dialog to QuickCommentsDialog,
	 * PhotoDialog, FigureDialog, ExceptionDialog and GeneralNotesDialog.
	 */
	private ReportDialog dialog;

	/**
	 * Each entry of tasList is a String[3]. Index 0 is the dotted key stored as TreeItem data, and
	 * indexes 1 and 2 are joined with a space to form the node text.
	 */
	private String[] tasListElement = new String[3];		//holds elements of tas list
	/**
	 * Filled in restoreRequirements by reading a serialized list from the classpath. populateTree
	 * walks it in order.
	 */
	private ArrayList<String[]> tasList;			//holds all elements of tas list
	/**
	 * Looked up by key in displayRequirement. It is loaded in restoreRequirements from the DB file
	 * name chosen for the report code.
	 */
	private TASRequirements tasRequirements;			//all tas requirements
	/**
	 * Set by displayRequirement to the requirement of the key it last rendered. setStatus and
	 * getExceptions read it, which is why the tree handler calls displayRequirement before
	 * setStatus.
	 */
	private TASRequirement tasRequirement;			//a tas requirement

	private Tree tree;
	/**
	 * The node whose edits are held in the widgets. It stays null until the first tree selection,
	 * and the selection handler treats that null specially.
	 */
	private TreeItem currentTreeItem;

	/**
	 * Maps each dotted key to its TreeItem. populateTree fills it, and the same map object is
	 * shared with every TreeUtilities built here, so lookups and colour changes all act on one set
	 * of nodes.
	 */
	private Hashtable<String, TreeItem> itemHash;

	/**
	 * figures lists every table or figure file rendered for the current requirement. reportFigures
	 * lists those chosen for printing. prepareTable and prepareFigures add each file to both
	 * lists, so by default every figure is chosen.
	 */
	private ArrayList<String> figures, reportFigures;
	/**
	 * Photo entries for the current paragraph. setStatus copies them in from the stored
	 * ReportItem, and they are cleared when the tree moves to another node.
	 */
	private ArrayList<String[]> photos;
	/**
	 * displayRequirement assigns a fresh list, and releaseResources disposes whatever it holds
	 * when the window closes.
	 */
	private ArrayList<Image> imageList;							// a collection of Images to dispose
	/**
	 * One flag per exception of the current requirement. setStatus rebuilds it, and it is written
	 * into the ReportItem when the item is committed or saved.
	 */
	private ArrayList<Boolean> exceptionPrintList;
	/**
	 * While true, tree selections are ignored and the exceptions button will not open a second
	 * ExceptionDialog.
	 */
	private boolean exceptionDialogOpen;

	private TreeUtilities treeUtilities;
	/**
	 * currentKey is the dotted key of the shown paragraph. currentParagraph is its number, passed
	 * to the quick comment dialog. reportItemTitle is the number, a space and the title.
	 */
	private String currentKey, currentParagraph, reportItemTitle;
	private Project project;
	private ReportPanel panel;
	private Report report;
	private ReportItem reportItem;

	/**
	 * Defaults used by a cloned report: the current time and no inspection date. setData replaces
	 * them with the report's own dates for EDIT, READ_ONLY and non-template NEW reports, and the
	 * calendar dialogs receive these objects.
	 */
	private RAScalTime reportDate = new RAScalTime(RAScalTime.Time.TIME_NOW);
	private RAScalTime inspectionDate = new RAScalTime(RAScalTime.Time.TIME_NONE);

	/**
	 * Holds the most recently loaded table or figure image. Each image is also kept in imageList
	 * for disposal.
	 */
	private Image image;

	/**
	 * Used on save only when the report is a template, to add the template or replace it.
	 */
	private TemplateList templateList;

	private String text;								// Holds ALL the text to append to description
	private ArrayList<StyleRange> styles;				// Holds StyleRanges for all text
	/**
	 * Kept as flat start/length pairs, one pair per entry in styles and in the same order.
	 * setStyleRanges needs exactly twice as many ints as StyleRanges, so every style appended must
	 * be matched by one pair.
	 */
	private ArrayList<Integer> lineRanges;				// Holds line ranges matching the styles

	/**
	 * Any change to the comment, title or date fields marks the report unsaved. Code that sets
	 * those fields for display detaches this listener first so loading a paragraph does not count
	 * as an edit.
	 */
	private ModifyListener listener;

	private Type type;
	private Code code;

	/**
	 * template selects the template editor: fixed size, no dates, photos and figures disabled,
	 * Save hidden. okToClose turns false after any user edit and is checked by the close listener.
	 */
	private boolean template, okToClose;

	// Colors & Fonts
	private Font title10, bold10, norm10, italic10, boldItalic10, super8,
		boldH10, normH10, italicH10, boldItalicH10, superH8;
	/**
	 * Style templates rebuilt by configureStyles for the current code. Rise 7 gives superscript
	 * and rise -5 gives subscript. The same objects are reused for many ranges, because
	 * setStyleRanges takes positions from the int array, not from the StyleRange fields.
	 */
	private StyleRange t10, b10, bu10, bi10, biu10, n10, nu10, i10, iu10, s8, sub8,
		b10a, bi10a, n10a, i10a, s8a;

	/**
	 * Tree foreground colours mark statuses: GREEN for acceptable, RED for violation, BLUE for
	 * information, GRAY for not noted or not applicable. LTGRAY is the advisory highlight
	 * background.
	 */
	public Color RED, GREEN, BLUE, GRAY, LTGRAY, BLACK;

	// For Compression Factor
	private int compressionFactor;
	/**
	 * compressionFactor indexes compressionItems. It comes from the report when the dialog opens,
	 * and saveReport writes the combo's selection index back.
	 */
	private String compressionItems[];

	/**
	 * Default constructor
	 * @param parent the parent shell TopLevel
	 * @param project the parent project
	 * @param panel the ReportPanel
	 * @param report Report to edit or create
	 * @param dialogID 0 for TemplateDialog, number for ReportDialog
	 */
	public ReportDialog(final Shell parent, Project project, ReportPanel panel,
			Report report, final long dialogID, Type type, boolean template) {
		this.project = project;
		this.report = report;
		this.panel = panel;
		this.type = type;
		this.template = template;
		// A freshly opened dialog can be closed without a prompt until something is edited.
		okToClose = true;

		templateList = TemplateList.getTemplateList();

		// The order matters because createContents indexes this array with the report's stored
		// compression factor. Index 0 is None and index 3 is High, so only 0 to 3 are usable.
		compressionItems = new String[]{"None", "Low", "Medium", "High"};
		compressionFactor = report.getCompressionFactor();

		dialog = this;
		tasList = new ArrayList<String[]>();
		tasRequirement = new TASRequirement();
		imageList = new ArrayList<Image>();
		itemHash = new Hashtable<String, TreeItem>();
		figures = new ArrayList<String>();
		reportFigures = new ArrayList<String>();
		photos = new ArrayList<String[]>();
		exceptionPrintList = new ArrayList<Boolean>();
		exceptionDialogOpen = false;		// To Allow only one instance of the exception dialog

		// Colors
		RED = new Color(RAScalTop.display, 230, 0, 0);
		GREEN = new Color(RAScalTop.display, 40, 137, 51);
		BLUE = new Color(RAScalTop.display, 0, 0, 170);
		GRAY = new Color(RAScalTop.display, 150, 150, 150);
		LTGRAY = new Color(RAScalTop.display, 240, 240, 250);
		BLACK = new Color(RAScalTop.display, 0, 0, 0);

		// For TAS94
		title10 = new Font(RAScalTop.display,"HELVETICA",12, SWT.BOLD);
		bold10 = new Font(RAScalTop.display,"TIMES",12, SWT.BOLD);
		norm10 = new Font(RAScalTop.display,"TIMES",12, SWT.NORMAL);
		italic10 = new Font(RAScalTop.display,"TIMES",12, SWT.ITALIC);
		boldItalic10 = new Font(RAScalTop.display,"TIMES",12, SWT.BOLD | SWT.ITALIC);
		super8 = new Font(RAScalTop.display,"TIMES",8, SWT.NORMAL);
		// For TAS 12
		boldH10 = new Font(RAScalTop.display,"HELVETICA",12, SWT.BOLD);
		normH10 = new Font(RAScalTop.display,"HELVETICA",12, SWT.NORMAL);
		italicH10 = new Font(RAScalTop.display,"HELVETICA",12, SWT.ITALIC);
		boldItalicH10 = new Font(RAScalTop.display,"HELVETICA",12, SWT.BOLD | SWT.ITALIC);
		superH8 = new Font(RAScalTop.display,"HELVETICA",8, SWT.NORMAL);

		if (template) {
			// The template editor is not resizable and has a fixed size. The global
			// reportTemplateOpen flag set here is cleared again by the close listener.
			shell = new Shell(parent, SWT.BORDER | SWT.TITLE | SWT.CLOSE);
			Configuration.reportTemplateOpen = true;
			shell.setSize((int)(1000 * RAScalTop.dsf), (int)(680 * RAScalTop.dsf));
		} else {
			// Regular report windows are resizable. Their size comes from
			// Configuration.reportDialogSize, which holds unscaled units multiplied by dsf here
			// and divided back on save.
			shell = new Shell(parent, SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.RESIZE);
			shell.setSize(new Point(
					(int)(Configuration.reportDialogSize.x * RAScalTop.dsf),
					(int)(Configuration.reportDialogSize.y * RAScalTop.dsf)));
			Rectangle parentBounds = shell.getParent().getBounds();
			// The window is offset from the parent by a twentieth of the parent's size. For
			// example, a parent at x=100 with width 1200 places the dialog at x=160.
			int x = parentBounds.x + (parentBounds.width / 20);
			int y = parentBounds.y + (parentBounds.height / 20);
			shell.setLocation(x, y);
			//Verify location
			Rectangle dialogBounds = shell.getBounds();
			// If the window would extend past the display, the stored width falls back to 1000
			// unscaled units. The size is then applied again below. Height is handled the same way
			// with 680.
			if (dialogBounds.x + dialogBounds.width > Configuration.displayBounds.x +
					Configuration.displayBounds.width) {
				Configuration.reportDialogSize.x = 1000;
			}
			if (dialogBounds.y + dialogBounds.height >
					Configuration.displayBounds.y + Configuration.displayBounds.height) {
				Configuration.reportDialogSize.y = 680;
			}
			//Set size again in case you reset the location
			shell.setSize((int)(Configuration.reportDialogSize.x * RAScalTop.dsf),
					(int)(Configuration.reportDialogSize.y * RAScalTop.dsf));
		}
		// The minimum size equals the template window's size, so a stored size can never shrink
		// the dialog below that.
		shell.setMinimumSize((int)(1000 * RAScalTop.dsf), (int)(680 * RAScalTop.dsf));
		shell.setBackground(RAScalTop.bgColor);
		if(template) {
			shell.setText("Report Template");
		} else {
			if (type == Type.READ_ONLY) {
				shell.setText("Project " + project.getProjectNum() + " Report READ ONLY");
			} else {
				shell.setText("Project " + project.getProjectNum() + " Report");
			}
		}
		shell.setLayout(new FillLayout());
		shell.setImage(RAScalTop.iconImage);

		// Runs both for the window's close box and for shell.close() from Cancel and from
		// saveReport, so unsaved-edit checks and cleanup live only here.
		shell.addListener( SWT.Close, new Listener () {
			public void handleEvent(Event  event) {
				// The prompt appears only after an edit. Any answer other than Yes vetoes the
				// close through event.doit, and nothing is released.
				if (okToClose == false) {
					MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.YES | SWT.NO | SWT.ICON_QUESTION);
					mb.setText("Close Question");
					mb.setMessage("Report: " + titleCombo.getText().trim() +
							" is not saved.\nAre you sure you want to close it without saving?");
					int temp = mb.open();
					if (temp != SWT.YES) {
						event.doit = false;
						return;
					}
				}
				event.doit = true;
				// Colours, fonts and images are disposed only once the close is confirmed, because
				// a vetoed close keeps using them.
				releaseResources();
				if (template == false) {
					// Report windows report their dialogID to the project dialog on close, while
					// the template editor only clears the global open flag.
					panel.getProjectDialog().closeReport(dialogID);
				} else {
					Configuration.reportTemplateOpen = false;
				}
			}
		} );

		// The starting key "1" is what setStatus and displayRequirement below show first.
		currentKey = "1";
		// All widgets are created in createContents, so the listener registrations that follow
		// must come after it.
		createContents(shell);

		listener = new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				okToClose = false;
			}
		};
		// The listener is attached before setData, so setData's own setText calls can fire it.
		commentText.addModifyListener(listener);
		titleCombo.addModifyListener(listener);
		dateText.addModifyListener(listener);
		inspectionDateText.addModifyListener(listener);
		setData(report);
		// This reset means opening an existing report for EDIT or READ_ONLY does not count as an
		// unsaved edit.
		if (type == Type.EDIT || type == Type.READ_ONLY) {okToClose = true;}
		setStatus("1");
		displayRequirement("1");
		shell.open();
	}

	/**
	 * Report is ReadOnly
	 * @return true if readOnly
	 */
	public boolean isReadOnly() {
		if (type == Type.READ_ONLY) {return true;}
		return false;
	}

	/**
	 * Gets the exceptions of the current requirement
	 * @return the exceptions
	 */
	public ArrayList<String> getExceptions() {
		// Returns the exceptions of whichever requirement displayRequirement rendered last.
		return tasRequirement.getException();
	}

	/**
	 * Sets the Exceptions list to print
	 * @param list exceptions to print
	 */
	public void setExceptionPrintList(ArrayList<Boolean> list) {
		// Stores the given list object itself. It is written into the ReportItem when the tree
		// selection changes or the report is saved.
		exceptionPrintList = list;
	}

	/**
	 * Gets the Exceptions list to print value
	 * @return exceptions to print
	 */
	public ArrayList<Boolean> getExceptionPrintList() {
		return exceptionPrintList;
	}

	/**
	 * Lets dialog know if it's open
	 * @param value
	 */
	public void setExceptionDialogOpen(boolean value) {
		// The exceptions button sets this flag when it opens ExceptionDialog. Passing false here
		// lets tree selection and the button work again.
		exceptionDialogOpen = value;
	}

	/**
	 * Display Star by the General Notes
	 * @param value
	 */
	public void setNotesStar(boolean value) {
		// The star beside General Notes starts visible only when the report already has notes.
		notesStarLabel.setVisible(value);
	}

	/**
	 * Gets the tree
	 * @return the treeUtilities tree
	 */
	public Tree getTree() {
		return tree;
	}

	/**
	 * Gets the Report Document
	 * @return the report document
	 */
	public Report getReport() {
		return report;
	}

	/**
	 * Gets the shell of this dialog
	 * @return the shell
	 */
	public Shell getShell() {
		return shell;
	}

	/**
	 * Sets the Photos Asterisk visible or not
	 * @param value true or false
	 */
	public void setAsterisk(boolean value) {
		photoStarLabel.setVisible(value);
	}

	/**
	 * Gets the Report Item Title with its number
	 * @return the full text title
	 */
	public String getReportItemTitle() {
		return reportItemTitle;
	}

	/**
	 * Gets figures in the requirement
	 * @return the figures
	 */
	public ArrayList<String> getFigures() {
		return figures;
	}

	/**
	 * Adds Image to Dispose List for later
	 * @param image
	 */
	public void addImage(Image image) {
		imageList.add(image);
	}

	/**
	 * Gets the project
	 * @return the project
	 */
	public Project getProject() {
		return project;
	}

	/**
	 * Gets the attached Photos
	 * @return ArrayList of attached photos
	 */
	public ArrayList<String[]> getPhotos() {
		return photos;
	}

	/**
	 * Keeps the passed list object itself. Later clear() calls in this class, such as on tree
	 * change or Clear Item, then empty that same list.
	 */
	public void addPhotos(ArrayList<String[]> photos) {
		this.photos = photos;
	}

	/**
	 * Clears the attached Photos
	 */
	public void clearPhotos() {
		photos.clear();
	}

	/**
	 * Gets the Figures that will be set to printed on the report
	 * @return the Report Figures
	 */
	public ArrayList<String> getReportFigures() {
		// Builds a new list with the same entries, so callers can change it without altering
		// reportFigures.
		ArrayList<String> list = new ArrayList<String>();
		for(int i = 0; i < reportFigures.size(); i++) {
			list.add(reportFigures.get(i));
		}
		return list;
	}

	/**
	 * Clears the Report Figures Array
	 */
	public void clearReportFigures() {
		 reportFigures.clear();
	}

	/**
	 * Add a figure to the report figures
	 * @param figure
	 */
	public void addReportFigure(String figure) {
		reportFigures.add(figure);
	}

/*******************************************************************************************
 ******************************   Draw the window gadgets   ******************************
 ******************************************************************************************/

	private void createContents(final Composite parent) {

		// Set up the FormLayout
		FormLayout layout = new FormLayout ();
		// Margins are scaled by dsf like all other pixel sizes. This layout replaces the
		// constructor's FillLayout only at the end of createContents.
		layout.marginHeight = (int)(10 * RAScalTop.dsf);
		layout.marginWidth = (int)(10 * RAScalTop.dsf);

		// Since there are several forms, each form will be a formData and each control of that form,
		// will be attached to the form data using formData.  The arguments on the right are the
		// top, bottom, left, and right.  Then the control that is having the form applied to it
		// is given the new Form Data

		codeLabel = new Label(shell, SWT.LEFT);
		// Each control gets its own FormData. Attachments are either a percentage of the shell or
		// an offset from another control, so creation order determines which controls can be
		// referenced.
		FormData formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(0);
		codeLabel.setText(report.getCode());
		codeLabel.setBackground(RAScalTop.bgColor);
		codeLabel.setLayoutData(formData);

		// The tree fills the left quarter of the window, from under the code label to the bottom.
		tree = new Tree(parent, SWT.SINGLE | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(codeLabel, (int)(10 * RAScalTop.dsf));
		formData.bottom = new FormAttachment(100);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(25);
		tree.setLayoutData(formData);

		// Commits the widgets' state for the previous node into the report, then switches all
		// per-paragraph state to the newly selected node.
		tree.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event evt) {
				// The very first selection only makes node "1" current and clears the highlight.
				// The clicked node is not loaded, so a second selection is needed to move.
				if (currentTreeItem == null) {
					currentTreeItem = itemHash.get("1");
					tree.deselectAll();
					return;
				}
				if (exceptionDialogOpen) {
					return;
				}
				// currentKey is taken from the node being left, not from evt.item, because
				// everything until the switch below belongs to the old paragraph.
				currentKey = (String)currentTreeItem.getData();

				// A fresh ReportItem is built from the widgets and replaces the one setStatus
				// loaded, so exactly what is on screen gets stored.
				reportItem = new ReportItem(currentKey);
				reportItem.setComment(commentText.getText());
				// A disabled checkbox means the requirement has no advisory, so it is stored as
				// false whatever its selection state.
				if (printAdvisoryButton.getEnabled()) {
					reportItem.setPrintAdvisory(printAdvisoryButton.getSelection());
				} else {
					reportItem.setPrintAdvisory(false);
				}
				reportItem.setExceptionPrintList(exceptionPrintList);
				reportItem.addFigures(reportFigures);
				reportItem.addPhotos(photos);
				if (acceptButton.getSelection() || violationButton.getSelection() ||
						infoButton.getSelection() || notNotedButton.getSelection() ||
						notApplicableButton.getSelection()) {
					// Acceptable is refused if any key from getItemChildrenList already has a
					// stored VIOLATION. On refusal the radio and comment are cleared with the
					// listener detached, and the handler returns without switching nodes.
					if (acceptButton.getSelection()) {
						ArrayList<String> childList = treeUtilities.getItemChildrenList(currentKey);
						boolean isViolation = false;
						for (String child : childList) {
							if (report.getReportItem(child) != null &&
									report.getReportItem(child).getStatus().
									equals(ReportItem.Status.VIOLATION)) {
								isViolation = true;
								break;
							}
						}
						if (isViolation) {
							// No - Acceptable and Violation forbidden
							MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
							mb.setMessage("You cannot mark this item \"Acceptable\"\n" +
									"because a child item is marked \"Violation\"");
							mb.setText("Information");
							mb.open();
							acceptButton.setSelection(false);			//undo selection
							commentText.removeModifyListener(listener);
							commentText.setText("");
							commentText.addModifyListener(listener);
							tree.deselectAll();
							return;
						}
						reportItem.setStatus(ReportItem.Status.ACCEPTABLE);
						currentTreeItem.setForeground(GREEN);
						treeUtilities.setParentColor((String)currentTreeItem.getData());
					} else if (violationButton.getSelection()) {
						// Violation is refused if any key from getItemParentList has a stored
						// ACCEPTABLE, with the same clearing and early return.
						ArrayList<String> parentList = treeUtilities.getItemParentList(currentKey);
						boolean isAcceptable = false;
						for (String item : parentList) {
							if (report.getReportItem(item) != null &&
									report.getReportItem(item).getStatus().
									equals(ReportItem.Status.ACCEPTABLE)) {
								isAcceptable = true;
								break;
							}
						}
						if (isAcceptable) {
							// No - parent Acceptable
							MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
							mb.setMessage("You cannot mark this item \"Violation\"\n" +
									"because its parent item is marked \"Acceptable\"");
							mb.setText("Information");
							mb.open();
							violationButton.setSelection(false);
							commentText.removeModifyListener(listener);
							commentText.setText("");
							commentText.addModifyListener(listener);
							tree.deselectAll();
							return;
						}
						reportItem.setStatus(ReportItem.Status.VIOLATION);
						currentTreeItem.setForeground(RED);
						treeUtilities.setParentColor((String)currentTreeItem.getData());
					} else if (infoButton.getSelection()) {
						reportItem.setStatus(ReportItem.Status.INFO);
						currentTreeItem.setForeground(BLUE);
					} else if (notNotedButton.getSelection()) {
						reportItem.setStatus(ReportItem.Status.NOT_NOTED);
						currentTreeItem.setForeground(GRAY);
						treeUtilities.setChildrenColor((String)currentTreeItem.getData(), GRAY);
					} else if (notApplicableButton.getSelection()) {
						reportItem.setStatus(ReportItem.Status.NOT_APPLICABLE);
						currentTreeItem.setForeground(GRAY);
						treeUtilities.setChildrenColor((String)currentTreeItem.getData(), GRAY);
					}
					// The item enters the report only when a status radio is selected.
					report.addReportItem(reportItem);
				} else {		// Nothing Selected
					// With no status chosen, the user is asked before leaving if photos are
					// attached (the star is visible) or a comment is typed. No keeps the old node
					// selected; otherwise any stored entry for the old key is deleted.
					if (photoStarLabel.isVisible() == true) {
						MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.YES | SWT.NO | SWT.ICON_QUESTION);
						mb.setText("Question");
						mb.setMessage("You addes photos to this paragraph\nbut did not select a Status Radio Button.\n" +
								"Do you want to go to the new paragraph?");
						boolean dontGo = mb.open() == SWT.NO? true:false;
						if (dontGo) {
							tree.select(currentTreeItem);
							return;
						}
						if (reportItem != null) {
							report.deleteReportItem(currentKey);
						}
					} else {
						if (commentText.getText().equals("") == false) {
							MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.YES | SWT.NO | SWT.ICON_QUESTION);
							mb.setText("Question");
							mb.setMessage("You entered a comment for this paragraph\nbut did not select a Status Radio Button.\n" +
									"Do you want to go to the new paragraph?");
							boolean dontGo = mb.open() == SWT.NO? true:false;
							if (dontGo) {
								tree.select(currentTreeItem);
								return;
							}
						}
						if (reportItem != null) {
							report.deleteReportItem(currentKey);
						}
					}
				}
				// After processing last report Item, about to process a new one
				for (Image img : imageList) {img.dispose();}
				imageList = null;
				// Per-paragraph lists are emptied here. displayRequirement refills figures and
				// reportFigures for the new requirement, and setStatus refills photos and chosen
				// figures from a stored item.
				figures.clear();
				reportFigures.clear();
				photos.clear();
				// From here on, state belongs to the newly selected node carried by the event.
				currentTreeItem = (TreeItem)evt.item;
				currentKey = (String)currentTreeItem.getData();
				descriptionText.setText("");
				displayRequirement(currentKey);
				// Set Status Button
				if (report.getReportItem(currentKey) != null) {
					// A paragraph with a stored status keeps its controls enabled so its status
					// can be changed.
					if (report.getReportItem(currentKey).getStatus() == ReportItem.Status.NOT_APPLICABLE
							|| report.getReportItem(currentKey).getStatus() == ReportItem.Status.NOT_NOTED
							|| report.getReportItem(currentKey).getStatus() == ReportItem.Status.ACCEPTABLE
							|| report.getReportItem(currentKey).getStatus() == ReportItem.Status.VIOLATION
							|| report.getReportItem(currentKey).getStatus() == ReportItem.Status.INFO) {
						acceptButton.setEnabled(true);
						violationButton.setEnabled(true);
						infoButton.setEnabled(true);
						notNotedButton.setEnabled(true);
						notApplicableButton.setEnabled(true);
						if (template == false) {
							attachedPhotoButton.setEnabled(true);
						}
						clearButton.setEnabled(true);
						commentText.setEnabled(true);
						commentLabel.setForeground(RAScalTop.blackColor);
					}
				} else {
					// A node with no stored item that is grey has all marking controls disabled.
					// The GRAY comparison uses Color.equals, which compares RGB values.
					if (itemHash.get(currentKey).getForeground().equals(GRAY)) {
						acceptButton.setEnabled(false);
						violationButton.setEnabled(false);
						infoButton.setEnabled(false);
						notNotedButton.setEnabled(false);
						notApplicableButton.setEnabled(false);
						attachedPhotoButton.setEnabled(false);
						includeFiguresButton.setEnabled(false);
						clearButton.setEnabled(false);
						commentText.setEnabled(false);
						commentLabel.setForeground(RAScalTop.fgColor);
					} else {
						acceptButton.setEnabled(true);
						violationButton.setEnabled(true);
						infoButton.setEnabled(true);
						notNotedButton.setEnabled(true);
						notApplicableButton.setEnabled(true);
						if (template == false) {
							attachedPhotoButton.setEnabled(true);
						}
						clearButton.setEnabled(true);
						commentText.setEnabled(true);
						commentLabel.setForeground(RAScalTop.blackColor);
					}
				}
				// setStatus runs after displayRequirement because it reads tasRequirement to
				// decide the advisory and exception controls.
				setStatus(currentKey);
			}
		});

		titleCombo = new Combo(shell, SWT.LEFT);
		// The offered titles depend on substrings of the report code. The combo stays editable, so
		// any typed title is accepted.
		if (report.getCode().contains("Public")) {
			titleCombo.setItems(new String[]{"PROWAG Plan Review Report", "PROWAG Inspection Report"});
		} else if (report.getCode().contains("ADA")) {
			titleCombo.setItems(new String[]{"ADA Plan Review Report", "ADA Inspection Report"});
		} else {
			titleCombo.setItems(new String[]{
					"Plan Review Report", "Plan Revisions Review Report",
					"Inspection Report", "Re-Inspection Report"});
		}
		formData = new FormData();
		formData.width = (int)(225 * RAScalTop.dsf);
		formData.top = new FormAttachment(4);
		formData.left = new FormAttachment(27);
		titleCombo.setText("");
		titleCombo.setToolTipText("Select a title.\nYou may edit the title.");
		titleCombo.setLayoutData(formData);

		titleCombo.addListener(SWT.Modify, new Listener() {

			public void handleEvent (Event event) {
				TestFileCharacters tester = new TestFileCharacters();
				tester.setDocumentTitle("Report Document");
				// Each edit is validated by TestFileCharacters. Only an accepted title is stored
				// on the report, after which checkReportTitle refreshes the violation label and
				// inspection-date widgets from report.isInspection().
				if (tester.testChars(titleCombo)) {
					report.setTitle(titleCombo.getText());
					checkReportTitle();
				}
			}
		});

		titleLabel = new Label(shell, SWT.LEFT);
		formData = new FormData();
		// The label sits 2 pixels above the combo and 5 pixels in from its left edge. The date
		// labels below use the same pattern.
		formData.bottom = new FormAttachment(titleCombo, -2, SWT.TOP);
		formData.left = new FormAttachment(titleCombo, 5, SWT.LEFT);
		titleLabel.setText("Report Title");
		titleLabel.setBackground(RAScalTop.bgColor);
		titleLabel.setLayoutData(formData);

		// Read-only, so the date changes only through the calendar opened on double-click.
		dateText = new Text(shell, SWT.READ_ONLY | SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(150 * RAScalTop.dsf);
		formData.top = new FormAttachment(4);
		formData.left = new FormAttachment(55);
		// Templates carry no report date.
		if (template) {
			dateText.setText("");
			dateText.setEnabled(false);
		} else {
			dateText.setText(report.getDate().getDate());
		}
		if (isReadOnly()) {
			dateText.setToolTipText("");
		} else {
			dateText.setToolTipText("Double-click to change date");
		}
		dateText.setCursor(RAScalTop.CURSOR_ARROW);
		dateText.setLayoutData(formData);

		// CalendarDialog receives the shared reportDate object and this text field. Resetting the
		// selection afterwards leaves no text highlighted.
		dateText.addListener(SWT.MouseDoubleClick, new Listener() {

			public void handleEvent (Event event) {
				if (isReadOnly()) {return;}
				Point location = dateText.getLocation();
				new CalendarDialog(shell, location, "Report Date Selection",
						reportDate, dateText);
				dateText.setSelection(0,0);
			}
		});

		dateLabel = new Label(shell, SWT.LEFT);
		formData = new FormData();
		formData.bottom = new FormAttachment(dateText, -2, SWT.TOP);
		formData.left = new FormAttachment(dateText, 5, SWT.LEFT);
		dateLabel.setText("Report Date");
		dateLabel.setBackground(RAScalTop.bgColor);
		dateLabel.setLayoutData(formData);

		inspectionDateText = new Text(shell, SWT.READ_ONLY | SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(150 * RAScalTop.dsf);
		formData.top = new FormAttachment(4);
		formData.left = new FormAttachment(75);
		// The inspection date is shown only for inspection reports. Otherwise the field and its
		// label are disabled and blank.
		inspectionDateText.setText(report.getInspectionDate().getDate());
		if (report.isInspection() == false) {
			inspectionDateText.setEnabled(false);
			inspectionDateText.setText("");
		}
		if (isReadOnly()) {
			inspectionDateText.setToolTipText("");
		} else {
			inspectionDateText.setToolTipText("Double-click to change date");
		}
		inspectionDateText.setCursor(RAScalTop.CURSOR_ARROW);
		inspectionDateText.setLayoutData(formData);

		inspectionDateText.addListener(SWT.MouseDoubleClick, new Listener() {

			public void handleEvent (Event event) {
				if (isReadOnly()) {return;}
				Point location = inspectionDateText.getLocation();
				new CalendarDialog(shell, location, "Inspection Date Selection",
						inspectionDate, inspectionDateText);
				inspectionDateText.setSelection(0,0);
			}

		});

		inspectionDateLabel = new Label(shell, SWT.LEFT);
		formData = new FormData();
		formData.bottom = new FormAttachment(inspectionDateText, -2, SWT.TOP);
		formData.left = new FormAttachment(inspectionDateText, 5, SWT.LEFT);
		inspectionDateLabel.setText("Inspection Date");
		inspectionDateLabel.setBackground(RAScalTop.bgColor);
		inspectionDateLabel.setLayoutData(formData);
		if (report.isInspection() == false) {
			inspectionDateLabel.setEnabled(false);
		}

		// Spans from 27% to the right edge and from 10% to 58% of the height. It is read-only, so
		// text changes only through displayRequirement.
		descriptionText = new StyledText(shell, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL |
			SWT.WRAP | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(10);
		formData.bottom = new FormAttachment(58);
		formData.left = new FormAttachment(27);
		formData.right = new FormAttachment(100);
		descriptionText.setLayoutData(formData);
		caret = new Caret(descriptionText, SWT.NONE);
		descriptionText.setCaret(caret);

		descriptionText.addPaintObjectListener(new PaintObjectListener() {

			// Draws the image stored in style.data for each placeholder glyph. x centres the
			// image: with a 600-pixel canvas, a 200-pixel image and event.x 0, x is 200. y places
			// the image bottom on the baseline, because metrics.ascent equals the image height.
			public void paintObject(PaintObjectEvent event) {
				StyleRange style = event.style;
				Image image = (Image)style.data;
				Rectangle bounds = image.getBounds();
				Point canvasSize = descriptionText.getSize();

				int x = ((canvasSize.x - bounds.width) / 2 + event.x);  // This centers the image!!
				if (!image.isDisposed()) {
					int y = event.y + event.ascent - style.metrics.ascent;
					event.gc.drawImage(image, x, y);
				}
			}

		});

		statusLabel = new Label(shell, SWT.LEFT);
		formData = new FormData();
		formData.top = new FormAttachment(descriptionText, OFFSET, SWT.BOTTOM);
		formData.left = new FormAttachment(31);
		statusLabel.setText("Status");
		statusLabel.setBackground(RAScalTop.bgColor);
		statusLabel.setLayoutData(formData);

		acceptButton = new Button(shell, SWT.RADIO);
		formData = new FormData();
		formData.top = new FormAttachment(statusLabel, SPACING, SWT.BOTTOM);
		formData.left = new FormAttachment(28);
		acceptButton.setLayoutData(formData);
		acceptButton.setText("Acceptable");
		acceptButton.setBackground(RAScalTop.bgColor);
		acceptButton.setToolTipText("Marks requirement as Acceptable");
		// A radio group fires selection both for the button losing selection and the one gaining
		// it. The early return skips the losing event but still marks the report unsaved.
		acceptButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				okToClose = false;
				if (acceptButton.getSelection() == false) {
					return;
				}
				String currentKey = (String)currentTreeItem.getData();
				// Leaving a not-applicable or not-noted status means the greyed children must
				// return to BLACK once the new mark is set.
				boolean colorChildren = false;
				ReportItem.Status itemStatus = reportItem.getStatus();
				if (reportItem != null) {
					if (reportItem.getStatus() == ReportItem.Status.NOT_APPLICABLE
							|| reportItem.getStatus() == ReportItem.Status.NOT_NOTED) {
						colorChildren = true;
					}
				}
				ArrayList<String> parentList = treeUtilities.getItemParentList(currentKey);
				boolean isViolation = false;
				for (String item : parentList) {
					if (report.getReportItem(item) != null &&
							report.getReportItem(item).getStatus().
							equals(ReportItem.Status.VIOLATION)) {
						isViolation = true;
						break;
					}
				}
				// Acceptable is refused when any child already has VIOLATION. restoreButton
				// reselects the previously stored status, so the radios keep matching the item.
				ArrayList<String> childList = treeUtilities.getItemChildrenList(currentKey);
				isViolation = false;
				for (String child : childList) {
					if ((report.getReportItem(child) != null) &&
							(report.getReportItem(child).getStatus() == ReportItem.Status.VIOLATION)) {
						isViolation = true;
						break;
					}
				}
				if (isViolation) {
					// No - any Violation forbidden
					MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
					mb.setMessage("You cannot mark this item \"Acceptable\"\n" +
							"because a child item is marked \"" + violationButton.getText() + "\"");
					mb.setText("Information");
					mb.open();
					acceptButton.setSelection(false);			//undo selection
					restoreButton(itemStatus);
					tree.deselectAll();
					return;
				}
				currentTreeItem.setForeground(GREEN);
				treeUtilities.setParentColor((String)currentTreeItem.getData());
				if (colorChildren) {
					treeUtilities.setChildrenColor((String)currentTreeItem.getData(), BLACK);
				}
				// Only the in-memory item changes here. It reaches the report when the tree
				// selection changes or the report is saved.
				reportItem.setStatus(ReportItem.Status.ACCEPTABLE);
				tree.deselectAll();
			}
		});

		violationButton = new Button(shell, SWT.RADIO);
		formData = new FormData();
		formData.top = new FormAttachment(acceptButton, SPACING, SWT.BOTTOM);
		formData.left = new FormAttachment(acceptButton, 0, SWT.LEFT);
		violationButton.setLayoutData(formData);
		// The violation button gets its text only from checkReportTitle: "Unacceptable" for plan
		// reviews and "Violation" for inspections.
		checkReportTitle();
		violationButton.setBackground(RAScalTop.bgColor);
		violationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				okToClose = false;
				if (violationButton.getSelection() == false) {
					return;
				}
				boolean colorChildren = false;
				ReportItem.Status itemStatus = reportItem.getStatus();
				if (reportItem != null) {
					if (reportItem.getStatus() == ReportItem.Status.NOT_APPLICABLE
							|| reportItem.getStatus() == ReportItem.Status.NOT_NOTED) {
						colorChildren = true;
					}
				}
				// Violation is refused when any ancestor is stored as ACCEPTABLE, restoring the
				// previous radio as Acceptable does.
				ArrayList<String> parentList = treeUtilities.getItemParentList(currentKey);
				boolean isAcceptable = false;
				for (String item : parentList) {
					if (report.getReportItem(item) != null &&
							report.getReportItem(item).getStatus() ==
							ReportItem.Status.ACCEPTABLE) {
						isAcceptable = true;
						break;
					}
				}
				if (isAcceptable) {
					// No - parent Acceptable
					MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
					mb.setMessage("You cannot mark this item \"" + violationButton.getText() +
							"\"\n" + "because a parent item is marked \"Acceptable\"");
					mb.setText("Information");
					mb.open();
					violationButton.setSelection(false);
					restoreButton(itemStatus);
					tree.deselectAll();
					return;
				}
				ArrayList<String> childList = treeUtilities.getItemChildrenList(currentKey);
				for (String child : childList) {
					if ((report.getReportItem(child) != null) &&
							(report.getReportItem(child).getStatus() ==
							ReportItem.Status.ACCEPTABLE)) {
						isAcceptable = true;
						break;
					}
				}
				currentTreeItem.setForeground(RED);
				treeUtilities.setParentColor((String)currentTreeItem.getData());
				if (colorChildren) {
					treeUtilities.setChildrenColor((String)currentTreeItem.getData(), BLACK);
				}

				reportItem.setStatus(ReportItem.Status.VIOLATION);
				tree.deselectAll();
			}
		});

		infoButton = new Button(shell, SWT.RADIO);
		formData = new FormData();
		formData.top = new FormAttachment(violationButton, SPACING, SWT.BOTTOM);
		formData.left = new FormAttachment(acceptButton, 0, SWT.LEFT);
		infoButton.setLayoutData(formData);
		infoButton.setText("Information");
		infoButton.setBackground(RAScalTop.bgColor);
		infoButton.setToolTipText("Allows Informative comments");
		// Information has no parent/child rule. It only resets greyed children when it replaces a
		// grey status.
		infoButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				okToClose = false;
				if (infoButton.getSelection() == false) {
					return;
				}
				if (reportItem != null) {
					if (reportItem.getStatus() == ReportItem.Status.NOT_APPLICABLE
							|| reportItem.getStatus() == ReportItem.Status.NOT_NOTED) {
						treeUtilities.setChildrenColor((String)currentTreeItem.getData(), BLACK);
					}
				}

				currentTreeItem.setForeground(BLUE);
				reportItem.setStatus(ReportItem.Status.INFO);
				treeUtilities.setParentColor((String)currentTreeItem.getData());
				tree.deselectAll();
			}
		});

		notNotedButton = new Button(shell, SWT.RADIO);
		formData = new FormData();
		formData.top = new FormAttachment(infoButton, SPACING, SWT.BOTTOM);
		formData.left = new FormAttachment(acceptButton, 0, SWT.LEFT);
		notNotedButton.setLayoutData(formData);
		notNotedButton.setText("Not Noted");
		notNotedButton.setBackground(RAScalTop.bgColor);
		notNotedButton.setToolTipText("Marks requirement as Not Noted");
		notNotedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				okToClose = false;
				if (notNotedButton.getSelection() == false) {
					return;
				}
				ReportItem.Status itemStatus = reportItem.getStatus();
				// Not Noted is refused while any child carries a colour mark. The exception is a
				// switch from Not Applicable, whose children are already grey; Not Applicable
				// below mirrors this.
				if (treeUtilities.childrenHaveAnyColor(currentKey) &&
						itemStatus != ReportItem.Status.NOT_APPLICABLE) {
					MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
					mb.setMessage("You may not select \"Not Noted\"\n" +
							"because a child item has a marking");
					mb.setText("Information");
					mb.open();
					notNotedButton.setSelection(false);
					restoreButton(itemStatus);
					tree.deselectAll();
					return;
				}

				reportItem.setStatus(ReportItem.Status.NOT_NOTED);
				currentTreeItem.setForeground(GRAY);
				treeUtilities.setChildrenColor((String)currentTreeItem.getData(),GRAY);
				treeUtilities.setParentColor((String)currentTreeItem.getData());
				tree.deselectAll();
			}
		});

		notApplicableButton = new Button(shell, SWT.RADIO);
		formData = new FormData();
		formData.top = new FormAttachment(notNotedButton, SPACING, SWT.BOTTOM);
		formData.left = new FormAttachment(acceptButton, 0, SWT.LEFT);
		notApplicableButton.setLayoutData(formData);
		notApplicableButton.setText("Not Applicable");
		notApplicableButton.setBackground(RAScalTop.bgColor);
		notApplicableButton.setToolTipText("Marks requirement as Not Applicable");
		notApplicableButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				okToClose = false;
				if (notApplicableButton.getSelection() == false) {
					return;
				}
				ReportItem.Status itemStatus = reportItem.getStatus();
				if (treeUtilities.childrenHaveAnyColor(currentKey) &&
						itemStatus != ReportItem.Status.NOT_NOTED) {
					MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
					mb.setMessage("You may not select \"Not Applicable\"\n" +
							"because a child item has a marking");
					mb.setText("Information");
					mb.open();
					notApplicableButton.setSelection(false);
					restoreButton(itemStatus);
					tree.deselectAll();
					return;
				}

				reportItem.setStatus(ReportItem.Status.NOT_APPLICABLE);
				currentTreeItem.setForeground(GRAY);
				treeUtilities.setChildrenColor((String)currentTreeItem.getData(),GRAY);
				treeUtilities.setParentColor((String)currentTreeItem.getData());
				tree.deselectAll();
			}
		});

		// Removes the current paragraph's marks from the widgets and the tree. The item's status
		// in memory is left as is, and the stored entry goes only when the tree handler or
		// saveReport finds no radio selected.
		clearButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(notApplicableButton, SPACING + 2, SWT.BOTTOM);
		formData.left = new FormAttachment(acceptButton, (int)(10 * RAScalTop.dsf), SWT.LEFT);
		clearButton.setLayoutData(formData);
		clearButton.setText(" Clear Item ");
		clearButton.setBackground(RAScalTop.bgColor);
		clearButton.setToolTipText("clears requirement marks");
		clearButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				okToClose = false;
				// Nothing to clear when the item has no status.
				if (reportItem == null || reportItem.getStatus() == null) {
					return;
				}
				// The node's colour is recomputed from getChildrenColor. Ancestors are then
				// refreshed for coloured statuses, and children are reset to BLACK for grey
				// statuses.
				currentTreeItem.setForeground(treeUtilities.getChildrenColor(currentKey));
				ReportItem.Status itemStatus = reportItem.getStatus();
				if (itemStatus == ReportItem.Status.ACCEPTABLE ||
						itemStatus == ReportItem.Status.VIOLATION ||
						itemStatus == ReportItem.Status.INFO) {
					treeUtilities.setParentColor((String)currentTreeItem.getData());
				} else if (itemStatus == ReportItem.Status.NOT_APPLICABLE ||
						itemStatus == ReportItem.Status.NOT_NOTED) {
					treeUtilities.setChildrenColor((String)currentTreeItem.getData(), BLACK);
				} else {
					currentTreeItem.setForeground(treeUtilities.getChildrenColor(currentKey));

				}
				acceptButton.setSelection(false);
				violationButton.setSelection(false);
				infoButton.setSelection(false);
				notNotedButton.setSelection(false);
				notApplicableButton.setSelection(false);
				acceptButton.setEnabled(true);
				violationButton.setEnabled(true);
				infoButton.setEnabled(true);
				notNotedButton.setEnabled(true);
				notApplicableButton.setEnabled(true);
				commentLabel.setForeground(BLACK);
				commentText.setEnabled(true);
				// The comment is emptied with the listener detached. The report is already marked
				// unsaved above.
				commentText.removeModifyListener(listener);
				commentText.setText("");
				commentText.addModifyListener(listener);
				photos.clear();
				photoStarLabel.setVisible(false);
				reportFigures.clear();
				tree.deselectAll();
			}
		});

		helpButton = new Button(shell, SWT.PUSH);
		formData = new FormData();
		formData.width = (int)(32 * RAScalTop.dsf);
		formData.height = (int)(32 * RAScalTop.dsf);
		formData.top = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		helpButton.setLayoutData(formData);
		helpButton.setImage(RAScalTop.helpImage);
		helpButton.setToolTipText("Opens the Help System");
		helpButton.setVisible(true);
		helpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				Help.launchHelp("ReportDialog");
			}
		});

		// Occupies 40% to 85% of the width and 66% to 82% of the height. Its text is stored into
		// the item on tree change and save.
		commentText = new Text(shell, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(66);
		formData.left = new FormAttachment(40);
		formData.right = new FormAttachment(85);
		formData.bottom = new FormAttachment(82);
		commentText.setToolTipText("Enter your comment.\n" +
				"You may copy from other documents.\n" +
				"OR\n" +
				"Double-click to select a Quick Comment.");
		commentText.setLayoutData(formData);

		commentText.addListener(SWT.MouseDoubleClick, new Listener() {

			public void handleEvent(Event event) {
				// Only one quick comment dialog may be open at a time, tracked by the global
				// Configuration flag. The new dialog receives the current paragraph number,
				// trimmed.
				if (Configuration.quickCommentOpen) {
					MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
					mb.setMessage("A Quick Comment Dialog is\nalready open.");
					mb.setText("Information");
					mb.open();
					return;
				}
				QuickCommentsDialog d = new QuickCommentsDialog(dialog);
				d.setCurrentParagraph(currentParagraph.trim());
				d.drawTable();
			}
		});

		commentLabel = new Label(shell, SWT.LEFT);
		formData = new FormData();
		formData.bottom = new FormAttachment(commentText, -2, SWT.TOP);
		formData.left = new FormAttachment(commentText, 5, SWT.LEFT);
		commentLabel.setText("Comment-    (double-click to enter Quick Comment)");
		commentLabel.setBackground(RAScalTop.bgColor);
		commentLabel.setLayoutData(formData);

		saveButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(60 * RAScalTop.dsf);
		formData.top = new FormAttachment(65);
		formData.left = new FormAttachment(90);
		saveButton.setLayoutData(formData);
		saveButton.setText(" Save ");
		// Save is disabled for READ_ONLY and hidden in the template editor, so templates are
		// stored through Close.
		if (type == Type.READ_ONLY) {
			saveButton.setEnabled(false);
		}
		if (template) {
			saveButton.setVisible(false);
		}
		saveButton.setToolTipText("Saves report");
		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				saveReport(false);
			}
		});

		closeButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(60 * RAScalTop.dsf);
		formData.top = new FormAttachment(saveButton, (int)(20 * RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(90);
		closeButton.setLayoutData(formData);
		closeButton.setText(" Close ");
		if (type == Type.READ_ONLY) {
			closeButton.setEnabled(false);
		}
		closeButton.setToolTipText("Saves report and closes window");
		// Close saves and closes in one step. saveReport returns early on validation failures, in
		// which case the window stays open.
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				saveReport(true);
			}
		});

		cancelButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(closeButton, (int)(20 * RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(saveButton, 0, SWT.LEFT);
		formData.right = new FormAttachment(saveButton, 0, SWT.RIGHT);
		cancelButton.setLayoutData(formData);
		if (type == Type.READ_ONLY) {
			cancelButton.setText("Close");
			cancelButton.setToolTipText("Closes the window");
		} else {
			cancelButton.setText("Cancel");
			cancelButton.setToolTipText("Discards edits\nand closes the window");
		}
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// A read-only report never prompts on Cancel. Otherwise the close listener prompts
				// if okToClose is false.
				if (type == Type.READ_ONLY) {okToClose = true;}
				shell.close(); // triggers Listener (rather than dispose)
			}
		});

		// Read-only, so the selection index is always 0 to 3 and maps directly to compressionItems
		// when saved.
		compressionCombo = new Combo(shell, SWT.LEFT | SWT.READ_ONLY);
		compressionCombo.setItems(compressionItems);
		formData = new FormData();
		formData.width = (int)(60 * RAScalTop.dsf);
		formData.height = (int)(20* RAScalTop.dsf);
		formData.top = new FormAttachment(commentText, (int)(50 * RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(42);
		compressionCombo.setText(compressionItems[compressionFactor]);
		compressionCombo.setToolTipText("Select Attached Photos Compression Level.");
		compressionCombo.setLayoutData(formData);

		compressionLabel = new Label(shell, SWT.CENTER);
		compressionLabel.setText("Photo\ncompression\nfactor");
		compressionLabel.setBackground(RAScalTop.bgColor);
		formData = new FormData();

		formData.bottom = new FormAttachment(compressionCombo, -2, SWT.TOP);
		formData.left = new FormAttachment(compressionCombo, 0, SWT.LEFT);
		formData.right = new FormAttachment(compressionCombo, 0, SWT.RIGHT);
		compressionLabel.setLayoutData(formData);

		attachedPhotoButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(85);
		formData.left = new FormAttachment(55);
		attachedPhotoButton.setLayoutData(formData);
		attachedPhotoButton.setText(" Attached Photos ");
		attachedPhotoButton.setToolTipText("Attach photographs to this report item");
		if (template) {
			attachedPhotoButton.setEnabled(false);
		}
		attachedPhotoButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent evt) {
				// Photos need a current item. PhotoDialog receives this dialog and the shared
				// photos list.
				if (reportItem == null) {
					MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
					mb.setMessage("You have not selected a TAS paragraph yet.");
					mb.setText("Information");
					mb.open();
					return;
				}
				new PhotoDialog(dialog, photos);
			}
		});

		photoStarLabel = new Label(shell, SWT.RIGHT);
		formData = new FormData();
		formData.top = new FormAttachment(attachedPhotoButton, 5, SWT.TOP);
		formData.right = new FormAttachment(attachedPhotoButton, -7, SWT.LEFT);
		photoStarLabel.setText("*");
		photoStarLabel.setBackground(RAScalTop.bgColor);
		photoStarLabel.setLayoutData(formData);
		photoStarLabel.setVisible(false);

		printAdvisoryButton = new Button(shell, SWT.CHECK);
		formData = new FormData();
		formData.top = new FormAttachment(attachedPhotoButton, (int)(20 * RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(attachedPhotoButton, 0, SWT.LEFT);
		printAdvisoryButton.setLayoutData(formData);
		printAdvisoryButton.setText(" Print Advisory ");
		printAdvisoryButton.setBackground(RAScalTop.bgColor);
		printAdvisoryButton.setToolTipText("Prints this Advisory on the report");
		printAdvisoryButton.setSelection(false);
		// Only marks the report unsaved. The checkbox value is read when the item is committed.
		printAdvisoryButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				okToClose = false;
			}
		});

		// Enabled by displayRequirement only for requirements with a table or figures. Template
		// editors disable it here.
		includeFiguresButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(attachedPhotoButton, 0, SWT.TOP);
		formData.left = new FormAttachment(attachedPhotoButton, (int)(20 * RAScalTop.dsf), SWT.RIGHT);
		includeFiguresButton.setLayoutData(formData);
		includeFiguresButton.setText(" Attached Figures ");
		includeFiguresButton.setToolTipText("Selects TAS figures to\nprint on the report");
		if (template) {
			includeFiguresButton.setEnabled(false);
		}
		includeFiguresButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent evt) {
				if (reportItem == null) {
					MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
					mb.setMessage("You have not selected a TAS code yet.");
					mb.setText("Information");
					mb.open();
					return;
				}
				new FigureDialog(dialog, reportItem);			
			}
		});

		figureStarLabel = new Label(shell, SWT.RIGHT);
		formData = new FormData();
		formData.top = new FormAttachment(includeFiguresButton, 5, SWT.TOP);
		formData.left = new FormAttachment(includeFiguresButton, 7, SWT.RIGHT);
		figureStarLabel.setText("*");
		figureStarLabel.setBackground(RAScalTop.bgColor);
		figureStarLabel.setLayoutData(formData);
		figureStarLabel.setVisible(false);

		exceptionsButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(includeFiguresButton, (int)(17 * RAScalTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(includeFiguresButton, 0, SWT.LEFT);
		formData.right = new FormAttachment(includeFiguresButton, 0, SWT.RIGHT);
		exceptionsButton.setLayoutData(formData);
		exceptionsButton.setText("Print Exceptions");
		exceptionsButton.setToolTipText("Selects Exceptions to print\non the report");
		exceptionsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				if (reportItem == null) {
					MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
					mb.setMessage("You have not selected a TAS code yet.");
					mb.setText("Information");
					mb.open();
					return;
				}
				// Sets the flag before opening, so repeated clicks and tree selections are ignored
				// until the dialog clears it through setExceptionDialogOpen.
				if (exceptionDialogOpen == false) {
					exceptionDialogOpen = true;
					new ExceptionDialog(dialog, reportItem);
				}
			}
		});

		exceptionStarLabel = new Label(shell, SWT.RIGHT);
		formData = new FormData();
		formData.top = new FormAttachment(exceptionsButton, 5, SWT.TOP);
		formData.left = new FormAttachment(exceptionsButton, 7, SWT.RIGHT);
		exceptionStarLabel.setText("*");
		exceptionStarLabel.setBackground(RAScalTop.bgColor);
		exceptionStarLabel.setLayoutData(formData);
		exceptionStarLabel.setVisible(false);

		generalNotesButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(includeFiguresButton, 0, SWT.BOTTOM);
		formData.right = new FormAttachment(cancelButton, 0, SWT.RIGHT);
		generalNotesButton.setLayoutData(formData);
		generalNotesButton.setText(" General Notes ");
		generalNotesButton.setToolTipText("Attach General Comments to the Report");
		generalNotesButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				new GeneralNotesDialog(dialog);
			}
		});

		notesStarLabel = new Label(shell, SWT.RIGHT);
		formData = new FormData();
		formData.top = new FormAttachment(generalNotesButton, 5, SWT.TOP);
		formData.right = new FormAttachment(generalNotesButton, -7, SWT.LEFT);
		notesStarLabel.setText("*");
		notesStarLabel.setBackground(RAScalTop.bgColor);
		notesStarLabel.setLayoutData(formData);
		if (report.getGeneralNotes().equals("")) {
			notesStarLabel.setVisible(false);
		} else {
			notesStarLabel.setVisible(true);
		}

		// The order is required. restoreRequirements loads tasList and tasRequirements.
		// TreeUtilities wraps itemHash while it is still empty. populateTree then fills that same
		// map with nodes.
		restoreRequirements();
		treeUtilities = new TreeUtilities(itemHash, report, this);
		populateTree();

		// The FormLayout is applied only after every control has its FormData.
		shell.setLayout(layout);
		shell.setBackground(RAScalTop.bgColor);
		// end of createContents
	}

	/**
	 * Reselects the radio for the status the item had before a refused change. A null status
	 * leaves every radio unselected.
	 */
	private void restoreButton(ReportItem.Status itemStatus) {
		if (itemStatus != null) {
			switch (itemStatus) {
			case ACCEPTABLE:
				acceptButton.setSelection(true);
				break;
			case VIOLATION:
				violationButton.setSelection(true);
				break;
			case INFO:
				infoButton.setSelection(true);
				break;
			case NOT_NOTED:
				notNotedButton.setSelection(true);
				break;
			case NOT_APPLICABLE:
				notApplicableButton.setSelection(true);
				break;
			default:
				break;
			}
		}
	}

/*******************************************************************************************
 *********************************   Clean up resources   *********************************
 ******************************************************************************************/

	private void releaseResources() {
		// Called once, from the close listener after the close is confirmed. Every colour, font,
		// the caret and the current paragraph's images are disposed.
		if (caret != null) {caret.dispose();}
		if (RED != null) {RED.dispose();}
		if (GREEN != null) {GREEN.dispose();}
		if (BLUE != null) {BLUE.dispose();}
		if (GRAY != null) {GRAY.dispose();}
		if (LTGRAY != null) {LTGRAY.dispose();}
		if (BLACK != null) {BLACK.dispose();}
		if (title10 != null) {title10.dispose();}
		if (bold10 != null) {bold10.dispose();}
		if (norm10 != null) {norm10.dispose();}
		if (italic10 != null) {italic10.dispose();}
		if (boldItalic10 != null) {boldItalic10.dispose();}
		if (super8 != null) {super8.dispose();}

		if (boldH10 != null) {boldH10.dispose();}
		if (normH10 != null) {normH10.dispose();}
		if (italicH10 != null) {italicH10.dispose();}
		if (boldItalicH10 != null) {boldItalicH10.dispose();}
		if (superH8 != null) {superH8.dispose();}

		for (Image img: imageList) {if (img != null) {img.dispose();}}
	}

/*******************************************************************************************
 ********************************   Set up Report Item   **********************************
 ******************************************************************************************/

	public void setData(Report source) {
		// Colours the tree from the report's stored items, then fills dates and title according to
		// type. tu wraps the source report, while the field treeUtilities wraps the dialog's
		// report; both share itemHash.
		TreeUtilities tu = new TreeUtilities(itemHash, source, this);
		ArrayList<String> reportListKeys = source.getReportItemKeys();
		for (String key : reportListKeys) {
			ReportItem item = source.getReportItem(key);
			// Stored items without a status are skipped, so they leave the node's colour
			// unchanged.
			if (item.getStatus() != null) {			// check for empty report items
				switch (item.getStatus()) {
				case ACCEPTABLE:
					itemHash.get(key).setForeground(GREEN);
					tu.setParentColor(key);
					break;
				case VIOLATION:
					itemHash.get(key).setForeground(RED);
					tu.setParentColor(key);
					break;
				case INFO:
					itemHash.get(key).setForeground(BLUE);
					break;
				case NOT_NOTED:
				case NOT_APPLICABLE:
					itemHash.get(key).setForeground(GRAY);
					treeUtilities.setChildrenColor(key, GRAY);
					break;
				default:
					break;
				}
			}
		}
		// A clone gets the default dates (now and none) and a title prefixed with "Clone of ".
		if (type.equals(Type.CLONE)) {
			dateText.setText(reportDate.getDate());
			inspectionDateText.setText(inspectionDate.getDate());
			titleCombo.setText("Clone of " + source.getTitle());
		} else if (type == Type.EDIT || type == Type.READ_ONLY) {
			reportDate = source.getDate();
			inspectionDate = source.getInspectionDate();
			dateText.setText(reportDate.getDate());
			if (source.isInspection()) {
				inspectionDateText.setText(inspectionDate.getDate());
			} else {
				inspectionDateText.setText("");
			}
			titleCombo.setText(source.getTitle());
		}else {		// a NEW Report or a template
			if (template) {
				dateText.setText("");
			} else {
				reportDate = source.getDate();
				inspectionDate = source.getInspectionDate();
				dateText.setText(reportDate.getDate());
				inspectionDateText.setText(inspectionDate.getDate());
			}
		}
		if (report.getCode() != null) {
			codeLabel.setText(report.getCode());
		}
		// openTree receives the keys of all stored items.
		treeUtilities.openTree(reportListKeys);
		checkReportTitle();
	}

	/**
	 * Resets the radios, photo star and comment without marking the report unsaved.
	 */
	private void clearStatus() {
		acceptButton.setSelection(false);
		violationButton.setSelection(false);
		infoButton.setSelection(false);
		notNotedButton.setSelection(false);
		notApplicableButton.setSelection(false);
		photoStarLabel.setVisible(false);
		// The listener, listens to the changing of commentText
		commentText.removeModifyListener(listener);
		commentText.setText("");
		commentText.addModifyListener(listener);
	}

	/**
	 * Loads the stored item for key into the widgets, or starts an empty item when the key has
	 * none. It also sets the figure and exception stars and the advisory and exception controls
	 * from tasRequirement.
	 */
	private void setStatus(String key) {
		clearStatus();
		figureStarLabel.setVisible(false);
		exceptionStarLabel.setVisible(false);
		if (report.getReportItems().containsKey(key)) {			// was visited before
			reportItem = report.getReportItem(key);
			if (reportItem.getStatus() == ReportItem.Status.ACCEPTABLE) {
				acceptButton.setSelection(true);
			} else if (reportItem.getStatus() == ReportItem.Status.VIOLATION) {
				violationButton.setSelection(true);
			} else if (reportItem.getStatus() == ReportItem.Status.INFO) {
				infoButton.setSelection(true);
			} else if (reportItem.getStatus() == ReportItem.Status.NOT_NOTED) {
				notNotedButton.setSelection(true);
			} else if (reportItem.getStatus() == ReportItem.Status.NOT_APPLICABLE) {
				notApplicableButton.setSelection(true);
			}
			commentText.removeModifyListener(listener);
			commentText.setText(reportItem.getComment());
			commentText.addModifyListener(listener);

			if (reportItem.getPhotos()!= null) {
				photos.clear();
				for(String[] s : reportItem.getPhotos()) {
					photos.add(s);
				}
				if (photos.size() > 0) {
					photoStarLabel.setVisible(true);
				}
			}
			if (reportItem.getFigures() != null) {
				reportFigures.clear();
				ArrayList<String> figs = reportItem.getFigures();
				// The star signals that some figures were left out. For example, a requirement
				// with 3 figures and a saved item listing 2 shows the star.
				if (figs.size() < tasRequirement.numFigures()) {
					figureStarLabel.setVisible(true);
				}
				for(String fig : figs) {
					reportFigures.add(fig);
				}
			}
		} else {						// new report item
			// The new item is keyed by currentKey, which every caller here has set to key before
			// calling.
			reportItem = new ReportItem(currentKey);
		}
		if (tasRequirement.hasAdvisory()) {
			if (type == Type.READ_ONLY) {
				printAdvisoryButton.setEnabled(false);
			} else {
				printAdvisoryButton.setEnabled(true);
			}
			// Advisory controls stay disabled in READ_ONLY so the stored choice is only shown.
			printAdvisoryButton.setSelection(reportItem.getPrintAdvisory());
		} else {
			printAdvisoryButton.setSelection(false);
			printAdvisoryButton.setEnabled(false);
		}

		if (tasRequirement.hasExceptions()) {
			ArrayList<Boolean> printList = reportItem.getExceptionPrintList();
			// A missing flag list, or one whose size no longer matches the exception count, is
			// rebuilt as all true. For example, 2 stored flags for 3 exceptions become three
			// trues.
			if (printList.size() <= 0 || printList.size() != tasRequirement.getException().size()) {
				exceptionPrintList = new ArrayList<Boolean>();
				exceptionStarLabel.setVisible(false);
				for(int i = 0; i < tasRequirement.getException().size(); i++) {
					exceptionPrintList.add(true);
				}
			} else {
				exceptionsButton.setEnabled(true);
				exceptionPrintList = printList;
				// The star shows that at least one exception is left out of printing.
				if (printList.contains(false)) {	// Some are deleted
					exceptionStarLabel.setVisible(true);
				}
			}
		} else {
			exceptionPrintList = new ArrayList<Boolean>();
		}
	}

/*******************************************************************************************
 **************************** Configure Styles based on Code ********************************
 ******************************************************************************************/

	private void configureStyles() {
		if (code == Code.TAS94) {
			t10 = new StyleRange(); t10.font = title10;
			b10 = new StyleRange(); b10.font = bold10;
			bi10 = new StyleRange(); bi10.font = boldItalic10;
			biu10 = new StyleRange(); biu10.font = bold10; biu10.underline = true;
			bu10 = new StyleRange(); bu10.font = bold10; bu10.underline = true;
			n10 = new StyleRange(); n10.font = norm10;
			nu10 = new StyleRange(); nu10.font = norm10; nu10.underline = true;
			i10 = new StyleRange(); i10.font = italic10;
			iu10 = new StyleRange(); iu10.font = italic10; iu10.underline = true;
			s8 = new StyleRange(); s8.font = super8; s8.rise = 7;
			sub8 = new StyleRange(); sub8.font = super8; sub8.rise = -5;
			b10a = new StyleRange(); b10a.font = bold10; b10a.background = LTGRAY;
			bi10a = new StyleRange(); bi10a.font = boldItalic10; bi10a.background = LTGRAY;
			n10a = new StyleRange(); n10a.font = norm10; n10a.background = LTGRAY;
			i10a = new StyleRange(); i10a.font = italic10; i10a.background = LTGRAY;
			s8a = new StyleRange(); s8a.font = super8; s8a.rise = 7; s8a.background = LTGRAY;
		} else {	// Use TAS2012 Helvetica a little larger
			t10 = new StyleRange(); t10.font = title10;
			b10 = new StyleRange(); b10.font = boldH10;
			// The LTGRAY-background "a" variants are used for highlighted advisory text.
			b10a = new StyleRange(); b10a.font = boldH10; b10a.background = LTGRAY;
			bi10 = new StyleRange(); bi10.font = boldItalicH10;
			bi10a = new StyleRange(); bi10a.font = boldItalicH10; bi10a.background = LTGRAY;
			biu10 = new StyleRange(); biu10.font = boldH10; biu10.underline = true;
			bu10 = new StyleRange(); bu10.font = boldH10; bu10.underline = true;
			n10 = new StyleRange(); n10.font = normH10;
			n10a = new StyleRange(); n10a.font = normH10; n10a.background = LTGRAY;
			nu10 = new StyleRange(); nu10.font = normH10; nu10.underline = true;
			i10 = new StyleRange(); i10.font = italicH10;
			i10a = new StyleRange(); i10a.font = italicH10; i10a.background = LTGRAY;
			iu10 = new StyleRange(); iu10.font = italicH10; iu10.underline = true;
			s8 = new StyleRange(); s8.font = superH8; s8.rise = 7;
			s8a = new StyleRange(); s8a.font = superH8; s8a.rise = 7; s8a.background = LTGRAY;
			sub8 = new StyleRange(); sub8.font = superH8; sub8.rise = -5;
		}
	}

/*******************************************************************************************
 * *****************************   Display the Requirements   *****************************
 ******************************************************************************************/

	public void displayRequirement(String key) {
		text = "";
		styles = new ArrayList<StyleRange>();
		lineRanges = new ArrayList<Integer>();
		// The old list was disposed and dropped by the tree handler. Every image loaded below is
		// collected here for later disposal.
		imageList = new ArrayList<Image>();

		configureStyles();

		ArrayList<String> parentKeys = treeUtilities.getItemParentList(key);
		// Add the Parent Requirements
		if (parentKeys.size() > 1) {
			// Entries of the parent list are emitted from index size-2 down to 0, skipping the
			// last entry. Each becomes number, space and title on its own line.
			for (int i = parentKeys.size() - 2; i >= 0; i--) {
				String k = parentKeys.get(i);
				tasRequirement = tasRequirements.getRequirement(k);
				text += tasRequirement.getNumber();
				text += " " + tasRequirement.getTitle();
				text += "\n";
			}
		}
		// Set up the Title for saving in the Report Item
		tasRequirement = tasRequirements.getRequirement(key);
		reportItemTitle = tasRequirement.getNumber() + " ";
		currentParagraph = tasRequirement.getNumber();
		// A chapter number keeps what follows the first seven characters, minus its last
		// character. For example, "Chapter 4:" becomes " 4:" and then " 4", which the quick
		// comment caller trims to "4".
		if (currentParagraph.contains("Chapter ")) {
			currentParagraph = currentParagraph.substring(7);
			currentParagraph = currentParagraph.substring(0, currentParagraph.length() - 1);
		}
		reportItemTitle += tasRequirement.getTitle();
		text += reportItemTitle + "\n\n";
		// The title style covers everything so far, from 0 through the ancestor headings, the
		// title and its blank line.
		styles.add(t10);
		lineRanges.add(0);
		lineRanges.add(text.length());
		// Both buttons start disabled and are re-enabled below only if the requirement has
		// exceptions, a table or figures.
		exceptionsButton.setEnabled(false);
		includeFiguresButton.setEnabled(false);
		if (tasRequirement.hasDescription()) {
			prepareText(tasRequirement.getDescription(), false);
		}
		if (tasRequirement.hasTable()) {
			prepareTable();
			includeFiguresButton.setEnabled(true);
		}
		if (tasRequirement.hasExceptions()) {
			prepareText(tasRequirement.getException(), false);
			exceptionsButton.setEnabled(true);
		}
		if (tasRequirement.hasAdvisory()) {
			prepareText(tasRequirement.getAdvisory(), true);
			//Set the Print Advisory Checkbox
			printAdvisoryButton.setEnabled(true);
		} else {
			printAdvisoryButton.setSelection(false);
			printAdvisoryButton.setEnabled(false);
		}
		if (tasRequirement.hasFigures()) {
			prepareFigures();
			includeFiguresButton.setEnabled(true);
		}

		int[] ranges = new int[lineRanges.size()];			// Converts line ranges
		for (int i = 0; i < lineRanges.size(); i++) {
			ranges[i] = lineRanges.get(i);
		}
		StyleRange[] sr = new StyleRange[styles.size()];	// StyleRanges
		for (int i = 0; i < styles.size(); i++) {
			sr[i] = styles.get(i);
		}
		// The text must be set before the style ranges, because every range has to fall inside it.
		descriptionText.setText(text);
		descriptionText.setStyleRanges(ranges, sr);
	}

/**
 * Processes file containing image of Table
 * Adds first Image to list of Figures
 */
	private void prepareTable() {
		// The first figures entry is the table image. prepareFigures skips it whenever hasTable is
		// true.
		String fileName = tasRequirement.getFigures().get(0);
		try {
			// Images are read from /images/ on the classpath, using the lower-cased file name.
			URL imageFile = RAScalTop.class.getResource("/images/" +
					fileName.toLowerCase());
			InputStream imageStream = null;
			try {
			    imageStream = imageFile.openStream();
			} catch (IOException e1) {
			    e1.printStackTrace();
			}
			image = new Image(RAScalTop.display, imageStream);
			imageStream.close();
			figures.add(fileName);
			reportFigures.add(fileName);
			imageList.add(image);
			// The style and its range are appended only after loading succeeds, so a failure
			// leaves styles and lineRanges in step and shows an error line instead.
			StyleRange style = new StyleRange();				// Load style with image
			style.data = image;
			Rectangle rect = image.getBounds();					// Provide glyph metrics
			// Ascent equals the image height and descent is 0, so the one-space placeholder
			// reserves exactly the image's size and the paint listener can sit it on the baseline.
			style.metrics = new GlyphMetrics(rect.height, 0, rect.width);
			styles.add(style);
			// Covers the single placeholder space. For example, with text length 240 the pair is
			// (240, 1), and " \n" is appended.
			lineRanges.add(text.length());
			lineRanges.add(1);
			text += " \n";
		} catch (Exception e) {
			text += "Cannot open file: " + fileName + "\n";
		}
	}

/**
 * Processes files containing images of Figures
 */
	private void prepareFigures() {
		ArrayList<String> figs = tasRequirement.getFigures();
		int i = 0;
		// Index 0 is skipped when a table exists, because prepareTable already rendered it.
		if (tasRequirement.hasTable()) {
			i = 1;
		}
		for (; i < figs.size(); i++) {
			String fileName = tasRequirement.getFigures().get(i);
			try {
				URL imageFile = RAScalTop.class.getResource("/images/" +
						fileName.toLowerCase());
				InputStream imageStream = null;
				try {
				    imageStream = imageFile.openStream();
				} catch (IOException e1) {
				    e1.printStackTrace();
				}
				image = new Image(RAScalTop.display, imageStream);
				imageStream.close();
				figures.add(fileName);
				reportFigures.add(fileName);
				imageList.add(image);
				StyleRange style = new StyleRange();				// Load style with image
				style.data = image;
				Rectangle rect = image.getBounds();					// Provide glyph metrics
				style.metrics = new GlyphMetrics(rect.height, 0, rect.width);
				styles.add(style);
				lineRanges.add(text.length());
				lineRanges.add(1);
				text += " \n";
			} catch (Exception e) {
				text += "Cannot open file: " + fileName + "\n";
			}
		}
	}

	/**
	 * Processes strings containing possible HTML markup
	 * The line passed in is parsed into chunks with "lineChunks"
	 * @param description the text block to process
	 * @param highlight Highlight background
	 */
	private void prepareText(ArrayList<String> description, boolean highlight) {
		ArrayList<String> lineStyles = new ArrayList<String>();
		ArrayList<String> lineChunks = new ArrayList<String>();
		for (int i = 0; i < description.size(); i++) {
			LineParser lp = new LineParser();
			lp.parseLine(description.get(i));

			// Now get styles
			lineStyles = lp.getProperties();
			for (String s : lineStyles) {
				// The order of tests matters. The underline combinations are matched exactly
				// first, then any "b" with "i", then "b", then "i", then "S" for superscript, then
				// "s" for subscript. Anything else is normal, and highlight adds the LTGRAY
				// background to non-underlined, non-subscript styles.
				if (s.equals("bu") || s.equals("ub")) {
					styles.add(bu10);
				} else if (s.equals("biu") || s.equals("ibu")) {
					styles.add(biu10);
				} else if (s.equals("u")) {
					styles.add(nu10);
				} else if (s.equals("iu")) {
					styles.add(iu10);
				} else if (s.contains("b") && s.contains("i")) {
					if (highlight) {
						styles.add(bi10a);
					} else {
						styles.add(bi10);
					}
				} else if (s.contains("b")) {
					if (highlight) {
						styles.add(b10a);
					} else {
						styles.add(b10);
					}
				} else if (s.contains("i")) {
					if (highlight) {
						styles.add(i10a);
					} else {
						styles.add(i10);
					}
				} else if (s.contains("S")) {
					if (highlight) {
						styles.add(s8a);
					} else {
						styles.add(s8);
					}
				} else if (s.contains("s")) {
					styles.add(sub8);
				} else {
					if (highlight) {
						styles.add(n10a);
					} else {
						styles.add(n10);
					}
				}
			}
			//Now get chunks
			int position = text.length();
			lineChunks = new ArrayList<String>();
			lineChunks = lp.getOutput();
			for (String s : lineChunks) {
				int length = s.length();
				lineRanges.add(position);
				lineRanges.add(length);
				position += length;
				text += s;
			}
			// A blank line separates each description line from the next.
			text += "\n\n";
		}
	}

/*******************************************************************************************
	   				TreeUtilities to Populate and Open the Tree
*******************************************************************************************/

	/*
	 * Populates the tree - creates a TreeItem for each tas list element, with its key as
	 * TreeItem.data and its number and title as TreeItem.text, and stores it in the itemHash
	 */
	public void populateTree() {
		TreeItem item = null;
		// Redraw is off during the bulk rebuild, and removeAll clears nodes from any earlier
		// population.
		tree.setRedraw(false);
		tree.removeAll();
		for (int i=0; i<tasList.size(); i++) {
			tasListElement = new String[3];
			tasListElement = tasList.get(i);
			String[] keyArray = tasListElement[0].split("\\.");
			// A key without dots becomes a top-level node. Other keys attach under the key formed
			// by all parts except the last, so "4.2.1" goes under "4.2". A parent must therefore
			// appear earlier in tasList.
			if (keyArray.length == 1) {				// Chapter level
				item = new TreeItem(tree, SWT.NONE);
				item.setText(tasListElement[1] + " " + tasListElement[2]);
				item.setData(tasListElement[0]);
				itemHash.put(tasListElement[0], item);
			} else {
				String parentKey = "";
				for (int idx = 0; idx < keyArray.length - 1; idx++) {
					parentKey += keyArray[idx] + ".";
				}
				parentKey = parentKey.substring(0, parentKey.length() - 1);
				item = new TreeItem(itemHash.get(parentKey), SWT.NONE);
				item.setText(tasListElement[1] + " " + tasListElement[2]);
				item.setData(tasListElement[0]);
				itemHash.put(tasListElement[0], item);
			}
		}
		tree.setRedraw(true);
		tree.deselectAll();
	}


/*******************************************************************************************
   		Miscellaneous Methods
*******************************************************************************************/


	public void restoreRequirements() {
		String treeDBFileName = "";
		String treeListFileName = "/standards/";
		// use the codeLabel to establish identity
		codeLabel.setText(report.getCode());
		String codeName = report.getCode();
		// The checks run in order, so substring tests for "1994" and "2012" win over the later
		// exact matches and the "ADA" test. Any other code falls through to the TAS2022 files.
		// Only the first branch sets code.
		if (codeName.contains("1994")) {
			code = Code.TAS94;
			treeDBFileName += "TAS1994DB.dat";
			treeListFileName += "TAS1994Tree.dat";
		} else if (codeName.contains("2012")) {
			treeDBFileName += "TAS2012DB.dat";
			treeListFileName += "TAS2012Tree.dat";
		} else if (codeName.equals("Public Right-of-Way")) {
			treeDBFileName += "prowagDB.dat";
			treeListFileName += "prowagTree.dat";
		} else if (codeName.equals("Public Right-of-Way (2023)")) {
			treeDBFileName += "prowag2023DB.dat";
			treeListFileName += "prowag2023Tree.dat";
		} else if (codeName.contains("ADA")) {
			treeDBFileName += "adaDB.dat";
			treeListFileName += "adaTree.dat";
		} else {		//TAS2022
			treeDBFileName += "TAS2022DB.dat";
			treeListFileName += "TAS2022Tree.dat";
		}

		URL treeFile = RAScalTop.class.getResource(treeListFileName);
		InputStream is = null;
		ObjectInputStream ois = null;
		// An unreadable resource is only printed, which leaves tasList as the empty list from the
		// constructor.
		try {
			is = treeFile.openStream();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			ois = new ObjectInputStream(is);
			tasList = (ArrayList<String[]>) ois.readObject();
			ois.close();
			is.close();
		} catch (Exception e){
			e.printStackTrace();
		}
		try {
			tasRequirements = new TASRequirements(treeDBFileName);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Switches the window between plan-review and inspection mode from report.isInspection(): the
	 * violation label wording and whether the inspection date is enabled and shown.
	 */
	private void checkReportTitle() {
		if (report.isInspection() == false) {
			violationButton.setText("Unacceptable");
			violationButton.setToolTipText("Marks requirement as Unacceptable");
			inspectionDateLabel.setEnabled(false);
			inspectionDateText.setEnabled(false);
			inspectionDateText.setText("");
		} else {
			violationButton.setText("Violation");
			violationButton.setToolTipText("Marks requirement as Violation");
			inspectionDateLabel.setEnabled(true);
			inspectionDateText.setEnabled(true);
			inspectionDateText.setText(report.getInspectionDate().getDate());
		}
	}

	public void appendCommentText(String text) {
		// Appends to the current comment text. Because the modify listener stays attached, this
		// marks the report unsaved.
		commentText.append(text);
	}

	/**
	 * Controls whether the Asterisk with Exceptions reminder
	 * is visible or not.
	 * @param visible
	 */
	public void setExceptionsStarLabel(boolean visible) {
		exceptionStarLabel.setVisible(visible);
	}

	/**
	 * Controls whether the Asterisk with Figures reminder
	 * is visible or not.
	 * @param visible
	 */
	public void setFigureStarLabel(boolean visible) {
		figureStarLabel.setVisible(visible);
	}

	/**
	 * Sets the boolean for if it's okay to close the dialog
	 * without asking.
	 * @param value
	 */
	public void setOkToClose(boolean value) {
		okToClose = value;
	}

	/**
	 * Saves the ReportItem edits into the Report and saves the project
	 */
	private void saveReport(boolean close) {
		// Check to verify that a paragraph has been edited
		if (reportItem == null) {
			MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
			mb.setMessage("You didn't add any information\nto the report.");
			mb.setText("Information");
			mb.open();
			return;
		}
		if (titleCombo.getText().trim().equals("")) {
			MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
			mb.setMessage("You must supply a Title for the Report");
			mb.setText("Information");
			mb.open();
			return;
		}
		// Report-level fields and the current item are filled from the widgets before the item is
		// added to the report or removed from it.
		report.setTitle(titleCombo.getText().trim());
		report.setDate(reportDate);
		report.setInspectionDate(inspectionDate);
		report.setCompressionFactor(compressionCombo.getSelectionIndex());
		reportItem.setComment(commentText.getText());
		reportItem.addFigures(reportFigures);
		reportItem.setExceptionPrintList(exceptionPrintList);
		if (printAdvisoryButton.getEnabled()) {
			reportItem.setPrintAdvisory(printAdvisoryButton.getSelection());
		} else {
			reportItem.setPrintAdvisory(false);
		}
		// Photos are cleared before being added back from the list, so the stored set matches what
		// is on screen.
		reportItem.clearPhotos();
		reportItem.addPhotos(photos);
		if (acceptButton.getSelection()) {
			reportItem.setStatus(ReportItem.Status.ACCEPTABLE);
		} else if (violationButton.getSelection()) {
			reportItem.setStatus(ReportItem.Status.VIOLATION);
		} else if (infoButton.getSelection()) {
			reportItem.setStatus(ReportItem.Status.INFO);
		} else if (notNotedButton.getSelection()) {
			reportItem.setStatus(ReportItem.Status.NOT_NOTED);
		} else if (notApplicableButton.getSelection()) {
			reportItem.setStatus(ReportItem.Status.NOT_APPLICABLE);
		} else {
			// NONE marks "no radio selected". Such an item is removed from the report below
			// instead of stored.
			reportItem.setStatus(ReportItem.Status.NONE);
		}

		// A comment without a status asks first, and No aborts the whole save.
		if ((commentText.getText().equals("") == false) &&
				reportItem.getStatus() == ReportItem.Status.NONE) {
			MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			mb.setText("Question");
			mb.setMessage("You entered a comment for this paragraph\nbut did not " +
					"select a Status Radio Button.\nDo you want to save this paragraph?");
			boolean save = mb.open() == SWT.YES;
				if (!save) {
					return;
				}
		}
		if (reportItem.getStatus() != ReportItem.Status.NONE && reportItem.getStatus() != null) {

			report.addReportItem(reportItem);

		} else if (reportItem.getKey() != null) { // remove null report items
			report.deleteReportItem(reportItem.getKey());
		}
		report.setTemplate(template);
		// New and cloned reports are added to the project, panel and template list. Edits replace
		// the report and refresh the panel's array. READ_ONLY registers nothing.
		switch (type) {
		case NEW:
		case CLONE:
			project.addReport(report);
			if (report.isTemplate()) { // add a new report template
				templateList.addTemplate(report);
				}
			if (panel != null) {
				panel.addReport(report);
				}
			break;
		case EDIT:
			project.replaceReport(report); // was an edit
			if (report.isTemplate()) {
				templateList.replaceTemplate(report);

			}
			if(panel != null) {
				panel.setReportArray(project.getReportArray());

			}
			break;
		default:
			break;
		}
		// The template editor redraws the static template table, while report windows redraw their
		// panel's table.
		if (template) {
			TemplateDialog.drawTable();
		} else {
			panel.drawTable();
		}
		// The size is stored in unscaled units. For example, a 1500-pixel-wide shell at dsf 1.5 is
		// stored as 1000.
		Configuration.reportDialogSize.x = (int)(shell.getSize().x / RAScalTop.dsf);
		Configuration.reportDialogSize.y = (int)(shell.getSize().y / RAScalTop.dsf);
		project.saveProjectXML(); // save the project!
		// okToClose is set before shell.close() so the close listener does not prompt about the
		// edits just saved.
		if (close) {
			okToClose = true;
			shell.close();
		}
	}
}
