/*
 * ElliSolver runs an ellipsometry fit, usually on its own thread. run builds a Marquardt fitter
 * from the given control. Depending on the calculation option, it first estimates layer thickness
 * by FFT from the first spectrum's wavelengths, then fits the fit function. The setters must be
 * called before run, and setSpectra is needed for both the FFT step and plotting. When
 * afterIteration is set, the fitter calls update, which logs parameters, posts cloned best-fit
 * points to the queue and starts a plot thread on its first call. Failures are caught in run and
 * reported through isSuccessful and getErrorMessage, not thrown.
 */
package lordano.core.Math;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliFitFunc;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.Wavelength;
import lordano.ui.dialog.CalcOptionsPanel;
import lordano.utils.EventQueue;
import lordano.utils.PlotManager;
import lordano.utils.LordaNoException;
import lordano.utils.table.SpectraDataModel;
import lordano.utils.table.SpectraDataProcessModel;

/**
 * Main ellipsometry calculation.<BR>

 *
 *
 */
public class ElliSolver implements Runnable, Observer{
	private static Category logger=Category.getInstance("lordano.core.Math.ElliSolver");
	private Marquardt marquardt;
	private MarqControl control;
	private MarqFitFunc fitFunc;
	/**
	 * Stays 0 unless the Marquardt fit actually runs, so with the plain FFT option it keeps that
	 * value.
	 */
	private int errStatus=0;
	private Runnable plotTask;
	private ElliSpectrum[] spectra;
	/**
	 * Starts at 1 and grows by one per update call; it is used only in the log message.
	 */
	private int iteration=1;// iteration number for observable
	private Thread plotThread;	// plot thread

	private boolean afterIteration=false;

	private EventQueue queue=null;
	private boolean successful;
	private String errorMessage;
	private String calcOption;
	private double fftLevel;
	private boolean difference;



	/**
	 * Initialize Elli Solver.
	 * @param control User defined calculation parameters.
	 */
	public ElliSolver(MarqControl control, MarqFitFunc fitFunc){
		this.control=control;
		this.fitFunc=fitFunc;
		// Starts true and is cleared only by an exception caught in run, so it also reads true
		// before run has finished.
		this.successful=true;
	}
	
	public void setCalculationOption(String calcOption) {
		this.calcOption = calcOption;
	}
	
	public void setFFTLevel(double fftLevel) {
		this.fftLevel = fftLevel;
	}
	
	public void setDifference(boolean difference) {
		this.difference = difference;
	}

	/**
	 * Returns error status from marquardt.
	 *
	 */
	public int getErrStatus(){
		return errStatus;
	}

	/**
	 * Get marquardt object.
	 *
	 */
	public Marquardt getMarquardt(){
		return marquardt;
	}
	
