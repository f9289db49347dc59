package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Category;

import lordano.core.Math.Parameter;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/** The <code>TabularAnisotropic</code> class describes materials based on
 *	tabulated complex refractive indices over wavelength.
 *	<p>
 *	Most materials cannot be readily represented by an analytical function
 *	like Sellmeier, Lorentz, etc. dispertion formula. In such cases, their
 *	complex refractive indices at a few known wavelengths can be determined
 *	using ellipsometer and regenerated using interpolation method. The
 *	<code>Tabular</code> material describes these materials.
 *
 *@see		Material
 *@see		OptCnst
 */
public class TabularAnisotropic extends Material implements Cloneable, AnisotropicMaterial {
        public static final int N = 0;
        public static final int K = 1;

	private Vector m_table = new Vector();
        private int m_type;

	/** Index of the last search wavelength.
        This field is transient since it is invalid
        between sessions.
	 */
	private transient int lastSearchIndex = 0;

	static private Category log =
		Category.getInstance(
			"lordano.core.Ellipsometry.TabularAnisotropic");


	/** Default constructor.
	 */
	public TabularAnisotropic() {
            m_type = N;
	}

        public TabularAnisotropic(int type) {
            this();
            setType(type);
        }


        public TabularAnisotropic(int type, Tabular other) {
            super(other);
            m_type = type;
            int len = other.size();

            for (int i = 0; i < len; i++) {
                // Each extra component starts as a clone of the single isotropic value, so type 2
                // yields three equal components.
                OptCnst[] oc = new OptCnst[type+1];
                oc[N] = other.getOC(i);
                if (type > N) {
                    oc[K] = (OptCnst) oc[N].clone();
                    if (type > K) {
                        oc[K+1] = (OptCnst) oc[N].clone();
                    }

                }
                add(other.getWavelength(i), oc);
            }

        }

        public TabularAnisotropic(Material other) {
            super(other);
            // A non-anisotropic source gives one component per row through calOC. An anisotropic
            // source gives calcAnisOC's array, whose length then fixes m_type at the first add.
            m_type = (other instanceof AnisotropicMaterial ?
                      ((AnisotropicMaterial)other).getType() : N);

            Wavelength[] wavs = other.getWavelengths();
            for (int i = 0; i < wavs.length; i++) {
                if (m_type == N) {
                    OptCnst[] oc = new OptCnst[1];
                    oc[0] = other.calOC(wavs[i]);
                    add(wavs[i], oc);
                } else {
                    add(wavs[i], ((AnisotropicMaterial)other).calcAnisOC(wavs[i]));
                }
            }


        }

        public void setType(int type) {
            // Rows are rebuilt only when the type really changes.
            if (m_type == type) return;
            if (type < TYPE_LABEL.length) {
                m_type = type;
                if (!m_table.isEmpty()) {
                    for (int i = 0, max = m_table.size(); i < max; i++) {
                        // Each row is resized to type+1 components, so all rows keep the same
                        // count as add requires.
                        getRow(i).updateType(type);
                    }
                }
            }
            else {
                throw new LordaNoException("TabularAnisotropic material",
                                          "Type = " + type + " is invalid", "");
            }
        }


        /**
         * The second argument is the component index, not the material type. With m_type 1 the
         * suffixes are o and e, otherwise x and y, and component 2 is z. For example, m_type 1,
         * i=K, type=K gives "Ke".
         */
        public String getParameterName(int i, int type) {
            String s = (i == N ? "N" : "K");

            switch (type) {
            case N:
                s+= (m_type == 1 ? "o" : "x");
                break;
            case K:
                s+=(m_type == 1 ? "e" : "y");
                break;
            case 2:
                s+="z";
                break;
            }
            return s;

        }


        public int getType() {
            return m_type;
        }


	/** Gets the type of Material. */
	public String getMaterialType() {
		return "Tabular Anisotropic";
	}


        /** Creates some default parameters for the elipsometry anisotropic material.
        */
	public void initDefaultMaterial(int type) {
		// This uses Material's wavelength list, not the override below that returns this table's
		// rows. Every component starts at n=1.5, k=0.
		Wavelength[] wavs = super.getWavelengths();
		int len = wavs.length, cnts = type + 1;
                m_type = type;

                for (int i = 0; i < len; i++) {

                    OptCnst[] ocs = new OptCnst[cnts];

                    for (int j = 0; j < cnts; j++)
                        ocs[j] = new OptCnst(OptCnst.RI_O, 1.5, 0.);

                    add(wavs[i], ocs);
                }
	}

