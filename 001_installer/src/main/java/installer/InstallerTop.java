/*
 * A step-by-step SWT installer wizard. The constructor creates the display and shell, then parses
 * a bundled license XML with this object as its own SAX handler to build the license text. It then
 * builds the page panels and the Back/Next/Cancel buttons and runs the event loop until the shell
 * is disposed. A single State value decides which panel is visible: the Next listener advances it,
 * the Back listener steps it back, and install() can reset it. Install copies bundled resources,
 * listed in index files, into folders under baseInstallDir. Finish writes a license data file and
 * can create a desktop shortcut.
 */
package installer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import utilities.ResourceUtilities;
import utilities.ShortcutFactory;

/**
 * Extending DefaultHandler lets the instance be passed straight to SAXParser.parse as the callback
 * target for startElement, characters and endElement.
 */
public class InstallerTop extends DefaultHandler {
	public static Display display;
	public static Shell shell;
	/**
	 * Holds the names of the currently open "p" or "Title" elements; other element names are never
	 * pushed here.
	 */
	private static Stack<String> parseState;
	/**
	 * One text buffer per open element of any kind, so character data always lands in the buffer
	 * of the innermost element.
	 */
	private static Stack<StringBuffer> chars;

	public enum State {
		WELCOME, LICENSE, CHECK, UPDATE, DIR, INSTALL, FINISH, DONE
	};

	/**
	 * Accumulated license text built by endElement and returned unchanged by getLicenseText.
	 */
	private static String fullText = "";
	private static String licenseResourceName = "license.xml";
	/**
	 * These three values are written by saveSecurityFile in the order password, installTime,
	 * freshInstall; installTime is set just before that write.
	 */
	private static long installTime = 0;
	private static long password = 0;
	private static boolean freshInstall = true;
	private static String licenseFile;

	/**
	 * Horizontal DPI divided by 96, so 144 DPI gives 1.5 and the 600-pixel base width becomes 900.
	 */
	public static float dsf; // display scale factor 1.0 = 96dpi

	/**
	 * shortcutName also names the bundled .exe resource and its installed copy.
	 */
	public static String rascalVersion = "RAScal 4.2.5";
	public static String shortcutName = "RAScal 4.2.5";
	public static String executableJarName = "RAScal4.2.5.jar";
	/**
	 * Default target under the user's home folder; the DIR step replaces it with the directory
	 * panel's text, and setBaseInstallDir can replace it too.
	 */
	public static String baseInstallDir = System.getProperty("user.home")
			+ "/RAScal 4.0";

	public static Color bgColor;

	/**
	 * Current wizard page; every button listener switches on it, so each transition must set it
	 * along with panel visibility.
	 */
	private State state;
	private WelcomePanel wPanel;
	private CheckPanel cPanel;
	private LicensePanel lPanel;
	private UpdatePanel uPanel;
	private DirPanel dPanel;
	private InstallPanel iPanel;
	private FinishPanel fPanel;
	public static Font largeFont;
	public static Font mediumFont;

	private static Button backButton;
	private static Button nextButton;
	private static Button cancelButton;

	/**
	 * Everything runs inside the constructor, which only returns after the event loop ends.
	 */
	public InstallerTop() {

		display = new Display();
		// Display.getCurrent() is the display just created on this thread, so the scale factor is
		// known before any sizes are computed.
		dsf = Display.getCurrent().getDPI().x / 96.0f;
		bgColor = new Color(display, 220, 220, 220);
		state = State.WELCOME;
		largeFont = new Font(display, "Arial", 14, SWT.BOLD);
		mediumFont = new Font(display, "Arial", 12, SWT.BOLD);
		shell = new Shell(display, SWT.BORDER | SWT.TITLE | SWT.CLOSE);
		shell.setText(rascalVersion + " Installer");
		FormLayout layout = new FormLayout();
		layout.marginWidth = (int) (10 * dsf);
		layout.marginHeight = (int) (10 * dsf);
		shell.setBackground(bgColor);
		shell.setLayout(layout);

		// The parse stacks are created fresh before parsing because startElement and endElement
		// push and pop on them.
		parseState = new Stack<String>();
		chars = new Stack<StringBuffer>();
		// Parsing comes after the shell exists because its error dialogs use the shell as parent,
		// and before configureComponents so the license text is complete when the panels are
		// built.
		parseDocument();
		configureComponents();
		shell.setSize((int) (600 * dsf), (int) (450 * dsf));
		shell.open();
		// The welcome image is drawn only after the shell is open.
		wPanel.drawImage("KATUS.png");
		// Standard SWT loop: dispatch pending events, otherwise sleep until the next one arrives.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		// Reached only when the shell is closed from its title bar; the buttons end the process
		// with System.exit instead.
		largeFont.dispose();
		display.dispose();

	}

