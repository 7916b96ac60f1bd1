package parsers;

import java.awt.Point;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is for parsing a single line for tags and assigning properties to
 * parts of it.
 */
public class LineParser {

  /**
   * Lazy, so it matches from '<' to the first '>' after the name.
   */
  private String tagRegex = "</*[a-zA-Z]+?\\w*?.*?>";
  private String tag;
  private String tagType;
  private String property;
  private Pattern pattern = Pattern.compile(tagRegex);
  private Matcher matcher;
  private ArrayList<String> state;
  private ArrayList<String> output = new ArrayList<String>();
  private ArrayList<String> properties = new ArrayList<String>();

  public LineParser() {
    this.state = new ArrayList<String>();
  }

  /**
   * @return ArrayList of Strings without tags
   */
  public ArrayList<String> getOutput() {
    return this.output;
  }

  /**
   * Call to get formatting information for each substring seperated by tags
   * 
   * @return Custom properties associated w/ each substring
   */
  public ArrayList<String> getProperties() {
    return this.properties;
  }

  /**
   * Used to interpret xml tags
   * 
   * @return The current environment of the parser, or null if there is none.
   *         Ex: <Sup><Bold> returns Bold
   */
  private String getCurrentState() {
    // With an empty stack the result is null, so "/" + null never equals a real tag.
    if (this.state.size() > 0) {
      return this.state.get(this.state.size() - 1);
    } else {
      return null;
    }
  }

  /**
   * Finds a tag and returns the Point where it is found. The Point is (-1, -1)
   * if nothing is found.
   * 
   * @param in A line to find a tag on
   * @return A point holding the start and end index of the tag found
   */
  private Point findTag(String in) {
    Point boundary = new Point();
    this.matcher = this.pattern.matcher(in);
    if (this.matcher.find()) {
      boundary.setLocation(this.matcher.start(), this.matcher.end());
    } else {
      boundary.setLocation(-1, -1);
    }
    return boundary;
  }

  /**
   * This is the main method for parsing a line. Interprets the tags
   * 
   * @param in Any line of an xml document
   */
  public void parseLine(String in) {
    Point index = new Point();
    String line = in;
    boolean hasTags;
    // The property string and the state stack both carry over from earlier lines.
    if (this.property == null) {
      this.property = "";
    }
    // Loops until findTag reports no match; that final pass stores the text after the last tag
    // with the property still in effect.
    while (index.y != -1) {
      hasTags = false;
      index = findTag(line); // Find a tag
      if (index.x >= 0 && index.y >= 0) { // Does this have a tag
        hasTags = true;
      }
      if (index.x >= 0) { // Tag found

        this.tag = line.substring(index.x, index.y); // The tag itself

        this.tagType = tagType(this.tag); // Get tag type

        // Text before the tag is stored before the property changes, so it keeps the formatting in
        // effect before this tag. The output and properties lists grow together and stay the same
        // length across calls.
        this.output.add(line.substring(0, index.x));
        this.properties.add(this.property);

        // Now we look up the property for the substring stored above
        if (this.tagType.equals("/" + getCurrentState())) { // Closing tag of
                                                            // the current
                                                            // environment
          // drop the property added for this environment
          if (getCurrentState().equals("Sup")) {
            // Each known environment appends exactly one letter on opening, so closing drops the
            // last letter. For example, "a<Bold>b</Bold>c" gives output a, b, c with properties
            // "", "b", "".
            this.property = this.property.substring(0, this.property.length() - 1);
          } else if (getCurrentState().equals("Sub")) {
            this.property = this.property.substring(0, this.property.length() - 1);
          } else if (getCurrentState().equals("Bold")) {
            this.property = this.property.substring(0, this.property.length() - 1);
          } else if (getCurrentState().equals("Underline")) {
            this.property = this.property.substring(0, this.property.length() - 1);
          } else if (getCurrentState().equals("Italic")) {
            this.property = this.property.substring(0, this.property.length() - 1);
          }
        } else
        // here we change the property of the next substring depending on what
        // env we find
        if (this.tagType.equals("Sup")) {
          this.property = this.property + "S";
        } else if (this.tagType.equals("Sub")) {
          this.property = this.property + "s";
        } else if (this.tagType.equals("Bold")) {
          this.property = this.property + "b";
        } else if (this.tagType.equals("Underline")) {
          this.property = this.property + "u";
        } else if (this.tagType.equals("Italic")) {
          this.property = this.property + "i";
        }

      }
      if (index.y >= 0) {
        line = line.substring(index.y);
      }

      if (hasTags) {
        // Unknown tag names are pushed too, and they are popped only by their matching closing
        // tag.
        nextState(this.tagType);
      } else {
        this.output.add(line);
        this.properties.add(this.property);
      }
    }
  }

  /**
   * Get the xml environment of a tag
   * 
   * @param tag xml tag to check type
   * @return A type of xml tag, or "ERROR" if none is found
   */
  public String tagType(String tag) {

    // A name followed by whitespace or '>'. For example, "</Sup>" gives "/Sup>", then "/Sup".
    // "<Bold x='1'>" gives "Bold ", trimmed to "Bold".
    String tagPat = "/*\\w+[\\s>]";
    Pattern pattern = Pattern.compile(tagPat);
    Matcher matcher = pattern.matcher(tag);

    if (matcher.find()) {
      String cleanTag = matcher.group();
      cleanTag = cleanTag.replace(">", "");
      return cleanTag.trim();
    } else {
      return "ERROR";
    }
  }

  /**
   * Enter a new environment or exit the current one. nextState adds or removes
   * environments from this.state, which tracks environments.
   * 
   * @param tag Any xml tag found in a line of an xml doc.
   */
  public void nextState(String tag) {
    // If it is an ending tag and the previous tag was the matching start tag
    if (this.state.size() > 0 && tag.equals("/" + this.state.get(this.state.size() - 1))) {
      this.state.remove(this.state.size() - 1);
    } else {
      this.state.add(tag);
    }
  }
}
