/*
 * Reloads the filmstack parameter panel from the current filmstack on any property change, with
 * the same effect as the filmstack change listener.
 */
package lordano.image;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ImageCalcPrepPanelFilmstackParameterChangeListener implements PropertyChangeListener {

  private ImageCalcPrepPanel.FlmPanel flmPanel;

  ImageCalcPrepPanelFilmstackParameterChangeListener(ImageCalcPrepPanel.FlmPanel flmPanel){
    this.flmPanel=flmPanel;
  }

  public final void propertyChange(PropertyChangeEvent event){
    flmPanel.m_paramPanel.setData(flmPanel.m_flm);
  }

}
