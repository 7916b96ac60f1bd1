/*
 * Drops a scanned signature onto the Signature Setup dialog that is opened from a contact dialog,
 * then checks the saved PNG. The scan is a 120 by 40 near-white image with a black line across y
 * 20. After Save, the contact must have a signature, and the file must have a white corner pixel
 * and a black pixel on the line.
 */
package dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import baseClasses.Person;
import database.ContactList;
import topLevel.Configuration;
import topLevel.ProgramFixture;
import topLevel.RAScalTop;

public class SignatureTest extends ProgramFixture {

	/** Drops the file on the dialog's canvas as a file manager would. */
	private static void drop(Shell shell, File file) throws Exception {
		for (Control child : shell.getChildren()) {
			if (child instanceof Canvas) {
				Constructor<?> make = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
				make.setAccessible(true);
				Event event = (Event) make.newInstance();
				// A String array of paths is the form in which a file drop hands over its files.
				event.data = new String[] {file.getPath()};
				((DropTarget) child.getData(DND.DROP_TARGET_KEY)).notifyListeners(DND.Drop, event);
			}
		}
	}

	@Test
	public void droppedSignatureIsSavedWithItsPaperMadeWhite() throws Exception {
		BufferedImage scan = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
		Graphics g = scan.getGraphics();
		g.setColor(new Color(245, 245, 245)); // paper, near white
		g.fillRect(0, 0, 120, 40);
		g.setColor(Color.BLACK);
		g.drawLine(10, 20, 110, 20);
		File file = new File(base, "scan.png");
		ImageIO.write(scan, "png", file);
		Person ann = new Person();
		ann.setNameFirst("Ann");
		ann.setNameLast("Lee");
		ContactList.addPerson(ann, true);

		ContactDialog contact = new ContactDialog(RAScalTop.topShell, ann, ContactDialog.Function.EDIT);
		contact.setData(ann);
		// Pressing Signature opens the setup dialog, which is then found among the display's
		// shells by its title.
		find(contact.getShell(), "Signature").notifyListeners(SWT.Selection, new Event());
		for (Shell shell : RAScalTop.display.getShells()) {
			if (shell.getText().equals("Signature Setup")) {
				drop(shell, file);
				find(shell, "Save").notifyListeners(SWT.Selection, new Event());
			}
		}

		assertTrue(contact.getPerson().hasSignature());
		// The saved file is read back from dataDir under the name the test expects.
		BufferedImage saved = ImageIO.read(new File(Configuration.dataDir, "AnnLeeSig.png"));
		assertEquals(0xFFFFFF, saved.getRGB(0, 0) & 0xFFFFFF); // the near-white paper became white
		// Point (50, 20) lies on the line drawn from x 10 to x 110 at y 20; the mask drops the
		// alpha byte.
		assertEquals(0x000000, saved.getRGB(50, 20) & 0xFFFFFF);
	}
}
