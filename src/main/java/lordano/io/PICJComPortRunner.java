/*
 * Probes one serial port for a responding controller and, when it answers, hands the port and its
 * streams to the manager. run sets the port to 9600 baud, 8 data bits, one stop bit, no parity and
 * no flow control. It then sends a short start message through writeMessage and collects the reply
 * with readResponse. Both helpers share the port streams and the closed flag, and they throw once
 * the port is closed. A reply of 12 bytes or more keeps the port open; any shorter reply, no reply
 * or any exception closes it.
 */
package lordano.io;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

public class PICJComPortRunner implements Runnable {

	private static Category logger = Category
			.getInstance(PICJComPortRunner.class);

	public static final byte[] TERMINATION = { '\r', '\n' };
	public static final byte START = '/';

	/**
	 * Static, so every runner opens its port at the same speed.
	 */
	private static int baudRate = 9600;

	/**
	 * Set by closePort and by a failed probe in run; from then on writeMessage and readResponse
	 * throw LordaNoException instead of touching the streams.
	 */
	private boolean closed;

	protected String m_portName;
	private SerialPort serialPort;

	private InputStream inputStream;
	private OutputStream outputStream;

	private PICJComManager manager;

	public PICJComPortRunner(SerialPort serialPort, PICJComManager manager) {
		this.serialPort = serialPort;
		this.manager = manager;
	}

	@Override
	public void run() {
		byte[] response;
		boolean connected = false;

		try {

			serialPort.setComPortParameters(baudRate, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
			serialPort.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
			
			inputStream = serialPort.getInputStream();
			outputStream = serialPort.getOutputStream();

			// The probe is four bytes: the START byte, a zero byte and the CR LF terminator.
			writeMessage(new byte[] { START, 0, TERMINATION[0], TERMINATION[1] });
			if ((response = readResponse(1000)) != null && response.length > 0) {
				logger.info("InitPort Response: " + new String(response));
			} else {
				logger.info("InitPort - No response");
			}

			
			// A reply shorter than 12 bytes counts as no device, so the port is never registered
			// with the manager.
			if (response != null && response.length >= 12) {
				manager.updatePort(serialPort, inputStream, outputStream);
				connected = true;
			}

		} catch (Exception e) {
			logger.error("Problem connecting to port", e);
		} finally {
			// Runs after both success and exceptions, so only a port that was handed to the
			// manager stays open.
			if (!connected) {
				closePort();
				closed = true;
			}
		}
	}

	/**
	 * Writes and flushes the whole message, then pauses 500 ms before returning, so a read that
	 * follows starts after that pause. Returns false on any exception; throws if the port is
	 * already closed.
	 */
	private boolean writeMessage(byte[] message) {

		if (closed) {
			throw new LordaNoException("Operation is aborted",
					"Port is closed", "Please Reconnect USB port to continue");
		}
		boolean executed = true;
		try {
			outputStream.write(message);
			outputStream.flush();
			Thread.sleep(500);
		} catch (IOException e) {
			logger.error(
					"Problem executing message "
							+ UtilsLeo.toHex(message, 0, 4), e);
			executed = false;
		} catch (InterruptedException e) {
			logger.error(
					"Problem executing message "
							+ UtilsLeo.toHex(message, 0, 4)
							+ ". Thread was interrupted", e);
			executed = false;
		} catch (Exception e) {
			logger.error(
					"Problem executing message "
							+ UtilsLeo.toHex(message, 0, 4), e);
			executed = false;
		}

		return executed;

	}

	/**
	 * Polls bytesAvailable every 100 ms until data arrives or 1000 ms pass, then reads only what
	 * is present at that moment. For example, data arriving at 250 ms is seen on the check after
	 * the third sleep, at about 300 ms.
	 */
	private byte[] readResponse(long timeoutMillis) {
		if (closed) {
			throw new LordaNoException("Operation is aborted",
					"Port is closed", "Please Reconnect/Reset controller to continue");
		}
		byte[] response = null;

		int available;

		long currentTime = System.currentTimeMillis();
		long stopTime = currentTime;
		long timeOut = 1000;
		try {
			while ((serialPort.bytesAvailable() == 0)
					&& ((stopTime - currentTime) < timeOut)) {
				Thread.sleep(100);
				stopTime = System.currentTimeMillis();
			}

			if ((available = serialPort.bytesAvailable()) > 0) {
				response = new byte[available];
				// The array is sized to the byte count seen at that instant, so bytes arriving
				// later are left for the next read.
				inputStream.read(response);
			}

		} catch (IOException e) {
			// An IOException yields null, while other exceptions return whatever array was already
			// allocated.
			response = null;
			logger.error("Problem reading the message", e);
		} catch (Exception e) {
			logger.error("Problem reading the message", e);
		}

		return response;

	}

	/**
	 * Marks the runner closed before closing the port, so writes and reads are refused even if
	 * closing fails. Returns true only when a non-null port closed without throwing, so a second
	 * call returns false.
	 */
	public boolean closePort() {
		boolean closed = false;
		this.closed = true;
		try {
			if (serialPort != null) {
				serialPort.closePort();
				serialPort = null;
				inputStream = null;
				this.outputStream = null;
				closed = true;
			}

		} catch (Throwable e) {
			closed = false;
			logger.error("Problem closing communication port", e);
		}

		return closed;
	}

	/**
	 * Opens every detected port and probes each in turn on the calling thread, passing no manager.
	 */
	public static void main(String[] args) {

		Handler.instance().configureLog();
		SerialPort[] serialPorts;
		if ((serialPorts = SerialPort.getCommPorts()) != null
				&& serialPorts.length > 0) {
			PICJComPortRunner runner;
			for (int i = 0; i < serialPorts.length; i++) {
				serialPorts[i].openPort();
				runner = new PICJComPortRunner(serialPorts[i], null);
				runner.run();
			}
		}

	}

}
