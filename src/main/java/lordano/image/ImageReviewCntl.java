package lordano.image;

import ij.gui.Roi;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Parameter;
import lordano.ui.dialog.TFCMainFrame;
import lordano.utils.ElliSpectrumHelper;
import lordano.utils.ErrorMessageHelper;
import lordano.utils.Handler;
import lordano.utils.TFCTabcontrol;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;
import lordano.utils.parse.ImageDataExporter;
import lordano.utils.parse.LinescanWriter;

/**
 * 
 * Controller for the image tabs, measurement maps and calculation sets
 * 
 */
public class ImageReviewCntl {
	//LOGGER
	private static Category logger = Category
	.getInstance(ImageReviewCntl.class.getName());

	//SINGLETON
	private static ImageReviewCntl singleton;

	//CONSTANTS	
	public static final String MES_MAP_LIST_CHANGED = "mes_map_list_changed";
	public static final String LINK_MAP_LIST_CHANGED = "link_map_list_changed";
	public static final String CALCULATION_NAME_CHANGED = "calc_name_changed";
	public static final String CALCULATION_ROI_CHANGED = "calc_roi_changed";
	
	public static final int MEASURED_DATA_IMAGE = 0;
	public static final int CALCULATED_DATA_IMAGE = 1;
	public static final int IMAGE_DATA_UNKNOWN = 2;
	public static final String[] IMAGE_TYPES = { "Measured Data","Calculated Results","Standard Image" };
	
	//HELPER OBJECT -MAIN ER HANDLING
	private ErrorMessageHelper errorHelper = new ErrorMessageHelper();

	//CALCULATION SET HASHMAPS
	/**
	 * Key is a name of the defined measurement image; value is image itself
	 */
	private HashMap measurementMaps = new HashMap();
	/**
	 * Key = name of the defined calculations; 
	 * Value is an array of measurement map names
	 */
	private HashMap calculationSets = new HashMap();
	/**
	 * Key= calculation set name; Value = list of active roi
	 */
	private HashMap activeRois;

	private HashMap resultImages;
	
	private HashMap standardImages;

	private TFCTabcontrol tabControl;
	
	private ImagePlusEigen currentImage;

	//LISTENER SUPPORT
	private PropertyChangeSupport changeSupport;
	/**Indicate the name of the selected calculation set  - default value*/
	private String selectedCalculation;
	
	//MAIN PROGRAM REFERENCE
	private TFCMainFrame mainFrame;
	
	private AOICalibration aoiCalibration;
	
	/**Flag to indicate if the AOI calibration should be used during the conversion*/
	private boolean useAOICalibration;

	ReviewFlags flags = new ReviewFlags();

	final class ReviewFlags {
		boolean calcDifference;
	}

	/**
	 * Private constructor for singleton
	 */
	private ImageReviewCntl() {
	}


	//*****************************************
	//***********PUBLIC METHODS***********
	//
	//*****************************************
	public static synchronized ImageReviewCntl instance() {
		// This is lazy creation under the class lock. After kill(), the next call builds a fresh
		// controller with empty registries.
		if (singleton == null) {
			singleton = new ImageReviewCntl();
		}
		return singleton;
	}// method: getInstance

	public void setReference(TFCMainFrame f) {
		mainFrame = f;
	}//method:setReference

	/**
	 * Method updates the currently selected image and selects its tab if needed
	 */
	public void setCurerentImage(ImagePlusEigen image) {
		ImagePlusEigen current = null;
		// The tab is switched only when no image is current or the titles differ, so it is not
		// re-selected for the same image.
		if ((current = getCurrentImage()) == null || !current.getTitle().equals(image.getTitle())) {
			tabControl.setSelectedTab(image.getTitle());
		}
		currentImage = image;
	}//method:setCurrentImage
	
	public Dimension getImageMaxSize(){
		int [] sizeValues = new int[2];
		Dimension size = tabControl.getSize();
		
		// The maximum size is two thirds of the tab width by the tab height minus 150. For
		// example, a 900x700 tab gives 600x550.
		sizeValues[0] = size.width - size.width/3;
		sizeValues[1] = size.height - 150;
		
		return new Dimension(sizeValues[0],sizeValues[1]);
	}

	/**
	 * Method returns the dimensions of the active tab componnet
	 * @return
	 */
	public Dimension getTabComponentSize(){
		int selected = tabControl.getSelectedIndex();
		if(selected<0) selected=0;		
		Component comp = tabControl.getComponentAt(selected);
		Dimension size = comp.getSize();
		int width = size.width;
		// Leaves a 5-pixel margin on each dimension inside the tab component.
		width = width - 5;
		int height= size.height - 5;
		return new Dimension(width,height);
	}//method:getTabComponentSize
	
	/**
	 * Method sets the Area of Interest Calibration object
	 * @param cal: AOICalibration
	 */
	public void setAOICalibration(AOICalibration cal){
		aoiCalibration = cal;
	}//method:setAOICalibration

	/**
	 * Method returns the area of interest calibration data - can be null
	 * @return
	 */
	public AOICalibration getAOICalibration(){
		return aoiCalibration;
	}//method:getAOICalibration

	public boolean hasAOICalibration(){
		if(aoiCalibration != null) return true;
		else return false;
		
	}//method:hasAOICalibration
	
	/**
	 * Method is used to turn On or OFF the calibration mode for AOI in collecting conversion data
	 * @param mode
	 */
	public void setUseAOICalibration(boolean mode){
		useAOICalibration = mode;
	}//method:setUseAOICalibration

	/**
	 * Method returns true if the AOI calibration should be used during spectral data conversion
	 * @return
	 */
	public boolean isAOICalibration(){
		return useAOICalibration;
	}//method:isAOICalibration
	
	public ImagePlusEigen getCurrentImage(){
		ImagePlusEigen cimage = null;
		ImagePanelAbstract ipa = getCurrentImagePanel();
		if(ipa != null)cimage = (ImagePlusEigen)ipa.getImagePlus();
		return cimage;
	}//method:getCurrentImage

	
	/**
	 * Method returns valid Image panel from the currently selected tabbed panel
	 * @return ImagePanelAbstract
	 */
	public ImagePanelAbstract getCurrentImagePanel(){
		ImagePanelAbstract panel = null;
		if(tabControl !=null){
			TabPanel tpanel = (TabPanel)tabControl.getSelectedComponent();
			if(tpanel != null && tpanel.getType()==0){
				panel = ((TabPanelImaging)tpanel).getMainImagePanel();
			}
		}
		return panel;
	}//method:getCurrentImagePanel()
	
	
	public Rectangle getCurrentImageBounds(){
		Rectangle rect = null;
		if(tabControl !=null){
			TabPanel tpanel = (TabPanel)tabControl.getSelectedComponent();
			if(tpanel.getType()==0){
				rect = ((TabPanelImaging)tpanel).getViewport().getViewRect();
				Dimension idim = ((TabPanelImaging)tpanel).getCompositePanel().getImagePanel().getCanvas().getPreferredSize();
				// The view width is clamped to the image's preferred width, so a small image does
				// not report the empty viewport area.
				if(idim.width < rect.width){
					rect.width = idim.width;
				}
			}
		}
		return rect;
	}//method:getCurrentImageBounds
	
	/**
	 * Method move the visible AOI portion of the image to the final position after resize operation - same object will be disaplayed in new viewport
	 * @param rect
	 */
	public void moveToVisible(Rectangle rect){
		if(tabControl !=null){
			TabPanel tpanel = (TabPanel)tabControl.getSelectedComponent();
			if(tpanel.getType()==0){
				((TabPanelImaging)tpanel).getViewport().scrollRectToVisible(rect);
			}
		}
	}//method:moveToVisible

	
	/**
	 * Method is calling the refresh imagor if the image panel is invalidated with cnahged properties
	 */
	public void refreshImage(){
		boolean hasComposite = hasCompositePanel();
		if(hasComposite){
			CompositeImageAbstact compo = getCompositePanel();
			compo.updatePanel(0,0,"zoom-in");
			compo.repaint();
		}
		getCurrentImagePanel().updateImagePanel();
		updateSelectedTab();
	}//method:refreshImage
	
	/**
	 * Method checks if the active tab panel having composite panel with full set of functionality
	 * @return
	 */
	public boolean hasCompositePanel(){
		boolean hasCompositePanel = false;
		if(tabControl !=null){
			TabPanel tpanel = (TabPanel)tabControl.getSelectedComponent();
			if(tpanel.getType()==0){
				hasCompositePanel = ((TabPanelImaging)tpanel).hasCompositePanel();
			}
		}
		return hasCompositePanel;
	}//method:hasCompositePanel
	
	public CompositeImageAbstact getCompositePanel(){
		CompositeImageAbstact composite = null;
		if(tabControl !=null){
			TabPanel tpanel = (TabPanel)tabControl.getSelectedComponent();
			if(tpanel.getType() == 0){
				composite = ((TabPanelImaging)tpanel).getCompositePanel();
			}
		}
		return composite;
	}//method:getCompositePanel()
	
