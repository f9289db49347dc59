/*
 * Holds named spectrum definitions for the data generator, keyed by name in a HashMap, so adding a
 * name again replaces its SpecSet. Each SpecSet bundles the scanned and fixed variables, the
 * measurement codes, one Repeatability per code and an optional distribution. The distributions
 * list acts as a cache: removeSpec and addDistributionToSpec clear it, and getDistributions
 * rebuilds it on the next call. getAllWavelengths merges the wavelengths of every spectrum into
 * one sorted array without duplicates.
 */
package lordano.pse;

import cern.jet.random.AbstractDistribution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Variable;
import lordano.utils.Sorter;

/**
 *  <code>SpecDefinition</code> is simple container for
 * spectra set definition.
 *
 */

public class SpecDefinition{


  private HashMap specSets = new HashMap(); // each spectrum stored by name as a String
  private ArrayList distributions = new ArrayList(2);  // initial capacity requested to 2 cells only

  /**
   * True only when both the spectra map and the distribution cache are empty.
   */
  public boolean isEmpty(){
    if ( specSets.isEmpty() && distributions.isEmpty() )
      return true;
    else
      return false;
  }

  public class SpecSet{

    private Variable variable;
    private Variable fixedVariable;
    private int [] measList;
    private Repeatability [] sdVector ;
    private String name;
    private AbstractDistribution distribution;


    public SpecSet( String name, Variable variable, Variable fixedVar, int [] measList,
                    Repeatability[] sdVector){
          this.variable = variable;
          this.fixedVariable = fixedVar;
          this.measList = measList;
          this.sdVector = sdVector;
          this.name = name;
    }

    public Variable getVariable(){
      return variable;
    }

    public Variable getFixedVariable(){
      return fixedVariable;
    }

    /**
     * Grows the code array by one by copying into a new array. sdVector is not grown, and the
     * generator reads sdVector at the same positions as these codes, so a matching entry must be
     * supplied through addSD.
     */
    public void addMeasToList(int newMeas){
      if(measList == null ){
        measList = new int[1];
        measList[0] = newMeas;
        return;
      }
      int [] tmp = new int[measList.length + 1];
      System.arraycopy(measList, 0, tmp, 0, measList.length);
      tmp[measList.length] = newMeas;
      measList = tmp;
    }

    public int [] getMeasList(){
      return measList;
    }

    public Repeatability [] getSDVector(){
      return sdVector;
    }

    public String getName(){
      return name;
    }

    public void addSD(Repeatability[] newSet){
      sdVector = newSet;
    }

    public void addDistribution(AbstractDistribution dist){
      distribution = dist;
    }

    public AbstractDistribution getDistribution(){
      return distribution;
    }

    /**
     * A fixed wavelength yields a single entry at its minimum; otherwise every grid point of the
     * scanned variable is taken. setUnit(1) changes the stored Variable itself, so its unit stays
     * changed after the call.
     */
    public Collection getWavelengths(){
      final ArrayList wavelengths = new ArrayList();

      if(fixedVariable.getName().equals("Wavelength") ){
        fixedVariable.setUnit(1);
        wavelengths.add(new Wavelength(Wavelength.NM, fixedVariable.getMinValue()));
      }
      else{
        variable.setUnit(1);
        for(int i=0, last=variable.numPoints; i < last; ++i){
          wavelengths.add(new Wavelength(Wavelength.NM,
                          variable.getValue(i)));
        }
      }
      return wavelengths;
    }
  }


  public SpecDefinition() {
  }

  public void addSpec(String name, Variable var, Variable fixed,
                      int [] lst, Repeatability[] sdVec){

    specSets.put(name, new SpecSet(name, var, fixed, lst, sdVec));
  }

  /**
   * The name must already be registered; otherwise get returns null and the call throws
   * NullPointerException. The same holds for addMeasToSpec and addDistributionToSpec.
   */
  public void addErrorsToSpec(String name, Repeatability[] newSet){
      ((SpecSet) specSets.get(name)).addSD(newSet);
  }

  public void addMeasToSpec(String name, int newMeas){
      ((SpecSet) specSets.get(name)).addMeasToList(newMeas);
  }

  public void addDistributionToSpec(String name, AbstractDistribution instance){
    ((SpecSet) specSets.get(name)).addDistribution(instance);

    //clear array containing distributions.
    //the array will be filled the next time getDistributions() is called
    distributions.clear();
  }

  public void removeSpec(String name){
    specSets.remove(name);

    //clear array containing distributions.
    //the array will be filled the next time getDistributions() is called
    distributions.clear();
  }

  public SpecSet getSpecSet(String name){
    return ((SpecSet) specSets.get(name));
  }

  public Set getNamesSet(){
    return specSets.keySet();
  }

  public int getNumSpecs(){
    return specSets.size();
  }

  /**
   * Returns the internal list, not a copy, with one entry per spectrum that is null where no
   * distribution was set. With no spectra the list stays empty and is rebuilt on every call.
   */
  public ArrayList getDistributions(){

    // if the array was not cleared,i.e it is not empty
    // we will return it to the caller
    if( !distributions.isEmpty() )
      return distributions;

    //if the array was just cleared, all distributions
    // will be copied once again

    Set namesArray = getNamesSet();

    Iterator namesIter = namesArray.iterator();
    while (namesIter.hasNext()){
      distributions.add(getSpecSet((String) namesIter.next()).getDistribution());
    }
    return distributions;
  }

  /**
   * Keeps the first occurrence of each wavelength under equals. j runs downward so a removal never
   * shifts an index still to be visited. For example, [400, 500, 400, 400] loses index 3, then
   * index 2, leaving [400, 500].
   */
  private static void removeDuplicates(ArrayList list){

      for (int i = 0; i < list.size(); ++i) {
        Wavelength currentWL = (Wavelength) list.get(i);
        for (int j = list.size() - 1; j > i; --j) {
            Wavelength next = (Wavelength) list.get(j);
            if (currentWL.equals(next))
              list.remove(j);
            }

        }
  }

  public Wavelength[] getAllWavelengths(){

    Set namesArray = getNamesSet();
    ArrayList wavelengths = new ArrayList();

    Iterator namesIter = namesArray.iterator();
    while (namesIter.hasNext()){
      wavelengths.addAll(
          ((SpecSet) specSets.get(namesIter.next())).getWavelengths());
    }

    //Now remove duplicates
    removeDuplicates(wavelengths);

    int num = wavelengths.size();
    Wavelength [] wavelengthArray = new Wavelength[num];
    wavelengths.toArray(wavelengthArray);
    // The range passed is 0 to num-1, the index of the last element.
    Sorter.sort(wavelengthArray,0,num-1);

    return wavelengthArray;
  }

  public void clear(){
    // Skips the clearing when both collections are already empty.
    if(isEmpty()) return;
    specSets.clear();
    distributions.clear();
  }
}
