<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Help</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Help</h1>
<p>Language <s:property value="language_id"/>: <s:property value="currentLanguage"/></p>
<s:if test="language_id == 7"><p>Выберите раздел в меню выше.</p></s:if><s:elseif test="language_id == 34"><p>Elija una sección en el menú de arriba.</p></s:elseif><s:else><p>Choose a section in the menu above.</p></s:else>
</body></html>
