package baseClasses;

import java.util.Calendar;

import utilities.Conversions;

/**
 * The <code><b>RAScalTime</b></code> class manages time 
 * values using the format: YYYYMMDDThhmmss. It contains methods
 * for setting and retrieving values.
 */
public class RAScalTime 
{
	/** An enumeration of the values for the class constructor. */
	public enum Time
	{
		/** Initialize the object to the current time. */
		TIME_NOW,
		/** Initialize the object so the time is undefined. */
		TIME_NONE
	}
	
	/** Identifies how the object is initialized. */
	private static Time startUp;
	
	/**
	 * The time as a string. Valid Java strings are of the format:
	 * <pre><b>YYYYMMDDThhmmss</b></pre> where YYYY = year, MM = month, 
	 * DD = day, hh = hour, mm = minute, and ss = second.
	 */
	private String time;
	
	/**
	 * This constructor initializes the class based on the 
	 * passed parameter.
	 * @param type An enumerated value that defines how the time is initialized.
	 */
	public RAScalTime(Time type)
	{
		// startUp is static, so each construction overwrites the one value shared by every
		// instance.
		startUp = type;
		if(startUp.equals(Time.TIME_NOW))
		{
			String theTime = null;
			//Init the calendar to get the system date
			Calendar cal = Calendar.getInstance();

			//Get the year, month, and date
			int year = cal.get(Calendar.YEAR);
			// Calendar.MONTH counts from zero (January is 0), so it is incremented to give 1 to
			// 12; March reads as 2 and is stored as "03".
			int month = cal.get(Calendar.MONTH);
			month++;
			int day = cal.get(Calendar.DAY_OF_MONTH);

			//Set the time as a string
			theTime = String.valueOf(year);
			// Month and day are padded to two digits so the fixed substring offsets used by the
			// getters hold; 7 March 2024 becomes "20240307T000000". Only the date is taken, so
			// hour, minute and second are always zero here.
			if(month < 10)
				theTime += "0" + String.valueOf(month);
			else
				theTime += String.valueOf(month);
			if(day < 10)
				theTime += "0";
			theTime += String.valueOf(day) + "T000000";

			this.time = theTime;
		}
		else
		{
			// The all-zero form marks an undefined time; getDate returns an empty string for it.
			this.time = "00000000T000000";
		}
	}
	
	/**
	 * This constructor initializes the class to the
	 * default start up state.
	 */
	public RAScalTime()
	{
		this.time = "00000000T000000";
	}

	/**
	 * This constructor initializes the class properties
	 * using the passed parameters.
	 * @param temp The time as a string in the format: <pre>
	 *             YYYYMMDDThhmmss</pre>
	 *               where YYYY = year, MM = month, DD = day, hh = hour, mm = minute,
	 *               and ss = second
	 */
	public RAScalTime(String temp)
	{
		// No format check is made here, unlike setTime; every getter assumes the 15-character
		// layout, and substring throws StringIndexOutOfBoundsException on a shorter string.
		this.time = temp;
	}
	
	/**
	 * This function returns a deep copy of the class object.
	 * @return A deep copy
	 */
	@Override
	public RAScalTime clone()
	{
		RAScalTime copy = new RAScalTime();
		copy.time = new String(this.time);
		return(copy);
	}
	
	/**
	 * This function returns the time.
	 * @return The time
	 */
	public String getTime()
	{
		return(time); 
	}

	/**
	 * This function returns the formatted date string as <pre>Month Day, Year</pre> format.
	 * @return The date
	 */
	public String getDate()
	{
		String shortDate = "";
		
		// A date whose year, month and day are all zero counts as undefined and gives an empty
		// string.
		if((this.getMonth() == 0) && (this.getYear() == 0) && (this.getDay() == 0))
			return("");
		
		// A month outside 1 to 12 leaves the name empty, so the result starts with a space.
		switch(this.getMonth())
		{
			case 1:
				shortDate = "January";
				break;
			case 2:
				shortDate = "February";
				break;
			case 3:
				shortDate = "March";
				break;
			case 4:
				shortDate = "April";
				break;
			case 5:
				shortDate = "May";
				break;
			case 6:
				shortDate = "June";
				break;
			case 7:
				shortDate = "July";
				break;
			case 8:
				shortDate = "August";
				break;
			case 9:
				shortDate = "September";
				break;
			case 10:
				shortDate = "October";
				break;
			case 11:
				shortDate = "November";
				break;
			case 12:
				shortDate = "December";
				break;
		}
		// The day is not padded here; "20240307T000000" gives "March 7, 2024".
		shortDate += " " + this.getDay() + ", " + this.getYear();
		return(shortDate); 
	}
	
