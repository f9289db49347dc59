package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * <p>A tabular optical material is defined at wavelengths by a
 * table of values, each defined by an (n,k) pair.  This means an
 * entry in the table can be visualized as</p>
 *<pre>            Row
 *    -----------------------------
 *    |  m_lam | m_param1 | m_param2|
 *    -----------------------------
 *    | 4.0E-7 | 1.455678 | 0.00    |
 *    -----------------------------
 *        :        :           :
 * </pre>
 *
 * <p>where m_lam is a double value and m_param1 and m_param2 are the
 * n and k Parameters.  Each row is internally represented by an
 * instance of the mutable class <code>Tabular.Row</code>.</p>
 *
 * <p>The data structure for each instance is a simple
 * <code>Vector</code> of <code>Tabular.Rows</code>, kept in strict
 * order of wavelength.  The <code>Tabular.Rows</code> are referenced
 * by their position in the Vector.</p>
 *
 * <p>To iterate through the optical material table in order, a
 * cursor is maintained by <code>getFirst</code> and
 * <code>getNext</code>.</p> */

public final class Tabular extends Material implements Cloneable
{
  static final long serialVersionUID = 1820492437986065728L;

  /** Parameter number of the refractive index n */
  public static final int N = 0;
  /** Parameter number of the extinction coefficient k */
  public static final int K = 1;

  /** Set up a logging category */
  private static Category logger =
  Category.getInstance("lordano.core.Ellipsometry.Tabular");

  private Vector m_table = new Vector();
  private transient int cursor;

  /**
   * An internal optimization -- this is used by findIndex() to
   * cache a weighted guess of where in the table we should start
   * looking to satisfy a lookup request.
   */
  private transient int cachedIndex = 0;

  /**
   * Just set the cursor to -1.
   */
  public Tabular() {
    // just in case anyone uses just the default constructor
    // and never calls importMaterial(), initDefaultMaterial()
    // or initDefaultMaterial(OptCnst)
    cursor = -1;
  }

  public Tabular(Material mtl) {
    this();
    importMaterial(mtl);
  }

  public final void importMaterial(Material mtl) {
    if (mtl != null) {
      super.importMaterial(mtl);
      
      // Importing replaces any existing rows; the cache and cursor are reset because they point
      // into the old table.
      if (!m_table.isEmpty()) {
				m_table = new Vector();
				cachedIndex = 0; 
				cursor = -1;
      }
      
      if (mtl instanceof Tabular) {
				int size = mtl.size();
				for (int i = 0; i < size ; i++) {
					// Rows of a Tabular source are shared, not copied, so later parameter changes
					// affect both materials.
					m_table.add(((Tabular)mtl).getRow(i));
				}
      } else {
				Wavelength[] wav = mtl.getWavelengths();
				for (int i = 0; i < wav.length; i++) {
					// A non-tabular source is sampled at its own wavelengths through calOC.
					add(wav[i], mtl.calOC(wav[i]));
				}
      }
    }
  }

  public final void initDefaultMaterial() {
    Wavelength[] wav = super.getWavelengths();
	
    int size = wav.length;
    for (int i = 0; i < size; i++) {
      add(wav[i], new OptCnst(OptCnst.RI_O,1.5,0));
    }
  }

  public final void initDefaultMaterial(OptCnst oc) {
    Wavelength[] wav = super.getWavelengths();
    int size = wav.length;
    for (int i = 0; i < size; i++) {
      add(wav[i],new OptCnst(oc));
    }
  }

  /** Implemented from Material superclass */
  public final String getMaterialType() { return "Tabular"; }

  /**
   * Apply a linear interpolation of the complex refractive index
   * value specified by the two rows at the specified wavelength.
   */
  private static Complex interpolateRow(Row r1,
																				Row r2,
																				double wavelength) {
    double lambda1 = r1.m_lam;
    double delta = r2.m_lam - lambda1;

    Complex nu = new Complex(r2.m_e1,r2.m_e2);
    Complex ref = new Complex(r1.m_e1,r1.m_e2);
    // Linear interpolation in the complex plane: ref + (nu - ref) * (lambda - lambda1) / delta.
    // Example: rows at 400 and 500 holding 1.4 and 1.6; lambda 450 gives 1.4 + 0.2*50/100 = 1.5.
    // Rows of equal wavelength would give delta 0.
    Complex opticalCnst = nu.subtract(ref).multiply(wavelength - lambda1);
    return ref.add(opticalCnst.divide(delta));
  }

