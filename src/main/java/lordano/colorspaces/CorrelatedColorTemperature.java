/*
 * Finds the correlated color temperature of a color by comparing its CIE 1960 (u, v) chromaticity
 * with a table of Planckian locus samples. The first call to computeCorrelatedColorTemperature
 * loads the D65 illuminant and the photopic observer into static fields and builds that table.
 * Later calls reuse it, and generatePlanckianLocus reuses the same static reference data. The
 * lookup walks the table in rising mired order, looks for a sign change in the color's signed
 * distance to each sample's isotemperature line, and interpolates in mired between the two entries
 * that bracket it.
 */
package lordano.colorspaces;

import java.awt.geom.Point2D;

public class CorrelatedColorTemperature {
    /**
     * One locus entry: mired is 1e6 / T, (u, v) is the blackbody chromaticity in CIE 1960 uv, and
     * slope is dv/du of the line normal to the locus at that point.
     */
    final static class TemperatureSample
    {
        public double mired = 0;
        public double u = 0;
        public double v = 0;
        public double slope = 0;

        @Override
        final public String toString()
        {
            return "mired: " + mired + ", temperature (K): " + (1000000.0 / mired) +
                    ", u: " + u + ", v: " + v + ", slope: " + slope;
        }

        public TemperatureSample()
        {
        }
    }

    /**
     * The values fall steadily, so their mireds rise steadily from 0.01 to 625. The lookup relies
     * on this order, because only neighbouring entries may bracket a sign change.
     */
    private static final double[] temperatures = {
        // Extreme temperatures for extrapolation
        100000000.0, 10000000.0, 1000000.0,
        500000.0, 100000.0, 75000.0, 50000.0, 40000.0, 30000.0, 27500.0,
        25000.0, 22500.0, 20000, 19000, 18000, 17000, 16000, 15000, 14000,
        13000, 12000, 11000, 10000, 9500, 9000, 8500, 8250, 8000, 7800,
        7600, 7400, 7250, 7100, 6950, 6800, 6700, 6600, 6500, 6400, 6300,
        6200, 6100, 6000, 5900, 5800, 5700, 5600, 5500, 5400, 5300, 5200,
        5100, 5000, 4900, 4800, 4700, 4600, 4500, 4425, 4350, 4275, 4200,
        4125, 4050, 3975, 3900, 3850, 3800, 3750, 3700, 3650, 3600, 3575,
        3550, 3525, 3500, 3475, 3450, 3425, 3400, 3375, 3350, 3325, 3300,
        3275, 3250, 3225, 3200, 3175, 3150, 3125, 3100, 3075, 3050, 3025,
        3000, 2975, 2950, 2925, 2900, 2875, 2850, 2825, 2800, 2775, 2750,
        2725, 2700, 2675, 2650, 2625, 2600, 2580, 2560, 2550, 2540, 2530,
        2520, 2510, 2500, 2490, 2480, 2470, 2460, 2450, 2440, 2430, 2420,
        2410, 2400, 2380, 2360, 2340, 2320, 2300, 2280, 2260, 2240, 2220,
        2200, 2175, 2150, 2125, 2100, 2080, 2060, 2040, 2020, 2000, 1980,
        1960, 1940, 1920, 1900, 1880, 1860, 1840, 1820, 1800, 1780, 1760,
        1740, 1720, 1700, 1690, 1680, 1670, 1660, 1650, 1640, 1630, 1620,
        1610, 1600
    };

    /**
     * Shared by every call. A null temperatureTable means the table has not been built yet, and
     * the table is built only with this illuminant and observer.
     */
    private static Illuminant illuminant = null;
    private static CIEObserver observer = null;
    private static TemperatureSample[] temperatureTable = null;
    private double colorTemperature = 0;

    /**
     * The temperature is computed once here, and any failure surfaces as the constructor's
     * exception.
     */
    public CorrelatedColorTemperature(
            final CIEColor _color)
            throws ColorConversionException {
        colorTemperature = computeCorrelatedColorTemperature(_color);
    }

    public double getCorrelatedColorTemperature() {
        return colorTemperature;
    }

