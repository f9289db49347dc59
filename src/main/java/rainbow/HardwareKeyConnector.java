package rainbow;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/**
 * Simple wrapper of JNI native library on the Java side. Layer of Java methods,
 * which reside here, will call external native methods from the native library,
 * but it will provide simpler interface and more Java look and feel
 * 
 */
public class HardwareKeyConnector implements RainbowConstants {

	/** logger for this class */
	private static Category logger = Category.getInstance("lordano.utils.registry.rainbow.HardwareKeyConnector");
	
	/** lower-case hex digits */
	private static char[] hexDigits = {
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };


	/** ID 1 2 and 3 for Sentinel key */
	private static String[] unitCodes = {"847C", "F466", "0544"};

	/** packet exchanged with the driver */
	private byte[] packet;

	/** a wrapper for the native library */
	private SentinelSuperpro sentinel;

	public HardwareKeyConnector(){

		// make sure the Sentinel superpro driver is CORRECT and is AVAILABLE on this computer
		if (!initLibrary()){
			// Thrown when the native library cannot be chosen, found or loaded, or when the packet
			// and wrapper could not be created; the object is never left half-built.
			throw new LordaNoException(
					"HardwareKeyConnector:Hardware key driver",
					"Problem with driver", "");
		}

		// we found the driver - now look for the key
		if (!findUnit()){
			// Reached only after initLibrary succeeded, so sentinel and packet are non-null here
			// and findUnit may use them.
			throw new LordaNoException(
					"HardwareKeyConnector:Hardware key",
					"No hardware key found", "");
		}

	}

	/**
	 * Make sure the driver is correct
	 * @return boolean value
	 */
	private boolean initLibrary() {

		boolean test = true;

		try {
			// On success the packet gets the fixed size API_PACKET_SZ (4*1024+16 = 4112 bytes);
			// every later native call reuses this same buffer.
			if (SentinelSuperpro.loadLibrary()){
				// create a packet for later use and initialize the main library
				packet = new byte[SentinelSuperpro.API_PACKET_SZ];
				sentinel = new SentinelSuperpro();
			}
			else{
				test = false;
			}
		}
		catch (Exception e) {
			test = false;
			logger.error("Problem loading and initializing library", e);
		}

		return test;
	}

	private boolean findUnit() {

		boolean test = false;

		try {
			// Each step runs only if the previous one returned 0, so the first non-zero result is
			// kept and later calls are skipped.
			int result = sentinel.RNBOsproFormatPacket(this.packet, this.packet.length);
			// format is ok - we can initilize the structure
			if (result == 0)
				result = sentinel.RNBOsproInitialize(this.packet);
			// properly initialized the structure - look up for the unit
			if (result == 0) {
				// use first unit found with id= 0xAE0F
				result = sentinel.RNBOsproFindFirstUnit(packet, parseHex("AE0F"));
			}
			// key is found
			if (result == 0) {
				test = true;
			}
		}
		catch (Throwable e) {
			// Throwable rather than Exception, so a missing native method (UnsatisfiedLinkError)
			// also ends as false instead of escaping the constructor.
			test = false;
			logger.error("Problem finding and initializing the unit", e);
		}

		return test;
	}

	/**
	 * General purpose hex-string converter. We use it very often
	 * @param hex
	 * @return
	 */
	private static int parseHex(String hex){
		// Returns -1 on unparsable input, so callers get -1 rather than an exception; "AE0F" gives
		// 44559.
		int value = -1;

		try {
			value = Integer.parseInt(hex, 16);
		}
		catch (NumberFormatException e) {
			logger.error("Problem parsing integer", e);
		}

		return value;
	}

	private static String toHex(int value){
		String out = null;

		try {
			// Integer.toHexString never throws; the result has no leading zeros, e.g. 0x0041 gives
			// "41", and a negative value gives eight digits.
			out = Integer.toHexString(value);
		}
		catch (NumberFormatException e) {
			logger.error("Problem parsing integer", e);
		}

		return out;
	}

	/**
	 * Converts a string comprised of hex digits to a string.
	 * String parameter length must be even.
	 *
	 * @param hex  string with even number of hex digits
	 * @return     string
	 */
	private static String hexToString(String hex) {

		int len;
		// A lone "0" is returned as-is because it would fail the even-length rule below.
		if ((len=hex.length())==1 && hex.equals("0")) return "0";

		if (len%2!=0) {
			throw new IllegalArgumentException(
					"Even length string expected.");
		}

		byte[] data = new byte[len/2];
		try {
			for (int i=0; i<data.length; i++) {
				// Two digits per byte: "4142" becomes bytes 0x41, 0x42, decoded with the platform
				// default charset.
				data[i] =
						(byte)Integer.parseInt(hex.substring(i<<1,(i<<1)+2),16);
			}
		}
		catch(NumberFormatException e) {
			logger.error("Can not convert Hex string to chars", e);
			throw new IllegalArgumentException("ParseError");
		}

		return new String(data);
	}

