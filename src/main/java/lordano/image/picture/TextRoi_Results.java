/*
 * Draws a block of text lines, such as result values, as an ImageJ ROI over a SimplePicture.
 * setResults fills theText, and layoutText then sizes the ROI bounds in image pixels from the
 * widest line and the line count before redrawing the image. draw renders the lines on screen with
 * a font scaled by the canvas magnification and clipped to the ROI. drawPixels writes them into an
 * ImageProcessor at the unscaled size. Font name, size, style, color and the cached Font are
 * static, so every instance shares them.
 */
package lordano.image.picture;

import ij.ImagePlus;
import ij.gui.Roi;
import ij.process.ImageProcessor;
import ij.util.Java2;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import org.apache.commons.lang.ArrayUtils;

import lordano.image.ImagePanelAbstract;
import lordano.utils.Constants;

/**
 * Specialized version of TextRoi for results
 */
public class TextRoi_Results extends Roi {

    /**
     * Each slot holds one line; every loop here stops at the first null, so slots after a gap are
     * neither drawn nor measured.
     */
    private String[] theText = new String[4];
    private static String fontName = "SansSerif";
    private static int fontStyle = Font.PLAIN;
    /**
     * Font size in image pixels; the constructor can raise it, and the raised value then holds for
     * every later instance.
     */
    private static int fontSize = 12;
    private static Font font;
    private static Color fontColor = null;
    /**
     * Magnification at which the cached font was last built.
     */
    private double previousMag;

    /**
     * Creates a new results ROI at the specified location.
     */
    public TextRoi_Results(int x, int y, ImagePlus img) {
        super(x, y, img);
        ImagePanelAbstract ip;
        // imp, set by the superclass constructor, must be a SimplePicture or this cast throws;
        // without an image panel the default column names are left unset.
        if (null != (ip = ((SimplePicture) imp).getImagePanel())) {
            double mag = ip.getCanvas().getMagnification();
            // Keeps text at least 12 points on screen: at magnification 0.5 the size rises to 24,
            // and getFont scales that back to 12.
            if (TextRoi_Results.fontSize < 12.0 / mag) {
                TextRoi_Results.fontSize = (int) (12.0 / mag);
            }
            theText[0] = "Thickness";// name of the columns in order
            theText[1] = "Value";
        }
    }

    /**
     * Copies each result with Constants.SEPARATOR appended, starting at slot 0; results past the
     * current length are appended, while slots beyond results.length keep their older text.
     * Example: with four slots and six results, slots 0 to 3 are overwritten and two more are
     * added. Null or empty input changes nothing and triggers no redraw.
     */
    public void setResults(String[] results) {
        if (results != null && results.length > 0) {
            for (int i = 0; i < results.length; i++) {
                if (i < theText.length) {
                    theText[i] = results[i] + Constants.SEPARATOR;
                } else {
                    theText = (String[]) ArrayUtils.add(theText, results[i] + Constants.SEPARATOR);
                }
            }
            layoutText();
            updateClipRect();
            imp.draw(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public void setFontColor(Color color) {
        TextRoi_Results.fontColor = color;
    }

    /**
     * Rebuilds the shared font only when there is none or the magnification differs from
     * previousMag, at fontSize times magnification; for example, size 12 at zoom 2 gives a
     * 24-point font.
     */
    private Font getFont() {
        double mag = ic.getMagnification();
        if ((font == null) || (mag != previousMag)) {
            font = new Font(TextRoi_Results.fontName, Font.PLAIN, (int) (TextRoi_Results.fontSize * mag));
            previousMag = mag;
        }
        return font;
    }

    /**
     * Draws the text lines into the image processor.
     */
    public void drawPixels(ImageProcessor ip) {
        // Uses the unscaled size because the processor works in image pixels; the first baseline
        // lies one font height below the ROI top, and each later line one height lower.
        ip.setFont(new Font(TextRoi_Results.fontName, TextRoi_Results.fontStyle, TextRoi_Results.fontSize));
        ip.setAntialiasedText(true);
        FontMetrics fm = ip.getFontMetrics();
        int fontHeight = fm.getHeight();
        int yy = 0;
        for (int i = 0, length = theText.length; i < length; i++) {
            if (theText[i] == null) break;
            ip.drawString(theText[i], getBounds().x, getBounds().y + yy + fontHeight);
            yy += fontHeight;
        }
    }

    /**
     * Draws this ROI.
     */
    public void draw(Graphics g) {
        super.draw(g);
        g.setColor(ROIColor);
        double mag = ic.getMagnification();
        Rectangle r = getBounds();
        int sx = ic.screenX(r.x);
        int sy = ic.screenY(r.y);
        int sw = (int) (r.width * mag);
        int sh = (int) (r.height * mag);
        Java2.setAntialiasedText(g, true);
        // A null shared font means no layout has happened yet, so the bounds are sized from the
        // text first.
        if (font == null) {
            layoutText();
        }
        Font font = getFont();
        FontMetrics metrics = g.getFontMetrics(font);
        int fontHeight = metrics.getHeight();
        int fontDescent = metrics.getDescent();
        g.setFont(font);
        if (fontColor != null) {
            g.setColor(fontColor);
        }
        // The current clip is saved here and restored after drawing, so clipping to the ROI does
        // not affect later painting.
        Rectangle rect = g.getClipBounds();
        g.setClip(sx, sy, sw, sh);
        int yy = sy;
        for (int i = 0, length = theText.length; i < length; i++) {
            if (theText[i] == null) break;
            // Subtracting the descent keeps each line's descenders inside its own band.
            g.drawString(theText[i], sx, yy + fontHeight - fontDescent);
            yy += fontHeight;
        }
        if (rect != null) g.setClip(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Requires a canvas; without one the bounds stay unchanged.
     */
    private void layoutText() {
        if (ic == null) return;
        double mag = ic.getMagnification();
        Font font = getFont();
        Graphics g = ic.getGraphics();
        Java2.setAntialiasedText(g, true);
        FontMetrics metrics = g.getFontMetrics(font);
        // Metrics are at screen scale, so dividing by magnification converts heights and widths
        // back to image pixels; for example, a 30-pixel line at zoom 2 becomes 15.
        int fontHeight = (int) (metrics.getHeight() / mag); // includes interline spacing
        int fontDescent = metrics.getDescent();
        int lineCount = 0;

        Rectangle r = getBounds();
        int x = r.x, y = r.y, width, height;
        // The previous bounds go into the Roi fields oldX to oldHeight, which updateClipRect uses
        // so the redraw also covers the old area.
        oldX = x;
        oldY = y;
        oldWidth = r.width;
        oldHeight = r.height;
        // A width of at least 10 image pixels is kept even when every line is narrower.
        width = 10;

        for (int i = 0, length = theText.length; i < length; i++) {
            if (theText[i] == null) break;
            lineCount++;
            int w = (int) (Java2.getStringWidth(theText[i], metrics, g) / mag);
            if (w > width) width = w;
        }
        g.dispose();
        width += 2;
        // Shifts the box left so its right edge stays within xMax; the height is capped at yMax,
        // and the box moves up if it would pass the bottom. Example: three 15-pixel lines give a
        // height of 47.
        if (x + width > xMax) x = xMax - width;
        height = lineCount * fontHeight + 2;
        if (height > yMax) height = yMax;
        if (y + height > yMax) y = yMax - height;
        setBounds(new java.awt.geom.Rectangle2D.Double(x, y, width, height));
        updateClipRect();
        imp.draw(clipX, clipY, clipWidth, clipHeight);
    }
}