	public static String getLicenseText() {

		return fullText;
	}

	/**
	 * This method is static so other classes can toggle Next. It needs configureComponents to have
	 * run first, or nextButton is still null.
	 */
	public static void enableNextButton(boolean val) {
		nextButton.setEnabled(val);
	}

	/**
	 * The wrapper spans the top 88% of the shell, and all seven panels share it as parent. Only
	 * one of them is made visible at a time. The buttons sit below, from 90% down.
	 */
	private void configureComponents() {
		int hSpace = (int) (20 * dsf);

		Composite wrapper = new Composite(shell, 0);
		FormLayout layout = new FormLayout();
		// These margins are fixed pixel values, unlike the shell margins, which are scaled by dsf.
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		wrapper.setLayout(layout);
		wrapper.setBackground(bgColor);
		FormData formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(88);
		wrapper.setLayoutData(formData);

		wPanel = new WelcomePanel(wrapper);
		lPanel = new LicensePanel(wrapper);
		cPanel = new CheckPanel(wrapper);
		uPanel = new UpdatePanel(wrapper);
		dPanel = new DirPanel(wrapper);
		iPanel = new InstallPanel(wrapper);
		fPanel = new FinishPanel(wrapper);

		// Back stays hidden on the welcome and license pages and first appears when the license is
		// accepted.
		backButton = new Button(shell, SWT.PUSH);
		formData = new FormData();
		formData.top = new FormAttachment(90);
		formData.left = new FormAttachment(28);
		formData.width = (int) (70 * dsf);
		backButton.setLayoutData(formData);
		backButton.setText("Back");
		backButton.setToolTipText("Return to previous page");
		backButton.setVisible(false);
		backButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// WELCOME, LICENSE and DONE have no case here, so Back does nothing in those
				// states.
				switch (state) {
				case CHECK:
					// Go back to License display
					cPanel.setVisible(false);
					lPanel.setVisible(true);
					dPanel.setVisible(false);
					iPanel.setVisible(false);
					fPanel.setVisible(false);
					backButton.setVisible(false);
					// Agreement buttons are cleared and Next disabled, so the user must choose
					// again before moving forward.
					lPanel.clearButtons();
					nextButton.setEnabled(false);
					state = State.LICENSE;
					break;
				case UPDATE:
					// Go back to Check display
					cPanel.setVisible(true);
					lPanel.setVisible(false);
					dPanel.setVisible(false);
					uPanel.setVisible(false);
					iPanel.setVisible(false);
					fPanel.setVisible(false);
					// Returning from the update page also clears its directory text and the check
					// choice, and disables Next until a new choice is made.
					uPanel.clearDirText();
					nextButton.setEnabled(false);
					cPanel.clearButtons();
					state = State.CHECK;
					break;
				case DIR:
					// Go back to Check Display
					cPanel.setVisible(true);
					lPanel.setVisible(false);
					dPanel.setVisible(false);
					uPanel.setVisible(false);
					iPanel.setVisible(false);
					fPanel.setVisible(false);
					nextButton.setEnabled(false);
					cPanel.clearButtons();
					state = State.CHECK;
					break;
				case INSTALL:
					// Go back to UPDATE | DIR Display
					lPanel.setVisible(false);
					iPanel.setVisible(false);
					fPanel.setVisible(false);
					backButton.setEnabled(true);
					nextButton.setText("Next");
					// The static update flag from the check page picks the page to return to,
					// matching the branch Next took forward.
					if (CheckPanel.isUpdate()) {
						uPanel.setVisible(true);
						state = State.UPDATE;
					} else {
						dPanel.setVisible(true);
						state = State.DIR;
					}
					break;
				case FINISH:
					// Go back to Dir display
					lPanel.setVisible(false);
					dPanel.setVisible(true);
					iPanel.setVisible(false);
					fPanel.setVisible(false);
					nextButton.setText("Next");
					state = State.DIR;
					break;
				}
			}
		});

		nextButton = new Button(shell, SWT.PUSH);
		formData = new FormData();
		// Next is aligned with Back's top edge and placed hSpace to its right; Cancel is chained
		// the same way off Next.
		formData.top = new FormAttachment(backButton, 0, SWT.TOP);
		formData.left = new FormAttachment(backButton,
				hSpace, SWT.RIGHT);
		formData.width = (int) (70 * dsf);
		nextButton.setLayoutData(formData);
		nextButton.setText(" Next ");
		nextButton.setToolTipText("Advance to next page");
		nextButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// Set only when the user confirms leaving at the license page.
				boolean done = false;
				switch (state) {
				case WELCOME:
					// go to license panel
					wPanel.setVisible(false);
					cPanel.setVisible(false);
					lPanel.setVisible(true);
					dPanel.setVisible(false);
					iPanel.setVisible(false);
					fPanel.setVisible(false);
					state = State.LICENSE;
					break;
				case LICENSE:
					// go to check panel
					if (lPanel.agree()) {
						wPanel.setVisible(false);
						cPanel.setVisible(true);
						cPanel.clearButtons();
						lPanel.setVisible(false);
						dPanel.setVisible(false);
						iPanel.setVisible(false);
						fPanel.setVisible(false);
						backButton.setVisible(true);
						nextButton.setText(" Next ");
						nextButton.setEnabled(false);
						state = State.CHECK;
					} else {
						MessageBox mb = new MessageBox(shell,
								SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.YES | SWT.NO);
						mb.setMessage("Do you want to exit the installer?");
						mb.setText("Installation Information");
						done = mb.open() == SWT.YES;
						if (done) {
							shell.dispose();
							// Quitting mid-wizard exits with status 1; only the DONE step exits
							// with 0.
							System.exit(1);
						}
					}
					break;
				case CHECK:
					// go to update | dir panel
					wPanel.setVisible(false);
					lPanel.setVisible(false);
					cPanel.setVisible(false);
					iPanel.setVisible(false);
					fPanel.setVisible(false);
					backButton.setVisible(true);
					// The two checks are independent. When isNewInstall is true, the state ends as
					// DIR even if the update branch ran first.
					if (CheckPanel.isUpdate()) {
						uPanel.setVisible(true);
						// Next is enabled here only for the update branch; the directory branch
						// leaves Next as it was.
						nextButton.setEnabled(true);
						state = State.UPDATE;
					}
					if (cPanel.isNewInstall()) {
						dPanel.setVisible(true);
						state = State.DIR;
					}
					break;
				case UPDATE:
					// go to install panel only if the update dir is a valid installation
					if (uPanel.testInstallation()) {
						Date date = new Date(uPanel.getModifyDate());
						// The "dd MMM yyyy" pattern gives a two-digit day, an abbreviated month
						// name and a four-digit year, shown on the install page.
						SimpleDateFormat dateFormatter = new SimpleDateFormat(
								"dd MMM yyyy");
						iPanel.setDate(dateFormatter.format(date));
						wPanel.setVisible(false);
						lPanel.setVisible(false);
						dPanel.setVisible(false);
						uPanel.setVisible(false);
						iPanel.setVisible(true);
						iPanel.setPreparingLabel("Update");
						fPanel.setVisible(false);
						nextButton.setText(" Update ");
						state = State.INSTALL;
						// Called after state is set, once the install page is visible.
						iPanel.setDestDir();
					} else {
						MessageBox mb = new MessageBox(shell,
								SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
						mb.setMessage("Directory: " + uPanel.getDirText()
								+ "\nIs not a valid RAScal Installation");
						mb.open();
					}
					break;
				case DIR:
					// go to install panel
					baseInstallDir = dPanel.getDirText();
					wPanel.setVisible(false);
					lPanel.setVisible(false);
					dPanel.setVisible(false);
					iPanel.setVisible(true);
					iPanel.setPreparingLabel("Install");
					fPanel.setVisible(false);
					nextButton.setText(" Install ");
					state = State.INSTALL;
					iPanel.setDestDir();
					iPanel.setDate("");
					break;
				case INSTALL:
					// go to finish panel
					backButton.setVisible(false);
					System.out.println("Installing...");
					// Copying runs synchronously on the UI thread, so the window does not repaint
					// until it returns.
					install();
					// install() falls back to the directory page when the target is invalid
					if (state == State.DIR) {
						break;
					}

					try {
						// Blocks the UI thread for half a second before showing the finish page.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					iPanel.setVisible(false);
					fPanel.setVisible(true);
					fPanel.setDoneLabel(true);
					nextButton.setText("Finish");
					state = State.FINISH;
					break;
				case FINISH:
					// write the license file and create the shortcut
					System.out.println("Check License file");
					fPanel.setLicenseLabel(true);
					// License data lives under resources/data of the install folder; missing
					// folders are created first.
					File lfd = new File(baseInstallDir + "/resources/data");
					if (!lfd.exists()) {
						System.out.println("Creating: "
								+ lfd.getAbsolutePath());
						lfd.mkdirs();
					}
					File lf = new File(lfd.getAbsolutePath()
							+ "/RAScal.lic");
					System.out.println("License file in "
							+ lf.getAbsolutePath());
					// The file is written only when absent, so finishing over an existing
					// installation keeps the earlier file and its install time.
					if (!lf.exists()) {
						// saveSecurityFile reads licenseFile and installTime, so both must be set
						// before the call.
						setLicenseFile(lf.getAbsolutePath());
						setInstallTime(System.currentTimeMillis());
						saveSecurityFile();
					}

					// ShortcutFactory is called only when the finish panel requests a shortcut.
					// The message is printed only if that call returns false. The shortcut targets
					// the .exe that install() copied into the base folder.
					if (fPanel.createShortcut()
							&& !ShortcutFactory.createShortcut(baseInstallDir
									+ "/" + shortcutName + ".exe",
									baseInstallDir, rascalVersion,
									baseInstallDir
											+ "/resources/Help/images/RAScal.ico")) {
						System.out.println("Could not create Desktop Shortcut");
					}

					nextButton.setText("Done");
					state = State.DONE;
					break;
				case DONE:
					// finished, end
					shell.dispose();
					System.exit(0);
					break;
				}
			}
		});

		cancelButton = new Button(shell, SWT.PUSH);
		formData = new FormData();
		formData.width = (int) (70 * dsf);
		formData.top = new FormAttachment(backButton, 0, SWT.TOP);
		formData.left = new FormAttachment(nextButton,
				hSpace, SWT.RIGHT);
		cancelButton.setLayoutData(formData);
		cancelButton.setText("Cancel");
		cancelButton.setToolTipText("Cancel Install");
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// Only at the FINISH step does Cancel ask first, and on Yes it shows where the
				// files are. In every case Cancel then disposes the shell and exits with status 1.
				boolean done = false;
				if (state == State.FINISH) {
					MessageBox mb = new MessageBox(shell,
							SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.YES | SWT.NO);
					mb.setMessage("Do you want to exit the installer?");
					mb.setText("Installation Information");
					done = mb.open() == SWT.YES;
					if (done) {
						mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
						mb.setMessage("You can delete the RAScal installation by deleting the folder:\n"
								+ InstallerTop.baseInstallDir);
						mb.setText("Installation Information");
						mb.open();
					}
				}
				shell.dispose();
				System.exit(1);
			}
		});
	}

	public static void setBaseInstallDir(String dir) {
		baseInstallDir = dir;
	}

	public static String getBaseInstallDir() {
		return baseInstallDir;
	}

	/**
	 * The parent folder is checked first. Then, for each resource group, the target folder is
	 * created if missing, an index resource is read and every listed name is copied from the
	 * matching resource folder. On success it shows the finish page and sets FINISH.
	 */
	private void install() {
		String dirName;
		File dir;

		File dest = new File(baseInstallDir);
		String parentName = dest.getParent();
		// getParent() is null for a single-name path, and new File("").exists() is false, so such
		// a target is rejected. For "C:/apps/RAScal", only "C:/apps" must already exist.
		File parent = new File(parentName == null ? "" : parentName);
		System.out.println("Parent Dir = " + parent.getAbsolutePath());
		if(!parent.exists()) {
			MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
			mb.setMessage("You must select an installation directory");
			mb.setText("Installation Information");
			mb.open();
			// Same page reset as stepping back from INSTALL to DIR; the Next listener detects it
			// through the DIR state.
			lPanel.setVisible(false);
			dPanel.setVisible(true);
			iPanel.setVisible(false);
			fPanel.setVisible(false);
			backButton.setEnabled(true);
			nextButton.setText("Next");
			state = State.DIR;
			return;
		}

		dirName = baseInstallDir + "/resources/forms/";
		dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// readResource yields one file name per entry; each name is copied from /forms/<name> to
		// the same name in the forms folder.
		ArrayList<String> list = ResourceUtilities.readResource("/internalFiles/forms.dir");
		for (String name : list) {
			System.out.println("Copying /forms/" + name + " to " + dirName + name);
			ResourceUtilities.copyResourceToFile("/forms/" + name, dirName + name);
		}

		dirName = baseInstallDir + "/demo files/";
		dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		list = ResourceUtilities.readResource("/internalFiles/demo.dir");
		for (String name : list) {
			System.out.println("Copying /demoFiles/" + name + " to " + dirName + name);
			ResourceUtilities.copyResourceToFile("/demoFiles/" + name, dirName + name);
		}

		// The bundled .exe is named after shortcutName and copied into the base folder itself,
		// where the FINISH step points the shortcut.
		String name = shortcutName + ".exe";
		dirName = baseInstallDir;
		dir = new File(dirName);
		// The log line joins with a backslash, while the actual copy path uses a forward slash.
		System.out.println("Copying /executable/" + name + " to " + dirName + "\\"
				+ name);
		ResourceUtilities.copyResourceToFile("/executable/" + name, dirName + "/" + name);

		// The application jar goes into a bin subfolder, created first if missing.
		name = executableJarName;
		dirName = baseInstallDir + "/bin";
		dir = new File(dirName);

		if (!dir.exists()) {
			System.out.println("Creating directory: " + dir.getAbsolutePath());
			dir.mkdirs();
		}

		System.out.println("Copying /executable/" + name + " to " + dirName + "\\"
				+ name);
		ResourceUtilities.copyResourceToFile("/executable/" + name, dirName + "/" + name);

		dirName = baseInstallDir + "/projects/";
		dir = new File(dirName);

		if (!dir.exists()) {
			System.out.println("Creating directory: " + dir.getAbsolutePath());
			dir.mkdirs();
		}

		list = ResourceUtilities.readResource("/internalFiles/projects.dir");
		for (String s : list) {
			// Each project gets a folder named by the text before its first dot. For example,
			// "Demo.rpj" is copied to projects/Demo/Demo.rpj.
			String[] fileName = s.split("\\.");
			File d = new File(dirName + "/" + fileName[0]);

			if (!d.exists()) {
				System.out
						.println("Creating directory: " + d.getAbsolutePath());
				d.mkdirs();
			}

			System.out.println("Copying: /projects/" + s + " to: " + d + "\\"
					+ s);
			ResourceUtilities.copyResourceToFile("/projects/" + s, d + "/" + s);
		}

		dirName = baseInstallDir + "/resources/Help/html/";
		dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		list = ResourceUtilities.readResource("/internalFiles/html.dir");
		for (String s : list) {
			System.out.println("Copying /html/" + s + " to " + dirName + s);
			ResourceUtilities.copyResourceToFile("/html/" + s, dirName + s);
		}

		dirName = baseInstallDir + "/resources/Help/images/";
		dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		list = ResourceUtilities.readResource("/internalFiles/htmlImages.dir");
		for (String s : list) {
			System.out.println("Copying /htmlImages/" + s + " to " + dirName + s);
			ResourceUtilities.copyResourceToFile("/htmlImages/" + s, dirName + s);
		}

		dirName = baseInstallDir + "/resources/standards/";
		dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		list = ResourceUtilities.readResource("/internalFiles/standards.dir");
		for (String s : list) {
			System.out.println("Copying /standards/" + s + " to " + dirName + s);
			ResourceUtilities.copyResourceToFile("/standards/" + s, dirName + s);
		}

		dirName = baseInstallDir + "/resources/bulletins/";
		dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		list = ResourceUtilities.readResource("/internalFiles/bulletins.dir");
		for (String s : list) {
			System.out.println("Copying /bulletins/" + s + " to " + dirName + s);
			ResourceUtilities.copyResourceToFile("/bulletins/" + s, dirName + s);
		}

		dirName = baseInstallDir + "/resources/ras/";
		dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		list = ResourceUtilities.readResource("/internalFiles/ras.dir");
		for (String s : list) {
			System.out.println("Copying /ras/" + s + " to " + dirName + s);
			ResourceUtilities.copyResourceToFile("/ras/" + s, dirName + s);
		}

		// On success the finish page is shown and the state set to FINISH; the Next listener then
		// sets the same page and state again.
		wPanel.setVisible(false);
		lPanel.setVisible(false);
		dPanel.setVisible(false);
		iPanel.setVisible(false);
		fPanel.setVisible(true);
		nextButton.setText("Finish");
		state = State.FINISH;
		return;
	}

	/**
	 * setValidating(true) checks the XML against its DTD. Validation errors go to
	 * DefaultHandler.error, which is not overridden here, so only fatal errors raise SAXException.
	 */
	private void parseDocument() {
		// get a factory
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setValidating(true);
		try {
			// get a new instance of parser
			SAXParser sp = spf.newSAXParser();

			// parse the file and also register this class for call backs
			URL url = InstallerTop.class
					.getResource("/internalFiles/" + licenseResourceName);
			InputStream is = null;
			try {
				is = url.openStream();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The parse drives the SAX callbacks below, which append to fullText as each Title or
			// p element closes.
			sp.parse(is, (DefaultHandler) this);

		} catch (NumberFormatException ne) {
			MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
			mb.setMessage("Number format error in file " + licenseResourceName);
			mb.setText("Import Error");
			mb.open();
		} catch (SAXException se) {
			MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
			mb.setMessage("Could not read the XML File\n          SAX Exception");
			mb.setText("Import Error");
			mb.open();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
			MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
			mb.setMessage("Could not read the XML File\n          Parser Configuration Exception");
			mb.setText("Import Error");
			mb.open();
		} catch (IOException ie) {
			ie.printStackTrace();
			MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
			mb.setMessage("Could not read the XML File\n          IO Exception");
			mb.setText("Import Error");
			mb.open();
		}

	}

	// ////////////// SAX Methods //////////////////////////////

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A buffer is pushed for every element, not only tracked ones, so endElement can always
		// pop exactly one buffer per element.
		chars.push(new StringBuffer());
		try {
			// Only "p" and "Title" are recorded; endElement pops parseState for just these two
			// names, keeping pushes and pops balanced.
			if (qName.equals("p") || qName.equals("Title")) {
				parseState.push(qName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		try {
			chars.peek().append(ch, start, length);
		} catch (Exception e) {

		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String elementValue;
		try {
			// Pops the closing element's own buffer. Text inside nested child elements stays in
			// the child's buffer and is not added to the parent.
			elementValue = chars.pop().toString();
			if (qName.equals("Title")) {
				parseState.pop();
				// A Title is appended with no separator, while each p is preceded by a blank line.
				// A Title "License" followed by a p "Terms" gives "License\n\nTerms".
				fullText += restoreChars(elementValue.trim());
			}
			if (qName.equals("p")) {
				parseState.pop();
				fullText += "\n\n" + restoreChars(elementValue.trim());
			}

		} catch (Exception e) {
			System.out.println("InstallerTop: parse exception caught");
			e.printStackTrace();
		}
	}

	/**
	 * SAX has already decoded entities once; this decodes a second level. &amp; is replaced first,
	 * so "&amp;lt;" becomes "&lt;" and then "<".
	 */
	private String restoreChars(String input) {
		String output = input;
		output = output.replace("&amp;", "&");
		output = output.replace("&lt;", "<");
		output = output.replace("&gt;", ">");
		output = output.replace("&apos;", "'");
		output = output.replace("&quot;", "\"");
		return output;
	}

	/**
	 * Entry point; all work happens inside the constructor.
	 */
	public static void main(String[] args) {

		new InstallerTop();

	}

	private static void setLicenseFile(String file) {
		licenseFile = file;
	}

	private static void setInstallTime(long val) {
		installTime = val;
	}

	/**
	 * ObjectOutputStream writes its stream header and then two longs and a boolean. A reader must
	 * use ObjectInputStream and call readLong, readLong, readBoolean in that order. A write
	 * failure is reported in a dialog only, and the wizard continues.
	 */
	private static void saveSecurityFile() {
		File securityFile = new File(licenseFile);
		try {
			ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(
					securityFile));
			os.writeLong(password);
			os.writeLong(installTime);
			os.writeBoolean(freshInstall);
			os.close();
		} catch (IOException e) {
			MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
			mb.setMessage("Could not write license file.");
			mb.setText("RAScal Error");
			mb.open();
		}
	}
}
