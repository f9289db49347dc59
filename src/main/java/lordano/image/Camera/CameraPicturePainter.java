/*
 * Paints webcam frames for a WebcamPanel and draws a movable circular reticle, with an optional
 * measured value, over each frame. When no frame is available, paintPanel draws a placeholder
 * camera icon with a status line and the webcam name. When a frame arrives, paintImage scales or
 * mirrors it into a panel-sized buffer if needed, adds optional FPS, size and debug text, then
 * draws the reticle. The reticle's position is kept as fractions of the last painted image, so the
 * mouse handlers that call isPointInside and setReticleLocation depend on paintImage having run at
 * least once. Initial colour, type, size and position come from the shared ReticleProperties.
 */
package lordano.image.Camera;

import com.github.sarxos.webcam.WebcamPanel;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import lordano.utils.Constants;

/**
 * Acts both as the panel's painter and as the reticle controller that mouse handlers reach by
 * casting the painter.
 */
public class CameraPicturePainter implements WebcamPanel.Painter, ReticleControllerIF {

	// ====================================================================================================
	// Reticle types
	// ====================================================================================================
	public static final int FILLED_RETICLE = 0;
	public static final int EMPTY_RETICLE = 1;

	// ====================================================================================================
	// Private variables
	// ====================================================================================================
	private String webcamName = null;
	/**
	 * Time of the previous debug repaint in milliseconds; -1 means no repaint has been timed yet.
	 */
	private long lastPaintTime = -1;
	/**
	 * Last image drawn to the panel: either a panel-sized composite or the source frame itself;
	 * null until the first paintImage.
	 */
	private BufferedImage image = null;
	// ====================================================================================================
	// Reticle variables
	// ====================================================================================================
	private Ellipse2D.Double reticleShape;
	/**
	 * These fields are volatile so a value written by a setter on one thread is seen by the next
	 * paint on another.
	 */
	private volatile int reticleType;
	private volatile double diameter;
	/**
	 * Position of the reticle's bounding-box top-left corner, as fractions of the painted image's
	 * width and height.
	 */
	private volatile double reticleXFraction;
	private volatile double reticleYFraction;
	private volatile Color reticleColor;
	/**
	 * Drawn only when not blank; null disables the label.
	 */
	private String measurementValue; // this is the measured value to be
										// displayed on the image

	/**
	 * Constructor.
	 * 
	 */
	public CameraPicturePainter() {
		// Each paint reads these copies, so later changes to ReticleProperties do not reach an
		// existing painter.
		reticleColor = ReticleProperties.getInstance().getReticleColor();
		reticleType = ReticleProperties.getInstance().getReticleType();
		diameter = ReticleProperties.getInstance().getReticleSize();
		measurementValue = null;
		double[] position = ReticleProperties.getInstance().getReticlePosition();
		reticleXFraction = position[0];
		reticleYFraction = position[1];
	}

	@Override
	public void paintPanel(WebcamPanel panel, Graphics2D g2d) {

		assert panel != null;
		assert g2d != null;

		// Saved so the caller's antialiasing hint is restored at the end of the method.
		Object antialias = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, panel.isAntialiasingEnabled() ? RenderingHints.VALUE_ANTIALIAS_ON
				: RenderingHints.VALUE_ANTIALIAS_OFF);

		g2d.setBackground(Color.BLACK);
		g2d.fillRect(0, 0, panel.getWidth(), panel.getHeight());

		// Top-left corner that centres a 70x40 icon; for a 400x300 panel this gives w=165, h=130.
		int w = (panel.getWidth() - 70) / 2;
		int h = (panel.getHeight() - 40) / 2;

		g2d.setStroke(new BasicStroke(2));

		g2d.setColor(Color.LIGHT_GRAY);
		g2d.fillRoundRect(w, h, 70, 40, 10, 10);

		g2d.setColor(Color.WHITE);
		g2d.fillOval(w + 5, h + 5, 30, 30);

