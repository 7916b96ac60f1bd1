/*
 * Builds the report tab of a project dialog. It shows a two-column table of the project's reports,
 * buttons to create, clone, edit and delete them, a logo chooser and a button that produces a PDF.
 * Table rows and reportArray share one order, because drawTable sorts the list in place before
 * filling the rows, so each handler uses the table's selection index directly as a list index.
 * Edit and clone windows are ReportDialogs registered with the owning ProjectDialog by report ID,
 * and that registry is checked to refuse deletes and to raise a window that is already open.
 * Generate settles the watermark from the license state, checks owner, RAS, selection and
 * inspection date, may add dated alert transactions to the project, and then calls
 * ReportGenerator.
 */
package panels;

import baseClasses.Person;
import baseClasses.Project;
import baseClasses.RAScalTime;
import baseClasses.Report;
import baseClasses.Transaction;

import database.LogoList;

import dialogs.ProjectDialog;
import dialogs.ReportDialog;
import dialogs.TemplateDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import reportGeneration.ReportGenerator;

import topLevel.Configuration;
import topLevel.RAScalTop;
import topLevel.Security;

/**
 * Not a widget itself: it fills the Composite passed to the constructor and keeps references to
 * the controls it creates there.
 */
public class ReportPanel
{
	/**
	 * Column indexes used by drawTable; they must match the order in which the two TableColumns
	 * are created in the constructor.
	 */
	private static final int REPORT_TITLE = 0;
	private static final int REPORT_DATE = 1;

	private Table table;
	private Label tableLabel;
	private Button newButton;
	private Button editButton;
	private Button cloneButton;
	private Button deleteButton;
	private Button generateButton;
	private Combo logoCombo;
	private Label logoLabel;
	/**
	 * Owning dialog; it tracks open report windows by ID and reports whether the project is
	 * read-only.
	 */
	private ProjectDialog parentDialog;

	/**
	 * Assigned from project.getReportArray() in the constructor; drawTable sorts it in place, so
	 * after a redraw its order matches the table rows.
	 */
	private ArrayList<Report> reportArray;

	public ReportPanel(Composite parent, final ProjectDialog dlg, final Project project)
	{
		parentDialog = dlg;

		FormLayout layout = new FormLayout();
		// Sizes are multiplied by RAScalTop.dsf so the layout scales; with dsf 1.5, for example,
		// the 20-pixel margin becomes 30.
		layout.marginHeight = (int)(20*RAScalTop.dsf);
		layout.marginWidth = (int)(20*RAScalTop.dsf);
		parent.setLayout(layout);
		parent.setVisible(true);

		reportArray = project.getReportArray();

		int buttonWidth = (int)(60*RAScalTop.dsf);
		int hSpace = (int)(25*RAScalTop.dsf);
		int vSpace = (int)(20*RAScalTop.dsf);

		table = new Table(parent, SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		FormData formData = new FormData();
		// Percent attachments make the table span the full width from 4% to 70% of the panel
		// height, leaving room below for the logo combo and the button row at 90%.
		formData.top = new FormAttachment(4);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(70);
		table.setLayoutData(formData);

		table.addListener(SWT.MouseDoubleClick, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// A double-click on empty space gives index -1, so nothing opens.
				int index = table.getSelectionIndex();
				if (index < 0) return;

				// report already open - make window active
				long reportID = reportArray.get(index).getUniqueID();
				if (parentDialog.isReportOpen(reportID))
				{
					(parentDialog.getOpenReport(reportArray.get(index).getUniqueID())).
													getShell().forceActive();
					return;
				}

				// open report dialog
				Report report = reportArray.get(index);
				// The double-click passes the stored Report object itself to the dialog, marked
				// saved, rather than a clone.
				report.setSaved(true);
				ReportDialog reportDialog = new ReportDialog(dlg.getShell(), project,
						ReportPanel.this, report, reportID,
						(parentDialog.isReadOnly() ? ReportDialog.Type.READ_ONLY :
										 ReportDialog.Type.EDIT), false);
				// Registering under the report ID is what lets later double-clicks, Edit and
				// Delete find this window.
				parentDialog.openReport(reportID, reportDialog);
			}
		});

