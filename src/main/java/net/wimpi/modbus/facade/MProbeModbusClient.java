package net.wimpi.modbus.facade;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.ModbusException;
import net.wimpi.modbus.ModbusIOException;
import net.wimpi.modbus.ModbusSlaveException;
import net.wimpi.modbus.io.ModbusTCPTransaction;
import net.wimpi.modbus.msg.ClientWriteMultipleRegistersRequest;
import net.wimpi.modbus.net.TCPMasterConnection;
import net.wimpi.modbus.procimg.ProcessImageInsituClient;
import net.wimpi.modbus.procimg.ProcessImageMProbeClient;
import net.wimpi.modbus.util.ModbusUtil;
import net.wimpi.modbus.util.PropertiesLoader;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

/**
 * MProbeModbusClient Class provides facade for communication with Modbus
 * MProbe clients
 *  
 */

public class MProbeModbusClient

{
  /**
   * Created by init(); stays null if init() throws, and every public method that reads it checks
   * for null first.
   */
  private TCPMasterConnection      m_Connection;      //the connection

  private InetAddress              m_SlaveAddress;      // slave

  private ModbusTCPTransaction     m_Transaction;      // the transaction

  /**
   * Copied into each new transaction on connect(); nothing in this class sets it, so transactions
   * are created with reconnecting off.
   */
  private boolean                  m_Reconnecting  = false;

  /**
   * Static, so every client instance writes to the same log4j category.
   */
  private static final Category    m_cat           = Category.getInstance("net.wimpi.modbus.facade.MProbeModbusClient");

  /**
   * Initializes log configuration.
   *  
   */
  private void logInit() {
    // Exceptions are only logged, so a missing or unreadable log config never stops the client
    // from being built.
    try {
      // Resolved against the process working directory, not the jar location; starting from
      // another directory picks up a different file.
      String log_config_file = System.getProperty("user.dir") + File.separator + "log" + File.separator
          + "log_config.properties";
      // Printed to stdout because logging is not configured yet at this point.
      System.out.println("Log directory=" + log_config_file);
      PropertyConfigurator.configure(log_config_file);
    } // end of try
    catch (Exception ex) {
      m_cat.error("Problem initializing log", ex);
    }
  }

  /**
   * Returns this application path.
   * 
   * @return String application path.
   */
  private String getLogPath() {
    // Returns null when the class was not loaded from a jar URL, since no "!" is found and
    // substring throws; the exception is logged.
    String ret = null;
    java.net.URL url;
    String dir = null;
    try {
      String name = getClass().getName().replace('.', '/');
      // Looks up this class's own .class resource to find where it was loaded from.
      url = getClass().getResource("/" + name + ".class");
      name = url.toString();
      // Keeps the part before "!", which is the jar location inside a jar URL.
      name = name.substring(0, name.indexOf("!"));
      // Drops the scheme up to the first '/' and the jar file name after the last '/'.
      name = name.substring(name.indexOf('/') + 1, name.lastIndexOf('/'));
      // Drops one more path level, so the result is the parent of the jar's directory.
      name = name.substring(0, name.lastIndexOf('/'));

      ret = name.replace('/', File.separatorChar);
    } // end of try
    catch (Exception e) {
      m_cat.error("Problem finding log path", e);
    }
    return ret;
  }

  /**
   * Constructs MProbe modbus client object.Inits log and connects to the server.
   * 
   * @param address
   *          String MProbe server IP address.
   * @param port
   *          int Port the Modbus server listens to.
   */
  public MProbeModbusClient(String address, int port) {
    // Logging is configured first so that the connection setup in init() is logged under the
    // loaded configuration.
    logInit();
    // init() does not open the socket; connect() must be called before any request method.
    init(address, port);
  }

  /**
   * Methods inits internal connection handling
   * 
   * @param address
   *          MProbe server IP address
   * @param port
   *          Port the Modbus server listens to
   */
  public void init(String address, int port) {
    // Every failure is rethrown as RuntimeException with only the message kept, so callers cannot
    // catch the checked exception types.
    try {
      m_cat.info("MProbeModbusClient::Init connection:: IP address=" + address + "; Port= " + port);
      //Get the address
      if (address == null || address.equals("0")) {//used to locate server's IP address
        // The local host address is the fallback; an "ip_address" entry from the properties file
        // overrides it when one is present.
        address = InetAddress.getLocalHost().getHostAddress();
        String ip = getIPAddress();
        if (ip != null)
          address = ip;
      }

      // Resolving the name here means a bad host fails in init() rather than later in connect().
      m_SlaveAddress = InetAddress.getByName(address);
      //open the connection
      m_Connection = new TCPMasterConnection(m_SlaveAddress);

      // A port of 0 keeps the connection's default port.
      if (port != 0)
        m_Connection.setPort(port);
      //Process image for MProbe data
      ModbusCoupler.getReference().setProcessImage(new ProcessImageMProbeClient());
      // Marks the coupler as master for the whole JVM, which matches this class acting as the
      // requesting side.
      ModbusCoupler.getReference().setMaster(true);
    } // end of try
    catch (UnknownHostException e) {
      // A host that cannot be resolved gets its own message so it can be told apart from other
      // setup failures.
      throw new RuntimeException(" MProbeModbusClient: locating server - " + e.getMessage());
    } // end of try-catch
    catch (Throwable th) {
      throw new RuntimeException(" MProbeModbusClient:problem creating connection  - " + th.getMessage());
    }
  }

