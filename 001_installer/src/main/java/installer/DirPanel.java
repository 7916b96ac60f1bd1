/*
 * Builds a hidden page where the user picks the base install directory, either by editing a text
 * field or by browsing with a directory dialog. The field starts with InstallerTop.baseInstallDir,
 * which is also shown as the recommended path, and getDirText returns whatever the field holds
 * when called, without checking it. The text field is static, so the dialog listener and
 * getDirText always refer to the field made by the most recent DirPanel.
 */
package installer;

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

public class DirPanel {
	private Composite wrapper;
	/**
	 * Holds the chosen path; typing and the Select Directory dialog both write into it.
	 */
	private static Text dirText;
	
	public DirPanel (Composite parent) {
		wrapper = new Composite(parent, SWT.NONE);
		wrapper.setBackground(InstallerTop.bgColor);

		FormData formData;
		
		FormLayout layout = new FormLayout();
		layout.marginHeight = (int)(10.0f*InstallerTop.dsf);
		layout.marginWidth = (int)(10.0f*InstallerTop.dsf);
		wrapper.setLayout(layout);
		formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(100);
		wrapper.setLayoutData(formData);
		wrapper.setVisible(false);
		
		Label label = new Label(wrapper, SWT.NONE);
		label.setText("Select the RAScal base installation directory");
		label.setFont(InstallerTop.largeFont);
		label.setBackground(InstallerTop.bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(15);
		formData.left = new FormAttachment(5);
		label.setLayoutData(formData);
		
		Label label2 = new Label(wrapper, SWT.NONE);
		label2.setText("It is recommended that you install RAScal in your home directory:");
		label2.setBackground(InstallerTop.bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(label, (int)(30.0f*InstallerTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(5);
		label2.setLayoutData(formData);
		
		Label label3 = new Label(wrapper, SWT.NONE);
		// The recommended path is read once here, so later changes to baseInstallDir do not update
		// this label.
		label3.setText(InstallerTop.baseInstallDir);
		label3.setBackground(InstallerTop.bgColor);
		
		formData = new FormData();
		formData.top = new FormAttachment(label2, (int)(10.0f*InstallerTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(5);
		label3.setLayoutData(formData);
		
		dirText = new Text(wrapper, SWT.CENTER | SWT.BORDER);
		formData = new FormData();
		// Anchored at 60% of the page height, spanning from 15% to 85% of its width.
		formData.top = new FormAttachment(60);
		formData.left = new FormAttachment(15);
		formData.right = new FormAttachment(85);
		dirText.setLayoutData(formData);
		dirText.setText(InstallerTop.baseInstallDir);
		Label dirLabel = new Label(wrapper, SWT.NONE);
		wrapper.setBackground(InstallerTop.bgColor);

		dirLabel.setText("Install Directory");
		dirLabel.setBackground(InstallerTop.bgColor);

		formData = new FormData();
		// Attaching the label's bottom to the field's top with offset -5 keeps it 5 pixels above
		// the field and left-aligned with it.
		formData.bottom = new FormAttachment(dirText, -5, SWT.TOP);
		formData.left = new FormAttachment(dirText, 0, SWT.LEFT);
		dirLabel.setLayoutData(formData);
		
		Button dirSelectButton = new Button(wrapper, SWT.PUSH);
		formData = new FormData();
		// A fixed width of 100 scaled units replaces the button's preferred width; at dsf 2 it is
		// 200 pixels.
		formData.width = (int)(100.0f*InstallerTop.dsf);
		formData.top = new FormAttachment( dirText, 30, SWT.BOTTOM);
		formData.left = new FormAttachment(40);
		dirSelectButton.setLayoutData(formData);
		dirSelectButton.setText("Select Directory");
		dirSelectButton.setToolTipText("Select the install Directory");
		dirSelectButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {
				DirectoryDialog dlg = new DirectoryDialog(InstallerTop.shell);
				
				// Start browsing in the user's home directory
				dlg.setFilterPath(System.getProperty("user.home"));
	
				// Change the title bar text
				dlg.setText("Installation Base Directory");
	
				// Customizable message displayed in the dialog
				dlg.setMessage("Select the RAScal base install Directory");
	
				// Calling open() will open and run the dialog.
				// It will return the selected directory, or
				// null if user cancels
				String dir = dlg.open();
				// A cancelled dialog returns null and leaves the current text, including any typed
				// edits, unchanged.
				if (dir != null) {
					// Set the text box to the new selection
					dirText.setText(dir);
				}
				
			}

			
		});
		
	}

	public void setVisible(boolean val) {
		wrapper.setVisible(val);
	}
	
	/**
	 * Returns the field's raw text, so it can be empty or a path that does not exist.
	 */
	public String getDirText() {
		return dirText.getText();
	}
}
