/*
 * Models a transparent material whose refractive index follows n = A + B/λ + C/λ^3.5, with the
 * three fitted coefficients held as Parameter fields. calOC turns a Wavelength into an optical
 * constant in the material's own unit, and getAggregateError computes that constant once and
 * passes it with each named parameter to the base class's error propagation. The index accessors,
 * the calculate flags and the text and XML readers and writers all address the same three fields,
 * so a field replaced through changeParameter is what every later call sees. The constructor must
 * create the fields before setUnit runs, because setUnit rewrites their display precision.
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

public class Conrady extends ParamMaterialBase implements Cloneable {

    static private Category logger = Category.getInstance("lordano.core.Ellipsometry.Conrady");

    /**
     * Loaded once for the class and shared by every instance; getFormulaImage hands back this same
     * object.
     */
    private static ImageIcon formulaImage = Handler.instance().getImage(
        "Conrady.gif");

    static final long serialVersionUID = 6059974783093788697L;

    //-----------Parameters of Material------------
    public static final int A = 0;
    /**
     * These indices are used both to index ParameterNames and as the cases in getParameter and
     * changeParameter, so the two must stay in step.
     */
    public static final int B = 1;
    public static final int C = 2;

    /**
     * The names become the Parameter names, which getAggregateError and importXML compare by exact
     * string match.
     */
    public static String[] ParameterNames= {
        "A",
        "B",
        "C",
    };

	protected Parameter m_a;
	protected Parameter m_b;
	protected Parameter m_c;

	public Conrady() {
        // Unit 2 with A=1 and B=C=0 gives n=1 at every wavelength.
        this(2,
             1.0, 0.0, 0.0);
	}

    public Conrady(int wunit, double a,
                   double b, double c) {
        super();

		m_a = new Parameter(ParameterNames[A], a);
		m_a.setSignDigit(3);
		m_b = new Parameter(ParameterNames[B], b);
		m_b.setSignDigit(4);
		m_c = new Parameter(ParameterNames[C], c);
		// The digits set here for A and B are replaced by setUnit below; only C keeps its 4.
		m_c.setSignDigit(4); 

        // Must follow the field creation above, since setUnit dereferences m_a and m_b.
        setUnit(wunit);
	}
    //----------------Public methods-----------------------------

	public void setUnit(int wunit) {
		// Only A and B get unit-dependent precision; a unit outside 0 to 4 keeps their current
		// digits but is still passed to the base class.
		switch (wunit) {
		case 0:
			m_a.setSignDigit(1);
			m_b.setSignDigit(1);
			break;
		case 1:
			m_a.setSignDigit(2);
			m_b.setSignDigit(3);
			break;
		case 2:
			m_a.setSignDigit(4);
			m_b.setSignDigit(5);
			break;
		case 3:
			m_a.setSignDigit(3);
			m_b.setSignDigit(2);
			break;
		case 4:
			m_a.setSignDigit(1);
			m_b.setSignDigit(1);
			break;
		}

		super.setUnit(wunit);
	}

    /**
     * Returns a two-element array that is handed to the base class once for each matching name, so
     * it holds whatever those calls add up.
     */
    public double[] getAggregateError(String[] nameVal, double[] value,
                                      Wavelength wave, int angle) {

        double[] aggAbsolError = {0, 0};

        int noVal = nameVal.length;
        // Computed once at the given wavelength and shared by every propagation call below.
        OptCnst oc = calOC(wave);

        // Names matching no parameter are ignored, and a repeated name adds its contribution
        // twice.
        for (int z=0; z<noVal; z++) {
              if (nameVal[z].equals(m_a.getName())) {
                  super.getPropagatedError(aggAbsolError, m_a,
                                                            value[z],
                                                            angle,
                                                            wave,
                                                            oc);
              } else if (nameVal[z].equals(m_b.getName())) {
                  super.getPropagatedError(aggAbsolError, m_b,
                                                            value[z],
                                                            angle,
                                                            wave,
                                                            oc);
              } else if (nameVal[z].equals(m_c.getName())) {
                  super.getPropagatedError(aggAbsolError, m_c,
                                                            value[z],
                                                            angle,
                                                            wave,
                                                            oc);
              }
        }
        return aggAbsolError;
    }

	/**
	 * An index outside 0 to 2 yields an empty string; dimension plays no part.
	 */
	public String getParameterName(int z, int dimension) {
		String parName="";
        if(z>=0 && z<ParameterNames.length) 
            parName = ParameterNames[z];
		return parName;
	}

	public Parameter getParameter(int z, int dimension) {

		Parameter val = null;
        // Any other index falls through and returns null.
        switch(z) {
        case A:
            val = m_a;
            break;
        case B:
            val = m_b;
            break;
        case C:
            val = m_c;
            break;
        }
		return val;
	}
    public Parameter getParameter(int z) {
        return getParameter(z,0);
    }

    public String getParameterName(int z) {
        return getParameterName(z,0);
    }

    public ImageIcon getFormulaImage() {
        return formulaImage;
    }

	public String getMaterialType() {
		return "Conrady";
    }
    

    /**
     * Example: A=1.5, B=0.01, C=0 and a wavelength of 0.5 in the material's unit give n = 1.5 +
     * 0.02 = 1.52.
     */
    public OptCnst calOC(Wavelength aWavelength) {
        double wavelength = aWavelength.getValue(getUnit());

        // n = A + B/lambda + C/lambda^3.5, no absorption
        double n = m_a.getValue() + 
            m_b.getValue()/wavelength + 
            m_c.getValue()/Math.pow(wavelength, 3.5);

        // The imaginary part is fixed at 0, matching isDielectric returning true.
        return new OptCnst(OptCnst.RI_O, n, 0.0);
	}

    /**
     * A, B and C come first, in that order, followed by whatever the base class appends, so the
     * list can be longer than getNumParameters.
     */
    protected Collection getAllParameters() {
        ArrayList val = new ArrayList(3);
        val.add(m_a);
        val.add(m_b);
        val.add(m_c);
        super.appendDisplayedOC(val);
        return val;
    }

    public Enumeration parameters() {
        return Collections.enumeration(getAllParameters());
    }

    public int getNumParameters() {
        return ParameterNames.length;
    }

    /**
     * Returns true even when z matches no case and nothing is replaced.
     */
    public boolean changeParameter(Parameter m, int z) {
        if(z<getNumParameters())
            switch(z) {
            case A:
                m_a=m;
                break;
            case B:
                m_b=m;
                break;
            case C:
                m_c=m;
                break;
            }

        return true;
    }

		
	public boolean hasCalcParameters()

	{
		// True as soon as any one of the three parameters is flagged for calculation.
		if (!m_a.isCalculate() && !m_b.isCalculate() && !m_c.isCalculate())
			return false;
		else
			return true;
	}
    public boolean isDielectric() { return true; }

	public ArrayList getCalcParameters() {
		ArrayList val = new ArrayList();
        if (m_a.isCalculate()) val.add(m_a);
        if (m_b.isCalculate()) val.add(m_b);
        if (m_c.isCalculate()) val.add(m_c);

		return val;
	}


	//------------------Copy, I/O and Utilities function----------------

    public Object clone()  throws CloneNotSupportedException {
        // Each Parameter is cloned so that edits to the copy do not reach this instance.
        Conrady o = (Conrady) super.clone();
        o.m_a = (Parameter)(m_a.clone());
        o.m_b = (Parameter)(m_b.clone());
        o.m_c = (Parameter)(m_c.clone());
       return o;
    }

	/**
	 * Writes each coefficient as name=value followed by the separator, using the same stripped
	 * names importText reads back.
	 */
	public void exportText(StringBuffer sb) {
        super.exportText(sb);
		sb.append(m_a.getStrippedName());
        sb.append('=');
        sb.append(m_a.getDisplayValue());
		sb.append(Constants.SEPARATOR);

		sb.append(m_b.getStrippedName());
        sb.append('=');
        sb.append(m_b.getDisplayValue());
		sb.append(Constants.SEPARATOR);

		sb.append(m_c.getStrippedName());
        sb.append('=');
        sb.append(m_c.getDisplayValue());
		sb.append(Constants.SEPARATOR);
	}

	/**
	 * Any exception makes the result false and is logged; coefficients set before the failure keep
	 * their new values.
	 */
	public boolean importText(Properties pr) {
        boolean result = true;
        try {
            super.importText(pr);
            m_a.setValue(UtilsLeo
                .stringToDouble(pr.getProperty(m_a.getStrippedName())));
            m_b.setValue(UtilsLeo
                    .stringToDouble(pr.getProperty(m_b.getStrippedName())));
            m_c.setValue(UtilsLeo
                    .stringToDouble(pr.getProperty(m_c.getStrippedName())));
        } catch (Exception e) {
            result = false;
            logger.error("Problem import text data for " + getMaterialType()
                + " material", e);
        }
        return result;
	}

    public org.jdom.Element exportXML() {
        org.jdom.Element matEl = super.exportXML();

        matEl.addContent(m_a.exportXML());
        matEl.addContent(m_b.exportXML());
        matEl.addContent(m_c.exportXML());

        return matEl;
    }

    /**
     * The base result is kept, and a failure while reading parameters turns it to false.
     */
    public boolean importXML(org.jdom.Element matEl) {
        boolean result = super.importXML(matEl);
        List param = matEl.getChildren("parameter");

        if (param != null && !param.isEmpty()) {
            try {
                for (Iterator i = param.iterator(); i.hasNext();) {
                    org.jdom.Element e = (org.jdom.Element)i.next();

                    // Parameters are matched by the element's name child against the parameter
                    // name; unknown entries are skipped.
                    String name = e.getChildTextTrim("name");
                    // A parameter element without a name child leaves name null, so this
                    // comparison throws and the catch ends the loop.
                    if (name.equals(m_a.getName())) {
                        m_a.importXML(e);
                    } else if (name.equals(m_b.getName())) {
                        m_b.importXML(e);
                    } else if (name.equals(m_c.getName())) {
                        m_c.importXML(e);
                    }
                }
            } catch (Exception ex) {
                logger.error("Problem importing...", ex);
                result = false;
            }
        }
        return result;
    }
}
