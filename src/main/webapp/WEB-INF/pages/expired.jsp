<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Laboratory inventory</title></head>
<body>
<h1>The time of use has ended</h1>
<p>Days left: <s:property value="daysLeft"/></p>
</body></html>
