/*
 * Picks the DatasourceTool for an engine type; only POSTGIS is handled, with a new
 * GeoToolsPostgisDatasourceGetter on each call.
 */
package com.torrerio.server.api;

import com.torrerio.services.components.commontypes.EngineType;

public class DatasourceToolFactory {
    public static DatasourceTool getDatasourceTool(EngineType engineType) {
        DatasourceTool datasourceTool = null;
        // Any other engine type leaves the tool null and so ends in a RuntimeException; a null
        // engineType throws NullPointerException at the switch.
        switch (engineType) {
            case POSTGIS:
                datasourceTool = new GeoToolsPostgisDatasourceGetter();
                break;
            default:
                break;
        }
        if (datasourceTool == null) throw new RuntimeException("this database[" + engineType + "] is not support now");
        return datasourceTool;
    }
}
