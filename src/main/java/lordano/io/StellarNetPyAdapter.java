/*
 * Drives a StellarNet spectrometer through the inherited StellarNetLibPy calls and exposes it as
 * an AdapterIO. The constructor sets default settings, builds the mes_conditions XML element and
 * pushes the settings to the device, throwing LordaNoException when no device can be selected.
 * Devices are enumerated into a list of serial number and index pairs; initSpecChannel then
 * selects one, caches its pixel count and channel index and reapplies the settings. Settings flow
 * from an XML element through setMesConditions into the fields and on to the library, while
 * measure and getProperties read spectra, calibration and device facts back out.
 */
package lordano.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/**
 * Spectrometer adapter for StellarNet devices, built on StellarNetLibPy
 *
 */
public class StellarNetPyAdapter extends StellarNetLibPy implements AdapterIO{
    
    private int integrationTime;// integration time in ms
    private int boxcarIndex;// boxcar in pixels  0=none 1=5 2=9 3=17 4=33 
    private volatile int numberAverages;//Number of avarages
    private int darkCurrentCorrection; // Dark current correction
    private volatile int channelIndex; // selected spectrometer channel index
    /**
     * Settings as XML, either built by buildConditions or the caller's own element kept by
     * setMesConditions; getMesConditions returns it as is.
     */
    private Element conditions;
    private double[] backgroundReference;

    /**
     * Per instance, like spectrometers and numberSpectrometers, so each instance enumerates
     * the devices itself.
     */
    private boolean spectrometersReady;
    /**
     * Device count returned by the library at the last enumeration.
     */
    private int numberSpectrometers;
    
    /**
     * Pixel count of the selected device, set when a channel is selected or num_pixels is queried;
     * measure sizes its buffer from it, so buffers have length 0 before either happens.
     */
    private int numberPixels;
    /**
     * Synchronized list of SpectrometerInfo in library enumeration order, rebuilt on every
     * enumeration.
     */
    private List spectrometers;

    private static final Category logger = Category.getInstance(StellarNetPyAdapter.class.getName());
    /**
     * Property key that makes getProperties return every hardware property in one element.
     */
    public final static String PROPERTY_ALL="all_prop";

// Public methods
    public StellarNetPyAdapter() {
        super();
        // Set default conditions
        integrationTime=50;// integration time in ms
        boxcarIndex=0;// boxcar in pixels  0=none 1=5 2=9 3=17 4=33
        numberAverages=2;//Number of avarages
        darkCurrentCorrection=0;
        channelIndex=0;
        
        // The element reflects the defaults just set: 50 ms, a boxcar width of 1 pixel, 2 averages
        // and channel 0.
        buildConditions();
        // Applying enumerates the devices and selects channel 0; with no device connected it
        // returns false and construction fails.
        boolean result=applyConditions();
        if(!result){
             throw new LordaNoException("StellarNetAdapter failed", "Problem initializing spectrometer", "Check that spectrometer is connected properly");
        }
        
    }

    /**
     * Builds the measurement conditions element from the current settings:
     * integration time (ms), boxcar pixel average, number of averages and channel.
     */
    private void buildConditions(){
        
        conditions = new Element("mes_conditions");
        conditions.addContent(new Element("integration_time").setText(String.valueOf(integrationTime)));//ms
        conditions.addContent(new Element("boxcar_pixel_average").setText(String.valueOf(boxcarPixelAverage())));//pixels
        conditions.addContent(new Element("number_averages").setText(String.valueOf(numberAverages)));
        conditions.addContent(new Element("channel").setText(String.valueOf(channelIndex)));

    }
    
    /**
     * Translates boxcarIndex into the pixel width it stands for, e.g. index 3 gives 17; any index
     * outside 0 to 4 falls back to 1 pixel.
     */
    private int boxcarPixelAverage(){
        int av=1;
        switch(boxcarIndex){
            case 0:
                av=1;
                break;
             case 1:
                av=5;
                break;
            case 2:
                av=9;
                break;
             case 3:
                av=17;
                break;
            case 4:
                av=33;
                break;
       }
        return av;
    }
        
