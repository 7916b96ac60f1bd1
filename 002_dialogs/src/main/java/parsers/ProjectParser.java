/*
 * Reads a project or settings XML file with a SAX parser and turns its elements into objects,
 * passing the results to shared lists, Configuration statics and the panels' tables. parseDocument
 * starts the parse, and the SAX callbacks do the work: startElement builds the object for an
 * element from its attributes, pushes the element name on the state stack and pushes a fresh text
 * buffer on the chars stack. characters appends text to the top buffer, and endElement pops both
 * and attaches the finished object to the enclosing element that the state stack then shows.
 * Fields such as person, transaction, report and reportItem hold the object being built, so child
 * elements depend on their parent having set them. The ParseFunction given at construction decides
 * whether projects are created or filled in place, whether they are saved, and which lists and
 * tables are updated.
 */
package parsers;

import baseClasses.BriefProject;
import baseClasses.Letter;
import baseClasses.LetterHead;
import baseClasses.Location;
import baseClasses.Logo;
import baseClasses.Person;
import baseClasses.Project;
import baseClasses.QuickComment;
import baseClasses.RAScalTime;
import baseClasses.Report;
import baseClasses.ReportItem;
import baseClasses.Signature;
import baseClasses.Transaction;

import database.AlertList;
import database.BriefProjectList;
import database.ContactList;
import database.LetterList;
import database.LetterheadList;
import database.LogoList;
import database.QuickCommentList;
import database.QuickTransactionList;
import database.TemplateList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.MessageBox;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import panels.AlertPanel;
import panels.ContactPanel;
import panels.ProjectPanel;

import topLevel.Configuration;
import topLevel.RAScalTop;

/**
 * Handler whose state lives only in its fields, so one instance serves one parse; the lists it
 * fills can be read through the getters after parseDocument returns.
 */
public class ProjectParser extends DefaultHandler {
	
	/**
	 * Null until parseDocument runs, then OK unless one of the caught exceptions reached
	 * parseDocument.
	 */
	private ParseStatus status;				// status of parsing
	private ParseFunction function;			// what we are parsing for
	
	private String fileName;				// fully qualified file name of project
	
	/**
	 * Filled by a Location element and handed over when that element ends, to the enclosing Person
	 * or Project.
	 */
	private Location location;				// address of current location
	/**
	 * Under Owner, OwnerAgent, TenantContact, Designer and RAS this object is created by the
	 * wrapper element, and a nested Person element fills the same object; only under Contacts does
	 * Person create its own.
	 */
	private Person person;					// current person
	private Signature signature;			// current signature

	/**
	 * Under QUERY this is the project passed to the constructor and is filled in place; otherwise
	 * each Project element replaces it with a new one.
	 */
	private Project project;				// current project
	private ArrayList <Project> projectList;		// list of projects in .xml file
	private QuickCommentList quickCommentList;  	// pointer to quickCommentList
	private QuickTransactionList quickTransactionList; //pointer to list of quicktransactions
	private TemplateList templateList;				// pointer to list of reportTemplates
	private Transaction transaction;				// current transaction
	private Report report;							// current Report
	private ReportItem reportItem;					// current ReportItem
	private QuickComment qc;						// current QuickComment
	private ArrayList <Letter> letterList;			// list of letters
	private Letter letter;							// current letter
	private ArrayList <Person> contactList;			// list of contacts read from the file
	private ArrayList <BriefProject> briefProjectList; // list of briefProjects read from the file
	private BriefProject bp;						// current briefProject
	/**
	 * Transactions flagged as alerts, gathered from Project and Alerts elements and pushed to
	 * AlertList when Alerts ends or, under IMPORT, when a Project ends.
	 */
	private ArrayList <Transaction> alertList;
	/**
	 * Created fresh by each QuickComments element and handed whole to quickCommentList when that
	 * element ends.
	 */
	private ArrayList <QuickComment> qcList;
	private ArrayList <String> body;				// paragraphs of the current letter body
	/**
	 * Element names from the root down to the current element; endElement pops first and then
	 * peeks, so it sees the parent of the element just closed.
	 */
	private Stack <String> state; 					// current state of file parse
	/**
	 * One buffer per open element, so a parent's text never includes the text of its children.
	 */
	private Stack <StringBuffer> chars;				// collects characters while parsing
	/**
	 * Pair of file name and caption for the current Photo element; a new array is made per photo
	 * because the array itself is stored in the report item.
	 */
	private String [] photo;						// current photo information
	/**
	 * Reused by a LetterHead element that has no fileName attribute, so its margins then go onto
	 * the previous letterhead.
	 */
	private LetterHead letterHead; 					// letterhead
	/**
	 * Like letterHead, reused when a Logo element has no fileName attribute.
	 */
	private Logo logo;

	/**
	 * IMPORT marks projects unsaved, ignores directory settings and adds contacts with a false
	 * flag; QUERY fills an existing project silently; RESTORE and SYNCHRONIZE create new projects
	 * marked saved.
	 */
	public static enum ParseFunction { IMPORT, RESTORE, QUERY, SYNCHRONIZE };
	public static enum ParseStatus { OK, ERROR };
	
	
	/**
	 * Sets up for parsing a whole file: creates the contact, project, brief-project and alert
	 * lists, and looks up the shared quick-comment, quick-transaction and template lists before
	 * any element can need them.
	 */
	public ProjectParser( String fileName, ParseFunction function) {
		this.fileName = fileName;
		this.function = function;
		contactList = new ArrayList<Person>();
		projectList = new ArrayList<Project>();
		briefProjectList = new ArrayList<BriefProject>();
		quickCommentList = QuickCommentList.getQuickCommentList();
		quickTransactionList = QuickTransactionList.getQuickTransactionList();
		templateList = TemplateList.getTemplateList();
		alertList = new ArrayList<Transaction>();
		state = new Stack<String>();
		chars = new Stack<StringBuffer>();
	}
	
