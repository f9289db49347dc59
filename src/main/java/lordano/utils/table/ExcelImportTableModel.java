/*
 * Loads one jxl spreadsheet sheet into a string grid shown as a Swing table, lets the user label
 * and select columns and rows, and turns that selection into a single ElliSpectrum. The grid has
 * two extra leading rows and columns: row 0 holds the header labels that parseHeaders matches, row
 * 1 holds per-column Boolean toggles, column 0 shows row numbers and column 1 holds per-row
 * toggles. Sheet data lands from row 2 on, so the row 0 labels come from edits made through
 * setValueAt. getSpectrum calls parseHeaders to find the variable, parameter and s.d columns and
 * classifies the measured parameters. It then shows a ConfirmPanel, whose listeners rewrite the
 * variable and unit fields, before converting each selected row; the result is cached in m_spec,
 * and a parsing failure leaves it null so the next call parses again.
 */
package lordano.utils.table;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import jxl.Cell;
import jxl.Sheet;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Transmittance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Ellipsometry.XY_Parameter;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/**
 * Table model used when importing measurement data from excel
 */
public class ExcelImportTableModel extends AbstractTableModel
{
	/** Instance of logger */
	private static Category LOG = Category.getInstance("lordano.utils.table.ExcelImportTableModel");

	/**
	 * Index of "Wavelength" in VARIABLES_LIST, and also the value stored in m_variable and
	 * m_fixedVar to mean wavelength, so the list order and this value must stay in step.
	 */
	private static int WAVELENGTH_INDEX = 0;

	/**
	 * Index of "Angle" in VARIABLES_LIST, used for m_variable and m_fixedVar in the same way as
	 * WAVELENGTH_INDEX.
	 */
	private static int ANGLE_INDEX      = 1;

	/** List of variables*/
	public static final String[] VARIABLES_LIST =
			{
				"Wavelength",
				"Angle"
			};

	/** Standard deviation */
	public static final String[] STANDARD_DEV =
			{
				"s.d"
			};

	/** List of supported parameters */
	public static final String[] SELECTION_LIST =
			{
				"Wavelength",
				"Angle",
				ElliDerivConstants.R_LBL,
				ElliDerivConstants.RP_LBL,
				ElliDerivConstants.RS_LBL,
				ElliDerivConstants.DELTA_LBL,
				ElliDerivConstants.PSI_LBL,
				ElliDerivConstants.COS_LBL,
				ElliDerivConstants.TAN_LBL,
				ElliDerivConstants.X_LBL,
				ElliDerivConstants.Y_LBL,
				ElliDerivConstants.T_LBL,
				ElliDerivConstants.TP_LBL,
				ElliDerivConstants.TS_LBL,
				ElliDerivConstants.DELTA_T_LBL,
				ElliDerivConstants.PSI_T_LBL,
				ElliDerivConstants.COS_T_LBL,
				ElliDerivConstants.TAN_T_LBL,
				ElliDerivConstants.X_T_LBL,
				ElliDerivConstants.Y_T_LBL,
				STANDARD_DEV[0]
			};
	
	/** List of reflectance parameters */
	private final static String[] REFLECTANCE_PARAMS =
		{
			ElliDerivConstants.R_LBL,
			ElliDerivConstants.RP_LBL,
			ElliDerivConstants.RS_LBL
		};
	
	/** List of transmittance parameters */
	private final static String[] TRANSMITTANCE_PARAMS =
		{
			ElliDerivConstants.T_LBL,
			ElliDerivConstants.TP_LBL,
			ElliDerivConstants.TS_LBL
		};
	
	/** List of ellipsometry  parameters */
	private final static String[] ANGLE_PARAMS =
		{
			ElliDerivConstants.DELTA_LBL,
			ElliDerivConstants.PSI_LBL,
			ElliDerivConstants.COS_LBL,
			ElliDerivConstants.TAN_LBL,
			ElliDerivConstants.X_LBL,
			ElliDerivConstants.Y_LBL,
			ElliDerivConstants.DELTA_T_LBL,
			ElliDerivConstants.PSI_T_LBL,
			ElliDerivConstants.COS_T_LBL,
			ElliDerivConstants.TAN_T_LBL,
			ElliDerivConstants.X_T_LBL,
			ElliDerivConstants.Y_T_LBL

		};

	/** Table model */
	private String[][]     m_tableContent;

	/** Marks selection of table rows */
	private Boolean[]      m_selectedRows;

	/** Marks selection of table columns */
	private Boolean[]      m_selectedColumns;

	/** Determines the header start point of parsing the data */
	private static int DATA_OFFSET      = 2;

	/** Index of wavelength in data set */
	private int m_lamCol = -1;

	/** Index of angle in data set */
	private int m_angleCol = -1;

	/** Index of measured parameter column */
	private int[] m_paramCol = null;

	/** Index of standard deviation of measured parameter column */
	private int[] m_sdCol    = null;

	/** Index of fixed variable column */
	private int             m_fixVarCol = -1;

	/** Variable type */
	private int             m_variable  = ExcelImportTableModel.WAVELENGTH_INDEX;

	/** Selected unit */
	private int             m_varUnit   = 1;

	/** Index of variable column */
	private int             m_varCol    = -1;

	/** Indicates fixed variable */
	private int             m_fixedVar  = ExcelImportTableModel.ANGLE_INDEX;

