package net.embr.dp.webadmin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Base of the web admin's actions: logon check, screens, messages and logging.
 */
public abstract class DefaultAction extends Action {

  /** Session attribute of the message that the device list page shows once. */
  public static final String MESSAGE_KEY = "devmgmtservices_message";

  /** Returns whether the container has logged on the user. */
  protected boolean isLoggedOnUser(HttpServletRequest request) {
    // This relies on container authentication: a null remote user means there is no logon.
    return (request.getRemoteUser() != null);
  }

  protected ActionForward toLogonScreen() {
    return (new ActionForward("/logon.jsp"));
  }

  protected ActionForward toSuccessScreen(ActionMapping mapping) {
    return (mapping.findForward("success"));
  }

  protected ActionForward toPreviousScreen(ActionMapping mapping) {
    // Forwards to the mapping's input page, as struts-config sets it.
    return (new ActionForward(mapping.getInput()));
  }

  /** Stores the form under the mapping's attribute, in the mapping's scope. */
  protected void storeForm(ActionForm form, ActionMapping mapping,
                           HttpServletRequest request) {
    // Any scope other than "request", null included, stores the form in the session.
    if ("request".equals(mapping.getScope()))
      request.setAttribute(mapping.getAttribute(), form);
    else
      request.getSession().setAttribute(mapping.getAttribute(), form);
  }

  protected void showMessage(String message, HttpSession session) {
    // Replaces any earlier message that has not yet been shown.
    session.setAttribute(MESSAGE_KEY, message);
  }

  protected void logInfo(String message) {
    getServlet().log(message);
  }

  /** Logs a minor problem, marked as an error when error is true. */
  protected void logMinor(String message, boolean error) {
    logInfo((error ? "Error: " : "") + message);
  }
}
