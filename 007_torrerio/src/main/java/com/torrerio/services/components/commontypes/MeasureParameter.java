/*
 * Bundles the projection, distance unit and distance mode used when measuring geometries. A new
 * instance starts with metres and the Geodesic mode. The copy constructor takes all three values
 * from another instance, and equals and hashCode cover the same three fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 量算所使用的参数
 */
public class MeasureParameter implements Serializable {

    private static final long serialVersionUID = -2330354891902910610L;
    /**
     * 本地化资源文件
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 量算几何对象的地图投影信息
     */
    public PrjCoordSys prjCoordSys;

    /**
     * 量算几何对象的地图上的距离单位
     */
    public Unit unit;

    /**
     * 默认构造函数
     */
    public MeasureParameter() {
        // distanceMode is not set here because its field initializer has already given it Geodesic
        // before this body runs.
        this.unit = Unit.METER;
    }

    /**
     * 拷贝构造函数
     *
     * @param measureParam MeasureParameter 实例
     */
    public MeasureParameter(MeasureParameter measureParam) {
        if (measureParam == null) {
            // {0}[measureParam]的值不能为null。
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", MeasureParameter.class.getName()));
        }
        // prjCoordSys is assigned by reference, so the copy and the source share one projection
        // object. A null unit or mode in the source replaces the defaults with null.
        this.prjCoordSys = measureParam.prjCoordSys;
        this.unit = measureParam.unit;
        this.distanceMode = measureParam.distanceMode;
    }

    /**
     * 量算模式，默认值：Geodesic。
     */

    public DistanceMode distanceMode = DistanceMode.Geodesic;

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(63, 65);
        builder.append(this.prjCoordSys);
        // Enums are added by name so the hash does not depend on identity hashes, and a null unit
        // or mode adds nothing.
        if (this.unit != null) {
            builder.append(this.unit.name());
        }

        if (this.distanceMode != null) {
            builder.append(this.distanceMode.name());
        }

        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MeasureParameter)) {
            return false;
        }
        MeasureParameter rhs = (MeasureParameter) obj;
        // Comparing the enums directly is consistent with hashing their names, because equal
        // constants have equal names.
        return new EqualsBuilder().append(prjCoordSys, rhs.prjCoordSys).append(unit, rhs.unit).append(distanceMode, rhs.distanceMode)
                .isEquals();
    }
}
