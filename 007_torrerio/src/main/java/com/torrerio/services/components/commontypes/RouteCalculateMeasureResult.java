/*
 * Carries a single measure value on top of a spatial analysis result. The copy constructor rejects
 * null, and equals and hashCode are final; both fold in the superclass result before comparing or
 * hashing measure.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RouteCalculateMeasureResult extends SpatialAnalystResult {
    private static final long serialVersionUID = -2329026822660656183L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    public double measure;

    public RouteCalculateMeasureResult() {
    }

    public RouteCalculateMeasureResult(RouteCalculateMeasureResult routeCalculateMeasureResult) {
        super(routeCalculateMeasureResult);

        // Java requires super(...) to come first, so this null check only runs after the
        // superclass copy constructor has already received the argument.
        if (routeCalculateMeasureResult == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    RouteCalculateMeasureResult.class.getName()));

        }
        this.measure = routeCalculateMeasureResult.measure;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RouteCalculateMeasureResult)) {
            return false;
        }
        RouteCalculateMeasureResult rhs = (RouteCalculateMeasureResult) obj;

        // If super.equals is false the whole result is false. EqualsBuilder compares doubles by
        // their bit patterns, so two NaN measures count as equal while 0.0 and -0.0 do not.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.measure, rhs.measure)
                .isEquals();
    }

    @Override
    public final int hashCode() {
        HashCodeBuilder build = new HashCodeBuilder(1413, 1415);
        build.appendSuper(super.hashCode());
        build.append(this.measure);
        return build.toHashCode();
    }

}
