/*
 * Opens a new-contact dialog and checks that the bottom edges of the Save, Cancel and Signature
 * buttons all lie inside the shell's client area.
 */
package dialogs;

import static org.junit.Assert.assertTrue;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import baseClasses.Person;
import topLevel.ProgramFixture;
import topLevel.RAScalTop;

public class ContactDialogTest extends ProgramFixture {

	@Test
	public void newContactShowsItsWholeButtonRow() {
		Shell shell = new ContactDialog(RAScalTop.topShell, new Person(), ContactDialog.Function.NEW).getShell();
		for (String label : new String[] {"Save", "Cancel", "Signature"}) {
			Rectangle button = find(shell, label).getBounds();
			// y plus height is the button's bottom edge; the label and bounds go into the failure
			// message.
			assertTrue(label + " " + button, button.y + button.height <= shell.getClientArea().height);
		}
	}
}