	/**
	 * Method returns the actual size of image viewable area in pixels (without roi manager panelS)
	 * @return
	 */
	public Dimension getAvailableImageViewportSize(){
		Dimension size = null;
		if(tabControl !=null){
			TabPanel tPanel = (TabPanel)tabControl.getSelectedComponent();
			if(tPanel.getType() == 0){
				size = ((TabPanelImaging)tPanel).getAvailableViewportSize(getTabComponentSize());
			}else{
				size = getTabComponentSize();
			}
		}
		return size;
	}//method:getAvailableImageViewportSize
	
	public int getCurrentPanelType(){
		int ctype = -1;
		if(tabControl !=null){
			TabPanel tPanel = (TabPanel)tabControl.getSelectedComponent();
			if(tPanel!=null) ctype = tPanel.getType();
		}
		return ctype;
	}//method:getCurrentPanelType
	
	public void toogleImagePanelView(){
		if(tabControl !=null){
			TabPanel tPanel = (TabPanel)tabControl.getSelectedComponent();
			if(tPanel.getType() == 0){
				((TabPanelImaging)tPanel).toggleView();
			}
		}
	}//method:toogleImagePanelView
	
	public void updateCurrentPanel(int x, int y, String mode){
		if(tabControl !=null){
			TabPanel tPanel = (TabPanel)tabControl.getSelectedComponent();
			if(tPanel.getType() == 0){
				JPanel iPanel = (JPanel)(tPanel).getPanel(0);
				if(iPanel instanceof CompositeImagePanel){
					((CompositeImagePanel)iPanel).updatePanel(x,y,mode);
				}
			}
			
			JComponent comp = (JComponent)tabControl.getSelectedComponent();
			comp.validate();
			comp.repaint();
		}
	}//method:updateCurrentPanel
		
	public void updateSelectedTab(){
		if(tabControl !=null){
			JComponent comp = (JComponent)tabControl.getSelectedComponent();
			if(comp !=null){			
				comp.validate();
				comp.updateUI();
				comp.repaint();
			}		}
	}//method:updateSelectedTab
		
	public void registerTabPanel(TFCTabcontrol control){
		tabControl = control;
	}//method: registerTabPanel
	
		
	public int addResultsDataPanel(ImagePanel panel, String title) {
		int tabIndex = tabControl.getSelectedIndex();
		if(tabIndex == -1) tabIndex = 0;		
		String finalTitle = resolveTabName(title);
		// A blank resolved title means the user cancelled the name dialog. The previously selected
		// tab index is returned and nothing is added.
		if(!StringUtils.isNotBlank(finalTitle)) return tabIndex;
		if(resultImages==null) resultImages = new HashMap();
		resultImages.put(finalTitle,panel.getImagePlus());
		TabPanelImaging cpanel = new TabPanelImaging(finalTitle);
		CompositeImagePanel imPanel = new CompositeImagePanel(panel);
		cpanel.addPanel(imPanel);
		panel.setContainerReference(cpanel);
		tabIndex = tabControl.addTab(finalTitle,cpanel);
		return tabIndex;		
	}//method:addResultsDataPanel
	
	/**
	 * Method adds the new tabed panel to the tabcontrol for the measured data panel
	 * and registers the measurement map.
	 * @param panel
	 * @param title
	 * @return
	 */
	public int addMeasurementImagePanel(ImagePanel panel, String title, String fileLocation){
		int tabIndex = tabControl.getSelectedIndex();
		if(tabIndex == -1) tabIndex = 0;		
		String finalTitle = resolveTabName(title);
		if(!StringUtils.isNotBlank(finalTitle)) return tabIndex;
		// The tab is added before the map is registered. A duplicate map name is rejected with a
		// warning, but the tab remains.
		tabIndex = addImagePanelTab(panel,finalTitle,fileLocation,true);
		//CHECK IF THERE NAME IS NOT REPEATED
		registerMapMeasurement(finalTitle,(ImagePlusEigen)panel.getImagePlus());		
		return tabIndex;		
	}//method:addMeasurementImagePanel

	/**
	 * Method registers the composite panel and roi manager for the spectral data
	 * 
	 * @param panel - the data panel
	 * @param title - the name of the image 
	 * @param fileLocation - the path to the data file if available
	 * @param isMeaurement - if true image is measurement other is considered a standard
	 * @return
	 */
	private int addImagePanelTab(ImagePanel panel, String title, String fileLocation, boolean isMeaurement){
		int tabIndex = tabControl.getSelectedIndex();
		if(tabIndex == -1) tabIndex = 0;		
		if(!StringUtils.isNotBlank(title)) return tabIndex;
		TabPanelImaging cpanel = new TabPanelImaging(title);
		
		if(!StringUtils.isEmpty(fileLocation)) cpanel.setFileLocation(fileLocation);
		panel.setContainerReference(cpanel);
				
		CompositeImagePanel imPanel = new CompositeImagePanel(panel);
		cpanel.addPanel(imPanel);
		
		tabIndex = tabControl.addTab(title,cpanel);
		ImagePlusEigen image = (ImagePlusEigen)panel.getImagePlus();
		RoiManagerEigen romanager = new RoiManagerEigen(image);
		cpanel.addPanel(romanager);
		if(!isMeaurement){
			if(standardImages==null) standardImages = new HashMap();
			standardImages.put(title,image);
		}
		return tabIndex;
	}//method:addImagePanelTab

	
	public int addGenericImagePanel(ImagePanel panel, String title, String fileLocation){
		int tabIndex = -1;
		ImagePlusEigen image = (ImagePlusEigen)panel.getImagePlus();
		
		if(image.isDataType(0)){
			tabIndex = addMeasurementImagePanel(panel,title,fileLocation);
		}
		//FOR STANDARD IMAGES
		else{
			tabIndex = addImagePanelTab(panel, resolveTabName(title), fileLocation, false);
		}
		return tabIndex;
	}//method:addGenericImagePanel
	
	/**
	 * Method registers non-wizard tab that is not composite but contains imagepanel and other types of components needed to display
	 * @param panel
	 * @param title
	 * @return
	 */
	public int addNonDataImagePanel(ImagePanel panel, String title) {
		int tabIndex = tabControl.getSelectedIndex();
		if(tabIndex == -1) tabIndex = 0;		
		String finalTitle = resolveTabName(title);
		if(!StringUtils.isNotBlank(finalTitle)) return tabIndex;
		TabPanelImaging cpanel = new TabPanelImaging(finalTitle);
		JScrollPane scrollPane = null;
		// When tabs exist, the panel is wrapped in a scroll pane sized to the current tab.
		// Otherwise the panel is added unwrapped.
		if(tabControl.getTabCount()>0){
			JComponent tabPanel = (JComponent)tabControl.getSelectedComponent();
			if(tabPanel==null) tabPanel = (JComponent)tabControl.getComponentAt(0);
			Dimension size = tabPanel.getSize();
			Handler hand = Handler.instance();
			panel.setPreferredSize(null);
			scrollPane = hand.createScrolledComponent(size.width,size.height,panel,"");
		}	
		panel.setContainerReference(cpanel);
		if(scrollPane==null) cpanel.addPanel(panel);
		else cpanel.addPanel(scrollPane);
		
		tabIndex = tabControl.addTab(finalTitle,cpanel);
		return tabIndex;
	}//method:addNonDataImagePanel
	
	/**
	 * Method will duplicate the selected image - selected image type can be non-wizzard image
	 * @param imagePlus
	 * @return
	 */
	public int addDuplicateImage(ImagePlusEigen imagePlus){
		ImageDuplicator idup = new ImageDuplicator();
		ImagePlusEigen dupplus = idup.duplicate(imagePlus);
		int tabIndex = -1;
		if(dupplus==null){
			Handler.instance().popMessage(new String []{"There was a problem duplicating the image","Please check log file for details"},
				"Problem duplicating","warning");
			return -1;
		}
		
		String tabTitle = resolveTabName(imagePlus.getTitle());
		if(StringUtils.isNotBlank(tabTitle)){			 
			TabPanelImaging cpanel = new TabPanelImaging(tabTitle);
			
			ImagePanel itp = dupplus.getImagePanel();
			itp.setContainerReference(cpanel);
			//LINESCAN IMAGES GET A SCROLLED PANEL WITHOUT ROI MANAGER
			if(imagePlus.isDataType(6)){
				Object loc = imagePlus.getProperty("image_location");
				String fileLocation = "";
				if(loc != null) fileLocation = (String)loc;
				itp.setPreferredSize(null);
				JScrollPane scrolledPanel = Handler.instance().createScrolledComponent(imagePlus.getWidth(),imagePlus.getHeight(),itp,fileLocation);
				cpanel.addPanel((JComponent)scrolledPanel);
			}else{
				CompositeImagePanel imPanel = new CompositeImagePanel(itp);
				cpanel.addPanel(imPanel);
				RoiManagerEigen romanager = new RoiManagerEigen(dupplus);
				cpanel.addPanel(romanager);
			}
			itp.setContainerReference(cpanel);
			
			tabIndex = tabControl.addTab(tabTitle,cpanel);
		}//TAB NAME IS VALID
		return tabIndex;
	}//method:addDuplicateImage
	
