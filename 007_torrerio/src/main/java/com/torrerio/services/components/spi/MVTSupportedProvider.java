/*
 * A single method returns the encoded bytes of a vector tile for the given tile parameters.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.VectorTileParameter;

/**
 * 实现该接口来支持MVT相关参数的服务
 */
public interface MVTSupportedProvider {

    public byte[] getMVTTile(VectorTileParameter parameter);

}
