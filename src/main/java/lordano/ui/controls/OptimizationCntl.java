/*
 * Fits a film stack model to measured ellipsometry spectra and runs a Marquardt solver on the
 * result. Construction checks the data wavelength span against the stack's range, clips or drops
 * spectra, builds the fit points and collects the parameters flagged for calculation. optimize
 * either runs one solver on a background thread while polling it, or, when the stack has order
 * search, runs one solver per candidate thickness and keeps the lowest chi-square. executeStrategy
 * repeats optimize over the stacks supplied by a CalculationStrategy. checkOrderSearch must run
 * before optimize for stacks with order search, because only it fills searchStacks and solvers;
 * the cancel listeners and the wait loops share the keepRunning flag.
 */
package lordano.ui.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliFitFunc;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Layer;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.CalculationStrategy;
import lordano.core.Math.ElliSolver;
import lordano.core.Math.MarqControl;
import lordano.core.Math.Marquardt;
import lordano.core.Math.Parameter;
import lordano.core.Store.DbManager;
import lordano.ui.dialog.CalculationMonitor;
import lordano.ui.dialog.MultipleCalculationMonitor;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.EventQueue;
import lordano.utils.Handler;
import lordano.utils.ObjectsPool;
import lordano.utils.ParameterCheck;
import lordano.utils.Plot;
import lordano.utils.Sorter;
import lordano.utils.LordaNoException;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.myVector;
import lordano.utils.parse.FileReadException;
import lordano.utils.parse.FileReaderUtil;
import lordano.utils.registry.Registration;
import lordano.utils.registry.RegistryManager;

public class OptimizationCntl
{
  /**
   * Log4j category used for solver statistics at debug level and for errors before they are
   * rethrown as LordaNoException.
   */
  private static Category logger=Category.getInstance("lordano.ui.controls.OptimizationCntl");
  public  ThreadPool m_pool;
  
  /**
   * One fit function per order-search candidate, index-aligned with searchStacks and solvers;
   * runOrderSearch reads the best fit from the entry with the lowest chi-square.
   */
  private ElliFitFunc orderSearchFits[];
  private EventQueue  eventQueue;
  private FilmStack        filmStack;
  private MarqControl marqControl;
  /**
   * Solver of the latest run; optimize and runOrderSearch reset it to null first, and the cancel
   * listeners call stopIteration on it.
   */
  Marquardt           marquardt;
  /**
   * Best-fit curves of the latest fit function, passed to Plot and returned by getBestFit.
   */
  private List              bestFit=null;
  private Vector            searchStacks;  //filmstacks for order search
  /**
   * Measurement points built from spectra by convertSpectra; every fit function in this class
   * reads this same list.
   */
  private List              fitData=null;
  /**
   * Per-point copies of fitData, made with the ElliPt copy constructor, given only to the
   * single-run fit function in optimize.
   */
  private List              dataCopies=null;
  /**
   * Same point objects as fitData, sorted by Sorter; passed to the parameter consistency check.
   */
  private ElliPt            sortedPoints[]; // sorted measurement points
  /**
   * Holds only parameters flagged for calculation; collectParameters clears and refills this list
   * object rather than replacing it.
   */
  private List              parameters=null;
  /**
   * Confidence limits from the last optimize, index-aligned with marquardt.param().
   */
  private double            confInterval[];
  private ElliSpectrum[]    spectra;
  private Runnable          solvers[];   //solvers for order search
  /**
   * When true the solver gets an EventQueue, and optimize skips timing and plotting.
   */
  private boolean             afterIteration=false;
  private boolean             optimDone=false;
  private boolean             plotNone=false;
  
  /**
   * Set false by the cancel listeners; polled by the wait loop in optimize and after each
   * candidate in runOrderSearch. Both methods reset it to true when they start.
   */
  boolean keepRunning=true;

  private CalculationStrategy strategy;
  /**
   * Counts cancel presses in optimize: the first press only asks the solver to stop, the second
   * also ends the wait.
   */
  private int cancelCount;
  /**
   * The angle correction reaches a fit function only when it is non-zero and its count is greater
   * than one; the wavelength pair below follows the same rule.
   */
  private double  aoiCorrection;
  private int     aoiCorrectionCount;
  private double  wavelengthCorrection;
  private int     wavelengthCorrectionCount;
  
  /**
   * The starting stack comes from the strategy, so the strategy field is still null while
   * initialize runs and is set only after it returns.
   */
  public OptimizationCntl(CalculationStrategy strategy, ElliSpectrum[] spectrums){
    this(strategy.getNextFilmstack(), spectrums);
    this.strategy=strategy;
  }
  
  public boolean hasStrategy()
  {
    if(strategy!=null) return true;
    else return false;
  }
  
  /**
   * May show dialogs and throws LordaNoException when the user chooses to stop.
   */
  public OptimizationCntl(FilmStack f, ElliSpectrum[] spectrums) {
     initialize(f, spectrums);  
  }
  
