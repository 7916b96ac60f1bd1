package panels;

import baseClasses.Transaction;

import java.util.Comparator;

/**
 * This class implements a <strong>Comparator</strong> that is used
 * to sort transactions by date.
 */
public class TransactionComparator implements Comparator<Transaction>
{
	/**
	 * Used to sort transactions by date.
	 * 
	 * @param t1 - Transaction on the left side of compare.
	 * @param t2 - Transaction on the right side of compare.
	 * @return - standard comparison result. Less than 0 if <tt>t1</tt> is
	 * smaller than <tt>t2</tt>. Zero if they are equal. Greater than 0 if
	 * <tt>t1</tt> is greater than <tt>t2</tt>.
	 */
	@Override
	public int compare(Transaction t1, Transaction t2)
	{
		// The time strings are compared as text, so their format must sort chronologically for the
		// result to be in date order.
		int rc = t1.getDate().getTime().compareTo(t2.getDate().getTime());
		return rc;
	}

	//-------------------------------------------------------------------------

	/**
	 * Compares two strings.
	 * 
	 * @param s1 - String on the left side of compare.
	 * @param s2 - String on the right side of compare.
	 * @return - standard comparison result. Less than 0 if <tt>s1</tt> is
	 * smaller than <tt>s2</tt>. Zero if they are equal. Greater than 0 if
	 * <tt>s1</tt> is greater than <tt>s2</tt>.
	 */
	public int compare(String s1, String s2)
	{
		// This is a plain lexicographic comparison. It is not part of the Comparator contract and
		// fails on a null s1.
		int rc = s1.compareTo(s2);
		return rc;
	}
}
