/*
 * Serves commands a PLC writes into the shared MprobeInlineImage, and runs the measurement,
 * calculation and writer threads those commands start and stop. The single handler reacts to
 * DATA_RECEIVED events, switches on the command code and answers through read registers followed
 * by setStatus(2). Command 71 or a restart restore must load a recipe and film stack before
 * command 50 can start a run. Every run thread field must also be null, as stopMeasurement leaves
 * it, before a new run or calibration. A MeasurementMonitor thread checks a run every five seconds
 * and can recover it or restart the server, saving state that executeRestore reloads.
 */
package lordano.io;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import net.TCPClient;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import procimg.ImageSnapshot;
import procimg.SpectrometerImage;
import procimg.SystemImage;

import tcp.net.ConstantsTCP;
import tcp.net.MasterListenerTCP;
import tcp.net.client.DataClient;
import tcp.net.client.TCPDataClient;
import tcp.net.client.UDPDataClient;
import tcp.procimg.MeasurementRequestData;
import tcp.procimg.MeasurementScale;
import tcp.procimg.MprobeInlineImage;
import tcp.utils.DataUtilsTCP;
import tcp.utils.PropertiesLoaderPLC;
import tcp.utils.PropertiesLoaderRestart;
import tcp.utils.ResultsFilter;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Store.DbManager;
import lordano.utils.ComputerReboot;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;

/**
 * Work enters through several paths that all read and replace the run fields below:
 * updateFilmstack, which replaces the film stack that command 50 later clones; the PLC command
 * listener built in the constructor; the public startListener, executeRestore, connectClient and
 * setPort calls; and the two monitor threads.
 */
public class TCPServerPLCHandler implements CalculationCallbackIF {
	

	private static Category logger = Category.getInstance(TCPServerPLCHandler.class.getName());
	//
	private FilmStack filmStack;
	/**
	 * Recipe from the last successful parse. Runs and calibrations are handed clones of it, so a
	 * later command 71 replaces this field rather than the document a running thread holds.
	 */
	private Document recipeDoc;
	/**
	 * Set only together with a successful parse. Command 72 returns it, and saveRestartState
	 * stores it so restoreRestartState can load the same recipe after a restart.
	 */
	private String recipeName;
	//
	private int port =  ConstantsTCP.DEFAULT_PORT;
	/**
	 * Runner of the current run or calibration. stopMeasurement, command 50 and the calibration
	 * measurement_done listener set it to null, and commands 93 and 95 succeed only while it is
	 * non-null.
	 */
	private TCPMeasurementRunnerPLC measurementRunner;
	/**
	 * Replaced by initMeasurementReceptor whenever MesManagerGeneral is rebuilt, and passed to
	 * every runner created afterwards.
	 */
	private MeasurementInterface measurementReceptor;
	/**
	 * Set by commands 52 and 53 and cleared by command 50. The receptor listener answers
	 * measurement_done to the PLC only while it is true.
	 */
	private boolean calibrationMode;
	//
	//
	private static TCPServerPLCHandler instance;

