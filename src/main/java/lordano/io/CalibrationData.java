/*
 * Stores calibration tables, each a list of calibration points keyed by a generated string index,
 * and finds them by wavelength range. A table's range is taken from the VARIABLE_VALUE of its
 * first and last points, so lists are expected to hold the range ends at either end. Lookup,
 * removal and existence checks all compare both ends in nanometres through
 * Wavelength.compareWavelengths and act on the first table that matches.
 */
package lordano.io;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.UtilsLeo;

public class CalibrationData
implements Serializable{
	
	private static final long serialVersionUID = -8408047606042876019L;

	/**
	 * Keys are the string indices assigned by setCalibration; values are point lists.
	 */
	private Map m_dataMap = new HashMap();

	public boolean isEmpty(){
		return m_dataMap.isEmpty();
	}

	public Iterator getListIterator(){
		return m_dataMap.values().iterator();
	}

	/**
	 * range holds the minimum at index 0 and the maximum at index 1. Returns null when nothing
	 * matches; HashMap order is unspecified, so if two tables share a range either one may be
	 * returned.
	 */
	public List getCalibration(double range[]){
		List retVal = null;
		Iterator iterator;
		List list;
		double minWl, maxWl;
		
		if(!isEmpty()){
			iterator = m_dataMap.values().iterator();
			while(iterator.hasNext()){
				list = (List)iterator.next();
				minWl = ((CalibrationPt)list.get(0)).getValue(CalibrationPt.VARIABLE_VALUE);
				maxWl = ((CalibrationPt)list.get(list.size()-1)).getValue(CalibrationPt.VARIABLE_VALUE);
				if( (Wavelength.compareWavelengths(minWl, range[0], Wavelength.NM, 600.))==0 &&
					(Wavelength.compareWavelengths(maxWl, range[1], Wavelength.NM, 600.))==0 ){
					retVal = list;
					break;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Besides the range, the resolution must equal the spacing of the first two points: a table
	 * starting at 400 and 402 matches resolution 2. This needs at least two points, and the points
	 * must be ReflectanceCalibPt for the casts.
	 */
	public boolean hasMatchingCalibration(double range[], double resolution){
		boolean retVal = false;
		List calTable = null;
		if( (calTable=getCalibration(range)) != null && !calTable.isEmpty() ){
			if( (Wavelength.compareWavelengths(resolution,
				((ReflectanceCalibPt)calTable.get(1)).getValue(CalibrationPt.VARIABLE_VALUE) -
				((ReflectanceCalibPt)calTable.get(0)).getValue(CalibrationPt.VARIABLE_VALUE), 
				Wavelength.NM, 600.))==0 ){
				retVal = true;
			}
		}
		return retVal;
	}
	
	public boolean removeCalibration(double range[]){
		boolean retVal = false;
		Iterator iterator;
		List list;
		double minWl, maxWl;
		
		if(!isEmpty()){
			iterator = m_dataMap.values().iterator();
			while(iterator.hasNext()){
				list = (List)iterator.next();
				minWl = ((CalibrationPt)list.get(0)).getValue(CalibrationPt.VARIABLE_VALUE);
				maxWl = ((CalibrationPt)list.get(list.size()-1)).getValue(CalibrationPt.VARIABLE_VALUE);
				if( (Wavelength.compareWavelengths(minWl, range[0], Wavelength.NM, 600.))==0 &&
					(Wavelength.compareWavelengths(maxWl, range[1], Wavelength.NM, 600.))==0 ){
					// Removing through the iterator deletes the entry from the backing map during
					// the loop.
					iterator.remove();
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}
	
	public void setCalibration(List list){
		String id = null;
		if(!m_dataMap.containsValue(list)){
			// Keys start from the map size and skip any key already in use, so no stored
			// table is replaced; a list equal to a stored one is skipped.
			int index = m_dataMap.size();
			// Example: with keys 0 and 2 left after a removal, the size is 2 and key 2 is taken,
			// so the new table gets key 3.
			while(m_dataMap.containsKey(String.valueOf(index))){
				index++;
			}
			id = String.valueOf(index);
			m_dataMap.put(id, list);
		}
	}

	public void clearCalibration(){
		if(!isEmpty()){
			m_dataMap.clear();
		}
	}

	/**
	 * One-range cal. data
	 */
	public String getRangeDisplay(){
		String retVal = null;
		Iterator iterator;
		List list = null;
		double minWl, maxWl;
		int sigDigit;
		
		if(m_dataMap != null && !m_dataMap.isEmpty()){
			// Each table overwrites retVal, so with several tables only the last one iterated is
			// shown, formatted as a space then [min-max], e.g. [400-800], using the nanometre
			// significant digits; returns null when empty.
			sigDigit = Wavelength.getSignDigit(Wavelength.NM);
			iterator = m_dataMap.values().iterator();
			while(iterator.hasNext()){
				list = (List)iterator.next();
				minWl = ((ReflectanceCalibPt)list.get(0)).getValue(CalibrationPt.VARIABLE_VALUE);
				maxWl = ((ReflectanceCalibPt)list.get(list.size()-1)).getValue(CalibrationPt.VARIABLE_VALUE);
				retVal = " ["+UtilsLeo.trimDoubleToString(minWl, sigDigit)+"-"+UtilsLeo.trimDoubleToString(maxWl, sigDigit)+"]";
			}
		}
		return retVal;
	}

	/**
	 * Uses the same match as getCalibration but returns only whether a table exists.
	 */
	public boolean hasCalibration(double range[]){
		boolean ret = false;
		Iterator iterator;
		List list;
		double minWl, maxWl;
		
		if(!isEmpty()){
			iterator = m_dataMap.values().iterator();
			while(iterator.hasNext()){
				list = (List)iterator.next();
				minWl = ((CalibrationPt)list.get(0)).getValue(CalibrationPt.VARIABLE_VALUE);
				maxWl = ((CalibrationPt)list.get(list.size()-1)).getValue(CalibrationPt.VARIABLE_VALUE);
				if( (Wavelength.compareWavelengths(minWl, range[0], Wavelength.NM, 600.))==0 &&
					(Wavelength.compareWavelengths(maxWl, range[1], Wavelength.NM, 600.))==0 ){
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
}
