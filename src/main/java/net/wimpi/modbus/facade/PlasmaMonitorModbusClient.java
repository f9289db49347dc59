/*
 * Talks to a plasma monitor over Modbus TCP as master, wrapping one connection, one transaction
 * and three reusable request objects. The constructor resolves the slave address and prepares the
 * requests with a fixed unit ID. connect() must then open the socket and create the transaction
 * before any request method runs. Each request method fills its shared request object, executes it
 * on the shared transaction and casts the reply to the matching response type, which is why those
 * methods are synchronized. The main method runs a sample session: read the device ID, read the
 * channel count, start the monitor through coil 0, read each channel's registers, then stop it.
 */
package net.wimpi.modbus.facade;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.ModbusException;
import net.wimpi.modbus.io.ModbusTCPTransaction;
import net.wimpi.modbus.msg.ModbusResponse;
import net.wimpi.modbus.msg.ReadMultipleRegistersRequest;
import net.wimpi.modbus.msg.ReadMultipleRegistersResponse;
import net.wimpi.modbus.msg.WriteCoilRequest;
import net.wimpi.modbus.msg.WriteCoilResponse;
import net.wimpi.modbus.msg.getDeviceIDRequest;
import net.wimpi.modbus.msg.getDeviceIDResponse;
import net.wimpi.modbus.net.TCPMasterConnection;
import net.wimpi.modbus.procimg.Register;
import net.wimpi.modbus.util.PropertiesLoader;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

/**
 * Modbus TCP client for the plasma monitor
 *
 *
 */
public class PlasmaMonitorModbusClient {

  /**
   * Static so that both instances and the static main method log through the same category.
   */
  private static final Category m_cat =
      Category.getInstance("net.wimpi.modbus.facade.PlasmaMonitorModbusClient");

  //Master Variables
  private TCPMasterConnection m_Connection = null;
  private InetAddress m_SlaveAddress = null;
  private ModbusTCPTransaction m_Transaction = null;

  //Request object
  private WriteCoilRequest m_WriteCoilRequest = null;
  private ReadMultipleRegistersRequest m_ReadMultipleRegistersRequest = null;
  private getDeviceIDRequest m_idRequest = null;

  /**
   * Unit identifier stamped on every request this client sends.
   */
  private final static int UNIT_ID = 10;
  /**
   * Never changed in this class, so each transaction created by connect() is given false.
   */
  private boolean m_Reconnecting = false;

  /**
   * The connection is built from the address and the port. An
   * unresolvable host is only logged, leaving the connection null so connect() returns false
   * without connecting and every request method then fails on the missing transaction.
   */
  public PlasmaMonitorModbusClient(String addr, int port) {
    try {
      configureLog();

      // A null address or the text "0" means the local machine, but an ip_address entry from the
      // properties file, when one loads, takes precedence over the local host address.
      if (addr == null || addr.equals("0")) {
        addr = InetAddress.getLocalHost().getHostAddress();
        String ip = getIPAddress();
        if (ip != null) {
          addr = ip;
        }
      }

      m_SlaveAddress = InetAddress.getByName(addr); //e.g. 192.168.1.101
      m_Connection = new TCPMasterConnection(m_SlaveAddress);
      m_Connection.setPort(port);
      m_cat.info("Created connection:" + m_Connection.getAddress().getHostName());
      // Standard length is set through a static method, so it applies to the request class as a
      // whole rather than to this one object.
      WriteCoilRequest.setStandardLength(true);
      m_WriteCoilRequest = new WriteCoilRequest();
      m_WriteCoilRequest.setUnitID(UNIT_ID);

      m_ReadMultipleRegistersRequest = new ReadMultipleRegistersRequest();
      ReadMultipleRegistersRequest.setStandardLength(true);
      m_ReadMultipleRegistersRequest.setUnitID(UNIT_ID);
      m_idRequest = new getDeviceIDRequest((byte) 0x01, (byte) 0x00);
      m_idRequest.setUnitID(UNIT_ID);
      getDeviceIDRequest.setStandardLength(true);

      // Marks the process-wide coupler as a master.
      ModbusCoupler.getReference().setMaster(true);
    }
    catch (UnknownHostException ex) {
      m_cat.error("Problem finding the host", ex);
    }
  } //Constructor

