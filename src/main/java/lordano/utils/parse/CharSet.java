package lordano.utils.parse;

/**
 * A set of characters for TextCursor's skipping.
 */
public class CharSet {
    /** Space, tab, line ends and the other Java whitespace characters. */
    public static final CharSet WHITESPACES = new CharSet(" \t\n\r\f\u000b\u001c\u001d\u001e\u001f");

    private final String chars;

    public CharSet(String chars) {
        this.chars = chars;
    }

    public boolean contains(char c) {
        return chars.indexOf(c) >= 0;
    }
}
