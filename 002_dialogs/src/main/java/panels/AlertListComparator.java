/*
 * Orders transactions for an alert list by date, by their project's number, or by comment text.
 * The column and direction are set before sorting. Project lookups go through BriefProjectList
 * using each transaction's parent ID.
 */
package panels;

import baseClasses.Transaction;

import database.BriefProjectList;

import java.util.Comparator;

// Compares two transactions by the selected column and direction

public class AlertListComparator implements Comparator<Transaction>
{
  public static final int DATE = 0;
  public static final int PROJECT = 1;
  public static final int ACTION = 2;

  public static final int ASCENDING = 0;
  public static final int DESCENDING = 1;

  private int column;
  /**
   * Column defaults to DATE (0) and direction to ASCENDING.
   */
  private int direction = ASCENDING;
  
  @Override
  public int compare(Transaction t1, Transaction t2) 
  {
    int rc = 0;
    switch (column)
    {
      case DATE:
        rc = t1.getDate().getTime().compareTo(t2.getDate().getTime());
        break;
      case PROJECT:
        // In ascending order, transactions without a known project sort before those with one; two
        // without a project compare equal.
        if (!hasProject(t1) || !hasProject(t2))
          rc = Boolean.compare(hasProject(t1), hasProject(t2));
        else
          rc =  BriefProjectList.getBriefProject(t1.getParentID()).getProjectNum().
                compareTo(BriefProjectList.getBriefProject(t2.getParentID()).getProjectNum());
        break;
      case ACTION:
        rc = t1.getComment().compareTo(t2.getComment());
        break;
    }
    // Negating after the switch reverses every column's order the same way; an unknown column
    // yields 0 for all pairs.
    if (direction == DESCENDING)
      rc = -rc;
    return rc;
  }
  
  private static boolean hasProject(Transaction t)
  {
    return BriefProjectList.getBriefProject(t.getParentID()) != null;
  }
  
  public void setColumn(int column)
  {
    this.column = column;
  }
  
  public void setDirection(int direction)
  {
    this.direction = direction;
  }
  
  public void reverseDirection()
  {
    // Swaps 0 and 1; this holds only while direction is ASCENDING or DESCENDING.
    direction = 1 - direction;
  }
}
