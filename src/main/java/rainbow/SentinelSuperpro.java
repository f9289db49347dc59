/*
 * Declares the JNI entry points of a SuperPro hardware key library and the static helpers that
 * choose and load the native library file for the running OS from a "library" folder under
 * Constants.USER_DIR. loadLibrary must return true before any native method is called. The caller
 * owns one packet byte array of API_PACKET_SZ bytes and passes it to every call, after
 * RNBOsproFormatPacket, RNBOsproInitialize and RNBOsproFindFirstUnit have each returned 0. The
 * static LIBRARY_NAME is shared state that both loadLibrary and hasLibrary overwrite, and failures
 * are shown to the user through Handler popMessage dialogs.
 */
package rainbow;

import java.io.File;

import org.apache.commons.lang.SystemUtils;

import lordano.utils.Constants;
import lordano.utils.Handler;

/**
 * Wrapper for Sentinel Superpro USB key.
 */
public class SentinelSuperpro {


	/** library for various windows platforms */
	public static final String LIBRARY_NAME_WINDOWS = "Sxjdk.dll";

	/** library for RedHat Linux */
	public static final String LIBRARY_NAME_LINUX = "libsxjdk.so";

	/** mac os X library */
	public static final String LIBRARY_NAME_MAC = "libsxjdk.jnilib";

	/** library directory */
	public static final String PATH = Constants.USER_DIR + File.separator + "library" + File.separator;

	/** library name */
	public static String LIBRARY_NAME = LIBRARY_NAME_WINDOWS;

	// Connection protocols for use with RNBOsproSetProtocol

	/** TCP/IP Connection Protocol    */
	public final int NSPRO_TCP_PROTOCOL 					=	0x00000001;
	/** IPX Connection Protocol       */
	public final int NSPRO_IPX_PROTOCOL 					=	0x00000002;
	/** NETBEUI Connection Protocol   */
	public final int NSPRO_NETBEUI_PROTOCOL 			=	0x00000004;
	/** SAP Connection Protocol       */
	public final int NSPRO_SAP_PROTOCOL 					=	0x00000008;

	// Find Unit behavior modes for use with RNBOsproFindFirstUnit

	/** Just return any Sentinel SuperPro found   */
	public final int NSPRO_RET_ON_FIRST 			=	0x00000001;
	/** Generate an array of all units found */
	public final int NSPRO_GET_ALL_SERVERS 		=	0x00000002;
	/** Generate an array of all servers that have a license available */
	public final int NSPRO_RET_ON_FIRST_AVAILABLE =	0x00000004;

	// Heart beat constants
	/** maximum time expiration */
	public final long MAX_HEARTBEAT 		=	0x00278D00;
	/** minimum time expiration  */
	public final long MIN_HEARTBEAT 		=	0x0000003C;
	/** Infinite time expiration */
	public final long INFINITE_HEARTBEAT =	0xFFFFFFFF;


	/**
	 * Mode name strings, each equal to its constant's own name; none of them is read elsewhere in
	 * this document.
	 */
	public static final String RNBO_STANDALONE =	 "RNBO_STANDALONE";
	public static final String RNBO_SPN_LOCAL  =	 "RNBO_SPN_LOCAL";
	public static final String RNBO_SPN_DRIVER =	 "RNBO_SPN_DRIVER";
	public static final String RNBO_SPN_BROADCAST = "RNBO_SPN_BROADCAST";
	public static final String RNBO_SPN_ALL_MODES = "RNBO_SPN_ALL_MODES";
	public static final String RNBO_SPN_SERVER_MODES = "RNBO_SPN_SERVER_MODES";

/*-----------------------------------------------------------------------*\
|*		CONSTANTS
\*-----------------------------------------------------------------------*/
	public static final int MAX_ADDR_LEN  		 = 32;
	public static final int MAX_NAME_LEN  		 = 64;
	/**
	 * 1024 * 4 + 16 = 4112 bytes; the connector allocates its packet with this size and passes
	 * that length to RNBOsproFormatPacket.
	 */
	public static final int API_PACKET_SZ		 = 1024 * 4 + 16;

	/**  NATIVE METHODS  */
	public native int RNBOsproFormatPacket( byte[] pPacket, int dwPacketSize );
	/**
	 * HardwareKeyConnector treats a return of 0 from these calls as success and any other value as
	 * an error code it looks up in ERROR_MESSAGE.
	 */
	public native int RNBOsproInitialize( byte[] pPacket );
	public native int RNBOsproFindFirstUnit( byte[] pPacket, int wUnitID );
	public native int RNBOsproFindNextUnit ( byte[] pPacket );
	/**
	 * The connector passes a one-element wData array prefilled with 0xFFFF and takes the cell
	 * value from wData[0] after the call.
	 */
	public native int RNBOsproRead( byte[] pPacket, int bCellID, int[] wData );
	public native int RNBOsproExtendedRead( byte[] pPacket, int bCellID, int[] wData, byte[] pKey );
	/**
	 * The connector passes a bDataSize of 0 to RNBOsproWrite and 1 to RNBOsproOverwrite, and wCode
	 * is built from a hex string with parseHex.
	 */
	public native int RNBOsproWrite( byte[] pPacket, int wCode, int bCellID, int wData, byte bDataSize );
	public native int RNBOsproOverwrite( byte[] pPacket, int wLM, int wLP, int wHD, int bCellID,
                                       int wData, byte bDataSize );
	public native int RNBOsproDecrement(byte[] pPacket, int bCounterID, int dwDecValue);
	public native int RNBOsproActivate(byte[] pPacket, int wLM, int wLP, int wHD, int wMemSz);
	public native int RNBOsproQuery(byte[] pPacket, int idCode, char[]szIPAddr, char[]szDataOut, long[] dwStatus, int dwMaxDataSize);
	public native int RNBOsproGetFullStatus(byte[] pPacket);
	public native int RNBOsproGetVersion(byte[] pPacket, byte[] bMajor, byte[] bMiddle, byte[] bMinor,
                                         byte[] bInt);
	public native int RNBOsproSetContactServer(byte[] pPacket, String szIpAddress);
	public native int RNBOsproGetContactServer(byte[] pPacket, StringBuffer szIpAddress, int dwMaxAddrLen);
	public native int RNBOsproGetSubLicense(byte[] pPacket, int wSubKeyID);
	public native int RNBOsproReleaseLicense(byte[] pPacket, int wSubKeyID, int[] wData);
	public native int RNBOsproGetHardLimit(byte[] pPacket, int[] wMaxSubKey);
	public native int RNBOsproSetHeartBeat(byte[] pPacket, int dwSeconds);
	public native int RNBOsproSetProtocol(byte[] pPacket, int dwProtocols);
	public native int RNBOsproGetKeyInfo(byte[] pPacket, int wSubKeyID, int bModuleID, JKeyInfo keyInfo);

/*-----------------------------------------------------------------------*\
|*  METHODS
\*-----------------------------------------------------------------------*/

