/*
 * Connects to a UniKey USB dongle, logs on, and reads and writes a fixed 212-byte memory area
 * split into named fields. The constructor finds a dongle and logs on, and that fills the shared
 * handle array. Every later call (readData, writeData, initSpecificData, clearAllDataFields,
 * getSodtwareID, logoff) passes that handle to the KeyObj library, so none of them can run until
 * construction has succeeded. Each field is picked by one of the type constants, which map to a
 * fixed address and length: date at 2–8, password at 11–60, hint at 61–110, user at 111–160,
 * company at 161–210, evaluation at 211. Failures are turned into text through the UniKeyIF error
 * table and shown as popups through Handler.
 */
package pritavan;

import Key.KeyObj;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/**
 * The memory addresses for each field appear as literals in initSpecificData, writeData and
 * readData, so a layout change must be made in all three.
 */
public class KeyConnector implements UniKeyIF {

    private static Category logger = Category.getInstance(KeyConnector.class);


    // ++ Members
    private KeyObj           uniKey;
    /**
     * A one-element array that the KeyObj find calls fill with the dongle handle; findUniKey
     * replaces it on every search, so it always holds the last dongle found.
     */
    private short[]          handle;
    // -- Members

    // ++ UniKey data map
    public static final int  VERSION               = 0x00;
    public static final int  LEVEL                 = 0x01;
    public static final int  PASSWORD_STATUS       = 0x02;
    public static final int  ACTIVE_STATUS         = 0x03;
    public static final int  PASSWORD              = 0x04;
    public static final int  HINT                  = 0x05;
    public static final int  USER                  = 0x06;
    public static final int  COMPANY               = 0x07;
    public static final int  DATE                  = 0x08;
    public static final int  EVALUATION            = 0x09;


    /**
     * Indexed directly by the type constants in writeData's failure message, so entry order must
     * match VERSION (0) through EVALUATION (9).
     */
    public static final String[] DATA_TYPES   = { "Software Version Type",
                                                  "Software Level Type",
                                                  "Password Status",
                                                  "Key Initialization Status",
                                                  "Password",
                                                  "Hint",
                                                  "User Name",
                                                  "Company Name",
                                                  "Subscription Date",
                                                  "Evaluation" };
    // -- UniKey data

    // ++ Data length constants
    public static final int  PASSWORD_LENGTH       = 50;
    public static final int  HINT_LENGTH           = 50;
    public static final int  USER_LENGTH           = 50;
    public static final int  COMPANY_LENGTH        = 50;
    public static final int  EVALUATION_LENGTH     = 1;
    // -- Data length constants

    // ++ Passwords
    // Replace with the dongle's passwords
    private static final short[] basicPassword     = new short[] { (short) 0 };
    private static final short[] userKey           = new short[] { (short) 0 };
    // -- Passwords

    public static final int  TFC_DATA_TOO_LONG     = 0x4d;

    /**
     * Directory that hasLibrary looks in, built from Constants.USER_DIR plus a library subfolder
     * and ending with a separator so a file name can be appended.
     */
    public static final String PATH = Constants.USER_DIR + File.separator + "library" + File.separator;

    /**
     * Only checks that unikey.jar exists in PATH; it does not load or verify the jar.
     */
    public static boolean hasLibrary() {
        boolean evaluation = false;
        // First check the file existence
        File file = new File(PATH + "unikey.jar");
        if(file.exists()) {
            evaluation = true;
        }
        return evaluation;
    }

    // Constructors ////////////////////////////////////////////////

    public KeyConnector()  {
        // Construction either ends with a logged-on dongle or throws, so a KeyConnector that
        // exists always has a usable handle.
        boolean isUniKey = findAndLogon();
        if (!isUniKey)
        {
            throw new LordaNoException("KeyConnector: Hardware key", "NO valid UniKey USB dongle was  found", "Please check that USB dongle is plugged in");
        }
    } //Constructor()


    // ++ Public ///
    public int  getSodtwareID()
    {
        int[]    softID      = new int[1];
        // The software ID is returned through a one-element out array; the call's status is not
        // checked, so a failed read gives 0.
        uniKey.UniKey_Read_SoftID(handle, softID);

        return softID[0];
    }

