/*
 * Reports the state of resource import: whether an import is running, plus the data id, time and
 * imported resource list of the latest import. The one-argument constructor sets only the status.
 * The three-argument constructor also sets the data id and time but never the list, which stays
 * null unless assigned directly. Equality and hashing cover all four fields.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResourceImportDetails {
    public static enum ImportStatus {
        IDLE, RUNNING
    }

    public ImportStatus importStatus;
    public Integer latestImportRefDataId;
    public Long latestImportTime;
    public List<LatestImportedResource> latestImportedResources;

    public ResourceImportDetails() {
    }

    public ResourceImportDetails(ImportStatus importStatus) {
        this.importStatus = importStatus;
    }

    public ResourceImportDetails(ImportStatus importStatus, Integer latestImportRefDataId, Long latestImportTime) {
        this.importStatus = importStatus;
        this.latestImportRefDataId = latestImportRefDataId;
        this.latestImportTime = latestImportTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        ResourceImportDetails otherObject = (ResourceImportDetails) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // The list compares by position, and null equals only null. Details built by the
        // three-argument constructor therefore differ from any details whose list is set, even to
        // an empty list.
        builder.append(this.importStatus, otherObject.importStatus)
                .append(this.latestImportRefDataId, otherObject.latestImportRefDataId)
                .append(this.latestImportTime, otherObject.latestImportTime)
                .append(this.latestImportedResources, otherObject.latestImportedResources);
        return builder.isEquals();
    }
    
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(2015613621, 1821241927);
        builder.append(this.importStatus)
               .append(this.latestImportRefDataId)
               .append(this.latestImportTime)
               .append(this.latestImportedResources);
        return builder.toHashCode();
    }
}
