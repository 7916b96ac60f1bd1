/*
 * Holds the letter templates in one static list that is shared by the singleton instance and the
 * static helpers, and turns them into XML for the data file. Most instance methods that change the
 * list call update() from UpdateEvent afterwards. replaceLetter and the static changers (clear,
 * purgeOldLetters, updateLetterTitles) do not notify. The list is first created by the private
 * constructor, through getLetterList, or by clear, and the static readers need one of these to
 * have run.
 */
package database;

import baseClasses.Letter;
import baseClasses.UpdateEvent;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import topLevel.RAScalTop;

public class LetterList extends UpdateEvent {

    private static LetterList ll = null;
    private static ArrayList<Letter> letterList;

    private LetterList() {
        letterList = new ArrayList<Letter>();
    }

    public static LetterList getLetterList() {
        if (ll == null) {
            ll = new LetterList();
        }
        return ll;
    }

    public static void clear() {
        letterList = new ArrayList<Letter>();
    }

    public void setLetterList(ArrayList<Letter> list) {
        // Keeps the caller's list object itself, so later changes to that list show up here.
        letterList = list;
        update();
    }

    // Merges letters by title: existing ones are replaced, new ones are appended
    public void insertLetterList(ArrayList<Letter> list) {
        int index;

        if (letterList.size() == 0) {
            setLetterList(list);
            return;
        }

        // Walks the incoming list backwards. New letters A then B are therefore appended as B, A.
        // If two incoming letters share a title, the later one is appended first and then replaced
        // by the earlier one, so the earliest wins.
        for (int i = list.size() - 1; i >= 0; i--) {
            index = containsLetter(list.get(i));
            if (index >= 0) {
                replaceLetter(index, list.get(i));
            }
            else {
                letterList.add(list.get(i));
            }
        }
        update();
    }

    private int containsLetter(Letter l) {

        for (int i = 0; i < letterList.size(); i++) {
            // Titles compare exactly and case-sensitively; the first matching position is
            // returned.
            if (letterList.get(i).getTitle().equals(l.getTitle())) {
                return i;
            }
        }
        return -1;
    }

    public static String[] getLetterTitles() {
        String[] out = new String[letterList.size()];
        for (int i = 0; i < letterList.size(); i++) {
            out[i] = letterList.get(i).getTitle();
        }
        return out;
    }

    public static boolean purgeOldLetters() {
        // Applies only when there are at least 15 letters and positions 0 and 8 carry these two
        // titles. Then the first nine are removed, each remove(0) shifting the rest down one
        // place.
        if (letterList.size() >= 15
                && letterList.get(0).getTitle().equals("Plan Review - Completed")
                && letterList.get(8).getTitle().equals("Corrections Follow-up")) {
            for (int i = 0; i < 9; i++) {
                letterList.remove(0);
            }
            return true;
        }
        return false;
    }

    public static void updateLetterTitles() {
        String title = "";
        // Renames positions 0 to 5 in place by index. With fewer than six letters this throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 6; i++) {
            Letter letter = letterList.get(i);
            switch (i) {
            case 0:
                title = "PLAN REVIEW RESULTS";
                break;
            case 1:
                title = "PLAN REVIEW REVISION RESULTS";
                break;
            case 2:
                title = "INSPECTION WITH VIOLATIONS";
                break;
            case 3:
                title = "INSPECTION NO VIOLATIONS";
                break;
            case 4:
                title = "CORRECTIVE MODIFICATIONS WITH VIOLATIONS";
                break;
            case 5:
                title = "CORRECTIVE MODIFICATIONS NO VIOLATIONS";
                break;
            }
            letter.setTitle(title);
        }
    }

    public static Letter getLetter(int index) {
        return letterList.get(index);
    }

    public static ArrayList<Letter> getLetters() {
        // Returns the live list, not a copy.
        return letterList;
    }

    public void addLetter(Letter letter) {
        letterList.add(letter);
        update();
    }

    public void deleteLetter(int index) {
        letterList.remove(index);
        update();
    }

    public void replaceLetter(int index, Letter letter) {
        // Does not call update(), so insertLetterList can make several replacements and notify
        // only once.
        letterList.remove(index);
        letterList.add(index, letter);
    }

    public static String getRestoreLettersFile() {
        String fileStr = "";
        try {
            // Copies the bundled Letters.xml resource to a new temporary file and returns its
            // absolute path. On an I/O error the trace is printed and an empty string is returned.
            Path lettersFile = Files.createTempFile("t", ".xml");
            try (InputStream dbStream = RAScalTop.class.getResource("/database/Letters.xml").openStream()) {
                Files.copy(dbStream, lettersFile, StandardCopyOption.REPLACE_EXISTING);
            }
            fileStr = lettersFile.toFile().getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileStr;
    }

    public static int size() {
        return letterList.size();
    }

    public static ArrayList<String> toXML() {
        ArrayList<String> out = new ArrayList<String>();

        out.add("<Letters>");
        // Each letter's lines are indented two spaces inside the Letters element, and saveDB adds
        // two more when writing.
        if (letterList != null) {
            for (int i = 0; i < letterList.size(); i++) {
                ArrayList<String> l = letterList.get(i).getXML();
                for (String s : l) {
                    out.add("  " + s);
                }
            }
        }
        out.add("</Letters>");
        return out;
    }
}
