<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Collection kits</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Collection kits</h1>
<a href="loadCollectionKits">loadCollectionKits</a>
<a href="allCollectionKits">allCollectionKits</a>
<a href="editCollectionKit">editCollectionKit</a>
<a href="copyCollectionKit">copyCollectionKit</a>
<a href="loadCollections">loadCollections</a>
<a href="editCollection">editCollection</a>
<a href="linkCollectonItem">linkCollectonItem</a>
<a href="activeCollectionKits">activeCollectionKits</a>
<a href="activeCollections">activeCollections</a>
<a href="takeCollectionKit">takeCollectionKit</a>
<a href="exportCollectionKit">exportCollectionKit</a>
<a href="collectionKit">collectionKit</a>
</body></html>
