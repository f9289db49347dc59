// Stand-in for the data-server message creator that DataSourceClient loads by name. It writes the
// frames of the program's own data server: type 0 is "ping"; type 1 sends the measurement given
// as parameter (first line its name, the rest its data) as "@TFC@<size>\n$Name$<name>;\n<data>".
package tcp.horiba;

import java.nio.charset.StandardCharsets;

import lordano.io.TCPMessageCreator;

public class HoribaMessageCreator implements TCPMessageCreator {
  private String parameter = "";

  @Override
  public void setParameter(String parameter) {
    this.parameter = parameter == null ? "" : parameter;
  }

  @Override
  public byte[] createMessage(int type) {
    if (type == 0) {
      return "ping\n".getBytes(StandardCharsets.US_ASCII);
    }
    int nl = parameter.indexOf('\n');
    String name = nl < 0 ? parameter : parameter.substring(0, nl);
    String data = nl < 0 ? "" : parameter.substring(nl + 1);
    byte[] body = ("$Name$" + name + ";\n" + data).getBytes(StandardCharsets.UTF_8);
    byte[] head = ("@TFC@" + body.length + "\n").getBytes(StandardCharsets.US_ASCII);
    byte[] msg = new byte[head.length + body.length];
    System.arraycopy(head, 0, msg, 0, head.length);
    System.arraycopy(body, 0, msg, head.length, body.length);
    return msg;
  }
}
