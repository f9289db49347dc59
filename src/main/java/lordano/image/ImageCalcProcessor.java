/*
 * Runs a per-pixel ellipsometry fit over the measured images linked to the selected calculation
 * set and shows the results. startCalculation builds a CalcRunner, whose constructor gathers
 * images, ROIs and filmstacks through CalcData.prepare and allocates one FloatProcessor per
 * output, then starts a ResultUpdater thread and the runner thread. The runner scans each pixel of
 * the full map, the ROI bounding box or the line, refits the model with a Marquardt fitter, writes
 * fitted values or NaN into the processors and queues a text line in pendingMessages. The updater
 * drains that list every two seconds while running is true or lines remain, then on the Swing
 * event thread turns the processors into result images or line plots. The running and
 * runner.active flags are shared by both threads and stopCalculation.
 */
package lordano.image;

import ij.gui.Line;
import ij.gui.Plot;
import ij.gui.Roi;
import ij.measure.Calibration;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliFitFunc;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.MarqControl;
import lordano.core.Math.Marquardt;
import lordano.core.Math.Parameter;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.ParameterCheck;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

public class ImageCalcProcessor{

	static Category log = Category.getInstance("lordano.image.ImageCalcProcessor");
 
	/**
	 * Per-pixel result lines, added by CalcRunner.appendResult on the calculation thread and
	 * removed by ResultUpdater; reset wraps it in a synchronized list because both threads touch
	 * it.
	 */
	private List pendingMessages;

  /**
   * Both run and the updater write to this view directly, so it must be set after reset and before
   * startCalculation.
   */
  TabPanelCalcProgress.ProgressView progressPanel;

	/**
	 * The updater keeps looping until this is false and the queue is empty; it is cleared at the
	 * end of run, by stopCalculation and by the error handlers.
	 */
	private boolean running;
  private CalcRunner runner;
	/**
	 * Passed to the fitter of every runner; setMarqControl and the CalcRunner constructor both
	 * fall back to a default instance.
	 */
	private MarqControl marqControl;

	
  public ImageCalcProcessor(){
    reset();
  }


  /**
   * Clears the panel as well, so setProgressPanel has to be called again before the next start.
   */
  public void reset(){
	  pendingMessages= Collections.synchronizedList(new LinkedList());
	  running= true;
	  runner= null;
	  progressPanel = null;
  }


  public void setFilmstack(FilmStack filmstack){}

  public boolean hasMessage(){
    return false;
  }


  public String[] getErrorMessage(){
    return null;
  }


  public void setMarqControl(MarqControl marqCtrl){
    // A null argument becomes a default control, so the field is never null after this call.
    if(marqCtrl == null) marqCtrl= new MarqControl();
    marqControl= marqCtrl;
  }



  public void setProgressPanel(TabPanelCalcProgress.ProgressView panel){
    progressPanel= panel;
  }

	/**
	 * Clearing running lets the updater finish once the queue drains; clearing active makes the
	 * pixel loop stop after the pixel in progress. A runner must already exist, so this follows
	 * startCalculation.
	 */
	public void stopCalculation(){
		running= false;
		runner.active= false;
	}
	
  /**
   * Returns false when preparation fails, in which case the CalcRunner constructor throws before
   * either thread is created and no dialog beyond prepare's warning appears.
   */
  public boolean startCalculation(){

    boolean toReturn= true;
    try{
      running= true;
      // Construction runs CalcData.prepare, may show warning or confirm dialogs, and allocates all
      // output processors.
      runner= new CalcRunner();
      Thread updateThr= new Thread(new ResultUpdater(),"Map Calculation Updater Thread");
      Thread thr= new Thread(runner);
      // The updater starts first; running is already true, so it waits for messages instead of
      // exiting at once.
      updateThr.start();
      thr.start();

    }
    catch(LordaNoException tfce){
      log.error("Problem starting calculation",tfce);
      toReturn= false;
    }
    catch(Exception ex){
      log.error("Problem starting calculation",ex);
      toReturn= false;
    }
     catch(Throwable tth){
      toReturn= false;
      Runtime.getRuntime().gc();
      if(runner != null)	  runner.active= false;
      String[] msg= {"There was an unrecoverable error during the calculations",
		     "Please try to increase the amount of memory allocated to the process",
		     "You can do this in the main window: Help/Configure Launcher",
		     "If you are working with large images, perhaps ~1000x1000pixels",
		     "It is recomended to allocate at least 300-400MB",
		     "If you have 1GB RAM, please consider allocating 500-600MB to improve performance",
		     "After changing memory allocation - you will need to restart the application"
      };
      Handler.instance().popMessage(msg,"Memory Error","error");
    }

    return toReturn;
  }



