/*
 * Shows a project's transactions in a checkable SWT table and lets the user add, edit and delete
 * them or generate a Record of Transactions report. Row i of the table always corresponds to
 * element i of transactionArray, because drawTable and syncTable both re-fetch the project's list
 * and sort it with the same comparator. Edits go through TransactionDialog or QTManagerDialog,
 * which receive this panel. The panel registers itself as a listener on the project, so update()
 * redraws the table whenever the project reports a change. Before a report is built, syncTable
 * copies each row's checkbox back into its transaction.
 */
package panels;

import baseClasses.Person;
import baseClasses.Project;
import baseClasses.Transaction;
import baseClasses.UpdateListener;

import dialogs.ProjectDialog;
import dialogs.QTManagerDialog;
import dialogs.TransactionDialog;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import reportGeneration.ReportGenerator;

import topLevel.Configuration;
import topLevel.RAScalTop;
import topLevel.Security;

/**
 * Acts as the project's UpdateListener, rebuilding its rows whenever update() is called.
 */
public class TransactionPanel implements UpdateListener
{
  private Project project;
  
  private Table table;
  private Label tableLabel;
  private Button newQTButton;
  private Button newButton;
  private Button editButton;
  private Button deleteButton;
  private Button generateButton;
  
  
  /**
   * Holds this instance so the anonymous listeners can pass the panel to the dialogs they open.
   */
  private TransactionPanel panel;
  
  private TransactionComparator comparator;
  /**
   * Sorted list whose positions match the table rows, so a row index can be used directly to find
   * the transaction's unique ID.
   */
  private ArrayList<Transaction> transactionArray;
  private ProjectDialog parentDialog;
  
  /**
   * Scroll position saved by editTransaction and restored by setTopIndex, so the view can return
   * to where it was after an edit.
   */
  private int topIndex;
  
  /**
   * Column indexes; column FOR_TDLR carries only the checkbox that SWT.CHECK places in the first
   * column, so no text is ever written to it.
   */
  private static final int FOR_TDLR = 0;
  private static final int DATE = 1;
  private static final int ACTION = 2;
  
  /**
   * Registers for project updates and takes the project's list before building the widgets;
   * createContents ends by drawing the rows.
   */
  public TransactionPanel(Composite parent, ProjectDialog parentDialog, Project project)
  {
    this.project = project;
    this.project.addListener(this);
    
    this.panel = this;
    this.parentDialog = parentDialog;
    
    comparator = new TransactionComparator();
    transactionArray = project.getTransactionArray();
    
    createContents(parent);
  }

