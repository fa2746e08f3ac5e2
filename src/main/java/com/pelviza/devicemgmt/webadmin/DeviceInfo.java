package com.pelviza.devicemgmt.webadmin;

import org.apache.struts.action.ActionForm;

/**
 * Auxiliary form of the redirect and backup steps: the destination URL and the backup choice.
 */
public class DeviceInfo extends ActionForm {

  private String destURL;
  /**
   * The choice between "backup" and "restore"; this form checks no value itself.
   */
  private String backup;

  public String getDestURL() {
    return (destURL);
  }

  public void setDestURL(String destURL) {
    this.destURL = destURL;
  }

  public String getBackup() {
    return (backup);
  }

  public void setBackup(String backup) {
    this.backup = backup;
  }
}
