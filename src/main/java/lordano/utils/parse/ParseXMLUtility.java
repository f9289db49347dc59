package lordano.utils.parse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Category;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.config.ExcpConfigIOError;

/**
 * Reads and modifies parameter settings from an xml properties file.
 */
public class ParseXMLUtility {

    private String propFileLocation;
    private Document document;
    private SAXBuilder builder;

    /**
    * an instance of the Category that is used for logging
    */
   private static Category logger =
           Category.getInstance("lordano.utils.parse.ParseXMLUtility");

    /**
     * Class constructor
     *
     * @param f_p name of the xml properties file in the init directory
     * of the user directory
     */
    public ParseXMLUtility(String f_p) {
        // The default location is USER_DIR/init/<name>.
        propFileLocation = Constants.USER_DIR + File.separator + "init" + File.separator + f_p;
    }

    /**
     * creates an empty XML Document
     *
     * @param rootName name of the XML Document that is created
     * @param comment
     */
    public Document createEmptyDoc(String rootName, String comment) {
        document = new Document(new Element(rootName));
        Comment comm = new Comment(comment);
        document.addContent(comm);
        document.getRootElement().addContent(new Element("version").addContent("1.0"));
        return document;
    }


    public void setPropFileLocation(String s) {
        propFileLocation = s;
    }

