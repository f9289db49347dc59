/*
 * Adapts MappingResults to the 3D chart source for one parameter of each measured point. The Z
 * range is fetched from the results on demand. The normalized matrix is built on the first
 * getMatrix call, fetching the range first if needed, while axis ranges come straight from the
 * results. Points are read in serpentine order, so a scan that reverses direction on each row
 * lands in the right cells. getExportData takes its loop bounds from the matrix, so getMatrix must
 * run before it.
 */
package lordano.utils.chart;

import java.util.Arrays;

import lt.monarch.chart.NormalizedMatrix;

import org.apache.log4j.Category;

import lordano.core.Math.Parameter;
import lordano.mapping.MappingResults;
import lordano.ui.dialog.ElliPlotDialog3D;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

public class MapResultsSource3D implements Cloneable, ElliChartable3D{

	private static final Category logger = Category.getInstance(MapResultsSource3D.class.getName());

	private MappingResults results;
	private int resultIndex;
	private String chartTitle;
	private String parameterName;
	private String zAxisTitle;
	private double[] zRange;
	private NormalizedMatrix matrix;
	private boolean absolute;
	
	/**
	 * Create a Plot source for a Measurement 3D Plot - these will have unequal
	 * X and Y axis values and be a rectangular matrix
	 * 
	 * @param results		the mapping results that are the source for this plot
	 * @param resultIndex	the index of the parameter to be plotted
	 * @param chartTitle	the title to be displayed for the chart
	 */
	public MapResultsSource3D(MappingResults results, int resultIndex, String chartTitle){
		this.results = results;
		this.resultIndex = resultIndex;
		this.chartTitle = chartTitle;
	}
	
	/**
	 * Reads the name and unit from the first data point's parameter at resultIndex, so at least
	 * one point must exist. A name "1_Thickness" with unit "nm" gives the title "1_Thickness[nm]".
	 */
	private void loadParameterInfo(){
		Parameter p = results.getDataPoint(0).getParam()[this.resultIndex];
		parameterName = p.getName();
		String unit = p.getUnitLabel();
		this.zAxisTitle = parameterName + "[" + unit + "]";
	}
	
	/**
	 * Not cached: each call asks the results again. On LordaNoException the error is logged and
	 * shown, and the previous zRange is returned, which is null on the first call.
	 */
	public double[] getZRange() {
		try{
	      	zRange = results.getZRange(this.resultIndex);
		}catch(LordaNoException te){
			logger.error("Problem calculating Z axis range", te);
			Handler.instance().popMessage(te.getMessageDescription(), "Problem with Z axis range", "error");
		}
		return zRange;
	}

	public double[] getYRange() {
		return results.getYRange();
	}

	public double[] getXRange() {
		return results.getXRange();
	}

	public NormalizedMatrix getMatrix() {
		if (matrix == null){
			if (zRange == null){
				getZRange();
			}
			// Sized columns by rows and built only once, so later changes to the results do not
			// reach the matrix.
			matrix = new NormalizedMatrix(results.getColumns(), results.getRows());
			// With no Z range (no points; the error is shown) the matrix is empty and nothing is scaled.
			double valueRange = zRange == null ? 1 : zRange[1]-zRange[0];
			if (valueRange==0){
				valueRange = 1;
			}
			Parameter par[];
			Parameter p;
			// Data points run in a serpentine order: odd rows are stored right to left
			for(int y = 0; y<matrix.resolutionY; y++){
				int offset = y * matrix.resolutionX;
				if (UtilsLeo.even(y)){
					for(int x=0; x<matrix.resolutionX; x++){
						par = results.getDataPoint(offset+x).getParam();
						p = par[this.resultIndex];
						// Same normalization as elsewhere: (value − min) / span.
						matrix.z[x][y] = ((p.getValueNumberWithUnit()-zRange[0])/valueRange);
					}
				}else{
					// With 10 columns, row 1 has offset 10 and index 19, so x = 0 reads point 19
					// and x = 9 reads point 10.
					int index = offset + (matrix.resolutionX-1);
					for(int x=0; x<matrix.resolutionX; x++){
						par = results.getDataPoint(index-x).getParam();
						p = par[this.resultIndex];
						matrix.z[x][y] = ((p.getValueNumberWithUnit()-zRange[0])/valueRange);
					}
				}
			}
		}
		return matrix;
	}

