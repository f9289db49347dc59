package lordano.io;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortTimeoutException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.mapping.MappingStageProperties;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

public class AllMotionStageDriver implements  StageAdapterIF {
	private static Category logger=Category.getInstance(AllMotionStageDriver.class);
	private static int baudRate = 9600;
	
	private int stepsX; //steps for the entire travel on X-axis
	private int stepsY; //steps for the entire travel on Y-axis
	private int stepsZ; //steps for the entire travel on Z-axis
	private double calibratedXTravel; // mm  
	private double calibratedYTravel; // mm
	private double calibratedZTravel; // mm
	
	
	private static final String[] axisNames = {"X_AXIS","Y_AXIS","Z_AXIS"};
	//motor speeds and accelerations of the X and Y axes for each speed mode
	private static int velocity1 = 80000;
	private static int acceleration1 = 100;
	private static int velocity2 = 305064;
    private static int acceleration2 = 1000;
    private static int velocity0 = 40000;
    private static int acceleration0 = 100;
    //optional extra commands sent after configuring a speed mode
    private static String extraCommand0=null;
	private static String extraCommand1=null;
	private static String extraCommand2=null;
	
    public static int STAGE_TRAVEL_ESTIMATE_X = 2800000; // steps
    public static int STAGE_TRAVEL_ESTIMATE_Y = 2800000; // steps
	private PropertyChangeSupport propertyChangeSupport;

	private SerialPort serialPort;
	
	private InputStream inputStream;
	
	private OutputStream outputStream;
	public static final String LINE_END = "\n"; // Cr is captured separately as 0xd
	public static final char CR = ((char) 0x0d); // Cr is captured separately as 0xd
	public static final String WINCR=CR+LINE_END;
	
	private boolean stageInitialized;
	
	private boolean stageCalibrated;
	
	private boolean portClosed;
	
	private volatile String message;
	
	private static String resetCommand="ar5073R";
	private static String positionQuery="?0R";
	
	private static long pollIntervalMs=1000;
	 
	private int lastJogModeX  = -1;
	private int lastJogModeY  = -1;
	private int lastJogModeZ  = -1;

	private boolean homeInProgress = false;
	private boolean homeComplete = false;
	
/** z-axis data **/
    // number of steps for the entire travel on Z-axis
	public static int STAGE_TRAVEL_ESTIMATE_Z = 360000; 
	
	public static boolean m_hasZ_axis=false;
	public static boolean m_hasSpeeds = false;
	
	private double conversionCoefficient=2000.; //steps/mm
	private double zConversionCoefficient= 6000.; //steps/mm
	private boolean zInitialized;

/** constructor **/
	public AllMotionStageDriver() {
		stepsX = STAGE_TRAVEL_ESTIMATE_X;
		stepsY = STAGE_TRAVEL_ESTIMATE_Y;
	}
		 
	/**
	 * Checks whether the stage has been calibrated
	 * in this run
	 */
	public boolean isStageCalibrated() {
		return stageCalibrated;
	}
	
	/** 
	 * Checks whether the initializing of straight xy has been done.
	 */
	public boolean isStageInitialized() {
		return stageInitialized;
	}
	
	/**
	 * checks wether Z axis is initialized
	 * */
	
	public boolean isZInitilized() {
		return zInitialized;
	}
	
	/**
     * Restores the motor to its default delivery condition
     * @return the inverted status bit 0 of axis 1 (true if the status could not be requested)
     */
	public boolean resetProcessor(){
		// Both axes are reset before the stage properties are loaded, so the init commands from
		// the properties are applied after the reset.
		String command = "/1"+resetCommand+WINCR;
		writeMessage(command);
	    command = "/2"+resetCommand+WINCR;
	    writeMessage(command);
	    loadStageProperties();
		command="/1"+"n2R"+WINCR;
		writeMessage(command);
		command="/2"+"n2R"+WINCR;
		writeMessage(command);
		command="/1"+"d10R"+WINCR;
		writeMessage(command);
		command="/2"+"d10R"+WINCR;
		writeMessage(command);
		
	    boolean hadError = false;
	    int axis = 1;
	    if (portClosed) {
				throw new LordaNoException("Operation is aborted",  "Port is closed",  "Please Reconnect/Reset controller to continue" );
	    }
	    command = "/" + axis + "Q" + WINCR;
	    if(writeMessage(command)){
	    	logger.info("Message: "+command+" was send successfully");
	    	// Bit 0 of axis 1's status is read; the method returns its inverse.
	    	hadError=readStatusBit(0);
	    }else{
	    	logger.error("Message: "+command+" has problem sending");
	    }
		// Removes any replies left over from the reset and setup commands.
		purgePort();                           // Remove anything read from Read buffer.
		return !hadError;
	}
	