    // ++ Private ///
    // UniKey calls return 0 on success
    private boolean findAndLogon() {

      // Returns true only when a logon succeeds; any exception, including one thrown while
      // creating KeyObj, is logged and gives false, which makes the constructor throw.
      long status;
      boolean isUniKey = false;

      try {
        uniKey = new KeyObj();
        status = findUniKey(false);
        if (status == 0) {
          status = uniKey.UniKey_User_Logon(handle, basicPassword, userKey);
          if (status == 0) {
            isUniKey = true;
            return isUniKey;
          }
          // If the first dongle rejects the logon, later dongles are tried one by one; for
          // example, if the first refuses and the second accepts, the handle left in place is the
          // second one's. The loop ends when a logon succeeds or Find_Next returns non-zero.
          while (!isUniKey) {
            status = findUniKey(true);
            if (status != 0) {
              logger.warn("Attempted to find a valid UniKey - not found. ERROR CODE= " +
                          status);
              return isUniKey;
            }
            status = uniKey.UniKey_User_Logon(handle, basicPassword, userKey);
            if (status == 0) {
              isUniKey = true;
            }
          }
        } else {
          logger.warn("No UniKey found");
          logger.warn("Error code= " + status);
        }
      } catch (Exception e) {
        logger.error("Problem during Unikey search", e);
      }
      return isUniKey;
    }


    private long findUniKey(boolean next) {
      // declare all the variables we need
      int[] userID = new int[1];
      // first = level, second, ID
      int[] VersionLevel = new int[2];
      long status = -1;

      // A fresh array is made on each search, so any earlier handle reference is dropped and the
      // find call fills this one.
      handle = new short[1];

      //first, find the attached UniKey dongle
      if (next) {
        status = uniKey.UniKey_Find_Next(handle, userID, VersionLevel);
      }
      else {
        status = uniKey.UniKey_Find(handle, userID, VersionLevel);
      }

      if (status == 0) {
        logger.info("Found UniKey:" + userID[0]);
      }
      return status;
    }

    // ++ Public UniKey methods ///

    // Initializes the given data field to zeros

    public long initSpecificData(int type) {
      // Writes zeros over one text, date or evaluation field and returns the library status, or -1
      // when the type has no case; VERSION, LEVEL and both status fields are not handled here. For
      // example, HINT writes 50 zero bytes starting at address 61.
      long result = -1;

      short[] lengths = new short[1];
      short[] addresses = new short[1];
      byte[] bytes = null;

      switch (type) {

        case PASSWORD:
          bytes = new byte[PASSWORD_LENGTH];
          Arrays.fill(bytes, (byte) 0);
          addresses[0] = 11;
          lengths[0] = 50;
          break;
        case HINT:
          bytes = new byte[HINT_LENGTH];
          Arrays.fill(bytes, (byte) 0);
          addresses[0] = 61;
          lengths[0] = 50;
          break;
        case USER:
          bytes = new byte[USER_LENGTH];
          Arrays.fill(bytes, (byte) 0);
          addresses[0] = 111;
          lengths[0] = 50;
          break;
        case COMPANY:
          bytes = new byte[COMPANY_LENGTH];
          Arrays.fill(bytes, (byte) 0);
          addresses[0] = (short) 161;
          lengths[0] = (short) 50;
          break;
        case DATE:
          bytes = new byte[7];
          Arrays.fill(bytes, (byte) 0);
          addresses[0] = 2;
          lengths[0] = (short) 7;
          break;
        case EVALUATION:
          bytes = new byte[EVALUATION_LENGTH];
          bytes[0] = (byte) 0;
          addresses[0] = 211;
          lengths[0] = 1;
          break;
        default:
          logger.error("Type " + type + " is not supported for initialization");
          break;
      } //switch()

      // bytes stays null only in the default case, so an unsupported type never reaches the
      // dongle.
      if (bytes != null) {
        result = uniKey.UniKey_Write_Memory(handle, addresses, lengths, bytes);
      }
      return result;
    } //initSpecificData()


