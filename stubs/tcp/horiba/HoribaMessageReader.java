// Stand-in for the data-server message reader that DataSourceClient loads by name. It reads one
// line of the program's own data server: "Received$n$ bytes Send$m$" (content {n, m}, an error
// text when n differs from m), "$alive", or results ending in "$<length>$eof"; or of the
// acquisition server (HoribaAcquisitionServer): "$Routines$a;b;" (the routine names) or
// "$Measured$wl,aoi,unit,value;..." (the measured points).
package tcp.horiba;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.Wavelength;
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
    } else if (text.startsWith("$Routines$")) {
      messageName = "Receive routine list";
      messageContent = text.substring(10).split(";");
    } else if (text.startsWith("$Measured$")) {
      String[] points = text.substring(10).split(";");
      ElliPt[] measured = new ElliPt[points.length];
      for (int i = 0; i < points.length; i++) {
        String[] f = points[i].split(",");
        measured[i] = new ElliPt(Double.parseDouble(f[3]), Integer.parseInt(f[2]),
            new Angle(Angle.DEG, Double.parseDouble(f[1])), new Wavelength(Wavelength.NM, Double.parseDouble(f[0])));
      }
      messageName = "Measured data";
      messageContent = measured;
    } else if (text.contains("$alive")) {
      messageName = "alive";
      messageContent = text;
    } else if (text.endsWith("eof")) {
      messageName = "Results";
      messageContent = text.substring(0, text.lastIndexOf('$', text.length() - 5));
    }
  }
}
