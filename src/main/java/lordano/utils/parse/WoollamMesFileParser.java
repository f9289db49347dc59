package lordano.utils.parse;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.BaseReflTrans;
import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Transmittance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.UtilsLeo;
import lordano.utils.myVector;

/**
 * Class taking care of parsing Woollam Mes format files
 */
public class WoollamMesFileParser implements ParseMesFile{

	
	/**
	 * Factory method to check if the supplied string is of the
	 * known format for this <code>ParseMesFile</code> implementation
	 * 
	 * @param testString -- a String's with reference information
	 * @return -- <code> true </code> -- if string is <b>could be</b> valid
	 */
	public static boolean isValidFormat(String testString){
		boolean valid = false;
		// A header may be preceded by a comment field, so the text after the first '&' is also
		// tested.
		valid = WoollamMesFileParser.looksLikeMesHeader( testString );
		// Search for ampersand after comment
		if( !valid ){
			int ampersand = testString.indexOf('&');
			if( ampersand != -1 )
				valid = WoollamMesFileParser.looksLikeMesHeader(testString.substring(ampersand+1));
		}
		 return valid; 
	 }

	private static boolean looksLikeMesHeader(String testString) {
		if (
				(testString.indexOf("VASE") != -1) ||
				testString.startsWith( "Angstroms") ||
				testString.startsWith( "NM") ||
				testString.startsWith( "nm") ||
				testString.startsWith( "eV") ||
				testString.startsWith("1/cm") ||
				testString.indexOf("uR") != -1 ||
				testString.indexOf("uT") != -1
		) return true;
		return false;
	}
	// List of measurement types present in box
	private static final String [] measurementKeys = { "uR", "uT", "pR", "sR", "pT", "sT"};
	// Partial set of Rfl measurement keys
	private static final String [] reflectanceKeys = { "uR", "pR", "sR"};
	private static final String [] transmittanceKeys = { "uT", "pT", "sT"};
	// Type of units: default 1=nm
	private int unitType = 1;
	protected String m_fileString;
	// Contents of comment
	protected String m_comment=null;

	public WoollamMesFileParser(String str) {
		m_fileString = str;
	}
	// Find if the first line starts with a unit keyword

	private static boolean startsWithUnit( String str ){
		return (str.startsWith( "Angstroms") || str.startsWith( "NM") || 
		  str.startsWith( "nm") || str.startsWith( "eV" )  || str.startsWith( "1/cm")  );
	}
	
