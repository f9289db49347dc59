package lordano.utils.chart;

import VisualNumerics.math.Complex;

import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;

import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.ParamMaterialBase;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.UtilsLeo;

/**
 * Implements an interface between a Materials and the Plotting Sub System.<br>
 *
 * The data is stored in a vector of vectors: for the material with index k,
 * row 2k holds the wavelengths and row 2k+1 the selected part of the
 * optical constant.
 * 
 **/
 
public class MaterialPlotSource_Gen implements MatChartable 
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
private Material[] materials;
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
	 * (wlUnit, ocUnit, part, mats[], name)
	 * 
	 **/
	public MaterialPlotSource_Gen(int wlUnit, int ocUnit, int part, Material[] mats, String name)
		{
		int length = 0;
			this.varUnit = wlUnit;
			this.ocUnit = ocUnit;
			this.name = name;
			length = mats.length;
			materials = new Material[length];
			// The array is copied, so later changes to the caller's array do not alter the plotted
			// materials.
			for(int i=0;i<length;i++) materials[i] = mats[i];
			this.part = part;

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
			
			// Two rows are reserved per material: wavelengths, then the chosen part.
			rows = new Vector(length*2);
			
			populate(materials);
		}

private void populate(Material[] mats) 
{
	// Vector<Vector<Double>>, Inbedded vectors contain row data.
	// Outside vector contain series data. (Wavelength, opticalConstant pairs)
	Vector wlVect;
	Vector ocVect = null;
	Vector imgVect = null;
	
	// Temporary containers for wavelength and optical constants.
	Wavelength currentWlContainer;
	OptCnst constants;

	int sepPower;
	double powTen = 1;

	int i, k;
	int numWl;

	// Used by Parametric models to hold the entire set of wavelengths 
	// simultaneously
	Wavelength[] wls;

for(k=0;k<mats.length;k++)
{
	if(mats[k] instanceof Tabular) { numWl = ((Tabular)mats[k]).size(); }
	else { numWl = ((ParamMaterialBase)mats[k]).getNumWl(); } 

	wlVect = new Vector(numWl);
	
	if(part == 2) ocVect = new Vector(numWl);
	else imgVect = new Vector(numWl);
	
	currentWlContainer = new Wavelength();
	constants = new OptCnst();
	// The divisor is set from the first material only, so every curve is scaled like the label
	// shows.
	if (k==0) powTen = 1;

	if(ocUnit==4)
	{			
		currentWlContainer = mats[k].getMinWavelength();
		constants = mats[k].calOC(currentWlContainer);
		// Entire function pretty much hinges on this result...
		double current = constants.getAbsorption(currentWlContainer);
		
		if (k==0) this.imLabel = OptCnst.Label[imIndex];
 		if(!logScale && (current>10) && (k==0))
			{
				sepPower = UtilsLeo.intValue(UtilsLeo.log10(current));
				powTen = Math.pow(10,sepPower-1);
				// Only the first material sets the power in the label, and all curves are
				// scaled by it.
				if (k==0) { this.imLabel = OptCnst.Label[imIndex] + " " + "*10^"+(sepPower-1) ;}
			}
 		else if(logScale && ((current!=0)||(k==0)))
 			{
 				this.imLabel = "Log( " + OptCnst.Label[imIndex] + " )";
 			}
	}
	
	if(mats[k] instanceof Tabular) 
		{
			for(boolean b = ((Tabular)mats[k]).getFirst(currentWlContainer,constants); (b); b = ((Tabular)mats[k]).getNext(currentWlContainer,constants))
				{
	 				Complex n;
	 									
					if (ocUnit == 4)
						{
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
			wls = ((ParamMaterialBase)mats[k]).getWavelengths();
			for(i=0; i<numWl; i++)
				{
					constants = mats[k].calOC(wls[i]);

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
} // for each material...

	this.xTitle = "Wavelength, " + "[" + Wavelength.Label[varUnit];

	if(part == 2)
		this.yTitle = "Optical Constant, " + this.reLabel;
	else
		this.yTitle = "Optical Constant, " + this.imLabel;
}

@Override
public void removeSeries(int index)
{
	// Both removals use the same position because the first shifts the optical constant row into
	// place of the wavelength row.
	rows.removeElementAt(2*index);
	rows.removeElementAt(2*index);
	materials = (Material[]) ArrayUtils.remove(materials, index);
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
	Material[] rv = new Material[materials.length];
	for(int i=0;i<rv.length;i++)
	{
	try { rv[i] = (Material)(this.materials[i]).clone(); } 
	catch (CloneNotSupportedException e) { }
				 
	if(this.materials[i] instanceof Tabular)
		{
			((Tabular)(rv[i])).limitRange(new Wavelength(varUnit,min),new Wavelength(varUnit,max),false);
		}
	else
		{
			((ParamMaterialBase)(rv[i])).limitRange(new Wavelength(varUnit,min),new Wavelength(varUnit,max));
		}

	// The rows are reset inside the loop, but the rebuild happens only once all materials are
	// limited.
	this.rows = null;

	this.rows = new Vector(3);
	}
	// Only the range-limited copies are plotted; materials keep their full ranges for later
	// rebuilds.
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
	this.logScale = flag;
	// The rows are rebuilt from the stored materials, dropping any range limit applied before.
	this.rows = null;
	this.rows = new Vector (3);
	this.populate(materials);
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
	public int getDataInterpretation() { return 1; }

	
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
		
		if(this.part==3) temp = this.imLabel;
		else temp = this.reLabel;
		
		// The material name is appended, so i must be a valid material index.
		temp = temp+"@"+this.materials[i].getName();

		return temp;
	}
	

	
	@Override
	public String getSeriesLabel(int i) 
	{ 
		String temp;

		if(this.part==3) temp = this.imLabel;
		else temp = this.reLabel;
		
		temp = temp+"@"+this.materials[i].getName();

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

}
