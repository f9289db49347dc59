/*
 * Extends the Cauchy refractive-index model with an extinction coefficient of the same form, k =
 * K0 + K2/λ² + K4/λ⁴, so calOC returns both n and k at a wavelength. The three K Parameters follow
 * the base ones everywhere: ids 4 to 6 in getParameter and getParameterName, three more flat
 * indices in getNumParameters and changeParameter, and extra entries in listings, calc lists, text
 * and XML. getAggregateError extends the base error result with the K terms while they are being
 * calculated.
 */
package lordano.core.Ellipsometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class CauchyK extends Cauchy implements Cloneable {

    static final long serialVersionUID = -912623108105764926L;
    /**
     * Ids for the K terms; getParameter and getParameterName send any id below K0 to the base.
     */
    public static final int K0 = 4;
	public static final int K2 = 5;
	public static final int K4 = 6;
	public static ImageIcon formulaImage = Handler.instance().getImage("cauchyK.gif");
	public static String[] ParameterNamesK = { "K\u2080", "K\u2082", "K\u2084" };

	private static Category log = Category.getInstance(CauchyK.class.getName());
    
	protected Parameter m_K0;
	protected Parameter m_K2;
	protected Parameter m_K4;

	public CauchyK() {
		// Defaults to unit code 1, A0 = 1.0 and every other coefficient 0, so k is 0 at every
		// wavelength.
		this(1,1.0,0.0,0.0,0.0,0.0,0.0);
	}

	public CauchyK(int unit,
		 double A0, double A2, double A4, 
		 double K0, double K2, double K4 
		) {
		super(unit,A0,A2,A4);
        m_K0 = new Parameter("K0", K0);
        m_K0.setSignDigit(4);
        m_K2 = new Parameter("K2", K2);
        m_K4 = new Parameter("K4", K4);
        // Must follow the K Parameters' creation, since setUnitK sets digits on m_K2 and m_K4;
        // K0's 4 digits do not depend on the unit.
        setUnitK(unit);
	}

	public CauchyK(CauchyK from) {
		super(from);
		// Copies the source's K Parameter objects, so edits to one material do not affect the
		// other.
		try {
			m_K0 = (Parameter)from.m_K0.clone();
			m_K2 = (Parameter)from.m_K2.clone();
			m_K4 = (Parameter)from.m_K4.clone();
		} catch (Exception e) {
			// CloneNotSupportedException is rethrown unchecked, so a failed copy aborts
			// construction.
			throw new RuntimeException(e);
		}
	}
    
    public String getMaterialType()
    {
        return "CauchyK";
    }
    
    public ImageIcon getFormulaImage() 
    {
        return formulaImage; 
    }
    
    /**
     * Sets K2 and K4 digits per unit code (0: 2 and 1, 1: 3 and 2, 2: 5 and 4, 3: 4 and 3, 4: 1
     * and 1) and leaves them unchanged for other codes, then lets the base apply the unit.
     */
    public void setUnitK(int unit)
    {
        switch(unit) {
            case 0:
                m_K2.setSignDigit(2);
                m_K4.setSignDigit(1);
                break;
            case 1:
                m_K2.setSignDigit(3);
                m_K4.setSignDigit(2);
                break;            
            case 2:
                m_K2.setSignDigit(5);
                m_K4.setSignDigit(4);
                break;
            case 3:
                m_K2.setSignDigit(4);
                m_K4.setSignDigit(3);
                break;
            case 4:
                m_K2.setSignDigit(1);
                m_K4.setSignDigit(1);
                break;
        }
        
        super.setUnit(unit);        
    }    
    
	/**
	 * Ids below K0 go to the base with 0 as its second argument; 4, 5, 6 give K0, K2, K4, and
	 * higher ids give null.
	 */
	public Parameter getParameter(int id, int unit) {
        Parameter p = null;
		if(id < K0)
            p = super.getParameter(id, 0);
		else
		{
            switch(id) {
                case K0:
                    p = m_K0;
                    break;
                case K2:
                    p = m_K2;
                    break;
                case K4:
                    p = m_K4;
                    break;
            }
		}
		return p;
	}

	/**
	 * Same id split as getParameter, giving the subscripted K names for ids 4 to 6 and an empty
	 * string for higher ids.
	 */
	public String getParameterName(int id, int unit) {
		String s = "";
		if(id < K0)
			s = super.getParameterName(id, unit);
		else
		{
            switch(id) {
                case K0:
                    s = ParameterNamesK[0];
                    break;
                case K2:
                    s = ParameterNamesK[1];
                    break;
                case K4:
                    s = ParameterNamesK[2];
                    break;
            }
		}
		return s;
	}
    
    /**
     * implements interface Cloneable
     */
    public Object  clone () 
        throws CloneNotSupportedException
        {
            // Replaces the clone's K references with copies so edits to one object do not reach
            // the other.
            CauchyK ret = (CauchyK )super.clone();
            ret.m_K0 = (Parameter)m_K0.clone();
            ret.m_K2 = (Parameter)m_K2.clone();
            ret.m_K4 = (Parameter)m_K4.clone();
            return ret;
        }   

    /**
     * λ is in this material's unit; K0 = 0.01, K2 = 0.002, K4 = 0 and λ = 0.5 give 0.01 +
     * 0.002/0.25 = 0.018.
     */
    protected double calK(Wavelength wl) {
        double lambda = wl.getValue(getUnit());
        return m_K0.getValue()+m_K2.getValue()/Math.pow(lambda,2)+m_K4.getValue()/Math.pow(lambda,4);
    }

    public OptCnst calOC(Wavelength wl) {
        return new OptCnst(OptCnst.RI_O,calN(wl),calK(wl));        
    }
    
    protected Collection getAllParameters()
    {
        // Adds the K Parameters after the base ones, in K0, K2, K4 order; the base collection must
        // accept add.
        Collection coll = super.getAllParameters();
        coll.add(m_K0);
        coll.add(m_K2);
        coll.add(m_K4);
        return coll;
    }
    public int getNumParameters()
    {
        return super.getNumParameters() +3;
    }

    public Enumeration parameters()
    {
        // A digit count of 0 on N0 means the unit has not been applied yet, so the current unit is
        // applied again through setUnit before listing.
        if( m_N0.getSignDigit() == 0 )
        {
            setUnit(this.getUnit());
        }
        Collection coll = getAllParameters();
        return Collections.enumeration(coll);
    }
    
    public boolean changeParameter(Parameter parameter, int index)
    {
        boolean retValue = true;

        // Returns true in every case. Indices at or past getNumParameters are ignored, and the
        // switch uses absolute indices 3, 4, 5, which are the three slots after the base when the
        // base reports 3 parameters.
        if(index < super.getNumParameters()) {
            super.changeParameter(parameter, index);
        } else if (index < getNumParameters()) {
            switch(index) {
                case 3:
                    m_K0 = parameter;
                    break;
                case 4:
                    m_K2 = parameter;
                    break;
                case 5:
                    m_K4 = parameter;
                    break;
            }
        }

        return retValue;
    }
    
    public ArrayList getCalcParameters()
    {
        // Adds flagged K Parameters to the base list in K0, K2, K4 order.
        ArrayList retList = super.getCalcParameters();
        
        if(m_K0.isCalculate())
            retList.add(m_K0);

        if(m_K2.isCalculate())
            retList.add(m_K2);
        
        if(m_K4.isCalculate())
            retList.add(m_K4);
        
        return retList;
    }
    
    public boolean hasCalcParameters()
    {
        // K flags are checked only when the base reports none.
        boolean retValue = super.hasCalcParameters();
        
        if(!retValue)
        {
            if(m_K0.isCalculate())
                retValue = true;
            else
                if(m_K2.isCalculate())
                    retValue = true;
                else
                    if(m_K4.isCalculate())
                        retValue = true;                          
        }
        
        return retValue;
    }
    
    public boolean isDielectric()
    {
        // Reports false whatever the K values, even when all are 0.
        return false;
    }
    
    public AnisotropicMaterial toAnisotropic(int type) 
    {
        CauchyKAnisotropic newMat = new CauchyKAnisotropic(this);
        newMat.setType(type);
        return newMat;
    }

    /**
     * Starts from the base error array. When any K is flagged for calculation, each requested id
     * is matched against the K names, and the same array is passed to getPropagatedError with the
     * value paired by position with parmIDs.
     */
    public double[] getAggregateError(String[] parmIDs,double[] values,Wavelength wl,int index)
    {
        double[] retValue = super.getAggregateError(parmIDs,values, wl, index);
        
        //only if some of the K parameters are calculated...
        if(m_K0.isCalculate() || m_K2.isCalculate() || m_K4.isCalculate())
        {
            int count = parmIDs.length;

            // The optical constants are computed once at wl and shared by every K term in the
            // loop.
            OptCnst oc = calOC(wl);

            for(int i=0;i<count;i++)
            {
                String curParm = parmIDs[i];

                // The three checks are independent; ids naming base parameters match none of them.
                if(curParm.equals(m_K0.getName()))
                {
                    super.getPropagatedError(retValue, m_K0,values[i], index, wl, oc);
                }

                if(curParm.equals(m_K2.getName()))
                {
                    super.getPropagatedError(retValue, m_K2,values[i], index, wl, oc);
                }

                if(curParm.equals(m_K4.getName()))
                {
                    super.getPropagatedError(retValue, m_K4,values[i], index, wl, oc);
                }                 
            }


        }
        return retValue;
    }
    
    public void exportText(StringBuffer text)
    {
        // Each K is written as name=display value followed by Constants.SEPARATOR, after the base
        // text.
        super.exportText(text);
        
        // K0
        text.append(m_K0.getName());
        text.append('=');
        text.append(m_K0.getDisplayValue());
        text.append(Constants.SEPARATOR);
         
        text.append(m_K2.getName());
        text.append('=');
        text.append(m_K2.getDisplayValue());
        text.append(Constants.SEPARATOR);

        text.append(m_K4.getName());
        text.append('=');
        text.append(m_K4.getDisplayValue());
        text.append(Constants.SEPARATOR);
               
    }
    
    public boolean importText(Properties text)
    {
        boolean retValue = true;
        try {
            // An exception from the base import or from any K lookup or conversion is caught and
            // logged, and the method returns false; K values set before the failure stay set.
            super.importText(text);

            m_K0.setValue(UtilsLeo.stringToDouble(text.getProperty(m_K0.getName())));
            m_K2.setValue(UtilsLeo.stringToDouble(text.getProperty(m_K2.getName())));
            m_K4.setValue(UtilsLeo.stringToDouble(text.getProperty(m_K4.getName())));
        } catch (Exception e) {
            retValue = false;
            log.error("Problem import text data for Cauchy material", e);
        }
        return retValue;
    }
    
    public Element exportXML() {
        // Adds the three K parameter elements as children of the base element, where importXML
        // finds them by name.
        Element matElem = super.exportXML();

        matElem.addContent(m_K0.exportXML());
        matElem.addContent(m_K2.exportXML());
        matElem.addContent(m_K4.exportXML());
        return matElem;
    }
    
    public boolean importXML(Element curElem) {
        // The result stays false if the base import failed, even when every K imports.
        boolean retValue = super.importXML(curElem);

        List parmElems = curElem.getChildren("parameter");

        // With no parameter children, the K values are left as they were.
        if( parmElems != null && !parmElems.isEmpty() ) {
            try {
                Iterator iter = parmElems.iterator();
                while(iter.hasNext()) {
                    Element parmElem = (Element)iter.next();
                    // A parameter element is matched by its name child against each K name;
                    // elements for other parameters are ignored here.
                    String parmID = parmElem.getChildTextTrim("name");
                    if(parmID.equals(m_K0.getName()))
                        m_K0.importXML(parmElem);
                    else
                        if(parmID.equals(m_K2.getName()))
                            m_K2.importXML(parmElem);
                        else
                            if(parmID.equals(m_K4.getName()))
                                m_K4.importXML(parmElem);
                }
            } catch (Exception e) {
                // A parameter element without a name child makes getChildTextTrim return null, so
                // equals throws and lands here; elements before it stay imported.
                log.error("Problem importing cauchyK material...", e);
                retValue = false;
            }
        }
        return retValue;
    }    
}
