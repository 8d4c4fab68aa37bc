<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Item ${(resource.id)!""}</title></head>
<body>
<h1>Item ${(resource.id)!""}</h1>
<p>Collection: ${(resource.collection)!""}</p>
<#if (resource.properties)??>
<table>
<#list resource.properties as key, value>
<tr><td>${key}</td><td><#if !(value??)><#elseif value?is_string>${value}<#elseif value?is_number || value?is_boolean>${value?c}</#if></td></tr>
</#list>
</table>
</#if>
</body>
</html>
