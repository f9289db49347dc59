/*
 * Keeps an array of spectrometer entries and converts it to and from a JDOM "connected" element.
 * Each entry holds a name, channel, serial number, manufacturer type and connection settings.
 * addSpectrometer appends an entry and returns its index, which is the position setProperty and
 * getProperty use, with the NAME to CONNECTION_PORT constants choosing the field. Name lookups
 * scan in order and take the first exact match. importXML clears the array, adds one entry per
 * "spectrometer" child and fills the connection fields through setProperty; exportXML rebuilds the
 * same structure through getProperty.
 */
package lordano.io;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.utils.UtilsLeo;

/**
 * Wrapper class around information about the connected spectrometers
 */
public class ConnectedSpectrometersInfo
{
    private static Category logger = Category.getInstance(ConnectedSpectrometersInfo.class.getName());
    /**
     * Field selectors for setProperty and getProperty; each value from 0 to 6 maps to one
     * SpectrometerEntry field, and any other value matches no case.
     */
    public static final int NAME = 0;
    public static final int CHANNEL = 1;
    public static final int SER_NUMBER = 2;
    public static final int CONNECTION_TYPE = 3;
    public static final int CONNECTION_IP = 4;
    public static final int CONNECTION_GW = 5; //connection gateway
    public static final int CONNECTION_PORT = 6;

    /**
     * USB_CONNECTION is the type every new entry starts with. LAN_CONNECTION is the only type for
     * which importXML reads IP, gateway and port.
     */
    public static final String USB_CONNECTION = "USB";
    public static final String LAN_CONNECTION = "TCP";
    /**
     * Stays null until the first add; getNumberChannels counts a null array as zero entries.
     */
    private SpectrometerEntry[] spectrometers;


    public ConnectedSpectrometersInfo()
    {
    }

    /**
     * Returns the channel of the first entry whose name equals the argument exactly. A blank name,
     * an empty list or no match gives 0, which cannot be told apart from a real channel 0.
     */
    public int getChannelByName(String name)
    {
        int channel = 0;

        if (this.getNumberChannels() > 0 && StringUtils.isNotBlank(name))
        {
            int nr = this.getNumberChannels();
            for (int i = 0; i < nr; i++)
                if (name.equals(spectrometers[i].name))
                {
                    channel = spectrometers[i].channel;
                    break;
                }
        }

        return channel;
    }

    /**
     * Returns "" when nothing matches; entries created without a serial also hold "", so both
     * cases look the same.
     */
    public String getSerByName(String name)
    {
        String Ser = "";

        if (this.getNumberChannels() > 0 && StringUtils.isNotBlank(name))
        {
            int nr = this.getNumberChannels();
            for (int i = 0; i < nr; i++)
                if (name.equals(spectrometers[i].name))
                {
                    Ser = spectrometers[i].serialNumber;
                    break;
                }
        }

        return Ser;
    }

    /**
     * A miss returns 0, the same as a match on the first entry: with names ["A","B"], both "A" and
     * "C" give 0.
     */
    public int getSpectrometerIndexbyName(String name)
    {
        int index = 0;

        if (this.getNumberChannels() > 0 && StringUtils.isNotBlank(name))
        {
            int nr = this.getNumberChannels();
            for (int i = 0; i < nr; i++)
                if (name.equals(spectrometers[i].name))
                {
                    index = i;
                    break;
                }
        }

        return index;
    }

    /**
     * Returns if this ConnectedSpectrometersInfo contains one or more spectrometers with the argument manufacturer type.
     * @param manufacturerType int
     * @return boolean
     */
    public boolean hasManufacturerType(int manufacturerType)
    {
        boolean retVal = false;
        // A negative manufacturer type always gives false without scanning.
        if (this.getNumberChannels() > 0 && manufacturerType >= 0)
        {
            for (int i = 0; i < spectrometers.length; i++)
                if (manufacturerType == spectrometers[i].manufacturerType)
                {
                    retVal = true;
                    break;
                }
        }
        return retVal;
    }

