package com.pelviza.config.core;

/**
 * Asks a device to keep a backup of its settings.
 */
public class RCIDeviceBackupCommand extends RciCommand {

  /**
   * Sent as <rci_request><backup/></rci_request>; the name never changes.
   */
  public RCIDeviceBackupCommand() {
    super("backup");
  }
}
