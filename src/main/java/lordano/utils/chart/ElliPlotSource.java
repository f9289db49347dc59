/*
 * Turns a group of ElliSpectrum objects into table data for the ElliChartable interface. Element 0
 * of seriesData is a Vector of x values taken from the first spectrum's selected points, and each
 * later element is one y series, with a matching name in seriesNames and titles for both axes. The
 * constructors copy the spectra and call buildSeries, which works one of two ways. With no
 * requested type list, each spectrum's value type picks its containers and names. With a type
 * list, only the requested containers are filled by addIndexedSpectrumValues and are named through
 * labelMap in buildSeriesLabels. limitVarRange narrows every spectrum, rebuilds, then replays
 * earlier removeSeries calls so those series stay hidden.
 */
package lordano.utils.chart;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.Reflectance;
import lordano.utils.UtilsLeo;

/**
 * All chart state is derived from spectra by buildSeries. seriesNames index n always pairs with
 * seriesData index n+1, because seriesData element 0 holds the shared x column.
 */
public class ElliPlotSource implements ElliChartable
{
    /** Unit of the x-axis variable. */
    private int varUnit;
    /**
     * Unit index passed to getValue(angleUnit) on the DP values of the Delta and Psi angles, and
     * used as the index into Angle.Label for the y-axis unit label.
     */
    private int angleUnit;
    /**
     * Built in buildSeries from the first spectrum's type and a unit label.
     */
    private String xTitle;
    /**
     * Grows by fragments as values are added, each fragment only when indexOf shows it is absent;
     * only the constructors reset it to an empty string.
     */
    private String yTitle;
    /**
     * In the untyped path, 0 reads the delta angle with getValue2 and labels it "Delta"; any other
     * value reads getValue and labels it "CosDelta". The typed path ignores this field.
     */
    private int deltaMode;
    /**
     * In the untyped path, 1 reads the psi angle's DP value in angleUnit, labelled "Psi"; any
     * other value reads getValue, labelled "TanPsi". The typed path ignores it.
     */
    private int   psiMode;

    /** The group of spectra. This is the datasource for this class. */
    private ElliSpectrum[] spectra = null;

    /**
    * Data containers for output. Element 0 holds the x values,
    * the following elements hold the values of the individual series. */
    private Vector seriesData = null;
    /** The name associated with this dataset. */
    private String name = null;

    /**
    * Names of the individual series in seriesData (without the x values). Strings. */
    private Vector seriesNames = null;

    /**
     * Created only in the typed path. Short keys ("delta", "psi", "cosd", "tanp", "rp", "rs", "r",
     * "t", "tp", "ts", "a", "ap", "as") map to series names, and a later spectrum overwrites the
     * name an earlier one put under the same key.
     */
    private Hashtable labelMap = null;

    /* Containers for data to be plotted */
    private Vector deltaValues     = null;
    /**
     * In the untyped path these containers are re-created for each spectrum of a matching type, so
     * each spectrum's column is its own Vector. In the typed path they are created once and shared
     * by all spectra.
     */
    private Vector psiValues       = null;
    private Vector reflectanceValues = null;
    private Vector rpValues = null;
    private Vector rsValues = null;
    private Vector tsValues = null;
    private Vector tpValues = null;
    private Vector normTransmissionValues = null;
    private Vector normAbsorptionValues   = null;
    private Vector asValues = null;
    private Vector apValues = null;
    /**
     * Set while values are added and read afterwards when the untyped path names its series.
     */
    private String deltaLabel;
    private String psiLabel;
    /**
     * Filled only in the typed path, when "CosDelta" is requested.
     */
    private Vector cosDeltaValues = null;
    private String cosDeltaLabel;
    /**
     * Filled only in the typed path, when "TanPsi" is requested.
     */
    private Vector tanPsiValues = null;
    private String tanPsiLabel;

/** Fixed variable value (wavelength) of each spectrum, used in the series names. */
    private double[] wavelengths = null;

