/*
 * Asks the user for two images, an operation and two coefficients K1 and K2, builds a new image
 * the size of the area the two images share, and fills it pixel by pixel from the chosen formula.
 * run shows the form and re-shows it until both coefficients parse or the user cancels. It then
 * stores the choices in the fields and hands the empty result image to calculate. calculate reads
 * those fields, so it relies on run having set the images, operation, coefficients and RGB flag
 * first. The finished image is added to the review controller as a new panel, and any failure is
 * logged and reported in a message box.
 */
package lordano.image;

import ij.ImagePlus;
import ij.process.ImageProcessor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * A small helper class for doing math operations on two images (8bit, 16bit, 32bit, rgb)
 * and showing the created image in a new panel.
 * 
 *
 */
public class ImageCalculatorPlus  implements Runnable{

	private static Category logger = Category.getInstance(ImageCalculatorPlus.class.getName());

	/**
	 * The position of each entry is the operation code that calculate switches on, so the order
	 * must stay scale, add, subtract, multiply, divide.
	 */
	private static String[] operationNames = new String[]{"Scale: i2 = i1 x k1 + k2", "Add: i2 = (i1+i2) x k1 + k2", "Subtract: i2 = (i1-i2) x k1 + k2",
		"Multiply: i2 = (i1*i2) x k1 + k2", "Divide: i2 = (i1/i2) x k1 + k2"};	
	
	/**
	 * Index chosen in the operation combo, from 0 to 4.
	 */
	private static int operation = 0;
	/**
	 * K1, which multiplies the combined pixel value.
	 */
	private static double coefficient = 1.0;
	/**
	 * K2, which is added after K1 has been applied.
	 */
	private static double offset = 0.0;

	static boolean createInNewTab;
	/**
	 * True only when both inputs are 24-bit; it picks the per-channel branch in calculate.
	 */
	private static boolean isRgb = false;

	/**
	 * Set by run when the form is confirmed; calculate reads the pixels of both.
	 */
	private ImagePlus image1, image2;

