/*
 * Opens the calculation tree's context menu on a right-button press, but only when a node is
 * selected and that node is not the root; the popup appears slightly offset from the cursor.
 */
package lordano.image;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Pokud je stisknuta prava mys na jinem nez korenovem uzlu, zobrazi se
 * kontextove menu.
 */

final class ImageCalcPrepPanelCalcTreeMouseListener extends MouseAdapter {

  private ImageCalcPrepPanel.ListPanel listPanel;

  ImageCalcPrepPanelCalcTreeMouseListener(ImageCalcPrepPanel.ListPanel listPanel){
    this.listPanel=listPanel;
  }

  public final void mousePressed(MouseEvent event){
    DefaultMutableTreeNode node;
    // The current selection decides, not the node under the cursor; with nothing selected the
    // press does nothing.
    if ((node=(DefaultMutableTreeNode)listPanel.s_calcTree.getLastSelectedPathComponent())
        !=null){
      if (!node.isRoot()&&SwingUtilities.isRightMouseButton(event))
        listPanel.m_calcPopup.show(listPanel.s_calcTree,event.getX()+10,event.getY()+5);
    }
  }

}
