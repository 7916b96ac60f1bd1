/*
 * Edits one letter's title and body in a modal window over a letter manager dialog. It either
 * creates a new letter, for a negative index, or edits the letter at that index in the parent. The
 * constructor picks the letter, builds the widgets in createContents, positions the shell and
 * opens it. The body box shows the letter's paragraphs one per line, and a row of insert buttons
 * puts fixed tags into the body at the caret. Save builds a fresh Letter from the title and the
 * body's lines, adds it to or replaces it in the parent, and asks the parent to redraw its table.
 * Cancel closes without touching the parent.
 */
package dialogs;

import baseClasses.Letter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import topLevel.RAScalTop;

import utilities.Help;
import utilities.TestFileCharacters;

/**
 * <b>Displays the Letter Editor Dialog</b>
 * <p>
 * <b>Reference Fields</b>
 * <br>LetterManagerDialog parent;
 * <br>int index;
 * <p>
 * <b>Swt Components </b>
 * <br>Button: helpButton, saveButton, cancelButton, endDateButton, dateButton, rasButton, projNumButton
 *              phoneButton, emailButton, feeButton;
 * <br>Text: titleText, bodyText;
 * <br>Label: titleLabel, bodyLabel, insertLabel;
 */


public class LetterEditorDialog {

    private Shell  shell;
    private LetterManagerDialog parent;

    /**
     * Starts as the loaded or new letter. Save replaces it with a freshly built Letter rather than
     * editing this one.
     */
    private Letter letter;

    private static Button helpButton;
    private static Button saveButton;
    private static Button cancelButton;
    private static Button phoneButton, dateButton, projNumButton, emailButton, rasButton, feeButton, endDateButton;
    private static Text titleText, bodyText;
    private static Label titleLabel, bodyLabel, insertLabel;

    /**
     * A negative value means a new letter. Otherwise it is the position passed to the parent's
     * getLetter and replaceLetter.
     */
    private int index;
    private Point location;

    public LetterEditorDialog(LetterManagerDialog parent, int index) {
        this.parent = parent;
        this.index = index;
        // Modal to the letter manager's shell. A dsf of 1.5 would size it at 960 by 900.
        shell = new Shell (parent.getShell(),SWT.PRIMARY_MODAL | SWT.DIALOG_TRIM);
        shell.setSize((int)(640*RAScalTop.dsf),(int)(600*RAScalTop.dsf));
        shell.setLayout(new FormLayout());
        shell.setImage(RAScalTop.iconImage);

        //  new letter
        if (index<0) letter = new Letter();
        else letter = parent.getLetter(index);

        // createContents reads the title from letter, so the letter must be chosen before this
        // call.
        createContents();

        // place near parent
        location = new Point(0,0);
        // Keeps the parent's x and sits 100 pixels higher, so a parent at (200, 300) puts the
        // editor at (200, 200).
        Rectangle parentBounds = parent.getShell().getBounds();
        location.x = parentBounds.x;
        location.y = parentBounds.y -100;
        shell.setLocation(location.x,location.y);

        shell.open();


    }

