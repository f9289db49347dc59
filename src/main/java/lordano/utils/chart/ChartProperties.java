/*
 * Keeps chart display settings as key-value pairs, where values set through setProperty override
 * the defaults seeded in the constructor, and getProperty falls back from the set value to the
 * default to the caller's value. The constructor also copies color-coding settings from the
 * current cache, and setProperty writes changed color-coding values back to that cache. Changes
 * that affect the legend or color coding raise an update flag that callers read through isUpdate
 * and clear through setUpdate. Per-series line settings live as SeriesProperties objects in the
 * same map, keyed by series name.
 */
package lordano.utils.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lt.monarch.chart.marker.SimpleMarkerBase;

import lordano.utils.Cache;
import lordano.utils.CacheMgr;

/** Class for storing chart properties
*/

public class ChartProperties implements Serializable
{
	public static final String PLOT_TITLE      = "Plot title";
	public static final String X_AXIS_TITLE      = "X axis label";
	public static final String Y_AXIS_LEFT_TITLE  = "YL axis label";
	public static final String  Y_AXIS_RIGHT_TITLE      = "YR axis label";
	public static final int 	TITLE_POSITION_INLINE = 0;
	public static final int 	TITLE_POSITION_BELOW = 1;
	/**
	 * Indexed by TITLE_POSITION_INLINE and TITLE_POSITION_BELOW, so entry 0 is "Inline" and entry
	 * 1 is "Below Axis".
	 */
	public static final String[] TITLE_POSITION = {"Inline", "Below Axis"};
	public static final String X_LABEL_POSITION = "Label position (X)";
	public static final String Y_LABEL_POSITION = "Label position (Y)";
	public static final String HAS_GRID = "Show Grid";
	public static final String GRID_FILL = "Grid Fill Color";
	public static final String GRID_COLOR = "Grid Color";
	public static final String X_GRID_DEPTH = "Grid depth(X)";
	public static final String Y_GRID_DEPTH = "Grid depth(Y)";
	public static final String X_AXIS_POINTS = "X axis ticks(min)";
	public static final String YL_AXIS_POINTS = "YL axis ticks(min)";
	public static final String YR_AXIS_POINTS = "YR axis ticks(min)";
	
	public static final String X_AXIS_SD = "X Axis (.)digits";
	public static final String YL_AXIS_SD = "YL Axis (.)digits";
	public static final String YR_AXIS_SD = "YR Axis (.)digits";
	
	
	/**
	 * Ordered to match the position constants below: LEGEND[BOTTOM] is "Bottom", LEGEND[TOP] is
	 * "Top", LEGEND[LEFT] is "Left" and LEGEND[RIGHT] is "Right".
	 */
	public static final String[] LEGEND = {"Bottom", "Top", "Left", "Right"};
	public static final int TOP = 1;
	public static final int BOTTOM = 0;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;
	public static final String LEGEND_LOCATION = "Legend position";
	public static final String HAS_LEGEND = "Show Legend";
	public static final String VIEW_OVERLAP = "Legend view overlap";
	public static final String MAX_LEGEND_ENTRIES = "Maximum columns";
	
	public static final String LINE_MARKER = "Series marker";
	public static final String LINE_COLOR = "Series color";
	public static final String LINE_STROKE = "Line type";
	public static final String SERIES_NAME = "Series name";
	
	
	public static final String MEASUREMENT_COLOR = "Measurement_color";
	public static final String SIMULATION_COLOR = "Simulation_color";
	public static final String CALCULATION_COLOR = "Calculation_color";
	public static final String OVERWRITE_COLOR = "Overwrite_color";
	
	public static final String COLOR_CODED_WEIGH = "color_coded_lineweight";
	/**
	 * CODED_DATA_TYPES and CODED_DATA_INDEX are parallel arrays: the label at position i names the
	 * data type whose color is stored under the key at position i, so "Simulation" pairs with
	 * SIMULATION_COLOR.
	 */
	public static final String[] CODED_DATA_TYPES = {"Measurement", "Simulation", "Calculation"};
	public static final String[] CODED_DATA_INDEX = {MEASUREMENT_COLOR, SIMULATION_COLOR, CALCULATION_COLOR};
	
	public static final String CHART_BACKGROUND = "Chart background";
	
