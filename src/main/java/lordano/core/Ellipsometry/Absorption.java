/*
 * Represents an absorption value in one of two forms: a complex value tagged with a unit index
 * (Ap, As or A) set through setValue, or a real integrated value with a stored scale. Scale-aware
 * getters convert between scales 10 and 20 by a factor of 100. Comparisons, display and sign-digit
 * handling work on the integrated value. exportXML and importXML write and read the same child
 * elements.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;

import org.jdom.Element;

import lordano.utils.UtilsLeo;

public  class Absorption extends BaseReflTrans implements Serializable,Cloneable , ElliParameter {
	private static final long serialVersionUID = 2074147015113342867L;
	/** Identifier of parameter (table index)*/
	public static final int Ap = 0;
	public static final int As = 1;
	public static final int A = 2;

	public static final String[] Label = {
		"Ap",
		"As",
		"A"};
	public static final String[] unitLabel = {
		"",
		"",
		"%"};
	private Complex m_abs;
	private int m_unit;
	private boolean m_absolute;
	/** Integrated absorption */
	private double m_absInt;
	/** scale: 10 (fraction) or 20 (percent) */
	private int m_scale;
	
	public Absorption() {
		setValue(A, new Complex(0.0));
		m_unit = A;
		m_absolute = false;
	}

	/**
	 * @param u unit: use Ap , As
	 * or A for complex representation
	 */
	public Absorption(int u, Complex c) {
		setValue(u, c);
		m_absolute = false;
	}

	public Absorption(int u, double d) {
		// Only units Ap and As mark the value as absolute; A leaves it relative.
		if (u == Ap || u == As) {
			m_absolute = true;
		} else {
			m_absolute = false;
		}
		setValue(u, d);
	}

	/**
	 * Constructor for integrated absorption.
	 */
	public Absorption(int u,double value,int scale){
		m_unit=u;
		m_absolute=true;
		m_absInt=value;
		m_scale=scale;
	}

	/**
	 * Copies field by field; the Complex object is shared, not duplicated.
	 */
	public Absorption(Absorption a) {
		m_abs = a.m_abs;
		m_unit = a.m_unit;
		m_absolute = a.m_absolute;
		m_absInt=a.m_absInt;
		m_scale=a.m_scale;
	}

	public void setValue(int u, Complex c) {
		if (u < 3 && u >= 0) {
			m_abs = new Complex(c);
			m_unit = u;
		} else {
			throw new IllegalArgumentException("Absorption::Unknown  unit (qualified units =0,1,2): " + u);
		}
	}

	public void setValue(int u, double d) {
		if (u < 3 && u >= 0) {
			m_abs = new Complex(d);
			m_unit = u;
		} else {
			throw new IllegalArgumentException("Absorption::Unknown  unit (qualified units =0,1,2): " + u);
		}
	}

	public Complex getValue() {
		return m_abs;
	}
	
	public double getValue2(){
		return m_absInt;
	}
	
	/**
	 * Returns the integrated value converted to the requested scale: a stored 0.05 at scale 10
	 * gives 5.0 for unit 20. Units other than 10, 20 or the stored scale return the raw value.
	 */
	public double getValue2(int unit){
		double ret=m_absInt;
		if (unit == m_scale) {
			return ret;
		} else if (unit == 20) {
				ret = m_absInt * 100;
		} else if (unit == 10) {
			ret = m_absInt / 100;
		}
		return ret;
	}

	/**
	 * Unlike getValue2, an unknown scale throws. A scale of 0, left by constructors that never set
	 * it, makes requests for 20 or 10 always convert.
	 */
	public double getValue(int unit) {
		double ret = Complex.abs(m_abs);
		if (unit == m_scale) {
			return ret;
		} else if (unit == 20) {
				ret = ret * 100;
		} else if (unit == 10) {
			ret = ret / 100;
		}else{
			throw new IllegalArgumentException("Absorption::Unknown  scale (qualified scale =10,20): " + unit);
		}
		return ret;
	}

	public int getUnit() {
		return m_unit;
	}

	public boolean isAbsolute() {
		return m_absolute;
	}

	public void setAbsolute() {
		m_absolute = true;
	}

	public int getSignDigit(final int unit) {
		final int signDigit = this.getSignDigit(unit, this.getValue2(unit));
		return signDigit;
	}

	public String getDisplayValue(final int unit) {
		return UtilsLeo.trimDoubleToString(getValue2(unit), this.getSignDigit(unit));

	}

	//---------------Methods--------------------
	public boolean equals(Absorption a) {
		if (m_abs == a.m_abs) {
			return true;
		}
		return false;
	}

	public boolean lessThanEqual(ElliParameter b) {
		if (getValue2() <= b.getValue2()) {
			return true;
		}
		return false;
	}

	public boolean lessThanEqualAbsolute(ElliParameter b) {
		if (Math.abs(getValue2()) <= Math.abs(b.getValue2())) {
			return true;
		}
		return false;
	}

	public String toString() {
		// Uses the complex magnitude at scale 20, so a value from setValue appears multiplied by
		// 100 unless the stored scale is already 20.
		return new String(Label[m_unit]+getValue(20)+"%");
	}

		
	public Object clone(){
		Absorption a = (Absorption) super.clone();
		a.m_abs = m_abs;
		a.m_unit = m_unit;
		a.m_absolute = m_absolute;
		return a;
	}
	
	public Element exportXML(){
		Element el=new Element("ElliParameter");
		el.addContent(new Element("parameter_type").setText("Absorption"));
		if(m_abs!=null){
			Element absEl=new Element("value");
			absEl.addContent(new Element("re").setText(String.valueOf(m_abs.re)));
			absEl.addContent(new Element("im").setText(String.valueOf(m_abs.im)));
			el.addContent(absEl);
		}
		el.addContent(new Element("scale").setText(String.valueOf(m_scale)));
		el.addContent(new Element("absolute").setText(Boolean.toString(m_absolute)));
		el.addContent(new Element("unit").setText(String.valueOf(m_unit)));
		// A zero integrated value is omitted, and importXML then leaves m_absInt unchanged.
		if(m_absInt!=0){
			el.addContent(new Element("absInt").setText(String.valueOf(m_absInt)));
		}
		return el;
	}
	
	public boolean importXML(Element el){
		boolean ret=true;
		try{
			Element v=el.getChild("value");
			if(v!=null){
				// Writes into the existing Complex, so a null m_abs makes this throw and the
				// import return false. Fields read before any failure stay updated.
				m_abs.re=UtilsLeo.stringToDouble(v.getChildTextTrim("re"));
				m_abs.im=UtilsLeo.stringToDouble(v.getChildTextTrim("im"));
			}
			m_scale=Integer.parseInt(el.getChildTextTrim("scale"));
			m_absolute=Boolean.valueOf(el.getChildTextTrim("absolute"));
			m_unit=Integer.parseInt(el.getChildTextTrim("unit"));
			Element absIntEl=el.getChild("absInt");
			if(absIntEl!=null){
				m_absInt=UtilsLeo.stringToDouble(absIntEl.getTextTrim());
			}
			
		}catch(Exception e){
			ret=false;
		}
		return ret;
	}
}
