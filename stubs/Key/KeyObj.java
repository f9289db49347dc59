// Stand-in for the UniKey dongle SDK (Key.KeyObj), written from the project's calls only.
// No dongle is present here: every call answers "no UniKey dongle found" (code 200) and touches nothing.
package Key;

public class KeyObj {
    /** Status of the UniKey calls when no dongle is attached (UniKeyIF.ERROR_BASE + 0). */
    public static final int NO_UNIKEY = 200;

    public int UniKey_Find(short[] handle, int[] userID, int[] versionLevel) { return NO_UNIKEY; }

    public int UniKey_Find_Next(short[] handle, int[] userID, int[] versionLevel) { return NO_UNIKEY; }

    public int UniKey_User_Logon(short[] handle, short[] basicPassword, short[] userKey) { return NO_UNIKEY; }

    public int UniKey_Read_SoftID(short[] handle, int[] softID) { return NO_UNIKEY; }

    public int UniKey_Read_Memory(short[] handle, short[] addresses, short[] lengths, byte[] data) { return NO_UNIKEY; }

    public int UniKey_Write_Memory(short[] handle, short[] addresses, short[] lengths, byte[] data) { return NO_UNIKEY; }

    public int UniKey_Logoff(short[] handle) { return NO_UNIKEY; }
}