    private boolean applyConditions(){
        boolean res=true;
        try{
            
            // Only a call made before enumeration has succeeded enumerates and selects
            // channelIndex; initSpecChannel calls back into this method, but by then
            // spectrometersReady is true, so the recursion stops after one level. Later calls only
            // push time, averages, boxcar and dark correction to whichever device is currently
            // selected.
            if(!spectrometersReady) {
               this.initSpecChannel(1, channelIndex);
            }
            if(spectrometersReady){
                this.setIntegrationTime(integrationTime);
                this.setUpdate(numberAverages, boxcarIndex, darkCurrentCorrection);
            }
            else res=false;
        }catch(Throwable e){
            // Library failures and the undeclared IOException from initSpecChannel both end here
            // and become a false result.
            logger.error("Problem setting measurement conditions to selected channel: "+channelIndex, e);
            res=false;
        }
        return res;
    }

    // Maps a boxcar width in pixels to the nearest supported boxcar index
    private void setBoxcarPixelAverage(int av){
        // Rounds to the nearest supported width of 1, 5, 9, 17 or 33, with ties going to the
        // larger one. For example 7 is 2 away from both 5 and 9 and gives index 2, 12 is nearer 9
        // than 17 and also gives 2, anything at or below 1 gives 0 and anything above 33 gives 4.
        boxcarIndex=0;
        if(av>1 && av<=5) boxcarIndex=1;
        else if(av>5 && av<=9){
            if(av-5<9-av) boxcarIndex=1;
            else boxcarIndex=2;
        }
        else if(av>9 && av<=17) {
            if(av-9<17-av) boxcarIndex=2;
            else boxcarIndex=3;
        }
        else if(av>17 && av<=33) {
            if(av-17<33-av) boxcarIndex=3;
            else boxcarIndex=4;
        }
        else if(av<=33) boxcarIndex=0;
        else boxcarIndex=4;

    }
    
    @Override
    public boolean setMesConditions(Element e) {
        boolean res=true;
        try{
            // Children are read in turn; a missing or non-numeric boxcar_pixel_average or
            // number_averages makes parseInt throw, which the catch below turns into false, with
            // fields assigned before that point already changed.
            if(e!=null){
                String ch_s;
                
                // The channel goes through setProperties, so only text from 0 to 8 changes
                // channelIndex; any other text is ignored without error.
                if((ch_s=e.getChildTextTrim("channel"))!=null)
                    setProperties("channel_index", ch_s);
                
                Double iTime=UtilsLeo.stringToDouble(e.getChildTextTrim("integration_time"));
                // Fractional times are truncated, e.g. 49.9 becomes 49 ms.
                integrationTime=iTime.intValue();
 
                String boxC_s=e.getChildTextTrim("boxcar_pixel_average");
                int boxC=Integer.parseInt(boxC_s);
                setBoxcarPixelAverage(boxC);
               
                String nA_s=e.getChildTextTrim("number_averages");
                numberAverages=Integer.parseInt(nA_s);
                
                res=applyConditions();
                // A throwaway acquisition runs after applying, whether or not applying succeeded.
                float[]dataBuff= this.measure(0);//acquire dummy data
                 if(res){
                     
                    // The caller's element itself becomes the stored conditions, so the edits
                    // below, and any later edits by the caller, show up in getMesConditions.
                    this.conditions = e;
                    int autoBoxcar;
                    // When the requested width was rounded, the stored text is replaced with the
                    // width actually used, e.g. 12 is rewritten as 9.
                    if((autoBoxcar=boxcarPixelAverage())!=boxC)//changed boxcar at initialisation
                        this.conditions.getChild("boxcar_pixel_average").setText(String.valueOf(autoBoxcar));

                    // Elements without a channel child get one holding the current channelIndex.
                    if( e.getChild("channel")== null)//legacy experiment file add channel
                         this.conditions.addContent(new Element("channel").setText(String.valueOf(channelIndex)));
                   
                }
                
            }else{
                // With no element, the current field values are pushed again and the result stays
                // true.
                applyConditions();
            }
        } catch (Throwable ex) {
            logger.error("Problem setting measurement conditions to selected channel", ex);
            res=false;
        }
        return res;
    }
    

    @Override
    public Element getMesConditions() {
        if(conditions==null)buildConditions();
        return conditions;
    }
    
