/*
 * Turns a ParameterMap grid into a normalized Z matrix for a 3D or map chart. It also supplies the
 * axis ranges, titles and export values. The constructor sets units, computes a padded Z range
 * from the map's min and max, and then builds the matrix from that range. Switching to absolute
 * mode recomputes the range from absolute min and max and rebuilds the matrix from magnitudes.
 * clone deep-copies the matrix, range, units and map so that copies can be changed independently.
 */
package lordano.utils.chart;

import lt.monarch.chart.NormalizedMatrix;

import lordano.core.Ellipsometry.Coordinate;
import lordano.utils.Constants;
import lordano.utils.parse.ParameterMap;

public class MapPlotSource implements Cloneable, ElliChartable3D {

	private NormalizedMatrix matrix;
	private ParameterMap parameterMap;
	private String chartTitle;
	private double[] zRange;
	private int[] units;
	private boolean absolute;
	
	
	/**
	 * units[0] and units[1] choose the X and Y axis labels. units[2] comes from the map's name ID
	 * rather than the caller's array, which needs at least two entries.
	 */
	public MapPlotSource(ParameterMap parameterMap, String chartTitle, int[] units){
		this.parameterMap = parameterMap;
		this.chartTitle = chartTitle;
		this.absolute = false;
		
		this.units = new int[3];
		int ParNum2 = parameterMap.getNameID();
		this.units[0] = units[0];
		this.units[1] = units[1];
		this.units[2] = ParNum2;
		
		
		// The Z range must exist before buildMatrix, which reads it.
		getZRange();
		buildMatrix();
	}
	
	
	/**
	 * super.clone copies references only, so the matrix, range, units and map are copied by hand.
	 * The class implements Cloneable, so super.clone does not throw here.
	 */
	public Object clone(){
		MapPlotSource ps;
		try{
			ps = (MapPlotSource) super.clone();
			ps.matrix = new NormalizedMatrix(matrix.resolutionX, matrix.resolutionY);
			for(int i=0; i<matrix.resolutionX; i++){
				for(int j=0; j<matrix.resolutionY; j++){
					ps.matrix.z[i][j] = matrix.z[i][j];
				}
			}
			ps.zRange = zRange.clone();
			ps.units = units.clone();
			ps.parameterMap = (ParameterMap)parameterMap.clone();
		}catch(CloneNotSupportedException ce){
			throw sneakyThrow(ce);
		}
		return ps;
	}
	
	/**
	 * Pads the lower bound and then the upper one, changing the given array in place and returning
	 * it.
	 */
	private double[] padRange(double[] range){
		padBound(range, 0);
		padBound(range, 1);
		return range;
	}
	
