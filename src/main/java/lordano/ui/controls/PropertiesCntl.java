/*
 * Keeps edited configuration templates in per-category in-memory caches and merges them into the
 * loaded configuration on request. A category is picked by an int constant, which maps to a string
 * key in localCache. Writing a category clones each cached template, replaces any existing
 * template of the same name, empties that cache and tells the user. A separate ElementBuilderUtil
 * holds one element being built, created by createElement and added to the configuration by
 * addLocalToDoc. Disk writes happen only through saveProperties.
 */
package lordano.ui.controls;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.jdom.Element;

import lordano.utils.ElementBuilderUtil;
import lordano.utils.Handler;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

public class PropertiesCntl {
    /**
     * The category codes are multiples of ten from 10 to 60, and cleanAllCache depends on that
     * spacing.
     */
    public static final int MEASUREMENT = 10;
    public static final int MATERIAL = 20;
    public static final int SOURCE = 30;
    public static final int UNIT = 40;
    public static final int SIMULATION = 50;
    public static final int CALCULATION = 60;

    private TFPropMgr propMgr;
    private TFProperties properties;
    /**
     * Maps each category key to its own HashMap of template name to Element.
     */
    private HashMap localCache;
    private ElementBuilderUtil builder = null;
    /**
     * Returned by getSpecVar and emptied by cleanAllCache; this class does not fill it.
     */
    private HashMap specVars = null;

    public PropertiesCntl() {

        propMgr = TFPropMgr.instance();
        properties = propMgr.getConfig(null);

        specVars = new HashMap(2);

        localCache = new HashMap(2);
        localCache.put("measurement", new HashMap(2));
        localCache.put("material", new HashMap(2));
        localCache.put("source", new HashMap(2));
        localCache.put("unit", new HashMap(2));
        localCache.put("simulation", new HashMap(2));
        localCache.put("calculation", new HashMap(2));
    }

    public TFProperties reloadProp() {
        properties = propMgr.getReloadConfig(null);
        return properties;
    }

    /**
     * An unknown type code returns null rather than throwing, so callers must check for null.
     */
    public HashMap getLocalCache(int type) {

        switch (type) {

            case MEASUREMENT:
                return (HashMap) localCache.get("measurement");
            case MATERIAL:
                return (HashMap) localCache.get("material");
            case SOURCE:
                return (HashMap) localCache.get("source");
            case UNIT:
                return (HashMap) localCache.get("unit");
            case SIMULATION:
                return (HashMap) localCache.get("simulation");
            case CALCULATION:
                return (HashMap) localCache.get("calculation");
            default:
                return null;
        }
    }

    /**
     * An unknown type code does nothing.
     */
    public void cleanLocalCache(int type) {
        switch (type) {

            case MEASUREMENT:
                ((HashMap) localCache.get("measurement")).clear();
                break;
            case MATERIAL:
                ((HashMap) localCache.get("material")).clear();
                break;
            case SOURCE:
                ((HashMap) localCache.get("source")).clear();
                break;
            case UNIT:
                ((HashMap) localCache.get("unit")).clear();
                break;
            case SIMULATION:
                ((HashMap) localCache.get("simulation")).clear();
                break;
            case CALCULATION:
                ((HashMap) localCache.get("calculation")).clear();
                break;
        }
    }

    public void cleanAllCache() {

        // Steps 10, 20, … 60, which covers every category constant.
        for (int i = 10; i <= 60; i = i + 10) {
            cleanLocalCache(i);
        }
        specVars.clear();
    }

