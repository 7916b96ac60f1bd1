/*
 * Builds a modal SWT editor for one Transaction. When no project is given it edits a quick
 * transaction with a sequence number; otherwise it edits a project transaction or alert, with a
 * date and a 0–9 index kept as the date's hour. Either constructor stores the transaction,
 * project, manager dialog and mode flags before initComponents lays out the widgets on a
 * percentage-based FormLayout and wires listeners that share those instance fields. The alert
 * combo decides whether the item stays a plain transaction, becomes an alert for today, or spawns
 * a delayed follow-up alert. Save copies widget values into the transaction, adds or replaces it
 * in the project or manager dialog, may create that follow-up alert, refreshes the manager table
 * and closes the shell.
 */
package dialogs;

import baseClasses.Project;
import baseClasses.RAScalTime;
import baseClasses.Transaction;

import database.AlertList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import panels.TransactionPanel;

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.Help;

/**
 * Transaction Dialog Display Support:<BR>
 * <P>
 * Generalized transaction editor used to change and insert Quick Transactions, project level Transactions and Alerts.
 * Project transactions show the date along with an index number so that multiple transactions may be saved on the same
 * date; Quick Transactions show a sequence number for sorting. Both have an appropriate comment field.
 */
public class TransactionDialog {

	/**
	 * The label fields are static, so building another dialog reassigns them for every instance;
	 * listeners that must reach this dialog's labels hold local references instead.
	 */
	private static Label dateLabel;
	private static Label commentLabel;
	private static Label alertLabel;
	private static Label alertTextLabel;
	private static Label seqLabel;
	private static Label indexLabel;
	/**
	 * dateText, indexText and the two index buttons are created only when a project is set, and
	 * seqText only when it is not, so the others stay null; save tests indexText and seqText for
	 * null before reading them.
	 */
	private Text dateText;
	private Text indexText;
	private Text commentText;
	private Text alertText;
	private Text seqText;
	private Combo alertCombo;
	private static Button helpButton;
	private Button indexUpButton;
	private Button indexDnButton;
	private Button saveButton;
	private Button cancelButton;
	private Button rotButton;
	private Button alert2TransactionButton;

	/**
	 * When true, save adds the transaction rather than replacing it. Save also sets it when the
	 * alert combo choice differs from the index stored in the transaction.
	 */
	private boolean newItem;
	/**
	 * Insert mode labels the save button "Insert", keeps date and index editing enabled even under
	 * a manager dialog, and closes that manager dialog after saving.
	 */
	private boolean insert;
	/**
	 * Set by the Alert -> Transaction button; save then clears the alert state, updates the
	 * project copy and removes the item from AlertList.
	 */
	private boolean alert2Transaction;
	/**
	 * The date object obtained from the transaction; the index buttons and the calendar act on it,
	 * and save writes it back with setDate.
	 */
	private RAScalTime transactionDate;
	private Transaction transaction;
	private Project project;
	private Shell shell;
	/**
	 * Manager dialog whose table is redrawn after save; when it is null, the date and index
	 * widgets are never disabled.
	 */
	private QTManagerDialog dialog;

	/**
	 * Constructor for the Quick Transaction editor
	 */
	public TransactionDialog(final Shell parent, final Project project, final QTManagerDialog dialog, final Transaction transaction,
			final boolean newItem, final boolean insert) {
		this.transaction = transaction;
		this.transactionDate = transaction.getDate();
		this.project = project;
		this.dialog = dialog;
		this.newItem = newItem;
		this.insert = insert;
		this.alert2Transaction = false;

		this.shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
		// Size scales with RAScalTop.dsf; with dsf 1.5 the shell is 750 by 450.
		this.shell.setSize((int) (500 * RAScalTop.dsf), (int) (300 * RAScalTop.dsf));
		this.shell.setText("Quick Transaction Editor");
		this.shell.setImage(RAScalTop.iconImage);

		// initComponents reads transaction, project, dialog and insert, so every field above must
		// be set first.
		this.initComponents(this.shell);
		// Offsets the dialog by a tenth of the parent's size; a parent at (100, 50) sized 800 by
		// 600 places it at (180, 110).
		final Rectangle parentBounds = parent.getBounds();
		final int x = parentBounds.x + (parentBounds.width / 10);
		final int y = parentBounds.y + (parentBounds.height / 10);
		this.shell.setLocation(x, y);
	}

