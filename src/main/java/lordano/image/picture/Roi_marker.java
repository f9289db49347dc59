/*
 * An ImageJ ROI of 2 by 2 pixels at the given point, bound to a SimplePicture and to the canvas of
 * that picture's PicturePanel.
 */
package lordano.image.picture;

import ij.ImagePlus;
import ij.gui.Roi;

import lordano.image.ImagePanelAbstract;

public class Roi_marker extends Roi
{
  private static final long serialVersionUID = 625408231718372155L;

  public Roi_marker(int xcoord, int ycoord, ImagePlus image)
  {
    super(xcoord, ycoord, 2, 2, image);
    setImage(image);
  }

  public void setImage(ImagePlus imp)
  {
    this.imp = imp;
    // Clearing the cached mask forces it to be rebuilt for the new image.
    cachedMask = null;

    // Requires a SimplePicture whose image panel is a PicturePanel.
    ImagePanelAbstract ima = ((SimplePicture) imp).getImagePanel();
    if (ima != null)
    {
      ic = ((PicturePanel) ima).getCanvas();
    }
  }
  
  public ImagePlus getImage()
  {
    return this.imp;
  }
}
