package lordano.core.Ellipsometry;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.utils.UtilsLeo;
import lordano.utils.parse.FileReadException;
import lordano.utils.parse.FileReaderHelper;

/**
 * Compensator/retarder data class.  The class can be initialized with retardation values
 *  from measurements (such as from a system compensator calibration), or the retardation
 *  data can be generated from the built-in quartz or MgF2 refractive index tables for a
 *  given retardation at a main wavelength.
 */
public class Retarder implements Serializable, Cloneable
{
	// Unique identifier for serialization
	static final long serialVersionUID = 4882855795546512418L;

	/** Logging category */
	private static Category logger = Category.getInstance("lordano.core.Ellipsometry.Retarder");

	// Name of the XML element created to read/write this object
	public static final String XML_ELEMENT_NAME = "Retarder";

	// Quartz  comp/retarder type with a data table built into this class
	public static final int QUARTZ   = 0;

	// MgF2  comp/retarder type with a data table built into this class
	public static final int MGF2     = 1;

	// Known comp/retarder types
	public static final String TYPES[] = { "Quartz", "MgF2"};
	
	/**
	 * Valid wavelength span in nanometres for each type, indexed by QUARTZ and MGF2. The tables
	 * below use microns over the same spans (0.193 to 2.010 is wider than the quartz range shown
	 * here).
	 */
	public static final double RANGES_NM[][] = {	{193.0, 1528.0},	// Quartz
													{121.0, 6060.0} };	// MgF2
													

	// THE MgF2 TABLE
	private static double  mgF2Table[][] = {
		// wavelength		ordinaryRefractionIndex			extraordinaryRefractionIndex
		{	0.121,				1.6275,							1.632				},
		{	0.130,				1.5560,							1.568				},
		{	0.140,				1.5095,							1.523				},
		{	0.150,				1.4800,							1.494				},
		{	0.160,				1.4610,							1.475				},
		{	0.170,				1.4475,							1.4615				},
		{	0.180,				1.4390,							1.4530				},
		{	0.190,				1.4305,							1.4440				},
		{	0.200,				1.42309,						1.43657				},
		{	0.220,				1.41291,						1.42608				},
		{	0.248,				1.40334,						1.41618				},
		{	0.257,				1.40094,						1.41370				},
		{	0.266,				1.39896,						1.41164				},
		{	0.280,				1.39620,						1.40877				},
		{	0.300,				1.39298,						1.40543				},
		{	0.330,				1.38930,						1.40160				},
		{	0.337,				1.38858,						1.40085				},
		{	0.350,				1.38739,						1.39961				},
		{	0.355,				1.38699,						1.39920				},
		{	0.400,				1.38387,						1.39594				},
		{	0.546,				1.37860,						1.39040				},
		{	0.700,				1.37608,						1.38782				},
		{	1.087,				1.37306,						1.38464				},
		{	1.5152,				1.37071,						1.38214				},
		{	2.0,				1.36784,						1.37907				},
		{	2.5,				1.36426,						1.37525				},
		{	3.0303,				1.35966,						1.37033				},
		{	3.5714,				1.35402,						1.36429				},
		{	4.0,				1.34883,						1.35873				},
		{	4.5455,				1.34125,						1.35060				},
		{	5.0,				1.33404,						1.34288				},
		{	5.5556,				1.32406,						1.33217				},
		{	6.06,				1.31378,						1.32114				}
	};

