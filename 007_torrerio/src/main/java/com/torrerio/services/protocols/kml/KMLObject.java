/*
 * Bundles a URI, a value and an optional id for an XML serializer, as public fields that start
 * null.
 */
package com.torrerio.services.protocols.kml;

public class KMLObject {
    public String uri = null;
    public Object value = null;
    public String id = null;

    public KMLObject() {

    }

    /**
     * Leaves id null; only the three-argument form sets it.
     */
    public KMLObject( String uri, Object value ) {
        this.uri = uri;
        this.value = value;
    }

    public KMLObject( String id, String uri, Object value ) {
        this.id = id;
        this.uri = uri;
        this.value = value;
    }


}
