package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer3 dimage file.
 */
public class Layer3DImageFile extends Layer3D {
}
