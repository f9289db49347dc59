/*
 * Asks the user for X and Y scale factors in a modal option dialog, then rescales the given
 * ImagePlus. run() builds the input panel, reopens the dialog until both factors are valid or it
 * is dismissed, and picks a background fill value from the bit depth. It then takes one of three
 * paths: scaleStack copies a whole stack into a new panel, the ROI of one plane is copied into a
 * new panel, or the image's own processor is replaced after the change is recorded in the action
 * history. The interpolate and newTab flags are static and shared by every instance; the scale
 * factors, title and processStack belong to one run. Exceptions and out-of-memory errors raised
 * while scaling are logged and reported in a warning popup.
 */
package lordano.image;

import ij.ImagePlus;
import ij.ImageStack;
import ij.measure.Calibration;
import ij.process.ImageProcessor;
import ij.process.StackProcessor;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Handles the image Scaling
*/
public class ImageScaler implements Runnable
{
	private static Category log = Category.getInstance(ImageScaler.class.getName());
	/**
	 * These option flags are static, so the last choice is remembered across scalers. Note that
	 * the Interpolate box is pre-selected to match this value.
	 */
	private static boolean interpolate = true;
	/**
	 * Like interpolate, this is remembered across scalers; when true the scaled result is added as
	 * a new panel instead of replacing the source image's processor.
	 */
	private static boolean newTab = true;
	
	private ImagePlus imagePlus;
	/**
	 * False by default and changed only by the checkbox that exists when the image has more than
	 * one slice, so single-plane images never take the stack branches.
	 */
	private boolean processStack;
	/**
	 * Both factors stay 1.0 until the dialog accepts input, which is limited to the range [0.05,
	 * 25].
	 */
	private double xScale = 1.0;
	private double yScale = 1.0;
	/**
	 * Fill value for uncovered pixels: 0 or 255 for 8-bit depending on the inverted LUT, -1 for
	 * 24-bit RGB, otherwise the processor's best index for white.
	 */
	private double background;
	private String title;

	public ImageScaler(ImagePlus image)
	{
		imagePlus = image;
	}

