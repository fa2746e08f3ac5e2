package com.pelviza.dms;

/**
 * Hands out the soft devices through which commands reach the connected devices.
 */
public class SoftDeviceManager {

  private static SoftDeviceManager instance = new SoftDeviceManager();

  public static SoftDeviceManager getInstance() {
    return (instance);
  }

  public SoftDevice getSoftDevice(String mac) {
    // A new SoftDevice on each call; it holds only the MAC and checks no connection.
    return (new SoftDevice(mac));
  }
}