	/**
	 * Method sets new name of the tab and the map title
	 * @param newName
	 * @return
	 */
	public String changeTabName(String newName){		
		String name = "";
		int selected = tabControl.getSelectedIndex();
		if(selected !=-1){
			String oldName = tabControl.getTitleAt(selected);
			//CHNAGE IS ALLOWED
			if(StringUtils.isNotBlank(name=resolveTabName(newName))){
				tabControl.setTitleAt(selected,name);
				if(resultImages!=null && resultImages.containsKey(oldName)){
					ImagePlusEigen resImage = (ImagePlusEigen)resultImages.remove(oldName);
					if(resImage!=null) resImage.setTitle(name);
					resultImages.put(name,resImage);
				}
				if(standardImages!=null && standardImages.containsKey(oldName)){
					ImagePlusEigen stdImage = (ImagePlusEigen)standardImages.remove(oldName);
					if(stdImage!=null) stdImage.setTitle(name);
					standardImages.put(name,stdImage);
				}
				//UPDATE LIST AND COMBO BOXES
				if(!measurementMaps.isEmpty()){
					if(measurementMaps.containsKey(oldName)){
						// The image keeps its object identity and moves from the old key to the
						// new one. The calculation-set arrays are edited in place below, since the
						// map stores those same array objects.
						measurementMaps.put(name,measurementMaps.remove(oldName));						
						ImagePlusEigen mesImage = (ImagePlusEigen)measurementMaps.get(name);
						if(mesImage!=null) mesImage.setTitle(name);
						firePropertyChange(MES_MAP_LIST_CHANGED,"0","1");
						//FIND SET IF BELONGS TO ANY SET
						String set = belongToMesSet(oldName);
						if(set !=null){
							Set keys = calculationSets.keySet();
							Iterator it = keys.iterator();
							while(it.hasNext()){
								String key = (String)it.next();
								String [] linkSets = (String [])calculationSets.get(key);
								// Every set is scanned, not just the one returned by
								// belongToMesSet, so each occurrence of the old name is renamed.
								int finNode = UtilsLeo.containString(linkSets,oldName);
								//FOUND THE SET
								if(finNode !=-1){//UPDATE LINKSET
									linkSets[finNode] = name;
								}
							}//SEARCH ALL
							firePropertyChange(LINK_MAP_LIST_CHANGED, "0", "1");
						}
							
					}
				}
			}
		}
		return name;
	}//method:changeTabName
		
	/**
	 * Method checks the validity of the tab name and opens message dialog if the name is not valid
	 * Method works both with old and new names
	 * for the new tab name (null) test is to check the uniqueness of the name for the wizard data
	 * @param name
	 * @return
	 */
	private String resolveTabName(String name){
		String resolvedName = name; 
		int count = tabControl.getTabCount();
		String newName = name;
		if(StringUtils.isBlank(name)){
			resolvedName = Handler.instance().popInputDialog(new String [] {
					"Please select a name"},"New Image");
			newName = resolvedName;
		}
		// With no tabs open, the name is returned without a uniqueness check. It may still be
		// blank if the input dialog was dismissed.
		if(count==0) return resolvedName;
		String [] msg = new String [2];
		msg[1] = "Please select another name";
		// Re-prompts until the name is unique among the tab titles. A blank answer ends the loop
		// and is returned as is, and callers treat a blank result as a cancelled operation.
		while(tabControl.hasTitle(resolvedName)){
			msg[0] = "Selected tab name:" + newName + " is not unique";
			resolvedName = Handler.instance().popInputDialog(msg,newName);
			if(StringUtils.isBlank(resolvedName)){
				msg[0] = "Tab name " + resolvedName + "is invalid - operation is cancelled";
				break;
			}
		}
		return resolvedName;
	}//method:resolveTabName
	
	/**
	 * Method stops all task frames and resets the singleton
	 *
	 */
	public static void kill(){
		 TaskFramesRegistry.removeAndStopAll();
		 // Resets the singleton without clearing any state on the old instance. Code that still
		 // holds the old reference keeps its maps.
		 singleton = null;
	}//method:kill()

	
	/**Method converts the selected point or roi into spectra and displays them*/
	public void convertDataPoint(int x, int y, Roi roi){
		try{
			
			ElliSpectrum [] elliSpecs = null;			
			
			String sid = currentImage.getTitle();
			String spectralId = null;
			//IF ROI IS SELECETED CALCULATE AVERAGE SPECTRUM PER ROI
			ElliPt [] measSet = null;
			if(roi != null){
				
				float zAver = (float)roi.getStatistics().mean;
				Rectangle rect = roi.getBounds();
				// The measurement point is placed at the centre of the ROI bounds. For example,
				// x=10 and width=5 give xC=12.
				int xC = rect.x + rect.width/2;
				int yC = rect.y + rect.height/2;
				measSet = new ElliPt[1];
				measSet[0] = currentImage.makeMeasPt(zAver,xC,yC);
				
				//GET THE SIBLING MAPS IF AVAILABLE
				ImagePlusEigen [] siblingMaps = getSiblingMaps(currentImage.getTitle());
				if(siblingMaps !=null){//FOUND SIBLINGS
					for (int i = 0; i < siblingMaps.length; i++) {
						//GET COPY OF ROI
						Roi sibRoi =(Roi) roi.clone();
						sibRoi.setImage(siblingMaps[i]);
						float sampleVal = (float)sibRoi.getStatistics().mean;
						// Sibling points are appended after the current map's point, so index 0 of
						// measSet is always the current image.
						measSet = (ElliPt[]) ArrayUtils.add(measSet, siblingMaps[i].makeMeasPt(sampleVal,xC,yC));
					}
				}
				if(roi.getName() !=null){
					spectralId = sid + "_"+roi.getName();					
				}else{
					spectralId = sid + "_roi";
				}
			}//ROI IS SELEECTED
			else{
				//GET THE MEASUREMENTS FROM MAPS/SIBLINGS
				measSet = getPointMeasurements(x,y);
				spectralId = sid + "_"+String.valueOf(x)+":"+String.valueOf(y);
			}
			
			if(measSet != null){
				ElliSpectrumHelper specHelper = new ElliSpectrumHelper(measSet);
				elliSpecs = specHelper.collectSpectrum();
				
				if(elliSpecs != null){
					// Only the first spectrum is renamed. The id encodes the image title plus
					// either the ROI name, "_roi", or "x:y".
					ElliSpectrum spec = elliSpecs[0];
					spec.setName(spectralId);
					mainFrame.setSpectra(elliSpecs, spectralId);
				}
				mainFrame.toFront();
			}//FOUND VALID MEASUREMNTS - CONVERT AND DISPLAY SPECTRA			
		}catch(Exception ex){
			logger.error("Problem picking the point or converting data",ex);
		}
	}//method:convertDataPoint
	
	
	/**
	 * Method is converting regular point and finds siblings by searching all sets associated with the selected image.
	 * First search is done in selected calcualtion set - if not found then first found set is used for conversion.
	 * @param xs
	 * @param ys
	 * @return
	 */
	private ElliPt [] getPointMeasurements(int xs, int ys){
		ElliPt [] measSet = null;
		//GET THE SIBLING MAPS IF AVAILABLE
		measSet = new ElliPt[1];
		measSet[0] = currentImage.getMeasPt(xs, ys);
		
		ImagePlusEigen [] siblingMaps = getSiblingMaps(currentImage.getTitle());
		if(siblingMaps !=null){//FOUND SIBLINGS
			for (int i = 0; i < siblingMaps.length; i++) {
				measSet = (ElliPt[]) ArrayUtils.add(measSet, siblingMaps[i].getMeasPt(xs,ys));
			}
		}
		return measSet;
	}//method:getPointMeasurements
	

