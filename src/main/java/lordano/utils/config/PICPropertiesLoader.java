package lordano.utils.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.io.PICJComManager;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * This class is responsible for loading and reading properties configured in 
 * the PICConfiguration.properties located in the init folder
 */
public class PICPropertiesLoader extends Properties {
	private static final Category logger = Category.getInstance(PICPropertiesLoader.class);
	private static final long serialVersionUID = -8244199466550043167L;

	private boolean isLoaded;

	/**
	 * The directory is resolved once from the working directory when the class loads, so changing
	 * user.dir later has no effect on where the file is read or written.
	 */
	private static String configDir = System.getProperty("user.dir") + File.separator + "init"+ File.separator;
	private static String configFileName = "PICConfiguration.properties";

	/* Properties that can be set for this plugin */
	public static final String DIMMING_TYPE = "dimming_type";
	public static final String TYPE_TH = "pwm";
	public static final String TYPE_FL = "spi";
	public static final String FREQUENCY_0 = "frequency_0_hz";
	public static final String FREQUENCY_1 = "frequency_1_hz";
	public static final String DUTY_CYCLE_0 = "duty_cycle_0";
	public static final String DUTY_CYCLE_1 = "duty_cycle_1";
	public static final String NUMBER_LAMPS = "number_lamps";
	public static final String LAMP_NAME_0= "lamp_name_0";
	public static final String LAMP_NAME_1= "lamp_name_1";
	public static final String MIN_VALUE= "min_value";
	public static final String MAX_VALUE= "max_value";
	public static final String LAST_SPI_VALUE = "spi_value";
	public static final String VERSION = "version";
	/**
	 * Only declared here; the getters below never compare against it.
	 */
	public static final double BASE_VERSION = 1.0;
	public static final String STABILITY_TIME_0 = "stability_time_0";
	public static final String STABILITY_TIME_1 = "stability_time_1";
	public static final String DUTY_STANDARD_0 = "duty_standard_0"; //boolean
	public static final String DUTY_STANDARD_1 = "duty_standard_1"; //boolean
	public static final String GPIO_NAME_1= "gpio_name_1";
	public static final String GPIO_NAME_2= "gpio_name_2";
	
	
	
	
	/**
	 * Lazily created without synchronization, so two threads calling getInstance for the first
	 * time can each build an instance and each run the load.
	 */
	private static PICPropertiesLoader instance;

	
	/********************************************************************************************/
	/* 	Class methods 	Class methods 	Class methods 	Class methods 	Class methods 	Class methods 	*/
	/********************************************************************************************/
	/******* Singleton related methods **********************************************************/
	/**
	 * Singleton related method
	 */
	private PICPropertiesLoader(){
		// Defaults must exist before loading, because getProperty falls back to them for any key
		// the file or flash data does not set.
		loadDefaults();
	}
	
	/**
	 * Singleton implementation: returns the instance of this class
	 * 
	 * @return
	 */
	public static PICPropertiesLoader getInstance(){
		if (instance == null){
			instance = new PICPropertiesLoader();
		}
		return instance;
	}

	/*********************************************************************************************/
	
	/**
	 * Sets the default properties and then loads the configured properties
	 */
	private void loadDefaults(){
		try {
			// Assigns the inherited defaults table; values loaded later go into this object itself
			// and override these without replacing them.
			defaults = new Properties();
			
			/* Now put some default values: */
			defaults.put(DIMMING_TYPE, TYPE_TH);
			defaults.put(FREQUENCY_0, "2000");
			defaults.put(FREQUENCY_1, "2000");
			defaults.put(DUTY_CYCLE_0, "90");
			defaults.put(DUTY_CYCLE_1, "90");
			defaults.put(NUMBER_LAMPS, "1");
			defaults.put(STABILITY_TIME_0, "1000");
			defaults.put(STABILITY_TIME_1, "1000");
			
			defaults.put(DUTY_STANDARD_0, "true");
			defaults.put(DUTY_STANDARD_1, "false");
			
			defaults.put(MIN_VALUE, "1556");
			defaults.put(MAX_VALUE, "3890");
			defaults.put(LAST_SPI_VALUE, "3890"); 
			
			defaults.put(VERSION, "1.0");
			
			// An empty string is returned for an unset GPIO name rather than null.
			defaults.put(GPIO_NAME_1, "");
			defaults.put(GPIO_NAME_2, "");
			
			loadProperties();
		
		} catch (Exception e) {
			logger.error("Problem setting default properties", e);
		}
		
	}
	
