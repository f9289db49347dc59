// Stand-in for the spectrometer companion library's PWM_Image: lamp channel, frequency and duty.
package procimg;

public class PWM_Image {
  private byte[] data = new byte[4];

  public void setWriteData(byte[] data) {
    this.data = data.clone();
  }

  /** Duty in percent, the fourth byte written. */
  public byte getDuty() {
    return data.length > 3 ? data[3] : 0;
  }
}
