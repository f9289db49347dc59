/*
 * Builds plottable result series from simulation records, either for one record or for a pair of
 * records being compared. Each calculate method samples the record's x-axis variable at evenly
 * spaced points and fills average, minimum and maximum tables, one row per x point and one column
 * per parameter. Records come from the map given to the constructor; each computed Results object
 * goes into the results map, which getData hands out and the remove methods prune.
 */
package lordano.pse;

import java.util.HashMap;

import org.apache.log4j.Category;

import lordano.utils.UtilsLeo;

public class ResultsDataProcessor {
	/**
	 * Input records by name, each supplying a data container, x-axis variable, parameters and
	 * value types.
	 */
	private HashMap records;
	private HashMap results;

	static {
		Category.getInstance("lordano.pse.ResultsDataProcessor");
	}

	/**
	 * Keeps the caller's record map by reference, so records added to it later are seen by the
	 * calculate methods.
	 */
	public ResultsDataProcessor(HashMap hm, PseAnalyzerCntl.CompareRecord compareRecord){
		records = hm;
	    results = new HashMap();
	}
	public boolean isEmpty(){
		return(results.isEmpty());
	}
	public HashMap getData(){
		return(results);
	}
	public void removeDataRecord(String key){
		results.remove(key);
	}
	public void removeAllData(){
		results.clear();
	}

	/**
	 * Samples the record's x-axis variable at getPts points from its min to its max and, at each
	 * point, asks the container for the requested statistics over the record's parameter indices;
	 * the Results are stored under key with type 0.
	 */
	public void calculateIndividual(String key){
		PseAnalyzerCntl.Record rec = (PseAnalyzerCntl.Record)records.get(key);
		PseDataContainer container = rec.getContainer();
		String[] valueNames = rec.getValueTypes();
		String[] parameters = rec.getParameters();
		String varname = rec.getXAxis();
		PseDataContainer.VarParameter vp = container.getVariable(varname);

		double[][] avgs = null;
		double[][] mins = null;
		double[][] maxs = null;
		int points = vp.getPts();

		// value types: 0 average, 1 min, 2 max, 3 std dev, 4 individual output
		for (int i=0; i<valueNames.length;i++){
			if (valueNames[i].equals(PseAnalyzerCntl.m_valueTypes[0])){
				avgs = new double[points][parameters.length];
			}else if (valueNames[i].equals(PseAnalyzerCntl.m_valueTypes[1])){
				mins = new double[points][parameters.length];
			}else if (valueNames[i].equals(PseAnalyzerCntl.m_valueTypes[2])){
				maxs = new double[points][parameters.length];
			}else if (valueNames[i].equals(PseAnalyzerCntl.m_valueTypes[3]) ||
				valueNames[i].equals(PseAnalyzerCntl.m_valueTypes[4])){
				// Types 3 and 4 need all three tables because getMinMaxAvg returns min, max and
				// average together.
				avgs = new double[points][parameters.length];
				mins = new double[points][parameters.length];
				maxs = new double[points][parameters.length];
			}else if (valueNames[i].equals(PseAnalyzerCntl.m_valueTypes[4])){
				int simPoints = vp.getPts();
			}
		}

		double minRange = vp.getMin();
		double maxRange = vp.getMax();
		// The first point lands on min and the last on max: min 0, max 10 and 5 points give spread
		// 2.5 and x values 0, 2.5, 5, 7.5, 10.
		double spread = (maxRange - minRange)/(points-1);

		double[] xData = new double[points];
		int[] indices = rec.getParamIndices();
		for (int i=0; i<points;i++){
			xData[i] = minRange+(i*spread);

			for (int j=0; j< valueNames.length;j++){
				if (valueNames[j].equals(PseAnalyzerCntl.m_valueTypes[0])){
					double[] vals = container.getAvg(varname, xData[i], indices);
					// A null result leaves the row at the zeros it was created with.
					if (vals != null) System.arraycopy(vals,0, avgs[i],0, vals.length);
				}else if (valueNames[j].equals(PseAnalyzerCntl.m_valueTypes[1])){
					double[] vals = container.getMin(varname,xData[i], indices);
					if (vals != null) System.arraycopy(vals,0, mins[i],0, vals.length);
 				}else if (valueNames[j].equals(PseAnalyzerCntl.m_valueTypes[2])){
					double[] vals = container.getMax(varname, xData[i], indices);
					if (vals != null) System.arraycopy(vals,0, maxs[i],0, vals.length);
 				}else if (valueNames[j].equals(PseAnalyzerCntl.m_valueTypes[3]) ||
						valueNames[j].equals(PseAnalyzerCntl.m_valueTypes[4])){
					// Rows of the returned array are min, max and average, in that order.
					double[][] vals = container.getMinMaxAvg(varname, xData[i], indices);
					if (vals == null) continue;
					System.arraycopy(vals[0],0, mins[i],0, vals[0].length);
					System.arraycopy(vals[1],0, maxs[i],0, vals[1].length);
					System.arraycopy(vals[2],0, avgs[i],0, vals[1].length);
				}
			}				
		}

		// Tables for statistics that were not requested stay null in the Results.
		Results res = new Results(key);
		res.setAverageData(avgs);
		res.setMinData(mins);
		res.setMaxData(maxs);
		res.setXData(xData);
		res.setType(0);
		results.put(key, res);
	}

