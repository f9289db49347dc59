/*
 * Reads the CIE reference data from XML entries in a zip archive and turns each entry into the
 * domain objects that CIEConstants caches. loadConstants picks an entry name from the selector
 * code, gets a stream from getEntryStream and has parseDocument build it into the shared static
 * document. It then walks that document's children, and parseObserver and parseChromaticity each
 * build one object per element. The archive, the SAX builder and the last parsed document are
 * static and reused between calls, so each load reads document right after its own parseDocument
 * call. Parse and I/O failures are logged and rethrown as LordaNoException.
 */
package lordano.colorspaces;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/**
 * CIE Constant reader class
 * Getting some CIE data
 * 
 * 
 */

public class CIEConstantsReader {
	
	private static final Category log = Category.getInstance(CIEConstantsReader.class);
	
	/**
	 * Archive name, which getEntryStream resolves against Constants.INIT_DIR.
	 */
	public static final String FILE_NAME = "ColorConstants";
	/**
	 * Selector codes for loadConstants. Any other value makes it return null.
	 */
	public static final int OBSERVERS_INT = 0;
	public static final int ILLUMINANTS_INT = 1;
	public static final int SPDFACTORS_INT = 2;
	public static final int TEST_SAMPLES_INT = 3;
	public static final int CHROMATICITY_INT = 4;
	
	/**
	 * The builder is created on the first parse and then kept. document holds the result of the
	 * most recent parseDocument call and is overwritten by the next one. zipFile stays open after
	 * its first use.
	 */
	private static SAXBuilder builder;
	private static Document document;
	private static ZipFile zipFile;
	
