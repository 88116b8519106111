<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Notifications</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Notifications</h1>
<a href="notifications">notifications</a>
<a href="notifyItems">notifyItems</a>
<a href="checkItemNotifications">checkItemNotifications</a>
<a href="setItemNotification">setItemNotification</a>
<a href="stopNotification">stopNotification</a>
</body></html>
