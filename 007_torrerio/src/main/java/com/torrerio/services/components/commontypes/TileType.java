package com.torrerio.services.components.commontypes;

/**
 * 瓦片类型
 */

public enum TileType {
    /**
     * 图片切片
     */
	Image, 
    /**
     * UTFGrid切片
     */
	UTFGrid, 
    /**
     * 矢量切片
     */
	Vector, 
    /**
     * 地形切片
     */
	Terrain, 
    /**
     * 三维影像切片
     */
	RealspaceImage, 
    /**
     * OSGB 模型切片
     */
	OSGB,
    /**
     * 3D Tiles 切片
     */
	ThreeDTiles,
    /**
     * MVT 切片
     */
	MVTTile
}
