// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

import java.awt.Color;

/** Line and symbol style of one series; colours and symbol shapes cycle with the series index. */
public class JCChartStyle {
    static final Color[] COLORS = {Color.red, Color.blue, new Color(0, 140, 0), Color.magenta, Color.orange,
                                   Color.cyan.darker(), Color.black, Color.pink.darker()};
    private final JCLineStyle line;
    private final JCSymbolStyle symbol;

    JCChartStyle(int index) {
        Color c = COLORS[index % COLORS.length];
        line = new JCLineStyle(c);
        symbol = new JCSymbolStyle(c, index % 4);
    }

    public JCLineStyle getLineStyle() {
        return line;
    }

    public JCSymbolStyle getSymbolStyle() {
        return symbol;
    }
}