	// THE QUARTZ TABLE
	private static double  quartzTable[][] = {
		// wavelength		ordinaryRefractionIndex			extraordinaryRefractionIndex
		{	0.193,				1.66091,						1.67455				},
		{	0.213,				1.63224,						1.64452				},
		{	0.222,				1.62238,						1.63427				},
		{	0.226,				1.61859,						1.63033				},
		{	0.244,				1.60439,						1.61562				},
		{	0.248,				1.60175,						1.61289				},
		{	0.257,				1.59620,						1.60714				},
		{	0.266,				1.59164,						1.60242				},
		{	0.280,				1.58533,						1.59589				},
		{	0.308,				1.57556,						1.58577				},
		{	0.325,				1.57097,						1.58102				},
		{	0.337,				1.56817,						1.57812				},
		{	0.351,				1.56533,						1.57518				},
		{	0.355,				1.56463,						1.57446				},
		{	0.400,				1.55772,						1.56730				},
		{	0.442,				1.55324,						1.56266				},
		{	0.458,				1.55181,						1.56119				},
		{	0.488,				1.54955,						1.55885				},
		{	0.515,				1.54787,						1.55711				},
		{	0.532,				1.54690,						1.55610				},
		{	0.590,				1.54421,						1.55333				},
		{	0.633,				1.54264,						1.55171				},
		{	0.670,				1.54148,						1.55051				},
		{	0.694,				1.54080,						1.54981				},
		{	0.755,				1.53932,						1.54827				},
		{	0.780,				1.53878,						1.54771				},
		{	0.800,				1.53837,						1.54729				},
		{	0.820,				1.53798,						1.54688				},
		{	0.860,				1.53724,						1.54612				},
		{	0.980,				1.53531,						1.54409				},
		{	1.064,				1.53410,						1.54282				},
		{	1.320,				1.53068,						1.53922				},
		{	1.550,				1.52761,						1.53596				},
		{	2.010,				1.52073,						1.52863				}
	};

	/**
	 * Kept sorted ascending and parallel to m_data: entry i is the wavelength of data point i.
	 * findIndex binary-searches this array, so both must change together.
	 */
	private double[] m_lamList;  // Wavelength list for retardation values saved (microns)
	private ArrayList m_data;    // Array of DataPoint objects (wavelength and retardation)


	/** Constructor that sets all parameters to uninitialized values */
	public Retarder()
	{
	}

	/** Constructor for generating retardation layer data based on the built-in tables
	 * @param type Retarder.QUARTZ or Retarder.MGF2
	 * @param angleDeg The retardation (degrees) at the main wavelength
	 * @param wavelength The main wavelength at which the comp/retarder is used to calibrate.
	 */
	public Retarder(int type, double angleDeg, double wavelength)
	{
		// Initialize everything...
		initData(type, angleDeg, wavelength);
	}

