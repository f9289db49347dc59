/*
 * Bordered panel that shows a CalcParamTableModel in a single-selection JTable inside a scroll
 * pane, with check-box rendering for two columns and a styled header; main builds a standalone
 * dialog with two sample parameters to display it.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Category;

import lordano.core.Math.Parameter;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.table.CalcParamTableModel;
import lordano.utils.table.CheckBoxRenderer;
import lordano.utils.table.ComponentTableCellRenderer;

public class CalcParamTablePanel extends JPanel
{
 
  static Category log4j = Category.getInstance(CalcParamTablePanel.class.getName());
  private static final long serialVersionUID = -8414236393360350680L;
  private Color button_clr = Handler.instance().getButtonBackground();
  private Font title_fnt = Constants.title_font;
  
  CalcParamTableModel m_model;
  JTable m_table;
  JScrollPane m_scroll;

  public CalcParamTablePanel(CalcParamTableModel tm)
  {
    super(true);
    m_model=tm;
    m_table= new JTable();
    m_table.setModel(m_model);
    // Columns 2 and 3 get check-box renderers, so the model must have at least four columns or
    // getColumn throws.
    m_table.getColumnModel().getColumn(2).setCellRenderer(new CheckBoxRenderer());
    m_table.getColumnModel().getColumn(3).setCellRenderer(new CheckBoxRenderer());
    // Cells whose column class is String use ComponentTableCellRenderer; other classes keep
    // JTable's defaults unless set above.
    m_table.setDefaultRenderer(String.class, new ComponentTableCellRenderer(false));
    m_table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_table.getTableHeader().setBackground( button_clr );
    m_table.getTableHeader().setFont( title_fnt );
    m_table.setRowHeight(20);
    m_scroll= new JScrollPane(m_table); 
    // The 400x200 minimum and 500x200 preferred sizes apply to the scroll pane, which fills the
    // centre of the panel's BorderLayout.
    m_scroll.setMinimumSize(new Dimension(400,200));
    m_scroll.setPreferredSize(new Dimension(500,200));
    m_scroll.setBorder(null);
    setBorder(Constants.getBorder(1,"Calculated Parameters"));
    setLayout( new BorderLayout());
    add(m_scroll);
  }

  public CalcParamTableModel getModel()
  {
    return m_model;
  }
  
  public static void main(String[] args)
  {
    Handler.instance().configureLog();
    JDialog dialog=new JDialog(new Frame());
    UtilsLeo.sizeDialog(dialog);
    UtilsLeo.centerDialog(dialog);
    dialog.getContentPane().setLayout( new BorderLayout());
    CalcParamTableModel model=new CalcParamTableModel();
    CalcParamTablePanel panel= new CalcParamTablePanel(model);

    // p1 gets a lower bound of 0 and is marked for calculation; p2 gets an upper bound of 1000 and
    // is marked as displayed.
    Parameter p1=new Parameter("1_Thickness" ,100.0);
    p1.setConstraintMin(0.0);
    p1.setCalculate(true);
    
    Parameter p2=new Parameter( "2_Thickness", 100.0);
    p2.setConstraintMax(1000.0);
    p2.setDisplayed(true);

    // The list starts with capacity 1 and grows to hold both parameters.
    ArrayList data=new ArrayList(1);
    data.add(p1);
    data.add(p2);
    model.setData(data);
    dialog.getContentPane().add(panel);
    dialog.setVisible(true);

  }



 
}
