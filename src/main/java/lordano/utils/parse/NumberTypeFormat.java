package lordano.utils.parse;

/**
 * Parses a number written in text from the cursor's position up to a last index (inclusive),
 * without cutting a new string per line; the cursor is left after the number.
 */
public class NumberTypeFormat {

    public static double parseDouble(CharSequence text, TextCursor cursor, int last) {
        int start = cursor.getIndex();
        // The cursor moves past the number before parsing, so it has advanced even when the text
        // is not a number and parsing throws.
        cursor.setIndex(last + 1);
        return Double.parseDouble(text.subSequence(start, last + 1).toString().trim());
    }

    public static int parseInt(CharSequence text, int radix, TextCursor cursor, int last) {
        int start = cursor.getIndex();
        cursor.setIndex(last + 1);
        return Integer.parseInt(text.subSequence(start, last + 1).toString().trim(), radix);
    }
}