  /**
   * Gathers the inputs of one run: linked images, per-image ROIs, one filmstack per active ROI,
   * and for a line ROI the sampled values and their coordinates. prepare must run first;
   * getImageSize then fills the line data that getMeasPoints and the pixel loop read.
   */
  final class CalcData{

    String[] roiNames;
    /**
     * Indexed [image][roi]; the scan only uses column 0, the first active ROI. Stays null for a
     * full map.
     */
    Roi[][] rois;
    ImagePlusEigen[] images;
	boolean fullMap;

    /**
     * Parallel to roiNames, built by prepare from the first image's mapping.
     */
    FilmStack[] filmstacks;

    String calcName;

    /**
     * Indexed [image][sample]; filled only for a line ROI.
     */
    double[][] lineData= null;
    int[] lineX;
    int[] lineY;

    /**
     * Returns {width, height} of the output. Full map: the largest width and height over all
     * images, e.g. 640x480 and 600x500 give 640x500. Line ROI: {sample count, 1}, filling
     * lineData, lineX and lineY as a side effect. Other ROI: the size of its bounding rectangle.
     */
    final int[] getImageSize(){
      int[] sizes= new int[2];
      if(fullMap){
	sizes[0]= images[0].getWidth();
	sizes[1]= images[0].getHeight();
	if(images.length > 1)
	  for(int i=0;i<images.length; i++){
	    if(images[i].getWidth() > sizes[0]) sizes[0]= images[i].getWidth();
	    if(images[i].getHeight() > sizes[1]) sizes[1]= images[i].getHeight();
	  }
      }
      else if(rois[0][0].isLine()){

	// Sets the global ImageJ line width to 1 before the profile is sampled.
	if(rois[0][0] instanceof Line) Line.setWidth(1);

	double[] pixels= images[0].getMesPixels(rois[0][0]);

	// Rows are first sized from image 0's sample count; rows after the first are then replaced by
	// each image's own samples.
	lineData= new double[images.length][pixels.length];
	for(int i=0;i<images.length;i++){
	  lineData[i]= new double[pixels.length];
	  if(i == 0)
	    System.arraycopy(pixels,0,lineData[i],0,pixels.length);
	  else
	    lineData[i]= images[i].getMesPixels(rois[i][0]);
	}
	sizes[0]= lineData[0].length;
	sizes[1]= 1;

	lineX= new int[lineData[0].length];
	lineY= new int[lineData[0].length];

	// Coordinates come as interleaved x,y pairs, so sample i sits at coords[2i], coords[2i+1].
	int[] coords= ImagePlusEigen.getLineCoordinates(rois[0][0]);
	for(int i=0; i<lineX.length; i++){
	  lineX[i]= coords[2*i];
	  lineY[i]= coords[2*i+1];
	}

      }
      else{
	Rectangle rect= rois[0][0].getBounds();
	sizes[0]= rect.width;
	sizes[1]= rect.height;
      }
      return sizes;
    }

    /**
     * Builds one measured point per image for the first scanned pixel, in image order, and writes
     * the scan origin into offset. A full map leaves offset as passed (the caller passes zeros); a
     * line gives {0,0} and uses sample 0; an area ROI gives its top-left corner, e.g. a ROI at
     * (10,20) yields {10,20} and points read at pixel (10,20).
     */
    final List getMeasPoints(int[] offset){
      List list= new ArrayList(images.length);


      boolean isLine= false;
      if(!fullMap){
	isLine= rois[0][0].isLine();

	if(isLine){
	  offset[0]=0;
	  offset[1]=0;
	} else{
	  Rectangle rect= rois[0][0].getBounds();
	  offset[0]= rect.x;
	  offset[1]= rect.y;
	}
      }
      for(int i=0;i<images.length;i++)
	if(isLine)
	  list.add(images[i].makeMeasPt(lineData[i][0],lineX[0],lineY[0]));
	else
	  list.add(images[i].getMeasPt(offset[0],offset[1]));

      return list;
    }


