package com.pelviza.config.core;

/**
 * One error that a device reported in its reply to an RCI command.
 */
public class RciCommandError {

  private String text;

  public RciCommandError(String text) {
    this.text = text;
  }

  /**
   * Gives the bare text between the error tags, for example "Flash busy".
   */
  public String toString() {
    return (text);
  }
}
