/*
 * Serves the CIE reference data sets (observers, illuminants, daylight SPD factors, test colour
 * samples and chromaticity tables) through static getters. Each getter loads its set on first use
 * through CIEConstantsReader.loadConstants and keeps it in a static field. The lookup helpers call
 * the array getters and then search by short description (ignoring case), by sample number or by
 * position. On the first call a getter returns the array the reader built. On later calls it
 * returns a new array copied from the cached list, so positions stay the same across calls.
 */
package lordano.colorspaces;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * This module provides access to CIE constants
 *
 *
 */

public class CIEConstants {
	
	/**
	 * Each cached list wraps the array from the first load, and Arrays.asList keeps that array as
	 * its backing store, so the array handed out by the first call is the cached data itself.
	 */
	private static List illuminantList = null;
	private static List observerList = null;
	private static CIEDaylightSPDFactors daylightFactors = null;
	private static List testSampleList = null;
	private static List chromaticityList = null;
	
	/**
	 * Each flag is set to true together with its list, and a getter reloads while either its list
	 * is null or its flag is false. The chromaticity list has no flag and is checked for null
	 * alone.
	 */
	private static boolean illuminantsLoaded = false;
	private static boolean observersLoaded = false;
	private static boolean daylightLoaded = false;
	private static boolean testSamplesLoaded = false;

	public CIEConstants() {
		
	}
	
