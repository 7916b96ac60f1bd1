/*
 * Summarizes a project: its id, tracking and project numbers, name, contact id, status, end date,
 * saved/hidden flags and a last-touched timestamp. It is built blank or copied from a Project, and
 * written out as one Proj XML element whose text attributes are escaped. The contact id is
 * resolved to a display string through ContactList, and Configuration.displayContactName decides
 * the format. alertChanged is a read-once flag: both constructors set it true, and isAlertChanged
 * reports it and then clears it.
 */
package baseClasses;

import database.ContactList;

import java.util.ArrayList;
import java.util.Date;

import topLevel.Configuration;

public class BriefProject {
	private long uniqueID;
	private String trackingNumber;
	private String projectNum;
	private String projectName;
	private long contactID;
	private String status;
	private long lastTouched;
	private RAScalTime endDate;
	private boolean projectSaved;
	private boolean hidden;
	private boolean alertChanged;
	
	/**
	 * Strings start empty and endDate starts as a fresh RAScalTime, so trackingNumberExists
	 * returns false and toXML can escape and read every field. alertChanged starts true so the
	 * first isAlertChanged call reports a change.
	 */
	public BriefProject() {
		hidden = false;
		projectSaved = false;
		endDate = new RAScalTime();
		projectNum = "";
		projectName = "";
		contactID = 0;
		trackingNumber = "";
		lastTouched = 0;
		uniqueID = 0;
		status = "";
		alertChanged = true;
	}
	
	/**
	 * Copies the Project's fields, but lastTouched is stamped with the current time rather than
	 * taken from the Project.
	 */
	public BriefProject(Project p) {
		projectNum = p.getProjectNum();
		projectName = p.getProjectName();
		contactID = p.getProjectContact();
		uniqueID = p.getUniqueID();
		lastTouched = new Date().getTime();
		endDate = p.getEndDate();
		trackingNumber = p.getTrackingNumber();
		status = p.getStatus();
		hidden = p.isHidden();
		projectSaved = p.isProjectSaved();
		alertChanged = true;
	}
	
	public void setAlertChanged(boolean value) {
		alertChanged = value;
	}
	
	public void setLastTouched(long time) {
		lastTouched = time;
	}
	
	/**
	 * Stamps the current time as milliseconds since the epoch, the same unit that toXML writes.
	 */
	public void setLastTouched() {
		lastTouched = new Date().getTime();
	}
	
	public long getLastTouched() {
		return lastTouched;
	}
	
	/**
	 * Read-and-clear: after construction the first call returns true and a second returns false,
	 * until setAlertChanged(true) raises the flag again.
	 */
	public boolean isAlertChanged() {
		boolean out = alertChanged;
		alertChanged = false;
		return out;
	}
	
	public void setUniqueID(long uniqueID) {
		this.uniqueID = uniqueID;
	}
	
	public void setProjectNum(String projectNum) {
		this.projectNum = projectNum;
	}
	
	public void setProjectName(String name) {
		this.projectName = name;
	}
	
	public void setProjectContact(long personID) {
		this.contactID = personID;
	}
	
	public void setTrackingNumber(String s) {
		trackingNumber = s;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setProjectSaved(boolean projectSaved) {
		this.projectSaved = projectSaved;
	}

	public void setEndDate(RAScalTime endDate) {
		this.endDate = endDate;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public long getUniqueID() {
		return uniqueID;
	}

	public boolean isProjectSaved() {
		return projectSaved;
	}

	/**
	 * An empty string is the marker for "no tracking number".
	 */
	public boolean trackingNumberExists() {
		return !trackingNumber.equals("");
	}

	public boolean isHidden() {
		return hidden;
	}

	public String getStatus() {
		return status;
	}

	public String getProjectName() {
		return projectName;
	}

	public long getProjectContact() {
		return contactID;
	}
	
	/**
	 * Contact id 0 or an id unknown to ContactList yields "". Otherwise the name is given as
	 * "Last, First" when displayContactName is set. If it is not set, the company is used, falling
	 * back to the name when the company is blank; for example, company "" with last name "Smith"
	 * and first name "Ann" gives "Smith, Ann".
	 */
	public String getProjectContactString() {
		String name = "";
		if (contactID == 0) {
			return name;
		}
		Person p = ContactList.getPerson(contactID);
		if (p == null) {
			return name;
		}
		if (Configuration.displayContactName) {
			name = p.getNameLastFirst();
		} else {
			name = p.getCompany();
			if (name.trim().equals("")) {
				name = p.getNameLastFirst();
			}
		}
		return name;
	}

	public String getProjectNum() {
		return projectNum;
	}

	public String getTrackingNumber() {
		return trackingNumber;
	}

	public RAScalTime getEndDate() {
		return endDate;
	}

	/**
	 * Each attribute is on its own list entry. The endDate line closes the start tag with ">" and
	 * a separate line closes the element. The numeric and boolean values need no escaping.
	 */
	public ArrayList<String> toXML() {
		ArrayList<String> out = new ArrayList<String>();
		out.add("<Proj");
		out.add("  id=\"" + uniqueID + "\"");
		out.add("  lastTouched=\"" + lastTouched + "\"");
		out.add("  trackingNumber=\"" + substituteChars(trackingNumber) + "\"");
		out.add("  projectNumber=\"" + substituteChars(projectNum) + "\"");    
		out.add("  projectName=\"" + substituteChars(projectName) + "\"");
		out.add("  status=\"" + substituteChars(status) + "\"");
		out.add("  contactID=\"" + contactID + "\"");
		out.add("  hidden=\"" + (hidden? "true":"false") + "\"");
		out.add("  endDate=\"" + endDate.getTime() + "\">");
		out.add("</Proj>");
		return out;
	}
	
	
	/**
	 * "&" must be replaced first so the entities added by later steps are not escaped twice. For
	 * example, "<" becomes "&lt;", not "&amp;lt;".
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
