// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.mapper;

import lt.monarch.chart.AxisScale;

/** Tick marks of a NormalizedMathRange: firstMark + i * step up to the maximum. */
public class MathAxisScale implements AxisScale {
    protected NormalizedMathRange range;

    public MathAxisScale(NormalizedMathRange range) {
        this.range = range;
    }

    public int getCount() {
        double step = range.getStep();
        if (!(step > 0)) return 0;
        double n = Math.floor((range.getMaximum() - range.getFirstMark()) / step + 1e-9) + 1;
        return (int) Math.max(0, Math.min(1000, n));
    }

    public double getPosition(int index) {
        return range.map(range.getFirstMark() + range.getStep() * index);
    }

    public String getLabelAt(int index) {
        return formatKey(range.getFirstMark() + range.getStep() * index);
    }

    protected String formatKey(double value) {
        return range.format(value);
    }

    /** Minor ticks: a fifth of the step. */
    public AxisScale getSubScale() {
        final NormalizedMathRange sub = new NormalizedMathRange(range.getMinimum(), range.getMaximum());
        sub.setStep(range.getStep() / 5);
        return new MathAxisScale(sub) {
            public AxisScale getSubScale() {
                return null;
            }
        };
    }
}
