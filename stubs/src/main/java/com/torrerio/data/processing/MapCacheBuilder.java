/*
 * Setters only store their values, and many fields, such as the map and output folder, have no
 * getter. build() and buildWithoutConfigFile() return false without doing any work.
 * addSteppedListener and dispose do nothing. build(boolean), build(String, int), fromConfigFile,
 * computeImageFileName, getImageBounds and getGlobalIndexBounds always throw
 * UnsupportedOperationException.
 */
package com.torrerio.data.processing;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): map cache builder.
 */
public class MapCacheBuilder {
    private com.torrerio.data.Rectangle2D bounds;

    public void setBounds(com.torrerio.data.Rectangle2D bounds) {
        this.bounds = bounds;
    }
    private Object indexBounds;

    public void setIndexBounds(Object indexBounds) {
        this.indexBounds = indexBounds;
    }
    private String cacheName;

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }
    private com.torrerio.data.processing.MapCacheVersion version;

    public void setVersion(com.torrerio.data.processing.MapCacheVersion version) {
        this.version = version;
    }
    private com.torrerio.data.processing.TileSize tileSize;

    public void setTileSize(com.torrerio.data.processing.TileSize tileSize) {
        this.tileSize = tileSize;
    }
    private com.torrerio.data.processing.TileFormat tileFormat;

    public void setTileFormat(com.torrerio.data.processing.TileFormat tileFormat) {
        this.tileFormat = tileFormat;
    }
    private com.torrerio.mapping.Map map;

    public void setMap(com.torrerio.mapping.Map map) {
        this.map = map;
    }
    private String outputFolder;

    public void setOutputFolder(String outputFolder) {
        this.outputFolder = outputFolder;
    }
    private double[] outputScales;

    public void setOutputScales(double[] outputScales) {
        this.outputScales = outputScales;
    }
    private com.torrerio.data.processing.StorageType storageType;

    public void setStorageType(com.torrerio.data.processing.StorageType storageType) {
        this.storageType = storageType;
    }
    private boolean transparent;

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }
    private boolean fillMargin;

    public void setFillMargin(boolean fillMargin) {
        this.fillMargin = fillMargin;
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

    public void setIgnoreInvalidDrawing(boolean ignoreInvalidDrawing) {
        this.ignoreInvalidDrawing = ignoreInvalidDrawing;
    }

    private boolean mongoHighResolution;

    public void setMongoHighResolution(boolean mongoHighResolution) {
        this.mongoHighResolution = mongoHighResolution;
    }

    private boolean mvtSimplifyGeometry;

    public void setMVTSimplifyGeometry(boolean mvtSimplifyGeometry) {
        this.mvtSimplifyGeometry = mvtSimplifyGeometry;
    }

    private MapTilingMode tilingMode;

    public void setTilingMode(MapTilingMode tilingMode) {
        this.tilingMode = tilingMode;
    }

    private boolean buildFromOriginalResolution;

    public void setBuildFromOriginalResolution(boolean buildFromOriginalResolution) {
        this.buildFromOriginalResolution = buildFromOriginalResolution;
    }

    private java.util.Map<Double, String> outputScaleCaptions;

    public void setOutputScaleCaptions(java.util.Map<Double, String> outputScaleCaptions) {
        this.outputScaleCaptions = outputScaleCaptions;
    }

    private Double scaleOriginalResolution;

    public void setScaleOriginalResolution(Double scaleOriginalResolution) {
        this.scaleOriginalResolution = scaleOriginalResolution;
    }

    private com.torrerio.data.GeoRegion clipRegion;

    public void setClipRegion(com.torrerio.data.GeoRegion clipRegion) {
        this.clipRegion = clipRegion;
    }

    /** The index bounds of the cache in the global tiling scheme, computed by the engine. */
    public com.torrerio.data.Rectangle2D getGlobalIndexBounds() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    private com.torrerio.tilestorage.TileStorageConnection connectionInfo;

    public void setConnectionInfo(com.torrerio.tilestorage.TileStorageConnection connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    private ObjectStorageInfo objectStorageInfo;

    public void setObjectStorageInfo(ObjectStorageInfo objectStorageInfo) {
        this.objectStorageInfo = objectStorageInfo;
    }

    public boolean build(boolean isAppend) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    /** Builds the cache in processes that share cpuPercent of the processors, with their task files in taskFolder. */
    public boolean build(String taskFolder, int cpuPercent) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