	public CIEConstantsReader() {
		
	}
	
	
	/**
	 * Returns an array for observers, illuminants, test samples and chromaticity, but a single
	 * CIEDaylightSPDFactors for SPDFACTORS_INT, so the caller casts to the type that matches
	 * whichOnes. Arrays are built with ArrayUtils.add, which starts from null and copies into a
	 * new array one element longer on each call. As a result, an entry with no matching children
	 * yields null rather than an empty array.
	 */
	public static Object loadConstants(int whichOnes) {
		
		Object data = null; // need to cast on return
		String entryName = null;
		InputStream entryStream = null;
		CIEObserver[] observers = null;
		CIEIlluminant[] illuminants = null;
		CIEDaylightSPDFactors factors = null;
		CIETestColorSample[] samples = null;
		
		switch (whichOnes) {
			case OBSERVERS_INT:
				entryName = "CIE_Observers.xml";
				// Opens input stream to XML  data
				entryStream = getEntryStream(entryName);	
				// parseDocument either replaces document with this entry's tree or throws, so the
				// null check below never reads an earlier entry's data after a successful parse.
				parseDocument(entryStream, entryName);
				if (document != null) {
					Element rootElement = document.getRootElement();
					List children = null;
					// Only direct children named CIEObserver are read. Each one goes to
					// parseObserver, whose LordaNoException propagates out of this method.
					if ((children = rootElement.getChildren("CIEObserver")) != null && !children.isEmpty()) {
						Iterator iter = children.iterator();
						while (iter.hasNext()) {
							Element currentElement = (Element)iter.next();
							observers = (CIEObserver[])ArrayUtils.add(observers,parseObserver(currentElement));
						}
					}
				}
				// Stays null when the root has no CIEObserver children.
				data = observers;
				break;
			case ILLUMINANTS_INT:
				entryName = "CIEilluminants.xml";
				entryStream = getEntryStream(entryName);
				parseDocument(entryStream, entryName);
				if (document != null) {
					Element rootElement = document.getRootElement();
					List children = null;
					if ((children = rootElement.getChildren("CIEIlluminant")) != null && !children.isEmpty()) {
						Iterator iter = children.iterator();
						while (iter.hasNext()) {
							Element currentElement = (Element)iter.next();
							CIEIlluminant illuminant = null;

							if (currentElement != null) {
								List childElements = null;
								double[] wavelengths = null;
								double[] values = null;
								String reference = null;
								String shortDesc = null;
								String longDesc = null;
								
								// wavelengths and values are parallel lists of double elements
								// read in document order, so values[i] belongs to wavelengths[i].
								// Each illuminant element must contain both of these children,
								// because getChild returns null for a missing one.
								childElements = currentElement.getChild("wavelengths").getChildren("double");
								Iterator childIter = childElements.iterator();
								while (childIter.hasNext()) {
									Element wavelengthElement = (Element)childIter.next();
									String element = wavelengthElement.getTextTrim();
									wavelengths = ArrayUtils.add(wavelengths,UtilsLeo.stringToDouble(element));
								}
								childElements = currentElement.getChild("values").getChildren("double");
								childIter = childElements.iterator();
								while (childIter.hasNext()) {
									Element valueElement = (Element)childIter.next();
									String element = valueElement.getTextTrim();
									values = ArrayUtils.add(values,UtilsLeo.stringToDouble(element));
								}								
								reference = currentElement.getChildTextTrim("reference");
								shortDesc = currentElement.getChildTextTrim("shortDescription");
								longDesc = currentElement.getChildTextTrim("longDescription");
								
								illuminant = new CIEIlluminant(wavelengths, values, shortDesc, longDesc, reference);
								// Each parsed object is logged at info level through its toString,
								// here and in the other branches.
								log.info(illuminant.toString());
							}
							
							illuminants = (CIEIlluminant[])ArrayUtils.add(illuminants,illuminant);
						}
					}
				}

				data = illuminants;
				break;
			case SPDFACTORS_INT:
				entryName = "CIEDaylightSPDFactors.xml";
				entryStream = getEntryStream(entryName);
				parseDocument(entryStream, entryName);
				if (document != null) {
					// The daylight entry holds exactly one set of factors, so this branch builds a
					// single object rather than an array.
					Element rootElement = document.getRootElement();
					// Retrieve data only - no objects were created yet
					if (rootElement != null) {
						double[] wavelengths = null;
						double[] S0 = null;
						double[] S1 = null;
						double[] S2 = null;
						List childElements = null;
						String reference = null;
						
						// Unlike the other entries, these lists sit directly under the root rather
						// than inside per-item elements. wavelengths, S0, S1 and S2 must all be
						// present and are read in step by position.
						childElements = rootElement.getChild("wavelengths").getChildren("double");
						Iterator childIter = childElements.iterator();
						while (childIter.hasNext()) {
							Element wavelengthElement = (Element)childIter.next();
							String element = wavelengthElement.getTextTrim();
							wavelengths = ArrayUtils.add(wavelengths,UtilsLeo.stringToDouble(element));							
						}
						
						childElements = rootElement.getChild("S0").getChildren("double");
						childIter = childElements.iterator();
						while (childIter.hasNext()) {
							Element S0Element = (Element)childIter.next();
							String element = S0Element.getTextTrim();
							S0 = ArrayUtils.add(S0,UtilsLeo.stringToDouble(element));							
						}
						
						childElements = rootElement.getChild("S1").getChildren("double");
						childIter = childElements.iterator();
						while (childIter.hasNext()) {
							Element S1Element = (Element)childIter.next();
							String element = S1Element.getTextTrim();
							S1 = ArrayUtils.add(S1,UtilsLeo.stringToDouble(element));							
						}
						
						childElements = rootElement.getChild("S2").getChildren("double");
						childIter = childElements.iterator();
						while (childIter.hasNext()) {
							Element S2Element = (Element)childIter.next();
							String element = S2Element.getTextTrim();
							S2 = ArrayUtils.add(S2,UtilsLeo.stringToDouble(element));							
						}						
						
						
						reference = rootElement.getChildTextTrim("reference");
						// Now create daylight spd factors object
						factors = new CIEDaylightSPDFactors();
						// The factors object is filled only after all four lists are read, and
						// setFactors keeps the arrays exactly as built here.
						factors.setFactors(wavelengths, S0, S1, S2);
						factors.setReference(reference);
						
						log.info(factors.toString());
					}
				}

				data = factors;
				break;
			case TEST_SAMPLES_INT:
				entryName = "CIE_TCS1-15.xml";
				entryStream = getEntryStream(entryName);
				parseDocument(entryStream, entryName);
				if (document != null) {
					Element rootElement = document.getRootElement();
					List children = null;
					if ((children = rootElement.getChildren("CIETestColorSample")) != null && !children.isEmpty()) {
						Iterator iter = children.iterator();
						while (iter.hasNext()) {
							Element currentElement = (Element)iter.next();
							CIETestColorSample sample = null;

							double[] wavelengths = null;
							double[] refSpectrum = null;
							String reference = null;
							String shortDesc = null;
							int sampleNumber = 0;
							if (currentElement != null) {
								List childElements = null;
								Iterator childIter = null;
								String element = null;
								childElements = currentElement.getChild("wavelengths").getChildren("double");
								childIter = childElements.iterator(); // Obtain all the wavelengths in string form
								while (childIter.hasNext()) {
									Element wavelengthElement = (Element)childIter.next();
									element = wavelengthElement.getTextTrim();
									wavelengths = ArrayUtils.add(wavelengths,UtilsLeo.stringToDouble(element));
								}

								childElements = currentElement.getChild("reflectionSpectrum").getChildren("double");
								childIter = childElements.iterator(); // All refSpectrum are in strings
								while (childIter.hasNext()) {
									Element refSpecElement = (Element)childIter.next();
									element = refSpecElement.getTextTrim();
									refSpectrum = ArrayUtils.add(refSpectrum,UtilsLeo.stringToDouble(element));
								}								
								reference = currentElement.getChildTextTrim("reference");
								shortDesc = currentElement.getChildTextTrim("shortDescription");
								// The text goes through UtilsLeo.stringToDouble and the int cast
								// drops any fraction, so a value of 7.9 would become sample number
								// 7.
								String tempNum = currentElement.getChildTextTrim("sampleNumber");
								sampleNumber = (int)UtilsLeo.stringToDouble(tempNum);
								
								sample = new CIETestColorSample();
								sample.setReference(reference);
								sample.setValues(sampleNumber, shortDesc, wavelengths, refSpectrum);
								log.info(sample.toString());
							}
							samples = (CIETestColorSample[])ArrayUtils.add(samples,sample);
						}
					}
				}

				data = samples;
				break;
				
			case CHROMATICITY_INT:
				entryName = "Chromaticity.xml";
				entryStream = getEntryStream(entryName);	
				parseDocument(entryStream, entryName);
				// Stays null when the root has no Chromaticity_coord children, and data then
				// receives that null.
				Chromaticity[] chromaticity = null;
				if (document != null) {
					Element rootElement = document.getRootElement();
					List children = null;
					// Each Chromaticity_coord element becomes one Chromaticity table through
					// parseChromaticity.
					if ((children = rootElement.getChildren("Chromaticity_coord")) != null && !children.isEmpty()) {
						Iterator iter = children.iterator();
						while (iter.hasNext()) {
							Element currentElement = (Element)iter.next();
							chromaticity = (Chromaticity[])ArrayUtils.add(chromaticity,parseChromaticity(currentElement));
						}
					}
				}
				data = chromaticity;
				break;
			default:
				break;
		}
		
		return data;
	}
	
	
	/**
	 * Uses one non-validating builder (false turns off DTD validation) for every entry and stores
	 * the tree in the static document instead of returning it. The stream is closed in finally
	 * whether or not parsing succeeds, and a failure to close is only logged. A parse or read
	 * failure is logged and rethrown as LordaNoException carrying the original message.
	 */
	private static void parseDocument(InputStream entryStream, String entryName) {
		if (builder == null) {
			builder = new SAXBuilder(false);
		}
		try {

			document = builder.build(entryStream);
			
		} catch (JDOMException | IOException e) {
			log.error("CIEConstantsReader: Problem reading" + entryName+"from ColorConstants", e);
			throw new LordaNoException("CIEConstantsReader",
					"Problem reading"+entryName+"from ColorConstants",e.getMessage());
		} finally {
			try {
				if (entryStream != null)
					entryStream.close();
			} catch (IOException e) {
				log.error("Problem cloasing input stream from CIEConstants data", e);
			}
		}
		
	}
	
