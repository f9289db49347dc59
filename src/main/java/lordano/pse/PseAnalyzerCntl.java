/*
 * Keeps the loaded data records, keyed by file name, and drives the Swing list and combo models
 * used to pick recipes, parameters, value types, plot type and x-axis. loadDataFile parses a file
 * into a container, wraps it in a Record and lists its name. setRecord copies the current model
 * selections into that Record and marks it selected. CalculateResults splits the selected records
 * into comparison and individual groups and asks the user to settle the comparison pair and type.
 * It checks the pair with setCompareRecord, then builds a ResultsDataProcessor and runs the
 * calculations. The records map, the models, compareRecord and results are shared by these calls,
 * and exportData writes whatever the last calculation stored.
 */
package lordano.pse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;

import org.apache.log4j.Category;

import lordano.pse.model.LabelListModel;
import lordano.utils.Handler;
import lordano.utils.SelectionOptionPane;
import lordano.utils.UtilsLeo;
import lordano.utils.parse.PseDataParser;

public class PseAnalyzerCntl {
	
	private static Category logger = Category.getInstance(PseAnalyzerCntl.class.getName());
  /**
   * Maps each file's base name (text before the first dot) to its Record; being a HashMap,
   * iteration order is unspecified, which decides the order of the compare and individual lists.
   */
  private HashMap records;
  /**
   * Null until CalculateResults builds one; replaced by a new processor on each calculation that
   * gets past the comparison checks.
   */
  private ResultsDataProcessor results;
  /**
   * Assigned only by setCompareRecord once all its consistency checks pass; dropped by
   * deselectRecord when either record in the pair is deselected.
   */
  private CompareRecord compareRecord;
  private LabelListModel recipeListModel;
  private LabelListModel parameterListModel;
  private LabelListModel plotListModel;
  private DefaultComboBoxModel plotTypeComboModel;
  private DefaultComboBoxModel varComboModel;
  private DefaultComboBoxModel xAxisComboModel;
  
  // Index in this array is the record plot type: 0 = individual, 1 = comparison
  private static String[] plotTypeNames = new String[]{"Individual","Comparison"};
  /**
   * Fills the plot list model; the subset the user selects is stored in a Record as its value
   * types.
   */
  public static String[] m_valueTypes = new String[]{"Average","Min","Max","Average,Min,Max",
                                                   "Avg(+-range)","% in Spec"};
      
  /**
   * The index picked in chooseComparisonType becomes the CompareRecord type, where A is names[0]
   * and B is names[1].
   */
  public static String[] types = new String[]{"A/B","B/A","100*(A-B)/A","100*(B-A)/B"};

	public PseAnalyzerCntl() {
    records = new HashMap();
		recipeListModel = new LabelListModel();
    parameterListModel = new LabelListModel();
    plotListModel = new LabelListModel();
    plotTypeComboModel = new DefaultComboBoxModel();
    varComboModel = new DefaultComboBoxModel();
    xAxisComboModel = new DefaultComboBoxModel();
    initModels();
	}

  /**
   * Plot type names are added in array order, so an item's position in the combo equals the plot
   * type code stored in a Record (0 or 1).
   */
  private void initModels(){
    plotListModel.addElementArray(m_valueTypes);
    for (int i = 0;i<plotTypeNames.length;i++){
      plotTypeComboModel.addElement(plotTypeNames[i]);
    }
  }

 
  public ResultsDataProcessor getResults(){
    return results;
  }

  public HashMap getRecords(){
    return records;
  }

  public LabelListModel getRecipesListModel(){
    return recipeListModel;
  }


  public LabelListModel getParameterListModel(){
    return parameterListModel;
  }

  public LabelListModel getPlotListModel(){
    return plotListModel;
  }

  public DefaultComboBoxModel getPlotTypeComboModel(){
    return plotTypeComboModel;
  }

  public DefaultComboBoxModel getVarComboModel(){
    return varComboModel;
  }

  public DefaultComboBoxModel getXAxisComboModel(){
    return xAxisComboModel;
  }

  /**
   * The name must be a key in records. If the record has no chosen parameters yet, all names are
   * listed unselected; otherwise the ones it already chose are marked.
   */
  public void updateParametersList(String name){
    parameterListModel.clear();
    Record rec = (Record)records.get(name);
    String[] all = rec.getContainer().getParamNames();
    String[] params = rec.getParameters();
    parameterListModel.clear(); 
    if (params==null) parameterListModel.addElementArray(all);
    else{
      for (int i=0;i<all.length;i++){
        parameterListModel.addElement(all[i]);
        // Index i lines up with the model position because the model was cleared and items are
        // appended in the same order as all.
        if (UtilsLeo.matchString(params,all[i])) parameterListModel.setSelected(true,i);
      }
    }
  }

