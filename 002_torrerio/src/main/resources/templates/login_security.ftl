<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<#if (resource.succeed)!false><meta http-equiv="refresh" content="0;url=${resource.referer!""}"></#if>
<title>Log in</title>
</head>
<body>
<h1>Log in</h1>
<#if (resource.succeed)!false>
<p>Logged in. Go on to <a id="referer" href="${resource.referer!""}">${resource.referer!""}</a>.</p>
<#else>
<#if resource.succeed??>
<p id="reason"><#if resource.pwdMustModify>The password must be changed before logging in.<#else>${resource.reason!"Login failed."}</#if></p>
</#if>
<form id="login" data-method="POST" data-url="${(contextPath)!""}/services/security/login">
<input name="username" placeholder="user name"> <input name="password" type="password" placeholder="password">
<#if (resource.disableRememberMe!"false") != "true"><label><input name="rememberme" type="checkbox"> Remember me</label></#if>
<button>Log in</button>
</form>
<#if (resource.casRealmEnabled!"false") == "true"><p><a href="${resource.casLoginURL!""}">Log in with CAS</a></p></#if>
<#list (resource.oAuthConfigs)![] as config>
<p><a href="${(contextPath)!""}/services/security/login/${config.loginType}">${config.buttonText!config.loginType}</a></p>
</#list>
<script>
document.getElementById("login").onsubmit = function (event) {
    event.preventDefault();
    var form = event.target, body = {};
    Array.prototype.forEach.call(form.elements, function (e) {
        if (e.name) { body[e.name] = e.type === "checkbox" ? e.checked : e.value; }
    });
    fetch(form.getAttribute("data-url"), {method: "POST", headers: {"Accept": "text/html"}, body: JSON.stringify(body)})
        .then(function (r) { return r.text(); })
        .then(function (html) { document.open(); document.write(html); document.close(); });
};
</script>
</#if>
</body>
</html>
