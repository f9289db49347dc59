/*
 * Edits the per-spectrometer hardware configuration held by the HdwConfigCntl singleton, which
 * stores values under numbered property ids and writes them to the XML file. updateContent
 * receives a record of the form [name, "Configurations"], keeps it in m_lastRecordUpdate and
 * copies each property of that spectrometer into the group panels. One ActionHandler receives the
 * commands of every control. The "save" command writes the groups back under the same ids in a
 * fixed order and stops at the first group that fails validation; only closeAndSave writes the XML
 * file. The connection and IP actions find the spectrometer named in the stored record, so
 * updateContent has to run before them.
 */
package lordano.ui.dialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.io.ConnectedSpectrometersInfo;
import lordano.io.MesManagerGeneral;
import lordano.io.RecipeCreatorHelper;
import lordano.io.SpectrometerHdw;
import lordano.spectrometer.NetworkSpectrometerINF;
import lordano.spectrometer.TCPSpectrometerPropertiesINF;
import lordano.spectrometer.UpdateIPPanel;
import lordano.ui.controls.HdwConfigCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.ExcpConfigIOError;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/**
 * This dialog allows views and updates hardware related parameters:
 * Spectral variable (range of scan)
 * Pixel range (calibration)
 * Measurement time (integration time) 
 * Dyanmic range(ADC bits)
 * @see java.awt.event.ActionListener
 */
public class HdwConfigPanel extends JPanel implements UpdatableTargetInt {
	/**
	 * Logger for failed configuration-file updates in configureConnection and for exceptions
	 * caught by updateContent and checkWavelengthRange.
	 */
	private static  Category LOG=Category.getInstance("lordano.ui.dialog.HdwConfigDialog");
	/*  required parameters  */
	public static final String REFLECTOMETER ="reflectometers";
    /**
     * Both variable combos use this order, so index 0 is wavelength and index 1 is angle. The
     * selection handlers compare the two combos by index to keep them on different values.
     */
    static final String[] VARIABLE_TYPES = {"Wavelength", "Angle"};
    /**
     * The position of an entry is the adapter index stored as property 12 and used to index
     * HdwConfigCntl.ADAPTERS. Index 4 switches the pixel list to PIXEL_COUNTS_NIR, and ADAPTERS[3]
     * switches the calibration panel to its alternate labels and coefficient scaling.
     */
    static final String[] HARDWARE_TYPES =lordano.ui.controls.HdwConfigCntl.HARDWARE;
    /**
     * Bit counts are shown here but stored as a maximum count. For example, "16" is saved as 2^16
     * = 65536, and 65536 is shown again as "16".
     */
    static final String []ADC_BITS={"12", "14", "16", "18"};
    /**
     * Default pixel list for every adapter except index 4. updateContent appends a stored count
     * that is not in the list so the combo can still select it.
     */
    static final String [] PIXEL_COUNTS_CCD={"256", "512", "650", "1024", "2048", "3648"};
    /**
     * Pixel list used only while the adapter index is 4. When the adapter changes, the model is
     * rebuilt from this array, which drops any value updateContent appended earlier.
     */
    static final String [] PIXEL_COUNTS_NIR= {"512", "1024", "2048", "3648"};
    /**
     * Choices for the measured parameter; the selected label string itself is stored as property
     * 20.
     */
    static final String [] MEASURED_PARAMETERS={ElliDerivConstants.R_LBL , ElliDerivConstants.RP_LBL, ElliDerivConstants.RS_LBL, 
    	ElliDerivConstants.T_LBL,ElliDerivConstants.TP_LBL,ElliDerivConstants.TS_LBL,ElliDerivConstants.A_LBL,ElliDerivConstants.AP_LBL,ElliDerivConstants.AS_LBL};
   
	private static final long serialVersionUID = -4809751180151279945L;
	
	/* data components of this dialog  */
	/**
     * Controller class
     */
     HdwConfigCntl m_control = HdwConfigCntl.getInstance();
     /**
      * Assigned by the constructor before m_varPanel, so the adapter listener can reach m_pixPanel
      * and m_calibPanel as soon as it fires.
      */
     HardwarePanel m_hdwPanel;
     /**
      * Assigned inside the FixedParamsPanel constructor rather than directly by HdwConfigPanel; it
      * exists once that container has been built.
      */
     MeasuredParamPanel m_mesParamPanel;
     /**
      * Assigned inside the TimeIpPanel constructor, together with m_IPPanel.
      */
     MeasurementTimePanel m_timePanel;
     PixelPanel m_pixPanel;
     HdwSidePanel m_sidePanel;
     /**
      * SpectralVariablePanel - holds min/max of the spectral variable (e.g. wavelength, Angle)
      */
     SpectralVariablePanel m_varPanel;
     /**
      * The single listener for every command-driven control, created before any panel because each
      * group panel registers it while it is being built.
      */
     ActionHandler m_action;
     /**
      * Built first in the right panel because the HardwarePanel adapter listener calls setHdwType
      * on it.
      */
     WavelengthCalibrationPanel m_calibPanel;
     IpSettingPanel m_IPPanel;
     /**
      * Created by FixedParamsPanel; updateContent and ActionHandler call it without a null check,
      * so they rely on the constructor having finished.
      */
     FixVariablePanel m_fixVarPanel;
     /* panel holding all hardware property groups, its title shows the selected configuration */
     JPanel rightPanel;
     /**
      * Operator access level - 0 has full access, higher levels have restricted editing
      */
     int m_operatorLevel=ConfigurationManager.instance().getAccessLevel();
     /* convenience objects hold current frame or dialog*/
     static Window currentWindow;
     /* convenience object used to update content of each control when selection is changed*/
     private String [] m_lastRecordUpdate;
  
    
   
    /**
	 * This panel is used for both: dialog as well as for the frame (make sense to create one and use where neeeded)
	 * 
	 */
	public HdwConfigPanel() {
		// Passing true makes the panel double-buffered.
		super(true);
        m_action = new ActionHandler();
        // The XML file is loaded once through the controller. If loading fails, the user only gets
        // a message and the panel is still built, so later property reads may find no data.
        if (!m_control.isXMLLoaded()) {
            if (!m_control.loadProperties()) {
                final String []msg={"Can NOT read file Hardware.xml","This file contains all the information","About properties of the available hardware","This file should be located in the /init directory",
                		"Of software installation. If you have changed the name or location","Of the file please try again and browse to correct location"};
                Handler.instance().popMessage(msg,"Can NOT find or read the file","error");
            }
        }
      
  	    // Outer grid: the side panel is in column 0 and rightPanel takes the next three columns,
  	    // both filling their cells.
  	    GridBagLayout gblayout = new GridBagLayout();
  	    setLayout(gblayout);
  	    GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
  	        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
  	        new Insets(5, 5, 0, 5), 0, 0);

  	    // The side panel receives this panel, the shared action handler and the controller, so its
  	    // selection can be pushed back into updateContent.
  	    m_sidePanel = new HdwSidePanel(this, m_action, m_control, 0);
  	    m_sidePanel.setPreferredSize(new Dimension(170, 500));
  	    gblayout.setConstraints(m_sidePanel, gbc);
  	    add(m_sidePanel);
  	   