  /**
   * The method reads server IP address from file
   * 
   * @return String Server IP address
   */
  private String getIPAddress() {
    // Returns null if the file is missing, fails to load, lacks the key, or throws; init() then
    // keeps the local host address.
    String ret = null;
    try {
      PropertiesLoader loader = new PropertiesLoader();
      if (loader.isFileExist()) {
        if (loader.loadProperties())
          ret = loader.getProperty("ip_address");
      }
    } // end of try
    catch (Exception ex) {
      m_cat.error("Exception loading properties", ex);
    } // end of try-catch
    return ret;
  }

  /**
   * Returns flag indicating if client is connected to the Modbus MProbe server
   * 
   * @return boolean true if client is connected, flase otherwise
   */
  public boolean isClientConnected() {
    boolean ret = false;
    // Returns false before init() has succeeded, because the connection is still null.
    if (m_Connection != null && (m_Connection.isConnected())) {
      ret = true;
    }
    return ret;
  }

  /**
   * Sets connection timeout value in milliseconds
   * 
   * @param int
   *          time_ms time in milliseconds
   */
  public void setConnectionTimeout(int time_ms) {
    // Negative values are ignored and the current timeout is kept.
    if (m_Connection != null && time_ms >= 0) {
      m_Connection.setConnectionTimeout(time_ms);
    } // end of if ()

  } // end of setConnection

  /**
   * Reads the connection timeout value
   * 
   * @return int connection timeout in ms or -1 if internal error
   */
  public int getConnectionTimeout() {
    // -1 means init() never created a connection.
    return m_Connection != null ? m_Connection.getTimeout() : -1;
  }

  /**
   * Connects to the server with previously set address and port
   * 
   * @return boolean - true if successful, false otherwise
   */
  public boolean connect() {
    // Returns true without doing anything when the connection is already open, and also when it
    // was never created.
    boolean ret = true;
    if (m_Connection != null && !m_Connection.isConnected()) {
      try {
        // The transaction is built only after a successful connect, so a failed connect leaves the
        // previous m_Transaction, or null, in place.
        m_Connection.connect();
        m_Transaction = new ModbusTCPTransaction(m_Connection);
        m_Transaction.setReconnecting(m_Reconnecting);
        m_cat.info("Client connection is succcessful");
      } // end of try
      catch (Exception ex) {
        ret = false;
        m_cat.error("Problem connecting to MProbe Modbus server", ex);
      } // end of catch
    } // end of if ()
    return ret;
  }

  /**
   * Disconnects
   */
  public void disconnect() {
    if (m_Connection != null && (m_Connection.isConnected())) {
      m_Connection.close();
      // Cleared so that request methods called after disconnect fail on a null transaction, and
      // the error is logged, instead of writing to a closed socket.
      m_Transaction = null;
    }
  }