    @Override
    public float[] measure(int background) {
        // The length comes from numberPixels, so a channel must be selected first; acquireData
        // fills the buffer for channelIndex.
        float dataBuff[]= new float[numberPixels];
        this.acquireData(channelIndex, dataBuff);
        
        return dataBuff;
    }

    @Override
    public float[][] measureChannels() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    private void addWavelengthCalibration(Element e){
         // The wavelength_calibration child is added even when the library returns no
         // coefficients; it then stays empty.
         Element calibration= new Element("wavelength_calibration");
         e.addContent(calibration);
         float calC[]=getwavelengthCoeff();
         if(calC!=null){
             // Output position 0 takes library entry 2, position 1 takes entry 0 and position 2
             // takes entry 1, while a fourth entry keeps its place; fewer than three entries make
             // the indexing throw.
             float calDefTemplate[]=new float[calC.length];
             //Reorder the polynomial coefficients returned by the library
             calDefTemplate[0]=calC[2];
             calDefTemplate[1]=calC[0];
             calDefTemplate[2]=calC[1];
             if(calC.length>3) calDefTemplate[3]=calC[3];//The non-linearity coefficient
            
             for(int i=0;i<calC.length;i++)
                calibration.addContent(new Element("coefficient").setText(String.valueOf(calDefTemplate[i])));
         
         }
    
    }
    
    private boolean addNumPixels(Element e){
        boolean res=true;
        // Refreshes the cached numberPixels as a side effect; adds nothing and returns false when
        // the count is not positive.
        numberPixels=this.getNumberPixels();
        if(numberPixels>0)
            e.addContent(new Element("num_pixels").setText(String.valueOf(numberPixels)));
        else res=false;
        return res;
    }
    
    private boolean addSerialNumber(Element e){
        boolean res=true;
        String serialN;
        // SerialNumber is added only when the library returns one, and the boolean result reports
        // whether it did.
        if((serialN= this.getSerialNumber())!=null) e.addContent(new Element("SerialNumber").setText(serialN));
        else res=false;
        return res;
    }
    
    @Override
    public void setProperties(String property, Object value) {
            // Accepts "0" to "8" and stores the zero-based index as given.
            if(property.equals("channel_index") && UtilsLeo.isValidIntegerString((String)value, 0, 8)) {
                // Only the channel_index key is honoured and its value must be a String or the
                // cast throws; the index is stored without selecting the device.
                channelIndex=Integer.parseInt((String)value);
            }
            
    }
    
    @Override
    public Object getProperties(String property) {
        // Each query gets a new hw_properties element, and an unknown key returns it empty. The
        // dark pixel count and the intensity and time limits are fixed constants, not values read
        // from the device.
        Element prResult = new Element("hw_properties");
        switch (property) {
            case "coefficient":
                addWavelengthCalibration(prResult); 
                break;
            case "dark_pixels":
                prResult.addContent(new Element("dark_pixels").setText( "25")); 
                break;
            case "num_pixels":
                addNumPixels(prResult); 
                break;
            case "max_intensity":
                prResult.addContent(new Element("max_intensity").setText("65535"));
                break;
            case "min_time":
                prResult.addContent(new Element("min_time").setText("1"));
                break;            
            case "max_time":
                prResult.addContent(new Element("max_time").setText("5000"));
                
                break;
            // This branch also asks the library for the current integration time, adding it only
            // when non-zero, and reads the first and last pixel wavelengths for the variable
            // range.
            case PROPERTY_ALL:
                addWavelengthCalibration(prResult);
                prResult.addContent(new Element("dark_pixels").setText( "25"));
                addSerialNumber(prResult);
                prResult.addContent(new Element("firmware").setText( ""));
                
                prResult.addContent(new Element("actual_integration_time").setText(String.valueOf(integrationTime)));
                addNumPixels(prResult); 
                prResult.addContent(new Element("max_intensity").setText("65536"));
                prResult.addContent(new Element("min_time").setText("1"));
                prResult.addContent(new Element("max_time").setText("5000"));
                int actualTime;
                if((actualTime=getintegrationTime())!=0)
                    prResult.addContent(new Element("actual_integration_time").setText(String.valueOf(actualTime)));
                addSerialNumber(prResult);
                Element variable= new Element("variable");
                Element variable_dum=variable;
                
                int npuntos=this.getNumberPixels();
                double wavel_from = this.getWavelength(0);
                // The range runs from pixel 0 to pixel npuntos - 1, e.g. 2048 pixels give indices
                // 0 and 2047.
                double wavel_to   = this.getWavelength(npuntos-1);
                 
                variable_dum = new Element("variable");
                variable_dum.addContent(new Element("min_variable").setText(UtilsLeo.trimDoubleToString(wavel_from,0)));
                variable_dum.addContent(new Element("max_variable").setText(UtilsLeo.trimDoubleToString(wavel_to,0)));
                // The min and max values sit in a variable element nested inside another variable
                // element.
                variable.addContent(variable_dum);
                prResult.addContent(variable);
                prResult.addContent(new Element("adapterID").setText("9"));

                break;
                
        }

        return prResult;
    }
    
