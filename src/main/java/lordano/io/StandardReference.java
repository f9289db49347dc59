/*
 * Supplies calibration reflectance values taken from a reference spectrum read from a file. The
 * constructor loads the file once and keeps its first spectrum. If loading fails, it shows an
 * error message and throws, so every constructed instance holds a spectrum. getReflectance then
 * looks up values in that spectrum by wavelength.
 */
package lordano.io;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.VariableInter;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.parse.FileReadException;
import lordano.utils.parse.FileReaderUtil;

class StandardReference implements CalibrationINF {
    private Category log;
    private ElliSpectrum spectrum;
    
    StandardReference(final String dataFileName) {
        super();
        this.log = Category.getInstance(StandardReference.class);
        // loadReference returns false for a missing file, a null or empty read result, or any
        // exception, and all of these end in the same message and exception.
        if (!this.loadReference(dataFileName)) {
            final String[] message = {"There is a problem or calibration configuration: ", "Reference data file - " + dataFileName, " - is not found or wrong format", "Please check configuration and correct the file name", "Repeat calibration after correction"};
            Handler.instance().popMessage(message, "Problem locating or reading data file ", "error");
            throw new LordaNoException("StandardReference", "Reference File was not found or read", "Calibration aborted");
        }
    }
    
    private boolean loadReference(final String dataFileName) {
        boolean retValue = true;
        final File sfile = new File(dataFileName);
        if (sfile.exists()) {
            try {
                final FileReaderUtil reader = new FileReaderUtil();
                final Vector container;
                // A null or empty container means nothing usable was parsed, so the method reports
                // failure instead of indexing into it.
                if ((container = reader.readMesFileGeneral(sfile)) == null || container.isEmpty()) {
                    return false;
                }
                // The first container element must be an ElliSpectrum array. Any other type raises
                // ClassCastException, which the generic catch below turns into false.
                final ElliSpectrum[] inputSpectrum = (ElliSpectrum[])container.get(0);
                this.spectrum = inputSpectrum[0];
                return retValue;
            }
            catch (FileReadException freader) {
                this.log.error("Problem reading standard file", freader);
                return false;
            }
            catch (Exception e) {
                this.log.error("Inknown problem reading standard file", e);
                return false;
            }
        }
        // Reached only when the file does not exist.
        retValue = false;
        return retValue;
    }
    
    @Override
    public double getReflectance(final double waveLength, final double index) {
        double result = 0.0;
        // The wavelength argument is taken as nanometres. The matching value object is cast to
        // ElliVariable, and its value at position 1 supplies the Reflectance.
        final VariableInter valueObject = this.spectrum.getValueObject(new Wavelength(Wavelength.NM, waveLength));
        final ElliVariable varObject = (ElliVariable)valueObject;
        final Reflectance ref = (Reflectance)varObject.getValue(1);
        result = ref.getValue2(20);
        return result;
    }
}
