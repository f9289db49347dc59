/*
 * Samples the image on a grid of at most 64 by 64 points and turns each sample into a 3D point
 * whose height is its value scaled between the display minimum and maximum. It then opens a
 * 512-pixel window that draws this surface. run fills the shared grid, frame box and labels and
 * sets up the Projection3D. PlotPanel projects those shared fields on every paint, so run must
 * finish before the panel paints. Mouse drags and the wheel only change the projection's rotation
 * or scale and then repaint.
 */
package lordano.image.Image3D;

import ij.ImagePlus;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ColorModel;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * An interactive 3D surface plot of an image: the pixel values as heights, coloured by the image's
 * lookup table, drawn back to front. Dragging the mouse rotates the plot, the wheel zooms.
 */
public class Interactive3DSurfacePlot implements Runnable {
	/**
	 * SIZE is the side of the square panel in pixels; GRID caps the number of samples per axis.
	 */
	private static final int SIZE = 512, GRID = 64;
	private final ImagePlus m_image;
	private Point3D[][] m_grid;
	private Vector3D[] m_box;
	private Text3D[] m_labels;
	private Projection3D m_projection;

	public Interactive3DSurfacePlot(ImagePlus image) {
		m_image = image;
	}

	/** Builds the surface and opens its window. */
	public void run() {
		ImageProcessor ip = m_image.getProcessor();
		int w = m_image.getWidth(), h = m_image.getHeight();
		int nx = Math.min(GRID, w), ny = Math.min(GRID, h);
		// When max does not exceed min, max becomes min + 1 so the level never divides by zero; a
		// flat image then lies at level 0.
		double min = ip.getMin(), max = ip.getMax() > ip.getMin() ? ip.getMax() : ip.getMin() + 1;
		double side = SIZE * 0.6, height = side / 2;
		ColorModel cm = ip.getCurrentColorModel();
		boolean rgb = m_image.getType() == ImagePlus.COLOR_RGB;
		m_grid = new Point3D[ny][nx];
		for (int j = 0; j < ny; j++)
			for (int i = 0; i < nx; i++) {
				// Spreads samples evenly from the first to the last pixel: with w = 512 and nx =
				// 64, i = 1 gives px = 511 / 63 = 8 and i = 63 gives 511. Math.max keeps a
				// one-sample axis from dividing by zero.
				int px = i * (w - 1) / Math.max(1, nx - 1), py = j * (h - 1) / Math.max(1, ny - 1);
				// For RGB images the height comes only from the lowest byte of the packed colour,
				// its blue channel.
				double value = rgb ? (ip.getPixel(px, py) & 255) : ip.getPixelValue(px, py);
				// The level is clamped to 0..1, and NaN values lie flat at 0.
				double level = Double.isNaN(value) ? 0 : Math.max(0, Math.min(1, (value - min) / (max - min)));
				// Non-RGB points take the lookup-table colour at index 255 * level, so level 0.5
				// gives index 127.
				Color color = rgb ? new Color(ip.getPixel(px, py)) : new Color(cm.getRGB((int) (255 * level)));
				// The surface is centred on the origin over side = 307.2 units and rises to height
				// = 153.6 at level 1.
				m_grid[j][i] = new Point3D(side * (px / (double) w - 0.5), side * (py / (double) h - 0.5), height * level, color);
			}
		double s = side / 2;
		// The first four corners form the base square, and the fifth stands above corner 0 to mark
		// the height axis.
		m_box = new Vector3D[]{new Vector3D(-s, -s, 0), new Vector3D(s, -s, 0), new Vector3D(s, s, 0), new Vector3D(-s, s, 0),
				new Vector3D(-s, -s, height)};
		m_labels = new Text3D[]{new Text3D("x", s + 10, -s, 0), new Text3D("y", -s, s + 10, 0),
				new Text3D(ij.IJ.d2s(max, 3), -s, -s, height + 10)};
		m_projection = new Projection3D(SIZE, SIZE);
		m_projection.setRotationXZ(Math.toRadians(60), Math.toRadians(30));
		JFrame frame = new JFrame("3D Surface Plot: " + m_image.getTitle());
		final PlotPanel panel = new PlotPanel();
		frame.getContentPane().add(panel);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	final class PlotPanel extends JPanel {
		private int lastX, lastY;

		PlotPanel() {
			setPreferredSize(new Dimension(SIZE, SIZE));
			setBackground(Color.white);
			MouseAdapter mouse = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					lastX = e.getX();
					lastY = e.getY();
				}

				public void mouseDragged(MouseEvent e) {
					// Half a degree per dragged pixel: a 10-pixel vertical drag turns the first
					// angle by 5 degrees.
					m_projection.rotateXZ(Math.toRadians(e.getY() - lastY) / 2, Math.toRadians(e.getX() - lastX) / 2);
					lastX = e.getX();
					lastY = e.getY();
					repaint();
				}

				public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) {
					// Wheel up zooms in by 1.1 and wheel down divides by 1.1; both axes keep the
					// same scale.
					double scale = m_projection.getScaleX() * (e.getWheelRotation() < 0 ? 1.1 : 1 / 1.1);
					m_projection.setScaleX(scale);
					m_projection.setScaleY(scale);
					repaint();
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
			// MouseAdapter also implements the wheel listener, so the same object serves all three
			// registrations.
			addMouseWheelListener(mouse);
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int ny = m_grid.length, nx = m_grid[0].length;
			int[][] sx = new int[ny][nx], sy = new int[ny][nx];
			double[][] depth = new double[ny][nx];
			for (int j = 0; j < ny; j++)
				for (int i = 0; i < nx; i++) {
					m_projection.setPoint(m_grid[j][i]);
					sx[j][i] = (int) m_projection.screenX;
					sy[j][i] = (int) m_projection.screenY;
					depth[j][i] = m_projection.depth;
				}
			// cells ordered far to near, so nearer cells cover farther ones
			Integer[] cells = new Integer[Math.max(0, (ny - 1) * (nx - 1))];
			double[] cellDepth = new double[cells.length];
			for (int j = 0; j < ny - 1; j++)
				for (int i = 0; i < nx - 1; i++) {
					int c = j * (nx - 1) + i;
					cells[c] = c;
					// A cell's depth is the sum of the depths of its two diagonal corners, which
					// is enough to order cells relative to each other.
					cellDepth[c] = depth[j][i] + depth[j + 1][i + 1];
				}
			Arrays.sort(cells, (a, b) -> Double.compare(cellDepth[a], cellDepth[b]));
			for (int k = 0; k < cells.length; k++) {
				// Decodes the cell index c = j * (nx - 1) + i: with nx = 64, c = 130 gives j = 2
				// and i = 4. With one sample on an axis the array is empty, so this division never
				// runs.
				int j = cells[k] / (nx - 1), i = cells[k] % (nx - 1);
				Polygon p = new Polygon(new int[]{sx[j][i], sx[j][i + 1], sx[j + 1][i + 1], sx[j + 1][i]},
						new int[]{sy[j][i], sy[j][i + 1], sy[j + 1][i + 1], sy[j + 1][i]}, 4);
				// Each cell takes the colour of its first corner.
				g.setColor(m_grid[j][i].color);
				g.fillPolygon(p);
			}
			g.setColor(Color.black);
			int[] bx = new int[m_box.length], by = new int[m_box.length];
			for (int i = 0; i < m_box.length; i++) {
				m_projection.setPoint(m_box[i]);
				bx[i] = (int) m_projection.screenX;
				by[i] = (int) m_projection.screenY;
			}
			// Outlines the base square from the first four projected corners.
			g.drawPolygon(bx, by, 4);
			// The vertical edge from corner 0 up to the top marks the height axis.
			g.drawLine(bx[0], by[0], bx[4], by[4]);
			for (int i = 0; i < m_labels.length; i++) {
				m_projection.setPoint(m_labels[i]);
				g.drawString(m_labels[i].text, (int) m_projection.screenX, (int) m_projection.screenY);
			}
		}
	}
}