    public static double computeCorrelatedColorTemperature(CIEColor _color)
            throws ColorConversionException {

        double result = 0;
        // Have we already built the locus table? If not, build it
        if (temperatureTable == null) {
            double[] wavelengths = null;
            loadReferenceData();
            wavelengths =
                    observer.
                    getWavelengths();
            // Compute the blackbody locus for each of the temperatures above
            temperatureTable = new TemperatureSample[temperatures.length];
            for (int i = 0; i < temperatures.length; i++) {
                CIEColor colorTemp = null;
                CIEColor colorP = null;
                CIEColor colorM = null;
                uvwPrime uvwTemp;
                uvwPrime uvwP;
                uvwPrime uvwM;
                double u;
                double v;
                double slope;
                TemperatureSample sample;

                // Get blackbody color for this temperature
                colorTemp = AdvancedColor.computeEmissiveChromaticity(wavelengths, CoreBlackbodySpectrum.calcBlackbodySpectrumNormalizedOneAtPeak(wavelengths, temperatures[i]), observer, illuminant);
                uvwTemp =
                        new uvwPrime(
                        colorTemp);
                u = uvwTemp.get_uPrime();
                // u' is already the 1960 u, and two thirds of v' gives the 1960 v, so the table
                // works in the 1960 uv plane.
                v = uvwTemp.get_vPrime() * 2.0 / 3.0;
                // Get blackbody color for plus a slight movement
                colorP =
                        AdvancedColor.computeEmissiveChromaticity(
                        wavelengths,
                        CoreBlackbodySpectrum.
                        calcBlackbodySpectrumNormalizedOneAtPeak(
                        wavelengths,
                        temperatures[i] + 0.5),
                        observer,
                        illuminant);
                // Get blackbody color for minus a slight movement
                colorM =
                        AdvancedColor.computeEmissiveChromaticity(
                        wavelengths,
                        CoreBlackbodySpectrum.
                        calcBlackbodySpectrumNormalizedOneAtPeak(
                        wavelengths,
                        temperatures[i] - 0.5),
                        observer,
                        illuminant);
                // Convert these colors to u'v'
                uvwP = new uvwPrime(colorP);
                uvwM = new uvwPrime(colorM);

                // The slope works out to (u+ − u−) / (v− − v+) = −Δu/Δv, the slope of the normal
                // to the locus. For example, Δu = 0.002 and Δv = 0.001 give −2.
                slope = uvwP.get_uPrime() - uvwM.get_uPrime();
                // Compute the slope of the locus at this temperature
                slope /=
                        uvwM.get_vPrime() * 2.0 / 3.0
                        - uvwP.get_vPrime() * 2.0 / 3.0;
                // Store values
                sample = new TemperatureSample();
                sample.mired = 1000000.0 / temperatures[i];
                sample.u = u;
                sample.v = v;
                sample.slope = slope;
                temperatureTable[i] = sample;
            }
        }

        // A color seen by another observer is rebuilt with the photopic observer, keeping its
        // values, spectrum and illuminant, so that it is compared under the observer the table was
        // built with.
        if (!_color.getObserver().
                equals(CIEConstants.getObserver("Photopic_observer"))) {
            // Need to recompute color, using CIE 2 Degree observer
            _color =
                    new CIEColor(
                    _color.getX(),
                    _color.getY(),
                    _color.getZ(),
                    _color.getXReference(),
                    _color.getYReference(),
                    _color.getZReference(),
                    _color.getWavelengths(),
                    _color.getEnergySpectrum(),
                    CIEConstants.
                    getObserver(
                    "Photopic_observer"),
                    _color.getIlluminant());
        }

        // Compute the CCT temperature for the color by looking for
        // two points in the table, one which gives a negative (i.e.
        // <0) signed distance value and another that gives a positive
        // value. These must be consecutive entries in the table!
        uvwPrime uvw;
        double u;
        double v;
        double distance;
        // These hold the previous entry's signed distance and mired, and are read only once i > 0.
        double previousDistance = 0;
        double previousMired = 0;
        uvw = new uvwPrime(_color);

        u = uvw.get_uPrime();
        // The color is projected the same way as the table entries.
        v = uvw.get_vPrime() * 2.0 / 3.0;
        for (int i = 0; i < temperatureTable.length; i++) {
            TemperatureSample sample = temperatureTable[i];

            // Compute distance from this color to the sample
            distance =
                    v
                    - sample.v
                    - sample.slope * (u - sample.u);
            // Distance is divided by sqrt(1 + m^2) to translate into
            // metric units
            distance /=
                    Math.sqrt(1 + Math.pow(sample.slope, 2));
            // Is the distance zero (i.e. is this composite color equal to the current color)
            if (0 == distance) {
                // Compute this result and exit!
                result = 1000000.0 / temperatureTable[i].mired;
                // An exact hit returns the sample's own temperature, and it also guarantees that
                // the later ratio never divides by a zero distance.
                break;
            }
            // Did we have two values with opposite signs?
            if (i > 0) {
                // The ratio is negative only when the two distances have opposite signs, meaning
                // the color lies between these two isotemperature lines.
                if ((previousDistance / distance) < 0) {
                    // Interpolate!
                    result =
                            1000000.0 / (
                            previousMired + previousDistance / (previousDistance - distance) * (temperatureTable[i].mired - previousMired));
                    // Results below 1650 K are rejected even though the table reaches down to 1600
                    // K.
                    if (result < 1650) {
                        throw new ColorConversionException(
                                "Detected a non-blackbody spectrum");
                    }
                    break;
                }
            }
            previousDistance = distance;
            previousMired = temperatureTable[i].mired;
        }
        // A result that is still zero means no entry matched and no sign change was found across
        // the whole table.
        if (result == 0) {
            throw new ColorConversionException("Color temperature for "
                    + _color
                    + " cannot be computed, or is outside of 1e8 > T > 100 kelvins");
        }
        return result;
    }

