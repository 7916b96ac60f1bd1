/*
 * Builds a hidden page offering a choice between a new installation and an update, and records
 * which one the user picked. The two check boxes act as a radio pair: each listener unchecks the
 * other box, sets the matching flag and enables InstallerTop's Next button, while unchecking a box
 * only disables Next. The buttons and flags are static, so isUpdate can be read without an
 * instance, and any later CheckPanel replaces the buttons the listeners use. The page stays
 * invisible until setVisible(true) is called.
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
import org.eclipse.swt.widgets.Label;

public class CheckPanel {

	private Composite wrapper;
	
	private static Button newInstallButton;
	/**
	 * Set only from the listeners; unchecking a box leaves both flags at their last values.
	 */
	private static boolean newInstall = false;
	private static Button updateButton;
	private static boolean update = false;
	
	CheckPanel (Composite parent) {
		wrapper = new Composite(parent, SWT.NONE);
		wrapper.setBackground(InstallerTop.bgColor);

		FormData formData;
		
		FormLayout layout = new FormLayout();
		// Margins scale with InstallerTop.dsf and truncate toward zero, e.g. dsf 1.25 gives 12.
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
		
		Label label = new Label(wrapper, SWT.CENTER);
		label.setText("Select New Installation or Update");
		label.setFont(InstallerTop.largeFont);
		label.setBackground(InstallerTop.bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(15);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		label.setLayoutData(formData);
		
		// the two check boxes behave as mutually exclusive choices
		newInstallButton= new Button(wrapper, SWT.CHECK);
		newInstallButton.setBackground(InstallerTop.bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(50);
		formData.left = new FormAttachment(37);
		newInstallButton.setLayoutData(formData);
		newInstallButton.setText("New Installation");
		newInstallButton.setToolTipText("Selects a new RAScal Installation");
		newInstallButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (newInstallButton.getSelection()) {
					// setSelection does not fire a selection event, so the update listener does
					// not run here and the flags must be set by hand.
					updateButton.setSelection(false);
					update = false;
					newInstall = true;
					InstallerTop.enableNextButton(true);
				} else {
					InstallerTop.enableNextButton(false);
				}
			}
		});
		updateButton= new Button(wrapper, SWT.CHECK);
		updateButton.setBackground(InstallerTop.bgColor);
		formData = new FormData();
		// Placed 20 scaled units below the first box, in the same 37% column.
		formData.top = new FormAttachment(newInstallButton, (int)(20.0f*InstallerTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(37);
		updateButton.setLayoutData(formData);
		updateButton.setText("RAScal Update");
		updateButton.setToolTipText("Updates the current RAScal Installation");
		updateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (updateButton.getSelection()) {
					newInstallButton.setSelection(false);
					newInstall = false;
					update = true;
					InstallerTop.enableNextButton(true);
				} else {
					InstallerTop.enableNextButton(false);
				}
			}
		});
	}
	
	public void setVisible(boolean val) {
		wrapper.setVisible(val);
	}
	
	public static boolean isUpdate() {
		return update;
	}
	
	public boolean isNewInstall() {
		return newInstall;
	}
	
	/**
	 * Only unchecks the boxes; newInstall and update keep their values and Next is not disabled.
	 */
	public void clearButtons() {
		newInstallButton.setSelection(false);
		updateButton.setSelection(false);
	}

}
