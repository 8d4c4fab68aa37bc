/*
 * Summarises a coverage by title, description, WGS84 bounding box and identifier, and can hold
 * child summaries, forming a tree. The copy constructor copies that tree recursively, and equals
 * and hashCode descend into the child list the same way.
 */
package com.torrerio.services.protocols.wcs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CoverageSummary {
    public String title;
    public String description;
    public BoundingBox wgs84BoundingBox;
    public String identifier;
    /**
     * Children are CoverageSummary objects too; copying, equality and hashing all recurse through
     * them, so a summary must not appear inside its own tree or these calls would recurse until
     * the stack overflows.
     */
    public List<CoverageSummary> coverageSummaryList;

    public CoverageSummary() {

    }

    public CoverageSummary(CoverageSummary coverageSummary) {
        if (coverageSummary == null)
            throw new IllegalArgumentException();
        title = coverageSummary.title;
        description = coverageSummary.description;

        if (coverageSummary.wgs84BoundingBox != null) {
            // The box is copied through BoundingBox's copy constructor, so the copy gets its own
            // BoundingBox object.
            wgs84BoundingBox = new BoundingBox(coverageSummary.wgs84BoundingBox);
        }

        identifier = coverageSummary.identifier;

        if (coverageSummary.coverageSummaryList != null) {
            coverageSummaryList = new ArrayList<CoverageSummary>();
            for (CoverageSummary summary : coverageSummary.coverageSummaryList) {
                // Each child is copied by calling this same constructor, so a null child in the
                // list makes it throw IllegalArgumentException.
                coverageSummaryList.add(new CoverageSummary(summary));
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        return other == this || (superEquals(other) && equalsFields(other));
    }

    private boolean superEquals(Object other) {
        return CoverageSummary.class.getSuperclass().equals(Object.class) || super.equals(other);
    }

    private boolean equalsFields(Object other) {
        CoverageSummary obj = null;
        if (! (other instanceof CoverageSummary)) {
            return false;
        }
        obj = (CoverageSummary) other;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(title, obj.title);
        builder.append(description, obj.description);
        builder.append(wgs84BoundingBox, obj.wgs84BoundingBox);
        builder.append(identifier, obj.identifier);
        builder.append(coverageSummaryList, obj.coverageSummaryList);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(11139, 11141);
        builder.append(title);
        builder.append(description);
        builder.append(wgs84BoundingBox);
        builder.append(identifier);
        builder.append(coverageSummaryList);
        return builder.toHashCode();
    }
}
