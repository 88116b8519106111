<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Orders</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Orders</h1>
<p>Since <s:property value="granddate"/></p>
<p>From <s:property value="startdate"/> to <s:property value="enddate"/></p>
<a href="allOrders">allOrders</a>
<a href="exportOrders">exportOrders</a>
<a href="orderHistory">orderHistory</a>
<a href="amountHistory">amountHistory</a>
</body></html>
