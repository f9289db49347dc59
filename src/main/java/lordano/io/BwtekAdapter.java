/*
 * Adapts a B&W Tek spectrometer, driven through BwtekLib natives, to the AdapterIO interface.
 * Device settings such as pixel count, modes, model and wavelength coefficients come from an ini
 * file named by channel, which readEEPROM is given before the file is loaded into BwtekProperties.
 * initSpecChannel must run before anything that reads properties, and most public calls start it
 * lazily. After initialization, setMesConditions and initSpecChannel push the integration time,
 * switching the device to second units for models in timeUnitModels when the time exceeds 60 s.
 * measure averages repeated acquisitions. getProperties reports hardware limits and calibration as
 * a JDOM element.
 */
package lordano.io;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.utils.UtilsLeo;

public class BwtekAdapter extends BwtekLib implements AdapterIO {
	private int channel=0;
	private boolean initialized;
	private int boxcarPixelAverage;
	/**
	 * Volatile, so a new value written on one thread is seen by measure and getTotalWaitTime
	 * running on another.
	 */
	private volatile int numberAverages;
	private boolean darkCurrentCorrection;
	/**
	 * Current conditions as XML. setMesConditions updates the time, boxcar and averages children,
	 * but never the channel child.
	 */
	private Element mesConditions;
	/**
	 * Stored as ints; measure subtracts it only when its length equals the acquisition length.
	 */
	private int backgroundReference[];
	private static Category logger = Category.getInstance(BaySpecAdapter.class.getName());
	/**
	 * Wavelength polynomial used when the properties define none of coefs_a0 to coefs_a3.
	 */
	private static final String[] defaultCoefficients=new String[] {"898.83",
		"1.6585",
		"-0.00019",
		"8.3369937818557E-8"};

	private BwtekProperties properties;
	/**
	 * A model counts as known when its name starts with one of these prefixes. BTC262P appears in
	 * neither sensitivity list, so it gets no sensitivity code.
	 */
	private static final String[] knownModels = {
		"BTC263",
		"BTC262A",
		"BTC261",
		"BTC262",
		"BTC262P"
	};
	private static final String[] highSensitivityModels = {knownModels[0], knownModels[1]};
	private static final String[] lowSensitivityModels = {knownModels[2], knownModels[3]};
	private static final String[] timeUnitModels = {knownModels[0], 
													knownModels[1], 
													knownModels[2],
													knownModels[3],
													knownModels[4]};
	/**
	 * -1 means not yet detected; detectSensitivityModelCode sets it to 4 or 2 and keeps that
	 * value.
	 */
	private int sensitivityModelCode = -1;
	private String model;
	/**
	 * Records whether the device was last switched to second units, so setTimeUnit is sent only
	 * when the unit has to change.
	 */
	private boolean timeUnitSet;

	/**
	 * Only sets default fields; the device is not contacted until initSpecChannel runs.
	 */
	public BwtekAdapter(){
        super();
        loadLibraries();
	}

	private void loadLibraries(){
		m_integrationTime = 20000;
		boxcarPixelAverage  = 0;
		numberAverages = 10;
		darkCurrentCorrection = false;
		channel  = 0;
		// save measurements conditions
		double tmp=m_integrationTime/1000; // sec
	    mesConditions = new Element("mes_conditions");
	    mesConditions.addContent(new Element("integration_time").setText(String.valueOf(tmp)));
	    mesConditions.addContent(new Element("boxcar_pixel_average").setText(String.valueOf(boxcarPixelAverage)));
	    mesConditions.addContent(new Element("number_averages").setText(String.valueOf(numberAverages)));
	    mesConditions.addContent(new Element("channel").setText(String.valueOf(channel)));
	}

	/**
	 * Each value is truncated toward zero, so 12.9 is stored as 12.
	 */
	public void setBackgroundReference(double[] back_ref){
		backgroundReference = new int[back_ref.length];
		for (int i=0; i < back_ref.length; i++)
			backgroundReference[i]=(int)back_ref[i];
	}

