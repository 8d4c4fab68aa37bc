package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the settings of a new topology dataset.
 */
public class DatasetTopologyInfo extends InternalHandleDisposable {

    private String name = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
