package lordano.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.Wavelength;

/**
 * Utility class of static sorting and grouping helpers; the private constructor keeps it from
 * being instantiated.
 */
public class Sorter {
	public final static int TIME = 0;
	public final static int NAME = 1;
	public final static int SEQUENCE_NUMBER = 2;
	/**
	 * The four mode constants index sortOptions, so the labels must stay in the same order as
	 * TIME, NAME, SEQUENCE_NUMBER and DEFAULT.
	 */
	public final static int DEFAULT = 3;
	final public static String[] sortOptions = {"File Timestamp",
			"File Name",
			"Sequence Number in Name",
			"No Sorting"};

	private Sorter() {
	}


	/**
	 * Sorts the specified range of the specified array of elli points into
	 * ascending order of their wavelength. The range to be sorted extends from
	 * index <tt>fromIndex</tt>, inclusive, to index <tt>toIndex</tt>, exclusive.
	 * (If <tt>fromIndex==toIndex</tt>, the range to be sorted is empty.)
	 * <p>
	 * <p>This is a merge sort that uses insertion sort on small ranges and
	 * skips the merge step when both halves are already in order.
	 *
	 * @param valueHolder the array to be sorted
	 * @param fromIndex   the index of the first element (inclusive) to be
	 *                    sorted
	 * @param toIndex     the index of the last element (exclusive) to be sorted
	 * @throws IllegalArgumentException  if <tt>fromIndex > toIndex</tt>
	 * @throws ArrayIndexOutOfBoundsException if <tt>fromIndex < 0</tt> or <tt>toIndex > a.length</tt>
	 */
	public static void sort(ElliPt[] valueHolder, int fromIndex, int toIndex) {
		checkRange(valueHolder.length, fromIndex, toIndex);
		// The clone serves as the scratch array: both arrays start with identical contents, which
		// the ping-pong recursion between src and dest relies on.
		ElliPt[] hlpSpectrum = valueHolder.clone();
		mergeSortByWavelength(hlpSpectrum, valueHolder, fromIndex, toIndex);
	}

	/**
	 * Sorts the specified range of the specified array of elli points into
	 * ascending order of their angle. The range to be sorted extends from
	 * index <tt>fromIndex</tt>, inclusive, to index <tt>toIndex</tt>, exclusive.
	 * (If <tt>fromIndex==toIndex</tt>, the range to be sorted is empty.)
	 * <p>
	 * <p>This is a merge sort that uses insertion sort on small ranges and
	 * skips the merge step when both halves are already in order.
	 *
	 * @param valueHolder the array to be sorted
	 * @param fromIndex   the index of the first element (inclusive) to be
	 *                    sorted
	 * @param toIndex     the index of the last element (exclusive) to be sorted
	 * @throws IllegalArgumentException  if <tt>fromIndex > toIndex</tt>
	 * @throws ArrayIndexOutOfBoundsException if <tt>fromIndex < 0</tt> or <tt>toIndex > a.length</tt>
	 */
	public static void sortByAngle(ElliPt[] valueHolder, int fromIndex, int toIndex) {
		checkRange(valueHolder.length, fromIndex, toIndex);
		ElliPt[] hlpSpectrum = valueHolder.clone();
		mergeSortByAngle(hlpSpectrum, valueHolder, fromIndex, toIndex);

	}

	/**
	 * Sorts the specified range of the specified array of wavelengths into
	 * ascending order. The range to be sorted extends from index <tt>fromIndex</tt>,
	 * inclusive, to index <tt>toIndex</tt>, exclusive. (If <tt>fromIndex==toIndex</tt>,
	 * the range to be sorted is empty.)
	 * <p>
	 * <p>This is a merge sort that uses insertion sort on small ranges and
	 * skips the merge step when both halves are already in order.
	 *
	 * @param valueHolder the array to be sorted
	 * @param fromIndex   the index of the first element (inclusive) to be
	 *                    sorted
	 * @param toIndex     the index of the last element (exclusive) to be sorted
	 * @throws IllegalArgumentException  if <tt>fromIndex > toIndex</tt>
	 * @throws ArrayIndexOutOfBoundsException if <tt>fromIndex < 0</tt> or <tt>toIndex > a.length</tt>
	 */
	public static void sort(Wavelength[] valueHolder, int fromIndex, int toIndex) {
		checkRange(valueHolder.length, fromIndex, toIndex);
		Wavelength[] hlpSpectrum = valueHolder.clone();
		mergeSortWavelengths(hlpSpectrum, valueHolder, fromIndex, toIndex);
	}

