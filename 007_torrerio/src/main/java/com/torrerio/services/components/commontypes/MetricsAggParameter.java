/*
 * Value object for a metrics aggregation, built on the aggregation name, type and field name
 * inherited from AggregationParameter. The copy constructor and copy() duplicate those three
 * fields, and equals and hashCode compare the same three, so a copy equals its source.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MetricsAggParameter extends AggregationParameter {

	private static final long serialVersionUID = 1L;

	public MetricsAggParameter() {
        super();
    }

    /**
     * Rejects null with an IllegalArgumentException carrying a plain message; otherwise copies
     * only the three aggregation fields.
     */
    public MetricsAggParameter(MetricsAggParameter metricsAggParameter) {
        if (metricsAggParameter == null) {
            throw new IllegalArgumentException("metricsAggParameter null");
        }
        this.aggName = metricsAggParameter.aggName;
        this.aggType = metricsAggParameter.aggType;
        this.aggFieldName = metricsAggParameter.aggFieldName;
    }

    public MetricsAggParameter copy() {
        return new MetricsAggParameter(this);
    }

    @Override
    public boolean equals(Object obj) {
        // The class check uses getClass rather than instanceof, so an instance of a subclass never
        // equals a MetricsAggParameter, even with the same three values.
        if (obj == this) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }

        return equalTo((MetricsAggParameter) obj);
    }

    private boolean equalTo(MetricsAggParameter metricsAggParameter) {
        EqualsBuilder equalsBuidler = new EqualsBuilder();
        equalsBuidler.append(this.aggName, metricsAggParameter.aggName);
        equalsBuidler.append(this.aggType, metricsAggParameter.aggType);
        equalsBuidler.append(this.aggFieldName, metricsAggParameter.aggFieldName);

        return equalsBuidler.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(201317, 201319);
        hashCodeBuilder.append(this.aggName);
        hashCodeBuilder.append(this.aggType);
        hashCodeBuilder.append(this.aggFieldName);
        return hashCodeBuilder.toHashCode();
    }
}