	/** Initialize the wavlengthList, etc, class level variables based on other parameters.
	 * The generated DataPoint objects are stored in the class (private ArrayList m_data).
	 * Wavelength is in micrometers.
	 * @param type Retarder.QUARTZ or Retarder.MGF2
	 * @param angleDeg The retardation (degrees) at the main wavelength
	 * @param wavelength The main wavelength at which the comp/retarder is used to calibrate.
	 */
	private void initData(int type, double angleDeg, double wavelength)
	{
		// Get the wavelengthList
		if (type == QUARTZ)
		{
			// Only QUARTZ and MGF2 are handled. Any other type leaves m_lamList and m_data unset,
			// and the findIndex call below fails.
			m_data = new ArrayList(quartzTable.length);
			m_lamList = new double[quartzTable.length];
			
			  // Initialize the wavelength list
			   for( int i=0; i < quartzTable.length; i++ )
			{
				   // m_lamList must be filled before findIndex, which searches it. Its order
				   // matches the table rows, so buildDataPoints can use index i for both.
				   m_lamList[i] = quartzTable[i][0];
			}
		}
		else if (type == MGF2)
		{
			m_data = new ArrayList(mgF2Table.length);
			m_lamList = new double[mgF2Table.length];
			
			  // Initialize the wavelength list
			   for( int i=0; i < mgF2Table.length; i++ )
			{
				   m_lamList[i] = mgF2Table[i][0];
			}
		}

		// Use the wavelength list to find index or indices to use for calculating
		// thickness of compensator for specified wavelength.
		int indexInArray0 = findIndex(wavelength);
		// A value of -1 means an exact hit or a clamped end, so no interpolation is needed.
		int indexInArray1 = -1;
		// We didn't find the index, so get lower and upper indices for interpolation
		if (indexInArray0 < 0)
		{
			// binarySearch gave -(insertion point) - 1. Because findIndex clamps out-of-range
			// values, the insertion point here is at least 1. That makes index1 = index0 - 1 a
			// valid lower row.
			indexInArray0 = Math.abs(indexInArray0 + 1);
			indexInArray1 = indexInArray0 - 1;
		}
		
		double no = 0.0;
		double ne = 0.0;
		// This is the easy case
		if (indexInArray1 < 0)
		{
			// The table value is used directly. A wavelength outside the table takes the indices
			// of the nearest end row.
			if (type == QUARTZ) {
				no = quartzTable[indexInArray0][1];
				ne = quartzTable[indexInArray0][2];
			}
			else {
				no = mgF2Table[indexInArray0][1];
				ne = mgF2Table[indexInArray0][2];
			}
		}
		else
		{
			// Linear interpolation between rows index1 and index0, done separately for no and ne.
			// For example, quartz at 0.6 is 0.590 + 0.010 * (0.633 - 0.590)/... in λ, giving a
			// value between rows 0.590 and 0.633.
			if (type == QUARTZ) {
				// interpolate for the no term
				no =  quartzTable[indexInArray1][1] +
									(quartzTable[indexInArray0][1] -  quartzTable[indexInArray1][1]) *
									(wavelength - quartzTable[indexInArray1][0]) / (quartzTable[indexInArray0][0] - quartzTable[indexInArray1][0]);
				// interpolate for the ne term
				ne =  quartzTable[indexInArray1][2] +
						(quartzTable[indexInArray0][2] -  quartzTable[indexInArray1][2]) *
						(wavelength - quartzTable[indexInArray1][0]) / (quartzTable[indexInArray0][0] - quartzTable[indexInArray1][0]);
			}
			else {
				// interpolate for the no term
				no =  mgF2Table[indexInArray1][1] +
									(mgF2Table[indexInArray0][1] -  mgF2Table[indexInArray1][1]) *
									(wavelength - mgF2Table[indexInArray1][0]) / (mgF2Table[indexInArray0][0] - mgF2Table[indexInArray1][0]);

				// interpolate for the ne term
				ne =  mgF2Table[indexInArray1][2] +
						(mgF2Table[indexInArray0][2] -  mgF2Table[indexInArray1][2]) *
						(wavelength - mgF2Table[indexInArray1][0]) / (mgF2Table[indexInArray0][0] - mgF2Table[indexInArray1][0]);
			}
		}
		
		// Convert the angle to radians
		double angleRadians =  Math.toRadians(angleDeg);
		
		// Thickness giving the requested retardation at the main wavelength
		double thickness = angleRadians * wavelength / (2 * Math.PI * Math.abs(no - ne));
		
		// Thickness follows from δ = 2π·|no − ne|·d/λ. For quartz at 0.633 with 90°, |Δn| =
		// 0.00907, so d = (π/2)·0.633/(2π·0.00907) ≈ 17.4 microns.
		buildDataPoints(type, thickness);
	}

	/** This method is passed the retarder type and thickness, then it calculates the data point
	 * for each wavelength of the list from the type's table and saves it in the class list
	 *
	 * @param type Retarder.QUARTZ or Retarder.MGF2
	 * @param d The thickness of the retarder
	 */
	private void buildDataPoints(int type, double d)
	{
		/*  Run though wavelength array to generate data */
		for (int i = 0; i < m_lamList.length; i++) {
			// Row i of the type's table must match m_lamList[i]. This holds only when the list was
			// just built from that table in initData.
			double r = 0;
			if (type == QUARTZ) {
				r = phaseDegrees(d, quartzTable[i][1], quartzTable[i][2], m_lamList[i]);
			} else {
				r = phaseDegrees(d, mgF2Table[i][1], mgF2Table[i][2], m_lamList[i]);
			}
			m_data.add( new DataPoint(m_lamList[i], r) );
		}
	}

	/**
	 * This function determines phase shift in degrees
	 *
	 * @param d    Compensator thickness
	 * @param n1   Ordinary index of refraction (real part)
	 * @param n2   Extraordinary index of refraction (real part)
	 * @param lam  Wavelength
	 * @return     Phase retardation in degrees
	 */
	private static double phaseDegrees( double d, double n1, double n2, double lam )
	{
	   double ang, del, K;

	   // d and lam must be in the same unit (microns here); the result depends only on their
	   // ratio.
	   K = 2 * Math.PI/lam;
	   del = K * (Math.abs(n1 - n2) * d);
	   // Only one 2π is subtracted. A phase between 2π and 4π wraps into range, but a phase of 4π
	   // or more stays above 360°. Exactly 2π becomes 0.
	   if( del == Math.PI * 2 ) del = 0.0;
	   if (del > Math.PI * 2) del = del - Math.PI * 2;
	   ang = del * (180.0/Math.PI);
	   return ang;
	}

