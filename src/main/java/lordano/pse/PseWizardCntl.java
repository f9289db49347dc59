package lordano.pse;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Layer;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Math.Parameter;
import lordano.core.Math.Variable;
import lordano.utils.FilmstackListModel;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.parse.FileReadException;
import lordano.utils.parse.ParseXMLUtility;

/**
 *<h3>PseWizardCntl</h3>
 *<p>Description: Controller for the Wizard</p>
 */


public class PseWizardCntl
{
  static Category logger=
      Category.getInstance("lordano.pse.PseWizardCntl");
	private static PseWizardCntl sharedInstance;

	private FilmStack filmstack;
  private HashMap pages;

  private LordanoListModel measListModel;
  private LordanoListModel filmstackListModel;
  private FilmstackListModel calcListModel;
  private FilmstackListModel displayListModel;
  /**
   * metricTable model to store specifications (spectrum parameters)
   */
  MetricResultsTableModel metricsTableModel;
  /**
   * results table model to store metrics for each spectrum
   */
  CalcResultTableModel resultsTableModel;
  /**
   * wizard has to have saveButton to dynamically enable it
   */
  private JButton saveButton;
/**
 * holds all the information about spectra definitions, that is to be calculated
 */
  private SpecDefinition definition;
  /**
   * holds all the data about results to be calculated
   */
  private ResultsConditions resultConditions;
  /**
   * holds Calculation conditions set for each session
   */
  private CalcConditions calcConditions;
  /**
   * provides the way to access the  buttons
   */
  private Wizard_MeasDataPanel.MeasListAction actionClass;
  // Popup menu on list of sessions
    private JPopupMenu measPopup;
    /**
     * perform calcualtions of the errors and generatIOn oF resultsSet
     */
    private ErrorCalculation errorCalculation;

  private RandomGenCreator generator;
  // PseProperties allows to get proper XMLs configuration File
  private PseProperties properties;
  // keep track of current page
  private int currentPage = 1;

  private DefaultComboBoxModel[] comboModels;



  private PseWizardCntl()
  {
    definition = new SpecDefinition();
    resultConditions = new ResultsConditions();
    calcConditions = new CalcConditions();
    properties = new PseProperties();
    generator = new RandomGenCreator();
  }

  public static PseWizardCntl instance()
  {
    if(sharedInstance == null){
      synchronized(PseWizardCntl.class){
        if(sharedInstance==null)
          sharedInstance = new PseWizardCntl();
      }
    }
    return sharedInstance;
  }

    public void setCurrentPage(int nPage)
  {
    currentPage = nPage;
  }

  public RandomGenCreator getGenerator()
  {
    return this.generator;
  }


  public PseProperties getProperties()
  {
    return properties;
  }
/**
 * set eliipsometric description of the structure in question
 * @param filmstack FilmStack
 */
  public void setFilmstack(FilmStack filmstack)
  {
    this.filmstack = filmstack;
  }

  public FilmStack getFilmstack()
  {
    return filmstack;
  }

  public void setComboModels(DefaultComboBoxModel[] models)
  {
    this.comboModels = models;
  }
  public void initFilmstackSettings(DefaultListModel listModel)
  {
    listModel.clear();
    int nLayers = filmstack.getNumLayers();
    Layer layer;
    // Layers are listed from the highest index down to 0, then the substrate as the last entry.
    // Thickness is rounded to whole units.
    for(int i = nLayers-1; i >= 0; i--)
    {
      layer = filmstack.getLayer(i);
      listModel.addElement(
          layer.getMaterial().getName() + "(" + UtilsLeo.trimDoubleToString(layer.getThickness(), 0) + Thickness.Label[0] + ")");
    }
    listModel.addElement(filmstack.getSubstrate().getName() + ": Substrate");
  }



  public void initCalcParamSettings(LordanoListModel listModel)
  {
    List myList = filmstack.getCalcParameters();
    // With no parameters the list model is left untouched, so earlier entries stay.
    if(myList.isEmpty())
      return;
    java.util.List pSettings = new ArrayList(myList.size());
    for(Iterator it = myList.iterator(); it.hasNext(); )
      pSettings.add( ( (Parameter) it.next()).getName());

    listModel.addFreshList(pSettings);
  }
  public void initDisplayedParamSettings(LordanoListModel listModel)
  {List myList = filmstack.getDisplayedParameters();
  if(myList.isEmpty())
    return;
  java.util.List pSettings = new ArrayList(myList.size());
  for(Iterator it = myList.iterator(); it.hasNext(); )
    pSettings.add( ( (Parameter) it.next()).getName());

  listModel.addFreshList(pSettings);
  }