    /**
     * Returns true whenever the list is non-empty, index is below its length and value is not
     * blank. That holds even when pidx matches no case or a CHANNEL value is rejected, so true
     * does not prove a field changed. A blank value leaves the entry unchanged and returns false.
     */
    public boolean setProperty(int pidx, int index, String value)
    {
        boolean retVal = false;
        int nr = this.getNumberChannels();

        if (nr > 0 && nr > index && StringUtils.isNotBlank(value))
        {
            switch (pidx)
            {
                case NAME:
                    spectrometers[index].name = value;
                    break;
                case CHANNEL:
                    // The channel changes only when UtilsLeo.isIntegerString accepts the text;
                    // otherwise the old channel stays.
                    if (UtilsLeo.isIntegerString(value)) spectrometers[index].channel = (int)UtilsLeo.stringToDouble(value);
                    break;
                case SER_NUMBER:
                   spectrometers[index].serialNumber = value;
                   break;
                case CONNECTION_TYPE:
                   spectrometers[index].connectionType = value;
                   break;
                case CONNECTION_IP:
                    spectrometers[index].ipAddress = value;
                    break;
                case CONNECTION_GW:
                    spectrometers[index].gateway = value;
                    break;
                case CONNECTION_PORT:
                    // Non-numeric port text makes Integer.parseInt throw NumberFormatException.
                    // When this runs from importXML, that method catches it and returns false.
                    spectrometers[index].port = Integer.parseInt(value);
                    break;
            }

            retVal = true;
        }

        return retVal;
    }

    /**
     * Returns null for a null array, an index at or past the length, or an unknown pidx. CHANNEL
     * and CONNECTION_PORT come back as decimal text, so a port never set reads as "0".
     */
    public String getProperty(int pidx, int index)
    {
        String name = null;

        if (spectrometers != null && index < spectrometers.length)
        {
            switch (pidx)
            {
                case NAME:
                    name = spectrometers[index].name;
                    break;
                case CHANNEL:
                    name = String.valueOf(spectrometers[index].channel);
                    break;
                case SER_NUMBER:
                   name = spectrometers[index].serialNumber;
                   break;
                case CONNECTION_TYPE:
                    name = spectrometers[index].connectionType;
                    break;
                case CONNECTION_IP:
                    name = spectrometers[index].ipAddress;
                    break;
                case CONNECTION_GW:
                    name = spectrometers[index].gateway;
                    break;
                case CONNECTION_PORT:
                    name = String.valueOf(spectrometers[index].port);
                    break;
            }
        }

        return name;

    }

//    <connected>
//                <spectrometer>
//                    <name></name>
//                    <channel></channel>
//                    <serNum></serNum>                                               --not obligatory
//                    <connection>
//                        <connection_type></connection_type>
//                        <IP></IP>                                                   --if not USB
//                        <gateway></gateway>
//                        <port></port>
//                    </connection>
//                </spectrometer>
//     </connected>
    public boolean importXML(Element element)
    {
        // A null element changes nothing and still reports success.
        boolean retVal = true;

        if (element != null)
        {
            try
            {
                // Clearing first makes an import replace the old entries rather than add to them.
                // If parsing throws partway, the entries read before the failure remain.
                spectrometers = null;
                List spectList = element.getChildren("spectrometer");
                if (spectList != null && !spectList.isEmpty())
                {
                    Iterator iter = spectList.iterator();
                    while (iter.hasNext())
                    {
                        Element e = (Element)iter.next();
                        String name = e.getChildTextTrim("name");
                        Element eChan = e.getChild("channel");
                        // A missing "channel" element gives channel 0. The int cast truncates the
                        // parsed double toward zero.
                        int chan = eChan != null ? (int)UtilsLeo.stringToDouble(eChan.getTextTrim()) : 0;

                        Element eSer = e.getChild("serNum");
                        String serNum = eSer != null ? eSer.getTextTrim() : null;

                        // The manufacturer type is always 0 for imported entries, because the XML
                        // format carries no such field.
                        int idx = addSpectrometer(name, chan, serNum, 0);

                        Element ec = e.getChild("connection");
                        if (ec != null)
                        {
                            Element econ = ec.getChild("connection_type");
                            if (econ != null)
                            {
                                String conntype = econ.getTextTrim();

                                // setProperty ignores blank text, so an empty connection_type
                                // keeps the default USB type and skips the LAN fields.
                                setProperty(CONNECTION_TYPE, idx, conntype);

                                if (LAN_CONNECTION.equals(conntype))
                                {
                                    Element ip = ec.getChild("IP");
                                    if (ip != null)
                                        setProperty(CONNECTION_IP, idx, ip.getTextTrim());

                                    Element gw = ec.getChild("gateway");
                                    if (gw != null)
                                        setProperty(CONNECTION_GW, idx, gw.getTextTrim());

                                    Element port = ec.getChild("port");
                                    if (port != null)
                                        setProperty(CONNECTION_PORT, idx, port.getTextTrim());
                                }
                            }
                        }
                    }
                }
                else
                {
                    // With no "spectrometer" children, the element's own trimmed text, if not
                    // blank, becomes a single entry with channel 0.
                    if (element != null)
                    {
                        String name = element.getTextTrim();
                        if (StringUtils.isNotBlank(name))
                            addSpectrometer(name, 0, null, 0);
                    }
                }
            }
            catch (Exception ex)
            {
                retVal = false;
                logger.error("Problem parsing connected spectrometer XML element", ex);
            }
        }

        return retVal;
    }

