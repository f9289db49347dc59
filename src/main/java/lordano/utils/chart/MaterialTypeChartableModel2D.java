package lordano.utils.chart;

import lt.monarch.chart.AbstractChartDataModel;
import lt.monarch.chart.ChartDataModel2D;
import lt.monarch.chart.ChartDataModelAnnotations;

/**
 * General model to contain a set
 * of data used for the n-k material
 * properties displayed on a two-dimensional
 * chart.
 */
public abstract class MaterialTypeChartableModel2D extends AbstractChartDataModel
         implements Cloneable, ChartDataModel2D, ChartDataModelAnnotations
{
    /**
     * Sets material type group.
     * @param type type of the group
     */
    public abstract void setType(int type);

    /**
     * Default group is 2; subclasses that track a real group override this together with setType.
     */
    public int getType(){ return 2; }
    /**
     * Left as a no-op so subclasses without units need not override it; getUnit always reports 1
     * here.
     */
    public void setUnit(int type){}

    public int getUnit(int type){ return 1;
    }

    public void setUnit(int type, String subtype){}

    public int getUnit(String subtype){return 1;
    }

    public String getMaterialName(){ return "Material"; }

    /*
    * @return the type of the material
    */
    public int getMaterialType(){return 0; }

    /**
     * Returns number of added values.
     * @return number of added values
     */
    public abstract int getValueCount();

    /**
     * Returns values of X (Wavelength) axis.
     * @param index  value index
     * @return Wavelength value
     */
    public abstract Object getXValueAt(int index);

    /**
     * Returns values of Y (Optical Constant) axis.
     * @param index  value index
     * @return Y value
     */
    public abstract Object getYValueAt(int index);

    public abstract String getDescriptionAt(int index);

    public abstract String getLabelAt(int index);

/**
 * @return the minimum and
 * maximum wavelength
 */
    public abstract double[] getMinMaxWavelength();

    public abstract String getLabelX();

    public abstract String getLabelYL();

    public abstract String getSeriesName();

    /**
     * @return the minimum and
     * maximum optic const
     */
    public abstract double[] getMinMaxOC();

    /**
     * Public entry so code outside the model can notify chart listeners after changing data.
     */
    public void fireChange(){ fireModelChanged(); }

    /**
     * Shallow copy: fields holding arrays or objects stay shared with the original. Returns null
     * only if a subclass stops implementing Cloneable.
     */
    public Object clone(){
        MaterialTypeChartableModel2D clonedObject = null;
        try {
            clonedObject = (MaterialTypeChartableModel2D)super.clone();
        }
        catch (CloneNotSupportedException e){}
        return clonedObject;
    }
}
