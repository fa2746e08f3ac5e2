package net.embr.dp.db;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps every device that has connected, by MAC address, with its open connection or none.
 */
public class DeviceInformationManager {

  private static DeviceInformationManager instance = new DeviceInformationManager();

  /** MAC address -> Socket, or null while the device is not connected. */
  private Map devices = Collections.synchronizedMap(new TreeMap());

  public static DeviceInformationManager getInstance() {
    return (instance);
  }

  /** Returns the MAC addresses of all devices that have connected, in order. */
  public List getDevices() {
    // A sorted copy, since TreeMap orders its keys; disconnected devices are included.
    return (new ArrayList(devices.keySet()));
  }

  public boolean isConnected(String mac) {
    // False both for an unknown MAC and for a known MAC without a connection.
    return (devices.get(mac) != null);
  }

  /**
   * Registers a new connection under the MAC address that the device sends first, closing
   * the one it had before.
   */
  public void connect(Socket socket) {
    try {
      // A device that sends no line for 10 s fails; it never hangs a request.
      socket.setSoTimeout(10000);
      // DataInputStream reads no byte past the line end, so replies sent right after the MAC wait
      // for exchange. A device that closes first gives null, and the catch closes its socket.
      String mac = new DataInputStream(socket.getInputStream()).readLine().trim();
      // Closes the earlier connection under the same MAC before it is replaced.
      disconnect(mac);
      devices.put(mac, socket);
    } catch (Exception e) {
      close(socket);
    }
  }

  /** Closes the device's connection; the device stays known. */
  public void disconnect(String mac) {
    // put returns the previous socket and leaves the MAC known with no connection.
    close((Socket)devices.put(mac, null));
  }

  private void close(Socket socket) {
    try {
      // Any failure of close is ignored, including one caused by a null socket.
      socket.close();
    } catch (Exception e) {
    }
  }

  /** Sends the device its new server URL; false on an error reply or a broken connection. */
  public boolean redirect(String mac, String url) throws MalformedURLException {
    // Parsed only so that a malformed URL throws before anything is sent.
    new URL(url);
    try {
      // Any error element in the reply counts as a failure.
      return (exchange(mac, "<rci_request><redirect>" + url + "</redirect></rci_request>")
              .indexOf("<error>") < 0);
    } catch (IOException e) {
      return (false);
    }
  }

  /**
   * Sends one request line to the device and returns its reply line. A broken connection
   * leaves the device not connected.
   */
  public synchronized String exchange(String mac, String request) throws IOException {
    // synchronized: one exchange at a time across all devices, so no other request gets between a
    // request and its reply.
    Socket socket = (Socket)devices.get(mac);
    if (socket == null)
      throw new IOException("Device " + mac + " is not connected.");
    try {
      socket.getOutputStream().write((request + "\n").getBytes("UTF-8"));
      String reply = new DataInputStream(socket.getInputStream()).readLine();
      if (reply == null)
        throw new EOFException("Device " + mac + " closed the connection.");
      return (reply);
    } catch (IOException e) {
      // Any failure, a timeout included, drops the connection, so isConnected turns false.
      disconnect(mac);
      throw (e);
    }
  }
}
