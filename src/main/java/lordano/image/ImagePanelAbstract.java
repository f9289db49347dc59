package lordano.image;

import ij.ImagePlus;
import ij.gui.ImageCanvas;

import java.awt.Component;

import javax.swing.JPanel;

/**
  * Panel type giving access to the image, its canvas
  * and the component holding the panel.
  */
public abstract class ImagePanelAbstract extends JPanel
{
   public abstract ImagePlus getImagePlus();
   public abstract ImageCanvas getCanvas();
   public abstract void updateImagePanel();
   public abstract void setContainerReference(Component container);
   public abstract Component getContainerReference();
   public abstract double getInitialMagnification();
}
