<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Reports</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Reports</h1>
<p>From <s:property value="startdate"/> to <s:property value="enddate"/></p>
<a href="downloadInventory">downloadInventory</a>
<a href="countInventory">countInventory</a>
<a href="inventoryOnHand">inventoryOnHand</a>
<a href="inventoryValuation">inventoryValuation</a>
</body></html>
