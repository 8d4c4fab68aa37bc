<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Image service API</title></head>
<body>
<h1>${(resource.info.title)!"Image service API"}</h1>
<ul>
<#list (resource.paths)!{} as path, item>
<li>${path}</li>
</#list>
</ul>
</body>
</html>
