/*
 * Pairs a layer name with the identifier of the TileMatrixSet that layer links to, as two public
 * fields.
 */
package com.torrerio.services.wmts;

/**
 * 图层与其所用 TileMatrixSet 标识的对应关系。
 */
class LayerMatrixSetMap {

    public String layerName;

    public String tileMatrixSetLink;

    LayerMatrixSetMap(String layerName, String tileMatrixSetLink) {
        this.layerName = layerName;
        this.tileMatrixSetLink = tileMatrixSetLink;
    }
}
