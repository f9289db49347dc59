package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Math.MarqControl;
import lordano.core.Math.Marquardt;
import lordano.core.Math.MaterialFitFunc;
import lordano.core.Math.Parameter;
import lordano.core.Store.DbManager;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Compound materials where composition can change linearly.
 */
public class CompoundBinaryMaterial extends CompoundMaterialBase implements
		Cloneable {
	private static Category logger = Category
			.getInstance("lordano.core.Ellipsometry.CompoundBinaryMaterial");

	private static final long serialVersionUID = 8274100701087203574L;

	/** Volume fraction of composition. */
	private Parameter m_vf;
	/** Table of composition rows. */
	private TreeSet m_table; // for Rows

	protected transient Row m_lastRow;

	//	for speed
	protected transient Row[] m_rowArray;

	public CompoundBinaryMaterial() {
		this("Composition");
	}

	public CompoundBinaryMaterial(String compName) {
		super();
		m_vf = new Parameter(compName, 0.0);
		m_vf.setSignDigit(2);
		m_table = new TreeSet();
		m_rowArray = null;
		m_lastRow = null;
		// add Void as 1st point
		Material void_mat
				= (Material) DbManager.instance().getItem("Material", "Void.mat");
		addPoint(void_mat, 0);
		setVf(0);
	}

	public String getMaterialType() {
		return "Compound Binary";
	}

	/** Get formula image - none */
	public ImageIcon getFormulaImage() {
		return null;
	}

	/**
	 * Sets non-normalized composition or "Volume Fraction".
	 *
	 * @see #getVf
	 */
	public boolean setVf(double vf) {
		if (!((vf <= getMaxComposition()) && (vf >= getMinComposition()))) {
			return false;
		}
		m_vf.setValue(vf);

		return true;
	}

	/** Returns volume fraction parameter. */
	public Parameter getVf() {
		return m_vf;
	}

	/**
	 * Returns Volume fraction. <br>
	 *
	 *@param index : is used only for multiple volume fraction materials (like structures)
	 *@return : the volume fraction parameter
	 *
	 * @see #setVf
	 */
	public Parameter getFv(int index) {
		return getVf();
	}

	/**
	 * Sets composition or Volume Fraction. <br>
	 *
	 *@param index : is used only for multiple volume fraction materials (like structures)
	 *
	 * @see #setVf
	 */
	public void setFv(int index, double vf) {
		setVf(vf);
	}

	/**
	 * Returns formatted composition or VF. <br>
	 *
	 * @see #setVf
	 */
	public String getDisplayValue(int index, int numDigits) {
		return UtilsLeo.trimDoubleToString(getVf().getValue(),
				getSignDigit(1));
	}

	/**
	 *  Returns minimum composition value.
	 *
	 * See #getMaxComposition
	 */
	public double getMinComposition() {
		if (m_table.isEmpty()) {
			return 0;
		}
		return ( (Row) m_table.first()).getComposition();
	}

	/**
	 *  Returns maximum composition value.
	 *
	 * See #getMinComposition
	 */
	public double getMaxComposition() {
		if (m_table.isEmpty()) {
			return 0;
		}
		return ( (Row) m_table.last()).getComposition();
	}

	/**
	 *  Returns number of composition rows.
	 */
	public int getNumComp() {
		if (m_table == null) {
			return 0;
		}
		return m_table.size();
	}

	private void applyWavelengthLimits(Material newMaterial) {
		//  check for valid range of provided wavelength
		//	(tighten up the ranges, if necessary)
		if (m_table.isEmpty()) {
			this.limitRange(newMaterial.getMinWavelength(),
					newMaterial.getMaxWavelength());
			return;
		}

		Wavelength newMinWl = newMaterial.getMinWavelength();
		Wavelength newMaxWl = newMaterial.getMaxWavelength();

		// Only narrows the range: the minimum rises and the maximum falls, and is never widened
		// toward the new material's limits.
		if (getMinWavelength().lessThan(newMinWl)) {
			super.setMinWavelength(newMinWl);
		}
		if (newMaxWl.lessThan(getMaxWavelength())) {
			super.setMaxWavelength(newMaxWl);
		}
	}

	public void setMinWavelength(Wavelength minWl) {
		if (getMinWavelength().lessThan(minWl)) {
			super.setMinWavelength(minWl);
			return;
		}
		// Widening is clamped to the intersection of the constituents' ranges, so interpolation
		// never extrapolates a constituent.
		Wavelength realMinWl = getRealMinWavelength();
		if (realMinWl.lessThan(minWl)) {
			super.setMinWavelength(minWl);
		} else {
			super.setMinWavelength(realMinWl);
			}
	}

	public void setMaxWavelength(Wavelength maxWl) {
		if (maxWl.lessThan(getMaxWavelength())) {
			super.setMaxWavelength(maxWl);
			return;
		}
		// A maximum above the common constituent maximum is replaced by that common maximum.
		Wavelength realMaxWl = getRealMaxWavelength();
		if (maxWl.lessThan(realMaxWl)) {
			super.setMaxWavelength(maxWl);
		} else {
			super.setMaxWavelength(realMaxWl);
			}
	}

	/** Sets number of wavelengths for the range. */
	public void setNumWl(int newNum) {
		if (newNum > getNumWl()) {
			// A finer wavelength grid makes a cached interpolated row too coarse, so it is
			// dropped.
			m_lastRow = null;
		}
		super.setNumWl(newNum);
	}

	/**
	 * Returns minimum wavelength which will not cause an extrapolation of points.
	 */
	protected Wavelength getRealMinWavelength() {
		int tableSize = m_table.size();
		Wavelength wl[] = new Wavelength[tableSize];
		Row arr[] = createArray();
		// Rows come from createArray in ascending composition order; this throws if the table is
		// empty, because createArray then returns null.
		Wavelength max = arr[0].getMaterial().getMinWavelength();
		wl[0] = max;
		if (tableSize == 1) {
			return wl[0];
		}
		// Keeps the largest minimum over all constituents, so no constituent is evaluated below
		// its own range.
		for (int index = 1; index < tableSize; index++) {
			wl[index] = arr[index].getMaterial().getMinWavelength();
			if (max.lessThan(wl[index])) {
				max = wl[index];
			}
		}
		return max;
	}

	/**
	 * Returns maximum wavelength which will not cause an extrapolation of points.
	 */
	protected Wavelength getRealMaxWavelength() {
		int tableSize = m_table.size();
		Wavelength wl[] = new Wavelength[tableSize];
		Row arr[] = createArray();
		// The smallest maximum over all constituents bounds the usable range from above.
		Wavelength min = arr[0].getMaterial().getMaxWavelength();
		wl[0] = min;
		if (tableSize == 1) {
			return wl[0];
		}
		for (int index = 1; index < tableSize; index++) {
			wl[index] = arr[index].getMaterial().getMaxWavelength();
			if (wl[index].lessThan(min)) {
				min = wl[index];
			}
		}
		return min;
	}

	/**
	 * Adds a point to the composition table.
	 */
	public void addPoint(Material material, double composition) {
		applyWavelengthLimits(material);
		// The TreeSet orders rows by compareTo, so a row whose composition equals an existing one
		// is not added and the old material stays.
		m_table.add(new Row(material, composition) );
		// Drops the sorted array cache and the last row so the next lookup sees the new row.
		m_rowArray = null;
		m_lastRow = null;
	}

	/**
	 * Removes a point from the composition table.
	 */
	public boolean removePoint(double composition) {
		if ( (composition > getMaxComposition())
				|| (composition < getMinComposition())) {
			return false;
		}
		Row row = findRowByComposition(composition);
		if (row == null) {
			return false;
		}
		boolean removed = m_table.remove(row);
		// cached rows may still hold the removed point
		m_rowArray = null;
		m_lastRow = null;
		return removed;
	}

	/**
	 * Sets point either composition or its material.
	 */
	public boolean setPoint(double composition, Material newMaterial,
			double newComp) {
		if ( (composition > getMaxComposition())
				|| (composition < getMinComposition())) {
			return false;
		}
		Row row = findRowByComposition(composition);
		if (row == null) {
			return false;
		}
		// A new composition of zero or less counts as "unchanged", so this overload cannot move a
		// point to composition 0.
		if (newComp > 0) {
			m_table.remove(row);
			row.setComposition(newComp);
			m_table.add(row);
			// The row is removed and added again so the TreeSet keeps it in sorted order; the
			// array cache is rebuilt from the new iteration order.
			m_rowArray = null;
		}
		if (newMaterial != null) {
			applyWavelengthLimits(newMaterial);
			row.setMaterial(newMaterial);
		}
		return true;
	}

	/** Sets point either composition or material. */
	public boolean setPoint(int index, Material material, double composition) {
		Row arr[] = createArray();
		if (index >= arr.length) {
			return false;
		}
		if (material != null) {
			applyWavelengthLimits(material);
			arr[index].setMaterial(material);
			return true;
		}
		// Rejects negative values and NaN as well.
		if (!(composition >= 0)) {
			return false;
		}
		// The row is removed and added again so the TreeSet places it at its new sorted position.
		Row row = (Row) arr[index].clone();
		m_table.remove(arr[index]);
		addPoint(row.getMaterial(), composition);
		m_rowArray = null;
		return true;
	}

	/**
	 *  Returns optical constants.
	 *
	 * @param wl wavelength
	 * @return optical constants
	 */
	public OptCnst calOC(Wavelength wl) {
		wl = rangeConstraint(wl);
		if (m_table.isEmpty()) {
			return new OptCnst(OptCnst.RI_O, 1., 0.);
		}
		Material actualMaterial;
		// Out-of-range fractions are clamped to the table ends and not extrapolated.
		double vfActual = m_vf.getValue();
		if (vfActual > getMaxComposition()) {
			vfActual = getMaxComposition();
		} else if (vfActual < getMinComposition()) {
			vfActual = getMinComposition();
		}
		// Reuses the last row, which may be an interpolated pseudo material, when the fraction has
		// not changed.
		if ( (m_lastRow != null)
				&& (vfActual == m_lastRow.getComposition())) {
			actualMaterial = m_lastRow.getMaterial();
		} else {
			createArray();
			// A lookup key with no material; compareTo uses only the composition. A negative
			// result encodes the insertion point as -(insertion point) - 1.
			int position = Arrays.binarySearch(m_rowArray, new Row(vfActual) );
			if (position >= 0) {
				m_lastRow = m_rowArray[position];
				actualMaterial = m_lastRow.getMaterial();
			} else {
				actualMaterial = interpolateMaterial(position);
			}
		}
		return actualMaterial.calOC(wl);
	}

	/**
	 * Finds a materials in table by composition value.
	 */
	private Row findRowByComposition(double composition) {
		if ( (m_lastRow != null)
				&& (composition == m_lastRow.getComposition())
				&& m_table.contains(m_lastRow)) {
			return m_lastRow;
		}
		createArray();
		int position = Arrays.binarySearch(m_rowArray, new Row(composition) );
		if (position >= 0) {
			m_lastRow = m_rowArray[position];
		} else {
			return null;
		}
		return m_lastRow;
	}

	/**
	 * Creates interpolated material.
	 */
	private Material interpolateMaterial(int position) {
		Tabular pseudoMaterial = new Tabular();
		try {
			// Recovers the insertion point. For example, compositions {0, 20, 48} and vf 30 give
			// position -3, so index 2 and the bracketing rows are 20 and 48.
			int index = - (position + 1);
			logger.debug("Interpolate::index= " + index + "position= "
					+ position);
			// Below the first row or above the last row, the end material is used unchanged.
			if (index == 0) {
				index = 1;
				return m_rowArray[index - 1].getMaterial();
			} else if (index >= m_rowArray.length) {
				index = m_rowArray.length - 1;
				return m_rowArray[index].getMaterial();
			}
			Material mat1 = m_rowArray[index - 1].getMaterial();
			Material mat2 = m_rowArray[index].getMaterial();

			Wavelength wl[] = getWavelengths();
			for (int wlIndex = 0, length = wl.length; wlIndex < length;
					wlIndex++) {
				OptCnst oc1 = mat1.calOC(wl[wlIndex]);
				OptCnst oc2 = mat2.calOC(wl[wlIndex]);
				double m1n = oc1.getValue1(3);
				double m1k = oc1.getValue2(3);
				double m2n = oc2.getValue1(3);
				double m2k = oc2.getValue2(3);

				double fraction = 1;
				double compdif = m_rowArray[index].getComposition()
						- m_rowArray[index - 1].getComposition();
				// Equal compositions would divide by zero, so the fraction stays 1 and the upper
				// material is used.
				if (compdif != 0) {
					// Linear weight between neighbours. For example, vf 30 between 20 and 48 gives
					// (30-20)/28 = 0.357.
					fraction = (m_vf.getValue()
							- m_rowArray[index - 1].getComposition()) / compdif;
				}

				double newN = m1n + fraction * (m2n - m1n);
				double newK = m1k + fraction * (m2k - m1k);
				pseudoMaterial.add(wl[wlIndex], new OptCnst(OptCnst.RI_O, newN,
						newK));
			}
			// Caches the interpolated material for repeated calls at the same fraction.
			m_lastRow = new Row(pseudoMaterial, m_vf.getValue() );
		} catch (Exception e) {
			logger.error("Interpolate Exception", e);
			// Any failure during interpolation is passed on to the caller.
			throw new RuntimeException("Interpolate Exception", e);
		}
		return pseudoMaterial;
	}

	// 		-- for speed
	public Row[] createArray() {
		// The cache must be set to null by every change to the table; callers of the returned
		// array share it.
		if (m_rowArray != null) {
			return m_rowArray;
		}
		// Returns null when the table is empty; callers that index the result expect at least one
		// row.
		if (m_table.isEmpty()) {
			return null;
		}
		m_rowArray = new Row[m_table.size()];
		int index = 0;
		Iterator iter = m_table.iterator();
		while (iter.hasNext()) {
			m_rowArray[index] = (Row) iter.next();
			index++;
		}
		return m_rowArray;
	}

	/**
	 * Returns enumeration of parameters.
	 */
	public Enumeration parameters() {
		Vector v = new Vector(1);
		v.add(m_vf);
		return v.elements();
	}

	/**
	 * Returns number of parameters.
	 */
	public int getNumParameters() {
		return 1;
	}

	/**
	 * Any index below 1 replaces the fraction parameter. The method reports success even when
	 * nothing was replaced.
	 */
	public boolean changeParameter(Parameter newVal, int index) {
		if (index < getNumParameters()) {
			m_vf = newVal;
		}
		return true;
	}

	/**
	 * Returns parameter for layer index.
	 *
	 */
	public Parameter getParameter(int layer, int index) {
		Parameter result = null;
		if (layer < getNumParameters()) {
			result = m_vf;
		}
		return result;
	}

	/** Returns parameter for layer index 0. */
	public Parameter getParameter(int layer) {
		return getParameter(layer, 0);
	}

	/**
	 * Returns the name of parameters by index.
	 *
	 * @see #getParameter
	 */
	public String getParameterName(int index) {
		return getParameterName(index, 0);
	}

	/**
	 * Returns list of active parameters
	 */
	public ArrayList getCalcParameters() {
		ArrayList result = new ArrayList();

		if (m_vf.isCalculate()) {
			result.add(m_vf);
		}
		return result;
	}

	/**
	 * Returns true if there are any active parameters.
	 */
	public boolean hasCalcParameters() {
		if (m_vf.isCalculate()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a copy of the mixture.
	 *
	 * @see java.lang.Object#clone
	 */
	public Object clone() throws CloneNotSupportedException {
		CompoundBinaryMaterial copy = (CompoundBinaryMaterial) super.clone();
		copy.m_vf = (Parameter) m_vf.clone();
		// Each row is copied with a cloned material, so edits to the copy do not reach this table.
		// The transient caches are reset for the copy.
		copy.m_table = new TreeSet();
		copy.m_rowArray = null;
		copy.m_lastRow = null;
		Iterator iter = m_table.iterator();
		while (iter.hasNext()) {
			Row row = ( (Row) iter.next());
			copy.m_table.add(row.clone());
		}
		return copy;
	}

	public boolean isDielectric() {
		if (m_rowArray == null) {
			createArray();
		}
		int len = m_rowArray.length;
		for (int i = 0; i < len; i++) {
			if (m_rowArray[i].getMaterial().isDielectric()) {
				return true;
			}
		}
		return false;

	}

	public double[] getAggregateError(String[] errNames, double[] errValues,
			Wavelength currWl, int polarity) {
		double[] agg = {
				0., 0.};
		// Evaluated before the calculate check, so the interpolation cache is refreshed even when
		// no error is returned.
		OptCnst pseudoMat = calOC(currWl);
		if ( !m_vf.isCalculate()) {
			return agg;
		}
		int errLen = errNames.length;
		for (int index = 0; index < errLen; index++) {
			if (errNames[index].equals(m_vf.getName() )) {
				getPropagatedError(agg, m_vf, errValues[index], polarity,
						currWl, pseudoMat);
				break;
			}
		}
		return agg;
	}

	public void exportText(StringBuffer buffer) {

		super.exportText(buffer);

		buffer.append("Current_vf");
		buffer.append('=');
		buffer.append(m_vf.getDisplayValue());
		buffer.append(Constants.SEPARATOR);
		buffer.append("NumConstituents");
		buffer.append('=');
		buffer.append(String.valueOf(m_table.size() ) );
		buffer.append(Constants.SEPARATOR);
		Row row;
		int count = 0;
		for (Iterator iter = m_table.iterator(); iter.hasNext(); ) {

			String key, comp;
			row = (Row) iter.next();

			key = row.getMaterial().getName();
			if (key.startsWith(C_PREFIX)) {
				key.substring(
						C_PREFIX.length());
			}
			comp = UtilsLeo.convertStringToProp(row.getMaterial().getName());
			buffer.append(String.valueOf(count++));
			buffer.append('=');
			buffer.append(comp);
			buffer.append(Constants.SEPARATOR);
			buffer.append(comp);
			buffer.append('=');
			buffer.append(UtilsLeo.trimDoubleToString(row.getComposition(), 3));
			buffer.append(Constants.SEPARATOR);
		}
	}

	/**
	 * Imports text.
	 */
	public boolean importText(Properties props) {
		boolean result = true;
		try {

			super.importText(props);

			String val = props.getProperty("Current_vf");
			double vf = UtilsLeo.stringToDouble(val);
			m_vf.setValue(vf);
			String key, comp;

			// A missing or non-numeric count is caught below and makes the import fail.
			int numComponents = Integer.parseInt(props
					.getProperty("NumConstituents"));
			for (int count = 0; count < numComponents; count++) {

				key = props.getProperty(String.valueOf(count));
				val = props.getProperty(key);
				vf = UtilsLeo.stringToDouble(val);
				comp = UtilsLeo.restoreStringFromProp(key);
				// Constituents not found in the database are skipped without error.
				if (DbManager.instance().containsItem("Material", comp) ) {
					addPoint( (Material) DbManager.instance().getItem("Material",
							comp), vf);
				}
			}
		} catch (Exception e) {
			result = false;
			logger.error("Problem import text data for EMA material", e);
		}

		return result;
	}

	/** Exports material to xml format. */
	public Element exportXML() {
		Element result = super.exportXML();
		result.addContent(new Element("Current_vf").addContent(m_vf.exportXML()));
		for (Iterator iter = m_table.iterator(); iter.hasNext(); ) {

			Row row = (Row) iter.next();
			Element child = new Element("constituent");
			child.addContent(row.getMaterial().exportXML());
			child.addContent(new Element("Composition").setText(String.valueOf(row.getComposition())));
			result.addContent(child);
		}
		return result;
	}

	/** Imports material from xml format. */
	public boolean importXML(Element mapping) {
		boolean result = super.importXML(mapping);

		try {
			m_vf.importXML(mapping.getChild("Current_vf"));
			List children = mapping.getChildren("constituent");
			// Having no constituents counts as a failed import. Rows are added to the table that
			// was created in the constructor.
			if ( (children == null) || children.isEmpty()) {
				result = false;
			} else {
				for (Iterator iter = children.iterator(); iter.hasNext(); ) {
					Element child = (Element) iter.next();
					Element mat = child.getChild("material");
					String type = mat.getChildTextTrim("material_type");
					Material instance = (Material) UtilsLeo.getInstance(type);
					instance.importXML(mat);
					addPoint(instance, UtilsLeo.stringToDouble(child.getChildTextTrim("Composition")));
				}
			}
		} catch (Exception e) {
			result = false;
			logger.error("Problem importing material... ", e);
		}
		return result;
	}

	/**
	 * Items in the composition table.
	 */
	public static final class Row implements Serializable, Cloneable, Comparable {
		private static final long serialVersionUID = 1119105746309807985L;
		/** Material. */
		private Material m_material;
		/** Composition. */
		private double m_comp;

		public Row(Material material, double composition) {
			m_material = material;
			m_comp = composition;
		}

		protected Row(double composition) {
			m_comp = composition;
		}

		/** Returns material. */
		public final Material getMaterial() {
			return m_material;
		}

		/** Returns composition. */
		public final double getComposition() {
			return m_comp;
		}

		public final void setComposition(double composition) {
			m_comp = composition;
		}

		public final void setMaterial(Material material) {
			m_material = material;
		}

		/**
		 * Orders rows by raw composition; Arrays.binarySearch and the TreeSet rely on this
		 * ordering.
		 */
		public final int compareTo(Object obj) {
			if ( ( (Row) obj).getComposition() < m_comp) {
				return 1; // less than
			}
			if ( ( (Row) obj).getComposition() > m_comp) {
				return  -1; // greater than
			}
			return 0;
		}

		/** Compares compositions rounded to two decimal digits. */
		public final boolean equals(Object obj) {
			if (UtilsLeo.trimDouble( ( (Row) obj).getComposition(), 2) == UtilsLeo.trimDouble(this.m_comp, 2)) {
				return true;
			} else {
				return false;
			}
		}

		/** Clones itself. */
		public final Object clone() {
			Row row = null;
			try {
				row = (Row) super.clone();
				row.m_material = (Material) m_material.clone();
			} catch (CloneNotSupportedException e) { }
			return row;
		}
	} // end of Row class

	/**
	 * Test stub routine.
	 */
	static public void main(String[] args) {

		// Builds a table with rows 0, 20, 28 and 48, then fits the fraction against the 20 row's
		// data starting from 30.
		Handler.instance().configureLog();
		CompoundBinaryMaterial gen = new CompoundBinaryMaterial("Si");
		gen.setName("SiGe_binary");
		gen.addPoint( (Tabular) DbManager.instance().getItem("Material", "Si20Ge_j.mat"), 20);
		gen.addPoint( (Tabular) DbManager.instance().getItem("Material", "Si48Ge_j.mat"), 48);
		gen.addPoint( (Tabular) DbManager.instance().getItem("Material", "Si28Ge_j.mat"), 28);

		gen.createArray();

		System.out.println("Composition= " + gen.m_rowArray[0].getComposition() );
		System.out.println("Composition= " + gen.m_rowArray[1].getComposition() );
		System.out.println("Composition= " + gen.m_rowArray[2].getComposition() );

		gen.setVf(30); // % composite
		Tabular mFunc = (Tabular) DbManager.instance().getItem("Material", "Si20Ge_j.mat");
		Material.scaleMaterials(gen, mFunc);

		gen.getVf().setCalculate(true);

		logger.debug("Calculated parameters are set");

		MaterialFitFunc func = new MaterialFitFunc(mFunc, gen);

		Marquardt marquardt = new Marquardt();

		MarqControl ctrl = new MarqControl();
		ctrl.setMaxFuncCalls(400);
		ctrl.setLambdaStart(.1);

		marquardt.setMarqCtrl(ctrl);

		logger.debug("Starting Calculation");
		int err = marquardt.fitTo(func);
		int numParam = marquardt.numParam();
		logger.debug("err status = " + err);
		logger.debug("num param = " + numParam);
		logger.debug("num obs = " + marquardt.numObserved() );
		logger.debug("function calls = " + marquardt.funcCalls() );
		logger.debug("itterations = " + marquardt.numIterations() );
		logger.debug("|grad| = " + marquardt.normGrad() );
		logger.debug("lambda = " + marquardt.lambda() );
		logger.debug("sum resid sq = " + marquardt.sumResidSq() );
		logger.debug("ChiSq = " + marquardt.chiSq() );
		logger.debug("Chi = " + marquardt.chi() );

	}
}
// end of class