	/**
	 * Method for the given map name would search in all calculation sets if it belongs to any.
	 * First search is done if the map exist in the seleceted calculation set 
	 * Returns ImagePlusEigen array null if there is no siblings 
	 * @param mapName
	 * @return
	 */
	private ImagePlusEigen [] getSiblingMaps(String mapName){		
		String calcSet  = null;
		ImagePlusEigen [] siblingSet = null;
		//TEST IF MAP IS IN THE SELECTED SET
		String [] selectedSet = null;
		if(!StringUtils.isEmpty(selectedCalculation)){
			if((selectedSet = (String[])calculationSets.get(selectedCalculation))!= null){
				// The selected set is preferred only when it has at least two maps and contains
				// this map. Otherwise the first set found by iteration is used, and with a HashMap
				// that order is unspecified.
				if(selectedSet.length > 1) if(UtilsLeo.containString(selectedSet,mapName)!=-1) calcSet = selectedCalculation;
			}
		}
		if(calcSet==null){
			calcSet = belongToMesSet(mapName);
		}
		
		String [] rootSet;
		if(calcSet!=null){
			rootSet = (String[])calculationSets.get(calcSet);
			if(rootSet  != null){
				if(rootSet.length >1){
					for(int i=0;i<rootSet.length;i++){
						// Siblings are every other map in the set, in set order, so the root comes
						// first unless it is the map asked about. A name with no registered image
						// adds a null entry.
						if(!rootSet[i].equals(mapName)){
							siblingSet = (ImagePlusEigen[]) ArrayUtils.add(siblingSet,(ImagePlusEigen)measurementMaps.get(rootSet[i]));
						}
					}
				}
			}
		}
		return siblingSet;
	}//method:getSiblingMaps
	
	
	public void setActiveROI(String ref, String [] roi){
		if(activeRois==null) activeRois = new HashMap();
		// An empty or null list removes the entry. An event fires only if an entry existed and the
		// set is the selected one.
		if(roi==null || roi.length==0) {
			if(activeRois.containsKey(ref)){
				activeRois.remove(ref);
				if(ref.equals(selectedCalculation)) firePropertyChange(CALCULATION_ROI_CHANGED,"0","1");				
			}
			return;
		}
		activeRois.put(ref,roi);
		if(ref.equals(selectedCalculation)) firePropertyChange(CALCULATION_ROI_CHANGED,"0","1");		
	}//method:setActiveROI	
	
	/**
	 * Method returns the list of roi names for the given map node
	 * Roi names consists of roilabel and nodeName separated by --> characters
	 * @param ref
	 * @return
	 */
	public String [] getActiveRoiDisplayNames(String ref){
		String [] roiNames = null;
		if(activeRois!=null){
			if(activeRois.containsKey(ref)){
				roiNames = (String[])activeRois.get(ref);
			}
		}
		return roiNames;
	}//method:getActiveRoiDisplayNames		
	/**
	 * Method returns the list of roi names without node names associated with them, parsing is done for the displayed names for given map node
	 * @param ref
	 * @return
	 */
	public String [] getActiveRoiNames(String ref) {
		String [] roiNames = null;
		String [] fullNames = null;
		if(activeRois!=null){
			if(activeRois.containsKey(ref)){
				if((fullNames = (String[])activeRois.get(ref))!=null && fullNames.length!=0){
					roiNames = new String[fullNames.length];
					for(int i=0;i<roiNames.length;i++){
						// Display names have the form "label-->node", and the label is the text
						// before the marker. For example, "R1-->SetA" gives "R1". Each name must
						// contain "-->".
						roiNames[i] = fullNames[i].substring(0,fullNames[i].indexOf("-->"));
					}					
				}//FOUND NON-EMPTY ROI DISPLAY NAMES
			}//FOUND KEY
		}//USE ROI IS AVAILABLE
		return roiNames;
	}//method:getActiveRoiNames		
	
	
	public void selectCalculation(String name){
		if(calculationSets.isEmpty() || !calculationSets.containsKey(name)){
			Handler.instance().popMessage(new String[]{"Calculation node: "+name+" is not found"},
					"Invalid name","warning");

		}else{
			// Fires only when the selection actually changes.
			if(selectedCalculation==null || !selectedCalculation.equals(name)){
				selectedCalculation = name;
				firePropertyChange(CALCULATION_NAME_CHANGED, "0", "1");				
			}
		}
	}//method:selectCalculation
		
	public String getSelectedCalculation(){
		return selectedCalculation;
	}//method:getSelectedCalculation
	
	public boolean hasErrorMessage(){
		return errorHelper.hasMessage();
	}//method:hasErrorMessage
	
	public String [] getErrorMessage(){
		return errorHelper.getErrorMessage();	
	}//method:getErrorMessage
	
	
	/**
	 * Method updates hashmap  with measurement map - it gets name of the measurement
	 * @param name
	 * @param image
	 * @return
	 */
	public boolean registerMapMeasurement(String name, ImagePlusEigen image){
		boolean nameOK = true;
		// Map names must be unique. On success, the image title is set to the key so titles and
		// registry names stay equal.
		if(measurementMaps.containsKey(name)){
			Handler.instance().popMessage(new String[]{"Measurement: "+name+" is already registed","Each measurement has to have unique name"},
				"Duplicate name","warning");
			nameOK = false;
		}//DUPLICATE NAME
		else{
			measurementMaps.put(name,image); 	
			//SETS THE TITLE THAT SHOULD BE THE SAME AS THE NODE LABEL
			image.setTitle(name);
			//NOTIFY LISTENERS
			firePropertyChange(MES_MAP_LIST_CHANGED,"0","1");
		}//NOT A DUPLICATE
		return nameOK;
	}//method:registerMapMeasurement

	public boolean isRegisteredMeasurement(String name){
		if(getImageType(name)==-1) return false;
		else return true;
	}//method:isRegisteredMeasurement
	
	/**Method unregisters the image. A measurement map is also removed from its calculation set -
	 * if that fails the user is asked whether the map should be removed anyway
	 * @param mapName
	 */
	public boolean unregisterMap(String mapName){
		boolean removed = true;
		int typeImg = getImageType(mapName);
		boolean unregistred = false;
		// Result and standard images are removed from their own maps. Measured maps, and names not
		// found anywhere, fall through to the measurement branch below.
		if(typeImg != -1 && typeImg !=MEASURED_DATA_IMAGE){
			if(typeImg == CALCULATED_DATA_IMAGE){
				if(resultImages.containsKey(mapName)){
					resultImages.remove(mapName);
					unregistred = true;					
				}
			}else{
				//STANDADR IMAGE
				if(standardImages.containsKey(mapName)){
					standardImages.remove(mapName);
					unregistred = true;
				}
			}
		}//NOT FOUND OR IS A MEASURED DATA
		if(!unregistred){
			//MEASUREMENT MAP
			if(measurementMaps.containsKey(mapName)){
				//UNLINK  SET IF MAP BELONGS TO ANY SET
				String setName = belongToMesSet(mapName);
				if(setName != null) removed = removeMesMap(setName,mapName);
				if(removed) measurementMaps.remove(mapName);
				else{					
					String [] errorMsg = (hasErrorMessage())?getErrorMessage():null;
					if(errorMsg==null){
						errorMsg = new String []{"There was a problem removing: "+mapName+" from "+setName+" set",
											 "Proceeding with removing the map may create data inconsistency"};
					}
					else{
						// Each message is inserted at index 0, so the final order is the
						// consistency warning, then the set-removal problem, then any earlier
						// errors.
						errorMsg = (String []) ArrayUtils.add((String [])ArrayUtils.add(errorMsg,0,"There was a problem removing: "+mapName+" from "+setName+" set"),0,
							"Proceeding with removing the map may create data inconsistency");
					}
					String [] options = new String [] {"Remove Anyway", "Cancel"};
					
					int finAction = Handler.instance().popOptionDialog(errorMsg,"Problem removing from the Set",
							"warning",options,options[1]);
					// Index 1 is "Cancel" and closing the dialog gives CLOSED_OPTION; both leave the
					// map registered. "Remove Anyway" removes it.
					if(finAction==1 || finAction==JOptionPane.CLOSED_OPTION) removed = false;					
					else {
						measurementMaps.remove(mapName);						
					}
					return removed;
				}//HAVE PROBLEM REMOVING THE MAP FROM THE SET - ASK IF SHOULD REMOVED ANYWAY
			} //FOUND SUCH MAP				
		}//CANNOT FIND MAP AMONG RECORDED IMAGE TYPES	I
		else removed = true;
		return removed;
	}//method:unregisterMap 

	public boolean hasImages(){
		boolean ok = false;
		if(measurementMaps!=null && !measurementMaps.isEmpty()){
			ok = true;
		}else if(resultImages!=null && !resultImages.isEmpty()){
			ok = true;
		}else if(standardImages!=null && !standardImages.isEmpty()){
			ok = true;
		}
		return ok;
	}//method: hasImages
	
	public ImagePlusEigen getMap(String mapName){
		ImagePlusEigen image = null;
		if(measurementMaps != null){
			if(!measurementMaps.isEmpty())image = (ImagePlusEigen)measurementMaps.get(mapName);
		}
		return image;
	}//method:getMap
	
	
	
	/**
	 * Method checks if the givemap name is belonging to any of the calcualtion object. 
	 * If the map is found it returns name of the belongin calculation otherwise null
	 * @param mapName
	 * @return
	 */
	public String belongToMesSet(String mapName){
		String setName = null;
		int finNode = -1;
		if(calculationSets !=null){
			if(!calculationSets.isEmpty()){
				Set keys = calculationSets.keySet();
				Iterator it = keys.iterator();
				while(it.hasNext()){
					String key = (String)it.next();
					String [] linkSets = (String [])calculationSets.get(key);
					if((finNode = UtilsLeo.containString(linkSets,mapName))!=-1){
						setName = key;
						break;
					}
				}
			}//LIST WITH CALCULATION SET IS AVAILABLE
		}
		return setName;
	}//method: belongToMesSet