  private void createContents(Composite parent) 
  {
    // Sizes are multiplied by RAScalTop.dsf, so with a factor of 1.5 each button is 90 pixels
    // wide.
    int buttonWidth = (int)(60f * RAScalTop.dsf);
    
    FormLayout layout = new FormLayout ();
    layout.marginHeight = (int)(20f * RAScalTop.dsf);
    layout.marginWidth = (int)(20f * RAScalTop.dsf);
    parent.setLayout (layout);
    parent.setVisible(true);
    
    table = new Table(parent, SWT.CHECK | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    
    FormData formData = new FormData();
    // Percentage attachments make the table span 4% to 85% of the parent's height, leaving space
    // for the hint label above and the button row below.
    formData.top = new FormAttachment(4);
    formData.left = new FormAttachment(0);
    formData.right = new FormAttachment(100);
    formData.bottom = new FormAttachment(85);
    table.setLayoutData(formData);
    table.addKeyListener(new KeyAdapter() 
    {
      public void keyPressed(KeyEvent evt) 
      {
        
        int index = table.getSelectionIndex();
        if (index == -1) return;
        
        // The DEL key deletes the selected row straight away, without the confirmation that the
        // Delete button asks for.
        if (evt.keyCode == SWT.DEL)
        {
          deleteTransaction(index);
        }
      }
    });
      
    
    
    TableColumn[] columns = new TableColumn[3];

    columns[0] = new TableColumn(table, SWT.CENTER);
    columns[0].setText("RoT");
    columns[0].setAlignment(SWT.CENTER);
    columns[0].setWidth((int)(35f * RAScalTop.dsf));
    
    columns[1] = new TableColumn(table, SWT.LEFT);
    columns[1].setText("Date");
    columns[1].setWidth((int)(130f * RAScalTop.dsf));
    
    columns[2] = new TableColumn(table, SWT.LEFT);
    columns[2].setText("Action/Comment");
    columns[2].setWidth((int)(450f * RAScalTop.dsf));
    
    // A double-click edits whichever row is currently selected, the same as the Edit button.
    table.addListener(SWT.MouseDoubleClick, new Listener()
    {
      public void handleEvent(Event event)
      {
        editTransaction();
      }
    });

    
    tableLabel = new Label(parent, SWT.CENTER);
    formData = new FormData();
    // Anchors the hint label 5 pixels above the table's top edge, matching the table's width.
    formData.bottom = new FormAttachment(table, -5, SWT.TOP);
    formData.left = new FormAttachment(table, 0, SWT.LEFT);
    formData.right = new FormAttachment(table, 0, SWT.RIGHT);
    tableLabel.setBackground(RAScalTop.bgColor);
    tableLabel.setText("Double-click an item to view or edit");
    tableLabel.setLayoutData(formData);
    
    newQTButton = new Button(parent, SWT.PUSH | SWT.BORDER);
    formData = new FormData();
    formData.top = new FormAttachment(table, (int)(20f * RAScalTop.dsf), SWT.BOTTOM);
    formData.left = new FormAttachment(table, 0, SWT.LEFT);
    newQTButton.setLayoutData(formData);
    newQTButton.setText("Quick Transaction");
    newQTButton.setToolTipText("Opens the Quick Transaction Selector");
    newQTButton.addSelectionListener(new SelectionAdapter() 
    {
      public void widgetSelected(SelectionEvent evt) 
      {
        new QTManagerDialog(panel, project);
      }
    });
    
    
    newButton = new Button(parent, SWT.PUSH | SWT.BORDER);
    formData = new FormData();
    formData.width = buttonWidth;
    formData.top = new FormAttachment(newQTButton, 0, SWT.TOP);
    formData.left = new FormAttachment(newQTButton, (int)(20f * RAScalTop.dsf), SWT.RIGHT);
    newButton.setLayoutData(formData);
    newButton.setText("New");
    newButton.setToolTipText("Creates a new Transaction");
    newButton.addSelectionListener(new SelectionAdapter() 
    {
      public void widgetSelected(SelectionEvent evt) 
      {
        // Opens the dialog on a fresh Transaction with both trailing flags true; the edit path
        // passes a clone with both flags false instead.
        TransactionDialog d = new TransactionDialog(getParentShell(), project, null, panel, new Transaction(), true, true);
        d.open();
      }
    });
    
    editButton = new Button(parent, SWT.PUSH | SWT.BORDER);
    formData = new FormData();
    formData.width = buttonWidth;
    formData.top = new FormAttachment(newButton, 0, SWT.TOP);
    formData.left = new FormAttachment(newButton, (int)(20f * RAScalTop.dsf), SWT.RIGHT);
    editButton.setLayoutData(formData);
    editButton.setText("Edit");
    editButton.setToolTipText("Edit or View an existing Transaction\nor double-click an item");
    editButton.addSelectionListener(new SelectionAdapter() 
    {
      public void widgetSelected(SelectionEvent evt) 
      {
        editTransaction();
      }
    });
    
    deleteButton = new Button(parent, SWT.PUSH | SWT.BORDER);
    formData = new FormData();
    formData.width = buttonWidth;
    formData.top = new FormAttachment(editButton, 0, SWT.TOP);
    formData.left = new FormAttachment(editButton, (int)(20f * RAScalTop.dsf), SWT.RIGHT);
    deleteButton.setLayoutData(formData);
    deleteButton.setText("Delete");
    deleteButton.setToolTipText("Deletes the selected Transaction\nor DEL key OR\nCNTL-DEL to skip warning");
    deleteButton.setVisible(true);
    deleteButton.addSelectionListener(new SelectionAdapter() 
    {
      public void widgetSelected(SelectionEvent evt) 
      {
        int index = table.getSelectionIndex();
        if (index < 0) return;
        
        
        MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.YES | SWT.NO | SWT.ICON_QUESTION | SWT.APPLICATION_MODAL);
        mb.setText("Question");
        mb.setMessage("Are you sure you want to delete this Transaction?"); 
        int returnCode = mb.open();
        // Only an explicit No cancels; the row is then deleted by its index in the sorted list.
        if (returnCode == SWT.NO) return;

        deleteTransaction(index);

      }
    });
    
    generateButton = new Button(parent, SWT.PUSH | SWT.BORDER);
    formData = new FormData();
    formData.top = new FormAttachment(table, (int)(20f * RAScalTop.dsf), SWT.BOTTOM);
    formData.right = new FormAttachment(table, 0, SWT.RIGHT);
    generateButton.setLayoutData(formData);
    generateButton.setText("Generate Record of Transactions");
    generateButton.setToolTipText("Generates a Record of Transaction PDF");
    // The report button starts enabled only when the password check passes or a trial period is
    // active.
    if (!Security.isPasswordOK() && !Security.isTrialPeriod())
    {
      generateButton.setEnabled(false);
      
    }
    else
    {
      generateButton.setEnabled(true);
      
    }
    generateButton.addSelectionListener(new SelectionAdapter() 
    {
      public void widgetSelected(SelectionEvent evt) 
      {
        // Re-read the license before generating the report
        Security.setLicenseFile(Configuration.dataDir + "/RAScal.lic");
        Security.getSecurityFile();
        // Sets the watermark only when the password fails: an invalid license without a trial
        // turns it on, and an active trial turns it off. In every case the code goes on to the
        // project checks rather than stopping.
        if (!Security.isPasswordOK())
        {
          if (!Security.isTrialPeriod())
          {
            Configuration.watermark = true;
            MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.OK | SWT.ICON_WARNING | SWT.APPLICATION_MODAL);
            mb.setMessage("Your RAScal license file is invalid!");
            mb.setText("License Information");
            mb.open();
          }
          else
          {
            int days = Security.daysRemaining();
            String message = "Your RASCal trial period expires in ";
            // Example: 5 days left gives "expires in 5 days!" and 1 gives "1 day!". At zero or
            // fewer days no message is shown and the watermark flag is left unchanged.
            if (days > 0)
            {
              if (days > 1)
              {
                message = message + days + " days!";
              }
              else
              {
                message = message + days + " day!";
              }
              MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.OK | SWT.ICON_WARNING | SWT.APPLICATION_MODAL);
              mb.setMessage(message);
              mb.setText("License Information");
              mb.open();
              
              Configuration.watermark = false;
              
            }
          } 
        }
        
        // A name made of a single space is treated as a missing RAS and stops the report.
        if (project.getRas().getName().equals(" "))
        {
          MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.OK | SWT.ICON_INFORMATION | SWT.APPLICATION_MODAL);
          mb.setMessage("There is no RAS listed for this project");
          mb.setText("Information");
          mb.open();
          return;
        }
         
        Person owner = project.getOwner();
        String ownerName;
        // A business owner is identified by company name and anyone else by personal name; a
        // single space in either stops the report.
        if (owner.isBusinessEntity())
        {
          ownerName = owner.getCompany();
        }
        else
        {
          ownerName = owner.getName();
        }
        
        if (ownerName.equals(" "))
        {
          MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.OK | SWT.ICON_INFORMATION | SWT.APPLICATION_MODAL);
          mb.setMessage("There is no Owner listed for this project");
          mb.setText("Information");
          mb.open();
          return;
        }
        
