package baseClasses;

import java.util.ArrayList;

import utilities.Conversions;

/**
 * The <code><b>Transaction</b></code> class manages the
 * saved transactions associate with the project. It
 * contains methods for storing and retrieving values.
 */
public class Transaction 
{
	/**
	 * The unique ID for the transaction.
	 */
	private long uniqueID;
	
	/**
	 * The parent ID for this Transaction.
	 */
	private Long parentID;
	
	/**
	 * The date of the transaction.
	 */
	private RAScalTime date;
	
	/**
	 * Comments regarding the transaction.
	 */
	private String comment;
	
	/**
	 * The Texas Department of Licensing and Regulation
	 * sequence number.
	 */
	private String sequenceNum;
	
	/**
	 * An alert comment associated with the alert.
	 */
	private String alertComment;
	
	/**
	 * True if an alert is set for the transaction.
	 * The default is <code><b>false</b></code>.
	 */
	private boolean alert;
	
	/**
	 * Indicates if the transaction has occured.
	 */
	private boolean triggered;
	
	/**
	 * This boolean indicates if the project is being
	 * submitted to Texas Department of Licensing and Regulation.
	 */
	private boolean forTDLR;
	
	/**
	 * This index indicates a selection for the alert.
	 * <code><b>0</b></code> means no alert.
	 */
	private int alertSelectionIndex;
	
	/**
	 * The class constructor.
	 */
	public Transaction()
	{
		// The ID comes from the millisecond clock, moved forward so that each transaction gets its
		// own ID.
		this.uniqueID = Conversions.newID();
		// A parent ID of 0 means no parent project.
		this.parentID = (long) 0;
		this.date = new RAScalTime(RAScalTime.Time.TIME_NOW);
		this.comment = "";
		this.alertComment = "";
		this.sequenceNum = "";
		this.forTDLR = false;
		this.alert = false;
		this.triggered = false;
		this.alertSelectionIndex = 0;
	}

	/**
	 * This constructor creates a new object and assigns
	 * the parent ID to the passed project.
	 * @param parent The parent (project) for this transaction
	 */
	public Transaction(Project parent)
	{
		this.uniqueID = Conversions.newID();
		// The parent must not be null here, unlike in the three-argument constructor.
		this.parentID = parent.getUniqueID();
		this.date = new RAScalTime(RAScalTime.Time.TIME_NOW);
		this.comment = "";
		this.alertComment = "";
		this.sequenceNum = "";
		this.forTDLR = false;
		this.alert = false;
		this.triggered = false;
		this.alertSelectionIndex = 0;
	}
	
	/**
	 * This constructor creates a new triggered alert transaction and assigns
	 * the parent ID to the passed project.
	 * @param parent The parent (project) for this transaction
	 * @param date The date of the transaction
	 * @param comment The transaction comment
	 */
	public Transaction(Project parent, RAScalTime date, String comment)
	{
		this.uniqueID = Conversions.newID();
		// A null parent gives a parent ID of 0.
		if(parent != null)
			this.parentID = parent.getUniqueID();
		else
			this.parentID = (long) 0;
		// The given date object is stored, not copied, so it is shared with the caller.
		this.date = date;
		this.comment = comment;
		this.alertComment = "";
		this.sequenceNum = "";
		this.forTDLR = false;
		// This marks a triggered alert with selection index 1.
		this.alert = true;
		this.triggered = true;
		this.alertSelectionIndex = 1;
	}
	
	/**
	 * This function returns a deep copy of the class object.
	 * @return A deep copy
	 */
	@Override
	public Transaction clone()
	{
		// Every field is overwritten after construction, including the ID, so the copy has the
		// same ID as the original.
		Transaction copy = new Transaction();
		copy.setAlert(this.isAlert());
		copy.setAlertSelectionIndex(this.getAlertSelectionIndex());
		copy.setComment(new String(this.getComment()));
		copy.setAlertComment(new String(this.getAlertComment()));
		copy.setSequenceNum(new String(this.getSequenceNum()));
		copy.setDate(this.getDate().clone());
		copy.setForTDLR(this.isForTDLR());
		copy.setTriggered(this.isTriggered());
		copy.setUniqueID(this.getUniqueID());
		// Passing the Long picks the setParentID(Long) overload, so a null parent ID is kept as
		// null.
		copy.setParentID(this.parentID);
		return(copy);
	}
	
	/**
	 * This function returns a copy of the class object;
	 * but the unique ID and date are not copied and the
	 * parent ID is taken from the passed project.
	 * @param parent The parent (project) for the copy
	 * @return A copy
	 */
	public Transaction clone(Project parent)
	{
		// The constructor supplies a fresh ID, today's date and the new parent's ID; the parent
		// must not be null.
		Transaction copy = new Transaction(parent);
		copy.setAlert(this.isAlert());
		copy.setAlertSelectionIndex(this.getAlertSelectionIndex());
		copy.setComment(new String(this.getComment()));
		copy.setAlertComment(new String(this.getAlertComment()));
		copy.setSequenceNum(new String(this.getSequenceNum()));
		copy.setForTDLR(this.isForTDLR());
		copy.setTriggered(this.isTriggered());
		return(copy);
	}
	
	/**
	 * This function returns true if the transaction was submitted
	 * to Texas Department of Licensing and Regulation.
	 * @return True if the project was submitted
	 */
	public boolean isForTDLR()
	{
		return(forTDLR);
	}