	/**
	 * Loads the single daylight factors object once and returns that same instance on every later
	 * call, not a copy.
	 */
	public static CIEDaylightSPDFactors getDaylightSPDFactors() {
		if (daylightFactors == null || !daylightLoaded) {
			daylightFactors = (CIEDaylightSPDFactors)CIEConstantsReader.loadConstants(CIEConstantsReader.SPDFACTORS_INT);
			daylightLoaded = true;
		}
		return daylightFactors;
	}

	
	/**
	 * Matches on the number stored in each sample, not on its array position, and returns null
	 * when no loaded sample carries that number.
	 */
	public static CIETestColorSample getTestColorSample(int chosenSampleNumber) {
		CIETestColorSample chosenSample = null;
		CIETestColorSample[] samples = CIEConstants.getTestColorSamples();
		for (int i = 0; i < samples.length; i++) {
			if (chosenSampleNumber == samples[i].getSampleNumber()) {
				chosenSample = samples[i];
				break;
			}
		}
		return chosenSample;
	}
	
	
	public static CIETestColorSample[] getTestColorSamples() {
		CIETestColorSample[] colorSamples = null;
		if (testSampleList == null || !testSamplesLoaded) {
			colorSamples = (CIETestColorSample[])CIEConstantsReader.loadConstants(CIEConstantsReader.TEST_SAMPLES_INT);
			testSampleList = Arrays.asList(colorSamples);
			testSamplesLoaded = true;
		}
		else {
			// Reached only after a load. An empty cached list leaves the result null rather than
			// an empty array.
			if (testSampleList != null && !testSampleList.isEmpty()) {
				colorSamples = new CIETestColorSample[testSampleList.size()];
				testSampleList.toArray(colorSamples);
			}
		}
		return colorSamples;
	}
	
	
	/**
	 * Compares short descriptions ignoring letter case and returns the first match, so names that
	 * differ only in case find the same entry; returns null when nothing matches.
	 */
	public static CIEIlluminant getIlluminant(String selectedIlluminant) {
		CIEIlluminant theIlluminant = null;
		CIEIlluminant[] illuminants = getIlluminants();
		for (int i = 0; i < illuminants.length; i++) {
			if (illuminants[i].getShortDescription().compareToIgnoreCase(selectedIlluminant) == 0) {
				theIlluminant = illuminants[i];
				break;
			}
		}
		
		return theIlluminant;
	}
	
	
	/**
	 * Grows the array by one per illuminant and keeps the order of getIlluminants, so names[i]
	 * describes getCIEIlluminantByIndex(i). Returns null rather than an empty array when there are
	 * no illuminants.
	 */
	public static String[] getIlluminantNames() {
		String[] names = null;
		CIEIlluminant[] illuminants = null;
		
		if ((illuminants = getIlluminants()) != null && illuminants.length > 0) {
			for (int i = 0; i < illuminants.length; i++) {
				names = (String[])ArrayUtils.add(names, illuminants[i].getShortDescription());
			}
		}
		return names;
	}
	
	
	public static CIEIlluminant[] getIlluminants() {
		CIEIlluminant[] theIlluminants = null;
		
		if (illuminantList == null || !illuminantsLoaded) {
			theIlluminants = (CIEIlluminant[])CIEConstantsReader.loadConstants(CIEConstantsReader.ILLUMINANTS_INT);
			illuminantList = Arrays.asList(theIlluminants);
			illuminantsLoaded = true;
		}
		else {
			if (illuminantList != null && !illuminantList.isEmpty()) {
				theIlluminants = new CIEIlluminant[illuminantList.size()];
				illuminantList.toArray(theIlluminants);
			}
		}

		return theIlluminants;
	}
	
	
	public static int getNumberOfIlluminants() {
		CIEIlluminant[] illuminants = getIlluminants();
		return illuminants.length;
	}
	
	
	/**
	 * Valid indexes run from 0 to getNumberOfIlluminants() - 1. With three illuminants, index 3 or
	 * -1 gives null instead of an exception.
	 */
	public static CIEIlluminant getCIEIlluminantByIndex(int index) {
		CIEIlluminant selectedIlluminant = null; // this is the default
		CIEIlluminant[] illuminants = getIlluminants();
		if (index < illuminants.length && index >= 0) {
				selectedIlluminant = illuminants[index];
		}
		else {
			selectedIlluminant = null;
		}
		return selectedIlluminant;
	}
	
	
	/**
	 * Same lookup as getCIEIlluminantByIndex, typed as the Illuminant base class for callers that
	 * need only the general type.
	 */
	public static Illuminant getIlluminantByIndex(int index) {
		return getCIEIlluminantByIndex(index);
	}
	
	
	public static CIEObserver getObserver(String shortDesc) {
		CIEObserver theObserver = null;
		CIEObserver[] observer = getObservers();
		for (int i = 0; i < observer.length; i++) {
			if (observer[i].getShortDescription().compareToIgnoreCase(shortDesc) == 0) {
				theObserver = observer[i];
				break;
			}
		}
		
		return theObserver;
	}
	
	
	/**
	 * Same pattern as getIlluminantNames: names follow the observer order, and the result is null
	 * when no observers exist.
	 */
	public static String[] getObserverNames() {
		String[] names = null;
		CIEObserver[] observers = null;
		
		if ((observers = getObservers()) != null && observers.length > 0) {
			for (int i = 0; i < observers.length; i++) {
				names = (String[])ArrayUtils.add(names, observers[i].getShortDescription());
			}
		}
		
		return names;
	}
	
	
	public static CIEObserver[] getObservers() {
		CIEObserver[] theObservers = null;
		
		if (observerList == null || !observersLoaded) {
			theObservers = (CIEObserver[])CIEConstantsReader.loadConstants(CIEConstantsReader.OBSERVERS_INT);
			observerList = Arrays.asList(theObservers);
			observersLoaded = true;
		}
		else {
			if (observerList != null && !observerList.isEmpty()) {
				theObservers = new CIEObserver[observerList.size()];
				observerList.toArray(theObservers);
			}		
		}

		
		return theObservers;
	}
	
	/**
	 * Returns every chromaticity table the archive holds. It loads them on the first call and
	 * copies them from the cache afterwards.
	 */
	public static Chromaticity[] getChromaticity() {
		Chromaticity[] chromaticitys = null;
		
		if (chromaticityList == null) {
			chromaticitys = (Chromaticity[])CIEConstantsReader.loadConstants(CIEConstantsReader.CHROMATICITY_INT);
			chromaticityList = Arrays.asList(chromaticitys);
		}
		else {
			if (chromaticityList != null && !chromaticityList.isEmpty()) {
				chromaticitys = new Chromaticity[chromaticityList.size()];
				chromaticityList.toArray(chromaticitys);
			}
		}

		
		return chromaticitys;
	}
	
	
	public static int getNumberOfObservers() {
		CIEObserver[] observers = getObservers();
		return observers.length;
	}
	
	
	/**
	 * Same bounds rule as getCIEIlluminantByIndex: an index below 0 or at or past the observer
	 * count gives null.
	 */
	public static CIEObserver getCIEObserverByIndex(int index) {
		CIEObserver selectedObserver = null; // this is the default
		CIEObserver[] observers = getObservers();
		if (index < observers.length && index >= 0) {
				selectedObserver = observers[index];
		}
		else {
			selectedObserver = null;
		}
		return selectedObserver;
	}
	
	
	
}
