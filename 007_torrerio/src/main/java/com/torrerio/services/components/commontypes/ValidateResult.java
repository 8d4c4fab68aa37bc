/*
 * Reports which publishing and analysis capabilities a validation found, using public boolean
 * flags and three capability objects, plus the names of any datasources judged invalid. A new
 * instance has every flag false and every reference null. The copy constructor, equals and
 * hashCode each cover all eleven fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ValidateResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean hasDataPublishCapability;

    public boolean hasRealspaceCapability;

    public boolean hasMapPublishCapability;

    public boolean hasSpatialAnalystCapability;

    public boolean hasWebDatasources;

    public NetworkAnalyst3DPublishCapability networkAnalyst3DPublishCapability;

    public TADefaultPublishCapability taDefaultPublishCapability;

    public TrafficTransferAnalystResult trafficTransferAnalystResult;

    public boolean hasVideoStreamPublishCapability;

    /**
     * EqualsBuilder treats null and an empty array as different, so a result with no names
     * compares differently depending on which form it holds.
     */
    public String[] invalidDatasourceNames;

    public boolean hasKnowledgeGraphCapability;

    public ValidateResult() {
        super();
    }

    /**
     * This is a shallow copy. The three capability objects and the invalidDatasourceNames array
     * are shared with the source, so changing an array element through one result shows in the
     * other. Only the booleans are truly separate.
     */
    public ValidateResult(ValidateResult other) {
        this.hasDataPublishCapability = other.hasDataPublishCapability;
        this.hasRealspaceCapability = other.hasRealspaceCapability;
        this.hasMapPublishCapability = other.hasMapPublishCapability;
        this.hasSpatialAnalystCapability = other.hasSpatialAnalystCapability;
        this.hasWebDatasources = other.hasWebDatasources;
        this.networkAnalyst3DPublishCapability = other.networkAnalyst3DPublishCapability;
        this.taDefaultPublishCapability = other.taDefaultPublishCapability;
        this.trafficTransferAnalystResult = other.trafficTransferAnalystResult;
        this.hasVideoStreamPublishCapability = other.hasVideoStreamPublishCapability;
        this.invalidDatasourceNames = other.invalidDatasourceNames;
        this.hasKnowledgeGraphCapability = other.hasKnowledgeGraphCapability;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ValidateResult rhs = (ValidateResult) obj;
        // EqualsBuilder stops at the first field that differs. It compares invalidDatasourceNames
        // element by element, so equal names in separate arrays still match, and it compares the
        // capability objects with their own equals.
        return new EqualsBuilder()
                .append(this.hasDataPublishCapability, rhs.hasDataPublishCapability)
                .append(this.hasRealspaceCapability, rhs.hasRealspaceCapability)
                .append(this.hasMapPublishCapability, rhs.hasMapPublishCapability)
                .append(this.hasSpatialAnalystCapability, rhs.hasSpatialAnalystCapability)
                .append(this.hasWebDatasources, rhs.hasWebDatasources)
                .append(this.networkAnalyst3DPublishCapability, rhs.networkAnalyst3DPublishCapability)
                .append(this.taDefaultPublishCapability, rhs.taDefaultPublishCapability)
                .append(this.trafficTransferAnalystResult, rhs.trafficTransferAnalystResult)
                .append(this.hasVideoStreamPublishCapability, rhs.hasVideoStreamPublishCapability)
                .append(this.invalidDatasourceNames, rhs.invalidDatasourceNames)
                .append(this.hasKnowledgeGraphCapability, rhs.hasKnowledgeGraphCapability).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashing walks the same fields in the same order as equals and hashes the array by
        // content, so results that are equal under equals get the same hash.
        return new HashCodeBuilder(2555, 2557)
                .append(this.hasDataPublishCapability)
                .append(this.hasRealspaceCapability)
                .append(this.hasMapPublishCapability)
                .append(this.hasSpatialAnalystCapability)
                .append(this.hasWebDatasources)
                .append(this.networkAnalyst3DPublishCapability)
                .append(this.taDefaultPublishCapability)
                .append(this.trafficTransferAnalystResult)
                .append(this.hasVideoStreamPublishCapability)
                .append(this.invalidDatasourceNames)
                .append(this.hasKnowledgeGraphCapability).toHashCode();
    }
}
