// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

/** Font, text and alignment of a header or footer; a non-empty text is drawn centred. */
public class TitleWrapper {
    final String font, text, adjust;

    public TitleWrapper(String font, String text, String adjust) {
        this.font = font;
        this.text = text;
        this.adjust = adjust;
    }
}
