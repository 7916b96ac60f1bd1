/*
 * Fills the bundled EAB244N RAS template with project and RAS data and opens it in a PDF viewer.
 * Depending on the constructor flag, it also draws the RAS's stored signature image on page 1 in
 * place of the signature field. When `Configuration.watermark` is set, it draws a rotated sample
 * text over the same page. Both drawings go onto the page-1 over-content canvas, which must be
 * taken from the stamper before it is closed. After filling, `fillForm` either views the file or
 * puts EAB244I in front of it in a combined file and views that. A failure while filling shows a
 * modal message and returns without viewing.
 */
package forms;

import baseClasses.Person;
import baseClasses.Project;
import baseClasses.Signature;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import database.ContactList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.MessageBox;

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.FileUtils;
import utilities.PdfCombiner;
import utilities.PdfViewer;

public class FormEAB244 {

	private Project project;
	private PdfReader reader;
	private PdfStamper stamper;
	/**
	 * The over-content layer of page 1, used for the signature image and the watermark.
	 */
	private PdfContentByte canvas;
	private AcroFields fields;
	private String projectPath;
	private String outFile;
	/**
	 * When true, the signature field is replaced by the RAS signature image.
	 */
	private boolean signature;


	public FormEAB244(Project project, boolean signature) {
        this.project = project;
        this.signature = signature;
        this.projectPath = Configuration.projDir + "/" + project.getProjectNum() + "/";
	}


	public void fillForm(boolean instructions)
	{
    	FileOutputStream os = null;
    	try
    	{
            // The name comes from `fileNames[4]`. With instructions on, this file is only the
            // second input to the combiner.
            this.outFile = FormPrep.setUpInstructions(this.project, Configuration.fileNames[4], instructions);

    		String resourceName = "/forms/EAB244N.pdf";
            this.reader = new PdfReader(RAScalTop.class.getResource(resourceName));
            os = new FileOutputStream(this.outFile);
            this.stamper = new PdfStamper(reader, os);
            this.fields = this.stamper.getAcroFields();
            // The canvas is taken while the stamper is open, because drawing after
            // `stamper.close()` would not reach the file.
            this.canvas = this.stamper.getOverContent(1);
            FormPrep.prepareFields(this.fields);

	        this.fields.setField("TDLR Project", this.project.getProjectNum());
	        this.fields.setField("Project Name", this.project.getProjectName());
	        this.fields.setField("Building or Facility Name", this.project.getFacilityName());
	        this.fields.setField("Physical Address", this.project.getAddressInfo().getFullAddress());

	        Person ras = this.project.getRas();
	        this.fields.setField("Name", ras.getName());
	        this.fields.setField("RAS", ras.getLicenseNum());
	        this.fields.setField("CompanyAgency", ras.getCompany());
	        this.fields.setField("Physical Address_2", ras.addressInfo.getFullAddress());
	        this.fields.setField("RAS Phone Number", ras.getPhoneNum());
	        this.fields.setField("RAS Email", ras.getEmail());


	        if (this.signature)
	        {
		    	// The form field is removed, and the image is drawn at fixed page coordinates
		    	// instead.
		    	this.fields.removeField("RAS Signature");
				try
				{
					// The signature is looked up in the contact list by the RAS unique ID. An
					// `IOException` or `BadElementException` here is only printed, and the form is
					// still saved without the image.
					Signature signature = ContactList.getPerson(this.project.getRas().getUniqueID()).getSignature();
					String signaturePath = signature.getSignatureFilePath();
	    		    Rectangle r = signature.getSignatureMetrics();
					if (signaturePath != null)
					{
						Image img = Image.getInstance(signaturePath);
	    		        // `scalePercent(24)` scales the image to 24% of its native size.
	    		        // `getHeight()` still returns the unscaled height, so `vOffset` applies
	    		        // `scaleFactor` itself.
	    		        float scaleFactor = 0.24f;
				        img.scalePercent(100 * scaleFactor);

						// shift the image down so the signature baseline sits on the signature line
						float targetFactor = (float)(r.height - r.y) / (float)r.height;
						float vOffset = img.getHeight() * scaleFactor * targetFactor;
						img.setAbsolutePosition(120, 290 - vOffset);

						this.canvas.addImage(img);
					}
				} catch (IOException e)
				{
					e.printStackTrace();
				} catch (BadElementException e)
				{
					e.printStackTrace();
				}
	        }


	        if (Configuration.watermark)
	        {
	        	// Helvetica 52 bold is used for the sample watermark text.
	        	Font FONT = new Font(Font.FontFamily.HELVETICA, 52, Font.BOLD, new BaseColor(0x20, 0x11, 0xE9));
	        	// The text is centered on the point (297.5, 421) of page 1 and rotated 45 degrees.
	        	ColumnText.showTextAligned(canvas, Element.ALIGN_CENTER, new Phrase("RAScal Sample", FONT),297.5f, 421, 45);
         	}

	        // Closing the stamper writes the fields, signature and watermark into `outFile`.
	        this.stamper.close();
	        this.reader.close();
		}
        catch (DocumentException e)
        {
            // Both catch blocks show the same message; only the dialog title differs.
            MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
            mb.setMessage("Could not produce " + this.outFile);
            mb.setText("Information");
            mb.open();
            return;
		}
        catch (IOException ioe)
        {
			MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
            mb.setMessage("Could not produce " + this.outFile);
            mb.setText("Warning");
			mb.open();
			return;
		}
        finally
        {
            // Only the stream is closed here; the reader is closed only on the success path above.
            FileUtils.closeQuietly(os);
        }

        if (instructions)
        {
            File instructionsFile = FileUtils.getResourceAsFile("/forms/EAB244I.pdf");
            File formFile = new File(this.outFile);

            ArrayList<File> sourceFiles = new ArrayList<>();
            sourceFiles.add(instructionsFile);
            sourceFiles.add(formFile);

            String fileName = this.projectPath + Configuration.fileNames[4];
            // The combined file is named from the project folder plus `fileNames[4]` through
            // `checkExistingFile`, and `outFile` now points to it.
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
  } // class