		g2d.setColor(Color.LIGHT_GRAY);
		g2d.fillOval(w + 10, h + 10, 20, 20);

		g2d.setColor(Color.WHITE);
		g2d.fillOval(w + 12, h + 12, 16, 16);

		g2d.fillRoundRect(w + 50, h + 5, 15, 10, 5, 5);

		g2d.fillRect(w + 63, h + 25, 7, 2);
		g2d.fillRect(w + 63, h + 28, 7, 2);
		g2d.fillRect(w + 63, h + 31, 7, 2);

		g2d.setColor(Color.DARK_GRAY);
		g2d.setStroke(new BasicStroke(3));

		// Cross over the whole panel to mark that no live image is shown.
		g2d.drawLine(0, 0, panel.getWidth(), panel.getHeight());
		g2d.drawLine(0, panel.getHeight(), panel.getWidth(), 0);

		String text = null;
		// Error takes precedence over starting; any other state is reported as having no image.
		if (panel.isErrored()) {

			text = "DEVICE_ERROR";

		} else if (panel.isStarting()) {

			text = "INITIALIZING_DEVICE";

		} else {

			text = "NO_IMAGE";
		}

		FontMetrics metrics = g2d.getFontMetrics(panel.getFont());
		int waitWidth = metrics.stringWidth(text);
		int waitHeight = metrics.getHeight();

		int tx = (panel.getWidth() - waitWidth) / 2;
		// Places the status line one text height above the icon.
		int ty = h - waitHeight;

		g2d.setFont(panel.getFont());
		g2d.setColor(Color.WHITE);
		g2d.drawString(text, tx, ty);

		// The webcam name is looked up once and cached for later paints.
		if (webcamName == null) {

			webcamName = panel.getWebcam().getName();
		}

		text = webcamName;

		waitWidth = metrics.stringWidth(text);
		waitHeight = metrics.getHeight();

		tx = (panel.getWidth() - waitWidth) / 2;
		// The name goes one more line above the status text.
		ty = h - 2 * waitHeight;

