/*
 * Adapts a native spectrometer driver to the AdapterIO interface and keeps the current measurement
 * settings as a JDOM "mes_conditions" element. The superclass constructor loads the native
 * libraries. resetConditions then fills in default settings, and applyMeasurementConditions
 * initialises the driver on first use and pushes integration time, averages, boxcar mode and dark
 * correction to it. setMesConditions parses a caller's element, rounds the requested pixel average
 * to a supported boxcar mode, reapplies the settings and drops one spectrum. measure polls
 * acquireData until it returns 0 or runs out of retries. channelIndex and numberAverages are
 * volatile because both the configuration path and the measurement path read and write them, and
 * setMesConditions and measure synchronize on the instance.
 */
package lordano.io;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

public class StellarNetAdapter extends StellarNetLib2 implements AdapterIO {
	/**
	 * Lower bound in milliseconds for the sleep between acquisition polls in acquireSpectrum.
	 */
	private int minWaitMillis = 10;
	
	/**
	 * Driver channel used for acquisition; every setter here maps a value of 0 to 1.
	 */
	private volatile int channelIndex;
	/**
	 * Becomes true once SN_Init has succeeded, so later initSpecChannel calls only change the
	 * channel.
	 */
	private boolean initialized;

	/**
	 * Driver boxcar index from 0 to 4, which getBoxcarPixelAverage turns into a pixel count.
	 */
	private int boxcarMode;
	private volatile int numberAverages;
	/**
	 * Passed as the third setUpdate argument: 1 means correction on, 0 means off.
	 */
	private int darkCurrentCorrection;

	
	/**
	 * Last accepted conditions, as built by resetConditions or as passed to a successful
	 * setMesConditions.
	 */
	private Element mesConditions;
	
	private static Category log2=Category.getInstance("lordano.io.StellarNetAdapter");
	
	/**
	 * Fixed wavelength calibration values that getProperties reports as text.
	 */
	private static final String[] coefficients={"186.2","0.54714","-5.27E-5","0"};
	
	private double[] backgroundReference;
	
	
	/**
	 * The superclass constructor loads the native libraries first. The defaults are then pushed to
	 * the device, and any failure aborts construction with a LordaNoException.
	 */
	public StellarNetAdapter() {
		boolean success;
		resetConditions();

		// applyMeasurementConditions logs failures and returns false, so this turns a missing or
		// unresponsive device into a construction failure.
		if(!(success=applyMeasurementConditions()))throw new LordaNoException("StellarNetAdapter failed","Problem initializing spectrometer","Check that spectrometer is connected properly");
		
		
		
	}
	
	@Override
	public double getActualIntegrationTime() {
		return m_integrationTime;
		
	}
	
	@Override
	public double getTotalWaitTime() {
		// Multiplies integration time by averages squared and by 10; with the defaults this gives
		// 50*2*2*10 = 2000.
		return m_integrationTime*numberAverages*numberAverages*10;
		
	}
	

	/*scales the wavelength calibration coefficients to the StellarNet convention*/
	public static String[] convertCoeffToSN(Float[] coeff) {
		// Index 1 is doubled and index 2 is quadrupled, while the others are copied unchanged. For
		// example {186.2, 0.5, -5E-5, 0} becomes {"186.2", "1.0", "-2.0E-4", "0.0"}. A null
		// element throws NullPointerException when it is unboxed.
		String[] returnedCoeff = new String[coeff.length];
		for (int i=0; i<coeff.length; i++) {
			float value = coeff[i];
			if (i==1) {
				value=(float) (value*2.0);
			} else if (i==2) {
				value=(float) (value*4.0);
			}
			returnedCoeff[i] = String.valueOf(value);
		}
		return returnedCoeff;
	}
	
	@Override
	public int getChannelIndex() {
		return channelIndex;
	}
	
	@Override
	public String getSerialNumber() {
		return "SN";
	}

	@Override
	public void setDarkCurrentCorrection(boolean correction) {
		darkCurrentCorrection=correction?1:0;
				
	}
	
	@Override
	public boolean hasDarkCurrentCorrection() {
		if(darkCurrentCorrection==1)return true;
		return false;
	}

