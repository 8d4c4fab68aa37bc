<!DOCTYPE html>
<#-- The preview of a layer of a WMTS interface (WmtsMapResource), opened at <interface>.ol3?layerName=..&tileMatrixSet=..:
     the layer's tiles by KVP from the interface, on the grid of its tile matrix set. -->
<html>
<head>
    <meta charset="utf-8">
    <title>${resource.serviceName!""} ${resource.serviceType!""}</title>
    <link rel="stylesheet" href="https://cdn.jsdelivr.net/npm/ol@7.5.2/ol.css">
    <script src="https://cdn.jsdelivr.net/npm/ol@7.5.2/dist/ol.js"></script>
    <style>html, body, #map { width: 100%; height: 100%; margin: 0; }</style>
</head>
<body>
<div id="map"></div>
<script>
    var projection = ol.proj.get('${resource.projection!"EPSG:3857"}');
    var extent = ${resource.extent!"null"};
    var resolutions = ${resource.resolutions!"[]"};
    var url = window.location.href.split('?')[0].replace(/\.ol3$/, '');
    var map = new ol.Map({
        target: 'map',
        layers: [new ol.layer.Tile({
            source: new ol.source.WMTS({
                url: url,
                layer: '${resource.layerName!""}',
                matrixSet: '${resource.tileMatrixSet!""}',
                format: 'image/png',
                style: 'default',
                projection: projection,
                requestEncoding: 'KVP',
                tileGrid: new ol.tilegrid.WMTS({
                    origin: ${resource.origin!"[0, 0]"},
                    resolutions: resolutions,
                    matrixIds: ${resource.matrixIds!"[]"}
                })
            })
        })],
        view: new ol.View({projection: projection, resolutions: resolutions})
    });
    if (extent) {
        map.getView().fit(extent);
    }
</script>
</body>
</html>