	/**
	 * Returns true and changes nothing when conditions is null. On any parse or device error it
	 * returns false, but fields assigned before the failure keep their new values.
	 */
	public boolean setMesConditions(Element conditions){
		boolean ret=true;
		if (conditions!=null){
			try {
				// set for the next measurement 
			    double tmp=UtilsLeo.stringToDouble(conditions.getChildTextTrim("integration_time"));
			    // Seconds are stored as milliseconds, e.g. "0.5" becomes 500.
			    m_integrationTime=(int)(tmp*1000); //(convert to msec) (secs)
			    boxcarPixelAverage=Integer.parseInt(conditions.getChildTextTrim("boxcar_pixel_average"));
			    numberAverages=Integer.parseInt(conditions.getChildTextTrim("number_averages"));
			    mesConditions.getChild("integration_time").setText(String.valueOf(tmp));
			    mesConditions.getChild("boxcar_pixel_average").setText(String.valueOf(boxcarPixelAverage));
			    mesConditions.getChild("number_averages").setText(String.valueOf(numberAverages));
				// The first call initializes the channel, and initSpecChannel sends no integration
				// time. The new time is then pushed to the device.
				if (!initialized)
					this.initSpecChannel(channel, 0);
				// Initialization must come first: adjustedIntegrationTime reads properties, which
				// stay null until initSpecChannel loads them.
				setIntegrationTime(adjustedIntegrationTime(), channel);
			}
			catch (Throwable t) {
			    logger.error("Problem setting measurement conditions to selected channel", t);
			    ret=false;
			}	    
		}
		return ret;
	}

	/**
	 * Returns the value to send to the device. For timeUnitModels above 60000 ms it returns
	 * seconds and switches the unit once; otherwise it returns milliseconds and switches back if
	 * seconds were set.
	 */
	private int adjustedIntegrationTime() {
		int intTime = m_integrationTime;
		if (model==null)
			model = properties.getProperty("model");
		if (UtilsLeo.matchStringStart(timeUnitModels, model)){
			// long integration times are sent to the device in seconds
			if (m_integrationTime>60000){
				// E.g. 120000 ms becomes 120, and setTimeUnit(1) is sent only on the first such
				// call.
				intTime = m_integrationTime/1000; // sec
				if (!timeUnitSet){
					setTimeUnit(1, channel); // 1 = sec
					timeUnitSet = true;
				}
			}
			else if (m_integrationTime<=60000 && timeUnitSet){
				setTimeUnit(0, channel);
				timeUnitSet = false;
			}
		}
		return intTime;
	}

	public Element getMesConditions(){
	    // Rebuilding here also resets the integration time, averages, boxcar, dark correction and
	    // channel to their defaults.
	    if (mesConditions==null)
	        loadLibraries();
	    return mesConditions;
	}

	/**
	 * pixelStart is used as the number of points read and returned. The method sums numberAverages
	 * acquisitions and then divides by numberAverages.
	 */
	public float[] measure(int pixelStart){
		int data[]=new int[pixelStart];
		float[] ret = new float[pixelStart];
		int cnt;
		for (int i =0; i< numberAverages; i++){
	    	// A read with a negative count is skipped and adds nothing, but the divisor below is
	    	// still numberAverages.
	    	if ((cnt=acquireData(data, channel, pixelStart))>=0){
	    		if (darkCurrentCorrection && backgroundReference!=null){
	    			// If the reference length differs, the data are summed without dark
	    			// subtraction.
	    			if (data.length==backgroundReference.length){
	    				for (int j=0; j < data.length; j++)
	    					data[j]-=backgroundReference[j];
	    			}
	    		}
	    		for (int j=0; j < ret.length; j++)
	    			ret[j]+=data[j];
	    	}
		}
		// E.g. 10 reads of 100 sum to 1000 and become 100. With numberAverages 1 no division is
		// needed, and with 0 the result is all zeros.
		if (numberAverages>1)
			for (int i =0; i< pixelStart; i++){
				ret[i]/=numberAverages;
	        }
		return ret;
	}
	