	/**
	 * Retrieves properties of calibration for the stage
	 * These properties are the convesion coefficient: 
	 * how many steps per 1mm of movement
	 * */
	private boolean loadStageProperties(){
		try {           		
    		updateMessage("Loading stage properties...");
    		String xyInit=MappingStageProperties.getInstance().getProperty(MappingStageProperties.INIT_CODE);
    		String xLength=MappingStageProperties.getInstance().getProperty(MappingStageProperties.X_MOVEMENT_CODE);
    		String yLength=MappingStageProperties.getInstance().getProperty(MappingStageProperties.Y_MOVEMENT_CODE);
    		String xStepsStr=MappingStageProperties.getInstance().getProperty(MappingStageProperties.X_STEPS_CODE);
    		String yStepsStr=MappingStageProperties.getInstance().getProperty(MappingStageProperties.Y_STEPS_CODE);
    		
    		/***z axis***/
    		String m_hasZ_axisStr=MappingStageProperties.getInstance().getProperty(MappingStageProperties.HAS_Z_CODE);
    		// A blank value leaves the Z flag as it was from an earlier load, since the flag is
    		// static and shared by every driver.
    		if(StringUtils.isNotBlank(m_hasZ_axisStr))
    			m_hasZ_axis=Boolean.valueOf(m_hasZ_axisStr);
    		String zInitialization=null;
    		String zLength=null;
    		String zStepsStr=null;
    		if(m_hasZ_axis){
    		    zLength=MappingStageProperties.getInstance().getProperty(MappingStageProperties.Z_MOVEMENT_CODE);
        		zStepsStr=MappingStageProperties.getInstance().getProperty(MappingStageProperties.Z_STEPS_CODE);
        		zInitialization=MappingStageProperties.getInstance().getProperty(MappingStageProperties.Z_INIT_CODE);
    		}
    		
    		String m_hasSpeedsStr=MappingStageProperties.getInstance().getProperty(MappingStageProperties.HAS_SPEEDS_CODE);
    		if(StringUtils.isNotBlank(m_hasSpeedsStr))
    			m_hasSpeeds=Boolean.valueOf(m_hasSpeedsStr);
    		
    		// The speed fields are static, so values loaded here apply to every instance until the
    		// next load.
    		if(m_hasSpeeds){
    			updateMessage("updating speeds and accelerations");
    			String v0_str=MappingStageProperties.getInstance().getProperty(MappingStageProperties.XY_AXIS_SLOW_SPEED_CODE);
        		if(StringUtils.isNotEmpty(v0_str))
        	    	AllMotionStageDriver.velocity0 = (int)UtilsLeo.stringToDouble(v0_str);
        		
        		String v1_str=MappingStageProperties.getInstance().getProperty(MappingStageProperties.XY_AXIS_STANDARD_SPEED_CODE);
        		if(StringUtils.isNotEmpty(v1_str))
        	    	AllMotionStageDriver.velocity1 = (int)UtilsLeo.stringToDouble(v1_str);
        		
        		String v2_str=MappingStageProperties.getInstance().getProperty(MappingStageProperties.XY_AXIS_FAST_SPEED_CODE);
        		if(StringUtils.isNotEmpty(v2_str))
        			AllMotionStageDriver.velocity2 = (int)UtilsLeo.stringToDouble(v2_str);
        		
        		String a0_str=MappingStageProperties.getInstance().getProperty(MappingStageProperties.XY_AXIS_SLOW_ACC_CODE);
        		if(StringUtils.isNotEmpty(a0_str))
        	    	AllMotionStageDriver.acceleration0 = (int)UtilsLeo.stringToDouble(a0_str);
        		
        		String a1_str=MappingStageProperties.getInstance().getProperty(MappingStageProperties.XY_AXIS_STANDARD_ACC_CODE);
        		if(StringUtils.isNotEmpty(a1_str))
        	    	AllMotionStageDriver.acceleration1 = (int)UtilsLeo.stringToDouble(a1_str);
        		
        		String a2_str=MappingStageProperties.getInstance().getProperty(MappingStageProperties.XY_AXIS_FAST_ACC_CODE);
        		if(StringUtils.isNotEmpty(a2_str))
        			AllMotionStageDriver.acceleration2 = (int)UtilsLeo.stringToDouble(a2_str);
        		
        		// The extra commands are replaced even when the property is empty, so a missing
        		// property can clear an earlier command.
        		AllMotionStageDriver.extraCommand0 = MappingStageProperties.getInstance().getProperty(MappingStageProperties.XY_AXIS_SLOW_UPDATE_CODE);	
        		AllMotionStageDriver.extraCommand1 = MappingStageProperties.getInstance().getProperty(MappingStageProperties.XY_AXIS_STANDARD_UPDATE_CODE);	
        		AllMotionStageDriver.extraCommand2 = MappingStageProperties.getInstance().getProperty(MappingStageProperties.XY_AXIS_FAST_UPDATE_CODE);
    		}
    		
    	    this.firePropertyChange("message_ready", false, true);
    		if(StringUtils.isNotEmpty(xLength)&&StringUtils.isNotEmpty(yLength)){
    			this.calibratedXTravel=UtilsLeo.stringToDouble(xLength);
    			this.calibratedYTravel=UtilsLeo.stringToDouble(yLength);
               	updateMessage("Calibrated X travel distance:"+calibratedXTravel+"[mm]");
               	updateMessage("Calibrated Y travel distance:"+calibratedYTravel+"[mm]");
               	// Step counts are only read when both travel lengths are set; otherwise the
               	// estimates from the constructor stay.
               	if(StringUtils.isNotEmpty(xStepsStr)&&StringUtils.isNotEmpty(yStepsStr)){
           		  stepsX = (int)UtilsLeo.stringToDouble(xStepsStr);
           		  stepsY = (int)UtilsLeo.stringToDouble(yStepsStr);
           		}
               	// The XY coefficient is the mean of the X and Y steps per mm. For example 2800000
               	// steps over 1400 mm and 2800000 over 1400 mm give 2000 steps/mm.
               	if(this.calibratedXTravel>0&&this.calibratedYTravel>0){
           			double xCoef=stepsX/this.calibratedXTravel;
           			double yCoef=stepsY/this.calibratedYTravel;
           			
           		    conversionCoefficient=(xCoef+yCoef)/2.;
           		  updateMessage("steps/mm:"+String.valueOf((int)conversionCoefficient));
           		  stageCalibrated=true;
           		}
           	}
            
           	if(StringUtils.isNotEmpty(xyInit)){
           		// A comma at index 0 is not treated as a list, so the whole string is sent as one
           		// command.
           		if(xyInit.indexOf(",")>0){
           			String cmds[]=StringUtils.split(xyInit, ',');
           			if(cmds!=null&&cmds.length>0){
           				for(int ind=0;ind<cmds.length;ind++)
           					writeMessage(cmds[ind]+WINCR);
           			}
           		}else
        			writeMessage(xyInit+WINCR);
           	  updateMessage("XY initialization commands executed: "+xyInit);
    		}
    		if((zInitialization!=null)&&StringUtils.isNotEmpty(zInitialization)){
           		if(zInitialization.indexOf(",")>0){
           			String cmds[]=StringUtils.split(zInitialization, ',');
           			if(cmds!=null&&cmds.length>0){
           				for(int ind=0;ind<cmds.length;ind++)
           					writeMessage(cmds[ind]+WINCR);
           			}
           		}else
           			writeMessage(zInitialization+WINCR);
          	  updateMessage("Z initialization commands executed: "+zInitialization);
   		}
    		// Throws away the replies to the init commands so they are not read as answers to
    		// later queries.
    		purgePort();
    		updateMessage("Stage properties are loaded");
    		this.firePropertyChange("message_ready", false, true);
    		
    		/** z-axis properties **/
    		if(m_hasZ_axis){
        		 if(StringUtils.isNotEmpty(zLength)&&StringUtils.isNotEmpty(zStepsStr)){
        			 this.calibratedZTravel=UtilsLeo.stringToDouble(zLength);
        	   		  stepsZ = (int)UtilsLeo.stringToDouble(zStepsStr);
        	   		  // A zero Z length keeps the last Z coefficient, so there is no divide by
        	   		  // zero.
        	   		  if(this.calibratedZTravel!=0)
        	   		    zConversionCoefficient=stepsZ/this.calibratedZTravel;
        		   		  updateMessage("Z axis- steps/mm:"+String.valueOf((int)zConversionCoefficient));
        	   		  updateMessage("Z axis properties are loaded");
        	   		  
        	   	  }
        		 this.firePropertyChange("message_ready", false, true);
    	   	  }
	   }catch(LordaNoException tfEx){
		 logger.error("Problem loading properties",tfEx);
	   }catch(Exception ex){
		String message[] = {"Problem reading or parsing stage properties",
				"The stage may not perform correctly",
				"Please check the log for details"};
		Handler.instance().popMessage(message, "Probl;em loading properties", "warning");
	   }
	   return false;
	}
	/**
	 * resets the controller 
	 * */
	public boolean resetController(){
		// resetProcessor already loads the stage properties; they are loaded again at the end, so
		// the init commands are sent twice.
		resetProcessor();
		stageInitialized=false;
	    homeInProgress = false;
	    homeComplete = false;
		writeMessage("/1&"+WINCR);                  // Request status.
		
		String message = readResponse(500);                       // Process controller response.
	    
	    message=UtilsLeo.cleanComMessage(message);
		updateMessage("Message from controller:"+message);
		logger.info(message);
		
//  Request status.
		writeMessage("/2&"+WINCR);                  
		message = readResponse(500);     //set up the message with the response.
		message=UtilsLeo.cleanComMessage(message);
		logger.info(message);
		updateMessage("Message from controller:"+message);
		this.firePropertyChange("message_ready", false, true);
		loadStageProperties();
		return true;
	}
	
