package lordano.image.Image3D;

/** A label placed at a position of the plot. */
final class Text3D {
	double x, y, z;
	String text;

	/**
	 * The text comes first, then its position in plot units.
	 */
	Text3D(String text, double x, double y, double z) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
