/*
 * Collects several ParameterMap scans of the same (x,y) grid, plus one angle and one wavelength
 * shared by all of them, and serves their values either per line or per grid point. The position
 * of each ParameterMap in the list is its parameter index p, used in every accessor.
 * getAllMeasPoints and getMesValues wrap each raw value in an ElliPt. Each ElliPt gets the
 * parameter's type code, derived from its name, and the angle and wavelength set at the time of
 * the call, so setAngle and setWavelength should come before those calls.
 */
package lordano.utils.parse;

import java.util.ArrayList;
import java.util.List;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.Wavelength;

/**
 * Container Data holder class combining the multiple parameters, wavelength and angle.
 * Each parameter is represented by a ParameterMap object, which contains the 2D
 * measurement points of one (x,y) scan.
 * 
 *			   Parameter1.1   Parameter1.2 ...Parameter1.N
 *	  	  Line1   
 *	      Line2
 *	  i	
 *        Line3																										
 *        ...     
 *        Line M 
 */
public class ElliDataMap {
    /**
     * Raw list whose elements are cast to ParameterMap everywhere; insertion order by addParameter
     * fixes the parameter order of every returned array.
     */
    private ArrayList parameterMaps;
    private Angle angle;
    private Wavelength wavelength;
    
    public ElliDataMap() {
        parameterMaps = new ArrayList(); 
    }

    public void addParameter(ParameterMap row) {
    	parameterMaps.add(row);
    }
    
    /** @return the points of line 'i', one array per parameter */
    public List getLine(int i) {
    	// The result holds one Point[] per parameter, in insertion order, each being exactly what
    	// that map's getLine returns for index i.
    	List mes = new ArrayList();
    	int size = parameterMaps.size();
    	for (int n=0; n<size; n++) {
    		ParameterMap row = (ParameterMap)parameterMaps.get(n);
    		ParameterMap.Point[] line = row.getLine(i);
    		mes.add(line);
    	}    	
    	return mes;
    }

    public List getParameters() {
        // Returns the internal list itself, not a copy, so changes made by the caller change this
        // map's parameters.
        return parameterMaps;
    }

    public String[] getParameterNames() {
        int size = parameterMaps.size();
        String[] names = new String[size];
        
        for (int i=0; i<size; i++) {
            ParameterMap temp = (ParameterMap)parameterMaps.get(i);
            names[i] = temp.getParamName();
        }
        
        return names;
    }

    public void setWavelength(Wavelength wave) {
        wavelength = wave;
    }

    public void setAngle(Angle ang) {
        angle = ang;
    }

    public Angle getAngle() {
        return angle;
    }

    public Wavelength getWavelength() {
        return wavelength;
    }
    
    public int getNumRows() {
    	// Size is read from the first parameter map only, so at least one addParameter call is
    	// required and all maps are taken to share its grid.
    	return ((ParameterMap)parameterMaps.get(0)).getNumRows();
    }
    
    public int getNumColumns() {
    	return ((ParameterMap)parameterMaps.get(0)).getNumColumns();
    }
    
    private int[] getParameterTypes() {
    	int size = parameterMaps.size();
    	int[] paramTypes = new int[size];
    	for (int p=0; p<size; p++) {
    		ParameterMap param = (ParameterMap)parameterMaps.get(p);
    		String name = param.getParamName();
    		// The type code for parameter p comes from its name via
    		// ElliDerivConstants.convertType, keeping the same index as parameterMaps.
    		paramTypes[p] = ElliDerivConstants.convertType(name);
    	}
    	return paramTypes;
    }
    
    /** @return List of ElliPt[][] arrays. One array per row. Each array consists of n columns with values for up to m parameters, e.g. PsiDelta */
    public List getAllMeasPoints() {
    	int numParams = parameterMaps.size();
    	List rowMap = new ArrayList();
    	int rows = getNumRows();
    	int columns = getNumColumns();
    	
    	// Converted once per call, before the loops, so each name is looked up once rather than
    	// once per point.
    	int[] paramTypes = getParameterTypes();
    	
    	// i- Rows
    	for (int i=0; i<rows; i++) {
    		// j- Columns, p - Parameter 
    		ElliPt[][] lineMeas = new ElliPt[columns][numParams];
    		// Filled parameter by parameter, then column by column, into lineMeas[col][p]; with 2
    		// parameters and 3 columns each row is a 3x2 array and lineMeas[2][1] is column 2 of
    		// the second parameter.
    		for (int p=0; p<numParams; p++) {
	    		ParameterMap param = (ParameterMap)parameterMaps.get(p);
	    		ParameterMap.Point[] line = param.getLine(i);
	    		for (int col=0; col<columns; col++) {
	    			// Only component 0 of a point is the measured value; a null point in the line
	    			// is not skipped here.
	    			lineMeas[col][p] = new ElliPt(line[col].getComponent(0), paramTypes[p], angle, wavelength);
	    		}
    		}
    		rowMap.add(lineMeas);
    	}
    	return rowMap;
    }

    public ElliPt[] getMesValues(int col, int row) {
    	int numParams = parameterMaps.size();

    	int[] paramTypes = getParameterTypes();		

    	ElliPt[] mesValues = new ElliPt[numParams];
    	for (int p=0; p<numParams; p++) {
    		ParameterMap param = (ParameterMap)parameterMaps.get(p);
    		ParameterMap.Point[] line = param.getLine(row);
    		// The argument order is (col, row), while getLine takes the row, so the row selects
    		// the line and col indexes into it.
    		mesValues[p] = new ElliPt(line[col].getComponent(0), paramTypes[p], angle, wavelength);
    	}
    	return mesValues;
    }

    public double[] getDataValues(int col, int row) {
    	int numParams = parameterMaps.size();

    	double[] dataValues = new double[numParams];
    	for (int p=0; p<numParams; p++) {
    		ParameterMap param = (ParameterMap)parameterMaps.get(p);
    		ParameterMap.Point[] line = param.getLine(row);
    		// Unlike getMesValues, a missing point yields -1.0 for that parameter instead of
    		// failing.
    		dataValues[p] = (line[col] != null) ? line[col].getComponent(0) : -1.0;
    	}
    	return dataValues;
    }

    
}
