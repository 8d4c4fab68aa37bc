/*
 * Describes a camera pose as a position (cameraX, cameraY, cameraZ) and an orientation (pitch,
 * roll, yaw), all public doubles. Value-based equals and hashCode cover all six fields, so poses
 * can be compared or used as map keys.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CameraLocation implements Serializable {
    private static final long serialVersionUID = 202403131909L;
    public double cameraX;
    public double cameraY;
    public double cameraZ;
    public double cameraPitch;
    public double cameraRoll;
    public double cameraYaw;

    /**
     * 重写hashCode和equals方法
     */
    @Override
    public int hashCode() {
        // Fields are appended in the same set as in equals. A field added to one method must go
        // into the other, or equal poses could hash differently.
        return new HashCodeBuilder(20241515, 20241517)
                .append(this.cameraX)
                .append(this.cameraY)
                .append(this.cameraZ)
                .append(this.cameraPitch)
                .append(this.cameraRoll)
                .append(this.cameraYaw)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj || !(obj instanceof CameraLocation)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        CameraLocation other = (CameraLocation) obj;
        // EqualsBuilder compares doubles through Double.doubleToLongBits, so two NaN values count
        // as equal while 0.0 and -0.0 do not.
        return new EqualsBuilder()
                .append(this.cameraX, other.cameraX)
                .append(this.cameraY, other.cameraY)
                .append(this.cameraZ, other.cameraZ)
                .append(this.cameraPitch, other.cameraPitch)
                .append(this.cameraRoll, other.cameraRoll)
                .append(this.cameraYaw, other.cameraYaw)
                .isEquals();
    }
}
