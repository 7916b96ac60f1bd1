/*
 * Holds a short comment under a time-based id and writes it as a QA element whose text sits in a
 * CDATA section.
 */
package baseClasses;

import java.util.ArrayList;

public class QuickAlert {
	private long uniqueID;
	private String comment;
	
	public QuickAlert() {
		uniqueID = System.currentTimeMillis();
		comment = "";
	}
	
	public QuickAlert(long id) {
		uniqueID = id;
		comment = "";
	}
	
	public QuickAlert(String comment) {
		this.uniqueID = System.currentTimeMillis();
		this.comment = comment;
	}
	
	public void setUniqueID(long id) {
		uniqueID = id;
	}
	
	public long getUniqueID() {
		return uniqueID;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getComment() {
		return comment;
	}
	
	public ArrayList<String> toXML() {
		ArrayList<String> out = new ArrayList<String>();
		out.add("  <QA id=\"" + uniqueID + "\">");
		// Any "]]>" in the text is split across two CDATA sections, so "a]]>b" becomes
		// "a]]]]><![CDATA[>b" and reads back unchanged. A null comment prints as "null".
		out.add("    <![CDATA[" + String.valueOf(comment).replace("]]>", "]]]]><![CDATA[>") + "]]>");
		out.add("  </QA>");
		return out;
	}

}
