package lordano.utils;

import VisualNumerics.math.Complex;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.swing.JFrame;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

public class UtilsLeo {

    /**
     * Optional loader set through setClassLoader; while it is null, getClassLoader falls back to
     * the current thread's context loader. The reflective helpers in this class call Class.forName
     * directly and do not consult it.
     */
    public static ClassLoader m_classLoader;

    public static void setClassLoader (ClassLoader classLoader)
    {
        m_classLoader = classLoader;
    }
    
    public static ClassLoader getClassLoader ()
    {
        if (m_classLoader == null)
        {
            return Thread.currentThread().getContextClassLoader();
        }
        return m_classLoader;
    }

    /**
     * Starts from true and can only turn false. On Windows the answer rests only on whether the
     * Programfiles(x86) environment variable exists; elsewhere it rests on whether os.arch
     * contains "64", so "amd64" gives true and "x86" gives false.
     */
    public static boolean is64Bit()
    {
        boolean is64 = true;
        final String osname = System.getProperty("os.name");
        if (osname.contains("Windows") == true)
        {
            is64 = (System.getenv("Programfiles(x86)") != null ? true : false);
        }
        else if (System.getProperty("os.arch").indexOf("64") == -1)
        {
            is64 = false;
        }
        return is64;
    }

    public static boolean isWindows()
    {
        return SystemUtils.IS_OS_WINDOWS;
    }

    public static String getWindowsSystemDir()
    {
        final String windir = System.getenv("WINDIR");
        return windir + File.separator + "SYSTEM32";
    }

    /**
     * Shared formatter, created for the default locale. formatDoubleLocale may replace it with one
     * for another locale, and both formatDoubleLocale and trimDouble rewrite its pattern, so its
     * pattern and symbols are whatever the last of those two synchronized methods left.
     */
    private static DecimalFormat numberFormat = (DecimalFormat) NumberFormat
            .getNumberInstance();

    /**
     * Locale of numberFormat; formatDoubleLocale compares the requested locale against it to
     * decide whether a new formatter is needed.
     */
    private static Locale locale = Locale.getDefault();

    private static Category logger = Category
            .getInstance("lordano.utils.UtilsLeo");

    public UtilsLeo()
    {
    }

    /**
     * Formats milliseconds as hours, minutes and seconds. The division is done on longs, so the
     * sub-second part is dropped before the double arithmetic starts. Hours appear only above 3600
     * s, and minutes are written as "00m" at or below 60 s. Example: 3725000 ms gives a total of
     * 3725, so 1h with 125 left, then 2m with 5 left, giving "1h:2m:5.00s". Exactly 3600 s is not
     * above 3600, so it gives "60m:0.0s", because trimDoubleToString returns "0.0" for zero.
     */
    public static String convertElapsedTime(long lTime)
    {
        final StringBuffer buffer = new StringBuffer();
        double total = lTime / 1000L;
        if (total > 3600.0)
        {
            final double div = Math.floor(total / 3600.0);
            buffer.append(UtilsLeo.trimDoubleToString(div, 0));
            buffer.append('h');
            buffer.append(':');
            total -= div * 3600.0;
        }
        if (total > 60.0)
        {
            final double div = Math.floor(total / 60.0);
            buffer.append(UtilsLeo.trimDoubleToString(div, 0));
            buffer.append('m');
            buffer.append(':');
            total -= div * 60.0;
        }
        else
        {
            buffer.append('0');
            buffer.append('0');
            buffer.append('m');
            buffer.append(':');
        }

        buffer.append(UtilsLeo.trimDoubleToString(total, 2));
        buffer.append('s');
        return buffer.toString();
    }

    /**
     * Reads the text made by convertElapsedTime. Each part between colons is classified by its
     * unit letter, tested in the order h, m, s, and parts with none of these letters are skipped.
     * Numbers go through stringToDouble, so a comma decimal works and bad text shows a message and
     * throws. Example: "1h:2m:5.00s" gives 3600000 + 120000 + 5000 = 3725000. Each += narrows the
     * double sum to long, cutting any fraction of a millisecond.
     */
    public static long convertFormattedTimeToMs(final String cTime)
    {
        long msTime = 0;
        String[] tpart = null;
        if ((tpart = StringUtils.split(cTime, ':')) != null && tpart.length > 0)
        {
            for (int ii = 0; ii < tpart.length; ii++)
            {
                if (tpart[ii].indexOf('h') != -1)
                {
                    msTime += UtilsLeo.stringToDouble(tpart[ii]
                            .substring(0, tpart[ii].indexOf('h'))) * 3600 * 1000;
                }
                else if (tpart[ii].indexOf('m') != -1)
                {
                    msTime += UtilsLeo.stringToDouble(tpart[ii]
                            .substring(0, tpart[ii].indexOf('m'))) * 60 * 1000;
                }
                else if (tpart[ii].indexOf('s') != -1)
                {
                    msTime += UtilsLeo.stringToDouble(tpart[ii]
                            .substring(0, tpart[ii].indexOf('s'))) * 1000;
                }
            }
        }
        return msTime;
    }

    /**
     * Milliseconds since local midnight, built from the calendar fields of the default time zone.
     * Example: 13:05:02.250 gives 46800000 + 300000 + 2000 + 250 = 47102250. Because it reads
     * wall-clock fields, a day with a clock change does not count the time actually elapsed.
     */
    public static long getCurrentDayTime()
    {
        long msTime = 0;
        final Calendar cal = Calendar.getInstance();
        msTime += (cal.get(Calendar.HOUR_OF_DAY) * 3600 * 1000);
        msTime += (cal.get(Calendar.MINUTE) * 60 * 1000);
        msTime += (cal.get(Calendar.SECOND) * 1000);
        msTime += (cal.get(Calendar.MILLISECOND));
        return msTime;
    }

    /**
     * Builds the compact text read back by convertStringToDate. The deprecated getters give a
     * 0-based month and the years since 1900, and the month and the day are each padded to two
     * digits. Example: 5 March 2004 gives month 2 and year 104, so "0205104".
     */
    public static String getDateString(final Date date)
    {
        final StringBuffer dateBfr = new StringBuffer();
        int temp = 0;
        if ((temp = (date.getMonth())) < 10) dateBfr.append(0);
        dateBfr.append(temp);
        if ((temp = date.getDate()) < 10) dateBfr.append(0);
        dateBfr.append(temp);
        dateBfr.append(date.getYear());
        return dateBfr.toString();
    }

    /**
     * Widens each float to double in a new array; a null input gives null.
     */
    public static double[] convertFloatToDouble(final float[] farray)
    {
        double[] darray = null;
        if (farray != null)
        {
            darray = new double[farray.length];
            for (int ii = 0; ii < farray.length; ii++)
            {
                darray[ii] = farray[ii];
            }
        }

        return darray;
    }

    /**
     * Copies into the caller's array. Returns false and leaves dst untouched when either array is
     * null or the lengths differ.
     */
    public static boolean copyFloatToDouble(final float[] src,
            final double[] dst)
    {
        boolean bstatus = true;
        if (src != null && dst != null && src.length == dst.length)
        {
            final int length = src.length;
            for (int ii = 0; ii < length; ii++)
            {
                dst[ii] = src[ii];
            }
        }
        else
        {
            bstatus = false;
        }
        return bstatus;
    }

    /**
     * Going by the code, values flow from the double array dst into the float array src, each
     * narrowed to float. The checks match copyFloatToDouble: on a null array or unequal lengths it
     * returns false and writes nothing.
     */
    public static boolean copyDoubleToFloat(final float[] src,
            final double[] dst)
    {
        boolean bstatus = true;
        if (dst != null && src != null && src.length == dst.length)
        {
            final int length = src.length;
            for (int ii = 0; ii < length; ii++)
            {
                src[ii] = (float) dst[ii];
            }
        }
        else
        {
            bstatus = false;
        }
        return bstatus;
    }

    /**
     * Boxes each element into a new Double array of the same length; unWrapDouble does the
     * reverse.
     */
    public static Double[] wrapDouble(double[] darray)
    {
        final Double[] warray = new Double[darray.length];
        for (int ii = 0; ii < warray.length; ii++)
        {
            warray[ii] = new Double(darray[ii]);
        }
        return warray;
    }

    /**
     * Returns the index of the largest element strictly below min. The running best starts as
     * element 0 when that is below min and as 0 otherwise, so in that case only positive values
     * can win; index 0 is returned when nothing qualifies. Example: min 5 and {3, 7, 4} start at
     * 3, skip 7 and take 4, giving index 2.
     */
    public static int nextMaximum(final double min, final double[] darray)
    {
        double rvalue = 0.0;
        rvalue = darray[0] < min ? darray[0] : 0;
        int iocc = 0;
        for (int ii = 0; ii < darray.length; ii++)
        {
            if (darray[ii] < min && darray[ii] > rvalue)
            {
                rvalue = darray[ii];
                iocc = ii;
            }
        }
        return iocc;
    }

    /**
     * Unboxes into a new primitive array; a null element makes doubleValue throw.
     */
    public static double[] unWrapDouble(final Double[] warray)
    {
        final double[] darray = new double[warray.length];
        for (int ii = 0; ii < darray.length; ii++)
        {
            darray[ii] = warray[ii].doubleValue();
        }
        return darray;
    }

    public static double square(final double value)
    {
        return value * value;
    }

    public static float square(final float value)
    {
        return value * value;
    }

    /**
     * Integer product: magnitudes above 46340 overflow and wrap, since 46341 squared exceeds
     * Integer.MAX_VALUE.
     */
    public static int square(final int value)
    {
        return value * value;
    }

    /**
     * Reads the "MMDD" prefix and treats the rest as the year in Date's year-since-1900 form. Any
     * failure, including the LordaNoException raised for years below 103, is logged and gives null,
     * so callers must check for null.
     */
    public static Date convertStringToDate(final String dateToConvert)
    {
        Date rdate = null;
        try
        {
            String month = dateToConvert.substring(0, 2);
            String day = dateToConvert.substring(2, 4);
            final String year = dateToConvert.substring(4);
            // Leading zeros are removed before parsing, so "0205104" reads month 2, day 5 and year
            // 104.
            if (day.charAt(0) == '0') day = day.substring(1);
            if (month.charAt(0) == '0') month = month.substring(1);
            final int dday = Integer.parseInt(day);
            int tmonth = Integer.parseInt(month);
            final int tyear = Integer.parseInt(year);
            if (tyear < 103)
            {
                throw new LordaNoException("Invalid date",
                        "Most likely hardware key is not updated or corrupted",
                        "Contact Acme Optics");
            }
            // The deprecated constructor takes the years since 1900 and a 0-based month, the same
            // form getDateString writes, so 104, 2 and 5 give 5 March 2004 and the pair
            // round-trips.
            rdate = new Date(tyear, tmonth, dday);
        } catch (Exception e)
        {
            logger.error("Problem converting:Invalid date String", e);
        }
        return rdate;

    }

