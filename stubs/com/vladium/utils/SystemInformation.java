// Stand-in for the vladium.com SystemInformation JNI helper, written from the project's calls only;
// answers from the Java runtime (ProcessHandle), no native library.
package com.vladium.utils;

public class SystemInformation {
    /** Id of this Java process. */
    public static int getProcessID() {
        return (int) ProcessHandle.current().pid();
    }
}
