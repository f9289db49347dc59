/*
 * Shared controller over the Numato GPIO link that remembers, for trigger outputs 0 to 4, whether
 * each pin was last set or cleared here. A cached state changes only when the set or clear command
 * reports success.
 */
package lordano.io;

public class GPIOTriggerController extends IOControllerNumato {

	/**
	 * Indexed by trigger number; each method rejects numbers of 5 or more, returning false.
	 */
	private boolean[]  triggerStates = new boolean[5];
	private static GPIOTriggerController instance;

	private GPIOTriggerController() {
		
	}
	
	public static GPIOTriggerController getInstance() {
		
		if(instance == null) instance = new GPIOTriggerController();
		return instance;
	}
	
	/**
	 * Reads only the cache and does not query the hardware.
	 */
	public boolean isTriggerOut(int trNumber) {
		
		boolean isActivated = false;
		if(trNumber < triggerStates.length ) {
			isActivated = triggerStates[trNumber];
		}
		return isActivated;			
	}
	
	public boolean setTriggerOut(int trNumber) {
		boolean isOk = false;
		
		if(trNumber < triggerStates.length ) {
			isOk = setGPIO(trNumber);
			if(isOk)triggerStates[trNumber] = true;
		}
		return isOk;
		
	}
	
	public boolean clearTriggerOut(int trNumber) {
		boolean isOk = false;
		if(trNumber < triggerStates.length ) {
			isOk = clearGPIO(trNumber);
			if(isOk) triggerStates[trNumber] = false;
		}
		return isOk;
		
	}

	public boolean getGPIOInTrigger(int trNumber) {
		
		boolean isActivated = false;
		
		if(trNumber < triggerStates.length ) {
			isActivated = triggerStates[trNumber];
		}
		return isActivated;		
	}
	
	public boolean isPortInitialized() {
		// The flag is static in the parent class, so all instances share it.
		return isInitialized;
	}
}