  /**
   * Make sure the table has all of its values updated to reflect any
   * parameter changes.  */
  public final void refresh() {
    if (!m_table.isEmpty()) {
      for (Iterator itr = m_table.iterator(); itr.hasNext();) {
				((Row)itr.next()).refresh();
      }
    }
  }

  /** Implemented from Material superclass */
  public final OptCnst calOC(Wavelength wavelength) {
    OptCnst newCNK = new OptCnst();
    Row currentRow, offsetRow;
    
    double wavelength_lam = wavelength.getValue(N);
    
    if (!m_table.isEmpty()) {
      // calOC stores the found index as the next search start, so ascending sweeps over
      // wavelengths stay close to the guess and findIndex does little work.
      cachedIndex = findIndex(wavelength_lam);
      if (cachedIndex < 0) {
				// the thing is less than the minimum wavelength in the table.
				// we just use the optical constants of the first row
				cachedIndex = 0;
				Row firstRow = (Row)m_table.firstElement();
				newCNK.setValue(N, firstRow.m_param1.getValue(), firstRow.m_param2.getValue());
			} else {
				currentRow = (Row)m_table.elementAt(cachedIndex);
				// Equality here uses Wavelength.compareWavelengths with a tolerance, so a near
				// match returns the stored row exactly instead of interpolating.
				if (currentRow.matchWavelength(wavelength)) {
					newCNK.setValue(N, currentRow.m_param1.getValue(), currentRow.m_param2.getValue());
				} else if (wavelength_lam < currentRow.m_lam) {
					if (cachedIndex != 0) {
						offsetRow = (Row) m_table.elementAt(cachedIndex -1);
						newCNK.setValue(N,interpolateRow(offsetRow,currentRow,wavelength_lam));
					} else {
						newCNK.setValue(N, currentRow.m_param1.getValue(), currentRow.m_param2.getValue());
					}
				} else if (cachedIndex+1 == m_table.size()) {
					newCNK.setValue(N, currentRow.m_param1.getValue(), currentRow.m_param2.getValue());
				} else {
					offsetRow = (Row) m_table.elementAt(cachedIndex + 1);
					if (offsetRow.matchWavelength(wavelength)) {
					  newCNK.setValue(N, offsetRow.m_param1.getValue(), offsetRow.m_param2.getValue());
					} else {
						newCNK.setValue(N,interpolateRow(currentRow,offsetRow,wavelength_lam));
					}
				}
			}
    }
    return newCNK;
  }

  /**
   * <p>Gets the minimum wavelength defined by this Tabular.  All
   * wavelengths are held in a Vector where the minimum wavelength
   * defines the very first element.</p>
   *
   * @return the minimum wavelength (Wavelength) defined by this Tabular */
  public final Wavelength getMinWavelength() {
    Wavelength minWavelength = new Wavelength();

    if (!m_table.isEmpty())
      minWavelength.setValue(N,((Row)m_table.firstElement()).m_lam);
    return minWavelength;
  }

  /**
   * <p>Gets the maximum wavelength defined by this Tabular.  All
   * wavelengths are held in a Vector where the maximum wavelength
   * defines the very last element.</p>
   *
   * @return the maximum wavelength (Wavelength) defined by this Tabular */
  public final Wavelength getMaxWavelength() {
	 Wavelength maxWavelength = new Wavelength();

	 if (!m_table.isEmpty())
	   maxWavelength.setValue(N,((Row)m_table.lastElement()).m_lam);
	 return maxWavelength;
  }

  /**
   * Determines if the specified wavelength is defined in the range
   * of wavelengths defined by this optical table.
   *
   * @param wavelength to check
   * @return true if wavelength is in range, else false. */
  public final boolean inRange (Wavelength wavelength) {
	 boolean result = false;
	 if (wavelength != null) {
		Wavelength minWavelength = getMinWavelength();
		Wavelength maxWavelength= getMaxWavelength();
		if (wavelength.lessThanEqual(maxWavelength) && minWavelength.lessThanEqual(wavelength))
		  result = true;
	 }
	 return result;
  }

