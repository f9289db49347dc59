package lordano.utils.table;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliParameter;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Handler;
import lordano.utils.Sorter;
import lordano.utils.UtilsLeo;
import lordano.utils.myVector;

/**
 * Table model that lists the points of measured spectra, one or two rows per point.
 */
public class MeasSpectraTableModel extends AbstractTableModel {
	private static Category log = Category.getInstance("lordano.utils.table.MeasSpectraTableModel");

	public static final String[] ParametersList = { ElliDerivConstants.R_LBL,
			ElliDerivConstants.RP_LBL, ElliDerivConstants.RS_LBL,
			ElliDerivConstants.DELTA_LBL, ElliDerivConstants.PSI_LBL,
			ElliDerivConstants.COS_LBL, ElliDerivConstants.TAN_LBL,
			ElliDerivConstants.X_LBL, ElliDerivConstants.Y_LBL,
			ElliDerivConstants.RP_LBL, ElliDerivConstants.T_LBL,
			ElliDerivConstants.TP_LBL, ElliDerivConstants.TS_LBL,
			ElliDerivConstants.PHASE_RP_LBL, ElliDerivConstants.PHASE_RS_LBL,
			ElliDerivConstants.PHASE_TP_LBL, ElliDerivConstants.PHASE_TS_LBL, ElliDerivConstants.DELTA_T_LBL,
			ElliDerivConstants.PSI_T_LBL,
			ElliDerivConstants.COS_T_LBL, ElliDerivConstants.TAN_T_LBL,
	ElliDerivConstants.X_T_LBL, ElliDerivConstants.Y_T_LBL};

	private static int defaultRowCount = 15;

	public final static int NUMBER = 0;

	public final static int USE = 1;

	public final static int WAVELENGTH = 2;

	public final static int AOI = 3;

	public final static int PARAMETER = 4;

	public final static int VALUE = 5;

	public final static int SD = 6;

	public final static int WEIGHT = 7;

	private static String[] columnNames = { "#", "Use", "Wavelength, nm",
		"AOI, deg", "Parameter", "Value", "S.D.", "Weight" };

	private ElliSpectrum[] m_spectra;

	private String[][] m_tableData;

	private int m_loadedRows;

	private HashMap m_editMap;

	private int m_sign_digit = 2;

	private boolean m_isChanged;

	private boolean m_editable;

	private int m_rowSpecMap[][];
	private EditValidator m_analyzer;

	public MeasSpectraTableModel(ElliSpectrum[] spectra) {
		this();
		setSpectra(spectra);
	}//public MeasSpectraTableModel(ElliSpectrum[] spectra) {

	public MeasSpectraTableModel() {
		reset();
	}//public MeasSpectraTableModel() {

	private void reset() {
		m_isChanged = false;
		m_editable = false;
		m_spectra = null;
		m_editMap = new HashMap();
		allocateRows();
		m_loadedRows = 0;
	}//private void reset() {

	public boolean isTableEditable() {
		return m_editable;
	}//public boolean isTableEditable() {

	public void setEditable(boolean editable) {
		m_editable = editable;
	}//public void setEditable(boolean editable) {

/**
 * Returns Range of rows in this table that correspondes to the spectrum
 * @param specNum 0..m_spectra.length - 1
 * @return first and last row of the spectrum, or null if there are no spectra
 */
public int[] getRowRange(int specNum) {
	int start_index = 0;
	int[] range = null;
	int val;

	if (m_spectra!= null){
		range = new int[2];

		// Walks all spectra up to specNum to accumulate the start row; specNum must be below
		// m_spectra.length.
		for (int i = 0; i <= specNum; i++){
			range[0] = start_index;
			// Counts two rows per point for ellipsometry and the ELLIPS_T_LBL type, and for T_LBL
			// one row per selected parameter, at most three, as fillSpectrumRows writes them; this
			// rule is separate from the one in mapSpecToRows.
			if ((m_spectra[i].m_valueType.equalsIgnoreCase(
				"ellipsometry")) ||
				(m_spectra[i].m_valueType.equals(ElliDerivConstants.ELLIPS_T_LBL)))
				val = 2*m_spectra[i].getSize();
			else if (m_spectra[i].m_valueType.equals(ElliDerivConstants.T_LBL))
				val = Math.min(m_spectra[i].getSelectParam().size(), 3)*m_spectra[i].getSize();
			else
				val = m_spectra[i].getSize();
			start_index += val;
			range[1] = start_index - 1;
		}//for (int i = 0; i <= specNum; i++){
	//This should be from 0 to number of rows in the table
	}//if (m_spectra != null){
	return range;
}//public int[] getRowRange(int specNum) {

	public void addRow() {
		int oldSize = getRowCount();
		int cSize = columnNames.length;
		String[][] temp = new String[oldSize + 1][cSize];
		for (int i = 0; i < oldSize; i++)
			System.arraycopy(m_tableData[i], 0, temp[i], 0, cSize);
		Arrays.fill(temp[oldSize], "");
		temp[oldSize][USE] = "false";

		m_tableData = temp;
		m_editable = true;
		fireTableRowsInserted(oldSize, oldSize);
	}//public void addRow() {

	public void clear() {
		reset();
		super.fireTableDataChanged();
	}//public void clear() {

	public void setSpectra(ElliSpectrum[] spectra) {
		m_spectra = spectra;
		buildTableData();
		m_editable = false;
		// The event goes out before the row map is rebuilt, so listeners that read rows during
		// this event see the new data with the previous spectrum-to-row map.
		super.fireTableDataChanged();
		// Every row built from the spectra counts as loaded; rows added later by addRow lie at or
		// beyond this index and are turned into new spectra by setDataToSpec.
		m_loadedRows = m_tableData.length;
		mapSpecToRows();
		m_analyzer = new EditValidator();
	}//public void setSpectra(ElliSpectrum[] spectra) {

	public void addSpectra(ElliSpectrum[] spec) {
		ElliSpectrum[] temp;
		int newSize;
		if (m_spectra != null && m_spectra.length > 0){
			newSize = m_spectra.length + spec.length;
			temp = new ElliSpectrum[newSize];
			System.arraycopy(m_spectra, 0, temp, 0, m_spectra.length);
			System.arraycopy(spec, 0, temp, m_spectra.length, spec.length);
			setSpectra(temp);
		}//if (m_spectra!=null && m_spectra.length > 0){
		else
			setSpectra(spec);
	}//public void addSpectra(ElliSpectrum[] spec) {

	@Override
	public void fireTableDataChanged(){
		// Rebuilds rows, row map and validator from m_spectra before notifying, so any caller that
		// fires this event also discards unsaved cell text.
		buildTableData();
		m_loadedRows = m_tableData.length;
		mapSpecToRows();
		m_analyzer = new EditValidator();
		super.fireTableDataChanged();
	}//public void fireTableDataChanged(){

	private void buildTableData() {
		if (m_spectra == null)
			return;

		int numRows = 0;
		// The row count must match what fillSpectrumRows writes, since m_tableData is sized from
		// it and filling beyond it throws.
		for(int i = 0; i < m_spectra.length; i++){
			//for elipsometry and transmission we show 2 rows for 1 point
			//for T_LBL one per selected parameter, at most three; for any othe, one row per point
			if (m_spectra[i].m_valueType.equalsIgnoreCase(
				"ellipsometry") ||
				(m_spectra[i].m_valueType.equalsIgnoreCase("Transmission")) ||
				(m_spectra[i].m_valueType.equals(ElliDerivConstants.ELLIPS_T_LBL)))
				numRows += m_spectra[i].getSize()*2;
			else if (m_spectra[i].m_valueType.equals(ElliDerivConstants.T_LBL))
				numRows += Math.min(m_spectra[i].getSelectParam().size(), 3)*m_spectra[i].getSize();
			else
				numRows += m_spectra[i].getSize();
			log.info("Num Rows= " + numRows);
		}//for(int i = 0; i < m_spectra.length; i++){

		m_tableData = new String[numRows][columnNames.length];

		int currentRow = 0;
		// Each call returns the row after the last one it filled, so spectra occupy consecutive
		// row blocks in array order.
		for(int i = 0; i < m_spectra.length; i++)
			currentRow = fillSpectrumRows(m_spectra[i], currentRow);
	}//private void buildTableData() {

