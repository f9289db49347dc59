package lordano.utils.parse;

import java.util.Vector;

/**
 * Parser of one measurement file format: the text given to its constructor becomes a Vector of
 * ElliSpectrum[] (one array per measurement in the file).
 */
public interface ParseMesFile {
    /**
     * The Vector is raw, so each element must be cast to ElliSpectrum[].
     */
    Vector parseMesFile();
}
