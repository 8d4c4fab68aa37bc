/*
 * Callback with one method that receives a changed flag.
 */
package com.torrerio.services.tilesource;

public interface RemoteTileSourceChangedListener {
    void onChanged(boolean changed);
}
