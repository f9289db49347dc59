/*
 * Extends the ImageJ canvas to route mouse input to a right-click popup of image actions, to
 * optional pixel-tracking and line-scan text fields, and to its own zoom steps. Each press first
 * registers the panel and current image with the controller; right-clicks then enable popup items
 * from the image's state, and the inner listener dispatches the chosen command. A canvas flagged
 * as calibration bar keeps its zoom in a virtual magnification and asks the enclosing TabPanel
 * before resizing. Rotation, shrinking and AOI correction replace or edit the processor, then
 * updateCanvas resizes the drawing area and the controller refreshes.
 */
package lordano.image;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.ImageCanvas;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.gui.Toolbar;
import ij.plugin.frame.Recorder;
import ij.process.ImageProcessor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

import lordano.core.Ellipsometry.Angle;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/** 
 * ImageCanvasEigen is a subclass of ImageJ's ImageCanvas class. 
 * It contains extensions and modifications of the ImageJ canvas.
 */
public class ImageCanvasEigen extends ImageCanvas {
	/**
	 * Each command string is both the item label and its action command, so mousePressed and
	 * MenuActionListener match items by these exact strings.
	 */
	public static final String PICK_DATA_POINT = "Pick Data Point";
	public static final String PICK_AVERAGE_DATA = "Pick ROI Average";
	public static final String DUPLICATE_IMAGE = "Duplicate";
	
	public static final String BACKUP_MES_DATA = "Backup Data";
	public static final String RESTORE_ORIGINAL = "Restore Data";
	
	public static final String MAKE_SNAPSHOT = "Make snapshot";
	public static final String RESTORE_SNAPSHOT = "Restore snapshot";
	 
	public static final String CORRECT_DISTORTION = "Correct AOI distortion";
	
	/**
	 * The enable loop in mousePressed has no branch for this command, so its enabled state is
	 * never changed there.
	 */
	public static final String SET_AOI_CALIBRATION = "Set_Aoi_calibration";
	
	/**
	 * Codes for rotateImage; any other value leaves the pixels unchanged but still runs the resize
	 * and redraw steps.
	 */
	public static final int ROTATE_LEFT  = 0;
	public static final int ROTATE_RIGHT = 1;
	public static final int FLIP_HORIZONTAL = 2;
	public static final int FLIP_VERTICAL = 3;
	public static final int ROTATE_ANGLE = 4;
	
	/**
	 * When null, mouse moves produce no pixel readout.
	 */
	private JTextField m_trackingField;
	/**
	 * When set, the canvas is in line-scan mode: the cursor ignores the tool, a press writes the
	 * clicked row and a drag writes a row range.
	 */
	private JTextField m_lineScanField;
	
	//This canvas is used as the color calibration bar
	//any image canvas is derived from this canvas
	//since this canvas is not a member of corresponding 
	//container, the color calibration bar uses virtual
	//magnification, which cannot be affected by any operations
	//from the container. Whereas this canvas (ImageCanvasEigen)
	//is a member of a corresponding container, it uses real magnification
	//which can be affected by container's configuration("zoom-in", "zoom-out", etc...)
	private boolean isCalibrationBar = false;
	/**
	 * Read instead of the real magnification only when isCalibrationBar is true.
	 */
	private double m_virtualMagnification = 1;
	
	/**
	 * Built once in the constructor; items are enabled or disabled on each right-click.
	 */
	private JPopupMenu m_imagePopup;

