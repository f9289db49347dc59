/*
 * Extends the Sellmeier dispersion model to several optical components by keeping two Parameter
 * tables, amplitudes and resonance wavelengths, indexed by component row and then oscillator. Row
 * 0 holds the very objects of the inherited m_A and m_L arrays, so an edit through either view
 * changes the same value; rows 1 to m_type are separate objects. allocateParameters rebuilds the
 * tables from m_type and m_NumOsc, and the constructors, setType, setNumOsc and clone save,
 * rebuild and restore rows around it to keep that aliasing. calcAnisOC turns each row into one
 * optical constant.
 */
package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;

import lordano.core.Math.Parameter;
import lordano.utils.Handler;

public class SellmeierAnisotropic extends Sellmeier implements Serializable, Cloneable, AnisotropicMaterial {
	private static final long serialVersionUID = -543473871465639651L;

	/**
	 * Loaded once, when the class is initialized, through Handler.
	 */
	public static ImageIcon formulaImage = Handler.instance().getImage("sellmeier.gif");

	private static Category logger = Category.getInstance("lordano.core.Ellipsometry.Sellmeier"); //$NON-NLS-1$

	/**
	 * Indexed [row][oscillator] with m_type + 1 rows; row 0 entries are the same objects as m_A.
	 */
	private Parameter amplitudes[][];
	private Parameter resonanceWavelengths[][];
	/**
	 * Highest row index; 1 selects the _o/_e suffixes in getParameterName, any other value
	 * _x/_y/_z.
	 */
	private int m_type;

	public SellmeierAnisotropic(int type) {
		super();
		m_type = type;
		// The count comes from the inherited array before allocation so that row 0 can alias every
		// m_A entry.
		m_NumOsc = m_A.length;
		allocateParameters();
	}

	public SellmeierAnisotropic(int type, double amp[][], double res[][]) {
		this(type);

		// setNumOsc sizes the tables to the oscillator count of the given rows.
		setNumOsc(amp[0].length);

		// Set the Parameters
		for (int i = 0; i <= m_type; i++) {
			// amp and res need at least type + 1 rows, each at least amp[0].length long.
			for (int j = 0; j < m_NumOsc; j++) {
				amplitudes[i][j].setValue(amp[i][j]);
				resonanceWavelengths[i][j].setValue(res[i][j]);
			}
		}
	}

