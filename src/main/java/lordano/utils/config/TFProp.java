/*
 * Keeps one JDOM document for an XML configuration file, and reads, edits and writes it.
 * loadProperties parses a named file, or the default path when given null, into the shared
 * document field. The path methods then walk that field with colon-separated paths whose first
 * token names a child of the root element. saveProperties writes the same field back to disk.
 * createEmptyDoc swaps in a fresh document, so a load or createEmptyDoc must run before any path
 * method, or getRootElement is called on null.
 */
package lordano.utils.config;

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

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import lordano.utils.Constants;
import lordano.utils.UtilsLeo;

public class TFProp {
    public   static final String RECIPE_CONFIGURATION_ELEMENT_NAME ="recipe_configuration";
    public   static final String DISCOVERY_ELEMENT ="discovery";
    public   static final String RECIPE_SELECTION_ELEMENT ="recipe_selection";
    public   static final String RECIPE_STRATEGY_ELEMENT ="recipe_strategy";
    public   static final String SELECTED_RECIPE ="selected_recipe";
    public   static final String PROMPT_SELECTION ="prompt_selection";
    public   static final String RECIPE_NAME_ELEMENT ="name";
    public   static final String CALIBRATION_FILMSTACK ="Calib_sample";
    public   static final String CALIBRATION_FILE ="Calib_file";

    /**
     * Default file used when loadProperties or saveProperties is passed null; setPropFileLocation
     * replaces it for later calls.
     */
    private String propFileLocation = Constants.USER_DIR+File.separator+"init" +File.separator+"LordaNo_config.xml";

    /**
     * The one document that every path method reads and changes; each successful load and each
     * createEmptyDoc replaces it.
     */
    private Document document;
    /**
     * Built on the first load and reused afterwards; the false argument makes the parser
     * non-validating, so a DTD is not enforced.
     */
    private SAXBuilder saxBuilder;
    private static Category log =
            Category.getInstance(lordano.utils.config.TFProp.class.getName());

    /**
     * Throws away the current document and starts a new one with a config_file root holding a
     * version element set to 1.0. The comment is appended at document level after the root, not
     * inside it.
     */
    public Document createEmptyDoc(){
        document = new Document(new Element("config_file"));
        Comment configComment = new Comment("This is configuration file to customize TFCompanion. The file is created using TFCompanion GUI. The preferred way of modifying this file through the TFComapnion GUI. If you need to edit this file manually,please backup it before  editing");
        document.addContent(configComment);
        document.getRootElement().addContent(new Element("version").addContent("1.0"));
        return document;
    }

    /**
     * Same as the no-argument form, but the caller picks the root element name and the comment
     * text.
     */
    public Document createEmptyDoc(String doctype,String comment){
        document = new Document(new Element(doctype));
        Comment configComment = new Comment(comment);
        document.addContent(configComment);
        document.getRootElement().addContent(new Element("version").addContent("1.0"));
        return document;
    }

    public void setPropFileLocation(String file_){
        this.propFileLocation = file_;
    }

