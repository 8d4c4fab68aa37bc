/*
 * Serializable, mutable 3D camera value holding position, heading, tilt, altitude mode and an
 * empty flag. It has a null-checked copy constructor, a copy() built on it, and field-by-field
 * equality and hashing.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维场景的相机
 */
public class Camera implements Serializable {

    private static final long serialVersionUID = 1L;

    public double altitude;

    public AltitudeMode altitudeMode;

    public double heading;

    /**
     * 相机是否为空（未设置）
     */
    public boolean empty;

    public double latitude;

    public double longitude;

    public double tilt;

    public Camera() {
        super();
    }

    public Camera(Camera camera) {
        // A null source throws IllegalArgumentException through CommonUtil, not a
        // NullPointerException on the first field read.
        CommonUtil.checkArgument(camera, "camera");
        this.altitude = camera.altitude;
        this.altitudeMode = camera.altitudeMode;
        this.heading = camera.heading;
        // The empty flag is copied as stored; nothing here derives it from the other fields.
        this.empty = camera.empty;
        this.latitude = camera.latitude;
        this.longitude = camera.longitude;
        this.tilt = camera.tilt;
    }

    public Camera copy() {
        return new Camera(this);
    }

    @Override
    public boolean equals(Object obj) {
        // The getClass check rejects subclasses and null; identical references are still compared
        // field by field.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Camera rhs = (Camera) obj;
        // EqualsBuilder compares doubles by bit pattern, so NaN equals NaN while 0.0 and -0.0
        // differ.
        return new EqualsBuilder().append(this.altitude, rhs.altitude).append(this.altitudeMode, rhs.altitudeMode)
                .append(this.heading, rhs.heading).append(this.empty, rhs.empty).append(this.latitude, rhs.latitude)
                .append(this.longitude, rhs.longitude).append(this.tilt, rhs.tilt).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1061, 1063).append(this.altitude).append(this.altitudeMode).append(this.heading).append(this.empty)
                .append(this.latitude).append(this.longitude).append(this.tilt).toHashCode();
    }
}
