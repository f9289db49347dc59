package lordano.io;

import com.fazecast.jSerialComm.SerialPort;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;
import lordano.utils.config.PICPropertiesLoader;

/**
 * Singleton that talks to the PIC light controller over a serial port. Every command is START (47,
 * which is '/'), a command byte, and its arguments, ended by CR LF. A reply is taken as success
 * when the bytes 47, command, 0 appear in it.
 */
public class PICJComManager implements LightControllerINF {
    private static Category logger = Category.getInstance(PICJComManager.class);
    /**
     * property Name for the propertyChangeSupport
     */
    public static final String PORT_FOUND = "COM_PORT_FOUND";
    public static final byte[] TERMINATION = {13, 10};
    public static final byte START = 47;

    private static String name = "Pic Controller";
    private boolean closed;
    /**
     * Static while the instance fields are not. Once closePort has run, sendMessage throws until
     * updatePort sets a new port and clears closed.
     */
    private static boolean connected;
    private static boolean finished;
    protected String m_portName;

    private SerialPort serialPort;
    private InputStream inputStream;
    private OutputStream outputStream;
    private boolean intensityActivated;
    private static byte[] gpioStates = {0, 0};


    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PICJComManager instance = null;
    private PropertyChangeSupport changeSupport;

    /**
     * Constuctor is private to avoid the instantiation outside ot his class
     * Local variables are initialized here
     */
    private PICJComManager() {
        // The constructor scans the ports synchronously, so the first getInstance call blocks
        // until every port runner has finished.
        this.connected = false;
        connectPorts();
    }

    /**
     * Returns the single instance of this manager
     *
     * @return instance of the PICJComManager
     */
    public static PICJComManager getInstance() {
        if (instance == null) {
            synchronized (PICJComManager.class) {
                if (instance == null) {
                    instance = new PICJComManager();
                }
            }
        }
        return instance;
    }

    /**
     * Check if the pick controller is connected to the port
     *
     * @return true if the controller is connected
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Check if this manager finished to process the data comnected to
     * configuration
     *
     * @return true if the port search has finished
     */
    public static boolean isFinished() {
        return finished;
    }

    /**
     * Set the com port to be communicate with Pick Controller
     */
    public synchronized void updatePort(SerialPort comm, InputStream input,
                                        OutputStream output) {
        this.serialPort = comm;
        this.inputStream = input;
        this.outputStream = output;
        closed = false;
        connected = true;
        m_portName = serialPort.getSystemPortName();
        logger.info("Port is updated");
        //Load configuration for found port
        PICPropertiesLoader.getInstance().loadProperties();
        //fire property change
        firePropertyChange(PORT_FOUND, false, true);
    }

    /**
     * Opens the available serial ports and checks each of them for the controller.
     */
    private boolean connectPorts() {
        if (!connected) {
            finished = false;
            SerialPort[] serialPort;
            //Get a list of ports on the system
            serialPort = SerialPort.getCommPorts();
            if (serialPort != null && serialPort.length > 0) {
                try {
                    //Initialize all the ports
                    for (int ii = 0; ii < serialPort.length; ii++) {
                        serialPort[ii].openPort();
                        PICJComPortRunner runner = new PICJComPortRunner(serialPort[ii], this);
                        ThreadPool.instance().addRequestAndWait(runner);
                    }
                    finished = true;
                } catch (Exception e) {
                    logger.warn("Trying to connect to serial port ", e);
                    finished = true;
                }
            }
        } else {
            finished = true;
        }
        return finished;
    }

    /**
     * Sends the specified message to the serial port
     *
     * @param message - the message to perform
     * @return true if all is ok
     */
    private boolean sendMessage(byte[] message) {
        //Check if Communication is closed
        if (closed) {
            throw new LordaNoException("Operation is aborted", "Port is closed", "Please Reconnect USB port to continue");
        }
        boolean state = true;
        if (message.length > 0) {
            try {
                outputStream.write(message);
                outputStream.flush();
                // This fixed 500 ms pause adds to the time of every command.
                Thread.sleep(500); //make sure that PC has finished sending
            } catch (IOException ioe) {
                logger.error("Problem executing message " + Arrays.toString(message), ioe);
                state = false;
            } catch (InterruptedException ie) {
                logger.error("Problem executing message " + Arrays.toString(message) + ". Thread was interrupted", ie);
                state = false;
            } catch (Exception ex) {
                logger.error("Problem executing message " + Arrays.toString(message), ex);
                state = false;
            }
        }
        return state;
    }

