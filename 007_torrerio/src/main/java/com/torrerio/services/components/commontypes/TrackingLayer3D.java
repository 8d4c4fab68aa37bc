/*
 * Holds a three-dimensional tracking layer: named geometries in a map, plus display flags for
 * visibility, symbol scaling and antialiasing. The copy constructor and copy() produce a separate
 * instance with new Geometry objects. equals, hashCode and toString cover the map and all four
 * flags.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 三维跟踪图层，相比几何对象来说，增加了符号相关的参数
 */
public class TrackingLayer3D implements Serializable {
    private static final long serialVersionUID = -3145592741160919658L;
    /**
     * 资源管理器
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * Keyed by name. The no-argument constructor starts the map empty, but copying a layer whose
     * map is null keeps it null.
     */
    public Map<String, Geometry> geometrys;
    /**
     * 辅助追踪图层是否可见
     */
    public boolean visible;
    /**
     * 风格是否可以缩放
     */
    public boolean symbolScalable;
    /**
     * 是否抗锯齿
     */
    public boolean antialias;

    /**
     * 当前符号的比例
     */

    public double symbolScale;

    public TrackingLayer3D() {
        this.geometrys = new HashMap<String, Geometry>();
    }

    public TrackingLayer3D(TrackingLayer3D trackingLayer3D) {
        // A null source throws IllegalArgumentException with a localized message.
        if (trackingLayer3D == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    TrackingLayer3D.class.getName()));
        }
        this.visible = trackingLayer3D.visible;
        this.symbolScalable = trackingLayer3D.symbolScalable;
        this.antialias = trackingLayer3D.antialias;
        this.symbolScale = trackingLayer3D.symbolScale;

        if (trackingLayer3D.geometrys != null) {
            this.geometrys = new HashMap<String, Geometry>();
            for (Map.Entry<String, Geometry> tag : trackingLayer3D.geometrys.entrySet()) {
                String geometry3DKey = tag.getKey();
                Geometry geometry = tag.getValue();
                // Entries whose geometry is null are dropped, so a copy can hold fewer keys than
                // the source. Example: a map {a: g1, b: null} copies to {a: copy of g1}.
                if (geometry != null) {
                    Geometry geometryNew = new Geometry(geometry);
                    this.geometrys.put(geometry3DKey, geometryNew);
                }
            }
        } else {
            this.geometrys = null;
        }
    }


    /**
     * Gives the same result as the copy constructor, so geometries are deep-copied.
     */
    public TrackingLayer3D copy() {
        return new TrackingLayer3D(this);
    }

    @Override
    public String toString() {
        return ReflectionToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Requires an exact class match, so an instance of a subclass never equals a
        // TrackingLayer3D.
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        TrackingLayer3D rhs = (TrackingLayer3D) obj;
        // The geometry map is compared with Map.equals, so insertion order does not matter, only
        // the keys and equal geometries.
        return new EqualsBuilder().append(this.geometrys, rhs.geometrys).append(this.symbolScalable, rhs.symbolScalable)
                .append(this.symbolScale, rhs.symbolScale).append(antialias, rhs.antialias)
                .append(visible, rhs.visible).isEquals();
    }

    @Override
    public int hashCode() {
        // Uses HashCodeBuilder's default seeds and hashes the same five fields that equals
        // compares.
        return new HashCodeBuilder().append(geometrys).append(symbolScalable).append(symbolScale).append(antialias)
                .append(visible).toHashCode();
    }

}