	public SellmeierAnisotropic(Sellmeier sell) {
		super(sell);

		// Check if this is an AnisotropicMaterial
		if (sell instanceof AnisotropicMaterial)
			m_type = ((AnisotropicMaterial)sell).getType();
		else
			m_type = 0;
		
		// super(sell) has already filled m_A and m_L, so allocation points row 0 at this object's
		// arrays; rows above 0 get defaults that the loop below overwrites.
		m_NumOsc = m_A.length;
		allocateParameters();

		// With type 0, as for a plain Sellmeier, only the aliased row exists and nothing is
		// copied.
		if (m_type > 0) {
			for (int i = 1; i <= m_type; i++) {
				// The rows get copies of the source's Parameter objects. The cast assumes any
				// AnisotropicMaterial passed in with a type above 0 is a SellmeierAnisotropic.
				try {
					for (int j = 0; j < m_NumOsc; j++) {
						amplitudes[i][j] = (Parameter) ((SellmeierAnisotropic) sell).amplitudes[i][j].clone();
						resonanceWavelengths[i][j] = (Parameter) ((SellmeierAnisotropic) sell).resonanceWavelengths[i][j].clone();
					}
				} catch (CloneNotSupportedException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * Earlier tables are dropped; each row above 0 gets new parameters named from row and
	 * oscillator, e.g. row 2, oscillator 1 gives A21 and L21, value 1.0, four significant digits.
	 * m_A and m_L must be at least m_NumOsc long.
	 */
	private void allocateParameters() {
		amplitudes = new Parameter[m_type + 1][m_NumOsc];
		resonanceWavelengths = new Parameter[m_type + 1][m_NumOsc];

		for (int i = 0; i <= m_type; i++)
			for (int j = 0; j < m_NumOsc; j++) {
				if (i == 0) {
					amplitudes[0][j] = m_A[j];
					resonanceWavelengths[0][j] = m_L[j];
				}
				else {
					amplitudes[i][j] = new Parameter("A"+i+""+j, 1.0); //$NON-NLS-1$ //$NON-NLS-2$
					amplitudes[i][j].setSignDigit(4);
					resonanceWavelengths[i][j] = new Parameter("L"+i+""+j, 1.0); //$NON-NLS-1$ //$NON-NLS-2$
					resonanceWavelengths[i][j].setSignDigit(4);
				}
			}
	}

	@Override
	public void setType(int type) {
		// An unchanged type returns at once and keeps every Parameter object.
		if (type != m_type) {
			Parameter tempAmp[][], tempRes[][];
			tempAmp = new Parameter[type + 1][m_NumOsc];
			tempRes = new Parameter[type + 1][m_NumOsc];
			// Rows 0 up to the smaller type survive: going from 1 to 2 keeps rows 0 and 1 as the
			// same objects and adds a default row 2, while going from 2 to 0 keeps row 0 only.
			int copyNumber = type;

			if (type > m_type) {
				copyNumber = m_type;
			}

			// Copy Values
			for (int i = 0; i <= copyNumber; i++) {
				System.arraycopy(amplitudes[i], 0, tempAmp[i], 0, m_NumOsc);
				System.arraycopy(resonanceWavelengths[i], 0, tempRes[i], 0, m_NumOsc);
			}
			// m_type changes first because allocateParameters sizes the new tables from it.
			m_type = type;
			allocateParameters();

			// Restore Values
			for (int i = 0; i <= copyNumber; i++) {
				System.arraycopy(tempAmp[i], 0, amplitudes[i], 0, m_NumOsc);
				System.arraycopy(tempRes[i], 0, resonanceWavelengths[i], 0, m_NumOsc);
			}
		}
	}
	
	public void setParameter(int paramNum, int oscNum, double value, int index) {
		Parameter parameter;
		// getParameter yields null for an unknown paramNum or a row above m_type, and then nothing
		// is set.
		if ((parameter = getParameter(paramNum, oscNum, index)) != null)
			parameter.setValue(value);
	}
	
	@Override
	public Parameter getParameter(int paramNum, int oscNum, int index) {
		Parameter parameter = null;
		
		// index picks the row and oscNum the oscillator; paramNum 0 means amplitude, 1 resonance
		// wavelength, anything else null.
		if (index <= m_type) {
			switch (paramNum) {
				case 0:
					parameter = amplitudes[index][oscNum];
					break;
				case 1:
					parameter = resonanceWavelengths[index][oscNum];
					break;
			}
		}
		
		return parameter;
	}
	
	@Override
	public String getDisplayValue(int paramNum, int oscNum, int index) {
		return getParameter(paramNum, oscNum, index).getDisplayValue();
	}
	
	@Override
	public void setNumOsc(int numOsc) {
		if (m_NumOsc == numOsc)
			return;

		// Make temporary space
		Parameter tempAmp[][], tempRes[][];
		tempAmp = new Parameter[m_type + 1][numOsc];
		tempRes = new Parameter[m_type + 1][numOsc];
		// copyNumber is the smaller count. From 3 to 5, three per row are saved, the tables are
		// rebuilt five wide and slots 3 and 4 keep fresh defaults; on shrinking only the count
		// drops and the loops, bounded by m_NumOsc, ignore the higher slots.
		int copyNumber = numOsc;

		if (numOsc > m_NumOsc) {
			copyNumber = m_NumOsc;
		}

		// Copy Values
		for (int i = 0; i <= m_type; i++) {
			System.arraycopy(amplitudes[i], 0, tempAmp[i], 0, copyNumber);
			System.arraycopy(resonanceWavelengths[i], 0, tempRes[i], 0, copyNumber);
		}

		// Adjust the number of Parameters
		if (numOsc > m_NumOsc) {
			// The base arrays must grow before allocateParameters so that row 0 can alias m_A up
			// to the new count.
			super.setNumOsc(numOsc);
			allocateParameters();
		}
		else {
			m_NumOsc = numOsc;
		}

		// Restore Values
		for (int i = 0; i <= m_type; i++) {
			System.arraycopy(tempAmp[i], 0, amplitudes[i], 0, copyNumber);
			System.arraycopy(tempRes[i], 0, resonanceWavelengths[i], 0, copyNumber);
		}
	}

	@Override
	public OptCnst[] calcAnisOC(Wavelength wavelength) {
		OptCnst oc[] = new OptCnst[m_type+1];

		// Calculate the values
		for (int i = 0; i <= m_type; i++) {
			// One entry per row: the square root of calN over that row's amplitudes and
			// resonances, with 0.0 as the second component.
			oc[i] = new OptCnst(OptCnst.RI_O, Math.sqrt(calN(wavelength, amplitudes[i], resonanceWavelengths[i])), 0.0);
		}

		return oc;

	}

	@Override
	public String getMaterialType() {
		return "Sellmeier Anisotropic"; //$NON-NLS-1$
	}

	@Override
	public int getType() {
		return m_type;
	}

	@Override
	public String getParameterName(int paramNum, int component, int index) {
		String temp = ""; //$NON-NLS-1$

		if (paramNum == 0)
			temp = "A";
		else
			temp = "L";

		// Only the first five oscillator indices get an OscIndex label. Example: paramNum 1,
		// component 1, m_type 1, index 0 gives "L" + OscIndex[0] + "_e"; component 2 always adds
		// _z, and other components add no suffix.
		if (index < 5)
			temp = temp + OscIndex[index];

		switch (component) {
			case 0:
				if (m_type == 1)
					temp += "_o"; //$NON-NLS-1$
				else
					temp += "_x"; //$NON-NLS-1$
				break;
			case 1:
				if (m_type == 1)
					temp += "_e"; //$NON-NLS-1$
				else
					temp += "_y"; //$NON-NLS-1$
				break;
			case 2:
				temp += "_z"; //$NON-NLS-1$
				break;
		}

		return temp;
	}

	@Override
	protected Collection getAllParameters() {
		// Row by row and, inside a row, each oscillator's amplitude before its resonance;
		// getNumParameters and the index of changeParameter follow this order.
		Collection paramList = new ArrayList();

		// Look for the Type
		for (int i = 0; i <= m_type; i++)
			for (int j = 0; j < m_NumOsc; j++) {
				paramList.add(amplitudes[i][j]);
				paramList.add(resonanceWavelengths[i][j]);
			}

		return paramList;
	}

	@Override
	public int getNumParameters() {
		// Two parameters per oscillator per row: type 2 with three oscillators gives 3 * 2 * 3 =
		// 18.
		return ((m_type+1)<<1)*m_NumOsc;
	}

	@Override
	public boolean changeParameter(Parameter param, int index) {
		int number, temp;
		boolean flag = false;
		// false only when an exception is caught; an index at or beyond getNumParameters leaves
		// the tables as they were and still returns true.
		boolean done = true;

		try {
			if (index < getNumParameters()) {

				// Look for the Type
				for (int i = 0; i <= m_type && !flag; i++) {
					// Parses as (i * m_NumOsc) << 1, the start of row i. With two oscillators,
					// index 5: row 1 starts at 4, oscillator 0 owns 4 and 5, so
					// resonanceWavelengths[1][0] is replaced.
					temp = i * m_NumOsc << 1;
					for (int j = 0; j < m_NumOsc && !flag; j++) {
						number = temp + (j << 1);
						if (index == (number)) {
							// The passed object itself goes into the table.
							amplitudes[i][j] = param;
							flag = true;
						}
						else if (index == (number + 1)) {
							resonanceWavelengths[i][j] = param;
							flag = true;
						}
					}
				}
			}
		}
		catch (Exception ex) {
			logger.error("Problem changing parameter", ex); //$NON-NLS-1$
			done = false;
		}
		return done;
	}

	@Override
	public Enumeration parameters() {
		Collection parameters = getAllParameters();
		return Collections.enumeration(parameters);
	}

	@Override
	public ArrayList getCalcParameters() {
		// Same order as getAllParameters, keeping only the parameters marked for calculation.
		ArrayList calcParams = new ArrayList();

		// Cycle through all the paramers
		for (int i = 0; i <= m_type; i++) {
			for (int j = 0; j < m_NumOsc; j++) {
				if (amplitudes[i][j].isCalculate())
					calcParams.add(amplitudes[i][j]);
				if (resonanceWavelengths[i][j].isCalculate())
					calcParams.add(resonanceWavelengths[i][j]);
			}
		}
		return calcParams;
	}

	@Override
	public boolean hasCalcParameters() {
		// Cycle through all the paramers
		for (int i = 0; i <= m_type; i++) {
			for (int j = 0; j < m_NumOsc; j++) {
				if (amplitudes[i][j].isCalculate())
					return true;
				if (resonanceWavelengths[i][j].isCalculate())
					return true;
			}
		}
		return false;
	}

	@Override
	public Object clone() {
		SellmeierAnisotropic tempSellmeier = null;

		try {
			tempSellmeier = (SellmeierAnisotropic) super.clone();
			
			// super.clone copies the table references by value, so the clone gets its own tables;
			// row 0 points to the clone's m_A/m_L to keep the aliasing, and the other rows are
			// cloned below.
			tempSellmeier.amplitudes = new Parameter[m_type + 1][m_NumOsc];
			tempSellmeier.resonanceWavelengths = new Parameter[m_type + 1][m_NumOsc];
			for (int j=0; j < m_NumOsc; j++) {
				tempSellmeier.amplitudes[0][j] = tempSellmeier.m_A[j];
				tempSellmeier.resonanceWavelengths[0][j] = tempSellmeier.m_L[j];
			}					
			
			// Rows above 0 of the clone hold the results of Parameter.clone rather than the
			// original's objects.
			if (m_type > 0) {
				for (int i = 1; i <= m_type; i++)
					for (int j = 0; j < m_NumOsc; j++) {
						tempSellmeier.amplitudes[i][j] = (Parameter) amplitudes[i][j].clone();
						tempSellmeier.resonanceWavelengths[i][j] = (Parameter) resonanceWavelengths[i][j].clone();
					}
			}
		}
		catch (CloneNotSupportedException e) {
		}

		return tempSellmeier;
	}

	public static void main(String[] args) {
		// Set up the logger
		Handler.instance().configureLog();

		// Demonstration: builds a type 1 model with two oscillators and checks that getParameter
		// and getParametersArray reach the same row 0 object, before and after setType(2).
		SellmeierAnisotropic test = new SellmeierAnisotropic(1);
		test.setNumOsc(2);
		Parameter param1 = test.getParameter(0, 0, 0);
		logger.info("Name= " + param1.getName() + " Value= " + param1.getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		Parameter param2 = test.getParametersArray(0)[0];
		logger.info("Name= " + param2.getName() + " Value= " + param2.getValue()); //$NON-NLS-1$ //$NON-NLS-2$

		// Do some Parameter tests
		param2.setName("New Name"); //$NON-NLS-1$
		// Logging param1 after changing param2 shows whether both names refer to one object.
		param2.setValue(1.0);
		logger.info("Name= " + param1.getName() + " Value= " + param1.getValue()); //$NON-NLS-1$ //$NON-NLS-2$

		// Test two pointers
		if (test.getParameter(0, 0, 0) == test.getParametersArray(0)[0]){
			logger.info("Pass Before"); //$NON-NLS-1$
		}else{
			logger.info("Fail Before"); //$NON-NLS-1$
		}
		
		// Change Type.
		test.setType(2);
		
		// Test two pointers again
		if (test.getParameter(0, 0, 0) == test.getParametersArray(0)[0]){
			logger.info("Pass After"); //$NON-NLS-1$
		}else{
			logger.info("Fail After"); //$NON-NLS-1$
		}
		
		test.setType(0);
	}

}
