/*
 * Contract for a source that returns vector tile data for a given tile request parameter.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;

public interface VectorTileAvailable {
    VectorTileData getVectorTile(VectorTileParameter vectorTileParameter);
}