	/**
	 * Each point child adds one entry to four parallel arrays (wavelength, X, Y and Z), so a table
	 * with 81 points yields four arrays of length 81. Returns null for a null element or for one
	 * without point children. Any exception raised while reading is logged and rethrown as
	 * LordaNoException.
	 */
	private static Chromaticity parseChromaticity(Element element) {
		Chromaticity chromaticity = null;
		try {
			if (element != null) {
				double[] wLen = null;
				double[] x = null;
				double[] y = null;
				double[] z = null;
				List childElements = element.getChildren("point");
				if(childElements == null || childElements.isEmpty()) { return chromaticity; }
				Iterator childIter = childElements.iterator();
				while (childIter.hasNext()) {
					Element point = (Element)childIter.next();
					wLen = ArrayUtils
					.add(wLen, UtilsLeo.stringToDouble(point.getChildTextTrim("Wavelength")));
					x = ArrayUtils
					.add(x, UtilsLeo.stringToDouble(point.getChildTextTrim("X")));
					y = ArrayUtils
					.add(y, UtilsLeo.stringToDouble(point.getChildTextTrim("Y")));
					z = ArrayUtils
					.add(z, UtilsLeo.stringToDouble(point.getChildTextTrim("Z")));
				}
				chromaticity = new Chromaticity();
				chromaticity.setWavelengths(wLen);
				chromaticity.setX(x);
				chromaticity.setY(y);
				chromaticity.setZ(z);
				chromaticity.setShortDescription(element.getChildTextTrim("short_description"));
				chromaticity.setDescription(element.getChildTextTrim("description"));
			}
		} catch (Exception e) {
			log.error("Problem reading Chromaticity data", e);
			throw new LordaNoException("CIEConstantReader", "Problem reading CIE Chromaticity data",
					e.getMessage());
		}
		return chromaticity;
	}
	