	public ImageCanvasEigen(ImagePlus imp) {
		super(imp);
		
		MenuActionListener menuListener = new MenuActionListener();
		
		// The three arrays are parallel: index i of each describes the same item, so a new item
		// must be added at the same position in all three.
		String[] menuText    = {PICK_DATA_POINT, PICK_AVERAGE_DATA, DUPLICATE_IMAGE, BACKUP_MES_DATA, RESTORE_ORIGINAL, 
				                MAKE_SNAPSHOT, RESTORE_SNAPSHOT, CORRECT_DISTORTION, SET_AOI_CALIBRATION};
		String[] menuTip     = {"Pick data point for calculation",
				                "Pick ROI average for calculation",
				                "Duplicate current image",
				                "Backup data",
				                "Restore backup data",
				                "Make snapshot of current image",
				                "Restore snapshot",
				                "Correct distortion due to AOI",
				                "Set as AOI calibration"};
		String[] actionCmd   = {PICK_DATA_POINT, PICK_AVERAGE_DATA, DUPLICATE_IMAGE, BACKUP_MES_DATA, RESTORE_ORIGINAL, 
				                MAKE_SNAPSHOT, RESTORE_SNAPSHOT, CORRECT_DISTORTION, SET_AOI_CALIBRATION};
		m_imagePopup = Handler.instance().createPopupMenu(menuText, menuTip, actionCmd, menuListener, null);
	}
	
	/**
	 * One-way switch; nothing in this class clears the flag again.
	 */
	public void setIsCalibrationBar(){
		isCalibrationBar = true;
	}
	
	public void setVirtualMagn(double magn){
		m_virtualMagnification = magn;
	}
	
	public void setCursor(int x, int y, int xMouse, int yMouse){
		// The image must be an ImagePlusEigen or the cast throws.
		ImagePlusEigen ipe = (ImagePlusEigen)imp;
		
		// Without a panel the cursor and the stored xMouse and yMouse are left unchanged.
		if(ipe.getPanel() == null)
			return;
		
		this.xMouse=xMouse; 
		this.yMouse=yMouse; 
		Roi roi = imp.getRoi(); 

		// In line-scan mode the tool is ignored: hand cursor over an ROI handle, crosshair
		// everywhere else.
		if(m_lineScanField != null){
			if (roi!=null && roi.getState()!=Roi.CONSTRUCTING && roi.isHandle(x, y)>=0) 
			     setCursor(handCursor);
			else
			     setCursor(crosshairCursor);
			return;
		}
		
		int toolID = Toolbar.getToolId();
		switch (toolID) { 
		    case Toolbar.MAGNIFIER: 
		    	// On macOS the magnifier shows the default cursor instead of the move cursor.
		    	if(SystemUtils.IS_OS_MAC)
		    		setCursor(defaultCursor);
		    	else
		    		setCursor(moveCursor); 
				break; 
			case Toolbar.HAND: 
				setCursor(handCursor); 
				break; 
			default: 
				// isHandle takes screen coordinates while contains takes image coordinates, which
				// is why both pairs are passed in.
				if (roi!=null && roi.getState()!=Roi.CONSTRUCTING && roi.isHandle(x, y)>=0) 
				    setCursor(handCursor); 
				else if (roi!=null && roi.getState()!=Roi.CONSTRUCTING && roi.contains(xMouse, yMouse)) 
					setCursor(defaultCursor); 
				else 
				    setCursor(crosshairCursor); 
		} 
	}
	
