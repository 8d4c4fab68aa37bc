<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Tile image</title></head>
<body>
<h1>Tile image</h1>
<#if resource?is_hash>
<table>
<#list resource as key, value>
<tr><td>${key}</td><td><#if !(value??)><#elseif value?is_string>${value}<#elseif value?is_number || value?is_boolean>${value?c}</#if></td></tr>
</#list>
</table>
</#if>
</body>
</html>