	/**
	 * Loads library for platforms. All the path work is done inside the
	 * exception handling block
	 * @return boolean value
	 */
	public static boolean loadLibrary(){
		// test starts true and is cleared by each failure branch. isMatched is true only for a
		// supported OS whose library file exists, so System.load runs only in that case.
		boolean test = true;

		// first determine what is the name based on the OS
		boolean isMatched = false;

		// Windows is checked first, then Linux, then Mac; the chosen file name is stored in the
		// static LIBRARY_NAME, which the dialogs below also use.
		if (SystemUtils.IS_OS_WINDOWS){
			LIBRARY_NAME = LIBRARY_NAME_WINDOWS;
			isMatched = true;
		}
		else if (SystemUtils.IS_OS_LINUX){
			LIBRARY_NAME = LIBRARY_NAME_LINUX;
			isMatched = true;
		}
		else if (SystemUtils.IS_OS_MAC){
			LIBRARY_NAME = LIBRARY_NAME_MAC;
			isMatched = true;
		}

		if (isMatched){
			File file = new File(PATH + LIBRARY_NAME);

			// A missing file shows a dialog and clears isMatched, so the load step below is
			// skipped and false is returned.
			if (!file.exists()){

				String[] lines = new String[5];
				lines[0] = "The library file: " + LIBRARY_NAME + " is NOT found";
				lines[1] = "This file should be located in /library directory:";
				lines[2] = PATH + LIBRARY_NAME;
				lines[3] = "Please place this library in the correct directory";
				lines[4] = "You can download the library for your OS from www.acmetools.example";

				Handler.instance().popMessage(lines, "NO library", "error");
				isMatched = false;
				test = false;
			}

		}
		else{
			String[] lines = new String[5];
			lines[0] = "Hardware key is supported on Windows, Linux and MacOS";
			lines[1] = "You OS: " + SystemUtils.OS_NAME + SystemUtils.OS_VERSION;
			lines[2] = "Is NOT supported on this OS";
			lines[3] = "You can still use software key provided by Acme Tools, Inc.";

			Handler.instance().popMessage(lines, "OS NOT supported", "error");
			test = false;
		}

		// System.load takes a full file path, so the library is loaded from PATH rather than
		// looked up on java.library.path. lines[3] is filled only when loading throws.
		if (isMatched){
			String[] lines = new String[4];
			lines[0] = "Can NOT load the library: " + LIBRARY_NAME;
			lines[1] = "From " + PATH;
			lines[2] = "The dll library maybe corrupted or missing:";

			try{
				System.load( PATH + LIBRARY_NAME );
			}
			catch(Exception ex){
				lines[3] = ex.getMessage();
				Handler.instance().popMessage(lines, "NO Library", "error");
				test = false;
			}
			catch(UnsatisfiedLinkError ex){
				// UnsatisfiedLinkError is an Error, not an Exception, so the catch above does not
				// handle it. It is raised when the file cannot be linked, for example when a
				// library it depends on is missing.
				lines[3] = ex.getMessage();
				Handler.instance().popMessage(lines, "Library dependance missing", "error");
				test = false;
			}
		}

		return test;
	}

	/**
	 * Runs the same OS choice and file check as loadLibrary, but loads nothing and shows no
	 * dialog. It returns true only when the OS is supported and the file exists.
	 */
	public static boolean hasLibrary(){

		boolean isMatched = true;

		if (SystemUtils.IS_OS_WINDOWS){
			LIBRARY_NAME = LIBRARY_NAME_WINDOWS;
			isMatched = true;
		}
		else if (SystemUtils.IS_OS_LINUX){
			LIBRARY_NAME = LIBRARY_NAME_LINUX;
			isMatched = true;
		}
		else if (SystemUtils.IS_OS_MAC){
			LIBRARY_NAME = LIBRARY_NAME_MAC;
			isMatched = true;
		}
		else{
			isMatched = false;
		}

		if (isMatched){
			File file = new File(PATH + LIBRARY_NAME);

			if (!file.exists()){
				isMatched = false;
			}

		}

		return isMatched;
	}

	// method named like the class; it is not a constructor
	public void SentinelSuperpro(){}

	/**
	 * Runs loadLibrary on its own so its dialogs can be seen; the boolean result is ignored.
	 */
	public static void main(String[] args) {

		// set look and feel
		Handler.instance().setLookFeel();
		// Configures logging after the look and feel is set, before loadLibrary can show any
		// dialog.
		Handler.instance().configureLog();

		loadLibrary();
	}


}
