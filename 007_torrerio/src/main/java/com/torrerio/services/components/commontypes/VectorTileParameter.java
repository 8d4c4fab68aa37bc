/*
 * Gathers the options for one vector tile request: view and tile bounds, scale and scale limits,
 * tile type, origin and projection, the layers to include, and flags for attributes, cut edges and
 * caching. All eighteen fields are public and set directly. The copy constructor, equals and
 * hashCode each cover all of them.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VectorTileParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public Rectangle2D viewBounds;

    public Rectangle viewer;

    public double scale;

    public TileType tileType;

    public String name;

    public Rectangle2D bounds;

    public Point2D originPoint;

    public PrjCoordSys prjCoordSys;

    /**
     * Kept as raw text; nothing in this class parses it.
     */
    public String expands;

    public VectorTileLayer[] layers;

    public boolean returnAttributes;

    public int compressTolerance;

    public CoordinateType coordinateType;

    public boolean returnCutEdges;

    public boolean cacheEnabled;

    public double maxScale;

    public double minScale;

    public double[] visibleScales;

    public VectorTileParameter() {
        super();
    }

    public VectorTileParameter(VectorTileParameter other) {
        // The rectangles, origin point and projection are shared with the source rather than
        // copied, so changing one of those objects through either parameter changes both.
        this.viewBounds = other.viewBounds;
        this.viewer = other.viewer;
        this.scale = other.scale;
        this.tileType = other.tileType;
        this.name = other.name;
        this.bounds = other.bounds;
        this.originPoint = other.originPoint;
        this.prjCoordSys = other.prjCoordSys;
        this.expands = other.expands;
        // layers gets a new array, but its VectorTileLayer entries are still shared. visibleScales
        // holds primitives, so its clone is fully separate.
        this.layers = other.layers == null ? null : other.layers.clone();
        this.returnAttributes = other.returnAttributes;
        this.compressTolerance = other.compressTolerance;
        this.coordinateType = other.coordinateType;
        this.returnCutEdges = other.returnCutEdges;
        this.cacheEnabled = other.cacheEnabled;
        this.maxScale = other.maxScale;
        this.minScale = other.minScale;
        this.visibleScales = other.visibleScales == null ? null : other.visibleScales.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        VectorTileParameter rhs = (VectorTileParameter) obj;
        // scale, maxScale and minScale are compared by bit pattern, so NaN equals NaN and 0.0
        // differs from -0.0. The two arrays are compared element by element.
        return new EqualsBuilder()
                .append(this.viewBounds, rhs.viewBounds)
                .append(this.viewer, rhs.viewer)
                .append(this.scale, rhs.scale)
                .append(this.tileType, rhs.tileType)
                .append(this.name, rhs.name)
                .append(this.bounds, rhs.bounds)
                .append(this.originPoint, rhs.originPoint)
                .append(this.prjCoordSys, rhs.prjCoordSys)
                .append(this.expands, rhs.expands)
                .append(this.layers, rhs.layers)
                .append(this.returnAttributes, rhs.returnAttributes)
                .append(this.compressTolerance, rhs.compressTolerance)
                .append(this.coordinateType, rhs.coordinateType)
                .append(this.returnCutEdges, rhs.returnCutEdges)
                .append(this.cacheEnabled, rhs.cacheEnabled)
                .append(this.maxScale, rhs.maxScale)
                .append(this.minScale, rhs.minScale)
                .append(this.visibleScales, rhs.visibleScales).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashing walks the same eighteen fields in the same order as equals and hashes arrays by
        // content, which keeps the hash in step with equals.
        return new HashCodeBuilder(2587, 2589)
                .append(this.viewBounds)
                .append(this.viewer)
                .append(this.scale)
                .append(this.tileType)
                .append(this.name)
                .append(this.bounds)
                .append(this.originPoint)
                .append(this.prjCoordSys)
                .append(this.expands)
                .append(this.layers)
                .append(this.returnAttributes)
                .append(this.compressTolerance)
                .append(this.coordinateType)
                .append(this.returnCutEdges)
                .append(this.cacheEnabled)
                .append(this.maxScale)
                .append(this.minScale)
                .append(this.visibleScales).toHashCode();
    }
}
