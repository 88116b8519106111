<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Activity</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Activity</h1>
<p>From <s:property value="startdate"/> to <s:property value="enddate"/></p>
<ul><s:iterator value="reportusers"><li><s:property value="id"/> <s:property value="value"/></li></s:iterator></ul>
<a href="activities">activities</a>
<a href="recentlyLogged">recentlyLogged</a>
<a href="logged">logged</a>
</body></html>
