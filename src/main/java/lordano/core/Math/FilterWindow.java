/*
 * Computes per-sample weights for one of four taper windows over N points, picked by an index into
 * the type constants, and applies them to a data array or sums them. The window comes either from
 * a type and size or from an XML element. Every other method gets its result by calling getWeight
 * once per index, so the type and size set at construction decide all outputs.
 */
package lordano.core.Math;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class FilterWindow
{

    public static final int BARTLETT = 0;
    public static final int HANN     = 1;
    public static final int WELCH    = 2;
    public static final int SQUARE  = 3;
    
    /**
     * Names are matched by position, so their order must stay aligned with the constants above:
     * index 0 for BARTLETT through 3 for SQUARE.
     */
    public static String [] FILTER_TYPES = {"Barlett", "Hann","Welch", "Square"};
    private int m_N = 0;
	private int m_filterType = 0;
	
	// static part
	public static final String FILTER_TYPE_XML = "FilterType";
	public static final String NUMBER_PTS = "NumberPts";
    public static final String START  = "start";
    public static final String END  = "end";
    
    private static Category logger =
	Category.getInstance(FilterWindow.class.getName());

	
	public FilterWindow(int filterType, int numberPoints)
	{
		m_N = numberPoints;
		m_filterType = filterType;
	}
	
	/**
	 * On any exception the error is logged and construction still completes. Fields keep whatever
	 * was set before the failure, so a bad NumberPts leaves the parsed type with zero points.
	 */
	public FilterWindow(Element filterElement)
	{
    	try
    	{
    		String filterName = filterElement.getChildTextTrim(FILTER_TYPE_XML);
    		m_filterType = UtilsLeo.containString(FILTER_TYPES, filterName);
    		m_N = Integer.parseInt(
					  filterElement.getChildTextTrim(NUMBER_PTS));
    	}
    	catch (Exception exc)
    	{
		// Invalid data
		logger.error("XML data problem",exc);
    	}
	}
	
	
    public int getNumPoints()
    {
    	return m_N;
    }

    public int getFilterType()
    {
    	return m_filterType;
    }

    /**
     * Weights come from the formula, not a table, so any index is accepted. With N=8 and ndx=2,
     * Bartlett gives 1-|-2/4.0| = 0.5, Hann gives (1-cos(π/2))·0.5 = 0.5 and Welch gives 1-(-4/8)²
     * = 0.75. An unknown type falls through to 1.0.
     */
    public double getWeight(int ndx)
    {
    	double wt=1.0;
    	if(m_filterType == BARTLETT)
    		wt= 1.0 - Math.abs((ndx-m_N/2)/(m_N/2.0));
    	else if(m_filterType == HANN)
    		wt= (1.0 - Math.cos(2*Math.PI*ndx/m_N))*0.5;
    	else if(m_filterType == WELCH)
    		wt= 1.0 - Math.pow((2.0*(ndx-m_N/2)/m_N),2.0);
    	else if(m_filterType == SQUARE)
        	wt= 1.0;
        return wt;
    }

    /**
     * Multiplies each sample by the weight at the same index. On a length mismatch it pops a
     * warning and returns null, so callers must check for null.
     */
    public double[] getConvolution(double[] vec1)
    {
    	if(vec1.length != m_N)
    	{
    		String[] messageArray={"Number of points mismatch:",
					   "Data has " +vec1.length +" pts",
					   "Filter Window has " +
					   m_N + " points",
					   "Filtering will be ignored"};
    		Handler.instance().popMessage(messageArray, "Points number mismatch",
					  "warning");
    		return null;
    	}
		double [] result = new double[vec1.length];
		for (int kk=0; kk< m_N; kk++)
        {
            result[kk] = vec1[kk]*getWeight(kk);
        }
        return result;
        
    }

    public double getSum()
    {
	double sum = 0.0;
	for (int kk=0; kk< m_N; kk++)
        {
	    sum += getWeight(kk);
        }
	return(sum);
    }

    /**
     * Sums the weights from start to N-1; a start at or past N yields 0.0.
     */
    public double getPartialSum(int start)
    {
	double sum = 0.0;
	for (int kk=start; kk< m_N; kk++)
        {
	    sum += getWeight(kk);
        }
	return(sum);
    }

    /**
     * Sums the weights over [start, end) with no check against N.
     */
    public double getPartialSum(int start, int end)
    {
	double sum = 0.0;
	for (int kk=start; kk< end; kk++)
        {
	    sum += getWeight(kk);
        }
	return(sum);
    }
}
