/*
 * Mutable bean holding thirteen settings: a map name, bounds and view bounds, center and origin
 * points, a scale, a width and height, pixCell, a cache flag, a projection, a clip region and a
 * query parameter set. Each field sits behind a plain getter and setter. Unlike the layer classes,
 * its fields are private and it has no superclass to chain to. Equals and hashCode compare and mix
 * all thirteen fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * UTFGrid 出图参数
 */
public class UTFGridParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mapName;

    private Rectangle2D bounds;

    private Rectangle2D viewBounds;

    private Point2D center;

    private Point2D origin;

    private double scale;

    /**
     * setWidth and setHeight store any int, including zero or negative values, without checks.
     */
    private int width;

    private int height;

    private int pixCell;

    private boolean cacheEnable;

    private PrjCoordSys prjCoordSys;

    private Geometry clipRegion;

    private QueryParameterSet queryParameterSet;

    public UTFGridParameter() {
        super();
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    /**
     * setBounds keeps the caller's Rectangle2D object itself rather than a copy, and getBounds
     * hands that same object back.
     */
    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public Rectangle2D getViewBounds() {
        return viewBounds;
    }

    public void setViewBounds(Rectangle2D viewBounds) {
        this.viewBounds = viewBounds;
    }

    public Point2D getCenter() {
        return center;
    }

    public void setCenter(Point2D center) {
        this.center = center;
    }

    public Point2D getOrigin() {
        return origin;
    }

    public void setOrigin(Point2D origin) {
        this.origin = origin;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPixCell() {
        return pixCell;
    }

    public void setPixCell(int pixCell) {
        this.pixCell = pixCell;
    }

    /**
     * The boolean getter uses the is- prefix, so bean tools see a property named cacheEnable.
     */
    public boolean isCacheEnable() {
        return cacheEnable;
    }

    public void setCacheEnable(boolean cacheEnable) {
        this.cacheEnable = cacheEnable;
    }

    public PrjCoordSys getPrjCoordSys() {
        return prjCoordSys;
    }

    public void setPrjCoordSys(PrjCoordSys prjCoordSys) {
        this.prjCoordSys = prjCoordSys;
    }

    public Geometry getClipRegion() {
        return clipRegion;
    }

    public void setClipRegion(Geometry clipRegion) {
        this.clipRegion = clipRegion;
    }

    public QueryParameterSet getQueryParameterSet() {
        return queryParameterSet;
    }

    public void setQueryParameterSet(QueryParameterSet queryParameterSet) {
        this.queryParameterSet = queryParameterSet;
    }

    public UTFGridParameter(UTFGridParameter other) {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        UTFGridParameter rhs = (UTFGridParameter) obj;
        // scale is compared by Double bit pattern, so NaN equals NaN and 0.0 differs from -0.0.
        // Object fields such as bounds, center and prjCoordSys use their own equals, and a null
        // field matches only null.
        return new EqualsBuilder().append(mapName, rhs.mapName).append(bounds, rhs.bounds).append(viewBounds, rhs.viewBounds)
                .append(center, rhs.center).append(origin, rhs.origin).append(scale, rhs.scale).append(width, rhs.width)
                .append(height, rhs.height).append(pixCell, rhs.pixCell).append(cacheEnable, rhs.cacheEnable)
                .append(prjCoordSys, rhs.prjCoordSys).append(clipRegion, rhs.clipRegion)
                .append(queryParameterSet, rhs.queryParameterSet).isEquals();
    }

    @Override
    public int hashCode() {
        // Every setter changes the inputs to this hash. An instance used as a HashMap key or
        // HashSet element and then modified lands in a different bucket and can no longer be
        // found.
        return new HashCodeBuilder(2531, 2533).append(mapName).append(bounds).append(viewBounds).append(center).append(origin)
                .append(scale).append(width).append(height).append(pixCell).append(cacheEnable).append(prjCoordSys)
                .append(clipRegion).append(queryParameterSet).toHashCode();
    }
}
