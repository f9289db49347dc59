/*
 * Runs a polling loop that takes measurements from the shared MeasurementBuffer and hands each one
 * to a DirectCalculationRunner on the shared thread pool, so calculations run off the polling
 * thread. setData must be called before any work starts; until then the loop only sleeps. Each
 * measurement is calculated against its own clone of the configured film stack, and stopThread
 * ends the loop.
 */
package lordano.io;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.ui.controls.DirectCalculationRunner;
import lordano.ui.dialog.CalcOptionsPanel;

/**
 * Controls a stream of measaurements that returned to a thread pool
 * for calculations purposes
 * 
 */
public class CalculationController
implements Runnable{

	private static final Category log = Category.getInstance(CalculationController.class);
	
	private FilmStack filmStack;
	private MeasurementInterface measurementInterface;
	private volatile String calculationOption;
	private volatile double fftLevel;
	private volatile boolean diff;
	private volatile boolean running = true;
	private long sleepTime;
	private String attributeKey = "Test";
	private long numCalculations = 0L;
	private boolean hasData = false;
	
	/**
	 * Also resets the poll interval to 10 ms, so setSleepTime must be called after setData for a
	 * different interval to take effect.
	 */
	public void setData(FilmStack filmStack, MeasurementInterface measurementInterface, String calculationOption,
			double fftLevel, boolean diff){
		this.filmStack = filmStack;
		this.measurementInterface = measurementInterface;
		this.calculationOption = calculationOption;
		this.fftLevel = fftLevel;
		this.sleepTime = 10L;
		this.diff = diff;
		this.hasData = true;
	}
	
	public void setSleepTime(long sleepTime){
		this.sleepTime = sleepTime;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		ElliSpectrum mes[] = null;
		DirectCalculationRunner runner;
		FilmStack refFilmStack;
		
		// running is volatile, so a stopThread call from another thread is seen here; the loop
		// exits after finishing its current pass, including any sleep.
		while(running){
			try{
				if(hasData){
					if( (mes=MeasurementBuffer.getInstance().getMeasurement()) != null ){
						// Cloned per measurement so that runners executing concurrently each get
						// their own copy rather than sharing filmStack.
						refFilmStack = (FilmStack)filmStack.clone();
						mes[0].getAttributes().setValue(attributeKey, 6);
						runner = new DirectCalculationRunner(null, false, false);
						runner.setExternalMonitor(measurementInterface);
						runner.setData(refFilmStack, mes);
						runner.setCalculationOption(calculationOption);
						// FFT level and diff are passed only when the option is not the first
						// calculation option label.
						if(!CalcOptionsPanel.CALCULATION_OPTIONS_LABEL[0].equals(calculationOption)){
							runner.setFFTLevel(fftLevel);
							runner.setDiff(diff);
						}
						ThreadExecutor.getInstance().getThreadPool().execute(runner);
						numCalculations += 1;
					} else {
						Thread.sleep(sleepTime);
					}
				} else {
					// With no data configured, the loop waits twice the normal interval between
					// checks.
					Thread.sleep(sleepTime*2);
				}
			}catch(CloneNotSupportedException e){
				log.error("Filmstack clone problem CalcualtionController thread", e);
			}catch(InterruptedException e){
				// An interrupt is only logged and the loop keeps going; only running set to false
				// stops it.
				log.error("Problem in CalcualtionController thread", e);	
			}catch(Exception e){
				log.error("Problem in CalcualtionController thread", e);
			}
		}
	}
	
	public void stopThread(){
		this.running = false;
	}
	
	public long getNumCalculations(){
		return numCalculations;
	}

}
