/*
 * Keeps one shared collection of Transaction objects keyed by unique ID and returns it as a list
 * sorted by a comparator whose column and direction can be switched. The single instance is
 * created as soon as the class loads. That constructor creates the static table and comparator, so
 * the static toXML, setColumn and reverseDirection work without an earlier getQuickTransactionList
 * call. Adding or deleting an entry calls the inherited update(); clear() does not. Column and
 * direction changes go to the one shared comparator and apply to every later getQtList.
 */
package database;

import baseClasses.Transaction;
import baseClasses.UpdateEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

import utilities.SortByDot;

public class QuickTransactionList extends UpdateEvent  {
    /**
     * This initializer runs the constructor, which assigns qtList and comparator. Neither field
     * has an initializer of its own, so later static initialization does not overwrite them.
     */
    private static QuickTransactionList quickTransactionList = new QuickTransactionList();
    private static Hashtable<Long, Transaction> qtList;

    public class QuickTransactionComparator implements Comparator<Transaction> {
        private int column = 0;
        private int direction;

        private static final int SEQ  = 0;
        private static final int TRANS  = 1;

        private static final int ASCENDING   = 0;
        private static final int DESCENDING  = 1;

        public QuickTransactionComparator() {
            direction = ASCENDING;
        }

        /**
         * Column 0 compares sequence numbers through SortByDot and column 1 compares upper-cased
         * comments. Any other column leaves rc at 0 before the direction is applied.
         */
        public int compare(Transaction t1, Transaction t2) {
            String s1, s2;
            int rc = 0;

            switch (column) {
            case SEQ:
                s1 = t1.getSequenceNum();
                s2 = t2.getSequenceNum();
                // Empty sequence numbers are swapped for a fixed string so SortByDot never
                // receives an empty value.
                if(s1.equals("")) {
                    s1 = "ZZZZZZZ";
                }

                if(s2.equals("")) {
                    s2 = "ZZZZZZZ";
                }

                rc = SortByDot.sort(s1, s2);

                break;

            case TRANS:
                rc = t1.getComment().toUpperCase().compareTo(t2.getComment().toUpperCase());
                break;

            default:
                break;
            }

            if (direction == DESCENDING) {
                rc = -rc;
            }

            return rc;
        }

        public void reverseDirection() {
            // Toggles between 0 and 1, so two calls bring the direction back to where it started.
            direction = 1 - direction;
        }

        public void setColumn(int col) {
            column = col;
        }
    }

    public static QuickTransactionComparator comparator;

    private QuickTransactionList() {
        qtList = new Hashtable<Long, Transaction>();
        comparator = new QuickTransactionComparator();
    }

    public static QuickTransactionList getQuickTransactionList() {
        if(quickTransactionList == null) {
            quickTransactionList = new QuickTransactionList();
        }

        return quickTransactionList;
    }

    /**
     * Replaces the whole content: the table is emptied first, then each transaction goes through
     * addQT. As a result, update() fires once per transaction, and not at all for an empty list.
     */
    public void setQuickTransactionList(ArrayList<Transaction> transaction) {
        qtList.clear();
        for(Transaction t : transaction) {
            addQT(t);
        }
    }

    /**
     * Hashtable keys come back in no defined order, so the sort with the shared comparator fixes
     * the order returned.
     */
    public ArrayList<Transaction> getQtList() {
        ArrayList<Transaction> transactions = new ArrayList<Transaction>();

        Enumeration<Long> e = qtList.keys();
        while(e.hasMoreElements()) {
            Long key = e.nextElement();
            transactions.add(qtList.get(key));
        }

        Collections.sort(transactions, comparator);
        return transactions;
    }

    public Transaction getQT(long id) {
        return qtList.get(id);
    }

    public void addQT(Transaction transaction) {
        // A transaction whose unique ID is already present replaces the stored one.
        qtList.put(transaction.getUniqueID(), transaction);
        update();
    }

    public void clear() {
        qtList.clear();
    }

    public void deleteQT(long key) {
        qtList.remove(key);
        update();
    }

    public int size() {
        return qtList.size();
    }

    public static void reverseDirection() {
        comparator.reverseDirection();
    }

    public static void setColumn(int col) {
        comparator.setColumn(col);
    }

    /**
     * Each transaction's XML lines are indented two spaces inside the wrapper element, in
     * Hashtable enumeration order rather than sorted order.
     */
    public static ArrayList<String> toXML() {
        ArrayList<String> out = new ArrayList<String>();
        out.add("<QuickTransactions>");

        Enumeration<Long> e = qtList.keys();
        while(e.hasMoreElements()) {
            Long key = e.nextElement();
            ArrayList<String> qt = new ArrayList<String>();
            qt = qtList.get(key).toXML();
            for(String s : qt) {
                out.add("  " + s);
            }
        }

        out.add("</QuickTransactions>");
        return out;
    }
}
