/*
 * Runs the device web actions end to end, as struts-config.xml maps them. Class setup parses that
 * file into a shared ModuleConfig, builds and starts its first plug-in, and reads the device port
 * from the plug-in's properties. Each test opens real sockets as devices that send a MAC line and
 * then canned reply lines, runs the mapped action with a mocked request, and checks the forward
 * path, the session message, the servlet log and the request lines each device received. The form
 * and mocks are new for each test, while the plug-in and DeviceInformationManager's device map
 * persist, so every test uses its own MAC addresses.
 */
package com.pelviza.devicemgmt.webadmin;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.*;
import java.net.Socket;

import javax.servlet.http.*;

import net.embr.dp.db.DeviceInformationManager;
import net.embr.dp.webadmin.DefaultAction;
import net.embr.rm.webadmin.DeviceForm;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.digester.Digester;
import org.apache.struts.action.*;
import org.apache.struts.config.*;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.*;
import org.junit.rules.Timeout;

/** Runs the actions as struts-config.xml maps them, on devices connected to its plug-in. */
public class DeviceActionsTest {

  /**
   * The trailing newline makes each reply sent ahead exactly one line for the manager's readLine.
   */
  private static final String OK = "<rci_reply/>\n";
  /**
   * Appended to the session message when any selected device fails.
   */
  private static final String FAILED = " Operation failed for 1 device(s). Please see server log.";

  private static ModuleConfig config = new ModuleConfigImpl("");
  private static PlugIn plugIn;
  private static int port;

  /**
   * Fails a test instead of letting it block, for example on a readLine that never gets a line.
   */
  @Rule
  public Timeout timeout = Timeout.seconds(10);

  private ActionServlet servlet = mock(ActionServlet.class);
  private HttpSession session = mock(HttpSession.class);
  private DeviceForm form = new DeviceForm();

  @BeforeClass
  public static void startPlugIn() throws Exception {
    Digester digester = new Digester();
    digester.push(config);
    digester.addRuleSet(new ConfigRuleSet());
    digester.parse(new File("src/main/webapp/WEB-INF/struts-config.xml"));
    // Takes the first plug-in; its "port" property is read again at the end of setup.
    PlugInConfig plugInConfig = config.findPlugInConfigs()[0];
    plugIn = (PlugIn)Class.forName(plugInConfig.getClassName()).newInstance();
    BeanUtils.populate(plugIn, plugInConfig.getProperties());
    plugIn.init(null, config);
    port = Integer.parseInt((String)plugInConfig.getProperties().get("port"));
  }

  @AfterClass
  public static void stopPlugIn() {
    // Closes the plug-in's server socket, which ends its accept loop.
    plugIn.destroy();
  }

  /** Connects a device that sends its replies ahead; returns a reader of its requests. */
  private static BufferedReader connect(String mac, String replies) throws Exception {
    Socket socket = new Socket("localhost", port);
    // Replies are sent ahead, so the device never has to answer interactively.
    socket.getOutputStream().write((mac + "\n" + replies).getBytes());
    // The plug-in registers the MAC on its own accept thread, so this polls until the registration
    // is visible.
    while (!DeviceInformationManager.getInstance().isConnected(mac))
      Thread.sleep(10);
    return (new BufferedReader(new InputStreamReader(socket.getInputStream())));
  }

  /** Runs the mapped action for user, or for no one, and returns the forward's path. */
  private String perform(String path, String action, String user) throws Exception {
    HttpServletRequest request = mock(HttpServletRequest.class);
    when(request.getSession()).thenReturn(session);
    // Only the "action" parameter is stubbed, because the form is passed to the action directly.
    when(request.getParameter("action")).thenReturn(action);
    when(request.getRemoteUser()).thenReturn(user);
    ActionMapping mapping = (ActionMapping)config.findActionConfig(path);
    Action instance = (Action)Class.forName(mapping.getType()).newInstance();
    instance.setServlet(servlet);
    return (instance.perform(mapping, form, request, null).getPath());
  }

  private DeviceInfo stage(String action, String[] macs) throws Exception {
    form.setSelection(macs);
    // Stages the step as operator and returns the auxiliary form, which the test fills in before
    // calling /saveDevice.
    assertEquals("/step.jsp", perform("/editDevice", action, "operator"));
    return ((DeviceInfo)form.getAuxiliaryForm());
  }

