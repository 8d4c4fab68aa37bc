package com.torrerio.services.components;

import com.torrerio.services.tilesource.TilesetInfo;

import java.util.List;

/**
 * 提供可服务的切片组件相关信息的接口。
 * <p>
 * <b>用途： </b>使用此接口，你可以：
 * </p>
 * <ul>
 * <li>获取可被当前组件访问的地图集合。</li>
 * <li>获取某一地图的地图切片信息。</li>
 * </ul>
 */
public interface Tileable {
    /**
     * 返回组件中提供服务的地图及其对应瓦片的信息。
     * <p>
     * 调用该方法后，组件为每一个地图返回一个{@link TilesetInfo}结构体。
     * 该结构体中包含地图的边界范围、切片大小、切片单位、预设比例尺等信息。
     * </p>
     *
     * @param mapName 地图的名称
     * @return 一组描述地图切片的结构体。
     */
    TilesetInfo[] getTilesetInfos(String mapName);

    /**
     * 此方法返回组件中管理的所有地图名称。
     *
     * @return 当前组件的地图名称列表。
     */
    List<String> getMapNames();
}
