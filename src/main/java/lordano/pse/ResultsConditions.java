/*
 * Holds the variables and calculated-parameter statistics of one simulation result, and converts
 * the calculated parameters between display modes. Variables are kept both in an ordered list,
 * whose positions line up with the index array given to getParamValue and getParamSignValue, and
 * in a map for lookup by name. Calculated parameters live in one map whose value type follows the
 * aggregate flag: plain CalcParam entries, or AggregateDisplayParam entries that group calculated
 * names and parse a layer and wavelength from their key. The absolute flag says whether each
 * constraint is a percentage of the value or an absolute spread. Each convert method rebuilds the
 * map and flips its flag, and does nothing when already in that mode or when the map is empty.
 */
package lordano.pse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Parameter;
import lordano.core.Math.Variable;
import lordano.utils.UtilsLeo;

/**
 * The restulsConditions class holds all the calculated parameter conditions(values) of
 * the target monte carlo simulation or the compareTwoRuns simulation.
 */
public class ResultsConditions implements java.io.Serializable  {
	/**
	 * Shared by removeCalcParameter and by the layer parsing in AggregateDisplayParam.
	 */
	static Category logger = Category.getInstance("lordano.pse.ResultsConditions");
	/**
	 * Display labels for the two constraint modes, indexed by RELATIVE and ABSOLUTE.
	 */
	public static final String[] label = {"Relative", "Absolute"};

	public static final int RELATIVE = 0;
	public static final int ABSOLUTE = 1;

	/**
	 * Variables in insertion order; a variable's position here selects its entry in the indices
	 * array passed to getParamValue and getParamSignValue.
	 */
	ArrayList m_varList = new ArrayList();
	/**
	 * Calculated parameters by name; values are CalcParam while m_aggregateNK is false and
	 * AggregateDisplayParam while it is true, and every reader casts by that flag.
	 */
	HashMap m_paramMap = new HashMap();
	/**
	 * Variables by name
	*/
	HashMap m_varMap = new HashMap();
	boolean m_aggregateNK = false;
	/**
	 * True when constraints are absolute spreads rather than percentages of the value.
	 */
	boolean m_absolute = false;

	/**
	 * Only sets the flag and leaves the stored entries as they are; convertToAggregate and
	 * convertFromAggregate change both together.
	 */
	public void setAggregate(boolean agg){
		m_aggregateNK = agg;
	}
	public boolean isAggregate(){
		return m_aggregateNK;
	}
	/**
	 * Only sets the flag; convertToAbsolute and convertFromAbsolute also recompute the
	 * constraints.
	 */
	public void setAbsolute(boolean abs){
		m_absolute = abs;
	}
	public boolean isAbsolute(){
		return m_absolute;
	}

	/**
	 * Returns a new array in list order, so its positions match the indices arrays used for
	 * lookups.
	 */
	public Variable[] getVariables(){
		Variable[] vars = new Variable[m_varList.size()];
		m_varList.toArray(vars);
		return vars;
	}

	public ArrayList getVariableNames(){
		int size = m_varList.size();
		ArrayList names = new ArrayList(size);
		for (int i =0; i< size;i++){
			names.add(((Variable)m_varList.get(i)).getName());
		}
		return names;
	}

	public boolean hasParameter(String name){
		Set s = m_paramMap.keySet();
		return(s.contains(name));
	}

	/**
	 * Returns the map's live key view, which follows later adds and removes until a convert method
	 * swaps in a new map.
	 */
	public Set getCalcParamNames(){
		return(m_paramMap.keySet());
	}

	public boolean isParametersEmpty(){
		return(m_paramMap.isEmpty());
	}
	public boolean isVariablesEmpty(){
		return(m_varList.isEmpty());
	}

