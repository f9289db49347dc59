/*
 * Holds a mutable read position for scanning a CharSequence that callers pass in on every call;
 * the text itself is not stored. Instances come only from getInstance, start at 0 and move through
 * next, skip, increment and the whitespace scans.
 */
package lordano.utils.parse;

/**
 * Cursor to keep track of the position in text being parsed.
 * Stores position along with added utility methods.
 */
public class TextCursor {

    private int index;

    private TextCursor() { }

    public static TextCursor getInstance() {
        return new TextCursor();
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final boolean hasNext(CharSequence text) {
        return (index < text.length());
    }

    /**
     * No bounds check: at the end of text charAt throws IndexOutOfBoundsException, so callers test
     * hasNext first.
     */
    public final char next(CharSequence text) {
    	return text.charAt(index++);
    }

    /**
     * Returns false when the skipped run reaches the end, meaning nothing is left to read.
     */
    public final boolean skip(char expected, CharSequence text) {
        int length = text.length();

        while (index < length && text.charAt(index) == expected) {
            index++;
        }
        return (index < length);
    }

    public final boolean skip(CharSet expected, CharSequence text) {
        int length = text.length();

        while (index < length && expected.contains(text.charAt(index))) {
            index++;
        }
        return (index < length);
    }

    public final void increment() {
        index++;
    }

    public final void increment(int increment) {
        index += increment;
    }

    /**
     * Stops at the caller's length, which must not exceed text.length(); from index 0 in "ab c" it
     * stops at 2.
     */
    public final int skipToWhiteSpace(CharSequence text, int length) {
        while (index < length && !CharSet.WHITESPACES.contains(text.charAt(index))) {
            index++;
        }
        return index;
    }

    public final int skipWhiteSpace(CharSequence text, int length) {
        while (index < length && CharSet.WHITESPACES.contains(text.charAt(index))) {
            index++;
        }
        return index;
    }
}
