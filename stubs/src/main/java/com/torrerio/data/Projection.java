package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): projection.
 */
public class Projection {

    public Projection() {
    }
    private com.torrerio.data.ProjectionType type;

    public void setType(com.torrerio.data.ProjectionType type) {
        this.type = type;
    }

    public Projection(ProjectionType type) {
        this.type = type;
    }
    private String name;

    public String getName() {
        return name;
    }

    public com.torrerio.data.ProjectionType getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }
}
