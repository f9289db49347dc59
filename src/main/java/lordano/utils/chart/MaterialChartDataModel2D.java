package lordano.utils.chart;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import lordano.core.Ellipsometry.AnisotropicMaterial;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.UtilsLeo;
import lordano.utils.table.MaterialTableModel;

/**
 * This chart data model can be used to visualize a material.
 * The interface allows to retrieve the value of the optical constants
 * (real and imaginary part) with respect to the wavelength.
 * Furthermore there are several methods to access i.e. axis labels which can
 * be used by classes which need to display the chart.
 **/

public class MaterialChartDataModel2D extends MaterialTypeChartableModel2D
{
	private MaterialTableModel tableModel;
	private Material material;
	private String oldMaterialName;
	private int index = 0;
	private int materialType = 0;
	private int oldMaterialType = 0;
	private int type = 2;
	private int ocUnit;
	private int varUnit;
	private boolean logScale;

/**
 * Creates a new MaterialChartDataModel (Chartable2D) using the given
 * dispersion model {@linkplain MaterialTableModel MaterialTableModel}.
 *
 * @param tableModel The model which holds the data for the table
 */
	public MaterialChartDataModel2D(MaterialTableModel tableModel)
	{
		// Both units are read from the table model here and again on every table change, so the
		// chart follows unit switches made in the table.
		this.tableModel = tableModel;
		varUnit = this.tableModel.getUnit("1");
		ocUnit = this.tableModel.getUnit("0");
		material = tableModel.getMaterial();
		// An isotropic material leaves materialType at 0, which getYValueAt and getMinMaxOC take
		// as the isotropic branch.
		if (material instanceof AnisotropicMaterial)
		{
			materialType = ((AnisotropicMaterial)material).getType();
			oldMaterialType = materialType;
		}
		logScale = false;
		this.tableModel.addTableModelListener(new TableModelListener(){
			@Override
			public final void tableChanged(TableModelEvent event)
				{
					varUnit = (MaterialChartDataModel2D.this).tableModel.getUnit("1");
					ocUnit = (MaterialChartDataModel2D.this).tableModel.getUnit("0");
					// The name is captured before the material is replaced, so getOldMaterialName
					// reports the material shown before this change.
					oldMaterialName = material.getName();
					material = (MaterialChartDataModel2D.this).tableModel.getMaterial();
					// If the new material is isotropic, materialType is reset to 0, so getYValueAt
					// and getMinMaxOC take the isotropic branches.
					if (material instanceof AnisotropicMaterial)
						materialType = ((AnisotropicMaterial)material).getType();
					else
						materialType = 0;
					// Listeners are notified only after units and material are refreshed, so a
					// redraw reads the new state.
					fireModelChanged();
				}
			});
	}

/**
 * Creates a new MaterialChartDataModel using the given
 * dispersion material.
 *
 * @param material The material which holds the dispersion data.
 */
	public MaterialChartDataModel2D(Material material)
	{
		this(new MaterialTableModel(material));
	}