	public void mousePressed(MouseEvent e) {
		// Done before any branch, so right-clicks and calibration-bar presses also make this the
		// active panel.
		ImagePanelRegistry.setImagePanel(((ImagePlusEigen)imp).getPanel());
		
		if(m_lineScanField != null){
			int y = e.getY(); 
			// The screen y is converted to an image row before being shown.
			int yMouse = offScreenY(y);
			m_lineScanField.setText(String.valueOf(yMouse));
		}
		
		//tell cntl that mouse press on this panel
		ImagePlusEigen imLeo = (ImagePlusEigen)imp;
		ImageReviewCntl.instance().setCurerentImage(imLeo);
		
		//If right mouse button was clicked
		if(SwingUtilities.isRightMouseButton(e)){
			if(isCalibrationBar){
				// A calibration bar shows no popup; listeners on the panel react to this property
				// change instead.
				imLeo.getPanel().firePropertyChange("show_dialog", false, true);
				return;
			}else{
				// The image coordinates are stored here because PICK_DATA_POINT in the listener
				// reads them after the popup closes.
				xMouse = offScreenX(e.getX());
				yMouse = offScreenY(e.getY());
				
				boolean isDataType = imLeo.isDataType(0);
				boolean insideROI = false;
				
				// insideROI is true only for a data-type image with an ROI that contains the
				// clicked point.
				if(isDataType && imp.getRoi() != null)
					if(imp.getRoi().contains(xMouse, yMouse)){
						insideROI = true;
					}
						
				MenuElement[] subMenuElems = m_imagePopup.getSubElements();
				// Each element is cast to JMenuItem, so the popup must hold only menu items.
				for(int i = 0; i < subMenuElems.length; i++){
					JMenuItem menuItem = (JMenuItem)(subMenuElems[i]);
					String actionCmd   = menuItem.getActionCommand();
					if(actionCmd.equals(DUPLICATE_IMAGE)){
						menuItem.setEnabled(true);
					}else if(actionCmd.equals(PICK_DATA_POINT)){
						menuItem.setEnabled(isDataType);
					}else if(actionCmd.equals(PICK_AVERAGE_DATA)){
						menuItem.setEnabled(insideROI);
					}else if(actionCmd.equals(BACKUP_MES_DATA)){
						boolean dbType = imLeo.isDataBackupType();
						menuItem.setEnabled(dbType);
					}else if(actionCmd.equals(RESTORE_ORIGINAL)){
						boolean oriImg = ((ImagePlusEigen)imp).hasMeasBackup();
						menuItem.setEnabled(oriImg);
					}else if(actionCmd.equals(MAKE_SNAPSHOT)){
						menuItem.setEnabled(true);
					}else if(actionCmd.equals(RESTORE_SNAPSHOT)){
						// Restoring is offered only when the processor currently holds snapshot
						// pixels.
						menuItem.setEnabled((imp.getProcessor().getSnapshotPixels()!=null));
					}else if(actionCmd.equals(CORRECT_DISTORTION)){
						menuItem.setEnabled(!imLeo.isAOIDistortionCorrected());
					}
				}
				m_imagePopup.show(this, e.getX(), e.getY());
				return;
			}
		}
		
		// Left and middle presses on a calibration bar do nothing further.
		if(isCalibrationBar)
			return;
		
		// Code below is from superclass, with removal of popup menu support
	    int toolID = Toolbar.getToolId(); 
        int x = e.getX(); 
        int y = e.getY(); 
        // Stored in the inherited field; the magnifier branch below reads the modifier bits from
        // it.
        flags = e.getModifiers(); 
        xMouse = offScreenX(x); 
        yMouse = offScreenY(y); 
        
        switch (toolID) { 
        case Toolbar.WAND:
        {
            // code for Wand
            Roi roi = imp.getRoi();
            if (roi!=null && roi.contains(xMouse, yMouse)) {
                Rectangle r = roi.getBounds();
                // An ROI covering the whole image is removed and the wand runs; a smaller ROI hit
                // without Alt is handed to ROI handling instead.
                if (r.width==imageWidth && r.height==imageHeight)
                    imp.killRoi();
                else if (!e.isAltDown()) {
                    handleRoiMouseDown(e);
                    return;
                }
            }
            if (roi!=null) {
                int handle = roi.isHandle(x, y);
                if (handle>=0) {
                    handleRoiMouseDown(e);
                    return;
                }
            }
            // A macro call is recorded only when the recorder is on and the wand traced at least
            // one point.
            int npoints = IJ.doWand(xMouse, yMouse);
            if (Recorder.record && npoints>0)
                Recorder.record("doWand", xMouse, yMouse);
            break;
        }
        case Toolbar.MAGNIFIER:
            // code for Magnifier
            // If isCalibrationBar is true, we should call the implementor's
        	// zoomeIn and zoomOut, for now implemented inside this method
        	if(isCalibrationBar)
        		break;
        	// Alt, Meta or Ctrl zooms out, otherwise in; the controller gets the screen point and
        	// the direction string, and the return skips the ROI handling below.
        	if ((flags & (Event.ALT_MASK|Event.META_MASK|Event.CTRL_MASK)) != 0) 
        	{ 
        		zoomOut(x, y); 
        		ImageReviewCntl.instance().updateCurrentPanel(x, y, "zoom-out");
        	}
        	else
        	{
        		zoomIn(x, y); 
        		ImageReviewCntl.instance().updateCurrentPanel(x, y, "zoom-in");
        	} 
        	return;
        case Toolbar.HAND: 
            // code for Hand
            setupScroll(xMouse, yMouse); 
            break; 
        case Toolbar.DROPPER: 
            // code for Dropper
            setDrawingColor(xMouse, yMouse, IJ.altKeyDown()); 
            break; 
        // Every other tool goes through ROI handling, then the canvas is repainted.
        default: handleRoiMouseDown(e);repaint();
        } 	
	}
	
