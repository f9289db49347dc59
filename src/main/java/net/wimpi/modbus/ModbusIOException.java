package net.wimpi.modbus;

public class ModbusIOException
    extends ModbusException {

  private boolean m_EOF = false;
  /**
   * Defaults to 3 unless the three-argument constructor supplies a code; no setter changes it
   * later.
   */
  private byte m_exceptionCode = 3;

  public ModbusIOException() {
  }

  public ModbusIOException(String msg) {
    super(msg);
  }

  /**
   * The flag marks whether the failure was an end-of-stream condition rather than a general I/O
   * error.
   */
  public ModbusIOException(boolean b) {
    m_EOF = b;
  }

  public ModbusIOException(String msg, boolean b) {
    super(msg);
    m_EOF = b;
  }

  public ModbusIOException(String msg, boolean b, byte exceptionCode) {
    super(msg);
    m_EOF = b;
    m_exceptionCode = exceptionCode;
  }

  /**
   * Tests if this <tt>ModbusIOException</tt> has been EOF.
   *
   * @return true if EOF, false otherwise.
   */
  public boolean isEOF() {
    return m_EOF;
  }

  /**
   * Sets this <tt>ModbusIOException</tt> causing an EOF.
   *
   * @param b a bool identifying an EOF incident.
   */
  public void setEOF(boolean b) {
    m_EOF = b;
  }
  
  /**
   * return the exception code occurred during the communication 
   * 
   * @return the exception Code 
   */
  public byte getExceptionCode(){
	  return m_exceptionCode;
  }

}
