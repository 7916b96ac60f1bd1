/*
 * Shows a modal window over a report dialog where the report's general notes are edited in a
 * multi-line box. The constructor builds the shell, fills it through createContents, positions it
 * and opens it. The box starts with the report's stored notes. Save copies the box back into the
 * report, while Cancel leaves the stored notes as they are, and both set the parent's notes star
 * before closing. Double-clicking the box opens a quick comments dialog that is handed this
 * instance, and appendCommentText adds text to the box.
 */
package dialogs;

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

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.Help;

/**
 *<b> Displays and allows user edit of the General Notes associated with a report.</b>
 *<p>
 *<b>Reference Fields</b>
 * <br>ReportDialog parent;
 * <br>GeneralNotesDialog dialog;
 *<p>
 * <b>Swt Components </b>
 * <br>Button: saveButton, cancelButton, helpButton;
 * <br>Label: commentLabel, doubleClickLabel;
 * <br>Text: commentText;
 */

public class GeneralNotesDialog {
    private Shell   shell;
    /**
     * Holds this instance so the anonymous double-click listener can pass the dialog itself to
     * QuickCommentsDialog, where a bare this would mean the listener.
     */
    private GeneralNotesDialog dialog;
    private ReportDialog parent;

    private static Button    cancelButton, saveButton, helpButton;
    private static Label commentLabel, doubleClickLabel;
    private static Text commentText;
    private static Point location;

    /**
     * GeneralNotesDialog Constructor
     *
     * @param parent The parent window
     */
    public GeneralNotesDialog(ReportDialog parent ) {

        this.parent = parent;
        dialog = this;

        // PRIMARY_MODAL on the parent's shell blocks input to the parent while this window is
        // open. Sizes are scaled by RAScalTop.dsf and truncated, so a dsf of 1.5 gives 900 by 525.
        shell = new Shell (parent.getShell(),SWT.PRIMARY_MODAL | SWT.DIALOG_TRIM);
        shell.setSize((int)(600*RAScalTop.dsf),(int)(350*RAScalTop.dsf));
        shell.setLayout(new FormLayout());
        shell.setImage(RAScalTop.iconImage);

        // Runs before the shell is placed and opened, and replaces the FormLayout set just above
        // with one that carries margins.
        createContents();

        // place GeneralNotesDialog near parent
        location = new Point(0, 0);
        // Offsets the window 200 right and 100 down from the parent's top-left corner, so a parent
        // at (100, 50) puts it at (300, 150).
        Rectangle parentBounds = parent.getShell().getBounds();
        location.x = parentBounds.x + 200;
        location.y = parentBounds.y + 100;
        shell.setLocation(location.x, location.y);

        // No event loop runs here, so the constructor returns while the window stays open. Notes
        // reach the report only through the button handlers.
        shell.open();

    } // end constructor