	/**
	 * Sorts dest[low, high) by angle, using src as scratch; on entry src and dest must hold the
	 * same elements in that range. Equal keys keep their input order.
	 */
	private static void mergeSortByAngle(ElliPt[] src, ElliPt[] dest, int low, int high) {
		int length = high - low;

		// Insertion sort on smallest arrays
		if (length < 7) {
			// The inner loop also swaps when the two angles are equal, so the small-range
			// insertion sort does not keep equal elements in their input order, unlike the merge
			// step.
			for (int i = low; i < high; i++)
				for (int j = i; j > low &&
						!dest[j - 1].getAngle().lessThan(dest[j].getAngle());
						j--)
					swap(dest, j, j - 1);
			return;
		}

		// Recursively sort halves of dest into src
		int mid = (low + high) / 2;
		// The roles of the arrays swap here, so each sorted half ends up in src, ready to be
		// merged back into dest.
		mergeSortByAngle(dest, src, low, mid);
		mergeSortByAngle(dest, src, mid, high);

		// If list is already sorted, just copy from src to dest.  This is an
		// optimization that results in faster sorts for nearly ordered lists.
		if (src[mid - 1].getAngle().lessThanEqual(src[mid].getAngle())) {
			System.arraycopy(src, low, dest, low, length);
			return;
		}

		// Merge sorted halves (now in src) into dest
		for (int i = low, p = low, q = mid; i < high; i++) {
			// Taking from the left half on equal keys keeps the merge stable; q >= high means the
			// right half is used up.
			if (q >= high || p < mid && src[p].getAngle().lessThanEqual(src[q].getAngle()))
				dest[i] = src[p++];
			else
				dest[i] = src[q++];
		}

	}


	/**
	 * Same scheme as mergeSortByAngle, keyed on the point's wavelength.
	 */
	private static void mergeSortByWavelength(ElliPt[] src, ElliPt[] dest, int low, int high) {
		int length = high - low;

		// Insertion sort on smallest arrays
		if (length < 7) {
			for (int i = low; i < high; i++)
				for (int j = i; j > low &&
						!dest[j - 1].getWavelength().lessThan(dest[j].getWavelength());
						j--)
					swap(dest, j, j - 1);
			return;
		}

		// Recursively sort halves of dest into src
		int mid = (low + high) / 2;
		mergeSortByWavelength(dest, src, low, mid);
		mergeSortByWavelength(dest, src, mid, high);

		// If list is already sorted, just copy from src to dest.  This is an
		// optimization that results in faster sorts for nearly ordered lists.
		if (src[mid - 1].getWavelength().lessThanEqual(src[mid].getWavelength())) {
			System.arraycopy(src, low, dest, low, length);
			return;
		}

		// Merge sorted halves (now in src) into dest
		for (int i = low, p = low, q = mid; i < high; i++) {
			if (q >= high || p < mid && src[p].getWavelength().lessThanEqual(src[q].getWavelength()))
				dest[i] = src[p++];
			else
				dest[i] = src[q++];
		}

	}

	/**
	 * Same scheme as mergeSortByAngle, comparing the Wavelength objects directly.
	 */
	private static void mergeSortWavelengths(Wavelength[] src, Wavelength[] dest, int low, int high) {
		int length = high - low;

		// Insertion sort on smallest arrays
		if (length < 7) {
			for (int i = low; i < high; i++)
				for (int j = i; j > low &&
						!dest[j - 1].lessThan(dest[j]);
				     j--)
					swap(dest, j, j - 1);
			return;
		}

		// Recursively sort halves of dest into src
		int mid = (low + high) / 2;
		mergeSortWavelengths(dest, src, low, mid);
		mergeSortWavelengths(dest, src, mid, high);

		// If list is already sorted, just copy from src to dest.  This is an
		// optimization that results in faster sorts for nearly ordered lists.
		if (src[mid - 1].lessThanEqual(src[mid])) {
			System.arraycopy(src, low, dest, low, length);
			return;
		}

		// Merge sorted halves (now in src) into dest
		for (int i = low, p = low, q = mid; i < high; i++) {
			if (q >= high || p < mid && src[p].lessThanEqual(src[q]))
				dest[i] = src[p++];
			else
				dest[i] = src[q++];
		}
	}

