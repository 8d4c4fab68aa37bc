/*
 * Skeleton getters and toStreamFile throw, while fromStreamFile and update do nothing; getLODCount
 * always gives 0 and isEmpty gives false.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a 3D model.
 */
public class Model extends InternalHandleDisposable {

    Model(long handle) {
        setHandle(handle, true);
    }

    public byte[] toStreamFile() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    public void fromStreamFile(byte[] arg0) {
    }
    private int lODCount;

    public int getLODCount() {
        return lODCount;
    }

    public int getSkeletonCount(int arg0) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public com.torrerio.data.Skeleton getSkeleton(com.torrerio.data.SkeletonID arg0) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    private boolean empty;

    public boolean isEmpty() {
        return empty;
    }

    public Model() {
    }

    public void update(com.torrerio.data.Skeleton arg0) {
    }
}
