<#ftl output_format="HTML">
<#-- SwaggerUIEncoder hands url and rootPath; the template encoder hands the document as resource. -->
<#assign apiUrl = url!(((resource.getServers()[0].getUrl())!"") + "/openapi.yaml")>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>API</title></head>
<body>
<h1 id="title">API</h1>
<p>OpenAPI document: <a id="url" href="${apiUrl}">${apiUrl}</a><#if rootPath??> · <a href="${rootPath}">server</a></#if></p>
<table id="paths"><tr><th>Path</th><th>Operations</th></tr></table>
<script>
// Lists the operations of the document, read as JSON.
fetch("${apiUrl}".replace(/\.yaml$/, ".json")).then(function (r) { return r.json(); }).then(function (api) {
    document.getElementById("title").textContent = (api.info || {}).title || "API";
    var table = document.getElementById("paths");
    Object.keys(api.paths || {}).forEach(function (path) {
        var row = table.insertRow(-1);
        row.insertCell(-1).textContent = path;
        row.insertCell(-1).textContent = Object.keys(api.paths[path]).join(", ").toUpperCase();
    });
});
</script>
</body>
</html>
