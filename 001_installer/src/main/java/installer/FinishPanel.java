/*
 * Builds the hidden final page with a title, two status lines and a desktop-shortcut check box.
 * The license and completion lines start hidden and are shown by callers through setLicenseLabel
 * and setDoneLabel, while createShortcut reports the check box state for the caller to act on.
 */
package installer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FinishPanel {
	private Composite wrapper;
	private Label licenseLabel;
	private Label doneLabel;
	private Button shortcutButton;

	public FinishPanel(Composite parent) {
		wrapper = new Composite(parent, SWT.NONE);
		wrapper.setBackground(InstallerTop.bgColor);

		FormLayout layout = new FormLayout();
		// The vertical margin is twice the horizontal one, e.g. dsf 1 gives 20 by 10 pixels.
		layout.marginHeight = (int) (20.0f * InstallerTop.dsf);
		layout.marginWidth = (int) (10.0f * InstallerTop.dsf);
		FormData formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(100);
		wrapper.setLayout(layout);
		wrapper.setVisible(false);
		wrapper.setLayoutData(formData);

		Label label = new Label(wrapper, SWT.CENTER);
		label.setFont(InstallerTop.largeFont);
		label.setText("Finish Installation");
		label.setBackground(InstallerTop.bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(20);
		formData.left = new FormAttachment(20);
		formData.right = new FormAttachment(80);
		label.setLayoutData(formData);
		label.setVisible(true);

		licenseLabel = new Label(wrapper, SWT.CENTER);
		licenseLabel.setFont(InstallerTop.mediumFont);
		licenseLabel.setText("The license file is configured.");
		licenseLabel.setBackground(InstallerTop.bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(label, (int) (20.0f * InstallerTop.dsf),
				SWT.BOTTOM);
		formData.left = new FormAttachment(20);
		formData.right = new FormAttachment(80);
		licenseLabel.setLayoutData(formData);
		licenseLabel.setVisible(false);

		doneLabel = new Label(wrapper, SWT.CENTER);
		doneLabel.setFont(InstallerTop.mediumFont);
		doneLabel.setText("The installation is complete.");
		doneLabel.setBackground(InstallerTop.bgColor);
		formData = new FormData();
		// doneLabel and shortcutButton are positioned from licenseLabel, and FormLayout places
		// them the same whether licenseLabel is shown or hidden, so the rows do not shift when it
		// appears.
		formData.top = new FormAttachment(licenseLabel, (int) (20.0f * InstallerTop.dsf),
				SWT.BOTTOM);
		formData.left = new FormAttachment(20);
		formData.right = new FormAttachment(80);
		doneLabel.setLayoutData(formData);
		doneLabel.setVisible(false);

		shortcutButton = new Button(wrapper, SWT.CHECK);
		shortcutButton.setBackground(InstallerTop.bgColor);

		formData = new FormData();
		// Sits 70 scaled units below licenseLabel, leaving room for doneLabel's row between them.
		formData.top = new FormAttachment(licenseLabel, (int)(70.0f*InstallerTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(37);
		shortcutButton.setLayoutData(formData);
		shortcutButton.setText("Create Desktop Shortcut");
		shortcutButton.setToolTipText("Creates a Desktop Shortcut");
	}

	public void setVisible(boolean val) {
		wrapper.setVisible(val);
	}

	/**
	 * Toggles only this line; the wrapper must also be visible for it to show.
	 */
	public void setLicenseLabel(boolean visible) {
		licenseLabel.setVisible(visible);
	}

	public void setDoneLabel(boolean visible) {
		doneLabel.setVisible(visible);
	}

	/**
	 * Reads the check box live; it is unchecked unless the user ticks it, since nothing here
	 * selects it.
	 */
	public boolean createShortcut() {
		return shortcutButton.getSelection();
	}
}