	/**
	 * Constructor for project Transactions and Alerts
	 */
	public TransactionDialog(final Shell parent, final Project project, final QTManagerDialog dialog, final TransactionPanel transactionPanel,
			final Transaction transaction, final boolean newItem, final boolean insert) {

		this.transaction = transaction;
		this.transactionDate = transaction.getDate();
		this.project = project;
		this.dialog = dialog;
		this.insert = insert;
		this.newItem = newItem;
		this.alert2Transaction = false;

		this.shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
		this.shell.setSize((int) (500 * RAScalTop.dsf), (int) (300 * RAScalTop.dsf));
		// The title names the project number and says Alert or Transaction according to the
		// transaction passed in.
		if (transaction.isAlert()) {
			this.shell.setText("Project " + project.getProjectNum() + " Alert");
		} else {
			this.shell.setText("Project " + project.getProjectNum() + " Transaction");
		}
		this.shell.setImage(RAScalTop.iconImage);

		// As in the other constructor, all fields are assigned before the widgets are built.
		this.initComponents(this.shell);
		final Rectangle parentBounds = parent.getBounds();
		final int x = parentBounds.x + (parentBounds.width / 10);
		final int y = parentBounds.y + (parentBounds.height / 10);
		this.shell.setLocation(x, y);
	}

	/**
	 * open the TransactionDialog's shell
	 */
	public void open() {
		this.shell.open();
	}

	/**
	 * @return the dialog's shell
	 */
	public Shell getShell() {
		return this.shell;
	}

	/**
	 * Setting the text for this dialog from the given transaction
	 */
	public void setData(final Transaction transaction) {
		// Refills the widgets from another transaction without touching the one being edited until
		// save. It writes dateText, which exists only when a project is set.
		this.commentText.setText(transaction.getComment());
		this.alertText.setText(transaction.getAlertComment());
		this.dateText.setText(transaction.getDate().getDate());
		this.rotButton.setSelection(transaction.isForTDLR());
		this.alertCombo.select(transaction.getAlertSelectionIndex());
	}

	/**
	 * append text to the textbox
	 */
	public void appendTransactionText(final String text) {
		// Appends to the description without clearing what the user already typed.
		this.commentText.append(text);
	}

	/**
	 * append text to the textbox
	 */
	public void appendAlertText(final String text) {
		// Appends to the generated-alert text box, keeping its current content.
		this.alertText.append(text);
	}

