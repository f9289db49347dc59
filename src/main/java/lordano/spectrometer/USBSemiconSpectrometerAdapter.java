package lordano.spectrometer;

import org.apache.log4j.Category;

import lordano.utils.Handler;

import usb.USBClient;

/**
 * USB adapter that shares one USBClient across all instances in the JVM.
 */
public class USBSemiconSpectrometerAdapter extends SemiconSpectrometerAdapter{
	private static final Category logger = 
		Category.getInstance(USBSemiconSpectrometerAdapter.class);
	/**
	 * Single USBClient instance shared by all adapters in the JVM.
	 */
	private static USBClient usbClient = null;

	public USBSemiconSpectrometerAdapter(){
		// Only the first instance initialises the spectrometers; later ones reuse the shared
		// client without initialising again.
		if(usbClient == null){
			//means this is the first time we create this class in the JVM so new usb instance is created
			m_client = USBClient.getInstance();
			this.initSpectrometers();
			// Stored after initSpectrometers, so if that throws the next instance tries again.
			usbClient = (USBClient) m_client;
		}
		else{
			//second instance
			m_client = usbClient;
		}
	}

	@Override
	public String getConnectionType() {
		return TCPSpectrometerPropertiesINF.USB_CONNECTION;
	}

	public static void main(String[] args){
		Handler.instance().configureLog();

		SemiconSpectrometerAdapter adp = null;
		try{
			adp = new USBSemiconSpectrometerAdapter();
			adp.updateSpectrometer();

			final float[] meas = adp.measure(0);
			logger.info("Measurement done");
			//we do second one
			adp.measure(0);
			logger.info("Measured data:"+meas.length);
		}
		catch(Exception e){
			logger.error("Problem ", e);
		}
		finally{
			if(adp != null){
				// Closes the spectrometer even when measuring failed.
				adp.closeSpectrometer();
			}
		}
	}
}