  public void savePage(int nPage, JPanel page)
  {
    if(pages == null)
      pages = new HashMap(4);
    // Pages are keyed by the number as text; saving the same number again replaces the earlier
    // panel.
    pages.put(String.valueOf(nPage), page);
  }

  public JPanel getPage(int nPage)
  {
    // Returns null before any page is saved or for a number never saved.
    if(pages == null)
      return null;
    JPanel page = (JPanel) pages.get(String.valueOf(nPage));
    return page;
  }

  public SpecDefinition getDefinition()
  {
    return definition;
  }

  public ResultsConditions getResultConditions()
  {
    return resultConditions;
  }

  public CalcConditions getCalcConditions()
  {
    return calcConditions;
  }
  public void setMeasListModel(LordanoListModel measListModel)
  {
    this.measListModel = measListModel;
  }
  public LordanoListModel getMeasListModel()
  {
    return this.measListModel;
  }

  public String addSpecToDefinition(Variable points, Variable range,
                                    String[] measParam, HashMap repeatTable)
  {
    int len = measParam.length;
    Repeatability[] repeat = new Repeatability[repeatTable.size()];
    for(int i=0; i<len; i++)
    repeat[i] = (Repeatability) repeatTable.get(measParam[i]);

    String [] measStr =  measParam;
    int[] measParamIndex = new int[measStr.length];
    for(int i=0, l=measStr.length; i<l; i++)
      measParamIndex[i]= UtilsLeo.getUnitMatch("ElliPt",measStr[i]);

    // The name comes from the range minimum at one decimal, e.g. a minimum of 1.5 gives "Spec1.5".
    String name =
      "Spec" + UtilsLeo.trimDoubleToString(range.getMinValue(),1);
    if(definition.getSpecSet(name)!=null){
      String[] message = new String[2];
      message[0] = "Duplicate Spectrum name";
      message[1] = "Select one of the following options:";
      String[] options = new String[2];
      options[0] = "Overwrite existing Spectrum";
      options[1] = "Add new Spectrum";
      String op = Handler.instance().popInputSelectDialog(
         message, "Saving Recipe data", options, options[1]);
      // A cancelled dialog leaves the definition as it was and returns null.
      if(op==null )
        return null;
      else if(op.equals(options[0])){
        // Overwrite removes the old spectrum before the new one is added under the same name.
        definition.removeSpec(name);
      }
      else name=name+"_"+String.valueOf(points.numPoints);
    }
      try
      {
        // Clones of points and range are stored, not the caller's objects.
        definition.addSpec(name,
                           (Variable)points.clone(),
                           (Variable)range.clone(),
                           measParamIndex,
                           repeat);
        definition.addDistributionToSpec(name,generator.getRandGenerator());
      }
      catch (CloneNotSupportedException ex)
      {}

      if(measListModel!=null)
      this.measListModel.addFreshList(definition.getNamesSet());
      return name;

    }

    /**
     * Converts measured parameter index into string
     * parameters usually are from ElliPt set
     * @param index int[]
     * @return String[]
     */
    public String[] reverseMeasParam(int[] index)
    {
      String[] measParam = new String[index.length];
      for(int i=0,len = index.length; i<len; i++)
      {
        // Each index must be a valid position in ElliPt.Label; this reverses the getUnitMatch
        // mapping used when the spectrum was added.
        measParam[i] = ElliPt.Label[index[i]];
      }
      return measParam;
    }
    public void setActionClass(Wizard_MeasDataPanel.MeasListAction actionClass)
    {
      this.actionClass = actionClass;
    }
    public Wizard_MeasDataPanel.MeasListAction getActionClass()
    {
      return this.actionClass;
    }
    public void setMeasPopup(JPopupMenu measPopup)
    {
      this.measPopup = measPopup;
    }
    public JPopupMenu getMeasPopup()
    {
      return this.measPopup;
    }
  public void setFilmstackListModel(LordanoListModel filmstackListModel)
    {
      this.filmstackListModel = filmstackListModel;
    }
    public LordanoListModel getFilmstackListModel()
    {
      return this.filmstackListModel;
    }
    public void setCalcListModel(FilmstackListModel calcListModel)
    {
      this.calcListModel = calcListModel;
    }
    public FilmstackListModel getCalcListModel()
    {
      return this.calcListModel;
    }

