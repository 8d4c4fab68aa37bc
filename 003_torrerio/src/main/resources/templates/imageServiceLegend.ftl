<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Legend ${(resource.layerName)!""}</title></head>
<body>
<h1>Legend ${(resource.layerName)!""}</h1>
<p>Type: ${(resource.legendType)!""}</p>
<table>
<#list (resource.legendCells)![] as cell>
<tr><td><#if (cell.imageData)?has_content><img src="data:${(cell.contentType)!"image/png"};base64,${cell.imageData}" width="${cell.width}" height="${cell.height}"/></#if></td><td>${(cell.label)!""}</td></tr>
</#list>
</table>
</body>
</html>