        private static void fillOptCnsts(Row row,
                                         OptCnst[]ocs,
                                         int len) {
            for (int i = 0; i < len; i++) {
                ocs[i].setValue(1,
                                row.m_paramN[i].getValue(),
                                row.m_paramK[i].getValue());

            }
        }

        /** Linearly interpolates the optical constants at lam between two rows. */
        private static void interpolate(int len,
                                        double lam,
                                        Row firstOC,
                                        Row secondOC,
                                        OptCnst[] ocs) {
            // Worked example: rows at 5000 Å with n=1.50 and at 6000 Å with n=1.60, and lam=5250.
            // The fraction is 250/1000 = 0.25, so n = 1.50 + 0.10*0.25 = 1.525. k follows the same
            // rule.
            double lam1 = firstOC.m_lam;
            double dlam = secondOC.m_lam - lam1;
            for (int i = 0; i < len; i++) {
                double n = firstOC.m_paramN[i].getValue()
                        + (secondOC.m_paramN[i].getValue() - firstOC.m_paramN[i].getValue()) * (lam - lam1) / dlam;
                double k = firstOC.m_paramK[i].getValue()
                        + (secondOC.m_paramK[i].getValue() - firstOC.m_paramK[i].getValue()) * (lam - lam1) / dlam;
                ocs[i].setValue(1, n, k);
            }
        }

	/** Calculates optical constants for the given wavelengths.
	 *	If tabulated n and k do not exist for the given wavelength, it
	 *	will interpolate the complex refractive indices from the given
	 *	wavelength using linear interpolation method. If the given
	 *	wavelength falls out of the wavelength range available, the
	 *	values of the nearest end row are used.
	 *
	 *@param		w	The wavelength at which the refractive indices
	 *					will be calculated.
	 *@return		The optical constants of the material.
	 */
	public OptCnst[] calcAnisOC(Wavelength w) {
            // All rows share one component count, because add enforces it, so the first row gives
            // the length of the result.
            int len = ((Row)m_table.firstElement()).m_paramN.length;
            OptCnst[] ocs = new OptCnst[len];

            for (int i = 0; i < len; i++) {
                ocs[i] = new OptCnst();
            }

            double lam = w.getValue(Wavelength.ANGSTROM);

            Row firstOC, secondOC;

            if (!m_table.isEmpty()) {
                // The hit is kept so that the next search starts near it.
                lastSearchIndex = search(lam);
                // Below the table range, the first row's values are used unchanged.
                if (lastSearchIndex < 0) {
                    lastSearchIndex = 0;
                    firstOC = (Row) m_table.firstElement();
                    fillOptCnsts(firstOC, ocs, len);
                } else {
                    firstOC = (Row) m_table.elementAt(lastSearchIndex);
                    if (firstOC.m_lam == lam) {
                        fillOptCnsts(firstOC, ocs, len);
                    } else if (lastSearchIndex + 1 == m_table.size()) {
                        fillOptCnsts(firstOC, ocs, len);
                    } else {
                        secondOC = (Row) m_table.elementAt(lastSearchIndex + 1);
                        // linear interpolation
                        interpolate(len,
                                    lam,
                                    firstOC,
                                    secondOC,
                                    ocs);
                    }
                }
            }

            return ocs;


	}

	/** Calculate complex refractive indices of the tabulated data.
	 *	Returns the first optical constant calculated by
	 *	<code>calcAnisOC</code> at the given wavelength.
	 *
	 *@param		w	The desired wavelength
	 *@return		The complex refractive indices (n, k) of the material
	 */
	public OptCnst calOC(Wavelength w) {
            // Only component 0 is returned.
            return calcAnisOC(w)[0];
	}

