package lordano.core.Math;

import VisualNumerics.math.DoubleMatrix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Class Statistics
 * <code>Statistics</code> contains the records, and the calculated statistics.
 * Since this implementation allow storing records not based on a common set of datapoints,
 * the purpose of this class, rather than focusing on averages, is to provide
 * an efficient storage of the records.
 */
public class Statistics implements Serializable, Cloneable {
	
	//****************
	// Static members
	//****************
	
	private static Category logger = Category.getInstance(Statistics.class.getName());
	
	//******************
	// Member attributes
	//******************
	
	private static final long serialVersionUID = -9140191266206257759L;
	private String m_name;
	private Vector m_record = new Vector();
	private Vector m_statRecord;

	/**
	 * This index is the list of arrays of integers. The order in the list is that in which the records are added,
	 * while each array of integers corresponds to the position in the record array. It is a mean of taking control
	 * on the records, while always keeping the parameter values i the original order.
	 * The elements in the outer (<code>Vector</code>) arrays represent each of the records added. The members of the element arrays
	 * are two indexes (represented by integers) which grant the access oto the records when in 2d hierarchy.
	 * The first index points to the element in the vector <code>m_record</code>, while the second index points to the element
	 * inside the vector which is pointed by the first index.
	 */
	private List m_recordsIndex = new ArrayList();
	
	private boolean m_ignoreFilmNames = false;
	
	
	/**
	 * Define the free parameter filmName as either significany and thus used to sort records (set the flag to false) or not,
	 * thus simply ignored (set falg to true).
	 * @param flag false/true for the parameter in/significant.
	*/
	public void ignoreFilmNames(boolean flag){
		m_ignoreFilmNames = flag;
	}
	
	/**
	 * This method clones this <code>Statistics</code> object, in order to make data copies 
	 * when performing critical operations on the current object data (set values).
	 */
	@Override
	public Object clone(){
		Statistics clone = null;
		try {
			// super.clone shares every field, so the record, index and statistics vectors are
			// rebuilt below.
			clone = (Statistics) super.clone();
			
			// the vector of Vector(s)
			Vector copy = new Vector(this.m_record.size());
			Iterator it = this.m_record.iterator();
			while (it.hasNext()) {
				Vector record = (Vector)it.next();
				Vector recordCopy = new Vector(record.size());
				Iterator it1 = record.iterator();
				while (it1.hasNext()) {
					Record rec = (Record)it1.next();
					recordCopy.add(rec.clone());
				}
				copy.add(recordCopy);
			}
			clone.m_record = copy;
			
			List indexCopy = new ArrayList(this.m_recordsIndex.size());
			Iterator itx = this.m_recordsIndex.iterator();
			while (itx.hasNext()) {
				indexCopy.add(((int[])itx.next()).clone());
			}
			clone.m_recordsIndex = indexCopy;
			
			// the vector of Vector(s)
			if (this.m_statRecord != null) {
			copy = new Vector(this.m_statRecord.size());
			it = this.m_statRecord.iterator();
			while (it.hasNext()) {
				Vector record = (Vector)it.next();
				Vector recordCopy = new Vector(record.size());
				Iterator it1 = record.iterator();
				while (it1.hasNext()) {
					ParameterStatistics rec = (ParameterStatistics)it1.next();
					recordCopy.add(rec.clone());
				}
				copy.add(recordCopy);
			}
			clone.m_statRecord = copy;
			}
		} 
		catch (CloneNotSupportedException ex){
			logger.error("Problem clonning Statistics class", ex);
		}
		return clone;
	}
	
	public 
	void setName( String inputName )
	{
		this.m_name = inputName;
	}

	public 
	String getName()
	{
		return this.m_name;
	}

	/**
	 * Return the vector containing all the records, but without any indication on their
	 * original order (when records were added). It may be useful for those records whin which the order of fit 
	 * is irrelevant.
	 */
	public 
	Vector getRecords()
	{
		return m_record;
	}

	/**
	 * Return the number of stored recirds.
	 * @return the macimum number of records
	 */
	public
	int getNumberRecords(){
		// This counts the index entries, one per added record, not the number of film-name groups
		// in m_record.
		return m_recordsIndex.size();
	}
	
