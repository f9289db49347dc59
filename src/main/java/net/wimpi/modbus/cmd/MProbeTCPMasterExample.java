/*
 * Demo Modbus TCP master that connects an MProbeModbusClient to a slave on construction and drives
 * measurements through it, logging each result with log4j. Each test routine first calls
 * setMeasurement on channel 0 with a fixed wafer name, then calls measure() and reads results only
 * after that call returns, since the getters read whatever the last exchange left in the client.
 * executeMeasurement also reads the outgoing message from the shared ModbusCoupler process image.
 */
package net.wimpi.modbus.cmd;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.facade.MProbeModbusClient;
import net.wimpi.modbus.procimg.ProcessImageInsituClient;
import net.wimpi.modbus.util.ModbusUtil;

import org.apache.log4j.Category;

/**
 * Example master exercising the <tt>MProbeModbusClient</tt> facade
 * against a Modbus TCP slave.
 */
public class MProbeTCPMasterExample {
  private static final Category m_cat =
      Category.getInstance(MProbeTCPMasterExample.class);

  private MProbeModbusClient m_client;
  private int channel = 0 ;

  /**
   * A failed connect surfaces here as a RuntimeException, so a constructed instance always holds a
   * client whose connect() returned true.
   */
  public MProbeTCPMasterExample(String ip, int port) throws RuntimeException {

    if (!startClient(ip, port)) {
      throw new RuntimeException("Problem creating client");
    }
  }

  /**
   * Creates the client and connects it to the slave.
   *
   * @param address the IP slave address.
   * @param port    the port for Modbus TCP (default 502).
   * @return true if the connection was established, false otherwise.
   */
  private boolean startClient(String address, int port) throws
      RuntimeException {

    boolean ret = false;

    m_client = new MProbeModbusClient(address, port);
    m_client.setConnectionTimeout(0);

    ret = m_client.connect();

    return ret;
  }

  public void disconnectClient() {
    m_cat.info("Disconnecting client:");
    m_client.disconnect();
  }

  public int getMaxIntensity(){
	int value = m_client.getMaximumIntensity();
    m_cat.info("Maximum intensity determined:" + String.valueOf(value));
    return value; 
  }
  public void loadCalibration(String fileName){
    m_client.loadCalibration(fileName);
    m_cat.info("Loaded Calibration");
  }
  /**
   * Returns the raw response bytes from the client unchanged, so callers must inspect them
   * themselves.
   */
  public byte[] setIntensity(byte value){
    byte[] ret = m_client.setIntensity(value);
    m_cat.info("Sent setIntensity comamnd");
	return ret; 
  }

  public byte[] setStrobe(boolean active, short duration){
    byte[] ret = m_client.setStrobe(active, duration);
    m_cat.info("Set strobe response:"+ModbusUtil.toByteString(ret));
	return ret; 
  }

  public byte[] addRemoveLayer(String layerName, boolean action){
    byte[] ret = m_client.addRemoveLayer(layerName, action);
	m_cat.info("AddRemove layer response:"+ModbusUtil.toByteString(ret));
	return ret;
  }
  
  public byte[] setFilmstack(String name){
	  byte[] ret = m_client.setFilmstack(name);
	  m_cat.info("Set Filmstack response:"+ModbusUtil.toByteString(ret));
		return ret;
  }
  public byte getExceptionCode(){
	  return m_client.getExceptionCode();
  }
  
  public byte getWarningCode(){
	  return m_client.getWarning();
  }
  
  /**
   * A null result from measure() is skipped without logging; otherwise both the received and the
   * sent frames are logged before the exception code is checked.
   */
  private void executeMeasurement (){
	  m_cat.info("Starting measurement request...");
	  byte[] inMessage = m_client.measure();
	  
	  if(inMessage != null){
		  m_cat.info("Following message was received:");
		  m_cat.info(ModbusUtil.toByteString(inMessage));
		  
		  // The cast throws ClassCastException if the coupler holds any process image other than a
		  // ProcessImageInsituClient.
		  byte [] outMessage = (( ProcessImageInsituClient)ModbusCoupler.getReference().getProcessImage()).getOutMessage();
		  m_cat.info("Following message was send :");
		  m_cat.info(ModbusUtil.toByteString(outMessage));
		  
		  int code = m_client.getExceptionCode();
		  
		  // Thickness, status, warning, error and goodness of fit for channel 0 are read only when
		  // the exception code is 0; any other code is only logged as an error.
		  if(code == 0){
			  int thickness = m_client.getThickness(0);
			  m_cat.info("Measured thickness: "+thickness);
	
	          System.out.println("Thickness:"+thickness);
	          
				byte status = m_client.getSystemStatus();
				m_cat.info("System status: "+status);

				byte warning = m_client.getWarning();
				m_cat.info("Warning status: "+warning);
				
				double error= m_client.getThicknessError(0);
				m_cat.info("Thickness error: "+error);
				
				double gof= m_client.getGOF(0);
				m_cat.info("Goodness of fit: "+gof);
				
				// Request type 2 is the only case that also reads signal level and integration
				// time for channel 0.
				if(m_client.getRequestType()== 2){
					//has diag inforamtion
					m_cat.info("Getting diagnostics information");
					short level= m_client.getSignalLevel(0);

					m_cat.info("Signal level= "+level);
					
					short time= m_client.getIntegrationTime(0);
					m_cat.info("Actual Integration time= "+time+" ms");
				}
				
				

		  }
		  else{
			  m_cat.error("Exception during measurement: "+code);
		  }
		  
		}
  }
  
