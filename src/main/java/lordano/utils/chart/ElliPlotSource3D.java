/*
 * Turns a vector of ElliSpectrum objects into a 3D surface for plotting: x is each spectrum's
 * varying variable, y is each spectrum's fixed variable, and z is the value selected by zType. The
 * constructor reads the x and y ranges, computes the z range, fills a NormalizedMatrix scaled to
 * that range and builds the axis titles. setAbsoluteValues switches between signed and absolute z,
 * always recomputing zRange before the matrix, since the matrix is scaled against zRange. Each z
 * lookup branches three ways: ElliAngle values for zType 12 or 13, getValue2(zType) for PSEUDO_NK
 * parameters, and getValue2() otherwise.
 */
package lordano.utils.chart;

import java.util.Vector;

import lt.monarch.chart.NormalizedMatrix;

import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Math.VariableUtil;
import lordano.utils.UtilsLeo;

public class ElliPlotSource3D
	implements Cloneable, ElliChartable3D{

	private int xIndex;
	private int yIndex;
	private int zType;
	private String xType;
	private String yType;
	private String chartTitle;
	private String tabTitle;
	/**
	 * Indexed as z[point][spectrum], so the first index walks the x points of a spectrum and the
	 * second walks the spectra along y; each cell holds z scaled by the current zRange.
	 */
	private NormalizedMatrix matrix;
	/**
	 * Spectra laid out along y; it must be non-empty, because the constructor reads its first and
	 * last elements.
	 */
	private Vector spectra;
	/**
	 * Set by the constructor when zType is 12 (isFirstAngle) or 13 (isSecondAngle); at most one is
	 * true, and either one routes z lookups through ElliAngle.getValue().
	 */
	private boolean isFirstAngle = false;
	private boolean isSecondAngle = false; 
	private double[] zRange;
	private double[] xRange;
	private double[] yRange;

	private String xAxisTitle;
	private String yAxisTitle;
	private String zAxisTitle;
	
	/**
	 * True after setAbsoluteValues(true): zRange and matrix then describe absolute values, and
	 * getExportData strips signs too.
	 */
	private boolean absolute;

	public ElliPlotSource3D(Vector spectra, int unitsX, int unitsY, int zType, 
							String zTitle, String chartTitle, String tabTitle) {

		this.xIndex = unitsX;
		this.yIndex = unitsY;
		this.zType  = zType;
		if (this.zType==12) {
			isFirstAngle = true;
		}
		else {
			if (this.zType==13) {
				isSecondAngle = true;
			}
		}
		
		this.chartTitle = chartTitle;
		this.tabTitle = tabTitle;
		this.zAxisTitle = zTitle;

		this.spectra = spectra;
		this.absolute = false;
		
		ElliSpectrum first = (ElliSpectrum)spectra.firstElement();
		ElliSpectrum last = (ElliSpectrum)spectra.lastElement();
		xRange = new double[2];
		// The x range comes from the first spectrum only, so all spectra are taken to span the
		// same variable range in unit xIndex.
		xRange[0] = first.getMinVarValue().getValue1(xIndex);
		xRange[1] = first.getMaxVarValue().getValue1(xIndex);
		yRange = new double[2];
		// The y range takes the fixed values of the first and last spectra, so it is ascending
		// only if the vector is ordered that way.
		yRange[0] = first.getFixedVarValue().getValue1(yIndex);
		yRange[1] = last.getFixedVarValue().getValue1(yIndex);
		try {
			// Must run before fillNormalizedMatrix, which divides by the span of zRange.
			computeZRange();
		}
		catch(NumberFormatException e) {
			System.out.println("ElliPlotDialog3D::NumberFormatException::zRange");
		}
		fillNormalizedMatrix();

		ElliSpectrum s = (ElliSpectrum)spectra.firstElement();
		String type1, type2, units;

		//computes title and label with type and units
		xType = s.m_type;
		// checkVariableName gives a display name in [0] and a type key in [1]; the key picks the
		// Label array whose xIndex entry becomes the bracketed unit, giving a title such as
		// name[unit].
		String[] tmp = VariableUtil.checkVariableName(xType);
		type1 = tmp[0];
		xType = tmp[1];
		units = "["+UtilsLeo.getArrayField(xType, "Label")[xIndex]+"]";
		xAxisTitle = type1 + units;

		yType = s.getFixedVarType();
		tmp = VariableUtil.checkVariableName(yType);
		type2 = tmp[0];
		yType = tmp[1];
		units = "["+UtilsLeo.getArrayField(yType, "Label")[yIndex]+"]";
		yAxisTitle = type2 + units;
		// A null zTitle falls back to the value type name of the first spectrum.
		if(zAxisTitle==null) {
			zAxisTitle = s.m_valueType;
		}
	}

	public double[] getZRange() {
		return zRange;
	}
	
	public double[] getYRange() {
		return yRange;
	}
	
	public double[] getXRange() {
		return xRange;
	}

	public NormalizedMatrix getMatrix() {
		return matrix;
	}

	public int[] getUnits() {
		// A fresh array on each call: x unit index, y unit index, then z type.
		int[] units = new int[3];
		units[0] = xIndex;
		units[1] = yIndex;
		units[2] = zType;
		return units;
	}

	public String getZAxisTitle() {
		return zAxisTitle;
	}
	
	public String getYAxisTitle() {
		return yAxisTitle;
	}
	
	public String getXAxisTitle() {
		return xAxisTitle;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public String getTabTitle() {
		return tabTitle;
	}

	public String getXType() {
		return xType;
	}

	public String getYType() {
		return yType;
	}

	private double[] computeZRange(){

		int size   =  spectra.size();
		double min = 0.0, max= 0.0;
		double tmpMin, tmpMax;

		ElliSpectrum s = (ElliSpectrum)spectra.firstElement();

		// Seeds min and max from the first spectrum; the loop from index 1 then widens them with
		// the others. For example, spectra spanning 0.2 to 1.5 and 0.1 to 1.2 give zRange {0.1,
		// 1.5}.
		if (!isFirstAngle && !isSecondAngle) {

			if (!ElliDerivConstants.parameterOfType(zType, ElliDerivConstants.PSEUDO_NK)) {
				min = s.getAvailableMinValue(zType).getValue2();
				max = s.getAvailableMaxValue(zType).getValue2();
			} 
			else {			
				min = s.getAvailableMinValue(zType).getValue2(zType);
				max = s.getAvailableMaxValue(zType).getValue2(zType);
			}
		} 
		else
			if (isFirstAngle) {

				min = ((ElliAngle)s.getAvailableMinValue(12)).getValue();
				max = ((ElliAngle)s.getAvailableMaxValue(12)).getValue();
			} 
			else {
				min = ((ElliAngle)s.getAvailableMinValue(13)).getValue();
				max = ((ElliAngle)s.getAvailableMaxValue(13)).getValue();
			}
		for(int i=1; i<size; i++) {

			if (!isFirstAngle && !isSecondAngle) {
				if (!ElliDerivConstants.parameterOfType(zType, ElliDerivConstants.PSEUDO_NK)) {
					tmpMin = ((ElliSpectrum)spectra.elementAt(i)).getAvailableMinValue(zType).getValue2();
					tmpMax = ((ElliSpectrum)spectra.elementAt(i)).getAvailableMaxValue(zType).getValue2();
				} 
				else {			
					tmpMin = ((ElliSpectrum)spectra.elementAt(i)).getAvailableMinValue(zType).getValue2(zType);
					tmpMax = ((ElliSpectrum)spectra.elementAt(i)).getAvailableMaxValue(zType).getValue2(zType);
				}
			} 
			else
				if (isFirstAngle) {
					tmpMin = ((ElliAngle)((ElliSpectrum)spectra.elementAt(i)).getAvailableMinValue(12)).getValue();
					tmpMax = ((ElliAngle)((ElliSpectrum)spectra.elementAt(i)).getAvailableMaxValue(12)).getValue();
				} 
				else {
					tmpMin = ((ElliAngle)((ElliSpectrum)spectra.elementAt(i)).getAvailableMinValue(13)).getValue();
					tmpMax = ((ElliAngle)((ElliSpectrum)spectra.elementAt(i)).getAvailableMaxValue(13)).getValue();
				}

			if (tmpMin < min)
				min = tmpMin;
			if (tmpMax > max)
				max = tmpMax;
		}

		// A NaN bound is rejected before zRange is replaced, so the previous range stays in place
		// when this throws.
		if(Double.isNaN(min) || Double.isNaN(max)){
			throw new NumberFormatException("Z axis Values are not a Number");
		}
		zRange  = new double[2];
		zRange[0] = min;
		zRange[1] = max;
		return zRange;
	}

	private NormalizedMatrix fillNormalizedMatrix(){

		int ydim =  spectra.size();
		// The column count comes from the size of the first spectrum, so every spectrum needs at
		// least that many points.
		int xdim = ((ElliSpectrum)spectra.firstElement()).getSize();
		matrix = new NormalizedMatrix(xdim, ydim);
		double diff = zRange[1] - zRange[0];
		// With a flat range every value equals the minimum, so dividing by 1 puts all cells at 0
		// instead of producing NaN.
		if (diff==0)
			diff = 1; //avoid division by zero
		ElliSpectrum spc;

		for (int col=0; col<matrix.resolutionY; col++){

			spc = (ElliSpectrum)spectra.elementAt(col);
			for (int i=0; i<matrix.resolutionX; i++){

				double val;
				if (!isFirstAngle && !isSecondAngle) {
					if (!ElliDerivConstants.parameterOfType(zType, ElliDerivConstants.PSEUDO_NK)) {
						val = spc.getValueObject(i).getValue(zType).getValue2();
					} 
					else {			
						val = spc.getValueObject(i).getValue(zType).getValue2(zType);
					}
				} 
				else {
					val = ((ElliAngle)spc.getValueObject(i).getValue(zType)).getValue();					
				}
				// Maps the range onto 0..1: with zRange {0.1, 1.5}, a value of 0.8 becomes 0.7 /
				// 1.4 = 0.5.
				matrix.z[i][col]= (val - zRange[0]) / diff;
			}
		}
		return matrix;
	}

	/**
	 * Same layout as fillNormalizedMatrix, but it scales absolute values against the absolute
	 * zRange that setAbsoluteValues sets just before the call. The outer Math.abs keeps cells
	 * non-negative even when a value falls below the range minimum.
	 */
	private NormalizedMatrix fillAbsoluteMatrix(){

		int ydim =  spectra.size();
		int xdim = ((ElliSpectrum)spectra.firstElement()).getSize();
		matrix = new NormalizedMatrix(xdim, ydim);
		double diff = zRange[1] - zRange[0];
		if (diff==0)
			diff = 1; //avoid division by zero
		ElliSpectrum spc;

		for (int col=0; col<matrix.resolutionY; col++){

			spc = (ElliSpectrum)spectra.elementAt(col);
			for (int i=0; i<matrix.resolutionX; i++){

				double val;
				if (!isFirstAngle && !isSecondAngle) {
					if (!ElliDerivConstants.parameterOfType(zType, ElliDerivConstants.PSEUDO_NK)) {
						val = Math.abs(spc.getValueObject(i).getValue(zType).getValue2());
					} 
					else {			
						val = Math.abs(spc.getValueObject(i).getValue(zType).getValue2(zType));
					}
				} 
				else {
					val = Math.abs(((ElliAngle)spc.getValueObject(i).getValue(zType)).getValue());					
				}
				matrix.z[i][col]= Math.abs((val - zRange[0]) / diff);
			}
		}
		return matrix;
	}


	/**
	 * Returns values[point][spectrum]. Here the loop variable row walks the spectra and col walks
	 * the points. This method applies the -10 parameter branch as well.
	 */
	public double[][] getExportData() {

		int cols = spectra.size();
		ElliSpectrum s = (ElliSpectrum)spectra.firstElement();
		int rows = s.getSize();
		// Raw, unscaled values, unlike matrix; the absolute flag decides whether signs are kept.
		double[][] values = new double[rows][cols];
		double abs;

		ElliSpectrum spc;
		for (int row=0; row<cols; row++){
			spc = (ElliSpectrum)spectra.elementAt(row);
			for (int col=0; col<rows; col++){
				if (!isFirstAngle && !isSecondAngle) {
					if (!ElliDerivConstants.parameterOfType(zType, ElliDerivConstants.PSEUDO_NK)) {
						abs =  spc.getValueObject(col).getValue(zType).getValue2();
					} 
					else {			
						abs =  spc.getValueObject(col).getValue(zType).getValue2(zType);
					}
				} 
				else {
					abs = ((ElliAngle)spc.getValueObject(col).getValue(zType)).getValue();					
				}
				if (absolute) {
					abs = Math.abs(abs);
				}
				values[col][row] = abs;
			}
		}
		return values;
	}


	public void setAbsoluteValues(boolean b){
		if (b){//set absolute
			// Asking for the current mode again does nothing, so the range and matrix are rebuilt
			// only on an actual switch.
			if (absolute){
				return;//already absolute
			}
			int size = spectra.size();
			double tmpMin, tmpMax;
			
			ElliSpectrum s = (ElliSpectrum)spectra.firstElement();
			double min = 0.0, max= 0.0;

			if (!isFirstAngle && !isSecondAngle) {

				if (!ElliDerivConstants.parameterOfType(zType, ElliDerivConstants.PSEUDO_NK)) {
					// Bounds come from each spectrum's minimum and maximum absolute values, passed
					// through Math.abs again, and are merged across all spectra the same way as in
					// computeZRange.
					min = Math.abs(s.getAvailableMinAbsValue(zType).getValue2());
					max = Math.abs(s.getAvailableMaxAbsValue(zType).getValue2());
				} 
				else {			
					min = Math.abs(s.getAvailableMinAbsValue(zType).getValue2(zType));
					max = Math.abs(s.getAvailableMaxAbsValue(zType).getValue2(zType));
				}
			} 
			else
				if (isFirstAngle) {

					min = Math.abs(((ElliAngle)s.getAvailableMinAbsValue(12)).getValue());
					max = Math.abs(((ElliAngle)s.getAvailableMaxAbsValue(12)).getValue());
				} 
				else {
					min = Math.abs(((ElliAngle)s.getAvailableMinAbsValue(13)).getValue());
					max = Math.abs(((ElliAngle)s.getAvailableMaxAbsValue(13)).getValue());
				}
			for(int i=1; i<size; i++) {

				if (!isFirstAngle && !isSecondAngle) {
					if (!ElliDerivConstants.parameterOfType(zType, ElliDerivConstants.PSEUDO_NK)) {
						tmpMin = Math.abs(((ElliSpectrum)spectra.elementAt(i)).getAvailableMinAbsValue(zType).getValue2());
						tmpMax = Math.abs(((ElliSpectrum)spectra.elementAt(i)).getAvailableMaxAbsValue(zType).getValue2());
					} 
					else {			
						tmpMin = Math.abs(((ElliSpectrum)spectra.elementAt(i)).getAvailableMinAbsValue(zType).getValue2(zType));
						tmpMax = Math.abs(((ElliSpectrum)spectra.elementAt(i)).getAvailableMaxAbsValue(zType).getValue2(zType));
					}
				} 
				else
					if (isFirstAngle) {
						tmpMin = Math.abs(((ElliAngle)((ElliSpectrum)spectra.elementAt(i)).getAvailableMinAbsValue(12)).getValue());
						tmpMax = Math.abs(((ElliAngle)((ElliSpectrum)spectra.elementAt(i)).getAvailableMaxAbsValue(12)).getValue());
					} 
					else {
						tmpMin = Math.abs(((ElliAngle)((ElliSpectrum)spectra.elementAt(i)).getAvailableMinAbsValue(13)).getValue());
						tmpMax = Math.abs(((ElliAngle)((ElliSpectrum)spectra.elementAt(i)).getAvailableMaxAbsValue(13)).getValue());
					}

				if (tmpMin < min)
					min = tmpMin;
				if (tmpMax > max)
					max = tmpMax;
			}

			// Thrown before zRange or absolute change; unlike in the constructor, nothing here
			// catches it, so it reaches the caller with the object still in signed mode.
			if(Double.isNaN(min) || Double.isNaN(max)){
				throw new NumberFormatException("Z axis Values are not a Number");
			}
			zRange  = new double[2];
			zRange[0] = min;
			zRange[1] = max;
			double[] range = zRange;

			fillAbsoluteMatrix();
			absolute = true;
		}else{//set normalized (non-absolute)
			if (absolute){
				// Order matters: the signed zRange must be restored before the matrix is rescaled
				// against it.
				computeZRange();
				fillNormalizedMatrix();
				absolute = false;
			}
		}
		
	}

	public boolean isAbsolute(){
		return absolute;
	}
	
	public Object clone() {
		try { 
			ElliPlotSource3D r = (ElliPlotSource3D)super.clone();
			// super.clone shares the spectra vector and the strings with the original; the matrix
			// and the three range arrays are copied so that the clone can be rescaled or edited
			// without changing this instance.
			r.matrix = new NormalizedMatrix(matrix.resolutionX, matrix.resolutionY);
			for (int i=0; i<matrix.resolutionX; i++){
				for(int j=0; j<matrix.resolutionY; j++){
					r.matrix.z[i][j] = matrix.z[i][j];
				}
			}
			r.zRange = zRange.clone();
			r.xRange = xRange.clone();
			r.yRange = yRange.clone();
			return r;
		}
		catch(CloneNotSupportedException e) {
			return null;
		}
	}

}