	/**
	 * All three unit slots are set to 1.
	 */
	public int[] getUnits() {
		int[] units = new int[3];
		Arrays.fill(units, 1);
		return units;
	}

	public String getZAxisTitle() {
		if (zAxisTitle == null){
			loadParameterInfo();
		}
		return zAxisTitle;
	}

	public String getYAxisTitle() {
		return "Y position [mm]";
	}

	public String getXAxisTitle() {
		return "X position [mm]";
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
	
	public String getChartTitle() {
		return chartTitle;
	}

	public String getTabTitle() {
		if (parameterName == null){
			loadParameterInfo();
		}
		return parameterName;
	}

	/**
	 * Stores the flag only; the range and the matrix are not rebuilt.
	 */
	public void setAbsoluteValues(boolean active) {
		this.absolute = active;
	}

	public boolean isAbsolute() {
		return absolute;
	}

	/* (non-Javadoc)
	 * @see lordano.utils.chart.ElliChartable3D#getExportData()
	 */
	public double[][] getExportData(){
		// Each column is allocated again with the same row count. The export uses getValue, while
		// the matrix uses getValueNumberWithUnit.
		double[][] data = new double[results.getColumns()][results.getRows()];
		for (int x=0; x<data.length; x++){
			data[x] = new double[results.getRows()];
		}
		Parameter[] p;
		// The loop bounds come from matrix, so getMatrix must already have built it.
		for(int y = 0; y<matrix.resolutionY; y++){
			int offset = y * matrix.resolutionX;
			if (UtilsLeo.even(y)){
				for(int x=0; x<matrix.resolutionX; x++){
					p = results.getDataPoint(offset+x).getParam();
					data[x][y] = p[this.resultIndex].getValue();
				}
			}else{
				int index = offset + (matrix.resolutionX-1);
				for(int x=0; x<matrix.resolutionX; x++){
					p = results.getDataPoint(index-x).getParam();
					data[x][y] = p[this.resultIndex].getValue();
				}
			}
		}
		
		return data;
	}
	
	/**
	 * The copy shares matrix, zRange and titles with the original. results is cloned only when
	 * present and non-empty; otherwise it stays shared.
	 */
	public Object clone() throws CloneNotSupportedException{
		 MapResultsSource3D source = (MapResultsSource3D) super.clone();
		 if ((results != null) && !results.isEmpty()){
			 source.results = (MappingResults) results.clone();
		 }
		 return source;
	}
	 
	
	/**
	 * Test harness that builds a 10 × 10 grid with x and y steps of 10, added in serpentine order,
	 * and shows it as a contour map. z climbs from 1000 to 1900 along row 0 and falls back on row
	 * 1 as x walks back, so every row holds 1000 at column 0 and 1900 at column 9 once getMatrix
	 * reorders the points.
	 */
	public static void main(String[] args){
		Handler.instance().configureLog();
		
		MappingResults results = new MappingResults();
		results.setMappingRecipe("Mapping_recipe_name");
		results.setMeasurementRecipe("Meas_recipe_name");
		
		int noX = 10;
		int noY = noX;
		
		double x = 10;
		double y = 20;
		double z  = 1000;
		
		Parameter[] par;
		
		for(int i = 0; i<noX; i++){
			if(i != 0)
				y += 10;
			
			if(UtilsLeo.even(i)){
				for(int j =0; j<noY; j++){
					par = new Parameter[1];
					if(j != 0){
						z += 100;
						x += 10;
					}
					par[0] = new Parameter("1_Thickness", z);
					results.addPoint(x, y, par, 0.5, UtilsLeo.getCurrentDayTime());
				}
			} else {
				for(int j=noY - 1; j >= 0; j--){
					par = new Parameter[1];
					if(j != (noY - 1)){
						z -= 100;
						x -= 10;
					}
					par[0] = new Parameter("1_Thickness", z);
					results.addPoint(x, y, par, 0.5, UtilsLeo.getCurrentDayTime());
				}
			}
		}
		
		MapResultsSource3D source = new MapResultsSource3D(results, 0, "Thickness Map Test");
		
		ElliPlotDialog3D dialog = new ElliPlotDialog3D();
		dialog.setPlotSource(source, "contour_map");
		dialog.setVisible(true);
	}


}
