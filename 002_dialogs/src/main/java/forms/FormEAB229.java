/*
 * Fills the bundled EAB229N PDF template with one project's data, saves it, and opens it in a PDF
 * viewer. The constructor fixes the project and its folder path, and `fillForm` does all the work
 * in one call. It opens the template with a reader and stamper, writes project, RAS and optional
 * owner or agent fields, then closes the stamper so the file is complete. When instructions are
 * requested, it combines the EAB229I instructions PDF in front of that file into a new file. If
 * filling fails, a modal warning is shown and no viewer is opened. The reader, stamper and field
 * set are held in fields but are recreated on every call.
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

public class FormEAB229
{
    private Project project;
    private PdfReader reader;
    private PdfStamper stamper;
    private AcroFields fields;
    private String projectPath;
    private String outFile;

    /**
     * Picks which project party fills the representative section; `NONE` leaves that section and
     * the "Owner or Agent" field unset.
     */
    public enum FUNCTION
    {
        OWNER,
        AGENT,
        NONE
    };


    public FormEAB229(Project project)
    {
        this.project    = project;
        // The trailing separator lets a configured file name be appended
        // directly.
        this.projectPath = Configuration.projDir + "/" + project.getProjectNum() + "/";
    }




    /**
     * `includeRas` gates only the RAS name and license number. `instructions` is passed to
     * `FormPrep` and also decides whether the instructions PDF is combined in front of the filled
     * form.
     */
    public void fillForm(FUNCTION function, boolean includeRas, boolean instructions)
    {
        FileOutputStream os = null;
    	try
    	{
            // When `instructions` is true, the file written here is not the final result: it is
            // later read back as the second input to the combiner.
            this.outFile = FormPrep.setUpInstructions(this.project, Configuration.fileNames[0], instructions);

    		this.reader = new PdfReader(RAScalTop.class.getResource("/forms/EAB229N.pdf"));
            os = new FileOutputStream(outFile);
            // The stamper writes the filled copy through `os`; the output is only complete once
            // `stamper.close()` runs below.
            this.stamper = new PdfStamper(reader, os);
            this.fields = stamper.getAcroFields();
            // Runs over the field set before any value is written.
            FormPrep.prepareFields(fields);

            this.fields.setField("Project Number", project.getProjectNum());
            this.fields.setField("Project name", project.getProjectName());
            this.fields.setField("Physical Address", project.getAddressInfo().getFullAddress());

            Person ras = project.getRas();

            // With `includeRas` false, the name and license stay blank, while the RAS company,
            // address, phone and email below are still filled.
            if (includeRas)
            {
                this.fields.setField("RAS Name", ras.getName());
                this.fields.setField("RAS #", ras.getLicenseNum());
            }

            this.fields.setField("RAS Company", ras.getCompany());
            this.fields.setField("RAS Address", ras.addressInfo.getFullAddress());
            this.fields.setField("RAS Phone #", ras.getPhoneNum());
            this.fields.setField("RAS Email", ras.getEmail());

            // `rep` stays null for `NONE`, which skips the whole representative block below.
            Person rep = null;
            if (function == FUNCTION.OWNER)
            {
                rep = project.getOwner();
                fields.setField("Owner or Agent","Owner");
            }
            else if (function == FUNCTION.AGENT)
            {
                rep = project.getAgent();
                fields.setField("Owner or Agent","Agent");
            }

            if (rep != null)
            {
                // For a business, the company goes in the owner/designee field and the person goes
                // in "Representative". For an individual, the person's name fills the owner field
                // and "Representative" is left blank.
                if (rep.isBusinessEntity())
                {
                    this.fields.setField("Buildingfacility Owner or Designee", rep.getCompany());
                    this.fields.setField("Representative", rep.getName());
                }
                else
                    this.fields.setField("Buildingfacility Owner or Designee", rep.getName());

                this.fields.setField("Building/Facility Address", rep.addressInfo.getFullAddress());
                this.fields.setField("Owner/Rep Phone", rep.getPhoneNum());
                this.fields.setField("Owner/Rep Email", rep.getEmail());
                // Always the person's own name, even when the owner/designee field holds a
                // company.
                this.fields.setField("Printed Name of Owner or Agent", rep.getName());
            }

            // Closing the stamper finishes writing `outFile`; this must happen before the file is
            // reused as combiner input.
            this.stamper.close();
            this.reader.close();
        }
        catch (DocumentException e)
        {
            // "Code 1" marks a `DocumentException` and "Code 2" an `IOException`. Both return
            // early, so no viewer opens.
            MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
            mb.setMessage("Could not produce " + outFile + " Code 1");
            mb.setText("Information");
            mb.open();
            return;
        }
        catch (IOException e)
        {
            MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
            mb.setMessage("Could not produce " + outFile + " Code 2");
            mb.setText("Information");
            mb.open();
            return;
        }
        finally
        {
            // Runs on success and failure alike: the stream is closed quietly if the stamper never
            // closed it, and the reader is closed again if it was created.
            FileUtils.closeQuietly(os);
            if (this.reader != null)
                this.reader.close();
        }

        if (instructions)
        {
            // Order matters: instructions go first and the filled form second, so the combined PDF
            // opens on the instructions.
            File instructionsFile = FileUtils.getResourceAsFile("/forms/EAB229I.pdf");
            File formFile = new File(outFile);

            ArrayList<File> sourceFiles = new ArrayList<>();
            sourceFiles.add(instructionsFile);
            sourceFiles.add(formFile);

            String fileName = this.projectPath + Configuration.fileNames[0];
            // The final name comes from `checkExistingFile` on the project folder plus
            // `fileNames[0]`. `outFile` is reassigned, so from here on it names the combined file.
            outFile = FileUtils.checkExistingFile(fileName, ".pdf").getAbsolutePath();

            File output = new File(outFile);
            // No method is called on `combiner`; the viewer is launched on `output` right after it
            // is constructed.
            PdfCombiner combiner = new PdfCombiner(sourceFiles, output);
            PdfViewer.launchPdfViewer(output.getAbsolutePath());
        }
        else
        {
            PdfViewer.launchPdfViewer(outFile);
        }
    }

	}   // end FormEAB229