  /**
   * Returns null when the properties file is absent, fails to load, lacks the key or throws; any
   * exception is logged and swallowed, so the caller keeps the local host address.
   */
  private String getIPAddress() {
    String ret = null;
    try {
      PropertiesLoader loader = new PropertiesLoader();
      if (loader.isFileExist()) {
        if (loader.loadProperties()) {
          ret = loader.getProperty("ip_address"); //e.g. 192.168.1.158
        }
      }
    }
    catch (Exception ex) {
      m_cat.error("Exception loading properties", ex);
    }
    return ret;
  }

  /**
   * The configuration file is looked up under log in the working directory, so logging output
   * depends on where the process is started.
   */
  private void configureLog() {
    //Need to configure the logging-----------------------------------------------
    String log_config_file = System.getProperty("user.dir") + File.separator +
        "log" + File.separator +
        "log_config.properties";
    PropertyConfigurator.configure(log_config_file);
  }

  public boolean connect() {
    // Starts true only when the constructor built a connection, and turns false if opening the
    // socket throws.
    boolean ret = m_Connection != null;
    try {
      if (m_Connection != null) {
        // An already open connection is left as is and keeps its existing transaction, so calling
        // connect() twice opens nothing new.
        if (!m_Connection.isConnected()) {
          m_Connection.setConnectionTimeout(0); //0 to change to connect() blocking
          m_Connection.connect();
          m_Transaction = new ModbusTCPTransaction(m_Connection);
          m_Transaction.setReconnecting(m_Reconnecting);
        }
      }
    }
    catch (Exception ex) {
      m_cat.error("Problem connecting to Modbus server", ex);
      ret = false;
    }
    return ret;

  } //connect

  public boolean isClientConnected() {
    return (m_Connection != null && m_Connection.isConnected());
  }

  public void disconnect() {
    if (m_Connection != null) {
      if (m_Connection.isConnected()) {
        m_Connection.close();
        // With the transaction dropped, connect() must be called again to build a new one before
        // the next request.
        m_Transaction = null;
      }
    }
  } //disconnect

  public synchronized String[] deviceID() throws ModbusException {
    String[] ret = null;
    // The same device ID request is reused on every call, so its contents stay as the constructor
    // set them.
    m_Transaction.setRequest(m_idRequest);
    m_Transaction.execute();

    ModbusResponse resp = m_Transaction.getResponse();

    ret = ( (getDeviceIDResponse) resp).getDeviceProperties();
    // Each returned property is logged with its index; an empty or null array is logged as an
    // error but is still returned to the caller.
    if (ret != null && ret.length > 0) {
      for (int i = 0; i < ret.length; i++) {
        m_cat.info("Value_" + i +"=" + ret[i]);
      }
    } else {
      m_cat.error("NO ID information was received");
    }
    return ret;
  }


  public synchronized boolean writeCoil(int ref, boolean state) throws
      ModbusException {
    // The shared request is overwritten here, so concurrent callers rely on the method being
    // synchronized.
    m_WriteCoilRequest.setReference(ref);
    m_WriteCoilRequest.setCoil(state);
    m_Transaction.setRequest(m_WriteCoilRequest);
    m_Transaction.execute();
    ModbusResponse resp = m_Transaction.getResponse();
    // Returns the coil state carried in the device's reply.
    return ( (WriteCoilResponse) resp).getCoil();
  }

