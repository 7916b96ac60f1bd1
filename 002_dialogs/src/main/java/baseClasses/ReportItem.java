package baseClasses;

import java.util.ArrayList;

/**
 * The <code><b>ReportItem</b></code> class manages the
 * properties that define a single item in a report. It
 * contains methods for classifying and commenting on the
 * status of the section item.
 */
public class ReportItem 
{
	/** An enumeration of the report item status codes. */
	public enum Status
	{
		/** The status is undefined */
		NONE,
		/** The section items pass inspection.*/
		ACCEPTABLE,
		/** The section does not pass inspection. */
		VIOLATION,
		/** The section contains information that is not part of the standard. */
		INFO,
		/** The section item should have been investigated but no determination was made. */
		NOT_NOTED,
		/** The section item does not apply*/
		NOT_APPLICABLE
	}
	
	/** The building code section name */
	private String key;
	
	/**
	 * This variable specifies the status of the
	 * section item. 
	 */
	private Status status;
	
	/**
	 * This variable contains the comment associated
	 * to an item if it is a violation.
	 */
	private String comment;
	
	/** Contains a list of file names that are associated with this item. */
	private ArrayList<String> figures;
	
	/** 
	 * This array list matches the exceptions in the building code 
	 * item. Each item in the list is boolean and is used to 
	 * determine if the exception is printed in the report.
	 */
	private ArrayList<Boolean> exceptions;
	
	/**
	 * This variable indicates if the general advisory 
	 * is printed with the violation.
	 */
	private boolean printAdvisory;
	
	/** A list of images associated with this report item */
	private ArrayList<String[]> photos;
	
	/**
	 * This constructor is used when making a copy of
	 * a report item.
	 */
	private ReportItem()
	{
		// Used only by clone; the key is left null for clone to fill in.
		this.key = null;
		this.comment = "";
		this.status = null;
		this.exceptions = new ArrayList<Boolean>();
		this.printAdvisory = true;
		this.photos = new ArrayList<String[]>();
		this.figures = new ArrayList<String>();
	}
	
	/**
	 * The class constructor.
	 * @param key The access key
	 */
	public ReportItem(String key)
	{
		this.key = key;
		this.comment = "";
		// Status starts null. isViolation, isAcceptable and isInfo throw NullPointerException
		// until setStatus is called.
		this.status = null;
		this.exceptions = new ArrayList<Boolean>();
		this.printAdvisory = true;
		this.photos = new ArrayList<String[]>();
		this.figures = new ArrayList<String>();
	}
	
	/**
	 * This function returns a copy of a report item.
	 * @return The copy
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ReportItem clone()
	{
		ReportItem copy = new ReportItem();
		copy.key = this.key;
		copy.status = this.status;
		copy.comment = new String(this.comment);
		// ArrayList.clone is shallow: the lists are new, but the String[] photo arrays are shared
		// with the original.
		copy.exceptions = (ArrayList<Boolean>)this.exceptions.clone();
		copy.printAdvisory = this.printAdvisory;
		copy.figures = (ArrayList<String>)this.figures.clone();
		copy.photos = (ArrayList<String[]>)this.photos.clone();
		return(copy);
	}
	
	/**
	 * This function returns true if the section status is
	 * set to <code><b>VIOLATION</b></code>. Otherwise
	 * it returns false.
	 */
	public boolean isViolation()
	{
		// A null status throws NullPointerException here.
		return(this.status.equals(Status.VIOLATION));
	}
	
	/**
	 * This function returns true if the section status is
	 * set to <code><b>ACCEPTABLE</b></code>. Otherwise
	 * it returns false.
	 */
	public boolean isAcceptable()
	{
		return(this.status.equals(Status.ACCEPTABLE));
	}
	
	/**
	 * This function returns true if the section status is
	 * set to <code><b>INFO</b></code>. Otherwise
	 * it returns false.
	 */
	public boolean isInfo()
	{
		return(this.status.equals(Status.INFO));
	}

	/**
	 * This function returns the unique key.
	 * @return The key
	 */
	public String getKey()
	{
		return(this.key);
	}
	
	/**
	 * This function sets the unique key.
	 * @param key The unique key
	 */
	public void setKey(String key)
	{
		this.key = key;
	}
	
	/**
	 * This function sets the exception print 
	 * list.
	 * @param print The list of exceptions to print
	 */
	public void setExceptionPrintList(ArrayList<Boolean> print)
	{
		// The given list itself is stored, so later changes by the caller show here.
		this.exceptions = print;
	}
	
	/**
	 * This function returns the exception
	 * print list.
	 * @return The list of exceptions to be printed
	 */
	public ArrayList<Boolean> getExceptionPrintList()
	{
		return(this.exceptions);
	}
	
	/**
	 * This function sets the print advisory flag.
	 * @param flag The print advisory flag
	 */
	public void setPrintAdvisory(boolean flag)
	{
		this.printAdvisory = flag;
	}

	/**
	 * This function returns the print advisory flag.
	 * @return The print advisory flag
	 */
	public boolean getPrintAdvisory()
	{
		return(this.printAdvisory);
	}

	/**
	 * This function sets the status of the reported
	 * section item.
	 * @param status The status
	 */
	public void setStatus(Status status)
	{
		this.status = status;
	}
	