	/**
	 * This function sets the forTDLR flag. 
	 * @param forTDLR Set to <code><b>true</b></code> if submitted to TDLR
	 */
	public void setForTDLR(boolean forTDLR)
	{
		this.forTDLR = forTDLR;
	}
	
	/**
	 * This function returns the unique ID of this object.
	 * @return The unique ID
	 */
	public long getUniqueID()
	{
		return(uniqueID);
	}
	
	/**
	 * This function returns the parent ID for this.
	 * @return The parent ID
	 */
	public Long getParentID()
	{
		return(parentID);
	}
	
	/**
	 * This function sets the parent of this object
	 * @param parentID The ID of the parent
	 */
	public void setParentID(long parentID)
	{
		// A long argument is boxed into the Long field.
		this.parentID = parentID;
	}
	
	/**
	 * This function returns the date of the transaction.
	 * @return The date of the transaction.
	 */
	public RAScalTime getDate()
	{
		return(date);
	}
	
	/**
	 * This function returns the comment associated with
	 * the transaction.
	 * @return The comment
	 */
	public String getComment()
	{
		return(comment);
	}
	
	/**
	 * This function returns the alert comment associated 
	 * with this transaction.
	 * @return The alert comment
	 */
	public String getAlertComment()
	{
		return(this.alertComment);
	}
	
	/**
	 * This function returns true if the alert is set;
	 * otherwise, it returns false.
	 * @return True if an alert is added
	 */
	public boolean isAlert()
	{
		return(this.alert);
	}
	
	/**
	 * This function returns the index of the alert
	 * selection. 
	 * @return The alert selection index
	 */
	public int getAlertSelectionIndex()
	{
		return(this.alertSelectionIndex);
	}
	
	/**
	 * This function returns true if the transaction
	 * has taken place.
	 * @return True if the transaction has occured
	 */
	public boolean isTriggered()
	{
		return(this.triggered);
	}

	/**
	 * This function sets the unique ID of the object.
	 * @param ID The unique ID
	 */
	public void setUniqueID(long ID)
	{
		this.uniqueID = ID;
	}
	
	/**
	 * This function sets the parent ID of this object  
	 * Invoking this function will disassociate the
	 * transaction from its original parent.
	 * @param parentID The ID of the parent
	 */
	public void setParentID(Long parentID)
	{
		this.parentID = parentID;
	}

	/**
	 * This function sets the date of the transaction object.
	 * @param date The date
	 */
	public void setDate(RAScalTime date)
	{
		this.date = date;
	}
	
	/**
	 * This function sets the comment associated with the transaction.
	 * @param comment The comment
	 */
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	
	/**
	 * This function sets the alert comment associated 
	 * with the transaction.
	 * @param comment The alert comment.
	 */
	public void setAlertComment(String comment)
	{
		this.alertComment = comment;
	}
	
	/**
	 * This function returns the sequence number.
	 * @return The Texas Department of Licensing and Regulation number
	 */
	public String getSequenceNum()
	{
		return(sequenceNum);
	}
	
	/**
	 * This function sets the Texas Department of Licensing and Regulation 
	 * sequence number.
	 * @param sequenceNum The TDLR number
	 */
	public void setSequenceNum(String sequenceNum)
	{
		this.sequenceNum = sequenceNum;
	}
	
	/**
	 * This function sets the alert value.
	 * @param value The alert value
	 */
	public void setAlert(boolean value)
	{
		this.alert = value;
	}
	
	/**
	 * This function sets the alert index value.
	 * @param value The alert index value
	 */
	public void setAlertSelectionIndex(int value)
	{
		this.alertSelectionIndex = value;
	}
	
	/**
	 * This function sets the transaction triggered value.
	 * @param val The triggered value
	 */
	public void setTriggered(boolean val)
	{
		this.triggered = val;
	}

	/**
	 * This function outputs the transaction in XML.
	 * @return The XML lines
	 */
	public ArrayList<String> toXML()
	{
		ArrayList<String> out = new ArrayList<String>();
		
		out.add("<Transaction");
		out.add("  id=\"" + this.getUniqueID() + "\"");
		// A null parent ID is written as the text null.
		out.add("  parent=\"" + this.getParentID() + "\"");
		out.add("  date=\"" + this.getDate().getTime() + "\"");
		out.add("  forTDLR=\"" + (this.isForTDLR() ? "true" : "false") + "\"");
		out.add("  alert=\"" + (this.isAlert()) + "\"");
		out.add("  triggered=\"" + this.isTriggered() + "\"");
		out.add("  alertIndex=\"" + this.getAlertSelectionIndex() + "\">");
		
		//Transaction comment
		out.add("  <comment> <![CDATA[" + String.valueOf(this.getComment()).replace("]]>", "]]]]><![CDATA[>") + "]]>");
		out.add("  </comment>");
		
		//Alert comment
		out.add("  <alertComment> <![CDATA[" + String.valueOf(this.getAlertComment()).replace("]]>", "]]]]><![CDATA[>") + "]]>");
		out.add("  </alertComment>");
		
		//Sequence number comment
		out.add("  <seq> <![CDATA[" + this.getSequenceNum() + "]]>");
		out.add("  </seq>");
		
		out.add("</Transaction>");
		
		return(out);
	}
}