  public void measurementTest(String layerName){
	    m_cat.info("Preparing to set data to client image");
		boolean ret;
		
		try{
			// Any exception, including InterruptedException from the sleeps below, is caught and
			// logged, so the sequence stops at the first failure.
			ret = m_client.setMeasurement(channel,"TestWafer",layerName,0 ,(short) 0);
	
			if(ret){
				
				m_cat.info("Data set successfully in client image" );
		
				// Runs four measurements: pauses of 500 ms follow the first two, none separates
				// the third and fourth, and 2000 ms follows the last.
				executeMeasurement();
				
				Thread.sleep(500);
				
	
				executeMeasurement();
				
				Thread.sleep(500);
				
				executeMeasurement();
				
				executeMeasurement();
				
				Thread.sleep(2000);
			}
			
			else{
				m_cat.error("Problem settign data");
				
			}
		}
		catch(Exception ex){
			m_cat.error(ex);
		}

  }
  public void executeTest( String layerName){
	    m_cat.info("Preparing to set data to client image");
		boolean ret;
		
			ret = m_client.setMeasurement(channel,"TestWafer",layerName,0 ,(short) 0);
	
			if(ret){
				
				m_cat.info("Data set successfully in client image" );
				
				// Each pass times only the measure() call with wall-clock milliseconds, then
				// prints channel 0 thickness without checking the exception code.
				for(int i=0;i<2;i++){//set data n time
				
					long t1= System.currentTimeMillis();
					m_client.measure();
					long t2= System.currentTimeMillis();
					
					long delta_t=t2-t1;
					
					
					System.out.println("Time: "+delta_t+"ms");

					System.out.println("Thickness:"+m_client.getThickness(0));
		
				}

				// The disconnect happens only when setMeasurement succeeded; otherwise the client
				// is left connected.
				disconnectClient();
			}
}
  
  public void timeTest( String layerName, long duration_min){
	    m_cat.info("Preparing to set data to client image");
		boolean ret;
		
			ret = m_client.setMeasurement(channel,"TestWafer",layerName,0 ,(short) 0);
	
			if(ret){
				
				// Converts minutes to milliseconds, e.g. 2 minutes gives 120000.
				long duration=duration_min*60000;
				
				byte[] inMessage; 
	
				long t0 = System.currentTimeMillis();
				
				boolean keep_going=true;
		
				long count=0;
						
				int thickness=0;
				while(keep_going){
					
		 			  inMessage = m_client.measure();
						  
					  // Only a non-null reply with exception code 0 counts as a reading and
					  // increments count.
					  if(inMessage != null && m_client.getExceptionCode() == 0){
							thickness = m_client.getThickness(0);
							
						  m_cat.info("Measured thickness: "+thickness);
						  
						  count++;
					  }
					  else if(inMessage == null){
		
						  m_cat.info("No message received");

					  }
					  else{
						  m_cat.info("Exception="+m_client.getExceptionCode());
					  }
					
					long t1 = System.currentTimeMillis();
					
					long mes_time = t1 - t0;
					
					// Elapsed time is checked after each measurement, so the loop ends on the
					// first pass past the limit and the last call can run beyond it.
					if( mes_time>duration){
						keep_going=false;
						
						
						double m_time=mes_time/60000;
						
						m_cat.info("measurement="+m_time+"[min]");
					}

				}
			}
			
}

  



  /**
   * Catches Throwable, so a failed connection from the constructor is logged rather than ending
   * main with a stack trace.
   */
  public static void main(String[] arg) {

	  try{
	      String ip = "192.168.1.77";
	      
	      MProbeTCPMasterExample master = new MProbeTCPMasterExample(ip, 502);

	      master.executeTest("prova4");

	  } catch (Throwable th) {
		  m_cat.error("Problem during execution of the MProbeTCPMasterExample", th);
	  }
	}
  

  
}
