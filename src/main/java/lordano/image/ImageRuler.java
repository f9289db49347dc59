package lordano.image;

import ij.ImagePlus;
import ij.measure.Calibration;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import lordano.utils.UtilsLeo;

/**
 * Customized ImageRuler.
 * No asociated popmenu, no resizing, rotating or moving - locked to a location
 */
public class ImageRuler extends JComponent
{
	/**
	 * Pixels per centimetre of the screen, derived from dots per inch; at 96 dpi this is (int)(96
	 * / 2.54) = 37. Fixed once at class load.
	 */
	public static final int dpcm = (int) (Toolkit.getDefaultToolkit().getScreenResolution() / 2.54);
	
	public  static final int HORIZONTAL = 0;
	public  static final int VERTICAL = 1;
	
	public  static final int SIZE = 35;
	
	public  int m_orientation;
	private int m_increment;
	private String m_units;
	private double m_calibration;
	private ImagePanelAbstract m_imPanel;
	private JScrollPane m_scroll;
	private int m_tickStep;
	private int m_tickScaleFactor = 6;
	private double m_magn = 1.;
	private boolean isPixel;
	private int m_signDig;
	
	/*
	 * m_calibration is in units/pixel: m_calibration= width(or height)_in_units/width(or height)_in_pixels
	 */
	public ImageRuler(CompositeImageAbstact comp, int orientation)
	{
		m_imPanel = comp.getImagePanel();
		m_scroll = comp.getScrollPane();
		m_orientation = orientation;
		ImagePlus imagePlus = m_imPanel.getImagePlus();
		// Get units and calibration
		Calibration cal = imagePlus.getCalibration();
		// Without a calibration the ruler reads in pixels at one unit per pixel, but isPixel stays
		// false and m_signDig stays 0.
		if (cal != null)
		{
			m_units = cal.getUnit();
			isPixel = ImageCalibrationHelper.isPixelUnit(m_units);
			m_signDig = ImageCalibrationHelper.getSignDigit(m_units);
			if (m_orientation == HORIZONTAL)
				m_calibration = cal.pixelWidth;
			else
				m_calibration = cal.pixelHeight;
		}
		else
		{
			m_calibration = 1.0;
			m_units = "pixel";
		}
		
		// Get increment and tick style
		m_increment = dpcm / m_tickScaleFactor;
		m_tickStep = dpcm;
	}
	
	/**
	 * Updates the calibration
	 * @param calibration
	 * @param units
	 */
	public void updateCalibration(double calibration, String units)
	{
		// The units string is not stored, so m_units keeps the value read in the constructor.
		m_calibration = calibration;
		isPixel = ImageCalibrationHelper.isPixelUnit(units);
		m_signDig = ImageCalibrationHelper.getSignDigit(units);
	}

	public int getIncrement()
	{
		return m_increment;
	}

	/**
	 * Updates the ruler dimensions
	 * @param width
	 * @param height
	 */
	public void update(int width, int height)
	{
		if (width > 0)
			setPreferredWidth(width);
		if (height > 0)
			setPreferredHeight(height);
		// The magnification is re-read on each update so tick labels follow zoom changes.
		m_magn = m_imPanel.getCanvas().getMagnification();
	}
	
	public void update()
	{
		m_magn = m_imPanel.getCanvas().getMagnification();
		if (m_orientation == HORIZONTAL)
			setPreferredWidth((int)(m_imPanel.getImagePlus().getWidth() * m_magn));
		else
			setPreferredHeight((int)(m_imPanel.getImagePlus().getHeight() * m_magn) + SIZE);
		validate();
		updateUI();
		repaint();
	}

	/**
	 * Sets the preffered height assuming vertical orientation
	 * @param height
	 */
	public void setPreferredHeight(int height)
	{
		setPreferredSize(new Dimension(SIZE, height));
	}

	/**
	 * Sets the preffered width assuming horizontal orientation
	 * @param width
	 */
	public void setPreferredWidth(int width)
	{
		setPreferredSize(new Dimension(width, SIZE));
	}

