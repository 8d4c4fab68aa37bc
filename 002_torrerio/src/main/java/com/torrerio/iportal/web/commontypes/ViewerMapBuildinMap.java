/*
 * A built-in map entry that refers to a viewer map by mapId, on top of the state inherited from
 * BuildinMap. Equality and hash code both combine the superclass result with mapId.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ViewerMapBuildinMap extends BuildinMap{

    private static final long serialVersionUID = 3672523373351019527L;
    
    public Integer mapId;

    public ViewerMapBuildinMap() {
    }

    /**
     * Building from a map id also marks the entry as not an internet map.
     */
    public ViewerMapBuildinMap(Integer mapId) {
        this.mapId = mapId;
        this.isInternetMap = false;
    }
    
    @Override
    public boolean equals(Object object) {
        // The exact getClass match rejects null and subclass instances alike. The result is false
        // rather than an exception.
        if (object == null || object.getClass() != getClass()) {
            return false;
        }
        if (object == this) {
            return true;
        }
        ViewerMapBuildinMap rhs = (ViewerMapBuildinMap) object;
        EqualsBuilder equal = new EqualsBuilder();
        // Two entries are equal only when the superclass equals holds and both mapIds match, where
        // two null mapIds also match.
        equal.appendSuper(super.equals(object)).append(this.mapId, rhs.mapId);
        return equal.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(2136426737, 1547109563);
        builder.appendSuper(super.hashCode()).append(this.mapId);
        return builder.toHashCode();
    }
}