	/**
	 * This function returns the status of the
	 * section item.
	 * @return The status
	 */
	public Status getStatus()
	{
		return(this.status);
	}
	
	/**
	 * This function returns the comment of the 
	 * section item.
	 * @return The comment
	 */
	public String getComment()
	{
		return(this.comment);
	}
	
	/**
	 * This function sets the comment associated
	 * to a violated section item.
	 * @param string The comment
	 */
	public void setComment(String string)
	{
		this.comment = string;
	}
	
	/**
	 * This function replaces the figures of the item with a list of figures.
	 * @param fileNames An ArrayList of fileNames
	 */
	public void addFigures(ArrayList<String> fileNames)
	{
		// Clearing first makes this a replacement. If the item's own figure list is passed in, it
		// ends up empty.
		this.figures.clear();
		for(String s : fileNames)
		{
			figures.add(s);
		}
	}
	
	/**
	 * This function add a file name to the figure list.
	 * @param fileName The file name
	 */
	public void addFigure(String fileName)
	{
		figures.add(fileName);
	}
	
	/**
	 * This function removes a file name from the figure list.
	 * @param fileName The file name
	 */
	public void deleteFigure(String fileName)
	{
		// Only the first equal entry is removed; nothing happens if it is absent.
		figures.remove(fileName);
	}
	
	/**
	 * This function returns a list of file names
	 * that are associated with this item.
	 * @return The list of file names
	 */
	public ArrayList<String> getFigures()
	{
		return(this.figures);
	}
	
	/**
	 * This function adds a photo to the array list 
	 * for this report item.
	 * @param photo The photo
	 */
	public void addPhoto(String[] photo)
	{
		this.photos.add(photo);
	}
	
	/**
	 * This function adds a photo ArrayList to 
	 * this report item.
	 * @param photoList An array list of photos
	 */
	public void addPhotos(ArrayList<String[]> photoList)
	{
		for(String[] photo : photoList)
		{
			this.photos.add(photo);
		}
	}
	
	/**
	 * This function clears the photos associated
	 * with this report item.
	 */
	public void clearPhotos()
	{
		this.photos.clear();
	}

	/**
	 * This function deletes the specified photo.
	 * @param index The array index of the photo
	 */
	public void deletePhoto(int index)
	{
		// An index out of range throws IndexOutOfBoundsException.
		this.photos.remove(index);
	}
	
	/**
	 * This function returns the number of photos
	 * associated with this report item.
	 * @return The number of associated photos
	 */
	public int numPhotos()
	{
		return(this.photos.size());
	}
	
	/**
	 * This function returns the photos associated with
	 * this report item.
	 * @return The array list of photos
	 */
	public ArrayList<String[]> getPhotos()
	{
		return(this.photos);
	}
	
	/**
	 * This function returns a well form ReportItem XML string.
	 * @return The ReportItem string
	 */
	public ArrayList<String> getReportItemXML()
	{
		ArrayList<String> out = new ArrayList<String>();
		
		//Make sure there is a status to report
		if(this.status == null)
			return(out);
		// Null and NONE items produce no lines, so they are left out of the saved XML.
		if(this.status.equals(Status.NONE))
			return(out);
		
		//Start creating the ReportItem string
		out.add("<ReportItem");
		out.add("  Key=" + "\"" + this.key + "\"");
		out.add("  Status=" + "\"" + this.status + "\"");
		out.add("  PrintAdvisory=" + "\"" + this.printAdvisory + "\">");
		
		String s0 = "  <Exceptions ex=\"";
		// Flags are written as 1 or 0, each followed by a space; [true, false, true] gives ex="1 0
		// 1 ". The element is omitted when the list is empty.
		for(boolean e : this.exceptions)
		{
			if(e)
				s0 += "1 ";
			else
				s0 += "0 ";
		}
		s0 += "\"/>";
		if(this.exceptions.size() > 0)
			out.add(s0);
		
		//Figures
		for(String f : this.figures)
		{
			// The regex matches one backslash, so only the last path segment is kept;
			// "C:\figs\a.png" is saved as "a.png". Forward slashes are not split.
			String[] temp = f.split("\\\\");
			out.add("  <Figure file=" + "\"" + substituteChars(temp[temp.length - 1]) + "\"/>");
		}
	
		//Add comment
		out.add("  <Comment> <![CDATA[" + String.valueOf(this.comment).replace("]]>", "]]]]><![CDATA[>") + "]]>");
		out.add("  </Comment>");

		//Add the photos
		if(this.photos.size() > 0)
		{
			for(String[] s : this.photos)
			{
				out.add("  <Photo");
				// Each photo array needs at least two entries: index 0 is the file and index 1 is
				// the caption.
				out.add("    file=" + "\"" + substituteChars(s[0]) + "\"");
				out.add("    caption=" + "\"" + substituteChars(s[1]) + "\"");
				out.add("    />");
			}
		}
		
		//Close it out
		out.add("</ReportItem>");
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
		// '&' goes first so that the entities added afterwards are not escaped twice.
		output = output.replace("&", "&amp;");
		output = output.replace("<", "&lt;");
		output = output.replace(">", "&gt;");
		output = output.replace("'", "&apos;");
		output = output.replace("\"", "&quot;");
		return(output);
	}
}
