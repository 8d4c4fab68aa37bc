/*
 * Clips a geometry against an axis-aligned rectangle and returns a new geometry that keeps the
 * source type, id, style and coordinate system. Points are kept one by one when the rectangle
 * contains them. Any other type is split by its parts array: each part becomes a JTS polygon
 * (REGION) or line string, is intersected with the rectangle polygon, and the pieces are flattened
 * into one point array plus a parts array of point counts. One sub-object can therefore come back
 * as several parts, or as none.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;

/**
 * 用矩形裁剪几何对象：点保留矩形内的点，线保留矩形内的线段，面保留与矩形相交的部分。
 * 面的每个子对象按一个多边形的外环处理。
 */
public final class GeometryClipper {

    private static final GeometryFactory FACTORY = new GeometryFactory();

    private GeometryClipper() {
    }

    /**
     * 裁剪结果。
     */
    public static class ClipResult {
        /** 裁剪后的几何对象，完全在矩形外时没有点。 */
        public Geometry geometry;
    }

    public static ClipResult clip(Geometry geometry, Rectangle2D rect) {
        Geometry result = new Geometry();
        result.type = geometry.type;
        result.id = geometry.id;
        result.style = geometry.style;
        result.prjCoordSys = geometry.prjCoordSys;
        List<Point2D> points = new ArrayList<>();
        List<Integer> parts = new ArrayList<>();
        // A null point array is treated as empty, so the result then has no points and no parts.
        Point2D[] source = geometry.points == null ? new Point2D[0] : geometry.points;
        if (GeometryType.POINT.equals(geometry.type)) {
            for (Point2D point : source) {
                if (rect.contains(point)) {
                    points.add(new Point2D(point.x, point.y));
                    // Each kept point is its own part of count 1, so points and parts stay the
                    // same length.
                    parts.add(1);
                }
            }
        } else {
            // Envelope takes minX, maxX, minY, maxY, which is why the edges are passed in this
            // order.
            Polygon clipPolygon = (Polygon) FACTORY.toGeometry(new Envelope(rect.getLeft(), rect.getRight(),
                    rect.getBottom(), rect.getTop()));
            boolean region = GeometryType.REGION.equals(geometry.type);
            // Without parts the whole point array is one sub-object; for example, 5 points and no
            // parts give {5}.
            int[] sourceParts = geometry.parts == null || geometry.parts.length == 0 ? new int[] {source.length}
                    : geometry.parts;
            int start = 0;
            for (int count : sourceParts) {
                Coordinate[] coordinates = coordinates(source, start, count, region);
                // start moves by the declared count even when the part is skipped below, so later
                // parts stay aligned with their points.
                start += count;
                // A closed ring needs 4 coordinates and a line needs 2; for example, a region part
                // of 2 distinct points has 3 after closing and is skipped.
                if (coordinates.length < (region ? 4 : 2)) {
                    continue;
                }
                org.locationtech.jts.geom.Geometry part = region ? FACTORY.createPolygon(coordinates)
                        : FACTORY.createLineString(coordinates);
                // buffer(0) rebuilds a self-intersecting ring as a valid polygon before the
                // intersection is taken.
                if (region && !part.isValid()) {
                    part = part.buffer(0);
                }
                addParts(part.intersection(clipPolygon), points, parts);
            }
        }
        result.points = points.toArray(new Point2D[0]);
        result.parts = new int[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            result.parts[i] = parts.get(i);
        }
        ClipResult clipResult = new ClipResult();
        clipResult.geometry = result;
        return clipResult;
    }

    /**
     * Copies up to count points from start and stops at the array end; when closed is set, the
     * first coordinate is repeated if needed, so A,B,C becomes A,B,C,A while A,B,C,A stays as it
     * is.
     */
    private static Coordinate[] coordinates(Point2D[] points, int start, int count, boolean closed) {
        List<Coordinate> coordinates = new ArrayList<>();
        for (int i = start; i < start + count && i < points.length; i++) {
            coordinates.add(new Coordinate(points[i].x, points[i].y));
        }
        if (closed && !coordinates.isEmpty() && !coordinates.get(0).equals2D(coordinates.get(coordinates.size() - 1))) {
            coordinates.add(new Coordinate(coordinates.get(0)));
        }
        return coordinates.toArray(new Coordinate[0]);
    }

    /**
     * The intersection may be a single geometry or a collection. Polygon rings and line strings
     * become parts, and any other kind of piece adds nothing.
     */
    private static void addParts(org.locationtech.jts.geom.Geometry clipped, List<Point2D> points, List<Integer> parts) {
        for (int i = 0; i < clipped.getNumGeometries(); i++) {
            org.locationtech.jts.geom.Geometry piece = clipped.getGeometryN(i);
            if (piece instanceof Polygon) {
                Polygon polygon = (Polygon) piece;
                addLine(polygon.getExteriorRing(), points, parts);
                for (int j = 0; j < polygon.getNumInteriorRing(); j++) {
                    addLine(polygon.getInteriorRingN(j), points, parts);
                }
            } else if (piece instanceof LineString) {
                addLine((LineString) piece, points, parts);
            }
        }
    }

    private static void addLine(LineString line, List<Point2D> points, List<Integer> parts) {
        // An empty ring or line would add a part of count zero, so it is left out.
        if (line.isEmpty()) {
            return;
        }
        for (Coordinate coordinate : line.getCoordinates()) {
            points.add(new Point2D(coordinate.x, coordinate.y));
        }
        parts.add(line.getNumPoints());
    }
}
