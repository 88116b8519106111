<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Administration</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Administration</h1>
<a href="manageUsers">manageUsers</a>
<a href="editUser">editUser</a>
<a href="editPassword">editPassword</a>
<a href="changePassword">changePassword</a>
<a href="findUser">findUser</a>
<a href="findSite">findSite</a>
<a href="allowedUsers">allowedUsers</a>
<a href="users">users</a>
<a href="adminCategories">adminCategories</a>
<a href="adminLaboratories">adminLaboratories</a>
<a href="laboratoriesAll">laboratoriesAll</a>
<a href="levels">levels</a>
<a href="manageLabUser">manageLabUser</a>
<a href="listLabUser">listLabUser</a>
<a href="labUserLevel">labUserLevel</a>
<a href="disconnectUserLevel">disconnectUserLevel</a>
<a href="loadLaboratories">loadLaboratories</a>
<a href="changeAccessLevel">changeAccessLevel</a>
<a href="allLocals">allLocals</a>
<a href="setLanguage">setLanguage</a>
<a href="currentLanguage">currentLanguage</a>
<a href="locals">locals</a>
<a href="activity">activity</a>
<a href="columnTypes">columnTypes</a>
<a href="columnViews">columnViews</a>
</body></html>
