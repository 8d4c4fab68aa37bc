package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the settings of a new vector dataset.
 */
public class DatasetVectorInfo extends InternalHandleDisposable {

    private String name = "";
    private DatasetType type;
    private EncodeType encodeType = EncodeType.NONE;

    public DatasetVectorInfo() {
    }

    /** The settings of a new dataset named name, of the type and encoding of the given dataset. */
    public DatasetVectorInfo(String name, Dataset dataset) {
        this.name = name;
        this.type = dataset.getType();
        this.encodeType = dataset.getEncodeType();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DatasetType getType() {
        return type;
    }

    public void setType(DatasetType type) {
        this.type = type;
    }

    public EncodeType getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(EncodeType encodeType) {
        this.encodeType = encodeType;
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    private GeoStoreType geoStoreType;

    public void setGeoStoreType(GeoStoreType geoStoreType) {
        this.geoStoreType = geoStoreType;
    }

    private boolean fileCache;

    public void setFileCache(boolean fileCache) {
        this.fileCache = fileCache;
    }

    /** The settings of a new dataset named name, of the given type. */
    public DatasetVectorInfo(String name, DatasetType type) {
        this.name = name;
        this.type = type;
    }
}