    /** The names of the types of series contained in this PlotSource eg, Delta, Psi, Rp, Rs
      * Used to populate labelMap */
private Vector seriesTypes = null;
/** Indices of any removed series */
private Vector removedIndices = null;
/** Labels for any removed series. */
private Vector removedNames = null;

/** Constructor for Ellipsometry Chart Series */
public ElliPlotSource(int axisUnit, int deltaMode, int psiMode, int angleUnit,
ElliSpectrum[] list, String title) throws InstantiationException
{
    // Any exception raised while copying or building, such as a null or empty list, becomes an
    // InstantiationException with a fixed message; the original exception is not attached.
    try
    {
        varUnit   = axisUnit;
        this.deltaMode = deltaMode;
        this.psiMode = psiMode;
        this.angleUnit = angleUnit;
        xTitle = "";
        yTitle = "";
        // The array is copied so the caller's array can change later without affecting this
        // source, though the ElliSpectrum objects themselves are shared.
        int size = list.length;
        spectra = new ElliSpectrum[size];
        // Sized to match spectra and filled in buildSeries.
        wavelengths = new double[size];
        for( int i=0; i< size; i++ )
        {
            spectra[i] = list[i];
        }
        name = title;
        // With an empty array this throws an index exception before buildSeries runs, which the
        // catch reports as InstantiationException.
        list[0].getSize();
        // Must come last, because it reads every field set above.
        buildSeries();
    }
    catch(Exception e)
    {
        throw new InstantiationException("ElliPlotSource::ElliSpectrum not of correct type");
    }

}

/** Constructor for Ellipsometry Chart Series */
public ElliPlotSource(int axisUnit, int deltaMode, int psiMode, int angleUnit,
ElliSpectrum[] list, String title, Vector typeSeries) throws InstantiationException
{
    try
    {
        varUnit   = axisUnit;
        this.deltaMode = deltaMode;
        this.psiMode = psiMode;
        this.angleUnit = angleUnit;
        xTitle = "";
        yTitle = "";
        int size = list.length;
        spectra = new ElliSpectrum[size];
        wavelengths = new double[size];
        for( int i=0; i< size; i++ )
        {
            spectra[i] = list[i];
        }
        name = title;
        list[0].getSize();
        // A non-null seriesTypes selects the typed path in buildSeries. The clone means later
        // edits to the caller's Vector do not change which series a rebuild produces, and a null
        // argument ends in InstantiationException.
        seriesTypes = (Vector)typeSeries.clone();
        buildSeries();
    }
    catch(Exception e)
    {
        throw new InstantiationException("ElliPlotSource::ElliSpectrum not of correct type");
    }

}
private void buildSeries()
{
    // The x column comes from spectra[0] alone, and y columns hold only the points selected in
    // their own spectrum. Columns line up with x only when all spectra share the same size and
    // selection.
    int size = spectra.length;

    // The first spectrum's size is also used as the loop length for every other spectrum.
    int numPoints = spectra[0].getSize();
    // Re-created on every call, so a rebuild from limitVarRange drops previous columns, and
    // removed series must be removed again afterwards.
    seriesData = new Vector(numPoints);

    // XValues are constant for all series for Ellipsometry plots
    Vector xValues = new Vector(numPoints);
    String xTypeLabel = new String(spectra[0].m_type);
    // Optical-constant types take their label from the fixed "OptCnst" field rather than from
    // varUnit. "OptCnst_N" uses index 2 and any other OptCnst type uses index 3, giving "OptCnst [
    // label ]".
    if( xTypeLabel.startsWith("OptCnst") )
    {
        xTypeLabel = new String(spectra[0].m_type);
        int index = 3;
        if( xTypeLabel.endsWith("N") )
            index = 2;
        xTypeLabel = "OptCnst";
        xTypeLabel = xTypeLabel + " [ " + UtilsLeo.getArrayField(xTypeLabel, "Label")[index] +" ]";
    }
    else
        xTypeLabel = spectra[0].m_type + " [ " + UtilsLeo.getArrayField(spectra[0].m_type, "Label")[varUnit] +" ]";
    xTitle = new String(xTypeLabel);
    // Only selected points add an x value, so the x column's length is the selected count of
    // spectra[0], not numPoints.
    for(int pt=0; pt<numPoints; pt++)
    {
        if( spectra[0].isSelected(pt))
        {
        double xcoord = 0.0;
        // For an OptCnst_K spectrum getValue2 gives the x value; otherwise getValue1 does.
        if( spectra[0].m_type.equals("OptCnst_K") )
        {
            // An OptCnst_K spectrum takes its x coordinate from getValue2.
            xcoord = spectra[0].getVarObject(pt).getValue2(varUnit);
        }
        else
        xcoord = spectra[0].getVarObject(pt).getValue1(varUnit);
        xValues.addElement(new Double(xcoord));
        }
    }
    seriesData.addElement(xValues);

    // Each spectrum's fixed variable value is read in unit index 1, whatever varUnit is, and
    // stored for use in series names.
    for( int i=0; i<size; i++ )
    {
        if( spectra[i].m_type.equalsIgnoreCase("Wavelength") )
        {
            wavelengths[i] = spectra[i].getFixedVarValue().getValue1(1);
        }
        else
        {
            wavelengths[i] = spectra[i].getFixedVarValue().getValue1(1);
        }
    }

    // Re-created with seriesData so names and columns stay aligned after a rebuild.
    seriesNames = new Vector();
    // Untyped path: each spectrum contributes the series its m_valueType implies, in the order of
    // the spectra.
    if( seriesTypes == null )
    {
    for( int i=0; i<size; i++ )
    {
        // check and instantiate data containers
        String properType = spectra[i].m_valueType;
        int numPts = numPoints;
        String valueType = properType;
        // "Ellipsometry" matches in any case but "Complete Ellipsometry" only exactly. Both need
        // delta and psi containers, because addSpectrumValues writes both for these types.
        if(valueType.equalsIgnoreCase("Ellipsometry") || valueType.equals("Complete Ellipsometry"))
        {
            deltaValues = new Vector(numPts);
            psiValues   = new Vector(numPts);
        }
        else if(valueType.equals("Delta"))
        {
            deltaValues = new Vector(numPts);
        }
        else if(valueType.equals("Psi"))
        {
            psiValues   = new Vector(numPts);
        }
        else if(valueType.equalsIgnoreCase("Reflectance"))
        {
            reflectanceValues = new Vector(numPts);
        }
        else if(valueType.equalsIgnoreCase("Rp"))
        {
            rpValues  = new Vector(numPts);
        }
        else if(valueType.equalsIgnoreCase("Rs"))
        {
            rsValues  = new Vector(numPts);
        }
        else if(valueType.equalsIgnoreCase("Transmission"))
        {
            tsValues  = new Vector(numPts);
            tpValues  = new Vector(numPts);
        }
        else if(valueType.equalsIgnoreCase("Normal Transmission"))
        {
            normTransmissionValues  = new Vector(numPts);
        }
        else if(valueType.equalsIgnoreCase("Normal Absorption"))
        {
            normAbsorptionValues  = new Vector(numPts);
        }
        else if(valueType.equalsIgnoreCase("As"))
        {
            asValues  = new Vector(numPts);
        }
        else if(valueType.equalsIgnoreCase("Ap"))
        {
            apValues  = new Vector(numPts);
        }

        // Must run after the containers above exist, since it appends into whichever fields this
        // value type uses.
        addSpectrumValues(spectra[i], numPoints, properType);

        String valueType1 = properType;
        int spectrumIndex = i;
        String widx = "_"+spectra[spectrumIndex].getID();
        String widx_label = (UtilsLeo.trimDouble(wavelengths[spectrumIndex], 2)) + widx;
        if( valueType1.equalsIgnoreCase("ellipsometry") || valueType1.equals("Complete Ellipsometry"))
        {
                seriesData.addElement(deltaValues);
                seriesNames.addElement(deltaLabel+"@"+widx_label);
                seriesData.addElement(psiValues);
                seriesNames.addElement(psiLabel+"@"+widx_label);
        }
        else if(valueType1.equals("Delta"))
        {
                seriesData.addElement(deltaValues);
                // A Delta-only series is named with the untrimmed wavelength and no ID.
                seriesNames.addElement(deltaLabel+"@"+wavelengths[spectrumIndex]);
        }
        else if(valueType1.equals("Psi"))
        {
                seriesData.addElement(psiValues);
                seriesNames.addElement(psiLabel+"@"+widx_label);
        }
        else if(valueType1.equalsIgnoreCase("Reflectance"))
        {
                seriesData.addElement(reflectanceValues);
                // Reflectance, Normal Transmission and Normal Absorption names carry only the ID
                // suffix, e.g. "NormRefl_3".
                seriesNames.addElement("NormRefl"+widx);
        }
        else if(valueType1.equalsIgnoreCase("Rp"))
        {
                seriesData.addElement(rpValues);
                seriesNames.addElement("Rp@"+widx_label);
        }
        else if(valueType1.equalsIgnoreCase("Rs"))
        {
                seriesData.addElement(rsValues);
                seriesNames.addElement("Rs@"+widx_label);
        }
        else if(valueType1.equals("Transmission"))
        {
            // Transmission adds two adjacent columns, Ts first and then Tp.
            seriesData.addElement(tsValues);
            seriesNames.addElement("Ts@"+widx_label);
                seriesData.addElement(tpValues);
                seriesNames.addElement("Tp@"+widx_label);
        }
        else if(valueType1.equals("Normal Transmission"))
        {
                seriesData.addElement(normTransmissionValues);
                seriesNames.addElement("NormTrans"+widx);
        }
        else if(valueType1.equals("Normal Absorption"))
        {
                seriesData.addElement(normAbsorptionValues);
                seriesNames.addElement("NormAbs"+widx);
        }
        else if(valueType1.equals("Ap"))
        {
                seriesData.addElement(apValues);
                seriesNames.addElement("Ap@"+widx_label);
        }
        else if(valueType1.equals("As"))
        {
            seriesData.addElement(asValues);
            seriesNames.addElement("As@"+widx_label);
        }
    }
    }
    else
    {//use seriesTypes
        // Typed path: each requested container is created once, so values from every spectrum of a
        // matching type are appended into the same column.
        int numPts = numPoints;
        // instantiate containers for the requested series types
        if( seriesTypes.contains("Delta") )
        {
            deltaValues = new Vector(numPts);
        }
        if( seriesTypes.contains("CosDelta") )
        {
            cosDeltaValues = new Vector(numPts);
        }
        if( seriesTypes.contains("Psi") )
        {
            psiValues = new Vector(numPts);
        }
        if( seriesTypes.contains("TanPsi") )
        {
            tanPsiValues = new Vector(numPts);
        }
        if( seriesTypes.contains("Reflectance") || seriesTypes.contains("Normal Reflectance"))
        {
            reflectanceValues = new Vector(numPts);
        }
        if( seriesTypes.contains("Rp") )
        {
            rpValues = new Vector(numPts);
        }
        if( seriesTypes.contains("Rs") )
        {
            rsValues = new Vector(numPts);
        }
        if( seriesTypes.contains("Tp") )
        {
            tpValues = new Vector(numPts);
        }
        if( seriesTypes.contains("Ts") )
        {
            tsValues = new Vector(numPts);
        }
        if( seriesTypes.contains("Normal Transmission") )
        {
            normTransmissionValues = new Vector(numPts);
        }
        if( seriesTypes.contains("Normal Absorption") )
        {
            normAbsorptionValues = new Vector(numPts);
        }
        if( seriesTypes.contains("As") )
        {
            asValues = new Vector(numPts);
        }
        if( seriesTypes.contains("Ap") )
        {
            apValues = new Vector(numPts);
        }

        //instantiate labelMap
        labelMap = new Hashtable(seriesTypes.size());

        // now iterate through spectra, adding requested values to previously defined containers
        for( int i=0; i<size; i++ )
        {
            String properType = spectra[i].m_valueType;
            // The spectrum index is passed on so the name can use this spectrum's stored
            // wavelength.
            addIndexedSpectrumValues(spectra[i], numPoints, properType, i);
        }
        // now construct series names
        buildSeriesLabels();
    }
}

/**
* Constructs the series label given the previously entered series names
* and adds them to seriesData and seriesNames.
* This method is not used if seriesTypes is not defined.
*/
private void buildSeriesLabels()
{
    // Columns are appended in the order of seriesTypes, not of spectra. A type with no branch here
    // adds nothing. A requested type that no spectrum supplied adds an empty column, named null
    // because its labelMap key was never put.
    String seriesType;
    for ( Enumeration e = seriesTypes.elements() ; e.hasMoreElements() ;)
    {
        seriesType = (String)e.nextElement();
        if( seriesType.equals("Delta") )
        {
            seriesData.addElement(deltaValues);
            seriesNames.addElement(labelMap.get("delta"));
        }
        else if(seriesType.equals("Psi"))
        {
            seriesData.addElement(psiValues);
            seriesNames.addElement(labelMap.get("psi"));
        }
        else if(seriesType.equals("CosDelta"))
        {
            seriesData.addElement(cosDeltaValues);
            seriesNames.addElement(labelMap.get("cosd"));
        }
        else if(seriesType.equals("TanPsi"))
        {
            seriesData.addElement(tanPsiValues);
            seriesNames.addElement(labelMap.get("tanp"));
        }
        else if(seriesType.equals("Rp"))
        {
            seriesData.addElement(rpValues);
            seriesNames.addElement(labelMap.get("rp"));
        }
        else if(seriesType.equals("Rs"))
        {
            seriesData.addElement(rsValues);
            seriesNames.addElement(labelMap.get("rs"));
        }
        else if(seriesType.equals("Reflectance") || seriesType.equals("Normal Reflectance"))
        {
            seriesData.addElement(reflectanceValues);
            seriesNames.addElement(labelMap.get("r"));
        }
        else if(seriesType.equals("Normal Transmission"))
        {
            seriesData.addElement(normTransmissionValues);
            seriesNames.addElement(labelMap.get("t"));
        }
        else if(seriesType.equals("Tp"))
        {
            seriesData.addElement(tpValues);
            seriesNames.addElement(labelMap.get("tp"));
        }
        else if(seriesType.equals("Ts"))
        {
            seriesData.addElement(tsValues);
            seriesNames.addElement(labelMap.get("ts"));
        }
        else if(seriesType.equals("Normal Absorption"))
        {
            seriesData.addElement(normAbsorptionValues);
            seriesNames.addElement(labelMap.get("a"));
        }
        else if(seriesType.equals("Ap"))
        {
            seriesData.addElement(apValues);
            seriesNames.addElement(labelMap.get("ap"));
        }
        else if(seriesType.equals("As"))
        {
            seriesData.addElement(asValues);
            seriesNames.addElement(labelMap.get("as"));
        }
    }//end for
}//end method

// Value indices used below: 4 Rp/R, 5 Rs, 6 delta, 7 psi, 8 Tp/T, 9 Ts, 10 As, 11 Ap/A
private void addSpectrumValues(ElliSpectrum spectrum, int length, String valueType)
{
    // Walks the first length indices, skips unselected points, and appends one Double per selected
    // point to each container this valueType uses.
    for(int i=0; i< length; i++)
    {
        if( !spectrum.isSelected(i))
            continue;
        // Ellipsometry types fill both delta and psi, "Delta" skips the psi block, and "Psi" skips
        // the delta block.
        if( valueType.equalsIgnoreCase("Ellipsometry") || valueType.equals("Complete Ellipsometry") || valueType.equals("Delta") || valueType.equals("Psi") )
        {
        if( !valueType.equals("Psi") )
        {
            double value = 0.;
            if( deltaMode == 0 )
            {
                value = ((ElliAngle)(((ElliVariable)spectrum.getValueObject(i)).getValue(6))).getValue2();
                // Label and title are updated only when index 0 is reached, so only if the first
                // point is selected.
                if( i == 0 )
                {
                    deltaLabel = "Delta";
                    // Delta replaces yTitle instead of appending, dropping earlier fragments.
                    // Starting from "", delta then psi in mode 1 gives "Delta_" and then
                    // "Delta_Psi".
                    if( yTitle.indexOf("Delta") == -1 )
                        yTitle = "Delta_";
                }
            }
            else
            {
               value = ((ElliAngle)(((ElliVariable)spectrum.getValueObject(i)).getValue(6))).getValue();
               if( i == 0 )
               {
                   deltaLabel = "CosDelta";
                   if( yTitle.indexOf("CosDelta") == -1 )
                       yTitle += "CosDelta";
               }
            }
            deltaValues.addElement(new Double(value));
        }
        if( !valueType.equals("Delta"))
        {
            double value = 0.;
            if( psiMode == 1 )
            {
                // The DP value is converted with angleUnit, so Psi appears in the chosen angle
                // unit.
                value = (((ElliAngle)(((ElliVariable)spectrum.getValueObject(i)).getValue(7))).getDPValue()).getValue(angleUnit);
                // Unlike deltaLabel, psiLabel is set at every selected point.
                psiLabel = "Psi";
                if( i==0)
                {
                    psiLabel = "Psi";
                    if( yTitle.indexOf("Psi") == -1 )
                        yTitle += "Psi";
                }
            }
            else
            {
                value = (((ElliAngle)(((ElliVariable)spectrum.getValueObject(i)).getValue(7)))).getValue();
                psiLabel = "TanPsi";
                if( i==0)
                {
                    psiLabel = "TanPsi";
                    if( yTitle.indexOf("TanPsi") == -1 )
                        yTitle += "TanPsi";
                }
            }
                psiValues.addElement(new Double(value));
        }
    }
        else if(valueType.equalsIgnoreCase("Reflectance"))
        {
            // Reflectance and Rp both read value index 4.
            double value = ((ElliVariable)(spectrum.getValueObject(i))).getValue(4).getValue2();
            if( i == 0 )
            {
                if( yTitle.indexOf("Reflectance") == -1 )
                    yTitle += " Reflectance";
            }
            reflectanceValues.addElement(new Double(value));
        }

        else if(valueType.equalsIgnoreCase("Rp"))
        {
            double value = ((ElliVariable)(spectrum.getValueObject(i))).getValue(4).getValue2();
            if( i == 0 )
            {
                if( yTitle.indexOf("Rp") == -1 )
                    yTitle += " Rp";
            }
            rpValues.addElement(new Double(value));
        }

        else if(valueType.equalsIgnoreCase("Rs"))
        {
            double value = ((ElliVariable)(spectrum.getValueObject(i))).getValue(5).getValue2();
            if( i == 0 )
            {
                if( yTitle.indexOf("Rs") == -1 )
                    yTitle += " Rs";
            }
            rsValues.addElement(new Double(value));
        }

        else if(valueType.equalsIgnoreCase("Transmission"))
        {
            // Ts comes from index 9 and Tp from index 8. The single title fragment " Ts, Tp" is
            // added once, guarded by the "Ts" check.
            double value = ((ElliVariable)(spectrum.getValueObject(i))).getValue(9).getValue2();
            tsValues.addElement(new Double(value));
            value = ((ElliVariable)(spectrum.getValueObject(i))).getValue(8).getValue2();
            tpValues.addElement(new Double(value));
            if( i == 0 )
            {
                if( yTitle.indexOf("Ts") == -1 )
                    yTitle += " Ts, Tp";
            }
        }

        else if(valueType.equalsIgnoreCase("Normal Transmission"))
        {
            // Normal Transmission reads index 8, the same index as Tp.
            double value = ((ElliVariable)spectrum.getValueObject(i)).getValue(8).getValue2();
            normTransmissionValues.addElement(new Double(value));
            if( i == 0 )
            {
                if( yTitle.indexOf("NT") == -1 )
                    yTitle += " NT";
            }
        }

        else if(valueType.equalsIgnoreCase("Normal Absorption"))
        {
            // Normal Absorption reads index 11, the same index as Ap.
            double value = ((ElliVariable)spectrum.getValueObject(i)).getValue(11).getValue2();
            normAbsorptionValues.addElement(new Double(value));
            if( i == 0 )
            {
                if( yTitle.indexOf("NAbs") == -1 )
                    yTitle += ", NAbs";
            }
        }
        else if(valueType.equalsIgnoreCase("Ap"))
        {
            double value = ((ElliVariable)spectrum.getValueObject(i)).getValue(11).getValue2();
            apValues.addElement(new Double(value));
            if( i == 0 )
            {
                if( yTitle.indexOf("Ap") == -1 )
                    yTitle += " ,Ap";
            }
        }
        else if(valueType.equalsIgnoreCase("As"))
        {
            double value = ((ElliVariable)spectrum.getValueObject(i)).getValue(10).getValue2();
            asValues.addElement(new Double(value));
            if( i == 0 )
            {
                if( yTitle.indexOf("As") == -1 )
                    yTitle += " ,As";
            }
        }
    }
}

private void addIndexedSpectrumValues(ElliSpectrum spectrum, int length, String valueType, int spectrumIndex)
{
    // Typed counterpart of addSpectrumValues. A value is added only when the spectrum's type
    // carries it and seriesTypes requests it. Values go into shared containers, so several spectra
    // extend one column.
    for(int i=0; i< length; i++)
    {
        if( !spectrum.isSelected(i))
            continue;
        String widx = UtilsLeo.trimDouble(wavelengths[spectrumIndex],2)+"_"+spectrum.getID();
        // Both ellipsometry names match in any case here, unlike the untyped path.
        if( valueType.equalsIgnoreCase("Ellipsometry") || valueType.equalsIgnoreCase("Complete Ellipsometry"))
        {
            if( seriesTypes.contains("Delta") )
            {
                // Delta here always uses the DP value in angleUnit, whatever deltaMode is;
                // CosDelta below uses getValue.
                double value = (((ElliAngle)(((ElliVariable)spectrum.getValueObject(i)).getValue(6))).getDPValue()).getValue(angleUnit);
                deltaLabel = "Delta";
                // Written at every selected point, so the key ends up holding the name of the last
                // ellipsometry spectrum processed.
                labelMap.put("delta", deltaLabel+"@"+widx);
                if( i == 0 )
                {
                    if( yTitle.indexOf("Delta") == -1 )
                        yTitle = "Delta_";
                }
                deltaValues.addElement(new Double(value));
            }
            if( seriesTypes.contains("CosDelta") )
            {
                double value = ((ElliAngle)(((ElliVariable)spectrum.getValueObject(i)).getValue(6))).getValue();
                cosDeltaLabel = "CosDelta";
                if( i == 0 )
                {
                    if( yTitle.indexOf("CosDelta") == -1 )
                        yTitle += "CosDelta";
                }
                labelMap.put("cosd", cosDeltaLabel+"@"+widx);
                cosDeltaValues.addElement(new Double(value));
            }
            if( seriesTypes.contains("Psi") )
            {
                double value = (((ElliAngle)(((ElliVariable)spectrum.getValueObject(i)).getValue(7))).getDPValue()).getValue(angleUnit);
                psiLabel = "Psi";
                if( i==0)
                {
                    if( yTitle.indexOf("Psi") == -1 )
                        yTitle += "Psi";
                }
                labelMap.put("psi", psiLabel+"@"+widx);
                psiValues.addElement(new Double(value));
            }
            if( seriesTypes.contains("TanPsi") )
            {
                double value = (((ElliAngle)(((ElliVariable)spectrum.getValueObject(i)).getValue(7))).getValue());
                tanPsiLabel = "TanPsi";
                if( i==0)
                {
                    if( yTitle.indexOf("Tan(Psi)") == -1 )
                        yTitle += "TanPsi";
                }
                labelMap.put("tanp", tanPsiLabel+"@"+widx);
                tanPsiValues.addElement(new Double(value));
            }

            // Rp and Rs come from ellipsometry spectra only when the type is "Complete
            // Ellipsometry"; plain "Ellipsometry" supplies neither.
            if( valueType.equalsIgnoreCase("Complete Ellipsometry") )
            {
                if( seriesTypes.contains("Rp") )
                {
                    double value = ((ElliVariable)(spectrum.getValueObject(i))).getValue(4).getValue2();
                    if( i == 0 )
                    {
                        if( yTitle.indexOf("Rp") == -1 )
                            yTitle += " Rp";
                    }
                    labelMap.put("rp", "Rp@"+widx);
                    rpValues.addElement(new Double(value));
                }
                if( seriesTypes.contains("Rs") )
                {
                    double value = ((ElliVariable)(spectrum.getValueObject(i))).getValue(5).getValue2();
                    if( i == 0 )
                    {
                        if( yTitle.indexOf("Rs") == -1 )
                            yTitle += " Rs";
                    }
                    labelMap.put("rs", "Rs@"+widx);
                    rsValues.addElement(new Double(value));
                }
            }
        }
        else if(valueType.equalsIgnoreCase("Reflectance"))
        {
            if( seriesTypes.contains("Reflectance") || seriesTypes.contains("Normal Reflectance"))
            {
                double value = ((ElliVariable)(spectrum.getValueObject(i))).getValue(4).getValue2();
                if( i == 0 )
                {
                    if( yTitle.indexOf("Reflectance") == -1 )
                        yTitle += " Reflectance";
                }
                // The reflectance name is the fixed "NR", with no wavelength or ID; "NT" and
                // "NAbs" below work the same way.
                labelMap.put("r", "NR");
                reflectanceValues.addElement(new Double(value));
            }
        }

        else if(valueType.equalsIgnoreCase("Rp") && seriesTypes.contains("Rp") )
        {
            double value = ((ElliVariable)(spectrum.getValueObject(i))).getValue(4).getValue2();
            if( i == 0 )
            {
                if( yTitle.indexOf("Rp") == -1 )
                    yTitle += " Rp";
            }
            labelMap.put("rp", "Rp@"+widx);
            rpValues.addElement(new Double(value));
        }

        else if(valueType.equalsIgnoreCase("Rs") && seriesTypes.contains("Rs"))
        {
            double value = ((ElliVariable)(spectrum.getValueObject(i))).getValue(5).getValue2();
            if( i == 0 )
            {
                if( yTitle.indexOf("Rs") == -1 )
                    yTitle += " Rs";
            }
            labelMap.put("rs", "Rs@"+widx);
            rsValues.addElement(new Double(value));
        }

        else if(valueType.equalsIgnoreCase("Transmission"))
        {
            // Ts and Tp are checked separately, so either can be requested alone from a
            // Transmission spectrum.
            if( seriesTypes.contains("Ts") )
            {
                double value = ((ElliVariable)(spectrum.getValueObject(i))).getValue(9).getValue2();
                tsValues.addElement(new Double(value));
                if( i == 0 )
                {
                    if( yTitle.indexOf("Ts") == -1 )
                        yTitle += " Ts";
                }
                // Written for every selected point; the name is the same for the whole spectrum.
                labelMap.put("ts", "Ts@"+widx);
            }
            if( seriesTypes.contains("Tp") )
            {
                double value = ((ElliVariable)(spectrum.getValueObject(i))).getValue(8).getValue2();
                tpValues.addElement(new Double(value));
                if( i == 0 )
                {
                    if( yTitle.indexOf("Tp") == -1 )
                        yTitle += ", Tp";
                }
                labelMap.put("tp", "Tp@"+widx);
            }
        }

        else if(valueType.equalsIgnoreCase("Normal Transmission") && seriesTypes.contains("Normal Transmission") )
        {
            double value = ((ElliVariable)spectrum.getValueObject(i)).getValue(8).getValue2();
            normTransmissionValues.addElement(new Double(value));
            if( i == 0 )
            {
                if( yTitle.indexOf("NT") == -1 )
                    yTitle += " NT";
            }
            labelMap.put("t", "NT");
        }

        else if(valueType.equalsIgnoreCase("Normal Absorption") && seriesTypes.contains("Normal Absorption"))
        {
            double value = ((ElliVariable)spectrum.getValueObject(i)).getValue(11).getValue2();
            normAbsorptionValues.addElement(new Double(value));
            if( i == 0 )
            {
                if( yTitle.indexOf("NAbs") == -1 )
                    yTitle += ", NAbs";
            }
            labelMap.put("a", "NAbs");
        }
        else if(valueType.equalsIgnoreCase("Ap") && seriesTypes.contains("Ap") )
        {
            double value = ((ElliVariable)spectrum.getValueObject(i)).getValue(11).getValue2();
            apValues.addElement(new Double(value));
            if( i == 0 )
            {
                if( yTitle.indexOf("Ap") == -1 )
                    yTitle += " ,Ap";
            }
            labelMap.put("ap", "Ap@"+widx);
        }
        else if(valueType.equalsIgnoreCase("As") && seriesTypes.contains("As") )
        {
            double value = ((ElliVariable)spectrum.getValueObject(i)).getValue(10).getValue2();
            asValues.addElement(new Double(value));
            if( i == 0 )
            {
                if( yTitle.indexOf("As") == -1 )
                    yTitle += " ,As";
            }
            labelMap.put("as", "As@"+widx);
        }
    }
}

/**
* Returns an integer value of the units chosen to display the x-axis variable
*/
@Override
public int getVarUnit()
{
    return varUnit;
}

/** Returns the current dataset variable represented by the name of the VArs class variable
  * enabling the plotSource to set appropriate limits. */
  @Override
  public String getVariable()
  {
    // Both optical-constant types collapse to "OptCnst"; limitVarRange uses the result as a class
    // name.
    String index = spectra[0].m_type;
    if( index.startsWith("OptCnst") )
        return "OptCnst";
    else
        return index;
  }

/** Limits the var range for this source and rebuilds the series.
  * Since the variable object is used each time to construct the VarObject,
  * varUnit has to be in the correct units.*/
  @Override
  public void limitVarRange(double min, double max)
  {
      // Bounds start as null and stay null if reflection fails below.
      ParameterInter rangeMin = null;
      ParameterInter rangeMax = null;
      try
      {
        // The bound type is found by name. "Wavelength" loads
        // lordano.core.Ellipsometry.Wavelength, which must implement ParameterInter and have a
        // no-argument constructor.
        String var = "lordano.core.Ellipsometry."+this.getVariable();
        Class varClass = Class.forName(var);
        System.out.println("Class "+var+" loaded...");
        rangeMin = (ParameterInter)varClass.newInstance();
        rangeMax = (ParameterInter)varClass.newInstance();
        System.out.println("New Instance created ");
        // min and max are read in varUnit, the current x-axis unit.
        rangeMin.setValue( varUnit, min );
        rangeMax.setValue( varUnit, max );
      }
      catch( ClassNotFoundException cnfe )
      {
          // Reflection failures are only printed or ignored, and the method carries on with null
          // bounds.
          System.out.println("ClassNotFoundException");
      }
      catch( IllegalAccessException  ia)
      {
      }
      catch( InstantiationException ie)
      {
      }

        int size = spectra.length;
        // Every spectrum gets the same bounds before the rebuild reads them.
        for( int i=0; i< size; i++ )
        {
            spectra[i].limitVarMinMax(rangeMin, rangeMax);
        }
        // The rebuild re-creates seriesData and seriesNames with every series, including any
        // removed earlier.
        buildSeries();
        //account for any disabled series
        if( removedIndices != null )
        {
            // Removals are replayed in the order they were made, each index taken relative to the
            // list at that time. Removing 2 then 0 from [A,B,C,D] gives [A,B,D] and then [B,D]
            // both times.
            int rsize = removedIndices.size();
            for( int i=0; i<rsize; i++ )
            {
                int remIndex = ((Integer)removedIndices.elementAt(i)).intValue();
                // element 0 of seriesData holds the x values
                seriesData.removeElementAt(remIndex+1);
                seriesNames.removeElementAt(remIndex);
            }
        }
  }