	/**
	 * Fills the rows for every point of one spectrum starting at currentRow and returns the next
	 * free row.
	 */
	private int fillSpectrumRows(ElliSpectrum spectrum, int currentRow) {
		int numPoints = spectrum.getSize();
		int r = currentRow;
		for (int i = 0; i < numPoints; i++){
			fillRowFields(i, r, spectrum);
			// The first two selected parameters name the rows of a two-row point, so the selection
			// must hold at least as many entries as rows written.
			Vector vSelection = spectrum.getSelectParam();
			double[] weight = spectrum.getWeight(i);
			double[] sd = spectrum.getSD(i);

			if ((spectrum.m_valueType.equalsIgnoreCase(
				"ellipsometry"))||(
					spectrum.m_valueType.equals(ElliDerivConstants.ELLIPS_T_LBL))){
				//in case of ellipsometry - we are getting 2 values per point
				String parameter = (String)vSelection.get(0);
				m_tableData[r][PARAMETER] = parameter;
				int id = ElliDerivConstants.convertType(parameter);

				// Type -4 values are read with getValue2(100) and shown with the angle digit
				// count.
				if (ElliDerivConstants.parameterOfType(id, ElliDerivConstants.ELLI_ANGLE_TRIG))
					m_tableData[r][VALUE] = UtilsLeo.trimDoubleToString(
						spectrum.getValueObject(i).getValue(id).getValue2(100),
						ElliAngle.getSDigit(2, 0));
				else if (ElliDerivConstants.parameterOfType(id, ElliDerivConstants.PSEUDO_NK)){
					ElliVariable temp = (ElliVariable)spectrum.getValueObject(i);
					ElliParameter comp = temp.getValue(id);
					m_tableData[r][VALUE] = UtilsLeo.trimDoubleToString(
						comp.getValue2(id), comp.getSignDigit(id));
				}//else if (ElliDerivConstants.parameterOfType(id, -10)){
				else{
					ElliParameter value = spectrum.getValueObject(i).getValue(id);
					double val = value.getValue2();
					m_tableData[r][VALUE] = UtilsLeo.trimDoubleToString(val, value.getSignDigit(id));
				}//else
				m_tableData[r][WEIGHT] = String.valueOf(weight[0]);
				m_tableData[r][SD] = UtilsLeo.trimDoubleToString(sd[0], 4);

				// Second row of the same point; it repeats wavelength, AOI and Use, and takes the
				// second weight and S.D.
				r++;
				//start filling second row
				fillRowFields(i, r, spectrum);
				parameter = (String)vSelection.get(1);
				m_tableData[r][PARAMETER] = parameter;
				id = ElliDerivConstants.convertType(parameter);

				if (ElliDerivConstants.parameterOfType(id, ElliDerivConstants.ELLI_ANGLE_TRIG))
					m_tableData[r][VALUE] = UtilsLeo.trimDoubleToString(
					spectrum.getValueObject(i).getValue(id).getValue2(100),
					ElliAngle.getSDigit(2, 0));
				else if (ElliDerivConstants.parameterOfType(id, ElliDerivConstants.PSEUDO_NK)){
					ElliVariable temp = (ElliVariable)spectrum.getValueObject(i);
					ElliParameter comp = temp.getValue(id);
					m_tableData[r][VALUE] = UtilsLeo.trimDoubleToString(
						comp.getValue2(id), comp.getSignDigit(id));
				}//else if (ElliDerivConstants.parameterOfType(id, -10)){
				else{
					ElliParameter value = spectrum.getValueObject(i).getValue(id);
					double val = value.getValue2();
					m_tableData[r][VALUE] = UtilsLeo.trimDoubleToString(val, value.getSignDigit(id));
				}//else
				m_tableData[r][WEIGHT] = String.valueOf(weight[1]);
				m_tableData[r][SD] = UtilsLeo.trimDoubleToString(sd[1], 4);
			}//(spectrum.type.equalsIgnoreCase("ellipsometry") ||
			else if ((ElliDerivConstants.parameterOfType(spectrum.m_valueType, ElliDerivConstants.ELLI_ANGLE)) ||
				(ElliDerivConstants.parameterOfType(spectrum.m_valueType, ElliDerivConstants.XY_TYPE))
				){
				m_tableData[r][PARAMETER] = spectrum.m_valueType;
				int id = ElliDerivConstants.convertType(spectrum.m_valueType);
				ElliParameter value = spectrum.getValueObject(i).getValue(id);
				m_tableData[r][VALUE] = UtilsLeo.trimDoubleToString(value.getValue2(), value.getSignDigit(id));
				m_tableData[r][WEIGHT] = String.valueOf(weight[0]);
				m_tableData[r][SD] = UtilsLeo.trimDoubleToString(sd[0], 4);
			}//else if (ElliDerivConstants.parameterOfType(spectrum.m_valueType, -3) ||
			else if (ElliDerivConstants.parameterOfType(spectrum.m_valueType, ElliDerivConstants.ELLI_ANGLE_TRIG)){
				int id = ElliDerivConstants.convertType(spectrum.m_valueType);
				m_tableData[r][PARAMETER] =  spectrum.m_valueType;
				spectrum.getValueObject(i).getValue(id);
				m_tableData[r][VALUE] = UtilsLeo.trimDoubleToString(
					spectrum.getValueObject(i).getValue(id).getValue2(100), ElliAngle.getSDigit(2, 0));
				m_tableData[r][WEIGHT] = String.valueOf(weight[0]);
				m_tableData[r][SD] = UtilsLeo.trimDoubleToString(sd[0], 4);
			}//else if (ElliDerivConstants.parameterOfType(spectrum.m_valueType, -4)){
			else if (ElliDerivConstants.parameterOfType(spectrum.m_valueType, ElliDerivConstants.REFLECTANCE) ||
				spectrum.m_valueType.equals(ElliDerivConstants.NR_LBL)){
				int id = ElliDerivConstants.convertType(spectrum.m_valueType);
				// NR_LBL spectra are listed under the R_LBL parameter name so the row reads as
				// plain reflectance.
				if (spectrum.m_valueType.equals(ElliDerivConstants.NR_LBL))
					m_tableData[r][PARAMETER] = ElliDerivConstants.R_LBL;
	      else
				  m_tableData[r][PARAMETER] =  spectrum.m_valueType;
				ElliParameter value = spectrum.getValueObject(i).getValue(id);
				m_tableData[r][VALUE] = UtilsLeo.trimDoubleToString(value.getValue2(), value.getSignDigit(20));
				m_tableData[r][WEIGHT] = String.valueOf(weight[0]);
				// S.D. is shown multiplied by 100 for reflectance and transmission rows; 0.005 is
				// shown as 0.5.
				m_tableData[r][SD] = UtilsLeo.trimDoubleToString(sd[0]*100, 4);
			}//else if (ElliDerivConstants.parameterOfType(spectrum.m_valueType, 1) ||
			else if (ElliDerivConstants.parameterOfType(spectrum.m_valueType, ElliDerivConstants.PHASE_ANGLE)){
				m_tableData[r][PARAMETER] =  spectrum.m_valueType;
				int id = ElliDerivConstants.convertType(spectrum.m_valueType);
				ElliParameter value = spectrum.getValueObject(i).getValue(id);
				m_tableData[r][VALUE] = UtilsLeo.trimDoubleToString(value.getValue2(), value.getSignDigit(1));
				m_tableData[r][WEIGHT] = String.valueOf(weight[0]);
				m_tableData[r][SD] = UtilsLeo.trimDoubleToString(sd[0], 4);
			}//else if (ElliDerivConstants.parameterOfType(spectrum.m_valueType, -5)){
			else if (ElliDerivConstants.parameterOfType(spectrum.m_valueType, ElliDerivConstants.TRANSMISSION)){
				//this is transmission - two values
				if  (spectrum.m_valueType.equals(ElliDerivConstants.T_LBL)){
					String parameter = (String)vSelection.get(0);
					int id = ElliDerivConstants.convertType(parameter);
					m_tableData[r][PARAMETER] =  parameter;
					ElliParameter value = spectrum.getValueObject(i).getValue(id);
					m_tableData[r][VALUE] = UtilsLeo.trimDoubleToString(value.getValue2(), value.getSignDigit(20));
					m_tableData[r][WEIGHT] = String.valueOf(weight[0]);
					m_tableData[r][SD] = UtilsLeo.trimDoubleToString(sd[0]*100, 4);
				//If we have 2 transmission values
					if (vSelection.size() > 1){
						r++;   //Fill the 2nd row for the same point
						fillRowFields(i, r, spectrum);
						parameter = (String)vSelection.get(1);
						id = ElliDerivConstants.convertType(parameter);
						m_tableData[r][PARAMETER] =  parameter;
						value = spectrum.getValueObject(i).getValue(id);
						m_tableData[r][VALUE] = UtilsLeo.trimDoubleToString(value.getValue2(), value.getSignDigit(20));
						m_tableData[r][WEIGHT] = String.valueOf(weight[1]);
						m_tableData[r][SD] = UtilsLeo.trimDoubleToString(sd[1]*100, 4);
					}//if (vSelection.size() > 1){
					// A third row is written only when three or more parameters are selected; it
					// reads the third selected parameter and shares the second weight and S.D.
					if (vSelection.size() > 2){
						r++;   //Fill one more row for the same point
						fillRowFields(i, r, spectrum);
						parameter = (String)vSelection.get(2);
						id = ElliDerivConstants.convertType(parameter);
						m_tableData[r][PARAMETER] =  parameter;
						value = spectrum.getValueObject(i).getValue(id);
						m_tableData[r][VALUE] = UtilsLeo.trimDoubleToString(value.getValue2(), value.getSignDigit(20));
						m_tableData[r][WEIGHT] = String.valueOf(weight[1]);
						m_tableData[r][SD] = UtilsLeo.trimDoubleToString(sd[1]*100, 4);
					}//if (vSelection.size() > 2){
				}//if (spectrum.m_valueType.equals(ElliDerivConstants.T_LBL)){
				else if (spectrum.m_valueType.equals(ElliDerivConstants.NT_LBL)){
					//This is transmission - 1 values
					m_tableData[r][PARAMETER] =  ElliDerivConstants.T_LBL;
					int id = ElliDerivConstants.convertType(spectrum.m_valueType);
					ElliParameter value = spectrum.getValueObject(i).getValue(id);
					m_tableData[r][VALUE] = UtilsLeo.trimDoubleToString(value.getValue2(), value.getSignDigit(20));
					m_tableData[r][WEIGHT] = String.valueOf(weight[0]);
					m_tableData[r][SD] = UtilsLeo.trimDoubleToString(sd[0]*100, 4);
				}//if (spectrum.m_valueType.equals(ElliDerivConstants.NT_LBL)){
			}
			// Moves past the last row written for this point, so two-row points advance r by two
			// in total.
			r++;
		}//for (int i = 0; i < numPoints; i++){
		return r;
	}//private int fillSpectrumRows(ElliSpectrum spectrum, int currentRow) {