    /**
     * A null filename reads propFileLocation. A missing file, or an I/O failure while reading or
     * closing, becomes an unchecked ExcpConfigIOError. A parse error instead shows a dialog and
     * retries the same file.
     */
    public Document loadProperties(String filename){
        InputStream is= null;
        try {

            if (saxBuilder == null) saxBuilder = new SAXBuilder(false);
            log.info("builder is created");
            if(filename == null) { //use default file
                is = new FileInputStream(new File(propFileLocation));
            } else {
                is = new FileInputStream(new File(filename));
            }
            // The stream is closed here only after a successful parse; the parse-error handler
            // closes it itself before retrying.
            document = saxBuilder.build(is);
            is.close();
            log.info("Configuration file is loaded");
        }
        catch (org.jdom.JDOMException e){
            log.error("loadProperties::JDOMException",e);
            try {
                is.close();
                // The dialog blocks until the user clicks O.K., which gives them time to edit the
                // file before the retry.
                JOptionPane.showMessageDialog(UtilsLeo.getFrame(),
                new String[]{"There is a following problem with the configuration XML file",
                e.getMessage(),
                "Please correct this problem and click O.K."},
                "Problem Reading XML file", JOptionPane.ERROR_MESSAGE);
                // After a parse error the user is told the problem, then the same file is
                // loaded again. If that file also fails to parse, this repeats, so the user must
                // fix the file while the dialog is open.
                loadProperties(filename);
            }
             catch (java.io.IOException ioException) {
               log.error("loadProperties::ioException",ioException);
               // A failed close ends the retry loop and reports the problem as a configuration I/O
               // error.
               throw new ExcpConfigIOError("TFProp::loadProperties:IOException");
            }
        }
        catch (java.io.FileNotFoundException fe){
            log.error("loadProperties::Exception",fe);
            throw new ExcpConfigIOError("TFProp::loadProperties:FileNotFound");
        }
        catch (java.io.IOException fe){
            log.error("loadProperties::Exception",fe);
            throw new ExcpConfigIOError("TFProp::loadProperties:JDOMException");
        }
        // Returns the field rather than a local, so after a retry the caller gets the document
        // that the inner call stored.
        return document;
    }

    public void saveProperties(String file_){

        // A null target saves over the default location, not over the file the document was last
        // loaded from when a different name was used.
        if(file_ == null) file_ = this.propFileLocation;
        try{
            // Two-space indent with newlines. Text normalizing trims text and collapses runs of
            // whitespace, so stored values with repeated or edge spaces are written back changed.
            XMLOutputter outp = new XMLOutputter("  ",true);
            outp.setTextNormalize(true);
            OutputStream os= new FileOutputStream(new File(file_));
            outp.output(document,os);
            os.close();
        } catch (java.io.FileNotFoundException fe){
            log.error("saveProperties",fe);
            throw new ExcpConfigIOError("Cannot find Properties File "+fe.getMessage()
            );
        } catch(java.io.IOException ioe){
            log.error("saveProperties",ioe);
            throw new ExcpConfigIOError("Cannot save Properties File "+ioe.getMessage()
            );
        }

    }


    /**
     * The field is cleared first, so if the load throws, the object is left with no document and
     * later path calls fail until something reloads it.
     */
    public Document refreshProp(String filename){
        document = null;
        document = this.loadProperties(filename);
        return document;
    }

