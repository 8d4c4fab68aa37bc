/*
 * Describes a 3D model geometry by its bounding box and an optional name; the constructor sets the
 * model type. Equality needs the exact same class, equal Geometry3D values and an equal box and
 * name, and hashing combines those same values.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @Description：模型对象
 */
public class GeoModel extends Geometry3D {

    private static final long serialVersionUID = 4636043627290270115L;

    /**
     * 构造函数，创建模型对象。
     */
    public GeoModel() {
        type = GeometryType.GEOMODEL;
    }

    /**
     * 地理对象的包围盒
     */
    public BoundingBox3D boundingBox;
    /**
     * 模型的可选名称
     */
    public String name;



    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;

        }
        if (obj == this) {
            return true;

        }
        // This is an exact class match, so a subclass instance never equals a GeoModel, and a
        // GeoModel never equals a subclass instance.
        if (obj.getClass() != getClass()) {
            return false;

        }
        GeoModel g = (GeoModel) obj;
        return new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .append(boundingBox,g.boundingBox)
                .append(name,g.name)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1025,1027)
                .append(super.hashCode())
                .append(boundingBox)
                .append(name)
                .hashCode();
    }

    @Override
    public Rectangle2D getBounds() {
        return null;
    }
}
