package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import lordano.ui.controls.MaterialLayerCtrl;
import lordano.utils.Constants;
import lordano.utils.table.MaterialTableModel;

/**
 * Lower part of the material and layer dialogs: the material table (registered with
 * MaterialLayerCtrl, which fills it), the dialog's own side panel, the material comment and the
 * optional grid search and orientation tabs.
 */
public class MaterialTablePanel extends JPanel {
   private static final long serialVersionUID = 1L;
   private static final String GRID_SEARCH = "Grid Search";
   private static final String ORIENTATION = "Orientation";

   private final JTabbedPane m_tabs = new JTabbedPane();
   private final JPanel m_materialTab = new JPanel(new BorderLayout(5, 5));
   private final JTextArea ta_comment = new JTextArea(4, 40);

   public MaterialTablePanel() {
      super(new BorderLayout());
      final JTable table = new JTable();
      // Registered before the listener below is attached, so a material property change fired
      // during registration would not reach the comment area.
      MaterialLayerCtrl.instance().addTable(table);
      // the comment of each material put in the table is shown for editing
      table.addPropertyChangeListener(MaterialLayerCtrl.MATERIAL_PROPERTY, new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
            // Only a MaterialTableModel carries a material; with any other model the comment area
            // keeps its current text.
            if (table.getModel() instanceof MaterialTableModel) {
               String comment = ((MaterialTableModel) table.getModel()).getMaterial().getComment();
               // A material without a comment clears the area instead of leaving the previous
               // material's text.
               ta_comment.setText(comment == null ? "" : comment);
            }
         }
      });
      m_materialTab.add(new JScrollPane(table), BorderLayout.CENTER);
      ta_comment.setLineWrap(true);
      ta_comment.setFont(Constants.list_font);
      m_tabs.addTab("Material", m_materialTab);
      m_tabs.addTab("Comment", new JScrollPane(ta_comment));
      add(m_tabs, BorderLayout.CENTER);
   }

   /** Puts the dialog's own controls beside the table. */
   public void addPanel(JComponent panel) {
      m_materialTab.add(panel, BorderLayout.WEST);
   }

   public void addTab(String title, JComponent panel) {
      m_tabs.addTab(title, panel);
   }

   /** Shows the grid search settings of the layer, or removes them (show false). */
   public void updateGridSearchPanel(JComponent panel, boolean show) {
      updateTab(GRID_SEARCH, panel, show);
   }

   /** Shows the orientation settings of an anisotropic layer, or removes them (show false). */
   public void updateOrientationPanel(JComponent panel, boolean show) {
      updateTab(ORIENTATION, panel, show);
   }

   private void updateTab(String title, JComponent panel, boolean show) {
      // indexOfTab gives -1 when no tab has this title, so on the first call nothing is removed.
      int i = m_tabs.indexOfTab(title);
      if (i >= 0) m_tabs.removeTabAt(i);
      // Removing first keeps at most one tab per title, and a re-shown tab moves to the end of the
      // tab row. A null panel only removes.
      if (show && panel != null) m_tabs.addTab(title, panel);
   }

   /** @return the comment as edited */
   public String getComment() {
      return ta_comment.getText();
   }
}
