package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): projection.
 */
public class Projection {

    public Projection() {
    }
    private Object type;

    public void setType(Object arg0) {
        this.type = arg0;
    }

    public Projection(ProjectionType type) {
        this.type = type;
    }
    private String name;

    public String getName() {
        return name;
    }

    public Object getType() {
        return type;
    }
}