	/**
	 * An empty range (fromIndex == toIndex) passes the check; the argument error is reported
	 * before any bounds error.
	 */
	private static void checkRange(int len, int fromIndex, int toIndex) {
		if (fromIndex > toIndex) {
			throw new IllegalArgumentException("fromIndex(" + fromIndex +
					") > toIndex(" + toIndex + ")");
		}
		if (fromIndex < 0)
			throw new ArrayIndexOutOfBoundsException(fromIndex);
		if (toIndex > len)
			throw new ArrayIndexOutOfBoundsException(toIndex);
	}

	private static void swap(Object[] x, int a, int b) {
		Object t = x[a];
		x[a] = x[b];
		x[b] = t;
	}

	/**
	 * Snaps wavelength in place to the grid in spectrValues and returns true only on an exact
	 * match. Below the first grid value it becomes the first value; above the last it becomes the
	 * last. An empty array throws ArrayIndexOutOfBoundsException.
	 */
	public static boolean findWavelengthMatch(Wavelength wavelength, Wavelength[] spectrValues) {
		boolean ret = false;
		int noOfVal = spectrValues.length;
		// ok for grid wavelength, if wavelength in between for range: set
		if (wavelength.lessThan(spectrValues[0])) {
			wavelength.setValue(Wavelength.ANGSTROM, spectrValues[0].getValue1(0));
		} else { // first check for out of range --> use either ends of range
			if (!wavelength.lessThanEqual(spectrValues[noOfVal - 1])) {
				wavelength.setValue(Wavelength.ANGSTROM, spectrValues[noOfVal - 1].getValue1(0));
			} else { // if in between check where wavelength fits
				// The scan stops at the first grid entry that is equal or smaller, so the result
				// depends on the order of spectrValues.
				for (int ct = noOfVal - 1; ct >= 0; ct--) {
					if (spectrValues[ct].equals(wavelength)) {
						ret = true;
						break;
					}
					if (spectrValues[ct].lessThan(wavelength)) {
						wavelength.setValue(Wavelength.ANGSTROM, spectrValues[ct].getValue1(0));
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Maps spectrum data to the different groups.
	 *
	 * @param idata             Data to be mapped.
	 * @param allselectedParams Receives every select parameter seen in the data, each once.
	 * @return Mapped data.
	 */
	public static HashMap mapSpecData(ElliSpectrum[] idata, ArrayList allselectedParams) {
		// Keys "0" to "3" are created lazily, so a group appears only if at least one spectrum
		// falls into it.
		HashMap specMap = new HashMap();
		ArrayList<ElliSpectrum> ti = null;
		int len = idata.length;
		Vector<String> selectParamsAr;
		for (int i = 0; i < len; i++) {
			boolean sortElli = false;
			ti = null;
			String specType = idata[i].m_valueType;
			if (specType.equals(ElliSpectrum.ELLIPSOMETRY) || specType.equals("Complete Ellipsometry") ||
					ElliDerivConstants.parameterOfType(specType, ElliDerivConstants.REFLECTANCE_AND_ELLIPSOMETRY)) {
				sortElli = true;
			}
			if (sortElli) { // psi/delta; Elli, compPsi&Delta, XY
				if (specMap.containsKey("0")) {
					ti = (ArrayList) (specMap.get("0"));
				} else {
					ti = new ArrayList<ElliSpectrum>();
					specMap.put("0", ti);
				}
			} else {
				if (specType.equals(ElliDerivConstants.NR_LBL)) { // reflectivity, range 0 to 1
					if (specMap.containsKey("1")) {
						ti = (ArrayList) (specMap.get("1"));
					} else {
						ti = new ArrayList<ElliSpectrum>();
						specMap.put("1", ti);
					}
				} else {
					boolean sortElli2 = false;
					if (specType.equals(ElliDerivConstants.ELLIPS_T_LBL) ||
							ElliDerivConstants.parameterOfType(specType, ElliDerivConstants.TRANSMISSION)) {
						sortElli2 = true;
					}
					if (sortElli2) { // all transmission, range 0 to 1
						if (specMap.containsKey("2")) {
							ti = (ArrayList) (specMap.get("2"));
						} else {
							ti = new ArrayList<ElliSpectrum>();
							specMap.put("2", ti);
						}
					} else {
						if (ElliDerivConstants.parameterOfType(specType, ElliDerivConstants.ABSORPTION)) {
							// optical constants, like alpha, extinction coefficient k, index of refraction n
							if (specMap.containsKey("3")) {
								ti = (ArrayList) (specMap.get("3"));
							} else {
								ti = new ArrayList<ElliSpectrum>();
								specMap.put("3", ti);
							}
						}
					}
				}
			}
			// put all into one vector
			if (ti != null) {
				ti.add(idata[i]);
			}
			// put all params seen in one vector
			selectParamsAr = idata[i].getSelectParam();
			// Parameters are deduplicated by UtilsLeo.containsString and kept in first-seen order.
			for (String aSelectParamsAr : selectParamsAr) {
				if (!UtilsLeo.containsString(allselectedParams, aSelectParamsAr)) {
					allselectedParams.add(aSelectParamsAr);
				}
			}

		}
		return specMap;
	}

	/**
	 * Sorts the spectrum datas that should be plotted into the correct group Vector.
	 *
	 * @param forPlotsSpect Vector where the groups of spectrum data are stored
	 * @param forPlotsRefl  Vector where the groups of reflectance data are stored
	 * @param steerParam    Vector of spectrum data arrays that should be sorted into groups
	 * @param pSpect        Vector receiving the select parameters of each spectrum group
	 * @param pRefl         Vector receiving the select parameters of each reflectance group
	 */
	public static void sortPlotVectors(myVector forPlotsSpect, myVector forPlotsRefl, myVector steerParam,
	                                   Vector pSpect, Vector pRefl) {
		int numVecs = steerParam.size();
		// The thirteen slots are fixed: indexes 0 to 6 are spectrum types that go to pSpect and
		// forPlotsSpect, and 7 to 12 are reflectance and transmission types that go to pRefl and
		// forPlotsRefl.
		ArrayList<ElliSpectrum>[] plotIntParams = new ArrayList[13];
		ElliSpectrum[] plotSpec;
		String s;
		for (int cta = 0; cta < numVecs; cta++) {
			plotSpec = (ElliSpectrum[]) steerParam.elementAt(cta);
			int len1 = plotSpec.length;
			for (int ctb = 0; ctb < len1; ctb++) {
				s = plotSpec[ctb].m_valueType;
				// Types are matched case-insensitively, and types not listed here are silently
				// dropped.
				if (s.equalsIgnoreCase("ellipsometry")) {
					if (plotIntParams[0] == null) {
						plotIntParams[0] = new ArrayList<ElliSpectrum>();
						// Each group records the select parameters of its first member only. This
						// happens when the groups are output in slot order, so the entries in
						// pSpect and forPlotsSpect are in the same order.
					}
					plotIntParams[0].add(plotSpec[ctb]);
				} else if (s.equalsIgnoreCase("Complete ellipsometry")) {
					if (plotIntParams[1] == null) {
						plotIntParams[1] = new ArrayList<ElliSpectrum>();
					}
					plotIntParams[1].add(plotSpec[ctb]);
				} else if (s.equalsIgnoreCase("XY")) {
					if (plotIntParams[2] == null) {
						plotIntParams[2] = new ArrayList<ElliSpectrum>();
					}
					plotIntParams[2].add(plotSpec[ctb]);
				} else if (s.equalsIgnoreCase("Delta")) {
					if (plotIntParams[3] == null) {
						plotIntParams[3] = new ArrayList<ElliSpectrum>();
					}
					plotIntParams[3].add(plotSpec[ctb]);
				} else if (s.equalsIgnoreCase("Psi")) {
					if (plotIntParams[4] == null) {
						plotIntParams[4] = new ArrayList<ElliSpectrum>();
					}
					plotIntParams[4].add(plotSpec[ctb]);
				} else if (s.equalsIgnoreCase("X")) {
					if (plotIntParams[5] == null) {
						plotIntParams[5] = new ArrayList<ElliSpectrum>();
					}
					plotIntParams[5].add(plotSpec[ctb]);
				} else if (s.equalsIgnoreCase("Y")) {
					if (plotIntParams[6] == null) {
						plotIntParams[6] = new ArrayList<ElliSpectrum>();
					}
					plotIntParams[6].add(plotSpec[ctb]);
				} else if (s.equalsIgnoreCase("Reflectance")) {
					if (plotIntParams[7] == null) {
						plotIntParams[7] = new ArrayList<ElliSpectrum>();
					}
					plotIntParams[7].add(plotSpec[ctb]);
				} else if (s.equalsIgnoreCase("Rp")) {
					if (plotIntParams[8] == null) {
						plotIntParams[8] = new ArrayList<ElliSpectrum>();
					}
					plotIntParams[8].add(plotSpec[ctb]);
				} else if (s.equalsIgnoreCase("Rs")) {
					if (plotIntParams[9] == null) {
						plotIntParams[9] = new ArrayList<ElliSpectrum>();
					}
					plotIntParams[9].add(plotSpec[ctb]);
				} else if (s.equalsIgnoreCase("Transmission")) {
					if (plotIntParams[10] == null) {
						plotIntParams[10] = new ArrayList<ElliSpectrum>();
					}
					plotIntParams[10].add(plotSpec[ctb]);
				} else if (s.equalsIgnoreCase("Tp")) {
					if (plotIntParams[11] == null) {
						plotIntParams[11] = new ArrayList<ElliSpectrum>();
					}
					plotIntParams[11].add(plotSpec[ctb]);
				} else if (s.equalsIgnoreCase("Ts")) {
					if (plotIntParams[12] == null) {
						plotIntParams[12] = new ArrayList<ElliSpectrum>();
					}
					plotIntParams[12].add(plotSpec[ctb]);
				}
			}
		}
		// assign the values now to the Vector of Arrays of ElliSpec
		if (plotIntParams[0] != null) {
			plotSpec = new ElliSpectrum[plotIntParams[0].size()]; // keep this order; since need to assume for params to
			// titles
			plotIntParams[0].toArray(plotSpec);
			forPlotsSpect.addElement(plotSpec);
			pSpect.addElement(plotIntParams[0].get(0).getSelectParam());
		}
		if (plotIntParams[1] != null) {
			plotSpec = new ElliSpectrum[plotIntParams[1].size()];
			plotIntParams[1].toArray(plotSpec);
			forPlotsSpect.addElement(plotSpec);
			pSpect.addElement(plotIntParams[1].get(0).getSelectParam());
		}
		if (plotIntParams[2] != null) {
			plotSpec = new ElliSpectrum[plotIntParams[2].size()];
			plotIntParams[2].toArray(plotSpec);
			forPlotsSpect.addElement(plotSpec);
			pSpect.addElement(plotIntParams[2].get(0).getSelectParam());
		}
		if (plotIntParams[3] != null) {
			plotSpec = new ElliSpectrum[plotIntParams[3].size()];
			plotIntParams[3].toArray(plotSpec);
			forPlotsSpect.addElement(plotSpec);
			pSpect.addElement(plotIntParams[3].get(0).getSelectParam());
		}
		if (plotIntParams[4] != null) {
			plotSpec = new ElliSpectrum[plotIntParams[4].size()];
			plotIntParams[4].toArray(plotSpec);
			forPlotsSpect.addElement(plotSpec);
			pSpect.addElement(plotIntParams[4].get(0).getSelectParam());
		}
		if (plotIntParams[5] != null) {
			plotSpec = new ElliSpectrum[plotIntParams[5].size()];
			plotIntParams[5].toArray(plotSpec);
			forPlotsSpect.addElement(plotSpec);
			pSpect.addElement(plotIntParams[5].get(0).getSelectParam());
		}
		if (plotIntParams[6] != null) {
			plotSpec = new ElliSpectrum[plotIntParams[6].size()];
			plotIntParams[6].toArray(plotSpec);
			forPlotsSpect.addElement(plotSpec);
			pSpect.addElement(plotIntParams[6].get(0).getSelectParam());
		}
		if (plotIntParams[7] != null) {
			plotSpec = new ElliSpectrum[plotIntParams[7].size()];
			plotIntParams[7].toArray(plotSpec);
			forPlotsRefl.addElement(plotSpec);
			pRefl.addElement(plotIntParams[7].get(0).getSelectParam());
		}
		if (plotIntParams[8] != null) {
			plotSpec = new ElliSpectrum[plotIntParams[8].size()];
			plotIntParams[8].toArray(plotSpec);
			forPlotsRefl.addElement(plotSpec);
			pRefl.addElement(plotIntParams[8].get(0).getSelectParam());
		}
		if (plotIntParams[9] != null) {
			plotSpec = new ElliSpectrum[plotIntParams[9].size()];
			plotIntParams[9].toArray(plotSpec);
			forPlotsRefl.addElement(plotSpec);
			pRefl.addElement(plotIntParams[9].get(0).getSelectParam());
		}
		if (plotIntParams[10] != null) {
			plotSpec = new ElliSpectrum[plotIntParams[10].size()];
			plotIntParams[10].toArray(plotSpec);
			forPlotsRefl.addElement(plotSpec);
			pRefl.addElement(plotIntParams[10].get(0).getSelectParam());
		}
		if (plotIntParams[11] != null) {
			plotSpec = new ElliSpectrum[plotIntParams[11].size()];
			plotIntParams[11].toArray(plotSpec);
			forPlotsRefl.addElement(plotSpec);
			pRefl.addElement(plotIntParams[11].get(0).getSelectParam());
		}
		if (plotIntParams[12] != null) {
			plotSpec = new ElliSpectrum[plotIntParams[12].size()];
			plotIntParams[12].toArray(plotSpec);
			forPlotsRefl.addElement(plotSpec);
			pRefl.addElement(plotIntParams[12].get(0).getSelectParam());
		}


	}

	public static void sortFiles(File[] files, int mode) {
		Comparator comparator = null;
		switch (mode) {
			case (TIME):

				comparator = new Comparator<File>() {
					public final int compare(File a, File b) {
						// Returns -1 for older and 1 for newer, corrected to 0 when equal.
						// lastModified is read twice per file, so a file changing between reads
						// can give an inconsistent comparison.
						int result = (a.lastModified() < b.lastModified() ? -1 : 1);

						if ((result == 1) && (a.lastModified() == b.lastModified())) {
							result = 0;
						}
						return result;
					}
				};
				break;
			case (NAME):
				comparator = new Comparator<File>() {
					public final int compare(File a, File b) {
						return (a.getName().compareTo(b.getName()));
					}
				};
				break;
			case (SEQUENCE_NUMBER):
				comparator = new Comparator<File>() {
					public final int compare(File a, File b) {
						int result = 0;
						// Files with no trailing digits get 0 and sort first; equal numbers
						// compare as 0, so Arrays.sort keeps them in input order.
						double aNr = getNrFromName(a.getName());
						double bNr = getNrFromName(b.getName());
						if (aNr != bNr) {
							result = (aNr < bNr ? -1 : 1);
						}
						return result;
					}

					private double getNrFromName(String name) {
						double nr = 0;
						// get the numbers counting from the end
						if (name.indexOf('.') != -1) {
							// The extension is stripped only when the name does not end in a
							// digit, so "run12.dat" gives 12 but "a.5" gives 5.
							if (!Character.isDigit(name.charAt(name.length() - 1))) {
								// filename ends with non-digit
								// ==> remove suffix "." and length
								name = name.substring(0, name.lastIndexOf('.'));
							}
						}
						StringBuffer hlpStr = new StringBuffer();
						int cta = name.length() - 1;
						// An empty name, or the name "." once its extension is stripped, throws
						// StringIndexOutOfBoundsException here.
						char c = name.charAt(cta);
						// Digits are collected backward and then reversed; for example "scan_045"
						// collects "540", which reverses to "045" and gives 45.
						while ((cta >= 0) && Character.isDigit(c)) {
							hlpStr.append(c);
							cta--;
							if (cta >= 0) {
								c = name.charAt(cta);
							}
						}
						if (hlpStr.length() > 0) {
							hlpStr.reverse();
							nr = UtilsLeo.stringToDouble(hlpStr.toString());
						}
						return nr;
					}
				};

				break;
			case (DEFAULT):
				break;
		}
		// DEFAULT and unknown modes leave the array order unchanged.
		if (comparator != null) {
			Arrays.sort(files, comparator);
		}
	}

}
