package lordano.utils.parse;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.UtilsLeo;
import lordano.utils.myVector;

public class RudolphFileParser {

    // logging class
    private static Category logger = Category.getInstance(RudolphFileParser.class.getName());

    /**
     * Whole measurement text, with lines separated by '&'; set once in the constructor and read by
     * parseRudolphMes.
     */
    protected String m_fileString;

    /**
     * Select parameters ("Delta", "Psi") handed to every ellipsometric spectrum built by
     * readElliPack.
     */
    protected Vector m_selectParam;

    /**
     * Select parameter ("Reflectance") handed to both kinds of reflectance spectrum.
     */
    protected Vector m_selectParamRef;

    public RudolphFileParser( String mesFile )
    {

        m_fileString = mesFile;

        m_selectParam = new Vector(2);
        m_selectParam.add("Delta");
        m_selectParam.add("Psi");

        m_selectParamRef = new Vector(1);
        m_selectParamRef.add("Reflectance");
    }

    /**
     * Returns one entry per section, each an ElliSpectrum[] holding that section's records in file
     * order; a record with an unrecognised flag leaves a null slot in its array.
     */
    public Vector parseRudolphMes()
    {
        // return vector
        Vector mes = new Vector(1);

        // split mes file into sections
        String[] sections = splitSections(m_fileString);

        // loop through sections and parse them
        for ( int i = 0; i < sections.length; i++) {
            // split section at records
            String[] records = splitRecords(sections[i]);

	    myVector specs = new myVector(4);

            for ( int j = 0; j < records.length; j++ )
                // create vector of spectra
                specs.addElement( parseSpectrum(records[j]) );

            ElliSpectrum[] spArray = new ElliSpectrum[specs.size()];
            specs.copyInto( spArray );
            mes.addElement( spArray );
        }
        return mes;
    }
    
    /**
     * split string in section. a section begins with "/*DPLIST"
     */
    private String[] splitSections(String fileString)
    {
        // Any exception raised while splitting is printed and rethrown as FileParsingException, so
        // callers see a single exception type.
        try {
            // if there is just one section, return it
            if(fileString.indexOf("/*DPLIST") == fileString.lastIndexOf("/*DPLIST") ) {
                String[] sections = new String[1];
                sections[0] = fileString;
                return sections;
            }

            StringTokenizer tokenizer = new StringTokenizer( fileString, "/*DPLIST" );
            int i = 0;
            String[] sections = new String[tokenizer.countTokens()];
            while ( tokenizer.hasMoreTokens() ) {
                sections[i] = "/*DPLIST" + tokenizer.nextToken();
                i++;
            }
            return sections;
        }
        catch( Exception e ) {
            e.printStackTrace();
            throw new FileParsingException( "Exception during parsing Rudolph File", "RudolphMesFile::parseToMesSections" );

        }
    }

    /**
     * split a section into records. a record starts with a header line whose last
     * token is a flag; its first token gives the number of data lines that follow.
     */
    private static String[] splitRecords(String section)
    {
        // Text without the section marker yields null instead of records.
        if( ! section.startsWith("/*DPLIST"))
            return null;

        int endIndex = section.indexOf("&");

        // get number of records
        String info = section.substring(0, endIndex);
        String floString = info.trim().substring(info.trim().lastIndexOf(" ") + 1);
        int arrSize = Integer.parseInt( floString );
        // create return array
        String[] records = new String[arrSize];

        // get content
        String content = section.substring( endIndex+1 );
        StringTokenizer tokenizer = new StringTokenizer( content, "&");

        StringBuffer sb = null;
        int i = 0;
        // Lines still owed to the current record: set to the header's data-line count plus one, so
        // that it also covers the header line itself.
        int rem = 0; // number of lines to read
        // Lines flagged 1024 or 64 carry no line count; a run of them is merged into one record,
        // which stays open until the next counted header or the end of the section.
        boolean inShortRecord = false; // a short record without line count is being collected
        // loop over tokens and building records from them
        while ( tokenizer.hasMoreTokens() ) {
            String line = tokenizer.nextToken();
            // a line ending with one of these flags is the start of a record
            if(line.endsWith(" 1") || line.endsWith(" 2") ||
               line.endsWith(" 4") || line.endsWith(" 8") ||
	              line.endsWith(" 2048") ) {
                // close a pending short record
                if(inShortRecord) {
                    inShortRecord = false;
                    records[i] = sb.toString();
                    i++;
                }
                // get next value
                String floEndString = line.substring(0, line.indexOf(" ") );
                // Example: header "10 0.813773 ... 1" gives rem = 11; the header and its ten data
                // lines each decrement it, and it reaches 0 on the tenth data line.
                rem = (Integer.parseInt( floEndString )+1);

                sb = new StringBuffer();
            }
            else if((line.endsWith(" 1024") || line.endsWith(" 64")) && !inShortRecord) {
                // Starts the merged short record; later 1024/64 lines append to this same buffer
                // because inShortRecord is already true.
                sb = new StringBuffer();
                inShortRecord = true;
            }

                // Decrements on every line; inside a short record rem goes below zero, so it never
                // closes that record here.
                rem--;
            sb.append( line );
            sb.append( "&" );
            // check, if end of record
            if(rem == 0) {
                // A counted record is complete once its header and all announced data lines have
                // been appended.
                records[i] = sb.toString();
                i++;
            }
        }

        // did we miss the last record?
        if ( records[arrSize-1] == null )
            records[arrSize-1] = sb.toString();
        // In the sample in main, four ellipsometric records, one 2048 record and six 1024 lines
        // fill the six slots; the merged short record is stored in the last slot by the check
        // above.
        return records;
    }