    /**
     * Always returns a "connected" element; it has no children when there are no entries.
     */
    public Element exportXML()
    {
        Element specInfo = new Element("connected");

        int nrChan = this.getNumberChannels();
        if (nrChan > 0)
        {
            for (int i = 0; i < nrChan; i++)
            {
                Element connectedElement = new Element("spectrometer");

                Element child = new Element("name");
                child.setText(getProperty(ConnectedSpectrometersInfo.NAME, i));
                connectedElement.addContent(child);

                child = new Element("channel");
                child.setText(getProperty(ConnectedSpectrometersInfo.CHANNEL, i));
                connectedElement.addContent(child);

                String serNum = getProperty(ConnectedSpectrometersInfo.SER_NUMBER, i);
                // The entry constructor turns a null serial into "", so this element is written
                // for every entry, possibly empty.
                if (serNum != null)
                {
                    child = new Element("serNum");
                    child.setText(serNum);
                    connectedElement.addContent(child);
                }

                child = new Element("connection");
                String connType = getProperty(ConnectedSpectrometersInfo.CONNECTION_TYPE, i);
                // Only the exact USB type writes the type alone. Every other type, including TCP,
                // also writes IP, gateway and port, and an unset port is written as "0".
                if(USB_CONNECTION.equals(connType))
                {
                    Element connAtr = new Element("connection_type");
                    connAtr.setText(connType);
                    child.addContent(connAtr);
                    connectedElement.addContent(child);
                }
                else
                {
                    Element connAtr = new Element("connection_type");
                    connAtr.setText(connType);
                    child.addContent(connAtr);

                    connAtr = new Element("IP");
                    connAtr.setText(getProperty(ConnectedSpectrometersInfo.CONNECTION_IP, i));
                    child.addContent(connAtr);

                    connAtr = new Element("gateway");
                    connAtr.setText(getProperty(ConnectedSpectrometersInfo.CONNECTION_GW, i));
                    child.addContent(connAtr);

                    connAtr = new Element("port");
                    connAtr.setText(getProperty(ConnectedSpectrometersInfo.CONNECTION_PORT, i));
                    child.addContent(connAtr);

                    connectedElement.addContent(child);
                }
                specInfo.addContent(connectedElement);
            }
        }

        return specInfo;
    }

