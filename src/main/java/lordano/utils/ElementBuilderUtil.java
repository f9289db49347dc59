package lordano.utils;

import org.jdom.Element;

/**
 * Holds the XML element being built for a properties entry until it is stored.
 */
public class ElementBuilderUtil {
    /**
     * The element is held by reference, not copied.
     */
    private Element m_element;

    public ElementBuilderUtil(Element element) {
        m_element = element;
    }

    public Element getElement() { return m_element; }

    public void setElement(Element element) { m_element = element; }
}