    public void setDisplayListModel(FilmstackListModel displayListModel)
    {
      this.displayListModel = displayListModel;
    }

    public void updateFilmstackParameters()
    {

        if(this.calcListModel!=null)
          calcListModel.updateData();

        if(this.displayListModel!=null)
          displayListModel.updateData();
    }
/**
 * processes events from predefinition file list
 * @param e ActionEvent
 */
    public void selectXMLEvent(ActionEvent e)
    {
      JComboBox xmlCombo = (JComboBox)e.getSource();
      String fileName = (String)xmlCombo.getSelectedItem();
      if(fileName==null) return;
      String fileRoot;
      if(fileName.indexOf("_")!=-1){
        // Only the part before the first underscore names the recipe, e.g. "Oxide_2" loads
        // "Oxide". saveXML refuses recipe names that contain "_" so that this split holds.
        fileRoot = fileName.substring(0,fileName.indexOf("_"));
      }else fileRoot = fileName;

       logger.debug("current_page= "+currentPage);
      // Every page except 4 drops earlier results first; page 4 goes through clearAll, which
      // clears them as well.
      if(currentPage !=4) this.clearResults();
      // Each page reloads only its own part of the recipe, with its own code. Page 4 reloads the
      // whole recipe into freshly cleared buffers.
      switch(currentPage){
        case 1:
          this.definition.clear();
          if(measListModel!=null)this.measListModel.clear();
          this.properties.getRecipeObject(fileRoot, 120);
          break;
        case 2:
          this.resultConditions.clear();
          this.properties.getRecipeObject(fileRoot,130);
          this.initFilmstackSettings(this.filmstackListModel);
          updateFilmstackParameters();
          break;
        case 3:
          logger.debug("Getting calculation condition");
          this.calcConditions.clear();

          this.properties.getRecipeObject(fileRoot,140);
          // Needs at least four combo models from setComboModels before page 3 or 4 sends an
          // event.
          comboModels[0].setSelectedItem(comboModels[0].getElementAt(calcConditions.getConfidenceIndex()));
          comboModels[1].setSelectedItem(comboModels[1].getElementAt(calcConditions.getRandomType()));
          // This combo is set by the trials count as text, not by index.
          comboModels[2].setSelectedItem(String.valueOf(calcConditions.getTrials()));
          // The estimate type maps to a combo index as type/10-1, e.g. type 20 selects index 1.
          comboModels[3].setSelectedItem(comboModels[3].getElementAt(calcConditions.getEstimateType()/10-1));
          break;
        case 4:
          this.clearAll();
          this.properties.getRecipeObject(fileRoot,110);
          this.initFilmstackSettings(this.filmstackListModel);
          updateFilmstackParameters();
          this.comboModels[0].setSelectedItem(comboModels[0].getElementAt(calcConditions.getConfidenceIndex()));
          this.comboModels[1].setSelectedItem(comboModels[1].getElementAt(calcConditions.getRandomType()));
          this.comboModels[2].setSelectedItem(String.valueOf(calcConditions.getTrials()));
          this.comboModels[3].setSelectedItem(comboModels[3].getElementAt(calcConditions.getEstimateType()/10-1));
          ((Wizard_CalculationsPanel) getPage(4)).initSynopsys();
          break;
      }

    }
/**
 * processes request for saving data from the Qizard to the File
 * @param level int
 */
    public void saveXML(int level)
  {
    ArrayList list = new ArrayList();
    // Saving stops with an error listing before any dialog if required data is missing.
    collectMissingData(level, list);
    if(list.size()!=0){
      String [] data = new String[list.size()];
      for(int i=0; i<data.length; i++)
        data[i] = (String)list.get(i);
      String[] message = new String[2+data.length];
      message[0] = "Please input all the data before saving";
      message[1] = "Following data is missing: ";
      System.arraycopy(data,0,message,2,data.length);
      Handler.instance().popMessage(message, "Incomplete Data", "error");
      return;
    }
    if(level==2){ //warning about possible results set to be tuned
      String [] message = new String[6];
      message[0] = "Please notice that some of the results";
      message[1] = "<html>You are about to save - <em>Parameters Specs</em></html>";
      message[2] = "Are defined on the next screen";
      message[3] = "If you would like to review/modify them ";
      message[4] = "<html>Please select <b>NO</b> to abort saving,<html>";
      message[5] = "<html>Otherwise select <b> YES </b>to proceed</html>";
      int res = Handler.instance().popConfirmDialog(message, "Data Warning",
                                       "YES_NO",
                                       2);
      // Only answer 0 (YES) continues; NO or closing the dialog aborts the save.
      if(res!=0) return;
    }
    String[] question = new String[2];
    String[] options;
    if(level!=4){
      options = new String[3];
      question[0] = "Where would you like to save the data?";
      question[1] = "Select one of the following options:";
      options[0] = "Save to current Recipes file";
      options[1] = "Select another Recipes file";
    }else{
      options = new String[3];
      question[0] = "Where would you like to save recipe?";
      question[1] = "Select one of the following options:";
      options[0] = "Save to current Recipes file";
      options[1] = "Select another Recipes file";
      options[2] = "Create new file";
    }
    String choice = Handler.instance().popInputSelectDialog(question,
          "Saving Recipe data", options, options[1]);
    if(choice==null) return;
    PseXMLBuilder xmlBuilder = null;
    if(choice.equals(options[0]))
    {
       xmlBuilder = new PseXMLBuilder();
       // Saving to the current file reuses the parser from the loaded properties.
       xmlBuilder.setParser(properties.getXMLParser());
    }else if(choice.equals(options[1]))
    {
      File file = Handler.instance().getFile(null,"Selecting Recipes file","xml");
      if(file==null) return;
      xmlBuilder = new PseXMLBuilder();
      ParseXMLUtility parser = new ParseXMLUtility(file.getName());
      parser.setPropFileLocation(file.getPath());
      xmlBuilder.setParser(parser);
      if(level==4){
        question[0] = "<html>Please Input a new <b> Recipe Name</b></html>";
        question[1] = "<html>Name cannot contain <b>_</b> character</html> ";
        String recipeName = Handler.instance().popInputDialog(
                question, "Recipe Name", "info");
        if(recipeName==null) return;
        else if(recipeName.equals("")||recipeName.indexOf("_")!=-1){
          question[0] = "Recipe name cannot be empty";
          question[1] = "<html>Or contain <b> _</b> character </html>";
          Handler.instance().popMessage(question,"Invalid name","error");
          return;
        }
        xmlBuilder.setRecipeName(recipeName);
      }
    }
    else if(choice.equals(options[2])){
      question[0] = "<html>Please Input a <b>Name</b></html>";
      question[1] = "<html>For a new <b>Recipe file</b></html>";
      String fileName = Handler.instance().popInputDialog(
              question, "File Name", "info");
      if(fileName==null) return;
      else if(fileName.equals("")){

        // An empty file name ends the save without a message.
        return;
      }
      question[0] = "<html>Please Input a <b>Name</b></html>";
      question[1] = "<html>For a new <b> Recipe </b></html> ";
      String recipeName = Handler.instance().popInputDialog(
              question, "Recipe Name", "info");
      if(recipeName==null) return;
      else if(recipeName.equals("")||recipeName.indexOf("_")!=-1){
        question[0] = "Recipe name cannot be empty";
        question[1] = "<html>Or contain <b> _</b> character </html>";
        Handler.instance().popMessage(question,"Invalid name","error");
        return;
      }
       xmlBuilder = new PseXMLBuilder(fileName, recipeName);
       // Marks the target as a new file rather than one to be parsed and merged into.
       xmlBuilder.setFreshFile(true);
    }


    // Stays null only if the chosen option matched none of the branches; nothing is written then.
    if(xmlBuilder!=null) {
      xmlBuilder.saveXML(level, definition, resultConditions,
                         filmstack.getName(),calcConditions);
    }

    return;
  }

/**
 * checks if mandatory data is collected before saving data on a specific page
 * @param level int
 * @param list ArrayList
 */
    private void collectMissingData(int level, ArrayList list)
    {
      // Level 4 (whole recipe) needs everything levels 1 and 2 need. Any other level adds nothing.
      switch(level){
        case 4:
          collectMissingData(1,list);
          collectMissingData(2,list);
          break;
        case 1:
          if(definition.isEmpty())
          list.add("<html><b>NO Spectra are defined</b></html>");
          break;
        case 2:
          if(resultConditions.isVariablesEmpty())
          list.add("<html><b>NO Variable Parameters are defined</b></html>");
          if(resultConditions.isParametersEmpty())
          list.add("<html><b>NO Calculated Parameters  Specs are defined</b></html>");
          break;
      }
    }
    /**
     * for testing of generation of the file only
     */
    public void outputTest()
    {
      PseXMLBuilder xmlBld = new PseXMLBuilder("testOutput","test");
      xmlBld.createSpecDefinition(definition);
      xmlBld.saveSpecDefinitionTest();
    }


