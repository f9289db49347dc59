/*
 * Polls each spectrometer in turn on a worker thread and pushes every measured vector into the
 * dialog's chart models on the event dispatch thread. It reads the model array at construction and
 * again whenever the dialog fires STATISCTICS_CHART, so s.d. models receive data too. The loop
 * runs while the dialog is displayable and no stop was requested, idling in 500 ms steps while the
 * dialog's suspend flag is set.
 */
package lordano.io;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import net.Reconnectable;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.utils.Handler;

/**
 * Runner that polls the spectrometers for new data on a worker thread.
 * The graphical chart is updated on the event dispatch thread 
 * 
 *
 */
public class SignalMonitorRunner implements DataConsumerIF, TFCRunnable {
	  private static final Category logger  = Category.getInstance("lordano.io.SignalMonitorRunner");  
	  private volatile SignalMonitorDialog dialog;
	  /**
	   * Replaced by the property listener on the event dispatch thread and read by the tasks that
	   * publish queues there.
	   */
	  ChartMonitorIF[] models;
	  private volatile boolean stopRequested;
	  private boolean finished;
	  /**
	   * Fixed at construction. publish uses it as the distance from a signal model to its s.d.
	   * model.
	   */
	  private final int modelCount;
	  
	  public SignalMonitorRunner(SignalMonitorDialog dialog){
		  this.dialog=dialog;
		  this.models=this.dialog.getChartModel();
		  this.modelCount=models.length;
		  finished=false;
		  this.dialog.addPropertyChangeListener(SignalMonitorDialog.STATISCTICS_CHART, new PropertyChangeListener() {
			  
			@Override
			public final void propertyChange(PropertyChangeEvent evt) {
				models=dialog.getChartModel();
			}
		});
	  }
	  
	  @Override
	  public String getName() {
	    return getClass().getName();
	  }

	  /**
	   * The chart update is executed on the event dispatch thread
	   */
	  @Override
	  public synchronized void publish(final float[] vector, final int k){
		  SwingUtilities.invokeLater( () ->{
			  models[k].updateSignal(vector);
			  if(models.length>modelCount){
				  models[k+modelCount].updateSignal(vector);
			  }
		  });
	  }

	  @Override
	  public void stopRunner(){
		  this.stopRequested=true;
		  System.out.print("*** Stop flag set to runner************");
	  }

	  @Override
	  public void run(){
	    this.finished=false;
	    if(models!=null&&models.length>0){
	    	int[] curSpectro=null;
	    	// The indices 0..modelCount-1 are used as spectrometer indices. After the s.d.
	    	// chart is added, models holds twice as many entries as there are spectrometers.
	    	for(int i=0;i<modelCount;i++){
	    		curSpectro=ArrayUtils.add(curSpectro, i);
	    	}
	    	if(curSpectro!=null){
			    try {
			    	// sleep
					Thread.sleep(500);
			    	// run
					final int[] curSpec=curSpectro;
					final SignalMonitorRunner contextRunner=this;
					while(contextRunner.dialog!=null&&contextRunner.dialog.isDisplayable()&&!this.stopRequested){
						try {
					    	// While suspended, the runner reports the spectrometer as ready every
					    	// 500 ms so that open dialogs can act. A stop request ends the wait.
					    	while(contextRunner.isSuspended()){
					    		System.out.println("Measurement suspended++++ setting spectgrometer ready");
								Thread.sleep(500);
								contextRunner.dialog.setSpectrometerStatus(true);
								System.out.println("....Acquisition is suspended....");
								// need to break the loop
								if(this.stopRequested){
									break; 
								}
					    	}
					    	if(!contextRunner.dialog.isDisplayable()||this.stopRequested)
					    		break;
					    	for(int i=0;i<curSpec.length&&contextRunner.dialog.isDisplayable()&&!this.stopRequested;i++){
						    	SpectrometerHdw curSp = MesManagerGeneral.instance().getSpectrometers()[curSpec[i]];
								float[] vector;
								// A null result triggers one reconnect attempt when the adapter
								// supports it, followed by a single retry of the measurement.
								if ((vector = curSp.measure(3)) == null) {
									if(curSp.getAdapter() instanceof Reconnectable) {
										Handler.instance().showToaster("Trying to reconnect. wait 10 sec");
										if(((Reconnectable)curSp.getAdapter()).reconnect()) {
											vector = curSp.measure(3);
										}
									}
								}
								// Null or empty vectors are dropped without being published.
								if(vector!=null&&vector.length>0)
									contextRunner.publish(vector, curSpec[i]);
					    	}
						} catch (InterruptedException e) {
			  				logger.error("Problem during measurement execution", e);
						}
					}
				} catch (InterruptedException e) {
	  				logger.error("Problem during measurement execution", e);
				}
	    	}
	    }
	    // On a stop request, the runner closes the dialog if it is still open.
	    if(this.stopRequested&&this.dialog!=null&&this.dialog.isDisplayable()){
	          this.dialog.setVisible(false);
	          this.dialog.dispose();
	    }
	    this.finished=true;
	  }

	  @Override
	  public boolean isTerminated() {
	    return finished;
	  }

	  @Override
	  public synchronized boolean isSuspended() {
	    return this.dialog.isRunnerSuspended();
	  }
	  
	  public synchronized void setSuspended(final boolean isSuspended) {
		    this.dialog.setSuspendRunner(isSuspended);
	    }
	}
