<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Calendar</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Calendar</h1>
<p>From <s:property value="startdate"/> to <s:property value="enddate"/></p>
<ul><s:iterator value="reportusers"><li><s:property value="id"/> <s:property value="value"/></li></s:iterator></ul>
<a href="fullCalendar">fullCalendar</a>
<a href="setItemSignup">setItemSignup</a>
<a href="itemSignupShow">itemSignupShow</a>
<a href="instrumentUsage">instrumentUsage</a>
<a href="instrumentUsageCsv">instrumentUsageCsv</a>
</body></html>
