/*
 * Reloads the filmstack parameter panel from the panel's current filmstack on every property
 * change, whatever the property name.
 */
package lordano.image;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ImageCalcPrepPanelFilmstackChangeListener implements PropertyChangeListener {

  private ImageCalcPrepPanel.FlmPanel flmPanel;

  ImageCalcPrepPanelFilmstackChangeListener(ImageCalcPrepPanel.FlmPanel flmPanel){
    this.flmPanel=flmPanel;
  }

  public final void propertyChange(PropertyChangeEvent event){
    flmPanel.m_paramPanel.setData(flmPanel.m_flm);
  }

}
