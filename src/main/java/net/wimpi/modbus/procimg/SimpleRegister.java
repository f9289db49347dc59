package net.wimpi.modbus.procimg;

public class SimpleRegister extends SynchronizedAbstractRegister implements Register { 

  //constructors

  /**
  * constructs a new <tt>SimpleRegister</tt>
  * instance.
  */
  public SimpleRegister() {
    // Every register holds exactly two bytes, high byte first.
    m_Register = new byte[2];
  }//SimpleRegister

  /**
  * constructs a new <tt>SimpleRegister</tt>
  * instance with the given bytes.
  */
  public SimpleRegister(byte first_byte, byte second_byte) {
    // Allocates the two-byte array before the bytes are stored in it.
    this();
    m_Register[0] = first_byte;
    m_Register[1] = second_byte;
  }
  
	public SimpleRegister(int value) {
		// Only the low 16 bits of value are kept, so 0x12345 stores bytes 0x23 and 0x45.
		this();
  	setValue(value);
	}

	@Override
	public String toString() {
		String ret = "";
		ret = "Byte 1=" + m_Register[0] + ";byte 2= " + m_Register[1];
		return ret;
	}

  public static void main(String[] arg) {
  	SimpleRegister reg = new SimpleRegister((byte)0, (byte)0x04);
    System.out.println("register byte content: " + reg.toString());
    System.out.println("Short:" + reg.toShort() + " Unsinged short:" + reg.toUnsignedShort());
  }//static void main

}
