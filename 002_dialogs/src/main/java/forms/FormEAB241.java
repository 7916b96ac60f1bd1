/*
 * Fills the bundled EAB241N template with project identity, an optional owner or agent
 * representative and RAS contact data, then opens it in a PDF viewer. Unlike the other forms here,
 * all options are given to the constructor, and `fillForm` takes no arguments. `fillForm` fills
 * and closes the stamped file, then either views it or puts the EAB241I instructions in front of
 * it in a new combined file and views that. `getOutFile` reports the last path assigned during
 * `fillForm`. That is the combined file after a successful run with instructions, and null before
 * any run. On a `DocumentException` or `IOException`, a modal message is shown and nothing is
 * viewed.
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

public class FormEAB241
	{
		private Project project;
		private PdfReader reader;
		private PdfStamper stamper;
		private AcroFields fields;
		/**
		 * Fixed at construction; decides which party, if any, fills the representative fields.
		 */
		private FUNCTION function;
		private String projectPath;
		private String outFile;
		private boolean includeRasName;     // Whether the RAS name and license number are filled in
		private boolean instructions;
        /**
         * Set on each `fillForm` run: the owner, the agent, or null for `NONE`.
         */
        private Person person;


        public enum FUNCTION
        {
            OWNER,
            AGENT,
            NONE
        };


		public FormEAB241(Project project, FUNCTION function, boolean includeRasName, boolean instructions)
		{
			this.project = project;
			this.function = function;
			this.includeRasName = includeRasName;
			this.instructions = instructions;
            this.projectPath = Configuration.projDir + "/" + project.getProjectNum() + "/";
		}

		public void fillForm()
		{
        	FileOutputStream fos = null;
        	try
        	{
                // The name comes from `fileNames[1]`. With instructions on, this file becomes the
                // second input to the combiner rather than the result.
                this.outFile = FormPrep.setUpInstructions(this.project, Configuration.fileNames[1], instructions);

        		this.reader = new PdfReader(RAScalTop.class.getResource("/forms/EAB241N.pdf"));
                fos = new FileOutputStream(outFile);
                this.stamper = new PdfStamper(this.reader, fos);
                this.fields = this.stamper.getAcroFields();
                FormPrep.prepareFields(this.fields);

                this.fields.setField("TDLR Project", this.project.getProjectNum());
                this.fields.setField("Project Name", this.project.getProjectName());
               	this.fields.setField("Building or Facility Name", this.project.getFacilityName());
              	this.fields.setField("Physical Address", this.project.getAddressInfo().getFullAddress());

                // The "Owner or Agent" field is written only for `OWNER` or `AGENT`; `NONE` leaves
                // it blank.
                if (this.function == FUNCTION.OWNER)
                {
                    this.person = this.project.getOwner();
                    fields.setField("Owner or Agent","Owner");
                }
                else if (this.function == FUNCTION.AGENT)
                {
                    this.person = this.project.getAgent();
                    fields.setField("Owner or Agent","Agent");
                }
                else
                    this.person = null;

                if (person != null)
                {
                    // `s` holds the owner/designee text: the company for a business entity,
                    // otherwise the person's name. For a business, "Representative" gets the
                    // person's name; for an individual, it stays blank.
                    String s = "";
                    if (this.person.isBusinessEntity())
                    {
                        s = this.person.getCompany();
                        this.fields.setField("Representative", this.person.getName());
                    }
                    else
                        s = person.getName();

                    this.fields.setField("BuildingFacility Owner or Designee", s);
                    this.fields.setField("Address", person.addressInfo.getFullAddress());
                    this.fields.setField("Email", person.getEmail());
                    this.fields.setField("Phone Number", person.getPhoneNum());
                }

                // The RAS contact fields use the `_2` names, which are distinct from the
                // representative's "Address", "Email" and "Phone Number" fields filled above.
                Person ras = this.project.getRas();

                this.fields.setField("Address_2", ras.addressInfo.getFullAddress());
                this.fields.setField("Email_2", ras.getEmail());
                this.fields.setField("Phone Number_2", ras.getPhoneNum());
        		// The company field is filled only when the RAS is a business entity.
        		if (ras.isBusinessEntity())
                    this.fields.setField("RAS Company if applicable", ras.getCompany());

                // Only the name and license number depend on `includeRasName`; the RAS contact
                // details are always written.
                if (this.includeRasName)
                {
                    this.fields.setField("RAS Name", ras.getName());
                    this.fields.setField("RAS", ras.getLicenseNum());
                }

                // Closing the stamper completes the output file, which must exist before it can be
                // combined.
                this.stamper.close();
                this.reader.close();
            }
            catch (DocumentException e)
            {
                MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
                mb.setMessage("Could not produce " + this.outFile + "\nDocument Exception.");
                mb.setText("Information");
                mb.open();
                return;
            }
            catch (IOException e)
            {
                MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
                mb.setMessage("Could not produce " + this.outFile + "\nI/O Exception.");
                mb.setText("Information");
                mb.open();
                return;
            }
            finally
            {
                // Runs after both success and the early returns from the catch blocks, closing the
                // reader again and then the stream.
                if (this.reader != null)
                    this.reader.close();
                FileUtils.closeQuietly(fos);
            }

            if (this.instructions)
            {
                File instructionsFile = FileUtils.getResourceAsFile("/forms/EAB241I.pdf");
                File formFile = new File(outFile);

                ArrayList<File> sourceFiles = new ArrayList<>();
                sourceFiles.add(instructionsFile);
                sourceFiles.add(formFile);

                String fileName = this.projectPath + Configuration.fileNames[1];
                // The combined file is named from the project folder plus `fileNames[1]` through
                // `checkExistingFile`. Storing it in `outFile` makes `getOutFile` return the
                // combined path.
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

    	/**
    	 * Null until `fillForm` has assigned it. After an instructions run, it holds the combined
    	 * file path rather than the plain filled form.
    	 */
    	public String getOutFile()
    	{
    		return this.outFile;
   		}
    		}
		//End of FormEAB241
