<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Purchase</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Purchase</h1>
<p>From <s:property value="startdate"/> to <s:property value="enddate"/></p>
<a href="loadPurchase">loadPurchase</a>
<a href="placeOrder">placeOrder</a>
<a href="itemsFromCatolog">itemsFromCatolog</a>
<a href="ordersFromCatolog">ordersFromCatolog</a>
<a href="loadOrders">loadOrders</a>
<a href="completeOrder">completeOrder</a>
<a href="rejectOrder">rejectOrder</a>
<a href="purchaseRequisition">purchaseRequisition</a>
</body></html>