	/**
	 * initial creator for Transaction Dialog
	 */
	public void initComponents(final Shell shell) {
		// Base sizes scale with dsf; at dsf 1 the index box is 30 by 20 and each arrow button is
		// 20 by 10, so the two stacked arrows match the box height.
		final int textHeight = (int) (20 * RAScalTop.dsf);
		final int textWidth = (int) (30 * RAScalTop.dsf);
		final int buttonHeight = textHeight / 2;
		final int buttonWidth = textHeight;

		// main layout for window
		final FormLayout layout = new FormLayout();
		// FormAttachment(n) below places widgets at n percent of the client area, giving rows at
		// 12, 37, 58 and 82 percent.
		layout.marginHeight = (int) (10 * RAScalTop.dsf);
		layout.marginWidth = (int) (20 * RAScalTop.dsf);
		shell.setLayout(layout);
		shell.setBackground(RAScalTop.bgColor);

		// help button
		TransactionDialog.helpButton = new Button(shell, SWT.PUSH);
		FormData formData = new FormData();
		formData.width = (int) (32 * RAScalTop.dsf);
		formData.height = (int) (32 * RAScalTop.dsf);
		formData.top = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		TransactionDialog.helpButton.setLayoutData(formData);
		TransactionDialog.helpButton.setImage(RAScalTop.helpImage);
		TransactionDialog.helpButton.setToolTipText("Opens the Help System");
		TransactionDialog.helpButton.setVisible(true);
		TransactionDialog.helpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent evt) {
				// The help topic follows the mode: no project opens the quick transaction page,
				// otherwise the transaction editor page.
				if (TransactionDialog.this.project == null) {
					Help.launchHelp("QTEditor");
				} else {
					Help.launchHelp("TransactionEditor");
				}
			}
		});

		// A missing project means quick-transaction mode, which shows only a sequence field
		// instead of date and index.
		if (this.project == null) {
			// none-project text
			this.seqText = new Text(shell, SWT.CENTER | SWT.BORDER);
			formData = new FormData();
			formData.width = (int) (150 * RAScalTop.dsf);
			formData.top = new FormAttachment(12);
			formData.left = new FormAttachment(0);

			// The sequence number is free text and is written back unchanged on save.
			this.seqText.setText(this.transaction.getSequenceNum());
			this.seqText.setToolTipText("Sequence Number for sorting");
			this.seqText.setLayoutData(formData);

			// description for text
			TransactionDialog.seqLabel = new Label(shell, SWT.LEFT);
			TransactionDialog.seqLabel.setText("Sequence Number");
			formData = new FormData();
			// Each caption is anchored 2 pixels above its field and 5 pixels in from its left
			// edge.
			formData.bottom = new FormAttachment(this.seqText, -2, SWT.TOP);
			formData.left = new FormAttachment(this.seqText, 5, SWT.LEFT);
			TransactionDialog.seqLabel.setBackground(RAScalTop.bgColor);
			TransactionDialog.seqLabel.setLayoutData(formData);
		} else {

			// Tranaction date for Project
			this.dateText = new Text(shell, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);
			formData = new FormData();
			formData.width = (int) (150 * RAScalTop.dsf);
			formData.top = new FormAttachment(12);
			formData.left = new FormAttachment(0);

			this.dateText.setText(this.transactionDate.getDate());
			this.dateText.setCursor(RAScalTop.CURSOR_HAND);
			this.dateText.setToolTipText("Double-click to change Date");
			// Editing an existing entry from a manager dialog locks the date, index and their
			// captions and arrows; insert mode or no manager dialog leaves them enabled.
			if ((this.dialog != null) && !this.insert) {
				this.dateText.setEnabled(false);
			}
			this.dateText.setLayoutData(formData);
			this.dateText.addListener(SWT.MouseDoubleClick, new Listener() {
				@Override
				public void handleEvent(final Event event) {
					final Point location = TransactionDialog.this.dateText.getLocation();
					// The calendar receives the shared transactionDate and the date text box.
					new CalendarDialog(shell, location, "Transaction Date Selection", TransactionDialog.this.transactionDate,
							TransactionDialog.this.dateText);
					// Clears any text selection left in the box by the double-click.
					TransactionDialog.this.dateText.setSelection(0, 0);
				}
			});

			// description for date
			TransactionDialog.dateLabel = new Label(shell, SWT.LEFT);
			TransactionDialog.dateLabel.setText("Date");
			formData = new FormData();
			formData.bottom = new FormAttachment(this.dateText, -2, SWT.TOP);
			formData.left = new FormAttachment(this.dateText, 5, SWT.LEFT);
			TransactionDialog.dateLabel.setBackground(RAScalTop.bgColor);
			if ((this.dialog != null) && !this.insert) {
				TransactionDialog.dateLabel.setEnabled(false);
			}
			TransactionDialog.dateLabel.setLayoutData(formData);

			// index number for Project Transaction
			this.indexText = new Text(shell, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);
			formData = new FormData();
			formData.width = textWidth;
			formData.height = textHeight;
			formData.top = new FormAttachment(12);
			formData.left = new FormAttachment(45);

			// The index shown is the hour of the transaction date, which lets several transactions
			// share one day.
			this.indexText.setText(Integer.toString(this.transactionDate.getHour()));
			this.indexText.setToolTipText("Set the index number");
			if ((this.dialog != null) && !this.insert) {
				this.indexText.setEnabled(false);
			}
			this.indexText.setLayoutData(formData);

			// description for text
			TransactionDialog.indexLabel = new Label(shell, SWT.LEFT);
			TransactionDialog.indexLabel.setText("Index Number");
			formData = new FormData();
			formData.bottom = new FormAttachment(this.indexText, -2, SWT.TOP);
			// Negative offset shifts the wider caption left so it sits roughly centred over the
			// narrow index box.
			formData.left = new FormAttachment(this.indexText, -(int) (10 * RAScalTop.dsf), SWT.LEFT);
			TransactionDialog.indexLabel.setBackground(RAScalTop.bgColor);
			if ((this.dialog != null) && !this.insert) {
				TransactionDialog.indexLabel.setEnabled(false);
			}
			TransactionDialog.indexLabel.setLayoutData(formData);

			// index increment arrow
			this.indexUpButton = new Button(shell, SWT.NONE);
			formData = new FormData();
			formData.top = new FormAttachment(this.indexText, 0, SWT.TOP);
			formData.left = new FormAttachment(this.indexText, 0, SWT.RIGHT);
			formData.height = buttonHeight;
			formData.width = buttonWidth;
			this.indexUpButton.setToolTipText("increment Index");
			this.indexUpButton.setImage(RAScalTop.upArrowImage);
			this.indexUpButton.setBackground(RAScalTop.bgColor);
			if ((this.dialog != null) && !this.insert) {
				this.indexUpButton.setEnabled(false);
			}
			this.indexUpButton.setLayoutData(formData);
			this.indexUpButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(final SelectionEvent e) {
					// Reads the current index from the box and stops at 9; for example 3 becomes
					// hour 4 and the box is refreshed from getHour.
					int index = Integer.parseInt(TransactionDialog.this.indexText.getText());
					if (index >= 9) {
						return;
					}
					TransactionDialog.this.transactionDate.setHour(++index);
					TransactionDialog.this.indexText.setText(Integer.toString(TransactionDialog.this.transactionDate.getHour()));
				}
			});

			// index decrement arrow
			this.indexDnButton = new Button(shell, SWT.NONE);
			formData = new FormData();
			// The down arrow hangs under the up arrow, beside the index box.
			formData.top = new FormAttachment(this.indexUpButton, 0, SWT.BOTTOM);
			formData.left = new FormAttachment(this.indexText, 0, SWT.RIGHT);
			formData.height = buttonHeight;
			formData.width = buttonWidth;
			this.indexDnButton.setToolTipText("decrement Index");
			this.indexDnButton.setImage(RAScalTop.dnArrowImage);
			this.indexDnButton.setBackground(RAScalTop.bgColor);
			if ((this.dialog != null) && !this.insert) {
				this.indexDnButton.setEnabled(false);
			}
			this.indexDnButton.setLayoutData(formData);
			this.indexDnButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(final SelectionEvent e) {
					int index = Integer.parseInt(TransactionDialog.this.indexText.getText());
					// Stops at 0, so the index stays within 0 to 9; 4 becomes hour 3.
					if (index <= 0) {
						return;
					}
					TransactionDialog.this.transactionDate.setHour(--index);
					TransactionDialog.this.indexText.setText(Integer.toString(TransactionDialog.this.transactionDate.getHour()));
				}
			});
		}

		// Transaction description
		this.commentText = new Text(shell, SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(37);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);

		this.commentText.setText(this.transaction.getComment());
		// Puts the caret at the start so the beginning of a long existing description is visible.
		this.commentText.setSelection(0);
		this.commentText.setToolTipText("Enter text of Transaction");
		this.commentText.setLayoutData(formData);

		// description for comment
		TransactionDialog.commentLabel = new Label(shell, SWT.LEFT);
		// The caption says Alert only for project alerts; quick transactions always read as
		// transactions.
		if ((this.project != null) && this.transaction.isAlert()) {
			TransactionDialog.commentLabel.setText("Alert Description");
		} else {
			TransactionDialog.commentLabel.setText("Transaction Description");
		}
		formData = new FormData();
		formData.bottom = new FormAttachment(this.commentText, -2, SWT.TOP);
		formData.left = new FormAttachment(this.commentText, 5, SWT.LEFT);
		formData.width = 200;
		TransactionDialog.commentLabel.setBackground(RAScalTop.bgColor);
		TransactionDialog.commentLabel.setLayoutData(formData);

		// text for the generated Alert
		this.alertText = new Text(shell, SWT.LEFT | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(58);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		// Combo indexes above 1 are delays, and only then is the generated-alert text shown and
		// editable.
		if (this.transaction.getAlertSelectionIndex() > 1) {
			this.alertText.setText(this.transaction.getAlertComment());
			this.alertText.setSelection(0);
			this.alertText.setEnabled(true);
		} else {
			this.alertText.setEnabled(false);
		}
		this.alertText.setLayoutData(formData);
		TransactionDialog.alertTextLabel = new Label(shell, SWT.RIGHT);
		TransactionDialog.alertTextLabel.setText("Text for Generated Alert");
		if (this.transaction.getAlertSelectionIndex() > 1) {
			TransactionDialog.alertTextLabel.setEnabled(true);
		} else {
			TransactionDialog.alertTextLabel.setEnabled(false);
		}
		formData = new FormData();
		formData.bottom = new FormAttachment(this.alertText, -2, SWT.TOP);
		formData.left = new FormAttachment(this.alertText, 5, SWT.LEFT);
		TransactionDialog.alertTextLabel.setBackground(RAScalTop.bgColor);
		TransactionDialog.alertTextLabel.setLayoutData(formData);
		// This dialog's own labels, kept for the listeners below.
		final Label ownCommentLabel = TransactionDialog.commentLabel;
		final Label ownAlertTextLabel = TransactionDialog.alertTextLabel;

		// Print on RoT check box
		this.rotButton = new Button(shell, SWT.CHECK);

		// days to alert
		this.alertCombo = new Combo(shell, SWT.READ_ONLY | SWT.BORDER);
		// Index 0 is no alert, 1 turns the item into an alert for this day, and 2 through 7
		// schedule a follow-up alert that many days after the transaction date.
		this.alertCombo.setItems(
				new String[] { "No Alert", "This Day", "14 days", "30 days", "90 days", "180 days", "270 days", "365 days" });
		// The stored choice is selected before the modify listener is attached, so the initial
		// enabled state comes from the checks above rather than from the listener.
		this.alertCombo.select(this.transaction.getAlertSelectionIndex());
		formData = new FormData();
		formData.width = (int) (70 * RAScalTop.dsf);
		formData.top = new FormAttachment(82);
		formData.left = new FormAttachment(0);

		this.alertCombo.setLayoutData(formData);
		// An existing alert cannot schedule another alert or be printed on the RoT, so both
		// controls are hidden.
		if (this.transaction.isAlert()) {
			this.alertCombo.setVisible(false);
			this.rotButton.setVisible(false);
		}
		this.alertCombo.addModifyListener(new ModifyListener() {

			// add a modify listener for when the user switches between ALerts and transactions
			@Override
			public void modifyText(final ModifyEvent arg0) {
				// 1 ('This Day') makes this an Alert: hide the RoT option and disable the generated Alert text
				if (TransactionDialog.this.alertCombo.getSelectionIndex() == 1) {
					TransactionDialog.this.rotButton.setVisible(false);
					ownCommentLabel.setText("Alert Description");
					TransactionDialog.this.alertText.setText("");
					ownAlertTextLabel.setEnabled(false);
					TransactionDialog.this.alertText.setEnabled(false);

				} else {
					// not an Alert: show the RoT option
					TransactionDialog.this.rotButton.setVisible(true);
					ownCommentLabel.setText("Transaction Description");

					// enable the generated Alert text when a delay is chosen, otherwise clear and disable it
					if (TransactionDialog.this.alertCombo.getSelectionIndex() > 1) {
						// This placeholder is recognised by save, which then substitutes a default
						// alert text.
						TransactionDialog.this.alertText.setText("Enter text of generated Alert");
						TransactionDialog.this.alertText.setEnabled(true);
						ownAlertTextLabel.setEnabled(true);
					} else {
						TransactionDialog.this.alertText.setEnabled(false);
						TransactionDialog.this.alertText.setText("");
						ownAlertTextLabel.setEnabled(false);
					}
				}

			}

		});

		// description for combo only for transactions
		TransactionDialog.alertLabel = new Label(shell, SWT.LEFT);
		TransactionDialog.alertLabel.setText("Days to alert");
		formData = new FormData();
		formData.bottom = new FormAttachment(this.alertCombo, -2, SWT.TOP);
		formData.left = new FormAttachment(this.alertCombo, 5, SWT.LEFT);
		TransactionDialog.alertLabel.setBackground(RAScalTop.bgColor);
		TransactionDialog.alertLabel.setLayoutData(formData);
		if (this.transaction.isAlert()) {
			TransactionDialog.alertLabel.setVisible(false);
		}

		// Save button
		this.saveButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int) (60 * RAScalTop.dsf);
		formData.top = new FormAttachment(82);
		formData.left = new FormAttachment(30);

		if (this.insert) {
			this.saveButton.setText("Insert");
			this.saveButton.setToolTipText("Insert Transaction and close window");
		} else {
			this.saveButton.setText("Save");
			this.saveButton.setToolTipText("Save edits and close window");
		}
		this.saveButton.setLayoutData(formData);
		this.saveButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// verify that there is text that can be saved.
				if (TransactionDialog.this.commentText.getText().equals("")) {
					final MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
					mb.setMessage("You did not enter any text.");
					mb.setText("Information");
					mb.open();
					return;
				}

				// The index box exists only for project items; its value becomes the hour of the
				// date written back just below.
				if (TransactionDialog.this.indexText != null) {
					TransactionDialog.this.transactionDate.setHour(Integer.parseInt(TransactionDialog.this.indexText.getText()));
				}
				TransactionDialog.this.transaction.setDate(TransactionDialog.this.transactionDate);
				TransactionDialog.this.transaction.setComment(TransactionDialog.this.commentText.getText());
				if (TransactionDialog.this.seqText != null) {
					TransactionDialog.this.transaction.setSequenceNum(TransactionDialog.this.seqText.getText());
				}
				TransactionDialog.this.transaction.setForTDLR(TransactionDialog.this.rotButton.getSelection());

				// an Alert keeps no alert comment unless it is being converted to a Transaction
				if (TransactionDialog.this.transaction.isAlert() && !TransactionDialog.this.alert2Transaction) {
					TransactionDialog.this.transaction.setAlertComment("");
				} else {
					TransactionDialog.this.transaction.setAlertComment(TransactionDialog.this.alertText.getText());
				}
				// A changed alert choice forces the item to be added as new, so it takes the add
				// path below and can trigger a follow-up alert.
				final int oldIndex = TransactionDialog.this.transaction.getAlertSelectionIndex();

				if (oldIndex != TransactionDialog.this.alertCombo.getSelectionIndex()) {
					TransactionDialog.this.newItem = true;
				}
				TransactionDialog.this.transaction.setAlertSelectionIndex(TransactionDialog.this.alertCombo.getSelectionIndex());
				// Choosing This Day marks the transaction as an alert and, for project items, sets
				// its parent ID to the project's unique ID.
				if (TransactionDialog.this.alertCombo.getSelectionIndex() == 1) {
					// the combo can turn the transaction into an Alert
					TransactionDialog.this.transaction.setAlert(true);
					if (TransactionDialog.this.project != null) {
						TransactionDialog.this.transaction.setParentID(TransactionDialog.this.project.getUniqueID());
					}
				}

				// New items go to the project, or to the manager dialog when there is no project.
				// Existing project items are replaced, except in insert mode, where they are
				// added.
				if (TransactionDialog.this.newItem) {
					if (TransactionDialog.this.project != null) {
						TransactionDialog.this.project.addTransaction(TransactionDialog.this.transaction);
					} else {
						TransactionDialog.this.dialog.addTransaction(TransactionDialog.this.transaction);
					}
				} else if (TransactionDialog.this.project != null) {
					if (!TransactionDialog.this.insert) {
						TransactionDialog.this.project.replaceTransaction(TransactionDialog.this.transaction);
					} else {
						TransactionDialog.this.project.addTransaction(TransactionDialog.this.transaction);
					}

				}

				// generate a follow-up Alert; the number of days is taken from the combo text
				if ((TransactionDialog.this.project != null) && (TransactionDialog.this.alertCombo.getSelectionIndex() > 1)
						&& TransactionDialog.this.newItem) {
					final RAScalTime alertDate = new RAScalTime(TransactionDialog.this.transaction.getDate().getTime());
					// The day count is the first three characters of the combo text, trimmed: "14
					// days" gives 14 and "365 days" gives 365, added to a copy of the transaction
					// date.
					final String temp = TransactionDialog.this.alertCombo.getText().substring(0, 3).trim();
					final Transaction alertTransaction;
					alertDate.addDays(Integer.parseInt(temp));
					// An empty or placeholder text yields a default alert naming the description
					// and the shown date.
					if (TransactionDialog.this.alertText.getText().equals("")
							|| TransactionDialog.this.alertText.getText().contains("Enter text of generated Alert")) {
						alertTransaction = new Transaction(TransactionDialog.this.project, alertDate,
								"Alert Triggered by: " + TransactionDialog.this.commentText.getText() + " "
										+ TransactionDialog.this.dateText.getText());
					} else {
						alertTransaction = new Transaction(TransactionDialog.this.project, alertDate,
								TransactionDialog.this.alertText.getText());
					}
					AlertList.addAlert(alertTransaction);
					TransactionDialog.this.project.addTransaction(alertTransaction);
					// The source transaction is flagged as having triggered an alert.
					TransactionDialog.this.transaction.setTriggered(true);
				}

				// In the case of switching between Alert and Transaction, there are changes to an existing transaction
				if (TransactionDialog.this.alert2Transaction) {
					TransactionDialog.this.transaction.setAlert(false);
					TransactionDialog.this.transaction.setTriggered(false);
					TransactionDialog.this.transaction.setAlertSelectionIndex(0);
					// the transaction is updated, because the Alert was only removed
					if (TransactionDialog.this.project != null) {
						TransactionDialog.this.project.updateTransaction(TransactionDialog.this.transaction);
					}
					// remove the item from the Alert list
					AlertList.deleteAlert(TransactionDialog.this.transaction);
				}

				// Clears the shared open flag so another quick transaction editor may be opened.
				Configuration.quickTransactionOpen = false;
				if (TransactionDialog.this.dialog != null) {
					// A new item is passed to drawTable; otherwise the table is simply redrawn.
					if (TransactionDialog.this.newItem) {
						TransactionDialog.this.dialog.drawTable(TransactionDialog.this.transaction);
					} else {
						TransactionDialog.this.dialog.drawTable();
					}

					// when inserting, also close the parent dialog
					if (TransactionDialog.this.insert) {
						TransactionDialog.this.dialog.closeDialog();
					}
				}

				// Skips close if the shell has already been disposed.
				if (!shell.isDisposed()) {
					shell.close();
				}
			}
		});

		// Cancel button
		this.cancelButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = (int) (60 * RAScalTop.dsf);
		formData.top = new FormAttachment(this.saveButton, 0, SWT.TOP);
		formData.left = new FormAttachment(this.saveButton, (int) (30 * RAScalTop.dsf), SWT.RIGHT);
		this.cancelButton.setText("Cancel");
		this.cancelButton.setToolTipText("Close window without saving");
		this.cancelButton.setLayoutData(formData);
		this.cancelButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Cancel writes nothing from the widgets back into the transaction; it only clears
				// the open flag and closes.
				Configuration.quickTransactionOpen = false;
				shell.close();
			}
		});

		// layout for the Print on RoT check box
		formData = new FormData();
		formData.top = new FormAttachment(12);
		formData.right = new FormAttachment(90);
		this.rotButton.setText("Print on RoT");
		this.rotButton.setBackground(RAScalTop.bgColor);
		this.rotButton.setSelection(transaction.isForTDLR());
		this.rotButton.setToolTipText("Prints this transaction on the RoT");
		this.rotButton.setLayoutData(formData);

		// Alert > Transaction button
		this.alert2TransactionButton = new Button(shell, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(this.saveButton, 0, SWT.TOP);
		formData.right = new FormAttachment(100);
		this.alert2TransactionButton.setText("Alert -> Transaction");
		this.alert2TransactionButton.setToolTipText("Convert an Alert to\n    a Transaction");
		this.alert2TransactionButton.setLayoutData(formData);

		// The conversion button appears only for alerts inside a project.
		if (this.transaction.isAlert() && (project != null)) {
			this.alert2TransactionButton.setVisible(true);
		} else {
			this.alert2TransactionButton.setVisible(false);
		}

		// Convert from Alert to Transaction at Project level only and disable button
		this.alert2TransactionButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The conversion is recorded here and completed by save; the title and caption
				// switch to Transaction straight away.
				TransactionDialog.this.alert2Transaction = true;
				if (TransactionDialog.this.project != null) {
					shell.setText("Project " + TransactionDialog.this.project.getProjectNum() + " Transaction");
					ownCommentLabel.setText("Transaction Description");
				} else {
					// You cannot get here ...there are no quick transaction Alerts
					shell.setText("Quick Transaction");
				}
				// The alert and triggered flags are cleared on the transaction object at once, and
				// the combo is reset to No Alert.
				TransactionDialog.this.transaction.setAlert(false);
				TransactionDialog.this.transaction.setTriggered(false);
				TransactionDialog.this.alertCombo.select(0);
				TransactionDialog.this.rotButton.setVisible(true);
				TransactionDialog.this.alertCombo.setVisible(true);
				// Disabling the button stops the conversion from being requested twice in one
				// session.
				TransactionDialog.this.alert2TransactionButton.setEnabled(false);
			}
		});
	}
}
