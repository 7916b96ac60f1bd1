/*
 * Keeps the letterhead choices in one static list that the constructor seeds and toXML writes out
 * for the data file. Constructing an instance replaces the list with a None entry at index 0. It
 * then adds the letterhead PDF from the data directory when that file exists, and both entries use
 * the configured page margins.
 */
package database;

import baseClasses.LetterHead;

import java.io.File;
import java.util.ArrayList;

import topLevel.Configuration;

public class LetterheadList {
    private static ArrayList<LetterHead> list;

    public LetterheadList() {
        list = new ArrayList<LetterHead>();
        list.add(new LetterHead("None", Configuration.topMargin, Configuration.rightMargin, Configuration.bottomMargin, Configuration.leftMargin));
        File file = new File (Configuration.dataDir + "/RAScalLetterHead.pdf");
        if (file != null && file.exists()) {
            list.add(new LetterHead(file.getName(), Configuration.topMargin, Configuration.rightMargin, Configuration.bottomMargin, Configuration.leftMargin));
        }
    }

    public static String getList() {
        // Null only before the list has been created by the constructor or by clear.
        if ( list != null) {
            return list.toString();
        }
        return null;
    }

    public static void clear() {
        list = new ArrayList<LetterHead>();
    }

    public static int getSize() {
        return list.size();
    }

    public static void add(LetterHead lh) {
        list.add(lh);
    }

    public static void set(LetterHead lh, int index) {
        list.set(index, lh);
    }

    public static void delete(int index) {
        list.remove(index);
    }

    public static LetterHead get(int index) {
        // Out-of-range indexes, negative ones included, fall back to entry 0, which is the None
        // entry after construction. An empty list throws here.
        if (index < list.size() && index >= 0) {
            return list.get(index);
        }
        return list.get(0);
    }

    public static String[] getLetterHeadNames() {
        ArrayList<String> out = new ArrayList<String>();
        for (LetterHead lh : list) {
            // Names come out in list order, so a position in this array is the index to pass to
            // get, set or delete.
            out.add(lh.getFileName());
        }
        String[] array = new String[out.size()];
        return out.toArray(array);
    }

    public static ArrayList<String> toXML() {
        ArrayList<String> out = new ArrayList<String>();

        out.add("<LetterHeads>");
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ArrayList<String> l = list.get(i).toXML();
                for (String s : l) {
                    out.add("  " + s);
                }
            }
        }
        out.add("</LetterHeads>");
        return out;
    }
}
