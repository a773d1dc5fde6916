<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable,wap119.EMP01012A" %>
<% EMP01012A form = (EMP01012A) ((Hashtable) session.getAttribute("_dataAREA")).get("wap119.EMP01012A"); %>
<html>
<head><title>帳號註冊</title></head>
<body>
<h3>帳號註冊</h3>
<p id="message"><%= form.message %></p>
<form method="post" action="ActionControlServlet">
  <input type="hidden" name="APname" value="wap119.EMP01012A">
  <input type="hidden" name="nextAPname" value="wap119.EMP01012A">
  <input type="hidden" name="pushButton" value="save">
  <input type="hidden" name="pushFun" value="帳號註冊">
  帳號 <input type="text" name="USERID" value="<%= form.USERID %>"><br>
  密碼 <input type="password" name="PWD"><br>
  入口網帳號(選填) <input type="text" name="NDPPC_UID" value="<%= form.NDPPC_UID %>"><br>
  <input type="submit" value="註冊">
</form>
</body>
</html>
