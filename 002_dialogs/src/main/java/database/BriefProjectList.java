/*
 * Lists brief project records in two maps, one keyed by unique ID and one keyed by project number.
 * addProject and replaceProject update both maps, while addProj, setProjectList and the
 * deleteBriefProject overloads each touch only one. The class also exports the projects as CSV,
 * loading each full Project by its number, and as XML built from the brief records.
 * getBriefProjectList must be called once before the static methods, since its private constructor
 * creates both maps.
 */
package database;

import baseClasses.BriefProject;
import baseClasses.Project;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import topLevel.Configuration;

public class BriefProjectList {
	/**
	 * Created once by getBriefProjectList; its constructor is what builds the static maps.
	 */
	private static BriefProjectList bpl;
	private static Hashtable<Long, BriefProject> ht;
	private static HashMap<String, BriefProject> hm;

	private BriefProjectList(){
		ht = new Hashtable<Long, BriefProject>();
		hm = new HashMap<String, BriefProject>();
	}

	public static BriefProjectList getBriefProjectList(){
		if(bpl == null){
			bpl = new BriefProjectList();
		}
		return bpl;
	}

	public static void clear(){
		ht.clear();
		hm.clear();
	}

	public static int size(){
		return ht.size();
	}

	public static Enumeration<Long> keys(){
		return ht.keys();
	}

	public static Set<String> hmKeys(){
		return hm.keySet();
	}

	public static Hashtable<Long, BriefProject> getProjectList(){
		return ht;
	}

	public static HashMap<String, BriefProject> getHashMap(){
		return hm;
	}

	public static boolean contains(BriefProject bp){
		if(ht.containsKey(bp.getUniqueID())){
			return true;
		}
		return false;
	}

	public static boolean contains(String s){
		return hm.containsKey(s);
	}

	/**
	 * Replaces only the ID map; the number map keeps whatever it held.
	 */
	public static void setProjectList(Hashtable<Long, BriefProject> list){
		ht = list;
	}

	public static void addProject(BriefProject p){
		ht.put(p.getUniqueID(), p);
		hm.put(p.getProjectNum(), p);
	}

	public static void addProj(BriefProject p){
		ht.put(p.getUniqueID(), p);
	}

	/**
	 * Looks up the old ID by project number before removing the old number, because the number map
	 * entry is needed no longer after that.
	 */
	public static void replaceProject(String oldProjNum, BriefProject p){
		ht.remove(getBriefProjectByNumber(oldProjNum));
		hm.remove(oldProjNum);
		ht.put(p.getUniqueID(), p);
		hm.put(p.getProjectNum(), p);
	}

	public static BriefProject getBriefProject(Long key){
		return ht.get(key);
	}

	public static BriefProject getBriefProject(String num){
		return hm.get(num);
	}

	public static void deleteBriefProject(Long key){
		ht.remove(key);
	}

	public static void deleteBriefProject(String num){
		hm.remove(num);
	}

	/**
	 * Hidden projects are left out unless Configuration.showHidden is set.
	 */
	public static ArrayList<BriefProject> getBriefProjects(){
		ArrayList<BriefProject> outList = new ArrayList<BriefProject>();
		Enumeration<Long> e = ht.keys();
		while(e.hasMoreElements()){
			Long key = e.nextElement();
			if(!Configuration.showHidden)
				if(ht.get(key).isHidden())continue;
			outList.add(ht.get(key));
		}
		return outList;
	}