	/**
	 * This function sets the time based on the passed
	 * time string.
	 * @param time The time as a string in the format: <pre>
	 *             YYYYMMDDThhmmss</pre>
	 *             where YYYY = year, MM = month, DD = day, hh = hour, mm = minute,
	 *             and ss = second
	 */
	public void setTime(String time)
	{
		//Check the send string first
		if(time.length() != 15 || (time.substring(8,9).equals("T") == false))
			return;
		// Reached only when the string is 15 characters long with 'T' at index 8; otherwise the
		// old value is kept. The digits themselves are not checked, and a null argument throws.
		this.time = time;
	}
	
	/**
	 * This function returns the year.
	 * @return The year
	 */
	public int getYear()
	{
		return(Conversions.toInteger(time.substring(0, 4)));
	}
	
	/**
	 * This function sets the year.
	 * @param year The new year
	 */
	public void setYear(int year)
	{
		// The year is not padded, so it must have exactly four digits for the month and day to
		// stay at offsets 4 and 6.
		String newYear = "" + year;
		this.time = newYear + this.time.substring(4);
	}
	
	/**
	 * This function returns the month.
	 * @return The month
	 */
	public int getMonth()
	{
		return(Conversions.toInteger(time.substring(4, 6)));
	}
	
	/**
	 * This function sets the month.
	 * @param month The new month
	 */
	public void setMonth(int month)
	{
		String newMonth = "";
		// Values under 10 get a leading zero; the value must be 0 to 99 to keep the field two
		// characters wide.
		if(month < 10)
			newMonth = "0" + month;
		else
			newMonth = "" + month;
		this.time = this.time.substring(0, 4) + newMonth + this.time.substring(6);
	}
	
	/**
	 * This function returns the day.
	 * @return The day
	 */
	public int getDay()
	{
		return(Conversions.toInteger(time.substring(6, 8)));
	}
	
	/**
	 * This function sets the day.
	 * @param day The new day
	 */
	public void setDay(int day)
	{
		String newDay = "";
		if(day < 10)
			newDay = "0" + day;
		else
			newDay = "" + day;
		this.time = this.time.substring(0, 6) + newDay + this.time.substring(8);
	}
	
	
	/**
	 * This function returns the hour.
	 * @return The hour
	 */
	public int getHour()
	{
		return(Conversions.toInteger(time.substring(9, 11)));
	}
	
	/**
	 * This function sets the hour.
	 * @param hour The new hour
	 */
	public void setHour(int hour)
	{
		String newHour = "";
		if(hour < 10)
			newHour = "0" + hour;
		else
			newHour = "" + hour;
		this.time = this.time.substring(0, 9) + newHour + this.time.substring(11);
	}
 
	/**
	 * This function returns the minute.
	 * @return The minute
	 */
	public int getMinute()
	{
		return(Conversions.toInteger(time.substring(11, 13))); 
	}
	
	/**
	 * This function returns the second.
	 * @return The second
	 */
	public int getSecond()
	{
		return(Conversions.toInteger(time.substring(13, 15))); 
	}
	
	/**
	 * This function will add days to the stored date and will return
	 * the new date.
	 * @param days The number of days to add to the date
	 * @return The new date
	 */
	public String addDays(int days)
	{
		// February is given 29 days when the year is divisible by 4.
		int[] maxDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
		
		//Get the year and check the leap year
		int year = Conversions.toInteger(this.time.substring(0, 4));
		if((year % 4) == 0)
			maxDays[1] = 29;
		
		//Get the month and day
		int month = Conversions.toInteger(this.time.substring(4, 6));
		int day = Conversions.toInteger(this.time.substring(6, 8));
		
		//Add the days and calculate the year, month and day
		int sum = day + days;
		// Whole months are subtracted until the day fits. 20240130 plus 5 gives a sum of 35; minus
		// January's 31 leaves 4 in month 2, so the result is 20240204. On a year rollover,
		// February's length is reset for the new year.
		while(sum > maxDays[month - 1])
		{
			sum = sum - maxDays[month - 1];
			month++;
			if(month > 12)
			{
				month = 1;
				year++;
				if((year % 4) == 0)
					maxDays[1] = 29;
				else
					maxDays[1] = 28;
			}
		}
		
		// This changes the object itself as well as returning the new string.
		this.setYear(year);
		this.setMonth(month);
		this.setDay(sum);
		String newDate = this.getTime();
		return(newDate);
	}
}
