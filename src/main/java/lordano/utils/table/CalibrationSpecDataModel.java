package lordano.utils.table;

import java.util.List;

import lordano.core.Ellipsometry.Wavelength;
import lordano.io.CalibrationPt;
import lordano.utils.UtilsLeo;

/**
 * Data Model used to produce calibration graphs.
 *
 * NOTE: This class does not respond to changes to the data.
 */
public class CalibrationSpecDataModel extends AbstractSpecDataModel
{
	public static final String COUNTS = "Counts";
	private String seriesId;
	private String dataType;

	/**
	 * Create a new data model.
	 * @param calibList The array of CalibrationPt used to generate graph.
	 */
	public CalibrationSpecDataModel(List calibList, String type)
	{
		dataType = type;
		m_unit = 1;

		// The list must hold at least one CalibrationPt; an empty list fails below when the first
		// point is read for the series id.
		int numPoints = calibList.size();
		m_dataX = new Double[numPoints];
		m_dataY = new Double[numPoints];
		for (int i = 0; i < numPoints; i++)
		{
			CalibrationPt pt = (CalibrationPt)calibList.get(i);
			m_dataX[i] = new Double(pt.getValue(2));
			// Counts mode plots the difference of the two detector counts, index 1 minus index 0;
			// any other type plots value 3 of the point.
			if (dataType.equals(COUNTS))
				m_dataY[i] = new Double(pt.getCount(1) -
				                        pt.getCount(0));
			else
				m_dataY[i] = new Double(pt.getValue(3));
		}
		// The series id spans the first and last x values in list order, so an unsorted list gives
		// a range that is not min to max.
		double first = ((CalibrationPt)calibList.get(0)).getValue(2);
		double last = ((CalibrationPt)calibList.get(numPoints - 1)).getValue(2);

		// Both ends are rounded to whole numbers, e.g. type "Psi" with x from 300.4 to 800.6 gives
		// "Psi(300,801)".
		seriesId = dataType + "(" + UtilsLeo.trimDoubleToString(first, 0) + "," +
		           UtilsLeo.trimDoubleToString(last, 0) + ")";
	}

	/**
	 * Get a signature uniquely identifying the parameter this data model represents. (<b>eg:</b> PSI, DELTA, etc).
	 * @return The signature.
	 */
	@Override
	public String getShortSignature()
	{
		// Index 9 matches the spectrum type returned by getSpecType; the three must change
		// together.
		return dataType + PostFix[9];
	}

	/**
	 * Get the full parameter name. (<b>eg:</b> Psi, Delta, Intensity, etc).
	 * @return the parameter name.
	 */
	@Override
	public String getParamName()
	{
		return Label[9];
	}

	@Override
	public String getSeriesId()
	{
		return seriesId;
	}

	/**
	 * Get the number of digits after the decimal place to show for the given value type.
	 * @param valueType The type of value to represent; "x" selects the wavelength axis.
	 * @return The number of digits to use.
	 */
	@Override
	public int getSignDigits(String valueType)
	{
		int signDigits = 0;
		// The x axis follows the current wavelength unit; counts show as integers and every other
		// y type shows two decimals.
		if (valueType.equals("x"))
			signDigits = Wavelength.getSignDigit(m_unit);
		else
			if (!dataType.equals(COUNTS))
				signDigits = 2;
		return signDigits;
	}

	/**
	 * Get the type of spectrum used in this model.
	 * @return An SpectrumParamData constant identifying the type of spectrum.
	 */
	@Override
	public int getSpecType()
	{
		// Fixed type constant; it is the same index used into PostFix and Label above.
		return 9;
	}

	/**
	 * Does this data model have sensitivity data associated with it?
	 * @return true if there is sensitiviy data; false otherwise.
	 */
	@Override
	public boolean isSensitivity()
	{
		return false;
	}


	/**
	 * Set the unit (Wavelength units) used for displaying wavelength values for this model.
	 * @param unit An Ellipsometry constant (<b>eg:</b> Ellipsometry.NM)
	 */
	@Override
	public void setUnit(int unit)
	{
		m_unit = unit;
	};

	/**
	 * Get the string representation of the ith data value with the ValueViewAttributes.Y signature.
	 * <br>Some number formats may be specific to a particular data model (<b>eg:</b> signdigits, separators, format, etc).
	 * @param i The index of the data value to return.
	 * @return The string representation of the data value.
	 */
	@Override
	public String getDisplayYValue(int i)
	{
		String display = "";
		// Must agree with getSignDigits: counts get no decimals, other types two.
		if (dataType.equals(COUNTS))
			display = UtilsLeo.trimDoubleToString(m_dataY[i].doubleValue(), 0);
		else
			display = UtilsLeo.trimDoubleToString(m_dataY[i].doubleValue(), 2);
		return display;
	}

	/**
	 * Get the string representation of the ith data value with the ValueViewAttributes.X signature.
	 * <br>Some number formats may be specific to a particular data model (<b>eg:</b> signdigits, separators, format, etc).
	 * @param i The index of the data value to return.
	 * @return The string representation of the data value.
	 */
	@Override
	public String getDisplayXValue(int i)
	{
		return UtilsLeo.trimDoubleToString(m_dataX[i].doubleValue(), Wavelength.getSignDigit(m_unit));
	}

	/**
	 * Get the ValueViewAttributes.X label (which may be updated, eg: a change of units) to use when displaying the
	 * scale information on a graph.
	 * @return A string representation of the X values.
	 */
	@Override
	public String getDisplayXName()
	{
		// m_unit indexes the label table directly, so setUnit must only receive a valid wavelength
		// unit constant.
		return "Wavelength, " + Wavelength.Label[m_unit];
	}

	/**
	 * Get the ValueViewAttributes.Y label (which may be updated, eg: a change of units) to use when displaying the
	 * scale information on a graph.
	 * @return A string representation of the Y values.
	 */
	@Override
	public String getDisplayYName()
	{
		String name = dataType;
		if (dataType.equals(COUNTS))
			name = "Measurement counts";
		return name;
	}

	@Override
	public String getXName()
	{
		return "Wavelength";
	}
}
