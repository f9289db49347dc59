// Stand-in for the spectrometer companion library's GPIO image: line states as a bit mask; a write
// is (address byte 0x10 + line, value).
package procimg;

public class GPIO_Image {
  private int mask;

  public synchronized void setWriteData(byte[] data) {
    int line = data[0] - 0x10;
    mask = data[1] != 0 ? mask | (1 << line) : mask & ~(1 << line);
  }

  public synchronized int getMask() {
    return mask;
  }
}