	/** Get a list of calculatable parameters.
	 *	Each calculatable parameter in the Elements of this Material is
	 *	is added into the list.
	 *	<br>
	 *	See <code>Parameter</code> for explanation of <i>calculatable</i>.
	 */
	public ArrayList getCalcParameters() {
		ArrayList p = new ArrayList();
                int len = m_table.size();

                for (int i = 0; i < len; i++) {
                    Row element = (Row)m_table.elementAt(i);
                    // The order per row is N before K for each component, the same order
                    // parameters() uses.
                    for (int j = 0; j < element.m_paramN.length; j++) {
                        if (element.m_paramN[j].isCalculate()) {
                            p.add(element.m_paramN[j]);
                        }
                        if (element.m_paramK[j].isCalculate()) {
                            p.add(element.m_paramK[j]);
                        }
                    }
                }

                return p;
	}

        public OptCnst[] getOC(int i) {
            Row r = (Row)m_table.get(i);
            // Fresh OptCnst objects are returned, so changing them does not touch the table.
            OptCnst[] ocs = new OptCnst[m_type+1];
            for (int j = 0; j < ocs.length; j++) {
                ocs[j] = new OptCnst();
            }
            fillOptCnsts(r, ocs, m_type + 1);
            return ocs;
        }

	/** Checks whether there is calculatable parameters.
	 *	Each calculatable parameter in the Elements of this Material is
	 *	checked.
	 *
	 *@return		true if there is any, otherwise false
	 */
	public boolean hasCalcParameters() {
                int len = m_table.size();

                for (int i = 0; i < len; i++) {
                    Row element = (Row)m_table.elementAt(i);
                    for (int j = 0; j < element.m_paramN.length; j++) {
                        if (element.m_paramN[j].isCalculate() || element.m_paramK[j].isCalculate()) {
                            return true;
                        }
                    }
                }
		return false;
	}

	/** Gets all parameters by enumeration.
	 *
	 *@return		The Enumeration objects for each parameter
	 */
	public Enumeration parameters() {
            Vector p = new Vector(100);
            int len = m_table.size();
            for (int i = 0; i < len; i++) {
                Row element = (Row)m_table.get(i);
                for (int j = 0; j < element.m_paramN.length; j++) {
                    p.add(element.m_paramN[j]);
                    p.add(element.m_paramK[j]);
                }
            }
            return p.elements();

	}

	public int getNumParameters() {
            // Two parameters per component per row. For example, 10 rows with m_type=1 give 10*2*2
            // = 40.
            return (m_table.size() << 1) * (m_type + 1);
	}

        public boolean changeParameter(Parameter p, int idx) {
            boolean result = true;

            if (idx < getNumParameters()) {
                try {
                    // The flat index spans 2*(m_type+1) slots per row, ordered N0,K0,N1,K1,N2,K2,
                    // which is the same order that parameters() yields. With m_type=2, idx=14
                    // gives row 2, offset 2, which is m_paramN[1].
                    double count2 = Math.floor((double)idx / (double)(2 * (m_type + 1)));
                    Row row = (Row)m_table.get((int)count2);

                    switch (idx -  ((int)count2 << 1) * (m_type + 1)) {

                    case 0:
                        row.m_paramN[0] = p;
                        break;
                    case 1:
                        row.m_paramK[0] = p;
                        break;
                    case 2:
                        row.m_paramN[1] = p;
                        break;
                    case 3:
                        row.m_paramK[1] = p;
                        break;
                    case 4:
                        row.m_paramN[2] = p;
                        break;
                    case 5:
                        row.m_paramK[2] = p;
                        break;
                    }
                } catch (Exception e) {
                    // A negative idx or a missing row ends here and reports false.
                    result = false;
                    log.error("Problem changing parameter", e);
                }
            }
            return result;
        }


	/** Gets the minimum wavelength in the rows.
	 *
	 *@return		The wavelength of minimum wavelength
	 */
	public Wavelength getMinWavelength() {
		Wavelength minWaveLength = new Wavelength();
		if(!m_table.isEmpty())
			minWaveLength.setValue(Wavelength.ANGSTROM, ((Row) m_table.firstElement()).m_lam);
		return minWaveLength;
	}

	/** Gets the maximum wavelength in the rows. */
	public Wavelength getMaxWavelength() {
		Wavelength maxWaveLength = new Wavelength();
		if(!m_table.isEmpty())
			maxWaveLength.setValue(Wavelength.ANGSTROM, ((Row) m_table.lastElement()).m_lam);
		return maxWaveLength;
	}

