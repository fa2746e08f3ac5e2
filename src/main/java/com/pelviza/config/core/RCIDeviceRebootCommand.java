package com.pelviza.config.core;

/**
 * Asks a device to reboot.
 */
public class RCIDeviceRebootCommand extends RciCommand {

  /**
   * Sent as <rci_request><reboot/></rci_request>; only error elements of the reply count.
   */
  public RCIDeviceRebootCommand() {
    super("reboot");
  }
}
