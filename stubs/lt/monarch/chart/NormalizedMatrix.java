// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

/** A grid of surface heights z[x][y], each normalised to 0..1. */
public class NormalizedMatrix {
    public int resolutionX;
    public int resolutionY;
    public double[][] z;

    public NormalizedMatrix(int resolutionX, int resolutionY) {
        this.resolutionX = resolutionX;
        this.resolutionY = resolutionY;
        z = new double[resolutionX][resolutionY];
    }
}