	/** Gets number of rows in the table. */
	public final int size() {
		return m_table.size();
	}

	/** Checks whether wavelength falls into wavelength range recorded in
	 *	the table.
	 */
	public boolean inRange(Wavelength w) {
		if (w == null)
			return false;
		Wavelength min = getMinWavelength();
		// Both ends of the range count as inside.
		if (!w.lessThanEqual(getMaxWavelength()) || (
			w.lessThan(min) && !w.equals(min)))
		{
			return false;
		}
		else {
			return true;
		}
	}


	/** Get wavelength at given row. */
	public Wavelength getWavelength(int i) {
		return new Wavelength(Wavelength.ANGSTROM, getRow(i).m_lam);
	}

	/** Gets the row by index. */
	protected Row getRow(int i) {
		return (Row) m_table.elementAt(i);
	}

	/** Reset the OptCnst at the given index.
	 *
	 *@param		index	index of the row
	 *@param		oc		new OptCnst
	 *@throws		IndexOutOfBoundsException	when index is out of range
	 */
	public void setOCAt(int index, OptCnst oc, int type, int anisIndex) {
		if (index >= m_table.size()) {
			throw new IndexOutOfBoundsException(
				"Index = " + index
				+ " is invalid:"
				+ " valid value is from 0 to " + m_table.size()
			);
		}

		// Set the new optical constant
		Row r = getRow(index);

                // Each Parameter also carries its partner in value2, as the Row constructor sets
                // up. So for N the pair is (value1, value2) and for K it is (value2, value1).
                if (type == N) {
                    r.m_paramN[anisIndex].setValue(oc.getValue1(1));
                    r.m_paramN[anisIndex].setValue2(oc.getValue2(1));
                } else {
                    r.m_paramK[anisIndex].setValue(oc.getValue2(1));
                    r.m_paramK[anisIndex].setValue2(oc.getValue1(1));
                }
	}

	/** Limit the wavelength range.
	 *
	 *@param		from		lower bound of wavelength
	 *@param		to			upper bound of wavlength
	 */
	public final void limitRange(Wavelength from, Wavelength to) {
		limitRange(from, to, false);
	}

	/** Overloaded limitRange(Wavelength, Wavelength)
	 *
	 *@param		addBoundaryRows	If set to true, the OpticalConstant of
	 *							the given boundary wavelength will be added
	 *							into the table even though there was no
	 *							entry for it. The new OpticalConstant in
	 *							the boundary rows are obtained by
	 *							<code>calcAnisOC</code>.
	 */
	public final void limitRange(
		Wavelength from,
		Wavelength to,
		boolean addBoundaryRows)
	{
		double fmin = 0, fmax = 0;

		// A null bound leaves that side of the range untouched.
		if (from != null) {
			fmin = from.getValue(Wavelength.ANGSTROM);
		}
		if (to != null) {
			fmax = to.getValue(Wavelength.ANGSTROM);
		}

		if (from != null && fmin > getMinWavelength().getValue(0)) {
			// The boundary row is computed before trimming, so calcAnisOC still sees the rows on
			// both sides of it. Its wavelength equals the bound, so the trim loop keeps it.
			if(addBoundaryRows)
				add(from, calcAnisOC(from));
			// Rows strictly outside the bound are dropped. A row exactly at the bound stays.
			while (!m_table.isEmpty() && fmin > getMinWavelength().getValue(0))
				m_table.removeElementAt(0);
		}

		if (to != null && fmax < getMaxWavelength().getValue(0)) {
			if(addBoundaryRows)
				add(to, calcAnisOC(to));
			while (!m_table.isEmpty() && fmax < getMaxWavelength().getValue(0)) {
				int index = m_table.size();
				m_table.removeElementAt(index - 1);
			}
		}
	}

	public Object clone()
	throws CloneNotSupportedException
	{
		TabularAnisotropic clone = (TabularAnisotropic) super.clone();
		// Rows and their Parameters are copied, so edits on the clone do not reach this table.
		clone.m_table = new Vector(m_table.size());
		for (int i = 0; i < m_table.size(); i++) {
			clone.m_table.add(((Row)m_table.elementAt(i)).clone());
		}

		return clone;
	}

