package lordano.colorspaces;

import java.awt.geom.Point2D;

/**
 * A ray from the illuminant's white point through the color is extended until it crosses the
 * spectral locus. Its wavelength there is the dominant wavelength, and purity is white-to-color
 * distance over white-to-crossing distance.
 */
public class DominantWavelengthPurity implements ColorSpaceIF {

    /**
     * Ordered by observer wavelength. The first and last entries are the observer's endpoint
     * chromaticities, and the line between them closes the horse-shoe.
     */
    private LocusPoint[] locusPoints = null;
    private double dominantWavelength = 0;
    private double purity = 0;
    /**
     * Set only when a crossing is found. On the complementary path it holds the backward locus
     * crossing.
     */
    private Point2D intersection = null;

    public static String[] PARAMETER_NAMES = new String[]{
        "Dominant wavlength",
        "Purity"};


    @Override
    public double[] getValues() {
        return new double[] {dominantWavelength, purity};
    }

    @Override
    public String[] getNames() {
        return PARAMETER_NAMES;
    }

    @Override
    public String getSpaceName() {
        return "Dominant Wavelength";
    }

    final class LocusPoint {

        public Point2D chromaticity = new Point2D.Double();
        public double wavelength = 0;

        public LocusPoint() {
        }
    }

    /** Creates a new instance of DominantWavelengthPurity */
    public DominantWavelengthPurity(final CIEColor _color)
            throws ColorConversionException {

        // The observer defines the locus and the illuminant defines the white point; without
        // either, neither can be built.
        if ((_color.getIlluminant() == null)
                || (_color.getObserver() == null)) {
            throw new ColorConversionException("Color must define " + "illuminant and observer");

        }

        // Build locus table
        buildLocusTable(_color.getObserver(),
                _color.getIlluminant());

        // Get white point
        Illuminant illuminant = _color.getIlluminant();
        CIEObserver observer = _color.getObserver();
        CIEColor white = null;
        // The white point is the chromaticity of the illuminant's own spectrum under the color's
        // observer.
        white = AdvancedColor.computeEmissiveChromaticity(illuminant.getWavelengths(), illuminant.getValues(), observer, illuminant);


        Point2D whitePoint = new Point2D.Double(white.getLittleX(),
                white.getLittleY());
        Point2D colorPoint = new Point2D.Double(_color.getLittleX(),
                _color.getLittleY());
        // xy coordinates lie between 0 and 1, so a 2.0-long segment from the white point always
        // reaches past the locus.
        boolean foundIntersection = findWavelengthIntersection(whitePoint,
                colorPoint,
                2.0);

        if (!foundIntersection) {
            // Dominant wavelength was not found. This means that either the color
            // is outside of the horse-shoe, OR we are trying to "complement" the
            // color's value. In either case, the above algorithm cannot find it.
            Point2D complementary = extendToDistance(whitePoint,
                    colorPoint,
                    2.0);


            // Where the white-to-color line meets the line joining the two locus endpoints. null
            // means they do not cross.
            complementary = NumericalMethods.computeIntersection(whitePoint,
                    complementary,
                    locusPoints[0].
                    chromaticity,
                    locusPoints[locusPoints.length - 1].
                    chromaticity);
            if (complementary == null) {
                throw new ColorConversionException("Complementary wavelength condition is not satisfied");
            }
            // Try to find connection from the white point to the "backside" of the color
            foundIntersection = findWavelengthIntersection(whitePoint, colorPoint, -2.0);
            if (foundIntersection) {
                // Overwrites the purity set during the search. For a complementary wavelength,
                // purity is measured against the endpoint-line crossing instead of the locus
                // crossing.
                setPurityFrom(whitePoint, colorPoint, complementary);
            }
            if (!foundIntersection) {
                throw new ColorConversionException("Cannot compute dominant or complementary wavelength");

            }

        }

    }

    public double getDominantWavelength() {

        return dominantWavelength;
    }

