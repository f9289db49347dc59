package lordano.mapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Math.Parameter;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/**
 * Holds the points of one mapping run: X/Y position, fitted parameters, goodness of fit and time.
 * It also caches the X, Y and per-parameter value ranges and the grid size derived from those
 * points.
 */
public class MappingResults 
	implements Serializable, Cloneable
{
	// increment the serialVersionUID if new attribute is added
	static final long serialVersionUID = -3168340443009634231L;
	/**
	 * The category name is a fixed string, not taken from the class name, so log configuration
	 * must use this exact name.
	 */
	private static Category logger = Category.getInstance( "lordano.io.MappingResults" );
	/** Mapping results file tag */	
	public final static String MAPPING_FILE_TAG = "TFC_MAPPING_DATA";
	
	private String m_measRecipeName;
	private String m_mapRecipeName;
	/**
	 * Raw list whose elements are always MappingPointResults, added only through addPoint; every
	 * read casts to that type.
	 */
	private List m_dataPts = new ArrayList();
	private String m_date;
	private String m_savedDate;
	private double m_measTime;
	
	/**
	 * The three range caches are filled lazily on the first getter call and never reset, so points
	 * added afterwards are not reflected in them.
	 */
	private double[] m_xRange;
	private double[] m_yRange;
	private double[][] m_zRange;
	
	/* number of rows and columns */
	private int m_columns;
	private int m_rows;
	
	/* text file data keywords */
	public static final String MEASURE_DATE_FLAG = "Measurement Date:";
	public static final String MEASURE_TIME_FLAG = "Measurement time:";
	public static final String SAVED_TIME_FLAG = "Saved:"; 
	public static final String MEASUREMENT_RECIPE = "Recipe(measurement):";
	public static final String MAPPING_RECIPE = "Recipe(mapping):";
	public static final String XCOORD = "X position(mm)";
	public static final String YCOORD = "Y position(mm)";
	public static final String GOF = "Gof";
	public static final String TIME = "Time";
	
	public MappingResults() 
	{
		this.m_date = (new Date()).toString();
		// The saved date starts equal to the measurement date until importTextData overwrites
		// either value.
		this.m_savedDate = new String(this.m_date);
		
	}
	
	public void setMeasurementRecipe(String s)
	{
		this.m_measRecipeName = s;
	}
	
	public void setMappingRecipe(String s)
	{
		this.m_mapRecipeName = s;
	}

	public int getSize()
	{
		return this.m_dataPts.size();
	}
	
	/**
	 * Assumes the points are stored row by row, so the first point whose X equals the maximum X
	 * closes the first row. For example, 12 points with the max X at index 3 give 4 columns and 3
	 * rows. With no points (or no X matching), m_columns and m_rows stay 0.
	 */
	private void computeGrid()
	{
		int number = this.getSize();
		
		// check how many points one row has
		for( int i = 0; i < number; i++)
		{
			// This is an exact double comparison; it works because the maximum is one of the
			// stored X values itself.
			if( this.getDataPoint(i).getX() == this.getXRange()[1])
			{
				this.m_columns = i + 1;
				break;
			}
		}
		
		// get number of rows
		if( this.m_columns > 0)
			this.m_rows = number / this.m_columns;
	}
	
	public int getColumns()
	{
		// Zero means not yet computed, so an empty result recomputes the grid on every call.
		if( this.m_columns == 0)
		{
			/* compute number of rows and columns */
			computeGrid();
		}
		return this.m_columns;
	}
	
	public int getRows()
	{
		if( this.m_rows == 0)
		{
			/* compute number of rows and columns */
			computeGrid();
		}	
		return this.m_rows;
	}
	
	public int getNumParameters()
	{
		int n = 0;
		if( !this.m_dataPts.isEmpty())
		{
			// Assumes every point has the same number of parameters as the first point.
			n = ((MappingPointResults)this.m_dataPts.get(0)).getParam().length;
		}
		return n;
	}
	
	/**
	 * Returns null when there are no points and no range has been computed yet. Otherwise it
	 * returns {min, max}, computed once.
	 */
	public double[] getXRange()
	{
		if( this.m_xRange == null  && !this.m_dataPts.isEmpty())
		{
			this.m_xRange = new double[2]; 
			double temp = ((MappingPointResults)this.m_dataPts.get(0)).getX();
			this.m_xRange[0] = temp;
			this.m_xRange[1] = temp;
						
			for( int i = 1, n = this.m_dataPts.size(); i < n; i++)
			{
				// get x data
				if( (temp = ((MappingPointResults)this.m_dataPts.get(i)).getX() ) > this.m_xRange[1])
				{
					this.m_xRange[1] = temp;
				} 
				else if( temp < this.m_xRange[0]) 
				{
					this.m_xRange[0] = temp;
				} 
			}
		}

		return this.m_xRange;	
	}
		
	public double[] getYRange()
	{
		if( this.m_yRange == null  && !this.m_dataPts.isEmpty())
		{
			// create double array
			this.m_yRange = new double[2]; 
			double temp = ((MappingPointResults)this.m_dataPts.get(0)).getY();
			this.m_yRange[0] = temp;
			this.m_yRange[1] = temp;
						
			for( int i = 1, n = this.m_dataPts.size(); i < n; i++)
			{
				// get y data
				if( (temp = ((MappingPointResults)this.m_dataPts.get(i)).getY() ) > this.m_yRange[1])
				{
					this.m_yRange[1] = temp;
				} 
				else if( temp < this.m_yRange[0]) 
				{
					this.m_yRange[0] = temp;
				} 
			}
		}
		
		return this.m_yRange;
	}
	
	/**
	 * Returns {min, max} of the parameter at the given index across all points, computed for every
	 * parameter on the first call. A negative index, or an index at or beyond the parameter count,
	 * throws LordaNoException, as does calling this with no points.
	 */
	public double[] getZRange( int param)
	{
		if( !this.m_dataPts.isEmpty() && param < this.getNumParameters())
		{
			if( this.m_zRange == null)
			{
				// create data array
				int n = this.getNumParameters();
				// The row arrays are replaced just below, so this allocation only fixes the outer
				// length.
				this.m_zRange = new double[n][2];
				for( int i = 0; i < n; i++)
				{
					this.m_zRange[i] = new double[2];
				}
				double temp;
				n = this.m_dataPts.size();
				
				for( int par = 0, np = this.getNumParameters(); par < np ; par++)
				{
					/* set the first value */
					temp = ((MappingPointResults)this.m_dataPts.get(0)).getParam()[par].getValueNumberWithUnit();
					this.m_zRange[par][0] = temp;
					this.m_zRange[par][1] = temp;
					
					/* start the loop */
					for( int i = 1; i < n; i++)
					{
						if( (temp = ((MappingPointResults)this.m_dataPts.get(i)).getParam()[par].getValueNumberWithUnit() ) 
								> this.m_zRange[par][1] )
						{
							this.m_zRange[par][1] = temp;
						} 
						else if( temp < this.m_zRange[par][0] )  
						{
							this.m_zRange[par][0] = temp;
						} 
					}	
				}
				
			}
		}
		
		if( this.m_zRange != null && param < this.getNumParameters())
		{
			return this.m_zRange[param];
		} 
		else 
		{
			throw new LordaNoException("Specified data is not available",
									  "Parameter " + param + " array is empty", 
									  "Please check the measured data" );
		}	
	}
	
	public boolean isEmpty()
	{
		return this.m_dataPts.isEmpty();
	}

	/**
	 * Each '&'-separated segment is sorted by the first keyword it contains; tag checks run before
	 * the point branch, so a data row holding any keyword text would be misread. The header line
	 * with the parameter names must come before any point row, otherwise param is null and the
	 * point branch throws. Any exception is logged and stops parsing, and the method returns
	 * false, leaving the points read so far.
	 */
	public boolean importTextData( String data)
	{
		String[] temp = null;
		Parameter[] param = null;
		double gof;
		double timeMapPt;
		double coordX;
		double coordY;
		Parameter[] newparam = null;
		
		try
		{
			String[] dataStr = StringUtils.split( data, '&');
			for( int i = 0; i < dataStr.length; i++)
			{	
				// The file tag line carries no data.
				if( dataStr[i].indexOf(MAPPING_FILE_TAG) != -1)
				{
					// dont process first line and do nothing
				} else if ( dataStr[i].indexOf(MEASURE_DATE_FLAG) != -1)
				{	// date
					this.m_date = dataStr[i].substring( dataStr[i].indexOf(':') + 1).trim();
				} else if ( dataStr[i].indexOf(SAVED_TIME_FLAG) != -1)
				{	// saved date
					this.m_savedDate = dataStr[i].substring( dataStr[i].indexOf(':') + 1).trim();
				} else if( dataStr[i].indexOf(MEASURE_TIME_FLAG) != -1 )
				{	// measurement time
					this.m_measTime = UtilsLeo.convertFormattedTimeToMs( dataStr[i].substring(dataStr[i].indexOf(':') + 1).trim());
				} else if( dataStr[i].indexOf(MEASUREMENT_RECIPE) != -1 )
				{	// measurement recipe
					this.m_measRecipeName = dataStr[i].substring( dataStr[i].indexOf(':') + 1 ).trim() ;
				} else if( dataStr[i].indexOf(MAPPING_RECIPE) != -1)
				{	// mapping recipe
					this.m_mapRecipeName = dataStr[i].substring( dataStr[i].indexOf(':') + 1 ).trim() ;
				} else if( dataStr[i].indexOf(XCOORD) != -1)
				{	// parameters name
					temp = StringUtils.split( dataStr[i], ':');
					// Column 0 is X and column 1 is Y; the names run until the Gof column.
					for( int j = 2; j < temp.length; j++)
					{
						if( temp[j].indexOf(GOF) == -1)
						{
							param = (Parameter[])ArrayUtils.add( param, new Parameter(temp[j].trim()));
						}
						else
						{
							break;
						}
					}
				}
				else 
				{ 	// points
					// create new parameter array
					newparam = new Parameter[ param.length ];
					for( int p = 0; p < param.length; p++)
					{
						newparam[p] = new Parameter(param[p].getName());
					}
					
					// get line
					data = dataStr[i];
					// Row values are split on whitespace, so a value that contains spaces would
					// shift every later column.
					temp = StringUtils.split( data);
					coordX = UtilsLeo.stringToDouble( temp[0]);
					coordY = UtilsLeo.stringToDouble( temp[1]);
					// get value for parameters
					for( int p = 0; p < newparam.length; p++)
					{
						double value = UtilsLeo.stringToDouble( temp[p + 2]);
						newparam[p].setValue( value);
					}
					// The Gof and time columns follow the parameter columns: with 2 parameters,
					// Gof is token 4 and time is token 5.
					gof = UtilsLeo.stringToDouble( temp[2 + newparam.length] );
					timeMapPt = UtilsLeo.convertFormattedTimeToMs( temp[3 + newparam.length] ) / 1000.0;  
					addPoint( coordX, coordY, newparam, gof, timeMapPt);
				}
			}
		}
		catch( Exception ex)
		{
			logger.error( "Problem importing mapping data", ex );
			return false;
		}
		
		return true;
	}
	
	/**
	 * Writes the format read by importTextData: lines split by Constants.SEPARATOR, '*'-prefixed
	 * header lines, a ':'-separated column header, and then one row per point with each value
	 * padded to 16 characters. With no points it returns an empty text.
	 */
	public String exportTextData()
	{
		StringBuffer res = null;
		if( !this.m_dataPts.isEmpty())
		{
			res = new StringBuffer();
			res.append( MAPPING_FILE_TAG);
			res.append( Constants.SEPARATOR);
			int datalen = 16;  // length of each data item in text

			// date
			res.append( '*');
			res.append( MEASURE_DATE_FLAG );
			res.append( this.m_date );
			res.append( Constants.SEPARATOR);
			
			// saved date
			res.append( '*');
			res.append( SAVED_TIME_FLAG);
			res.append( this.m_savedDate);
			res.append( Constants.SEPARATOR);
			
			// measurement time
			res.append( '*');
			res.append( MEASURE_TIME_FLAG);
			// Overwrites the stored measurement time with the last point's time minus the first
			// point's time, so the exported value always depends on point order.
			this.m_measTime = ((MappingPointResults)this.m_dataPts.get(this.m_dataPts.size() - 1)).getTime() -
				((MappingPointResults)this.m_dataPts.get(0)).getTime(); 
			res.append( UtilsLeo.trimDoubleToString( this.m_measTime , 2) );
			res.append( Constants.SEPARATOR);
			res.append( Constants.SEPARATOR);
			
			// measurement recipe
			res.append( '*');
			res.append( MEASUREMENT_RECIPE);
			res.append( this.m_measRecipeName);
			res.append( Constants.SEPARATOR);
			
			// mapping recipe
			res.append( '*');
			res.append( MAPPING_RECIPE);
			res.append( this.m_mapRecipeName);
			res.append( Constants.SEPARATOR);
			
			// parameters name
			Parameter[] param = ((MappingPointResults)this.m_dataPts.get(0)).getParam();
			res.append( StringUtils.rightPad( XCOORD, datalen));
			res.append( ':');
			res.append( StringUtils.rightPad( YCOORD, datalen));
			res.append( ':');
			for( int p = 0; p < param.length; p++)
			{
				res.append( StringUtils.rightPad( param[p].getName(), datalen));
				res.append( ':');
			}
			res.append( StringUtils.rightPad( GOF, datalen));
			res.append( ':');
			res.append( StringUtils.rightPad( TIME, datalen));
			res.append( Constants.SEPARATOR);
			
			// results data
			for( int i = 0, n = this.m_dataPts.size(); i < n; i++)
			{ 
				MappingPointResults p = (MappingPointResults)this.m_dataPts.get(i);
				res.append( StringUtils.rightPad( UtilsLeo.trimDoubleToString(p.getX(), 1), datalen));
				res.append( StringUtils.rightPad( UtilsLeo.trimDoubleToString(p.getY(), 1), datalen));
				Parameter[] po = p.getParam();
				for( int o = 0; o < po.length; o++)
				{
					res.append( StringUtils.rightPad( po[o].getDisplayValue(), datalen));	
				}
				res.append( StringUtils.rightPad( UtilsLeo.trimDoubleToString(p.getGof(), 4), datalen));
				// The time in seconds is converted to milliseconds for formatting.
				res.append( StringUtils.rightPad( UtilsLeo.convertElapsedTime( (long)(p.getTime() * 1000)), datalen));
				res.append( Constants.SEPARATOR);
				
			}
		}
		return res == null ? "" : res.toString();
	}

	/**
	 * Points are stored with cloned parameters, so later changes to the caller's array do not
	 * affect them. A null param array is silently ignored and still reports success.
	 */
	public boolean addPoint( double x, double y, Parameter[] param, double gof, double t)
	{
		boolean success = true;
		if( param != null)
		{
			Parameter[] p = new Parameter[ param.length ];
			try
			{
				for( int i = 0; i < param.length; i++)
				{
					p[i] = (Parameter)param[i].clone();
				}
				 
				this.m_dataPts.add( new MappingPointResults(x, y, p, gof, t));
			}
			catch( CloneNotSupportedException ex )
			{
				logger.error( "Problem cloning - this should never happen", ex);
				success = false;
			}
			catch( Throwable t2 )
			{
				logger.error( "Problem adding point to Mapping results", t2);
				success = false;
			}
		}
		return success;
	}
	
	/**
	 * Returns null when the index is beyond the list, but a negative index throws.
	 */
	public MappingPointResults getDataPoint( int index)
	{
		MappingPointResults res = null;
		if( !this.m_dataPts.isEmpty() && this.m_dataPts.size() > index )
		{
			res = (MappingPointResults)this.m_dataPts.get( index );
		}
		
		return res;
	}
	
	
	/** 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		// The shallow copy shares the point list and range arrays, so each one is replaced below
		// with a fresh copy. With no points, the list object itself remains shared with the
		// original.
		MappingResults result = (MappingResults)super.clone();
		
		if( !this.m_dataPts.isEmpty())
		{
			// data points
			int size = this.m_dataPts.size();
			result.m_dataPts = new ArrayList( size );
			for( int i = 0; i < size ; i++)
			{
				result.m_dataPts.add( ((MappingPointResults)this.m_dataPts.get(i)).clone());
			}
			
			// ranges
			if( this.m_xRange != null )
			{
				result.m_xRange = new double[2];
				result.m_xRange[0] = this.m_xRange[0];
				result.m_xRange[1] = this.m_xRange[1];
			}
			if( this.m_yRange != null )
			{
				result.m_yRange = new double[2];
				result.m_yRange[0] = this.m_yRange[0];
				result.m_yRange[1] = this.m_yRange[1];
			}
			if( this.m_zRange != null)
			{
				result.m_zRange = new double[this.m_zRange.length][2];
				for( int i = 0; i < this.m_zRange.length; i++)
				{
					result.m_zRange[i] = new double[2];
					result.m_zRange[i][0] = this.m_zRange[i][0];
					result.m_zRange[i][1] = this.m_zRange[i][1];
				}
			}
		}
		return result;
	}  
	
	/**
	 * An inner (non-static) class, so each point holds a reference to its enclosing
	 * MappingResults, and serializing a point also serializes that owner.
	 */
	public class MappingPointResults 
		implements Serializable, Cloneable
	{
		// increment the serialVersionUID if new attribute is added
		static final long serialVersionUID = -531582597378707538L;
		
		private double s_x, s_y, s_gof, s_time;
		private Parameter[] s_param;
		
		MappingPointResults( double x, double y, Parameter[] param, double gof, double t)
		{
			 s_x = x;
			 s_y = y;
			 s_gof = gof;
			 s_param = param;
			 s_time = t;
		}
		
		/**
		 * @return Returns the x.
		 */
		public double getX()
		{
			return s_x;
		}
		/**
		 * @return Returns the y.
		 */
		public double getY()
		{
			return s_y;
		}
		/**
		 * @return Returns the gof.
		 */
		public double getGof()
		{
			return s_gof;
		}
		/**
		 * @return Returns the param.
		 */
		public Parameter[] getParam()
		{
			return s_param;
		}
		/**
		 * @return Returns the time.
		 */
		public double getTime()
		{
			return s_time;
		}
		
		/** 
		 * @see java.lang.Object#clone()
		 */
		@Override
		public Object clone()
			throws CloneNotSupportedException
		{
			MappingPointResults res = (MappingPointResults)super.clone();
			// For a null or empty array, the clone keeps the original array reference.
			if( this.s_param != null && this.s_param.length > 0 )
			{
				res.s_param = new Parameter[ this.s_param.length ];
				for( int i = 0; i < this.s_param.length; i++)
				{
					res.s_param[i] = (Parameter)this.s_param[i].clone();
				}
			}
			
			return res;
		}
		
	}

	
	//test
	public static void main(String[] args) 
	{
		Handler.instance().configureLog();
		
		MappingResults mr = new MappingResults();
		
		mr.setMappingRecipe("Mapping_recipe_name");
		mr.setMeasurementRecipe("Meas_recipe_name");
		
		Parameter[] par = new Parameter[2];
		par[0] = new Parameter( "1_Thickness", 100.2d);
		par[1] = new Parameter( "2_Thickness", 1000.1d);
		mr.addPoint( 1.2d, 1.4d, par, 0.5d, UtilsLeo.getCurrentDayTime());
		
		par = new Parameter[2];
		par[0] = new Parameter( "1_Thickness", 110.2d);
		par[1] = new Parameter( "2_Thickness", 1100.1d);
		mr.addPoint( 2.2d, 2.4d, par, 0.5d, UtilsLeo.getCurrentDayTime());
		
		String res = mr.exportTextData();
		System.out.println(res);
		
		// Round trip: the separators are turned into '&', the delimiter importTextData splits on.
		String[] s = StringUtils.split(res, Constants.SEPARATOR );
		
		StringBuffer newres = new StringBuffer();
		for( int i = 0; i < s.length; i++)
		{
			newres.append(s[i] );
			newres.append('&');
		}
		
		System.out.println("Importing results from the text and checking if they are matching");
		MappingResults mr1 = new MappingResults();
		mr1.importTextData(newres.toString());
		System.out.println(mr1.exportTextData());
	}
}
