package lordano.utils.parse;

import java.util.Vector;

/**
 * Rudolph measurement (.mes) files: sections starting with "/*DPLIST", read by RudolphFileParser.
 */
public class RudolphMesFileParser extends RudolphFileParser implements ParseMesFile {

    public RudolphMesFileParser(String fileText) {
        super(fileText);
    }

    /** A Rudolph file has at least one "/*DPLIST" section marker. */
    public static boolean isValidFormat(String fileText) {
        // A null text returns false instead of throwing. The marker may appear anywhere in the
        // text, not only at the start.
        return fileText != null && fileText.indexOf("/*DPLIST") != -1;
    }

    @Override
    public Vector parseMesFile() {
        return parseRudolphMes();
    }
}
