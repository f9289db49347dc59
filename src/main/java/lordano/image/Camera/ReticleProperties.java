/*
 * Holds one shared set of reticle settings and display flags, created on the first getInstance
 * call. CameraPicturePainter reads the colour, type, size and position when it is built, and
 * ReticleSettingPanel reads and writes the docked and result-display flags.
 */
package lordano.image.Camera;

import java.awt.Color;

public class ReticleProperties {
	public static String RETICLE_COLOR = "reticle_color";
	public static String RETICLE_TYPE = "reticle_type";
	public static String RETICLE_POSITION = "reticle_position";
	public static String RETICLE_SIZE = "reticle_size";
	public static String IMAGE_DOCKED = "image_docked";
	public static String RESULTS_DISPLAY = "results_display";

	/**
	 * Built lazily on the first call to getInstance and then shared by every caller.
	 */
	private static ReticleProperties instance;

	private Color reticleColor;
	private double reticleSize;
	private double[] reticlePosition;
	/**
	 * Not set in the constructor, so it starts at 0, the value of
	 * CameraPicturePainter.FILLED_RETICLE.
	 */
	private int reticleType;
	private boolean loaded;
	private boolean docked;
	private boolean resultDisplayed;
	private boolean updated;

	/**
	 * Defaults are a red reticle 20 pixels wide placed at half the image width and height.
	 */
	private ReticleProperties() {
		// hard code some values
		reticleColor = Color.RED;
		reticleSize = 20.0;
		reticlePosition = new double[2];
		reticlePosition[0] = 0.5;
		reticlePosition[1] = 0.5;
		loaded = false;
		docked = false;
		resultDisplayed = false;
	}

	public static ReticleProperties getInstance() {
		if (instance == null) {
			instance = new ReticleProperties();
		}
		return instance;
	}

	public void setReticleColor(Color reticleColor) {
		this.reticleColor = reticleColor;
	}

	public Color getReticleColor() {
		return reticleColor;
	}

	public void setReticleType(int reticleType) {
		this.reticleType = reticleType;
	}

	public int getReticleType() {
		return reticleType;
	}

	public void setReticleSize(double reticleSize) {
		this.reticleSize = reticleSize;
	}

	public double getReticleSize() {
		return reticleSize;
	}

	/**
	 * Copies only the first two values, so the argument needs at least two elements and later
	 * changes to it do not affect the stored position.
	 */
	public void setReticlePosition(double[] reticlePosition) {
		this.reticlePosition = new double[2];
		this.reticlePosition[0] = reticlePosition[0];
		this.reticlePosition[1] = reticlePosition[1];
	}

	/**
	 * Returns the stored array itself, so a caller that writes to it changes the shared position.
	 */
	public double[] getReticlePosition() {
		return reticlePosition;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setDocked(boolean docked) {
		this.docked = docked;
	}

	public boolean isDocked() {
		return docked;
	}

	public void setResultaDisplayed(boolean resultsDisplayed) {
		this.resultDisplayed = resultsDisplayed;
	}

	public boolean isResultDisplayed() {
		return resultDisplayed;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public boolean isUpdated() {
		return updated;
	}
}
