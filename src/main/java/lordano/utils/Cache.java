/*
 * Keeps a serializable, in-memory history for the GUI, grouped into categories picked by the int
 * constants, each backed by its own inner map inside m_cacheMap. Callers pass a category index and
 * a string key. getMapByType turns the index into the inner map, and the generic accessors log an
 * out-of-range index and fall back to null, false or zero. Film stacks are stored as clones whose
 * names get a running number prefix, and the comparator orders them by that number. Measurement
 * results pile up in per-point lists, and simulation and fit snapshots are wrapped in SpectraSet
 * and ResultsSet copies.
 */
package lordano.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;

/**
 * This class is presenting historical cache for the GUI
 * 
 */
public class Cache implements Serializable {
	
    /**
     * Static, so it is not written when a Cache is serialized, and the nested classes use it for
     * their own logging.
     */
    protected static Category m_cat;    
    static {
        m_cat = Category.getInstance("lordano.utils.Cache");        
    } 
	
	private static final long serialVersionUID = -6615041040119312363L;

	// definition of tags
	// file system directories
	public static final String MES_DIR = "mes_dir";
	public static final String RES_DIR = "res_dir";
	public static final String IMAGE_DIR = "image_dir";
	public static final String IMAGE_EXPORT = "image_export";
	public static final String BIL_PATH = "bil_path";
	public static final String BATCH_MES_DIR = "batch_mes_dir";
	public static final String CALC_RES_DIR = "calc_results_dir";
	
	// preferences
	public static final String SIMULATED_SERIES_COLOR = "simulation_color";
	public static final String CALCULATED_SERIES_COLOR = "calculated_color";
	public static final String MEASURED_SERIES_COLOR = "measured_color";
	public static final String ENABLE_COLOR_CODING = "enable_color_coding";
	public static final String COLOR_CODED_WEIGHT = "color_coded_weight";
	public static final String LOOK_AND_FEEL = "look_and_feel";
	public static final String LOOK_THEME = "look_theme";
	
	// reminders
	public static final String SUBSCRIPTION_REMINDER = "sub_reminder";
	public static final String DATA_WAVELENGTH_REMINDER = "data_range_reminder";
	public static final String DEFAULT_MEASUREMENT_RECIPE_REFLECTANCE = "default_mes_recipe_ref";
	public static final String SYSTEM_CONFIGURATION_ID_STATUS = "configuration_id";
	
	// templates
	public static final String MEAS_TEMPLATE_REMINDER = "meas_template_reminder";
	public static final String MEAS_WAVELENGTH_RANGE = "meas_wavelength_range";
	public static final String MEAS_ANGLE_RANGE = "meas_angle_range";
	
	// definitions
	public static final int SIMULATION = 0;
	public static final int CALCULATION = 1;
	public static final int ERROR = 2;
	public static final int STATISTICS = 3;
	public static final int FILMSTACK = 4;
	public static final int MATERIAL = 5;
	public static final int CALC_FILMSTACK = 6;	
	public static final int DIRECTORY = 7;
	public static final int COLOR_CODING = 8;
	public static final int REMINDERS = 9;
	public static final int TEMPLATES = 10;
	public static final int DIALOG_SIZES = 11; 
	public static final int MEAS_CALCULATION = 12;	
	
	
	/**
	 * Position matters: each int category constant is an index into this array, and the string
	 * found there is the key of that category's inner map in m_cacheMap. Reordering or inserting
	 * entries silently remaps every category.
	 */
	public static final String KEY_STRING[] = {"SIMULATION", "CALCULATION", 
		"ERROR", "STATISTICS", "FILMSTACK", "MATERIAL", "CALC_FILMSTACK", 
		"DIRECTORY", "COLOR_CODING", "REMINDERS", "TEMPLATES", "DIALOG_SIZES", 
		"MEAS_CALCULATION"};
			