	/**
	 * sets speed and acceleration of the axis for the speed mode
	 * (0 - slow, 1 - medium, 2 - fast)
	 * */
	private void configureAxis(int axis,int speedMode){
		String speedCommand = "/" + axis + "V";
    	String accelCommand="/"+axis+"L"; //acceleration command
    	String extraCmd=null;
    	switch(speedMode){
    		case 0:
    			if(axis==3){
                    speedCommand += MappingStageProperties.getInstance().getProperty(MappingStageProperties.Z_SLOW_SPEED_CODE);
                    accelCommand += MappingStageProperties.getInstance().getProperty(MappingStageProperties.Z_SLOW_AC_CODE);
                }else{
    		       speedCommand+=String.valueOf(velocity0);
    		       accelCommand+=String.valueOf(acceleration0);
                if(extraCommand0!=null){
    			    extraCmd=extraCommand0;
    			    }
                }
    			break;
    		case 1:
    			if(axis==3){
                    speedCommand += MappingStageProperties.getInstance().getProperty(MappingStageProperties.Z_DEFAULT_SPEED_CODE);
                    accelCommand += MappingStageProperties.getInstance().getProperty(MappingStageProperties.Z_DEFAULT_AC_CODE);
    			}else{
    			  speedCommand+=String.valueOf(velocity1);
    			  accelCommand+=String.valueOf(acceleration1);
    			  if(extraCommand1!=null){
    			    extraCmd=extraCommand1;
    			  }
    			}
    			break;
    		case 2:
    			if(axis==3){
	                speedCommand += MappingStageProperties.getInstance().getProperty(MappingStageProperties.Z_FAST_SPEED_CODE);
	                accelCommand += MappingStageProperties.getInstance().getProperty(MappingStageProperties.Z_FAST_AC_CODE);
    			}else{
    			  speedCommand+=String.valueOf(velocity2);
    			  accelCommand+=String.valueOf(acceleration2);
    			  if(extraCommand2!=null){
    			    extraCmd=extraCommand2;
    			  }
    			}
    			break;
    	}
    	speedCommand+="R"+WINCR;
    	accelCommand+="R"+WINCR;
		writeMessage(speedCommand);
		writeMessage(accelCommand);
		logger.info("Message: "+speedCommand+" send successfully");
		logger.info("Message: "+accelCommand+" send successfully");
		// The mode is remembered only after both commands are written, so setJogging can skip
		// resending it later.
		if(axis==1){
			lastJogModeX=speedMode;
		}else if(axis==2){
			lastJogModeY=speedMode;
		}else if(axis==3){
			lastJogModeZ=speedMode;
		}
		
		// The extra command is sent after speed and acceleration so it can change what they set.
		if(extraCmd!=null){
			extraCmd=extraCmd+WINCR;
			writeMessage(extraCmd);
			logger.info("Message: "+extraCmd+" send successfully");
		}
	}
	
