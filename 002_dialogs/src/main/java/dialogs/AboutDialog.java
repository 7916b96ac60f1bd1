package dialogs;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.Help;

public class AboutDialog {

    private Shell shell;
    /**
     * Holds the GC from the most recent drawImage call; the OK handler disposes it once more
     * before closing.
     */
    private GC gc;

    private Composite imageComposite;

    private Label buildNumberLabel;
    private Label installDirLabel;
    private StyledText installDirText;

    private Label projectsDirLabel;

    private Label katusLabel;
    private Label contactLabel;
    private Label copyrightLabel;
    private Button okButton;
    private Button licenseButton;


    public AboutDialog () {
        FormLayout layout = new FormLayout();
        layout.marginHeight = (int)(20 * RAScalTop.dsf);
        layout.marginWidth  = (int)(20 * RAScalTop.dsf);

        // PRIMARY_MODAL blocks input to the parent shell while this window is open.
        shell = new Shell(RAScalTop.topShell, SWT.DIALOG_TRIM | SWT.CLOSE | SWT.PRIMARY_MODAL);
        shell.setSize((int)(530 * RAScalTop.dsf), (int)(450 * RAScalTop.dsf));
        shell.setLayout(layout);
        shell.setText("About RAScal");
        shell.setBackground(RAScalTop.bgColor);
        shell.setImage(RAScalTop.iconImage);

        int vSpace = (int)(10 * RAScalTop.dsf);

        buildNumberLabel = new Label(shell, SWT.NONE);
        FormData formData = new FormData();
        formData.top = new FormAttachment(0);
        formData.left = new FormAttachment(0);
        buildNumberLabel.setText("RAScal 4.2.5 (64-bit) build: 476 02Oct2025");
        buildNumberLabel.setBackground(RAScalTop.bgColor);
        buildNumberLabel.setLayoutData(formData);

        installDirLabel = new Label(shell, SWT.NONE);
        formData = new FormData();
        formData.top = new FormAttachment(buildNumberLabel, vSpace, SWT.BOTTOM);
        formData.left = new FormAttachment(buildNumberLabel, 0, SWT.LEFT);
        installDirLabel.setBackground(RAScalTop.bgColor);
        installDirLabel.setText("Install Directory:");
        installDirLabel.setLayoutData(formData);

        // A read-only StyledText with its caret removed shows the install path as selectable text
        // instead of a plain Label.
        installDirText = new StyledText(shell, SWT.NONE);
        formData = new FormData();
        formData.top = new FormAttachment(installDirLabel, 0, SWT.BOTTOM);
        formData.left = new FormAttachment(installDirLabel, 0, SWT.LEFT);
        installDirText.setBackground(RAScalTop.bgColor);
        installDirText.setEditable(false);
        installDirText.setCaret(null);  // disable caret
        installDirText.setText(Configuration.baseInstallDir);
        installDirText.setLayoutData(formData);

        projectsDirLabel = new Label(shell, SWT.NONE);
        formData = new FormData();
        formData.top = new FormAttachment(installDirText, vSpace, SWT.BOTTOM);
        formData.left = new FormAttachment(installDirLabel, 0, SWT.LEFT);
        projectsDirLabel.setBackground(RAScalTop.bgColor);
        projectsDirLabel.setText("Projects Directory:\n" + Configuration.projDir);
        projectsDirLabel.setLayoutData(formData);

        // A fixed 322 by 104 box, scaled by dsf; drawImage stretches the logo to whatever bounds
        // this box ends up with.
        imageComposite = new Composite(shell, 8);
        formData = new FormData();
        formData.height = (int)(104 * RAScalTop.dsf);
        formData.width  = (int)(322 * RAScalTop.dsf);
        formData.top = new FormAttachment(35);
        // The offset is half the width. At dsf 1, the 322-pixel box starts 161 pixels left of the
        // shell's midpoint, which centers it.
        formData.left = new FormAttachment(50, -(int)(161 * RAScalTop.dsf));
        imageComposite.setBackground(RAScalTop.bgColor);
        imageComposite.setLayoutData(formData);
        // Anything drawn once with a GC is lost when the composite repaints, so each paint draws
        // the logo again.
        imageComposite.addPaintListener(e -> drawImage());

        katusLabel = new Label(shell, SWT.NONE);
        formData = new FormData();
        formData.top = new FormAttachment(imageComposite, (int)(10 * RAScalTop.dsf), SWT.BOTTOM);
        // The left edge sits 125 scaled pixels left of center, the same offset the contact label
        // uses, so the two lines align.
        formData.left = new FormAttachment(50, -(int)(125 * RAScalTop.dsf));
        katusLabel.setBackground(RAScalTop.bgColor);
        katusLabel.setText("Sample Partner Co. is the RAScal development partner");
        katusLabel.setLayoutData(formData);

        contactLabel = new Label(shell, SWT.NONE);
        formData = new FormData();
        formData.top = new FormAttachment(katusLabel, (int)(15 * RAScalTop.dsf), SWT.BOTTOM);
        formData.left = new FormAttachment(50, -(int)(125 * RAScalTop.dsf));
        contactLabel.setBackground(RAScalTop.bgColor);
        contactLabel.setText("RAScal Contact: contact@support.example");
        contactLabel.setLayoutData(formData);

        copyrightLabel = new Label(shell, SWT.CENTER);
        formData = new FormData();
        formData.top = new FormAttachment(contactLabel, (int)(15 * RAScalTop.dsf), SWT.BOTTOM);
        // Spanning 0 to 100 percent gives the label the full width, so SWT.CENTER centers the text
        // across the dialog.
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        copyrightLabel.setBackground(RAScalTop.bgColor);
        copyrightLabel.setText("Copyright " +  "\u00A9" + " 2012-2025 Example Builders Inc., all rights reserved");
        copyrightLabel.setLayoutData(formData);

        okButton = new Button(shell, SWT.PUSH | SWT.BORDER);
        formData = new FormData();
        formData.top = new FormAttachment(copyrightLabel, (int)(20 * RAScalTop.dsf), SWT.BOTTOM);
        // The left edge at 46 percent of the width places the OK button near the middle.
        formData.left  = new FormAttachment(46);
        okButton.setLayoutData(formData);
        okButton.setText(" OK ");
        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                // The GC is created and released in drawImage(); disposing it again here is
                // harmless before the shell closes.
                gc.dispose();
                shell.close();
            }
        });

        licenseButton = new Button(shell, SWT.PUSH | SWT.BORDER);
        formData = new FormData();
        // The top is attached to the OK button's top so both buttons sit on one row; the right
        // edge is at 95 percent.
        formData.top = new FormAttachment(okButton, 0, SWT.TOP);
        formData.right = new FormAttachment(95);
        licenseButton.setLayoutData(formData);
        licenseButton.setText("View Eclipse License");
        licenseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                Help.launchHelp("EclipseLicense");
            }
        });

        Rectangle parentBounds = RAScalTop.topShell.getBounds();
        Rectangle bounds = shell.getBounds();

        // Centers on the parent. For example, a parent at x 100 and 1000 wide with a 530-wide
        // dialog gives 100 + (1000 - 530) / 2 = 335.
        int x = parentBounds.x + (parentBounds.width - bounds.width) / 2;
        int y = parentBounds.y + (parentBounds.height - bounds.height) / 2;
        shell.setLocation(x, y);
        shell.open();

        // Draws once right after open(), when the composite already has its laid-out bounds.
        drawImage();
    }


    private void drawImage() {
        gc = new GC(imageComposite);
        Image katusImage = null;
        ImageData imageData = null;

        try {
            // Resolved relative to RAScalTop's class, so the image must be on the classpath under
            // /images.
            URL imageFile = RAScalTop.class.getResource("/images/katus.png");

            InputStream imageStream = imageFile.openStream();

            imageData = new ImageData (imageStream);
            // The Image holds a native resource and is released in finally once drawing ends.
            katusImage = new Image(RAScalTop.display, imageData);

            imageStream.close();

            Rectangle targetBounds = imageComposite.getBounds();

            // Copies the whole source image into the composite's full width and height, starting
            // at its origin, which scales the logo to fit the box.
            gc.drawImage(katusImage, 0, 0, imageData.width, imageData.height, 0, 0, targetBounds.width, targetBounds.height);

        } catch (SWTException ex) {
            ex.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // Runs on success and on a caught failure alike, so each call releases its own GC and
            // any Image it created.
            gc.dispose();
            if (katusImage != null) {
                katusImage.dispose();
            }
        }
    }
}
