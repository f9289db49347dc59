/*
 * Builds a panel that shows the current picture's measured points in a single-selection JTable
 * backed by PointsDataTableModel. The picture's displayed parameter names are added as extra
 * columns. The current picture comes from PictureViewCntl; when there is none, nothing is built
 * and the panel stays empty. The table header and a scroll pane holding the table are laid out as
 * two separate grid rows.
 */
package lordano.image.picture;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.table.LordaNoTableCellEditor;
import lordano.utils.table.LordaNoTableCellRenderer;

/**
 * Panel displayes current data points in the table.
 */
public class PointDataTableSPanel extends JPanel
{
  private static final long serialVersionUID = 2255860433781619610L;
  private JTable m_table;
  private PointsDataTableModel m_model;

  public PointDataTableSPanel()
  {
    super(true);
    // The cast requires the current image, if there is one, to be a SimplePicture.
    SimplePicture sp = (SimplePicture) PictureViewCntl.getInstance().getCurrentImage();
    if (sp != null)
    {
      // Stays null when the picture has no displayed names, which gives the model only its three
      // base columns.
      String[] addlColumns = null;
      List colNames = sp.getDisplayedParameterNames();
      if (colNames != null && !colNames.isEmpty())
      {
        addlColumns = new String[colNames.size()];
        colNames.toArray(addlColumns);
      }
      m_model = new PointsDataTableModel(addlColumns);

      m_table = new JTable();
      m_table.setModel(m_model);
      LordaNoTableCellEditor ce = new LordaNoTableCellEditor();
      LordaNoTableCellRenderer tr = new LordaNoTableCellRenderer("Resolution");
      // The editor and renderer are registered for Object, the class the model reports for every
      // column, so they apply to all cells.
      m_table.setDefaultEditor(Object.class, ce);
      m_table.setDefaultRenderer(Object.class, tr);

      m_table.getTableHeader().setBackground(
          Handler.instance().getButtonBackground());
      m_table.getTableHeader().setFont(Constants.title_font);
      m_table
          .getSelectionModel()
          .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      m_table.setRowHeight(25);
      JTableHeader header = m_table.getTableHeader();
      header.setPreferredSize(new Dimension(150, 20));

      GridBagLayout gridbag = new GridBagLayout();
      this.setLayout(gridbag);

      GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
          GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(
              5, 5, 0, 5), 0, 0);

      // The header gets its own top grid row, with no bottom inset, directly above the scrolled
      // table placed in row 1.
      gridbag.setConstraints(header, c);
      this.add(header);

      c.gridy = 1;
      c.insets = new Insets(0, 5, 5, 5);
      JScrollPane scroll = Handler.instance().createScrolledComponent(150,
          175, m_table, "");
      gridbag.setConstraints(scroll, c);
      this.add(scroll);
    }
  }

  /**
   * Null when no current picture existed at construction; the same holds for getModel.
   */
  public JTable getTable()
  {
    return m_table;
  }

  public PointsDataTableModel getModel()
  {
    return m_model;
  }
}//End of class
