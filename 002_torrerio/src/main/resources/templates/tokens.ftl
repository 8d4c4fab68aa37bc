<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Tokens</title></head>
<body>
<h1>Tokens</h1>
<#if resource?is_string>
<p>Token: <code id="token">${resource}</code></p>
<#else>
<form id="token" data-url="${(contextPath)!""}/services/security/tokens">
<input name="userName" placeholder="user name"> <input name="password" type="password" placeholder="password">
<select name="clientType"><option>RequestIP</option><option>IP</option><option>Referer</option><option>NONE</option></select>
<input name="ip" placeholder="IP"> <input name="referer" placeholder="referer URL">
<input name="expiration" type="number" value="60" min="0"> minutes
<button>Get token</button>
</form>
<script>
document.getElementById("token").onsubmit = function (event) {
    event.preventDefault();
    var form = event.target, body = {};
    Array.prototype.forEach.call(form.elements, function (e) {
        if (e.name && e.value !== "") { body[e.name] = e.name === "expiration" ? Number(e.value) : e.value; }
    });
    fetch(form.getAttribute("data-url"), {method: "POST", headers: {"Accept": "text/html"}, body: JSON.stringify(body)})
        .then(function (r) { return r.text(); })
        .then(function (html) { document.open(); document.write(html); document.close(); });
};
</script>
</#if>
</body>
</html>
