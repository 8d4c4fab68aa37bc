/*
 * Holds a list of geometries that together form one multi-surface value. The no-arg constructor
 * sets the GEOMULTISURFACE type and starts with an empty list, and the copy constructor shares the
 * source's list. Equality and hashing combine the inherited geometry state with the list contents.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 若干个面对象组成一个<code>GeoMultiSurface</code>面集合对象
 * 可以将两个存在空间关系的<code>GeoMultiSurface</code>对象配置给指定的查询参数类，进行空间关系运算，获得相关运算结果。
 * 
 */
public class GeoMultiSurface extends Geometry
{
    private static final long serialVersionUID = 309263019462832430L;

    public List<Geometry>     surfaces;

    /**
     * 构造函数
     */
    public GeoMultiSurface()
    {
        super();
        type = GeometryType.GEOMULTISURFACE;
        surfaces = new ArrayList<Geometry>();
    }

    public GeoMultiSurface(GeoMultiSurface geoMultiSurface)
    {
        super(geoMultiSurface);
        // Only the list reference is copied, so a surface added through either object is visible
        // in both.
        surfaces = geoMultiSurface.surfaces;
    }

    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        GeoMultiSurface rhs = (GeoMultiSurface)obj;
        // List equality compares elements in order, so reordering the surfaces makes two otherwise
        // identical objects unequal.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(surfaces, rhs.surfaces).isEquals();
    }

    public int hashCode()
    {
        // HashCodeBuilder only needs each seed to be odd, so using the same value twice is
        // accepted; an even value would throw IllegalArgumentException.
        HashCodeBuilder hashCode = new HashCodeBuilder(20230555, 20230555);
        hashCode.append(super.hashCode());
        hashCode.append(surfaces);
        return hashCode.toHashCode();
    }

}
