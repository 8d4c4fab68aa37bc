<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>First login</title></head>
<body>
<h1>First login with ${resource.loginType!""}</h1>
<p><#if (resource.userInfo.figureurl)?has_content><img src="${resource.userInfo.figureurl}" alt=""> </#if>${(resource.userInfo.nickName)!""} ${(resource.userInfo.email)!""}</p>
<h2>Bind to an existing user</h2>
<form id="bind" data-url="../bind.json" data-referer="${resource.referer!""}">
<input type="hidden" name="openID" value="${resource.openId!""}"> <input type="hidden" name="loginType" value="${resource.loginType!""}">
<input name="userName" value="${(resource.userInfo.name)!""}" placeholder="user name"> <input name="password" type="password" placeholder="password">
<button>Bind</button>
</form>
<p id="result"></p>
<script>
document.getElementById("bind").onsubmit = function (event) {
    event.preventDefault();
    var form = event.target, body = {};
    Array.prototype.forEach.call(form.elements, function (e) { if (e.name) { body[e.name] = e.value; } });
    fetch(form.getAttribute("data-url"), {method: "POST", body: JSON.stringify(body)})
        .then(function (r) { return r.json(); })
        .then(function (result) {
            if (result.succeed) { location.href = form.getAttribute("data-referer"); }
            else { document.getElementById("result").textContent = (result.error || {}).errorMsg || "failed"; }
        });
};
</script>
</body>
</html>
