package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the LOD and skeleton index of a model.
 */
public class SkeletonID {

    private final int lodIndex;
    private final int skeletonIndex;

    public SkeletonID(int lodIndex, int skeletonIndex) {
        this.lodIndex = lodIndex;
        this.skeletonIndex = skeletonIndex;
    }

    public int getLODIndex() {
        return lodIndex;
    }

    public int getSkeletonIndex() {
        return skeletonIndex;
    }
}
