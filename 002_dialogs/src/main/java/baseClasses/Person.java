/*
 * Stores a contact's titles, name parts, company, business classification, address Location,
 * Signature, phone numbers, email, license number and archive flag under a time-based id. The name
 * and title setters trim their input, and the constructor sets every string to "", so the
 * formatting methods can join parts and call trim without null checks. getPersonXML writes a
 * Person element, nests the Location's XML inside it and, when not exporting, also nests the
 * Signature's XML. clone builds an independent copy that keeps the same id.
 */
package baseClasses;

import java.util.ArrayList;

/* A person, typically associated with an address.
 * A signature may also be associated with a person.
 */

public class Person {
	private String title;
	private String businessTitle;
	private String nameFirst;
	private String nameMiddle;
	private String nameLast;
	private String company;
	private boolean businessEntity;
	private String businessType;
	public Location addressInfo;
	private Signature signature;
	private String phoneNum;
	private String phoneNum2;
	private String faxNum;
	private String email;
	private String licenseNum;
	private boolean archive;
	/**
	 * Defaults to the creation time in milliseconds; clone carries it over, so a copy and its
	 * source share one id.
	 */
	private long uniqueID;
	/**
	 * Shared by all instances. getBusinessType(int) and getBusinessTypeList read from it, and
	 * isLimitedLiability matches three of its entries.
	 */
	private static String[] businessTypeList = {"Individual", "Sole Proprietorship", "Corporation", 
												"Trust or Estate", "Government", "Limited Partnership",
												"LLP", "LLC", "Other"};
	
	
	public Person() {
		uniqueID = System.currentTimeMillis();
		addressInfo = new Location();
		signature = new Signature();
		title = "";
		businessTitle = "";
		nameFirst ="";
		nameMiddle = "";
		nameLast = "";
		company = "";
		phoneNum = "";
		phoneNum2 = "";
		faxNum = "";
		email = "";
		licenseNum = "";
		businessEntity = false;
		businessType = "";
		archive = false;
	}
	
	@Override
	public Person clone() {
		// new Person() assigns a new id and a new Location and Signature, so the id is overwritten
		// below and the address and signature are replaced by their own clones.
		Person newPerson = new Person();
		newPerson.uniqueID = this.uniqueID;
		newPerson.title = new String(this.title);
		newPerson.businessTitle = new String(this.businessTitle);
		newPerson.nameFirst = new String (this.nameFirst);
		newPerson.nameMiddle = new String (this.nameMiddle);
		newPerson.nameLast = new String (this.nameLast);
		newPerson.company = new String(this.company);
		newPerson.addressInfo = addressInfo.clone();
		newPerson.signature = signature.clone();
		newPerson.phoneNum = new String(this.phoneNum);
		newPerson.phoneNum2 = new String(this.phoneNum2);
		newPerson.faxNum = new String(this.faxNum);
		newPerson.email = new String(this.email);
		newPerson.licenseNum = new String(this.licenseNum);
		newPerson.businessEntity = this.businessEntity;
		newPerson.businessType = this.businessType;
		newPerson.archive = this.archive;
		return newPerson;
	}
	
	public void setSignature(Signature signature) {
		this.signature = signature;
	}
	
	public void clearSignature() {
		this.signature = new Signature();
	}
	
	public Signature getSignature() {
		return signature;
	}
	
	/**
	 * A signature counts as present only when its file path is non-null.
	 */
	public boolean hasSignature() {
		if (signature.getSignatureFilePath() == null)
			return false;
		else
			return true;
	}
	
	/**
	 * Only "Limited Partnership", "LLP" and "LLC" give true; every other type, including "", falls
	 * through to false.
	 */
	public boolean isLimitedLiability() {
		switch (getBusinessType()) {
		case "Limited Partnership":
		case "LLP":
		case "LLC": return true;
		}
		return false;
	}

	public long getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(long uniqueID) {
		this.uniqueID = uniqueID;
	}

	public boolean isArchive() {
		return archive;
	}

	public void setArchive(boolean archive) {
		this.archive = archive;
	}

	/**
	 * Joins first, middle and last names. A middle name gets a trailing "." unless it already
	 * contains one, so "John", "Q", "Public" gives "John Q. Public". An empty first name leaves a
	 * leading space, " Public", which callers such as getNameOrCompany remove with trim.
	 */
	public String getName() {
		String s = nameFirst.trim();
		if (!nameMiddle.trim().equals(""))
			if (nameMiddle.contains("."))
				s += " " + nameMiddle;
			else 
				s += " " + nameMiddle + ".";
		s += " " + nameLast.trim();
		return s;
	}
	
	public String getNameOrCompany() {
		String s = getName().trim();
		// The company replaces the name only when the name is blank and the person is flagged as a
		// business entity.
		if (s.equals("") && businessEntity) 
			s = this.getCompany();
		return s;
	}
	
	public String getRecipient() {
		// With a title the result is title and last name, for example "Dr. Smith". Without a title
		// it is the full name, and if that is blank too it is the company.
		String s = title.trim();
		if (s.equals(""))
			s = getName().trim();
		else
			s += " " + this.getNameLast().trim();
		if (s.trim().equals(""))
			s = company;
		return s;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title.trim();
	}
	