    private void initSpectrometers(){
        // Each device is selected in turn to read its serial number, so the last one stays
        // selected and callers must select the wanted device again. With zero devices the flag
        // stays false and the next call enumerates again.
        spectrometers=Collections.synchronizedList(new ArrayList());
        numberSpectrometers=this.SN_numberSpectrometers();
        if(numberSpectrometers>0){
            String serialNumberTmp;
            for(int i=0;i<numberSpectrometers;i++){
                selectSpectrometer(i);
                serialNumberTmp=super.getSerialNumber();
                SpectrometerInfo sI=new SpectrometerInfo(serialNumberTmp, i);
                spectrometers.add(sI);
            }
            spectrometersReady=true;
        }
    
    }
    
    @Override
    public void initSpecChannel(int spectrometerType, int spectrometerID) {
        
        try{
            try{
                //spectrometerID is the index of the device in the spectrometers list
                if(!spectrometersReady) this.initSpectrometers();
                // The index must be below the enumerated count; otherwise, or when selection
                // fails, an IOException is raised. On success the pixel count and channel index
                // are cached and the settings reapplied.
                if( spectrometersReady && numberSpectrometers>0 && spectrometerID<numberSpectrometers){
                    boolean isSelected=selectSpectrometer(spectrometerID);
                    if(isSelected){
                        numberPixels=super.getNumberPixels();
                        channelIndex=spectrometerID;
                        this.applyConditions();
                    }
                    else 
                        throw new IOException("Failed selection of spectrometer channel:"+spectrometerID);
                }else throw new IOException("Cannot select spectrometer channel:"+spectrometerID);
            } catch(Exception e){
                logger.error("Problem initializing channel:"+spectrometerID);
                // The failure is logged with the channel only and rethrown as a new IOException
                // that keeps just the message.
                throw new IOException(e.getMessage());
            }
        } catch(Throwable t){
            // the IOException is propagated without being declared
            throw sneakyThrow(t);
        }

    }

    @Override
    public void initSpecChannel(String spectrometerSerialId, int spectrometerID) throws IOException {
        //spectrometerSerialId is the unique hardware identification number of the spectrometer
        if(!spectrometersReady) this.initSpectrometers();

        
        // An empty device list throws; a serial that matches no entry ends the loop without
        // selecting anything or throwing. On a match, the device selected is the one at
        // spectrometerID.
        if(spectrometersReady && spectrometers!=null && !spectrometers.isEmpty()){
            int nSp=spectrometers.size();
            for(int i=0;i<nSp;i++){
                StellarNetPyAdapter.SpectrometerInfo sp=(StellarNetPyAdapter.SpectrometerInfo)spectrometers.get(i);
                if(sp.serialNumber.equals(spectrometerSerialId)){
                    boolean isSelected=selectSpectrometer(spectrometerID);
                    if(isSelected){
                        numberPixels=super.getNumberPixels();
                        channelIndex=spectrometerID;
                        this.applyConditions();
                    }
                    else 
                        throw new IOException("Failed selection of spectrometer serial Number:"+spectrometerSerialId);
                    break;
                }
            
            }
        }else throw new IOException("Cannot find  spectrometer with serial Number:"+spectrometerSerialId);
    }