	/**
	 * Checks to see if the file exists
	 * 
	 * @return
	 */
	public static boolean isFileExist(){
		File file = new File(configDir + configFileName);
		boolean exist = file.exists();
		file = null;
		return exist;
	}
	
	
	/**
	 * Gets the value for number of lamps.
	 * 
	 * @return
	 */
	public int getNumberLamps(){
		int result = 0;
		String value = super.getProperty(NUMBER_LAMPS);
		if (StringUtils.isNotBlank(value)){
			// Parsed through a double and truncated, so "2.7" gives 2; a blank value gives 0.
			result = (int)UtilsLeo.stringToDouble(value);
		}
		return result;
	}
	
	/**
	 * Gets the value for lamp name, for the lampIndex specified;
	 */
	public String getLampName(String lampIndex){
		String lampName = "";
		
		// Any index other than "0" or "1" returns null, never the empty string, and a null index
		// throws.
		if (lampIndex.equals("0")){
			lampName = super.getProperty(LAMP_NAME_0);
		} else if (lampIndex.equals("1")){
			lampName = super.getProperty(LAMP_NAME_1);
		}
		return lampName;
	}
	
	/**
	 * Gets the frequency for a certain lamp index
	 * 
	 * @param lampIndex		lamp index
	 * @return		0 if the lampIndex is invalid or the property is not set
	 */
	public short getFrequency(String lampIndex){
		short result = 0;
		String value = null;
		if (lampIndex.equals("0")){
			value = super.getProperty(FREQUENCY_0);
		} else if (lampIndex.equals("1")){
			value = super.getProperty(FREQUENCY_1);
		} 
		if (value != null){
			// The cast keeps only the low 16 bits, so a frequency above 32767 comes back wrapped,
			// e.g. 40000 becomes -25536.
			result = (short)UtilsLeo.stringToDouble(value);
		}
		return result;
	}
	
	/**
	 * Gets the duty cycle for a certain lamp index
	 * 
	 * @param lampIndex
	 * @return
	 */
	public byte getDuty(String lampIndex){
		byte result = 0;
		String value = null;
		if (lampIndex.equals("0")){
			value = super.getProperty(DUTY_CYCLE_0);
		} else{
			value = super.getProperty(DUTY_CYCLE_1);
		}
		if (value != null){
			// A byte holds -128 to 127, so a configured duty of 200 comes back as -56.
			result = (byte)UtilsLeo.stringToDouble(value);
		}
		return result;
	}
	
	/**
	 * Gets whether the duty for the specified lamp index has standard mode or not
	 * 
	 * @param lampIndex	the lamp index for which we want to obtain the standard status
	 * @return
	 */
	public boolean isDutyStandard(String lampIndex){
		boolean result = true;
		String value = null;
		if (lampIndex.equals("0")){
			value = super.getProperty(DUTY_STANDARD_0);
		} else{
			value = super.getProperty(DUTY_STANDARD_1);
		}
		if (value != null){
			// Anything other than "true" in any letter case parses as false; true is returned only
			// when no value exists at all.
			result = Boolean.parseBoolean(value);
		}
		return result;
	}
	
	/**
	 * Gets the value of the dimming type
	 * 
	 * @return
	 */
	public String getDimmingType(){
		return super.getProperty(DIMMING_TYPE);
	}
	
	/**
	 * Gets the min value set for the spi dimming type
	 * 
	 * @return
	 */
	public int getMinValue(){
		int result = 0;
		String value = super.getProperty(MIN_VALUE);
		if (StringUtils.isNotEmpty(value)){
			// A value that is not an integer string yields 0 rather than an error.
			if (UtilsLeo.isIntegerString(value))
				result = (int)UtilsLeo.stringToDouble(value);
		}
		return result;
	}
	