	private String m_Projname;
	/**
	 * Set to the point ID passed to addMeasurementResult, whether or not the result could be
	 * stored.
	 */
	private String m_lastCalculationRecord;
	
	/**
	 * Outer map from a category name in KEY_STRING to that category's inner map, which holds the
	 * records.
	 */
	HashMap m_cacheMap = new HashMap(KEY_STRING.length); 

	/**
	 * Creates every category up front. The two film stack categories use a TreeMap with
	 * stringComp, so their keys sort by numeric prefix and not as plain strings. The other
	 * categories use hash maps, whose initial sizes are only capacity hints.
	 */
	Cache() {
		m_cacheMap.put(KEY_STRING[SIMULATION], new HashMap(10));
		m_cacheMap.put(KEY_STRING[ERROR], new HashMap(10)); 
		m_cacheMap.put(KEY_STRING[CALCULATION], new HashMap(10));
		m_cacheMap.put(KEY_STRING[FILMSTACK], new TreeMap( new stringComp()));
		m_cacheMap.put(KEY_STRING[CALC_FILMSTACK], new TreeMap( new stringComp()));
		m_cacheMap.put(KEY_STRING[MATERIAL], new HashMap(10));
		m_cacheMap.put(KEY_STRING[STATISTICS], new HashMap(10));
		m_cacheMap.put(KEY_STRING[DIRECTORY], new HashMap(4));
		m_cacheMap.put(KEY_STRING[COLOR_CODING], new HashMap(4));
		m_cacheMap.put(KEY_STRING[REMINDERS], new HashMap(2));
		m_cacheMap.put(KEY_STRING[TEMPLATES], new HashMap(2));			
		m_cacheMap.put(KEY_STRING[DIALOG_SIZES], new HashMap());
		m_cacheMap.put(KEY_STRING[MEAS_CALCULATION], new HashMap());
	}

	/**
	 * Only indexes 0 to KEY_STRING.length - 1 pass. For example, -1 or 13 throws
	 * NoSuchElementException, which every public caller catches and logs.
	 */
	private Map getMapByType(int type) {
		Map map;
		if((type < 0) || type >= KEY_STRING.length) {
			throw new NoSuchElementException("Selected type= " + type + " is Invalid");
		}
		map = (Map)m_cacheMap.get(KEY_STRING[type]);
		if(map == null) {        
			map = new HashMap();
			m_cacheMap.put(KEY_STRING[type], new HashMap());
		}
		return map;
	}

	/**
	 * Copies every dialog size entry of the given cache into this one, overwriting equal keys and
	 * keeping the others. The given cache must hold a DIALOG_SIZES map, since its key set is read
	 * without a null check.
	 */
	public void updateDefaultInfo(Cache cache) {
		Map m1, m2;
		if((m1 = (Map)m_cacheMap.get(KEY_STRING[DIALOG_SIZES])) == null) {
			m1 = new HashMap();
			m_cacheMap.put(KEY_STRING[DIALOG_SIZES], m1);			
		}				
		for(Iterator iter = (m2 = (Map)cache.m_cacheMap.get(KEY_STRING[DIALOG_SIZES])).keySet().iterator(); iter.hasNext();) {
			Object key = iter.next();
			m1.put(key, m2.get(key));
		}
	}
	
	public Cache getDafaultCache()
	{
		Cache cache = new Cache();
		// The new cache gets this cache's dialog size map object itself, not a copy, so later
		// changes made through either cache show in both. Every other category of the new cache
		// starts empty.
		cache.m_cacheMap.put(KEY_STRING[DIALOG_SIZES], m_cacheMap.get(KEY_STRING[DIALOG_SIZES]));
		return cache;
	}
	
	public boolean isEmpty(int type) {
		boolean result = false;
		Map map = null;
		try {
			map = getMapByType(type);
			result = map.isEmpty();
		} catch (NoSuchElementException nsee) {
			m_cat.error("Wrong type " + type + "is selected", nsee);
		}				
		return result;
	}
	