	/**
	 * Return the record whose index is passed as parameter, and which can be safely considered as the 
	 * record added in the position pointed by the passed <code>int</code>.
	 * E.g., lets consider we inspect the results of a dep scan where the free parameter varied is 
	 * the film name. In case the file names are given in alphabetic order, it is very likely that
	 * they will not be stored in this order into the 2D <code>Vector</code> Statistics.m_record.
	 * Thus if one wants to consider the filmNames sorted as in the plotting window, it is important
	 * to retrieve each parameter by its "logical" position (the one discussed above). This is achieved
	 * by the current method.
	 * @param inIndex
	 * @return the resulting <code>Record</code>
	 */
	public
	Record getRecord(int inIndex){
		Record rc = null;
		try {
			// Indexes at or past the count give null; a negative index throws inside the try, is
			// logged, and also gives null.
			if (inIndex < getNumberRecords() ) {
				// Each index entry is a {outer, inner} pair into m_record, so position inIndex
				// follows the order records were added, not the grouping by film name.
				int[] target = (int[])m_recordsIndex.get(inIndex);
				rc = (Record) ((Vector)m_record.get(target[0])).get(target[1]);
			}
		}
		catch (Exception ex) {
			logger.error("Problem retrieving record: index = "+inIndex, ex);
		}
		
		return rc;
	}
	
	/**
	 * Return the parameters of the last record stored for the given film name, or, when film names
	 * are ignored, of the last record stored.
	 * @param fName the film name
	 * @return the parameters vector, or null if no record has the given film name
	 */
	public
	Vector getLastParameterRecord(String fName)
	{
		if (!m_ignoreFilmNames){
			// Only the first record of each group is checked, since every record in a group has
			// the same film name.
			for (int i = 0, size = m_record.size(); i < size; ++i) {
				Vector list = (Vector) m_record.elementAt(i);
				Record rc = (Record) list.elementAt(0);
			
				// Extraxct only the vectors having the given filmName.
				if ( rc.m_flmName.equals(fName)) {
					return ((Record) list.lastElement()).m_param;
				}
			}
			return null;
		}
		// Extract the last fit_parameter record irrespective of the filmName
		Vector list = (Vector) m_record.elementAt(m_record.size() - 1);
		list.elementAt(0);
		return ((Record) list.lastElement()).m_param;
	}
	

	/**
	 * Remove alla stored data
	 */
	public
	void purgeData(){
		// The index must be cleared together with the records, or its pairs would point into
		// vectors that no longer exist.
		m_record.clear();
		m_recordsIndex.clear();
		if( m_statRecord != null)
			m_statRecord.clear();
	}

	/**
	 * Add a new Statistics record and evaluate Statistics 
	 * from the collection of all the records added so far.
	 */
	public 
	Vector calculate( Vector inputRecord,
					  String filmName,
					  String measName,
					  double[] confLimits,
					  double inputChiSq )
	{
		// Store the new fit record
		storeRecord(new Record(inputRecord, filmName, measName, confLimits, inputChiSq));

		// Compute and update the new statistics matrix 
		return calculateStatRecords();
	}

	/**
	 * Compute the statistics on each of the stored records and output the resulting vector of vectors
	 * which contains the statistics data, for each record .
	 * @return the vector of statistics.
	 */
	private
	Vector calculateStatRecords()
	{
		if ( m_statRecord == null )
			m_statRecord = new Vector();
		else
			m_statRecord.clear();


		// One vector of ParameterStatistics per film-name group, in group order, not in the order
		// records were added.
		for(int i = 0, size = m_record.size(); i<size; ++i) 
			m_statRecord.addElement( computeStatistics((Vector)m_record.elementAt(i)) );
		
		return m_statRecord;
	}

	/**
	 * 
	 * @return flatten vector containing the Statistics
	 */
	public
	Vector getFlatStatRecords(){
		
		Vector returnVect = new Vector();
		
		Vector statRec;
		
		// Statistics are computed lazily when missing or cleared, so a purge followed by this call
		// recomputes them from whatever records are stored.
		if (m_statRecord==null || m_statRecord.isEmpty())
			calculateStatRecords();
			
		for (int i = 0, size = m_statRecord.size(); i<size; ++i) {
			 
			statRec = (Vector) m_statRecord.elementAt(i);

			for (int j=0, size2 = statRec.size(); j<size2; ++j)
				returnVect.addElement( statRec.elementAt(j) );
				
		}
			
		return returnVect;
		
	}
	
