<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%
    Object message = session.getAttribute("message");
    String APname = request.getParameter("APname");
    String nextAPname = request.getParameter("nextAPname");
%>
<html>
<head><title>登入</title></head>
<body>
<p id="message"><%= message == null ? "" : message %></p>
<form method="post" action="LoginServlet">
  <input type="hidden" name="hidFlag" value="APPLICATION">
  <% if (APname != null) { %><input type="hidden" name="APname" value="<%= APname %>"><% } %>
  <% if (nextAPname != null) { %><input type="hidden" name="nextAPname" value="<%= nextAPname %>"><% } %>
  帳號 <input type="text" name="_txtUsername">
  密碼 <input type="password" name="_txtPassword">
  <input type="submit" value="登入">
</form>
</body>
</html>
