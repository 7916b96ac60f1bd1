/*
 * Fills the bundled EAB243n template with project identity, and optionally owner and agent
 * sections, then opens it in a PDF viewer. The owner and agent parts are switched independently by
 * `fillForm` flags, so either, both or neither can be filled. After the stamper closes the file,
 * `fillForm` either views it or puts EAB243I in front of it in a combined file and views that.
 * Only a `DocumentException` is turned into a modal message. An `IOException` from reading the
 * template or writing the file propagates to the caller after the `finally` block closes the
 * stream and reader. `getOutFile` returns the last path assigned, which is the combined file after
 * an instructions run.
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

public class FormEAB243
{
	private Project project;
	private PdfReader reader;
	private PdfStamper stamper;
	private AcroFields fields;
	private String projectPath;
	private String outFile;

	public FormEAB243(Project project)
	{
	    this.project = project;
        this.projectPath = Configuration.projDir + "/" + project.getProjectNum() + "/";
	}


	/**
	 * Null until `fillForm` assigns it. After an instructions run, it holds the combined file
	 * path.
	 */
	public String getOutFile()
	{
		return this.outFile;
	}



	/**
	 * Each flag that is true requires the matching party from `project` to be non-null, because
	 * its fields are read without a null check.
	 */
	public void fillForm(boolean instructions, boolean fillOwner, boolean fillAgent) throws IOException
	{
    	FileOutputStream fos = null;
    	try
    	{
            // The name comes from `fileNames[3]`. With instructions on, this file is only the
            // second input to the combiner.
            this.outFile = FormPrep.setUpInstructions(this.project, Configuration.fileNames[3], instructions);

    		String resourceName = "/forms/EAB243n.pdf";
            this.reader = new PdfReader(RAScalTop.class.getResource(resourceName));
            fos = new FileOutputStream(outFile);
            this.stamper = new PdfStamper(reader, fos);
            this.fields = this.stamper.getAcroFields();
            FormPrep.prepareFields(fields);


            this.fields.setField("TDLR Project Number", this.project.getProjectNum());
            this.fields.setField("Project Name", this.project.getProjectName());
            this.fields.setField("Building or Facility Name", this.project.getFacilityName());
            this.fields.setField("CAD Account Number", this.project.getCadAccountNumber());
            this.fields.setField("Physical Address", this.project.getAddressInfo().getFullAddress());

            if (fillOwner)
            {
                Person owner = project.getOwner();

                // Type of business
                if (owner.isBusinessEntity())
                {
                    String s = owner.getBusinessType();
                    // Four business types are written as they are. Any other value, such as
                    // "Partnership", selects "Other - Write in" and puts the text in the write-in
                    // field. `getBusinessType` must be non-null, or `equals` throws.
                    if (s.equals("Individual") || s.equals("Sole Proprietorship") || s.equals("Corporation") || s.equals("Trust or Estate"))
                        this.fields.setField("Type of Business", s);
                    else
                    {
                        this.fields.setField("Type of Business", "Other - Write in");
                        this.fields.setField("Other type of business", s);
                    }

                    // For a business owner, the company is the owner and the person is the
                    // representative.
                    this.fields.setField("Building or Facility Owner", owner.getCompany());
                    this.fields.setField("Name of Owner's Representative", owner.getName());
                }
                else
                {
                    // An owner that is not a business entity is always recorded as "Individual",
                    // with the person's name as owner.
                    this.fields.setField("Type of Business", "Individual");
                    this.fields.setField("Building or Facility Owner", owner.getName());
                }

                // ownerInfo:
                this.fields.setField("Complete Address", owner.addressInfo.getFullAddress());
                this.fields.setField("Owner Email Address", owner.getEmail());
                this.fields.setField("Owner Phone Number", owner.getPhoneNum());
                // The printed name is always the person, even when the owner field holds a
                // company; the title is written for both kinds of owner.
                this.fields.setField("Printed Name of Owner", owner.getName());
                this.fields.setField("Owners Title", owner.getBusinessTitle());
            }


            if (fillAgent)
            {
                Person agent = project.getAgent();
                if (agent.isBusinessEntity())
                {
                    this.fields.setField("Name of Designated Agent", agent.getCompany());
                    // The field name is used exactly as spelled here, since `setField` matches the
                    // template field by its exact name.
                    this.fields.setField("Name of Agen't Representative", agent.getName());
                }
                else
                {
                    this.fields.setField("Name of Designated Agent", agent.getName());
                }

                this.fields.setField("Designated Agent's Address", agent.addressInfo.getFullAddress());
                this.fields.setField("Designated Agent's Email", agent.getEmail());
                this.fields.setField("Designated Agent's Phone Number", agent.getPhoneNum());
            }
            // Closing the stamper completes the output file before any combining.
            this.stamper.close();
            this.reader.close();
        }
        catch (DocumentException e)
        {
            MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
            mb.setMessage("Could not produce " + outFile + "\nDocument Exception.");
            mb.setText("Information");
            mb.open();
            return;
        }
        finally
        {
            // Runs on success, after the `DocumentException` return and when an `IOException`
            // escapes, so the stream and reader are closed on every path.
            FileUtils.closeQuietly(fos);
            if (this.reader != null)
                this.reader.close();
        }


        if (instructions)
        {
            File instructionsFile = FileUtils.getResourceAsFile("/forms/EAB243i.pdf");
            File formFile = new File(this.outFile);

            ArrayList<File> sourceFiles = new ArrayList<>();
            sourceFiles.add(instructionsFile);
            sourceFiles.add(formFile);

            String fileName = this.projectPath + Configuration.fileNames[3];
            // The final path comes from `checkExistingFile` on the project folder plus
            // `fileNames[3]`, and `outFile` is updated to it.
            this.outFile = FileUtils.checkExistingFile(fileName, ".pdf").getAbsolutePath();

            File output = new File(this.outFile);
            PdfCombiner combiner = new PdfCombiner(sourceFiles, output);
            PdfViewer.launchPdfViewer(output.getAbsolutePath());
        }
        else
        {
            PdfViewer.launchPdfViewer(this.outFile);
        }

	}


}