    /**
     * parse the record string into a Spectrum
     */
    private ElliSpectrum parseSpectrum(String recordString)
    {
        ElliSpectrum spec = null;

        // get the header
        int index = recordString.indexOf("&");

        String header = recordString.substring(0, index);
        StringTokenizer tokenizer = new StringTokenizer( header );
        // The flag is taken as the last whitespace-separated token of the header, however many
        // tokens come before it.
        int n = tokenizer.countTokens();

        for ( int i=0; i< n - 1; i++ ) // just one String missing (flag)
            tokenizer.nextToken();
        int flag = Integer.parseInt( tokenizer.nextToken() );

        // Short records are passed on whole, header line included; parseReflectanceSpectrum skips
        // the first line itself.
        if(flag == 1024 || flag == 64 ) {  // 1024 means short record
            spec = parseReflectanceSpectrum(recordString);
        }
        else if(flag == 2048) { // reflectance record
            // A 2048 record has no fixed wavelength, so its spectrum is fixed at a 0 degree angle
            // and indexed by wavelength.
            spec = new ElliSpectrum();
            spec.m_valueType = "Reflectance";
            spec.setFixedVarType("Angle");
            spec.setFixedVarValue(new Angle(Angle.DEG,0.0));
            String stripped = recordString.substring(index+1);
            spec = readVisReflPack(spec,stripped);
        }
        else if(flag == 1 || flag == 2 || flag == 4 || flag == 8) { // the full featured recording

            // Reads only the header, to get the fixed wavelength; the data lines after the header
            // are read by readElliPack.
            spec = parseWavelengthSpectrum(recordString);

            String stripped = recordString.substring(recordString.indexOf("&") + 1);
            spec.m_valueType = "Ellipsometry";
            spec = readElliPack(spec,stripped);
        }

        return spec;
    }


    /**
     * parse a record that contains a one line header containing name type and wavelength
     */
    private static ElliSpectrum parseWavelengthSpectrum(String recordString)
    {
        // Only the fourth header token is used; a header with fewer tokens returns a spectrum with
        // no fixed value set.
        ElliSpectrum spec = new ElliSpectrum();

        spec.setFixedVarType("Wavelength");

        // get header
        int endIndex = recordString.indexOf("&");
        String header = recordString.substring(0, endIndex);

        String delimiter = " ";
        StringTokenizer tokenizer = new StringTokenizer( header, delimiter, false );
        int count = 0;
        while ( tokenizer.hasMoreElements() ) {
            String token = tokenizer.nextToken();

            switch ( count ) {
                // Example: "10 0.813773 0.648636 6328.000000 0.000000 1" gives a fixed wavelength
                // of 6328 Å.
                case 3:	spec.setFixedVarValue(
                        new Wavelength( Wavelength.ANGSTROM, UtilsLeo.stringToDouble( token ) ) );
                			return spec; // the wavelength is the fourth token
            }
            count ++;
        }

        return spec;
    }