	/**
	 * Compute the statistics on each of the stored records and output the resulting vector of vectors
	 * which contains the statistics data, for each record .
	 * @param records vector of records
	 * @return vector of Parameter Statistics.
	 */
	private static
	Vector computeStatistics(Vector records)
	{
		Vector current = new Vector();

		int recordNum = records.size();
		// The parameter count comes from the first record; every record in the group must have at
		// least that many parameters, or elementAt throws below.
		int paramNum = ((Record)records.elementAt(0)).m_param.size();

		double[][] paramArray = new double[recordNum][paramNum];
		double[][] paramArrayTrans = null;

		ParameterStatistics stat = null;
		Vector rcParameters = null;

		// Create array version of table record's parameters 
		for (int i=0; i<recordNum; i++ ) {
			
			rcParameters = ((Record)records.elementAt(i)).m_param;

			for (int j=0; j<paramNum; j++) {
				paramArray[i][j] = ((Parameter)rcParameters.elementAt(j)).getValueNumberWithUnit();
			}
		}

		// After the transpose each row holds one parameter across all records, e.g. 3 records by 2
		// parameters become 2 rows of 3 values.
		paramArrayTrans = DoubleMatrix.transpose(paramArray);

		double[] meanArr   = new double[paramNum];
		double[] sdArr     = new double[paramNum];
		double[] minArr    = new double[paramNum];
		double[] maxArr    = new double[paramNum];
		double[] medianArr = new double[paramNum];

		// Compute statistics on the transposed arrays
		for (int i=0; i<paramNum; i++) {
			meanArr[i]   = VisualNumerics.math.Statistics.average( paramArrayTrans[i] );
			sdArr[i]     = VisualNumerics.math.Statistics.standardDeviation( paramArrayTrans[i] );
			minArr[i]    = VisualNumerics.math.Statistics.minimum( paramArrayTrans[i] );
			maxArr[i]    = VisualNumerics.math.Statistics.maximum( paramArrayTrans[i] );
			medianArr[i] = VisualNumerics.math.Statistics.median( paramArrayTrans[i] );

			stat = new ParameterStatistics();

			stat.mean     = meanArr[i];
			stat.std      = sdArr[i];
			stat.minValue = minArr[i];
			stat.maxValue = maxArr[i];
			stat.median   = medianArr[i];
			
			String paramName = ((Parameter)((Record)(records.elementAt(0))).m_param.elementAt(i)).getName();
			// The name joins parameter and film name, e.g. parameter d with film A gives d_A,
			// keeping names distinct across groups.
			stat.paramName = paramName + "_" + ((Record)records.elementAt(0)).m_flmName;

			stat.signDigit = ((Parameter)((Record)(records.elementAt(0))).m_param.elementAt(i)).getUnitAdjustedSD();

			current.addElement( stat );
		}

		return current;
	}

	/**
	 * Add a new record indexed by the parameter filmName
	 * @param inputRecord
	 * @param filmName
	 * @param measName
	 * @param confLimits
	 * @param inputChiSq
	 */
	
	public
	void addRecord( 	Vector inputRecord,
						String filmName,
						String measName,
						double[] confLimits,
						double inputChiSq)
	{
		
		storeRecord(new Record (inputRecord, filmName, measName, confLimits, inputChiSq));
		m_statRecord = null;
	
	}

	/**
	 * 
	 * @param recordToAdd
	 */
	