	@Override
	public void setIntegration(int integrationTime) {
		// The native call comes first, then one spectrum at the new setting is read and dropped,
		// and only then is the Java copy of the time updated.
		super.setIntegration(integrationTime);
		discardSpectrum();
		this.m_integrationTime = integrationTime;

	}
	
	/**
	 * Maps modes 0–4 to 1, 5, 9, 17 and 33 pixels; any other mode yields 1.
	 */
	private int getBoxcarPixelAverage(){
		int pixelAverage;
		switch(boxcarMode){
			case 0: pixelAverage=1;
					break;
			case 1: pixelAverage=5;
					break;
			case 2: pixelAverage=9;
					break;
			case 3: pixelAverage=17;
					break;
			case 4: pixelAverage=33;
					break;
			default: pixelAverage=1;
		}
		return pixelAverage;
	}
	
	/**
	 * Picks the mode whose pixel count is nearest the request, with ties going to the larger
	 * count. For example, 7 is 2 from 5 and 2 from 9, so it gives mode 2; 12 is 3 from 9 and 5
	 * from 17, so it gives mode 2. Requests of 1 or less keep mode 0. A request above 33 is
	 * clamped to 33 and takes a second pass, which gives mode 4.
	 */
	private void selectBoxcarMode(int boxcar){
		
		while(true){
			boxcarMode=0;
			if(boxcar>1 && boxcar<=5){
				boxcarMode=1;
				return;
			}
			
			if(boxcar>5 && boxcar<=9){
				if((boxcar-5)>=(9-boxcar)){
					boxcarMode=2;
					return;
				}
				else{
					boxcarMode=1;
					return;
				}
			}
			if(boxcar>9 && boxcar<=17){
				if((boxcar-9)>=(17-boxcar)){
					boxcarMode=3;
					return;
				}
				else{
					boxcarMode=2;
					return;
				}
			}
			if(boxcar>17 && boxcar<=33){
				if((boxcar-17)>=(33-boxcar)){
					boxcarMode=4;
					return;
				}
				else{
					boxcarMode=3;
					return;
				}
			}
			if(boxcar<=33) return;
			boxcar=33;
		}
	}
	
	
	/**
	 * The defaults are 50 ms, mode 0 (1 pixel), 2 averages, dark correction on and channel 1. The
	 * element records all of these except dark correction.
	 */
	private void resetConditions(){
		m_integrationTime=50;
		boxcarMode=0;
		numberAverages=2;
		darkCurrentCorrection=1;
		channelIndex=1;
		mesConditions=new Element("mes_conditions");
		mesConditions.addContent(new Element("integration_time").setText(String.valueOf(m_integrationTime)));
		mesConditions.addContent(new Element("boxcar_pixel_average").setText(String.valueOf(getBoxcarPixelAverage())));
		mesConditions.addContent(new Element("number_averages").setText(String.valueOf(numberAverages)));
		mesConditions.addContent(new Element("channel").setText(String.valueOf(channelIndex)));

		
	}
	
	@Override
	public Element getMesConditions(){
		// Rebuilds the defaults lazily if no conditions are held.
		if(mesConditions==null)resetConditions();
		return mesConditions;
	}
	
	
	private void discardSpectrum(){

		// Reads one frame from the current channel into a scratch buffer and ignores the result
		// code.
		float[]spectrum=new float[2048];
		acquireData(channelIndex, spectrum);
	}
	
	
	@Override
	public synchronized boolean setMesConditions(Element element){

		boolean success=true;

		if(element!=null){
			try{
				String cnext;
				// The channel is taken first, through the same range check as setProperties, and
				// is left unchanged when the child is absent.
				if((cnext=element.getChildTextTrim("channel"))!=null)setProperties("channel_index", cnext);
				m_integrationTime=(int)UtilsLeo.stringToDouble(element.getChildTextTrim("integration_time"));
				
				
				String bnext=element.getChildTextTrim("boxcar_pixel_average");
				// A missing or non-numeric child makes parseInt throw; the catch below returns
				// false, and fields assigned before the failure keep their new values.
				int boxcar=Integer.parseInt(bnext);
				selectBoxcarMode(boxcar);
				
				numberAverages=Integer.parseInt(element.getChildTextTrim("number_averages"));
				
				success=applyMeasurementConditions();
				discardSpectrum();
				if(success){
					// The caller's element itself becomes the stored conditions, and the next
					// lines may edit it.
					mesConditions=element;
					int b;
					// If the boxcar was rounded, the stored text shows the count actually applied;
					// for example, a request of 12 is rewritten to 9.
					if((b=getBoxcarPixelAverage())!=boxcar)mesConditions.getChild("boxcar_pixel_average").setText(String.valueOf(b));
					if(element.getChild("channel")==null)mesConditions.addContent(new Element("channel").setText(String.valueOf(channelIndex)));

				}

			}catch(Throwable t){
				log2.error("Problem setting measurement conditions to selected channel", t);
				success=false;
			}
		}
		else{
			// With no element, only averages, boxcar and dark correction are re-sent. The return
			// value is ignored, so the method reports true.
			applyDriverConditions();
		}
		return success;

	}