	public ImagePlusEigen getImage(String title){
		ImagePlusEigen image = null;		
		if(measurementMaps != null && !measurementMaps.isEmpty() && measurementMaps.containsKey(title)){
			image = (ImagePlusEigen)measurementMaps.get(title);
		}else if(resultImages != null && !resultImages.isEmpty() && resultImages.containsKey(title)){
			image = (ImagePlusEigen)resultImages.get(title);
		}else if(standardImages != null && !standardImages.isEmpty() && standardImages.containsKey(title)){
			image = (ImagePlusEigen)standardImages.get(title);
		}
		
		return image;
	}//method:getImage
	
	/**
	 * Method obtains the type of the given image - it searches for the image in all image type lists
	 * First search is performed in tghe measured data 
	 * @param title
	 * @return
	 */
	public int getImageType(String title){
		int type = -1;
		//SEARCH ALL THE LISTS IN ORDER
		if(StringUtils.isNotBlank(title)){
			if(measurementMaps != null && !measurementMaps.isEmpty() && measurementMaps.containsKey(title)){
				type = MEASURED_DATA_IMAGE;			
			}else if(resultImages != null && !resultImages.isEmpty() && resultImages.containsKey(title)){				
				type = CALCULATED_DATA_IMAGE;
			}else if(standardImages != null && !standardImages.isEmpty() && standardImages.containsKey(title)){
				// Standard images report IMAGE_DATA_UNKNOWN, which indexes "Standard Image" in
				// IMAGE_TYPES.
				type = IMAGE_DATA_UNKNOWN;
			}
		}		
		return type;
	}//method:getImageType
	
	public String [] getAllImageNames(){
		String [] imNames = null;
		String [] imList;
		// Names are listed as measured, then calculated, then standard. The result is null if all
		// three are empty.
		if((imList = getImageNames(MEASURED_DATA_IMAGE))!=null) imNames = (String[])ArrayUtils.addAll(null,imList);
		if((imList = getImageNames(CALCULATED_DATA_IMAGE))!=null) imNames = (String[])ArrayUtils.addAll(imNames,imList);
		if((imList = getImageNames(IMAGE_DATA_UNKNOWN))!=null) imNames = (String[])ArrayUtils.addAll(imNames,imList);
		return imNames;
	}//method:getAllImageNames
	

	 /**
	  * Method returns the array of image names associated with the measured data index of the given type 
	  * @return
	  */
	 public String [] getImageNames(int type){
		 String [] imNames = null;
		 HashMap images = null;
		 switch(type){
		 case 0:
			 images = measurementMaps;
			 break;
		 case 1:
			 images = resultImages;
			 break;
		 case 2:
			 images = standardImages;
			 break;
		 default:
			 break;
		 }
		if(images != null) if(!images.isEmpty()){
			imNames = new String [images.size()];
			Set keys = images.keySet();
			// Key order comes from the HashMap and is unspecified.
			keys.toArray(imNames);
		 }
		 return imNames;
	 }//method:getImageNames()
	 
	/**
	 * Method returns names of all the measurement maps
	 * @return
	 */
	 public String [] getAllMeasMapNames(){
		 String [] imNames = null;
		if(!measurementMaps.isEmpty()){
			imNames = new String [measurementMaps.size()];
			Set keys = measurementMaps.keySet();
			keys.toArray(imNames);
		 }
		 return imNames;
	 }//method:getAllMeasMapNames()
	 	 
	 /**
	 * Creates new calculation set with its root map. 
	 * Error message is registered if the set already exists or the root map cannot be found.
	 * @param set_name - label used for the calculation node
	 * @param root_map - label used for the measurement host map
	 * @return true if successful - otherwise false
	 */
	public boolean createCalculationSet(String set_name, String root_map) {
		boolean ok = true;
		//CHECK FOR DUPPLICATES
		//SETS
		if(!calculationSets.isEmpty() && calculationSets.containsKey(set_name)){
			// Errors accumulate in errorHelper and are read through getErrorMessage. Both checks
			// run, so both messages can be recorded.
			errorHelper.addErrorMessage("Measurement: "+set_name+" already exist");
			errorHelper.addErrorMessage("Please remove it first and try again");
			ok = false;
		}
		//MAPS
		if(measurementMaps.isEmpty() || !measurementMaps.containsKey(root_map)){
			errorHelper.addErrorMessage("Cannot find Map "+root_map);
			ok = false;
		}
		
		if(ok){
			String [] maps = new String [] {root_map};
			// A new set starts with its root map at index 0, and every later add keeps it there.
			calculationSets.put(set_name,maps);
			firePropertyChange(LINK_MAP_LIST_CHANGED,"0","1");
		}
		return ok;
	}//method: createCalculationSet 
	
	 public void removeCalculationSet(String name){
		if(!calculationSets.isEmpty() && calculationSets.containsKey(name)){
			calculationSets.remove(name);
			if(activeRois !=null && activeRois.containsKey(name)) activeRois.remove(name);
			// Removing the selected set clears the selection, so later set-wide actions report
			// that no set is selected.
			if(selectedCalculation !=null && selectedCalculation.equals(name)) selectedCalculation = null;
			//NOTIFY 
			firePropertyChange(LINK_MAP_LIST_CHANGED,"0","1");
		}//FOUND IT
	 }//method:removeCalculationSet
	 
	/**
	 * Method for the current selected set returns the list of distinct wavelengths
	 * @return
	 */
	public List getAllWavelengths(){
		List wlList = null;
		
		if(selectedCalculation==null || !calculationSets.containsKey(selectedCalculation)){
				Handler.instance().popMessage(new String[]{"No Calculation Set is selected",
						"Please select Calculation Set and try again"},"No calculation","warning");
		}else{
			String [] mapSet = (String [])calculationSets.get(selectedCalculation);
			if(mapSet !=null && mapSet.length != 0){
				wlList = new ArrayList();
				Wavelength wl;
				for(int i=0;i<mapSet.length;i++){
					wl =((ImagePlusEigen)measurementMaps.get(mapSet[i])).getAttributes().getWavelength();
					// Wavelengths are kept distinct by equals, in set order.
					if(!wlList.contains(wl)) wlList.add(wl);
				}
			}
		}
		return wlList;
	}//method:getAllWavelengths
	
	/**
	 * Method returns list of all registered calculation maps
	 * @return
	 */
	public Map getLinkMap(){
		return calculationSets;
	}//method:getLinkMap

	/**
	 * Method returns array of names of all calculation sets registered or null
	 * @return
	 */
	public String [] getAllCalculationSets(){
		String [] names = null;
		if(!calculationSets.isEmpty()){
			Set keys = calculationSets.keySet();
			names = new String [keys.size()];
			keys.toArray(names);
		}
		return names;
	}//method:getAllCalculationSets

	/**
	 * The method returns the array of mepasurement images for the given calculation set
	 * @param node
	 * @return
	 */
	public ImagePlusEigen [] getLinkedMeasurement(String node){
		ImagePlusEigen [] images = null;
		
		String [] selectedCalc = null;
		
		if(!calculationSets.isEmpty()){
			if(calculationSets.containsKey(node)){
				selectedCalc = (String [])calculationSets.get(node);
				// A set entry whose name is no longer registered yields a null element in the
				// result.
				images = new ImagePlusEigen[selectedCalc.length];
				for(int i=0;i<images.length;i++){
					images[i] = (ImagePlusEigen)measurementMaps.get(selectedCalc[i]);
				}
			}
		}		
		return images;
	}//method:getLinkedMeasurement
	
