package lordano.io;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/**
 *  This is a class that provides communication to the Numato devices
 *  to convert the USB interface to access to the GPIO pins
 *  The class reads the state of the GPIO pins and asserts and clears the assigned pins. 
 *  The class also read the ADC pins. 
 *  The class opens and closes the serial port 
*
 */

public class IOControllerNumato {

	  private static Category logger = Category.getInstance(IOControllerNumato.class);
	  public static final String WINCR = "\r";
      
	  private static int baudRate = 9600;
	  private boolean closed;
	  /**
	   * Static, so the initialized state is shared by all instances, including the
	   * GPIOTriggerController singleton.
	   */
	  protected static boolean isInitialized = false;
	  protected String m_portName;
	  private SerialPort port;
	  private InputStream input;
	  private OutputStream output;
	
	  public String[] getAvailablePortNames() {
		
		  SerialPort[] portNames = null;
		  String[] names = null; 
		  if ((portNames = SerialPort.getCommPorts())!= null && portNames.length > 0) {
			  names = new String[portNames.length];
			  for(int i = 0; i < portNames.length; i++) {
				  names[i] = portNames[i].getSystemPortName();
			  }
		  }
		  
		  return names;  
	  }
	  private boolean connect() 
			   throws IOException
			{
			    boolean opened = false;
			    String curportname = "";
			       try {
		              port.openPort();
		              closed = false;
		              opened = true;
		              String response;
		              try
		                {
		                    port.setComPortParameters( baudRate , 8, 1, 0);
		                    port.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
		                    this.input = this.port.getInputStream();
		                    this.output = this.port.getOutputStream();
		                    // check the operation
		                    String command = "version" + WINCR;
		                    sendMessage(command);   
		                     // read the response and check it
		                    response = readResponse(1000);
		                    logger.info(response);
		                    // If the first reply is blank or no longer than the echoed command,
		                    // the version command is sent once more. Only a blank second reply
		                    // makes the connection fail.
		                    if(StringUtils.isBlank(response) ||
		                    		response.length() <= command.length() ) {
		                       sendMessage(command);
		                       response = readResponse(1000);
		                       logger.info(response);
		                    }
		                    
		                }
		               catch (Exception e) {
		                	logger.error("Problem connecting to port", e);
		                    throw new IOException("Problem connection to port"+ e.getMessage());
		                }
		               if(StringUtils.isBlank(response)) {
		            	   throw new IOException("Controller is not responding");
		               }
		               isInitialized = true;
		               opened = true;
		               m_portName = port.getSystemPortName();
		               
		       }
		       catch (Throwable t) {
		            logger.error("Problem checking the port:  " + curportname, t);
		            opened = false; 
		            throw new IOException(t.getMessage());
		        }
		       
		        finally {
		        	// On any failure the port opened above is closed here. The method returns true
		        	// in every path that does not throw.
		        	if(opened == false) {
		        		if( port != null) port.closePort();
		        	}
		        }
			    return true;
			}
			
			public String getPortName()
			{
			    return m_portName;
			}
	  
	  
	  public boolean findSensorPort() {
			
			boolean isDone = false;	
			try {
				SerialPort[] portNames =null;
				
				// Only the first port listed by the OS is tried. Other Numato or non-Numato ports
				// are never probed.
				if( (portNames = SerialPort.getCommPorts()) == null || portNames.length <=0) return isDone; 
				if(portNames.length > 0) {
					port = portNames[0];
			        
			        connect();
			        isDone = true;
			    }
					
			     
			}
			catch (IOException e) {
			      logger.warn("Trying to connect to serial port ", e);
			} catch (Exception e) {
			      logger.warn("Trying to connect to serial port ", e);
			}   		
				
			return isDone;
			
	  }
	  
