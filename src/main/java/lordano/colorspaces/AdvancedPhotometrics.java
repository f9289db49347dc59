package lordano.colorspaces;

/*
 * AdvancedPhotometrics.java - A java class providing photometric
 * methods derived from more fundamental radiometric quantities.
 */
public class AdvancedPhotometrics {
	/////////////////////////////////////////////////////////////////////////////
	
	/*
	 * Compute the luminous flux given the spectral power distribution, the spectral
	 * luminous efficiency function, and a constant
	 */
	public static double computeLuminousFluxLumen(double[] wavelengths, double[] spd, 
			double[] outputWavelengths, double[] luminousEfficiency, double km) {
		// Interpolation needs both endpoints of outputWavelengths inside the input range; if
		// either end falls outside, badEnds becomes 1 and linear interpolation is used instead of
		// the cubic spline.
		int badEnds = 0; //flag whether the input data's ends are fine
		//Determine whether the bounds of outputWavelengths are within wavelengths
		if (wavelengths[0] > outputWavelengths[0]) {
			badEnds = 1;
		}
		if (wavelengths[wavelengths.length-1] < outputWavelengths[outputWavelengths.length-1]) {
			badEnds = 1;
		}
		//splineOutput holds the interpolated spectrum -> spline the input spectrum
		double[] splineOutput;
		//Only use a cubic spline when the output range lies within the input range
		NumericalMethods numeric = new NumericalMethods();
		// Both wavelengths and outputWavelengths must have at least one element, or the bound
		// checks above throw ArrayIndexOutOfBoundsException.
		if (badEnds == 0) {
			//Cubic spline interpolation
			splineOutput = numeric.cubicSpline(wavelengths, spd, outputWavelengths);
		}
		else {
			//Otherwise use linear interpolation
			splineOutput = NumericalMethods.linearSpline(wavelengths, spd, outputWavelengths);
		}
		
		// The integration loops walk luminousEfficiency's length, so splineOutput and
		// outputWavelengths must be at least that long, and luminousEfficiency needs at least two
		// entries for the end terms.
		double luminousFlux = 0.0;
		
		//Integrate using trapezoid method
		for (int i = 1; i < luminousEfficiency.length-1; i++) {
			// Each interior sample is weighted by half the distance between its neighbours. For
			// example, samples at 400, 405 and 410 nm give (410 - 400) / 2 = 5 nm.
			double cie1932Area = (outputWavelengths[i+1] - outputWavelengths[i-1]) / 2.0;
			luminousFlux += splineOutput[i] * luminousEfficiency[i]* cie1932Area;
		}
		
		//Add area of first section
		luminousFlux += splineOutput[0] * luminousEfficiency[0] * (outputWavelengths[1] - outputWavelengths[0]);
		
		//Add area of last section
		int i = luminousEfficiency.length-1;
		// The end samples are weighted by the whole neighbouring step, not half of it, so they
		// carry twice the weight of the trapezoid rule.
		luminousFlux += splineOutput[i] * luminousEfficiency[i] * (outputWavelengths[i] - outputWavelengths[i-1]);
		
		//Multiply by the luminous efficacy constant km
		luminousFlux *= km; 
		
		// A negative sum can only come from negative interpolated spectrum values or a negative
		// km; it is reported as zero flux.
		if (luminousFlux < 0) {
			//Clamp negative results to zero
			luminousFlux = 0.0;
		}
		return luminousFlux;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	
	/*
	 * Compute the luminous intensity given the spectral power distribution, the spectral
	 * luminous efficiency function, and the solid angle.
	 */
	public static double computeLuminousIntensityCandela(double[] wavelengths, 
			double[] spd, double[] outputWavelengths, double[] luminousEfficiency,
			double km, double solidAngleSteradians) {
		// This passes the spectral inputs through computeLuminousFluxLumen first, so the flux is
		// clamped at zero before it is divided by the solid angle.
		return computeLuminousIntensityCandela(
				computeLuminousFluxLumen(wavelengths, spd, outputWavelengths, luminousEfficiency, km), 
				solidAngleSteradians);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	
	/*
	 * Compute the luminous intensity given a luminous flux in lumens
	 * and a solid angle in steradians.
	 */
	public static double computeLuminousIntensityCandela(double fluxLumens, 
			double solidAngleSteradians) {
		// A solid angle of zero gives Infinity or NaN; no check is made.
		return fluxLumens / solidAngleSteradians;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	
	/*
	 * Compute the illuminance given the spectral power distribution, the spectral
	 * luminous efficiency function, and the area of incidence.
	 */
	public static double computeIlluminanceLux(double[] wavelengths, 
			double[] spd, double[] outputWavelengths, double[] luminousEfficiency,
			double km, double incidenceAreaMeterSquared) {
		return computeIlluminanceLux(
				computeLuminousFluxLumen(wavelengths, spd, outputWavelengths, luminousEfficiency, km), 
				incidenceAreaMeterSquared);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	
	/*
	 * Compute the illuminance given a luminous flux in lumens
	 * and an area of incidence in square meters
	 */
	public static double computeIlluminanceLux(double fluxLumens, 
			double incidenceAreaMeterSquared) {
		// An area of zero gives Infinity or NaN; no check is made.
		return fluxLumens / incidenceAreaMeterSquared;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	
	/*
	 * Compute the luminance given the spectral power distribution, the spectral
	 * luminous efficiency function, and the solid angle and area of incidence.
	 */
	public static double computeLuminanceCandelaPerSquareMeter(double[] wavelengths, 
			double[] spd, double[] outputWavelengths, double[] luminousEfficiency,
			double km, double solidAngleSteradians, double incidenceAreaMeterSquared) {
		// This is a chain of two steps: flux divided by solid angle gives intensity, and intensity
		// divided by area gives luminance.
		return computeLuminanceCandelaPerSquareMeter(
				computeLuminousIntensityCandela(wavelengths, spd, outputWavelengths, luminousEfficiency,
				km, solidAngleSteradians), incidenceAreaMeterSquared);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	
	/*
	 * Compute the luminance given a luminous intensity and an area of incidence.
	 */
	public static double computeLuminanceCandelaPerSquareMeter(
			double intensityCandela, double incidenceAreaMeterSquared) {
		return intensityCandela / incidenceAreaMeterSquared;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/*
	 * Integrate the energy spectrum over the given range to get the
	 * irradiance in microwatts per cm^2.
	 */
	 public static double compute_uWattPerCmSquared(double[] cie1931js_wavelengths, double[] energySpectrum,
	 		double rangeStart, double rangeEnd, IntegrationMethod method) {
			//Compute the uW/cm^2 of light based on the energy spectrum values
			NumericalMethods numeric = new NumericalMethods();
			//Integrate only over the range from rangeStart to rangeEnd
			return numeric.integrate(cie1931js_wavelengths, energySpectrum, rangeStart, rangeEnd, method.getIntegrationMode());
	 }

	 /**
	  * Dividing by 100 scales the value by 1/100. For example, 500 uW/cm^2 returns 5.0.
	  */
	 public static double compute_WattPerMSquared(double[] cie1931js_wavelengths, double[] energySpectrum,
	 	 		double rangeStart, double rangeEnd, IntegrationMethod method) {
		 //Compute irradiance in uW/cm^2 and convert to W/m^2
		 double irradianceuWattsPerCmSquared = compute_uWattPerCmSquared(cie1931js_wavelengths, energySpectrum, rangeStart, rangeEnd, method);
		 return irradianceuWattsPerCmSquared / 100.0;
	 }

	 /**
	  * Returns a new array and leaves the input unchanged; an empty input gives an empty result.
	  */
	 public static double[] compute_WattsPerCmSquared(double[] irradianceuWattsPerCmSquared) {
		 //Reduce each of the values by a factor of 1*10^6 (micros are 10^-6)
		 double[] irradianceWattsPerCmSquared = new double[irradianceuWattsPerCmSquared.length];
		 for (int i = 0; i < irradianceuWattsPerCmSquared.length; i++) {
			 // Example: 2,500,000 uW/cm^2 becomes 2.5 W/cm^2.
			 irradianceWattsPerCmSquared[i] = irradianceuWattsPerCmSquared[i] / 1.0E6;
		 }
		 return irradianceWattsPerCmSquared;
	 }

	 /**
	  * The loop below overwrites every entry from the original input, so the values from
	  * compute_WattsPerCmSquared are only used for the array's length.
	  */
	 public static double[] compute_WattsPerMSquared(double[] irradianceuWattsPerCmSquared) {
		 double[] irradianceWattsPerCmSquared = compute_WattsPerCmSquared(irradianceuWattsPerCmSquared);
		 //Convert each input value from uW/cm^2 to W/m^2 (divide by 100)
		 for (int i = 0; i < irradianceWattsPerCmSquared.length; i++) {
			 // Example: 500 becomes 5.0; the earlier division by 1.0E6 is not kept.
			 irradianceWattsPerCmSquared[i] = irradianceuWattsPerCmSquared[i] / 100.0;
		 }
		 return irradianceWattsPerCmSquared;
	 }

	 public static double compute_uJoulesPerCmSquared(double[] cie1931js_wavelengths, double[] energySpectrum,
	 	 		double rangeStart, double rangeEnd, IntegrationMethod method, double durationSeconds) {
		 //Compute irradiance and multiply by the duration
		 double uWattPerCmSquared = compute_uWattPerCmSquared(cie1931js_wavelengths, energySpectrum, rangeStart, rangeEnd, method);
		 return compute_uJoulesPerCmSquared(uWattPerCmSquared, durationSeconds);
	 }

	 public static double compute_uJoulesPerCmSquared(double irradianceuWattsCmSquared, double durationSeconds) {
		 //Compute the microJoules/cm^2 from the given microwatts/cm^2 and duration (in seconds)
		 double irradianceuJoulesCmSquared = irradianceuWattsCmSquared * durationSeconds;
		 return irradianceuJoulesCmSquared;
	 }

	 /**
	  * The result is the input times the duration, times 1.0E4, divided by 1.0E6. For example, 100
	  * with 2 s gives 100*2*1e4/1e6 = 2.0.
	  */
	 public static double compute_JoulesPerMSquared(double irradianceuJoulesCmSquared, double durationSeconds) {
		 //Compute the Joules/m^2 from the given value and duration (in seconds)
		 double irradianceJoulesCmSquared = compute_uJoulesPerCmSquared(irradianceuJoulesCmSquared, durationSeconds);
		 return (irradianceJoulesCmSquared*100.0*100.0) / 1.0E6;
	 }

	 /**
	  * nmStepSize acts as the width of each wavelength bin. Example: 3 uW/cm^2 with a 5 nm step
	  * gives 15.
	  */
	 public static double[] compute_uJoulesPerCmSquaredPerNm(double[] irradianceuWattsPerCmSquared, double nmStepSize) {
		 //Multiply each value by the given factor
		 double[] irradianceuJoulesPerCmSquaredPerNm = new double[irradianceuWattsPerCmSquared.length];
		 for (int i = 0; i < irradianceuWattsPerCmSquared.length; i++) {
			 irradianceuJoulesPerCmSquaredPerNm[i] = irradianceuWattsPerCmSquared[i] * (nmStepSize);
		 }
		 return irradianceuJoulesPerCmSquaredPerNm;
	 }

	 public static double[] compute_uJoulesPerNm(double[] irradianceuWattsPerCmSquared, double nmStepSize, double durationSeconds) {
		 //Scale the per-nm values and multiply by the duration
		 double[] irradianceuJoulesPerNm = compute_uJoulesPerCmSquaredPerNm(irradianceuWattsPerCmSquared, nmStepSize);
		 for (int i = 0; i < irradianceuJoulesPerNm.length; i++) {
			 irradianceuJoulesPerNm[i] *= durationSeconds;
		 }
		 return irradianceuJoulesPerNm;
	 }

	 /**
	  * The order is: scale by the step size, then by the duration, then divide by 1.0E6.
	  */
	 public static double[] compute_JoulesPerNm(double[] irradianceuWattsPerCmSquared, double nmStepSize, double durationSeconds) {
		 //Reduce the resulting uJoules to Joules
		 double[] irradianceJoulesPerNm = compute_uJoulesPerNm(irradianceuWattsPerCmSquared, nmStepSize, durationSeconds);
		 for (int i = 0; i < irradianceJoulesPerNm.length; i++) {
			 irradianceJoulesPerNm[i] /= 1.0E6;
		 }
		 return irradianceJoulesPerNm;
	 }

	 public static double[] compute_JoulesPerCmSquaredNm(double[] irradianceuWattsPerCmSquared, double nmStepSize) {
		 //Reduce the resulting uJoules/cm^2 per Nm to Joules/cm^2 per Nm
		 double[] irradiancePerCmSquaredPerNm = compute_uJoulesPerCmSquaredPerNm(irradianceuWattsPerCmSquared, nmStepSize);
		 for (int i = 0; i < irradiancePerCmSquaredPerNm.length; i++) {
			 irradiancePerCmSquaredPerNm[i] /= 1.0E6;
		 }
		 return irradiancePerCmSquaredPerNm;
	 }

	 /**
	  * Example: 2e-6 J/cm^2 per nm multiplied by 1.0E4 gives 0.02 J/m^2 per nm.
	  */
	 public static double[] compute_JoulesPerMSquaredNm(double[] irradianceuWattsPerCmSquared, double nmStepSize) {
		 //Convert Joules/cm^2 per Nm to Joules/m^2 per Nm
		 double[] irradiancePerCmSquaredPerNm = compute_JoulesPerCmSquaredNm(irradianceuWattsPerCmSquared, nmStepSize);
		 for (int i = 0; i < irradiancePerCmSquaredPerNm.length; i++) {
			 irradiancePerCmSquaredPerNm[i] *= 1.0E4;
		 }
		 return irradiancePerCmSquaredPerNm;
	 }

	 public static double compute_uWatt(double[] cie1931js_wavelengths, double[] energySpectrum,
	 	 		double nmMin, double nmMax, IntegrationMethod method, double cm2areaRadiant) {
		 //Compute irradiance and multiply by the area
		 double irradianceuWattsCmSquared = compute_uWattPerCmSquared(cie1931js_wavelengths, energySpectrum, nmMin, nmMax, method);
		 return compute_uWatt(irradianceuWattsCmSquared, cm2areaRadiant);
	 }

	 public static double compute_uWatt(double irradianceuWattsCmSquared, double cm2areaRadiant) {
		 //Compute the microwatts from the given microwatts/cm^2 and area (in cm^2)
		 double radiantFluxuWatts = irradianceuWattsCmSquared*cm2areaRadiant;
		 return radiantFluxuWatts;
	 }

	 /**
	  * The input goes through compute_uWatt, so it is multiplied by the area first and then
	  * divided by 1.0E6.
	  */
	 public static double compute_Watt(double radiantFluxuWatts, double cm2areaRadiant) {
		 //Compute the watts from the given microwatts/cm^2 and area (in cm^2)
		 double radiantFluxWatts = compute_uWatt(radiantFluxuWatts, cm2areaRadiant);
		 return radiantFluxWatts / 1.0E6;
	 }

	 public static double[] compute_uWattPerNm(double[] irradianceuWattsCmSquared, double cm2areaRadiant) {
		 //Multiply each per-nm irradiance by the area
		 double[] radiantFluxuWattsPerNm = new double[irradianceuWattsCmSquared.length];
		 for (int i = 0; i < irradianceuWattsCmSquared.length; i++) {
			 radiantFluxuWattsPerNm[i] = irradianceuWattsCmSquared[i]*cm2areaRadiant;
		 }
		 return radiantFluxuWattsPerNm;
	 }

	 public static double[] compute_WattPerNm(double[] irradianceuWattsCmSquared, double cm2areaRadiant) {
		 //Reduce the resulting microwatts to watts
		 double[] radiantFluxWattsPerNm = compute_uWattPerNm(irradianceuWattsCmSquared, cm2areaRadiant);
		 for (int i = 0; i < radiantFluxWattsPerNm.length; i++) {
			 radiantFluxWattsPerNm[i] = radiantFluxWattsPerNm[i] / 1.0E6;
		 }
		 return radiantFluxWattsPerNm;
	 }

	 public static double compute_uJoules(double[] cie1931js_wavelengths, double[] energySpectrum, 
	 	 		double nmMin, double nmMax, IntegrationMethod method, double durationSeconds, double cm2areaRadiant) {
		 //Compute radiant flux and multiply by the duration
		 double radiantFluxuWatts = compute_uWatt(cie1931js_wavelengths, energySpectrum, nmMin, nmMax, method, cm2areaRadiant);
		 return compute_uJoules(radiantFluxuWatts, durationSeconds);
	 }

	 public static double compute_uJoules(double radiantFluxuWatts, double durationSeconds) {
		 //Compute the microJoules from the given microwatts and duration (in seconds)
		 double quantityJoules = radiantFluxuWatts*durationSeconds;
		 return quantityJoules;
	 }

	 /**
	  * Unlike compute_uJoules, this takes the duration again and also divides by 1.0E6. Example:
	  * 5e6 with 2 s gives 10.
	  */
	 public static double compute_Joules(double quantityuJoules, double durationSeconds) {
		 //Multiply by the duration (in seconds) and reduce micro units to base units
		 double quantityJoules = quantityuJoules*durationSeconds;
		 return quantityJoules / 1.0E6;
	 }

	 public static double computeElectronVolts_eV(double[] cie1931js_wavelengths, double[] energySpectrum, 
	 	 		double nmMin, double nmMax, IntegrationMethod method, double durationSeconds, double cm2areaRadiant) {
		 //Compute microJoules, convert to Joules and then to eV
		 double quantityuJoules = compute_uJoules(cie1931js_wavelengths, energySpectrum, nmMin, nmMax, method, durationSeconds, cm2areaRadiant);
		 // Microjoules are turned into joules before dividing by the electron charge.
		 return computeElectronVolts_eV(quantityuJoules / 1.0E6);
	 }

	 /**
	  * Each entry is multiplied by the step size and the area, divided by 1.0E6 and then converted
	  * to eV; the input is not modified.
	  */
	 public static double[] computeElectronVolts_eVNm(double[] radiantFluxuWatts, double nmStepSize, double cm2areaRadiant) {
		 double[] radiantFluxuJoulesPerNm = new double[radiantFluxuWatts.length];
		 for (int i = 0; i < radiantFluxuWatts.length; i++) {
			 //Compute the number of eV
			 radiantFluxuJoulesPerNm[i] = computeElectronVolts_eV(((radiantFluxuWatts[i]*(nmStepSize)*cm2areaRadiant)) / 1.0E6);
		 }
		 return radiantFluxuJoulesPerNm;
	 }

	 public static double computeElectronVolts_eV(double joules) {
		 // Example: 1.60218e-19 J gives 1 eV.
		 return joules / 1.60218e-19; //Joules / (Joules per electronVolts)
	 }

	 public static double compute_dBm(double[] cie1931js_wavelengths, double[] energySpectrum, 
	 	 		double nmMin, double nmMax, IntegrationMethod method, double cm2areaRadiant) {
		 //Compute radiant flux in microwatts and convert to dBm
		 double radiantFluxuWatts = compute_uWatt(cie1931js_wavelengths, energySpectrum, nmMin, nmMax, method, cm2areaRadiant);
		 // cm2areaRadiant is passed on but compute_dBm does not use it.
		 return compute_dBm(radiantFluxuWatts, cm2areaRadiant);
	 }

	 /**
	  * Each entry is multiplied by the area before conversion, so the result is per-bin dBm of
	  * area-scaled flux.
	  */
	 public static double[] compute_dBmNm(double[] radiantFluxuWatts, double cm2areaRadiant) {
		 double[] radiantFluxdBmWatts = new double[radiantFluxuWatts.length];
		 for (int i = 0; i < radiantFluxuWatts.length; i++) {
			 //Compute the number of dBm
			 radiantFluxdBmWatts[i] = compute_dBm(radiantFluxuWatts[i]*cm2areaRadiant, cm2areaRadiant);
			 // A zero value gives log(0) = -Infinity; that entry is replaced with the floor value
			 // -200.0. A negative value gives NaN, which is left as is.
			 if (radiantFluxdBmWatts[i] == -Double.POSITIVE_INFINITY) {
				radiantFluxdBmWatts[i] = -200.0;
			 }
		 }
		 //return dBm of the light source for each wavelength
		 return radiantFluxdBmWatts;
	 }

	 /**
	  * Example: 1000 uW is 1 mW, which gives 0 dBm; 10000 uW gives 10 dBm.
	  */
	 public static double compute_dBm(double radiantFluxuWatts, double cm2areaRadiant) {
		 //Convert microwatts to milliwatts and take 10*log10
		 return 10.0 * Math.log(radiantFluxuWatts / 1000.0) / Math.log(10.0);
	 }

	 /**
	  * multiplyArray throws IllegalArgumentException if the spectrum and wavelength arrays differ
	  * in length.
	  */
	 public static double computePhotonsPerCmSquaredPerSecond(double[] cie1931js_wavelengths, 
		     double[] energySpectrum, double nmMin, double nmMax, IntegrationMethod method) {
		 //Weight the energy spectrum by wavelength
		 double[] nuFrequency = ArrayMath.multiplyArray(energySpectrum, cie1931js_wavelengths);
		 NumericalMethods numeric = new NumericalMethods();
		 double temp = numeric.integrate(cie1931js_wavelengths, nuFrequency, nmMin, nmMax, method.getIntegrationMode());
		 // The factor 1e-15 combines the micro (1e-6) and nanometre (1e-9) scalings of the
		 // wavelength-weighted integral.
		 double Ethalpy_eVsec = (temp * 1e-15);
		 //E = hc/λ
		 double hc = 1.9864456023253395e-25; //hc = 6.62606957E-34 * 299792458.0
		 return Ethalpy_eVsec / hc;
	 }

	 public static double computeTotalPhotons(double[] cie1931js_wavelengths, double[] energySpectrum, 
				double nmMin, double nmMax, IntegrationMethod method, double durationSeconds, double cm2areaRadiant) {
		 //Compute photon flux and multiply by duration and area
		 double photonsPerCmSquaredPerSecond = computePhotonsPerCmSquaredPerSecond(cie1931js_wavelengths, energySpectrum, nmMin, nmMax, method);
		 return computeTotalPhotons(photonsPerCmSquaredPerSecond, durationSeconds, cm2areaRadiant);
	 }

	 /**
	  * compute_uJoulesPerCmSquaredPerNm is used here only to multiply each entry by
	  * cm2areaRadiant.
	  */
	 public static double[] computeTotalPhotonsNm(double[] cie1931js_wavelengths, double[] energySpectrum, 
				double durationSeconds, double cm2areaRadiant) {
		 //Multiply the spectrum by the area
		 double[] photonsPerCmSquaredPerSecond = compute_uJoulesPerCmSquaredPerNm(energySpectrum, cm2areaRadiant);
		 // cie1931js_wavelengths must be at least as long as energySpectrum; a zero wavelength
		 // divides to Infinity inside the photon energy and yields a count of zero.
		 for (int i = 0; i < photonsPerCmSquaredPerSecond.length; i++) {
			 //Multiply by the duration, reduce micro units and divide by the photon energy E = hc/λ (λ in meters)
			 photonsPerCmSquaredPerSecond[i] = photonsPerCmSquaredPerSecond[i] * durationSeconds / 1E6 / (1.9864456023253395e-25 / (cie1931js_wavelengths[i] / 1E9));
		 }
		 return photonsPerCmSquaredPerSecond;
	 }

	 public static double computeTotalPhotons(double photonsPerCmSquaredPerSecond, double durationSeconds, double cm2areaRadiant) {
		 double totalPhotons = photonsPerCmSquaredPerSecond*durationSeconds*cm2areaRadiant;
		 return totalPhotons;
	 }

	 public static double computeMolesOfPhotons(double[] cie1931js_wavelengths, double[] energySpectrum, 
				double nmMin, double nmMax, IntegrationMethod method, double durationSeconds, double cm2areaRadiant) {
		 //Compute the total photons and convert to moles
		 double nuPhotons = computeTotalPhotons(cie1931js_wavelengths, energySpectrum, nmMin, nmMax, method, durationSeconds, cm2areaRadiant);
		 return computeMolesOfPhotons(nuPhotons);
	 }

	 public static double[] computeMolesOfPhotons(double[] cie1931js_wavelengths, double[] energySpectrum, 
				double durationSeconds, double cm2areaRadiant) {
		 // Returns one value per wavelength, in moles; the results are not summed.
		 double[] photonsPerCmSquaredPerSecond = computeTotalPhotonsNm(cie1931js_wavelengths, energySpectrum, durationSeconds, cm2areaRadiant);
		 for (int i = 0; i < photonsPerCmSquaredPerSecond.length; i++) {
			 photonsPerCmSquaredPerSecond[i] /= 6.0221415E23; //Division by Avogadro's number
		 }
		 return photonsPerCmSquaredPerSecond;
	 }

	 public static double[] compute_uMolesOfPhotons(double[] cie1931js_wavelengths, double[] energySpectrum, 
				double durationSeconds, double cm2areaRadiant) {
		 double[] microMolesPerCmSquaredPerSecond = computeMolesOfPhotons(cie1931js_wavelengths, energySpectrum, durationSeconds, cm2areaRadiant);
		 for (int i = 0; i < microMolesPerCmSquaredPerSecond.length; i++) {
			 microMolesPerCmSquaredPerSecond[i] *= 1E6; //10^6 conversion
		 }
		 return microMolesPerCmSquaredPerSecond;
	 }

	 public static double[] compute_uMolesOfPhotons_per_m2_sec_nm(double[] cie1931js_wavelengths, double[] energySpectrum, 
				double durationSeconds, double cm2areaRadiant) {
		 // The factor 1E4 comes after the factor 1E6, so each entry is the per-nm mole count times
		 // 1E10.
		 double[] moleculesPerMeterSquaredPerSecondPerNm = computeMolesOfPhotons(cie1931js_wavelengths, energySpectrum, durationSeconds, cm2areaRadiant);
		 for (int i = 0; i < moleculesPerMeterSquaredPerSecondPerNm.length; i++) {
			 moleculesPerMeterSquaredPerSecondPerNm[i] *= 1E6; //10^6 conversion
		 }
		 for (int i = 0; i < moleculesPerMeterSquaredPerSecondPerNm.length; i++) {
			 moleculesPerMeterSquaredPerSecondPerNm[i] *= 1E4; //10^4 conversion: 1 square meter = 100cm*100cm
		 }
		 return moleculesPerMeterSquaredPerSecondPerNm;
	 }

	 public static double computeMolesOfPhotons(double nuPhotons) {
		 return nuPhotons / 6.0221415E23; //Division by Avogadro's Number: X mols = photons *(1 mol/6.0221415E23)
	 }

	 public static double computePARmicromoles(double[] cie1931js_wavelengths, double[] energySpectrum, 
				double nmMin, double nmMax, IntegrationMethod method, double durationSeconds, double cm2areaRadiant) {
		 //Compute moles of photons and convert to micromoles
		 double mollarMass = computeMolesOfPhotons(cie1931js_wavelengths, energySpectrum, nmMin, nmMax, method, durationSeconds, cm2areaRadiant);
		 return mollarMass * 1.0E6;
	 }

	 public static double computePARmicromolesPerMeterSquaredPerSeconds(double[] cie1931js_wavelengths, double[] energySpectrum, 
				double nmMin, double nmMax, IntegrationMethod method, double durationSeconds, double cm2areaRadiant) {
		 //Compute micromoles, then divide by area in m^2 and by duration
		 double mollarMass = computeMolesOfPhotons(cie1931js_wavelengths, energySpectrum, nmMin, nmMax, method, durationSeconds, cm2areaRadiant) * 1.0E6;
		 // cm2areaRadiant * 0.0001 converts cm^2 to m^2. Example: 1e4 cm^2 is 1 m^2. A duration or
		 // area of zero gives Infinity or NaN.
		 return (mollarMass / (cm2areaRadiant * 0.0001)) / durationSeconds;
	 }

	 public static double computePARmicromoles(double[] cie1931js_wavelengths, double[] energySpectrum, 
				IntegrationMethod method, double durationSeconds, double cm2areaRadiant) {
		 //PAR range is 400 nm to 700 nm
		 return computePARmicromoles(cie1931js_wavelengths, energySpectrum, 400.0, 700.0, method, durationSeconds, cm2areaRadiant);
	 }

	 /**
	  * The fixed 400 to 700 nm range is passed explicitly, matching the shorter overload above.
	  */
	 public static double computePARmicromolesPerMeterSquaredPerSeconds(double[] cie1931js_wavelengths, double[] energySpectrum, 
				IntegrationMethod method, double durationSeconds, double cm2areaRadiant) {
		 //PAR range is 400 nm to 700 nm
		 double mollarMass = computePARmicromoles(cie1931js_wavelengths, energySpectrum, 400.0, 700.0, method, durationSeconds, cm2areaRadiant);
		 return (mollarMass / (cm2areaRadiant * 0.0001)) / durationSeconds;
	 }
}