	/**
	 * Returns the map's key set view, so removing a key through it also removes the record.
	 * Returns null for an invalid type.
	 */
	public Set getList(int type) {
		Set set = null;
		Map map = null;
		try {
			map = getMapByType(type);
			set = map.keySet();
		} catch (NoSuchElementException nsee) {
			m_cat.error("Wrong type " + type + "is selected", nsee);
		}		
		return set;		
	}
	
	public int getSize(int type) {
		int size = 0;
		Map map = null;
		try {
			map = getMapByType(type);
			size = map.size();
		} catch (NoSuchElementException nsee) {
			m_cat.error("Wrong type " + type + "is selected", nsee);			
		}		
		return size;		
	}
	
	public Object getRecord(int type, String key) {
		Object object = null;		
		Map map = null;
		try {
			map = getMapByType(type);	
			object = map.get(key);
		} catch (NoSuchElementException nsee) {
			m_cat.error("Wrong type " + type + "is selected", nsee);			
		}				
		return object;		
	}
	
	/**
	 * Returns the removed record, or null when the key is absent or the type is invalid.
	 */
	public Object removeRecord(int type, String key) {
		Object record = null;
		Map map = null;
		try {
			map = getMapByType(type);
		} catch (NoSuchElementException nsee) {
			m_cat.error("Wrong type " + type + "is selected", nsee);			
		}
		if(map != null) {
			record = map.remove(key);
		}			
		return record;				
	}
	
	public void addCacheRecord(int type, String key, Object data) {
		Map map = null;
		List list;
		try {
			map = getMapByType(type);
		} catch (NoSuchElementException nsee) {
			m_cat.error("Wrong type " + type + "is selected", nsee);			
		}
		if(map != null) {
			// Measurement keys collect every record in a list, while the other categories keep
			// only the latest. For example, adding A then B under "p1" gives [A, B] in
			// MEAS_CALCULATION, but in SIMULATION B replaces A.
			if(type != MEAS_CALCULATION) {
				map.put(key, data);
			} else {
				if(map.containsKey(key))
					list = (List)map.get(key);
				else
					list = new ArrayList();
				list.add(data);
				map.put(key, list);
			}			
		}
	}
	
	/**
	 * Appends to the point's list in the same way as addCacheRecord does for MEAS_CALCULATION, so
	 * repeated fits of one point are all kept in call order.
	 */
	public void addMeasurementResult(String pointID, ResultsSet results) {
		Map map = null;		
		List list;
		try {
			map = getMapByType(MEAS_CALCULATION);
		} catch (NoSuchElementException nsee) {
			m_cat.error("Problem getting measurements map", nsee);
		}
		if(map != null) {
			if(map.containsKey(pointID)) {
				list = (List)map.get(pointID);
			} else {
				list = new ArrayList();
			}
			list.add(results);
			map.put(pointID, list);
		}
		m_lastCalculationRecord = pointID;
	}
	
	/**
	 * Orders keys of the form "<integer>_<text>" by the integer first, so "2_a" sorts before
	 * "10_a", although plain string order would put "10_a" first. Equal prefixes fall back to full
	 * string order.
	 */
	public class stringComp implements Serializable, Comparator {

		static final long serialVersionUID = 2611019490948555210L;

		public int compare(Object o1, Object o2) {
			int index1 = ((String)o1).indexOf("_");
			int index2 = ((String)o2).indexOf("_");
			String s1 = (String)o1;
			String s2 = (String)o2;
			try {
				if(s1.equals(s2)) {
					return 0;
				} else {
					// A key with no underscore or a non-numeric prefix throws here, and the catch
					// returns 0. A TreeMap then treats that key as equal to the one it is compared
					// with.
					int n1 = Integer.parseInt(s1.substring(0, index1));
					int n2 = Integer.parseInt(s2.substring(0, index2));
					if(n1 > n2 || (n1 == n2 && s1.compareTo(s2) > 0)) {
						return 1;
					} else {
						return -1;
					}					
				}
			} catch (Exception nfe) {
				return 0;
			}
		}

