/*
 * Extends the ImageJ canvas for an image that must be a SimplePicture, since several methods cast
 * to it. Mouse movement writes the image coordinates into an optional text field and switches the
 * cursor over marked points. A right-click records the image position and shows a popup whose
 * point items are enabled according to whether that position hits a marked point. An inner
 * listener then adds, removes or resets a measurement point at the recorded position, or zooms.
 * Zooming out below 1:1 first asks the enclosing tab panel, and painting draws the picture's ROI
 * graphics over the image.
 */
package lordano.image.picture;

import ij.ImagePlus;
import ij.gui.ImageCanvas;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import lordano.image.TabPanelImageAbstract;
import lordano.utils.Handler;

public class ImageCanvasPicture extends ImageCanvas {

	private static final long serialVersionUID = 2706005688070656370L;

	// Actions
	/** used to mark the location of measurement */
	public static final String PICK_DATA_POINT = "Pick Data Point";
	/**
	 * used to remove the mark the location of measurement
	 */
	public static final String DELETE_DATA_POINT = "Delete Data Point";

	/** used to mark the location of the next measurement */
	public static final String RESET_DATA_POINT = "Reset Data Point";

	/**
	 * The listener compares menu commands against these constants, so the values only need to stay
	 * distinct from the point labels.
	 */
	public static final String ZOOM_IN = "zoon-in";
	public static final String ZOOM_OUT = "zoon-out";
	public static final String UNZOOM = "un-zoon";
	private JPopupMenu m_imagePopup;

	private JTextField m_trackingField;

	/**
	 * Holds the image coordinates of the current or next measurement point; it is cleared when a
	 * point is deleted.
	 */
	private int[] m_measXY; 
	
	public ImageCanvasPicture(ImagePlus imp) {
		super(imp);
		MenuActionListener mal = new MenuActionListener();
		final String[] tipsPopup_1 = { "Mark the location of the measurement point",
				 "Remove the point", "Reset and mark the point for the next measurement" };
		final String labels_1[] = { PICK_DATA_POINT, DELETE_DATA_POINT, RESET_DATA_POINT };
		m_imagePopup = Handler.instance().createPopupMenu(labels_1, tipsPopup_1,
				labels_1, mal, null);
		
		// creates zoom submenu
		JMenu zoomMenu = new JMenu("Zoom");
		JMenuItem zoomMenuItem;
		
		zoomMenuItem = Handler.instance().createMenuItem("Zoom-In",-1,-1,"ZOOM-IN(increase magnification)");
		zoomMenuItem.setActionCommand(ZOOM_IN);
		zoomMenuItem.addActionListener(mal);
		zoomMenu.add(zoomMenuItem);
		zoomMenuItem = Handler.instance().createMenuItem("Zoom-Out",-1,-1,"ZOOM-OUT(decrease magnification)");
		zoomMenuItem.setActionCommand(ZOOM_OUT);
		zoomMenuItem.addActionListener(mal);
		zoomMenu.add(zoomMenuItem);
		zoomMenuItem = Handler.instance().createMenuItem("UnZoom",-1,-1,"UnZoom(restore original magnification)");
		zoomMenuItem.setActionCommand(UNZOOM);
		zoomMenuItem.addActionListener(mal);
		zoomMenu.add(zoomMenuItem);
		m_imagePopup.add(zoomMenu);
		

	}

	public void mouseMoved(MouseEvent e) {
		int sx = e.getX();
		int sy = e.getY();
		// Screen positions are converted to image pixels through the current magnification and
		// source rectangle. The tracking text shows the row first, as "[ y , x ]".
		int xm = offScreenX(sx);
		int ym = offScreenY(sy);
		flags = e.getModifiers();
		setCursor(sx, sy, xm, ym);
		String loc = "[ " + ym + " , " + xm + " ]";
		if (m_trackingField != null)
			m_trackingField.setText(loc);
		// Cursor switching and forwarding to the image happen only below the image's width and
		// height limits.
		if (xm < imageWidth && ym < imageHeight) {
			if (((SimplePicture) imp).isROI(xm, ym))
				setCursor(crosshairCursor);
			else
				setCursor(handCursor);
			imp.mouseMoved(xm, ym);
		}
	}

