package lordano.core.Ellipsometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.ImageIcon;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.core.Math.Parameter;
import lordano.utils.Handler;

/**
 * A material combining several parametric materials
 */
public class CombinedMaterial
    extends ParamMaterialBase {

  /**
   * Never empty after construction; many methods read element 0 without a check, so the last
   * material cannot be removed.
   */
  private ParamMaterialBase[] m_materials; //list of materials to be used

  // initialize logger
  private static Category log = Category.getInstance("lordano.core.Ellipsometry.CombinedMaterial");

  /**
   * Default Constructor for Combined Material
   * @param iMaterial ParamMaterialBase
   */
  public CombinedMaterial(ParamMaterialBase iMaterial) {
    m_materials = new ParamMaterialBase[1];
    m_materials[0] = iMaterial;
  }



  /**
   * adds another material to the list
   * @param imaterial ParamMaterialBase
   */
  public void addMaterial(ParamMaterialBase imaterial) {
    this.m_materials = (ParamMaterialBase[]) ArrayUtils.add(m_materials,
        imaterial);
  }

  /**
   * deletes material from list
   * @param i int
   * @return boolean true is successful
   */
  public boolean removeMaterial(int i){
    boolean issuc=false;
    if(this.m_materials!=null && m_materials.length > i && m_materials.length > 1){
      issuc=true;
      this.m_materials = (ParamMaterialBase[]) ArrayUtils.remove(m_materials,
        i);
    }
    return issuc;
  }

  /**
   * get maximum wavelength where function is defined
   * @return Wavelength maximum wavelength
   */
  public Wavelength getMaxWavelength() {
    // Result is the smaller of the own maximum and the largest material maximum.
    Wavelength maxwl = super.getMaxWavelength();
    Wavelength cwl = null;
    if (m_materials != null && m_materials.length > 0) {
      for (int i = 0; i < m_materials.length; i++) {
        Wavelength mwl = m_materials[i].getMaxWavelength();
        if (cwl == null) {
          cwl = new Wavelength(mwl);
        }
        else {
          //keep the largest max wavelength of all materials
          if (cwl.lessThan(mwl)) {
            cwl = new Wavelength(mwl);
          }
        }
      }
      //limit to the materials' max wavelength if it is below the own one
      if (cwl!=null&&cwl.lessThan(maxwl)) {
        maxwl = cwl;
      }
    }

    return maxwl;
  }

  /**
   * get minimum wavelength where function is defined
   * @return Wavelength minimum wavelength
   */
  public Wavelength getMinWavelength() {
    // Result is the larger of the own minimum and the smallest material minimum.
    Wavelength minwl = super.getMinWavelength();

    Wavelength cwl = null;
    if (m_materials != null && m_materials.length > 0) {
      for (int i = 0; i < m_materials.length; i++) {
        Wavelength nwl = m_materials[i].getMinWavelength();
        if (cwl == null) {
          cwl = new Wavelength(nwl);
        }
        else {
          //keep the smallest min wavelength of all materials
          if (nwl.lessThan(cwl)) {
            cwl = new Wavelength(nwl);
          }
        }
      }
      //limit to the materials' min wavelength if it is above the own one
      if (cwl!=null&&minwl.lessThan(cwl)) {
        minwl = cwl;
      }
    }

    return minwl;
  }

  /**
   * returns material n in list
   * @param i int
   * @return Material
   */
  public Material getMaterial(int i){
    Material cmat=null;
    if(m_materials!=null&&m_materials.length>i){
      cmat=m_materials[i];
    }
    return cmat;
  }

  /**
   * get total number of Materials in list
   * @return int
   */
  public int getNumberModels(){
    int size=0;
    if(m_materials!=null&&m_materials.length>0){
      size=m_materials.length;
    }
    return size;
  }
  /**
   * get Material
   * @return ParamMaterialBase[]
   */
  public ParamMaterialBase[] getAllMaterials() {
    return m_materials;
  }

  /**
   * get aggregate error
   * @param params String[]
   * @param values double[]
   * @param wl Wavelength
   * @param mtype int
   * @return double[]
   */
  public double[] getAggregateError(String[] params, double[] values, Wavelength wl, int mtype) {
    //collect error for each material
    double[] cerror = m_materials[0].getAggregateError(params, values, wl,
        mtype);
    // Errors are summed per index, so every material must return arrays of the same length as the
    // first.
    if (m_materials.length > 1) {
      for (int mnum = 1; mnum < m_materials.length; mnum++) {
        double[] error = m_materials[mnum].getAggregateError(params, values, wl, mtype);
        for(int j=0;j<cerror.length;j++){
          cerror[j]+=error[j];
        }
      }

    }
    return cerror;
  }


  /**
   * get formula Image
   * @return ImageIcon
   */
  public ImageIcon getFormulaImage() {
    return null;
  }

  /**
   * get material description
   * @return String
   */
  public String getMaterialType() {
    return "CombinedMaterial";
  }

  /**
   * calculation of n and k using the Oscillator model
   * @param wl Wavelength
   * @return OptCnst
   */
  public OptCnst calOC(Wavelength wl) {
    OptCnst cnst;
    // Only value slot 0 is summed; the first material's result object is reused and changed in
    // place.
    cnst = m_materials[0].calOC(wl);
    if (m_materials.length > 1) {
      for (int i = 1; i < m_materials.length; i++) {
        OptCnst ocls = m_materials[i].calOC(wl);
        cnst.setValue(0, cnst.getValue(0).add(ocls.getValue(0)));
      }

    }
    return cnst;
  }

  /**
   * get Iterator object for oscillator Parameters
   * @return Enumeration
   */
  public Enumeration parameters() {
    Enumeration cnum = m_materials[0].parameters();
    if (m_materials.length > 1) {
      ArrayList clist = Collections.list(cnum);
      for (int i = 1; i < m_materials.length; i++) {
        Enumeration lnum = m_materials[i].parameters();
        clist.addAll(Collections.list(lnum));
      }
      cnum = Collections.enumeration(clist);
    }
    return cnum;
  }

  /**
   * total number of parameters
   * @return int
   */
  public int getNumParameters() {
    int count = m_materials[0].getNumParameters();
    if (m_materials.length > 1) {
      for (int i = 1; i < m_materials.length; i++) {
        count += m_materials[i].getNumParameters();
      }
    }
    return count;
  }

/**
 * get the total number of displayed rows of all materials
 * @return int
 */
  public int getTotalDisplayedRows(){
    int count=0;
    if(m_materials!=null&&m_materials.length>0){
      for(int i=0;i<m_materials.length;i++){
        count +=m_materials[i].getNumParameters();
        if(m_materials[i] instanceof HOscillator ||
           m_materials[i] instanceof Sellmeier ){
          //HOscillator and Sellmeier materials get one extra row
          count++;
          // CPExciton is only counted here when it is also an HOscillator or Sellmeier.
          if(m_materials[i] instanceof CPExciton){
            //one more row for each oscillator
            count+=((CPExciton)m_materials[i]).getNumOsc();
          }
        }

      }
    }
    return count;
  }

  /**
   * get array of integers indicating which row belongs to which material
   * @return int[]
   */
  public int[] getDisplayedRowsByMaterial(){
    // Must stay in step with getTotalDisplayedRows: element i is the row count of material i.
    int[] rows=null;
    if(m_materials!=null&&m_materials.length>0){
      for(int i=0;i<m_materials.length;i++){
        rows=ArrayUtils.add(rows,m_materials[i].getNumParameters());
        if(m_materials[i] instanceof HOscillator ||
           m_materials[i] instanceof Sellmeier ){
          //HOscillator and Sellmeier materials get one extra row
          rows[i]++;
          if(m_materials[i] instanceof CPExciton){
            rows[i]+=((CPExciton)m_materials[i]).getNumOsc();
          }
        }

      }
    }
    return rows;
  }

  /**
   * Change the Parameter at specified position
   * @param cparam Parameter
   * @param pindex int
   * @return boolean true if change succeded
   */
  public boolean changeParameter(Parameter cparam, int pindex) {
    boolean csuccess = false;
    if (pindex < getNumParameters()) {
      int pcounter = 0;
      for (int i = 0; i < m_materials.length; i++) {
        pcounter += m_materials[i].getNumParameters();
        // Example: counts 4 and 3, pindex 5: the second material reaches 7 > 5, so it gets local
        // index 5-4=1.
        if (pcounter > pindex) {
          m_materials[i].changeParameter(cparam,
                pindex - getParameterOffset(i));
          csuccess = true;
          break;
        }
      }
    }
    return csuccess;
  }

  /**
   * number of parameters of all materials before the given material
   * @param imaterial int
   * @return int
   */
  private int getParameterOffset(int imaterial) {
    int offset = 0;
    for (int i = 0; i < imaterial; i++) {
      offset += m_materials[i].getNumParameters();
    }
    return offset;
  }


  /**
   * Get Parameter at specified position
   * @param index int
   * @param idir int
   * @return Parameter
   */
  public Parameter getParameter(int index, int idir) {
    Parameter cparam = null;
    for (int i = 0; i < m_materials.length; i++) {
      // The same index goes to every material and the first non-null answer wins, so it is not an
      // offset into the combined list.
      cparam = m_materials[i].getParameter(index,idir);
      if (cparam!=null) {
        break;
      }
    }
    return cparam;
  }

  /**
   * Get Parameter at specified position
   * @param index int
   * @return Parameter
   */
  public Parameter getParameter(int index) {
    Parameter cparam = null;
    // Display rows, not parameter counts, decide the mapping, so extra rows of oscillator
    // materials are counted.
    int[] mrows=this.getDisplayedRowsByMaterial();
    if (mrows!=null&&mrows.length>0) {
      int pcounter = 0,maxrows=0;
      for (int i = 0; i < m_materials.length; i++) {
        maxrows+=(mrows[i]);
        if(index<maxrows){
          // Example: rows 5 and 4, index 6: 6 < 9 at the second material, so it gets local index
          // 1.
          cparam=m_materials[i].getParameter(index-pcounter);
          break;
        }
        pcounter+=(mrows[i]);
      }

    }
    return cparam;
  }

  /**
   * Get Parameter name at specified position
   * @param index int
   * @return String
   */
  public String getParameterName(int index) {
    String cparam = "";
    int[] mrows=this.getDisplayedRowsByMaterial();
    if (mrows!=null&&mrows.length>0) {
      int pcounter = 0,maxrows=0;
      for (int i = 0; i < m_materials.length; i++) {
        maxrows+=(mrows[i]);
        if(index<maxrows){
          cparam=m_materials[i].getParameterName(index-pcounter);
          break;
        }
        pcounter+=(mrows[i]);
      }

    }
    return cparam;
  }

  /**
   * Check if there are any parameters marked for calculation
   * @return boolean
   */
  public boolean hasCalcParameters() {
    boolean issuc = false;
    for (int i = 0; i < m_materials.length; i++) {
      if (m_materials[i].hasCalcParameters()) {
        issuc = true;
        break;

      }
    }
    return issuc;
  }

  /**
   * Get a list of Parameter which are marked for calculation
   * @return ArrayList
   */
  public ArrayList getCalcParameters() {
    // The first material's list is extended in place with the others.
    ArrayList calist = m_materials[0].getCalcParameters();
    if (m_materials.length > 1) {
      for (int i = 1; i < m_materials.length; i++) {
        ArrayList omlist = m_materials[i].getCalcParameters();
        if(omlist!=null){
          calist.addAll(omlist);
        }
      }
    }
    return calist;
  }



  /**
   * Prints every parameter of a Tauc-Lorentz plus Drude-Lorentz combination.
   */
  public static void main(String args[]) {
    //init application
    Handler.instance().configureLog();
    TaucLorentz tauc = new TaucLorentz();
    DrudeLorentz drudeL = new DrudeLorentz();

    CombinedMaterial cmaterial = new CombinedMaterial(tauc);
    cmaterial.addMaterial(drudeL);
    int number = cmaterial.getNumParameters();

    for (int i = 0; i < number; i++) {
      System.out.println("param " + i + ": " + cmaterial.getParameterName(i) + "=" +
                         cmaterial.getDisplayValue(i));
    }

  }

}
