package lordano.image;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ImageCalcPrepPanelClosure3 implements PropertyChangeListener {

  private ImageCalcPrepPanel.FlmPanel flmPanel;

  ImageCalcPrepPanelClosure3(ImageCalcPrepPanel.FlmPanel flmPanel){
    this.flmPanel=flmPanel;
  }

  public final void propertyChange(PropertyChangeEvent event){
    // Reloads the parameter panel from the current film on every change event.
    flmPanel.m_paramPanel.setData(flmPanel.m_flm);
  }

}
