package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): skeleton.
 */
public class Skeleton {
    private com.torrerio.data.Material3D material;

    public void setMaterial(com.torrerio.data.Material3D material) {
        this.material = material;
    }

    public com.torrerio.data.Material3D getMaterial() {
        return material;
    }

    public void dispose() {
    }
    private String name;

    public String getName() {
        return name;
    }
}
