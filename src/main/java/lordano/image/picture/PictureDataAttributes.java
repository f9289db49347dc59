package lordano.image.picture;

import ij.gui.Roi;

import java.awt.Graphics;

import org.apache.log4j.Category;

import lordano.core.Math.Parameter;

/**
 * State of one measurement point on a picture: its position, marker roi, result text roi and
 * copies of the measured parameters.
 */
public class PictureDataAttributes  {

	private static final Category logger=Category.getInstance(PictureDataAttributes.class);
	private int positionX;
	private int positionY;
	private Roi roi;
	private Roi textRoi;
	private Parameter[] measuredParameters;
	
	public PictureDataAttributes(final int positionX, final int positionY, final Parameter[] parameters) {
		this.positionX = positionX;
		this.positionY = positionY;
		setMeasuredParameters(parameters);
	}

	public void setMeasuredParameters(final Parameter[] parameters){
		// Parameters are cloned so later changes to the caller's array do not affect this point.
		// Null or empty input leaves the previous parameters in place; a clone failure is logged
		// and leaves the rest of the array null.
		if(parameters != null && parameters.length > 0){
			measuredParameters = new Parameter[parameters.length];
			try{
				for(int i = 0; i < parameters.length; i++){
					measuredParameters[i] = (Parameter)parameters[i].clone();
				}
			} catch (CloneNotSupportedException e) {
				logger.warn("Problem cloning  parameter",e);
			}
		}
	}

	public void setTextRoi(TextRoi_Results textROI) {
		this.textRoi = textROI;
	}

	public Roi getTextROI() {
		return textRoi;
	}

	/**
	 * redraws mark point graphics on the canvas
	 * @param g
	 */
	public void updateRoi(Graphics g) {
		/** the marker drawn by two roi's:  pickpoint and results text roi
		 */
		
		if(textRoi != null)
		    textRoi.draw(g);
		// The text roi is drawn first, so the marker roi is drawn over it.
		if(roi != null)
		    roi.draw(g);
	}

	public void setROI(Roi roi) {
		this.roi = roi;
	}

	public Roi getROI() {
		return roi;
	}

	/**
	 * @return Parameter[]
	 */
	public Parameter[] getMeasuredParameters() {
		return measuredParameters;
	}

	// sets the position and moves the marker roi there
	public void setLocation(int xN, int yN) {
		this.positionX = xN;
		this.positionY = yN;
		// The marker roi, when present, is moved along with the stored position.
		if (roi != null)
			roi.setLocation(positionX, positionY);
	}

	/**
	 * @return int[]
	 */
	public int[] getLocation() {
		int[] coords = { positionX, positionY };
		return coords;
	}

	public double getDistance(final int fromX, final int fromY) {
		// Plain Euclidean distance in pixels, e.g. from (0,0) to (3,4) it is 5.
		return java.lang.Math.sqrt( (fromX - positionX)*(fromX - positionX) + 
				(fromY - positionY)*(fromY - positionY));
	}
	
	// aux for transient display
	public String[] getMeasuredValues() {
		// Returns null when there are no measured parameters.
		String[] values = null;
		if (measuredParameters != null) {
			int len = measuredParameters.length;
			values = new String[len];
			for (int i = 0; i < len; i++) 
				values[i] = measuredParameters[i].getDisplayValue();
				
		}
		return values;
	}



	/**
	 * is true if measuring tool contains given point
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean isROI(int x, int y) {
		boolean r = false;
		// Without a marker roi no point is hit.
		if(roi != null)
			r = roi.contains(x,y);
		return r;
		
	}

}
