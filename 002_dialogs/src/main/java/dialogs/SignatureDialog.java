/*
 * Lets the user choose an image for a person's signature, whitens its near-white background,
 * positions it by dragging on a canvas against a fixed crosshair, and on Save writes it as a PNG
 * into the data directory and hands the signature to the calling contact dialog. The constructor
 * builds the widgets, loads any stored image and opens the shell, and all later work runs from SWT
 * listeners. Image data comes from the file dialog, the SignatureDrop helper or the stored path
 * into signatureImageData. It then passes through processSignature's whitening pass and into
 * setSignatureImage, which builds the native Image and sizes and places imageRect, and finally
 * into drawImage, which paints it. Edits go to a clone of the person, and parentPerson only
 * receives the signature when Save is pressed.
 */
package dialogs;

import baseClasses.Person;
import baseClasses.Signature;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import topLevel.Configuration;
import topLevel.RAScalTop;

import utilities.Help;
import utilities.SignatureDrop;

/**
 * Each instance owns one Image and one GC on the canvas. Save and Cancel dispose them before
 * closing, and the dispose listener frees them if the shell closes any other way.
 */
public class SignatureDialog {

		private Shell 	shell;
		/**
		 * Receives the result on Save through drawImage or clearImage.
		 */
		private ContactDialog parent;
		/**
		 * Working clone of the person: Clear and the generated file name use it, not parentPerson.
		 */
		private Person	person;
		private Person  parentPerson;
		/**
		 * Never null once the constructor has run, because a fresh Signature replaces a missing
		 * one here and again on Clear.
		 */
		private Signature signature;
		
		private Text 	 signText;
		private Label	 signNotFoundLabel, canvasLabel, sigFileLabel;
		private Button 	 signButton, helpButton, saveButton, clearButton, cancelButton;
		
		private Canvas imageCanvas;
		private Image signatureImage;
		/**
		 * Canvas GC for drawing outside paint events; the paint listener swaps it for the event's
		 * GC while it paints.
		 */
		private GC gc;
		/**
		 * target is the crosshair point on the canvas, and imageCanvasSize is the canvas size in
		 * scaled pixels.
		 */
		private Point location, previousLocation, target, imageCanvasSize, displayDPI;
		/**
		 * x,y hold the image's top-left on the canvas in pixels, and width,height hold the draw
		 * size before DPI scaling; on Save, x,y are overwritten with offsets from the crosshair.
		 */
		private Rectangle imageRect;
		/**
		 * Null until an image loads; the paint listener draws nothing while it is null.
		 */
		public ImageData signatureImageData;
		
		/**
		 * previousLocation is non-null whenever this is true, because mouseDown sets both and
		 * mouseUp clears both.
		 */
		private boolean mouseButtonDown;
		
		private SignatureDrop drop;

		public SignatureDialog(ContactDialog parent, Person person) {
			
			this.parent = parent;
			this.parentPerson = person;
			this.person = person.clone();
			
			signature = this.person.getSignature();
			
			if(signature == null) signature = new Signature();
						
			shell = new Shell(parent.getShell(), SWT.DIALOG_TRIM);
			shell.setSize((int)(600*RAScalTop.dsf), (int)(380*RAScalTop.dsf));
			shell.setImage(RAScalTop.iconImage);
			
			imageCanvasSize = new Point((int)(400*RAScalTop.dsf), (int)(130*RAScalTop.dsf));
			
			target = new Point((int)(80*RAScalTop.dsf), (int)(80*RAScalTop.dsf));
			// With stored offsets (0,0) this puts imageRect at the crosshair rather than at (0,0),
			// so setSignatureImage takes its else branch; only offsets that exactly cancel target
			// lead to centring.
			imageRect = new Rectangle(target.x + signature.getX(),
									  target.y + signature.getY(), 0, 0);
			
			displayDPI = RAScalTop.display.getDPI();
			
			createComponents();
			
			// Needs imageCanvas, gc and signNotFoundLabel, so it must follow createComponents.
			setSignatureImage(true);
			
			drop = new SignatureDrop(this, imageCanvas);
			
			location = new Point(0,0);
			
			Rectangle parentBounds = parent.getShell().getBounds();
			
			// Places the dialog a tenth of the parent's width and a fifth of its height in from
			// its corner, e.g. parent at (100,50) sized 800x500 gives (180,150).
			location.x = parentBounds.x + parentBounds.width/10;
			location.y = parentBounds.y + parentBounds.height/5;
			
			shell.setLocation(location.x, location.y);
			
			shell.open();
		}
		