	/**
	 * Sets up a QUERY of one project's own file, found under the archive or project directory; for
	 * example with project directory "/p" and project number "123" the file is "/p/123/123.xml".
	 */
	public ProjectParser (Project p, boolean archive) {
		if ( archive ) {
			fileName = Configuration.getArchiveDir();
		} 
		else {
			fileName = Configuration.projDir;
		}
		
		fileName = fileName + "/" + p.getProjectNum() + "/" + p.getProjectNum() + ".xml";
		project = p;
		// Fixed to QUERY, so error boxes are suppressed and the Project element fills p instead of
		// making a new project.
		function = ParseFunction.QUERY;
		// Unlike the other constructor, only these collections are created; the contact and
		// project lists and the shared comment, transaction and template lists are not looked up
		// here.
		briefProjectList = new ArrayList<BriefProject>();
		alertList = new ArrayList<Transaction>();
		state = new Stack<String>();
		chars = new Stack<StringBuffer>();
	}
	
	/**
	 * Holds every alert transaction met so far in this parse, across all projects in the file.
	 */
	public ArrayList <Transaction> getAlertList() {
		return alertList;
	}
	
	public ParseFunction getFunction() {
		return function;
	}
	
	/**
	 * Under QUERY the project given to the constructor; otherwise the last Project element parsed,
	 * or null if the file had none.
	 */
	public Project getProject() {
		return project;
	}
	
	public ParseStatus getStatus() {
		return status;
	}
	
	/**
	 * Parses fileName with this object as handler and returns the final status; each caught
	 * exception sets ERROR and shows a message box, unless the function is QUERY.
	 */
	public ParseStatus parseDocument () {
		 // Reset at every call, so a parser can report a fresh result if parseDocument is called
		 // again.
		 status = ParseStatus.OK;
		
		 SAXParserFactory spf = SAXParserFactory.newInstance();   
		 // With validation on, DTD errors go to DefaultHandler's error method, which this class
		 // does not override, so they do not stop the parse; only fatal errors throw SAXException.
		 spf.setValidating(true);
		 
		 try {
			 // Turns off loading of external general and parameter entities, and XInclude below,
			 // so the parse reads only the named file.
			 spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			 spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 spf.setXIncludeAware(false);
			 SAXParser sp = spf.newSAXParser();
			 // Blocks until the whole file is read; all object building happens in the callbacks
			 // during this call.
			 sp.parse(fileName, this);
		 }
		 catch(NumberFormatException e) {
			 status = ParseStatus.ERROR;
			 errorMessageBox("    Number Format Error");
	     } 
		 catch (SAXException se) {  
			 status = ParseStatus.ERROR;
			 errorMessageBox("   Parse Error");
		 } 
		 catch (ParserConfigurationException pce) {
			 status = ParseStatus.ERROR;
			 errorMessageBox("Parse Configuration Error");
		 }
		 catch (IOException ie) {
			 status = ParseStatus.ERROR;
			 errorMessageBox("      I/O error");
		 }
		 
	
		 return status;
	}

	/**
	 * Shows a modal warning naming only the last part of the path, for example "123.xml" for
	 * "/p/123/123.xml", followed by the error text.
	 */
	private void errorMessageBox(String error) {
		if ( function == ParseFunction.QUERY) return;	// no error messages during query
		File f = new File(fileName);
		String name = f.getName();
		// Needs RAScalTop.topShell to exist, so this can only be used once the main window is up.
		MessageBox mb = new MessageBox ( RAScalTop.topShell, SWT.OK | SWT.ICON_WARNING | SWT.APPLICATION_MODAL);
		mb.setMessage ("Could not read " + name + "\n     " + error);
		mb.setText("Parse Error");
		mb.open();
	}

	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		// Pushed before any check so that every element, matched or not, has a buffer for
		// endElement to pop.
		chars.push ( new StringBuffer());  // allocate char return for this element
		