    /**
     * Reads the message from the serial port
     *
     * @param timeOut the maximum timeout that we can wait for message response
     * @return the byte array based on the message received
     */
    protected byte[] readMessage(long timeOut) {
        byte[] resultResponce = null;
        byte[] tmp = new byte[1024];
        byte[] message = new byte[1024];
        int available = 0;
        int len = 0;
        try {
            // Gives the controller time to answer before polling. Together with the send delay,
            // each command takes at least 800 ms.
            Thread.sleep(300); //make sure that PC has finished sending
            long begin = (System.currentTimeMillis());
            long current;
            current = begin;
            while (((current - begin) < timeOut) || ((available = inputStream.read(message)) > 0)) {
                if (available > 0 && available < 1024) {
                    System.arraycopy(message, 0, tmp, 0, available);
                    len += available;
                    break;
                }
                current = System.currentTimeMillis();
            }
            if (len > 0) {
                resultResponce = new byte[len];
                System.arraycopy(tmp, 0, resultResponce, 0, len);
            }
        } catch (IOException e) {
            resultResponce = null;
            logger.error("Problem reading the message", e);
        } catch (Exception e) {
            logger.error("Problem reading the message", e);
        }
        if (resultResponce != null) {
            logger.debug("Read Message:" + UtilsLeo.toHex(resultResponce, 0, resultResponce.length));
        }
        return resultResponce;
    }

    /**
     * Closes the port
     *
     * @return true if port is closed
     */
    public boolean closePort() {
        boolean result = false;
        // Set before the close attempt, so the manager refuses further messages even if closing
        // fails.
        closed = true;
        try {
            if (serialPort != null) {
                serialPort.closePort();
                serialPort = null;
                inputStream = null;
                outputStream = null;
                result = true;
                connected = false;
            }
        } catch (Throwable e) {
            result = false;
            logger.error("Problem closing communication port", e);
        }
        return result;
    }


    /**
     * Returns the configured dimming type
     *
     * @param mode - not used
     * @return - 1 for SPI dimming, 0 otherwise
     */
    @Override
    public byte getDimmingType(byte mode) {
        byte type = (byte) ("spi".equals(PICPropertiesLoader.getInstance().getDimmingType()) ? 1 : 0);
        return type;
    }

    /**
     * Returns name of the controller
     *
     * @return name of the controller
     */
    public String getName() {
        return name;
    }

    /**
     * Sets intensity to the proper mode related
     *
     * @param lamp the lamp number
     * @param duty the duty cycle
     * @param mode the mode that shall be used
     * @return true if the operation was successful
     */
    public boolean setIntensity(byte lamp, int duty, byte mode) {
        boolean out = false;
        if (mode == 0) {
            out = setPWM(lamp, PICPropertiesLoader.getInstance().getFrequency(String.valueOf(lamp)), duty);
        } else {
            out = setSPI((short) duty);
        }
        return out;
    }

    @Override
    public void setIntensity(int intensity) {
        setIntensity((byte) 0, intensity, (byte) 0);
    }

    /**
     * Sets the pwm intensity to the pick controller
     *
     * @param lamp      the number of the lamp
     * @param frequency the frequency that shall be used
     * @param duty      the duty cycle
     * @return true if the procedure was successful
     */
    public boolean setPWM(byte lamp, short frequency, int duty) {
        // PIC is made for 1st lamp 0, for 2nd lamp 1
        boolean state = false;
        byte[] freqArr;
        freqArr = UtilsLeo.shortToRegister(frequency);
        if (duty == 0) {
            duty = 1;
        }
        if (duty == 100) {
            duty = 99;
        }
        int realDuty;
        boolean standard = true;
        // Lamps set to non-standard duty are sent the inverse. For example, duty 30 is sent as 70,
        // and the stored value is inverted back to 30.
        if (!PICPropertiesLoader.getInstance().isDutyStandard(String.valueOf(lamp))) { //alternative shut down
            standard = false;
            realDuty = (byte) (100 - duty);
        } else {
            realDuty = duty;
        }
        byte lampConnect = lamp;
        // Controller firmware above version 1 numbers lamps from 1, so lamp 0 is sent as 1.
        if (PICPropertiesLoader.getInstance().getVersion() > 1.)
            lampConnect = (byte) (lamp + 1);

        //// actual length of message should be 8
        byte[] line = new byte[]{START, 0x01, lampConnect, freqArr[0], freqArr[1], (byte) realDuty, TERMINATION[0], TERMINATION[1]};
        logger.info("Sending message:" + UtilsLeo.toHex(line, 0, 8));
        if (sendMessage(line)) {
            logger.info("PWM Message sent");
            byte[] res = readMessage(1000);
            if (res != null && res.length > 0) {
                for (int ii = 0; ii < res.length - 2; ii++) {
                    // Reads up to res[ii + 2], so the loop stops two bytes before the end.
                    if (res[ii] == 47 && res[ii + 1] == 1 && res[ii + 2] == 0) {
                        state = true;
                        intensityActivated = true;
                        if (!standard) { //alternative shut down
                            realDuty = (byte) (100 - realDuty);
                        }
                        //update properties
                        if (lamp == 0) {
                            PICPropertiesLoader.getInstance().setProperty("duty_cycle_0", String.valueOf(realDuty));
                        } else {
                            PICPropertiesLoader.getInstance().setProperty("duty_cycle_1", String.valueOf(realDuty));
                        }
                        break;
                    }
                }
            }
        }
        return state;
    }