	public MaterialTableModel getTableModel() { return tableModel; }

/**
 * If logScale is <tt>true</tt> the values of the second part of the optical
 * constant are layed down in a logarithmic scale.
 *
 * @param logScale <tt>true</tt> if logarithmic scale otherwise <tt>false</tt>..
 */
	public void setLogScale(boolean logScale)
	{
		this.logScale = logScale;
	}

/**
 * Cause a model change event to be fired to all ChangeListeners.
 */	
	@Override
	public void fireChange()
	{
		fireModelChanged();
	}
	
/**
 * Sets the unit of the independent or the dependent variable.
 *
 * @param unit the unit of the second parameter (type)
 * @param type used to specify the independent and dependent parameter.
 *	It is possible to use at the moment, "1" for the independent
 *	variable( i.e: wavelength) and "0" for the dependent variable
 *	(i.e.: optical constant)
 */
	@Override
	public void setUnit(int unit, String type)
	{
		// Any type string other than "1" sets the dependent unit, including null-free unknown
		// strings; a null type throws.
		if (type.equals("1"))
			varUnit = unit;
		else
			ocUnit = unit;
	}

/**
 * Get the unit of the second parameter (type).
 *
 * @param type used to specify the independent and dependent parameter.
 *	It is possible to use at the moment, "1" for the independent
 *	variable( i.e: wavelength) and "0" for the dependent variable
 *	(i.e.: optical constant)
 * @return the unit of the independent and dependend variable
 */
	@Override
	public int getUnit(String type)
	{
		// Any type other than "1" returns the optical constant unit.
		if (type.equals("1"))
			return varUnit;
		return ocUnit;
	}

/**
 * Sets the variables of the dielectric constant to be plotted.
 * 2 (default) selects the first value of the optical constant, any other
 * value selects the second value.
 * @param type int
 */
	@Override
	public void setType(int type)
	{
		this.type = type;
	}

/**
 * Gets the variables of the dielectric constant to be plotted.
 * 2 (default) stands for the first value of the optical constant, any other
 * value for the second value.
 * @return type int
 */
	@Override
	public int getType() { return type; }

/**
 * For anisotropic Materials it is possible to choose which component
 * of the optical constants should be shown.
 *
 * @param index the index of the component (0,1,2)
 */
	public void setIndex(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}

/**
 * Returns the (new) type of the used material; 0 stands for an isotropic
 * material.
 *
 * @return materialType the type of the used material.
 */
	@Override
	public int getMaterialType() { return materialType; }

	/**
	 * The number of points equals the material size; an empty material gives an empty series.
	 */
	@Override
	public int getValueCount()
		{
			return material.size(); 
		}

	/**
	 * For wavelength units 3 and 4 the index is mirrored, e.g. with size 5 position 0 reads
	 * wavelength 4, so the x values run in the opposite order of storage.
	 */
	@Override
	public Object getXValueAt(int position)
		{
			// units 3 and 4 are read in reverse order
			if ((varUnit == 3) || (varUnit == 4))
				position = material.size()-1-position;
			return new Double(material.getWavelength(position).getValue(varUnit));
		}

// OptCnst cnst is used in two different cases:
// 1 if the material is isotropic
// 2 otherwise, taking the component selected by index
	@Override
	public Object getYValueAt(int position)
		{
			double yVal;
			OptCnst cnst;
			// The same mirroring as in getXValueAt keeps each y value paired with its x value.
			if ((varUnit == 3) || (varUnit == 4))
				position = material.size()-1-position;
			// For anisotropic materials index picks the component from calcAnisOC; it must lie
			// within the returned array.
			if (materialType == 0)
				cnst = material.calOC(material.getWavelength(position));
			else
				cnst = ((AnisotropicMaterial)material).calcAnisOC(material	.getWavelength(position))[index];
			// Type 2 returns the first value unchanged, so log scale applies only to the second
			// value or absorption.
			if (type != 2)
				if (ocUnit == 4)
				{
					// OC unit 4 plots absorption instead of the second value of the constant.
					yVal = cnst.getAbsorption(material.getWavelength(position));
				}
				else
				{
			 		yVal = cnst.getValue2(ocUnit);
				}
			else
				return new Double(cnst.getValue1(ocUnit));
			// log10 of zero or a negative value does not give a finite result, so such points are
			// not plottable on log scale.
			if (logScale)
				yVal = UtilsLeo.log10(yVal);
			return new Double(yVal);
		}

