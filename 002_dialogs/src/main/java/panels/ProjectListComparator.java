/*
 * Compares brief project records by a sort column and direction held in static Configuration
 * fields, so all instances and setters share one sort setting. compare reads both fields on every
 * call, so setColumn or setDirection must run before a sort to change its order.
 */
package panels;

import baseClasses.BriefProject;

import java.util.Comparator;

import topLevel.Configuration;

public class ProjectListComparator implements Comparator<BriefProject> {
	final static int PROJECT_NUM 		= 0;
	final static int PROJECT_NAME 		= 1;
	final static int PROJECT_CONTACT	= 2;
	final static int STATUS				= 3;
	final static int END_DATE			= 4;

	final static int ASCENDING			= 0;
	final static int DESCENDING			= 1;
	
	@Override
	public int compare(BriefProject p1, BriefProject p2) {
		int rc = 0;
		int num1 = 0;
		int num2 = 0;
		// A column outside the five constants leaves rc at 0, so every pair compares equal.
		switch (Configuration.projectSortColumn) {
		case PROJECT_NUM :
			if (Configuration.useTrackingNumber)
				rc = p1.getTrackingNumber().compareTo(p2.getTrackingNumber());
			else
				rc = p1.getProjectNum().compareTo(p2.getProjectNum());
			break;
		case PROJECT_NAME :
			// Name, contact and status compare case-insensitively by lowering both sides; project
			// and tracking numbers compare exactly as stored.
			rc = p1.getProjectName().toLowerCase().compareTo(p2.getProjectName().toLowerCase());
			break;
		case PROJECT_CONTACT :
			String contact1 = p1.getProjectContactString().toLowerCase();
			String contact2 = p2.getProjectContactString().toLowerCase();
			rc = contact1.compareTo(contact2);
			break;
		case STATUS :
			rc = p1.getStatus().toLowerCase().compareTo(p2.getStatus().toLowerCase());
			break;
		case END_DATE :
			rc = p1.getEndDate().getTime().compareTo(p2.getEndDate().getTime());
			break;
 		}
		// Descending negates the result, so 3 becomes -3.
		rc = (Configuration.projectSortDirection == DESCENDING ? -rc : rc);
		return rc;
	}
	
	public static void setColumn(int c) {
		Configuration.projectSortColumn = c;
	}
	
	public int getColumn() {
		return Configuration.projectSortColumn;
	}

	public void setDirection(int d) {
		Configuration.projectSortDirection = d;
	}
	
	public void reverseDirection() {
		// Swaps ASCENDING (0) and DESCENDING (1) by subtracting from 1.
		Configuration.projectSortDirection = 1 - Configuration.projectSortDirection;
	}
}
