/*
 * Fills the bundled EAB242N designer template and opens it in a PDF viewer. It writes the
 * designer's contact and license data, a license-type label chosen from the `designerType` given
 * to the constructor, the project identity and the RAS name and number. `fillForm` opens the
 * template, stamps the fields and closes the stamper. It then either views that file or puts the
 * EAB242I instructions in front of it in a new combined file and views that. A `DocumentException`
 * or `IOException` while filling shows a modal message and returns without viewing.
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

public class FormEAB242
	{
		private Project project;
		private PdfReader reader;
		private PdfStamper stamper;
		private AcroFields fields;
		private String outFile;
		/**
		 * Chooses the text written to "License Type".
		 */
		private Project.designerType type;
		private String projectPath;


		public FormEAB242(Project project, Project.designerType type)
		{
			this.project = project;
			this.type	 = type;
            this.projectPath = Configuration.projDir + "/" + project.getProjectNum() + "/";
		}

		/**
		 * `instructions` is passed to `FormPrep` for the first file name and also decides whether
		 * the instructions PDF is combined in front of the form.
		 */
		public void fillForm(boolean instructions)
		{
			FileOutputStream fos = null;
        	try
        	{
                // The name comes from `fileNames[2]`. With instructions on, this file is only the
                // second input to the combiner.
                this.outFile = FormPrep.setUpInstructions(this.project, Configuration.fileNames[2], instructions);

        		this.reader = new PdfReader(RAScalTop.class.getResource("/forms/EAB242N.pdf"));
                fos = new FileOutputStream(outFile);
                this.stamper = new PdfStamper(reader, fos);
                this.fields = stamper.getAcroFields();
                FormPrep.prepareFields(fields);

				// `getDesigner` must return a non-null person; its name, address, phone, email and
				// license fill the designer block.
				Person designer = this.project.getDesigner();
				this.fields.setField("Name", designer.getName());
		        this.fields.setField("Address", designer.addressInfo.getFullAddress());

		        this.fields.setField("Phone Number", designer.getPhoneNum());
		        this.fields.setField("Email", designer.getEmail());
		        this.fields.setField("License", designer.getLicenseNum());

		        // Defaults to an empty label. For example, `ENGINEER` writes "Engineer", while any
		        // constant outside the four cases leaves "License Type" set to "".
		        String pointer = "";
		        // `type` must be non-null: switching on a null enum throws `NullPointerException`,
		        // which neither catch below handles.
		        switch (this.type)
		        {
		            case ARCHITECT:    pointer = "Architect";  					break;
		            case LANDSCAPE:    pointer = "Landscape Architect";  	break;
		            case INTERIOR:     pointer = "Reg Interior Designer"; break;
		            case ENGINEER:     pointer = "Engineer";              break;
		            default: break;
		        }

		        this.fields.setField("License Type", pointer);
		        this.fields.setField("Project Name", this.project.getProjectName());
		        this.fields.setField("TDLR Project", this.project.getProjectNum());
		        this.fields.setField("Physical Address", this.project.getAddressInfo().getFullAddress());
		        // The RAS name and number are always filled on this form, with no flag to leave
		        // them out.
		        this.fields.setField("RAS name", this.project.getRas().getName());
		        this.fields.setField("RAS #", this.project.getRas().getLicenseNum());

                // Closing the stamper completes the output file before any combining.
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
            catch (IOException ioe)
            {
                MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
                mb.setMessage("Could not produce " + this.outFile + "\nIO Exception.");
                mb.setText("Information");
                mb.open();
                return;
            }
            finally
            {
                // Runs after both success and the early returns, closing the reader again and then
                // the stream.
                if (this.reader != null)
                    this.reader.close();
                FileUtils.closeQuietly(fos);
            }


            if (instructions)
            {
           		// Order matters: the instructions come first and the filled form second in the
           		// combined PDF.
           		File instructionsFile = FileUtils.getResourceAsFile("/forms/EAB242I.pdf");
        		File formFile = new File(outFile);

				ArrayList<File> sourceFiles = new ArrayList<>();
				sourceFiles.add(instructionsFile);
				sourceFiles.add(formFile);

               	String fileName = this.projectPath + Configuration.fileNames[2];
               	// The final path is chosen by `checkExistingFile` from the project folder plus
               	// `fileNames[2]`, and `outFile` now names the combined file.
               	this.outFile = FileUtils.checkExistingFile(fileName, ".pdf").getAbsolutePath();

				File output = new File(outFile);
				PdfCombiner combiner = new PdfCombiner(sourceFiles, output);
				PdfViewer.launchPdfViewer(output.getAbsolutePath());
            }
            else
            {
            	PdfViewer.launchPdfViewer(outFile);
           }
		}

	}   // end FormEAB242