	/**
	 * Method is looking for fixed parameter for the selected calcualtion set.
	 * In case system has found linked measurements and they have various angle the null will be returned and the parameter will be
	 * set to null for all linked measurements. 
	 * @return
	 */
	public Parameter getCalcSetFixedParameter(String nameSet){
		Parameter param = null;
		//GET CALCSET LABELS			
		ImagePlusEigen [] measSet = getLinkedMeasurement(nameSet);
		if(measSet!=null){
			String commonAngle = "Angle";
			// If every linked map has the same angle, the first map's fixed parameter is used. Any
			// difference makes it null. In both cases the result is then copied to every map after
			// the first.
			if(measSet.length > 1)
			for(int i=1;i<measSet.length;i++){
				if(!measSet[i].getAttributes().getAngle().equals(measSet[0].getAttributes().getAngle())){
					commonAngle = null;
					param = null;
					break;
				}
			}
			if(commonAngle != null) param = measSet[0].getAttributes().getFixedParameter();
			if(measSet.length > 1)
			for(int i=1;i<measSet.length;i++){
				measSet[i].getAttributes().setFixedParameter(param);
			}
		}//FOUND SMEASUREMENT SET
		return param;		
	}//method:getCalcSetFixedParameter
 	
	
	/**
	 * Method is removing selected Measurement map fromthe given set and will update the globalmap register
	 * If the map is a host to the calculation set and the next measuremnt is available then data associated
	 * with the given map (definitions of the regions of interest and filmstack mapping) can be transferred to the new root map
	 * 
	 * @param setName - the name of the cakculation definetion from which the node is moved
	 * @param mapName - the name of the map as it is displayed in the graph tree mouving from
	 * @return
	 */
	public boolean removeMesMap(String setName, String mapName){
		
		ImagePlusEigen mapImage;
		boolean removed = true;
		// A missing set only records an error here. The lookup below then finds null and falls
		// through to the "empty or already removed" branch.
		if(calculationSets.isEmpty() || !calculationSets.containsKey(setName)){
			errorHelper.addErrorMessage("Measurement set: "+setName+" is not available");
			removed = false;
		}
		String [] mapNames = null;
		
		//GET CALCULATION SET
		mapNames = (String [])calculationSets.get(setName);
		//REMOVE LINK FROM CALCULATION SET
		if(mapNames != null && mapNames.length!=0){
			int finNode = UtilsLeo.containString(mapNames,mapName);
			//REMOVE DATA RELATED TO MAP
			if(finNode!=-1 && measurementMaps.containsKey(mapName)){
				// A map that leaves a set no longer shares its fixed parameter, so the parameter
				// is cleared whether or not the map is the root.
				mapImage = (ImagePlusEigen)measurementMaps.get(mapNames[finNode]);
				if(mapImage != null){
					mapImage.getAttributes().setFixedParameter(null);
				}
			}//MAP FOUND AS FILMSTACK			
			
			//BASE MAP IS SERVING AS MASTER for ROI SET DEFINITION and CONDITION FOR DATA CONVERSION
			if(finNode!=-1){
				// A non-root map, or a root that is the set's only map, is dropped straight away.
				// Removing the root of a set with two or more maps goes to the branch below,
				// because index 0 holds the ROIs and filmstack mapping for the whole set.
				if(finNode==0 && mapNames.length==1 || finNode!=0){
					mapNames = (String [])ArrayUtils.remove(mapNames,finNode);
					calculationSets.put(setName,mapNames);
				}
				//WARNING MAP REMOVED IS A ROOT MEASUREMNT MAP
				else if(finNode==0){
					if(measurementMaps.containsKey(mapName)){
						ImagePlusEigen rootMap = (ImagePlusEigen)measurementMaps.get(mapNames[finNode]);
						if(rootMap.getDefaultFilmstack()!=null || rootMap.getRoiFlmMap()!= null || rootMap.getRoiNames() != null){
							//DISPLAY DIALOG AND ASK IF SHOULD REMOVE MAP ANYWAY - SHOURCE FILMSTACK HAVE DATA - DESTINATION FILMSTACK MUST BE SELECTED ONLY BY THE USER
							String [] msg = new String []{"All ROIs selections and filmstack mapping for this measurement set",
									"Will be lost when select root map: "+mapName+" is removed from the set",
									"Do you want to preserve this ROIs and mapping?",
									"Mes Map: "+mapNames[1] + " will become come a root map for this set",
									"You can select to transfer this data to the new root map: "+mapNames[1]};
							String [] options = new String [] {"Remove",
									"Save Data and Remove","Cancel"};
							// The option indexes follow the options array: 0 is "Remove", 1 is
							// "Save Data and Remove" and 2 is "Cancel". Cancel, or closing the
							// dialog, returns false without changing the set.
							int finAction = Handler.instance().popOptionDialog(msg,"Select the option",
									"warning",options,options[0]);
							if(finAction == 2 || finAction == JOptionPane.CLOSED_OPTION){
								return false;
							}else if(finAction == 0){
								mapNames = (String [])ArrayUtils.remove(mapNames,finNode);
								calculationSets.put(setName,mapNames);
							}else{
								// The map at index 1 becomes the new root once index 0 is removed.
								// The mapping is transferred before the removal so the source root
								// is still reachable.
								ImagePlusEigen nexRootMap = (ImagePlusEigen)measurementMaps.get(mapNames[finNode+1]);
								if(nexRootMap !=null){
									if(rootMap !=null){
										rootMap.transferMapping(nexRootMap);
									}//SOURCE MAP MUST EXIST
								}//NEW ROOT MUST EXISTS
								mapNames = (String [])ArrayUtils.remove(mapNames,finNode);
								calculationSets.put(setName,mapNames);
							}
						}//BASE MAP HAS CALCULATION DATA
						else{
							mapNames = (String [])ArrayUtils.remove(mapNames,finNode);
							calculationSets.put(setName,mapNames);
						}
					}//BASE MAP IS AVAILABLE
					//BASE IMAGE IS NOT REGISTERED - JUST REMOVE DECORATIONS
					else{
						mapNames = (String [])ArrayUtils.remove(mapNames,finNode);
						calculationSets.put(setName,mapNames);
					}
				}//IF BASE MAP IS REMOVE AND THIS IS A ROOT MAP, SECOND MAP BECOME A NEW ROOT
			}//REMOVE MAP FROM THE SET
			else {
				removed = false;
				errorHelper.addErrorMessage("Map: "+mapName+" was not found in selected measurement set");
			}
		}//ALL MAPS ARE MOVED
		else{
			removed = false;
			errorHelper.addErrorMessage("Measurement set: "+setName+" is empty or was already removed");
		}
		return removed;
	}//method:removeMesMap
	
	
	
	/**
	 * Method will copy the roi from the root map to the given map
	 * @param source
	 * @param target
	 */
	private void copyRois(String source, String target){
		
		ImagePlusEigen sourceImage = (ImagePlusEigen)measurementMaps.get(source);
		ImagePlusEigen destImage = (ImagePlusEigen)measurementMaps.get(target);
		String [] sourceRoi = sourceImage.getRoiNames();		
		destImage.getRoiNames();
		Roi clRoi;
		if(sourceRoi !=null && sourceRoi.length!=0){
			for(int i=0;i<sourceRoi.length;i++){
				// Whole-image ROIs and names the target already has are skipped, so repeated
				// copying never creates duplicates.
				if(sourceRoi[i].equals("Full_Map")) continue;
				if(sourceRoi[i].equals("Default Roi")) continue;
				if(destImage.getRoi(sourceRoi[i])!=null) continue;
				clRoi = (Roi)sourceImage.getRoi(sourceRoi[i]).clone();
				clRoi.setImage(destImage);
				destImage.registerROI(clRoi.getName(),clRoi);
			}//DUPLI ALL ROI FROM SOURCE
		}//SOURCE IMAGE HAS ROI
	}//method:copyRois
	
	public void registerRoiToImage(String mapName, Roi roi){
		ImagePlusEigen image = getImage(mapName);
		//REGISTER ROI OBJECT
		image.registerROI(roi.getName(),roi);
		//ADD ROI TO ALL IMAGES FOR THE  GIVEN SET
		String set = belongToMesSet(mapName);
		if(set != null){
			ImagePlusEigen [] measSet = getLinkedMeasurement(set);
			if(measSet != null){
				if(measSet.length > 1){
					for(int i=0;i<measSet.length;i++){
						if(measSet[i].getRoi(roi.getName())==null){
							// The same Roi instance is registered on every linked map, not a copy,
							// so it is bound to the image it was created on.
							measSet[i].registerROI(roi.getName(),roi);						
						}
					}
				}
			}
		}
	}//method:registerRoiToImage()
	
	/**
	 * Method removes ROI from the image and from the the images belinging to tis set if any
	 * @param mapName
	 * @param roiName
	 */
	public void removeRoiFromImage(String mapName, String roiName){
		ImagePlusEigen image = getImage(mapName);
		image.removeROI(roiName);		
		//REMOVE ROI FROM ALL IMAGES FOR THE  GIVEN SET
		String set = belongToMesSet(mapName);
		if(set != null){
			ImagePlusEigen [] measSet = getLinkedMeasurement(set);
			if(measSet != null){
				if(measSet.length > 1){
					for(int i=0;i<measSet.length;i++){
						measSet[i].removeROI(roiName);
					}
				}
			}
			// Removing an ROI from a set's maps also removes it from that set's active selection,
			// so getActiveRoiNames never lists a deleted ROI.
			removeActiveRoi(set,roiName);
		}
	}//method:removeRoiFromImage

	/**
	 * Method removes active Roi association with the calculation set
	 * @param setName
	 * @param roiName
	 */
	private void removeActiveRoi(String setName, String roiName){
		if(activeRois!=null && !activeRois.isEmpty()){
			String [] roiList;
			int finNode;
			if((roiList = (String []) activeRois.get(setName))!= null && roiList.length>0){
				if((finNode = UtilsLeo.containString(roiList,roiName))!=-1){
					roiList = (String[]) ArrayUtils.remove(roiList,finNode);
					activeRois.put(setName,roiList);
				}
			}
		}
		
	}//method:removeActiveRoi
	