	/**
	 * Adds a 1% gap to the draw area for the bound indicated
	 * 
	 * @param bound			bound to pad: 0 for lower bound, 1 for upper bound
	 */
	private void padBound(double[] range, int bound){
		// Swapping first makes range[0] the lower bound before either bound is padded.
		if (range[0]>range[1]){
			double tmp = range[0];
			range[0] = range[1];
			range[1] = tmp;
		}
		
		if (bound==0){
			// A lower bound that is zero, or no larger in magnitude than Constants.MIN, moves down
			// by a fixed 0.01. When both bounds are equal and nonzero, the lower one moves down by
			// 1% of its value, or of its magnitude in absolute mode.
			if(range[1] == range[0] || range[0]==0 || Math.abs(range[0])<=Math.abs(Constants.MIN)){
				if ((range[0]==0) || (Math.abs(range[0])<=Math.abs(Constants.MIN))){
					range[0] -= 0.01;
				}else{
					if (absolute)
						range[0] = (range[0]-Math.abs(0.01*range[0]));
					else
						range[0] = (range[0]-0.01*range[0]);
				}
			}else{
				// In the general case both ends move out by 1% of the span. [10,20] becomes 9.9,
				// and then the upper end gains 0.01 × (20 − 9.9), giving 20.101. Padding bound 1
				// afterwards adds a further 1% of the new span.
				range[0] = (range[0]-0.01*(range[1]-range[0]));
				range[1] +=  0.01*(range[1]-range[0]);
			}
		}else{
			// Mirrors the lower-bound rules for the upper end: zero or tiny values gain 0.01, and
			// other values gain 1% of the span.
			if(range[1] == range[0] || range[1]==0 ||(Math.abs(range[1])<=Math.abs(Constants.MIN))){
				if ((range[1]==0) || (Math.abs(range[1])<=Math.abs(Constants.MIN))){
					range[1] += 0.01;
				}else{
					range[1] += (0.01*range[0]);
				}
			}else{
				range[1] += 0.01*(range[1]-range[0]);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see lordano.utils.chart.ElliChartable3D#getZRange()
	 */
	public double[] getZRange() {
		// The range is computed once and cached. Later calls return the same array until
		// setAbsoluteValues clears it.
		double[] range = null;
		if (zRange!=null)
			range = zRange;
		if (range==null){
			if (absolute)
				zRange = range = padRange(parameterMap.getAbsMinMaxValue(0));
			else
				zRange = range = padRange(parameterMap.getMinMaxValue(0));
		}
		return range;
	}
	
	/* (non-Javadoc)
	 * @see lordano.utils.chart.ElliChartable3D#getYRange()
	 */
	public double[] getYRange() {
		double[] range = new double[2];
		range[0] = 0.0;
		range[1] = parameterMap.getNumRows(); 
		return range;
	}
	
	/* (non-Javadoc)
	 * @see lordano.utils.chart.ElliChartable3D#getXRange()
	 */
	public double[] getXRange() {
		double[] range = new double[2];
		range[0] = 0.0;
		range[1] = parameterMap.getNumColumns();
		return range;
	}

	/* (non-Javadoc)
	 * @see lordano.utils.chart.ElliChartable3D#getMatrix()
	 */
	public NormalizedMatrix getMatrix() {
		return matrix;
	}
	
	/* (non-Javadoc)
	 * @see lordano.utils.chart.ElliChartable3D#getUnits()
	 */
	public int[] getUnits(){
		return units;
	}
	
	/* (non-Javadoc)
	 * @see lordano.utils.chart.ElliChartable3D#getZAxisTitle()
	 */
	public String getZAxisTitle(){

		return parameterMap.getLabel();
	}
	
	/* (non-Javadoc)
	 * @see lordano.utils.chart.ElliChartable3D#getYAxisTitle()
	 */
	public String getYAxisTitle(){
		// A negative unit index means no coordinate unit, and the axis falls back to "Pixels".
		String ret = "Pixels";
		if(units[1] >= 0){
			ret = Coordinate.Label[units[1]];
		}
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see lordano.utils.chart.ElliChartable3D#getXAxisTitle()
	 */
	public String getXAxisTitle(){
		String ret = "Pixels";
		if(units[0] >= 0){
			ret = Coordinate.Label[units[0]];
		}
		return ret;
	}

	/* (non-Javadoc)
	 * @see lordano.utils.chart.ElliChartable3D#getChartTitle()
	 */
	public String getChartTitle() {
		return chartTitle;
	}
	
	/* (non-Javadoc)
	 * @see lordano.utils.chart.ElliChartable3D#getTabTitle()
	 */
	public String getTabTitle() {
		return parameterMap.getParamName();
	}

	/** Gets the type of data on the X Axis
	 * 
	 * @see lordano.utils.chart.ElliChartable3D#getXType()
	 */
	public String getXType(){
		return "Coordinate";
	}
	
	
	/** Gets the type of data on the Y Axis
	 * 
	 * @see lordano.utils.chart.ElliChartable3D#getYType()
	 */
	public String getYType(){
		return "Coordinate";
	}

	/** 
	 * Sets the Z values to be absolute values and reloads the matrix - if requested the first time
     *
	 * @see lordano.utils.chart.ElliChartable3D#setAbsoluteValues(boolean)
	 */
	public void setAbsoluteValues(boolean active) {
		// Only the first call does any work, whatever active is. Afterwards absolute stays true
		// and later calls return at once. Clearing zRange makes getZRange recompute it from the
		// absolute min and max.
		if (!absolute){
			zRange = null;
			absolute = true;
			getZRange();
			int yres = parameterMap.getNumRows();
			int xres = parameterMap.getNumColumns();
			this.matrix = new NormalizedMatrix(xres, yres);
			double valueRange = zRange[1]-zRange[0];
			// Guards the division below when the range has zero width.
			if (valueRange==0){
				valueRange = 1;
			}
			for(int y = 0; y<matrix.resolutionY; y++){
				double[] line = parameterMap.getLineData(y);
				for(int x=0; x<matrix.resolutionX; x++){
					// Each cell is the magnitude normalized against the absolute range: |(|v| −
					// min) / span|.
					matrix.z[x][y] = Math.abs((Math.abs(line[x])-zRange[0])/valueRange);
				}
			}
		}
	}


	/** Is the 3D plot showing absolute values
	 * 
	 * @see lordano.utils.chart.ElliChartable3D#isAbsolute()
	 */
	public boolean isAbsolute() {
		return absolute;
	}
	
	/**
	 * Builds the normalized matrix for the values given
     *
	 * @return the matrix
	 */
	private NormalizedMatrix buildMatrix(){
		// Uses the zRange already computed. With a range of [9.9, 20.2], a value of 15 maps to (15
		// − 9.9) / 10.3 ≈ 0.495. Cells are indexed [x][y], and row y comes from getLineData.
		int yres = parameterMap.getNumRows();
		int xres = parameterMap.getNumColumns();
		this.matrix = new NormalizedMatrix(xres, yres);
		double valueRange = zRange[1]-zRange[0];
		if (valueRange==0){
			valueRange = 1;
		}
		for(int y = 0; y<matrix.resolutionY; y++){
			double[] line = parameterMap.getLineData(y);
			for(int x=0; x<matrix.resolutionX; x++){
				matrix.z[x][y] = ((line[x]-zRange[0])/valueRange);
			}
		}
		
		return matrix;
	}
	
	/* (non-Javadoc)
	 * @see lordano.utils.chart.ElliChartable3D#getExportData()
	 */
	public double[][] getExportData(){
		// Exports raw values, or their magnitudes in absolute mode, in the same [x][y] layout as
		// the matrix.
		int yres = parameterMap.getNumRows();
		int xres = parameterMap.getNumColumns();
		double[][] data = new double[xres][yres];
				
		for(int y = 0; y<yres; y++){
			double[] line = parameterMap.getLineData(y);
			for(int x=0; x<xres; x++){
				if (absolute){
					data[x][y] = Math.abs(line[x]);
				}else{
					data[x][y] = line[x];
				}
			}
		}
		return data;
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the checked exception escapes without a throws clause. The
		// RuntimeException return type only lets callers write "throw".
		throw (T) thrown;
	}
}
