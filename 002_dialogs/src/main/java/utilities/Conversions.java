package utilities;

/*
 * Number conversions and unique IDs.
 */
public class Conversions {
	private static long lastID = 0;

	/**
	 * A unique ID from the clock, one more than the last one when the clock has not moved on.
	 */
	public static synchronized long newID() {
		lastID = Math.max(lastID + 1, System.currentTimeMillis());
		return lastID;
	}

	/**
	 * The number in s, or 0 when s holds none.
	 */
	public static int toInteger(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
