package lordano.image.Camera;

/**
 * Reticle hit testing and moving, in panel pixel coordinates.
 */
public interface ReticleControllerIF {

	boolean isPointInside(int x, int y);

	void setReticleLocation(int x, int y);

	void setDiameter(double d);

	double getDiameter();

	/*
	 * Reticle can be filled (alpha 50%) or empty (alpha 100%)
	 */
	void setReticleType(int type);

	int getReticleType();

}