    /**
     * read the following lines containing Delta and Psi data
     */
    protected ElliSpectrum readElliPack(ElliSpectrum spec,String recordString) {
        // Expects only data lines; the caller removes the header first.
        StringTokenizer lineTokenizer = new StringTokenizer(recordString, "&");

        while (lineTokenizer.hasMoreTokens() ) {
            String line = lineTokenizer.nextToken();

            StringTokenizer tokenizer = new StringTokenizer( line, " ", false );

            int count = 0;
            Angle angle = null;
            ElliAngle elliAngle=null;
            while ( tokenizer.hasMoreElements() ) {
                String token = tokenizer.nextToken();

                // Columns after the third are ignored; in "48.252544 208.098495 30.874977
                // 48.000000" the last value is never read.
                if(count > 2) break;

                switch ( count ) {
                    // First column: the angle, in degrees, that keys the point.
                    case 0: angle = new Angle(Angle.DEG,
                                              UtilsLeo.stringToDouble( token ) ); break;
                    // Second and third columns go into separate ElliAngle objects, at DP slots 0
                    // and 1, which are then paired in one ElliVariable.
                    case 1:
                        elliAngle = new ElliAngle();
                        elliAngle.setDPValue(0,new Angle(Angle.DEG,
                                                         UtilsLeo.stringToDouble( token ) ));
                        break;
                    case 2:
                        ElliAngle d2 = new ElliAngle();
                        d2.setDPValue(1,new Angle(Angle.DEG,
                                                  UtilsLeo.stringToDouble( token ) ));

                        // A point is added only once the third column is read, so a line with
                        // fewer than three values adds nothing.
                        spec.addPoint( angle, new ElliVariable(
                                elliAngle,d2 )
                        );

                        break;
                }

                count++;
            }
        }

        // Points are keyed by angle, so the spectrum type is "Angle", while the fixed variable
        // stays the wavelength taken from the header.
        spec.m_type="Angle";
        spec.setSelectParam( m_selectParam );
        spec.setID("meas");

        return spec;
    }
    /**
     * read the following lines containing wavelength and reflectance data
     */
    protected ElliSpectrum readVisReflPack(ElliSpectrum spec,String recordString) {
        // Each line holds a wavelength in Å followed by a reflectance value; further columns are
        // ignored.
        StringTokenizer lineTokenizer = new StringTokenizer(recordString, "&");

        while (lineTokenizer.hasMoreTokens() ) {
            String line = lineTokenizer.nextToken();

            StringTokenizer tokenizer = new StringTokenizer( line, " ", false );

            int count = 0;
            Wavelength wavelength = null;
            Reflectance refl=null;
            while ( tokenizer.hasMoreElements() ) {
                String token = tokenizer.nextToken();

                if(count > 1) break;

                switch ( count ) {
                    case 0: wavelength = new Wavelength( Wavelength.ANGSTROM, UtilsLeo.stringToDouble( token ) );
                        break;
                    case 1:
                        // The stored value is the square root of the absolute reading, e.g.
                        // 0.378879 becomes about 0.6155.
                        refl = new Reflectance(Reflectance.R ,
                                               Math.sqrt(Math.abs(UtilsLeo.stringToDouble( token ) )) );

                        spec.addPoint(wavelength, new ElliVariable(
                         refl)
                        );
                        break;
                }

                count++;
            }
        }

        // Keyed by wavelength, with the 0 degree angle set by parseSpectrum as the fixed variable.
        spec.m_type="Wavelength";
        spec.setID("meas");
        spec.setSelectParam(m_selectParamRef);
        return spec;
    }

    /**
     * parse the lines following the header of a short reflectance record
     *
     * @return	return the parsed spectrum
     */
    private ElliSpectrum parseReflectanceSpectrum(String recordString)
    {
        // Unlike the 2048 path, this reader sets the fixed 0 degree angle and the value type
        // itself.
        ElliSpectrum spec = new ElliSpectrum();

        // Every line of a merged short record has the same six columns: count, two unused values,
        // reflectance, wavelength in Å, flag.
        StringTokenizer lineTokenizer = new StringTokenizer(recordString, "&");
        // skip the header
        lineTokenizer.nextToken();

        while (lineTokenizer.hasMoreTokens() ) {

            String line = lineTokenizer.nextToken();

            StringTokenizer tokenizer = new StringTokenizer( line, " ", false );

            int count = 0;
            Wavelength wavelength = null;
            Reflectance refl=null;
            while ( tokenizer.hasMoreElements() ) {
                String token = tokenizer.nextToken();

                // Columns 0 to 2 and the trailing flag are read past without being used.
                switch ( count ) {
                    case 0: break;
                    case 1: break;
                    case 2: break;
                    // Reflectance goes into slot 2 as a square root, e.g. 0.097760 becomes about
                    // 0.3127.
                    case 3: refl = new Reflectance();
                        refl.setValue(2 ,
                                      Math.sqrt( UtilsLeo.stringToDouble( token ) ));
                        break;
                    // The point is added when the wavelength column arrives, e.g. 2300 Å paired
                    // with the reflectance read just before it.
                    case 4: wavelength = new Wavelength( Wavelength.ANGSTROM,
                                                         UtilsLeo.stringToDouble( token ) );
                        spec.addPoint(wavelength, new ElliVariable(
                         refl)
                        );

                        break;
                }

                count++;
            }
        }

        spec.m_type="Wavelength";
        spec.m_valueType="Reflectance";
        spec.setFixedVarType("Angle");
        spec.setFixedVarValue(new Angle(Angle.DEG,0.0));
        spec.setID("meas");
        spec.setSelectParam(m_selectParamRef);
        return spec;
    }

