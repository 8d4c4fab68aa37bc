package com.torrerio.services.components.vectortile;

import com.torrerio.services.components.commontypes.VectorTileData;

/**
 * 生成一个矢量瓦片。
 */
public interface VectorTileGenerator {

	/**
	 * @return 矢量瓦片数据
	 */
	VectorTileData generate();
}