	public float[][] measureChannels(){
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	public void setProperties(String prop, Object value){

	}
	
	/**
	 * Returns null when initialization fails. An exception thrown after the element is created
	 * returns whatever children were added up to that point.
	 */
	public Object getProperties(String prop){
		Element properties=null;
		try{
			if (!initialized)
				initSpecChannel(channel, 0);
			// Checked again because the call above may have failed to initialize without reaching
			// this point.
			if (initialized) {
				properties=new Element("hw_properties");
				// The coefficients are kept for the min_variable and max_variable values computed
				// below.
				double coef[]=addWavelengthCalibration(properties);
				// read dark pixels
				int darkPixels = 0;
				String px=this.properties.getProperty("pixel_start");
				if (StringUtils.isNotEmpty(px)){
					darkPixels = (int) UtilsLeo.stringToDouble(px);
				}
				properties.addContent(new Element("dark_pixels").setText(String.valueOf(darkPixels)));
				// getSerialNumber returns the model property, not a value read from the device.
				String serial= getSerialNumber();
				properties.addContent(new Element("SerialNumber").setText(serial));
				// read actual integrated time then convert from units -> seconds
				double temp=((double) this.m_integrationTime)/1000.0;
				properties.addContent(new Element("actual_integration_time").setText(UtilsLeo.trimDoubleToString(temp, 3)));
				int numPixels = 0;
				if (this.properties!=null){
					px=this.properties.getProperty("pixel_num");
					if (StringUtils.isNotEmpty(px))
						numPixels = (int) UtilsLeo.stringToDouble(px);
				}
				properties.addContent(new Element("num_pixels").setText(String.valueOf(numPixels)));
				int maxIntensity = 0;
				px=this.properties.getProperty("yaxis_max");
				if (StringUtils.isNotEmpty(px)){
					maxIntensity = (int) UtilsLeo.stringToDouble(px);
				}
				properties.addContent(new Element("max_intensity").setText(String.valueOf(maxIntensity)));
				int minTime = 0;
				px=this.properties.getProperty("inttime_min");
				if (StringUtils.isNotEmpty(px)){
					minTime = (int) UtilsLeo.stringToDouble(px);
					int minTimeUnits = 0;
					px=this.properties.getProperty("inttime_unit");
					if (StringUtils.isNotEmpty(px)){
						minTimeUnits = (int) UtilsLeo.stringToDouble(px);
					}
					
					// Unit 0 means milliseconds, which are converted to whole seconds with a floor
					// of 1: 5000 gives 5 and 300 gives 1. Any other unit keeps the value as read.
					if (minTimeUnits==0){ // millsecond
						if (minTime<1000)
							minTime=1;
						else
							minTime/=1000;
					}
				}
				properties.addContent(new Element("min_time").setText(String.valueOf(minTime)));
				properties.addContent(new Element("max_time").setText("10000"));
				Element preciseVar;
				preciseVar = new Element("variable");
				preciseVar.addContent(new Element("min_variable").setText(UtilsLeo.trimDoubleToString(coef[0], 2)));
				// Upper wavelength is the polynomial at the last pixel. With numPixels 0 it is
				// evaluated at -1.
				temp=evaluatePolynomial(coef, numPixels);
				preciseVar.addContent(new Element("max_variable").setText(UtilsLeo.trimDoubleToString(temp, 2)));
				properties.addContent(preciseVar);
				properties.addContent(new Element("adapterID").setText("7"));
			}
		}
		catch(Exception e){
			logger.error("Problem reading properties from spectrometer", e);
		}
		return properties;
	}

	/**
	 * Sums c[i]*(x-1)^i, so pixel 1 maps to c[0]; with the defaults, x = 1 gives 898.83.
	 */
	private static double evaluatePolynomial(double[] coefficients, int x) {
		double total=0;
		for (int i=0; i < coefficients.length; i++)
			total+=coefficients[i]*Math.pow(x-1, i);
		return total; 
	}

	/**
	 * Adds a wavelength_calibration element to the given parent and returns the coefficients
	 * written into it, from the properties or else from the defaults.
	 */
	private double []addWavelengthCalibration(Element properties){
		Element calibration = new Element("wavelength_calibration");
		properties.addContent(calibration);
		double[] coef = null;
		String a0 = this.properties.getProperty("coefs_a0");
		String a1 = this.properties.getProperty("coefs_a1");
		String a2 = this.properties.getProperty("coefs_a2");
		String a3 = this.properties.getProperty("coefs_a3");
		// Missing keys are skipped, so later coefficients shift down: if only a0 and a2 exist, a2
		// becomes index 1.
		if (StringUtils.isNotEmpty(a0))
			coef=ArrayUtils.add(coef, UtilsLeo.stringToDouble(a0));
		if (StringUtils.isNotEmpty(a1))
			coef=ArrayUtils.add(coef, UtilsLeo.stringToDouble(a1));
		if (StringUtils.isNotEmpty(a2))
			coef=ArrayUtils.add(coef, UtilsLeo.stringToDouble(a2));
		if (StringUtils.isNotEmpty(a3))
			coef=ArrayUtils.add(coef, UtilsLeo.stringToDouble(a3));
		// Falls back to all four defaults only when no key is present.
		if (coef==null || coef.length<=0){
			coef=null;
			for (int i=0; i < 4; i++){
				calibration.addContent(new Element("coefficient").setText(defaultCoefficients[i]));
				coef = ArrayUtils.add(coef, UtilsLeo.stringToDouble(defaultCoefficients[i]));
			}
		}	
		else {
			for (int i=0; i < coef.length; i++){
				calibration.addContent(new Element("coefficient").setText(UtilsLeo.trimDoubleToString(coef[i],5)));
			}
		}	
		return coef; 
	}

	/**
	 * The first call loads properties and starts the native device. Later calls ignore both
	 * arguments and only push the adjusted integration time to the stored channel.
	 */
	public void initSpecChannel(int channel, int pixels) {
		try{
			if (!initialized){
				if (properties==null){
					loadProperties(channel, pixels);
				}
				// take it from ini file
				int inputMode=-1;
				int timingMode=-1;
				int numberPD=0;

				String ret = properties.getProperty("input_mode");
				if (StringUtils.isNotEmpty(ret)){
					inputMode = (int) UtilsLeo.stringToDouble(ret);
				}
				ret = properties.getProperty("timing_mode");
				if (StringUtils.isNotEmpty(ret)){
					timingMode = (int) UtilsLeo.stringToDouble(ret);
				}
				ret = properties.getProperty("pixel_num");
				if (StringUtils.isNotEmpty(ret)){
					numberPD = (int) UtilsLeo.stringToDouble(ret);
				}

				// A missing or invalid key leaves its sentinel value, so a missing ini file always
				// fails here.
				if (inputMode<0 || timingMode<0 || numberPD<=0)
					throw new IOException("Problem reading properties file: initializing spectrometer");

				// A negative result from the native init is treated as failure.
				if (initSpectrometer(timingMode,
						inputMode,
						numberPD,
						pixels ) <0)
					throw new IOException("Problem initializing spectrometer");
				// The channel is stored only after initialization succeeds, so a failure leaves
				// the previous channel in place.
				this.channel = channel;
				initialized = true;
			}
			else {
				setIntegrationTime(adjustedIntegrationTime(), this.channel);
			}
			
		}
		catch (Throwable t) {
			// rethrown unchanged, checked exceptions included
			throw sneakyThrow(t);
		}
	}

	/**
	 * The unchecked cast is erased at runtime, so any Throwable, checked ones included, leaves
	 * without a throws clause. The return type lets callers write throw sneakyThrow(t).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	private void loadProperties(int channel, int pixels) {
		if (properties==null) {
			// E.g. channel 0 gives BWTEK0.ini, resolved against the working directory; readEEPROM
			// gets this name before the file is checked.
			String propFileName = "BWTEK"+String.valueOf(channel)+".ini";
			this.readEEPROM(propFileName, channel);
			this.properties = new BwtekProperties();
			File propFile = new File(propFileName);
			// If the file does not exist the properties stay empty, and initSpecChannel then fails
			// its key check.
			if (propFile.exists())
				this.properties.loadProperties(propFile);
		}

	}

	/**
	 * The label is ignored; this behaves like initSpecChannel(channel, 0).
	 */
	public void initSpecChannel(String label, int channel) {
		// we can give a custom name to channesl, but in here, we don't use it
		initSpecChannel(channel, 0); 
	}

	/**
	 * Returns a map with the single key "BW" holding one label, or null when nothing is found or
	 * an error occurs.
	 */
	public Map getSpectrometersAndChannels() {
		Map ret=null;
		try{
			if (!initialized)
				initSpecChannel(0,0);
			if (initialized) {
				int numSpectrometers=getNumberSpectrometers();
				if (numSpectrometers>0) {
					String SerialNumber=getSerialNumber();
					String label;
		            if (StringUtils.isBlank(SerialNumber))
		                label="BW";
		            else
		                label=SerialNumber;
					// The label format is name[index], e.g. "BTC261[0]", which parseChannelInfo
					// splits again.
					String []channels= {label+"[0]"};
					ret= new HashMap();
					ret.put("BW", channels);
				}
			}
		}catch(Exception e){
			logger.error("Problem mappign spectrometers", e);
		}
		return ret;
	}

	public boolean isInteractive() {
		return true;
	}

	/**
	 * Closes the current channel; any non-negative native result counts as success.
	 */
	public boolean closeSpectrometer() {
		int ret; 
		if ((ret = close(channel))>=0){
			return true;
		}
		else
			return false;
	}

	/**
	 * Counts the non-negative entries in the native port list; a null or empty list gives 0.
	 */
	public int getNumberSpectrometers() {
		byte ports[];
		int numberSpectrometers=0;
		if ((ports = getChannels())!=null && ports.length>0){
			for (int i =0; i< ports.length;i++){
				if (ports[i]>=0)
					numberSpectrometers++;
			}
		}
		return numberSpectrometers;
	}

	public void setDarkCurrentCorrection(boolean darkCurrentCorrection) {
		this.darkCurrentCorrection = darkCurrentCorrection;
	}

	public boolean hasDarkCurrentCorrection() {
		return darkCurrentCorrection;
	}

	public int getChannelIndex() {
		return channel;
	}

	public String getSerialNumber() {
		String code = null;
		if (properties!=null)
			code = properties.getProperty("model");
		return code;
	}

	/**
	 * The division is done in int before widening: 10 × 20000 gives 200.0, and 1 × 1500 gives 1.0.
	 */
	public double getTotalWaitTime() {
		return (numberAverages*m_integrationTime)/1000;
	}

	/**
	 * Matching models are cached as 4 (high-sensitivity list) or 2 (low-sensitivity list). Other
	 * models stay at -1 and are checked again on the next call.
	 */
	private int detectSensitivityModelCode() {
		if (sensitivityModelCode<0 && properties!=null){
			if (model==null)
				model = properties.getProperty("model");
			if (UtilsLeo.matchStringStart(highSensitivityModels, model)){
				sensitivityModelCode = 4;
			} 
			else if (UtilsLeo.matchStringStart(lowSensitivityModels, model)){
				sensitivityModelCode = 2;
			}
		}
		return sensitivityModelCode;
	}

	/**
	 * True when the model property starts with any known model prefix; false while properties are
	 * not loaded.
	 */
	public boolean isBackCorrectionRequired() {
		String modelName;
		return (properties!=null && (modelName=properties.getProperty("model"))!=null && 
				UtilsLeo.matchStringStart(knownModels, modelName));	
	}

	public double getActualIntegrationTime() {
		// Actual m_integrationTime is always in millsecs (even if in firmware it is sec)
		return m_integrationTime/1000.0;
	}

	public boolean isSupportSensitivityMode() {
		return isBackCorrectionRequired();
	}

	/**
	 * Maps the caller's index through the model's mode table. Other models pass the index
	 * unchanged. It always returns true, whatever setMode does.
	 */
	public boolean setSensitivityMode(int sensitivityIndex) {
		int code, correctIndex=sensitivityIndex;
		if ((code = detectSensitivityModelCode()) == 2)
			correctIndex=BTC261_SENSITIVITY_MODE[sensitivityIndex];			
		if (code == 4)
			correctIndex=BTC262A_SENSITIVITY_MODE[sensitivityIndex];	   		
		setMode(correctIndex, channel);
		return true;
	}

	/**
	 * Reverse of setSensitivityMode: the device mode is looked up in the model's table. Models
	 * without a table always report 0.
	 */
	public int getSensitivityMode() {
		int mode = getMode(channel);
		int code;
		int correctIndex=0;	
		if ((code = detectSensitivityModelCode()) == 2)
			correctIndex=ArrayUtils.indexOf(BTC261_SENSITIVITY_MODE, mode);			
		if (code == 4)
			correctIndex=ArrayUtils.indexOf(BTC262A_SENSITIVITY_MODE, mode);	   		
		// A device mode not found in the table reports index 0.
		if (correctIndex<0)
			correctIndex=0;
		return correctIndex;
	}

	/**
	 * Returns null for models with no sensitivity code.
	 */
	public String[] getAvailableModes() {
		String []arr=null;
		int code;
		if ((code = detectSensitivityModelCode()) == 2)
			arr = BTC261_SENSITIVITY_MODE_DESC;			
		if (code == 4)
			arr = BTC262A_SENSITIVITY_MODE_DESC;	   		
		return arr;
	}
	
	/**
	 * "ABC[1]" gives {"ABC","1"}. A label with no brackets gives {"BW","0"}, and a blank label
	 * leaves both entries null.
	 */
	public static String[] parseChannelInfo(String chanLabel) {
		String[] items= new String[2];
		if (StringUtils.isNotBlank(chanLabel)){
			int pos1 = chanLabel.indexOf('[');
			int pos2 = chanLabel.indexOf(']');
			if (pos1!=-1 && pos2!=-1){
				items[0]= chanLabel.substring(0, pos1);
				items[1]= chanLabel.substring(pos1+1, pos2);
			}
			else{
				items[0]="BW";
				items[1]="0";
			}
		}
		return items;
	}

	public boolean setTimeout(int secs) {
		// not supported
		return false;
	}

	public boolean hasNonLinearityCorrection() {
		return false;
	}

}
