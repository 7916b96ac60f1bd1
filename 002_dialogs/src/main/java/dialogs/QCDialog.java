/*
 * Edits a single QuickComment in a modal window, either a new one (negative index) or the one at
 * the given index in the parent QuickCommentsDialog. The constructor picks or creates the
 * QuickComment, builds the widgets from it in createContents, then positions and opens the shell.
 * The sequence number box accepts only letters, digits, ".", "-" and space, truncating at the
 * first other character. Save copies both fields into the QuickComment, adds or replaces it in the
 * parent and redraws the parent's table; an empty comment closes without saving.
 */
package dialogs;

import baseClasses.QuickComment;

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

/**
 * This is a pop-up dialog that allows you to edit one QuickComment.
 */
public class QCDialog {	
	private Shell shell;
	private QuickCommentsDialog parent;
	private QuickComment qc;
	
	// Controls
	private Button saveButton;
	private Button cancelButton;
	private Button helpButton;
	private Text   qcText;
	private Text   seqText;
	private Label  titleLabel;
	private Label  seqLabel;

	// Global variables
	private int index;		// Index in the table of the QC to be updated.
	private Point location;
	/**
	 * Set just before the Modify handler truncates the text itself, so the Modify event that
	 * setText raises is skipped instead of checked again.
	 */
	private boolean isIllegalCharacter=false;

	
	/**
	 * The constructor for a QCDialog.
	 * @param parent	the parent that called this dialog
	 * @param index		the index into the QCtable if it is being modified.  If a new QC is created, the index=-1.
	 */
	public QCDialog(QuickCommentsDialog parent, int index) {
		this.parent=parent;
		this.index=index;
		
		// Create the top-level window
		shell=new Shell(parent.getShell(),SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
		shell.setSize((int)(500 * RAScalTop.dsf),(int)(260 * RAScalTop.dsf));
		// createContents replaces this layout with one that has margins.
		shell.setLayout(new FormLayout());
		
		shell.setImage(RAScalTop.iconImage);
		
		// A negative index means a new comment, whose default sequence number is the parent's
		// current paragraph.
		if (index<0) {
			qc=new QuickComment();
			qc.setSeqNum(parent.getCurrentParagraph());  // default sequence number for next sort
			
		} else {
			qc=parent.getQuickComment(index);
		}
		
		
		// Must run after qc is set, because it reads qc's sequence number into the text box.
		createContents();
		
		// Place the dialog at the parent's left edge, 100 pixels below its top
		location=new Point(0,0);
		Rectangle parentBounds=parent.getShell().getBounds();
		// Places the dialog at the parent's left edge, 100 pixels below its top.
		location.x=parentBounds.x;
		location.y=parentBounds.y+100;
		shell.setLocation(location.x,location.y);
		
		shell.open();
	}
	
	/**
	 * Creates the various dialog elements
	 **/
	private void createContents() {
		FormLayout layout=new FormLayout();
		layout.marginHeight= (int) (20 * RAScalTop.dsf);
		layout.marginWidth= (int) (20 * RAScalTop.dsf);
		shell.setLayout(layout);
		
		shell.setText("Quick Comment Editor");
		shell.setBackground(RAScalTop.bgColor);
		
		helpButton=new Button(shell,SWT.PUSH);
		FormData formData=new FormData();
		formData.width= (int) (32 * RAScalTop.dsf);
		formData.height= (int) (32 * RAScalTop.dsf);
		formData.top=new FormAttachment(0);
		formData.right=new FormAttachment(100);
		helpButton.setLayoutData(formData);
		helpButton.setImage(RAScalTop.helpImage);
		helpButton.setToolTipText("Opens the Help System");
		helpButton.setVisible(true);
		helpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				Help.launchHelp("QCEditor");
			}
		});
		
		
		seqText=new Text(shell, SWT.CENTER | SWT.BORDER);
		formData=new FormData();
		formData.width=75;
		formData.top=new FormAttachment(5);
		formData.left=new FormAttachment(0);
		seqText.append(qc.getSeqNum());
		seqText.setToolTipText("Sequence Number for sorting");
		seqText.setLayoutData(formData);
		seqText.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// If there was an illegal character, this event occurs again as the text is
				//   truncated.  The "isIllegalCharacter" is used to avoid the cycle.
				if (isIllegalCharacter) {
					// Clears the flag so the next user edit is checked normally.
					isIllegalCharacter=false;
					return;
				}
				
				String s=seqText.getText();
				for (int i=0; i<s.length(); i++) {
					// Checks one character at a time; for "1#23" the first bad character is at
					// index 1, so the text becomes "1" and the characters after it are dropped
					// too.
					if (s.substring(i, i+1).matches("[^a-zA-Z. 0-9-]")) {
						isIllegalCharacter=true;
						MessageBox mb=new MessageBox(shell, SWT.OK | SWT.APPLICATION_MODAL | SWT.ICON_WARNING);
						mb.setMessage("Only alpha-numeric characters\nplus \".\", \"-\" and \" \" are\nallowed for the Sequence Number.");
						mb.open();
						seqText.setText(seqText.getText().substring(0, i));
						seqText.append("");  // hack to get cursor at end
						return;
					}
				}
			}
		});
		
		seqLabel=new Label(shell,SWT.LEFT);
		formData=new FormData();
		formData.bottom=new FormAttachment(seqText,-3,SWT.TOP);
		formData.left=new FormAttachment(seqText,5,SWT.LEFT);
		seqLabel.setText("Sequence Number");
		seqLabel.setBackground(RAScalTop.bgColor);
		seqLabel.setLayoutData(formData);
		
		qcText=new Text(shell,SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL );
		formData=new FormData();
		formData.top=new FormAttachment(20);
		formData.left=new FormAttachment(0);
		formData.right=new FormAttachment(100);
		formData.bottom=new FormAttachment(80);
		qcText.setToolTipText("Enter a Quick Comment.\nYou may copy from other documents.");
		qcText.setLayoutData(formData);
		if (index < 0) {
			qcText.setText("");
		} else {
			// A new comment starts blank; an existing one shows its stored text.
			qcText.setText(parent.getQuickComment(index).getComment());
		}
		
		saveButton=new Button(shell,SWT.PUSH | SWT.BORDER);
		formData=new FormData();
		formData.width= (int) (60 * RAScalTop.dsf);
		formData.top=new FormAttachment(86);
		formData.left=new FormAttachment(32);
		saveButton.setLayoutData(formData);
		saveButton.setText("Save");
		saveButton.setToolTipText("Saves the new Quick Comment");
		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// An empty box closes without saving, so an existing comment is left unchanged
				// rather than cleared; text of only spaces still counts as non-empty.
				if (qcText.getText().equals("")) {
					shell.close();
					return;
				}
				// Both fields are copied into qc before it is added or replaced, and the parent's
				// table is redrawn only afterwards, so the new values show.
				qc.setComment(qcText.getText());
				qc.setSeqNum(seqText.getText());
				if (index<0)
					parent.addQuickComment(qc);
				else
					parent.replaceQuickComment(index, qc);
				parent.drawTable();
				shell.close();
			}
		});
		
		cancelButton=new Button(shell,SWT.PUSH | SWT.BORDER);
		formData=new FormData();
		formData.width= (int) (60 * RAScalTop.dsf);
		formData.top=new FormAttachment(saveButton,0,SWT.TOP);
		// Cancel's right edge sits at 68%, mirroring Save's left edge at 32%, so the pair sits
		// centred.
		formData.right=new FormAttachment(68);
		cancelButton.setLayoutData(formData);
		cancelButton.setText("Cancel");
		cancelButton.setToolTipText("Closes the window");
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				shell.close();
			}
		});
		
		titleLabel=new Label(shell, SWT.CENTER);
		formData=new FormData();
		// The title sits 5 pixels above the comment box, centred between 20% and 80% of the width.
		formData.bottom=new FormAttachment(qcText,-5,SWT.TOP);
		formData.left=new FormAttachment(20);
		formData.right=new FormAttachment(80);
		if (index<0) {
			titleLabel.setText("Create a Quick Comment");
		} else {
			titleLabel.setText("Edit the Quick Comment");
		}
		titleLabel.setBackground(RAScalTop.bgColor);
		titleLabel.setLayoutData(formData);
	}
}
