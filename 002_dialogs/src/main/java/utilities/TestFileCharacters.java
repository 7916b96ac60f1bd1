package utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Titles become file names, so a title holding a character that a file name can't hold is
 * refused: a message names the document and the character, and the character is taken out.
 */
public class TestFileCharacters {
	private String documentTitle = "Document";
	// a regex matching one forbidden character
	private Pattern forbidden = Pattern.compile("[\\\\/:*?\"<>|]");

	public void setDocumentTitle(String title) {
		documentTitle = title;
	}

	public void setAllowedCharacters(String regex) {
		forbidden = Pattern.compile(regex);
	}

	public void testChars(Text text) {
		String clean = refuse(text.getShell(), text.getText());
		if (clean != null) text.setText(clean);
	}

	/**
	 * True when the combo's text may be used as it is.
	 */
	public boolean testChars(Combo combo) {
		String clean = refuse(combo.getShell(), combo.getText());
		if (clean == null) return true;
		combo.setText(clean);
		return false;
	}

	/**
	 * null when s holds no forbidden character, else s without them, after the message.
	 */
	private String refuse(Shell shell, String s) {
		Matcher m = forbidden.matcher(s);
		if (!m.find()) return null;
		MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
		mb.setText("Invalid Character");
		mb.setMessage("The " + documentTitle + " may not contain the character \"" + m.group() + "\"");
		mb.open();
		return forbidden.matcher(s).replaceAll("");
	}
}
