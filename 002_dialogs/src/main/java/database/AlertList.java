/*
 * Keeps alert transactions in one static table keyed by each transaction's unique ID. Alerts come
 * in singly, as lists or from a project's alert array, and go out by transaction, by project or
 * all at once. getAlerts filters them by due date and, when hidden items are not shown, by the
 * hidden state of their parent project in BriefProjectList. The constructor must run before any
 * static method, because it creates the table.
 */
package database;

import baseClasses.BriefProject;
import baseClasses.Project;
import baseClasses.RAScalTime;
import baseClasses.Transaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import topLevel.Configuration;

/**
 * AlertList maintains a Hashtable of all Alerts in the Database.
 */

public class AlertList {
	/**
	 * Keyed by unique ID, so adding an alert whose ID is already present replaces the old one.
	 */
	private static Hashtable<Long, Transaction> ht;

	public AlertList(){
		ht = new Hashtable<Long, Transaction>();
	}

	public static void addAlerts(ArrayList<Transaction> aList){
		for(Transaction t : aList)
			ht.put(t.getUniqueID(), t);
	}

	public static void clear(){
		ht.clear();
	}

	public static void addAlert(Transaction t){
		ht.put(t.getUniqueID(), t);
	}

	public static void deleteAlert(Transaction t){
		ht.remove(t.getUniqueID());
	}

	/**
	 * Removes first and then adds back, so alerts that have left the project's array are dropped
	 * rather than kept.
	 */
	public static void updateProjectAlerts(Project p){
		deleteProjectAlerts(p.getUniqueID());
		addProjectAlerts(p);
	}

	public static void addProjectAlerts(Project p){
		for(Transaction t : p.getAlertArray())
			ht.put(t.getUniqueID(), t);
	}

	/**
	 * Matches on the parent ID stored in each alert, not on the project's current alert array.
	 */
	public static void deleteProjectAlerts(long projectID){
		Enumeration<Long> e = ht.keys();
		while(e.hasMoreElements()){
			Long key = e.nextElement();
			if(ht.get(key).getParentID() == projectID)
				ht.remove(key);
		}
	}

	/**
	 * Loads the project from its number and removes only the alerts in its array; if loading
	 * fails, the table is left unchanged.
	 */
	public static void deleteProjectAlerts(String projNum){
		Project p = null;
		try {
			p = new Project(projNum);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		for(Transaction t : p.getAlertArray()){
			ht.remove(t.getUniqueID());
		}
	}

	public static void deleteAlerts(ArrayList<Transaction> list){
		for(Transaction t : list){
			ht.remove(t.getUniqueID());
		}
	}

	/**
	 * A threshold of -1 turns off the date filter. Otherwise an alert is kept only if its date is
	 * no later than now plus threshold days: with threshold 7, an alert due in 10 days is skipped,
	 * while one due in 3 days or already past is kept.
	 */
	public static ArrayList<Transaction> getAlerts(int threshold){
		ArrayList<Transaction> tList = new ArrayList<Transaction>();
		RAScalTime thresholdDate = new RAScalTime(RAScalTime.Time.TIME_NOW);
		thresholdDate.addDays(threshold);
		Enumeration<Long> e = ht.keys();
		while(e.hasMoreElements()){
			Long key = e.nextElement();
			if(!Configuration.showHidden){
				BriefProject proj = BriefProjectList.getBriefProject(ht.get(key).getParentID());
				// An alert whose parent project is absent from BriefProjectList is skipped in the
				// same way as one whose project is hidden.
				if(proj != null){
					if(proj.isHidden())
						continue;
				}else
					continue;
			}
			int rc = thresholdDate.getTime().compareTo(ht.get(key).getDate().getTime());
			if(rc < 0 && threshold != -1)
				continue;
			tList.add(ht.get(key));
		}
		return tList;
	}

	/**
	 * Each alert's XML lines are indented four spaces inside an Alerts element; the order follows
	 * the Hashtable's enumeration.
	 */
	public static String toXML(){
		StringBuffer out = new StringBuffer();
		out.append("  <Alerts>\n");
		Enumeration<Long> e = ht.keys();
		while(e.hasMoreElements()){
			Long key = e.nextElement();
			ArrayList<String> a = ht.get(key).toXML();
			for(String s : a){
				out.append("    " + s + "\n");
			}
		}
		out.append("  </Alerts>\n");
		return out.toString();
	}
}
