package utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Utility class for reading from resources in this jar file
 */
public class ResourceUtilities {

    /**
     * Copy the file from the jar onto local disk for system use
     * @param resource - Name of the resource inside the jar
     * @param target - Path of the file to write
     * @return true if the copy succeeded
     */
    public static boolean copyResourceToFile(String resource, String target) {
        // A leading "/" resolves the name from the jar root, not from this class's package.
        try (InputStream is = ResourceUtilities.class.getResource(resource).openStream()) {
            // REPLACE_EXISTING overwrites a file already at target instead of failing with
            // FileAlreadyExistsException.
            Files.copy(is, Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Copy all files in list from the resource folder to the named target folder
     * @param list - Names of the files to copy
     * @param resourcePath - Resource folder inside the jar
     * @param targetPath - Folder on disk to copy into
     * @return false if the target folder could not be created
     */
    public static boolean copyResourcesToFiles(ArrayList<String> list, 
                                      String resourcePath, String targetPath) {
        //If the Target path does not exist, create it.
        File f = new File(targetPath);
        if(!f.exists()) {
            // mkdirs also creates missing parent folders; an existing folder is reused as is.
            if(!f.mkdirs())
                return false;
        }
        
        //Using the list of file names in the list
        //copy each Resource into the target folder.
        for(String s : list) {
            // "/files" and "a.txt" give "/files/a.txt".
            String resource = resourcePath + "/" + s;
            String target = targetPath + "/" + s;
            
            // Each copy's result goes unchecked, so one failed file does not stop the loop and the
            // method still returns true.
            copyResourceToFile(resource, target);
        }    
        return true;
    }
    
    /**
     * Read the contents of a file and add them to the list
     * @param list - List the lines are added to
     * @param file - Path of the file to read
     * @return false if the file was not found
     */
    public static boolean readFile(ArrayList<String> list, String file) {
        
        File f = new File(file);
                
        Scanner input = null;
        try {
            input = new Scanner(f);
        } catch (FileNotFoundException e) {
            return false;
        }
        // Lines are appended after whatever the caller's list already holds; an empty file leaves
        // it unchanged and still returns true.
        while(input.hasNextLine()){
            list.add(input.nextLine());
        }
        input.close();
        
        return true;
    }
    
    /**
     * Read a Resource file from within the jar, and output the content as an ArrayList
     * @param resource - Name of the resource inside the jar
     * @return the lines of the resource, or null on a read error
     */    
    public static ArrayList<String> readResource(String resource) {
        System.out.println("Reading resource: " + resource);
        
        // An empty resource yields an empty list; null is returned only on an IOException.
        ArrayList<String> list = new ArrayList<String>();
        try (InputStream is = ResourceUtilities.class.getResource(resource).openStream();
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while((line = reader.readLine()) != null)
                list.add(line);
        } catch (IOException e) {
            return null;
        }
        return list;
        
    }

    /**
     * Test Harness
     * @param args
     */
    public static void main(String[] args) {
        String resource = "/files/testscript.wsf";
        ArrayList<String> list = new ArrayList<String>();

        list = ResourceUtilities.readResource(resource);
        int i = 0;
        for(String s : list) {
            System.out.println(i + "  " + s);
            i++;
        }
    }
}
