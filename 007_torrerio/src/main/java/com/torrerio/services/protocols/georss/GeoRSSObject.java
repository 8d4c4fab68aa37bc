/*
 * Carries a value, a link URL and an optional feature list to a GeoRSS serializer, as public
 * fields that start null.
 */
package com.torrerio.services.protocols.georss;

import com.torrerio.services.components.commontypes.Feature;

import java.util.List;

public class GeoRSSObject {
    public Object value = null;
    public String linkUrl = null;
    public List<Feature> features = null;

    public GeoRSSObject() {
    }

    /**
     * Leaves features null; callers assign the list directly.
     */
    public GeoRSSObject( Object value, String linkUrl ) {
        this.value = value;
        this.linkUrl = linkUrl;
    }

}
