/*
 * Turns a set of sensitivity spectra into a 3D surface. Each spectrum is one row along y, ordered
 * by its fixed variable, and each point within it is a column along x. The constructor works out
 * the x and y ranges from the first and last spectra, finds the z range over all spectra, and
 * fills a matrix normalised to that range. It also builds axis titles from the variable types and
 * units. setAbsoluteValues switches between signed and absolute values, recomputing the z range
 * and the matrix together so that the two stay consistent.
 */
package lordano.utils.chart;

import java.util.Vector;

import lt.monarch.chart.NormalizedMatrix;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Math.Variable;
import lordano.core.Math.VariableUtil;
import lordano.utils.UtilsLeo;

public class SensPlotSource3D implements Cloneable,ElliChartable3D {

	
	private int xUnit;
	private int yUnit;
	private int zUnit;
	
	private String xType;
	private String yType;
	
	
	private String chartTitle;
	private String tabTitle;
	
	private NormalizedMatrix matrix;
	
	/**
	 * Holds ElliSpectrum elements. Every spectrum is read with as many points as the first one.
	 */
	private Vector spectra;
	
	/**
	 * [0] - lower limit,  [1] - upper limit
	 */
	private double[] zRange;
	private double[] xRange;
	private double[] yRange;

	private String xAxisTitle;
	private String yAxisTitle;
	private String zAxisTitle;
	
	private Variable variable;
	private boolean absolute;

	/**
	 * Multiplies every z value before range finding, normalising and export; the z title ends with
	 * it.
	 */
	private double scale;

	public SensPlotSource3D(Vector spectra, int xUnit, int yUnit, int zUnit, 
		String zAxisTitle, String chartTitle, String tabTitle, Variable variable, double scale){

			// A zero scale would make every value zero, so it is replaced by 1.
			if (scale!=0.0) this.scale=scale;
			else this.scale=1.0;
			this.xUnit=xUnit;
			this.yUnit=yUnit;
			this.zUnit=zUnit;
			this.chartTitle=chartTitle;
			this.tabTitle=tabTitle;
			this.zAxisTitle=zAxisTitle;
			this.spectra=spectra;

			this.variable=variable;

			//  init x and y Ranges;

			ElliSpectrum first=(ElliSpectrum)this.spectra.firstElement();
			ElliSpectrum last=(ElliSpectrum)this.spectra.lastElement();

			xRange=new double[2];
			// x spans the first spectrum's variable range, and y runs from the first spectrum's
			// fixed value to the last one's.
			xRange[0]=(first.getMinVarValue()).getValue1(this.xUnit);
			xRange[1]=(first.getMaxVarValue()).getValue1(this.xUnit);

			yRange=new double[2];
			yRange[0]=(first.getFixedVarValue()).getValue1(this.yUnit);
			yRange[1]=(last.getFixedVarValue()).getValue1(this.yUnit);

			absolute=false;
			try {
				computeZRange();
			}
			catch(NumberFormatException e) {System.out.println("SensPlotDialog3D::NumberFormatException::zRange");}

			matrix=buildMatrix();

			ElliSpectrum spectrum2=(ElliSpectrum)this.spectra.firstElement();

			xType=spectrum2.m_type;
			String[] xVarType=VariableUtil.checkVariableName(xType);
			String xVarType0=xVarType[0];
			xType=xVarType[1];
			String unitLabel="[" + UtilsLeo.getArrayField	(xType,"Label")[this.xUnit] + "]";
			xAxisTitle=xVarType0 + unitLabel;

			yType=spectrum2.getFixedVarType();
			String[] yVarType=VariableUtil.checkVariableName(yType);
			String yVarType0=yVarType[0];
			yType=yVarType[1];
			unitLabel="[" + UtilsLeo.getArrayField(yType,"Label")[this.yUnit] + "]";
			yAxisTitle=yVarType0 + unitLabel;

			if (this.zAxisTitle==null) this.zAxisTitle=spectrum2.m_valueType;
			// The z title takes the form of a partial derivative, ∂title/∂, followed by the unit
			// label of the variable worked out below.
			this.zAxisTitle="\u2202" + this.zAxisTitle + "/" + "\u2202";


			unitLabel=null;

			// establish optic const type  N or K
			//
			String name;
			// An ID containing '@' (or, when there is no ID, a name starting with OptCnst) picks
			// the optical-constant label: type 3 when it refers to K and type 2 otherwise.
			if ((name=variable.getID())!=null){
				if (name.indexOf('@')!=-1) {
					int OptCnstType= 2;
					if (name.indexOf("K@")!=-1) OptCnstType= 3;
					unitLabel=OptCnst.getLabel(variable.getUnit(),OptCnstType);
				}
			}
			else {
				name=variable.getName();
				if (name.startsWith("OptCnst")){
					int OptCnstType= 2;
					if (name.endsWith("K")) OptCnstType= 3;
					unitLabel=OptCnst.getLabel(variable.getUnit(),OptCnstType);
				}
			}
			if (unitLabel==null){
				String[] variableSens=VariableUtil.checkVariableName(variable.getName());
				unitLabel=UtilsLeo.getArrayField(variableSens[1],"Label")[variable.getUnit()];
			}

			this.zAxisTitle=this.zAxisTitle + unitLabel;
			this.zAxisTitle=this.zAxisTitle + " X " + UtilsLeo.trimDoubleToString(this.scale, 4);

	}

