package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): idisposable.
 */
public interface IDisposable {
    void dispose();
}
