/*
 * Keeps contacts in one static table keyed by each person's unique ID and exports them as XML
 * lines or CSV rows. getContacts leaves out archived people unless hidden items are shown, while
 * the XML and CSV exports include every entry. The constructor must run before any static method,
 * because it creates the table.
 */
package database;

import baseClasses.Person;
import baseClasses.Signature;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import topLevel.Configuration;

public class ContactList {
	private static Hashtable<Long, Person> ht;
	
	public ContactList(){
		ht = new Hashtable<Long, Person>();
	}
	
	public static Hashtable<Long, Person> getContactList(){
		return ht;
	}
	
	/**
	 * Archived contacts count as hidden here, so they appear only when Configuration.showHidden is
	 * set.
	 */
	public static ArrayList<Person> getContacts(){
		ArrayList<Person> briefList = new ArrayList<Person>();
		Enumeration<Long> e = getContactList().keys();
		while(e.hasMoreElements()){
			Long key = e.nextElement();
			Person p = getPerson(key);
			if(p.isArchive() && !Configuration.showHidden)continue;
			briefList.add(p);
		}
		return briefList;
	}
	
	public static void setContactList(Hashtable<Long, Person> list){
		ht = list;
	}
	
	public static int size(){
		return ht.size();
	}
	
	public static void clear(){
		ht.clear();
	}
	
	/**
	 * When includeSignature is false, a signature already stored for this ID is copied onto the
	 * incoming person before it replaces the old entry, so an update without a signature keeps the
	 * existing one. If no entry exists or the stored one has no signature, the person is stored as
	 * given.
	 */
	public static void addPerson(Person p, boolean includeSignature){
		if(!includeSignature)
			if(ht.get(p.getUniqueID()) != null)
				if(ht.get(p.getUniqueID()).hasSignature()){
					Signature s = ht.get(p.getUniqueID()).getSignature();
					p.setSignature(s);
				}
		ht.put(p.getUniqueID(), p);
	}
	
	/**
	 * Stores the person as given, replacing any entry with the same ID along with its signature.
	 */
	public static void addPerson(Person p){
		ht.put(p.getUniqueID(), p);
	}
	
	/**
	 * The entry is stored under the given key, which need not equal the person's own unique ID.
	 */
	public static void replacePerson(Long key, Person p){
		ht.remove(key);
		ht.put(key, p);
	}
	
	public static boolean containsPerson(Long key){
		return ht.containsKey(key);
	}
	
	public static Person getPerson(Long key){
		return ht.get(key);
	}
	
	public static void deletePerson(Long key){
		ht.remove(key);
	}
	
	/**
	 * Differs from exportXML only in passing false to getPersonXML.
	 */
	public static ArrayList<String> toXML() {
		ArrayList<String> out = new ArrayList<String>();
		out.add("<Contacts>");
		Enumeration<Long> e = ht.keys();
		while(e.hasMoreElements()){
			Long key = e.nextElement();
			ArrayList<String> p = new ArrayList<String>();
			p = ht.get(key).getPersonXML(false);
			for(String s : p)
				out.add("  " + s);
		}	
		out.add("</Contacts>");
		return out;
	}
	
	/**
	 * Same layout as toXML, but each person's XML is built with getPersonXML(true).
	 */
	public static ArrayList<String> exportXML() {
		ArrayList<String> out = new ArrayList<String>();
		out.add("<Contacts>");
		Enumeration<Long> e = ht.keys();
		while(e.hasMoreElements()){
			Long key = e.nextElement();
			ArrayList<String> p = new ArrayList<String>();
			p = ht.get(key).getPersonXML(true);
			for(String s : p)
				out.add("  " + s);
		}
		out.add("</Contacts>");
		return out;
	}
	
	/**
	 * The header row comes first, then one row per contact in enumeration order, archived contacts
	 * included.
	 */
	public static ArrayList<String> exportCSV(){
		ArrayList<String> out = new ArrayList<String>();
		out.add(makeTitleRecord());
		Enumeration<Long> e = ht.keys();
		while(e.hasMoreElements()){
			Long key = e.nextElement();
			Person p = ht.get(key);
			out.add(processPerson(p));
		}
		return out;
	}
	
	private static String processPerson(Person p){
		String out = "";
		out += process(p.getTitle()) + ",";
		out += process(p.getNameFirst()) + ",";
		out += process(p.getNameMiddle()) + ",";
		out += process(p.getNameLast()) + ",";
		out += process(p.getCompany()) + ",";
		out += process(p.getLocation().getAddress()) + ",";
		out += process(p.getLocation().getAddress2()) + ",";
		out += process(p.getLocation().getCity()) + ",";
		out += process(p.getLocation().getState()) + ",";
		out += process(p.getLocation().getZip()) + ",";
		out += process(p.getPhoneNum()) + ",";
		out += process(p.getPhoneNum2()) + ",";
		out += process(p.getFaxNum()) + ",";
		out += process(p.getEmail()) + ",";
		out += process(p.getLicenseNum()) + ",";
		// The last column, titled Hidden in the header, holds the archive flag as the text true or
		// false without quoting.
		out += p.isArchive() ? "true" : "false";
		return out;
	}
	
	/**
	 * Quotes are doubled, and a field containing a comma, quote or line break is wrapped in
	 * quotes.
	 */
	private static String process(String s){
		if(s.contains("\""))
			s = s.replaceAll("\"", "\"\"");
		if(s.contains(",") || s.contains("\"") || s.contains("\n") || s.contains("\r"))
			s = "\"" + s + "\"";
		return s;
	}
	
	
	/**
	 * Column order here matches the field order written by processPerson.
	 */
	private static String makeTitleRecord(){
		String title = "Title,";
		
		title += "FName,";
		title += "MName,";
		title += "LName,";
		title += "Company,";
		title += "Address,";
		title += "Address2,";
		title += "City,";
		title += "State,";
		title += "ZIP,";
		title += "Phone1,";
		title += "Phone2,";
		title += "Fax,";
		title += "Email,";
		title += "License,";
		title += "Hidden";
		
		return title;
	}
}