    @Override
    public Map getSpectrometersAndChannels() {
        // Maps each device key, serial plus [StellarNet], to a one-element array holding that key
        // plus the bracketed index; for serial S at index 0 the entry is S[StellarNet] to
        // {S[StellarNet][0]}. Devices sharing a serial share a key, so the later one replaces the
        // earlier, and with no devices the map is empty.
        Map specip = new HashMap();
        if(!spectrometersReady) this.initSpectrometers();
        
        if(spectrometers!=null && !spectrometers.isEmpty()){
            String serialNumerS;
            SpectrometerInfo sp;
            int nSp=spectrometers.size();
            for(int i=0;i<nSp;i++){
                sp=(SpectrometerInfo)spectrometers.get(i);
                serialNumerS=sp.serialNumber;
                String[]channelIdList=new String[1];
                String channelId=serialNumerS+"[StellarNet]"+"["+sp.index+"]";
                channelIdList[0]=channelId;
                specip.put(serialNumerS+"[StellarNet]",channelIdList);
                
            }
        }
        return specip;
    }
    
    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public boolean closeSpectrometer() {
        // Closes the device at the current channelIndex.
        return super.closeSpectrometer(channelIndex);
        
    }

    @Override
    public int getNumberSpectrometers() {
        // Until an enumeration finds a device, each call asks the library afresh.
        if(spectrometersReady) return numberSpectrometers;
        else return this.SN_numberSpectrometers();
    }


    @Override
    public void setDarkCurrentCorrection(boolean flag) {
        // Kept as 1 or 0 because setUpdate takes an int flag, then pushed to the device at once.
        darkCurrentCorrection=(flag?1:0);
        applyConditions();
    }

    @Override
    public boolean hasDarkCurrentCorrection() {
        if(darkCurrentCorrection==1) return true;
        else return false;
    }

    @Override
    public boolean hasNonLinearityCorrection() {
        return false;//Not available
    }

    @Override
    public int getChannelIndex() {
        return channelIndex;
    }

    @Override
    public double getTotalWaitTime() {
        // Multiplied in int arithmetic before widening; the defaults give 50 * 2 * 10 = 1000.
        return (integrationTime*numberAverages*10);
    }

    @Override
    public boolean isBackCorrectionRequired() {
        return false;
    
    }

    @Override
    public double getActualIntegrationTime() {
        // Returns the requested time held in the field, not the device value that
        // getintegrationTime reads.
        return integrationTime;
    }

    @Override
    public boolean isSupportSensitivityMode() {
        return false;
    }

    @Override
    public boolean setSensitivityMode(int mode) {
       return false;
    }

    @Override
    public int getSensitivityMode() {
        return 0;
    }

    @Override
    public String[] getAvailableModes() {
       return null;
    }

    @Override
    public void setBackgroundReference(double[] background) {
        // Keeps its own copy, so later changes to the caller's array do not reach it; a null
        // argument throws.
        backgroundReference =  new double [background.length];
        System.arraycopy(background, 0, this.backgroundReference, 0, background.length);
    }

    @Override
    public boolean setTimeout(int valueMS) {
       throw new UnsupportedOperationException("Not supported yet.");
    }

    // Private Classes used to connect to devices

    final class SpectrometerInfo{
        /**
         * Pairs a device serial number with its position in the library enumeration; used to find
         * devices by serial and to build channel ids.
         */
        String serialNumber;
        int index;
        
        SpectrometerInfo(String serialNumber, int index) {    
            this.index = index;//spectrometer channel index
            this.serialNumber=serialNumber;
        }
    }
    
    public static void main(String[] args){
        // Stand-alone check: configures logging, builds the adapter, which needs a connected
        // device, and logs success when at least one device is listed.
        Handler.instance().configureLog();
        StellarNetPyAdapter c=new StellarNetPyAdapter ();
        Map ret=c.getSpectrometersAndChannels();
        
        if(ret!=null && !ret.isEmpty())
            logger.info("Success");
            

    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked because of generic erasure, so a checked exception leaves without
        // a throws clause; the RuntimeException return type only lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }

    
    static {
        //Wavelength calibration default template
        String [] calDefaultTemplate={"186.2", "0.54714", "-5.27E-5", "0"};
    }
}
