<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Uploads</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Uploads</h1>
<p>From <s:property value="startdate"/> to <s:property value="enddate"/></p>
<a href="uploadsStatistics">uploadsStatistics</a>
</body></html>
