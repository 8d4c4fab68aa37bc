package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.VectorTileParameter;

import java.util.List;

/**
 * Adds lookup of configured vector tile names and their parameters to the tile and style
 * operations it extends.
 */
public interface VectorTile extends VectorTileCapabilities{
	
	/**
	 * 获取矢量瓦片列表
	 * 用于获取服务配置中的矢量瓦片名称列表
	 * @return 矢量瓦片参数列表
	 */
	public List<String> getVectorTileNames();
	
	/**
	 * 获取矢量瓦片参数
	 * 用于获取服务配置中的矢量瓦片的参数信息
	 * @param vectorTileName 配置中的矢量瓦片名
	 * @return 矢量瓦片参数
	 */
	public VectorTileParameter getVectorTileParameter(String vectorTileName);
	
	

}
