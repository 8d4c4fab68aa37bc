package com.torrerio.data.processing.cache;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): told before each child process
 * starts.
 */
public interface ProcessBuildingListener {
    void ProcessBuilding(ProcessBuildEvent event);
}
