package lordano.image.Image3D;

/** A position of the plot frame (axes and box corners). */
final class Vector3D {
	/**
	 * Box points lie at z = 0 or at the surface's full height.
	 */
	double x, y, z;

	Vector3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