    public void setMetricsTableModel(MetricResultsTableModel metricsTable)
    { metricsTableModel = metricsTable;}
    public MetricResultsTableModel getMetricsTableModel()
    {return metricsTableModel;}

    public void setResultsTableModel(CalcResultTableModel resultsTable)
    {resultsTableModel=resultsTable;}
    /**
     * stores the save Button and arms it to write the actual tables
     * (in table models)
     * @param saveButton JButton to save
     */
    public void armSaveButton(JButton saveButton)
    {
      this.saveButton = saveButton;
      // Every call adds another listener. The writer is built at click time, so it uses whichever
      // table models are set then.
      saveButton.addActionListener(new ActionListener() {
    public final void actionPerformed(ActionEvent e) {
      (new EstimatorResultsWriter(metricsTableModel, resultsTableModel)).writeToFile();
    }
  });
    }
    /**
     * reviewer to make save button available or not
     * @param enable boolean should the button be enabled?
     */
    public void enableSave(boolean enable)
    {
     // Does nothing until armSaveButton has been called.
     if(saveButton!=null) saveButton.setEnabled(enable);
    }
    /**
     * writes the results to a batch file; if writing fails the problem
     * is reported to the user and false is returned
     * @param pathToDirectory String path to directory where
     * all resutsschaould be saved automatically
     */
    public boolean saveBatchResult(String pathToDirectory)
    {
      EstimatorResultsWriter estimatorWriter =
         new EstimatorResultsWriter(metricsTableModel, resultsTableModel);
      try
      {estimatorWriter.writeToBatchFile(pathToDirectory);}
      catch (FileReadException ex2)
      { String[] message = new String[3];
        message[0] ="Results are NOT saved";
        message[1]=ex2.getMsg();
        message[2]= ex2.getInfo();
       Handler.instance().popMessage(message,"Problem writing results","error");
       // The user has already been told here; callers only need the false result.
       return false;
      }
      return true;
    }

