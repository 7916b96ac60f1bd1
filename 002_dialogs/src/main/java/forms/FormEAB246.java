/*
 * Stamps the project's name and number, plus one party's name, representative, phone and email, as
 * free text at fixed positions on page 1 of the bundled EAB246 PDF template, then opens the result
 * in the PDF viewer. The constructor fixes the fonts, the ink color and whether the owner or the
 * agent is the party. fillForm does all the work in one pass. On a failure it shows a warning and
 * returns without opening the viewer.
 */
package forms;

import baseClasses.Person;
import baseClasses.Project;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Font.FontFamily;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.FileUtils;
import utilities.PdfViewer;

public class FormEAB246 
{
  private Project project;
  private PdfReader reader;
  private PdfStamper stamper;
  private PdfContentByte canvas;
  /**
   * Chooses the party: true prints the project's owner, false its agent.
   */
  private boolean owner;
  private String outFile;
  private BaseColor fillColor;
  private Font bold;
  private Font small;

  public FormEAB246(Project project, boolean owner)
  {
    this.project = project;
    this.owner = owner;
    // Both fonts share this color, so the choice is fixed when the object is built, even if
    // Configuration changes later.
    if (!Configuration.fillFormsWithBlack)
      fillColor = new BaseColor(30, 40, 150);
    else
      fillColor = new BaseColor(0, 0, 0);
    bold = new Font(FontFamily.HELVETICA, 10, Font.BOLD, fillColor);
    // The 8-point font is the fallback for names too wide for the 10-point space.
    small = new Font(FontFamily.HELVETICA, 8, Font.BOLD, fillColor);
  }
  
  public void fillForm()
  {
    FileOutputStream fos = null;
    try 
    {      
      String path =  Configuration.projDir + "/" + project.getProjectNum() + "/";
      String name = Configuration.fileNames[5];
      String fileName = path + name;
      // The output goes in the project's own folder, Configuration.projDir/<project number>/,
      // under the name FileUtils.checkExistingFile returns for fileNames[5] with ".pdf".
      outFile = FileUtils.checkExistingFile(fileName, ".pdf").
        getAbsolutePath();     
      reader = new PdfReader(RAScalTop.class.getResource("/forms/EAB246.pdf"));      
      fos = new FileOutputStream(outFile);
      stamper = new PdfStamper(reader, fos);
      // Overlay content for page 1 draws on top of the template; the coordinates below are in PDF
      // points from the page's lower-left corner.
      canvas = stamper.getOverContent(1);      
      Boolean skewName = false;

      Chunk projectNameChunk = new Chunk(project.getProjectName(), bold);
      float projectNameWidth = projectNameChunk.getWidthPoint();
      // A name wider than 210 points in 10-point bold is redrawn in 8 points and shifted. For
      // example, a 250-point name starts at x 50 instead of 100, and the project number moves to x
      // 450 instead of 400, giving the name more room before the number.
      if (projectNameWidth > 210.0)
      {
        projectNameChunk.setFont(small);
        skewName = true;
      }
      Phrase projectName = new Phrase();
      projectName.add(projectNameChunk);
      Phrase projectNum = new Phrase(project.getProjectNum(), bold);
      ColumnText.showTextAligned(canvas, Element.ALIGN_LEFT, projectName, 
        skewName ? 50 : 100, 562, 0.0f);
      ColumnText.showTextAligned(canvas, Element.ALIGN_LEFT, projectNum, 
        skewName ? 450 : 400, 562, 0.0f);
      
      Person party;
      // get the person we are working with
      if (owner)
        party = project.getOwner();
      else
        party = project.getAgent();

      Phrase personPhrase = new Phrase();
      Phrase representative = new Phrase();     
      boolean moveLeft = false;
      // For a business, the company goes in the first slot and the person's name goes in the
      // representative slot at x 330. For an individual, the representative phrase stays empty, so
      // nothing is printed there.
      if (party.isBusinessEntity())
      {
        representative = new Phrase(party.getName(), bold);
        Chunk personChunk = new Chunk( party.getCompany(), bold);
        float personNameWidth = personChunk.getWidthPoint();
        // Same 210-point rule as the project name: a wide company name drops to 8 points and
        // starts at x 60 instead of 90.
        if (personNameWidth > 210.0)
        {
          personChunk.setFont(small);
          moveLeft = true;          
          personPhrase.add(personChunk);
        }
        else
          personPhrase = new Phrase(new Chunk(party.getCompany(), bold));          
      }
      else
        personPhrase = new Phrase(party.getName(), bold);
      Phrase phone = new Phrase(party.getPhoneNum(), bold);
      Phrase email = new Phrase(party.getEmail(), bold);
      ColumnText.showTextAligned(canvas, Element.ALIGN_LEFT, personPhrase, 
        moveLeft ? 60 : 90, 269, 0.0f);
      ColumnText.showTextAligned(canvas, Element.ALIGN_LEFT, representative, 
        330, 269, 0.0f);
      ColumnText.showTextAligned(canvas, Element.ALIGN_LEFT, phone, 90, 240, 0.0f);
      ColumnText.showTextAligned(canvas, Element.ALIGN_LEFT, email, 330, 240, 0.0f);
      
      // Closing the stamper writes the finished PDF to fos, which must happen before the viewer is
      // launched; fos itself is closed in finally on every path.
      stamper.close();
    } 
    catch (DocumentException e) 
    {
      // On either failure the user gets a modal warning and the method returns, so the viewer
      // opens only after a successful close.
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
      mb.setMessage("Could not produce " + outFile +
        "\nIO Exception.");
      mb.setText("Information");
      mb.open();
      return;
    }
    finally
    {
      FileUtils.closeQuietly(fos);
    }
    PdfViewer.launchPdfViewer(outFile);
  }
  
}