	/**
	 * Gets the max value set for the spi dimming type
	 * 
	 * @return
	 */
	public int getMaxValue(){
		int result = 0;
		String value = super.getProperty(MAX_VALUE);
		if (StringUtils.isNotEmpty(value)){
			if (UtilsLeo.isIntegerString(value))
				result = (int)UtilsLeo.stringToDouble(value);
		}
		return result;
	}
	
	/**
	 * Gets the last value used for spi property
	 * 
	 * @return
	 */
	public int getLastValue(){
		int result = 0;
		String value = super.getProperty(LAST_SPI_VALUE);
		if (StringUtils.isNotEmpty(value)){
			if (UtilsLeo.isIntegerString(value))
				result = (int)UtilsLeo.stringToDouble(value);
		}
		return result;
	}
	
	/**
	 * Gets the stability time for pwm property. In case something didn't work good and value is null,
	 * it will return zero
	 * 
	 * @return
	 */
	public int getStabilityTime(String lampIndex){
		int result = 0;
		String value = null;
		if (lampIndex.equals("0")){
			value = super.getProperty(STABILITY_TIME_0);
		} else{
			value = super.getProperty(STABILITY_TIME_1);
		}
		if (value != null){
			result = (int)UtilsLeo.stringToDouble(value);
		}
		
		return result;
	}

	/**
	 * Gets the version of this property file
	 * 
	 * @return
	 */
	public double getVersion(){
		// Not guarded like the other getters; the result for a missing or non-numeric version
		// depends entirely on stringToDouble.
		double result = UtilsLeo.stringToDouble(super.getProperty(VERSION));
		return result;
	}
	
	/**
	 * Gets the value of GPIO name for a certain index
	 * 
	 * @param lampIndex
	 * @return
	 */
	public String getGPIOName(String lampIndex){
		String gpioName = "";
		
		if (lampIndex.equals("0")){
			gpioName = super.getProperty(GPIO_NAME_1);
		} else if (lampIndex.equals("1")){
			gpioName = super.getProperty(GPIO_NAME_2);
		}
		return gpioName;
	}
	
	/**
	 * Loads the properties; returns true at success, or false otherwise
	 * 
	 */
	public boolean loadProperties(){
		boolean loaded = true;
		// Once loaded, later calls return true without re-reading, so edits to the file take
		// effect only after a failed load resets the flag.
		if (!isLoaded){
			try {
				File file = new File(configDir + configFileName);
				// The local file wins over the device; flash is read only when no readable file
				// exists and the device is connected.
				if (file.exists() && file.canRead()){
					FileInputStream fis = new FileInputStream(file);
					super.load(fis);
					// If load throws, this close is skipped and the stream stays open until
					// collected.
					fis.close();
					fis = null;
					isLoaded = true;
				}else if (PICJComManager.getInstance().isConnected()){ 
					/* Read from flash as a String */
					/* Firstly read the data available in the PIC flash */
					String read = null;
					byte[] data = null;
					// Layout expected from the device: bytes 2 and 3 hold the string length, and
					// the text begins at byte 4.
					byte[] receivedData = PICJComManager.getInstance().readProperties();
					if (receivedData != null && receivedData.length > 0){
						/* Extract all the information here */
						if (receivedData.length > 5){
							/* Bytes 2 and 3 hold the size of the string, which starts at byte 4 */
							byte[] sizeB = new byte[2];
							sizeB[0] = receivedData[2];
							sizeB[1] = receivedData[3];
							/* Now get the int value which will give the size of the string */
							int stringSize = UtilsLeo.registerToUnsignedShort(sizeB);
							
							data = new byte[stringSize];
							// Throws if the declared length runs past the received buffer; the
							// catch below then marks the load as failed.
							System.arraycopy(receivedData, 4, data, 0, stringSize);	
						} else {
							logger.info("No data in the flash found");
						}
						if (data != null){
							/* Convert to string: */
							read = new String(data);
							logger.debug("Read:" + read);
						}							
					}
					/* Now load the properties */
					if (read != null && read.length() > 0){
						// Loaded into this object, so device values override the defaults without
						// removing them.
						this.load(new StringReader(read));
						isLoaded = true;
						
						/* Now save it to file so we won't have to download it again */
						saveProperties();
					}
				}
			} catch (Exception e) {
				logger.error("Problem loading or reading PIC Properties file", e);
				loaded = false;
				isLoaded = false;
			}
		}
		// Also true when neither the file nor a connected device was available, so true does not
		// mean anything was loaded.
		return loaded;
	}
	
