/*
 * Fills the named AcroForm fields of the bundled EAB247N template with the project's identifiers
 * and address and the owner's business details, then opens the result in the PDF viewer. It can
 * optionally put the EAB247I instructions in front of the form. FormPrep decides where the filled
 * form is first written and styles its text fields. When instructions are wanted, that first file
 * is temporary, and PdfCombiner merges the instructions and the filled form into the project
 * folder. Owners that are not business entities are turned away with a message.
 */
package forms;

import baseClasses.Person;
import baseClasses.Project;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.FileUtils;
import utilities.PdfCombiner;
import utilities.PdfViewer;

public class FormEAB247 {
  private Project project;
  private PdfReader reader;
  private PdfStamper stamper;
  private AcroFields fields;
  private String outFile;
  /**
   * Project folder, Configuration.projDir/<project number>/, where the final file goes when
   * instructions are merged.
   */
  private String projectPath;

  public FormEAB247(Project project)
  {
    this.project = project;
    this.projectPath = Configuration.projDir + "/" +
      project.getProjectNum() + "/";
  }
 
  public void fillForm(boolean instructions)
  {
    FileOutputStream fos = null;
    try 
    {
      Person owner = project.getOwner();
      // A non-business owner is refused before any file is created or written.
      if (!owner.isBusinessEntity())
      {
        MessageBox mb = new MessageBox(RAScalTop.topShell,
        SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
        mb.setMessage("This form requires the Owner\n   to be a business");
        mb.setText("Information");
        mb.open();
        return;
      }
      // With instructions, outFile is a temporary file that is merged further down; without them,
      // it is already the final file in the project folder.
      outFile = FormPrep.setUpInstructions(project, Configuration.fileNames[6], 
        instructions);

      reader = new PdfReader(RAScalTop.class.getResource("/forms/EAB247N.pdf"));
      fos = new FileOutputStream(outFile);
      stamper = new PdfStamper(reader, fos);
      fields = stamper.getAcroFields();  
      // Styling runs before any setField call so the values are drawn with the prepared font, size
      // and color.
      FormPrep.prepareFields(fields);
      // These field names must match those in the template exactly.
      fields.setField("TDLR Project Number", project.getProjectNum());
      fields.setField("Project Name", project.getProjectName());
      fields.setField("Building or Facility Name", project.getFacilityName());
      fields.setField("CAD Account Number", project.getCadAccountNumber());
      fields.setField("Complete Physical Address", project.getAddressInfo().
        getFullAddress());
       
      String businessType = owner.getBusinessType();
      // Only these three values are written into Business Type unchanged. Any other value, for
      // example "Corporation", sets Business Type to "Other" and puts "Corporation" in Other
      // Business Type.
      if (businessType.equals("Limited Partnership") ||
          businessType.equals("LLP") ||
          businessType.equals("LLC"))
        fields.setField("Business Type", businessType);
      else
      {       
        fields.setField("Business Type", "Other");
        fields.setField("Other Business Type", businessType);
      }
      fields.setField("Business or Facility Owner", owner.getCompany());
      fields.setField("Owner's Complete Address", owner.addressInfo.getFullAddress());

      stamper.close();
      reader.close();
    } 
    catch (DocumentException e) 
    {
      MessageBox mb = new MessageBox(RAScalTop.topShell, 
        SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
      mb.setMessage("Could not produce " + outFile +
        "\nDocument Exception.");
      mb.setText("Information");
      mb.open();
      return;
    } 
    catch (IOException e) 
    {
      MessageBox mb = new MessageBox(RAScalTop.topShell,
        SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
      mb.setMessage("Could not produce " + outFile);
      mb.setText("Warning");
      mb.open();
      return;
    }
    finally
    {
      FileUtils.closeQuietly(fos);
    }
    
    // Reached only when the form was written without an exception. The instructions come first in
    // the list, so they precede the form in the combined file.
    if (instructions)
    {
      File instructionsFile = FileUtils.getResourceAsFile("/forms/EAB247I.pdf");
      File formFile = new File(outFile);
      ArrayList<File> sourceFiles = new ArrayList<File>();
      sourceFiles.add(instructionsFile);
      sourceFiles.add(formFile);
      String fileName = projectPath + Configuration.fileNames[6];
      // outFile is reassigned from the temporary file to the final project-folder file before
      // merging.
      outFile = FileUtils.checkExistingFile(fileName, ".pdf").
        getAbsolutePath(); 
      File output = new File(outFile);
      new PdfCombiner(sourceFiles, output);
      PdfViewer.launchPdfViewer(output.getAbsolutePath());
    }
    else
      PdfViewer.launchPdfViewer(outFile);
  }
   
}