    /**
     * Read properties of the Pick Controller
     *
     * @return the response bytes, or null if nothing was read
     */
    public byte[] readProperties() {
        byte[] out = null;
        byte[] line = new byte[]{START, 0x0b, TERMINATION[0], TERMINATION[1]};
        if (sendMessage(line)) {
            logger.info("Read properties from Flush is sent");
            out = readMessage(1000);
        }
        return out;
    }

    /**
     * Sets the Serial Peripheral Interface for the pick controller
     *
     * @param duty the duty cycle
     * @return true if the operation was successful
     */
    public boolean setSPI(short duty) {
        boolean state = false;
        byte[] dutyArr;
        dutyArr = UtilsLeo.shortToRegister(duty);
        // Command 0x02 with fixed argument 0x02 and the duty as two register bytes. On success the
        // value is stored as spi_value.
        byte[] line = new byte[]{START, 0x02, 0x02, dutyArr[0], dutyArr[1], TERMINATION[0], TERMINATION[1]};
        if (sendMessage(line)) {
            logger.info("SPI Message sent");
            byte[] res = readMessage(1000);
            if (res != null && res.length > 0) {
                for (int ii = 0; ii < res.length - 2; ii++) {
                    if (res[ii] == 47 && res[ii + 1] == 2 && res[ii + 2] == 0) {
                        state = true;
                        intensityActivated = true;
                        PICPropertiesLoader.getInstance().setProperty("spi_value", String.valueOf(duty));
                        break;
                    }
                }
            }
        }
        return state;
    }

    /**
     * Performs the operations for the GPIO
     *
     * @param pin
     * @param status
     * @return
     */
    public boolean setGPIO(byte pin, byte status) {
        boolean out = false;
        byte[] line = new byte[]{START, 0x04, pin, status, TERMINATION[0], TERMINATION[1]};
        if (sendMessage(line)) {
            logger.info("GPIO set Message sent");
            byte[] res = readMessage(1000);
            if (res != null && res.length > 0) {
                for (int ii = 0; ii < res.length - 2; ii++) {
                    if (res[ii] == 47 && res[ii + 1] == 4 && res[ii + 2] == 0) {
                        out = true;
                        // Pins are 1-based. gpioStates has two entries, so only pins 1 and 2 are
                        // valid, and any other pin throws.
                        gpioStates[pin - 1] = status;
                        break;
                    }
                }
            }
        }
        return out;
    }

    /**
     * Returns teh GPIO status for the specified GPIO
     *
     * @param pin GPIO pin. PIC controller has only tew of them
     * @return
     */
    public byte getGPIOStatus(byte pin) {
        return gpioStates[pin - 1];
    }

    /**
     * Performs the operations for the GPIO
     *
     * @param pin
     * @param res - 1 byte that will gove information depending on the pin status
     * @return
     */
    public boolean getGPIO(byte pin, byte[] res) {
        boolean out = false;
        byte[] line = new byte[]{START, 0x05, pin, TERMINATION[0], TERMINATION[1]};
        if (sendMessage(line)) {
            byte[] response = readMessage(1000);
            if (response != null && response.length > 0) {
                // The status byte sits three bytes after the first '/' (0x2f) in the response. A
                // reply cut short before that byte is rejected.
                int index = ArrayUtils.indexOf(response, (byte) 0x2f);
                if (index >= 0 && index + 3 < response.length && response[index + 1] == 5) {
                    res[0] = response[index + 3];
                    out = true;
                }
            }
        }
        return out;
    }