	protected void paintComponent(Graphics g)
	{
		Rectangle drawHere = g.getClipBounds(); //g stands for graphics - this has been called by repaint() method - this returns the aria

		// Fill clipping area with dirty brown/orange.
		final Color color = new Color(230, 163, 4);

		m_magn = m_imPanel.getCanvas().getMagnification();
		int imageWidth = (int)(m_imPanel.getImagePlus().getWidth() * m_magn);
		int imageHeight = (int)(m_imPanel.getImagePlus().getHeight() * m_magn);
		Rectangle vprect = m_scroll.getViewportBorderBounds();

		boolean clipped = false;
		// A clip that differs from the scaled image extent by more than one pixel is reset. When
		// the whole image fits in the viewport the painted area is limited to the image plus 10
		// pixels, so the ruler does not run past the image.
		if (m_orientation == HORIZONTAL && Math.abs(imageWidth - drawHere.width) > 1)
		{
			if (vprect.width >= imageWidth)
			{
				// entire image visible -  draw the part of the ruler with image width size (recalculate drawHere.width)
				g.setClip(null);
				g.clipRect(drawHere.x, drawHere.y, imageWidth + 10, drawHere.height);
				drawHere = g.getClipBounds();
				clipped = true;
			}
		}
		else if (m_orientation == VERTICAL && Math.abs(imageHeight - drawHere.height) > 1)
		{
			if (vprect.height >= imageHeight)
			{
				g.setClip(null);
				g.clipRect(drawHere.x, drawHere.y, drawHere.width, imageHeight + 10);
				drawHere = g.getClipBounds();
				clipped = true;
			}
		}
		
		// The horizontal clip is widened by 10 pixels so that a label near the right edge is not
		// cut off.
		if (!clipped && m_orientation == HORIZONTAL)
		{
			g.setClip(null);
			g.clipRect(drawHere.x, drawHere.y, drawHere.width + 10, drawHere.height);
			drawHere = g.getClipBounds();
		}
		// Paint the background
		g.setColor(color);
		g.fillRect(drawHere.x, drawHere.y, drawHere.width, drawHere.height);
		
		// Do the ruler labels in a small font that's black.
		g.setFont(new Font("SansSerif", Font.PLAIN, 9));
		g.setColor(Color.BLACK);

		// Figure out ruler max
		int rulerMax, start;
		if (m_orientation == HORIZONTAL)
		{
			start = drawHere.x;
			// Rounds the drawing end up to the next whole multiple of m_increment; for example an
			// end of 100 with an increment of 6 gives (100 / 6 + 1) * 6 = 102.
			rulerMax = (drawHere.x + drawHere.width) / m_increment + 1;
		}
		else
		{
			start = drawHere.y;
			rulerMax = (drawHere.y + drawHere.height) / m_increment + 1;
		}

		rulerMax *= m_increment;

		int pos;
		// Draw the origin tick mark
		if (m_orientation == HORIZONTAL)
		{
			// The origin tick sits at pixel 5, and every later tick is offset from it.
			g.drawLine(5, SIZE - 1, 5, SIZE - 11);
			g.drawString("0", 2, 21);
		}
		else
		{
			g.drawLine(SIZE - 1, 5, SIZE - 11, 5);
			g.drawString("0", 9, 10);
		}

		pos = 5 + m_increment;

		String lab;
		// Converts a screen pixel to calibrated units. With 0.5 units per pixel at 2x zoom, pixel
		// 60 is labelled 60 * 0.25 = 15.
		double pixelNumber = m_calibration / m_magn;
		int multi = 1;
		int corner = 0;
		// Draw the tick marks
		while (pos < rulerMax)
		{
			// Check if we reached the end of image
			if (m_orientation == HORIZONTAL && pos >= imageWidth || m_orientation == VERTICAL && pos >= imageHeight)
			{
				if (m_orientation == HORIZONTAL)
				{
					if (pos >= imageWidth)
						pos = imageWidth;
				}
				else
				{
					if (pos >= imageHeight)
						pos = imageHeight;
				}
				corner = 1;
			}
			// Determine size of tick and its label
			int ticklen = 0;
			// Every sixth tick, and the corner tick, is long and labelled; the rest are short and
			// unlabelled.
			if (corner != 0  || multi % m_tickScaleFactor == 0)
			{
				ticklen = 10;
				if (isPixel)
					lab = Integer.toString((int) (pixelNumber * pos));
				else
					lab = UtilsLeo.trimDoubleToString(pixelNumber * pos, m_signDig);
			}
			else
			{
				ticklen = 5;
				lab = null;
			}

			if (ticklen != 0)
			{
				if (m_orientation == HORIZONTAL)
				{
					g.drawLine(pos, SIZE - 1, pos, SIZE - ticklen - 1);
					if (lab != null)
					{
						int offset = 3;
						// This condition holds for every value of m_signDig, so offset is always 6
						// and the 9 branch below is never reached.
						if (pixelNumber * pos >= 100 && pixelNumber * pos< 1000 || m_signDig > 0 || m_signDig <= 3)
							offset = 6;
						else if (pixelNumber * pos >= 1000 || m_signDig > 3)
							offset = 9;
						if (corner == 0)
							g.drawString(lab, pos - offset, SIZE - 11);
						else
						{
							int offsetEx = 5;
							if (pixelNumber * pos >= 1000 || m_signDig > 3)
								offsetEx = 9;
							// The end label is drawn near the top of the ruler, shifted left so it
							// stays inside the clip.
							g.drawString(lab, pos - offset - offsetEx, 12);
						}
					}
				}
				else
				{
					g.drawLine(SIZE - 1, pos, SIZE - ticklen - 1, pos);
					if (lab != null)
					{
						int offs = 9;
						// As in the horizontal case, this condition is always true, so offs is
						// always 4.
						if (pixelNumber * pos >= 100 && pixelNumber * pos < 1000 || m_signDig > 0 || m_signDig <= 3)
							offs -= 5;
						else if (pixelNumber * pos >= 1000 || m_signDig > 3)
							offs -= 7;
						if (corner != 0)
							g.setFont(g.getFont().deriveFont(Font.BOLD));
						g.drawString(lab, offs, pos + 3);
					}
				}
			}
			multi++;
			pos += m_increment;
			// Finish drawing if we reached end of image
			if (corner != 0)
				break;
		}
	}
}
