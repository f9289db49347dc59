/*
 * Reads a reflectance standard from '&'-separated text: a header with Start, End and Type entries
 * ahead of a <<BEGIN marker, then data lines of wavelength and value. parseMesFile runs readHeader
 * and then parseSpectrum on the same tokenizer, so the header is consumed first. readHeader also
 * stores the Start and End strings that parseSpectrum uses as its range. The result is a Vector
 * holding one single-spectrum array.
 */
package lordano.utils.parse;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.UtilsLeo;

/** Class that parses reflectance standards files
 *
 *
 */

public class StandardsFileParser implements ParseMesFile
{

	public static final String BEGIN = "<<BEGIN";
	public static final String START = "Start";
	public static final String END = "End";
	public static final String TYPE = "Type";
	private String startValue;
	private String endValue;
	private ElliSpectrum[] spectrums = null;
	private String text;

	static
	{
		Category.getInstance("lordano.utils.parse.StandardsFileParser.class");
	}
	
	public StandardsFileParser(String uinput)
	{
		text = uinput;
	}


	/**
	 * Method to quickly check whether the file has the right file format
	 *
	 */
	public static boolean isValidFormat(String str)
	{
		if (str.indexOf(BEGIN) != -1)
			return true;
		else
			return false;
	}

	/**
	 * Searches forward for lines containing Start, End, Type and <<BEGIN, in that order, keeping
	 * the text after '=' on the Start and End lines. A line without '=' leaves the earlier value.
	 * A missing keyword makes nextToken throw NoSuchElementException, which is outside
	 * parseSpectrum's catch and reaches the caller of parseMesFile.
	 */
	private boolean readHeader(StringTokenizer st)
	{
		String token = st.nextToken(); // skip the first line
		String temp;
		while((temp = st.nextToken()).indexOf(START) == -1);
		// read Start value
		int ind = temp.indexOf('=');
		if (ind != -1)
				startValue = temp.substring(ind + 1);
		// read End value
		while((temp = st.nextToken()).indexOf(END) == -1);
		ind = temp.indexOf('=');
		if (ind != -1)
			endValue = temp.substring(ind + 1);
		// read Type value
		while((temp = st.nextToken()).indexOf(TYPE) == -1);
		ind = temp.indexOf('=');
		if (ind != -1)
			token = temp.substring(ind + 1);
		while((temp = st.nextToken()).indexOf(BEGIN) == -1);
		// data lines follow
		return true;

	}

	private ElliSpectrum[] parseSpectrum(StringTokenizer st)
	{
		try
		{
		spectrums = new ElliSpectrum[1];
		spectrums[0] =	new ElliSpectrum();
		double dStart = UtilsLeo.stringToDouble(startValue);
		double dEnd = UtilsLeo.stringToDouble(endValue);
		double wavelength = dStart;
		// Reading stops after the first line whose wavelength is at least End, and that line is
		// kept. For example, with Start=400 and End=800, lines are read until one begins with 800
		// or more. If Start is already at or past End, no line is read.
		while(wavelength < dEnd)	{

			String line = st.nextToken();

			String[] tokens = StringUtils.split(line);
			wavelength = UtilsLeo.stringToDouble(tokens[0]);
			Wavelength lambda =
				new Wavelength(Wavelength.NM, wavelength);
				Reflectance reflectance = new Reflectance(Reflectance.R,
						Math.sqrt(Math.abs( UtilsLeo.stringToDouble(tokens[1]))));
			ElliVariable ell = new ElliVariable(reflectance);
			spectrums[0].addPoint(lambda, ell);
		}
		Vector mychoice = new Vector(2);
		mychoice.add(ElliDerivConstants.R_LBL);
		spectrums[0].setSelectParam(mychoice);
		spectrums[0].setID("ReflectanceStandard");
		spectrums[0].setValueType(ElliSpectrum.REFLECTANCE);
		spectrums[0].m_type = "Wavelength";
		spectrums[0].setFixedVarType("Angle");
		spectrums[0].setFixedVarValue(new Angle(Angle.DEG, 0.0));
		spectrums[0].setID("Standard");

		}
		catch(Exception e)
		{
				throw new FileParsingException("Standard Mes File:: Parsing error:: Wrong Format","StandardsFileParser");
		}
		return spectrums;
	}



	public Vector parseMesFile()
	{
		Vector spectrumset = new Vector(1);
		StringTokenizer st= new StringTokenizer(text, "&");
		readHeader(st);
		ElliSpectrum[] spect = parseSpectrum(st);
		spectrumset.addElement(spect);
		return spectrumset;
	}

}
