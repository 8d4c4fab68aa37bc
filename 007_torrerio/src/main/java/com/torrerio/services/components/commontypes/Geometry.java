/*
 * Models a 2D geometry as a flat node array, split into sub-objects by per-part node counts, with
 * optional style, projection and per-part topology. Static factories build point and rectangular
 * region geometries, and getBounds scans the nodes for their extent. getCenter builds on
 * getBounds, and isGeometryCAD separates parameter-described types from node-described ones. The
 * copy constructor gives the copy its own arrays, points, style and projection objects.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 几何对象类。点、线、面等几何对象统一用节点数组 points 与子对象节点数 parts 描述。
 */
public class Geometry implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 几何对象的ID
     */
    public int id;

    /**
     * 几何对象中各个子对象所包含的节点个数
     */
    public int[] parts;

    /**
     * 组成几何对象的节点数组
     */
    public Point2D[] points;

    /**
     * 几何对象的风格
     */
    public Style style;

    /**
     * 几何对象的类型
     */
    public GeometryType type;

    /**
     * 面对象各子对象的拓扑关系（岛洞），与 parts 一一对应
     */
    public int[] partTopo;

    /**
     * 几何对象的投影坐标系
     */
    public PrjCoordSys prjCoordSys;

    public Geometry() {
    }

    /**
     * 拷贝构造函数，数组与风格都复制一份。
     */
    public Geometry(Geometry geometry) {
        // A null source yields an empty geometry with every field at its default, instead of
        // throwing.
        if (geometry == null) {
            return;
        }
        this.id = geometry.id;
        this.type = geometry.type;
        if (geometry.parts != null) {
            this.parts = geometry.parts.clone();
        }
        if (geometry.partTopo != null) {
            this.partTopo = geometry.partTopo.clone();
        }
        if (geometry.points != null) {
            this.points = new Point2D[geometry.points.length];
            for (int i = 0; i < geometry.points.length; i++) {
                Point2D point = geometry.points[i];
                // Checks for Point3D first so a 3D node is copied as a Point3D rather than cut
                // down to a Point2D; null nodes stay null.
                if (point instanceof Point3D) {
                    this.points[i] = new Point3D((Point3D) point);
                } else {
                    this.points[i] = point == null ? null : new Point2D(point);
                }
            }
        }
        if (geometry.style != null) {
            this.style = new Style(geometry.style);
        }
        if (geometry.prjCoordSys != null) {
            this.prjCoordSys = new PrjCoordSys(geometry.prjCoordSys);
        }
    }

    /**
     * 由矩形构造面对象，节点按左下、左上、右上、右下、左下顺序排列。
     */
    public static Geometry fromRect2D(Rectangle2D rect) {
        if (rect == null || rect.leftBottom == null || rect.rightTop == null) {
            return null;
        }
        Geometry geometry = new Geometry();
        geometry.type = GeometryType.REGION;
        double left = rect.leftBottom.x;
        double bottom = rect.leftBottom.y;
        double right = rect.rightTop.x;
        double top = rect.rightTop.y;
        // For leftBottom (0,0) and rightTop (10,5) the ring is (0,0), (0,5), (10,5), (10,0),
        // (0,0). The first node is repeated to close the ring, which is why the single part counts
        // 5 nodes.
        geometry.points = new Point2D[] { new Point2D(left, bottom), new Point2D(left, top), new Point2D(right, top),
                new Point2D(right, bottom), new Point2D(left, bottom) };
        geometry.parts = new int[] { 5 };
        return geometry;
    }

    /**
     * 是否为 CAD 几何对象（弧、样条、弦、圆、曲线、椭圆、椭圆弧、扇形、矩形、圆角矩形），它们以参数而非节点描述形状。
     */
    public static boolean isGeometryCAD(Geometry geometry) {
        if (geometry == null || geometry.type == null) {
            return false;
        }
        switch (geometry.type) {
            case ARC:
            case BSPLINE:
            case CARDINAL:
            case CHORD:
            case CIRCLE:
            case CURVE:
            case ELLIPSE:
            case ELLIPTICARC:
            case PIE:
            case RECTANGLE:
            case ROUNDRECTANGLE:
                return true;
            default:
                return false;
        }
    }

    /**
     * 由二维点构造点对象。
     */
    public static Geometry fromPoint2D(Point2D point2D) {
        if (point2D == null) {
            return null;
        }
        Geometry geometry = new Geometry();
        geometry.type = GeometryType.POINT;
        geometry.points = new Point2D[] { new Point2D(point2D) };
        geometry.parts = new int[] { 1 };
        return geometry;
    }

    /**
     * 返回所有节点的外接矩形；没有节点时返回 null。
     */
    public Rectangle2D getBounds() {
        if (this.points == null || this.points.length == 0) {
            return null;
        }
        // Starts from opposite extremes so the first non-null point replaces all four values; for
        // points (1,2) and (3,-1) the result runs from (1,-1) to (3,2).
        double left = Double.MAX_VALUE;
        double bottom = Double.MAX_VALUE;
        double right = -Double.MAX_VALUE;
        double top = -Double.MAX_VALUE;
        // Tracks whether any node was non-null, so an array holding only nulls returns null rather
        // than an inverted rectangle.
        boolean found = false;
        for (Point2D point : this.points) {
            if (point == null) {
                continue;
            }
            found = true;
            left = Math.min(left, point.x);
            bottom = Math.min(bottom, point.y);
            right = Math.max(right, point.x);
            top = Math.max(top, point.y);
        }
        return found ? new Rectangle2D(left, bottom, right, top) : null;
    }

    /**
     * 返回几何对象的中心点：点对象为该点，其余为外接矩形的中心；没有节点时返回 null。
     */
    public Point2D getCenter() {
        if (this.points == null || this.points.length == 0) {
            return null;
        }
        // A POINT whose first node is null falls through to the bounds center, which then uses any
        // later non-null node.
        if (this.type == GeometryType.POINT && this.points[0] != null) {
            return new Point2D(this.points[0]);
        }
        Rectangle2D bounds = getBounds();
        return bounds == null ? null : bounds.center();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Uses instanceof, so a subclass instance can equal a plain Geometry on these base fields.
        // prjCoordSys is not compared, so two geometries that differ only in projection are equal.
        if (!(obj instanceof Geometry)) {
            return false;
        }
        Geometry rhs = (Geometry) obj;
        return new EqualsBuilder().append(this.id, rhs.id).append(this.parts, rhs.parts)
                .append(this.points, rhs.points).append(this.style, rhs.style).append(this.type, rhs.type)
                .append(this.partTopo, rhs.partTopo).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects get equal hash codes.
        return new HashCodeBuilder(1233, 1235).append(this.id).append(this.parts).append(this.points)
                .append(this.style).append(this.type).append(this.partTopo).toHashCode();
    }
}