  /**
   * Element 0 of the result holds the number of registers returned, followed by each register as
   * an unsigned value from 0 to 65535. For example, three registers holding 5, 65535 and 0 give
   * {3, 5, 65535, 0}. Returns null if the reply carries no registers.
   */
  public synchronized int[] readMultipleRegisters(int ref, int count) throws
      ModbusException {
    int[] ret = null;
    m_ReadMultipleRegistersRequest.setReference(ref);
    m_ReadMultipleRegistersRequest.setWordCount(count);
    m_Transaction.setRequest(m_ReadMultipleRegistersRequest);
    m_Transaction.execute();
    ModbusResponse resp = m_Transaction.getResponse();
    Register[] reg = ( (ReadMultipleRegistersResponse) resp).getRegisters();
    if (reg != null && reg.length > 0) {
      int num = reg.length;
      ret = new int[reg.length + 1];
      ret[0] = num;
      for (int i = 0; i < num; i++) {
        ret[i + 1] = reg[i].toUnsignedShort();
      }
    }
    return ret;

  } //readMultipleRegisters


  public static void main(String[] arg) {
    //Need to configure the logging-----------------------------------------------
    String log_config_file = System.getProperty("user.dir") + File.separator +
        "log" + File.separator +
        "log_config.properties";
    PropertyConfigurator.configure(log_config_file);

    try {
      String ip = InetAddress.getByName("192.168.1.135").getHostAddress();
      int port = 502; //default Modbus port

      if (arg != null && arg.length >= 1) {
        ip = arg[0];
      }

      PlasmaMonitorModbusClient client = new PlasmaMonitorModbusClient(ip, port);
      m_cat.info("Connecting client to localHost: " + ip + ":" + port);
      boolean ret = client.connect();

      String[] info;
      m_cat.info("Getting device ID");
      info = client.deviceID();
      if (info != null && info.length > 0) {
        for (int i = 0; i < info.length; i++) {
          m_cat.info("Value_" + i + "=" + info[i]);
        }
      }
      else {
        m_cat.info("No information returned");
      }

      m_cat.info("Read number of spectrometer channels");
      // Register 200 holds the channel count; a one-register read yields a two-element array, so
      // index 1 is the value, and any other result leaves the count at zero.
      int[] numReg = client.readMultipleRegisters(200, 1);
      int numChannels = 0;
      if ( (numReg != null) && (numReg.length == 2)) {
        numChannels = numReg[1];
      }
      m_cat.info("Number of channels= " + numChannels);

      //Starting plasma monitor------------------------------------
      m_cat.info("Starting Plasma monitor - Writing coil 0 on request-START");
      ret = client.writeCoil(0, true);
      m_cat.info("Write coal returned " + ret);

      Thread.sleep(1000);
      m_cat.info("Plasma Monitor should run now");
      m_cat.info("Trying to read registers- Plasma Lines- with 1000ms interval");

      // Channel i is read as 100 registers starting at address i, and the one-second pause happens
      // only after a channel returned data.
      for (int i = 0; i < numChannels; i++) {
        int[] dataReg = client.readMultipleRegisters(i, 100);
        if (dataReg != null && dataReg.length > 0) {
          String regData = "Registers bytes:";
          String data = "Plasma Lines Intensities: ";

          // Starts at 1 to skip the count stored in element 0.
          for (int j = 1; j < dataReg.length; j++) {
            data += String.valueOf(dataReg[j]);
            data += "; ";
          }

          m_cat.info("Channel: " + i);
          m_cat.info("Number of registers: " + dataReg[0]);
          m_cat.info(data);
          m_cat.info(regData);
          //Sleep after received one channel
          Thread.sleep(1000);
        }
      }

      m_cat.info("Starting Plasma monitor - Writing coil 0 on request-STOP");
      // Clearing coil 0 stops the monitor started by setting it above.
      ret = client.writeCoil(0, false);

    }
    catch (Exception ex) {
      m_cat.error("Problem with Modbus client", ex);
    }
  }

} //PlasmaMonitorModbusClient
