package dialogs;

import baseClasses.BriefProject;

import java.util.Comparator;

import topLevel.Configuration;

/**
 * Compares BriefProject entries for the finder list. It sorts by project number (or by tracking
 * number when so configured) or by project name, and the direction of the sort can be reversed.
 *
 */
public class FinderListComparator implements Comparator<BriefProject> {

	public static final int PROJECT_NUM = 0;		// the column to sort by
	public static final int PROJECT_NAME = 1;		// the column to sort by
	public static final int ASCENDING = 0;			// the order of the sort
	public static final int DESCENDING = 1;			// the order of the sort
	
	private int column;
	private int direction = 0;
	
	public FinderListComparator() {
		column = FinderListComparator.PROJECT_NUM;
	}

	// compares two elements of the incoming list and determines which should appear first
	@Override
	public int compare(BriefProject p1, BriefProject p2) {
		int rc = 0;
		switch (column) {
		case PROJECT_NUM:
			// The setting is read on every comparison.
			if (Configuration.useTrackingNumber)
				rc = p1.getTrackingNumber().compareTo(p2.getTrackingNumber());
			else
				rc = p1.getProjectNum().compareTo(p2.getProjectNum());
			break;
				
		case PROJECT_NAME:
			// Names compare case-insensitively, so "alpha" and "Alpha" are equal.
			rc = p1.getProjectName().toLowerCase().compareTo(p2.getProjectName().toLowerCase());
			break;

		// An unknown column leaves rc at 0, so every pair compares equal.
		default:
			break;
		}
		
		// Descending only negates the result, so equal entries stay equal.
		if (direction == DESCENDING){
			rc = - rc;
		}
		
		return rc;
	}
	
	public void setColumn(int column) {
		
		this.column = column;
	}
	
	public void setDirection(int direction) {
		
		this.direction = direction;
	}
	
	public void reverseDirection() {
		
		// Flips 0 to 1 and 1 to 0.
		direction = 1 - direction;
	}
}
