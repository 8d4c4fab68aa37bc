/*
 * GeoJSON FeatureCollection holder whose constructor fixes the type. features(...) stores a clone,
 * so later element swaps in the caller's array don't show here.
 */
package com.torrerio.services.ietf.geojson;

import java.util.Map;

public class FeatureCollection extends BaseObject {
    public Feature[] features;
    public Map<String, Object> crs;

    public FeatureCollection() {
        this.type = GeoJSONType.FeatureCollection;
    }

    public FeatureCollection features(Feature[] features) {

        if (features == null) {
            this.features = null;
        } else {
            this.features = features.clone();
        }

        return this;
    }
}