	public double getScale(){
		return this.scale;
	}

	public double[] getZRange(){return zRange;}

	public double[] getYRange(){return yRange;}

	public double[] getXRange(){return xRange;}

	public NormalizedMatrix getMatrix(){return matrix;}

	public int[] getUnits(){
		int units[]=new int[3];
		units[0]=xUnit;
		units[1]=yUnit;
		units[2]=zUnit;
		return units;
	}

	public String getZAxisTitle(){return zAxisTitle;}

	public String getYAxisTitle(){return yAxisTitle;}

	public String getXAxisTitle(){return xAxisTitle;}

	public String getChartTitle(){return chartTitle;}

	public String getTabTitle(){return tabTitle;}

	public String getXType(){return xType;}

	public String getYType(){return yType;}

	/**
	 * Takes the lowest available minimum and the highest available maximum, after scaling, across
	 * all spectra. A NaN in either result raises NumberFormatException.
	 */
	private double[] computeZRange(){

		int specNumber=spectra.size();

		ElliSpectrum firstSpectrum=(ElliSpectrum)spectra.firstElement();
		double min_value=(firstSpectrum.getAvailableMinValue(zUnit)).getValue2()*scale;
		double max_value=(firstSpectrum.getAvailableMaxValue(zUnit)).getValue2()*scale;

		for(int i=1;i<specNumber;i++) {
			double min1=((ElliSpectrum)spectra.elementAt(i)).getAvailableMinValue(zUnit).getValue2()*scale;
			double max1=((ElliSpectrum)spectra.elementAt(i)).getAvailableMaxValue(zUnit).getValue2()*scale;

			if (min1<min_value) min_value=min1;
			if (max1>max_value) max_value=max1;
		}

		if (Double.isNaN(min_value) || Double.isNaN(max_value)){
			throw new NumberFormatException("Z axis Values are not a Number");
		}

		zRange = new double[2];
		zRange[0]=min_value;
		zRange[1]=max_value;
		System.out.println("min_value= " + min_value  + ";  max_value= " + max_value);

		return zRange;
	}

	/**
	 * Returns the matrix of values normalized by zRange.
	 */
	private NormalizedMatrix buildMatrix() {

		int specNumber=spectra.size();

		ElliSpectrum kth;

		int resolutionX=((ElliSpectrum)spectra.firstElement()).getSize();
		int resolutionY=specNumber;

		matrix=new NormalizedMatrix(resolutionX,resolutionY);

		int i,j;
		double value=0.0;

		// A flat range would divide by zero, so 1 is used instead, and every cell then becomes 0.
		// For example, with a zRange of [-2, 6], a scaled value of 2 maps to (2 + 2) / 8 = 0.5.
		double range_value=zRange[1]-zRange[0];
		if (range_value==0.0) range_value=1.0;

				for(j=0;j<matrix.resolutionY;j++) {
					kth=((ElliSpectrum)spectra.elementAt(j));
					for(i=0;i<matrix.resolutionX;i++) {
						value=(kth.getValueObject(i).getValue(zUnit).getValue2()*scale-zRange[0])/range_value;
						// Values outside [0, 1) are printed; this includes the maximum itself,
						// which maps to exactly 1.0.
						if (value>=1.0 || value<0.0)
								System.out.println("X= " + i + "   Y= " + j + "  Value = " + value);
						// The matrix is indexed [point within spectrum][spectrum].
						matrix.z[i][j]=value;
				}
			}

		return matrix;
	}

