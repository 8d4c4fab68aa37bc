<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta http-equiv="refresh" content="0;url=${resource.referer!""}"><title>Logged in</title></head>
<body>
<p>Logged in to ${resource.productType!""}. Go on to <a href="${resource.referer!""}">${resource.referer!""}</a>.</p>
</body>
</html>
