/*
 * Builds chart series from one or more simulated spectra. The constructor keeps the spectra and a
 * copy of the selected types, then calls buildRows. buildRows fills rows: row 0 holds the x
 * values, and each later row holds one selected quantity taken from each point's derivative table.
 * Series k is rows k+1 and seriesNames k. limitVarRange narrows the spectra to an x range and
 * rebuilds the rows, then replays earlier removeSeries calls so removed series stay hidden.
 */
package lordano.utils.chart;

import java.util.Hashtable;
import java.util.Vector;

import lordano.core.Ellipsometry.Deriv;
import lordano.core.Ellipsometry.DerivElliVariable;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.utils.UtilsLeo;

public class SimulPlotSource
  implements ElliChartable {

  private String xAxisTitle;
  private String seriesTag;
  private String name;
  private String valueType;

  private String paramName; 
  /**
   * Copied in the constructor; the selected types decide which series buildRows emits.
   */
  private Vector selectedTypes;
  /**
   * Vector of Vectors of Double: the x row first, then one row per emitted series.
   */
  private Vector rows; 
  private Vector seriesNames;
  private Vector removedSeriesNames;
  /**
   * Indices passed to removeSeries, in call order, replayed after each rebuild.
   */
  private Vector removedIndices;
  private ElliSpectrum[] spectra;
  /**
   * Index passed to the variable getters and setters, and also used to pick the unit label in
   * buildRows.
   */
  private int unit;

  public SimulPlotSource(int varUnit, ElliSpectrum[] coupleSimul, String name, Vector selectedTypes) 
    throws InstantiationException
  {
    // Any failure here is rethrown as InstantiationException, including an empty coupleSimul, a
    // wrong value class or a null argument.
    try
    {
      int unit=varUnit;
      this.unit = unit;
      this.xAxisTitle = "";
      this.seriesTag = "";

      int nSimuls = coupleSimul.length;
      this.spectra = new ElliSpectrum[nSimuls];
      this.seriesNames = new Vector(nSimuls);

      for (int i = 0; i < nSimuls; i++) {
        this.spectra[i] = coupleSimul[i];
      }

      // The parameter name comes from point 0 of the first spectrum. It is an arbitrary entry of
      // its derivative Hashtable, since Hashtable enumeration order is not defined. An empty table
      // leaves paramName null.
      Hashtable param = ((Deriv)this.spectra[0].getValueObject(0)).getDerivHash();
      if (!param.isEmpty()) {
        this.paramName = ((DerivElliVariable)param.elements().nextElement()).getNameParam();
      }
      this.valueType = this.spectra[0].m_type;
      this.name = (name + "(SP:" + this.valueType + " )");

      coupleSimul[0].getSize();

      // A shallow clone, so later changes to the caller's Vector do not change which series are
      // built.
      this.selectedTypes = ((Vector)selectedTypes.clone());
      buildRows();
    } catch (Exception e) {
      e.printStackTrace();
      throw new InstantiationException("SimulPlotSource::ElliSpectrum not of correct type");
    }
  }

  /**
   * Rebuilds rows, seriesNames and seriesTag from scratch, so it can be called again after the
   * spectra change. Every spectrum is read with nPoints from spectra[0] and filtered by
   * spectra[0]'s selection, so the spectra are expected to share point count and selection.
   */
  private void buildRows()
  {
    int nSimuls = this.spectra.length;
    Vector variable = null;
    int nPoints = this.spectra[0].getSize();
    this.rows = new Vector(nPoints);
    this.seriesNames.removeAllElements();
    this.seriesTag = "";
    variable = new Vector(nPoints);
    // Only selected points go into the x row; the series loops below take every point, and their
    // rows are cut to the selected points at the end.
    for (int i = 0; i < nPoints; i++)
      if (this.spectra[0].isSelected(i))
      {
        double varCharValue;
        // OptCnst_K takes getValue2 of the variable; every other type takes getValue1, both in the
        // current unit.
        if (this.valueType.equals("OptCnst_K"))
        {

          varCharValue = this.spectra[0].getVarObject(i).getValue2(this.unit);
        }
        else
        {
          varCharValue =this.spectra[0].getVarObject(i).getValue1(this.unit);
        }

        // Reset for each selected point, so the title ends as the value type plus the unit label.
        // If no point is selected, it keeps its previous value, at first "".
        this.xAxisTitle = this.valueType;

              // Every OptCnst subtype shares the OptCnst label table.
              String charac; if (this.valueType.startsWith("OptCnst")) {
                charac = "OptCnst";
              }
              else charac = this.valueType;

          String uni = " [ " + UtilsLeo.getArrayField(charac, "Label")[this.unit] + " ]";
          if (!this.xAxisTitle.endsWith(uni))
                        this.xAxisTitle += uni;
          variable.addElement(new Double(varCharValue));
      }
    this.rows.addElement(variable);

    // Each spectrum adds one row per quantity that both matches its value type and is selected.
    // Two ellipsometry spectra with Delta and Psi selected give four series and the tag
    // ",Delta,Psi,Delta,Psi".
    for (int j = 0; j < nSimuls; j++) {
      String valueType = this.spectra[j].getValueType();
      // Reflectance spectra plot the Normal Reflectance entry if either name was selected.
      if ((valueType.equalsIgnoreCase("Reflectance")) &&
        (this.selectedTypes.contains("Reflectance") || this.selectedTypes.contains("Normal Reflectance")))
      {
        variable = new Vector(nPoints);

        for (int i = 0; i < nPoints; i++) {

                  Deriv deriv = (Deriv)this.spectra[j].getValueObject(i);
          Hashtable param = deriv.getDerivHash();

          DerivElliVariable val = (DerivElliVariable)param.get("Normal Reflectance");

          variable.addElement(new Double(val.getValue(-1, -1)));

        }
          this.rows.addElement(variable);
          this.seriesNames.addElement("Normal Reflectance");
          // Unlike the other tags, NR gets no leading comma.
          this.seriesTag += "NR";
      }

      // Both names share the same six candidate series, each gated by its own selected type.
      if (valueType.equalsIgnoreCase("Complete Ellipsometry") || valueType.equalsIgnoreCase("Ellipsometry") )
      {
        if (this.selectedTypes.contains("Delta")) {
          variable = new Vector(nPoints);
          for (int i = 0; i < nPoints; i++) {

              Deriv deriv = (Deriv)this.spectra[j].getValueObject(i);

            Hashtable param = deriv.getDerivHash();
            DerivElliVariable val = (DerivElliVariable)param.get("DELTA");

            variable.addElement(new Double(val.getValue(-1, -1)));

          }
          this.seriesNames.addElement("Delta");
          this.rows.addElement(variable);
          this.seriesTag  += ",Delta";
        }

        if (this.selectedTypes.contains("Psi")) {
          variable = new Vector(nPoints);
          for (int i = 0; i < nPoints; i++) {

            Deriv deriv = (Deriv)this.spectra[j].getValueObject(i);

            Hashtable param = deriv.getDerivHash();
            DerivElliVariable val = (DerivElliVariable)param.get("PSI");

            variable.addElement(new Double(val.getValue(-1, -1)));

          }
          this.seriesNames.addElement("Psi");
          this.rows.addElement(variable);
          this.seriesTag +=  ",Psi";
        }

        if (this.selectedTypes.contains("TanPsi")) {
          variable = new Vector(nPoints);
          for (int i = 0; i < nPoints; i++) {

            Deriv deriv = (Deriv)this.spectra[j].getValueObject(i);

            Hashtable param = deriv.getDerivHash();

            DerivElliVariable val = (DerivElliVariable)param.get("TanPsi");

            variable.addElement(new Double(val.getValue(-1, -1)));

          }
          this.seriesNames.addElement("TanPsi");
          this.rows.addElement(variable);
          this.seriesTag +=  ",TanPsi";
        }

        if (this.selectedTypes.contains("CosDelta")) {
          variable = new Vector(nPoints);
          for (int i = 0; i < nPoints; i++) {

            Deriv deriv = (Deriv)this.spectra[j].getValueObject(i);

            Hashtable param = deriv.getDerivHash();

            DerivElliVariable val = (DerivElliVariable)param.get("CosDelta");

            variable.addElement(new Double(val.getValue(-1, -1)));

          }
          this.seriesNames.addElement("CosDelta");
          this.rows.addElement(variable);
          this.seriesTag +=  ",CosDelta";
        }

        if (this.selectedTypes.contains("Rp")) {
          variable = new Vector(nPoints);
          for (int i = 0; i < nPoints; i++) {

              Deriv deriv = (Deriv)this.spectra[j].getValueObject(i);

            Hashtable param = deriv.getDerivHash();
            DerivElliVariable val = (DerivElliVariable)param.get("Rp");

            variable.addElement(new Double(val.getValue(-1, -1)));

          }
          this.seriesNames.addElement("Rp");
          this.rows.addElement(variable);
          this.seriesTag +=  ",Rp";
        }

        if (this.selectedTypes.contains("Rs")) {
          variable = new Vector(nPoints);
          for (int i = 0; i < nPoints; i++) {

            Deriv deriv = (Deriv)this.spectra[j].getValueObject(i);

            Hashtable param = deriv.getDerivHash();
            DerivElliVariable val = (DerivElliVariable)param.get("Rs");

            variable.addElement(new Double(val.getValue(-1, -1)));

          }
          this.seriesNames.addElement("Rs");
          this.rows.addElement(variable);
          this.seriesTag +=  ",Rs";
        }
      }

      if (valueType.equalsIgnoreCase("Transmission"))
      {
        if (this.selectedTypes.contains("Tp")) {
          variable = new Vector(nPoints);
          for (int i = 0; i < nPoints; i++) {

              Deriv deriv = (Deriv)this.spectra[j].getValueObject(i);

            Hashtable param = deriv.getDerivHash();
            DerivElliVariable val = (DerivElliVariable)param.get("Tp");

            variable.addElement(new Double(val.getValue(-1, -1)));

          }
          this.seriesNames.addElement("Tp");
          this.rows.addElement(variable);
          this.seriesTag +=  ",Tp";
        }

        if (this.selectedTypes.contains("Ts")) {
          variable = new Vector(nPoints);
          for (int i = 0; i < nPoints; i++) {

              Deriv deriv = (Deriv)this.spectra[j].getValueObject(i);

            Hashtable param = deriv.getDerivHash();
            DerivElliVariable val = (DerivElliVariable)param.get("Ts");

            variable.addElement(new Double(val.getValue(-1, -1)));

          }
          this.seriesNames.addElement("Ts");
          this.rows.addElement(variable);
          this.seriesTag +=  ",Ts";
        }
      }

      if ((valueType.equalsIgnoreCase("Normal Transmission")) &&
        (this.selectedTypes.contains("Normal Transmission"))) {
        variable = new Vector(nPoints);
        for (int i = 0; i < nPoints; i++) {

            Deriv deriv = (Deriv)this.spectra[j].getValueObject(i);

          Hashtable param = deriv.getDerivHash();
          DerivElliVariable val = (DerivElliVariable)param.get("Normal Transmission");

          variable.addElement(new Double(val.getValue(-1, -1)));

        }
        this.seriesNames.addElement("Normal Transmission");
        this.rows.addElement(variable);
        this.seriesTag +=  ",NT";
      }

      if ((valueType.equalsIgnoreCase("Normal Absorption")) &&
        (this.selectedTypes.contains("Normal Absorption"))) {
        variable = new Vector(nPoints);
        for (int i = 0; i < nPoints; i++) {

            Deriv deriv = (Deriv)this.spectra[j].getValueObject(i);

           Hashtable param = deriv.getDerivHash();
          DerivElliVariable val = (DerivElliVariable)param.get("Normal Absorption");

          variable.addElement(new Double(val.getValue(-1, -1)));

        }
        this.seriesNames.addElement("Normal Absorption");
        this.rows.addElement(variable);
          this.seriesTag+=  ",NA";
      }

      if ((valueType.equalsIgnoreCase("As")) &&
        (this.selectedTypes.contains("As"))) {
        variable = new Vector(nPoints);
        for (int i = 0; i < nPoints; i++) {

            Deriv deriv = (Deriv)this.spectra[j].getValueObject(i);
          Hashtable param = deriv.getDerivHash();
          DerivElliVariable val = (DerivElliVariable)param.get("As");

          variable.addElement(new Double(val.getValue(-1, -1)));

        }
        this.seriesNames.addElement("As");
        this.rows.addElement(variable);
          this.seriesTag +=  ",As";
      }

      if ((valueType.equalsIgnoreCase("Ap")) &&
        (this.selectedTypes.contains("Ap"))) {
        variable = new Vector(nPoints);
        for (int i = 0; i < nPoints; i++) {

          Deriv deriv = (Deriv)this.spectra[j].getValueObject(i);
          Hashtable param = deriv.getDerivHash();
          DerivElliVariable val = (DerivElliVariable)param.get("Ap");

          variable.addElement(new Double(val.getValue(-1, -1)));

        }
        this.seriesNames.addElement("Ap");
        this.rows.addElement(variable);
          this.seriesTag +=  ",Ap";
      }
    }

    // Starts at 1 because row 0 was already filtered while it was built. For example, with 5
    // points of which points 1 and 3 are selected, each series row shrinks from 5 values to 2,
    // matching the x row.
    for (int k = 1; k < this.rows.size(); k++) {
      Vector all = (Vector)this.rows.elementAt(k);
      Vector kept = new Vector(all.size());
      for (int i = 0; i < all.size(); i++) {
        if (this.spectra[0].isSelected(i)) kept.addElement(all.elementAt(i));
      }
      this.rows.setElementAt(kept, k);
    }
  }

    @Override
  public String getXAxisTitle() {
    return this.xAxisTitle;
  }

    @Override
  public String getYAxisTitle() {
    // For example ",Delta,Psi / thickness" if paramName were "thickness"; the tag keeps its
    // leading comma.
    return this.seriesTag + " / " + this.paramName;
  }

    @Override
  public void limitVarRange(double varMin, double varMax) {
    ParameterInter varObj = null;
    ParameterInter varObjMax = null;
    String theString;
    try {

            // The x range bounds are built by loading a class named after the variable type from
            // lordano.core.Ellipsometry.
            Class variable = Class.forName(
              theString = "lordano.core.Ellipsometry." + getVariable());
            System.out.println("Class " + theString + " loaded...");
            // Two separate instances hold the lower and upper bound, each set in the current unit.
            varObj = (ParameterInter)variable.newInstance();
            varObjMax = (ParameterInter)variable.newInstance();

              System.out.println("New Instance created ");
              varObj.setValue(unit, varMin);
              varObjMax.setValue(unit, varMax);

      } catch (ClassNotFoundException e) {

          System.out.println("ClassNotFoundException");
      } catch (IllegalAccessException e) {

      } catch (InstantiationException e) {

        }

    // If loading failed above, the bounds still hold null when passed on.
    int nSimuls = this.spectra.length;
    for (int i = 0; i < nSimuls; i++) {
      this.spectra[i].limitVarMinMax(varObj, varObjMax);
    }
    // Rebuilding resets seriesNames to every selected type, so removals are replayed after it.
    buildRows();
    if (this.removedIndices != null) {
      int nRSeries = this.removedIndices.size();
      // Replayed in the original order, each index meant the series list after the earlier
      // removals, so the same series disappear again.
      for (int i = 0; i < nRSeries; i++) {
        int indexRem = ((Integer)this.removedIndices.elementAt(i)).intValue();
        this.rows.removeElementAt(indexRem + 1);
        this.seriesNames.removeElementAt(indexRem);
      }
    }
  }

    @Override
  public int getVarUnit()
  {
    return this.unit;
  }

    @Override
  public String getVariable() {
    // The OptCnst subtype is folded into OptCnst; for example OptCnst_K gives OptCnst.
    // limitVarRange uses the result as a class name.
    String type = this.spectra[0].m_type;
    if (type.startsWith("OptCnst")) type = "OptCnst";
    return type;
  }

    /**
     * index counts series, not rows, so the row dropped is index+1, past the x row. The index is
     * recorded so limitVarRange can drop the same series after it rebuilds.
     */
    @Override
  public void removeSeries(int index) {
    this.rows.removeElementAt(index + 1);
    if (this.removedSeriesNames == null) {
      this.removedSeriesNames = new Vector(this.seriesNames.size());
    }
    this.removedSeriesNames.addElement(new String((String)this.seriesNames.elementAt(index)));
    this.seriesNames.removeElementAt(index);
    if (this.removedIndices == null) {
      this.removedIndices = new Vector(this.spectra.length);
    }
    this.removedIndices.addElement(new Integer(index));
  }

    /**
     * Row 0 is x and rows 1 on are series. An index out of range or any other failure gives null
     * instead of an exception.
     */
    @Override
  public Object getDataItem(int row, int column)
  {
    Object cell = null;
    try {
      cell = ((Vector)this.rows.elementAt(row)).elementAt(column);
    } catch (Exception exception) {
    }
    return cell;
  }

    @Override
  public Vector getRow(int row)
  {
    Vector vector = null;
    try {
      vector = (Vector)this.rows.elementAt(row);
    } catch (Exception exception) {
    }
    return vector;
  }

    @Override
  public int getDataInterpretation()
  {
    return 0;
  }

    @Override
  public int getNumRows()
  {
    // The count includes the x row, so it is one more than the series count.
    if (this.rows.isEmpty()) {
      return 0;
    }
    return this.rows.size();
  }

  public String[] getPointLabels() {
    return null;
  }

    @Override
  public String getSeriesName(int index)
  {
    return (String)this.seriesNames.elementAt(index);
  }

    @Override
  public String getSeriesLabel(int index)
  {
    return (String)this.seriesNames.elementAt(index);
  }

    @Override
  public String getName()
  {
    return this.name;
  }
}
