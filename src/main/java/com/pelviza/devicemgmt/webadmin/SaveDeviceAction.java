/*
 * Carries out the redirect, backup or restore prepared by EditDeviceAction. It reads the selection
 * list and the DeviceInfo from the form, detaches the DeviceInfo, runs the operation on each
 * device and puts a success count in the session message. Only the "redirect" and "backup" action
 * values do any work. After the login check, every path ends on the success screen.
 */
package com.pelviza.devicemgmt.webadmin;

import com.pelviza.config.core.RCIDeviceBackupCommand;
import com.pelviza.config.core.RCIDeviceRestoreCommand;
import com.pelviza.dms.SoftDeviceManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.embr.dp.db.DeviceInformationManager;
import net.embr.dp.webadmin.DefaultAction;
import net.embr.rm.webadmin.DeviceForm;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class SaveDeviceAction extends DefaultAction {

  public ActionForward perform(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
    throws IOException, ServletException {

    HttpSession session = request.getSession();
    ActionErrors errors = new ActionErrors();

    String action = request.getParameter("action");
    DeviceForm dForm = (DeviceForm)form;

    if (!isLoggedOnUser(request))
      return (toLogonScreen());

    try {
      if ("redirect".equalsIgnoreCase(action)) {
        List list = dForm.getSelectionList();
        // The destination URL is read before the auxiliary form is cleared. Clearing only detaches
        // DeviceInfo from the form; the session attribute set by EditDeviceAction is not removed
        // here.
        DeviceInfo dInfo = (DeviceInfo)dForm.getAuxiliaryForm();
        String url = dInfo.getDestURL();
        dForm.setAuxiliaryForm(null);
        int num = redirect(list, url);
        String message = "Redirection update successful for " + num + 
                         " device(s).";
        // Example: with 4 devices selected and 3 redirected, the message adds "Operation failed
        // for 1 device(s)."
        if (list.size() > num)
          message += " Operation failed for " + (list.size() - num) + 
                     " device(s). Please see server log.";

        showMessage(message, session);
      }
      else if ("backup".equalsIgnoreCase(action)) {
        List list = dForm.getSelectionList();
        DeviceInfo dInfo = (DeviceInfo)dForm.getAuxiliaryForm();
        dForm.setAuxiliaryForm(null);
        int num = 0;
        String msg;
        // Any other value, including null, selects restore, since equalsIgnoreCase returns false
        // for null.
        if ("backup".equalsIgnoreCase(dInfo.getBackup())) {
          num = backup(list);
          msg = "Backup successful for " + num + " device(s).";
        } else {
          num = restore(list);
          msg = "Restore successful for " + num + " device(s).";
        }
        // Example: with 6 devices selected and 4 restored, the message reads "Restore successful
        // for 4 device(s). Operation failed for 2 device(s)...".
        if (list.size() > num)
          msg += " Operation failed for " + (list.size() - num) + 
                 " device(s). Please see server log.";
        showMessage(msg, session);
      }
    }
    catch (Exception e) {
      // Exceptions, such as a missing form or DeviceInfo, are logged and shown to the user.
      logMinor("Device information could not be saved\n" + e.toString(), true);
      showMessage("Operation failed. Please see server log.", session);
    }

    if (!errors.empty()) {
      saveErrors(request, errors);
      return (toPreviousScreen(mapping));
    }

    return (toSuccessScreen(mapping));
  }

  /**
   * Skips devices that are not connected, and counts only those for which dim.redirect returns
   * true.
   */
  protected int redirect(List list, String url) {
    Iterator i = list.iterator();
    DeviceInformationManager dim = DeviceInformationManager.getInstance();
    int num = 0;
    while (i.hasNext()) {
      String mac = (String)i.next();
      if (dim.isConnected(mac)) {
        try {
          if (dim.redirect(mac, url))
            ++num;
          else
            logInfo("Redirection failed for device " + mac + ".");
        } catch (MalformedURLException e) {
          logInfo("Invalid destination URL specified: " + url + ".");
          // The same URL would fail for every remaining device, so the loop stops here. Devices
          // not yet tried then count as failed in the message. Example: a bad URL on the first of
          // 4 connected devices gives num 0 and 4 failures.
          break;
        }
      } else {
        logInfo("Device " + mac + " is not connected.");
      }
    }
    return (num);
  }


  protected int backup(List list) {
    Iterator i = list.iterator();
    int num = 0;
    // One command instance serves every device in the list rather than a new one per device.
    RCIDeviceBackupCommand bc = new RCIDeviceBackupCommand();
    while (i.hasNext()) {
      String mac = (String)i.next();
      try {
        SoftDeviceManager.getInstance().getSoftDevice(mac).doCommand(bc);
        if (bc.hasErrors()) {
          String msg = "Backup failed for device " + mac;
          Iterator i2 = bc.getErrors().iterator();
          while (i2.hasNext()) 
            msg += ("\n  " + i2.next());
          logInfo(msg);
          // Clearing the result after a failure keeps its errors out of the next device's
          // hasErrors check on this shared command.
          bc.clearResult();
        }
        else
          ++num;
      } catch (Exception e) {
        // An exception on one device is logged, and the loop goes on with the remaining devices.
        logInfo("Backup failed for device " + mac + ". Exception: " + e);
      }
    }
    return (num);
  }

  /**
   * Mirrors backup, with a single shared restore command that is cleared after each failed device.
   */
  protected int restore(List list) {
    Iterator i = list.iterator();
    int num = 0;
    RCIDeviceRestoreCommand rc = new RCIDeviceRestoreCommand();
    while (i.hasNext()) {
      String mac = (String)i.next();
      try {
        SoftDeviceManager.getInstance().getSoftDevice(mac).doCommand(rc);
        if (rc.hasErrors()) {
          String msg = "Restore failed for device " + mac;
          Iterator i2 = rc.getErrors().iterator();
          while (i2.hasNext())
            msg += ("\n  " + i2.next());
          logInfo(msg);
          rc.clearResult();
        }
        else
          ++num;
      } catch (Exception e) {
        logInfo("Restore failed for device " + mac + ". Exception: " + e);
      }
    }
    return (num);
  }
}
