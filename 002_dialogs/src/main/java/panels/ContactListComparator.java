/*
 * Orders Person objects for the contact table by the column and direction set on it. Text fields
 * are compared case-insensitively, except the phone number.
 */
package panels;

import baseClasses.Person;

import java.util.Comparator;

/** This class is used to sort the Person Table.
 * 
 */
public class ContactListComparator implements Comparator<Person> {
	public static final int 	NAME = 0;				
	public static final int 	COMPANY = 1;
	public static final int 	CITY = 2; 
	public static final int 	PHONE = 3; 
	public static final int 	EMAIL = 4; 
    
	public static final int 	ASCENDING = 0;
	public static final int 	DESCENDING = 1;

	/**
	 * Defaults to 0, which is NAME.
	 */
	private int                 column;
	private int                 direction = ASCENDING;

	@Override
	public int compare(Person p1, Person p2) {
		int rc = 0;

		// An unknown column leaves rc at 0, so every pair compares equal and the sort keeps the
		// existing order.
		switch(column) {
		case NAME:
			rc = p1.getNameLastFirst().toLowerCase().compareTo(p2.getNameLastFirst().toLowerCase());
			break;

		case COMPANY:
			rc = p1.getCompany().toLowerCase().compareTo(p2.getCompany().toLowerCase());
			break;

		case CITY:
			rc = (p1.getCity().toLowerCase().compareTo(p2.getCity().toLowerCase()));
			break;

		case PHONE:
			// Phone numbers are compared exactly as stored, with case and formatting included.
			rc = p1.getPhoneNum().compareTo(p2.getPhoneNum());
			break;

		case EMAIL:
			rc = (p1.getEmail().toLowerCase().compareTo(p2.getEmail().toLowerCase()));
			break;
		default:
			break;
		}
		// Descending order negates the result; for example, a result of 3 for ascending becomes
		// -3.
		if(direction == DESCENDING)	rc = -rc;
		return rc;
	}

	public void setColumn(int column) {
		this.column = column;
	}
	
	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void reverseDirection() {
		// setting direction to zero or one; 1 - direction
		// returns its opposite
		this.direction = 1 - direction;
	}
}