    /**
     * Checks the filmstack's calculated parameters against every wavelength known to
     * ImageReviewCntl. When some are inconsistent, their names are joined as "n,k," into a yes/no
     * dialog, and true is returned only if the user picks option 0.
     */
    static boolean checkParameters(FilmStack filmstack){
      boolean toRet= false;
      List waveList= ImageReviewCntl.instance().getAllWavelengths();
      Wavelength[] iWav= new Wavelength[waveList.size()];
      waveList.toArray(iWav);
      ArrayList calcParams= filmstack.getCalcParameters();
      ParameterCheck paramCheck= new ParameterCheck(calcParams,iWav,filmstack);
      Vector inconsistencyList= paramCheck.checkParamConsistency();
      if(inconsistencyList == null || inconsistencyList.isEmpty()){
	toRet= true;
      }
      else{
	log.error("Parameter inconsistency problem");
	String missingStr= "";
	for(int i=0; i<inconsistencyList.size(); i++){
	  Parameter param= (Parameter)inconsistencyList.elementAt(i);
	  missingStr+=param.getName() + ",";
	}
	String[] msg= {"You have Selected Calculation of the ",
		       "Following Parameters "+missingStr,
		       "No Measured Data is Available at These Wavelengths",
		       "Optical Constant Corresponding to the Closest Available Wavelength ",
	       "Are automatically  Selected and and marked Calculated",
	       "Do you Want to Proceed?"};

	int res= Handler.instance().popConfirmDialog(msg,"Invalid Calculation Parameters","YES_NO",0);
	if(res == 0) toRet= true;
      }
      return toRet;
    }

    /**
     * Copies the first image's fixed parameter to every other image so all fits use the same
     * setting; it always returns true.
     */
    final boolean propagateFixedParameter(){
      if(images.length > 1 && images[0].getAttributes().hasFixedParameter()){
	  Parameter fixedParam= images[0].getAttributes().getFixedParameter();
	for(int i=1; i<images.length; i++)
	  images[i].getAttributes().setFixedParameter(fixedParam);
      }
      return true;
    }

    /**
     * Only checked when AOI calibration is on; any single image that does not match makes the
     * result false.
     */
    final boolean allAoiMatch(){
      boolean toRet= true;

      if(ImageReviewCntl.instance().isAOICalibration()){
	for(int i=0; i<images.length; i++){
	  if(! images[i].isAOICalibrationMatch()) toRet= false;
	}
      }

      return toRet;
    }



