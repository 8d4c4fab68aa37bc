package com.torrerio.server.host.webapp.handlers.geoprocessing;

import com.torrerio.server.api.ServiceMetaInfoContainer;

/**
 * The geoprocessing (processing automation) server of an extension web application; the server
 * finds it in the servlet context and lists the services of its service container.
 */
public interface GeoprocessingServer {
    ServiceMetaInfoContainer getGeoprocessingService();

    boolean isStarted();
}
