/*
 * Holds an ellipsometer setup: a type code (RAE, RPE or RCE, an index into SYSTEMS), polarizer and
 * analyzer angles and an optional retarder. exportXML turns this state into a JDOM element.
 */
package lordano.core.Ellipsometry;

import java.io.Serializable;

import org.jdom.Element;

/**
 * Ellipsometer SystemConfig mit allen relevanten Informationen
 */
public class ElliSystemConfig implements Serializable
{
    static final long serialVersionUID = 1762485943001897903L;

    /**
     * The codes index SYSTEMS; RA_SYSTEMS lists only the first two, leaving out RCE.
     */
    public static final int RAE = 0, RPE = 1, RCE = 2;
    public static final String [] SYSTEMS = {"RAE", "RPE", "RCE"},
                                  RA_SYSTEMS = {"RAE", "RPE"};

    private int m_type;
    /**
     * Package-private and null until setRetarder is called; exportXML skips it when null.
     */
    Retarder m_retarder; // if a retarder is used
    private double m_polarizerAngle;
    private double m_analyzerAngle;

    /**
     * Erzeugt ein Elliprometer SystemConfig im RAE Modus
     */
    public ElliSystemConfig()
    {
        this( RAE);
    }

    /**
     * Erzeugt ein Elliprometer SystemConfig im angegebenen Modus
     * @param type  Type of the ellipsometer constructed
     *              ( RAE, RPE, RCE)
     */
    public ElliSystemConfig(int type)
    {
        // setType stores the code without checking it against SYSTEMS.
        setType( type);
        m_polarizerAngle    = 0.0;
        m_analyzerAngle     = 0.0;
    }

    public void setRetarder( Retarder aRelatedRetarder)
    {
        m_retarder  = aRelatedRetarder;
    }

    public Retarder getRetarder()
    {
        return this.m_retarder;
    }

    public double getPolarizer()
    {
        return this.m_polarizerAngle;
    }

    public void setPolarizer( double aPolarizer)
    {
        m_polarizerAngle    = aPolarizer;
    }

    public double getAnalyzer()
    {
        return this.m_analyzerAngle;
    }

    public void setAnalyzer( double aAnalyzer)
    {
        m_analyzerAngle    = aAnalyzer;
    }

    public int getType()
    {
        return this.m_type;
    }

    public void setType( int aType)
    {
        m_type  = aType;
    }

    /**
     * Children are written in the order type, polarizer, analyzer, then the retarder's element if
     * one is set; numbers are written with String.valueOf, so an angle of 45 becomes "45.0".
     */
    public Element exportXML()
    {
        Element elli            = new Element( "ElliSystemConfig");
        Element type            = new Element( "type");
        type.setText( String.valueOf( this.m_type ));
        elli.addContent( type);
        Element polarizer       = new Element( "polarizer");
        polarizer.setText( String.valueOf( this.m_polarizerAngle ));
        elli.addContent( polarizer);
        Element analyzer        = new Element( "analyzer");
        analyzer.setText( String.valueOf( this.m_analyzerAngle ));
        elli.addContent( analyzer);

        if( m_retarder!=null)
            elli.addContent( this.m_retarder.exportXML());

        return elli;
    }
}
