package com.torrerio.data.processing.cache;

import java.util.EventObject;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): told when a child process ends.
 */
public interface ProcessFinishedListener {
    void ProcessFinished(EventObject event);
}