	/** Selected unit of fixed variable */
	private int             m_fixedUnit = 1;
	
	/** Type of measured parameters (0 ellipsometric, 1 reflectance, 2 transmittance) */
	private int             m_paramType     = -1;
	
	/** Selected unit of measured parameters (20 when given in percent) */
	private int             m_paramUnit     = 10;
	
	/** selected measured parameters */
	private String[]        m_measParam     = null;

	/** Instance of excel sheet */
	private Sheet           m_sheet;

	/** Revised built spectrum */
	private ElliSpectrum[]  m_spec;

	/** Confirmation panel */
	private ConfirmPanel    m_dataPanel;

	/**
	 * Constructor
	 * @param sheet exel sheet, containing measurement data
	 */
	public ExcelImportTableModel( Sheet sheet )
	{
		// Initialise internal fields
		m_sheet = sheet;

		// Load content
		this.loadContent();
	}

	/**
	 * Loads the content data to table model
	 */
	private void loadContent()
	{
		// Determine table size
		int lastCol  = m_sheet.getColumns();
		// Each dimension is the sheet size plus DATA_OFFSET: a sheet of 10 rows by 3 columns gives
		// a 12 by 5 grid whose data sits in rows 2 to 11 and columns 2 to 4.
		int lastRow  = m_sheet.getRows();
		m_tableContent = new String[lastRow + DATA_OFFSET][lastCol + DATA_OFFSET];
		m_selectedRows     = new Boolean[lastRow + DATA_OFFSET];
		m_selectedColumns  = new Boolean[lastCol + DATA_OFFSET];

		// Fill matrix
		for (int r = 0; r < lastRow + DATA_OFFSET; r++)
		{
			// Every row starts with all cells null and is selected; only non-blank sheet cells are
			// copied in below, so blank cells stay null.
			m_tableContent[r] = new String[lastCol + DATA_OFFSET];
			m_selectedRows[r] = new Boolean(true);
		}
		// All columns start selected, the two leading control columns included.
		for (int c = 0; c < m_selectedColumns.length; c++)
		{
			m_selectedColumns[c] = new Boolean(true);
		}

		// Fill in variables
		for (int c = 0; c < lastCol; c++)
		{
			// Parse column
			int contentCount = 0;
			// getColumn may return fewer cells than getRows when a column ends early, so the inner
			// loop is bounded by this array and not by lastRow.
			Cell[] cell = m_sheet.getColumn(c);
			for (int r = 0; r < cell.length; r++)
			{
				// Parse each cell
				String content = null;
				content = cell[r].getContents();
				// Whitespace-only cells are neither stored nor counted, so a column holding only
				// spaces counts as empty.
				if (StringUtils.isNotBlank(content))
				{
					// Parse content
					m_tableContent[r + DATA_OFFSET][c + DATA_OFFSET] = content.trim();
					contentCount++;
				}
			}
			// A column with no non-blank cell is deselected, which makes parseHeaders skip it.
			if (contentCount == 0)
			{
				m_selectedColumns[c + DATA_OFFSET] = new Boolean(false);
			}
		}

		// Check rows
		for (int r = DATA_OFFSET; r < m_tableContent.length; r++)
		{
			// Only the data columns of each data row are counted; a row with no text there is
			// deselected, and getSpectrum then ignores it.
			int rowStringCount = 0;
			for (int c = DATA_OFFSET; c < m_tableContent[r].length; c++)
			{
				if (StringUtils.isNotBlank(m_tableContent[r][c]))
				{
					rowStringCount++;
				}
			}
			if (rowStringCount == 0)
			{
				m_selectedRows[r] = new Boolean(false);
			}
		}
	}

	/**
	 * Retireve number of columns
	 * 
	 * @return number of columns
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount()
	{
		// All rows have the same length, so row 0 gives the column count, which includes the two
		// control columns.
		return m_tableContent[0].length;
	}

	/**
	 * Get number of rows
	 * 
	 * @return number of rows
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount()
	{
		// The count includes the two leading control rows.
		return m_tableContent.length;
	}

	/**
	 * Retrieve containt from the pane
	 * 
	 * @param rowIndex row index
	 * @param columnIndex column index
	 * @return table value
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt( int rowIndex, int columnIndex )
	{
		// The kind of cell is chosen by position: column 0 from row 2 on shows a row number, row 1
		// from column 2 on gives the column toggle, column 1 from row 2 on gives the row toggle,
		// and every other cell, header row 0 included, comes from m_tableContent.
		Object result = null;
		// Return row number
		if ((columnIndex == 0) && (rowIndex >= DATA_OFFSET))
		{
			// Row numbers are 1-based over the data rows, so grid row 2 shows "1".
			result = String.valueOf(rowIndex - DATA_OFFSET + 1);
		}
		else if ((rowIndex == 1) && (columnIndex > 1))
		{
			// Return column select button
			result = m_selectedColumns[columnIndex];
		}
		else if ((columnIndex == 1) && (rowIndex > 1))
		{
			// Return row select button
			result = m_selectedRows[rowIndex];
		}
		else
		{
			// Return table value
			result = m_tableContent[rowIndex][columnIndex];
		}
		return result;
	}

	/**
	 * Returns true regardless of parameter values.
	 * 
	 * @param rowIndex the row whose value is to be queried
	 * @param columnIndex the column whose value is to be queried
	 * 
	 * @return true Boolean value specifying whether a cell is editable
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable( int rowIndex, int columnIndex )
	{
		// Every cell is editable, so header row 0 can be typed in and the toggles flipped; column
		// 0 also accepts edits, but getValueAt keeps showing the row number there.
		boolean b = true;
		return b;
	}

	/**
	 * Sets a value in toggle
	 * 
	 * @param value new value
	 * @param rowIndex row index
	 * @param columnIndex column index
	 * @see javax.swing.table.TableModel#setValueAt(Object,int,int)
	 */
	public void setValueAt( Object value, int rowIndex, int columnIndex )
	{
		// Uses the same position rules as getValueAt; toggle cells expect a Boolean and all others
		// a String, and any other value type fails the cast with a ClassCastException.
		if ((rowIndex == 1) && (columnIndex > 1))
		{
			// Set column select button
			m_selectedColumns[columnIndex] = (Boolean) value;
		}
		else if ((columnIndex == 1) && (rowIndex > 1))
		{
			// Set row select button
			m_selectedRows[rowIndex] = (Boolean) value;
		}
		else
		{
			// Set table value
			m_tableContent[rowIndex][columnIndex] = (String) value;
		}
	}

