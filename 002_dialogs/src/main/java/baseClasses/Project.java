package baseClasses;

import database.ContactList;
import database.LetterheadList;
import database.LogoList;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.Conversions;

import parsers.ProjectParser;

/****
 * Class defines a project and its attributes (private variables). 
 ****/

public class Project extends UpdateEvent
{

public enum ProjectStatus {OK, MISSING, DAMAGED, ARCHIVE}
public static enum designerType {ARCHITECT, LANDSCAPE, INTERIOR, ENGINEER}

private long uniqueID; // platform time in milliseconds
private long saveTime; // time of when project was saved
private String trackingNumber;
private String projectName;
private String cadAccountNumber;
private String facilityName;
private String status;
private boolean projectSaved;
private Location addressInfo;
private String projectNum;
private String description;
private int workTypeIndex;
private RAScalTime startDate;
private RAScalTime endDate;
private String cost; // estimated cost of work
private String fee;
private String gpsCoord; // latitude/longitude of project
private int contactIndex;
private int letterheadIndex;
private int logoIndex;

private Person owner;
private Person agent;
private Person tenant;
private Person designer;
private Person ras;

private boolean multiLevel;
private boolean elevators;
private boolean boilers;
private boolean hidden;
private boolean publicFunds; // true = utilize public funds
private boolean privateFunds;

private Hashtable<Long, Report> reports;
private Hashtable<Long, Transaction> transactions;
private boolean validProjectFile;
private ProjectStatus projectStatus;
private String clonedFrom;

// return parent project number from which project was cloned from
public String getCloneParent()
{
	return clonedFrom;
}

public ProjectStatus getProjectStatus()
{
	return projectStatus;
}

public long getUniqueID()
{
	return uniqueID;
}

// used to check if a project is a valid RAScal project
public void setValidProjectFile(boolean value)
{
	validProjectFile = value;
}

public boolean isValidProjectFile()
{
	return validProjectFile;
}

// return formatted date project was saved
public String getSaveDate()
{
	// return formatted date project was saved
	return (new Date(saveTime)).toString();
}

// set time that project was saved
public void setSaveTime(long time)
{
	saveTime = time;
}

/***
 * open an existing project from the project directory and init all subclasses; archived projects 
 * are not opened
 * @param projectNumber
 ***/
public Project(String projectNumber) throws IOException
{
	projectStatus = ProjectStatus.OK;
	
	// Looks in the project area first and falls back to the archive; an archived or missing
	// project is only flagged, never parsed, so its fields, including the report and transaction
	// tables, stay null.
	File fileName = new File(Configuration.projDir + "/" + projectNumber + "/" + projectNumber + ".xml");
	// if the project DB file is missing, then check the archive
	if(!fileName.exists())
	{
		fileName = new File(Configuration.getArchiveDir() + "/" + projectNumber + "/" + projectNumber + ".xml");
		if (fileName.exists())
		{
			// project exists in archive area
			projectStatus = ProjectStatus.ARCHIVE;
		}
		else
		{
			// project does not exist in either area
			projectStatus = ProjectStatus.MISSING;
		}
	}
	else
	{
		// if DB file does exist, process it
		projectNum = projectNumber;
		reports = new Hashtable<Long, Report>();
		transactions = new Hashtable<Long, Transaction>();
		ProjectParser parser = new ProjectParser(this, false);
		ProjectParser.ParseStatus status = parser.parseDocument();
		// A parse error marks the project DAMAGED, but whatever the parser already set on this
		// object is kept.
		if (status == ProjectParser.ParseStatus.ERROR)
		{
			projectStatus = ProjectStatus.DAMAGED;
		}
		// default to "" for project number of parent cloned from
		clonedFrom = "";
	
		// With exactly two entries in a list, index 1 is forced, replacing any parsed letterhead
		// or logo index.
		if (LetterheadList.getSize() == 2) letterheadIndex = 1;
		if (LogoList.getSize() == 2) logoIndex = 1;
	}
}

/***
 * open an existing project from the either the data area (archive = false) or archive area (archive = true)
 * and init all subclasses
 * @param projectNumber
 ***/
public Project(String projectNumber, boolean archive)
{
	File fileName;
	projectStatus = ProjectStatus.OK;
	
	// Unlike the single-argument constructor, the archive area is read only when asked for, and
	// the parser is told which area it is reading.
	if (archive == false)
	{
		fileName = new File(Configuration.projDir + "/" + projectNumber + "/" + projectNumber + ".xml");
	}
	else
	{
		fileName = new File(Configuration.getArchiveDir() + "/" + projectNumber + "/" + projectNumber + ".xml");
	}
	if(fileName.exists())
	{
		projectNum = projectNumber;
		reports = new Hashtable<Long, Report>();
		transactions = new Hashtable<Long, Transaction>();
		ProjectParser parser = new ProjectParser(this, archive);
		ProjectParser.ParseStatus status = parser.parseDocument();
		if (status == ProjectParser.ParseStatus.ERROR)
		{
			projectStatus = ProjectStatus.DAMAGED;
		}
		// default to "" for project number of parent cloned from
		clonedFrom = "";
	}
	else
	{
		projectStatus = ProjectStatus.MISSING;
	}
}

// initialize variables
public Project()
{
	hidden = false;
	
	projectSaved = false;
	publicFunds = false;
	privateFunds = false;
	
	uniqueID = System.currentTimeMillis();
	addressInfo = new Location();
	startDate = new RAScalTime();
	endDate = new RAScalTime();
	cost = "$";
	gpsCoord = "";
	fee = "$";
	projectNum = "";
	projectName = "";
	cadAccountNumber = "";
	trackingNumber = "";
	facilityName = "";
	description = "";
	workTypeIndex = -1;
	contactIndex = -1;
	letterheadIndex = 0;
	logoIndex = 0;
	status = "";
	owner = new Person();
	agent = new Person();
	tenant = new Person();
	designer = new Person();
	ras = new Person();
	reports = new Hashtable<Long, Report>();
	transactions = new Hashtable<Long, Transaction>();
	validProjectFile = true;
	// default to "" for project number of parent cloned from
	clonedFrom = "";
}

@Override
public Project clone()
{
	// Starts from a fresh default project, so the clone gets a new uniqueID, and every field not
	// copied below (project number, name, tracking number, status, fee, GPS, private funds,
	// hidden, logo index) stays at its default.
	Project clone = new Project();
	clone.publicFunds = publicFunds;
	clone.multiLevel = multiLevel;
	clone.elevators = elevators;
	clone.boilers = boilers;
	// Address, dates and persons are shared references, not copies; a change made through either
	// project shows in both.
	clone.addressInfo = addressInfo;
	clone.startDate = startDate;
	clone.endDate = endDate;
	clone.cost = cost;
	clone.facilityName = facilityName;
	clone.cadAccountNumber = cadAccountNumber;
	clone.description = description;
	clone.workTypeIndex = workTypeIndex;
	clone.contactIndex = contactIndex;
	clone.letterheadIndex = letterheadIndex;
	clone.owner = owner;
	clone.agent = agent;
	clone.tenant = tenant;
	clone.designer = designer;
	clone.ras = ras;
	// Hashtable.clone copies only the table, so both projects hold the same Report objects.
	if (reports != null) clone.reports = (Hashtable<Long, Report>) reports.clone();
	if (transactions != null)
	{
		Long key;
		Transaction orig;
		Transaction copy;
		
		// Each transaction is copied, given a new ID, pointed at the clone as its parent and
		// stored under that new ID, so no transaction key is shared with the source project.
		for (Enumeration<Long> e = transactions.keys(); e.hasMoreElements();)
		{
			key = e.nextElement();
			orig = transactions.get(key);
			copy = orig.clone();
			copy.setUniqueID(Conversions.newID());
			copy.setParentID(clone.getUniqueID());
			clone.transactions.put(copy.getUniqueID(), copy);
		}
	}
	return clone;
}

// clone a project from parent with projectNumber
public Project clone(String parent)
{
	// The base clone leaves clonedFrom as "", so the parent must be set afterwards.
	Project clone = this.clone();
	
	clone.clonedFrom = parent;
	
	return clone;
}

/***
 * update all contacts associated with the project to the personnel found in the contact list; return an array list containing 
 * any new persons (not already in the contact list)
 * @return
 ***/
public ArrayList<Person> updateContacts()
{
	ArrayList<Person> out = new ArrayList<Person>();
	ArrayList<Long> outList = new ArrayList<Long>();
	Person p;

	// A person already in the contact list is replaced by the list's instance; any other person is
	// collected for the caller to add.
	if (ContactList.containsPerson(getOwner().getUniqueID())) 
	{
		setOwner(ContactList.getPerson(getOwner().getUniqueID()));
	}
	else
	{
		p = getOwner();
		// An owner with no last name still counts when it is a business entity; the other roles
		// need a last name.
		if (!p.getNameLast().equals("") || p.isBusinessEntity())
		{
			out.add(p);
			outList.add(p.getUniqueID());
		}
	}
	if (ContactList.containsPerson(getAgent().getUniqueID())) 
	{
		setAgent(ContactList.getPerson(getAgent().getUniqueID()));
	}
	else
	{
		p = getAgent();
		// Later roles skip IDs already collected, so one person filling several roles is returned
		// once.
		if (!p.getNameLast().equals("") && !outList.contains(p.getUniqueID()))
		{
			out.add(p);
			outList.add(p.getUniqueID());
		}
	}
	if (ContactList.containsPerson(getTenant().getUniqueID())) 
	{
		setTenant(ContactList.getPerson(getTenant().getUniqueID()));
	}
	else
	{
		p = getTenant();
		if (!p.getNameLast().equals("") && !outList.contains(p.getUniqueID()))
		{
			out.add(p);
			outList.add(p.getUniqueID());
		}
	}
	if (ContactList.containsPerson(getDesigner().getUniqueID())) 
	{
		setDesigner(ContactList.getPerson(getDesigner().getUniqueID()));
	}
	else
	{
		p = getDesigner();
		if (!p.getNameLast().equals("") && !outList.contains(p.getUniqueID()))
		{
			out.add(p);
			outList.add(p.getUniqueID());
		}
	}
	if (ContactList.containsPerson(getRas().getUniqueID())) 
	{
		setRas(ContactList.getPerson(getRas().getUniqueID()));
	}
	else
	{
		p = getRas();
		// The RAS is checked last, so its ID is not recorded.
		if (!p.getNameLast().equals("") && !outList.contains(p.getUniqueID()))
		{
			out.add(p);
		}
	}
	return out;
}

// set the project contact index 0=owner,1=agent,2=tenant,3=designer,-1=none
public void setContactIndex(int index)
{
	contactIndex = index;
}

// get the project contact index 0=owner,1=agent,2=tenant,3=designer,-1=none
public int getContactIndex()
{
	return contactIndex;
}

// get the unique ID for the project contact based on the contact index (0=owner,1=agent,2=tenant,3=designer,-1=none)
public long getProjectContact()
{
	Person p = null;
	
	// The RAS cannot be the project contact; any index outside 0 to 3 gives 0.
	switch (contactIndex)
	{ 
		case 0: 
			p = owner; 
			break;
		case 1: 
			p = agent; 
			break;
		case 2: 
			p = tenant; 
			break;
		case 3: 
			p = designer; 
			break;
		default:
			return 0;
	}

	long id = 0;
	
	// A null person in the chosen role also gives 0 instead of failing.
	try
	{
		id = p.getUniqueID();
	}
	catch (NullPointerException e)
	{
		return 0;
	}
	return id;
}

/***
 * set unique ID of project
 * @param id
 ***/
public void setUniqueID(long id)
{
	uniqueID = id;
}

public void setAddressInfo(Location location)
{
	addressInfo = location;
}

public Location getAddressInfo()
{
	return addressInfo;
}

public boolean isProjectSaved()
{
	return projectSaved;
}

public void setProjectSaved(boolean value)
{
	projectSaved = value;
}

/***
 * set the tracking number of the project
 * @param num
 ***/
public void setTrackingNumber(String num)
{
	trackingNumber = num;
}

/***
 *  return value of true if the tracking number is not a blank string
 * @return
 ***/
public boolean trackingNumberExists()
{
	boolean out;
	// Throws if the tracking number was set to null; the default constructor sets "".
	out = !trackingNumber.equals("");

	return out;
}

public boolean isHidden()
{
	return hidden;
}

public void setHidden(boolean value)
{
	hidden = value;
}

/***
 * set the status of the project
 * @param status
 ***/
public void setStatus(String status)
{
	this.status = status;
}

/***
 * return the status of the project
 * @return
 ***/
public String getStatus()
{
	return status;
}

public boolean isPublicFunds()
{
	return publicFunds;
}

public void setPublicFunds(boolean publicFunds)
{
	this.publicFunds = publicFunds;
}

public boolean isPrivateFunds()
{
	return privateFunds;
}

public void setPrivateFunds(boolean privateFunds)
{
	this.privateFunds = privateFunds;
}

public String getProjectName()
{
	return projectName;
}

public void setProjectName(String projectName)
{
	this.projectName = projectName;
}

public String getProjectNum()
{
	return projectNum;
}

// set CAD account number
public void setCadAccountNumber(String number)
{
	cadAccountNumber = number;
}

// get CAD account number
public String getCadAccountNumber()
{
	return cadAccountNumber;
}

/***
 * return the tracking number of the project
 * @return
 ***/
public String getTrackingNumber()
{
	return trackingNumber;
}


/***
 * return the part of the project number after the first six characters; if the project 
 * number has six characters or fewer, a blank string is returned
 * @return
 ***/
public String getShortProjectNum()
{
	String s = "";
	
	// For example, "ABCDEF123" gives "123"; six characters or fewer give "".
	if (projectNum.length() > 6)
	{
		s = projectNum.substring(6, projectNum.length());
	}
	return s;
}

public void setProjectNum(String projectNum)
{
	// Trimmed on the way in, so a null number throws here.
	this.projectNum = projectNum.trim();
}

public String getFacilityName()
{
	return facilityName;
}

public void setFacilityName(String facilityName)
{
	this.facilityName = facilityName;
}

public Person getOwner()
{
	return owner;
}

public void setOwner(Person person)
{
	owner = person;
}

public void clearOwner()
{
	owner = new Person();
	// Clearing the role that is the project contact also resets the contact index to none, so
	// getProjectContact does not return the blank replacement's ID.
	if (contactIndex == 0) contactIndex = -1;
}

public Person getAgent()
{
	return agent;
}

public boolean hasAgent()
{
	// An agent is present when either the name or the company is non-blank.
	if (agent.getName().trim().equals("") && agent.getCompany().trim().equals(""))
	{
		return false;
	}
	return true;
}

public void setAgent(Person person)
{
	agent = person;
}

public void clearAgent()
{
	agent = new Person();
	if (contactIndex == 1) contactIndex = -1;
}

public Person getTenant()
{
	return tenant;
}

public void setTenant(Person person)
{
	tenant = person;
}

public void clearTenant()
{
	tenant = new Person();
	if (contactIndex == 2) contactIndex = -1;
}

public Person getDesigner()
{
	return designer;
}

public void setDesigner(Person person)
{
	designer = person;
}

public void clearDesigner()
{
	designer = new Person();
	if (contactIndex == 3) contactIndex = -1;
}

public Person getRas()
{
	return ras;
}

public void setRas(Person person)
{
	ras = person;
}

public void clearRas()
{
	ras = new Person();
}

public String getDescription()
{
	return description;
}

public void setDescription(String description)
{
	this.description = description;
}

public RAScalTime getStartDate()
{
	return startDate;
}

public void setStartDate(RAScalTime startDate)
{
	this.startDate = startDate;
}

public RAScalTime getEndDate()
{
	return endDate;
}

public void setEndDate(RAScalTime endDate)
{
	this.endDate = endDate;
}

public String getCost()
{
	return cost;
}

public void setCost(String cost)
{
	this.cost = cost;
}

public int getWorkTypeIndex()
{
	return workTypeIndex;
}

public void setWorkTypeIndex(int index)
{
	workTypeIndex = index;
}

// return the city in which the project is located
public String getCity()
{
	return addressInfo.getCity();
}

public boolean isMultiLevel()
{
	return multiLevel;
}

public void setMultiLevel(boolean multiLevel)
{
	this.multiLevel = multiLevel;
}

public boolean isElevators()
{
	return elevators;
}

public void setElevators(boolean elevators)
{
	this.elevators = elevators;
}

public boolean isBoilers()
{
	return boilers;
}

public void setBoilers(boolean boilers)
{
	this.boilers = boilers;
}

public void replaceReport(Report report)
{
	// Removed by ID first because addReport skips a report already stored as a value, which would
	// leave the old instance in place.
	reports.remove(report.getUniqueID());
	addReport(report);
}

// remove a specific report based on the reports unique ID
public void deleteReport(long id)
{
	reports.remove(id);
}

public void deleteReport(Report report)
{
	reports.remove(report.getUniqueID());
}

public void addReport(Report report)
{
	// Hashtable.contains tests values, not keys; a different report object with the same ID still
	// replaces the stored one.
	if (!reports.contains(report))
	{
		reports.put(report.getUniqueID(), report);
	}
}

public void addTransaction(Transaction transaction)
{
	// Only this method creates the table when it is null; the other transaction methods assume it
	// exists.
	if (transactions == null) transactions = new Hashtable<Long, Transaction>();
	transactions.put(transaction.getUniqueID(), transaction);
	// update() comes from UpdateEvent and runs after every change to the transactions, except the
	// bulk setter and deleteTransactions.
	update();	
}

/***
 * replace an existing transaction for an updated version of the transaction
 * @param transaction
 ***/
public void replaceTransaction(Transaction transaction)
{
	transactions.put(transaction.getUniqueID(), transaction);
	update();
}

public void deleteTransaction(long key)
{
	transactions.remove(key);
	update();
}

/****
 * update an existing transaction associated with this project.
 * @param t
 ****/
public void updateTransaction(Transaction t)
{
	transactions.put(t.getUniqueID(), t);
	update();
}

public Hashtable<Long, Report> getReports()
{
	return reports;
}

// return the transaction with the given key
public Transaction getTransaction(long key)
{
	return transactions.get(key);
}


public Hashtable<Long, Transaction> getTransactions()
{
	return transactions;
}


/****
 * set the transactions associated with this project 
 * @param transactions
 ****/
public void setTransactions(ArrayList<Transaction> transactions)
{
	// Clears the existing table in place, so a table previously returned by getTransactions sees
	// the new contents.
	this.transactions.clear();
	for(Transaction t: transactions)
	{
		this.transactions.put(t.getUniqueID(), t);
	}
}



public void setReports(ArrayList<Report> reports)
{
	this.reports.clear();
	for(Report r: reports)
	{
		this.reports.put(r.getUniqueID(), r);
	}
}

public ArrayList<Report> getReportArray()
{
	Hashtable<Long, Report> ht = getReports();
	ArrayList<Report> out = new ArrayList<Report>();
	
	Long key;
	// Order follows Hashtable enumeration, not the order reports were added.
	for (Enumeration<Long> e = ht.keys(); e.hasMoreElements();)
	{
		key = e.nextElement();
		out.add(ht.get(key));
	}
	return out;
}

public void setFee(String fee)
{
	this.fee = fee;
}

public String getFee()
{
	return fee;
}

// return an array list containing all the transactions for this project
public ArrayList<Transaction> getTransactionArray()
{
	Hashtable<Long, Transaction> ht = getTransactions();
	ArrayList<Transaction> out = new ArrayList<Transaction>();
	
	Long key;
	for (Enumeration<Long> e = ht.keys(); e.hasMoreElements();)
	{
		key = e.nextElement();
		out.add(ht.get(key));
	}
	return out;
}

// return an array list containing all the transaction alerts for this project
public ArrayList<Transaction> getAlertArray()
{
	Hashtable<Long, Transaction> ht = getTransactions();
	ArrayList<Transaction> out = new ArrayList<Transaction>();
	
	Long key;
	for (Enumeration<Long> e = ht.keys(); e.hasMoreElements();)
	{
		key = e.nextElement();
		if (ht.get(key).isAlert()) out.add(ht.get(key));
	}
	return out;
}

//generate xml for the project
public ArrayList<String> getProjectXML()
{
	ArrayList<String> out = new ArrayList<String>();
	
	out.add("<Project");
	out.add("  id=" + "\"" + uniqueID + "\"");
	out.add("  trackingNumber=" + "\"" + substituteChars(trackingNumber) + "\"");
	out.add("  projectNumber=" + "\"" + substituteChars(projectNum) + "\"");
	out.add("  projectName=" + "\"" + substituteChars(projectName) + "\"");
	out.add("  cadAccountNumber=" + "\"" + substituteChars(cadAccountNumber) + "\"");
	out.add("  status=" + "\"" + substituteChars(status) + "\"");
	out.add("  fee=" + "\"" + substituteChars(fee) + "\"");
	out.add("  facilityName=" + "\"" + substituteChars(facilityName) + "\"");
	out.add("  workTypeIndex=" + "\"" + workTypeIndex + "\"");
	out.add("  contactIndex=" + "\"" + contactIndex + "\"");
	out.add("  letterheadIndex=" + "\"" + letterheadIndex + "\"");
	out.add("  logoIndex=" + "\"" + logoIndex + "\"");
	out.add("  multiLevel=" + "\"" + ((multiLevel)?"true":"false") + "\"");
	out.add("  elevators=" + "\"" + ((elevators)?"true":"false") + "\"");
	out.add("  boilers=" + "\"" + ((boilers)?"true":"false") + "\"");
	out.add("  publicFunds=" + "\"" + ((publicFunds)?"true":"false") + "\"");
	out.add("  privateFunds=" + "\"" + ((privateFunds)?"true":"false") + "\"");
	// The hidden flag is stored under the name "archive".
	out.add("  archive=" + "\"" + ((hidden)?"true":"false") + "\"");
	out.add("  costEstimate=" + "\"" + substituteChars(cost) + "\"");
	out.add("  gpsCoord=" + "\"" + substituteChars(gpsCoord) + "\"");
	// Dates are written as the number returned by getTime, not as formatted text.
	out.add("  startDate=" + "\"" + startDate.getTime() + "\"");
	out.add("  endDate=" + "\"" + endDate.getTime() + "\">");
	// The description goes into a CDATA section, so it is not passed through substituteChars.
	out.add("  <Description> <![CDATA[" + String.valueOf(description).replace("]]>", "]]]]><![CDATA[>") + "]]>");
	out.add("  </Description>");
	Location loc = addressInfo;
	ArrayList<String> l = loc.getLocationXML();
	for (String s: l)
	{
		out.add("  " + s);
	}
	out.add("  <Owner>");
	Person person = owner;
	ArrayList<String> p = person.getPersonXML(true);
	for (String s: p)
	{
		out.add("    " + s);
	}
	out.add("  </Owner>");
	out.add("  <OwnerAgent>");
	person = agent;
	p = person.getPersonXML(true);
	for (String s: p)
	{
		out.add("    " + s);
	}
	out.add("  </OwnerAgent>");
	out.add("  <TenantContact>");
	person = tenant;
	p = person.getPersonXML(true);
	for (String s: p)
	{
		out.add("    " + s);
	}
	out.add("  </TenantContact>");
	out.add("  <Designer>");
	person = designer;
	p = person.getPersonXML(true);
	for (String s: p)
	{
		out.add("    " + s);
	}
	out.add("  </Designer>");
	out.add("  <RAS>");
	person = ras;
	p = person.getPersonXML(true);
	for (String s: p)
	{
		out.add("    " + s);
	}
	out.add("  </RAS>");
	// generate a list containing transactions associated with the project
	if (transactions != null)
	{
		ArrayList<Transaction> al = getTransactionArray();
		for(Transaction t: al)
		{
			ArrayList<String> list = t.toXML();
			for(String s: list)
			{
				out.add("  " + s);
			}
		}
	}
	ArrayList<Report> reportList = getReportArray();
	for(Report r: reportList) 
	{
		ArrayList<String> report = r.toXML();
		for(String s: report)
		{
			out.add("  " + s);
		}
	}
	out.add("</Project>");
	
	return out;
}

/***
 * substitutes XML character values to prevent XML parsing errors ('<', '>', etc.). This method is 
 * required to support entering any character into the database that is entered in a widget; the 
 * character is then saved in the XML file and then displayed the same way when read back in after 
 * being saved to the XML file
 * @param input
 * @return
 ***/
private String substituteChars(String input)
{
	// Throws on null input, so every attribute passed in must be non-null.
	String output = input;
	// & - ampersand
	
	output = output.replace("&", "&amp;");

	// < - less than
	
	output = output.replace("<", "&lt;");
	
	// > - greater than
	
	output = output.replace(">", "&gt;");
	
	// ' - apostrophe
	
	output = output.replace("'", "&apos;");
	
	// " - quotation marks
	
	output = output.replace("\"", "&quot;");
	
	return output;
}

/****
 * returns true if the project number has a project database file associated with it; false if not existing
 * @return
 ****/
public boolean hasProjectDB()
{
	// Checks the project area only; an archived project reports false.
	File dataFile = new File(Configuration.projDir + "/" + getProjectNum() + "/" + getProjectNum() + ".xml");

	if (dataFile.exists())
	{
		return true;
	}
	return false;
}

// create and save the project data in the project xml DB file
public void saveProjectXML()
{
    // check if project folder exists; if not, create it
	File dataFile = new File(Configuration.projDir + "/" + getProjectNum() + "/" + getProjectNum() + ".xml");
	File fileDir = new File(dataFile.getParent());
    
	// The folder is created on first save; if that fails a warning is shown and nothing is
	// written.
	if (!fileDir.exists())
    {
    	File d = new File(fileDir.getPath());
    	if (!d.mkdirs())
    	{
    		MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
    		mb.setText("Warning");
    		mb.setMessage("Could not save the project");
    		mb.open();
    		return;
    	}
    }
	String file = dataFile.getAbsolutePath();
	
	// Opening the stream replaces any existing project file; the bytes are UTF-8 to match the
	// declaration written next.
	try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8")))
	{
		
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");

		ArrayList<String> dataXML = getProjectXML();

		for (int i = 0; i < dataXML.size(); i++)
		{
			out.write(dataXML.get(i) + "\n");
		}
		out.close();
		
	}
	catch (IOException e)
	{
		// Write errors are reported to the user instead of being thrown to the caller.
		MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING | SWT.OK);
		mb.setText("Warning");
		mb.setMessage("Could not write " + file);
		mb.open();
	}
}