		public boolean equals(Object obj) {
			return false;
		}

	}
	
	public void setName(String name) {
		m_Projname = name;
	}
	
	public String getName() {
		return m_Projname;
	}
	
	/**
	 * Stores a clone of the stack, renamed to "<size + 1>_<original name>". For example, with two
	 * entries already present, a stack named Oxide is stored as "3_Oxide". That prefix is what
	 * stringComp sorts on.
	 */
	public void addFilmstackToHistory(FilmStack fstack) {
		try {
			Map map = getMapByType(FILMSTACK);
			FilmStack _fstack = (FilmStack)fstack.clone();
			String key = new String((map.size() + 1) + "_" + fstack.getName());
			_fstack.setName(key);
			map.put(key, _fstack);
		} catch (CloneNotSupportedException cnse) {
			m_cat.error("Problem clonning FilmStack", cnse);
		} catch (NoSuchElementException nsee) {
			m_cat.error("This should never happened..", nsee);
		}
	}
	
	public void addOptFilmstackToHistory(FilmStack fstack) {
		try {
			Map map = getMapByType(CALC_FILMSTACK);
			FilmStack _fstack = (FilmStack)fstack.clone();
			// Unlike addFilmstackToHistory, the name is read from the clone.
			String key = new String((map.size() + 1) + "_" + _fstack.getName());
			_fstack.setName(key);
			map.put(key, _fstack);
		} catch (CloneNotSupportedException cnse) {
			m_cat.error("Problem cloning FilmStack", cnse);
		} catch (NoSuchElementException nsee) {
			m_cat.error("This should never happened", nsee);
		}
	}
	
	/**
	 * Snapshots the simulation into a SpectraSet stored under SIMULATION, keyed by name. A later
	 * call with the same name replaces the earlier set.
	 */
	public void addSpectra(HashMap spectRes, FilmStack fstack, int varUnit, Vector selectPar, String name, int signDigits, String varName, boolean sensitivity) {
		SpectraSet set = new SpectraSet(spectRes, fstack, varUnit, selectPar, name, signDigits, varName, sensitivity);
		addCacheRecord(SIMULATION, name, set);
	}
	
	/**
	 * An out-of-range index clears the outer map itself, which removes every category and not just
	 * one.
	 */
	public void clearCache(int key) {
		Map tempMap;
		try {
			tempMap = getMapByType(key);
		} catch (NoSuchElementException e) {
			m_cacheMap.clear();
			return;
		}		
		tempMap.clear();
	}
	
	/**
	 * An immutable-looking record of one simulation run. The constructor copies the spectra map,
	 * the film stack and the selection vector, but the getters hand out the stored objects
	 * themselves.
	 */
	public static final class SpectraSet implements Serializable {  
		
		static final long serialVersionUID = -3387228832055759935L;
		private FilmStack m_flm 	 = null;
		private HashMap m_spec		 = null;
		private String m_name;
		private String m_varName;
		private Vector m_selectParam = null;
		private boolean m_sens;
		private int m_signD;
		private int m_varUnit 		 = 0;
		
		protected SpectraSet(HashMap spectData, FilmStack fstack, int varUnit, 
			Vector selectPar, String name, int signD, String varName, 
			boolean sens) 
		{
			m_sens = sens;
			// HashMap.clone and Vector.clone are shallow, so the spectra and selected parameters
			// inside are shared with the caller. spectData and selectPar must not be null, because
			// a null here is not caught.
			m_spec = (HashMap)spectData.clone();
			m_varName = varName; 
			m_name = name;
			m_varUnit = varUnit;
			m_signD = signD;
			try {
				if(fstack != null) {
					// If this clone fails, the catch skips the selection copy below as well,
					// leaving getSelected null.
					m_flm = (FilmStack)fstack.clone();
				}
				m_selectParam = (Vector)selectPar.clone();
			} catch(CloneNotSupportedException e) {
				m_cat.error("Problem cloning filmstack", e);
			}
		}