		// report can be deleted with the delete key
		table.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent evt)
			{
				int index = table.getSelectionIndex();
				if (index == -1) return;

				// Every key press with a selection reaches this point, but only DEL acts: it first
				// refuses open reports and then deletes without asking for confirmation; in
				// read-only mode the key does nothing.
				Report report = reportArray.get(index);
				// Pressing the delete key on an open report brings its window forward.
				if (evt.keyCode == SWT.DEL && parentDialog.isReportOpen(report.getUniqueID()))
				{
					(parentDialog.getOpenReport(report.getUniqueID())).getShell().forceActive();
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL |
							SWT.ICON_INFORMATION | SWT.OK);
					mb.setMessage(report.getTitle() + " is open.\nClose it's window first.");
					mb.setText("Information");
					mb.open();
					return;
				}

				// Delete/del key
				if (evt.keyCode == SWT.DEL && !parentDialog.isReadOnly())
				{
					// delete report from project & ArrayList
					project.deleteReport((reportArray.get(index)).getUniqueID());
					// The report is removed from the project by ID and from this list by index;
					// the index is valid because the list was sorted when the table was last
					// drawn.
					reportArray.remove(index);
					// The list is still sorted after the removal, so index - 1 below is the row
					// that was just above the deleted one; deleting the first row leaves nothing
					// selected.
					drawTable();

					// highlight previous report
					if (index > 0) table.setSelection(index - 1);
				}
			}
		});

		// report title
		TableColumn[] column = new TableColumn[2];
		column[0] = new TableColumn(table, SWT.CENTER);
		column[0].setText("Report Title");
		// Column widths are scaled like the margins: 404 and 195 units times dsf.
		column[0].setWidth((int)(404*RAScalTop.dsf));

		// report date
		column[1] = new TableColumn(table, SWT.CENTER);
		column[1].setText("Report date");
		column[1].setWidth((int)(195*RAScalTop.dsf));

		// 'New' button/template selection
		newButton = new Button(parent, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = buttonWidth;
		formData.top = new FormAttachment(90);
		formData.left = new FormAttachment(table, hSpace * 2, SWT.LEFT);
		newButton.setLayoutData(formData);
		newButton.setText("New");
		// Read-only projects keep New, Clone and Delete visible but disabled, while Edit is
		// relabelled View.
		if (parentDialog.isReadOnly()) newButton.setEnabled(false);
		newButton.setToolTipText("Creates a new Report");
		newButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent evt)
			{
				// Creating the report is left to TemplateDialog, which receives the project and
				// this panel.
				new TemplateDialog(dlg.getShell(), project, ReportPanel.this);
			}
		});

		// table label
		tableLabel = new Label(parent, SWT.CENTER);
		formData = new FormData();
		// The label sits 5 pixels above the table and spans its full width.
		formData.bottom = new FormAttachment(table, -5, SWT.TOP);
		formData.left = new FormAttachment(table, 0, SWT.LEFT);
		formData.right = new FormAttachment(table, 0, SWT.RIGHT);
		tableLabel.setBackground(RAScalTop.bgColor);
		tableLabel.setText("Double-click an item to view or edit");
		tableLabel.setLayoutData(formData);

		// 'Clone' button
		cloneButton = new Button(parent, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = 60;
		formData.top = new FormAttachment(newButton, 0, SWT.TOP);
		formData.left = new FormAttachment(newButton, hSpace, SWT.RIGHT);
		cloneButton.setLayoutData(formData);
		cloneButton.setText("Clone");
		if (parentDialog.isReadOnly()) cloneButton.setEnabled(false);
		cloneButton.setToolTipText("Creates a new Report based\non the selected report");
		cloneButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent evt)
			{
				int index = table.getSelectionIndex();
				if (index < 0) return;

				Report report = (reportArray.get(index)).clone();
				// The clone gets a new ID from the current time in milliseconds and a cleared
				// inspection date, and it is marked unsaved.
				report.setSaved(false);
				report.setUniqueId(System.currentTimeMillis());
				report.setInspectionDate(new RAScalTime(RAScalTime.Time.TIME_NONE));
				long reportID = report.getUniqueID();
				// The question is asked only when the source report has photos; answering No calls
				// deletePhotos on the clone, not on the source report.
				if (reportArray.get(index).hasPhotos())
				{
					MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_QUESTION |
													SWT.YES | SWT.NO);
					mb.setText("Question");
					mb.setMessage(reportArray.get(index).getTitle() +
							" contains attached photos.\n" +
							"Do you want to attach them to the clone?");
					int rc = mb.open();
					if (rc == SWT.NO)
					{
						report.deletePhotos();
					}
				}

				// Type.CLONE and the new ID register this window separately from any window
				// already open on the source report.
				ReportDialog reportDialog = new ReportDialog(dlg.getShell(), project,
						ReportPanel.this, report, reportID, ReportDialog.Type.CLONE, false);
				parentDialog.openReport(reportID, reportDialog);
			}
		});

		// 'Edit' button
		editButton = new Button(parent, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = buttonWidth;
		formData.top = new FormAttachment(cloneButton, 0, SWT.TOP);
		formData.left = new FormAttachment(cloneButton, hSpace, SWT.RIGHT);
		editButton.setLayoutData(formData);
		if (parentDialog.isReadOnly()) editButton.setText("View");
		else editButton.setText("Edit");
		editButton.setToolTipText("Edit or View an existing Report\nor double-click an item");
		editButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent evt)
			{
				int index = table.getSelectionIndex();
				if (index < 0) return;

				// If a window is already open for this ID, it is raised instead of a second one
				// being opened.
				long reportID = reportArray.get(index).getUniqueID();
				if (parentDialog.isReportOpen(reportID))
				{
					(parentDialog.getOpenReport(reportArray.get(index).getUniqueID())).
													getShell().forceActive();
					return;
				}

				// Edit passes a clone marked saved, whereas the double-click handler passes the
				// stored Report itself; both register under the stored report's ID.
				Report report = (reportArray.get(index)).clone();
				report.setSaved(true);
				ReportDialog reportDialog = new ReportDialog(dlg.getShell(), project,
						ReportPanel.this, report, reportID,
						(parentDialog.isReadOnly() ? ReportDialog.Type.READ_ONLY :
										 ReportDialog.Type.EDIT), false);
				parentDialog.openReport(reportID, reportDialog);
			}
		});

		// 'Delete' button
		deleteButton = new Button(parent, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.width = buttonWidth;
		formData.top = new FormAttachment(editButton, 0, SWT.TOP);
		formData.left = new FormAttachment(editButton, hSpace, SWT.RIGHT);
		deleteButton.setLayoutData(formData);
		deleteButton.setText("Delete");
		if (parentDialog.isReadOnly()) deleteButton.setEnabled(false);
		deleteButton.setToolTipText("Deletes the selected Report\nor DEL key or CNTL-DEL keys");
		deleteButton.setVisible(true);
		deleteButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent evt)
			{
				int index = table.getSelectionIndex();
				if (index == -1) return;

				// An open report cannot be deleted; the user is told to close it, and unlike the
				// DEL key path its window is not raised.
				if (parentDialog.isReportOpen(
						reportArray.get(index).getUniqueID()))
				{
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL |
							SWT.ICON_INFORMATION | SWT.OK);
					mb.setMessage(reportArray.get(index).getTitle() + " is open.\n" +
							"Close it's window first.");
					mb.setText("Information");
					mb.open();
					return;
				}

				MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL |
						SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				mb.setText("Question");
				mb.setMessage("Are you sure you want to delete this Report?");
				int returnCode = mb.open(); 
				// Any answer other than No goes on to delete the report.
				if (returnCode == SWT.NO) return;

				// delete report from project & ArrayList
				project.deleteReport((reportArray.get(index)).getUniqueID());
				reportArray.remove(index);
				drawTable();
			}
		});

		// logo image selection combo
		logoCombo = new Combo(parent, SWT.READ_ONLY);
		// Combo position is treated as a LogoList index: the initial text is looked up by the
		// project's logo index, and a new selection index is stored back as that index.
		logoCombo.setItems(LogoList.getLogoNames());
		formData = new FormData();
		// The combo sits vSpace above the button row, aligned with the Clone button's left edge.
		formData.bottom = new FormAttachment(newButton, -vSpace, SWT.TOP);
		formData.left = new FormAttachment(cloneButton, 0, SWT.LEFT);
		formData.width = (int)(200*RAScalTop.dsf);
		logoCombo.setLayoutData(formData);
		logoCombo.setText(LogoList.get(project.getLogoIndex()).getFileName());
		logoCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent evt)
			{
				project.setLogoIndex(logoCombo.getSelectionIndex());
			}
		});

		// label for logo combo
		logoLabel = new Label(parent, SWT.LEFT);
		formData = new FormData();
		formData.bottom = new FormAttachment(logoCombo, -2, SWT.TOP);
		formData.left = new FormAttachment(logoCombo, 5, SWT.LEFT);
		logoLabel.setText("Logo Selection");
		logoLabel.setBackground(RAScalTop.bgColor);
		logoLabel.setLayoutData(formData);

		// 'Generate' button
		generateButton = new Button(parent, SWT.PUSH | SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(newButton, 0, SWT.TOP);
		formData.right = new FormAttachment(table, 0, SWT.RIGHT);
		generateButton.setLayoutData(formData);
		generateButton.setText("Generate Report");
		generateButton.setToolTipText("Generates a Report PDF\nfor the selected item");
		// This sets only the initial state; the click handler reads the license again and may
		// still generate with a watermark.
		if ((Security.isPasswordOK() == false) && (Security.isTrialPeriod() == false))
		{
			generateButton.setEnabled(false);
		}
		else generateButton.setEnabled(true);
		generateButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent evt)
			{
				// check for valid license
				Security.setLicenseFile(Configuration.dataDir + "/RAScal.lic");
				Security.getSecurityFile();

				// assume watermark
				Configuration.watermark = true;
				// A valid password clears the watermark, and so does a trial with days left, after
				// it shows the count. An invalid license, or a trial with 0 or fewer days, leaves
				// the watermark set, and generation still continues below.
				if (Security.isPasswordOK() == false)
				{
					if (Security.isTrialPeriod() == false)
					{
						MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL |
								SWT.OK | SWT.ICON_WARNING);
						mb.setMessage("Your RAScal license file is invalid!");
						mb.setText("License Information");
						mb.open();
					}
					else
					{
						int days = Security.daysRemaining();
						String message = "Your RASCal trial period expires in ";
						// For example, 3 gives "expires in 3 days!" and 1 gives "expires in 1
						// day!"; 0 or less shows no message.
						if (days > 0)
						{
							if (days > 1) message += days + " days!";
							else message += days + " day!";
							MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL |
									SWT.OK | SWT.ICON_WARNING);
							mb.setMessage(message);
							mb.setText("License Information");
							mb.open();
							Configuration.watermark = false;
						}
					}
				}
				else Configuration.watermark = false;

				// check that Owner & RAS have been entered
				Person owner = project.getOwner();
				// Business owners are checked by company name and others by personal name; a value
				// of a single space is taken to mean none was entered.
				String ownerName = (owner.isBusinessEntity() ? owner.getCompany() : owner.getName());
				if (ownerName.equals(" "))
				{
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL |
							SWT.OK | SWT.ICON_WARNING);
					mb.setText("Information");
					mb.setMessage("There is no Owner associated with this project.");
					mb.open();
					return;
				}
				// The RAS uses the same single-space test for an empty name.
				if (project.getRas().getName().equals(" "))
				{
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL |
							SWT.OK | SWT.ICON_WARNING);
					mb.setText("Information");
					mb.setMessage("There is no RAS associated with this project.");
					mb.open();
					return;
				}

				int index = table.getSelectionIndex();
				if (index == -1)
				{
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL |
							SWT.OK | SWT.ICON_INFORMATION);
					mb.setText("Information");
					mb.setMessage("Please select a report");
					mb.open();
					return;
				}
				Report r = reportArray.get(table.getSelectionIndex());

				// check if inspection date is specified
				if (r.isInspection() && (r.getInspectionDate().getDate().equals("")))
				{
					MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL |
							SWT.OK | SWT.ICON_INFORMATION);
					mb.setText("Information");
					mb.setMessage("Please provide the Inspection Date.");
					mb.open();
					return;
				}

				// skip alerts if a report file with this title and date already exists
				String fileNames[] = new File(Configuration.projDir + "/" + project.getProjectNum()).list();
				// A report counts as already generated when any file in the project directory has
				// a name containing "title date"; for title T and date string D that is "T D". In
				// that case the completion record and alerts are not added again, but the PDF is
				// still produced.
				String reportFileName = r.getTitle() + " " + r.getDate().getDate();
				boolean skipAlerts = false;

				for (String name : fileNames)
				{
					if (name.contains(reportFileName)) skipAlerts = true;
				}

				// create automatic Alerts if enabled
				if (Configuration.autoAlert && (skipAlerts == false))
				{
					// Each report-date offset starts from the report date and adds 14, 30, 90, 180
					// or 270 days.
					String reportDate = r.getDate().getTime();
					RAScalTime days14 = new RAScalTime(reportDate);
					RAScalTime days30 = new RAScalTime(reportDate);
					RAScalTime days90 = new RAScalTime(reportDate);
					RAScalTime days180 = new RAScalTime(reportDate);
					RAScalTime days270 = new RAScalTime(reportDate);
					days14.addDays(14);
					days30.addDays(30);
					days90.addDays(90);
					days180.addDays(180);
					days270.addDays(270);
					// These keep their default value unless the report is an inspection, and only
					// the inspection branch reads them.
					RAScalTime inspectionPlus30 = new RAScalTime();
					RAScalTime inspectionPlus270 = new RAScalTime();
					if (r.isInspection())
					{
						inspectionPlus30.setTime(r.getInspectionDate().getTime());
						inspectionPlus270.setTime(r.getInspectionDate().getTime());
						inspectionPlus30.addDays(30);
						inspectionPlus270.addDays(270);
					}

					// record report generation date of any report
					Transaction transaction = new Transaction(project);
					// This completion record is added for every report, including ADA and PROW
					// reports, which get no further alerts.
					transaction.setDate(r.getDate());
					transaction.setComment(r.getTitle() + " completed");
					transaction.setForTDLR(true);
					project.addTransaction(transaction);

					// --- these reports do not generate alerts ---
					if (!(r.isADA() || r.isPROW()))
					{
						// The title test ignores case and checks REVIEW first, so a title
						// containing both words takes the review branch; inspection alerts apply
						// only when neither word appears.
						if (r.getTitle().toUpperCase().contains("REVIEW"))
						{
							try
							{
								// An interrupted sleep is only printed; transactions added before
								// it stay in the project, and the PDF is still generated.
								Thread.sleep(50);
								// TABS projects get a 30-day upload task and a 30-day owner task;
								// other projects get a 14-day PSU task and a 90-day discard
								// notice.
								if (project.isTABS())
								{
									transaction = new Transaction(project, days30, "Upload " +
											r.getTitle() + " to TDLR");
								}
								else
								{
									transaction = new Transaction(project, days14, "Send " +
											r.getTitle() + " PSU to TDLR");
								}
								project.addTransaction(transaction);

								Thread.sleep(50);
								if (project.isTABS())
								{
									transaction = new Transaction(project, days30, "Send " +
											r.getTitle() + " to Owner/Agent");
								}
								else
								{
									transaction = new Transaction(project, days90, "OK to discard construction documents");
								}
								project.addTransaction(transaction);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
						else if (r.getTitle().toUpperCase().contains("REVISION"))
						{
							try
							{
								Thread.sleep(50);
								// A revision adds only the TDLR task, due in 30 days for TABS
								// projects and in 14 otherwise.
								if (project.isTABS())
								{
									transaction = new Transaction(project, days30, "Upload " +
											r.getTitle() + " to TDLR");
								}
								else
								{
									transaction = new Transaction(project, days14, "Send " +
											r.getTitle() + " PSU to TDLR");
								}
								project.addTransaction(transaction);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
						else if (r.isInspection())
						{
							try
							{
								Thread.sleep(50);
								// The owner notice is dated 30 days after the inspection date, not
								// after the report date.
								transaction = new Transaction(project, inspectionPlus30, "Send " +
										r.getTitle() + " to Owner/Agent");
								project.addTransaction(transaction);

								Thread.sleep(50);
								if (project.isTABS())
								{
									transaction = new Transaction(project, days30, "Upload " +
											r.getTitle() + " and Proof of Inspection to TDLR");
								}
								else
								{
									transaction = new Transaction(project, days14, "Send Inspection PSU to TDLR");
								}
								project.addTransaction(transaction);

								// With violations, only non-TABS projects get follow-ups, at
								// report date plus 180 and inspection date plus 270. Without
								// violations, the transfer is due at inspection plus 30 for TABS
								// or report plus 14 otherwise.
								if (r.hasViolations())
								{
									if (!project.isTABS())
									{
										Thread.sleep(50);
										transaction = new Transaction(project, days180, "Send CORRECTIONS FOLLOW-UP Transmittal Letter to Owner/Agent");
										project.addTransaction(transaction);

										Thread.sleep(50);
										transaction = new Transaction(project, inspectionPlus270, "Verification of Corrective Modifications due");
										project.addTransaction(transaction);
									}
								}
								else
								{
									if (project.isTABS())
									{
										transaction = new Transaction(project, inspectionPlus30, "Transfer project to TDLR");
									}
									else
									{
										transaction = new Transaction(project, days14, "Transfer project to TDLR");
									}
									project.addTransaction(transaction);
								}
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					}

					// update Alerts table
					AlertPanel.drawTable();
				}

				// create report
				dlg.getShell().setCursor(RAScalTop.CURSOR_WAIT);
				ReportGenerator rg = new ReportGenerator(r, dlg, project);
				rg.setLogoIndex(project.getLogoIndex());
				rg.createReport();
			}
		});

		drawTable();
	}

	//--------------------------------------------------------------------------

	/**
	 * Returns calling ProjectDialog instance to caller.
	 * 
	 * @return calling ProjectDialog instance to caller.
	 */
    public ProjectDialog  getProjectDialog()
	{
		return parentDialog;
	}

	//--------------------------------------------------------------------------

	/**
	 * Returns reference to the local Report ArrayList.
	 * 
	 * @return reference to the local Report ArrayList.
	 */
	public ArrayList<Report> getReportArray()
	{
		// Returns the field itself, so changes made by a caller appear in the table once drawTable
		// runs.
		return reportArray;
	}

	//--------------------------------------------------------------------------

	/**
	 * Sets the local reportArray to the provided list
	 * 
	 * @param list - Report ArrayList to use as reportArray
	 */
	public void setReportArray(ArrayList<Report> list)
	{
		// Replaces the list without redrawing; call drawTable before the table selection is used
		// again, since handlers index into this new list.
		this.reportArray = list;
	}

	//--------------------------------------------------------------------------

	/**
	 * Adds a Report to the ArrayList unless it is already present.
	 * 
	 * @param report - report to use in the Add operation
	 */
	public void addReport(Report report)
	{
		// verify that it isn't a duplicate
		if (!reportArray.contains(report))
		{
			// The duplicate test relies on Report.equals, and the table is not redrawn here.
			reportArray.add(report);
		}
	}

	//--------------------------------------------------------------------------

	/**
	 * Prepares the Report panel table for display with the items in the
	 * ArrayList.
	 */
	public void drawTable()
	{
		// Calls made after the table has been disposed are ignored.
		if (table.isDisposed() == false)
		{
			// Redraw is suspended while the rows are rebuilt and resumed on both exits, including
			// the null-list return.
			table.setRedraw(false);
			table.removeAll();
			if (reportArray == null)
			{
				table.setRedraw(true);
				return;
			}

			// sort ArrayList
			ReportComparator comparator = new ReportComparator();
			// Sorting changes the order of the list object itself, which keeps row i matching
			// reportArray.get(i) for every handler in the constructor.
			Collections.sort(reportArray, comparator);

			for (int i = 0; i < reportArray.size(); ++i)
			{
				TableItem ti = new TableItem(table, SWT.NONE);
				ti.setText(REPORT_TITLE, reportArray.get(i).getTitle());
				ti.setText(REPORT_DATE, reportArray.get(i).getDate().getDate());
			}
			table.setRedraw(true);
		}
	}
}