    /**
     * True only when the difference is strictly below tolerance, so a tolerance of 0 never
     * matches, and NaN on either side never matches.
     */
    public static boolean doubleEquals(double value1, double value2,
            double tolerance)
    {
        if (Math.abs(value1 - value2) < tolerance) return true;
        return false;
    }

    /**
     * Same rule as doubleEquals; value1 is widened first, so the subtraction runs in double.
     */
    public static boolean floatEquals(float value1, float value2,
            double tolerance)
    {
        if (Math.abs((double) value1 - value2) < tolerance) return true;
        return false;
    }

    /**
     * Keeps every whitespace character and the letters and digits of the Basic Latin block,
     * dropping punctuation and accented or non-Latin letters. Example: "a-b é1" gives "ab 1".
     */
    public static String cleanCharArray(final char[] carray)
    {
        final StringBuffer buffer = new StringBuffer();

        final int nlength = carray.length;
        for (int ii = 0; ii < nlength; ii++)
        {
            if ((Character.isWhitespace(carray[ii]))
                    || (Character.isLetterOrDigit(carray[ii]) && (Character.UnicodeBlock
                            .of(carray[ii]) == Character.UnicodeBlock.BASIC_LATIN)))
                buffer.append(carray[ii]);
        }
        return buffer.toString();
    }

    /**
     * Keeps '-', '/' and Basic Latin letters and digits, and drops whitespace as well. A null or
     * blank message, or one from which nothing survives, is returned as it is. Example: "ab /1."
     * gives "ab/1", while "..." comes back unchanged.
     */
    public static String cleanComMessage(final String message)
    {
        if ((message == null) || (!StringUtils.isNotBlank(message))) { return message; }
        final StringBuffer buffer = new StringBuffer();
        final char[] carray;
        final int nlength = (carray = message.toCharArray()).length;
        for (int ii = 0; ii < nlength; ii++)
        {
            if (('-' == carray[ii])
                    || ('/' == carray[ii])
                    || (Character.isLetterOrDigit(carray[ii]) && (Character.UnicodeBlock
                            .of(carray[ii]) == Character.UnicodeBlock.BASIC_LATIN)))
                buffer.append(carray[ii]);
        }
        if (buffer.length() != 0) { return buffer.toString(); }
        return message;
    }

    /**
     * Text that already parses as an int comes back unchanged. Otherwise, if a '-' appears after
     * position 0, everything before its last occurrence is cut, and then only '-' and digits are
     * kept. Example: "ab-12x" is cut to "-12x" and gives "-12"; "a1-2" gives "-2", losing the 1.
     * Character.isDigit also accepts digits of other scripts.
     */
    public static String cleanIntegerDigitString(String nstr)
    {
        if (UtilsLeo.isIntegerString(nstr) == false)
        {
            int indpos = -1;
            if ((indpos = StringUtils.lastIndexOf(nstr, '-')) > 0)
            {
                if (indpos < nstr.length())
                {
                    nstr = nstr.substring(indpos);
                }
            }
            final StringBuffer buffer = new StringBuffer();
            final char[] carray;
            final int nlength = (carray = nstr.toCharArray()).length;
            for (int ii = 0; ii < nlength; ii++)
            {
                if ((carray[ii] == '-') || Character.isDigit(carray[ii]))
                    buffer.append(carray[ii]);
            }
            nstr = buffer.toString();
        }
        return nstr;
    }

    /**
     * Keeps digits, '-', the first '.', and one 'e' or 'E' only after a '.' has been seen. If a
     * '-' appears after position 0, the text before its last occurrence (not counting an
     * exponent's sign) is dropped first. Strings that already parse as integers are returned
     * unchanged. Example: "ab1.2e3x" gives "1.2e3".
     */
    public static String cleanDoubleDigitString(String nstr)
    {
        if (UtilsLeo.isIntegerString(nstr) == false)
        {
            // Example: in "x-1.5e-3" the last '-' is at 5, right after 'e', so the search moves
            // back to the '-' at 1 and the text kept is "-1.5e-3".
            int indpos = StringUtils.lastIndexOf(nstr, '-');
            if ((indpos > 0) && (Character.toLowerCase(nstr.charAt(indpos - 1)) == 'e'))
            {
                indpos = StringUtils.lastIndexOf(nstr, '-', indpos - 1);
            }
            if (indpos > 0)
            {
                if (indpos < nstr.length())
                {
                    nstr = nstr.substring(indpos);
                }
            }
            final StringBuffer buffer = new StringBuffer();
            int counter = 0;
            char[] carray;
            final int nlength = (carray = nstr.toCharArray()).length;
            int expcounter = 0;
            for (int ii = 0; ii < nlength; ii++)
            {
                // counter counts kept dots and expcounter counts kept exponent letters. A second
                // '.' is dropped, and so is an exponent letter that comes before any '.', so
                // "12e3" becomes "123".
                if ((carray[ii] == '-') || Character.isDigit(carray[ii])
                        || ((carray[ii] == '.') && (counter == 0))
                        || (((carray[ii] == 'E') || (carray[ii] == 'e'))
                                && (expcounter == 0) && (counter == 1)))
                {
                    buffer.append(carray[ii]);
                    if (carray[ii] == '.')
                    {
                        counter++;
                    }
                    else if ((carray[ii] == 'E') || (carray[ii] == 'e'))
                    {
                        expcounter++;
                    }
                }
            }
            nstr = buffer.toString();
        }
        return nstr;
    }

    /**
     * Reduces the real and imaginary parts separately and in place by whole multiples of 2π,
     * keeping each part's sign. Only magnitudes strictly above 2π change, so exactly 2π stays.
     * Example: re 7 gives floor(7 / 2π) = 1, so 7 − 2π ≈ 0.717; re −13 holds 2 whole turns, so −13
     * + 4π ≈ −0.434.
     */
    public static void adjustArgument(final Complex aval)
    {
        if (Math.abs(aval.re) > 6.283185307179586)
        {
            final double ratio = Math.floor(Math.abs(aval.re / 6.283185307179586))
                    * 6.283185307179586;
            if (aval.re > 0)
            {
                aval.re -= ratio;
            }
            else
            {
                aval.re += ratio;
            }
        }
        if (Math.abs(aval.im) > 6.283185307179586)
        {
            final double ratio = Math.floor(Math.abs(aval.im / 6.283185307179586))
                    * 6.283185307179586;
            if (aval.im > 0)
            {
                aval.im -= ratio;
            }
            else
            {
                aval.im += ratio;
            }
        }

    }

    /**
     * Collects, in the hashtable's enumeration order, every key that ends with lstring. Each key
     * must be a String, or the cast throws.
     */
    public static myVector getAllSimilarEndKeys(final Hashtable hashtable,
            final String lstring)
    {
        final Enumeration enumx = hashtable.keys();
        final myVector rvector = new myVector(5);
        while (enumx.hasMoreElements())
        {
            final String keystr = (String) enumx.nextElement();
            if (keystr.endsWith(lstring))
            {
                rvector.addElement(keystr);
            }
        }
        return rvector;
    }

    public static void setFrameIcon(final Frame frame)
    {
        if (frame != null)
        {
            frame.setIconImage(Handler.instance().getFrameIcon());
        }
    }

    /**
     * Sizes the frame to the screen minus the offsets and then centres it. The order matters,
     * because centerDialog places the window from its current size. Example: a 1920×1080 screen
     * with frameHeightOffset 80 and frameWidthOffset 40 gives 1880×1000 at (20, 40).
     */
    public static void sizeAndCenterFrame(final Frame window,
            final int frameHeightOffset, final int frameWidthOffset)
    {
        final Toolkit toolkit = window.getToolkit();
        final Dimension windowSize = toolkit.getScreenSize();
        windowSize.height -= frameHeightOffset;
        windowSize.width -= frameWidthOffset;
        window.setSize(windowSize);
        UtilsLeo.centerDialog(window);
    }

    /**
     * Returns a new frame, not yet shown, carrying the same icon that setFrameIcon sets; getJFrame
     * is the Swing counterpart.
     */
    public static Frame getFrame()
    {
        final Frame frame = new Frame();
        frame.setIconImage(Handler.instance().getFrameIcon());
        return frame;
    }

    public static JFrame getJFrame()
    {
        final JFrame frame = new JFrame();
        frame.setIconImage(Handler.instance().getFrameIcon());
        return frame;
    }

    /**
     * Places the window so that its centre meets the screen centre, using integer halves. A window
     * larger than the screen gets a negative origin: a width of 2000 on a 1920 screen gives x =
     * 960 − 1000 = −40.
     */
    public static void centerDialog(final Window dialog)
    {
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        final Dimension screenSize = toolkit.getScreenSize();
        final Dimension dialogSize = dialog.getSize();
        dialog.setLocation(screenSize.width / 2 - dialogSize.width / 2,
                screenSize.height / 2 - dialogSize.height / 2);
    }

    /**
     * pack lays the window out first, but the size it computes is then replaced by the screen size
     * minus 100 in each direction; the location is left as it was.
     */
    public static void sizeDialog(Window dialog)
    {
        dialog.pack();

        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        dialog.setSize((int) (screenSize.getWidth() - 100),
                (int) (screenSize.getHeight() - 100));
    }

    /**
     * Works like sizeAndCenterFrame for any Window, always using the default toolkit; offsetX is
     * taken from the width and offsetY from the height.
     */
    public static void sizeCenterDialog(Window dialog,
            int offsetX, int offsetY)
    {
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        screenSize.width -= offsetX;
        screenSize.height -= offsetY;
        dialog.setSize(screenSize);
        UtilsLeo.centerDialog(dialog);
    }

