package lordano.core.Store.Db;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *  Class for writing Java objects as byte data. The SerialObjectOutputStream is used
 *  to convert objects from any Serializable object into byte data. This class is
 *  a BYTE oriented OutputStream as opposed to a CHAR oriented Writer. It keeps
 *  the data in a list of fixed size blocks rather than one growing array.
 */
class SerialObjectOutputStream extends OutputStream {

    /**
     * Default Constructor
     */
    public SerialObjectOutputStream() {
        this(8192);
    }

    /**
     * Constructor.
     * @param pBufSize buffer size (unused; the block size is fixed).
     */
    private SerialObjectOutputStream(int pBufSize) {
        buf = new byte[blockSize];
    }

    /**
     * Actual write to file
     * @param pFile RandomAccessFile to write to.
     * @throws IOException thrown on I/O error.
     */
    public final void writeTo(RandomAccessFile pFile) throws IOException {
        if (blocks != null) {
            for (Iterator tmpIter = blocks.iterator(); tmpIter.hasNext();) {
                byte[] tmpEle = (byte[]) tmpIter.next();

                // Listed blocks are always full, because a buffer is moved to the list only when
                // count reaches blockSize.
                pFile.write(tmpEle, 0, blockSize);
            }
        }
        // Only the filled part of the current buffer is written.
        pFile.write(buf, 0, count);
    }

    /**
     * Return the size of the written buffer.
     * @return int  total number of bytes written
     */
    public final int size() {
        // For 20000 bytes this is 16384 in two full blocks plus 3616 in buf.
        return flushedCount + count;
    }

    /**
     * writes the specified byte to this byte array output stream.
     * @param pArg byte to write.
     * @throws IOException     thrown on I/O error.
     */
    @Override
    public void write(int pArg) throws IOException {
        if (closed) {
            throw new IOException("Stream m_closed");
        }

        // A full buffer is moved only when the next byte arrives, so count can equal blockSize
        // between calls.
        if (count == blockSize) {
            if (blocks == null) {
                blocks = new LinkedList();
            }
            blocks.addLast(buf);
            buf = new byte[blockSize];
            flushedCount += count;
            count = 0;
        }
        // Only the low 8 bits of pArg are stored.
        buf[count++] = (byte) pArg;
    }

    /**
     * writes len bytes from the specified byte array starting at offset
     * off to this byte array output stream.
     * @param pArray source array.
     * @param pStart offset in the source array.
     * @param pLen   number of bytes to write.
     * @throws IOException     thrown on I/O error.
     */
    @Override
    public void write(byte pArray[], int pStart, int pLen) throws IOException {
        if (pArray == null) {
            throw new NullPointerException();
        } else if (pStart < 0 || pStart + pLen > pArray.length || pLen < 0) {
            throw new IndexOutOfBoundsException();
        }

        if (closed) {
            throw new IOException("Stream closed");
        }

        // If the data does not fit, it is written byte by byte so that the buffer rotation above
        // runs: count 8000 with pLen 500 takes this path.
        if (count + pLen > blockSize) {
            for (int i = 0; i < pLen; i++) {
                write(pArray[pStart + i]);
            }
            return;
        }
        // An exact fit, such as count 8000 with pLen 192, fills the buffer to 8192 without
        // rotating it.
        System.arraycopy(pArray, pStart, buf, count, pLen);
        count += pLen;
    }

    /**
     * Mark this stream as closed.
     */
    @Override
    public void close() {
        // Only further writes are refused; size and writeTo still work after close.
        closed = true;
    }

    //***** Private Data *****//

    /** Block size for IO. */
    private int blockSize = 8192;
    
    /** Store to write to. */
    private LinkedList blocks;
    
    /** Current Buffer. */
    private byte[] buf;
    
    /** Number of bytes to write. */
    private int count;
    
    /** flushed count of bytes. */
    private int flushedCount;
    
    /** Stream closed flag. */
    private boolean closed;
}
