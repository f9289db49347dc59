/*
 * Maps whole sequence numbers on a scrollable X axis to text labels. labels holds one entry per
 * sequence position, and indices records the sequence numbers seen. Each updateMapper call grows
 * or rewrites labels, hands the array to the lazily built IntegerAxisScale, and fires a mapping
 * change so the chart redraws.
 */
package lordano.utils.chart;

import lt.monarch.chart.AxisScale;
import lt.monarch.chart.mapper.ScrollableMathAxisMapper;

import org.apache.commons.lang.ArrayUtils;

import lordano.utils.UtilsLeo;

public class IntegerAxisMapper extends ScrollableMathAxisMapper{
    private AxisScale scale;
    private String[] labels;
    private double minRange;
    private int[] indices;//indices, positions of array labels

    /**
     * minRange keeps the lower bound so that later widening of the visible range starts from it.
     * The caller's label array is copied, not shared.
     */
    public IntegerAxisMapper(String[] labels, double ra1, double ra2) {
        super(ra1, ra2);
        this.minRange = ra1;
        this.labels = new String[labels.length];
        System.arraycopy(labels, 0, this.labels,0, labels.length);
    }

    /**
     * Only labels and indices are reset; the visible range keeps whatever width it had.
     */
    public void reset() {
        this.labels = new String[1];
        this.labels[0] = "Label";
        this.indices = null;
    }

    public void updateMapper(int sequenceID, String sequence) {
        // Example: labels {"0"} with sequenceID 1 and label "A" takes the next branch, giving
        // {"0","A"} and a visible range of 0 to 1. A second call with sequenceID 1 and "B" lands
        // here and overwrites the last entry, giving {"0","B"}.
        if(sequenceID == (labels.length-1)){
            this.labels[this.labels.length-1] = sequence;
            indices = ArrayUtils.add(indices, sequenceID);
        } else if(sequenceID >= labels.length){//future item
            // ArrayUtils.add returns a new array, which is why the scale is handed the new
            // reference below.
            labels = (String[])ArrayUtils.add(labels, sequence);
            indices = ArrayUtils.add(indices, sequenceID);
            setVisibleRange(minRange, sequenceID);
        } else {//past item
            for(int i = 0; indices != null && i < indices.length ; i++) {
                if(sequenceID > indices[i]){
                    int[] indCopy;
                    if ((indCopy = UtilsLeo.insertElement(indices, sequenceID, indices[i])) != null) {
                        indices = indCopy;
                    }
                    labels = UtilsLeo.insertElement(labels, sequence, indices[i]);
                    break;
                }
            }
        }
        if(scale != null){
            ((IntegerAxisScale)scale).updateData(labels);
        }

        fireMappingChanged();
    }

    /**
     * Keys show as their integer part, so 3.7 becomes "3".
     */
    public String formatKey(Object k) {
        System.out.println("TestAxisMapper:: format key is called");
        System.out.println(String.valueOf(((Number)k).intValue()));
        return String.valueOf(((Number)k).intValue());
    }

    /**
     * Built on first request from the shared range and the labels current at that moment; later
     * label arrays reach it through updateData.
     */
    public AxisScale getScale() {
        if(scale == null) {
            scale = new IntegerAxisScale(range, labels);
        }
        return scale;
    }
}