	/**
	 * Holds values set by callers plus SeriesProperties entries keyed by series name, and is
	 * looked up before m_defaultsMap.
	 */
	private Map m_propertiesMap ;
	private Map m_defaultsMap;
	/**
	 * Only stored and returned; it stays null until setNamesMap is called.
	 */
	private Map m_namesMap;
	/**
	 * Set by setProperty when a legend or color-coding value changes; nothing here clears it
	 * except setUpdate.
	 */
	private boolean m_needUpdate;
	/**
	   Default constructor
	*/
	public ChartProperties()
	{
		super();

		m_propertiesMap = new HashMap();
		m_defaultsMap = new HashMap();
		m_needUpdate = false;
		
		// create default properties values
		m_defaultsMap.put(PLOT_TITLE, "Plot title");
		// The title defaults equal their own keys, so PLOT_TITLE maps to "Plot title".
		m_defaultsMap.put(X_AXIS_TITLE, "X axis label");
		m_defaultsMap.put(Y_AXIS_LEFT_TITLE, "YL axis label");
		
		m_defaultsMap.put(Y_AXIS_RIGHT_TITLE, "YR axis label");
		
		m_defaultsMap.put(X_LABEL_POSITION, new Integer(1));
		m_defaultsMap.put(Y_LABEL_POSITION, new Integer(1));

		m_defaultsMap.put(HAS_GRID, new Boolean(true));
		m_defaultsMap.put(GRID_COLOR, Color.LIGHT_GRAY);
		m_defaultsMap.put(GRID_FILL, Color.WHITE);

		m_defaultsMap.put(X_GRID_DEPTH, new Integer(1));
		m_defaultsMap.put(Y_GRID_DEPTH, new Integer(1));
		
		m_defaultsMap.put(X_AXIS_POINTS, new Integer(10));
		m_defaultsMap.put(YL_AXIS_POINTS, new Integer(10));

		m_defaultsMap.put(YR_AXIS_POINTS, new Integer(10));
		m_defaultsMap.put(X_AXIS_SD, new Integer(1));
		m_defaultsMap.put(YL_AXIS_SD, new Integer(1));
		m_defaultsMap.put(YR_AXIS_SD, new Integer(1));
		
		m_defaultsMap.put(HAS_LEGEND, new Boolean(true));
		m_defaultsMap.put(VIEW_OVERLAP, new Integer(100));
		m_defaultsMap.put(MAX_LEGEND_ENTRIES, new Integer(5));
		// LEGEND[0] is "Bottom", so the legend defaults to the bottom position.
		m_defaultsMap.put(LEGEND_LOCATION, LEGEND[0]);

		m_defaultsMap.put(OVERWRITE_COLOR, new Boolean(false));
		m_defaultsMap.put(MEASUREMENT_COLOR, Color.BLACK);
		m_defaultsMap.put(SIMULATION_COLOR, Color.BLACK);
		m_defaultsMap.put(CALCULATION_COLOR, Color.BLACK);
		
		m_defaultsMap.put(COLOR_CODED_WEIGH, new Integer(1));
		
		m_defaultsMap.put(CHART_BACKGROUND, Color.WHITE);
						
		Cache cache = null;
		Color col = null;
		
		// take color settings
		cache = CacheMgr.instance().getCurrentCache();
		
		// Cached values go into m_propertiesMap, not the defaults, so they take precedence over
		// the black defaults, and a missing record leaves the default in effect. Each record is
		// cast, so the cache must hold a Color here, a Boolean for the coding switch and an
		// Integer for the weight.
		if((col = (Color)cache.getRecord(Cache.COLOR_CODING, "calculated_color")) != null)
		{
			m_propertiesMap.put(CALCULATION_COLOR,  col);
		}
		
		if((col = (Color)cache.getRecord(Cache.COLOR_CODING, "measured_color")) != null)
		{
			m_propertiesMap.put(MEASUREMENT_COLOR,  col);
		}
		
		if((col = (Color)cache.getRecord(Cache.COLOR_CODING, "simulation_color")) != null)
		{
			m_propertiesMap.put(SIMULATION_COLOR,  col);
		}
		
		Boolean bl = null;
		if((bl = (Boolean)cache.getRecord(Cache.COLOR_CODING, "enable_color_coding")) != null)
		{
			m_propertiesMap.put(OVERWRITE_COLOR,  bl);
		}
				
		Integer intg = null;
		if((intg = (Integer)cache.getRecord(Cache.COLOR_CODING, "color_coded_weight")) != null)
		{
			m_propertiesMap.put(COLOR_CODED_WEIGH,  intg);
		}
		
	}