	/**
	 * Type 2 formats the value with the digits for "n", any other type with those for "k" and the
	 * small-number formatter.
	 */
	@Override
	public String getDescriptionAt(int position)
		{
			// Trim strings
			String wlString = UtilsLeo.trimDoubleToString((Double)this.getXValueAt(position), Wavelength.getSignDigit(varUnit));
			String materialString = "Material- " + this.getMaterialName() + "\n";
			String description = materialString + "Wavelength= " + wlString + " " +Wavelength.Label[varUnit] +"\n";
			if (type == 2)
			{
				String valString = UtilsLeo.trimDoubleToString((Double)this.getYValueAt(position),OptCnst.getSignDigit(ocUnit,"n"));
		  		description += OptCnst.getLabel(ocUnit,type) + "= "+ valString;
			}
			else
			{
				String valString = UtilsLeo.trimSmallDoubleToString((Double)this.getYValueAt(position),OptCnst.getSignDigit(ocUnit,"k"));
		  		description += OptCnst.getLabel(ocUnit,type) + "= "+ valString;
			}
			return description;			
		}

	/**
	 * Builds the same text as getDescriptionAt.
	 */
	@Override
	public String getLabelAt(int position)
		{
			// Trim strings
			String wlString = UtilsLeo.trimDoubleToString((Double)this.getXValueAt(position), Wavelength.getSignDigit(varUnit));
			String materialString = "Material- " + this.getMaterialName() + "\n";
			String description = materialString + "Wavelength= " + wlString + " " +Wavelength.Label[varUnit] +"\n";
			if (type == 2)
			{
				String valString = UtilsLeo.trimDoubleToString((Double)this.getYValueAt(position),OptCnst.getSignDigit(ocUnit, "n"));
		  		description += OptCnst.getLabel(ocUnit, type) + "= "+ valString;
			}
			else
			{
				String valString = UtilsLeo.trimSmallDoubleToString((Double)this.getYValueAt(position),OptCnst.getSignDigit(ocUnit, "k"));
		  		description += OptCnst.getLabel(ocUnit, type) + "= "+ valString;
			}
			return description;			
		}

	@Override
	public double[] getMinMaxWavelength()
		{
			double min, max, tmp;
			material.getMinWavelength();
			min = material.getMinWavelength().getValue(varUnit);
			max = material.getMaxWavelength().getValue(varUnit);
			// Equal ends are widened by 0.1 so the axis has a nonzero span.
			if (min == max)
				max = min + 0.1;			
			// Units that reverse the order can give max below min, so the two are swapped.
			if (max < min)
			{
				tmp = max;
				max = min;
				min=tmp;
			}
			double[] yRange = new double[2];
			yRange[0] = min;
			yRange[1] = max;
			return yRange;
		}

	/**
	 * Scans every wavelength with the same value choice as getYValueAt; an empty material fails at
	 * wavelengths[0].
	 */
	@Override
	public double[] getMinMaxOC()
		{
			OptCnst cnst;
			double min, max,val;
			int i;
			int size = material.size();
			Wavelength[] wavelengths = material.getWavelengths();
			if (materialType == 0)
				cnst = material.calOC(wavelengths[0]);
			else
			{
				cnst = ((AnisotropicMaterial)material).calcAnisOC(wavelengths[0])[index];
			}
			if (type == 2)
				max = min = cnst.getValue1(ocUnit);
			else
			{
				if (ocUnit == 4)
					max = min = cnst.getAbsorption(wavelengths[0]);
				else
					max = min = cnst.getValue2(ocUnit);
				// Log scale is applied to the starting value too, so min and max are in the same
				// scale as the loop values.
				if (logScale)
					min = max = UtilsLeo.log10(min);
			}			
			for (i=1; i<size; i++)
			{
				if (materialType == 0)
					cnst = material.calOC(wavelengths[i]);
				else
					cnst = ((AnisotropicMaterial)material).calcAnisOC(wavelengths[i])[index];
				if (type == 2)
					val = cnst.getValue1(ocUnit);
				else
				{
					if (ocUnit == 4)
						val = cnst.getAbsorption(wavelengths[i]);
					else
						val = cnst.getValue2(ocUnit);
					if (logScale)
						val = UtilsLeo.log10(val);
				}
				// The else is sound because min never exceeds max, so a value below min cannot
				// also be above max.
				if (val < min)
					min = val;
				else
				{
					if (val > max)
						max = val;
				}
			}
			double[] yRange = new double[2];
			// A flat curve is widened by 0.1 so the axis has a nonzero span.
			if (min == max)
				max = min+0.1;
			yRange[0] = min;
			yRange[1] = max;
			return yRange;
		}

