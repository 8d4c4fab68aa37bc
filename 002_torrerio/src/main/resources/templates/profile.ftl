<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Profile</title></head>
<body>
<h1>Profile</h1>
<#if resource.user??>
<table>
<tr><th>User</th><td id="user">${(resource.user.name)!""}</td></tr>
<tr><th>Roles</th><td><#list (resource.user.roles)![] as role>${role}<#sep>, </#list></td></tr>
<tr><th>Description</th><td>${(resource.user.description)!""}</td></tr>
<tr><th>Services</th><td><#list (resource.services)![] as service>${service}<#sep>, </#list></td></tr>
<tr><th>Components</th><td><#list (resource.componentNames)![] as name>${name}<#sep>, </#list></td></tr>
</table>
<#if resource.isLocalUser>
<h2>Change password</h2>
<form id="password" data-url="${(contextPath)!""}/services/security/profile.json">
<input type="hidden" name="name" value="${(resource.user.name)!""}">
<input name="oldPassword" type="password" placeholder="old password"> <input name="password" type="password" placeholder="new password">
<button>Change</button>
</form>
<p id="result"></p>
<script>
document.getElementById("password").onsubmit = function (event) {
    event.preventDefault();
    var form = event.target, body = {};
    Array.prototype.forEach.call(form.elements, function (e) { if (e.name) { body[e.name] = e.value; } });
    fetch(form.getAttribute("data-url"), {method: "PUT", body: JSON.stringify(body)})
        .then(function (r) { return r.text(); })
        .then(function (text) { document.getElementById("result").textContent = text; });
};
</script>
<#else>
<p><a href="${(contextPath)!""}/services/security/login">Log in</a></p>
</#if>
<#else>
<#if resource.succeed><p>The password is changed.</p><#else><p>${(resource.error.code)!""} ${(resource.error.errorMsg)!""}</p></#if>
</#if>
</body>
</html>
