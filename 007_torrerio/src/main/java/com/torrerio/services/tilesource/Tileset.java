package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.List;

/**
 * 瓦片集：一个瓦片源中元数据相同的一组瓦片，可按瓦片读写。
 *
 * @param <M> 元数据类型
 * @param <T> 瓦片信息类型
 */
public interface Tileset<M extends MetaData, T extends TileInfo<?>> {

    /**
     * @return 瓦片集的元数据
     */
    M getMetaData();

    /**
     * @return 瓦片集的版本列表
     */
    List<TileVersion> getVersions();

    /**
     * 新建一个瓦片版本。
     */
    TileVersion createTileVersion(String versionName, String versionDescription, VersionUpdate versionUpdate);

    /**
     * 写入一个瓦片。
     */
    void put(T tileInfo) throws PutTileFailedException;

    /**
     * 读取一个瓦片，不存在时返回 null。
     */
    T get(Tile tile);

    /**
     * 删除所有瓦片。
     */
    void deleteAll();

    /**
     * 删除指定的瓦片。
     */
    void delete(List<Tile> tiles);

    /**
     * @return 瓦片是否存在
     */
    boolean exists(Tile tile);

    /**
     * 关闭瓦片集，释放其占用的资源。
     */
    void close();

    /**
     * @return 瓦片集名称
     */
    String getName();

    /**
     * 向瓦片集追加比例尺、分辨率和范围。
     *
     * @return 是否追加成功
     */
    boolean append(double[] scaleDenominators, double[] resolutions, Rectangle2D bounds, String config);

    /**
     * 清除指定范围内的瓦片。
     */
    void clear(Rectangle2D bounds);

    /**
     * @return 瓦片集的描述信息
     */
    TilesetDesc getTilesetDesc();

    /**
     * 根据比例尺分母找到瓦片集中对应的分辨率。
     */
    double findResolutionByScaleDenominator(double scaleDenominator);
}
