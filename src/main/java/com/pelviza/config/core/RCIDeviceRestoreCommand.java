package com.pelviza.config.core;

/**
 * Asks a device to put its backed-up settings back.
 */
public class RCIDeviceRestoreCommand extends RciCommand {

  /**
   * Sent as <rci_request><restore/></rci_request>; the name never changes.
   */
  public RCIDeviceRestoreCommand() {
    super("restore");
  }
}