  /**
   * Returns 0 on success, TFC_DATA_TOO_LONG (0x4d) when the entry is over its limit, the library
   * status on a failed write, or -1 for a blank string; each non-zero outcome also shows a popup.
   */
  public long writeData(int type, String str) {
      long result = -1;
      // If string is not blank - we write, otherwise - a warning is shown
      if(StringUtils.isNotBlank(str)) {
        // getBytes uses the platform default charset, so the limit applies to encoded bytes;
        // non-ASCII text can exceed 50 bytes with fewer than 50 characters.
        byte bytes [] = str.getBytes();
        // Check for allowed string length
        int len = bytes.length;
        System.out.println("Data length= " + len);
        int allowed = 0;
        // Only as many bytes as the string holds are written, so a shorter value leaves the tail
        // of an older, longer one in place; the field has to be cleared first, as main does with
        // clearAllDataFields. For example, "NO_PASSWORD" fills addresses 11–21 only.
        short[] lengths = new short[] {(short) bytes.length};
        short[] addresses = new short[1];
        switch (type) {
          case VERSION:
            addresses[0] = 0;
            // only 1 byte data is possible
            if( len > 1 ) {
                allowed = 1;
                result = TFC_DATA_TOO_LONG;
            }
            break;
          case LEVEL:
            addresses[0] = 1;
            if( len > 1 ) {
                allowed = 1;
                result = TFC_DATA_TOO_LONG;
            }
            break;
          case PASSWORD_STATUS:
            addresses[0] = 9;
            if( len > 1 ) {
                allowed = 1;
                result = TFC_DATA_TOO_LONG;
            }
            break;
          case ACTIVE_STATUS:
            addresses[0] = 10;
            if( len > 1 ) {
                allowed = 1;
                result = TFC_DATA_TOO_LONG;
            }
            break;
          case PASSWORD:
            // Limitations: password max length is 50 bytes
            addresses[0] = 11;
            if( len > 50 ) {
                allowed = 50;
                result = TFC_DATA_TOO_LONG;
            }
            break;
          case HINT:
            addresses[0] = 61;
            if( len > 50 ) {
                allowed = 50;
                result = TFC_DATA_TOO_LONG;
            }
            break;
          case USER:
            addresses[0] = 111;
            if( len > 50 ) {
                allowed = 50;
                result = TFC_DATA_TOO_LONG;
            }
            break;
          case COMPANY:
            addresses[0] = 161;
            if( len > 50 ) {
                allowed = 50;
                result = TFC_DATA_TOO_LONG;
            }
            break;
          case DATE:
            addresses[0] = 2;
            if( len > 7 ) {
                allowed = 7;
                result = TFC_DATA_TOO_LONG;
            }
            break;
          case EVALUATION:
            addresses[0] = (short) 211;
            break;
          default: // invalid choice
            break;
        } //switch()
        // A length check only sets result; the memory write below is skipped whenever the limit is
        // exceeded. For example, an 8-byte DATE gives allowed = 7.
        if (result == TFC_DATA_TOO_LONG) {
          String[] msgA = new String[5];
            msgA[0] = "Write operation is ABORTED - Data string is too long";
            msgA[1] = "Current data is " + len + " bytes long";
            msgA[2] = "Please reduce the length of the following data entry: ";
            msgA[3] = str;
            msgA[4] ="To allowed length of: " + allowed + " bytes";
            Handler.instance().popMessage(msgA, "Data is too Long", "error");
        }
        else {
          // Write here
          result = uniKey.UniKey_Write_Memory(handle, addresses, lengths, bytes);
        }
        // Error message popup
        if(result != 0) {
            String[] msgA = new String[4];
            msgA[0] = "Writing to Hardware key is FAILED";
            msgA[1] = "Writing of " + DATA_TYPES[type] + " operation is aborted";
            msgA[2] = "With the following error:";
            // The code is looked up against ERROR_BASE, so library codes from 200 upward get
            // specific text.
            msgA[3] = describeError((int) result);
            Handler.instance().popMessage(msgA, "Problem writing HW key", "error");
        }
      } //If data string is not empty
      else { // Warning of the invalid input
        String[] msgA = new String[2];
          msgA[0] = "The data string is enpty";
          msgA[1] = "Writing operation is aborted";
          Handler.instance().popMessage(msgA, "Problem writing HW key", "warn");
       }
       return result;
    } //writeData()


     /**
      * Always reads the whole 212-byte area in one call and then copies out the requested slice,
      * so a single read costs the same for any field. Returns null if the read fails, if the type
      * is unknown, or if an exception is thrown.
      */
     public byte[] readData(int type) {
      byte[] result = null;
      int offset = 0;
      int length = 0;

      // 212 bytes covers addresses 0 through 211, the last one being the evaluation byte.
      byte[] bytes = new byte[212];
      short[] addresses = new short[]{0};
      short[] lengths = new short[]{212};


      try {
        long status = uniKey.UniKey_Read_Memory(handle, addresses, lengths, bytes);
        if (status == 0) {
          // data has been read, now split it out

          switch (type) {
            case VERSION:
              offset = 0;
              length = 1;
              break;
            case LEVEL:
              offset = 1;
              length = 1;
              break;
            case PASSWORD_STATUS:
              offset = 9;
              length = 1;
              break;
            case ACTIVE_STATUS:
              offset = 10;
              length = 1;
              break;
            case PASSWORD:
              offset = 11;
              length = 50;
              break;
            case HINT:
              offset = 61;
              length = 50;
              break;
            case USER:
              offset = 111;
              length = 50;
              break;
            case COMPANY:
              offset = 161;
              length = 50;
              break;
            case DATE:
              offset = 2;
              length = 7;
              break;
            case EVALUATION:
              offset = 211;
              length = 1;
              break;
          } //switch()

          // An unknown type leaves length at 0, so no slice is made and result stays null.
          if (length > 0) {
            byte[] temp = new byte[length];
            System.arraycopy(bytes, offset, temp, 0, length);
            // Remove the zero bytes
            result =
                UtilsLeo.removeAll(temp, (byte) 0);
          }
        }
        else { // Problem reading data
          String[] msgA;
          msgA = new String[3];
          msgA[0] = "Problem reading data from the Key";
          msgA[1] = "Error: " + describeError((int) status);
          Handler.instance().popMessage(msgA, "Problem reading HW key", "error");
        }
      }
      catch (Exception e) {
        logger.error("Problem reading data from USB dongle", e);
        result = null;
      }
      return result;
    } //readData()


