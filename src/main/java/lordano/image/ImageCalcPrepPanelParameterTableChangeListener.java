/*
 * On any property change, redraws the filmstack view and then reloads the parameter panel, both
 * from the current filmstack held by the flm panel.
 */
package lordano.image;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ImageCalcPrepPanelParameterTableChangeListener implements PropertyChangeListener {

  private ImageCalcPrepPanel.FlmPanel flmPanel;

  ImageCalcPrepPanelParameterTableChangeListener(ImageCalcPrepPanel.FlmPanel flmPanel){
    this.flmPanel=flmPanel;
  }

  public final void propertyChange(PropertyChangeEvent event){
    flmPanel.m_flmPanel.setFilmstack(flmPanel.m_flm);
    flmPanel.m_paramPanel.setData(flmPanel.m_flm);
  }

}