	/**
	 * Saves the properties back to the file;
	 * 
	 * @return	Returns true on success, false otherwise
	 */
	public boolean saveProperties(){
		boolean saved = true;
		FileOutputStream fos = null;
		try {
			File file = new File(configDir + configFileName);
			// Truncates and rewrites the whole file; the defaults table is not written, only
			// explicitly set keys.
			fos = new FileOutputStream(file);
			super.store(fos, "# Configuration properties of PIC microprocessor");
		} catch (FileNotFoundException e) {
			saved = false;
			logger.error("Cannot save PIC properties info", e);
		} catch (Exception e) { /* Catch the exceptions here... */
			logger.error("Problem saving PIC Properties file", e);
			saved = false;
		} finally{
			try {
				if (fos != null){
					fos.close();
					fos = null;
				}
			} catch (Exception e) {
				/* Just ignore */
			}
		}
		return saved;
		
	}
	
	/**
	 * Main function
	 * @param args
	 */
	public static void main(String[] args) {
		Handler.instance().configureLog();
		
		/* Try to load defaults */
		PICPropertiesLoader.getInstance().loadDefaults();
		/* Load the properties */
		PICPropertiesLoader.getInstance().loadProperties();
		String dimType = PICPropertiesLoader.getInstance().getDimmingType();
		logger.info("Dimming_type: " + dimType);
		
		// dimType is null only if the defaults table was never set, in which case this throws.
		if (dimType.equals(PICPropertiesLoader.TYPE_FL)){
			int min = PICPropertiesLoader.getInstance().getMinValue();
			int max = PICPropertiesLoader.getInstance().getMaxValue();
			int lastValue = PICPropertiesLoader.getInstance().getLastValue();
			String name = PICPropertiesLoader.getInstance().getLampName("0");
			logger.info("Nam= " + name + "; Min value=" +min + "; max= "+ max + "; lastValue= " + lastValue);
			return;
		} else {
			short freq_0 = PICPropertiesLoader.getInstance().getFrequency("0");
			short freq_1 = PICPropertiesLoader.getInstance().getFrequency("1");
			short duty_0 = PICPropertiesLoader.getInstance().getDuty("0");
			short duty_1 = PICPropertiesLoader.getInstance().getDuty("1");
			logger.info("freq_0=" + freq_0 + " freq_1=" + freq_1 + " duty_0=" + duty_0 + "  duty_1=" + duty_1);
			int stabilityTime0 = PICPropertiesLoader.getInstance().getStabilityTime("0");
			int stabilityTime1 = PICPropertiesLoader.getInstance().getStabilityTime("1");
			boolean standard0 = PICPropertiesLoader.getInstance().isDutyStandard("0");
			boolean standard1 = PICPropertiesLoader.getInstance().isDutyStandard("1");
			logger.info("Stability time _0: " +stabilityTime0 + "  Stability time _1: " + stabilityTime1 + 
							" standard_0: " +String.valueOf(standard0) + " standard_1: " +String.valueOf(standard1));
		}
		int numberLamps = PICPropertiesLoader.getInstance().getNumberLamps();
		logger.info("Number of lamps= " + numberLamps);
		if (numberLamps == 2){
			String name = PICPropertiesLoader.getInstance().getLampName("0");
			logger.info("Lamp 0 name= " + name);
			name = PICPropertiesLoader.getInstance().getLampName("1");
			logger.info("Lamp 1 name= " + name);
		}
		double version = PICPropertiesLoader.getInstance().getVersion();
		logger.info("Version= " + UtilsLeo.trimDoubleToString(version, 1));
		
		String name = PICPropertiesLoader.getInstance().getGPIOName("0");
		logger.info("GPIO_Name_1= " + name);
		name = PICPropertiesLoader.getInstance().getGPIOName("1");
		logger.info("GPIO_Name_2= " + name);
		
				
	}
	
	
}