    /**
     * Counts raster screen devices. A headless environment gives 0 without querying the screen
     * devices, since that query throws HeadlessException there.
     */
    private static int countScreens()
    {
        int count = 0;
        if (GraphicsEnvironment.isHeadless() == false)
        {
            final GraphicsDevice[] gdarray = GraphicsEnvironment
                    .getLocalGraphicsEnvironment().getScreenDevices();
            if (gdarray != null && gdarray.length > 0)
            {
                for (int ii = 0; ii < gdarray.length; ii++)
                {
                    if (gdarray[ii].getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
                    {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Asks the runtime for the processor count; a failure or a non-positive answer gives 1, so
     * callers can divide by the result.
     */
    public static int getNumberCores()
    {
        int numberCores = 1;
        try
        {
            numberCores = Runtime.getRuntime().availableProcessors();

        } catch (final Exception exception)
        {
            logger.warn("Problem calling runtime", exception);
        }

        if (numberCores <= 0) numberCores = 1;
        return numberCores;
    }

    /**
     * Halves the count when the PROCESSOR_IDENTIFIER environment variable contains the vendor text
     * tested below, keeping at least 1, and otherwise subtracts one. The halving happens inside
     * the condition, so a halved count still above 1 also falls into the else branch and loses one
     * more. Examples: 8 cores with that text give 4 and then 3; 2 give 1; 4 cores without it give
     * 3.
     */
    public static int getCorrectedCPUCores()
    {
        int numberCores = UtilsLeo.getNumberCores();
        final String cpuidentifier = System.getenv("PROCESSOR_IDENTIFIER");
        
        if (StringUtils.isEmpty(cpuidentifier) == false
                && StringUtils.contains(cpuidentifier, "Intel") == true
                && (numberCores = numberCores / 2) <= 1)
        {
            numberCores = 1;
        }
        else
        {
            --numberCores;
        }
        
        return numberCores;
    }

    /**
     * Restores geometry from a map written by the saving branch of visibleWindowAlt, reading
     * "screen_size", "dialog_size" and "dialog_location". Size and location are both applied when
     * the screen size is unchanged, or, for a window whose class name contains "TFCompanion", when
     * the screen has grown in both directions; otherwise such windows still get their location
     * back. Returns true when anything was applied.
     */
    private static boolean applySavedWindowState(final Map cache,
            final Window window)
    {
        boolean bStatus = false;
        final Dimension cSSize = (Dimension) cache.get("screen_size");
        final Dimension cScreenSize = Toolkit.getDefaultToolkit()
                .getScreenSize();

        final boolean bTFWindow = window.getClass().getName()
                .contains("TFCompanion");

        if (cScreenSize.equals(cSSize)
                || (bTFWindow
                        && cScreenSize.getHeight() > cSSize.getHeight() && cScreenSize
                        .getWidth() > cSSize.getWidth()))
        {
            final Dimension csize = (Dimension) cache.get("dialog_size");
            window.setSize(csize);
            final Point location = (Point) cache.get("dialog_location");
            System.out.println("Window location= [" + location.x + ","
                    + location.y + "]");
            window.setLocation(location);
            bStatus = true;
        }
        else if (bTFWindow)
        {
            final Point location = (Point) cache.get("dialog_location");
            System.out.println("Window location= [" + location.x + ","
                    + location.y + "]");
            window.setLocation(location);
            bStatus = true;
        }

        return bStatus;
    }

    /**
     * With bvisible true, restores the geometry saved under the window's class name in the
     * DIALOG_SIZES record of the current cache; with false, records the current size, location and
     * screen size there. The restoring branch reads what the saving branch writes. One record can
     * hold two layouts: flat keys for a single screen, and one nested map per screen count under
     * keys such as "2". Only restoring can return true; saving always returns false.
     */
    public static boolean visibleWindowAlt(boolean bvisible,
            final Window window)
    {
        boolean bStatus = false;

        if (bvisible == true)
        {
            logger.info("UtilsLeo: "
                    + "window class name= " + window.getClass().getName());
            // Check for saved location and set it.
            final CacheMgr lcache = CacheMgr.instance();
            final Object robject = lcache.getCurrentCache().getRecord(
                    Cache.DIALOG_SIZES, window.getClass().getName());

            if (robject != null)
            {
                final int iscreens = UtilsLeo.countScreens();
                // With several screens the geometry is looked up under the screen count as a
                // String key, so a save made with two screens is not used when three are attached.
                if (iscreens > 1)
                {
                    final HashMap ihash = ((HashMap) (((HashMap) robject).get(String
                            .valueOf(iscreens))));
                    if (ihash != null && (ihash.isEmpty() == false))
                    {
                        bStatus = UtilsLeo.applySavedWindowState(ihash,
                                window);
                    }
                }
                else
                {
                    // One screen: the record itself holds the flat keys.
                    bStatus = UtilsLeo.applySavedWindowState(
                            (HashMap) robject, window);
                }
            }
        }
        else
        {
            final Point cPosition = window.getLocation();
            final Dimension cSize = window.getSize();

            HashMap ihash = (HashMap) CacheMgr.instance().getCurrentCache()
                    .getRecord(Cache.DIALOG_SIZES,
                            window.getClass().getName());

            // First save for this class: the empty map is registered in the cache and then filled
            // below.
            if (ihash == null)
            {
                ihash = new HashMap();
                CacheMgr.instance().getCurrentCache()
                        .addCacheRecord(Cache.DIALOG_SIZES,
                                window.getClass().getName(), ihash);
            }
            final int iscreens = UtilsLeo.countScreens();
            System.out.println("DETECTED MONITORS== " + iscreens);
            // Mirrors the lookup: with several screens the values go into a nested map under the
            // screen count, and with one screen they are written as flat keys next to any nested
            // maps already there.
            if (iscreens > 1)
            {
                HashMap cache = null;
                final String sKey = String.valueOf(iscreens);
                // 1st check if such saved record exists
                cache = (HashMap) ihash.get(sKey);
                if (cache == null)
                {
                    cache = new HashMap();
                    ihash.put(sKey, cache);
                }
                cache.put("dialog_size", cSize);
                cache.put("dialog_location", cPosition);
                cache.put("screen_size", Toolkit.getDefaultToolkit()
                        .getScreenSize());
            }
            else
            {
                ihash.put("dialog_size", cSize);
                ihash.put("dialog_location", cPosition);
                ihash.put("screen_size", Toolkit.getDefaultToolkit()
                        .getScreenSize());
            }
        }

        return bStatus;
    }

    /**
     * Linear search for the first index holding iValue, or -1.
     */
    public static int containsInteger(final int[] iarray, final int iValue)
    {
        int iPos = -1;
        for (int ii = 0; ii < iarray.length; ii++)
        {
            if (iarray[ii] == iValue)
            {
                iPos = ii;
                break;
            }
        }
        return iPos;
    }

    /**
     * Case-insensitive search for the first matching index; returns -1 when there is no match or
     * the array is null.
     */
    public static int containString(String[] stringArray, final String lString)
    {
        int Pos = -1;
        if (stringArray != null)
        {
            final int nlength = stringArray.length;
            for (int ii = 0; ii < nlength; ii++)
            {
                if (stringArray[ii].equalsIgnoreCase(lString))
                {
                    Pos = ii;
                    break;
                }
            }
        }

        return Pos;
    }

    /**
     * Case-insensitive; stops at the first match and returns false for an empty collection. Every
     * element must be a String.
     */
    public static boolean containsString(final Collection stringArray,
            final String str)
    {
        boolean found = false;
        for (final String lString : (Collection<String>) stringArray)
        {
            if (lString.equalsIgnoreCase(str))
            {
                found = true;
                break;
            }

        }
        return found;
    }

    /**
     * Unlike the array overloads, compares case-sensitively; returns the first matching position
     * or -1.
     */
    public static int matchString(final List stringList,
            final String lString)
    {
        int nposition = -1;
        int nindex = 0;
        for (final String string : (List<String>) stringList)
        {
            if (string.equals(lString))
            {
                nposition = nindex;
                break;
            }
            nindex++;
        }

        return nposition;
    }

    /**
     * Case-insensitive membership test; the array must not be null.
     */
    public static boolean matchString(final String[] stringArray,
            final String lString)
    {
        boolean bfound = false;
        for (final String string : stringArray)
        {
            if (string.equalsIgnoreCase(lString))
            {
                bfound = true;
                break;
            }
        }

        return bfound;

    }

    /**
     * Gives the same result as containString but without its null check on the array.
     */
    public static int matchStringIndex(final String[] stringArray,
            final String lString)
    {
        int ifound = -1;
        for (int ii = 0, length = stringArray.length; ii < length; ii++)
        {
            if (stringArray[ii].equalsIgnoreCase(lString))
            {
                ifound = ii;
                break;
            }
        }
        return ifound;

    }

    /**
     * Uses exact, case-sensitive comparison: for each element, ArrayUtils.lastIndexOf finds its
     * last occurrence, and any position other than its own means a later copy exists. The cost is
     * quadratic in the length. Example: {"a", "b", "a"} finds "a" again at 2 and returns true at
     * once; {"a", "A"} gives false.
     */
    public static boolean hasDuplicate(String[] stringarray)
    {
        boolean bstatus = false;
        if (stringarray == null || stringarray.length <= 1) return bstatus;
        int last = -1;
        for (int ii = 0; ii < stringarray.length; ii++)
        {
            if ((last = ArrayUtils
                    .lastIndexOf(stringarray, stringarray[ii])) != ii) { return true; }
        }

        return bstatus;
    }

    /**
     * Insertion sort into a growing vector; the result has the same length as the input. The inner
     * loop stops at the first null slot, which means the end of the filled part, or at the first
     * larger element. Equal strings go after existing ones. A null or empty array (an empty store)
     * is given back as it is.
     */
    public static String[] sortStrings(final String[] stringArray)
    {
        if (stringArray == null || stringArray.length == 0) return stringArray;
        final int nLength = stringArray.length;

        myVector sortV = new myVector(stringArray.length);
        sortV.addElement(stringArray[0]);
        // Example: {"b", "a", "b"} starts with ["b"]; "a" sorts before "b" and is inserted at 0;
        // the last "b" passes "a" and the equal "b", reaches the empty slot and is appended,
        // giving ["a", "b", "b"].
        for (int ii = 1; ii < nLength; ii++)
        {
            for (int jj = 0; jj < nLength; jj++)
            {
                if (null == sortV.elementAt(jj))
                {
                    sortV.addElement(stringArray[ii]);
                    break;
                }
                int nComp = stringArray[ii].compareTo((String) sortV
                        .elementAt(jj));
                if (nComp < 0)
                {
                    sortV.insertElementAt(stringArray[ii], jj);
                    break;
                }

            }
        }

        String[] temp = new String[sortV.size()];
        sortV.copyInto(temp);
        return temp;

    }

    /**
     * Returns the first index whose element starts with cString, case-sensitively, by comparing a
     * prefix of the same length; shorter elements are skipped. An empty cString matches index 0 of
     * any non-empty array.
     */
    public static int searchString(final String[] stringArray, String cString)
    {
        int foundPos = -1;
        final int rLength = stringArray.length;
        final int tLength = cString.length();
        String temp = null;
        for (int ii = 0; ii < rLength; ii++)
        {
            if (stringArray[ii].length() >= tLength)
            {
                temp = stringArray[ii].substring(0, tLength);
                if (temp.compareTo(cString) == 0)
                {
                    foundPos = ii;
                    break;
                }
            }
        }
        return foundPos;

    }
    
    /**
     * method checks if CString starts with string from stringArray
     * @param stringArray
     * @param CString
     * @return
     */
    public static boolean matchStringStart(final String[] stringArray, final String CString)
    {
        boolean bstatus = false;
        // A blank CString gives false. An empty string in stringArray matches any non-blank
        // CString, since every string starts with the empty string.
        if(stringArray == null || stringArray.length <= 0 || StringUtils.isNotBlank(CString) == false)
        {
            return bstatus;
        }
        
        for(int ii = 0; ii < stringArray.length; ii++)
        {
            if(CString.startsWith(stringArray[ii]) == true)
            {
                return true;
            }
        }
        
        return bstatus;

    }

    /**
     * Always returns a new array one element longer with dvalue last, leaving the input unchanged;
     * a null array is treated as empty. Each call copies everything, so adding n values one at a
     * time costs O(n²).
     */
    public static double[] addToArray(final double[] darray,
            final double dvalue)
    {
        double[] iarray = null;
        if (darray == null)
        {
            iarray = new double[1];
            iarray[0] = dvalue;
        }
        else
        {
            iarray = new double[darray.length + 1];
            System.arraycopy(darray, 0, iarray, 0, darray.length);
            iarray[darray.length] = dvalue;
        }
        return iarray;
    }

    /**
     * String counterpart of the double overload, with the same handling of null.
     */
    public static String[] addToArray(final String[] array, final String value)
    {
        String[] iarray = null;
        if (array == null)
        {
            iarray = new String[1];
            iarray[0] = value;
        }
        else
        {
            iarray = new String[array.length + 1];
            System.arraycopy(array, 0, iarray, 0, array.length);
            iarray[array.length] = value;
        }
        return iarray;
    }

    /**
     * The result starts with all of listA in order, duplicates included, and then gains each
     * element of listB not already present by equals. Example: A = [x, x] and B = [x, y] give [x,
     * x, y]. Each contains call scans the growing result.
     */
    public static List mergeListUnique(final List listA, final List listB)
    {
        final List listC = new ArrayList(listA.size());
        if (listA.isEmpty() == false)
        {
            listC.addAll(listA);
        }
        if (listB.isEmpty() == false)
        {
            final Iterator iter = listB.iterator();
            while (iter.hasNext())
            {
                final Object object = iter.next();
                if (listC.contains(object))
                {
                    continue;
                }
                listC.add(object);
            }
        }

        return listC;
    }

    /**
     * Copies each row. The column count comes from row 0, so the matrix must be rectangular with
     * at least one row: a shorter later row makes arraycopy throw, and a longer one is cut.
     */
    public static double[][] copyDoubleArray(final double[][] dmatrix)
    {

        if (dmatrix == null) return null;

        final int xLength = dmatrix.length;
        final int yLength = dmatrix[0].length;
        final double[][] rMatrix = new double[xLength][yLength];
        for (int ii = 0; ii < xLength; ii++)
        {
            System.arraycopy(dmatrix[ii], 0, rMatrix[ii], 0, yLength);
        }

        return rMatrix;
    }

    /**
     * Base-10 logarithm of the magnitude, so −100 and 100 both give 2; zero gives −9 instead of
     * −∞. The formatters below use it to choose the notation.
     */
    public static double log10(final double value)
    {
        if (value == 0) return -9;
        // 2.302585092994046 is ln(10)
        return (value < 0 ? Math.log(Math.abs(value)) : Math.log(value))
                / 2.302585092994046;

    }

    /**
     * Zero gives 0; a negative value gives NaN, as Math.log does.
     */
    public static double log2(final double value)
    {
        if (value == 0) return 0;

        return Math.log(value) / Math.log(2);

    }

    /**
     * Floors before converting, so −0.5 gives −1 where a plain cast would give 0. Values beyond
     * the int range saturate at Integer.MIN_VALUE or Integer.MAX_VALUE, and NaN gives 0, by the
     * double-to-int conversion rules.
     */
    public static int intValue(final double value)
    {
        final double tvalue = Math.floor(value);
        return new Double(tvalue).intValue();
    }

    /**
     * Index of the first smallest value; the array must not be empty. NaN elements never compare
     * as smaller.
     */
    public final static int minIndex(final double[] x)
    {
        int min = 0;
        int size = x.length;
        double minval = x[0];

        for (int i = 1; i < size; i++)
        {
            if (x[i] < minval)
            {
                min = i;
                minval = x[i];

            }
        }
        return min;
    }

    /**
     * Returns {min, max}, or {0, 0} for a null or empty array. Both start at element 0, so the
     * else-if misses nothing: a value that is not a new maximum is still tested as a minimum.
     */
    public static double[] findMinMax(double[] xarray)
    {
        double tmin = 0.0;
        double tmax = 0.0;
        if (xarray != null && xarray.length > 0)
        {
            tmin = xarray[0];
            tmax = xarray[0];
            for (int ii = 0; ii < xarray.length; ii++)
            {
                if (xarray[ii] > tmax)
                {
                    tmax = xarray[ii];
                }
                else if (xarray[ii] < tmin)
                {
                    tmin = xarray[ii];
                }
            }
        }
        double[] darray = new double[2];
        darray[0] = tmin;
        darray[1] = tmax;
        return darray;
    }

    /**
     * Returns a new array of the same length with ivalue at lposition and the later elements
     * shifted right. Example: {1, 2, 3} with 9 at 1 gives {1, 9, 2}. A null array, or a position
     * at or past the end, returns the same array object unchanged; a negative position makes
     * arraycopy throw.
     */
    public static int[] insertElement(final int[] array, final int ivalue,
            final int lposition)
    {
        final int[] rarray = array;

        if (rarray == null || lposition >= rarray.length) { return rarray; }

        final int[] tarray = new int[rarray.length];
        System.arraycopy(rarray, 0, tarray, 0, rarray.length);
        final int[] iarray = new int[tarray.length];

        System.arraycopy(tarray, 0, iarray, 0, iarray.length);
        // The length iarray.length - lposition - 1 stops at the end of the destination, so the
        // last element drops off.
        System.arraycopy(tarray, lposition, iarray, lposition + 1,
                iarray.length - lposition - 1);
        iarray[lposition] = ivalue;
        return iarray;
    }

    /**
     * Same behaviour as the int overload, for String arrays.
     */
    public static String[] insertElement(final String[] array,
            final String ivalue, final int lposition)
    {
        final String[] rarray = array;

        if (rarray == null || lposition >= rarray.length) { return rarray; }

        final String[] tarray = new String[rarray.length];
        System.arraycopy(rarray, 0, tarray, 0, rarray.length);
        final String[] iarray = new String[tarray.length];

        System.arraycopy(tarray, 0, iarray, 0, iarray.length);
        System.arraycopy(tarray, lposition, iarray, lposition + 1,
                iarray.length - lposition - 1);
        iarray[lposition] = ivalue;
        return iarray;
    }

    /**
     * Compares absolute values, so {−5, 3} gives 0; ties keep the first index. The array must not
     * be empty.
     */
    public final static int maxIndex(final double[] x)
    {
        int max = 0;
        int size = x.length;
        double maxval = Math.abs(x[0]);

        for (int i = 1; i < size; i++)
        {
            if (Math.abs(x[i]) > maxval)
            {
                max = i;
                maxval = Math.abs(x[i]);
            }
        }
        return max;
    }

    /**
     * Compares signed values, unlike maxIndex; ties keep the first index. Starting the loop at 0
     * only compares element 0 with itself.
     */
    public final static int maxIntIndex(final int[] x)
    {
        int max = 0;
        int size = x.length;
        int maxval = x[0];

        for (int i = 0; i < size; i++)
        {
            if (x[i] > maxval)
            {
                max = i;
                maxval = x[i];
            }
        }
        return max;
    }

    /**
     * Works for negatives as well, since −3 % 2 is −1, not 0.
     */
    public static boolean even(final int number)
    {
        if (number % 2 == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Counts every character after the first '.' or ',', exponent included, so "1,250" gives 3 and
     * "1.5E3" also gives 3. Null, or a string without a separator, gives 0.
     */
    public static int getNumDecimalPts(String numStr)
    {
        String buffer;
        if (numStr == null) return 0;

        if (numStr.indexOf(",") != -1)
        {
            numStr = numStr.replace(',', '.');
        }

        final int decLoc = numStr.indexOf(".");
        if (decLoc == -1) return 0;

        buffer = numStr.substring(decLoc + 1);
        return buffer.length();
    }

    /**
     * Accepts a comma as the decimal point by turning every comma into a dot, so "3,5" parses as
     * 3.5, but "1,234.5" becomes "1.234.5" and fails. On failure a message is shown through
     * Handler, and then a NumberFormatException carrying only the text is thrown, so callers such
     * as convertFormattedTimeToMs show that message too.
     */
    public static double stringToDouble(String numberString)
    {
        if (numberString.indexOf(",") != -1)
        {
            numberString = numberString.replace(',', '.');
        }
        try
        {
            return Double.parseDouble(numberString);
        } catch (final NumberFormatException nfe)
        {
            String[] message = new String[3];
            if (StringUtils.isBlank(numberString))
            {
                message[0] = "Blank Space is NOT Recognized as a Valid Number";
            }
            else
            {
                message[0] = numberString
                        + " is NOT Recognized as a Valid Number";
            }
            message[1] = "Please Correct Your Input";
            message[2] = nfe.getLocalizedMessage();

            Handler.instance().popMessage(message, "Invalid Input", "error");
            throw new NumberFormatException(numberString);
        }
    }

    /**
     * Float counterpart of stringToDouble. Here only the exact empty string gets the empty-space
     * message, and the message has two lines, without the parser's own text.
     */
    public static float stringToFloat(String numberString)
    {
        if (numberString.indexOf(",") != -1)
        {
            numberString = numberString.replace(',', '.');
        }
        try
        {
            return Float.parseFloat(numberString);

        } catch (final NumberFormatException nfe)
        {
            String[] message = new String[2];
            if (numberString.equals(""))
            {
                message[0] = "Empty Space is NOT Recognized as a Valid Number";
            }
            else
            {
                message[0] = numberString
                        + " is NOT Recognized as a Valid Number";
            }
            message[1] = "Please Correct Your Input";

            Handler.instance().popMessage(message, "Invalid Input", "error");
            throw new NumberFormatException(numberString);
        }
    }

    /**
     * Like trimDoubleToString, but switches to scientific notation once the decimal exponent
     * exceeds 3 in magnitude instead of 4, and then allows at most two fraction digits. Zero, or a
     * magnitude below Constants.MIN, gives "0.0". Example: 12345 has exponent 4 and with 2
     * decimals uses "#.##E0"; 0.0012 has floor(−2.92) = −3 and goes to trimDoubleToString.
     */
    public static String trimSmallDoubleToString(final double value,
            final int decimals)
    {
        if (value == 0 || Math.abs(value) < Constants.MIN) { return "0.0"; }

        String rstring;

        final int expval = intValue(log10(Math.abs(value)));
        if (Math.abs(expval) > 3)
        {
            StringBuffer pattern;
            int tdecimals = decimals > 2 ? 2 : decimals;
            pattern = new StringBuffer("#.");
            if (tdecimals == 0)
            {
                pattern.append('#');
            }
            else
            {
                for (int ii = 0; ii < tdecimals; ii++)
                {
                    pattern.append('#');
                }
            }
            pattern.append('E');
            pattern.append('0');
            final DecimalFormat numberFormat = new DecimalFormat(
                    pattern.toString());
            rstring = numberFormat.format(value);
        }
        else
        {
            rstring = trimDoubleToString(value, decimals);
        }
        return rstring;
    }

    /**
     * Rounds by formatting with the shared formatter and parsing the text back, so the result is
     * the double nearest the printed value: 1.23456 with dec 2 prints "1.23" and returns 1.23. A
     * dec of 0 or less gives "##0." and a whole number. Format and parse share one formatter, so a
     * locale set earlier by formatDoubleLocale applies to both. A parse failure shows a message
     * and returns −100.0.
     */
    public static synchronized double trimDouble(double number, int dec)
    {
        double returnNumber = -100.0;
        StringBuffer number_format = new StringBuffer("##0.");

        if (dec > 0)
        {
            for (int i = 1; i <= dec; i++)
                number_format = number_format.append('0');

        }

        numberFormat.applyPattern(number_format.toString());

        try
        {
            returnNumber = numberFormat.parse(numberFormat.format(number)
                    .toString()).doubleValue();

        } catch (ParseException e)
        {
            logger.error("Problem parsing following number: " + number, e);
            String[] message = new String[2];
            message[0] = "Problem parsing following number: ";
            message[1] = String.valueOf(number);
            Handler.instance().popMessage(message, "Number parsing problem",
                    "error");

        }
        return returnNumber;
    }

    /**
     * Always scientific: dec fraction digits written as zeros, so trailing zeros stay, or one
     * optional digit when dec is 0 or less. Example: 12345 with dec 2 uses "0.00E0" and gives
     * "1.23E4". A new DecimalFormat is built on each call in the default locale, so the shared
     * formatter is not touched.
     */
    public static String trimDoubleToStringExp(double number, int dec)
    {
        StringBuffer number_format = new StringBuffer("0.");

        if (dec <= 0)
            number_format.append('#');
        else
        {
            for (int i = 0; i < dec; i++)
                number_format = number_format.append('0');
        }
        number_format.append("E0");
        DecimalFormat numberFormat = new DecimalFormat(number_format.toString());

        return numberFormat.format(number);
    }

    /**
     * Chooses the pattern as trimDoubleToString does but with '0' digits, so trailing zeros print,
     * and formats in the given locale. Example: 123456 with 2 decimals has exponent 5, and 2 + 5 =
     * 7 is capped to 3, giving "0.000E00" and "1.235E05"; 0.000012345 with 6 decimals has exponent
     * −5, so one digit, "1.2E-05". Zero uses "0.0", which prints "0,0" in a comma locale. Errors
     * are logged and give null.
     */
    public static synchronized String formatDoubleLocale(double value, int decimals,
            Locale locale)
    {
        String rstring = null;
        try
        {

            String pattern = "0.0";

            if (value != 0 && !(Math.abs(value) <= Constants.MIN))
            {
                final int expval = intValue(log10(Math.abs(value)));

                if (Math.abs(expval) > 4)
                {
                    pattern = "0.";
                    StringBuffer buffer = new StringBuffer(pattern);
                    int sdigit = (decimals + expval);
                    if (sdigit > 4)
                    {
                        sdigit = 3;
                    }

                    if (sdigit <= 0)
                    {
                        buffer.append('#');
                    }
                    else
                    {
                        for (int ii = 0; ii < sdigit; ii++)
                        {
                            buffer.append('0');
                        }
                    }
                    buffer.append("E00");
                    pattern = buffer.toString();
                }
                else
                {
                    StringBuffer buffer = null;

                    if (decimals > 0)
                    {
                        buffer = new StringBuffer("##0.");
                    }
                    else
                    {
                        buffer = new StringBuffer("##0");
                    }

                    if (decimals > 0)
                    {
                        for (int ii = 1; ii <= decimals; ii++)
                        {
                            buffer.append('0');
                        }
                    }
                    pattern = buffer.toString();
                }
            }

            // A non-null locale that differs from the stored one replaces both static fields, and
            // stays in effect for later calls, trimDouble included; a null locale keeps whichever
            // formatter is current.
            if (locale != null && (locale.equals(UtilsLeo.locale) == false))
            {
                UtilsLeo.locale = locale;
                UtilsLeo.numberFormat = (DecimalFormat) NumberFormat
                        .getInstance(UtilsLeo.locale);
            }

            if (numberFormat == null)
            {
                numberFormat = (DecimalFormat) NumberFormat
                        .getInstance(UtilsLeo.locale);
            }

            // applyPattern mutates the shared static formatter; this method and trimDouble are
            // synchronized, so concurrent callers do not see each other's patterns.
            numberFormat.applyPattern(pattern);

            rstring = numberFormat.format(value);

        } catch (Exception nfException)
        {
            logger.error("Problem formatting number", nfException);
        }

        return rstring;
    }

    /**
     * Formats each value with trimDoubleToString. The array grows one element per value through
     * ArrayUtils.add, so an empty input returns null, not an empty array.
     */
    public static String[] trimDoubleArrayToString(final double[] darray,
            int decimals)
    {
        String[] sarray = null;

        for (int ii = 0; ii < darray.length; ii++)
        {
            sarray = (String[]) ArrayUtils.add(sarray,
                    trimDoubleToString(darray[ii], decimals));
        }

        return sarray;
    }

    /**
     * Values whose floor(log10) is beyond ±4 use "0." plus decimals + exponent optional digits,
     * capped to 3 when that sum exceeds 4 and set to one when it is not positive, then "E00"; the
     * others use "##0." and decimals fixed zeros. Example: 1234.5 with 2 gives "1234.50"; 123456
     * with 2 uses "0.###E00" and gives "1.235E05"; 0.00001234 with 3 sums to −2 and gives
     * "1.2E-05". Zero returns the literal "0.0", and a failure returns "".
     */
    public static String trimDoubleToString(final double value, int decimals)
    {

        if (value == 0 || Math.abs(value) <= Constants.MIN) { return "0.0"; }
        String rstring = "";
        StringBuffer pattern = null;

        try
        {

            final int expval = intValue(log10(Math.abs(value)));
            if (Math.abs(expval) > 4)
            {
                pattern = new StringBuffer("0.");
                int sdigit = (decimals + expval);
                if (sdigit > 4)
                {
                    sdigit = 3;
                }

                if (sdigit <= 0)
                {
                    pattern.append('#');
                }
                else
                {
                    for (int ii = 0; ii < sdigit; ii++)
                    {
                        pattern.append('#');
                    }
                }
                pattern.append("E00");
            }
            else
            {

                if (decimals > 0)
                {
                    pattern = new StringBuffer("##0.");
                }
                else
                {
                    pattern = new StringBuffer("##0");
                }

                if (decimals > 0)
                {
                    for (int ii = 1; ii <= decimals; ii++)
                    {
                        pattern.append('0');
                    }
                }
            }

            final DecimalFormat numberFormat = new DecimalFormat(
                    pattern.toString());

            rstring = numberFormat.format(value);

        } catch (Exception nfException)
        {
            logger.error("Problem trimming double to String", nfException);

        }

        return rstring;
    }

    /**
     * True only for text that Integer.parseInt accepts, so null, blanks, decimals and values
     * beyond the int range such as "3000000000" give false.
     */
    public static boolean isIntegerString(final String nString)
    {
        try
        {
            final int nInteger = Integer.parseInt(nString);
            return true;
        } catch (final NumberFormatException nfe)
        {
            return false;
        }
    }

    /**
     * Rejects infinities and NaN even when the text parses, so "NaN" and "1e400" give false;
     * commas count as decimal points, as in stringToDouble.
     */
    public static boolean isDoubleString(String nString)
    {
        boolean bReturn = true;

        try
        {
            if (nString.indexOf(",") != -1)
            {
                nString = nString.replace(',', '.');
            }
            final double value = Double.parseDouble(nString);
            if (Double.isInfinite(value) == true || Double.isNaN(value) == true)
            {
                bReturn = false;
            }

        } catch (final NumberFormatException nfe)
        {
            return false;
        }

        return bReturn;
    }

    /**
     * Float counterpart of isDoubleString. Its range is narrower, so "1e39" overflows to infinity
     * and gives false even though it is a valid double.
     */
    public static boolean isFloatString(String nString)
    {
        boolean bReturn = true;

        try
        {
            if (nString.indexOf(",") != -1)
            {
                nString = nString.replace(',', '.');
            }
            final float value = Float.parseFloat(nString);
            if (Float.isInfinite(value) == true || Float.isNaN(value) == true)
            {
                bReturn = false;
            }

        } catch (final NumberFormatException nfe)
        {
            return false;
        }

        return bReturn;
    }

    public static boolean isValidFloatNumber(final float nFloat)
    {
        boolean bReturn = true;
        if (Float.isInfinite(nFloat) == true || Float.isNaN(nFloat) == true)
        {
            bReturn = false;
        }
        return bReturn;
    }

    public static boolean isValidDoubleNumber(final double nDouble)
    {
        boolean bReturn = true;
        if (Double.isInfinite(nDouble) == true || Double.isNaN(nDouble) == true)
        {
            bReturn = false;
        }
        return bReturn;
    }

    /**
     * Clamps xd into [min, max]. NaN maps to min; positive infinity is above max and maps to max,
     * while negative infinity is already caught as below min.
     */
    public final static double boundDouble(final double xd, final double min,
            final double max)
    {
        double rvalue = xd;

        if ((Double.isNaN(xd) == true) || (xd < min))
        {
            rvalue = min;
        }
        else if ((Double.isInfinite(xd) == true) || (xd > max))
        {
            rvalue = max;
        }
        return rvalue;

    }

    /**
     * Checks the range with a tolerance set by how the text is written. digits is counted from the
     * separator itself, so it is one more than the number of decimals typed, and both bounds are
     * rounded to that many places by trimDouble before the comparison. Example: "1.25" gives
     * digits 3, so a minimum of 1.2501 becomes 1.250 and 1.25 passes. stringToDouble runs only
     * after isDoubleString has succeeded, so it shows no message here.
     */
    public static boolean isValidDoubleString(String nString, double nmin,
            double nmax)
    {

        boolean bReturn = UtilsLeo.isDoubleString(nString);
        if (bReturn == true)
        {
            final double dvalue = UtilsLeo.stringToDouble(nString);
            int nDec = nString.indexOf('.');
            if (nDec < 0)
            {
                nDec = nString.indexOf(',');
            }

            if (nDec >= 0)
            {
                final int digits = nString.length() - nDec;

                nmin = UtilsLeo.trimDouble(nmin, digits);
                nmax = UtilsLeo.trimDouble(nmax, digits);
            }

            if (dvalue < nmin || dvalue > nmax)
            {
                bReturn = false;
            }
        }

        return bReturn;
    }

    /**
     * isIntegerString runs first, so the conversion through stringToDouble cannot fail here; both
     * bounds are inclusive.
     */
    public static boolean isValidIntegerString(String nString, int nmin,
            int nmax)
    {
        boolean bReturn = UtilsLeo.isIntegerString(nString);
        int nvalue = 0;

        if (bReturn == true)
        {
            nvalue = (int) UtilsLeo.stringToDouble(nString);
            if (nvalue < nmin || nvalue > nmax)
            {
                bReturn = false;
            }
        }
        return bReturn;
    }

    /**
     * Zero counts as positive, and so does "-0", which parses to −0.0 and is not below 0.0. Commas
     * are read as decimal points.
     */
    public static boolean isPositiveNumber(String nString)
    {
        boolean bReturn = true;

        try
        {
            if (nString.indexOf(",") != -1)
            {
                nString = nString.replace(',', '.');
            }
            final double value = Double.parseDouble(nString);
            if (value < 0.0)
            {
                bReturn = false;
            }

        } catch (final NumberFormatException nfe)
        {
            return false;
        }

        return bReturn;
    }

    /**
     * Maps the last three letters of a name to a model label, tested in the order shown, with
     * "Unknown" when no ending matches. Example: "silicon.chy" gives "Cauchy".
     */
    public static String getMaterialType(final String materialName)
    {
        String type = new String("Unknown");

        if (materialName.endsWith("mat") == true)
        {
            type = new String("Tabular");
        }
        else if (materialName.endsWith("chy") == true)
        {
            type = new String("Cauchy");
        }
        else if (materialName.endsWith("khy") == true)
        {
            type = new String("CauchyK");
        }
        else if (materialName.endsWith("em2") == true)
        {
            type = new String("EMA2");
        }
        else if (materialName.endsWith("em3") == true)
        {
            type = new String("EMA3");
        }
        else if (materialName.endsWith("osc") == true)
        {
            type = new String("HOscillator");
        }
        else if (materialName.endsWith("tos") == true)
        {
            type = new String("TOscillator");
        }
        else if (materialName.endsWith("ndr") == true)
        {
            type = new String("NoDispRI");
        }
        else if (materialName.endsWith("ndd") == true)
        {
            type = new String("NoDispDC");
        }

        return type;
    }

    /**
     * Get field value of a specified class
     */
    public static String[] getArrayField(String clName, String fName)
    {
        String[] labelstr = null;
        try
        {
            // The class is looked up in lordano.core.Ellipsometry and the field must be public
            // static; the class object passed to get is ignored for static fields.
            Class clObj = Class.forName("lordano.core.Ellipsometry." + clName);
            Field fField = clObj.getField(fName);
            labelstr = (String[]) fField.get(clObj);
        } catch (ClassNotFoundException e)
        {
            System.out.println("UtilsLeo::getArrayField::ClassNotFound");
        } catch (NoSuchFieldException e)
        {
            System.out
                    .println("SimulationCntl::setVariable::Angle::NoSuchFieldException");
        } catch (SecurityException e)
        {
            System.out
                    .println("SimulationCntl::setVariable::Angle::SecurityException");
        } catch (IllegalArgumentException e)
        {
            System.out
                    .println("SimulationCntl::setVariable::Angle::IllegalArgumentException");
        } catch (IllegalAccessException e)
        {
            System.out.println("SimulationCntl::setVariable::Angl");
        }
        return labelstr;
    }

    /**
     * Reads a public static int field of a class in lordano.core.Ellipsometry. Each caught failure
     * prints a note and gives 0, which looks the same as a field holding 0. Field.getInt also
     * reads byte, short and char fields by widening.
     */
    public static int getUnitField(String clName, String fName)
    {
        int dim = 0;
        try
        {
            Class clObj = Class.forName("lordano.core.Ellipsometry." + clName);
            Field fField = clObj.getField(fName);
            dim = fField.getInt(clObj);
        } catch (ClassNotFoundException e)
        {
            System.out.println("UtilsLeo::getUnitField::ClassNotFound");
        } catch (NoSuchFieldException e)
        {
            System.out.println("UtilsLeo:getUnitField::NoSuchFieldException");
        } catch (SecurityException e)
        {
            System.out.println("UtilsLeo::getUnitField::SecurityException");
        } catch (IllegalArgumentException e)
        {
            System.out
                    .println("UtilsLeo::getUnitField::IllegalArgumentException");
        } catch (IllegalAccessException e)
        {
            System.out.println("UtilsLeo::getUnitField::IllegalAccessException");
        }
        return dim;
    }

    /**
     * Looks for unit_label in the class's "Label" array, or in "Label_Descriptor" for Wavelength
     * and Thickness. The result is the first exact match, or 0 when there is none, so a miss looks
     * the same as a match on the first label.
     */
    public static int getUnitMatch(String clName, String unit_label)
    {
        int index = 0;
        try
        {
            String fName = new String("Label");
            if (clName.equals("Wavelength") || clName.equals("Thickness"))
                fName = new String("Label_Descriptor");

            String[] labelstr = getArrayField(clName, fName);
            int llen = labelstr.length;
            for (int ii = 0; ii < llen; ii++)
            {
                if (labelstr[ii].equals(unit_label))
                {
                    index = ii;
                    break;
                }
            }
        } catch (SecurityException e)
        {
            System.out.println("UtilsLeo::getUnitField::SecurityException");
        } catch (IllegalArgumentException e)
        {
            System.out
                    .println("UtilsLeo::getUnitField::IllegalArgumentException");
        }

        return index;
    }

    /**
     * Reads the public static "Label" array of the given class and returns the entry at index.
     * Reflective failures print a note and give "", but an index out of range is not caught here.
     */
    public static String getUnitLabel(Class clObj, int index)
    {
        String labelstr = "";
        try
        {
            Field fField = clObj.getField("Label");
            String[] ph = (String[]) fField.get(clObj);
            labelstr = ph[index];
        } catch (NoSuchFieldException e)
        {
            System.out.println("UtilsLeo:getUnitLabel::NoSuchFieldException");
        } catch (IllegalArgumentException e)
        {
            System.out
                    .println("UtilsLeo::getUnitLabel::IllegalArgumentException");
        } catch (IllegalAccessException e)
        {
            System.out
                    .println("UtilsLeo::getUnitLabel::IllegalAccessException");
        }
        return labelstr;
    }

    /**
     * Unlike the Class overload, nothing is caught here, so a null from getArrayField or an index
     * out of range throws.
     */
    public static String getUnitLabel(String clName, int index)
    {
        String labelstr = "";
        String[] ph = getArrayField(clName, "Label");
        labelstr = ph[index];
        return labelstr;
    }

    /**
     * Creates an instance of a class from the lordano.core.Ellipsometry
     * package; returns null if it can not be created.
     */
    public static Object getInstance(String lstring)
    {
        Object anyInstance = null;
        try
        {

            // Needs an accessible no-argument constructor. The three caught failures give null
            // silently, while an exception thrown by the constructor itself propagates from
            // newInstance.
            Class mClass = Class.forName("lordano.core.Ellipsometry." + lstring);
            anyInstance = (mClass.newInstance());
        } catch (ClassNotFoundException ex_not_found)
        {
        } catch (InstantiationException ex_inst)
        {
        } catch (IllegalAccessException ex_access)
        {
        }
        return anyInstance;
    }

    /**
     * Works like getInstance but takes a fully qualified class name and logs each failure before
     * returning null.
     */
    public static Object getInstanceFull(final String lstring)
    {
        Object anyInstance = null;
        try
        {

            Class mClass = Class.forName(lstring);
            anyInstance = (mClass.newInstance());

        } catch (ClassNotFoundException ex_not_found)
        {
            logger.error("ClassNotFoundException:Problem creating class instance: "
                    + lstring, ex_not_found);
        } catch (InstantiationException ex_inst)
        {
            logger.error("InstantiationException:Problem creating class instance: "
                    + lstring, ex_inst);
        } catch (IllegalAccessException ex_access)
        {
            logger.error("IllegalAccessException:Problem creating class instance: "
                    + lstring, ex_access);
        }
        return anyInstance;
    }

    /**
     * A null flag uses the no-argument constructor; otherwise a public constructor taking a
     * primitive boolean is required, and the Boolean is unboxed when passed to it. A constructor
     * declared with a Boolean parameter is not found, which gives a logged NoSuchMethodException
     * and null; a constructor that throws gives a logged InvocationTargetException.
     */
    public static Object getInstanceFull(final String lstring,
            final Boolean blenabled)
    {
        Object anyInstance = null;
        try
        {

            final Class mClass = Class.forName(lstring);
            if (blenabled == null)
            {
                anyInstance = mClass.newInstance();
            }
            else
            {
                final Class[] carray = new Class[1];
                carray[0] = boolean.class;
                final Constructor contructor = mClass.getConstructor(carray);
                final Object[] oArray = new Object[1];
                oArray[0] = blenabled;
                anyInstance = contructor.newInstance(oArray);
            }
        } catch (ClassNotFoundException ex_not_found)
        {
            logger.error("ClassNotFoundException:Problem creating class instance: "
                    + lstring, ex_not_found);
        } catch (InstantiationException ex_inst)
        {
            logger.error("InstantiationException:Problem creating class instance: "
                    + lstring, ex_inst);
        } catch (IllegalAccessException ex_access)
        {
            logger.error("IllegalAccessException:Problem creating class instance: "
                    + lstring, ex_access);
        } catch (NoSuchMethodException nsException)
        {
            logger.error("NoSuchMethodException: no contructor with the boolean argument found in class: "
                    + lstring, nsException);
        } catch (InvocationTargetException itException)
        {
            logger.error("Can not create an instance of the class: " + lstring,
                    itException);
        }
        return anyInstance;
    }

    /**
     * Spaces become '%', and restoreStringFromProp turns every '%' back into a space, so the round
     * trip loses any '%' already present: "a%b c" becomes "a%b%c" and then "a b c".
     */
    public static String convertStringToProp(String string)
    {
        return StringUtils.replaceChars(string, ' ', '%');
    }

    public static String restoreStringFromProp(String string)
    {
        return StringUtils.replaceChars(string, '%', ' ');
    }
    
    /**
     * Formats value with the number of decimals that getSignDigit returns for that class and
     * index.
     */
    public static String trimWithSignDigit(final String pack, final int ival, final double value)
    {
        return trimDoubleToString(value, getSignDigit(pack, ival));
    }

    /**
     * Loads pack from lordano.core.Ellipsometry, takes the first public method named getSDigit
     * with one parameter, and builds a new instance through the no-argument constructor on every
     * call. It invokes the method with ival boxed as an Integer, which reflection unboxes for an
     * int parameter. The Integer it returns is the digit count; caught failures print a note and
     * leave the default of 1.
     */
    public static int getSignDigit(final String pack, final int ival)
    {
        int rsdig = 1;
        try
        {
            Class clObj = Class.forName("lordano.core.Ellipsometry." + pack);
            Object[] argList = new Object[1];
            argList[0] = new Integer(ival);
            Method method = null;

            Method[] methods = clObj.getMethods();
            for (int ii = 0; ii < methods.length; ii++)
            {
                if (methods[ii].getName().equals("getSDigit") == true
                        && methods[ii].getParameterTypes().length == 1)
                {
                    method = methods[ii];
                    break;
                }
            }
            Integer retObj = (Integer) method
                    .invoke(clObj.newInstance(), argList);
            rsdig = retObj.intValue();
        } catch (ClassNotFoundException e)
        {
            System.out.println("UtilsLeo::trimWithSignDigit::ClassNotFound");
        } catch (SecurityException e)
        {
            System.out.println("UtilsLeo::trimWithSignDigit::SecurityException");
        } catch (IllegalArgumentException e)
        {
            System.out
                    .println("UtilsLeo::trimWithSignDigit::IllegalArgumentException");
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            System.out
                    .println("UtilsLeo::trimWithSignDigit::IllegalAccessException");
        } catch (InvocationTargetException itException)
        {
            System.out
                    .println("UtilsLeo::trimWithSignDigit::InvocationTargetException");
        } catch (InstantiationException insException)
        {
            System.out
                    .println("UtilsLeo::trimWithSignDigit::InstantiationException");
        }

        return rsdig;
    }

    /**
     * Chooses the decimals from the name before any '@'. Delta, CosDelta, Psi and TanPsi use
     * ElliAngle's digits at the index of the field with the same name; the NR, Rs, Rp, NT, Ts and
     * Tp groups use 3; NAbs, As and Ap use 4; any other name looks up its OptCnst label index.
     * Example: "Psi@70" is handled as "Psi".
     */
    public static String trimWithSignDigitVal(final String dString, int iPos,
            double dvalue)
    {
        String rstring = null;

        // strip everything from the '@' sign on
        int indx;
        String cstring;
        if ((indx = dString.indexOf("@")) != -1)
        {
            cstring = dString.substring(0, indx);
        }
        else
        {
            cstring = dString;
        }

        if (cstring.equals("Delta") == true
                || cstring.equals("CosDelta") == true
                || cstring.equals("Psi") == true
                || cstring.equals("TanPsi") == true)
        {
            rstring = UtilsLeo.trimWithSignDigit("ElliAngle", UtilsLeo.getUnitField("ElliAngle",
                    cstring), dvalue);
        }
        else if (cstring.equals("NR") == true || cstring.equals("Rs") == true
                || cstring.equals("Rp") == true
                || cstring.equals("Normal Reflectance") == true)
        {
            rstring = UtilsLeo.trimDoubleToString(dvalue, 3);
        }
        else if (cstring.equals("NT") == true || cstring.equals("Ts") == true
                || cstring.equals("Tp") == true
                || cstring.equals("Normal Tranmittance") == true)
        {
            rstring = UtilsLeo.trimDoubleToString(dvalue, 3);
        }
        else if (cstring.equals("NAbs") == true || cstring.equals("As") == true
                || cstring.equals("Ap") == true)
        {
            rstring = UtilsLeo.trimDoubleToString(dvalue, 4);
        }
        else
        {
            // An unknown name gets index 0 from getUnitMatch, so it takes the digits of the first
            // OptCnst label.
            rstring = UtilsLeo.trimWithSignDigit(
                    "OptCnst",
                    UtilsLeo.getUnitMatch("OptCnst", cstring), dvalue);

        }

        return rstring;
    }

    /**
     * Normalises the part before any '@': a name starting with "thickness" in lower case maps to
     * the class Thickness, and one starting with "OptCnst" maps to OptCnst; any other name is used
     * as the class name directly. Example: "thickness2@x" becomes "Thickness".
     */
    public static String trimWithSignDigitVar(final String packageName,
            final int pos, final double value)
    {
        String pack;
        int indx;
        if ((indx = packageName.indexOf("@")) != -1)
        {
            pack = packageName.substring(0, indx);
        }
        else
            pack = packageName;
        if (pack.startsWith("thickness") == true)
        {
            pack = "Thickness";
        }
        else if (pack.startsWith("OptCnst") == true)
        {
            pack = "OptCnst";
        }
        return UtilsLeo.trimWithSignDigit(pack, pos, value);
    }

    /**
     * Paints the component into an off-screen image of its current size. Component.createImage
     * returns null for a component that is not displayable, so the component must already be
     * shown.
     */
    public static Image Component2Image(final Component component)
    {
        final Image image = component.createImage(component.getWidth(),
                component.getHeight());
        final Graphics graphics = image.getGraphics();
        graphics.setClip(new Rectangle(component.getSize()));
        component.paint(graphics);
        return image;
    }

    /**
     * Places plain text on the system clipboard; no owner is registered, so nothing is told when
     * the contents are replaced.
     */
    public static void writeToClipboard(final String lstring)
    {
        final StringSelection stringSel = new StringSelection(lstring);
        Toolkit.getDefaultToolkit().getSystemClipboard()
                .setContents(stringSel, null);
    }

    /**
     * Wraps the image in ImageTransferable so the clipboard offers it as DataFlavor.imageFlavor.
     * Any failure, including the HeadlessException a headless toolkit throws, is logged and gives
     * false.
     */
    public static boolean ImageToClipBoard(final Image image)
    {
        boolean bstatus = true;
        try
        {
            final ImageTransferable reference = new ImageTransferable(image);
            Toolkit.getDefaultToolkit().getSystemClipboard()
                    .setContents(reference, null);
        } catch (final Exception error)
        {
            logger.error("Problem posting image to system Clipboard", error);
            bstatus = false;
        }
        return bstatus;
    }

    /**
     * Builds the text row by row with a header for each row, and each value followed by ", ": {{1,
     * 2}} gives "\nRow= 0\n 1.0,  2.0, ". The column count comes from row 0. The += in the loop
     * copies the whole text each time, so large matrices are slow.
     */
    public static String doubleMatrixToString(final double dmatrix[][])
    {
        String retString = "";
        int nCol = dmatrix[0].length;
        int nRow = dmatrix.length;
        for (int ii = 0; ii < nRow; ii++)
        {
            retString += "\nRow= " + ii + "\n";
            for (int jj = 0; jj < nCol; jj++)
            {
                retString += " " + String.valueOf(dmatrix[ii][jj]) + ", ";
            }
        }
        return retString;
    }

    /**
     * Makes the same copy as copyDoubleArray without its null check, so a null input throws; row 0
     * sets the width of every row.
     */
    public static double[][] copyDoubleMatrix(final double[][] dmatrix)
    {
        final int xLen = dmatrix[0].length;
        final int yLen = dmatrix.length;
        final double[][] rMatrix = new double[yLen][xLen];
        for (int ii = 0; ii < yLen; ii++)
        {
            System.arraycopy(dmatrix[ii], 0, rMatrix[ii], 0, xLen);
        }
        return rMatrix;

    }

    /**
     * Returns the indices of the first two rows whose entries are all equal to 0, −0.0 included,
     * with −1 in any slot left unfilled. Example: rows {0, 0}, {1, 0}, {0, 0} give {0, 2}. Once
     * two are found, a third zero row returns at once. The row length comes from row 0.
     */
    public static int[] checkForZeroRows(final double[][] dmatrix)
    {
        final int[] iarray =
        { -1, -1 };
        final int xLen = dmatrix[0].length;
        final int yLen = dmatrix.length;
        int tcount = 0;
        int rcount = 0;
        for (int ii = 0; ii < yLen; ii++)
        {
            for (int jj = 0; jj < xLen; jj++)
            {
                if (dmatrix[ii][jj] == 0)
                {
                    tcount += 1;
                }
            }
            if (tcount == xLen)
            {
                if (rcount > 1)
                {
                    return iarray;
                }
                iarray[rcount] = ii;
                rcount++;
            }
            tcount = 0;
        }
        return iarray;
    }

    public static float min(float[] array)
    {
        // Validates input
        if (array == null)
        {
            throw new IllegalArgumentException("The Array must not be null");
        }
        else if (array.length == 0)
        {
            throw new IllegalArgumentException("Array cannot be empty.");
        }

        // Finds and returns min
        float min = array[0];
        for (int i = 1; i < array.length; i++)
        {
            if (array[i] < min)
            {
                min = array[i];
            }
        }

        return min;
    }

    public static int min(int[] array)
    {
        // Validates input
        if (array == null)
        {
            throw new IllegalArgumentException("The Array must not be null");
        }
        else if (array.length == 0)
        {
            throw new IllegalArgumentException("Array cannot be empty.");
        }

        // Finds and returns min
        int min = array[0];
        for (int i = 1; i < array.length; i++)
        {
            if (array[i] < min)
            {
                min = array[i];
            }
        }

        return min;
    }

    public static int max(int[] array)
    {
        // Validates input
        if (array == null)
        {
            throw new IllegalArgumentException("The Array must not be null");
        }
        else if (array.length == 0)
        {
            throw new IllegalArgumentException("Array cannot be empty.");
        }

        // Finds and returns max
        int max = array[0];
        for (int j = 1; j < array.length; j++)
        {
            if (array[j] > max)
            {
                max = array[j];
            }
        }

        return max;
    }
    
    public static float max(final float[] values)
    {
        return UtilsLeo.max(values, 0);
    }

    /**
     * Largest value from offset to the end. A null array, or an offset outside the array, gives
     * 0.0f, which looks the same as a real maximum of 0. NaN elements never win the comparison.
     */
    public static float max(final float[] values, final int offset)
    {
        float rval = 0.0f;
        if (values == null || offset < 0 || offset >= values.length)
        {
            return rval;
        }
        
        rval = values[offset];
        for (int ii = offset+1; ii < values.length; ii++)
        {
            if(values[ii] > rval) rval = values[ii];
        }
        return rval;
    }

    /**
     * Adapts a Collection to the older Enumeration interface. The iterator is created once, when
     * the enumeration is made, so changes to the collection after that follow the collection's own
     * iterator rules.
     */
    public static Enumeration getEnumeration(final Collection collection)
    {
        return new Enumeration()
        {
            private Iterator iterator = collection.iterator();

            public final boolean hasMoreElements()
            {
                return iterator.hasNext();
            }

            public final Object nextElement()
            {
                // Past the last element this throws NoSuchElementException instead of returning
                // null.
                if (iterator.hasNext()) { return iterator.next(); }
                throw new NoSuchElementException("Enumeration");
            }

        };
    }

    /**
     * Resolves the local host and returns its canonical name, which can involve a name lookup; any
     * failure is logged and gives "unknown".
     */
    public static String getLocalComputerName()
    {
        String hostname = "unknown";
        try
        {
            final InetAddress addr = InetAddress.getLocalHost();
            hostname = addr.getCanonicalHostName();
        } catch (Exception ex)
        {
            logger.error("Problem accessing computer name", ex);
        }
        return hostname;
    }

    /**
     * Accepts ASCII digits plus '.', unlike Character.isDigit, which accepts digits of other
     * scripts and rejects '.'.
     */
    public static boolean isDigit(char dchar)
    {
        boolean bstatus = false;
        if ((dchar == '0') || (dchar == '1') || (dchar == '2')
                || (dchar == '3') || (dchar == '4') || (dchar == '5')
                || (dchar == '6') || (dchar == '7') || (dchar == '8')
                || (dchar == '9') || (dchar == '.'))
        {
            bstatus = true;
        }
        return bstatus;
    }

    /**
     * scale is a multiplier, not a count of decimals: roundDouble(1.234, 100) computes (int)(123.4
     * + 0.5) = 123 and returns 1.23. The int cast truncates toward zero, so −1.236 gives
     * (int)(−123.1) = −123 and then −1.23; products beyond the int range saturate.
     */
    public static double roundDouble(final double inum, final int scale)
    {
        final double toffset = 0.5;
        return (double) ((int) (inum * scale + toffset)) / scale;
    }

    /**
     * Scales by 1e−3, while MsToMcsec scales by 1000, so each undoes the other.
     */
    public static double mcsecToms(final double ms)
    {
        return (ms * 1.0e-3);
    }

    public static double MsToMcsec(final double mcsec)
    {
        return (mcsec * 1000);
    }

    /**
     * Clipboard wrapper that offers a single flavor, DataFlavor.imageFlavor, and hands back the
     * image it was built with.
     */
    static final class ImageTransferable implements Transferable
    {

        private final Image image;

        public ImageTransferable(Image image)
        {
            this.image = image;
        }

        public final DataFlavor[] getTransferDataFlavors()
        {
            final DataFlavor dataflavors[] =
            { DataFlavor.imageFlavor };
            return dataflavors;
        }

        public final boolean isDataFlavorSupported(DataFlavor flavor)
        {
            return DataFlavor.imageFlavor.equals(flavor);
        }

        /**
         * Any flavor other than imageFlavor is refused with UnsupportedFlavorException, in line
         * with isDataFlavorSupported.
         */
        public final Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException
        {
            if (DataFlavor.imageFlavor.equals(flavor)) { return image; }
            throw new UnsupportedFlavorException(flavor);
        }
    }
    
    /**
     * Compares only the element names and their trimmed text; attributes and children are ignored.
     * If either element is null the result is true with no comparison. An exception during the
     * comparison is logged and rethrown as LordaNoException.
     */
    public static boolean isEqualElements(final Element element1, final Element element2)
    {
        boolean bstatus = true;
        if(element1 != null && element2 != null)
        {
            try
            {
                if(element1.getName().equals(element2.getName()) == false || element1.getTextTrim().equals(element2.getTextTrim()) == false)
                {
                    bstatus = false;
                }
            }
            catch (final Exception exception)
            {
                logger.error("Problem parsing XML element", exception);
                throw new LordaNoException("Comparing XML element", "Exception during operation:", exception.getMessage());
            }
        }
        
        return bstatus;
    }

    /**
     * Returns a new array without any byte equal to nvalue. Example: {1, 0, 2, 0} with 0 gives {1,
     * 2}. A null or empty input, or one whose bytes all equal nvalue, gives null instead of an
     * empty array. Each kept byte reallocates the array through ArrayUtils.add.
     */
    public static byte[] removeAll(byte[] barray, byte nvalue)
    {
        byte[] rarray = null;
        if (barray != null && barray.length > 0)
        {
            for (int ii = 0; ii < barray.length; ii++)
            {
                if (barray[ii] != nvalue)
                {
                    rarray = ArrayUtils.add(rarray, barray[ii]);
                }
            }
        }
        return rarray;
    }

    /**
     * Expects "M/D/YYYY" and an optional "H:M:S". The month is shifted to 0-based and the year to
     * since-1900 for the deprecated setters. Time fields are set only when the date is present.
     * Every parse failure is rethrown as LordaNoException, and a blank date returns null.
     */
    public static Date parseDateStandard(String cData, String cTime)
    {
        Date cDate = null;
        try
        {

            if (StringUtils.isNotBlank(cData) == true)
            {
                cData = StringUtils.strip(cData);

                // Starts from the current time, so when no time string is given the clock fields
                // of now are kept. The day is reset to 1 before the month is set, so a shorter
                // month cannot roll over into the next one.
                cDate = new Date();
                cDate.setDate(1);
                // Example: "3/7/2004" sets month 2, day 7 and year 104. A date with only one '/'
                // gives a day substring whose start lies past its end, so the call throws.
                final int fslash = cData.indexOf('/');
                // month
                cDate.setMonth(Integer.parseInt(cData.substring(0, fslash)) - 1);

                int lslash = cData.lastIndexOf('/');
                // day
                cDate.setDate(Integer.parseInt(cData.substring(fslash + 1,
                        lslash)));
                // year
                cDate.setYear(Integer.parseInt(cData.substring(lslash + 1))
                        - 1900);

                if (StringUtils.isNotBlank(cTime) == true)
                {
                    cTime = StringUtils.strip(cTime);
                    // All three fields are needed: "12:30:05" gives 12, 30 and 5, while "12:30"
                    // has only one colon, so the minute substring throws and surfaces as
                    // LordaNoException. The milliseconds of the current time are kept.
                    final int fColon = cTime.indexOf(':');
                    final int lColon = cTime.lastIndexOf(':');

                    final int hour = Integer
                            .parseInt(cTime.substring(0, fColon));
                    final int min = Integer.parseInt(cTime.substring(
                            fColon + 1, lColon));
                    final int sec = Integer.parseInt(cTime.substring(lColon + 1));

                    cDate.setHours(hour);
                    cDate.setMinutes(min);
                    cDate.setSeconds(sec);

                }

            }

        } catch (final Exception e)
        {
            throw new LordaNoException(
                    "Problem parsing Date and time", e.getMessage(), 
                    "Exception at UtilsLeo.parseDateStandard(String data, String time)");
        }

        return cDate;
    }
    
    /**
     * Linear interpolation through (x1, y1) and (x2, y2), extrapolating when X lies outside them;
     * equal x values give y1 instead of a division by zero. Example: (0, 0) and (10, 100) with X =
     * 2.5 give 25.
     */
    public static double interpolateValue(final double x1, final double x2, final double y1, final double y2, final double X)
    {
        double rval = y1;
        if(x1 != x2)
        {
            //interpolate
            rval = y1 + ((X - x1)*(y2 - y1)/(x2 - x1));   
        }
        return rval;
        
    }
    
    /**
     * Looks only at the first and last elements, so the array is taken to be ascending: the result
     * is true when [xmin, xmax] lies within [array[0], array[last]]. Example: {1, 5, 10} with 2
     * and 8 gives true, and with 0 and 8 gives false.
     */
    public static boolean doubleInRange(final double[] array, final double xmin, final double xmax)
    {
        boolean bstatus = false;
        if((array != null) && (array.length > 0))
        {
            if(xmin >= array[0] && xmax <= array[array.length - 1])
            {
                bstatus = true;
            }
        }
        return bstatus;
    }
    
    /**
     * Splits the value big-endian, high byte first. Example: 0x1234 gives {0x12, 0x34}, and −1
     * gives {0xFF, 0xFF}.
     */
    public static byte[] shortToRegister(final short val)
    {
        final byte[] barray = new byte[2];
        barray[0] = (byte) ( 0xff & (val >> 8 ) );
        barray[1] = (byte) ( 0xff & val);
        return barray;
    }
    
    /**
     * Reverses shortToRegister and reads the result as unsigned: masking each byte with 0xff stops
     * sign extension, so {0xFF, 0xFF} gives 65535, not −1.
     */
    public static final int registerToUnsignedShort(final byte[] barray)
    {
        return ((barray[0] & 0xff) << 8) | (barray[1] & 0xff);
    }

    
    /**
     * Writes the bytes from start up to, but not including, end, as two lowercase hex digits each.
     * Whether a space follows a byte depends on its place in the whole array, not on end, so
     * {0x0A, 0xFF, 0x10} from 0 to 2 gives "0a ff " with a trailing space, while 0 to 3 gives "0a
     * ff 10".
     */
    public static final String toHex(final byte[] pb,  int start, int end)
    {
        final StringBuffer sb = new StringBuffer(pb.length << 1);
        
        for (int ii = start; ii < end; ++ii)
        {
            if ((pb[ii] & 0xff) < 0x10)
            {
                sb.append("0");
            }

            sb.append(Long.toString(pb[ii] & 0xff, 16));

            if (ii < pb.length - 1)
            {
                sb.append(" ");
            }
        }

        return sb.toString();
        
    }
    
    /**
     * Incremental mean, where Min is the sample count including newX. Example: a mean of 10 over 4
     * samples plus the value 20 with Min 5 gives 10 + 10 / 5 = 12.
     */
    public static double updateAverage(final double oldAvg, final int Min, final double newX)
    {
        return oldAvg + ((newX - oldAvg)/Min);
    }
    
    public static double updateSTdev(final double oldAvg, final double oldSTdev, final double oldMin, final double newX, final int Min)
    {
        final double x = oldAvg * oldAvg * Min;
        final double y = x + (oldSTdev - oldMin)*(oldSTdev - newX);
        return Math.sqrt((y / (Min + 1.0)));
    }
    
    /**
     * True only when both arrays are non-null, sarray1 is not empty, the lengths match and every
     * pair is equal by case-sensitive equals; two empty arrays give false.
     */
    public static boolean compareStringArrays(final String[] sarray1, final String[] sarray2)
    {
        boolean bstatus = false;
        if (sarray1 != null && sarray2 != null && sarray1.length > 0)
        {
            if (sarray1.length == sarray2.length)
            {
                for (int ii = 0; ii < sarray1.length; ii++)
                {
                    if (sarray1[ii].equals(sarray2[ii]) == false)
                    {
                        bstatus = false;
                        break;
                    }
                    else
                    {
                        bstatus = true;
                    }
                }
            }
        }
        return bstatus;
    }

    /**
     * Configures logging through Handler and logs the length of a sample XML string.
     */
    public static void main(String[] args)
    {
        Handler.instance().configureLog();
        String xml = "<Calculation_Conditions><algorithm>Thick Film FFT</algorithm><fft_level>0.004</fft_level><FFT_interface>false</FFT_interface><Calc_Preprocess_remove_trend>true</Calc_Preprocess_remove_trend><CALC_ACCURACY>0</CALC_ACCURACY><Calc_total_thickness>true</Calc_total_thickness></Calculation_Conditions>";

        int ip = xml.length();
        logger.info(String.valueOf(ip));
    }
}
