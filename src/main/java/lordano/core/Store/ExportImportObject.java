/*
 * Converts Material and FilmStack objects to and from XML text, and writes that text to a file the
 * user picks. exportXMLObject wraps the object's own XML element in an exportedData root, together
 * with data_type and id children. importXMLObject reads data_type back and rebuilds the object by
 * reflection: first the ambient and substrate materials, then the film stack through a constructor
 * that takes them. Materials can also be built from a Properties set. The main method runs an
 * export-then-import round trip on a stored film stack and compares the two results.
 */
package lordano.core.Store;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Category;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Material;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.parse.FileReadException;

public class ExportImportObject {
    public static final String ID = "id";
    public static final String XML_ID_MATERIAL = "xml_id_material";
    public static final String XML_ID_FILMSTACK = "xml_id_filmstack";

    private static Category log = Category
            .getInstance("lordano.core.Store.ExportImportObject");

    /**
     * Created on the first importXMLObject call and reused by later calls on the same instance.
     */
    private SAXBuilder builder;

    /**
     * 
     * Create and return a material from its property data.
     *
     * @param   p  properties of the material.
     * @return  the material object.
     * @throws  FileReadException  Problem creating the material or necessary information
     *          is missing.
     */
    public static final Material importParamMaterialFromText(Properties p) {
        Material m = null;
        try {
            // create instance of the material and set it.
            if ((m = (Material) UtilsLeo.getInstanceFull(p
                    .getProperty("material_type"))) == null || !m.importText(p)) {
                // Reached both when no instance could be made for material_type and when
                // importText reports failure; in either case the outer catch turns it into a
                // FileReadException.
                throw new Exception(
                        "Problem creating material from the property file data");
            }
        } catch (Exception e) {
            log.error("Problem importing material from the text", e);
            // Every failure in the try block surfaces as this exception, carrying the original
            // message. This includes exceptions thrown during instantiation itself. Because the
            // method has no throws clause, FileReadException must be unchecked.
            throw new FileReadException("Problem reading property material file",
                    e.getMessage());
        }
        return m;
    }

    /**
     * Export item as XML.
     * @param type the item type
     * @param obj the object to export
     * @return XML Document as a string
     */
    public String exportXMLObject(String type, Object obj) {
        // get
        Element data = null;
        // Defaults to the material id; only the Filmstack branch replaces it.
        String id = XML_ID_MATERIAL;
        if (type.equals("Filmstack")) {
            data = ((FilmStack) obj).exportXML();
            id = XML_ID_FILMSTACK;
        } else if (type.equals("Material")) {
            data = ((Material) obj).exportXML();
        }

        // create doc
        Document data_xml = new Document();
        data_xml.addContent(new Comment("Exported:"+new Date().toLocaleString()));

        // The resulting layout is exportedData holding data_type (the given type string), then id,
        // then the object's own element. importXMLObject later finds that element by the child
        // name filmstack or material.
        Element ele = new Element("exportedData");
        ele.addContent(new Element("data_type").setText(type));
        ele.addContent(new Element(ID).setText(id));
        ele.addContent(data);

        data_xml.setRootElement(ele);
        return new XMLOutputter().outputString(data_xml);
    }

    /**
     * Save exported XML to a file chosen by the user.
     * @param xml the XML text
     * @param name the default file name without extension
     * @return true if the file was written
     */
    public boolean exportToFile(String xml, String name) {
        // Stays false when the save dialog returns no file or when writing throws an IOException.
        boolean success = false;
        File f = null;
        if (
                (f = Handler.instance().saveFile(null,"Export data", name + ".xml")) !=
                    null) {
            FileWriter out;
            try {
                out = new FileWriter(f);
                out.write(xml);
                out.close();
                success = true;
            } catch (IOException e) {
            }
        }
        return success;
    }

