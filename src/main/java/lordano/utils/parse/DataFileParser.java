package lordano.utils.parse;

import java.io.File;
import java.io.LineNumberReader;

/**
 * Use this interface on the data parsers, so to have one parser
 * for all data formats.
 */
public interface DataFileParser {

    /**
     * Returns the parsed content; the result type depends on the implementation.
     */
    Object readData(File file);

    Object readData(LineNumberReader reader, String filename);

}
