package baseClasses;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.graphics.Rectangle;

import topLevel.Configuration;

/*
 * The class Signature names a person's signature image in the data folder and where the
 * signature sits in it. "empty" is the file name of a signature with no image.
 */
public class Signature implements Cloneable {
	private int x;
	private int y;
	private int width;
	private int height;
	private String fileName = "empty";

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName == null ? "empty" : fileName;
	}

	public Rectangle getSignatureMetrics() {
		return new Rectangle(x, y, width, height);
	}

	public void setSignatureMetrics(Rectangle r) {
		x = r.x;
		y = r.y;
		width = r.width;
		height = r.height;
	}

	/**
	 * The image file in the data folder, or null when there is none.
	 */
	public String getSignatureFilePath() {
		if (fileName.equals("empty")) return null;
		File f = new File(Configuration.dataDir + "/" + fileName);
		return f.exists() ? f.getPath() : null;
	}

	@Override
	public Signature clone() {
		try {
			return (Signature) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public ArrayList<String> toXML() {
		ArrayList<String> out = new ArrayList<String>();
		out.add("<Signature");
		out.add("  X=\"" + x + "\"");
		out.add("  Y=\"" + y + "\"");
		out.add("  Width=\"" + width + "\"");
		out.add("  Height=\"" + height + "\"");
		out.add("  FileName=\"" + Person.substituteChars(fileName) + "\"");
		out.add("/>");
		return out;
	}
}
