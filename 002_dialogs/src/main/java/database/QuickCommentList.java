/*
 * Keeps one shared collection of QuickComment objects keyed by unique ID and returns it as a list
 * sorted by a comparator whose column and direction can be switched. getQuickCommentList builds
 * the single instance the first time it is called. Its constructor is what creates the static
 * table and comparator, so it must run before the static toXML, setColumn or reverseDirection are
 * used. Methods that add or remove entries call the inherited update() afterwards; clear() does
 * not. setColumn and reverseDirection change the one shared comparator, so they affect every later
 * getQcList call.
 */
package database;

import baseClasses.QuickComment;
import baseClasses.UpdateEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

import utilities.SortByDot;

public class QuickCommentList extends UpdateEvent {
    private static QuickCommentList quickCommentList;
    private static Hashtable<Long, QuickComment> qcList;

    /**
     * Orders comments by sequence number (column 0) or by case-insensitive comment text (column
     * 1). Any other column makes every pair compare equal, so Collections.sort keeps the order in
     * which the entries were collected.
     */
    public class QuickCommentComparator implements Comparator<QuickComment> {
        private int direction;
        private static final int SEQ  	  = 0;
        private static final int COMMENT  = 1;

        private static final int ASCENDING   = 0;
        private static final int DESCENDING  = 1;

        private int column = 0;

        public QuickCommentComparator() {
            direction = ASCENDING;
        }

        public int compare(QuickComment qc1, QuickComment qc2) {
            String s1, s2;
            int rc = 0;

            switch (column) {
            case SEQ:
                s1 = qc1.getSeqNum();
                s2 = qc2.getSeqNum();
                // An empty sequence number is replaced with a fixed string on either side, so
                // SortByDot never receives an empty value.
                if (s1.equals("")) {
                    s1 = "ZZZZZZZ";
                }

                if (s2.equals("")) {
                    s2 = "ZZZZZZZ";
                }

                rc = SortByDot.sort(s1, s2);

                break;

            case COMMENT:
                rc = qc1.getComment().toUpperCase().compareTo(qc2.getComment().toUpperCase());
                break;

            default:
                break;
            }

            // Negating after the switch reverses whichever column was compared.
            if (direction == DESCENDING) {
                rc = -rc;
            }

            return rc;
        }

        public void reverseDirection() {
            // Toggles between the two values: ASCENDING 0 becomes 1, and DESCENDING 1 becomes 0.
            direction = 1 - direction;
        }

        public void setColumn(int col) {
            column = col;
        }
    }

    public static QuickCommentComparator comparator;

    private QuickCommentList() {
        qcList = new Hashtable<Long, QuickComment>();
        comparator = new QuickCommentComparator();
    }

    public static QuickCommentList getQuickCommentList() {
        if(quickCommentList == null) {
            quickCommentList = new QuickCommentList();
        }

        return quickCommentList;
    }

    /**
     * Merges rather than replaces: an entry with an existing unique ID overwrites that entry, new
     * IDs are added, and nothing is removed. update() fires once, after the loop.
     */
    public void setQuickCommentList(ArrayList<QuickComment> qComments) {

        for(QuickComment qc : qComments) {
            qcList.put(qc.getUniqueID(), qc);
        }

        update();
    }

    /**
     * Hashtable enumeration order is unspecified, so the sort is what decides the order callers
     * see.
     */
    public ArrayList<QuickComment> getQcList() {
        ArrayList<QuickComment> comments = new ArrayList<QuickComment>();

        Enumeration<Long> e = qcList.keys();
        while(e.hasMoreElements()) {
            Long key = e.nextElement();
            comments.add(qcList.get(key));
        }

        Collections.sort(comments, comparator);
        return comments;
    }

    public QuickComment getQC(long id) {
        return qcList.get(id);
    }

    public void addQC(QuickComment qComment) {
        qcList.put(qComment.getUniqueID(), qComment);
        update();
    }

    public void clear() {
        qcList.clear();
    }

    public void deleteQC(long key) {
        qcList.remove(key);
        update();
    }

    public int sizeQC() {
        return qcList.size();
    }

    public static void reverseDirection() {
        comparator.reverseDirection();
    }

    public static void setColumn(int col) {
        comparator.setColumn(col);
    }

    /**
     * Each comment's own XML lines are indented two spaces inside the wrapper element. The order
     * follows Hashtable enumeration, not the comparator.
     */
    public static ArrayList<String> toXML() {
        ArrayList<String> out = new ArrayList<String>();
        out.add("<QuickComments>");

        Enumeration<Long> e = qcList.keys();
        while(e.hasMoreElements()) {
            Long key = e.nextElement();
            ArrayList<String> qc1 = new ArrayList<String>();
            qc1 = qcList.get(key).toXML();
            for(String s : qc1) {
                out.add("  " + s);
            }
        }

        out.add("</QuickComments>");
        return out;
    }
}
