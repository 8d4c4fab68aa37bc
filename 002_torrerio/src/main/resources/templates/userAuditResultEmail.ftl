<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Registration review result</title></head>
<body>
<p>User: ${userName}</p>
<p>Result: ${checkStatus}</p>
<p>Reason: ${verifyReason!""}</p>
<p>Reviewer: ${checkUser}</p>
</body>
</html>