// return true if a project has one or more transactions
public boolean hasTransactions()
{
	if (transactions.size() > 0)
	{
		return true;
	}
	return false;
}

/**
 * return true if a project has one or more photos
 * @return
 */
public boolean hasPhotos()
{
	Report report;
	// Stops at the first report that has photos.
	for (Iterator iterator = getReportArray().iterator(); iterator.hasNext();)
	{
		report = (Report) iterator.next();
		if (report.hasPhotos()) return true;
	}
	return false;
}

/**
 * generate a array list of all the photos for this project
 * @return
 */
public ArrayList<String> getPhotos()
{
	ArrayList<Report> reportList;
	ArrayList<String> photoList = new ArrayList<String>();

	reportList = getReportArray();
	for(Report report: reportList)
	{
		for(String photo : report.getPhotoList())
		{
			// A photo shared by several reports is listed once, in the order first seen.
			if (!photoList.contains(photo)) photoList.add(photo);
		}
	}
	return photoList;
}

// delete all the project transactions
public void deleteTransactions()
{
	// Replaces the table instead of clearing it, so a table fetched earlier keeps its old
	// transactions.
	transactions = new Hashtable<Long, Transaction>();
}

// delete all the project photos
public void deletePhotos()
{
	for(Report report : getReportArray())
	{
		report.deletePhotos();
	}
}
	
