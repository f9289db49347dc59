package lordano.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TFCBufferedInputStream extends BufferedInputStream {
    public TFCBufferedInputStream(InputStream in) {
        super(in);
    }

    /**
     * Returns true if the stream is marked.
     *
     */
    public boolean isMarked() {
        boolean ret = false;
        // The mark position is -1 when no mark is set or after a mark has been dropped for
        // exceeding marklimit.
        if (markpos >= 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Marks the stream again with the current marklimit, if a marklimit
     * was set previously.
     *
     * @return true if a marklimit was set previously.
     */
    public boolean restoreMark() {
        boolean ret = true;
        // A marklimit of 0 also counts as "no limit set", so the method returns false for it.
        if (marklimit > 0) {
            mark(marklimit);
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Returns the marked limit.
     */
    public int getMarkLimit() {
        return marklimit;
    }

    /**
     * Reset the stream to its mark defined from the start
     *
     * @throws IOException
     */
    public void resetToStart() throws IOException {
        // move the mark to the start of the buffer before resetting
        markpos = 0;
        reset();
    }
}