    /**
     * Validates in order, showing a warning and returning false at the first failure: a selected
     * set, its linked images, none of them null, matching AOI state, at least one active ROI, and
     * a mapped filmstack with calculated parameters that passes checkParameters for each ROI. The
     * fixed parameter is propagated before the AOI check.
     */
    final boolean prepare(){
      //check if calcSet + image and Roi selected
      calcName= ImageReviewCntl.instance().getSelectedCalculation();

      if(StringUtils.isEmpty(calcName)){
	String[] msg= {"Cannot start Calculation", "No Calculation Set is selected",
		       "Please use 'Prepare Calculations' tab to select a set"};
	Handler.instance().popMessage(msg,"No Calculation Set","warning");
	return false;
      }

      images= ImageReviewCntl.instance().getLinkedMeasurement(calcName);

      if(images == null || images.length == 0){
	String[] msg= {"Cannot find measured map data",
		       "Linked to Calculation Set: " + calcName,
		       "Please check the 'Prepare Calculations' tab"};
	Handler.instance().popMessage(msg,"No Measurement Found","warning");
	return false;
      }

      // A null entry means one linked measurement could not be found.
      if(ArrayUtils.indexOf(images,null) != -1){
	String[] msg= {"Some measured map data is NOT found",
		       "Please check the  Calculation Set: " + calcName,
		       "In 'Prepare Calculations' tab"};
	Handler.instance().popMessage(msg,"Some Data Missing","warning");
	return false;
      }


      propagateFixedParameter();

      if(! allAoiMatch()){
	String[] msg= {"Calibration data does not match measured data",
		       "They have a different AOI distortion correction state",
		       "Please make changes to match the data or disable AOI correction option"};
	Handler.instance().popMessage(msg,"Calibration problem","warning");
	return false;
      }

	roiNames= ImageReviewCntl.instance().getActiveRoiNames(calcName);

      if(roiNames == null || roiNames.length == 0){
	String[] msg= {"No Calculation ROI are selected in the current ",
		       "Calculation Set: " + calcName,  "Please select ROIs in 'Prepare Calculations' tab"};
	Handler.instance().popMessage(msg,"No Active ROI selected","warning");
	return false;
      }

      int ctr= 0;
      FilmStack localFilmstack;
      while(ctr < roiNames.length){
	// Filmstacks are looked up on the first image only.
	localFilmstack= images[0].getMappedFilmstack(roiNames[ctr]);
	if(localFilmstack == null || !localFilmstack.hasCalcParameters()){
	  String[] msg= {"Problem with Roi: "+roiNames[ctr] +" filmstack",
			 "Mapped filmstack does not have calculated parameters selected",
			 "Please correct the filmstack in 'Prepare Calculations' tab"};
	  Handler.instance().popMessage(msg,"Invalid filmstack","warning");
	  return false;
	}
	else{
	  // ArrayUtils.add returns a new array each time; starting from the null field it yields a
	  // one-element array.
	  filmstacks= (FilmStack[])ArrayUtils.add(filmstacks, localFilmstack);
	}

	// Declining the confirmation aborts the whole preparation.
	if(!CalcData.checkParameters(localFilmstack)) return false;

	ctr++;
      }

      // "Full_Map" counts only as the single active ROI; then rois stays null, and every later use
      // of rois is guarded by fullMap.
      if(roiNames.length == 1 && roiNames[0].equals("Full_Map")){
	  fullMap= true;
      }
      else{
	  rois= new Roi[images.length][roiNames.length];

	  for(int i=0;i<images.length;i++){
	    for(int j=0;j<roiNames.length;j++)
	      rois[i][j]= images[i].getRoi(roiNames[j]);
	  }

      }

      return true;
    }



  }

  /**
   * Holds the state of one run: the prepared data, fitter, output processors and scan position.
   * The constructor does all preparation and allocation, run performs the scan, and the getters
   * are read by ResultUpdater after the scan.
   */
  final class CalcRunner implements Runnable{
    CalcData data;
    private ElliFitFunc fitFunc;
    private Marquardt fitter;
    private FloatProcessor[] processors;
    private String[] paramNames;
    private int width;
    private int height;
    boolean active;
    protected int currentRow,currentCol;
    private StringBuffer lineBuffer;

    /**
     * Throws LordaNoException when prepare fails. startCalculation catches this before either
     * thread is started.
     */
    CalcRunner(){
      data= new CalcData();

      if(! data.prepare())
	throw new LordaNoException("CalcRunner","Problem preparing calculations","Calculation aborted");


      // Each runner gets a new fitter sharing the processor's MarqControl.
      fitter= new Marquardt();
      if(marqControl == null) marqControl= new MarqControl();
      fitter.setMarqCtrl(marqControl);

      // Besides sizing the output, this fills the line data that run needs for a line ROI.
      int[] sizes= data.getImageSize();

      width= sizes[0];
      height= sizes[1];

      log.info("Width= " + width + " Height= " + height);

      //Names of the parameters to calculate, plus the fixed parameter if any

      List paramList= data.filmstacks[0].getCalcNames();
      Parameter fixedParameter= null;
      // Parameter names come from the first filmstack only; the fixed parameter, if any, is
      // appended last.
      if(data.images[0].getAttributes().hasFixedParameter()){
	fixedParameter= data.images[0].getAttributes().getFixedParameter();
	paramList.add(fixedParameter.getName());
      }
      String[] initParams= null;

      if(paramList != null && paramList.size() != 0){
	initParams= new String[paramList.size()];
	paramList.toArray(initParams);
      }
	
      paramNames= initParams;
      // One processor per parameter, plus one per image when differences are requested; e.g. 3
      // parameters and 2 images give 5 processors of width x height.
      int maxIndex= paramNames.length;
      
      if(ImageReviewCntl.instance().flags.calcDifference)
	maxIndex+= data.images.length;

      processors= new FloatProcessor[maxIndex];
      for(int i=0;i<maxIndex;i++)
			processors[i]= new FloatProcessor(width,height);

      lineBuffer= new StringBuffer();

      active= true;
    }