  	    rightPanel = new JPanel();
  	    // The title is replaced by "Hardware: " plus the spectrometer name each time updateContent
  	    // loads a configuration.
  	    rightPanel.setBorder(Constants.getBorder(1,"Hardware:"));
  	    rightPanel.setPreferredSize(new Dimension(500,500));
  	    gbc.gridx = 1;
  	    gbc.gridwidth = 3;
  	    gblayout.setConstraints(rightPanel, gbc);
  	    add(rightPanel);
  	    // Inner grid of rightPanel: row 0 holds calibration across two columns, row 1 holds
  	    // fixed/measured and pixels, row 2 holds time/IP and hardware, and row 3 holds the
  	    // spectral variable across two columns.
  	    GridBagLayout gb1 = new GridBagLayout();
  	    rightPanel.setLayout(gb1);
  	    GridBagConstraints gbc1 = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
  	        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
  	        new Insets(5, 5, 0, 5), 0, 0);
        // gbc1 is reused for every group, so gridx, gridy and gridwidth are set again before each
        // setConstraints call; the layout stores a copy at that moment.
        gbc1.gridwidth = 2;
        gbc1.gridy = 0;
        gbc1.gridx = 0;
        m_calibPanel=new WavelengthCalibrationPanel();
        m_calibPanel.setPreferredSize(new Dimension(500,100));
        gb1.setConstraints(m_calibPanel, gbc1);
        rightPanel.add(m_calibPanel);
        gbc1.gridy = 1;
        gbc1.gridwidth = 1;
        // Constructing this container assigns m_fixVarPanel and m_mesParamPanel as a side effect;
        // it is not kept in a field of its own.
        FixedParamsPanel fixParam=new FixedParamsPanel();
        fixParam.setPreferredSize(new Dimension(250,100));
        gb1.setConstraints(fixParam,gbc1);
        rightPanel.add(fixParam);
        gbc1.gridy = 1;
        gbc1.gridwidth = 1;
        gbc1.gridx = 1;
        // Built before HardwarePanel, whose adapter listener replaces this panel's pixel model.
        m_pixPanel=new PixelPanel();
        m_pixPanel.setPreferredSize(new Dimension(250,100));
        gb1.setConstraints(m_pixPanel, gbc1);
        rightPanel.add(m_pixPanel);
        gbc1.gridy = 2;
        gbc1.gridwidth = 1;
        gbc1.gridx = 0;
        // Constructing this container assigns m_timePanel and m_IPPanel.
        TimeIpPanel timeIPPanel=new TimeIpPanel();
        timeIPPanel.setPreferredSize(new Dimension(250,100));
        gb1.setConstraints(timeIPPanel, gbc1);
        rightPanel.add(timeIPPanel);
        gbc1.gridy = 2;
        gbc1.gridwidth = 1;
        gbc1.gridx = 1;
        // Built after m_calibPanel and m_pixPanel, both of which its adapter listener
        // dereferences.
        m_hdwPanel=new HardwarePanel();
        m_hdwPanel.setPreferredSize(new Dimension(250,100));
        gb1.setConstraints(m_hdwPanel, gbc1);
        rightPanel.add(m_hdwPanel);
        gbc1.gridy = 3;
        gbc1.gridwidth = 2;
        gbc1.gridx = 0;
        // Created last. FixVariablePanel handlers call into it through onVariableSelection, and
        // updateContent writes its fields first.
        m_varPanel=new SpectralVariablePanel();
        m_varPanel.setPreferredSize(new Dimension(500,100));
        gb1.setConstraints(m_varPanel, gbc1);
        rightPanel.add(m_varPanel);
        // Called only after every group panel and field that updateContent touches has been
        // assigned, so any update the side panel triggers finds them in place.
        m_sidePanel.refresh();
	}
	/**
	 * Displays this panel in a frame
	 */
	public static void displayFrame() {
       // Shows the panel in a non-modal frame and returns immediately; the frame is kept in the
       // shared currentWindow so the "close" command can dispose it.
       HdwConfigPanel panel=new HdwConfigPanel();
       currentWindow =new HdwConfigPanelFrame();
       ((JFrame)currentWindow).getContentPane().add(panel);
       ((JFrame)currentWindow).pack();
       ((JFrame)currentWindow).setVisible(true);
	}
	/**
	 * Displays this panel in a dialog
	 */
	public static void displayDialog() {
       HdwConfigPanel panel=new HdwConfigPanel();
       // HdwConfigPanelDialog is modal, so setVisible(true) below blocks until the dialog is
       // hidden.
       currentWindow=new HdwConfigPanelDialog(); 
       ((JDialog)currentWindow).setTitle("Hardware Configuration Dailog");
       ((JDialog)currentWindow).getContentPane().add(panel);
       ((JDialog)currentWindow).pack();
       ((JDialog)currentWindow).setVisible(true);
       // Runs after the modal dialog has closed; if it was only hidden and is still displayable,
       // it is disposed here to release its resources.
       if (null!=currentWindow && currentWindow.isDisplayable()) {
    	  currentWindow.setVisible(false);
    	  currentWindow.dispose();
       } 
	}
	
	/**
	 * Standalone entry point for the dialog.
	 */
	public static  void main(String []args){
		Handler.instance().setLookFeel();
		Handler.instance().configureLog();
		// The user profile is loaded before the panel is built because m_operatorLevel is read
		// from ConfigurationManager when the panel is constructed.
		ConfigurationManager.instance().loadUserProfile("Admin_hw");
		displayDialog();
	}
	
    /**
     * Writes all values held by the controller to the XML file; the save command only updates the
     * controller.
     */
    public boolean closeAndSave() {
    	boolean success=false;
    	try {
    	  // A false result without an exception leaves success false, and no message is shown for
    	  // that case.
    	  success=m_control.saveXMLData(null);
    	} catch(ExcpConfigIOError ex){
    		// The warning text combines the exception's id, message and info.
    		final String []msg={"Problem saving properties to XML file",ex.getId()+" "+ex.getMsg()+" "+ex.getInfo()};
			Handler.instance().popMessage(msg,"Problem saving properties","warning");
    	} 
        if (success) {
        	final String []msg={"Data was saved successfully","To configuration file"};
        	Handler.instance().popFadeWindow(msg);
        }
    	return success;
     }
    
    /**
     * Linear search, by name, of the spectrometers known to MesManagerGeneral for the one named in
     * element 0 of the last record; the first match wins.
     */
    final SpectrometerHdw getSelectedSpectrometer(){
    	SpectrometerHdw selectedSpectrometer=null;
    	SpectrometerHdw []spectrometers=MesManagerGeneral.instance().getSpectrometers();
		if (null!=spectrometers) {
			// Requires that updateContent has stored a record, since m_lastRecordUpdate is null
			// until then.
			String name= m_lastRecordUpdate[0];
			for(SpectrometerHdw hdw: spectrometers){
				if (name.equals(hdw.getName())) {
					selectedSpectrometer=hdw;
					break;
				}
			}
		}
		// Null when MesManagerGeneral returns no array or no spectrometer has the name.
		return selectedSpectrometer;
    }
    
    /**
     * Writes the connection of the selected spectrometer (1 - TCP with the entered IP settings, otherwise USB)
     * to the configuration file
     */
    private boolean configureConnection(int type){
    	// Reads the connected-spectrometers object (property 13), edits the entry of the selected
    	// spectrometer, stores it back and saves the XML file. Returns false when property 13 is
    	// null or the store/save throws. Callers have already checked that getSelectedSpectrometer
    	// is not null.
    	boolean success=false;
    	ConnectedSpectrometersInfo spectrometers=(ConnectedSpectrometersInfo)HdwConfigCntl.getInstance().getProperty(null, null, 13);
	    if (null!=spectrometers) {
	    	// The entry index is looked up by name, so the edit applies to the spectrometer whose
	    	// name matches the one selected in the panel.
	    	int index=spectrometers.getSpectrometerIndexbyName(getSelectedSpectrometer().getName());
	        if (1==type ) {
	    	  // The IP panel values are used in the order [IP, port, gateway], matching the three
	    	  // properties written below.
	    	  String [] params=UpdateIPPanel.getStringValue();
	        // enable LAN in spectrometers properties (xml file)
	        spectrometers.setProperty(ConnectedSpectrometersInfo.CONNECTION_TYPE, index,"TCP");
	        spectrometers.setProperty(ConnectedSpectrometersInfo.CONNECTION_IP, index, params[0]);
	        spectrometers.setProperty(ConnectedSpectrometersInfo.CONNECTION_PORT, index, params[1]);
	        spectrometers.setProperty(ConnectedSpectrometersInfo.CONNECTION_GW, index,params[2]);
	       } else {
	        // Any type other than 1 records only the connection type; the stored IP, port and
	        // gateway are left as they were.
	        spectrometers.setProperty(ConnectedSpectrometersInfo.CONNECTION_TYPE, index,"USB");
	       }
	       // The changed object is stored in the controller before the file is written, because
	       // saveXMLData writes what the controller holds.
	       try {
	           HdwConfigCntl.getInstance().setProperty(null, null, 13,spectrometers);
	           HdwConfigCntl.getInstance().saveXMLData(null);
               success=true;
	       } catch(Exception ex){
		    LOG.warn("Problem updating configuration file",ex);
	       }
	    }
    	return success;
    }
    
    /**
     * Applies the IP/DHCP settings entered in the IP dialog to the selected spectrometer
     */
    final void applyIpSettings(){
    	// Applies the choices from the IP frame in one of three paths: DHCP requested, a fixed LAN
    	// address, or USB. Each path except the first ends with a message telling the user how to
    	// restart. Nothing happens when no spectrometer is selected. The adapter is cast to
    	// TCPSpectrometerPropertiesINF on the DHCP and LAN paths.
    	SpectrometerHdw spectrometer;
    	if (null!=(spectrometer=getSelectedSpectrometer())) {
    		if (UpdateIPPanel.isDHCP()){
    		    // The device already uses DHCP, so only the configuration file is switched to TCP;
    		    // the result is ignored and no message is shown.
    		    if (((TCPSpectrometerPropertiesINF)spectrometer.getAdapter()).isDHCP()) {
    			  // enable LAN in spectrometers adapters
    			   configureConnection(1);
    		    } else {
    		      boolean success;
    		      // DHCP is turned on in the device first, and the file is rewritten only when the
    		      // device accepts it. Either failure ends in the same warning.
    		      if (success=((TCPSpectrometerPropertiesINF)spectrometer.getAdapter()).setDHCP(true)) {
    		    	  success=configureConnection(0);
    		      }
    		      if (!success){
    		    	  final String [] msg={"There was a problem enabling DHCP", "Please check log for details"};
                      Handler.instance().popMessage(msg,"Problem updating DHCP","warning");
                      return;
    		      } else{
    		    	  final String [] msg={"DHCP enabled successfully","1.Please close the software", "2.Switch spectrometer power off/on","3.Connect both USB  abd LAN cables", "4. Start the sofware again, check the IP address and confirm"};
                      Handler.instance().popMessage(msg,"DHCP confirmation","info");
                      return;
                   }
    		    }
 			} else {
 				// Connection type 1 means LAN with the entered fixed address; any other value
 				// takes the USB path below.
 				if (UpdateIPPanel.getConnectionType()==1) {
 					/*DHCP is unchecked change the old address*/
 					boolean isOK=true;
 					boolean isSame=false;
 					// The entered values are in the order [IP, port, gateway], while getCurrentIP
 					// returns [IP, gateway, port]; see the ip_review handler, which passes data[2]
 					// before data[1]. That is why indices 1 and 2 are crossed in the comparison.
 					String []params=UpdateIPPanel.getStringValue();
 					String []  currentProps=((TCPSpectrometerPropertiesINF)spectrometer.getAdapter()).getCurrentIP();
 					// If either array is null or their lengths differ, isSame stays false and the
 					// address is always sent to the device.
 					if (params!=null && currentProps!=null && params.length==currentProps.length) {
 						isSame=params[0].equals(currentProps[0]) && params[1].equals(currentProps[2]) && params[2].equals(currentProps[1]);
 				   }
 				   // The device is rewritten only when the entered address differs from its
 				   // current one.
 				   if (!isSame) {
 					  isOK=((TCPSpectrometerPropertiesINF)spectrometer.getAdapter()).changeIP(params);
 				   }
 				   // The configuration file is changed only when the device update succeeded or
 				   // was not needed.
 				   if (isOK) isOK&=configureConnection(1);
 				   if (isOK) { 
 					  final String [] msg={"Spectrometer and configuration file were updated successfully","1.Close the software", "2.Disconnect USB cable and switch spectrometer power off/on","3. Start the software - spectrometer should automaticaly connect via TCP"};
                      Handler.instance().popMessage(msg,"Configuration Updated to LAN","info");
                     return;
 				  } else{
  	                  final String [] msg={"Problem updating spectrometer or configuration","Please check the log for details"};
       	              Handler.instance().popMessage(msg,"Problem updating","warning");
      	              return;
  				  }
 				} else {
 					// Switching to USB changes only the configuration file, not the device
 					// settings.
 					if (configureConnection(0)) {
 					    final String [] msg={"Spectrometer and configuration file were updated successfully","1.Close the software", "2.Connect USB cable","3. Start the software - spectrometer should autoimaticaly connect via USB"};
                        Handler.instance().popMessage(msg,"Configuration Updated to USB","info");
                        return;
 					 }else{
    	                  final String [] msg={"Problem updating spectrometer or configuration ","Please check the log for details"};
     	                  Handler.instance().popMessage(msg,"Problem updating to USB","warning");
    	              }
 				}
 			}
    	}
    }
    
    /**
     * Updates content of the panel components before they are displayed. The objects used for update are passed from controller.
     * @param content - these are the objects that are intended to structure content suitable for adequate update of the dialog components
     */
    public void updateContent(Object content) {
    	// Copies every stored property of one spectrometer into the widgets. The whole body is
    	// inside a single catch, so a failed cast or a missing property logs the error and leaves
    	// the remaining widgets showing old values.
    	try {	
      	final String [] parms=(String [])content;
      	// Only records whose second element is exactly "Configurations" are loaded; any other
      	// content is ignored and the stored record is left unchanged.
      	if (StringUtils.isNotBlank(parms[1]) && parms[1].equals("Configurations")) {
      	 final String specName=parms[0];
  	     m_lastRecordUpdate=parms;
  	     int index;
    	 // Setting the index fires "spec_var_selection", which overwrites the min/max fields with
    	 // defaults and may flip the fixed-variable combo. The stored min/max are written after
    	 // this line for that reason.
    	 index=((Integer)m_control.getProperty(null,specName,2)).intValue();
    	 m_varPanel.cb_variable.setSelectedIndex(index);
  	     // The number of decimals comes from the parameter object found by the selected variable
  	     // name; the stored min/max doubles are trimmed to it.
  	     int decimals=((ParameterInter)UtilsLeo.getInstance((String)m_varPanel.cb_variable.getSelectedItem())).getSDigit(1);
  	     String minVarVal=UtilsLeo.trimDoubleToString(((Double)m_control.getProperty(null,specName,3)).doubleValue(),decimals);
    	 String maxVarVal=UtilsLeo.trimDoubleToString(((Double)m_control.getProperty(null,specName,4)).doubleValue(),decimals);
  	     m_varPanel.tf_min.setText(minVarVal);
   	     m_varPanel.tf_max.setText(maxVarVal);
      	 index=((Integer)m_control.getProperty(null,specName,5)).intValue();
       	 // This fires "fix_var_selection", which loads the default value into tf_value; property 6
       	 // then overwrites it.
       	 m_fixVarPanel.cb_fixVariable.setSelectedIndex(index);
    	 decimals=((ParameterInter)UtilsLeo.getInstance((String)m_fixVarPanel.cb_fixVariable.getSelectedItem())).getSDigit(1);
    	 String varValue=UtilsLeo.trimDoubleToString(((Double)m_control.getProperty(null,specName,6)).doubleValue(),decimals);
    	 m_fixVarPanel.tf_value.setText(varValue);
         // Setting the adapter fires the HardwarePanel listener, which swaps the pixel model and
         // calibration labels. The pixel count must therefore be selected after this.
         index=((Integer)m_control.getProperty(null,specName,12)).intValue();
    	 m_hdwPanel.cb_adapter.setSelectedIndex(index);
    	 // Property 9 holds the maximum count (2^bits), not the bit count itself, so it is
    	 // converted back to bits before it is selected in the ADC list.
    	 int maxHigh=((Integer)m_control.getProperty(null,specName,9)).intValue();
    	 // For example, a stored 65536 gives log(65536)/log(2) = 16, so "16" is selected. A count
    	 // that is not a listed power of two selects nothing.
    	 String maxVal=String.valueOf(Math.round(Math.log(maxHigh)/Math.log(2)));
    	 m_hdwPanel.cb_adc.setSelectedItem(maxVal);
    	 int maxOffset= ((Integer)m_control.getProperty(null,specName,15)).intValue();
    	 m_hdwPanel.tf_maxOffset.setText(String.valueOf(maxOffset));
    	 // Property 17 is stored as 1 or 0, so any value other than 1 leaves the box unchecked.
    	 int tempSelected=((Integer)m_control.getProperty(null,specName,17)).intValue();
    	 m_hdwPanel.chb_tempCorrection.setSelected (tempSelected==1);
    	 boolean isSensitivity=((Boolean)m_control.getProperty(null,specName,18)).booleanValue();
    	 m_hdwPanel.chb_sensitivity.setSelected (isSensitivity);
    	 int numPix=((Integer)m_control.getProperty(null,specName,7)).intValue();
    	 String pixVal=String.valueOf(numPix);
    	 // A non-editable combo ignores setSelectedItem for an absent value, so a count missing
    	 // from the list for this adapter is appended first. For example, 4096 under a CCD adapter
    	 // is added and then selected.
    	 if (m_hdwPanel.cb_adapter.getSelectedIndex()==4  && UtilsLeo.containString(PIXEL_COUNTS_NIR,pixVal)==-1) {
           ((DefaultComboBoxModel)m_pixPanel.cb_numPix.getModel()).addElement(pixVal);
    	 } else if (m_hdwPanel.cb_adapter.getSelectedIndex()!=4 && UtilsLeo.containString(PIXEL_COUNTS_CCD,pixVal)==-1){
    		((DefaultComboBoxModel)m_pixPanel.cb_numPix.getModel()).addElement(pixVal);
    	 }
    	 m_pixPanel.cb_numPix.setSelectedItem(pixVal);
    	 numPix=((Integer)m_control.getProperty(null,specName,8)).intValue();
    	 pixVal=String.valueOf(numPix);
    	 m_pixPanel.tf_firstPix.setText(pixVal);
    	 // Times are shown rounded to whole milliseconds; for example, 10.6 is shown as "11".
    	 double minTime=((Double)m_control.getProperty(null,specName,10)).doubleValue();
    	 m_timePanel.tf_minTime.setText(String.valueOf(Math.round(minTime)));
    	 double maxTime=((Double)m_control.getProperty(null,specName,11)).doubleValue();
    	 m_timePanel.tf_maxTime.setText(String.valueOf(Math.round(maxTime)));
    	 // This also sets the calibration panel's hardware type from property 12, which decides
    	 // how the coefficients are scaled for display.
    	 m_calibPanel.loadCoefficients(null,specName);
    	 /* connection state of the selected spectrometer */
    	 SpectrometerHdw spectrometer;
    	 // The IP button is enabled only for TCP-capable adapters. Those adapters show LAN when
    	 // they also implement NetworkSpectrometerINF and USB otherwise. With no matching
    	 // spectrometer the text is cleared.
    	 if (null!=(spectrometer=getSelectedSpectrometer())) {
    		 if (spectrometer.getAdapter() instanceof TCPSpectrometerPropertiesINF) {
    			 m_IPPanel.IPButton.setEnabled(true);
    			 if (spectrometer.getAdapter() instanceof NetworkSpectrometerINF) {
    				 m_IPPanel.setConnectionText("LAN_connection");
    			 } else {
    				 m_IPPanel.setConnectionText("USB_connection");
    			 }
    		 } else {
    			 m_IPPanel.setConnectionText("USB_connection");
    			 m_IPPanel.IPButton.setEnabled(false);
    		 }
    	 } else {
    		 m_IPPanel.setConnectionText("");
    		 m_IPPanel.IPButton.setEnabled(false);
    	 }
    	 String mesParam;
    	 // A null property 20 leaves the previous measured-parameter selection in place.
    	 if (null!=(mesParam=(String)m_control.getProperty(null,specName,20))){
    		 m_mesParamPanel.cb_mesParam.setSelectedItem(mesParam);
    	 }
    	 ((TitledBorder)rightPanel.getBorder()).setTitle("Hardware: "+specName);
    	 rightPanel.repaint();
      	}
      } catch(Throwable ex){
    	LOG.error("Problem updating content of the dialog panels",ex);
      }
      
    }
    
    /**
     * Warns when the selected wavelength range reaches or passes either end of the calibrated
     * range. Both comparisons include equality, so range [400, 900] with calibration [400, 1000]
     * still warns. Returns false after a warning or an exception; the save handler uses it only
     * for the warning.
     */
    private static boolean checkWavelengthRange(String specName) {
       boolean success=true;
       try {
        double [] range=RecipeCreatorHelper.getWavelengthRange(specName);
        double [] calibRange=RecipeCreatorHelper.getCalibrationWavelengthRange(specName);
        // When either range is null, no check is made and the result stays true.
        if (null!=range && null!=calibRange) {
          if ((range[0]<=calibRange[0]) ||(range[1]>=calibRange[1])) {
            final String []msg={"Selected wavelength range appears inconsistent","With wavelength calibration range",
            		           "Selected range:["+" "+UtilsLeo.trimDoubleToString(range[0],2)+" , "+UtilsLeo.trimDoubleToString(range[1],2)+" ]",
            		           "Calibrated range: ["+UtilsLeo.trimDoubleToString(calibRange[0],2)+" , "+UtilsLeo.trimDoubleToString(calibRange[1],2)+" ]",
                        	   "You may want to check calibration coefficients and/or selected range"};
            Handler.instance().popMessage(msg,"Wavelength range","warning");
            success=false;
           }
         }
       } catch(Exception ex){
    	 LOG.error("Problem parsing hardware configuration properties",ex);
    	 success=false;
       }
       return success;
    }

    /**
     * Opens the spectrometer configuration dialog and reloads the selected configuration afterwards
     */
    private void showSpectrometerDialog() {
    	// The dialog is given the controller and, when one is stored, the current record.
    	SpectrometerConfigDialog dialog=new SpectrometerConfigDialog(m_control);
    	if (m_lastRecordUpdate!=null) {
    		dialog.updateContent(m_lastRecordUpdate);
    	}
    	dialog.setVisible(true);
    	String configName=null;
    	// A configuration name is read only if the dialog is still displayable after setVisible
    	// returns.
    	if (dialog.isDisplayable()) {
    		configName=dialog.getSelectedConfigName();
    	}
    	// The side panel is refreshed in every case, so changes made in the dialog are listed even
    	// when no name comes back.
    	m_sidePanel.refresh();
    	if (StringUtils.isNotBlank(configName)) {
    		// Loads the returned configuration through the same path the side panel uses.
    		updateContent(new String[]{configName, "Configurations"});
    	}
    }

    /**
     * Handles the action commands of all controls of this panel
     */
    final class ActionHandler implements ActionListener {

    	/**
    	 * Dispatches on the action command string. Every branch ends with return or falls into the
    	 * final else-if chain, so each event is handled by at most one branch.
    	 */
    	public final void actionPerformed(ActionEvent event) {
    		final String actionCommand=event.getActionCommand();
    		// Both variable commands go to both panels, because each panel reacts to the other
    		// combo to keep spectral and fixed variable different.
    		if (actionCommand.equals("spec_var_selection") || actionCommand.equals("fix_var_selection")) {
    			m_varPanel.onSpectralVariableEvent(actionCommand, event);
    			m_fixVarPanel.onFixVariableEvent(actionCommand, event);
    			return;
    		}
    		// This command is accepted and deliberately ignored.
    		if (actionCommand.equals("current_connected")) {
    			return;
    		}
    		// Validates and stores each group under the controller's last name in a fixed order.
    		// Any failure skips the later groups, but property 13 is still stored whenever a name
    		// exists.
    		if (actionCommand.equals("save")) {
    			String lastName=m_control.getLastName();
    			boolean success=false;
    			// With no last name nothing is stored and success stays false, so no confirmation
    			// is shown.
    			if (lastName!=null) {
    				success=m_varPanel.saveVariableProperties(lastName);
    				if (success) {
    					success=m_fixVarPanel.saveFixVariableProperties(lastName);
    				}
    				if (success) {
    					success=m_pixPanel.savePixelProperties(lastName);
    				}
    				if (success) {
    					success=m_timePanel.saveTimeProperties(lastName);
    				}
    				if (success) {
    					success=m_hdwPanel.saveHardwareProperties(lastName);
    				}
    				if (success) {
    					success=m_calibPanel.saveCoefficients(lastName);
    				}
    				if (success) {
    					success=m_mesParamPanel.saveMeasuredParameter(lastName);
    				}
    				// The side panel's connected-spectrometer info is stored under REFLECTOMETER
    				// with id 13 after the groups, whether or not they all validated.
    				m_control.setProperty(REFLECTOMETER, lastName, 13, m_sidePanel.getSpectrometersInfo());
    			}
    			if (success) {
    				// Changes reach the file only when the panel closes, through closeAndSave.
    				final String []msg={"Properties of "+lastName+" were updated","All changes will be commited when closing dialog"};
    				Handler.instance().popFadeWindow(msg);
    				checkWavelengthRange(lastName);
    			}
    			return;
    		}
    		if (actionCommand.equals("close")) {
    			// Saves to the file and then disposes the shared window, even if the save failed.
    			closeAndSave();
    			if (currentWindow!=null && currentWindow.isDisplayable()) {
    				currentWindow.setVisible(false);
    				currentWindow.dispose();
    			}
    			return;
    		}
    		if (actionCommand.equals("spectrometer")) {
    			showSpectrometerDialog();
    			return;
    		}
    		if (actionCommand.equals("default_wl_range")) {
    			// Coefficients and pixel settings are stored first because the calibration range
    			// is then read back for the same name and must reflect the entered values.
    			if (m_calibPanel.validateCoefficients()) {
    				String lastName=m_control.getLastName();
    				if (!m_calibPanel.saveCoefficients(lastName) || !m_pixPanel.savePixelProperties(lastName)) {
    					final String []msg={"Some input values are invalid","Please correct the input and try again"};
    					Handler.instance().popMessage(msg,"Invalid input","warning");
    					return;
    				}
    				double []calibRange=RecipeCreatorHelper.getCalibrationWavelengthRange(lastName);
    				// The range is rounded inward so it stays inside the calibrated range; for
    				// example, [349.27, 1021.8] becomes [350, 1021].
    				calibRange[0]=Math.ceil(calibRange[0]);
    				calibRange[1]=Math.floor(calibRange[1]);
    				m_varPanel.tf_max.setText(UtilsLeo.trimDoubleToString(calibRange[1],2));
    				m_varPanel.tf_min.setText(UtilsLeo.trimDoubleToString(calibRange[0],2));
    			}
    		} else if ("ip_review".equals(actionCommand)) {
    			SpectrometerHdw spectrometer;
    			if ((spectrometer=getSelectedSpectrometer())!=null) {
    				if (spectrometer.getAdapter() instanceof TCPSpectrometerPropertiesINF) {
    					String [] data;
    					if (null!=(data=((TCPSpectrometerPropertiesINF)spectrometer.getAdapter()).getCurrentIP())) {
    						boolean isDhcp=((TCPSpectrometerPropertiesINF)spectrometer.getAdapter()).isDHCP();
    						int type=0;
    						if (spectrometer.getAdapter() instanceof NetworkSpectrometerINF) {
    							type=1;
    						}
    						// getCurrentIP returns [IP, gateway, port]; data[2] and data[1] are
    						// passed in swapped positions, matching the crossed indices used in
    						// applyIpSettings.
    						UpdateIPPanel.displayFrame(m_action, data[0], data[2], data[1], isDhcp, type);
    					}
    				}
    			} else {
    				final String [] msg={"No connected spectrometers found","Cannot change the IP"};
    				Handler.instance().popMessage(msg,"No Spectrometers","info");
    			}
    		} else if ("write_ip".equals(actionCommand)) {
    			applyIpSettings();
    		}
    	}
    }

   /**
    * Spectral Variable panel groups parameters related to spectral variable (wavelength or Angle), its type and ranges
    */
   final class SpectralVariablePanel extends JPanel  {
    
    /**
     * Labels shown while index 1 (angle) is selected; WL_LABEL is used for index 0.
     */
    final String[] ANGLE_LABEL={"Min. Angle (deg)", "Max. Angle (deg)"};
    final String []WL_LABEL={"Min. Wavelength (nm)", " Max. Wavelength (nm)"};
    int varType; //0=wavelength, 1=Angle;
    /**
     * Its index is stored as property 2 and must stay different from the fixed-variable combo.
     */
    JComboBox cb_variable;
    JLabel lbl_varMin;
    JLabel lbl_varMax;
    JTextField tf_min;
    JTextField tf_max;
    
    
    /**
     * Access depends on operator level: level 0 can edit everything, level 1 can edit the min/max
     * fields, and higher levels can only view.
     */
    SpectralVariablePanel() {
        super(true);
        setBorder(Constants.getBorder(1,"Spectral Variable"));
        GridBagLayout gblayout = new GridBagLayout();
        setLayout(gblayout);
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0,0.0,
        		                                       GridBagConstraints.WEST, 
        		                                        GridBagConstraints.NONE,
        		                                        new Insets(10,10, 5, 10), 0, 0);
        gbc.gridx = 0;
        gbc.gridy = 0;
        JLabel lbl_type=new JLabel("Type");
        lbl_type.setPreferredSize(new Dimension(100,20));
        gblayout.setConstraints(lbl_type, gbc);
        add(lbl_type);
        gbc.gridx =1;
        gbc.anchor = GridBagConstraints.CENTER;
        lbl_varMin=new JLabel(WL_LABEL[0]);
        gblayout.setConstraints(lbl_varMin, gbc);
        add(lbl_varMin);
        gbc.gridx =2;
        lbl_varMax=new JLabel(WL_LABEL[1]);
        gblayout.setConstraints(lbl_varMax, gbc);
        add(lbl_varMax);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets =  new Insets(5, 10, 10, 5);
        gbc.anchor = GridBagConstraints.WEST;
        final String []helpCb={"Select spectral variable consistent with the instrument","Wavelength if instrument measures parameters as funstion of wavelength","Angle if instrument takes measurement as a function of Angle-of-Incidence"};
        cb_variable=Handler.instance().createComboBox (100,25,helpCb);
        cb_variable.setModel(new DefaultComboBoxModel<String>(VARIABLE_TYPES));
        // The command string routes this combo's events through ActionHandler to both variable
        // panels.
        cb_variable.setActionCommand("spec_var_selection");
        cb_variable.addActionListener(m_action);
        gblayout.setConstraints(cb_variable,gbc);
        add(cb_variable);
        // The combo is disabled for every operator level, so the type changes only through
        // updateContent or the fixed-variable handler.
        cb_variable.setEnabled(false);
        gbc.gridx =1;
        gbc.insets =  new Insets(5, 5, 10, 5);
        gbc.anchor = GridBagConstraints.CENTER;
        final String []helpMin={"Low end of the variable (measurement) range"};
        tf_min=Handler.instance().createTextField("",100,20,helpMin);
        gblayout.setConstraints(tf_min,gbc);
        add(tf_min);
        gbc.gridx = 2; 
        gbc.insets =  new Insets(5, 5, 10, 10);
        gbc.anchor = GridBagConstraints.CENTER;
        final String []helpMax={"High end of the variable (measurement) range"};
        tf_max=Handler.instance().createTextField("",100,20,helpMax);
        gblayout.setConstraints(tf_max,gbc);
        add(tf_max);
        /*limit access only to administrator or experienced users*/
        if (HdwConfigPanel.this.m_operatorLevel!=0) {
          cb_variable.setEnabled(false);
          if (HdwConfigPanel.this.m_operatorLevel!=1)
          {
           tf_min.setEditable(false);
           tf_max.setEditable(false);
          }
        }
    }
   
    /**
     * When the spectral type changes, the labels switch and the min/max fields are filled with the
     * configured defaults. When the fixed type changes, it checks whether the two combos now
     * collide.
     */
    final void onSpectralVariableEvent(String command, ActionEvent ev){
    	   if (command.equals("spec_var_selection")) {
    	     int curSel=cb_variable.getSelectedIndex();
    	     if (curSel==0) {
    	    	 lbl_varMin.setText(WL_LABEL[0]);
	    		 lbl_varMax.setText(WL_LABEL[1]);
    	    	 // Defaults come from the global TFProperties configuration, not from the selected
    	    	 // spectrometer.
    	    	 tf_min.setText(TFPropMgr.instance().getConfig(null).getProperty(TFProperties.DEFAULT_MIN_WAVELENGTH,false).getValue());
    	    	 tf_max.setText(TFPropMgr.instance().getConfig(null).getProperty(TFProperties.DEFAULT_MAX_WAVELENGTH,false).getValue());
    	     }
	    	 else {
	    		 lbl_varMin.setText(ANGLE_LABEL[0]);
	    		 lbl_varMax.setText(ANGLE_LABEL[1]);
	    		 tf_min.setText(TFPropMgr.instance().getConfig(null).getProperty(TFProperties.DEFAULT_MIN_ANGLE,false).getValue());
	    		 tf_max.setText(TFPropMgr.instance().getConfig(null).getProperty(TFProperties.DEFAULT_MAX_ANGLE,false).getValue());
	    	 }
    	   } else if (command.equals("fix_var_selection")) {
    		   onVariableSelection(ev);
    	     }
        }
    
    /**
     * Handles variable selection changes:When spectral variable changes - fixed has to be changed
     */
    private void onVariableSelection(ActionEvent ev) {
    	// If the combo that fired now has the same index as cb_variable, cb_variable is flipped to
    	// the other value. The listener is removed during the change so no second event fires, and
    	// the defaults are then loaded directly. For example, if fixed is set to wavelength (0)
    	// while spectral is 0, spectral becomes angle (1).
    	int index=((JComboBox)ev.getSource()).getSelectedIndex();
    	if (index==cb_variable.getSelectedIndex()) {
    		int toUpdate;
    		if (index==0) {
    			toUpdate=1;
    		} else {
    			toUpdate=0;
    		}
    		cb_variable.removeActionListener(m_action);
    		cb_variable.setSelectedIndex(toUpdate);
    		cb_variable.addActionListener(m_action);
    		onSpectralVariableEvent("spec_var_selection", null);
    	}
    }
    
    /**
     * Validates and saves type and range of the spectral variable
     */
    boolean saveVariableProperties(String specName){
    	// Both fields must be non-empty and parse as doubles. Each field's border is marked valid
    	// or invalid, and properties 2, 3 and 4 are written only when everything is valid.
    	String minValue=tf_min.getText().trim();
    	String maxValue=tf_max.getText().trim();
    	boolean isValid=false;
    	if (StringUtils.isNotEmpty(minValue) && StringUtils.isNotEmpty(maxValue)) {
    		isValid=true;
    	}
    	String invalidValues="";
    	if (!UtilsLeo.isDoubleString(minValue)) {
    		// Bad entries are collected for the message; for example, "abc" and "9x" produce "abc
    		// ,9x- not a valid number(s)".
    		invalidValues=minValue+" ,";
    		isValid=false;
    		Handler.instance().setSpecialBorder(tf_min, false);
    	} else {
    		Handler.instance().setSpecialBorder(tf_min, true);
    	}
    	if (!UtilsLeo.isDoubleString(maxValue)) {
    		invalidValues=invalidValues+maxValue;
    		isValid=false;
    		Handler.instance().setSpecialBorder(tf_max, false);
    	} else {
    		Handler.instance().setSpecialBorder(tf_max, true);
    	}
    	if (!isValid) {
    		final String []msg=new String[2];
    		msg[0]="Input values for Spectral Variable are not valid";
    		if (StringUtils.isNotEmpty(invalidValues)) {
    			msg[1]=invalidValues+"- not a valid number(s)";
    		} else {
    			// Used when the values parse but one is empty, so no invalid string was collected.
    			msg[1]="Please correct the input and try again";
    		}
    		Handler.instance().popMessage(msg,"Invalid Input","warning");
    	}
    	if (isValid) {
    		m_control.setProperty(null,specName,2,cb_variable.getSelectedIndex());
    		m_control.setProperty(null,specName,3,UtilsLeo.stringToDouble(tf_min.getText().trim()));
    		m_control.setProperty(null,specName,4,UtilsLeo.stringToDouble(tf_max.getText().trim()));
    	}
    	return isValid;
    }
 
} //end of the SpectralVariablePanel class
  
   /**
    * Fixed Variable Panel - defines type and value of the variable not measured (e.g. for wavelength-Angle of Incidence)
    */
   final class  FixVariablePanel  extends JPanel  { 
   /**
    * Index 0 (wavelength) uses nm and index 1 (angle) uses degrees, matching VARIABLE_TYPES.
    */
   final String [] VAR_LABEL={"Value, nm", "Value,deg"};
   JLabel lbl_varValue;

	private static final long serialVersionUID = -1520332510516790982L;
	
	JComboBox cb_fixVariable;
    
    JTextField tf_value;
    
    /**
     * Access depends on operator level: level 0 can edit everything, level 1 can edit the value,
     * and higher levels can only view; the combo is always disabled.
     */
    FixVariablePanel() {
        super(true);
        setBorder(Constants.getBorder(1,"Fixed Variable"));
        GridBagLayout gblayout = new GridBagLayout();
        setLayout(gblayout);
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0,0.0,
        		                                        GridBagConstraints.WEST, 
        		                                        GridBagConstraints.NONE,
        		                                        new Insets(10,10, 5, 10), 0, 0);
        gbc.gridx = 0;
        gbc.gridy = 0;
        JLabel lbl_fixvar=new JLabel("Type");
        lbl_fixvar.setPreferredSize(new Dimension(100,20));
        gblayout.setConstraints(lbl_fixvar, gbc);
        add(lbl_fixvar);
        gbc.gridx =1;
        // Starts with the angle label to match the initial selection of index 1 below.
        lbl_varValue=new JLabel(VAR_LABEL[1]);
        lbl_varValue.setPreferredSize(new Dimension(100,20));
        gblayout.setConstraints(lbl_varValue, gbc);
        add(lbl_varValue);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets =  new Insets(5, 10, 10, 5);
        gbc.anchor = GridBagConstraints.CENTER; 
        final String []helpCb={"Select fixed variable consistent with the instrument and spectral variable","For instrument that measures parameters as a function of wavelength","The Spectral variable is Wavelength and fixed variable is Angle"};
        cb_fixVariable=Handler.instance().createComboBox (100,25,helpCb);
        cb_fixVariable.setModel(new DefaultComboBoxModel<String>(VARIABLE_TYPES));
        // Selected before the listener is added, so construction fires no action event.
        cb_fixVariable.setSelectedIndex(1);// Angle
        cb_fixVariable.addActionListener(m_action);
        cb_fixVariable.setActionCommand("fix_var_selection");
        gblayout.setConstraints(cb_fixVariable,gbc);
        add(cb_fixVariable);
        cb_fixVariable.setEnabled(false);
        gbc.gridx =1;
        gbc.gridy = 1;
        gbc.insets =  new Insets(5, 10, 10, 10);
        final String []varField={"The value of the fixed variable"};
        tf_value=Handler.instance().createTextField("",100,20,varField);
        gblayout.setConstraints(tf_value,gbc);
        add(tf_value);
        /*limit access only to administrator or experienced users*/
        if (HdwConfigPanel.this.m_operatorLevel!=0) {
          cb_fixVariable.setEnabled(false);
          if (HdwConfigPanel.this.m_operatorLevel!=1)
          {
           tf_value.setEditable(false);
          }
        }
    }
    
    /**
     * Mirrors onSpectralVariableEvent. A spectral change checks for a collision, and this panel's
     * own change loads the unit label and the default value for the chosen type.
     */
    final void onFixVariableEvent(String command, ActionEvent ev){
 	   if (command.equals("spec_var_selection")) {
 		   onVariableSelection(ev);
 	   }
 	   else if (command.equals("fix_var_selection")) {
 	     int curSel=cb_fixVariable.getSelectedIndex();
 	     if (curSel==0) {
	    	 lbl_varValue.setText(VAR_LABEL[0]);
  	    	 tf_value.setText(TFPropMgr.instance().getConfig(null).getProperty(TFProperties.DEFAULT_WL,false).getValue());
	     }
    	 else {
    		 lbl_varValue.setText(VAR_LABEL[1]);
    	     tf_value.setText(TFPropMgr.instance().getConfig(null).getProperty(TFProperties.DEFAULT_ANGLE,false).getValue());
	       }
 	   } 
     }
    /**
     * Handles events of spectral variable selection 
     * @param ev
     */
    private void onVariableSelection(ActionEvent ev) {
    	// Flips cb_fixVariable when it now matches the combo that fired, with the listener removed
    	// during the change. Reloading the default value keeps the pair of combos different.
    	int index=((JComboBox)ev.getSource()).getSelectedIndex();
    	if (index==cb_fixVariable.getSelectedIndex()) {
    		int toUpdate;
    		if (index==0) {
    			toUpdate=1;
    		} else { 
    			toUpdate=0;
    		}
    		cb_fixVariable.removeActionListener(m_action);
    		cb_fixVariable.setSelectedIndex(toUpdate);
    		cb_fixVariable.addActionListener(m_action);
    		onFixVariableEvent("fix_var_selection", null);
    	}
    }
    
    /**
     * Validates and saves type and value of the fixed variable
     */
    boolean saveFixVariableProperties(String specName){
    	// Only the value field is validated, as a double; properties 5 (type index) and 6 (value)
    	// are written only when it parses.
    	String value=tf_value.getText().trim();
    	boolean isValid=false;
    	if (UtilsLeo.isDoubleString(value)) {
    		isValid=true;
    	}
    	if (!isValid) {
    		final String []msg={"Fixed variable Value: Input is invalid","Please correct the data and try again"};
    		Handler.instance().popMessage(msg,"Input invalid","warning");
    		Handler.instance().setSpecialBorder(tf_value, false);
    	} else {
    		Handler.instance().setSpecialBorder(tf_value, true);
    	}
    	if (isValid) {
    		m_control.setProperty(null,specName,5,cb_fixVariable.getSelectedIndex());
    		m_control.setProperty(null,specName,6,UtilsLeo.stringToDouble(tf_value.getText().trim()));
    	}
    	return isValid;
    }
   
 } //end of the FixVariablePanel class
   
   
   /**
    *  Hardware panel contains adapter, ADC and signal level offset
    */
    final class HardwarePanel extends JPanel {

	private static final long serialVersionUID = -8047995780657544656L;
	
	/**
	 * Its index is stored as property 12; the listener below also reconfigures the pixel and
	 * calibration panels.
	 */
	JComboBox cb_adapter;
    /**
     * Holds bit counts; the saved value is 2 raised to the selected count.
     */
    JComboBox cb_adc;
    /**
     * Stored as property 15, an integer offset from the theoretical maximum count.
     */
    JTextField tf_maxOffset;
    JCheckBox chb_tempCorrection;
    JCheckBox chb_sensitivity;
    
    /**
     * For operator levels other than 0, the adapter, ADC and temperature controls are disabled,
     * while the offset field and the sensitivity box stay active.
     */
    HardwarePanel() {
        super(true);
        setBorder(Constants.getBorder(1,"Hardware details"));
        GridBagLayout gblayout = new GridBagLayout();
        setLayout(gblayout);
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1,1.0,0.0,
                                                        GridBagConstraints.WEST, 
                                                        GridBagConstraints.NONE,
                                                        new Insets(10,10, 5, 10), 0, 0);
        JLabel adapter=new JLabel("Hardware ");
        adapter.setPreferredSize(new Dimension(100,20));
        gblayout.setConstraints(adapter, gbc);
        add(adapter);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        JLabel adc=new JLabel("ADC (bits)");
        adc.setPreferredSize(new Dimension(100,20));
        gblayout.setConstraints(adc, gbc);
        add(adc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets =  new Insets(5, 10, 10, 5);
        gbc.anchor = GridBagConstraints.WEST;
        final String []helpCb={"Specific type of the hardware"};
        cb_adapter=Handler.instance().createComboBox(120,25,helpCb);
        cb_adapter.setModel(new DefaultComboBoxModel<String>(HARDWARE_TYPES));
        // Runs on every adapter action, including selections made by updateContent. It sets the
        // calibration hardware type and replaces the pixel model, selecting 2048 for index 4 and
        // 3648 otherwise, which discards the previous pixel choice.
        cb_adapter.addActionListener(evt -> {
 		                            	  int index=cb_adapter.getSelectedIndex();
 		                            	  m_calibPanel.setHdwType(HdwConfigCntl.ADAPTERS[index]);
                                          PixelPanel panel=HdwConfigPanel.this.m_pixPanel;
                                          if (index==4) {
                                            panel.cb_numPix.setModel(new DefaultComboBoxModel<String>(HdwConfigPanel.PIXEL_COUNTS_NIR));
                                            panel.cb_numPix.setSelectedItem("2048");
                                          } else{
       	                                    panel.cb_numPix.setModel(new DefaultComboBoxModel<String>(HdwConfigPanel.PIXEL_COUNTS_CCD));
       	                                    panel.cb_numPix.setSelectedItem("3648");
                                          }
                                     });
        gblayout.setConstraints(cb_adapter, gbc);
        add(cb_adapter);
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.insets =  new Insets(5, 10, 10, 10);
        gbc.anchor = GridBagConstraints.CENTER;
        final String []helpAdc={"ADC converter dynamic range"};
        cb_adc=Handler.instance().createComboBox(50,25,helpAdc);
        cb_adc.setModel(new DefaultComboBoxModel<String>(ADC_BITS));
        gblayout.setConstraints(cb_adc,gbc);
        add(cb_adc);
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets =  new Insets(5, 10, 10, 5);
        gbc.anchor = GridBagConstraints.WEST;
        JLabel maxOffsetLabel=new JLabel("Signal max offset (counts): ");
        gblayout.setConstraints(maxOffsetLabel,gbc);
        add(maxOffsetLabel);
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.insets =  new Insets(5, 10, 10, 10);
        gbc.anchor = GridBagConstraints.CENTER;
        // Worked example in the tooltip: with 16 bits the maximum is 65536 and saturation at 62388
        // gives an offset of -3148.
        final String []helpMaxSignal={"Offset from the theoretical maximum signal","e.g. 16 bits->65536 but at 62388 signal is saturated","Offset=-(65536-62388)=-3148"};
        tf_maxOffset=Handler.instance().createTextField("0",50,25,helpMaxSignal);
        gblayout.setConstraints(tf_maxOffset,gbc);
        add(tf_maxOffset);
       
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.insets =  new Insets(5, 10, 10, 10);
        gbc.anchor = GridBagConstraints.WEST;
        chb_tempCorrection=new JCheckBox("Temp. Correction");
        gblayout.setConstraints(chb_tempCorrection,gbc);
        add(chb_tempCorrection);
        
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.insets =  new Insets(5, 10, 10, 10);
        gbc.anchor = GridBagConstraints.WEST;
        chb_sensitivity=new JCheckBox("High Sensitivity");
        gblayout.setConstraints(chb_sensitivity,gbc);
        add(chb_sensitivity);
        /*limit access only to administrator*/
        if (HdwConfigPanel.this.m_operatorLevel!=0) {
          cb_adc.setEnabled(false);
          cb_adapter.setEnabled(false);
          chb_tempCorrection.setEnabled(false);
        }
    }
    /**
	    * Saves properties of the hardware groups
	    */
	   boolean saveHardwareProperties(String specName){
		 // The offset must be a non-blank integer string; nothing is stored otherwise. Stored ids:
		 // 12 adapter index, 9 maximum count, 15 offset, 17 temperature flag as 1/0, 18
		 // sensitivity as a Boolean.
		 boolean success=false;
	     String minValue;
	     if (StringUtils.isNotBlank(minValue=tf_maxOffset.getText())){
		   if (UtilsLeo.isIntegerString(minValue)) {
			 success=true;  
		     Handler.instance().setSpecialBorder(tf_maxOffset, true);
		   } else {
			 Handler.instance().setSpecialBorder(tf_maxOffset, false);   
		   }
	     } else {
	       Handler.instance().setSpecialBorder(tf_maxOffset, false);
	     }
		 if (success) {
    	   /* save adapter type */
    	   m_control.setProperty(null,specName,12,new Integer(cb_adapter.getSelectedIndex()));
    	   /* save  maximum ADC value */
    	   double bits=UtilsLeo.stringToDouble((String)cb_adc.getSelectedItem());
    	   // For example, selecting "18" stores (int) 2^18 = 262144.
    	   m_control.setProperty(null,specName,9,new Integer((int)Math.pow(2,bits)));
    	   /* save maximum signal offset */
    	   m_control.setProperty(null,specName,15,new Integer(Integer.parseInt(tf_maxOffset.getText()))); 
    	   // Stored as an Integer 1 or 0, which updateContent reads back by comparing with 1.
    	   m_control.setProperty(null,specName,17,chb_tempCorrection.isSelected()?new Integer(1):new Integer(0));
    	   boolean isHigh=chb_sensitivity.isSelected();
    	   m_control.setProperty(null,specName,18,isHigh);
		  }	
		 return success;
       }
   }
   
    /**
     *  Contains time duration parameters: Min/Max measurement time
     */
    final class MeasurementTimePanel extends JPanel {

	private static final long serialVersionUID = 2653390614930351502L;
	
	/**
	 * Stored as property 11 and shown rounded to whole milliseconds.
	 */
	JTextField tf_maxTime;
    JTextField tf_minTime;
    /**
     * Level 0 can edit both times, level 1 can edit only the maximum, and higher levels can only
     * view.
     */
    MeasurementTimePanel() {
        super(true);
        setBorder(Constants.getBorder(1,"Measurement time"));
        GridBagLayout gblayout = new GridBagLayout();
        setLayout(gblayout);
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0,0.0,
                                                        GridBagConstraints.CENTER, 
                                                        GridBagConstraints.NONE,
                                                        new Insets(10,10, 5, 10), 0, 0);
        JLabel minTime=new JLabel("Min.Time(ms)");
        minTime.setPreferredSize(new Dimension(120,20));
        gblayout.setConstraints(minTime, gbc);
        add(minTime);
        gbc.gridx =1;
        JLabel maxTime=new JLabel("Max.Time(ms)");
        maxTime.setPreferredSize(new Dimension(120,20));
        gblayout.setConstraints(maxTime, gbc);
        add(maxTime);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets =  new Insets(5, 10, 10, 5);
        final String [] helpMinMes={"Minimum measurement time supported by hardware"};
        tf_minTime=Handler.instance().createTextField("",100,20,helpMinMes);
        gblayout.setConstraints(tf_minTime,gbc);
        add(tf_minTime);
        gbc.gridx =1;
        gbc.gridy = 1;
        gbc.insets =  new Insets(5, 10, 10, 5);
        final String [] helpMaxMes={"Maximum measurement time supported by hardware"};
        tf_maxTime=Handler.instance().createTextField("",100,20,helpMaxMes);
        gblayout.setConstraints(tf_maxTime,gbc);
        add(tf_maxTime);
        /*limit access only to administrator or experienced users*/
        if (HdwConfigPanel.this.m_operatorLevel!=0) {
          tf_minTime.setEditable(false);
          if (HdwConfigPanel.this.m_operatorLevel!=1) 
          {
           tf_maxTime.setEditable(false);
          }
        }
    }
    
    /**
     * Validates and saves min/max measurement time
     */
    boolean saveTimeProperties(String specName){
    	// Both fields must be integer strings, trimmed. Both borders are updated before the single
    	// warning, and properties 10 and 11 are stored as doubles only when both are valid.
    	boolean isValid=true;
    	if (!UtilsLeo.isIntegerString(tf_minTime.getText().trim())) {
    		isValid=false;
    		Handler.instance().setSpecialBorder(tf_minTime, false);
    	} else {
    		Handler.instance().setSpecialBorder(tf_minTime, true);
    	}
    	if (!UtilsLeo.isIntegerString(tf_maxTime.getText().trim())) {
    		isValid=false;
    		Handler.instance().setSpecialBorder(tf_maxTime, false);
    	} else {
    		Handler.instance().setSpecialBorder(tf_maxTime, true);
    	}
    	if (!isValid) {
    		final String []msg={"Measurement time values input is not valid","Time values should be positive integers","Please correct the data and try again"};
    		Handler.instance().popMessage(msg,"Invalid input","warning");
    	}
    	if (isValid) {
    		m_control.setProperty(null,specName,10,UtilsLeo.stringToDouble(tf_minTime.getText().trim()));
    		m_control.setProperty(null,specName,11,new Double(UtilsLeo.stringToDouble(tf_maxTime.getText().trim())));
    	}
    	return isValid;
    }
} 
    
    /**
     * Panel groups CCD parameters (pixels)
     */
    final class PixelPanel extends JPanel {

	private static final long serialVersionUID = 7579446102086346197L;
	
	/**
	 * First active pixel, stored as property 8.
	 */
	JTextField tf_firstPix;
    /**
     * Its model is replaced by the adapter listener and extended by updateContent for counts not
     * in the list.
     */
    JComboBox cb_numPix;
    
    PixelPanel() {
        super(true);
        setBorder(Constants.getBorder(1,"Pixels"));
        GridBagLayout gblayout = new GridBagLayout();
        setLayout(gblayout);
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                        GridBagConstraints.CENTER, 
                                                        GridBagConstraints.NONE,
                                                        new Insets(10,10, 5, 10), 0, 0);
        JLabel numLabel=new JLabel("Number Pixels");
        numLabel.setPreferredSize(new Dimension(150,20));
        gblayout.setConstraints(numLabel,gbc);
        add(numLabel);
        gbc.gridx =1;
        JLabel firstLabel=new JLabel("First Pixel");
        firstLabel.setPreferredSize(new Dimension(120,20));
        gblayout.setConstraints(firstLabel, gbc);
        add(firstLabel);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets =  new Insets(5, 10, 10, 5);
        final String []helpPix={"Total number of pixels in the CCD array"};
        cb_numPix=Handler.instance().createComboBox(100,20,helpPix);
        cb_numPix.setModel(new DefaultComboBoxModel<String>(PIXEL_COUNTS_CCD));
        // Default count for a new panel; updateContent replaces it with the stored value.
        cb_numPix.setSelectedItem("3648");
        gblayout.setConstraints(cb_numPix,gbc);
        add(cb_numPix);
        gbc.gridx =1;
        gbc.gridy = 1;
        gbc.insets =  new Insets(5, 10, 10, 10);
        final String []helpFirstPix={"First active pixel used in the CCD array"};
        tf_firstPix=Handler.instance().createTextField("",100,20,helpFirstPix);
        gblayout.setConstraints(tf_firstPix,gbc);
        add(tf_firstPix);
        /*limit access only to administrator*/
        if (HdwConfigPanel.this.m_operatorLevel!=0) {
          // Both pixel controls are read-only for every level other than 0.
          tf_firstPix.setEditable(false);
          cb_numPix.setEnabled(false); 
        }
    } 
         /**
	      * Saves properties of the Pixel group
	     */
     boolean savePixelProperties(String specName){
	   // Only the first-pixel field is validated; the count always comes from the combo. Both are
	   // converted through a double to an int, so "3648" stores 3648.
	   boolean success=true;
	   if (!UtilsLeo.isIntegerString(tf_firstPix.getText().trim())){
		   success=false;
		   Handler.instance().setSpecialBorder(tf_firstPix, false);
	   } else {
		 Handler.instance().setSpecialBorder(tf_firstPix, true);  
	   }
	   if (!success) {
	    final String []msg={" Pixels parameters input is not valid","Please correct the data and try again"};
		Handler.instance().popMessage(msg,"Invalid input","warning");
	  }
	  if (success) {
  	   /* save pixels  */
   	   m_control.setProperty(null,specName,7,(int)UtilsLeo.stringToDouble((String)cb_numPix.getSelectedItem()));
   	   m_control.setProperty(null,specName,8, (int)UtilsLeo.stringToDouble(tf_firstPix.getText().trim()));
	 }
	 return success;
     }
    } 
    
    /**
     * Inner class holding the wavelength calibration coefficients of the Spectrometer
     */
   final class WavelengthCalibrationPanel extends JPanel  {

	private static final long serialVersionUID = 1645558107546948077L;
    private JTextField tf_a0, tf_a1, tf_a2, tf_a3, tf_a4;
    /**
     * Built from fields that are still null at this point. The constructor fills tf_coeff[i]
     * directly, so the coefficient fields are reached through this array and the named fields stay
     * null.
     */
    private JTextField [] tf_coeff={tf_a0, tf_a1, tf_a2, tf_a3, tf_a4};
    private JLabel lbl_a0, lbl_a1, lbl_a2, lbl_a3, lbl_a4;
    /**
     * Filled the same way as tf_coeff: the constructor creates each label through the array.
     */
    private JLabel [] lbl_coeff={lbl_a0, lbl_a1, lbl_a2, lbl_a3, lbl_a4};
    /**
     * Labels for hardware type ADAPTERS[3]; the last two are blank.
     */
    private String []STELLAR_NET_NAMES= {"C3", "C1", "C2", " ", " "};
    private String []STANDARD_NAMES={"a0", "a1", "a2","a3", "a4"};
    JLabel lbl_formula;
    /**
     * Starts at the first adapter type until setHdwType is called from loadCoefficients or the
     * adapter listener.
     */
    private String hdwType=HdwConfigCntl.ADAPTERS[0];
    WavelengthCalibrationPanel () {
         super(true);
          setBorder(Constants.getBorder(1,"Wavelength Calibration Coefficients"));
         GridBagLayout gblayout = new GridBagLayout();
         setLayout(gblayout);
         GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1,0.0,0.0,
                                                         GridBagConstraints.CENTER, 
                                                         GridBagConstraints.NONE,
                                                     new Insets(10,10, 5, 10), 0, 0);
         // Labels are created empty; setHdwType at the end of the constructor gives them their
         // text.
         lbl_coeff[0]=new JLabel();
         lbl_coeff[0].setPreferredSize(new Dimension(80,20));
         gblayout.setConstraints(lbl_coeff[0],gbc);
         add(lbl_coeff[0]);
         gbc.gridx =1;
         lbl_coeff[1]=new JLabel();
         lbl_coeff[1].setPreferredSize(new Dimension(80,20));
         gblayout.setConstraints(lbl_coeff[1], gbc);
         add(lbl_coeff[1]);
         gbc.gridx =2;
         lbl_coeff[2]=new JLabel();
         lbl_coeff[2].setPreferredSize(new Dimension(80,20));
         gblayout.setConstraints(lbl_coeff[2], gbc);
         add(lbl_coeff[2]);
         gbc.gridx =3;
         lbl_coeff[3]=new JLabel();
         lbl_coeff[3].setPreferredSize(new Dimension(100,20));
         gblayout.setConstraints(lbl_coeff[3], gbc);
         add(lbl_coeff[3]);
         gbc.gridx =4;
         lbl_coeff[4]=new JLabel();
         lbl_coeff[4].setPreferredSize(new Dimension(80,20));
         gblayout.setConstraints(lbl_coeff[4], gbc);
         add(lbl_coeff[4]);
         gbc.gridx = 0;
         gbc.gridy = 1;
         gbc.insets =  new Insets(5, 10, 10, 5);
         final String []helpCofIntercept={"Intercept of the polynomial approximation"};
         tf_coeff[0]=Handler.instance().createTextField("",80,20,helpCofIntercept);
         gblayout.setConstraints(tf_coeff[0],gbc);
         add(tf_coeff[0]);
         gbc.gridx =1;
         gbc.gridy = 1;
         gbc.insets =  new Insets(5, 10, 10, 5);
         final String []helpCof1={"a1 coefficient of polynomial approximation"};
         tf_coeff[1]=Handler.instance().createTextField("",80,20,helpCof1);
         gblayout.setConstraints(tf_coeff[1],gbc);
         add(tf_coeff[1]);
         gbc.gridx =2;
         gbc.gridy = 1;
         gbc.insets =  new Insets(5, 10, 10, 5);
         final String []helpCoef2={"a2 coefficient of polynomial approximation"};
         tf_coeff[2]=Handler.instance().createTextField("",80,20,helpCoef2);
         gblayout.setConstraints(tf_coeff[2],gbc);
         add(tf_coeff[2]);
         gbc.gridx =3;
         gbc.gridy = 1;
         gbc.insets =  new Insets(5, 10, 10, 5);
         final String []help3Cof={"a3 coefficient of polynomial approximation"};
         tf_coeff[3]=Handler.instance().createTextField("",80,20,help3Cof);
         gblayout.setConstraints(tf_coeff[3],gbc);
         add(tf_coeff[3]);
         gbc.gridx =4;
         gbc.gridy = 1;
         gbc.insets =  new Insets(5, 10, 10, 5);
         final String []help4Cof={"a4 coefficient of polynomial approximation"};
         tf_coeff[4]=Handler.instance().createTextField("",80,20,help4Cof);
         gblayout.setConstraints(tf_coeff[4],gbc);
         add(tf_coeff[4]);
         lbl_formula=new JLabel();
         lbl_formula.setPreferredSize(new Dimension(400,40));
         gbc.gridx =0; 
         gbc.gridy = 2;
         gbc.gridwidth = 3;
         gbc.gridheight = 2;  
         gblayout.setConstraints(lbl_formula,gbc);
         add(lbl_formula);
         final String [] helpDefWl={"Set default wavelength range based on coefficients"};
         final String[]btnMessage={"Set default range","based on coefficients"};
         String message=Handler.instance().assembleHtml(btnMessage);
         JButton defaultWL=Handler.instance().createButton(message,null,180,50,helpDefWl);
         gbc.gridx =3; 
         gbc.gridy = 2;
         gbc.gridwidth = 2;
         gbc.gridheight = 2;       
         gblayout.setConstraints(defaultWL,gbc);
         defaultWL.addActionListener(m_action);
         defaultWL.setActionCommand("default_wl_range");
         add(defaultWL);
         // Called only after the labels and lbl_formula exist, because it sets their text and
         // icon.
         setHdwType(hdwType);
         // Applied last, once every coefficient field exists.
         disableEditingForOperator();
        }
        
        /**
    	 * Validates if the values of the coefficients are valid numbers; the last coefficient may be blank
         * @return true if coefficients are valid numbers, false otherwise
         */
        final boolean validateCoefficients (){
       	 // The first four fields must parse as double or float, and checking stops at the first
       	 // bad one, leaving later borders unchanged. The last field may be blank but must be
       	 // numeric if filled. A failure shows one warning.
       	 boolean isValid=true;
       	 int numCoeff=tf_coeff.length;
       	 for (int i=0;i<numCoeff-1;i++){
       		 String value=tf_coeff[i].getText().trim();
       		 if (!(UtilsLeo.isDoubleString(value))&& !(UtilsLeo.isFloatString(value))){
       			 isValid=false;
       		     Handler.instance().setSpecialBorder(tf_coeff[i], false);
       		     break;
       		 } else{
       		   Handler.instance().setSpecialBorder(tf_coeff[i], true);
       		 }
       	 }
       	 if (isValid){
      		 String value=tf_coeff[numCoeff-1].getText().trim();
      		 if (!(StringUtils.isBlank(value))){
      		  if (UtilsLeo.isDoubleString(value)|| UtilsLeo.isFloatString(value)){
          		 Handler.instance().setSpecialBorder(tf_coeff[numCoeff-1], true);
          	   }else {
             		isValid=false;
             		Handler.instance().setSpecialBorder(tf_coeff[numCoeff-1], false);
         	   }
      		} else {
      		  Handler.instance().setSpecialBorder(tf_coeff[numCoeff-1], true);
      		}
      	 }
       	 
       	 if (!isValid) {
       		final String [] msg={"Some calibration coefficients values","Are not valid numbers.","Please correct the data and try again"};
       		Handler.instance().popMessage(msg,"Invalid input","warning");
       	 }
         return isValid;
        }
       
        /**
         * Sets the hardware type from property 12 first so the display scaling matches the stored
         * adapter. Coefficients beyond the fifth are ignored, and when fewer are stored the
         * remaining fields keep their previous text.
         */
        final void loadCoefficients(String id, String specName) {
        	Float [] coeff=(Float[])m_control.getProperty(null, specName, 14);
        	Integer hdw=(Integer)m_control.getProperty(null, specName, 12);
       		if (null!=hdw) {
       			setHdwType(HdwConfigCntl.ADAPTERS[hdw.intValue()]);
       		}
       	if(null!=coeff) {
       		if (!hdwType.equals(HdwConfigCntl.ADAPTERS[3])) {
       		  for (int i=0;i<coeff.length;i++){
        		  if (i<tf_coeff.length) {
        			 float value=coeff[i].floatValue();
        		     String coeffText=String.valueOf(value);
        		     tf_coeff[i].setText(coeffText);
        		  }
        	  }
       		} else {
       			// For ADAPTERS[3], a1 is shown doubled and a2 multiplied by 4. Example: a stored
       			// a1 of 0.25 displays as 0.5.
       			for (int i=0;i<coeff.length;i++){
      		     // For example, a stored a2 of 0.1 is shown as 0.4.
      		     if (i<tf_coeff.length) {
      		    	 float value=coeff[i];
      		    	 if (i==1) {
      		    		value*=2;
      		    	 } else if (i==2) {
      		    		value*=4;
      		    	 } 
      		    	 String coeffText=String.valueOf(value);
      			     tf_coeff[i].setText(coeffText);
      			  } 
      		  }	
       		}
        	}
       	}
       
       /**
        * Reverses the display scaling for ADAPTERS[3]: a displayed a1 of 0.5 is stored as 0.25 and
        * a displayed a2 of 0.4 as 0.1. Values are collected only up to the first blank field, so a
        * blank fifth field stores four coefficients as property 14.
        */
       final  boolean  saveCoefficients (String specName){
       	  boolean success=false;
       	  success=validateCoefficients();
       	  if (success) {
       		success=true;
       		boolean isDivBy2=hdwType.equals(HdwConfigCntl.ADAPTERS[3]);
       		Float [] coeffs=null;
       		for (int i=0;i<tf_coeff.length;i++){
       			String value;
       			if (StringUtils.isNotBlank(value=tf_coeff[i].getText())) {
       				float floatValue=UtilsLeo.stringToFloat(value.trim());
       				if (isDivBy2) {
       				   if (i==1) {
       					   floatValue=(float)(floatValue/2.0);
       				   } else if (i==2) {
       					   floatValue=(float)(floatValue/4.0);
       				   }
       				}
       				// ArrayUtils.add creates a one-element array when coeffs is still null and
       				// otherwise returns a new array one longer.
       				coeffs=(Float[])ArrayUtils.add(coeffs, new Float(floatValue));
       			} else {
       				break;
       			}
       		}	
       		m_control.setProperty(null, specName, 14, coeffs);
       	}
     	return success;
       }
       
       /**
        * Switches between the two label sets and formula images. The type is also kept for the
        * scaling in loadCoefficients and saveCoefficients.
        */
       void setHdwType(String type){
    	   hdwType=type;
          if (type.equals(HdwConfigCntl.ADAPTERS[3])) {
           for (int i=0;i<lbl_coeff.length;i++){
               lbl_coeff[i].setText(STELLAR_NET_NAMES[i]);
           }
           lbl_formula.setIcon(Handler.instance().getImage("wl_calib_SN.gif"));
          } else {
        	 for (int i=0;i<lbl_coeff.length;i++){
                lbl_coeff[i].setText(STANDARD_NAMES[i]);
              }  
        	 lbl_formula.setIcon(Handler.instance().getImage("wl_calib.gif"));
          }
       }
       
    /**
     * Coefficients can be edited at levels 0 and 1 and are read-only above that.
     */
    private void disableEditingForOperator() {
    	if (m_operatorLevel>1){
    	  int len=tf_coeff.length;
    	  for (int i=0;i<len;i++){
    		  tf_coeff[i].setEditable(false);
    	  }
    	}	
    }
    
   }
   
   
    /**
     * Modal dialog owned by the frame returned by UtilsLeo.getFrame; displayDialog relies on the
     * modality to block until it closes.
     */
    public static  class HdwConfigPanelDialog  extends JDialog {
		private static final long serialVersionUID = 8278590300116473098L;
		public HdwConfigPanelDialog() {
    		super(UtilsLeo.getFrame(), true);
    		setTitle("Hardware Configuration Dialog");
    		addWindowListener(new HdwConfigPanelDialogCloseListener(this));
    	}
    	/**
    	 * The window is centered whenever UtilsLeo.visibleWindowAlt returns false, and then shown
    	 * or hidden as requested.
    	 */
    	public void setVisible(boolean visible){
    		if (!UtilsLeo.visibleWindowAlt(visible,this)) {
    		   UtilsLeo.centerDialog(this);
    		}
    		super.setVisible(visible);
    	}
    }
    
    /**
     * Non-modal frame used by displayFrame; it has the same centering rule as the dialog.
     */
    public static class HdwConfigPanelFrame extends JFrame {
		private static final long serialVersionUID = 3019620426769276860L;
		public HdwConfigPanelFrame() {
    		setTitle("Hardware Configuration Dialog");
    		setIconImage(Handler.instance().getFrameIcon());
    		addWindowListener(new HdwConfigPanelFrameCloseListener(this));
    	}
    	public void setVisible(boolean visible){
    		if (!UtilsLeo.visibleWindowAlt(visible,this)) {
    		  UtilsLeo.centerDialog(this);
    		}
    		super.setVisible(visible);
    	}
    }

    /**
     * Groups the measured parameter selection
     */
    final class MeasuredParamPanel extends JPanel {
     /**
      * The selected label string is stored as property 20; updateContent selects it again by
      * string.
      */
     JComboBox cb_mesParam;

     MeasuredParamPanel(){
    	 super(true);
    	 setBorder(Constants.getBorder(1,"Measured Parameter"));
         GridBagLayout gblayout = new GridBagLayout();
         setLayout(gblayout);
         GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                         GridBagConstraints.CENTER, 
                                                         GridBagConstraints.NONE,
                                                         new Insets(10,10, 5, 10), 0, 0);
         JLabel mesLabel=new JLabel("Measured Parameter");
         gblayout.setConstraints(mesLabel,gbc);
         add(mesLabel);
         gbc.gridx =1;
         final String []helpMes={"Select Measured parameter for this spectrometer"};
         cb_mesParam=Handler.instance().createComboBox(100,20,helpMes);
         cb_mesParam.setModel(new DefaultComboBoxModel<String>(MEASURED_PARAMETERS));
         cb_mesParam.setSelectedIndex(0);
         gblayout.setConstraints(cb_mesParam,gbc);
         add(cb_mesParam);
     }

     /**
      * Saves the selected measured parameter
      */
     boolean saveMeasuredParameter(String specName){
    	 // Fails only when nothing is selected (index -1); otherwise the selected label is stored
    	 // as property 20.
    	 boolean success=true;
    	 if (cb_mesParam.getSelectedIndex()==-1) {
    		 Handler.instance().setSpecialBorder(cb_mesParam, false);
    		 success=false;
    	 } else {
    		 Handler.instance().setSpecialBorder(cb_mesParam, true);
    	 }
    	 if (success) {
    		 m_control.setProperty(null,specName,20,cb_mesParam.getSelectedItem());
    	 }
    	 return success;
     }
    }

    /**
     * FixedParamsPanel groups fixed variable and measured parameter panels
     */
    final class FixedParamsPanel extends JPanel {

     /**
      * Assigns the outer m_fixVarPanel and m_mesParamPanel; these references must exist before
      * updateContent or the action handler runs.
      */
     FixedParamsPanel(){
    	 super(true);
         GridBagLayout gblayout = new GridBagLayout();
         setLayout(gblayout);
         GridBagConstraints gbc=new GridBagConstraints();
         gbc.gridx=0;
         gbc.gridy=0;
         m_fixVarPanel=new FixVariablePanel();
         gblayout.setConstraints(m_fixVarPanel,gbc);
         add(m_fixVarPanel);
         gbc.gridy=1;
         m_mesParamPanel=new MeasuredParamPanel();
         gblayout.setConstraints(m_mesParamPanel,gbc);
         add(m_mesParamPanel);
     }
    }

    /**
     * TimeIpPanel group time and IP panels
     */
    final class TimeIpPanel extends JPanel {
     private static final long serialVersionUID = 6474395109847746386L;
     
     /**
      * Assigns the outer m_timePanel and m_IPPanel, both used by updateContent.
      */
     TimeIpPanel(){
    	 super(true);
    	 setBorder(Constants.getBorder(2,""));
         GridBagLayout gblayout = new GridBagLayout();
         setLayout(gblayout);
         GridBagConstraints gbc=new GridBagConstraints();
         gbc.gridx=0;
         gbc.gridy=0;
         gbc.anchor=GridBagConstraints.CENTER;
         gbc.fill=GridBagConstraints.BOTH;
         m_timePanel=new MeasurementTimePanel();
         gblayout.setConstraints(m_timePanel,gbc);
         add(m_timePanel);
         gbc.gridy=1;
         m_IPPanel =new IpSettingPanel();
         gblayout.setConstraints(m_IPPanel,gbc);
         add(m_IPPanel);
     }
    }
    /**
     * Inner class for IP setting  consists of Jbutton and info control
     */
    final class IpSettingPanel extends JPanel {
     /**
      * Enabled by updateContent only for TCP-capable adapters; its "ip_review" command opens the
      * IP frame.
      */
     JButton IPButton;
     JTextField tf_ip;

	private static final long serialVersionUID = 752115910910254668L;

	IpSettingPanel(){
    	super(true);
        setBorder(Constants.getBorder(1,"Spectrometer IP setting"));
        GridBagLayout gblayout = new GridBagLayout();
        setLayout(gblayout);
        GridBagConstraints gbc = new GridBagConstraints();
        final String [] helpIP={"Review and/or change TCP IP setting on spectrometer","Spectrometer can be connected via USB or LAN"," For an accurate IP information - LAN cable should be connected in either case"};
        IPButton=Handler.instance().createButton("Update IP", null, 100, 25, helpIP);
        IPButton.setActionCommand("ip_review");
        IPButton.addActionListener(m_action);
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.insets =  new Insets(10, 10, 10, 5);
        // The component is added before its constraints are set; this still works because
        // GridBagLayout reads stored constraints when it lays out.
        add(IPButton);
        gblayout.setConstraints(IPButton, gbc);
        gbc.gridx=1;
        gbc.insets =  new Insets(10, 0, 10, 10);
        final String [] helpInfo={"The connection type","of the current spectrometer","USB, LAN, No connection"};
        tf_ip=Handler.instance().createTextField("",100,25,helpInfo);
        // Read-only field showing "LAN_connection", "USB_connection" or an empty string, as set by
        // updateContent.
        tf_ip.setEditable(false);
        add(tf_ip);
        gblayout.setConstraints(tf_ip, gbc);
    }
   /**
    * Shows the connection type of the current spectrometer
    */
	final void setConnectionText(String connectionText) {
	 tf_ip.setText(connectionText);	
	}
    
 }
}