	public boolean setPortName(String name) {
			
			boolean isDone = false;
			
			 // A blank name falls back to auto-detection on the first system port. A named port
			 // that fails to connect is rethrown as a LordaNoException.
			 if (StringUtils.isNotBlank(name)) {
		    		try {
		    			port = SerialPort.getCommPort(name);
		    			if (port != null)  {
		    				isDone = connect();
			    		}
		    		}
		    		catch (Throwable ioe) {
		    	   			logger.error("Problem during connecting to the port", ioe);
		    	   			throw new LordaNoException("SetPortName()", "Problem during connecting to the port",
		    	   					ioe.getMessage());
			    	}	
		    	}
		    	else {
		    		 isDone =  findSensorPort();
		    	}
		    	return isDone;
		}
		private boolean sendMessage(String message)
	    {
	        // After closePort this flag stays set, so every later send or read throws until the
	        // port is connected again.
	        if(closed == true) throw new LordaNoException("Operation is aborted", "Port is closed",
	        		"Please Reconnect USB port to continue");
	        boolean isSuccess = true;
	        if (StringUtils.isNotBlank(message)) {
	        	
	        	logger.info("message_out:" + message);
	            try {
	            	output.write(message.getBytes());
	                output.flush();
	                // Each command waits half a second after the flush so the device has time to
	                // answer before a read starts.
	                Thread.sleep(500L);
	            }
	           	 catch (IOException e) {
	                logger.error("Problem executing message " + message, e);
	                isSuccess = false;
	            } catch (InterruptedException e) {
	                logger.error("Problem executing message " + message +". Thread was interrupted", e);
	                isSuccess = false;
	            }
	            catch (Exception e) {
	                logger.error("Problem executing message " + message , e);
	                isSuccess = false;
	            }
	           
	        }
	        return isSuccess;
	    }	
		
	    private byte[] readBytes(long timeout)
	    {
	        if(closed == true) throw new LordaNoException("Operation is aborted", "Port is closed",
	        		"Please Reconnect/Reset controller to continue");
	        byte[] bytes = null;
	        byte[] buffer = new byte[1024];
	        byte[] chunk = new byte[1024];
	        int lenbuffer = 0;
	        long startTime = System.currentTimeMillis(); 
	        long curTime = startTime;
	        try{
	        	int intCount = 0;
	        	// The loop keeps reading while data arrives or until the timeout in milliseconds
	        	// has passed since the start, so one call lasts at least the timeout. Each chunk
	        	// is appended only while the total stays under 1024 bytes; a chunk that would
	        	// reach or pass that limit is dropped.
	        	while((intCount = input.read(chunk)) > 0 || curTime - startTime < timeout) {
	        		if(intCount > 0) {
	        			//check the length
	        			if( intCount + lenbuffer < buffer.length) {
	        				System.arraycopy(chunk, 0, buffer, lenbuffer, intCount);
	        				lenbuffer += intCount;
	        			}
	        			else {
	        				// the chunk is dropped
	        				logger.info("Message is too long - this should not happen");
	        			}
	        		}
	        		curTime = System.currentTimeMillis();
	        	}
	        // copy it to the message 
	        	if(lenbuffer > 0) {
	        		bytes = new byte[lenbuffer];
	        		System.arraycopy(buffer, 0, bytes, 0, lenbuffer);
	        	}
	        }
	        catch (IOException ex)  {
	        	bytes = null;
	        	logger.error("Problem reading the message", ex);
	        }
	        catch (Exception ex) {
	        	logger.error("Problem reading the message", ex);  	           
	        }
	        return bytes;
	    }

	    private String readResponse(long timeouth)
	    {
	        String response = null;
	        byte[] bytes;
	        if((bytes = readBytes(1000)) != null)
	            response = new String(bytes);
	        return response;
	    }		
	    
	    public boolean closePort() {
	    	boolean isClosed = false;
	    	// The flag is set before the null check, so even an instance whose port was never
	    	// opened refuses further I/O after this call.
	    	closed = true;
	    	try {
	    		if( port != null) {
	    			port.closePort();
	    			port = null;
	    			input = null;
		            output = null;
		            
		            isClosed = true;
		            isInitialized = false;
		            
	    		}
	    	} catch (Throwable ex) {
	    		isClosed = false;
	    		logger.error("Problem closing communication port", ex);
	    	}
	    	return isClosed;
	    }
	    
	    public boolean setGPIO(int GPIOport, int monitorPort) {
	    	// Assert GPIOport and read state  monitorPort
	    	
	    	boolean isOk = false;
	    	
	    	if(sendMessage("gpio set " +  String.valueOf(GPIOport)+ WINCR)== true) {
	    		// check for the state
	    		int daat = 0;
	    		int count = 0;
	    		boolean isReady = false;
	    		while(isReady == false && count < 3) {
	    			daat = readGPIO(monitorPort);
	    			// The loop stops at the first valid '0' or '1' state, or after three reads.
	    			// isOk is true only when the last value read is '1'.
	    			if(daat == 48 || daat == 49) isReady = true;
	    			// check if the command finished properly
		    		count++;
	    		}
	    		isOk = (daat == 49);
	    	}
	    	return isOk;
	    }
	    
