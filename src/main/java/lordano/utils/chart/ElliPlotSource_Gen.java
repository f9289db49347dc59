/*
 * Turns groups of ellipsometry spectra into chart data: each plotted series is an x-value vector
 * followed by a y-value vector in rows, with one label per pair in seriesLabels. The constructor
 * stores the settings and calls buildSeries. For every spectrum, buildSeries calls computeSeries
 * to fill a keyed table of y vectors and register labels in seriesKeys, then addSeries to append
 * the x/y pairs in the order of that group's request list. Because every append adds exactly two
 * rows and one label, series n sits at rows 2n and 2n+1, which removeSeries and the accessors rely
 * on. limitVarRange clips every spectrum's variable range and rebuilds all series.
 */
package lordano.utils.chart;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.Reflectance;
import lordano.utils.UtilsLeo;
import lordano.utils.myVector;

public class ElliPlotSource_Gen implements ElliChartable
   {
    /**
     * Unit index used to read x values in extractValues, to pick the x-axis unit label and to set
     * the bounds in limitVarRange.
     */
    private int unitIndex;
    /**
     * Unit index used to read Delta and Psi angle values and to pick the angle label in
     * getYAxisTitle.
     */
    private int angleIndex;
    /**
     * Read only by getYAxisTitle: when it is 0 the angle unit label is appended to the y title.
     */
    private int angleFlag;
    private int rangeFlag;
    /**
     * Spectrum array of the group buildSeries handled last; getVariable and getYAxisTitle read its
     * first element, so after a build it describes the final group.
     */
    private ElliSpectrum currentSpectra[];
    private myVector spectraList;
    private String sourceName;
    /**
     * Alternating x and y vectors: even positions hold x values, odd positions the matching y
     * values.
     */
    private Vector  rows;
    /**
     * One label per x/y pair in rows, so its size is always half of rows' size.
     */
    private Vector/*String*/  seriesLabels;
    /**
     * Maps short keys such as "delta" or "X" to the label of the current spectrum's series;
     * computeSeries fills it and addSeries reads it, and it is cleared after each spectrum.
     */
    private Hashtable seriesKeys;
    private String deltaKey;
    private String psiKey;
    private String cosDeltaKey;
    private String tanPsiKey;
    private String xTitle;
    /**
     * Built up piece by piece in computeSeries; the indexOf checks there keep a quantity from
     * being added twice across spectra and rebuilds.
     */
    private String yTitle;
    /**
     * Fixed-variable value of each spectrum in the current group, indexed like currentSpectra;
     * computeSeries puts it into the series label.
     */
    private double wavelengths[];
    /**
     * One entry per group in spectraList, each a Vector of quantity names such as "Delta" or
     * "Psi"; entry sp decides which series group sp produces.
     */
    private Vector requested = null;


    /**
     * Any exception thrown while building, for example from an empty spectraList or an element of
     * the wrong type, is printed and rethrown as InstantiationException, so a caller gets either a
     * fully built source or no source at all.
     */
    public ElliPlotSource_Gen(int unitIndex, int angleFlag, int rangeFlag,
                              int angleIndex, myVector spectraList, String sourceName, Vector req)
   throws InstantiationException
       {
        try
           {
            this.unitIndex = unitIndex;
            this.angleFlag = angleFlag;
            this.rangeFlag = rangeFlag;
            this.angleIndex = angleIndex;
            this.xTitle = "";
            this.yTitle = "";
            this.spectraList = spectraList;
            this.sourceName = sourceName;
            this.requested = req;
            // Must run last, because it reads unitIndex, angleIndex, spectraList and requested
            // that were set just above.
            buildSeries();
           }
        catch(Exception ex)
           {
            ex.printStackTrace();
            throw new InstantiationException("ElliPlotSource::ElliSpectrum not of correct type");
           }
      }

    /**
     * Rebuilds rows and seriesLabels from scratch by walking every group and every spectrum in
     * spectraList; the x-axis title is taken from the first spectrum of the first group only.
     */
    private void buildSeries()
       {
        rows = new Vector(100);
        seriesLabels = new Vector();
        // Throws if spectraList or its first group is empty, which the constructor turns into
        // InstantiationException.
        String type = ((ElliSpectrum[])spectraList.elementAt(0))[0].m_type;
	xTitle = type;
	// All "OptCnst..." types share one label table, so e.g. "OptCnst_K" looks up labels under
	// "OptCnst" while xTitle keeps the full "OptCnst_K" text.
	if(type.startsWith("OptCnst"))
	    type = "OptCnst";
        // The label array is indexed by unitIndex, so unitIndex must be within that array's bounds
        // for this type.
        String unitLabel      = " [ " + UtilsLeo.getArrayField(type, "Label")[unitIndex] + " ]";
        xTitle += unitLabel;
	int nb = spectraList.size();
	for(int sp = 0;sp<nb;sp++)
 	   {
	    currentSpectra = (ElliSpectrum[])spectraList.elementAt(sp);
	    int nbSpectra = currentSpectra.length;
	    // Reallocated for each group, because groups may hold different numbers of spectra and
	    // computeSeries indexes it by the spectrum's position in the current group.
	    wavelengths = new double[nbSpectra];
	    for(int sp2 = 0; sp2 <nbSpectra; sp2++)
    	       {
        	if(currentSpectra[sp2].m_type.equalsIgnoreCase("Wavelength"))
		    wavelengths[sp2] = currentSpectra[sp2].getFixedVarValue().getValue1(1);
        	else
		    wavelengths[sp2] = currentSpectra[sp2].getFixedVarValue().getValue1(1);
	       }
	    // A fresh table per group; the size argument is only an initial capacity.
	    seriesKeys = new Hashtable(requested.size());
    	    for(int i = 0; i<nbSpectra; i++)
 	       {
		int size = currentSpectra[i].getSize();
        	String valType = currentSpectra[i].m_valueType;
        	// computeSeries has to run before addSeries, because it both builds the y vectors and
        	// stores in seriesKeys the labels that addSeries looks up.
        	Hashtable set = computeSeries(currentSpectra[i], size, valType,i,sp);
		// The x vector from extractValues is added before every y series of this spectrum except
		// X and Y. The x and y vectors line up only because both skip unselected points. X and Y
		// get their own x vectors, since they also skip points whose isX or isY flag is false.
		addSeries(extractValues(currentSpectra[i]),set, sp ,valType);
		// Clearing stops labels of one spectrum from leaking into the next; the XY branch of
		// addSeries relies on this, since it tests containsKey to decide whether a series exists.
		this.seriesKeys.clear();
	       }
	  }
       }


    /**
     * This procedure adds the supplied values and the data series of the
     * given valuetype to the rows vector.
     */
    private void addSeries(Vector values, Hashtable set,
						int seriesID, String typeSeries)
    {
	Enumeration params;
	// Spectra whose value type is a single quantity take this branch and add pairs without looking
	// at the request list; the other types add pairs in the order of the names requested for group
	// seriesID.
	if(typeSeries.equalsIgnoreCase("Delta") ||
           typeSeries.equalsIgnoreCase("Psi") ||
           typeSeries.equalsIgnoreCase("TanPsi") ||
    	   typeSeries.equalsIgnoreCase("CosDelta") ||
	   typeSeries.equalsIgnoreCase("Rp") ||
           typeSeries.equalsIgnoreCase("Rs") )
	{
	    // Delta and Psi spectra can carry two quantities, so each pair is added only when
	    // computeSeries produced that vector, i.e. when it was requested.
	    if(typeSeries.equalsIgnoreCase("Delta"))
	    {
	        if(set.get("delta") != null)
	        {
	        rows.addElement(values);
                Vector dataSet = (Vector)set.get("delta");
      	        rows.addElement(dataSet);
		String id = (String)seriesKeys.get("delta");
                seriesLabels.addElement(id);
	        }
	        if(set.get("cosD") != null)
	        {
                rows.addElement(values);
                Vector dataSet = (Vector)set.get("cosD");
                rows.addElement(dataSet);
                String id = (String)seriesKeys.get("cosd");
                seriesLabels.addElement(id);
	        }
	    }
	    else if(typeSeries.equalsIgnoreCase("Psi"))
            {
	        if(set.get("psi") != null)
	        {
                rows.addElement(values);
                Vector dataSet = (Vector)set.get("psi");
                rows.addElement(dataSet);
                String id = (String)seriesKeys.get("psi");
                seriesLabels.addElement(id);
	        }
	        if(set.get("tanP") != null)
	        {
                rows.addElement(values);
                Vector dataSet = (Vector)set.get("tanP");
                rows.addElement(dataSet);
                String id = (String)seriesKeys.get("tanp");
                seriesLabels.addElement(id);
	        }
            }
	    else if(typeSeries.equalsIgnoreCase("TanPsi"))
            {
                rows.addElement(values);
                Vector dataSet = (Vector)set.get("tanP");
                rows.addElement(dataSet);
                String id = (String)seriesKeys.get("tanp");
                seriesLabels.addElement(id);
            }
    	    else if(typeSeries.equalsIgnoreCase("CosDelta"))
	    {
                rows.addElement(values);
                Vector dataSet = (Vector)set.get("cosD");
                rows.addElement(dataSet);
                String id = (String)seriesKeys.get("cosd");
                seriesLabels.addElement(id);
            }
    	    else if(typeSeries.equalsIgnoreCase("Rp"))
	    {
                rows.addElement(values);
                Vector dataSet = (Vector)set.get("rp");
                rows.addElement(dataSet);
                String id = (String)seriesKeys.get("rp");
                seriesLabels.addElement(id);
            }
    	    else if(typeSeries.equalsIgnoreCase("Rs"))
	    {
                rows.addElement(values);
                Vector dataSet = (Vector)set.get("rs");
                rows.addElement(dataSet);
                String id = (String)seriesKeys.get("rs");
                seriesLabels.addElement(id);
            }
	}
	else
	    {
		// Walking the request list makes the series order follow the order the names were
		// requested, not the order of the keys in set.
		params = ((Vector)requested.elementAt(seriesID)).elements();
		while(params.hasMoreElements())
	    	{
            	    String param = (String)params.nextElement();
	    	    // Both ellipsometry spellings share the Delta, Psi, CosDelta, TanPsi, X and Y
	    	    // handling; only the complete variant also handles Rp and Rs below.
	    	    if(typeSeries.equalsIgnoreCase("ellipsometry") ||
			typeSeries.equalsIgnoreCase("Complete ellipsometry"))
		    {
			if(param.equals("Delta"))
			    {
        	                rows.addElement(values);
                	        Vector dataSet = (Vector)set.get("delta");
                        	rows.addElement(dataSet);
                        	String id = (String)seriesKeys.get("delta");
                        	seriesLabels.addElement(id);
                            }
			else if(param.equals("Psi"))
			    {
        			rows.addElement(values);
        			Vector dataSet = (Vector)set.get("psi");
        			rows.addElement(dataSet);
        			String id = (String)seriesKeys.get("psi");
        			seriesLabels.addElement(id);
        		     }
    			else if(param.equals("CosDelta"))
    			     {
    				rows.addElement(values);
        			Vector dataSet = (Vector)set.get("cosD");
        			rows.addElement(dataSet);
        			String id = (String)seriesKeys.get("cosd");
        			seriesLabels.addElement(id);
        		     }
    			else if(param.equals("TanPsi"))
    			     {
        			rows.addElement(values);
        			Vector dataSet = (Vector)set.get("tanP");
        			rows.addElement(dataSet);
        			String id = (String)seriesKeys.get("tanp");
        			seriesLabels.addElement(id);
        		     }
			else if(param.equals("X"))
			     {
        			// X and Y series use their own x vectors, because computeSeries only adds a
        			// point to them when that point's isX or isY flag is set.
        			rows.addElement(set.get("Xat"));
        			Vector dataSet = (Vector)set.get("X");
        			rows.addElement(dataSet);
        			String id = (String)seriesKeys.get("X");
        			seriesLabels.addElement(id);
        		     }
			else if(param.equals("Y"))
			     {
        			rows.addElement(set.get("Yat"));
        			Vector dataSet = (Vector)set.get("Y");
        			rows.addElement(dataSet);
        			String id = (String)seriesKeys.get("Y");
        			seriesLabels.addElement(id);
        		     }
			// Checked for every requested name, after the chain above, so Rp and Rs are added only
			// for the complete ellipsometry type.
			if(typeSeries.equalsIgnoreCase("Complete ellipsometry"))
		            {
		                if(param.equals("Rp"))
				{
            			    rows.addElement(values);
            			    Vector dataSet = (Vector)set.get("rp");
            			    rows.addElement(dataSet);
            			    String id = (String)seriesKeys.get("rp");
            			    seriesLabels.addElement(id);
				}
                            	else if(param.equals("Rs"))
				{
            			    rows.addElement(values);
            			    Vector dataSet = (Vector)set.get("rs");
            			    rows.addElement(dataSet);
            			    String id = (String)seriesKeys.get("rs");
            			    seriesLabels.addElement(id);
				}
		            }
		    }
    		    else if(typeSeries.equalsIgnoreCase("XY"))
    	    		 {
			    if(param.equals("X"))
	    	    	            {
		        		// The label exists only if at least one selected point had its isX flag
		        		// set, so an X request with no flagged points adds no pair at all.
		        		if(seriesKeys.containsKey("X"))
					    {
    	            		        rows.addElement(set.get("Xat"));
	            	    		    Vector dataSet = (Vector)set.get("X");
		    		 	    rows.addElement(dataSet);
		    			    String id = (String)seriesKeys.get("X");
		    			    seriesLabels.addElement(id);
					   }
                        	    }
			    if(param.equals("Y"))
	    	    	            {
	            	    		if(seriesKeys.containsKey("Y"))
					    {
    	            	        	        rows.addElement(set.get("Yat"));
	            	    		        Vector dataSet = (Vector)set.get("Y");
		    			        rows.addElement(dataSet);
		    			        String id = (String)seriesKeys.get("Y");
		    			        seriesLabels.addElement(id);
					   }
                        	    }
			 }
	    	    else if(typeSeries.equalsIgnoreCase("reflectance"))
	    	         {
            	            // Both request names map to the single "refl" vector and the label
            	            // stored under "r".
            	            if(param.equals("Reflectance") || param.equals("Normal Reflectance"))
			        {
        			    rows.addElement(values);
        			    Vector dataSet = (Vector)set.get("refl");
        			    rows.addElement(dataSet);
        			    String id = (String)seriesKeys.get("r");
        			    seriesLabels.addElement(id);
				}
	    	         }
			else if(ElliDerivConstants.parameterOfType(typeSeries, ElliDerivConstants.TRANSMISSION))
            	            {
                                if(param.equals(ElliDerivConstants.T_LBL))
                                    {
        				rows.addElement(values);
        				Vector dataSet = (Vector)set.get("trans");
        				rows.addElement(dataSet);
        				String id = (String)seriesKeys.get("t");
        				seriesLabels.addElement(id);
                                    }
                                else if(param.equals(ElliDerivConstants.TP_LBL))
                                    {
        				rows.addElement(values);
        				Vector dataSet = (Vector)set.get("tp");
        				rows.addElement(dataSet);
        				String id = (String)seriesKeys.get("tp");
        				seriesLabels.addElement(id);
                                    }
                                else if(param.equals(ElliDerivConstants.TS_LBL))
                                    {
        				rows.addElement(values);
        				Vector dataSet = (Vector)set.get("ts");
        				rows.addElement(dataSet);
        				String id = (String)seriesKeys.get("ts");
        				seriesLabels.addElement(id);
                                    }
            	            }
			else if(typeSeries.equalsIgnoreCase("Normal Absorption"))
                            {
                                if(param.equals("Normal Absorption"))
                                    {
        				rows.addElement(values);
        				Vector dataSet = (Vector)set.get("a");
        				rows.addElement(dataSet);
        				String id = (String)seriesKeys.get("a");
        				seriesLabels.addElement(id);
                                    }
                            }
                	else if(typeSeries.equalsIgnoreCase("Ap"))
                            {
                                if(param.equals("Ap"))
                                    {
        				rows.addElement(values);
        				Vector dataSet = (Vector)set.get("ap");
        				rows.addElement(dataSet);
        				String id = (String)seriesKeys.get("ap");
        				seriesLabels.addElement(id);
                                    }
                            }
                	else if(typeSeries.equalsIgnoreCase("As"))
                            {
                                if(param.equals("As"))
                                    {
        				rows.addElement(values);
        				Vector dataSet = (Vector)set.get("as");
        				rows.addElement(dataSet);
        				String id = (String)seriesKeys.get("as");
        				seriesLabels.addElement(id);
                                    }
                            }
		 }
	  }
     }

    /**
     * This procedure extracts numerical values from the supplied
     * ElliSpectrumObject.
     */
    private Vector extractValues(ElliSpectrum s)
       {
        // Returns the x value of every selected point in index order; its length equals the number
        // of selected points, which is what lets computeSeries index it with its own counter.
        int size = s.getSize();
        Vector rowv = new Vector(size);
        String type = s.m_type;

        for(int j =0; j<size; j++)
  	    {
		String constantType = "OptCnst_K";
                if(s.isSelected(j))
                   {
		      double valueRow;
		      // Exact-case match: only "OptCnst_K" reads the second value of the variable, every
		      // other type reads the first, both in unit unitIndex.
		      if(type.equals(constantType))
		        valueRow = s.getVarObject(j).getValue2(unitIndex);
		      else
		        valueRow = s.getVarObject(j).getValue1(unitIndex);

                      rowv.addElement(new Double(valueRow));
               }
        }
        return rowv;
    }

/**
 * Reads the y values of each selected point of one spectrum, keeping only the quantities named in
 * requested[seriesID], and returns them keyed for addSeries; as a side effect it registers series
 * labels in seriesKeys and extends yTitle.
 */
private Hashtable computeSeries(ElliSpectrum s, int size, String valueType, int index, int seriesID)
    {
	Hashtable set = new Hashtable(requested.size());
	Vector reflectance = null;
	Vector reflectance_p = null;
	Vector reflectance_s = null;
	Vector transmittance_s = null;
	Vector transmittance_p = null;
	Vector transmittance = null;
	Vector absorption = null;
	Vector absorption_p = null;
	Vector absorption_s = null;
	Vector delta = null;
	Vector psi = null;
	Vector cosDelta = null;
	Vector tanPsi = null;
	Vector x = null;
	Vector y=null;
	// Always created and always returned under "Xat" and "Yat", even when X or Y was not
	// requested, so addSeries can look them up without a null check.
	Vector xAt = new Vector(size);
	Vector yAt = new Vector(size);
	// Set to 1 after the first selected point, so labels and title parts are registered once per
	// spectrum rather than once per point.
	int firstval = 0;
	// Counts selected points processed so far; since xs holds only selected points,
	// xs.elementAt(k) is the x value of the current point.
	int k = 0;
	Vector xs = extractValues(s);
	double wv = wavelengths[index];
	// Label suffix made of the trimmed wavelength, "_", the spectrum ID and the group index with
	// no separator between the last two; e.g. a label becomes "Delta@" followed by this suffix.
	String series_ID = UtilsLeo.trimDouble(wv,2)+"_"+s.getID()+seriesID;
	Vector req = (Vector)requested.elementAt(seriesID);
	// A vector is created only for a requested name, and the loop below only appends to it under
	// the same req.contains test, so every vector it fills exists.
	if(req.contains("Delta"))
	    delta = new Vector(size);
        if(req.contains("CosDelta"))
            cosDelta = new Vector(size);
        if(req.contains("Psi"))
            psi = new Vector(size);
	if(req.contains("TanPsi"))
            tanPsi = new Vector(size);
	if( req.contains("Rp"))
            reflectance_p = new Vector(size);
        if( req.contains("Rs"))
            reflectance_s = new Vector(size);
        if( req.contains("Reflectance") || req.contains("Normal Reflectance"))
            reflectance = new Vector(size);
        if( req.contains(ElliDerivConstants.TS_LBL))
            transmittance_s = new Vector(size);
        if( req.contains(ElliDerivConstants.TP_LBL))
            transmittance_p = new Vector(size);
        if( req.contains(ElliDerivConstants.T_LBL))
            transmittance = new Vector(size);
	if( req.contains("Normal Absorption"))
            absorption = new Vector(size);
	if( req.contains("Ap"))
            absorption_p = new Vector(size);
	if( req.contains("As"))
            absorption_s = new Vector(size);
	 if( req.contains("X"))
            x = new Vector(size);
          if(req.contains("Y"))
            y = new Vector(size);
        // Loops over all points, but everything inside runs only for selected ones, keeping every
        // y vector the same length as xs except X and Y, which also depend on the per-point flags.
        for(int j =0; j<size; j++)
        {
           if(s.isSelected(j))
              {
		  if(valueType.equalsIgnoreCase("Ellipsometry")
		     || valueType.equalsIgnoreCase("Complete Ellipsometry"))
		  {
                        double dVal2;
			double dVal;
			ElliAngle a;
			if( req.contains("Delta"))
			{
			    // The Delta angle is read in the angleIndex unit, while CosDelta below takes the
			    // same angle object's plain value.
			    a= (ElliAngle)(((ElliVariable)s.getValueObject(j)).getValue(6));
                            dVal2 = a.getDPValue().getValue(angleIndex);
                            if(firstval==0)
                              {
                                this.deltaKey = "Delta";
                                if(yTitle.indexOf("Delta")==-1)
                                    yTitle = "Delta_";
                               seriesKeys.put("delta",deltaKey+"@"+series_ID);
                              }
                            delta.addElement(new Double(dVal2));
			}
			if( req.contains("CosDelta"))
			{
			    a= (ElliAngle)(((ElliVariable)s.getValueObject(j)).getValue(6));
                            dVal = a.getValue();
                            if(firstval==0)
                              {
                                this.cosDeltaKey = "Cos(Delta)";
                                if(yTitle.indexOf("Cos(Delta)")==-1)
                                    yTitle +=    "Cos(Delta)_";
                               seriesKeys.put("cosd",cosDeltaKey+"@"+series_ID);
                              }
                            cosDelta.addElement(new Double(dVal));
			}
			if( req.contains("Psi"))
			{
			    a= (ElliAngle)(((ElliVariable)s.getValueObject(j)).getValue(7));
                    	    // Psi is read in the unit chosen by angleIndex, like Delta; the Cos/Tan
                    	    // values are not unit-converted here.
                    	    dVal = a.getDPValue().getValue(angleIndex);
                    	    if(firstval==0)
                      	    {
                             psiKey = "Psi";
                             if(yTitle.indexOf("Psi")==-1)
                                 yTitle += "Psi";
			     seriesKeys.put("psi",psiKey+"@"+series_ID);
                     	    }
                    	    psi.addElement(new Double(dVal));
			}
			if( req.contains("TanPsi"))
			{
			    a= (ElliAngle)(((ElliVariable)s.getValueObject(j)).getValue(7));
                    	    dVal = a.getValue();
                    	    if(firstval==0)
                      	    {
                                tanPsiKey = "Tan(Psi)";
                                if(yTitle.indexOf("Tan(Psi)")==-1)
                                    yTitle += "Tan(Psi)";
				seriesKeys.put("tanp",tanPsiKey+"@"+series_ID);
			    }
                    	    tanPsi.addElement(new Double(dVal));
                        }
			if( req.contains("X"))
			{
			    // X and Y use containsKey instead of firstval because the first point with the
			    // flag set need not be the first selected point.
			    if(((ElliVariable)s.getValueObject(j)).isX)
		            {
                    	        dVal2 = ((ElliVariable)s.getValueObject(j)).getValue(14).getValue2();
                    	        if(!seriesKeys.containsKey("X"))
                      	        {
                                    if(yTitle.indexOf("X")==-1)
                                        yTitle += "X";
                                    seriesKeys.put("X","X@"+series_ID);
			        }
                    	    x.addElement(new Double(dVal2));
                    	    // Pairs the X value with the x coordinate of the same point, so xAt
                    	    // and x grow together and stay aligned.
                    	    xAt.addElement(xs.elementAt(k));
                            }
			}
			if(req.contains("Y"))
			{
			    if(((ElliVariable)s.getValueObject(j)).isY)
		            {
                    	        dVal2 = ((ElliVariable)s.getValueObject(j)).getValue(15).getValue2();
                    	        if(!seriesKeys.containsKey("Y"))
                      	        {
                                    if(yTitle.indexOf("Y")==-1)
                                        yTitle += "Y";
                                    seriesKeys.put("Y","Y@"+series_ID);
			        }
                    	    y.addElement(new Double(dVal2));
                    	    yAt.addElement(xs.elementAt(k));
                            }
			}
			// Rp and Rs are read only for the complete variant, matching the check addSeries makes
			// before adding those pairs.
			if(valueType.equalsIgnoreCase("Complete Ellipsometry"))
		        {
		            if( req.contains("Rp"))
			    {
                            	dVal2 = ((ElliVariable)s.getValueObject(j)).getValue(4).getValue2();
                    	        if(firstval==0)
                      	        {
                                    if(yTitle.indexOf("Rp")==-1)
                                        yTitle += " Rp";
                                    seriesKeys.put("rp","Rp@"+series_ID);
			        }
                    	    reflectance_p.addElement(new Double(dVal2));
			    }
		            if( req.contains("Rs"))
			    {
                            	dVal2 = ((ElliVariable)s.getValueObject(j)).getValue(5).getValue2();
                    	        if(firstval==0)
                      	        {
                                    if(yTitle.indexOf("Rs")==-1)
                                        yTitle += " Rs";
                                    seriesKeys.put("rs","Rs@"+series_ID);
			        }
                    	    reflectance_s.addElement(new Double(dVal2));
			    }
                	}
		  }
		else if(valueType.equalsIgnoreCase("Delta"))
		{
		    if(req.contains("Delta"))
		    {
			// Same reads as in the ellipsometry branch, for spectra whose value type is Delta
			// alone.
			double dVal2 = ((ElliAngle)(((ElliVariable)s.getValueObject(j)).getValue(6))).getDPValue().getValue(angleIndex);
                    	if(firstval==0)
                           {
                            this.deltaKey = "Delta";
                            if(yTitle.indexOf("Delta")==-1)
                                yTitle = "Delta_";
                            seriesKeys.put("delta",deltaKey+"@"+series_ID);
                           }
                        delta.addElement(new Double(dVal2));
		    }
		    if(req.contains("CosDelta"))
		    {
			double dVal = ((ElliAngle)(((ElliVariable)s.getValueObject(j)).getValue(6))).getValue();
                    	if(firstval==0)
                           {
                            this.cosDeltaKey = "Cos(Delta)";
                            if(yTitle.indexOf("Cos(Delta)")==-1)
                                yTitle += "Cos(Delta)_";
                                seriesKeys.put("cosd",cosDeltaKey+"@"+series_ID);
                           }
                        cosDelta.addElement(new Double(dVal));
		    }
		}
		else if(valueType.equalsIgnoreCase("Psi"))
		{
		    if(req.contains("Psi"))
		    {
		        double dVal = ((ElliAngle)(((ElliVariable)s.getValueObject(j)).getValue(7))).getDPValue().getValue(angleIndex);
                    	if(firstval==0)
                           {
                            psiKey = "Psi";
                            if(yTitle.indexOf("Psi")==-1)
                                yTitle += "Psi";
                                seriesKeys.put("psi",psiKey+"@"+series_ID);
                           }
                        psi.addElement(new Double(dVal));
		    }
		    if(req.contains("TanPsi"))
		    {
			double dVal = ((ElliAngle)(((ElliVariable)s.getValueObject(j)).getValue(7))).getValue();
                    	if(firstval==0)
                           {
                            tanPsiKey= "Tan(Psi)";
                            if(yTitle.indexOf("Tan(Psi)")==-1)
                                yTitle += "Tan(Psi)";
				seriesKeys.put("tanp",tanPsiKey+"@"+series_ID);
                           }
                    	tanPsi.addElement(new Double(dVal));
		    }
		}
 		else if(valueType.equalsIgnoreCase("XY"))
 		{
 		    if(req.contains("X"))
 		    {
			ElliVariable v;
 		        // The variable is fetched once into v and then tested for its isX flag, so only
 		        // flagged points contribute to x and xAt.
 		        if((v = (ElliVariable)s.getValueObject(j)).isX)
 		        {
 		            double dVal2 = v.getValue(ElliDerivConstants.X).getValue2();
               		    if(!seriesKeys.containsKey("X"))
               		       {
               		        if(yTitle.indexOf("X")==-1)
                		    yTitle += "X";
                		seriesKeys.put("X","X@"+series_ID);
			       }
			     x.addElement(new Double(dVal2));
			     xAt.addElement(xs.elementAt(k));
			}
 		    }

 		    if(req.contains("Y"))
 		    {

			ElliVariable v;
 		        if((v = (ElliVariable)s.getValueObject(j)).isY)
 		        {
 		            double dVal2 = v.getValue(ElliDerivConstants.Y).getValue2();
               		    if(!seriesKeys.containsKey("Y"))
               		       {
               		        if(yTitle.indexOf("Y")==-1)
                		    yTitle += "Y";
                		seriesKeys.put("Y","Y@"+series_ID);
			       }
			     y.addElement(new Double(dVal2));
			     yAt.addElement(xs.elementAt(k));
			}
 		    }
 		}
		else if(valueType.equalsIgnoreCase("Reflectance")
		        && (req.contains("Reflectance") || req.contains("Normal Reflectance")))
                {
                        double dVal2 = ((ElliVariable)s.getValueObject(j)).getValue(4).getValue2();
        		if(firstval==0)
               		   {
               		    if(yTitle.indexOf("Reflectance")==-1)
                		yTitle += " Reflectance";
                	    seriesKeys.put("r","NR@"+series_ID);
			   }
			reflectance.addElement(new Double(dVal2));
                }
		else if(valueType.equalsIgnoreCase("Rp") && req.contains("Rp"))
                {
                        double dVal2 = ((ElliVariable)s.getValueObject(j)).getValue(4).getValue2();
        		if(firstval==0)
               		   {
               		    if(yTitle.indexOf("Rp")==-1)
                		yTitle += " Rp";
                	    seriesKeys.put("rp","Rp@"+series_ID);
			   }
			reflectance_p.addElement(new Double(dVal2));
                }
		else if(valueType.equalsIgnoreCase("Rs") && req.contains("Rs"))
                {
                        double dVal2 = ((ElliVariable)s.getValueObject(j)).getValue(5).getValue2();
        		if(firstval==0)
               		   {
               		    if(yTitle.indexOf("Rs")==-1)
                		yTitle += " Rs";
                	    seriesKeys.put("rs","Rs@"+series_ID);
			   }
			reflectance_s.addElement(new Double(dVal2));
                }
		else if(ElliDerivConstants.parameterOfType(valueType, ElliDerivConstants.TRANSMISSION))
                {
                     if(req.contains(ElliDerivConstants.TS_LBL))
                     {
                        double dVal2 = ((ElliVariable)s.getValueObject(j)).getValue(9).getValue2();

        		if(firstval==0)
               		   {
               		    if(yTitle.indexOf("Ts")==-1)
                		yTitle += " Ts";
                	    seriesKeys.put("ts","Ts@"+series_ID);
			   }
			transmittance_s.addElement(new Double(dVal2));
                     }
                     if( req.contains(ElliDerivConstants.TP_LBL))
                     {
                        double dVal2 = ((ElliVariable)s.getValueObject(j)).getValue(8).getValue2();
        		if(firstval==0)
               		   {
               		    if(yTitle.indexOf("Tp")==-1)
                		yTitle += ", Tp";
                	    seriesKeys.put("tp","Tp@"+series_ID);
			   }
			transmittance_p.addElement(new Double(dVal2));
                     }
                     if( req.contains(ElliDerivConstants.T_LBL))
                     {
                        double dVal2 = ((ElliVariable)s.getValueObject(j)).getValue(2).getValue2();
        		if(firstval==0)
               		   {
               		    if(yTitle.indexOf("Transmittance")==-1)
                		yTitle += " Transmittance";
                	    seriesKeys.put("t","Transmittance@"+series_ID);
			   }
			transmittance.addElement(new Double(dVal2));
                     }

                }
		else if(valueType.equalsIgnoreCase("Normal Absorption") && req.contains("Normal Absorption"))
                {
                        double dVal2 = ((ElliVariable)s.getValueObject(j)).getValue(11).getValue2();

        		if(firstval==0)
               		   {
               		    if(yTitle.indexOf("NAbs")==-1)
                		yTitle += ", NAbs";
                	    // Unlike the other quantities, this label carries no series suffix, so
                	    // every Normal Absorption series gets the same label "NAbs".
                	    seriesKeys.put("a", "NAbs");
			   }
                        absorption.addElement(new Double(dVal2));
                }
		else if(valueType.equalsIgnoreCase("Ap") && req.contains("Ap"))
                {
                        double dVal2 = ((ElliVariable)s.getValueObject(j)).getValue(11).getValue2();
        		if(firstval==0)
               		   {
               		    if(yTitle.indexOf("Ap")==-1)
                		yTitle += " ,Ap";
                	    seriesKeys.put("ap","Ap@"+series_ID);
			   }
			absorption_p.addElement(new Double(dVal2));
                }
		else if(valueType.equalsIgnoreCase("As") && req.contains("As"))
                {
                        double dVal2 = ((ElliVariable)s.getValueObject(j)).getValue(10).getValue2();
        		if(firstval==0)
               		   {
               		    if(yTitle.indexOf("As")==-1)
                		yTitle += " ,As";
                	    seriesKeys.put("as","As@"+series_ID);
			   }
			absorption_s.addElement(new Double(dVal2));
                }
                // Runs for every selected point whatever the value type, so the once-only
                // registration above happens on the first selected point only.
                firstval =1;
                k++;
          }
       }

       // Only vectors that were created are stored, so set.get returns null for quantities that
       // were not requested.
       if(delta!=null)
                set.put("delta",delta);
       if(psi!=null)
                set.put("psi",psi);
       if(reflectance!=null)
                set.put("refl",reflectance);
       if(reflectance_p!=null)
                set.put("rp",reflectance_p);
       if(reflectance_s!=null)
                set.put("rs",reflectance_s);
       if(transmittance_s!=null)
                set.put("ts",transmittance_s);
       if(transmittance_p!=null)
                set.put("tp",transmittance_p);
       if(transmittance!=null)
                set.put("trans",transmittance);
       if(absorption!=null)
                set.put("a",absorption);
       if(absorption_s!=null)
                set.put("as",absorption_s);
       if(absorption_p!=null)
                set.put("ap",absorption_p);
       if(cosDelta!=null)
                set.put("cosD",cosDelta);
       if(tanPsi!=null)
                set.put("tanP",tanPsi);
       if(x!=null)
            set.put("X",x);
       if(y!=null)
            set.put("Y",y);
       set.put("Xat",xAt);
       set.put("Yat",yAt);

       return set;
     }


    @Override
    public int getVarUnit()
    {
        return unitIndex;
    }

    @Override
    public String getVariable()
    {
        return currentSpectra[0].m_type;
    }

    @Override
    public void limitVarRange(double min, double max)
    {
	// Both bounds are built as instances of the x-axis variable class so each spectrum can compare
	// its points in that variable's own terms.
	ParameterInter param = null;
	ParameterInter paramMax  =null;
	Class varCls = null;
 	try
	{
    	   // The variable class is found by name from the x-axis type of the first spectrum, so
    	   // m_type must name a class in lordano.core.Ellipsometry. If the lookup or instantiation
    	   // fails, param and paramMax stay null and are still passed to limitVarMinMax.
    	   varCls = Class.forName("lordano.core.Ellipsometry."+getVariable());
    	   param = (ParameterInter)varCls.newInstance();
    	   paramMax = (ParameterInter)varCls.newInstance();
           // The bounds are given in the unitIndex unit, the same unit the x axis is plotted in.
           param.setValue(unitIndex, min);
    	   paramMax.setValue(unitIndex, max);
        } catch(ClassNotFoundException e) {System.out.println("ClassNotFoundException");}
         catch(IllegalAccessException e) {}
         catch(InstantiationException e) {}
	int nbSpectra = spectraList.size();
	for(int sp = 0;sp<nbSpectra;sp++)
 	   {
	    ElliSpectrum[] spectra = (ElliSpectrum[])spectraList.elementAt(sp);
	    int nbSp = spectra.length;
    	    for(int i = 0; i<nbSp; i++)
 	       {
		// The same bounds go to every spectrum of every group, so all series are clipped to one
		// common x range.
		spectra[i].limitVarMinMax(param,paramMax);
	       }
	  }
          // The rebuild recreates rows and seriesLabels from the spectra, so series dropped by
          // removeSeries reappear afterwards.
          rows.removeAllElements();
          buildSeries();
    }

   @Override
   public void removeSeries(int index)
   {
       // Removing the x vector at 2*index shifts its y vector down into that position, so the same
       // position is removed twice; e.g. index 1 removes rows 2 and 3.
       rows.removeElementAt(2*index);
       rows.removeElementAt(2*index);
       seriesLabels.removeElementAt(index);
   }

   @Override
   public Object getDataItem(int serie, int index)
   {
       Object value = null;
       try
       {
          // serie is a position in rows, not a series number: even positions return x values and
          // odd positions y values; out-of-range positions give null instead of throwing.
          value = (((Vector)rows.elementAt(serie)).elementAt(index));
       }catch(Exception ex) {}
       return value;
   }

    @Override
    public Vector getRow(int serie)
    {
       Vector row = null;
       try
       {
          row = (Vector)rows.elementAt(serie);
       }catch(Exception ex) {}
       return row;
    }

    @Override
    public int getDataInterpretation()
    {
        return 1;
    }

    @Override
    public int getNumRows()
    {
      // Counts x and y rows together, so the result is twice the number of series.
      if(this.rows.isEmpty())
         return 0;
      else
         return rows.size();
    }

    public String[] getPointLabels()
    {
       return null;

    }

    @Override
    public String getSeriesName(int index)
   {
        // Name and label come from the same list, so both methods return the same text for an
        // index.
        return (String)(seriesLabels.elementAt(index));
    }

    @Override
    public String getSeriesLabel(int index)
   {
        return (String)(seriesLabels.elementAt(index));
    }

    @Override
    public String getName()
    {
        return this.sourceName;
    }

    @Override
     public String getXAxisTitle()
    {
        return xTitle;
    }

    /**
     * Returns yTitle with the angle or reflectance unit label appended. yTitle itself is not
     * changed, so repeated calls return the same title.
     */
    @Override
    public String getYAxisTitle()
    {
        // Reads the value type of the first spectrum in the last group built, so the unit suffix
        // is chosen from that spectrum only.
        String type = currentSpectra[0].m_valueType;
        String title = yTitle;
        // These comparisons are case-sensitive, unlike computeSeries, so the value type must match
        // one of these spellings exactly for the angle label to be added.
        if(type.equals("ellipsometry") || type.equals("Complete Ellipsometry")
           || type.equals("Delta") || type.equals("Psi"))
         {
                // The angle label is appended when angleFlag is 0 or rangeFlag is 1, indexed by
                // the same angleIndex used to read Delta and Psi.
                if(angleFlag == 0 ||
                   rangeFlag == 1)
                    title += " ," + Angle.Label[angleIndex];
         }else if(currentSpectra[0].m_valueType.equalsIgnoreCase("Reflectance") ||
		currentSpectra[0].m_valueType.equals("Rp") ||
              	currentSpectra[0].m_valueType.equals("Rs"))
                  title += ", " + Reflectance.unitLabel[2];
     	 return title;
    }
}
