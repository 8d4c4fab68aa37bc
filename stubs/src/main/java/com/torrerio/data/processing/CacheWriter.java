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

    public void setMapName(String arg0) {
        this.mapName = arg0;
    }

    public void setCacheName(String arg0) {
        this.cacheName = arg0;
    }
    private com.torrerio.data.processing.TileFormat tileFormat;

    public com.torrerio.data.processing.TileFormat getTileFormat() {
        return tileFormat;
    }

    public void setTileFormat(com.torrerio.data.processing.TileFormat arg0) {
        this.tileFormat = arg0;
    }
    private com.torrerio.data.processing.TileSize tileSize;

    public com.torrerio.data.processing.TileSize getTileSize() {
        return tileSize;
    }

    public void setTileSize(com.torrerio.data.processing.TileSize arg0) {
        this.tileSize = arg0;
    }
    private String hashCode;

    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String arg0) {
        this.hashCode = arg0;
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

    public void setCacheScaleCaptions(java.util.HashMap arg0) {
        this.cacheScaleCaptions = arg0;
    }
    private com.torrerio.data.PrjCoordSys prjCoordSys;

    public com.torrerio.data.PrjCoordSys getPrjCoordSys() {
        return prjCoordSys;
    }

    public void setPrjCoordSys(com.torrerio.data.PrjCoordSys arg0) {
        this.prjCoordSys = arg0;
    }
    private double dPI;

    public void setDPI(double arg0) {
        this.dPI = arg0;
    }

    public double getDPI() {
        return dPI;
    }
    private com.torrerio.data.processing.StorageType storageType;

    public void setStorageType(com.torrerio.data.processing.StorageType arg0) {
        this.storageType = arg0;
    }

    public com.torrerio.data.processing.StorageType getStorageType() {
        return storageType;
    }
    private com.torrerio.data.Rectangle2D cacheBounds;

    public com.torrerio.data.Rectangle2D getCacheBounds() {
        return cacheBounds;
    }

    public void setCacheBounds(com.torrerio.data.Rectangle2D arg0) {
        this.cacheBounds = arg0;
    }
    private com.torrerio.data.Rectangle2D indexBounds;

    public com.torrerio.data.Rectangle2D getIndexBounds() {
        return indexBounds;
    }
    private String outputFolder;

    public String getOutputFolder() {
        return outputFolder;
    }

    public void setOutputFolder(String arg0) {
        this.outputFolder = arg0;
    }
    private Boolean transparent;

    public Boolean getTransparent() {
        return transparent;
    }

    public void setTransparent(Boolean arg0) {
        this.transparent = arg0;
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

    public void setIndexBounds(com.torrerio.data.Rectangle2D arg0) {
        this.indexBounds = arg0;
    }

    public String getTilePath(double arg0, int arg1, int arg2) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
