/*
 * Keeps the logo choices in one static list that the constructor seeds and toXML writes out for
 * the data file. Constructing an instance replaces the list with a default Logo at index 0. It
 * then adds the logo image from the data directory, using the configured scale factor, when that
 * file exists.
 */
package database;

import baseClasses.Logo;

import java.io.File;
import java.util.ArrayList;

import topLevel.Configuration;

public class LogoList {
    private static ArrayList<Logo> list;

    public LogoList() {
        list = new ArrayList<Logo>();
        list.add(new Logo());
        File file = new File (Configuration.dataDir + "/RAScalLogo.jpg");
        if (file != null && file.exists()) {
            list.add(new Logo(file.getName(), Configuration.logoScaleFactor));
        }
    }

    public static String getList() {
        if ( list != null) {
            return list.toString();
        }
        return null;
    }

    public static void clear() {
        list = new ArrayList<Logo>();
    }

    public static int getSize() {
        return list.size();
    }

    public static void add(Logo logo) {
        list.add(logo);
    }

    public static void set(Logo logo, int index) {
// Prints each replacement to standard output before storing it.
System.out.println("set(" + logo.getFileName() + ", " + index + ")");
        list.set(index, logo);
    }

    public static void delete(int index) {
        list.remove(index);
    }

    public static Logo get(int index) {
        // Out-of-range indexes, negative ones included, fall back to entry 0, the default logo
        // after construction. An empty list throws here.
        if (index < list.size() && index >= 0) {
            return list.get(index);
        }
        return list.get(0);
    }

    public static String[] getLogoNames() {
        ArrayList<String> out = new ArrayList<String>();
        for (Logo logo : list) {
            out.add(logo.getFileName());
        }
        String[] array = new String[out.size()];
        return out.toArray(array);
    }

    public static ArrayList<String> toXML() {
        ArrayList<String> out = new ArrayList<String>();

        out.add("<Logos>");
        // Logo lines are indented two spaces inside the Logos element, and an uninitialized list
        // yields just the empty element.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ArrayList<String> l = list.get(i).toXML();
                for (String s : l) {
                    out.add("  " + s);
                }
            }
        }
        out.add("</Logos>");
        return out;
    }
}
