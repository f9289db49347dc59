package lordano.image.Camera;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamPanel;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Lets the user drag the reticle; the panel's painter must implement ReticleControllerIF or the
 * casts fail.
 */
public class TFWebcamPanel extends WebcamPanel implements MouseListener, MouseMotionListener {
	/**
	 * Stays true unless the last press landed inside the reticle; drags only move it when the
	 * press was inside.
	 */
	private boolean isPressedOutside = true;

	public TFWebcamPanel(Webcam webcam, boolean start) {
		super(webcam, start);
		// non default behaviour
		{
			// add my mouse motion listener
			this.addMouseListener(this);
			this.addMouseMotionListener(this);
			this.requestFocusInWindow();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// check to see if it's inside the reticle
		ReticleControllerIF painter = (ReticleControllerIF) super.getPainter();
		// Hit test against the reticle shape from the last paint.
		if (painter.isPointInside(e.getX(), e.getY())) {
			this.setCursor(new Cursor(Cursor.HAND_CURSOR));
			isPressedOutside = false;
		} else {
			isPressedOutside = true;
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// no-op if clicked outside the reticle
		if (!isPressedOutside) {
			// tell the painter to move the reticle
			ReticleControllerIF painter = (ReticleControllerIF) super.getPainter();
			// The new position shows on the next repaint; nothing here requests one.
			painter.setReticleLocation(e.getX(), e.getY());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// check to see if it's inside the reticle
		ReticleControllerIF painter = (ReticleControllerIF) super.getPainter();
		// The hand cursor signals that the reticle can be dragged from here.
		if (painter.isPointInside(e.getX(), e.getY())) {
			this.setCursor(new Cursor(Cursor.HAND_CURSOR));
		} else {
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

}