	public boolean isSuccessful() {
		return successful;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 *
	 * @param afterIteration Vrne graf po vsaki <B> s </B> iteraciji; samo za test.
	 */
	public void setAfterIteration(boolean afterIteration){
		this.afterIteration=afterIteration;
	}
	/**
	 *	test setQueue
	 */
	public void setQueue(EventQueue queue){
		this.queue=queue;
	}
	/**
	 * Copies the given spectra.
	 *
	 */
	public void setSpectra(ElliSpectrum[] spectra){
		// Copies the array but not the spectra themselves; a null argument throws a
		// NullPointerException here.
		int nSpectra=spectra.length;
		this.spectra=new ElliSpectrum[nSpectra];
		for(int i=0;i<nSpectra;i++){
			this.spectra[i]=spectra[i];
		}
	}
/**
 * Entry point for calculation.
 *
 */
 
 	public void run() {
		// create marquardt object
		marquardt = new Marquardt();

		// give control
		marquardt.setMarqCtrl(control);

		// register observer
		if (afterIteration){
			// Without this registration update is never called. update posts to queue, so setQueue
			// must be called before run when afterIteration is true.
			marquardt.setObserver(this);
		}

		try{
			// FFT
			if (calcOption != null && (calcOption.equals(CalcOptionsPanel.FFT) || calcOption.equals(CalcOptionsPanel.FFT_ML))) {
				boolean assigned = false;
				FilmStack filmstack = ((ElliFitFunc)fitFunc).getFilmstack();
				FilmstackUtils stackUtils = new FilmstackUtils(filmstack);
				Material mat = stackUtils.getMaterialWithCalcLayerT(false);
				if (mat != null) {
					// wavelengths
					Vector vWl = spectra[0].getSelectParam();
					// Only the first selected parameter of the first spectrum decides which
					// wavelengths feed the FFT.
					String wl = (String)vWl.get(0);
					SpectraDataModel dataModel = new SpectraDataModel(spectra[0], wl, 1, 2, false, 2, spectra[0].getID());
					ArrayList allWl = dataModel.getAllWavelengths();
					Object[] processCondition = null;
					// The condition is built only for two or more wavelengths. With zero or one it
					// stays null and is passed on as null.
					if (!allWl.isEmpty() && allWl.size() > 1) {
						processCondition = new Object[4];
						Wavelength[] wlAry = new Wavelength[allWl.size()];
						allWl.toArray(wlAry);
						processCondition[0] = mat;
						processCondition[1] = wlAry;
						processCondition[2] = new Double(fftLevel);
						processCondition[3] = Boolean.valueOf(difference);
					}
					SpectraDataProcessModel processModel = new SpectraDataProcessModel(dataModel,null,14);
					processModel.setProcessCondition(processCondition);
					
					assigned = stackUtils.assignThickness(processModel);
				}
				
				// The film stack is handed back to the fit function only when a thickness was
				// assigned, so a following FFT_ML fit starts from that thickness.
				if (assigned) {
					((ElliFitFunc)fitFunc).setParameters(filmstack);
				}
			}
		
			// ML fitting or fft + ml fitting
			if (calcOption == null || (calcOption != null && (calcOption.equals(CalcOptionsPanel.ML_FITTING) || calcOption.equals(CalcOptionsPanel.FFT_ML)))) {
				// Runs when no option is set, for ML_FITTING, and for FFT_ML after the FFT step;
				// the plain FFT option skips the fit.
				errStatus=marquardt.fitTo(fitFunc);
			}
		} catch (LordaNoException tfe){
			logger.error("Exception in calculation: "+tfe.getId(),tfe);
			// The error is logged and stored rather than rethrown, because run cannot throw
			// checked exceptions to its thread.
			successful=false;
			errorMessage="Exception in calculation: "+tfe.getId();
		} catch (Throwable e){
			logger.error("Exception in calculation",e);
			successful=false;
			errorMessage="Exception in calculation: "+e.getMessage();
		}

	} // end run()

	/**
	 * Called after each iteration; posts the current best fit
	 * and starts the plot manager on first call.
	 *
	 */
	public void update(Observable arg0, Object arg1){
		logger.info("Observable::It is working...iteration= " + iteration);
		// vrni trenutne parametre
		int nAdj = marquardt.numParam();
		double[] params = marquardt.param();
		double[] confLim= marquardt.confLimits();
		String pName = "P";
      logger.info("Parameters: ");
	   for (int i = 0; i < nAdj; i++){
			logger.info(pName + (i+1) + " " +  params[i] + " +/- " + confLim[i]);
		}

		iteration++;

		// construct pts
		List pts = cloneList(fitFunc.getBestFit());

		// post event to listener
		try{
			queue.postEvent(pts);
		}catch(InterruptedException e){
			logger.error(e);
		}

		// On the first call the plot thread starts at maximum priority and this thread sleeps one
		// second. Later calls only lower a live plot thread to normal priority.
		if (plotTask == null){
			// plot manager
			plotTask = new PlotManager(pts,spectra);
			((PlotManager)plotTask).setQueue(queue);

			// start plot manager
			plotThread = new Thread(plotTask);
			plotThread.setPriority(Thread.MAX_PRIORITY);
			plotThread.start();

			try{
				Thread.sleep(1000L);
			}catch (InterruptedException ie){}
		}else{
			// wake up if necessary
			if (plotThread.isAlive()){
				plotThread.setPriority(Thread.NORM_PRIORITY);
			}
		}
	} // end update


	private static List cloneList(List list){
		int n = list.size();
		List newList = new Vector(n);

		ElliPt pt=null;
		for(int i=0;i<n;i++){
			try{
				// If cloning fails, pt keeps the previous point, or null for the first one, so the
				// new list still has n entries.
				pt = (ElliPt)((ElliPt)list.get(i)).clone();
			}catch (CloneNotSupportedException cnse){
			}
			newList.add(pt);
		}

		// vrni
		return newList;
	} // end clone

} // end  ElliSolver
