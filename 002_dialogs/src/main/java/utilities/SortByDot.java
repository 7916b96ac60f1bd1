package utilities;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Orders dotted keys such as "4.2.1" segment by segment: "9.1" before "10", "11.4.2" before
 * "11.10", "4.2" before "4.2.1", "F202" before "F1001".
 */
public class SortByDot {
	private static final Pattern SEGMENT = Pattern.compile("(\\D*)(\\d+)(.*)");

	public static int sort(String s1, String s2) {
		String[] a = s1.split("\\.");
		String[] b = s2.split("\\.");
		for (int i = 0; i < Math.min(a.length, b.length); i++) {
			int rc = compareSegment(a[i], b[i]);
			if (rc != 0) return rc;
		}
		return Integer.compare(a.length, b.length);
	}

	/**
	 * A segment's text before its first number compares as text, then the number by value,
	 * then the rest; a segment with no number compares as text after those that have one.
	 */
	private static int compareSegment(String a, String b) {
		Matcher ma = SEGMENT.matcher(a);
		Matcher mb = SEGMENT.matcher(b);
		boolean aNum = ma.matches();
		boolean bNum = mb.matches();
		if (aNum && bNum) {
			int rc = ma.group(1).compareTo(mb.group(1));
			if (rc == 0) rc = new BigInteger(ma.group(2)).compareTo(new BigInteger(mb.group(2)));
			if (rc == 0) rc = a.compareTo(b);
			return rc;
		}
		if (aNum) return -1;
		if (bNum) return 1;
		return a.compareTo(b);
	}
}
