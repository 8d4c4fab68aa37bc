/*
 * Converts between Geometry objects and GeoJSON strings through a GeometryGeoJSONFormatter,
 * turning null geometries into empty strings and empty input into null.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.Geometry;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;

/**
 * 几何对象的转换器，在GeoJSON字符串和几何对象之间进行转换。
 */
public class GeometryStringConvertor extends TargetStringConvertor<Geometry> {
	private GeometryGeoJSONFormatter geoJsonFormatter;

	public GeometryStringConvertor() {
		// One formatter instance, GeoJSON only, is created per convertor and reused for every
		// conversion.
		geoJsonFormatter = new GeometryGeoJSONFormatter();
	}

	@Override
	public Class<Geometry> getSourceType() {
		return Geometry.class;
	}

	public boolean isSourceSubClassSupported() {
	    return true;
    }

	@Override
	protected String internalValueTo(Geometry geometry) {
		// A null geometry gives an empty string instead of the formatter's null.
		return Optional.ofNullable(geometry).map(geoJsonFormatter::encode).orElse("");
	}

	@Override
	protected Geometry internalValueOf(String s) {
		// Null input gives null. The isNullOrEmpty check through filterFalse screens the string
		// before the GeoJSON decode.
		return Optional.ofNullable(s)
				.filterFalse(StringUtils::isNullOrEmpty)
				.map(geoJsonFormatter::decode)
				.orElse(null);
	}
}