    public double getPurity() {

        return purity;
    }

    public Point2D getIntersection() {

        return intersection;
    }

    // Build a list of points that describes the horse-shoe segment of the current observer
    private void buildLocusTable(final CIEObserver _observer,
            final Illuminant _illuminant) {

        // Needs at least two observer wavelengths. With one, the high endpoint overwrites the low
        // one; with none, indexing throws.
        double[] wavelengths = _observer.getWavelengths();

        // Set up chromaticity storage in proportion to our total number of samples
        locusPoints = new LocusPoint[wavelengths.length];

        // Load the first wavelength, which is also a special point
        // (the shortest visible light wavelength)
        locusPoints[0] = new LocusPoint();
        locusPoints[0].chromaticity = _observer.
                getLowWavelengthXYChromaticity();
        locusPoints[0].wavelength = wavelengths[0];
        // Load the last wavelength, which is also a special point
        // (the longest visible light wavelength)
        locusPoints[wavelengths.length - 1] = new LocusPoint();
        locusPoints[wavelengths.length - 1].chromaticity = _observer.
                getHighWavelengthXYChromaticity();
        locusPoints[wavelengths.length - 1].wavelength = wavelengths[wavelengths.length - 1];
        // Compute the monochromatic power spectrum for each wavelength and cache its XY coordinate
        for (int i = 1; i < locusPoints.length - 1; i++) {
            CIEColor color;
            // A fresh array each time, so only entry i is nonzero: a single-wavelength stimulus
            // that lands on the locus.
            double[] intensity = new double[wavelengths.length];
            Point2D point;
            // Turn this "on" for this wavelength, and then calculate
            intensity[i] = 10.0;
            color =
                    AdvancedColor.computeEmissiveChromaticity(
                    wavelengths,
                    intensity,
                    _observer,
                    _illuminant);
            point =
                    new Point2D.Double(
                    color.getLittleX(),
                    color.getLittleY());

            locusPoints[i] = new LocusPoint();
            locusPoints[i].chromaticity = point;
            locusPoints[i].wavelength = wavelengths[i];
        }

    }

    // Extend from the first vertex to the second, returns the third point, which is at the specified distance along the line
    private static Point2D extendToDistance(final Point2D _vertex1,
            final Point2D _vertex2, final double _distance)
            throws ColorConversionException {

        Point2D vertex3;
        // Example: vertex1 (0.3, 0.3), vertex2 (0.4, 0.3), distance 2 gives scale 20 and (2.3,
        // 0.3). Distance -2 gives (-1.7, 0.3).
        double length = _vertex2.distance(_vertex1);

        if (0 == length) {
            // Got same chromaticity for both points. Must be the white point
            throw new ColorConversionException("Cannot compute dominant wavelength or purity for the illuminant's white point");

        }

        double scale = _distance / length;

        vertex3 = new Point2D.Double((_vertex2.getX() - _vertex1.getX()) * scale + _vertex1.getX(),
                (_vertex2.getY() - _vertex1.getY()) * scale + _vertex1.getY());


        return vertex3;
    }