  /**
   * @return an enumeration of all the parameters this Tabular defines*/
  public final Enumeration parameters() {
    final int size = m_table.size();
    Vector paramList = new Vector(2*size);
    for (int i = 0; i < size; i++) {
      final Row row = (Row)m_table.elementAt(i);
      paramList.addElement(row.m_param1);
      paramList.addElement(row.m_param2);
    }
    return paramList.elements();
  }

  /**
   * Returns the number of parameters defined in this Tabular*/
  public final int getNumParameters() {
	 // Two parameters per row, so size times 2.
	 return m_table.size()<<1;
  }

  /**
   * Changes the parameter at position parameterPosition to be newParameter.  The
   * original parameter is discarded and the new one is used in its place.
   *
   * @return true if successful or false if not.*/
  public final boolean changeParameter(Parameter newParameter,int parameterPosition) {
    Row row = null;
	 boolean result = true;
	 try {
      // Parameters are numbered two per row: position 2i is n of row i and 2i+1 is k of row i.
      // Example: position 5 is k of row 2. A bad position is logged and gives false.
      if (UtilsLeo.even(parameterPosition)) {
        row = (Row)m_table.elementAt(parameterPosition/2);
        row.m_param1 = newParameter;
      } else {
        row = (Row)m_table.elementAt((parameterPosition-1)/2);
        row.m_param2 = newParameter;
      }
	 } catch (Exception e) {
	   logger.error("Problem changing parameter",e);
      result = false;
	 }
	 return result;
  }

  /**
   * Implemented from Material superclass
   */
  public final boolean hasCalcParameters() {
    boolean result = false;
    Row currentRow;
    for (int i = 0, size = m_table.size();
				 i < size; i++) {
				currentRow = (Row)m_table.elementAt(i);
				if ((currentRow.m_param1.isCalculate()) ||
						(currentRow.m_param2.isCalculate())) {
					  result = true;
					  break;
				}
    }
    return result;
  }

  /**
   * Implemented from Material superclass
   */
  public final ArrayList getCalcParameters() {
    ArrayList calcParameters = new ArrayList();
    Row currentRow;
    for (int i = 0, size = m_table.size();
				 i < size; i++) {
				currentRow = (Row)m_table.elementAt(i);
				if (currentRow.m_param1.isCalculate()) {
					  calcParameters.add(currentRow.m_param1);
				}
				if (currentRow.m_param2.isCalculate()) {
					  calcParameters.add(currentRow.m_param2);
				}
    }
    return calcParameters;
  }

  /**
   * Clone implementation
   *
   *@return the cloned object
   */
  public final Object clone()
    throws CloneNotSupportedException {
    Tabular newTabular = (Tabular)super.clone();
    // Rows are cloned one by one, so the clone's parameters can change without touching this
    // table.
    newTabular.m_table = new Vector(m_table.size());
    for (int i = 0; i < m_table.size(); i++) {
      newTabular.m_table.add(((Row)m_table.elementAt(i)).clone());
    }
    return newTabular;
  }

  /**
   * <p>Returns the wavelength value present a position in the Table.</p>
   *
   * <p><b>Important Note:</b> use with strong knowledge of the inner
   * structure of this class!</p>
   */
  public final Wavelength getWavelength(int position) {
	 return new Wavelength(N,getRow(position).m_lam);
  }

  /**
   * <p>Returns the <code>OptCnst</code> present a position in the Table.</p>
   *
   * <p><b>Important Note:</b> use with strong knowledge of the inner
   * structure of this class!</p>
   */
  public final OptCnst getOC(int position) {
	 Row row = getRow(position);
	 return new OptCnst(N,row.m_param1.getValue(), row.m_param2.getValue());
  }

  /**
   * <p>Gets <code>Tabular.Row</code> present a position in the Table.</p>
   *
   * <p><b>Important Note:</b> use with strong knowledge of the inner
   * structure of this class!</p>
   */
  protected final Row getRow(int position) {
	 return (Row)m_table.elementAt(position);
  }

  /**
   * Limits the range of the data in this Tabular to wavelengths lying
   * in range [wavelengthStart,wavelengthEnd].
   *
   * @param wavelengthStart the minimum wavelength allowed to be in this Tabular
   * @param wavelengthEnd the maximum wavelength allowed to be in this Tabular
   * @see #limitRange(Wavelength,Wavelength,boolean)
   */
  public final void limitRange(Wavelength wavelengthStart,
							   Wavelength wavelengthEnd) {
	 limitRange(wavelengthStart,wavelengthEnd,
				false); // don't add right and left endpoints as first and
	 // last row by default.
  }

