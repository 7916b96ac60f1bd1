/*
 * Holds one requirement's number, titles and four ordered lists of text: description paragraphs,
 * advisories, exceptions and figure file names. Callers fill it through the set and add methods,
 * then read it back through the getters and the has/num checks. It is Serializable so that a whole
 * table of these objects can be written to and read from one object stream.
 */
package dataGeneration;

import java.io.Serializable;
import java.util.ArrayList;

public class TASRequirement implements Serializable{
	private static final long serialVersionUID = 921922288318193954L;
	private String number = "";
	private String title = "";
	/**
	 * Unlike number and title, this starts as null, so getShortTitle returns null until
	 * setShortTitle is called.
	 */
	private String shortTitle;
	
	/**
	 * Each list keeps the order in which entries were added, and duplicates are kept.
	 */
	private ArrayList<String> description = new ArrayList<String>();
	private ArrayList<String> advisory = new ArrayList<String>();
	private ArrayList<String> exception = new ArrayList<String>();
	private ArrayList<String> figures = new ArrayList<String>();
	
	public void setNumber(String number){
		this.number = number;
	}
	
	public String getNumber(){
		return number;
	}
	
	public boolean hasDescription(){
		if(description.size() > 0){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean hasExceptions(){
		if(exception.size() > 0){
			return true;
		}else{
			return false;
		}
	}
	
	public int numExceptions(){
		return exception.size();
	}
	
	public boolean hasAdvisory(){
		if(advisory.size() > 0){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean hasFigures(){
		if(figures.size() > 0){
			return true;
		}else{
			return false;
		}
	}
	
	public int numFigures(){
		return figures.size();
	}
	
	/**
	 * Only the first figure is checked: a requirement whose figures are "Table 2" and "fig.png"
	 * counts as having a table, while "fig.png" followed by "Table 2" does not. The hasFigures
	 * check comes first so that get(0) never runs on an empty list.
	 */
	public boolean hasTable(){
		if(hasFigures() && figures.get(0).contains("Table")){
			return true;
		}else{
			return false;
		}
	}

	public void setTitle(String title){
		this.title = title;
	}
	
	public void setShortTitle(String title){
		shortTitle = title;
	}
	
	
	public void addDescription(String description){
		this.description.add(description);
	}
	
	public void addAdvisory(String advisory){
		this.advisory.add(advisory);
	}
	
	public void addException(String exception){
		this.exception.add(exception);
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getShortTitle(){
		return shortTitle;
	}
	
	/**
	 * These getters return the list objects themselves, so a caller's edits change this
	 * requirement.
	 */
	public ArrayList<String> getDescription(){
		return description;
	}
	
	public ArrayList<String> getAdvisory(){
		return advisory;
	}
	
	public ArrayList<String> getException(){
		return exception;
	}
	
	public ArrayList<String> getFigures(){
		return figures;
	}
	
	public void addFigure(String fileName){
		figures.add(fileName);
	}
	
	/**
	 * Prints every field and list to standard output, one entry per line, for inspection.
	 */
	public void printRequirement(){
		System.out.println("\nNumber = " + number);
		System.out.println("Title = " + title);
		System.out.println("ShortTitle = " + shortTitle);
		
		System.out.println("Description:");
		for(int i = 0; i < description.size(); i++){
			System.out.println("\tDescription = " + description.get(i));
		}
		
		System.out.println("Exceptions:");
		for(int i = 0; i < exception.size(); i++){
			System.out.println("\tException = " + exception.get(i));
		}
		
		System.out.println("Advisories:");
		for(int j = 0; j < advisory.size(); j++){
			System.out.println("\tAdvisory = " + advisory.get(j));
		}
		
		System.out.println("Figures:");
		for(int j = 0; j < figures.size(); j++){
			System.out.println("\tFigure = " + figures.get(j));
		}
	}
}
