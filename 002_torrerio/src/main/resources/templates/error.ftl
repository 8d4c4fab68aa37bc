<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Error</title></head>
<body>
<h1>Error</h1>
<p id="error">${(resource.errorMsg)!""}</p>
<p><a href="${(resource.contextPath)!(contextPath)!""}/services/security/login">Log in</a></p>
</body>
</html>
