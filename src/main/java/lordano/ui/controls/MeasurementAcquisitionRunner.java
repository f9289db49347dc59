/*
 * Runs measurement requests in a loop. sendNextRequest stores the recipe path and raises a pending
 * flag; run, on its own thread, waits for that flag and hands a MeasurementTask to the thread
 * pool. Each task measures with the stored recipe document through MesManagerGeneral and passes
 * the first spectrum, wrapped in a one-element array, to the data receptor, or null when the
 * result is empty or the measurement fails. setMeasurementRecipe must first supply a recipe with a
 * measurement child; otherwise tasks neither measure nor notify. stopRequests ends the loop.
 */
package lordano.ui.controls;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.io.DataReceptor;
import lordano.io.MesManagerGeneral;
import lordano.utils.ThreadPool;

/**
 * Requests runner for dynamic measurements
 * requests are synchronized
 */
public class MeasurementAcquisitionRunner  implements DynamicMeasurementAcquisitionIF {
  private static final Category logger = Category.getInstance(MeasurementAcquisitionRunner.class.getName());
    private DataReceptor dataReceptor;
    /**
     * Non-null only after setMeasurementRecipe found a measurement child; tasks measure only while
     * it is set.
     */
    Element measurementElement;
    Document recipe;
    /**
     * Read by the loop without the lock; the lock is used only to wait and notify.
     */
    private volatile boolean requestPending;
    /**
     * Incremented once per attempted measurement, before the outcome is known.
     */
    volatile int requestCount;
    /**
     * Used only as the tag prefix passed to the receptor, with _measurement appended.
     */
    String request;

    private volatile boolean running = true;
    private Object lock = new Object();
    
  @Override
  public int getNumberRequests(){
      return requestCount;
  }

  @Override
  public synchronized void stopRequests(){
        // Raising the pending flag as well lets the inner wait loop exit, and clearing running
        // keeps the loop from queuing another task.
        running = false;
        requestPending = true;
          synchronized (lock) {
                lock.notify();
          }
     }

  @Override
  public void sendNextRequest(String request){

          // The request is stored before the flag is raised, so the loop sees the new path once it
          // wakes.
          this.request = request;

          requestPending = true;
          synchronized (lock) {
                lock.notify();
          }
   }


    @Override
    public void run(){

          while (running){
              try {
                    // The one-second timeout rechecks the flag, so a notify that arrives before
                    // wait starts delays the request by about a second at most.
                    while (!requestPending) {
                            synchronized (lock) {
                                    lock.wait(1000);
                            }
                    }

                    logger.info("Ready to execute new request");
                    // Checked again after waking, because stopRequests also raises the flag.
                    if (running){
                        ThreadPool.instance().addRequest(new MeasurementTask());
                    }
                    requestPending = false;
              } catch (Throwable th){
                  logger.error("Problem during measurement request run", th);
              }
          }
    }

    public MeasurementAcquisitionRunner(){
    }

    /**
     * @param dataReceptor The dataReceptor to set.
     */
    public void setDataReceptor(DataReceptor dataReceptor) {
        this.dataReceptor = dataReceptor;
    }
    
    /**
     * Runnable class for measurements
     */
    final class MeasurementTask implements Runnable {
        
        private MeasurementAcquisitionRunner owner;
        
        MeasurementTask(){
            owner = MeasurementAcquisitionRunner.this;
        }
        
          private boolean performMeasurement(){
                    boolean answer = true;
                    // With no measurement element, true is returned and the receptor is not
                    // called.
                    if (owner.measurementElement != null){
                        try {
                            owner.requestCount++;

                            ElliSpectrum spectrum = null;
                                ElliSpectrum [] spectra = MesManagerGeneral.instance().measureData(owner.recipe);
                                // Only the first spectrum is used; an empty array throws and is
                                // handled as a failure below.
                                spectrum = spectra[0];
                                if (spectrum ==  null  || spectrum.getSize() == 0){
                                       answer = false;
                                }

                                if (answer){
                                    ElliSpectrum[] spectrumArray = new ElliSpectrum[1];
                                    spectrumArray[0]= spectrum;
                                    if (owner.dataReceptor != null){
                                        owner.dataReceptor.receiveData(spectrumArray, owner.request+"_measurement");
                                    }
                                }else if (owner.dataReceptor != null){
                                    owner.dataReceptor.receiveData(null, owner.request+"_measurement");
                                }
                        }catch (Throwable th){
                                answer = false;
                                logger.error("Problem during measurement", th);
                                // A thrown error is also reported as null data, so the receptor
                                // learns of the failure.
                                if (owner.dataReceptor != null){
                                    owner.dataReceptor.receiveData(null, owner.request+"_measurement");
                                }
                        }
                    }
                    return answer;
            }

        /**
        * {@inheritDoc }
        */
        @Override
        public final void run() {

                performMeasurement();
        }
    }

    /**
     * @param recipe measurement recipe document
     */
    public boolean setMeasurementRecipe(Document recipe) {
        // Returns true only when the root has a measurement child. measurementElement is
        // overwritten even with null, while recipe is kept only on success; any exception is
        // logged and false is returned.
        boolean returnValue = false;
        try {
            if (recipe != null){
                Element element = recipe.getRootElement().getChild("measurement");
                measurementElement = element;
                if (element != null){
                    this.recipe = recipe;
                    returnValue = true;
                }
            }
        } catch (Exception ce){
            logger.error("Problem getting measurment element from the recipe", ce);
        }
        return returnValue;
    }
    

}