		try {
			// Config copies settings into Configuration statics; ShowArchive and AlertIndex have
			// no null check, so they must be present, while the other attributes are optional.
			if ( qName.equals("Config")) {
			
				Configuration.showHidden = attributes.getValue("ShowArchive").equals("true");
				RAScalTop.setHidden(Configuration.showHidden);
				Configuration.alertIndex = Integer.parseInt ( attributes.getValue("AlertIndex"));
			
				if (attributes.getValue("TabIndex") != null) {
					Configuration.tabIndex = Integer.parseInt( attributes.getValue("TabIndex"));
				}
				
				// FontName acts as a marker: when it is present, the size, style, three colour
				// parts and four margins must all be present too, or parseInt fails part way.
				if (attributes.getValue("FontName") != null) {
					Configuration.fontName = attributes.getValue("FontName");
					Configuration.fontSize = Integer.parseInt( attributes.getValue("FontSize"));
					Configuration.fontStyle = Integer.parseInt( attributes.getValue("FontStyle"));
					int red = Integer.parseInt(attributes.getValue("fontRed"));
					int green = Integer.parseInt(attributes.getValue("fontGreen"));
					int blue = Integer.parseInt(attributes.getValue("fontBlue"));
					// The colour is built on RAScalTop.display from three integer parts read as
					// given.
					Configuration.fontHilightColor = new Color (RAScalTop.display, red, green, blue);
					Configuration.topMargin = Integer.parseInt( attributes.getValue( "TopMargin"));
					Configuration.leftMargin = Integer.parseInt( attributes.getValue( "LeftMargin"));
					Configuration.rightMargin = Integer.parseInt( attributes.getValue( "RightMargin"));
					Configuration.bottomMargin = Integer.parseInt( attributes.getValue( "BottomMargin"));
				}
				
				// The four dialog sizes come as a group keyed on MainDialogWidth.
				if (attributes.getValue("MainDialogWidth") != null) {
					Configuration.mainDialogSize.x =  Integer.parseInt( attributes.getValue("MainDialogWidth"));
					Configuration.mainDialogSize.y = Integer.parseInt( attributes.getValue("MainDialogHeight"));
					Configuration.reportDialogSize.x = Integer.parseInt( attributes.getValue("ReportDialogWidth"));
					Configuration.reportDialogSize.y = Integer.parseInt( attributes.getValue("ReportDialogHeight"));
				}
				
				if (attributes.getValue("MainDialogXLoc") != null) {
					Configuration.mainDialogLocation.x =  Integer.parseInt( attributes.getValue("MainDialogXLoc"));
					Configuration.mainDialogLocation.y = Integer.parseInt( attributes.getValue("MainDialogYLoc"));
				}
				
				if (attributes.getValue("UseTrackNumber") != null) {
					Configuration.useTrackingNumber = attributes.getValue("UseTrackNumber").equals("true");
				}
				
				if (attributes.getValue("PrintParentChapterTitle") != null) {
					Configuration.printParentChapterTitle = attributes.getValue("PrintParentChapterTitle").equals("true");
				}
				
				if (attributes.getValue("SignOffText") != null) {
					Configuration.signOffText = attributes.getValue("SignOffText");
				}
				
				if (attributes.getValue("PrintViolationsFirst") != null) {
					Configuration.printViolationsFirst = attributes.getValue("PrintViolationsFirst").equals("true");
				}
				
				if (attributes.getValue("FillFormsWithBlack") != null) {
					Configuration.fillFormsWithBlack = attributes.getValue("FillFormsWithBlack").equals("true");
				}
			
				if (attributes.getValue("ExcludeReportDateCost") != null) {
					Configuration.excludeProjectDateCost = attributes.getValue("ExcludeReportDateCost").equals("true");
				}
				
				if (attributes.getValue("CommentFirst") != null) {
					Configuration.commentFirst = attributes.getValue("CommentFirst").equals("true");
				}
				
				if (attributes.getValue("BoldComment") != null) {
					Configuration.boldComment = attributes.getValue("BoldComment").equals("true");
				}
				
				if (attributes.getValue("AutoBackup") != null) {
					Configuration.autoBackup = attributes.getValue("AutoBackup").equals("true");
				}	
				
				if (attributes.getValue("UseFileLocks") != null) {
					Configuration.useFileLocks = attributes.getValue("UseFileLocks").equals("true");
				}
				
				if (attributes.getValue("ProjectMonitor") != null) {
					Configuration.projectMonitor = attributes.getValue("ProjectMonitor").equals("true");
				}
				
				if (attributes.getValue("MonitorAlert") != null) {
					Configuration.monitorAlert = attributes.getValue("MonitorAlert").equals("true");
				}
				
				// Up to seven file names, FileName0 to FileName6, each kept in its slot of
				// Configuration.fileNames only when present.
				if (attributes.getValue("FileName0") != null) {
					Configuration.fileNames[0] = attributes.getValue("FileName0");
				}
				
				if (attributes.getValue("FileName1") != null) {
					Configuration.fileNames[1] = attributes.getValue("FileName1");
				}
				
				if (attributes.getValue("FileName2") != null) {
					Configuration.fileNames[2] = attributes.getValue("FileName2");
				}
				
				if (attributes.getValue("FileName3") != null) {
					Configuration.fileNames[3] = attributes.getValue("FileName3");
				}
				
				if (attributes.getValue("FileName4") != null) {
					Configuration.fileNames[4] = attributes.getValue("FileName4");
				}
				
				if (attributes.getValue("FileName5") != null) {
					Configuration.fileNames[5] = attributes.getValue("FileName5");
				}
				
				if (attributes.getValue("FileName6") != null) {
					Configuration.fileNames[6] = attributes.getValue("FileName6");
				}
				
				if (attributes.getValue("UseReportColor") != null) {
					Configuration.useColor = attributes.getValue("UseReportColor").equals("true");
				}
				
				if (attributes.getValue("ShadeAdvisories") != null) {
					Configuration.shadeAdvisories = attributes.getValue("ShadeAdvisories").equals("true");
				}
				
				if (attributes.getValue("ShadeComments") != null) {
					Configuration.shadeComments = attributes.getValue("ShadeComments").equals("true");
				}
			
				if (attributes.getValue("UpdatedLetters") != null) {
					Configuration.updatedLetters = attributes.getValue("UpdatedLetters").equals("true");
				}
				
				if (attributes.getValue("UpdatedLetterTitles") != null) {
					Configuration.updatedLetterTitles = attributes.getValue("UpdatedLetterTitles").equals("true");
				}
				
				if (attributes.getValue("AutoAlert") != null) {
					Configuration.autoAlert = attributes.getValue("AutoAlert").equals("true");
				}
				
				if (attributes.getValue("PrintOnAccept") != null) {
					Configuration.printOnAccept = attributes.getValue("PrintOnAccept").equals("true");
				}
				
				if (attributes.getValue("PrintLogo") != null) {
					Configuration.printLogo = attributes.getValue("PrintLogo").equals("true");
				}
				
				if (attributes.getValue("LogoScaleFactor") != null) {
					Configuration.logoScaleFactor = Integer.parseInt(attributes.getValue("LogoScaleFactor"));
				}
				
				if (attributes.getValue("SortColumn") != null) {
					Configuration.projectSortColumn = Integer.parseInt(attributes.getValue("SortColumn"));
				}
				
				if (attributes.getValue("SortDirection") != null) {
					Configuration.projectSortDirection = Integer.parseInt(attributes.getValue("SortDirection"));
				}
				
				if (attributes.getValue("AutoStatus") != null) {
					Configuration.autoStatus = attributes.getValue("AutoStatus").equals("true");
				}
								
				if (attributes.getValue("DisplayName") != null) {
					Configuration.displayContactName = attributes.getValue("DisplayName").equals("true");
				}
				
				// Brings the project panel's buttons in line with the two settings just read.
				ProjectPanel.setUseTrackingNumberButton(Configuration.useTrackingNumber);
				ProjectPanel.setDisplayContactNameButton(Configuration.displayContactName);
				
				state.push(qName);
				return;
			}
			else if ( qName.equals("Owner") || qName.equals("OwnerAgent") || qName.equals("TenantContact") ||
					  qName.equals("Designer") || qName.equals("RAS")) {
				person = new Person();
				state.push( qName);
				return;
			}
			else if ( qName.equals("Person")) {
				// Only under Contacts is a new person made; elsewhere the person set by an
				// enclosing wrapper is filled, so a Person outside both has no object of its own.
				if ( state.peek().equals("Contacts")) {
					person = new Person();
				}
			
				// The id and archive attributes have no null check and must be present; a missing
				// one stops the element after the fields already set.
				person.setUniqueID(Long.parseLong( attributes.getValue( "id")));
				person.setTitle(attributes.getValue( "title"));
			
				if (attributes.getValue("businessTitle") != null) {
					person.setBusinessTitle( attributes.getValue("businessTitle"));
				}
				else {
					person.setBusinessTitle("");
				}
			
				person.setNameFirst ( attributes.getValue("firstName"));
				person.setNameMiddle(attributes.getValue("middleName"));
				person.setNameLast(attributes.getValue( "lastName")); 
				person.setCompany(attributes.getValue("company"));
				person.setPhoneNum(attributes.getValue("phone"));
				person.setPhoneNum2(attributes.getValue("phone2"));
				person.setFaxNum(attributes.getValue("fax"));
				person.setEmail(attributes.getValue ("email"));
				person.setLicenseNum(attributes.getValue ("license"));
				
				// A missing businessEntity means false.
				String entity = attributes.getValue("businessEntity");
				if (entity != null) {
					person.setBusinessEntity( entity.equals("true"));
				}
				else {
					person.setBusinessEntity( false );
				}
				
				String type = attributes.getValue("businessType");
				// A business type is kept only when the person is a business entity; otherwise it
				// is stored as an empty string.
				if ( type != null) {
					if ( person.isBusinessEntity()) {
						person.setBusinessType( type );
					}
					else {
						person.setBusinessType( "" );
					}
				}
				else {
					person.setBusinessType( "" );
				}
				
				person.setArchive(attributes.getValue("archive").equals("true"));
				state.push( qName);
				return;
			}
			else if ( qName.equals("Signature")) {
				signature = new Signature();
				signature.setX(Integer.parseInt( attributes.getValue("X")));
				signature.setY(Integer.parseInt( attributes.getValue("Y")));
				signature.setWidth(Integer.parseInt( attributes.getValue("Width")));
				signature.setHeight(Integer.parseInt( attributes.getValue("Height")));
				signature.setFileName(attributes.getValue ("FileName"));
				state.push ( qName);
				return;
			} 
			else if ( qName.equals("Alerts")) {
				state.push ( qName);
			}
			else if ( qName.equals("Projects")) {
				state.push ( qName );
			}
			else if ( qName.equals("Proj")) {
				bp = new BriefProject();
				bp.setUniqueID( Long.parseLong( attributes.getValue ("id")));
				
				if (attributes.getValue("lastTouched") != null) {
					bp.setLastTouched( Long.parseLong(attributes.getValue("lastTouched")));
				}
				else {
					bp.setLastTouched();
				}
				
				bp.setTrackingNumber(attributes.getValue("trackingNumber"));
				bp.setProjectNum(attributes.getValue("projectNumber"));
				bp.setProjectName(attributes.getValue("projectName"));
				bp.setStatus(attributes.getValue("status"));
				bp.setProjectContact(Long.parseLong(attributes.getValue ("contactID")));
				
				bp.setHidden( attributes.getValue("hidden").equals("true"));
				bp.setEndDate( new RAScalTime ( attributes.getValue("endDate")));
				state.push ( qName);
			}
			
			else if ( qName.equals ("Project")) {
				// Under QUERY the existing project field is filled instead, so it
				// must already be set, as the query constructor does.
				if ( function == ParseFunction.IMPORT || function == ParseFunction.RESTORE || function == ParseFunction.SYNCHRONIZE ) {
					project = new Project();	// we have to make a new one
				}
				
				// Required attributes here are id, workTypeIndex and the four flags multiLevel,
				// elevators, boilers and publicFunds, plus archive; optional ones fall back to
				// empty strings or false.
				project.setUniqueID ( Long.parseLong(attributes.getValue ("id")));
				
				String trackNum = attributes.getValue("trackingNumber");
				if ( trackNum != null) 
					project.setTrackingNumber ( trackNum );
				
				project.setProjectNum ( attributes.getValue ("projectNumber"));
				project.setProjectName ( attributes.getValue ("projectName"));
				
				if (attributes.getValue("cadAccountNumber") != null) {
					project.setCadAccountNumber( attributes.getValue("cadAccountNumber"));
				}
				else {
					project.setCadAccountNumber( "" );
				}
								
				project.setStatus ( attributes.getValue ("status"));
				if (attributes.getValue("fee") != null ) {
					project.setFee(attributes.getValue("fee"));
				}
				else {
					project.setFee("");
				}

				if (attributes.getValue("gpsCoord") != null ) {
					project.setGpsCoord(attributes.getValue("gpsCoord"));
				}
				else {
					project.setGpsCoord("");
				}
				
				project.setFacilityName (attributes.getValue ("facilityName"));
				project.setWorkTypeIndex ( Integer.parseInt (attributes.getValue("workTypeIndex")));

				if ( attributes.getValue("contactIndex") != null) {
					project.setContactIndex( Integer.parseInt(attributes.getValue("contactIndex")));
				}
				else {
					// -1 marks that no contact index was stored.
					project.setContactIndex( -1 ); 	// should never happen, but just in case
				}
				
				// When letterheadIndex or logoIndex is absent the project keeps whatever value it
				// already had.
				if (attributes.getValue("letterheadIndex") != null) {
					project.setLetterheadIndex( Integer.parseInt(attributes.getValue("letterheadIndex")));
				}
				
				if ( attributes.getValue ("logoIndex") != null ) {
					project.setLogoIndex( Integer.parseInt(attributes.getValue("logoIndex")));
				}
				
				project.setMultiLevel ( attributes.getValue ("multiLevel").equals ("true"));
				project.setElevators ( attributes.getValue ("elevators").equals ("true"));
				project.setBoilers ( attributes.getValue ("boilers").equals ("true"));
				project.setPublicFunds( attributes.getValue("publicFunds").equals("true"));
				
				if (attributes.getValue( "privateFunds") != null) {
					project.setPrivateFunds( attributes.getValue("privateFunds").equals("true"));
				}
				else {
					project.setPrivateFunds( false );
				}
				project.setHidden ( attributes.getValue("archive").equals ("true"));
				
				project.setCost( attributes.getValue("costEstimate"));
				project.setStartDate( new RAScalTime ( attributes.getValue("startDate")));
				project.setEndDate( new RAScalTime ( attributes.getValue("endDate")));
				
				// Imported projects are marked unsaved, so endElement's save still leaves them to
				// be saved under this program's own handling; all other functions mark them saved.
				if (function == ParseFunction.IMPORT) {
					project.setProjectSaved(false);	
				}
				else {
					project.setProjectSaved(true);
				}
				
				state.push ( qName);
				return;
			}
			
			else if ( qName.equals ("Location")) {
				location = new Location();
				location.setAddress( attributes.getValue("address"));
				location.setAddress2( attributes.getValue("address2"));
				location.setCity ( attributes.getValue("city"));
				location.setCounty( attributes.getValue("county"));
				location.setState ( attributes.getValue("state"));
				location.setZip ( attributes.getValue("zip"));
				state.push ( qName);
				return;
			}	
			
			else if ( qName.equals ("Transaction")) {
				// A transaction directly inside a Project is tied to that project; one inside
				// Alerts or QuickTransactions is created unattached.
				if ( state.peek().equals("Project")) {
					transaction = new Transaction (project);
				}
				else {
					transaction = new Transaction();
				}
				
				if (attributes.getValue("id") != null) {
					transaction.setUniqueID ( Long.parseLong( attributes.getValue("id")));
				}
				
				// Both id and uniqueID may be given; uniqueID is applied second, so it wins.
				if ( attributes.getValue ("uniqueID") != null ) {
					transaction.setUniqueID(Long.parseLong(attributes.getValue ("uniqueID")));
				}
				if ( attributes.getValue("parent") != null) {
					transaction.setParentID( Long.parseLong(attributes.getValue("parent")));
				}
							
				transaction.setDate( new RAScalTime ( attributes.getValue("date")));
				
				if (attributes.getValue("alert") != null) {
					transaction.setAlert( attributes.getValue("alert").equals("true"));
				}
				
				// alarm and alarmIndex are read after alert and alertIndex, so when both spellings
				// are present the alarm values win.
				if (attributes.getValue("alarm") != null) {
					transaction.setAlert( attributes.getValue("alarm").equals("true"));
				}
				if (attributes.getValue("alertIndex") != null) {
					transaction.setAlertSelectionIndex ( Integer.parseInt(attributes.getValue("alertIndex")));
				}
				
				if (attributes.getValue("alarmIndex") != null) {
					transaction.setAlertSelectionIndex ( Integer.parseInt(attributes.getValue("alarmIndex")));
				}
				
				// Without a forTDLR attribute the value follows the alert flag just read:
				// non-alerts get true and alerts get false.
				if (attributes.getValue("forTDLR") != null) {
					transaction.setForTDLR(attributes.getValue("forTDLR").equals("true"));
				}
				else if	( !transaction.isAlert()) {
					transaction.setForTDLR( true );		// non-alert transactions default to TDLR
				}
				else {
					transaction.setForTDLR( false);		// alerts default to not for TDLR
				}
	
				transaction.setTriggered( true );	// restored transactions are marked as triggered
				state.push ( qName);
				return;
			}
			
			else if ( qName.equals ("Report")) {
				report = new Report();
				report.setUniqueId( Long.parseLong(attributes.getValue( "id")));
				
				// A report without a code gets this fixed code string, and one without a template
				// flag is treated as not a template.
				if ( attributes.getValue("code") != null) {
					report.setCode ( attributes.getValue("code"));
				}
				else {
					report.setCode("Texas Accessibility Standard (1994)");
				}
				
				if ( attributes.getValue("template") != null) {
					report.setTemplate(attributes.getValue("template").equals("true"));
				}
				else {
					report.setTemplate( false );
				}
				
				report.setTitle ( attributes.getValue ("title"));
				report.setDate ( new RAScalTime(attributes.getValue ("date")));
				
				if ( attributes.getValue("compressionFactor") != null) {
					report.setCompressionFactor( Integer.parseInt ( attributes.getValue("compressionFactor")));
				}
				
				if (attributes.getValue("inspectionDate") != null) {
					report.setInspectionDate ( new RAScalTime ( attributes.getValue("inspectionDate")));
				}
				else {
					// A missing inspectionDate becomes a RAScalTime made with no arguments.
					report.setInspectionDate( new RAScalTime());
				}
				
				state.push ( qName);
				return;
			}
			
			else if ( qName.equals ("ReportItem")) 	{
				String key = attributes.getValue ("Key");
				if ( key.equals("8.2.3.4")) {
					key = "8.2.4";
				}
				if ( key.equals("8.2.3.4.1")) {
					key = "8.2.4.1";
				}
				if (key.equals("8.2.3.4.2")) {
					key = "8.2.4.2";
				}
				reportItem = new ReportItem ( key);
				// Status strings other than the five listed leave the item at NONE; a missing
				// Status attribute throws and leaves the item without a status.
				ReportItem.Status status = ReportItem.Status.NONE;
			
				if ( attributes.getValue("Status").equals("ACCEPTABLE")) {
					status = ReportItem.Status.ACCEPTABLE;
				}
				else if ( attributes.getValue("Status").equals("VIOLATION")) {
					status = ReportItem.Status.VIOLATION;
				}
				else if ( attributes.getValue("Status").equals("INFO")) {
					status = ReportItem.Status.INFO;
				}
				else if ( attributes.getValue("Status").equals("NOT_NOTED")) {
					status = ReportItem.Status.NOT_NOTED;
				}
				else if ( attributes.getValue("Status").equals("NOT_APPLICABLE")) {
					status = ReportItem.Status.NOT_APPLICABLE;
				}
				
				reportItem.setStatus ( status );
				
				String printAdvisory = attributes.getValue("PrintAdvisory");	// optional attribute
				if ( printAdvisory != null) {
					reportItem.setPrintAdvisory ( printAdvisory.equals("true"));
				}
				
				state.push ( qName);
				return;
			}
			else if ( qName.equals("Exceptions")) {
				// The ex attribute is a space-separated list of flags; "1 0 1" becomes true,
				// false, true, and any token other than "1" counts as false.
				String ex = attributes.getValue("ex");
				String [] exc = ex.split(" ", 0);
				ArrayList <Boolean> ex1 = new ArrayList<Boolean>();
				for ( int i = 0; i < exc.length; i++) {
					ex1.add (exc[i].equals("1"));
				}
				reportItem.setExceptionPrintList(ex1);
				
				state.push ( qName);
				return;
			}
			
			else if ( qName.equals ("Photo")) {
				photo = new String [2];
				photo[0] = restoreChars(attributes.getValue ("file"));
				photo[1] = attributes.getValue ("caption");
				reportItem.addPhoto (photo);
				state.push ( qName);
				return;
			}
			
			else if ( qName.equals ("Figure")) {
				// Every "jpg" in the name is replaced, so "a.jpg" becomes "a.gif"; names without
				// it pass through unchanged.
				String file =  attributes.getValue ("file");
				if ( file.contains("jpg")) {
					file = file.replace("jpg", "gif");
				}
				reportItem.addFigure ( file );
				state.push ( qName);
				return;
			}
			
			else if ( qName.equals("DontPrintAdvisory")) {
				state.push ( qName );
				return;
			}
			
			else if ( qName.equals("GeneralNotes")) {
				state.push ( qName );
				return;
			}
			
			else if ( qName.equals("QuickComments")) {
				state.push ( qName );
				qcList = new ArrayList<QuickComment>();
				return;
			}
			
			else if ( qName.equals("QuickTransactions")) {
				state.push ( qName );
				return;
			}
			
			else if ( qName.equals ("QC")) {
				// A QC with an id keeps it and its optional seq; one without an id gets a
				// QuickComment made with no arguments.
				String id = attributes.getValue("id");
				if ( id == null) {
					qc = new QuickComment();
					// short pause between QuickComments created without an id
					Thread.sleep(20);
				}
				else {
					qc = new QuickComment(Long.parseLong(id));
					String val = attributes.getValue("seq");
					if ( val != null) {
						qc.setSeqNum( val);
					}
				}
				state.push( qName );
				return;
			}
			
			else if ( qName.equals("Letters")) {
				// A new list for each Letters element; its letters are handed to LetterList only
				// when the element ends.
				letterList = new ArrayList<Letter>();
				state.push( qName );
				return;
			}
			
			else if ( qName.equals("Letter")) {
				letter = new Letter();
				state.push( qName );
				return;
			}
			
			else if ( qName.equals("LetterTitle")) {
				state.push ( qName );
				return;
			}
			
			else if ( qName.equals("LetterBody")) {
				// Collects the paragraphs of one letter body from its p children.
				body = new ArrayList<String>();
				state.push ( qName );
				return;
			}
			
			else if ( qName.equals ("p")) {
				state.push( qName);	
				return;
			}
			
			else if ( qName.equals("LetterHeads")) {
				// Both letterhead and logo sections empty their static list before their entries
				// are added, so a file's section replaces what was loaded before.
				new LetterheadList();
				LetterheadList.clear();
				state.push( qName);
			}
			
			else if ( qName.equals("LetterHead")) {
				// The four margin attributes are required; without fileName the margins go onto
				// the previous letterhead.
				if (attributes.getValue("fileName") != null ) {
					letterHead = new LetterHead ( attributes.getValue("fileName"));
				}
				
				letterHead.setMarginTop( Integer.parseInt( attributes.getValue("marginTop")));
				letterHead.setMarginRight( Integer.parseInt( attributes.getValue("marginRight")));
				letterHead.setMarginBottom( Integer.parseInt( attributes.getValue("marginBottom")));
				letterHead.setMarginLeft( Integer.parseInt( attributes.getValue("marginLeft")));
				state.push( qName);
			}
			
			else if ( qName.equals("Logos")) {
				new LogoList();
				LogoList.clear();
				state.push( qName);
			}
			
			else if ( qName.equals("Logo")) {
				if (attributes.getValue("fileName") != null ) {
					logo = new Logo ( attributes.getValue("fileName"));
				}
				
				// scaleFactor is required and, without fileName, goes onto the previous logo.
				logo.setScaleFactor( Integer.parseInt( attributes.getValue("scaleFactor")));
				state.push( qName);
			}
			
			state.push( qName );  // this just keeps things in step.
		}
		catch (Exception e) {
			state.push( qName );  // keeps the state stack in step with endElement
			e.printStackTrace();
		}

		
	};
	
	/**
	 * Text can arrive in several calls for one element; each call appends to the buffer of the
	 * innermost open element.
	 */
	@Override
	public void characters (char ch[], int start, int length) throws SAXException {
		try {
			// An empty stack throws here, and that error is ignored.
			chars.peek().append( ch, start,length);
		}
		catch(Exception e) {
			//ignore it
		}
	}
	
	/**
	 * Pops the element's text first, then for a known element pops the state, peeks at the parent,
	 * and places the finished object there.
	 */
	@Override
	public void endElement( String uri, String localName, String qName ) throws SAXException {
		try {
			
			// Taken from the buffer pushed by startElement; callers trim it where whitespace does
			// not matter.
			String elementValue = chars.pop().toString();	// fetch all scooped up text
			
			if ( qName.equals("Location")) {
				state.pop();
				if ( state.peek().equals("Person") ) {
					person.setLocation(location);
				}
				
				if ( state.peek().equals("Project")) {
					project.setAddressInfo(location);
				}

				return;
			}
			
			// Each contact gathered under Contacts goes to ContactList, with the flag false under
			// IMPORT and true otherwise, then the contact table is redrawn once.
			if ( qName.equals("Contacts")) {
				state.pop();
				for (Person p : contactList) {
					if (function == ParseFunction.IMPORT) {
						ContactList.addPerson (p, false );
					}
					else {
						ContactList.addPerson ( p, true );
					}
				}
				ContactPanel.updateContactTable();
				return;
			}
			
			if ( qName.equals("Person")) {
				state.pop();
				if ( state.peek().equals ( "Contacts")) {
					contactList.add ( person );
				}
				
				return;
			}
			
			if ( qName.equals("Signature")) {
				state.pop();
				person.setSignature(signature);
				return;
			}
			
			// Under QUERY nothing more is done, since the given project has been filled in place.
			if ( qName.equals ("Project")) {
				state.pop();
				if ( function == ParseFunction.QUERY ) {
					return;
				}
				
				// RESTORE and IMPORT save every project's XML; SYNCHRONIZE saves only when the
				// project has no project DB.
				if ( !project.hasProjectDB() || function == ParseFunction.RESTORE || function == ParseFunction.IMPORT ) {
					project.saveProjectXML();
				}
				
				// A brief entry is made from the full project and kept locally; SYNCHRONIZE and
				// IMPORT also add it to BriefProjectList straight away.
				BriefProject bp = new BriefProject ( project );
				briefProjectList.add(bp);
				
				if ( function == ParseFunction.SYNCHRONIZE) {
					BriefProjectList.addProject(bp);
				}
				
				if (function == ParseFunction.IMPORT) {
					BriefProjectList.addProject(bp);
					ProjectPanel.drawTable();
					// Under IMPORT every alert gathered so far in this parse is passed to
					// AlertList before the alert table is redrawn.
					for ( Transaction t: alertList ) {
						AlertList.addAlert ( t );
					}
					AlertPanel.drawTable();
				}
				
				projectList.add ( project );

				return;
			}
			
			if ( qName.equals ("Alerts")) {
				state.pop();
				
				for ( Transaction t : alertList ) {
					AlertList.addAlert(t);
				}
				AlertPanel.drawTable();
			}
			
			// All brief entries gathered in this parse are added to BriefProjectList and the
			// project table is redrawn once.
			if ( qName.equals(("Projects"))) {
				state.pop();
				for ( BriefProject bp : briefProjectList) {
					BriefProjectList.addProject(bp);
				} 
				ProjectPanel.drawTable();
				return;
			}
			
			if ( qName.equals("Proj")) {
				state.pop();
				briefProjectList.add(bp);
				return;
			}
			
			if ( qName.equals("Description")) {
				state.pop();
				project.setDescription( elementValue.trim());
				return;
			}
			
			if ( qName.equals("Owner")) {
				state.pop();
				project.setOwner( person );
				return;
			}
			
			if ( qName.equals("OwnerAgent")) {
				state.pop();
				project.setAgent ( person );
				return;
			}
			
			if ( qName.equals("TenantContact")) {
				state.pop();
				project.setTenant ( person );
				return;
			}
			
			if ( qName.equals("Designer")) {
				state.pop();
				project.setDesigner ( person);
				return;
			}
			
			if ( qName.equals("RAS")) {
				state.pop();
				project.setRas ( person );
				return;
			}
			
			if ( qName.equals ("Transaction")) {
				state.pop();
				
				// The parent, read after the pop, decides the target: a project takes every
				// transaction and alertList only alerts, QuickTransactions takes all, Alerts keeps
				// only alerts, and any other parent drops it.
				if ( state.peek().equals("Project")) {
					project.addTransaction(transaction);
					if ( transaction.isAlert() ) {
						alertList.add(transaction);
					}
					return;
				}
				
				if ( state.peek().equals("QuickTransactions")) {
					quickTransactionList.addQT ( transaction );
					return;
				}
				
				if ( state.peek().equals("Alerts") &&  transaction.isAlert() ) {
					alertList.add(transaction);
					return;
				}
				
				return;
			}
			
			// The lower-case comment, alertComment and seq elements set text on the current
			// transaction, while capital Comment below belongs to the current report item.
			if ( qName.equals("comment")) {
				state.pop();
				transaction.setComment( elementValue.trim());
				return;
			}
			
			if ( qName.equals("alertComment")) {
				state.pop();
				transaction.setAlertComment ( elementValue.trim());
				return;
			}
			
			if ( qName.equals ("seq")) {
				state.pop();
				transaction.setSequenceNum ( elementValue.trim());
				return;
			}
			
			if ( qName.equals ( "Comment")) {
				state.pop();
				reportItem.setComment(elementValue.trim());
				return;
			}
			
			// The comment text is trimmed and the quick comment added to the list created by
			// QuickComments.
			if ( qName.equals ("QC")) {
				state.pop();
				qc.setComment( elementValue.trim() );
				qcList.add(qc);
				return;
			}
			
			if ( qName.equals("QuickComments")) {
				state.pop();
				quickCommentList.setQuickCommentList(qcList);
				return;
			}
			
			if ( qName.equals ("GeneralNotes")) {
				state.pop();
				report.setGeneralNotes( elementValue.trim());
				return;
			}
			
			if ( qName.equals("ReportItem")) {
				state.pop();
				report.addReportItem(reportItem);
				return;
			}
			
			// A report is attached according to its parent: a Project gets it as a project report
			// and ReportTemplates as a template; under any other parent it is dropped.
			if ( qName.equals("Report")) {
				state.pop();
				report.setSaved(true);
				
				if ( state.peek().equals("Project")) {
					project.addReport(report);	
				}
				
				if ( state.peek().equals("ReportTemplates")) {
					templateList.addTemplate(report);
				}
				
				return;
			}
			
			// The directory settings are ignored during import and when their text is blank, so a
			// stored value is never replaced by an empty one.
			if ( qName.equals("BackupDir")) {
				state.pop();
				if (function == ParseFunction.IMPORT) return;	// this does not get rewritten during import
				String s = elementValue.trim();
				if (s.equals("") ) return;
				Configuration.backupDir = elementValue.trim();
				return;
			}
			
			if ( qName.equals("ProjDir")) {
				state.pop();
				if (function == ParseFunction.IMPORT) return;	// this does not get rewritten during import
				String s = elementValue.trim();
				if (s.equals("") ) return;
				Configuration.projDir =  elementValue.trim();
				// The archive directory follows from the project directory, so it is rebuilt each
				// time ProjDir changes.
				Configuration.makeArchiveDir();
				return;
			}
					
			if ( qName.equals("ExportDir")) {
				state.pop();
				if (function == ParseFunction.IMPORT) return;	// this does not get rewritten during import
				String s = elementValue.trim();
				if (s.equals("") ) return;
				Configuration.exportDir = elementValue.trim();
				return;
			}
			
			if ( qName.equals("PhotoDir")) {
				Configuration.photoDir =  elementValue.trim();
				return;
			}
			
			// Paragraph text is not trimmed, so leading and trailing spaces inside a paragraph are
			// kept.
			if ( qName.equals("p")) {
				state.pop();
				// restore special characters
				body.add(restoreChars(elementValue));
				return;
			}
			
			if ( qName.equals("LetterBody")) {
				state.pop();
				letter.setBody( body);
				return;
			}
			
			if ( qName.equals("LetterTitle")) {
				state.pop();
				letter.setTitle( elementValue.trim());
				return;
			}
			
			if ( qName.equals("Letter")) {
				state.pop();
				letterList.add(letter);	
				return;
			}
			
			// The collected letters are handed to the shared LetterList in one call.
			if ( qName.equals("Letters")) {
				LetterList ll = LetterList.getLetterList();
				ll.insertLetterList(letterList);
				state.pop();
				return;
			}
			
			if ( qName.equals ("LetterHead")) {
				state.pop();
				LetterheadList.add(letterHead);
				return;
			}
			
			if ( qName.equals ("LetterHeads")) {
				state.pop();
				return;
			}
			
			if ( qName.equals ("Logo")) {
				state.pop();
				LogoList.add(logo);
				return;
			}
			
			if ( qName.equals ("Logos")) {
				state.pop();
				return;
			}
			
			
			// Elements with no case of their own, such as the wrappers Contacts and
			// ReportTemplates, just drop their state entry here.
			state.pop();
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * The parser has already decoded one level of entities, so this undoes a second level of
	 * escaping. For example, "&lt;b&gt;" becomes "<b>".
	 */
	private String restoreChars( String input) {
		// &amp; is replaced first, so an input of "&amp;lt;" becomes "&lt;" and then "<"; changing
		// this order changes such results.
		String output = input;
		output = output.replace("&amp;", "&");
		output = output.replace("&lt;", "<");
		output = output.replace("&gt;", ">");
		output = output.replace("&apos;", "'");
		output = output.replace("&quot;", "\"");
		return output;
	}
}
