<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<% Object message = session.getAttribute("message"); %>
<html>
<head><title>錯誤</title></head>
<body>
<p id="message"><%= message == null ? "" : message %></p>
<a href="LoginServlet" target="_top">重新登入</a>
</body>
</html>
