/*
 * Serializable request body for a cost path line between two points, carrying smoothing,
 * result-return and slope-limit settings. The copy constructor, equals and hashCode all cover the
 * same seven public fields, so parameters that compare equal also hash equal. Commons Lang
 * builders do the field-by-field comparison and hashing.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.SmoothMethod;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CostPathLinePostParameter implements Serializable {
    private static final long serialVersionUID = -7287531826540985975L;

    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 起点坐标
     */
    public Point2D sourcePoint;
    /**
     * 终点坐标
     */
    public Point2D targetPoint;
    /**
     * 光滑方法
     */
    public SmoothMethod smoothMethod;
    /**
     * 光滑度
     */
    public int smoothDegree;
    /**
     * 选择是否返回编码后结果
     */
    public DataReturnOption resultSetting;
    /**
     * 最大上坡度
     */
    public double maxUpslopeDegree;
    /**
     * 最大下坡度
     */
    public double maxDownslopeDegree;

    public CostPathLinePostParameter() {

    }

    /**
     * 构造方法，根据传入的参数对象创建{@link CostPathLinePostParameter}
     *
     * @param costPathLinePostParameter 用来创建{@link CostPathLinePostParameter}的{@link CostPathLinePostParameter}。
     * @throws IllegalArgumentException 如果 <code>costPathLinePostParameter</code>是 <code>null</code>,抛出该异常。
     */
    public CostPathLinePostParameter(CostPathLinePostParameter costPathLinePostParameter) {
        // A null source is rejected with IllegalArgumentException whose text comes from the
        // commontypes message resource, filled with this class name.
        if (costPathLinePostParameter == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    CostPathLinePostParameter.class.getName()));
        }

        // Shallow copy: the two points, the smoothing method and the return option are the
        // source's own objects, so if those are mutable, a change made through one parameter shows
        // in the other.
        this.sourcePoint = costPathLinePostParameter.sourcePoint;
        this.targetPoint = costPathLinePostParameter.targetPoint;
        this.smoothMethod = costPathLinePostParameter.smoothMethod;
        this.smoothDegree = costPathLinePostParameter.smoothDegree;
        this.resultSetting = costPathLinePostParameter.resultSetting;
        this.maxUpslopeDegree = costPathLinePostParameter.maxUpslopeDegree;
        this.maxDownslopeDegree = costPathLinePostParameter.maxDownslopeDegree;

    }

    @Override
    public boolean equals(Object object) {
        // The null and identity checks return before any builder is created.
        if (object == null) {
            return false;
        }

        if (object == this) {
            return true;
        }

        // instanceof rather than a class comparison, so an instance of a subclass can compare
        // equal when these seven fields match.
        if (!(object instanceof CostPathLinePostParameter)) {
            return false;
        }

        CostPathLinePostParameter that = (CostPathLinePostParameter) object;

        // EqualsBuilder compares objects with their own equals and doubles by their bit patterns,
        // so NaN equals NaN while 0.0 and -0.0 differ, matching how hashCode treats them.
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.sourcePoint, that.sourcePoint);
        builder.append(this.targetPoint, that.targetPoint);
        builder.append(this.smoothMethod, that.smoothMethod);
        builder.append(this.smoothDegree, that.smoothDegree);
        builder.append(this.resultSetting, that.resultSetting);
        builder.append(this.maxUpslopeDegree, that.maxUpslopeDegree);
        builder.append(this.maxDownslopeDegree, that.maxDownslopeDegree);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder throws IllegalArgumentException if either number is zero or even; 1215
        // and 1217 are both odd and must stay so.
        int initialOddNumber = 1215;
        int multiplierOddNumber = 1217;

        // The hash starts at 1215 and each append does total = total * 1217 + fieldHash, so field
        // order changes the result; a null field adds 0, and doubles are hashed through their bit
        // patterns.
        HashCodeBuilder builder = new HashCodeBuilder(initialOddNumber, multiplierOddNumber);
        builder.append(this.sourcePoint);
        builder.append(this.targetPoint);
        builder.append(this.smoothMethod);
        builder.append(this.smoothDegree);
        builder.append(this.resultSetting);
        builder.append(this.maxUpslopeDegree);
        builder.append(this.maxDownslopeDegree);
        return builder.toHashCode();
    }
}
