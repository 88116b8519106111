<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Notes</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Notes</h1>
<p>Type <s:property value="type_id"/>, parent type <s:property value="parent_type"/>, row <s:property value="row_id"/></p>
<a href="noteAdd">noteAdd</a>
<a href="noteList">noteList</a>
<a href="noteType">noteType</a>
<a href="editNoteType">editNoteType</a>
<form action="uploadDocument" method="post" enctype="multipart/form-data"><input type="file" name="upload"> Item <input name="row_id"> Type <input name="style"> Status <input name="documentStatus"> <input type="submit" value="Upload document"></form>
<a href="listDocuments">listDocuments</a>
<a href="listDocumentVersions">listDocumentVersions</a>
<a href="documentStatus">documentStatus</a>
<a href="document">document</a>
</body></html>