    /**
     * For example, "template:name" resolves to root/template/name and returns the text of its
     * first content node. A missing element on the path makes the walk hit null, which is caught
     * and turned into null. An element with no content gives an empty string.
     */
    public String getContent(String path){
        StringTokenizer st = new StringTokenizer(path,":",false);
        Element config = document.getRootElement();
        Element level = config.getChild(st.nextToken());
        List list;
        try {
            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                level = level.getChild(s);
            }
            list = level.getContent();
        }
        catch(Exception e){
            return null;
        }
        // An empty path throws NoSuchElementException before the try. A first content node that is
        // not text (a comment or a child element) throws ClassCastException from the cast, which
        // is also outside the try.
        if(list.isEmpty()) return "";
        Text txt = (org.jdom.Text)list.get(0);
        return txt.getText();
    }

    /**
     * Has no null checks, so a path naming a missing element throws NullPointerException. setText
     * replaces all content of the target, including any child elements, with a single text node.
     */
    public void setContent(String path,String content_){
        Element config = document.getRootElement();
        StringTokenizer st = new StringTokenizer(path,":",false);
        Element level = config.getChild(st.nextToken());
        while (st.hasMoreTokens()){
            level = level.getChild(st.nextToken());
        }
        level.setText(content_);
    }


    /**
     * Returns the element's own content list, so changes made to it affect the document. A missing
     * element on the path throws NullPointerException.
     */
    public List getContentList(String path){
        StringTokenizer st = new StringTokenizer(path,":",false);
        Element config = document.getRootElement();
        Element level = config.getChild(st.nextToken());
            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                level = level.getChild(s);
            }
            List list = level.getContent();
            return(list);
    }

    /**
     * Returns null when the path does not resolve. If a middle element is missing, the next
     * getChild throws, and that is logged and caught. If only the last element is missing,
     * getChild just returns null and nothing is logged.
     */
    public Element getContentElement(String path){
        StringTokenizer st = new StringTokenizer(path,":",false);
        Element config = document.getRootElement();
        Element level = config.getChild(st.nextToken());
        try {
            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                level = level.getChild(s);
            }
        }
        catch(Exception e){
            level = null;
               log.error("Cannot find specified element -"+path,e);
        }
       return(level);
    }

    /**
     * A null path appends body directly under the root. Otherwise body is appended as the last
     * child of the element the path names. The same body is returned so callers can chain further
     * edits.
     */
    public Element addElement(String path,Element body){
        if(path == null) {
            document.getRootElement().addContent(body);
            return body;
        }
        StringTokenizer st = new StringTokenizer(path,":",false);
        Element config = document.getRootElement();
        Element level = config.getChild(st.nextToken());
            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                level = level.getChild(s);
            }
            level.addContent(body);
        return(body);
    }



    /**
     * Resolves the path first; a path that does not resolve gives an empty list instead of an
     * error.
     */
    public List getChildrenContentList(String path,String childName, String fieldName){
        return getChildrenContentList(getContentElement(path),childName,fieldName);
    }

    /**
     * Flattens two levels into one list. For example, two childName records holding fieldName
     * texts "a" and "b" give ["a","b"], and a record holding two fieldName children adds both, in
     * document order.
     */
    public List getChildrenContentList(Element elt, String childName, String fieldName){
        if(elt==null) return new ArrayList();
        List list = elt.getChildren(childName);
        List retList = null;
        org.jdom.Element record;
        org.jdom.Element field;
        if(list != null) {
            int listSize = list.size();
            retList = new ArrayList(listSize);
            for(int i=0;i < listSize;i++) {
                record = (org.jdom.Element)list.get(i);
                List childlist = record.getChildren(fieldName);
                for(int j = 0; j < childlist.size();j++) {
                    field = (org.jdom.Element)childlist.get(j);
                    retList.add(field.getText());
                }

            }
        }
        return retList;
    }

    public Element getElement(String elementName){
        return document.getRootElement().getChild(elementName);
    }


    /**
     * Returns the first childname record whose fieldName child text exactly equals subFieldName;
     * the match is case-sensitive and untrimmed. A record without a fieldName child throws
     * NullPointerException on getText.
     */
    public Element getNamedElement(Element elt,String childname,String fieldName, String subFieldName){
        if(elt==null) return null;
        List list = elt.getChildren(childname);
        log.debug("List= "+list.toString());
        int listSize = list.size();
        for(int i=0;i < listSize;i++) {
            Element record = (org.jdom.Element)list.get(i);
            if(record.getChild(fieldName).getText().equals(subFieldName))
                return(record);
        }
        return(null);
    }

    public Element getNamedElement(String path,String childname,String fieldName, String subFieldName){
        log.debug("getNamedElement");
        Element elt = getContentElement(path);
        return getNamedElement(elt,childname,fieldName,subFieldName);
    }

    /**
     * A path that does not resolve leaves elt null, and the removeContent call then throws
     * NullPointerException.
     */
    public boolean removeNamedElement(String path,String childname,String fieldName, String subFieldName){
        Element elt = getContentElement(path);
        Element namedElement = getNamedElement(elt, childname,fieldName, subFieldName);
        return elt.removeContent(namedElement);
    }
    /**
     * Returns false without touching the document when no record matches.
     */
    public boolean removeNamedElement(Element elt,String childname,String fieldName, String subFieldName){
        Element namedElement = getNamedElement(elt, childname,fieldName, subFieldName);
        if(namedElement == null) return false;
        return removeNamedElement(elt, namedElement);
    }

    /**
     * A null parent means the node is removed from directly under the root element.
     */
    public boolean removeNamedElement(Element elt,Element node){
        if(elt==null) elt = document.getRootElement();
        return elt.removeContent(node);
    }

    /**
     * Adds one entry per childname child: its first fieldName child, or null if it has none. The
     * callers below call getText on every entry, so a null entry makes them throw.
     */
    private static List getNamedContentList(String childname, Element elt, String fieldName){
        log.debug("childname= "+childname+" fieldName= "+fieldName);
        Element child;
        List children = elt.getChildren(childname);
        ArrayList al= new ArrayList(5);
        if(children != null) {
           for(int i=0; i<children.size(); i++) {
            child = ((Element)children.get(i)).getChild(fieldName);
            al.add(child);
           }
        }
        log.debug("getNamedContentList:return= "+al.toString());
        return al;
    }


    /**
     * childList must hold at least two colon-separated tokens, child name then field name, or
     * nextToken throws. For example, "step:value" returns the value text of every step inside the
     * matching record. When no record matches, an empty list is returned.
     */
    public List getNamedChildContentList(String path, String elementname,String fieldName, String subFieldName,String childList){
        Element elt;
        List list=null;
        List contentList = null;
        log.debug("getNamedChildContentList,calling getNamedElement "+path+","+elementname+","+fieldName+","+subFieldName);
        elt = getNamedElement(path,elementname,fieldName,subFieldName);
        if (elt == null) return new ArrayList();
        StringTokenizer st = new StringTokenizer(childList,":",false);
        String childname = st.nextToken();
        String childField = st.nextToken();
        list = getNamedContentList(childname,elt,childField);
        int listSize= list.size();
        contentList = new ArrayList();
        for(int i=0; i< listSize;i++) {
            Element temp = (org.jdom.Element)list.get(i);
            String temp1=temp.getText();
            contentList.add((Object)temp1);
        }
        return(contentList);
    }

    /**
     * Same extraction as getNamedChildContentList, but on an element the caller already holds, so
     * no lookup by field value is done.
     */
    public List getNamedChildContent(Element elt, String childList){
        List list;
        List contentList;
        int listSize;
        StringTokenizer st = new StringTokenizer(childList,":",false);
        String childname = st.nextToken();
        String childField = st.nextToken();
        list = getNamedContentList(childname,elt,childField);
        listSize= list.size();
        contentList = new ArrayList();
        for(int i=0; i< listSize;i++) {
            Element temp = (org.jdom.Element)list.get(i);
            String temp1=temp.getText();
            contentList.add((Object)temp1);
        }
        return(contentList);
    }

    /**
     * Main program for testing
     *
     * @param argv java.lang.String[] - command line parameters
     */
    public static void main(String[] argv) {
        // Loads the default file, reads template:name both directly and through getContent to
        // compare them, then changes it. The save uses a path relative to the working directory,
        // which can be a different file from the one loaded when that directory is not
        // Constants.USER_DIR.
        TFProp test= new TFProp();
        String propFileName = Constants.USER_DIR+File.separator+"init" +File.separator+"LordaNo_config.xml";
        try {
            Document d;
            d = test.loadProperties(propFileName);
            System.out.println("Get Root directory");
            Element config = d.getRootElement();
            List list = config.getChild("template").getChild("name").getContent();
            int listSize=list.size();
            System.out.println("List size= "+listSize);

            String name;
            name = ((Text) list.get(0)).getText();
            System.out.println("template name= "+name);
            String contentName=test.getContent("template:name");
            System.out.println("template name= "+contentName+" = "+name);
            System.out.println("********************************************");
            System.out.println("Now testing Change of the content::method setContent(String path,String content_)");
            test.setContent("template:name","SpectraLaserTest");
            System.out.println("Now testing writing of mododied doc to file");
            test.saveProperties("init"+File.separator+"LordaNo_config.xml");
        }
        catch (Exception e) {
               e.printStackTrace();
        }
    }

}
