/*
 * Makes a table a file drop target; each dropped path ending in .pdf is appended to the
 * ConcatenatePDFsDialog's fileList before the dialog redraws.
 */
package utilities;

import java.io.File;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Table;

import dialogs.ConcatenatePDFsDialog;

/**
 * Takes PDF files dropped on the Combine PDFs table into the dialog's list.
 */
public class PdfDrop {

	public PdfDrop(final ConcatenatePDFsDialog dialog, Table table) {
		DropTarget target = new DropTarget(table, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
		target.setTransfer(new Transfer[] {FileTransfer.getInstance()});
		target.addDropListener(new DropTargetAdapter() {
			public void dragEnter(DropTargetEvent event) {
				// Copy is forced so a drop never moves the source files.
				event.detail = DND.DROP_COPY;
			}

			public void drop(DropTargetEvent event) {
				if (event.data == null) return;
				for (String path : (String[]) event.data) {
					// The check ignores case, other files are skipped without a message, and a
					// path already in the list is added again.
					if (path.toLowerCase().endsWith(".pdf")) {
						dialog.fileList.add(new File(path));
					}
				}
				// The table is redrawn once, after all dropped files are taken.
				dialog.drawTable();
			}
		});
	}
}
