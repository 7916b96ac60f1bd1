/*
 * Builds a panel that hides at first and fills its parent. It lets the user type or browse to an
 * existing installation directory, then checks that directory. The browse button opens a directory
 * dialog and copies the chosen path into the text field. testInstallation reads that field and
 * requires a license file under resources/data. It loads the file through Security and checks the
 * password, then looks for one of two data files. On success it records the data file's
 * modification time and passes the path to InstallerTop. Callers show the panel with setVisible,
 * then read the results through getDirText and getModifyDate.
 */
package installer;

import java.io.File;
import topLevel.Security;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class UpdatePanel {

	private Composite wrapper;
	private Button selectButton;
	private Label label1;
	private Label panelLabel;
	private Text dirText;
	/**
	 * Stays 0 until testInstallation finds a data file, and each later successful test overwrites
	 * it.
	 */
	private long modifyDate=0;
	public UpdatePanel(Composite parent){

		wrapper = new Composite(parent, SWT.NULL);	
		wrapper.setBackground(InstallerTop.bgColor);
		
		FormLayout layout = new FormLayout();
		// Sizes are scaled by InstallerTop.dsf and truncated to int, so with dsf 1.5 the 10-pixel
		// margin becomes 15.
		layout.marginHeight = (int) (10*InstallerTop.dsf);
		layout.marginWidth = (int) (10*InstallerTop.dsf);
		wrapper.setLayout(layout);
		
		FormData formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(100);
		
		wrapper.setLayoutData(formData);
		wrapper.setVisible(false);
		
		// Large header label
		label1 = new Label(wrapper, SWT.CENTER);
		label1.setText("Select the current RAScal Installation Directory");
		label1.setFont(InstallerTop.largeFont);
		label1.setBackground(InstallerTop.bgColor);
		formData = new FormData();
		// The header's top sits at 15 percent of the wrapper's height and the label spans the full
		// width.
		formData.top = new FormAttachment(15);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		label1.setLayoutData(formData);	
		
		//Dir text
		dirText = new Text(wrapper, SWT.BORDER|SWT.CENTER);
		formData = new FormData();
		// The field sits 50 scaled pixels below the header and spans from 15 to 85 percent of the
		// width.
		formData.top = new FormAttachment(label1, (int) (50*InstallerTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(15);
		formData.right = new FormAttachment(85);
		dirText.setLayoutData(formData);
		
		//Label for directory Text
		panelLabel = new Label(wrapper, SWT.NULL);
		wrapper.setBackground(InstallerTop.bgColor);
		panelLabel.setText("Current Installation Directory");
		panelLabel.setBackground(InstallerTop.bgColor);
		formData = new FormData();
		// The caption's bottom is 5 pixels above the field's top and its left edge matches the
		// field's, so it follows the field.
		formData.bottom = new FormAttachment(dirText, -5, SWT.TOP);
		formData.left = new FormAttachment(dirText, 0 , SWT.LEFT);
		panelLabel.setLayoutData(formData);	
		
		selectButton = new Button(wrapper, SWT.PUSH);
		formData = new FormData();
		formData.width = (int) (100*InstallerTop.dsf);
		formData.top = new FormAttachment(dirText, (int) (20*InstallerTop.dsf), SWT.BOTTOM);
		// The button's left edge is at 40 percent rather than centred, and its width is fixed at
		// 100 scaled pixels.
		formData.left = new FormAttachment(40);
		selectButton.setLayoutData(formData);
		selectButton.setText("Select Directory");
		selectButton.setToolTipText("Select the install Directory");	
		selectButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent evt) {
				DirectoryDialog dlg = new DirectoryDialog(InstallerTop.shell);
				dlg.setFilterPath(System.getProperty("user.home"));
				dlg.setText("Installation Base Directory");
				dlg.setMessage("Select the RAScal base install Directory");
				String dir = dlg.open();
				// open returns null when the dialog is cancelled, so the field keeps its previous
				// text.
				if(dir != null){
					dirText.setText(dir);
				}
			}});
	}
	
	
	public void setVisible(boolean val){
		wrapper.setVisible(val);
	}
	
	public String getDirText(){
		return dirText.getText();
	}
	
	public void clearDirText(){
		dirText.setText("");
	}
	public long getModifyDate(){
		return modifyDate;
	}
	
	/**
	 * Checks run in order: the directory exists, the license file exists, the stored password
	 * matches the machine-derived value, then a data file exists. Any failed step returns false.
	 * The license load changes the static Security state even when a later step fails.
	 */
	public boolean testInstallation(){
		File testDir = new File(dirText.getText());
		if (testDir.exists()){			
			String resourceDir = testDir.getAbsolutePath()+"/resources/data";
			File licenseFile = new File(resourceDir+"/RAScal.lic");
			if (!licenseFile.exists()) return false;
			Security.setLicenseFile(licenseFile.getAbsolutePath());
			// If the read fails, getSecurityFile shows a message box and keeps earlier values, so
			// the password check uses whatever Security held before.
			Security.getSecurityFile();
			if (!Security.isPasswordOK()) return false;
			File dbFile = new File(resourceDir+"/RAScal4Data.xml");
			// The first data file name wins, and the second is tried only when the first is
			// absent.
			if (dbFile.exists()){
				modifyDate = dbFile.lastModified();
				// The base directory is set to the raw field text, not to the absolute path built
				// above.
				InstallerTop.setBaseInstallDir(dirText.getText());
				return true;
			} 
			dbFile = new File(resourceDir+"/RAScalData.xml");
			if (dbFile.exists()){
				modifyDate = dbFile.lastModified();
				InstallerTop.setBaseInstallDir(dirText.getText());
				return true;
			} 
		} 
		return false;
	}
}
