/*
 * Encodes and decodes Geometry objects as GeoJSON text through Toolkit, passing null through
 * unchanged in both directions.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.Geometry;
import com.torrerio.data.Toolkit;
import com.torrerio.iobjects.common.convertor.ValueFormatter;
import com.torrerio.sps.core.Optional;

/**
 * 使用Toolkit方法实现的字符串格式转换器，主要用于GeoJSON标准的格式转换。
 */
public class GeometryGeoJSONFormatter implements ValueFormatter<Geometry> {

    public Class<Geometry> getDataType() {
        return Geometry.class;
    }

    public String getContextFormat() {
        return "GeoJSON";
    }

    @Override
    public Geometry decode(String s) {
        // Null text gives null; any other text is parsed by Toolkit.
        return Optional.ofNullable(s).map(Toolkit::GeoJsonToGeometry).orElse(null);
    }

    @Override
    public String encode(Geometry value) {
        // A null geometry gives null, whereas GeometryWKTFormatter gives "".
        return Optional.ofNullable(value).map(Toolkit::GeometryToGeoJson).orElse(null);
    }
}