  /**
   * Returns {min, max} as strings for the first variable whose name equals vname; if none matches,
   * both entries stay null.
   */
  public String[] getVarRange(String name,String vname){
    Record rec = (Record)records.get(name);
    PseDataContainer.VarParameter[] vars = rec.getContainer().getVariables();
    String[] start_stop = new String[2];
    for (int i = 0;i<vars.length;i++){
      if (vars[i].getName().equals(vname)){
        start_stop[0] = String.valueOf(vars[i].getMin());
      	start_stop[1] = String.valueOf(vars[i].getMax());
     	 break;
      }
    }
    return start_stop;
  }

  /**
   * Both combos get the same variable names, but only the x-axis combo restores the record's
   * stored selection.
   */
  public void updateVariables(String name){
    Record rec = (Record)records.get(name);
    xAxisComboModel.removeAllElements();
    varComboModel.removeAllElements();
    String[] all = rec.getContainer().getVarNames();
    String xAxis = rec.getXAxis();
    for (int i=0;i<all.length;i++){
      xAxisComboModel.addElement(all[i]);
      varComboModel.addElement(all[i]);
    }
    if (xAxis!=null)xAxisComboModel.setSelectedItem(xAxis);
  }

  /**
   * The map key drops everything from the first dot, so "run.v2.dat" is stored as "run". A later
   * file with the same base name replaces the Record under that key, while another label is
   * appended to the recipe list.
   */
  public boolean loadDataFile(File dataFile){
  	if (dataFile==null) return false;
  	PseDataParser parser = new PseDataParser(dataFile);
    PseDataContainer container = parser.parseData();
    String filename = dataFile.getName();
    int pos = filename.indexOf(".");
    if (pos!=-1) filename = filename.substring(0,pos);
    records.put(filename,new Record(container));
    recipeListModel.addElement(filename);
  	return true;
  }

  /**
   * Delegates to Record.setConstraints, which ignores a constraint whose name is already present.
   */
  public void setConstraint(String recordName,String[] constraint){
    Record rec = (Record)records.get(recordName);
    rec.setConstraints(constraint);
  }


  /**
   * irec is a position in the recipe list, and the label text there is the records key. The
   * record's data is removed from results, and the comparison is dropped if this record was A or
   * B.
   */
  public void deselectRecord(int irec){
    String name = ((JLabel)recipeListModel.getElementAt(irec)).getText();
    Record rec = (Record)records.get(name);
    rec.setSelected(false);
    if (results !=null) results.removeDataRecord(name);
    if (compareRecord!=null){
      String[] compnames = compareRecord.getNames();
      if (compnames[0].equals(name) || compnames[1].equals(name)){
        compareRecord = null;
      }
    }
  }

  /**
   * Both the parameter list and the value-type list need a selection; otherwise an error is shown,
   * false is returned and the record is left untouched.
   */
  public boolean setRecord(int irec){

    if (parameterListModel.getSelected()==null){
      String[] message = new String[2];
      message[0] = "Please select Parameters to Plot";
      message[1] = "And try again";
      Handler.instance().popMessage(message,"No Parameters Selected", "error");
      return false;
    }

    if (plotListModel.getSelected()==null){
      String[] message = new String[2];
      message[0] = "Please select Plot Type values";
      message[1] = "And try again";
      Handler.instance().popMessage(message,"No Plot Type Selected", "error");
      return false;
    }

    String name = ((JLabel)recipeListModel.getElementAt(irec)).getText();
    // Earlier results for this name are removed before the record's settings are overwritten, so
    // no data computed from the old settings is kept.
    if (results !=null) results.removeDataRecord(name);
    Record rec = (Record)records.get(name);
    // Turns the combo text into its index, e.g. "Comparison" gives plot type 1.
    rec.setPlotType(UtilsLeo.searchString(plotTypeNames,
                    (String)plotTypeComboModel.getSelectedItem()));
    rec.setValueTypes(plotListModel.getSelected());
    rec.setParameters(parameterListModel.getSelected());
    rec.setAllParameters(parameterListModel.getAllItems());
    rec.setXAxis((String)xAxisComboModel.getSelectedItem());
    rec.setSelected(true);
    recipeListModel.setSelected(true,irec);
    return true;
  }

