/*
 * Helpers shared by the form fillers. One restyles every text field of an AcroForm. The other
 * picks where a filled form is written: a temporary file when instructions will be merged
 * afterwards, otherwise the project folder.
 */
package forms;

import baseClasses.Project;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.BaseFont;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import topLevel.Configuration;

import utilities.FileUtils;

public class FormPrep {
  private static BaseColor fillColor;
  private static BaseFont baseFont;
  
  public static void prepareFields(AcroFields form) 
      throws DocumentException, IOException
  {
    // The color and the embedded Helvetica-Bold font are rebuilt on each call, so a change to
    // Configuration.fillFormsWithBlack applies to the next form.
    if (Configuration.fillFormsWithBlack)
      fillColor = new BaseColor(0, 0, 0);
    else
      fillColor = new BaseColor(30, 40, 150);
    baseFont = BaseFont.createFont("Helvetica-Bold", "Cp1252", true);
    
    @SuppressWarnings("unchecked")
    Map<String, AcroFields.Item> fields = form.getFields();
    for (String fieldName : fields.keySet())
    {
      // Only text fields get the 10-point font and color; checkboxes and other field types keep
      // the template's styling.
      if (form.getFieldType(fieldName) == AcroFields.FIELD_TYPE_TEXT)
      {
        form.setFieldProperty(fieldName, "textfont", baseFont, null);
        form.setFieldProperty(fieldName, "textsize", Float.valueOf(10.0f), null);  
        form.setFieldProperty(fieldName, "textcolor", fillColor, null);        
      }
    }
  }
  
  public static String setUpInstructions(Project project, String outFileName, 
    boolean include)
    throws IOException
  {
    String outFile = "";
    if (include)
    {
      File temp = null;
      // The temporary file is removed when the JVM exits, so the intermediate file does not remain
      // after the program ends.
      temp = File.createTempFile("TEMP_", ".pdf");
      temp.deleteOnExit();
      outFile = temp.getAbsolutePath();
    }
    else
    {
      // Same project folder and checkExistingFile naming as the merged output, with outFileName
      // taken from Configuration.fileNames.
      String path =  Configuration.projDir + "/" + project.getProjectNum() + "/";
      String fileName = path + outFileName;
      outFile = FileUtils.checkExistingFile(fileName, ".pdf").
        getAbsolutePath();   
    }
    return outFile;
  }
}