	/**
	 * Returns the matrix of absolute values normalized by zRange.
	 */
	private NormalizedMatrix buildAbsoluteMatrix() {

		int specNumber=spectra.size();

		ElliSpectrum kth;

		int resolutionX=((ElliSpectrum)spectra.firstElement()).getSize();
		int resolutionY=specNumber;

		matrix=new NormalizedMatrix(resolutionX,resolutionY);

		int i,j;
		double value=0.0;

		double range_value=zRange[1]-zRange[0];
		if (range_value==0.0) range_value=1.0;

				for(j=0;j<matrix.resolutionY;j++) {
					kth=((ElliSpectrum)spectra.elementAt(j));
					for(i=0;i<matrix.resolutionX;i++) {
						// Each value is made absolute before it is scaled and normalised, and
						// again after, so the cell is never negative.
						value=Math.abs((Math.abs(kth.getValueObject(i).getValue(zUnit).getValue2())
							*scale-zRange[0])/range_value);
						if (value>=1.0 || value<0.0)
								System.out.println("X= " + i + "   Y= " + j + "  Value = " + value);
						matrix.z[i][j]=value;
				}
			}

		return matrix;
	}

	/**
	 * Returns the scaled values without normalising them, in the same [point][spectrum] layout as
	 * the matrix, and made absolute when absolute mode is on.
	 */
	public double[][] getExportData() {

		int specNumber=spectra.size();

		ElliSpectrum kth;

		int resolutionX=((ElliSpectrum)spectra.firstElement()).getSize();
		int resolutionY=specNumber;

		double exportData[][]=new double[resolutionX][resolutionY];

		int i,j;

				for(j=0;j<resolutionY;j++) {
					kth=((ElliSpectrum)spectra.elementAt(j));
					for(i=0;i<resolutionX;i++) {

						double value=kth.getValueObject(i).getValue(zUnit).getValue2()*scale;
						if (absolute)
							exportData[i][j]= Math.abs(value);
						else
							exportData[i][j]=value;
				}
			}

		return exportData;
	}

	/**
	 * Switching to the mode already in force does nothing. Entering absolute mode rebuilds the z
	 * range from the absolute minima and maxima of the spectra, then rebuilds the matrix. Leaving
	 * it recomputes the signed range and matrix.
	 */
	public void setAbsoluteValues(boolean absolute){
		if (absolute){
			if (this.absolute) return;

			int specNumber=spectra.size();

			ElliSpectrum first=(ElliSpectrum)spectra.firstElement();
			double min_value=Math.abs(first.getAvailableMinAbsValue(zUnit).getValue2())*scale;
			double max_value=Math.abs(first.getAvailableMaxAbsValue(zUnit).getValue2())*scale;

			for(int i=1;i<specNumber;i++) {
				double min1=Math.abs(((ElliSpectrum)spectra.elementAt(i)).
											getAvailableMinAbsValue(zUnit).getValue2())*scale;
				double max1=Math.abs(((ElliSpectrum)spectra.elementAt(i)).
											getAvailableMaxAbsValue(zUnit).getValue2())*scale;

				if (min1<min_value) min_value=min1;
				if (max1>max_value) max_value=max1;
			}

			if (Double.isNaN(min_value) || Double.isNaN(max_value)){
				throw new NumberFormatException("Z axis Values are not a Number");
			}

			zRange = new double[2];
			zRange[0]=min_value;
			zRange[1]=max_value;
			System.out.println("min_value= " + min_value  + ";  max_value= " + max_value);

			zRange=zRange;
			matrix=buildAbsoluteMatrix();

			this.absolute=true;
		}
		else{	// set Real Values
			if (this.absolute){
				computeZRange();
				matrix=buildMatrix();
				this.absolute=false;
			}

		}
 	}

 	public boolean isAbsolute(){return absolute;}

     /**
      * Copies the matrix cells, the three range arrays and the variable, so a change to the clone
      * does not reach these. The spectra Vector and the strings are shared with the original.
      */
     public Object clone()
     {
		try
        {
			SensPlotSource3D copi=(SensPlotSource3D)super.clone();
			copi.matrix = new NormalizedMatrix(matrix.resolutionX, matrix.resolutionY);
          	for(int i=0;i<matrix.resolutionX;i++)
	            for(int j=0;j<matrix.resolutionY;j++)
			        copi.matrix.z[i][j] = this.matrix.z[i][j];

			copi.zRange=this.zRange.clone();
			copi.xRange=this.xRange.clone();
			copi.yRange=this.yRange.clone();

			copi.variable=(Variable)this.variable.clone();
			return copi;
		}
		catch (CloneNotSupportedException e)	{throw sneakyThrow(e);}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets the checked exception pass without a throws clause.
		throw (T) thrown;
	}
}
