/*
 * Holds a comment under a time-based id together with a sequence string. It writes both as a QC
 * element: the id and sequence go in attributes and the text goes in a CDATA section.
 */
package baseClasses;

import java.util.ArrayList;

public class QuickComment {
	private long uniqueID;
	private String comment;
	private String seqNum;
	
	public QuickComment() {
		uniqueID = System.currentTimeMillis();
		comment = "";
		// The sequence starts as "", so a new comment is written with seq="".
		seqNum = "";
	}
	
	public QuickComment(long id) {
		uniqueID = id;
		comment = "";
		seqNum = "";
	}
	
	public QuickComment(String comment) {
		this.uniqueID = System.currentTimeMillis();
		this.comment = comment;
		seqNum = "";
	}
	
	public void setUniqueID(long id) {
		uniqueID = id;
	}
	
	public String getSeqNum() {
		return seqNum;
	}
	
	public void setSeqNum(String seqNum) {
		this.seqNum = seqNum;	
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
		out.add("  <QC id=\"" + uniqueID + "\"");
		out.add("      seq=\"" + seqNum + "\">");
		// A "]]>" inside the text is split so that "]]" ends one CDATA section and ">" starts the
		// next, which keeps the text intact when parsed.
		out.add("    <![CDATA[" + String.valueOf(comment).replace("]]>", "]]]]><![CDATA[>") + "]]>");
		out.add("  </QC>");
		return out;
	}

}
