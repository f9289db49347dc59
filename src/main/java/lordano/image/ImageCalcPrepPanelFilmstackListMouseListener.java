/*
 * A right press on the filmstack list, with a filmstack selected, opens its context menu after
 * enabling the "flm_map" item only when an ROI is also selected.
 */
package lordano.image;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Pokud je prava mys stisknuta, pak se zobrazi kontextove menu.
 */

final class ImageCalcPrepPanelFilmstackListMouseListener extends MouseAdapter {

  private ImageCalcPrepPanel.ListPanel listPanel;

  ImageCalcPrepPanelFilmstackListMouseListener(ImageCalcPrepPanel.ListPanel listPanel){
    this.listPanel=listPanel;
  }

  public final void mousePressed(MouseEvent event){

    String flm=(String)listPanel.s_flmList.getSelectedValue();
    if (flm!=null&&SwingUtilities.isRightMouseButton(event)){
      JMenuItem menuItem;
      Component components[];
      components=listPanel.m_flmPopup.getComponents();
      // Scans the popup's direct children for the first menu item with that action command; if
      // there is none, the popup still opens unchanged.
      for (int i=0;i<components.length;i++)
        if (components[i] instanceof JMenuItem&&((JMenuItem)components[i]).getActionCommand().
            equals("flm_map")){
          menuItem=(JMenuItem)components[i];
          // An index of -1 means no ROI is selected, so mapping is disabled.
          if (listPanel.s_roiList.getSelectedIndex()!=-1)
            menuItem.setEnabled(true);
          else
            menuItem.setEnabled(false);
          break;
        }
      listPanel.m_flmPopup.show(listPanel.s_flmList,event.getX()+10,event.getY()+5);
    }

  }

}
