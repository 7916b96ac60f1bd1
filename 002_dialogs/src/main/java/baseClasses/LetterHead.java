package baseClasses;

import java.io.File;
import java.util.ArrayList;

import topLevel.Configuration;

/*
 * The class LetterHead names a letterhead PDF in the data folder and the margins, in tenths
 * of an inch, that a letter printed on it keeps. "None" is the letterhead of plain paper.
 */
public class LetterHead {
	private String fileName;
	private int marginTop;
	private int marginRight;
	private int marginBottom;
	private int marginLeft;

	public LetterHead(String name) {
		fileName = name;
		marginTop = Configuration.topMargin;
		marginRight = Configuration.rightMargin;
		marginBottom = Configuration.bottomMargin;
		marginLeft = Configuration.leftMargin;
	}

	public LetterHead(String name, int top, int right, int bottom, int left) {
		fileName = name;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
		marginLeft = left;
	}

	public String getFileName() {
		return fileName;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public int getMarginRight() {
		return marginRight;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	/**
	 * True when the letterhead's file is in the data folder; "None" has no file.
	 */
	public boolean exists() {
		if (fileName.equals("None")) return false;
		return new File(Configuration.dataDir + "/" + fileName).exists();
	}

	public ArrayList<String> toXML() {
		ArrayList<String> out = new ArrayList<String>();
		out.add("<LetterHead");
		out.add("  fileName=\"" + Person.substituteChars(fileName) + "\"");
		out.add("  marginTop=\"" + marginTop + "\"");
		out.add("  marginRight=\"" + marginRight + "\"");
		out.add("  marginBottom=\"" + marginBottom + "\"");
		out.add("  marginLeft=\"" + marginLeft + "\"");
		out.add("/>");
		return out;
	}
}
