/*
 * Holds a letter as a title plus an ordered list of paragraph strings and serializes it to a
 * Letter XML element with one escaped p element per paragraph. The letterhead file is static, so
 * it is shared by every Letter; setLetterheadFile sets it directly and setLetterhead looks it up
 * in the data directory.
 */
package baseClasses;

import java.io.File;
import java.util.ArrayList;

import topLevel.Configuration;

public class Letter {
	private String title;
	private static File letterheadFile = null;
	private ArrayList<String> body;
	
	public Letter(String title) {
		this.title = title;
		body = new ArrayList<String>();
	}
	
	/**
	 * The title is left unset here; setTitle supplies it before getXML is used.
	 */
	public Letter() {
		body = new ArrayList<String>();
	}
	
	public static File getLetterheadFile() {
		return letterheadFile;
	}
	
	public static void setLetterheadFile(File file) {
		letterheadFile = file;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void addParagraph(String p) {
		body.add(p);
	}
	
	/**
	 * The caller's list becomes the body itself, so later changes through either reference are
	 * seen by both.
	 */
	public void setBody(ArrayList<String> body) {
		this.body = body;
	}
	
	public String getTitle() {
		return title;
	}
	
	public ArrayList<String> getBody() {
		return body;
	}
	
	/**
	 * Checks the raw, unescaped paragraph text for the literal marker "<DATE>"; one match anywhere
	 * is enough.
	 */
	public boolean hasReferenceDate() {
		for (String s: body) {
			if (s.contains("<DATE>")) {
				return true;
			}
		}
		return false;
	}
	
	public ArrayList<String> getXML() {
		ArrayList<String> out = new ArrayList<String>();
		out.add("<Letter>");
		out.add("  <LetterTitle>" + substituteChars(getTitle()) + "</LetterTitle>");
		out.add("  <LetterBody>");
		for (int i = 0; i < body.size(); i++) {
			out.add("    <p>" + substituteChars(body.get(i)) + "</p>");
		}
		out.add("  </LetterBody>");
		out.add("</Letter>");
		return out;
	}
	
	/**
	 * Replaces "&" first so the entities added by later steps are not escaped again.
	 */
	private String substituteChars(String input){
		String output = input;
		output = output.replace("&", "&amp;");
		output = output.replace("<", "&lt;");
		output = output.replace(">", "&gt;");
		output = output.replace("'", "&apos;");
		output = output.replace("\"", "&quot;");
		return output;
	}
	
	/**
	 * Looks for a fixed file name in Configuration.dataDir. If the file
	 * is missing, the previous letterhead stays in place.
	 */
	public static void setLetterhead() {
		String letterheadFileName = "RAScalLetterHead.pdf";
		File source = new File(Configuration.dataDir + "/" + letterheadFileName);
		if (source.exists()) {
			letterheadFile = source;
		}
	}

}
