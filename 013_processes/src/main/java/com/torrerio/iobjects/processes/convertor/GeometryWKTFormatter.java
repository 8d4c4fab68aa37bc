/*
 * Encodes and decodes Geometry objects as WKT text through Toolkit.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.Geometry;
import com.torrerio.data.Toolkit;
import com.torrerio.iobjects.common.convertor.ValueFormatter;
import com.torrerio.sps.core.Optional;

/**
 * 使用GeometryToWKT方法实现的字符串转换器。
 */
public class GeometryWKTFormatter implements ValueFormatter<Geometry> {

    public Class<Geometry> getDataType() {
        return Geometry.class;
    }

    public String getContextFormat() {
        return "WKT";
    }

    @Override
    public Geometry decode(String s) {
        // Null text gives null; any other text is parsed by Toolkit.WKTToGeometry.
        return Optional.ofNullable(s).map(Toolkit::WKTToGeometry).orElse(null);
    }

    @Override
    public String encode(Geometry value) {
        // A null geometry gives an empty string, unlike the GeoJSON formatter, which returns null.
        return Optional.ofNullable(value).map(Toolkit::GeometryToWKT).orElse("");
    }
}
