package lordano.utils.parse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import lordano.core.Ellipsometry.ElliDerivConstants;

/**
 * A class to store parameter/J-parameter maps. It organizes 3D data points
 *
 */
public class ParameterMap implements Serializable, Cloneable {
    String m_name;
    String m_unit;

    /**
     * Each entry is one line (row), stored as a Point array of length m_columns; empty cells are
     * null.
     */
    ArrayList m_points;

    int m_columns;

    public static final int VALUE = 0;
    public static final int X_COORD = 1;
    public static final int Y_COORD = 2;

    /**
     * Class inner Point class
     */
    public class Point implements Serializable, Cloneable {
        private double value;
        private double xCoord;
        private double yCoord;

        Point(double v, double xc, double yc) {
            value = v;
            xCoord = xc;
            yCoord = yc;
        }

        final double getComponent(int c) {
            double val = 0;

            // An unknown component index yields 0.
            switch(c) {
                case VALUE: val = value;
                    break;
                case X_COORD: val =xCoord;
                    break;
                case Y_COORD: val = yCoord;
                    break;
            }
            return val;
        }

        public Object clone() {
            Object myClone = null;
            try {
                myClone = super.clone();
            } catch (CloneNotSupportedException e) {
                // cannot happen
            }
            return myClone;
        }
    }


    public ParameterMap(int columns) {
        m_columns = columns;
        m_points = new ArrayList();
    }
    public Object clone() {
        ParameterMap myClone = null;

        try {
            myClone = (ParameterMap)super.clone();
            // The row list is copied but the row arrays and Points inside are shared with the
            // original.
            myClone.m_points = (ArrayList)m_points.clone();
        } catch (CloneNotSupportedException e) {
            // cannot happen
        }
        return myClone;
    }

    /**
     * adds a Point to the point list
     *
     * @param value peak value
     *
     * @param c    parameter column index (starting with 0)
     *
     * @param l    J-parameter line index (starting with 0)
     */
    public void addPoint(double value, double xCoord,double yCoord, int c, int l) {
        Point m_tmpPoints[];

        // Only one new line is appended per call, so l must be at most the current row count or
        // the call fails on a later get.
        if ((m_points.size()-1) >= l) {
            m_tmpPoints = (Point[])m_points.get(l);
        } else {
            m_tmpPoints = new Point[m_columns];
            m_points.add(m_tmpPoints);
        }

        // NaN values clear the cell instead of storing a point.
        if (!Double.isNaN(value))
            m_tmpPoints[c] = new Point(value,xCoord,yCoord);
        else
            m_tmpPoints[c] = null;
    }

    /**
     * removes Point from the list
     *
     * @param c   column index
     *
     * @param l   line index
     */
    public void removePoint(int c, int l) {
        Point m_tmpPoints[];
        if (m_points.size() > l) {
            m_tmpPoints = (Point[])m_points.get(l);
            if (m_tmpPoints.length > c)
                m_tmpPoints[c] = null;
        }
    }

    public Point getPoint(int c, int l) {
        Point p = null;
        Point m_tmpPoints[];

        // Unlike removePoint, an out-of-range l or c throws instead of returning null.
        m_tmpPoints = (Point[])m_points.get(l);
        if (m_tmpPoints != null)
            p = m_tmpPoints[c];
        return p;
    }

    /**
     *  calculates min and max - values from the Points
     *
     * @param component   which component should be peak value.
     * must be set either to X_COORD or Y_COORD or VALUE
     *
     * @return double array[2] with min and max value
     */
    public double[] getMinMaxValue(int component) {
        double[] minmax = new double[2];
        // Both limits start at 0, so the minimum is never above 0 and the maximum never below 0;
        // with no points the result is {0, 0}.
        minmax[0] = 0;
        minmax[1] = 0;
        double peakVal;
        Point myP[];

        Iterator it = m_points.iterator();
        while(it.hasNext()) {
            myP = (Point[])it.next();
            if (myP != null) {
                for (int j = 0; j < myP.length; j++) {
                    // A value is checked against the minimum only if it did not raise the maximum.
                    if ((myP[j] != null) && ((peakVal = myP[j].getComponent(component))>minmax[1]))
                        minmax[1] = peakVal;
                    else if ((myP[j] != null) && ((peakVal = myP[j].getComponent(component))<minmax[0]))
                        minmax[0] = peakVal;
                }
            }
        }
        return minmax;
    }

    /**
     *  calculates abs min and max - values from the Points
     *
     * @param component   which component should be peak value.
     * must be set either to X_COORD or Y_COORD or VALUE
     *
     * @return double array[2] with abs min and max value
     */
    public double[] getAbsMinMaxValue(int component) {
        double[] minmax = new double[2];
        minmax[0] = 0;
        minmax[1] = 0;
        double peakVal;
        Point myP[];

        Iterator it = m_points.iterator();
        while(it.hasNext()) {
            myP = (Point[])it.next();
            if (myP != null) {
                for (int j = 0; j < myP.length; j++) {
                    if ((myP[j] != null)) {
                        if ((peakVal=Math.abs(myP[j].getComponent(component)))>minmax[1])
                            minmax[1] = peakVal;
                        else if (peakVal<minmax[0])
                            minmax[1] = peakVal;
                    }
                }
            }
        }
        return minmax;
    }

    /**
     *  get the values of all points of one J-parameter line
     * @param l J-parameter line index
     *
     * @return double array with the values, -1.0 where a point is missing
     */
    public double[] getLineData(int l) {
        Point myP[]=(Point[])m_points.get(l);
        double retPoints[] = new double[myP.length];

        for (int i = 0; i<myP.length; i++)
            if (myP[i] != null)
                retPoints[i] =myP[i].getComponent(VALUE);
            else
                retPoints[i] = -1.0;

        return retPoints;
    }

    /**
     * get column and row issue value
     *
     * @param c    column index
     * @param l    line index
     *
     * @return values
     */
    public double getDataValue(int c, int l) {
        double returnValue = -1.0;

        if (l < getNumRows()) {
            Point[]p = ((Point[])m_points.get(l));
            // -1.0 is returned for an empty cell or a row past the end.
            if (p[c] != null)
                returnValue = p[c].getComponent(VALUE);
        }

        return returnValue;
    }

    /**
     * get the points of one line
     *
     * @param l    line index
     *
     * @return points of the line
     */
    public Point[] getLine(int l) {
        return (Point[])m_points.get(l);
    }


    // sets name of parameter
    public void setParamName(String s) {
        m_name = s;
    }

    // sets unit of parameter
    public void setParamUnit(String s) {
        m_unit = s;
    }

    // returns name of parameter
    public String getParamName() {
        return m_name;
    }

    public int getNameID() {
        return ElliDerivConstants.convertType(m_name);
    }

    // returns unit of parameter
    public String getParamUnit() {
        return m_unit;
    }

    // returns label of parameter
    public String getLabel() {
        // A null name or unit appears as "null" in the label.
        return (m_name + '[' + m_unit + ']');
    }

    // returns number of columns
    public int getNumColumns() {
        return m_columns;
    }

    // returns number of rows
    public int getNumRows() {
        return m_points.size();
    }
}