  /**
   * Limits the range of the data in this Tabular to wavelengths lying
   * in range [wavelengthStart,wavelengthEnd].
   *
   * @param wavelengthStart the minimum wavelength allowed to be in this Tabular
   * @param wavelengthEnd the maximum wavelength allowed to be in this Tabular
   * @param addEndPoints if true adds the endpoints (<code>wavelengthStart</code>
   * and <code>wavelengthEnd</code>, and their respective optical constants)
   * */
  public final void limitRange(Wavelength wavelengthStart,
							   Wavelength wavelengthEnd,
							   boolean addEndPoints) {
	 double ws,we;
	 ws = we = 0.0;
	 if (wavelengthStart != null) {
		ws = wavelengthStart.getValue(N);
	 }
	 if (wavelengthEnd != null) {
		we = wavelengthEnd.getValue(N);
	 }

	 // With addEndPoints the start wavelength is added with its interpolated constants before
	 // trimming, so the table then begins exactly at it; calOC here must run while the
	 // neighbouring rows are still present.
	 if (wavelengthStart != null && ws > getMinWavelength().getValue(N)) {
		if (addEndPoints) {
		  add(wavelengthStart,calOC(wavelengthStart));
		}
	   
		 // Rows are dropped from the front until the smallest remaining wavelength is at least ws;
		 // the end side below works the same from the back.
		 while (!m_table.isEmpty() && ws > getMinWavelength().getValue(N)) {
			m_table.removeElementAt(0);
		 }
	 }
	 
	 if (wavelengthEnd != null && we < getMaxWavelength().getValue(N)) {
		if ( addEndPoints)
		  add(wavelengthEnd,calOC(wavelengthEnd));
		while (!m_table.isEmpty() && we < getMaxWavelength().getValue(N)) {
			int index = m_table.size();
			m_table.removeElementAt(index - 1);
		 }
	 }
  }

  /**
   * Remove wavelength if there exists one in tabular
   *@param wavelength  to be removed.
   */
  public final void delete(Wavelength wavelength){
    // Wavelengths outside the table's range cannot match a row, so nothing is removed.
    if(wavelength.getValue(N) > getMaxWavelength().getValue(N)
       ||  wavelength.getValue(N) <  getMinWavelength().getValue(N))
      return ;
 
    int index = findIndex(wavelength.getValue(N));
    if(index >= 0) {
      double lambdaAtIndex = ((Row)m_table.elementAt(index)).m_lam;
      if(wavelength.equals(new Wavelength(N,lambdaAtIndex))) {
        m_table.removeElementAt(index);
        return ;
      }
    }
      
    // Same lookup as in add: either the found row or the one after it may hold an equal wavelength
    // under Wavelength.equals.
    index++;
    if(index < m_table.size()) {
    	double lambdaAtIndex = ((Row)m_table.elementAt(index)).m_lam;
      if(wavelength.equals(new Wavelength(N,lambdaAtIndex))) {
        m_table.removeElementAt(index);      
      }
    } 
  }

  /**
   * Adds a table element specified by wavelength and optical
   * constant.
   *
   * @param wavelength of the element to add
   * @param optCnst of the element to add*/
  public final int add(Wavelength wavelength,OptCnst optCnst) {
	 int index = 0;
    // invalidate cursor for getFirst/getNext iteration
	 cursor = -1;

	 Row candidateRow = new Row(wavelength,optCnst);
	 if (!m_table.isEmpty()) { // the Tabular is not empty

      // Position of the last row at or below the new wavelength; an equal row is replaced,
      // otherwise the new row goes right after it, which keeps the table sorted by wavelength.
      index = findIndex(wavelength.getValue(N));
      if(index >= 0) {
        double lambdaAtIndex = ((Row)m_table.elementAt(index)).m_lam;
        if(wavelength.equals(new Wavelength(N,lambdaAtIndex))) {
          m_table.setElementAt(candidateRow,index);
          return index;
        }
      }
      
      // index is -1 when the new wavelength is below all rows, so after the increment it goes in
      // at position 0.
      index +=1;
      if(index < m_table.size()) {
        double lambdaAtIndex = ((Row)m_table.elementAt(index)).m_lam;
        if(wavelength.equals(new Wavelength(N,lambdaAtIndex))) {
          m_table.setElementAt(candidateRow,index);
        } else {
          m_table.insertElementAt(candidateRow,index);
        }
        return index;
      }
	 }
		
    // no such wavelength currently exist
    m_table.addElement(candidateRow);
    return m_table.size() -1;
  }