  /** Removes the series from the plot source and saves it in case the settings are modified. */
  @Override
  public void removeSeries(int index)
  {
      // index of data must be incremented by one to account for Var index
      seriesData.removeElementAt(index+1);
      // index counts series in seriesNames, starting at 0, without the x column.
      if( removedNames == null )
          removedNames = new Vector( seriesNames.size() );
      removedNames.addElement(new String((String)(seriesNames.elementAt(index))));
      seriesNames.removeElementAt( index );

      if( removedIndices == null )
          removedIndices = new Vector( spectra.length );
      // Stored so limitVarRange can reapply this removal after rebuilding.
      removedIndices.addElement(new Integer(index));
  }

  public void showSeries(String[] labels)
  {

  }

    /**
     * row indexes seriesData, where row 0 is the x column, and col is the position within that
     * row. An out-of-range index or a non-Vector row returns null instead of throwing.
     */
    @Override
    public Object getDataItem(int row,int col)
    {
        Object dataElement;
        dataElement = null;
        try
        {
            dataElement = ((Vector)(seriesData.elementAt(row))).elementAt(col);
        }
        catch (Exception e)
        {}
        return dataElement;
    }

    /**
     * Row 0 is the x column. An invalid row returns null, because the exception is swallowed.
     */
    @Override
    public Vector getRow( int row )
    {
        Vector dataVector = null;
        try
        {
            dataVector = (Vector)seriesData.elementAt(row);
        }
        catch( Exception e )
        {
        }
        return dataVector;
    }

