<%-- The page that Axis2's ListingAgent shows for <servlet mapping>/listServices. --%>
<%@ page contentType="text/html;charset=UTF-8" import="java.util.Iterator,java.util.Map,org.apache.axis2.description.AxisService" %>
<html>
<head><title>wsstack: available services</title></head>
<body>
<h2>Available services</h2>
<ul>
<%
    Map services = (Map) request.getSession().getAttribute("servicemap");
    if (services != null) {
        for (Iterator it = services.values().iterator(); it.hasNext();) {
            AxisService service = (AxisService) it.next();
%>
  <li><a href="<%= service.getName() %>?wsdl"><%= service.getName() %></a></li>
<%
        }
    }
%>
</ul>
</body>
</html>
