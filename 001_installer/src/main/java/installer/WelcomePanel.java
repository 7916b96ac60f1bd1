/*
 * Builds the first panel, visible from the start. It holds a welcome header that includes
 * InstallerTop.rascalVersion, an empty composite reserved for a logo, and a credit line. The
 * constructor only lays out the widgets. drawImage later paints a bundled PNG onto the logo
 * composite through a GC and stretches it to the composite's fixed size. The drawing happens once,
 * outside a paint listener, so a repaint of the composite can erase it and drawImage must be
 * called again.
 */
package installer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WelcomePanel
{
  private Composite wrapper;
  private Composite imageComposite;
  /**
   * The logo area is 322 by 104 pixels scaled by dsf, so with dsf 2 it is 644 by 208.
   */
  private int imageCompositeHeight = (int)(104*InstallerTop.dsf);
  private int imageCompositeWidth = (int)(322*InstallerTop.dsf);
  private GC gc;
  private Image katusImage;
  private Label welcomeLabel;
  private Label katusLabel;
  
  public WelcomePanel(Composite parent)
  {
    wrapper = new Composite(parent, SWT.NULL);
    wrapper.setBackground(InstallerTop.bgColor);

    //setup the layout for our Wrapper Composite
    
    FormData formData = new FormData();
    formData.top = new FormAttachment(0);
    formData.left = new FormAttachment(0);
    formData.right = new FormAttachment(100);
    formData.bottom = new FormAttachment(100);
    
    FormLayout layout = new FormLayout();
    
    wrapper.setLayout(layout);
    wrapper.setLayoutData(formData);
    
    
    wrapper.setVisible(true);
    
    welcomeLabel = new Label(wrapper, SWT.CENTER);
    welcomeLabel.setText("Welcome to the "+InstallerTop.rascalVersion+" Installation Tool");
    welcomeLabel.setFont(InstallerTop.largeFont);
    welcomeLabel.setBackground(InstallerTop.bgColor);
    
    formData = new FormData();
    // The header's top sits at 25 percent of the panel's height.
    formData.top = new FormAttachment(25);
    formData.left = new FormAttachment(0);
    formData.right = new FormAttachment(100);
    welcomeLabel.setLayoutData(formData);

    // this is a composite to draw the partner logo on
    imageComposite = new Composite(wrapper, SWT.PUSH);
    formData = new FormData();
    formData.height = imageCompositeHeight;
    formData.width = imageCompositeWidth;
    formData.top = new FormAttachment(40);
    // The left edge is placed at 50 percent minus half the width, which centres the composite.
    // With dsf 1 the offset is -161.
    formData.left = new FormAttachment(50, -(imageCompositeWidth) / 2);
    imageComposite.setBackground(InstallerTop.bgColor);
    imageComposite.setLayoutData(formData);
    
    katusLabel = new Label(wrapper, SWT.CENTER);
    formData = new FormData();
    // The credit line sits at 80 percent of the height, below the logo area that starts at 40
    // percent.
    formData.top = new FormAttachment(80);
    formData.left = new FormAttachment(0);
    formData.right = new FormAttachment(100);
    katusLabel.setBackground(InstallerTop.bgColor);
    katusLabel.setText("Example Partners, Inc. is the RAScal development partner");
    katusLabel.setLayoutData(formData);
    
  }

  public void drawImage(String fileName)
  {
    gc = new GC(imageComposite);
    
    ImageData imageData = null;

    try
    {
    	// The leading slash resolves the name from the class-path root rather than from the
    	// installer package.
    	URL imageFile = InstallerTop.class.getResource("/internalFiles/katus.png");
    	InputStream imageStream = imageFile.openStream(); 
      imageData = new ImageData(imageStream);
      // Any image from an earlier call is disposed first, so repeated calls keep at most one
      // image's native resources.
      if (katusImage != null && !katusImage.isDisposed())
        katusImage.dispose();
      katusImage = new Image(InstallerTop.display, imageData);
      imageStream.close();
      // The whole source image is drawn into the full composite rectangle, so it is stretched to
      // that size whatever its aspect ratio.
      gc.drawImage(katusImage, 0, 0, imageData.width, imageData.height,
                   0, 0, imageCompositeWidth, imageCompositeHeight);
    }
    catch (SWTException ex)
    {
      ex.printStackTrace();
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
    // The GC is disposed on both the success and the error paths.
    gc.dispose();

  }

  public void setVisible(boolean val)
  {
    wrapper.setVisible(val);
  }

}
