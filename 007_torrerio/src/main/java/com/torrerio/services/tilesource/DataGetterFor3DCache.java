package com.torrerio.services.tilesource;

/**
 * TileDataGetter 子接口
 */
public interface DataGetterFor3DCache {
    /**
     * 获取一个瓦片的二进制数据
     * @param cilentName
     * @return byte[]
     */
    public byte[] getTileData(String cilentName);

    /**
     * 获取一个瓦片的二进制数据
     * @param column
     * @param row
     * @param level
     * @return byte[]
     */
    public byte[] getTileData(int column,int row,int level);

    /**
     * 获取配置信息数据
     * @return byte[]
     */
    public byte[] getConfigBytes();

}