	/**
	 * returns the current message from the controller
	 */
	public String getMessage() {
		return this.message;
	}
	
	/**
	 * sets the LISTENER on the stage
	 * */
	  public void addPropertyChangeListener(
	        final PropertyChangeListener listener) {
	        if (listener == null) {
	            return;
	        }
	        // Created on first use, so firing before any listener is added does nothing.
	        if (propertyChangeSupport == null) {
	            propertyChangeSupport = new PropertyChangeSupport(this);
	        }
	        propertyChangeSupport.addPropertyChangeListener("message_ready", listener);
	    }
	  
	  public void removePropertyChangeListener(
		        final PropertyChangeListener listener) {
		        if (listener == null || propertyChangeSupport==null) {
		            return;
		        }
		        propertyChangeSupport.removePropertyChangeListener("message_ready", listener);
	    }
	  
	  /**
	   * sets the conversion coefficient (steps/mm)
	   * for the X and Y axes
	   * Default STEPS/MM is 2000 (steps/mm)
	   * */
	  public void setConversionCoefficient(double coef){
		  this.conversionCoefficient=coef;
	  }
	  
	  public double getConversionCoefficient(){
		  return this.conversionCoefficient;
	  }
	
	public String getPortName() {
		String name = null;
		if (serialPort != null) {
			name = serialPort.getDescriptivePortName();
		}
		return name;
	}
	
	//NOT USING!!!
	public void setSimulationMode(boolean simulate) {
		;
	}

	/**
	 * Get current position of the axis at from the internal counter
	 * converted to mm
	 */
	public String getDisplayPosition(int axis,boolean isSlow, int expectedPos) {
		/* 
		 clean the buffer - avoid reading previous messages(if any)
		 */	
		if(isSlow)
		  purgePort();
		// Returns 0 if there was no reply.
		double dPos=getPosition(axis);
		String currentStr = UtilsLeo.trimDoubleToString(dPos, 3);
		return currentStr;
	}
	
	/**
	 * Get current position of the axis at from the internal counter
	 * in mm
	 */
	public double getPosition(int axis) {
		double dPos=0.;
		
		double positionInMm = 0;
		
		String command=null;
		if (axis == 1) {
			command="/1"+this.positionQuery+WINCR;
		} else if (axis == 2) {
			command="/2"+this.positionQuery+WINCR;
		} else if (axis == 3) {
			command="/3"+this.positionQuery+WINCR;
		}
		writeMessage(command);
		String pos = readResponse(500 /* 0.5 sec */);
		logger.info("Position message:"+pos);
		if(pos!=null){
			String cleanMsgPosition = null;
			// The position digits come after the first "/0" in the reply.
			if(StringUtils.isNotBlank(pos)&& StringUtils.contains(pos, "/0")) 
				cleanMsgPosition = pos.substring(pos.indexOf("/0") + 2);

			if (StringUtils.isNotBlank(cleanMsgPosition)){
				String positionCleanStr=UtilsLeo.cleanIntegerDigitString(cleanMsgPosition);
				logger.info("Clean Position String:"+positionCleanStr);
				positionInMm=0;
				if (StringUtils.isNotBlank(positionCleanStr)){
					positionInMm = UtilsLeo.stringToDouble(positionCleanStr);
				}
			}
			if (axis == 1) {
				// Divides counts by steps per mm; 4000 counts at 2000 steps/mm is 2.000 mm.
				dPos = positionInMm/this.conversionCoefficient; // counts / per mm;	
			} else if (axis == 2) {
				dPos = positionInMm/this.conversionCoefficient;
			} else if (axis == 3) {
				dPos = positionInMm/this.zConversionCoefficient;
			}
			logger.info("Position in mm:"+dPos);
			
		}
		return dPos;
	}
	
	/** simple Home Cycle: homes Y and X, each one twice
	 */
	public boolean homeStage() {
		
		// Each axis is homed, backed off in the negative direction, and homed again, Y before X.
		homeAxis(2);
		updateMessage("Correcting the Y motor steps smoothness: will home again");
	    setJogging(2, -1, 1);
	    homeAxis(2);
	    homeAxis(1);
	    updateMessage("Correcting the X motor steps smoothness:will home again");
	    setJogging(1, -1, 1);
	    homeAxis(1);
		stageInitialized=true;
		return true;
	}
	
