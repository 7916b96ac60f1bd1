package panels;

import baseClasses.Report;

import java.util.Comparator;

public class ReportComparator implements Comparator<Report> {

	@Override
	public int compare(Report r1, Report r2) {
		int rc;
		// IDs compare as decimal text with r2 first, giving descending order. 9 comes before 10
		// because "9" > "10".
		rc = Long.toString(r2.getUniqueID()).compareTo(Long.toString(r1.getUniqueID()));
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
