/*
 * Handles a device-management request from a logged-on user by dispatching on the "action"
 * parameter over the devices selected in the form. Disconnect and reboot act at once on each
 * selected device and put a count message in the session. Redirect, backup and import attach the
 * session's DeviceInfo to the form and forward to a page that collects more input, which
 * SaveDeviceAction later reads. Export and properties only forward. An unknown or missing action,
 * or any exception, ends on the success screen.
 */
package com.pelviza.devicemgmt.webadmin;

import com.pelviza.config.core.RCIDeviceRebootCommand;
import com.pelviza.dms.PhysicalDeviceAdapterManager;
import com.pelviza.dms.SoftDeviceManager;

import java.io.IOException;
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

public final class EditDeviceAction extends DefaultAction {

  /**
   * Session attribute name under which getDeviceInfo keeps one DeviceInfo per session, so the
   * redirect, backup and import setups reuse the same object across requests.
   */
  protected static final String DEVICEINFO_KEY = "devmgmtservices_deviceinfo";

  public ActionForward perform(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
    throws IOException, ServletException {

    HttpSession session = request.getSession();
    ActionErrors errors = new ActionErrors();

    String action = request.getParameter("action");
    DeviceForm dForm = (DeviceForm)form;

    // The login check runs before any form handling, so an unauthenticated request never reaches
    // the selection list.
    if (!isLoggedOnUser(request))
      return (toLogonScreen());

    // When Struts supplies no form, a fresh one is created and handed to storeForm with the
    // mapping and request.
    if (dForm == null) {
      dForm = new DeviceForm();
      storeForm(dForm, mapping, request);
    }
    dForm.setAction(action);

    try {
      // If this returns null, the first size or iterator call throws, and the catch below reports
      // a generic failure.
      List list = dForm.getSelectionList();

      if ("disconnect".equalsIgnoreCase(action)) {
        int num = disconnect(list);
        String message = "Disconnected " + num + " device(s).";
        // Example: with 5 devices selected and 3 disconnected, the message reads "Disconnected 3
        // device(s). Operation failed for 2 device(s)...".
        if (list.size() > num)
          message += " Operation failed for " + (list.size() - num) + 
                     " device(s). Please see server log.";
        showMessage(message, session);
        return (mapping.findForward("disconnect"));
      }
      else if ("redirect".equalsIgnoreCase(action)) {
        // Redirect, backup and import share this setup: the session DeviceInfo becomes the
        // auxiliary form and the list is set back on the form. SaveDeviceAction reads both the
        // list and the DeviceInfo from here.
        dForm.setAuxiliaryForm(getDeviceInfo(request));
        dForm.setDeviceCount(String.valueOf(list.size()));
        dForm.setSelectionList(list);
        return (mapping.findForward("redirect"));
      }
      else if ("reboot".equalsIgnoreCase(action)) {
        int num = reboot(list);
        String message = "Rebooted " + num + " device(s).";
        if (list.size() > num)
          message += " Operation failed for " + (list.size() - num) + 
                     " device(s). Please see server log.";
        showMessage(message, session);
        return (mapping.findForward("reboot"));
      }
      else if ("backup".equalsIgnoreCase(action)) {
        dForm.setAuxiliaryForm(getDeviceInfo(request));
        dForm.setDeviceCount(String.valueOf(list.size()));
        dForm.setSelectionList(list);
        return (mapping.findForward("backup"));
      }
      else if ("export".equalsIgnoreCase(action)) {
        return (mapping.findForward("export"));
      }
      else if ("import".equalsIgnoreCase(action)) {
        dForm.setAuxiliaryForm(getDeviceInfo(request));
        dForm.setDeviceCount(String.valueOf(list.size()));
        dForm.setSelectionList(list);
        return (mapping.findForward("import"));
      }
      else if ("properties".equalsIgnoreCase(action)) {
        return (mapping.findForward("properties"));
      }
    }
    catch (Exception e) {
      // Any exception from any branch is logged, and a generic message is shown. Control then
      // continues past the catch.
      logMinor("Device information could not be retrieved\n" + e.toString(), 
               true);
      showMessage("Operation failed. Please see server log.", session);
    }

    // Nothing here adds to errors, so this branch is not reached.
    if (!errors.empty()) {
      saveErrors(request, errors);
      return (toPreviousScreen(mapping));
    }

    return (toSuccessScreen(mapping));
  }

  /**
   * Counts only devices reported connected when checked, so the return value is never larger than
   * the list size. Elements are cast to String, and a non-String element throws out to the catch
   * in perform.
   */
  protected int disconnect(List list) {
    Iterator i = list.iterator();
    DeviceInformationManager dim = DeviceInformationManager.getInstance();
    int num = 0;
    while (i.hasNext()) {
      String mac = (String)i.next();
      if (dim.isConnected(mac)) {
        dim.disconnect(mac);
        ++num;
      } else {
        logInfo("Device " + mac + " is not connected.");
      }
    }
    return (num);
  }

  /**
   * Each device is handled in its own try, so an exception on one device is logged and the loop
   * moves on to the rest. A device counts only when its reboot command reports no errors.
   */
  protected int reboot(List list) {
    Iterator i = list.iterator();
    int num = 0;
    while (i.hasNext()) {
      String mac = (String)i.next();
      try {
        PhysicalDeviceAdapterManager.getInstance().handleDeviceConnection(mac);
        // A fresh command per device keeps one device's errors out of the next device's hasErrors
        // check.
        RCIDeviceRebootCommand rc = new RCIDeviceRebootCommand();
        SoftDeviceManager.getInstance().getSoftDevice(mac).doCommand(rc);
        if (rc.hasErrors()) {
          String warn = "Device " + mac + " failed to reboot.";
          Iterator i2 = rc.getErrors().iterator();
          while (i2.hasNext())
            warn += ("\n  " + i2.next());
          logInfo(warn);
        }
        else
          ++num;
      } catch (Exception e) {
        logInfo("Device " + 
                mac + 
                " failed to reboot. Exception: " + 
                e);
      }

    }
    return (num);
  }

  /**
   * Creates the DeviceInfo on first use in a session and stores it, so later calls return the same
   * instance.
   */
  protected DeviceInfo getDeviceInfo(HttpServletRequest request) {
    HttpSession session = request.getSession();
    DeviceInfo dInfo = 
      (DeviceInfo)session.getAttribute(DEVICEINFO_KEY);
    if (dInfo == null) {
      dInfo = new DeviceInfo();
      session.setAttribute(DEVICEINFO_KEY, dInfo);
    }
    return (dInfo);
  }
}