	/**
	 * Writes the columns shared by every row of a point: row number, Use flag, wavelength and AOI.
	 */
	private void fillRowFields(int point, int row, ElliSpectrum spectrum){
		m_tableData[row][NUMBER] = String.valueOf(row+1);
		m_tableData[row][USE] = String.valueOf(spectrum.isSelected(point));

		// The fixed variable of the spectrum fills one of the two columns for all its rows; the
		// per-point variable fills the other.
		if (spectrum.getFixedVarType().equalsIgnoreCase("Wavelength")){
			m_tableData[row][WAVELENGTH] = UtilsLeo.trimDoubleToString(
				spectrum.getFixedVarValue().getValue1(1), 2);
			m_tableData[row][AOI] = UtilsLeo.trimDoubleToString(
				spectrum.getVarObject(point).getValue1(1), 2);
		}//if (spectrum.getFixedVarType().equalsIgnoreCase("Wavelength")){
		else{
			m_tableData[row][WAVELENGTH] = UtilsLeo.trimDoubleToString(
				spectrum.getVarObject(point).getValue1(1), 2);
			m_tableData[row][AOI] = UtilsLeo.trimDoubleToString(
				spectrum.getFixedVarValue().getValue1(1), 2);
		}//else{
	}//private void fillRowFields(int point, int row, ElliSpectrum spectrum){

	@Override
	public void setValueAt(Object value, int row, int col){
		if (m_tableData == null)
			allocateRows();

		// Checking Use on a row with empty S.D. or Weight fills them with 1.0 and marks them
		// edited, so the row later passes validation.
		if (col == USE){
			m_tableData[row][col] = String.valueOf(((Boolean)value).booleanValue());
			//reflectance and transmission has sd and weight
			if (m_tableData[row][SD].equals("")){
				m_tableData[row][SD] = "1.0";
				markEdited(row, SD);
			}//if (m_tableData[row][SD].equals("")){
			if (m_tableData[row][WEIGHT].equals("")){
				m_tableData[row][WEIGHT] = "1.0";
				markEdited(row, WEIGHT);
			}//if (m_tableData[row][WEIGHT].equals("")){
		}//if (col == USE)
		else {
			// An unchanged value is ignored so the cell is not marked edited.
			if (((String)value).equals(m_tableData[row][col]))
				return;

			// Only loaded rows go through this path; wavelength and AOI of added rows are stored
			// below without checking.
			if (m_editable == true &&
				(col == WAVELENGTH || col == AOI) && row < m_loadedRows ) {
				//Before we actually changed the value - we need to validate it!
				String oldValue = m_tableData[row][col];
				m_tableData[row][col] = (String)value;
				String c = (String)value;
				boolean isValidEdit = true;
				int specNum = mapRowToPoint(row)[0];
				log.info("Spec index= " + specNum);
				//If we are editing the fixed var, it is changed in all rows of the spectrum
				if ( (col == WAVELENGTH && m_spectra[specNum].getFixedVarType().
					equalsIgnoreCase("wavelength")) ||
					(col == AOI && m_spectra[specNum].getFixedVarType().
					equalsIgnoreCase("angle"))){
					isValidEdit = m_analyzer.validateCell(row, col);
					if (isValidEdit){
						log.info("start row= " + m_rowSpecMap[specNum][0] +
							" end row= " +  m_rowSpecMap[specNum][1]);
						for (int i = m_rowSpecMap[specNum][0];
							i <= m_rowSpecMap[specNum][1]; i++)
							m_tableData[i][col] = c;

						fireTableChanged(new TableModelEvent(this,
							m_rowSpecMap[specNum][0],
							m_rowSpecMap[specNum][1], col));
					}//if (isValidEdit){
				}//if (m_spectra[specNum...
				// An invalid edit restores the previous text; the cell is still marked edited
				// below.
				if (!isValidEdit)
					m_tableData[row][col] = oldValue;
			}//if (m_editable == true && (col == WAVELENGTH || col == AOI) && row < m_loadedRows )
			//When the table is not editable only sd and weight can be changed
			else if (m_editable == true || (col == SD || col ==WEIGHT))
				m_tableData[row][col] = (String)value;
			else
				return;
		}//else

		markEdited(row, col);
		m_isChanged = true;
	}//public void setValueAt(Object value, int row, int col){

	/**
	 * Edit flags are kept per row, keyed by the row number as a string, with one flag per column.
	 */
	private void markEdited(int row, int col){
		boolean[] edited = (boolean[])m_editMap.get(String.valueOf(row));
		if (edited == null){
			edited = new boolean[columnNames.length];
			m_editMap.put(String.valueOf(row), edited);
			log.debug("Edited and put in Hash");
		}//if (edited == null){
		edited[col] = true;
	}//private void markEdited(int row, int col){

	public boolean isEditedCell(int row, int col){
		boolean edited = false;
		// An empty map means nothing has been edited, so every cell reports false.
		if (m_editMap.isEmpty())
			;
		else{
			boolean[] b = (boolean[])m_editMap.get(String.valueOf(row));
			if (b != null)
				edited = b[col];
		}//else
		return edited;
	}//public boolean isEditedCell(int row, int col){

