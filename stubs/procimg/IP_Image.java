// Stand-in for the spectrometer companion library's IP image: "address,mask,gateway" padded with '*'.
package procimg;

public class IP_Image {
  private String[] address = {"127.0.0.1", "255.0.0.0", "127.0.0.1"};
  private boolean dhcp;

  public void setWriteData(byte[] data) {
    String text = new String(data).replace("*", "");
    address = text.split(",");
  }

  String[] getAddress() {
    return address.clone();
  }

  public boolean getDHCPStatus() {
    return dhcp;
  }
}
