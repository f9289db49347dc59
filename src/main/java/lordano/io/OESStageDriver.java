/*
 * Drives a two-axis (X = 1, Y = 2) stage controller over a serial port opened with jSerialComm.
 * Each operation writes newline-terminated text commands such as "posx", "movrx", "rstsx" or
 * "rquad1" to the output stream, then polls the input stream for replies inside a time window.
 * Positions are kept as controller counts in xCounts and yCounts and turned into millimetres by
 * dividing by conversionCoefficient (2000 counts per mm unless changed). The required order is
 * setPortName, which opens the port, pulses RTS and reads a welcome text, then homeStage or
 * calibrateStage. Progress text goes out through lastMessage and a "message_ready" property
 * change, and after closePort most I/O methods throw until resetController runs again.
 */
package lordano.io;

import com.fazecast.jSerialComm.SerialPort;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/**
 * Stage driver that controls an X/Y stage through a serial port controller.
 *
 * @see lordano.io.StageAdapterIF
 */
public class OESStageDriver implements StageAdapterIF {

    /**
     * Static logger that every driver instance shares; the category name is passed in as a plain
     * string.
     */
    private static Category log = Category.getInstance("tcp.horiba.AD4PositionSensor");
    /**
     * Applied in openConnection together with 8 data bits, 1 stop bit and parity 0.
     */
    private static int baudRate = 19200;
    /**
     * Stays null until setPortName picks a port; closePort sets it back to null together with both
     * streams.
     */
    private SerialPort serialPort;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * When set, homeStage zeroes both counters instead of moving, and moveStageAbsolute skips the
     * move commands but still purges the port and sends velocity and acceleration.
     */
    private boolean simulationMode;
    public static final String LINE_END = "\n";
    /**
     * The reply parsers treat this same carriage return as the end of a numeric reply.
     */
    public static final char RETURN_END = '\r';
    //current step counts for x and y
    private volatile int xCounts;
    /**
     * Both counters are volatile so a reading thread sees the latest value; readAxisPosition,
     * readCounter and homeStage overwrite them, while moveStageRelative adds the requested
     * distance without reading the controller back.
     */
    private volatile int yCounts;
    /**
     * Start at the estimates and are replaced by the count measured in calibrateAxis;
     * getMaximumTravel reads them only once stageCalibrated is set.
     */
    private int travelX;
    private int travelY;
    /**
     * Public, mutable defaults in counts: 300000 counts is 150 mm at 2000 counts per mm.
     * calibrateAxis also uses this value as the length of its fast move toward the positive limit.
     */
    public static int STAGE_TRAVEL_ESTIMATE_X = 300000;
    public static int STAGE_TRAVEL_ESTIMATE_Y = 300000;
    /**
     * Number of counts that runHomeSequence moves back toward the negative switch after backing
     * off it.
     */
    private static int backoffSteps = 650;
    /**
     * Created lazily by the first addPropertyChangeListener call; until then firePropertyChange
     * does nothing.
     */
    private PropertyChangeSupport changeSupport;
    /**
     * Set by homeStage whatever the homing result was, and cleared by every resetController call.
     */
    private boolean stageInitialized;
    private boolean stageCalibrated;
    /**
     * Set by closePort and cleared by resetController; the guarded I/O methods throw
     * LordaNoException while it is true.
     */
    private boolean portClosed;
    /**
     * Written just before each "message_ready" event; listeners fetch the text through getMessage,
     * so a slow listener may already see a newer message.
     */
    private volatile String lastMessage;
    /**
     * Counts per millimetre, shared by both axes.
     */
    private double conversionCoefficient = 2000d;

    /**
     * The travel values are copied from the static estimates when the driver is built, so later
     * changes to those statics do not reach an existing driver.
     */
    public OESStageDriver() {
        this.travelX = STAGE_TRAVEL_ESTIMATE_X;
        this.travelY = STAGE_TRAVEL_ESTIMATE_Y;
    }

    @Override
    public String getMessage() {
        return this.lastMessage;
    }

    /**
     * Axis 2 selects Y and any other value selects X. Example: before calibration with the default
     * coefficient, 300000 / 2000 gives 150.0 mm.
     */
    @Override
    public double getMaximumTravel(int axis) {
        double travel;
        travel = (this.stageCalibrated == true) ? (double) this.travelX / this.conversionCoefficient : (double) OESStageDriver.STAGE_TRAVEL_ESTIMATE_X / this.conversionCoefficient;
        if (axis == 2) {
            travel = (this.stageCalibrated == true) ? (double) this.travelY / this.conversionCoefficient : (double) OESStageDriver.STAGE_TRAVEL_ESTIMATE_Y / this.conversionCoefficient;
        }
        return travel;
    }

