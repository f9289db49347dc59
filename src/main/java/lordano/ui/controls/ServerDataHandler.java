/*
 * Reacts to data pushed to the shared DataSourceServer singleton: the constructor registers a
 * listener, and a DATA_RECEIVED event for the main destination either runs a DataRequestTask
 * through the thread pool (LOAD) or just announces the newest name (NOTIFY). With a main frame,
 * the task uses processReceivedData. That path loads the measurement, applies the attached command
 * string to the frame's film stack, and can start a calculation, clear the calculation cache or
 * report memory. Without a frame, the task follows a headless copy of that flow that accepts one
 * spectrum array or a collection of them, and queues one calculation per array.
 */
package lordano.ui.controls;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.io.DataSourceServer;
import lordano.io.RemoteCommandParser;
import lordano.io.ResultsMessageCreator;
import lordano.io.TransmissionData;
import lordano.ui.dialog.TFCMainFrame;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Handler;
import lordano.utils.ThreadPool;

public class ServerDataHandler {

	private static Category logger = Category.getInstance(ServerDataHandler.class.getName());
	
	/**
	 * May be null; every branch tests it to choose between the frame-driven path and the headless
	 * path.
	 */
	TFCMainFrame mainFrame;
	
	public ServerDataHandler(TFCMainFrame mainFrame) {
		this.mainFrame = mainFrame;
		// Captured so the anonymous listener can build inner DataRequestTask instances bound to
		// this handler through handler.new.
		final ServerDataHandler handler = this;
		// The listener is added only when the server reports no TFC registered; otherwise this
		// handler never receives server events.
		if(DataSourceServer.instance().isTFCRegistered() == false) {
			DataSourceServer.instance().addPropertyChangeListener( new PropertyChangeListener() {
				public final void propertyChange(PropertyChangeEvent evt) {
					String destination = DataSourceServer.instance().getDestination();
					
					// Events for any other destination, and any property other than DATA_RECEIVED,
					// are ignored.
					if(destination.equals(DataSourceServer.DESTINATION_OPTION_MAIN))
						if(evt.getPropertyName().equals("DATA_RECEIVED")) {
							String action = DataSourceServer.instance().getAction();
							if( action.equals(DataSourceServer.ACTION_OPTION_LOAD) ) {
								try {
									if(handler.mainFrame != null) {
										// Only failures thrown by this queuing call land in the
										// catch below; errors inside the task are caught and
										// logged by the task itself.
										ThreadPool.instance().addRequestAndWait(handler.new DataRequestTask());
									} else {
										ThreadPool.instance().addRequestAndWait(handler.new DataRequestTask());
									}

								} catch(Exception exc) {
									logger.error("Exception in the processing thread", exc);
								}
							} else 	if( action.equals(DataSourceServer.ACTION_OPTION_NOTIFY) ) {
								if(handler.mainFrame != null) {
									Handler.instance().showToaster("Received: " + DataSourceServer.instance().peekLastName());
								} else {
									logger.info("Received data: " + DataSourceServer.instance().peekLastName());
								}
							}
						}			
				}
			});	
		}	
	}
	
	/**
	 * Synchronized so two deliveries cannot interleave loading and film stack updates on the
	 * frame. Data is taken with getData, loaded and waited for, and only then does the command
	 * string act on the loaded spectra.
	 */
	private synchronized void processReceivedData() {
		
		Object data = null;

		data = DataSourceServer.instance().getData();

		// A null result from getData means nothing is pending, and the method returns without
		// effect.
		if(data != null) {	
			String title = null;
			RemoteCommandParser commandParser = null;

			try {	
				// The payload is assumed to be TransmissionData; any other type throws
				// ClassCastException, which the catch below logs.
				title =  ((TransmissionData) data).getName();
				String cmdString = ((TransmissionData) data).getCommand();
				ByteArrayInputStream bis = new ByteArrayInputStream( ((TransmissionData) data).getData());

				MeasurementLoadRunner task = null;
				if(mainFrame != null) {
					task = new MeasurementLoadRunner(mainFrame,  mainFrame.getProgress(), bis, title);
				} else { 
					task = new MeasurementLoadRunner(null, null, bis, title);
				}

				ThreadPool.instance().addRequestAndWait(task);

				// Commands are skipped when the command string is blank or the load reported an
				// error, so a failed load never starts a calculation.
				if(StringUtils.isNotBlank(cmdString) && task.hasError() == false ) {
					FilmStack filmstack = null;

					if(mainFrame != null)
						filmstack = mainFrame.getFilmstack();

					// The parser starts from the frame's current film stack, so commands change
					// the stack being displayed; headless it starts from null.
					commandParser =  new RemoteCommandParser(filmstack, title);

					if(cmdString != null) {
						if(commandParser.parseCommandString(cmdString) == true) {

							FilmStack parsedFilmstack = commandParser.getFilmstack();
							if(mainFrame != null)
								mainFrame.setFilmstack(parsedFilmstack);

							if(commandParser.isStartCalculation()) {
								DirectCalculationRunner directCalcJob = new DirectCalculationRunner(mainFrame, commandParser.isLogged(), commandParser.isCached());
								directCalcJob.setTCPServerRequest(true);
								directCalcJob.setFitDataResponse(commandParser.getFitDataRequest());
								// The cast requires the loaded data to be a single ElliSpectrum[];
								// this path has no collection handling.
								directCalcJob.setData(parsedFilmstack, (ElliSpectrum[]) task.getMeasurementData());
								ThreadPool.instance().addRequestAndWait(directCalcJob);			
							}
							
							if(commandParser.isCacheClear()) {
								// Only the CALCULATION section is cleared, and an info message
								// confirming it is queued as a result for the server.
								CacheMgr.instance().getCurrentCache().clearCache(Cache.CALCULATION);
								Runtime.getRuntime().gc();
								
								DataSourceServer.instance().addResults(ResultsMessageCreator.createInfoMessage("Cache is cleared"));
							}
							
		                    if(commandParser.isMemoryRequest()) {
		                		DataSourceServer.instance().addResults(ResultsMessageCreator.createMemoryMessage());
		                    } 
						}
					}
				}
			}
			catch(Throwable tthr) {
				logger.error("Problem processing transmitted data", tthr);
				// An error reply needs both a created parser and logging turned on; title stays
				// null if the payload cast failed.
				if(commandParser != null && commandParser.isLogged()) {
					DataSourceServer.instance().addResults(ResultsMessageCreator.createErrorDataString(title, 10, tthr.getMessage()));
				}
			}
		}
	}
	
