/*
 * Shows the entries of a caller-owned result list as table rows, keeping a parallel list of Use
 * flags at the same indexes as the results. The columns after the four fixed ones are taken from
 * the displayed parameters of the first result's filmstack. Listeners added with
 * addPropertyChangeListener receive SELECTION_CHANGED after a Use flag changes or rows are
 * removed.
 */
package lordano.utils.table;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import lordano.core.Math.Parameter;
import lordano.utils.Cache;

/**
 * Measurement history: one row per Cache.ResultsSet of the given list (shared with the caller,
 * rows removed here leave it too): the Use check box, sample, time, chi-square, then the
 * displayed parameters of the first result. Changing a Use box or the rows fires
 * SELECTION_CHANGED.
 */
public class MeasurementHistoryTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    public static final String SELECTION_CHANGED = "selection_changed";
    private static final String[] fixedColumns = { "Use", "Sample ID", "Time", "Chi\u00b2" };

    /**
     * Raw list whose entries are cast to Cache.ResultsSet on each read; m_use holds the flag for
     * the entry at the same index, and each removal here takes both out together.
     */
    private final List m_results;
    private final List<Boolean> m_use = new ArrayList<Boolean>();
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public MeasurementHistoryTableModel(List results) {
        m_results = results == null ? new ArrayList() : results;
        // Every row starts checked, so calling clearSelectedData straight after construction
        // empties the list.
        for (int i = 0; i < m_results.size(); i++) m_use.add(Boolean.TRUE);
    }

    private Cache.ResultsSet result(int row) { return (Cache.ResultsSet) m_results.get(row); }

    private List params(int row) { return result(row).getFilmstack().getDisplayedParameters(); }

    /** Operator of the first result, "" when there is none. */
    public String getOperator() {
        String op = m_results.isEmpty() ? null : result(0).getOperator();
        return op == null ? "" : op;
    }

    public void updateRowUse(boolean use, int row) {
        m_use.set(row, Boolean.valueOf(use));
        fireTableCellUpdated(row, 0);
        // The old value !use always differs from the new one, so PropertyChangeSupport, which
        // skips equal old and new values, always sends the event.
        changeSupport.firePropertyChange(SELECTION_CHANGED, !use, use);
    }

    public boolean hasSelectedRows() { return m_use.contains(Boolean.TRUE); }

    /** Removes the rows whose Use box is checked. */
    public void clearSelectedData() {
        // Walks backwards so removing index i does not shift the indexes still to be visited; with
        // rows 1 and 2 checked, row 2 goes first and row 1 stays where it was.
        for (int i = m_results.size() - 1; i >= 0; i--)
            if (m_use.get(i)) {
                m_results.remove(i);
                m_use.remove(i);
            }
        fireTableDataChanged();
        // The values 0 and 1 differ, so listeners hear the event even when no row was checked.
        changeSupport.firePropertyChange(SELECTION_CHANGED, 0, 1);
    }

    public void clearAllData() {
        m_results.clear();
        m_use.clear();
        fireTableDataChanged();
        changeSupport.firePropertyChange(SELECTION_CHANGED, 0, 1);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) { changeSupport.addPropertyChangeListener(listener); }

    @Override
    public int getRowCount() { return m_results.size(); }

    @Override
    public int getColumnCount() { return fixedColumns.length + (m_results.isEmpty() ? 0 : params(0).size()); }

    @Override
    public String getColumnName(int col) {
        return col < fixedColumns.length ? fixedColumns[col] : ((Parameter) params(0).get(col - fixedColumns.length)).getDisplayLabel();
    }

    @Override
    public boolean isCellEditable(int row, int col) { return col == 0; }

    @Override
    public Object getValueAt(int row, int col) {
        Cache.ResultsSet res = result(row);
        switch (col) {
        case 0: return m_use.get(row);
        case 1: return res.getSampleID();
        // getTime is read as milliseconds since the epoch and shown as a short date with a medium
        // time in the default locale.
        case 2: return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(res.getTime()));
        case 3: return String.valueOf(res.getChi());
        default:
            List p = params(row);
            int i = col - fixedColumns.length;
            // Parameters are matched by position, not by name, and a row with fewer displayed
            // parameters than row 0 shows blank cells.
            return i < p.size() ? ((Parameter) p.get(i)).getDisplayValue() : "";
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        if (col == 0) updateRowUse(((Boolean) value).booleanValue(), row);
    }
}
