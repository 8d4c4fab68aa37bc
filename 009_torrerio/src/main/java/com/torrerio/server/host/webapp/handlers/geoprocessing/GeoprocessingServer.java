package com.torrerio.server.host.webapp.handlers.geoprocessing;

public class GeoprocessingServer {
    public boolean getGeoprocessingService() {
        return false;
    }
    public Object isStarted() {
        return null;
    }
}
