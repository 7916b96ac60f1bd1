/*
 * A modal dialog for managing the logo list: it shows one table row per logo, copies newly chosen
 * image files into the data directory, deletes entries, and steps each logo's scale factor up or
 * down by 5. The static index field records the selected row; the table, add, delete and arrow
 * handlers keep it in step with the table selection and the scale field. fillScaleFactor pushes
 * the selected logo's values into the widgets, and saveScaleFactor writes the field back into the
 * list. Done and Preview both save the scale before they close or generate a preview report.
 */
package dialogs;

import baseClasses.Location;
import baseClasses.Logo;
import baseClasses.Person;
import baseClasses.Project;
import baseClasses.Report;

import database.LogoList;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import reportGeneration.ReportGenerator;

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.FileUtils;
import utilities.Help;

/**
 * The widget and state fields are static, so all instances share them and handlers act on the
 * widgets of the most recently built dialog.
 */
public class LogoManager {
	
	private Shell shell;
	private static Button addButton;
	private static Button deleteButton;
	private static Button previewButton;
	private static Button doneButton;
	private static Button helpButton;
	private static Text scaleFactorText;
	private static Label logoFileNameLabel;
	private static Point location;
	/**
	 * Position of the selected logo in LogoList; the arrow handlers use it to pick the logo whose
	 * scale they change.
	 */
	private static int index;
	private static Table logoTable;
	private static Label tableLabel;

