// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

/** Fonts of a chart part, by key ("title", "chart.title", ...) with one default. */
public class Style {
    private final Map<String, Font> fonts = new HashMap<String, Font>();
    private Font font;

    public void setFont(String key, Font f) {
        fonts.put(key, f);
    }

    public void setFont(Font f) {
        font = f;
    }

    public Font getFont(String key, Font fallback) {
        Font f = fonts.get(key);
        return f != null ? f : font != null ? font : fallback;
    }
}
