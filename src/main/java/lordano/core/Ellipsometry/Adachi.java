/*
 * Models a material's dielectric function with ten named parameters, evaluating it at a wavelength
 * in calOC and returning an optical constant. The parameter array is indexed by the constants E0
 * to EPS and filled from defaults or a supplied array. It is exposed by index or by name for error
 * propagation, text and XML round trips and deep cloning. Several operations delegate shared work
 * to ParamMaterialBase, such as propagated error, displayed optical constants and the base part of
 * each import and export.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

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

public class Adachi extends ParamMaterialBase implements Cloneable{
	private static Category LOG=Category.getInstance(Adachi.class.getName());
	static final long serialVersionUID = -7266657965801083814L;
	private static ImageIcon formulaImage = Handler.instance().getImage("Adachi.gif");
	public static String[] DisplayParameterNames = { "E\u2080", "\u0394\u2080", "\u0393\u2080", "A\u2080", "G\u2080", "Ax", "E\u2081", "\u0393\u2081", "B\u2081", "\u03b5 \u221e" };
/** Array of parameters */
private Parameter m_param[];
/**The glossary. Contains the names of the parameters*/
public static String[] ParameterNames = { "E0", "Delta0", "Gamma0", "A0", "G0", "Ax", "E1", "Gamma1", "B1", "Eps" };
public static final int E0 =0;
public static final int Delta0 =1;
public static final int GG0 = 2;
public static final int A0= 3;
public static final int G0= 4;
public static final int Ax= 5;
public static final int E1= 6;
public static final int GG1= 7;
public static final int B1 = 8;
public static final int EPS = 9;
/**
 * Holds one default per name in ParameterNames, in index order; the lengths must stay equal or the
 * constructor rejects the array.
 */
private static final double[] defaultValues = {1,0.2,1.3,1.4,1.5,1.1,1.2,1.3,2.1,2.2};

public Adachi(){
	this(defaultValues);
}

public Adachi(double[] values){
	// A null or wrong-length array is logged, and the constructor returns with m_param unset and
	// no unit chosen.
	if(values==null||values.length!=ParameterNames.length){
		LOG.error("Problem initializing - data length is incorrect");
		return;
	}
	m_param=new Parameter[values.length];
	for(int ii=0 ; ii<values.length ; ii++){
		m_param[ii]=new Parameter(ParameterNames[ii]);
		m_param[ii].setValue(values[ii]);
		m_param[ii].setSignDigit(4);
	}
	// Selects unit code 3, which calOC uses when reading the wavelength value.
	this.setUnit(3);
}

//----------------------Implementation-Inherited----------------------
public double[] getAggregateError(final String[] paramNames, final double[] paramErrors, final Wavelength wl, final int unit) {
	// Computes the optical constant once. Then, for each named error, it finds the first parameter
	// with that name and lets the base class add its propagated contribution into the two-element
	// result; names with no match add nothing.
	final int count = paramNames.length;
	final OptCnst optCnst = this.calOC(wl);
	final double[] ret = { 0, 0 };
	for (int i = 0; i < count; i++) {
		for (int j = 0; j < this.m_param.length; j++) {
			if (paramNames[i].equals(m_param[j].getName())) {
				super.getPropagatedError(ret, m_param[j], paramErrors[i], unit, wl, optCnst);
				break;
			}
		}
	}
	return ret;
}
public ImageIcon getFormulaImage() { return formulaImage; }
public String getMaterialType() { return "Adachi"; }
public boolean isDielectric() {
	return false;
}
//-------------------------Calc-O-C-------------------------
private static Complex auxiliaryTerm(Complex arg){
	// Computes (2 − √(1+arg) − √(1−arg)) / arg², the term used twice in calOC.
	Complex ret=Complex.subtract(2, Complex.SQRT(Complex.add(arg,1)));
	ret.subtract(Complex.sqrt(Complex.subtract(1,arg)));
	ret.divide(arg.multiply(arg));
	return ret;
}

