package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the settings of a relationship class.
 */
public class RelationshipSetting extends InternalHandleDisposable {

    @Override
    public void dispose() {
        clearHandle();
    }
}
