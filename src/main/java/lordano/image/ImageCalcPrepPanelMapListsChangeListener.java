/*
 * Rebuilds the top panel's measurement map list or linked map list, depending on which of two
 * property names the change event carries.
 */
package lordano.image;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ImageCalcPrepPanelMapListsChangeListener implements PropertyChangeListener {

  private ImageCalcPrepPanel panel;

  ImageCalcPrepPanelMapListsChangeListener(ImageCalcPrepPanel panel){
    this.panel=panel;
  }

  /**
   * Reakce na zmeny v seznamech mericich a propojenych map - jejich update.
   */

  public final void propertyChange(PropertyChangeEvent event){

    String name=event.getPropertyName();
    // Any other property name is ignored, and the event's values are never read.
    if (name.equals("mes_map_list_changed"))
      panel.m_topPanel.updateMesMapList();
    else if (name.equals("link_map_list_changed"))
      panel.m_topPanel.updateLinkMapList();

  }

}
