package rainbow;

/**
 * Memory map and texts of the Sentinel SuperPro key used by HardwareKeyConnector. Cells 0-7 are
 * the key's own; 8 version, 9 level, 10 password status, 11 activation; the text fields take
 * two bytes a cell from cell 12 on.
 */
public interface RainbowConstants {
    /**
     * Eight cells at two bytes each hold a password of up to 16 bytes.
     */
    int[] PASSWORD_CELL = { 12, 13, 14, 15, 16, 17, 18, 19 };
    /**
     * The hint follows the password directly and is also 16 bytes.
     */
    int[] HINT_CELL = { 20, 21, 22, 23, 24, 25, 26, 27 };
    /**
     * User and company names take 16 cells each, so each holds 32 bytes.
     */
    int[] USER_NAME_CELL = { 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43 };
    int[] COMPANY_NAME_CELL = { 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59 };
    /**
     * Four cells, 8 bytes, end the map at cell 63.
     */
    int[] DATE_CELL = { 60, 61, 62, 63 };

    /** Names of the fields by HardwareKeyConnector's index (0 version .. 8 date). */
    String[] DATA_TYPES = { "Software Version Type", "Software Level Type", "Password Status",
            "Key Initialization Status", "Password", "Hint", "User Name", "Company Name", "Subscription Date" };

    /** Texts of the driver's status codes, by code. */
    String[] ERROR_MESSAGE = { "Success", "Invalid function code", "Invalid packet", "Key not found",
            "Access denied", "Invalid memory address", "Invalid access code", "Port is busy", "Write not ready",
            "No port found", "Counter already zero", "Driver open error", "Driver not installed",
            "I/O communication error", "Packet too small", "Invalid parameter", "Memory access error",
            "Version not supported", "OS not supported", "Query too long", "Invalid command",
            "Memory alignment error", "Driver is busy", "Port allocation failure", "Port release failure",
            "Acquire port timeout", "Signal not supported", "Unknown machine", "System API error",
            "Unit not found", "Invalid port type", "Invalid machine type", "Invalid IRQ mask",
            "Invalid controller address", "Invalid port address", "Invalid port number" };
}
