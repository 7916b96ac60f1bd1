/*
 * Builds a hidden progress page with three centered lines: an action heading, the destination
 * directory and an optional last-used date. Callers fill each line after construction, since the
 * labels start empty.
 */
package installer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class InstallPanel {
	/**
	 * Static, so every InstallPanel's setVisible acts on the composite of the last one
	 * constructed.
	 */
	private static Composite wrapper;
	private Label preparingLabel;
	private Label installDirLabel;
	private Label dateLabel;
	/**
	 * Keeps the last value passed to setDate.
	 */
	private String date = "";
	public InstallPanel(Composite parent) {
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
		preparingLabel = new Label(wrapper, SWT.CENTER);
		preparingLabel.setBackground(InstallerTop.bgColor);
		preparingLabel.setFont(InstallerTop.largeFont);
		preparingLabel.setText("");
		formData = new FormData();
		formData.top = new FormAttachment(20);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		preparingLabel.setLayoutData(formData);

		installDirLabel = new Label(wrapper, SWT.CENTER);
		installDirLabel.setBackground(InstallerTop.bgColor);
		installDirLabel.setFont(InstallerTop.mediumFont);
		formData = new FormData();
		formData.top = new FormAttachment(preparingLabel, (int)(20.0f*InstallerTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		installDirLabel.setLayoutData(formData);
		
		dateLabel = new Label(wrapper, SWT.CENTER);
		dateLabel.setBackground(InstallerTop.bgColor);
		dateLabel.setFont(InstallerTop.mediumFont);
		formData = new FormData();
		formData.top = new FormAttachment(installDirLabel, (int)(20.0f*InstallerTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		dateLabel.setText("");
		dateLabel.setLayoutData(formData);
		
		
	}

	/**
	 * Reads InstallerTop.getBaseInstallDir at call time, so call it after the directory has been
	 * chosen.
	 */
	public void setDestDir() {
		installDirLabel.setText(InstallerTop.getBaseInstallDir());
	}

	public void setVisible(boolean val) {
		wrapper.setVisible(val);
	}

	/**
	 * Builds "Preparing to " + action + " " + rascalVersion + " in:", so action "install" yields
	 * "Preparing to install <version> in:".
	 */
	public void setPreparingLabel(String action) {
		String s = "Preparing to ";
		s += action;
		s += " " + InstallerTop.rascalVersion + " in:";
		preparingLabel.setText(s);
	}
	/**
	 * newDate must not be null, since equals is called on it. An empty string hides the line; any
	 * other value only sets the text, without calling setVisible(true), so a line hidden earlier
	 * stays hidden.
	 */
	public void setDate(String newDate) {
		date = newDate;
		if (newDate.equals("")) {
			dateLabel.setVisible(false);
		} else {
			dateLabel.setText("last used on: "+date);
		}
	}
	
}
