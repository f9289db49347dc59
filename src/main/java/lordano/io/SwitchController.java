/*
 * Wraps the Numato I/O controller as one shared instance for driving shutter switches over GPIO
 * lines and reading their state. Set and clear calls pass a pin and the line above it, and
 * failures are logged and reported as false.
 */
package lordano.io;

import org.apache.log4j.Category;

//Class implemented as a singleton 
public class SwitchController extends IOControllerNumato {
	private static Category logger = Category.getInstance(SwitchController.class);
	
	//The instance
	private static SwitchController instance = null;
	
	private SwitchController() {
		super();
	}

	/*
	 * Static method to allow lazy initialization of a singleton
	 */
	public static SwitchController getInstance() {
		// Created on the first request; later calls return the same object.
		if (instance == null) {
			instance = new SwitchController();
		}
		return instance;
	}

	
	public boolean switchShutter(boolean operate, int pin) {
		boolean operationSuceeded=false;
		try {
			// Passes pin and pin + 1 as the two arguments, e.g. pin 2 gives 2 and 3.
			if(operate)
				operationSuceeded=setGPIO(pin,pin+1);
			else
				operationSuceeded=clearGPIO(pin,pin+1);

		}catch(Exception e) {
			logger.error("Problem operating switch", e);
		}
		return operationSuceeded;
	}

	public boolean switchShutter(boolean operate) {
		boolean operationSuceeded=false;
		try {
			if(operate) 
				operationSuceeded=setGPIO(0,1);
			else
				operationSuceeded=clearGPIO(0,1);

		}catch(Exception e) {
			logger.error("Problem operating switch", e);
		}
		return operationSuceeded;
	}

	public boolean isEngaged() {
		int opStatus=0;
		opStatus=(readGPIO(1));
		return (opStatus==1);
	}
	
	public boolean isEngaged(int idx) {
		// Reads line idx + 1, matching the second argument switchShutter passes for pin idx.
		return (readGPIO(idx+1)==1);
	}

	public boolean isPortInitialized() {
		return isInitialized;
	}
	
	public static boolean isPortActive() {
		// The static and instance checks read the same inherited flag.
		return isInitialized;
	}

	
}
