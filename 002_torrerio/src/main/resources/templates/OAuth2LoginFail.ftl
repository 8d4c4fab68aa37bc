<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Login failed</title></head>
<body>
<h1>Login failed</h1>
<p>The ${resource.productType!""} login through the OAuth2 server failed.</p>
<p><a href="${resource.contextPath!""}/services/security/login">Log in again</a></p>
</body>
</html>
