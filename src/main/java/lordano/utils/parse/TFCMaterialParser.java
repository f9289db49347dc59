/*
 * Builds a Material from text whose lines are joined by '&', choosing the reader by the formatType
 * given to the constructor: 0 and 1 are tabular, 4 is S2000 text, 6 is XML and 7 is a parametric
 * property list, and any other value yields null. parseMaterialFile is the entry point; it logs
 * any exception or error reaching it and rethrows it as FileReadException. The tabular and S2000
 * readers feed wavelength and optical-constant pairs into a Tabular or TabularAnisotropic. The XML
 * and parametric paths hand the rebuilt text to ExportImportObject.
 */
package lordano.utils.parse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.TabularAnisotropic;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Store.ExportImportObject;
import lordano.utils.Constants;
import lordano.utils.UtilsLeo;

/** Class to import a material from TFC_Material/Tabular, parametric, XML or S2000 text
 *
 *
 */

public class TFCMaterialParser implements MaterialParser
{
	private static Category
		logger = Category.getInstance("lordano.utils.parse.TFCMaterialReader");
	private int formatType = 0;
	private String name;
	private String text;

	public TFCMaterialParser(String t, String name, int formatType)
	{
		this.formatType = formatType;
		this.name = name;
		this.text = t;
	}

	public TFCMaterialParser(File f, int formatType)
	{
		this.text = FileReaderHelper.readFileToString(f);
		// The file name becomes the material name.
		this.name = f.getName();
		this.formatType = formatType;
	}

	public Material parseMaterialFile() {
		Material m = null;

		try	{
			if ((formatType == 0) ||
				(formatType == 1)) 	{
				// TABULAR FORMAT for isotropic/anisotropic material case
				m = parseTabularMaterial();
			}
			else if (formatType == 7)
			{
				// StringUtils.split drops empty tokens, so blank lines vanish. Each line is
				// re-ended with Constants.SEPARATOR so Properties.load sees one entry per line;
				// getBytes uses the platform charset.
				String[] tokens =
					StringUtils.split(this.text, '&');
				StringBuffer sb = new StringBuffer(this.text.length());
				for (int i = 0; i < tokens.length; i++)
				{
					sb.append(tokens[i]);
					sb.append(Constants.SEPARATOR);
				}
				Properties p = new Properties();
				p.load(new ByteArrayInputStream(sb.toString().getBytes()));
				m = ExportImportObject.importParamMaterialFromText(p);
			}
			else if (formatType == 6)	{
				m = parseXmlMaterial();
			}
			else if (formatType == 4)	{
				m = parseS2000Material();
			}
		}
		catch(IOException ioex) {
			logger.error("Problem importing TFC material", ioex);
			throw new  FileReadException
				("Problem reading material file", ioex.getMessage());
		}
		catch(Throwable t) {
			logger.error("Problem importing TFC material", t);
			throw new FileReadException
				("Problem reading material file", t.getMessage());
		}
		return m;
	}

	private Material parseXmlMaterial()
	{
		Material m = null;
		String[] tokens = StringUtils.split(this.text, '&');
		StringBuffer sb = new StringBuffer(this.text.length());
		for (int i = 0; i < tokens.length; i++) {
			sb.append(tokens[i]);
			sb.append(Constants.SEPARATOR);
		}
		ExportImportObject eio = new ExportImportObject();
		m =	(Material)eio.importXMLObject(sb.toString());
		return m;
	}

	/**
	 * Returns true for a blank token and, outside format 0, for any token. In format 0 only a line
	 * with exactly two commas passes: "500,1.5,0.01" is true and "500 1.5 0.01" is false. The
	 * result for the first data line decides whether every line is split on commas or on
	 * whitespace.
	 */
	private boolean hasValidSeparators(String token)
	{
		boolean ok = true;
		if (StringUtils.isNotBlank(token))
		{
			char[] chars = token.toCharArray();
			int j = 0;
			for (int i = 0; i < chars.length; i++)
				if (chars[i] == ',')
					j++;
			if (formatType == 0 && j != 2)
				ok = false;
		}
		return ok;
	}

