package lordano.spectrometer;

/**
 * Trigger type and delay; delay is in microseconds.
 */
public class Trigger {

	public static final byte NO_TRIGGER = 0;
	public static final byte SOFTWARE_TRIGGER = 1;
	public static final byte EXTERNAL_TRIGGER = 2;
	/**
	 * Type of Trigger enum
	 */
	private byte type = NO_TRIGGER;
	/**
	 * Trigger delay in microseconds
	 */
	private int delay = 0;


	public Trigger(){
		// Defaults to NO_TRIGGER with no delay.
		this((byte)0, 0);
	}

	public Trigger(byte type, int delay){
		this.type = type;
		this.delay = delay;
	}
	/**
	 * Trigger type. NO_TRIGGER, SOFTWARE_TRIGGER, EXTERNAL_TRIGGER
	 * @return byte
	 */
	public byte getTriggerType(){
		return type;
	}
	/**
	 * Get trigger delay only if trigger is external
	 * @return int
	 */
	public int getDelay(){
		return delay;
	}

	public void setType(byte type){
		this.type = type;
	}

	public void setDelay(int delay){
		this.delay = delay;
	}
}
