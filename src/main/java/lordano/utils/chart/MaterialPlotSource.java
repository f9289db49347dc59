package lordano.utils.chart;

import VisualNumerics.math.Complex;

import java.util.Vector;

import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.ParamMaterialBase;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.UtilsLeo;

/**
 * Implements an interface between a Material and the Plotting Sub System.<br>
 *
 * The data is stored in a vector of vectors: row 0 holds the wavelengths,
 * row 1 the selected part of the optical constant.
 * 
 **/
 
public class MaterialPlotSource implements MatChartable 
{
	// Name of this data set
private String name;
private Vector rows;
private String reLabel;
private String imLabel;
private String xTitle;
private String yTitle;
private int varUnit;
private int ocUnit;	
// Pointer to intialization material
private Material material;
// Part (Real, Imgainary) of Optical Constant set being maintaned 
private int part;
// Flag indicating the scaling of the Y Axis.
private boolean logScale = false;

private int reIndex;
private int imIndex;

	/**
	 * @brief Constructor
	 * 
	 * Takes the following arguments: <br>
	 * (wlUnit, ocUnit, part, mat, name)
	 * 
	 **/
	public MaterialPlotSource(int wlUnit, int ocUnit, int part, Material mat, String name)
		{
			this.varUnit = wlUnit;
			this.ocUnit = ocUnit;
			this.name = name;
			material = mat;
			this.part = part;

			// Only OC units 2, 3 and 4 set the indices; any other unit leaves both at 0.
			switch (this.ocUnit) {
			case 2:
			case 3:
				reIndex = 2;
				imIndex = 3;
				break;
			case 4:
				reIndex = 2;
				imIndex = 4;
				break;
			}

			// Part 2 shows the real part, any other part the imaginary part; only the matching
			// label is set.
			if(part==2)
			{
				reLabel = OptCnst.Label[reIndex];
				imLabel = "";
			}
			else
			{
				imLabel = OptCnst.Label[imIndex];
				reLabel = "";
			}	
			
			// Row 0 will hold wavelengths and row 1 the chosen part.
			rows = new Vector(2);
			
			populate(material);
		}
		
private void populate(Material m) 
{
	// Vector<Vector<Double>>, Inbedded vectors contain row data.
	// Outside vector contain series data. (Wavelength, opticalConstant pairs)
	Vector wlVect;
	Vector ocVect = null;
	Vector imgVect = null;
	
	// Temporary containers for wavelength and optical constants.
	Wavelength currentWlContainer = new Wavelength();
	OptCnst constants = new OptCnst();

	int sepPower;
	double powTen = 1;

	int i;
	int numWl;

	// Used by Parametric models to hold the entire set of wavelengths 
	// simultaneously
	Wavelength[] wls;

	// Any material that is not Tabular must be a ParamMaterialBase, or the cast fails.
	if(m instanceof Tabular) { numWl = ((Tabular)m).size(); }
	else { numWl = ((ParamMaterialBase)m).getNumWl(); } 

	wlVect = new Vector(numWl);
	
	if(part == 2) ocVect = new Vector(numWl);
	else imgVect = new Vector(numWl);
	
	// For absorption the first value sets a power-of-ten divisor, e.g. 2500 gives sepPower 3 and
	// divides by 100, and the label shows "*10^2".
	if(ocUnit==4)
	{			
		currentWlContainer = m.getMinWavelength();
		constants = m.calOC(currentWlContainer);
		// Entire function pretty much hinges on this result...
		double current = constants.getAbsorption(currentWlContainer);
		
 		if(!logScale && (current>10))
			{
				sepPower = UtilsLeo.intValue(UtilsLeo.log10(current));
				this.imLabel = OptCnst.Label[imIndex] + " " + "*10^"+(sepPower-1) ;
 				powTen = Math.pow(10,sepPower-1);
			}
 		else if(logScale && (current!=0))
 			{
 				this.imLabel = "Log( " + OptCnst.Label[imIndex] + " )";
 			}
	}
	
	if(m instanceof Tabular) 
		{
			// getFirst and getNext fill the two containers in place, so they are read before the
			// next step overwrites them.
			for(boolean b = ((Tabular)m).getFirst(currentWlContainer,constants); (b); b = ((Tabular)m).getNext(currentWlContainer,constants))
				{
	 				Complex n;
	 									
					if (ocUnit == 4)
						{
							// For absorption the complex value of unit 3 is reused and its
							// imaginary part replaced, scaled by powTen or taken as log10.
							n = constants.getValue(3);
							if(!logScale) n.im = (constants.getAbsorption(currentWlContainer)) / powTen;
							else n.im = UtilsLeo.log10(constants.getAbsorption(currentWlContainer));
						}
					else
						{
							n = constants.getValue(ocUnit);
						}

					wlVect.addElement(new Double(currentWlContainer.getValue(varUnit)));

					if(part == 2) ocVect.addElement(new Double(n.re));
					else imgVect.addElement(new Double(n.im));
				} // Tabular (Enumerated) Material
		}
		else
		{ // Parametric Material
			wls = ((ParamMaterialBase)m).getWavelengths();
			for(i=0; i<numWl; i++)
				{
					constants = m.calOC(wls[i]);

					Complex n;
									
					if (ocUnit == 4)
						{
							n = constants.getValue(3);
							if(!logScale) n.im = (constants.getAbsorption(wls[i])) / powTen;
							else n.im = UtilsLeo.log10(constants.getAbsorption(wls[i]));
						}
					else
						{
							n = constants.getValue(ocUnit);
						}

					wlVect.addElement(new Double(wls[i].getValue(varUnit)));

					if(part == 2) ocVect.addElement(new Double(n.re));
					else imgVect.addElement(new Double(n.im));
				} // Parametric Material

		} 
			
	// Add the Wavelength set to the graph set
	rows.addElement(wlVect);
	
	// Add the optical constant part to the graph set
	if(part == 2) 	{ rows.addElement(ocVect); }
		else { rows.addElement(imgVect); }

	// Titles are set after the rows, and the imaginary title uses imLabel as changed above for
	// absorption.
	this.xTitle = "Wavelength, " + "[" + Wavelength.Label[varUnit];

	if(part == 2)
		this.yTitle = "Optical Constant, " + this.reLabel;
	else
		this.yTitle = "Optical Constant, " + this.imLabel;
}



@Override
public int getVarUnit() { return this.varUnit; }


@Override
public String getVariable()
{
	return "Wavelength";
}

@Override
public void limitVarRange(double min, double max)
{
	Material rv=null;
	
	// The material is cloned so limiting the range leaves the stored material unchanged; a failed
	// clone leaves rv null.
	try { rv = (Material)(this.material).clone(); } 
	catch (CloneNotSupportedException e) { }
				 
	if(this.material instanceof Tabular)
		{
			((Tabular)(rv)).limitRange(new Wavelength(varUnit,min),new Wavelength(varUnit,max),false);
		}
	else
		{
			((ParamMaterialBase)(rv)).limitRange(new Wavelength(varUnit,min),new Wavelength(varUnit,max));
		}

	// The rows are rebuilt from the limited copy, while material keeps its full range for later
	// rebuilds.
	this.rows = null;

	this.rows = new Vector(3);

	this.populate(rv);			
}

@Override
public int getOCUnit()
{
	return this.ocUnit;
}

@Override
public void setLogScale(boolean flag)
{
	// Changing the scale rebuilds the rows, since values and labels are fixed at population time.
	this.logScale = flag;
	this.rows = null;
	this.rows = new Vector (3);
	this.populate(material);
	return;
}
@Override
public boolean isLogScale()
{
	return this.logScale;
}