	/**
	 * Gives an empty table of defaultRowCount rows with Use unchecked, so a new table shows blank
	 * editable rows.
	 */
	private void allocateRows(){
		m_tableData = new String[defaultRowCount][columnNames.length];
		for (int i = 0; i < defaultRowCount; i++){
			Arrays.fill(m_tableData[i], "");
			m_tableData[i][USE] = "false";
		}//for (int i = 0; i < defaultRowCount; i++){
	}//private void allocateRows(){

	/**
	 * Writes pending table edits back into the spectra before returning them.
	 */
	public ElliSpectrum[] getSpectra() {
		if (m_isChanged == true) {
			setDataToSpec();
			return m_spectra;
		}//if (m_isChanged == true)
		return m_spectra;
	}//public ElliSpectrum[] getSpectra() {

	/**
	 * Called from getSpectra if data in the table has been changed.
	 * 1. Check the data
	 * 2. Update Loaded spectra
	 * 3. Build new spectra from added rows
	 */
	public void setDataToSpec(){
		//For all edits which are greater than m_loadedRows we should build new spectra.
		//for these less than m_loadedRows we have to update m_spectra

		if (m_tableData == null){
			String[] msg = {"Please Add Data to the Table first",
				"The Table Needs to Have at Least One", "Full Row of Data"};
			Handler.instance().popMessage(msg, "No or Insufficient Data", "warning");
			return;
		}//if (m_tableData == null){

		if (m_analyzer == null)
			m_analyzer = new EditValidator();
		log.info("m_analyzer.updateSpectra(); is called");
		int specNum = 0;

		EditValidator m_analyzer = this.m_analyzer;
		log.info("Analyze is called");
		// Nothing is written back unless every edited row passes validation.
		if (m_analyzer.validateEdits()){
			log.info("Analyze passed");
			if (m_analyzer.changedLoaded || m_analyzer.addedRows){
				// Rows are visited in row order, so loaded rows come before added rows.
				TreeMap sorted = new TreeMap();
				for (Iterator k = m_editMap.keySet().iterator(); k.hasNext();){
					String s = (String)k.next();
					sorted.put(Integer.valueOf(s), s);
				}
				Iterator it = sorted.values().iterator();
				int row = 0;
				while (it.hasNext()){
					String key = (String)it.next();
					try{
						row = Integer.parseInt(key);
					} catch (NumberFormatException e){
						//we should not ever get this.
						log.error("This should have never happened", e);
					}
					boolean[] rowEdit = (boolean[])m_editMap.get(key);
					if (m_analyzer.hasEdits(rowEdit)){
						// Rows below m_loadedRows belong to existing spectra and update them in
						// place; other rows become new spectra.
						if (row < m_loadedRows){
							int[] indexes = mapRowToPoint(row);
							specNum = indexes[0];
							int pointNum = indexes[1];

							// Only the first edited column of the row, in the order wavelength,
							// AOI, value, S.D., weight, is written back on this pass.
							if (rowEdit[WAVELENGTH]){//We only update value
								double value = UtilsLeo.stringToDouble(m_tableData[row][WAVELENGTH]);
								//If wavelength is the fixed var of the spectrum
								if (m_spectra[specNum].getFixedVarType().equalsIgnoreCase("wavelength")){
									m_spectra[specNum].setFixedVarValue(
										new Wavelength(Wavelength.NM, value));
								}//if (m_spectra[specNum].getFixedVarType().equalsIgnoreCase("wavelength")){
								//If wavelength is the var of the point
								else
									m_spectra[specNum].setPoint(
										new Wavelength(Wavelength.NM, value),
										m_spectra[specNum].getValueObject(pointNum), pointNum);
							}//if (rowEdit[WAVELENGTH]){
							else if (rowEdit[AOI]){//We update aoi value
								double value = UtilsLeo.stringToDouble(m_tableData[row][AOI]);
								//If angle is the fixed var of the spectrum
								if (m_spectra[specNum].getFixedVarType().equalsIgnoreCase("angle")){
									m_spectra[specNum].setFixedVarValue(
										new Angle(Angle.DEG, value));
								}//if (m_spectra[specNum].getFixedVarType().equalsIgnoreCase("angle")){
								//If angle is the var of the point
								else
									m_spectra[specNum].setPoint(
										new Angle(Angle.DEG, value),
										m_spectra[specNum].getValueObject(pointNum), pointNum);
							}//else if (rowEdit[AOI]){
							else if (rowEdit[VALUE]){
								//Edited values of loaded rows are not written back
							}//else if (rowEdit[VALUE]){
							else if (rowEdit[SD]){
								double value = UtilsLeo.stringToDouble(m_tableData[row][SD]);
								double[] sd = m_spectra[specNum].getSD(pointNum);
								//transmission and ellipsometry have 2 values
								if (m_spectra[specNum].m_valueType.equalsIgnoreCase(
									"ellipsometry") ||
									(m_spectra[specNum].m_valueType.equalsIgnoreCase("Transmission")) ||
									(m_spectra[specNum].m_valueType.equals(ElliDerivConstants.ELLIPS_T_LBL))){
									// In two-row spectra the row's offset from the spectrum start
									// decides the slot: odd offsets (second row of a point) set
									// index 1, even offsets set index 0.
									if (UtilsLeo.even(row - m_rowSpecMap[specNum][0] + 1))
										sd[1] = value;
									else
										sd[0] = value;
								}
								// T_LBL rows after the first of a point share the second value.
								else if (m_spectra[specNum].m_valueType.equals(ElliDerivConstants.T_LBL) &&
									(row - m_rowSpecMap[specNum][0]) % Math.min(m_spectra[specNum].getSelectParam().size(), 3) != 0)
									sd[1] = value;
								else //all other have 1
									sd[0] = value;
								m_spectra[specNum].setSD(sd[0], sd[1], pointNum);
							}//else if (rowEdit[SD]){
							else if (rowEdit[WEIGHT]){
								double value = UtilsLeo.stringToDouble(m_tableData[row][WEIGHT]);
								double[] weight = m_spectra[specNum].getWeight(pointNum);
								//transmission and ellipsometry have 2 values
								if (m_spectra[specNum].m_valueType.equalsIgnoreCase(
									"ellipsometry") ||
									(m_spectra[specNum].m_valueType.equalsIgnoreCase("Transmission")) ||
									(m_spectra[specNum].m_valueType.equals(ElliDerivConstants.ELLIPS_T_LBL))){
									if (UtilsLeo.even(row - m_rowSpecMap[specNum][0] + 1))
										weight[1] = value;
									else
										weight[0] = value;
								}//if ellipsometry or transmission
								else if (m_spectra[specNum].m_valueType.equals(ElliDerivConstants.T_LBL) &&
									(row - m_rowSpecMap[specNum][0]) % Math.min(m_spectra[specNum].getSelectParam().size(), 3) != 0)
									weight[1] = value;
								else //all other have 1
									weight[0] = value;
								m_spectra[specNum].setWeight(weight[0], weight[1], pointNum);
							}//else if (rowEdit[WEIGHT]){
							// Clears the changed flag after each loaded row, so a later getSpectra
							// call skips the write-back.
							m_isChanged = false;
						}//if (row < m_loadedRows){
						//we are adding new rows. We should build rows only if they have "use"
						else{
							ElliSpectrum[] spectra;
							int startRow;

							if (m_spectra != null)
								startRow = m_loadedRows;
							else
								startRow = 0;

							// All added rows are rebuilt in one pass starting at m_loadedRows, or
							// at row 0 when there are no spectra yet.
							SpectraBuilder builder = new SpectraBuilder(startRow);
							spectra = builder.buildSpectra();

							if (spectra != null){
								if (m_spectra == null){
									m_spectra = new ElliSpectrum[spectra.length];
									System.arraycopy(spectra, 0, m_spectra, 0, spectra.length);
								}//if (m_spectra == null){
								else{
									ElliSpectrum[] temp = new ElliSpectrum[m_spectra.length + spectra.length];
									System.arraycopy(m_spectra, 0, temp, 0, m_spectra.length);
									System.arraycopy(spectra, 0, temp, m_spectra.length, spectra.length);
									m_spectra = new ElliSpectrum[temp.length];
									System.arraycopy(temp, 0, m_spectra, 0, temp.length);
								}//else{
								// Spectra with equal conditions are merged into the earlier one
								// and the later one is removed from the array.
								for (int i = 0; i < m_spectra.length; i++){
									for (int z = i+1; z < m_spectra.length; z++){
										if (m_spectra[i].equalConditions(m_spectra[z])){
											//these are spectra with data editted in table.
											m_spectra[i].mergeSpectrum(m_spectra[z]);
											ElliSpectrum[] temp = new ElliSpectrum[m_spectra.length - 1];
											//copy up to index z
											System.arraycopy(m_spectra, 0, temp, 0, z);
											//go over z and copy the rest
											if ((z+1) < m_spectra.length){
												System.arraycopy(m_spectra, z+1, temp, z, m_spectra.length -z - 1);
											}
											m_spectra = new ElliSpectrum[temp.length];
											System.arraycopy(temp, 0, m_spectra, 0, temp.length);
										}//if (m_spectra[i].equalConditions(m_spectra[z])){
									}//for (int z = i+1; z < m_spectra.length; z++){
								}//for (int i = 0; i < m_spectra.length; i++){
							}//if (spectra != null){
							// Returns after building the new spectra; loaded rows come first in
							// row order, so only added rows, handled by the builder, remain.
							return;
						}//else
					}//if (hasEdits(rowEdit))
				}//while (it.hasNext()){
			}//if (m_analyzer.changedLoaded || m_analyzer.addedRows){
			else{
				String[] msg = {"No changes in the data were detected",
					"All the data is current, no update is required"};
				Handler.instance().popMessage(msg, "Data Setting", "info");
			}//else
		}//if (validateEdits()){
	}//public void setDataToSpec(){