	/**
	 * The header row comes first. Each project is then reloaded in full from its number; one that
	 * fails to load is printed and skipped, so the export can have fewer rows than the map.
	 */
	public static ArrayList<String> exportCSV(){
		ArrayList<String> out = new ArrayList<String>();
		out.add(makeTitleRecord());
		Enumeration<Long> e = ht.keys();
		while(e.hasMoreElements()){
			Long key = e.nextElement();
			Project p = null;
			try {
				p = new Project(ht.get(key).getProjectNum());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if(p == null) continue;
			out.add(processProject(p));
		}
		return out;
	}

	private static String processProject(Project p){
		String out = "";
		out += process(p.getTrackingNumber()) + ",";
		out += process(p.getProjectNum()) + ",";
		out += process(p.getProjectName()) + ",";
		out += process(p.getStatus()) + ",";
		out += process(p.getFee()) + ",";
		out += process(p.getFacilityName()) + ",";
		out += process(p.getAddressInfo().getAddress()) + ",";
		out += process(p.getAddressInfo().getAddress2()) + ",";
		out += process(p.getAddressInfo().getCity()) + ",";
		out += process(p.getAddressInfo().getCounty()) + ",";
		out += process(p.getAddressInfo().getState()) + ",";
		out += process(p.getAddressInfo().getZip()) + ",";
		// Work type indices 0 to 4 map to fixed labels; any other index adds no field to the row.
		switch(p.getWorkTypeIndex()){
		case 0:
			out += "New Construction,";
			break;
		case 1:
			out += "Addition,";
			break;
		case 2:
			out += "Renovation/Alteration,";
			break;
		case 3:
			out += "Historic Preservation,";
			break;
		case 4:
			out += "Public Right of Way,";
			break;
		}
		out += process(p.getOwner().getNameLastFirst()) + ",";
		out += process(p.getAgent().getNameLastFirst()) + ",";
		out += process(p.getTenant().getNameLastFirst()) + ",";
		out += process(p.getDesigner().getNameLastFirst()) + ",";
		out += process(p.getRas().getNameLastFirst()) + ",";
		out += process(p.getCost()) + ",";
		out += process(p.getStartDate().getDate()) + ",";
		out += process(p.getEndDate().getDate());
		return out;
	}

	/**
	 * CSV quoting doubles embedded quotes, then wraps the field in quotes if it has a comma, a
	 * quote or a line break. For example, a "b",c becomes "a ""b"",c".
	 */
	private static String process(String s){
		if(s.contains("\""))
			s = s.replaceAll("\"", "\"\"");
		if(s.contains(",") || s.contains("\"") || s.contains("\n") || s.contains("\r"))
			s = "\"" + s + "\"";
		return s;
	}


	/**
	 * Column order here matches the field order written by processProject.
	 */
	private static String makeTitleRecord(){
		String title = "Tracking Num,";

		title += "EAB Num,";
		title += "Project Name,";
		title += "Status,";
		title += "Fee,";
		title += "Facility Name,";
		title += "Address,";
		title += "Address2,";
		title += "City,";
		title += "County,";
		title += "State,";
		title += "Zip,";
		title += "Work Type,";
		title += "Owner,";
		title += "Agent,";
		title += "Tenant,";
		title += "Designer,";
		title += "RAS,";
		title += "Cost Estimate,";
		title += "Start Date,";
		title += "End Date";

		return title;
	}

	/**
	 * Does a linear scan of the ID map and returns the first matching ID, or 0 when no project has
	 * that number.
	 */
	public static long getBriefProjectByNumber(String projNum){
		Enumeration<Long> e = ht.keys();
		while(e.hasMoreElements()){
			Long key = e.nextElement();
			if((ht.get(key).getProjectNum()).equals(projNum)){
				return key;
			}
		}
		return 0;
	}

	/**
	 * Uses the brief records only, with no project loading, and indents each line four spaces
	 * inside a Projects element.
	 */
	public static String toXML(){
		StringBuffer sb = new StringBuffer();
		sb.append("  <Projects>\n");
		Hashtable<Long, BriefProject> list = getProjectList();
		Enumeration<Long> e = list.keys();
		while(e.hasMoreElements()){
			Long key = e.nextElement();
			ArrayList<String> a = list.get(key).toXML();
			for(String s : a){
				sb.append("    " + s + "\n");
			}
		}

		sb.append("  </Projects>\n");
		return sb.toString();
	}
}
