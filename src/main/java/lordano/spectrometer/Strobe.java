package lordano.spectrometer;

/**
 * Strobe settings; times are in microseconds.
 */
public class Strobe{

	public static final byte UP = 0;
	public static final byte DOWN = 1;

	/**
	 * For strobe
	 */
	public static final byte AFTER = 0;
	/**
	 * Values for beforeAfter; UP and DOWN above are the values for upDown.
	 */
	public static final byte BEFORE = 1;
	/**
	 * Whether the strobe is enabled
	 */
	private boolean enabled = false;
	/**
	 * Pulse width in microsec (typically about 20ms ---->20.000)
	 */
	private int pulseWidth = 20000;
	/**
	 * The Delay after enabling strobe until running FFT measurement
	 * in microsec.
	 */
	private int delay = 10000;
	/**
	 * If strobe is on UP or down flank off FFT control event
	 */
	private byte upDown = UP;
	/**
	 * Indicate strobe should happen after or before measurements
	 */
	private byte beforeAfter = AFTER;

	/**
	 * The no-argument constructor enables the strobe, unlike the field default of false.
	 */
	public Strobe(){
		this(true, 20000, 10000, UP, AFTER);
	}
	/**
	 * Values are stored as given, with no range check.
	 */
	public Strobe(boolean enabled, int pulseWidth, int delay, byte upDown, byte beforeAfter){
		this.enabled = enabled;
		this.pulseWidth = pulseWidth;
		this.delay = delay;
		this.upDown = upDown;
		this.beforeAfter = beforeAfter;

	}

	public void setEnable(boolean enabled){
		this.enabled = enabled;
	}

	public boolean isEnabled(){
		return enabled;
	}
	/**
	 * Pulse width in microsec
	 * @param pulseWidth
	 */
	public void setPulseWidth(int pulseWidth){
		this.pulseWidth = pulseWidth;
	}

	public int getPulseWidth(){
		return pulseWidth;
	}
	/**
	 * In microsec
	 * @param delay
	 */
	public void setDelay(int delay){
		this.delay = delay;
	}

	public int getDelay(){
		return delay;
	}

	public void setUpDown(byte upDown){
		this.upDown = upDown;
	}

	public byte getUpDown(){
		return upDown;
	}

	public void setBeforeAfter(byte beforeAfter){
		this.beforeAfter = beforeAfter;
	}

	public byte getBeforeAfter(){
		return beforeAfter;
	}
}
