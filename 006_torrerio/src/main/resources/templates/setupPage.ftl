<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Setup</title></head>
<body>
<h1>Setup</h1>
<h2>Environment</h2>
<table>
<tr><th>Licence</th><td><#if resource.isLicenseError>error: ${(resource.licErrorMsg)!"no valid licence"}<#else>ok</#if> (mode ${(resource.licenseMode)!""}, <#if resource.isLicenseFinished>set up<#else>not set up</#if>)</td></tr>
<tr><th>GIS engine</th><td><#if resource.isUGODllError>error: the engine's libraries are not loaded<#elseif resource.isUGOVersionError>error: <#if (resource.systemUGOVersion)?has_content>version ${resource.systemUGOVersion}<#else>no engine</#if> found on the library path, version ${(resource.iserverUGOVersion)!""} expected<#else>ok, version ${(resource.systemUGOVersion)!""}</#if></td></tr>
<tr><th>Java</th><td><#if resource.isJDKVersionError>error: <#else>ok, </#if>version ${(resource.javaActualVersion)!""} (${(resource.javaExpectedVersion)!""} at least)</td></tr>
<tr><th>Administrator</th><td><#if resource.isAdminExist>exists<#else>none</#if></td></tr>
</table>
<h2>Sample services language</h2>
<form data-method="PUT" data-url="_setup/chooseLang.json" data-raw="lang">
<select name="lang"><#list (resource.serviceLanguages)![] as lang><option<#if lang == (resource.serviceLanguage)!""> selected</#if>>${lang}</option></#list></select>
<button>Choose</button>
</form>
<#if !resource.isAdminExist>
<h2>Administrator</h2>
<form data-method="PUT" data-url="_setup.json">
<input name="username" placeholder="user name"> <input name="password" type="password" placeholder="password">
<button>Create</button>
</form>
</#if>
<#if resource.isLicenseError>
<h2>Licence</h2>
<form data-method="POST" data-url="_setup.json">
<textarea name="licenseTxt" rows="6" cols="60"></textarea>
<button>Set licence</button>
</form>
</#if>
<p id="result"></p>
<script>
document.querySelectorAll("form").forEach(function (form) {
    form.onsubmit = function (event) {
        event.preventDefault();
        var raw = form.getAttribute("data-raw"), body = {};
        Array.prototype.forEach.call(form.elements, function (e) { if (e.name) { body[e.name] = e.value; } });
        fetch(form.getAttribute("data-url"), {method: form.getAttribute("data-method"),
                body: raw ? body[raw] : JSON.stringify(body)})
            .then(function (r) { return r.text(); })
            .then(function (text) { document.getElementById("result").textContent = text; });
    };
});
</script>
</body>
</html>
