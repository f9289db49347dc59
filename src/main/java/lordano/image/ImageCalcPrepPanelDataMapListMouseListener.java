/*
 * A left press on the data map list shows the selected map's attributes as HTML in a tip window,
 * and the matching left release hides it. Any other button opens the map context menu.
 */
package lordano.image;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Pri levem tlacitku mysi se v tip okne zobrazi atributy vybrane mapy, pri
 * jinem tlacitku se zobrazi kontextove menu.
 */

final class ImageCalcPrepPanelDataMapListMouseListener extends MouseAdapter {

  private ImageCalcPrepPanel.ListPanel listPanel;

  ImageCalcPrepPanelDataMapListMouseListener(ImageCalcPrepPanel.ListPanel listPanel){
    this.listPanel=listPanel;
  }

  public final void mousePressed(MouseEvent event){

    if (SwingUtilities.isLeftMouseButton(event)){
      ImagePlusEigen map;
      String mapName;
      mapName=(String)listPanel.s_dataMapList.getSelectedValue();
      // No tip is shown when nothing is selected, the map is not found, or the map has no
      // attributes.
      if (mapName!=null){
        map=listPanel.outer.m_control.getMap(mapName);
        if (map!=null&&map.getAttributes()!=null){
          listPanel.m_tipManager.showTipWindow(event.getPoint(),map.getAttributes().getDisplayHTML());
        }
      }
    }
    else
      listPanel.m_mapPopup.show(listPanel.s_dataMapList,event.getX()+10,event.getY());

  }

  /**
   * Only a left release hides the tip, so it stays visible while the left button is held.
   */
  public final void mouseReleased(MouseEvent event){
    if (SwingUtilities.isLeftMouseButton(event))
      listPanel.m_tipManager.hideTipWindow();
  }

}
