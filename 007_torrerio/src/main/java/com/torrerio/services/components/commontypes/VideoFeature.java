/*
 * A Feature extended with an address, a name, start and end times held as text, video parameters
 * and a camera location. Copying, equality and hashing start from the Feature versions and then
 * add these six fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VideoFeature extends Feature implements Serializable {

    private static final long serialVersionUID = 1L;

    public String address;

    public String name;

    public String startTime;

    public String endTime;

    public VideoParameters videoParameters;

    public CameraLocation cameraLocation;

    public VideoFeature() {
        super();
    }

    public VideoFeature(VideoFeature other) {
        // The Feature copy constructor must run first, as Java requires. The six fields below are
        // then shared by reference.
        super(other);
        this.address = other.address;
        this.name = other.name;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.videoParameters = other.videoParameters;
        this.cameraLocation = other.cameraLocation;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            // The exact-class check means that, from this side, a VideoFeature never equals a
            // plain Feature.
            return false;
        }
        VideoFeature rhs = (VideoFeature) obj;
        // appendSuper folds Feature's equals result into the comparison, so if Feature.equals
        // returns false, so does this method.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.address, rhs.address)
                .append(this.name, rhs.name)
                .append(this.startTime, rhs.startTime)
                .append(this.endTime, rhs.endTime)
                .append(this.videoParameters, rhs.videoParameters)
                .append(this.cameraLocation, rhs.cameraLocation).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2591, 2593).appendSuper(super.hashCode())
                .append(this.address)
                .append(this.name)
                .append(this.startTime)
                .append(this.endTime)
                .append(this.videoParameters)
                .append(this.cameraLocation).toHashCode();
    }
}
