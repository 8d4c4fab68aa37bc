/*
 * Storage that can look up and save tiles recorded as a single solid colour. The lookup returns an
 * Optional.
 */
package com.torrerio.services.tilesource;

import java.util.Optional;

public interface PureColorTileSupported {

    Optional<PureColorImageTileInfo> getPureColorImageTileInfoOrNot(Tile tile);

    void putPureColorImageTileInfo(PureColorImageTileInfo imageTileInfo) throws PutTileFailedException;
}
