/*
 * Holds the shared state and helpers for PicoScan parsing: tag constants, a type check, format
 * detection, parser selection, header extraction, and conversion of '&'-terminated data lines into
 * two float images. Fields written by one step are read by the next. getHeaderString must run
 * before parseDataPairs to set commentIndex. Width and height must be set before parseDataPairs
 * sizes the images. Progress is reported only when ImageReviewDialog supplies a progress meter at
 * construction.
 */
package lordano.utils.parse;

import ij.process.FloatProcessor;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.image.ImageReviewDialog;
import lordano.ui.dialog.MiniProgressPanel;

public class PicoScanParserBase {
    private static Category logger = Category.getInstance("lordano.utils.parser.PicoScanParserBase");

    protected static final String SOURCE = "Source";
    protected static final String ROI_BEGIN = "ROIBegin";
    protected static final String ROI_SIZE = "ROISize";
    protected static final String STATIC_TAG = "StaticData:";
    protected static final String SINGLE_IMAGE_PAIR = "Single_ImagePair";
    protected static final String SEPARATOR =  System.getProperty("line.separator");
    protected static final char COMMENT_TAG = '#';
    public static final String BIL_ORIGINAL = "AOI_distorted_image";
    protected static final String WAVELENGTH = "Wavelength";
    protected static String AOI = "Incidence";
    protected static final String BEGIN_DATA = "Begin";
    protected static final String END_DATA = "End";
    protected static final String ROI_END = "ROIEnd";

    protected static final int SIP_TYPE = 0;
    public static final String IGOR_ID_TAG = "IGOR-PicoScan";
    public static final String ID_TAG = "PicoScan Tiff";

    /**
     * count is a cursor into the split header lines; width and height are the image size in
     * pixels.
     */
    protected int count, m_type, width, height;
    /**
     * Position of the '&' that ends the header; data parsing starts just after it.
     */
    private int commentIndex;
    String content;
    private boolean progressEnabled;
    private MiniProgressPanel progressPanel;

    public PicoScanParserBase(String content) {
        this.content = content;
        count = 0;
        progressPanel = ImageReviewDialog.getProgressMeter();
        if (progressPanel != null) progressEnabled = true;
    }

    protected void updateProgress(double progress) {
        if (progressEnabled) {
            // Progress is a fraction; 0.257 shows as "Parsing:25 %" because the int cast
            // truncates.
            String prStr = String.valueOf((int) (100 * progress));
            progressPanel.updateInfo("Parsing:" + prStr + " %");
        }
    }

    /**
     * performs general numeric measurement type checking
     */
    protected boolean checkType(String str) {
        boolean ok = false;
        // Only Single_ImagePair headers are accepted, so m_type is only ever set to SIP_TYPE here.
        if (StringUtils.contains(str, SINGLE_IMAGE_PAIR)) {
            m_type = SIP_TYPE;
            ok = true;
        }
        return ok;
    }

    // performs a simple check of the input content
    public static boolean isPicoScanFormat(String content) {
        boolean res = false;

        if (!StringUtils.isEmpty(content)) {
            // Accepts either the Igor tag or the plain PicoScan tag anywhere in the content; null
            // counts as empty.
            if (StringUtils.contains(content, IGOR_ID_TAG)
                    || StringUtils.contains(content, ID_TAG))
                res = true;
        }
        return res;
    }

    /**
     * Returns null when imgTag holds neither tag.
     */
    public static ImageMeasurementParser getParser(String content, String imgTag) {
        ImageMeasurementParser parser = null;

        if (StringUtils.contains(imgTag, IGOR_ID_TAG)) {
            //we have Igor Parser
            parser = new IgorImageParser(content);
        } else if (StringUtils.contains(imgTag, ID_TAG)) {
            // PicoScan text format
            parser = new PicoScanParser(content);
        }

        return parser;
    }

