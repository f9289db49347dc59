/*
 * Copies the pressed series list entry into the series text field.
 */
package lordano.ui.dialog;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

import lordano.utils.LordanoListModel;

final class ChartConfigDialogSeriesListMouseListener extends MouseInputAdapter
{ ChartConfigDialogSeriesListMouseListener(ChartConfigDialog.SeriesPanel owner)
  {
   this.owner = owner;
  }

  private ChartConfigDialog.SeriesPanel owner;

  @Override
  public final void mousePressed(MouseEvent me)
  { owner.tf_series.setText(((LordanoListModel)owner.list.getModel()).getRecord(owner.list.getSelectedIndex()));
  }
}
