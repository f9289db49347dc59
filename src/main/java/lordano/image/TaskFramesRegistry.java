/*
 * Keeps one shared static map from frame ID to task frame. activateFrame either brings a
 * registered, still displayable frame forward with the new image or builds one through
 * startNewFrame and registers it. The removal methods stop each frame's thread as they drop it,
 * and handleActivation switches focus listening between registered frames.
 */
package lordano.image;

import ij.ImagePlus;

import java.awt.Frame;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Maintain the registry of the TFCTaskFrames. 
 * 
 */

public class TaskFramesRegistry {

    /**
     * Keys are the frames' getFrameID values; the map stays null until the first addFrame, so
     * every reader checks for null first.
     */
    private static HashMap frames;

    private TaskFramesRegistry() {
    }

    public static TFCTaskFrame getFrame(String key) {
	TFCTaskFrame frm = null;

	if (frames != null) {
	    if (frames.containsKey(key))
		frm = (TFCTaskFrame) frames.get(key);
	}
	return frm;
    }

    public static void addFrame(TFCTaskFrame frm) {

	if (frames == null)
	    frames = new HashMap();

	// On a duplicate ID the frame already registered is kept and the new one is not stored.
	if (frames.get(frm.getFrameID()) == null) {
	    frames.put(frm.getFrameID(), frm);
	}
    }

    public static void removeAndStopFrame(String key) {
	TFCTaskFrame frm;

	if (frames != null) {
	    if (frames.containsKey(key)) {
		frm = (TFCTaskFrame) frames.remove(key);
		if (frm != null) {
		    frm.stopThread();
		}
	    }
	}
    }

    public static void removeAndStopAll() {
	if (frames != null && !frames.isEmpty()) {
	    TFCTaskFrame frm;
	    Iterator it = frames.values().iterator();
	    while (it.hasNext()) {
		frm = (TFCTaskFrame) it.next();
		if (frm != null) {
		    if (frm.isAlive())
			frm.stopThread();

		    if (frm.isDisplayable()) {
			frm.setVisible(false);
			frm.dispose();
		    }
		}
	    }
	    // The map is cleared only after the loop, so the iterator never sees it change.
	    frames.clear();
	}
    }

    public static void activateFrame(String key, ImagePlus imp) {
	TFCTaskFrame frm;

	if (frames != null && !frames.isEmpty()) {
	    if (frames.containsKey(key)) {
		frm = (TFCTaskFrame) frames.get(key);
		// A registered frame that is no longer displayable is removed and replaced by a new one,
		// which addFrame then registers under the key.
		if (frm != null && frm.isDisplayable()) {
		    frm.refresh(imp);
		    frm.setExtendedState(Frame.NORMAL);
		    frm.enableFocusListener();
		    frm.pack();
		    frm.toFront();
		} else {
		    frames.remove(key);
		    frm = startNewFrame(key, imp);
		}
	    } else {
		frm = startNewFrame(key, imp);
	    }

	} else {
	    frm = startNewFrame(key, imp);
	}

	if (frm != null) {
	    addFrame(frm);
	}
    }

    public static TFCTaskFrame startNewFrame(String key, ImagePlus imp) {
	TFCTaskFrame frm = null;

	// The three contrast keys share ContrastAdjuster, which receives the key itself; contrast and
	// threshold frames first record an action in the history. Any other key returns null, so
	// activateFrame registers nothing.
	if (key.equals("Contrast Adjuster") || key.equals("Window Level")
		|| key.equals("Color Balance")) {
	    ImageActionsHistory.instance().addAction(imp, imp.getTitle(), 1);
	    frm = new ContrastAdjuster(imp, key);
	} else
	    if (key.equals("Threshold_frame")) {
		ImageActionsHistory.instance().addAction(imp, imp.getTitle(), 1);
		frm = new ThresholdAdjusterDialog(imp);
	    } else
		if (key.equals("histogram_frame")) {
		    frm = new LiveHistogram(imp);
		}

	return frm;
    }

    // make sure only the frame registered under the given key keeps listening for focus events
    public static void handleActivation(String excludedKey) {
	// Returns early when no frame other than the one under excludedKey is registered.
	if (frames == null || frames.isEmpty()
		|| (frames.size() == 1 && frames.containsKey(excludedKey)))
	    return;

	TFCTaskFrame frm;

	Iterator it = frames.values().iterator();
	while (it.hasNext()) {
	    frm = (TFCTaskFrame) it.next();
	    if (frm != null && frm.isActive()
		    && !frm.getFrameID().equals(excludedKey)) {
		frm.disableFocusListener();
	    }
	}

	if (frames.containsKey(excludedKey)) {
	    frm = (TFCTaskFrame) frames.get(excludedKey);
	    // The excluded frame gets its focus listener back only if it is still displayable.
	    if (frm != null && frm.isDisplayable())
		frm.enableFocusListener();
	    return;
	}
    }
}