    /**
     * Scans locus points in wavelength order. The first segment in front of the origin whose ends
     * straddle the ray wins, and on success purity is set too.
     */
    private boolean findWavelengthIntersection(final Point2D _origin,
            final Point2D _destination, final double _distance)
            throws ColorConversionException {

        Point2D extendedDest;
        Point2D v1;
        Point2D v2;
        Point2D edgeIntersection;
        double crossProduct1;
        double crossProduct2;
        double ratio;
        double denominator;
        double checker;
        boolean found = false;

        // Given the origin 1) extend point dest to "distance" from the origin
        extendedDest = extendToDistance(_origin, _destination, _distance);
        // 2) Set prevCrossProd
        crossProduct1 = crossProduct(_origin, extendedDest, locusPoints[0].chromaticity);
        // Intersection test:
        // 1. Select vertex v1 from locusPoints and compute its cross product
        // 2. If crossProd is 0 (within tolerance), return v1 (we found an exact vertex intersection with origin/extendedDest)
        // 3. Divide prevCrossProd by crossProd.
        //    If we get a positive result, then there is no edge intersection, continue testing at 1
        //    Otherwise, compute intersection of origin and extendedDest and return
        // 4. If iteration completes without finding an intersection, return false
        for (int i = 0; i < locusPoints.length; i++) {
            v1 = locusPoints[i].chromaticity;
            // Compute cross product for this edge
            crossProduct2 = crossProduct(_origin, extendedDest, v1);
            // Dot product: is this locus point on the same side of the origin as the extended destination?
            checker =
                    (extendedDest.getX() - _origin.getX())
                    * (v1.getX() - _origin.getX())
                    + (extendedDest.getY() - _origin.getY())
                    * (v1.getY() - _origin.getY());
            if (checker < 0) {
                // Point lies behind the origin, just remember its cross product and continue
                crossProduct1 = crossProduct2;
            } else {
                // Check cross product to see if we've "aligned" with an edge
                if (Math.abs(crossProduct2) < 1e-6) {
                    // Found it!
                    intersection = v1;
                    dominantWavelength = locusPoints[i].wavelength;
                    found = true;
                    break;
                } else {
                    // Found the right segment, but have not aligned with an edge
                    // Check if there is an edge intersection
                    ratio = crossProduct1 / crossProduct2;
                    // Remember the current cross product for the next iteration
                    crossProduct1 = crossProduct2;
                    // A nonpositive ratio means the two consecutive vertices lie on opposite sides
                    // of the ray's line, or the previous one lies on it.
                    if (ratio > 0) {
                        // No edge intersection
                    } else {
                        // Get the intersection of line from origin to extendedDest with edge v1,v2
                        if (i == 0) {
                            // Something is wrong, we should have a line segment vector 1 whenever i > 0
                            break;
                        }
                        edgeIntersection =
                                NumericalMethods.computeIntersection(
                                _origin,
                                extendedDest,
                                locusPoints[i - 1].chromaticity,
                                locusPoints[i].chromaticity);
                        if (edgeIntersection != null) {
                            intersection = edgeIntersection;
                            found = true;
                            // Compute dominant wavelength from the intersection
                            v1 = locusPoints[i - 1].chromaticity;
                            v2 = locusPoints[i].chromaticity;
                            denominator =
                                    v1.distance(intersection)
                                    + v2.distance(intersection);
                            // Fraction of the way from vertex i-1 to vertex i. An intersection a
                            // quarter of the way from 500 nm to 510 nm gives 500 * 0.75 + 510 *
                            // 0.25 = 502.5 nm.
                            denominator =
                                    v1.distance(intersection)
                                    / denominator;
                            dominantWavelength =
                                    locusPoints[i - 1].wavelength
                                    * (1 - denominator)
                                    + locusPoints[i].wavelength
                                    * denominator;
                            break;
                        }
                        // No intersection with this edge (parallel lines), keep searching
                    }
                }
            }
        }
        if (found) {
            setPurityFrom(_origin, _destination, intersection);
        }
        return found;
    }

    private void setPurityFrom(final Point2D _origin,
            final Point2D _color,
            final Point2D _dominant) {

        // Compute purity
        purity = _origin.distance(_color);
        // 0 at the white point, 1 on the locus; distances 0.05 and 0.2 give 0.25.
        purity /= _origin.distance(_dominant);
    }

    private static double crossProduct(final Point2D _origin, final Point2D _d1,
            final Point2D _d2) {

        // The z component of (d1 - origin) x (d2 - origin). Its sign tells which side of the line
        // origin-to-d1 point d2 lies on, and 0 means collinear.
        double prod =
                (_d1.getX() - _origin.getX())
                * (_d2.getY() - _origin.getY())
                - (_d1.getY() - _origin.getY())
                * (_d2.getX() - _origin.getX());
        return prod;
    }
}