  public CompareRecord getCompareRecord(){
    return compareRecord;
  }

  /**
   * Collects the selected records with plot type 1. It returns null rather than an empty array
   * when there are none, and the order follows the map, so which record becomes A is not fixed.
   */
  public String[] getCompareList(){
    Set keys = records.keySet();
    String[] samples = null;
    ArrayList sampleList = new ArrayList();
    Iterator it = keys.iterator();
    while (it.hasNext()){
      String sname = (String)it.next();
      Record record = (Record)records.get(sname);
      if (record.isSelected()) {
        if (record.getPlotType()==1) sampleList.add(sname);
      }
    }
    if (!sampleList.isEmpty()) {
      samples = new String[sampleList.size()];
      sampleList.toArray(samples);
    }
    return samples;
  }

  /**
   * Same as getCompareList but for plot type 0; null when none qualify.
   */
  public String[] getIndividualList(){
    Set keys = records.keySet();
    String[] samples = null;
    ArrayList sampleList = new ArrayList();
    Iterator it = keys.iterator();
    while (it.hasNext()){
      String sname = (String)it.next();
      Record record = (Record)records.get(sname);
      if (record.isSelected()) {
        if (record.getPlotType()==0) sampleList.add(sname);
      }
    }
    if (!sampleList.isEmpty()) {
      samples = new String[sampleList.size()];
      sampleList.toArray(samples);
    }
    return samples;
  }

  public boolean hasSelectedRecord(){
    if (records.isEmpty()) return false;
    Collection recordList = records.values();
    Iterator it = recordList.iterator();
    while (it.hasNext()){
      Record record = (Record)it.next();
      if (record.isSelected()) return true;
    }
    return false;
  }

    /**
     * Passes the current results, records and comparison pair to the writer and returns its
     * success flag.
     */
    public boolean exportData() {
    	
    	PseDataFileWriter dataWriter = new PseDataFileWriter(results,records,compareRecord);
    	
    	return dataWriter.writeData();
    }

  /**
   * Branches on how many selected records are marked for comparison: none, exactly two, one, or
   * more than two. Each path that reaches a calculation rebuilds results, computes the comparison
   * first when there is one, then each individual record.
   */
  public boolean CalculateResults(){
    String[] compNames = getCompareList();
    String[] indNames = getIndividualList();
    // Nothing selected in either group: returns false without any message.
    if (compNames==null && indNames==null) return false;
    else if (compNames==null){
    	logger.info("Creating ResultsDataProcessor object");
      // Individual-only run; the processor receives whatever compareRecord currently holds.
      results = new ResultsDataProcessor(records,compareRecord);
      calculateIndividualResults(indNames);
      return true;
    }else if (compNames.length==2){
      // With exactly two, the pair is taken in getCompareList order.
      int type = chooseComparisonType(compNames);
      if (type<0) return false;
      boolean OK = setCompareRecord(compNames,type);
      if (!OK) return false;
      results = new ResultsDataProcessor(records,compareRecord);
      calculateCompareResults();
      calculateIndividualResults(indNames);
      return true;
    }else if (compNames.length==1){
      // A single comparison record with no individual ones cannot form a pair, so the user is told
      // and false is returned.
      if (indNames==null){
        String[] message = new String[4];
        message[0] = "Only one recipe is set/selected:";
        message[1] = compNames[0];
        message[2] = "A second recipe is required for comparison";
        message[3] = "Please make correction and try again";
        Handler.instance().popMessage(message,"Insufficient input", "error");
        return false;
      } else{
        String[] message = new String[5];
        message[0] = "Only ONE recipe data is selected";
        message[1] = compNames[0];
        message[2] = "Please select the second recipe data";
        message[3] = "From the following list";
        message[4] = "NOTE. Data should be consistent for comparison";
        Integer ind = (Integer)SelectionOptionPane.showSingleIndexSelectionDialog(
                                      "Results Comparison",message,indNames,0);
        if (ind==null) return false;
        // The picked index refers to indNames; that record is switched to comparison so the
        // rebuilt compare list holds two names.
        Record rec = (Record)records.get(indNames[ind.intValue()]);
        rec.setPlotType(1);
        compNames = getCompareList();
        indNames = getIndividualList();
        int type = chooseComparisonType(compNames);
        if (type<0) return false;
        boolean OK = setCompareRecord(compNames,type);
        if (!OK) return false;
        results = new ResultsDataProcessor(records,compareRecord);
        calculateCompareResults();
        calculateIndividualResults(indNames);
        return true;
      }
    } else if (compNames.length>2){
        String[] message = new String[3];
        message[0] = "Only TWO recipe data sets can be compared";
        message[1] = "Currently: "+String.valueOf(compNames.length)+" data sets are selected";
        message[2] = "Please select TWO records to compare";
        String[] sel
              = (String[])SelectionOptionPane.showDialog("Selection of data to compare",message,compNames);
        if (sel==null) return false;
        if (sel.length==1) {
          String[] msg = new String[2];
          msg[0] = "Only ONE record is selected";
          msg[1] = "Please make corrections and try again";
          Handler.instance().popMessage(msg,"Incorrect selection","error");
          return true;
        } else{
          // Records not among the first two selections become individual plots
          for (int ik = 0;ik<compNames.length;ik++){
          	// Example: compare list {a,b,c} and picks {a,c} sets b to individual (0), so it is
          	// calculated on its own later.
          	if (!compNames[ik].equals(sel[0])&&!compNames[ik].equals(sel[1])){
              Record rec = (Record)records.get(compNames[ik]);
              rec.setPlotType(0);
            }
          }
        }
        // Only the first two picks are kept, e.g. {a,b,c} becomes {a,b}; c was already set to
        // individual by the loop above, since only sel[0] and sel[1] are spared.
        if (sel.length>2){
        	String[] sel2 = new String[2];
        	System.arraycopy(sel,0,sel2,0,2);
        	sel = sel2;
        }	
        // The lists are rebuilt after the plot-type changes; the trimmed picks are shown in the
        // type dialog, in the same order in which they get compared.
        compNames = getCompareList();
        indNames = getIndividualList();
        int type = chooseComparisonType(sel);
        if (type<0) return false;
      	boolean OK = setCompareRecord(sel,type);
      	if (!OK) return false;
      	results = new ResultsDataProcessor(records,compareRecord);
      	calculateCompareResults();
      	calculateIndividualResults(indNames);
    }
      return true;
  }


