package net.wimpi.modbus.procimg;

/**
 * Stands in for jamod 1.2's ProcessImage interface (which comes after it on the classpath), with
 * resetImage, which the project's process images implement and the in-situ request handling calls
 * before a new request.
 */
public interface ProcessImage {

  /**
   * Range getters take a start offset and a count; IllegalAddressException is declared for
   * references the image does not hold.
   */
  DigitalOut[] getDigitalOutRange(int offset, int count) throws IllegalAddressException;

  DigitalOut getDigitalOut(int ref) throws IllegalAddressException;

  int getDigitalOutCount();

  DigitalIn[] getDigitalInRange(int offset, int count) throws IllegalAddressException;

  DigitalIn getDigitalIn(int ref) throws IllegalAddressException;

  int getDigitalInCount();

  InputRegister[] getInputRegisterRange(int offset, int count) throws IllegalAddressException;

  InputRegister getInputRegister(int ref) throws IllegalAddressException;

  int getInputRegisterCount();

  /**
   * The get...Count methods give the number of elements of each kind the image holds.
   */
  Register[] getRegisterRange(int offset, int count) throws IllegalAddressException;

  Register getRegister(int ref) throws IllegalAddressException;

  int getRegisterCount();

  /**
   * Returns the image to idle; fully also clears its output data.
   */
  void resetImage(boolean fully);
}
