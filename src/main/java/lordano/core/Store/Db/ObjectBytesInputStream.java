package lordano.core.Store.Db;

import java.io.IOException;
import java.io.InputStream;

/**
 *  Class for reading byte arrays into Java objects. The ObjectBytesInputStream
 *  can be used with the SerialObjectInputStream object to read objects from byte
 *  arrays.
 */
class ObjectBytesInputStream extends InputStream {

    /**
     * Standard Constructor.
     * @param input byte array to make objects from.
     */
    public ObjectBytesInputStream(byte[] input) {
        // Reads the whole array, from index 0 to input.length.
        this(input, 0, input.length);
    }

    /**
     * Constructor.
     * @param input byte array to make objects from.
     * @param offset offset in buffer to start reading from.
     * @param size        size of object.
     */
    private ObjectBytesInputStream(byte[] input, int offset, int size) {
        if (input == null) {
            throw new NullPointerException();
        } else if (offset + size > input.length || size < 0) {
            throw new IndexOutOfBoundsException();
        }
        // The caller's array is read in place. m_count is an end index, not a length: offset 10
        // with size 5 gives m_count 15.
        m_buf = input;
        m_pos = offset;
        m_count = offset + size;
    }

    @Override
    public int read() throws IOException {
        int tmpVal = -1;

        if (m_closed) {
            throw new IOException("Stream closed");
        }

        if (m_pos < m_count) {
            // The & 0xff turns byte -1 into 255, so -1 is returned only at end of data.
            tmpVal = m_buf[m_pos++] & 0xff;
        }
        return tmpVal;
    }

    @Override
    public int read(byte Buf[], int offSet, int len) throws IOException {
        int tmpLen = -1;

        if (Buf == null) {
            throw new NullPointerException();
        } else if (offSet < 0 || offSet + len > Buf.length || len < 0) {
            throw new IndexOutOfBoundsException();
        }

        if (m_closed) {
            throw new IOException("Stream closed");
        }

        // With nothing left this returns -1, even when len is 0.
        if (m_pos < m_count) {
            tmpLen = len;
            // Clamps to what remains: m_pos 90, m_count 100 and len 32 copies 10 bytes.
            if (tmpLen > m_count - m_pos) {
                tmpLen = m_count - m_pos;
            }

            System.arraycopy(m_buf, m_pos, Buf, offSet, tmpLen);
            m_pos += tmpLen;
        }
        return tmpLen;
    }

    @Override
    public long skip(long pSkipBy) throws IOException {
        long tmpRval = 0;

        if (m_closed) {
            throw new IOException("Stream closed");
        }

        // A zero or negative skip moves nothing and returns 0.
        if (pSkipBy > 0) {
            tmpRval = pSkipBy;

            if (pSkipBy > m_count - m_pos) {
                tmpRval = m_count - m_pos;
            }

            // The cast keeps every bit because tmpRval is at most m_count - m_pos.
            m_pos += (int) tmpRval;
        }
        return tmpRval;
    }

    @Override
    public int available() throws IOException {
        if (m_closed) {
            throw new IOException("Stream closed");
        }
        return m_count - m_pos;
    }

    @Override
    public void close() {
        // The array is kept, but read, skip and available throw from now on.
        m_closed = true;
    }

    @Override
    public boolean markSupported() {
        // The mark and reset methods of InputStream cannot be used on this stream.
        return false;
    }

    //***** Private Data *****//
    /** Array to hold data. */
    private byte[] m_buf;
    /** Current position in byte array. */
    private int m_pos;
    /** Total count in byte array. */
    private int m_count;
    /** Flag set to true when stream closed. */
    private boolean m_closed;
}
