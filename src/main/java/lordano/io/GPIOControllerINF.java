/*
 * Contract for reading and setting a GPIO channel by byte.
 */
package lordano.io;

public interface GPIOControllerINF {
	
	public byte getGPIOStatus(byte channel);
	public boolean setGPIO(byte channel, byte value);
	
}
