package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.TileData;
import com.torrerio.services.components.commontypes.TileParameter;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.wmts.TileMatrixSet;

import java.util.List;

/**
 * 一个可服务的切片组件需要实现的接口。
 * <p>
 * 切片组件主要用于按照一定的规则对地图进行切图、获取对应瓦片数据以及制图瓦片相关的相关信息。
 * </p>
 * <p>
 * <b>用 途：</b>使用此接口，你可以：
 * </p>
 * <ul>
 * <li>获取瓦片可用的资源。</li>
 * <li>获取某一资源下的瓦片数据。</li>
 * </ul>
 */
public interface Tiling {

    /**
     * 此方法根据请求参数，返回对应瓦片数据。
     * @param parameter 瓦片请求参数，包含瓦片坐标、尺寸、格式等信息
     * @return 表示地图图片的结构体
     */
    TileData getTile(TileParameter parameter);

    /**
     * 返回服务支持的矩阵集合
     * @return WMTS服务支持的矩阵集合
     */
    List<TileMatrixSet> getTileMatrixSets();

    /**
     * 返回对应标识符的MatrixSet
     * @param matrixSetIdentifier 请求的矩阵集合标识符
     * @return 对应标识符的矩阵集合
     */
    TileMatrixSet getTileMatrixSet(String matrixSetIdentifier);

    /**
     * 返回指定地图和矩阵集合下的预定义瓦片集，如果地图为空，则返回全局的矩阵集合下预定义瓦片集，否则就是返回地图特定的预定义瓦片集。
     * @param tileType 瓦片数据类型，{@link TileType#ALL}：返回全部类型；{@link TileType#DEFAULT}:返回默认类型；{@link TileType#PBF}：返回
     *                 矢量瓦片类型；{@link TileType#RASTER}:返回栅格瓦片类型
     * @param tileMatrixSetName 矩阵集合名称
     * @return 预定义瓦片集列表
     */
    List<TilesetInfo> getTilesets(TileType tileType, String tileMatrixSetName);

    /**
     * 返回指定地图、指定矩阵集合、指定名称下的预定义瓦片集，如果地图为空，则返回全局的矩阵集合下预定义瓦片集，否则就是返回地图特定的预定义瓦片集。
     * @param tileType 瓦片类型，{@link TileType#ALL}：返回全部类型；{@link TileType#DEFAULT}:返回默认类型；{@link TileType#PBF}：返回
     *                 矢量瓦片类型；{@link TileType#RASTER}:返回栅格瓦片类型
     * @param tileMatrixSetName 矩阵集合名称
     * @param tilesetName 预定义瓦片集名称
     * @return 预定义瓦片集
     */
    TilesetInfo getTileset(TileType tileType, String tileMatrixSetName, String tilesetName);

    /**
     * 返回服务支持的预定义瓦片集
     * @param tileType 瓦片类型，{@link TileType#ALL}：返回全部类型；{@link TileType#DEFAULT}:返回默认类型；{@link TileType#PBF}：返回
     *                 矢量瓦片类型；{@link TileType#RASTER}:返回栅格瓦片类型
     * @return 服务支持的预定义瓦片集列表
     */
    List<TilesetInfo> getTilesets(TileType tileType);

    /**
     * 返回指定名称预定义的瓦片集
     * @param tileType 瓦片类型，{@link TileType#ALL}：返回全部类型；{@link TileType#DEFAULT}:返回默认类型；{@link TileType#PBF}：返回
     *                 矢量瓦片类型；{@link TileType#RASTER}:返回栅格瓦片类型
     * @param tilesetName 预定义瓦片集名称
     * @return 指定名称预定义的瓦片集
     */
    TilesetInfo getTileset(TileType tileType, String tilesetName);

    /**
     * 查询切片服务发布的所有地图名称
     * @return 地图名称列表
     */
    default List<String> getMapNames() {
        // Implementations that do not override this throw UnsupportedOperationException with an
        // empty message. Code that calls getMapNames on an arbitrary Tiling must know the
        // implementation overrides it or catch this exception.
        throw new UnsupportedOperationException("");
    };
}
