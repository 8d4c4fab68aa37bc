package com.torrerio.data.processing;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): map cache builder.
 */
public class MapCacheBuilder {
    private com.torrerio.data.Rectangle2D bounds;

    public void setBounds(com.torrerio.data.Rectangle2D arg0) {
        this.bounds = arg0;
    }
    private Object indexBounds;

    public void setIndexBounds(Object arg0) {
        this.indexBounds = arg0;
    }
    private String cacheName;

    public void setCacheName(String arg0) {
        this.cacheName = arg0;
    }
    private com.torrerio.data.processing.MapCacheVersion version;

    public void setVersion(com.torrerio.data.processing.MapCacheVersion arg0) {
        this.version = arg0;
    }
    private com.torrerio.data.processing.TileSize tileSize;

    public void setTileSize(com.torrerio.data.processing.TileSize arg0) {
        this.tileSize = arg0;
    }
    private com.torrerio.data.processing.TileFormat tileFormat;

    public void setTileFormat(com.torrerio.data.processing.TileFormat arg0) {
        this.tileFormat = arg0;
    }
    private com.torrerio.mapping.Map map;

    public void setMap(com.torrerio.mapping.Map arg0) {
        this.map = arg0;
    }
    private String outputFolder;

    public void setOutputFolder(String arg0) {
        this.outputFolder = arg0;
    }
    private double[] outputScales;

    public void setOutputScales(double[] arg0) {
        this.outputScales = arg0;
    }
    private com.torrerio.data.processing.StorageType storageType;

    public void setStorageType(com.torrerio.data.processing.StorageType arg0) {
        this.storageType = arg0;
    }
    private boolean transparent;

    public void setTransparent(boolean arg0) {
        this.transparent = arg0;
    }
    private boolean fillMargin;

    public void setFillMargin(boolean arg0) {
        this.fillMargin = arg0;
    }

    public void addSteppedListener(com.torrerio.data.SteppedListener arg0) {
    }

    public boolean buildWithoutConfigFile() {
        return false;
    }

    public void dispose() {
    }

    public boolean build() {
        return false;
    }

    public String[] computeImageFileName(Object arg0, double arg1) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public com.torrerio.data.Rectangle2D getImageBounds(String arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public com.torrerio.data.Rectangle2D getBounds() {
        return bounds;
    }

    public boolean fromConfigFile(String arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public String getCacheName() {
        return cacheName;
    }

    public com.torrerio.data.processing.MapCacheVersion getVersion() {
        return version;
    }

    public com.torrerio.data.processing.TileSize getTileSize() {
        return tileSize;
    }
    public MapTilingMode getTilingMode() {
        return tilingMode;
    }

    public com.torrerio.data.processing.StorageType getStorageType() {
        return storageType;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public com.torrerio.data.processing.TileFormat getTileFormat() {
        return tileFormat;
    }

    public double[] getOutputScales() {
        return outputScales;
    }

    private boolean ignoreInvalidDrawing;

    public void setIgnoreInvalidDrawing(boolean arg0) {
        this.ignoreInvalidDrawing = arg0;
    }

    private boolean mongoHighResolution;

    public void setMongoHighResolution(boolean arg0) {
        this.mongoHighResolution = arg0;
    }

    private boolean mvtSimplifyGeometry;

    public void setMVTSimplifyGeometry(boolean arg0) {
        this.mvtSimplifyGeometry = arg0;
    }

    private MapTilingMode tilingMode;

    public void setTilingMode(MapTilingMode arg0) {
        this.tilingMode = arg0;
    }

    private boolean buildFromOriginalResolution;

    public void setBuildFromOriginalResolution(boolean arg0) {
        this.buildFromOriginalResolution = arg0;
    }

    private java.util.Map<Double, String> outputScaleCaptions;

    public void setOutputScaleCaptions(java.util.Map<Double, String> arg0) {
        this.outputScaleCaptions = arg0;
    }

    private Double scaleOriginalResolution;

    public void setScaleOriginalResolution(Double arg0) {
        this.scaleOriginalResolution = arg0;
    }

    private com.torrerio.data.GeoRegion clipRegion;

    public void setClipRegion(com.torrerio.data.GeoRegion arg0) {
        this.clipRegion = arg0;
    }

    /** The index bounds of the cache in the global tiling scheme, computed by the engine. */
    public com.torrerio.data.Rectangle2D getGlobalIndexBounds() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    private com.torrerio.tilestorage.TileStorageConnection connectionInfo;

    public void setConnectionInfo(com.torrerio.tilestorage.TileStorageConnection arg0) {
        this.connectionInfo = arg0;
    }

    private ObjectStorageInfo objectStorageInfo;

    public void setObjectStorageInfo(ObjectStorageInfo arg0) {
        this.objectStorageInfo = arg0;
    }

    public boolean build(boolean isAppend) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    /** Builds the cache in processes that share cpuPercent of the processors, with their task files in taskFolder. */
    public boolean build(String taskFolder, int cpuPercent) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