    public final FloatProcessor[] getProcessors(){
      return processors;
    }

    public final String[] getParamNames(){
      return paramNames;
    }

    /**
     * Names match processor order: parameter names first, then "<paramName>_diff" for each image.
     */
    final String[] getOutputNames(){
      if(ImageReviewCntl.instance().flags.calcDifference){
	String[] diffNames= new String[data.images.length];
	for(int i=0;i<diffNames.length;i++)
	  diffNames[i]= data.images[i].getAttributes().getParamName() + "_diff";
	String[] outputNames= new String[paramNames.length + diffNames.length];
	System.arraycopy(paramNames,0,outputNames,0,paramNames.length);
	System.arraycopy(diffNames,0,outputNames,paramNames.length,diffNames.length);
	return outputNames;
      }
      else return paramNames;
    }

    /**
     * Reads the fit function created in run, so it is only valid after the scan has started;
     * returns null when there are no parameters.
     */
    final Parameter[] getParameters(){
      Parameter[] toRet= null;
      List parameters= fitFunc.getParameters();
      if(parameters != null && !parameters.isEmpty()){
	toRet= new Parameter[parameters.size()];
	parameters.toArray(toRet);
      }
      return toRet;
    }

    /**
     * Scans rows then columns in image coordinates starting at the offset, fits each pixel and
     * stores results at coordinates relative to the offset. Per-pixel fit failures only produce
     * NaN; other exceptions end the scan with a dialog. running is cleared at the end in every
     * case.
     */
    public final void  run(){
      try{

    //set up measPoint
    int[] offsets= new int[2];
    offsets[0]= 0;
    offsets[1]= 0;
    // The first pixel's points are loaded here, and offsets is filled with the scan origin.
    fitFunc= new ElliFitFunc(data.filmstacks[0], data.getMeasPoints(offsets));


    // Labels show the last row and column in image coordinates, e.g. a ROI at y=20 with height 50
    // shows 69.
    progressPanel.lbl_maxRow.setText(String.valueOf(height + offsets[1] - 1));
    progressPanel.lbl_maxColumn.setText(String.valueOf(width + offsets[0] - 1));

    progressPanel.pb_col.setMaximum(width + offsets[0] - 1);
    progressPanel.pb_row.setMaximum(height + offsets[1] - 1);

    progressPanel.ta_results.append("Pixel[Row,Column]:Parameter Name:Value +- CI");
    progressPanel.ta_results.append(Constants.SEPARATOR);

    progressPanel.pb_col.setMinimum(offsets[0]);
    progressPanel.pb_col.setValue(offsets[0]);

    progressPanel.pb_row.setMinimum(offsets[1]);
    progressPanel.pb_row.setValue(offsets[1]);


    // Exclusive end bounds of the scan in image coordinates.
    int dh= height + offsets[1];
    int dw= width + offsets[0];

    // Layout matches the processors: fitted parameters first, then differences.
    double[] values= new double[processors.length];

    for(int y=offsets[1];y<dh;y++){
      currentRow= y;
      for(int x=offsets[0];x<dw;x++){
	boolean ok= true;

	// The first pixel of the scan (x == offsets[0], y == offsets[1]) keeps the measured points that
	// getMeasPoints loaded into the fit function, so it skips rebuilding them and skips
	// resetParameters. Every other pixel replaces each image's point in measData, in place and by
	// image index.
	if(x != offsets[0] || y != offsets[1]){

	  CalcData cd= data;
	  ElliFitFunc elliFitFunc= this.fitFunc;

	  ok= true;
	  ElliPt measPt;
	  List measData= elliFitFunc.getMeasData();
	  boolean isLine= cd.fullMap ? false : cd.rois[0][0].isLine();

	  for(int i=0;i<cd.images.length;i++){
	    measPt= null;

	      // Full map reads the pixel directly; a line uses x as the sample index (y is always 0
	      // since height is 1); an area ROI only yields points inside its shape, so pixels of the
	      // bounding box outside it become NaN.
	      if(cd.fullMap)
		measPt= cd.images[i].getMeasPt(x,y);
	      else if(isLine)
		measPt= cd.images[i].makeMeasPt(cd.lineData[i][x],cd.lineX[x],cd.lineY[x]);
	      else if(cd.rois[0][0].contains(x,y))
		measPt= cd.images[i].getMeasPt(x,y);

	    // Setting by index keeps the list size and image order; on the first missing point the
	    // loop stops and the pixel is marked failed, so no fit runs on mixed data.
	    if(measPt != null)
	      measData.set(i,measPt);
	    else{
	      ok= false;

	      break;
	    }
	}

	// Parameters are reset only when every image supplied a point for this pixel.
	if(ok) elliFitFunc.resetParameters();
      }

      try{
	// Exceptions from a single fit are logged and mark only this pixel as failed; the scan
	// continues.
	if(ok) fitter.fitTo(fitFunc);
      }
      catch(LordaNoException tfce){
	ok= false;
	log.error("Exception in calculation: " + tfce.getId(),tfce);
      }
      catch(Exception ex){
	ok= false;
	log.error("Exception in calculation: ", ex);
      }

      if(ok){
	// Fitted values fill the front of values; with differences enabled, they follow right after.
	double[] tmpArr= fitter.param();
	System.arraycopy(tmpArr,0,values,0,fitter.param().length);
	if(ImageReviewCntl.instance().flags.calcDifference){
	  double[] diff= fitFunc.getDifference();
	  System.arraycopy(diff,0,values,fitter.param().length,diff.length);
	}

	// Stored relative to the origin: pixel (10,20) with offset (10,20) goes to (0,0).
	putValues(x-offsets[0],y-offsets[1], values);
      }
      else{
	// A failed or skipped pixel gets NaN in every output.
	Arrays.fill(values,Double.NaN);
	putValues(x-offsets[0],y-offsets[1],values);
      }

      // A line is queued for every pixel, failed ones included, using image coordinates and the
      // fit function's current parameters.
      appendResult(x,y,fitFunc.getParameters());
      currentCol= x;

      // Checked after each pixel; the inner break is followed by the outer one so the scan ends
      // promptly.
      if(!active) break;
    }
    if(!active) break;
    }

      }catch(Exception ex){
	  running= false;
	  log.error("Problem during calculation",ex);

	  String[] msg= {"There was a fillowing problem during the calculation",ex.getMessage(),
			 "Please check log file for details",
			 "You may need to reset and restart the calculations",
			 "If the problem persists - try closing the Image calculation dialog",
			 "And restarting it again from the main window"};
	  Handler.instance().popMessage(msg,"Problem with calculation","error");
      }
      catch(Throwable tth){
	Runtime.getRuntime().gc();
	running= false;
	log.error("Problem during calculation",tth);
	String[] msg= {"There was an unrecoverable error during the calculations ",
		     "Please try to increase the amount of memory allocated to the process",
		     "You can do this in the main window: Help/Configure Launcher",
		     "If you are working with large images, perhaps ~1000x1000pixels",
		     "It is recomended to allocate at least 300-400MB",
		     "If you have 1GB RAM, please consider allocating 500-600MB to improve performance",
		     "After changing memory allocation - you will need to restart the application"
	};
	Handler.instance().popMessage(msg,"Memory Error","error");
      }

      // Reached after normal completion and after either handler, so the updater always gets the
      // signal to finish.
      running= false;
    }


