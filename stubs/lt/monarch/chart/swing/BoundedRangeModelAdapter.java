// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.swing;

import javax.swing.DefaultBoundedRangeModel;

import lt.monarch.chart.AxisMapperRange;
import lt.monarch.chart.AxisMapperRangeListener;

/**
 * Lets a scroll bar move a view range: value and extent over the maximum are the range's window in 0..1.
 * Changing the maximum keeps the window; changes of the range move the scroll bar.
 */
public class BoundedRangeModelAdapter extends DefaultBoundedRangeModel {
    private final AxisMapperRange range;
    private boolean syncing;

    public BoundedRangeModelAdapter(AxisMapperRange range) {
        this.range = range;
        fromRange();
        range.addListener(new AxisMapperRangeListener() {
            public void rangeAdjusting(AxisMapperRange r) {
            }

            public void rangeShifted(AxisMapperRange r) {
                fromRange();
            }

            public void rangeChanged(AxisMapperRange r) {
                fromRange();
            }
        });
    }

    private void fromRange() {
        if (syncing) return;
        syncing = true;
        try {
            int max = getMaximum(), min = getMinimum(), span = max - min;
            int v = min + (int) Math.round(range.getMinimum() * span);
            int ext = (int) Math.round((range.getMaximum() - range.getMinimum()) * span);
            super.setRangeProperties(v, ext, min, max, getValueIsAdjusting());
        } finally {
            syncing = false;
        }
    }

    public void setMaximum(int max) {
        syncing = true;
        try {
            super.setMaximum(max);
        } finally {
            syncing = false;
        }
        fromRange();
    }

    public void setRangeProperties(int value, int extent, int min, int max, boolean adjusting) {
        super.setRangeProperties(value, extent, min, max, adjusting);
        if (syncing) return;
        syncing = true;
        try {
            double span = Math.max(1, getMaximum() - getMinimum());
            range.setRange((getValue() - getMinimum()) / span, (getValue() + getExtent() - getMinimum()) / span);
            range.setAdjusting(getValueIsAdjusting());
        } finally {
            syncing = false;
        }
    }
}