	/** Return available wavelengths.
	 *	Available wavelengths are the wavelengths of the rows.
	 */
	public Wavelength[] getWavelengths() {
		int sz = m_table.size();
		Wavelength[] wavs = new Wavelength[sz];
		try {
			for (int i = 0; i < sz; i++)
				wavs[i] = new Wavelength(Wavelength.ANGSTROM, ((Row) m_table.elementAt(i)).m_lam);
		}
		catch (Exception e) {
			log.error("getWavelengths() exception", e);
		}
		return wavs;
	}

	/** Getting the calculated parameter.
	 *
	 *@param		kind		0 for real part, 1 for imaginary part
	 *@param		index		index of the row (wavelength)
	 *@param		indexWave	index of the anisotropic component
	 *@return		The Parameter object for given index values
	 */
	public Parameter getParameter(int kind, int index, int indexWave) {
		// index must name an existing row, and kind must be N or K. Anything else throws
		// IndexOutOfBoundsException.
		if (!m_table.isEmpty() && size() >= index + 1) {
			Row r = (Row) m_table.get(index);
			if (kind == N){
				// real
				return r.m_paramN[indexWave];

			} else if (kind == K){
				// imaginary
				return r.m_paramK[indexWave];

			} else {
				throw new IndexOutOfBoundsException(
						"method::getParameter::Illegal Parameter Number");
			}
		}
		else {
			throw new IndexOutOfBoundsException(
						"method::getParameter::table is empty or row number is wrong");
		}
	}

	/** Getting the calculated parameter.
	 *
	 *@param		kind		0 for real part, 1 for imaginary part
	 *@param		index		index of the row (wavelength)
	 *@return		The Parameter object for given index values
	 */
	public Parameter getParameter(int kind, int index) {
            return getParameter(kind, index, 0);
	}

	/** Add a new entry by the specified wavelength.
	 *	The new entry is wavelength w and the optical constants calculated
	 *	from calcAnisOC()
	 */
	public final Parameter[][] addWavelength(Wavelength w) {
		Parameter[][] pWave = null;
		if (m_table.isEmpty())
			return pWave;

		// An empty table yields null. The second dimension is replaced below by the row's own
		// arrays.
		pWave = new Parameter[2][((Row) m_table.firstElement()).m_paramN.length];
                int idx = -1;

		// Outside the table range no row is added. The nearest end row's parameters are returned
		// instead.
		if (w.lessThanEqual(getMinWavelength())) {
                    idx = 0;
                }
                else if (!w.lessThanEqual(getMaxWavelength())) {
                    idx = m_table.size() - 1;
                }
                else {
                    idx = add(w, calcAnisOC(w));
                }

                // These are the row's own arrays, so changes to the returned Parameters change the
                // table.
                pWave[0] = getRow(idx).m_paramN;
                pWave[1] = getRow(idx).m_paramK;
		return pWave;
	}

     /*	Returns true if this <code>Material</code> is a dielectric
     *	material.
	*/
   public boolean isDielectric() {
       // True only if every k of every component in every row is exactly 0.0. An empty table gives
       // true.
       int count = m_table.size();
       for (int i = 0; i < count; i++) {
           Parameter[] k = ((Row) m_table.get(i)).m_paramK;
           for (int j = 0; j < k.length; j++) {
               if (k[j].getValue() != 0.0) return false;
           }
       }

		return true;
	}

	/** Delete wavelength.
	 *		Entry at the given wavelength will be deleted if exists.
	 */
	public final void delete(Wavelength w) {
		// Outside the table range nothing is removed.
		if (w.getValue(Wavelength.ANGSTROM) > getMaxWavelength().getValue(0)
			|| w.getValue(Wavelength.ANGSTROM) < getMinWavelength().getValue(0))
		{
			return;
		}

		// Only a row whose wavelength equals w is removed. Any other w leaves the table unchanged.
		int index = search(w.getValue(Wavelength.ANGSTROM));

		// Check whether the entry with the specified wavelength
		// is found or not.
		if(index >= 0)
		{
			double lam = ((Row) m_table.elementAt(index)).m_lam;
			if(w.equals(new Wavelength(Wavelength.ANGSTROM, lam)))
			{
				m_table.removeElementAt(index);
				return;
			}
		}

		index++;
		if(index < m_table.size())
		{
			double lam = ((Row) m_table.elementAt(index)).m_lam;
			if(w.equals(new Wavelength(Wavelength.ANGSTROM, lam)))
				m_table.removeElementAt(index);
		}
	}