	/**
	 * Samples the first record's x-axis variable the same way as calculateIndividual, but each
	 * point's values come from comparing the first container against the second record with the
	 * comparison type; value types and parameters come from the first record only.
	 */
	public void calculateCompare(PseAnalyzerCntl.CompareRecord comp){
		String[] names = comp.getNames();
		int type = comp.getType();
		PseAnalyzerCntl.Record rec1 = (PseAnalyzerCntl.Record)records.get(names[0]);
		PseAnalyzerCntl.Record rec2 = (PseAnalyzerCntl.Record)records.get(names[1]);

		PseDataContainer container1 = rec1.getContainer();
		PseDataContainer container2 = rec2.getContainer();

		String[] valueNames = rec1.getValueTypes();
		String[] parameters = rec1.getParameters();
		String varname = rec1.getXAxis();
		int varIndex = container1.getVarIndex(varname);
		PseDataContainer.VarParameter vp = container1.getVariable(varname);

		double[][] avgs = null;
		double[][] mins = null;
		double[][] maxs = null;
		int points = vp.getPts();

		// think of region type as something I need to add here
		for (int i=0; i<valueNames.length;i++){
			if (valueNames[i].equals(PseAnalyzerCntl.m_valueTypes[0])){
				avgs = new double[points][parameters.length];
			}else if (valueNames[i].equals(PseAnalyzerCntl.m_valueTypes[1])){
				mins = new double[points][parameters.length];
			}else if (valueNames[i].equals(PseAnalyzerCntl.m_valueTypes[2])){
				maxs = new double[points][parameters.length];
			}else if (valueNames[i].equals(PseAnalyzerCntl.m_valueTypes[3]) ||
				valueNames[i].equals(PseAnalyzerCntl.m_valueTypes[4])){
				avgs = new double[points][parameters.length];
				mins = new double[points][parameters.length];
				maxs = new double[points][parameters.length];
			}
		}

		double minRange = vp.getMin();
		double maxRange = vp.getMax();
		double spread = (maxRange - minRange)/(points-1);

		double[] xData = new double[points];
		for (int i=0; i<points;i++){
			xData[i] = minRange+(i*spread);
			// A null result skips the point, leaving its table rows zero while its x value is
			// still recorded.
			double [][] vals = container1.getCompareData(varIndex, xData[i], rec2, type);
			if (vals == null) continue;

			// compare data columns: 0 min, 1 max, 2 average
			for (int j=0; j<parameters.length;j++){
				// Columns of each parameter's row are min, max and average; only tables allocated
				// above are filled.
				if (mins != null){ mins[i][j] = vals[j][0];}
				if (maxs != null){ maxs[i][j] = vals[j][1];}
				if (avgs != null){ avgs[i][j] = vals[j][2];}	
			}
		}
		String key = names[0]+"/"+names[1];
		Results res = new Results(key);
		// Type 1 marks a comparison, against 0 for an individual record.
		res.setType(1);
		res.setXData(xData);
		res.setAverageData(avgs);
		res.setMinData(mins);
		res.setMaxData(maxs);		
		results.put(names[0], res);
	}
	/**
	 * One plotted series: x values plus per-point, per-parameter tables, with type 0 for an
	 * individual record and 1 for a comparison.
	 */
	public static class Results implements Cloneable{
		private double[] xData;
		private double[][] averageData;
		private double[][] minData;
		private double[][] maxData;
		private double[] extraData;
		private int type;

		public Results(String id){
		}
		public void setType(int t){
			type = t;
		}
		/**
		 * These setters keep the given arrays by reference without copying.
		 */
		public void setXData(double[] x){
			xData = x;
		}
		public void setAverageData(double x[][]){
			averageData = x;
		}
		public void setMinData(double x[][]){
			minData = x;
		}
		public void setMaxData(double x[][]){
			maxData = x;
		}
		public double[][] getAverageData(){
			return(averageData);
		}
		public double[][] getMinData(){
			return(minData);
		}
		public double[][] getMaxData(){
			return(maxData);
		}
		public int getType(){
			return(type);

		}
		public double[] getXData(){
			return(xData);
		}

		@Override
		public Object clone() throws CloneNotSupportedException{
			// super.clone shares the arrays, so each is then replaced: the one-dimensional arrays
			// are copied directly and the tables go through UtilsLeo.copyDoubleArray.
			Results res = (Results)super.clone();
			if (this.extraData != null){
				res.extraData = new double[this.extraData.length];
				System.arraycopy(this.extraData,0, res.extraData, 0, this.extraData.length);
			}
			res.averageData = UtilsLeo.copyDoubleArray(this.averageData);
			res.minData = UtilsLeo.copyDoubleArray(this.minData);
			res.maxData = UtilsLeo.copyDoubleArray(this.maxData);
			if (this.xData != null){
				res.xData = new double[this.xData.length];
				System.arraycopy(this.xData,0, res.xData, 0, this.xData.length);
			}
			return(res);
		}

	}

}