  /**
   * Returns the index into types, or -1 when the dialog is cancelled; names must have at least two
   * entries.
   */
  private static int chooseComparisonType(String[] names) {
    String[] message = new String[4];
    message[0] = "Please select the type of comparison";
    message[1] = "For the following records:";
    message[2] = "A="+names[0]+" B= "+names[1];
    message[3] = "Only ONE type can be selected";
    Integer ind = (Integer) SelectionOptionPane.showSingleIndexSelectionDialog(
                              "Results Comparison", message, types, 0);
    if (ind == null) {
      return -1;
    }
    return ind.intValue();
  }

  private void calculateIndividualResults(String[] names){
    // A null list is skipped, so comparison-only runs need no individual names.
    if (names==null) return;
    for (int i = 0;i<names.length;i++){

      results.calculateIndividual(names[i]);
    }
  }

  private void calculateCompareResults(){
    results.calculateCompare(compareRecord);
  }


  /**
   * Runs three checks in order and stops at the first failure, showing a message and leaving
   * compareRecord unchanged. The checks are: equal x-axis variables as returned by the containers,
   * equal parameter arrays, and equal value-type arrays.
   */
  public boolean setCompareRecord(String[] names,int type){
     Record rec1 = (Record)records.get(names[0]);
     Record rec2 = (Record)records.get(names[1]);
     PseDataContainer cont1 = rec1.getContainer();
     PseDataContainer cont2 = rec2.getContainer();
     String[] message = new String[6];
     if (!cont1.getVariable(rec1.getXAxis()).equals(
                                    cont2.getVariable(rec2.getXAxis()))) {
       message[0] = "X-Axis variables are inconsistent";
       message[1] = "in the records you have selected";
       message[2] = "Records are: "+names[0]+" and "+names[1];
       message[3] = "Names,ranges,number of points";
       message[4] = "Of X-axis varibles should match";
       message[5] = "Please update the record and try again";
       Handler.instance().popMessage(message,"X-Axis variables problem", "error");
       return false;
     }

     // Arrays.equals compares element by element in order, so the same parameters chosen in a
     // different order fail here; two null arrays count as equal.
     if (!Arrays.equals(rec1.getParameters(),rec2.getParameters())){
       message = new String[5];
       message[0] = "Calculated parameters are inconsistent ";
       message[1] = "in the records you have selected";
       message[2] = "Records are: "+names[0]+" and "+names[1];
       message[3] = "Names and number of parameters should match";
       message[4] = "Please update the record and try again";
       Handler.instance().popMessage(message,"Calculated Parameter problem", "error");
       return false;
     }

     if (!Arrays.equals(rec1.getValueTypes(),rec2.getValueTypes())){
       message = new String[5];
       message[0] = "Calculated metrics types are inconsistent ";
       message[1] = "in the records you have selected";
       message[2] = "Records are: "+names[0]+" and "+names[1];
       message[3] = "Types (e.g. Average,Min,etc.) of metrics should match";
       message[4] = "Please update the record and try again";
       Handler.instance().popMessage(message,"Metrics Types match problem", "error");
       return false;
     }
     // The names array is stored as given, so its first entry stays A and its second B for the
     // formulas in types.
     compareRecord = new CompareRecord(names);
     compareRecord.setType(type);
    	return true;
    }