	public void removeAllRoiFromImage(String mapName){
		ImagePlusEigen image = getImage(mapName);
		// The names are read before removeAllRoi, because they are needed afterwards to clear the
		// linked maps.
		String [] roiList = image.getRoiNames();
		image.removeAllRoi();
		
		//REMOVE ROI FROM ALL IMAGES FOR THE  GIVEN SET
		String set = belongToMesSet(mapName);
		if(set != null){
			ImagePlusEigen [] measSet = getLinkedMeasurement(set);
			if(roiList!= null && roiList.length>0){
				if(measSet!= null){
					if(measSet.length > 1){
						for(int i=0;i<measSet.length;i++){
							for(int m=0;m<roiList.length;m++){
								measSet[i].removeROI(roiList[m]);
								// Active-ROI cleanup runs on the first pass only, because it
								// depends on the set name and not on the image.
								if(i==0){
									removeActiveRoi(set, roiList[m]);
								}
							}
						}
					}
				}
			}//IF ANY ROI ARE CREATED IN ROOT
		}//SET HAS BEEN FOUND IN LINKED MAP
	}//method:removeAllRoiFromImage()

	
	/**
	 * Method add new measurement map to the given calculation set (optional) - allows for only unique maps for the given cakculation
	 * @param setName
	 * @param measMap
	 * @return
	 */
	public boolean addMesMap(String setName, String measMap){
		boolean ok = true;
		if(calculationSets.isEmpty() || !calculationSets.containsKey(setName)){
			errorHelper.addErrorMessage("Measurement set: "+setName+" is not available");
			ok = false;
		}
		
		if(ok && !measurementMaps.containsKey(measMap)){
			errorHelper.addErrorMessage("Measurement map: "+measMap+" is not available");
			ok = false;
		}
		
		if(ok){
			String [] mapNames;
			//CUMBERSOME LINEAR SEARCH - NOT TOO FREQUENT
			if(UtilsLeo.containString((mapNames = (String [])calculationSets.get(setName)),measMap)!=-1){
				ok = false;
				errorHelper.addErrorMessage("Measurement map: "+measMap +" is already included");
				errorHelper.addErrorMessage("In the specified Calcualtion set: "+setName);
				errorHelper.addErrorMessage("Duplicates are not allowed - action ignored");
			}
			//IT SEEMS THAT IS OK - BUT AVOID NUMBER OF PIXELS COINCIDENCE 
			if(ok){
				// Compatibility is checked against index 0, the root map. The new map must have
				// the same pixel width and height as the root.
				ImagePlusEigen baseImage = (ImagePlusEigen)measurementMaps.get(mapNames[0]);
				ImagePlusEigen currentImage = (ImagePlusEigen)measurementMaps.get(measMap);
				ImageProcessor pBase = baseImage.getProcessor();
				FloatProcessor pCurrent = (FloatProcessor)currentImage.getProcessor();
				// The new map's processor is cast to FloatProcessor on the line above. The root
				// must also hold float data to pass.
				boolean imageOK = pBase instanceof FloatProcessor;
				if(currentImage.getAttributes()==null){
					imageOK = false;
					errorHelper.addErrorMessage("Measurement conditions the current map are missing");
				}
				if(imageOK){
					if(!(pBase.getWidth()==pCurrent.getWidth() && pBase.getHeight() == pCurrent.getHeight())){
						imageOK = false;
						String [] msg = new String [] {"Number of pixels in this image does not match the base image",
								"X base= "+String.valueOf(pBase.getWidth())+"X current = "+String.valueOf(pCurrent.getWidth()),
								"Y base= "+String.valueOf(pBase.getHeight())+"Y current = "+String.valueOf(pCurrent.getHeight()),
								"Would you like to modify the image to match pixel numbers"};
						String [] options = new String [] {"Modify","Cancel"};
						if(Handler.instance().popOptionDialog(msg, "Pixels do not match problem", "warning",options,options[1]) == 1){
							imageOK = false;
						}
					}//NUMBER OF PIXELS DIFFERENT
				}//IMAGE DATA TYPE FOR PIXELS IS OK
				else{
					imageOK = false;
					errorHelper.addErrorMessage("Image does not contain valid measured data");
				}
				ok = imageOK;
				if(imageOK){
					//FINALLY ADD - 
					mapNames = (String [])ArrayUtils.add(mapNames,measMap);
					calculationSets.put(setName,mapNames);
					//BAD PRACTICE ADD ALL ROI FROM THE BASE MAP
					copyRois(mapNames[0], measMap);
				}//IMAGE RESOLUTION IS THE SAME - IMAGE OK TO BE ADDED
			}
		}
		if(ok){
			firePropertyChange(LINK_MAP_LIST_CHANGED,"0","1");
		}
		return ok;
	}//method:addMesMap
	
	
	public void exportCalculation(TFCTabcontrol tabControl){
		ImagePlusEigen image = null;
		if(tabControl==null) tabControl = this.tabControl;
		// Type 0 marks an imaging tab. Other tab types hold no exportable image.
		if(tabControl.getSelectedIndex()==-1 || ((TabPanel)tabControl.getSelectedComponent()).getType()!=0){			
			Handler.instance().popMessage(new String[]{"No image is selected - action is ignored","Please select a tab with a valid image",
				"And try again"},"No Image Selected","warning");
			return;
		}			
		// Export stops here unless checkRegMessage returns true.
		if(!Handler.instance().checkRegMessage()) return;
		
		if(tabControl==null) tabControl = this.tabControl;
		ImagePanelAbstract ipa = null;
		if(this.tabControl != null){
			TabPanel tpanel = (TabPanel)tabControl.getSelectedComponent();
			if(tpanel.getType() == 0){
				ipa = ((TabPanelImaging)tpanel).getMainImagePanel();
			}
		}
		if(ipa != null) image = (ImagePlusEigen)ipa.getImagePlus();
		ImagePlusEigen exportImage = image;
		if(exportImage==null){
			Handler.instance().popMessage(new String[]{"Problem exporting data","No image found"},"Image not found","warning");
			return;
		}
		//CHEK IF CURRENT SELECTED IMAGE IS LINESCAN PANEL OR CALCULATED MEASUREMNT OR CALCULATED RESULTS
		try{
			ImageExportTask etask = new ImageExportTask(exportImage);
			// Export runs on the thread pool, so run() reports errors through popups rather than
			// back to this caller.
			ThreadPool.instance().addRequest(etask);
		}catch(Exception ex){
			logger.error("Problem in export data thread",ex);
			Handler.instance().popMessage(new String[]{"Problem exporting calculation data","Please check log for details"},
				"Export problem","warning");
		}
	}//method:exportCalculation

