<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Setup check</title></head>
<body>
<h1>Setup check</h1>
<table>
<tr><th>Licence</th><td><#if resource.isLicenseError>error: no valid licence<#else>ok</#if></td></tr>
<tr><th>GIS engine</th><td><#if resource.isUGODllError>error: the engine's libraries are not loaded<#elseif resource.isUGOVersionError>error: <#if (resource.systemUGOVersion)?has_content>version ${resource.systemUGOVersion}<#else>no engine</#if> found on the library path, version ${(resource.iserverUGOVersion)!""} expected<#else>ok, version ${(resource.systemUGOVersion)!""}</#if></td></tr>
<tr><th>Java</th><td><#if resource.isJDKVersionError>error: <#else>ok, </#if>version ${(resource.javaActualVersion)!""} (${(resource.javaExpectedVersion)!""} at least)</td></tr>
</table>
<p><a href="_setup">Set up the server</a></p>
</body>
</html>
