package baseClasses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import panels.ReportItemListComparator;

/**
 * The <code><b>Report</b></code> class manages a report object. It
 * contains methods for setting and retrieving values.
 */
public class Report 
{
	/**
	 * A Hashtable that contains all of the report items that
	 * are associated with the report, keyed by the item key.
	 */
	private Hashtable<String, ReportItem> reportList;
	
	/** The date for the report */
	private RAScalTime date;
	
	/** The date of inspection for the report */
	private RAScalTime inspectionDate;
	
	/** The title of the report. */
	private String title;
	
	/** The building code that is being use to check the project */
	private String code;
	
	/** General inspection notes. */
	private String generalNotes;
	
	/** True if the report has been saved. */
	private transient boolean saved;
	
	/** True if the report is definded as a template report */
	private boolean template;
	
	/** The unique ID for the report. */
	private long uniqueID;
	
	/** The compression factor for the photos. */
	private int compressionFactor;
	
	
	/**
	 * The class constructor.
	 */
	public Report()
	{
		// The ID comes from the millisecond clock, so two reports created in the same millisecond
		// share an ID.
		this.uniqueID = System.currentTimeMillis();
		this.reportList = new Hashtable<String, ReportItem>();
		// The report date is today; the inspection date starts undefined (all zeros).
		this.date = new RAScalTime(RAScalTime.Time.TIME_NOW);
		this.inspectionDate = new RAScalTime(RAScalTime.Time.TIME_NONE);
		this.compressionFactor = 2;
		this.saved = false;
		this.template = false;
		this.title = "";
		this.generalNotes = "";
	}
	
	/**
	 * This function sets the report unique ID.
	 * @param id The new ID
	 */
	public void setUniqueId(long id)
	{
		this.uniqueID = id;
	}
	
	/**
	 * This function sets the saved flag.
	 * @param save True if the report is saved
	 */
	public void setSaved(boolean save)
	{
		this.saved = save;
	}
	
	/**
	 * This function returns true if the report has a violation.
	 * @return True if the report has one or more violations
	 */
	public boolean hasViolations()
	{
		// isViolation reads the item status, so every stored item must have its status set or this
		// throws NullPointerException.
		Enumeration<String> list = this.reportList.keys();
		while(list.hasMoreElements())
		{
			String key = list.nextElement();
			ReportItem item = this.reportList.get(key);
			if(item.isViolation())
				return(true);
		}
		return(false);
	}
	
	/**
	 * This function returns true if the report has been saved;
	 * otherwise, it returns false.
	 * @return The save flag
	 */
	public boolean isSaved()
	{
		return(this.saved);
	}
	
	/**
	 * This function sets the template flag.
	 * @param temp True if the report is a template report
	 */
	public void setTemplate(boolean temp)
	{
		this.template = temp;
	}
	
	/**
	 * This function returns true if the report is a template report.
	 * @return The template flag
	 */
	public boolean isTemplate()
	{
		return(this.template);
	}

	/**
	 * This function returns true if the report is inspection documentation.
	 * @return True if an inspection report
	 */
	public boolean isInspection()
	{
		// This is a case-insensitive match anywhere in the title, so "Final Inspection" counts.
		// The title must not be null.
		if(this.title.toUpperCase().contains("INSP"))
			return(true);
		else
			return(false);
	}
	
	/**
	 * This function returns the unique ID of this report.
	 * @return The report unique ID
	 */
	public long getUniqueID()
	{
		return(this.uniqueID);
	}
	
	/**
	 * This function returns the code that is being used to check the report.
	 * If no code is set, the 2022 Texas Accessibility Standard is used.
	 * @return The code
	 */
	public String getCode()
	{
		// A null code is replaced and stored on first read. After this call is2012TAS returns
		// false, since the stored text no longer is null and has no "2012".
		if(this.code == null)
			this.code = "Texas Accessiblity Standard (2022)";
		return(this.code);
	}
	
	/**
	 * This function returns true if the standard is the 2012 TAS.
	 * @return True if the 2012 TAS is used 
	 */
	public boolean is2012TAS()
	{
		// A null code counts as the default 2022 TAS, so it gives false here, as does a set code
		// lacking the year.
		if((this.code == null) || !this.code.contains("2012"))
			return(false);
		return(true);
	}
	
	/**
	 * This function returns true if the standard is the 2022 TAS.
	 * @return True if the 2022 TAS is used 
	 */
	public boolean is2022TAS()
	{
		if((this.code != null) && !this.code.contains("2022"))
			return(false);
		return(true);
	}
	