	final class DataRequestTask implements Runnable {
		public final void run() {		 

			// With a frame, the shared synchronized path is used; otherwise the same flow runs
			// with no frame or progress bar.
			if(mainFrame != null) {
				processReceivedData();
			} else {
				
				Object data = null;

				data = DataSourceServer.instance().getData();

				if(data != null) {	
					String title = null;
					RemoteCommandParser commandParser = null;

					try {	
						title =  ((TransmissionData) data).getName();
						String cmdString = ((TransmissionData) data).getCommand();
						ByteArrayInputStream bis = new ByteArrayInputStream( ((TransmissionData) data).getData());

						MeasurementLoadRunner task = null;
						task = new MeasurementLoadRunner(null, null, bis, title);

						ThreadPool.instance().addRequestAndWait(task);

						// Unlike the frame path, the load task's error state is not checked before
						// commands are parsed.
						if(StringUtils.isNotBlank(cmdString)) {
							FilmStack filmstack = null;

							if(mainFrame != null)
								filmstack = mainFrame.getFilmstack();

							commandParser =  new RemoteCommandParser(filmstack, title);

							if(cmdString != null) {
								if(commandParser.parseCommandString(cmdString) == true) {

									FilmStack parsedFilmstack = commandParser.getFilmstack();

									if(commandParser.isStartCalculation()) {
										Object fitData = task.getMeasurementData();	
										
										// A collection is walked in iteration order, and each
										// element is cast to ElliSpectrum[]. Any other element
										// type throws and is logged by the catch below; null or
										// other data starts no calculation.
										if(fitData != null && fitData instanceof ElliSpectrum[]) {
											runCalculation(commandParser, (ElliSpectrum[]) fitData);

										} else if(fitData != null && fitData instanceof Collection<?>) {
											Iterator<?> it = ((Collection<?>) fitData).iterator();
											while(it.hasNext()) {
												runCalculation(commandParser, (ElliSpectrum[]) it.next());
											}
										}
									}
									
									if(commandParser.isCacheClear()) {
										CacheMgr.instance().getCurrentCache().clearCache(Cache.CALCULATION);
										Runtime.getRuntime().gc();
										
										DataSourceServer.instance().addResults(ResultsMessageCreator.createInfoMessage("Cache is cleared"));
									}
									
				                    if(commandParser.isMemoryRequest()) {
				                		DataSourceServer.instance().addResults(ResultsMessageCreator.createMemoryMessage());
				                    } 
								}
							}
						}
					}
					catch(Throwable tthr) {
						logger.error("Problem processing transmitted data", tthr);
						if(commandParser != null && commandParser.isLogged()) {
							DataSourceServer.instance().addResults(ResultsMessageCreator.createErrorDataString(title, 10, tthr.getMessage()));
						}
					}
				}
			}
		}
		
		/**
		 * Builds a frameless calculation from the parser's parsed film stack and flags, then
		 * queues it with addRequest rather than addRequestAndWait, as every other call here does.
		 */
		private static void runCalculation(RemoteCommandParser commandParser, ElliSpectrum[] fitData) {
			DirectCalculationRunner directCalcJob = new DirectCalculationRunner(null, commandParser.isLogged(), commandParser.isCached());
			directCalcJob.setTCPServerRequest(true);
			directCalcJob.setData(commandParser.getFilmstack(), fitData);
			directCalcJob.setFitDataResponse(commandParser.getFitDataRequest());
			ThreadPool.instance().addRequest(directCalcJob);	
		}
	}
	
}
