package lordano.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Verifier;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import lordano.utils.parse.FileReadException;
import lordano.utils.parse.FileReaderHelper;

/**
 * Converts the text file into XML data format. The input data could be just points data
 * (like wavelength angle point set) or specified to some particular information.
 */

public class TextToXMLConverter {
	private static Category logger = Category.getInstance(TextToXMLConverter.class);

	//auxilary variables
	private File inputFile;
	/**
	 * When this is true a new document is built; when false the text is appended to an existing
	 * XML file the user chooses.
	 */
	private boolean appendToOriginal;
	//store all names of the XML elements following the format
	//<point> <Wavelength></ Wavelength> <X></X> <Y></Y> <Z></Z></point>
	//by default Wavelength, X, Y, Z
	private String rowName;
	private String []columnNames;   
	//separator between data items
	private char separator;
	//name of the root element of a new XML document
	private String xmlName;
	private String outputFileName;

		
		
	public TextToXMLConverter(File inputFile, boolean appendToOriginal) {
		this.inputFile = inputFile;
		this.appendToOriginal = appendToOriginal;
		rowName = "point";
		columnNames = new String[4];
		columnNames[0] = "Wavelength";
		columnNames[1] = "X";
		columnNames[2] = "Y";
		columnNames[3] = "Z";
		separator = ',';
		xmlName = "XML name";
	}
	
	public void setXMLName(String name) { xmlName = name; }
	public void setRowName(String name) { rowName = name; }
	public void setColumnNames(String [] names) { columnNames = names; }
	public void setOutputFileName(String name) { outputFileName = name; }
	
	private String readInputText() {
		String text = null;
		try {
			text = FileReaderHelper.readFileToString(inputFile);
		} catch (FileReadException e) {
			logger.error("Problem reading the file", e);
		}
		return text;
	}
	
	private static String toElementName(String name) {
		if(Verifier.checkElementName(name) == null)
			return name;
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray())
			sb.append(c != ':' && Verifier.isXMLNameCharacter(c) ? c : '_');
		if(sb.length() == 0 || !Verifier.isXMLNameStartCharacter(sb.charAt(0)))
			sb.insert(0, '_');
		return sb.toString();
	}
	
	@SneakyThrows
	public boolean processData() {
		Element res, tmp;
		Document doc = null;
		
		inputFile = Handler.instance().getFile(null, "Text file for conversion", null);
		if(inputFile != null && inputFile.exists()) {
			//read text
			String text = readInputText();
			// The root element is named after the file; characters not allowed in an XML
			// element name are replaced.
			res = new Element(toElementName(inputFile.getName()));
			if(StringUtils.isNotBlank(text)) {
				// '&' separates the rows and separator separates the columns.
				String []split = StringUtils.split(text, '&');
				for (int i=0; i<split.length; i++) {
					String []items = StringUtils.split(split[i], separator);
					tmp = new Element(rowName);
					for (int j=0; j<items.length; j++) {
						// A row with more items than columnNames throws
						// ArrayIndexOutOfBoundsException; the default allows four.
						Element e = new Element(columnNames[j]);
						e.setText(items[j]);
						tmp.addContent(e);
					}
					res.addContent(tmp);
				}
			} 
			//when the flag is set a new document is built instead of reading the original one
			if(appendToOriginal) {
				doc = new Document(new Element(xmlName));
				doc.addContent(new Comment("XML document converted from the text data"));
				//add element
				doc.getRootElement().addContent(res);
			} else {
				//read the original document
				File file = Handler.instance().getFile(null, "Original XML file", null);
				InputStream in = null;
				try {
					in = new FileInputStream(file);
					SAXBuilder builder = new SAXBuilder(false);
					// External entities are turned off so that parsing cannot load outside
					// content.
					builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
					builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					doc = builder.build(in);
				} catch (JDOMException e) {
					logger.error("Problem parsing and creating XML document", e);
				} catch (FileNotFoundException e) {
					logger.error("Selected file was not found", e);
				} finally {
					if(in != null) 
						in.close();
				}
				//add newly created node
				if(doc != null) {
					doc.getRootElement().addContent(res);
				}
			}
			if(doc != null) {
				XMLOutputter outputter = new XMLOutputter("  ", true);
				outputter.setTextNormalize(true);
				// If outputFileName was never set, the output goes to a file literally named
				// "null".
				String current = inputFile.getParent() + File.separator + outputFileName;
				// The stream is not closed if output throws.
				OutputStream outStream = new FileOutputStream(new File(current));
				outputter.output(doc, outStream);
				outStream.close();
			}
		}
		return false;
	}
	
	public static void main(String[] args) {
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		TextToXMLConverter ttp = new TextToXMLConverter(null, false);
		ttp.setOutputFileName("Chromaticity.xml");
		ttp.setXMLName("Chromatisity_data");
		try{
			ttp.processData();
		}catch(Exception e){
			logger.error("Problem processing data", e);
		}
	}
}