	private boolean applyMeasurementConditions(){

		boolean success=true;

		try{
			// initSpecChannel rethrows a load failure as IOException, which the catch below turns
			// into false.
			if(!initialized)initSpecChannel(1, channelIndex);
			if(initialized){
				super.setIntegration(m_integrationTime);
				setUpdate(numberAverages, boxcarMode, darkCurrentCorrection);
			}
			else success=false;
		}catch(Throwable t){
			log2.error("Problem setting measurement conditions to selected channel: "+channelIndex, t);
			success=false;
		}
		return success;

	}
	
	private boolean applyDriverConditions(){

		boolean success=true;

		try{
			if(!initialized)initSpecChannel(1, channelIndex);
			if(initialized){
				setUpdate(numberAverages, boxcarMode, darkCurrentCorrection);
			}
			else success=false;
		}catch(Throwable t){
			log2.error("Problem setting driver conditions to selected channel: "+channelIndex, t);
			success=false;
		}
		return success;

	}
	
	private float[] acquireSpectrum(int numPixels, int channel){

		float[] spectrum=new float[numPixels];
		Arrays.fill(spectrum, 0);
		int res=-1;

		channelIndex=channel;
		// The channel argument replaces the shared channelIndex before polling.
		if(channelIndex==0)channelIndex=1;
		
		int count=0;
		// The poll interval is a third of the integration time, and the loop allows 10 tries per
		// average. For example, 50 ms with 2 averages gives a 16 ms sleep and at most 20 tries.
		int threeshold=m_integrationTime/3;
		
		try{
			if(threeshold<minWaitMillis)threeshold=minWaitMillis;
			int maxCount=10*numberAverages;
			
			while(res!=0 && count<maxCount){
				Thread.sleep(threeshold);
				res=acquireData(channelIndex, spectrum);
				
				count++;
			}
		}catch(Throwable e){
			log2.error("Problem getting measurements spectrometer# "+channelIndex, e);
		}
		
		if(res!=0){
			log2.warn("Wait time= "+threeshold+" counts= "+count);
			log2.warn("Data was not acquired from spectrometer: res= "+res);
		}
		return spectrum;
	}
	
	@Override
	public synchronized float[] measure(int points){
		// Reads from whichever channel was last set.
		return acquireSpectrum(points, channelIndex);
		
	}
	
	@Override
	public synchronized float[][] measureChannels(){ throw new java.lang.UnsupportedOperationException("Not supported yet.");}
	
	
	

	@Override
	public void setProperties(String prop,Object value){

		// Only "channel_index" is handled, and its value must be a String accepted by
		// isValidIntegerString with bounds 0 and 8; other properties are ignored.
		if(prop.equals("channel_index") && UtilsLeo.isValidIntegerString((String)value, 0,8)){
			channelIndex=Integer.parseInt((String)value);
			if(channelIndex==0)channelIndex=1;
		}
		
	}
	
	private static void addWavelengthCalibration(Element root){
		
		Element element=new Element("wavelength_calibration");
		root.addContent(element);
		for (int i=0; i<coefficients.length; i++) {
			Element coeff = new Element("coefficient");
			coeff.setText(coefficients[i]);
			element.addContent(coeff);
		}
	}
	