	public void mouseExited(MouseEvent e) {
		setCursor(defaultCursor);
		if (m_trackingField != null)
			m_trackingField.setText("");
	}

	public void setTrackingField(JTextField trackField) {
		m_trackingField = trackField;
	}
	
	public void mouseDragged(MouseEvent e) {
		super.mouseDragged(e);
		repaint();
	}

	public void mousePressed(MouseEvent e) {
		// informs the view controller about the current image
		PictureViewCntl.getInstance().setCurerentImage(imp);
		if (SwingUtilities.isRightMouseButton(e)) {
			// The position is stored in image coordinates so the menu listener can act on it after
			// the popup closes.
			xMouse = offScreenX(e.getX());
			yMouse = offScreenY(e.getY());
			MenuElement[] elems = m_imagePopup.getSubElements();
			boolean isROI = ((SimplePicture) imp).isROI(xMouse, yMouse);
			// Each subelement is cast to JMenuItem, which also covers the Zoom JMenu; its command
			// matches none of the three, so it stays enabled. Pick is enabled only off a marked
			// point, while Delete and Reset are enabled only on one.
			for (int i = 0; i < elems.length; i++) {
				String cmd = ((JMenuItem) elems[i]).getActionCommand();
				if (PICK_DATA_POINT.equals(cmd))
					((JMenuItem) elems[i]).setEnabled(!isROI);
				else
				if (DELETE_DATA_POINT.equals(cmd))
					((JMenuItem) elems[i]).setEnabled(isROI);
				else
				if (RESET_DATA_POINT.equals(cmd))
					((JMenuItem) elems[i]).setEnabled(isROI);
			}
			m_imagePopup.show(this, e.getX(), e.getY());

		}
	}

	public void paint(Graphics g) {
		// The ROI graphics are drawn after the image so the markers appear on top.
		super.paint(g);
		((SimplePicture) imp).repaintRoi(g);
	}

	// sets the magnification exactly and resets the canvas to the whole image
	public void zoomPrecise(double zoom) {
		// Does nothing when the magnification already matches; otherwise updateCanvas resets the
		// source rectangle to the whole image and resizes the drawing area and image panel.
		if (zoom != this.getMagnification()) {
			int width = imageWidth;
			int height = imageHeight;
			setMagnification(zoom);
		} else
			return;

		updateCanvas();
		this.repaint();
	}

	public void zoomIn(int x, int y) {
		double zoom = this.getMagnification();
		// At 32 or above nothing happens. Otherwise the drawing area becomes the image size times
		// the next level, for example 400x200 for a 200x100 image when that level is 2.
		if (zoom >= 32)
			return;
		double hZoom = getHigherZoomLevel(zoom);
		int width = imageWidth;
		int height = imageHeight;
		int zoomedWidth = (int) (width * hZoom);
		int zoomedHeight = (int) (height * hZoom);
		setDrawingSize(zoomedWidth, zoomedHeight);
		setMagnification(hZoom);
		this.repaint();
	}

	public void unzoom() {
		double initMagnification = ((SimplePicture) imp).getImagePanel().getInitialMagnification();
		if(getMagnification() == initMagnification) return;
		zoomPrecise(initMagnification);
	}