  /**
   * Checks to see if this Tabular defines data for wavelength <code>wavelength</code>.
   *
   * @param wavelength to find
   * @return true if the Tabular define optical constants for wavelength, else false.*/
  public final boolean hasWavelength(Wavelength wavelength) {
 	 boolean result = true;
 	 int indexOfWavelength;
 	 if((indexOfWavelength = getWavelengthIndex(wavelength)) == -1
 	 								|| getWavelength(indexOfWavelength).equals(wavelength)!=true)
      return false;
      
 	 return result;
  }

   /**
    * Returns the index of the last row whose wavelength is less than or
    * equal to the given wavelength, or -1 if there is none.
   */
   public final int getWavelengthIndex(Wavelength wavelength){
      return m_table.isEmpty() ? -1 : findIndex(wavelength.getValue(N));
    }
  
  /**
   * @param lambda the wavelength to search for
   * @return the index of the last row whose wavelength is less than or
   * equal to <code>lambda</code>.  If the wavelength is less than the
   * smallest, then -1 is returned.
   *
   * This is an optimized version of lookups in the table.
   *
   * @see #cachedIndex
   */
   private final int findIndex(double lambda) {
		 int index = cachedIndex;
     int stride = 1, result;
    
		 // cachedIndex may point past the end after rows were removed, so it is pulled back to the
		 // last row before being read; an empty table would give -1 here, so callers must check
		 // emptiness first.
		 if (cachedIndex >= m_table.size())
      index = cachedIndex = m_table.size() -1;
    
     if(lambda >= ((Row)m_table.elementAt(index)).m_lam) {
       if( index + 1 >= m_table.size()) {
         return index;
      } else{
        // double the stride from the initial guess to find an index
        // whose wavelength is larger than lambda and set to result
         result = index + 1;
         // Galloping search: the stride doubles each step (1, 2, 4, ...), so a lookup far from the
         // cached guess costs logarithmic rather than linear steps; result is clamped to size,
         // which stands for past the last row.
         while(lambda >= ((Row)m_table.elementAt(result)).m_lam) {
           index = result;
           stride <<=1;
           result = index + stride;
            
           if(result >= m_table.size()) {
             result = m_table.size();
             break;
           }
         }
       }
     } else {
       // The guess is the first row and lambda is below it, so no row qualifies.
       if(index == 0)
         return -1;
       
       // double the stride from the initial guess to find an index
      // whose wavelength is not larger than lambda and set to index
       result = index;
      index = result - 1;
       // Same galloping search downward; index becomes -1 when it runs off the front, meaning
       // every row lies above lambda.
       while(lambda < ((Row)m_table.elementAt(index)).m_lam) {
         result = index;
        stride <<=1;
        index = result - stride;
        
        if(index < 0) {
          index = -1;
          break;
        }
      }
    }
    
		 // after the above procedure, a subset of the table is determined and
		 // to locate at the closet index, we use binary search to find it.
		 // index must be less than or equal result
		 int m;
		 // findIndex narrows to an interval where index is the last row not above lambda and
		 // result is the first row above it (or size, or index is -1); bisection keeps that until
		 // they are adjacent, so index is the answer.
		 while(result - index != 1) {
       m = (result + index) >> 1;
       if (lambda >= ((Row)m_table.elementAt(m)).m_lam) {
         index = m;
      } else
        result = m;
	 }
	 
	 return index;
  }

	   
   
   /**
    * @return the number of rows in this Tabular */
	 public final int size() { return m_table.size(); }

