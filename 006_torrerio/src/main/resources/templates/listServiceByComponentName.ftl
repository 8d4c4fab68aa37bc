<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Services</title></head>
<body>
<h1>Services</h1>
<table>
<tr><th>Name</th><th>Type</th><th>Interface</th><th>Status</th></tr>
<#list resource as service>
<tr><td><a href="${(service.url)!""}">${(service.alias)!(service.name)!""}</a></td><td>${(service.componentType)!""}</td><td>${(service.interfaceType)!""}</td><td>${(service.status)!""}</td></tr>
</#list>
</table>
<p><a href="../services">All services</a></p>
</body>
</html>