	/**
	 * Add the specified parameter and it's standard deviation.
	 */
	public void addCalcParameter(Parameter p, double stdev){
		//create a sec, which has name, value, and std dev
		m_paramMap.put(p.getName(), new CalcParam(p.getName(), p.getValue(),stdev));
	}
	/**
	 * Always stores a CalcParam, the entry type of non-aggregate mode; a repeated name replaces
	 * the earlier entry.
	 */
	public void addCalcParameter(String name, double value, double stdev){
		m_paramMap.put(name, new CalcParam(name, value, stdev));
	}
	/**
	 * Value and constraint carry over unchanged, so the absolute flag stays valid; each new entry
	 * parses its layer number from the key text before the first underscore.
	 */
	public void convertToAggregate(){
		if (m_aggregateNK || m_paramMap.isEmpty()){
			return;
		}else{
			// wrap each calculated parameter in an aggregate holding only its own name
			HashMap map = new HashMap(m_paramMap.size());
			Set keys = m_paramMap.keySet();
			Iterator keyIt = keys.iterator();
			String key = null;
			while (keyIt.hasNext()){
				key = ((String)keyIt.next());
				CalcParam cp = (CalcParam)m_paramMap.get(key);
				String[] names = new String[1];
				names[0]=key;
					map.put(key, new AggregateDisplayParam(key, names, cp.getValue(), cp.getConstraint()));
			}
			// Swapping in the map and setting the flag together keeps the entry type and
			// m_aggregateNK in step for the casts elsewhere.
			m_paramMap = map;
			m_aggregateNK = true;
		}
	}
	/**
	 * Only value and constraint carry over and the grouped names are discarded; for example
	 * entries 2_n and 2_n@5000 leave just 2_n.
	 */
	public void convertFromAggregate(){
		if (!m_aggregateNK || m_paramMap.isEmpty()){
			return;
		}else{
			// keys with a wavelength suffix ("@") are dropped
			HashMap map = new HashMap(m_paramMap.size());
			Set keys = m_paramMap.keySet();
			Iterator keyIt = keys.iterator();
			String key = null;
			while (keyIt.hasNext()){
				key = ((String)keyIt.next());
				if (key.indexOf("@")==-1){
					AggregateDisplayParam accp = (AggregateDisplayParam)m_paramMap.get(key);
					map.put(key, new CalcParam(key, accp.getValue(), accp.getConstraint()));
				}
			}
			m_paramMap = map;
			m_aggregateNK = false;
		}
	}
	/**
	 * Turns each percentage into an absolute spread: value 2.0 with constraint 5 becomes 2.0 * 5 /
	 * 100 = 0.1; aggregate entries keep their grouped names.
	 */
	public void convertToAbsolute(){
		if (m_absolute || m_paramMap.isEmpty()){
			return;
		}else{
			HashMap map = new HashMap(m_paramMap.size());
			Set keys = m_paramMap.keySet();
			Iterator keyIt = keys.iterator();
			String key = null;
			while (keyIt.hasNext()){
				key = ((String)keyIt.next());
				if (m_aggregateNK){
					AggregateDisplayParam accp = (AggregateDisplayParam)m_paramMap.get(key);
					double stdev = accp.getValue() * accp.getConstraint()/100.;
					map.put(key, new AggregateDisplayParam(key, accp.getCalcNames(), accp.getValue(), stdev));
				}else{
					CalcParam cp = (CalcParam)m_paramMap.get(key);
					double stdev =cp.getValue()* cp.getConstraint()/100.;
					map.put(key, new CalcParam(key, cp.getValue(), stdev));
				}
			}
			m_paramMap = map;
			m_absolute = true;
		}
	}
	/**
	 * Inverse of convertToAbsolute: value 2.0 with spread 0.1 gives 100 * 0.1 / 2.0 = 5; a zero
	 * value makes the double division give an infinite or NaN percentage.
	 */
	public void convertFromAbsolute(){
		if (!m_absolute || m_paramMap.isEmpty()){
			return;
		}else{
			HashMap map = new HashMap(m_paramMap.size());
			Set keys = m_paramMap.keySet();
			Iterator keyIt = keys.iterator();
			String key = null;
			while (keyIt.hasNext()){
				key = ((String)keyIt.next());
				if (m_aggregateNK){
					AggregateDisplayParam accp = (AggregateDisplayParam)m_paramMap.get(key);
					double stdev = 100*accp.getConstraint()/accp.getValue();
					map.put(key, new AggregateDisplayParam(key, accp.getCalcNames(), accp.getValue(), stdev));
				}else{
					CalcParam cp = (CalcParam)m_paramMap.get(key);
					double stdev = 100*cp.getConstraint()/cp.getValue();
					map.put(key, new CalcParam(key, cp.getValue(), stdev));
				}
			}
			m_paramMap = map;
			m_absolute = false;
		}
	}
	/**
	 * add an abridged Parameter name and aggrageted parameter names and wavelengths
	 * for the abridged parameter names
	 */
	public void addAggregateCalcParameter(String absParamName, String[] paramNames, double value, double stdev){
		m_paramMap.put(absParamName, new AggregateDisplayParam(absParamName, paramNames, value, stdev));
	}
	/**
	 * Removes the named entry and, in aggregate mode, also strips that name from every aggregate
	 * listing it, dropping any aggregate whose list held only that name.
	 */
	public void removeCalcParameter(String parname){
		m_paramMap.remove(parname);
		logger.info("remove param = "+parname);
		if (isAggregate()){
			// search Aggregate names
			Collection col = m_paramMap.values();
			Iterator values = col.iterator();
			while (values.hasNext()){
				AggregateDisplayParam adp = (AggregateDisplayParam)values.next();
				// A result of -1 is taken to mean the name is not in this aggregate.
				int foundindex = UtilsLeo.containString(adp.getCalcNames(), parname);
				if (foundindex != -1){
					//just one element then delete the m_paramMap element
					String[] paramNames= adp.getCalcNames();
					if (paramNames.length == 1){
						// Removing through the iterator lets the loop go on over the changed map.
						values.remove();
						continue;
					}else{
						//more than one mame for this one adp
						String[] newParamNames = new String[paramNames.length -1];
						// copy the array minus the removed name
						int skipCount = 0;
						// skipCount shifts later names down by one: for {a, b, c} with foundindex
						// 1, a goes to slot 0, b is skipped, c goes to slot 1, giving {a, c}.
						for (int j =0; j< paramNames.length; j++){
							if (j != foundindex){
								newParamNames[j-skipCount] = paramNames[j];
							}else{
								skipCount++;
							}
						}
						adp.setCalcNames(newParamNames);
						continue;
					}
				}
			}
		}
	}
	public void removeAllCalcParameters(){
		m_paramMap.clear();
	}
	public void addVariable(Variable v){
		// replace any variable already added under the same name
		removeVariable(v.getName());
		// List and map are updated together, so each holds one variable per name.
		m_varList.add(v);
		m_varMap.put(v.getName(), v);
	}
	/**
	 * Only the first list match is removed, enough because addVariable keeps names unique; an
	 * unknown name leaves both unchanged.
	 */
	public void removeVariable(String name){
		m_varMap.remove(name);
		for (int i=0; i<m_varList.size();i++){
			if (((Variable)m_varList.get(i)).getName().equals(name)){
				m_varList.remove(i);
				return;
			}
		}
	}
	public Variable getVariable(String name){
		return(((Variable)m_varMap.get(name)));
	}
	/**
	 * Variables win over calculated parameters: a variable at list position k returns its value at
	 * indices[k], so indices needs one entry per variable in list order. With variables [t, n] and
	 * indices {3, 0}, asking for n reads n's value at index 0; other names come from the map by
	 * entry type.
	 */
	public double getParamValue(String name, int[] indices){
		Variable v = (Variable)m_varMap.get(name);
		if (v != null){
			int index = m_varList.indexOf(v);
			return(v.getValue(indices[index]));
		}else{
			if (m_aggregateNK){
				return((((AggregateDisplayParam)m_paramMap.get(name)).getValue()));
			}else{
				return((((CalcParam)m_paramMap.get(name)).getValue()));
			}
		}
	}
	/**
	 * Variables are formatted with their own significant-digit count, calculated parameters with
	 * 2.
	 */
	public String getParamSignValue(String name, int[] indices){
		Variable v = (Variable)m_varMap.get(name);
		String str = "";
		if (v != null){
			int index = m_varList.indexOf(v);
			str=(UtilsLeo.trimDoubleToString(v.getValue(indices[index]),v.getSignDigit()));
		}else{
			str=(UtilsLeo.trimDoubleToString((((CalcParam)m_paramMap.get(name)).getValue()), 2));
		}
		return(str);
	}
	/**
	 * The constraint is a percentage or an absolute spread depending on m_absolute at the time of
	 * the call.
	 */
	public double getConstraintValue(String name){
		if (m_aggregateNK){
			return(((AggregateDisplayParam)m_paramMap.get(name)).getConstraint());
		}else{
			return((((CalcParam)m_paramMap.get(name)).getConstraint()));
		}
	}