	public void mouseMoved(MouseEvent e) {
		int x = e.getX(); 
	    int y = e.getY(); 
	    int xMouse = offScreenX(x); 
	    int yMouse = offScreenY(y); 
	    flags = e.getModifiers();
	    
	    // setCursor also overwrites the inherited xMouse and yMouse when a panel exists.
	    setCursor(x, y, xMouse, yMouse);
		
	    if(m_trackingField != null){
	    	ImageProcessor ip  = imp.getProcessor();
	    	String valStr = "";
	    	if(ip != null){
	    		float valuePix = ip.getPixelValue(xMouse, yMouse);
	    		valStr = String.valueOf(valuePix) + ":";
	    	}
	    	// Row comes before column, e.g. value 12.5 at row 40, column 7 gives "12.5:[ 40 , 7
	    	// ]"; without a processor the value part is empty.
	    	String trackingStr = valStr + "[ " + String.valueOf(yMouse) + " , " + String.valueOf(xMouse) + " ]";
	    	m_trackingField.setText(trackingStr);
	    }
	    
	    Roi roi = imp.getRoi(); 
	    // A polygon, polyline or angle still being drawn gets the move event for its rubber band,
	    // and the image is not told about the move.
	    if (roi!=null && (roi.getType()==Roi.POLYGON || roi.getType()==Roi.POLYLINE || roi.getType()==Roi.ANGLE) 
	    && roi.getState()==Roi.CONSTRUCTING) 
	    { 
	    	PolygonRoi proi = (PolygonRoi) roi; 
	    	proi.mouseMoved(e); 
	    	return; 
	    } 
	    // Forwarded only when x is below the image width and y below the image height.
	    if (xMouse<imageWidth && yMouse<imageHeight) 
	        imp.mouseMoved(xMouse, yMouse); 
	}
	
	public void mouseDragged(MouseEvent e) {
		// The superclass handles the drag first, so the ROI bounds read below already reflect it.
		super.mouseDragged(e);
		repaint();
		
		if(m_lineScanField != null){
			Roi roi = imp.getRoi();
			int yy = e.getY(); 
			int yMouse = offScreenY(yy);
			String lineScanStr = null;
			if(roi != null){
				// With an ROI the field shows its top and bottom rows, e.g. y 20 with height 10
				// gives "20-30".
				int roiheight   = (int) roi.getBounds().getHeight();
				int roiYUpLeft  = (int) roi.getBounds().getY();
				int roiYDownRight = roiYUpLeft + roiheight;
				lineScanStr = String.valueOf(roiYUpLeft) + "-" + String.valueOf(roiYDownRight);
			}else{
				// Without an ROI the drag extends what the field holds: empty gives "42" for row
				// 42, "15-30" becomes "15-42", "15" becomes "15-42", and other text stays as it
				// is.
				lineScanStr = m_lineScanField.getText().trim();
				if(StringUtils.isEmpty(lineScanStr))
					lineScanStr = String.valueOf(yMouse);
				else{
					if(lineScanStr.indexOf('-') != -1){
						lineScanStr = lineScanStr.substring(0, lineScanStr.indexOf("-") + 1) + String.valueOf(yMouse);
					}else if(UtilsLeo.isDoubleString(lineScanStr)){
						lineScanStr += "-" + String.valueOf(yMouse);
					}
				}
			}
			m_lineScanField.setText(lineScanStr);
		}
	}
	
	public void mouseExited(MouseEvent e) {
		setCursor(defaultCursor);
		if(m_trackingField != null){
			m_trackingField.setText("");
		}
	}
	
