package com.pelviza.dms;

import java.io.IOException;
import java.net.ServerSocket;

import javax.servlet.ServletException;

import net.embr.dp.db.DeviceInformationManager;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

/**
 * Struts plug-in that accepts devices on the device port and hands each connection to
 * DeviceInformationManager.
 */
public class PhysicalDeviceAdapterManager implements PlugIn, Runnable {

  private static PhysicalDeviceAdapterManager instance = 
    new PhysicalDeviceAdapterManager();

  private int port;
  private ServerSocket server;

  public static PhysicalDeviceAdapterManager getInstance() {
    return (instance);
  }

  /**
   * Struts sets this from the plug-in's port property before it calls init.
   */
  public void setPort(int port) {
    this.port = port;
  }

  public void init(ActionServlet servlet, ModuleConfig config)
    throws ServletException {
    try {
      // The port is bound here, so a busy port fails startup with a ServletException.
      server = new ServerSocket(port);
    } catch (IOException e) {
      throw new ServletException(e.toString());
    }
    // Accepting runs on its own thread, so init returns.
    new Thread(this).start();
  }

  public void destroy() {
    try {
      server.close();
    } catch (IOException e) {
    }
  }

  public void run() {
    try {
      // connect reads the MAC on this thread, so a silent device holds up the next accept for up
      // to 10 s.
      while (true)
        DeviceInformationManager.getInstance().connect(server.accept());
    } catch (IOException e) {
      // destroy closed the server socket.
    }
  }

  /** Throws when the device has no open connection for its commands. */
  public void handleDeviceConnection(String mac) throws IOException {
    if (!DeviceInformationManager.getInstance().isConnected(mac))
      throw new IOException("Device " + mac + " is not connected.");
  }
}
