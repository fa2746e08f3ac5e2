<%@ page import="java.util.Iterator,net.embr.dp.db.DeviceInformationManager,net.embr.dp.webadmin.DefaultAction" %>
<html><body>
<h1>Devices</h1>
<% Object message = session.getAttribute(DefaultAction.MESSAGE_KEY);
   session.removeAttribute(DefaultAction.MESSAGE_KEY);
   if (message != null) { %><p><%= message %></p><% } %>
<form action="editDevice.do" method="post">
<table>
<% DeviceInformationManager dim = DeviceInformationManager.getInstance();
   for (Iterator i = dim.getDevices().iterator(); i.hasNext();) {
     String mac = (String)i.next(); %>
<tr><td><input type="checkbox" name="selection" value="<%= mac %>"></td><td><%= mac %></td>
<td><%= dim.isConnected(mac) ? "connected" : "not connected" %></td></tr>
<% } %>
</table>
<% String[] actions = {"disconnect", "reboot", "redirect", "backup", "import", "export", "properties"};
   for (int a = 0; a < actions.length; a++) { %>
<input type="submit" name="action" value="<%= actions[a] %>">
<% } %>
</form>
</body></html>