	/**
	 * Method ewill perform selected rotation in clock wise and counter clock wise direction - note the image will be rotated in the current composite panel
	 * It does not change any data - image is just rotated for viewing - not for data export
	 * @param type  "flip_horizontally", "flip_vertically", "90_left", "90_right" or "rot_arbit" (user selects the angle)
	 */	
	public void rotateImage(String type){
		ImagePanelAbstract ip = getCurrentImagePanel();
		if(ip == null){
			Handler.instance().popMessage(new String[]{"No image is selected","Please select a panel with an image and try again"},
					"No Image selected","warning");
			return;
		}
		int rotType =-1;
		double angle = 0.0;
		// The rotation codes passed to the canvas are 0 for 90 left, 1 for 90 right, 2 for
		// horizontal flip, 3 for vertical flip and 4 for an arbitrary angle. An unknown type
		// leaves -1, and then no rotation is applied.
		if(type.equals("flip_horizontally")) rotType = 2;
		else if(type.equals("flip_vertically")) rotType = 3;
		else if(type.equals("90_left")) rotType = 0;
		else if(type.equals("90_right")) rotType = 1;
		else if(type.equals("rot_arbit")){
			rotType = 4;
			//INPUT THE GET ANGLE
			String [] prompt = new String[]{"Please input image rotation angle",
					"Angle can be in the -360 to 360 deg range",
					"Note. Negative values indicate counter-clockwise rotation",
					null};
			int valid = 1;
			while(valid != 0){
				String msg = Handler.instance().popInputDialog(prompt,"0");
				// Re-prompts until the text parses to a double in [-360, 360]. The fourth prompt
				// line carries the error text.
				if(!StringUtils.isBlank(msg) && UtilsLeo.isValidDoubleString(msg,-360,360)){
					angle = UtilsLeo.stringToDouble(msg);
					valid = 0;
					continue;
				}
				prompt[3] = "Invalid input value - please correct";
			}
		}//ARBITRARY ROTATION TYPE
		if(rotType != -1) ((ImageCanvasEigen)ip.getCanvas()).rotateImage(rotType,angle);
		updateCurrentPanel(0, 0,"zoom-in");
	}//method:rotateImage
	
	
	/**
	 * Method will shrink the size of the image by averaging number of pixels in the x and y (independently)
	 * The size o the scale factor is expressed as number of pixels to be averaged.
	 * Action on image are added to the undo/redo stack
	 * 
	 */
	public void shrinkImage(){
		double xscale = 0.0;
		double yscale = 0.0;
		ImagePanelAbstract ip = getCurrentImagePanel();
		if(ip == null){
			Handler.instance().popMessage(new String[]{"No image is selected","Please select a panel with an image and try again"},
					"No Image selected","warning");
			return;
		}
		JPanel panel = new JPanel();
		GridBagLayout lay = new GridBagLayout();
		GridBagConstraints con = new GridBagConstraints();
		con.gridheight = 2;
		con.gridwidth = 2;
		con.gridx = 0;
		con.gridy = 0;
		con.fill = GridBagConstraints.NONE;
		con.anchor = GridBagConstraints.CENTER;
		con.insets = new Insets(5,5,5,5);
		panel.setLayout(lay);
		JLabel lab = new JLabel(Handler.instance().assembleHtml(new String [] {"Please input scale factors for X and Y directions",
				"Scale factor should be equal of greater then 1.0",
				"Scale factor indicates a number of pixels that will be averaged",
				"To shring selcted image in corresponding direction"}) );
		lay.setConstraints(lab,con);
		panel.add(lab);
		con.gridheight = 1;
		con.gridwidth = 1;
		con.gridx=0;
		con.gridy=2;
		lab = new JLabel("X scale: ");
		lay.setConstraints(lab,con);
		panel.add(lab);
		con.gridx=0;
		con.gridy=3;
		lab = new JLabel("Y scale: ");
		lay.setConstraints(lab,con);
		panel.add(lab);
		con.gridx=1;
		con.gridy=2;
		JTextField xfactor = Handler.instance().createTextField("1.0",100,25,new String [] {"X direction shrink factor"});
		lay.setConstraints(xfactor,con);
		panel.add(xfactor);
		con.gridx=1;
		con.gridy=3;
		JTextField yfactor = Handler.instance().createTextField("1.0",100,25,new String [] {"Y direction shrink factor"});
		lay.setConstraints(yfactor,con);
		// The dialog panel is built once and reused on every retry, so entered values survive
		// validation errors.
		panel.add(yfactor);
		
		String cStr = "";
		String msgStr = "";
		int type = 1;
		int optionSel;
		String [] options = new String [] {"Shrink Image","Cancel"};
		int width = ip.getImagePlus().getWidth();
		int height = ip.getImagePlus().getHeight();
		while(type == 1){			
			//ASSUME THAT ONLY 2 OPTIONS ARE AVAILABLE THE LAST ONE IS CANCEL - 
			if((optionSel=JOptionPane.showOptionDialog(UtilsLeo.getFrame(),panel,"Scale Factors Input",
					JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE,null,options,options[0]))==1) return;
			// Each factor must be a double in [1.0, image size in that direction]. For example, on
			// a 200-pixel-wide image, X may range from 1.0 to 200.
			if(StringUtils.isBlank(cStr = xfactor.getText().trim()) || !UtilsLeo.isValidDoubleString(cStr,1.0,width)){
				Handler.instance().setSpecialBorder(xfactor,false);
				Handler.instance().popMessage(new String [] {"XScale factor should be in the range [1.0,"+UtilsLeo.trimDoubleToString(width,1),
						"Please correct your input and try again"},"Invalid input","warning");
			}
			else if(StringUtils.isBlank(msgStr = yfactor.getText().trim()) || !UtilsLeo.isValidDoubleString(msgStr,1.0,height)){
				// X has passed validation at this point, so its error border is cleared before Y
				// is flagged.
				Handler.instance().setSpecialBorder(xfactor,true);				
				Handler.instance().setSpecialBorder(yfactor,false);
				Handler.instance().popMessage(new String [] {"YScale factor should be in the range [1.0,"+UtilsLeo.trimDoubleToString(height,1),
						"Please correct your input and try again"},"Invalid input","warning");
			}else type = 0;
		}
		Handler.instance().setSpecialBorder(xfactor,true);
		Handler.instance().setSpecialBorder(yfactor,true);
		xscale = UtilsLeo.stringToDouble(cStr);
		yscale = UtilsLeo.stringToDouble(msgStr);
		logger.info("xscale= " + xscale + " yscale= "+yscale );
		try{
			// The action is recorded in the undo history before the canvas is changed, so it can
			// be undone.
			ImageActionsHistory.instance().addAction(ip.getImagePlus(),ip.getImagePlus().getTitle(),6);
			((ImageCanvasEigen)ip.getCanvas()).shrinkImage(xscale,yscale,false);
		}catch(Exception ex){
			logger.error("Problem shrinking selected image",ex);
			Handler.instance().popMessage(new String []{"Problem scaling image","Please see log for details"},"Problem scaling","warning");	
		}
	}//method: shrinkImage
	
	/**
	 * Method register listeners for any notifications from the reviewcntl
	 * @param listener
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		if (listener == null) {
			return;
		}
		// Support is created lazily, so events fired before any listener registers are dropped.
		if(changeSupport == null){
			changeSupport = new PropertyChangeSupport(this);
		}
		changeSupport.addPropertyChangeListener(listener);
	}//method: addPropertyChangeListener
	/**
	 * Method sends the property change notification to all registered listeners
	 *
	 */
	protected void firePropertyChange(String name, Object oldVal, Object newVal){
		// A local copy is taken so the null check and the fire call use the same support object.
		PropertyChangeSupport support = changeSupport;
		if(support ==null) return;		
		support.firePropertyChange(name,oldVal,newVal);
	}//method: firePropertyChange
	

	final class ImageExportTask implements Runnable {

		private ImagePlusEigen image;

		ImageExportTask(ImagePlusEigen timage) {
			image = timage;
		}// ImageExportTask

		@Override
		public final void run() {
			// Type 6 images, current or original, take the linescan path. Everything else goes
			// through the text exporter.
			if (!image.isDataType(6) && !image.isOriginalDataType(6)) {
				if(image.isTextExportable()){
					ImageDataExporter data = new ImageDataExporter(image);
					if(!data.exportData()){
						Handler.instance().popMessage(new String[]{"Problem exporting the data","Operation aborted - please chack log file"},
							"Data Export problem","error");
					}
				}else{
					Handler.instance().popMessage(new String [] {"The data you have selected can not be exported",
							"Please select measured or calculated/simulated results"},"Invalid data type","warning");
				}				
			}else{
				// Linescan export must also pass checkRegMessage, and run() returns silently if it
				// does not.
				if(!Handler.instance().checkRegMessage()) return;
				String groupId = (String) image.getProperty("group_id");
				
				ImagePlusEigen [] lineImages = null;
				
				Object sctab = null;
				TFCTabcontrol tabs = tabControl;
				ImagePlusEigen timage;
				String tgroupId;
				//GET ALL LINEBASED IMAGES OF THE SAME GROUP FROM THE OTHER TABS	
				int current = tabs.getSelectedIndex();
				int icount = tabs.getTabCount();
				// Linescan images with the same group_id are collected from the other tabs. The
				// exported image is appended last, so it is always the final column.
				for (int t = 0; t < icount; t++) {
					if (t != current) {
						sctab = tabs.getComponentAt(t);
						TabPanel panel = null;
						if(sctab instanceof TabPanel) panel = (TabPanel)sctab;						
						if(panel==null) continue;
						if(panel.getType()==0){
							timage = (ImagePlusEigen)((TabPanelImaging)panel).getMainImagePanel().getImagePlus();
							if(timage.isDataType(6)){
								// Images with no group_id are never grouped. If the exported
								// image's own group_id is null, nothing matches and it is exported
								// alone.
								if((tgroupId = (String) timage.getProperty("group_id")) != null) {
									if(tgroupId.equals(groupId)){
										lineImages = (ImagePlusEigen[]) ArrayUtils.add(lineImages,timage);
									}	
								}										
							}							
						}					
					}//NOT CURRENTLY SHOWN						
				}//FOR ALL THE TABBEDPANES
				
				lineImages = (ImagePlusEigen []) ArrayUtils.add(lineImages,image);
				String [] labels = null;
				ArrayList data = new ArrayList();
				double [] yPoints;
				String samInfo;
				Parameter [] params = null;
				//LINESCAN EXPORT ONLY
				int [] linecoord = (int []) image.getProperty("linescan_coord");
				String fileLocation = (String)image.getProperty("image_location");
				
				for(int i=0;i<lineImages.length;i++){					
					yPoints = (double[])lineImages[i].getProperty("linescan_data");
					data.add(yPoints);
					samInfo = (String) lineImages[i].getProperty("param_name");					
					labels = (String [])ArrayUtils.add(labels,samInfo);
					params = (Parameter [])ArrayUtils.add(params,(Parameter)lineImages[i].getProperty("calc_param"));
				}								
				try{
					LinescanWriter writer = new LinescanWriter(data,labels,linecoord,fileLocation,params);
					if(!writer.exportData()){
						Handler.instance().popMessage(new String [] {"There was a problem exporting linescan data ",
								"Please check log file for details"},"Problem exporting data","warning");
					}
				}catch(Exception ex){
					// The exception is logged without its stack trace, and no popup is shown.
					logger.error("Problem exporting linescan - this is internal error");
				}								
			}
		}// run
	}//inner class ImageExportTask
	
}// end of class