    /**
     * Processor i receives values[i] at the given relative position.
     */
    private void putValues(int x, int y, double[] values){
      for(int i=0;i<processors.length;i++)
  	processors[i].putPixelValue(x,y,values[i]);
    }

    /**
     * Formats one line such as "X= 3, Y= 0:n=1.5+-0.01" followed by the separator after each
     * parameter; the shared buffer is cleared after queuing so the next pixel starts empty.
     */
    private void appendResult(int x,int y, List pars){
      int len= pars.size();
      lineBuffer.append("X= ");
      lineBuffer.append(x);
      lineBuffer.append(", Y= ");
      lineBuffer.append(y);
      lineBuffer.append(':');
      Parameter par;
      for(int i=0;i<len;i++){
	par= (Parameter)pars.get(i);
	lineBuffer.append(par.getName());
	lineBuffer.append('=');
	lineBuffer.append(par.getDisplayValue());
	lineBuffer.append("+-");
	lineBuffer.append(par.getConfLimit());
	lineBuffer.append(Constants.SEPARATOR);
      }
      pendingMessages.add(lineBuffer.toString());
      lineBuffer.delete(0,lineBuffer.length());
    }

  }



  final class ResultUpdater implements Runnable{

    private long startTime;

    /**
     * Elapsed time is measured from construction, just before the threads start.
     */
    ResultUpdater(){
      startTime= System.currentTimeMillis();
    }