	/**
	 * reqProp is not consulted. A new hw_properties tree is built on each call, and only
	 * actual_integration_time reflects current state.
	 */
	@Override
	public Object getProperties(String reqProp){
		
		Element props=new Element("hw_properties");
		addWavelengthCalibration(props);	
		
		Element pixels=new Element("dark_pixels");
		pixels.setText("25");
		props.addContent(pixels);

		Element serial=new Element("SerialNumber");
		serial.setText("");
		props.addContent(serial);
		
		Element firmware=new Element("firmware");
		firmware.setText("");
		props.addContent(firmware);
		
		Element inttime=new Element("actual_integration_time");
		inttime.setText(String.valueOf(m_integrationTime));
		props.addContent(inttime);
		
		Element pixelsn=new Element("num_pixels");
		pixelsn.setText("2048");
		props.addContent(pixelsn);
		
		Element maxint=new Element("max_intensity");
		maxint.setText("65536");
		props.addContent(maxint);
		
		Element mintime=new Element("min_time");
		mintime.setText("1");
		props.addContent(mintime);
		
		Element maxtime=new Element("max_time");
		maxtime.setText("5000");
		props.addContent(maxtime);
		
		Element var=new Element("variable");
		props.addContent(var);
		Element minvar=new Element("min_variable");
		minvar.setText("194.0");
		var.addContent(minvar);
		Element maxvar=new Element("max_variable");
		maxvar.setText("1085.0");
		var.addContent(maxvar);	
		
		Element adapterID=new Element("adapterID");
		adapterID.setText("4");
		props.addContent(adapterID);
				
		return props;
	}

	@Override
	public void initSpecChannel(int adapterIndex, int channelIndex){
		try{
			if(!initialized){
				// The driver DLL is chosen by process bitness and loaded once per instance.
				if(!UtilsLeo.is64Bit())SN_Init(PATH+"swdll.dll");
				else SN_Init(PATH+"swdll64.dll");
				initialized=true;
			}
			// The parameter shadows the field, so 0 is mapped to 1 before the field is assigned.
			if(channelIndex==0)channelIndex=1;
			this.channelIndex=channelIndex;
		} catch (Throwable e) {
			log2.error("Problem initializing spectrometer", e);
			// sneakyThrow lets the checked IOException escape a method that does not declare it.
			throw sneakyThrow(new IOException("Problem initializing spectrometer"));
		} 
	}
	
	@Override
	public void initSpecChannel(String serialNumber, int channelIndex){
		// The serial number is ignored, and adapter index 1 is used.
		initSpecChannel(1,channelIndex);
		
	}

	



	@Override
	public Map getSpectrometersAndChannels(){
		
		// Returns null when no device is found. Otherwise, two devices give the keys
		// "StellarNet_1" and "StellarNet_2", each with a single "Channel[n]" entry.
		Map devs=null;
		int number;

		
		if((number=getNumberSpectrometers())>0){
			devs=new HashMap();
			for(int i=0;i<number;i++)devs.put("StellarNet_"+String.valueOf(i+1), new String[]{"Channel["+String.valueOf(i+1)+"]"});
		}
		
		return devs;
	}
	
	
	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	public boolean closeSpectrometer() {
		// Reports false if the native close throws anything.
		boolean success=true;
		try {
			SN_Close();
		} catch (Throwable e) {
			success=false;
			log2.error("Problem during closing of spectrometer", e);
		}
		return success;
	}

	@Override
	public int getNumberSpectrometers() {
		// Returns 0 if the native count throws.
		int number=0;
		try {
			number = SN_numberSpectrometers();
		} catch (Throwable e) {
			log2.error("Problem getting number spectrometers", e);
		}
		return number;
	}

	@Override
	public boolean isBackCorrectionRequired() {
		return false;
	}

	@Override
	public boolean isSupportSensitivityMode() {
		return false;
	}

	@Override
	public boolean setSensitivityMode(int mode) { return false; }

	@Override
	public int getSensitivityMode() {return 1;}

	@Override
	public String[] getAvailableModes() {
		return null;
	}


    @Override
    public void setBackgroundReference(double[] background) {
        // Stores a copy so later changes to the caller's array do not affect it; a null argument
        // throws NullPointerException.
        backgroundReference = new double[background.length];System.arraycopy(background, 0, backgroundReference, 0, background.length);

    }

	@Override
	public boolean setTimeout(int timeout) {
		return false;
	}

    @Override
    public boolean hasNonLinearityCorrection() {
        return false;
    }

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