public OptCnst calOC(Wavelength wl) {
	//------------------align unit-----------------------
		double energy=wl.getValue(this.getUnit());
	//------------------epsilon1(E)--------------------
	Complex E=new Complex(energy,m_param[GG1].getValue());
	E.divide(this.m_param[E1].getValue());
	Complex f1=E.multiply(E);
	Complex eps1=Complex.log(Complex.subtract(1,f1));
	eps1.multiply(this.m_param[B1].getValue());
	eps1.divide(f1);
	eps1.multiply(-1);
	//------------------epsilon2(E)--------------------
	//calculate Eg-hw
	Complex diffE=Complex.subtract(this.m_param[E0].getValue(),new Complex(energy,this.m_param[GG0].getValue()));
	Complex AX1=Complex.multiply(Constants.re_unit,this.m_param[Ax].getValue());
	// Second term: the sum of AX1/((diffE − G0/n²)·n³) for n = 1, 2, 3.
	Complex eps2=Complex.divide(AX1,Complex.subtract(diffE,this.m_param[G0].getValue()));
	eps2.add(Complex.divide(AX1,Complex.subtract(diffE,this.m_param[G0].getValue()/4.).multiply(8)));
	eps2.add(Complex.divide(AX1,Complex.subtract(diffE,this.m_param[G0].getValue()/9.).multiply(27)));
	//---------------epsilon(E)------------------------
	Complex diffE_Ed=Complex.divide(diffE,this.m_param[E0].getValue());
	Complex expr=Complex.divide(diffE,this.m_param[E0].getValue()+this.m_param[Delta0].getValue());
	Complex eps0=Adachi.auxiliaryTerm(diffE_Ed).divide(Math.pow(this.m_param[E0].getValue(),1.5));	
	double div_num= 2.* Math.pow(this.m_param[E0].getValue()+this.m_param[Delta0].getValue(),1.5);
	Complex div_considering=Adachi.auxiliaryTerm(expr).divide(div_num);
	eps0.add(div_considering);
	eps0.multiply(this.m_param[A0].getValue());

	Complex eps=eps0.add(eps2).add(eps1).add(this.m_param[EPS].getValue());
	OptCnst ret;
	// At or below E0 only the real part is kept and the imaginary part is set to zero; above E0
	// the full complex sum is used.
	if(energy>this.m_param[E0].getValue()){
		ret=new OptCnst(OptCnst.DC_O,eps);
	}else{
		ret=new OptCnst(OptCnst.DC_O,eps.re,0);
	}
	return ret;
}

//-------------------Parameters and parameters methods------------
public  Parameter getParameter(int paramIndex, int index){
	// The second index is ignored; an index at or past the array end gives null.
	Parameter ret=null;
	if(paramIndex<this.m_param.length){
		ret=this.m_param[paramIndex];
	}
	return ret;
}
public  Parameter getParameter(int i){
	return this.getParameter(i,0);
}
public  String getParameterName(int paramIndex, int index){
	String ret="";
	if(paramIndex<Adachi.DisplayParameterNames.length){
		ret=Adachi.DisplayParameterNames[paramIndex];
	}
	return ret;
}
public 	String getParameterName(int i){
	return this.getParameterName(i,0);
}
/**
 * Returns the model parameters followed by whatever displayed optical constants the base class
 * appends.
 */
protected Collection getAllParameters(){
	ArrayList ret=new ArrayList(this.m_param.length);
	for(int i=0; i< this.m_param.length; i++){
		ret.add(this.m_param[i]);
	}
	super.appendDisplayedOC(ret);
	return ret;
}
public Enumeration parameters() {
	return Collections.enumeration(this.getAllParameters());
}
public int getNumParameters(){
	return Adachi.ParameterNames.length;
}
/**
 * Replaces the slot directly, so the caller's Parameter object becomes part of this material;
 * out-of-range indexes return false.
 */
