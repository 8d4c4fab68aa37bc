/*
 * Holds the list of highlight targets on a tracking layer, with a deep-copy constructor and
 * list-based equality.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TrackingLayer implements Serializable {

    private static final long serialVersionUID = 1165932614523253541L;

    /**
     * 资源管理器
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    public List<HighlightTarget> highlightTargets;

    /**
     * Starts with an empty list so callers can add targets without a null check.
     */
    public TrackingLayer() {
        highlightTargets = new ArrayList<>();
    }

    /**
     * Throws IllegalArgumentException with a localized message for a null source. A null source
     * list leaves highlightTargets null, unlike the no-argument constructor. Otherwise each target
     * is copied through HighlightTarget's copy constructor, in the same order.
     */
    public TrackingLayer(TrackingLayer trackingLayer) {
        if (trackingLayer == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    TrackingLayer.class.getName()));
        }
        if (trackingLayer.highlightTargets != null) {
            this.highlightTargets = new ArrayList<>();
            for (HighlightTarget highlightTarget : trackingLayer.highlightTargets) {
                this.highlightTargets.add(new HighlightTarget(highlightTarget));
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TrackingLayer)) {
            return false;
        }
        TrackingLayer other = (TrackingLayer) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // List equality is ordered: the same targets in a different order are unequal, and an
        // empty list differs from null.
        equalsBuilder.append(this.highlightTargets, other.highlightTargets);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(149,
                151);
        hashCodeBuilder.append(this.highlightTargets);
        return hashCodeBuilder.toHashCode();
    }
}
