package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the entities of a 3D model.
 */
public class ModelEntityManager extends InternalHandleDisposable {

    @Override
    public void dispose() {
        clearHandle();
    }
}
