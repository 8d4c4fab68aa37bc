<!DOCTYPE html>
<#-- The preview of a map of a WMS interface (WmsMapResource), opened at <interface>/<map>.ol3: the map's sublayers
     from the WMS beside it, in the projection and extent of its first bounding box. -->
<html>
<head>
    <meta charset="utf-8">
    <title>WMS</title>
    <link rel="stylesheet" href="https://cdn.jsdelivr.net/npm/ol@7.5.2/ol.css">
    <script src="https://cdn.jsdelivr.net/npm/ol@7.5.2/dist/ol.js"></script>
    <style>html, body, #map { width: 100%; height: 100%; margin: 0; }</style>
</head>
<body>
<div id="map"></div>
<script>
    var projection = '${projection!"EPSG:4326"}';
    var extent = ${extent!"null"};
    var subLayers = ${subLayers!"[]"};
    var url = window.location.href.split('?')[0].replace(/\.ol3$/, '');
    var map = new ol.Map({
        target: 'map',
        layers: [new ol.layer.Image({
            source: new ol.source.ImageWMS({url: url, params: {LAYERS: subLayers.join(',')}, projection: projection})
        })],
        view: new ol.View({projection: projection})
    });
    if (extent) {
        map.getView().fit(extent);
    }
</script>
</body>
</html>
