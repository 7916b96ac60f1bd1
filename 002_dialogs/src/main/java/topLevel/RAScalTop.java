/*
 * Builds and runs the main desktop window: it creates the SWT display and shared colors, cursors
 * and images, loads the shared lists and the database file, builds a three-tab folder with a help
 * button and a menu bar, then runs the event loop until the shell is disposed. Construction order
 * matters: dsf must be known before images and margins are sized, the lists must exist before the
 * panels draw, and the database is parsed after the tabs exist, so the tables are drawn again
 * afterwards. Static registries map open project and contact IDs to their dialogs, and closing the
 * window is refused while either registry holds an entry. Menu listeners open dialogs, show PDFs
 * in a viewer, or export data to UTF-8 files.
 */
package topLevel;

import baseClasses.BriefProject;
import baseClasses.Letter;
import baseClasses.Person;

import database.AlertList;
import database.BriefProjectList;
import database.ContactList;
import database.DatabaseUtilities;
import database.LetterList;
import database.LetterheadList;
import database.LogoList;
import database.QuickCommentList;
import database.QuickTransactionList;
import database.TemplateList;

import dialogs.AboutDialog;
import dialogs.ConcatenatePDFsDialog;
import dialogs.ContactDialog;
import dialogs.LetterManagerDialog;
import dialogs.LetterheadManager;
import dialogs.LogoManager;
import dialogs.ProjectDialog;
import dialogs.QTManagerDialog;
import dialogs.QuickCommentsDialog;
import dialogs.RestoreDialog;
import dialogs.SetUpDialog;
import dialogs.TemplateDialog;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import panels.AlertPanel;
import panels.ContactPanel;
import panels.ProjectPanel;

import utilities.FileUtils;
import utilities.Help;
import utilities.PdfViewer;
import utilities.VcardImporter;

import parsers.ProjectParser;

/**
 * Every field is static, so other classes reach the display, shell, colors, images and lists
 * through the class name. The constructor never returns: it finishes by running the event loop and
 * then calling System.exit.
 */
public class RAScalTop {
	/**
	 * The single SWT Display; it is created first because every Color, Cursor, Image and Shell
	 * below needs it.
	 */
	public static Display display;
	public static Shell topShell;
	/**
	 * Display scale factor: horizontal screen DPI divided by 96. Pixel sizes in this class are
	 * written for 96 DPI and multiplied by it, so 144 DPI gives 1.5 and a 10 px margin becomes 15
	 * px.
	 */
	public static float dsf;

// Color and Cursor definitions
	public static Color bgColor;
	public static Color fgColor;
	public static Color dkGrayColor;
	public static Color redColor;
	public static Color blueColor;
	public static Color blackColor;
	public static Color whiteColor;
	public static Color tabColor;
	/**
	 * Two-stop gradient for the selected tab, running from tabColor to bgColor; SWT expects one
	 * more color than there are entries in tabGradientLevel.
	 */
	public static Color[] tabGradient;
	public static Cursor CURSOR_ARROW;
	public static Cursor CURSOR_HAND;
	public static Cursor CURSOR_WAIT;
	/**
	 * Percent stops for tabGradient; the single value 100 spreads the blend across the full tab
	 * height.
	 */
	public static int[] tabGradientLevel;

	public static boolean showArchiveElements;

	/**
	 * Set by createTabPanel; the help button and the tab selection listener both read it, so
	 * neither can fire before the tab panel exists.
	 */
	private static CTabFolder tabFolder = null;
	private static Button helpButton;
	/**
	 * Menu actions, built in the constructor before createMenuBar attaches them to menu items; a
	 * listener still null when the menu is built would register nothing.
	 */
	private static Listener exitListener,	aboutListener, setupListener, concatenateListener, hiddenListener,
			importXMLListener,
			tasListener1994, tasListener2012, adaListener, prowListener,
			ras2007Listener, ras2018Listener, adminListener, govCodeListener,
			bulletinListener, tmListener, vCardListener,
			exportContactsXMLListener, exportContactsCSVListener, exportProjectsListener,
			exportTemplatesListener, exportQuickCommentsListener, exportQuickTransactionsListener,
			exportLettersListener, letterManagerListener, helpListener, templateListener,
			quickCommentListener, quickTransactionListener, archiveFinderListener,
			formsListener, letterheadListener, logoListener;
	/**
	 * The View menu check item for hidden items; it stays null until createMenuBar runs, which is
	 * why setHidden tests for null.
	 */
	private static MenuItem showHiddenItems;
	
	/**
	 * Kept so other classes can reach the alert panel made in createScheduleTab.
	 */
	public static AlertPanel alertPanel;
	public static LetterList letterList;
	public static LetterheadList letterheadList;
	public static QuickCommentList quickCommentList;
	public static QuickTransactionList quickTransactionList;
	public static TemplateList templateList;
	/**
	 * Loaded once at startup in sizes chosen from dsf, and shared by other panels and dialogs.
	 */
	public static Image helpImage, iconImage, upArrowImage, dnArrowImage, bigDnArrowImage;
	
	/**
	 * Set from Configuration.getConfiguration(); most settings are also read through static
	 * members of Configuration.
	 */
	public static Configuration config;
	public static Security security;
	public static Help helpDialog;
	
	/**
	 * A Hashtable keeps one dialog per key; a second put with the same ID replaces the first
	 * dialog.
	 */
	private static Hashtable<Long, ProjectDialog> openProjects;  // used to link projectIDs with their dialogs
	private static Hashtable<Long, ContactDialog> openContacts;  // used to link contactIDs with their dialogs
	
	/**
	 * Set by launchProjectMonitor just before the event loop starts.
	 */
	public static ProjectMonitor projectMonitor;

