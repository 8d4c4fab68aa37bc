<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<#list (metas)![] as meta><meta property="${(meta.property)!""}" content="${(meta.content)!""}">
</#list>
<title>GIS server</title>
</head>
<body>
<h1>GIS server<#if (isIServerBasic)!false> (basic)</#if></h1>
<ul>
<li><a href="${(contextPath)!""}/services">Services</a></li>
<li><a href="${(contextPath)!""}/services/security/login">Log in</a></li>
<li><a href="${(contextPath)!""}/services/security/profile">Profile</a></li>
<li><a href="${(contextPath)!""}/services/security/tokens">Tokens</a></li>
</ul>
</body>
</html>
