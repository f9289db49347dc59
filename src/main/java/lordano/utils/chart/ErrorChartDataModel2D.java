package lordano.utils.chart;

import java.util.List;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.UtilsLeo;
import lordano.utils.table.ErrorParameterModel;

/**
* Controls chart window main properties for 2D chart of error data
*/
public class ErrorChartDataModel2D extends MaterialTypeChartableModel2D implements Cloneable{

/** level of the confidence interval: MAX or AVG */
public static final int AVG_ERROR	= 10;
/**
 * Selects the maximum error array in setLevel. AVG_ERROR selects the average one, and so does any
 * other value.
 */
public static final int MAX_ERROR	= 20;

private ErrorParameterModel parameterModel;
/**
 * errorValues stays null until setLevel is called, and the getters that read it need that call
 * first.
 */
private double[][] errorValues;

//controls which axis is currently displayed
private int type = 2;
//errors may be max or average
private int level = MAX_ERROR;

/** Creates new <code>ErrorChartDataModel2D</code> instance. */
public ErrorChartDataModel2D(ErrorParameterModel emp, int type) {
	Category.getInstance("lordano.utils.chart.ErrorChartDataModel2D");
	this.parameterModel = emp;
	this.type = type;
}

/**
 * Spectral unit is not used in the error chart
 * param u is index spectral unit type
 */
public void setUnit(int u) {}; 

/**
 * Sets type of displayed variable
 * param t is type of displayed variable
 */
public void setType(int t) {
	type = t;
}

/** Returns type of displayed variable */
public int getType() {
	return type;
}

/** Sets level of the confidence interval: MAX or AVG */
public void setLevel(int level) {

	this.level = level;
	if (level == MAX_ERROR) {
		// The arrays are copied, so later changes in the parameter model do not reach the chart
		// until setLevel runs again.
		errorValues = UtilsLeo.copyDoubleMatrix(parameterModel.getMaxErrorArray());  
	}
	else {
		errorValues = UtilsLeo.copyDoubleMatrix(parameterModel.getAvgErrorArray());
	}
}

/** Returns level of the confidence interval: MAX or AVG */
public int getLevel() {
	return level;
}

/** Returns total amount of values which will be plotted*/
public int getValueCount() {
	return parameterModel.getRowCount();
}

public Object getXValueAt(int i) {
	double d = ((Wavelength)parameterModel.getWavelengthsList().get(i)).getValue(1);
	return new Double(d);
}

public Object getYValueAt(int i) {
	// Type 2 plots column 0, the N error. Any other type plots column 1, the K error. Errors are
	// shown as magnitudes.
	if (type==2) {
		return new Double(Math.abs(errorValues[i][0]));
	}
	else {
		return new Double(Math.abs(errorValues[i][1]));
	}
}

/**
 * Returns description string for i-th point
 */
public String getDescriptionAt(int i) {
	
	String wavelength = UtilsLeo.trimDoubleToString(((Wavelength)parameterModel.getWavelengthsList().get(i)).getValue(1), Wavelength.getSignDigit(Wavelength.NM));
	String s = "Wavelength= "+wavelength+" "+Wavelength.Label[1]+"\n";
	String error = UtilsLeo.trimDoubleToString((Double)getYValueAt(i), 5);
	if (type==2) {
		s += "\u03B4N= "+error;
	}
	else {
		s += "\u03B4K= "+error;
	}
	return s;
}

public String getLabelAt(int i) {
	return getDescriptionAt(i);
}


/**
 * Returns values for minimal and maximal spectral wavelength.
 * By this values x-axis scale is defined
 */
public double[] getMinMaxWavelength() {
	double[] range = new double[2];
	List wavelengthsList = parameterModel.getWavelengthsList();
	range[0] = ((Wavelength)wavelengthsList.get(0)).getValue(1);
	range[1] = ((Wavelength)wavelengthsList.get(wavelengthsList.size()-1)).getValue(1);
	return range;
}

/**
 * Returns x-axis scale name with the wavelength unit
 */
public String getLabelX() {
	return "Wavelength, "+Wavelength.Label[1];
}

/**
 * Returns name of the left ordinate axis: refractive index error or extinction coefficient error
 */
public String getLabelYL() {
	if (type==2) {
		return "Refractive Index(N) Error"; }
	else {
		return "Extinction Coeff.(K) Error"; }
}

/**
 * Returns chart scale for left ordinate OC, that is minimal and maximal values displayed by plotter.
 * By this values y-axis scale is defined.  
 */
public double[] getMinMaxOC() {

	double[] range = new double[2];
	int size = parameterModel.getWavelengthsList().size();
	double min;
	double max;
	if (type==2) {
	 // Both min and max start from the first row, so the wavelength list must not be empty.
	 min = max = Math.abs(errorValues[0][0]);
		for (int i=1; i<size; i++) {
			if (Math.abs(errorValues[i][0]) < min) {
				min = Math.abs(errorValues[i][0]); }
			else {
				if (Math.abs(errorValues[i][0]) > max) {
					max = Math.abs(errorValues[i][0]); }
			}
		}
	}
	else {
		min = max = Math.abs(errorValues[0][1]);
		for (int i=1; i<size; i++) {
			if (Math.abs(errorValues[i][1]) < min) {
				min = Math.abs(errorValues[i][1]); }
			else {
				if (Math.abs(errorValues[i][1]) > max) {
					max = Math.abs(errorValues[i][1]); }
			}
		}
	}
	// Identical values would give a zero-width axis, so max is raised by 0.01. For example, every
	// error 0.2 gives the range [0.2, 0.21].
	if (min==max) {
		max = min + 0.01; }  //scale >0
	range[0] = min;
	range[1] = max;
	return range;
}

/**
* Provides readable name for left ordinate
*/
public String getSeriesName() {
	String str;
	if (type==2) {
		str = "\u03B4N"; }
	else {
		str = "\u03B4K"; }
	return str;
}

/** Returns copy of this <code>ErrorChartDataModel2D</code> instance. */
public Object clone( ) {

	ErrorChartDataModel2D newmodel = null;
	try {
		newmodel = (ErrorChartDataModel2D)super.clone( );
		newmodel.parameterModel = (ErrorParameterModel)parameterModel.clone();
		// Only the outer array is cloned, so its rows stay shared with the original model.
		newmodel.errorValues = errorValues.clone();
	}
	catch (CloneNotSupportedException e) {}
	return newmodel;
}

}
