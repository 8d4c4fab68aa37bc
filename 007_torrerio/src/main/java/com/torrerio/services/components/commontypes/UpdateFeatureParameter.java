/*
 * Carries a feature update request: a datasource name, a dataset name and the target features, all
 * as public fields that are read and written directly.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import java.util.List;

public class UpdateFeatureParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public String datasourceName;

    public String datasetName;

    public List<Feature> targetFeatures;

    public UpdateFeatureParameter() {
        super();
    }

    /**
     * Copies the features into a new list, so adding or removing features on one object leaves the
     * other's list alone, but the Feature objects themselves stay shared. A null list stays null,
     * and a null argument throws NullPointerException.
     */
    public UpdateFeatureParameter(UpdateFeatureParameter other) {
        this.datasourceName = other.datasourceName;
        this.datasetName = other.datasetName;
        this.targetFeatures = other.targetFeatures == null ? null : new java.util.ArrayList<>(other.targetFeatures);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        UpdateFeatureParameter rhs = (UpdateFeatureParameter) obj;
        // The list is compared through List.equals, so the features must appear in the same order
        // to match.
        return new EqualsBuilder()
                .append(this.datasourceName, rhs.datasourceName)
                .append(this.datasetName, rhs.datasetName)
                .append(this.targetFeatures, rhs.targetFeatures).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2539, 2541)
                .append(this.datasourceName)
                .append(this.datasetName)
                .append(this.targetFeatures).toHashCode();
    }
}
