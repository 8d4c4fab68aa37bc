<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Tile info</title></head>
<body>
<h1>Tile info</h1>
<p>CRS: ${(resource.crs)!""}</p>
<p>DPI: ${(resource.dpi)!""}</p>
</body>
</html>