	/**
	 * Reads five parallel spectral lists in document order (wavelengths, xbar, ybar, zbar and V),
	 * along with the descriptions, the reference, Km and two x/y chromaticity points, and then
	 * builds a CIEObserver from them. The element must contain each of these named children. The
	 * exception from a missing one is wrapped in LordaNoException, like any other failure here.
	 */
	private static CIEObserver parseObserver(Element element) {
		CIEObserver observer = null;

		try {
			if (element != null) {

				double[] wLen = null;
				double[] xB = null;
				double[] yB = null;
				double[] zB = null;
				double[] vBar = null;
				String shortDescription = null;
				String description = null;
				double km = 0.0;
				Point2D.Double highChrom = null;
				Point2D.Double lowChrom = null;
				
				String reference = null;

				List allElements = null;
				Element tempElement = null;
				Iterator iter = null;
				allElements = element.getChild("wavelengths").getChildren("double");
				iter = allElements.iterator();
				while (iter.hasNext()) {
					tempElement = (Element) iter.next();
					wLen = ArrayUtils.add(wLen, UtilsLeo.stringToDouble(tempElement.getTextTrim()));
				}
				allElements = element.getChild("xbar").getChildren("double");
				iter = allElements.iterator();
				while (iter.hasNext()) {
					tempElement = (Element) iter.next();
					xB = ArrayUtils.add(xB, UtilsLeo.stringToDouble(tempElement.getTextTrim()));
				}
				allElements = element.getChild("ybar").getChildren("double");
				iter = allElements.iterator();
				while (iter.hasNext()) {
					tempElement = (Element) iter.next();
					yB = ArrayUtils.add(yB, UtilsLeo.stringToDouble(tempElement.getTextTrim()));
				}
				allElements = element.getChild("zbar").getChildren("double");
				iter = allElements.iterator();
				while (iter.hasNext()) {
					tempElement = (Element) iter.next();
					zB = ArrayUtils.add(zB, UtilsLeo.stringToDouble(tempElement.getTextTrim()));
				}
				allElements = element.getChild("V").getChildren("double");
				iter = allElements.iterator();
				while (iter.hasNext()) {
					tempElement = (Element) iter.next();
					vBar = ArrayUtils.add(vBar, UtilsLeo.stringToDouble(tempElement.getTextTrim()));
				}
				

				shortDescription = element.getChildTextTrim("shortDescription");
				description = element.getChildTextTrim("longDescription");
				reference = element.getChildTextTrim("reference");
				// Km is read as text and converted the same way as the spectral values.
				km = UtilsLeo.stringToDouble(element.getChildTextTrim("Km"));
				
				// get the low chromaticity co-ordinates
				tempElement = element.getChild("lowWavelengthXYChromaticity");
				// Each chromaticity point is taken from the x and y children of its wrapper
				// element and stored as Point2D.Double(x, y).
				lowChrom = new Point2D.Double(UtilsLeo
						.stringToDouble(tempElement.getChildTextTrim("x")), UtilsLeo
						.stringToDouble(tempElement.getChildTextTrim("y")));
				// get the high wavelength chromaticity coordinates
				tempElement = element.getChild("highWavelengthXYChromaticity");
				highChrom = new Point2D.Double(UtilsLeo.stringToDouble(tempElement
						.getChildTextTrim("x")), UtilsLeo.stringToDouble(tempElement
						.getChildTextTrim("y")));
				// The constructor takes only the wavelength and x/y/z bar arrays with the
				// descriptions. The chromaticity points, Km, reference and V are set afterwards
				// through setters.
				observer = new CIEObserver(wLen, xB, yB, zB, shortDescription, description);
				observer.setHighEWavelengthXYChromatisity(highChrom);
				observer.setLowWavelengthXYChromatisity(lowChrom);
				observer.setKM(km);
				observer.setReference(reference);
				observer.setV(vBar);
				log.info(observer.toString());
			}

		} catch (Exception e) {
			log.error("Problem reading CIE Observer data", e);
			throw new LordaNoException("CIEConstantReader", "Problem reading CIE Observer data",
					e.getMessage());
		}

		return observer;
	}
	
	
	/**
	 * Opens the archive at Constants.INIT_DIR + FILE_NAME once and keeps it in zipFile for every
	 * later entry. Returns null, not an exception, when the archive has no entry of that name.
	 * Failures to open or read become LordaNoException with the cause's message. parseDocument
	 * closes each stream this method returns.
	 */
	private static InputStream getEntryStream(String fileName) {
		ZipEntry entry = null;
		InputStream entryStream = null;
		if (zipFile == null) {
			try {
				zipFile = new ZipFile(new File(Constants.INIT_DIR+CIEConstantsReader.FILE_NAME));
			} catch (ZipException e) {
				throw new LordaNoException("CIEConstantsReader", "Problem reading archive file with CIE constants",
						e.getMessage());
			} catch (IOException e) {
				throw new LordaNoException("CIEConstantsReader", "Problem reading file with CIE constants",
						e.getMessage());			
			}
		}
		try {
			
		entry = zipFile.getEntry(fileName);
		if (entry != null) {
			entryStream = zipFile.getInputStream(entry);
			} 
		}
		catch (Exception e) {
			throw new LordaNoException("CIEConstantsReader", "Problem reading data "+fileName,
					e.getMessage());			
		} 

		return entryStream;	
	}
	
	/**
	 * Loads the chromaticity data as a quick check and prints the count and the first table.
	 * Logging is configured first so that the reader's log calls have an output.
	 */
	public static void main(String[] args) {
		// Configure log4j
		Handler.instance().configureLog();
		
		Chromaticity[] chrom = null;
		
		if ((chrom = (Chromaticity[])CIEConstantsReader.loadConstants(CIEConstantsReader.CHROMATICITY_INT)) != null) {
			if (chrom.length > 0) {
				System.out.println("Loaded " + chrom.length + " objects");
				System.out.println(chrom[0].toString());
			}
		}

	}
	
}