	/**
	 * Starts the whole application and blocks inside the event loop until the main shell is
	 * disposed, so nothing after the constructor call in main ever runs.
	 */
	public RAScalTop() {
		display = new Display();
		topShell = new Shell(display, SWT.SHELL_TRIM);
		fgColor = new Color(display, 120, 120, 140); // Medium Slate Gray
		bgColor = new Color(display, 220, 220, 220); // Light Gray
		dkGrayColor = new Color(display, 160, 160, 160); // Dark Gray
		redColor = new Color(display, 220, 0, 0);
		blueColor = new Color(display, 40, 80, 180);
		blackColor = new Color(display, 0, 0, 0);
		whiteColor = new Color(display, 255, 255, 255);
		tabColor = new Color(display, 80, 150, 220);
		// Reads bgColor, which was assigned a few lines above; it must not be moved above that
		// assignment.
		tabGradient = new Color[] { tabColor, RAScalTop.bgColor };
		tabGradientLevel = new int[] { 100 };
		CURSOR_ARROW = new Cursor(display, SWT.CURSOR_ARROW);
		CURSOR_HAND = new Cursor(display, SWT.CURSOR_HAND);
		CURSOR_WAIT = new Cursor(display, SWT.CURSOR_WAIT);

		topShell.setText("RAScal 4.2.5");
		// Worked example: 120 DPI gives 1.25 and 96 DPI gives 1.0. This must run before
		// setHelpImage, setUpArrowImages and the layout margins, which all scale by dsf.
		dsf = (float) Display.getCurrent().getDPI().x / (float) 96;
		// The shared lists are built here, before createTabPanel, because each tab's panel reads
		// them when it first draws its table.
		new ContactList();  // populates the contactList
		BriefProjectList.getBriefProjectList();
		new AlertList();
		templateList = TemplateList.getTemplateList();  // populates the templateList
		quickCommentList = QuickCommentList.getQuickCommentList();  // populates the List
		quickTransactionList = QuickTransactionList.getQuickTransactionList();  // populate the list
		new DatabaseUtilities();
		LetterList.getLetterList();  // populates the letterList

		// Registries start empty; dialogs add themselves through openProject and openContact and
		// remove themselves through closeProject and closeContact.
		openProjects = new Hashtable<Long, ProjectDialog>();
		openContacts = new Hashtable<Long, ContactDialog>();
		new Hashtable<String, PdfViewer>();
		
		// The three image loaders pick a file by dsf and read it from the class path; iconImage
		// has to exist before it is set on the shell.
		setHelpImage();  // image size depends on dsf
		setIconImage();
		setUpArrowImages();
		topShell.setImage(iconImage);

		// The configuration is loaded first; the security object is then pointed at
		// Configuration.licenseFile and its file is read, and checkPassword later depends on that
		// state.
		config = Configuration.getConfiguration();
		security = Security.getSecurity();
		Security.setLicenseFile(Configuration.licenseFile);
		Security.getSecurityFile();
		
		FormLayout layout = new FormLayout();
		// Outer margin scaled by dsf, so at dsf 1.5 the shell has 15 px on each side.
		layout.marginWidth = (int) (10f * dsf);
		layout.marginHeight = (int) (10f * dsf);
		topShell.setBackground(bgColor);
		topShell.setLayout(layout);
		
		helpButton = new Button(topShell, SWT.PUSH);
		FormData formData = new FormData();
		// A 32 by 32 button at 96 DPI, pinned to the top-right corner; the tab folder's top
		// attachment leaves room for it.
		formData.width = (int) (32f * dsf);
		formData.height = (int) (32f * dsf);
		formData.top = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		helpButton.setLayoutData(formData);
		helpButton.setImage(helpImage);
		helpButton.setToolTipText("Opens the Help System");
		helpButton.setVisible(true);
		helpButton.addSelectionListener(new SelectionAdapter() {
			// Opens the help topic for the tab currently showing. Index 0 is Projects, 1 is
			// Contacts and 2 is Action Alerts, matching the order createTabPanel adds them; any
			// other index passes the initial value of link unchanged.
			public void widgetSelected(SelectionEvent evt) {
				String link = "";
				switch (tabFolder.getSelectionIndex()) {
					case 0:
						link = "ProjectsTab";
						break;
					case 1:
						link = "ContactsTab";
						break;
					case 2:
						link = "ActionAlertsTab";
						break;
					default:
						break;
				}
				Help.launchHelp(link);
			}
		});
		
		// The close button is refused while any project or contact dialog is registered: doit set
		// to false cancels the close. Otherwise the window bounds, the database and the optional
		// backup are saved before the shell is disposed, and that ends the event loop.
		topShell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				if (areContactsOpen() || areProjectsOpen()) {
					MessageBox mb = new MessageBox(topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage("You still have open windows");
					mb.setText("Information");
					mb.open();
					event.doit = false;
				}
				else {
					// saveShellBounds must run before dispose, because it reads the live shell
					// bounds.
					saveShellBounds();
					DatabaseUtilities.saveDBXML();
					if (Configuration.autoBackup) DatabaseUtilities.backup();
					topShell.dispose();
				}
			}
		});
		
		// Same steps as the close handler, used by File > Exit. When dialogs are still open it
		// only shows the message and returns without disposing the shell, so the application keeps
		// running.
		exitListener = new Listener() {
			public void handleEvent(Event event) {
				if (areContactsOpen() || areProjectsOpen()) {
					MessageBox mb = new MessageBox(topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage("You still have open windows");
					mb.setText("Information");
					mb.open();
					event.doit = false;
				}
				else {
					saveShellBounds();
					DatabaseUtilities.saveDBXML();
					if (Configuration.autoBackup) DatabaseUtilities.backup();
					topShell.dispose();
				}
			}
		};

		helpListener = new Listener() {
			public void handleEvent(Event evt) {
				String link = "Welcome";
				Help.launchHelp(link);
			}
		};
		
		templateListener = new Listener() {
			public void handleEvent(Event evt) {
				new TemplateDialog(topShell, TemplateDialog.Caller.MENU);
			}
		};
		
		quickCommentListener = new Listener() {
			public void handleEvent(Event evt) {
				new QuickCommentsDialog();
			}
		};
		
		quickTransactionListener = new Listener() {
			public void handleEvent(Event evt) {
				new QTManagerDialog(null, null);
			}
		};

		// Copies the check item's state into Configuration.showHidden, then redraws the contact,
		// project and alert tables so they apply the new setting.
		hiddenListener = new Listener() {
			public void handleEvent(Event e) {
				Configuration.showHidden = showHiddenItems.getSelection();
				ContactPanel.updateContactTable();
				ProjectPanel.drawTable();
				AlertPanel.drawTable();
			}
		};
		
		tasListener1994 = new Listener() {
			public void handleEvent(Event e) {
				// Each fixed-document listener joins a configured directory, a slash and a fixed
				// file name, and hands the path to PdfViewer.
				PdfViewer.launchPdfViewer(Configuration.standardsDir + "/" + "TAS 1994.pdf");
			}
		};
		
		tasListener2012 = new Listener() {
			public void handleEvent(Event e) {
				PdfViewer.launchPdfViewer(Configuration.standardsDir + "/" + "TAS 2012.pdf");
			}
		};
		
		bulletinListener = new Listener() {
			public void handleEvent(Event e) {
				// Lets the user pick a PDF in the bulletins directory; the filters list upper- and
				// lower-case extensions, and cancelling the dialog (null) does nothing.
				FileDialog fd = new FileDialog(topShell, SWT.OPEN);
				fd.setFilterPath(Configuration.bulletinsDir);
				fd.setFilterExtensions(new String[] {"RAS*.pdf", "RAS*.PDF"});
				String bulletinFile = fd.open();
				if (bulletinFile == null) return;
				PdfViewer.launchPdfViewer(bulletinFile);
			}
		};
		
		formsListener = new Listener() {
			public void handleEvent(Event e) {
				FileDialog fd = new FileDialog(topShell, SWT.OPEN);
				fd.setFilterPath(Configuration.formsDir);
				// Only lower-case .pdf files that match the prefix are listed here.
				fd.setFilterExtensions(new String[] {"EAB*.pdf"});
				String formsFile = fd.open();
				if (formsFile == null) return;
				PdfViewer.launchPdfViewer(formsFile);
			}
		};
		
		tmListener = new Listener() {
			public void handleEvent(Event e) {
				FileDialog fd = new FileDialog(topShell, SWT.OPEN);
				// Technical memoranda are looked for in the bulletins directory, not in a separate
				// one.
				fd.setFilterPath(Configuration.bulletinsDir);
				fd.setFilterExtensions(new String[] {"TM*.pdf"});
				String tmFile = fd.open();
				if (tmFile == null) return;
				PdfViewer.launchPdfViewer(tmFile);
			}
		};
		
		ras2007Listener = new Listener() {
			public void handleEvent(Event e) {
				PdfViewer.launchPdfViewer(Configuration.rasDir + "/" + "RAS Procedures 2007.pdf");
			}
		};
		
		ras2018Listener = new Listener() {
			public void handleEvent(Event e) {
				PdfViewer.launchPdfViewer(Configuration.rasDir + "/" + "RAS Procedures 2018.pdf");
			}
		};
		
		adminListener = new Listener() {
			public void handleEvent(Event e) {
				PdfViewer.launchPdfViewer(Configuration.rasDir + "/" + "AB Rules.pdf");
			}
		};

		govCodeListener = new Listener() {
			public void handleEvent(Event e) {
				PdfViewer.launchPdfViewer(Configuration.rasDir + "/" + "Government Code Chapter 469.pdf");
			}
		};
		
		adaListener = new Listener() {
			public void handleEvent(Event e) {
				PdfViewer.launchPdfViewer(Configuration.standardsDir + "/" + "2010ADA.pdf");
			}
		};
		
		prowListener = new Listener() {
			public void handleEvent(Event e) {
				// Opens the page in the system's default browser, but only when java.awt.Desktop
				// supports BROWSE; otherwise the menu item does nothing. A malformed URI and a
				// browser failure each get their own message.
				String url = "https://www.access-board.gov/prowag//";
				if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					try {
						URI uri = new URI(url);
						Desktop.getDesktop().browse(uri);
					}
					catch (IOException ex) {
						MessageBox mb = new MessageBox(topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
			    		mb.setMessage("Could not open Browser window");
			    		mb.setText("Information");
			    		mb.open();
			    		return;
					}
					catch (URISyntaxException ex) {
						MessageBox mb = new MessageBox(topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
			    		mb.setMessage("Could not access Browser Map");
			    		mb.setText("Information");
			    		mb.open();
			    		return;
					}
				}
			}
		};
		
		// Parses a vCard into a new, empty Person and, on success, opens it in a contact dialog in
		// EDIT mode titled "vCard Information". Both a false result and any exception show the
		// same warning.
		vCardListener = new Listener() {
			public void handleEvent(Event e) {
				Person p = new Person();
				VcardImporter vci = new VcardImporter(topShell, p);
				try {
					// Returns quietly when the importer has no input file, before any parsing is
					// tried.
					if (vci.getInFile() == null) return;
					boolean rc = vci.parseCard();
					if (rc) {
						ContactDialog dialog = new ContactDialog(topShell, p, ContactDialog.Function.EDIT);
						dialog.setTitle("vCard Information");
						dialog.setData(p);
					}
					else {
						MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setMessage("Could not read vCard");
						mb.setText("Warning");
						mb.open();
					}
				}
				catch (Exception ex) {
					MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage("Could not read vCard");
					mb.setText("Warning");
					mb.open();
				}
			}
		};
		
		// Parses the chosen XML file in IMPORT mode. On ERROR it returns without redrawing;
		// otherwise the project and alert tables are redrawn to show the imported data.
		importXMLListener = new Listener() {
			public void handleEvent(Event e) {
				FileDialog dialog = new FileDialog(topShell, SWT.OPEN);
				dialog.setText("Import XML Database");
				dialog.setFilterPath(Configuration.exportDir);
				dialog.setFilterExtensions(new String[] {"*.xml", "*.XML"});
				String file = dialog.open();
				if (file != null) {
					ProjectParser parser = new ProjectParser(file, ProjectParser.ParseFunction.IMPORT);
					ProjectParser.ParseStatus status = parser.parseDocument();
					if (status == ProjectParser.ParseStatus.ERROR) return;
					ProjectPanel.drawTable();
					AlertPanel.drawTable();
				}
			}
		};

		// Writes BriefProjectList.exportCSV() to a chosen CSV file, one list entry per line. Every
		// export listener below follows the same steps: create the export directory if needed, ask
		// for a file, confirm any overwrite, then write UTF-8.
		exportProjectsListener = new Listener() {
			public void handleEvent(Event e) {
				ArrayList<String> out = new ArrayList<String>();
				File d = new File(Configuration.exportDir);
				// mkdirs creates any missing parent folders; if it fails, the export stops before
				// a file dialog is shown.
				if (!d.exists()) {
					if (!d.mkdirs()) {
						MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setText("Warning");
						mb.setMessage("Could not create the Export Folder:\n" + d.getAbsolutePath());
						mb.open();
						return;
					}
				}
				FileDialog dialog = new FileDialog(topShell, SWT.SAVE);
				dialog.setText("Export Projects (CSV)");
				dialog.setFilterPath(Configuration.exportDir);
				dialog.setFileName("Projects");
				dialog.setFilterExtensions(new String[]{"*.csv"});
				boolean done = false;
				String projectsFile = null;
				// Loops until the user cancels or a file is chosen and confirmed. Answering No to
				// the overwrite question keeps done false and reopens the dialog; once the file is
				// written done is true and the loop ends.
				while (!done) {
					projectsFile = dialog.open();
					if ( projectsFile == null) {
						done = true;		// cancel
						continue;
					}
					File file = new File(projectsFile);
					if (file.exists()) {
						MessageBox mb  = new MessageBox(topShell, SWT.ICON_WARNING | SWT.YES | SWT.NO | SWT.APPLICATION_MODAL);
						mb.setMessage(projectsFile + " already exists.\nDo you want to overwrite it?");
						done = (mb.open() == SWT.YES);
					}
					else done = true;
					if (!done) continue;  // keep the existing file and ask again
					// try-with-resources closes the writer even when a write fails. The
					// FileOutputStream truncates an existing file, which is why overwriting has to
					// be confirmed first.
					try (BufferedWriter dataFile = new BufferedWriter(new OutputStreamWriter (new FileOutputStream (file), "UTF8"))) {
						out = BriefProjectList.exportCSV();
						for (String s:  out) dataFile.write(s + "\n");
						dataFile.close();
					} 
					catch (IOException ex) {
						MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setMessage("File " + file + "\ncould not be opened for saving.");
						mb.setText("Warning");
						mb.open();						
						return;
					}
				}
			}
		};
		
		// Writes the contacts as XML: an XML declaration naming UTF-8 first, then each line of
		// ContactList.exportXML().
		exportContactsXMLListener = new Listener() {
			public void handleEvent(Event e) {
				ArrayList<String> out = new ArrayList<String>();
				File d = new File(Configuration.exportDir);
				if (!d.exists()) {
					if (!d.mkdirs()) {
						MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setText("Warning");
						mb.setMessage("Could not create the Export Folder:\n" + d.getAbsolutePath());
						mb.open();
						return;
					}
				}
				FileDialog dialog = new FileDialog(topShell, SWT.SAVE);
				dialog.setText("Export Contacts");
				dialog.setFilterPath(Configuration.exportDir);
				dialog.setFileName("Contacts");
				dialog.setFilterExtensions(new String[]{"*.xml"});
				boolean done = false;
				String contactsFile = null;
				while (!done) {
					contactsFile = dialog.open();
					if ( contactsFile == null) {
						done = true;		// cancel
						continue;
					}
					File file = new File(contactsFile);
					if (file.exists()) {
						MessageBox mb  = new MessageBox(topShell, SWT.ICON_WARNING | SWT.YES | SWT.NO | SWT.APPLICATION_MODAL);
						mb.setMessage(contactsFile + " already exists.\nDo you want to overwrite it?");
						mb.setText("Warning");
						done = (mb.open() == SWT.YES);
					}
					else done = true;
					if (!done) continue;  // keep the existing file and ask again
			
					try (BufferedWriter dataFile = new BufferedWriter(new OutputStreamWriter (new FileOutputStream (file), "UTF8"))) {
						dataFile.write ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");  // xml tag for character encoding
						out = ContactList.exportXML();
						for (String s:  out) {
							dataFile.write(s + "\n");
						}
						dataFile.close();
					} 
					catch (IOException ex) {
						MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setMessage("File " + file + "\ncould not be opened for saving.");
						mb.setText("Warning");
						mb.open();
						return;
					}
				}
			}
		};
		
		// Writes the contacts as CSV with the same directory, prompt and overwrite steps as the
		// project export.
		exportContactsCSVListener = new Listener() {
			public void handleEvent(Event e) {
				ArrayList<String> out = new ArrayList<String>();
				File d = new File(Configuration.exportDir);
				if (!d.exists()) {
					if (!d.mkdirs()) {
						MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setText("Warning");
						mb.setMessage("Could not create the Export Folder:\n" + d.getAbsolutePath());
						mb.open();
						return;
					}
				}
				FileDialog dialog = new FileDialog(topShell, SWT.SAVE);
				dialog.setText("Export Contacts (CSV)");
				dialog.setFilterPath(Configuration.exportDir);
				dialog.setFileName("Contacts");
				dialog.setFilterExtensions(new String[]{"*.csv"});
				boolean done = false;
				String contactsFile = null;
				while (!done) {
					contactsFile = dialog.open();
					if ( contactsFile == null) {
						done = true;		// cancel
						continue;
					}
					File file = new File(contactsFile);
					if (file.exists()) {
						MessageBox mb  = new MessageBox(topShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.APPLICATION_MODAL);
						mb.setMessage(contactsFile + " already exists.\nDo you want to overwrite it?");
						mb.setText("Question");
						done = (mb.open() == SWT.YES);
					}
					else done = true;
					if (!done) continue;  // keep the existing file and ask again
					try (BufferedWriter dataFile = new BufferedWriter(new OutputStreamWriter (new FileOutputStream (file), "UTF8"))) {
						out = ContactList.exportCSV();
						for (String s:  out) dataFile.write(s + "\n");
						dataFile.close();
					} 
					catch (IOException ex) {
						MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setMessage("File " + file + "\ncould not be opened for saving.");
						mb.setText("Warning");
						mb.open();						
						return;
					}
				}
			}
		};
		
		// Writes the templates as XML: the declaration line, then each line of
		// TemplateList.getTemplatesXML().
		exportTemplatesListener = new Listener() {
			public void handleEvent(Event e) {
				ArrayList<String> out = new ArrayList<String>();
				File d = new File(Configuration.exportDir);
				if (!d.exists()) {
					if (!d.mkdirs()) {
						MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setText("Warning");
						mb.setMessage("Could not create the Export Folder:\n" + d.getAbsolutePath());
						mb.open();
						return;
					}
				}
				FileDialog dialog = new FileDialog(topShell, SWT.SAVE);
				dialog.setText("Export Templates");
				dialog.setFilterPath(Configuration.exportDir);
				// Here the suggested file name carries its extension, while the CSV exports rely
				// on the filter alone.
				dialog.setFileName("Templates.xml");
				dialog.setFilterExtensions(new String[]{"*.xml", "*.XML"});
				boolean done = false;
				String templatesFile = null;
				while (!done) {
					templatesFile = dialog.open();
					if ( templatesFile == null) {
						done = true;		// cancel
						continue;
					}
					File file = new File(templatesFile);
					if (file.exists()) {
						MessageBox mb  = new MessageBox(topShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.APPLICATION_MODAL);
						mb.setMessage(templatesFile + " already exists.\nDo you want to overwrite it?");
						mb.setText("Question");
						done = (mb.open() == SWT.YES);
					}
					else done = true;
					if (!done) continue;  // keep the existing file and ask again
			
					try (BufferedWriter dataFile = new BufferedWriter(new OutputStreamWriter (new FileOutputStream (file), "UTF8"))) {
						dataFile.write ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");  // xml tag for character encoding
						out = TemplateList.getTemplatesXML();
						for (String s:  out) dataFile.write(s + "\n");
						dataFile.close();
					} 
					catch (IOException ex) {
						MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setMessage("File " + file + "\ncould not be opened for saving.");
						mb.setText("Warning");
						mb.open();
						return;
					}
				}
			}
		};
		
		// Writes the quick comments as XML, indenting each line of QuickCommentList.toXML() by two
		// spaces under the declaration.
		exportQuickCommentsListener = new Listener() {
			public void handleEvent(Event e) {
				ArrayList<String> out = new ArrayList<String>();
				File d = new File(Configuration.exportDir);
				if (!d.exists()) {
					if (!d.mkdirs()) {
						MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setText("Warning");
						mb.setMessage("Could not create the Export Folder:\n" + d.getAbsolutePath());
						mb.open();
						return;
					}
				}
				FileDialog dialog = new FileDialog(topShell, SWT.SAVE);
				dialog.setText("Export Quick Comments");
				dialog.setFilterPath(Configuration.exportDir);
				dialog.setFileName("QuickComments.xml");
				dialog.setFilterExtensions(new String[]{"*.xml", "*.XML"});
				boolean done = false;
				String quickCommentsFile = null;
				while (!done) {
					quickCommentsFile = dialog.open();
					if ( quickCommentsFile == null) {
						done = true;		// cancel
						continue;
					}
					File file = new File(quickCommentsFile);
					if (file.exists()) {
						MessageBox mb  = new MessageBox(topShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.APPLICATION_MODAL);
						mb.setMessage(quickCommentsFile + " already exists.\nDo you want to overwrite it?");
						mb.setText("Question");
						done = (mb.open() == SWT.YES);
					}
					else done = true;
					if (!done) continue;  // keep the existing file and ask again
			
					try (BufferedWriter dataFile = new BufferedWriter(new OutputStreamWriter (new FileOutputStream (file), "UTF8"))) {
						dataFile.write ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");  // xml tag for character encoding
						out = QuickCommentList.toXML();
						for (String s:  out) dataFile.write("  " + s + "\n");
						dataFile.close();
					} 
					catch (IOException ex) {
						MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setMessage("File " + file + "\ncould not be opened for saving.");
						mb.setText("Warning");
						mb.open();
						return;
					}
				}
			}
		};
		
		// Writes the quick transactions as XML in the same two-space indented form as the quick
		// comments export.
		exportQuickTransactionsListener = new Listener() {
			public void handleEvent(Event e) {
				ArrayList<String> out = new ArrayList<String>();
				File d = new File(Configuration.exportDir);
				if (!d.exists()) {
					if (!d.mkdirs()) {
						MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setText("Warning");
						mb.setMessage("Could not create the Export Folder:\n" + d.getAbsolutePath());
						mb.open();
						return;
					}
				}
				FileDialog dialog = new FileDialog(topShell, SWT.SAVE);
				dialog.setText("Export Quick Transactions");
				dialog.setFilterPath(Configuration.exportDir);
				dialog.setFileName("QuickTransactins.xml");
				dialog.setFilterExtensions(new String[]{"*.xml", "*.XML"});
				boolean done = false;
				String quickTransactionsFile = null;
				while (!done) {
					quickTransactionsFile = dialog.open();
					if ( quickTransactionsFile == null) {
						done = true;  // cancel
						continue;
					}
					File file = new File(quickTransactionsFile);
					if (file.exists()) {
						MessageBox mb  = new MessageBox(topShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.APPLICATION_MODAL);
						mb.setMessage(quickTransactionsFile + " already exists.\nDo you want to overwrite it?");
						mb.setText("Question");
						done = (mb.open() == SWT.YES);
					}
					else done = true;
					if (!done) continue;  // keep the existing file and ask again
			
					try (BufferedWriter dataFile = new BufferedWriter(new OutputStreamWriter (new FileOutputStream (file), "UTF8"))) {
						dataFile.write ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");  // xml tag for character encoding
						out = QuickTransactionList.toXML();
						for (String s:  out) dataFile.write("  " + s + "\n");
						dataFile.close();
					} 
					catch (IOException ex) {
						MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setMessage("File " + file + "\ncould not be opened for saving.");
						mb.setText("Warning");
						mb.open();
						return;
					}
				}
			}
		};
		
		// Writes the letters as XML: the declaration, then each line of LetterList.toXML() without
		// indentation.
		exportLettersListener = new Listener() {
			public void handleEvent(Event e) {
				ArrayList<String> out = new ArrayList<String>();
				File d = new File(Configuration.exportDir);
				if (!d.exists()) {
					if (!d.mkdirs()) {
						MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setText("Warning");
						mb.setMessage("Could not create the Export Folder:\n" + d.getAbsolutePath());
						mb.open();
						return;
					}
				}
				FileDialog dialog = new FileDialog(topShell, SWT.SAVE);
				dialog.setText("Export Letters");
				dialog.setFilterPath(Configuration.exportDir);
				dialog.setFileName("Letters.xml");
				dialog.setFilterExtensions(new String[]{"*.xml", "*.XML"});
				boolean done = false;
				String lettersFile = null;
				while (!done) {
					lettersFile = dialog.open();
					if ( lettersFile == null) {
						done = true;  // cancel
						continue;
					}
					File file = new File(lettersFile);
					if (file.exists()) {
						MessageBox mb  = new MessageBox(topShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.APPLICATION_MODAL);
						mb.setMessage(lettersFile + " already exists.\nDo you want to overwrite it?");
						mb.setText("Question");
						done = (mb.open() == SWT.YES);
					}
					else done = true;
					if (!done) continue;  // keep the existing file and ask again
			
					try (BufferedWriter dataFile = new BufferedWriter(new OutputStreamWriter (new FileOutputStream (file), "UTF8"))) {
						dataFile.write ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");  // xml tag for character encoding
						out = LetterList.toXML();
						for (String s:  out) dataFile.write(s + "\n");
						dataFile.close();
					} 
					catch (IOException ex) {
						MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mb.setMessage("File " + file + "\ncould not be opened for saving.");
						mb.setText("Warning");
						mb.open();
						return;
					}
				}
			}
		};
		
		setupListener = new Listener() {
			public void handleEvent(Event e) {
				new SetUpDialog();
			}
		};

		// Looks for archived projects and opens the restore dialog only when at least one is
		// found; an empty list gets an information message instead.
		archiveFinderListener = new Listener() {
			public void handleEvent(Event e) {
				ArrayList<BriefProject> list = DatabaseUtilities.findArchivedProjects();
				if (list.size() > 0) {
					new RestoreDialog(topShell, list);
				}
				else {
					MessageBox mb = new MessageBox(topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage("No Archived Projects were found");
					mb.setText("Archived Projects");
					mb.open();
				}
			}
		};
		
		letterManagerListener = new Listener() {
			public void handleEvent(Event e) {
				new LetterManagerDialog();
			}
		};
		
		concatenateListener = new Listener() {
			public void handleEvent (Event e) {
				new ConcatenatePDFsDialog();
			}
		};
		
		aboutListener = new Listener() {
			public void handleEvent (Event e) {
				new AboutDialog();
			}
		};
		
		letterheadListener = new Listener() {
			public void handleEvent(Event e) {
				new LetterheadManager();
			}
		};
		
		logoListener = new Listener() {
			public void handleEvent(Event e) {
				new LogoManager();
			}
		};
		
		// The tabs are built before the database is parsed, so their first drawing shows whatever
		// the lists hold at that moment; the tables are drawn again after parsing.
		createTabPanel();
		
		System.out.println("Java runtime version: " + System.getProperty("java.runtime.version"));
		System.out.println("Java Architecture: " + System.getProperty("os.arch"));
		System.out.println("RAScal version: 4.2.5 (64-bit)");
		System.out.println("RAScal build number: 476 02Oct2025");
		System.out.println("User Home: " + System.getProperty("user.home"));
		File f = new File(".");
		System.out.println("Base Install Directory: " + f.getAbsolutePath());
		// getDatabase either returns an existing data file or copies the built-in default into
		// place; the file is then parsed in RESTORE mode to load the saved data.
		String dbFile = getDatabase().getAbsolutePath();
		ProjectParser parser = new ProjectParser(dbFile, ProjectParser.ParseFunction.RESTORE);
		ProjectParser.ParseStatus status = parser.parseDocument();
		
		// The letterhead and logo lists are made here only if parsing left them unset, so the
		// later steps always have a list to use.
		if (LetterheadList.getList() == null) {
			new LetterheadList();
		}
		if (LogoList.getList() == null) {
			new LogoList();
		}
		
		// A parse error does not stop startup; it only points the user to the backup directory,
		// and the program continues with whatever was loaded.
		if (status == ProjectParser.ParseStatus.ERROR) {
			MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setMessage("Could not read the database file.\nA backup from the previous session is at:"
					+ Configuration.backupDir + "\\data_...");
			mb.setText("Database Error");
			mb.open();
		}
		
		// Runs after the database load and before the window opens; it sets
		// Configuration.watermark and may show license messages.
		checkPassword();
		
		System.out.println("Projects Directory: " + Configuration.projDir);
		System.out.println("Backup Directory: " + Configuration.backupDir);
		Date installDate = new Date(Security.getInstallTime());
		System.out.println("Install Date: " + installDate);
		
	// update TDLR letters			
	// check if need to purge older letters
		boolean testLetters = true;		
		// The first time this runs (updatedLetters false), old letters are purged. If the purge
		// succeeds, the flag is set and the letter-count check below is skipped for this run.
		if (!Configuration.updatedLetters) {
			boolean rc = LetterList.purgeOldLetters();
			if (rc) {
				Configuration.updatedLetters = true;
				testLetters = false;
			}
		}		
		
	// check if letter titles were updated
		if (!Configuration.updatedLetterTitles) {
			LetterList.updateLetterTitles();
			Configuration.updatedLetterTitles = true;
		}
		
		if (testLetters) {
			// Fewer than six letters is treated as too few. Example: with 4 letters the user is
			// told, the list is cleared, all letters are imported again from the file that
			// getRestoreLettersFile returns, and that file is then deleted.
			if (LetterList.size() < 6) {  // check if insufficient letters were found
				MessageBox mb = new MessageBox(topShell, SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
				mb.setMessage("TDLR letters have been restored.");
				mb.setText("Letters Notice");
				mb.open();				
				LetterList.clear();
				String letterFile = LetterList.getRestoreLettersFile();  // import all TDLR letters
				ProjectParser p = new ProjectParser(letterFile, ProjectParser.ParseFunction.IMPORT);
				status = p.parseDocument();  // parses the restored file
				File testFile = new File(letterFile);  // make temp file reference
				testFile.delete();
				Configuration.updatedLetters = true;  // mark restoration complete
			}
		}

		// findProjects returning false is treated as an empty database. The project directory is
		// then reset to a projects folder under the install directory, created if missing, the
		// archive directory is made, and the search is run again.
		boolean flag = DatabaseUtilities.findProjects();
		if (!flag) {  // empty database
			final File defaultProjectDir = new File(Configuration.baseInstallDir + "/projects");
			Configuration.projDir = defaultProjectDir.getAbsolutePath();
			if (!(defaultProjectDir.exists())) defaultProjectDir.mkdirs();  // make the project directory
			Configuration.makeArchiveDir();
			DatabaseUtilities.findProjects();
		}
		
		// Redrawn now because the tables were first drawn before the database was parsed and the
		// letter and project steps ran.
		ProjectPanel.drawTable();
		AlertPanel.drawTable();
		AlertPanel.setAlertThreshold(Configuration.alertIndex);
		
		// The letterhead and font are set only after the configuration and lists are loaded.
		Letter.setLetterhead();
		Configuration.makeFont();
		
		topShell.setMinimumSize(Configuration.mainDialogMinSize);
		// A saved position that falls off the display is reset. Example: display x 0 and width
		// 1920 with a saved x of 1500 and width 600 gives a right edge of 2100 past 1920, so x
		// becomes 100 and the width drops to the minimum. The height check below works the same
		// way.
		if (Configuration.mainDialogLocation.x < Configuration.displayBounds.x || 
				(Configuration.mainDialogLocation.x + Configuration.mainDialogSize.x) > (Configuration.displayBounds.x + Configuration.displayBounds.width)) {
			Configuration.mainDialogLocation.x = 100;
			Configuration.mainDialogSize.x = Configuration.mainDialogMinSize.x;
		}
		if (Configuration.mainDialogLocation.y < Configuration.displayBounds.y || 
				(Configuration.mainDialogLocation.y + Configuration.mainDialogSize.y) > (Configuration.displayBounds.y + Configuration.displayBounds.height)) {
			Configuration.mainDialogLocation.y = 100;
			Configuration.mainDialogSize.y = Configuration.mainDialogMinSize.y;
		}
		topShell.setLocation(Configuration.mainDialogLocation);
		topShell.setSize(Configuration.mainDialogSize);
		// The menu is built only now, so setHidden does nothing if it is called before this point.
		createMenuBar();
		// Restores the tab last selected, which the tab selection listener keeps in
		// Configuration.tabIndex.
		tabFolder.setSelection(Configuration.tabIndex);
		topShell.open();
	// initial setup
		// detect if this is the initial run of the new install or an upgrade
		if (Security.isFreshInstall()) {
			System.out.println("new install");
			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			new SetUpDialog();
		}
		// no past setup required if upgrading existing installation
		
		launchProjectMonitor();
		// Standard SWT loop: dispatch pending events, sleep when there are none, and stop once the
		// close handler or exitListener disposes the shell.
		while (!topShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
		System.exit(0);
	}

	/**
	 * Lets other classes set the check item without firing hiddenListener; calls made before
	 * createMenuBar has run are ignored.
	 */
	public static void setHidden(boolean val) {
		if (showHiddenItems == null) return;
		showHiddenItems.setSelection(val);
	}
	
	/**
	 * Builds the menu bar from the listeners the constructor prepared. File holds Import and
	 * Export cascades plus restore and exit, View holds the hidden-items toggle and the document
	 * viewers, Tools holds the managers, and Help holds help and about.
	 */
	private void createMenuBar() {
		Menu menu = new Menu(topShell, SWT.BAR);
		
	// File menu
		MenuItem fileItem = new MenuItem(menu, SWT.CASCADE);
		fileItem.setText("File");
		
	// View menu
		MenuItem viewItem = new MenuItem(menu, SWT.CASCADE);
		viewItem.setText("View");
		
	// Tools menu
		MenuItem toolsItem = new MenuItem(menu, SWT.CASCADE);
		toolsItem.setText("Tools");
		
	// Help menu
		MenuItem helpItem = new MenuItem(menu, SWT.CASCADE);
		helpItem.setText("Help");
		
	// File item
		Menu fileMenu = new Menu(menu);
		fileItem.setMenu(fileMenu);

		MenuItem importItem = new MenuItem(fileMenu, SWT.CASCADE);
		importItem.setText("Import ...");
		fileItem.setMenu(fileMenu);
		MenuItem exportItem = new MenuItem(fileMenu, SWT.CASCADE);
		exportItem.setText("Export ...");
		fileItem.setMenu(fileMenu);
		MenuItem restoreItem = new MenuItem(fileMenu, SWT.CASCADE);
		restoreItem.setText("Restore Archived Project ...");
		restoreItem.addListener(SWT.Selection, archiveFinderListener);
		new MenuItem(fileMenu, SWT.SEPARATOR);
		MenuItem exitItem = new MenuItem(fileMenu, SWT.NONE);
		// The tab after the label shows the accelerator text; setAccelerator is what binds Ctrl+X
		// to the item.
		exitItem.setText("&Exit\tCtrl+X");
		exitItem.setAccelerator(SWT.CTRL + 'X');
		exitItem.addListener(SWT.Selection, exitListener);
		
	// Import menu			
		Menu importMenu = new Menu(menu);
		importItem.setMenu(importMenu);

		MenuItem importVcardItem = new MenuItem(importMenu, SWT.NONE);
		importVcardItem.setText("Import Vcard ...");
		importVcardItem.addListener(SWT.Selection, vCardListener);

		MenuItem importXMLItem = new MenuItem(importMenu, SWT.NONE);
		importXMLItem.setText("Import XML files ...");
		importXMLItem.addListener(SWT.Selection, importXMLListener);

	// Export menu
		Menu exportMenu = new Menu(menu);
		exportItem.setMenu(exportMenu);

		MenuItem exportProjectsItem = new MenuItem(exportMenu, SWT.NONE);
		exportProjectsItem.setText("Export projects (CSV) ...");
		exportProjectsItem.addListener(SWT.Selection, exportProjectsListener);

		MenuItem exportContactsXMLItem = new MenuItem(exportMenu, SWT.NONE);
		exportContactsXMLItem.setText("Export contacts (XML) ...");
		exportContactsXMLItem.addListener(SWT.Selection, exportContactsXMLListener);
		
		MenuItem exportContactsCSVItem = new MenuItem(exportMenu, SWT.NONE);
		exportContactsCSVItem.setText("Export contacts (CSV) ...");
		exportContactsCSVItem.addListener(SWT.Selection, exportContactsCSVListener);

		MenuItem exportTemplatesItem = new MenuItem(exportMenu, SWT.NONE);
		exportTemplatesItem.setText("Export Templates ...");
		exportTemplatesItem.addListener(SWT.Selection, exportTemplatesListener);

		MenuItem exportQCItem = new MenuItem(exportMenu, SWT.NONE);
		exportQCItem.setText("Export Quick Comments ...");
		exportQCItem.addListener(SWT.Selection, exportQuickCommentsListener);

		MenuItem exportQTItem = new MenuItem(exportMenu, SWT.NONE);
		exportQTItem.setText("Export Quick Transactions ...");
		exportQTItem.addListener(SWT.Selection, exportQuickTransactionsListener);

		MenuItem exportLettersItem = new MenuItem(exportMenu, SWT.NONE);
		exportLettersItem.setText("Export Letters ...");
		exportLettersItem.addListener(SWT.Selection, exportLettersListener);

	// View menu
		Menu viewMenu = new Menu(menu);
		viewItem.setMenu(viewMenu);
		
		showHiddenItems = new MenuItem(viewMenu, SWT.CHECK);
		showHiddenItems.setText("Show hidden projects and contacts");
		// Starts from the saved setting so the check mark matches what the tables already show.
		showHiddenItems.setSelection(Configuration.showHidden);  // initial value
		showHiddenItems.addListener(SWT.Selection, hiddenListener);
		
	// standards and procedures
		new MenuItem(viewMenu, SWT.SEPARATOR);
		MenuItem texasStandards2012Item = new MenuItem(viewMenu, SWT.NONE);
		texasStandards2012Item.setText("View Texas Standards (TAS 2012)");
		texasStandards2012Item.addListener(SWT.Selection, tasListener2012);

		new MenuItem(viewMenu, SWT.SEPARATOR);
		MenuItem adaStandardsItem = new MenuItem(viewMenu, SWT.NONE);
		adaStandardsItem.setText("View ADA 2010 Standards");
		adaStandardsItem.addListener(SWT.Selection, adaListener);

		new MenuItem(viewMenu, SWT.SEPARATOR);
		MenuItem prowStandardsItem = new MenuItem(viewMenu, SWT.NONE);
		prowStandardsItem.setText("View PROWAG Standards");
		prowStandardsItem.addListener(SWT.Selection, prowListener);

		new MenuItem(viewMenu, SWT.SEPARATOR);
		MenuItem texasStandardsItem = new MenuItem(viewMenu, SWT.NONE);
		texasStandardsItem.setText("View Texas Standards (TAS 1994)");
		texasStandardsItem.addListener(SWT.Selection, tasListener1994);

		new MenuItem(viewMenu, SWT.SEPARATOR);
		MenuItem ras2007ProceduresItem = new MenuItem(viewMenu, SWT.NONE);
		ras2007ProceduresItem.setText("View RAS 2007 Procedures");
		ras2007ProceduresItem.addListener(SWT.Selection, ras2007Listener);

		new MenuItem(viewMenu, SWT.SEPARATOR);
		MenuItem ras2018ProceduresItem = new MenuItem(viewMenu, SWT.NONE);
		ras2018ProceduresItem.setText("View RAS 2018 Procedures");
		ras2018ProceduresItem.addListener(SWT.Selection, ras2018Listener);

		new MenuItem(viewMenu, SWT.SEPARATOR);
		MenuItem adminRulesItem = new MenuItem(viewMenu, SWT.NONE);
		adminRulesItem.setText("View AB Administrative Rules");
		adminRulesItem.addListener(SWT.Selection, adminListener);

		new MenuItem(viewMenu, SWT.SEPARATOR);
		MenuItem govCodeItem = new MenuItem(viewMenu, SWT.NONE);
		govCodeItem.setText("View Gov't Code Ch. 469");
		govCodeItem.addListener(SWT.Selection, govCodeListener);
		
		new MenuItem(viewMenu, SWT.SEPARATOR);
		MenuItem viewTdlrFormsItem = new MenuItem(viewMenu, SWT.NONE);
		viewTdlrFormsItem.setText("View TDLR Forms...");
		viewTdlrFormsItem.addListener(SWT.Selection, formsListener);
		
		new MenuItem(viewMenu, SWT.SEPARATOR);
		MenuItem rasBulletinItem = new MenuItem(viewMenu, SWT.NONE);
		rasBulletinItem.setText("View RAS Bulletins...");
		rasBulletinItem.addListener(SWT.Selection, bulletinListener);

		new MenuItem(viewMenu, SWT.SEPARATOR);
		MenuItem tmItem = new MenuItem(viewMenu, SWT.NONE);
		tmItem.setText("View Technical Memoranda...");
		tmItem.addListener(SWT.Selection, tmListener);

	// Tools menu
		Menu toolsMenu = new Menu(menu);
		toolsItem.setMenu(toolsMenu);

		MenuItem setupItem = new MenuItem(toolsMenu, SWT.NONE);
		setupItem.setText("Setup");
		setupItem.addListener(SWT.Selection, setupListener);

		MenuItem templateItem = new MenuItem(toolsMenu, SWT.NONE);
		templateItem.setText("Manage Report Templates");
		templateItem.addListener(SWT.Selection, templateListener);

		MenuItem quickCommentItem = new MenuItem(toolsMenu, SWT.NONE);
		quickCommentItem.setText("Manage Quick Comments");
		quickCommentItem.addListener(SWT.Selection, quickCommentListener);

		MenuItem quickTransactionItem = new MenuItem(toolsMenu, SWT.NONE);
		quickTransactionItem.setText("Manage Quick Transactions");
		quickTransactionItem.addListener(SWT.Selection, quickTransactionListener);

		MenuItem lettersItem = new MenuItem(toolsMenu, SWT.NONE);
		lettersItem.setText("Manage Letters");
		lettersItem.addListener(SWT.Selection, letterManagerListener);
		
		MenuItem letterheadItem = new MenuItem(toolsMenu, SWT.NONE);
		letterheadItem.setText("Manage Letterheads");
		letterheadItem.addListener(SWT.Selection, letterheadListener);
		
		MenuItem logoItem = new MenuItem(toolsMenu, SWT.NONE);
		logoItem.setText("Manage Logos");
		logoItem.addListener(SWT.Selection, logoListener);
		
		MenuItem concatenateItem = new MenuItem(toolsMenu, SWT.NONE);
		concatenateItem.setText("Combine PDFs");
		concatenateItem.addListener(SWT.Selection, concatenateListener);

	// Help Menu
		Menu helpMenu = new Menu(menu);
		helpItem.setMenu(helpMenu);
		
		MenuItem hItem = new MenuItem(helpMenu, SWT.NONE);
		hItem.setText("&RAScal Help\tCtrl+H");
		hItem.setAccelerator(SWT.CTRL + 'H');
		hItem.addListener(SWT.Selection, helpListener);
		
		MenuItem aboutItem = new MenuItem(helpMenu, SWT.NONE);
		aboutItem.setText("&About RAScal\tCtrl+A");
		aboutItem.setAccelerator(SWT.CTRL + 'A');
		aboutItem.addListener(SWT.Selection, aboutListener);

		topShell.setMenuBar(menu);
	}

	/**
	 * Creates the tab folder under the help button and adds the tabs in the fixed order Projects,
	 * Contacts, Action Alerts. The help button's switch and the saved tabIndex both depend on that
	 * order.
	 */
	private void createTabPanel() {
		tabFolder = new CTabFolder(topShell, SWT.NONE);
		tabFolder.setBackground(bgColor);
		tabFolder.setBorderVisible(true);
		tabFolder.setSimple(false);
		tabFolder.setSelectionBackground(tabGradient, tabGradientLevel);
		// Each tab change is saved in Configuration.tabIndex so that the same tab can be selected
		// again on the next start.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Configuration.tabIndex = tabFolder.getSelectionIndex();
			}
		});

		FormData formData = new FormData();
		// The top edge sits at 8 percent of the shell's client height rather than being attached
		// to the button, so it depends on the window being tall enough for the 32 px button to fit
		// above it.
		formData.top = new FormAttachment(8);  // place below Help button
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(100);
		tabFolder.setLayoutData(formData);

		createProjectsTab(tabFolder);
		createContactsTab(tabFolder);
		createScheduleTab(tabFolder);
		tabFolder.setSelection(Configuration.tabIndex);
	}

	/**
	 * Each tab wraps its panel in a Composite with a 20 px margin scaled by dsf, builds the panel,
	 * fills its table, and then sets the wrapper as the tab's control.
	 */
	private void createContactsTab(CTabFolder folder) {
		CTabItem contactsTab = new CTabItem(folder, SWT.NONE);
		contactsTab.setText("Contacts");
		contactsTab.setToolTipText("People and Organizations\nassociated with projects");
		Composite wrapper = new Composite(folder, SWT.BORDER);
		FormLayout layout = new FormLayout();
		layout.marginHeight = (int) (20f * RAScalTop.dsf);
		layout.marginWidth = (int) (20f * RAScalTop.dsf);
		wrapper.setLayout(layout);
		wrapper.setBackground(bgColor);
		new ContactPanel(wrapper);
		ContactPanel.updateContactTable();
		contactsTab.setControl(wrapper);
	}

	private void createProjectsTab(CTabFolder folder) {
		CTabItem projectsTab = new CTabItem(folder, SWT.NONE);
		projectsTab.setText("Projects");
		projectsTab.setToolTipText("List of Projects");
		Composite wrapper = new Composite(folder, SWT.BORDER);
		FormLayout layout = new FormLayout();
		layout.marginHeight = (int) (20f * RAScalTop.dsf);
		layout.marginWidth = (int) (20f * RAScalTop.dsf);
		wrapper.setLayout(layout);
		wrapper.setBackground(bgColor);
		new ProjectPanel(wrapper);
		ProjectPanel.drawTable();
		projectsTab.setControl(wrapper);
	}

	/**
	 * Unlike the other two tabs, this wrapper has no border and no explicit first draw here; the
	 * constructor draws the alert table after the database loads. The panel is stored in
	 * alertPanel.
	 */
	private void createScheduleTab(CTabFolder folder) {
		CTabItem scheduleTab = new CTabItem(folder, SWT.NONE);
		scheduleTab.setText("Action Alerts");
		scheduleTab.setToolTipText("Lists action alerts");
		Composite wrapper = new Composite(folder, SWT.NONE);
		FormLayout layout = new FormLayout();
		wrapper.setLayout(layout);
		layout.marginHeight = (int) (20f * RAScalTop.dsf);
		layout.marginWidth = (int) (20f * RAScalTop.dsf);
		wrapper.setLayout(layout);
		wrapper.setBackground(bgColor);
		alertPanel = new AlertPanel(wrapper);
		scheduleTab.setControl(wrapper);
	}

	/**
	 * Reads the window icon from the class path and makes an SWT Image from the stream, then
	 * closes the stream through FileUtils.closeQuietly.
	 */
	private static void setIconImage() {
		URL iconFile;
		InputStream is = null;
		
		iconFile =  RAScalTop.class.getResource("/images/icon1.png");
		try {
			is = iconFile.openStream();	
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		iconImage = new Image(display, is);
		FileUtils.closeQuietly(is);
	}
	
	/**
	 * Chooses the help image by scale: dsf above 1.4 uses the largest file, above 1.1 the medium
	 * one, and otherwise the default. Example: 120 DPI gives dsf 1.25, so the medium image is
	 * used.
	 */
	private static void setHelpImage() {  // picks the image size from dsf
		String fileName = "help.png";  // default image
		if (dsf > (float) 1.4) fileName = "help2.png";  // largest image
		else if (dsf > (float) 1.1) fileName = "help1.png";  // medium image
		
		URL imageFile;
		InputStream is = null;
		
		try {
			imageFile = RAScalTop.class.getResource("/images/" + fileName);
			is = imageFile.openStream();	
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		helpImage = new Image(display, is);
		FileUtils.closeQuietly(is);
	}
	
	/**
	 * Uses the same dsf thresholds as setHelpImage to pick matching up, down and big-down arrow
	 * images. Each stream is closed and the variable reset before the next file is opened.
	 */
	private static void setUpArrowImages() {  // picks the image size from dsf
		String fileNameU = "up.png";  // default images
		String fileNameD = "dn.png";
		String fileNameB = "bigDn.png";
		if (dsf > (float) 1.4) {  // largest images
			fileNameU = "up2.png";
			fileNameD = "dn2.png";
			fileNameB = "bigDn2.png";
		}
		else if (dsf > (float) 1.1) {  // medium images
			fileNameU = "up1.png";
			fileNameD = "dn1.png";
			fileNameB = "bigDn1.png";
		}
		
		URL imageFile;
		InputStream is = null;
		
		try {
			imageFile = RAScalTop.class.getResource("/images/" + fileNameU);
			is = imageFile.openStream();	
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		upArrowImage = new Image(display, is);
		FileUtils.closeQuietly(is);
		is = null;
		
		try {
			imageFile = RAScalTop.class.getResource("/images/" + fileNameD);
			is = imageFile.openStream();	
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		dnArrowImage = new Image(display, is);
		FileUtils.closeQuietly(is);
		is = null;
		
		try {
			imageFile = RAScalTop.class.getResource("/images/" + fileNameB);
			is = imageFile.openStream();	
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		bigDnArrowImage = new Image(display, is);
		FileUtils.closeQuietly(is);
	}
	
	/**
	 * The project registry is keyed by primitive long IDs that are boxed to Long, so lookups match
	 * by value.
	 */
	public static boolean isProjectOpen(long key) {
		return (openProjects.containsKey(key));
	}

	/**
	 * Read by the close handler and exitListener to refuse closing while any project dialog is
	 * registered.
	 */
	public static boolean areProjectsOpen() {
		if (openProjects.size() > 0) return true;
		return false;
	}
	
	public static void openProject(long key, ProjectDialog dialog) {
		openProjects.put(key, dialog);
	}
	
	public static ProjectDialog getOpenProject(long key) {
		return openProjects.get(key);
	}

	/**
	 * Unregisters the dialog and redraws that project's table entry so that changes made in the
	 * dialog show up.
	 */
	public static void closeProject(long key) {
		openProjects.remove(key);
		ProjectPanel.drawTable(key);
	}
	
	public static boolean isContactOpen(Long key) {
		return (openContacts.containsKey(key));
	}

	public static boolean areContactsOpen() {
		if (openContacts.size() > 0) return true;
		return false;
	}
	
	public static void openContact(Long key, ContactDialog dialog) {
		openContacts.put(key, dialog);
	}
	
	public static ContactDialog getOpenContact(long key) {
		return openContacts.get(key);
	}

	/**
	 * Unlike closeProject, this does not redraw the contact table.
	 */
	public static void closeContact(Long key) {
		openContacts.remove(key);
	}
	
	/**
	 * Looks in the data directory for the current file name, then for the older name, and returns
	 * the first one found. If neither exists it copies the file bundled in the jar into place
	 * under the current name; the warning is shown only when this is not a fresh install.
	 */
	private File getDatabase() {
		String dataFileName = "RAScal4Data.xml";
		
		File dataFile = new File(Configuration.dataDir + "/" + dataFileName);
		if (dataFile.exists()) return dataFile;
		
		dataFile = new File(Configuration.dataDir + "/" + "RAScalData.xml");  // checking for the older database name
		if (dataFile.exists()) return dataFile;
		
		if (!Security.isFreshInstall()) {  // warn only when this is not a fresh install
			MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
			mb.setMessage("RAScal Database is not found.\nUsing internal (default) Database");
			mb.setText("Database Notice");
			mb.open();		
		}
		
		dataFile = new File(Configuration.dataDir + "/" + "RAScal4Data.xml");  // copy the internal database here
		final Path dataPath = Paths.get(dataFile.getAbsolutePath());
		// REPLACE_EXISTING allows the copy even if a file with that name appears in the meantime.
		// If the copy fails the stack trace is printed and the returned File may not exist, which
		// the caller's parse then reports as an error.
		try (InputStream dbStream = RAScalTop.class.getResource("/database/" + dataFileName).openStream()) {
			Files.copy(dbStream, dataPath, StandardCopyOption.REPLACE_EXISTING);
		} 
		catch (IOException e) {
			e.printStackTrace();
		}

		return dataFile;
	}
	
	public static void launchProjectMonitor() {
		projectMonitor = ProjectMonitor.getProjectMonitor();  // creates an instance of the project Monitor
	}
	
	/**
	 * A valid license clears the watermark. Otherwise the watermark is turned on, and only a trial
	 * with days remaining turns it off again. Example: 1 day left shows "1 day!", 5 left shows "5
	 * days!", and 0 or fewer shows the expired message with the watermark left on.
	 */
	private void checkPassword() {
		if (!Security.isPasswordOK()) {	// invalid passwords turn the watermark on
			Configuration.watermark = true;
			if (!Security.isTrialPeriod()) {  // not in the trial period - invalid license
				MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
				mb.setMessage("Your RAScal license file is invalid!");
				mb.setText("License Information");
				mb.open();
			}
			else {
				int days = Security.daysRemaining();
				String message = "";
				if (days > 0) {
					if (days > 1) message += ("Your RAScal trial period expires in " + days + " days!");
					else message += ("Your RAScal trial period expires in " + days + " day!");
					MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage(message);
					mb.setText("License Information");
					mb.open();
					Configuration.watermark = false;  // valid trial period
				}
				else {
					MessageBox mb = new MessageBox(topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
					message += ("Your RAScal trial period has expired!");
					mb.setMessage(message);
					mb.setText("License Information");
					mb.open();
				}
			}
		}
		else Configuration.watermark = false;  // valid license
	}

	/**
	 * Empties the contact, quick comment, quick transaction and template lists first, then parses
	 * the given file in RESTORE mode to fill them again; the tables are not redrawn here.
	 */
	public static void restoreBackup(File file) {  // restore a backup file
		new ContactList();  // clears the contactList
		quickCommentList.clear();
		quickTransactionList.clear();
		TemplateList.clear();
		ProjectParser parser = new ProjectParser(file.getAbsolutePath(), ProjectParser.ParseFunction.RESTORE);
		parser.parseDocument();
	}
	
	/**
	 * Stores the bounds divided by dsf so they are saved in 96-DPI units. Example: at dsf 1.5 a
	 * width of 1200 px is saved as 800.
	 */
	private void saveShellBounds() {
		Rectangle shellBounds = topShell.getBounds();
		Configuration.mainDialogSize.x = (int) ((float) shellBounds.width / RAScalTop.dsf);
		Configuration.mainDialogSize.y = (int) ((float) shellBounds.height / RAScalTop.dsf);
		Configuration.mainDialogLocation.x = (int) ((float) shellBounds.x / RAScalTop.dsf);
		Configuration.mainDialogLocation.y = (int) ((float) shellBounds.y / RAScalTop.dsf);
	}
	
	/**
	 * All work happens inside the constructor, including the event loop and System.exit.
	 */
	public static void main(String[] args) {
		new RAScalTop();
	} // main()

} // class RAScalTop()
