package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a physically based 3D material.
 */
public class Material3DPBR extends Material3D {

    Material3DPBR(long handle) {
        super(handle);
    }
}