	@Override
	public String getLabelX()
		{
			return "Wavelength, "+Wavelength.Label[varUnit];
		}

	@Override
	public String getLabelYL()
		{
			// OC units 2, 3 and 4 label N or K; unit 4 with a non-2 type labels absorption with
			// its wavelength unit.
			if ((ocUnit == 3) || (ocUnit == 2) || (ocUnit == 4))
				if (type == 2)
					return "Refractive Index, N";
				else
					if (ocUnit==4)
						return OptCnst.Label[4] +"[" + Wavelength.Label[4] +"]";
					else
						return "Extinction Coeff., K";
			// Units 0 and 1 use the dielectric labels; any other unit gives an empty label.
			if ((ocUnit == 1) || (ocUnit == 0))
				if (type == 2)
					return "Dielectic Const., "+ OptCnst.Label[0];
				else
					return "Dielectic Const., "+ OptCnst.Label[1];
			return "";
		}

/**
 * Returns String of attribute_y used to draw a legend of a chart.
 *
 * @return String of attribute_y.
 *
 **/
	@Override
	public String getSeriesName()
		{
			// Type 2 adds an N suffix, others K or absorption; materialType 1 names ordinary and
			// extraordinary components, other anisotropic types x, y and z by index.
			String nameString = material.getName();
			if (type == 2)
				if (materialType==0)
					nameString+="(N)";
				else
					if (materialType==1)
						if (index == 0)
							nameString+="(No)";
						else
							nameString+="(Ne)";
					else
						if (index == 0)
							nameString+="(Nx)";
						else
						if (index == 1)
							nameString+="(Ny)";
						else
							nameString+="(Nz)";
			else
				if (materialType==0)
					if (ocUnit==4)
						nameString+= "("+OptCnst.Label[4]+")";
					else
						nameString+="(K)";
				else
					if (materialType==1)
						if (index == 0)
							nameString+="(Ko)";
						else
							nameString+="(Ke)";
					else
						if (index == 0)
							nameString+="(Kx)";
						else
						if (index == 1)
							nameString+="(Ky)";
						else
							nameString+="(Kz)";
			return nameString;
		}

/**
 * returns the Name of the current material
 *
 * @return String with the material name.
 *
 **/
	@Override
	public String getMaterialName()
		{
			return material.getName();
		}
	
/**
 * returns the Name the material had before the last change of the
 * table model.
 *
 * @return String of oldMaterialName .
 *
 **/
	public String getOldMaterialName()
		{
			return oldMaterialName;
		}

	public int getOldMaterialType() { return oldMaterialType; }
	
	/**
	 * oldMaterialType changes only here, so callers compare it to getMaterialType and then call
	 * this to accept the change.
	 */
	public void updateOldMaterialType() { oldMaterialType = this.materialType; }
	
/**
 * Returns a copy of this object.
 *
 * @return a copy of this object.
 *
 **/
	@Override
	public Object clone( )
		{
			// The table model and material are cloned so the copy does not share them; on failure
			// null is returned.
			MaterialChartDataModel2D tempMDM2D = null;
			try {
					tempMDM2D = (MaterialChartDataModel2D)super.clone();
					tempMDM2D.tableModel = (MaterialTableModel)this.tableModel.clone();
					tempMDM2D.material = (Material)this.material.clone();
				}
			catch (CloneNotSupportedException notSupported)
				{
					System.out.println(
					              "MaterialChartDataModel2D::cloneNotSupported");
				}
			return tempMDM2D;
		}


}