	/** Search the wavelength list for specified wavelength (double), if found, return array index.
	 * Wavelengths outside the list give the index of the nearest end; otherwise, if not found,
	 * the result of Arrays.binarySearch (-(insertion point) - 1) is returned.
	 * Wavelength value is in micrometers.
	 * @param wl The wavelength (double, microns) to seek
	 * @return The index of the wavelength[] where the wavelength was found, or a negative value
	 */
	private int findIndex(double wl)
	{
		// Out-of-range wavelengths return an end index, which is always non-negative, so callers
		// take the exact-hit path and use the end value unchanged.
		int index = 0;
		// We will interpolate towards one of the ends of the list depending on which side the
		// specified wavelength is.  We do not use anything outside acceptable parameters anyway.
		if (wl < m_lamList[0])
			index = 0;
		else if (wl > m_lamList[m_lamList.length-1])
			index = m_lamList.length - 1;
		else
		{
			// This requires m_lamList to be ascending. Unsorted input from setRetardation or
			// importXML gives undefined indices.
			index = Arrays.binarySearch(m_lamList, wl);
		}
		return index;
	}

	/** Get a retardation value for a specified wavelength.  If the retardation value is
	 * not found for the wavelength, it returns the linear interpolation. Retardation
	 * is returned in degrees.
	 * 
	 * @param wavelength Wavelength in microns
	 * @return The retardation in degrees
	 */
	public double getRetardation(double wavelength)
	{
		double ratio = 0;
		// Use the wavelengthList to find index or indices to use for return value
		int indexInArray0 = findIndex(wavelength);
		// Exact hits and clamped wavelengths return a stored value without changing state.
		if (indexInArray0 >= 0)
			ratio = ((DataPoint) m_data.get(indexInArray0)).getRetardation2();
		else
		// We didn't find the index, so get lower (index1) and upper (index0)
		// indices for interpolation
		{
			// index0 is the upper neighbour and index0 - 1 the lower one. index0 ≥ 1 because
			// out-of-range input never reaches here.
			indexInArray0 = Math.abs(indexInArray0 + 1);
			double retardation0 = ((DataPoint) m_data.get(indexInArray0)).getRetardation2();
			double retardation1 = ((DataPoint) m_data.get(indexInArray0-1)).getRetardation2();

			double wavelength0 = ((DataPoint) m_data.get(indexInArray0)).getWavelength();
			double wavelength1 = ((DataPoint) m_data.get(indexInArray0 - 1)).getWavelength();

			// A step of more than 180° between neighbours is taken as the phase wrapping past
			// 360°, so the shorter way round is used.
			double delta = retardation0 - retardation1;
			boolean wrapped = Math.abs(delta) > 180.0;
			if (delta > 180.0) delta -= 360.0;
			else if (delta < -180.0) delta += 360.0;

			// This is the interpolated offset above retardation1, not a slope. For example, at a
			// wavelength halfway between 30° and 40° it is 5, and ratio is 35.
			double slope = (wavelength - wavelength1) * delta / (wavelength0 - wavelength1);

			// We did the interpolation, so make a datapoint for this and save it in our
			// list.
			ratio = slope + retardation1;
			if (wrapped) {
				if (ratio < 0.0) ratio += 360.0;
				else if (ratio >= 360.0) ratio -= 360.0;
			}
			// The interpolated point is cached, so this getter mutates the object. The m_data
			// insert and the m_lamList rebuild below must both happen, at the same index, to keep
			// the two lists parallel and sorted.
			m_data.add(indexInArray0, new DataPoint(wavelength, ratio));
			// Since we now have an extra wavelength, we have to adjust our index as well.
			double[] wavelengthlist1 = new double[m_lamList.length + 1];
			// Build a new list, then assign the reference.
			System.arraycopy(m_lamList, 0, wavelengthlist1, 0, indexInArray0);
			wavelengthlist1[indexInArray0] = wavelength;
			// This copies the tail after the new entry. Its length is old length − index0.
			System.arraycopy(m_lamList, indexInArray0 , wavelengthlist1, indexInArray0 + 1, wavelengthlist1.length - indexInArray0 - 1);
			m_lamList = new double[wavelengthlist1.length];
			System.arraycopy(wavelengthlist1, 0, m_lamList, 0, wavelengthlist1.length);
		}
		return ratio;
	}