    /**
     * Only the "message_ready" property is subscribed; a null listener is ignored, and
     * synchronization keeps two callers from each creating a separate PropertyChangeSupport.
     */
    @Override
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (this.changeSupport == null) {
            this.changeSupport = new PropertyChangeSupport(this);
        }
        this.changeSupport.addPropertyChangeListener("message_ready", listener);
    }

    /**
     * Callers pass false then true; PropertyChangeSupport skips events whose old and new values
     * are equal, so these differing values make each call reach the listeners.
     */
    public void firePropertyChange(String name, boolean oldValue, boolean newValue) {
        if (this.changeSupport == null) {
            return;
        }
        this.changeSupport.firePropertyChange(name, oldValue, newValue);
    }

    /**
     * Does nothing for a null listener or when no listener was ever added.
     */
    @Override
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (listener == null || this.changeSupport == null) {
            return;
        }
        this.changeSupport.removePropertyChangeListener("message_ready", listener);
    }

    /**
     * Takes effect on every later conversion in getPosition, getDisplayPosition, getMMtoCounts and
     * getMaximumTravel; with zero, the double divisions give infinity or NaN.
     */
    @Override
    public void setConversionCoefficient(double coefficient) {
        this.conversionCoefficient = coefficient;
    }

    @Override
    public double getConversionCoefficient() {
        return this.conversionCoefficient;
    }

    /**
     * Returns null before a port has been chosen and after closePort.
     */
    @Override
    public String getPortName() {
        String name = null;
        if (this.serialPort != null) {
            name = this.serialPort.getDescriptivePortName();
        }
        return name;
    }

    @Override
    public void setSimulationMode(boolean simulation) {
        this.simulationMode = simulation;
    }

    /**
     * Purging first discards stale replies so the rx/ry answer read next belongs to this request.
     * Example: xCounts 150000 with coefficient 2000 gives 75.0, which is formatted with 2 as the
     * digit count; a failed read returns the empty string.
     */
    @Override
    public String getDisplayPosition(int axis, boolean purge, int timeout) {
        double value;
        String position = "";
        if (purge) {
            this.purgePort();
        }
        if (this.readAxisPosition(axis, timeout)) {
            // Axis 1 uses X and every other axis uses Y.
            value = (axis == 1) ? (double) this.xCounts / this.conversionCoefficient : (double) this.yCounts / this.conversionCoefficient;
            position = UtilsLeo.trimDoubleToString(value, 2);
        }
        return position;
    }

    /**
     * Any exception from readPosition becomes a LordaNoException; when the read fails without
     * throwing, the counter fields keep their last value, so that older count is converted and
     * returned.
     */
    @Override
    public double getPosition(int axis) {
        try {
            this.readPosition(axis);
        } catch (Exception e) {
            throw new LordaNoException("getPosition()", "Problem reading Position", "Position ignored");
        }
        double value = (axis == 1) ? (double) this.xCounts / this.conversionCoefficient : (double) this.yCounts / this.conversionCoefficient;
        return value;
    }

    /**
     * Only checks that the three references are set; it does not query the port.
     */
    @Override
    public boolean isAvailable() {
        if (this.serialPort == null || this.inputStream == null || this.outputStream == null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isStageInitialized() {
        return this.stageInitialized;
    }

    @Override
    public boolean isStageCalibrated() {
        return this.stageCalibrated;
    }

    /**
     * Pulses RTS high for 50 ms and then low to reset the controller. It also clears portClosed so
     * the guarded I/O methods work again. With no port chosen, serialPort is null, the
     * NullPointerException lands in the Throwable branch and false is returned.
     */
    @Override
    public boolean resetController() {
        boolean ok = true;
        try {
            OESStageDriver.log.info("setting RTS to true");
            this.serialPort.setRTS();
            Thread.sleep(50);
            OESStageDriver.log.info("setting RTS to false");
            this.serialPort.clearRTS();
            this.portClosed = false;
        } catch (InterruptedException e) {
            ok = false;
            OESStageDriver.log.error("Sleeping thread was interrupted", e);
        } catch (Throwable e) {
            ok = false;
            OESStageDriver.log.error("Problem initializing controller: RTS", e);
        }
        // Reached on every path, so a reset always requires homing again before isStageInitialized
        // reports true.
        this.stageInitialized = false;
        return ok;
    }


    /**
     * This method reads up to 10 bytes of data from the port, waiting about
     * 500 msec
     *
     *
     * @param size not used, the buffer is always 10 bytes
     * @param timeout not used, the wait is always 500 msec
     * @return byte array of data, or null if something is wrong
     *
     */
    private byte[] readBytes(int size, long timeout) {
        // Collects chunks into a 10-byte buffer; unused bytes stay zero, and callers' trim()
        // strips them because NUL is below the space character.
        byte[] buffer = new byte[10];
        byte[] b = new byte[10];
        int offset = 0;

        long start = System.currentTimeMillis();
        long current = start;
        int num = -1;
        try {
            // The loop keeps going while reads return data, even after 500 ms, and stops only when
            // a read returns nothing once the window has passed.
            while ((num = this.inputStream.read(b)) > 0 || (current - start) < 500) {
                if (num > 0) {
                    // A chunk that would overflow the buffer is cut to fit and the method returns
                    // at once. Example: offset 6 and num 7 give delta 4, so 4 bytes are copied and
                    // the rest are dropped.
                    if (num + offset > 10) {
                        int delta = 10 - offset;
                        if (delta > 0) {
                            System.arraycopy(b, 0, buffer, offset, delta);
                            return buffer;
                        } //else case of empty array is not taken into account, because it should not happen...
                        else {
                            OESStageDriver.log.info("This should not happen");
                            return buffer;
                        }
                    }
                    System.arraycopy(b, 0, buffer, offset, num);
                    offset += num;
                }
                current = System.currentTimeMillis();
            }
        } catch (IOException e) {
            // A read error makes the result null instead of a partial buffer.
            OESStageDriver.log.error("Problem reading input from the port", e);
            buffer = null;
        } catch (Exception e) {
            OESStageDriver.log.error("Problem reading input from the port", e);
            buffer = null;
        }
        return buffer;
    }

    /**
     * Puts bit i of the byte into values[i], least significant first, and echoes each bit to
     * standard output. Example: 6 (binary 110) gives values[1] = 1, values[2] = 1 and all other
     * entries 0.
     */
    private int[] extractBits(byte target) {
        int[] values = new int[8];
        System.out.println("Getting bits:....");
        System.out.println("Byte= " + target);
        for (int i = 0; i < 8; i++) {
            // The byte is widened with sign extension, but the single-bit mask still yields 0 or
            // 1. Example: -128 masked with 128 gives 128, and shifting right by 7 gives 1.
            values[i] = (target & (1 << i)) >> i;
            System.out.println("Bit " + i + "= " + values[i]);
        }
        System.out.println("byte= " + target);
        printBits(values);
        return values;
    }

    private static void printBits(int[] values) {
        for (int i = 0; i < 8; i++) {
            System.out.print(" Bit[" + i + "]= " + values[i] + "; ");
        }
        System.out.println();
    }

    /**
     * Reads the reply to an rsts command the caller has already sent, parses it as a decimal
     * integer and tests bit index. Example: "6" gives true for index 1 and 2 and false for index
     * 0; a reply that is not an integer gives false.
     */
    private boolean readStatusBit(int index) {
        byte[] response = this.readBytes(10, 500);
        boolean blnsStatus = false;
        String str = new String(response).trim();
        if (UtilsLeo.isIntegerString(str)) {
            int value = Integer.parseInt(str);
            // Keeps only the low 8 bits. Example: 262 becomes 6.
            value = value & 255;//make sure single byte
            int bit = (value & (1 << index)) >> index;
            OESStageDriver.log.info("Bit " + index + " value= " + bit);
            blnsStatus = (bit == 1);
        }
        return blnsStatus;
    }

    /**
     * Bit 1 of the status byte is read as the positive limit and bit 2 as the negative limit; axis
     * 2 queries Y and any other value queries X.
     */
    @Override
    public boolean isLimitSwitched(int axis, boolean positiveLimit) {
        if (this.portClosed) {
            throw new LordaNoException("Operation is aborted", "Port is closed", "Please Reconnect/Reset controller to continue");
        }
        boolean blnIsSwitched = false;
        String message = "rstsx";
        if (axis == 2) {
            message = "rstsy";
        }
        message += OESStageDriver.LINE_END;
        // Drains leftover input so the reply read next answers this rsts command.
        this.purgePort();
        if (this.writeMessage(message)) {
            OESStageDriver.log.info("Message: " + message + " was send successfully");
            //check response
            int index = (positiveLimit == true) ? 1 : 2;
            blnIsSwitched = readStatusBit(index);
        } else {
            OESStageDriver.log.error("Message: " + message + " has problem sending");
        }
        return blnIsSwitched;
    }

    /**
     * Returns all 8 status bits, or null when the write fails or the reply is not an integer; the
     * raw reply is also printed to standard output.
     */
    public int[] getStatusBits(int axis) {
        int[] bits = null;
        String message = "rstsx";
        if (axis == 2) {
            message = "rstsy";
        }
        message += OESStageDriver.LINE_END;
        this.purgePort();
        if (this.writeMessage(message)) {
            OESStageDriver.log.info("Message: " + message + " was send successfully");
            byte[] res = this.readBytes(10, 500);
            String str = new String(res).trim();
            System.out.println("Read: " + str);
            if (UtilsLeo.isIntegerString(str)) {
                int value = Integer.parseInt(str);
                value = value & 255;//make sure this is a single byte
                bits = extractBits((byte) (value));
            }
        } else {
            OESStageDriver.log.warn("Problem sending message: " + message);
        }
        return bits;
    }

    /**
     * Tests bit 1 of a getStatusBits result; positive selects whether the switch counts as active
     * when the bit is 1 (true) or 0 (false). bits must hold at least 2 entries.
     */
    public boolean isPositiveEndSwitch(boolean positive, int[] bits) {
        if ((positive && bits[1] == 1) || (!positive && bits[1] == 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same polarity test as isPositiveEndSwitch, applied to bit 2; bits must hold at least 3
     * entries.
     */
    public boolean isNegativeEndSwitch(boolean positive, int[] bits) {
        if ((positive && bits[2] == 1) || (!positive && bits[2] == 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Method reads message from the port. Hard coded char limit to 1024 for
     * simplicity
     *
     * @param timeout timeut for reading in msec
     * @return message or empty string
     */
    private String readMessage(long timeout) {
        // Decodes the bytes with the platform default charset and returns the empty string when
        // nothing arrives within timeout.
        if (this.portClosed) {
            throw new LordaNoException("Operation is aborted", "Port is closed", "Please Reconnect/Reset controller to continue");
        }
        String message = "";
        byte[] buffer = new byte[1024];
        byte[] b = new byte[1024];
        int offset = 0;

        long start = System.currentTimeMillis();
        long current = start;
        int num = -1;
        try {
            // As in readBytes, data still arriving after the timeout keeps the loop going.
            while ((num = this.inputStream.read(b)) > 0 || (current - start) < timeout) {
                if (num > 0) {
                    // The strict less-than drops any chunk that would bring the total to 1024 or
                    // more. Example: offset 1000 and num 24 give 1024, so that chunk is logged and
                    // discarded.
                    if (num + offset < 1024) {
                        System.arraycopy(b, 0, buffer, offset, num);
                        offset += num;
                    } else {
                        OESStageDriver.log.info("Message is too long - this should not happen");
                    }
                }
                current = System.currentTimeMillis();
            }
            // Only the bytes actually received are copied, so the string carries no trailing
            // zeros.
            if (offset > 0) {
                byte[] temp = new byte[offset];
                System.arraycopy(buffer, 0, temp, 0, offset);
                message = new String(temp);
            }
        } catch (IOException e) {
            message = "";
            OESStageDriver.log.error("Problem reading the message", e);
        } catch (Exception e) {
            OESStageDriver.log.error("Problem reading the message", e);
        }
        return message;
    }

    /**
     * check response form the controller
     *
     * @param expectedResponse
     * @param wait msec
     * @return true if response matches expected
     */
    private boolean matchResponse(String expectedResponse, long wait) {
        // A blank expected response returns true without reading anything. Otherwise it gathers up
        // to the byte length of expectedResponse within wait msec and needs an exact string match.
        boolean ok = true;
        int length;
        if (StringUtils.isNotBlank(expectedResponse)) {
            length = expectedResponse.getBytes().length;
            byte[] buffer = new byte[length];
            byte[] b = new byte[length];
            int offset = 0;

            long start = System.currentTimeMillis();
            long current = start;
            int num = -1;
            try {
                // A chunk that would push the total past length ends the loop without being
                // copied. Once exactly length bytes are in, further empty reads keep the loop
                // running until wait runs out.
                while (((num = this.inputStream.read(b)) + offset <= length) && ((current - start) < wait)) {
                    if (num > 0) {
                        System.arraycopy(b, 0, buffer, offset, num);
                        offset += num;
                        b = new byte[length];
                    }
                    current = System.currentTimeMillis();
                }
                // Any part of the buffer left unfilled stays zero bytes, so a partial reply never
                // equals the expected text.
                String str = new String(buffer);
                OESStageDriver.log.info("Received response = " + str);
                if (!StringUtils.equals(expectedResponse, str)) {
                    ok = false;
                    OESStageDriver.log.info("response is NOT matching");
                }
            } catch (IOException e) {
                ok = false;
                OESStageDriver.log.error("Problem reading form the port", e);
            } catch (Exception e) {
                OESStageDriver.log.error("Problem during reading from the controller", e);
                ok = false;
            }
        }
        return ok;
    }

    /**
     * send command and check response (up to two times); the result of the
     * response check does not change the return value
     *
     * @param command desired command
     * @param expectedResponse response string
     * @param repeats not used
     * @param wait not used
     * @return true once the command was sent
     */
    private boolean sendCommand(byte[] command, String expectedResponse, int repeats, long wait) throws IOException, InterruptedException {
        // Write errors escape as IOException for the callers to catch. Each match attempt can take
        // up to 1000 ms, so one call may block for about 2.1 s plus the purge time.
        if (this.portClosed) {
            throw new LordaNoException("Operation is aborted", "Port is closed", "Please Reconnect/Reset controller to continue");
        }

        OESStageDriver.log.info("Executing command= " + new String(command) + "  and waiting for response= " + expectedResponse);
        // Purging first keeps replies to earlier commands out of the response check.
        this.purgePort();
        this.outputStream.write(command);
        this.outputStream.flush();
        Thread.sleep(100);
        // The second attempt reads whatever follows the first mismatch, such as a reply that
        // arrived late.
        for (int i = 0; i < 2; i++) {
            OESStageDriver.log.info("Reading and matching response data");
            if (matchResponse(expectedResponse, 1000)) {
                break;
            }
        }
        return true;
    }

    @Override
    public boolean homeStage() {
        boolean status = true;
        if (!this.simulationMode) {
            status = runHomeSequence(1);
            if (status) {
                OESStageDriver.log.info("X home search completed - starting Y search: after 250ms delay");
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                }
                status = runHomeSequence(2);
            }
        } else {
            this.xCounts = 0;
            this.yCounts = 0;
        }
        this.stageInitialized = true;
        return status;
    }

    /**
     * @param axis
     * @param speed velocity multiplier, its sign gives the direction
     * @param accelerationVelocityIndex 0-low,1 - medium, 2- high values
     */
    private void setVelocityAcceleration(int axis, int speed, int accelerationVelocityIndex) {
        String velocity = "vel";
        String acceleration = "acc";
        switch (axis) {
            case 1:
                velocity += "x";
                acceleration += "x";
                break;
            case 2:
                velocity += "y";
                acceleration += "y";
                break;
        }

        switch (accelerationVelocityIndex) {
            case 0://low
                velocity += " " + String.valueOf(1000 * speed) + LINE_END;
                acceleration += " " + "100" + LINE_END;
                break;
            case 1://medium
                velocity += " " + String.valueOf(5000 * speed) + LINE_END;
                acceleration += " " + "8000" + LINE_END;
                break;
            case 2://high
                velocity += " " + String.valueOf(10000 * speed) + LINE_END;
                acceleration += " " + "12000" + LINE_END;
                break;
        }
        String message = velocity + acceleration;
        if (this.writeMessage(message)) {
            OESStageDriver.log.info("Message: " + velocity + " send successfully");
            OESStageDriver.log.info("Message: " + acceleration + " send successfully");
        }
    }

    /**
     *
     * @param axis
     * @param dist
     * @param speedLevel speed levek: 0-low,1 - medium, 2- high values
     * @return
     */
    @Override
    public boolean moveStageRelative(int axis, int dist, int speedLevel) {
        int velocity = (dist >= 0) ? 1 : -1;

        this.setVelocityAcceleration(axis, velocity, speedLevel);
        String expectedResponse = "X Rel. move";
        String strDist;
        String strChannel;
        if (axis == 1) {
            strDist = "posx " + String.valueOf(dist) + LINE_END;
            strChannel = "movrx" + LINE_END;
        } else {
            strDist = "posy " + String.valueOf(dist) + LINE_END;
            strChannel = "movry" + LINE_END;
            expectedResponse = "Y Rel. move";
        }
        boolean ok;
        try {
            this.writeMessage(strDist);
            // sendCommand returns true once the command is written, whether or not the reply
            // matched.
            ok = this.sendCommand(strChannel.getBytes(), expectedResponse, 2, 1000);
            if (axis == 1) {
                // The local count is advanced without confirmation from the controller; a later
                // readPosition or readCounter replaces it with the controller's value.
                this.xCounts += dist;
            } else {
                this.yCounts += dist;
            }
        } catch (IOException e) {
            ok = false;
            OESStageDriver.log.error("Problem during moving the stage", e);
        } catch (Throwable e) {
            ok = false;
            OESStageDriver.log.error("Problem during moving the stage", e);
        }
        return ok;
    }

    /**
     * This methods converts DISTANCE in mm to the value in counts NOTE: this
     * value will depend on the hardware specifications
     *
     * @param distance in mm
     * @return counts
     */
    @Override
    public int getMMtoCounts(double distance) {
        // Math.rint rounds halves to the even integer. Example: 75 mm gives 150000 counts, while
        // 0.00025 mm gives 0.5, which rounds to 0.
        return (int) Math.rint(distance * this.conversionCoefficient);
    }

    @Override
    public boolean moveStageAbsolute(int axis, int dist, int speedLevel) {
        boolean ok;
        if (this.portClosed) {
            throw new LordaNoException("Operation is aborted", "Port is closed", "Please Reconnect/Reset controller to continue");
        }
        this.purgePort();
        String expectedResponse = "X Abs. move";
        String strDist;
        String strChannel;
        this.setVelocityAcceleration(axis, 1, speedLevel);
        ok = true;
        if (!this.simulationMode) {
            if (axis == 1) {
                strDist = "posx " + String.valueOf(dist) + LINE_END;
                strChannel = "movax" + LINE_END;
            } else {
                strDist = "posy " + String.valueOf(dist) + LINE_END;
                strChannel = "movay" + LINE_END;
                expectedResponse = "Y Abs. move";
            }
            try {
                this.writeMessage(strDist);
                ok = this.sendCommand(strChannel.getBytes(), expectedResponse, 2, 1000);
            } catch (IOException e) {
                ok = false;
                OESStageDriver.log.error("Problem during moving the stage", e);
            } catch (Throwable e) {
                ok = false;
                OESStageDriver.log.error("Problem during moving the stage", e);
            }
        }
        return ok;
    }

    /**
     * Reads and logs any pending input from the port for about 500 msec
     */
    private void purgePort() {
        // This check sits outside the try, so the exception reaches the caller instead of being
        // caught below.
        if (this.portClosed) {
            throw new LordaNoException("Operation is aborted", "Port is closed", "Please Reconnect/Reset controller to continue");
        }
        try {
            OESStageDriver.log.info("Purging port");
            byte[] buffer = new byte[1000];
            long start = System.currentTimeMillis();
            long current = start;
            do {
                int num = this.inputStream.read(buffer);
                // Stops once a read returns nothing after the 500 ms window; before that, empty
                // reads keep the loop polling.
                if (num <= 0 && (current - start) >= 500) {
                    return;
                }
                if (num > 0) {
                    // Each drained chunk is printed byte by byte to standard output and logged as
                    // text.
                    byte[] temp = new byte[num];
                    System.arraycopy(buffer, 0, temp, 0, num);
                    byte[] bytes = temp;
                    if (bytes.length > 0) {
                        for (int i = 0; i < bytes.length; i++) {
                            System.out.print("Byte[" + i + "]=");
                            System.out.print(bytes[i] + "; ");
                        }
                        System.out.println();
                    }
                    OESStageDriver.log.info("Read from the port= " + new String(temp));
                }
                current = System.currentTimeMillis();
            } while ((current - start) <= 500);
        } catch (Throwable e) {
            OESStageDriver.log.error("Problem while purging the port", e);
        }
    }

    @Override
    public boolean closePort() {
        boolean blnRet;
        blnRet = false;
        this.portClosed = true;
        try {
            if (this.serialPort != null) {
                this.serialPort.closePort();
                this.serialPort = null;
                this.inputStream = null;
                this.outputStream = null;
                blnRet = true;
            }//else - port was not open

        } catch (Throwable e) {
            blnRet = false;
            OESStageDriver.log.error("Problem closing communication port");
        }
        return blnRet;
    }

    /**
     * The order matters: resetController clears portClosed before readMessage, which would
     * otherwise throw, and the streams must exist before the welcome text is read. A blank welcome
     * closes the port and fails. Every failure is rethrown as IOException after the port is
     * closed.
     */
    private boolean openConnection() throws IOException {
        String portName = "";
        try {
            try {
                this.serialPort.openPort();
                portName = this.serialPort.getDescriptivePortName();
                String message;
                try {
                    this.publishStatus("Starting communication with controller");
                    // jSerialComm takes baud rate, data bits, stop bits and parity; here stop bits
                    // 1 means one stop bit and parity 0 means no parity.
                    this.serialPort.setComPortParameters(
                            OESStageDriver.baudRate,
                            8, 1, 0);
                    //this part initializes controller
                    this.resetController();
                    this.inputStream = this.serialPort.getInputStream();
                    this.outputStream = this.serialPort.getOutputStream();
                    //read welcome message from the port
                    message = this.readMessage(2000);
                    this.lastMessage = message;
                    firePropertyChange("message_ready", false, true);
                } catch (Exception e) {
                    OESStageDriver.log.error("Problem connecting to port", e);
                    throw new IOException("Problem connection to port" + e.getMessage());
                }
                if (StringUtils.isBlank(message)) {
                    // closePort also sets serialPort to null, which is why the outer handler
                    // checks for null before closing again.
                    this.closePort();
                    throw new IOException("Controller is not responding");
                }
                return true;
            } catch (Throwable e) {
                String temp = "Problem checking the port:  " + portName;
                OESStageDriver.log.error(temp, e);
                // Wrapping again passes the message of the underlying failure on to setPortName.
                throw new IOException(e.getMessage());
            }
        } catch (Throwable e) {
            if (this.serialPort != null) {
                this.serialPort.closePort();
            }
            throw e;
        }
    }

    @Override
    public String[] getAvailablePortNames() {
        String[] arr = null;
        SerialPort[] ports;
        if ((ports = SerialPort.getCommPorts()) != null && ports.length > 0) {
            arr = new String[ports.length];
            for (int i = 0; i < ports.length; i++) {
                arr[i] = ports[i].getSystemPortName();
            }
        }
        return arr;
    }

    @Override
    public boolean setPortName(String portName) {
        boolean ok = false;
        if (StringUtils.isNotBlank(portName)) {
            //set port by name
            try {
                this.serialPort = SerialPort.getCommPort(portName);
                ok = this.openConnection();
            } catch (Throwable e) {
                OESStageDriver.log.error("Problem during connecting to the port", e);
                throw new LordaNoException("SetPortName()", "Problem during connecting to the port", e.getMessage());
            }
        } else {
            try {
                SerialPort[] ports;
                if ((ports = SerialPort.getCommPorts()) != null && ports.length > 0) {
                    // Ports are tried in turn until one hosts the controller; only a failure on the
                    // last port is passed on.
                    for (int i = 0; i < ports.length; i++) {
                        {
                            this.serialPort = ports[i];
                            try {
                                this.openConnection();
                            } catch (IOException e) {
                                // A failure on the last port ends the scan and is reported through
                                // the outer catch as LordaNoException.
                                if (i == ports.length - 1)
                                    throw e;
                                OESStageDriver.log.error("Problem during connecting to the port " + ports[i].getSystemPortName(), e);
                                continue;
                            }
                            ok = true;
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                OESStageDriver.log.error("Problem during connecting to the port", e);
                throw new LordaNoException("SetPortName()", "Problem during connecting to the port", e.getMessage());
            }
        }
        return ok;
    }

    @Override
    public boolean setJogging(int axis, int direction, int speedLevel) {
        if (this.portClosed) {
            throw new LordaNoException("Operation is aborted", "Port is closed", "Please Reconnect/Reset controller to continue");
        }
        //sets velocity and acceleration for the axis, then starts jogging it
        boolean ok = true;
        String command = "jog";
        String strVel = "vel";
        String strAcc = "acc";
        switch (axis) {
            case 1:
                command += "x";
                strVel += "x";
                strAcc += "x";
                break;
            case 2:
                command += "y";
                strVel += "y";
                strAcc += "y";
                break;
        }
        switch (speedLevel) {
            case 0://low
                strVel += " " + String.valueOf(1000 * direction) + LINE_END;
                strAcc += " " + "100" + LINE_END;
                break;
            case 1://medium
                strVel += " " + String.valueOf(5000 * direction) + LINE_END;
                strAcc += " " + "8000" + LINE_END;
                break;
            case 2:
                strVel += " " + String.valueOf(10000 * direction) + LINE_END;
                strAcc += " " + "12000" + LINE_END;
                break;
            default:
                strVel += " " + String.valueOf(5000 * direction) + LINE_END;
                strAcc += " " + "8000" + LINE_END;
                break;
        }
        command += LINE_END;
        try {
            OESStageDriver.log.info("Setting velocity= " + strVel);
            OESStageDriver.log.info("Setting acceleration= " + strAcc);
            // writeMessage handles its own I/O errors, so the catch below sees only what escapes
            // it, such as the closed-port exception.
            this.writeMessage(strVel + strAcc + command);
            OESStageDriver.log.info("executing " + command + " command");
        } catch (Exception e) {
            OESStageDriver.log.error("Problem executing Jog command", e);
            ok = false;
        }
        return ok;
    }

    @Override
    public boolean stopStage() {
        boolean blnRet = false;
        blnRet = this.writeMessage("stopall" + LINE_END);
        return blnRet;
    }

    @Override
    public boolean stopAxis(int axisIndex) {
        boolean result;
        String command = "stop";
        switch (axisIndex) {
            case 1:
                command += "x";
                break;
            case 2:
                command += "y";
                break;
            default:
                command += "all";
                break;
        }
        command += LINE_END;
        result = this.writeMessage(command);
        this.purgePort();
        return result;
    }

    @Override
    public void setJoystick(boolean on) {
        //joy on/off
        String command = (on) ? "jon" : "joff";
        this.writeMessage(command + LINE_END);
        this.purgePort();
    }

    /**
     * Method turns the motor driver of the given channel on or off
     *
     *
     */
    public void startMotorDrivers(int channel, boolean on) {
        String command = null;
        switch (channel) {
            case 1:
                command = (on) ? "monx" : "moffx";
                break;
            case 2:
                command = (on) ? "mony" : "moffy";
                break;
        }
        this.writeMessage(command + LINE_END);
    }

    @Override
    public boolean writeMessage(String command) {
        if (this.portClosed) {
            throw new LordaNoException("Operation is aborted", "Port is closed", "Please Reconnect/Reset controller to continue");
        }
        boolean ok = true;
        if (StringUtils.isNotBlank(command)) {
            try {
                this.outputStream.write(command.getBytes());
                this.outputStream.flush();
                Thread.sleep(100);
            } catch (IOException e) {
                OESStageDriver.log.error("Problem executing message " + command, e);
                ok = false;
            } catch (InterruptedException e) {
                OESStageDriver.log.error("Problem executing message " + command + ". Thread was interrupted", e);
                ok = false;
            } catch (Exception e) {
                OESStageDriver.log.error("Problem executing message " + command, e);
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Writes the hardware counter for channel 1 or 2 with "squad1"/"squad2" followed by the value.
     */
    public boolean setCounter(int channel, int counts) {
        String message = null;
        switch (channel) {
            case 1:
                message = "squad1 " + String.valueOf(counts);
                break;
            case 2:
                message = "squad2 " + String.valueOf(counts);
                break;
        }
        message += LINE_END;
        OESStageDriver.log.info("Set counter message= " + message);
        return this.writeMessage(message);
    }

    @Override
    public int readCounter(int axis) {
        this.purgePort();
        String msgSend, msgRcv;
        int value = -1;
        msgSend = null;
        switch (axis) {
            case 1:
                msgSend = "rquad1";
                break;
            case 2:
                msgSend = "rquad2";
                break;
        }
        msgSend += OESStageDriver.LINE_END;
        if (this.writeMessage(msgSend)) {
            OESStageDriver.log.info(msgSend + ": Message was send successfully");
            msgRcv = this.readMessage(1000);
            value = parsePosition(msgRcv);
            // A reply that cannot be parsed (or none) gives -1: nothing is stored or written back.
            if (value == -1) {
                return value;
            }
            // The counter is stored as its absolute value.
            if (value < 0) {
                value = -value;
            }
            OESStageDriver.log.info("Counter value: " + value);
            // Writing the count into the controller's position register makes later rx/ry readings
            // agree with the counter.
            String command = "spos";
            if (axis == 1) {
                this.xCounts = value;
                command += "x " + String.valueOf(value);
            } else if (axis == 2) {
                this.yCounts = value;
                command += "y " + String.valueOf(value);
            }
            this.writeMessage(command + LINE_END);
        } else {
            OESStageDriver.log.info(msgSend + ": Problem sending message");
        }
        return value;
    }

    /**
     *
     * @param message
     * @return int distance or -1
     */
    private static int parsePosition(String message) {
        int value = -1;
        try {
            if (StringUtils.isNotBlank(message)) {
                message.trim();
                //get index of plus sign
                int start = message.indexOf('+');
                if (start == -1) {
                    start = message.indexOf('-');
                } else {
                    start++;
                }
                if (start != -1) {
                    int end = message.indexOf('\r');
                    if (end != -1) {
                        message = message.substring(start, end);
                        if (UtilsLeo.isIntegerString(message)) {
                            value = Integer.parseInt(message);
                        }
                    }
                }
            }
        } catch (Exception e) {
            OESStageDriver.log.error("Problem parsing String = " + message, e);
        }
        return value;
    }

    /**
     *
     * @param axis
     * @param wait msec
     * @return
     */
    private boolean readAxisPosition(int axis, int wait) {
        boolean blnRet = false;
        String msgSend = null;
        switch (axis) {
            case 1:
                msgSend = "rx";
                break;
            case 2:
                msgSend = "ry";
                break;
        }
        msgSend += LINE_END;
        if (this.writeMessage(msgSend)) {
            String message = this.readMessage((long) wait);
            if (StringUtils.isNotBlank(message)) {
                message.trim();
                //get index of plus sign
                int start = message.indexOf('+');
                if (start == -1) {
                    start = message.indexOf('-');
                } else {
                    start++;
                }
                if (start != -1) {
                    int end = message.indexOf('\r');
                    if (end != -1) {
                        message = message.substring(start, end);
                        if (UtilsLeo.isIntegerString(message)) {
                            int value = Integer.parseInt(message);
                            if (axis == 1) {
                                this.xCounts = value;
                            } else if (axis == 2) {
                                this.yCounts = value;
                            }
                            blnRet = true;
                        }
                    }
                }
            }
        } else {
            OESStageDriver.log.info(msgSend + ": Problem sending message");
        }
        return blnRet;
    }

    @Override
    public int readPosition(int axis) {
        int position = 0;
        if (this.readAxisPosition(axis, 500)) {
            if (axis == 1) {
                position = this.xCounts;
            } else if (axis == 2) {
                position = this.yCounts;
            }
        }
        return position;
    }

    /**
     * Steps away at low speed while the limit switch is still active and returns the total counts
     * moved. It works for either limit because the caller picks the sign of step. Example: step
     * 100 with three active readings returns 300. The To/From label only affects the log text.
     */
    private int moveAwayFromSwitch(int axis, int step, boolean positiveLimit) {
        //also is works for negative limit
        OESStageDriver.log.info("Moving from switch");

        int sum = 0;
        String lmt = "Pos. Limit";
        String direction;
        if (!positiveLimit) {
            lmt = "Neg. Limit";
        }
        //?is moving to or from the switch
        direction = "From";
        // The label is "To" when step points toward the switch being tested.
        if (positiveLimit && step > 0 || !positiveLimit && step < 0) {
            direction = "To";
        }

        while (this.isLimitSwitched(axis, positiveLimit) && !this.portClosed) {
            moveStageRelative(axis, step, 0);
            sum += step;
            isDoneMoving(axis, "Keep moving: " + direction + " " + lmt);
            this.purgePort();
        }
        return sum;
    }

    /**
     * Always tests the negative limit, whatever positiveLimit says, and steps until that switch
     * turns active. Example: step -50 taking four steps returns -200.
     */
    private int moveTowardsSwitch(int axis, int step, boolean positiveLimit) {
        //only works for negative limit
        OESStageDriver.log.info("Moving towards switch");
        //?is moving to or from the switch
        int sum = 0;
        String lmt = "Neg. Limit";
        String direction = step < 0 ? "To" : "From";

        while (!this.isLimitSwitched(axis, false) && !this.portClosed) {
            moveStageRelative(axis, step, 0);
            sum += step;
            isDoneMoving(axis, "Keep moving: " + direction + " " + lmt);
            this.purgePort();
        }
        return sum;
    }

    @Override
    public boolean isDoneMoving(int axis, String debugName) {
        try {
            Thread.sleep(100);
            while (true) {
                if (this.portClosed) {
                    throw new LordaNoException("Operation is aborted", "Port is closed", "Please Reconnect/Reset controller to continue");
                }
                boolean blnIsSwitched = false;
                String message = "rstsx";
                if (axis == 2) {
                    message = "rstsy";
                }
                message += OESStageDriver.LINE_END;
                this.purgePort();
                if (this.writeMessage(message)) {
                    OESStageDriver.log.info("Message: " + message + " was send successfully");
                    //check response
                    int index = 0;
                    // A reply that is not an integer reads as false here, which also ends the
                    // wait.
                    blnIsSwitched = readStatusBit(index);
                } else {
                    OESStageDriver.log.error("Message: " + message + " has problem sending");
                }
                if (blnIsSwitched && !this.portClosed) {//not finished
                    Thread.sleep(100);
                } else {
                    break;
                }
            }
        } catch (InterruptedException e) {
            OESStageDriver.log.error("Problem: thread was interrupted", e);
        }
        return true;
    }

    /**
     * Method will send a message to listeing event queues to present a status
     * message for the client
     *
     * @param message
     */
    private void publishStatus(String message) {
        this.lastMessage = message + LINE_END;
        firePropertyChange("message_ready", false, true);
    }

    /**
     * Jogs to the negative limit, then moves a fixed distance away, then settles onto the switch
     * edge, and finally zeroes both the hardware counter and the position register. Which settling
     * path runs depends on whether the switch is still active after the 1200-count move. Any
     * exception is logged, published and turns the result into false.
     */
    private boolean runHomeSequence(int axis) {
        boolean ok = true;
        int speedLevel = 1;
        String strAxis = axis == 1 ? "X axis" : "Y axis";
        try {
            String message = "Starting initialization sequence for " + strAxis;
            this.publishStatus(message);
            //reset position
            String sposMessage;
            sposMessage = (axis == 1) ? "sposx 0" : "sposy 0";
            // counter0 is read only once and is not updated later, so every stall check compares
            // against the position at the start of homing.
            int counter0 = this.readCounter(axis);
            int counter;
            //move to negative limit
            //start jogging
            setJogging(axis, -1, speedLevel);
            //now wait until axis will reach negtive limit and get out of the loop
            this.publishStatus("Start moving " + strAxis + " to Negative Lmt. ");
            int time = 0;
            boolean done = false;
            while (!done) {
                done = isLimitSwitched(axis, false);
                if (!done) {
                    try {
                        Thread.sleep(2000);
                        // Worked timing: time is 0 after the first 2 s sleep, so the first stall
                        // check runs on the sixth pass, about 12 s in. After a re-jog, time
                        // becomes 1, so the next check comes 5 passes (about 10 s) later; while
                        // moving, a check runs on every pass. A change of 2 counts or fewer counts
                        // as stopped.
                        if (time > 4) {
                            counter = this.readCounter(axis);
                            if ((Math.abs(Math.abs(counter) - Math.abs(counter0))) > 2) {
                                //moving
                            } else {
                                //stopped
                                setJogging(axis, -1, speedLevel);
                                this.publishStatus("Trying  again: Start moving " + strAxis + " to Negative Lmt. ");
                                time = 0;
                            }
                        }
                        time++;
                    } catch (InterruptedException e) {
                        OESStageDriver.log.error("Problem: thread was interrupted");
                    }
                }
            }
            message = "Negative limit is reached ( " + strAxis + " )";
            this.publishStatus(message);
            // Moves 1200 counts off the switch at medium speed before checking whether the switch
            // has cleared.
            int steps = 1200;
            this.moveStageRelative(axis, steps, 1);
            this.publishStatus("Moves 1200 steps : from the Negative Lmt.");
            this.isDoneMoving(axis, "Keep moving from the Neg Lmt. Switch");
            //backup from the switch
            done = this.isLimitSwitched(axis, false);
            if (done) {
                this.publishStatus("Backing-up from the Negative Limit switch");
                int sum = this.moveAwayFromSwitch(axis, 100, false);
                this.publishStatus("Completed backup from Neg. Lmt. switch= " + sum + " steps");
                //return backoffSteps steps
                this.publishStatus("Returning to Neg. Lmt. Switch");
                this.moveStageRelative(axis, -1 * backoffSteps, 1);
                isDoneMoving(axis, "Backing up to the Neg Lmt. Switch");
                sum = this.moveTowardsSwitch(axis, -50, false);
                this.publishStatus("**********Completed return to switch= " + sum + " steps************");
                //corrective move away from the switch
                int deltaSteps = backoffSteps + (-sum) - 150;
                if(deltaSteps > 0){
                    this.moveStageRelative(axis, deltaSteps, 1);
                    this.isDoneMoving(axis, "Keep moving from the Neg Lmt. Switch");
                    this.publishStatus("Corrective move="+deltaSteps+"steps is completed");
                }
                this.publishStatus("Moving slowly from the Neg. Lmt. Switch");
                this.moveAwayFromSwitch(axis, 20, false);
            } else {
                // Reached when the 1200-count move already cleared the switch: approach in
                // 100-count steps until it activates, then leave in 50-count steps.
                int sum = this.moveTowardsSwitch(axis, -100, false);
                this.publishStatus(" case 2 *************** Completed return to switch = " + sum + " steps");
                OESStageDriver.log.info(" case 2 *************** Completed return to switch = " + sum + " steps");
                sum = this.moveAwayFromSwitch(axis, 50, false);
                this.publishStatus(" case 2 *************** Completed backup FROM switch = " + sum + " steps");
            }
            // The hardware counter and, after a 250 ms pause, the position register (sposx/sposy
            // 0) are both zeroed at the point just off the negative switch.
            this.setCounter(axis, 0);
            //set to 0 position
            Thread.sleep(250);
            boolean blnResult = this.writeMessage(sposMessage + LINE_END);
            if (blnResult) {
                this.publishStatus("Zero position for " + strAxis + " is set");
            } else {
                OESStageDriver.log.warn("Message: " + sposMessage + " had problems");
                this.publishStatus("Problem setting Zero position for " + strAxis);
            }
            this.publishStatus("Moving to" + strAxis + " Positive Lmt. switch");
            this.purgePort();
        } catch (Exception e) {
            ok = false;
            String message = "Problem during home searc for " + strAxis;
            OESStageDriver.log.error(message, e);
            message = "Problem during home search sequence: " + strAxis;
            this.publishStatus(message);
        }
        return ok;
    }

    /**
     * Homes the axis, then makes a fast move toward the positive end by 100 counts plus the travel
     * estimate, and jogs slowly until the positive limit triggers. It backs off in 50-count steps
     * and reads the position as the axis travel, then returns half of it toward the centre.
     * Example: position 290000 is 145 mm, and the stage then moves -145000 counts.
     */
    private void calibrateAxis(int axis) {
        int speedLevel = 1;
        String strAxis = axis == 1 ? "X axis" : "Y axis";
        int estimate = axis == 1 ? OESStageDriver.STAGE_TRAVEL_ESTIMATE_X : OESStageDriver.STAGE_TRAVEL_ESTIMATE_Y;
        this.runHomeSequence(axis);
        this.publishStatus("Moving to" + strAxis + " Positive Lmt. switch");
        this.purgePort();
        this.moveStageRelative(axis, 100, 2);
        this.moveStageRelative(axis, estimate, 2);
        this.isDoneMoving(axis, "Keep moving from to Pos. Lmt. Switch");
        this.publishStatus("Approaching switch - slowing down");
        this.setJogging(axis, 1, speedLevel);
        boolean done = false;
        // Checks the positive switch every 2 s; interrupts are swallowed and the loop has no time
        // limit.
        while (!done) {
            done = isLimitSwitched(axis, true);
            if (!done) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
            }
        }
        OESStageDriver.log.info("Positive  limit is reached - now going back ");
        this.publishStatus("Positive  limit is reached - now going back ");
        // Backs 1200 counts off at low speed, then moveAwayFromSwitch steps -50 counts at a time
        // until the positive switch clears.
        this.moveStageRelative(axis, -1200, 0);
        int steps = moveAwayFromSwitch(axis, -50, true);
        OESStageDriver.log.info("Total of " + steps + " steps backing up from the Positive switch");
        OESStageDriver.log.info("Reading the position");
        this.purgePort();
        int position = this.readPosition(axis);
        if (axis == 1) {
            this.travelX = position;
        } else {
            this.travelY = position;
        }
        OESStageDriver.log.info("Total count in  travel = " + position + " Distance= " + String.valueOf((double) position / this.conversionCoefficient));
        this.publishStatus("Total travel in " + strAxis + position + "counts. Distance= " + String.valueOf((double) position / this.conversionCoefficient));
        OESStageDriver.log.info("Moving stage to the center");
        // Integer division truncates toward zero. Example: position 290001 gives -290001 / 2 =
        // -145000.
        this.moveStageRelative(axis, -1 * position / 2, 2);
        this.publishStatus("Moving stage to the center");
        OESStageDriver.log.info("Done calibrating " + strAxis);
        this.publishStatus("Done calibrating " + strAxis);
    }

    @Override
    public void calibrateStage() {
        calibrateAxis(1);
        calibrateAxis(2);
        this.stageCalibrated = true;
    }

    /**
     * Manual hardware test: connects to the first listed port, turns the joystick off, homes, then
     * moves Y and X by 75 mm each. Each counter reading is divided by 2000 to show millimetres.
     * Nothing runs when no port is found.
     */
    public static void main(String[] args) {
        Handler.instance().configureLog();
        String[] arr = null;
        OESStageDriver driver = new OESStageDriver();
        if ((arr = driver.getAvailablePortNames()) != null) {
            for (int i = 0; i < arr.length; i++) {
                OESStageDriver.log.info("Port# " + i + "= " + arr[i]);
            }
            //connect to first port:
            try {
                driver.setPortName(arr[0]);
                OESStageDriver.log.info("Selecting and initilizing the port: " + arr[0]);

                //disable joystick if it was ON
                OESStageDriver.log.info("disable joystick");
                driver.setJoystick(false);
                //home the stage
                OESStageDriver.log.info("Homing stage");
                driver.homeStage();
                Thread.sleep(250);
                int y = driver.readCounter(2);
                Thread.sleep(250);
                int x = driver.readCounter(1);
                OESStageDriver.log.info("Y counter = " + y + " should be = 0");
                OESStageDriver.log.info("X counter = " + x + " should be = 0");
                // getPosition converts with the driver's current coefficient, while the log lines
                // below divide by 2000 directly.
                System.out.println("X pos= " + driver.getPosition(1) + " Y pos= " + driver.getPosition(2));
                Thread.sleep(150);
                OESStageDriver.log.info("Moving Y 75 mm ");
                driver.moveStageRelative(2, driver.getMMtoCounts(75d), 1);
                driver.isDoneMoving(2, "Moving Y");
                OESStageDriver.log.info("Reading Y counter");
                Thread.sleep(250);
                y = driver.readCounter(2);
                OESStageDriver.log.info("Y counter = " + (y / 2000d) + " should be = 75");
                OESStageDriver.log.info("Moving X 75 mm ");
                driver.moveStageRelative(1, driver.getMMtoCounts(75d), 1);
                driver.isDoneMoving(1, "Moving X");
                OESStageDriver.log.info("Reading X counter");
                Thread.sleep(250);
                x = driver.readCounter(1);
                OESStageDriver.log.info("Y counter = " + (x / 2000d) + " should be = 75");
            } catch (Exception e) {
                OESStageDriver.log.error("Problem...", e);
            }
        }
    }

    @Override
    public int getMMtoCounts(int axis, double distance) {
        
        return (getMMtoCounts(distance));
    }

    @Override
    public boolean homeAxis(int axis) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isZInitilized() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