	public LogoManager() {
		
		// Primary modal, so the parent shell takes no input while the dialog is open.
		shell = new Shell(RAScalTop.topShell, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
		shell.setSize((int)(550 * RAScalTop.dsf), (int)(370 * RAScalTop.dsf));
		shell.setLayout(new FormLayout());
		shell.setImage(RAScalTop.iconImage);
		shell.setText("Logo Manager");
		index = 0;
		location = new Point(0,0);
		// Places the dialog 200 pixels right and 150 pixels below the parent's top-left corner.
		Rectangle parentBounds = RAScalTop.topShell.getBounds();
		location.x = parentBounds.x + 200;
		location.y = parentBounds.y + 150;
		shell.setLocation(location.x, location.y);
		// createContents must run first, because fillScaleFactor writes into the scale text, the
		// file name label and the table it creates.
		createContents();
		fillScaleFactor(index);
		shell.open();
		drawTable();
	}
	
	private void createContents(){
		FormData formData;
		int textHeight = (int)(18 * RAScalTop.dsf);
		int textWidth = (int)(30 * RAScalTop.dsf);
		// Arrow buttons are half the text height so that two stacked ones span the field; at a dsf
		// of 1.5 the text is 27 high and each arrow is 27 wide and 13 high.
		int buttonHeight = textHeight/2;
		int buttonWidth = textHeight;
		int vHeight = (int)(10 * RAScalTop.dsf);
		int hSpace = (int)(10 * RAScalTop.dsf);
		
		FormLayout layout = new FormLayout();
		layout.marginHeight = (int)(10 * RAScalTop.dsf);
		layout.marginWidth = (int)(20 * RAScalTop.dsf);
		shell.setLayout(layout);
		shell.setBackground(RAScalTop.bgColor);

		helpButton = new Button(shell, SWT.PUSH);
		formData = new FormData();
		formData.width = (int)(32 * RAScalTop.dsf);
		formData.height = (int)(32 * RAScalTop.dsf);
		formData.top = new FormAttachment(0,0);
		formData.right = new FormAttachment(100,0);
		helpButton.setLayoutData(formData);
		helpButton.setImage(RAScalTop.helpImage);
		helpButton.setToolTipText("Opens the Help System");
		helpButton.setVisible(true);
		helpButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				Help.launchHelp("LogoManager");
			}
		});
		
		logoTable = new Table(shell, SWT.FULL_SELECTION | SWT.BORDER);
		logoTable.setHeaderVisible(false);
		logoTable.setLinesVisible(true);
		logoTable.select(0);
		formData = new FormData();
		formData.top = new FormAttachment(18);
		formData.bottom = new FormAttachment(73);
		formData.left = new FormAttachment(5);
		formData.right = new FormAttachment(50);
		logoTable.setLayoutData(formData);
		logoTable.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				// A click that leaves no row selected returns early and keeps the previous index.
				if(logoTable.getSelectionIndex() < 0) return;
				index = logoTable.getSelectionIndex();
				// Table rows are built from LogoList in order, so a row number is also the list
				// index.
				logoFileNameLabel.setText(LogoList.get(index).getFileName());
				fillScaleFactor(index);
			}
		});
		TableColumn col[] = new TableColumn[1];
		col[0] = new TableColumn(logoTable, SWT.LEFT);
		col[0].setWidth((int)(450 * RAScalTop.dsf));
	
		tableLabel = new Label(shell, SWT.CENTER);
		formData = new FormData();
		formData.bottom = new FormAttachment(logoTable, -5, SWT.TOP);
		formData.left = new FormAttachment(logoTable, 0, SWT.LEFT);
		formData.right = new FormAttachment(logoTable, 0, SWT.RIGHT);
		tableLabel.setText("Logo Files");
		tableLabel.setBackground(RAScalTop.bgColor);
		tableLabel.setLayoutData(formData);
		
		addButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(60 * RAScalTop.dsf);
		formData.top = new FormAttachment(85);
		formData.left = new FormAttachment(8);
		addButton.setLayoutData(formData);
		addButton.setText("Add");
		addButton.setToolTipText("Adds a Logo File");
		addButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				FileDialog dialog = new FileDialog(shell);
				dialog.setText("Add Logo File");
				dialog.setFilterPath(Configuration.baseInstallDir);
				dialog.setFilterExtensions(new String[] {"*.jpg", "*.gif"});
				String filename = dialog.open();
				// Pulls a stale index back to 0 even when the file dialog is cancelled.
				if(index >= LogoList.getSize() || index < 0) index = 0;
				if (filename != null) {
					File f = new File(filename);
					// Copies the file into the data directory first; the new Logo then stores only
					// the bare file name, not the chosen path.
					saveFile(f);
					String s = f.getName();
					LogoList.add(new Logo(s));
					drawTable();
					// New logos are appended, so the last row is the new one; it is selected,
					// scrolled into view and loaded into the scale field.
					logoTable.select(LogoList.getSize() - 1);
					logoTable.showSelection();
					index = LogoList.getSize() - 1;
					fillScaleFactor(index);
				}
			}
		});
		
		deleteButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(60 * RAScalTop.dsf);
		formData.top = new FormAttachment(addButton, 0, SWT.TOP);
		formData.left = new FormAttachment(addButton, hSpace * 2, SWT.RIGHT);
		deleteButton.setLayoutData(formData);
		deleteButton.setText("Delete");
		deleteButton.setToolTipText("Delete the selected Logo");
		deleteButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				int currentIndex = logoTable.getSelectionIndex();
				if(currentIndex == -1) return;
				// Row 0 holds the None logo, which the dialog refuses to delete and reports with a
				// warning instead.
				if(currentIndex == 0){
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
					mb.setMessage("The None Logo cannot be deleted");
					mb.setText("Information");
					mb.open();
					return;					
				}
				LogoList.delete(logoTable.getSelectionIndex());
				drawTable();
				if(LogoList.getSize() > 0) {
					// Row 0 never gets here, so the selection moves to the row above the deleted
					// one; deleting row 3 selects row 2.
					if(currentIndex > 0)
						currentIndex--;
					else
						currentIndex = 0;
					index = currentIndex;
					fillScaleFactor(index);
					logoTable.setSelection(currentIndex);
				}
			}
		});
		
		doneButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(60 * RAScalTop.dsf);
		formData.top = new FormAttachment(deleteButton, 0, SWT.TOP);
		formData.left = new FormAttachment(deleteButton, hSpace * 2, SWT.RIGHT);
		doneButton.setLayoutData(formData);
		doneButton.setText("Done");
		doneButton.setToolTipText("Saves Logo Files and closes the window");
		doneButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				// This local variable shadows the static index; when nothing is selected, or the
				// selection is out of range, the scale is saved to logo 0.
				int index = logoTable.getSelectionIndex();				
				if(index >= LogoList.getSize() || index < 0) index = 0;
				saveScaleFactor(index);
				shell.close();
			}
		});
		
		previewButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int)(60 * RAScalTop.dsf);
		formData.top = new FormAttachment(doneButton, 0, SWT.TOP);
		formData.right = new FormAttachment(92);
		previewButton.setLayoutData(formData);
		previewButton.setText("Preview");
		previewButton.setToolTipText("previews the Logo with a test Report");
		previewButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				createPreview();
			}
		});
		
		logoFileNameLabel = new Label(shell, SWT.CENTER);
		logoFileNameLabel.setText("None");
		logoFileNameLabel.setBackground(RAScalTop.bgColor);
		logoFileNameLabel.setFont(Configuration.boldFont);
		formData = new FormData();
		formData.top = new FormAttachment(25);
		formData.left = new FormAttachment(logoTable, 0, SWT.RIGHT);
		formData.right = new FormAttachment(100);
		logoFileNameLabel.setLayoutData(formData);

		Label scaleFactorLabel1 = new Label(shell, SWT.CENTER);
		scaleFactorLabel1.setText("Scale Factor");
		scaleFactorLabel1.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(logoFileNameLabel, vHeight, SWT.BOTTOM);
		formData.left = new FormAttachment(logoTable, 0, SWT.RIGHT);
		formData.right = new FormAttachment(100);
		scaleFactorLabel1.setLayoutData(formData);

		// Read-only, so only fillScaleFactor and the arrow buttons change the value that
		// saveScaleFactor later parses.
		scaleFactorText = new Text(shell, SWT.CENTER | SWT.READ_ONLY);
		formData = new FormData();
		formData.width = textWidth;
		formData.height = textHeight;
		formData.top = new FormAttachment(scaleFactorLabel1, vHeight * 2, SWT.BOTTOM);
		formData.left = new FormAttachment(scaleFactorLabel1, - (textWidth/2), SWT.CENTER);
		scaleFactorText.setCursor(RAScalTop.CURSOR_ARROW);
		scaleFactorText.setBackground(RAScalTop.whiteColor);
		scaleFactorText.setLayoutData(formData);
		
		Button upButton = new Button(shell, SWT.NULL);
		formData = new FormData();
		formData.width = buttonWidth;
		formData.height = buttonHeight;
		formData.top = new FormAttachment(scaleFactorText, 0, SWT.TOP);
		formData.left = new FormAttachment(scaleFactorText, 0, SWT.RIGHT);
		upButton.setLayoutData(formData);
		upButton.setImage(RAScalTop.upArrowImage);
		upButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				// The field is empty before any logo has been loaded, and then the click does
				// nothing.
				if(!scaleFactorText.getText().equals("")){
					int scaleFactor = Integer.parseInt(scaleFactorText.getText());
					scaleFactor +=5;
					// Each step is written straight into the logo, so it takes effect even if the
					// dialog is not closed with Done.
					LogoList.get(index).setScaleFactor(scaleFactor);
					scaleFactorText.setText(String.valueOf(scaleFactor));
				}
			}
		});	

		Button dnButton = new Button(shell, SWT.NULL);
		formData = new FormData();
		formData.width = buttonWidth;
		formData.height = buttonHeight;
		formData.top = new FormAttachment(upButton, 0, SWT.BOTTOM);
		formData.left = new FormAttachment(scaleFactorText, 0, SWT.RIGHT);
		dnButton.setLayoutData(formData);
		dnButton.setImage(RAScalTop.dnArrowImage);
		dnButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				if(!scaleFactorText.getText().equals("")){
					int scaleFactor = Integer.parseInt(scaleFactorText.getText());
					// Steps down only while the value is positive; 100 becomes 95, and a value of
					// 0 stays 0.
					if(scaleFactor > 0) {
						scaleFactor -=5;
						LogoList.get(index).setScaleFactor(scaleFactor);
						scaleFactorText.setText(String.valueOf(scaleFactor));
					}
				}
			}
		});
	}

	/**
	 * Rebuilds every row from the current logo names so the row positions match the list again
	 * after an add or a delete.
	 */
	private void drawTable(){
		logoTable.removeAll();
		for(String s: LogoList.getLogoNames()){
			TableItem item = new TableItem(logoTable, SWT.NONE);
			item.setText(0, s);
		}
		logoTable.redraw();
	}
	
	/**
	 * Loads the scale factor and file name of the logo at this index into the widgets and selects
	 * its row.
	 */
	private void fillScaleFactor(int index){
		Logo logo = LogoList.get(index);
		scaleFactorText.setText(String.valueOf(logo.getScaleFactor()));
		logoFileNameLabel.setText(logo.getFileName());
		logoTable.select(index);
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException unless the field holds an integer, so the
	 * field must already have been filled.
	 */
	private void saveScaleFactor(int index){
		LogoList.get(index).setScaleFactor(Integer.parseInt(scaleFactorText.getText()));
	}
	
	/**
	 * Fills a sample project with owner, registered person, location and project details, so the
	 * preview report has data in every field.
	 */
	private Project makeDummyProject(){
		Project project = new Project();
		Person owner = new Person();
		owner.setNameLast("Bunny");
		owner.setNameFirst("Bugs");
		owner.setTitle("Mr.");
		owner.addressInfo.setAddress("100 Main St.");
		owner.addressInfo.setCity("Toontown");
		owner.addressInfo.setState("Texas");
		owner.addressInfo.setZip("00000");
		
		Person ras = new Person();
		ras.setNameLast("Quickdraw");
		ras.setNameFirst("McGraw");
		ras.setTitle("Mr.");
		ras.setLicenseNum("12345");
		ras.addressInfo.setAddress("100 First St.");
		ras.addressInfo.setCity("Cartoon City");
		ras.addressInfo.setState("Texas");
		ras.addressInfo.setZip("00000");
		
		Location location = new Location();
		location.setAddress("1000 Center St.");
		location.setCity("Center City");
		location.setState("Texas");
		location.setZip("11111");

		project.setAddressInfo(location);
		project.setFacilityName("Recreation Center");
		project.setProjectName("Preview Project");
		project.setProjectNum("TABS000000");
		project.setOwner(owner);
		project.setRas(ras);
		
		return project;
	}
	
	private Report makeDummyReport(){
		Report r = new Report();
		r.setTitle("Logo Preview");
		r.setCode("Texas Accessibility Standard (2012)");
		return r;
	}
	
	/**
	 * Saves the current scale first, so the preview uses the value shown in the field.
	 */
	private void createPreview(){
		Project project = makeDummyProject();
		Report report = makeDummyReport();
		int index = logoTable.getSelectionIndex();
		if(index >= LogoList.getSize() || index < 0) index = 0;
		saveScaleFactor(index);
		// The middle argument is passed as null; the logo index and preview flag must be set
		// before createReport runs.
		ReportGenerator rg = new ReportGenerator(report, null, project);
		rg.setLogoIndex(index);
		rg.setPreview(true);
		rg.createReport();
	}


	/**
	 * An existing file of the same name in the data directory is the copy target, whatever
	 * FileUtils.copyFile does with it.
	 */
	private void saveFile(File sourceFile){
		String targetFileName = sourceFile.getName();
		// The file keeps its original name.
		File target = new File(Configuration.dataDir + "/" + targetFileName);
		FileUtils.copyFile(sourceFile, target);
	}
}