    /**
     * loads the xml properties file; if fileLocation is null the current location is used
     */
    public Document loadProperties(String fileLocation) {
        InputStream is = null;
        try {
            // The builder is created once and reused; external entities are turned off so the
            // parsed file cannot pull in other files.
            if (builder == null) {
                builder = new SAXBuilder(false);
                // do not resolve external entities
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            logger.info("builder is created");

            if (fileLocation == null)
                is = new FileInputStream(new File(propFileLocation));
            else
                is = new FileInputStream(new File(fileLocation));

            document = builder.build(is);
            is.close();
            logger.info("Configuration file is loaded");
        } catch (JDOMException jdomEx) {
            logger.error("loadProperties::JDOMException", jdomEx);
            // is is null here only if the stream was never opened; a parse error always comes
            // after opening.
            try {
                is.close();
                String[] msg = new String[3];
                msg[0] = "There is a following problem with the configuration XML file";
                msg[1] = jdomEx.getMessage();
                msg[2] = "Please correct this problem and click O.K.";
                Handler.instance().popMessage(msg, "Problem Reading XML file", "error");
                // After the user is asked to fix the file, loading is retried recursively, so a
                // file that stays broken keeps prompting.
                loadProperties(fileLocation);
            } catch (IOException e) {
                logger.error("loadProperties::ioException", e);
                throw new ExcpConfigIOError("TFProp::loadProperties:IOException");
            }
        } catch (FileNotFoundException fse) {
            logger.error("loadProperties::Exception", fse);
            throw new ExcpConfigIOError("TFProp::loadProperties:FileNotFound");
        } catch (IOException ie) {
            logger.error("loadProperties::Exception", ie);
            // Any other IO error is reported with a JDOMException message text.
            throw new ExcpConfigIOError("TFProp::loadProperties:JDOMException");
        }
        return document;
    }


    /**
     * this method saves the current properties.xml in the accordant XML file;
     * if a fileLocation is given it saves the properties.xml in the given file.
     *
     * @param String fileLocation.
     */
    public void saveProperties(String fileLocation) {
        if (fileLocation == null) fileLocation = propFileLocation;
        // The ".xml" extension is appended unless the name already ends in ".xml" or ".XML".
        if (!(fileLocation.endsWith(".XML") || fileLocation.endsWith(".xml")))
            fileLocation += ".xml";

        try {
            XMLOutputter out = new XMLOutputter("  ", true);
            out.setTextNormalize(true);
            OutputStream os = new FileOutputStream(new File(fileLocation));
            out.output(document, os);
            os.close();
        } catch (FileNotFoundException fse) {
            logger.error("saveProperties", fse);
            // The error is logged and then thrown to the caller.
            throw new ExcpConfigIOError("Cannot find Properties File /n" + fse.getMessage());
        } catch (IOException ie) {
            logger.error("saveProperties", ie);
            throw new
                ExcpConfigIOError("Cannot save Properties File /n" + ie.getMessage());
        }
    }

    /**
     * reloads the xml properties file using the given filename.
     */
    public Document refreshProp(String fileLocation) {
        document = null;
        return loadProperties(fileLocation);
    }

    /**
     * resturns the string content of a certain XML tag
     *
     * @param tag String representation of the XML tag
     *
     * @return resturns the string content of a certain XML tag
     */
    public String getContent(String tag) {
        // Tags are colon-separated paths below the root, e.g. "a:b:c" means root/a/b/c.
        StringTokenizer st = new StringTokenizer(tag, ":", false);
        Element root = document.getRootElement();
        Element current = root.getChild(st.nextToken());

        List l;
        try {
            while (st.hasMoreTokens()) {
                current = current.getChild(st.nextToken());
            }

            l = current.getContent();
        } catch (Exception e) {
            // A missing element on the path makes current null, and the resulting exception is
            // turned into a null return.
            return null;
        }
        // An element with no content yields an empty string rather than null.
        if (l.isEmpty()) return "";

        // Only the first content node is read, and it must be a Text node, otherwise the cast
        // throws.
        return ((Text) l.get(0)).getText();
    }

    /**
     * sets the content of a certain XML tag
     *
     * @param tag String representation of the XML tag
     * @param value String new value of the XML tag
     */
    public void setContent(String tag, String value) {
        Element root = document.getRootElement();

        StringTokenizer st = new StringTokenizer(tag, ":", false);
        // Unlike getContent, a missing element on the path throws here.
        Element current = root.getChild(st.nextToken());

        while (st.hasMoreTokens()) {
            current = current.getChild(st.nextToken());
        }

        current.setText(value);
    }

    /**
     * resturns a list of certain XML tag
     *
     * @param tag String representation of the XML tag
     *
     * @return resturns a into a list transferred XML tag
     */
    public List getContentList(String tag) {
        StringTokenizer st = new StringTokenizer(tag, ":", false);
        Element root = document.getRootElement();
        Element current = root.getChild(st.nextToken());

        while (st.hasMoreTokens()) {
            current = current.getChild(st.nextToken());
        }

        return current.getContent();
    }

    /**
     * returns the element of a certain XML tag
     *
     * @param tag String representation of the XML tag
     *
     * @return returns the element of a certain XML tag
     */
    public Element getContentElement(String tag) {
        StringTokenizer st = new StringTokenizer(tag, ":", false);
        Element root = document.getRootElement();
        Element current = root.getChild(st.nextToken());

        while (st.hasMoreTokens()) {
            current = current.getChild(st.nextToken());
        }
        return current;
    }

    public Element addElement(String tag, Element child) {
        // A null tag adds the child directly under the root.
        if (tag == null) {
            document.getRootElement().addContent(child);
            return child;
        }
        StringTokenizer st = new StringTokenizer(tag, ":", false);
        Element root = document.getRootElement();
        Element current = root.getChild(st.nextToken());
        while (st.hasMoreTokens()) {
            current = current.getChild(st.nextToken());
        }
        current.addContent(child);
        return child;
    }

    /**
     * returns the texts of all children named childname of the elements named
     * listelementname below the given tag
     */
    public List getChildrenContentList(String tag, String listelementname, String childname) {
        Element pname;
        pname = getContentElement(tag);
        return getChildrenContentList(pname, listelementname, childname);
    }


    public List getChildrenContentList(Element pname, String listelementname, String childname) {
        // A missing parent yields an empty list; the other overloads rely on this.
        if (pname == null) return new ArrayList();
        List main = pname.getChildren(listelementname);
        List propItems = null;
        if (main != null) {
            int n_children = main.size();
            propItems = new ArrayList(n_children);

            for (int i = 0; i < n_children; i++) {
                Element mygroup = (Element) main.get(i);
                List p_list = mygroup.getChildren(childname);
                for (int j = 0; j < p_list.size(); j++) {
                    propItems.add(((Element) p_list.get(j)).getText());
                }
            }
        }
        return propItems;
    }

    /**
     * Returns an Element inside a list of sibling elements that contains a child as specified
     * inChildname having the specified value inNVal
     */
    public Element getNamedElement(Element pname, String listelementname, String inChildname,
                                String inNVal) {
        if (pname == null) return null;
        List main = pname.getChildren(listelementname);
        logger.debug("List= " + main.toString());

        int n_children = main.size();

        for (int i = 0; i < n_children; i++) {
            Element mygroup = (Element) main.get(i);
            // Every listed element must have the named child, otherwise this throws.
            if (mygroup.getChild(inChildname).getText().equals(inNVal)) {
                return mygroup;
            }
        }
        return null;
    }
    public Element getNamedElement(String tag, String listelementname, String inChildname,
                                String inNVal) {
        logger.debug("getNamedElement");
        Element pname = getContentElement(tag);
        return getNamedElement(pname,listelementname, inChildname, inNVal);
    }

    public boolean removeNamedElement(String tag, String listelementname, String inChildname,
                                String inNVal) {
        Element pname = getContentElement(tag);
        // Throws if the tag path does not exist; if no element matches, nothing is removed.
        return pname.removeContent(getNamedElement(pname,listelementname,inChildname,inNVal));
    }

    public boolean removeNamedElement(Element pname,String listelementname, String inChildname,
                                String inNVal) {
        Element toremove = getNamedElement(pname,listelementname,inChildname,inNVal);
        if (toremove == null) return false;
        return removeNamedElement(pname,toremove);
    }

    public boolean removeNamedElement(Element pname, Element itemname) {
        // A null parent means the root element.
        if (pname == null) pname = document.getRootElement();
        return pname.removeContent(itemname);
    }


    /**
     * returns, for every child of pname named tag, its child named inChildname
     */
    private static List getNamedChildElements(String tag, Element pname, String inChildname) {
        logger.debug("childname= " + tag + " fieldName= " + inChildname);

        List main = pname.getChildren(tag);

        List propItems = new ArrayList(5);

        if (main != null) {

            for (int i = 0; i < main.size(); i++) {
                Element mygroup = (Element) main.get(i);
                // An element without the named child contributes null to the list.
                propItems.add(mygroup.getChild(inChildname));
            }
        }

        logger.debug("getNamedContentList:return= " + propItems.toString());
        return propItems;
    }


    public List getNamedChildContentList (String tag, String listelementname, String inChildname,
                                               String inNVal, String ret_children) {
     logger.debug("getNamedChildContentList,calling getNamedElement "+tag+","
                  +listelementname+","+inChildname+","+inNVal);
        Element parentElement = getNamedElement(tag,listelementname, inChildname,inNVal);
        if (parentElement == null) return new ArrayList();
        // ret_children must hold two colon-separated names: the child list name, then the field
        // name inside each.
        StringTokenizer st = new StringTokenizer(ret_children, ":", false);
        List propItems;
        propItems = getNamedChildElements(st.nextToken(),parentElement, st.nextToken());
        int n_children = propItems.size();
        List result = new ArrayList();
        // A null entry from a missing child makes this throw.
        for (int i = 0; i < n_children; i++)
            result.add(((Element)propItems.get(i)).getText());
        return result;
    }

    public List getNamedChildContent (Element parentElement,  String ret_children) {
        StringTokenizer st = new StringTokenizer(ret_children, ":", false);
        List propItems;
        propItems = getNamedChildElements(st.nextToken(),parentElement, st.nextToken());
        int n_children = propItems.size();
        List result = new ArrayList();
        for (int i = 0; i < n_children; i++)
            result.add(((Element)propItems.get(i)).getText());
        return result;
    }



/**
       * getter
       *
       * @return  Document
       */
      public Document getDocument() {
        return this.document;
      }



    /**
     * Default main method
     *
     * @param args command line arguments
     */
    public static void main(String[] args) {

    }

}