	private Material parseTabularMaterial()
	{
		Material m = null;
		StringTokenizer st = new StringTokenizer(text, "&");
		// parses the Dielectric type
		String token;
		int dielType = 3;
		int fileType = 0;
		int custDielType;

		// Without a TFC_Material line, the first line holds the wavelength unit code: a bare
		// integer in format 0, or "unit,fileType" in format 1. dielType then stays at 3, and a bad
		// number is logged and returns null instead of throwing.
		if ((token = st.nextToken()).indexOf("TFC_Material") == -1)
		{
			if (formatType == 0)
			{
				try
				{
					custDielType = Integer.parseInt(token.trim());
				}
				catch (NumberFormatException e)
				{
					logger.error("Error parsing material", e);
					return null;
				}
				m = new Tabular();
			}
			else
			{
				try
				{
					custDielType =
						Integer.parseInt(token.substring(0, token.indexOf(',')).trim());
					fileType =
						Integer.parseInt(token.substring(token.indexOf(',') + 1).trim());
					m = new TabularAnisotropic(fileType);
				}
				catch (NumberFormatException e)
				{
					logger.error("Error parsing material", e);
					return null;
				}
			}
		}
		else
		{
			// With a TFC_Material line, the next line reads "unit-dielType" in format 0 or
			// "unit-dielType,fileType" in format 1, e.g. "2-0,1" gives unit 2, dielType 0 and
			// fileType 1.
			String dielName = st.nextToken();
			int index = dielName.indexOf('-');
			custDielType =  (int)UtilsLeo.stringToDouble(dielName.substring(0, index).trim());
			if (formatType == 0)
			{
				dielType = (int)UtilsLeo.stringToDouble(dielName.substring(index + 1).trim());
				m = new Tabular();
			}
			else
			{
				int commaIndex = dielName.indexOf(',');
				dielType =
					(int)UtilsLeo.stringToDouble(dielName.substring(index + 1, commaIndex).trim());
				fileType = (int)UtilsLeo.stringToDouble(dielName.substring(commaIndex + 1).trim());
				m  = new TabularAnisotropic(fileType);
			}
		}

		m.setComment(st.nextToken());

		m.setName(this.name);
		double savedValue = 0.0;
		Wavelength currWave = null;
		// The first data line is read here to choose the separator, and Tcount makes the first
		// loop pass reuse it rather than read another.
		token = st.nextToken();
		boolean myFlag = hasValidSeparators(token);
		int  Tcount = 0;
		int j = 0;
		while (st.hasMoreTokens()) {
			if (Tcount != 0)
				token = st.nextToken();
			Tcount++;
			String[] spectrumTokens = null;
			if (myFlag)
				spectrumTokens = StringUtils.split(token, ',');
			else
				spectrumTokens = StringUtils.split(token);
			j = 0;
			OptCnst[] oc = null;
			if (formatType == 1)
				oc = new OptCnst[fileType + 1];

			// Column 1 is the wavelength, and later values come in pairs, each becoming one
			// OptCnst of dielType. Format 0 uses only the first pair. Format 1 adds the point once
			// fileType + 1 pairs are filled: fileType 1 with "500,1.5,0.01,1.6,0.02" fills oc[0]
			// and oc[1] and adds at column 5.
			for (int i = 0; i < spectrumTokens.length; i++) {
				String numString = spectrumTokens[i];
				double dVal = UtilsLeo.stringToDouble(numString);
				j++;
				if ( j == 1)
					currWave = new Wavelength(custDielType, dVal);
				// add Wavelength object
				if (formatType == 0) {
					if (j == 2)
						savedValue = dVal;
					else if (j == 3)
					{
						OptCnst o2 =
							new OptCnst(dielType,
										savedValue,
										dVal);

						((Tabular)m).add(currWave, o2);
					}
				}
				else if (formatType == 1) {
					switch(j)
					{
					case 2:  savedValue = dVal;
					break;

					case 3: oc[0] = new OptCnst(dielType,
												savedValue,
												dVal);
					if (fileType == 0)
						((TabularAnisotropic)m).add(currWave, oc);
					break;

					case 4: savedValue = dVal;
					break;

					case 5: oc[1] = new OptCnst(dielType,
												savedValue,
												dVal);
					if (fileType == 1)
						((TabularAnisotropic)m).add(currWave, oc);
					break;

					case 6: savedValue = dVal;
					break;

					case 7: oc[2] = new OptCnst(dielType,
												savedValue,
												dVal);
					((TabularAnisotropic)m).add(currWave, oc);
					break;

					default: break;
					}
				}
			}
		}
		return m;
	}

	/**
	 * Expects a first line "*unit:type". A unit of Angstroms gives input code 0 and anything else
	 * gives 1; a type of Eps gives output code 0 and anything else gives 3. Data lines end at the
	 * next line beginning with '*'. Any failure, such as ':' before '*', is logged and yields
	 * null.
	 */
	private Material parseS2000Material()
	{
		Material m = null;
		try {
		StringTokenizer st = new StringTokenizer(this.text, "&");
		String token = st.nextToken();
		int index = token.indexOf('*');
		if (index == -1)
			return null;
		int nextIndex = token.indexOf(':');
		if (nextIndex == -1)
			return null;
		String unit = token.substring(index + 1, nextIndex);
		String type = token.substring(nextIndex + 1, token.length());
		int inputUnit = 1;
		if (unit.equalsIgnoreCase("Angstroms"))
			inputUnit = 0;
		int outputMode = 3;
		if (type.equalsIgnoreCase("Eps"))
			outputMode = 0; // permittivity values in file
		Wavelength w = new Wavelength();
		double index1 = 1.0;
		OptCnst oc;
		m = new Tabular();

		while (st.hasMoreTokens() && !(token = st.nextToken()).startsWith("*"))
		{
			// Only single spaces separate fields, so tabs stay inside a field. A five-field line
			// uses columns 1, 2 and 4, e.g. "5000 1.5 0 0.01 0" adds wavelength 5000 with 1.5 and
			// 0.01; other lines use columns 1 to 3.
			StringTokenizer st2 = new StringTokenizer(token, " ", false);
			int j = 0;
			if (st2.countTokens() == 5)
			{
				while (st2.hasMoreTokens())
				{
				   token = st2.nextToken();
					double dval = UtilsLeo.stringToDouble(token);
				   j++;
				   if (j == 1) {
                       w = new Wavelength(inputUnit, dval);
                   }
				   else if (j == 2)
				   {
				   		index1 = dval;
				   }
                   else if (j == 4) {
                        oc = new OptCnst(outputMode, index1, dval);
				   		((Tabular)m).add(w, oc);
					}
				}
			}
			else {
				while (st2.hasMoreTokens()) {
					token = st2.nextToken();
					double dval = UtilsLeo.stringToDouble(token);
					j++;
					if (j == 1) {
						w = new Wavelength(inputUnit, dval);
					}
					else if (j == 2) {
						index1 = dval;
					}
					else if (j == 3) {
						oc = new OptCnst(outputMode, index1, dval);
						((Tabular)m).add(w, oc);
					}
				}
			}
		}
		m.setName(this.name);
		m.setComment("Comment");
		}
		catch (Exception e) {
			logger.error("Problem parsing S2000 material file", e);
			m = null;
		}

		return m;
	}
}
