/*
 * Loops while running, and each time the inline image has output ready it reads the result
 * registers from the sensor image. When configured, it also reads the MSE registers and applies
 * the ResultsFilter checks. It then sends a frame to the data client with opcode 80, 81 or 82,
 * depending on the include settings. The loop has no sleep, so it polls continuously until
 * stopRunner clears the volatile flag. count grows once per ready output, and rejectedCount grows
 * once per output that fails either check.
 */
package lordano.io;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import tcp.net.client.DataClient;
import tcp.procimg.MprobeInlineImage;
import tcp.procimg.SensorImage;
import tcp.utils.PropertiesLoaderPLC;
import tcp.utils.ResultsFilter;

public class PLCTCPWriter implements PLCWriter {

	private static final Category logger = Category.getInstance("lordano.io.PLCTCPWriter");
	private volatile boolean running;
	private DataClient dataClient;
	private SensorImage sensorImage;
	/**
	 * Read once in the constructor; if loading fails, the filter is off and any include flag not
	 * yet parsed stays false.
	 */
	private boolean filterEnabled;
	private long count;
	private long rejectedCount;
	private boolean includeMseData;
	private boolean includeMseExcData;
	

	public PLCTCPWriter(DataClient dataClient, SensorImage sensorImage) {
		this.dataClient = dataClient;
		this.sensorImage 	= sensorImage;
		running 			= true;
		count 				= 0;
		rejectedCount		= 0;
		
		try {
			filterEnabled 	= ResultsFilter.getInstance().isEnabled();
			this.includeMseData = Boolean.parseBoolean(PropertiesLoaderPLC.getInstance().getProperty("include_mse_data"));
			this.includeMseExcData = Boolean.parseBoolean(PropertiesLoaderPLC.getInstance().getProperty("include_mse_exc_data"));
		} catch (Exception e) {
			logger.error("Problem Loading filter properties", e);
			filterEnabled = false;
		}
	}

	@Override
	public void setDelay(int delay) {
		// no delay used by this writer
	}

	@Override
	public void stopRunner() {
		running = false;

	}

	@Override
	public boolean isAlive() {
		return running;
	}

	@Override
	public long getCount() {
		return count;
	}

	public long getRejectedCount() {
		return rejectedCount;
	}
	
	@Override
	public void run() {

		while (running) {

			if (MprobeInlineImage.getInstance().hasOutputReady()) {
				byte[] data = sensorImage.getReadRegisters(14);
				// Counted even when data turns out to be null.
				count++;
				//check MSE if needed
				boolean mseAccepted = true;
				byte[] mse = null;
				if(ResultsFilter.getInstance().isMSEFilterEnabled() || this.includeMseData || this.includeMseExcData) {
					// A missing MSE register value becomes four zero bytes, so the MSE check and
					// the frame still get four bytes.
					if((mse = sensorImage.getReadRegisters(20))==null) {
						mse= new byte[4]; 
						mse[0]=0;
						mse[1]=0;
						mse[2]=0;
						mse[3]=0;
					}
					if(ResultsFilter.getInstance().isMSEFilterEnabled()) {
						mseAccepted=ResultsFilter.getInstance().isMSEAccepted(mse);
					}
				
				}
				boolean dataAccepted=true;
				if (filterEnabled) {
					// check results
					dataAccepted = ResultsFilter.getInstance().checkData(data);
				}

				if (data != null) {
					
					// send data
					if(includeMseExcData) {
						
						// The opcode 82 frame is sent regardless of the filter results:
						// write-index registers, two flag bytes, data, then MSE. For example, MSE
						// accepted and data rejected gives flags 0x00 0x32.
						byte [] write_index=sensorImage.getReadRegisters(12);
						byte [] accepted={0x00,0x00};
						if(!mseAccepted) {
							accepted[0]=0x33;
						}
						if(!dataAccepted) {
							accepted[1]=0x32;
						}
						
						byte [] send_data= ArrayUtils.addAll(write_index,accepted);
						
						send_data=ArrayUtils.addAll(send_data,data);
						send_data=ArrayUtils.addAll(send_data,mse);
						//OpCode 82;
						dataClient.sendData((byte)82, send_data);
					}else if (!filterEnabled || (mseAccepted && dataAccepted)) {
						if(this.includeMseData) {
							// Opcode 81 appends the MSE bytes after the data; opcode 80 sends the
							// data alone.
							byte [] send_data= ArrayUtils.addAll(data, mse);
							dataClient.sendData((byte) 81, send_data);
						}else {
							dataClient.sendData((byte) 80, data);
						}
						
					}
					
					// Counted whichever branch sent or skipped the frame.
					if(!mseAccepted || !dataAccepted ) {
						rejectedCount++;
					}
					
				}

			}
		}

	}

}
