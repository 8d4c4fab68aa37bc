package com.torrerio.services.tilesource;

/**
 * Listener that receives the available flag of a remote tile source when it changes.
 */
public interface RemoteTileSourceAvailableListener {
    void onAvailable(boolean available);
}
