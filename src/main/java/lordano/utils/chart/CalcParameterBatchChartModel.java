package lordano.utils.chart;

import java.util.Vector;

import lordano.utils.table.BatchResultsCalcModel;

/**
 * DataModel
 **/
public class CalcParameterBatchChartModel extends SpectraChartDataModel2D
{
	/**
	 * Creates new DataModel
	 * @param parameters the Vector of parameters to construct model with
	 * @param fileIndex the index of starting file
	 * @param data the calculation values
	 */
	public CalcParameterBatchChartModel(Vector parameters, int fileIndex, String data)
	{
		// The data model is built from the batch results, so its type text depends on that model's
		// parameter name.
		super(new BatchResultsCalcModel(parameters, fileIndex, data));
	}

	/**
	 * Returns Data model type
	 * @return Data model type
	 */
    @Override
    public String getType()
    {
        // Fails if the underlying model holds no parameters, since the name comes from its first
        // element.
        return String.valueOf("Calculation of " + getModel().getParamName());
    }

	/**
	 * used to clone Model
	 * @return  cloned Model
	 */
    @Override
    public Object clone()
    {
        CalcParameterBatchChartModel newModel = (CalcParameterBatchChartModel) super.clone();
        return newModel;
    }
}
