/*
 * Holds the measured spectra of one measurement as a list of ElliSpectrum arrays, one array per
 * measurement element, plus an info string carrying an XML fragment. exportXML turns the list into
 * a Data_Spectrum document, naming unnamed spectra after a key, and appends the parsed info
 * fragment. importXML reverses this: it appends arrays to the list and serializes the attribute or
 * MeasurementID element back into the info string. clone copies every array and spectrum, so the
 * copy shares no spectra with the original.
 */
package lordano.core.Store;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import lordano.core.Ellipsometry.ElliSpectrum;

/**
 * Measurement data object to hold an array of ElliSpectrum for a specific
 * measurement.
 *
 */
public class MeasurementData implements Serializable, Cloneable {
    private static final long serialVersionUID = 1098552779121904482L;
    /** The data. List of arrays of ElliSpectrum */
    private List m_data;
    /** The information. */
    private String m_info;

    /** The logger. */
    private static final Category log =
        Category.getInstance("lordano.core.Store.MeasurementData");

    /** The Constant ROOT_NAME. */
    public static final String ROOT_NAME = "Data_Spectrum";

    /**
     * Instantiates a new measurement data.
     *
     * @param data            measured data
     * @param measurementInfo measurement info
     */
    public MeasurementData(List data, String measurementInfo) {
        // The list is stored as given, not copied, so later changes by the caller show through.
        m_data = data;
        m_info = measurementInfo;
    }

    /**
     * Instantiates a new measurement data.
     */
    public MeasurementData() {
        // Starts with an empty mutable list so importXML can append to it.
        this(new ArrayList(), "");
    }

    /**
     * Gets the data.
     *
     * @return the data
     */
    public List getData() {
        return m_data;
    }

    /**
     * Gets the info.
     *
     * @return the info
     */
    public String getInfo() {
        return m_info;
    }

    /**
     * Clone.
     *
     * @return the object
     */
    public Object clone() {
        MeasurementData myclone = null;
        try {
            myclone = (MeasurementData) super.clone();
            // Each array and every spectrum in it are cloned, so editing the copy leaves this
            // object's spectra untouched.
            myclone.m_data = new ArrayList(m_data.size());
            for (Iterator i = m_data.iterator(); i.hasNext();) {
                ElliSpectrum[] v = (ElliSpectrum[]) i.next();
                ElliSpectrum[] measv = new ElliSpectrum[v.length];
                for (int jj = 0; jj < v.length; jj++) {
                    measv[jj] = (ElliSpectrum) v[jj].clone();
                }
                myclone.m_data.add(measv);
            }
            myclone.m_info = new String(m_info);
        } catch (CloneNotSupportedException e) { ; }
        return myclone;
    }

    /**
     * Export xml.
     *
     * @param key key to be included in subsequent names
     * @return the document
     */
    public Document exportXML(String key) {
        Document xml_doc = null;
        // No document is produced for null or empty data, so callers get null.
        if (m_data == null || m_data.isEmpty()) {
            return xml_doc;
        }
        try {
            xml_doc = new Document();
            Element root = new Element(ROOT_NAME);
            xml_doc.
                addContent(new Comment(
                    "This is XML document contains measured data information"));
            xml_doc.setRootElement(root);
            // count numbers the measurement arrays and j numbers the spectra within one array;
            // both feed the generated names.
            int count = 0;
            for (Iterator iter = m_data.iterator(); iter.hasNext(); ) {
                ElliSpectrum[] dataArray = (ElliSpectrum[]) iter.next();
                Element measurement = new Element("measurement");
                String name = null;
                for (int j = 0; j < dataArray.length; j++) {
                    name = dataArray[j].getName();
                    // set up name
                    if (StringUtils.isNotBlank(key) &&
                        (StringUtils.isBlank(name) ||
                         name.equals("Spectrum"))) {
                        name = count > 0 ? key + "_" + count : key;
                        if (j > 0) {
                            name += ("_" + j);
                        }
                        // The new name is written into the held spectrum itself, so exporting also
                        // renames this object's data.
                        dataArray[j].setName(name);
                    }
                    measurement.addContent(dataArray[j].exportXML());
                }
                root.addContent(measurement);
                count++;
            }

            // now create data_attribute element from attribute
            // get document from attribute string
            SAXBuilder builder = new SAXBuilder(false);
            // do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // m_info must be a well-formed XML document, and its root element is moved in after
            // the measurement elements. If it does not parse, the error is logged and the document
            // built so far is returned without it.
            Document doc = builder.build(new StringReader(m_info));
            root.addContent(doc.detachRootElement());
        } catch (Exception e) {
            log.error("Problem creating XML document from the Measurement Data", e);
        }
        return xml_doc;
    }

    /**
     * Create the data elements from the XML document and save the attribute in a single
     * string.
     *
     * @param xml_doc the XML document
     * @return true, if successful
     */
    public boolean importXML(Document xml_doc) {
        boolean success = false;

        // The root must be named Data_Spectrum; otherwise nothing is imported.
        if (xml_doc == null ||
            !xml_doc.getRootElement().getName().equals(ROOT_NAME)) {
            return success;
        }

        Element root = xml_doc.getRootElement();
        List specs = null;
        Element measurement = null;
        List measurements = root.getChildren("measurement");
        if (measurements != null && !measurements.isEmpty()) {
            for (Iterator iter = measurements.iterator(); iter.hasNext(); ) {
                measurement = (Element) iter.next();

                if (measurement != null) {
                    specs = measurement.getChildren("spec");
                    if (specs != null && !specs.isEmpty()) {
                        ElliSpectrum[] spArray = null;
                        ElliSpectrum sp = null;
                        Element ele = null;
                        for (Iterator specs_iter = specs.iterator(); specs_iter.hasNext(); ) {
                            ele = (Element) specs_iter.next();
                            sp = new ElliSpectrum();
                            sp.importXML(ele);
                            // ArrayUtils.add starts from null and returns a new array one element
                            // longer on each call, so spArray grows in document order.
                            spArray = (ElliSpectrum[]) ArrayUtils.add(spArray, sp);
                        }

                        if (spArray != null) {
                            // Arrays are appended to the existing list, so earlier content is
                            // kept.
                            m_data.add(spArray);
                        }
                    }
                }
            }
            // load measurement ID
            Element id_ele = root.getChild("attribute");
            if (id_ele == null) {
                id_ele = root.getChild("MeasurementID");
            }
            if (id_ele != null) {
                // first detach it
                id_ele.detach();
                Document doc = new Document(id_ele);
                m_info = new XMLOutputter().outputString(doc);
                success = true;
            }
        }
        return success;
    }
}
