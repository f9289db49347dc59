/*
 * Defines the operations a camera adapter offers: opening and closing the camera, reading a frame
 * as a byte array, integration time and auto-exposure control, and reading or writing settings
 * chosen by the integer codes below.
 */
package lordano.image.Camera;

public interface CameraAdapterIF {

	String AUTO_EXPO_TARGET = "auto-expo-terget";

	/**
	 * Codes passed as the type argument of getProperties and setProperties to pick which setting
	 * is read or written.
	 */
	int IMAGE_SIZE = 0;
	int SERIAL_NUMBER = 1;
	int HDW_VERSION = 2;
	int FRM_VERSION = 3;
	int GAMMA = 4;
	int CONTRAST = 5;
	int BRIGHTNESS = 6;
	int SATURATION = 7;
	int HUE = 8;
	int WHITE_BALANCE = 9;
	int INTEGRATION_RANGE = 10;
	int BIT_DEPTH = 11;

	boolean openCamera();

	byte[] getImage();

	Object getProperties(int type);

	boolean setProperties(int type, Object value);

	String getSerialNumber();

	void setIntegrationTime(int integrationTime);

	int getIntegrationTime();

	int[] getIntegrationRange();

	boolean setAutoExposure(boolean autoexpospresenterWebcam);

	boolean isAutoExposure();

	void closeCamera();

	boolean isInitialized();

}
