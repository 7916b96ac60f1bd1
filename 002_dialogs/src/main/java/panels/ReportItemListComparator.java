/*
 * Orders strings by returning SortByDot.sort's result for each pair unchanged.
 */
package panels;

import java.util.Comparator;

import utilities.SortByDot;

public class ReportItemListComparator implements Comparator<String> {

	@Override
	public int compare(String s1, String s2) {
		return SortByDot.sort(s1, s2);
	}
}
