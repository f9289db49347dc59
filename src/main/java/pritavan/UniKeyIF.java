/*
 * Holds the text messages for dongle error codes. The text for a code is found by subtracting
 * ERROR_BASE from it and using the result as an index into ERROR_MESSAGE, as
 * KeyConnector.describeError does. NET_ERROR_MESSAGE is a second list of network-related messages,
 * and no base offset is declared for it here.
 */
package pritavan;

public interface UniKeyIF {

    // ++ ERROR equivalents
    static final int  ERROR_BASE                   = 200;
    /**
     * Position matters: entry i describes code ERROR_BASE + i, so the 36 entries cover codes 200
     * to 235, and inserting or removing one shifts every later mapping.
     */
    public  static final String[]  ERROR_MESSAGE  = {
      "No UniKey dongle found",
      "Found UniKey dongle, but basic password is wrong",
      "Wrong password or UniKey HID",
      "Set UniKey ID failed",
      "Read/Write address or length is wrong",
      "Unknown command",
      "Read memory failed",
      "Write memory failed",
      "Random number failed",
      "Get seed code failed",
      "Calculate failed",
      "Need open dongle before operating dongle",
      "Too many open dongles (>16)",
      "No more dongles found",
      "Find was not used before FindNext",
      "License module error",
      "Arithmetic instruction Error",
      "Arithmetic operator Error",
      "Const number can't use on first arithmetic instruction",
      "Const number can't use on last arithmetic instruction",
      "Const number > 63",
      "The key in the key storage is wrong",
      "Advanced passwords (password3 and passowrd4) not verified",
      "Wrong key storage number",
      "Generate new password failed",
      "Read UpdateTag failed",
      "Write UpdateTag failed",
      "Encrypt data failed",
      "Decrypt datafailed",
      "Get UniKey time failed",
      "Set UniKey time failed",
      "Write time module error",
      "The specific time is before the module\u00a1\u00afs start time",
      "The real time module is not null, this error is returned when write once flag is set",
      "The specific time is later than the module\u00a1\u00afs end time, or the module is expired",
      "Dongle Already Locked (when lock twice or open after lock)"
    }; // ERROR_MESSAGE
    // -- ERROR equivalents

    static final String[]  NET_ERROR_MESSAGE  = {
      "Memory allocation error",
      "Send error",
      "Receive error",
      "Communication message is modified/corrupted",
      "Setup socket error",
      "The client already exists, per this mode",
      "The number of clients reach the limitation",
      "The client is in the black list",
      "The client is not in the white list",
      "The message packet was changed",
      "The server has already started",
      "Cannot initialize the socket",
      "Cannot bind the port with the socket",
      "Cannot start listening with the socket",
      "Start udp server failed",
      "Message is too long",
      "Cannot connect to remote netunikey server",
      "The client is discarded by the server"
    }; // NET_ERROR_MESSAGE
} //interface