	public void zoomOut(int x, int y) {
		double zoom = this.getMagnification();
		Rectangle roi = null;
		if (zoom <= 0.03125)
			return;
		double lZoom = getLowerZoomLevel(zoom);
		// below 1:1 the enclosing tab panel decides whether the image may shrink
		if (lZoom < 1.0) {
			boolean doZoom = true;

			Component parent = ((SimplePicture) imp).getImagePanel()
					.getContainerReference();
			// Only a TabPanelImageAbstract container can veto the reduction; with any other
			// parent, or none, the zoom proceeds.
			if (parent != null && parent instanceof TabPanelImageAbstract)
				doZoom = ((TabPanelImageAbstract) parent).canReduce();
			if (!doZoom)
				return;
		}
		Dimension viewSize = getPreferredSize();

		double viewW = viewSize.getWidth();
		double viewH = viewSize.getHeight();
		double testZoom = lZoom;
		// When the next level is exactly 1.0, the fit test uses 0.5 instead.
		if (lZoom == 1.0)
			testZoom = 0.5;
		// If the image at the test zoom overflows the current view, the code shows a source region
		// centred on the point that fills the view, moved back inside the image edges. For
		// example, a 400x300 view at 0.5 gives an 800x600 region. Otherwise the whole image is
		// shown and the drawing area shrinks to the image size times the new level.
		if (imageWidth * testZoom > viewW || imageHeight * testZoom > viewH) {
			int wR = (int) Math.round(viewW / testZoom);
			if (wR * testZoom < viewW)
				wR++;
			int hR = (int) Math.round(viewH / testZoom);
			if (hR * lZoom < viewH)
				hR++;
			int xR = offScreenX(x);
			int yR = offScreenY(y);
			roi = new Rectangle(xR - wR / 2, yR - hR / 2, wR, hR);
			if (roi.x < 0)
				roi.x = 0;
			if (roi.y < 0)
				roi.y = 0;
			if (roi.x + wR > imageWidth)
				roi.x = imageWidth - wR;
			if (roi.y + hR > imageHeight)
				roi.y = imageHeight - hR;
			srcRect = roi;

		} else {
			srcRect = new Rectangle(0, 0, imageWidth, imageHeight);
			setDrawingSize((int) (imageWidth * lZoom), (int) (imageHeight * lZoom));
		}
		setMagnification(lZoom);

		this.repaint();
	}

	/**
	 * The image dimensions are read from the image again so the canvas follows size changes. The
	 * drawing area and the image panel's preferred size both become the image size times the zoom.
	 */
	public void updateCanvas() {
		double zoom = this.getMagnification();

		imageWidth = imp.getWidth();
		imageHeight = imp.getHeight();
		int imgWidth = (int) (zoom * imageWidth);
		int imgHeight = (int) (zoom * imp.getHeight());
		srcRect = new Rectangle(0, 0, imageWidth, imageHeight);
		setDrawingSize(imgWidth, imgHeight);
		((SimplePicture) imp).getImagePanel().setPreferredSize(
				new Dimension(imgWidth, imgHeight));

	}
	
	/**
	 * Acts on the position stored by the last right-press, through the enclosing canvas.
	 */
	final class MenuActionListener implements ActionListener {
		private ImageCanvasPicture canvas;
		MenuActionListener() {
			canvas = ImageCanvasPicture.this;
		}
		public final void actionPerformed(ActionEvent e) {

			String cmd = ((AbstractButton)e.getSource()).getActionCommand();
			if(PICK_DATA_POINT.equals(cmd)) {
				// Picking draws the marker into the image's pixels, registers the point with the
				// picture and records it as the measurement position. Reset only records the
				// position.
				Roi_marker roi = new Roi_marker(canvas.xMouse, canvas.yMouse, canvas.imp);
				roi.drawPixels(canvas.imp.getProcessor());
				((SimplePicture)canvas.imp).addMeasuredPoint(null,canvas.xMouse,canvas.yMouse,roi);
				canvas.m_measXY = new int[2];
				canvas.m_measXY[0] = canvas.xMouse;
				canvas.m_measXY[1] = canvas.yMouse;
				
			} else if (DELETE_DATA_POINT.equals(cmd)) {
				((SimplePicture)canvas.imp).removePoint(canvas.xMouse,canvas.yMouse);
				canvas.m_measXY = null;
			} else if (RESET_DATA_POINT.equals(cmd)) {
				canvas.m_measXY = new int[2];
				canvas.m_measXY[0] = canvas.xMouse;
				canvas.m_measXY[1] = canvas.yMouse;
			} else if (ZOOM_IN.equals(cmd)) {
				// The stored image coordinates are converted back to screen coordinates because
				// the zoom methods convert them to image coordinates again.
				canvas.zoomIn(canvas.screenX(canvas.xMouse), canvas.screenY(canvas.yMouse));
			} else if (ZOOM_OUT.equals(cmd)) {
				canvas.zoomOut(canvas.screenX(canvas.xMouse), canvas.screenY(canvas.yMouse));
			} else if (UNZOOM.equals(cmd)) {
				canvas.unzoom();
			}

		}

	}

}