    /*
     * Creates the contents of the General Notes window
     */
    private void createContents() {

        FormLayout layout = new FormLayout();
        layout.marginHeight = (int)(10*RAScalTop.dsf);
        layout.marginWidth = (int)(30*RAScalTop.dsf);
        shell.setLayout(layout);
        // In read-only mode the title is marked, Save is disabled and Cancel becomes Close. The
        // box stays editable, but its edits cannot be saved.
        if(parent.isReadOnly()) shell.setText("General Notes READ ONLY");
        else shell.setText("General Notes");
        shell.setBackground(RAScalTop.bgColor);

        // display help button
        helpButton  = new Button (shell, SWT.PUSH);
        FormData formData = new FormData();
        formData.width = (int)(32*RAScalTop.dsf); formData.height = (int)(32*RAScalTop.dsf);
        formData.top = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        helpButton.setLayoutData(formData);
        helpButton.setImage(RAScalTop.helpImage);
        helpButton.setToolTipText("Opens the Help System");
        helpButton.setVisible(true);
        helpButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                Help.launchHelp("GeneralNotes");
            }});

        // display General Notes label
        commentLabel = new Label (shell, SWT.CENTER);
        formData = new FormData();
        // Each FormAttachment(n) is n percent of the shell's client area, so the label spans the
        // middle 30 to 70 percent of the width.
        formData.top = new FormAttachment(5);
        formData.left = new FormAttachment(30);
        formData.right = new FormAttachment(70);
        commentLabel.setText("General Notes");
        commentLabel.setBackground(RAScalTop.bgColor);
        commentLabel.setLayoutData(formData);

        // display Comment text box
        commentText = new Text(shell, SWT.V_SCROLL | SWT.BORDER | SWT.WRAP | SWT.MULTI);
        formData = new FormData();
        formData.top = new FormAttachment(18);
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        formData.bottom = new FormAttachment(80);
        commentText.setToolTipText("Enter your notes.\nYou may copy from other documents.");
        commentText.setText(parent.getReport().getGeneralNotes());
        commentText.setLayoutData(formData);

        // Double-clicking anywhere in the box opens the quick comments picker, unless
        // Configuration.quickCommentOpen says one is already open. In that case only a warning is
        // shown.
        commentText.addListener(SWT.MouseDoubleClick, new Listener() {
            public void handleEvent(Event event) {
                if(Configuration.quickCommentOpen){
                    MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING );
                    mb.setMessage("A Quick Comment Dialog is\nalready open.");
                    mb.setText("Information");
                    mb.open();
                }else{
                    QuickCommentsDialog d = new QuickCommentsDialog(dialog);
                    // The paragraph is set to "GN" before drawTable renders the dialog's table.
                    d.setCurrentParagraph("GN");
                    d.drawTable();
                }
            }
        });

        doubleClickLabel = new Label (shell, SWT.CENTER);
        formData = new FormData();
        // Anchored 5 pixels above the box's top edge, so the hint moves with the box when the
        // shell is resized.
        formData.bottom = new FormAttachment(commentText,-5,SWT.TOP);
        formData.left = new FormAttachment(20);
        formData.right = new FormAttachment(80);
        doubleClickLabel.setText("double-click to add Quick Comment");
        doubleClickLabel.setBackground(RAScalTop.bgColor);
        doubleClickLabel.setLayoutData(formData);


        //display save button
        saveButton = new Button (shell, SWT.BORDER | SWT.PUSH);
        formData = new FormData();
        formData.width = (int)(60*RAScalTop.dsf);
        formData.top = new FormAttachment(85);
        formData.left = new FormAttachment(35);
        saveButton.setLayoutData(formData);
        if(parent.isReadOnly())saveButton.setEnabled(false);
        saveButton.setText("Save");
        saveButton.setToolTipText("Saves General Notes\nand closes the window");

        saveButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {

                // The notes are stored first, then the star is turned on for any non-empty text. A
                // single space turns it on, while an empty box turns it off.
                parent.getReport().setGeneralNotes(commentText.getText());
                boolean value = false;
                if(!(commentText.getText()).equals(""))value=true;
                parent.setNotesStar(value);
                // close this shell
                shell.close();

            }}); // end of saveButton selection adapter

        // display cancel button
        cancelButton = new Button (shell, SWT.BORDER | SWT.PUSH);
        formData = new FormData();
        formData.width = (int)(60*RAScalTop.dsf);
        // Shares the Save button's top edge. With Save's left edge at 35 percent and this right
        // edge at 65 percent, the pair sits roughly centred.
        formData.top = new FormAttachment(saveButton,0,SWT.TOP);
        formData.right = new FormAttachment(65);
        cancelButton.setLayoutData(formData);
        if(parent.isReadOnly()){
            cancelButton.setText("Close");
            cancelButton.setToolTipText("Closes the window");
        }
        else{
            cancelButton.setText("Cancel");
            cancelButton.setToolTipText("Closes the window without saving");
        }
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                // The star follows the stored notes at close, since nothing is saved here. For
                // an unedited box this matches the text in the box.
                boolean value = false;
                if(!(parent.getReport().getGeneralNotes()).equals(""))value=true;
                parent.setNotesStar(value);
                // close dialog without saving
                shell.close();
            }}); // end of CancelButton selection adapter

    } // end of createContents

    /**
     * SWT's append adds the text at the end of the box, whatever the caret position or selection.
     */
    public void appendCommentText(String text){
        commentText.append(text);
    }

    public Shell getShell(){
        return shell;
    }
} // end