    protected String getHeaderString(String content) {
        int dataStart;
        String headerTxt = null;

        // Uses the last "Begin", so earlier occurrences such as "ROIBegin" stay inside the header.
        // Returns null when there is no "Begin".
        dataStart = content.lastIndexOf(BEGIN_DATA);
        if (dataStart != -1) {
        // If no '&' follows, commentIndex is -1 and the header text is empty.
        commentIndex = content.indexOf('&', dataStart);
        headerTxt = content.substring(0, commentIndex + 1);
        }
        return headerTxt;
    }

    protected FloatProcessor[] parseDataPairs(String content) {
        FloatProcessor images[] = new FloatProcessor[2];
        images[0] = new FloatProcessor(width, height);
        images[1] = new FloatProcessor(width, height);

        // Data runs from just after the header to the last '#' before the last "End", so the
        // closing comment line is excluded.
        int start = commentIndex + 1;
        int end = content.lastIndexOf(END_DATA);
        end = content.lastIndexOf('#', end);
        int idx1, idx2 = start;

        // parse the data - line by line
        // NOTE: the line break sequence is a "&" instead of standard line break for data
        int ctr = 0;
        int pixCount = width * height;
        // Each pass handles one '&'-terminated line; idx1 to idx2 spans its text without the '&'.
        while (idx2 < end) {
            idx1 = idx2;
            idx2 = content.indexOf('&', start);
            parseDataLine(idx1, idx2, images, content);
            start = idx2 + 1;
            idx2 = start;
            ctr++;
            if (progressEnabled) {
                // update the progress Bar
                if ((ctr % (width * 50)) == 0) {
                    updateProgress((double) ctr / (double) pixCount);
                }
            }
        }

        // Recomputes each image's min and max from the filled pixels; the logged values come from
        // this.
        images[0].resetMinAndMax();
        images[1].resetMinAndMax();
        logger.info("Min/Max values 1: " + images[0].getMin() + "-" + images[0].getMax());
        logger.info("Min/Max values 2: " + images[1].getMin() + "-" + images[1].getMax());
        return images;
    }

    /**
     * Splits one line on whitespace. The first four tokens are the X value, Y value, column index
     * and row index; later tokens are stepped over but ignored. Both values go to the same
     * (column, row) pixel of the two images. A line with fewer tokens leaves the missing ones at
     * 0, so short lines write to pixel (0,0).
     */
    private static void parseDataLine(int start, int end, FloatProcessor image[], String content) {

        double xPos = 0;
        double yPos = 0;
        int xIdx = 0, yIdx = 0;
        int idx = 0, idx2 = start;
        TextCursor c = TextCursor.getInstance();
        int tokCnt = 0;


        // tokens per line: x value, y value, column index, row index
        try {
            while (idx2 < end) {
                c.setIndex(idx2);
                idx2 = c.skipWhiteSpace(content, end);
                idx = c.skipToWhiteSpace(content, end);
                // The cursor is moved back to the token start so the number parser reads from
                // there up to the character before the next whitespace.
                c.setIndex(idx2);

                if (tokCnt == 0) {
                    xPos = NumberTypeFormat.parseDouble(content, c, idx - 1);
                } else if (tokCnt == 1) {
                    yPos = NumberTypeFormat.parseDouble(content, c, idx - 1);
                } else if (tokCnt == 2) {
                    xIdx = NumberTypeFormat.parseInt(content, 10, c, idx - 1);
                } else if (tokCnt == 3) {
                    yIdx = NumberTypeFormat.parseInt(content, 10, c, idx - 1);
                }
                idx2 = idx + 1;
                tokCnt++;
            }

            image[0].putPixelValue(xIdx, yIdx, xPos);
            image[1].putPixelValue(xIdx, yIdx, yPos);
        } catch (Exception e) {
            // A bad line is logged with its text and rethrown, which stops the whole parse.
            String sub = content.substring(start, end);
            logger.error("Problem parsing following line: " + sub, e);
            throw new FileReadException("Problem parsing: " + sub, e.getMessage());
        }
    }
}