	/**
	 * This function returns true if the standard is the PROW.
	 * @return True if the PROW is used 
	 */
	public boolean isPROW()
	{
		// Unlike the TAS checks, a null code gives false here and in the 1994 and ADA checks.
		if((this.code != null) && this.code.contains("Public"))
			return(true);
		return(false);
	}

	
	/**
	 * This function returns true if the standard is the 1994 TAS.
	 * @return True if the 1994 TAS is used
	 */
	public boolean is1994TAS()
	{
		if((this.code != null) && this.code.contains("1994"))
			return(true);
		return(false);
	}

	/**
	 * This function returns true if the standard is the ADA.
	 * @return True if the ADA is used
	 */
	public boolean isADA()
	{
		if((this.code != null) && this.code.contains("ADA"))
			return(true);
		return(false);
	}

	/**
	 * This function sets the report code.
	 * @param code The report code
	 */
	public void setCode(String code)
	{
		this.code = code;
	}
	
	/**
	 * This function returns the general inspection notes for this report.
	 * @return The general inspection notes
	 */
	public String getGeneralNotes()
	{
		// Whitespace is trimmed on read only; the stored notes keep it. Null notes would throw
		// here.
		return(this.generalNotes.trim());
	}
	
	/**
	 * This function sets the general inspection notes for this report
	 * @param comment The general inspection notes
	 */
	public void setGeneralNotes(String comment)
	{
		this.generalNotes = comment;
	}
	
	/**
	 * This function returns a deep copy of a report object.
	 */
	@Override
	public Report clone()
	{
		// new Report() supplies a fresh ID and date, which are then overwritten. The saved and
		// template flags are not copied, so the copy has both false.
		Report copy = new Report();
		copy.uniqueID = this.uniqueID;
		copy.title = new String(this.title);
		copy.date = this.date.clone();
		copy.inspectionDate = this.inspectionDate.clone();
		copy.code = (this.code != null) ? new String(this.code) : null;
		copy.compressionFactor = this.compressionFactor;
		copy.generalNotes = new String(this.generalNotes);
		Hashtable<String, ReportItem> newList = new Hashtable<String, ReportItem>();
		Enumeration<String> list = this.reportList.keys();
		while(list.hasMoreElements())
		{
			String key = list.nextElement();
			// Each item is cloned so that edits to the copy's item fields do not reach the
			// original.
			newList.put(key, this.reportList.get(key).clone());
		}
		copy.reportList = newList;
		return(copy);
	}
	
	//------------------------------------------------------------------------------------------
	// Report item functions
	//------------------------------------------------------------------------------------------
	/**
	 * This function adds a report item to the report.
	 * @param ri The report item to be added
	 */
	public void addReportItem(ReportItem ri)
	{
		// Items are keyed by their key, so adding an item with an existing key replaces the
		// earlier one.
		this.reportList.put(ri.getKey(), ri);
	}
	
	/**
	 * This function returns the list of report items.
	 * @return The list of ReportItems associated with this report.
	 */
	public Hashtable<String, ReportItem> getReportItems()
	{
		// This returns the live table; changes made through it change the report.
		return(this.reportList);
	}
	
	/**
	 * This function returns the report item associated with the key.
	 * @param key The access key for the requested report item
	 * @return The requested report item
	 */
	public ReportItem getReportItem(String key)
	{
		return(this.reportList.get(key));
	}
	
	/**
	 * This function builds an array list of keys sorted
	 * by the standard section name;
	 * @return An array list of sorted keys
	 */
	public ArrayList<String> getReportItemKeys()
	{
		//Get the report item list
		ReportItemListComparator comparator = new ReportItemListComparator();
		// Keys are collected first, then ordered by ReportItemListComparator.
		ArrayList<String> keyList = new ArrayList<String>();
		ArrayList<ReportItem> list = getReportItemList();
		
		//Store the key in the list
		for(ReportItem ri : list)
		{
			String key = ri.getKey();
			keyList.add(key);
		}
			
		//Sort the list
		Collections.sort(keyList, comparator);
		return(keyList);
	}
	
	/**
	 * This function returns the list of report items.
	 * @return The list of ReportItems associated with this report.
	 */
	public ArrayList<ReportItem> getReportItemList()
	{
		// The order follows Hashtable enumeration, which is unspecified. The list is new on each
		// call, but it holds the same item objects.
		ArrayList<ReportItem> al = new ArrayList<ReportItem>();
		
		Enumeration<String> reportItemList = this.reportList.keys();
		while(reportItemList.hasMoreElements())
		{
			String key = reportItemList.nextElement();
			al.add(this.reportList.get(key));
		}
		return(al);
	}
	
	/**
	 * This function deletes the reportItem associated with the passed key.
	 * @param key The key associated with the report item to be removed
	 */
	public void deleteReportItem(String key)
	{
		this.reportList.remove(key);
	}
	
	/**
	 * This function sets the date for this report.
	 * @param date The date for this report
	 */
	public void setDate(RAScalTime date)
	{
		this.date = date;
	}