  /**
   * Returns last request type :<br>
   * <ul> <li> 1 - measurement <li> 2 - diagnostics
   * 
   * @return byte request code (1 or 2)
   */
  public byte getRequestType() {
    // Throws ClassCastException if the coupler's process image is not a ProcessImageMProbeClient,
    // for example after another component has replaced it.
    return ((ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage()).getLastRequestType();
  }

  /**
   * Reads MProbe system status from the MProbe Modbus server. The status can be
   * used to check connection to MProbe system.
   * 
   * @return byte[] register values.
   */
  public byte[] checkStatus() {
    // Pattern shared by the request methods: write the request type into register 0, add the
    // payload registers, execute one write-multiple-registers transaction, then read the reply
    // from the process image. Returns null on any failure.
    byte[] ret = null;
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //Set status type- write at 0-th position
      byte[] type = { 0, 0 };
      // Register 0 holds the request type as a big-endian pair of bytes; here the type is 0.
      clientImage.addWriteRegisters(0, type);

      //create request
      ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();
      // Fails with a NullPointerException, which is logged, if connect() has not succeeded.
      m_Transaction.setRequest(request);

      //execute transaction
      m_Transaction.execute();

      //wait for the response and parse it
      ret = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getInMessage();
    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (Throwable th) {
      // Catches Throwable, so a missing connection or a failed cast also ends up as a null return.
      m_cat.error("Problem during the status  request", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Sets Strobe In On/Off and a delay.
   * 
   * @param on
   *          boolean on/off
   * @param delay
   *          - short, delay
   * @return byte[] - request processing results.
   */
  public byte[] setStrobe(boolean on, short delay) {
    byte[] ret = null;
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //Set strobe request type - write at 0-th
      byte[] type = { 0, 3 };
      clientImage.addWriteRegisters(0, type);
      //now add data - strobe on/of
      byte[] onoff = new byte[1];
      // On/off is sent as a single byte, 1 or 0, in register 7.
      onoff[0] = on ? (byte) 1 : (byte) 0;
      clientImage.addWriteRegisters(7, onoff);
      //add delay
      short[] delayInfo = new short[1];
      delayInfo[0] = delay;
      // Delay goes in register 8 as one 16-bit value.
      clientImage.addWriteRegisters(8, delayInfo);
      //create request
      ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();
      m_Transaction.setRequest(request);

      //execute transaction
      m_Transaction.execute();

      //wait for the response and parse it
      ret = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getInMessage();
    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (Throwable th) {
      m_cat.error("Problem during the SetStrobe  request", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Sets the Sampling intensity.
   * 
   * @param intensity
   *          data integration time per sample.
   * @return byte[] - requesr processing results
   */
  public byte[] setIntensity(byte intensity) {
    byte[] ret = null;
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //Set intensity request type - write at 0-th
      byte[] type = { 0, 7 };
      clientImage.addWriteRegisters(0, type);
      //now add data - intensity
      byte[] int_value = new byte[1];
      int_value[0] = intensity;
      // Intensity is one byte written to register 12.
      clientImage.addWriteRegisters(12, int_value);
      //create request
      ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();
      // 3 bytes of data: the two type bytes plus the one intensity byte.
      request.setDataLength(3);
      m_Transaction.setRequest(request);

      //execute transaction
      m_Transaction.execute();

      //wait for the response and parse it
      ret = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getInMessage();
    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (Throwable th) {
      m_cat.error("Problem during the setIntensity  request", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Loads calibration
   * 
   * @param название
   *          калибровки.
   * @return результат обработки запроса.
   */
  public byte[] loadCalibration(String name) {
    byte[] ret = null;
    try {
      // A null name is replaced by a fixed 20-character placeholder instead of being sent as null.
      if (name == null)
        name = "********************";//load the last made calibration

      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //Set load calibration request type - write at 0-th
      byte[] type = { 0, 8 };//load calibration
      clientImage.addWriteRegisters(0, type);
      //now add data - name
      clientImage.addWriteRegisters(13, name);//name will be truncated to 20 bytes
      //create request
      ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();
      // 22 bytes: 2 type bytes plus the 20-byte name field.
      request.setDataLength(22);
      m_Transaction.setRequest(request);

      //execute transaction
      m_Transaction.execute();

      //wait for the response and parse it
      ret = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getInMessage();
    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (Throwable th) {
      m_cat.error("Problem during the setIntensity  request", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Retrieves the maximum integration intensity
   * 
   * @return int statusCode.
   */
  public int getMaximumIntensity() {
    int maxInt = 0;
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //Set status type- write at 0-th position
      byte[] type = { 0, 6 };
      clientImage.addWriteRegisters(0, type);

      //create request
      ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();
      // Only the two type bytes are sent; the request has no payload.
      request.setDataLength(2);
      m_Transaction.setRequest(request);

      //execute transaction
      m_Transaction.execute();

      //wait for the response and parse it
      byte[] ret = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getReadRegisters(104);
      if (ret != null) {
        // Read as unsigned 16-bit, so values run from 0 to 65535; 0 is also returned on any
        // failure.
        maxInt = ModbusUtil.registerToUnsignedShort(ret);
      }
    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (Throwable th) {
      m_cat.error("Problem during the getMaxIntensity  request", th);
    } // end of try-catch
    return maxInt;
  }

  /**
   * Sets Add Layer Request with comment.
   * 
   * @param name
   *          - comment for MProbe layer library.
   * @param addRemove
   *          - flag that enables/disables layer removal
   * @return результат обработки запроса.
   */
  public byte[] addRemoveLayer(String name, boolean addRemove) {
    byte[] ret = null;
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //Set add layer request type - write at 0-th
      byte[] type = { 0, 4 };
      clientImage.addWriteRegisters(0, type);
      //now add delete layer flag
      byte[] onoff = new byte[2];
      // The flag is written as a 2-byte register with the value in the low byte: 1 when addRemove
      // is true, 0 otherwise.
      onoff[0] = 0;
      onoff[1] = (byte) (addRemove ? 1 : 0);
      clientImage.addWriteRegisters(10, onoff);
      //now add data - comment
      clientImage.addWriteRegisters(9, name);
      //create request
      ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();
      // 44 bytes: the 2-byte type, the 2-byte flag and a 40-byte comment field.
      request.setDataLength(44);
      m_Transaction.setRequest(request);

      //execute transaction
      m_Transaction.execute();

      //wait for the response and parse it
      ret = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getInMessage();
    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (Throwable th) {
      m_cat.error("Problem during the status  request", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Sets a calibration filmstack with a name.
   * 
   * @param name
   *          - new calibration stack
   * @return byte[] - request processing results
   */
  public byte[] setFilmstack(String name) {
    byte[] ret = null;
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //Set load filmstack request type - write at 0-th
      byte[] type = { 0, 5 };
      clientImage.addWriteRegisters(0, type);

      //now add data - name
      clientImage.addWriteRegisters(11, name);
      //create request
      ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();
      // 42 bytes: the 2-byte type and a 40-byte name field.
      request.setDataLength(42);
      m_Transaction.setRequest(request);

      //execute transaction
      m_Transaction.execute();

      //wait for the response and parse it
      ret = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getInMessage();
    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (Throwable th) {
      m_cat.error("Problem during the status  request", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Starts data server for PLC clients listening on the specific IP address and
   * port.
   * 
   * @param String -
   *          IP address.
   * @param int -
   *          port.
   * @return byte - Request processing results
   */
  public byte startDataClientPLC(String ip, int port) {
    // Stays 1 unless the server replies; any exception or empty reply returns 1.
    byte ret = 1;//Fail
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //Set start data client request at 0-th
      byte[] type = { 0, 90 };
      clientImage.addWriteRegisters(0, type);
      //now add data length and data itself - IP address and port
      byte[] data = ip.getBytes();//actual data
      byte colon = ':';

      data = ArrayUtils.add(data, colon);
      byte[] port_st = String.valueOf(port).getBytes();
      data = ArrayUtils.addAll(data, port_st);

      //add data length
      byte[] data_2 = new byte[data.length + 1];//data size
      //the first byte if data length
      data_2[0] = (byte) data.length;
      m_cat.info("StartDataClient:Data length" + data_2[0]);
      System.arraycopy(data, 0, data_2, 1, data.length);

      //copy data
      clientImage.addWriteRegisters(90, data_2);
      //create request
      ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();
      // Length is taken from what has been written into the image, so it covers the
      // variable-length payload.
      request.setDataLength(clientImage.getRequestLength());
      m_Transaction.setRequest(request);

      //execute transaction
      m_Transaction.execute();

      //wait for the response and parse it
      byte[] respData = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getInMessage();
      // The status code is the last byte of the reply.
      if (respData != null && respData.length > 0) {//error code is the last byte
        ret = respData[respData.length - 1];
      } // end of if ()

    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (Throwable th) {
      m_cat.error("Problem during the DataServer start  request", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Sets recipe for a Ptovider with the name "name".
   * 
   * @param String -
   *          recipe name.
   * @return byte - request results.0 - Ok, 1 - fail.
   */
  public byte setRecipePLC(String name) {
    // 1 is returned when the name encodes to zero bytes, since in that case no request is sent.
    byte ret = 1;//failed001
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //Set set recipe request at 0-th
      byte[] type = { 0, 71 };
      clientImage.addWriteRegisters(0, type);
      //now add data length and data itself - recipe name
      byte[] bv = name.getBytes(Charset.forName("UTF-8"));//actual recipe data
      if (bv != null && bv.length > 0) {

        //add data length
        byte[] data = new byte[bv.length + 1];//data size
        //the first byte if data length
        data[0] = (byte) bv.length;
        System.arraycopy(bv, 0, data, 1, bv.length);

        //copy data
        clientImage.addWriteRegisters(71, data);
        //create request
        ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();
        request.setDataLength(clientImage.getRequestLength());
        m_Transaction.setRequest(request);

        //execute transaction
        m_Transaction.execute();

        //wait for the response and parse it
        byte[] respData = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getInMessage();
        if (respData != null && respData.length > 0) {//error code is the last byte in the response
          ret = respData[respData.length - 1];
        } // end of if ()
      } // end of if ()
    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (IOException th) {
      m_cat.error("Problem during the status  request", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Sends start measurement request to the MProbe system.
   * 
   * @param int -
   *          timeout start measruement timeout.
   * @return byte - request results.0 - Ok, 1 - fail.
   */
  public byte startMeasurementPLC(int delay) {
    byte ret = 1;//failed001
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //Set start measurement request at 0-th
      byte[] type = { 0, 50 };
      clientImage.addWriteRegisters(0, type);
      //now add data
      byte[] data = new byte[3];
      // The delay is sent as an unsigned 16-bit value. An int outside 0..65535 keeps only its low
      // 16 bits, so 70000 is sent as 4464.
      byte[] dlb = ModbusUtil.unsignedShortToRegister(delay);
      data[0] = dlb[0];
      data[1] = dlb[1];
      // The padding byte makes the payload 3 bytes; the comment calls it alignment, though the
      // total is odd.
      data[2] = 0;//empty for alignment
      //copy data
      clientImage.addWriteRegisters(50, data);
      //create request
      ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();

      request.setDataLength(clientImage.getRequestLength());
      m_Transaction.setRequest(request);

      //execute transaction
      m_Transaction.execute();
      //wait for the response and parse it
      byte[] respData = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getInMessage();
      if (respData != null && respData.length > 0) {
        ret = respData[respData.length - 1];//last byte is the error code
      } // end of if ()

    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (IOException th) {
      m_cat.error("Problem during   request", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Sends stop measurement request to the MProbe system.
   * 
   * @param byte -
   *          cond measurement stop condition.
   * @return byte - request results.0 - Ok, 1 - fail.
   */
  public byte stopMeasurementPLC(byte cond) {
    byte ret = 1;//failed001
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //Set stop measurement request at 0-th
      byte[] type = { 0, 51 };
      clientImage.addWriteRegisters(0, type);
      //now add data
      byte[] data = new byte[2];
      // The stop condition and one zero byte form a single 2-byte register.
      data[0] = cond;
      data[1] = 0;//empty for alignment
      //copy data
      clientImage.addWriteRegisters(51, data);
      //create request
      ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();

      request.setDataLength(clientImage.getRequestLength());
      m_Transaction.setRequest(request);

      //execute transaction
      m_Transaction.execute();
      //wait for the response and parse it
      byte[] respData = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getInMessage();
      if (respData != null && respData.length > 0) {
        ret = respData[respData.length - 1];//last byte is the error code
      } // end of if ()

    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (IOException th) {
      m_cat.error("Problem during   request", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Retrieves thickness unit. Valid values are: 0 - nanometer; 1 - angstrems; 2 -
   * micrometer; 3 - milliInches; 4 - microInches
   * 
   * @return byte - thickness unit code (0-4).
   */
  public byte getThicknessUnitPLC() {
    // Default 0, the nanometer code, is returned on any failure, so a failure cannot be told apart
    // from a real nanometer reply.
    byte ret = 0;//units in nanometers
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //set thickness unit request at 0-th
      byte[] type = { 0, 94 };
      clientImage.addWriteRegisters(0, type);
      ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();

      request.setDataLength(clientImage.getRequestLength());
      m_Transaction.setRequest(request);

      //execute transaction
      m_Transaction.execute();
      //wait for the response and parse it
      byte[] respData = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getInMessage();
      if (respData != null && respData.length > 0) {
        ret = respData[respData.length - 1];//last byte is the unit code
      } // end of if ()

    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (IOException th) {
      m_cat.error("Problem during   request", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Updates thickness value of the layer.
   * 
   * @param String -
   *          paramName name of the parameter want to update
   * @param float -
   *          thickness value
   * @param int -
   *          thickness unit (see getThicknessUnitPLC for codes)
   * @return byte - request results.0 - Ok, 1 - fail.
   */
  public byte updateThicknessPLC(String paramName, float thickness, int unit) {
    byte ret = 1;//failed001
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //set thickness update request at 0-th
      byte[] type = { 0, 93 };
      clientImage.addWriteRegisters(0, type);
      //now add data length and data itself
      byte[] data = paramName.getBytes();
      byte[] value_b = ModbusUtil.floatToRegisters(thickness);
      //merge all together
      data = ArrayUtils.addAll(data, value_b);
      // The unit is cast to a byte, so only codes 0..255 survive unchanged.
      data = ArrayUtils.add(data, (byte) unit);

      //add data length
      byte[] data_2 = new byte[data.length + 1];//data size
      //the first byte if data length
      data_2[0] = (byte) data.length;
      System.arraycopy(data, 0, data_2, 1, data.length);

      //copy data
      clientImage.addWriteRegisters(93, data_2);
      //create request
      ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();

      request.setDataLength(clientImage.getRequestLength());
      m_Transaction.setRequest(request);

      //execute transaction
      m_Transaction.execute();
      //wait for the response and parse it
      byte[] respData = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getInMessage();
      if (respData != null && respData.length > 0) {
        ret = respData[respData.length - 1];//last byte is the error code
      } // end of if ()

    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (IOException th) {
      m_cat.error("Problem during   request", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Updates calculation properties.
   * 
   * @param xmlCalc
   *          calculation properties as XML text
   * @return byte - request results.0 - Ok, 1 - fail.
   */
  public byte updateCalculationProperties(String xmlCalc) {
    byte ret = 1;//failed001
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //set update properties request at 0-th
      byte[] type = { 0, 95 };
      clientImage.addWriteRegisters(0, type);
      //now add data itself
      byte[] data = xmlCalc.getBytes(StandardCharsets.UTF_8);

      // No length prefix is sent here, unlike the other string requests; the length comes only
      // from getRequestLength().
      clientImage.addWriteRegisters(95, data);
      //create request
      ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();

      request.setDataLength(clientImage.getRequestLength());
      m_Transaction.setRequest(request);

      //execute transaction
      m_Transaction.execute();
      //wait for the response and parse it
      byte[] respData = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getInMessage();
      if (respData != null && respData.length > 0) {
        ret = respData[respData.length - 1];//last byte is the error code
      } // end of if ()

    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (IOException th) {
      m_cat.error("Problem during   request", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Converts array of floats (measuremnt date) to byte sequence.
   * 
   * @param mesData -
   *          float measurement data.
   * @return byte[] - converted byte data.
   */
  private byte[] convertToBytes(float[] mesData) {
    // Throws for a null array. For an empty array the result is null, since the loop never runs.
    int length = mesData.length;
    byte[] data = null;
    for (int i = 0; i < length; i++) {
      // Four bytes per float, in order; for example 3 floats give 12 bytes.
      data = ArrayUtils.addAll(data, ModbusUtil.floatToRegisters(mesData[i]));
    } //end of for

    return data;
  }

  /**
   * Retrieves thickness in float format.
   * 
   * @return float thickness.
   */
  public float getThicknessFloat() {
    float ret = 0;//unknown
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //set thickness request at 0-th
      byte[] type = { 0, 22 };
      clientImage.addWriteRegisters(0, type);

      //create request
      ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();

      request.setDataLength(clientImage.getRequestLength());
      m_Transaction.setRequest(request);

      //execute transaction
      m_Transaction.execute();
      //wait for the response and parse it
      byte[] respData = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getInMessage();
      // The guard asks for at least 6 bytes, although only the last 4 are decoded as the float.
      if (respData != null && respData.length > 5) {
        //last 4 bytes are thickness
        ret = ModbusUtil.registersToFloat(respData, respData.length - 4);
      } // end of if ()

    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (IOException th) {
      m_cat.error("Problem during   request", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Retrieves integration time (in microseconds).
   * 
   * @return int -integration time in microseconds.
   */
  public int getIntTimeMicrosec() {
    int ret = 0;//unknown
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //set integration time request at 0-th
      byte[] type = { 0, 23 };
      clientImage.addWriteRegisters(0, type);

      //create request
      ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();

      request.setDataLength(clientImage.getRequestLength());
      m_Transaction.setRequest(request);

      //execute transaction
      m_Transaction.execute();
      //wait for the response and parse it
      byte[] respData = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getInMessage();
      if (respData != null && respData.length > 5) {
        //last 4 bytes are integration time
        ret = ModbusUtil.registersToInt(respData, respData.length - 4);
      } // end of if ()

    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (IOException th) {
      m_cat.error("Problem during   request", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Sends calculate data to MProbe from external application.
   * 
   * @param float[] -
   *          data, see MProbe help for the description
   * @return byte - request results.0 - Ok, 1 - fail.
   */
  public byte calculateData(float[] mesData) {
    byte ret = 1;//failed001
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //Set calculate data request type - write at 0-th
      byte[] type = { 0, 31 };
      clientImage.addWriteRegisters(0, type);
      // A null result from an empty array is passed on to the image as the payload.
      byte[] data = convertToBytes(mesData);
      //copy data
      clientImage.addWriteRegisters(31, data);
      //create request
      ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();

      request.setDataLength(clientImage.getRequestLength());
      m_Transaction.setRequest(request);

      //execute transaction
      m_Transaction.execute();
      //wait for the response and parse it
      byte[] respData = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getInMessage();
      if (respData != null && respData.length > 0) {
        ret = respData[respData.length - 1];//last byte is the error code
      } // end of if ()

    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (IOException th) {
      m_cat.error("Problem during   request", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Sends measurement request to MProbe system.
   * 
   * @return byte[] - measuremnet data.
   */
  public byte[] getRawData() {
    byte[] ret = null;
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //set raw data request at 0-th
      byte[] type = { 0, 30 };
      clientImage.addWriteRegisters(0, type);
      //create request
      ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();

      request.setDataLength(clientImage.getRequestLength());
      m_Transaction.setRequest(request);

      //execute transaction
      m_Transaction.execute();
      //wait for the response and parse it
      byte[] data = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getInMessage();
      // Replies of 16 bytes or fewer give null, because there is nothing left after the 16-byte
      // header.
      if (data != null && data.length > 16) {
        //first 16 bytes are header info - trim them off
        int dataLength = data.length - 16;
        ret = new byte[dataLength];
        System.arraycopy(data, 16, ret, 0, dataLength);
      } // end of if ()
    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (IOException th) {
      m_cat.error("Problem during   request", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Retieves data as float array. The data is split in three pieces: wavelength,
   * measured intensity, and calculated intensity. The last piece is GOF data.
   * 
   * @return float[] measuremnt data.
   */
  public float[] getRawDataFloats() {
    float[] ret = null;
    byte[] data = getRawData();
    if (data != null && data.length > 0) {
      int count = 0;
      // The last 4 bytes are held back for the GOF value that follows the triplets.
      int length = data.length - 4;
      try {
        // Reads 12-byte triplets of wavelength, measured and calculated intensity. For 28 data
        // bytes this gives 2 triplets, then the GOF at offset 24.
        while (count < length) {
          float wl = ModbusUtil.registersToFloat(data, count);
          count += 4;
          float mesData = ModbusUtil.registersToFloat(data, count);
          count += 4;
          float calcData = ModbusUtil.registersToFloat(data, count);
          count += 4;
          // ArrayUtils.add grows the array by copying on each call, so the cost is quadratic in
          // the number of points.
          ret = ArrayUtils.add(ret, wl);
          ret = ArrayUtils.add(ret, mesData);
          ret = ArrayUtils.add(ret, calcData);
        } // end of while ()
        //add last 4 bytes - GOF
        float gof = ModbusUtil.registersToFloat(data, count);
        ret = ArrayUtils.add(ret, gof);
      } // end of try
      catch (Exception ex) {
        m_cat.error("Problem parsing dsata", ex);
      } // end of try-catch

    } // end of if ()
    return ret;
  }

  /**
   * Sets standard (type=1) measurement request.
   * 
   * @param channel
   *          - 0 - required, used for MProBe (single cahennl) system, 1,2-
   *          multi-channel systems
   * @param waferID -
   *          WaferID
   * @param recipeName -
   *          recipe name
   * @param int -
   *          expectaed measured valued in nanometers
   * @param short -
   *          integration time.
   * @return boolean - success/fail flag.
   */
  public boolean setMeasurement(int channel, String waferID, String recipeName, int expectedThickness, short intTime) {
    // Only writes into the process image; nothing is sent until measure() is called.
    boolean ret = true;
    //prepare data
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      //Set measurement type - write at 0-th position
      byte[] type = { 0, 1 };
      clientImage.addWriteRegisters(0, type);
      //write wafer id
      clientImage.addWriteRegisters(100, waferID);
      //debug switch
      byte[] log = { 0, 0 };
      clientImage.addWriteRegisters(101, log);
      //write recipe name  for first channel
      if (channel == 0) {
        clientImage.addWriteRegisters(1, recipeName);

        //write expected thickness for the 1st channel
        int[] thickness = { expectedThickness };
        clientImage.addWriteRegisters(2, thickness);
        //and intigration time for the 1st channel
        short[] i_time = { intTime };
        clientImage.addWriteRegisters(3, i_time);
        //write recipe name  for second channel- dummy
        clientImage.addWriteRegisters(4, "");
        //write expected thickness for the 2nd channel
        thickness[0] = 0;
        clientImage.addWriteRegisters(5, thickness);
        //and intigration time for the 2nd channel
        i_time[0] = 0;
        //and write it
        clientImage.addWriteRegisters(6, i_time);
      } // end of if ()

    } // end of try
    catch (IOException io) {
      ret = false;
      m_cat.error("Problem writing data to register", io);
    } // end of try-catch

    return ret;
  }

  /**
   * Sets measurement recipe for a channel.
   * 
   * @param int -
   *          channel -系统沟道ID (0,1).
   * @param String -
   *          recipeName - 沟道配方.
   * @return boolean - 成功/失败标志
   */
  public boolean setRecipe(int channel, String recipeName) {
    boolean ret = true;
    //write recipe name  for first channel
    try {
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();

      // Channel 0 writes register 1; any other value writes register 4.
      if (channel == 0)
        clientImage.addWriteRegisters(1, recipeName);
      else
        clientImage.addWriteRegisters(4, recipeName);
    } // end of try
    catch (IOException io) {
      // The failure is not logged here, unlike the other setters.
      ret = false;
    } // end of try-catch

    return ret;
  }

  /**
   * Sets diagnostics request. The modbus server parsses this request and then
   * communicates with MProbe system.
   * 
   * @param diag
   *          - flag: true: full diagnostics, false: partial diagnostics.
   */
  public boolean setDiagnostics(boolean diag) {
    boolean ret = true;
    try {
      //Set diagnosics request type - write at 0-th position2
      ProcessImageMProbeClient clientImage = (ProcessImageMProbeClient) ModbusCoupler.getReference().getProcessImage();
      byte[] data = new byte[2];
      data[0] = 0;
      // Type 2 is full diagnostics and type 1 is partial; type 1 is the same code setMeasurement()
      // uses.
      if (diag)
        data[1] = 2;
      else
        data[1] = 1;

      clientImage.addWriteRegisters(0, data);
    } // end of try
    catch (IOException ex) {
      ret = false;
      m_cat.error("Problem setting measurement request type", ex);
    } // end of try-catch
    return ret;
  }

  /**
   * Sends measurement request.
   * 
   * @return byte[] - response
   */
  public byte[] measure() {
    byte[] ret = null;
    try {
      //create request
      ClientWriteMultipleRegistersRequest request = new ClientWriteMultipleRegistersRequest();
      // A fixed 76-byte request, whatever setMeasurement() or setDiagnostics() wrote before.
      request.setDataLength(76);//max data length

      m_Transaction.setRequest(request);

      //execute transaction
      m_Transaction.execute();
      //wait for the response and parse it
      ret = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getInMessage();
    } // end of try
    catch (ModbusIOException mod) {
      m_cat.error("Modbus communication problem", mod);
    } // end of try-catch
    catch (ModbusSlaveException slave) {
      m_cat.error("MProbe modbus server problem", slave);
    } // end of try-catch
    catch (ModbusException ex) {
      m_cat.error("Modbus internal exception", ex);
    } // end of try-catch
    catch (Throwable th) {
      m_cat.error("Problem during the measurement request", th);
    } //end of try-catch
    return ret;
  }

  /**
   * Retrieves MProBe system status.
   * 
   * @return byte - status code: 0-while measurement, 1 - ready for a new
   *         measurement.
   */
  public byte getSystemStatus() {
    // Reads only the reply stored by the last transaction; no request is sent. -1 means no valid
    // 2-byte register was found.
    byte ret = -1;
    byte[] data = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getReadRegisters(11);
    // The value is the low byte of register 11.
    if (data != null && data.length == 2)
      ret = data[1];
    return ret;
  }

  /**
   * Retrieves exception code in last server response.
   * 
   * @return byte exception code, see MProBe documentation for the list of
   *         exceptions.
   */
  public byte getExceptionCode() {
    byte ret = 0;
    byte[] data = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getReadRegisters(13);
    if (data != null && data.length == 2)
      ret = data[1];
    return ret;
  }

  /**
   * Retrieves thickness value from last response.
   * 
   * @param int -系统沟道ID (0,1).
   * @return int - 厚度值: int
   */
  public int getThickness(int channel) {
    int ret = -1;//unknown
    byte[] data = null;
    try {
      // Channel 0 reads register 14; any other value reads register 16.
      if (channel == 0)
        data = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getReadRegisters(14);
      else
        data = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getReadRegisters(16);
      if (data == null || data.length == 0) {
        m_cat.debug("NO thickness value is available");

        return ret;
      } // end of if ()
      String thDataString = ModbusUtil.toByteString(data);
      m_cat.debug("Thickness bytes received: " + thDataString);
      // Decoded as a signed int; -1 is also the value meaning not available.
      ret = ModbusUtil.registersToInt(data);
      m_cat.debug("Thickness= " + ret);
    } // end of try
    catch (Throwable th) {
      m_cat.error("Problem getting thickness data from response", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Retrieves warning code in last server response.
   * 
   * @return byte warning code, see MProBe documentation for the list of
   *         warnings.
   */
  public byte getWarning() {
    byte ret = 0;
    byte[] data = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getReadRegisters(12);
    if (data != null && data.length == 2)
      ret = data[1];
    return ret;
  }

  /**
   * Retrieves thickness error from last MProBean response.
   * 
   * @param int -系统沟道ID (0,1).
   * @return double - thickness error
   */
  public double getThicknessError(int channel) {
    double ret = 0;//No error
    byte[] data = null;
    try {
      // Both branches read register 102, so the channel argument has no effect.
      if (channel == 0)
        data = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getReadRegisters(102);
      else
        data = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getReadRegisters(102);
      // Only a 4-byte value is decoded; any other length returns 0.
      if (data != null && data.length == 4) {
        ret = ModbusUtil.fromScientificNotation(data);
      } // end of if ()
    } // end of try
    catch (Throwable th) {
      m_cat.error("Problem getting thickness error data from response", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Retrieves GOF value (the quality of fit) from last MProBean response.
   * 
   * @param channel -系统沟道ID (0,1).
   * @return double - GOF value, 0 if not available.
   */
  public double getGOF(int channel) {
    double ret = 0;//No error
    byte[] data = null;
    try {
      // Channel 0 reads register 15; any other value reads register 17.
      if (channel == 0)
        data = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getReadRegisters(15);
      else
        data = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getReadRegisters(17);
      if (data != null && data.length == 4) {
        ret = ModbusUtil.fromScientificNotation(data);
      } // end of if ()
    } // end of try
    catch (Throwable th) {
      m_cat.error("Problem getting GOF data from response", th);
    } // end of try-catch
    return ret;
  }

  /**
   * Retrieves signal level  from last MProBean response.
   * 
   * @param channel -系统沟道ID (0,1).
   * @return short - signal level, 0 unless the last request was a
   *         diagnostics request.
   */
  public short getSignalLevel(int channel) {
    short ret = 0;//No error
    byte[] data = null;
    //this value is only available after a diagnostics request
    if (getRequestType() == 2)
      try {
        if (channel == 0)
          data = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getReadRegisters(19);
        else
          data = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getReadRegisters(21);
        if (data != null && data.length == 2) {
          // Signed 16-bit decode; a stored value above 32767 comes out negative.
          ret = ModbusUtil.registerToShort(data);
        } // end of if ()
      } // end of try
      catch (Throwable th) {
        m_cat.error("Problem getting signal level data from response", th);
      } // end of try-catch
    return ret;
  }

  /**
   * Retrieves integration time  from last MProBean response.
   * 
   * @param channel -系统沟道ID (0,1).
   * @return short -integration time.
   */
  public short getIntegrationTime(int channel) {
    short ret = 0;//No error
    byte[] data = null;
    //this value is only available after a diagnostics request
    if (getRequestType() == 2) {
      try {
        if (channel == 0)
          data = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getReadRegisters(18);
        else
          data = ((ProcessImageInsituClient) ModbusCoupler.getReference().getProcessImage()).getReadRegisters(20);
        if (data != null && data.length == 2) {
          ret = ModbusUtil.registerToShort(data);
        } // end of if ()
      } // end of try
      catch (Throwable th) {
        m_cat.error("Problem getting integration time data from response", th);
      } // end of try-catch
    } // end of if ()
    return ret;
  }
}
