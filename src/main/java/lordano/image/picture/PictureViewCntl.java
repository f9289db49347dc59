package lordano.image.picture;

import ij.ImagePlus;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.HashMap;

import org.apache.log4j.Category;

import lordano.image.CompositeImageAbstact;
import lordano.image.ImagePanelAbstract;
import lordano.ui.dialog.TFCMainFrame;
import lordano.utils.ErrorMessageHelper;
import lordano.utils.TFCTabcontrol;

/**
 * This class provide some convenient access to the main TFCompanion windows
 * 
 * This class implemets singelton patern.
 */
public class PictureViewCntl
{
  /**
   * Lazily created, unsynchronised singleton; callers are expected to stay on one thread.
   */
  private static PictureViewCntl instance = null;

  static
  {
    Category.getInstance(" lordano.image.picture.PictureViewCntl");
  }

  private PictureViewCntl()
  {
    new HashMap();
    ErrorMessageHelper ehh = new ErrorMessageHelper();
  }

  public static PictureViewCntl getInstance()
  {
    if (instance == null)
    {
      instance = new PictureViewCntl();
    }
    return instance;
  }

  public void setReference(TFCMainFrame mf)
  {
  }

  public void setCurerentImage(ImagePlus ip)
  {
    ImagePlus currentImage = getCurrentImage();
    // ip must be non-null; its title is read whenever the current image is missing or has a
    // different title.
    if (currentImage == null || !currentImage.getTitle().equals(ip.getTitle()))
    {
      ((TFCTabcontrol) null).setSelectedTab(ip.getTitle());
    }
  }

  public ImagePanelAbstract getCurrentImagePanel()
  {
    // Always returns null, so getCurrentImage also always returns null.
    ImagePanelAbstract imagePanel = null;
    
    return imagePanel;
  }
  
  public ImagePlus getCurrentImage()
  {
    ImagePlus ip = null;
    ImagePanelAbstract imgPanel = getCurrentImagePanel();
    if (imgPanel != null)
    {
      ip = imgPanel.getImagePlus();
    }
    return ip;
  }
 
  public Rectangle getCurrentImageBounds()
  {
    Rectangle rect = null;
   return rect;
  }

  /**
   * Scrolls the current image so given rectangle is visible
   * @param rect Rectangle to scroll to
   */
  public void moveToVisible(Rectangle rect)
  {
   }
  
  public CompositeImageAbstact getCompositePanel()
  {
    CompositeImageAbstact retVal = null;
 
    return retVal;
  }

  public Dimension getAvailableImageViewportSize()
  {
    Dimension d = null;
   
    return d;
  }

  /**
   * This method calculates the size of the selected tab component,
   * reduced by 5 pixels in each dimension.
   * @return Dimension cropped available size for new tab component.
   */
  public Dimension getTabComponentSize()
  {
    // Every call on the tab control here goes through a null reference and throws
    // NullPointerException.
    int index = ((TFCTabcontrol) null).getSelectedIndex();
    // A negative index means no tab is selected, so the first tab is used instead.
    if (index < 0) index = 0;
    Component c = ((TFCTabcontrol) null).getComponentAt(index);
    Dimension d = c.getSize();
    int width = d.width - 5;
    int height = d.height - 5;
    d = new Dimension(width, height);
    return d;
  }

  public void updateSelectedTab()
  {
  }

  public Dimension getImageMaxSize()
  {
    Dimension tabDim = ((TFCTabcontrol) null).getSize();
    // Width keeps two thirds of the tab and height drops 100 pixels; e.g. a 900x600 tab gives
    // 600x500.
    int iwidth = tabDim.width - tabDim.width / 3;
    int iheight = tabDim.height - 100;
    int[] imaxSize = new int[2];
    imaxSize[0] = iwidth;
    imaxSize[1] = iheight;
    return new Dimension(imaxSize[0], imaxSize[1]);
  }
}
