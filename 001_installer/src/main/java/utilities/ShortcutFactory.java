package utilities;

import java.io.File;
import java.io.FileWriter;

/**
 * Utility class to create a shortcut on the Desktop
 */
public class ShortcutFactory {

    /**
     * Sub to create the shortcut
     * @param target - Path of the shortcut target
     * @param workingDir - Absolute path to the directory of the working directory
     * @param name - Name for the shortcut
     * @param iconPath - Absolute path to the ICO file
     * @return false if the script could not be written or started
     */
    public static boolean createShortcut(String target, String workingDir, String name, String iconPath) {
        
        System.out.println("Creating the Desktop Shortcut");
        try {
            
            // Ensure all strings have a double \\ and escaped quotes
            
            target = target.replace("\\", "\\\\").replace("\"", "\\\"");
            // Backslashes are doubled before quotes are escaped; in the reverse order a"b would
            // become a\\"b and end the JScript string early.
            workingDir = workingDir.replace("\\", "\\\\").replace("\"", "\\\"");
            iconPath = iconPath.replace("\\", "\\\\").replace("\"", "\\\"");
            // name stays raw for the Desktop path check below; only scriptName is embedded in the
            // script.
            String scriptName = name.replace("\\", "\\\\").replace("\"", "\\\"");
            
            //Prepare to write the WSF file
            File file = File.createTempFile("temp", ".wsf");
            file.deleteOnExit();
            FileWriter fw = new FileWriter(file);
            
            // Create the JScript file
            
            String jscript = "<job>\n";
            jscript += "<script language=\"JScript\">\n";
            
            jscript += "var shell = WScript.CreateObject(\"WScript.Shell\");\n";
            jscript += "strDesktop = shell.SpecialFolders(\"Desktop\");\n";
                        
            // Check for an existing shortcut
            
            File shortCut = new File(System.getProperty("user.home") 
                                              + "/Desktop/" + name + ".lnk");
            System.out.println("Shortcut = " + shortCut.getAbsolutePath());
            // A same-named shortcut on the user's Desktop is removed before the script saves a new
            // one.
            if(shortCut.exists())
                shortCut.delete();
            
            // Create the shortcut
            
            jscript += "var link = shell.CreateShortcut(strDesktop + \"\\\\" + scriptName + ".lnk\");\n";
            jscript += "link.TargetPath = \"" + target +"\";\n";
            jscript += "link.WindowStyle = 1;\n";
            // ", 0" selects the first icon in the ICO file.
            jscript += "link.IconLocation = \"" + iconPath + ", 0\";\n";
            jscript += "link.Description = \"" + scriptName + "\";\n";
            jscript += "link.WorkingDirectory = \"" + workingDir + "\";\n";
            jscript += "link.Save();\n";
            
            // End the script
            
            jscript += "</script>\n</job>";
            
            // Write the WSF file
            
            fw.write(jscript);
            // The writer is closed before cscript starts so the script is fully on disk.
            fw.close();
            // exec does not wait for cscript, so true means only that the process started, not
            // that the shortcut was saved.
            Runtime.getRuntime().exec(new String[] {"cscript", "//NoLogo", file.getPath()});
        } catch (Exception e) {
            return false;
        }
        
        return true;
        
    }

    /**
     * Test Harness
     * @param args
     */
    public static void main(String[] args) {

        String target = "c:\\users\\sampleuser\\test\\test.txt";
        String workingDir = "c:\\users\\sampleuser\\test";
        String name = "Shortcut";
        String iconPath = "C:\\Users\\sampleuser\\RAScal 4.0\\resources\\images\\RAScal.ico";
        
        ShortcutFactory.createShortcut(target, workingDir, name, iconPath);

    }

}
