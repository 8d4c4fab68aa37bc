package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): geo datum.
 */
public class GeoDatum {
    private com.torrerio.data.GeoDatumType type;

    public void setType(com.torrerio.data.GeoDatumType type) {
        this.type = type;
    }
    private com.torrerio.data.GeoSpheroid geoSpheroid;

    /**
     * getGeoSpheroid throws, so this spheroid can't be read back, unlike the engine.
     */
    public void setGeoSpheroid(com.torrerio.data.GeoSpheroid geoSpheroid) {
        this.geoSpheroid = geoSpheroid;
    }
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public GeoSpheroid getGeoSpheroid() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public String getName() {
        return name;
    }

    public com.torrerio.data.GeoDatumType getType() {
        return type;
    }
}