	/**
	 * Set specific retardation values for each wavelength (e.g. calibrate with data collected)
	 * Data must be in degrees and wavelength in micrometers (microns)
	 */
	public void setRetardation(double wls[], double rets[])
	{
		// wls must be ascending, because findIndex binary-searches it. rets must be at least as
		// long as wls. An empty array makes later lookups fail on m_lamList[0].
		m_data = new ArrayList(wls.length);
		m_lamList = new double[wls.length];
		for (int i=0; i < wls.length; i++)
		{
			m_data.add(new DataPoint(wls[i], rets[i]));
			m_lamList[i] = wls[i];
		}
	}

	/** Load retardation data from data file.  File should not have any headings,
	 * but be in WL/Ret pairs, the pairs separated by an '&' and the values of a pair
	 * by whitespace.
	 *
	 * @param dataFile The data file to load
	 * @return boolean true = all went OK, false means something was wrong with the file format
	 */
	public boolean loadRetardation(File dataFile)
   {
	      // The current data is replaced only after every pair parses, so any failure leaves the
	      // previous retardation data in place.
	      boolean result = true;

	      try {

      		  // Get the data into string form
	      		  String fileData = FileReaderHelper.readFileToString(dataFile);

	      		  // Break it into WL / Ret pairs
	      		  String[] dataPoints = StringUtils.split(fileData, '&');

	      		  // Empty tokens between consecutive '&' are dropped by StringUtils.split, so they
	      		  // do not produce zero entries.
	      		  double wls[] = new double[dataPoints.length];
	      		  double rets[] = new double[dataPoints.length];

	      		  // Handle each wl/ret pair
	      		  for (int i=0; i < dataPoints.length; i++)
	      		  {
	      			  // A pair with fewer than two values throws ArrayIndexOutOfBoundsException.
	      			  // The generic catch below turns that into a false return.
	      			  String data[] = StringUtils.split(dataPoints[i]);

	      			  wls[i] = UtilsLeo.stringToDouble(data[0]);
	      			  rets[i] = UtilsLeo.stringToDouble(data[1]);
	      		  }

	      		  // Apply the WL/Ret values
	      		  this.setRetardation(wls, rets);
	      }
			catch (FileReadException e)
			{
				// Returns at once. The other failures fall through to the shared return with
				// result false.
				logger.error("Problem reading file", e);
				return false;
			}
	      catch (NumberFormatException nfe)
   	   {
		   logger.error("Problem parsing file data", nfe);
   	      result = false;
   	   }
         catch (Exception e)
   	   {
		   logger.error("Problem reading or parsing compensator data file");
   	      result = false;
   	   }
   	      return result;
   }

	/**
	* Export all object data to an XML element for later import
	* @return An org.jdom.Element with all data for this object
	*/
   public Element exportXML()
   {
	   Element elem = new Element(XML_ELEMENT_NAME);
	   // -------------------------------------------------------------------------
	   // Save the list of wavelengths used in generating the retardation data
	   // -------------------------------------------------------------------------
	   Element wavelengthList = new Element("wavelengthList");
	   StringBuffer sb = new StringBuffer();
	   int i = 0;
	   // Values are written comma-separated with no trailing comma. importXML splits on ',' to
	   // read them back.
	   while (i < m_lamList.length)
	   {
		   sb.append(String.valueOf(m_lamList[i]));
		   if (i != (m_lamList.length - 1))
			   sb.append(",");
		   i++;
	   }
	   wavelengthList.setText(sb.toString());
	   elem.addContent(wavelengthList);

	   // -------------------------------------------------------------------------
	   // Save the wavelength and retardations used in generating the retardation data
	   // -------------------------------------------------------------------------
	   Element data = new Element("data");
	   // Cached interpolated points from getRetardation are exported too, in the same order as the
	   // wavelength list.
	   int size = m_data.size();
	   for (int j=0; j < size; j++)
	   {
		   data.addContent(((DataPoint) m_data.get(j)).toXML());
	   }
	   elem.addContent(data);

	   return elem;
   }

