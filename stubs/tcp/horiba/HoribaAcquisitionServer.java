// Stand-in for the ellipsometer's acquisition server that DataSourceClient (the Dynamic Batch's
// TCP client, server type "Horiba") connects to. No ellipsometer is attached here: the sample is a
// silicon oxide layer (n 1.46) of the given thickness on silicon (n 3.881, k 0.0194); each
// acquisition computes its Psi and Delta at 70 degrees, 400-800 nm every 10 nm, with the program's
// own film stack calculation, adds 0.02 degree of noise and sends them as one line
// "$Measured$wl,aoi,unit,value;...". "ping" is answered with the routine list "$Routines$name;".
// Start: tcp.horiba.HoribaAcquisitionServer PORT [THICKNESS_A] (default 10000, 1000 Å).
package tcp.horiba;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Ellipsometry.Wavelength;

public class HoribaAcquisitionServer {
  static final String ROUTINE = "PsiDelta_70deg_400-800nm";
  private final FilmStack sample;
  private final Random noise = new Random();

  public HoribaAcquisitionServer(double thickness) {
    sample = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.881, 0.0194));
    sample.addLayer(new Homogen(new NoDispRI(1.46, 0.0), thickness));
  }

  /** One acquisition: Psi and Delta of the sample at each wavelength. */
  String measure() {
    StringBuilder line = new StringBuilder("$Measured$");
    Angle aoi = new Angle(Angle.DEG, 70.0);
    for (double wl = 400; wl <= 800; wl += 10) {
      FilmStack.Results r = new FilmStack.Results();
      sample.evaluate(r, new Wavelength(Wavelength.NM, wl), aoi);
      for (int unit : new int[] {ElliPt.PSI, ElliPt.DEL}) {
        ElliPt pt = new ElliPt(r.getrp(), r.getrs(), unit, aoi, new Wavelength(Wavelength.NM, wl));
        line.append(wl).append(',').append(70.0).append(',').append(unit).append(',')
            .append(pt.getValue() + 0.02 * noise.nextGaussian()).append(';');
      }
    }
    return line.toString();
  }

  /** Answers one client: "ping" with the routine list, each "@TFC@size" request with a measurement. */
  void serve(Socket socket) throws IOException {
    InputStream in = new BufferedInputStream(socket.getInputStream());
    OutputStream out = socket.getOutputStream();
    StringBuilder line = new StringBuilder();
    int b;
    while ((b = in.read()) != -1) {
      if (b != '\n') {
        line.append((char) b);
        continue;
      }
      String text = line.toString();
      line.setLength(0);
      String answer = null;
      if (text.startsWith("ping")) {
        answer = "$Routines$" + ROUTINE + ";";
      } else if (text.startsWith("@TFC@")) {
        in.readNBytes(Integer.parseInt(text.substring(5).trim())); // the routine or recipe asked for
        answer = measure();
      }
      if (answer != null) {
        out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
      }
    }
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 10000;
    HoribaAcquisitionServer server = new HoribaAcquisitionServer(args.length > 1 ? Double.parseDouble(args[1]) : 1000.0);
    try (ServerSocket listener = new ServerSocket(port)) {
      System.out.println("Acquisition server stand-in on port " + port);
      while (true) {
        Socket socket = listener.accept();
        new Thread(() -> {
          try (Socket s = socket) {
            server.serve(s);
          } catch (IOException e) {
            System.out.println("Client gone: " + e.getMessage());
          }
        }).start();
      }
    }
  }
}