	public boolean homeAxis(int axis) {
		// Jogs toward the home end at medium speed, then waits for motion to stop before zeroing
		// the counter.
		setJogging(axis, 1, 1);				 
	    try {
	    	
	    	/*
	    	 * the poll interval is waited inside isDoneMoving
	    	 * */
	    	if(this.isDoneMoving(axis,"Homing Step 1:"+AllMotionStageDriver.axisNames[axis - 1])){
	    		updateMessage("Homing step 1:"+AllMotionStageDriver.axisNames[axis - 1]+" done");
	    	    // s1 stores program 1 and z0 sets the current position to zero.
	    	    String command = "/" + axis + "s1z0R"+WINCR;
	    		writeMessage(command);
	    	    // This command is built but not written, so it is replaced by the next one unsent.
	    	    command = "/" + axis + "gD100s14e1GR"+WINCR;
			    Thread.sleep(2000);
			    updateMessage("Homing step 2: done");
			    
			    command = "/" + axis + "z0R"+WINCR;
			    writeMessage(command);
	    	}
	    	
	    	if(axis==3){
		    	this.zInitialized=true;
	    	}
		} catch (Exception ex) {
			logger.warn("Problem during initilaization of the axis",ex);
		}
		// Always returns true, even if homing failed or the wait was aborted.
		return true;
	}
	
	
	/** Close the port and sets all values to null*/
	public boolean closePort() {
		boolean closed=false;
		portClosed=true;
		try {
			if (serialPort != null) {
				if(inputStream!=null){
					try{
				      inputStream.close();
					}catch(IOException ioEx){}
				}
				if(outputStream!=null){
					try{
					  outputStream.close();
					}catch(IOException ioEx){}
				}
				serialPort.closePort();
				serialPort=null;
				inputStream=null;
				outputStream=null;
				closed=true;
			}
		} catch (Throwable t) {
			closed=false;
			logger.error("Problem closing communication port");
		}
		return closed;
	}
	
	public String[] getAvailablePortNames() {
		String[] portList = null;
		
		SerialPort commPorts[]=null;
		if((commPorts=SerialPort.getCommPorts())!=null&&commPorts.length>0){
			portList=new String[commPorts.length];
			for(int ind=0;ind<commPorts.length;ind++){
					  portList[ind]=commPorts[ind].getSystemPortName();
			}
		}
		return portList;
	}
	