    public int addSpectrometer(String name, int channel, String serialNo, int manufacType)
    {
        // ArrayUtils.add returns a new array one longer, or a one-element array when the field is
        // null; the new entry is last. For example, with two entries this returns 2.
        spectrometers = (SpectrometerEntry[])ArrayUtils.add(spectrometers, new SpectrometerEntry(name, channel, serialNo, manufacType));
        return spectrometers.length - 1;
    }

    public void addSpectrometers(ConnectedSpectrometersInfo pSpecInfo)
    {
        if (pSpecInfo != null)
        {
            // The other object's entry objects are shared, not copied, so a later setProperty
            // through either object changes both.
            SpectrometerEntry[] entries = pSpecInfo.spectrometers;
            if (entries != null && entries.length > 0)
                for (int i = 0; i < entries.length; i++)
                    this.spectrometers = (SpectrometerEntry[])ArrayUtils.add(this.spectrometers, entries[i]);
        }
    }

    public boolean removeSpectrometer(String name)
    {
        boolean retVal = false;

        // Only the first entry with that name is removed, and the entries after it each move down
        // one index.
        if (spectrometers != null && spectrometers.length > 0)
        {
            for (int i = 0; i < spectrometers.length; i++)
                if (name.equals(spectrometers[i].name))
                {
                    spectrometers = (SpectrometerEntry[])ArrayUtils.remove(spectrometers, i);
                    retVal = true;
                    break;
                }
        }

        return retVal;
    }

    public int getNumberChannels()
    {
        int nrChan = 0;
        if (spectrometers != null && spectrometers.length > 0) nrChan = spectrometers.length;
        return nrChan;
    }

    /**
     * Returns null rather than an empty array when there are no entries.
     */
    public String[] getNames()
    {
        String[] names = null;
        int nr = getNumberChannels();
        if (nr > 0)
            for (int i = 0; i < nr; i++)
                names = (String[])ArrayUtils.add(names, spectrometers[i].name);
        return names;
    }

    /**
     * Returns an array of strings, where every element is the full name of one of the spectrometers of this config.
     * if the name passed to the spectrometer config does not contain the channel number, then the numbe of the channel
     * is added after the spectromeet name
     * @return String[]
     */
    public String[] getDisplayInfo()
    {
        String[] names = null;
        int nr = getNumberChannels();

        if (nr > 0)
        {
            for (int i = 0; i < nr; i++)
            {
                boolean containsChannelNr = false;
                SpectrometerEntry spec  = spectrometers[i];
                String dispString = spec.name;

                // Looks for a channel tag made of the text between the last '[' and the last ']'.
                // For example, "Spec[2]" on channel 2 stays "Spec[2]", on channel 3 it becomes
                // "Spec[2][3]", and "Spec" on channel 1 becomes "Spec[1]".
                if (StringUtils.isNotBlank(spec.name) && spec.name.indexOf('[') != -1 && spec.name.indexOf(']') != -1)
                {
                    String channNr = spec.name.substring(spec.name.lastIndexOf('[') + 1, spec.name.lastIndexOf(']'));
                    if (UtilsLeo.isIntegerString(channNr) && Integer.parseInt(channNr) == spec.channel)
                        containsChannelNr = true;
                }

                if (containsChannelNr == false)
                    dispString += "[" + String.valueOf(spec.channel) + "]";

                names = (String[])ArrayUtils.add(names, dispString);
            }
        }

        return names;
    }

    /**
     * Inner class whose package-visible fields are read and written directly by the outer methods.
     * The IP address and gateway stay null and the port stays 0 until setProperty fills them.
     */
    final class SpectrometerEntry
    {
        String name;
        int channel;
        String serialNumber;
        int manufacturerType;
        String connectionType;
        String ipAddress;
        String gateway;
        int port;


        SpectrometerEntry(String name, int channel, String serialNo, int manufacType)
        {
            this.name = name;
            this.channel = channel;
            // Storing "" instead of null means an entry's serial number is never null when read
            // back.
            this.serialNumber = serialNo != null ? serialNo : "";
            this.manufacturerType = manufacType;
            connectionType = USB_CONNECTION;
        }
    }

}
