/*
 * Declares how a spectrometer's trigger, strobe, measurement frequency and flash lamp are set and
 * read; each setter reports success as a boolean.
 */
package lordano.spectrometer;

public interface TriggerStrobeINF {

	public boolean setTrigger(Trigger trigger);

	public Trigger getTrigger();

	public boolean setSingleStrobe(Strobe strobe);

	public Strobe getStrobe();

	public boolean setMeasurementFrequency(int desiredFrequency);

	public int getMeasurementFrequency();
	
	public boolean setFlashLamp(Trigger trigger, Strobe strobe, int desiredFrequency);
	
	public boolean isFlashEnabled();
}
