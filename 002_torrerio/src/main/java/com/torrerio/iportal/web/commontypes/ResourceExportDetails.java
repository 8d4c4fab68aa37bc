/*
 * Reports the state of resource export: whether an export is running, plus the id, time and
 * resource list of the latest export. The one-argument constructor sets only the status and leaves
 * the latest-export fields null. The four-argument constructor fills all of them. Equality and
 * hashing cover all four fields.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResourceExportDetails {
    public static enum ExportStatus {
        IDLE, RUNNING
    }

    /**
     * Null when built by the no-argument constructor; equals treats two nulls as equal.
     */
    public ExportStatus exportStatus;
    public String latestExportId;
    public Long latestExportTime;
    public List<LatestExportedResource> latestExportedResources;

    public ResourceExportDetails() {
    }
    
    public ResourceExportDetails(ExportStatus exportStatus) {
        this.exportStatus = exportStatus;
    }

    public ResourceExportDetails(ExportStatus exportStatus, String latestExportId, Long latestExportTime,
            List<LatestExportedResource> latestExportedResources) {
        this.exportStatus = exportStatus;
        this.latestExportId = latestExportId;
        this.latestExportTime = latestExportTime;
        // The list is stored as given, not copied, so the caller and this object share it.
        this.latestExportedResources = latestExportedResources;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        
        if (obj == this) {
            return true;
        }
        
        ResourceExportDetails otherObject = (ResourceExportDetails) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // Lists compare by position, so the same exported resources in a different order make two
        // details unequal.
        builder.append(this.exportStatus, otherObject.exportStatus)
               .append(this.latestExportId, otherObject.latestExportId)
               .append(this.latestExportTime, otherObject.latestExportTime)
               .append(this.latestExportedResources, otherObject.latestExportedResources);
        return builder.isEquals();
    }
    
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1922772219, 1639175755);
        builder.append(this.exportStatus)
               .append(this.latestExportId)
               .append(this.latestExportTime)
               .append(this.latestExportedResources);
        return builder.toHashCode();
    }
}