    @Override
    public int getDataInterpretation()
    {
        return 0;
    }

    @Override
    public int getNumRows()
    {
        // The count includes the x column, so the number of series is one less, e.g. 3 rows mean 2
        // series.
        if( seriesData.isEmpty() )
            return 0;
        return seriesData.size();
    }

    public String[] getPointLabels()
    {
        return( (String[])null );
    }

  /**
   * series has no x offset, so 0 is the first y series. It returns the same string as
   * getSeriesLabel.
   */
  @Override
  public String getSeriesName(int series)
  {
    return (String)seriesNames.elementAt(series);
  }

  @Override
  public String getSeriesLabel(int series)
  {
    return (String)seriesNames.elementAt(series);
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public String getXAxisTitle()
  {
    // Prints to standard output on each call.
    System.out.println("returning x_title: "+xTitle);
    return xTitle;
  }

  @Override
  public String getYAxisTitle()
  {
      // Each call may append a unit label to yTitle, but only when it is absent, so repeated calls
      // do not repeat it. The ellipsometry check here matches the lowercase "ellipsometry"
      // exactly.
      String type = spectra[0].m_valueType;
      if( type.equals("ellipsometry") || type.equals("Complete Ellipsometry"))
      {
        // The angle unit label is added when deltaMode is 0 or psiMode is 1.
        if( deltaMode == 0 || psiMode == 1 )
        {
            String title = Angle.Label[angleUnit];
            if( yTitle.indexOf(title) == -1 )
                yTitle += " ,"+title;
        }
      }
      else if(spectra[0].m_valueType.equalsIgnoreCase("Reflectance") || spectra[0].m_valueType.equals("Rp") || spectra[0].m_valueType.equals("Rs") )
      {
          // Reflectance, Rp and Rs types get the unit label at index 2 of Reflectance.unitLabel.
          String title = Reflectance.unitLabel[2];
            if( yTitle.indexOf(title) == -1 )
                yTitle += ", "+title;
      }
      return yTitle;
  }

}
