<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Login failed</title></head>
<body>
<h1>Login failed</h1>
<p>The single sign-on server did not authorise this login. <a href="${resource}">Log out</a> and try again.</p>
</body>
</html>