		g2d.drawString(text, tx, ty);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias);
	}

	@Override
	public void paintImage(WebcamPanel panel, BufferedImage sourceImage, Graphics2D g2d) {
		assert panel != null;
		assert sourceImage != null;
		assert g2d != null;

		int width = panel.getWidth();
		int height = panel.getHeight();
		int sourceWidth = sourceImage.getWidth();
		int sourceHeight = sourceImage.getHeight();

		// Both hints are saved here and restored after the overlays, before the reticle is drawn.
		Object antialias = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Object rendering = g2d.getRenderingHint(RenderingHints.KEY_RENDERING);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);

		g2d.setBackground(Color.BLACK);

		g2d.setColor(Color.BLACK);
		g2d.fillRect(0, 0, width, height);

		Rectangle bounds = new Rectangle();

		// NONE keeps the source size, FILL stretches to the panel and FIT keeps the aspect ratio
		// inside the panel.
		switch (panel.getDrawMode()) {

		case NONE:

			bounds = new Rectangle(0, 0, sourceImage.getWidth(), sourceImage.getHeight());
			break;

		case FILL:

			bounds = new Rectangle(0, 0, width, height);
			break;

		case FIT:

			// The larger ratio decides the scale; a 640x480 frame in a 320x320 panel gives scale
			// 2, a 320x240 draw area, ax=0 and ay=40.
			double scale = Math.max((double) sourceWidth / (double) width, (double) sourceHeight / (double) height);

			double drawWidth = sourceWidth / scale;
			double drawHeight = sourceHeight / scale;

			double ax = (width - drawWidth) / 2;
			double ay = (height - drawHeight) / 2;

			bounds = new Rectangle((int) ax, (int) ay, (int) drawWidth, (int) drawHeight);
			break;
		}

		// Releases resources of the previous buffer before it is replaced.
		if (image != null) {
			image.flush();
		}

		// A new buffer is built only when the frame must be resized or mirrored; otherwise the
		// source frame is drawn as is.
		if (bounds.width != sourceImage.getWidth() || bounds.height != sourceImage.getHeight() || panel.isMirrored()) {

			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice gd = ge.getDefaultScreenDevice();
			GraphicsConfiguration configuration = gd.getDefaultConfiguration();

			Graphics2D gg = null;

			try {

				// The buffer has the panel's size, so reticle fractions are then relative to the
				// panel rather than to the frame.
				this.image = configuration.createCompatibleImage(width, height);

				gg = this.image.createGraphics();
				// Src composite overwrites the pixels instead of blending with them.
				gg.setComposite(AlphaComposite.Src);

				for (Map.Entry<RenderingHints.Key, Object> hint : panel.getImageRenderingHints().entrySet()) {

					gg.setRenderingHint(hint.getKey(), hint.getValue());
				}

				gg.setBackground(Color.BLACK);

				gg.setColor(Color.BLACK);
				gg.fillRect(0, 0, width, height);

				int sx1 = 0;
				int sx2 = sourceWidth;

				int dx1 = bounds.x;
				int dx2 = bounds.x + bounds.width;
				int dy1 = bounds.y;
				int dy2 = bounds.y + bounds.height;

				// Swapping the source x bounds flips the frame horizontally during the drawImage
				// call.
				if (panel.isMirrored()) {

					sx1 = sourceWidth;
					sx2 = 0;
				}

				gg.drawImage(sourceImage, dx1, dy1, dx2, dy2, sx1, 0, sx2, sourceHeight, null);

			} finally {

				if (gg != null) {

					gg.dispose();
				}
			}

		} else {

			this.image = sourceImage;
		}

		// Drawn at the origin because any scaling and centring already happened in the buffer, or
		// the bounds match the frame.
		g2d.drawImage(image, 0, 0, null);

		// ----

		if (panel.isFPSDisplayed()) {

			String text = String.format("FPS: %.1f", panel.getWebcam().getFPS());

			int tx = 5;
			int ty = height - 5;

			g2d.setFont(panel.getFont());
			g2d.setColor(Color.BLACK);
			g2d.drawString(text, tx + 1, ty + 1);
			g2d.setColor(Color.WHITE);
			g2d.drawString(text, tx, ty);
		}

		// ----

		if (panel.isImageSizeDisplayed()) {

			// The character between the numbers is a multiplication sign, giving text like 640⨯480
			// px.
			String text = String.format("%d\u2a2f%d px", sourceWidth, sourceHeight);

			FontMetrics metrics = g2d.getFontMetrics(panel.getFont());

			int tx = width - metrics.stringWidth(text) - 5;
			int ty = height - 5;

			g2d.setFont(panel.getFont());
			g2d.setColor(Color.BLACK);
			g2d.drawString(text, tx + 1, ty + 1);
			g2d.setColor(Color.WHITE);
			g2d.drawString(text, tx, ty);
		}

		// ----

		if (panel.isDisplayDebugInfo()) {

			// The first timed repaint only records the time; the rate is shown from the second one
			// on.
			if (lastPaintTime < 0) {

				lastPaintTime = System.currentTimeMillis();

			} else {

				long now = System.currentTimeMillis();
				// The rate is the inverse of the gap since the previous paint; a 40 ms gap gives
				// 25.0.
				double rps = (double) 1000 / (double) (now - lastPaintTime);
				lastPaintTime = now;

				String textDebug = String.format("DEBUG: repaints per second: %.1f", rps);

				int tx = 5;
				int ty = 15;

				g2d.setFont(panel.getFont());
				g2d.setColor(Color.BLACK);
				g2d.drawString(textDebug, tx + 1, ty + 1);
				g2d.setColor(Color.WHITE);
				g2d.drawString(textDebug, tx, ty);
			}
		}

		// ----

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, rendering);
		// ----

		Graphics2D g2 = g2d;

		// There is a reticle image that needs drawing
		g2.setPaint(reticleColor);
		// The fractions are applied to the painted image's size; at 640x480 with 0.5, 0.5 the
		// bounding box starts at 320,240 and, with a diameter of 20, its centre is at 330,250.
		int w = image.getWidth();
		int h = image.getHeight();
		double x = w * reticleXFraction;
		double y = h * reticleYFraction;
		double d = diameter;
		// Stored so isPointInside can test mouse positions against the shape from the last paint.
		reticleShape = new Ellipse2D.Double(x, y, d, d);
		// A type other than these two constants draws no circle, only the centre lines.
		if (reticleType == FILLED_RETICLE) { // filled reticle with 50% opacity
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			g2.fill(reticleShape);
		} else if (reticleType == EMPTY_RETICLE) { // outlined reticle with 100% opacity
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
			g2.draw(reticleShape);
		}
		// identify the center of the reticle with 4 lines
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		// For a diameter of 20, l is 17, so each line runs from 2 px off the centre to 7 px past
		// the rim.
		double l = diameter / 2 + 5 + 2; // length of center lines
		double x0 = x + diameter / 2;
		double y0 = y + diameter / 2;
		Line2D line = new Line2D.Double(x0 - 2, y0, x0 - l, y0); // -X
		g2.draw(line);
		line = new Line2D.Double(x0 + 2, y0, x0 + l, y0); // +X
		g2.draw(line);
		line = new Line2D.Double(x0, y0 - 2, x0, y0 - l); // -Y
		g2.draw(line);
		line = new Line2D.Double(x0, y0 + 2, x0, y0 + l); // +Y
		g2.draw(line);

		// draw the measured value centered below the reticle center
		if (StringUtils.isNotBlank(measurementValue)) {
			x0 = x + diameter / 2;
			y0 = y + diameter / 2;
			FontMetrics m = g2d.getFontMetrics(Constants.title_font);
			int stringHeight = m.getHeight();
			double stringWidth = m.stringWidth(measurementValue);
			double stringPosX = x0 - stringWidth / 2;
			int y_offset = 10;
			double stringPosY = y0 + stringHeight + y_offset;
			g2d.setFont(Constants.title_font);
			g2d.setColor(Color.BLACK);
			g2d.drawString(measurementValue, (float) stringPosX, (float) stringPosY);
		}
	}

	/**
	 * Returns null before the first frame has been painted.
	 */
	public BufferedImage getCurrentImage() {
		return this.image;
	}

	@Override
	public void setDiameter(double diameter) {
		this.diameter = diameter;
	}

	@Override
	public double getDiameter() {
		return this.diameter;
	}

	@Override
	public void setReticleType(int type) {
		this.reticleType = type;
	}

	@Override
	public int getReticleType() {
		return this.reticleType;
	}

	/**
	 * Returns false until a frame has been painted, since the shape is built only in paintImage.
	 */
	@Override
	public boolean isPointInside(int x, int y) {
		boolean contains = false;
		if (reticleShape != null) {
			contains = reticleShape.contains(x, y);
		}
		return contains;
	}

	/**
	 * Needs a painted image; the given point, in panel pixels, becomes the new top-left of the
	 * reticle's bounding box, so x=320 on a 640-wide image gives 0.5.
	 */
	@Override
	public void setReticleLocation(int x, int y) {
		double xPos = x;
		double w = image.getWidth();
		reticleXFraction = xPos / w;
		double yPos = y;
		double h = image.getHeight();
		reticleYFraction = yPos / h;
	}

	/**
	 * Returns a new array each call, so changing it does not move the reticle.
	 */
	public double[] getReticleLocationFraction() {
		double[] position = new double[2];
		position[0] = reticleXFraction;
		position[1] = reticleYFraction;
		return position;
	}

	public Color getReticleColor() {
		return reticleColor;
	}

	public void setReticleColor(Color reticleColor) {
		this.reticleColor = reticleColor;
	}

	public void setMeasurementValue(String value) {
		this.measurementValue = value;
	}

}
