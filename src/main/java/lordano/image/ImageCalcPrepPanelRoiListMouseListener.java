/*
 * Reads the selected ROI record from the list model and finds two popup items by action command.
 * It toggles them by whether the record text contains the mapping arrow, then shows the popup
 * beside the cursor.
 */
package lordano.image;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import lordano.utils.LordanoListModel;

/**
 * Zobrazi kontextove menu seznamu ROI; polozky pro odebrani a zobrazeni
 * namapovaneho filmstacku jsou povoleny jen u zaznamu obsahujiciho "-->".
 */

final class ImageCalcPrepPanelRoiListMouseListener extends MouseAdapter {

  private ImageCalcPrepPanel.ListPanel listPanel;

  ImageCalcPrepPanelRoiListMouseListener(ImageCalcPrepPanel.ListPanel listPanel){
    this.listPanel=listPanel;
  }

  public final void mousePressed(MouseEvent event){

    // Returns early when nothing is selected, so getRecord is never called with index -1; this
    // check runs for every button.
    if (listPanel.s_roiList.getSelectedIndex()==-1)
      return;
    String name=((LordanoListModel)listPanel.s_roiList.getModel()).getRecord(listPanel.
        s_roiList.getSelectedIndex());
    if (name!=null){
      if (SwingUtilities.isRightMouseButton(event)){
        JMenuItem menuItem[]=new JMenuItem[2];
        Component components[];
        components=listPanel.m_roiPopup.getComponents();
        // Slot 0 holds the remove item and slot 1 the view item; the loop does not stop at a
        // match, so with duplicate commands the last match wins.
        for (int i=0;i<components.length;i++)
          if (components[i] instanceof JMenuItem){
            if (((JMenuItem)components[i]).getActionCommand().equals("roi_remove_flm"))
              menuItem[0]=(JMenuItem)components[i];
            else if (((JMenuItem)components[i]).getActionCommand().equals("roi_view_mapped_flm"))
              menuItem[1]=(JMenuItem)components[i];
          }
        // A record such as "A --> B" enables both items and a plain name disables both, so the
        // flags are set again each time the menu opens.
        if (name.indexOf("-->")!=-1){
          menuItem[0].setEnabled(true);
          menuItem[1].setEnabled(true);
        }
        else{
          menuItem[0].setEnabled(false);
          menuItem[1].setEnabled(false);
        }
        listPanel.m_roiPopup.show(listPanel.s_roiList,event.getX()+10,event.getY()+5);
      }
    }

  }

}