public  boolean changeParameter(Parameter newParam, int index){
	boolean ret=false;
	if(index>=0 && index<this.m_param.length){
		this.m_param[index]=newParam;
		ret=true;
	}
	return ret;
}
public boolean hasCalcParameters() {
	boolean ret=false;
	for(int i=0; i< this.m_param.length; i++){
		if(this.m_param[i].isCalculate()){
			ret=true;
			break;
		}
	}
	return ret;
}
public ArrayList getCalcParameters() {
	ArrayList ret=new ArrayList();
	for(int i=0; i< this.m_param.length; i++){
		if(m_param[i].isCalculate()){
			ret.add(m_param[i]);
		}
	}
	return ret;
}
//------------Import/Export-----------------------------
public void exportText(StringBuffer bf) {
	super.exportText(bf);
	for (int ii = 0; ii < m_param.length; ii++) {
		bf.append(this.m_param[ii].getStrippedName());
		bf.append('=');
		bf.append(m_param[ii].getDisplayValue());
		bf.append(Constants.SEPARATOR);
	}
}

/**
 * Each parameter is read by its stripped name. Any exception stops the loop, leaves earlier
 * parameters updated and makes the method return false.
 */
public boolean importText(Properties prop) {
	boolean ret = true;
	try {
		super.importText(prop);
		for (int ii = 0; ii < m_param.length; ii++) {
			m_param[ii].setValue(UtilsLeo.stringToDouble(prop.getProperty(this.m_param[ii].getStrippedName())));
		}
	} catch (Exception e) {
		ret = false;
		Adachi.LOG.error("Problem import text data for SchottBriot material", e);
	}
	return ret;
}

//------xml-import/export-----
public Element exportXML(){
	Element parent=super.exportXML();
	for(int i=0; i< this.m_param.length ; i++){
		parent.addContent(this.m_param[i].exportXML());
	}
	return parent;
}
public boolean importXML(Element root){
	// The base result is kept, and is only overwritten with false if reading the parameter
	// elements throws.
	boolean ret=super.importXML(root);
	List wlEl=root.getChildren("parameter"); 
	if(wlEl!=null && !wlEl.isEmpty()){
		try{
			Iterator it=wlEl.iterator();
			Element param;
			while(it.hasNext()){
				param=(Element)it.next();
				String name=param.getChildTextTrim("name");
				for(int ii=0 ; ii<this.m_param.length ; ii++){
					// Parameters are matched by their name child; unknown names are
					// ignored and unmatched parameters keep their values.
					if(name.equals(this.m_param[ii].getName())){
						this.m_param[ii].importXML(param);
						break;
					}
				}
			}
		}catch(Exception e){
			LOG.error("Problem importing...",e);
			ret=false;
		}
	}
	return ret;
}


//------clone-------------------------
public Object clone() throws CloneNotSupportedException{
	// Each Parameter is cloned so that the copy can be edited without changing this material.
	Adachi ret=(Adachi)super.clone();
	if(this.m_param!=null && this.m_param.length>0){
		ret.m_param=new Parameter[this.m_param.length];
		for(int i=0; i<this.m_param.length;i++){
			ret.m_param[i]=(Parameter)this.m_param[i].clone();
		}
	}
	return ret;
}

//------------Test-----------------
public static void main(String[] args){
	// Manual check: prints the two optical-constant values at 632.8, 400 and 1000 nm.
	Handler.instance().configureLog();
	Adachi material=new Adachi();
	OptCnst oc=material.calOC(new Wavelength(Wavelength.NM,632.8));
	System.out.println("Wavelenght 632.8: n= "+oc.getValue1(3)+"; k= "+oc.getValue2(3));
	oc=material.calOC(new Wavelength(Wavelength.NM,400.0));
	System.out.println("Wavelenght 400.0: n= "+oc.getValue1(3)+"; k= "+oc.getValue2(3));
	oc=material.calOC(new Wavelength(Wavelength.NM,1000.0));
	System.out.println("Wavelenght 1000.0: n= "+oc.getValue1(3)+"; k= "+oc.getValue2(3));
}

}