  private static String error(String text) {
    return ("<rci_reply><error>" + text + "</error></rci_reply>\n");
  }

  private void assertMessage(String message) {
    // verify expects exactly one such call on this test's session mock.
    verify(session).setAttribute(DefaultAction.MESSAGE_KEY, message);
  }

  @Test
  public void withoutLogonBothActionsGoToLogon() throws Exception {
    // A null remote user makes both mappings forward to logon.
    assertEquals("/logon.jsp", perform("/editDevice", "redirect", null));
    assertEquals("/logon.jsp", perform("/saveDevice", "redirect", null));
  }

  @Test
  public void stepsStageSelectionAndDeviceInfo() throws Exception {
    assertNotNull(stage("redirect", new String[] {"a", "b"}));
    assertEquals("[a, b]", form.getSelectionList().toString());
    assertEquals("2", form.getDeviceCount());
    assertNotNull(stage("backup", new String[] {}));
    assertNotNull(stage("import", new String[] {}));
    assertEquals("/step.jsp", perform("/editDevice", "export", "operator"));
  }

  @Test
  public void disconnectCountsDevicesNotConnectedAsFailed() throws Exception {
    // d1 sends no replies and d2 never connects, so one device succeeds and one fails.
    BufferedReader requests = connect("d1", "");
    form.setSelection(new String[] {"d1", "d2"});
    assertEquals("/index.jsp", perform("/editDevice", "disconnect", "operator"));
    assertMessage("Disconnected 1 device(s)." + FAILED);
    // Gets null because disconnecting closed d1's socket without sending a request.
    assertNull(requests.readLine());
  }

  @Test
  public void redirectSendsUrlAndStopsAtMalformedUrl() throws Exception {
    BufferedReader requests = connect("r1", OK);
    stage("redirect", new String[] {"r1"}).setDestURL("http://localhost:8081/");
    assertEquals("/index.jsp", perform("/saveDevice", "redirect", "operator"));
    assertMessage("Redirection update successful for 1 device(s).");
    assertEquals("<rci_request><redirect>http://localhost:8081/</redirect></rci_request>",
                 requests.readLine());

    // "not a url" cannot be parsed as a URL, so nothing is sent and the count stays 0.
    stage("redirect", new String[] {"r1"}).setDestURL("not a url");
    perform("/saveDevice", "redirect", "operator");
    assertMessage("Redirection update successful for 0 device(s)." + FAILED);
    verify(servlet).log("Invalid destination URL specified: not a url.");
  }

  @Test
  public void rebootLogsErrorRepliesAndDevicesNotConnected() throws Exception {
    BufferedReader requests = connect("b1", OK);
    // b2 replies with an error and b3 never connects, which makes 2 failures out of 3.
    connect("b2", error("Flash busy"));
    form.setSelection(new String[] {"b1", "b2", "b3"});
    assertEquals("/index.jsp", perform("/editDevice", "reboot", "operator"));
    assertMessage("Rebooted 1 device(s). Operation failed for 2 device(s). Please see server log.");
    assertEquals("<rci_request><reboot/></rci_request>", requests.readLine());
    verify(servlet).log("Device b2 failed to reboot.\n  Flash busy");
  }

  @Test
  public void restoreErrorIsLoggedAndClearedBeforeNextDevice() throws Exception {
    connect("s1", error("No backup"));
    // Two OK replies: one for this restore and one for the backup later in the test.
    BufferedReader requests = connect("s2", OK + OK);
    stage("backup", new String[] {"s1", "s2"}).setBackup("restore");
    perform("/saveDevice", "backup", "operator");
    assertMessage("Restore successful for 1 device(s)." + FAILED);
    verify(servlet).log("Restore failed for device s1\n  No backup");

    stage("backup", new String[] {"s2"}).setBackup("backup");
    perform("/saveDevice", "backup", "operator");
    assertMessage("Backup successful for 1 device(s).");
    // The requests arrive in the order the two saves ran.
    assertEquals("<rci_request><restore/></rci_request>", requests.readLine());
    assertEquals("<rci_request><backup/></rci_request>", requests.readLine());
  }
}
