package lordano.image;

import ij.ImagePlus;
import ij.gui.ImageCanvas;
import ij.gui.ImageLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import org.apache.log4j.Category;

/**
  * Scrollable container of an <code>ImageCanvasEigen</code>
  * showing an <code>ImagePlus</code>.
  */
public class ImagePanel extends ImagePanelAbstract implements Scrollable
{
    static {
        Category.getInstance("lordano.image.ImagePanel");
    }
  /** The <code>ImagePlus</code> to which this  container is attached */
  private ImagePlus m_imp;

  /** The reference to the <code>ImageCanvasEigen</code> contained within <code>this</code> <code>Container</code>. */
  private ImageCanvasEigen m_imc;

  /** The reference to the <code>Component</code> holding <code>this</code> <code>Container</code>. */
  private Component m_container;

  /** The initial magnification of the <code>ImageCanvasEigen</code> contained within <code>this</code> <code>Container</code>. */
  private double m_initialMagnification = 1.0;

  /* The width and height of the parent canvas.
   */
  int m_width, m_height;

  /* Whether or not to enable the scale.
   */
  boolean m_enableScale;

  /* The maximum of the unit increment.
   */
  private int maxUnitIncrement = 1;



/**
 * Initializes Container within which an <code>ImageCanvasEigen</code>
 * may be put. Fills <code>width</code> and <code>height</code> into
 * respective instance variables.
 *
 * @param imp the ImagePlus
 * @param width width of the parent canvas
 * @param height height of the parent canvas
 */
private ImagePanel(ImagePlus imp, int width, int height)
{
  super();

  m_width  = width;
  m_height = height;

  m_imp = imp;
  m_imc = new ImageCanvasEigen(m_imp);

  setLayout(new ImageLayout(m_imc));
  add(m_imc);

}

/* Delegates to the private constructor
 *
 */
ImagePanel(ImagePlus imp)
{
  this(imp, imp.getWidth(), imp.getHeight());
}

public void updateImagePanel()
{
  m_imp.updateAndRepaintWindow();
  validate();
  m_imc.repaint();
  repaint();
}

/**
 * Must override this method so that the preferred size depends on the magnification of
 * the contained <code>ImageCanvasEigen</code>, which may vary from the initial
 * magnification.
 *
 * @return the preferred size
 */
public Dimension getPreferredSize() {
  double mag = m_imc.getMagnification();

  // Preferred size follows the current zoom plus a 5-pixel margin, e.g. a 200x100 image at
  // magnification 2 asks for 405x205.
  return new Dimension((int)(m_imp.getWidth() * mag+5), (int)(m_imp.getHeight() * mag + 5));
}


/**
 * @return the preferred size of the viewport for a view component
 */
public Dimension getPreferredScrollableViewportSize() {
  return getPreferredSize();
}


/**
 * Components that display logical rows or columns should compute
 * the scroll increment that will completely expose one new row
 * or column, depending on the value of orientation.  Ideally,
 * components should handle a partially exposed row or column by
 * returning the distance required to completely expose the item.
 * <p>
 * Scrolling containers, like <code>JScrollPane</code>, will use
 * this method each time the user requests a unit scroll.
 *
 * @param visibleRect the view area visible within the viewport
 * @param orientation either {@code SwingConstants.VERTICAL} or
 *        {@code SwingConstants.HORIZONTAL}
 * @param direction less than zero to scroll up/left, greater
 *        than zero for down/right
 * @return the "unit" increment for scrolling in the specified
 *         direction
 * @see javax.swing.JScrollBar#setUnitIncrement
 */
public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
{
  // The unit step moves to the next multiple of maxUnitIncrement, e.g. with increment 10 at
  // position 23 scrolling right returns 7 and scrolling left returns 3.
  int current = 0;
  // scroll horizontally
  if (orientation == SwingConstants.HORIZONTAL) {
    current  = visibleRect.x;
  }
  // scroll vertically
  else {
    current  = visibleRect.y;
  }
  if (direction < 0) {
    // scroll left
    int newPosition = current - (current / maxUnitIncrement)* maxUnitIncrement;
    // When already on a boundary, a left scroll moves a full increment instead of zero.
    return (newPosition == 0) ? maxUnitIncrement : newPosition;
  }
  else {
    // scroll right
    return ((current / maxUnitIncrement)+1)* maxUnitIncrement - current;
  }
}


/**
 * Components that display logical rows or columns should compute
 * the scroll increment that will completely expose one block
 * of rows or columns, depending on the value of orientation.
 * <p>
 * Scrolling containers, like JScrollPane, will use
 * this method each time the user requests a block scroll.
 *
 * @param visibleRect the view area visible within the viewport
 * @param orientation either {@code SwingConstants.VERTICAL} or
 *        {@code SwingConstants.HORIZONTAL}
 * @param direction less than zero to scroll up/left, greater than
 *        zero for down/right
 * @return the "block" increment for scrolling in the specified
 *         direction
 * @see javax.swing.JScrollBar#setBlockIncrement
 */
public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
{
  if (orientation == SwingConstants.HORIZONTAL) {
    // A block scroll moves one visible page less one unit, so a strip of the old view stays on
    // screen.
    return visibleRect.width - maxUnitIncrement;
  }
  else {
    return visibleRect.height - maxUnitIncrement;
  }
}


/**
 * Return true if a viewport should always force the width of this
 * <code>Scrollable</code> to match the width of the viewport.
 * For example a normal text view that supported line wrapping
 * would return true here, since it would be undesirable for
 * wrapped lines to disappear beyond the right
 * edge of the viewport.  Note that returning true for a
 * Scrollable whose ancestor is a JScrollPane effectively
 * disables horizontal scrolling.
 * <p>
 * Scrolling containers, like JViewport,
 * will use this method each time they are validated.
 *
 * @return true if a viewport should force the Scrollables width
 *         to match its own
 */
public boolean getScrollableTracksViewportWidth() {
  return false;
}


/**
 * Return true if a viewport should always force the height of this
 * Scrollable to match the height of the viewport.  For example a
 * columnar text view that flowed text in left to right columns
 * could effectively disable vertical scrolling by returning
 * true here.
 * <p>
 * Scrolling containers, like JViewport,
 * will use this method each time they are validated.
 *
 * @return true if a viewport should force the Scrollables height
 *         to match its own
 */
public boolean getScrollableTracksViewportHeight() {
  return false;
}


/**
 * Sets the maximum unit increment.  The unit increment is fixed.
 *
 * @param increment the maximum unit increment; must be
 *        positive and non-zero
 */
public void setMaxUnitIncrement(int increment) {
  // The value divides in getScrollableUnitIncrement, so zero throws ArithmeticException on the
  // next unit scroll.
  maxUnitIncrement = increment;
}

/**
 * @return the private reference of <code>this</code>'s <code>ImagePlus</code>
 */
public ImagePlus getImagePlus() {
   return m_imp;
}



/**
 * @return the private reference of <code>this</code>'s <code>ImageCanvas</code>
 */
public ImageCanvas getCanvas() {
   return m_imc;
}

/**
 * Sets the private reference to the Component holding <code>this</code> <code>Container</code>.
 *
 * @param container
 */
public void setContainerReference(Component container) {
   m_container = container;
}

/** @return parent component of this ImagePanel
 */
public Component getContainerReference() {
   return m_container;
}

/**
 * @return the initial Magnification
 */
public double getInitialMagnification() {
   return m_initialMagnification;
}
}