    public ErrorCalculation prepareCalculations()
    {
      // The constructor builds the CalculationCntl from the current definition, conditions and
      // filmstack and prepares its data. This must be called before calculateErrors or
      // clearResults can reach the controller.
      this.errorCalculation =  new ErrorCalculation();
      return errorCalculation;
    }
/**
 * clears all buffers (begin a new session)
 */
    public void clearAll()
    {
      definition.clear();
      resultConditions.clear();
      calcConditions.clear();
      if(measListModel!=null)measListModel.clear();
     this.clearResults();
     // The garbage collection request comes first so the logged figure reflects the cleared
     // buffers. It is logged in units of 1000 bytes.
     Runtime.getRuntime().gc();
     logger.info("Free memory after reset: "+Runtime.getRuntime().freeMemory()/1000+" KB");
    }
    public void clearResults()
    {
      if(metricsTableModel!=null)metricsTableModel.reset();
      if(resultsTableModel!=null)resultsTableModel.reset();
     CalculationCntl calcCntl;
      // Also clears the controller of the last calculation, if one was prepared.
      if(errorCalculation!=null && (calcCntl = errorCalculation.getCalculationCntl())!=null)
      {
        calcCntl.clear();
      }
    }
/**
 * Before Calculation operation (and once before Results are reviewed
 * and Saved) - performs validation of the complet eset of data
 * if incomplete data cannot proceed (return false) and
 * throw in StringBuffer string to explain it
 * @param messages StringBuffer
 * @return boolean is able to proceed
 */
    public boolean validateBeforeCalculation(StringBuffer messages)
    {
      if(definition.isEmpty())
      {
        messages.append("1: Measured spectra are NOT defined.");
      }
      if(resultConditions.isParametersEmpty())
      {
        messages.append("2: Calculated Parameters & Specs  are NOT set.");
      }
      if(resultConditions.isVariablesEmpty())
      {
        messages.append("3: Variables are NOT set.");
      }
     // Any text already in the buffer before the call also makes this return false.
     if(messages.length()!=0)return false;
     return true;
    }
    /**
     * after Calc results ar ready - this operation runs the actual calculations
     * @return ErrorCalculation
     */
     public ErrorCalculation calculateErrors()
     {
        // Runs on the calling thread; a null errorCalculation here means prepareCalculations was
        // not called.
        this.errorCalculation.run();
        return errorCalculation;
     }
     /**
      * returns current Error Calculation object that holds all
      * individual PointResult info from this run
      * @return ErrorCalculation
      */
     public ErrorCalculation getCurrentResults()
     {
       return this.errorCalculation;
     }

/**
 * This class handles actual Error Calculations and creates
 * the MetricResultSet  after all calculations are done
 * The class may possible be run in the Separated Thread
 * And therefore should provide tools for the interactions
 * with the main thread
 */
    public class ErrorCalculation implements Runnable
    {
      /**
       * individual results for all the caculated points(simulated)
       */
      private ErrorsResultSet resultsSet;
      /**
       * object that cntl the actual calculations
       */
      private CalculationCntl calculationCntl;
      private double[] conservative =null;
      private double[] optimistic = null;
      private double [] splitMetrics;
      /**
       * Inner class: it reads the controller's definition, conditions and filmstack at
       * construction time.
       */
      public ErrorCalculation()
      {
       calculationCntl =
         new CalculationCntl(definition,calcConditions,filmstack,resultConditions);
        calculationCntl.prepareData();

      }
      /**
       * Returns Errors Result Set to be loaded in the result table
       * (Points Result set stores errors params for all ran
       * and successfull simulated repeats)
       * @return ErrorsResultSet resultSet
       */
      public ErrorsResultSet getResults()
      {
        // Refreshes resultsSet from the controller on every call.
        resultsSet = calculationCntl.getResultsSet();
        return resultsSet;
      }
/**
 * stops calculation
 */
      public void stopCalculation()
      {
        calculationCntl.stopCalculation();
      }