	/**
	 * Replaced by every startListener call. ListenerMonitor polls isListening on whichever
	 * instance is current.
	 */
	MasterListenerTCP listener;
	private final boolean initialized;
	/**
	 * Created on the first startListener call only, so restarts made by the monitor itself do not
	 * start a second monitor thread.
	 */
	private ListenerMonitor listenerMonitor;
	//
	private TCPClient analogClient;
	//
	private DataClient dataClient;
	/**
	 * PLCWriterDAC when outputType is 50, and PLCTCPWriter for every other type. It is built by
	 * startMeasurement, stopped and nulled by stopMeasurement, and read by MeasurementMonitor for
	 * its counters.
	 */
	private PLCWriter plcWriter;
	/**
	 * Last duty accepted by command 55, starting at 100. Command 54 reports this cached value
	 * instead of querying the device.
	 */
	private byte dutyCycle;
	/**
	 * Kept so ListenerMonitor restarts the listener on the same address; null means the local
	 * host.
	 */
	private String ipAddress;
	/**
	 * Loop condition of MeasurementMonitor. startMeasurementListener sets it, and
	 * stopMeasurement(true) or a failed recovery clears it, after which the monitor ends once its
	 * current pass completes.
	 */
	private boolean listening;
	/**
	 * While non-null it blocks commands 50, 52 and 53 and the direct read of command 56, even if
	 * the thread has ended. Only stopMeasurement(true) clears it, so recovery through
	 * stopMeasurement(false) keeps the same monitor.
	 */
	private Thread listenerThread;
	/**
	 * Like listenerThread, any non-null value blocks a new start. stopMeasurement always nulls
	 * this field along with writerThread and calcControllerThread, whatever else fails.
	 */
	private Thread measurementThread;
	private Thread writerThread;
	private Thread calcControllerThread;
	/**
	 * One controller per run, shared with the runner through setController and run on
	 * calcControllerThread.
	 */
	private CalculationController calcController;
	/**
	 * 50 for analog, 51 for TCP and 52 for any other configured type; it stays 0 when
	 * data_output_type is missing. Every code path treats 0 like 52: a UDP client, the TCP writer,
	 * no client check on start, and light intensity set through the spectrometer.
	 */
	private int outputType;
	//
	//Private constructor
	private TCPServerPLCHandler(){
		//
		MprobeInlineImage.getInstance().setMaster(true);
		//
		final TCPServerPLCHandler self = this;
		// The listener sees every property change of the image but acts only on DATA_RECEIVED,
		// handling one command code per event.
		MprobeInlineImage.getInstance().addPropertyChangeListener(new PropertyChangeListener(){

			@Override
			public final void propertyChange(PropertyChangeEvent ev){	
						
				logger.info("Property change received: " + ev.getPropertyName());
				
				// Most branches answer at once. A successful calibration (52, 53), an analog PWM
				// write (55) and a connected test DAC (73) are answered later by the receptor or
				// FPGA listeners, and unknown codes get no answer.
				if("DATA_RECEIVED".equals(ev.getPropertyName())){
					//
					TCPServerPLCHandler.this.logger.debug("Processing request");
					//
					//register 0 holds the command code, register 13 the error code; the response goes to the command's own register
					Integer code = (Integer) MprobeInlineImage.getInstance().getWriteRegisters(0);
					// Any exception escaping a branch, such as a bad cast or a malformed register
					// value, ends in the catch below with error 7 and a status send. The command's
					// own register is not written there.
					try{
						//
						if(code == null){
							//
							return;
						}
						logger.info("Received Command code=" + code);
						// Switching on the Integer unboxes it, so the null check above has to come
						// first.
						switch(code){
						//
						case 50://start measurement
							//
							calibrationMode = false;//was an calibration executed?
							//
							boolean clientError = (outputType == 50 && (analogClient == null || !analogClient.isClientConnected())) ||
								(outputType == 51 && (dataClient == null || !dataClient.isClientConnected()));
							//
							if(clientError){
								//
								self.logger.debug("Data client is not connected");
								// Only the analog and TCP output types need a connected client, so
								// for 52 or 0 this check never fails. Error 11 matches the
								// connection problem code used by command 55.
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 11);
								MprobeInlineImage.getInstance().addReadRegisters(50, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								break;
							}
							//
							if(self.recipeDoc == null || self.filmStack == null){
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 8);
								// No recipe or film stack is loaded yet, so command 71 has to
								// succeed before a start.
								MprobeInlineImage.getInstance().addReadRegisters(50, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								break;
							}
							// The run gets its own copies of recipe and stack, leaving the fields
							// free for later loads and for recovery, which clones them again.
							Document docClone = null;
							FilmStack fsClone = null;
							//
							if((self.measurementRunner != null && self.measurementRunner.isAlive()) ||
									(self.measurementThread != null) ||
									(self.listenerThread != null)){
								//
								logger.warn("Measurement was not stopped or have not completed. Cannot restart at this time - please try again");
								// A leftover thread field blocks the start even when its thread
								// has finished. Command 51 clears them all through
								// stopMeasurement(true).
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 8);
								MprobeInlineImage.getInstance().addReadRegisters(50, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								break;
							}
							else{
								//
								try{
									//
									fsClone = (FilmStack) self.filmStack.clone();
									docClone = (Document) self.recipeDoc.clone();
									//
									
									ThreadExecutor.getInstance();//this will initialize static instances
									// Creating the ThreadExecutor and ResultsFilter singletons
									// here means they exist before any run thread uses them. A
									// one-second pause follows before the threads start.
									ResultsFilter.getInstance();
									//
									Thread.sleep(1000);
								}catch(Exception ex){
									//
									logger.error("Problem creating clones of recipe and filmstack",ex);
									MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 8);
									MprobeInlineImage.getInstance().addReadRegisters(50, (byte) 1);
									MprobeInlineImage.getInstance().setStatus((byte) 2);
									break;
								}
								// startMeasurement returns false when no spectrometer is connected
								// even after rebuilding MesManagerGeneral, or when building or
								// starting any thread throws.
								self.measurementRunner = null;
								if(!self.startMeasurement(fsClone, docClone)){
									//
									logger.error("*********** Problem starting the measurement**********");
									MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 7);
									MprobeInlineImage.getInstance().addReadRegisters(50, (byte) 1);
									MprobeInlineImage.getInstance().setStatus((byte) 2);
									break;
								}
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
								// Success is reported before the monitor starts, and the monitor's
								// first check comes five seconds later.
								MprobeInlineImage.getInstance().addReadRegisters(50, (byte) 0);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								self.startMeasurementListener();
							}
							
							break;
						// Stops the run, writer, controller and monitor. The finally block in
						// stopMeasurement nulls the thread fields even when it reports failure.
						case 51://stop measurement
							self.logger.debug("Entered: Stopping the measurement");
							//
							boolean res;
							if(!(res = self.stopMeasurement(true))){
								//
								logger.warn("Problem stopping measurement and related thread - need to restartb the server");
								// Failure sets register 11 to 3 and register 12 to 0 on top of the
								// usual error 7.
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 7);
								MprobeInlineImage.getInstance().addReadRegisters(51, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								MprobeInlineImage.getInstance().addReadRegisters(11, (byte) 3);
								MprobeInlineImage.getInstance().addReadRegisters(12, (byte) 0);
								break;
							}
							MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
							MprobeInlineImage.getInstance().addReadRegisters(51, (byte) 0);
							MprobeInlineImage.getInstance().addReadRegisters(12, (byte) 0);
							MprobeInlineImage.getInstance().setStatus((byte) 2);
							self.logger.debug("Measurement stop executed");
						
							break;
						//
						case 52://calibration step 1
							//
							self.calibrationMode = true;
							//
							if((self.measurementRunner != null && self.measurementRunner.isAlive()) ||
									(self.measurementThread != null) ||
									(self.listenerThread != null)){
								//
								logger.error("Calibration Step# 1- Failed. Please stop the measurement and try again");
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 8);
								MprobeInlineImage.getInstance().addReadRegisters(52, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								break;
							}
							// The calibration runner is built from the recipe alone and queued on
							// ThreadPool instead of getting measurementThread, so only
							// measurementRunner marks it busy. The PLC gets its answer from the
							// receptor's measurement_done listener.
							Document docCalibrationClone = null;
							//
							if((docCalibrationClone = self.createCalibrationRecipe(1)) != null){
								//
								self.measurementRunner = new TCPMeasurementRunnerPLC(measurementReceptor,docCalibrationClone);
								//
								ThreadPool.instance().addRequest(measurementRunner);
								//
							}
							else{
								//
								self.logger.error("Calibration step 1 - measurement recipe is not available");
								// createCalibrationRecipe gives null only when no recipe is loaded
								// or building the copy throws.
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 8);
								MprobeInlineImage.getInstance().addReadRegisters(52, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								break;
							}
							
							break;
						//
						case 53://calibration step 2
							//
							self.calibrationMode = true;
							//
							if((self.measurementRunner != null && self.measurementRunner.isAlive()) ||
									(self.measurementThread != null) ||
									(self.listenerThread != null)){
								//
								logger.error("Calibration Step# 1- Failed. Please stop the measurement and try again");
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 8);
								MprobeInlineImage.getInstance().addReadRegisters(53, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								break;
							}
							// Step 2 always marks its recipe ready, so it fails for the same
							// reasons as step 1, apart from a missing calibration sample.
							Document docShortClone = null;
							//
							if((docShortClone = self.createCalibrationRecipe(2)) != null){
								//
								self.measurementRunner = new TCPMeasurementRunnerPLC(measurementReceptor,docShortClone);
								//
								ThreadPool.instance().addRequest(measurementRunner);
								//
							}
							else{
								//
								self.logger.debug("Calibration step 2 - measurement recipe is not available");
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 8);
								MprobeInlineImage.getInstance().addReadRegisters(53, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								break;
							}
							
							break;
						//
						case 54://PWM read current duty 
							//
							//
							if(self.analogClient != null && self.analogClient.isClientConnected()){
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
								// The connected case returns the cached dutyCycle without sending
								// a request to the FPGA.
								MprobeInlineImage.getInstance().addReadRegisters(54, self.dutyCycle);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
							else{
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
								// Without a connected analog client, register 54 gets 1 while
								// register 13 still reports 0.
								MprobeInlineImage.getInstance().addReadRegisters(54, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
							
							break;
						//
						case 55://Received PWM Duty Cycle register - write PWM value
							//
							//
							byte duty = (Byte) MprobeInlineImage.getInstance().getWriteRegisters(55);
							// Unboxing a null or a non-Byte value throws here, and the outer catch
							// answers with error 7.
							logger.debug("Duty= " + duty + " Prfeparing to send to FPGA");
							//
							//
							boolean deviceFound = false;
							//
							if(self.outputType == 50){
								// Analog output needs the FPGA client; every other type needs a
								// first spectrometer. An empty spectrometer array throws into the
								// outer catch.
								deviceFound = self.analogClient != null && self.analogClient.isClientConnected();
							}
							else{
								//
								SpectrometerHdw [] instruments = MesManagerGeneral.instance().getSpectrometers();
								//
								deviceFound = (instruments != null && instruments[0] != null);
								
							}
							
							// dutyCycle is cached once the request is issued, before the FPGA
							// confirms it on the analog path.
							if(deviceFound){
								//
								if(self.outputType == 50){
									//
									short deviceIndex = 0;//one channel
									final int freq = 1000;
									//
									//Copy parameters into byte array for sending to FPGA: channel, frequency (2 bytes), duty
									byte [] data = new byte[4];
									//
									data[0] = (byte) deviceIndex;
									//
									//
									byte [] fval = DataUtilsTCP.shortToRegister((short)freq);
									// shortToRegister splits the fixed frequency into the two
									// bytes stored at data[1] and data[2], in the order that
									// method returns them. data[0] is channel 0 and data[3] is the
									// duty.
									data[1] = fval[0];
									data[2] = fval[1];
									data[3] = duty;
									//
									logger.debug("PWM request Channel=" + deviceIndex + ", Duty =" + duty + " Frequency= " + freq);
								
									//
									//
									final ImageSnapshot snapshot = SystemImage.getInstance().getSnapshot();
									//
									snapshot.getSpectrometerImage().getPWM().setWriteData(data);
									//
									self.analogClient.sendRequest(21,snapshot.getSpectrometerImage().getIndex());
									//
									self.logger.debug("PWM request sent");
									//
									self.logger.debug(" Channel=" + deviceIndex + ", Duty =" + duty + " Frequency= " + freq);
								}
								else{
									//
									SpectrometerHdw [] instruments = MesManagerGeneral.instance().getSpectrometers();
									// The non-analog path sets the intensity through the first
									// spectrometer's adapter and answers at once. The analog path
									// leaves the answer to the FPGA listener's handling of request
									// 21.
									if(instruments != null && instruments[0] != null){
										//
										((LightControllerINF) instruments[0].getAdapter()).setIntensity(duty);
										MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
										MprobeInlineImage.getInstance().addReadRegisters(55, (byte) 0);
										MprobeInlineImage.getInstance().setStatus((byte) 2);
									}
								}
								
								//
								self.dutyCycle = duty;
							}
							else{
								//
								logger.debug("FPGA not found connected");
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 11);//connection problem
								MprobeInlineImage.getInstance().addReadRegisters(55, (byte) 1);//notify
								MprobeInlineImage.getInstance().setStatus((byte) 2);//initiate the send
							}
							
							break;
						//	
						case 56://read maximum signal value
							//
							float maxLevel = 0F;
								
							//
							if((self.measurementRunner != null && self.measurementRunner.isAlive()) ||
									(self.measurementThread != null) ||
									(self.listenerThread != null)){
								//
								if(self.measurementRunner != null && self.measurementRunner.isAlive()){
									//
									maxLevel = self.measurementRunner.getMaxValue();
									// With a live runner, the runner's latest maximum is sent cut
									// to an int, so 1234.7 becomes 1234.
									logger.info("Latest Maximum signal value=" + maxLevel);
									MprobeInlineImage.getInstance().addReadRegisters(56, (int)maxLevel);
									MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
									MprobeInlineImage.getInstance().setStatus((byte) 2);
									break;
								}
								else{
									//
									MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 8);
									// Thread fields left over from a stopped run block the direct
									// read with error 8.
									MprobeInlineImage.getInstance().addReadRegisters(56, (byte) 1);
									MprobeInlineImage.getInstance().setStatus((byte) 2);
									break;
								}
							}
							//
							SpectrometerHdw[] spectrometers = MesManagerGeneral.instance().getSpectrometers(); 
							// In the idle case the first spectrometer is read nine times, keeping
							// only the last maximum and raising a negative one to 0, so readings
							// ending at -5 send 0.
							if(spectrometers != null && spectrometers.length > 0){
								//
								//Just take the first spectrometer
								//
								for(int i = 0; i < 9; i++){
									
									float[] spectData = spectrometers[0].measure(3);
									maxLevel = UtilsLeo.max(spectData);
									if(maxLevel < 0){
										maxLevel = 0;
									}
								}
								logger.info("Maximum signal value=" + maxLevel);
								MprobeInlineImage.getInstance().addReadRegisters(56, (int)maxLevel);
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
							else{
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 10);
								// Error 10 marks that no spectrometer is available.
								MprobeInlineImage.getInstance().addReadRegisters(56, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
							break;
						case 57://scale range update: succeeds when the scale is stored
							//
							if(MprobeInlineImage.getInstance().getWriteRegisters(57) != null){
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
								// Succeeds whenever write register 57 holds anything.
								// saveRestartState later reads that value as a MeasurementScale.
								MprobeInlineImage.getInstance().addReadRegisters(57, (byte) 0);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
							else{
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 8);
								MprobeInlineImage.getInstance().addReadRegisters(57, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
							break;
						//
						case 58:
							//
							Byte registerValue = (Byte) MprobeInlineImage.getInstance().getWriteRegisters(58);
							if(registerValue != null){
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
								// Success writes only register 13; register 58 itself gets no 0.
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
							else{
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 8);
								MprobeInlineImage.getInstance().addReadRegisters(58, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
							break;
						//
						case 71://load  recipe by name
							//
							//
							String recipeName = (String) MprobeInlineImage.getInstance().getWriteRegisters(71);
							//
							if(self.measurementRunner != null && self.measurementRunner.isAlive()){
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 9);
								// A live runner blocks the load with error 9. A finished runner
								// does not, since only isAlive is tested.
								MprobeInlineImage.getInstance().addReadRegisters(71, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
							else if(self.prepareRecipe(recipeName)){
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
								// prepareRecipe fails when the recipe is missing or does not
								// parse, or when its film stack is missing or lacks calculation or
								// display parameters. In the last two cases recipeDoc and
								// filmStack have already been replaced.
								MprobeInlineImage.getInstance().addReadRegisters(71, (byte) 0);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
							else{
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 8);
								MprobeInlineImage.getInstance().addReadRegisters(71, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
							
							break;
						//
						case 72://return the name of the recipe 
							//
							//
							if(StringUtils.isNotEmpty(self.recipeName)){
								//
								MprobeInlineImage.getInstance().addReadRegisters(72, self.recipeName);
								// The recipe name is written as a string into register 72, with
								// error 0.
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
							else{
								//
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 8);
								MprobeInlineImage.getInstance().addReadRegisters(72, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
							
							break;
						//
						case 73://test DAC: three bytes
							//
							//
							byte [] tdac = (byte []) MprobeInlineImage.getInstance().getWriteRegisters(73);
							//
							if(tdac == null || tdac.length != 3){
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 8);
								// The test DAC needs exactly three bytes; any other length or a
								// missing value gives error 8.
								MprobeInlineImage.getInstance().addReadRegisters(73, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								break;
								
							}
							else{
								// When the analog client is connected no answer is sent here. The
								// FPGA listener writes 0 into register 73 on the next
								// data_ready_property event while register 0 still holds 73.
								self.sendTestDac(tdac);
							}
							
							break;
						//
						case 93://update thickness: name, value, unit
							//
							//
							boolean res2 = false;
							// Expects three strings: name, value and channel. For example
							// {"Oxide","105.5","1"} updates Oxide to 105.5 on channel 1. A missing
							// array, a shorter one, or text that does not parse throws into the
							// outer catch.
							String [] uparams = (String []) MprobeInlineImage.getInstance().getWriteRegisters(93);
							String sparam = uparams[0];
							float flevel = Float.parseFloat(uparams[1]);
							byte channel = Byte.parseByte(uparams[2]);
							//
							if(self.measurementRunner != null){
								// Without a runner the update fails with error 7.
								res2 = self.measurementRunner.updateThickness(sparam,flevel,channel);
							}
							//
							if(res2){
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								MprobeInlineImage.getInstance().addReadRegisters(93, (byte) 0);
							}
							else{
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 7);
								MprobeInlineImage.getInstance().addReadRegisters(93, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								logger.error("Failed to update the thickness " + sparam + ":" + flevel);
							}
							
							break;
						//
						case 90://connect data output client: "address:port"
							//
							//
							
							String settingString = (String) MprobeInlineImage.getInstance().getWriteRegisters(90);
							//
							//
							int index = settingString.indexOf(':');
							// Expects host and port split at the first colon, so "host:5000"
							// connects to host on port 5000. Without a colon, indexOf gives -1,
							// substring throws and the outer catch answers error 7. The local port
							// shadows the field used by startListener.
							String sip = settingString.substring(0, index);
							//
							//add port
							int port = Integer.parseInt(settingString.substring(index + 1));
							//
							logger.info("Preparings to connect client: IP=" + sip + ":" + String.valueOf(port));
							//
							boolean result2 = 	self.connectClient(sip, port);
							
							// connectClient keeps a client that is already connected, so in that
							// case this succeeds without switching to the new address.
							if(result2){
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								MprobeInlineImage.getInstance().addReadRegisters(90, (byte) 0);
							}
							else{
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 7);
								MprobeInlineImage.getInstance().addReadRegisters(90, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								logger.error("Failed to connect client: IP=" + sip + ":" + String.valueOf(port));
							}
							//
							break;

						//
						case 92://returns IDs in a string delimited by comma
							//
							//
							if(self.filmStack != null){
								//
								ArrayList<String> idList = self.filmStack.getDisplayedNames(); 
								//
								if(idList == null || idList.isEmpty()){
									//
									MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 7);
									// A film stack with no displayed names gives error 7.
									MprobeInlineImage.getInstance().addReadRegisters(92, (byte) 1);
									MprobeInlineImage.getInstance().setStatus((byte) 2);
									break;
								}
								//
								//Convert to comma separated byte array
								byte [] dataArray = null;
								//
								final int size = idList.size();
								for(int i =0; i < size; i++){
									//
									String name = idList.get(i);
									// Names are joined with a comma between them and none at the
									// end, so ["A","B"] gives the bytes of "A,B". getBytes uses
									// the platform default charset, and ArrayUtils.addAll accepts
									// the initial null array.
									dataArray = ArrayUtils.addAll(dataArray, name.getBytes());
									if(i + 1 < size){
										//
										dataArray = ArrayUtils.add(dataArray,(byte)',');
									}
								}
								//
								//
								MprobeInlineImage.getInstance().addReadRegisters(92, dataArray);
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);//put error to local image and reset error mode
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
							else{
								//
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 8);
								MprobeInlineImage.getInstance().addReadRegisters(92, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
							
							break;
						//
						case 94://default thickness measure units
							//
							//
							byte uc = (byte) Thickness.defaultUnit();
							// The default thickness unit code is narrowed to a byte for register
							// 94.
							MprobeInlineImage.getInstance().addReadRegisters(94, uc);
							MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);//put error to local image and reset error mode
							MprobeInlineImage.getInstance().setStatus((byte) 2);
							break;
						//
						case 95://calculation conditions
							//
							//
							String propertyString = (String) MprobeInlineImage.getInstance().getWriteRegisters(95);
							//
							try {
								//
								Document doc;
								//
								SAXBuilder parser =  new SAXBuilder();
								//no external entities in the XML coming from the PLC
								parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
								parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								//
								if((doc = parser.build(new StringReader(propertyString)) )!= null){
									//
									Element root = null;
									//
									List contents = doc.getContent();
									// The first content node is taken as the root, and its name
									// must be Calculation_Conditions. A first node that is not an
									// element throws ClassCastException, which this catch does not
									// handle, so the outer catch answers error 7 after the finally
									// block sends status.
									root = (Element) contents.get(0);
									//
									String name = root.getName();
									//
									if(name.equals("Calculation_Conditions")){
										//
										if(self.measurementRunner != null){
											//
											self.measurementRunner.parseCalculationProperties(root, true);
											// Conditions are applied to the current runner object;
											// without one the answer is error 3.
											MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
											MprobeInlineImage.getInstance().addReadRegisters(95, (byte) 0);
										}
										else{
											//
											logger.error("Problem processing calculation properties - no measurement is active");
											MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 3);
											MprobeInlineImage.getInstance().addReadRegisters(95, (byte) 1);
										}
										
									}
									else{
										//
										MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 8);
										MprobeInlineImage.getInstance().addReadRegisters(95, (byte) 1);
									}
								}
								
							} catch(JDOMException | LordaNoException | NullPointerException ex) {
								//
					
								logger.error("Problem parsing calculatiojn properties element", ex);
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 8);
								MprobeInlineImage.getInstance().addReadRegisters(95, (byte) 1);
								
							}
							finally{
								// Status is sent on every path through this command, including
								// parse failures caught here.
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
							
							break;
						//
						case 120://shutdown
							//
							//
							self.logger.info("shut down processing");
							Byte restartByte1 = (Byte) MprobeInlineImage.getInstance().getWriteRegisters(120);
							
							if(restartByte1 != null){
								self.logger.info("Got shut-down byte:" + restartByte1);
							}
							else{
								self.logger.info("No shut-down byte");
							}
							
							// Only 0 and 1 are accepted. The PLC is answered before ComputerReboot
							// starts on its own thread with that byte.
							if(restartByte1 != null && (restartByte1.byteValue() == 0 || restartByte1.byteValue() == 1)){								
								
								self.logger.info("Starting shutdown execution");
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								MprobeInlineImage.getInstance().addReadRegisters(120, (byte) 0);
								Thread th2 = new Thread(new ComputerReboot(restartByte1.byteValue()));
								th2.start();
								
							}
							else{
								//
								self.logger.info("shut down byte not correct");
								if(restartByte1 == null){
									//
									self.logger.info("shut down byte is null");
								}
								else{
									//
									self.logger.info("shut down byte=" + restartByte1.toString());
								}
								// A missing byte or any other value is refused with error 8.
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 8);
								MprobeInlineImage.getInstance().addReadRegisters(120, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
							
							
							break;
						//
						case 121://restart server
							//
							//
							self.logger.info("Restart server processing");
							//
							if(self.restartServer(true)){
								//Acknowledge command - return success
								self.logger.info("Starting server Restart execution");
								// By the time this answer is written, restartServer(true) has
								// already stopped the run, closed the spectrometers and started
								// the restart thread.
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								MprobeInlineImage.getInstance().addReadRegisters(121, (byte) 0);
							}
							else{
								//
								self.logger.info("Server Restart is failed");
								// It fails when PLCServerRestart.isFileExist is false, and nothing
								// is stopped in that case.
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 7);
								MprobeInlineImage.getInstance().addReadRegisters(121, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
							
							break;
						default: 
							break;
						}
					}catch(Exception ex){
						//
						MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 7);
						MprobeInlineImage.getInstance().setStatus((byte) 2);
						self.logger.error("Exception during request handling",ex);
						
					}	
					
				}
				
			}

			
		});
		//
		//
		this.initMeasurementReceptor();
		//
		final String type = PropertiesLoaderPLC.getInstance().getProperty("data_output_type");
		//
		if(type != null){
			// Maps "analog" to 50, "tcp" to 51 and any other value to 52. When the property is
			// absent, outputType keeps 0.
			switch(type){
			//
			case "analog":
				//
				this.outputType = 50;
				
				break;
			case "tcp": 
				//
				this.outputType = 51;
				
				break;
			default:
				//
				this.outputType = 52;
				break;
			}
		}
		//
		MprobeInlineImage.getInstance().setDataOutputType(this.outputType);
		//
		this.initialized = true;
		
		this.dutyCycle = 100;
	}
	//
	public static TCPServerPLCHandler getInstance(){
		//
		if(TCPServerPLCHandler.instance == null){
			//
			TCPServerPLCHandler.instance = new TCPServerPLCHandler();
		}
		// Created on the first call, which also registers the command listener and the measurement
		// receptor.
		return TCPServerPLCHandler.instance;
	}
	
	/**
	 * Connects the output client for outputType. An address that is null or one character long
	 * returns false, and a client that is already connected is kept and returns true.
	 */
	public boolean connectClient(String serverAddress, int port){
		//
		boolean result = true;
		//
		if(serverAddress == null || serverAddress.length() <= 1){
			//
			return false;
		}
		switch(this.outputType){
		//
		case 50://analog output
			//
			if(this.analogClient == null || !this.analogClient.isClientConnected()){//connect
				//
				result = this.connectFpga(serverAddress, port);
				// A failed FPGA connection drops the client, so commands 50 and 54 see it as
				// missing.
				if(!result){
					//
					this.analogClient = null;
				}
				
			}
			
			break;
		case 51://TCP output
			//
			if(this.dataClient == null || !this.dataClient.isClientConnected()){//connect
				//
				this.dataClient = new TCPDataClient(serverAddress, port);
				// For TCP and UDP the result is what isClientConnected reports right after
				// connect. A client that failed stays in the field and is replaced on the next
				// call.
				this.dataClient.connect();
				result = this.dataClient.isClientConnected();
			}
			
			
			break;
		default://UDP output
			//
			if(this.dataClient == null || !this.dataClient.isClientConnected()){//connect
				//
				this.dataClient = new UDPDataClient(serverAddress, port);
				this.dataClient.connect();
				result = this.dataClient.isClientConnected();
			}
			
			
			
			break;
		}
		return result;
		
	}
	//
	//
	@Override
	public void updateFilmstack(FilmStack stack) {
		//
		this.filmStack = stack;
		
	}

	/**
	 * Only listeners created by later startListener calls use the new port; a running listener
	 * keeps its own.
	 */
	public void setPort(int port){
		//
		this.port = port;
	}
	//
	private boolean loadRecipe(String value){
		//
		boolean success = false;
		// Looks the name up in the Measurement_recipe store and parses it without validation.
		// recipeDoc and recipeName change only after a successful parse, and an empty name, a
		// missing item or any exception returns false.
		String recipeName = value;
		boolean contained = false;

		if(StringUtils.isNotEmpty(recipeName) && 
				DbManager.instance().containsItem("Measurement_recipe",recipeName)){
			//
			contained = true;				
		}

		try {
			//
			String recipeString = null;
			//
			if(contained && (recipeString = (String) DbManager.instance().getItem("Measurement_recipe",value)) != null){
				//
				this.recipeDoc = new SAXBuilder(false).build(new StringReader(recipeString));
				this.recipeName = value;
				success = true;
			}

		} catch (Exception e) {
			logger.error("Problem loading Measurement recipe: " + value ,e);
			success = false;
		} 
		return success;
	}
	//
	private static FilmStack loadFilmStack(Document recipeXml){
		//
		FilmStack stack = null;
		// Reads the film stack name from the recipe root's filmstack child and fetches it from the
		// Filmstack store. A missing filmstack element or any exception gives null.
		try{
			Element root = recipeXml.getRootElement();
			Element filmstackElement = root.getChild("filmstack");
			if(filmstackElement != null){
				//get filmstack name
				String fsName = filmstackElement.getChildTextTrim("name");
				//get filmstack
				stack = (FilmStack) DbManager.instance().getItem("Filmstack", fsName); 
			}
			
			
		}catch(Exception ex){
			//
			logger.error("Problem loading filmstack from the recipe: ", ex);
			stack = null;
		}
		return stack;
	}
	
	/**
	 * Loads the recipe, then its film stack, and succeeds only when the stack has both calculation
	 * and display parameters.
	 */
	private boolean prepareRecipe(String recipeName){
		//
		boolean success = false;
		try{
			//
			if(this.loadRecipe(recipeName)){
				//
				this.filmStack = TCPServerPLCHandler.loadFilmStack(this.recipeDoc);
				if(this.filmStack != null && 
						this.filmStack.hasCalcParameters() && this.filmStack.hasDisplayParameters() ){
					success = true;
				}
			}
		}catch(Exception ex){
			//
			success = false;
			logger.error("Exception during measurement recipe verification",ex);

		}
		return success;
	}
	/**
	 * Builds a calibration copy of the loaded recipe through MesRecipeParser with the calibration
	 * flag on. Step 1 is named first_step and takes its film stack name from the default
	 * calibration sample; any other step is named second_step. It returns null only when no recipe
	 * is loaded or something throws. When step 1 finds no default sample, the parser's document is
	 * not fetched and the clone passed to setRecipe is returned.
	 */
	private Document createCalibrationRecipe(int step){
		
		Document shortRecipe = null;
		boolean recipeReady = false;
		if(this.recipeDoc != null){
			
			try{
				shortRecipe = (Document) this.recipeDoc.clone();
				//Set the parser parameters: 
				final MesRecipeParser p = new MesRecipeParser();
				p.setRecipe(shortRecipe);
				
				//set short measurement mode
				p.setProperty(RecipeConstantsIF.CALIBRATION_XML_FLAG_INT, "true");
				if(step == 1){
					//
					p.setProperty(RecipeConstantsIF.CALIBRATION_XML_NAME_INT, "first_step");
					//set wafer title from the default calibration sample
					final String defaultWafer = MesManagerGeneral.instance().getDefaultCalibrationSample();
					if(StringUtils.isNotBlank(defaultWafer)){
						p.setProperty(RecipeConstantsIF.FILMSTACK_XML_NAME_INT, defaultWafer);
						recipeReady = true;
					}
				}
				else{
					//
					p.setProperty(RecipeConstantsIF.CALIBRATION_XML_NAME_INT, "second_step");
					recipeReady = true;
				}
				
				//
				if(recipeReady){
					shortRecipe = p.getRecipeDoc();
				}
			
			}catch(Exception ex){
				//
				logger.error("Problem creating Calibration recipe",ex);
				shortRecipe = null;
			}
		}
		return shortRecipe;
	}
	//
	private boolean recoverMeasurement(){
		//
		logger.info(" recovery from the problem started: restarting measurement");
		// Restarts a run that fell behind: it stops the run threads but not the monitor, shuts
		// down the calculation pool, waits up to five one-second polls for it to end, then starts
		// a new run from fresh clones. Register 11 is set to 1 after a successful restart and to 3
		// on any failure, which also returns false.
		boolean result = true;
		try{
			//
			//1. Reset measurement state: write readable register and exit measurement
			//
			MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 12);
			MprobeInlineImage.getInstance().addReadRegisters(11, (byte) 50);
			//
			this.stopMeasurement(false);//does not clear listener
			//
			ThreadPoolExecutor threadpool = ThreadExecutor.getInstance().getThreadPool();
			// Clearing the queue first leaves shutdownNow only running tasks to interrupt.
			threadpool.getQueue().clear();
			threadpool.shutdownNow();
			int threadCount = 0;
			//
			while(!threadpool.isTerminated() && threadCount < 5){
				//
				Thread.sleep(1000);
				threadCount++;
				logger.info("Waiting for termination of the Calculation Thread Pool");
			}	
			//2. If calculation threads terminated and measurement threads stopped try to restart measurement
			//
			if(threadpool.isTerminated()){
				//
				MprobeInlineImage.getInstance().addReadRegisters(11, (byte) 4);
				// stopMeasurement(false) has nulled the runner, so this branch is normally taken.
				// The monitor thread is kept, so startMeasurementListener is not called again.
				if(this.measurementRunner == null ||
						(!this.measurementRunner.isAlive() && this.measurementThread == null)){
					//try to restart
					Document recipe = (Document) this.recipeDoc.clone();
					FilmStack fst = (FilmStack) this.filmStack.clone();
					ThreadExecutor.getInstance();
					ResultsFilter.getInstance();
					//
					if(this.startMeasurement(fst, recipe)){
						MprobeInlineImage.getInstance().addReadRegisters(11, (byte) 1);
						MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
					}
					else{
						MprobeInlineImage.getInstance().addReadRegisters(11, (byte) 3);
						logger.error("Measurement restart failed during recovery");
						result = false;
					}
				
				}
				
			}
			else{
				//
				MprobeInlineImage.getInstance().addReadRegisters(11, (byte) 3);
				logger.error("Calculation Thread Pool did not terminate correctly - cannot restart the measurement");
				result = false;
			}
			
			
		}
		catch(InterruptedException ex){
			//
			result = false;//
			MprobeInlineImage.getInstance().addReadRegisters(11, (byte) 3);
			logger.error("Problem during recovery action: restart ", ex);
		} catch (CloneNotSupportedException e) {
			// 
			result = false;//
			MprobeInlineImage.getInstance().addReadRegisters(11, (byte) 3);
			logger.error("Problem during recovery action: restart ", e);
		}
		catch(Exception e){
			//
			result = false;//
			MprobeInlineImage.getInstance().addReadRegisters(11, (byte) 3);
			logger.error("Problem during recovery action: restart ", e);
		}
		//
		return result;
	}
	//
	//
	public boolean executeRestore(){
		//
		boolean result = true;
		
		//checks whether data from previous server restart exists and restores into previous condition if this is requested;
		try{
			//
			logger.info("Checking server restore");
			// Restores only when the restart file exists and restore_and_continue is true. It
			// reloads recipe and scales, then restarts the run and its monitor if
			// measurement_active was saved as true. The file is deleted in every case, so each
			// saved state is restored at most once. False comes back only when the restarted run
			// fails to start; a failed recipe or scale restore still returns true.
			if(PropertiesLoaderRestart.isFileExist() &&
					Boolean.parseBoolean(PropertiesLoaderPLC.getInstance().getProperty("restore_and_continue"))){				
			
				//
				//Restore server
				if(this.restoreRestartState()){
					//
					logger.info("Trying to restore server status");
					String property = PropertiesLoaderRestart.getInstance().getProperty("measurement_active");
					//
					if(Boolean.parseBoolean(property)){
						//
						if(this.filmStack != null && this.recipeDoc != null){
							//
							result = this.startMeasurement((FilmStack)this.filmStack.clone(), (Document) this.recipeDoc.clone());
							if(result){
								//
								this.startMeasurementListener();
							}
						}
						
					}
				}
			
			}
			
		}catch(CloneNotSupportedException ex){
			//
			logger.error("Problem restore server state after restart",ex);
			
		}
		finally{
			//always delete the file after the server restart
			if(PropertiesLoaderRestart.isFileExist()){
				PropertiesLoaderRestart.deleteFile();
			}
		}
		//
		return result;
	}
	/**
	 * Reloads the saved recipe when a name was saved, then up to four saved scale ranges. Each
	 * range with both bounds is pushed into the image as a write-register record. A bad number or
	 * other exception sets false, but the loop goes on with the remaining ranges. Scale restore is
	 * skipped when the recipe fails.
	 */
	private  boolean restoreRestartState(){
		//
		boolean result = true;
		//
		String value = PropertiesLoaderRestart.getInstance().getProperty("measurement_recipe");
		if(StringUtils.isNotEmpty(value)){
			//
			result = this.prepareRecipe(value);
		}
		//
		//try to restore scale
		if(result){
			//
			MeasurementScale scale = new MeasurementScale();
			
			for(int i  = 0; i < 4; i++){
				//
				
				String minimum = PropertiesLoaderRestart.getInstance().getProperty(PropertiesLoaderRestart.SCALE_MIN[i]);
				String maximum = PropertiesLoaderRestart.getInstance().getProperty(PropertiesLoaderRestart.SCALE_MAX[i]);
				
				try{
					//
					
					if(minimum != null && maximum!= null){
						//
						scale.setRange((byte)i,Integer.parseInt(minimum),Integer.parseInt(maximum));
						//
						//store to shared memory
						//
						byte [] content = scale.getRangeOutput((byte)i);
						// For range 1 with six content bytes, the record is eight bytes: 57, 1,
						// then the content.
						byte [] sval = new byte[content.length + 2];//first byte is command - next one is a range number
						sval[0] = 57;
						sval[1] = (byte)i;
						//Copy remaining array
						System.arraycopy(content, 0, sval, 2, content.length);
						//Send 
						MprobeInlineImage.getInstance().addWriteRegisters(sval);
						
					}
					
				}catch(NumberFormatException ex){
					//
					logger.error("Problem loading restart properties: scale value problem",ex);
					result = false;
				}
				catch(IOException ex1){
					//
					logger.error("Problem loading restart properties",ex1);
					result = false;
				}
				catch(Exception e){
					//
					logger.error("Problem loading restart properties",e);
					result = false;
				}
			}
		}
		//
		return result;
	}
	//
	private  boolean saveRestartState(boolean useRestartParameter){
		//
		boolean result = false;
		// Saves measurement_active, the recipe name and non-default scale ranges, then writes the
		// restart properties. With useRestartParameter true, measurement_active follows whether
		// the measurement thread is alive. With false, the monitor's path, it is saved as true
		// even though the monitor has just stopped the run, so the restore resumes it.
		try{
			//
			if(useRestartParameter){
				//
				if(this.measurementThread != null && this.measurementThread.isAlive()){
					//
					PropertiesLoaderRestart.getInstance().put("measurement_active", "true");
				}
				else{
					//
					PropertiesLoaderRestart.getInstance().put("measurement_active", "false");
				}
			}
			else{
				//
				PropertiesLoaderRestart.getInstance().put("measurement_active", "true");
			}
			
			
			//
			if(StringUtils.isNotEmpty(this.recipeName)){
				//
				PropertiesLoaderRestart.getInstance().put("measurement_recipe", this.recipeName);
			}
			
			//
			//save scale ranges
			//
			MeasurementScale scale = null;
			// Only ranges that differ from the default are saved, so after a restore the others
			// keep their defaults.
			Object val  = MprobeInlineImage.getInstance().getWriteRegisters(57);
			if(val  != null){
				//
				scale = (MeasurementScale) val;
				for(int i = 0; i < 4; i++){
					//
					
					if(!scale.isDefaultRange((byte)i)){
						//
						int [] range = scale.getRange((byte)i);
						if(range != null){
							//
							PropertiesLoaderRestart.getInstance().put(PropertiesLoaderRestart.SCALE_MIN[i], String.valueOf(range[0]));
							PropertiesLoaderRestart.getInstance().put(PropertiesLoaderRestart.SCALE_MAX[i], String.valueOf(range[1]));
						}
					}
					
				}
			}
			
			//
			result = PropertiesLoaderRestart.getInstance().saveProperties();
		}
		catch(Exception ex){
			logger.error("{Problem saving properties before server restart",ex);
			result =false;
		}

		return result;
	}
	//
	//
	private  boolean restartServer(boolean useRestartParameter){
		//
		boolean result = false;
		// With true (command 121), PLCServerRestart.isFileExist must hold; with false (the
		// monitor), isRestartAllowed must. When allowed, it saves state if restore_and_continue is
		// set, ignoring the save result. It then stops all threads, closes the spectrometers and
		// starts the restart on a new thread, returning true without waiting for it.
		PLCServerRestart restart = new PLCServerRestart();
		if((!useRestartParameter && restart.isRestartAllowed()) || (useRestartParameter && restart.isFileExist())){//
			//
			result = true;
			//
			if(Boolean.parseBoolean(PropertiesLoaderPLC.getInstance().getProperty("restore_and_continue"))){
				//
				this.logger.info("Saving properties");
				this.saveRestartState(useRestartParameter);
			}
			
			this.stopMeasurement(true);
			//close spectrometers
			AdaptersFactory.getFactory().closeSpectrometers();
			//Now create thread and start restart procedure
			Thread th = new Thread(restart);
			th.start();
		}
		//
		return result;
	}
	//
	//
	//
	//
	private static boolean isSpectrometerConnected(){
		//
		boolean result = false;
		// True only when the first spectrometer exists and reports itself connected. An empty
		// array throws, which startMeasurement catches as a failed start.
		SpectrometerHdw [] instruments = MesManagerGeneral.instance().getSpectrometers();
		//
		if(instruments != null && instruments[0] != null){
			//
			result = instruments[0].IsConnectedSpectrometer();
		}
		return result;
	}
	//
	private boolean startMeasurement(FilmStack stack, Document recipe){
		// Builds one run from the given copies: a runner, a calculation controller and a PLC
		// writer chosen by outputType, each on its own thread. The controller starts first, then
		// the runner at maximum priority, then the writer. If a thread started before an
		// exception, its field still refers to it, so stopMeasurement can stop it.
		logger.info("*******Starting measurement thread**********");
		//
		boolean result = true;
		try{
			//
			if(!TCPServerPLCHandler.isSpectrometerConnected() && MesManagerGeneral.isInitialized()){//fix for the case when instruments initialized but spectrometer is closed
				//
				MesManagerGeneral.kill();
				// initMeasurementReceptor registers a new receptor with the rebuilt
				// MesManagerGeneral instance.
				MesManagerGeneral.instance();
				this.initMeasurementReceptor();
			}
			//
			if(TCPServerPLCHandler.isSpectrometerConnected()){
				//Check measurement delay
				final MeasurementRequestData req = (MeasurementRequestData) MprobeInlineImage.getInstance().getWriteRegisters(50);
				//Get delay 
				int delay = 0;
				// The delay comes from the measurement request in write register 50, or is 0
				// without one.
				if(req != null){
					
					delay = req.getDelay();
				}
				//
				int timeInt = 0;
				// A positive ResultsFilter interval overrides it, so a request delay of 200 and an
				// interval of 500 give 500.
				if(ResultsFilter.getInstance().isTimeIntervalEnabled() && 
						(timeInt = ResultsFilter.getInstance().getTimeInterval()) > 0){
					//
					delay = timeInt;
				}
				logger.info("Sleeep Time between measurements: " + delay);
				//
				this.measurementRunner = new TCPMeasurementRunnerPLC(this.measurementReceptor,recipe,stack);
				this.measurementRunner.setMeasurementDelay(delay);
				//			
				if(this.outputType == 50){
					//
					this.plcWriter = new PLCWriterDAC(this.analogClient,MprobeInlineImage.getInstance());
				}
				else{
					//
					this.plcWriter = new PLCTCPWriter(this.dataClient, MprobeInlineImage.getInstance());
				}
				//
				MeasurementBuffer.InitBuffer();
				this.calcController = new CalculationController();
				//Set Calculation controller to measurement runner
		
				measurementRunner.setController(this.calcController);
				//Set DAC delay
				final int readingDelay = delay/2;
				// The writer waits half the measurement delay by integer division, so 500 gives
				// 250 and 501 also gives 250.
				logger.info("DAC reading delay: " + readingDelay);
				this.plcWriter.setDelay(readingDelay);// reading delay
				//start calculation thread
				this.calcControllerThread = new Thread(this.calcController,"Calc-Controller-Thread");
				this.calcControllerThread.setPriority(Thread.NORM_PRIORITY);
				this.calcControllerThread.start();
				//Start measurement thread
				//
				this.measurementThread = new Thread(this.measurementRunner,"Measurement-thread");
				this.measurementThread.setPriority(Thread.MAX_PRIORITY);
				this.measurementThread.start();
				//
				logger.info("Starting DAC thread");
				this.writerThread = new Thread(this.plcWriter,"Data Writer thread");
				this.writerThread.setPriority(Thread.NORM_PRIORITY);
				this.writerThread.start();
				
			}
			else{
				//
				result = false;
			}
			
		}
		catch(Exception exp){
			logger.error("Problem starting measurement", exp);
			result = false;
		}
		//
		return result;
	}
	//
	private  void sendTestDac(byte [] sendData){
		//
		//
		if(this.analogClient != null && this.analogClient.isClientConnected()){
			//
			SpectrometerImage spect = SystemImage.getInstance().getSnapshot().getSpectrometerImage();
			// Sends the bytes as request 40 and leaves the answer to the FPGA listener. Without a
			// connected client, it logs each byte and answers error 11 with register 73 set to 1.
			spect.getDACSPI().setWriteData(sendData);
			//Send requst
			this.analogClient.sendRequest(40,spect.getIndex());
			return;
		}
		
		//client is not connected
		logger.info("Processing TestDAC request: client is not connected");
		//
		for(int i = 0 ; i < sendData.length; i++){
			logger.info(String.valueOf(sendData[i]));
		}
		//
		MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 11);
		MprobeInlineImage.getInstance().addReadRegisters(73, (byte) 1);
		MprobeInlineImage.getInstance().setStatus((byte) 2);
		return;
	}
	//
	
	private boolean connectFpga(String addr, int portNumber){
		//
		//
		boolean result = false;
		// Replaces analogClient with a new client, connects it, and sends request 0 on success. It
		// then registers a listener on the spectrometer image that turns FPGA replies into PLC
		// answers. A LordaNoException is logged and gives false.
		try {
			//
			analogClient = new TCPClient(addr, portNumber);
			result = analogClient.connect();
			//
			final SystemImage sim = SystemImage.getInstance();
			final SpectrometerImage spectrometer = sim.getSnapshot().getSpectrometerImage();
			//
			if(result){
				//
				analogClient.sendRequest(0,spectrometer.getIndex());
			}
			//
			spectrometer.addPropertyChangeListener(new PropertyChangeListener(){
				//
				@Override
				public final void propertyChange(PropertyChangeEvent evt) {
					//
					int errorCode = 0;
					// For data_ready_property the function code is the event's new value; for any
					// other property it falls back to the command code in register 0.
					String property = evt.getPropertyName();
					if(StringUtils.isNotEmpty(property) && property.equals("data_ready_property")){
						//get function code from property new value
						Integer data = (Integer) evt.getNewValue();
						errorCode = data.intValue();
					}
					else{
						Integer code = (Integer) MprobeInlineImage.getInstance().getWriteRegisters(0);
						//
						if(code != null){
							errorCode = code.intValue();
						}
					}
					
					TCPServerPLCHandler.this.logger.debug("FPGA response received");
					if(StringUtils.isNotEmpty(property)){
						//
						if(property.equals("error_message")){
							//
							switch(errorCode){
							//
							case 21://write PWM
								//
								MprobeInlineImage.getInstance().addReadRegisters(55, (byte) 1);
								// For error_message the code is register 0's command code. A value
								// of 21, 22 or 40 there puts 1 into register 55, 54 or 73
								// respectively, leaving register 13 untouched.
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								break;
							case 22://read PWM
								//
								MprobeInlineImage.getInstance().addReadRegisters(54, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								break;
								//
							case 40://test DAC
								//
								MprobeInlineImage.getInstance().addReadRegisters(73, (byte) 1);
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								break;
							default: break;
							}
							
						}
						else if(property.equals("data_ready_property")){
							//
							switch(errorCode){
							//
							case 21: 
								//Prepare Response
								MprobeInlineImage.getInstance().addReadRegisters(55, (byte) 0);
								// Request 21 succeeded, which completes command 55 with 0.
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								
								System.out.println("WRITE_PWM success received");
								TCPServerPLCHandler.this.logger.debug("WRITE_PWM success recieved");
								break;
							case 22: 
								//Duty cycle successfully read from the device
								//
								final byte duty = SystemImage.getInstance().getSnapshot().getSpectrometerImage().getPWM().getDuty();
								//
								//Put duty cycle to Read register
								//
								MprobeInlineImage.getInstance().addReadRegisters(54, duty);
								// Request 22 returns the duty now held in the spectrometer image's
								// PWM data.
								MprobeInlineImage.getInstance().setStatus((byte) 2);
								break;
							default: 
								break;
							}
							//
							Integer code = (Integer) MprobeInlineImage.getInstance().getWriteRegisters(0);
							//
							if(code != null && code.intValue() == 73){
								//
								MprobeInlineImage.getInstance().addReadRegisters(73, (byte) 0);
								// Any data_ready_property event while register 0 still holds 73
								// completes the test DAC with 0, whatever function code it
								// carries.
								MprobeInlineImage.getInstance().setStatus((byte) 2);
							}
						}
					}
					
				}

			});
			
		} catch (LordaNoException ex) {
			logger.error("Problem connecting to FPGA board", ex);
		}
		return result;
	}
	//
	private void initMeasurementReceptor(){
		
		// Replaces the receptor, registers it as MesManagerGeneral's external monitor, and adds a
		// listener that answers calibration commands.
		measurementReceptor = new TCPMeasurementReciptorPLC();
		MesManagerGeneral.instance().setExternalMonitor(measurementReceptor);
		measurementReceptor.addPropertyChangeListener(new PropertyChangeListener(){

			@Override
			public final void propertyChange(PropertyChangeEvent evt) {
				//
				String propName = evt.getPropertyName();
				//
				if(propName.equals("measurement_done") && TCPServerPLCHandler.this.calibrationMode){
					//
					Integer code = (Integer) MprobeInlineImage.getInstance().getWriteRegisters(0);
					if(code != null){
						// The answer goes to the register numbered by the command code now in
						// register 0, such as 52 after a first calibration step.
						MprobeInlineImage.getInstance().addReadRegisters(code, (byte) 0);

					}
					MprobeInlineImage.getInstance().setStatus((byte) 2);
					// A dead runner does not block new commands, so only a live one is dropped
					// here.
					if(TCPServerPLCHandler.this.measurementRunner != null && TCPServerPLCHandler.this.measurementRunner.isAlive()){
						//
						TCPServerPLCHandler.this.measurementRunner = null;
					}
					
				}			

			}

		});
	}
	//
	public boolean isAlive(){
		//
		if(this.listener != null && this.listener.isListening()){
			//
			return true;
		}
		else{
			return false;
		}
	}
	//
	public int getPort(){
		//
		int port = 0;
		// The port comes from the listener and is 0 whenever it is not listening, whatever the
		// port field holds.
		if(this.isAlive()){
			//
			port = this.listener.getPort();
		}
		return port;
	}
	//
	public boolean startListener(String address){
		//
		boolean result = true;
		// Starts a new listener on the given address, or on the local host when null, using the
		// port field. The first call also starts the daemon ListenerMonitor. Any Throwable, such
		// as an unknown host, is logged and returns false.
		try{
			//
			this.ipAddress = address;
			logger.debug("The IP address is " + address);
			InetAddress thisAddress; 
			if (address == null) {
					//return IP of localhost
					thisAddress = InetAddress.getLocalHost(); 
			} 
			else {
					//Convert address to  InetAddress -object
					thisAddress = InetAddress.getByName(address);
			}
			//
			this.listener =  new MasterListenerTCP(3,thisAddress);
			//
			this.listener.setPort(this.port);
			//
			this.listener.start();
			//
			if(this.listenerMonitor == null){
				this.listenerMonitor = new ListenerMonitor(this);
				Thread th = new Thread(this.listenerMonitor,"TCP Listener Monitor");
				th.setDaemon(true);
				th.start();
			}
			
		}
		catch(Throwable th){
			//
			logger.error("Problem starting TCP Listener or monitor",th);
			result = false;
		}
		//
		return result;
	}
	//
	private void startMeasurementListener(){
		//
		this.listening = true;
		// listening is set before the daemon thread starts, so its loop runs at once. Each call
		// builds a new MeasurementMonitor with fresh counters.
		MeasurementMonitor task = new MeasurementMonitor();
		this.listenerThread = new Thread(task,"Measurement Listener");
		this.listenerThread.setDaemon(true);
		this.listenerThread.start();
		logger.info("Started Measurement listener");
	}
	//
	//
	private boolean stopMeasurement(boolean all){
		//
		boolean result = true;
		// Tells each run thread to stop and waits briefly: 500 ms for the runner, 100 ms each for
		// writer and controller, and 500 ms for the monitor when all is true. Queues are cleared
		// even if a thread is still finishing, and the finally block nulls every run field
		// whatever happened. With all false, as recovery uses it, the monitor keeps running and
		// listenerThread stays set.
		if(all){
			//
			this.listening = false;//stop the listening thread
		}
		//
		try{
			//
			if(this.measurementThread != null && this.measurementThread.isAlive()){
				//
				if(this.measurementRunner != null){
					//
					this.measurementRunner.stopMeasurement();
				}
				this.measurementThread.join(500);
			}
			//
			if(this.writerThread != null && this.writerThread.isAlive()){
				//
				if(this.plcWriter != null){
					//
					this.plcWriter.stopRunner();
				}
				this.writerThread.join(100);
			}
			//
			if(this.calcControllerThread != null && this.calcControllerThread.isAlive()){
				//
				if(this.calcController != null){
					//
					this.calcController.stopThread();
				}
				this.calcControllerThread.join(100);
			}
			//clear measurement buffer
			MeasurementBuffer.getInstance().clearQueue();
			//Clear Calculation queue
			ThreadExecutor.getInstance().getThreadPool().getQueue().clear();

			//
			if(all && this.listenerThread != null && this.listenerThread.isAlive()){
				//
				this.listenerThread.join(500);
			}
		}
		catch(Exception ex){
			//
			logger.error("Problem stopping measurement thread and/or monitor", ex);
			result = false;
		}
		finally{
			//
			if(all){
				//
				this.listenerThread = null;
			}
			this.measurementThread = null;
			this.writerThread = null;
			this.calcControllerThread = null;
			this.measurementRunner = null;
			this.calcController = null;
			this.plcWriter = null;
			//
			if(all){
				//
				logger.info("Stopped measurement,DACWriter, calculation Controller and listener threads");
			}
			else{
				logger.info("Stopped measurement,DACWriter threads - recovery from problem underway");
			}
			
		}
		//
		return result;
		//
	}
	
	//
	//Monitor thread that restarts the listener when it stops listening
	final class ListenerMonitor implements Runnable{
		//
		private TCPServerPLCHandler handler;

		//
		ListenerMonitor(TCPServerPLCHandler owner){ this.handler = owner;}
		//
		@Override
		public final void run() {
			//
			while(true){
				//
				try{
					//
					if(TCPServerPLCHandler.this.listener != null){
						//
						if(!TCPServerPLCHandler.this.listener.isListening()){
							//
							if(handler != null){
								
								// Checks once a second and calls startListener again with the
								// saved address when the current listener has stopped listening.
								// The loop never exits; an interrupt is only logged.
								handler.startListener(TCPServerPLCHandler.this.ipAddress);
								Thread.sleep(1000);
								
							}
						}
						else{
							Thread.sleep(1000);
							
						}
					}
					
				}catch(InterruptedException ex){
					TCPServerPLCHandler.this.logger.error("PLC Listener monitor threads problem",ex);
				}
			}
		
		}
	}
	//
	//Monitor thread for measurements
	final class MeasurementMonitor implements Runnable{
		//
		private long lastMeasurementCount = 0L;
		/**
		 * Consecutive passes in which the runner's measurement count did not grow; any growth
		 * resets it.
		 */
		private int stalledChecks = 0;
		//
		private long lastDacCount = 0L;
		/**
		 * Consecutive passes with the calculation queue at its maximum length. A pass below it
		 * resets this counter and restartAttempts.
		 */
		private long overflowCount = 0L;
		/**
		 * Recoveries made during the current run of full-queue passes.
		 */
		private int restartAttempts = 0;
		//
		private double lastAllocatedMemory;
		/**
		 * Number of full-queue passes that triggers recovery. maximum_full_queue overrides it when
		 * it parses to a positive number.
		 */
		private int maxFullQueue = 3;
		//
		private double measurementRate;
		private double readRate;
		private long saturatedCount;
		//
		public MeasurementMonitor(){
			//Try reading max full queue from properties
			String timesValue = PropertiesLoaderPLC.getInstance().getProperty("maximum_full_queue");
			//
			int maxQueueFull = 0;
			// The value is parsed as a double and cut to an int, so "4.7" gives 4, while "0" or a
			// negative value keeps 3.
			if(StringUtils.isNotEmpty(timesValue) && (maxQueueFull = (int) UtilsLeo.stringToDouble(timesValue)) > 0){
				this.maxFullQueue = maxQueueFull;
			}
		}
		/**
		 * Each pass waits five seconds, logs runner, writer, queue and memory figures, and may
		 * recover, restart or stop the run. The loop ends when listening is false at the top, and
		 * any exception is logged without ending it.
		 */
		@Override
		public final void run() {
			//
			while(TCPServerPLCHandler.this.listening){
				//
				try{
					//
					Thread.sleep(5000);
					// Run statistics and queue checks need a live runner; memory and spectrometer
					// checks run on every pass.
					if(TCPServerPLCHandler.this.measurementRunner != null && 
							TCPServerPLCHandler.this.measurementRunner.isAlive()){
						//
						logger.info("********* Measurement status log START*******");
						//Check Measurement Counts
						long measurementCounts = TCPServerPLCHandler.this.measurementRunner.getNumberMeasurements();
						// A count that has not grown since the previous pass counts as stalled.
						long currentMeasurements = measurementCounts - lastMeasurementCount;
						//
						logger.info("Number of measurements in this period: " + currentMeasurements);
						//
						//Compare current count with count in the last capture  
						if(measurementCounts <= lastMeasurementCount){//stalled
							//
							this.stalledChecks++;
							//
							lastMeasurementCount = measurementCounts;
							//
						}
						else{//normal measurement
							//
							int measurementDelta = (int)(measurementCounts - lastMeasurementCount);
							// The rate uses int arithmetic over the five-second window, so
							// fractions are dropped: 12 new measurements give 12*1000/5000 = 2.
							lastMeasurementCount = measurementCounts;
							//							
							//Calculate the rate
							
							measurementRate = (measurementDelta*1000/5000);//measurement rate is per second - interval is 5000 ms
							//
							logger.info("**************************************");
							logger.info("Measurements from start: " +  measurementCounts );
							logger.info("Measurement rate: " +  UtilsLeo.trimDoubleToString(measurementRate, 1) + " Hz" );
							saturatedCount = TCPServerPLCHandler.this.measurementRunner.getNumberOfSaturated();
							logger.info("Saturated/Low light rejects: " + saturatedCount);
							logger.info("Measurement buffer waiting for processing: " + MeasurementBuffer.getInstance().getQueueLength());

							logger.info("**************************************");
							//
							stalledChecks = 0;
						}
						//
						final int stalledThreshold = 3;//report an error after 3 stalled checks
						//
						if(this.stalledChecks >= stalledThreshold){
							// From the third stalled pass on, an error is logged on each pass;
							// nothing is stopped.
							logger.error("******* NO new measurement - Measurement thread problem *********");
						}
						//
						//Now Check DAC Writer
						if(TCPServerPLCHandler.this.plcWriter != null && TCPServerPLCHandler.this.plcWriter.isAlive()){
							//
							long currentReads = TCPServerPLCHandler.this.plcWriter.getCount();
							//
							logger.info("DAC total read results: " + currentReads);
							// The read rate uses the same five-second window in long arithmetic,
							// so 37 new reads give 7.
							logger.info("DAC Rejected results: " + TCPServerPLCHandler.this.plcWriter.getRejectedCount());
							//
							readRate = (currentReads - lastDacCount)*1000/5000;
							//
							logger.info("Read rate: " + UtilsLeo.trimDoubleToString(readRate, 1) + " Hz");
							//
							lastDacCount = currentReads;
							ResultsFilter rf = ResultsFilter.getInstance();
							//
							double channel1Avg =  rf.getAverageValue(0);
							double channel2Avg =  rf.getAverageValue(1);						
							
							logger.info("Channel 0 [avg]=" + UtilsLeo.trimDoubleToString(channel1Avg, 0));
							logger.info("Channel 1 [avg]=" + UtilsLeo.trimDoubleToString(channel2Avg,0));
						
						}
						else{//stopped
							//
							logger.info("****** DACWriter stopped*****");
						}
						//Now check Calculation Queue length
						int activeCalculationThreads = 0;
						long totalExecuted = 0;
						int queueSize = 0;
						//
						ThreadExecutor executor = ThreadExecutor.getInstance();
						//
						//
						activeCalculationThreads = executor.getThreadPool().getActiveCount();
						totalExecuted = executor.getThreadPool().getCompletedTaskCount();
						queueSize = executor.getThreadPool().getQueue().size();
						//
						logger.info("Active Calculations=" +  activeCalculationThreads + " ; QueueSize=" + queueSize + " Total Executed= " + totalExecuted);
						//
						final int res = MprobeInlineImage.getInstance().getQueueSize();
						//
						logger.info("Calculation results in queue: " + res);
						logger.info("Maximum queue size: " + executor.getMaxQLength());
						//
						logger.info("****************** SUMMARY ***************");
						logger.info("Measurement rate: " + UtilsLeo.trimDoubleToString(measurementRate, 1) + " Hz");
						logger.info("Results Read rate: " + UtilsLeo.trimDoubleToString(readRate,1) + " Hz");
						logger.info("Active Calculation Threads=" + activeCalculationThreads);
						logger.info("******************************************");
					
						// The queue counts as full when its size equals the executor's maximum
						// length on this pass.
						if(queueSize == executor.getMaxQLength()){
							//
							//
							this.overflowCount++;
							// With maxFullQueue 3, the first two full passes only count and the
							// third calls recoverMeasurement. Later full passes push overflowCount
							// past 3, so recovery is not tried again until a pass below maximum
							// resets the counters.
							if((this.overflowCount == this.maxFullQueue) && (this.restartAttempts < 3)){
								logger.error("****** Queue Overflow: " + this.maxFullQueue + "times:Need to restart the measurement*******");
								//
								if(TCPServerPLCHandler.this.recoverMeasurement()){//threads stopped , restart of measurement attempted
									//
									logger.info("Recovered from the problem - measurement is restarted");
									MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
									this.restartAttempts++;
								}
								else{
									//
									logger.error("** PROBLEM. CANNOT RESTART THE MEASUREMENT - PLEASE RESTSRT THE SERVER !!! *******");
									// A failed recovery clears listening, so this monitor ends
									// after the current pass, and error 12 stays reported.
									TCPServerPLCHandler.this.listening = false;
									MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 12);//this is sent when overflow is detected

								}
								
							}
							//
							else if(this.restartAttempts == 3){//restart server
								logger.error("** PROBLEM. CANNOT RESTART THE MEASUREMENT - PLEASE RESTSRT THE SERVER !!! *******");
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 12);//this is sent when overflow is detected
								// Stops everything including this monitor, then calls
								// restartServer(false), which needs PLCServerRestart to allow it.
								// Register 12 gets 13 when the restart is scheduled.
								TCPServerPLCHandler.this.stopMeasurement(true);
								//try to restart the server
								if(TCPServerPLCHandler.this.restartServer(false)){//was scheduled
									//
									MprobeInlineImage.getInstance().addReadRegisters(12, (byte) 13);
									MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 0);
								}
								else{//failed => still the error reported
									MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 13);
									MprobeInlineImage.getInstance().addReadRegisters(12, (byte) 0);
								}
								
							}
							//
							if(this.overflowCount> 5){
								// Beyond five full passes, error 12 is written again on every
								// pass.
								MprobeInlineImage.getInstance().addReadRegisters(13, (byte) 12);//this is sent when overflow is detected
								logger.error("****** Queue Overflow: " + this.overflowCount + "times: PLEASE RESTSRT THE SERVER !!!*******");
							}
						}
						else{//reset counters
							//
							this.restartAttempts = 0;
							this.overflowCount = 0;
							
						}
						//
						//Get maximum signal level and calculate levels
						if(TCPServerPLCHandler.this.measurementRunner != null){
							//
							final float maxLevel = TCPServerPLCHandler.this.measurementRunner.getMaxValue();
							final float maxADCValue =TCPServerPLCHandler.this.measurementRunner.getMaxADCValue();
							final int min = ResultsFilter.getInstance().getLowLightLevel();
							final int max = ResultsFilter.getInstance().getSaturationLevel();
							//
							logger.info("Maximum signal= " + UtilsLeo.trimDoubleToString(maxLevel, 0));
							// Scales the ADC maximum by the window between the low-light and
							// saturation levels. An ADC maximum of 4000 with levels 10 and 90
							// gives 4000*80/100 = 3200, so a signal of 1600 logs 50 corrected and
							// 40 uncorrected.
							final double modifiedMaxADCValue = (double) maxADCValue*(max - min)/100.0;
							logger.info("Dynamic range: " + UtilsLeo.trimDoubleToString(modifiedMaxADCValue, 0));
							if(modifiedMaxADCValue != 0.0){
								logger.info("Corrected signal level: " + UtilsLeo.trimDoubleToString(100.0*maxLevel/modifiedMaxADCValue, 0));
								
							}
							logger.info("Uncorrected signal level: " + UtilsLeo.trimDoubleToString(100.0F*maxLevel/maxADCValue, 0));
						}
						//
					}
					else{
						logger.info("Measurement runner is stopped");
					}
					
								
					//
					//memory status
					//
					logger.info("*************MEMORY AND LOAD SUMMARY START*******************");
					//
					Runtime runtime = Runtime.getRuntime();

					// Free memory adds the unused part of the allocated heap to the heap still
					// available to grow into, maxMemory minus totalMemory.
					long mem1 = runtime.freeMemory();
					long mem2 = runtime.totalMemory();

					//
					long mem3 = mem1 + (runtime.maxMemory() - mem2);
					//
					double curAlloc =  mem2/(1024L*1024L);
					// Long division gives whole megabytes before conversion to double, so
					// 268435455 bytes give 255.
					double curMem = mem3/(1024L*1024L);
					//
					logger.info("Allocated memory=" + UtilsLeo.trimDoubleToString(curAlloc, 1) + " MB");
					//
					double diff = curAlloc - lastAllocatedMemory;
					logger.info("Change in memory allocation=" + UtilsLeo.trimDoubleToString(diff,1) +" MB");
					logger.info("Total free memory=" + UtilsLeo.trimDoubleToString(curMem, 1) + " MB");
					//
					lastAllocatedMemory = curAlloc;
					//
					logger.info("Average CPU load= " + UtilsLeo.trimDoubleToString(Handler.instance().getAverageCPULoad(), 2));
					logger.info("Server process CPU load= " + Handler.instance().getCPULoad());
					//
					logger.info("*************MEMORY AND LOAD SUMMARY END*******************");
					//
					//Check spectrometers
					SpectrometerHdw[] spectrometers = MesManagerGeneral.instance().getSpectrometers();
					//
					if(spectrometers != null){
						//
						if(spectrometers[0] != null && !spectrometers[0].IsConnectedSpectrometer()){
							//
							logger.error("Spectrometer is DISCONNECTED. STOPPING MEASUREMENT");
							//Stop measurement run immediately
							TCPServerPLCHandler.this.stopMeasurement(true);
							// A disconnected first spectrometer stops the run and this monitor,
							// and writes 10 into register 3.
							MprobeInlineImage.getInstance().addReadRegisters(3, (byte) 10);//custom error message 
							
						}
						else{//all good
							//
							logger.info("Spectrometer is connected: all good");
							
						}
					}
					//
					logger.info("********* Measurement status log STOP*********************************************************************************************");
					//
				}catch(Exception ex){
					logger.error("Problem during Calculation Monitor run", ex);
				}
			}

		}

	}

}
