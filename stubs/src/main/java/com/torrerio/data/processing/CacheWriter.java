/*
 * Keeps cache settings in plain fields; the Double[] form of setCacheScaleCaptions builds a new
 * map from each scale to its String.valueOf text, so 5000.0 gets the caption "5000.0", and a null
 * array throws NullPointerException. getTilePath, ToConfigFile and both FromConfigFile overloads
 * always throw UnsupportedOperationException.
 */
package com.torrerio.data.processing;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): cache writer.
 */
public class CacheWriter {
    private String mapName;

    public String getMapName() {
        return mapName;
    }
    private String cacheName;

    public String getCacheName() {
        return cacheName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }
    private com.torrerio.data.processing.TileFormat tileFormat;

    public com.torrerio.data.processing.TileFormat getTileFormat() {
        return tileFormat;
    }

    public void setTileFormat(com.torrerio.data.processing.TileFormat tileFormat) {
        this.tileFormat = tileFormat;
    }
    private com.torrerio.data.processing.TileSize tileSize;

    public com.torrerio.data.processing.TileSize getTileSize() {
        return tileSize;
    }

    public void setTileSize(com.torrerio.data.processing.TileSize tileSize) {
        this.tileSize = tileSize;
    }
    private String hashCode;

    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }
    private java.util.HashMap cacheScaleCaptions;

    public java.util.HashMap getCacheScaleCaptions() {
        return cacheScaleCaptions;
    }

    public void setCacheScaleCaptions(Double[] arg0) {
        java.util.HashMap captions = new java.util.HashMap();
        for (Double scale : arg0) {
            captions.put(scale, String.valueOf(scale));
        }
        this.cacheScaleCaptions = captions;
    }

    public void setCacheScaleCaptions(java.util.HashMap cacheScaleCaptions) {
        this.cacheScaleCaptions = cacheScaleCaptions;
    }
    private com.torrerio.data.PrjCoordSys prjCoordSys;

    public com.torrerio.data.PrjCoordSys getPrjCoordSys() {
        return prjCoordSys;
    }

    public void setPrjCoordSys(com.torrerio.data.PrjCoordSys prjCoordSys) {
        this.prjCoordSys = prjCoordSys;
    }
    private double dPI;

    public void setDPI(double dpi) {
        this.dPI = dpi;
    }

    public double getDPI() {
        return dPI;
    }
    private com.torrerio.data.processing.StorageType storageType;

    public void setStorageType(com.torrerio.data.processing.StorageType storageType) {
        this.storageType = storageType;
    }

    public com.torrerio.data.processing.StorageType getStorageType() {
        return storageType;
    }
    private com.torrerio.data.Rectangle2D cacheBounds;

    public com.torrerio.data.Rectangle2D getCacheBounds() {
        return cacheBounds;
    }

    public void setCacheBounds(com.torrerio.data.Rectangle2D cacheBounds) {
        this.cacheBounds = cacheBounds;
    }
    private com.torrerio.data.Rectangle2D indexBounds;

    public com.torrerio.data.Rectangle2D getIndexBounds() {
        return indexBounds;
    }
    private String outputFolder;

    public String getOutputFolder() {
        return outputFolder;
    }

    public void setOutputFolder(String outputFolder) {
        this.outputFolder = outputFolder;
    }
    private Boolean transparent;

    public Boolean getTransparent() {
        return transparent;
    }

    public void setTransparent(Boolean transparent) {
        this.transparent = transparent;
    }

    public String getTilePath(Double arg0, int arg1, int arg2) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public Boolean ToConfigFile(String arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public Boolean FromConfigFile(String arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public Boolean FromConfigFile(byte[] arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void setIndexBounds(com.torrerio.data.Rectangle2D indexBounds) {
        this.indexBounds = indexBounds;
    }

    public String getTilePath(double arg0, int arg1, int arg2) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
