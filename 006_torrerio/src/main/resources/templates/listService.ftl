<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Services</title></head>
<body>
<h1>Services<#if (isIServerBasic)!false> (basic)</#if></h1>
<#if resource?is_sequence><#assign services = resource><#else><#assign services = (resource.content)![]></#if>
<table id="services">
<tr><th>Name</th><th>Type</th><th>Interface</th><th>Status</th></tr>
<#list services as service>
<tr><td><a href="${(service.url)!""}">${(service.alias)!(service.name)!""}</a></td><td>${(service.componentType)!""}</td><td>${(service.interfaceType)!""}</td><td>${(service.status)!""}</td></tr>
</#list>
</table>
<#if !resource?is_sequence><p>Page ${resource.currentPage} of ${resource.totalPage}, ${resource.total} services</p></#if>
<#if (metaInfo)?has_content><p>Service types: <#list metaInfo as type>${type}<#sep>, </#list></p></#if>
<#if (enableGlobalLazyInit)!false><p>Services start on first use.</p></#if>
<#if !services?has_content>
<script>
// The page is listed empty; the services come from the JSON listing.
fetch(location.pathname.replace(/\/?$/, ".json") + location.search).then(function (r) { return r.json(); })
    .then(function (list) {
        var table = document.getElementById("services");
        (list.content || list).forEach(function (s) {
            var row = table.insertRow(-1), link = document.createElement("a");
            link.href = s.url;
            link.textContent = s.alias || s.name;
            row.insertCell(-1).appendChild(link);
            [s.componentType, s.interfaceType, s.status].forEach(function (v) { row.insertCell(-1).textContent = v || ""; });
        });
    });
</script>
</#if>
</body>
</html>