		public final String getVarName() {
			return m_varName;
		}
		

		public final boolean isSensitivity() {
			return m_sens;
		}
		

		public final HashMap getSpectra() {
			return m_spec;
		}
		

		public final FilmStack getFilmstack() {
			return m_flm;
		}
		

		public final int getUnit() {
			return m_varUnit;
		}
		

		public final Vector getSelected() {
			return m_selectParam;
		}
		

		public final String getName() {
			return m_name;
		}
		

		public final int getDigit() {
			return m_signD;
		}
	}
	
	/**
	 * Snapshot of one fit: measured and model data, film stack, correlation matrix, confidence
	 * intervals and chi-square. It also stamps its creation time, and sample ID, operator and
	 * parameters can be set afterwards.
	 */
	public static final class ResultsSet implements Serializable
	{
		private static final long serialVersionUID = 734889332194479857L;
		private ElliSpectrum m_measData[];
		private List m_modelData = null;
		private FilmStack m_flm = null;
		private double m_confInt[] = null;
		private double m_chiSq;
		private List m_parameters;
		private double m_corr[][] = null;
		private long m_time;
		private String m_sampleID;
		private String m_operator;
		
		public ResultsSet (ElliSpectrum measData[], List modelData, FilmStack fstack, 
			double correl[][], double confInt[], double chi) 
		{
			try {
				// measData must not be null. A null model list leaves getModelData returning null,
				// while an empty one gives an empty Vector.
				int measLen = measData.length;
				m_measData = new ElliSpectrum[measLen];
				// Creation time in milliseconds since the epoch, returned by getTime.
				m_time = new Date().getTime();
				int modelLen = 0;				
				if(modelData != null) {
					modelLen = modelData.size();
					m_modelData = new Vector(modelLen);
				}
				
	 			if(fstack != null) {
	 				m_flm = (FilmStack)fstack.clone();
	 			}
	 			if(correl != null) {
	 				// Cloning a two-dimensional array copies only the outer array, so the rows
	 				// stay shared with the caller's matrix.
	 				m_corr = correl.clone();
	 			}
	 			if(confInt != null) {
	 				m_confInt = confInt.clone();
	 			}
	 			
	 			for(int i = 0; i < measLen; i++) {
	 				m_measData[i] = (ElliSpectrum)measData[i].clone();
	 			}
	 			
	 			if(modelLen != 0)
	 			{
	 				for(int i = 0; i < modelLen; i++) 
	 				{
	 					m_modelData.add(((ElliPt)modelData.get(i)).clone());
	 				}
		 			
	 			}
	 			// Set last, so a failed clone above leaves chi-square at 0 and leaves later arrays
	 			// partly filled.
	 			m_chiSq = chi;
			} catch (CloneNotSupportedException e) {
				m_cat.error("Problem creating the ResultsSet", e);
			}
		}	

		public final ElliSpectrum[] getMeasdata() 
		{
			return m_measData;
		}

		public final List getModelData() {
			return m_modelData;
		}
		
		/**
		 * Keeps the spectra whose ID is "calc". It returns null, not an empty array, when none
		 * match.
		 */
		public final ElliSpectrum[] getCalculatedSpectra()
		{
			ElliSpectrum spectra[] = null;
			ElliSpectrum all[] = getAllSpectra();
			ArrayList list = new ArrayList();
			for(int i =0 ; i < all.length; i++)
			{
				if(all[i].getID().equals("calc"))
				{
					list.add(all[i]);
				}
			}
			if(!list.isEmpty())
			{
				spectra = new ElliSpectrum[list.size()];
				list.toArray(spectra);
			}
			return spectra;
		}
		
