/*
 * Builds a panel holding a single-row-selection JTable over a ThicknessToleranceTableModel, inside
 * a titled scroll pane that fills the panel. The model passed in is kept and returned by getModel,
 * so callers read and change the same object the table shows. A main method loads a stored film
 * stack by name and shows the panel in a modal dialog.
 */
package lordano.utils.table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Store.DbManager;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class ThicknessToleranceTablePanel extends JPanel {
  
  private static Category logger = Category.getInstance(ThicknessToleranceTablePanel.class);  

  private final static long serialVersionUID = -694508289449060953L;
  
  private JTable m_table;
  private ThicknessToleranceTableModel m_model;

  
  public ThicknessToleranceTablePanel(ThicknessToleranceTableModel model) {
    
    m_model = model;
    GridBagLayout gridbag = new GridBagLayout();
    this.setLayout(gridbag);
    
    // Table of layers
    m_table = new JTable();
    m_table.setModel(m_model);
      
    JCheckBox checkbox = new JCheckBox();
    checkbox.setBorderPaintedFlat(true);
    checkbox.setHorizontalAlignment(JLabel.CENTER);
    // The model must report at least six columns, since getColumn(5) throws on a shorter column
    // model. This lookup works only after setModel above, because a JTable builds its columns from
    // its model. Cells of that column are edited with a centered, flat-bordered checkbox.
    m_table.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(checkbox));
    
    m_table.setDefaultRenderer(Object.class, new FilmstackTableCellRenderer());
  
    // Selection - single row 
    m_table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_table.getTableHeader().setBackground(Handler.instance().getButtonBackground());
    m_table.getTableHeader().setFont(Constants.title_font);

    // Twenty-pixel rows give five visible rows in the 100-pixel viewport set below.
    m_table.setRowHeight(20);  
    // The viewport is 500x100 inside the 500x130 scroll pane; more rows scroll.
    m_table.setPreferredScrollableViewportSize(new Dimension(500, 100));
    m_table.setMinimumSize(new Dimension(500, 100));  
    
    JScrollPane scrollP = Handler.instance().createScrolledComponent(500, 130, m_table, "Thickness Tolerance/Acceptance");
    GridBagConstraints gbc = new GridBagConstraints();
    // As the panel's only child, the scroll pane takes all extra space: weights of 1 and fill BOTH
    // make it grow with the panel.
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gridbag.setConstraints(scrollP, gbc);
    this.add(scrollP);

  }
  
  public ThicknessToleranceTableModel getModel() { 
    return m_model; 
  }  
  
  
  public static void main(String[] args) {
    
    Handler.instance().configureLog();
    
    Handler.instance().setLookFeel();

    FilmStack stack = (FilmStack)DbManager.instance().getItem("Filmstack", "oxide2000_calc");
    // A null stack is only logged, and the panel is still built with it.
    if (stack == null)
      logger.info("Filmstack was NOT loaded");
    else
      logger.info("Filmstack IS loaded");

    ThicknessToleranceTablePanel panel = new ThicknessToleranceTablePanel(new ThicknessToleranceTableModel(stack));
    
    JDialog frame = new JDialog(UtilsLeo.getFrame(), true);
    frame.getContentPane().setLayout(new BorderLayout());
    frame.getContentPane().add(panel);
    frame.pack();
    UtilsLeo.centerDialog(frame);
    // The dialog is modal, so this call blocks until it is closed.
    frame.setVisible(true);


  }  

}
