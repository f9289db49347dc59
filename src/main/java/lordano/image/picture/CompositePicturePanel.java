/*
 * Shows one image in a scroll pane that has two calibration rulers and a unit button in its
 * upper-left corner, with vertical struts above and below that centre the image when it is shorter
 * than the controller's maximum image height. The scroll pane's preferred size comes from the
 * magnified image size and one of two limits: the controller's maximum image size when no
 * reference container is set, or the space that reference reports as available. updatePanel is the
 * refresh path: it may ask the reference to update its zoom, recomputes the size through
 * updateScrollPane, refreshes both rulers and revalidates. The remaining predicates compare the
 * canvas with the viewport so callers can decide whether to enlarge, reduce or scroll.
 */
package lordano.image.picture;

import ij.measure.Calibration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

import lordano.image.CalibrationPanel;
import lordano.image.CompositeImageAbstact;
import lordano.image.ImageCalibrationHelper;
import lordano.image.ImagePanelAbstract;
import lordano.image.ImageRuler;
import lordano.image.TabPanelImageAbstract;
import lordano.utils.Handler;

public class CompositePicturePanel extends CompositeImageAbstact {

	private static final long serialVersionUID = -5259860616132605633L;
	private JScrollPane sp_im;
	private Component vstrut_1;
	private Component vstrut_2;
	private Component hstrut;
	private ImagePanelAbstract m_imagePanel;
	private ImageRuler columnView; // X-calibration
	private ImageRuler rowView; // Y-calibration
	/**
	 * Set through setReference; while null, updateScrollPane sizes against the controller's
	 * maximum image size instead of a container.
	 */
	private TabPanelImageAbstract m_reference;
	private GridBagConstraints gbc;
	private GridBagLayout gbl;

