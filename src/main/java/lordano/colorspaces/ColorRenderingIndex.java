package lordano.colorspaces;

public class ColorRenderingIndex {
	
	private double specialCRIs[] = null;
	private double generalCRI = 0;
	private double colorDelta = 0;
	private double referenceColorTemperature = 0;
	
	final class LuvPoint {
		private double u = 0;
		private double v = 0;
		private double w = 0;
		
		public final double distanceTo(LuvPoint pPoint){
			return Math.sqrt(Math.pow((u-pPoint.u),2) 
							 + Math.pow((v-pPoint.v),2)
							 + Math.pow((w-pPoint.w),2));	
		}
		
		public final String toString(){
			return "U*: " + u +
					", V*: " + v +
					", W*: " + w;
		}
		
		public LuvPoint(double uKiPrime, double vKiPrime, double compareColorLuminance) {
						
			// W* = 25·Y^(1/3) - 17. For example, Y=100 gives about 99.05. U* and V* are then 13·W*
			// times the chromaticity offsets from the reference white.
			w = (25 * Math.pow(compareColorLuminance, (1.0 / 3.0)) - 17);
			u = 13 * w * uKiPrime;
			v = 13 * w * vKiPrime;
		}
	}
	
	final class SampleResult {
		private double alpha = 0;
		private double beta = 0;
		private CIE1960uv chromaticity1960 = null;
		private CIEColor color = null;
		
		public final double getAlpha() {
			return alpha;
		}

		public final double getBeta() {
			return beta;
		}

		public final double getU() {
			return chromaticity1960.get_u();
		}

		public final double getV() {
			return chromaticity1960.get_v();
		}
		
		public final double getLuminance() {
			return color.getY();
		}
		
		public final String toString(){
			return color + 
				", u: " + chromaticity1960.get_u() +
				", v: " + chromaticity1960.get_v() + 
				", c: " + alpha + 
				", d: " + beta;
		}
		
		public SampleResult(CIEColor pColor) throws ColorConversionException{
			color = pColor;
			chromaticity1960 = new CIE1960uv(pColor);

			// The alpha and beta values below divide by v, so v = 0 is rejected here.
			if (0.0 == chromaticity1960.get_v()) {
				throw new ColorConversionException("Cannot compute CRI when Y = 0");
			}

			// These are the c and d terms used for the chromatic adaptation step.
			alpha = (4.0 - chromaticity1960.get_u() - (10.0 * chromaticity1960.get_v()))
							/ chromaticity1960.get_v();
			beta = (1.708 * chromaticity1960.get_v() + 0.404 - 1.481 * chromaticity1960.get_u())
							 / chromaticity1960.get_v();
		}
		
	}
	
	private final CIETestColorSample[] testColorSamples = CIEConstants.getTestColorSamples();
	
	/**
	 * Computes the special color rendering indices, the general color rendering index (CRI), and delta value.
	 * @param pColor the original non-adapted CIEColor
	 * @throws ColorConversionException
	 */
	public ColorRenderingIndex(CIEColor pColor) throws ColorConversionException {
		computeIndices(pColor);
	}
	