	public boolean containsParameter(String name){
		Set s = m_paramMap.keySet();
		return(s.contains(name));
	}

	/**
	 * Leaves the aggregate and absolute flags as they were.
	 */
	public void clear(){
		if (!m_varList.isEmpty()){
			m_varList.clear();
		}
		if (!m_paramMap.isEmpty()){
			m_paramMap.clear();
		}
		if (!m_varMap.isEmpty()){
			m_varMap.clear();
		}
	}
	/**
	 * This and the two getters below read AggregateDisplayParam fields, so they apply in aggregate
	 * mode.
	 */
	public String[] getAggregatedNames(String key){
		return(((AggregateDisplayParam)m_paramMap.get(key)).getCalcNames());
	}

	/**
	 * Null when the key had no @ wavelength suffix.
	 */
	public Wavelength getAggregatedWavelength(String key){
		return(((AggregateDisplayParam)m_paramMap.get(key)).getWavelength());
	}
	public int getAggregatedLayer(String key){
		return(((AggregateDisplayParam)m_paramMap.get(key)).getLayerNum());
	}
	/**
	 * Class to store the average and standard deviation of a calculated parameter
	*/
	public class CalcParam implements Serializable{
		String m_name;
		double m_value;
		/**
		 * A percentage of m_value or an absolute spread, depending on the owning object's
		 * m_absolute flag.
		 */
		double m_constraint;
		protected CalcParam(String name, double value, double stdev){
			m_name = name;
			m_value = value;
			m_constraint = stdev;
		}
		protected double getValue(){
			return(m_value);
		}
		protected double getConstraint(){
			return(m_constraint);
		}
		private static final long serialVersionUID = 8257062322683007031L;
	}

