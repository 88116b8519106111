<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Import inventory</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Import inventory</h1>
<form action="parseInventory" method="post" enctype="multipart/form-data">
  <input type="file" name="upload_file">
  <label>Header lines <input name="file_header" value="<s:property value="file_header"/>"></label>
  <label>Id column <input name="id_columns" value="<s:property value="id_columns"/>"></label>
  <input type="submit" value="Upload">
</form>
</body></html>
