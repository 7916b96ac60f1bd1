package utilities;

import java.util.ArrayList;
import java.util.Hashtable;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.TreeItem;

import baseClasses.Report;
import baseClasses.ReportItem;
import dialogs.ReportDialog;

/**
 * Walks and colours the requirement tree of a ReportDialog. Keys are dotted ("4.2.1"), and an
 * item's parent is its key less the last part. A parent without a status of its own shows
 * what its children hold: red if one is red, else green if one is green, else blue if one is
 * blue, else black.
 */
public class TreeUtilities {
	private Hashtable<String, TreeItem> itemHash;
	private Report report;
	private ReportDialog dialog;

	public TreeUtilities(Hashtable<String, TreeItem> itemHash, Report report, ReportDialog dialog) {
		this.itemHash = itemHash;
		this.report = report;
		this.dialog = dialog;
	}

	/**
	 * Expands the tree down to each of the keys.
	 */
	public void openTree(ArrayList<String> keys) {
		for (String key : keys) {
			for (String parentKey : getItemParentList(key)) {
				TreeItem item = itemHash.get(parentKey);
				if (item != null) item.setExpanded(true);
			}
		}
	}

	/**
	 * The keys of the ancestors, nearest first: "4.1.2" gives "4.1", "4".
	 */
	public ArrayList<String> getItemParentList(String key) {
		ArrayList<String> list = new ArrayList<String>();
		int dot = key.lastIndexOf('.');
		while (dot > 0) {
			key = key.substring(0, dot);
			list.add(key);
			dot = key.lastIndexOf('.');
		}
		return list;
	}

	/**
	 * The keys of all the descendants.
	 */
	public ArrayList<String> getItemChildrenList(String key) {
		ArrayList<String> list = new ArrayList<String>();
		TreeItem item = itemHash.get(key);
		if (item != null) addChildren(item, list);
		return list;
	}

	private void addChildren(TreeItem item, ArrayList<String> list) {
		for (TreeItem child : item.getItems()) {
			list.add((String) child.getData());
			addChildren(child, list);
		}
	}

	/**
	 * Recolours the ancestors that have no status of their own from their children.
	 */
	public void setParentColor(String key) {
		for (String parentKey : getItemParentList(key)) {
			TreeItem item = itemHash.get(parentKey);
			if (item != null && !hasStatus(parentKey)) {
				item.setForeground(getChildrenColor(parentKey));
			}
		}
	}

	public void setChildrenColor(String key, Color color) {
		for (String childKey : getItemChildrenList(key)) {
			itemHash.get(childKey).setForeground(color);
		}
	}

	/**
	 * The colour that the item's direct children give it.
	 */
	public Color getChildrenColor(String key) {
		boolean green = false, blue = false;
		TreeItem item = itemHash.get(key);
		if (item != null) {
			for (TreeItem child : item.getItems()) {
				Color c = child.getForeground();
				if (c.equals(dialog.RED)) return dialog.RED;
				green |= c.equals(dialog.GREEN);
				blue |= c.equals(dialog.BLUE);
			}
		}
		return green ? dialog.GREEN : blue ? dialog.BLUE : dialog.BLACK;
	}

	/**
	 * True when a descendant shows a marking: red, green, blue or gray.
	 */
	public boolean childrenHaveAnyColor(String key) {
		for (String childKey : getItemChildrenList(key)) {
			Color c = itemHash.get(childKey).getForeground();
			if (c.equals(dialog.RED) || c.equals(dialog.GREEN) || c.equals(dialog.BLUE) || c.equals(dialog.GRAY)) {
				return true;
			}
		}
		return false;
	}

	private boolean hasStatus(String key) {
		ReportItem item = report.getReportItem(key);
		return item != null && item.getStatus() != null && item.getStatus() != ReportItem.Status.NONE;
	}
}