		/**
		 * Rebuilds the list on every call from the model and measured data, concatenating the
		 * ellipsometry, reflectance and transmittance groups in that order and skipping null
		 * groups. For example, 2 ellipsometry spectra, no reflectance and 1 transmittance spectrum
		 * give a length-3 array with transmittance at index 2. If all three groups are null, the
		 * result is an empty array.
		 */
		public final ElliSpectrum[] getAllSpectra()
		{
			ElliSpectrum spectra[];
			ResultsData data = new ResultsData(m_modelData, m_measData);
			ElliSpectrum ellipsometry[] = data.getElliData();
			ElliSpectrum reflectance[] = data.getRefData();
			ElliSpectrum transmittance[] = data.getTransData();
			int len = 0;
			if(ellipsometry != null)
			{
				len += ellipsometry.length;
			}
			if(reflectance != null)
			{
				len += reflectance.length;
			}
			if(transmittance != null)
			{
				len += transmittance.length;
			}
			spectra = new ElliSpectrum[len];
			if(ellipsometry != null)
			{
				System.arraycopy(ellipsometry, 0, spectra, 0, ellipsometry.length);
				int nextIndex = ellipsometry.length;
				if(reflectance != null)
				{
					System.arraycopy(reflectance, 0, spectra, nextIndex, reflectance.length);
					nextIndex += reflectance.length;
				}
				if(transmittance != null)
				{
					System.arraycopy(transmittance, 0, spectra, nextIndex, transmittance.length);
				}
			} else
			if(reflectance != null)
			{
				System.arraycopy(reflectance, 0, spectra, 0, reflectance.length);
				if(transmittance != null)
				{
					System.arraycopy(transmittance, 0, spectra, reflectance.length, transmittance.length);
				}
			} else
			if(transmittance != null)
			{
				System.arraycopy(transmittance, 0, spectra, 0, transmittance.length);
			}
			return spectra;
		}

		/**
		 * Returns a fresh clone on each call, so callers can edit it without touching the cached
		 * stack. Returns null when no stack was stored or the clone fails.
		 */
		public final FilmStack getFilmstack() {
			FilmStack fstack = null;
			try {
				if(m_flm != null) {
					fstack = (FilmStack)m_flm.clone();
				}
			} catch(Exception e) {
				m_cat.error("Problem cloning filmstack - this should have never happened", e);
			}
			return fstack;
		}
		
		public final double[][] getCorelation() {
			return m_corr;
		}
		
		public final double[] getConfInt() {
			return m_confInt;
		}
		
		public final double getChi()	{
			return m_chiSq;
		}
		
		@SuppressWarnings("unchecked")
		public final void setParameters(List parameters) 
		{
			// A null or empty list leaves any earlier parameters in place. Otherwise the list is
			// replaced by clones, and if one clone fails, the clones made before it are kept.
			if(parameters != null && !parameters.isEmpty()) 
			{
				m_parameters = new ArrayList();
				try {				
					Iterator iter = parameters.iterator();
					while(iter.hasNext())
					{
						m_parameters.add(((Parameter)iter.next()).clone());
					}
				} catch (Exception ce) {
					m_cat.error("Problem adding parameters to cache", ce);
				}					
			}
		}
		
		public final List getParameters()
		{
			return m_parameters;
		}
		
		public final long getTime()
		{
			return m_time;
		}
		
		/**
		 * @param id The sampleID to set.
		 */
		public final void setSampleID(String id) {
			m_sampleID = id;
		}

		/**
		 * @return Returns the sampleID.
		 */
		public final String getSampleID() {
			return m_sampleID;
		}

		/**
		 * @param operatorID The operatorID to set.
		 */
		public final void setOperator(String operatorID) {
			m_operator = operatorID;
		}

		/**
		 * @return Returns the operatorID.
		 */
		public final String getOperator() {
			return m_operator;
		}		
	}
	
	
}
