/*
 * Presents an AbstractSpecDataModel as a chart series, passing most calls through to it. The Y
 * range is found by scanning all values, while the X range comes straight from the wrapped model.
 * The no-argument constructor leaves the model null until setModel is called; only fireChange and
 * getSpecName check for null.
 */
package lordano.utils.chart;

import lordano.utils.table.AbstractSpecDataModel;

public class SpectraChartDataModel2D extends SimulationChartableModel2D {

    private AbstractSpecDataModel model;

    public SpectraChartDataModel2D(AbstractSpecDataModel model) {
        this.model = model;
    }

    public SpectraChartDataModel2D() {
        super();
    }

    /**
     * Calls the base fireChange directly, so listeners are notified without updateData running on
     * the new model.
     */
    public void setModel( AbstractSpecDataModel newModel)
    {
        model = newModel;
        super.fireChange();
    }

    /**
     * Refreshes the wrapped data before notifying listeners; with no model, nothing happens.
     */
    public void fireChange() {
        if (model != null) {
            model.updateData();
            super.fireChange();
        }
    }

    public AbstractSpecDataModel getModel() {
        return model;
    }

    public boolean isDataSelected() {
        return model.isDataSelected();
    }

    /**
     * s is set as the start endpoint (true) and e as the end endpoint (false).
     */
    public void limitXRange(double s, double e) {
        model.setEndPoint(s, true);
        model.setEndPoint(e, false);
    }

    public String getDescriptionAt(int i) {
        String xName = model.getDisplayXName();
        StringBuffer temp = new StringBuffer();
        int index = xName.indexOf(",");
        if (index != -1) {
            temp.append(xName.substring(0, index));
        } else {
            temp.append(xName);
        }
        temp.append(" =" + model.getDisplayXValue(i) + "\n");
        temp.append(model.getDisplayYName());
        temp.append(" =" + model.getDisplayYValue(i));
        return temp.toString();
    }

    public String getLabelAt(int i) {
        return getDescriptionAt(i);
    }

    public String getLabelX() {
        return model.getDisplayXName();
    }

    public String getLabelYL() {
        return model.getDisplayYName();
    }

    public double[] getMinMaxX() {
        return model.getXRange();
    }

    /**
     * Starts from the first value and widens the range. Example: values 3, 1, 4 give [1, 4].
     */
    public double[] getMinMaxY() {
        double[] result = new double[2];
        result[0] = model.getYValueAt(0);
        result[1] = model.getYValueAt(0);
        int len = model.getSize();
        for (int i = 1; i < len; i++) {
            double temp =  model.getYValueAt(i);
            if (temp < result[0]) result[0] = temp;
            else if(temp > result[1]) result[1] = temp;
        }
        return result;
    }

    public String getSeriesName() {
        return model.getSeriesId();
    }

    public String getType() {
        return AbstractSpecDataModel.Label[model.getSpecType()];
    }

    public int getValueCount() {
        return model.getSize();
    }

    public Object getXValueAt(int i) {
        return model.getXValueAt(i);
    }

    public Object getYValueAt(int i) {
        return model.getYValueAt(i);
    }

    /**
     * Falls back to the base name "Spectrum" while no model is set.
     */
    public String getSpecName() {
        String result = super.getSpecName();
        if (model != null)
        {
            result = model.getSpecName();
        }
        return result;
    }

    public int getSpecType() {
        return model.getSpecType();
    }


}
