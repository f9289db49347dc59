// Stand-in for the data-server message reader that DataSourceClient loads by name. It reads one
// line of the program's own data server: "Received$n$ bytes Send$m$" (content {n, m}, an error
// text when n differs from m), "$alive", or results ending in "$<length>$eof".
package tcp.horiba;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lordano.io.TCPByteMessage;

public class HoribaMessageReader extends TCPByteMessage {
  private static final Pattern ACK = Pattern.compile("Received\\$(\\d+)\\$ bytes Send\\$(\\d+)\\$");

  @Override
  public void readFrom(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int b;
    while (!stopped && (b = in.read()) != -1) {
      if (b == '\n') break;
      if (b != '\r') line.write(b);
      String s = line.toString(StandardCharsets.UTF_8);
      if (s.endsWith("eof") && s.matches("(?s).*\\$\\d+\\$eof")) break;
    }
    if (line.size() == 0 && !stopped) {
      throw new IOException("Connection closed by the data server");
    }
    String text = line.toString(StandardCharsets.UTF_8);
    Matcher m = ACK.matcher(text);
    if (m.find()) {
      int received = Integer.parseInt(m.group(1));
      int sent = Integer.parseInt(m.group(2));
      messageName = "Received";
      messageContent = new int[] {received, sent};
      if (received != sent) errorText = text;
    } else if (text.contains("$alive")) {
      messageName = "alive";
      messageContent = text;
    } else if (text.endsWith("eof")) {
      messageName = "Results";
      messageContent = text.substring(0, text.lastIndexOf('$', text.length() - 5));
    }
  }
}
