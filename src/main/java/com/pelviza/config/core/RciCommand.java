package com.pelviza.config.core;

import java.util.ArrayList;
import java.util.List;

/**
 * An RCI command: its one-line request to a device and the errors of the device's replies,
 * kept until clearResult.
 */
public abstract class RciCommand {

  private String name;
  /**
   * Errors pile up over several replies until clearResult empties the list.
   */
  private List errors = new ArrayList();

  protected RciCommand(String name) {
    this.name = name;
  }

  /** Returns the one-line request to the device. */
  public String getRequest() {
    // For example, the name backup gives <rci_request><backup/></rci_request>.
    return ("<rci_request><" + name + "/></rci_request>");
  }

  /** Adds each error element of the device's reply to the result. */
  public void setReply(String reply) {
    int start = reply.indexOf("<error>");
    while (start >= 0) {
      int end = reply.indexOf("</error>", start);
      // 7 is the length of "<error>", so <error>No backup</error> gives "No backup".
      errors.add(new RciCommandError(reply.substring(start + 7, end)));
      start = reply.indexOf("<error>", end);
    }
  }

  public boolean hasErrors() {
    return (!errors.isEmpty());
  }

  public List getErrors() {
    return (errors);
  }

  public void clearResult() {
    errors.clear();
  }
}