  /**
   * Gets the first element in the Tabular.  If the Tabular is empty,
   * then <code>false</code> is returned, otherwise, the wavelength
   * and optical constant of the first row is value-copied into the
   * two parameters, and <code>true</code> is ultimately returned.
   *
   * @param wavelength to contain the value of the first wavelength
   * @param optCnst to contain the value of the first optical constant
   * @return true if wavelength and optical constant value-copied into
   * the parameters or false if the Tabular is empty).
   * @see #getNext */
  public final boolean getFirst(Wavelength wavelength,OptCnst optCnst) {
    if (m_table.isEmpty()) {
      // disable access -- invalidate cursor
      cursor = -1;
      return false;
    } else {
      cursor = 0;
      Row row = (Row)m_table.elementAt(cursor++);
      wavelength.setValue(N,row.m_lam);
      optCnst.setValue(N,row.m_param1.getValue(),row.m_param2.getValue());
      return true;
    }
  }
  
  /**
   * Get the next row. getFirst() must be called prior for this to work.
   * If a row is successfully obtained, then <code>true</code> is
   * returned, and the cursor is incremented; otherwise,
   * <code>false</code> is returned.
   *
   * @param wavelength to contain the value of the next wavelength
   * @param optCnst to contain the value of the next optical constant
   * @return true if wavelength and optical constant value-copied into
   * the parameters or false if all elements have already been parsed,
   * or getFirst() not called).
   * @see #getFirst */
  public final boolean getNext(Wavelength wavelength,OptCnst optCnst) {
    // cursor -1 marks an iteration that was not started, was finished, or was ended by add.
    if ((cursor >= 0) && (cursor < m_table.size())) {
      Row row = (Row)m_table.elementAt(cursor++);
      wavelength.setValue(N,row.m_lam);
      optCnst.setValue(N,row.m_param1.getValue(),row.m_param2.getValue());
      return true;
    } else {
      // disable access.
      cursor = -1;
      return false;
    }
  }

  /**
   * Gets all of the available wavelengths defined by this Tabular.
   *
   * @return an array of Wavelength containing all the wavelengths
   * defined by this Tabular.*/
  public final Wavelength[] getWavelengths() {
    final int size;
    Wavelength[] wavelengths = new Wavelength[size = m_table.size()];
    try {
      for (int i = 0; i < size; i++) {
        wavelengths[i] = new Wavelength(N,((Row)m_table.elementAt(i)).m_lam);
      }
    } catch (Exception e) {
      logger.error("getWavelengths() exception",e);
    }
    return wavelengths;
  }

  /** More detailed access to the n,k parameters for calculation.
      This should be used rarely.
      @param row the row of the table, starting at 0
      @param whichParam N (0) or K (1) */
  public final Parameter getParameter(int row, int whichParam) {
    // Fails for an empty table or a row past the end; whichParam must be N (0) or K (1).
    if (m_table.isEmpty() || m_table.size() < row + 1)
      throw new IndexOutOfBoundsException("method::getParameter::table is empty or row number is wrong");
    
    Parameter ret=null;
    Row cur = (Row)m_table.elementAt(row);
    
    switch (whichParam) {
      case 0: ret = cur.m_param1; break;
      case 1: ret = cur.m_param2; break;
      default: throw new IndexOutOfBoundsException("method::getParameter::Illegal Parameter Number");
    }
    return ret;
  }
  
  /**
   * Adds a row for a wavelength inside the range of the tabular.  A
   * wavelength at or below the minimum uses the first row, one above
   * the maximum uses the last row.
   * @param lambda wavelength to add.
   * @return The n,k parameters of the wavelength.
   */
  public final Parameter[] addWavelength(Wavelength lambda) {
    Parameter[] ret= new Parameter[2];
    int index=0;
	
    // Wavelengths outside the range do not add a row; the parameters of the nearest end row are
    // returned instead.
    if (lambda.lessThanEqual(getMinWavelength())) {
      index = 0;
    } else if (!lambda.lessThanEqual(getMaxWavelength())) {
      index = m_table.size() - 1;
    } else {
      index = add(lambda,calOC(lambda));
    } 
    
    ret[0] = getParameter(index,0);
    ret[1] = getParameter(index,1);
    return ret;
  }
  
  /**
   * Check if this Tabular is dielectric or not.
   * @return whether this Tabular is dielectric or not.
   * @see Material#isDielectric()
   */
  public final boolean isDielectric() {
    boolean isDielectric = true;
    int size = m_table.size();
    for(int i = 0; i < size; i++) {
      // Dielectric means every row has k exactly zero; an empty table counts as dielectric.
      if (((Row) m_table.get(i)).m_param2.getValue() != 0) {
        isDielectric = false;
        break;
      }
    }
    return isDielectric;
  }
  
