<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Statistics</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Statistics</h1>
<p>From <s:property value="startdate"/> to <s:property value="enddate"/></p>
<a href="itemStatistics">itemStatistics</a>
<a href="exportStatistics">exportStatistics</a>
<a href="itemOrderStatistics">itemOrderStatistics</a>
<a href="laboratoryParameters">laboratoryParameters</a>
<a href="userParameters">userParameters</a>
<a href="vendorParameters">vendorParameters</a>
<a href="categoryParameters">categoryParameters</a>
</body></html>
