package lordano.utils.parse;

import java.io.File;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;

/**
 * This class exports linescan calculation results to a file
 */
public class LinescanWriter extends FileWriterBase {

    private static Category logger = Category.getInstance(LinescanWriter.class.getName());
    // fields
    private String[] channelNames;
    /**
     * Stored as data[channel][row]: one inner array per column.
     */
    private double[][] data;
    private int[] positions; // the x,y positions of the data OR null
    private String originalMeasurement;
    private Parameter[] parameters;
    private int[] signDigits = {1}; //default
    private String[] unitLabels = null;

    /**
     * This constructor creates the exporter from a list of double[] columns
     * @param data list of double[], one per channel
     * @param titles used as columns headers - must have same length as data
     * @param pos the x,y positions of the data or null
     * @param originalMeasurement name of the original measurement data
     * @param parameters parameters giving sign digits and units, or null
     */
    public LinescanWriter(List data, String[] titles, int[] pos, String originalMeasurement, Parameter[] parameters) {
        this.positions = pos;
        createDataSet(data);
        this.originalMeasurement = originalMeasurement;
        this.parameters = parameters;
        this.channelNames = titles;
    }

//========================================================================================================
    // copies the list of double[] columns into the data array
    private void createDataSet(List list) {
        int n = list.size();
        // Uses the length of the first column; a list with no entries throws here. The inner
        // arrays are replaced just below, so columns of other lengths are kept as they are.
        data = new double[n][((double[]) list.get(0)).length];
        for (int i = 0; i < n; i++) {
            double[] column = (double[]) list.get(i);
            data[i] = new double[column.length];
            // The columns are copied, so later changes to the caller's arrays do not alter the
            // export.
            System.arraycopy(column, 0, data[i], 0, column.length);
        }
    }

//========================================================================================================
    /**
     * Exports the data, if the operation is not cancelled
     * @return boolean true if dataSet is exported successfully, false otherwise
     */
    public boolean exportData() {
        boolean success = false;
        // A null file means no file was chosen, and nothing is written.
        File file = super.getFile(2);
        if (file == null) {
            return false;
        }
        try {
            int i;
            // get sign digits and units from paramlist
            if (parameters != null) {
                // One sign-digit value and one unit per parameter; parameters must have at least
                // as many entries as there are channels or appendData and appendHeader go out of
                // range.
                int n = parameters.length;
                signDigits = new int[n];
                unitLabels = new String[n];
                for (i = 0; i < n; i++) {
                    signDigits[i] = parameters[i].getSignDigit();
                    unitLabels[i] = parameters[i].getUnitLabel();
                }
            } else {
                // Without parameters every channel uses one significant digit and no unit labels
                // are written.
                signDigits = new int[channelNames.length];
                Arrays.fill(signDigits, 1);
            }

            StringBuffer str = new StringBuffer();
            appendHeader(str);
            appendData(str);
            success = writeData(file, str.toString());
        } catch (Exception e) {
            logger.error("Problem exporting calculated data", e);
        }
        return success;
    }

//========================================================================================================
    private void appendData(StringBuffer str) {
        final int dim1 = data.length;
        // The row count comes from the first column, so every column must be at least that long.
        final int dim2 = data[0].length;
        for (int i = 0; i < dim2; i++) {
            if (positions != null) {
                // Positions are packed as x,y pairs, so row i uses entries 2i and 2i+1 and the
                // array needs twice as many entries as there are rows.
                str.append(positions[2 * i]);
                str.append("   ");
                str.append(positions[2 * i + 1]);
                str.append("   ");
            }
            for (int j = 0; j < dim1; j++) {
                str.append(UtilsLeo.trimDoubleToString(data[j][i], signDigits[j]));
                str.append("   ");
            }
            str.append(SEPARATOR);
        }
    }

//========================================================================================================
    private void appendHeader(StringBuffer str) {
        // header data
        str.append("Calculation results export from the linescan");
        str.append(SEPARATOR);
        if (!StringUtils.isEmpty(originalMeasurement)) {
            str.append("Original measurement data: " + originalMeasurement);
            str.append(SEPARATOR);
        }
        String date = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(new Date());
        str.append(date);
        str.append(SEPARATOR);
        if (positions != null) {
            str.append("X-pos:");
            str.append("   ");
            str.append("Y-pos:");
            str.append("   ");
        }
        // titles
        int n = channelNames.length;
        for (int i = 0; i < n; i++) {
            str.append(channelNames[i]);
            // Units are shown in brackets after each title, e.g. "Thickness[nm]".
            if (unitLabels != null) {
                str.append('[');
                str.append(unitLabels[i]);
                str.append(']');
            }
            str.append("   ");
        }
        str.append(SEPARATOR);
    }

//========================================================================================================
}
