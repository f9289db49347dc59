package lordano.io;

/**
 * A light source controller: lamps dimmed by PWM (frequency and duty) or by an SPI value, plus
 * GPIO lines.
 */
public interface LightControllerINF extends GPIOControllerINF {

    /** Dimming types as configured; the index is the value getDimmingType returns. */
    String[] DIMMING_TYPE = {"pwm", "spi"};

    String getName();

    boolean isConnected();

    /** Sets a lamp's intensity; mode 0 PWM, 1 SPI. */
    boolean setIntensity(byte lamp, int intensity, byte mode);

    /** Sets the intensity of the first lamp. */
    void setIntensity(int intensity);

    /**
     * frequency is a short, so callers cannot pass values above 32767.
     */
    boolean setPWM(byte lamp, short frequency, int duty);

    boolean setSPI(short value);

    boolean IsIntensityActivated();

    /** Minimum and maximum intensity of a lamp. */
    int[] getMinMaxValue(byte lamp);

    int getDuty(byte lamp);

    /**
     * The arguments are duty then lamp, unlike setPWM and getDuty, which take the lamp first.
     */
    void updateDuty(int duty, byte lamp);

    String getLampName(byte lamp);

    short getFrequency(byte lamp);

    int getNumberOfLamps();

    /** 0 for PWM, 1 for SPI. */
    byte getDimmingType(byte lamp);
}