    /**
     * Runs the parser on one sample section with six records and prints the value type of each
     * spectrum found.
     */
    public static void main(String args[]) {
        System.out.println("Started main");
        RudolphFileParser dummy =  new RudolphFileParser(
            "/*DPLIST 6&"+
	    "10 0.813773 0.648636 6328.000000 0.000000 1&"+
	    "48.252544 208.098495 30.874977 48.000000&"+
	    "49.912418 211.274643 29.712282 52.000000&"+
	    "51.794167 215.348373 28.453327 56.500000&"+
	    "53.687115 220.273193 27.237980 61.000000&"+
	    "55.587055 225.563492 26.044147 65.500000&"+
	    "57.489799 231.886017 24.992437 70.000000&"+
	    "59.391144 238.913010 24.067644 74.500000&"+
	    "61.286888 246.867264 23.373613 79.000000&"+
	    "63.172836 255.434479 22.907331 83.500000&"+
	    "64.630226 262.197357 22.768898 87.000000&"+
	    "10 0.877807 0.623598 7838.343869 0.000000 2&"+
	    "48.534035 244.714874 29.140678 49.000000&"+
	    "50.017071 250.863068 28.578318 52.500000&"+
	    "51.723595 258.292847 28.198711 56.500000&"+
	    "53.654503 267.120056 28.273806 61.000000&"+
	    "55.592846 275.687347 28.408342 65.500000&"+
	    "57.318451 283.262024 28.909662 69.500000&"+
	    "59.258663 291.353088 29.554485 74.000000&"+
	    "61.193428 299.265259 30.617512 78.500000&"+
	    "62.905037 305.218140 31.415693 82.500000&"+
	    "64.393814 309.853943 32.131649 86.000000&"+
	    "10 0.517040 0.638419 4580.000000 0.000000 8&"+
	    "51.797241 170.820190 32.218922 56.000000&"+
	    "52.577816 170.413361 31.658733 58.000000&"+
	    "53.751492 169.953918 30.905972 61.000000&"+
	    "54.927658 169.430954 30.149292 64.000000&"+
	    "56.105320 169.172714 29.421902 67.000000&"+
	    "57.087128 168.911972 28.755577 69.500000&"+
	    "58.068707 168.552719 28.078390 72.000000&"+
	    "59.245480 168.388306 27.269035 75.000000&"+
	    "60.420097 168.219620 26.399073 78.000000&"+
	    "61.201485 167.882324 25.815760 80.000000&"+
	    "3 3.000000 0.000000 0.000000 0.000000 2048&"+
	    "4718.688622 0.378879&"+
	    "4754.754346 0.387301&"+
	    "4790.775674 0.389973&"+
	    "10 0.705073 0.639350 9066.464025 0.000000 4&"+
	    "48.933868 322.092560 31.557051 50.000000&"+
	    "50.438641 328.186157 32.373844 53.500000&"+
	    "52.169704 334.280823 32.953278 57.500000&"+
	    "54.127689 340.190796 34.275471 62.000000&"+
	    "56.092369 345.036835 35.264256 66.500000&"+
	    "57.840630 348.576782 35.905045 70.500000&"+
	    "59.805309 351.981201 36.739773 75.000000&"+
	    "61.763298 354.703400 37.643486 79.500000&"+
	    "63.494358 356.329865 37.972389 83.500000&"+
	    "64.999130 357.450043 38.115444 87.000000&"+
            "1 0.060000 0.060000 0.112216 2200.000000 1024&"+
            "1 0.060000 0.060000 0.097760 2300.000000 1024&"+
            "1 0.060000 0.060000 0.081617 2500.000000 1024&"+
            "1 0.060000 0.060000 0.064106 2600.000000 1024&"+
            "1 0.060000 0.060000 0.042143 2700.000000 1024&"+
            "1 0.060000 0.060000 0.017898 2800.000000 1024&"
            );

        System.out.println("created RudMesFileParser:: prepare to parse");
        Vector v =  dummy.parseRudolphMes();
        System.out.println("get vector of mes:: extract the data");
	    ElliSpectrum arr[] = (ElliSpectrum[]) v.get(0);
        System.out.println("Number of extracted spectra= "+arr.length);

	    for(int i=0;i<arr.length;i++)
	        System.out.println("Spec# "+i+" type= "+arr[i].m_valueType);
    }
}