  /**
   * Returns an AnisotropicMaterial representing this Material.
   * Uses TabularAnisotropic.
   *
   * @param resolution the resolution of the resulting
   * AnisotropicMaterial
   */
  public final AnisotropicMaterial toAnisotropic(int resolution){
    return new TabularAnisotropic(resolution, this);
  }

  
  /**
   * Main - just for testing this Tabular*/
  public static void main(String[] argv)
  {
    Handler.instance().configureLog();

    Tabular ml;
    ml = new Tabular();
    ml.initDefaultMaterial();

    int size = ml.size();
    logger.info("size= "+size);
    for (int i=0; i < size; i++) {
      logger.info("Wavelength = "+ml.getWavelength(i).getValue(1)+"N= "+ ml.getOC(i).getValue1(3));
    }
  }

  /**
   * Looks at the current Tabular and eliminates the data points whose
   * e1 and e2 can not be calculated, i.e. both e1 and e2 are none
   * calculated Parameters.
   *
   * Example: If Parameter e1 of an Tabular row item is calculated
   * using some Fit Method, then we don't delete the row. Otherwise if
   * e1 is neither ajustable nor calculated, then the row item can not be
   * modified by a Fit.
   */
  public final void removeNoCalcPoints() {
    ListIterator pointsIter = m_table.listIterator();
    
    while( pointsIter.hasNext()) {
      Row item = (Row)pointsIter.next();
      if( (item.m_param1.isCalculate() == false) &&
          (item.m_param2.isCalculate() == false)) {
        pointsIter.remove();
      }
    }
  }

  /**
   * Eliminates the data points in a given wavelength range who can
   * not be calculated, i.e. neither e1 nor e2 is a calculated Parameters.
   *
   * @param wavelength_Start as left end wavelength point.
   * @param wavelength_End as right end wavelength point
   */
  public final void removeNoCalcPoints( Wavelength wavelength_Start,
                                        Wavelength wavelength_End) {
    if( wavelength_Start != null && wavelength_End != null) {
      ListIterator pointsIter = m_table.listIterator();
      Row item;
      while( pointsIter.hasNext()) {
        item = (Row)pointsIter.next();
        // Only rows in [start, end) are examined; the end wavelength itself is kept.
        if( item.lessThan(wavelength_End) && !item.lessThan(wavelength_Start)) {
          if( (item.m_param1.isCalculate() == false) &&
              (item.m_param2.isCalculate() == false))
					  {
						  pointsIter.remove();
					  }
        }
      }
    } else {
      removeNoCalcPoints();
    }
  }

  public final Element exportXML(){
    Element tabularElement = super.exportXML();
   
    tabularElement.addContent(new Element("material_type").setText("Tabular"));
    Wavelength wavelength = new Wavelength();
    OptCnst optCnst = new OptCnst();
    Element pointElement;
    
    // Export walks the rows with the shared cursor, so any getFirst/getNext walk in progress is
    // reset.
    if(getFirst(wavelength,optCnst) == true) {
      pointElement = new Element("point");
      pointElement.addContent(wavelength.exportXML());
      pointElement.addContent(optCnst.exportXML());
      tabularElement.addContent(pointElement);
      
      while(getNext(wavelength,optCnst) == true) {
        pointElement = new Element("point");
        pointElement.addContent(wavelength.exportXML());
        pointElement.addContent(optCnst.exportXML());
        tabularElement.addContent(pointElement);
      }
    }
	  
    return tabularElement;
  }

  public final boolean importXML(Element tabularElement) {
    boolean result = super.importXML(tabularElement);
    List pointElements = tabularElement.getChildren("point");
    // A missing or empty point list marks the import as failed even when the superclass part
    // succeeded.
    if(pointElements == null || pointElements.isEmpty()){
      result = false;
    } else {
      Wavelength lam = null;
      OptCnst cnst   = null;
      try {
        for( Iterator iter = pointElements.iterator(); iter.hasNext();){
          Element element = (Element) iter.next();
          lam = new Wavelength();
          lam.importXML(element.getChild("Wavelength"));
          cnst = new OptCnst();
          cnst.importXML(element);
          // Points are added through add, so they end up sorted and duplicates replace earlier
          // ones; a failure part way leaves the rows already added in place.
          add(lam,cnst);
        }
      } catch (Exception e) {
        result = false;
      }
    }
    return result;
  }

