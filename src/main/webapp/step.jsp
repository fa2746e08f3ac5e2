<%@ page import="java.util.Iterator,net.embr.dp.db.DeviceInformationManager,net.embr.rm.webadmin.DeviceForm" %>
<% DeviceForm f = (DeviceForm)session.getAttribute("deviceForm");
   String action = f.getAction().toLowerCase(); %>
<html><body>
<h1>Devices: <%= action %></h1>
<form action="saveDevice.do" method="post">
<input type="hidden" name="action" value="<%= action %>">
<ul>
<% DeviceInformationManager dim = DeviceInformationManager.getInstance();
   for (Iterator i = f.getSelectionList().iterator(); i.hasNext();) {
     String mac = (String)i.next(); %>
<li><%= mac %>: <%= dim.isConnected(mac) ? "connected" : "not connected" %>
<input type="hidden" name="selection" value="<%= mac %>"></li>
<% } %>
</ul>
<% if (action.equals("redirect")) { %>
Destination URL <input name="auxiliaryForm.destURL">
<% } else if (action.equals("backup")) { %>
<input type="radio" name="auxiliaryForm.backup" value="backup" checked> Backup
<input type="radio" name="auxiliaryForm.backup" value="restore"> Restore
<% } if (!action.equals("export") && !action.equals("properties")) { %>
<p><%= f.getDeviceCount() %> device(s)</p>
<input type="submit" value="OK">
<% } %>
</form>
<p><a href="index.jsp">Devices</a></p>
</body></html>