	/**
	 * Adds a new wavelength into the table and returns the update
	 * index of wavelength involved in the table.
	 */
        public int add(Wavelength w,
                        OptCnst[] ocs)
	{

            int nb = ocs.length;

            boolean valid = true;

            // The first row fixes the component count and sets m_type to count - 1. Every later
            // row must carry the same number of OptCnst, or the call throws.
            if (m_table.isEmpty()) {
                m_type = nb - 1;
            } else if (nb != (m_type + 1)) {
                valid = false;

            }

            if (!valid) {
                throw new LordaNoException("AnisotropicTabular material",
                                          "Number of OC is inconsistent with the anisotropy type",
                                          "Type= " + TYPE_LABEL[m_type] + "--> needs " + String.valueOf(m_type+1) + " OC");
            }
		log.debug("wavelength added:: " + w.getValue(Wavelength.NM));
                Row row = new Row(w, ocs);
		int idx = 0;
		if (m_table.isEmpty()) {
			m_table.add(row);
		} else {
                    if ((idx = search(w.getValue(Wavelength.ANGSTROM))) >= 0) {
                        double lam = ((Row) m_table.get(idx)).m_lam;
                        // Wavelength.equals decides a match, so an existing row with the same
                        // wavelength is replaced instead of duplicated.
                        if(w.equals(new Wavelength(Wavelength.ANGSTROM, lam))) {
                            m_table.set(idx, row);
                            return idx;
                        }
                    }
                    // A -1 from search becomes 0 here, so a wavelength below every row is inserted
                    // at the front. Otherwise the new row goes right after the last smaller row,
                    // which keeps the table sorted.
                    if (++idx < m_table.size()) {
                        double lam = ((Row) m_table.get(idx)).m_lam;
                        if (w.equals(new Wavelength(Wavelength.ANGSTROM, lam))) {
                            m_table.set(idx, row);
                        } else {
                            m_table.insertElementAt(row, idx);
                        }
                        return idx;
                    }

                    //We gotta add new row at end
                    m_table.add(row);


		}
		return m_table.size() - 1;
	}

	/** Search desired row with specified wavelength.
	 */
	protected final int search(double lam) {
		// Returns the index of the last row whose wavelength is at or below lam, or -1 when lam
		// lies below the first row. Rows must be sorted by ascending m_lam and the table must not
		// be empty. For example, with rows at 4000, 5000 and 6000 Å, search(5500) gives 1,
		// search(3000) gives -1 and search(7000) gives 2.
		int index = lastSearchIndex;
		int bound1 = 0, bound2 = 0, startIdx = 1;

		// Sanity check
		if (index >= m_table.size()) {
			// lastSearchIndex can point past the end after rows are removed, so it is pulled back
			// to the last row before being used.
			index = lastSearchIndex = m_table.size() - 1;
		}

		// First check the searched wavelength is before or after the
		// the last searched wavelength.
		if (lam >= ((Row) m_table.get(index)).m_lam) {
			// Go up
			bound1 = index;
			startIdx = 1;
			if (bound1 + startIdx >= m_table.size())
				return bound1;
			// Galloping search from the previous hit, with steps of 1, 2, 4 and so on. A sweep
			// over wavelengths in order therefore finds each row in a few probes instead of a full
			// binary search.
			while (lam >= ((Row) m_table.get(bound1 + startIdx)).m_lam) {
				bound1 += startIdx;
				startIdx <<= 1;
				if (bound1 + startIdx >= m_table.size()) {
					// size() stands as a bound one past the last row. bound2 can never be 0 on
					// this upward path, so 0 marks "not yet set".
					bound2 = m_table.size();
					break;
				}
			}
			if (bound2 == 0) {
				bound2 = bound1 + startIdx;
			}
		}
		else {
			// Go down
			if (index == 0)
				return -1;
			bound2 = index;
			startIdx = 1;
			while (lam < ((Row) m_table.get(bound2 - startIdx)).m_lam) {
				bound2 -= startIdx;
				startIdx <<= 1;
				if (bound2 - startIdx < 0) {
					// -1 stands as a bound below the first row, so a lam under every row ends the
					// search at -1.
					bound1 = -1;
					break;
				}
			}
			if (bound1 == 0) {
				bound1 = bound2 - startIdx;
			}
		}

		// Now besides bound1 and bound2, lam falls in the search range
		while (bound2 - bound1 != 1) {
			int i = (bound1 + bound2) >> 1;
			if (lam >= ((Row) m_table.get(i)).m_lam)
				bound1 = i;
			else
				bound2 = i;
		}
		return bound1;
	}