	/**
	 * Returns true unless the panel's container is a TabPanel that refuses the new size; the image
	 * must have a panel.
	 */
	protected boolean tabCanEnlarge(int newWidth, int newHeight){
		boolean enable = true;
		Component container = ((ImagePlusEigen)imp).getPanel().getContainerReference();
		
		if(container != null && container instanceof TabPanel){
			enable = ((TabPanel)container).canEnlarge(newWidth, newHeight);
		}
		
		return enable;
	}
	
	/**
	 * Same rule as tabCanEnlarge, asking the TabPanel whether it may shrink.
	 */
	protected boolean canReduce(){
		boolean enable = true;
		Component container = ((ImagePlusEigen)imp).getPanel().getContainerReference();
		
		if(container != null && container instanceof TabPanel){
			enable = ((TabPanel)container).canReduce();
		}
		
		return enable;
	}
	
	/** Zooms to 'newMagnification'; a calibration bar uses its virtual magnification instead. */
	public void zoomPrecise(double newMagnification) {
		// Compared against the real magnification before the calibration-bar substitution below.
		if(newMagnification == getMagnification())
			return;
		
		// A calibration bar ignores the argument and zooms to its virtual magnification.
		if(isCalibrationBar)
			newMagnification = m_virtualMagnification;
		
		int newWidth = (int)(imageWidth*newMagnification);
		int newHeight = (int)(imageHeight*newMagnification);
		
		// A normal canvas always applies the new magnification; a calibration bar only when its
		// tab accepts the new size.
		if(!isCalibrationBar || (isCalibrationBar && tabCanEnlarge(newWidth, newHeight))){
			setMagnification(newMagnification);
			// updateCanvas derives the drawing size from the magnification just set and resets the
			// source rectangle to the whole image.
			updateCanvas();
			repaint();
		}
	}
	
	/** Zooms in one step. */
	public void zoomIn(int sx, int sy) {
		double currentMag = getMagnification();
		if(isCalibrationBar)
			currentMag = m_virtualMagnification;
		
		// 32 is the upper zoom limit; the next step comes from the inherited zoom-level table.
		if (currentMag>=32)
			return;
		
		double newMag = getHigherZoomLevel(currentMag);   
		int newWidth = (int)(imageWidth*newMag);
		int newHeight = (int)(imageHeight*newMag);
		
		if(!isCalibrationBar || (isCalibrationBar && tabCanEnlarge(newWidth, newHeight))){
			setDrawingSize(newWidth, newHeight);
			setMagnification(newMag);
			repaint();
		}
		
		// For a calibration bar the virtual magnification moves to the new step whether or not the
		// tab accepted the resize.
		if(isCalibrationBar)
			m_virtualMagnification = newMag;
	}

	/** Restores the initial magnification of the panel. */
	public void unzoom() {
		// The target is the magnification the panel recorded at start; zoomPrecise does the
		// resize.
		double initialMag = ((ImagePlusEigen)imp).getPanel().getInitialMagnification();
		if(getMagnification() == initialMag)
			return;
		
		zoomPrecise(initialMag);
	}
	