    // Clear all data - set to all zeros

    public int clearAllDataFields(){
      // A single write of 212 zeros from address 0 covers every field in the map at once; the
      // library status is returned and a non-zero value is only logged.
      byte[] bytes = new byte[212];
      Arrays.fill(bytes, (byte) 0);
      short[] addresses = new short[]{0};
      short[] lengths = new short[]{212};
      int status = uniKey.UniKey_Write_Memory(handle,
                                           addresses,lengths,bytes);

      if (status != 0)
      {
        logger.warn("Problem clearing the fields");
      }
      return status;
    }


    public void logoff() {
      // Ends the session on the shared handle, so no other dongle call should follow on this
      // instance.
      long l = uniKey.UniKey_Logoff(handle);
      if (l != 0)
      {
        System.out.println("Logoff failed!");
      }
      System.out.println("Logoff UniKey");
    } //logoff()


    // Provides description for hardware key error codes
    private static String describeError(int code) {
        String result = "Unknown error";
        // For example, code 200 maps to index 0, "No UniKey dongle found", and 235 to the last
        // entry. Codes below 200 or above 235, such as 0x4d, fall outside the table and give
        // "Unknown error".
        int i = code - UniKeyIF.ERROR_BASE;
        if(i >= 0 && i < UniKeyIF.ERROR_MESSAGE.length) {
            result = UniKeyIF.ERROR_MESSAGE[i];
        }
        return result;
    }



    // Test Main ///////////////////////////////////////////////////
    public static void main(String[] args)
    {

    Handler.instance().configureLog();
    // Manual round-trip check that needs a plugged-in dongle: it clears memory, writes sample
    // values to nine fields, reads each one back and prints it, then logs off.
    KeyConnector uc = new KeyConnector();

        String[] test_string= {"2","1","0","1","NO_PASSWORD",
                                     "NO_HINT","TESTUSER","EXAMPLECORP",
                                     "0808111"};

        System.out.println("Writing data");
        for(int q = 0;q<test_string.length;q++){
          System.out.println(test_string[q]);
        }

        // Clear before writing
        uc.clearAllDataFields();

        // Clearing comes first because writeData writes only the string's own length, so leftovers
        // from earlier runs would otherwise show up in the read-back.
        uc.writeData(KeyConnector.VERSION,test_string[0]);
        uc.writeData(KeyConnector.LEVEL,test_string[1]);
        uc.writeData(KeyConnector.PASSWORD_STATUS,test_string[2]);
        uc.writeData(KeyConnector.ACTIVE_STATUS,test_string[3]);
        uc.writeData(KeyConnector.PASSWORD,test_string[4]);
        uc.writeData(KeyConnector.HINT,test_string[5]);
        uc.writeData(KeyConnector.USER,test_string[6]);
        uc.writeData(KeyConnector.COMPANY,test_string[7]);
        uc.writeData(KeyConnector.DATE,test_string[8]);



        System.out.println("Reading data back");
        String result = null;

        // new String fails if readData returned null, so a failed read stops the test here.
        byte[] byte_temp = uc.readData(KeyConnector.VERSION);
        result = new String(byte_temp);
        System.out.println("Read= " + result);

        byte_temp = uc.readData(KeyConnector.LEVEL);
        result = new String(byte_temp);
        System.out.println("Read= " + result);

        byte_temp = uc.readData(KeyConnector.PASSWORD_STATUS);
        result = new String(byte_temp);
        System.out.println("Read= " + result);

        byte_temp = uc.readData(KeyConnector.ACTIVE_STATUS);
        result = new String(byte_temp);
        System.out.println("Read= " + result);

      byte_temp = uc.readData(KeyConnector.PASSWORD);
        result = new String(byte_temp);
        System.out.println("Read= " + result);

        byte_temp = uc.readData(KeyConnector.HINT);
        result = new String(byte_temp);
        System.out.println("Read= " + result);

        byte_temp = uc.readData(KeyConnector.USER);
        result = new String(byte_temp);
        System.out.println("Read= " + result);

      byte_temp = uc.readData(KeyConnector.COMPANY);
        result = new String(byte_temp);
        System.out.println("Read= " + result);

      byte_temp = uc.readData(KeyConnector.DATE);
        result = new String(byte_temp);
        System.out.println("Read= " + result);


        // Logoff comes last because it ends the session that every call above relies on.
        uc.logoff();
    }  //main()

}