	public boolean isUpdate()
	{
		return m_needUpdate;
	}

	public void setUpdate(boolean update)
	{
		m_needUpdate = update;
	}
	
	/**
	   Store the names of series
	*/
	public void setNamesMap(Map names)
	{
		m_namesMap = names;
	}

	/**
	   Returns the names of series
	*/
	public Map getNamesMap()
	{
		return m_namesMap;
	}
	
	/**
	   Sets default chart property
	   @param key property name
	   @param prop value
	*/
	public void setDefaultProperty(String key, Object prop)
	{
		m_defaultsMap.put(key, prop);
	}

	/**
	   Get default chart property
	   @param key property name
	*/
	public Object getDefaultProperty(String key)
	{
		return m_defaultsMap.get(key);
	}
	
	/**
	   Store property
	   @param key property key
	   @param prop property object
	 */
	public void setProperty(String key, Object prop)
	{
		// need an update of property
		if(key.equals(LEGEND_LOCATION) || key.equals(VIEW_OVERLAP) || key.equals(MAX_LEGEND_ENTRIES)
		 || (key.equals(HAS_LEGEND) && ((Boolean)prop).booleanValue()))
		{
			// Legend keys flag an update on any change, except HAS_LEGEND, which flags only when
			// switched on; switching the legend off stores the value without setting the flag.
			m_needUpdate = true;
		}
		else if(key.equals(CALCULATION_COLOR))
		{
			// Each color-coding key compares against the current effective value, which is not
			// null because every one has a default; only a real change is written to the cache,
			// under the same record name the constructor reads, and flags an update.
			if(!(getProperty(CALCULATION_COLOR, null).equals(prop)))
			{
				CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.COLOR_CODING, "calculated_color", prop);
				m_needUpdate = true;
			}
		}
		else if(key.equals(MEASUREMENT_COLOR))
		{
			if(!(getProperty(MEASUREMENT_COLOR, null).equals(prop)))
			{
				CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.COLOR_CODING, "measured_color", prop);
				m_needUpdate = true;
			}
		}
		else if(key.equals(SIMULATION_COLOR))
		{
			if(!(getProperty(SIMULATION_COLOR, null).equals(prop)))
			{
				CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.COLOR_CODING, "simulation_color", prop);
				m_needUpdate = true;
			}
		}
		else if(key.equals(OVERWRITE_COLOR))
		{
			if(!(getProperty(OVERWRITE_COLOR, null).equals(prop)))
			{
				CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.COLOR_CODING, "enable_color_coding", prop);
				m_needUpdate = true;
			}
		}
		else if(key.equals(COLOR_CODED_WEIGH))
		{
			if(!(getProperty(COLOR_CODED_WEIGH, null).equals(prop)))
			{
				CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.COLOR_CODING, "color_coded_weight", prop);
				m_needUpdate = true;
			}
		}

		// Every key is stored, including keys that matched none of the branches above.
		m_propertiesMap.put(key, prop);
	}

	/**
	   Get property
	   @param key property key
	   @param defaultValue default value
	*/
	public Object getProperty(String key, Object defaultValue)
	{
		Object obj = null;
		obj = m_propertiesMap.get(key);
		// Lookup order is caller-set value, then default, then defaultValue; for example
		// getProperty(GRID_COLOR, Color.RED) returns LIGHT_GRAY until GRID_COLOR is set, and a key
		// with neither value returns null when defaultValue is null.
		if(obj == null)
			obj = m_defaultsMap.get(key);
		if(obj == null && defaultValue != null)
			obj = defaultValue;

		return obj;
	}

	/**
	   Store series properties
	   @param seriesName series name
	   @param key series property key
	   @param prop series property object

	*/
	public void setSeriesProperty(String seriesName, String key, Object prop)
	{
		// Series entries share m_propertiesMap with plain properties, so a series name equal to a
		// property key addresses that same entry, and the cast applies to whatever is stored
		// there.
		SeriesProperties sp = (SeriesProperties)m_propertiesMap.get(seriesName);
		if(sp != null)
		{
			if(key.equals(SERIES_NAME))
			{
				// A SERIES_NAME change re-keys the existing object under the new name and drops
				// the old key, keeping its marker, color and stroke.
				m_propertiesMap.put((String)prop, sp);
				m_propertiesMap.remove(seriesName);
			}
			else
				sp.setProperty(key, prop);
		}
		else
		{
			// An unknown series gets a fresh entry with black color and default stroke before the
			// key is applied; SeriesProperties ignores SERIES_NAME, so renaming an unknown series
			// only creates a default entry under the old name.
			sp = new SeriesProperties(seriesName);
			sp.setProperty(key, prop);

			m_propertiesMap.put(seriesName, sp);
		}
	}

	/**
	   Get series property
	   @param seriesName series name
	   @param key series property key
	   @return series property object
	*/
	public Object getSeriesProperty(String seriesName, String key)
	{
		SeriesProperties sp = null;
		Object obj = null;
		// Returns null for an unknown series or for a key other than LINE_MARKER, LINE_COLOR and
		// LINE_STROKE.
		sp = (SeriesProperties)m_propertiesMap.get(seriesName);
		if(sp != null)
		{
			obj = sp.getProperty(key);
		}

		return obj;
	}

	/**
	   Check if a property with specified name exists
	   @param name series name
	   @return true if it exists, false otherwise

	*/
	public boolean hasSeries(String name)
	{
		boolean result = false;
		Object sp = null;

		// True for any non-null entry under the name, so a plain property key that has been set
		// also counts.
		sp = m_propertiesMap.get(name);
		if(sp != null)
			result = true;

		return result;
	}

	/**
	   class for storing series properties
	*/
	public class SeriesProperties implements Serializable
	{
		// Neither the marker nor the stroke is serializable: the marker is not written, the stroke
		// is written as the line width, cap, join, miter limit, dash and dash phase of its BasicStroke.
		private transient SimpleMarkerBase marker;
		private Color color;
		private transient Stroke stroke;

		protected SeriesProperties(String name)
		{
			// A new series starts black with a BasicStroke of width 1.0.
			color = Color.BLACK;
			stroke = new BasicStroke();
		}

		protected void setProperty(String key, Object prop)
		{
			// Unknown keys are ignored; prop is cast to the matching field's type, so a value of
			// the wrong type throws ClassCastException.
			if(key.equals(LINE_MARKER))
			{
				marker = (SimpleMarkerBase)prop;
			}
			else if(key.equals(LINE_COLOR))
			{
				color = (Color)prop;
			}
			else if(key.equals(LINE_STROKE))
			{
				stroke = (Stroke)prop;
			}
		}

		protected Object getProperty(String key)
		{
			Object obj = null;

			if(key.equals(LINE_MARKER))
			{
				obj = marker;
			}
			else if(key.equals(LINE_COLOR))
			{
				// Color or stroke can be null after a null was set or after deserialization
				// without a BasicStroke; the fallback stroke has width 1.5, not the 1.0 of the
				// constructor default. The marker is returned as is, so it is null after
				// deserialization.
				if(color == null)
					color = Color.BLACK;
				obj = color;
			}
			else if(key.equals(LINE_STROKE))
			{
				if(stroke == null)
					stroke = new BasicStroke(1.5f);
				obj = stroke;
			}

			return obj;
		}

		private void writeObject(ObjectOutputStream out) throws IOException
		{
			out.defaultWriteObject();
			// A flag is written first so readObject knows whether stroke fields follow; a stroke
			// that is not a BasicStroke writes false and is read back as null.
			BasicStroke s = (stroke instanceof BasicStroke) ? (BasicStroke)stroke : null;
			out.writeBoolean(s != null);
			if(s != null)
			{
				out.writeFloat(s.getLineWidth());
				out.writeInt(s.getEndCap());
				out.writeInt(s.getLineJoin());
				out.writeFloat(s.getMiterLimit());
				out.writeObject(s.getDashArray());
				out.writeFloat(s.getDashPhase());
			}
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
		{
			in.defaultReadObject();
			// Java evaluates constructor arguments left to right, so the reads consume width, cap,
			// join, miter limit, dash array and phase in the order writeObject wrote them; both
			// methods must change together.
			if(in.readBoolean())
				stroke = new BasicStroke(in.readFloat(), in.readInt(), in.readInt(), in.readFloat(), (float[])in.readObject(), in.readFloat());
		}
	}
}