	/**
	 *
	 * @param row 
	 * @param col 
	 */
	@Override
	public Object getDataItem(int row, int col)
	{
		Object pair=null;

		try	
			{
				// An out-of-range row or column returns null instead of throwing.
				pair = ((Vector) rows.elementAt(row)).elementAt(col);  
			} 
		catch(Exception excpt) 
			{
			}
		return pair; 
	}

	
	/**
	 * @param row 
	 */
	@Override
	public Vector getRow(int row)
	{
		Vector pair=null;

		try	
			{
				pair = (Vector) rows.elementAt(row);  
			} 
		catch(Exception excpt) 
			{
			}
		return pair; 
	}	
	
	
	/**
	 *  @brief Used to determine the form in which our data is stored.
	 *  
	 *  Using the data structure layout method.
	 *  
	 **/
	@Override
	public int getDataInterpretation() { return 0; }

	
	@Override
	public int getNumRows()
	{

		if(this.rows.isEmpty()) return 0;
		else return this.rows.size();

	}

	
	public String[] getPointLabels()	
	{
		return null;
	}

	
	@Override
	public String getSeriesName(int i)  
	{ 
		String temp;
		
		// Part 3 uses the imaginary label; any other part the real label.
		if(this.part==3) temp = this.imLabel;
			else temp = this.reLabel;
		
		return temp;
	}
	

	
	@Override
	public String getSeriesLabel(int i) 
	{ 
		String temp;

		if(this.part==3) temp = this.imLabel;
			else temp = this.reLabel;

		return temp; 
	}



	
	@Override
	public String getName()	{ return this.name; }

	/**
	 * @return String 
	 */
	@Override
	public String getXAxisTitle() { return this.xTitle; }


	/**
	 * @return String 
	 */
	@Override
	public String getYAxisTitle() { return this.yTitle; }


	@Override
	public void removeSeries(int index) {}
}
