/*
 * Adapts an ErrorSpectrum to ElliChartable by caching its data in rows, a vector of vectors. Each
 * mutator changes the spectrum or the unit type, clears rows and calls refreshRows again.
 */
package lordano.utils.chart;

import java.util.Vector;

import lordano.core.Ellipsometry.ErrorSpectrum;

public class ErrorPlotSource
implements ElliChartable {

private ErrorSpectrum spectrum;
/**
 * Holds one pair per spectrum row: the variable vector at even indices and that row's errors at
 * odd indices, so its size is twice the spectrum's row count.
 */
private Vector rows;
private int unitType;
			
public ErrorPlotSource(ErrorSpectrum s){
	unitType = ErrorSpectrum.Absolute;
	spectrum = s;
	rows = new Vector(10);
	refreshRows();
}

/**
 * Appends without clearing, so callers must empty rows first.
 */
private void refreshRows(){
	int rowNum = spectrum.getNumRows();
	for (int j=0; j<rowNum; j++){
		rows.addElement(spectrum.getVarVector());
		rows.addElement(spectrum.getErrorRow(j, unitType));
	}		
}
	
public String getXAxisTitle(){
	return spectrum.getVarName() + ", " + spectrum.getVarUnit();
}		  
			  	
public String getYAxisTitle(){
	String s = "Error Estimate";
	if (unitType==ErrorSpectrum.Relative){
		s += ", %";
	}
	return s;
}

public void setUnitType(int type){
	//if type is neither Absolute nor Relative unit dont change
	if (type != ErrorSpectrum.Absolute && type != ErrorSpectrum.Relative)
		return;
	// Rows are rebuilt because each error row was fetched in the old unit type.
	unitType = type;
	rows.removeAllElements();
	System.out.println("type= "+unitType);
	refreshRows();
}
								
public void limitVarRange(double min, double max){
	spectrum.limitRange(min, max);
	rows.removeAllElements();
	refreshRows();
}
									
public int getVarUnit(){
	return 0;
}
										
public String getVariable(){
	return spectrum.getVarName();
}
											
public void removeSeries(int series){
	spectrum.removeSeries(series);
	rows.removeAllElements();
	refreshRows();
}
												
public int getDataInterpretation(){
	return 1;
}	
													
public java.lang.Object getDataItem(int series, int column) {
	return ((Vector)rows.elementAt(series)).elementAt(column);
}
														
public Vector getRow(int i){
	return (Vector)rows.elementAt(i);
}
															
/**
 * Counts both vectors of each pair: for example, 3 spectrum rows give 6.
 */
public int getNumRows() {
	return rows.size();
}	
	  	   																
public String[] getPointLabels() {
	return null;
}
																	
public String getSeriesName(int i){
	return spectrum.getNominal(i).getName();
}
																		
public String getSeriesLabel(int i){
	return spectrum.getNominal(i).getName();
}
																			
public String getName(){
	String s = "Parameters";

	return "Parameters";
}

}