    private static void loadReferenceData() {
        illuminant = CIEConstants.getIlluminant("Illuminant_D65");
        observer =
                CIEConstants.
                getObserver("Photopic_observer");
    }

    /**
     * Returns xy chromaticities rather than uv, first for every table temperature and then for the
     * extra cooler ones. It needs only the reference data, not temperatureTable.
     */
    public static Point2D[] generatePlanckianLocus() {
        Point2D[] blackbodyLocus = null;
        double[] extraTemperatures;
        double[] wavelengths = null;

        if (observer == null) {
            loadReferenceData();
        }
        // Extra temperatures to track the range 1600K to 450K
        extraTemperatures = new double[12];
        // Entries 0 to 10 become 1500, 1400, and so on down to 500 K, and the last entry is set to
        // 450 K below.
        for (int i = 0; i < extraTemperatures.length - 1; i++) {
            extraTemperatures[i] = 1600.0 - (i + 1.0) * 100.0;
        }
        extraTemperatures[extraTemperatures.length - 1] = 450.0;
        // The points follow the locus from 1e8 K down to 1600 K, then from 1500 K down to 450 K.
        blackbodyLocus = new Point2D[temperatures.length + extraTemperatures.length];

        wavelengths = observer.getWavelengths();
        for (int i = 0; i < temperatures.length; i++) {
            CIEColor colorTemp = null;

            // Get blackbody color for this temperature
            colorTemp = AdvancedColor.computeEmissiveChromaticity(wavelengths, CoreBlackbodySpectrum.calcBlackbodySpectrumNormalizedOneAtPeak(wavelengths, temperatures[i]), observer, illuminant);
            // Add it to the synthetic array
            blackbodyLocus[i] = new Point2D.Double(colorTemp.getLittleX(), colorTemp.getLittleY());
        }

        for (int i = 0; i < extraTemperatures.length; i++) {
            CIEColor colorTemp = AdvancedColor.computeEmissiveChromaticity(wavelengths, CoreBlackbodySpectrum.calcBlackbodySpectrumNormalizedOneAtPeak(wavelengths, extraTemperatures[i]), observer, illuminant);

            // Add it to the synthetic array
            blackbodyLocus[i + temperatures.length] = new Point2D.Double(colorTemp.getLittleX(), colorTemp.getLittleY());
        }
        return blackbodyLocus;
    }
}
