package lordano.utils.table;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Absorption;
import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.Deriv;
import lordano.core.Ellipsometry.DerivElliVariable;
import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliParameter;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.GenericElliParameter;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.PhaseRT;
import lordano.core.Ellipsometry.Polarization;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Ellipsometry.Transmittance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Ellipsometry.XY_Parameter;
import lordano.core.Math.Variable;
import lordano.core.Math.VariableUtil;
import lordano.utils.UtilsLeo;

public class EvalSpectraTableModel
    extends AbstractTableModel {

  public static final  String[] label = {"Simulation Spectra",
      "Sensitivity Spectra"};
  private static Category logger = Category.getInstance(
      "lordano.utils.table.EvalSpectraTableModel");
  // The pseudo optical constants, which sortSelected places right after Y.
  private static final String[] PSEUDO_LBLS = {ElliDerivConstants.N_PARAM_LBL,
      ElliDerivConstants.K_PARAM_LBL, ElliDerivConstants.E1_PARAM_LBL,
      ElliDerivConstants.E2_PARAM_LBL};
  private HashMap m_spectra;
  private String m_sensParam, m_sensUnit;
  private Vector param_names;
  private String[] m_colNames;
  private String[][] m_tableData;
  private boolean[] selected;
  private boolean m_isSensitivity;
  private int m_lastUncheck;
  private int m_offset_column, m_sign_digit, m_unit;
  private double m_scale;

  public EvalSpectraTableModel(HashMap s,
                               Vector descr,
                               int unit,
                               int sdigit,
                               double scale) {

    // A zero scale would blank every sensitivity value, so 0.0 is treated as 1.0. Negative scales
    // are passed through unchanged.
    m_scale = (scale == 0.0) ? 1.0 : scale;
    setSpectraAndParams(s, descr, unit, sdigit);
  }

  private void setSpectraAndParams(HashMap s, Vector p, int unit, int sdigit) {

    m_spectra = s;
    // An empty parameter list on a model that already has parameters returns after storing the
    // spectra only; param_names, selected, unit and digit fields keep their earlier values. On
    // first construction it gives an empty parameter list with nothing selected.
    if (p.isEmpty() && param_names != null) {
      return;
    }
    // Sorting a clone keeps the caller's Vector in its original order. The table column order
    // comes from this sorted copy.
    param_names = (Vector) p.clone();
    ElliDerivConstants.sortSelected(param_names);
    selected = new boolean[param_names.size()];
    // Every parameter starts selected, so getOutParamNames returns all of them until the user
    // unchecks some.
    Arrays.fill(selected, true);
    m_unit = unit;
    m_sign_digit = sdigit;
    m_isSensitivity = false;
    // m_isSensitivity is reset here but the table is not rebuilt. The caller must call initData or
    // setSensitivity afterwards to refresh columns and data.
    m_lastUncheck = 0;
  }

  public double getSensScale() {

    return m_scale;
  }

  /**
   * This replaces the spectra and parameters but does not refill the table. m_sensParam and
   * m_sensUnit are not cleared, so they keep the first values captured from earlier data.
   */
  public void resetData(HashMap s, Vector descr, int unit, int sdigit) {

    setSpectraAndParams(s, descr, unit, sdigit);
  }

  public int getSignDigit() {

    return this.m_sign_digit;
  }

  public Vector getParamNames() {

    return param_names;
  }

  public int getColumnOffset() {

    return this.m_offset_column;
  }

  public String getVariableName() {

    // Assumes key "0" holds the main spectrum. Index 1 of checkVariableName's result is used as
    // the display name.
    String param = ( (ElliSpectrum) m_spectra.get("0")).m_type;
    param = VariableUtil.checkVariableName(param)[1];
    logger.debug("Variable name=" + param);
    String unit_lb = UtilsLeo.getUnitLabel(param, m_unit);
    return param + "," + unit_lb;
  }

  public void setSensitivity(boolean flag) {

    m_isSensitivity = flag;
    // Toggling the mode rebuilds both columns and data, then fires a structure change.
    initData();
  }

  public HashMap getSpectra() {

    return this.m_spectra;
  }

  public boolean isSensitivity() {

    return m_isSensitivity;
  }

  public String getSensitivityParameter() {

    return this.m_sensParam;
  }

  public String getSensitivityUnit() {

    return this.m_sensUnit;
  }

  public Vector getOutParamNames() {

    Vector result = new Vector();
    // The result follows the sorted param_names order, one entry for each checked box.
    for (int i = 0; i < selected.length; i++) {
      if (selected[i])
        result.add(param_names.get(i));
    }
    return result;
  }

  public int matchNameToColumn(String name) {

    int leng = m_colNames.length;
    // Returns -1 when there are fewer columns than the fixed prefix. The search skips the fixed
    // columns and matches the first header that starts with name, so a name that is a prefix of
    // another can match the wrong column.
    if (leng < m_offset_column) {
      return -1;
    }
    for (int i = m_offset_column; i < leng; i++) {
      if (m_colNames[i].startsWith(name))
        return i;
    }
    return -1;
  }

  /**
   * This builds the headers and the full data array, then fires a structure change. The spectra
   * must already be set, and key "0" must hold an ElliSpectrum.
   */
  public void initData() {

    logger.debug("Setting Column Names");
    String type = ( (ElliSpectrum) m_spectra.get("0")).m_type;
    m_offset_column = 2;
    // An OptCnst variable fills two fixed columns, N and K, so there are three fixed columns in
    // all: number, N and K. Every other variable type fills a single value column, giving two
    // fixed columns.
    if (type.startsWith("OptCnst")) {
      m_offset_column = 3;
    }

    if (param_names.isEmpty()) {
      m_colNames = new String[m_offset_column];
    }
    else {
      m_colNames = new String[m_offset_column + param_names.size()];
    }
    // Filling with a blank space first means any header left unset still shows as blank.
    Arrays.fill(m_colNames, " ");

    //Column 0 always number of points
    m_colNames[0] = "#";
    //For E and N/K these are the columns names
    if (m_offset_column == 3) {
      // A type ending in "N" puts N first. Any other OptCnst type puts K first, and fillCell
      // orders its values the same way.
      if (type.endsWith("N")) {
        m_colNames[1] = "N";
        m_colNames[2] = "K";
      }
      else {
        m_colNames[1] = "K";
        m_colNames[2] = "N";
      }
    }

    //Otherwise it is the variable
    else {
      m_colNames[1] = type;
    }

    if (!param_names.isEmpty()) {
      int leng = param_names.size();
      for (int i = 0; i < leng; i++)
        m_colNames[m_offset_column + i] = (String) param_names.get(i);
      logger.debug("Number columns= " + m_colNames.length);
    }

    //Safe check that unit number is within bounds
    if (m_unit > 4 || m_sign_digit > 4) {
      String ep = ( (ElliSpectrum) m_spectra.get("0")).m_type;
      if (ep.equalsIgnoreCase("Wavelength")) {
        m_unit = 1;
        m_sign_digit = Wavelength.getSignDigit(m_unit);
      }
      else if (ep.equalsIgnoreCase("Thickness")) {
        m_unit = 0;
        m_sign_digit = Thickness.getSignDigit(m_unit);
      }
      else if (ep.equalsIgnoreCase("Angle")) {
        m_unit = 1;
        m_sign_digit = Angle.getSignDigit(m_unit);
      }
      else if (ep.startsWith("OptCnst")) {
        m_unit = 3;
        m_sign_digit = OptCnst.getSignDigit(m_unit);
      }
    }

    if (m_isSensitivity) {
      fillSensitivityData();
    }
    else {
      fillSimulationData();
    }
    // A structure change, not just a data change, is needed because the column count can change
    // with the parameter list or the fixed prefix.
    fireTableStructureChanged();
  }

  //Update also independent variable
  public void updateVarUnit(int unit) {

    // This rewrites only the independent-variable cells, for the new unit. For an OptCnst spectrum
    // fillCell fills columns 1 and 2 but, unlike initData, uses its own digit lookup.
    m_unit = unit;
    int col = 1;
    ElliSpectrum out_spec = (ElliSpectrum) m_spectra.get("0");
    // The digit count is taken from the variable type and the new unit, replacing any value set
    // earlier.
    m_sign_digit = Variable.getSignDigit(out_spec.m_type, m_unit);

    // Rows 1..getSize() map to spectrum points 0..getSize()-1, as in the fill methods.
    for (int i = 1, leng = out_spec.getSize() + 1; i < leng; i++) {
      fillCell(out_spec, i, col);
    }
    fireTableDataChanged();
  }

  /**
   * Writes the independent variable for table row i, reading point i - col.
   */
  private void fillCell(ElliSpectrum o, int i, int col) {

    String tag = o.m_type;
    if (tag.startsWith("OptCnst")) {
      OptCnst w = (OptCnst) o.getVarObject(i - col);
      // This has to match the header order set in initData: K is written to column 1 unless the
      // type ends in "N".
      if (!tag.endsWith("N")) {
        m_tableData[i][1] = UtilsLeo.trimDoubleToString(w.getValue2(m_unit),
            OptCnst.getSignDigit(m_unit, "k"));
        m_tableData[i][2] = UtilsLeo.trimDoubleToString(w.getValue1(m_unit),
            OptCnst.getSignDigit(m_unit, "n"));
      }
      else {
        m_tableData[i][1] = UtilsLeo.trimDoubleToString(w.getValue1(m_unit),
            OptCnst.getSignDigit(m_unit, "n"));
        m_tableData[i][2] = UtilsLeo.trimDoubleToString(w.getValue2(m_unit),
            OptCnst.getSignDigit(m_unit, "k"));
      }
    }
    else {
      m_tableData[i][1] = UtilsLeo.trimDoubleToString(o.getVarObject(i -
          col).getValue1(m_unit), m_sign_digit);
    }
  }

  private void fillSimulationData() {

    int col = 1;
    ElliSpectrum spec_nR = null;
    ElliSpectrum[] spec_t = null;
    ElliSpectrum[] spec_A = null;
    ElliSpectrum out_spec = (ElliSpectrum) m_spectra.get("0");
    // The auxiliary spectra are fetched only when a parameter needs them; otherwise they stay
    // null. Key "2" and key "3" hold arrays whose indices select the sub-spectrum each parameter
    // reads.
    if (param_names.contains(ElliDerivConstants.NR_LBL)) {
      spec_nR = (ElliSpectrum) m_spectra.get("1");
    }
    if (param_names.contains(ElliDerivConstants.NT_LBL) ||
        ElliDerivConstants.specHasMatchedParameters(param_names, ElliDerivConstants.TRANSMISSION)) {
      spec_t = (ElliSpectrum[]) m_spectra.get("2");
    }
    if (param_names.contains(ElliDerivConstants.A_LBL)
        || param_names.contains(ElliDerivConstants.NA_LBL)
        || param_names.contains(ElliDerivConstants.AP_LBL)
        || param_names.contains(ElliDerivConstants.AS_LBL)) {
      spec_A = (ElliSpectrum[]) m_spectra.get("3");
    }

    int position;
    int leng = out_spec.getSize() + 1;
    // Row 0 is allocated but never filled with data; it is the checkbox row, whose cells past the
    // fixed columns are served from selected[] by getValueAt. Data points occupy rows
    // 1..getSize(), so the array holds one more row than there are points.
    m_tableData = new String[leng][m_colNames.length];

    // Row i shows point i - col of the spectrum; with col = 1 the first table row maps to point
    // index 0.
    for (int i = 1; i < leng; i++) {
      // The parameter columns are filled in one fixed order, advancing position each time a label
      // is present. That order must match the order of param_names after sortSelected, or values
      // land under the wrong headers.
      position = 0;
      m_tableData[i][0] = String.valueOf(i);
      fillCell(out_spec, i, col);

      if (param_names.contains(ElliDerivConstants.NR_LBL)) {
        Reflectance nr = (Reflectance) spec_nR.getValueObject(i -
            col).getValue(4);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            nr.getValue2(20), nr.getSignDigit(20));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.R_LBL)) {
        Reflectance r = (Reflectance) out_spec.
            getValueObject(i - col).getValue(1);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            r.getValue2(20),
            r.getSignDigit(20));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.DELTA_LBL)) {
        ElliParameter angle = out_spec.getValueObject(i -
            col).getValue(6);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            angle.getValue2(1), ElliAngle.getSDigit(0, 0));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.PSI_LBL)) {
        ElliParameter angle = out_spec.getValueObject(i -
            col).getValue(7);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            angle.getValue2(1), ElliAngle.getSDigit(1, 0));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.COS_LBL)) {
        ElliAngle angle = (ElliAngle) out_spec.getValueObject(i -
            col).getValue(6);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            angle.getValue(), ElliAngle.getSDigit(2, 0));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.TAN_LBL)) {
        ElliAngle angle = (ElliAngle) out_spec.getValueObject(i -
            col).getValue(7);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            angle.getValue(), ElliAngle.getSDigit(3, 0));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.X_LBL)) {
        ElliParameter element = out_spec.
            getValueObject(i - col).getValue(14);

        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            element.getValue2(),
            XY_Parameter.getSDigit(0, 0));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.Y_LBL)) {
        ElliParameter element = out_spec.
            getValueObject(i - col).getValue(15);

        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            element.getValue2(),
            XY_Parameter.getSDigit(1, 0));
        position++;
      }

      // sortSelected puts the <n>, <k>, <e1> and <e2> columns right after Y: they are written at
      // nkColumn further down, and the columns from Rp on come after them.
      int nkColumn = m_offset_column + position;
      for (int p = 0; p < PSEUDO_LBLS.length; p++)
        if (param_names.contains(PSEUDO_LBLS[p])) position++;

      if (param_names.contains(ElliDerivConstants.RP_LBL)) {
        Reflectance rp = (Reflectance) out_spec.
            getValueObject(i - col).getValue(4);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            rp.getValue2(20), rp.getSignDigit(20));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.RS_LBL)) {
        Reflectance rs = (Reflectance) out_spec.
            getValueObject(i - col).getValue(5);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            rs.getValue2(20), rs.getSignDigit(20));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.NT_LBL)) {
        Transmittance ntp = (Transmittance) spec_t[1].
            getValueObject(i - col).
            getValue(8);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            ntp.getValue2(20), ntp.getSignDigit(20));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.TP_LBL)) {
        Transmittance tpp = (Transmittance) ( (ElliVariable) spec_t[0].getValueObject(i -
            col)).getValue(8);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            tpp.getValue2(20), tpp.getSignDigit(20));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.TS_LBL)) {
        Transmittance tp = (Transmittance) spec_t[0].getValueObject(i -
            col).getValue(9);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            tp.getValue2(20), tp.getSignDigit(20));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.T_LBL)) {
        Transmittance tp1 = (Transmittance) spec_t[0].getValueObject(i -
            col).getValue(9);
        Transmittance tpp1 = (Transmittance) spec_t[0].getValueObject(i -
            col).getValue(8);

        // The T column holds the mean of the values at indices 8 and 9, as used in the TP and TS
        // columns. For example, 0.8 and 0.6 average to 0.7. It is printed with the digit count of
        // the first of the two.
        double av = (tpp1.getValue2(20) +
                     tp1.getValue2(20)) / 2.0;
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            av, tpp1.getSignDigit(20));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.NA_LBL)) {
        Absorption nap = (Absorption) spec_A[0].getValueObject(i -
            col).getValue(11);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            nap.getValue2(20), nap.getSignDigit(20));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.A_LBL)) {
        Absorption a = (Absorption) spec_A[1].getValueObject(i -
            col).getValue(3);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            a.getValue2(20), a.getSignDigit(20));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.AP_LBL)) {
        Absorption ap = (Absorption) spec_A[1].getValueObject(i -
            col).getValue(11);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            ap.getValue2(20), ap.getSignDigit(20));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.AS_LBL)) {
        Absorption as = (Absorption) spec_A[2].getValueObject(i -
            col).getValue(10);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            as.getValue2(20), as.getSignDigit(20));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.PHASE_RP_LBL)) {
        PhaseRT rp = (PhaseRT) out_spec.getValueObject(i - col).
            getValue(20);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            rp.getValue2(), PhaseRT.getSDigit(1));
        position++;

      }

      if (param_names.contains(ElliDerivConstants.PHASE_RS_LBL)) {
        PhaseRT rs = (PhaseRT) out_spec.getValueObject(i - col).
            getValue(21);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            rs.getValue2(), PhaseRT.getSDigit(1));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.PHASE_TP_LBL)) {
        PhaseRT tp = (PhaseRT) spec_t[0].getValueObject(i - col).
            getValue(22);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            tp.getValue2(), PhaseRT.getSDigit(1));
        position++;

      }

      if (param_names.contains(ElliDerivConstants.PHASE_TS_LBL)) {
        PhaseRT ts = (PhaseRT) spec_t[0].getValueObject(i - col).
            getValue(23);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            ts.getValue2(), PhaseRT.getSDigit(1));
        position++;

      }

      if (param_names.contains(ElliDerivConstants.DELTA_T_LBL)) {
        ElliParameter delta_t = spec_t[0].getValueObject(i -
            col).getValue(24);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            delta_t.getValue2(1),
            ElliAngle.getSDigit(0, 1));

        position++;
      }

      if (param_names.contains(ElliDerivConstants.PSI_T_LBL)) {
        ElliParameter psi_t = spec_t[0].getValueObject(i -
            col).getValue(25);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            psi_t.getValue2(1),
            ElliAngle.getSDigit(1, 1));

        position++;
      }

      if (param_names.contains(ElliDerivConstants.COS_T_LBL)) {
        ElliParameter cos_t = spec_t[0].getValueObject(i -
            col).getValue(24);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            cos_t.getValue2(100),
            ElliAngle.getSDigit(2, 1));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.TAN_T_LBL)) {
        ElliParameter tan_t = spec_t[0].getValueObject(i -
            col).getValue(25);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            tan_t.getValue2(100),
            ElliAngle.getSDigit(3, 1));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.X_T_LBL)) {
        ElliParameter element = spec_t[0].
            getValueObject(i - col).getValue(29);

        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            element.getValue2(),
            XY_Parameter.getSDigit(0, 1));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.Y_T_LBL)) {
        ElliParameter element = spec_t[0].
            getValueObject(i - col).getValue(30);

        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            element.getValue2(),
            XY_Parameter.getSDigit(1, 1));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.ALPHA_LBL)) {
        ElliParameter alpha = out_spec.getValueObject(i - col).getValue(31);

        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            alpha.getValue2(),
            GenericElliParameter.getSDigit(0));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.ALPHA_T_LBL)) {
        ElliParameter alpha_t = spec_t[0].getValueObject(i - col).getValue(33);

        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            alpha_t.getValue2(),
            GenericElliParameter.getSDigit(0));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.BETA_LBL)) {
        ElliParameter beta = out_spec.getValueObject(i - col).getValue(32);

        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            beta.getValue2(),
            GenericElliParameter.getSDigit(0));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.BETA_T_LBL)) {
        ElliParameter beta_t = spec_t[0].getValueObject(i - col).getValue(34);

        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            beta_t.getValue2(),
            GenericElliParameter.getSDigit(0));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.A2_LBL)) {
        ElliParameter a2 = out_spec.
            getValueObject(i - col).getValue(35);

        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            a2.getValue2(),
            GenericElliParameter.getSDigit(0));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.A2_T_LBL)) {
        ElliParameter a2_t = spec_t[0].getValueObject(i - col).getValue(39);

        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            a2_t.getValue2(),
            GenericElliParameter.getSDigit(0));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.B2_LBL)) {
        ElliParameter b2 = out_spec.
            getValueObject(i - col).getValue(36);

        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            b2.getValue2(),
            GenericElliParameter.getSDigit(0));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.B2_T_LBL)) {
        ElliParameter b2_t = spec_t[0].getValueObject(i - col).getValue(40);

        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            b2_t.getValue2(),
            GenericElliParameter.getSDigit(0));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.A4_LBL)) {
        ElliParameter a4 = out_spec.
            getValueObject(i - col).getValue(37);

        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            a4.getValue2(),
            GenericElliParameter.getSDigit(0));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.A4_T_LBL)) {
        ElliParameter a4_t = spec_t[0].getValueObject(i - col).getValue(41);

        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            a4_t.getValue2(),
            GenericElliParameter.getSDigit(0));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.B4_LBL)) {
        ElliParameter b4 = out_spec.
            getValueObject(i - col).getValue(38);

        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            b4.getValue2(),
            GenericElliParameter.getSDigit(0));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.B4_T_LBL)) {
        ElliParameter b4_t = spec_t[0].getValueObject(i - col).getValue(42);

        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            b4_t.getValue2(),
            GenericElliParameter.getSDigit(0));
        position++;
      }

      if (param_names.contains(ElliDerivConstants.POLARIZATION_LBL)) {
        Polarization polar = (Polarization) out_spec.
            getValueObject(i - col).getValue(19);

        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(
            polar.getValue2(20), 3);
        position++;
      }

      if (param_names.contains(ElliDerivConstants.N_PARAM_LBL)) {
        // The value index is looked up from the label rather than fixed. The same index is passed
        // as the unit argument of getValue2 and getSignDigit.
        int nn = ElliDerivConstants.convertType(ElliDerivConstants.N_PARAM_LBL);
        ElliParameter n = out_spec.getValueObject(i - col).
            getValue(nn);

        m_tableData[i][nkColumn++] = UtilsLeo.trimDoubleToString(
            n.getValue2(nn), n.getSignDigit(nn));
      }

      if (param_names.contains(ElliDerivConstants.K_PARAM_LBL)) {
        int nk = ElliDerivConstants.convertType(ElliDerivConstants.K_PARAM_LBL);
        ElliParameter k = out_spec.getValueObject(i - col).
            getValue(nk);

        m_tableData[i][nkColumn++] = UtilsLeo.trimDoubleToString(
            k.getValue2(nk), k.getSignDigit(nk));
      }

      if (param_names.contains(ElliDerivConstants.E1_PARAM_LBL)) {
        int ne1 = ElliDerivConstants.convertType(ElliDerivConstants.
                                                 E1_PARAM_LBL);
        ElliParameter e1 = out_spec.getValueObject(i - col).
            getValue(ne1);

        m_tableData[i][nkColumn++] = UtilsLeo.trimDoubleToString(
            e1.getValue2(ne1), e1.getSignDigit(ne1));
      }

      if (param_names.contains(ElliDerivConstants.E2_PARAM_LBL)) {
        int ne2 = ElliDerivConstants.convertType(ElliDerivConstants.
                                                 E2_PARAM_LBL);
        ElliParameter e2 = out_spec.getValueObject(i - col).
            getValue(ne2);

        // The last of the four does not advance nkColumn.
        m_tableData[i][nkColumn] = UtilsLeo.trimDoubleToString(
            e2.getValue2(ne2), e2.getSignDigit(ne2));
      }

    }
  }

  /**
   * This shows the absolute derivative of each selected parameter, multiplied by m_scale. For
   * example, -0.0025 with scale 100 displays as 0.25. The layout matches fillSimulationData, but
   * every value object must be a Deriv.
   */
  private void fillSensitivityData() {

    int col = 1;
    ElliSpectrum spec_nR = null;
    ElliSpectrum[] spec_t = null;
    ElliSpectrum[] spec_A = null;
    ElliSpectrum out_spec = (ElliSpectrum) m_spectra.get("0");
    if (param_names.contains(ElliDerivConstants.NR_LBL)) {
      spec_nR = (ElliSpectrum) m_spectra.get("1");
    }
    if (param_names.contains(ElliDerivConstants.NT_LBL) ||
        ElliDerivConstants.specHasMatchedParameters(param_names, ElliDerivConstants.TRANSMISSION)) {
      spec_t = (ElliSpectrum[]) m_spectra.get("2");
    }

    if (param_names.contains(ElliDerivConstants.A_LBL)
        || param_names.contains(ElliDerivConstants.AP_LBL)
        || param_names.contains(ElliDerivConstants.AS_LBL)
        || param_names.contains(ElliDerivConstants.NA_LBL)) {
      spec_A = (ElliSpectrum[]) m_spectra.get("3");
    }

    //InitColumns
    int position;
    int leng = out_spec.getSize() + 1;
    m_tableData = new String[leng][m_colNames.length];

    for (int i = 1; i < leng; i++) {
      position = 0;
      //First column contains the point number
      m_tableData[i][0] = String.valueOf(i);

      //Put the value of the independent variable corresponding to point i
      if (out_spec.m_type.startsWith("OptCnst")) {

        int nCol = out_spec.m_type.endsWith("N") ? 1 : 2;
        m_tableData[i][nCol] = UtilsLeo.trimDoubleToString( ( (OptCnst)
            out_spec.getVarObject(i - col)).getValue1(m_unit),
            OptCnst.getSignDigit(m_unit, "n"));
        m_tableData[i][3 - nCol] = UtilsLeo.trimDoubleToString( ( (OptCnst)
            out_spec.getVarObject(i - col)).getValue2(m_unit),
            OptCnst.getSignDigit(m_unit, "k"));
      }
      else {
        m_tableData[i][1] = UtilsLeo.trimDoubleToString(out_spec.getVarObject(i - col).
            getValue1(m_unit), m_sign_digit);
      }

      if (param_names.contains(ElliDerivConstants.NR_LBL)) {
        Deriv dr = (Deriv) spec_nR.getValueObject(i - col);
        DerivElliVariable r = (DerivElliVariable) dr.getValue(16);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            r.getValue(-1, -1)) * m_scale, r.getSignDigit());
        // Only the first derivative seen ever sets the sensitivity name and unit, and later resets
        // do not clear them. The unit is the label from its ":" onward, colon included. A label
        // with no ":" makes indexOf return -1 and substring throw.
        if (m_sensParam == null) {
          m_sensParam = r.getNameParam();
          m_sensUnit = r.getLabel().substring(r.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.R_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(1);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.DELTA_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(6);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.PSI_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(7);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.COS_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(12);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.TAN_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(13);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.X_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(14);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.Y_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(15);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      // sortSelected puts the <n>, <k>, <e1> and <e2> columns right after Y: they are written at
      // nkColumn further down, and the columns from Rp on come after them.
      int nkColumn = m_offset_column + position;
      for (int p = 0; p < PSEUDO_LBLS.length; p++)
        if (param_names.contains(PSEUDO_LBLS[p])) position++;

      if (param_names.contains(ElliDerivConstants.RP_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(4);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.RS_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(5);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.NT_LBL)) {
        Deriv dt = (Deriv) spec_t[1].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(17);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.TP_LBL)) {
        Deriv dt = (Deriv) spec_t[0].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(8);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.TS_LBL)) {
        Deriv dt = (Deriv) spec_t[0].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(9);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.T_LBL)) {
        Deriv dt = (Deriv) spec_t[0].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(2);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.NA_LBL)) {
        Deriv dt = (Deriv) spec_A[0].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(18);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.A_LBL)) {
        Deriv dt = (Deriv) spec_A[1].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(3);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.AP_LBL)) {
        Deriv dt = (Deriv) spec_A[1].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(11);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.AS_LBL)) {
        Deriv dt = (Deriv) spec_A[2].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(10);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.PHASE_RP_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(20);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.PHASE_RS_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(21);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.PHASE_TP_LBL)) {
        Deriv dt = (Deriv) spec_t[0].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(22);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.PHASE_TS_LBL)) {
        Deriv dt = (Deriv) spec_t[0].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(23);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.DELTA_T_LBL)) {
        Deriv dt = (Deriv) spec_t[0].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(24);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.PSI_T_LBL)) {
        Deriv dt = (Deriv) spec_t[0].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(25);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.COS_T_LBL)) {
        Deriv dt = (Deriv) spec_t[0].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(27);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.TAN_T_LBL)) {
        Deriv dt = (Deriv) spec_t[0].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(28);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.X_T_LBL)) {
        Deriv dt = (Deriv) spec_t[0].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(29);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.Y_T_LBL)) {
        Deriv dt = (Deriv) spec_t[0].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(30);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.ALPHA_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(31);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.ALPHA_T_LBL)) {
        Deriv dt = (Deriv) spec_t[0].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(33);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.BETA_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(32);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.BETA_T_LBL)) {
        Deriv dt = (Deriv) spec_t[0].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(34);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.A2_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(35);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.A2_T_LBL)) {
        Deriv dt = (Deriv) spec_t[0].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(39);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.B2_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(36);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.B2_T_LBL)) {
        Deriv dt = (Deriv) spec_t[0].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(40);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.A4_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(37);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.A4_T_LBL)) {
        Deriv dt = (Deriv) spec_t[0].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(41);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.B4_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(38);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.B4_T_LBL)) {
        Deriv dt = (Deriv) spec_t[0].getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(42);
        m_tableData[i][m_offset_column + position] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
        position++;
      }

      if (param_names.contains(ElliDerivConstants.N_PARAM_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(48);
        m_tableData[i][nkColumn++] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
      }

      if (param_names.contains(ElliDerivConstants.K_PARAM_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(49);
        m_tableData[i][nkColumn++] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
      }

      if (param_names.contains(ElliDerivConstants.E1_PARAM_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(50);
        m_tableData[i][nkColumn++] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
      }

      if (param_names.contains(ElliDerivConstants.E2_PARAM_LBL)) {
        Deriv dt = (Deriv) out_spec.getValueObject(i - col);
        DerivElliVariable t = (DerivElliVariable) dt.getValue(51);
        m_tableData[i][nkColumn] = UtilsLeo.trimDoubleToString(Math.abs(
            t.getValue(-1, -1)) * m_scale, t.getSignDigit());
        if (m_sensParam == null) {
          m_sensParam = t.getNameParam();
          m_sensUnit = t.getLabel().substring(t.getLabel().indexOf(":"));
        }
      }

    }
  }

  @Override
  public int getColumnCount() {

    return m_colNames.length;
  }

  @Override
  public String getColumnName(int columnIndex) {

    // Column 0 is "#", columns 1 up to m_offset_column-1 are the variable values, and the columns
    // after that are the parameters in sorted order.
    return m_colNames[columnIndex];
  }

  @Override
  public int getRowCount() {

    int result = 0;
    if (m_tableData != null) {
      // This is 0 before initData has run. Otherwise it is the number of points plus the checkbox
      // row.
      result = m_tableData.length;
    }
    return result;
  }

  @Override
  public Object getValueAt(int rowIndex, int colIndex) {

    // Row 0 past the fixed columns returns a Boolean so the table can render a selection checkbox.
    // Index colIndex - m_offset_column maps to the same slot in selected[] and param_names.
    if (rowIndex == 0 && colIndex >= m_offset_column) {
      return new Boolean(selected[colIndex - m_offset_column]);
    }

    String result = "";
    if (m_tableData != null) {
      result = m_tableData[rowIndex][colIndex];
    }
    return result;
  }

  @Override
  public void setValueAt(Object value,
                         int row,
                         int col) {

    // Only checkbox cells in row 0 store edits; any other edit is dropped, so the string data
    // cannot be changed through the table.
    if (row == 0 && col >= m_offset_column) {
      selected[col - m_offset_column] = ( (Boolean) value).booleanValue();
      if (!selected[col - m_offset_column]) {
        // Remembers the most recently unchecked parameter so restoreLastCheck can turn it back on.
        // Re-checking a box does not clear this index.
        m_lastUncheck = col - m_offset_column;
      }
    }
  }

  public void restoreLastCheck() {

    // Turns selected[m_lastUncheck] back on without firing a table event, so the view repaints
    // only when something else refreshes it. With no uncheck since the last reset, m_lastUncheck
    // is 0 and the first parameter is re-selected.
    selected[m_lastUncheck] = true;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int colIndex) {

    boolean result = false;
    // Any row 0 cell past column 0 reports as editable, including the fixed value columns.
    // setValueAt ignores those, since it only accepts col >= m_offset_column.
    if (rowIndex == 0 && colIndex > 0) {
      result = true;
    }
    return result;
  }
}
