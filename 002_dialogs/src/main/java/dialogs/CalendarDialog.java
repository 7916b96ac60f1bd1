/*
 * Shows a modal calendar picker, placed at an offset from its parent shell. On OK, it writes the
 * chosen day into the caller's RAScalTime and date text field. The constructor stores its
 * arguments, creates the shell and calls configureElements, which lays out the widgets and opens
 * the shell, so the dialog is already visible when construction ends. Cancel, or closing the
 * window, leaves both the date and the text untouched.
 */
package dialogs;

import baseClasses.RAScalTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import topLevel.RAScalTop;

public class CalendarDialog  {
    private Shell parent;
    private final Shell dialog;
    public DateTime calendar;

    private int xOffset;
    private int yOffset;

    private String title;

    /**
     * A caller-owned object that OK changes in place; getDate returns this same reference.
     */
    private RAScalTime date;

    private Text dateText;

    public CalendarDialog(Shell parent, Point location, String title, RAScalTime date, Text dateText) {
        this.parent = parent;
        this.xOffset = location.x;
        this.yOffset = location.y;

        this.title = title;
        this.date = date;

        this.dateText = dateText;

        dialog = new Shell(parent, SWT.DIALOG_TRIM | SWT.CLOSE | SWT.PRIMARY_MODAL);
        dialog.setBackground(RAScalTop.bgColor);
        dialog.setImage(RAScalTop.iconImage);

        configureElements();
    }

    public RAScalTime getDate() {
        return date;
    }

    private void configureElements() {
        dialog.setText(title);
        dialog.setSize((int)(255 * RAScalTop.dsf), (int)(250 * RAScalTop.dsf));
        // The offsets are relative to the parent's location: a parent at (200, 100) with location
        // (30, 40) puts the dialog at (230, 140).
        dialog.setLocation(parent.getLocation().x + xOffset, parent.getLocation().y + yOffset);

        FormLayout layout = new FormLayout();
        calendar = new DateTime(dialog, SWT.CALENDAR);

        FormData formData = new FormData();
        formData.top = new FormAttachment(0, 0);
        formData.left = new FormAttachment(0, 0);
        formData.right = new FormAttachment(100, 0);
        // The calendar fills the top 80 percent of the shell, leaving the bottom strip for the
        // buttons.
        formData.bottom = new FormAttachment(80, 0);
        calendar.setLayoutData(formData);

        Button okButton = new Button(dialog, SWT.PUSH);
        formData = new FormData();
        formData.width = 60;
        formData.top = new FormAttachment(calendar, 5);
        // These sizes are not scaled by dsf. OK spans from center-70 to center-10 and Cancel
        // starts at center+10, leaving a 20-pixel gap around the middle.
        formData.left = new FormAttachment(50, -70);
        okButton.setLayoutData(formData);
        okButton.setText("OK");
        okButton.setLayoutData(formData);
        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                date.setYear(calendar.getYear());
                // SWT DateTime months run from 0 to 11, so 1 is added before storing.
                date.setMonth(calendar.getMonth()+1);
                date.setDay(calendar.getDay());

                // The text field is refreshed from the updated date object, so it shows whatever
                // format getDate produces.
                dateText.setText(date.getDate());

                dialog.close();
            }
        });

        Button cancelButton = new Button(dialog, SWT.PUSH);
        formData = new FormData();
        formData.width = 60;
        formData.top = new FormAttachment(calendar, 5);
        formData.left = new FormAttachment(50, 10);
        cancelButton.setLayoutData(formData);
        cancelButton.setText(" Cancel ");
        cancelButton.setLayoutData(formData);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                dialog.close();
            }
        });

        dialog.setLayout(layout);
        // Pressing Enter in the dialog triggers OK.
        dialog.setDefaultButton(okButton);
        // open() shows the shell and returns without running an event loop, so the constructor
        // does not wait for a choice.
        dialog.open();
    }
}
