/*
 * Runs a Modbus TCP slave on port 502 that answers with simulated sensor data. main installs a
 * ProcessImageReflUnaxis in the shared ModbusCoupler as unit 15 and starts a listener; each
 * "DATA_RECEIVED" property change on that image calls simulateSensorResponse, which fills read
 * registers according to the request type found in write register 0.
 */
package net.wimpi.modbus.cmd;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import net.wimpi.modbus.Modbus;
import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.net.ModbusTCPListener;
import net.wimpi.modbus.procimg.ProcessImageInsituReflectometer;
import net.wimpi.modbus.procimg.ProcessImageReflUnaxis;
import net.wimpi.modbus.util.ModbusUtil;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

public class TCPUnaxisSlaveTest{

	
  /**
   * Logs under the listener's category name, so its output follows that logger's configuration.
   */
  private static Category m_cat = Category.getInstance("net.wimpi.modbus.net.ModbusTCPListener");
  
  /* Configures log4j from the log folder of the working directory */
  static {
  	    // Any failure loading the properties file is swallowed, leaving log4j unconfigured.
  	    try {
	      String log_config_file = System.getProperty("user.dir") +
	          File.separator + "log" + File.separator + "log_config.properties";
	      PropertyConfigurator.configure(log_config_file);
    }
    catch (Exception e) {
    }
  }

    
 
  public void simulateSensorResponse(){
	    
	    ProcessImageInsituReflectometer procIm=(ProcessImageInsituReflectometer)ModbusCoupler.getReference().getProcessImage();
	    //add simulated events

		procIm.addReadRegisters(10,"3.0-082807");
		procIm.addReadRegisters(11,new Byte((byte) 4));
		procIm.addReadRegisters(12,new Byte((byte) 0));	
		procIm.addReadRegisters(13,new Byte((byte) 0x00000000));//all status OK

		
		
		// Unboxing throws NullPointerException if register 0 is empty and ClassCastException if it
		// does not hold a Byte.
		byte reqType = (Byte) procIm.getWriteRegisters(0);
		
		if(reqType == 1 ||reqType == 2  ){
			// Math.random() is in [0,1), so value ranges from 50 to 149.
			int value=50+ (int)(100*Math.random());
			
			procIm.addReadRegisters(14,new Integer(value));
			
			procIm.addReadRegisters(102,ModbusUtil.getScientificBytes(1.23));
			procIm.addReadRegisters(15,ModbusUtil.getScientificBytes(0.123));
			
			
			if(reqType ==2){
				procIm.addReadRegisters(18,new Integer(10));
				procIm.addReadRegisters(19,new Integer(88));
			}
		}
		// The status is set after all registers are filled.
		procIm.setStatus((byte) 2);
  }

  
  
  public static void main(String[] arg) {

    //1. Setup the slave process image
    ModbusTCPListener listener = null;
    final TCPUnaxisSlaveTest test = new TCPUnaxisSlaveTest();//this class
    ProcessImageReflUnaxis spi = new ProcessImageReflUnaxis();
    int port = 502;
    
		 // Property names other than "DATA_RECEIVED" are ignored.
		 spi.addPropertyChangeListener(new PropertyChangeListener(){
	        public void propertyChange(PropertyChangeEvent evt){
				if("DATA_RECEIVED".equals(evt.getPropertyName()) ){
					test.simulateSensorResponse();
				}
	        }
		 });

    try {

      // The image, mode and unit ID are set before the listener starts, so the first request
      // already sees them.
      ModbusCoupler.getReference().setProcessImage(spi);
      ModbusCoupler.getReference().setMaster(false);
      ModbusCoupler.getReference().setUnitID(15);

      if (Modbus.debug) System.out.println("Listening...");
      listener = new ModbusTCPListener(3);
      listener.setPort(port);
      listener.start();
      
    }
    catch (Throwable th) {
    	m_cat.error("Problem in Slave Test",th);
    }
  }
}
