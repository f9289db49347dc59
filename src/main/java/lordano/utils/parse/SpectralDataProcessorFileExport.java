/*
 * Writes the spectrum held by a SpectraDataModel as text into the first file of the export writer,
 * replacing any earlier content. writeData handles the file and returns false when no file is set
 * or writing fails, while buildOutput assembles the whole text in memory first.
 */
package lordano.utils.parse;

import java.io.File;
import java.io.FileWriter;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.utils.UtilsLeo;
import lordano.utils.table.SpectraDataModel;

public class SpectralDataProcessorFileExport extends MeasExportFileWriter {
    private static final Category logger = Category.getInstance(SpectralDataProcessorFileExport.class);

    /**
     * @param tdm
     * @return true if all operations successful
     */
    public boolean writeData(SpectraDataModel tdm) {
        boolean result = false;
        File f = getFile(0);
        if (f != null) {
            tdm.getSize();
            try {
                FileWriter fw = new FileWriter(f.getPath(), false);
                fw.write(buildOutput(tdm).toString());
                fw.flush();
                fw.close();
                result = true;
            } catch (Exception e) {
                // Any exception, from opening the file through closing it, is logged here and
                // reported only through the false return.
                logger.error("Problem writing out spectrum", e);
                result = false;
            }
        }
        return result;
    }

    private StringBuffer buildOutput(SpectraDataModel tdm) {
        StringBuffer sb = new StringBuffer();
        createDescriptor(sb, tdm.getSpectrum());
        sb.append(UtilsLeo.getUnitLabel(tdm.getSpectrum().m_type, 1));
        sb.append(SEPARATOR);
        int size = tdm.getSize();
        // Each row is the display X value, the spectrum's fixed variable rounded to 2 places and
        // the Y value rounded to 4 places, joined by TOKEN and ended by SEPARATOR; one extra
        // SEPARATOR closes the block.
        for (int i = 0; i < size; i++) {
            sb.append(tdm.getDisplayXValue(i));
            sb.append(TOKEN);
            sb.append(UtilsLeo.trimDoubleToString(tdm.getSpectrum().getFixedVarValue().getValue1(1), 2));
            sb.append(TOKEN);
            double myVal = tdm.getYValueAt(i);
            // reflectance is written as a fraction, not a percentage
            if (tdm.getParamName().startsWith(ElliDerivConstants.R_LBL)) {
                // For example 45.5 becomes 0.455 before rounding.
                myVal = myVal / 100;
            }
            sb.append(UtilsLeo.trimDoubleToString(myVal, 4));
            sb.append(SEPARATOR);
        }
        sb.append(SEPARATOR);
        return sb;
    }
}
