/*
 * An ImageJ ImagePlus that also holds a list of measured points, each a PictureDataAttributes with
 * its location, parameters and ROI. An optional FilmStack supplies the labels used as extra table
 * columns. Points are added in order, looked up by index, and replaced or removed by a
 * nearest-point search over their distances to given coordinates. The picture creates one
 * PicturePanel on demand and keeps it, and calibration changes are announced to registered
 * property listeners.
 */
package lordano.image.picture;

import ij.ImagePlus;
import ij.gui.Roi;
import ij.measure.Calibration;

import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.image.ImagePanelAbstract;

/**
 * Class keeps graphic view components, all picture associated data.
 *
 */
public class SimplePicture extends ImagePlus
{
  /**
   * Created on the first addMeasuredPoint and null until then, which every reader treats as having
   * no points.
   */
  private List measuredPoints;
  private ImagePanelAbstract imagePanel;
  /**
   * Created only when the first listener is added; until then setCalibration fires nothing.
   */
  private PropertyChangeSupport changeSupport;
  private FilmStack filmStack;
  
  public static final String CALIBRATION_PROPERTY = "calibration_prop";

  /**
   *
   * @param ipTitle String
   * @param img Image
   */
  public SimplePicture(String ipTitle, Image img)
  {
    super(ipTitle, img);
  }
 
  public void setFilmstack(FilmStack filmStack)
  {
    this.filmStack = filmStack;
  }
  
  public List getDisplayedParameterNames()
  {
    List list = null;
    if (filmStack != null)
    {
      // Without a film stack this returns null, which PointDataTableSPanel treats as no extra
      // columns.
      list = filmStack.getDisplayedLabels();
    }
    return list;
  }

  public void addMeasuredPoint(Parameter[] params, int xPos, int yPos, Roi roi)
  {
    if (measuredPoints == null)
    {
      measuredPoints = new ArrayList();
    }
    PictureDataAttributes ptAttribute =
      new PictureDataAttributes(xPos, yPos, params);
    ptAttribute.setROI(roi);
    measuredPoints.add(ptAttribute);
  }

  public int getNumberPoints()
  {
    int numberPoints = 0;
    if (measuredPoints != null && !measuredPoints.isEmpty())
    {
      numberPoints = measuredPoints.size();
    }
    return numberPoints;
  }

  public PictureDataAttributes getAttributes(int index)
  {
    PictureDataAttributes attr = null;
    if (measuredPoints != null && !measuredPoints.isEmpty() &&
        index < measuredPoints.size())
    {
      attr = (PictureDataAttributes) measuredPoints.get(index);
    }//if
    return attr;
  }

  /**
   * This method replaces the measured point nearest to the provided
   * coordinates.
   *
   * In case if the parameters contains significant data plots them in the
   * picture.
   *
   * @param params Parameter[]
   * @param xPos int
   * @param yPos int
   */
  public void setMeasuredPoint(Parameter[] params, int xPos, int yPos)
  {
    // Does nothing when there are no points, so this never adds the first point; addMeasuredPoint
    // has to be used for that.
    if (!(measuredPoints != null && !measuredPoints.isEmpty()))return;
    PictureDataAttributes newAttr =
      new PictureDataAttributes(xPos, yPos, params);
    // The nearest existing point is replaced whatever its distance, so coordinates far from every
    // point still replace the closest one.
    int index = getPointIndex(xPos, yPos);
    if (index >= 0 && index < measuredPoints.size())
    {
      // Without parameters, the new point carries no text ROI for its values.
      if (params != null && params.length > 0)
      {
        //get values to plot them in the image
        String[] values = newAttr.getMeasuredValues();
        //create new TextRoi for the values
        TextRoi_Results troi = new TextRoi_Results(xPos, yPos, this);
        troi.setResults(values);
        newAttr.setTextRoi(troi);
      }//if (params != null && params.length >0)
      // Replacing keeps the point's index, so table row numbers stay the same.
      measuredPoints.set(index, newAttr);
    }
  }

  public Parameter[] getPoint(int index)
  {
    Parameter[] params = null;
    if (measuredPoints != null && measuredPoints.size() > index)
    {
      params = ((PictureDataAttributes) measuredPoints.get(index)).
          getMeasuredParameters();
    }//if
    return params;
  }

  public int getPointIndex(int xPos, int yPos)
  {
    int retVal = -1;

    if (measuredPoints != null && !measuredPoints.isEmpty())
    {
      int index = -1;
      double minDistance = -1;
      for (int i = 0; i < measuredPoints.size(); i++)
      {
        PictureDataAttributes ptAttr = (PictureDataAttributes)
                                measuredPoints.get(i);
        double distance = ptAttr.getDistance(xPos, yPos);
        // minDistance starts at -1 as a none-yet marker, so the first point always wins. Because
        // the test is strict, the earlier of two equally near points is kept: distances 5, 2, 2
        // give index 1.
        if (minDistance < 0 || distance < minDistance)
        {
          minDistance = distance;
          index = i;
        }
      }
      retVal = index;
    }
    return retVal;
  }

  public boolean isROI(int xPos, int yPos)
  {
    boolean isROI = false;
    if (measuredPoints != null && !measuredPoints.isEmpty())
    {

      for (Iterator it = measuredPoints.iterator(); it.hasNext(); )
      {
        PictureDataAttributes ptAttr = (PictureDataAttributes) it.next();
        // Stops at the first point whose ROI contains the coordinates; with no match, the false
        // result from the last point is returned.
        isROI = ptAttr.isROI(xPos, yPos);
        if (isROI)break;
      }
    }//if (measurePoints != null && !measuredPoints.isEmpty())
    return isROI;
  }

  public void removePoint(int x, int y)
  {
    if (measuredPoints != null && !measuredPoints.isEmpty())
    {
      // Removes the nearest point rather than one at exactly these coordinates; later points shift
      // down one index, and so do their table rows.
      int index = getPointIndex(x, y);
      if (index >= 0 && index < measuredPoints.size())
      {
        measuredPoints.remove(index);
      }
    }
  }

  public void repaintRoi(Graphics g)
  {
    if (measuredPoints != null && !measuredPoints.isEmpty())
    {
      for (Iterator it = measuredPoints.iterator(); it.hasNext(); )
      {
        PictureDataAttributes img_param = (PictureDataAttributes) it.next();
        // Each point updates its ROI with the same Graphics, in insertion order.
        img_param.updateRoi(g);
      }
    }
  }

  /**
   * This method creates one instance of image panel. All other request is followed
   * by returning the same object.
   *
   * @return ImagePanel
   */
  public ImagePanelAbstract getImagePanel()
  {
    if (imagePanel == null)
    {
      imagePanel = new PicturePanel(this);
    }
    return imagePanel;
  }

  public void setCalibration(Calibration cal)
  {
    // The superclass stores the calibration before listeners hear of it, so they read the new
    // value.
    super.setCalibration(cal);
    if (changeSupport != null)
    {
      // The old and new values false and true always differ, so PropertyChangeSupport never drops
      // the event as unchanged.
      changeSupport.firePropertyChange(CALIBRATION_PROPERTY, false, true);
    }
  }

  public synchronized void addPropertyChangeListener(
                                         PropertyChangeListener listener)
  {
    // A null listener is ignored without creating the support object.
    if (listener == null)
    {
      return;
    }
    if (changeSupport == null)
    {
      changeSupport = new PropertyChangeSupport(this);
    }
    changeSupport.addPropertyChangeListener(listener);
  }

}//End of class
