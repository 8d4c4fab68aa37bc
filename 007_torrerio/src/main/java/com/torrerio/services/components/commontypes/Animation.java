/*
 * Serializable animation state: current, start and end times, play mode, automatic update and
 * enabled flags, and length. Equality covers all seven fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Animation implements Serializable {

    public double currentTime;
    public double startTime;
    public double endTime;

    public PlayMode playMode;

    public boolean autoUpdated;

    public boolean enabled;

    public double length;

    public Animation() {
    }

    public boolean equals(Object obj) {

        if (!(obj instanceof Animation)) {
            return false;
        }

        Animation animation = (Animation) obj;

        // Doubles are compared by their bit patterns, so NaN equals NaN while 0.0 and -0.0 differ.
        return new EqualsBuilder().append(this.currentTime, animation.currentTime)
                .append(this.startTime, animation.startTime).append(this.endTime, animation.endTime)
                .append(this.playMode, animation.playMode).append(this.autoUpdated, animation.autoUpdated)
                .append(this.enabled, animation.enabled).append(this.length, animation.length).isEquals();
    }

    public int hashCode() {
        // The play mode is hashed through String.valueOf, so a null mode hashes as the text
        // "null"; calling hashCode on the builder yields the same value as toHashCode.
        return new HashCodeBuilder().append(this.currentTime).append(this.startTime).append(this.endTime)
                .append(String.valueOf(this.playMode)).append(this.autoUpdated).append(this.enabled).append(this.length)
                .hashCode();
    }
}
