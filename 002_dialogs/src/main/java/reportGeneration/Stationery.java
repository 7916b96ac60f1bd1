/*
 * Draws the first page of a PDF stationery file beneath page content, but only while pageNumber is
 * 0, a value copied from the LetterGenerator at construction. useStationary must run first: it
 * registers this object as the writer's page event, reads the file into memory and imports its
 * first page. onEndPage then adds that page as a background once and increments pageNumber, so
 * later pages get none.
 */
package reportGeneration;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import topLevel.Configuration;

public class Stationery extends PdfPageEventHelper{
	
	private String stationery;
	private File stationeryFile;
    private PdfImportedPage page;
    private int pageNumber;
    private PdfReader reader;
	
	public Stationery(LetterGenerator lg, String filename){
		// The file name is resolved inside Configuration.dataDir, so it should be a path relative
		// to that directory.
		stationery = Configuration.dataDir + "/" + filename;
		stationeryFile = new File(stationery);			
		pageNumber = lg.getPageNumber();	
	}
	
	public void useStationary(PdfWriter writer) throws IOException {
		writer.setPageEvent(this);

		FileInputStream fis = new FileInputStream(stationeryFile);
		// The buffer is sized from the file length cast to int, and a single read call is expected
		// to fill it.
		byte[] byteArray = new byte[(int)stationeryFile.length()];
		fis.read(byteArray);
		fis.close();
		reader = new PdfReader(byteArray);
		// Only the first page of the stationery file is imported. The reader stays open: the
		// imported page is written from it when the document closes.
		page = writer.getImportedPage(reader, 1);	
	}
	
    public void onEndPage(PdfWriter writer, Document document) {
    	if(pageNumber == 0){
    		writer.getDirectContentUnder().addTemplate(page, 0, 0);
    		pageNumber++;
    	}
    }			
}
