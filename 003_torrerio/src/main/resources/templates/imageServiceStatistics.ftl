<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Statistics ${(resource.collectionId)!""}</title></head>
<body>
<h1>Statistics ${(resource.collectionId)!""}</h1>
<table>
<tr><td>Progress</td><td>${resource.statisticProgress}%</td></tr>
<tr><td>Images</td><td>${resource.imageCount}</td></tr>
<tr><td>Image files size</td><td>${resource.imageFilesSize?c}</td></tr>
<tr><td>Attachments</td><td>${resource.attachmentCount}</td></tr>
<tr><td>Attachments size</td><td>${resource.attachmentSize?c}</td></tr>
<tr><td>Bands</td><td>${resource.bandCount}</td></tr>
<tr><td>Pixel type</td><td>${(resource.pixelType)!""}</td></tr>
<tr><td>Storage</td><td><#list (resource.storageType)![] as type>${type} </#list></td></tr>
</table>
<#if (resource.pathInfos)?has_content>
<h2>Paths</h2>
<table>
<tr><th>Path</th><th>Files</th><th>Size</th><th>Attachments</th></tr>
<#list resource.pathInfos as info>
<tr><td>${(info.path)!""}</td><td>${info.fileCount}</td><td>${info.occupiedSpace?c}</td><td>${info.attachment}</td></tr>
</#list>
</table>
</#if>
<#if (resource.diskInfos)?has_content>
<h2>Disks</h2>
<table>
<tr><th>Disk</th><th>Type</th><th>Total</th><th>Left</th></tr>
<#list resource.diskInfos as disk>
<tr><td>${(disk.disk)!""}</td><td>${(disk.type)!""}</td><td>${disk.diskSpaceTotal?c}</td><td>${disk.diskSpaceLeft?c}</td></tr>
</#list>
</table>
</#if>
</body>
</html>
