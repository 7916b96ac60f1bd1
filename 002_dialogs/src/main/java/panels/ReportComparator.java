package panels;

import baseClasses.Report;

import java.util.Comparator;

public class ReportComparator implements Comparator<Report> {

	@Override
	public int compare(Report r1, Report r2) {
		int rc;
		// IDs compare as numbers with r2 first, giving descending order.
		rc = Long.compare(r2.getUniqueID(), r1.getUniqueID());
		return rc;
	}
	
	/**
	 * This overload is not part of Comparator<Report>.
	 */
	public int compare(String s1, String s2) {
		int rc;
		rc = s1.compareTo(s2);
		return rc;
	}

}