	public CompositePicturePanel(final ImagePanelAbstract imagePanel) {
		m_imagePanel = imagePanel;
		gbl = new GridBagLayout();
		this.setLayout(gbl);
		// One constraints object is reused and mutated for every component, so each add must set
		// its own gridx, gridy, gridwidth and insets, because earlier values carry over.
		gbc = new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 10), 0, 0);

		final Dimension imageMaxSize = PictureViewCntl.getInstance()
				.getImageMaxSize();
		int height = m_imagePanel.getImagePlus().getHeight();
		// The struts centre the image vertically: with a maximum height of 600 and an image 400
		// high, each strut is 100 pixels. Images at least that tall get 1-pixel struts.
		if (height < imageMaxSize.height) {
			int strutHeight = (imageMaxSize.height - height) / 2;
			vstrut_1 = Box.createVerticalStrut(strutHeight);
			vstrut_2 = Box.createVerticalStrut(strutHeight);
		} else {
			vstrut_1 = Box.createVerticalStrut(1);
			vstrut_2 = Box.createVerticalStrut(1);
		}
		// The struts span two columns in rows 0 and 2, directly above and below the scroll pane,
		// which sits in row 1, column 1.
		gbc.gridwidth = 2;
		gbc.gridy = 0;
		gbc.gridx = 1;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbl.setConstraints(vstrut_1, gbc);
		this.add(vstrut_1);
		gbc.gridy = 2;
		gbl.setConstraints(vstrut_2, gbc);
		this.add(vstrut_2);
		gbc.gridwidth = 1;
		gbc.gridy = 1;
		gbc.gridx = 1;
		gbc.insets = new Insets(5, 5, 5, 10);

		// A weightx of 1 gives the scroll pane the spare horizontal space; a weighty of 0 keeps it
		// from stretching vertically past its preferred height.
		gbc.weightx = 1;
		gbc.weighty = 0;

		int height1 = m_imagePanel.getImagePlus().getHeight();
		int width = m_imagePanel.getImagePlus().getWidth();
		// The 35 + 10 added to the height match the ruler-plus-margin allowance of 45 that
		// updateScrollPane adds when no reference is set.
		sp_im = Handler.instance()
				.createScrolledImage(width, height1 + 35 + 10, m_imagePanel,
						"");

		// Add x-y calibration
		columnView = new ImageRuler(this, 0);
		rowView = new ImageRuler(this, 1);
		// The column ruler covers the full image width.
		columnView.setPreferredWidth(width);
		rowView.setPreferredHeight(height1);
		sp_im.setColumnHeaderView(columnView);
		sp_im.setRowHeaderView(rowView);
		// Add calibration corner
		JPanel jpCorner = new JPanel();
		jpCorner.setLayout(new BorderLayout());
		Calibration cal = m_imagePanel.getImagePlus().getCalibration();
		// "pix" is shown when the image has no calibration object.
		String unit = "pix";
		if (cal != null)
			unit = ImageCalibrationHelper.getShortDisplayUnit(cal.getUnit());
		final JButton corner = Handler.instance().createButton(unit, null, 33,
				33, null);
		corner.setMargin(new Insets(2, 2, 2, 2));
		jpCorner.add(corner);
		sp_im.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, jpCorner);

		// The handler first makes sure a convertible calibration exists. If there is none, it
		// offers to calibrate; choosing Cancel, or cancelling the calibration dialog, returns
		// before the rulers or the button text change.
		corner.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				Calibration cal = m_imagePanel.getImagePlus().getCalibration();
				if (cal == null
						|| !ImageCalibrationHelper.isConvertibleCalibration(cal.getUnit())) {
					String msg[] = new String[3];
					msg[0] = "The image size is NOT currently calibrated or calibrated in pixels";
					msg[1] = "In order to display distances in the other unit - calibration is required";
					msg[2] = "Would you like to calibrate now?";
					
					String[] options = new String[2];
					options[0] = "Calibrate Image"; options[1] = "Cancel";
					int result = Handler.instance().popOptionDialog(msg, "Calibration required", "info", options, options[0] );
					if (result == JOptionPane.NO_OPTION)
						return;
					CalibrationPanel d = new CalibrationPanel(m_imagePanel
							.getImagePlus());
					if (!d.showDialog()) {
						return;
					}
					// The calibration is read again because the dialog may have changed it.
					cal = m_imagePanel.getImagePlus().getCalibration();
				}
				String msg[] = new String[1];
				msg[0] = "Please select the new unit for display";
				String newUnit =  Handler.instance().popInputSelectDialog(msg,
						"Unit selection", ImageCalibrationHelper.UNITS, cal.getUnit());
				double dx,dy;
				// Width and height are converted separately, so non-square pixels keep distinct
				// ruler steps. The final updatePanel call makes the rulers and layout pick up the
				// new scale.
				dx = ImageCalibrationHelper.convertUnit(cal.pixelWidth, cal.getUnit(),newUnit);
				columnView.updateCalibration(dx, newUnit);
				dy = ImageCalibrationHelper.convertUnit(cal.pixelHeight, cal.getUnit(),newUnit);
				rowView.updateCalibration(dy, newUnit);
				corner.setText(ImageCalibrationHelper.getShortDisplayUnit(newUnit));
				updatePanel(0, 0, "");
			}
		});

		gbl.setConstraints(sp_im, gbc);
		this.add(sp_im);
	}

	public ImagePanelAbstract getImagePanel() {
		return m_imagePanel;
	}

	public JScrollPane getScrollPane() {
		return sp_im;
	}

	/**
	 * Only the exact strings "zoom-in" and "zoom-out" trigger the reference's zoom update. Any
	 * other direction, including "", just resizes and repaints.
	 */
	public void updatePanel(int x, int y, String direction) {
		if ((direction.equals("zoom-in") || (direction
				.equals("zoom-out"))))
			if (m_reference != null)
				m_reference.updateZoom();

		// A null argument lets updateScrollPane choose between the reference container and the
		// maximum image size.
		Dimension size = updateScrollPane(null);
		sp_im.setPreferredSize(size);
		columnView.update();
		rowView.update();
		this.validate();
		this.repaint();
	}

	// Computes the preferred scroll pane size; a null size means it is taken
	// from the reference container or, without one, from the image itself
	public Dimension updateScrollPane(Dimension containerSize) {
		if (containerSize == null) {
			if (m_reference == null) {
				// not in the container - set the preferred size according to the image data and magnification
				Dimension maxSize = PictureViewCntl.getInstance()
						.getImageMaxSize();
				// Without a reference, 150 pixels are reserved horizontally and the result is the
				// smaller of the available area and the magnified image. For example, a maximum of
				// 1000x800 and a 500x300 image at magnification 2 gives width min(850, 1000) = 850
				// and height min(800, 600 + 45) = 645. This branch applies the size itself and
				// returns early.
				int availableWidth = (int) maxSize.getWidth();
				availableWidth -= 150;
				int availableHeight = (int) maxSize.getHeight();

				double magnification = m_imagePanel.getCanvas()
						.getMagnification();
				int imgWidth = (int) (m_imagePanel.getImagePlus().getWidth() * magnification);
				int imgHeight = (int) (m_imagePanel.getImagePlus().getHeight() * magnification);

				imgHeight += 45; // rulerHeight + margins
				if (availableWidth > imgWidth)
					availableWidth = imgWidth;
				if (availableHeight > imgHeight)
					availableHeight = imgHeight;
				Dimension preferredSize = new Dimension(availableWidth,
						availableHeight);
				sp_im.setPreferredSize(preferredSize);
				m_imagePanel.updateImagePanel();
				return preferredSize;
			}
			// With a reference, the container size is what the reference reports as available for
			// the controller's tab component size.
			containerSize = m_reference
					.getAvailableCompositePanelSize(PictureViewCntl.getInstance().getTabComponentSize());
		}

		
		
		// Two areas are derived: the scroll pane area is the container minus this panel's insets;
		// the viewport area additionally loses 195 pixels of width and 35 of height for rulers and
		// margins.
		Dimension viewportSize = availableViewportSize(containerSize);
		Dimension scrollPaneSize = availableScrollPaneSize(containerSize);

		int availableScrollerWidth = (int) scrollPaneSize.getWidth();

		int availableScrollerHeight = (int) scrollPaneSize.getHeight() - 10;

		int availableViewportWidth = (int) viewportSize.getWidth();
		int availableViewportHeight = (int) viewportSize.getHeight();

		double magnification = m_imagePanel.getCanvas().getMagnification();

		int imgWidth = (int) (m_imagePanel.getImagePlus().getWidth() * magnification);
		int imgHeight = (int) (m_imagePanel.getImagePlus().getHeight() * magnification);

		// Setting the image panel to the magnified size is what gives the viewport something to
		// scroll over.
		m_imagePanel.setPreferredSize(new Dimension(imgWidth, imgHeight));
		// When the image is shorter than the viewport area, the scroll pane shrinks by the gap but
		// keeps room for the horizontal scrollbar. For example, a scroller height of 590, a
		// viewport height of 500, an image 300 high and a 15-pixel bar give 590 - 200 + 15 = 405.
		// The width is handled the same way below.
		if (imgHeight < availableViewportHeight) {
			availableScrollerHeight -= (availableViewportHeight - imgHeight);
			JScrollBar horizScroller = sp_im.getHorizontalScrollBar();
			if (horizScroller != null)
				availableScrollerHeight += horizScroller.getPreferredSize().height;
		}
		if (imgWidth < availableViewportWidth) {
			availableScrollerWidth -= (availableViewportWidth - imgWidth);
			JScrollBar vertScroller = sp_im.getVerticalScrollBar();
			if (vertScroller != null)
				availableScrollerWidth += vertScroller.getPreferredSize().width;
		}
		Dimension preferredSize = new Dimension(availableScrollerWidth,availableScrollerHeight);
		return preferredSize;

	}

	// provides margins for the viewport
	public Dimension availableViewportSize(Dimension containerSize) {
		// Nothing clamps the result, so a container narrower than the insets plus 195 pixels
		// yields a negative width.
		int w = (int) containerSize.getWidth();
		int h = (int) containerSize.getHeight();
		Insets ins = this.getInsets();
		w -= (ins.left + ins.right);
		h -= (ins.top + ins.bottom);
		//reserves white space for ruler
		w -= 150;
		// reserve the margin around viewport:
		w -= 10;
		//reserves space for the ruler
		w -= 35;
		h -= 35;
		return new Dimension(w, h);
	}

	// provides margins around the scroll pane
	public Dimension availableScrollPaneSize(Dimension containerSize) {
		int w = (int) containerSize.getWidth();
		int h = (int) containerSize.getHeight();
		Insets ins = this.getInsets();
		w -= (ins.left + ins.right);
		h -= (ins.top + ins.bottom);
		return new Dimension(w, h);
	}

	/**
	 * Returns true only when the panel's current width exceeds incrX + 20 and its height exceeds
	 * incrY.
	 */
	public boolean canEnlarge(int incrX, int incrY) {
		Dimension parentSize = this.getSize();
		m_imagePanel.getSize().getWidth();
        if ((parentSize.getWidth() > (incrX + 20))
                && (parentSize.getHeight() > incrY))
            return true;
        else
            return false;
	}

	public boolean canReduce() {
		// Reducing is allowed only while part of the image is hidden, so the smaller view can
		// scroll.
		if (!isImageFullyDisplayed()) {
			// let it scroll
			return true;
		} else
			return false;
	}

	public boolean isImageFullyDisplayed() {
		// Compares the canvas component's actual size with the viewport's visible extent; equal
		// sizes count as fully displayed.
		JViewport viewPort = sp_im.getViewport();
		// the dimension of the viewport:
		Dimension vpSize = viewPort.getExtentSize();
		// the dimension of the canvas image:
		Dimension imSize = m_imagePanel.getCanvas().getSize();
		if (imSize.width <= vpSize.width && imSize.height <= vpSize.height)
			return true;
		return false;
	}

	public boolean isImageWidthFullyDisplayed() {
		JViewport viewPort = sp_im.getViewport();
		// the dimension of the viewport:
		Dimension vpSize = viewPort.getExtentSize();
		// the dimension of the canvas image:
		Dimension imSize = m_imagePanel.getCanvas().getSize();
		if (imSize.width <= vpSize.width)
			return true;
		return false;
	}

	public boolean isImageHeigthFullyDisplayed() {
		JViewport viewPort = sp_im.getViewport();
		// the dimension of the viewport:
		Dimension vpSize = viewPort.getExtentSize();
		// the dimension of the canvas image:
		Dimension imSize = m_imagePanel.getCanvas().getSize();
		if (imSize.height <= vpSize.height)
			return true;
		return false;
	}
	
    /**
     * Uses the canvas's preferred size and the viewport area computed for a given container, so it
     * can be asked before layout has run.
     */
    public boolean isZoomedImageWidthFullyDisplayed(Dimension cnt) {
    	 Dimension vpSize = availableViewportSize(cnt);
    	 Dimension imSize = m_imagePanel.getCanvas().getPreferredSize();
         if (imSize.width <= vpSize.width )
			return true;
		return false;
    }
    
	/**
	 * Passing a container switches updateScrollPane to container sizing; passing null switches it
	 * back to maximum-size sizing.
	 */
	public void setReference(TabPanelImageAbstract cnt) {
		m_reference = cnt;
	}
}
