/*
 * Static factory that hides the concrete generator: each call to newInstance returns a new
 * QueryVectorTileGenerator built from the given parameter and map provider, so callers see only
 * the VectorTileGenerator interface.
 */
package com.torrerio.services.components.vectortile;

import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.MapProvider;

/**
 * 创建矢量瓦片生成器。
 */
public final class VectorTileGeneratorFactory {

	/**
	 * Private so the class cannot be instantiated and is used only through its static method.
	 */
	private VectorTileGeneratorFactory() {
	}

	/**
	 * @param vectorTileParameter 矢量瓦片参数
	 * @param mapProvider 提供地图的地图服务提供者
	 * @return 按参数从地图服务提供者查询要素并生成矢量瓦片的生成器
	 */
	public static VectorTileGenerator newInstance(VectorTileParameter vectorTileParameter, MapProvider mapProvider) {
		return new QueryVectorTileGenerator(vectorTileParameter, mapProvider);
	}
}
