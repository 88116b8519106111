<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Laboratory inventory</title></head>
<body>
<h1>Laboratory inventory</h1>
<p><s:property value="incorrect"/></p>
<s:if test="daysLeft != null"><p>Days left: <s:property value="daysLeft"/></p></s:if>
<form action="ccl" method="post">
  <label>Username <input name="username" value="<s:property value="username"/>"></label>
  <label>Password <input name="password" type="password"></label>
  <input type="submit" value="Log in">
</form>
</body></html>