  /**
   * Builds the union of the data wavelengths, warns if it leaves the stack range, then clips or
   * drops spectra. For example, data spanning 350 to 800 against a stack defined on 400 to 900
   * triggers the dialog because 350 < 400; on Continue, wavelength spectra are clipped to
   * 400..900.
   */
  private void initialize(FilmStack f, ElliSpectrum[] spectrums) {
     this.filmStack=f;
     int chCount = spectrums.length;
     spectra = new ElliSpectrum[chCount];
     // Scaling comes first so that the min and max read next reflect the scaled range.
     this.filmStack.scaleWavelengthRange();
     Wavelength minLambda=filmStack.getMinWavelength();
     Wavelength maxLambda=filmStack.getMaxWavelength();
     //add check for the filmstack wavelength range and wavelength range of the measured data
     
     boolean checkDataRange=!Handler.instance().isHeadlessMode();
     if(checkDataRange) {
       Boolean checkProp=(Boolean)CacheMgr.instance().getCurrentCache().getRecord(Cache.REMINDERS, "data_range_reminder");
       // A missing record leaves the check on; only a stored false turns it off.
       if(checkProp!=null && !checkProp) checkDataRange=false;   //check by default, if no property saved
     }
     boolean proceed=true;
     //check adapted to the case with Angle acquisition mode when wavelength is included in the spectrum class
     double dataRange[]=null;
     double wavelength;
     // Wavelength-type spectra add their variable's min and max; the others add their single fixed
     // wavelength, so dataRange ends as the overall min and max.
     for (int i=0; i< spectrums.length && checkDataRange; i++) {
       if (spectrums[i].m_type.equals("Wavelength")) {
         double currangeLambda[] = spectrums[i].getMinMaxVariable(1);
         if(currangeLambda!= null && dataRange==null){
           dataRange=new double[2];
           dataRange[0]=currangeLambda[0];
           dataRange[1]=currangeLambda[1];
         }
         else if (currangeLambda!=null && dataRange!=null) {
           if(currangeLambda[0]<dataRange[0]) dataRange[0]=currangeLambda[0];
           if(currangeLambda[1]>dataRange[1]) dataRange[1]=currangeLambda[1];
         }
       }
       else {
             // Non-wavelength spectra carry one fixed wavelength, which counts as both a low and a
             // high value.
             wavelength=spectrums[i].getFixedVarValue().getValue1(1);
             if(dataRange==null){
               dataRange=new double[2];
               dataRange[0]=wavelength;
               dataRange[1]=wavelength;
             }
             else {
               if(wavelength<dataRange[0]) dataRange[0]=wavelength;
               if(wavelength>dataRange[1]) dataRange[1]=wavelength;
             }
       }
     }
     // No warning when no spectrum contributed a range or when the data lie inside the stack
     // range.
     if(dataRange!=null && (dataRange[0]<minLambda.getValue1(1) || dataRange[1]>maxLambda.getValue1(1))) {
      String[] message=new String[4];
      message[0]="Measurement data range is [ "+UtilsLeo.trimDoubleToString(dataRange[0],2)+" , "+UtilsLeo.trimDoubleToString(dataRange[1],2)+" ]";
      message[1]="While filmstack defined in ["+UtilsLeo.trimDoubleToString(minLambda.getValue1(1),2)+" , "+UtilsLeo.trimDoubleToString(maxLambda.getValue1(1),2)+" ]";
      message[2]="The measured data will be limited to filmstack defined wavelength range before the calculation";
      message[3]="Alternatively, you can modify the filmstack materials and extend the wavelength range before calculation";
      String button1=new String("Continue");
      String button2=new String("Exit Calculation");
      String button3=new String("Don't show again");
      String[] buttons={button1, button2, button3};
      int option=Handler.instance().popOptionDialog(message, "Data Wavelength range", "warning", buttons, button1);
      // Results follow the button order: 0 Continue, 1 Exit, 2 Don't show again. Option 2 stores
      // false under the reminder key and still proceeds; any other positive result stops.
      if (option>0) {
       if(option==2) CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.REMINDERS, "data_range_reminder", false);
       else proceed=false;
      }
    }
    if(!proceed) //throw exception
    {
      // Thrown before any spectrum is clipped, so the caller's spectra are still unchanged.
      throw new LordaNoException("Filmstack wavelength range is limited","Some measured data cannot be used","Optimization stopped by the user");
    }
     
