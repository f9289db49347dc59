/*
 * Draws a calibrated scale bar and its unit label straight onto an image's processor, with the
 * settings adjusted in a modal option dialog. showDialog derives default length, font size and
 * thickness from the calibration and display magnification, snapshots the processor and previews
 * the bar through updateBar. updateBar restores that snapshot before drawBar paints, so each
 * preview replaces the last. drawBar depends on computeBarLocation to set barX, barY and
 * barPixelLength. Colour, location, thickness, font and flag settings are static, so they carry
 * over to later ScaleBar instances.
 */
package lordano.image;

import ij.gui.Roi;
import ij.measure.Calibration;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class ScaleBar
{
	private ImagePlusEigen image;
	/**
	 * Order matters: computeBarLocation tests entries by index, and index 4 is picked by
	 * showDialog whenever the image has a selection.
	 */
	static final String[] locationNames = { "Upper Right", "Lower Right", "Lower Left", "Upper Left", "At Selection" };
	/**
	 * drawBar maps these by index to AWT colours; index 0 and any unmatched name paint white.
	 */
	static final String[] colorNames = { "White", "Black", "Light Gray", "Gray", "Dark Gray", "Red", "Green", "Blue",
			"Yellow" };

	/**
	 * Length in calibrated units; 0 means no length chosen yet, which showDialog replaces with a
	 * computed default.
	 */
	double barLength;
	static int defaultThickness = 3;
	static int barThickness = defaultThickness;
	static String location = locationNames[0];
	static String color = colorNames[0];
	static boolean boldFont = true;
	static boolean hideText = false;
	/**
	 * Starts at 0 and is raised by showDialog to at least 12 / magnification.
	 */
	static int fontSize;
	static boolean allSlices;
	private double imageWidthUnits;
	private double magnification;
	int stackSize = 1;
	private int barX;
	private int barY;
	private int barPixelLength;
	int unitDecimals = 1;
	String unitName = "inch";
	/**
	 * -1 marks that no selection bounds were recorded, which makes computeBarLocation refuse the
	 * At Selection position.
	 */
	private int selectionX = -1;
	private int selectionY;
	private int selectionWidth;

	/**
	 * Constructor.
	 * 
	 * @param image
	 *            the image to which the scale bar is applied to
	 */
	public ScaleBar(ImagePlusEigen image)
	{
		this.image = image;
	}

	/**
	 * This method processes slices.
	 */
	public void processScale()
	{
		if (showDialog())
		{
			// The slice loop only runs for stacks with All slices set; otherwise the bar drawn by
			// the dialog's final updateBar is the result.
			if (image.getStackSize() > 1 && allSlices)
			{
				int currentSlice = image.getCurrentSlice();
				for (int i = 1; i <= image.getStackSize(); i++)
				{
					image.setSlice(i);
					drawBar();
				}
				// Returns the display to the slice the user was viewing.
				image.setSlice(currentSlice);
			}
		}
	}

	/**
	 * This method draws the bar.
	 */
	private void drawBar()
	{
		// Nothing is drawn when At Selection is chosen but no selection was recorded.
		if (!computeBarLocation())
		{
			return;
		}

		ImageProcessor ip = image.getProcessor();

		Color barColor = Color.white;
		if (color.equals(colorNames[1]))
		{
			barColor = Color.black;
		}
		else if (color.equals(colorNames[2]))
		{
			barColor = Color.lightGray;
		}
		else if (color.equals(colorNames[3]))
		{
			barColor = Color.gray;
		}
		else if (color.equals(colorNames[4]))
		{
			barColor = Color.darkGray;
		}
		else if (color.equals(colorNames[5]))
		{
			barColor = Color.red;
		}
		else if (color.equals(colorNames[6]))
		{
			barColor = Color.green;
		}
		else if (color.equals(colorNames[7]))
		{
			barColor = Color.blue;
		}
		else if (color.equals(colorNames[8]))
		{
			barColor = Color.yellow;
		}
		ip.setColor(barColor);

		int barX = this.barX;
		int barY = this.barY;
		ip.setRoi(barX, barY, barPixelLength, barThickness);
		// The bar rectangle is stored as the "scale_bar" property before resetRoi clears it from
		// the processor.
		image.setProperty("scale_bar", ip.getRoi());

		ip.fill();
		ip.resetRoi();

		int style = boldFont ? Font.BOLD : Font.PLAIN;
		ip.setFont(new Font("SansSerif", style, fontSize));
		ip.setAntialiasedText(true);

		// Whole lengths get 0 decimals, fractional ones 1, and lengths below 1 get 2, so 12.0
		// prints "12", 12.5 prints "12.5" and 0.25 prints "0.25".
		int digits = (int) barLength == barLength ? 0 : 1;
		if (barLength < 1.0)
		{
			digits = 2;
		}

		String label = UtilsLeo.trimDoubleToString(barLength, digits) + ' ' + image.getCalibration().getUnits();
		int stringWidth = ip.getStringWidth(label);
		// Centres the label under the bar; the offset turns negative when the label is wider, so
		// the text then overhangs both ends.
		int xoffset = (barPixelLength - stringWidth) / 2;

		// Baseline sits below the bar by its thickness, one font height and a quarter-font gap:
		// thickness 3 and font 12 give 3 + 12 + 3 = 18 pixels below barY.
		int yoffset = barThickness + fontSize + (fontSize / 4);
		int tx = barX + xoffset;
		int ty = barY + yoffset;
		if (!hideText)
		{
			ip.drawString(label, tx, ty);
		}

		image.updateAndDraw();
	}

	/**
	 * This works out the bar pixel length and its location.
	 * 
	 * @return true if a location for the bar could be determined
	 */
	private boolean computeBarLocation()
	{
		// Find length of scale bar in pixels
		Calibration cal = image.getCalibration();
		// Truncates to whole pixels: 10 units at a pixel width of 0.25 gives 40 pixels.
		barPixelLength = (int) (barLength / cal.pixelWidth);

		int imageX = image.getWidth();
		int imageY = image.getHeight();

		// Right-side default keeps a margin of one twentieth of the width: width 400 and a
		// 40-pixel bar give x = 400 - 20 - 40 = 340.
		int x = imageX - (imageX / 20) - barPixelLength;
		int y;

		// compute position of bar
		if (location.equals(locationNames[0]))
		{ // upper right
			y = imageY / 20;
		}
		else if (location.equals(locationNames[1]))
		{ // lower right
			// Lower positions lift the bar by its thickness and one font height above the bottom
			// margin to leave room for the label.
			y = imageY - (imageY / 20) - barThickness - fontSize;
		}
		else if (location.equals(locationNames[3]))
		{ // upper left
			x = imageX / 20;
			y = imageY / 20;
		}
		else if (location.equals(locationNames[2]))
		{ // lower left
			x = imageX / 20;
			y = imageY - (imageY / 20) - barThickness - fontSize;
		}
		else
		{
			// This branch serves At Selection and any unrecognised location name, placing the bar
			// at the selection's top-left corner.
			if (selectionX == -1)
			{
				return false;
			}
			x = selectionX;
			y = selectionY;
		}

		barX = x;
		barY = y;
		return true;
	}

	/**
	 * This shows the dialog for customising the bar properties.
	 * 
	 * @return false if the dialog was closed without applying the properties
	 */
	public boolean showDialog()
	{
		boolean working = true;
		Roi roi = image.getRoi();
		// A selection forces At Selection and records its bounds; without one, a leftover At
		// Selection falls back to Upper Right.
		if (roi != null)
		{
			Rectangle r = roi.getBounds();
			selectionX = r.x;
			selectionY = r.y;
			selectionWidth = r.width;
			int selectionHeight = r.height;
			location = locationNames[4];
		}
		else if (location.equals(locationNames[4]))
		{
			location = locationNames[0];
		}

		Calibration cal = image.getCalibration();
		ImagePanel panel = image.getPanel();
		// Magnification is capped at 1, so only a zoomed-out view enlarges the defaults: at 0.5
		// the font becomes at least 24, thickness at least 6, and the default length 160 image
		// pixels.
		magnification = panel != null ? panel.getCanvas().getMagnification() : 1.0D;
		if (magnification > 1.0D)
		{
			magnification = 1.0D;
		}

		if (fontSize < 12.0D / magnification)
		{
			fontSize = (int) (12.0D / magnification);
		}
		unitName = cal.getUnits();

		double pixelWidth = cal.pixelWidth;

		// A zero pixel width is treated as 1 for the length defaults computed below.
		if (pixelWidth == 0.0D)
		{
			pixelWidth = 1.0D;
		}

		imageWidthUnits = image.getWidth() * pixelWidth;

		// A selection wider than 10 pixels that does not start at x 0 sets the length to the
		// selection's width in units.
		if (selectionX > 0 && selectionWidth > 10)
		{
			barLength = selectionWidth * pixelWidth;
		}
		else if ((barLength == 0.0D) || (barLength > 0.67D * imageWidthUnits))
		{
			// Default is 80 screen pixels, capped at 67% of the image width and truncated to whole
			// units above 5: pixel width 0.1 at magnification 1 gives 8.0, kept as 8.
			barLength = 80.0D * pixelWidth / magnification;

			if (barLength > 0.67D * imageWidthUnits)
			{
				barLength = 0.67D * imageWidthUnits;
			}

			if (barLength > 5.0D)
			{
				barLength = (int) barLength;
			}
		}

		stackSize = image.getStackSize();

		// Same decimal rule as the label in drawBar, used to fill the length text field.
		unitDecimals = (int) barLength == barLength ? 0 : 1;
		if (barLength < 1.0D)
		{
			unitDecimals = 2;
		}

		if (magnification < 1.0D)
		{
			if (barThickness < defaultThickness / magnification)
			{
				barThickness = (int) (defaultThickness / magnification);
			}
		}

		// The snapshot is the clean image that reset() restores, both on Close and before every
		// redraw in updateBar.
		image.getProcessor().snapshot();

		// Draw scale bar
		updateBar();

		String[] options = { "Update", "Close" };

		// Create settings panel
		SettingsPanel panelFrame = new SettingsPanel();

		boolean shown = true;
		/*
		 * Loop until either user is satisfied with properties or cancels.
		 */
		while (shown)
		{
			// Buttons come from options, with Close (index 1) as the default; the same panel is
			// shown again on each pass, so typed text survives an invalid Update.
			int choice = JOptionPane.showOptionDialog(UtilsLeo.getFrame(), panelFrame, "Scale Bar Properties", 0, 1,
					null, options, options[1]);

			// Close or closing the window restores the clean image and makes showDialog return
			// false.
			if (choice == 1 || choice == JOptionPane.CLOSED_OPTION)
			{
				image.getProcessor().reset();
				image.updateAndDraw();
				working = false;
				shown = false;
				break;
			}

			boolean isInputValid = true;

			// Validate user input
			if (!UtilsLeo.isDoubleString(panelFrame.tf_length.getText()))
			{
				isInputValid = false;
			}

			Handler.instance().setSpecialBorder(panelFrame.tf_length, isInputValid);

			// Fields are checked in order length, width, font; a later field is checked and marked
			// only when the earlier ones passed.
			if (isInputValid)
			{
				if (!UtilsLeo.isIntegerString(panelFrame.tf_width.getText()))
				{
					isInputValid = false;
					Handler.instance().setSpecialBorder(panelFrame.tf_width, false);
				}
				else
				{
					Handler.instance().setSpecialBorder(panelFrame.tf_width, true);
				}

				if (isInputValid)
				{
					if (!UtilsLeo.isIntegerString(panelFrame.tf_font.getText()))
					{
						isInputValid = false;
						Handler.instance().setSpecialBorder(panelFrame.tf_font, false);
					}
					else
					{
						Handler.instance().setSpecialBorder(panelFrame.tf_font, true);
					}
				}
			}

			if (isInputValid)
			{
				barLength = UtilsLeo.stringToDouble(panelFrame.tf_length.getText().trim());
				// Thickness and font size are parsed as doubles and truncated to ints.
				barThickness = (int) UtilsLeo.stringToDouble(panelFrame.tf_width.getText().trim());
				fontSize = (int) UtilsLeo.stringToDouble(panelFrame.tf_font.getText().trim());
			}

			if (!isInputValid)
			{
				continue;
			}

			// A valid Update draws the final bar and ends the loop, so showDialog returns true.
			updateBar();
			shown = false;
		}

		return working;
	}

	/**
	 * This redraws the scale bar.
	 */
	private void updateBar()
	{
		computeBarLocation();
		// Restoring the snapshot first leaves exactly one bar on the image after each redraw.
		image.getProcessor().reset();
		drawBar();
	}

	/**
	 * This class represents the panel for modifying the bar properties
	 */
	final class SettingsPanel extends JPanel
	{
		JTextField tf_length;
		JTextField tf_width;
		JTextField tf_font;
		JLabel lbl_unit;
		/**
		 * Combo and checkbox changes are written by this listener directly into the static
		 * settings, so they persist even when the dialog is closed.
		 */
		ControlListener m_action;

		SettingsPanel()
		{
			super(true);
			m_action = new ControlListener();
			GridBagLayout gridbag;
			GridBagConstraints c;
			setLayout(gridbag = new GridBagLayout());
			// One constraints object is reused for every component; setConstraints stores a copy,
			// so changing gridx and gridy afterwards does not move components already added.
			c = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0);

			JLabel lbl;

			lbl = new JLabel("Bar Length:");
			gridbag.setConstraints(lbl, c);
			add(lbl);

			lbl = new JLabel("Bar Thickness:");
			c.gridy = 1;
			gridbag.setConstraints(lbl, c);
			add(lbl);

			lbl = new JLabel("Font Size:");
			c.gridy = 2;
			gridbag.setConstraints(lbl, c);
			add(lbl);

			lbl = new JLabel("Color:");
			c.gridy = 3;
			gridbag.setConstraints(lbl, c);
			add(lbl);

			lbl = new JLabel("Bar Location:");
			c.gridy = 4;
			gridbag.setConstraints(lbl, c);
			add(lbl);

			String[] help = new String[1];

			help[0] = "Set plain/bold font type";
			JCheckBox chk;
			chk = Handler.instance().createCheckBox("Bold Font", 110, 20, help, m_action, "bold_font");
			chk.setSelected(boldFont);
			c.gridy = 5;
			gridbag.setConstraints(chk, c);
			add(chk);

			help[0] = "Hide/show label text";
			chk = Handler.instance().createCheckBox("Hide text", 110, 20, help, m_action, "hide_text");
			chk.setSelected(hideText);
			c.gridx = 1;
			c.gridy = 5;
			gridbag.setConstraints(chk, c);
			add(chk);

			// The All slices option is offered only for stacks.
			if (stackSize > 1)
			{
				help[0] = "Add scale bar to each slice";
				chk = Handler.instance().createCheckBox("All slices", 110, 20, help, m_action, "all_slices");
				chk.setSelected(allSlices);
				c.gridx = 0;
				c.gridy = 6;
				gridbag.setConstraints(chk, c);
				add(chk);

			}
			c.anchor = GridBagConstraints.CENTER;

			c.gridx = 1;
			c.gridy = 0;
			help[0] = "The length of the bar";
			tf_length = Handler.instance().createTextField(
					UtilsLeo.trimDoubleToString(barLength, unitDecimals), 100, 20, help);
			gridbag.setConstraints(tf_length, c);
			add(tf_length);

			c.gridx = 1;
			c.gridy = 1;
			help[0] = "The width of the bar in pixels";

			tf_width = Handler.instance().createTextField(String.valueOf(defaultThickness), 100, 20, help);
			gridbag.setConstraints(tf_width, c);
			add(tf_width);

			c.gridx = 1;
			c.gridy = 2;
			help[0] = "The font size of the label";

			tf_font = Handler.instance().createTextField(String.valueOf(fontSize), 100, 20, help);
			gridbag.setConstraints(tf_font, c);
			add(tf_font);

			c.gridx = 1;
			c.gridy = 3;
			help[0] = "Select bar color - valid on color images only";
			JComboBox combo;
			combo = Handler.instance().createComboBox(100, 25, help);
			combo.setModel(new DefaultComboBoxModel<String>(ScaleBar.colorNames));
			combo.setActionCommand("color_action");
			combo.addActionListener(m_action);
			gridbag.setConstraints(combo, c);
			add(combo);

			c.gridx = 1;
			c.gridy = 4;
			help[0] = "Select location of bar on the image";
			combo = Handler.instance().createComboBox(100, 25, help);
			combo.setActionCommand("location_action");
			combo.setModel(new DefaultComboBoxModel<String>(ScaleBar.locationNames));
			combo.addActionListener(m_action);
			gridbag.setConstraints(combo, c);
			add(combo);

			c.gridx = 2;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			lbl_unit = new JLabel(unitName);
			gridbag.setConstraints(lbl_unit, c);
			add(lbl_unit);

			c.gridx = 2;
			c.gridy = 1;
			lbl = new JLabel("pixels");
			gridbag.setConstraints(lbl, c);
			add(lbl);
		}

		final class ControlListener implements ActionListener
		{
			@Override
			public final void actionPerformed(ActionEvent event)
			{
				Object src = event.getSource();
				// Combos and checkboxes are told apart by source type, then the action command
				// picks the setting to update.
				if (src instanceof JComboBox)
				{
					String command = ((JComboBox) src).getActionCommand();
					if (command.equals("color_action"))
					{
						color = (String) ((JComboBox) src).getSelectedItem();
					}
					else if (command.equals("location_action"))
					{
						location = (String) ((JComboBox) src).getSelectedItem();
					}
				}
				else
				{
					String command = ((AbstractButton) src).getActionCommand();
					if (command.equals("bold_font"))
					{
						boldFont = ((AbstractButton) src).isSelected();
					}
					else if (command.equals("all_slices"))
					{
						allSlices = ((AbstractButton) src).isSelected();
					}
					else if (command.equals("hide_text"))
					{
						hideText = ((AbstractButton) src).isSelected();
					}
				}
			}
		}
	}

	/**
	 * main method
	 * 
	 * @param args
	 *            command line args
	 */
	public static void main(String[] args)
	{
		Handler.instance().setLookFeel();
		ScaleBar s = new ScaleBar(null);
		s.showDialog();
	}
}
