// Stand-in for the spectrometer companion library's DataResponse: the acknowledgement of one request.
package net;

public class DataResponse {
  private final int channel;

  public DataResponse(int request, int channel) {
    this.channel = channel;
  }

  public int getChannel() {
    return channel;
  }
}