      /**
* Returns errors split into systematic and random
* @return double[]
*/
      public double[] getSplitMetrics()
      {

        // Call only after run() or getResults() has set resultsSet. The value is computed on the
        // first call and kept for the life of this object, as in getConservative and
        // getOptimistic.
        if(splitMetrics==null)
          splitMetrics = resultsSet.getSplitMetrics();
        return this.splitMetrics;
      }

      /**
       *  get Worse Metrics predicted for a set
       * @return double[]
       */
      public double[] getConservative()
      {
        if(conservative==null)
          conservative=resultsSet.getWorseSplited();
        return this.conservative;
      }

      /**
       * get BEst Metrics predicted for a set
       * @return double[]
       */
      public double[] getOptimistic()
      {
        if(optimistic==null)
          optimistic=resultsSet.getBestSplited();
        return this.optimistic;
      }
/**
 * returns actual number of points that were generated and
 * successfully simulated
 * @return int
 */
      public int getTotalNumPoints()
      {
        // Counts only points in the result set, which can be fewer than getGeneratedPoints.
        return resultsSet.getPoints().size();
      }
      public int getGeneratedPoints()
      {
          return calculationCntl.getNumberGeneratedPoints();

      }
      public CalculationCntl getCalculationCntl()
      {
        return this.calculationCntl;
      }


    public void run()
    {
      logger.info("ErrorCalculation::calculation started");
      // Order matters: the result set is taken after calculate() and before calcResults(), so the
      // getters already have resultsSet once run returns.
      calculationCntl.calculate();
      resultsSet = calculationCntl.getResultsSet();
      calculationCntl.calcResults();
    }
 }//end of class ErrorCalculation
  }
