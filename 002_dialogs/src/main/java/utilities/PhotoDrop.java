/*
 * Makes the photo table a file drop target that passes the whole array of dropped paths to
 * PhotoDialog.processImages. No filtering happens here, so that method decides which files to
 * keep.
 */
package utilities;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Table;

import dialogs.PhotoDialog;

/**
 * Hands picture files dropped on the photo table to the PhotoDialog.
 */
public class PhotoDrop {

	public PhotoDrop(final PhotoDialog dialog, Table table) {
		DropTarget target = new DropTarget(table, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
		target.setTransfer(new Transfer[] {FileTransfer.getInstance()});
		target.addDropListener(new DropTargetAdapter() {
			public void dragEnter(DropTargetEvent event) {
				// Copy is forced so that dropping never moves the source files.
				event.detail = DND.DROP_COPY;
			}

			public void drop(DropTargetEvent event) {
				// data is null when the drop carries no file list.
				if (event.data != null) dialog.processImages((String[]) event.data);
			}
		});
	}
}
