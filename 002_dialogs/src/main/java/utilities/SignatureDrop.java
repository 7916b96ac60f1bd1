/*
 * Makes the SignatureDialog's canvas a file drop target. A drop reads only the first dropped file
 * as image data. If that succeeds, the dialog's position is reset, the data is stored in
 * signatureImageData, processSignature runs, and the path is shown as the signature text.
 */
package utilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.MessageBox;

import dialogs.SignatureDialog;

/**
 * Takes a signature picture dropped on the SignatureDialog's canvas, as its Select button does.
 */
public class SignatureDrop {
	/**
	 * Kept so that isSignature can show its warning over the canvas's shell.
	 */
	private Canvas canvas;

	public SignatureDrop(final SignatureDialog dialog, Canvas canvas) {
		this.canvas = canvas;
		DropTarget target = new DropTarget(canvas, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
		target.setTransfer(new Transfer[] {FileTransfer.getInstance()});
		target.addDropListener(new DropTargetAdapter() {
			public void dragEnter(DropTargetEvent event) {
				// Copy is forced so a dropped picture file is not moved.
				event.detail = DND.DROP_COPY;
			}

			public void drop(DropTargetEvent event) {
				if (event.data == null) return;
				// Only the first dropped file is used and any others are ignored.
				String path = ((String[]) event.data)[0];
				ImageData data = isSignature(path);
				if (data == null) return;
				dialog.setInitialPosition();
				// Stored before processSignature runs, so that call sees the new picture.
				dialog.signatureImageData = data;
				dialog.processSignature();
				dialog.setSignatureText(path);
			}
		});
	}

	/**
	 * The picture in a .jpg, .png or .gif file, or null after a warning.
	 */
	public ImageData isSignature(String path) {
		// The extension is lowercased, so ".PNG" passes. A file with an accepted extension whose
		// data can't be read throws SWTException and falls through to the same warning.
		String name = path.toLowerCase();
		if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".gif")) {
			try {
				return new ImageData(path);
			} catch (SWTException e) {
				// read below as not a signature
			}
		}
		MessageBox mb = new MessageBox(canvas.getShell(), SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
		mb.setText("Warning");
		mb.setMessage("Not a signature picture (jpg, png or gif):\n" + path);
		mb.open();
		return null;
	}
}