	/** Zooms out one step around the given screen point. */
	public void zoomOut(int sx, int sy) {
		boolean canFit = false;
		double currentMag = getMagnification();
		if(isCalibrationBar)
			currentMag = m_virtualMagnification;
		
		// 0.03125, that is 1/32, is the lower zoom limit.
		if (currentMag<=0.03125)
			return;
		
		double newMag = getLowerZoomLevel(currentMag);
		//If can reduce the size, continue to run, else return
		if(newMag < 1 && !canReduce()){
			return;
		}
		Dimension d = getPreferredSize();
		double dstW = d.getWidth();
		double dstH = d.getHeight();
		// At step 1 the fit test uses 0.5, so it asks whether the image at half size still exceeds
		// the current canvas size.
		double fit = newMag == 1 ? 0.5d : newMag;

        // If the image at the fit scale is larger than the canvas, the canvas keeps its size and
        // only the visible window changes; otherwise the whole image is shown and the drawing area
        // shrinks.
        if(imageWidth * fit > dstW || imageHeight * fit > dstH){
    		if(!isCalibrationBar){
    			// Window size in image pixels, e.g. canvas width 400 at fit 0.5 gives 800, raised
    			// by one if it would fall short of the canvas.
    			int newWidth = (int)Math.round(dstW/fit);
    			if ((newWidth*fit)<dstW) newWidth++;
    			int newHeight = (int)Math.round(dstH/fit);
    			if ((newHeight*newMag)<dstH) newHeight++;

    			int x = offScreenX(sx);
    			int y = offScreenY(sy);

    			// The window is centred on the clicked image point, then pushed back inside the
    			// image edges.
    			Rectangle r = new Rectangle(x-newWidth/2, y-newHeight/2, newWidth, newHeight);

    			if (r.x<0) r.x = 0;
    			if (r.y<0) r.y = 0;
    			if (r.x+newWidth>imageWidth) r.x = imageWidth-newWidth;
    			if (r.y+newHeight>imageHeight) r.y = imageHeight-newHeight;

    			srcRect = r;
    		}
		}else{
			srcRect = new Rectangle(0, 0, imageWidth, imageHeight);
			setDrawingSize((int)(imageWidth*newMag), (int)(imageHeight*newMag));
			canFit = true;
		}
		// A calibration bar records the new step even when the image did not fit and nothing was
		// resized.
		if(isCalibrationBar)
			m_virtualMagnification = newMag;
		
		// A normal canvas always applies the new magnification; a calibration bar only when the
		// whole image fit.
		if(canFit || !isCalibrationBar){
			setMagnification(newMag);
			repaint();
		}
	}
	
	/**
	 * Replaces the inherited popup handling with one that only reads the event coordinates, so no
	 * menu is shown from here; the popup comes from mousePressed.
	 */
	protected void handlePopupMenu(MouseEvent e) {
		e.getX();
		e.getY();
	}
	
	public void setTrackingField(JTextField trackField){
		m_trackingField = trackField;
	}
	
	public void setLineScanField(JTextField cmp){
		m_lineScanField = cmp;
	}
	
	/**
	 * Resizes to the current image while keeping the zoom, redraws the image and has the
	 * controller refresh.
	 */
	public void refreshImage(){
		resetImage(imp);
		imp.updateAndDraw();
		ImageReviewCntl.instance().refreshImage();
	}
	
	public void updateCanvas() {
		//Recalculates the image width,height and its magnification
		//according to the magnification selected
		double magnification = getMagnification();
		// Width and height are read again because the processor may have been replaced, e.g. a
		// quarter turn swaps them.
		imageWidth = imp.getWidth();
		imageHeight = imp.getHeight();
		int width = (int)(imageWidth*magnification);
	    int height = (int)(imp.getHeight()*magnification);
	    
	    // Resetting to the whole image drops any zoom-out window set by zoomOut.
	    srcRect = new Rectangle(0, 0, imageWidth, imageHeight);
	    
		// The image panel's preferred size is matched so its layout takes the new drawing size.
		setDrawingSize(width, height);
		((ImagePlusEigen)imp).getImagePanel().setPreferredSize(new Dimension(width, height));
    } 
	
	/**
	 * The parameter is not used; the canvas's own image is reloaded. The magnification is saved
	 * first because updateCanvas may reset it.
	 */
	public void resetImage(ImagePlus imp){
		double magnification = getMagnification();
		updateCanvas();
	    setMagnification(magnification);
	}
	
	public void rotateImage(int rotation, double angle){
		ImageProcessor proc = null;
		switch(rotation){
			case ROTATE_LEFT:
				// Quarter turns return a new processor with swapped sides, so it is installed with
				// setProcessor; flips and free rotation edit the processor in place.
				proc = imp.getProcessor().rotateLeft();
				imp.setProcessor(null, proc);
				break;
			case ROTATE_RIGHT:
				proc = imp.getProcessor().rotateRight();
				imp.setProcessor(null, proc);
				break;
			case FLIP_HORIZONTAL:
				imp.getProcessor().flipHorizontal();
				break;
			case FLIP_VERTICAL:
				imp.getProcessor().flipVertical();
				break;
			case ROTATE_ANGLE:
				// ImageJ's rotate turns the pixels by the angle in degrees within the same image
				// size.
				imp.getProcessor().rotate(angle);
				break;
		}
		
		// Must follow the processor change so the canvas takes the possibly swapped width and
		// height.
		updateCanvas();
		setImageUpdated();
		repaint();
		imp.updateAndRepaintWindow();
		ImageReviewCntl.instance().refreshImage();
	}
	
