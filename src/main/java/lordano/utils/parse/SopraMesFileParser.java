/*
 * Turns ellipsometry measurement text, whose lines are joined by '&', into spectra. parseMesFile
 * checks whether the keyword "Points" occurs more than once. If it does, splitMeasurements cuts
 * the text into one block per occurrence; otherwise the whole text is one block. Each block goes
 * through parseSopraFile, which yields a one-element ElliSpectrum array. The choiceVector field is
 * shared by all those calls and grows by two entries per data point; nothing here clears it.
 */
package lordano.utils.parse;

import java.util.StringTokenizer;
import java.util.Vector;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.UtilsLeo;
import lordano.utils.myVector;

/** Class to parse a measurement file exported from Sopra ellipsometers
 */

public class SopraMesFileParser implements ParseMesFile {
	private String content;
	private myVector choiceVector;
	/**
	 * Unit code given to every Wavelength built from the first column of a data line; nothing in
	 * this class changes it from 3.
	 */
	private int wavelengthType = 3;

	public SopraMesFileParser(String loadarg)
	{
		content = loadarg;
		choiceVector = new myVector(10);
	}

	/** 
	 * Method to quickly check whether the file has the right file format
	 * @param str 
	 * @return true if known format false if not
	 */
	public static boolean isValidFormat(String str) {
		boolean isOk = false;
		// Searching from the last character finds the last occurrence anywhere, and the test below
		// needs it past index 0, so text that merely begins with ES4G and not with Points is
		// rejected.
		int	  lf = str.lastIndexOf("ES4G", str.length() - 1);

		// valid if either token is found
		isOk = (str.startsWith("Points") || lf > 0);
		return isOk;
	}


	public Vector parseMesFile() {
		Vector	 spectrum = new Vector(1);
		myVector mylist   = null;
		// Different first and last positions mean at least two Points keywords. With one or none,
		// mylist stays null and the whole content is parsed as a single block.
		if ( content.indexOf("Points") != content.lastIndexOf("Points"))
		{
			mylist = splitMeasurements();
		}	// has more than one measurement per file
		if (mylist == null)
		{
			System.out.println("parseMesFile::calling parseSopraMes");
			spectrum.addElement(parseSopraFile(content));
		}
		else
		{
			for (int i = 0; i < mylist.size(); i++)
				spectrum.addElement(parseSopraFile((String) mylist.elementAt(i)));
		}
		return spectrum;
	}

	public myVector getChoiceVector() {
		return choiceVector;
	}