	/**
	 * Method parsing the information contained in the private
	 * <code>m_fileString</code> and extracting
	 * all <code>ElliSpectrum</code>s in the <code>Vector</code>
	 * 
	 * @return Vector of extracted <code>ElliSpectrum</code>
	 * @throws <code>FileParsingException</code>
	 */
	@Override
	public Vector parseMesFile() {
		Vector dataLUT = new Vector(1);
		myVector cancatParts = null;
		String remainingStr = null;
		// We need to do this so later on to be able to parse the individual lines
		if(!startsWithUnit( m_fileString )){
			// There may be two comment fields; the second one
			// is skipped when it mentions VASE
			String commentStr = null;
			// Search for the first ampersand
			int amIndex = m_fileString.indexOf('&');
			if(amIndex != -1){
				// The text before the first '&' is kept as the comment and later stored on each
				// spectrum; a second field is dropped only when it contains "VASE".
				m_comment = m_fileString.substring( 0, amIndex );
				remainingStr = m_fileString.substring( amIndex+1 );
				// Search for next
				amIndex = remainingStr.indexOf('&');
				if(amIndex != -1){
					commentStr = remainingStr.substring(0, amIndex );
					if(StringUtils.isNotBlank(commentStr))
						if(commentStr.indexOf( "VASE" ) != -1)
							remainingStr = remainingStr.substring( amIndex+1 );
				}
			}
			// Parse remaining data
			// see if first field starts with a unit keyword
			if(!startsWithUnit(remainingStr)){
					// Multi-angle WVASE data
					if(isWavelengthHeader(remainingStr)){
						ElliSpectrum [] specLUT = parseWoollamMesMulti( remainingStr );
						if(specLUT != null)
							dataLUT.add( specLUT );
						return dataLUT;
					}
					else
						throw new FileParsingException(
							"Wooollam Mes File::Wrong First Line: '" + remainingStr.substring( 0,remainingStr.indexOf('&')) + "'", 
							"WoollamMesFileParser::parseMesFile");
			}
			else{
				m_fileString = remainingStr;
			}
		}	
		// Simple parsing
		if (m_fileString.startsWith( "Angstroms") ) {
								
			// search for another Angstrom
			if(m_fileString.indexOf( "Angstroms" ) != m_fileString.lastIndexOf( "Angstroms" ))	
				cancatParts = splitByUnit();
		}else if (m_fileString.startsWith( "NM") ){
			// A second occurrence of the unit keyword means several concatenated blocks, each
			// parsed on its own by splitByUnit.
			if(m_fileString.indexOf( "NM" ) != m_fileString.lastIndexOf( "NM" ))
				// Nanometers
				cancatParts = splitByUnit();
		}
		else if (m_fileString.startsWith( "nm") ){
			if(m_fileString.indexOf( "nm" ) != m_fileString.lastIndexOf( "nm" ))
				// Nanometers
				cancatParts = splitByUnit();
		}
		else if (m_fileString.startsWith( "eV") ){
			if(m_fileString.indexOf( "eV" ) != m_fileString.lastIndexOf( "eV" ))
				// electron Volts
				cancatParts = splitByUnit();
		}
		else if (m_fileString.startsWith( "1/cm") ){
			if(m_fileString.indexOf( "1/cm" ) != m_fileString.lastIndexOf( "1/cm" ))
				// Inverse wavelength ("Wave number")
				cancatParts = splitByUnit();
		}
		else{
			throw new FileParsingException("Wooollam Mes File::Wrong First Line", 
				"WoollamMesFileParser::parseMesFile");
		}
		try{
			if(cancatParts != null){
				// loop over all subelements
				for(int i=0; i < cancatParts.size();i++)
					dataLUT.addElement( parseWoollamMes( (String)(cancatParts.elementAt(i)) ) );
			}
			else{
				// Determine the unit type from the first field
				int atIndex = m_fileString.indexOf('&');
				// With no '&' in the string, indexOf returns -1 and substring throws; the catch
				// below turns that into a FileParsingException.
				String firstField = m_fileString.substring( 0, atIndex);
				if (firstField.startsWith( "Angstroms") ) 
					unitType = 0;
				else if (firstField.startsWith( "NM") ) 
					unitType = 1;
				else if (firstField.startsWith( "nm") )
					unitType = 1;
				else if (firstField.startsWith( "eV") ) 
					unitType = 3;
				else if (firstField.startsWith( "1/cm") )
					unitType = 4;
				
				// Here we should search for keywords and extract the data accordingly
				for(int kwIndex=0; kwIndex < measurementKeys.length; kwIndex++) {
					// Check is present
					String thisString = m_fileString;
					// The block runs from the first occurrence of the key to the '&' that follows
					// its last occurrence, so the key's rows must be contiguous; any other rows in
					// between are included too, but the per-key parsers ignore them.
					if(StringUtils.contains(thisString,measurementKeys[kwIndex])){
						// Take the block from the first occurrence of the key
						// up to and including the "&" after its last occurrence
						String firstStr  = m_fileString.substring( 
								m_fileString.indexOf( measurementKeys[kwIndex] ),
								m_fileString.indexOf( "&", 
										// Make sure if multiple returns pick last one
										m_fileString.lastIndexOf( measurementKeys[kwIndex]))+1);	
						// Keys found in transmittanceKeys go to the transmittance parser; every
						// other key, uR, pR and sR, is treated as reflectance.
						if( ( UtilsLeo.containString(transmittanceKeys, measurementKeys[kwIndex]) != -1 ) )
							// Subset contains the measurement field
							dataLUT.add( parseTransmittance(firstStr,  measurementKeys[kwIndex]));
						else{
							dataLUT.add( parseReflectance(firstStr,  measurementKeys[kwIndex]));
						}
					}
				}
				// See if there is an old style
				// spectrum embedded in file
				if( hasNumericRows(m_fileString) ){
					// So here it is
					dataLUT.add( parseWoollamMes(extractNonMeasurementData()) );
				}
			}
		}
		catch(Exception ex){
				// Parsing related exception thrown
				throw new FileParsingException("Wooollam Mes File::Problem parsing data", 
					"WoollamMesFileParser::parseMesFile");
		}
		return dataLUT;
	}
	/**
	 * Loop over the measurement fields looking for any of them,
	 * if found the string is said to contain one
	 * @param inStr <code>String</code>
	 * @return <code>boolean</code>
	 */
	private static boolean containsMeasurementKey(String inStr){
		boolean present = false;
		for(int i=0; i < measurementKeys.length; i++){
			if( StringUtils.contains( inStr, measurementKeys[i] ) ){
				present = true;
				break;
			}
		}
		return present;
	}
	/**
	 * Utility method testing if the string contains a measurement field.
	 * If so we look whether it contains an array of data
	 * <p>
	 * <b>COMMENT :</b></br>
	 * Free style comment fields are tolerated: fields containing
	 * a measurement key are skipped, and more than two other
	 * non-numeric fields before the first numeric row mean that
	 * there is no numeric data block
	 * </p>
	 * @param inStr <code>String</code>
	 * @return <code>boolean</code>
	 */
	private boolean hasNumericRows(String inStr){
		boolean numeric = true;
		// Look for keys also
		boolean hasKeys = false;
		for(int i=0; i < measurementKeys.length; i++){
			String thisString = inStr;
			if( StringUtils.contains( thisString, measurementKeys[i] ) ){
				hasKeys = true;
				// right now we do not care if there is more than one
				// legal key present
				break;
			}
		}
		if(hasKeys){
			String [] fields = StringUtils.split( inStr, '&');
			int otherCount=0;
			for(int j=0; j < fields.length; j++){
				// Try to split into tokens
				boolean scanOK=false;
				String str = fields[j];
				if(StringUtils.isNotBlank(str)){
					String [] tokens = StringUtils.split( str );
					// StringUtils.split on a non-blank field always yields at least one token, so
					// tokens[0] exists.
					if(StringUtils.isNotBlank(tokens[0])){
							// try to parse into double
							if(
								(tokens[0].equals("E"))
								|| UtilsLeo.isDoubleString( tokens[0] )
							)
								scanOK=true;
					}
				}
				if(scanOK){
					numeric = true;
					break;
				}
				else{
					// Does the field contain a key or not
					if(!containsMeasurementKey(fields[j]))
						otherCount++;
				}
				// Break if too many free style format lines
				// We set the tolerance to two
				if( (otherCount>2)  ){
					numeric = false;
					break;
				}
				else if(otherCount <= 2)
					numeric = false;
			}
		}
		return numeric;
	}
	/**
	 * Methods strips out only the data fields which
	 * are tab-separated values which are <b>not</b>
	 * associated with measurement fields
	 * This is used in parsing the old numeric
	 * array format
	 * @return <code>String</code>
	 */
	private String extractNonMeasurementData(){
		StringBuffer dataStrBuf = new StringBuffer();
		String str = m_fileString;
		boolean hasKeys = false;
		for(int i=0; i < measurementKeys.length; i++){
			String thisString = m_fileString;
			// Look for measurement keys
			if( StringUtils.contains( thisString, measurementKeys[i] ) ){
				hasKeys = true;
				// right now we do not care if there is more than one
				// legal key present
				break;
			}
		}
		if(hasKeys){
			String [] fields = StringUtils.split( m_fileString, '&');
			for(int j=0; j < fields.length; j++){
				// Fields holding any measurement key are dropped and the rest rejoined with '&',
				// so the first kept field must still start with a unit for parseWoollamMes.
				if(!containsMeasurementKey(fields[j])){
					dataStrBuf.append( fields[j] );
					dataStrBuf.append( '&' );
				}
			}
			str = dataStrBuf.toString();
		}
		else
			str = m_fileString;
		
		return str;
	}
	// Utility for parse first string
	private myVector splitByUnit(){
		myVector unitSplitLUT = new myVector(2);
		String unitStr="Angstroms";
		String [] subTok ;
		if (m_fileString.startsWith( "Angstroms") ){
			// The string is split at each whole occurrence of the unit keyword;
			// the unit string is then put back in front of each piece.
			subTok = StringUtils.splitByWholeSeparator( m_fileString, "Angstroms" );
			unitStr = "Angstroms";
		}
		else if (m_fileString.startsWith( "NM") ){
			// Nanometers
			subTok = StringUtils.splitByWholeSeparator( m_fileString, "NM" ); 
			unitStr = "NM";
		}
		else if (m_fileString.startsWith( "nm") ){
			// Nanometers
			subTok = StringUtils.splitByWholeSeparator( m_fileString, "nm" );
			unitStr = "nm";
		}
		else if (m_fileString.startsWith( "1/cm") ){
			subTok = StringUtils.splitByWholeSeparator( m_fileString, "1/cm" );
			unitStr = "1/cm";
		}
		else if (m_fileString.startsWith( "eV") ){
			subTok = StringUtils.splitByWholeSeparator( m_fileString, "eV" );
			unitStr = "eV";
		}	
		else
			throw new FileParsingException(	"Woollam Mes File::Wrong Format",
				"WoollamMesFileParser::parseCancatMes" );
		for(int i=0; i < subTok.length; i++){
			// Must prepend unit string
			unitSplitLUT.addElement( new String(unitStr + subTok[i]) );	   
		}
		return unitSplitLUT;
	}
	// Wrap negative angles below -1 into the positive range, others to zero
	private static double wrapAngle(double pAngle) {
		if( pAngle < 0.0 ){
			if( Math.abs(pAngle) > 1)
				pAngle += 360.0;
			else
				pAngle = 0.0;
		}
		return pAngle;
	}
	// Clamp the angle to the range 0..90
	private static double clampAngle(double uAngle) {
		if( uAngle < 0.0 )
			uAngle = 0.0;
		else if( uAngle > 90.0 )
			uAngle = 90.0;
		return uAngle;
	}
	/**
	 * Method parsing the data string supposing this
	 * is a Reflectance+Ellipsometry multi-angle file
	 * @param reflStr
	 * @return <code>ElliSpectrum</code>
	 */
	public ElliSpectrum[] parseWoollamMesMulti( String reflStr ){
		ElliSpectrum [] spectA = null;
		// This string contains the whole thing
		StringTokenizer eToks = new StringTokenizer( reflStr,"&");
		// Read the header. In order to determine the number of different angles
		// and also the order the values appear in the string
		// Check contents, look for keywords "Wavelength" and "Delta" or "Psi" in first line
		String comments = eToks.nextToken();
		if(!isWavelengthHeader(comments))
			throw new FileParsingException(	
				"Woollam Mes File Multi::Wrong Format::No Wavelength keywords",
				"WoollamMesFileParser::parseWoollamMes" );
		
		// determine type of units
		if( comments.indexOf("Angstroms") != -1 || comments.indexOf("ANGSTROMS") != -1 )
			unitType = 0;
		else if( comments.indexOf("nm") != -1 || comments.indexOf("NM") != -1 )
			unitType = 1;
		else if( comments.indexOf("eV") != -1 || comments.indexOf("EV") != -1 )
			unitType = 3;
		else if( comments.indexOf("1/cm") != -1 || comments.indexOf("1/CM") != -1 )
			unitType = 4;
		
		Angle[] angA = null;
		if( (comments.indexOf("Psi") != -1) && (comments.indexOf("Delta") != -1)){
			// Parse out angle values
			int firstPsi = comments.indexOf("Psi");
			int cStart = comments.indexOf('(',firstPsi);
			int cEnd = comments.indexOf("\u00a2X",cStart);
			String vArr = comments.substring( cStart+1,cEnd );
			// Loop over split am assign the angles to
			// individual arrays
			String [] subAR = StringUtils.split( vArr, ',');
			for(int i=0; i < subAR.length; i++){
				double angle = UtilsLeo.stringToDouble( subAR[i].trim() );
				angA = (Angle[])
					ArrayUtils.add(angA, new Angle(
						Angle.DEG ,
						angle
						));
			}
		}
		// angA stays null when the header lacks "Psi" or "Delta", so this line throws outside the
		// try block, as a NullPointerException and not a FileParsingException.
		spectA = new ElliSpectrum[angA.length]	;
		try{
			String token;
			Vector cLUT = new Vector(2);
			cLUT.addElement( "Delta" );
			cLUT.addElement( "Psi" );
			boolean [] slotFilled = new boolean[angA.length];
			// Loop over all tokens
			double [] eVal = new double[]{0.1,0.1};
			while(eToks.hasMoreTokens()){
				int valIndex=0;
				token = eToks.nextToken();
				String [] tokA = StringUtils.split( token );
				// Each row is wavelength followed by one (Psi, Delta) pair per angle, so a row for
				// 3 angles needs 7 numbers; a shorter row fails with an index error that becomes a
				// FileParsingException.
				Wavelength wavelength = new Wavelength(unitType, UtilsLeo.stringToDouble( tokA[valIndex++]));
				double uRfl = 0.0;	
				double pRfl = 0.0;	
				// loop over angles
				for(int i= 0; i < angA.length; i++){
					uRfl = UtilsLeo.stringToDouble( tokA[valIndex++]);
					// Psi is clamped into 0..90 degrees, e.g. 95.2 becomes 90 and -0.3 becomes 0.
					uRfl = clampAngle(uRfl);
					ElliAngle uElli = new ElliAngle(
						ElliAngle.Psi, 
							new Angle(
								Angle.DEG ,uRfl)
					);
					pRfl = UtilsLeo.stringToDouble( tokA[valIndex++]);
					// Wrap any angle falling in the range -360->0
					pRfl = wrapAngle(pRfl);
					ElliAngle pElli = new ElliAngle(
						ElliAngle.Delta, 
						new Angle(
							Angle.DEG ,
							pRfl)
					);
					ElliVariable deltaPsi = new ElliVariable(pElli, uElli);
					// slotFilled makes the first row create and label each angle's spectrum; later
					// rows only append points.
					if(!slotFilled[i]){
						spectA[i] = new ElliSpectrum();
						spectA[i].m_type = "Wavelength";
						spectA[i].m_valueType = ElliDerivConstants.ELLIPS_LBL;
						spectA[i].setFixedVarType("Angle");
						spectA[i].setFixedVarValue( angA[i] );	
						spectA[i].setID("meas");
						// Reset legend
						spectA[i].setSelectParam(cLUT);
						if(m_comment != null)
							spectA[i].getAttributes().
									setValue( m_comment, 0 );
						spectA[i].addPoint( 
							wavelength,
							deltaPsi,
							null,
							eVal,
							0.0,
							true
						);
						slotFilled[i] = true;
					}
					else
						spectA[i].addPoint( 
							wavelength,
							deltaPsi,
							null,
							eVal,
							0.0,
							true
						);
				}
			}
				
		}
		catch(Exception e){
			throw new FileParsingException("Woollam Mes File Format Problem", 
				"WoollamMesFileParser::parseWoollamMesMulti");
		}
		return spectA;
	}
	static private boolean isWavelengthHeader(String str){
		return ( (str.indexOf("Wavelength") != -1) && 
				( (str.indexOf("Delta") != -1) || (str.indexOf("Psi") != -1))) ;	
	}
	/**
	 * Method parsing the data string according to the internal WOOLLAM
	 * (ELLIPS) format. <br>
	 * Format looks like this:<br>
	 * &nm&4\t<deg>&BEAM\tIntens,S&Delta\t112.86353&Error\t0.1\t&Psi\t21.919209&Error\t0.1\t&
	 * @param reflStr
	 * @return <code>ElliSpectrum</code>
	 */	
	public ElliSpectrum[] parseWoollamMes(String reflStr){
		myVector mesLUT = new myVector(1);
		// This string contains the whole things
		StringTokenizer eToks = new StringTokenizer( reflStr,"&");
		// Check that the first field starts with a unit keyword
		String comments = eToks.nextToken();
		if(
			// Added flexibility for free style comment lines :
			// By testing only if the first field
			// starts with the appropriate keywords
			//  - comment fields would otherwise cause failure
			!(comments.startsWith( "Angstroms") || comments.startsWith( "NM") || 
			   comments.startsWith( "nm") || comments.startsWith( "eV" ) || comments.startsWith( "1/cm" )  )
		)
			throw new FileParsingException(	"Woollam Mes File::Wrong Format::No Angstroms/NM keywords", 
				"WoollamMesFileParser::parseWoollamMes" );
		// determine type of units
		if(comments.startsWith( "Angstroms") )
			unitType = 0;
		else if(comments.startsWith( "NM") )
			unitType = 1;
		else if(comments.startsWith( "nm") )
			unitType = 1;
		else if(comments.startsWith( "eV") )
			unitType = 3;
		else if(comments.startsWith( "1/cm") )
			unitType = 4;
		
		ElliSpectrum deriv = null;
		Angle lastPAng =null;
		try{
			String token;
			Vector cLUT = new Vector(2);
			cLUT.addElement( "Delta" );
			cLUT.addElement( "Psi" );
			while(eToks.hasMoreTokens()){
				double wavelength = 0.0;
				token = eToks.nextToken();
				String [] tokA = StringUtils.split( token );
				// Fields with fewer than six tokens or starting with a purely alphabetic word are
				// skipped as comments; a leading "E" marks a data row whose numbers start at the
				// second token.
				if( (tokA != null ) && (tokA.length >=6) &&
					(!StringUtils.isAlpha(tokA[0]) ||  ( tokA[0].equals("E") ) ) 	){
					int firstField =0;
					if(tokA[0].equals("E"))
						firstField++;
					wavelength = UtilsLeo.stringToDouble( tokA[firstField]);
					// Assume the incidence angle is in degrees
					Angle incAngle = new Angle(
						Angle.DEG, 
							UtilsLeo.stringToDouble( tokA[++firstField])
					);
					double uRfl = 0.0;
					uRfl = UtilsLeo.stringToDouble( tokA[++firstField]);
					uRfl = clampAngle(uRfl);
					ElliAngle uElli = new ElliAngle(
						ElliAngle.Psi, 
						 new Angle(
							Angle.DEG ,uRfl)
					);
					double pRfl = 0.0;
					pRfl = UtilsLeo.stringToDouble( tokA[++firstField] );
					// Wrap any angle falling in the range -360->0
					pRfl = wrapAngle(pRfl);
					ElliAngle pElli = new ElliAngle(
						ElliAngle.Delta, 
							new Angle(
								Angle.DEG ,pRfl)
					);
					ElliVariable deltaPsi = new ElliVariable(pElli, uElli);
					// Errors
					double [] eVal = new double[2];
					// The file lists the Psi error before the Delta error, so they are stored in
					// reverse order: eVal[1] for Psi, eVal[0] for Delta.
					eVal[1] = UtilsLeo.stringToDouble( tokA[++firstField]);
					eVal[0] = UtilsLeo.stringToDouble( tokA[++firstField]);
					
					// A zero error is replaced by 1.0 for each of the two errors.
					if(eVal[0] == 0)
						eVal[0]=1.0;
					if(eVal[1] == 0)
						eVal[1]=1.0;
					// Rows are grouped by incidence angle in file order: a change of angle closes
					// the current spectrum and starts a new one, so rows at 55, 65, 55 give three
					// spectra, not two.
					if(lastPAng == null){
						deriv = new ElliSpectrum();
						deriv.m_type = "Wavelength";
						deriv.m_valueType = ElliDerivConstants.ELLIPS_LBL;
						deriv.setFixedVarType("Angle");
						deriv.setFixedVarValue(incAngle);
						deriv.setID("meas");
						// Reset legend
						deriv.setSelectParam(cLUT);
						if(m_comment != null)
							deriv.getAttributes().setValue( m_comment, 0 ); 
					}
					else if(incAngle.equals(lastPAng) ){
						// do nothing
					}
					else{
						// push old one onto LUT
						mesLUT.addElement( deriv.clone() );
					
						deriv = new ElliSpectrum();
						deriv.m_type = "Wavelength";
						deriv.m_valueType = ElliDerivConstants.ELLIPS_LBL;
						deriv.setFixedVarType("Angle");
						deriv.setFixedVarValue(incAngle);
						deriv.setID("meas");
						// Reset leg.
						deriv.setSelectParam(cLUT);
					}
					// Always add point
					deriv.addPoint( 
						new Wavelength(unitType, wavelength),
						deltaPsi,
						null,
						eVal,
						0.0,
						true
					);
					lastPAng = incAngle;
				}
			}
			// If no data row was accepted, deriv is still null here and the resulting exception
			// turns into a FileParsingException.
			mesLUT.addElement( deriv.clone() );
			ElliSpectrum [] derivArr = new ElliSpectrum[mesLUT.size()];	
			mesLUT.copyInto(derivArr);
			return derivArr;
		}
		catch(Exception e){
			throw new FileParsingException("Woollam Mes File Format Problem", 
				"WoollamMesFileParser::parseWoollamMes");
		}
	}
	/**
	 * Method parsing the transmittance data block
	 * within the Woollam Mes file
	 * @param transStr <code>String</code>
	 * @param type <code>String</code>
	 * @return parsed <code>ElliSpectrum</code>s
	 */
	private ElliSpectrum[] parseTransmittance(String transStr, String type){
		ElliSpectrum deriv = null;
		// This string contains the whole things
		String [] eToks = StringUtils.split( transStr,'&');
		int index = 2;
		String var1Type = ElliDerivConstants.T_LBL;
		if(type.equals( "pT" ) ){
			index = 0;
			var1Type = ElliDerivConstants.TP_LBL;
		}
		else if(type.equals("sT") ){
			index = 1;
			var1Type = ElliDerivConstants.TS_LBL;
		}
		try{
			String token;
			for( int tc=0; tc < eToks.length; tc++){
				token = eToks[tc];
				String [] tokA = StringUtils.split( token);
				// Only fields whose first token equals the requested key are used; all points go
				// into one spectrum with the first row's angle, whatever later rows say.
				if (tokA[0].trim().equals(type) ){
					double wavelength = UtilsLeo.stringToDouble( tokA[1].trim());
					Angle incAngle = new Angle(
						Angle.DEG, 
						UtilsLeo.stringToDouble( tokA[2].trim())
					);
					// parseAndValidate receives the raw value and 10; the second argument is
					// passed through unchanged.
					double tRfl = BaseReflTrans.parseAndValidate(tokA[3].trim(),10);
					Transmittance refl = new Transmittance(
						index, 
						tRfl, 20
					);
					ElliVariable deltaPsi = new ElliVariable(refl);
					double [] eVal = new double[2];
					// Only the first error slot is filled; it defaults to 0.01 when the row has no
					// fifth token.
					eVal[0] = (tokA.length >4) ? UtilsLeo.stringToDouble( tokA[4].trim()) : 0.01;
					if(deriv == null ){
						deriv = new ElliSpectrum();
						Vector cLUT = new Vector(1);
						deriv.m_type = "Wavelength";
						deriv.m_valueType = var1Type;
						cLUT.add( var1Type );
						deriv.setFixedVarType("Angle");
						deriv.setFixedVarValue(incAngle);
						deriv.setID("meas");
						// Reset legend
						deriv.setSelectParam(cLUT);
					}
					deriv.addPoint( 
						new Wavelength(unitType, wavelength),
						deltaPsi,
						null,
						eVal,
						0.0,
						true
					);
				}
			}
		}
		catch(Exception e){
			throw new FileParsingException(
				"Woollam Mes File Format Problem", "WoollamMesFileParser::parseWoollamRefl" );
		}
		// If no field matched the key, the returned array holds a single null.
		ElliSpectrum [] derivs = new ElliSpectrum[1];
		derivs[0]= deriv;
		return derivs;
	}
	/**
	 * Method parsing the reflectance data, one <code>ElliSpectrum</code> <br>
	 * per angle. This method can handle several angles if these are
	 * sorted in the data block
	 * @param reflStr <code>String</code>
	 * @param type <code>String</code>
	 * @return parsed <code>ElliSpectrum</code>s
	 */
	private ElliSpectrum [] parseReflectance(String reflStr, String type){
		ElliSpectrum [] derivs =null;
		// This string contains the whole things
		StringTokenizer eToks = new StringTokenizer( reflStr,"&");
		int index = 2;
		String var1Type = ElliDerivConstants.R_LBL;
		if(type.equals( "pR" ) ){
			index = 0;
			var1Type = ElliDerivConstants.RP_LBL;
		}
		else if(type.equals("sR") ){
			index = 1;
			var1Type = ElliDerivConstants.RS_LBL;
		}
		Angle lastPAng = null;
		int curDerivIndex=-1;
		try{
			String token;
			while(eToks.hasMoreTokens()){
				token = eToks.nextToken();
				StringTokenizer tokFld = new StringTokenizer(token);
				// The first element is the measurement key
				if ( (tokFld.nextToken().trim()).equals(type) ){
					double wavelength = UtilsLeo.stringToDouble( tokFld.nextToken().trim());
					Angle incAngle = new Angle(
						Angle.DEG, 
						UtilsLeo.stringToDouble( tokFld.nextToken().trim())
					);
					double rRfl = BaseReflTrans.parseAndValidate(tokFld.nextToken().trim(),10);
					// get squareroot
					rRfl = Math.sqrt(rRfl);
					Reflectance refl = new Reflectance(
							index, rRfl);
					ElliVariable deltaPsi = new ElliVariable(refl);
					double [] eVal = new double[2];
					eVal[0] = tokFld.hasMoreTokens() ? UtilsLeo.stringToDouble(tokFld.nextToken().trim()) : 0.01;
					// A new spectrum starts whenever the angle differs from the previous row, so
					// the rows must be sorted by angle to get one spectrum per angle.
					if(lastPAng==null || !lastPAng.equals(incAngle)){
						// Note this assumes that they are sorted
						derivs = (ElliSpectrum[]) ArrayUtils.add( derivs, new ElliSpectrum());
						lastPAng = new Angle(incAngle);
						curDerivIndex++;
						Vector cLUT = new Vector(1);
						derivs[curDerivIndex].m_type = "Wavelength";
						derivs[curDerivIndex].m_valueType = var1Type;
						cLUT.add(var1Type);
						derivs[curDerivIndex].setFixedVarType("Angle");
						derivs[curDerivIndex].setFixedVarValue(incAngle);
						derivs[curDerivIndex].setID("meas");
						// Reset legend
						derivs[curDerivIndex].setSelectParam(cLUT);
					}
					derivs[curDerivIndex].addPoint( 
						new Wavelength(unitType, wavelength),
						deltaPsi,
						null,
						eVal,
						0.0,
						true
					);
				}
			}
		}
		catch(Exception e){
			throw new FileParsingException(
				"Woollam Mes File Format Problem", 
				"WoollamMesFileParser::parseWoollamRefl" );
		}
		// Returns null when no field matched the key.
		return derivs;

	}


	// Testing method
	public static void main(String[] args) {
		String testStr = "Angstroms&2180.000000\t55.000000\t26.4214\t135.457\t0.0605446\t0.216603&2230.000000\t55.000000\t26.3644\t137.374\t0.056111\t0.20824\t&2180.000000\t65.000000\t22.1162\t101.399\t0.0505725\t0.147914&2230.000000\t65.000000\t21.7841\t102.999\t0.0440988\t0.131318&2280.000000\t65.000000\t21.4623\t104.649\t0.040816\t0.123876&2230.000000\t75.000000\t24.6257\t55.124\t0.0505812\t0.162731&2280.000000\t75.000000\t24.0282\t55.7793\t0.0489111\t0.159009&";
		WoollamMesFileParser parser = new WoollamMesFileParser(testStr);
		System.out.println("Parser created");
		try{
			parser.parseMesFile();
		}
		catch(FileParsingException e){
			System.out.println("FileParsingException  in main");
		}
	}
}
