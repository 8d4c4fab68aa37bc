/*
 * Carries the sunlight result for one 3D point: its position, the sunlight ratio and an array of
 * periods. The copy constructor rebuilds the position but shares the period array. equals and
 * hashCode cover the same three fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维日照分析中用于描述指定点的日照分析结果的类。
 */
public class SunlightAnalysisPointResult implements Serializable {
    /**
     * Message bundle that supplies the null-argument error text of the copy constructor.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    private static final long serialVersionUID = 1L;

    /**
     * 日照比例。
     */
    public double sunlightRatio;
    /**
     * 位置点。
     */
    public Point3D position;
    /**
     * 日照结果。
     */
    public SunlightRatioPeriod[] period;

    /**
     * 创建 SunlightAnalysisPointResult 类的实例。
     */
    public SunlightAnalysisPointResult() {
    }

    /**
     * 通过另一个日照点实例创建新的日照分析实例。
     *
     * @param sunlightRatioPointResult 日照分析副本。
     */
    public SunlightAnalysisPointResult(SunlightAnalysisPointResult sunlightRatioPointResult) {
        if (sunlightRatioPointResult == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", SunlightAnalysisPointResult.class.getName()));
        }
        if (sunlightRatioPointResult.position != null) {
            // A new Point3D is built from x, y and z, so changing the copy's position coordinates
            // leaves the source untouched; a null position stays null.
            this.position = new Point3D(sunlightRatioPointResult.position.x, sunlightRatioPointResult.position.y, sunlightRatioPointResult.position.z);
        }

        this.sunlightRatio = sunlightRatioPointResult.sunlightRatio;
        // Only the array reference is copied, so both instances see the same SunlightRatioPeriod
        // array, and a change to an element in one shows in the other.
        this.period = sunlightRatioPointResult.period;
    }

    /**
     * 如果传递的对象等于此对象，则为 true。
     *
     * @param obj 对要进行比较的对象的引用。
     * @return 如果传递的对象等于此对象，则为 true。
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof SunlightAnalysisPointResult)) {
            return false;
        }

        SunlightAnalysisPointResult other = (SunlightAnalysisPointResult) obj;

        // The period arrays are compared element by element through EqualsBuilder, not by
        // reference.
        return new EqualsBuilder()
                .append(this.position, other.position)
                .append(this.period, other.period)
                .append(this.sunlightRatio, other.sunlightRatio)
                .isEquals();
    }

    /**
     * 重写 Object.hashCode() 方法。
     *
     * @return 对当前 SunlightAnalysisPointResult 哈希码的只读内容。
     */
    @Override
    public int hashCode() {
        // The no-argument HashCodeBuilder uses its default seeds 17 and 37, and the fields are
        // appended in the same order as in equals.
        return new HashCodeBuilder()
                .append(this.position)
                .append(this.period)
                .append(this.sunlightRatio)
                .toHashCode();
    }
}
