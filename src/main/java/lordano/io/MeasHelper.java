package lordano.io;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;

/**
 * Wavelength helpers for measurements: nearest wavelength index and exclude ranges. An exclude
 * range is written "min-max" (nm); several are separated by ';' or ','.
 */
public final class MeasHelper {

    private MeasHelper() {
    }

    /** Index of the wavelength nearest to value (the first of equally near ones). */
    public static int getWavelengthIndex(double[] wavelengths, double value) {
        int index = 0;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < wavelengths.length; i++) {
            double d = Math.abs(wavelengths[i] - value);
            // Strict less-than keeps the first of equally near wavelengths. An empty array or a
            // NaN value gives 0.
            if (d < best) {
                best = d;
                index = i;
            }
        }
        return index;
    }

    /** Parses "303-305; 400-410" into {{303,305},{400,410}}, each ordered min, max; null if none. */
    public static double[][] parseExcludeRanges(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        List<double[]> ranges = new ArrayList<>();
        for (String part : text.split("[;,]")) {
            part = part.trim();
            if (part.isEmpty()) {
                continue;
            }
            // The search starts at 1 so that a minus sign opening the first number is not read as
            // the separator: "-5-10" gives {-5, 10}.
            int dash = part.indexOf('-', 1);
            if (dash < 0) {
                throw new IllegalArgumentException("Exclude range without '-': " + part);
            }
            // A bound that is not a number makes parseDouble throw NumberFormatException.
            double a = Double.parseDouble(part.substring(0, dash).trim());
            double b = Double.parseDouble(part.substring(dash + 1).trim());
            // Ordering with min and max makes "305-303" the same range as "303-305".
            ranges.add(new double[] {Math.min(a, b), Math.max(a, b)});
        }
        // Text made only of separators, such as ";,", also gives null rather than an empty array.
        return ranges.isEmpty() ? null : ranges.toArray(new double[0][]);
    }

    /** The texts of exclude_range elements joined with "; ". */
    public static String formatRanges(List excludeElements) {
        StringBuilder sb = new StringBuilder();
        for (Object o : excludeElements) {
            // Each element of the raw list must be a JDOM Element. Blank ones are skipped and get
            // no separator.
            String t = ((Element) o).getTextTrim();
            if (!t.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(t);
            }
        }
        return sb.toString();
    }

    /** The exclude ranges of a spec element as text, "" when it has none. */
    public static String getRangesString(Element spec) {
        return spec == null ? "" : formatRanges(spec.getChildren("exclude_range"));
    }

    /** One exclude_range element per range of the text. */
    public static Element[] formatRangesToXML(String text) {
        double[][] ranges = parseExcludeRanges(text);
        if (ranges == null) {
            return new Element[0];
        }
        Element[] ret = new Element[ranges.length];
        for (int i = 0; i < ranges.length; i++) {
            ret[i] = new Element("exclude_range").setText(format(ranges[i][0]) + "-" + format(ranges[i][1]));
        }
        return ret;
    }

    private static String format(double v) {
        // Whole numbers lose the ".0": 303.0 becomes "303", while 303.5 stays as it is.
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** True when both lists of exclude_range elements hold the same ranges in the same order. */
    public static boolean isIdenticalRanges(List first, List second) {
        // Values are compared after parsing, so "303-305" matches "305 - 303" and "303.0-305". Two
        // empty lists both give null and count as identical.
        double[][] a = parseExcludeRanges(formatRanges(first));
        double[][] b = parseExcludeRanges(formatRanges(second));
        return Arrays.deepEquals(a, b);
    }

    /** Pixel indices 0..n-1. */
    public static int[] initPixelsArray(int n) {
        int[] pixels = new int[n];
        for (int i = 0; i < n; i++) {
            pixels[i] = i;
        }
        return pixels;
    }

    /** The pixels whose wavelength lies in no exclude range. */
    public static int[] rescalePosPointer(int[] pixels, double[][] ranges, double[] wavelengths) {
        int[] kept = new int[pixels.length];
        int n = 0;
        for (int p : pixels) {
            // Pixel indices past the end of wavelengths are dropped rather than failing, and the
            // order of the rest is kept.
            if (p < wavelengths.length && !isExcluded(wavelengths[p], ranges)) {
                kept[n++] = p;
            }
        }
        return Arrays.copyOf(kept, n);
    }

    /** The points (x, y) whose x lies in no exclude range, as {x[], y[]}. */
    public static double[][] applyExclusionRanges(double[] x, double[] y, double[][] ranges) {
        double[] nx = new double[x.length];
        double[] ny = new double[x.length];
        int n = 0;
        for (int i = 0; i < x.length; i++) {
            // y must be at least as long as x. Extra y values are ignored.
            if (!isExcluded(x[i], ranges)) {
                nx[n] = x[i];
                ny[n++] = y[i];
            }
        }
        return new double[][] {Arrays.copyOf(nx, n), Arrays.copyOf(ny, n)};
    }

    private static boolean isExcluded(double wl, double[][] ranges) {
        if (ranges != null) {
            for (double[] r : ranges) {
                // Both bounds are inclusive, and null ranges exclude nothing.
                if (wl >= r[0] && wl <= r[1]) {
                    return true;
                }
            }
        }
        return false;
    }
}
