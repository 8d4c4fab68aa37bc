/*
 * Converts geometries both ways between JTS objects and the service Geometry, which keeps all
 * points in one flat array, the point count of each part in parts, and for regions a partTopo
 * array. getGeometry walks the JTS tree through collect, appending to shared point, part and
 * topology lists. getJtsGeometry slices the flat points by parts and rebuilds points, lines or
 * polygons. Only x and y are carried across, so any z value is dropped.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.util.CoordinateConversionTool;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;

/**
 * 在 JTS 几何对象与服务几何对象 {@link Geometry} 之间转换。
 * <p>
 * 服务几何对象用 parts 记录每个子对象的点数。面对象的 partTopo 为 1 表示外环（岛），为 -1 表示属于它前面最近一个外环的洞。
 */
public final class GeoPackageGeometryConversion {

    /**
     * Shared by all conversions. The default JTS factory uses floating precision and SRID 0, so
     * rebuilt geometries carry no SRID.
     */
    private static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();

    private GeoPackageGeometryConversion() {
    }

    /**
     * 把 JTS 几何对象转换为服务几何对象。点、多点、线、多线、面、多面及由它们组成的集合可以转换，空对象及其他类型返回 null。
     *
     * @param geometry JTS 几何对象
     * @return 服务几何对象
     */
    public static Geometry getGeometry(org.locationtech.jts.geom.Geometry geometry) {
        if (geometry == null || geometry.isEmpty()) {
            return null;
        }
        List<Point2D> points = new ArrayList<Point2D>();
        List<Integer> parts = new ArrayList<Integer>();
        List<Integer> partTopo = new ArrayList<Integer>();
        // collect fills the three lists as it walks; if it returns null part-way, whatever it
        // appended is discarded. Example: a polygon with a five-point shell and a four-point hole
        // gives 9 points, parts [5, 4] and partTopo [1, -1].
        GeometryType type = collect(geometry, points, parts, partTopo);
        if (type == null) {
            return null;
        }
        Geometry result = new Geometry();
        result.type = type;
        result.points = points.toArray(new Point2D[points.size()]);
        result.parts = toIntArray(parts);
        if (type == GeometryType.REGION) {
            result.partTopo = toIntArray(partTopo);
        }
        return result;
    }

    /**
     * 把 JTS 几何对象从源坐标系转换到目标坐标系，再转换为服务几何对象，结果带有目标坐标系。
     *
     * @param geometry JTS 几何对象
     * @param sourcePrjCoordSys 源坐标系
     * @param targetPrjCoordSys 目标坐标系
     * @return 服务几何对象
     */
    public static Geometry getGeometry(org.locationtech.jts.geom.Geometry geometry, PrjCoordSys sourcePrjCoordSys,
            PrjCoordSys targetPrjCoordSys) {
        if (geometry == null) {
            return null;
        }
        // The reprojected geometry goes through the one-argument overload, so an empty or
        // unsupported result also ends as null, and in that case no coordinate system is attached.
        Geometry result = getGeometry(CoordinateConversionTool.convert(geometry, sourcePrjCoordSys, targetPrjCoordSys));
        if (result != null) {
            result.prjCoordSys = targetPrjCoordSys;
        }
        return result;
    }

    /**
     * 把服务几何对象转换为 JTS 几何对象。点、线、面以外的类型及没有点的对象返回 null。
     *
     * @param geometry 服务几何对象
     * @return JTS 几何对象
     */
    public static org.locationtech.jts.geom.Geometry getJtsGeometry(Geometry geometry) {
        if (geometry == null || geometry.type == null || geometry.points == null || geometry.points.length == 0) {
            return null;
        }
        int[] parts = geometry.parts;
        if (parts == null || parts.length == 0) {
            parts = new int[] {geometry.points.length};
        }
        List<Coordinate[]> partCoordinates = new ArrayList<Coordinate[]>();
        int start = 0;
        for (int part : parts) {
            // Clamps each part to the points that remain. Example: 5 points with parts [3, 4] give
            // parts of 3 and 2 points, and points beyond the sum of parts are ignored.
            int count = Math.min(part, geometry.points.length - start);
            // A zero or negative count, or running out of points, ends the slicing, and later
            // parts are skipped.
            if (count <= 0) {
                break;
            }
            Coordinate[] coordinates = new Coordinate[count];
            for (int i = 0; i < count; i++) {
                Point2D point = geometry.points[start + i];
                coordinates[i] = new Coordinate(point.x, point.y);
            }
            partCoordinates.add(coordinates);
            start += count;
        }
        // The result type depends on geometry.type alone; any other type yields null even though
        // points were read.
        switch (geometry.type) {
            case POINT:
                return toPoints(partCoordinates);
            case LINE:
                return toLines(partCoordinates);
            case REGION:
                return toPolygons(partCoordinates, geometry.partTopo);
            default:
                return null;
        }
    }

