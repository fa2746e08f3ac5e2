package com.pelviza.dms;

import com.pelviza.config.core.RciCommand;

import java.io.IOException;

import net.embr.dp.db.DeviceInformationManager;

/** Stands for one device on the server side and carries RCI commands to it. */
public class SoftDevice {

  private String mac;

  public SoftDevice(String mac) {
    this.mac = mac;
  }

  /** Sends the command's request to the device and hands the reply to the command. */
  public void doCommand(RciCommand command) throws IOException {
    // If exchange throws, setReply is skipped and the command keeps only its earlier errors.
    command.setReply(DeviceInformationManager.getInstance()
                     .exchange(mac, command.getRequest()));
  }
}
