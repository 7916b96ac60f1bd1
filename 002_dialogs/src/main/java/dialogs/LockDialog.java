package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import topLevel.RAScalTop;

/**
 * Modal dialog shown when a project's lock file names another user. It shows the message and
 * the owner and reports the answer: RESET takes the lock over, READ_ONLY opens (or leaves) the
 * project without writing it, CANCEL goes back. Closing the window from its title bar is CANCEL.
 */
public class LockDialog {
	public enum ReturnCode { RESET, READ_ONLY, CANCEL };
	private Shell shell;
	private Shell parent;
	private String owner;
	private String message;
	private boolean saving;
	private ReturnCode rc;

	/**
	 * saving is true when the project is being saved, false when it is being opened.
	 */
	public LockDialog(Shell parent, String owner, String message, boolean saving) {
		this.parent = parent;
		this.owner = owner;
		this.message = message;
		this.saving = saving;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * Shows the dialog and blocks until it is answered. dontClose is false when the project's
	 * window is closing after the save.
	 */
	public ReturnCode open(boolean dontClose) {
		rc = ReturnCode.CANCEL;
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize((int)(480*RAScalTop.dsf), (int)(180*RAScalTop.dsf));
		shell.setImage(RAScalTop.iconImage);
		FormLayout layout = new FormLayout();
		layout.marginHeight = (int)(10*RAScalTop.dsf);
		layout.marginWidth = (int)(10*RAScalTop.dsf);
		shell.setLayout(layout);
		shell.setText("Project Locked");
		shell.setBackground(RAScalTop.bgColor);
		FormData formData;

		Label messageLabel = new Label(shell, SWT.CENTER | SWT.WRAP);
		messageLabel.setText(message + (owner.isEmpty() ? "" : "\n" + owner));
		messageLabel.setBackground(RAScalTop.bgColor);
		formData = new FormData();
		formData.top = new FormAttachment(5);
		formData.left = new FormAttachment(5);
		formData.right = new FormAttachment(95);
		messageLabel.setLayoutData(formData);

		String resetText = saving ? (dontClose ? "Save and Keep Lock" : "Save") : "Take Over Lock";
		String readOnlyText = saving ? "Don't Save" : "Read Only";
		addButton(resetText, "Takes the lock from its owner", 3, 33, ReturnCode.RESET);
		addButton(readOnlyText, saving ? "Leaves the project file as it is" : "Opens the project without editing",
				35, 65, ReturnCode.READ_ONLY);
		addButton("Cancel", "Goes back", 67, 97, ReturnCode.CANCEL);

		Rectangle parentBounds = parent.getBounds();
		shell.setLocation(parentBounds.x + parentBounds.width / 5, parentBounds.y + parentBounds.height / 5);
		shell.open();
		while (!shell.isDisposed())
			if (!shell.getDisplay().readAndDispatch()) shell.getDisplay().sleep();
		return rc;
	}

	private void addButton(String text, String toolTip, int left, int right, final ReturnCode code) {
		Button button = new Button(shell, SWT.PUSH | SWT.BORDER);
		FormData formData = new FormData();
		formData.bottom = new FormAttachment(100);
		formData.left = new FormAttachment(left);
		formData.right = new FormAttachment(right);
		button.setLayoutData(formData);
		button.setText(text);
		button.setToolTipText(toolTip);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				rc = code;
				shell.dispose();
			}
		});
	}
}
