<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Image collection</title>
<link rel="stylesheet" href="https://cdn.jsdelivr.net/npm/ol@7.5.2/ol.css">
<script src="https://cdn.jsdelivr.net/npm/ol@7.5.2/dist/ol.js"></script>
<style>html, body, #map { margin: 0; width: 100%; height: 100%; }</style>
</head>
<body>
<div id="map"></div>
<script>
// The page is served for collections/{collectionId}.ol; its tiles come from collections/{collectionId}/tile.
var collectionUrl = window.location.href.split(/[?#]/)[0].replace(/\.ol$/, '');
new ol.Map({
    target: 'map',
    layers: [new ol.layer.Tile({
        source: new ol.source.XYZ({
            tileUrlFunction: function (tileCoord) {
                return collectionUrl + '/tile.png?z=' + tileCoord[0] + '&x=' + tileCoord[1] + '&y=' + tileCoord[2];
            }
        })
    })],
    view: new ol.View({center: [0, 0], zoom: 2})
});
</script>
</body>
</html>