	private myVector splitMeasurements() {
		myVector allList = new myVector(2);
		// split on the whole keyword, not on its single characters
		String[] parts = content.split("Points");
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i].length() == 0)
				continue;
			// split removes the keyword, so it is put back for parseSopraFile's startsWith check.
			// For example "Points:2&..Points:3&.." splits into "", ":2&.." and ":3&..", and the
			// empty first part is skipped, leaving two blocks.
			String Value = new String("Points" + parts[i]);
			allList.addElement(Value);
		}
		return allList;
	}

	public ElliSpectrum[] parseSopraFile(String userinput) {
		ElliSpectrum[] spectrum = null;
		try
		{
			if (!userinput.startsWith("Points"))
				throw new FileParsingException("Wrong Format:: keyword Points NOT Found on the First Line", "SopraMesFileParse::parseSopraFile");
			// StringTokenizer drops empty tokens, so runs of '&' act as one separator and blank
			// lines are skipped.
			StringTokenizer st1 = new StringTokenizer(userinput, "&");
			String  Value = st1.nextToken(); //Points line
			// Keeps what follows the first colon, e.g. "Points :       16" leaves "       16",
			// which trim turns into 16.
			Value = Value.substring(Value.indexOf(":") + 1, Value.length());
			int numPoints = 0;
			try
			{
				numPoints = Integer.parseInt(Value.trim());
			}
			catch (java.lang.NumberFormatException e)
			{
				throw new FileParsingException("Wrong Format-check Points line","SopraMesFileParse::parseSopraFile");
			}
			// The line after Points is discarded unread, then lines are skipped until one begins
			// with Angle; if none does, nextToken throws and the outer catch reports a format
			// error.
			st1.nextToken();
			Value = st1.nextToken();
			while (!Value.startsWith("Angle"))
			{
				Value = st1.nextToken();
			}
			// From "Angle of incidence :         75.45" this yields 75.45, kept in degrees as the
			// spectrum's fixed variable.
			Value = Value.substring(Value.indexOf(":") + 1, Value.length()).trim();
			Angle fixedVarValue = new Angle(Angle.DEG, UtilsLeo.stringToDouble(Value)); //Angle to be set later
			spectrum = new ElliSpectrum[1];
			spectrum[0] = new ElliSpectrum(numPoints);
			for (int i = 0; i < numPoints; i++)
			{
				// Exactly numPoints lines are read after the Angle line: fewer makes nextToken
				// throw, and later lines such as the ES4G line are ignored. Each holds wavelength,
				// tan Psi and cos Delta separated by whitespace, e.g. "1.5   0.6687623
				// 0.5603775".
				Value = st1.nextToken();
				StringTokenizer st2 = new StringTokenizer(Value);
				Wavelength myWavel = new Wavelength(wavelengthType, UtilsLeo.stringToDouble(st2.nextToken()));
				ElliAngle myci = new ElliAngle(ElliAngle.TanPsi, UtilsLeo.stringToDouble(st2.nextToken()));
				ElliAngle msi = new ElliAngle(ElliAngle.CosDelta, UtilsLeo.stringToDouble(st2.nextToken()));
				choiceVector.addElement("Delta");
				choiceVector.addElement("Psi");
				// The cos Delta value is passed first and tan Psi second.
				ElliVariable ell = new ElliVariable(msi, myci);
				spectrum[0].addPoint(myWavel, ell);
			}
			Vector mychoice = new Vector(2);
			mychoice.addElement(ElliDerivConstants.TAN_LBL);
			mychoice.addElement(ElliDerivConstants.COS_LBL);
			spectrum[0].m_type = "Wavelength";
			spectrum[0].m_valueType = ElliSpectrum.ELLIPSOMETRY;
			spectrum[0].setFixedVarType("Angle");
			spectrum[0].setFixedVarValue(fixedVarValue);
			spectrum[0].setID("meas");
			spectrum[0].setSelectParam(mychoice);
		}
		catch(Exception e)
		{
			// Every failure, including a bad point count or a missing line, becomes this one
			// generic FileParsingException, and the original cause is not attached.
			throw new FileParsingException("Wrong Format in Sopra Mes File", "SopraMesFileParse::parseSopraFile");
		}
		return spectrum;
	}

	/**
	 * Demonstration run on a single 16-point measurement; the parsed result is discarded.
	 */
	public static void main(String args[]) {
		SopraMesFileParser spmp = new SopraMesFileParser("Points :       16&From (eV) :    1.5&To   (eV) :    6.5&Angle of incidence :         75.45&1.5           0.6687623     0.5603775&1.55          0.7023357     0.5677806& 1.6           0.7297771     0.5685661&1.65          0.7530251     0.5620442&1.7           0.7773269     0.5615495&1.75          0.8209217     0.555064&1.8           0.8484012     0.5554032&1.85          0.8964998     0.5428416&1.9           0.9381569     0.5451927&1.95          0.9995214     0.5353302&2             1.053156      0.5274048&2.05          1.129555      0.5185069&2.1           1.208344      0.5000826&2.15          1.307307      0.4920955&2.2           1.442708      0.4882042&2.25          1.621633      0.4830153&ES4G OMA Measurement : 1 scan interpolated&");
		System.out.println("Start Parsing now..");
		spmp.parseMesFile();
	}
}
