/*
 * Writes an FFT result table through the parent's file handling: the parent's no-arg constructor
 * leaves the grouping empty, and this class supplies the parameters and filmstack description from
 * the FilmStack and a two-column block from the data model. createDataString is overridden, so
 * writeData's file choice, precision dialog and file output and appendCalcParameters' parameter
 * table are reused unchanged. gof is never set here, so the GOF line is built from its default of
 * 0.0.
 */
package lordano.utils.parse;

import java.util.Date;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.utils.table.AbstractSpecDataModel;

/**
 * A file exporter for the Fast Fourier transform spectrum.
 */
public class CalculationExportFileFFT extends CalculationDataFileWriter {

    static {
        Category.getInstance("lordano.utils.CalculationExportFileFFT");
    }

    /**
     * FilmStack. Used as a source of filmStack parameters for parameters table
     */
    private FilmStack filmStack;
    /**
     * A data used for filling the data table
     */
    private AbstractSpecDataModel dataModel;
    /**
     * Constant column widths for the display.
     */
    private int columnWidths2[] = {30, 30};

    public CalculationExportFileFFT(AbstractSpecDataModel dataModel, FilmStack filmStack) {
        super();
        this.filmStack = filmStack;
        this.dataModel = dataModel;

        // These parameters feed the parent's appendCalcParameters table.
        parameters = filmStack.getDisplayedAndCalculatedParameters();
        setFilmstackDescription(filmStack);
        spectra.add(this.dataModel.getParamName());
    }

    /**
     * Only the X title is padded, to 30 characters after the delimiter; the Y title ends the row
     * with no delimiter.
     */
    private void appendHeader(StringBuffer table) {
        String value;
        table.append(m_separator);
        value = dataModel.getDisplayXName();
        table.append(value);
        table.append(m_columnDelimiter);
        table.append(spaces(columnWidths2[0] - value.length()));
        value = dataModel.getDisplayYName();
        table.append(value);
        table.append(m_separator);
    }

    /**
     * One row per index from 0 to getSize()-1, each value followed by the delimiter and padding to
     * 30 characters, so a value of 30 characters or more gets none.
     */
    private void appendData(StringBuffer table) {
        int noRows = dataModel.getSize();
        String value1, value2;
        for (int i = 0; i < noRows; i++) {
            value1 = dataModel.getDisplayXValue(i);
            value2 = dataModel.getDisplayYValue(i);
            table.append(value1);
            table.append(m_columnDelimiter);
            table.append(spaces(columnWidths2[0] - value1.length()));
            table.append(value2);
            table.append(m_columnDelimiter);
            table.append(spaces(columnWidths2[1] - value2.length()));
            table.append(m_separator);
        }
    }

    /**
     * Creates a string of the given number of spaces used to pad the columns
     */
    private static String spaces(int i) {
        char[] c = new char[Math.max(i, 0)];
        for (int j = 0; j < i; j++) {
            c[j] = ' ';
        }
        return new String(c);
    }

    /**
     * Builds the complete file content: header, FFT data block and calculated parameters
     */
    @Override
    public String createDataString(String filename) {
        // The header has the same shape as the parent's, with two-column FFT wording in place of
        // the four-column description.
        StringBuffer buffer = new StringBuffer();

        buffer.append("TFC_RESULTS");
        buffer.append(':');

        buffer.append(filename);
        buffer.append(m_separator);

        buffer.append("#  TFCompanion software ver.");
        buffer.append("5.2");
        buffer.append(", Sample Optics, Inc. http://www.sampleoptics.example");
        buffer.append(m_separator);
        buffer.append("#  File Created by: ");
        buffer.append(System.getProperty("user.name"));
        buffer.append(". Date:  ");
        buffer.append((new Date()).toLocaleString());
        buffer.append(m_separator);
        buffer.append("#  Results of the FFT analysis of Measured data is displayed below");
        buffer.append(m_separator);
        buffer.append("# There are two columns: ");
        buffer.append(m_separator);
        buffer.append("# Thickness, FFT value");
        buffer.append(m_separator);
        buffer.append("# Calculation results: calculated filmstack parameters are listed at the bottom");
        buffer.append(m_separator);
        buffer.append(m_separator);

        // == Main data block
        appendHeader(buffer);
        appendData(buffer);
        appendCalcParameters(buffer);
        return buffer.toString();
    }
}
