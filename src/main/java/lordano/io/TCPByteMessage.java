package lordano.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * A message read from a data server. Each server type has its reader, made by class name in
 * DataSourceClient; the reader fills in the name, content or error text of one message.
 */
public abstract class TCPByteMessage {
    protected String messageName;
    protected Object messageContent;
    protected String errorText;
    /**
     * Set when the object is created, not when readFrom completes.
     */
    protected long timeID = System.currentTimeMillis();
    /**
     * Stays 0.0 until setFixedParameter is called.
     */
    protected double fixedParameter;
    /**
     * Volatile so that a stop from another thread is seen by the thread blocked in readFrom.
     */
    protected volatile boolean stopped;

    /** Reads one message from the stream (blocking until it is complete or the reader is stopped). */
    public abstract void readFrom(InputStream in) throws IOException;

    /** True when a complete message was read. */
    public boolean isValid() {
        // A name together with only error text counts as valid. A name alone does not.
        return messageName != null && (messageContent != null || errorText != null);
    }

    public String getMessageName() {
        return messageName;
    }

    public Object getMessageContent() {
        return messageContent;
    }

    /** The server's error message, or null. */
    public String getErrorText() {
        return errorText;
    }

    /** Time the message was made, in ms. */
    public long getTimeID() {
        return timeID;
    }

    /** The value of the fixed variable (e.g. angle) the content was measured at. */
    public void setFixedParameter(double value) {
        fixedParameter = value;
    }

    public double getFixedParameter() {
        return fixedParameter;
    }

    /** Makes a blocked readFrom return. */
    public void stopMessageReader() {
        stopped = true;
    }
}