    private void createContents() {

        // Horizontal gap between neighbouring insert buttons; a dsf of 2 makes it 30.
        int hSpace = (int)(15*RAScalTop.dsf);

        FormLayout layout = new FormLayout();
        layout.marginHeight = (int)(10*RAScalTop.dsf);
        layout.marginWidth = (int)(20*RAScalTop.dsf);
        shell.setLayout(layout);
        shell.setText("Letter Editor");
        shell.setBackground(RAScalTop.bgColor);

        // display help button
        helpButton  = new Button (shell, SWT.PUSH);
        FormData formData = new FormData();
        formData.width = (int)(32*RAScalTop.dsf); formData.height = (int)(32*RAScalTop.dsf);
        formData.top = new FormAttachment(0,0);
        formData.right = new FormAttachment(100,0);
        helpButton.setLayoutData(formData);
        helpButton.setImage(RAScalTop.helpImage);
        helpButton.setToolTipText("Opens the Help System");
        helpButton.setVisible(true);
        helpButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                Help.launchHelp("LetterEditor");
            }});

        // Title Text
        titleText = new Text(shell, SWT.SINGLE | SWT.BORDER);
        // The listener is added before the initial setText, so the starting title is checked too.
        // Every later change is also checked by a TestFileCharacters run labelled "Letter Title".
        titleText.addListener(SWT.Modify, new Listener() {
            public void handleEvent(Event event) {
                TestFileCharacters tester = new TestFileCharacters();
                tester.setDocumentTitle("Letter Title");
                tester.testChars(titleText);
            }
        });
        formData = new FormData();
        formData.top = new FormAttachment(8);
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        titleText.setToolTipText("Enter the Letter's Title");
        // Typing is limited to 70 characters.
        titleText.setTextLimit(70);
        titleText.setLayoutData(formData);

        // A new letter starts with the title "New Letter". An existing one shows its stored title.
        if (index<0)titleText.setText("New Letter");
        else titleText.setText(letter.getTitle());

        titleLabel = new Label (shell, SWT.CENTER);
        formData = new FormData();
        formData.bottom = new FormAttachment(titleText,-3,SWT.TOP);
        formData.left = new FormAttachment(30);
        formData.right = new FormAttachment(70);
        titleLabel.setText("Letter Title");
        titleLabel.setBackground(RAScalTop.bgColor);
        titleLabel.setLayoutData(formData);

        // Body Text
        bodyText = new Text(shell, SWT.V_SCROLL | SWT.BORDER |SWT.WRAP | SWT.MULTI);
        formData = new FormData();
        formData.top = new FormAttachment(17);
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        formData.bottom = new FormAttachment(75);
        bodyText.setToolTipText("Edit the Letter's body.\nYou may copy from other documents.");
        bodyText.setLayoutData(formData);

        if(index>=0){
            String text="";
            // Each paragraph is followed by a newline. So paragraphs "Dear", "Regards" and ""
            // become "Dear\nRegards\n\n", which Save turns back into the same three paragraphs.
            for(String paragraph : parent.getLetter(index).getBody()){ text=text+paragraph+"\n";}
            bodyText.setText(text);
        }else{
            bodyText.setText("");
        }


        bodyLabel = new Label (shell, SWT.CENTER);
        formData = new FormData();
        formData.bottom = new FormAttachment(bodyText,-5,SWT.TOP);
        formData.left = new FormAttachment(30);
        formData.right = new FormAttachment(70);
        bodyLabel.setText("Letter Body");
        bodyLabel.setBackground(RAScalTop.bgColor);
        bodyLabel.setLayoutData(formData);

        // Insert Label
        insertLabel = new Label (shell, SWT.LEFT);
        formData = new FormData();
        // Places the Insert label at 78 percent of the height, just above the button row at 82
        // percent.
        formData.top = new FormAttachment(78);
        formData.left = new FormAttachment(6);
        insertLabel.setText("Insert:");
        insertLabel.setBackground(RAScalTop.bgColor);
        insertLabel.setLayoutData(formData);

        // name button
        rasButton = new Button (shell, SWT.BORDER | SWT.PUSH );
        formData = new FormData();
        formData.top = new FormAttachment(82);
        // The first insert button lines up with the Insert label's left edge. Each later button
        // takes the previous one's top and starts hSpace to its right, forming a single row.
        formData.left = new FormAttachment(insertLabel,0,SWT.LEFT);
        rasButton.setLayoutData(formData);
        rasButton.setText("Name");
        rasButton.setToolTipText("Inserts RAS's Name");
        rasButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                // Text.insert replaces any selection, or inserts at the caret, with this literal
                // tag. The other insert buttons work the same way with their own tags.
                bodyText.insert("<RAS>");
            }});

        // phone button
        phoneButton = new Button (shell, SWT.BORDER | SWT.PUSH );
        formData = new FormData();
        formData.top = new FormAttachment(rasButton,0,SWT.TOP);
        formData.left = new FormAttachment(rasButton,hSpace,SWT.RIGHT);
        phoneButton.setLayoutData(formData);
        phoneButton.setText("Phone");
        phoneButton.setToolTipText("Inserts RAS's Phone Number");
        phoneButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                bodyText.insert("<PHONE>");
            }});

        // email button
        emailButton = new Button (shell, SWT.BORDER | SWT.PUSH );
        formData = new FormData();
        formData.top = new FormAttachment(phoneButton,0,SWT.TOP);
        formData.left = new FormAttachment(phoneButton,hSpace,SWT.RIGHT);
        emailButton.setLayoutData(formData);
        emailButton.setText("Email");
        emailButton.setToolTipText("Inserts Email Address");
        emailButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                bodyText.insert("<EMAIL>");
            }});

        // fee button
        feeButton = new Button (shell, SWT.BORDER | SWT.PUSH );
        formData = new FormData();
        formData.top = new FormAttachment(emailButton,0,SWT.TOP);
        formData.left = new FormAttachment(emailButton,hSpace,SWT.RIGHT);
        feeButton.setLayoutData(formData);
        feeButton.setText("Fee");
        feeButton.setToolTipText("Inserts RAS Fee");
        feeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                bodyText.insert("<FEE>");
            }});

        // date button
        dateButton = new Button (shell, SWT.BORDER | SWT.PUSH );
        formData = new FormData();
        formData.top = new FormAttachment(feeButton,0,SWT.TOP);
        formData.left = new FormAttachment(feeButton,hSpace,SWT.RIGHT);
        dateButton.setLayoutData(formData);
        dateButton.setText("Reference Date");
        dateButton.setToolTipText("Inserts Reference Date");
        dateButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                bodyText.insert("<DATE>");
            }});

        // end date button
        endDateButton = new Button (shell, SWT.BORDER | SWT.PUSH );
        formData = new FormData();
        formData.top = new FormAttachment(dateButton,0,SWT.TOP);
        formData.left = new FormAttachment(dateButton,hSpace,SWT.RIGHT);
        endDateButton.setLayoutData(formData);
        endDateButton.setText("Compl. Date");
        endDateButton.setToolTipText("Inserts Completion Date");
        endDateButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                bodyText.insert("<END_DATE>");
            }});

        // projnum button
        projNumButton = new Button (shell, SWT.BORDER | SWT.PUSH );
        formData = new FormData();
        formData.top = new FormAttachment(endDateButton,0,SWT.TOP);
        formData.left = new FormAttachment(endDateButton,hSpace,SWT.RIGHT);
        projNumButton.setLayoutData(formData);
        projNumButton.setText("Project Num");
        projNumButton.setToolTipText("Inserts Project Number");
        projNumButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                bodyText.insert("<PROJ_NUM>");
            }});

        // Save button
        saveButton = new Button (shell, SWT.BORDER | SWT.PUSH );
        formData = new FormData();
        formData.width = (int)(60*RAScalTop.dsf);
        // Save sits at 92 percent of the height, with its left edge at 37 percent. Cancel matches
        // its top, with its right edge at 63 percent.
        formData.top = new FormAttachment(92);
        formData.left = new FormAttachment(37);
        saveButton.setLayoutData(formData);
        saveButton.setText("Save");
        saveButton.setToolTipText("Saves the Letter");


        // saveButton selection  ///////////////////////////////////////////////////////////////////
        saveButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {

                // An empty body closes the window without saving, even if the title was changed.
                // For a new letter nothing is added to the parent.
                if(bodyText.getText().equals("")){
                    shell.close();
                    return;
                }

                // The title is trimmed first, so a title of only spaces becomes empty and fails
                // the check below.
                letter =  new Letter(titleText.getText().trim());
                // a title is required
                if (letter.getTitle().equals("")){
                    // Returning leaves the editor open, so the title can be fixed and Save pressed
                    // again.
                    MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_INFORMATION );
                    mb.setMessage("You must provide a Title");
                    mb.setText("Information");
                    mb.open();
                    return;
                }
                // Splits on LF or CRLF, so text pasted with either line ending gives the same
                // paragraphs. Blank lines in the middle become empty paragraphs, while Java's
                // split drops trailing empty strings, so "A\nB\n\n" gives only "A" and "B".
                String[] paragraphs = bodyText.getText().split("\\r?\\n");
                for(int i=0;i<paragraphs.length;i++){
                    letter.addParagraph(paragraphs[i]);
                }
                // Appends the one trailing empty paragraph that the split dropped. Reopening and
                // saving an unchanged letter keeps exactly one trailing empty paragraph rather
                // than adding more.
                letter.addParagraph("");

                // A negative index appends the letter to the parent. Otherwise it overwrites the
                // letter at the same position it was loaded from.
                if (index<0)parent.addLetter(letter);
                else parent.replaceLetter(index,letter);

                // The parent's table is redrawn before this window closes, so the list shows the
                // saved title.
                parent.drawTable();

                // close this shell and window
                shell.close();

            }}); // end of saveButton selection adapter

        // displays cancel button ///////////////////////////////////////////////////////////////////////
        cancelButton = new Button (shell, SWT.BORDER | SWT.PUSH );
        formData = new FormData();
        formData.width = (int)(60*RAScalTop.dsf);
        formData.top = new FormAttachment(saveButton,0,SWT.TOP);
        formData.right = new FormAttachment(63);
        cancelButton.setLayoutData(formData);
        cancelButton.setText("Cancel");
        cancelButton.setToolTipText("Closes the window");
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                // Closes without touching the parent or letter, so all edits in this window are
                // discarded.
                shell.close();
            }}); // end of CancelButton selection adapter


    } // end of createContents
}
