/*
 * Holds a postal address as six strings. Every setter turns null into "", so getFullAddress and
 * the XML writer never need a null check. clone is shallow, which is enough because Java strings
 * can't be changed.
 */
package baseClasses;

import java.util.ArrayList;

/*
 * The class Location holds a street address. Getters never return null.
 */
public class Location implements Cloneable {
	private String address = "";
	private String address2 = "";
	private String city = "";
	private String county = "";
	private String state = "";
	private String zip = "";

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = notNull(address);
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = notNull(address2);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = notNull(city);
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = notNull(county);
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = notNull(state);
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = notNull(zip);
	}

	/**
	 * One line: address, address2, "city, state zip"; empty parts are left out.
	 */
	public String getFullAddress() {
		// Worked example: address "1 Main St", address2 "", city "Troy", state "", zip "12180".
		// The city line becomes "Troy", then "Troy 12180", and the result is "1 Main St, Troy
		// 12180". All parts empty gives "".
		String out = address;
		if (!address2.isEmpty()) out += (out.isEmpty() ? "" : ", ") + address2;
		String cityLine = city + (city.isEmpty() || state.isEmpty() ? "" : ", ") + state;
		// trim removes the joining space when either the zip or the city and state part is empty.
		cityLine = (cityLine + " " + zip).trim();
		if (!cityLine.isEmpty()) out += (out.isEmpty() ? "" : ", ") + cityLine;
		return out;
	}

	@Override
	public Location clone() {
		try {
			// Object.clone copies the six references; the class implements Cloneable, so the catch
			// is never reached.
			return (Location) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public ArrayList<String> getLocationXML() {
		ArrayList<String> out = new ArrayList<String>();
		out.add("<Location");
		// Each value is quoted as an attribute after Person.substituteChars; county is written
		// here even though getFullAddress leaves it out.
		out.add("  address=\"" + Person.substituteChars(address) + "\"");
		out.add("  address2=\"" + Person.substituteChars(address2) + "\"");
		out.add("  city=\"" + Person.substituteChars(city) + "\"");
		out.add("  county=\"" + Person.substituteChars(county) + "\"");
		out.add("  state=\"" + Person.substituteChars(state) + "\"");
		out.add("  zip=\"" + Person.substituteChars(zip) + "\"");
		out.add("/>");
		return out;
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}
}