  /**
   * <p>The Row object used to wrap a wavelength, n and k datapoint,
   * together with the Parameters for n and k.</p>
   *
   * <STRONG>WARNING</STRONG>: this class is Serializable, so make
   * sure that you ensure backwards compatibility when modifying
   * it.
   *
   * <p>The double values hold the wavelength, epsilon1 and epsilon2;
   * <code>refresh</code> updates them from the Parameters and
   * <code>readObject</code> restores the Parameters from them.</p>
   *
   * @see Parameter
   * @see OptCnst
   */
  static public final class Row implements Serializable, Cloneable {
    
    static final long serialVersionUID = -441550744181255691L;
    
    public double m_lam; // wavelength
    public double m_e1;  // real part
    public double m_e2;  // imaginary part
    
    protected Parameter m_param1, m_param2;
    
    // should only call from the outer class
    public Row(Wavelength wavelength,OptCnst optCnst) {
      m_lam = wavelength.getValue(N);	
      Complex complex = optCnst.getValue(N);
      m_e1 = complex.re;
      m_e2 = complex.im;
      
      // n
      m_param1 = new Parameter("N@"+UtilsLeo.trimDoubleToString(m_lam,Wavelength.getSignDigit(N)),m_e1);
      m_param1.setSignDigit(OptCnst.getSignDigit(N,"n"));
      m_param1.setValue2(m_e2);
      m_param1.setUnit(N);
      
      // k
      m_param2 = new Parameter("K@"+UtilsLeo.trimDoubleToString(m_lam,Wavelength.getSignDigit(N)),m_e2);
      m_param2.setSignDigit(OptCnst.getSignDigit(N,"k"));
      m_param2.setValue2(m_e1);
      m_param2.setUnit(N);
    }
    
    public final boolean matchWavelength(Wavelength wavelength) {
      if (Wavelength.compareWavelengths(m_lam,wavelength.getValue(N),N,m_lam) == 0)
			  return true;
      
      return false;
    }
    
    public final boolean lessThan(Wavelength wavelength) {
      return  (new Wavelength(N,m_lam)).lessThan(wavelength);
    }
    
    public final void refresh() {
      // The doubles follow the parameters so that interpolation in calOC sees fitted values.
      m_e1 = m_param1.getValue();
      m_e2 = m_param2.getValue();
      
      m_param2.setValue2(m_e1);
      m_param1.setValue2(m_e2); 
    }
    
    /** Initialize the values of the parameters based on the serialized values. */
    private void readObject(ObjectInputStream in) 
      throws IOException, ClassNotFoundException {
      // The parameters' values, names, digits and units are rebuilt from the serialized doubles,
      // so the doubles decide the restored values.
      in.defaultReadObject();
      Row r = this;
      r.m_param1.setValue(r.m_e1);
      r.m_param1.setValue2(r.m_e2);
      
      r.m_param2.setValue2(r.m_e1);
      r.m_param2.setValue(r.m_e2);
      
      r.m_param1.setName("N@" + UtilsLeo.trimDoubleToString(r.m_lam,Wavelength.getSignDigit(N)));
      r.m_param2.setName("K@" + UtilsLeo.trimDoubleToString(r.m_lam,Wavelength.getSignDigit(N)));
      
      r.m_param1.setSignDigit(OptCnst.getSignDigit(N, "n"));
      r.m_param2.setSignDigit(OptCnst.getSignDigit(N, "k"));
      
      r.m_param2.setUnit(N);
      r.m_param1.setUnit(N);
    }
    
    /**
     * Clone implementation
     *
     *@return the cloned object
     */
    public final Object clone()
      throws CloneNotSupportedException {
	  	Row row  = (Row)super.clone();/*Don't clone primitive data type */
	  	row.m_param1 = (Parameter)m_param1.clone();
	  	row.m_param2 = (Parameter)m_param2.clone();
	  	return row;
    }
    
    /**
     * Checks if two Row objects are equal
     * @return true if the Row are equal else false
     */
    public final boolean equals(Row row) {
      // Rows compare by their parameters only; the wavelength and doubles are not compared.
      if(!m_param1.equals(row.m_param1) || !m_param2.equals(row.m_param2)) {
        return false;
      }
      return true;
    }
  }
}