	    public boolean setGPIO(int GPIOport) {
	    	// Assert GPIOport
	    	
	    	boolean isOk = false;
	    	// repeat trying certain number of time
	    	int count = 0;
	    	String command = "gpio set " +  String.valueOf(GPIOport)+ WINCR;
	    	// Only the send is retried, up to three times. The pin state is never read back, so
	    	// true means only that the write succeeded.
	    	while(count < 3) {
	    		if( sendMessage(command) == true) {
		    		isOk = true;
		    		break;
		    	}
	    		count++;
	    	}
	    	
	    	return isOk;
	    }
	    
/// turn off line    	
	    public boolean clearGPIO(int GPIOPort, int monitorPort) {
	    	// Clear  GPIOport and read state  monitorPort
	    	
	    	boolean isOk = false;
	    	
	    	if(sendMessage("gpio clear " +  String.valueOf(GPIOPort)+  WINCR)== true) {
	    		// check the clear value
	    		int data = 0;
	    		int count = 0;
	    		boolean  isDone = false;
	    		while(isDone == false && count < 3) {
	    			data = readGPIO(monitorPort);
	    			// Same pattern as setGPIO: up to three reads, and success only when the pin is
	    			// read as '0'.
	    			if( data == 48 || data == 49) isDone = true;
	    			count++;
	    		}
	    		isOk = (data == 48 );
	    	}
	    	return isOk;
	    }    	

	    
	    public boolean clearGPIO(int GPIOPort) {
	    	// Clear  GPIOport
	    	
	    	boolean isOk = false;

	    	int count = 0;
	    	String command = "gpio clear "  +  String.valueOf(GPIOPort)+ WINCR;
	    	while(count < 3) {
	    		if(sendMessage(command)== true) {
	    			isOk = true;
	    			break;
	    		}
	    		count++;
	    	}
	    	
	    	return isOk;
	    }
	    
	    public int readADC(int ADCPort) {
	    	// Read the value of the ADC port
	    	
	    	int adcval = -1;
	    	String response;
	    	if(sendMessage("adc read " + ADCPort + WINCR)) {
	    			response = readResponse(1000);
				// The response is split into lines; the last numeric line holds the value. If no
				// line is numeric, -1 is returned.
				if( StringUtils.isNotBlank(response)) {
					for (String part : StringUtils.split(response, "\r\n>")) {
						part = part.trim();
						if (StringUtils.isNotBlank(part) && StringUtils.isNumeric(part)) {
						       adcval = (int) UtilsLeo.stringToDouble(part);
						}
					}
		    	}
			}
	    	 return adcval;
	    }
	    
	    public int readGPIO(int GPIOPort) {
	    	// Read the state of GPIOPort
	    	
	    	int data = 0;
	    	String command =  "gpio read " + GPIOPort + WINCR;
	    	String response;
	    	if(sendMessage(command)== true) {
	    		if (StringUtils.isNotBlank((response = readResponse(1000)))) {
	    			// the response is echo followed by data
	    			int pos;
	    			// The device echoes the command before the data. A response longer than twice
	    			// the command is searched for the carriage return only after that doubled
	    			// length, so a second echo is skipped.
	    			if(response.length() > 2*command.length()) {
	    				pos = response.indexOf((char) 13,2* command.length());
	    			}
	    			else {
	    				pos = response.indexOf((char) 13, command.length());
	    			}
	    			// The character after that carriage return is the pin state, returned as its
	    			// char code: 48 is '0' and 49 is '1'. If no character follows such a carriage
	    			// return, 0 is returned.
	    			if(pos >= 0 && pos + 1 < response.length()) {
	    				data = (int) response.charAt(pos +1);
	    			}
	    			logger.info("Read response:" + response);
	    		}
	    	}
	    	 return data;		
	    }
	    
	    public boolean getIOStatus(int trNumber) {
	    	int data = 0;
	    	boolean isSet;
	    	// The pin counts as set only when readGPIO returns the char code of '1'. Any failure
	    	// reads as not set.
	    	if( (data = readGPIO(trNumber)) == 49) isSet = true;
	    	else isSet = false;
	    	return isSet;	
	    }    	

}
