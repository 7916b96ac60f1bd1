/*
 * Builds a hidden page that shows the license text and gates the Next button on an accept choice.
 * Accept and decline are SWT radio buttons sharing the wrapper, so selecting one deselects the
 * other, and both listeners enable Next only while accept is selected. Decline starts selected,
 * and agree lets the caller confirm acceptance before moving on.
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
import org.eclipse.swt.widgets.Text;

public class LicensePanel {
	private Composite wrapper;
	private Text licenseText;
	private Button agreeButton;
	private Button declineButton;
	private Label welcomeLabel;
	private Label acceptLabel;

	public LicensePanel (Composite parent) {
		
		wrapper = new Composite(parent, SWT.NONE);
		wrapper.setBackground(InstallerTop.bgColor);
		FormData formData = new FormData();

		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(100);

		// A default FormLayout has no margins, so the title sits at the very top edge.
		FormLayout layout = new FormLayout();
		wrapper.setLayout(layout);
		wrapper.setLayoutData(formData);
		wrapper.setVisible(false);

		welcomeLabel = new Label(wrapper, SWT.CENTER);
		welcomeLabel.setFont(InstallerTop.largeFont);
		welcomeLabel.setText(InstallerTop.rascalVersion + " Installation Tool");
		welcomeLabel.setBackground(InstallerTop.bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(10);
		formData.right = new FormAttachment(90);
		welcomeLabel.setLayoutData(formData);

		licenseText = new Text(wrapper, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		formData = new FormData();
		// Fixed height of 185 scaled units, e.g. 370 pixels at dsf 2; longer text scrolls.
		formData.height = (int) (185.f*InstallerTop.dsf);
		formData.top = new FormAttachment(25);
		formData.left = new FormAttachment(10);
		formData.right = new FormAttachment(90);
		licenseText.setLayoutData(formData);

		// Filled once at construction from InstallerTop.getLicenseText.
		licenseText.setText(InstallerTop.getLicenseText());

		acceptLabel = new Label(wrapper, SWT.NONE);
		acceptLabel.setText(
				"You must accept the RAScal Software License Terms to continue\n" +
				      "the installation.");
		acceptLabel.setBackground(InstallerTop.bgColor);

		formData = new FormData();
		// Placed 5 pixels above the license box, left-aligned with it.
		formData.bottom = new FormAttachment(licenseText, -5, SWT.TOP);
		formData.left = new FormAttachment(licenseText, 0, SWT.LEFT);
		acceptLabel.setLayoutData(formData);
		
		agreeButton = new Button(wrapper, SWT.RADIO);
		agreeButton.setText("I accept.");
		agreeButton.setBackground(InstallerTop.bgColor);
		
		formData = new FormData();
		formData.top = new FormAttachment( licenseText, (int)(15.0f*InstallerTop.dsf), SWT.BOTTOM);
		formData.left = new FormAttachment(32);
		agreeButton.setLayoutData(formData);
		// Starts unselected; nothing here calls enableNextButton, so the initial state of Next is
		// left to InstallerTop.
		agreeButton.setSelection(false);
		agreeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (agreeButton.getSelection()) {
					InstallerTop.enableNextButton(true); 
				} else {
					InstallerTop.enableNextButton(false);
				}
			}
		});

		declineButton = new Button(wrapper, SWT.RADIO);
		declineButton.setText("I decline.");
		declineButton.setBackground(InstallerTop.bgColor);

		formData = new FormData();
		// Shares the accept button's top so both choices sit on one row.
		formData.top = new FormAttachment(agreeButton, 0, SWT.TOP);
		formData.left = new FormAttachment(52);
		declineButton.setLayoutData(formData);
		declineButton.setSelection(true);
		declineButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checks the accept button, not this one, because SWT sends selection events to
				// both the radio being selected and the one being deselected, so the outcome is
				// the same whichever listener runs.
				if (agreeButton.getSelection()) {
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
	public boolean agree() {
		return agreeButton.getSelection();
	}
	/**
	 * Leaves neither radio selected; Next is not updated here.
	 */
	public void clearButtons() {
		agreeButton.setSelection(false);
		declineButton.setSelection(false);
	}

}