	/**
	 * An aggregated display parameter: a value and constraint with the calculated
	 * parameter names behind it. The layer number and, when present, the wavelength
	 * are parsed from the parameter name.
	*/
	public class AggregateDisplayParam implements Serializable{
		String m_name;
		/**
		 * Calculated parameter names grouped under m_name.
		 */
		String[] m_names;
		double m_value;
		double m_constraint;
		/**
		 * Zero-based layer taken from the name prefix; -1 for substrate and 1000 for ambient.
		 */
		int m_layerNum;
		Wavelength m_wl;

		protected AggregateDisplayParam(String name, String[] names, double value, double stdev){
			m_name = name;
			m_names = names;
			m_value = value;
			m_constraint = stdev;
			int underscore = m_name.indexOf("_");
			if (underscore == -1 ){
				logger.error("No layer indicator in the parameter- this should non have happened");
		    }
			// For example name 3_n gives prefix 3 and layer 2; a non-numeric prefix is logged and
			// the layer keeps its default of 0.
			String layerName =m_name.substring(0,underscore);
			if (layerName.equalsIgnoreCase("substrate")){
				m_layerNum = -1;
			}else if(layerName.equalsIgnoreCase("ambient")){
				m_layerNum =1000;
			}else{
				try{
					m_layerNum = Integer.parseInt(layerName)-1;
				}catch (NumberFormatException e){
					logger.error("Problem parsing the layer number from parameter name= "+m_name, e);
				}
			}
			//get the wavelength
			int at = m_name.indexOf("@");
			if (at != -1){
				double wld = UtilsLeo.stringToDouble(m_name.substring(at+1));
				m_wl = new Wavelength(Wavelength.ANGSTROM, wld);
			}
		}
		protected Wavelength getWavelength(){
			return(m_wl);
		}
		protected int getLayerNum(){
			return(m_layerNum);
		}
		protected double getValue(){
			return(m_value);
		}
		protected double getConstraint(){
			return(m_constraint);
		}
		protected String[] getCalcNames(){
			return(m_names);
		}
		protected void setCalcNames(String[] paramNames){
			m_names= paramNames;
		}
		private static final long serialVersionUID = 4615372371439314615L;
	}
	private static final long serialVersionUID = 4895168168056028737L;
}