    /**
     * Only MEASUREMENT, MATERIAL and SIMULATION are written. SOURCE, UNIT, CALCULATION and unknown
     * codes leave content null and return without changes or a message. An empty cache shows a
     * warning and returns before anything is touched.
     */
    public void addCacheToDoc(int type) {
        Set s;
        String name;
        String[] content = null;
        HashMap read;

        switch (type) {
            case MEASUREMENT:

                read = (HashMap) localCache.get("measurement");

                if (read.isEmpty()) {
                    content = new String[3];
                    content[0] = "Cache is Empty";
                    content[1] = "Please use Save button to cache Template";
                    content[2] = "And try to save again";
                    Handler.instance().popMessage(content, "Cache is Empty", "warning");
                    return;
                }

                Element parent = properties.getContentElement("measurement_templates:");
                if (parent == null) {
                    parent = properties.addElement(null, new Element("measurement_templates"));
                }

                s = read.keySet();
                Iterator it = s.iterator();

                while (it.hasNext()) {

                    name = (String) it.next();
                    Element template = (Element) read.get(name);
                    // Cloning gives a detached JDOM copy, so the element can be added under the
                    // configuration parent while the cached instance stays separate from the
                    // document.
                    template = (Element) template.clone();

                    // A template with the same name attribute is removed first, so saving replaces
                    // it instead of adding a duplicate.
                    Element check = properties.getNamedElement(parent, "template", "name", name);
                    if (check != null) {
                        properties.removeNamedElement(parent, check);
                    }
                    parent.addContent(template);
                }
                // The cache is emptied only after every template has been merged.
                read.clear();
                content = new String[2];
                content[0] = "Cached Measurement templates are Successfully added to configuration";
                break;

            case MATERIAL:

                read = (HashMap) localCache.get("material");

                if (read.isEmpty()) {
                    content = new String[3];
                    content[0] = "Material Templates Local Cache is Empty";
                    content[1] = "Please use UpdateTemplate button to cache template";
                    content[2] = "And try to save again";
                    Handler.instance().popMessage(content, "Cache is Empty", "warning");
                    return;
                }

                parent = properties.getContentElement("material_templates:");
                if (parent == null) {
                    parent = properties.addElement(null, new Element("material_templates"));
                }

                s = read.keySet();
                it = s.iterator();

                while (it.hasNext()) {

                    name = (String) it.next();
                    Element template = (Element) read.get(name);
                    template = (Element) template.clone();

                    Element check = properties.getNamedElement(parent, "template", "name", name);
                    if (check != null) {
                        properties.removeNamedElement(parent, check);
                    }
                    parent.addContent(template);
                }
                read.clear();
                content = new String[2];
                content[0] = "Cached Material templates are Successfully added to configuration";
                break;

            case SOURCE:

                read = (HashMap) localCache.get("source");
                break;
            case UNIT:

                read = (HashMap) localCache.get("unit");
                break;
            case SIMULATION:
                read = (HashMap) localCache.get("simulation");

                if (read.isEmpty()) {
                    content = new String[3];
                    content[0] = "Simulation Templates Local Cache is Empty";
                    content[1] = "Please use SaveTemplate button to cache template";
                    content[2] = "And try to save again";
                    Handler.instance().popMessage(content, "Cache is Empty", "warning");
                    return;
                }

                parent = properties.getContentElement("simulation_templates:");
                if (parent == null) {
                    parent = properties.addElement(null, new Element("simulation_templates"));
                }

                s = read.keySet();
                it = s.iterator();

                while (it.hasNext()) {

                    name = (String) it.next();
                    Element template = (Element) read.get(name);
                    template = (Element) template.clone();

                    Element check = properties.getNamedElement(parent, "template", "name", name);
                    if (check != null) {
                        properties.removeNamedElement(parent, check);
                    }
                    parent.addContent(template);
                }
                read.clear();
                content = new String[2];
                content[0] = "Cached Simulation template is Successfully added to configuration";
                break;

            case CALCULATION:
                read = (HashMap) localCache.get("calculation");
                break;
            default:
                break;
        }

        if (content == null) {
            return;
        }
        // Each success branch leaves slot 1 empty, and this line fills it with a shared reminder
        // that the merge is still only in memory.
        content[1] = "Use SaveAll button to save Configuration file to disk";
        Handler.instance().popMessage(content, "Saved successfully", "info");
    }

    public HashMap getSpecVar() {
        return specVars;
    }

    /**
     * Needs createElement to have been called first so builder is set. It adds a clone at xPath,
     * clears the builder's element and hands the changed properties back to the manager.
     */
    public void addLocalToDoc(String xPath) {
        properties.addElement(xPath, (Element) builder.getElement().clone());
        builder.setElement(null);
        propMgr.resetConfig(properties);

    }

    /**
     * Each call replaces the current builder; a child element with text is added only when both
     * childName and childValue are non-null.
     */
    public Element createElement(String topName, String childName, String childValue) {

        if ((childName != null) && (childValue != null)) {
            builder = new ElementBuilderUtil(new Element(topName).addContent(
                    new Element(childName).addContent(childValue)));
        } else {
            builder = new ElementBuilderUtil(new Element(topName));
        }
        return builder.getElement();
    }

    public ElementBuilderUtil getBuilder() {
        return builder;
    }

    public void deleteElement() {
        builder = null;
    }

    public void saveProperties() {
        properties.saveProperties(null);
    }

    public Element getElement(Element parent, String elementName, String attributeName,
                              String attributeValue) {
        return properties.getNamedElement(parent, elementName, attributeName, attributeValue);
    }

    public Element getElement(String xPath, String elementName, String attributeName, String attributeValue) {
        return properties.getNamedElement(xPath, elementName, attributeName, attributeValue);
    }

    public boolean removeNamedElement(String xPath, String elementName, String attributeName, String attributeValue) {
        return properties.removeNamedElement(xPath, elementName, attributeName, attributeValue);
    }

    public TFProperties getProperties() {
        return properties;
    }

    /**
     * Loads the configuration and prints each measurement spectrum template name with its index.
     */
    public static void main(String[] argv) {
        PropertiesCntl prop = new PropertiesCntl();

        String[] dax = prop.getProperties().getProperty(TFProperties.MES_SPECTRUM_TEMPLATE_NAMES, false).getValues();

        for (int i = 0; i < dax.length; i++) {
            System.out.println("Name# " + i + " = " + dax[i]);
        }
    }
}
