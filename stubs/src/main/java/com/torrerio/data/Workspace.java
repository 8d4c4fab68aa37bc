package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a workspace, the container of datasources, maps and layouts.
 */
public class Workspace extends InternalHandleDisposable {

    public Maps getMaps() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
