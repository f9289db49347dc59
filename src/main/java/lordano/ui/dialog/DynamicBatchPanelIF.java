/*
 * Callbacks a dynamic batch panel offers for status, log entries, table-and-chart updates and
 * clearing its data.
 */
package lordano.ui.dialog;

import lordano.core.Math.Parameter;
import lordano.core.Math.ParameterStatistics;

public interface DynamicBatchPanelIF {
	
	public void updatePanelData();
	

	public void updateStatus(int i, int all);
	

	public void updateLog(String entry);
	

	public void updateTableChart(ParameterStatistics[] stats, Parameter[] parameters, final int num, String sName, double val);

	public void ClearData();

}