	private boolean connectPort() throws IOException{
		boolean isPortOpen = false; 
		
		try{
		  // If the open fails, the later read and write calls throw and the finally block closes
		  // the port.
		  portClosed=false;
		  isPortOpen = serialPort.openPort();
		  String response = null;
		  try {
			    updateMessage("Starting communication with controller");
			
				serialPort.setComPortParameters(baudRate,8,1,SerialPort.NO_PARITY);
				serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 1000, 0);
        		
				inputStream=serialPort.getInputStream();
				outputStream=serialPort.getOutputStream();
				
				//reset processor
				resetProcessor();
				stageInitialized=false;
				zInitialized=false;
	           
				this.writeMessage("/1&"+WINCR);                  // Request status.
				response = readResponse(1000);   
				//cleans up the message of extra chars
				//returns a string with only the necessary info
				String message=UtilsLeo.cleanComMessage(response);
				updateMessage("Message from controller:"+message);
				logger.info(response);
			
				//  Request status.
				this.writeMessage("/2&"+WINCR);                  
				response = readResponse(1000);     //set up the message with the response.
				message=UtilsLeo.cleanComMessage(response);
				logger.info(message);
				updateMessage("Message from controller:"+message);
				this.firePropertyChange("message_ready", false, true);
				loadStageProperties();
		  } catch (Exception t) {
				logger.error("Problem connecting to port",t);
				
				throw new IOException("Problem connection to port"+t.getMessage());
		  }
	   	  //doing this to avoid errors on machines with flaky ports
	   	  if(StringUtils.isBlank(response))
	   		   {
	   		   closePort();
	   		   throw new IOException("Controller is not responding");
	   		   }
		}catch(Throwable t){
		  logger.error("Problem checking the port",t);	
		  isPortOpen=false;
		  throw new IOException(t.getMessage());
		}finally{
			// Uses the non-short-circuit &, but both sides are safe to evaluate.
			if(!isPortOpen & serialPort!=null)
				serialPort.closePort();
		}
		return isPortOpen;
	}
	/**
	 * The port is a string port name
	 * KIND OF INITIALIZATION
	 * @param portName
	 */
	public boolean setPortName(String portName) {
		boolean portIsSet = false;
		if (StringUtils.isNotBlank(portName)) {
			try {
				serialPort=SerialPort.getCommPort(portName);
				if(serialPort!=null)
				  portIsSet =connectPort();
			 } catch(Throwable t){
				logger.error("Problem during connecting to the port",t);
				throw new LordaNoException("SetPortName()", "Problem during connecting to the port",t.getMessage());
			
			}
		}else 
		//last resort-try to connect to any port on the system
		{
		   try {
			    SerialPort commPorts[]=null;
				if((commPorts=SerialPort.getCommPorts())!=null&&commPorts.length>0){
				  for(int ind=0;ind<commPorts.length;ind++){
					  serialPort=commPorts[ind];
					  try{
						  if(connectPort()){
							  portIsSet=true;
							  break;
						  }
					  }catch(IOException portEx){
						  if(ind==commPorts.length-1)
							  throw portEx;
						  logger.error("Problem during connecting to the port "+commPorts[ind].getSystemPortName(),portEx);
					  }
				  }
				}
		   
		   }catch(IOException ex){
				logger.error("Problem during connecting to the port",ex);
				throw new LordaNoException("SetPortName()", "Problem during connecting to the port",ex.getMessage());
			}
		}
		
		return portIsSet;
	}
	
	/**
	 * The port is OPEN and AVAILABLE for reading/writing
	 */
	public boolean isAvailable() {
		if (serialPort != null && inputStream!= null && outputStream!=null) {
			return true;
		}
		return false;
	}
	
	/**
	 * The maximum travel distance [in mm] for an axis
	 */
	public double getMaximumTravel(int axis) {
		double r = 0;
		// Every axis other than 2, Z included, uses the X travel.
		r=stageCalibrated?stepsX/conversionCoefficient:STAGE_TRAVEL_ESTIMATE_X / conversionCoefficient;
		if (axis == 2){
			r= stageCalibrated?stepsY/conversionCoefficient:STAGE_TRAVEL_ESTIMATE_Y / conversionCoefficient;
		}
		return r;
	}
	
	/**
	 * makes a complete calibration on the stage: HOME, then move each axis to its positive limit
	 */
	public void calibrateStage() {
		calibrateAxis(1);
		calibrateAxis(2);
	}
    
	public void calibrateAxis(int axis) {
		int travelDistX=STAGE_TRAVEL_ESTIMATE_X;
		if(axis!=1)
		 travelDistX=STAGE_TRAVEL_ESTIMATE_Y;
		
		// Axis 1 is homed whatever axis is being calibrated.
		this.homeAxis(1);
		updateMessage("Moving axis #"+axis+" to Positive Lmt. switch");
		// The estimated full travel is moved at fast speed, then the 8 s wait and polling let it
		// reach the end.
		this.moveStageRelative(axis, travelDistX, 2);
		try {
			Thread.sleep(8000);
			this.isDoneMoving(axis,"Keep moving from to Pos. Lmt. Switch");
			//this should wait for the motor to move to the end
			//of the axis
			updateMessage("Approaching switch - slowing down");
			setJogging(axis, 1, 1);				 
		    //wait until the positive switch has been closed (reached it's movement limit)
			while(!this.isLimitSwitched(axis, true)){
				try{Thread.sleep(2000);}catch(InterruptedException ex){}
			}
			logger.info("Positive "+" limit is reached - now going back ");
			updateMessage("Positive "+" limit is reached - now going back ");
			//GO BACK SOME DISTANCE
			moveStageRelative(axis, 4000, 0);
		} catch (InterruptedException ex) {
			logger
					.error(
							"Problem with the thread",
							ex);
		}
	}
	
	/**
	 * Get a position from the internal counter of the controller
	 */
	public int readCounter(int axis) {
		int position=readPosition(axis);
		return position;
	}
	
	/** Get current position from the device
	 * return integer number
	*/
	public int readPosition(int axis) {
		
		int iPos=0;
		writeMessage("/"+axis+"?0"+WINCR);
		/*Here we just read the available value without any delay */
		long iTime = 500;
		String position = readResponse(iTime);
        String msg=null;
		if(StringUtils.isNotEmpty(position)&& StringUtils.contains(position, "/0")) 
			msg = position.substring(position.indexOf("/0") + 2);
		String positions = msg;  // Set up to process positions
		logger.info("Positions="+positions);
		String positionCleanStr=UtilsLeo.cleanIntegerDigitString(positions);
		// Only plain digits are read; a negative count gives 0.
		if(StringUtils.isNumeric(positionCleanStr)){
	         double dcounter=UtilsLeo.stringToDouble(positionCleanStr);
	         iPos=(int)dcounter;
		}
		return iPos;
	}
	
	/**
	 * enable/disable the joystick
	 * JOYSTICK is not supported
	 */
	public void setJoystick(boolean on) {
	}
	
	/**
	 * STOP All Axis
	 * */
	public boolean stopStage(){
		stopAxis(1);
		stopAxis(2);
		if(m_hasZ_axis)
			stopAxis(3);
		return true;
	}
	
	/**
	 * STOP the motion of the given axis
	 * */
	public boolean stopAxis(int axis){
		String command="/"+axis+"TR"+WINCR;
	   	writeMessage(command);
		
		String msg=readResponse(500);
		logger.info("Message received:"+msg);
		return true;
	}
	
	/**  
	 * Direction Positive 1 is P
	 * Direction Negative 1 is D
	 * mode is the speed mode (0 - slow, 1 - medium, 2 - fast)
	 * */
	public boolean setJogging(int axis,int direction, int mode) {
		
		// Any negative direction jogs with D; zero and positive jog with P.
		String directionSymbol=(direction<0)?"D":"P";
		
		
		/* the speed is configured only when the mode of the axis has changed */
		if((axis==1&&lastJogModeX!=mode)||((axis==2&&lastJogModeY!=mode))||(axis==3&&lastJogModeZ!=mode)){
			configureAxis(axis,mode);
		}
		
	    
	    /*
		 * jog the axis
		 * */
		String command = "/"+axis+directionSymbol+"0R"+WINCR;
		writeMessage(command);
	    updateMessage("Starting jogging:"+command);
	    if(axis==1||axis==2){
			logger.info("*********Need correct motor*************");
		}
		return true;
	}
	
	/**
	 * Checks Limit Switches for a given axis 	positiveLMT = true -
	 * checks the positive limit; if positiveLMT=false - checks the negative
	 * limit
	 */
	public boolean isLimitSwitched(int axis,boolean positiveLMT){
		boolean isSwitched = false;
		String command="/"+axis+"?4"+WINCR;
		writeMessage(command);
		updateMessage("Checking switch status:"+command);	
		isSwitched=readStatusBit(positiveLMT?0:1);
		if(isSwitched)
			updateMessage("Switch is engaged");
		else
			updateMessage("Switch is NOT engaged");
		return isSwitched;	
	}
	
	/**
	 * Perform RELATIVE motor move in either direction:
	 * the sign of relativeDistance (in "steps" on the card) gives the direction
	 */
	public boolean moveStageRelative(int axis, int relativeDistance,int mode){
		// The sign of the distance gives the direction, and the size is sent as a positive count.
		String directionSymbol=(relativeDistance<0)?"D":"P";
		int relDistance = Math.abs(relativeDistance);
		writeMessage("/"+axis+directionSymbol+String.valueOf(relDistance)+"R"+WINCR);
		return true;
	}
	
	/**
	 * checks if the device /axis has done moving ( is at the final destination)
	 * status bit 5 must be set
	 * A constant PollInterval  is waited inside the function
	 * */
	public boolean isDoneMoving(int axis,String action){
	    updateMessage("Performing action:"+action);
		try {
			Thread.sleep(pollIntervalMs);
			while(true){
				int axisToCheck=axis;
				/*
				 * Check status REQUEST
				 **/
			    boolean isDone=false;
			    // Checked again on every pass so that closing the port from another thread ends
			    // the loop with an exception.
			    if (portClosed) {
						throw new LordaNoException("Operation is aborted", "Port is closed",
								"Please Reconnect/Reset controller to continue" );
			    }
			    String command = "/" + axisToCheck + "Q" + WINCR;
			    // The buffer is emptied before each query so the status byte read belongs to this
			    // "Q" request and not to an earlier reply.
			    purgePort();
			    if (writeMessage(command)) {
			    	logger.info("Message: " + command+" was send successfully");
			    	// Bit 5 of the status byte marks the axis as done moving.
			    	isDone=readStatusBit(5);
			    }
			    else {
			    	logger.error("Message: " + command+" has problem sending");
			    }
				//if PORT WAS CLOSED EXIT THE while LOOP as well
				if(isDone||this.portClosed){
					updateMessage("Completed action:"+action);
					return true;
				}
				Thread.sleep(pollIntervalMs);
			}
		} catch (InterruptedException ex) {
			logger.error("Problem: thread was interrupted", ex);
		}
		// Returns true even when interrupted, so callers cannot tell a finished move from an
		// interrupted wait.
		return true;
	}
	
	/**
	 * Perform a motor ABSOLUTE move of the axis to targetPos
	 * (in "steps" on the card) after configuring the axis speed for the mode
	 * axis = 1 for X; axis = 2 for Y
	 */
	public boolean moveStageAbsolute(int axis, int targetPos, int mode){
		
		String command="/"+axis+"A"+String.valueOf(targetPos)+"R"+WINCR;
		
		// The axis is always reconfigured here, unlike in setJogging, which also updates the
		// remembered mode for the axis.
		configureAxis(axis,mode);
	    writeMessage(command);
	    updateMessage("Abs. Moving: "+command);
		
		return true;
	}
	
	
	/**
	 * get number of steps from mm
	 */
	public int getMMtoCounts(double mm) {
		// Rounds to the nearest step; 1.2345 mm at 2000 steps/mm is 2469 steps.
		return (int)Math.rint(mm * conversionCoefficient);            // AllMotion steps/mm
	}
	
	/**
	 * get number of steps from mm
	 */
	public int getMMtoCounts(int axis,double mm) {
		int counts=0;
		if(axis==1||axis==2)
			counts=(int)Math.rint(mm * conversionCoefficient);            // AllMotion steps/mm
		else if(axis==3)
			counts=(int)Math.rint(mm * zConversionCoefficient);
		return counts;
	}
	
	/**
	 * send a message to device
	 * */
	public boolean writeMessage(String message) {
		boolean success = true;           
		// portClosed is set by closePort and cleared when connectPort opens a port again, so after
		// a close every later write throws until the port is reconnected.
		if(portClosed)
			throw new LordaNoException("Operation is aborted", "Port is closed",
	    "Please Reconnect/Reset controller to continue");
		// Blank messages are skipped but still count as success.
		if (StringUtils.isNotBlank(message)) {
			//if you change the waiting period AFTER WRITING
			//change the corresponding variable in the isDoneMoving()
			logger.info("message_out:" + message);
	        try {
				  // Uses the platform default charset; the commands are plain ASCII.
				  outputStream.write(message.getBytes());             
				  outputStream.flush();
				  // Each write is followed by a 100 ms pause so the controller can take in the
				  // command before the next one; the pause is part of every write, including the
				  // poll in isDoneMoving.
				  Thread.sleep(100);
				 
			}catch(IOException ioEx){
			   logger.error("Problem executing message "+message, ioEx);
			   success=false;
			} catch (InterruptedException e) {
				logger.error("Problem executing message "+message+". Thread was interrupted", e);
			    success=false;
			} catch(Exception ex){
				logger.error("Problem executing message "+message, ex);
			    success=false;
			}
		}

		return success;
	}
	
	/**
	 * purges the controller's buffer
	 * */
	private void purgePort() {
		// Like writeMessage and readBytes this throws once closePort has run, so callers after a
		// close get an exception instead of a silent no-op.
		if(portClosed)
			throw new LordaNoException("Operation is aborted", "Port is closed",
			"Please Reconnect/Reset controller to continue");
		try {
		    logger.info("Purging port");

			byte arr[]=null;
			byte buffer[]=new byte[1000];
			int size;
			long end;
			long start=System.currentTimeMillis(); 
			end=start;
			// Reads for about 500 ms and throws away whatever arrives, so stale replies are not
			// taken as the answer to the next query.
			do {
				      size=inputStream.read(buffer);
				  // An empty read ends the loop only once 500 ms have passed; an empty read before
				  // that just repeats the loop.
				  if(size<=0&&(end-start)>=500)
					  break;
				  if(size>0){
					    	 arr=new byte[size];
					    	 System.arraycopy(buffer, 0, arr, 0, size);
					    	 /*
					    	  *  send the message out
					    	  * */
					    	 if(arr!=null&&arr.length>0){
					    		 for(int ind=0;ind<arr.length;++ind){
					    			 System.out.print("Byte["+ind+"]=");
					    			 System.out.print(arr[ind]+"; ");
					    		 }
					    		 System.out.println();
					    	 }
					    	 logger.info("Read from the port= "+new String(arr));

					      }
					}while(((end=System.currentTimeMillis())-start)<=500);
			} catch(SerialPortTimeoutException ex){
				//nothing is here- it just stops after a 500ms - normal timeout
			}catch (Throwable ex) {
				logger.error("Problem while purging the port",ex);
			}
	}
	
	/**
	 * updates the public string message 
	 * which can be read from view components
	 * */
	private void updateMessage(String newMessage){
		// A newline is added so listeners can add each message as a separate line.
		this.message=newMessage+"\n";
		this.firePropertyChange("message_ready", false, true);
	}
	
	public void firePropertyChange(String propertyName, boolean oldValue,
			boolean newValue) {
		// Nothing is sent until a listener has been added.
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
	
/**************************************************************
 * PRIVATE FUNCTIONS 
 *************************************************************/
	
	private boolean readStatusBit(int bitNum){
		boolean statusBit=false;
		byte buf[]=readBytes();
		// Replies of two bytes or fewer, and no reply at all, are read as false.
		if(buf!=null&&buf.length>2){
			int OCTET=-1;
			for(int index=0;index<buf.length;index++){
			   // The reply is scanned for the first "/0" that still has at least one byte after
			   // it; the byte after "/0" is taken as the status byte.
			   if(buf[index]=='/' && index<buf.length - 3 && buf[index + 1] == '0'){
				  OCTET=index + 2;
				  break;
			   }
		    }
			  	// Mask the other bits to isolate the bit
			int bitValue = (OCTET<0)?0:(buf[OCTET]&(1<<bitNum))>>bitNum;           
			logger.info("Bit "+bitNum+" value= "+bitValue);
			statusBit=(bitValue==1)?true:false;
		}
		return statusBit;
	}
	
	/**
	 * reads all messages - no filter by axis and other
	 * @return byte[] message from controller
	 */
	private byte[] readBytes(){
		if(portClosed)
			throw new LordaNoException("Operation is aborted", "Port is closed",
	"Please Reconnect/Reset controller to continue");
		byte[] bytes=null;
		byte buffer[]=new byte[1024];
		int wasRead=0;
		try {
			// A single read is done, so a reply split across two reads comes back cut short and
			// the rest is left in the buffer for the next caller.
			wasRead=inputStream.read(buffer);
		} catch (IOException ex) {
			bytes=null;
			logger.error( "Problem reading the message",ex);
		} catch(Exception e){
			logger.error( "Problem reading the message",e);
		}
		if(wasRead>0){
			bytes= new byte[wasRead];
			System.arraycopy(buffer, 0, bytes, 0, wasRead);
		}
		return bytes;
	}
	
	private String readResponse(long timeout) {
		//Get the response from the serial port 
		String msg = null;
		// The timeout argument is not used; how long this waits depends only on the port's
		// semi-blocking read timeout of 1000 ms set in connectPort.
		byte bytes[]=readBytes();
		if(bytes!=null){
		    msg=new String(bytes);
		}
	   return msg;
	}
	
	
	public static void main(String[] args){
		Handler.instance().configureLog();
	    AllMotionStageDriver allMotion=new AllMotionStageDriver();
	    String[] ports = allMotion.getAvailablePortNames();
	    if (ports != null) {
			for(int cc=0;cc<ports.length;cc++){
				logger.info("Port# "+cc+"= "+ports[cc]);
			}
	    }
	   try{
	    
	    // Throws if there are no ports, since ports is null then; the catch below does not cover
	    // this line.
	    allMotion.setPortName(ports[0]);
	    
	    logger.info("Selecting and initilizing the port: "+ports[0]);
	
	    allMotion.moveStageRelative(1,3000,2);
        logger.info(allMotion.readResponse(500));
        logger.info("moving X 100K steps");
	    Thread.sleep(150);
	    allMotion.moveStageRelative(1,-(3000),1);
     	logger.info("moving X -100K steps");
	  
       int pos=0;
        
	   logger.info("Checking if done moving");
	   if(allMotion.isDoneMoving(1, "test")){
		    pos = allMotion.readPosition(1);
		    logger.info("position= " + pos);
		    
		    allMotion.homeStage();
		   	   	    
		    if(allMotion.isDoneMoving(1, "test")){
			   pos = allMotion.readPosition(1);
			    logger.info("position= " + pos);
		    }
		   
		    allMotion.setJogging(1, +1, 1);
		    Thread.sleep(5000);
	        allMotion.stopAxis(1);
		    
	    }	
	    }catch(Exception e){
	    	logger.error("Problem...",e);
	    }
	 	
	}
	
}
