/*
 * When the calculation tree selection changes, the chosen node's first linked measurement map and
 * its fixed parameter are passed to the list panel and the fixed-calculation panel. Selecting the
 * root clears the ROI list instead.
 */
package lordano.image;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import lordano.core.Math.Parameter;
import lordano.utils.LordanoListModel;

/**
 * Pri vybrani jakekoliv metody se prenesou jeji parametry na panel.
 */

final class ImageCalcPrepPanelCalcTreeSelectionListener implements TreeSelectionListener {

  private ImageCalcPrepPanel.ListPanel listPanel;

  ImageCalcPrepPanelCalcTreeSelectionListener(ImageCalcPrepPanel.ListPanel listPanel){
    this.listPanel=listPanel;
  }

  public final void valueChanged(TreeSelectionEvent event){
    DefaultMutableTreeNode node=(DefaultMutableTreeNode)listPanel.s_calcTree.
        getLastSelectedPathComponent();
    if (node!=null){
      if (node.isRoot()){
        ((LordanoListModel)listPanel.s_roiList.getModel()).clear();
        listPanel.s_roiList.repaint();
      }
      else if (node.isLeaf()){
        String metName=(String)node.getUserObject();
        // A leaf's name first goes through belongToMesSet, which replaces it with the name used
        // for the lookups below; a null result skips the leaf entirely.
        if ((metName=listPanel.outer.m_control.belongToMesSet(metName))!=null){
          ImagePlusEigen map[]=listPanel.outer.m_control.getLinkedMeasurement(metName);
          if (map!=null){
            // Only the first linked map is used; a null or empty array leaves both panels
            // unchanged.
            if (map.length>0){
              listPanel.setMeasurement(map[0]);
              Parameter parameters[]=new Parameter[1];
              parameters[0]=listPanel.outer.m_control.getCalcSetFixedParameter(metName);
              // A missing fixed parameter is passed on as a null array, not as a one-element array
              // holding null.
              if (parameters[0]==null)
                parameters=null;
              listPanel.outer.m_bottomPanel.m_fixedCalcPanel.setParameters(parameters,0);
            }
          }
        }
      }
      else{
        // Inner, non-root nodes use their own name directly, without the belongToMesSet step.
        String metName=(String)node.getUserObject();
        ImagePlusEigen map[]=listPanel.outer.m_control.getLinkedMeasurement(metName);
        if (map!=null){
          if (map.length>0){
            listPanel.setMeasurement(map[0]);
            Parameter parameters[]=new Parameter[1];
            parameters[0]=listPanel.outer.m_control.getCalcSetFixedParameter(metName);
            if (parameters[0]==null)
              parameters=null;
            listPanel.outer.m_bottomPanel.m_fixedCalcPanel.setParameters(parameters,0);
          }
        }
      }
    }
  }

}