 /**
  * Holds the two record names being compared and the index into types; the type starts at 0 (A/B)
  * until setType is called.
  */
 public static class CompareRecord {

    private int type;
    private String[] names;

    public CompareRecord(String[] names){
      this.names = names;
      type = 0;
    }

    public void setType(int type){
      this.type = type;
    }

    public String[] getNames(){
      return names;
    }


    public int getType(){
      return type;
    }

  }


  /**
   * Inner class holding one parsed container plus the settings setRecord copies from the models.
   * plotType 0 means an individual plot and 1 a comparison; selected marks records that take part
   * in calculation.
   */
  public class Record {

      private PseDataContainer container;
      private boolean selected;
      private int plotType;
      private String[] valueTypes;
      private String[] parameters;
      private String[] allParameters;
      private String xAxis;
      private String[][] constraints;
      public Record(PseDataContainer container){
        this.container = container;
        selected = false;
        plotType = 0;
      }

      public PseDataContainer getContainer(){
        return container;
      }
      public void setPlotType(int type){
        this.plotType = type;
      }

      public int getPlotType(){
        return plotType;
      }

    public void setLegendName(String legendName){

    }

    public void setXtitle(String xtitle){

    }

    public void setPlotTitle(String plotTitle){

    }

    public void setYtitle(String ytitle){

    }



      public void setValueTypes(String[] valueTypes){
        this.valueTypes = valueTypes;
      }

      public void setParameters(String[] params){
        this.parameters = params;
      }

      public void setAllParameters(String[] params){
        this.allParameters = params;
      }

      public void setXAxis(String xAxis){
        this.xAxis = xAxis;
      }

      // Adds the constraint unless one with the same name (first element) already exists
      public void setConstraints(String[] constraint){
        // The first constraint creates a one-row table, and that row becomes the caller's array
        // itself, so its length is whatever was passed.
        if (constraints==null){
          constraints = new String[1][3];
          constraints[0] = constraint;
        } else{
          boolean add = false;
          for (int i=0;i<constraints.length;i++){
            // A match on the name in element 0 leaves the table unchanged; the flag is true when a
            // duplicate exists.
            if (constraints[i][0].equals(constraint[0])){
              add = true;
              break;
            }
          }
          if (!add){
            // The table grows by one row per new name; existing rows are copied by reference and
            // the new one goes last.
            String[][] val = new String[constraints.length+1][3];
            for (int i=0;i<constraints.length;i++){
              val[i] = constraints[i];
            }
            val[constraints.length] = constraint;
            constraints = val;
          }
        }
      }

      public void setSelected(boolean selected){
        this.selected = selected;
      }

      public boolean isSelected(){
        return selected;
      }

      public String[][] getConstraints(){
        return constraints;
      }

      public String getXAxis(){
        return xAxis;
      }

      public String[] getParameters(){
        return parameters;
      }

      public String[] getAllParameters(){
        return allParameters;
      }

      public String[] getValueTypes(){
        return valueTypes;
      }

      /**
       * Returns one entry per chosen parameter, in selection order, each being what
       * UtilsLeo.containString gives for it within allParameters. It needs setRecord to have run
       * first, since both arrays start out null.
       */
      public int[] getParamIndices(){
        int[] paramInd = new int[parameters.length];
        for (int i=0;i<parameters.length;i++){
          paramInd[i] = UtilsLeo.containString(allParameters,parameters[i]);
        }
        return paramInd;
      }


    }

}
