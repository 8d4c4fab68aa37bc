/*
 * Most members throw UnsupportedOperationException, and toEPSGCode always returns 0. Nothing sets
 * the fields behind getDistanceUnit and getProjection, so both give null. The setters that do not
 * throw keep their values in fields that no getter returns.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a projected coordinate system.
 */
public class PrjCoordSys extends InternalHandleDisposable {

    public PrjCoordSys() {
    }

    public boolean fromXML(String xml) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public String toXML() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    public PrjCoordSysType getType() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public String getName() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setName(String name) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public GeoCoordSys getGeoCoordSys() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int getEPSGCode() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public PrjParameter getPrjParameter() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Unit getCoordUnit() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    private com.torrerio.data.Unit distanceUnit;

    public com.torrerio.data.Unit getDistanceUnit() {
        return distanceUnit;
    }

    public PrjCoordSys(int epsgCode) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public PrjCoordSys(PrjCoordSysType type) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setDistanceUnit(Unit unit) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public PrjCoordSys clone() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    private com.torrerio.data.Projection projection;

    public com.torrerio.data.Projection getProjection() {
        return projection;
    }

    public int toEPSGCode() {
        return 0;
    }
    private Object prjParameter;

    public void setPrjParameter(Object prjParameter) {
        this.prjParameter = prjParameter;
    }
    private Object type;

    public void setType(Object type) {
        this.type = type;
    }
    private Object coordUnit;

    public void setCoordUnit(Object coordUnit) {
        this.coordUnit = coordUnit;
    }

    public boolean fromEPSGCode(int arg0) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    private com.torrerio.data.GeoCoordSys geoCoordSys;

    public void setGeoCoordSys(com.torrerio.data.GeoCoordSys geoCoordSys) {
        this.geoCoordSys = geoCoordSys;
    }

    public static PrjCoordSys fromEPSG(int epsgCode) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public void setProjection(Projection projection) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public void setEPSGCode(int epsgCode) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
