/*
 * Swing container that shows one ImagePlus through an ImageCanvasPicture laid out by ImageJ's
 * ImageLayout, and tells an enclosing scroll pane how to scroll it. Its preferred size follows the
 * canvas magnification, so zooming the canvas changes how far the scroll pane can scroll. A unit
 * scroll snaps the view edge to multiples of maxUnitIncrement, and a block scroll moves by nearly
 * a full view. The owning container can be stored and read back through the container reference
 * pair.
 */
package lordano.image.picture;

import ij.ImagePlus;
import ij.gui.ImageCanvas;
import ij.gui.ImageLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import org.apache.log4j.Category;

import lordano.image.ImagePanelAbstract;

public class PicturePanel extends ImagePanelAbstract implements Scrollable
{
  private static final long serialVersionUID = -3207893546783606046L;
  private ImagePlus m_imp;
  private ImageCanvasPicture m_imc;
  private Component m_container;
  
  private double m_initialMagnification = 1.0;
  
  /**
   * Image size captured at construction; getPreferredSize reads the live image size instead.
   */
  int m_width, m_height;
  boolean m_enableScale;
  /**
   * Scroll step in pixels. With the default of 1, every unit scroll moves one pixel. It must not
   * be 0, since getScrollableUnitIncrement divides by it.
   */
  private int maxUnitIncrement = 1;
  
  static
  {
    Category.getInstance("lordano.image.picture.PicturePanel");
  }

  public PicturePanel(ImagePlus ip)
  {
    // Starts the panel at the image's own pixel size.
    this(ip, ip.getWidth(), ip.getHeight());
  }

  private PicturePanel(ImagePlus ip, int initialWidth, int initialHeight)
  {
    m_width = initialWidth;
    m_height = initialHeight;
    m_imp = ip;
    
    m_imc = new ImageCanvasPicture(m_imp);
    // The canvas is created before the ImageLayout that positions it as the panel's single child.
    this.setLayout(new ImageLayout(m_imc));
    this.add(m_imc);
  }

  public void updateImagePanel()
  {
    // Refreshes the image window first. Then validate re-runs the layout in case the canvas size
    // changed, and finally the canvas and the panel are repainted.
    m_imp.updateAndRepaintWindow();
    this.validate();
    m_imc.repaint();
    this.repaint();
  }

  /** @return The initial magnification factor */
  public double getInitialMagnification()
  {
     return m_initialMagnification;
  }

  /* (non-Javadoc)
   * @see java.awt.Component#getPreferredSize()
   */
  public Dimension getPreferredSize()
  {
    // Example: a 200 x 100 image at magnification 2.0 gives 405 x 205, with 5 pixels added to each
    // dimension.
    double mag = m_imc.getMagnification();
    Dimension dim = new Dimension((int) (m_imp.getWidth() * mag + 5),
        (int) (m_imp.getHeight() * mag + 5));
    return dim;
  }

  /* (non-Javadoc)
   * @see javax.swing.Scrollable#getPreferredScrollableViewportSize()
   */
  public Dimension getPreferredScrollableViewportSize()
  {
    // The viewport asks for the full magnified image size; the surrounding layout may still give
    // it less.
    return getPreferredSize();
  }

  /* (non-Javadoc)
   * @see javax.swing.Scrollable#getScrollableUnitIncrement(java.awt.Rectangle, int, int)
   */
  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,
      int direction)
  {
    int currentPosition = 0;
    if (orientation == SwingConstants.HORIZONTAL) currentPosition = visibleRect.x;
    else
      currentPosition = visibleRect.y;
    // Scrolling back moves to the previous multiple of maxUnitIncrement, or a full unit if the
    // view is already on one; scrolling forward moves to the next multiple. With a step of 10 at
    // position 23, back returns 3 and forward returns 7. At position 20, back returns 10.
    if (direction < 0)
    {
      int newPosition = currentPosition - (currentPosition / maxUnitIncrement)
          * maxUnitIncrement;
      return (newPosition == 0) ? maxUnitIncrement : newPosition;
    }
    else
    {
      return ((currentPosition / maxUnitIncrement) + 1) * maxUnitIncrement
          - currentPosition;
    }
  }

  /* (non-Javadoc)
   * @see javax.swing.Scrollable#getScrollableBlockIncrement(java.awt.Rectangle, int, int)
   */
  public int getScrollableBlockIncrement(Rectangle visibleRect,
      int orientation, int direction)
  {
    // Moves by the visible extent less one unit, so one unit of the previous view stays in sight.
    if (orientation == SwingConstants.HORIZONTAL) return visibleRect.width
        - maxUnitIncrement;
    else
      return visibleRect.height - maxUnitIncrement;
  }

  /* (non-Javadoc)
   * @see javax.swing.Scrollable#getScrollableTracksViewportWidth()
   */
  public boolean getScrollableTracksViewportWidth()
  {
    // False keeps the panel at its preferred width, so a narrower viewport shows a horizontal
    // scrollbar instead of squeezing the image; the height method below does the same vertically.
    return false;
  }

  /* (non-Javadoc)
   * @see javax.swing.Scrollable#getScrollableTracksViewportHeight()
   */
  public boolean getScrollableTracksViewportHeight()
  {
    return false;
  }

  /** Sets the increment value used by the scrollbars in each unit. 
   * @see javax.swing.Scrollable
   */
  public void setMaxUnitIncrement(int pixels)
  {
    maxUnitIncrement = pixels;
  }

  /* (non-Javadoc)
   * @see lordano.image.ImagePanelAbstract#getCanvas()
   */
  public ImageCanvas getCanvas()
  {
    return m_imc;
  }

  /* (non-Javadoc)
   * @see lordano.image.ImagePanelAbstract#getImagePlus()
   */
  public ImagePlus getImagePlus()
  {
    return m_imp;
  }

  /**
   * @see lordano.image.ImagePanelAbstract#setContainerReference(java.awt.Component)
   */
  public void setContainerReference(Component container)
  {
    m_container = container;
  }

  /**
   * @see lordano.image.ImagePanelAbstract#getContainerReference()
   */
  public Component getContainerReference()
  {
    return m_container;
  }
}