	/**
	 * This function returns the date associated with this report.
	 * @return The date
	 */
	public RAScalTime getDate()
	{
		return(this.date);
	}
	
	/**
	 * This function sets the inspection date.
	 * @param date The date of inspection
	 */
	public void setInspectionDate(RAScalTime date)
	{
		this.inspectionDate = date;
	}
	
	/**
	 * This function returns the inspection date (if any is specified).
	 * @return The date of inspection for this report
	 */
	public RAScalTime getInspectionDate()
	{
		return(this.inspectionDate);
	}
	
	/**
	 * This function sets the title of the report.
	 * @param title The title
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	/**
	 * This function returns the title of the report.
	 * @return The report title
	 */
	public String getTitle()
	{
		return(this.title);
	}
	
	/**
	 * This function returns an XML string representation of this object.
	 * @return The XML representation of this object
	 */
	public ArrayList<String> toXML()
	{
		ArrayList<String> out = new ArrayList<String>();
		
		//Name and attributes
		out.add("<Report");
		out.add("  id=\"" + this.uniqueID + "\"");
		// The code is written as is; a code never set or read appears as the text null.
		out.add("  code=\"" + this.code + "\"");
		out.add("  template=\"" + (this.template ? "true" : "false") + "\"");
		out.add("  title=\"" + substituteChars(this.title) + "\"");
		out.add("  date=\"" + this.date.getTime() + "\"");
		out.add("  inspectionDate=\"" + this.inspectionDate.getTime() + "\"");
		out.add("  compressionFactor=\"" + this.compressionFactor + "\">");
		
		//General notes
		out.add("  <GeneralNotes> <![CDATA[" + String.valueOf(this.generalNotes).replace("]]>", "]]]]><![CDATA[>") + "]]>");
		out.add("  </GeneralNotes>");
		
		//Report items
		ArrayList<ReportItem> list = this.getReportItemList();
		for(ReportItem ri : list)
		{
			ArrayList<String> str = ri.getReportItemXML();
			for(String s : str)
			{
				// Item lines are indented to nest inside Report. Items whose status is null or
				// NONE add no lines.
				out.add("  " + s);
			}
		}
		
		//End it
		out.add("</Report>");
		return(out);
	}
	
	/**
	 * This function substitutes fixes a string for use by XML.
	 * @param input The string to be processed
	 * @return The XML safe string
	 */
	private String substituteChars(String input)
	{
		String output = input;
		// '&' must be replaced first, or the ampersands of the later entities would be escaped
		// again; "<" becomes "&lt;", not "&amp;lt;".
		output = output.replace("&", "&amp;");
		output = output.replace("<", "&lt;");
		output = output.replace(">", "&gt;");
		output = output.replace("'", "&apos;");
		output = output.replace("\"", "&quot;");
		return(output);
	}

	//---------------------------------------------------------------------------------------------
	// Photo functions
	//---------------------------------------------------------------------------------------------
	/**
	 * This function returns true if the report has one or more photos.
	 * @return True if the report has photos
	 */
	public boolean hasPhotos()
	{
		ArrayList<ReportItem> list = this.getReportItemList();
		for(ReportItem item : list)
		{
			if(item.getPhotos().size() > 0)
				return(true);
		}
		return(false);
	}
		
	/**
	 * This function returns an list of photo file names
	 * associated with the report.
	 * @return The photo list
	 */
	public ArrayList<String> getPhotoList()
	{
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<ReportItem> reportItems = this.getReportItemList();
		
		//Go through each report item looking for photos
		for(ReportItem ri : reportItems)
		{
			if(ri.getPhotos().size() > 0)
			{
				ArrayList<String[]> photos = ri.getPhotos();
				for(String[] s : photos)
				{
					// Element 0 of each photo array is the file name.
					list.add(s[0]);
				}
			}
		}
		return(list);
	}
	
	/**
	 * This function deletes all of the photos in this report.
	 */
	public void deletePhotos()
	{
		ArrayList<ReportItem> reportItems = this.getReportItemList();
		
		//Go through each report item looking for photos and remove them
		for(ReportItem ri : reportItems)
		{
			// Only the items' photo lists are cleared.
			if(ri.getPhotos().size() > 0)
				ri.clearPhotos();
		}
	}

	//-----------------------------------------------------------------------------------
	// Compression factor
	//-----------------------------------------------------------------------------------
	/**
	 * This function returns the compression factor for photos.
	 * @return The compression factor
	 */
	public int getCompressionFactor()
	{
		return(this.compressionFactor);
	}
	
	/**
	 * This function sets the compression factor for photos.
	 * @param compressionFactor The compression factor
	 */
	public void setCompressionFactor(int compressionFactor)
	{
		this.compressionFactor = compressionFactor;
	}
}
