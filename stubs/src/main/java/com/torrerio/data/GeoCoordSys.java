package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): geo coord sys.
 */
public class GeoCoordSys {

    public GeoDatum getGeoDatum() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public void setType(GeoCoordSysType type) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
    private com.torrerio.data.GeoDatum geoDatum;

    /**
     * getGeoDatum throws, so this datum can't be read back, unlike the engine class.
     */
    public void setGeoDatum(com.torrerio.data.GeoDatum geoDatum) {
        this.geoDatum = geoDatum;
    }
    private com.torrerio.data.GeoPrimeMeridian geoPrimeMeridian;

    public void setGeoPrimeMeridian(com.torrerio.data.GeoPrimeMeridian geoPrimeMeridian) {
        this.geoPrimeMeridian = geoPrimeMeridian;
    }
    private com.torrerio.data.Unit coordUnit;

    public void setCoordUnit(com.torrerio.data.Unit coordUnit) {
        this.coordUnit = coordUnit;
    }
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Ignores both arguments, so getType gives null, unlike the engine class.
     */
    public GeoCoordSys(com.torrerio.data.GeoCoordSysType arg0, com.torrerio.data.GeoSpatialRefType arg1) {
    }

    public GeoCoordSys() {
    }

    public String getName() {
        return name;
    }

    public com.torrerio.data.Unit getCoordUnit() {
        return coordUnit;
    }
    private com.torrerio.data.GeoCoordSysType type;

    public com.torrerio.data.GeoCoordSysType getType() {
        return type;
    }
    private com.torrerio.data.GeoSpatialRefType geoSpatialRefType;

    public com.torrerio.data.GeoSpatialRefType getGeoSpatialRefType() {
        return geoSpatialRefType;
    }

    public com.torrerio.data.GeoPrimeMeridian getGeoPrimeMeridian() {
        return geoPrimeMeridian;
    }
}
