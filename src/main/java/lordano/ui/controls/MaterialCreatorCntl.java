/*
 * Keeps one chart entry per material editor, indexed by editor number, pairing the labeled chart
 * with its material chart. setEntry must register an editor before addSeries or changeChartType
 * can act on it; both return without effect for a number at or past the list size.
 */
package lordano.ui.controls;

import java.util.ArrayList;

import lt.monarch.chart.legend.Legend;
import lt.monarch.chart.view.LabeledChart;

import lordano.core.Ellipsometry.Material;
import lordano.utils.chart.Material2DChart;
import lordano.utils.table.MaterialTableModel;

public class MaterialCreatorCntl {
    
    /**
     * Entries are stored in editor-number order; an initial capacity of 1 only sizes the list.
     */
    private ArrayList entries = new ArrayList(1);
    
    public void setEntry(LabeledChart chart, Material2DChart materialChart, int materialEditorNumber) {
        // An index past the end appends; an existing index replaces the entry.
        if (materialEditorNumber >= entries.size()) {
            entries.add(new ChartEntry(chart,materialChart));
        } else {
            entries.set(materialEditorNumber,new ChartEntry(chart,materialChart));
        }
    }
    
    public void addSeries(Material mate, int materialEditorNumber) {
        if (materialEditorNumber >= entries.size()) return;
        ChartEntry entry = (ChartEntry)(entries.get(materialEditorNumber));
        entry.materialChart.addSeries(new MaterialTableModel(mate));
        // A new legend is built after each added series and replaces the bottom view, so it always
        // lists the current series in up to 10 columns.
        Legend lc = new Legend(entry.materialChart.getChart());
        lc.setMaxColumns(10);
        entry.chart.setBottomView(lc);
    }
    
    public void changeChartType(int materialEditorNumber, int type) {
        if (materialEditorNumber >= entries.size()) return;
        ChartEntry entry = (ChartEntry)(entries.get(materialEditorNumber));
        // setType is called only when the type actually changes.
        if (entry.materialChart.getType() != type) {
            entry.materialChart.setType(type);
        }
    }
    
    /**
     * Pairs the two charts of one editor; the outer class reads its fields directly.
     */
    final class ChartEntry {
        
        protected LabeledChart chart;
        protected Material2DChart materialChart;
        
        protected ChartEntry(LabeledChart aChart, Material2DChart aMaterialChart) {
            chart = aChart;
            materialChart = aMaterialChart;
        }
    }
}
