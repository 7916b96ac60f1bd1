/*
 * Keeps a table of requirements keyed by string and stores it with Java object serialization. The
 * String constructor fills the table from a serialized Hashtable resource under "/standards/".
 * saveRequirements writes the table to a file in the same form, so a saved file can be loaded
 * later. The table is static, so every instance shares it, and each constructor replaces it for
 * all of them.
 */
package dataGeneration;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;

import topLevel.RAScalTop;

public class TASRequirements implements Serializable{
	private static final long serialVersionUID = -7210986846925097021L;
	/**
	 * Static and shared; the last constructor to run decides which table every instance sees.
	 */
	private static Hashtable<String, TASRequirement> requirements;
	
	public TASRequirements(){
		requirements = new Hashtable<String, TASRequirement>();
	}

	public TASRequirements(String dbFileName) throws IOException{
		requirements = new Hashtable<String, TASRequirement>();
		// The empty table built first stays in place if the load fails, because read errors are
		// only printed.
		getRequirements(dbFileName);
	}

	public void addRequirement(String key, TASRequirement requirement){
		requirements.put(key, requirement);
	}
	
	public TASRequirement getRequirement(String key){
		return requirements.get(key);
	}
	
	public void removeRequirement(String key){
		requirements.remove(key);
	}
	
	/**
	 * Write failures are printed and thrown, so a caller is told when the save fails.
	 */
	public void saveRequirements(String outFile) throws IOException{
	    try(ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(outFile))){
	        os.writeObject(requirements);
	    }
	    catch (Exception e){
	        e.printStackTrace();
	        throw e;
	    }
	}
	
	/**
	 * The resource is found on the classpath relative to RAScalTop, so the name must be relative
	 * to "/standards/". On success the deserialized table replaces the static one. The finally
	 * block closes the object stream first and then the raw stream.
	 */
	private void getRequirements(String dbFileName) throws IOException{
		InputStream is = null;
		ObjectInputStream ois = null;
		URL dbFile = RAScalTop.class.getResource("/standards/" + dbFileName);

		try{
			is = dbFile.openStream();
			ois = new ObjectInputStream(is);
			// The cast is unchecked; the resource must hold a Hashtable of TASRequirement values.
			requirements = (Hashtable<String, TASRequirement>) (ois.readObject());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (ois != null) ois.close();
			if (is != null) is.close();
		}
	}
}
