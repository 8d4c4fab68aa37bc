/*
 * Leaf node naming one feature by its identifier string, with no sub-expressions; accept calls
 * visitFeatureID.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

public class FeatureID extends Filter {
    private static final long serialVersionUID = -5025773143247905718L;

    public FeatureID() {
        super("FeatureId", 0);
    }

    public FeatureID(String fID) {
        this();
        featureID = fID;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.FeatureId;
    }

    public String featureID;

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitFeatureID(this);
    }

    /**
     * Needed because the zero-slot array would make Filter.copy return null; the new node gets the
     * same identifier.
     */
    @Override
    public Filter copy() {
        return new FeatureID(this.featureID);
    }
}
