<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${(resource.error.code)!""}</title></head>
<body>
<#if resource.succeed>
<p>succeed</p>
<#else>
<h1>${(resource.error.code)!""}</h1>
<p>${(resource.error.errorMsg)!""}</p>
</#if>
</body>
</html>