	public boolean shrinkImage(double shrinkRatioX, double shrinkRatioY, boolean rotate){
		
		// The reducer is built from the image and the two ratios; its shrunk processor replaces
		// the current one.
		AverageImageReducer imgReducer = new AverageImageReducer((ImagePlusEigen)imp, shrinkRatioX, shrinkRatioY);
		
		imgReducer.shrink();
		
		ImageProcessor ipShrink = imgReducer.getShrinkedIP();
		// With rotate set, the shrunk result is turned left before it is installed.
		if(rotate)
			imp.setProcessor(null, ipShrink.rotateLeft());
		else
			imp.setProcessor(null, ipShrink);
		
		updateCanvas();
		imp.updateAndDraw();
		ImageReviewCntl.instance().refreshImage();
		repaint();
		
		// Returns true in every case.
		return true;
	}
	
	public void correctAOIDistortion(){
		
		final String CORRECTED_IMAGE = "AOI_corrected_image";
		
		// An image without this property, or one already marked corrected, is refused.
		String identifier = (String)imp.getProperty("CORRECTION_STATUS");
		
		if(identifier == null || identifier.equals(CORRECTED_IMAGE)){
			String[] problemDescription = {"Selected image cannot be corrected for AOI distortion",
										   "It appears that it is already corrected"};
			Handler.instance().popMessage(problemDescription, "Invalid operation", "info");
			return;
		}
		
		Angle angleOfIncidence = null;
		ImagePlusEigen ipe = (ImagePlusEigen)imp;
		// The assignment inside the condition fetches the angle; missing attributes or a missing
		// angle are refused.
		if(ipe.getAttributes() == null  || ((angleOfIncidence = ipe.getAttributes().getAngle()) == null)){
			String[] problemDescription = {"Selected image cannot be corrected for AOI distortion",
				                           "Angle of Incidence(AOI) in not defined",
				                           "Please set AOI in information panel and try again"};
			Handler.instance().popMessage(problemDescription, "No AOI defined", "warning");
			return;
		}
		
		// index 1 holds the angle in degrees, index 0 in radians
		if(angleOfIncidence.getValue(Angle.DEG) == 0 || 
		   angleOfIncidence.getValue(Angle.DEG) == 90){
			// An angle of exactly 0 or 90 degrees is refused.
			String[] problemDescription = {"Selected image cannot be corrected for AOI distortion",
										   "Angle of Incidence(AOI) is defined as " + 
										   UtilsLeo.trimDoubleToString(angleOfIncidence.getValue(Angle.DEG),1),
										   "Please set AOI in information panel and try again"};
			Handler.instance().popMessage(problemDescription, "AOI is invalid", "warning");
			return;
		}
		
		ImageActionsHistory ia = ImageActionsHistory.instance();
		// The history entry is added before the pixels change so the step can be undone.
		ia.addAction(imp, imp.getTitle(), 7);
		
		// The shrink ratio is 1 over the cosine of the angle, e.g. 60 degrees gives cosine 0.5 and
		// ratio 2 along x, with y at 1.
		double shrinkRatio = (1/Math.cos(angleOfIncidence.getValue(Angle.RAD)));
		// The property is set on success so a second correction is refused.
		if(shrinkImage(shrinkRatio, 1, true))
			imp.setProperty("CORRECTION_STATUS", CORRECTED_IMAGE);
		else
			ia.removeLastAction();
	}
	
	/**
	 * Each command is handled by one branch that returns, so only one action runs per event.
	 */
	final class MenuActionListener implements ActionListener{
		private ImageCanvasEigen canvas;

		MenuActionListener(){
			// Keeps the outer canvas so the handlers can read its image and the point stored at
			// the right-click.
			canvas = ImageCanvasEigen.this;
		}

