/*
 * Lets the user pick a vCard file in an SWT open dialog, then copies the fields of the first card
 * in that file onto the Person given to the constructor. The constructor only chooses the file.
 * parseCard reads the file as UTF-8 and joins folded lines. It then walks the lines, ignoring
 * everything before a BEGIN:VCARD line and returning at the first END after it. Each property is
 * written straight into the Person or its Location, so a later line of the same kind overwrites an
 * earlier one.
 */
package utilities;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import baseClasses.Location;
import baseClasses.Person;

/**
 * File > Import Vcard: asks for a .vcf file and reads the first vCard in it (2.1 or 3.0) into a
 * Person: N, ORG, TITLE, ADR, TEL (WORK, CELL, FAX) and EMAIL.
 */
public class VcardImporter {
	/**
	 * Owned by the caller and changed in place; parseCard never replaces it.
	 */
	private Person person;
	/**
	 * Stays null when the dialog is cancelled, which getInFile lets the caller see before calling
	 * parseCard.
	 */
	private File inFile;

	public VcardImporter(Shell shell, Person person) {
		this.person = person;
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setText("Import vCard");
		dialog.setFilterExtensions(new String[] {"*.vcf", "*.*"});
		String name = dialog.open();
		// FileDialog.open returns null on cancel, and in that case no file is set.
		if (name != null) inFile = new File(name);
	}

	public File getInFile() {
		return inFile;
	}

	/**
	 * False when the file holds no vCard.
	 */
	public boolean parseCard() throws IOException {
		// Unfolding comes first so that a value folded over several physical lines reaches the
		// parser as one line.
		List<String> lines = unfold(Files.readAllLines(inFile.toPath(), StandardCharsets.UTF_8));
		boolean inCard = false;
		for (String line : lines) {
			int colon = line.indexOf(':');
			if (colon < 0) continue;
			// Name and parameters are uppercased and split on ';', so "tel;type=work,voice" gives
			// ["TEL", "TYPE=WORK,VOICE"].
			String[] params = line.substring(0, colon).toUpperCase().split(";");
			// Drops a group prefix, so "item1.EMAIL" becomes "EMAIL"; with no dot, indexOf gives
			// -1 and substring(0) keeps the whole name.
			String name = params[0].substring(params[0].indexOf('.') + 1);
			// The -1 limit keeps trailing empty fields, so positions stay fixed: "Lee;Ann;;;"
			// gives 5 fields.
			String[] value = line.substring(colon + 1).split(";", -1);
			if (name.equals("BEGIN") && value[0].equalsIgnoreCase("VCARD")) {
				inCard = true;
			} else if (!inCard) {
				continue;
			} else if (name.equals("END")) {
				// Returning at the first END means only the first card in the file is read.
				return true;
			} else if (name.equals("N")) {
				person.setNameLast(part(value, 0));
				person.setNameFirst(part(value, 1));
				person.setNameMiddle(part(value, 2));
				person.setTitle(part(value, 3));
			} else if (name.equals("ORG")) {
				person.setCompany(part(value, 0));
			} else if (name.equals("TITLE")) {
				person.setBusinessTitle(part(value, 0));
			} else if (name.equals("ADR")) {
				Location location = person.getLocation();
				location.setAddress(part(value, 2));
				location.setAddress2(part(value, 1));
				location.setCity(part(value, 3));
				location.setState(part(value, 4));
				location.setZip(part(value, 5));
			} else if (name.equals("TEL")) {
				// Joining all parameters catches both "TEL;TYPE=FAX" and "TEL;FAX" forms; FAX is
				// tested before CELL, and CELL before WORK, so "WORK,FAX" lands in the fax number.
				String types = String.join(",", params);
				if (types.contains("FAX")) {
					person.setFaxNum(part(value, 0));
				} else if (types.contains("CELL")) {
					person.setPhoneNum2(part(value, 0));
				} else if (types.contains("WORK") || person.getPhoneNum().equals("")) {
					person.setPhoneNum(part(value, 0));
				}
			} else if (name.equals("EMAIL")) {
				person.setEmail(part(value, 0));
			}
		}
		// Reached only when no END followed a BEGIN: true for an unclosed card, false when the
		// file held no card at all.
		return inCard;
	}

	/**
	 * Gives "" for a missing field, unescapes "\," and trims; for example, part({"Lee"}, 1) is "".
	 */
	private static String part(String[] value, int index) {
		return index < value.length ? value[index].replace("\\,", ",").trim() : "";
	}

	/**
	 * Joins a line that goes on in the next ones, which begin with a space or a tab.
	 */
	private static List<String> unfold(List<String> lines) {
		List<String> out = new ArrayList<String>();
		for (String line : lines) {
			if (!out.isEmpty() && (line.startsWith(" ") || line.startsWith("\t"))) {
				out.set(out.size() - 1, out.get(out.size() - 1) + line.substring(1));
			} else {
				out.add(line);
			}
		}
		return out;
	}
}