     // Wavelength spectra are clipped in place through limitVarRangePlus. A fixed-wavelength
     // spectrum is kept only when min <= lambda <= max: with 400..900, lambda 400 and 900 are kept
     // and 950 becomes null.
     for (int i=0; i< chCount; i++) {
        spectra[i]=spectrums[i];
        if (spectrums[i].m_type.equals("Wavelength")) spectra[i].limitVarRangePlus(minLambda, maxLambda);
        else {  //wavelength is fixed for this spectrum
             Wavelength fixedLambda=(Wavelength)spectrums[i].getFixedVarValue();
             if(fixedLambda.lessThan(minLambda) || !fixedLambda.lessThanEqual(maxLambda)) spectra[i]=null;
        }
     }
     //drop the spectra removed above
     OptimizationCntl self=this;
     int length=spectra.length;
     // The array is rebuilt only when the myVector size differs from the array length.
     myVector oldElements=new myVector(length);
     oldElements.importArray(self.spectra);
     if (length!=oldElements.size()) {
         self.spectra=new ElliSpectrum[oldElements.size()];
         oldElements.copyInto(self.spectra);
    }
    // A MarqControl already present from an earlier initialize or setMarqControls is kept;
    // collectParameters below needs it non-null because it may tighten its criteria.
    if (marqControl==null) marqControl=new MarqControl();
    ObjectsPool.instance();
    // convertSpectra must run first, since the consistency check uses the sorted points it
    // returns.
    ElliPt[] eps = convertSpectra();
    collectParameters();
    // A true result means the user accepted the adjusted parameters, so the calculated list is
    // rebuilt from the stack.
    if(confirmParamConsistency(eps)) collectParameters();
  }


  /**
   * Repeats the whole of initialize, including dialogs and exceptions; the current MarqControl is
   * kept.
   */
  public void updateOptimizationData(FilmStack filmstack, ElliSpectrum[] spectrums)
  {
    initialize(filmstack, spectrums);
  }

  /**
   * Stored values take effect at the next createSolvers or optimize, and only when the correction
   * is non-zero and the count is above one.
   */
  public void setAOICorrection(double aoiCorrection, int aoiCorrectionCount)
  {
    this.aoiCorrection=aoiCorrection;
    this.aoiCorrectionCount=aoiCorrectionCount;
  }

  /**
   * Same rule as the angle correction: a zero correction or a count of one or less leaves fit
   * functions unchanged.
   */
  public void setWavelengthCorrection(double wavelengthCorrection, int wavelengthCorrectionCount)
  {
    this.wavelengthCorrection=wavelengthCorrection;
    this.wavelengthCorrectionCount=wavelengthCorrectionCount;
  }
  
  /**
   * Returns false when ParameterCheck reports nothing and true when the user accepts the warning.
   * A refusal throws LordaNoException carrying the names joined with trailing commas, such as
   * "n,k,".
   */
  private boolean confirmParamConsistency(ElliPt[] eps)
  {
     boolean isChanged=false;
     ParameterCheck pc=new ParameterCheck(parameters, eps, filmStack);
     Vector invalidParams=pc.checkParamConsistency();
     if(invalidParams!=null) {
         
       //---------------------------------------------------------------------------------------------------------
       //output warning and ask user on confirmation
       //---------------------------------------------------------------------------------------------------------
      String errMsg="";
       for (int i=0; i<invalidParams.size(); i++) {
         errMsg+=((Parameter)invalidParams.elementAt(i)).getName()+",";
       }
      String[] message=new String[6];
      message[0]="You have Selected Calculation of the ";
      message[1]="Following Parameters "+errMsg;
      message[2]="No Measured Data is Available at These Wavelengths";
      message[3]="Optical Constant Corresponding to the Closest Measured ";
      message[4]="Will be Selected and Calculated";
      message[5]="Do you Want to Proceed?";
      // Answer 0 is YES in the YES_NO dialog; every other answer aborts.
      int option=Handler.instance().popConfirmDialog(message, "Invalid Calculation Parameters", "YES_NO", 0);
      if (option==0) isChanged=true;
      else throw new LordaNoException(errMsg,"Invalid Calculation Parameters", "Optimization Stoped");      
     }
     return isChanged;
  }
  
  /**
   * Runs one solver pass on a clone of the stack to get the correlation matrix without moving the
   * real stack, then, outside headless mode, warns about strongly correlated pairs. Does nothing
   * when no parameter is flagged. Leaves the marquardt field pointing at this preliminary solver.
   */
  public void makePrepRun() {
    if (!parameters.isEmpty()) {
      FilmStack tempFilmstack = null;
      try { tempFilmstack= (FilmStack)filmStack.clone(); }
      catch (CloneNotSupportedException e) { logger.error("Problem cloning", e); }
      catch (Exception e) { logger.error("Exception in Filmstack  cloning", e); }
      ElliFitFunc fitFunction=new ElliFitFunc(tempFilmstack, fitData );
      fitFunction.stopIteration();  //stop after the 1st run to get matrix.

      marquardt =new Marquardt();
      marquardt.setMarqCtrl(marqControl);
      // The status from fitTo is only logged; the matrix is read either way.
      int errStatus = marquardt.fitTo(fitFunction);
      logger.debug("error status= "+errStatus);
      // Rows and columns are read in the order of the parameters list.
      double [][] matrix= marquardt.correlation();
      int parsize = parameters.size();
      String[] corrMessage=null;
      if(!Handler.instance().isHeadlessMode()) { //add check for the correlation
       ArrayList corrLabels=new ArrayList();
       for (int i=0; i<parsize; i++) {
         Parameter f1 = (Parameter) parameters.get(i);
         String paramName1 = f1.getName();
         for (int j=0; j<parsize; j++) {
           // Only the upper triangle is visited, so each pair is reported once: with three
           // parameters, pairs (0,1), (0,2) and (1,2).
           if (j<=i) continue; //display matrix elements for i<j
           Parameter f2 = (Parameter) parameters.get(j);
           String paramName2 = f2.getName();
            // Both signs count: 0.98 or -0.99 is reported, 0.96 is not.
            if(Math.abs(matrix[i][j])>0.97)
            {
              String label=paramName1+" and "+paramName2+" = "+UtilsLeo.trimDoubleToString(matrix[i][j], 2);
              corrLabels.add(label);
            }
         }
       }
       if (!corrLabels.isEmpty()) {
         corrMessage=new String[corrLabels.size()];
         corrLabels.toArray(corrMessage);
         // Layout is a header, one line per pair, then two advice lines, so the length is pairs +
         // 3.
         String[] alertMsg=new String[corrMessage.length+3];
         alertMsg[0]="Correlation Between Following Parameters:";
         System.arraycopy(corrMessage, 0, alertMsg, 1, corrMessage.length);
         alertMsg[corrMessage.length+1]="Selected Parameters may be Calculated With Significant Errors";
         alertMsg[corrMessage.length+2]="Please Check if the filmStack Model is Correct";
         Handler.instance().popMessage(alertMsg, "Correlation Warning", "warn");
      }
    }
   }
  }

  /**
   * Rebuilds fitData from the current spectra, a sorted array holding the same point objects, and
   * dataCopies as new objects, so changes to the copies leave fitData untouched.
   */
  private ElliPt[] convertSpectra() {
    //converting measured data points into ElliPt structures
    fitData=ElliSpectrum.convertSpecToData(spectra);
    int size=fitData.size();
    sortedPoints=new ElliPt[size];
    fitData.toArray(sortedPoints);
    Sorter.sort(sortedPoints, 0, size);

    OptimizationCntl self=this;
    int length=fitData.size();
    self.dataCopies= new Vector(length);
    //creating copies of the spectral points data
    for (int i=0; i<length; i++)
       self.dataCopies.add(new ElliPt((ElliPt)self.fitData.get(i)));
    return sortedPoints;
  }

  /**
   * Returns parameters that are displayed or calculated, while the parameters field gets only the
   * calculated ones. The first calculated parameter whose name does not end in "Thickness"
   * tightens marqControl once per call; thickness-only sets leave it unchanged, and this method
   * does not restore the looser values.
   */
  private Vector collectParameters() {
   Vector parameterCollection=new Vector();
   // Clearing keeps the same list object for anyone already holding it.
   if(parameters==null) parameters=new Vector();
   else parameters.clear();
   Enumeration p = filmStack.parameters();
   boolean smartInitialize=true;
   while(p.hasMoreElements()) {
     Parameter par=(Parameter) p.nextElement();
     if(par.isDisplayed() || par.isCalculate()) parameterCollection.addElement(par);
          
     if (par.isCalculate()) {
      parameters.add(par);
      //tighter convergence criteria once a parameter other than a thickness is calculated
      if(smartInitialize && !par.getName().endsWith("Thickness")) {
        marqControl.SetConvNSig(4);
        marqControl.SetConvGrad(-10);
        marqControl.SetConvSumSq(-10);
        smartInitialize=false;
      }
     }
    }
   return parameterCollection;
  }

  /**
   * Re-collects from the current stack on each call, so it may tighten marqControl, and it
   * includes displayed-only parameters.
   */
  public Vector getParameters() {
   return collectParameters();
  }

  /**
   * Returns the spectra after clipping and after out-of-range spectra were dropped.
   */
  public ElliSpectrum[] getAdjustedMeasData() {
    return spectra;
  }

  public void setAfterIter(boolean state) { this.afterIteration=state; }

  public void setPlotNone(boolean state) { this.plotNone=state; }

  /**
   * Copies the array references and rebuilds fitData, dataCopies and sortedPoints; no range check
   * or parameter collection is repeated.
   */
  public void setSpectra(ElliSpectrum[] spectra) {
    int length=spectra.length;
    this.spectra=new ElliSpectrum[length];
    for(int i=0; i<length; i++) this.spectra[i]=spectra[i];
    convertSpectra();
  }

  public double[] getConfInterval() {
    return confInterval;
  }

  /**
   * For stacks with order search, picks a reference angle and wavelength from the spectra, narrows
   * the window of each search-type-1 layer, sets the stack flag from the layers, and builds the
   * solvers when any layer searches. Reads spectra[0], so at least one spectrum must remain.
   */
  public void checkOrderSearch() {
   if(filmStack.hasOrderSearch() ) {
    int count = filmStack.getNumLayers();
    Angle angle =null;
    Wavelength waveLengthLim=null;   //finds out maximum wavelength in the spectra
    // Wavelength data: the first spectrum's fixed angle and its median wavelength are used.
    if (spectra[0].m_type.equals("Wavelength")) {
        angle = (Angle)spectra[0].getFixedVarValue();
        waveLengthLim= (Wavelength)spectra[0].getMedianVar();
    }
    else if (spectra[0].m_type.equals("Angle")) {
        angle = (Angle)spectra[0].getMedianVar();
        int specLength = spectra.length;
        waveLengthLim = (Wavelength)spectra[0].getFixedVarValue();
        for(int i=0; i<specLength; i++) {
         if(spectra[i].m_valueType.equals("Ellipsometry") && waveLengthLim.lessThan((Wavelength)spectra[i].getFixedVarValue()))
           waveLengthLim=(Wavelength)spectra[i].getFixedVarValue();
        }
    }
    // Becomes true when any layer has a non-zero search type.
    boolean os=false;
    for(int i=0; i<count; i++) {
     Layer l = filmStack.getLayer(i);
     // The window is half a cycle on each side. With a cycle of 2000 Å: thickness 800 gives min
     // 800, max 1800, 3 points; 1500 gives 500..2500, 4 points; 3000 gives 2000..4000, 4 points.
     // Below half a cycle the subtraction would go negative, so min stays at the current
     // thickness.
     if(l.getSearchType()==1) {
        //search within half a cycle thickness around the current thickness
        Thickness cycleThickness = filmStack.getCycleThickness(l, waveLengthLim, angle);
        Thickness max = new Thickness(Thickness.ANGSTROM, (l.getThickness() + (cycleThickness.getValue(Thickness.ANGSTROM))/2));
        Thickness min;
        if(l.getThickness() < (cycleThickness.getValue(Thickness.ANGSTROM))) {
          int points;
          if (l.getThickness() < (cycleThickness.getValue(Thickness.ANGSTROM))/2) {
            min = new Thickness(Thickness.ANGSTROM, l.getThickness());
          points = 3;
          }
          else {
           min = new Thickness(Thickness.ANGSTROM, (l.getThickness() - (cycleThickness.getValue(Thickness.ANGSTROM))/2));
           points = 4;
          }
          l.setOrderSearch(1, min, max, points);
        }
        else {
        min = new Thickness(Thickness.ANGSTROM, (l.getThickness() - (cycleThickness.getValue(Thickness.ANGSTROM))/2));
        l.setOrderSearch(1, min, max, 4);
       }
      logger.debug("Restricted search:  min= "+min.getValue(Thickness.ANGSTROM)+" max= "+max.getValue(Thickness.ANGSTROM) );
     }
     if ( l.getSearchType() != 0)
      { os=true; }
    }
    // The flag follows the layer scan, so it is cleared when no layer searches.
    filmStack.setOrderSearch(os);
    m_pool=ThreadPool.instance();
    // Solvers are built only when some layer searches.
    if( os ) createSolvers();
   }
  }
  
  /**
   * Each searching layer is varied on its own: one stack clone per search thickness with only that
   * layer changed. Two layers with 3 and 4 points give 7 candidates, not 12 combinations. Each
   * candidate then gets a fit function and an ElliSolver with its own MarqControl clone.
   */
  private void createSolvers()  {
     searchStacks = new Vector();
     int count=filmStack.getNumLayers();
     for(int i=0; i<count; i++) {
        Layer l = filmStack.getLayer(i);
        if(l.getSearchType()!=0) {
           l.getNumSearchPoints();
           Thickness[] tht = l.getSearchThicknesses();
           for(int j=0; j<tht.length; j++) {
              try {
                 FilmStack nst = (FilmStack)filmStack.clone();
                 nst.getLayer(i).setThickness(tht[j].getValue(0));
                 searchStacks.addElement(nst);
              }
              catch(CloneNotSupportedException e) {
                logger.error("Clonning problem", e);
              }
              catch (Exception e) {
               logger.error("Problem preparing order serch threads",e);
              }
           }
        }
     }
     int numSearchPoints=searchStacks.size();
     orderSearchFits=new ElliFitFunc[numSearchPoints];
     MarqControl marqControls=null;
     solvers= new ElliSolver[numSearchPoints];
     // Candidates share the fitData list and receive the same corrections as the single-run path.
     for(int i=0; i<numSearchPoints; i++) {
        orderSearchFits[i]=new ElliFitFunc((FilmStack)searchStacks.get(i),fitData);
        if(aoiCorrection!=0 && aoiCorrectionCount>1) {
          orderSearchFits[i].setAngleRange(aoiCorrection, aoiCorrectionCount);
        }
        if(wavelengthCorrection!=0 && wavelengthCorrectionCount>1) {
          orderSearchFits[i].setWavelengthResolutionRange(wavelengthCorrection, wavelengthCorrectionCount);
        }
        // A separate MarqControl clone per solver keeps candidates from sharing one control
        // object.
        try   { marqControls=(MarqControl) marqControl.clone();  }
        catch (CloneNotSupportedException cne) {}
        solvers[i]= new ElliSolver(marqControls,orderSearchFits[i]);
     }
  }//createSolvers

  public FilmStack getFilmstack() { return this.filmStack; }

  public Marquardt getMarquardt() { return this.marquardt; }

  public void setMarqControls(MarqControl control) { this.marqControl=control; }

  /**
   * Creates a default control on first use, so callers never get null here.
   */
  public MarqControl getMarqControls() { 
   if(marqControl==null) marqControl=new MarqControl();   
   return this.marqControl; 
  }

  public boolean isOptimDone() { return this.optimDone; }

  public List getBestFit(){ return bestFit; }


  /**
   * Runs each candidate solver one after another on the calling thread, records its chi-square and
   * picks the lowest. A clone of the winning stack becomes filmStack and parameters are
   * re-collected from it. Returns null when cancelled.
   */
  private Marquardt runOrderSearch (){
    marquardt=null;
    int searchCount=searchStacks.size();
    double[] residSq = new double[searchCount];
    Runnable find;
    // Reset so that an earlier cancel does not end this search immediately.
    keepRunning=true;
    MultipleCalculationMonitor expControl=null;
    int idx1;
    try {
      if (!Handler.instance().isHeadlessMode() ) {
         //add notifyer to the multiple calculation threads e.g. user wish to cancel calculation,etc
         expControl=new MultipleCalculationMonitor("Calculation -Order Search");
         expControl.setMaximum(searchCount);
         // The flag is read after the running candidate returns, and the search then returns null.
         expControl.addActionListener(new ActionListener() {
           public final void actionPerformed(ActionEvent e) {
             if (marquardt != null) marquardt.stopIteration();
             keepRunning=false;
           }
          });
          ThreadPool.instance().addRequest(expControl);
      }
      for (int i=0; i<searchCount; i++) {
        find=solvers[i];
        // run() is called directly, so no candidates run in parallel.
        find.run();
        if(keepRunning==false) return null;
        marquardt = ((ElliSolver)find).getMarquardt();
        // Example: chi-squares {0.8, 0.2, 0.5} make minIndex return 1.
        if(marquardt!=null) residSq[i] = marquardt.chiSq();
        logger.debug("Solution #: "+i+" ChiSq= "+residSq[i] );
        if(expControl!=null) expControl.updateProgress(i+1);
      }
      idx1=UtilsLeo.minIndex(residSq); //index of the minimum chiSq value
      marquardt = ((ElliSolver)solvers[idx1]).getMarquardt();
      ((ElliSolver)solvers[idx1]).getErrStatus();
      bestFit = orderSearchFits[idx1].getBestFit();
    }
    catch(Exception e){
      logger.error("Problem order search calculations",e);
      throw new LordaNoException(e.getMessage(), "Exception in OptimizationCntl", "Multiple calculation threads");
    }
    finally
    {
      // The monitor is closed on every exit, including the null return on cancel.
      if(expControl!=null) expControl.stopProgressMonitor();
    }
    try {
      // Later strategy steps and plots then see the winning thickness; collectParameters refreshes
      // the calculated list from the new stack.
      filmStack = (FilmStack)((FilmStack)searchStacks.elementAt(idx1)).clone();
      collectParameters();
    }
    catch (CloneNotSupportedException cloner)
    {
      logger.error(cloner);
      throw new LordaNoException(cloner.getMessage(),"Exception OptimizationCntl", "This is internal error:cloning");
    }
    catch (Exception e) {
      logger.error(e);
      throw new LordaNoException(e.getMessage(),"Exception OptimizationCntl", "Cloning filmstacks & creating parameters");
    }
    return this.marquardt;
  }

  /**
   * execute optimization and propagate through strategy layers
   * @return the Marquardt solver of the selected solution
   */
  public Marquardt executeStrategy()
  {
   // Without a strategy the result is that of this single optimize call. With strategy 2, each
   // result and stack is cloned and the one at getBestFitCount is restored: after three runs,
   // index 1 restores the second run's stack, best fit and parameters. Other strategies keep the
   // last run.
   logger.info("****************** Execute first run********************"); //execute initial optimization
   Marquardt resultMarquardt=optimize();
   try {
    if (strategy!=null) {   //add strategy if available
       Marquardt[] bucketMarquardt=null;
       FilmStack[] resultFilmstacks=null;
       if(strategy.getStrategy()==2)
       {  //save first results
         bucketMarquardt=new Marquardt[1];
         // Cloned now because each later optimize replaces marquardt and filmStack.
         bucketMarquardt[0]=(Marquardt)resultMarquardt.clone();
         resultFilmstacks=new FilmStack[1];
         resultFilmstacks[0]=(FilmStack)filmStack.clone();
       } 
       // The strategy decides from the current calculated parameters and the latest chi-square.
       while (strategy.needMoreCalculations(parameters,resultMarquardt.chiSq())){
         filmStack=strategy.getNextFilmstack();
         // Parameters and order-search solvers must be rebuilt for each new stack before optimize;
         // fitData is reused unchanged.
         collectParameters();
         this.checkOrderSearch();
         logger.info("****************** Execute new strategy run********************");
         resultMarquardt=optimize(); //execute new optimization... 
         if(strategy.getStrategy()==2) {  //save results for all test
           // ArrayUtils.add returns a new array one longer, so after the second run both arrays
           // hold two entries.
           bucketMarquardt=(Marquardt[])ArrayUtils.add(bucketMarquardt, (Marquardt)resultMarquardt.clone());
           resultFilmstacks=(FilmStack[])ArrayUtils.add(resultFilmstacks, (FilmStack)filmStack.clone());
         }  
       }
       if(strategy.getStrategy()==2)
       {   //select best fit from saved solutions and restore fitting results
           int bestFitIndex=strategy.getBestFitCount();
           resultMarquardt=bucketMarquardt[bestFitIndex];  //chose result with best fit
           filmStack=resultFilmstacks[bestFitIndex];
           bestFit = resultMarquardt.getFitFunction().getBestFit();
           // Parameters come from the chosen solver rather than from collectParameters.
           parameters = resultMarquardt.getParameters();
       }
    }            
    return resultMarquardt;
   }
    catch (NullPointerException e)
    {
      // Runtime failures during the strategy loop reach the caller as LordaNoException.
      logger.error("Null Pointer exception during calculation",e);
      throw new LordaNoException(e.getMessage(),"Problem during calculation strategy execution","");     
    }
    catch (CloneNotSupportedException cloner)
    {
      throw new LordaNoException(cloner.getMessage(),"Problem during calculation strategy execution", "Clonning error - this should not happen" );
    }
    catch (ArrayIndexOutOfBoundsException a) {
      throw new LordaNoException(a.getMessage(), "Problem during calculation data processing", " This should not happen- internal error");
    }
  }
  
  /**
   * Either runs order search or starts one ElliSolver on a thread named "solve", gives it a
   * one-second head start, then polls every 500 ms until it finishes or is cancelled twice. On
   * success it logs statistics, stores confidence limits and sets optimDone; on solver failure it
   * throws with the solver's message.
   */
  public Marquardt optimize() {
      double []params;
      int numParam;
      this.marquardt =null;
      cancelCount=0;
      CalculationMonitor expControl=null;
      int err_status=0;
		long dtStart = System.currentTimeMillis();
      keepRunning=true;
      if (filmStack.hasOrderSearch() ) {
         this.marquardt = runOrderSearch();
         // A null result means the order search was cancelled.
         if(this.marquardt==null) throw new LordaNoException("Calculation stopped", "Order Search Option", "");
      }
      else
      	{	
      		try {
               ElliFitFunc fitFunction=new ElliFitFunc(filmStack,fitData, dataCopies, parameters );
               // Guarantees at least five function calls per parameter: a limit of 20 with 6
               // parameters gives fewer than 5 each, so the limit becomes 30.
               if(marqControl.getMaxFuncCalls()/fitFunction.getNumberParam()<5) marqControl.setMaxFuncCalls(5*fitFunction.getNumberParam());
               if(aoiCorrection!=0 && aoiCorrectionCount>1) {
                  fitFunction.setAngleRange(aoiCorrection, aoiCorrectionCount);
               }
               if(wavelengthCorrection!=0 && wavelengthCorrectionCount>1) {
                  fitFunction.setWavelengthResolutionRange(wavelengthCorrection, wavelengthCorrectionCount);
               }
               ElliSolver calcThreadRun=new ElliSolver(marqControl,fitFunction);
               calcThreadRun.setAfterIteration(this.afterIteration);
               calcThreadRun.setSpectra(spectra);
               if(this.afterIteration==true) {
                 // A fresh queue per run, shared only with this solver.
                 this.eventQueue=new EventQueue();
                 calcThreadRun.setQueue(eventQueue);
               }
               /*
                *following code for the thread which runs Marquardt
                */
               Thread supervisoryThread=new Thread(calcThreadRun, "solve");
               supervisoryThread.start();
               try {
                  // A solver that finishes within this second skips the monitor and the wait loop.
                  Thread.sleep(1000);
               }
               catch(InterruptedException e) {
                 logger.error(e);
                 throw new LordaNoException(e.getMessage(),"Exception OptimizationCntl", "This internal error - should not happen");
               }
               if(!Handler.instance().isHeadlessMode()) expControl=new CalculationMonitor();
               Marquardt marq = calcThreadRun.getMarquardt();
               if(!marq.isDone())   //make check that solver has some reason to go!
               {
                if(!Handler.instance().isHeadlessMode() ) {
                 // The first press asks the solver to stop and keeps waiting for it to finish.
                 expControl.addListener(new ActionListener() {
                    public final void actionPerformed(ActionEvent e) {
                        marq.stopIteration();
                        if(cancelCount>0) keepRunning=false;  //a second push also stops waiting for the solver
                        else cancelCount++;
                    }
                   });
                 if(!Handler.instance().isHeadlessMode()) {
                 	Thread expThread=new Thread(expControl, "calc_monitor");
                 	expThread.start();
               	}
                }
                 // A chi-square of exactly zero is shown as N/A.
                 while (!marq.isDone() && keepRunning) {
                     String currentChiSq="N/A";
                     double chiSquare;
                     if( (chiSquare=marq.chiSq()) !=0 ) {
                       currentChiSq=UtilsLeo.trimDoubleToString(chiSquare, 4);
                     }
                     if(!Handler.instance().isHeadlessMode() && expControl!=null) expControl.updateState(marq.funcCalls(), marq.numIterations(), currentChiSq);
                     try {
                       Thread.sleep(500);
                     }
                     catch(InterruptedException e) {
                       logger.error(e);
                       throw new LordaNoException(e.getMessage(),"Exception OptimizationCntl", "This internal error - should not happen");
                     }
                 }
                 if(!Handler.instance().isHeadlessMode() && expControl!=null) expControl.stopMonitor();
               }

               // On failure the solver's own error message is thrown.
               if (calcThreadRun.isSuccessful()) {
                 this.marquardt = calcThreadRun.getMarquardt();
               } else { //calculation exception: throw it back
                 throw new LordaNoException(calcThreadRun.getErrorMessage(), "Problem during calculation", "");                         
               }
               err_status = calcThreadRun.getErrStatus();
               bestFit = fitFunction.getBestFit();
             }
            catch (LordaNoException e) {
             logger.error("Calculation exception",e);
             throw new LordaNoException(e.getId(), e.getInfo(), e.getMsg());
            }
            catch(Exception e)
            {
             logger.error("Problem in calculation",e);
             throw new LordaNoException(e.getMessage(), "OptimizationCntl- calculation exception", "reported exception");
            }
      }
      // Timing and plotting apply only without after-iteration events; plotNone also suppresses
      // the plot.
      if(!afterIteration) {
         long dtEnd = System.currentTimeMillis();
			logger.debug("Optimization took "+(dtEnd-dtStart)+" ms");		
       if(!plotNone) {
         Plot plotDlg = new Plot(bestFit, spectra );			
         plotDlg.run();
       }
      }
      System.currentTimeMillis();
      numParam = this.marquardt.numParam();
      logger.debug("err status = " + err_status);
      logger.debug("num param = " + numParam);
      logger.debug("num obs = " + this.marquardt.numObserved());
      logger.debug("function calls = " + this.marquardt.funcCalls());
      logger.debug("itterations = " + this.marquardt.numIterations());
      logger.debug("|grad| = " + this.marquardt.normGrad());
      logger.debug("lambda = " + this.marquardt.lambda());
      logger.debug("sum resid sq = " + this.marquardt.sumResidSq());
      logger.debug("ChiSq = " + this.marquardt.chiSq());
      logger.debug("Chi = " + this.marquardt.chi());
      logger.debug("SigDig = " + this.marquardt.sigDig());
      logger.debug("convergence = " + this.marquardt.convergence());

      // Values and limits are index-aligned, so P1 is params[0] +/- confInterval[0].
      params = this.marquardt.param();
      confInterval = this.marquardt.confLimits();

      logger.debug("Parameters: ");
      for (int j=0; j < numParam; ++j) {
          logger.debug("P" + (j+1) + " " + params[j] + " +/- " + confInterval[j]);
      }
      // Nothing in this class sets it back to false.
      optimDone=true;
      return this.marquardt;
  }
  
  /**
   * Standalone batch run: sets up logging, a user profile and registration, loads a base stack and
   * three test stacks, reads one measurement file, then runs strategy 1 on the first ten spectrum
   * sets with plotting off.
   */
  public static void main (String[] args) {
    Handler instance=Handler.instance();
    instance.configureLog();
    ConfigurationManager.instance().loadUserProfile("Administrator");
    instance.setRegisted(true);

    RegistryManager rm = RegistryManager.instance();
    if (rm.checkRegistration())   {
      Registration currentRegistry = rm.getRegistry();
      if (currentRegistry==null)  {
        java.lang.System.out.println("Registration was not found");
      }
      instance.setRegistry(currentRegistry);
   }

     logger.info("Loading base filmstack");
        
     FilmStack baseStrategyFilmstack=(FilmStack)DbManager.instance().getItem("Filmstack", "JDSU_LiNb_TestFit");   
     if (baseStrategyFilmstack!=null) { 
        logger.info("Filmstack is loaded - create startegy");
        CalculationStrategy mystrategy;
        mystrategy=new CalculationStrategy();
        mystrategy.setBaseFilmstack(baseStrategyFilmstack);
        mystrategy.setStrategy(1);
        logger.info("Loading test filmstacks");
        FilmStack[] testModels=new FilmStack[3];
        testModels[0]=(FilmStack)DbManager.instance().getItem("Filmstack", "JDSU_LiNb_Fit1");
        testModels[1]=(FilmStack)DbManager.instance().getItem("Filmstack", "JDSU_LiNb_Fit2");
        testModels[2]=(FilmStack)DbManager.instance().getItem("Filmstack", "JDSU_LiNb_Fit3");
        mystrategy.setTestFilmstack(testModels);
        mystrategy.setGOFlimit(1.e-3);


        // The file is looked up with the directory and name given here.
        File inputFile =Handler.instance().getFile("d:\\client\\JDSU\\measurement\\test_measurement","Sample2_measurement" ,null);

        FileReaderUtil reader = new FileReaderUtil();
        Vector sampleMeasureDataVector=null;
        int fail=0;
        try {
           sampleMeasureDataVector = reader.readMesFileGeneral(inputFile);
           // Despite its name, fail holds 1 after a successful read, and the loop runs only then.
           fail=1;
        } catch (FileReadException e) {
            fail=0;
        }
        if (fail==1)
        for (int i=0; i<10; i++) {
            ElliSpectrum sampleMeasureData[]= ( ElliSpectrum[])sampleMeasureDataVector.get(i);
            logger.info("create instance of  Optimization cntl and calculate");
            mystrategy.setCalculationNumber(i);
            
            // The calculation number is set before construction because the constructor already
            // pulls the next stack from the strategy.
            OptimizationCntl    optimTest = new OptimizationCntl(mystrategy,sampleMeasureData);
            optimTest.setPlotNone(true);
            optimTest.executeStrategy();

        }
    }


  }
 }
