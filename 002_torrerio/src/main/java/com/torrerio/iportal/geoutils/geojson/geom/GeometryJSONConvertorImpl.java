/*
 * Converts a GeoJSON geometry string to WKT using GeoTools' GeometryJSON and JTS toText; blank
 * input, or a parse that yields no geometry, returns null instead of throwing.
 */
package com.torrerio.iportal.geoutils.geojson.geom;

import org.apache.commons.lang3.StringUtils;
import org.geotools.geojson.geom.GeometryJSON;
import org.locationtech.jts.geom.Geometry;

import java.io.IOException;

import org.springframework.stereotype.Component;

@Component
public class GeometryJSONConvertorImpl implements GeometryJSONConvertor {
    @Override
    public String toWkt(String geojson) throws IOException {
        if (StringUtils.isNotBlank(geojson)) {
            GeometryJSON geometryJSON = new GeometryJSON();
            Geometry geometry = geometryJSON.read(geojson);
            return geometry != null ? geometry.toText() : null;
        }
        return null;
    }
}
