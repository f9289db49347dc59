/*
 * Guards the chart list selection on each mouse press. When more than one chart is selected, it
 * compares the chart at the list's selected index with another selected chart for a consistent
 * spectral X-axis. If they differ, it warns the user and clears that chart's selection through the
 * list model.
 */
package lordano.ui.dialog;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

import lordano.ui.controls.CompareDataCntl;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;

final class ChartConfigDialogChartListMouseListener extends MouseInputAdapter
{ ChartConfigDialogChartListMouseListener(ChartConfigDialog.ChartListPanel owner)
  {
   this.owner = owner;
  }

  private ChartConfigDialog.ChartListPanel owner;

  @Override
  public final void mousePressed(MouseEvent me)
    { int i = owner.list.getSelectedIndex();
    LordanoListModel model = (LordanoListModel)owner.list.getModel();
    String[] charts = model.getSelectedRecords();
    // With zero or one selected charts there is nothing to compare.
    if ((charts!=null)&&(charts.length>1))
     { String chart = model.getRecord(i);
      for (int m=0; m < charts.length; m++)
      {
        // The pressed chart itself is skipped. Only the first other selected chart is compared,
        // because both branches return.
        if (!charts[m].equals(chart))
         { if (!CompareDataCntl.instance().getChart(charts[m])
                 .isChartConsistent(CompareDataCntl.instance().getChart(chart)))
            { String[] message = new String[5];
              message[0] = "The chart: "+chart;
              message[1] = "Is not consistent with the other selected charts - ";
              message[2] = "It is using different spectral variable (X-axis)";
              message[3] = "If you would like to select chart: "+chart;
              message[4] = "Please de-select other currentle selected charts";
              Handler.instance().popMessage(message, "Inconsistent chart selection", "warning");
              // Deselects the pressed chart so the selection left behind stays consistent.
              model.updateLabelState(i, false);
              return;
            }
           else
           return;
         }
      }
     }
  }
}