        public String getDisplayValue(int anisCnst, int wav, int cnst) {
            return getParameter(anisCnst, wav, cnst).getDisplayValue();
        }

        public String getParameterName(int anisCnst, int cnst, int wav) {
            return getParameterName(anisCnst, cnst);
        }

	// Class used to store table entries
	public static final class Row implements Serializable, Cloneable {
		protected Parameter[] m_paramN, m_paramK;
		protected double m_lam;

		public Row(Wavelength w, OptCnst[] ocs)
		{
			m_lam = w.getValue(Wavelength.ANGSTROM);
                        int nbCnst = ocs.length;

                        m_paramN = new Parameter[nbCnst];
                        m_paramK = new Parameter[nbCnst];

                        double x, y;

                        for (int i = 0; i < nbCnst; i++) {
                            x = ocs[i].getValue1(1);
                            y = ocs[i].getValue2(1);

                            // The N parameter holds n with k as value2, and the K parameter holds
                            // k with n as value2.
                            m_paramN[i] = new Parameter("N@" + UtilsLeo.trimDoubleToString(m_lam, 2), x);
                            m_paramN[i].setSignDigit(OptCnst.getSignDigit(OptCnst.DC_O, "n"));
                            m_paramN[i].setValue2(y);

                            m_paramK[i] = new Parameter("N@" + UtilsLeo.trimDoubleToString(m_lam, 2), y);
                            m_paramK[i].setSignDigit(OptCnst.getSignDigit(OptCnst.DC_O, "k"));
                            m_paramK[i].setValue2(x);

                        }
		}

                protected final void updateType(int newType) {
                    // Components that already exist are kept by reference. Added components start
                    // as clones of component 0, and shrinking drops the highest components.
                    Parameter[] nn = new Parameter[newType+1];
                    Parameter[] nk = new Parameter[newType+1];

                    int n1 = m_paramN.length;
                    for (int i = 0; i <= newType; i++) {
                        if (i < n1) {
                            nn[i] = m_paramN[i];
                            nk[i] = m_paramK[i];
                        }
                        else {
                            try {
                                nn[i] = (Parameter) m_paramN[0].clone();
                                nk[i] = (Parameter) m_paramK[0].clone();
                            }
                            catch (CloneNotSupportedException e) {
                            }
                            }

                    }

                    m_paramN = new Parameter[newType+1];
                    m_paramK = new Parameter[newType+1];
                    System.arraycopy(nn, 0, m_paramN, 0, newType+1);
                    System.arraycopy(nk, 0, m_paramK, 0, newType+1);
                }

		public final Object clone()
		throws CloneNotSupportedException
		{
                    Row row = (Row) super.clone();
                    int nb = m_paramN.length;
                    // Parameters are cloned one by one so the copy shares no Parameter objects
                    // with this row.
                    row.m_paramN = new Parameter[nb];
                    row.m_paramK = new Parameter[nb];

                    for (int i = 0; i < nb; i++) {
                        row.m_paramN[i] = (Parameter) m_paramN[i].clone();
                        row.m_paramK[i] = (Parameter) m_paramK[i].clone();
                    }

                    return row;
		}

		/**
		 * Only the parameters are compared, not m_lam. The shorter array must belong to this row.
		 * This overloads equals rather than overriding equals(Object).
		 */
		public final boolean equals(Row r)
		{
                    for (int i = 0; i < m_paramN.length; i++) {
                        if (!m_paramN[i].equals(r.m_paramN[i]) ||
                            !m_paramK[i].equals(r.m_paramK[i])) {
                            return false;
                        }
                    }
                    return true;
		}

		private static final long serialVersionUID = 921442327390426544L;
	}

	private static final long serialVersionUID = -4294249895898171468L;
}