    /**
     * Import the xml object from XML Document
     * @param str - XML document
     * @return the object created from the document
     */
    public Object importXMLObject(String str) {

        // The parser is non-validating and is built once per instance, then reused across calls.
        if (builder == null) {
            builder = new SAXBuilder(false);
            // do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }

        Object obj = null;

        try {
            Document doc = builder.build(new StringReader(str));
            Element root = doc.getRootElement();
            // Selects the branch below; any value other than Filmstack or Material leaves obj
            // null.
            String type = root.getChildTextTrim("data_type");

            // create object
            if (type.equals("Filmstack")) {
                Element eleFSR = root.getChild("filmstack");
                if (eleFSR != null) {
                    // Ambient and substrate each wrap a material element. Its material_type names
                    // the class to instantiate before that instance loads its own data.
                    Element eleFSaR = eleFSR.getChild("ambient");
                    Element eleFSaRM = eleFSaR.getChild("material");
                    Element eleFSsR = eleFSR.getChild("substrate");
                    Element eleFSsRM = eleFSsR.getChild("material");

                    // create ambient and substrate materials
                    Material fsamb = (Material) UtilsLeo
                            .getInstanceFull(eleFSaRM.getChildTextTrim("material_type"));
                    fsamb.importXML(eleFSaRM);
                    Material fssub = (Material) UtilsLeo
                            .getInstanceFull(eleFSsRM.getChildTextTrim("material_type"));
                    fssub.importXML(eleFSsRM);

                    // get constructor method and instantiate the class
                    try {
                        // Order matters: the two-argument constructor receives the ambient
                        // material first and the substrate second.
                        Material params[] = new Material[2];
                        params[0] = fsamb;
                        params[1] = fssub;

                        Class fsClass = Class.forName("lordano.core.Ellipsometry." +
                            eleFSR.getChildTextTrim("filmstack_type"));
                        Constructor cons[] = fsClass.getConstructors();
                        int consNum = 0;
                        // With a single public constructor, index 0 is used directly. With
                        // several, the first one taking two parameters wins, and if none takes two
                        // the choice stays at index 0. Example: constructors () and (Material,
                        // Material) give consNum 1.
                        if (cons.length > 1) { // multiple constructors -- get the
                            // one with two arguments
                            for (int i = 0; i < cons.length; ++i) {
                                if (cons[i].getParameterTypes().length == 2) {
                                    consNum = i;
                                    break;
                                }
                            }
                        }
                        FilmStack flm2 = (FilmStack) cons[consNum].newInstance(params);
                        // The constructor only sets ambient and substrate; the rest of the stack
                        // is loaded here from the whole filmstack element.
                        flm2.importXML(eleFSR);

                        obj = flm2;
                    } catch (ClassNotFoundException e1) {
                        // Reflection failures are only logged, so the method returns null rather
                        // than throwing.
                        log.error("Problem with reflection...", e1);
                    } catch (InstantiationException e1) {
                        log.error("Problem with reflection...", e1);
                    } catch (IllegalAccessException e1) {
                        log.error("Problem with reflection...", e1);
                    } catch (IllegalArgumentException e1) {
                        log.error("Problem with reflection...", e1);
                    } catch (SecurityException e1) {
                        log.error("Problem with reflection...", e1);
                    } catch (Exception e1) {
                        log.error("Problem with reflection...", e1);
                    }
                }
            } else if (type.equals("Material")) {
                // get material type
                Element eleMaterial = root.getChild("material");
                String matType = eleMaterial.getChildText("material_type");
                // create and import
                Material m = (Material) UtilsLeo.getInstanceFull(matType);
                m.importXML(eleMaterial);
                obj = m;
            }
        } catch (JDOMException e) {
            log.error("Problem parsing material", e);
        } catch (Exception e) {
            log.error("Problem parsing material", e);
        }

        // Null whenever parsing, the type lookup or construction failed.
        return obj;
    }

    /**
     * Test: export a filmstack from the database and import it back.
     *
     * @param args not used
     */
    public static void main(String[] args) {
        // Logging and a user profile are set up before the database is queried.
        Handler.instance().configureLog();
        ConfigurationManager.instance().loadUserProfile("Admin_hw");

        ExportImportObject exp_imp = new ExportImportObject();

        log.info("Prepare to get item from DB");
        // test filmstack
        FilmStack flm = (FilmStack) DbManager.
                instance().getItem("Filmstack", "FSG_ARC");
        log.info("Retrieved filmstack from DB- exporting filmstack");
        String fstr = exp_imp.exportXMLObject("Filmstack", flm);
        log.info("Filmstack is exported -preparing to import");
        FilmStack flm2 = (FilmStack) exp_imp.importXMLObject(fstr);
        log.info("Filmstack is imported back -now comparing");
        // flm2 is a new object, so a match relies on FilmStack.equals comparing content rather
        // than identity.
        if (flm.equals(flm2)) {
            log.info("Filmstacks equals");
        } else {
            log.info("Filmstacks NOT equal");
        }
    }
}