    /**
     * 把多面拆成一个个带洞的面；其他几何对象原样作为唯一的元素返回。
     *
     * @param geometry JTS 几何对象
     * @return 拆分后的几何对象
     */
    public static List<org.locationtech.jts.geom.Geometry> getGeosFromMultiPolygonWithHoles(
            org.locationtech.jts.geom.Geometry geometry) {
        List<org.locationtech.jts.geom.Geometry> result = new ArrayList<org.locationtech.jts.geom.Geometry>();
        // Each member of a multipolygon is a Polygon, so holes stay with their shells. A null
        // argument gives an empty list.
        if (geometry instanceof MultiPolygon) {
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                result.add(geometry.getGeometryN(i));
            }
        } else if (geometry != null) {
            result.add(geometry);
        }
        return result;
    }

    private static GeometryType collect(org.locationtech.jts.geom.Geometry geometry, List<Point2D> points,
            List<Integer> parts, List<Integer> partTopo) {
        // A point yields one part holding one point. A LinearRing is a LineString, so it falls
        // into the LINE branch.
        if (geometry instanceof org.locationtech.jts.geom.Point) {
            addPart(geometry.getCoordinates(), points, parts);
            return GeometryType.POINT;
        }
        if (geometry instanceof LineString) {
            addPart(geometry.getCoordinates(), points, parts);
            return GeometryType.LINE;
        }
        if (geometry instanceof Polygon) {
            Polygon polygon = (Polygon) geometry;
            // The exterior ring goes first with topology 1, then each interior ring with -1, which
            // matches the hole rule of the class. JTS ring coordinates are closed, so a square
            // shell adds five points.
            addPart(polygon.getExteriorRing().getCoordinates(), points, parts);
            partTopo.add(1);
            for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                addPart(polygon.getInteriorRingN(i).getCoordinates(), points, parts);
                partTopo.add(-1);
            }
            return GeometryType.REGION;
        }
        // 多点、多线、多面及几何集合：子对象的类型须一致
        GeometryType type = null;
        // Recurses into nested collections too. For example, a point and a line together give
        // null, while a multipolygon gives REGION with topology such as [1, -1, 1].
        for (int i = 0; i < geometry.getNumGeometries(); i++) {
            org.locationtech.jts.geom.Geometry child = geometry.getGeometryN(i);
            // Skipping a member that is its own parent prevents endless recursion, and empty
            // members add nothing; if all are skipped, type stays null.
            if (child == geometry || child.isEmpty()) {
                continue;
            }
            GeometryType childType = collect(child, points, parts, partTopo);
            if (childType == null || (type != null && type != childType)) {
                return null;
            }
            type = childType;
        }
        return type;
    }

    /**
     * Appends every coordinate and records their count, so each part entry equals the number of
     * points it added.
     */
    private static void addPart(Coordinate[] coordinates, List<Point2D> points, List<Integer> parts) {
        for (Coordinate coordinate : coordinates) {
            points.add(new Point2D(coordinate.x, coordinate.y));
        }
        parts.add(coordinates.length);
    }

    private static org.locationtech.jts.geom.Geometry toPoints(List<Coordinate[]> partCoordinates) {
        List<Coordinate> coordinates = new ArrayList<Coordinate>();
        for (Coordinate[] part : partCoordinates) {
            for (Coordinate coordinate : part) {
                coordinates.add(coordinate);
            }
        }
        // A single coordinate in total gives a Point; none or several give a MultiPoint, so
        // separate parts merge into one list.
        if (coordinates.size() == 1) {
            return GEOMETRY_FACTORY.createPoint(coordinates.get(0));
        }
        return GEOMETRY_FACTORY.createMultiPointFromCoords(coordinates.toArray(new Coordinate[coordinates.size()]));
    }

    private static org.locationtech.jts.geom.Geometry toLines(List<Coordinate[]> partCoordinates) {
        List<LineString> lines = new ArrayList<LineString>();
        for (Coordinate[] part : partCoordinates) {
            // JTS rejects a LineString with exactly one point, so single-point parts are dropped
            // here rather than raising an error.
            if (part.length >= 2) {
                lines.add(GEOMETRY_FACTORY.createLineString(part));
            }
        }
        if (lines.isEmpty()) {
            return null;
        }
        if (lines.size() == 1) {
            return lines.get(0);
        }
        return GEOMETRY_FACTORY.createMultiLineString(lines.toArray(new LineString[lines.size()]));
    }

    /**
     * 有 partTopo 时按它区分外环与洞；没有时，落在前面某个外环内的环作为它的洞，其余作为新的外环。
     */
    private static org.locationtech.jts.geom.Geometry toPolygons(List<Coordinate[]> partCoordinates, int[] partTopo) {
        // partTopo is used only when its length matches the parts actually sliced. Example: parts
        // [4, 4, 4] over 8 points give 2 rings against 3 topology entries, so the containment test
        // is used instead.
        boolean useTopo = partTopo != null && partTopo.length == partCoordinates.size();
        List<LinearRing> shells = new ArrayList<LinearRing>();
        List<List<LinearRing>> holes = new ArrayList<List<LinearRing>>();
        for (int i = 0; i < partCoordinates.size(); i++) {
            LinearRing ring = toRing(partCoordinates.get(i));
            if (ring == null) {
                // i still indexes partTopo after a skipped ring, so topology stays aligned with
                // the original parts.
                continue;
            }
            int owner = -1;
            if (useTopo) {
                // A -1 ring becomes a hole of the latest shell; a -1 with no shell before it, or
                // any other value, starts a new shell.
                if (partTopo[i] == -1 && !shells.isEmpty()) {
                    owner = shells.size() - 1;
                }
            } else {
                Polygon ringPolygon = GEOMETRY_FACTORY.createPolygon(ring);
                for (int j = 0; j < shells.size(); j++) {
                    // The first earlier shell whose ring contains this ring wins. Holes already
                    // assigned are not considered, and a ring listed before its enclosing shell
                    // becomes a shell itself.
                    if (GEOMETRY_FACTORY.createPolygon(shells.get(j)).contains(ringPolygon)) {
                        owner = j;
                        break;
                    }
                }
            }
            // holes grows in step with shells, so holes.get(owner) always exists.
            if (owner >= 0) {
                holes.get(owner).add(ring);
            } else {
                shells.add(ring);
                holes.add(new ArrayList<LinearRing>());
            }
        }
        if (shells.isEmpty()) {
            return null;
        }
        Polygon[] polygons = new Polygon[shells.size()];
        for (int i = 0; i < shells.size(); i++) {
            List<LinearRing> shellHoles = holes.get(i);
            polygons[i] = GEOMETRY_FACTORY.createPolygon(shells.get(i), shellHoles.toArray(new LinearRing[shellHoles.size()]));
        }
        if (polygons.length == 1) {
            return polygons[0];
        }
        return GEOMETRY_FACTORY.createMultiPolygon(polygons);
    }

    private static LinearRing toRing(Coordinate[] coordinates) {
        if (coordinates.length == 0) {
            return null;
        }
        Coordinate[] ring = coordinates;
        // An open ring is closed by appending a copy of its first point, and equals2D compares
        // only x and y. Example: a triangle of three distinct points becomes four points, the
        // minimum a JTS LinearRing accepts, while two points become three and are rejected.
        if (!coordinates[0].equals2D(coordinates[coordinates.length - 1])) {
            ring = new Coordinate[coordinates.length + 1];
            System.arraycopy(coordinates, 0, ring, 0, coordinates.length);
            ring[coordinates.length] = new Coordinate(coordinates[0]);
        }
        if (ring.length < 4) {
            return null;
        }
        return GEOMETRY_FACTORY.createLinearRing(ring);
    }

    private static int[] toIntArray(List<Integer> values) {
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