	public void run()
	{
		// Fetched before the dialog; its ROI later defines which region is scaled and its settings
		// carry interpolate and background.
		ImageProcessor ip = imagePlus.getProcessor();
		int imageType = imagePlus.getBitDepth();
		boolean isStack = imagePlus.getStackSize() > 1;
		{
			JPanel panel = new JPanel();
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridheight = 2;
			gbc.gridwidth = 2;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.insets = new Insets(5, 5, 5, 5);
			panel.setLayout(gbl);
			{
				JLabel lab = new JLabel(Handler.instance().assembleHtml(new String[] { "Please input scale factors for X and Y directions", "Scale factors should in [0.05, 25] range",
						"If selected image has ROI and new Window options is selected-", "Scaling will apply to only ROI and it will be displayed in the new Tab" }));
				gbl.setConstraints(lab, gbc);
				panel.add(lab);
			}
			{
				gbc.gridheight = 1;
				gbc.gridwidth = 1;
				gbc.gridx = 0;
				gbc.gridy = 2;
				JLabel lab = new JLabel("X scale: ");
				gbl.setConstraints(lab, gbc);
				panel.add(lab);

				gbc.gridy = 3;
				lab = new JLabel("Y scale: ");
				gbl.setConstraints(lab, gbc);
				panel.add(lab);
			}
			JTextField xscale, yscale;
			{
				gbc.gridx = 1;
				gbc.gridy = 2;
				xscale = Handler.instance().createTextField("1.0", 100, 25, new String[] { "X direction scale" });
				gbl.setConstraints(xscale, gbc);
				panel.add(xscale);

				gbc.gridx = 1;
				gbc.gridy = 3;
				yscale = Handler.instance().createTextField("1.0", 100, 25, new String[] { "Y direction scale" });
				gbl.setConstraints(yscale, gbc);
				panel.add(yscale);
			}
			
			{
				gbc.gridwidth = 2;
				gbc.gridx = 0;
				gbc.gridy = 4;
				final JCheckBox interp = new JCheckBox("Interpolate");
				interp.setSelected(interpolate);
				interp.addActionListener(new ActionListener()
				{
					public final void actionPerformed(ActionEvent e)
					{
						interpolate = interp.isSelected();
					}
				});
				gbl.setConstraints(interp, gbc);
				panel.add(interp);
			}
			{
				gbc.gridx = 0;
				gbc.gridy = 5;
				final JCheckBox tabBut = new JCheckBox("New Tab");
				tabBut.setSelected(newTab);
				tabBut.addActionListener(new ActionListener()
				{
					public final void actionPerformed(ActionEvent e)
					{
						newTab = tabBut.isSelected();
					}
				});
				gbl.setConstraints(tabBut, gbc);
				panel.add(tabBut);
			}
			if (isStack)
			{
				gbc.gridx = 0;
				// Stack checkbox takes row 6, so the title row below lands on row 6 or 7 depending
				// on isStack.
				gbc.gridy++;
				final JCheckBox processinBut = new JCheckBox("Process Entire Stack");
				processinBut.setSelected(processStack);
				processinBut.addActionListener(new ActionListener()
				{
					public final void actionPerformed(ActionEvent e)
					{
						processStack = processinBut.isSelected();
					}
				});
				gbl.setConstraints(processinBut, gbc);
				panel.add(processinBut);
			}
			gbc.gridx = 0;
			gbc.gridy++;
			gbc.gridwidth = 1;
			JLabel labSaveAs = new JLabel("New Title: ");
			gbl.setConstraints(labSaveAs, gbc);
			panel.add(labSaveAs);

			gbc.gridx = 1;
			final JTextField saveAsName = Handler.instance().createTextField(imagePlus.getShortTitle() + "_scaled", 200, 25, new String[] { "The title of the scaled image" });
			gbl.setConstraints(saveAsName, gbc);
			panel.add(saveAsName);
			int choice;
			String[] opt = { "Scale Image", "Cancel" };
			boolean rep = true;
			// The dialog reopens until both factors are valid or the user cancels. Only the
			// Scale Image choice counts as Scale; Cancel or closing the window returns.
			while (rep)
			{
				if ((choice = JOptionPane.showOptionDialog(UtilsLeo.getFrame(), panel, "Scale Factors Input", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
						null, opt, opt[0])) == 0)
				{
					String input;
					// A blank or out-of-range X value flags the field, warns, and reopens the
					// dialog via continue; Y is only checked once X passes, and the typed text is
					// kept between openings.
					if (StringUtils.isBlank(input = xscale.getText().trim()) || !UtilsLeo.isValidDoubleString(input, 0.05, 25.0))
					{
						Handler.instance().setSpecialBorder(xscale, false);
						Handler.instance().popMessage(new String[] { "XScale factor should be in the range [0.05,25]", "Please correct your input and try again" }, "Invalid input",
								"warning");
						continue;
					}
					Handler.instance().setSpecialBorder(xscale, true);
					
					String yInput;
					if (StringUtils.isBlank(yInput = yscale.getText().trim()) || !UtilsLeo.isValidDoubleString(yInput, 0.05, 25.0))
					{
						Handler.instance().setSpecialBorder(yscale, false);
						Handler.instance().popMessage(new String[] { "YScale factor should be in the range [0.05,25]", "Please correct your input and try again" }, "Invalid input",
								"warning");
						continue;
					}
					Handler.instance().setSpecialBorder(yscale, true);
					
					rep = false;
					xScale = UtilsLeo.stringToDouble(input);
					yScale = UtilsLeo.stringToDouble(yInput);
					log.info("xscale= " + xScale + " yscale= " + yScale);
					// Factors of exactly 1.0 in both directions leave the image untouched and
					// return without creating anything.
					if (xScale == 1.0 && yScale == 1.0)
						return;
					title = saveAsName.getText().trim();
					if (StringUtils.isBlank(title))
						title = imagePlus.getShortTitle() + "_scaled";
					
					// imageType holds the bit depth
					if (imageType == 8)
						background = (ip.isInvertedLut()) ? 0 : 255;
					else if (imageType == 24)
						background = -1;
					else
						background = ip.getBestIndex(Color.white);
				}
				else
					return;
			}
		}

		// Applied to the current processor for the two non-stack paths; scaleStack sets
		// interpolation again on each slice it creates.
		ip.setInterpolate(interpolate);
		ip.setBackgroundValue(background);
		try
		{
			if (newTab && imagePlus.getStackSize() > 1 && processStack)
			{
				scaleStack(imagePlus, ip);
				return;
			}
			else if (newTab)
			{
				Rectangle r = ip.getRoi();
				// The cast truncates, so a 101 x 40 ROI with factors 0.5 and 1.5 becomes 50 x 60.
				int newWidth = (int) (xScale * r.width);
				int newHeight = (int) (yScale * r.height);
				ImagePlus imagePlusProcess = ((ImagePlusEigen) imagePlus).createImagePlusEigen();
				// ImageJ's resize returns a new processor holding a scaled copy of the ROI, or of
				// the whole plane when no ROI is set.
				ImageProcessor ipScaled = ip.resize(newWidth, newHeight);
				imagePlusProcess.setProcessor(title, ipScaled);
				
				Calibration calibration = imagePlusProcess.getCalibration();
				// A scaled calibration stores physical units per pixel, so the pixel size is
				// divided by the factor: 0.2 units at xScale 2 becomes 0.1, keeping the physical
				// width unchanged.
				if (calibration.scaled())
				{
					double xscale = 1.0 / xScale;
					double yscale = 1.0 / yScale;
					calibration.pixelWidth *= xscale;
					calibration.pixelHeight *= yscale;
				}
				ImagePanel imagePanelEigen = ((ImagePlusEigen)imagePlusProcess).getImagePanel();
				ImageReviewCntl.instance().addGenericImagePanel(imagePanelEigen, title, "");
				imagePlusProcess.updateAndDraw();
				((ImagePlusEigen)imagePlusProcess).setDataType(3);
				
				// Releases the snapshot (undo) buffers of both processors to free memory after the
				// copy is shown.
				imagePlus.trimProcessor();
				imagePlusProcess.trimProcessor();
				return;
			}
			
			// The in-place paths record the image in the action history before its processor or
			// stack is changed.
			ImageActionsHistory.instance().addAction(imagePlus, imagePlus.getTitle(), 1);
			
			if (processStack && imagePlus.getStackSize() > 1)
			{
				// StackProcessor scales every slice within the existing stack dimensions, filling
				// uncovered areas with the background value.
				StackProcessor sp = new StackProcessor(imagePlus.getStack(), ip);
				sp.scale(xScale, yScale, background);
			}
			else
			{
				// Replaces the image's processor with the resized ROI, so the image takes the new
				// dimensions.
				imagePlus.setProcessor(null, ip.resize((int) (xScale * ip.getRoi().width), (int) (yScale * ip.getRoi().height)));
				// Fill with background color
				ip.setBackgroundValue(background);
			}
			// The old ROI is removed because its coordinates refer to the size before scaling.
			imagePlus.killRoi();
			((ImagePlusEigen)imagePlus).updateAndRepaintWindow();

			ImageReviewCntl.instance().refreshImage();
			((ImagePlusEigen)imagePlus).setDataType(3);
		}
		catch (Exception e)
		{
			log.error("Problem scaling", e);
			Handler.instance().popMessage(new String[] { "There was a problem during scaling", "Please see log for details", "Operation aborted" }, "Problem scaling", "warning");
		}
		catch (OutOfMemoryError e)
		{
			// OutOfMemoryError is an Error, not an Exception, so it needs its own handler to reach
			// this message.
			log.error("Out of memory problem", e);
			Handler.instance().popMessage(new String[] { "There was a memory problem during scaling", "Please increase the amount of available memory",
					"Help/Configure Launcher from the main menu", "Operation aborted" }, "Out of memory problem", "warning");
		}
	}