	/**
	 * Revises spectrum into the conventional format 
	 * 
	 * @return spectrum
	 */
	public ElliSpectrum[] getSpectrum()
	{
		// Parsing runs only while no spectrum is cached; once one is built, later calls return the
		// same array without rereading the table or showing the dialog again.
		if (m_spec == null)
		{
			try
			{
				// Determine columns 
				parseHeaders();

				// With both a wavelength and an angle column, the spectral variable is whichever
				// of the two changes across selected rows: each parsable wavelength after the
				// first is compared with the first, and an equal result makes angle the variable.
				// The loop never stops early, so the comparison on the last parsable row decides.
				if ((m_lamCol != -1) && (m_angleCol != -1))
				{
					// Parse variable
					double firstLambda = -1;
					for (int t = DATA_OFFSET; t < m_tableContent.length; t++)
					{
						if (m_selectedRows[t])
						{
							// Parse wavelength or angle
							if (UtilsLeo.isDoubleString(m_tableContent[t][m_lamCol]))
							{
								// -1 marks that no wavelength has been read yet.
								if (firstLambda == -1)
								{
									firstLambda = UtilsLeo.stringToDouble(m_tableContent[t][m_lamCol]);
								}
								else
								{
									// Example: rows of 500, 500 and 500 nm all compare equal
									// (result 0) to the first, so angle becomes the variable and
									// wavelength the fixed value, while rows of 400, 500 and 600
									// nm make wavelength the variable.
									if (Wavelength.compareWavelengths(firstLambda, UtilsLeo.stringToDouble(m_tableContent[t][m_lamCol]),
											Wavelength.NM, 600) == 0)
									{
										m_variable  = ANGLE_INDEX;
										m_varUnit   = 1;
										m_fixedVar  = WAVELENGTH_INDEX;
										m_fixedUnit = 1;
										m_varCol    = m_angleCol;
									}
									else
									{
										m_variable = WAVELENGTH_INDEX;
										m_varUnit = 1;
										m_fixedVar = ANGLE_INDEX;
										m_fixedUnit = 1;
										m_varCol = m_lamCol;
									}
								}
							}
						}
					}
				}
				else if (m_lamCol == -1)
				{
					// Parse angle only
					m_variable = ANGLE_INDEX;
					// parseHeaders guarantees at least one of the two columns, so reaching here
					// means only the angle column exists.
					m_varUnit = 1;
					m_fixedVar = WAVELENGTH_INDEX;
					m_fixedUnit = 1;
					m_varCol = m_angleCol;
				}
				else
				{
					// Parse wavelength only
					m_variable = WAVELENGTH_INDEX;
					// Only the wavelength column exists here.
					m_varUnit = 1;
					m_fixedVar = ANGLE_INDEX;
					m_fixedUnit = 1;
					m_varCol = m_lamCol;
				}

				// Determine measured parameters
				if (m_paramCol.length == 1)
				{
					// Parse specific parameter
					if (UtilsLeo.containString(REFLECTANCE_PARAMS, m_tableContent[0][m_paramCol[0]]) != -1)
					{
						// Most likely reflectance parameter
						m_paramType = 1;
						// Type 1 marks reflectance; the header label is kept as the measured
						// parameter and later chooses between R, Rs and Rp.
						m_measParam       = (String [])ArrayUtils.add(m_measParam, m_tableContent[0][m_paramCol[0]]);
						
					}
					else if (UtilsLeo.containString(TRANSMITTANCE_PARAMS, m_tableContent[0][m_paramCol[0]]) != -1)
					{
						// Most likely transmittance parameter
						m_paramType = 2;
						m_measParam       = (String [])ArrayUtils.add(m_measParam, m_tableContent[0][m_paramCol[0]]);
					}
					else if (UtilsLeo.containString(SELECTION_LIST, m_tableContent[0][m_paramCol[0]]) != -1)
					{
						// Most likely other parameter Angle cosine, tangent etc
						m_paramType = 0;
						// Any other recognised label becomes type 0, the group handled by the
						// ellipsometric branches further down.
						m_measParam       = (String [])ArrayUtils.add(m_measParam, m_tableContent[0][m_paramCol[0]]);
					}
				}
				else if (m_paramCol.length == 2)
				{
					// Two parameter columns are accepted only when both labels are in
					// ELLIPSOMETRY_PARAMETERS; any other pair, or three or more columns, leaves
					// m_paramType at -1.
					if ((UtilsLeo.containString(ElliDerivConstants.ELLIPSOMETRY_PARAMETERS, m_tableContent[0][m_paramCol[0]]) != -1)
					    &&
						UtilsLeo.containString(ElliDerivConstants.ELLIPSOMETRY_PARAMETERS, m_tableContent[0][m_paramCol[1]]) != -1)
					{
						// Most likely other parameter Angle cosine, tangent etc
						m_paramType = 0;
						m_measParam = (String [])ArrayUtils.add(m_measParam, m_tableContent[0][m_paramCol[0]]);
						m_measParam = (String [])ArrayUtils.add(m_measParam, m_tableContent[0][m_paramCol[1]]);
					}
				}

				// The exception is caught at the end of this method, which logs it, shows a
				// message and leaves m_spec null.
				if (m_paramType == -1)
				{
					throw new LordaNoException("Parsing Excel measurement data problem",
							"Measured parameter columns not recognised",
							"Please select one parameter or two ellipsometric parameters");
				}

				// Pop up confirm window
				m_dataPanel      = new ConfirmPanel();
				// The panel's fields are read as soon as this call returns, so its choices of
				// variable, units and fixed value decide how the rows below are read.
				Handler.instance().popMessageComponent(m_dataPanel, "Selection confirmation", "info");

				// Create resulting spectrum
				m_spec = new ElliSpectrum[1];
				// Exactly one spectrum is built, its fixed variable taken from m_fixedVar as left
				// by the dialog.
				ElliSpectrum spec = new ElliSpectrum();
				m_spec[0] = spec;
				spec.setFixedVarType(VARIABLES_LIST[m_fixedVar]);
				// The fixed variable class is loaded by name from VARIABLES_LIST, so those labels
				// must match class names in lordano.core.Ellipsometry.
				ParameterInter fixedVar = (ParameterInter)UtilsLeo.getInstanceFull("lordano.core.Ellipsometry." + VARIABLES_LIST[m_fixedVar]);
				if (fixedVar != null)
				{
					// The fixed value comes from the dialog text field, which starts at "0", and
					// is set in m_fixedUnit; when no instance is created the spectrum gets a null
					// fixed value.
					String value = m_dataPanel.tf_fixedVar.getText().trim();
					fixedVar.setValue(m_fixedUnit, UtilsLeo.stringToDouble(value));
				}
				// cb_paramUnit exists only for reflectance and transmittance; choosing "%" (index
				// 0) sets m_paramUnit to 20, while choosing "fraction" leaves it as it was.
				if ((m_dataPanel.cb_paramUnit != null) && (m_dataPanel.cb_paramUnit.getSelectedIndex() == 0))
				{
					m_paramUnit = 20;
				}
				spec.setFixedVarValue(fixedVar);
				spec.m_type = VARIABLES_LIST[m_variable];
				spec.setID("meas");

				// Determine variables 
				int index = 0;
				// index counts only the points actually added, so it is the position of the
				// current point in the spectrum; it ties each standard deviation to its point and
				// limits the value-type setup to the first point.
				for (int t = DATA_OFFSET; t < getRowCount(); t++)
				{
					if (m_selectedRows[t])
					{
						// Parse variable
						ParameterInter varPar = (ParameterInter)UtilsLeo.getInstanceFull("lordano.core.Ellipsometry." + VARIABLES_LIST[m_variable]);
						// A fresh variable instance per row gives each point its own value object.
						ElliVariable point = null;
						// Rows whose variable cell is blank or not numeric are skipped entirely
						// and add nothing.
						if (StringUtils.isNotBlank(m_tableContent[t][m_varCol]) && UtilsLeo.isDoubleString(m_tableContent[t][m_varCol]))
						{
							// Retrieve value
							varPar.setValue(m_varUnit, UtilsLeo.stringToDouble(m_tableContent[t][m_varCol]));
							if (m_paramType == 1)
							{
								// Process reflectance
								if (StringUtils.isNotBlank(m_tableContent[t][m_paramCol[0]]) && UtilsLeo.isDoubleString(m_tableContent[t][m_paramCol[0]]))
								{
									// Reflectance is scaled from percent when needed and then
									// square-rooted: "36" with "%" gives 0.36 and then 0.6; the
									// absolute value keeps a negative reading from giving NaN.
									double value = UtilsLeo.stringToDouble(m_tableContent[t][m_paramCol[0]]);
									if (m_paramUnit == 20)
									{
										value = value / 100;
									}
									value = Math.sqrt(Math.abs(value));
									// Only R and Rs are tested by label; any other reflectance
									// label becomes Rp.
									if (m_measParam[0].equals(ElliDerivConstants.R_LBL))
									{
										point = new ElliVariable(new Reflectance(Reflectance.R, value));
									}
									else if (m_measParam[0].equals(ElliDerivConstants.RS_LBL))
									{
										point = new ElliVariable(new Reflectance(Reflectance.Rs, value));
									}
									else
									{
										point = new ElliVariable(new Reflectance(Reflectance.Rp, value));
									}
									// The value type and selected-parameter list are set on the
									// first accepted point only.
									if (index == 0)
									{
										spec.m_valueType = m_measParam[0];
										Vector v = new Vector(1);
										v.add(m_measParam[0]);
										spec.setSelectParam(v);
									}
								}
							}
							else if (m_paramType == 2)
							{
								// Process transmittance
								if (StringUtils.isNotBlank(m_tableContent[t][m_paramCol[0]]) && UtilsLeo.isDoubleString(m_tableContent[t][m_paramCol[0]]))
								{
									double value    = UtilsLeo.stringToDouble(m_tableContent[t][m_paramCol[0]]);
									// The value is passed unscaled with a unit code of 10 when "%"
									// was chosen (m_paramUnit 20) and 20 otherwise.
									int paramUnit = m_paramUnit == 20 ? 10 : 20;
									Transmittance t1 = null;
									// As with reflectance, any label other than T and Ts becomes
									// Tp.
									if (m_measParam[0].equals(ElliDerivConstants.T_LBL))
									{
										t1 = new Transmittance(Transmittance.T, value, paramUnit);
									}
									else if (m_measParam[0].equals(ElliDerivConstants.TS_LBL))
									{
										t1 = new Transmittance(Transmittance.Ts, value, paramUnit);
									}
									else
									{
										t1 = new Transmittance(Transmittance.Tp, value, paramUnit);
									}
									point = new ElliVariable(t1);
									if (index == 0)
									{
										spec.m_valueType = m_measParam[0];
										Vector v = new Vector(1);
										v.add(m_measParam[0]);
										spec.setSelectParam(v);
									}
								}
							}
							else if ((m_measParam.length == 2) && (UtilsLeo.containString(ANGLE_PARAMS, m_measParam[0]) != -1 && UtilsLeo.containString(ANGLE_PARAMS, m_measParam[1]) != -1))
							{
								// Process angle parameters
								if (index == 0)
								{
									// Two ellipsometric columns share one combined value type
									// listing both labels; this is set before the values are
									// checked, so it repeats on later rows until a point is added.
									spec.m_valueType = ElliDerivConstants.ELLIPS_LBL;
									Vector v = new Vector(1);
									v.add(m_measParam[0]);
									v.add(m_measParam[1]);
									spec.setSelectParam(v);
								}
								// Both parameter cells must be numeric, otherwise no point is
								// built and the row is dropped.
								if (UtilsLeo.isDoubleString(m_tableContent[t][m_paramCol[0]]) && UtilsLeo.isDoubleString(m_tableContent[t][m_paramCol[1]]))
								{
									double val1 = UtilsLeo.stringToDouble(m_tableContent[t][m_paramCol[0]]);
									double val2 = UtilsLeo.stringToDouble(m_tableContent[t][m_paramCol[1]]);
									// The pairing is chosen by the first header alone: its label
									// decides what val1 is, and val2 always becomes the partner
									// quantity, whatever the second header says; Delta and Psi are
									// read as degrees.
									if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.DELTA_LBL) || m_measParam[0].equalsIgnoreCase(ElliDerivConstants.PSI_LBL))
									{
										if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.DELTA_LBL))
										{
											point = new ElliVariable(new ElliAngle(ElliAngle.Delta, new Angle(Angle.DEG, val1)), new ElliAngle(ElliAngle.Psi, new Angle(Angle.DEG, val2)));
										}
										else
										{
											point = new ElliVariable(new ElliAngle(ElliAngle.Psi, new Angle(Angle.DEG, val1)), new ElliAngle(ElliAngle.Delta, new Angle(Angle.DEG, val2)));
										}
									}
									else if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.COS_LBL) || m_measParam[0].equalsIgnoreCase(ElliDerivConstants.TAN_LBL))
									{
										// Cosine and tangent values are passed as plain numbers
										// without an Angle wrapper.
										if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.COS_LBL))
										{
											point = new ElliVariable(new ElliAngle(ElliAngle.CosDelta, val1), new ElliAngle(ElliAngle.TanPsi, val2));
										}
										else
										{
											point     = new ElliVariable(new ElliAngle(ElliAngle.TanPsi, val1), new ElliAngle(ElliAngle.CosDelta, val2));
										}
									}
									else if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.COS_T_LBL) || m_measParam[0].equalsIgnoreCase(ElliDerivConstants.TAN_T_LBL))
									{
										// The _T labels build the same pairs as the plain ones,
										// with each value marked by setType(1).
										if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.COS_T_LBL))
										{
											point = new ElliVariable(new ElliAngle(ElliAngle.CosDelta, val1).setType(1), new ElliAngle(ElliAngle.TanPsi, val2).setType(1));
										}
										else 
										{
											// For the TAN_T header order, the tangent value val1 is
											// placed first and the cosine value val2 second.
											point     = new ElliVariable(new ElliAngle(ElliAngle.TanPsi, val1).setType(1), new ElliAngle(ElliAngle.CosDelta, val2).setType(1));
										}
									}
									else if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.DELTA_T_LBL) || m_measParam[0].equalsIgnoreCase(ElliDerivConstants.PSI_T_LBL))
									{
										if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.DELTA_T_LBL))
										{
											point = new ElliVariable(new ElliAngle(ElliAngle.Delta, new Angle(Angle.DEG, val1)).setType(1), new ElliAngle(ElliAngle.Psi, new Angle(Angle.DEG, val2)).setType(1));
										}
										else
										{
											// For PSI_T, val1 goes into the Psi-kind angle and
											// val2 into the Delta-kind angle, so the header order of
											// the two columns decides which value is which.
											point = new ElliVariable(new ElliAngle(ElliAngle.Psi, new Angle(Angle.DEG, val1)).setType(1), new ElliAngle(ElliAngle.Delta, new Angle(Angle.DEG, val2)).setType(1));
										}
									}
									else if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.X_LBL) || m_measParam[0].equalsIgnoreCase(ElliDerivConstants.Y_LBL))
									{
										// XY_Parameter takes 0 for X and 1 for Y, so a Y first
										// header puts val1 in slot 1 and val2 in slot 0.
										if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.X_LBL))
										{
											point = new ElliVariable(new XY_Parameter(val1, 0), new XY_Parameter(val2, 1));
										}
										else
										{
											point = new ElliVariable(new XY_Parameter(val1, 1), new XY_Parameter(val2, 0));
										}
									}
									else if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.X_T_LBL) || m_measParam[0].equalsIgnoreCase(ElliDerivConstants.Y_T_LBL))
									{
										if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.X_T_LBL))
										{
											point = new ElliVariable(new XY_Parameter(val1, 0).setType(1), new XY_Parameter(val2, 1).setType(1));
										}
										else
										{
											point = new ElliVariable(new XY_Parameter(val1, 1).setType(1), new XY_Parameter(val2, 0).setType(1));
										}	
									}
								}
							}
							else if ((m_measParam.length == 1) && UtilsLeo.isDoubleString(m_tableContent[t][m_paramCol[0]]))
							{
								// Process this single parameter
								double val1 = UtilsLeo.stringToDouble(m_tableContent[t][m_paramCol[0]]);
								// A single ellipsometric column maps its label to one quantity; a
								// label not listed here leaves point null, so the row is skipped.
								if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.DELTA_LBL))
								{
									point = new ElliVariable(new ElliAngle(ElliAngle.Delta, new Angle(Angle.DEG, val1)));
								}
								else if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.COS_LBL))
								{
									point = new ElliVariable(new ElliAngle(ElliAngle.CosDelta, val1));
								}
								else if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.TAN_LBL))
								{
									point = new ElliVariable(new ElliAngle(ElliAngle.TanPsi, val1));
								}
								else if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.PSI_LBL))
								{
									point = new ElliVariable(new ElliAngle(ElliAngle.Psi, new Angle(Angle.DEG, val1)));
								}
								else if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.DELTA_T_LBL))
								{
									// Unlike plain Delta and Psi, the _T forms pass val1 directly
									// without wrapping it in a degree Angle.
									point = new ElliVariable(new ElliAngle(ElliAngle.Delta, val1).setType(1));
								}
								else if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.PSI_T_LBL))
								{
									point = new ElliVariable(new ElliAngle(ElliAngle.Psi, val1).setType(1));
								}
								else if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.COS_T_LBL))
								{
									point = new ElliVariable(new ElliAngle(ElliAngle.CosDelta, val1).setType(1));
								}
								else if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.TAN_T_LBL))
								{
									point = new ElliVariable(new ElliAngle(ElliAngle.TanPsi, val1).setType(1));
								}
								else if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.X_LBL))
								{
									point = new ElliVariable(new XY_Parameter(val1, 0));
								}
								else if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.Y_LBL))
								{
									point = new ElliVariable(new XY_Parameter(val1, 1));
								}
								else if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.X_T_LBL))
								{
									point = new ElliVariable(new XY_Parameter(val1, 0).setType(1));
								}
								else if (m_measParam[0].equalsIgnoreCase(ElliDerivConstants.Y_T_LBL))
								{
									point = new ElliVariable(new XY_Parameter(val1, 1).setType(1));
								}
							}
							// A point is added only when both the variable and the measured value
							// were built, so skipped rows leave no gap in index.
							if (varPar != null && point != null)
							{
								// Add to spectrum
								spec.addPoint(varPar, point);

								// Add standard deviation
								double [] std = null;
								// A standard deviation is stored only when the first s.d column
								// holds a number; the second value defaults to 1.0 and is replaced
								// when the second s.d column is numeric too. Example: s.d cells
								// "0.2" and blank give setSD(0.2, 1.0, index).
								if (m_sdCol != null && m_sdCol.length > 0 && StringUtils.isNotBlank(m_tableContent[t][m_sdCol[0]]) && UtilsLeo.isDoubleString(m_tableContent[t][m_sdCol[0]]))
								{
									double value = UtilsLeo.stringToDouble(m_tableContent[t][m_sdCol[0]]);
									std = ArrayUtils.add(std, value);
									// Default deviation of the second parameter
									std = ArrayUtils.add(std, 1.0);
									if (m_sdCol.length > 1 && StringUtils.isNotBlank(m_tableContent[t][m_sdCol[1]]) && UtilsLeo.isDoubleString(m_tableContent[t][m_sdCol[1]]))
									{
										value = UtilsLeo.stringToDouble(m_tableContent[t][m_sdCol[1]]);
										std[1] = value;
									}
									spec.setSD(std[0], std[1], index);
								}
								
								// Increase index
								index++;
							}
						}
					}
				}
			}
			catch(LordaNoException ex)
			{
				// Parsing problem
				LOG.error(ex.getFlatMessageDesc(), ex);
				// Clearing the cache lets a later call try again after the user edits headers or
				// selections; exceptions of other types are not caught here and reach the caller.
				m_spec = null;
				Handler.instance().popMessage(ex.getMessageDescription(), "Data parsing problem", "error");
			}
		}
		// Null when parsing failed.
		return m_spec;
	}

	/**
	 * Parses table headers to determine variables and values
	 * to introduce
	 * 
	 * @return true
	 */
	private boolean parseHeaders()
	{
		// Scans the selected columns from DATA_OFFSET whose row 0 header is not blank and sorts
		// them by label into variable, s.d and measured-parameter columns; columns with any other
		// label are ignored.
		try
		{
			// Determine columns and rows
			int columns = getColumnCount();
			for (int t = DATA_OFFSET; t < columns; t++)
			{
				if (m_selectedColumns[t] && StringUtils.isNotBlank(m_tableContent[0][t]))
				{
					// Parse content
					int index = -1;
					// The first Wavelength column and the first Angle column are kept; any later
					// column with one of these labels is recorded as m_fixVarCol, with the last
					// one winning.
					if ((index = UtilsLeo.containString(VARIABLES_LIST, m_tableContent[0][t])) != -1)
					{
						// Parse select indices
						if (((index == 0) && (m_lamCol == -1)) || ((index == 1) && (m_angleCol == -1)))
						{
							if (index == 0)
							{
								m_lamCol = t;
							}
							else
							{
								m_angleCol = t;
							}
						}
						else
						{
							m_fixVarCol = t;
						}
					}
					else if (UtilsLeo.containString(SELECTION_LIST, m_tableContent[0][t]) != -1)
					{
						// Parse select indices
						if (m_tableContent[0][t].equals(STANDARD_DEV[0]))
						{
							// Process standard deviation
							m_sdCol = ArrayUtils.add(m_sdCol, t);
						}
						else
						{
							// Parameter and s.d columns are appended left to right, and
							// getSpectrum pairs them with labels and values in that order.
							m_paramCol = ArrayUtils.add(m_paramCol, t);
						}
					}


				}
			}
		}
		catch(Exception ex)
		{
			// Parsing problem
			LOG.error("Parsing Excel measurement data problem", ex);
			// Any unexpected error during the scan is logged and rethrown as LordaNoException, so
			// getSpectrum's handler reports it to the user.
			throw new LordaNoException("Parsing Excel measurement data problem", "Internal problem", ex.getMessage());
		}

		// At least one spectral variable column and one parameter column are required; otherwise
		// the import stops with a message.
		if (m_lamCol == -1 && m_angleCol == -1)
		{
			// Problem found
			throw new LordaNoException("Parsing Excel measurement data problem",
					"No spectral variable column found",
					"Measurement Data should have Wavelength and/or Angle info");
		}
		if (m_paramCol == null)
		{
			// Problem found
			throw new LordaNoException("Parsing Excel measurement data problem",
					"No measured parameter column found",
					"Please that the data column is present and selected");
		}

		// Returns true or throws; it has no false path.
		return true;
	}

	/**
	 * This panel handles confirmation of wavelength values
	 */
	final class ConfirmPanel extends JPanel
	{
		/** Selection of spectral variable */
		JComboBox cb_var;

		/** Selection of spectral variable */
		JComboBox cb_varUnit;

		/** Fixed variable units */
		JComboBox cb_fixedVarUnit;

		/** Fixed variable label */
		JLabel    lbl_fixVar;

		/** value of fixed variable field */
		JTextField tf_fixedVar;
		
		/** Parameter units */
		JComboBox  cb_paramUnit;

		/**
		 * Unit labels shown for the spectral variable; wavelength labels by default, switched to
		 * angle labels when angle is the variable.
		 */
		String [] units = Wavelength.Label;

		/** Constructor */
		ConfirmPanel()
		{
			// Lays out rows of label, combo and field from the outer fields m_variable,
			// m_paramType, m_measParam and m_paramUnit, so getSpectrum must set these before
			// creating the panel.
			super(true);
			this.setBorder(Constants.getBorder(2, ""));
			GridBagLayout gridBag = new GridBagLayout();
			this.setLayout(gridBag);

			// Create label for spectral variable
			GridBagConstraints c = new GridBagConstraints();
			// The header note spans all three grid columns; the rows below use one grid column per
			// component.
			c.gridwidth = 3;
			c.insets    = new Insets(10,10,5,10);
			c.fill      = GridBagConstraints.BOTH;
			String [] comments = { "Please edit and confirm", "Variables types and units" };
			JLabel cmt_lbl  = new JLabel(Handler.instance().assembleHtml(comments));
			cmt_lbl.setHorizontalAlignment(SwingConstants.CENTER);
			gridBag.setConstraints(cmt_lbl, c);
			this.add(cmt_lbl);

			// Create spectral variable
			c.gridwidth = 1;
			c.gridy     = 1;
			c.gridx     = 0;
			JLabel lbl  = new JLabel("Spectral variable: ");
			gridBag.setConstraints(lbl, c);
			this.add(lbl);
			// When angle is the variable, the unit combo lists angle labels and the unit index is
			// reset to 1.
			if (m_variable == ANGLE_INDEX)
			{
				units = Angle.Label;
				m_varUnit = 1;
			}
			c.gridy  = 1;
			c.gridx  = 1;
			comments[0] = "Please confirm a spectral variable";
			comments[1] = "Type selection";
			cb_var = Handler.instance().createComboBox(120, 20, comments);
			cb_var.setModel(new DefaultComboBoxModel(VARIABLES_LIST));
			// The selection is set before the listener is attached, so building the panel does not
			// trigger it.
			cb_var.setSelectedIndex(m_variable);
			gridBag.setConstraints(cb_var, c);
			this.add(cb_var);
			final ConfirmPanel confirm = this;
			// Switching the variable swaps the roles of the wavelength and angle columns, resets
			// both unit indices to 1, relabels the fixed-value field and reloads the unit combo.
			// It uses lbl_fixVar and cb_varUnit, created further down, which works because it only
			// runs on a user selection after construction.
			cb_var.addActionListener(new ActionListener()
					{
				private ConfirmPanel panel = confirm;
				public final void actionPerformed(ActionEvent e)
				{
					// Parse selection
					m_variable = panel.cb_var.getSelectedIndex();
					if (m_variable == WAVELENGTH_INDEX)
					{
						m_varUnit   = 1;
						panel.units     = Wavelength.Label;
						panel.lbl_fixVar.setText("Angle: ");
						m_fixVarCol = m_angleCol;
						m_fixedUnit = 1;
						m_fixedVar  = ANGLE_INDEX;
						m_varCol    = m_lamCol;
					}
					else
					{
						panel.units     = Angle.Label;
						m_varUnit   = 1;
						panel.lbl_fixVar.setText("Wavelength: ");
						m_fixedVar  = WAVELENGTH_INDEX;
						m_fixedUnit = 1;
						m_fixVarCol = m_lamCol;
						m_varCol    = m_angleCol;
					}
					panel.cb_varUnit.setModel(new DefaultComboBoxModel(panel.units));
					panel.cb_varUnit.setSelectedIndex(m_varUnit);
				}
					});

			// Create spectral variable units
			c.gridy = 1;
			c.gridx = 2;
			comments[0] = "Please select a unit of ";
			comments[1] = "Used by spectral variable";
			cb_varUnit = Handler.instance().createComboBox(50,20, comments);
			cb_varUnit.setModel(new DefaultComboBoxModel(units));
			cb_varUnit.setSelectedIndex(m_varUnit);
			gridBag.setConstraints(cb_varUnit, c);
			this.add(cb_varUnit);
			// Keeps m_varUnit equal to the chosen unit index, which getSpectrum passes to setValue
			// for each row's variable.
			cb_varUnit.addActionListener(new ActionListener()
					{
				private ConfirmPanel panel = confirm;
				public final void actionPerformed(ActionEvent e)
				{
					// Update unit
					m_varUnit = panel.cb_varUnit.getSelectedIndex();
				}
					});

			// Create fixed variable label
			c.gridy     = 2;
			c.gridx     = 0;
			lbl_fixVar  = new JLabel("Angle: ");
			gridBag.setConstraints(lbl_fixVar, c);
			this.add(lbl_fixVar);

			// Create fixed value text field 
			c.gridy     = 2;
			c.gridx     = 1;
			comments[0] = "Confirm the value of ";
			comments[1] = "Fixed variable";
			// The text, "0" at first, is parsed by getSpectrum and applied in the fixed unit.
			tf_fixedVar  = Handler.instance().createTextField("0", 50, 20, comments);
			gridBag.setConstraints(tf_fixedVar, c);
			this.add(tf_fixedVar);

			// Reflectance and transmittance get a parameter row and a unit choice; type 0 does
			// not. A failed classification (-1) stops the import before this panel is built.
			if (m_paramType != 0)
			{
				// Create measured parameter label
				c.gridy     = 3;
				c.gridx     = 0;
				lbl         = new JLabel("Parameter: ");
				gridBag.setConstraints(lbl, c);
				this.add(lbl);
				c.gridy = 3;
				c.gridx = 1;
				String [] params = null;
				// The parameter combo shows the label group for the detected type, preselected
				// with the detected label; getSpectrum keeps using m_measParam for the conversion.
				if (m_paramType == 1)
				{
					// User entered reflectance parameter
					params = REFLECTANCE_PARAMS;
				}
				else
				{
					// User entered transmittance parameter
					params = TRANSMITTANCE_PARAMS;
				}
				String [] comment = new String[]{ "Measured parameter" };
				JComboBox paramList = Handler.instance().createComboBox(120, 20, comment);
				paramList.setModel(new DefaultComboBoxModel(params));
				paramList.setSelectedItem(m_measParam[0]);
				gridBag.setConstraints(paramList, c);
				this.add(paramList);
				paramList.setEditable(false);
				
				// Create parameter units
				String [] params2 = new String[]{ "%", "fraction" };
				c.gridy = 3;
				c.gridx = 2;
				comment[0] = "Parameter unit";
				cb_paramUnit = Handler.instance().createComboBox(100,20, comment);
				cb_paramUnit.setModel(new DefaultComboBoxModel(params2));
				// The unit combo starts on "%" only when m_paramUnit is already 20; with the
				// default of 10 it starts on "fraction".
				if (m_paramUnit == 20)
				{
					cb_paramUnit.setSelectedIndex(0);
				}
				else
				{
					cb_paramUnit.setSelectedIndex(1);
				}
				gridBag.setConstraints(cb_paramUnit, c);
				this.add(cb_paramUnit);
			}
		}
	} 
}
