// Stand-in for a managed device, not a real one: java stubs/Device.java MAC [port]
// Sends its MAC to this machine's device port, then prints and answers each RCI request.
import java.io.*;
import java.net.Socket;

public class Device {

  public static void main(String[] args) throws Exception {
    Socket socket = new Socket("localhost", args.length > 1 ? Integer.parseInt(args[1]) : 4001);
    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    PrintStream out = new PrintStream(socket.getOutputStream(), true);
    out.println(args[0]);
    String settings = "server=none", backup = null;
    for (String request; (request = in.readLine()) != null;) {
      System.out.println(request);
      String reply = "";
      if (request.contains("<redirect>"))
        settings = "server=" + request.replaceAll(".*<redirect>|</redirect>.*", "");
      else if (request.contains("<backup/>"))
        backup = settings;
      else if (request.contains("<restore/>") && backup != null)
        settings = backup;
      else if (request.contains("<restore/>"))
        reply = "<error>No backup to restore</error>";
      else if (!request.contains("<reboot/>"))
        reply = "<error>Unknown request</error>";
      out.println("<rci_reply>" + reply + "</rci_reply>");
      System.out.println("Settings: " + settings);
    }
  }
}
