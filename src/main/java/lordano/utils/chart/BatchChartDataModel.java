package lordano.utils.chart;

import java.util.Vector;

import lt.monarch.chart.AbstractAxisMapper;
import lt.monarch.chart.AbstractChartDataModel;
import lt.monarch.chart.chart2D.StockDataModel;
import lt.monarch.chart.mapper.MathAxisMapper;

import lordano.core.Math.Parameter;

/**
 * DataModel for statistical calculation Chart
 **/
public class BatchChartDataModel extends AbstractChartDataModel implements StockDataModel
{
	private Vector parameters; // Vector for Parameters calculated from sequence
	private Vector labels; // Vector for labels of parameters
	private AbstractAxisMapper mapper;		// mapper used to update 
											// the axis range
	private int sequenceIndex;				// Current sequence index

	/**
	 * Creates new DataModel 
	 **/
	public BatchChartDataModel()
	{
		this.parameters = new Vector();
		this.labels = new Vector();
		// -1 marks "no sequence added yet", so any real sequence index is accepted first.
		this.sequenceIndex = -1;
	}

	/**
	 * Creates new DataModel 
	 * @param paramVect the vector with calculated parameters on chart
	 * @param labels the labels for chart
	 **/
	public BatchChartDataModel(Vector paramVect, Vector labels)
	{
		// The vectors are stored as given, so the caller and this model share them and must keep
		// them the same length.
		this.parameters = paramVect;
		this.labels = labels;
		this.sequenceIndex = -1;
	}

	/**
	 * adds parameter and its label to the model
	 * @param parameter the parameter to add
	 * @param label the parameter label
	 */
	public void addElement(Parameter parameter, String label)
	{
		this.parameters.addElement(parameter);
		this.labels.addElement(label);
		// The top of the error bar (value + CI) is what widens the axis, so the interval is never
		// clipped at the top; e.g. value 4.0 with CI 0.5 pushes the range to 4.5.
		double pValue = parameter.getDisplayValueNumber() + parameter.getDisplayNumberCI();
		// isInstance is false for a null mapper, so with no mapper set the axis range is left
		// unchanged; other mapper types are also ignored.
		if(MathAxisMapper.class.isInstance(mapper))
		{
			((MathAxisMapper)mapper).updateRange(pValue);
		}
		else if (TFCScrollMathAxisMapper.class.isInstance(mapper))
		{
			((TFCScrollMathAxisMapper)mapper).updateRange(pValue);
		}

		fireModelChanged();
	}
		
	/**
	 * adds parameter and its label to the model, unless the sequence index is the current one
	 * @param parameter the parameter to add
	 * @param label the parameter label
	 * @param sequence the sequence index
	 */
	public void addSequenceElement(Parameter parameter, String label, int sequence)
	{
		// Only a change of sequence index adds a point, so repeated calls for the same sequence
		// add it once; the first call always adds because the index starts at -1.
		if(sequenceIndex != sequence)
		{
			addElement(parameter, label);
			// Set after the add, so if addElement throws, the same sequence can be retried.
			sequenceIndex = sequence;
		}
	}
	
	/**
	 * sets the parameter mapper
	 * @param mapper the calculated parameter mapper
	 */
	public void setMapper(AbstractAxisMapper mapper)
	{
		this.mapper = mapper;
	}
	
	/**
	 * returns the name of parameter
	 * @return the name
	 */
 	public String getParamName()
	{
		// Reads the first parameter, so this throws on an empty model.
		return ((Parameter)parameters.elementAt(0)).getName();
	}

	/**
	 * Returns the number of BatchChartDataModel values
	 * @return the number of BatchChartDataModel values
	 */
	public int getValueCount()
	{
		return this.parameters.size();
	}

	/**
	 * Returns the value time
	 * @param index at what place takes value
	 * @return valueTime
	 */
	public Object getValueTime(int index)
	{
		// The time axis is simply the element position, e.g. the third value sits at 2.0.
		return new Double(index);
	}

	/**
	 * Returns the open value as double
	 * @param index the value index
	 * @return	the open value
	 */
	public double getOpenValue(int index)
	{
		// Open and close are both the display value, so each stock bar has no body and the CI
		// spread comes from min and max.
		return ((Parameter)parameters.elementAt(index)).getDisplayValueNumber();
	}

	/**
	 * Returns the close value as double
	 * @param index the value index
	 * @return	the close value
	 */
	public double getCloseValue(int index)
	{
		return ((Parameter)parameters.elementAt(index)).getDisplayValueNumber();
	}

	/**
	 * Returns the minimum value
	 * @param index the index
	 * @return	the minimum value
	 */
	public double getMinimumValue(int index)
	{
		Parameter param = ((Parameter)parameters.elementAt(index));
		return param.getDisplayValueNumber()-param.getDisplayNumberCI();
	}

	/**
	 * Returns the maximum value
	 * @param index the index
	 * @return	the maximum value
	 */
	public double getMaximumValue(int index)
	{
		Parameter param = ((Parameter)parameters.elementAt(index));
		return param.getDisplayValueNumber()+param.getDisplayNumberCI();
	}
	
	/**
	 * removes all data from the model
	 */
	public void clearData()
	{
		// The sequence index is reset only when there was data; no change event is fired here.
		if(parameters != null && !(parameters.isEmpty()))
		{
			parameters.clear();
			labels.clear();
			sequenceIndex = -1;
		}	
	}

	/**
	 * @return size of Model
	 */
	public int getSize()
	{
		int size = 0;
		if(parameters != null && !(parameters.isEmpty()))
		{
			size = parameters.size();
		}
		return size;
	}

	/**
	 * removes the value at the given index
	 * @param index the value index
	 */
	public void removeValue(int index)
	{
		// Only a too-large index is guarded; a negative index still throws.
		if(parameters != null && !(parameters.isEmpty()) && parameters.size() > index)
		{
			parameters.remove(index);	
			// Labels are removed at the same index to keep both vectors aligned.
			labels.remove(index);	
			fireModelChanged();
		}	
	}
}