	private
	void storeRecord(Record recordToAdd){
		
		// Create a new indexes pair, to be associated with the new record added to the list
		int[] recList = new int[2];
		
		// Create a new record for a new filmName when none are present
		if( m_record.isEmpty() ){
			Vector newRec = new Vector();
			newRec.addElement( recordToAdd );
			m_record.add( newRec );
			
			// Update the 2d index vector recording the relationship between list order (index in X) and record order
			recList[0] = 0;
			// The first record ever stored opens group 0 at position 0.
			recList[1] = 0;

		}
		else{
			// Gets the number of records currently present
			int k = m_record.size();
	
			// Look for a previous record with the samone name as the one newly added
			if ( !m_ignoreFilmNames ) { // Match the name if entitled to

				int i = 0;
				boolean already_saw = false;
				// The search stops at the first group whose film name matches; at most one group
				// can match because new names always open a new group.
				while( i < k && !already_saw ){

					// Cheks if the filmName of the Record and the one of the recoRd to be added match
					Vector oldRec = ((Vector) m_record.elementAt(i));
					String name =  ((Record) oldRec.elementAt(0)).m_flmName;
					
					// same filmName is present
					if(name.equals(recordToAdd.m_flmName)){
						
						// the record is added to the vector corresponding to the oldRec filmName
						oldRec.add(recordToAdd);
						
						// Update the 2d index vector recording the relationship between list order (index in X) and record order
						recList[0] = i;
						// Get the current size of the vector, last position will give its index
						recList[1] = oldRec.size()-1;						
					
						already_saw = true;
						
					}
					
					i++;
					
				}

				// Filmname not yet present.
				if( !already_saw ){
					// Create a new Vector reference to add to the outer vector
					Vector newRec = new Vector();
					// Add the record
					newRec.addElement( recordToAdd );
					// Add the record reference to the outher Vector
					m_record.add( newRec );
					
					// Update the 2d index vector recording the relationship between list order (index in X) and record order
					recList[0] = m_record.size()-1;
					recList[1] = 0;
				}
			}
			// filmName is ignored then, add the current record to the current vector
			else{
				// With film names ignored, every record goes into the last group, whatever its
				// film name.
				Vector oldRec = (Vector) m_record.elementAt(k-1);
				oldRec.add(recordToAdd);

				// Update the 2d index vector recording the relationship between list order (index in X) and record order
				recList[0] = k-1;
				recList[1] = oldRec.size()-1;
			}
		}
		
		// push back the indexes vector in the list
		m_recordsIndex.add(recList);
	}
	
	//***************
	// Inner Classes
	//***************

	public
	class Record implements Serializable, Cloneable{

		private static final long serialVersionUID = 4458395044694997812L;

		public String m_flmName;
		public String m_measName;
		
		public Vector m_param;
		public double m_confLimits[];
		public double m_chiSq;

		public
		Record( Vector inputRecord,
						   String filmName,
						   String measName,
						   double[] confLimits,
						   double inputChiSq
		)
		{
			m_flmName = filmName;
			// The parameter vector is kept by reference, not copied; clone is what makes a
			// separate copy.
			m_param = inputRecord;
			m_measName = measName;
			
			m_confLimits = confLimits;
			m_chiSq = inputChiSq;
		}
		
		/**
		 * 
		 * @return the parameters, or null when there are none
		 */
		public 
		Parameter[] getParameters()
		{
			Parameter[] params = null;

			// An empty parameter vector gives null, not an empty array, while getParameterNames
			// gives an empty array in that case.
			if ( m_param != null && m_param.size()>0 ) {
				int size = m_param.size();

				params = new Parameter [size];
				for (int i=0; i<size; i++)
					params[i] = (Parameter) m_param.get(i);
			}

			return params;
		}

		/**
		 * 
		 * @return the parameter names, or null when there are no parameters
		 */
		public 
		String[] getParameterNames()
		{
			String[] names = null;
			if( m_param != null ){
				int size = m_param.size();

				names = new String[size];
				for (int i=0; i<size; i++)
					names[i] = ((Parameter) m_param.get(i)).getName();
			}

			return names;    
		}
		
		/**
		 * This method clones this <code>Record</code> object, in order to make data copies 
		 * when performing critical operations.
		 * The parameters vector is copied element by element.
		 */
		@Override
		public Object clone(){
			Record clone = null;
			try {
				clone = (Record) super.clone();
				int size = this.m_param.size();
				Vector<Parameter> copy = new Vector<Parameter>(size);
				// Cloning requires m_param to be non-null, unlike getParameterNames, which accepts
				// null.
				for (Parameter p : (Vector<Parameter>)this.m_param) {
					copy.add((Parameter)p.clone());
				}
				clone.m_param = copy;
			} 
			catch (CloneNotSupportedException ex){
				logger.error("Problem clonning Record class", ex);
			}
			return clone;
		}
	}

}
