/*
 * Extends an ImageJ image with ellipsometry bookkeeping: a data-type tag and the type it started
 * as, named rois each optionally mapped to a film stack, a default film stack for the whole map
 * and the main roi, a duplicate of the measured pixels and one cached measurement point.
 * Processing code calls canProcessData first so the measured values are duplicated before the
 * processor changes, and getMesPixelValue and the point builders then read from that copy. Changes
 * to data type, calibration, processor, rois and the backup are announced through a property
 * change helper created on the first listener. Drawing goes to an ImagePanel made on demand rather
 * than an ImageJ window.
 */
package lordano.image;

import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.ImageCanvas;
import ij.gui.Roi;
import ij.measure.Calibration;
import ij.process.ImageProcessor;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.FilmStack;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class ImagePlusEigen extends ImagePlus{
	
	/**
	 * Data type codes; each is also the index of its label in IMAGE_DATATYPE_DISPLAY, so the two
	 * must stay in the same order.
	 */
	public static final int MEASUREMENT_DATA=0;
	public static final int CALCULATION_DATA=1;
	public static final int SIMULATION_DATA=2;
	public static final int PROCESSED_DATA=3;
	public static final int ERROR_DATA=4;
	public static final int ORIGINAL_IMAGE_DATA=5;
	public static final int LINESCAN_CALC_PLOT=6;
	public static final int NONE=7;

	/**
	 * Labels indexed by the data type codes, from MEASUREMENT_DATA at 0 to NONE at 7.
	 */
	public static final String [] IMAGE_DATATYPE_DISPLAY=
	{
		"Measurement Data", 
		"Calculation Data",
		"Simulation Data",
		"Processed Data",
		"Error Data",
		"Standard Image", 
		"LineScan",
		"Image"
	};
	
	public static final String IMAGE_NAME="image_name";
	public static final String IMAGE_LOCATION="image_location";
	public static final String CALC_PARAMETER_NAME="param_name";
	public static final String LINESCAN_DATA="linescan_data";
	public static final String LINESCAN_COORDINATES="linescan_coord";
	public static final String SCALE_BAR="scale_bar";
	
	/**
	 * The two values below are compared against this property by isAOICalibrationMatch and
	 * isAOIDistortionCorrected; an image with no status property is treated like a corrected one.
	 */
	public static final String IMAGE_CORRECTION_STATUS="CORRECTION_STATUS";
	public static final String AOI_CORRECTED_IMAGE="AOI_corrected_image";
	public static final String AOI_DISTORTED_IMAGE="AOI_distorted_image";
	public static final String PLOT_GROUP_ID="group_id";
	public static final String CALC_PARAMETERS="calc_param";
	
	/**
	 * Pseudo roi names: ALL_MAP stands for the whole image and DEFAULT_ROI for ImageJ's current
	 * roi; both route to defaultFilmstack rather than a per-roi mapping, and removeROI refuses
	 * ALL_MAP.
	 */
	public static final String ALL_MAP="Full_Map";
	public static final String DEFAULT_ROI="Default Roi";
	
	/**
	 * Event names passed to firePropertyChange; the values carried are only false and true (true
	 * and false on roi removal), so listeners go by the name.
	 */
	public static final String CALIBRATION_PROPERTY="calibration_prop";
	public static final String PROCESSOR_CHANGE_PROPERTY="processor_changed_prop";
	public static final String DATATYPE_CHANGE_PROPERTY="datatype_changed_prop";
	public static final String ROI_CHANGE_PROPERTY="roi_changed";
	public static final String MES_BACKUP_PROPERTY="mes_backup";

    
	/**
	 * Until the first addPropertyChangeListener this stays null and firePropertyChange does
	 * nothing.
	 */
	private PropertyChangeSupport changeSupport;
	/**
	 * -1 means unset; getDisplayDataType shows it as Unknown.
	 */
	private int dataType=-1;	
	/**
	 * Recorded once, by the first setDataType call or by createImagePlusEigen, and left unchanged
	 * after that.
	 */
	private int originalDataType=-1; //save the original data type
	private FilmStack defaultFilmstack;
	/**
	 * Roi name to FilmStack; created by mapFilmstack when first needed.
	 */
	private HashMap roiFilmstackMap;
	/**
	 * Roi name to a clone of the registered Roi, bound to this image; created by registerROI when
	 * first needed.
	 */
	private HashMap roiMap;
	private ImageDataAttributes attributes;
	private ImagePanel panel;
	/**
	 * Result of the last isAOICalibrationMatch; when true the point builders replace the point's
	 * angle with the per-pixel corrected angle.
	 */
	private boolean aoiMatched;
	/**
	 * One reused point handed out by getMeasPt and makeMeasPt, so a caller's point changes on the
	 * next call; cleared by resetCalcCache and by any attribute change.
	 */
	ElliPt measPoint;
	/** Copy of the measured data kept apart from display processing (ImageJ's processor keeps none). */
	private ImageProcessor mesBackup;
	
	public ImagePlusEigen(String title, ImageProcessor ip) 
	{
		super(title, ip);
		this.dataType=MEASUREMENT_DATA;
	}
	
	public ImagePlusEigen(String title, ImageStack stack) 
	{
		super(title, stack);
		this.dataType=MEASUREMENT_DATA;
	}
	
	/**
	 * An AWT image is tagged as an ordinary picture, so canProcessData makes no backup for it and
	 * isTextExportable refuses it.
	 */
	public ImagePlusEigen(String title, Image img) 
	{
		super(title, img);
		this.dataType=ORIGINAL_IMAGE_DATA;
	}

	/**
	 * Leaves the ImageJ image without a processor; createImagePlusEigen fills in type and
	 * calibration afterwards.
	 */
	public ImagePlusEigen() 
	{
		//empty ip
        this.dataType=MEASUREMENT_DATA;
	}

	/**
	 * Builds an empty companion image for processed results: same type and calibration, data type
	 * PROCESSED_DATA, the first-known data type carried over, fresh clones of each registered roi
	 * and of the main roi, a cloned attribute object and the property entries. No pixels and no
	 * film stack mappings are copied.
	 */
	public ImagePlusEigen createImagePlusEigen()
	{
		ImagePlusEigen imageEigen=new ImagePlusEigen();			
		imageEigen.setType(this.getType());			
		imageEigen.setCalibration(this.getCalibration());
				
		//set the data type to PROCESSED_DATA
		imageEigen.dataType=PROCESSED_DATA;
		// Example: an original with dataType MEASUREMENT_DATA and originalDataType -1 gives the
		// copy originalDataType 0; an original that already recorded a type passes that one on.
		imageEigen.originalDataType=
		(originalDataType==-1)?dataType:originalDataType;
				
		//copy the roi map 
		if(roiMap!=null && !roiMap.isEmpty())
		{
			Set names=roiMap.keySet();
			
			Iterator iter=names.iterator();
			String name;
			
			while(iter.hasNext())
			{
				name=(String)iter.next();
				// registerROI clones again and binds the clone to the new image, so each image
				// moves its own rois.
				imageEigen.registerROI(name, (Roi)roiMap.get(name));
			}
		}						
		
		//transfer the main roi
		if(getRoi()!=null)
			imageEigen.setRoi((Roi)(getRoi().clone()));
							
		//copy the attributes
		if(attributes!=null)					
			imageEigen.setAttributes((ImageDataAttributes)attributes.clone());
		
		//copy the properties
		if(getProperties()!=null)
		{
			// The properties are copied into the new image's own table (setProperty makes it).
			getProperties().forEach((key,value)->imageEigen.setProperty((String)key,value));
		}
		
		return imageEigen;
	}

	public void resetCalcCache() {
		
		  this.measPoint=null;
	}
	
	/**
	 * Only images of measured, calculated, simulated, error, NONE or unset type that lack a backup
	 * are copied, and the copy's result is returned; every other case returns true. The
	 * MES_BACKUP_PROPERTY event fires after the attempt whether or not it succeeded.
	 */
	public boolean canProcessData()
	{
		if(!hasMeasBackup() && dataType!=ORIGINAL_IMAGE_DATA
		&& dataType!=PROCESSED_DATA && dataType!=LINESCAN_CALC_PLOT)
		{
				  boolean isBackedUp=backupMeasData();
				  this.firePropertyChange(MES_BACKUP_PROPERTY, false, true);
				  return isBackedUp;
		}
		else
			return true;
	}

	public boolean hasMeasBackup()
	{
		return mesBackup!=null;
	}

	/**
	 * Duplicates the current processor so later processing of ip leaves the copy untouched;
	 * returns false when there is no processor, as after the no-argument constructor, and a second
	 * call replaces the copy.
	 */
	public boolean backupMeasData()
	{
		if(ip==null)
			return false;
		mesBackup=ip.duplicate();
		return true;
	}

	/**
	 * Installs a duplicate rather than the backup itself, so the backup survives further
	 * processing and can be restored again.
	 */
	public void restoreMesData()
	{
		if(mesBackup!=null)
			setProcessor(mesBackup.duplicate());
	}

	/** The measured value at a pixel: from the backup when there is one, else from the processor. */
	public float getMesPixelValue(int x, int y)
	{
		// Reading the backup keeps results in measured units even after ip has been changed by
		// processing.
		return (mesBackup!=null?mesBackup:ip).getPixelValue(x,y);
	}

	/** Measured values at the pixels along a line roi. */
	public double[] getMesPixels(Roi roi)
	{
		// getContainedPoints gives the covered pixels in the roi's own order, so values[i] lines
		// up with coords 2i and 2i+1 from getLineCoordinates for the same roi.
		java.awt.Point[] pts=roi.getContainedPoints();
		double[] values=new double[pts.length];
		for(int i=0;i<pts.length;i++)
			values[i]=getMesPixelValue(pts[i].x,pts[i].y);
		return values;
	}

	/** Pixel coordinates along a line roi, packed as x0,y0,x1,y1,... */
	public static int[] getLineCoordinates(Roi roi)
	{
		java.awt.Point[] pts=roi.getContainedPoints();
		// Two ints per point: a roi covering three pixels gives length 6, laid out
		// x0,y0,x1,y1,x2,y2.
		int[] coords=new int[2*pts.length];
		for(int i=0;i<pts.length;i++)
		{
			coords[2*i]=pts[i].x;
			coords[2*i+1]=pts[i].y;
		}
		return coords;
	}

	/**
	 * True for every type except standard images, line scan plots and NONE, including the unset
	 * -1.
	 */
	public boolean isDataBackupType()
	{
		if(dataType==ORIGINAL_IMAGE_DATA || dataType==LINESCAN_CALC_PLOT
		  || dataType==NONE)
			return false;
		else
			return true;
	}

	/**
	 * The first call records the starting type: a switch straight to PROCESSED_DATA records the
	 * type held before it (MEASUREMENT_DATA after the title-and-processor constructors), any other
	 * type records itself.
	 */
	public void setDataType(int type)
	{
		//save the original data type
		if(originalDataType==-1)
		{
			if(type==PROCESSED_DATA)
				originalDataType=dataType;
			else
				originalDataType=type;
		}
		
		dataType = type;
		this.firePropertyChange(DATATYPE_CHANGE_PROPERTY, false, true);
	}
	
	/**
	 * With an AOI calibration active, an image with no status or the corrected status matches a
	 * calibration holding corrected data, and a distorted image matches one that does not; on a
	 * match this image becomes the calibration's target. With none active it returns true but
	 * clears aoiMatched, so no angle correction is applied.
	 */
	public boolean isAOICalibrationMatch() {
		  boolean isMatched=true;
		  if(ImageReviewCntl.instance().isAOICalibration()) {
			  AOICalibration correction=ImageReviewCntl.instance().getAOICalibration(); 
			  if(getProperty(IMAGE_CORRECTION_STATUS)==null ||
			  ((String)getProperty(IMAGE_CORRECTION_STATUS)).equals(AOI_CORRECTED_IMAGE))
			  {			
					this.aoiMatched=correction.isCorrectedData()?true:false;									
			  }
			  else
					this.aoiMatched=correction.isCorrectedData()?false:true;
			  isMatched=this.aoiMatched;
						  
			 //register image with AOI calibration
			 if(this.aoiMatched)
				 correction.setTargetImage(this); 
		  }
		  else
				this. aoiMatched=false;
		 return isMatched;
	}

	/**
	 * True unless the status property equals the distorted value; a missing status counts as
	 * corrected.
	 */
	public boolean isAOIDistortionCorrected() {
		
		if(getProperty(IMAGE_CORRECTION_STATUS)==null ||
		  !((String)getProperty(IMAGE_CORRECTION_STATUS)).equals(AOI_DISTORTED_IMAGE)) 
			  return true;
		else
		 	  return false;		
	}

	public boolean isOriginalDataType(int type)
	{			
		if(this.originalDataType==type)
		  return true;
		else
		  return false;

	}
	
	/**
	 * Standard images and NONE are excluded on both the current and the starting type, so a
	 * processed copy of a standard image is not exportable either.
	 */
	public boolean isTextExportable()
	{
		if(dataType==ORIGINAL_IMAGE_DATA || dataType==NONE 
		|| originalDataType==ORIGINAL_IMAGE_DATA || originalDataType==NONE)
			return false;
		else
			return true;
	}
	
	public boolean isDataType(int type)
	{			
		if(this.dataType==type)
		return true;
		else
		return false;
			
	}
	
	/**
	 * Indexes the label table directly, so dataType must be -1 or 0 to 7.
	 */
	public String getDisplayDataType() {
		if(dataType!=-1)
			return IMAGE_DATATYPE_DISPLAY[dataType];
		else
			return "Unknown";
	}
	
	/**
	 * Falls back to the current type's label while no starting type is recorded.
	 */
	public String getDisplayOrigDataType() {
		if(originalDataType!=-1)
			return IMAGE_DATATYPE_DISPLAY[originalDataType];
		else
			return getDisplayDataType();
	}
	
	public void setDefaultFilmstack(FilmStack defaultFilmstack) {
		this.defaultFilmstack = defaultFilmstack;
	}

	public FilmStack getDefaultFilmstack() {
		return defaultFilmstack;
	}
	
	/**
	 * Takes over the other image's map objects themselves, so later roi or film stack changes made
	 * through either image show in both.
	 */
	public void transferMapping(ImagePlusEigen image)
	{
		this.defaultFilmstack=image.defaultFilmstack;
		this.roiFilmstackMap=image.roiFilmstackMap;
		this.roiMap=image.roiMap;
	}
	
	/**
	 * DEFAULT_ROI gives ImageJ's current roi; any other name, ALL_MAP included, is looked up in
	 * the registered map and gives null when absent.
	 */
	public Roi getRoi(String roiName)
	{
		Roi roi=null;
		
		if(roiName.equals(DEFAULT_ROI))
		{
			roi=getRoi();
		}
		else
		{
			if(this.roiMap!=null && !roiMap.isEmpty())
			{
				roi=(Roi)roiMap.get(roiName);
			}
		}
		
		return roi;
	}
	
	/**
	 * Registered names in map order, then ALL_MAP, then DEFAULT_ROI only while a current roi
	 * exists; ArrayUtils.add accepts the null from getRegisteredROINames, so the result holds at
	 * least ALL_MAP.
	 */
	public String[] getRoiNames() {
		String [] names=null;
				
		names=getRegisteredROINames();	
		names=(String[])ArrayUtils.add(names, ALL_MAP);
		
		if(getRoi()!=null)
			names=(String[])ArrayUtils.add(names, DEFAULT_ROI);
		
		return names;
	}
	
	/**
	 * Returns null, not an empty array, when nothing is registered.
	 */
	public String[] getRegisteredROINames()	{
		
		String [] names=null;
		
		if(this.roiMap!=null && !roiMap.isEmpty())
		{
			Set nameSet=roiMap.keySet();
			names=new String[nameSet.size()];
			nameSet.toArray(names);
		}
				
		return names;
	}
	
	/**
	 * Returns false only when no roi was ever registered or the new name is taken; an unknown old
	 * name still returns true with nothing moved. The film stack mapping moves with the roi so
	 * both maps keep the same key.
	 */
	public boolean changeROIName(String oldROIName, String newROIName)	{
		
		if(this.roiMap==null || roiMap.containsKey(newROIName))
			return false;
		
		//change the flm roi map
		if(this.roiFilmstackMap!=null && !roiFilmstackMap.isEmpty())
		{
			if(roiFilmstackMap.containsKey(oldROIName))
			{			
				 FilmStack filmstack=(FilmStack)roiFilmstackMap.remove(oldROIName);
				 roiFilmstackMap.put(newROIName, filmstack);
			}
		}
		
		//change the roi map
		if(roiMap.containsKey(oldROIName))
		{			
			 Roi roi=(Roi)roiMap.remove(oldROIName);
			 roiMap.put(newROIName, roi);
		}	
		
		return true;
	}
	
	/**
	 * The live map, null before the first mapFilmstack.
	 */
	public Map getRoiFlmMap()
	{
		return this.roiFilmstackMap;
	}
	
	/**
	 * Rows read "roi-->filmstack", pseudo names showing the default film stack and unmapped names
	 * left bare. rows starts with one slot that is never filled, so the result is one longer than
	 * getRoiNames with a null first entry: rois A mapped to F and no current roi give {null,
	 * "A-->F", "Full_Map"}.
	 */
	public String[] getDisplayedRoiLinks() {
		
		String[] rows=new String[1];		
		String[] roiNames=getRoiNames();
		
		for(int i=0; i<roiNames.length; i++)
		{
			//combine the roi name and flm name
			String roiName=roiNames[i];
			
			if(roiNames[i].equals(ALL_MAP) || roiNames[i].equals(DEFAULT_ROI))
			{
				if(this.defaultFilmstack!=null)
					roiName=new StringBuilder().
							  append(roiName).
							  append("-->").
							  append(defaultFilmstack.getName()).
							  toString();
			}
			else
			{
				if(this.roiFilmstackMap!=null && roiFilmstackMap.containsKey(roiName))
				{
					FilmStack flmStack=  (FilmStack)roiFilmstackMap.get(roiName);
					
					if(flmStack!=null)
					roiName=new StringBuilder().
					  append(roiName).
					  append("-->").
					  append(flmStack.getName()).
					  toString();
	
				}
			}

			rows = (String[])ArrayUtils.add(rows, roiName);		
		}
			
		return rows;
	}
	
	/**
	 * Pseudo names clear the default film stack and always succeed; other names succeed only if a
	 * mapping exists, otherwise a warning pops and false is returned. The roi itself stays
	 * registered.
	 */
	public boolean unMapFilmstack(String roiName)
	{
		boolean isRemoved=false;
		
		if(roiName.equals(ALL_MAP) || roiName.equals(DEFAULT_ROI))
		{
		    defaultFilmstack=null;    
			 isRemoved=true;
		}		
		else
		{
			if(this.roiFilmstackMap!=null && !roiFilmstackMap.isEmpty() && roiFilmstackMap.containsKey(roiName))
			{
		
				roiFilmstackMap.remove(roiName);
				isRemoved=true;
			}
			else{
				String [] message= new String[2];						
				message[0]="Can not assign filmstack to specified ROI";
				message[1]="ROI name: "
					+roiName+"  filmstack mapping is not found";
	
				Handler.instance().popMessage(message,"ROI mapping is not found", "warning");
			}
		}
		
		return isRemoved;
	}
	
	/**
	 * Pseudo names set defaultFilmstack and then also go into the per-roi map under their own
	 * name; other names must be registered first or a warning pops and false is returned.
	 */
	public boolean mapFilmstack(String roiName, FilmStack filmstack)
	{
		boolean canMapStack=true;
		
		if(StringUtils.isEmpty(roiName))
		{
			String [] message= new String[2];						
			message[0]="Selected ROI name is invalid"; 	
			message[1]="Please select correct ROI name";                                                   		
			Handler.instance().popMessage(message,"ROI name is incorrect ", "warning");
			return false;
		}
		
		if(roiName.equals(ALL_MAP) || roiName.equals(DEFAULT_ROI))
		{
		    defaultFilmstack=filmstack;    
		}		
		else
		{
			if(roiMap==null || roiMap.isEmpty() || !roiMap.containsKey(roiName))
			{
				String [] message= new String[2];						
				message[0]="Can not unmap filmstack to specified ROI";                                                   		
				message[1]="ROI name: "+roiName+"  is not found";
                                                     		
				Handler.instance().popMessage(message,"ROI is not found", "warning");
				canMapStack=false;
			}
		}
		
		if(canMapStack)
		{
			if(roiFilmstackMap==null)
				roiFilmstackMap=new HashMap();
			
			if(roiFilmstackMap.containsKey(roiName))
			{
				String [] message= new String[2];						
				message[0]="ROI : "+roiName+" has already filmstack assigned";                                                   		
				message[1]="Do you want to assign the new filmstack?";
				String [] option={"Map Filmstack","Cancel"};     
						  
				// The dialog result is taken as the chosen option's index: 1 is Cancel, and any
				// other value replaces the mapping.
				switch(Handler.instance().popOptionDialog(message,"Has already filmstack mapped","info",option,option[1]))
				{
					default: //replace the mapping
							roiFilmstackMap.remove(roiName);
							roiFilmstackMap.put(roiName, filmstack);
					break;
					
					case 1: //cancel the mapping
							canMapStack=false;
					break;
				}
			}
			else
				roiFilmstackMap.put(roiName, filmstack);
		}
		
		return canMapStack;
	}
	
	/**
	 * The attribute must be non-null; its listener drops the cached point on any change, so the
	 * next point picks up the new angle, wavelength or parameter.
	 */
	public void setAttributes(ImageDataAttributes attribute)
	{
		this.attributes=attribute;
		
		//when an attribute changes, set the cached point to null
		this.attributes.addPropertyChangeListener(new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) {
				  measPoint=null;								
			}			
				
		});
	}
	
	public ImageDataAttributes getAttributes()
	{
		return this.attributes;
	}
	
	public boolean hasMeasAttribute()
	{
		if(this.attributes==null)
		return false;
		else
		return true;
	}
	
	/**
	 * Stores a clone bound to this image, so later edits to the caller's roi are not seen; an
	 * existing name is overwritten, a null roi is ignored yet returns true, and a failed clone
	 * returns false.
	 */
	public boolean registerROI(String name, Roi roi)
	{
		boolean isAdded=true;
		
		if(this.roiMap==null)
			this.roiMap=new HashMap();
		

			try{
				if(roi!=null)
				{
					Roi newRoi=(Roi)roi.clone();
					newRoi.setImage(this);
					roiMap.put(name, newRoi);
					firePropertyChange(ROI_CHANGE_PROPERTY, false, true);
				}
			}catch(Exception e){
				isAdded=false;
			}
		
		
		
		return isAdded;
	}
	
	/**
	 * The names are copied first because removeROI edits the map inside the loop; each removal
	 * drops its film stack mapping and fires its own event, and one more event follows.
	 */
	public void removeAllRoi()	{
		
		if(roiMap==null || roiMap.isEmpty())
			return;
		 
		Set nameSet=this.roiMap.keySet();
		String [] roiNames=new String[nameSet.size()];
		
		nameSet.toArray(roiNames);
		
		for(int i=0; i<roiNames.length; i++) {
		
			removeROI(roiNames[i]);
		}
		
		firePropertyChange(ROI_CHANGE_PROPERTY, true, false);
		
	}
	
	/**
	 * ALL_MAP is never removable. DEFAULT_ROI kills ImageJ's current roi and counts as success
	 * even when there was none, then the map is still checked, so a roi registered under that name
	 * goes too.
	 */
	public boolean removeROI(String roiName)
	{
		boolean isRemoved=false;
		
		if(StringUtils.isEmpty(roiName))
			return isRemoved;
				
		if(roiName.equals(ALL_MAP))
		{
			return false;
		}
		else if(roiName.equals(DEFAULT_ROI))
		{
			if(getRoi()!=null)
				killRoi();
				
			isRemoved=true;
		}
		
		if(roiMap!=null && roiMap.containsKey(roiName))
		{
			roiMap.remove(roiName);
			
			//remove the filmstack map as well
			if(roiFilmstackMap!=null && roiFilmstackMap.containsKey(roiName))
			{
				roiFilmstackMap.remove(roiName);
			}
			
			firePropertyChange(ROI_CHANGE_PROPERTY, true, false);
			isRemoved=true;
		}
		
		return isRemoved;
	}

	/**
	 * Pseudo names give the default film stack, other names their mapping or null; an empty or
	 * null name gives null.
	 */
	public FilmStack getMappedFilmstack(String roiName)
	{
		FilmStack flm=null;
		
		if(StringUtils.isEmpty(roiName))
			return null;
				
		if(roiName.equals(ALL_MAP) || roiName.equals(DEFAULT_ROI))
		{
			flm=defaultFilmstack;
		}
		else
		{
			if(roiFilmstackMap!=null 
			   && !roiFilmstackMap.isEmpty()
			   && roiFilmstackMap.containsKey(roiName))
			{
				flm=(FilmStack)roiFilmstackMap.get(roiName);
			}
		}
		
		return flm;
	}

	  /**
	   * Returns the shared point filled with the measured value at (X, Y), or null when there is
	   * no processor or the value fails the float check. The first call builds the point from the
	   * attributes, so they must be set; later calls only update the value. On a matched AOI
	   * calibration the angle becomes the corrected angle for that pixel.
	   */
	  public ElliPt getMeasPt(int X, int Y) {
		  boolean canGetMes=false;
		  int par_type;
		  float mesValue;
		  
		  if(isProcessor()==true && UtilsLeo.isValidFloatNumber(mesValue=getMesPixelValue(X,Y))) {//valid value		  
			   if(measPoint==null) {
				    par_type=this.attributes.getParameterIndex();
					measPoint= new ElliPt(mesValue,par_type, new Angle(this.attributes.getAngle()), // own copy: the AOI correction writes into it
					this.attributes.getWavelength());
				    measPoint.setSD(this.attributes.getSD());
				    
				    if(this.attributes.hasFixedParameter()) {
				    	measPoint.setFixedMesParameter(this.attributes.getFixedParameter());
				    }
					
			   } else {	
			   measPoint.setBidrant(1); // as a new point: setValue sets 2 for a phase above 180 only
			   measPoint.setValue(measPoint.getUnit(),mesValue);
			   }
			   
			   //check if the AOI correction data needed for delta data
			   if(this.aoiMatched==true) {
					  double angle=ImageReviewCntl.instance().getAOICalibration().getCorrectedAngle(X,Y);
					  this.measPoint.getAngle().setValue(1, angle);
			   }
			   
			   canGetMes=true;
		   }
	  
		  if(canGetMes==true)
			  return measPoint;
		 else
			 return null;
	  }
	
	/**
	 * Like getMeasPt, but the value comes from the caller instead of the pixels and no processor
	 * is needed; X and Y are used only for the corrected angle.
	 */
	public ElliPt makeMeasPt(double mesValue, int X, int Y) {
		  boolean canGetMes=false;
		  int par_type;
		  
		  if(UtilsLeo.isValidDoubleNumber(mesValue)) {//valid value		  
			   if(measPoint==null) {
				    par_type=this.attributes.getParameterIndex();
					measPoint= new ElliPt(mesValue,par_type, new Angle(this.attributes.getAngle()), // own copy: the AOI correction writes into it
					this.attributes.getWavelength());
				    measPoint.setSD(this.attributes.getSD());
				    
				    if(this.attributes.hasFixedParameter()) {
				    	measPoint.setFixedMesParameter(this.attributes.getFixedParameter());
				    }
					
			   } else {	
			   measPoint.setBidrant(1); // as a new point: setValue sets 2 for a phase above 180 only
			   measPoint.setValue(measPoint.getUnit(),mesValue);
			   }
			   
			   //check if the AOI correction data needed for delta data
			   if(this.aoiMatched==true) {
					  double angle=ImageReviewCntl.instance().getAOICalibration().getCorrectedAngle(X,Y);
					  this.measPoint.getAngle().setValue(1, angle);
			   }
			   
			   canGetMes=true;
		   }
	  
		  if(canGetMes==true)
			  return measPoint;
		 else
			 return null;
	  }


	
	/** The canvas of this image's panel: the image has no ImageJ window, whose canvas ImageJ looks for (its rois need one). */
	public ImageCanvas getCanvas()
	{
		return panel!=null?panel.getCanvas():super.getCanvas();
	}

	public ImagePanel getImagePanel()
	{
		return getPanel();
	}
	
	/**
	 * Creates the panel on first request, and getImagePanel is the same call; draw and the repaint
	 * methods do nothing until a panel exists.
	 */
	public ImagePanel getPanel()
	{
		if(panel==null)
		   panel=new ImagePanel(this);
   	  
		return panel;
	}
	
	 /** Updates the image display. */
    public void draw()
    {
        if(panel!=null)
            panel.getCanvas().repaint();   
    }
    
    /** Updates the image display. */
    public void draw(int x, int y, int width, int height)
    {
            if(panel!=null)
                {
                    ImageCanvas canvas=panel.getCanvas();
                    // Scales the image rectangle to screen pixels: at magnification 2 a 10 by 5
                    // region repaints 20 by 10 pixels from the screen position of (x, y).
                    double mag=canvas.getMagnification();
                    canvas.repaint(canvas.screenX(x), canvas.screenY(y),
                            (int)(width*mag), (int)(height*mag));
                }        
    }

    /** Updates this image from the current pixel data. */
    public void updateAndDraw()
    {
        if(ip!=null)
        {
            // Marks the canvas image as stale so the repaint rebuilds it from the processor;
            // nothing happens without a processor.
            if(panel!=null)
            	panel.getCanvas().setImageUpdated();
            
            draw();            
        }
    }
    
    /**
     * Repaints the canvas and then the panel around it; does nothing without a panel.
     */
    public void repaintWindow()
    {
        if(panel!=null)
            {
                draw();
                panel.repaint();
            }
    }
    
    public void updateAndRepaintWindow()
    {
        if(panel!=null)
            {
                updateAndDraw();
                panel.repaint();
            }
    }
	
	 public void setCalibration(Calibration cal)
	 {
		super.setCalibration(cal);
		// Fires after ImageJ has stored the calibration, so listeners read the new one.
		firePropertyChange(CALIBRATION_PROPERTY, false, true);
	 }
	 
	 public void setProcessor(String title,ImageProcessor ip) 
	 {
		 super.setProcessor(title, ip);
	     // Listeners are told only after ImageJ has installed the new processor.
	     firePropertyChange(PROCESSOR_CHANGE_PROPERTY, false, true);
	 }
	
	 /** 
     * Add a PropertyChangeListener to the listener list.
     * The listener is registered for all properties.
     *
     * @param listener  The PropertyChangeListener to be added
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) 
    {
        if(listener==null)
            return;
        if(changeSupport==null)
            changeSupport=new PropertyChangeSupport(this);
        
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Remove a PropertyChangeListener from the listener list.
     * This removes a PropertyChangeListener that was registered
     * for all properties.
     *
     * @param listener  The PropertyChangeListener to be removed
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) 
    {
        if(listener==null || changeSupport==null)
            return;
        changeSupport.removePropertyChangeListener(listener);
    }
    
    /**
     * A no-op until a listener exists. PropertyChangeSupport drops events whose old and new values
     * are equal, so each caller passes differing booleans.
     */
    final void firePropertyChange(String propertyName, boolean oldValue, boolean newValue)
    {
        if(changeSupport==null)
            return;
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }    

	

	
}