	@Override
	public Object getValueAt(int row, int col){
		Object result = null;
		// The number column is computed from the row index, not read from the data array.
		if (col == NUMBER)
			result = String.valueOf(row + 1);
		else if (m_tableData != null) {
			if (col == USE)
				result = new Boolean(m_tableData[row][col]);
			else
				result = m_tableData[row][col];
		} else{
			if (col == USE)
				result = new Boolean(false);
			else
				result = "";
		}//else

		return result;
	}//public Object getValueAt(int row, int col){

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}//public String getColumnName(int col) {

	@Override
	public boolean isCellEditable(int row, int col){
		boolean isOk = false;
		if (col == NUMBER)
			isOk = false;
		else if (m_editable == true && row >= m_loadedRows)
			isOk = true;
		//in loaded rows every cell but the parameter can be edited
		else if (m_editable == true && row < m_loadedRows && col != PARAMETER)
			isOk = true;
		else
			isOk = false;

		return isOk;
	}//public boolean isCellEditable(int row, int col){

	@Override
	public int getRowCount() {
		// Before any data exists the view still shows defaultRowCount empty rows.
		if (m_tableData == null)
			return defaultRowCount;
		else
			return m_tableData.length;
	}//public int getRowCount() {

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}//getColumnCount

	@Override
	public Class getColumnClass(int column) {
		return Object.class;
	}//public Class getColumnClass(int column) {

	public int[][] mapSpecToRows(){
		int startRow;

		if (m_spectra == null)
			return null;

		int specNumber = m_spectra.length;

		// The map is reused when it is large enough, so it may hold more entries than spectra;
		// only the first m_spectra.length entries are meaningful.
		if (m_rowSpecMap == null || m_rowSpecMap.length < specNumber)
			m_rowSpecMap = new int[specNumber][2];

		startRow = 0;
		for (int i = 0; i < specNumber; i++){
			m_rowSpecMap[i][0] = startRow;
			// Ellipsometry and transmission spectra take two rows per point, T_LBL one per selected
			// parameter, at most three, any other type one;
			// for example 5 ellipsometry points then 3 reflectance points give ranges [0,9] and
			// [10,12].
			if (m_spectra[i].m_valueType.equalsIgnoreCase("ellipsometry") ||
				m_spectra[i].m_valueType.equalsIgnoreCase("Transmission") ||
				m_spectra[i].m_valueType.equals(ElliDerivConstants.ELLIPS_T_LBL))
				startRow += 2*m_spectra[i].getSize();
			else if (m_spectra[i].m_valueType.equals(ElliDerivConstants.T_LBL))
				startRow += Math.min(m_spectra[i].getSelectParam().size(), 3)*m_spectra[i].getSize();
			else
				startRow += m_spectra[i].getSize();

			m_rowSpecMap[i][1] = startRow - 1;
		}//for (int i = 0; i < specNumber; i++){
		return m_rowSpecMap;
	}//public int[][] mapSpecToRows(){

	public int[] mapRowToPoint(int row){
		if (m_spectra == null)
			return null;

		int valueNum, specNumber;
		int[] point = new int[2];

		specNumber = m_spectra.length;

		// If no range contains the row, point[0] stays 0 and the row is measured from the first
		// spectrum's start.
		for (int i = 0; i < specNumber; i++){
			if (m_rowSpecMap[i][0] <= row && m_rowSpecMap[i][1] >= row){
				point[0] = i;
				break;
			}//if (m_rowSpecMap[i][0] <= row && m_rowSpecMap[i][1] >= row){
		}//for (int i = 0; i < specNumber; i++){

		// Offset of the row inside its spectrum; in two-row spectra both rows of a point map to
		// the same point, so offsets 4 and 5 both give point 2.
		valueNum = row - m_rowSpecMap[point[0]][0];

		//ellipsometry and transmission take 2 rows per point
		if (m_spectra[point[0]].m_valueType.equalsIgnoreCase("ellipsometry") ||
			m_spectra[point[0]].m_valueType.equalsIgnoreCase("Transmission") ||
			m_spectra[point[0]].m_valueType.equals(ElliDerivConstants.ELLIPS_T_LBL))
			if (UtilsLeo.even(valueNum))
				valueNum = valueNum/2;
			//If it is not a even valueNum is the second row, we have point number
			else
				valueNum = (valueNum - 1)/2;
		//T_LBL takes one row per selected parameter, at most three
		if (m_spectra[point[0]].m_valueType.equals(ElliDerivConstants.T_LBL))
			valueNum = valueNum / Math.min(m_spectra[point[0]].getSelectParam().size(), 3);
		point[1] = valueNum;
		return point;
	}//public int[] mapRowToPoint(int row){

	/**
	 * Checks edited cells against numeric ranges and records whether loaded rows, added rows or
	 * both were changed.
	 */
	final class EditValidator {
		boolean changedLoaded = false,
			addedRows = false;
		private String[] message;

		/**
		 * Returns false when nothing was edited, and stops at the first invalid row, whose message
		 * has already been shown.
		 */
		final boolean validateEdits(){
			boolean isValidEdit = true;
			if (m_editMap.isEmpty()){
				isValidEdit = false;
			}//if (m_editMap.isEmpty()){
			else{
				Iterator it = m_editMap.keySet().iterator();
				int row = 0;
				while (it.hasNext()){
					String key = (String)it.next();
					try{
						row = Integer.parseInt(key);
					} catch (NumberFormatException e){
						//we should not ever get this.
						log.error("This should have never happened", e);
					}
					boolean[] rowEdit = (boolean[])m_editMap.get(key);
					if (hasEdits(rowEdit)){
						isValidEdit = validateRow(rowEdit, row);
						//We stop at the first invalid row; the user has been
						//notified of the error.
						if (!isValidEdit)
							break;
						// A row equal to m_loadedRows counts as a change to loaded rows here.
						if (row > m_loadedRows)
							addedRows = true;
						else
							changedLoaded = true;
					}//if (hasEdits(rowEdit))
				}//while (it.hasNext()){
			}//else
			return isValidEdit;
		}//final boolean validateEdits(){

		/**
		 * Validates the edited cells of a row in column order and stops at the first failure.
		 */
		final boolean validateRow(boolean[] rowEdit, int rowNum){
			boolean isValidEdit = true;
			if (rowEdit[WAVELENGTH]){
				isValidEdit = validateCell(rowNum, WAVELENGTH);
				if (!isValidEdit)
					return isValidEdit;
			}
			if (rowEdit[AOI]){
				isValidEdit = validateCell(rowNum, AOI);
				if (!isValidEdit)
					return isValidEdit;
			}
			if (rowEdit[VALUE]){
				isValidEdit = validateCell(rowNum, VALUE);
				if (!isValidEdit)
					return isValidEdit;
			}
			if (rowEdit[SD]){
				isValidEdit = validateCell(rowNum, SD);
				if (!isValidEdit)
					return isValidEdit;
			}//if (rowEdit[SD]){
			if (rowEdit[WEIGHT]){
				isValidEdit = validateCell(rowNum, WEIGHT);
				if (!isValidEdit)
					return isValidEdit;
			}//if (rowEdit[WEIGHT]){
			return isValidEdit;
		}//final boolean validateRow(boolean[] rowEdit, int rowNum){

		/**
		 * A cell that is not a number or is out of range pops a warning and returns false.
		 */
		final boolean validateCell(int rowNum, int colNum){
			String[] rowValues = m_tableData[rowNum];
			double value;
			boolean isValid = true;
			try {
				value = UtilsLeo.stringToDouble(rowValues[colNum]);
			} catch (NumberFormatException e) {
				message = new String[3];
				message[0] = columnNames[colNum] + " = " + rowValues[colNum];
				message[1] = "At the row= " + rowNum + "is not a valid number";
				message[2] = "Please correct the error and try again";
				log.error(message[0] + message[1], e);
				Handler.instance().popMessage(message, "Not a valid number", "warning");
				return false;
			}

			switch (colNum){
				case WAVELENGTH:
					// Wavelength must be positive; AOI must lie in 0..90 degrees.
					if (value <= 0)
						isValid = false;
					break;
				case AOI:
					if ((value < 0) || (value > 90))
						isValid = false;
					break;
				case VALUE:
					// Reflectance and transmission values are percentages in 0..100; Delta is
					// 0..360, Psi 0..90, the cosine and the X and Y values -1..1, and the tangent
					// at least 0.
					if  (rowValues[PARAMETER].equals(ParametersList[0]) ||
						rowValues[PARAMETER].equals(ParametersList[1]) ||
						rowValues[PARAMETER].equals(ParametersList[2]) ||
						rowValues[PARAMETER].equals(ParametersList[9]) ||
						rowValues[PARAMETER].equals(ParametersList[10]) ||
						rowValues[PARAMETER].equals(ParametersList[11])){
						//in percent 0..100
						if (value < 0 || value > 100)
							isValid =false;
					}//if (rowValues[PARAMETER].equals(ParametersList[0]) ...
					else if (rowValues[PARAMETER].equals(ParametersList[3])){
						if (value < 0 || value > 360)
							isValid =false;
					}//else if (rowValues[PARAMETER].equals(ParametersList[3])){
					else if (rowValues[PARAMETER].equals(ParametersList[4])){
						if (value < 0 || value > 90)
							isValid =false;
					}//else if (rowValues[PARAMETER].equals(ParametersList[4])){
					else if (rowValues[PARAMETER].equals(ParametersList[5])){
						if (value < -1 || value > 1)
							isValid =false;
					}//else if (rowValues[PARAMETER].equals(ParametersList[5])){
					else if (rowValues[PARAMETER].equals(ParametersList[6])){
						if (value < 0)
							isValid =false;
					}//else if (rowValues[PARAMETER].equals(ParametersList[6])){
					else if (rowValues[PARAMETER].equals(ParametersList[7]) ||
						rowValues[PARAMETER].equals(ParametersList[8])){
						if (value < -1 || value > 1)
							isValid =false;
					}//else if (rowValues[PARAMETER].equals(ParametersList[7]) ...
					break;
				case SD:
					// S.D. must be positive, while a weight of zero is accepted.
					if (value <= 0)
						isValid = false;
					break;
				case WEIGHT:
					if (value < 0)
						isValid = false;
					break;
				default:
					;
			}//switch (colNum){
			if (!isValid){
				message = new String[3];
				message[0] = columnNames[colNum] + " = " + rowValues[colNum];
				message[1] = "At the row= " + rowNum + "is not a valid value";
				message[2] = "Please correct the error and try again";
				Handler.instance().popMessage(message, "Not Valid Input", "warning");
				return false;
			}//if (!isValid){
			return true;
		}//final boolean validateCell(int rowNum, int colNum){

		/**
		 * True when any column of the row is flagged as edited.
		 */
		static final boolean hasEdits(boolean[] rowEdit){
			int lenght = rowEdit.length;
			for (int i = 0; i < lenght; i++)
				if (rowEdit[i] == true)
					return true;
			return false;
		}//static final boolean hasEdits(boolean[] rowEdit){
	}//final class EditValidator {

	/**
	 * Turns the checked rows from startRow onward into new spectra, one group per parameter type.
	 */
	final class SpectraBuilder {
		private MeasSpectraTableModel owner;
		private int startRow = 0;

		SpectraBuilder(int start_row){
			this.owner = MeasSpectraTableModel.this;
			startRow = start_row;
		}//SpectraBuilder(int start_row){

		final ElliSpectrum[] buildSpectra(){
			ElliSpectrum r_spectrum = null;
			ElliSpectrum[] deltaSpectra = null,
				psiSpectra = null,
				rpSpectra = null,
				rsSpectra = null,
				xSpectra = null, ySpectra = null;

			myVector delta_points = null,
				psi_pnts = null,
				rpVector = null,
				rsVector = null,
				xVec = null, yVec = null;

			int rowsNum = owner.m_tableData.length;
			boolean[] rowEdit;
			Wavelength wavelength;
			Angle angle;
			double value;
			String paramType;
			int endRow = startRow;
			boolean cosEntered = false, tanEntered = false;
			if (owner.m_analyzer == null)
				owner.m_analyzer = new EditValidator();

			for (int i = startRow; i < rowsNum; i++){
				// The flag is true when Use is not checked; such rows are skipped.
				boolean useChecked = Boolean.valueOf(owner.m_tableData[i][USE]).equals(Boolean.FALSE);
				if (useChecked)
					continue;

				rowEdit = (boolean[])owner.m_editMap.get(String.valueOf(i));
				// Every used row is validated again, using its edit flags.
				if (!owner.m_analyzer.validateRow(rowEdit, i)){
					String[] msg =
						{"Problem Setting the Data:",
						"Please Correct The Data in Row " + String.valueOf(i),
						"And Try Again"};
					Handler.instance().popMessage(msg, "Problem Setting Data", "warning");
					return null;
				}//if (!owner.m_analyzer.validateRow(rowEdit, i)){

				wavelength = new Wavelength(Wavelength.NM, UtilsLeo.stringToDouble(owner.m_tableData[i][WAVELENGTH]));
				angle = new Angle(Angle.DEG, UtilsLeo.stringToDouble(owner.m_tableData[i][AOI]));
				value = UtilsLeo.stringToDouble(owner.m_tableData[i][VALUE]);
				paramType = owner.m_tableData[i][PARAMETER];

				if (paramType.equals(ParametersList[0])){
					if (r_spectrum == null){
						r_spectrum = new ElliSpectrum();
						r_spectrum.m_type = "Wavelength";
						r_spectrum.m_valueType = ElliDerivConstants.R_LBL;
						r_spectrum.setFixedVarType("Angle");
						r_spectrum.setFixedVarValue(new Angle(Angle.DEG, 0.0));
						r_spectrum.setSelected(true);
					}//if (r_spectrum == null){
			//input value is in percent, the point keeps its square root
					r_spectrum.addPoint(wavelength, new ElliVariable(
						new Reflectance(Reflectance.R, Math.sqrt(value/100))));
				}//if (paramType.equals(ParametersList[0])){
				else if (paramType.equals(ParametersList[1])){//Rp
					if (rpVector == null)
						rpVector = new myVector(5);
					ElliPt point =
						new ElliPt(Math.sqrt(value/100), 1, angle, wavelength);
			//input value is in percent, the point keeps its square root
						point.setWeight(UtilsLeo.stringToDouble(owner.m_tableData[i][WEIGHT]));
						point.setSD(UtilsLeo.stringToDouble(owner.m_tableData[i][SD]));
						rpVector.addElement(point);
					}//else if (paramType.equals(ParametersList[1])){
		  else if (paramType.equals(ParametersList[2])){//Rs
					if (rsVector == null)
						rsVector = new myVector(5);
					ElliPt point =
						new ElliPt(Math.sqrt(value/100), 2, angle, wavelength);
			//input value is in percent, the point keeps its square root
						point.setWeight(UtilsLeo.stringToDouble(owner.m_tableData[i][WEIGHT]));
						point.setSD(UtilsLeo.stringToDouble(owner.m_tableData[i][SD]));
						rsVector.addElement(point);
					}//else if (paramType.equals(ParametersList[2])){
				else if (paramType.equals(ParametersList[3])){//Delta
					// Delta and cos delta points share one list, as do Psi and tan psi points.
					if (delta_points == null)
						delta_points = new myVector(5);
					ElliPt point = new ElliPt(value, 3,
						angle, wavelength);
					point.setWeight(UtilsLeo.stringToDouble(owner.m_tableData[i][WEIGHT]));
					point.setSD(UtilsLeo.stringToDouble(owner.m_tableData[i][SD]));
					delta_points.addElement(point);
				}//else if (paramType.equals(ParametersList[3])){
				else if (paramType.equals(ParametersList[4])){//Psi
					if (psi_pnts == null)
						psi_pnts = new myVector(5);
					ElliPt point = new ElliPt(value, 4,
						angle, wavelength);
					point.setWeight(UtilsLeo.stringToDouble(owner.m_tableData[i][WEIGHT]));
					point.setSD(UtilsLeo.stringToDouble(owner.m_tableData[i][SD]));
					psi_pnts.addElement(point);
				}//else if (paramType.equals(ParametersList[4])){
				else if (paramType.equals(ParametersList[5])){//Cos Delta
					if (delta_points == null)
						delta_points = new myVector(5);
					cosEntered = true;
					ElliPt point = new ElliPt(value, 5,
						angle, wavelength);
					point.setWeight(UtilsLeo.stringToDouble(owner.m_tableData[i][WEIGHT]));
					point.setSD(UtilsLeo.stringToDouble(owner.m_tableData[i][SD]));
					delta_points.addElement(point);
				}//else if (paramType.equals(ParametersList[5])){
				else if (paramType.equals(ParametersList[6])){//Tan
					if (psi_pnts == null)
						psi_pnts = new myVector(5);
					tanEntered = true;
					ElliPt point = new ElliPt(value, 6,
						angle, wavelength);
					point.setWeight(UtilsLeo.stringToDouble(owner.m_tableData[i][WEIGHT]));
					point.setSD(UtilsLeo.stringToDouble(owner.m_tableData[i][SD]));
					psi_pnts.addElement(point);
				}//else if (paramType.equals(ParametersList[6])){
				else if (paramType.equals(ParametersList[7])){//X
					if (xVec == null)
						xVec = new myVector(5);
					ElliPt point = new ElliPt(value, 7,
						angle, wavelength);
					point.setWeight(UtilsLeo.stringToDouble(owner.m_tableData[i][WEIGHT]));
					point.setSD(UtilsLeo.stringToDouble(owner.m_tableData[i][SD]));
					xVec.addElement(point);
				}//else if (paramType.equals(ParametersList[7])){
				else if (paramType.equals(ParametersList[8])){//Y
					if (yVec == null)
						yVec = new myVector(5);
					ElliPt point = new ElliPt(value, 8,
						angle, wavelength);
					point.setWeight(UtilsLeo.stringToDouble(owner.m_tableData[i][WEIGHT]));
					point.setSD(UtilsLeo.stringToDouble(owner.m_tableData[i][SD]));
					yVec.addElement(point);
				}//else if (paramType.equals(ParametersList[8])){
				// Tracks the last used row, so m_loadedRows below moves past it.
				endRow = i;
			}//for (int i = startRow; i < rowsNum; i++){

			// Records which parameter groups have points; mergeSpectra uses it to label the delta
			// and psi spectra.
			Vector vSelection = new Vector();
			if (delta_points != null){
				vSelection.add(cosEntered ? ParametersList[5] : ParametersList[3]);
				HashMap h_ang = new HashMap(), h_wav = new HashMap();
				groupPoints(h_ang, h_wav, delta_points);
				deltaSpectra = toSpectra(h_ang, h_wav);
			}//if (delta_points != null){
			if (psi_pnts != null){
				vSelection.add(tanEntered ? ParametersList[6] : ParametersList[4]);
				HashMap h_ang = new HashMap(), h_wav = new HashMap();
				groupPoints(h_ang, h_wav, psi_pnts);
				psiSpectra = toSpectra(h_ang, h_wav);
			}//if (psi_pnts != null){
			if (xVec != null){
				vSelection.add(ParametersList[7]);
				HashMap h_ang = new HashMap(), h_wav = new HashMap();
				groupPoints(h_ang, h_wav, xVec);
				xSpectra = toSpectra(h_ang, h_wav);
			}//if (xVec != null){
			if (yVec != null){
				vSelection.add(ParametersList[8]);
				HashMap h_ang = new HashMap(), h_wav = new HashMap();
				groupPoints(h_ang, h_wav, yVec);
				ySpectra = toSpectra(h_ang, h_wav);
			}//if (yVec != null){
			if (rpVector != null){
				vSelection.add(ParametersList[1]);
				HashMap h_ang = new HashMap(), h_wav = new HashMap();
				groupPoints(h_ang, h_wav, rpVector);
				rpSpectra = toSpectra(h_ang, h_wav);
			}//if (rpVector != null){
			if (rsVector != null){
				vSelection.add(ParametersList[2]);
				HashMap h_ang = new HashMap(), h_wav = new HashMap();
				groupPoints(h_ang, h_wav, rsVector);
				rsSpectra = toSpectra(h_ang, h_wav);
			}//if (rsVector != null){
			ElliSpectrum[] spectra = mergeSpectra(
				deltaSpectra, psiSpectra, rpSpectra, rsSpectra,
				r_spectrum, xSpectra, ySpectra, vSelection);

		//Set rows to be loaded now.
			for (int i = startRow; i <= endRow; i++){
				rowEdit = (boolean[])owner.m_editMap.get(String.valueOf(i));
				if (rowEdit != null)
					Arrays.fill(rowEdit, false);
			}//for (int i = startRow; i <= endRow; i++){
			owner.m_loadedRows = endRow + 1;
			owner.m_isChanged = false;

			return spectra;
		}//final ElliSpectrum[] buildSpectra(){

		/**
		 * Groups the points by angle and by wavelength.
		 * Only the grouping with fewer groups is kept, the other map is cleared.
		 */
		private final static void groupPoints(HashMap h_angle, HashMap h_wav, myVector points){
			ElliPt temp_pt, temp_pt2= null;
			int size = points.size();

			temp_pt = (ElliPt)points.elementAt(0);
			myVector vec_wav = new myVector(5);
			myVector vec_ang = new myVector(5);
			vec_wav.addElement(temp_pt);
			vec_ang.addElement(temp_pt);
			String angle = temp_pt.getAngle().toString();
			String wav = temp_pt.getWavelength().toString();

			h_angle.put(angle, vec_ang);
			h_wav.put(wav, vec_wav);

			String temp_ang, temp_wav;

			if (size > 1){
				for(int i=1; i<size; i++) {
					temp_pt = (ElliPt)points.elementAt(i);
					try{
						// The clone goes into the wavelength groups so the angle and wavelength
						// maps do not share point objects.
						temp_pt2 = (ElliPt)temp_pt.clone();
					}catch (CloneNotSupportedException e)
					{
						log.error("This should have never happened", e);
					}//catch (CloneNotSupportedException e)
					temp_ang = temp_pt.getAngle().toString();
					temp_wav = temp_pt2.getWavelength().toString();
					boolean angle_contains = h_angle.containsKey(temp_ang);
					boolean wav_contains = h_wav.containsKey(temp_wav);
					if (angle_contains)  {
						vec_ang = (myVector)h_angle.get(temp_ang);
						vec_ang.addElement(temp_pt);
					}//if (angle_contains)  {
			else {
						vec_ang = new myVector(5);
						vec_ang.addElement(temp_pt);
						h_angle.put(temp_ang, vec_ang);
					}//else {


					if (wav_contains) {
						vec_wav = (myVector)h_wav.get(temp_wav);
						vec_wav.addElement(temp_pt2);
					}//if (wav_contains) {
			else {
						vec_wav = new myVector(5);
						vec_wav.addElement(temp_pt2);
						h_wav.put(temp_wav, vec_wav);
					}//else {
				}
			}//if (size > 1){

			// Keeps the map with fewer groups; on a tie the angle map is kept.
			if (h_angle.size() > h_wav.size())
				h_angle.clear();
			else
				h_wav.clear();
		}//private final static void groupPoints(HashMap h_angle, HashMap h_wav, myVector points){

		/**
		 * Angle groups give wavelength spectra sorted by wavelength at a fixed angle; wavelength
		 * groups give angle spectra sorted by angle at a fixed wavelength.
		 */
		private final static ElliSpectrum[] toSpectra(HashMap h_angle, HashMap h_wav){
			ElliSpectrum[] spectra = null;

			if (!h_angle.isEmpty()){
				spectra = new ElliSpectrum[h_angle.size()];
				int row = 0;
				Iterator it = h_angle.values().iterator();
				while(it.hasNext()){
					myVector vector = (myVector)it.next();
					Object[] points = vector.getArray();
					int pnt_size = points.length;
					ElliPt[] pnts = new ElliPt[pnt_size];
					System.arraycopy(points, 0, pnts, 0, pnt_size);
					Sorter.sort(pnts, 0, pnt_size);
					Vector temp = new Vector(pnt_size);
					for (int i = 0; i < pnt_size; i++)
						temp.add(pnts[i]);
					ElliPt pnt = (ElliPt)temp.firstElement();
					spectra[row] = new ElliSpectrum(temp, ElliPt.Type[pnt.getUnit()],
						"Wavelength",
						"Angle", //keeps vector of points
						pnt.getAngle());
					spectra[row].setSelected(true);
					row++;
				}//while(it.hasNext()){
			}//if (!h_angle.isEmpty()){
			else if (!h_wav.isEmpty()){
				spectra = new ElliSpectrum[h_wav.size()];
				int row = 0;
				Iterator it = h_wav.values().iterator();
				while(it.hasNext()){
					myVector vector = (myVector)it.next();
					Object[] points = vector.getArray();
					int pnt_size = points.length;
					ElliPt[] pnts = new ElliPt[pnt_size];
					System.arraycopy(points, 0, pnts, 0, pnt_size);
					Sorter.sortByAngle(pnts, 0, pnt_size);
					Vector temp = new Vector(pnt_size);
					for (int i = 0; i < pnt_size; i++)
						temp.add(pnts[i]);
					ElliPt pnt = (ElliPt)temp.firstElement();
					spectra[row] = new ElliSpectrum(temp, ElliPt.Type[pnt.getUnit()],
						"Angle", "Wavelength", //keeps vector of points
						pnt.getWavelength());  //need to set fixed wavelength
					spectra[row].setSelected(true);
					row++;
				}//while(it.hasNext()){
			}//else if (!h_wav.isEmpty()){

			return spectra;
		}//private final static ElliSpectrum[] toSpectra(HashMap h_angle, HashMap h_wav){


		/**
		 * Packs the groups into one array in the order delta, psi, X, Y, Rp, Rs, then reflectance,
		 * each tagged "edit".
		 */
		private final static ElliSpectrum[] mergeSpectra(
			ElliSpectrum[] deltaSpectra,
			ElliSpectrum[] psiSpectra,
			ElliSpectrum[] rpSpectra,
			ElliSpectrum[] rsSpectra,
			ElliSpectrum reflSpectra,
			ElliSpectrum[] xSpectra,
			ElliSpectrum[] ySpectra,
			Vector vSelection){

			int delta_size = 0, psi_size = 0,
				rp_size = 0, rs_size = 0, xSize = 0, ySize = 0, refl_size = 0;

			if (deltaSpectra != null)
				delta_size = deltaSpectra.length;
			if (psiSpectra != null)
				psi_size = psiSpectra.length;

			if (rpSpectra != null)
				rp_size = rpSpectra.length;
			if (rsSpectra != null)
				rs_size = rsSpectra.length;
			if (reflSpectra != null)
				refl_size = 1;

			if (xSpectra != null)
				xSize = xSpectra.length;
			if (ySpectra != null)
				ySize = ySpectra.length;

			ElliSpectrum[] spectra = new ElliSpectrum[delta_size + psi_size +
				rp_size + rs_size + refl_size + xSize + ySize];


			int counter = 0;
			if (deltaSpectra != null){
				Vector new_vector;
				int len = deltaSpectra.length;
				new_vector = new Vector(1);

				// When cos delta was entered, all delta spectra are labeled cos delta.
				if (UtilsLeo.containsString(vSelection, ParametersList[5]))//cos delta
					new_vector.addElement(ParametersList[5]);
				else
					new_vector.addElement(ParametersList[3]);
				for (int i = 0; i < len; i++){
					spectra[i] = deltaSpectra[i];
					spectra[i].setSelectParam(new_vector);
					spectra[i].setID("edit");
				}
				counter += len;
			}//if (deltaSpectra != null){

			if (psiSpectra != null){
				Vector new_vector;
				int len = psiSpectra.length;
				new_vector = new Vector(1);
				if (UtilsLeo.containsString(vSelection, ParametersList[6]))//tan psi
					new_vector.addElement(ParametersList[6]);
				else
					new_vector.addElement(ParametersList[4]);
				for (int i = 0; i < len; i++){
					spectra[i+counter] = psiSpectra[i];
					spectra[i+counter].setSelectParam(new_vector);
					spectra[i+counter].setID("edit");
				}
				counter += len;
			}//if (psiSpectra != null){

			if (xSpectra != null){
				Vector new_vector;
				int len = xSpectra.length;
				new_vector = new Vector(1);
				new_vector.addElement(ParametersList[7]);
				for (int i = 0; i < len; i++){
					spectra[i+counter] = xSpectra[i];
					spectra[i+counter].setSelectParam(new_vector);
					spectra[i+counter].setID("edit");
				}
				counter += len;
			}//if (xSpectra != null){

			if (ySpectra != null){
				Vector new_vector;
				int len = ySpectra.length;
				new_vector = new Vector(1);
				new_vector.addElement(ParametersList[8]);
				for (int i = 0; i < len; i++){
					spectra[i+counter] = ySpectra[i];
					spectra[i+counter].setSelectParam(new_vector);
					spectra[i+counter].setID("edit");
				}
				counter += len;
			}//if (ySpectra != null){

			if (rpSpectra != null){
				Vector new_vector;
				int len = rpSpectra.length;
				new_vector = new Vector(1);
				new_vector.addElement(ParametersList[1]);
				for (int i = 0; i < len; i++){
					spectra[i+counter] = rpSpectra[i];
					spectra[i+counter].setSelectParam(new_vector);
					spectra[i+counter].setID("edit");
				}
				counter += len;
			}
			if (rsSpectra != null){
				Vector new_vector;
				int len = rsSpectra.length;
				new_vector = new Vector(1);
				new_vector.addElement(ParametersList[2]);
				for (int i = 0; i < len; i++){
					spectra[i+counter] = rsSpectra[i];
					spectra[i+counter].setSelectParam(new_vector);
					spectra[i+counter].setID("edit");
				}
				counter += len;
			}
			if (reflSpectra != null){
				Vector new_vector;
				new_vector = new Vector(1);
				new_vector.addElement(ParametersList[0]);
				spectra[counter] = reflSpectra;
				spectra[counter].setSelectParam(new_vector);
				spectra[counter].setID("edit");
			}//if (reflSpectra != null){

			return spectra;
		}//private final static ElliSpectrum[] mergeSpectra(...){


	}//final class SpectraBuilder
}//public class MeasSpectraTableModel extends AbstractTableModel {
