/*
 * Loops while running, taking each ready result set from the inline image and splitting its data
 * registers into two-byte channel values. Each accepted value is written to the DAC over the TCP
 * client: the value is loaded into the spectrometer image's DAC SPI data, then request 40 is sent
 * with the spectrometer index. If the client is missing or disconnected, the values are only
 * logged. When no output is ready, the loop sleeps for the delay, which is at least 20 ms. After
 * stopRunner clears the volatile flag, the loop ends and the results still queued in the image are
 * cleared.
 */
package lordano.io;

import net.TCPClient;

import org.apache.log4j.Category;

import procimg.SpectrometerImage;
import procimg.SystemImage;

import tcp.procimg.MprobeInlineImage;
import tcp.procimg.SensorImage;
import tcp.utils.ResultsFilter;

import utils.DataUtils;

//PLC writer for DAC
public class PLCWriterDAC implements PLCWriter {

	private static final Category logger = Category
			.getInstance("lordano.io.PLCWriterDAC");

	private volatile boolean running;
	private TCPClient tcpClient;
	private SensorImage sensorImage;
	private boolean filterEnabled;
	private int delay;
	private long count;
	private long rejectedCount;

	public PLCWriterDAC(TCPClient tcpClient, SensorImage sensorImage) {
		this.tcpClient = tcpClient;
		this.sensorImage = sensorImage;
		running = true;
		count = 0;
		rejectedCount = 0;
		try {
			this.filterEnabled = ResultsFilter.getInstance().isEnabled();
		} catch (Exception e) {
			logger.error("Problem Loading filter properties", e);
			this.filterEnabled = false;
		}

	
	}

	/**
	 * Raises any value below 20 to 20, so 5 becomes 20. Until this is called the field is 0, and
	 * run then also sleeps 20 ms.
	 */
	public void setDelay(int delay) {
		if (delay < 20) {
			delay = 20;
		}
		this.delay = delay;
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

		logger.info("********* DACWriter started*********");

		while (running) {

			if (MprobeInlineImage.getInstance().hasOutputReady()) {
				byte[] data = sensorImage
						.getReadRegisters(14);
				// Incremented once per result set, while rejectedCount below grows once per
				// rejected channel.
				count++;
				// loads MSE values
				byte[] mse = sensorImage
						.getReadRegisters(20);
				boolean mseAccepted = true;
				if (ResultsFilter.getInstance().isMSEFilterEnabled()) {
					mseAccepted = ResultsFilter.getInstance().isMSEAccepted(
							mse);
				}

				// Needs at least one byte pair, and an odd trailing byte is ignored: 7 bytes give
				// 3 channels and byte 6 is never read.
				if (data != null && data.length >= 2) {

					SpectrometerImage spectrometer;
					if (tcpClient != null && tcpClient.isClientConnected()) {
						try {

							byte[] sendData;
							int numOfResults = data.length / 2;

							int pos = 0;
							for (int i = 0; i < numOfResults; i++, pos=pos+2 ) {
								sendData = new byte[3];
								// Each frame is the channel index followed by that channel's two
								// data bytes in register order; the index cast keeps only the low
								// 8 bits.
								sendData[0] = (byte) i;
								sendData[1] = data[pos];
								sendData[2] = data[pos + 1];

								// Rejection applies only when the filter is enabled. An MSE
								// rejection then drops every channel of this set, and otherwise
								// each three-byte frame is checked on its own.
								if (filterEnabled
										&& (!mseAccepted || !ResultsFilter
												.getInstance().checkData(
														sendData))) {
									// rejected
									rejectedCount++;
									if (Category.getRoot().isDebugEnabled()) {
										byte[] thData = new byte[2];
										thData[0] = sendData[1];
										thData[1] = sendData[2];

										logger.debug("Channel:" + i
												+ "; Thickness:"
												+ DataUtils.registerToUnsignedShort(thData) +"- rejected");
										logger.debug("***** Results were rejected- not written to DAC******");
									}

								} else {
									// write results to the DAC
									spectrometer = SystemImage
											.getInstance()
											.getSnapshot()
											.getSpectrometerImage();
									spectrometer.getDACSPI().setWriteData(
											sendData);
									tcpClient.sendRequest(40,
											spectrometer.getIndex());
									logger.debug("Measurement results writing to DAC, channel= "
											+ i);
									logger.debug("Channel:" + i
											+ ";Thickness : " + sendData[1]
											+ " , " + sendData[2]);
									if (Category.getRoot().isDebugEnabled()) {
										byte[] thData = new byte[2];
										thData[0] = sendData[1];
										thData[1] = sendData[2];

										logger.debug("Channel:" + i
												+ "; Thickness:"
												+ DataUtils.registerToUnsignedShort(thData) );
									}
								}

							}
							
							//write MSE
							if (ResultsFilter.getInstance().isMSEFilterEnabled()) {
								// The MSE value is written to its configured channel whenever the
								// MSE filter is enabled, even when that MSE was rejected, using
								// only the first two MSE bytes.
								byte[] sendDataMse = new byte[3];
								sendDataMse[0] = (byte) ResultsFilter.getInstance().getMSEChannel();
								sendDataMse[1] = mse[0];
								sendDataMse[2] = mse[1];
								spectrometer = SystemImage
										.getInstance()
										.getSnapshot()
										.getSpectrometerImage();
								spectrometer.getDACSPI().setWriteData(
										sendDataMse);
								tcpClient.sendRequest(40,
										spectrometer.getIndex());
								logger.debug("Channel:" + sendDataMse[0]
										+ "; MSE : "+ sendDataMse[1]
										+ " , " + sendDataMse[2]);
							}
							
						} catch (Exception e) {
							// Any exception stops the remaining channels of this set, and the set
							// is not retried.
							logger.error("Problem during writing to DAC", e);
						}
					} else {
						logger.debug("Measurement results writing to DAC test");
						logger.info("Client is not connected to the board");
						logger.debug("Total of " + data.length + " bytes");
						// Nothing is sent or counted as rejected here; each channel is only logged
						// as an unsigned short.
						byte[] noDAC;
						int numOfResults = data.length / 2;

						int pos = 0;
						for (int i = 0; i < numOfResults; i++, pos=pos+2) {
							noDAC = new byte[2];
							noDAC[0] = data[pos];
							noDAC[1] = data[pos + 1];

							int th = DataUtils.registerToUnsignedShort(noDAC);
							logger.info("Measurement results (DAC not connected), channel= "
									+ i);
							logger.info("Thickness:" + th);
						}

					}
				}

			} else {
				// Sleeps only when no output is ready, so results that are ready one after another
				// are written back to back.
				try {
					if (this.delay != 0) {
						Thread.sleep(this.delay);
					} else {
						Thread.sleep(20);
					}
				} catch (Exception e) {
					logger.error("PLCWriter: Thread sleep problem", e);
				}

			}
		}

		// Always true once the loop has exited; clearing the queue keeps leftover results from
		// being picked up by a later writer.
		if (!running) {
			logger.info("DACWriter Thread is stopped - clearing remaining results");
			try {
				MprobeInlineImage.getInstance().clearQueue();
			} catch (Exception e) {
				logger.error("Problem clearing results queue from the image", e);
			}
		}

	}
}
