// Stand-in for the spectrometer companion library's SPI_Image: bytes for an SPI device (lamp, DAC).
package procimg;

public class SPI_Image {
  private byte[] data;

  public void setWriteData(byte[] data) {
    this.data = data.clone();
  }
}