	private void computeIndices(CIEColor pColor) throws ColorConversionException{
		SampleResult referenceColorSample = null;
		// This division runs before the Y = 0 check below. When Y is 0, it produces Infinity
		// rather than an exception.
		double scale = 100 / pColor.getY();

		// Get the correlated color temperature
		referenceColorTemperature = CorrelatedColorTemperature.computeCorrelatedColorTemperature(pColor);

		// Get relative spectral reference
		double[] refWavelengths = pColor.getObserver().getWavelengths();
		double[] refValues;

		// Blackbody reference below 5000 K, daylight reference otherwise
		if (referenceColorTemperature < 5000.0) {
			// The reference spectrum depends on the CCT: below 5000 K a blackbody is used, and at
			// 5000 K or above the CIE daylight series is used. Both are sampled at the observer
			// wavelengths.
			refValues = CoreBlackbodySpectrum.calcBlackbodySpectrumNormalized100At560Nm(refWavelengths, referenceColorTemperature);
		}
		else {
			refValues = CoreCIERelativeDaylightSpectrum.computeRelativeDaylightSpectrum(refWavelengths, referenceColorTemperature);
		}

		Illuminant refIlluminant = new Illuminant(refWavelengths, refValues, "", "");

		referenceColorSample = new SampleResult(
					AdvancedColor.computeEmissiveChromaticity(refIlluminant.getWavelengths(),
								refIlluminant.getValues(), pColor.getObserver(), refIlluminant));

		// Resample the test spectrum to the observer wavelengths
		NumericalMethods oneNumerical = new NumericalMethods();
		// The test spectrum is interpolated onto the observer wavelength grid so that it lines up
		// with the reference spectrum.
		double[] testIlluminantData =
		        oneNumerical.cubicSpline(
						pColor.getWavelengths(),
						pColor.getEnergySpectrum(),
						pColor.getObserver().getWavelengths());

		Illuminant testIlluminant = new Illuminant(pColor.getObserver().getWavelengths(), testIlluminantData, "", "");

		// From Sample, scaled to Y = 100
		if (0.0 == pColor.getY()) {
			throw new ColorConversionException("Cannot compute CRI when Y = 0");
		}
		// The sample and its reference white are scaled by the same factor so that Y = 100.
		CIEColor scaledColor = new CIEColor(
				pColor.getX() * scale,
				pColor.getY() * scale,
				pColor.getZ() * scale,
				pColor.getXReference() * scale,
				pColor.getYReference() * scale,
				pColor.getZReference() * scale,
				pColor.getWavelengths(),
				pColor.getEnergySpectrum(),
				pColor.getObserver(),
				testIlluminant);

		SampleResult adaptedReferenceColorSample = new SampleResult(scaledColor);
		
		// Distance in the 1960 uv diagram between the test source and the reference. It is
		// compared against 0.0054 in isColorDeltaWithinTolerance.
		colorDelta = Math.sqrt(
						   Math.pow((adaptedReferenceColorSample.getU() - referenceColorSample.getU()),2) 
						 + Math.pow((adaptedReferenceColorSample.getV() - referenceColorSample.getV()),2));
		
		// Compute color of sample under illuminants
		SampleResult[] referenceResults = computeTestSampleResults(pColor.getObserver(), refIlluminant);
		
		SampleResult[] testResults = computeTestSampleResults(pColor.getObserver(), testIlluminant);
		
				double[] uKiPrime;
				double[] vKiPrime;

				// Adjust u for difference between test and reference color temperatures
				uKiPrime = new double[testResults.length];
				// This is the von Kries-type adaptation of each sample's chromaticity to the
				// reference white. It uses the ratios reference/test for c and d, and u' and v'
				// share the same denominator.
				for (int samples = 0; samples < uKiPrime.length; samples++) {
					double numerator = 10.872 + (0.404 *
   						(referenceColorSample.getAlpha()/adaptedReferenceColorSample.getAlpha())
							* testResults[samples].getAlpha())
						- (4.0 * (referenceColorSample.getBeta()/adaptedReferenceColorSample.getBeta())
							* testResults[samples].getBeta());
					double denominator = 16.518 + (1.481 *
								(referenceColorSample.getAlpha()/adaptedReferenceColorSample.getAlpha())
								* testResults[samples].getAlpha())
							- ((referenceColorSample.getBeta()/adaptedReferenceColorSample.getBeta())
							   * testResults[samples].getBeta());

					if (0 == denominator) {
						throw new ColorConversionException(
								"u'_ki divided by zero");
					}
					uKiPrime[samples] = numerator / denominator;
				}

				// Adjust the v for difference between test and reference color temperatures
				vKiPrime = new double[testResults.length];
				for (int samples = 0; samples < vKiPrime.length; samples++) {
					double denominator = 16.518 + (1.481 *
							(referenceColorSample.getAlpha()/adaptedReferenceColorSample.getAlpha())
							* testResults[samples].getAlpha())
							- ((referenceColorSample.getBeta()/adaptedReferenceColorSample.getBeta())
								 * testResults[samples].getBeta());

					if (0 == denominator) {
						throw new ColorConversionException("v'_ki divided by zero");
					}
					vKiPrime[samples] = 5.52 / denominator;
				}
			
				specialCRIs = new double[testResults.length];

				// Compute the special index Ri for each sample
				for (int samples = 0; samples < specialCRIs.length; samples++) {
					LuvPoint referenceColorLuvPoint = new LuvPoint(referenceResults[samples].getU() - referenceColorSample.getU(),
							                          referenceResults[samples].getV() - referenceColorSample.getV(),
					                                  referenceResults[samples].getLuminance());
					LuvPoint testColorLuvPoint = new LuvPoint(uKiPrime[samples] - referenceColorSample.getU(), 
					                                  vKiPrime[samples] - referenceColorSample.getV(),
					                                  testResults[samples].getLuminance());

					double deltaEki = referenceColorLuvPoint.distanceTo(testColorLuvPoint);
					// Ri = 100 - 4.6·ΔE. For example, ΔE = 2 gives Ri = 90.8.
					specialCRIs[samples] = 100.0 - (4.6 * deltaEki);
				}

				double total = 0;
				// Ra is the mean of only the first 8 samples, so at least 8 test samples must be
				// loaded.
				for (int k = 0; k < 8; k++) {
					total += specialCRIs[k];
				}

				// Calculate Average
				generalCRI = total/8.0;
	}
	