   /**
	* Import all class data from an XML element
	* @return boolean True if import went well, false otherwise
	*/
   public boolean importXML(Element elem)
   {
	   boolean result = true;
	   // -------------------------------------------------------------------------
	   // Get the wavelengths involved in the measured data
	   // -------------------------------------------------------------------------
      try {
		   // -------------------------------------------------------------------------
      	  // Get the wavelengths from the wavelengthList and format as a double[]
		   // -------------------------------------------------------------------------
      	  Element wavelengthList = elem.getChild("wavelengthList");
      	  String wavelengths = wavelengthList.getTextTrim();
      	  String wlStr[] = StringUtils.split(wavelengths, ',');
      	  // m_lamList is replaced before the data points parse. A failure later on leaves the new
      	  // wavelengths paired with the old or partial m_data.
      	  m_lamList = new double[wlStr.length];

      	  for (int i=0; i < wlStr.length; i++)
      	  {
				m_lamList[i] = UtilsLeo.stringToDouble(wlStr[i]);
      	  }

		   // -------------------------------------------------------------------------
      	  // Get the wavelengths and experimental retardations for points on page
		   // -------------------------------------------------------------------------
      	  Element data = elem.getChild("data");
      	  // The number of DataPoint children is not checked against the wavelength count, but
      	  // lookups assume the two are equal.
      	  List children = data.getChildren("DataPoint");
      	  m_data = new ArrayList(children.size());
      	  Iterator i = children.iterator();
		while (i.hasNext()) {
			DataPoint dp = new DataPoint();
			// The first bad point ends the import with false; points added so far stay in m_data.
			result = dp.importXML2((Element) i.next());
			if (result == true) {
				m_data.add(dp);
			}
			else
				return false;
		}
      }
      catch (Exception e)
      {
		   logger.error("Problem parsing import XML", e);
		   result = false;
      }
	   return result;
   }
   
   /** This nested class holds data points for the comp/retarder calculator
    */
   final class DataPoint implements Serializable, Cloneable
   {
   	// Unique identifier for serialization
		static final long serialVersionUID = 7441985876152084219L;
		
		/** Wavelength in microns */
   	 private double wl;
   	 /** Retardation at wavelength (degrees) */
   	 private double retardation;

   	 /** Default constructor */
   	 DataPoint()
   	 {
   		 // Do nothing
   	 }

   	 /** Constructor takes wavelength and retardation */
   	 DataPoint(double wavelength, double ret)
   	 {
   		// Wavelength is in microns and retardation in degrees, as everywhere else in Retarder.
   		wl = wavelength;
   		retardation = ret;
   	 }

   	 /** Get the wavelength */
   	 final double getWavelength()
   	 {
   		 return wl;
   	 }

   	 /** Get the retardation */
   	 final double getRetardation2()
   	 {
   		 return retardation;
   	 }

		// -------------------------------------
		// XML Serialize this object's properties
		// -------------------------------------
		final Element toXML()
		{
			Element theXML = new Element("DataPoint");
			theXML.addContent(new Element("wavelength").setText(String.valueOf(wl)));
			theXML.addContent(new Element("retardation").setText(String.valueOf(retardation)));
			return theXML;
		}

		// --------------------------------------------------------
		// Deserialize this object's properties from a provided XML
		// --------------------------------------------------------
		final boolean importXML2(Element theXML)
		{
			boolean result = true;

			try {
				// A missing child makes the parse fail, which is logged and reported as false
				// rather than thrown.
				wl = UtilsLeo.stringToDouble(theXML.getChildTextTrim("wavelength"));
				retardation = UtilsLeo.stringToDouble(theXML.getChildTextTrim("retardation"));
			} catch (Exception e) {
				logger.error("Problem importing XML data", e);
				result = false;
			}

			return result;
		}
   }

	public static void main(String[] args) {
		// This is a 90° quartz plate at 0.632 microns. Each lookup below that falls between table
		// rows inserts a cached point.
		final Retarder qComp = new Retarder(Retarder.QUARTZ, 90.0, 0.632);

		// Get and print the retardation at 7, 6, 5 amd 4 * 100nm
		double ret = qComp.getRetardation(0.700);
		// print adds no line break, so all four results appear on one line.
		System.out.print("Retardation at 700= " + ret);
		ret = qComp.getRetardation(0.600);
		System.out.print("Retardation at 600= " + ret);
		ret = qComp.getRetardation(0.500);
		System.out.print("Retardation at 500= " + ret);
		ret = qComp.getRetardation(0.400);
		System.out.print("Retardation at 400= " + ret);
	}
}
