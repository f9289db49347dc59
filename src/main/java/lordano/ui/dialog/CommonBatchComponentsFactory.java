package lordano.ui.dialog;

import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.table.CheckBoxRenderer;
import lordano.utils.table.ComponentTableCellRenderer;
import lordano.utils.table.HeaderTableCellRenderer;
import lordano.utils.table.ParamTableModel;

/**
 * Components shared by the batch, dynamic measurement and dynamic mapping panels.
 */
public class CommonBatchComponentsFactory {

   /**
    * Holds only static methods, so it is never instantiated.
    */
   private CommonBatchComponentsFactory() {
   }

   /**
    * Makes the table a parameter table (number, name, nominal value, Calc. and Plot flags) of a
    * filmstack and returns it in a scroll pane of the given size; info is its tool tip.
    */
   public static JScrollPane getParametersTable(JTable table, int width, int height, String[] info) {
      ParamTableModel model = new ParamTableModel(new String[] { "", "Parameter", "Nom.Value", "Calc.", "Plot" }, 4);
      // Replaces the caller's table model in place. The column set-up below assumes this
      // five-column header.
      table.setModel(model);
      // Every column from CALC to PLOT gets a centred checkbox editor and renderer, so these
      // constants must index the "Calc." and "Plot" headers.
      for (int col = ParamTableModel.CALC; col <= ParamTableModel.PLOT; col++) {
         JCheckBox check = new JCheckBox();
         check.setHorizontalAlignment(JCheckBox.CENTER);
         table.getColumnModel().getColumn(col).setCellEditor(new DefaultCellEditor(check));
         table.getColumnModel().getColumn(col).setCellRenderer(new CheckBoxRenderer());
         table.getColumnModel().getColumn(col).setPreferredWidth(25);
      }
      // The first column holds only the number, so it is capped at 35 pixels.
      table.getColumnModel().getColumn(0).setMaxWidth(35);
      table.setDefaultRenderer(String.class, new ComponentTableCellRenderer(false));
      table.getTableHeader().setBackground(Handler.instance().getButtonBackground());
      table.getTableHeader().setFont(Constants.title_font);
      // One header renderer instance is shared by every column.
      HeaderTableCellRenderer header = new HeaderTableCellRenderer();
      for (int col = 0; col < model.getColumnCount(); col++)
         table.getColumnModel().getColumn(col).setHeaderRenderer(header);
      // Without info, the table keeps whatever tool tip it had.
      if (info != null) table.setToolTipText(Handler.instance().assembleMultiline(info));
      JScrollPane pane = new JScrollPane(table);
      // Preferred and minimum sizes are equal, so layouts do not squeeze the table below the given
      // size.
      pane.setPreferredSize(new Dimension(width, height));
      pane.setMinimumSize(new Dimension(width, height));
      return pane;
   }
}
