<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Collection</title></head>
<body>
<h1>Collection</h1>
<ul>
<#list resource as child>
<li><a href="${child.path}">${child.name}</a></li>
</#list>
</ul>
</body>
</html>