	/**
	 * Computes the test sample reflective chromaticity using an illuminant.
	 *
	 * @param pObserver Observer used
	 * @param pIlluminant Illuminant in use
	 * @throws ColorConversionException
	 * @return the array of SampleResults for the test color samples being tested
	 *         against the illuminant under the selected observer parameters.
	 */
	private SampleResult[] computeTestSampleResults(CIEObserver pObserver, Illuminant pIlluminant) throws ColorConversionException {
		// Each sample's reflectance is multiplied by 100 before it is used as the spectrum. The
		// observer and illuminant are shared by every sample, so the results come back in the same
		// order as the samples.
		SampleResult[] testResult = new SampleResult[testColorSamples.length];

		// Get colors under reference illuminant
		for (int i = 0; i < testResult.length; i++) {
			// Set white
			double[] testIlluminantWhite = new double[testColorSamples[i].getValues().length];
			for (int j = 0; j < testIlluminantWhite.length; j++) {
				testIlluminantWhite[j] = testColorSamples[i].getValues()[j] * 100;
			}
			CIEColor colorOfSample = AdvancedColor.computeReflectiveChromaticity(testColorSamples[i].getWavelengths(),
							 testIlluminantWhite, pObserver, pIlluminant);
			testResult[i] = new SampleResult(colorOfSample);
		}

		return testResult;
	}

	/**
	 * Returns the General Color Rendering Index.
	 *
	 * @return the General Color Rendering Index
	 */
	public double getGeneralCRI(){
		return generalCRI;
	}
	
	/**
	 * Gets the Special Color Rendering Index Ri for the ith sample.
	 * @param pSampleNumber The test sample to return
	 * @return the Ri index for the ith sample
	 */
	public double getSpecialCRI(int pSampleNumber){
		// The sample number is 1-based, so 1 maps to index 0. Numbers up to 15 pass this check,
		// but the array length depends on how many samples were loaded.
		if(pSampleNumber<=0 || pSampleNumber>15)
			throw new IllegalArgumentException("CIE test color samples only defined over 1-15");
		return specialCRIs[pSampleNumber-1];
	}

	/**
	 * Returns the color delta.
	 *
	 * The delta is the uv distance between the test source and the reference
	 * illuminant at the correlated color temperature.
	 *
	 * @return the delta between the two illuminants
	 */
	public double getColorDelta(){
		return colorDelta;
	}
	
	/**
	 * Returns true if the color delta is within tolerance.
	 * 
	 * The value of the color delta is less than 0.0054.
	 * 
	 * @return true if color delta within tolerance
	 */
	public boolean isColorDeltaWithinTolerance(){
		if(colorDelta < 0.0054)
			return true;
		else 
			return false;
	}

	/**
	 * Returns the reference color temperature of this calculated CRI.
	 *
	 * @return the correlated color temperature
	 */
	public double getReferenceColorTemperature() {
		return referenceColorTemperature;
	}
}