		public Point getTarget(){
			return target;
		}
		
		public void setInitialPosition(){
			// Zeroed x and y are the signal setSignatureImage reads to centre the next image
			// instead of using stored offsets.
			imageRect.x = 0;
			imageRect.y = 0;
		}
		
		private void createComponents() {

			FormLayout layout = new FormLayout();
			layout.marginHeight = (int)(10*RAScalTop.dsf);
			layout.marginWidth = (int)(10*RAScalTop.dsf);
			shell.setLayout(layout);
			
			shell.setText("Signature Setup");
			shell.setBackground(RAScalTop.bgColor);
			
			helpButton = new Button(shell, SWT.PUSH);
			FormData formData = new FormData();
			formData.width = (int)(32*RAScalTop.dsf);
			formData.height = (int)(32*RAScalTop.dsf);
			formData.top = new FormAttachment(0);
			formData.right = new FormAttachment(100);
			helpButton.setLayoutData(formData);
			helpButton.setImage(RAScalTop.helpImage);
			helpButton.setToolTipText("Opens the Help System");
			helpButton.setVisible(true);
			helpButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					
					Help.launchHelp("SignatureDialog");
				} 
			});
			
			signNotFoundLabel = new Label(shell, SWT.CENTER);
			signNotFoundLabel.setText("Signature File Not Found");
			signNotFoundLabel.setBackground(RAScalTop.bgColor);
			signNotFoundLabel.setForeground(RAScalTop.redColor);
			signNotFoundLabel.setVisible(false);
			formData = new FormData();
			formData.top = new FormAttachment(40);
			formData.left = new FormAttachment(20);
			formData.right = new FormAttachment(80);
			signNotFoundLabel.setLayoutData(formData);
			
			imageCanvas = new Canvas(shell, SWT.BORDER);
			formData = new FormData();
			formData.height = imageCanvasSize.y;
			formData.width = imageCanvasSize.x;
			formData.top = new FormAttachment(shell, (int)(40*RAScalTop.dsf), SWT.BOTTOM);
			// Centres the canvas horizontally by offsetting half its width left of the 50% line.
			formData.left = new FormAttachment(50, -imageCanvasSize.x/2);
			imageCanvas.setBackground(RAScalTop.whiteColor);
			imageCanvas.setLayoutData(formData);
			imageCanvas.addPaintListener(new PaintListener() {
	
				@Override
				public void paintControl(PaintEvent e) {

					if(signatureImageData != null) {
						// GTK 3 shows only what a paint event draws, so the paint's GC is used here.
						GC canvasGC = gc;
						gc = e.gc;
						drawImage();
						// Restoring the canvas GC keeps later drawing from listeners off the paint
						// GC, which is only valid during the event.
						gc = canvasGC;
					}
				} 
			});
			
			imageCanvas.addMouseListener(new MouseListener() {
					
					@Override
					public void mouseDoubleClick(MouseEvent e) {}
		
					@Override
					public void mouseDown(MouseEvent e) {

						mouseButtonDown = true;
						previousLocation = new Point(e.x, e.y);
					} 
					
					@Override
					public void mouseUp(MouseEvent e) {

						mouseButtonDown = false;
						previousLocation = null;
					} 
			});
			
			imageCanvas.addMouseMoveListener(new MouseMoveListener() {

					@Override
					public void mouseMove(MouseEvent e) {

						if(mouseButtonDown){
							
							// Moves the image by the pointer's movement since the last event, e.g.
							// previous (100,40) and pointer (104,37) shift imageRect by (+4,-3).
							imageRect.x = imageRect.x + (e.x - previousLocation.x); 
							imageRect.y = imageRect.y + (e.y - previousLocation.y); 
							
							imageCanvas.redraw();
							
							// Moving the anchor after each event keeps the deltas incremental, so
							// no part of the drag is counted twice.
							previousLocation.x = e.x;
							previousLocation.y = e.y;
						}
					} 
			});
			
			gc = new GC(imageCanvas);
			
			shell.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					// The isDisposed checks matter because Save and Cancel dispose both objects
					// before closing the shell, which fires this listener.
					if(signatureImage != null && !signatureImage.isDisposed()) signatureImage.dispose();
					if(gc != null && !gc.isDisposed()) gc.dispose();
					Configuration.signatureDialogOpen = false;
				}
			});
			
			canvasLabel = new Label(shell, SWT.CENTER);
			canvasLabel.setText("Drag and Drop Signature file into box");
			canvasLabel.setBackground(RAScalTop.bgColor);
			canvasLabel.setFont(Configuration.bigFont);
			formData = new FormData();
			formData.bottom = new FormAttachment(imageCanvas, -5, SWT.TOP);
			formData.left = new FormAttachment(imageCanvas, 0, SWT.LEFT);
			formData.right = new FormAttachment(imageCanvas, 0, SWT.RIGHT);
			canvasLabel.setLayoutData(formData);

			signText = new Text(shell, SWT.CENTER | SWT.BORDER);	
			formData = new FormData();
			formData.top = new FormAttachment(imageCanvas, (int)(30*RAScalTop.dsf), SWT.BOTTOM);
			formData.left = new FormAttachment(imageCanvas, 0, SWT.LEFT);
			formData.right = new FormAttachment(imageCanvas, 0, SWT.RIGHT);
			
			String filename = signature.getSignatureFilePath();
			// When the stored path names a missing file the text is left unchanged;
			// setSignatureImage shows signNotFoundLabel if loading fails.
			if(filename != null) {
				File sigFile = new File(filename);
				if(sigFile.exists()) {
					signText.setText(sigFile.getName());
					signNotFoundLabel.setVisible(false);
				}
			} else {
				signText.setText("");
			}
			
			signText.setLayoutData(formData);
			
			sigFileLabel = new Label(shell, SWT.CENTER);
			sigFileLabel.setText("Signature file:");
			sigFileLabel.setBackground(RAScalTop.bgColor);
			formData = new FormData();
			formData.bottom = new FormAttachment(signText, -5, SWT.TOP);
			formData.left = new FormAttachment(signText, 0, SWT.LEFT);
			formData.right = new FormAttachment(signText, 0, SWT.RIGHT);
			sigFileLabel.setLayoutData(formData);

			signButton = new Button(shell, SWT.BORDER | SWT.PUSH);
			formData = new FormData();
			formData.width = (int)(120*RAScalTop.dsf);
			formData.top = new FormAttachment(signText, (int)(10*RAScalTop.dsf), SWT.BOTTOM);
			formData.left = new FormAttachment(50, -(int)(60*RAScalTop.dsf));
			signButton.setLayoutData(formData);
			signButton.setText("Select Signature File");
			signButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					
					FileDialog dialog = new FileDialog(shell, SWT.OPEN);
					dialog.setText("Select Signature");
					dialog.setFilterPath(Configuration.baseInstallDir);
					
					String[] filterExt = {"*.jpg", "*.png", "*.gif"};
					
					dialog.setFilterExtensions(filterExt);
					
					String sigFile = dialog.open();
					
					// A null result means the user cancelled the file dialog.
					if(sigFile == null) return;
					
					File f = new File(sigFile);

					// Zeroing the position makes setSignatureImage centre the new image.
					setInitialPosition();
					
					// If this returns null, processSignature returns at once and the canvas is
					// left as it was.
					signatureImageData = drop.isSignature(f.getAbsolutePath());
					
					processSignature();
					
					setSignatureText(f.getAbsolutePath());
				}
			});
			
			saveButton = new Button(shell, SWT.BORDER | SWT.PUSH);
			formData = new FormData();
			formData.top = new FormAttachment(signButton, 20, SWT.BOTTOM);
			formData.left = new FormAttachment(35);
			saveButton.setLayoutData(formData);
			saveButton.setText("  Save  ");
			saveButton.setToolTipText("Saves Signature configuration\nand closes the window");
			saveButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {

					// Turns the canvas position into the crosshair's offset from the image's
					// corner in unscaled units, e.g. dsf 1.5 and x 60 gives (120-60)/1.5 = 40; the
					// else branch of setSignatureImage reverses this as (80-40)*1.5 = 60.
					imageRect.x = (int)((80*RAScalTop.dsf-imageRect.x)/RAScalTop.dsf);
					imageRect.y = (int)((80*RAScalTop.dsf-imageRect.y)/RAScalTop.dsf);
					
					signature.setSignatureMetrics(imageRect);
							
					parentPerson.setSignature(signature);
					
					// Must run before parent.drawImage, which reads the saved file back from
					// dataDir.
					saveSignatureImage();
					
					if(!signature.getFileName().equals("empty")) {
						parent.drawImage(new File(Configuration.dataDir + "/" + signature.getFileName()));
					} else {
						parent.clearImage();
					}

					Configuration.signatureDialogOpen = false;

					// The dispose listener that runs on close skips these objects, since they are
					// then already disposed.
					if(signatureImage != null) signatureImage.dispose();
					if(gc != null)gc.dispose();
					
					shell.close();
				}
			});
			
			clearButton = new Button(shell, SWT.BORDER | SWT.PUSH);
			formData = new FormData();
			formData.top = new FormAttachment(saveButton, 0, SWT.TOP);
			formData.left = new FormAttachment(saveButton,	(int)(20*RAScalTop.dsf), SWT.RIGHT);
			clearButton.setLayoutData(formData);
			clearButton.setText(" Clear ");
			clearButton.setToolTipText("Removes the Signature configuration\nand closes the window");
			clearButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {

					// Works only on the clone and leaves the dialog open; parentPerson changes
					// only if Save follows.
					person.clearSignature();
					imageRect = new Rectangle(0,0,0,0);
					signature = new Signature();
					
					signText.setText("");
					
					clearImage();
				}
			});
			
			cancelButton = new Button(shell, SWT.BORDER | SWT.PUSH);
			formData = new FormData();
			formData.top = new FormAttachment(saveButton, 0, SWT.TOP);
			formData.left = new FormAttachment(clearButton,	(int)(20*RAScalTop.dsf), SWT.RIGHT);
			cancelButton.setLayoutData(formData);
			cancelButton.setText(" Cancel ");
			cancelButton.setToolTipText("Cancels changes and closes the window");
			cancelButton.addSelectionListener(new SelectionAdapter() {
				// Cancel never calls parentPerson.setSignature, so the contact keeps its earlier
				// signature.
				public void widgetSelected(SelectionEvent evt) {
					
					if(signatureImage != null)signatureImage.dispose();
					if(gc != null)gc.dispose();

					Configuration.signatureDialogOpen = false;

					shell.close();
				}
			});
		}
		
		/**
		 * Repaints the background and crosshair, then draws the whole source image into imageRect,
		 * scaled by DPI/96. For example, width 160 at 144 DPI draws 240 pixels wide.
		 */
		private void drawImage(){
			
			if(signatureImage != null){
				clearImage();
				
				gc.drawImage(signatureImage, 0, 0, 
						signatureImageData.width, signatureImageData.height, 
						imageRect.x, imageRect.y, 
						(int)(imageRect.width * displayDPI.x / 96f), (int)(imageRect.height * displayDPI.y / 96f));
			}
		}
		
		/**
		 * Paints the canvas area and draws a vertical and a horizontal line crossing at target,
		 * the reference point the saved offsets are measured from.
		 */
		private void clearImage(){
		
			gc.setForeground(RAScalTop.whiteColor);
			
			gc.fillRectangle(0, 0, imageCanvasSize.x, imageCanvasSize.y);
			
			gc.setForeground(RAScalTop.blackColor);
			
			gc.drawLine(target.x, 0, target.x, imageCanvasSize.y);
			gc.drawLine(0, target.y, imageCanvasSize.x, target.y);
		}
		
		/**
		 * Only acts when signatureImageData is set. It rewrites the near-white pixels of 24-bit
		 * and 8-bit images in place, names the output file after the cloned person, and then
		 * rebuilds the displayed image.
		 */
		public void processSignature(){
			
			if(signatureImageData == null) return;
			
			clearImage();
			
			signNotFoundLabel.setVisible(false);
			
			try {
				int pixelDepth = signatureImageData.depth;
				
				// Marks pure white (24-bit) or the first near-white palette index (8-bit) as
				// transparent; the loop below snaps near-white pixels to these values so they vanish
				// too.
				if(pixelDepth == 24) signatureImageData.transparentPixel = 0xFFFFFF;
				if(pixelDepth == 8) {
					// Stays -1 when the palette has no entry above 240 on every channel.
					signatureImageData.transparentPixel = -1;
					RGB[] colors = signatureImageData.palette.getRGBs();
					for(int i = 0; colors != null && i < colors.length; i++) {
						if(colors[i].red > 240 && colors[i].green > 240 && colors[i].blue > 240) {
							signatureImageData.transparentPixel = i;
							break;
						}
					}
				}
				
				int pixelValue;
				int[] lineData = new int[signatureImageData.width];
				
				// Turn near-white pixels into the transparent colour
				for(int y = 0; y < signatureImageData.height; y++) {
					signatureImageData.getPixels(0, y, signatureImageData.width, lineData, 0);
					for(int x = 0; x < lineData.length; x++)	{
						pixelValue = lineData[x];
						
						if(pixelDepth == 24) {
							// The palette's masks put each channel in 0-255 before the 230 threshold,
							// whichever byte holds red on this platform.
							RGB rgb = signatureImageData.palette.getRGB(pixelValue);
							if(rgb.red > 230 && rgb.green > 230 && rgb.blue > 230) {
								signatureImageData.setPixel(x, y, 0xFFFFFF);
							}
						} else if(pixelDepth == 8) {
							// A pixel passing this test means the palette holds such an entry, so
							// transparentPixel is a real index here, never -1.
							RGB rgb = signatureImageData.palette.getRGB(pixelValue);
							if(rgb.red > 240 && rgb.green > 240 && rgb.blue > 240) {
								signatureImageData.setPixel(x, y, signatureImageData.transparentPixel);
							}
						}
					} 
				}
				
				// Set for every depth that gets this far, including depths the loop leaves
				// unchanged.
				String fileName = person.getNameFirst() + person.getNameLast() + "Sig.png";
				
				signature.setFileName(fileName);
			}
			catch (SWTException e) { 
				signNotFoundLabel.setVisible(true);
			}
			
			// Runs even after an exception, drawing whatever pixels were changed before it.
			setSignatureImage(false);
		}
		
		private void saveSignatureImage() {
	
			// No image is written for a signature whose file name is "empty".
			if(signature.getFileName().equals("empty")) return;
			
			ImageLoader imageLoader = new ImageLoader();
			// The image is saved as PNG whatever its source format, so the file name always ends
			// in Sig.png.
			imageLoader.data = new ImageData[] { signatureImageData };
			
			String fileName = person.getNameFirst() + person.getNameLast() + "Sig.png";
			
			if(!fileName.equals("empty")) {
				String s = Configuration.dataDir + "/" + fileName;
				imageLoader.save(s, SWT.IMAGE_PNG);
				signature.setFileName(fileName);
				signText.setText(fileName);
			}
		}
		
		/**
		 * With setup true it loads the stored file first; with false it uses the pixels already in
		 * signatureImageData.
		 */
		private void setSignatureImage(boolean setup) {
					
			if(setup){
			
				String signatureImagePath = signature.getSignatureFilePath();
			
				// Without a stored path nothing is loaded or drawn, and the not-found label stays
				// hidden.
				if(signatureImagePath == null) return;
			
				try {
					signatureImageData = new ImageData(signatureImagePath);
				} catch (SWTException e) {
					signatureImageData = null;
					signNotFoundLabel.setVisible(true);
					return;
				}
			}
			
			signNotFoundLabel.setVisible(false);
			
			// The previous native image is disposed before it is replaced, so no Image is left
			// undisposed.
			if(signatureImage != null) signatureImage.dispose();
			signatureImage =  new Image(RAScalTop.display, signatureImageData);

			// A 500x200 image gives a 160x64 rectangle.
			imageRect.width = (int)(signatureImageData.width / 3.125);
			imageRect.height = (int)(signatureImageData.height / 3.125);
			
			// Centring example: a 400x130 canvas with a 160x64 image puts the corner at (120,33).
			if(imageRect.x == 0 && imageRect.y == 0){
				imageRect.x = (int)((imageCanvasSize.x - imageRect.width)/2f);
				imageRect.y = (int)((imageCanvasSize.y - imageRect.height)/2f);
			} else { 
				// Places the image so the stored offsets fall on the crosshair, reversing the
				// conversion done on Save.
				imageRect.x = (int)((80 - signature.getX())*RAScalTop.dsf);
				imageRect.y = (int)((80 - signature.getY())*RAScalTop.dsf);
			}
			
			drawImage();
			// The direct draw shows the image at once, and the redraw makes the paint listener
			// draw it again through the paint GC.
			imageCanvas.redraw();
		}
		
		public void setSignatureText(String text){
			
			signText.setText(text);
		}
}
