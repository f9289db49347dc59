/*
 * Parses a whole measurement file into a Vector of one-element ElliSpectrum arrays, relying on the
 * header state and cursor inherited from SopraGESPBase. parseHeader runs first on every call.
 * Non-mapping files are then cut into m_numSpectra consecutive blocks, while mapping files are
 * grouped by position and each group is parsed with the mapping column layout.
 */
package lordano.utils.parse;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.config.ConfigurationManager;

public class SopraGESPMesFileParser extends SopraGESPBase implements ParseMesFile {

    private static Category logger = Category.getInstance(SopraGESPMesFileParser.class.getName());
    private String fileContent;

    public SopraGESPMesFileParser(String fileContent) {
        this.fileContent = fileContent;
    }

    @Override
    public Vector parseMesFile() {
        Vector res = new Vector(1);
        super.parseHeader(fileContent);
        // if some spectra per point: parse in the loop, if mapping: receive point map and parse in order
        if (!isMapping) {
            for (int i = 0; i < m_numSpectra; i++) {
                // Each getSpectrumString call advances the shared cursor, so the i-th pass parses
                // the i-th block.
                ElliSpectrum newOne = super.parseSpectrum(getSpectrumString(fileContent));
                ElliSpectrum[] saw = new ElliSpectrum[1];
                saw[0] = newOne;
                res.add(saw);
            }
        } else {
          parseMappedSpectra(res);  
        }
        return res;
    }
    
    private void parseMappedSpectra(Vector res) {
        List spectraMap = null;
        spectraMap = getSpectraMap(fileContent);
        // An empty map adds nothing, leaving the result Vector empty.
        if (spectraMap != null && !spectraMap.isEmpty()) {
            Iterator iter = spectraMap.iterator();
            while (iter.hasNext()) {
                String[] str = (String[]) iter.next();
                ElliSpectrum newOne = super.parseMapTypeSpectrum(consolidateInString(str));
                ElliSpectrum[] saw = new ElliSpectrum[1];
                saw[0] = newOne;
                res.add(saw);
            }
        }
    }
    
    /**
     * Interactive test run: loads a user profile, asks for a file and parses it, discarding the
     * result.
     */
    public static void main(String[] args) {
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();
        Handler.instance().setRegisted(true);
        ConfigurationManager.instance().loadUserProfile("Admin_hw");
        File file = Handler.instance().getFile(Constants.USER_DIR, "Select sopra measurement", null);
        logger.info("reading to string...");
        String inString = FileReaderHelper.readFileToString(file);
        SopraGESPMesFileParser mesParser =  new SopraGESPMesFileParser(inString);
        logger.info("Start Parsing now..");
        mesParser.parseMesFile();
    }

}
