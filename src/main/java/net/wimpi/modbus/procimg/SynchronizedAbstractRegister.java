package net.wimpi.modbus.procimg;

public abstract class SynchronizedAbstractRegister 
implements Register {
  //instance attributes
  protected byte[] m_Register;

	public int getValue() {
		// Reads the two bytes as big-endian unsigned, so bytes 0x01, 0x02 give 258 and 0xFF, 0xFF
		// give 65535.
		return ((m_Register[0] & 0xFF) << 8 |
				 (m_Register[1] & 0xFF));
	}

  /**
  * returns an unsigned 16-bit short
  * (unsing an int) as the register value.
  *
  * @return the value as an int.
  */
  public final int toUnsignedShort() {
  	return ((m_Register[0] & 0xFF) << 8 |
  		     (m_Register[1] & 0xFF));
  }//toUnsignedShort

  /**
  * sets the register value by the given
  * 16-bit unsigned short, represented by an int.
  *
  * @param v an int the given unsigned short value.
  */
  public final synchronized void setValue(int v) {
		// Bits above 16 are dropped, so 70000 is stored as 4464 (0x1170).
		m_Register[0] = (byte) (0xFF & (v >> 8));
		m_Register[1] = (byte) (0xFF & v);
  }//setValue

  /**
  * implements <tt>toShort</tt> from
  * <tt>Register</tt>.
  */
  public final short toShort() {
    // The high byte keeps its sign, so bytes 0xFF, 0xFE give -2, while toUnsignedShort gives
    // 65534.
    return (short) (((int) m_Register[0]) << 8 | (((int) m_Register[1]) & 0xff));
  }//toShort

  /**
  * sets the register by the given short value.
  */
  public final synchronized void setValue(short v) {
    // Only this overload allocates the array when it is missing; the others assume it exists.
    if (m_Register == null) {
      m_Register = new byte[2];
    }
    m_Register[0] = (byte)((v >> 8) & 0xFF);
    m_Register[1] = (byte) (v & 0xFF);
  }//setValue

  /**
  * sets the register value by the first two
  * of the given bytes.
  */
  public final synchronized void setValue(byte[] v) {
    // A null array throws NullPointerException here; bytes past the first two are ignored.
    if (v.length < 2) {
      throw new IllegalArgumentException();
    }
    m_Register[0] = v[0];
    m_Register[1] = v[1];
  }//setValue

  /**
  * implements toBytes from Register,
  * subclassess need to override if necessary. Returns the internal array, not reliable for synchronization
  */
  public byte[] toBytes() {
    // Callers share this array, so writing to it changes the register without taking the lock.
    return m_Register;
  }//toBytes
}
