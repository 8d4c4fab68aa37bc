/*
 * Map feature with an id of any type, a geometry, an attribute map from field name to value and a
 * style string. Fields are public and also reachable through plain getters and setters, which
 * store and return the references as given.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.Map;

public class Feature {
    public Object id;
    public Geometry geometry;
    public Map<String, Object> attributes;
    public String style;

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