        // Fills an empty project number or name from the parent dialog's text fields, trimmed, so
        // that the folder path and report have values.
        if (project.getProjectNum().equals(""))
        {
          project.setProjectNum(parentDialog.getProjectNumText().getText().trim());
        }
        if (project.getProjectName().equals(""))
        {
          project.setProjectName(parentDialog.getProjectNameText().getText().trim());
        }
        // Copies the checkbox states into the transactions before the report reads them.
        syncTable();
        
        // Creates the project folder, named by project number, under Configuration.projDir; mkdir
        // makes only this last level.
        File projectFolder = new File(Configuration.projDir + "/" + project.getProjectNum());
        if (!projectFolder.exists())
        {
          projectFolder.mkdir();
        }
        
        // Shows the wait cursor on the parent dialog's shell before starting the report generator.
        parentDialog.getShell().setCursor(RAScalTop.CURSOR_WAIT);
        
        new ReportGenerator(parentDialog, project);
      }
    });
    
    drawTable();
    
  }
  
  /**
   * Finds the transaction by the unique ID at the selected row and hands the dialog a clone, so
   * the stored transaction is changed only if the dialog writes it back. The row's current
   * checkbox state replaces the clone's stored flag.
   */
  private void editTransaction()
  {
    int index = table.getSelectionIndex(); 
    if (index < 0) return;
      
    // Saves the scroll position before the dialog opens so setTopIndex can restore it later.
    topIndex = table.getTopIndex(); 
      
    TableItem item = table.getItem(index);
    long id;
    
    id = transactionArray.get(index).getUniqueID();
    
    Transaction transaction = project.getTransaction(id).clone();
    transaction.setForTDLR(item.getChecked());
    
    TransactionDialog d = new TransactionDialog(getParentShell(), project, null, panel, transaction, false, false);
    d.open();
  }
  
  /**
   * Deletes by unique ID and then redraws, which re-sorts the rows. The selection moves to the row
   * above: deleting row 3 selects row 2, while deleting row 0 leaves nothing selected.
   */
  private void deleteTransaction(int index)
  {
    long id;
    
    id = transactionArray.get(index).getUniqueID();
    project.deleteTransaction(id);
    drawTable();
      
    if (index > 0)
    {
      table.setSelection(index - 1);
    }
  }
  
  /**
   * Returns the panel's own list reference, the same object the table rows are indexed against.
   */
  public ArrayList<Transaction> getTransactionArray()
  {
    return transactionArray;
  }
  
  /**
   * Scrolls back to the row that was at the top when editTransaction last ran.
   */
  public void setTopIndex()
  {
    table.setTopIndex(topIndex);
  }
  
  public Shell getParentShell()
  {
    return parentDialog.getShell();
  }
  
  
  /**
   * Re-sorts the project's list with the same comparator as drawTable so each index still matches
   * its row, then copies each row's checkbox into its transaction. Alert rows are drawn unchecked,
   * so their flag is cleared here. This relies on the table holding at least as many rows as the
   * list.
   */
  public void syncTable()
  {
    transactionArray = project.getTransactionArray();
    Collections.sort(transactionArray, comparator);
    
    for (int i = 0; i < transactionArray.size(); i++)
    {
      TableItem item = table.getItem(i);
      transactionArray.get(i).setForTDLR(item.getChecked());
    }
  }
  private void drawTable()
  {
    // Returns early once the table is disposed, since update() can still be called after the
    // panel's widgets are gone.
    if (table.isDisposed()) return;
    
    // Turns drawing off while every row is removed and rebuilt, then turns it back on on both exit
    // paths.
    table.setRedraw(false);
    
    table.removeAll();
    
    // A null transaction collection leaves the table empty.
    if (project.getTransactions() == null) { table.setRedraw(true); return; }
    
    transactionArray = project.getTransactionArray();
    Collections.sort(transactionArray, comparator);

    for (int i = 0; i < transactionArray.size(); i++)
    {
      TableItem item = new TableItem(table, SWT.NONE);
      Transaction t = transactionArray.get(i);
      
      item.setChecked(t.isForTDLR());
      
      // Alert rows are shown in blue and grayed, and are never checked.
      if (t.isAlert())
      {
        item.setForeground(RAScalTop.blueColor);
        item.setGrayed(true);
        item.setChecked(false);
      }

      item.setText(DATE, t.getDate().getDate());
      item.setText(ACTION, t.getComment());
      
      // The final check state is the transaction's flag, except that alerts are always unchecked.
      item.setChecked(t.isForTDLR() && !t.isAlert());

    }
    
    table.setRedraw(true);
  }
  
  /**
   * Called back by the project whenever it changes; rebuilds all rows from the project's current
   * transactions.
   */
  public void update()
  {
    
    drawTable();
    
  }
  
}