    public final void run(){
      try{

      int pendingSize;
      // Keeps draining after running is cleared until the queue is empty; the two-second sleep
      // means the final results can appear up to about that long after the scan ends.
      while(running || !pendingMessages.isEmpty()){

	if( !pendingMessages.isEmpty()){
	try{
	if(!pendingMessages.isEmpty()){
	// The size is taken before locking; lines added during removal wait for the lock and are shown
	// on the next pass.
	pendingSize= pendingMessages.size();
	synchronized(pendingMessages){
	  for(int i=0;i<pendingSize;i++){
	    progressPanel.ta_results.append((String)pendingMessages.remove(0));
	    progressPanel.ta_results.append(Constants.SEPARATOR);
	  }
	}


	// Shows the last row and column the runner recorded, not necessarily the pixel being fitted
	// right now.
	progressPanel.lbl_currentRow.setText("Pixel Row:"+String.valueOf(runner.currentRow));
	progressPanel.lbl_currentColumn.setText("Pixel Column:"+String.valueOf(runner.currentCol));
	progressPanel.pb_col.setValue(runner.currentCol);
	progressPanel.pb_row.setValue(runner.currentRow);

	progressPanel.tf_time.setText(UtilsLeo.convertElapsedTime((System.currentTimeMillis() - startTime)));
	}
	}catch(Exception ex){
	  log.error("Problem updating results",ex);
	}

	}
      Thread.sleep(2000);
      }

      // Result images and panels are built on the Swing event thread once all queued lines are
      // shown.
      SwingUtilities.invokeLater(new Runnable(){
	  public final void run(){
	    try{
	    FloatProcessor[] procs= runner.getProcessors();
	    String[] procNames= runner.getOutputNames();
	    int paramLen= runner.getParamNames().length;
	    if(procs != null && procs.length > 0){
	      // A height of 1 marks a line scan: each output becomes a plot of value against sample
	      // index.
	      if(procs[0].getHeight() == 1){
		String[] outputNames= procNames;
		FloatProcessor[] procsFloat= procs;
		// The current time in milliseconds serves as a group id shared by all outputs of this run.
		String roiName= String.valueOf(new Date().getTime());
		Parameter[] params= runner.getParameters();
		for(int i=0;i<procsFloat.length;i++){
		  float[] valuesFloat= (float[])procsFloat[i].getPixels();

		  procsFloat[i].resetMinAndMax();

		  double pixelMin= procsFloat[i].getMin();
		  double pixelMax= procsFloat[i].getMax();

		  int len= valuesFloat.length;

		  double[] x= new double[len];

		  for(int j=0;j<len;j++)
		    x[j]= j;

		  double[] y= UtilsLeo.convertFloatToDouble(valuesFloat);
		  Plot plot= new Plot("LineScan Calculation", "Distance",
		  		      outputNames[i], x,y);
		  // Limits are set only when the values are not all zero, ordered so the lower bound comes
		  // first.
		  if(!(pixelMin == 0 && pixelMax == 0)){
		    if(pixelMin < pixelMax)
		      plot.setLimits(0,len-1, pixelMin, pixelMax);
		    else plot.setLimits(0,len-1,pixelMax,pixelMin);
		  }

		  ImageProcessor imgProc= plot.getProcessor();
		  ImagePlusEigen result= new ImagePlusEigen("CalcImage",imgProc);

		  result.setProperty("image_name",outputNames[i]);

		  result.setProperty("param_name", outputNames[i]);

		  result.setProperty("linescan_data",y);
		  // Coordinates are taken from the first image's first ROI, the same line that was
		  // scanned.
		  result.setProperty("linescan_coord", ImagePlusEigen.getLineCoordinates(runner.data.rois[0][0]));



		  result.setProperty("group_id",roiName);
		  // params[i] is only read for outputs in this branch. It is indexed by output position,
		  // and only set for fitted-parameter outputs, not for difference outputs.
		  if(i < params.length)
		    result.setProperty("calc_param",params[i]);
		  result.setDataType(6);

		  ImagePanel panel= result.getImagePanel();
		  result.setProperty("image_location", outputNames[i] + "_" +runner.data.calcName+"_"+ runner.data.roiNames[0]);
		  result.setTitle(outputNames[i]+"_calc");

		  progressPanel.addResultPanel(panel);
		}
		return;
	      }
	      else{
		// Area and full-map outputs become images that share the calibration and correction status
		// of the first input image.
		String roiName= String.valueOf(new Date().getTime());
		ImagePlusEigen[] images= runner.data.images;
		Calibration calib= null;
		Parameter[] params= null;
		String corrStatus= null;
		if(images != null && images[0] != null){
		  calib= images[0].getCalibration();
		  params= runner.getParameters();
		  corrStatus= (String)images[0].getProperty("CORRECTION_STATUS");
		}

		for(int i=0;i<procs.length; i++){
		  procs[i].resetMinAndMax();
		  log.info("MinMax of Image= " + procs[i].getMin() + "-" + procs[i].getMax());
		  ImagePlusEigen result= new ImagePlusEigen("CalcImage",procs[i]);
		  // Falls back to a fixed status when the first input has none.
		  if(corrStatus != null)
		    result.setProperty("CORRECTION_STATUS", corrStatus);
		  else
		    result.setProperty("CORRECTION_STATUS", "AOI_corrected_image");
		  result.setProperty("image_name", procNames[i]);
		  result.setProperty("param_name", procNames[i]);
		  result.setDataType(1);
		  result.setProperty("group_id", roiName);
		  // Only fitted-parameter outputs get a copied calibration with that parameter's unit;
		  // difference outputs keep the default.
		  if(calib != null && i < paramLen){
		    //create our own
		    Calibration newCalib= calib.copy();
		    newCalib.pixelDepth= 1;
		    newCalib.setValueUnit(params[i].getUnitLabel());
		    result.setCalibration(newCalib);
		  }
		  ImagePanel panel= result.getImagePanel();
		  // Location combines output, set and region, e.g. "n_SetA_FullMap" or "n_SetA_roi1".
		  String imgLoc= procNames[i] + "_" +runner.data.calcName;
		  if(runner.data.fullMap)
		    imgLoc+= "_FullMap";
		  else
		    imgLoc+= "_" + runner.data.roiNames[0];

		    result.setProperty("image_location", imgLoc);
		    result.setTitle(procNames[i]+"_calc");
		  Border border= Constants.getBorder(1,imgLoc);
		  panel.setBorder(border);
		  progressPanel.addResultPanel(panel);

		}//end for loop
	      }
	    }


	    // Line scans return early above, so only area and full-map runs reach this reset of the
	    // input images' caches.
	    ImagePlusEigen[] inputImages= runner.data.images;
	    for(int i=0;i<inputImages.length;i++){
	      inputImages[i].resetCalcCache();
	    }
	    }catch(Exception ex){
		log.error("Error update calculation",ex);

		String[] msg= {"Problem updating mesured results","Please see log file for details"};
		Handler.instance().popMessage(msg,"Problem updating calculation results","warning");
	    }
	  }
	});
      }
      catch(Exception ex){
	log.error("Error update calculation",ex);

	String[] msg= {"Problem updating mesured results","Please see log file for details"};
	Handler.instance().popMessage(msg,"Problem updating calculation results","warning");
      }
      catch(Throwable tth){
	Runtime.getRuntime().gc();
	running= false;
	if(runner != null) runner.active= false;
	String[] msg= {"There was an unrecoverable error during update of calculation results",
		       "Please try to increase the amount of memory allocated to the process",
		       "You can do this in the main window: Help/Configure Launcher",
		       "If you are working with large images, perhaps ~1000x1000pixels",
		       "It is recomended to allocate at least 300-400MB",
		       "If you have 1GB RAM, please consider allocating 500-600MB to improve performance",
		       "After changing memory allocation - you will need to restart the application"
	};
	Handler.instance().popMessage(msg,"Memory Error","error");
      }

    }

  }


}
