package utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;

/**
 * Copies every page of each source, in order, with its form fields, into one output PDF,
 * closed on return.
 */
public class PdfCombiner {

	public PdfCombiner(ArrayList<File> sources, File output) {
		Document document = new Document();
		ArrayList<PdfReader> readers = new ArrayList<PdfReader>();
		try (FileOutputStream os = new FileOutputStream(output)) {
			PdfCopy copy = new PdfCopy(document, os);
			copy.setMergeFields(); // a filled form keeps its fields
			document.open();
			for (File source : sources) {
				PdfReader reader = new PdfReader(source.getAbsolutePath());
				readers.add(reader);
				copy.addDocument(reader);
			}
			document.close(); // the fields are merged here, so the readers close after
			for (PdfReader reader : readers) {
				reader.close();
			}
		} catch (IOException | DocumentException e) {
			for (PdfReader reader : readers) {
				reader.close();
			}
			output.delete();
			e.printStackTrace();
		}
	}
}
