/*
 * Instances carry a file name and an integer scale factor and write them as a self-closing Logo
 * XML element. The static flag is changed only by setLogo and clearLogo, separately from any
 * instance. The constructors that omit values default the name to "None" and the scale to 100.
 */
package baseClasses;

import java.util.ArrayList;

/*
 * The class Logo holds a logo's file name and scale factor,
 * plus a global flag telling whether a logo is set.
 */


public class Logo {
	private static boolean hasLogo = false;
	private String fileName;
	private int scaleFactor;
	
	public Logo() {
		fileName = "None";
		scaleFactor = 100;
	}
	
	public Logo(String name) {
		fileName = name;
		scaleFactor = 100;
	}
	
	public Logo(String name, int factor) {
		fileName = name;
		scaleFactor = factor;
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(int scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public static boolean hasLogo() {
		return hasLogo;
	}

	public static void setLogo() {
		hasLogo = true;  
	}
	
	public static void clearLogo() {
		hasLogo = false;
	}
	
	/**
	 * The file name is escaped and then trimmed, so surrounding spaces never reach the attribute;
	 * the scale factor is written as a plain integer.
	 */
	public ArrayList<String> toXML() {
		ArrayList<String> out = new ArrayList<String>();
		out.add("<Logo");
		out.add("  fileName=\"" + substituteChars(fileName).trim() + "\"");
		out.add("  scaleFactor=\"" + scaleFactor + "\"");
		out.add("/>");
		return out;
	}
	
	/**
	 * Replaces "&" first so that "<" becomes "&lt;" and not "&amp;lt;".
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

}
