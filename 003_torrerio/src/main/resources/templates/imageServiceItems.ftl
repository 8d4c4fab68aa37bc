<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Items</title></head>
<body>
<h1>Items</h1>
<ul>
<#list (resource.content)![] as item>
<li>${(item.id)!""} ${(item.collection)!""}</li>
</#list>
</ul>
</body>
</html>
