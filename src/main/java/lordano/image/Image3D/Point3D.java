package lordano.image.Image3D;

import java.awt.Color;

/** A surface point: position and the colour of the image value there. */
final class Point3D {
	/**
	 * These are in plot units centred on the image middle; z grows with the pixel value.
	 */
	double x, y, z;
	Color color;

	Point3D(double x, double y, double z, Color color) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.color = color;
	}
}
