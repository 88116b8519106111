<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Inventory</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Inventory</h1>
<p>Task <s:property value="task"/>, item <s:property value="open_id"/></p>
<a href="loadInventory">loadInventory</a>
<a href="extraColumns">extraColumns</a>
<a href="showItem">showItem</a>
<a href="editItem">editItem</a>
<a href="editItems">editItems</a>
<a href="updateAmount">updateAmount</a>
<a href="updateLocation">updateLocation</a>
<a href="locationsHistory">locationsHistory</a>
<a href="changeVendor">changeVendor</a>
<a href="changeCategory">changeCategory</a>
<a href="searchCategory">searchCategory</a>
<a href="searchVendor">searchVendor</a>
<a href="searchLocation">searchLocation</a>
<a href="searchvalue">searchvalue</a>
<a href="poNumber">poNumber</a>
<a href="loadLabs">loadLabs</a>
<a href="editLab">editLab</a>
<a href="laboratories">laboratories</a>
<a href="userLaboratories">userLaboratories</a>
<a href="selectLaboratory">selectLaboratory</a>
<a href="currentLaboratory">currentLaboratory</a>
<a href="loadVendors">loadVendors</a>
<a href="editVendor">editVendor</a>
<a href="vendorsList">vendorsList</a>
<a href="vendorValues">vendorValues</a>
<a href="vendorInformation">vendorInformation</a>
<a href="categories">categories</a>
<a href="items">items</a>
<a href="editCategory">editCategory</a>
<a href="category">category</a>
<a href="categoryList">categoryList</a>
<a href="linkCategory">linkCategory</a>
<a href="linkItem">linkItem</a>
<a href="loadRegulations">loadRegulations</a>
<a href="editRegulation">editRegulation</a>
<a href="showRegulation">showRegulation</a>
<a href="regulationList">regulationList</a>
<a href="regulationValues">regulationValues</a>
<a href="loadCustomTypes">loadCustomTypes</a>
<a href="editCustomType">editCustomType</a>
<a href="allCustomTypes">allCustomTypes</a>
<a href="customType">customType</a>
<a href="copyCustomType">copyCustomType</a>
<a href="loadTasks">loadTasks</a>
<a href="editTask">editTask</a>
<a href="sortTasks">sortTasks</a>
<a href="loadColumns">loadColumns</a>
<a href="allColumns">allColumns</a>
<a href="editColumn">editColumn</a>
<a href="sortColumns">sortColumns</a>
<a href="columnStyleDefaults">columnStyleDefaults</a>
<a href="requestTask">requestTask</a>
<a href="itemAnnotation">itemAnnotation</a>
<a href="columnValues">columnValues</a>
<a href="customTypeTask">customTypeTask</a>
<a href="annotation">annotation</a>
</body></html>