/***
 * return true if the project number contains "TABS"
 * @return
 ***/
public boolean isTABS()
{
	// Case-insensitive: "tabs" anywhere in the number also matches.
	if (projectNum.toUpperCase().contains("TABS"))
	{
		return true;
	}
	return false;
}

/***
 * return the index of the letterhead/address of the document creator in the letterhead/address list to be used on RAScal documents associated with the project
 * @return
 ***/
public int getLetterheadIndex()
{
	return letterheadIndex;
}

/***
 * return the index of the logo in the logo list to be used on RAScal documents associated with the project
 * @return
 ***/
public int getLogoIndex()
{
	return logoIndex;
}

/***
 * set the index of the letterhead/address of the document creator in the letterhead/address list to be used on RAScal documents associated with the project
 * @param index
 ***/
public void setLetterheadIndex(int index)
{
	letterheadIndex = index;
}

/***
 * set the index of the logo in the logo list to be used on RAScal documents associated with the project
 * @param index
 ***/
public void setLogoIndex(int index)
{
	logoIndex = index;
}

/***
 * set the latitude/longitude of the project as a comma delimited string (latitude, longitude)
 * @param coord
 ***/
public void setGpsCoord(String coord)
{
	gpsCoord = coord;
}

/**
 * return the latitude/longitude of the project as a comma delimited string (latitude, longitude)
 * @return
 */
public String getGpsCoord()
{
	return gpsCoord;
}

/**
 * update the contact by finding a person to set it to if a contact is not already associated
 */
public void updateContactIndex()
{
	if (getContactIndex() == -1)
	{
		// The designer is preferred over the owner; the agent and tenant are never chosen.
		if (!getDesigner().getName().trim().equals(""))
		{
			setContactIndex(3);
		}
		else if (!getOwner().getName().trim().equals(""))
		{
			setContactIndex(0);
		}
		// The file is saved whenever no contact was set, even if neither person has a name and the
		// index stays -1.
		saveProjectXML();
	}
}

/**
 * make a backup copy of the project XML file with a *.bak extension
 */
public void makeBackupXML() throws IOException
{
	String path = Configuration.projDir + "/" + projectNum + "/";
	String source = path + projectNum + ".xml";
	String target = path + projectNum + ".bak";
	
	// Overwrites any earlier backup; throws if the project file does not exist in the project
	// area.
	Files.copy(Paths.get(source), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
}

}