		public final void actionPerformed(ActionEvent e){
			String actionCmd = ((AbstractButton)e.getSource()).getActionCommand();
			
			if(actionCmd.equals(DUPLICATE_IMAGE)){
				ImageReviewCntl.instance().addDuplicateImage((ImagePlusEigen)canvas.imp);
				return;
			}
			
			if(actionCmd.equals(PICK_DATA_POINT)){
				// Uses the image point stored when the popup was opened.
				ImageReviewCntl.instance().convertDataPoint(canvas.xMouse, canvas.yMouse, null);
				return;
			}
			
			if(actionCmd.equals(PICK_AVERAGE_DATA)){
				// Passes the ROI with zero coordinates, so the controller works from the ROI.
				ImageReviewCntl.instance().convertDataPoint(0, 0, canvas.imp.getRoi());
				return;
			}
			
			if(actionCmd.equals(BACKUP_MES_DATA)){
				if(((ImagePlusEigen)canvas.imp).hasMeasBackup()){
					String[] msg = {"Data backup already exist", "Do you want to overwrite it with the new data?"};
					String[] backupOptions = {"Overwrite", "Cancel"};
					// 1 is the index of "Cancel" in the options; "Cancel" or closing the dialog
					// (-1) keeps the old backup.
					int userChoice = Handler.instance().popOptionDialog(msg, "Data backup", "warning", backupOptions, backupOptions[0]);
					// index 1 is "Cancel"
					if(userChoice == 1 || userChoice == -1)
						return;
				}
				((ImagePlusEigen)canvas.imp).backupMeasData();
				((ImagePlusEigen)canvas.imp).firePropertyChange("mes_backup", false, true);
				return;
			}
			
			if(actionCmd.equals(RESTORE_ORIGINAL)){
				((ImagePlusEigen)canvas.imp).restoreMesData();
				canvas.imp.updateAndDraw();
				return;
			}
			
			if(actionCmd.equals(RESTORE_SNAPSHOT)){
				if((canvas.imp.getProcessor().getSnapshotPixels()!=null)){
					// ImageJ's reset copies the snapshot pixels back into the image.
					canvas.imp.getProcessor().reset();
					canvas.imp.updateAndDraw();
				}
				return;
			}
			
			if(actionCmd.equals(MAKE_SNAPSHOT)){
				if((canvas.imp.getProcessor().getSnapshotPixels()!=null)){
					String[] msg = {"Snapshot already exist", "Do you want to overwrite it with the new snapshot?"};
					String[] snpshtOptions = {"Overwrite", "Cancel"};
					// Only "Cancel" (index 1) aborts here; closing the dialog continues and
					// overwrites the snapshot.
					int userChoice = Handler.instance().popOptionDialog(msg, "Snapshot overwrite", "warning", snpshtOptions, snpshtOptions[0]);
					// index 1 is "Cancel"
					if(userChoice == 1)
						return;
				}
				
				// Copies the current pixels into the processor's snapshot buffer, replacing any
				// earlier snapshot.
				canvas.imp.getProcessor().snapshot();
				return;
			}
			
			if(actionCmd.equals(CORRECT_DISTORTION)){
				canvas.correctAOIDistortion();
				return;
			}
			
			if(actionCmd.equals(SET_AOI_CALIBRATION)){
				AOICalibrationCalculator calculator = new AOICalibrationCalculator();
				calculator.setImageSource((ImagePlusEigen)canvas.imp);
				// The fit result decides whether the calibration is installed and which message is
				// shown.
				boolean interpolation = calculator.getInterpolationFit();
				
				String[] message = new String[2];
				if(interpolation){
					ImageReviewCntl.instance().setAOICalibration(calculator.getCalibration());
					ImageReviewCntl.instance().setUseAOICalibration(true);
					message[0] = "Calibration image is set successfully";
					message[1] = "You can now use it in all the calculations";
					Handler.instance().popMessage(message, "Calibration is done", "info");
				}else{
					message[0] = "There was a problem during the calibration";
					message[1] = "Operation is aborted, please check the log for details";
					Handler.instance().popMessage(message, "Calibration failed", "warning");
				}
			}
		}
	}
}
