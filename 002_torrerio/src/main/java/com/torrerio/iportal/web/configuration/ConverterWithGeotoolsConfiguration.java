/*
 * Wires optional Geotools-based converters into static hooks: when Spring holds a
 * GeojsonConverterWithGeotools or ShapefileConvertorWithGeotools bean, the matching injection
 * method passes its resolveGeojson or parseSHP method reference to the static setter on
 * GeojsonConverter or ShapefileConvertor. Without such a bean that setter is never called, and the
 * hook stays as it was.
 */
package com.torrerio.iportal.web.configuration;

import com.torrerio.iportal.common.converter.GeojsonConverter;
import com.torrerio.iportal.common.converter.ShapefileConvertor;
import com.torrerio.iportal.geoutils.geojson.geom.GeojsonConverterWithGeotools;
import com.torrerio.iportal.geoutils.geojson.geom.ShapefileConvertorWithGeotools;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConverterWithGeotoolsConfiguration {

	@Autowired(required = false)
	public void geojsonConverter(GeojsonConverterWithGeotools geojsonConverterWithGeotools){
		if(geojsonConverterWithGeotools != null){
			GeojsonConverter.setResolveGeojsonWithGeotools(geojsonConverterWithGeotools::resolveGeojson);
		}
	}

	@Autowired(required = false)
	public void shapefileConver(ShapefileConvertorWithGeotools shapefileConvertorWithGeotools){
		if(shapefileConvertorWithGeotools != null){
			ShapefileConvertor.setParseSHPWithGeotools(shapefileConvertorWithGeotools::parseSHP);
		}
	}
}
