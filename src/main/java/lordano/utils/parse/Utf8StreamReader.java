package lordano.utils.parse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads UTF-8 text from a stream into a buffer, one record per line: each non-blank line is
 * appended followed by the separator, the form the measurement parsers split on.
 */
public class Utf8StreamReader {
    private final int bufferSize;
    private BufferedReader reader;

    /** @param bufferSize expected size of the text, used for the read buffer */
    public Utf8StreamReader(int bufferSize) {
        // Never below 1024 characters, so a requested 100 becomes 1024.
        this.bufferSize = Math.max(bufferSize, 1024);
    }

    public void setInputStream(InputStream in) {
        reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8), bufferSize);
    }

    /** Appends the rest of the stream to sb; the stream is not closed. */
    public void read(StringBuffer sb, char separator) throws IOException {
        String line;
        // reader is null until setInputStream is called and again after reset, so read then throws
        // NullPointerException.
        while ((line = reader.readLine()) != null) {
            // readLine drops the line terminator and the separator takes its place;
            // whitespace-only lines are skipped, and kept lines are appended untrimmed.
            if (line.trim().length() > 0) {
                sb.append(line).append(separator);
            }
        }
    }

    /** Lets go of the stream so the reader can be given another. */
    public void reset() {
        reader = null;
    }
}
