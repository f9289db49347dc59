/*
 * Holds fixed values for a byte-framed TCP message protocol and a few startup helpers. A message
 * opens with the '/' byte, ends with carriage return and line feed, and carries a one-byte
 * function code, with 0 and 1 as success and failure status bytes. Connection defaults cover
 * timeout, port, retries and transaction ids. USER_DIR sets the base folder that configureLog uses
 * to find a log4j properties file under "log", and CHARS sets UTF-8 for strings in messages.
 */
package net.wimpi.modbus.util;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.PropertyConfigurator;

public class ConstantsTCP
{
	public static final int MAX_MESSAGE_LENGTH = 16000;
	public static final byte MESSAGE_START = '/';
	public static final byte STAR = '*';
	/**
	 * Incoming messages end with these two bytes, carriage return then line feed.
	 */
	public static final byte[] IN_MESSAGE_END = { '\r', '\n' };

	//function_names

	public static final byte START_MEASUREMENT = '2';
	public static final byte STOP_MEASUREMENT = '3';
	public static final byte CALIBRATION_STEP_1 = '4';
	public static final byte CALIBRATION_STEP_2 = '5';
	public static final byte GET_INTENSITY = '6';
	public static final byte SET_INTENSITY = '7';
	public static final byte GET_MAX_SIGNAL = '8';
	public static final byte SET_SCALE = '9';
	public static final byte GET_SCALE = ':';
	public static final byte STATUS = '<';
	public static final byte NUMBER_CHANNELS = 'F';
	public static final byte SET_RECIPE = 'G';
	public static final byte GET_RECIPE = 'H';
	public static final byte TEST_DAC = 'I';
	public static final byte SEND_DATA_TCP = 'P';
	public static final byte SEND_MSE_TCP = 'Q';
	public static final byte SEND_MSE_EXC_TCP = 'R';
	public static final byte SEND_HELLO_DATA_SERVER = 'S';
	public static final byte START_DATA_CLIENT_IP = 'Z';
	public static final byte SET_NUM_MEAS_IN_TRANSMISSION = '[';
	public static final byte GET_PARAMETERS_NAMES = '\\';
	public static final byte UPDATE_LAYER_THICKNESS = ']';
	public static final byte GET_THICKNESS_UNITS = '^';
	public static final byte UPDATE_CALCULATION_PROPERTIES = '_';

	public static final byte SHUT_DOWN = 'x';
	public static final byte RESTART_SERVER = 'y';

	public static final byte SUCCESS = 0;
	public static final byte FAILURE = 1;

	/**
	 * These two defaults are not final, so other code can reassign them while running.
	 */
	public static int DEFAULT_TIMEOUT = 0;
	public static int DEFAULT_PORT = 500;
	public static final int UNSIGNED_16BIT = 65535;
	public static final int UNSIGNED_16BIT_MK = 65;

	public static final boolean DEFAULT_RECONNECTING = false;
	public static final int DEFAULT_RETRIES = 3;
	public static final int DEFAULT_TRANSMIT_DELAY = 0;

	public static final int MAX_TRANSACTION_ID = 0xFFFE;
	public static final int DEFAULT_TRANSACTION_ID = 2;

	public static final String MAC_EXTRA_PATH = "/TFCompanion.app/Contents/Resources/Java"; // Начальная папка для mac version
	/**
	 * Computed once at class load: on Windows it is the working directory as is, and on any other
	 * system the bundle path is appended to it.
	 */
	public static final String USER_DIR = SystemUtils.IS_OS_WINDOWS? System.getProperty("user.dir") : System.getProperty("user.dir") + MAC_EXTRA_PATH;

	public static final void configureLog(String name)
	{
		// StringUtils.isBlank treats null, empty and whitespace-only names alike, so each of them
		// falls back to the default file name.
		if (StringUtils.isBlank(name)) name = "log_config.properties";
		// For example, the name "a.properties" on Windows gives user.dir, then "log", then
		// "a.properties", joined by the platform separator.
		final String log_config_file = USER_DIR + File.separator + "log" + File.separator + name;
		PropertyConfigurator.configure(log_config_file);
	}

	public static final Charset CHARS = Charset.forName("UTF-8"); // Кодировка для строк в сообщениях по протоколу Modbus

}