	/**
	 * Lays out the labels in column 0, the inputs in column 1 and the image type labels in column
	 * 2, then loops on the dialog.
	 */
	public void run(){
		
		boolean okPressed = true;
		JLabel info1 = new JLabel("             ");
		JLabel info2 = new JLabel("             ");
		
		JPanel panel = new JPanel();
		GridBagLayout gridBag = new GridBagLayout();
		panel.setLayout(gridBag);
		
		GridBagConstraints cons = new GridBagConstraints();
		
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridheight = 1;
		cons.gridwidth = 1;
		cons.anchor = GridBagConstraints.CENTER;
		cons.insets = new Insets(5, 5, 5, 5);			
		cons.fill = GridBagConstraints.NONE;
		JLabel lab = new JLabel("Image 1: ");
		gridBag.setConstraints(lab, cons);
		panel.add(lab);
		
		cons.gridy ++;
		lab = new JLabel("Image 2: ");
		gridBag.setConstraints(lab, cons);
		panel.add(lab);

		cons.gridy ++;
		lab = new JLabel("Operation: ");
		gridBag.setConstraints(lab, cons);
		panel.add(lab);

		cons.gridy ++;
		lab = new JLabel("K1 coefficient: ");
		gridBag.setConstraints(lab, cons);
		panel.add(lab);

		cons.gridy ++;
		lab = new JLabel("K2 coefficient: ");
		gridBag.setConstraints(lab, cons);
		panel.add(lab);

		cons.gridy = 0;
		cons.gridx = 1;
		JComboBox image1Combo = Handler.instance().createComboBox(200, 25, new String[]{"A list of available images"});
		String[] imageNames = ImageReviewCntl.instance().getAllImageNames();
		image1Combo.setModel(new DefaultComboBoxModel(imageNames));
		// Shows the type name of the selected image, looked up in IMAGE_TYPES by the type index
		// from the controller.
		image1Combo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				String select = (String)image1Combo.getSelectedItem();
				if(select != null){
					info1.setText(ImageReviewCntl.IMAGE_TYPES[ImageReviewCntl.instance().getImageType(select)]);
				}
			}
		});

		gridBag.setConstraints(image1Combo, cons);
		panel.add(image1Combo);
		cons.gridy ++;
		JComboBox image2Combo = Handler.instance().createComboBox(200, 25, new String[]{"A list of available images"});
		image2Combo.setModel(new DefaultComboBoxModel(imageNames));
		image2Combo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				String select = (String)image2Combo.getSelectedItem();
				if(select != null){
					info2.setText(ImageReviewCntl.IMAGE_TYPES[ImageReviewCntl.instance().getImageType(select)]);
				}
			}
		});

		gridBag.setConstraints(image2Combo, cons);
		panel.add(image2Combo);

		cons.gridy ++;
		JComboBox operComboBox = Handler.instance().createComboBox(200, 25, new String[]{"Operation to perform with selected images"});
		operComboBox.setModel(new DefaultComboBoxModel(operationNames));
		operComboBox.setSelectedIndex(0);

		gridBag.setConstraints(operComboBox, cons);
		panel.add(operComboBox);

		cons.gridy ++;
		JTextField coeff1Field = Handler.instance().createTextField("1.0", 120, 25, new String[]{"Operation to perform with selected images"});
		gridBag.setConstraints(coeff1Field, cons);
		panel.add(coeff1Field);

		cons.gridy ++;
		JTextField coeff2Field = Handler.instance().createTextField("0", 120, 25, new String[]{"Operation to perform with selected images"});
		gridBag.setConstraints(coeff2Field, cons);
		panel.add(coeff2Field);
		
		cons.gridx = 0;
		cons.gridy ++;
		cons.gridwidth = 2;
		JCheckBox createLayerCheckBox = new JCheckBox("Create in new Tab");
		createLayerCheckBox.setSelected(true);
		createLayerCheckBox.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				createInNewTab = createLayerCheckBox.isSelected();
			}
		});
		gridBag.setConstraints(createLayerCheckBox, cons);
		panel.add(createLayerCheckBox);

		
		cons.gridy = 0;
		cons.gridx = 2;
		cons.gridwidth = 1;
		gridBag.setConstraints(info1, cons);
		panel.add(info1);

		cons.gridy = 1;
		cons.gridx = 2;		
		gridBag.setConstraints(info2, cons);
		panel.add(info2);

		// Selecting index 0 fires the action listeners, so the type labels are filled before the
		// dialog first opens.
		image2Combo.setSelectedIndex(0);
		image1Combo.setSelectedIndex(0);
		operComboBox.setSelectedIndex(0);
		
		boolean proceed = true;
		final String[] options = new String[]{"Perform Operation", "Cancel"};
		// Each invalid coefficient shows a warning and returns here, so the dialog opens again
		// with the user's entries kept.
		while(proceed){
			// Cancel is the default button; Perform Operation returns index 0.
			int result = JOptionPane.showOptionDialog(UtilsLeo.getFrame(), panel, "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[1]);
			
			// The Cancel button returns NO_OPTION and closing the dialog returns CLOSED_OPTION;
			// both count as cancel.
			if(result == JOptionPane.NO_OPTION || result == JOptionPane.CLOSED_OPTION){
				proceed = false;
				okPressed = false;
			}
			if(okPressed){
				String coeff1 = coeff1Field.getText().trim();
				String coeff2 = coeff2Field.getText().trim();
				
				// A blank or non-numeric K1 such as "abc" flags the field and restarts the loop; a
				// valid one clears the flag and is stored.
				if(StringUtils.isNotBlank(coeff1) && UtilsLeo.isDoubleString(coeff1)){
					coefficient = UtilsLeo.stringToDouble(coeff1);
					Handler.instance().setSpecialBorder(coeff1Field, true);
				}else{
					Handler.instance().setSpecialBorder(coeff1Field, false);
					Handler.instance().popMessage(new String[]{"The value of K1 coefficient is invalid", "Please correct it and try again"}, 
							"Invalid Input", "warning");
					continue;
				}
				
				if(StringUtils.isNotBlank(coeff2) && UtilsLeo.isDoubleString(coeff2)){
					offset = UtilsLeo.stringToDouble(coeff2);
					Handler.instance().setSpecialBorder(coeff2Field, true);
				}else{
					Handler.instance().setSpecialBorder(coeff2Field, false);
					Handler.instance().popMessage(new String[]{"The value of K2 coefficient is invalid", "Please correct it and try again"}, 
							"Invalid Input", "warning");
					continue;
				}
				
				proceed = false;
				// The images and the operation are read only when both image combos have a
				// selection.
				if(image1Combo.getSelectedIndex() != -1 && image2Combo.getSelectedIndex() != -1){
					image1 = ImageReviewCntl.instance().getImage((String)image1Combo.getSelectedItem());
					image2 = ImageReviewCntl.instance().getImage((String)image2Combo.getSelectedItem());
					operation = operComboBox.getSelectedIndex();					
				}
			}
		}

		if(okPressed){
			// An RGB image paired with a grey one uses the grey path, which reads one value per
			// pixel.
			isRgb = image1.getBitDepth() == 24 && image2.getBitDepth() == 24;

			int stackSize1 = image1.getStackSize();
			int stackSize2 = image2.getStackSize();
		} else
			return;

		// The calibration table comes from image 1 even when only image 2 is calibrated.
		boolean calibrate = image1.getCalibration().calibrated() || image2.getCalibration().calibrated();
		ImageProcessor ip1 = image1.getProcessor();
		ImageProcessor ip2 = image2.getProcessor();

		// empty result image, sized to the overlap of both images
		ImageProcessor ip = ip1.createProcessor(Math.min(ip1.getWidth(), ip2.getWidth()), Math.min(ip1.getHeight(), ip2.getHeight()));
		if (calibrate) {
			ip.setCalibrationTable(image1.getCalibration().getCTable());
		}

		// The grey result is float so sums, differences and quotients in the grey path are
		// stored without clipping to the input bit depth.
		if (!isRgb) {
			ip = ip.convertToFloat();
		}
		// Image 1 must be an ImagePlusEigen; this cast sits outside the try block, so a failed
		// cast is not caught there.
		ImagePlus img = ((ImagePlusEigen)image1).createImagePlusEigen();
		img.setCalibration(image1.getCalibration());
		// The processor must be attached before calculate, because calculate takes its loop bounds
		// from this image.
		img.setProcessor("", ip);
		
		try{
			calculate(img);
			img.setTitle(image1.getShortTitle() + "[ -proc]");
			ImagePanel imgPanel = ((ImagePlusEigen)img).getImagePanel();
			img.getProcessor().resetMinAndMax();
			img.updateAndDraw();
			((ImagePlusEigen)img).setDataType(3);
			// The panel is registered under the result title with "Processed_" added in front.
			ImageReviewCntl.instance().addGenericImagePanel(imgPanel, "Processed_" + img.getShortTitle(), "");
		} catch(Exception ex) {
			logger.error("Problem during image calculation", ex);
			Handler.instance().popMessage(new String[]{"A problem occured during this calculation operation", "Please check the log for details"}, 
					"Image math problem", "error");
		}
	}

	/**
	 * Loops over the result's width and height. Since the result is the overlap of both inputs,
	 * every coordinate read is inside image 1 and image 2.
	 */
	public void calculate(ImagePlus imgPlus) {
		int width = imgPlus.getWidth();
		int height = imgPlus.getHeight();
		ImageProcessor ip1 = image1.getProcessor();
		ImageProcessor ipSecond = image2.getProcessor();
		ImageProcessor ip2 = imgPlus.getProcessor();

		int c1, c2, r, g, b;
		double v, v1, v2, r1, r2, g1, g2, b1, b2;
		if (isRgb) {
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					c1 = ip1.getPixel(x, y);
					c2 = ipSecond.getPixel(x, y);
					// Unpacks the colour channels; for example c1 = 0x336699 gives r1 = 51, g1 =
					// 102 and b1 = 153.
					r1 = ((c1 & 0xff0000) >> 16);
					g1 = ((c1 & 0xff00) >> 8);
					b1 = (c1 & 0xff);
					r2 = ((c2 & 0xff0000) >> 16);
					g2 = ((c2 & 0xff00) >> 8);
					b2 = (c2 & 0xff);
					switch (operation) {
					case 0: // copy
						r2 = r1;
						g2 = g1;
						b2 = b1;
						break;
					case 1: // add
						r2 += r1;
						g2 += g1;
						b2 += b1;
						break;
					case 2: // subtract
						r2 = r1 - r2;
						g2 = g1 - g2;
						b2 = b1 - b2;
						break;
					case 3: // multiply
						r2 = r2 * r1;
						g2 = g2 * g1;
						b2 = b2 * b1;
						break;
					case 4: // divide
						// Where the divisor channel is 0 the quotient is set to 0 rather than an
						// infinite value.
						r2 = (r2 != 0) ? r1 / r2 : 0;
						g2 = (g2 != 0) ? g1 / g2 : 0;
						b2 = (b2 != 0) ? b1 / b2 : 0;
						break;
					}
					v = offset;
					// Rounds half up and then clamps to 0..255. For example, add with r1 = 200, r2
					// = 100, K1 = 1 and K2 = 0 gives floor(300.5) = 300, which is stored as 255.
					r = (int) Math.floor(r2 * coefficient + v + 0.5);
					if (r > 255){
						r = 255;
					}else if (r < 0){
						r = 0;
					}
					g = (int) Math.floor(g2 * coefficient + v + 0.5);
					if (g > 255){
						g = 255;
					}else if (g < 0){
						g = 0;
					}
					b = (int) Math.floor(b2 * coefficient + v + 0.5);
					if (b > 255){
						b = 255;
					}else if (b < 0){
						b = 0;
					}
					// Repacks the three clamped channels into one 0xRRGGBB value.
					ip2.putPixel(x, y, ((r & 0xff) << 16) + ((g & 0xff) << 8) + (b & 0xff));
				}
			}
		} else {
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					// Values are read as doubles, so 8-, 16- and 32-bit inputs can be combined.
					v1 = ip1.getPixelValue(x, y);
					v2 = ipSecond.getPixelValue(x, y);
					switch (operation) {
					case 0: // copy
						v2 = v1;
						break;
					case 1: // add
						v2 += v1;
						break;
					case 2: // subtract
						v2 = v1 - v2;
						break;
					case 3: // multiply
						v2 *= v1;
						break;
					case 4: // divide
						// As in the RGB path, a zero divisor gives 0.
						v2 = (v2 != 0) ? v1 / v2 : 0;
						break;
					}
					
					v = offset;
					// The result is not clamped; for example, subtract with v1 = 10, v2 = 4, K1 =
					// 2 and K2 = 1 stores (10 - 4) x 2 + 1 = 13, and negative values are kept in
					// the float image.
					v = v2 * coefficient + v;
					ip2.putPixelValue(x, y, v);
					
				}
			}
		}
		// Resets the display range to the new data so the result is drawn with its own minimum and
		// maximum.
		imgPlus.getProcessor().resetMinAndMax();

	} // calculate


}