	/**
	 * Converts a byte array into a representation of bytes as hex digits.
	 *
	 * @param    data    byte array
	 * @return           string containing hex digits
	 */
	public static String bytesToHex(byte[] data) {
		return bytesToHex(data,0,data.length);
	}

	/**
	 * Converts part of a byte array into a representation of bytes as hex digits.
	 *
	 * @param    data   byte array
	 * @param    start  starting index into array
	 * @param    len    length of array segment
	 * @return          string containing hex digits
	 */
	public static String bytesToHex(byte[] data, int start, int len) {

		char[] out = new char[len<<1];

		for (int i=0; i<len; i++) {
			// Masking before the shift keeps a negative byte from indexing out of range: byte -1
			// gives hexDigits[15] twice, "ff".
			out[i<<1]=hexDigits[(0xF0 & data[i+start])>>4];
			out[(i<<1)+1]=hexDigits[(0x0F & data[i+start])];
		}

		return new String(out);
	}

	/**
	 * Turns an array of bytes into a list of int's - two bytes per each int object
	 * it is needed as we are converting string to the long array
	 * @param bytes
	 * @return
	 */
	private int[] bytesToWords(byte[] bytes){

		int len = bytes.length;
		int l = 0;
		// Rounds up, so an odd byte count gets one extra word: 3 bytes give 2 words.
		if (UtilsLeo.even(len))
			l = len/2;
		else
			l = (len-1)/2 + 1;
		int[] words = new int[l];
		byte[] newbyte = null;

		for (int i = 0; i < words.length; i++){
			// copy bytes by 2
			if (((2*i+1)) < len){
				newbyte = new byte[2];
				newbyte[0]= bytes[2*i];
				newbyte[1]= bytes[2*i+1];
			}
			else{
				newbyte = new byte[1];
				newbyte[0]= bytes[2*i];
			}
			// convert to the hex string
			words[i] = parseHex(bytesToHex(newbyte));
		}

		return words;
	}

	public String decodeIntArray(int[] words){

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < words.length; i++){
			// Skips erased cells (0xFFFF) and the -1 that parseHex can yield; a word whose hex has
			// odd length, such as 0x0041 read back as "41" fine but 0x541 as "541", throws
			// IllegalArgumentException.
			if ((words[i] != 0xFFFF) && (words[i] >= 0))
				buf.append(hexToString(toHex(words[i])));
		}

