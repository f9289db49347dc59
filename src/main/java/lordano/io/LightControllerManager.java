/*
 * A single shared register of light controllers that forwards each request to the current one.
 * Every method holds the manager's lock, so calls from different threads reach the controllers one
 * at a time. With no controller, requests give false, 0, {0, 0} or a null lamp name, so callers
 * can ask before any controller has been added.
 */
package lordano.io;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the light controllers found (lamp boards, spectrometers with lamp outputs) and passes
 * requests to the current one.
 */
public final class LightControllerManager {
    private static LightControllerManager instance;
    private final List<LightControllerINF> controllers = new ArrayList<>();
    private LightControllerINF current;

    private LightControllerManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one manager.
     */
    public static synchronized LightControllerManager getInstance() {
        if (instance == null) {
            instance = new LightControllerManager();
        }
        return instance;
    }

    /** Adds a controller once; the first one added becomes current. */
    public synchronized void addController(LightControllerINF controller) {
        // Null is ignored, and a controller already held (by equals) is not added twice, so the
        // indices stay stable.
        if (controller != null && !controllers.contains(controller)) {
            controllers.add(controller);
            if (current == null) {
                current = controller;
            }
        }
    }

    public synchronized int getNumberControllers() {
        return controllers.size();
    }

    /** Selects the controller by its index; an index out of range keeps the current one. */
    public synchronized void setCurrentController(int index) {
        // With two controllers, for example, -1 or 2 leaves the selection unchanged.
        if (index >= 0 && index < controllers.size()) {
            current = controllers.get(index);
        }
    }

    public synchronized boolean isConnected() {
        return current != null && current.isConnected();
    }

    public synchronized boolean IsIntensityActivated() {
        return current != null && current.IsIntensityActivated();
    }

    public synchronized boolean setIntensity(byte lamp, int intensity, byte mode) {
        return current != null && current.setIntensity(lamp, intensity, mode);
    }

    public synchronized int[] getMinMaxValue(byte lamp) {
        // Without a controller, a new {0, 0} array is returned on each call.
        return current != null ? current.getMinMaxValue(lamp) : new int[] {0, 0};
    }

    public synchronized int getDuty(byte lamp) {
        return current != null ? current.getDuty(lamp) : 0;
    }

    public synchronized byte getDimmingType(byte lamp) {
        // Without a controller this reports 0, which the interface's dimming types read as PWM.
        return current != null ? current.getDimmingType(lamp) : 0;
    }

    public synchronized String getLampName(byte lamp) {
        return current != null ? current.getLampName(lamp) : null;
    }

    public synchronized int getNumberOfLamps() {
        // A count of 0 without a controller lets loops over the lamps run zero times.
        return current != null ? current.getNumberOfLamps() : 0;
    }

    public synchronized boolean setGPIO(byte line, byte value) {
        return current != null && current.setGPIO(line, value);
    }

    public synchronized byte getGPIOStatus(byte line) {
        return current != null ? current.getGPIOStatus(line) : 0;
    }
}
