/*
 * Math axis scale that formats tick labels to a set precision and can read tick values as base-10
 * exponents.
 */
package lordano.utils.chart;

import lt.monarch.chart.mapper.MathAxisScale;
import lt.monarch.chart.mapper.NormalizedMathRange;

import lordano.utils.UtilsLeo;

public class TFMathAxisScale extends MathAxisScale {

	private boolean logScale = false;
	private int precision;
	
	public TFMathAxisScale(NormalizedMathRange range) {
		super(range);
	}

	public void setPrecision(int value){
		precision = value;
	}
	
	/**
	 * With log scale a tick of 3 becomes 1000 and uses the exponent formatter; otherwise the value
	 * is trimmed as given.
	 */
	protected String formatKey(double value) {
		String result;
		if(logScale){
			value = Math.pow(10,value);
			result = UtilsLeo.trimDoubleToStringExp(value, precision);
		}else{
			result = UtilsLeo.trimDoubleToString(value,precision);
		}
		
		return result;
    }

	public void setLogScale(boolean val){
		logScale = val;
	}
}
