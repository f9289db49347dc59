/*
 * Runs one zoom command on a panel's ImageJ canvas, chosen by the action string given at
 * construction, then has the shared ImageReviewCntl update the current panel around a screen
 * point. For most actions that point is the cursor's image location converted to screen
 * coordinates. For zoom-to-selection it is the selection's center, and the scaled selection is
 * then scrolled into view. An unmatched action does nothing.
 */
package lordano.image;

import ij.ImagePlus;
import ij.gui.ImageCanvas;
import ij.gui.Roi;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import lordano.utils.Handler;

public class ZoomExecuter implements Runnable{

	private ImagePanelAbstract panel;
	private String action;

	public ZoomExecuter(ImagePanelAbstract panel, String action) {
		this.panel = panel;
		this.action = action;
	}

	@Override
	public void run() {
		ImageCanvas cnv = this.panel.getCanvas();
		Point curLoc = cnv.getCursorLoc();
		int x = cnv.screenX(curLoc.x);
		int y = cnv.screenY(curLoc.y);

		if (this.action.equals("zoom_in")) {
			cnv.zoomIn(x,y);
			ImageReviewCntl.instance().updateCurrentPanel(x, y,"zoom-in");

		}else if(this.action.equals("zoom_out")){
			cnv.zoomOut(x,y);
			ImageReviewCntl.instance().updateCurrentPanel(x,y,"zoom-out");

		}else if(this.action.equals("zoom_original")){
			cnv.unzoom();
			ImageReviewCntl.instance().updateCurrentPanel(x,y,"zoom-out");

		}else if (this.action.equals("zoom_fit")){
			Dimension availableDim = ImageReviewCntl.instance().getAvailableImageViewportSize();
			Dimension activeCnvSize = cnv.getSize();
			// Viewport-to-canvas ratios times the current magnification give an absolute
			// magnification; e.g. viewport 800x600, canvas 400x400 at 2.0 gives ratios 2 and 1.5,
			// so sf is 3.0. The cast needs an ImageCanvasEigen canvas.
			double ratio = availableDim.getWidth() / activeCnvSize.getWidth();
			double ratioh = availableDim.getHeight() / activeCnvSize.getHeight();
			double sf= Math.min(ratio,ratioh);
			double actualMagn = cnv.getMagnification();
			sf*=actualMagn;
			((ImageCanvasEigen)cnv).zoomPrecise(sf);

			ImageReviewCntl.instance().updateCurrentPanel(x,y,"zoom-out");

		}else if(this.action.equals("zoom_to_selection")){
			ImageCanvas canvas = cnv;
			ImagePlus imP = this.panel.getImagePlus();
			Roi roi = imP.getRoi();
			// Without a selection only a warning is shown and the zoom is unchanged.
			if(roi == null){
				Handler.instance().popMessage( new String[]{"Not selection found on the Image",
						"PLease make selection and try again"},"Not selection", "warning");
			}else{ //if selection exists
				Rectangle airBox =  ImageReviewCntl.instance().getCurrentImageBounds();
				Rectangle roiBnds = roi.getBounds();
				x = roiBnds.x + (roiBnds.width / 2); //roi w center point x
				y = roiBnds.y + (roiBnds.height/ 2); //roi w center point y
				double actMagn = canvas.getMagnification();
				double availableWidth = airBox.getWidth()-5;
				double availableHeigth = airBox.getHeight()-5;
				// Available space, less a 5 pixel margin, over the selection's on-screen size;
				// e.g. box 505x305, selection 100x50 at 1.0 gives 5 and 6, so sf is 5.
				double imAvWidth = availableWidth / (roiBnds.width * actMagn);
				double imAvHeight = availableHeigth / (roiBnds.height * actMagn);
				double sf = Math.min(imAvWidth, imAvHeight );
				sf *= actMagn; //now is multiplicative
				boolean isZoomedIn = true;
				if (canvas.getMagnification() > sf){
					isZoomedIn = false;
				}
				// An unchanged magnification skips both the zoom and the panel update.
				if(sf != actMagn){
					((ImageCanvasEigen)canvas).zoomPrecise(sf);
					if(isZoomedIn == true){
						ImageReviewCntl.instance().updateCurrentPanel(canvas.screenX(x),canvas.screenY(y),"zoom-in");
					}else{
						ImageReviewCntl.instance().updateCurrentPanel(canvas.screenX(x),canvas.screenY(y),"zoom-out");
					}
				}
				// Built after zooming, so the screen position and size reflect the new
				// magnification.
				Rectangle targetWindowSize = new Rectangle(canvas.screenX(x),canvas.screenY(y),
						(int)(roiBnds.width*sf),(int)(roiBnds.height*sf));
				ImageReviewCntl.instance().moveToVisible(targetWindowSize);
			}
		}
	}
}
