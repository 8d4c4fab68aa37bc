/*
 * Holds one camera parameter as a current value with its minimum and maximum bounds, tagged by a
 * CameraParameterType. It also gives the class value equality, so two instances with the same four
 * fields compare equal and hash alike. Nothing here checks that value lies between the bounds.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CameraIteratorParameter implements Serializable {
    private static final long serialVersionUID = 202403131908L;
    /**
     * 相机参数当前值
     */
    public double value;
    /**
     * 相机参数最小值
     */
    public double minValue;
    /**
     * 相机参数最大值
     */
    public double maxValue;
    /**
     * 相机参数名称
     */
    public CameraParameterType cameraParameterType;

    /*
    重写hashCode和equals方法
      */
    @Override
    public int hashCode() {
        // The two constants only seed the builder. The same four fields feed equals, so objects
        // that are equal by equals always get the same hash.
        return new HashCodeBuilder(20241405, 20241407)
                .append(this.value)
                .append(this.minValue)
                .append(this.maxValue)
                .append(this.cameraParameterType)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj || !(obj instanceof CameraIteratorParameter)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        CameraIteratorParameter other = (CameraIteratorParameter) obj;
        return new EqualsBuilder()
                .append(this.value, other.value)
                .append(this.minValue, other.minValue)
                .append(this.maxValue, other.maxValue)
                .append(this.cameraParameterType, other.cameraParameterType)
                .isEquals();
    }
}