    /**
     * Verifies if the specified mode for lamp has been activated
     *
     * @return true if the operation was successful
     */
    public boolean IsIntensityActivated() {
        return intensityActivated;
    }

    /**
     * Returns min and max values of the lamp intensity
     *
     * @param lamp
     * @return min and max values of the lamp intensity
     */
    public int[] getMinMaxValue(byte lamp) {
        int[] minMax = new int[2];
        if ("spi".equals(PICPropertiesLoader.getInstance().getDimmingType())) {
            minMax[0] = PICPropertiesLoader.getInstance().getMinValue();
            minMax[1] = PICPropertiesLoader.getInstance().getMaxValue();
        } else {
            minMax[0] = 0;
            minMax[1] = 100;
        }
        return minMax;
    }

    /**
     * Returns the current duty cycly of the specified lamp
     *
     * @param lamp the lamp number
     * @return the current duty cycle of the specified lamp
     */
    public int getDuty(byte lamp) {
        int lastDur;
        // DIMMING_TYPE[0] selects the per-lamp stored duty. Any other dimming type uses the single
        // last stored value.
        if (DIMMING_TYPE[0].equals(PICPropertiesLoader.getInstance().getDimmingType())) {
            lastDur = PICPropertiesLoader.getInstance().getDuty(String.valueOf(lamp));
        } else {
            lastDur = PICPropertiesLoader.getInstance().getLastValue();
        }
        return lastDur;
    }

    /**
     * Set duty cycle for line
     *
     * @param duty correct duty
     * @param lamp current line
     */
    public void updateDuty(int duty, byte lamp) {
        // For per-lamp duty only lamps 0 and 1 are stored. Other lamp numbers are ignored.
        if (DIMMING_TYPE[0].equals(PICPropertiesLoader.getInstance().getDimmingType())) {
            if (lamp == 0) {
                PICPropertiesLoader.getInstance().setProperty("duty_cycle_0", String.valueOf(duty));
            } else if (lamp == 1) {
                PICPropertiesLoader.getInstance().setProperty("duty_cycle_1", String.valueOf(duty));
            }
        } else {
            PICPropertiesLoader.getInstance().setProperty("spi_value", String.valueOf(duty));

        }
    }

    /**
     * Returns the lamp name for the specified number
     *
     * @param number - lamp number
     * @return the name based on the number
     */
    public String getLampName(byte number) {
        return PICPropertiesLoader.getInstance().getLampName(String.valueOf(number));
    }

    /**
     * Returns the frequency of the specified lamp
     *
     * @param lamp the lamp number
     * @return the frequency
     */
    public short getFrequency(byte lamp) {
        return PICPropertiesLoader.getInstance().getFrequency(String.valueOf(lamp));
    }

    /**
     * Get the number of lamps used in configuration
     *
     * @return number of lamps in use
     */
    public int getNumberOfLamps() {
        return PICPropertiesLoader.getInstance().getNumberLamps();
    }

    protected void firePropertyChange(String propertyedName, boolean oldValue, boolean newValue) {
        // There are no listeners until the first addPropertyChangeListener, so events fired before
        // then are dropped; a port found by then is reported to each listener as it is added.
        if (changeSupport == null) return;
        changeSupport.firePropertyChange(propertyedName, oldValue, newValue);
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener pcl) {
        if (pcl == null) return;
        if (changeSupport == null)
            changeSupport = new PropertyChangeSupport(this);
        changeSupport.addPropertyChangeListener(PORT_FOUND, pcl);
        if (connected)
            pcl.propertyChange(new PropertyChangeEvent(this, PORT_FOUND, false, true));
    }

    public static void main(String[] str) {
        Handler.instance().configureLog();
        try {
            PICJComManager jcomManager = PICJComManager.getInstance();
            // getInstance has already scanned the ports. This second call only marks the scan
            // finished when a port is connected.
            jcomManager.connectPorts();
            Thread.sleep(2000);
            if (jcomManager.isConnected()) {
                logger.info("Main: isInitialized");
                jcomManager.setPWM((byte) 0, (short) 2000, 50);
            } else {
                logger.info("Main: NOT Initialized");
            }
        } catch (Exception e1) {
            logger.error("Exception in main", e1);
        }
    }

}