		return buf.toString();
	}

	private int writeCells(int[] cells, boolean isFirst){
		int e = -1;
		// All entries are 0xFFFF, the value decodeIntArray treats as empty, so this erases every
		// listed cell.
		int[] cSubCodes = new int[cells.length];
		// fill cells with 0xFFFF - they will be ignored
		Arrays.fill(cSubCodes, 0xFFFF);

		for(int i = 0; i < cells.length; i++){
			// isFirst picks a plain write with the first unit code, otherwise an overwrite using
			// all three unit codes.
			if (isFirst)
				e = sentinel.RNBOsproWrite(
						packet, parseHex("847C"), cells[i], cSubCodes[i], (byte) 0);
			else{
				e = sentinel.RNBOsproOverwrite(
						packet, parseHex(unitCodes[0]),
						parseHex(unitCodes[1]), parseHex(unitCodes[2]),
						cells[i], cSubCodes[i], (byte) 1);
			}
		}

		// Only the result of the last cell is returned; errors on earlier cells do not stop the
		// loop.
		return e;
	}

	public int initSpecificData(int index) {
		int e = -1;

		// Any other index leaves e at -1.
		switch (index) {
		case 4:
			// write 0xFFFF in the PASSWORD_CELLS
			e = writeCells(PASSWORD_CELL, true);
			// write 0x0000 in cell 10
			if (e == 0){
				e = sentinel.RNBOsproWrite(
						packet, parseHex("847C"), 10, 0x0000, (byte) 0);
			}
			break;

		case 5:
			// write 0xFFFF in the HINT_CELLS
			e = writeCells(HINT_CELL, true);
			break;

		case 6:
			// erase user name 0xFFFF - they will be ignored
			e = writeCells(USER_NAME_CELL, false);
			break;

		case 7:
			// erase company name 0xFFFF - they will be ignored
			e = writeCells(COMPANY_NAME_CELL, false);
			break;

		case 8:
			// write 0xFFFF in the DATE_CELLS
			e = writeCells(DATE_CELL, true);
			break;

		}

		return e;
	}

	public int initDataFields() {

		int e = -1;

		// Each group runs only if the previous one returned 0; the first failing code is returned.
		e = writeCells(PASSWORD_CELL, true);
		if (e == 0) e = writeCells(HINT_CELL, true);
		if (e == 0) e = writeCells(USER_NAME_CELL, false);
		if (e == 0) e = writeCells(COMPANY_NAME_CELL, false);
		if (e == 0) e = writeCells(DATE_CELL, true);

		// write 0x0000 in cell 10
		if (e == 0)
			e = sentinel.RNBOsproWrite(packet, parseHex("847C"), 10, 0x0000, (byte) 0);

		// write 0x0000 in cell 11
		if (e == 0)
			e = sentinel.RNBOsproWrite(packet, parseHex("847C"), 11, 0x0000, (byte) 0);

		return e;
	}

	public int writeData(int index, String data){
		int e = -1;

		// A blank string returns -1 without touching the key and without a message.
		if (data == null || StringUtils.isBlank(data))
			return e;

		// Uses the platform default charset, so the byte count checked below can differ from the
		// character count.
		byte[] bytes = data.getBytes();
		// turn to the hex string
		int[] words = bytesToWords(bytes);

		switch (index) {
		case 0:
			// Cases 0 to 3 store only the first word, i.e. the first two bytes of the data.
			e = sentinel.RNBOsproOverwrite(
					packet, parseHex(unitCodes[0]),
					parseHex(unitCodes[1]), parseHex(unitCodes[2]),
					8, words[0], (byte) 1);
			break;

		case 1:
			e = sentinel.RNBOsproOverwrite(
					packet, parseHex(unitCodes[0]),
					parseHex(unitCodes[1]), parseHex(unitCodes[2]),
					9, words[0], (byte) 1);
			break;

		case 2:
			e = sentinel.RNBOsproWrite(
					packet, parseHex(unitCodes[0]), 10, words[0], (byte) 0);
			break;

		case 3:
			e = sentinel.RNBOsproWrite(
					packet, parseHex(unitCodes[0]), 11, words[0], (byte) 0);
			break;

		case 4:
			// check string length, it must be less or equals to 16 bytes
			if (bytes.length > 16){
				// 77 is used as the local "too long" code and is handled separately from driver
				// errors below.
				e = 77;
			}
			else{
				// The loop stops at the first non-zero result; cells past the string's word count
				// keep their previous contents.
				for (int i = 0; i < words.length
						&& (e = sentinel.RNBOsproWrite(
								packet, parseHex(unitCodes[0]), PASSWORD_CELL[i], words[i], (byte) 0)) == 0; i++){}
			}
			break;

		case 5:
			// check string length, it must be less or equals to 16 bytes
			if (bytes.length > 16){
				e = 77;
			}
			else{
				for (int i = 0; i < words.length
						&& (e = sentinel.RNBOsproWrite(
								packet, parseHex(unitCodes[0]), HINT_CELL[i], words[i], (byte) 0)) == 0; i++){}
			}
			break;

		case 6:
			// check string length, it must be less or equals to 32 bytes
			if (bytes.length > 32){
				e = 77;
			}
			else{
				for (int i = 0; i < words.length
						&& (e = sentinel.RNBOsproOverwrite(
								packet, parseHex(unitCodes[0]),
								parseHex(unitCodes[1]), parseHex(unitCodes[2]),
								USER_NAME_CELL[i], words[i], (byte) 1)) == 0; i++){}
			}
			break;

		case 7:
			// check string length, it must be less or equals to 32 bytes
			if (bytes.length > 32){
				e = 77;
			}
			else{
				for (int i = 0; i < words.length
						&& (e = sentinel.RNBOsproOverwrite(
								packet, parseHex(unitCodes[0]),
								parseHex(unitCodes[1]), parseHex(unitCodes[2]),
								COMPANY_NAME_CELL[i], words[i], (byte) 1)) == 0; i++){}
			}
			break;

		case 8:
			// check string length, it must be less or equals to DATE_CELL.length*2 bytes
			if (bytes.length > DATE_CELL.length*2){
				e = 77;
			}
			else{
				for (int i = 0; i < words.length
						&& (e = sentinel.RNBOsproWrite(
								packet, parseHex(unitCodes[0]), DATE_CELL[i], words[i], (byte) 0)) == 0; i++){}
			}
			break;
		}

		// The message table is indexed directly with e, so every non-zero code other than 77 must
		// lie within ERROR_MESSAGE.
		if (e != 0){

			String[] messages = null;
			if (e == 77){
				messages = new String[5];
				messages[0] = "Write operation is ABORTED - Data string is too long";
				messages[1] = "Current data is " + String.valueOf(bytes.length) + " bytes long";
				messages[2] = "Please reduce the length of the following data entry: ";
				messages[3] = data;

				Handler.instance().popMessage(messages, "Data is too Long", "error");
			}
			else{
				messages = new String[4];
				messages[0] = "Writing to Hardware key is FAILED";
				messages[1] = "Writing of " + DATA_TYPES[index] + " operation is aborted";
				messages[2] = "With the following error:";
				messages[3] = ERROR_MESSAGE[e];
				Handler.instance().popMessage(messages, "Problem writing HW key", "error");
			}
		}

		return e;
	}

	public int[] readData(int index){
		int[] output = null;
		// 0 is default so e = 0
		int e = 0;

		try{
			switch (index) {
			case 0:
				output = new int[1];
				output[0] = 0xFFFF;

				e = sentinel.RNBOsproRead(
						packet, 8, output);
				break;

			case 1:
				output = new int[1];
				output[0] = 0xFFFF;

				e = sentinel.RNBOsproRead(
						packet, 9, output);
				break;

			case 2:
				output = new int[1];
				output[0] = 0xFFFF;

				e = sentinel.RNBOsproRead(
						packet, 10, output);
				break;

			case 3:
				output = new int[1];
				output[0] = 0xFFFF;

				e = sentinel.RNBOsproRead(
						packet, 11, output);
				break;

			case 4:
				output = new int[8];
				Arrays.fill(output, 0xFFFF);
				// temp is reset to 0xFFFF after each read so a cell not filled by the driver reads
				// back as empty.
				int[] temp = new int[1];
				temp[0] = 0xFFFF;

				for (int i = 0; i < 8; i++){
					if (e == 0){
						e = sentinel.RNBOsproRead(packet, PASSWORD_CELL[i], temp);
						output[i] = temp[0];
						temp[0] = 0xFFFF;
					}
					else
						break;
				}
				break;

			case 5:
				output = new int[8];
				Arrays.fill(output, 0xFFFF);

				temp = new int[1];
				temp[0] = 0xFFFF;
				for (int i = 0; i < 8; i++){
					if (e == 0){
						e = sentinel.RNBOsproRead(packet, HINT_CELL[i], temp);
						output[i] = temp[0];
						temp[0] = 0xFFFF;
					}
					else
						break;
				}
				break;

			case 6:
				output = new int[16];
				Arrays.fill(output, 0xFFFF);

				temp = new int[1];
				temp[0] = 0xFFFF;
				for (int i = 0; i < 16; i++){
					if (e == 0){
						e = sentinel.RNBOsproRead(packet, USER_NAME_CELL[i], temp);
						output[i] = temp[0];
						temp[0] = 0xFFFF;
					}
					else
						break;
				}
				break;

			case 7:
				output = new int[16];
				Arrays.fill(output, 0xFFFF);

				temp = new int[1];
				temp[0] = 0xFFFF;
				for (int i = 0; i < 16; i++){
					if (e == 0){
						e = sentinel.RNBOsproRead(packet, COMPANY_NAME_CELL[i], temp);
						output[i] = temp[0];
						temp[0] = 0xFFFF;
					}
					else
						break;
				}
				break;

			case 8:
				output = new int[4];
				Arrays.fill(output, 0xFFFF);

				temp = new int[1];
				temp[0] = 0xFFFF;
				for (int i = 0; i < 4; i++){
					if (e == 0){
						e = sentinel.RNBOsproRead(packet, DATE_CELL[i], temp);
						output[i] = temp[0];
						temp[0] = 0xFFFF;
					}
					else
						break;
				}
				break;
			}
		}
		catch (Throwable e1) {
			// After an exception e keeps the last driver result, so a partly filled array may
			// still be returned.
			logger.error("Problem reading the Sentinel key", e1);
		}

		if (e != 0){

			String[] messages = null;
			messages = new String[4];
			messages[0] = "Reading Hardware key is FAILED";
			messages[1] = "Reading of " + DATA_TYPES[index] + " operation is aborted";
			messages[2] = "With following error:";
			messages[3] = ERROR_MESSAGE[e];
			Handler.instance().popMessage(messages, "Problem reading HW key", "error");
			// make it null
			output = null;
		}

		return output;
	}

	public static void main(String[] args) {

		Handler.instance().configureLog();
		// set look and feel
		Handler.instance().setLookFeel();

		HardwareKeyConnector connector = null;
		String seed = "TFC";

		try{
			logger.info("connecting to hdwrt key...");
			connector = new HardwareKeyConnector();
		}
		catch(Exception ex){

		}

		if (connector != null){

			// Prints each word in decimal, concatenated: "TFC" gives 21574 and 67, so "2157467".
			int[] words = connector.bytesToWords(seed.getBytes());
			String pseed = "";

			for(int i = 0; i < words.length; i++){
				pseed += String.valueOf(words[i]);
			}
			System.out.println("pseed= " + pseed);

		}
	}

}
