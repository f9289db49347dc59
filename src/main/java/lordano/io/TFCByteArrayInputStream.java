/*
 * A byte-array input stream that can jump to an absolute read position within its backing array.
 */
package lordano.io;

import java.io.ByteArrayInputStream;

public class TFCByteArrayInputStream extends ByteArrayInputStream
{
  public TFCByteArrayInputStream(byte[] byteArray)
  {
    super(byteArray);
  }

  public TFCByteArrayInputStream(byte[] byteArray, int offset, int length)
  {
    super(byteArray, offset, length);
  }

  /**
   * Returns false and leaves the position unchanged when position is not below getLength().
   */
  public synchronized boolean resetPosition(int position)
  {
    boolean success = false;
    if (getLength() > position)
    {
      this.pos = position;
      success = true;
    }
    return success;
  }

  /**
   * Counts the whole backing array, even when the offset/length constructor was used.
   */
  public int getLength() {
    if (this.buf == null) {
      return 0;
    }
    return this.buf.length;
  }
}