	public String getBusinessTitle() {
		return businessTitle;
	}
	public void setBusinessTitle(String title) {
		this.businessTitle = title.trim();
	}

	/**
	 * For example "Dr." and "John Q. Public" give "Dr. John Q. Public". The method returns ""
	 * rather than stray spaces when every part is empty.
	 */
	public String getFullName() {
		String s = this.getTitle().trim();
		if (!s.equals("")) 
			s += " ";
		s += this.getName();
		if (s.trim().equals(""))
			return "";
		else
			return s;
	}
	
	/**
	 * No blank check is made, so an empty title gives a leading space, as in " Smith".
	 */
	public String getFormalName() {
		return title + " " + nameLast.trim();
	}
	
	/**
	 * Gives "Public, John", or just the first name when the last name is empty.
	 */
	public String getNameLastFirst() {
		if (nameLast.trim().equals(""))
			return nameFirst.trim();
		else
			return nameLast.trim() + ", " + nameFirst.trim();
	}
	
	public String getNameFirst() {
		return nameFirst.trim();
	}
	
	public void setNameFirst(String nameFirst) {
		this.nameFirst = nameFirst.trim();
	}
	
	public String getNameMiddle() {
		return nameMiddle.trim();
	}
	
	public void setNameMiddle(String nameMiddle) {
		this.nameMiddle = nameMiddle.trim();
	}
	
	public String getNameLast() {
		return nameLast.trim();
	}
	
	public void setNameLast(String nameLast) {
		this.nameLast = nameLast.trim();
	}
	
	public String getCity() {
		return addressInfo.getCity();
	}
	
	public Location getLocation() {
		return addressInfo;
	}
	
	public void setLocation(Location address) {
		this.addressInfo = address;
	}
	
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	
	public String getPhoneNum2() {
		return phoneNum2;
	}
	public void setPhoneNum2(String phoneNum2) {
		this.phoneNum2 = phoneNum2;
	}
	
	public String getFaxNum() {
		return faxNum;
	}
	public void setFaxNum(String faxNum) {
		this.faxNum = faxNum;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getCompany() {
		return company.trim();
	}
	public void setCompany(String company) {
		this.company = company.trim();
	}
	
	public boolean isBusinessEntity() {
		return businessEntity;
	}

	public void setBusinessEntity(boolean value) {
		businessEntity = value;
	}
	
	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String type) {
		businessType = type;
	}

	/**
	 * The index must be 0 to 8; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public String getBusinessType(int index) {
		return businessTypeList[index];
	}
	
	/**
	 * Returns the shared static array itself, so any change to it affects every Person.
	 */
	public String[] getBusinessTypeList() {
		return businessTypeList;
	}	

	public String getLicenseNum() {
		return licenseNum;
	}

	public void setLicenseNum(String licenseNum) {
		this.licenseNum = licenseNum;
	}

	/**
	 * isExport leaves out the signature, and the signature is also left out when hasSignature is
	 * false. Nested Location and Signature lines are indented by two spaces.
	 */
	public ArrayList<String> getPersonXML(boolean isExport) {
		ArrayList<String> out = new ArrayList<String>();
		out.add("<Person");
		out.add("  id=\"" + uniqueID + "\"");
		out.add("  title=\"" + substituteChars(title) + "\""); 
		out.add("  businessTitle=\"" + substituteChars(businessTitle) + "\"");
		out.add("  firstName=\"" + substituteChars(nameFirst) + "\"");
		out.add("  middleName=\"" + substituteChars(nameMiddle) + "\"");
		out.add("  lastName=\"" + substituteChars(nameLast) + "\"");
		out.add("  company=\"" + substituteChars(company) + "\"");
		out.add("  phone=\"" + substituteChars(phoneNum) + "\"");
		out.add("  phone2=\"" + substituteChars(phoneNum2) + "\"");
		out.add("  fax=\"" + substituteChars(faxNum) + "\"");
		out.add("  email=\"" + substituteChars(email) + "\"");
		out.add("  license=\"" + substituteChars(licenseNum) + "\"");
		out.add("  businessEntity=\"" + (businessEntity? "true" : "false") + "\"");
		out.add("  businessType=\"" + businessType + "\"");
		out.add("  archive=\"" + (archive? "true" : "false") + "\">");
		for (String s : addressInfo.getLocationXML()) {
			out.add("  " + s);
		}
		if (!isExport) {
			if (this.hasSignature()) { 
				for (String s: signature.toXML()) {
					out.add("  " + s);
				}
			}
		}
		out.add("</Person>");
		return out;
	}
	
	/**
	 * "&" must be replaced first so the later entities are not escaped again. Location, LetterHead,
	 * Signature and Configuration escape their values here too.
	 */
	public static String substituteChars(String input){
		String output = input;
		output = output.replace("&", "&amp;");
		output = output.replace("<", "&lt;");
		output = output.replace(">", "&gt;");
		output = output.replace("'", "&apos;");
		output = output.replace("\"", "&quot;");
		return output;
	}
	
}
