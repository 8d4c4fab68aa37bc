/*
 * Turns one row of field names and values plus a WKT string into a GeoJSON-style Feature.
 * toFeature pairs the two lists into properties, takes the feature id from an smpid field and
 * passes the WKT to resolveGeometry. resolveGeometry parses the WKT with the JTS WKTReader and
 * copies x/y coordinates into the matching GeoJSON geometry, using the getCoordinates overloads
 * for lines and polygon rings. Every member is static and keeps no state.
 */
package com.torrerio.iportal.structureddata.converter;

import com.torrerio.services.ietf.geojson.Feature;
import com.torrerio.services.ietf.geojson.GeoJSONType;
import com.torrerio.services.ietf.geojson.Geometry;
import com.torrerio.services.ietf.geojson.LineString;
import com.torrerio.services.ietf.geojson.MultiLineString;
import com.torrerio.services.ietf.geojson.MultiPoint;
import com.torrerio.services.ietf.geojson.MultiPolygon;
import com.torrerio.services.ietf.geojson.Point;
import com.torrerio.services.ietf.geojson.Polygon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.io.WKTReader;

public class FeatureConvertor {

	private FeatureConvertor() {

	}

	public static Feature toFeature(List<String> fieldNames, List<String> fieldValues, String wkt) {
		Feature feature = null;
		// Returns null, not an exception, when a list is null or empty, the lists differ in
		// length, or the WKT is blank.
		if (CollectionUtils.isEmpty(fieldNames)
				|| CollectionUtils.isEmpty(fieldValues)
				|| fieldNames.size() != fieldValues.size()
				|| StringUtils.isBlank(wkt)) {
			return null;
		}
		feature = new Feature();
		Map<String, Object> properties = new HashMap<String, Object>();
		String smpId = "";
		for (int i = 0; i < fieldNames.size(); i++) {
			// Pairs by index, so a repeated name keeps the later value. smpid matches
			// case-insensitively and the last match wins; with no match the id stays empty.
			// Example: names [SMPID, name] and values [12, park] give properties {SMPID=12,
			// name=park} and id 12.
			properties.put(fieldNames.get(i), fieldValues.get(i));
			if ("smpid".equalsIgnoreCase(fieldNames.get(i))) {
				smpId = fieldValues.get(i);
			}
		}
		feature.properties(properties);

		feature.geometry(resolveGeometry(wkt));
		//  set feature id
		feature.id(smpId);
		return feature;
	}

	/**
	 * Only x and y are copied, so z values are dropped, and a GeoJSONType constant with no case
	 * below leaves the result null. Example: POINT (1 2) becomes a Point at [1, 2].
	 */
	public static Geometry<?, ?> resolveGeometry(String wkt) {
		Geometry<?, ?> geometry = null;

		try {
			WKTReader wktReader = new WKTReader();
			org.locationtech.jts.geom.Geometry locationGeom = wktReader.read(wkt);
			// Relies on the JTS type name equalling a GeoJSONType constant name; a name with no
			// matching constant throws and is wrapped below.
			GeoJSONType geometryType = GeoJSONType.valueOf(locationGeom.getGeometryType());
			Coordinate coordinates[] = locationGeom.getCoordinates();

			switch (geometryType) {
				case Point:
					Point point = new Point();
					point.coordinates(new double[]{coordinates[0].x, coordinates[0].y});
					geometry = point;
					break;
				case MultiPoint:
					MultiPoint multiPoint = new MultiPoint();
					org.locationtech.jts.geom.MultiPoint pointElement = (org.locationtech.jts.geom.MultiPoint) locationGeom;
					// Takes each member's first coordinate, so MULTIPOINT ((1 2), (3 4)) gives
					// [[1, 2], [3, 4]].
					double[][] pointPos = new double[pointElement.getNumGeometries()][2];
					for (int i = 0; i < pointElement.getNumGeometries(); i++) {
						Coordinate[] multiPointCooeds = pointElement.getGeometryN(i).getCoordinates();
						pointPos[i][0] = multiPointCooeds[0].x;
						pointPos[i][1] = multiPointCooeds[0].y;
					}
					multiPoint.coordinates(pointPos);
					multiPoint.type = GeoJSONType.MultiPoint;
					geometry = multiPoint;
					break;
				case LineString:
					LineString lineString = new LineString();
					lineString.coordinates(getCoordinates((org.locationtech.jts.geom.LineString) locationGeom));
					geometry = lineString;
					break;
				case MultiLineString:
					MultiLineString multiLineString = new MultiLineString();
					org.locationtech.jts.geom.MultiLineString polyline = (org.locationtech.jts.geom.MultiLineString) locationGeom;
					double[][][] pos = new double[polyline.getNumGeometries()][][];

					for (int i = 0; i < polyline.getNumGeometries(); i++) {
						org.locationtech.jts.geom.LineString multiLine = (org.locationtech.jts.geom.LineString) polyline
								.getGeometryN(i);
						pos[i] = getCoordinates(multiLine);
					}
					multiLineString.coordinates(pos);
					geometry = multiLineString;
					break;
				case Polygon:
					com.torrerio.services.ietf.geojson.Polygon polygon = new com.torrerio.services.ietf.geojson.Polygon();
					org.locationtech.jts.geom.Polygon polygonElement = (org.locationtech.jts.geom.Polygon) locationGeom;
					polygon.coordinates(getCoordinates(polygonElement));
					geometry = polygon;
					break;
				case MultiPolygon:
					MultiPolygon multiPolygon = new MultiPolygon();
					org.locationtech.jts.geom.MultiPolygon multipolygon = (org.locationtech.jts.geom.MultiPolygon) locationGeom;
					double[][][][] posMulti = new double[multipolygon
							.getNumGeometries()][][][];
					for (int i = 0; i < multipolygon.getNumGeometries(); i++) {
						org.locationtech.jts.geom.Polygon singlePolygon = (org.locationtech.jts.geom.Polygon) multipolygon
								.getGeometryN(i);
						posMulti[i] = getCoordinates(singlePolygon);
					}
					multiPolygon.coordinates(posMulti);
					geometry = multiPolygon;
					break;
				default:
					break;
			}
		} catch (Exception e) {
			// Parse, type-lookup and cast failures all surface as IllegalArgumentException, which
			// keeps the cause.
			throw new IllegalArgumentException("failed to resolve geometry from wkt." + e.getMessage(), e);
		}

		return geometry;
	}

	/**
	 * Index 0 holds the exterior ring and index j holds interior ring j-1, so a polygon with one
	 * hole yields two rings.
	 */
	public static double[][][] getCoordinates(org.locationtech.jts.geom.Polygon singlePolygon) {
		double[][][] pos2D3D = new double[singlePolygon
				.getNumInteriorRing() + 1][][];
		pos2D3D[0] = getCoordinates(singlePolygon.getExteriorRing());
		for (int j = 1; j < singlePolygon.getNumInteriorRing() + 1; j++) {
			pos2D3D[j] = getCoordinates(singlePolygon
					.getInteriorRingN(j - 1));
		}
		return pos2D3D;
	}

	/**
	 * Copies each vertex as [x, y] in order; closed rings keep their repeated end point.
	 */
	public static double[][] getCoordinates(org.locationtech.jts.geom.LineString liner) {
		Coordinate[] coordinates = liner.getCoordinates();
		double[][] pos = new double[coordinates.length][2];
		for (int i = 0; i < coordinates.length; i++) {
			pos[i][0] = coordinates[i].x;
			pos[i][1] = coordinates[i].y;
		}
		return pos;
	}
}