	/**
	 * Builds a new stack by cropping each slice to the ROI when the ROI is smaller than the frame,
	 * resizing it to the ROI size times the factors, and collecting the results; the new stack is
	 * shown in a new panel with its calibration adjusted as in run().
	 */
	private void scaleStack(ImagePlus imagePlus, ImageProcessor ip)
	{
		Rectangle r = ip.getRoi();

		// With no ROI, getRoi returns the full frame, so cropped is false and slices are resized
		// whole; a 50 x 50 ROI in a 512 x 512 image sets it true.
		boolean cropped = (r.width != imagePlus.getWidth()) || (r.height != imagePlus.getHeight());
		
		int newWidth = (int) (r.width * xScale);
		int newHeight = (int) (r.height * yScale);

		int nSlices = imagePlus.getStackSize();
		ImageStack stack1 = imagePlus.getStack();
		ImageStack stack2 = new ImageStack(newWidth, newHeight);
		ImageProcessor ip3;

		// Stack slices are numbered from 1 to nSlices inclusive.
		for (int i = 1; i <= nSlices; i++)
		{
			ImageProcessor ip2 = stack1.getProcessor(i);
			String label = stack1.getSliceLabel(i);

			if (cropped)
			{
				ip2.setRoi(r);
				ip3 = ip2.crop();
			}
			else
				ip3 = ip2;
			
			ip3.setInterpolate(interpolate);
			ip3 = ip3.resize(newWidth, newHeight);
			// A null resize result is skipped, leaving that slice and its label out of the new
			// stack.
			if (ip3 != null)
				stack2.addSlice(label, ip3);
		}
		
		ImagePlus imagePlusProcess = ((ImagePlusEigen) imagePlus).createImagePlusEigen();
		
		imagePlusProcess.setStack(title, stack2);
		Calibration calibration = imagePlusProcess.getCalibration();
		if (calibration.scaled())
		{
			double xscale = 1.0 / xScale;
			double yscale = 1.0 / yScale;
			calibration.pixelWidth *= xscale;
			calibration.pixelHeight *= yscale;
		}
		ImagePanel imagePanelEigen = ((ImagePlusEigen)imagePlusProcess).getImagePanel();
		ImageReviewCntl.instance().addGenericImagePanel(imagePanelEigen, title, "");
		imagePlusProcess.updateAndDraw();
		((ImagePlusEigen)imagePlusProcess).setDataType(3);
	}
}
