/*
 * Shows, on the colour button, the colour stored for the list entry that was pressed.
 */
package lordano.ui.dialog;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

import lordano.utils.chart.ChartProperties;

final class ChartConfigDialogColorListMouseListener extends MouseInputAdapter
{ ChartConfigDialogColorListMouseListener(ChartConfigDialog.ColorPanel owner)
  {
   this.owner = owner;
  }

  private ChartConfigDialog.ColorPanel owner;

  @Override
  public final void mousePressed(MouseEvent me)
    { int i = owner.list.getSelectedIndex();
    // The list index picks the property key from CODED_DATA_INDEX. Black is used when no colour is
    // stored for that key.
    owner.colorButton.setBackground((Color)owner.dialog.m_prop.getProperty(ChartProperties.CODED_DATA_INDEX[i],
      Color.BLACK));
  }
}
